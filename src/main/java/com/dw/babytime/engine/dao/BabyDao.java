/*
 * Caches BabyData records in TbBaby, one row per record, with the baby id in bid and the whole
 * record as JSON in data. Reads ask the base class for BabyData objects from this table, and
 * update and delete find rows by bid.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.baby.BabyData;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BabyDao extends BaseDao {
	
	private static BabyDao instance = null;
	
	public static final String TABLE_NAME = "TbBaby";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
			+ " bid INTEGER, data TEXT " + ")";
	
	public static BabyDao Instance(){
		if (instance == null) {
			instance = new BabyDao();
		}
		return instance;
	}
	
	private BabyDao() {
	}
	
	@Override
	public SQLiteDatabase getDB() {
		try {
			SQLiteDatabase db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
			return db;
		} catch(SQLiteException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}
	
	/**
	 * An oldVersion of 9 or above maps to 1 and keeps the table. Below 9, only exactly 1 keeps it:
	 * 5 drops and recreates the table, while 1 or 12 keep the rows.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = oldVersion;
		if(version >= 9){
			version = 1;
		}
		if (version != 1) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}
	
	public synchronized ArrayList<BabyData> queryBabyList() {
		ArrayList<BabyData> babys = queryList(TABLE_NAME, null, null, null, null, BabyData.class);
		return babys;
	}

	public synchronized void delete(long babyID) {
		delete(TABLE_NAME, "bid=" + babyID, null);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}

	/**
	 * Rewrites every row whose bid equals the record's id and returns how many changed.
	 */
	public synchronized int update(BabyData babyData) {
		int count = update(TABLE_NAME, "bid=" + babyData.getBID(), null,
				babyData);
		return count;
	}
	
	public synchronized int insert(List<BabyData> list) {
		int result = insertList(TABLE_NAME, list);
		return result;
	}

	public synchronized int insert(BabyData babyData) {
		int id = insertObj(TABLE_NAME, babyData);
		return id;
	}

	@Override
	public void objectToContentValues(Object object, ContentValues values) {
		try {
			Gson gson = GsonUtil.createGson();
			values.put("data", gson.toJson(object));
			// The bid column is always filled from getBID. If the cast fails, values holds only
			// data.
			values.put("bid", ((BabyData)object).getBID());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every row with this id and returns the first one the query yields, or null when there
	 * is none. If the same bid was inserted twice, the later copies are never returned here.
	 */
	public synchronized BabyData queryBaby(long babyID) {
		ArrayList<BabyData> babys = queryList(TABLE_NAME, "bid=" + babyID, null, null, null, BabyData.class);
		if(babys != null && babys.size() > 0){
			return babys.get(0);
		}
		return null;
	}
}

/*
 * Caches ActivityStatis records per baby in TbActivityStatis and groups them by a time segment
 * that getTime builds from a year and a month. Query, delete and insert each turn their year and
 * month into that same segment, so rows written for one pair are read and cleared with the same
 * pair. insert writes a whole list inside one transaction and reports how many rows went in.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActivityStatisDao extends BaseDao {
	
	private static ActivityStatisDao instance = null;
	
	public static final String TABLE_NAME = "TbActivityStatis";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
			+ " bid INTEGER, timeseg INTEGER, data TEXT " + ")";

	public static ActivityStatisDao Instance(){
		if (instance == null) {
			instance = new ActivityStatisDao();
		}
		return instance;
	}
	
	private ActivityStatisDao() {
	}
	
	@Override
	public SQLiteDatabase getDB() {
		try {
			SQLiteDatabase db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
			return db;
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}
	
	/**
	 * Any oldVersion of 1 or more maps to 2 and keeps the table. Only a value below 1 drops and
	 * recreates it.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = oldVersion;
		if (version >= 1) {
			version = 2;
		}
		if (version != 2) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}
	
	@Override
	public void objectToContentValues(Object object, ContentValues values) {
		try {
			Gson gson = GsonUtil.createGson();
			values.put("data", gson.toJson(object));
			// data is put before the cast, so a non-ActivityStatis object leaves only data in
			// values.
			ActivityStatis activityStatis = (ActivityStatis) object;
			values.put("bid", activityStatis.getBid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes the period as one number. Year 2015 and month 4 give 201504, year 2015 and month 0
	 * give 2015 for a whole year, 0 and 0 give 0, and year 0 with month 4 gives 4.
	 */
	private int getTime(int year, int month) {
		int time = year;
		if (year == 0 && month == 0) {
			time = 0;
		} else if (month != 0) {
			time = year * 100 + month; // e.g. 201504
		}
		return time;
	}
	
	/**
	 * Only rows whose timeseg equals the encoded period match. A year query (month 0) gives 2015,
	 * so it does not return rows stored under 201504 or any other month of that year.
	 */
	public synchronized ArrayList<ActivityStatis> queryStatisList(long bid, int year,
			int month) {
		int time = getTime(year, month);
		return queryList(TABLE_NAME, "bid=" + bid + " AND timeseg=" + time,
				null, null, null, ActivityStatis.class);
	}
	
	public synchronized void deleteAll(long bid, int year, int month) {
		int time = getTime(year, month);
		delete(TABLE_NAME,
				"bid=" + bid + " AND timeseg=" + time,
				null);
	}
	
	public synchronized int insert(List<ActivityStatis> statisList, int year,
			int month) {
		if (statisList == null)
			return 0;
		int moudleSize = statisList.size();
		int time = getTime(year, month);
		ContentValues cvs[] = new ContentValues[moudleSize];
		for (int i = 0; i < moudleSize; i++) {
			ContentValues values = new ContentValues();
			objectToContentValues(statisList.get(i), values);
			// Every row in one call gets the same segment, computed once before the loop.
			values.put("timeseg", time);
			cvs[i] = values;
		}
		SQLiteDatabase db = getDB();
		int sum = 0;
		try {
			// If getDB returns null, beginTransaction throws, the outer catch handles it, and the
			// method returns 0.
			db.beginTransaction();
			try {
				for (ContentValues cv : cvs) {
					long id = db.insert(TABLE_NAME, null, cv);
					// Returning here skips setTransactionSuccessful. endTransaction in the finally
					// block then rolls back the rows already inserted.
					if (id < 0) {
						return 0;
					}
					sum++;
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}
	
	/**
	 * Passes the table name to the base deleteAll. The overload above removes only one baby's
	 * period.
	 */
	public synchronized void deletaAll() {
		deleteAll(TABLE_NAME);
	}
}

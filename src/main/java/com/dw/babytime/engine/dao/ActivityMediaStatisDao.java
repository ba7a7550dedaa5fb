/*
 * Caches ActivityStatis records in the TbActivityMediaStatis table. Each row is keyed by baby id,
 * a type code chosen by the caller and a timeseg taken from the record's date, and the full record
 * is kept as JSON in data. Instance hands out one shared object, and its synchronized methods
 * serialize calls on it. insert and update store the type in a field before rows are built, and
 * objectToContentValues reads that field. queryStatisList returns one baby's rows of one type,
 * with the highest timeseg first.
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

public class ActivityMediaStatisDao extends BaseDao {
	
	private static ActivityMediaStatisDao instance = null;
	
	public static final String TABLE_NAME = "TbActivityMediaStatis";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
			+ " bid INTEGER, type INTEGER, timeseg INTEGER, data TEXT " + ")";
	
	/**
	 * insert and update set this just before rows are built, and objectToContentValues copies it
	 * into the type column. It always holds whatever the last write call passed.
	 */
	private int type;
	
	public static ActivityMediaStatisDao Instance(){
		if (instance == null) {
			instance = new ActivityMediaStatisDao();
		}
		return instance;
	}
	
	private ActivityMediaStatisDao() {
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
	 * Any oldVersion of 1 or more maps to 2 and keeps the table. Only a value below 1 stays
	 * unequal to 2 and drops and recreates it: oldVersion 7 keeps the rows, oldVersion 0 clears
	 * them.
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
			// data is written before the cast. If the object is not an ActivityStatis, values
			// holds only data and the exception is printed.
			values.put("data", gson.toJson(object));
			ActivityStatis activityStatis = (ActivityStatis) object;
			values.put("bid", activityStatis.getBid());
			values.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized ArrayList<ActivityStatis> queryStatisList(long bid, int type) {
		return queryList(TABLE_NAME, "bid=" + bid + " AND type=" + type,
				null, "timeseg desc", null, ActivityStatis.class);
	}
	
	public synchronized void deleteByType(long bid, int type) {
		delete(TABLE_NAME,
				"bid=" + bid + " AND type=" + type,
				null);
	}
	
	public synchronized int insert(int type, List<ActivityStatis> statisList) {
		if (statisList == null)
			return 0;
		int moudleSize = statisList.size();
		this.type = type;
		ContentValues cvs[] = new ContentValues[moudleSize];
		for (int i = 0; i < moudleSize; i++) {
			ContentValues values = new ContentValues();
			objectToContentValues(statisList.get(i), values);
			// A null date stores timeseg 0, so such rows sort after any positive timeseg under the
			// descending order that queryStatisList uses.
			if (statisList.get(i).getDate() != null) {
				values.put("timeseg",
						Integer.toString(statisList.get(i).getDate()));
			} else {
				values.put("timeseg", 0);
			}
			cvs[i] = values;
		}
		// If getDB returns null, beginTransaction throws, the outer catch handles it and the
		// method returns the sum, which is still 0.
		SQLiteDatabase db = getDB();
		int sum = 0;
		try {
			db.beginTransaction();
			try {
				for (ContentValues cv : cvs) {
					long id = db.insert(TABLE_NAME, null, cv);
					// Returning here skips setTransactionSuccessful. endTransaction in the finally
					// block then rolls back every row inserted so far, which matches the 0 result.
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
	 * Matches the row by bid, type and the record's date, using 0 for a null date just as insert
	 * stores it, and writes the record over that row. The type field is set first because the row
	 * conversion reads it. Returns the count from the base update.
	 */
	public synchronized int update(int type, ActivityStatis activityStatis) {
		int time = 0;
		if (activityStatis.getDate() != null) {
			time = activityStatis.getDate();
		}
		this.type = type;
		int count = update(TABLE_NAME, "bid = " + activityStatis.getBid()
				+ " AND timeseg = " + time + " AND type=" + type, null,
				activityStatis);
		return count;
	}
	
	public synchronized void deletaAll() {
		deleteAll(TABLE_NAME);
	}
}

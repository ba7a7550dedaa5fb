/*
 * Caches ActivityViewRange records in TbActivityPrivacy. Each row holds the range id, user id,
 * baby id, status and update time as columns, plus the whole record as JSON in data.
 * objectToContentValues flattens a record into those columns and writes 0 for any null field.
 * Lookups, deletes and updates all find a row by the triple of rangeid, bid and uid. Every method
 * that reads or writes the table is synchronized on the single instance returned by Instance.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityPrivacyDao extends BaseDao {
	
	private static ActivityPrivacyDao instance = null;
	
	public static final String TABLE_NAME = "TbActivityPrivacy";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
			+ " rangeid LONG, uid LONG, bid LONG, status INTEGER, updateTime LONG, data TEXT )";

	public static ActivityPrivacyDao Instance(){
		if (instance == null) {
			instance = new ActivityPrivacyDao();
		}
		return instance;
	}
	
	private ActivityPrivacyDao() {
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
	 * An oldVersion of 48 or above is treated as 2 and keeps the table. Below 48, only exactly 2
	 * keeps it: 47 drops and recreates the table, while 2 or 60 leave it as it is.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion >= 48)
			oldVersion = 2;
		if (oldVersion != 2) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public void objectToContentValues(Object object, ContentValues values) {
		try {
			Gson gson = GsonUtil.createGson();
			values.put("data", gson.toJson(object));
			// The cast comes after data is written, so a wrong object type leaves only the data
			// column filled.
			ActivityViewRange range = (ActivityViewRange) object;
			if (range.getId() != null) {
				values.put("rangeid", range.getId());
			} else {
				values.put("rangeid", 0);
			}
			if (range.getUid() != null) {
				values.put("uid", range.getUid());
			} else {
				values.put("uid", 0);
			}
			if (range.getBid() != null) {
				values.put("bid", range.getBid());
			} else {
				values.put("bid", 0);
			}
			if (range.getStatus() != null) {
				values.put("status", range.getStatus());
			} else {
				values.put("status", 0);
			}
			// Stored as epoch milliseconds from Date.getTime, or 0 when the record has no update
			// time.
			Date updateTime = range.getUpdateTime();
			if(updateTime == null){
				values.put("updateTime", 0);
			} else {
				values.put("updateTime", updateTime.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized int insertList(List<ActivityViewRange> ranges) {
		int result = insertList(TABLE_NAME, ranges);
		return result;
	}
	
	public synchronized int insert(ActivityViewRange range) {
		int id = insertObj(TABLE_NAME, range);
		return id;
	}
	
	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}
	
	/**
	 * Finds the row by the same rangeid, bid and uid triple that update and delete use. rangeId
	 * arrives as an int.
	 */
	public synchronized ActivityViewRange queryRangeById(int rangeId, long bid , long uid) {
		ActivityViewRange range = query(TABLE_NAME, "rangeid="+rangeId+" AND bid="+bid+" AND uid="+uid, null, null, ActivityViewRange.class);
		return range;
	}
	
	/**
	 * Returns every range for the baby and user. No order clause is given.
	 */
	public synchronized ArrayList<ActivityViewRange> queryRanges(long bid, long uid) {
		ArrayList<ActivityViewRange> ranges = queryList(TABLE_NAME, "bid="+bid+" AND uid="+uid, null, null, null, ActivityViewRange.class);
		return ranges;
	}
	
	public synchronized void delete(long bid, long uid, long rangeid) {
		delete(TABLE_NAME, "rangeid="+rangeid+" AND bid="+bid+" AND uid="+uid, null);
	}

	/**
	 * A null id, uid or bid becomes 0 in the where clause, which is the same default
	 * objectToContentValues stores. A record saved with missing keys therefore still matches its
	 * own row: a null uid matches the row whose uid column is 0.
	 */
	public synchronized int update(ActivityViewRange range) {
		long id = 0;
		long bid = 0, uid = 0;
		if (range != null) {
			if (range.getId() != null)
				id = range.getId();
			if (range.getUid() != null)
				uid = range.getUid();
			if (range.getBid() != null)
				bid = range.getBid();
		}
		int count = update(TABLE_NAME, "rangeid="+id+" AND bid="+bid+" AND uid="+uid,
				null, range);
		return count;
	}
}

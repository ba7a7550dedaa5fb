/*
 * Caches AdBanner records in TbAdBanner, with each row filed by ad id, a cid given by the caller
 * and the banner's type, and the full banner kept as JSON in data. Both insert methods store cid
 * in a field before passing records on, and objectToContentValues copies that field into each row
 * it builds. queryBanners and the two-argument deleteAll select rows by the pair of type and cid.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AdBannerDao extends BaseDao {
	/**
	 * onUpgrade sets this to true when it drops and recreates the table. Nothing in this class
	 * resets it.
	 */
	public static boolean hasUpdated = false;
	
	private static AdBannerDao instance = null;
	
	public static final String TABLE_NAME = "TbAdBanner";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
			+ " aid INTEGER, cid INTEGER, type INTEGER, data TEXT " + ")";

	/**
	 * Holds the cid of the write in progress. objectToContentValues reads it, so it has to be set
	 * before any row is converted, and both insert methods assign it first.
	 */
	private int cid;
	
	public static AdBannerDao Instance(){
		if (instance == null) {
			instance = new AdBannerDao();
		}
		return instance;
	}
	
	private AdBannerDao() {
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
	 * Any version change, upward or downward, clears the table. Each of the other DAOs here maps
	 * certain old versions to a kept version instead.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
			hasUpdated = true;
		}
	}
	
	@Override
	public void objectToContentValues(Object object, ContentValues values) {
		try {
			Gson gson = GsonUtil.createGson();
			values.put("data", gson.toJson(object));
			AdBanner adBanner = (AdBanner) object;
			// A null aid or type is stored as 0, so banners without a type are returned by
			// queryBanners(0, cid).
			if (adBanner.getAid() != null) {
				values.put("aid", adBanner.getAid());
			} else {
				values.put("aid", 0);
			}
			values.put("cid", cid);
			if (adBanner.getType() != null) {
				values.put("type", adBanner.getType());
			} else {
				values.put("type", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized int insertList(List<AdBanner> adBannerList, int cid) {
		this.cid = cid;
		int result = insertList(TABLE_NAME, adBannerList);
		return result;
	}
	
	public synchronized int insert(AdBanner adBanner, int cid) {
		this.cid = cid;
		int id = insertObj(TABLE_NAME, adBanner);
		return id;
	}
	
	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}
	
	public synchronized void deleteAll(int type, int cid) {
		delete(TABLE_NAME,
				"type=" + type + " AND cid=" + cid,
				null);
	}
	
	public synchronized ArrayList<AdBanner> queryBanners(int type, int cid) {
		ArrayList<AdBanner> banners = queryList(TABLE_NAME,
				"cid=" + cid + " AND type=" + type, null, null, null, AdBanner.class);
		return banners;
	}
}

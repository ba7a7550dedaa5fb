/*
 * Caches AdOverlay records in TbAdScreenOverlay. The ad id and the overlay's type are copied into
 * the aid and modetype columns beside the JSON data. Reads and deletes filter modetype either as
 * equal to one value or as different from it, which splits the rows into two disjoint sets.
 * Inserts, updates, deletes and the lookup by aid are synchronized on the single instance, while
 * the three list queries are not.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.ad.AdOverlay;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class AdScreenOverlayDao extends BaseDao {

	private static AdScreenOverlayDao instance = null;

	public static AdScreenOverlayDao Instance() {
		if (instance == null) {
			instance = new AdScreenOverlayDao();
		}
		return instance;
	}

	private AdScreenOverlayDao() {
	}

	public static final String TABLE_NAME = "TbAdScreenOverlay";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
			+ "aid INTEGER, modetype INTEGER, data TEXT )";

	@Override
	public SQLiteDatabase getDB() {
		try {
			return BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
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
	 * Any version change drops and recreates the table.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public void objectToContentValues(Object object, ContentValues values) {
		try {
			AdOverlay overlay = (AdOverlay) object;
			Gson gson = GsonUtil.createGson();
			values.put("data", gson.toJson(object));
			// A null aid or type becomes 0, so queryListByType(0) also returns overlays that have
			// no type.
			values.put("aid", overlay.getAid() == null ? 0L : overlay.getAid().longValue());
			values.put("modetype", overlay.getType() == null ? 0 : overlay.getType().intValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized int insert(AdOverlay adOverlay) {
		return insertObj(TABLE_NAME, adOverlay);
	}

	public synchronized int update(AdOverlay adOverlay) {
		// Matches rows by the overlay's aid and type, the two columns that objectToContentValues
		// fills, and returns the count from the base update.
		return update(TABLE_NAME, "aid=" + adOverlay.getAid() + " AND modetype=" + adOverlay.getType(), null, adOverlay);
	}

	public List<AdOverlay> queryList() {
		return queryList(TABLE_NAME, null, null, null, null, AdOverlay.class);
	}

	public List<AdOverlay> queryListByType(int type) {
		return queryList(TABLE_NAME, "modetype = " + type, null, null, null, AdOverlay.class);
	}

	/**
	 * The complement of queryListByType: rows whose modetype equals type are left out. For the
	 * same type value, the two queries together cover every row written through
	 * objectToContentValues.
	 */
	public List<AdOverlay> queryListWithoutType(int type) {
		return queryList(TABLE_NAME, "modetype != " + type, null, null, null, AdOverlay.class);
	}

	public synchronized int insertList(List<AdOverlay> overlays) {
		return insertList(TABLE_NAME, overlays);
	}

	public synchronized int deleteByType(int type) {
		return delete(TABLE_NAME, "modetype = " + type, null);	
	}

	/**
	 * Removes every overlay except those of the given type. It is the delete counterpart of
	 * queryListWithoutType and returns the count from the base delete.
	 */
	public synchronized int deleteWithoutTye(int type) {
		return delete(TABLE_NAME, "modetype != " + type, null);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}

	/**
	 * Looks a row up by aid alone, so the modetype column plays no part in the match.
	 */
	public synchronized AdOverlay query(int aid) {
		return query(TABLE_NAME, "aid=" + aid, null, null, AdOverlay.class);
	}
}

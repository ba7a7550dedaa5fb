/*
 * Caches PregnantWeight records in TbPgntWeightRecord, one row per record, with the record as JSON
 * and its bid, wid and status copied out as columns. Reads and deletes select rows by bid, by wid,
 * or by the bid and wid pair, and the list query returns them by wid, highest first. Writes go
 * through the BaseDao helpers with objectToContentValues, while queryBids reads the database
 * directly; every public method is synchronized on the shared instance.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.database.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class PgntWeightRecordDao extends BaseDao {
    public static final String TABLE_NAME = "TbPgntWeightRecord";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, wid LONG, status INTEGER, data TEXT )";
    private static PgntWeightRecordDao instance;

    public static PgntWeightRecordDao Instance() {
        if (instance == null) {
            instance = new PgntWeightRecordDao();
        }
        return instance;
    }

    private PgntWeightRecordDao() {
    }

    @Override
    public SQLiteDatabase getDB() {
        try {
            return BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Only an oldVersion below 1 triggers a rebuild. When it does, resetPgntWeightTime is called
     * on the settings store before the drop, so that setting is reset whenever the table's rows
     * are discarded.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 1) {
            oldVersion = 2;
        }
        if (oldVersion != 2) {
            BTEngine.singleton().getSpMgr().getSettingSp().resetPgntWeightTime();
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * bid, wid and status are copied exactly as the getters return them, with no fallback values;
     * if anything throws, it is printed and cv keeps what was put before it.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            PregnantWeight weight = (PregnantWeight) obj;
            cv.put("wid", weight.getWid());
            cv.put("bid", weight.getBid());
            cv.put("status", weight.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows of one bid ordered by wid, highest first; limit is passed to queryList unchanged.
     */
    public synchronized ArrayList<PregnantWeight> queryWeightRecordList(long bid, String limit) {
        return (ArrayList<PregnantWeight>) queryList(TABLE_NAME, "bid=" + bid, null, "wid DESC", limit, PregnantWeight.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Removes every weight record of the bid.
     */
    public synchronized void deleteByBid(long bid) {
        delete(TABLE_NAME, "bid=" + bid, null);
    }

    public synchronized void deleteByWid(long wid) {
        delete(TABLE_NAME, "wid=" + wid, null);
    }

    /**
     * A null list is skipped, and the count from insertList is not returned to the caller.
     */
    public synchronized void insert(List<PregnantWeight> objList) {
        if (objList != null) {
            insertList(TABLE_NAME, objList);
        }
    }

    public synchronized int insert(PregnantWeight weight) {
        return insertObj(TABLE_NAME, weight);
    }

    /**
     * Matches on bid and wid together, so a row with the same wid under another bid is left alone.
     */
    public synchronized int update(PregnantWeight weight) {
        return update(TABLE_NAME, "bid=" + weight.getBid() + " AND wid=" + weight.getWid(), null, weight);
    }

    public synchronized int delete(PregnantWeight weight) {
        return delete(TABLE_NAME, "bid=" + weight.getBid() + " AND wid=" + weight.getWid(), null);
    }

    /**
     * Collects each bid present in the table, in the order the query returns them.
     */
    public synchronized ArrayList<Long> queryBids() {
        ArrayList<Long> bids = new ArrayList<>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            // The first argument true makes the query DISTINCT, so each bid appears once. If getDB
            // returned null, this call throws inside the try and the method returns an empty list.
            cursor = db.query(true, TABLE_NAME, new String[]{"bid"},
                    null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long bid = cursor.getLong(0);
                    bids.add(bid);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bids;
    }
}

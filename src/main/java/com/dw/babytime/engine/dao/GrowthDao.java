/*
 * Caches GrowthData records in the SQLite table TbGrowth. Each row holds the object as Gson JSON
 * in data, with its bid, gid and status copied into their own columns so SQL selections can filter
 * on them. Writes go through BaseDao helpers, which call objectToContentValues to build each row,
 * and reads ask BaseDao to turn rows back into GrowthData. Each call fetches the database from the
 * engine's helper, and the data methods are synchronized on the single instance.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GrowthDao extends BaseDao {
    public static final String TABLE_NAME = "TbGrowth";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, gid LONG, status INTEGER, data TEXT )";

    public static final int MAX_COUNT = 20;

    private static GrowthDao instance;

    private GrowthDao(){
    }

    public static GrowthDao Instance(){
        if(instance == null){
            instance = new GrowthDao();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDB() {
        try {
                return BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
            }catch (SQLiteException ex){
                ex.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        return null;    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * oldVersion is raised to at least 2, and only a value above 2 triggers the rebuild.
     * oldVersion 1 becomes 2 and keeps the table; oldVersion 3 resets the saved growth load time,
     * drops TbGrowth and creates it empty. newVersion is not consulted.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        if (version < 2){
            version = 2;
        }
        if (version != 2) {
            //reset the growth loading time
            BTEngine.singleton().getSpMgr().getSettingSp().resetGrowthTime();

            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            values.put("data", json);

            GrowthData data = (GrowthData)obj;
            // gid stores the object's getId(), which is the value the gid selections in update,
            // delete and deleteByGid match.
            values.put("gid", data.getId());
            values.put("bid", data.getBid());
            values.put("status", data.getStatus());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<GrowthData> queryGrowthList(long bid, String sinceId) {
        String selection = "bid=" + bid;
        // Rows for one bid come back ordered with the highest gid first; sinceId is passed through
        // to BaseDao as given.
        return queryList(TABLE_NAME, selection, null, "gid DESC",sinceId, GrowthData.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized void deleteByBid(long bid) {
        String selection = "bid=" + bid;
        delete(TABLE_NAME, selection, null);
    }

    public synchronized void deleteByGid(long gid) {
        String selection = "gid=" + gid;
        delete(TABLE_NAME, selection, null);
    }

    public synchronized void insert(List<GrowthData> growths) {
        if (growths != null) {
            int size = growths.size();
            insertList(TABLE_NAME, growths);
        }
    }

    public synchronized int insert(GrowthData obj) {
        return insertObj(TABLE_NAME, obj);
    }

    public synchronized int update(GrowthData obj) {
        // Both bid and gid must match, so a record is only rewritten under the bid it was stored
        // with.
        String selection = "bid=" + obj.getBid() + " AND gid=" + obj.getId();
        return update(TABLE_NAME, selection, null, obj);
    }

    public synchronized int delete(GrowthData obj) {
        String selection = "bid=" + obj.getBid() + " AND gid=" + obj.getId();
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized ArrayList<Long> queryBids() {
        ArrayList<Long> bids = new ArrayList<Long>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try{
            // The first argument true makes the query DISTINCT over the bid column, so each bid
            // appears once. An empty table or a failing query yields an empty list, and the cursor
            // is closed in every case.
            cursor = db.query(true, TABLE_NAME, new String[]{"bid"}, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    bids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
        }
        return bids;
    }
}

/*
 * Keeps favorited items in a table, each row holding a FavorItem as JSON plus bid, actid, itemid
 * and actiTime copied into their own columns for filtering and sorting. Single items are inserted,
 * updated, read and deleted by the triple of bid, actid and itemid. replace rebuilds a time window
 * of one bid from a list of activities inside one transaction, turning each activity into
 * FavorItems through the engine's activity manager.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.Activity;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class FavorFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbFavorFile";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement," +
                " bid LONG,"+
                " actid LONG," +
                " itemid LONG," +
                " actiTime LONG," +
                " data TEXT" +
                " )";

    private static FavorFileDao instance;
    public static FavorFileDao Instance() {
        if (instance == null) {
            instance = new FavorFileDao();
        }
        return instance;
    }
    private FavorFileDao() {
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteDatabase db = null;
        try {
            db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException ex){
            ex.printStackTrace();
            db = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            db = null;
        }
        return db;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int ver = oldVersion;
        // Any version from 1 on already has the current schema
        if (ver >= 1) {
            ver = 2;
        }
        if(ver !=2)
        {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object data,
                                         ContentValues values) {
        try {
            FavorItem item = (FavorItem) data;
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(item);
            values.put("data", json);
            values.put("bid", item.bid);
            values.put("actid", item.actId);
            values.put("itemid", item.itemId);
            values.put("actiTime", item.actiTime);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(FavorItem item) {
        return insertObj(TABLE_NAME, item);
    }

    public synchronized int update(FavorItem item) {
        // The three ids together select the row; they are numbers written straight into the
        // clause, so no selection arguments are passed.
        String where = "actid=" + item.actId +
                        " AND bid=" + item.bid +
                        " AND itemid=" + item.itemId;
        return update(TABLE_NAME, where, null, item);
    }

    public synchronized void delete(long bid, long actId, long itemId) {
        String where = "actid=" + actId + " AND bid=" + bid + " AND itemid=" + itemId;
        delete(TABLE_NAME, where, null);
    }

    /**
     * Looks up one item by the same three-id clause that update and delete use.
     */
    public synchronized FavorItem query(long bid, long actId, long itemId){
        String where = "actid=" + actId + " AND bid=" + bid + " AND itemid=" + itemId;
        FavorItem item = query(TABLE_NAME, where, null, null, FavorItem.class);
        return item;
    }

    public synchronized List<FavorItem> queryAllItems() {
        // Orders by actiTime descending, so the newest activity time comes first.
        return queryList(TABLE_NAME, null, null, "actiTime desc", null, FavorItem.class);
    }

    /**
     * Deletes this bid's rows in the time window, then inserts the FavorItems derived from each
     * activity. If anything throws before setTransactionSuccessful, endTransaction rolls back and
     * the old rows stay. A bound of 0 or less is left out: bid 7, afterTime 0 and beforeTime 500
     * give "bid=7 AND actiTime<=500", which replaces every older row of that bid.
     */
    public synchronized int replace(long bid, List<Activity> activities, long afterTime, long beforeTime) {
        SQLiteDatabase db = getDB();
        try {
            // If the transaction cannot start, nothing is deleted and 0 is returned.
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        try {
            String whereClause = "bid=" + bid;
            if (afterTime > 0) {
                whereClause += " AND actiTime>=" + afterTime;
            }
            if(beforeTime > 0) {
                whereClause += " AND actiTime<=" + beforeTime;
            }
            db.delete(TABLE_NAME, whereClause, null);
            if (activities != null) {
                final int count = activities.size();
                for (int k = 0; k < count; k++) {
                    final Activity activity = activities.get(k);
                    // Null activities and activities that convert to no items are skipped, so
                    // their favorites inside the window are simply removed.
                    if (activity == null)
                        continue;
                    List<FavorItem> items = BTEngine.singleton().getActivityMgr().convertActivityToFavorItem(activity);
                    if(items == null || items.isEmpty()) {
                        continue;
                    }
                    for(int i = 0; i < items.size(); i++) {
                        ContentValues values = new ContentValues();
                        // Uses the same column mapping as insert, but writes through this
                        // transaction's db.
                        objectToContentValues(items.get(i), values);
                        db.insert(TABLE_NAME, null, values);
                    }
                }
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
        return 0;
    }

    public synchronized void deletaAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * These four fields make up both the serialized JSON and the key columns.
     */
    public static class FavorItem {
        public long bid;
        public long actId;
        public long itemId;
        public long actiTime;
    }
}

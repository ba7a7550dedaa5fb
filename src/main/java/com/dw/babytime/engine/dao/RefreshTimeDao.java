/*
 * Keeps one last-refresh timestamp per key in refresh_time, where a key is a bid, a data type
 * number and an encoded arg. Each public method picks a data type (1, 2, 3 or 4) and folds its own
 * parameters into arg through encodeRefreshArg or, for the accessType variants, encodeRefreshKey.
 * It then calls queryRefreshTime or replaceRefreshTime. The public methods are synchronized on the
 * single instance from Instance, so a replace and a query on it do not interleave. A key with no
 * row reads as time 0.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.database.BaseDao;

public class RefreshTimeDao extends BaseDao {

    private static RefreshTimeDao instance;
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid INTEGER, type INTEGER, " +
            "arg INTEGER, time LONG)";
    public static final String TABLE_NAME = "refresh_time";

    public static RefreshTimeDao Instance() {
        if (instance == null)
            instance = new RefreshTimeDao();
        return instance;
    }

    private RefreshTimeDao() {
    }

    /**
     * Rows here are built by toRefreshValues from plain parameters, so this override stays empty.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {

    }

    /**
     * Takes the writable database from the engine's helper and prints any exception before
     * returning null. The callers below make their first database call inside their own try
     * blocks, so a null surfaces there as 0 rather than escaping.
     */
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
     * Any oldVersion of 1 or more is treated as 2 and keeps the table with its rows. Only an
     * oldVersion below 1, such as 0, drops the table and recreates it empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 1) {
            oldVersion = 2;
        }
        if (oldVersion == 2) {
            
        } else {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Builds arg for the accessType variants by shifting the encodeRefreshArg value three decimal
     * places and adding accessType, except that accessType 7 leaves the value unchanged. Example:
     * type 3, arg 5, accessType 2 gives 305, then 2 + 305 * 1000 = 305002. With accessType 7 it
     * stays 305, the same key the overloads without accessType use.
     */
    private int encodeRefreshKey(int type, int arg, int accessType) {
        int subArg = encodeRefreshArg(type, arg);
        if (accessType != 7) {
            subArg = accessType + subArg * 1000;
        }
        return subArg;
    }

    private ContentValues toRefreshValues(long bid, int type, int arg, long time) {
        ContentValues cv = new ContentValues();
        cv.put("bid", bid);
        cv.put("type", type);
        cv.put("arg", arg);
        cv.put("time", time);
        return cv;
    }

    /**
     * Returns the time of the first row matching bid, type and arg. It returns 0 when nothing
     * matches or the query throws, and the finally block closes the cursor on every path.
     */
    private long queryRefreshTime(long bid, int dataType, int arg) {
        String where = "bid=" + bid + " AND type=" + dataType + " AND arg=" + arg;
        long time = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getDB();
        try {
            cursor = db.query(TABLE_NAME, new String[] {"time"}, where, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return time;
    }

    /**
     * Deletes any rows for the key and inserts the new time inside one transaction, so a
     * successful call leaves exactly one row for that key. Returns 1 when the insert gives a
     * positive row id and 0 otherwise. If the transaction cannot even start, nothing changes and 0
     * comes back.
     */
    private int replaceRefreshTime(long bid, int type, int arg, long time) {
        boolean success = false;
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            String where = "bid=" + bid + " AND type=" + type + " AND arg=" + arg;
            db.delete(TABLE_NAME, where, null);

            long row = db.insert(TABLE_NAME, null, toRefreshValues(bid, type, arg, time));
            db.setTransactionSuccessful();
            if (row > 0)
                success = true;
            else
                success = false;
        } catch (Exception e) {
            // An exception from delete or insert skips setTransactionSuccessful, so endTransaction
            // rolls back the delete too and the method returns 0.
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (success)
            return 1;
        else
            return 0;
    }

    //活动统计
    public synchronized long queryActivityStatisRefreshTime(long bid, int type, int ageType) {
        int arg = encodeRefreshArg(type, ageType);
        long time = queryRefreshTime(bid, 2, arg);
        return time;
    }

    public synchronized int replaceActivityStatisRefreshTime(long bid, int type, int ageType, long refreshTime) {
        int arg = encodeRefreshArg(type, ageType);
        return replaceRefreshTime(bid, 2, arg, refreshTime);
    }
    
    //活动
    public synchronized long queryActivityRefreshTime(long bid, int type, int ageType) {
        int arg = encodeRefreshArg(type, ageType);
        long time = queryRefreshTime(bid, 1, arg);
        return time;
    }

    /**
     * Keys the lookup through encodeRefreshKey, so it reads rows written by
     * replaceActivityRefreshTime.
     */
    public synchronized long queryActivityRefreshTime(long bid, int type, int ageType, int accessType) {
        int arg = encodeRefreshKey(type, ageType, accessType);
        long time = queryRefreshTime(bid, 1, arg);
        return time;
    }

    public synchronized int replaceActivityRefreshTime(long bid, int type, int ageType, int accessType, long refreshTime) {
        int arg = encodeRefreshKey(type, ageType, accessType);
        return replaceRefreshTime(bid, 1, arg, refreshTime);
    }

    public synchronized int replaceFirstTimeRefreshTime(long bid, long refreshTime) {
        int arg = -1;
        return replaceRefreshTime(bid, 1, arg, refreshTime);
    }

    //素材统计
    public synchronized long queryMediaStatisRefreshTime(long bid) {
        int arg = -1;
        long time = queryRefreshTime(bid, 3, arg);
        return time;
    }

    public synchronized int replaceMediaStatisRefreshTime(long bid, long refreshTime) {
        int arg = -1;
        return replaceRefreshTime(bid, 3, arg, refreshTime);
    }

    //宝贝内夸宝贝数据
    public synchronized long queryFavRefreshTime(long bid, int type, int arg) {
        return queryRefreshTime(bid, 4, encodeRefreshArg(type, arg));
    }

    public synchronized long queryFavRefreshTime(long bid, int type, int arg, int accessType) {
        return queryRefreshTime(bid, 4, encodeRefreshKey(type, arg, accessType));
    }

    public synchronized int replaceFavRefreshTime(long bid, int type, int arg, int accessType, long refreshTime) {
        return replaceRefreshTime(bid, 4, encodeRefreshKey(type, arg, accessType), refreshTime);
    }

    /**
     * Packs type and arg into one int: 0 when both are 0, type alone when arg is 0, otherwise type
     * * 100 + arg. Example: type 3 and arg 0 give 3, and type 3 and arg 5 give 305.
     */
    private int encodeRefreshArg(int type, int arg) {
        int subArg = 0;
        if (type != 0 || arg != 0) {
            if (arg == 0)
                subArg = type;
            else
                subArg = type * 100 + arg;
        }
        return subArg;
    }
}

/*
 * Caches Relative objects in TbRelative, storing each whole object as JSON in data. Its bid, ID
 * and uid are copied into columns so rows can be selected and removed by them. id is not
 * autoincrement: objectToContentValues writes the object's own ID there, and update and
 * delete(long) match on that value. The public data methods are synchronized on the single
 * instance handed out by Instance.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.baby.Relative;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;

public class RelativeDao extends BaseDao {

    private static RelativeDao instance;
    public static final String TABLE_SCHEMA = "(id INTEGER primary key, bid INTEGER, uid INTEGER," +
            "data TEXT )";
    public static final String TABLE_NAME = "TbRelative";

    public static RelativeDao Instance() {
        if (instance == null)
            instance = new RelativeDao();
        return instance;
    }

    private RelativeDao(){
    }

    /**
     * The object is serialized before the cast. A non-Relative object, or any other exception, is
     * printed and leaves whatever values were already put.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            Relative relative = (Relative) obj;
            values.put("bid", relative.getBID());
            values.put("id", relative.getID());
            values.put("uid", relative.getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the engine's writable database, or null after printing any exception.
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
     * Tables from oldVersion 1 or above are kept as they are. Only an oldVersion below 1 drops the
     * table and recreates it empty.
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

    public synchronized ArrayList<Relative> queryRelativeList(long bid){
        return queryList(TABLE_NAME, "bid = " + bid, null, null, null, Relative.class);
    }

    public synchronized int insert(ArrayList<Relative> relativeList){
        return insertList(TABLE_NAME, relativeList);
    }

    public synchronized int insert(Relative relative) {
        return insertObj(TABLE_NAME, relative);
    }

    public synchronized void deletebyBid(long bid) {
        delete(TABLE_NAME, "bid = " + bid, null);
    }

    public synchronized void delete(long id) {
        delete(TABLE_NAME, "id = " + id, null);
    }

    public synchronized void deleteAll(long bid) {
        deleteAll(TABLE_NAME);
    }

    /**
     * Targets the row by the object's ID, the same value objectToContentValues stored in the id
     * column.
     */
    public synchronized int update(Relative relative) {
        return update(TABLE_NAME, "id=" + relative.getID(), null, relative);
    }

    /**
     * Returns the first Relative matching both bid and uid, or null when the list is null or
     * empty.
     */
    public synchronized Relative queryRelative(long bid, long uid) {
        ArrayList<Relative> list = queryList(TABLE_NAME, "bid = " + bid + " AND uid=" + uid, null, null, null,
                Relative.class);
        if(list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    public synchronized void deleteByUid(long bid, long uid) {
        delete(TABLE_NAME, "bid = " + bid + " AND uid=" + uid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}

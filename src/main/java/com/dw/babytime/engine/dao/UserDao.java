/*
 * Caches UserData objects in TbUser as JSON, with uid copied into a column. update, delete and
 * query all select rows by that uid. Rows get an autoincrement id, so insert adds a new row even
 * when one for the same uid already exists.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.user.UserData;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

public class UserDao extends BaseDao {
    private static UserDao instance;

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, uid INTEGER, data TEXT )";
    public static final String TABLE_NAME = "TbUser";

    public static UserDao Instance() {
        if (instance == null)
            instance = new UserDao();
        return instance;
    }

    private UserDao() {
    }

    /**
     * Serializes obj as JSON first, then casts it to UserData to read the uid. An exception is
     * printed and leaves the values put so far.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            UserData user = (UserData)obj;
            values.put("uid", user.getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Any oldVersion of 1 or more keeps the table. Only an oldVersion below 1 drops the table and
     * recreates it empty.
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

    public synchronized int insert(UserData data) {
        return insertObj(TABLE_NAME, data);
    }

    /**
     * Targets rows by uid rather than by the autoincrement id, matching how query and delete find
     * them.
     */
    public synchronized int update(UserData userData) {
        return update(TABLE_NAME, "uid=" + userData.getUID(), null, userData);
    }

    public synchronized void delete(long uid) {
        delete(TABLE_NAME, "uid=" + uid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized UserData query(long uid) {
        return query(TABLE_NAME, "uid=" + uid, null, null, UserData.class);
    }

}

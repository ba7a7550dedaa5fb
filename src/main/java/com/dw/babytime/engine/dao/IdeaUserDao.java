/*
 * Persists community User objects in the IdeaUser table as Gson JSON in the data column. The
 * user's uid is copied into its own column so rows can be found and updated by uid. The single
 * instance is reached through Instance(). Each write serializes the object in
 * objectToContentValues, and reads rebuild User objects of the class passed to the base query
 * helpers. A schema version change throws away all stored rows.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.community.User;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class IdeaUserDao extends BaseDao {
    private static IdeaUserDao instance;

    public static IdeaUserDao Instance() {
        if (instance == null) {
            instance = new IdeaUserDao();
        }
        return instance;
    }

    private IdeaUserDao() {
    }

    /**
     * Opens the writable database from the engine's helper. Any failure is only printed, and null
     * is returned instead of an exception.
     */
    @Override
    public SQLiteDatabase getDB() {
        SQLiteDatabase db = null;
        try {
            db = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    public static final String TABLE_NAME = "IdeaUser";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement"
                                              + ", data TEXT"
                                              + ", uid LONG"
                                              + ")";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops the table and recreates it empty, so cached users must be written
     * again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object data, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String strData = gson.toJson(data);
            User user = (User) data;
            // A null user or a null uid is stored as 0, so such rows share the same uid and cannot
            // be told apart by it.
            values.put("uid", user != null && user.getUid() != null ? user.getUid() : 0);
            values.put("data", strData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertUser(User user) {
        return insertObj(TABLE_NAME, user);
    }

    public synchronized int insertUserList(List<User> users) {
        return insertList(TABLE_NAME, users);
    }

    public synchronized int updateUser(User user) {
        // Without a uid no row can be matched, so -1 is returned and the database is not touched.
        if (user.getUid() != null) {
            return update(TABLE_NAME, "uid=" + user.getUid(), null, user);
        }
        return -1;
    }

    public User queryUser(long uid) {
        return query(TABLE_NAME, "uid=" + uid, null, null, User.class);
    }

    public synchronized List<User> queryUsers() {
        return queryList(TABLE_NAME, null, null, null, null, User.class);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}

/*
 * Caches quora UserData as JSON rows, with uid copied into its own column. Inserts add single
 * users or lists, updates and single lookups match on uid, and queryUsers returns every cached
 * user.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.commons.UserData;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class QuoraUserDao extends BaseDao {
    public static final String TABLE_NAME = "QuoraUser";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, " +
            "data TEXT, " +
            "uid LONG)";

    /**
     * Lazily created by Instance, and shared by every caller.
     */
    private static QuoraUserDao instance = null;

    public static QuoraUserDao Instance() {
        if (instance == null) {
            instance = new QuoraUserDao();
        }
        return instance;
    }

    private QuoraUserDao(){}

    @Override
    public SQLiteDatabase getDB() {
        // When the database cannot be opened, the exception is printed and null is returned.
        try {
            BTEngine engine = BTEngine.singleton();
            return engine.getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int old, int newInt) {
        // Any version change drops the table and creates it empty again.
        if (old != newInt) {
            dropTable(db,TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();

            String json = gson.toJson(object);
            // A value of another type makes this cast throw. The catch prints the error and leaves
            // values without uid or data.
            UserData data = (UserData) object;
            // A null data or uid is stored with uid 0.
            long uid = 0L;
            if (data != null && data.getUid() != null) {
                uid = data.getUid();
            }
            values.put("uid", uid);
            values.put("data", json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized int insertUser(UserData data) {
        return insertObj(TABLE_NAME, data);
    }

    public synchronized int insertUserList(List<UserData> questionDataList) {
        return insertList(TABLE_NAME, questionDataList);
    }

    /**
     * Throws NullPointerException when data is null; returns -1 when uid is null. The update
     * writes data into the row matching its uid.
     */
    public synchronized int updateUser(UserData data) {
        if (null != data.getUid()) {
            // Every row that holds this uid is rewritten with the new data.
            return update(TABLE_NAME, "uid=" + data.getUid(), null, data);
        }
        return -1;
    }

    public UserData queryUser(long uid) {
        // Returns one user for the uid; rows that were stored with a null uid can be found with 0.
        return query(TABLE_NAME, "uid=" + uid, null, null, UserData.class);
    }

    public synchronized List<UserData> queryUsers() {
        // Reads the whole table with no filter or ordering arguments.
        return queryList(TABLE_NAME, null, null, null, null, UserData.class);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}

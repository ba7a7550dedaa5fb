/*
 * Keeps PrenatalCareItem records in one SQLite table as Gson JSON in the data column, one record
 * per row. The table has no other content columns, so the public calls act on it whole: insertList
 * adds a list, queryList returns every row as PrenatalCareItem, and deleteAll clears it.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class PrenatalCareItemDao extends BaseDao {

    public static final String TABLE_NAME = "TbPrenatalCareItem";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT )";

    /**
     * Instance fills this lazily, and the private constructor means all callers use the same
     * object and lock.
     */
    private static PrenatalCareItemDao instance = null;

    public static PrenatalCareItemDao Instance() {
        if (instance == null) {
            instance = new PrenatalCareItemDao();
        }
        return instance;
    }

    private PrenatalCareItemDao(){}

    @Override
    public SQLiteDatabase getDB() {
        // Errors from BTEngine or the helper are printed rather than thrown, and the method then
        // returns null.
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
        // A version mismatch in either direction rebuilds the table empty; stored items are not
        // carried over.
        if (old != newInt) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            // When toJson throws, the error is only printed, and the values never get a data
            // entry.
            Gson gson = GsonUtil.createGson();
            String encoding = gson.toJson(object);
            values.put("data", encoding);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized List<PrenatalCareItem> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, PrenatalCareItem.class);
    }

    public synchronized int insertList(List<PrenatalCareItem> list) {
        int ret = insertList(TABLE_NAME, list);
        return ret;
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}

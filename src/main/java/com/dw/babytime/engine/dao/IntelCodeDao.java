/*
 * Caches international phone codes as Gson JSON strings in TbIntelCode, one row per IntlPhoneCode,
 * with no other columns to filter on. The list is written with insertList, read back whole with
 * queryList, and emptied with deleteAll. A schema version change drops the table and recreates it
 * empty.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

/**
 * 国际电话代码数据库DAO层
 */

public class IntelCodeDao extends BaseDao {
    private static IntelCodeDao instance;

    public static IntelCodeDao Instance() {
        if (instance == null) {
            instance = new IntelCodeDao();
        }
        return instance;
    }

    private IntelCodeDao() {
    }

    /**
     * Returns null rather than throwing when the writable database cannot be opened; the exception
     * is only printed.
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

    public static final String TABLE_NAME = "TbIntelCode";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement"
            + ", data TEXT )";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Only the JSON data column is filled, so stored codes can only be read back as a full list,
     * not selected by code.
     */
    @Override
    public void objectToContentValues(Object data, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String strData = gson.toJson(data);
            values.put("data", strData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No selection or order clause is given, so every stored code comes back in the database's
     * default row order.
     */
    public synchronized List<IntlPhoneCode> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, IntlPhoneCode.class);
    }

    public synchronized int insertList(List<IntlPhoneCode> objects) {
        return insertList(TABLE_NAME, objects);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}

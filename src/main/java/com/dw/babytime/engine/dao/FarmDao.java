/*
 * Stores FarmData objects in one table as Gson JSON, next to an integer farmId column that update
 * uses to find rows. objectToContentValues builds both columns for insert, insertList and update,
 * and queryList asks the base class for FarmData objects from the table.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.file.FarmData;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FarmDao extends BaseDao {
    public static final String TABLE_NAME = "TbFarm";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, farmId INTEGER, data TEXT )";

    private static FarmDao instance;
    public static FarmDao Instance() {
        if (instance == null) {
            instance = new FarmDao();
        }
        return instance;
    }

    private FarmDao() {
    }

    @Override
    public SQLiteDatabase getDB() {
        SQLiteDatabase database = null;
        try {
            database = BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException ex){
            ex.printStackTrace();
            database = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            database = null;
        }
        return database;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * As in the other DAOs, only an oldVersion below 1 rebuilds the table; in that case the growth
     * time in the settings store is reset before the farm rows are dropped.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int ver = oldVersion;
        // Any version from 1 on already has the current schema
        if (ver >= 1) {
            ver = 2;
        }
        if(ver !=2) {
            BTEngine.singleton().getSpMgr().getSettingSp().resetGrowthTime();
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object data,
                                         ContentValues values) {
        FarmData farmData = (FarmData) data;
        values.put("farmId", farmData.getId() == null ?  0 : farmData.getId().intValue());
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(data);
        values.put("data", json);
    }

    public synchronized int insertList(List<FarmData> farmDatas) {
        return insertList(TABLE_NAME, farmDatas);
    }

    public synchronized  int insert(FarmData data) {
        return insertObj(TABLE_NAME, data);
    }

    /**
     * Targets rows whose farmId equals the object's narrowed id, with a null id matching rows
     * stored as 0, and returns the base update result.
     */
    public synchronized int update(FarmData data) {
        String where = "farmId=" + (data.getId() == null ? 0 : data.getId().intValue());
        return update(TABLE_NAME, where, null, data);
    }

    public synchronized ArrayList<FarmData> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, FarmData.class);
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}

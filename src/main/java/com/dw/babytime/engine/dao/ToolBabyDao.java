/*
 * Caches lists of BabyInfo in TbToolBaby as JSON, grouped by an integer type. insertList stores
 * the type in a field before handing the list on, and objectToContentValues stamps that field onto
 * each row. queryBabyList and delete then select rows by the same type.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.baby.BabyInfo;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class ToolBabyDao extends BaseDao {
    private static ToolBabyDao instance;

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, type INTEGER, data TEXT )";
    public static final String TABLE_NAME = "TbToolBaby";

    /**
     * Holds the type written into rows by objectToContentValues. insertList sets it, and it keeps
     * its value until the next call.
     */
    private int type;

    public static ToolBabyDao Instance() {
        if (instance == null)
            instance = new ToolBabyDao();
        return instance;
    }

    private ToolBabyDao(){
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            // The type column comes from the field, not from obj, so it reflects whatever
            // insertList last set.
            values.put("type", type);
            values.put("data", json);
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
     * Any change of version drops the table and recreates it empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * id autoincrements and nothing is removed here, so earlier rows of the same type stay. To
     * replace a group, delete(type) has to run first.
     */
    public synchronized int insertList(int type, List<BabyInfo> list){
        this.type = type;
        return insertList(TABLE_NAME, list);
    }

    public List<BabyInfo> queryBabyList(int type){
        return queryList(TABLE_NAME, "type = " + type, null, null, null, BabyInfo.class);
    }

    public synchronized int delete(int type){
        return delete(TABLE_NAME, "type = " + type, null);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }
}

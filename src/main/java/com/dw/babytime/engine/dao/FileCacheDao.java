/*
 * Logs cached files with their size and the time they were recorded, so that the oldest entry can
 * be found and removed. insert stamps each row with the current time, and getOldestItem returns
 * the row with the smallest stamp as a map. delete takes that same map and removes the row by its
 * id, so eviction means calling getOldestItem and then delete.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.database.BaseDao;

import java.util.Date;
import java.util.HashMap;

public class FileCacheDao extends BaseDao {

    public static final String TABLE_NAME = "TbFileCache";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement," +
                " fileSize INTEGER,"+
                " date INTEGER,"+
                " filePath TEXT" +
                " )";

    private static FileCacheDao instance;
    public static FileCacheDao Instance() {
        if (instance == null) {
            instance = new FileCacheDao();
        }
        return instance;
    }
    private FileCacheDao() {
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

    }

    /**
     * Sorts by date ascending with a limit of 1, so only the earliest recorded row is read, with
     * keys id, fileSize, filePath and date. An empty table or a failed query yields an empty map.
     */
    public HashMap<String, Object> getOldestItem() {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, "date asc", "1");
            if(cursor != null && cursor.moveToFirst()) {
                hm.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                hm.put("fileSize", cursor.getLong(cursor.getColumnIndex("fileSize")));
                hm.put("filePath", cursor.getString(cursor.getColumnIndex("filePath")));
                hm.put("date", cursor.getLong(cursor.getColumnIndex("date")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return hm;
    }

    public void insert(String filePath, long fileSize) {
        ContentValues values = new ContentValues();
        values.put("filePath", filePath);
        values.put("fileSize", fileSize);
        // The stamp is the insert time in milliseconds since the epoch, so rows are ordered by
        // when they were logged, not by the file's own timestamp.
        values.put("date", (new Date()).getTime());
        SQLiteDatabase db = getDB();
        try{
            db.insert(TABLE_NAME, null, values);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses only the map's "id" entry. Given the empty map from getOldestItem, the clause becomes
     * "id = null", which SQL never treats as true, so nothing is deleted.
     */
    public void delete(HashMap<String, Object> hm) {
        SQLiteDatabase db = getDB();
        try{
            String where = "id = " + hm.get("id");
            db.delete(TABLE_NAME, where, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever the base class reports for clearing the table.
     */
    public int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}

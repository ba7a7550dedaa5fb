/*
 * Keeps ParentTaskInfo records in TbParentAssistTaskInfo, serialized as JSON, with the bid copied
 * into its own column as the lookup key. Unlike the cell item table, the bid comes from the object
 * itself, so each write needs only the ParentTaskInfo. Any schema version change drops the table,
 * and all public operations are synchronized on the shared instance.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.database.BaseDao;

public class ParentAstTaskInfoDao extends BaseDao{
    public static final String TABLE_NAME = "TbParentAssistTaskInfo";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, data TEXT )";

    private static ParentAstTaskInfoDao instance = null;
    public static ParentAstTaskInfoDao Instance(){
        if(instance==null){
            instance = new ParentAstTaskInfoDao();
        }
        return instance;
    }
    private ParentAstTaskInfoDao(){}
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

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version difference rebuilds the table empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * getBid returns a primitive long, so the bid column is set whenever the cast succeeds; a
     * record whose bid was never set is stored under 0.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            ParentTaskInfo taskInfo = (ParentTaskInfo) obj;
            cv.put("bid", taskInfo.getBid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertTaskInfo(ParentTaskInfo taskInfo) {
        return insertObj(TABLE_NAME, taskInfo);
    }

    /**
     * Returns the single record that query picks for the bid.
     */
    public synchronized ParentTaskInfo queryTaskInfo(long bid) {
        return (ParentTaskInfo) query(TABLE_NAME, "bid=" + bid, null, null, ParentTaskInfo.class);
    }

    /**
     * The row is matched by the bid inside taskInfo, so changing that bid targets a different row
     * rather than moving this one.
     */
    public synchronized int updateTaskInfo(ParentTaskInfo taskInfo) {
        return update(TABLE_NAME, "bid=" + taskInfo.getBid(), null, taskInfo);
    }

    public synchronized int deleteTaskInfo(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }
    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }
}

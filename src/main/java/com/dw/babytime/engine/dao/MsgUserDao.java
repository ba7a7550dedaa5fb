/*
 * Caches UserData records in TbMsgUser, grouped by a gid and groupType pair, with each object
 * serialized to JSON and its uid copied into a column. The group key is not part of UserData, so
 * insertList(list, gid, groupType) stores it in the gid and groupType fields, and
 * objectToContentValues writes those fields into every row it builds. Reads and deletes select a
 * group by the same pair. The synchronized methods on the single instance keep one group's insert
 * from picking up another group's key.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.user.UserData;
import com.dw.database.BaseDao;

import java.util.List;

public class MsgUserDao extends BaseDao{
    public static final String TABLE_NAME = "TbMsgUser";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, gid LONG, groupType INTEGER, uid LONG, data TEXT )";

    /**
     * Group key for the rows written next; only the three-argument insertList sets it, and
     * objectToContentValues reads it.
     */
    private long gid;
    private int groupType;
    private static MsgUserDao instance = null;
    private MsgUserDao(){}
    public static MsgUserDao Instance(){
        if(instance == null){
            instance = new MsgUserDao();
        }
        return instance;
    }
    @Override
    public SQLiteDatabase getDB() {
        try {
            return BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Only an oldVersion below 1 drops and recreates the table; 1 and above is treated as 2 and
     * the rows are kept.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion>=1){
            oldVersion=2;
        }
        if(oldVersion!=2){
            dropTable(db,TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized int insertList(List<UserData> list,long gid,int groupType){
        this.gid = gid;
        this.groupType=groupType;
        return insertList(TABLE_NAME,list);
    }
    /**
     * Rows get whatever gid and groupType the last three-argument insertList set, or 0 and 0 if
     * none has run on this instance.
     */
    public synchronized int insertList(List<UserData> userDatas) {
        return insertList(TABLE_NAME, userDatas);
    }
    public synchronized void deleteALl() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Removes every user row of the one group named by the pair.
     */
    public synchronized int delete(long gid,int groupType) {
        String whereClause = "gid=" + gid+" AND groupType="+groupType;
        return delete(TABLE_NAME, whereClause, null);
    }

    /**
     * Returns the group's rows with no ordering requested.
     */
    public synchronized List<UserData> queryList(long gid,int groupType){
        String whereClause = "gid=" + gid+" AND groupType="+groupType;
        return (List<UserData>)queryList(TABLE_NAME, whereClause, null, null,null, UserData.class);
    }
    public synchronized List<UserData> queryList(){
        return (List<UserData>)queryList(TABLE_NAME, null, null, null, null, UserData.class);
    }
    /**
     * If the cast or serialization throws, the exception is dropped and cv keeps only the values
     * put before the failure. A null UID is stored as 0.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try{
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            UserData userData=(UserData)obj;
            if(userData.getUID()!=null){
                cv.put("uid",userData.getUID().longValue());
            }else{
                cv.put("uid",0);
            }
            cv.put("gid",gid);
            cv.put("groupType",groupType);

        }catch (Exception e){
        }
    }
}

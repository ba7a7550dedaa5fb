/*
 * Stores Notification objects in the TbMsg table, one row per object, with the whole object as
 * JSON in the data column and uid, type and createTime copied out as columns for filtering and
 * sorting. Instance() hands out one shared object, and every read and write goes through the
 * BaseDao helpers on the database from getDB(), with objectToContentValues supplying the row
 * values. The public query and write methods are synchronized on that instance, so calls from
 * different threads run one at a time.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.notification.Notification;
import com.dw.database.BaseDao;

import java.util.List;

public class MsgDao extends BaseDao {
    public static final String TABLE_NAME = "TbMsg";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, uid INTEGER, createTime LONG, type INTEGER, data TEXT )";
    private static MsgDao instance = null;
    /**
     * Creates the instance lazily on the first call and returns the same one afterwards.
     */
    public static MsgDao Instance(){
        if(instance == null){
            instance = new MsgDao();
        }
        return instance;
    }
    private MsgDao(){}

    @Override
    public SQLiteDatabase getDB() {
        // Returns null instead of throwing when the helper cannot open the writable database, so
        // callers get null on that path.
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
     * Only versions below 1 trigger a rebuild: oldVersion 0 stays 0, so the table is dropped and
     * recreated, while any oldVersion of 1 or more is rewritten to 2 and the table keeps its rows.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion>=1){
            oldVersion = 2;
        }
        if(oldVersion != 2){
            dropTable(db,TABLE_NAME);
            onCreate(db);
        }
    }
    /**
     * Each nullable Notification field falls back to 0, and createTime is stored as its getTime()
     * millisecond value so rows sort numerically by time.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues cv) {
        try{
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            Notification notification = (Notification) obj;
            if(notification.getId() != null) {
                cv.put("id", notification.getId());
            }else{
                cv.put("id",0);
            }
            if(notification.getUid() != null){
                cv.put("uid", notification.getUid());
            }else{
                cv.put("uid",0);
            }
            if(notification.getType()!=null){
                cv.put("type", notification.getType());
            }else{
                cv.put("type", 0);
            }
            if(notification.getCreatetime() != null){
                cv.put("createTime", notification.getCreatetime().getTime());
            }else{
                cv.put("createTime", 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the messages for one uid with the largest createTime first; limit is passed through
     * to queryList unchanged.
     */
    public synchronized List<Notification> queryActiMsgList(long uid, String limit) {
        return (List<Notification>) queryList(TABLE_NAME, "uid= " + uid, null, "createTime DESC", limit, Notification.class);
    }
    /**
     * Same ordering as queryActiMsgList, but filtered on the stored type column instead of uid.
     */
    public synchronized List<Notification> queryGroupMsgList(int type,String limit){
        return (List<Notification>)queryList(TABLE_NAME, "type= "+type, null,"createTime DESC", limit, Notification.class);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }
    public synchronized int insertList(List<Notification> objList){
        return insertList(TABLE_NAME,objList);
    }
    public synchronized int insert(Notification data){
        return insertObj(TABLE_NAME,data);
    }
}

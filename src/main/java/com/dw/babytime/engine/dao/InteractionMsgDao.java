/*
 * Stores interaction messages (UserMsg) for the signed-in user in TbInteractionMsg. The full
 * message is kept as Gson JSON, with copied columns for filtering and sorting. Each row is tagged
 * with a group type: insertList records the type in an instance field, which objectToContentValues
 * then writes into every row of that batch. Reads and deletes are limited to one group type and
 * the current user's UID from the user manager. Reads come back newest first by createTime.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class InteractionMsgDao extends BaseDao {
    private static InteractionMsgDao instance;

    public static InteractionMsgDao Instance() {
        if (instance == null) {
            instance = new InteractionMsgDao();
        }
        return instance;
    }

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

    /**
     * Columns whose getter returns null are left out of the values and stay unset in the row,
     * rather than being written as 0.
     */
    @Override
    public void objectToContentValues(Object data, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String strData = gson.toJson(data);
            UserMsg msg = (UserMsg)data;
            values.put("data", strData);
            if (msg.getMid() != null){
                values.put("mid", msg.getMid());
            }
            if (msg.getUid() != null) {
                values.put("uid", msg.getUid());
            }
            if (msg.getMsgType() != null) {
                values.put("msgType", msg.getMsgType());
            }
            if (msg.getStatus() != null) {
                values.put("status", msg.getStatus());
            }
            if (msg.getCreateDate() != null) {
                values.put("createTime", msg.getCreateDate().getTime());
            }
            if (msg.getUpdateTime() != null) {
                values.put("updateTime", msg.getUpdateTime());
            }
            // Taken from the field set by insertList, not from the message, so any write keeps
            // whatever type the most recent batch set.
            values.put("interMsgGroupType", interMsgGroupType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String TABLE_NAME = "TbInteractionMsg";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
            + "mid LONG, "
            + "uid LONG, "
            + "createTime LONG, "
            + "updateTime LONG, "
            + "interMsgGroupType INTEGER, "
            + "msgType INTEGER, "
            + "status INTEGER, "
            + "data TEXT )";

    // group type applied to the rows written by the current insertList call
    private int interMsgGroupType;

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any oldVersion of 1 or more is treated as 2, so the table and its rows are kept. Only an
     * oldVersion below 1, for example 0, stays unequal to 2 and leads to a drop and recreate.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 1) {
            oldVersion = 2;
        }
        if (oldVersion != 2) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Removes only the current user's rows of the given group type, leaving other users' and other
     * groups' messages in place.
     */
    public synchronized int delete(int interMsgGroupType) {
        return delete(TABLE_NAME, "interMsgGroupType=" + interMsgGroupType +
                " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    /**
     * The field must be set before the batch insert because objectToContentValues reads it for
     * each row. Being synchronized, this method keeps other synchronized calls on this instance
     * from running while the batch is written.
     */
    public synchronized int insertList(List<UserMsg> msgList, int interMsgGroupType) {
        this.interMsgGroupType = interMsgGroupType;
        return insertList(TABLE_NAME, msgList);
    }

    public synchronized List<UserMsg> queryList(int interMsgGroupType) {
        return queryList(TABLE_NAME, "interMsgGroupType=" + interMsgGroupType +
                " AND uid=" + BTEngine.singleton().getUserMgr().getUID(),
                null, "createTime DESC", null, UserMsg.class);
    }
}

/*
 * Stores user messages in TbLocalUserMsg as Gson JSON, plus columns for ids, group, type, status,
 * times and a local flag. Messages whose local value is above 0 count as local. After insert, a
 * local message's mid is set to the new row id, and on read mid is restored from the id column.
 * Because of this, delete, update and query all address rows by that id. The list queries return
 * only local messages, in insertion order by id.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.ArrayList;

public class LocalUserMsgDao extends BaseDao {
	
    private static LocalUserMsgDao instance;
    
    public static LocalUserMsgDao Instance() {
        if (instance == null) {
            instance = new LocalUserMsgDao();
        }
        return instance;
    }
    
    /**
     * Nullable fields are put only when present. The local flag is the exception: a null value is
     * stored as 0, so the local > 0 filters leave that row out.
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
			if (msg.getGid() != null) {
				values.put("gid", msg.getGid());
			}
			if (msg.getGroupType() != null) {
				values.put("groupType", msg.getGroupType());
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
            values.put("local", msg.getLocal() == null ? 0 : msg.getLocal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String TABLE_NAME = "TbLocalUserMsg";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
            + "mid LONG, "
            + "local INTEGER, "
            + "uid LONG, "
			+ "gid LONG, "
			+ "actId LONG, "
            + "createTime LONG, "
            + "updateTime LONG, "
			+ "groupType INTEGER, "
			+ "msgType INTEGER, "
            + "status INTEGER, "
            + "data TEXT )";

    
    /**
     * An oldVersion of 1 or more counts as 2 and keeps the table. Only values below 1 drop and
     * recreate it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion >= 1) oldVersion = 2;
        if(oldVersion != 2) {
            dropTable(db, TABLE_NAME);
    	    onCreate(db);
        }
    }

    public void onCreate(SQLiteDatabase db) {
    	createTable(db, TABLE_NAME, TABLE_SCHEMA);       
    }

    public synchronized void deleteAll() {
    	deleteAll(TABLE_NAME);
    }
    
    /**
     * The argument is matched against the row id, which for local messages equals their mid after
     * insert or read.
     */
    public synchronized int delete(long mid) {
    	return delete(TABLE_NAME, "id=" + mid, null);
    }
    
    public synchronized int insert(UserMsg msg) {
    	return insertObj(TABLE_NAME, msg);
    }
    
    public synchronized ArrayList<UserMsg> queryList() {
    	return queryList(TABLE_NAME, "local > 0", null, "id ASC", null, UserMsg.class);
    }

	/**
	 * Narrows the local messages to one group type and gid, still in ascending id order.
	 */
	public synchronized ArrayList<UserMsg> queryList(int groupType, long gid) {
		return queryList(TABLE_NAME, "local > 0 AND groupType=" + groupType +
				" AND gid=" + gid, null, "id ASC", null, UserMsg.class);
	}
    
    /**
     * A null mid becomes id=0, and autoincrement row ids start at 1, so nothing is updated in that
     * case. For example, a local message inserted as row 7 has mid 7 and updates the row with
     * id=7.
     */
    public synchronized int update(UserMsg msg) {
    	return update(TABLE_NAME, "id=" + ((msg.getMid() == null) ? 0 : msg.getMid()), null, msg);
    }
    
    public synchronized UserMsg query(long mid) {
    	return query(TABLE_NAME, "id=" + mid, null, null, UserMsg.class);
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

    // local messages use the row id as their message id
    @Override
	public void afterInsertObj(Object obj, long rowId) {
		// Non-local messages keep the mid they arrived with; only local ones take the row id.
		UserMsg msg = (UserMsg) obj;
		if (isLocal(msg)) {
			msg.setMid(rowId);
		}
	}

    /**
     * The JSON was written before insert, when a local message may have had no mid. Reading mid
     * back from the id column gives it the row id on every load.
     */
    @Override
    public void afterDataFromCursor(Cursor cursor, Object obj) {
    	UserMsg msg = (UserMsg) obj;
        if(isLocal(msg)) {
        	long mid = cursor.getInt(cursor.getColumnIndex("id"));
        	msg.setMid(mid);
        }
    }
    
    /**
     * A null message or a null local value counts as not local. For example, local 0 is not local
     * and local 1 is.
     */
    public static boolean isLocal(UserMsg msg) {
        boolean local = false;
        if(msg != null) {
        	Integer lc = msg.getLocal();
        	if(lc != null && lc > 0)
        		local = true;
        }
        return local;
    }
}

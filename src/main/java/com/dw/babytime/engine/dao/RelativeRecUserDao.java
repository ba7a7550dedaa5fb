/*
 * Caches UserData objects per bid in TbRelativeRecUser as JSON. The bid is not taken from the
 * UserData: insert and insertList first store it in a field, and objectToContentValues copies that
 * field into each row it builds. So the field must be set before the insert runs. Both insert
 * methods are synchronized, so another insert on this instance cannot change the field between the
 * two steps.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.user.UserData;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class RelativeRecUserDao extends BaseDao {
    private static RelativeRecUserDao instance;

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, uid LONG, bid LONG, data TEXT )";
    public static final String TABLE_NAME = "TbRelativeRecUser";

    /**
     * Holds the bid stamped onto rows during an insert call. It keeps its last value afterwards.
     */
    private long bid;

    public static RelativeRecUserDao Instance() {
        if (instance == null)
            instance = new RelativeRecUserDao();
        return instance;
    }

    private RelativeRecUserDao() {
    }

    /**
     * A null UID is stored as 0. The bid comes from the field, not from obj.
     */
    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            values.put("bid", bid);
            UserData user = (UserData) obj;
            if (user.getUID() != null) {
                values.put("uid", user.getUID());
            } else {
                values.put("uid", 0);
            }
        } catch (Exception e) {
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

    public synchronized int insertList(List<UserData> users, long bid) {
        this.bid = bid;
        return insertList(TABLE_NAME, users);
    }

    public synchronized int insert(UserData user, long bid) {
        this.bid = bid;
        return insertObj(TABLE_NAME, user);
    }

    public synchronized List<UserData> queryAstUserList(long bid) {
        return queryList(TABLE_NAME, "bid= " + bid, null, null, null, UserData.class);
    }

    public synchronized int deleteUser(long bid) {
        return delete(TABLE_NAME, "bid= " + bid, null);
    }

    /**
     * Reads every row, whatever its bid.
     */
    public synchronized List<UserData> queryAllAstUserList() {
        return queryList(TABLE_NAME, null, null, null, null, UserData.class);
    }

    public synchronized void deleteALl() {
        deleteAll(TABLE_NAME);
    }

}

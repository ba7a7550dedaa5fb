/*
 * Keeps message groups in TbUserMsgGroup. Each row holds the group as JSON in data plus copied
 * columns, and owner is stamped with the UID logged in at write time. Reads, updates and
 * owner-scoped deletes filter on owner, so each user sees only the groups written while they were
 * logged in. Single lookups go by groupType and gid or by bid. The list query returns only
 * status=0 groups with the latest updateTime first, and deleteUnUsedMsgGroups removes status=1
 * rows.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.SpMgr;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class UserMsgGroupDao extends BaseDao {
    public static final String TABLE_NAME = "TbUserMsgGroup";
    /**
     * owner is kept apart from uid: uid is the group's own field, while owner is the UID of the
     * user who wrote the row.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, uid LONG, owner LONG, " +
            "bid LONG, status INTEGER, groupType INTEGER, gid LONG, createTime LONG, updateTime LONG, data TEXT " + ")";

    private static UserMsgGroupDao instance;
    public static UserMsgGroupDao Instance() {
        if(instance == null) {
            instance = new UserMsgGroupDao();
        }
        return instance;
    }

    private  UserMsgGroupDao() {
    }

    public synchronized UserMsgGroupInfo query(int groupType, long gid) {
        String where = "owner= " + BTEngine.singleton().getUserMgr().getUID() + " AND groupType=" + groupType + " AND gid=" + gid;
        return query(TABLE_NAME, where, null, null, UserMsgGroupInfo.class);
    }

    public synchronized UserMsgGroupInfo queryByBid(long bid) {
        String where = "owner= " + BTEngine.singleton().getUserMgr().getUID() + " AND bid=" + bid;
        return query(TABLE_NAME, where, null, null, UserMsgGroupInfo.class);
    }

    public synchronized List<UserMsgGroupInfo> queryList() {
        // Rows with any other status are left out, and the most recently updated group comes
        // first.
        String where = "owner= " + BTEngine.singleton().getUserMgr().getUID() + " AND status=0" ;
        return queryList(TABLE_NAME, where, null, "updateTime DESC", null, UserMsgGroupInfo.class);
    }

    public synchronized int deleteList() {
        // Removes every group of the current owner, whatever its status.
        String where = "owner= " + BTEngine.singleton().getUserMgr().getUID();
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int deleteMsgGroup(long gid, int groupType) {
        String where = "owner= " + BTEngine.singleton().getUserMgr().getUID() + " AND groupType=" + groupType + " AND gid=" + gid;
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int deleteUnUsedMsgGroups() {
        // Has no owner filter, so status=1 groups of every user are deleted.
        String where = "status=1";
        return delete(TABLE_NAME, where, null);
    }

    public synchronized int update(UserMsgGroupInfo userMsgGroupInfo) {
        // Key fields that are null are left out of the match. Example: gid 7 and groupType null
        // give "owner= U AND gid=7", and with both null every row of the owner is rewritten with
        // this object.
        String where = "owner= " + BTEngine.singleton().getUserMgr().getUID();
        if(userMsgGroupInfo.getGid() != null) {
            where += " AND gid=" + userMsgGroupInfo.getGid();
        }
        if(userMsgGroupInfo.getGroupType() != null) {
            where += " AND groupType=" + userMsgGroupInfo.getGroupType();
        }
        return update(TABLE_NAME, where, null, userMsgGroupInfo);
    }

    public synchronized int insertList(List<UserMsgGroupInfo> userMsgGroupInfos) {
        return insertList(TABLE_NAME, userMsgGroupInfos);
    }

    public synchronized int insert(UserMsgGroupInfo userMsgGroupInfo) {
        return insertObj(TABLE_NAME, userMsgGroupInfo);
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

    public void onCreate(SQLiteDatabase database) {
        createTable(database, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // any version from 1 on already has the current schema
        if (oldVersion >= 1) {
            oldVersion = 2;
        }
        if(oldVersion != 2) {
            // When the table is rebuilt, the stored message-group update time is reset to 0 and
            // the message manager is flagged to update its red count. Each step is skipped when
            // its manager is null.
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            if(spMgr != null) {
                if(spMgr.getMsgSp() != null) {
                    spMgr.getMsgSp().setMsgGroupUpdateTime(0L);
                }

            }
            if(BTEngine.singleton().getMsgMgr() != null) {
                BTEngine.singleton().getMsgMgr().setNeedUpdateRedCount(true);
            }
            dropTable(database, TABLE_NAME);
            onCreate(database);
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            values.put("data", json);
            UserMsgGroupInfo userMsgGroupInfo = (UserMsgGroupInfo) object;
            values.put("uid", userMsgGroupInfo.getUid() == null ? 0 : userMsgGroupInfo.getUid());
            // Ownership comes from whoever is logged in when the row is written, not from the
            // object itself.
            values.put("owner", BTEngine.singleton().getUserMgr().getUID());
            values.put("status", userMsgGroupInfo.getStatus() == null ? 0 : userMsgGroupInfo.getStatus());
            values.put("groupType", userMsgGroupInfo.getGroupType() == null ? 0 : userMsgGroupInfo.getGroupType());
            values.put("gid", userMsgGroupInfo.getGid() == null ? 0 : userMsgGroupInfo.getGid());
            // Stored as epoch milliseconds, or 0 when there is no create date.
            values.put("createTime", userMsgGroupInfo.getCreateDate() == null ? 0 : userMsgGroupInfo.getCreateDate().getTime());
            values.put("updateTime", userMsgGroupInfo.getUpdateTime() == null ? 0 : userMsgGroupInfo.getUpdateTime());
            values.put("bid", userMsgGroupInfo.getBid() == null ? 0 : userMsgGroupInfo.getBid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stores each user message as one row of TbUserMsg. objectToContentValues writes the whole UserMsg
 * as JSON into the data column and copies selected fields into their own columns, which the where
 * clauses filter on. putActivityId parses the message payload according to msgType to find an
 * activity id, so messages can also be looked up by actId. Every query, update and delete except
 * deleteAll adds the current user's UID, read from BTEngine at call time, and every list query
 * orders rows by createTime, newest first. Instance() lazily creates one shared DAO and returns it
 * on each later call.
 */
package com.dw.babytime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.dw.btime.dto.msg.MsgActivityQuickLike;
import com.dw.btime.dto.msg.MsgLitClassActivityComment;
import com.dw.btime.dto.msg.MsgLitClassActivityQuickLike;
import com.dw.btime.dto.msg.MsgLitClassHomeWorkData;
import com.dw.btime.dto.msg.MsgLitClassNoticeReceiveData;
import com.dw.btime.dto.msg.MsgLitClassPraiseReceiveData;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.database.BaseDao;
import com.google.gson.Gson;

import java.util.List;

public class UserMsgDao extends BaseDao {
    public static final String TABLE_NAME = "TbUserMsg";
    /**
     * Every column except id and data copies a UserMsg field so SQL can filter on it. LONG matches
     * none of SQLite's affinity keywords, so those columns get NUMERIC affinity and store whole
     * numbers as integers.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, mid LONG, uid LONG, " +
            "gid LONG, actId LONG, createTime LONG, updateTime LONG, groupType INTEGER, msgType INTEGER, status INTEGER, data TEXT " + ")";
    private static UserMsgDao instance;
    public static UserMsgDao Instance() {
        if(instance == null) {
            instance = new UserMsgDao();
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
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void objectToContentValues(Object object, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            com.dw.btime.dto.msg.model.UserMsg userMsg = (com.dw.btime.dto.msg.model.UserMsg) object;
            values.put("data", json);
            if(userMsg.getMid() != null) {
                values.put("mid", userMsg.getMid());
            }
            if(userMsg.getUid() != null) {
                values.put("uid", userMsg.getUid());
            }
            if(userMsg.getGid() != null) {
                // gid is stored as the full long, so it matches the gid= filters, which compare
                // against the full long.
                values.put("gid", userMsg.getGid());
            }
            if(userMsg.getGroupType() != null) {
                values.put("groupType", userMsg.getGroupType());
            }
            if(userMsg.getMsgType() != null) {
                values.put("msgType", userMsg.getMsgType());
                // actId is derived only when msgType is known, because the branch in putActivityId
                // depends on it.
                putActivityId(values, userMsg, userMsg.getMsgType());
            }
            if(userMsg.getStatus() != null) {
                values.put("status", userMsg.getStatus());
            }
            if(userMsg.getCreateDate() != null) {
                // Date.getTime gives epoch milliseconds, which is the value the createTime DESC
                // ordering of every list query sorts on.
                values.put("createTime", userMsg.getCreateDate().getTime());
            }
            if(userMsg.getUpdateTime() != null) {
                values.put("updateTime", userMsg.getUpdateTime());
            }
        } catch (Exception e) {
            // An exception partway through stops filling; columns already put stay in values.
            e.printStackTrace();
        }
    }

    /**
     * Picks the payload class from msgType, parses userMsg.getData() with Gson, and reads the
     * activity id from it. Types 3002 and 4301 parse the payload directly as an Activity; the
     * others read getActivity() from a wrapper. A parse failure, a null wrapper or a null activity
     * returns without putting actId. Any msgType not listed here puts nothing.
     */
    private void putActivityId(ContentValues values, com.dw.btime.dto.msg.model.UserMsg userMsg, int msgType) {
        Gson gson = GsonUtil.createGson();
        if(msgType == 3001) {
            MsgActivityComment msgActivityComment = null;
            try {
                msgActivityComment = gson.fromJson(userMsg.getData(), MsgActivityComment.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(msgActivityComment == null) {
                return;
            }
            Activity activity = msgActivityComment.getActivity();
            if(activity == null) {
                return;
            }
            if(activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if(msgType == 3002) {
            Activity activity = null;
            try {
                activity = gson.fromJson(userMsg.getData(), Activity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(activity == null) {
                return;
            }
            if(activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if(msgType == 3003) {
            MsgActivityQuickLike msgActivityQuickLike = null;
            try {
                msgActivityQuickLike = gson.fromJson(userMsg.getData(), MsgActivityQuickLike.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(msgActivityQuickLike == null) {
                return;
            }
            Activity activity = msgActivityQuickLike.getActivity();
            if(activity == null) {
                return;
            }
            if(activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if(msgType == 4301) {
            // This branch uses the litclass Activity class, not the
            // com.dw.btime.dto.activity.Activity used for 3001–3003.
            com.dw.btime.dto.litclass.Activity activity = null;
            try {
                activity = gson.fromJson(userMsg.getData(), com.dw.btime.dto.litclass.Activity.class);
            } catch (Exception e) {
            }
            if(activity == null) {
                return;
            }
            // Only this branch writes 0 when actid is null, so such a row matches actId=0 instead
            // of having no actId at all.
            values.put("actId", activity.getActid() != null ? activity.getActid() : 0);
        } else if(msgType == 4304) {
            MsgLitClassActivityComment msgLitClassActivityComment = null;
            try {
                msgLitClassActivityComment = gson.fromJson(userMsg.getData(), MsgLitClassActivityComment.class);
            } catch (Exception e) {
            }
            if(msgLitClassActivityComment == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = msgLitClassActivityComment.getActivity();
            if(activity == null) {
                return;
            }
            if(activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if(msgType == 4305) {
            MsgLitClassActivityQuickLike msgLitClassActivityQuickLike = null;
            try {
                msgLitClassActivityQuickLike = gson.fromJson(userMsg.getData(), MsgLitClassActivityQuickLike.class);
            } catch (Exception e) {
            }
            if(msgLitClassActivityQuickLike == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = msgLitClassActivityQuickLike.getActivity();
            if(activity == null) {
                return;
            }
            if(activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if(msgType == 4306) {
            MsgLitClassNoticeReceiveData msgLitClassNoticeReceiveData = null;
            try {
                msgLitClassNoticeReceiveData = gson.fromJson(userMsg.getData(), MsgLitClassNoticeReceiveData.class);
            } catch (Exception e) {
            }
            if(msgLitClassNoticeReceiveData == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = msgLitClassNoticeReceiveData.getActivity();
            if(activity == null) {
                return;
            }
            if(activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if(msgType == 4307) {
            MsgLitClassPraiseReceiveData msgLitClassPraiseReceiveData = null;
            try {
                msgLitClassPraiseReceiveData = gson.fromJson(userMsg.getData(), MsgLitClassPraiseReceiveData.class);
            } catch (Exception e) {
            }
            if(msgLitClassPraiseReceiveData == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = msgLitClassPraiseReceiveData.getActivity();
            if(activity == null) {
                return;
            }
            if(activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if(msgType == 4313 || msgType == 4314) {
            MsgLitClassHomeWorkData msgLitClassNoticeReceiveData = null;
            try {
                msgLitClassNoticeReceiveData = gson.fromJson(userMsg.getData(), MsgLitClassHomeWorkData.class);
            } catch (Exception e) {
            }
            if(msgLitClassNoticeReceiveData == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = msgLitClassNoticeReceiveData.getActivity();
            if(activity == null) {
                return;
            }
            if(activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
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
        // Only an oldVersion below 1 gets here, for example 0. The table is then dropped and
        // recreated empty, losing every stored message. Any value of 1 or more was already turned
        // into 2.
        if(oldVersion != 2) {
            dropTable(database, TABLE_NAME);
            onCreate(database);
        }
    }

    /**
     * Clears rows of every user, since it alone has no uid filter.
     */
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Rows stored without an actId hold NULL, so actId=... never matches them and they are not
     * removed here.
     */
    public synchronized int delete(long actId) {
        String whereClause = "actId=" + actId + " AND uid=" + BTEngine.singleton().getUserMgr().getUID();
        return delete(TABLE_NAME, whereClause, null);
    }

    public synchronized int delete(long gid, int groupType) {
        // Removes the current user's whole message list for one group.
        String whereClause = "gid=" + gid + " AND groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID();
        return delete(TABLE_NAME, whereClause, null);
    }

    public synchronized int delete(long gid, int groupType, long msgId) {
        // Narrows the group delete to the single message whose mid equals msgId.
        String whereClause = "gid=" + gid + " AND groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID()
                + " AND mid=" + msgId;
        return delete(TABLE_NAME, whereClause, null);
    }

    /**
     * Every row of the group for this user is rewritten with the values of this one userMsg, so
     * they all end up with the same data and mid.
     */
    public synchronized int update(long gid, int groupType, com.dw.btime.dto.msg.model.UserMsg userMsg) {
        String whereClause = "gid=" + gid + " AND groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID();
        return update(TABLE_NAME, whereClause, null, userMsg);
    }

    public synchronized int update(long gid, int groupType, long mid, com.dw.btime.dto.msg.model.UserMsg userMsg) {
        // Adds mid to the match so only that message in the group is rewritten.
        String whereClause = "gid=" + gid + " AND groupType=" + groupType + " AND mid=" + mid + " AND uid=" + BTEngine.singleton().getUserMgr().getUID();
        return update(TABLE_NAME, whereClause, null, userMsg);
    }

    public synchronized int insertList(List<com.dw.btime.dto.msg.model.UserMsg> userMsg) {
        // The uid column comes from each message's own uid, not the current user, so a message
        // whose uid is unset or differs from the logged-in UID is not returned by the uid-filtered
        // queries.
        return insertList(TABLE_NAME, userMsg);
    }

    public synchronized int insert(com.dw.btime.dto.msg.model.UserMsg userMsg) {
        return insertObj(TABLE_NAME, userMsg);
    }

    public synchronized List<com.dw.btime.dto.msg.model.UserMsg> queryList(long gid, int groupType) {
        // Returns one group's messages for the current user.
        String whereClause = "gid=" + gid + " AND groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList(TABLE_NAME, whereClause, null, "createTime DESC", null, com.dw.btime.dto.msg.model.UserMsg.class);
    }

    public synchronized List<com.dw.btime.dto.msg.model.UserMsg> queryList(long gid, int groupType, long actId) {
        // Restricts the group's messages to those linked to one activity via the actId derived in
        // putActivityId.
        String whereClause = "gid=" + gid + " AND groupType=" + groupType + " AND actId=" + actId + " AND uid=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList(TABLE_NAME, whereClause, null, "createTime DESC", null, com.dw.btime.dto.msg.model.UserMsg.class);
    }

    public synchronized List<com.dw.btime.dto.msg.model.UserMsg> queryList(long actId) {
        // Matches actId across all groups of the current user.
        String whereClause = "actId=" + actId + " AND uid=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList(TABLE_NAME, whereClause, null, "createTime DESC", null, com.dw.btime.dto.msg.model.UserMsg.class);
    }

    public synchronized List<com.dw.btime.dto.msg.model.UserMsg> queryList(int groupType) {
        // Returns messages of every group with that groupType.
        String whereClause = "groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList(TABLE_NAME, whereClause, null, "createTime DESC", null, com.dw.btime.dto.msg.model.UserMsg.class);
    }

    public synchronized List<com.dw.btime.dto.msg.model.UserMsg> queryList() {
        // Returns all of the current user's messages regardless of group.
        String whereClause = "uid=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList(TABLE_NAME, whereClause, null, "createTime DESC", null, com.dw.btime.dto.msg.model.UserMsg.class);
    }
}

package com.dw.babytime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.engine.dao.InteractionMsgDao;
import com.dw.babytime.engine.dao.LocalUserMsgDao;
import com.dw.babytime.engine.dao.MsgUserDao;
import com.dw.babytime.engine.dao.UserMsgDao;
import com.dw.babytime.engine.dao.UserMsgGroupDao;
import com.dw.babytime.sp.MsgSp;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.InteractionGroup;
import com.dw.btime.dto.msg.InteractionGroupListRes;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.dw.btime.dto.msg.MsgActivityQuickLike;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.msg.UserMsgGroupInfoRes;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.engine.BTInitExecutor;
import com.dw.btime.engine.BaseMgr;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager of the message paths: message groups (/msg/group/get, /msg/group/get/by/gid), the
 * messages of one group (/msg/get) and the interaction messages (/msg/interaction/group/get,
 * /msg/interaction/msg/get). Messages are kept in memory per group type and group id, mirrored to
 * UserMsgDao / InteractionMsgDao, and the results are posted on the message looper under the API
 * path with the group id ("id"), group type ("type") and request flags in the bundle.
 */
public class MsgMgr extends BaseMgr {
    /** Page size of the message list requests. */
    public static final int MSG_REQUEST_COUNT = 20;

    /** Group list by owner; callers change the cached objects (status) in place. */
    private List<UserMsgGroupInfo> msgGroups;
    /** Messages of one group, newest first, keyed by groupType + "_" + gid. */
    private final Map<String, List<UserMsg>> userMsgCache = new ConcurrentHashMap<>();
    /** Interaction messages keyed by interaction group type. */
    private final Map<Integer, List<UserMsg>> interactionCache = new ConcurrentHashMap<>();
    /** Users the messages refer to, by uid. */
    private final Map<Long, UserData> msgUserCache = new ConcurrentHashMap<>();
    /** Unread counts keyed by groupType + "_" + gid, saved in MsgSp. */
    private ConcurrentHashMap<String, Integer> unreadCounts;
    private final Map<String, Long> historyIds = new ConcurrentHashMap<>();
    private final Map<String, Long> autoRefreshTimes = new ConcurrentHashMap<>();
    private final Map<String, Long> menuRefreshTimes = new ConcurrentHashMap<>();
    private boolean needUpdateRedCount;
    private boolean needRefreshWhenAppResume;
    private int contentTvSingleHeight;

    private BTMessageLooper.OnMessageListener groupRefreshListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            requestMsgGroup(false);
        }
    };

    MsgMgr() {
        super("RPC-MsgMgr");
        BTEngine.singleton().getMessageLooper().registerReceiver("refresh_msg_group_list", groupRefreshListener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConcurrentHashMap<String, Integer> counts = BTEngine.singleton().getSpMgr().getMsgSp().initMsgGroupUnreadCount();
                if (counts != null) {
                    // Counts that arrived meanwhile are newer than the stored ones and stay.
                    ConcurrentHashMap<String, Integer> current = getUnreadCounts();
                    for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                        current.putIfAbsent(entry.getKey(), entry.getValue());
                    }
                }
            }
        });
    }

    @Override
    public void uninit() {
        super.uninit();
        if (groupRefreshListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(groupRefreshListener);
            groupRefreshListener = null;
        }
    }

    private static String key(int groupType, long gid) {
        return groupType + "_" + gid;
    }

    /**
     * Clears the messages, interaction messages and message users in the database and memory. The
     * groups stay: BTEngine removes the unused ones itself.
     */
    public void deleteAll() {
        UserMsgDao.Instance().deleteAll();
        InteractionMsgDao.Instance().deleteAll();
        MsgUserDao.Instance().deleteALl();
        userMsgCache.clear();
        interactionCache.clear();
        msgUserCache.clear();
        historyIds.clear();
        autoRefreshTimes.clear();
        menuRefreshTimes.clear();
        synchronized (this) {
            msgGroups = null;
        }
        getUnreadCounts().clear();
        saveUnreadCounts();
    }

    public void setNeedUpdateRedCount(boolean needUpdateRedCount) {
        this.needUpdateRedCount = needUpdateRedCount;
    }

    public void setNeedRefreshWhenAppResume(boolean needRefreshWhenAppResume) {
        this.needRefreshWhenAppResume = needRefreshWhenAppResume;
    }

    // ---------------------------------------------------------------- groups

    public synchronized List<UserMsgGroupInfo> getMsgGroups() {
        if (msgGroups == null) {
            List<UserMsgGroupInfo> list = UserMsgGroupDao.Instance().queryList();
            msgGroups = list != null ? new ArrayList<>(list) : new ArrayList<UserMsgGroupInfo>();
        }
        return msgGroups;
    }

    /** The cached group of the type and id, or null. */
    public synchronized UserMsgGroupInfo getMsgGroup(int groupType, long gid) {
        for (UserMsgGroupInfo group : getMsgGroups()) {
            if (group != null && group.getGid() != null && group.getGid() == gid
                    && group.getGroupType() != null && group.getGroupType() == groupType) {
                return group;
            }
        }
        return null;
    }

    public UserMsgGroupInfo getUserMsgGroupByBid(long bid) {
        List<UserMsgGroupInfo> groups = getMsgGroups();
        synchronized (this) {
            for (UserMsgGroupInfo group : groups) {
                if (group != null && group.getBid() != null && group.getBid() == bid) {
                    return group;
                }
            }
        }
        return null;
    }

    private synchronized void updateGroupInCache(UserMsgGroupInfo info) {
        if (info == null) {
            return;
        }
        List<UserMsgGroupInfo> groups = new ArrayList<>(getMsgGroups());
        long gid = info.getGid() == null ? 0 : info.getGid();
        int groupType = info.getGroupType() == null ? 0 : info.getGroupType();
        for (int i = 0; i < groups.size(); i++) {
            UserMsgGroupInfo group = groups.get(i);
            if (group != null && group.getGid() != null && group.getGid() == gid
                    && group.getGroupType() != null && group.getGroupType() == groupType) {
                groups.set(i, info);
                msgGroups = groups;
                return;
            }
        }
        groups.add(info);
        msgGroups = groups;
    }

    private void saveGroup(UserMsgGroupInfo info) {
        if (info == null) {
            return;
        }
        if (UserMsgGroupDao.Instance().update(info) <= 0) {
            UserMsgGroupDao.Instance().insert(info);
        }
        updateGroupInCache(info);
        if (info.getUnReadNum() != null && info.getGid() != null && info.getGroupType() != null) {
            putUnreadCount(info.getGroupType(), info.getGid(), info.getUnReadNum());
        }
    }

    /** Fetches the groups again from the start. */
    public void resetMsgGroup() {
        BTEngine.singleton().getSpMgr().getMsgSp().setMsgGroupUpdateTime(0L);
        requestMsgGroup(false);
    }

    /**
     * Fetches the groups changed since the stored update time (all groups when fromStart, or when a
     * red-count refresh is pending).
     */
    public int requestMsgGroup(final boolean fromStart) {
        final MsgSp msgSp = BTEngine.singleton().getSpMgr().getMsgSp();
        HashMap<String, Object> params = new HashMap<>();
        long updateTime = fromStart || needUpdateRedCount ? 0 : msgSp.getMsgGroupUpdateTime();
        if (updateTime > 0) {
            params.put("startUpdateTime", updateTime);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int error, Object data) {
                if (error != 0 || data == null) {
                    return;
                }
                MsgGroupListRes res = (MsgGroupListRes) data;
                long maxTime = msgSp.getMsgGroupUpdateTime();
                if (res.getList() != null) {
                    for (UserMsgGroupInfo info : res.getList()) {
                        if (info == null) {
                            continue;
                        }
                        saveGroup(info);
                        if (info.getUpdateTime() != null && info.getUpdateTime() > maxTime) {
                            maxTime = info.getUpdateTime();
                        }
                    }
                }
                needUpdateRedCount = false;
                msgSp.setMsgGroupUpdateTime(maxTime);
                saveUnreadCounts();
            }

            @Override
            public void afterResponse(int requestId, int error, Object data, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_GROUP_GET, params, MsgGroupListRes.class, listener, null);
    }

    /** Fetches one group (its menu and info) again. */
    public int requestMsgGroupById(final int groupType, final long gid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupType", groupType);
        params.put("gid", gid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int error, Object data) {
                if (error == 0 && data != null) {
                    saveGroup(((UserMsgGroupInfoRes) data).getInfo());
                    menuRefreshTimes.put(key(groupType, gid), System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int requestId, int error, Object data, Bundle bundle) {
                bundle.putLong("id", gid);
                bundle.putInt("type", groupType);
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_GROUP_GET_BY_GID, params, UserMsgGroupInfoRes.class, listener, null);
    }

    public long getLastMenuRefreshTime(int groupType, long gid) {
        Long time = menuRefreshTimes.get(key(groupType, gid));
        return time == null ? 0 : time;
    }

    // ---------------------------------------------------------------- unread counts

    private synchronized ConcurrentHashMap<String, Integer> getUnreadCounts() {
        if (unreadCounts == null) {
            unreadCounts = new ConcurrentHashMap<>();
        }
        return unreadCounts;
    }

    private void putUnreadCount(int groupType, long gid, int count) {
        getUnreadCounts().put(key(groupType, gid), count);
    }

    private void saveUnreadCounts() {
        BTEngine.singleton().getSpMgr().getMsgSp().updateMsgGroupUnreadCount(getUnreadCounts());
    }

    public int getUnReadCount(int groupType, long gid) {
        Integer count = getUnreadCounts().get(key(groupType, gid));
        return count == null ? 0 : count;
    }

    public void setUnReadCount(int groupType, long gid, int count) {
        putUnreadCount(groupType, gid, count);
        saveUnreadCounts();
    }

    /**
     * The group's messages have been read: its unread count goes to 0 in memory, in MsgSp and on
     * the cached group.
     */
    public void updateMsgUnreadNum(int groupType, long gid) {
        putUnreadCount(groupType, gid, 0);
        saveUnreadCounts();
        UserMsgGroupInfo found = getMsgGroup(groupType, gid);
        if (found != null && found.getUnReadNum() != null && found.getUnReadNum() != 0) {
            found.setUnReadNum(0);
            UserMsgGroupDao.Instance().update(found);
        }
    }

    // ---------------------------------------------------------------- messages of a group

    public long getHistoryId(int groupType, long gid) {
        Long id = historyIds.get(key(groupType, gid));
        return id == null ? 0 : id;
    }

    public void updateHistoryId(int groupType, long gid, long historyId) {
        historyIds.put(key(groupType, gid), historyId);
    }

    /** The time of the last successful refresh of the group's messages, 0 when none. */
    public long getAutoRefreshTime(int groupType, long gid) {
        Long time = autoRefreshTimes.get(key(groupType, gid));
        return time == null ? 0 : time;
    }

    /** The group's messages, newest first: the memory cache, else the database. */
    public List<UserMsg> getUserMsgList(long gid, int groupType) {
        String key = key(groupType, gid);
        List<UserMsg> list = userMsgCache.get(key);
        if (list == null) {
            List<UserMsg> dbList = UserMsgDao.Instance().queryList(gid, groupType);
            if (dbList != null && !dbList.isEmpty()) {
                list = new ArrayList<>(dbList);
                userMsgCache.put(key, list);
            }
        }
        return list;
    }

    /** Messages of the group written on this device and not yet sent. */
    public List<UserMsg> getLocalMsgList(long gid, int groupType) {
        return LocalUserMsgDao.Instance().queryList(groupType, gid);
    }

    public UserData getMsgUserData(long uid) {
        UserData userData = msgUserCache.get(uid);
        if (userData == null) {
            List<UserData> list = MsgUserDao.Instance().queryList();
            if (list != null) {
                for (UserData data : list) {
                    if (data != null && data.getUID() != null) {
                        msgUserCache.put(data.getUID(), data);
                    }
                }
            }
            userData = msgUserCache.get(uid);
        }
        return userData;
    }

    private void saveMsgUsers(List<UserData> users, long gid, int groupType, boolean replace) {
        if (users == null || users.isEmpty()) {
            return;
        }
        if (replace) {
            MsgUserDao.Instance().delete(gid, groupType);
        }
        MsgUserDao.Instance().insertList(users, gid, groupType);
        for (UserData data : users) {
            if (data != null && data.getUID() != null) {
                msgUserCache.put(data.getUID(), data);
            }
        }
    }

    /**
     * Requests a page of the group's messages: startId 0 asks for the newest page and replaces the
     * cached messages, a startId above 0 asks for the page older than it and appends it.
     */
    public int requestMsgList(final long gid, final int groupType, final long startId, final boolean isRefresh,
                              final boolean fromRedCount) {
        HashMap<String, Object> params = pageParams(startId);
        params.put("gid", gid);
        params.put("groupType", groupType);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int error, Object data) {
                if (error != 0 || data == null) {
                    return;
                }
                UserMsgListRes res = (UserMsgListRes) data;
                saveMsgUsers(res.getUserDataList(), gid, groupType, startId <= 0);
                List<UserMsg> msgs = res.getMsgList();
                String key = key(groupType, gid);
                if (startId <= 0) {
                    UserMsgDao.Instance().delete(gid, groupType);
                    List<UserMsg> list = new ArrayList<>();
                    if (msgs != null) {
                        list.addAll(msgs);
                        UserMsgDao.Instance().insertList(msgs);
                    }
                    userMsgCache.put(key, list);
                    autoRefreshTimes.put(key, System.currentTimeMillis());
                } else if (msgs != null && !msgs.isEmpty()) {
                    userMsgCache.put(key, appended(userMsgCache.get(key), msgs));
                    UserMsgDao.Instance().insertList(msgs);
                }
            }

            @Override
            public void afterResponse(int requestId, int error, Object data, Bundle bundle) {
                bundle.putLong("id", gid);
                bundle.putInt("type", groupType);
                bundle.putBoolean("baby_msg_is_refresh", isRefresh);
                bundle.putBoolean("from_red_count", fromRedCount);
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_GET, params, UserMsgListRes.class, listener, null);
    }

    /** The count of a page, and the id it starts after when above 0 (0: the newest page). */
    private static HashMap<String, Object> pageParams(long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", MSG_REQUEST_COUNT);
        if (startId > 0) {
            params.put("startId", startId);
        }
        return params;
    }

    /** A new list of the cached messages and the page after them, so a screen walking the cached one is not disturbed. */
    private static List<UserMsg> appended(List<UserMsg> cached, List<UserMsg> page) {
        List<UserMsg> list = new ArrayList<>();
        if (cached != null) {
            list.addAll(cached);
        }
        list.addAll(page);
        return list;
    }

    // ---------------------------------------------------------------- messages of an activity

    /** Rewrites the activity carried by the messages about it (new activity, comment, like). */
    private boolean putActivity(UserMsg msg, Activity activity, Gson gson) {
        int msgType = msg.getMsgType() == null ? 0 : msg.getMsgType();
        try {
            if (msgType == IMsg.MsgType.ActiNew) {
                msg.setData(gson.toJson(activity));
                return true;
            } else if (msgType == IMsg.MsgType.ActiComment) {
                MsgActivityComment comment = gson.fromJson(msg.getData(), MsgActivityComment.class);
                if (comment != null) {
                    comment.setActivity(activity);
                    msg.setData(gson.toJson(comment));
                    return true;
                }
            } else if (msgType == IMsg.MsgType.ActiQuicklike) {
                MsgActivityQuickLike like = gson.fromJson(msg.getData(), MsgActivityQuickLike.class);
                if (like != null) {
                    like.setActivity(activity);
                    msg.setData(gson.toJson(like));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void updateUserMsgByActIdInDb(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }
        List<UserMsg> list = UserMsgDao.Instance().queryList(activity.getActid());
        if (list == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        for (UserMsg msg : list) {
            if (msg != null && msg.getMid() != null && putActivity(msg, activity, gson)) {
                long gid = msg.getGid() == null ? 0 : msg.getGid();
                int groupType = msg.getGroupType() == null ? 0 : msg.getGroupType();
                UserMsgDao.Instance().update(gid, groupType, msg.getMid(), msg);
            }
        }
    }

    private static long actIdOf(UserMsg msg, Gson gson) {
        int msgType = msg.getMsgType() == null ? 0 : msg.getMsgType();
        Activity activity = null;
        try {
            if (msgType == IMsg.MsgType.ActiNew) {
                activity = gson.fromJson(msg.getData(), Activity.class);
            } else if (msgType == IMsg.MsgType.ActiComment) {
                MsgActivityComment comment = gson.fromJson(msg.getData(), MsgActivityComment.class);
                activity = comment == null ? null : comment.getActivity();
            } else if (msgType == IMsg.MsgType.ActiQuicklike) {
                MsgActivityQuickLike like = gson.fromJson(msg.getData(), MsgActivityQuickLike.class);
                activity = like == null ? null : like.getActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity == null || activity.getActid() == null ? 0 : activity.getActid();
    }

    public void updateUserMsgByActIdInCache(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }
        long actId = activity.getActid();
        Gson gson = GsonUtil.createGson();
        for (List<UserMsg> list : userMsgCache.values()) {
            for (UserMsg msg : list) {
                if (msg != null && actIdOf(msg, gson) == actId) {
                    putActivity(msg, activity, gson);
                }
            }
        }
    }

    public void deleteUserMsgByActIdInDb(long actId) {
        UserMsgDao.Instance().delete(actId);
    }

    public void deleteUserMsgByActIdInCache(long actId) {
        Gson gson = GsonUtil.createGson();
        for (Map.Entry<String, List<UserMsg>> entry : userMsgCache.entrySet()) {
            List<UserMsg> list = new ArrayList<>();
            for (UserMsg msg : entry.getValue()) {
                if (msg == null || actIdOf(msg, gson) != actId) {
                    list.add(msg);
                }
            }
            if (list.size() != entry.getValue().size()) {
                userMsgCache.put(entry.getKey(), list);
            }
        }
    }

    // ---------------------------------------------------------------- interaction messages

    /** Cached interaction messages of one interaction group type: memory, else the database. */
    public List<UserMsg> getInteractionList(int interMsgGroupType) {
        List<UserMsg> list = interactionCache.get(interMsgGroupType);
        if (list == null) {
            List<UserMsg> dbList = InteractionMsgDao.Instance().queryList(interMsgGroupType);
            if (dbList != null && !dbList.isEmpty()) {
                list = new ArrayList<>(dbList);
                interactionCache.put(interMsgGroupType, list);
            }
        }
        return list;
    }

    private void saveInteractionList(int interMsgGroupType, List<UserMsg> msgs) {
        InteractionMsgDao.Instance().delete(interMsgGroupType);
        List<UserMsg> list = new ArrayList<>();
        if (msgs != null && !msgs.isEmpty()) {
            list.addAll(msgs);
            InteractionMsgDao.Instance().insertList(msgs, interMsgGroupType);
        }
        interactionCache.put(interMsgGroupType, list);
    }

    /**
     * Fetches the interaction groups with their newest messages, which replace the cached ones of
     * each group type.
     */
    public int refreshInteractionGroup(long startId) {
        HashMap<String, Object> params = pageParams(startId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int error, Object data) {
                if (error != 0 || data == null) {
                    return;
                }
                InteractionGroupListRes res = (InteractionGroupListRes) data;
                if (res.getGroupList() != null) {
                    for (InteractionGroup group : res.getGroupList()) {
                        if (group != null && group.getGroupType() != null) {
                            saveInteractionList(group.getGroupType(), group.getMsgList());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int error, Object data, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_INTERACTION_GROUP_GET, params, InteractionGroupListRes.class,
                listener, null);
    }

    /**
     * The users of the interaction messages, where their rows look them up (QuoraMgr.findUserData):
     * its memory cache and database, in QuoraMgr's own UserData (the same fields by name).
     */
    private void saveQuoraUsers(List<UserData> users) {
        if (users == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        QuoraMgr quoraMgr = BTEngine.singleton().getQuoraMgr();
        for (UserData user : users) {
            com.dw.btime.dto.commons.UserData quoraUser =
                    gson.fromJson(gson.toJson(user), com.dw.btime.dto.commons.UserData.class);
            quoraMgr.updateUserDataCache(quoraUser);
            quoraMgr.updateUser(quoraUser);
        }
    }

    /**
     * Requests a page of one interaction group's messages older than startId (the newest page when
     * 0, which replaces the cache). "status" in the posted bundle tells a content list's reply from
     * the others.
     */
    public int requestInteractionList(final long startId, final int interMsgGroupType, final boolean isRefresh,
                                      final boolean isContent) {
        HashMap<String, Object> params = pageParams(startId);
        params.put("groupType", interMsgGroupType);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int error, Object data) {
                if (error != 0 || data == null) {
                    return;
                }
                List<UserMsg> msgs = ((UserMsgListRes) data).getMsgList();
                saveQuoraUsers(((UserMsgListRes) data).getUserDataList());
                if (startId <= 0 || isRefresh) {
                    saveInteractionList(interMsgGroupType, msgs);
                } else if (msgs != null && !msgs.isEmpty()) {
                    interactionCache.put(interMsgGroupType, appended(interactionCache.get(interMsgGroupType), msgs));
                    InteractionMsgDao.Instance().insertList(msgs, interMsgGroupType);
                }
            }

            @Override
            public void afterResponse(int requestId, int error, Object data, Bundle bundle) {
                bundle.putInt("type", interMsgGroupType);
                bundle.putBoolean("status", isContent);
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_INTERACTION_MSG_GET, params, UserMsgListRes.class, listener,
                null);
    }

    // ---------------------------------------------------------------- layout

    /** Height in pixels of one line of message content text (14sp), measured once. */
    public int getContentTvSingleHeight(Context context) {
        if (contentTvSingleHeight <= 0 && context != null) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            tv.setText("A");
            int width = context.getResources().getDisplayMetrics().widthPixels;
            tv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            contentTvSingleHeight = tv.getMeasuredHeight();
        }
        return contentTvSingleHeight;
    }

    /** Reply of /msg/group/get: the groups changed since startUpdateTime. */
    public static class MsgGroupListRes extends CommonRes {
        private List<UserMsgGroupInfo> list;

        public List<UserMsgGroupInfo> getList() {
            return list;
        }

        public void setList(List<UserMsgGroupInfo> list) {
            this.list = list;
        }
    }
}

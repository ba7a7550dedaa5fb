/*
 * Part of the API server stand-in: the /msg paths (the signed-in user's messages, which other paths post
 * with Store.postMsg), /push (the session's FCM token) and /remind (the user's reminder switches).
 * A user's message groups are made from his messages: one per groupType and gid, a baby's (groupType
 * Activity, gid = bid) named after the baby, the Interaction and Subscription groups after their kind.
 * The Interaction group's messages split in three lists (0 likes, 1 follows, 2 answers, comments and
 * replies), as InterActionMsgBaseActivity shows them.
 */
package com.dw.stubserver;

import com.dw.babytime.engine.MsgMgr;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.InteractionGroup;
import com.dw.btime.dto.msg.InteractionGroupListRes;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.msg.UserMsgGroupInfoRes;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.remind.UserRemindConfigRes;
import com.dw.btime.dto.user.UserData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MsgApi {
    private static final int[] INTER_TYPES = {0, 1, 2};

    private MsgApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        // The groups changed after startUpdateTime (all when it is absent).
        server.get(IMsg.APIPATH_MSG_GROUP_GET, request -> {
            long uid = UserApi.signedIn(request);
            long since = request.longParam("startUpdateTime", 0);
            List<UserMsgGroupInfo> list = new ArrayList<UserMsgGroupInfo>();
            for (Map.Entry<String, List<Store.Msg>> e : groups(store, uid).entrySet()) {
                UserMsgGroupInfo info = groupInfo(store, uid, e.getKey(), e.getValue());
                if (info.getUpdateTime() > since) {
                    list.add(info);
                }
            }
            MsgMgr.MsgGroupListRes res = new MsgMgr.MsgGroupListRes();
            res.setList(list);
            return res;
        });

        server.get(IMsg.APIPATH_MSG_GROUP_GET_BY_GID, request -> {
            long uid = UserApi.signedIn(request);
            String key = request.longParam("groupType", 0) + "_" + request.longParam("gid", 0);
            List<Store.Msg> msgs = groups(store, uid).get(key);
            if (msgs == null) {
                throw new ApiException(IMsg.Error.MSG_GROUP_NOT_EXIST, "no such message group");
            }
            return Dto.make(UserMsgGroupInfoRes.class, "info", groupInfo(store, uid, key, msgs));
        });

        // A page of one group's messages, newest first; the newest page marks the group read.
        server.get(IMsg.APIPATH_MSG_GET, request -> {
            long uid = UserApi.signedIn(request);
            String key = request.longParam("groupType", 0) + "_" + request.longParam("gid", 0);
            List<Store.Msg> msgs = groups(store, uid).get(key);
            return page(store, request, uid, key, msgs == null ? new ArrayList<Store.Msg>() : msgs);
        });

        server.get(IMsg.APIPATH_MSG_INTERACTION_GROUP_GET, request -> {
            long uid = UserApi.signedIn(request);
            long startId = request.longParam("startId", 0);
            int count = (int) request.longParam("count", 20);
            List<InteractionGroup> groups = new ArrayList<InteractionGroup>();
            for (int type : INTER_TYPES) {
                List<Store.Msg> msgs = interaction(store, uid, type);
                if (msgs.isEmpty()) {
                    continue;
                }
                ArrayList<UserMsg> page = new ArrayList<UserMsg>();
                for (Store.Msg m : msgs) {
                    if (page.size() < count && (startId <= 0 || mid(m) < startId)) {
                        page.add(m.userMsg);
                    }
                }
                groups.add(Dto.make(InteractionGroup.class, "groupType", type, "msgList", page,
                        "unreadCount", unread(store, uid, "i_" + type, msgs)));
            }
            return Dto.make(InteractionGroupListRes.class, "groupList", groups);
        });

        server.get(IMsg.APIPATH_MSG_INTERACTION_MSG_GET, request -> {
            long uid = UserApi.signedIn(request);
            int type = (int) request.longParam("groupType", 0);
            return page(store, request, uid, "i_" + type, interaction(store, uid, type));
        });

        server.post("/push/on/fcm", request -> {
            request.session.pushToken = request.requireParam("deviceToken");
            return new CommonRes();
        });

        server.post("/push/off", request -> {
            request.session.pushToken = null;
            return new CommonRes();
        });

        server.get("/remind/user/config/get", request -> {
            long uid = UserApi.signedIn(request);
            UserRemindConfig config = store.remindConfigs.get(uid);
            return Dto.make(UserRemindConfigRes.class, "uid", uid,
                    "config", config != null ? config : new UserRemindConfig());
        });

        server.post("/remind/user/config/set", request -> {
            long uid = UserApi.signedIn(request);
            UserRemindConfig config = request.body(UserRemindConfig.class);
            store.remindConfigs.put(uid, config != null ? config : new UserRemindConfig());
            return new CommonRes();
        });
    }

    /** The user's messages by group key "groupType_gid", newest first. */
    private static Map<String, List<Store.Msg>> groups(Store store, long uid) {
        Map<String, List<Store.Msg>> groups = new LinkedHashMap<String, List<Store.Msg>>();
        for (Store.Msg m : store.msgsOf(uid)) {
            String key = m.userMsg.getGroupType() + "_" + m.userMsg.getGid();
            groups.computeIfAbsent(key, k -> new ArrayList<Store.Msg>()).add(m);
        }
        return groups;
    }

    /** The user's Interaction messages of one list (see interType), newest first. */
    private static List<Store.Msg> interaction(Store store, long uid, int type) {
        List<Store.Msg> list = new ArrayList<Store.Msg>();
        for (Store.Msg m : store.msgsOf(uid)) {
            if (m.userMsg.getGroupType() == IMsg.GroupType.Interaction && interType(m.userMsg.getMsgType()) == type) {
                list.add(m);
            }
        }
        return list;
    }

    /** 0 for likes, 1 for follows, 2 for the rest (answers, comments, replies). */
    private static int interType(int msgType) {
        switch (msgType) {
            case IMsg.MsgType.InterLibLikeComment:
            case IMsg.MsgType.InterCommLikePost:
            case IMsg.MsgType.InterCommLikeComment:
            case IMsg.MsgType.InterCommLikeReply2Comment:
            case IMsg.MsgType.InterCommLikeReply2Reply:
            case IMsg.MsgType.InterIdeaLikeComment:
            case IMsg.MsgType.InterIdeaLikeAnswer:
                return 0;
            case IMsg.MsgType.InterCommFollow:
                return 1;
            default:
                return 2;
        }
    }

    private static UserMsgGroupInfo groupInfo(Store store, long uid, String key, List<Store.Msg> msgs) {
        UserMsg newest = msgs.get(0).userMsg;
        int groupType = newest.getGroupType();
        long gid = newest.getGid();
        int unread = 0;
        if (groupType == IMsg.GroupType.Interaction) {
            for (int type : INTER_TYPES) {
                unread += unread(store, uid, "i_" + type, interaction(store, uid, type));
            }
        } else {
            unread = unread(store, uid, key, msgs);
        }
        UserMsgGroupInfo info = Dto.make(UserMsgGroupInfo.class, "uid", uid, "gid", gid, "groupType", groupType,
                "status", IMsg.UserMsgGroupStatus.NORMAL, "unReadNum", unread,
                "updateTime", newest.getUpdateTime(), "createDate", msgs.get(msgs.size() - 1).userMsg.getCreateDate());
        BabyData baby = groupType == IMsg.GroupType.Activity ? store.babies.get(gid) : null;
        if (baby != null) {
            Dto.set(Dto.set(Dto.set(info, "bid", gid), "name", baby.getNickName()), "avatar", baby.getAvatar());
        } else if (groupType == IMsg.GroupType.Interaction) {
            Dto.set(info, "name", "Interactions");
        } else if (groupType == IMsg.GroupType.Subscription) {
            Dto.set(info, "name", "Subscriptions");
        }
        return info;
    }

    private static UserMsgListRes page(Store store, ApiRequest request, long uid, String readKey, List<Store.Msg> msgs)
            throws ApiException {
        long startId = request.longParam("startId", 0);
        int count = (int) request.longParam("count", 20);
        List<UserMsg> page = new ArrayList<UserMsg>();
        Set<Long> from = new LinkedHashSet<Long>();
        for (Store.Msg m : msgs) {
            if (page.size() < count && (startId <= 0 || mid(m) < startId)) {
                page.add(m.userMsg);
                from.add(m.fromUid);
            }
        }
        if (startId <= 0 && !msgs.isEmpty()) {
            store.msgRead.computeIfAbsent(uid, k -> new ConcurrentHashMap<String, Long>()).put(readKey, mid(msgs.get(0)));
        }
        List<UserData> users = new ArrayList<UserData>();
        for (Long u : from) {
            if (store.users.containsKey(u)) {
                users.add(store.users.get(u));
            }
        }
        return Dto.make(UserMsgListRes.class, "msgList", page, "userDataList", users,
                "startId", page.isEmpty() ? null : page.get(page.size() - 1).getMid());
    }

    /** The messages newer than the user's read mark of the group. */
    private static int unread(Store store, long uid, String readKey, List<Store.Msg> msgs) {
        Map<String, Long> marks = store.msgRead.get(uid);
        Long mark = marks == null ? null : marks.get(readKey);
        int n = 0;
        for (Store.Msg m : msgs) {
            if (mark == null || mid(m) > mark) {
                n++;
            }
        }
        return n;
    }

    private static long mid(Store.Msg m) {
        return m.userMsg.getMid();
    }
}

/*
 * Part of the API server stand-in: the timeline (/acti paths). A baby's entries are seen and written by the
 * users who belong to the baby; an entry keeps its comments and quick likes. A new entry becomes a message
 * for the baby's other relatives, a comment or like on someone else's entry a message for its owner.
 * Months (yyyyMM) follow the server's time zone.
 */
package com.dw.stubserver;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivitySharedRes;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityStatisListRes;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.ActivityViewRangeListRes;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.dw.btime.dto.msg.MsgActivityQuickLike;
import com.dw.btime.dto.user.UserData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

final class ActiApi {
    private ActiApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        server.post("/acti/new", request -> {
            Activity in = request.body(Activity.class);
            if (in == null || in.getBID() == null) {
                throw new ApiException(Rc.PARAM_ERROR, "no activity");
            }
            requireMember(store, request.uid(), in.getBID());
            Activity act = newActivity(store, request.uid(), in.getBID(), in.getActiTime(), in.getItemList());
            act.setDes(in.getDes());
            act.setType(in.getType());
            act.setPrivacy(in.getPrivacy());
            act.setFirstTime(in.isFirstTime());
            act.setVisible(in.getVisible());
            // The entry's page for sharing, on this server.
            act.setShareUrl(server.url() + "/acti/share/" + act.getActid());
            // The baby's other relatives get the new entry in their baby feed (postMsg skips the writer).
            String msg = server.gson.toJson(act);
            for (com.dw.btime.dto.baby.Relative r : store.relativesOf(act.getBID())) {
                if (r.getUID() != null) {
                    store.postMsg(r.getUID(), request.uid(), IMsg.GroupType.Activity, act.getBID(),
                            IMsg.MsgType.ActiNew, msg);
                }
            }
            return Dto.make(NewActivityRes.class, "acti", act);
        });

        server.post("/acti/update", request -> {
            Activity in = request.body(Activity.class);
            Activity act = activity(store, request.uid(), in == null ? null : in.getActid());
            synchronized (act) {
                act.setDes(in.getDes());
                if (in.getActiTime() != null) {
                    act.setActiTime(in.getActiTime());
                }
                act.setPrivacy(in.getPrivacy());
                act.setFirstTime(in.isFirstTime());
                act.setVisible(in.getVisible());
                setItems(store, act, in.getItemList());
                act.setUpdateTime(new Date());
            }
            return Dto.make(NewActivityRes.class, "acti", act);
        });

        server.post("/acti/del/single", request -> {
            Activity act = activity(store, request.uid(), request.longParam("actid", 0));
            checkSecret(act, request);
            store.activities.remove(act.getActid());
            countActivities(store, act.getBID());
            return new CommonRes();
        });

        server.get("/acti/get", request -> {
            long bid = request.longParam("bid", 0);
            requireMember(store, request.uid(), bid);
            String scope = request.param("scope");
            long start = request.longParam("start", Long.MIN_VALUE);
            long end = request.longParam("end", Long.MAX_VALUE);
            List<Activity> list = new ArrayList<Activity>();
            for (Activity act : sortedOf(store, bid)) {
                long t = act.getActiTime().getTime();
                if (t < start || t > end || !media(act, request)
                        || ("firsttime".equals(scope) && !Boolean.TRUE.equals(act.isFirstTime()))
                        || ("babyLiked".equals(scope) && likedItems(store, act).isEmpty())) {
                    continue;
                }
                list.add(act);
            }
            long total = list.size();
            int count = (int) request.longParam("count", list.size());
            return Dto.make(ActivityListRes.class, "list", new ArrayList<Activity>(list.subList(0, Math.min(count, list.size()))),
                    "count", total, "babyData", store.babies.get(bid));
        });

        // Per month, newest first: how many entries and media, with the entries; the months of a year
        // when a year is given, one month when year and month are given.
        server.get("/acti/statis/get", request -> {
            long bid = request.longParam("bid", 0);
            requireMember(store, request.uid(), bid);
            int year = (int) request.longParam("year", 0);
            int only = (int) (year * 100 + request.longParam("month", 0));
            List<ActivityStatis> list = new ArrayList<ActivityStatis>();
            for (List<Activity> month : months(store, bid).descendingMap().values()) {
                ActivityStatis s = statis(bid, month, true);
                if (only <= 100 || s.getDate() == only || (only == year * 100 && s.getDate() / 100 == year)) {
                    list.add(s);
                }
            }
            return Dto.make(ActivityStatisListRes.class, "list", list, "baby", store.babies.get(bid));
        });

        // The album: months holding the asked media, newest first from year/month, count months a page,
        // each with its entries; and the latest photo, video and liked entries with the totals.
        server.get("/acti/album/statis/get", request -> {
            long bid = request.longParam("bid", 0);
            requireMember(store, request.uid(), bid);
            int from = (int) (request.longParam("year", 0) * 100 + request.longParam("month", 0));
            int count = (int) request.longParam("count", 12);
            List<ActivityStatis> list = new ArrayList<ActivityStatis>();
            Activity latestPhoto = null, latestVideo = null, latestLike = null;
            int photos = 0, videos = 0, likePhotos = 0, likeVideos = 0;
            for (Activity act : sortedOf(store, bid)) {
                int p = itemCount(act, IActivity.ITEM_TYPE_PHOTO, null);
                int v = itemCount(act, IActivity.ITEM_TYPE_VIDEO, null);
                List<Long> liked = likedItems(store, act);
                photos += p;
                videos += v;
                likePhotos += itemCount(act, IActivity.ITEM_TYPE_PHOTO, liked);
                likeVideos += itemCount(act, IActivity.ITEM_TYPE_VIDEO, liked);
                latestPhoto = latestPhoto == null && p > 0 ? act : latestPhoto;
                latestVideo = latestVideo == null && v > 0 ? act : latestVideo;
                latestLike = latestLike == null && !liked.isEmpty() ? act : latestLike;
            }
            for (List<Activity> month : months(store, bid).descendingMap().values()) {
                List<Activity> media = new ArrayList<Activity>();
                for (Activity act : month) {
                    if (media(act, request)) {
                        media.add(act);
                    }
                }
                ActivityStatis s = statis(bid, media, true);
                if (!media.isEmpty() && (from <= 100 || s.getDate() <= from) && list.size() < count) {
                    list.add(s);
                }
            }
            return Dto.make(ActivityStatisListRes.class, "list", list, "baby", store.babies.get(bid),
                    "latestPhotoAct", latestPhoto, "latestVideoAct", latestVideo, "latestLikeAct", latestLike,
                    "photoNum", photos, "videoNum", videos, "likePhotoNum", likePhotos, "likeVideoNum", likeVideos);
        });

        // A shared entry, seen by its secret; right tells whether the viewer belongs to the baby.
        server.get("/acti/info/get/shared", request -> {
            Activity act = store.activities.get(request.longParam("actid", 0));
            if (act == null) {
                throw new ApiException(IActivity.ERR_INVALID_ACTID, "no activity");
            }
            checkSecret(act, request);
            BabyData baby = store.babies.get(act.getBID());
            return Dto.make(ActivitySharedRes.class, "activity", act, "babyName", baby == null ? null : baby.getNickName(),
                    "right", store.isMember(request.uid(), act.getBID()) ? 1 : 0);
        });

        server.get("/acti/comment/get", request -> {
            Activity act = activity(store, request.uid(), request.longParam("actid", 0));
            long start = request.longParam("start", 0);
            int count = (int) request.longParam("count", Integer.MAX_VALUE);
            List<Comment> list = new ArrayList<Comment>();
            synchronized (act) {
                for (Comment c : act.getCommentList()) {
                    if (c.getId() >= start && list.size() < count) {
                        list.add(c);
                    }
                }
            }
            if ("DESC".equalsIgnoreCase(request.param("order"))) {
                java.util.Collections.reverse(list);
            }
            return Dto.make(CommentListRes.class, "list", list);
        });

        server.post("/acti/comment/reply/add", request -> {
            Activity act = activity(store, request.uid(), request.longParam("actid", 0));
            Comment c = request.body(Comment.class);
            if (c == null || (c.getText() == null || c.getText().isEmpty())) {
                throw new ApiException(Rc.PARAM_ERROR, "empty comment");
            }
            c.setId(store.nextId());
            c.setActid(act.getActid());
            c.setOwner(request.uid());
            c.setOwnerName(name(store, request.uid()));
            Dto.set(c, "createTime", new Date());
            synchronized (act) {
                act.getCommentList().add(c);
                act.setCommentNum(act.getCommentList().size());
            }
            String msg = server.gson.toJson(Dto.make(MsgActivityComment.class, "activity", act, "comment", c));
            store.postMsg(act.getOwner(), request.uid(), IMsg.GroupType.Activity, act.getBID(),
                    IMsg.MsgType.ActiComment, msg);
            long replyTo = uidOf(c.getReplyto());
            if (replyTo != act.getOwner()) {
                store.postMsg(replyTo, request.uid(), IMsg.GroupType.Activity, act.getBID(),
                        IMsg.MsgType.ActiComment, msg);
            }
            return Dto.make(CommentRes.class, "comment", c);
        });

        // The comment's writer or the entry's owner may delete it.
        server.post("/acti/comment/delete", request -> {
            Activity act = activity(store, request.uid(), request.longParam("actid", 0));
            long id = request.longParam("id", 0);
            synchronized (act) {
                for (Comment c : act.getCommentList()) {
                    if (c.getId() == id) {
                        if (c.getOwner() != request.uid() && act.getOwner() != request.uid()) {
                            throw new ApiException(IActivity.ERR_MUST_OPERATED_BY_OWNER, "not yours");
                        }
                        act.getCommentList().remove(c);
                        act.setCommentNum(act.getCommentList().size());
                        return Dto.make(CommentRes.class, "comment", c);
                    }
                }
            }
            throw new ApiException(Rc.PARAM_ERROR, "no comment " + id);
        });

        // One quick like per user and entry: a new one replaces the user's earlier one.
        server.post("/acti/quicklike/add", request -> {
            Activity act = activity(store, request.uid(), request.longParam("actid", 0));
            QuickLike in = request.body(QuickLike.class);
            QuickLike ql = Dto.make(QuickLike.class, "id", store.nextId(), "actid", act.getActid(),
                    "owner", request.uid(), "ownerName", name(store, request.uid()),
                    "type", in == null || in.getType() == null ? 0 : in.getType());
            synchronized (act) {
                removeLike(act, request.uid());
                act.getLikeList().add(ql);
            }
            store.postMsg(act.getOwner(), request.uid(), IMsg.GroupType.Activity, act.getBID(),
                    IMsg.MsgType.ActiQuicklike,
                    server.gson.toJson(Dto.make(MsgActivityQuickLike.class, "activity", act, "quickLike", ql)));
            return Dto.make(QuickLikeRes.class, "quickLike", ql);
        });

        server.post("/acti/quicklike/remove", request -> {
            Activity act = activity(store, request.uid(), request.longParam("actid", 0));
            synchronized (act) {
                removeLike(act, request.uid());
            }
            return new CommonRes();
        });

        // Liked items (the baby's favourites) are kept on the entry as a JSON list of item ids.
        server.post("/acti/item/like/add", request -> likeItem(store, request, true));
        server.post("/acti/item/like/del", request -> likeItem(store, request, false));

        server.get("/acti/view/range/get", request -> {
            long bid = request.longParam("bid", 0);
            requireMember(store, request.uid(), bid);
            List<ActivityViewRange> list = new ArrayList<ActivityViewRange>();
            for (ActivityViewRange r : store.viewRanges.values()) {
                if (r.getBid() != null && r.getBid() == bid) {
                    list.add(r);
                }
            }
            return Dto.make(ActivityViewRangeListRes.class, "viewRangeList", list);
        });
    }

    /**
     * A new entry on the baby's timeline by the user, with ids for it and its items; growth and
     * pregnancy records add theirs this way too.
     */
    static Activity newActivity(Store store, long uid, long bid, Date actiTime, List<ActivityItem> items) {
        Date now = new Date();
        Activity act = Dto.make(Activity.class, "actid", store.nextId(), "bid", bid, "owner", uid,
                "ownerName", name(store, uid), "secret", store.newSecret(), "createTime", now, "updateTime", now,
                "actiTime", actiTime != null ? actiTime : now, "status", 0, "commentNum", 0,
                "commentList", new ArrayList<Comment>(), "likeList", new ArrayList<QuickLike>());
        setItems(store, act, items);
        store.activities.put(act.getActid(), act);
        countActivities(store, bid);
        return act;
    }

    /** Keeps the baby's entry count (BabyData.actiNum) in step with its timeline. */
    static void countActivities(Store store, long bid) {
        BabyData baby = store.babies.get(bid);
        if (baby != null) {
            Dto.set(baby, "actiNum", sortedOf(store, bid).size());
        }
    }

    static void requireMember(Store store, long uid, long bid) throws ApiException {
        if (store.babies.get(bid) == null) {
            throw new ApiException(IBaby.ERR_BABY_NOT_EXISTED, "no baby " + bid);
        }
        if (!store.isMember(uid, bid)) {
            throw new ApiException(IBaby.ERR_RELATIONSHIP_NOT_EXISTED, "not in the baby's family");
        }
    }

    static String name(Store store, long uid) {
        UserData user = store.users.get(uid);
        return user == null ? null : user.getScreenName();
    }

    private static void setItems(Store store, Activity act, List<ActivityItem> items) {
        List<ActivityItem> list = new ArrayList<ActivityItem>();
        if (items != null) {
            for (ActivityItem item : items) {
                if (item.getItemid() == null || item.getItemid() <= 0) {
                    item.setItemid(store.nextId());
                }
                item.setActid(act.getActid());
                item.setLocal(null);
                list.add(item);
            }
        }
        act.setItemList(list);
        act.setItemNum(list.size());
        act.setHasPhoto(itemCount(act, IActivity.ITEM_TYPE_PHOTO, null) > 0);
        act.setHasVideo(itemCount(act, IActivity.ITEM_TYPE_VIDEO, null) > 0);
        act.setHasAudio(itemCount(act, IActivity.ITEM_TYPE_AUDIO, null) > 0);
    }

    private static Activity activity(Store store, long uid, Long actid) throws ApiException {
        Activity act = actid == null ? null : store.activities.get(actid);
        if (act == null) {
            throw new ApiException(IActivity.ERR_INVALID_ACTID, "no activity " + actid);
        }
        requireMember(store, uid, act.getBID());
        return act;
    }

    private static void checkSecret(Activity act, ApiRequest request) throws ApiException {
        if (!act.getSecret().equals(request.param("secret"))) {
            throw new ApiException(IBaby.ERR_SECRET_INVALID, "bad secret");
        }
    }

    /** The baby's entries, newest first. */
    private static List<Activity> sortedOf(Store store, long bid) {
        List<Activity> list = new ArrayList<Activity>();
        for (Activity act : store.activities.values()) {
            if (act.getBID() == bid) {
                list.add(act);
            }
        }
        list.sort((a, b) -> b.getActiTime().compareTo(a.getActiTime()));
        return list;
    }

    /** The baby's entries by month (yyyyMM), each month newest first. */
    private static TreeMap<Integer, List<Activity>> months(Store store, long bid) {
        TreeMap<Integer, List<Activity>> months = new TreeMap<Integer, List<Activity>>();
        for (Activity act : sortedOf(store, bid)) {
            months.computeIfAbsent(month(act.getActiTime()), k -> new ArrayList<Activity>()).add(act);
        }
        return months;
    }

    private static int month(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    }

    private static ActivityStatis statis(long bid, List<Activity> acts, boolean withActs) {
        int photos = 0, videos = 0, audios = 0;
        Date updated = null;
        for (Activity act : acts) {
            photos += itemCount(act, IActivity.ITEM_TYPE_PHOTO, null);
            videos += itemCount(act, IActivity.ITEM_TYPE_VIDEO, null);
            audios += itemCount(act, IActivity.ITEM_TYPE_AUDIO, null);
            updated = updated == null || act.getUpdateTime().after(updated) ? act.getUpdateTime() : updated;
        }
        return Dto.make(ActivityStatis.class, "bid", bid, "date", acts.isEmpty() ? 0 : month(acts.get(0).getActiTime()),
                "count", acts.size(), "photoNum", photos, "videoNum", videos, "audioNum", audios, "updateTime", updated,
                "actList", withActs ? new ArrayList<Activity>(acts) : null);
    }

    /** Whether the entry holds the media the request asks for (hasPhoto/hasVideo/hasAudio); all when none is given. */
    private static boolean media(Activity act, ApiRequest request) {
        String p = request.param("hasPhoto"), v = request.param("hasVideo"), a = request.param("hasAudio");
        if (p == null && v == null && a == null) {
            return true;
        }
        return ("true".equals(p) && Boolean.TRUE.equals(act.getHasPhoto()))
                || ("true".equals(v) && Boolean.TRUE.equals(act.getHasVideo()))
                || ("true".equals(a) && Boolean.TRUE.equals(act.getHasAudio()));
    }

    /** Items of the type (among the given ids when ids is not null). */
    private static int itemCount(Activity act, int type, List<Long> ids) {
        int n = 0;
        for (ActivityItem item : act.getItemList()) {
            if (item.getType() != null && item.getType() == type && (ids == null || ids.contains(item.getItemid()))) {
                n++;
            }
        }
        return n;
    }

    private static List<Long> likedItems(Store store, Activity act) {
        String json = act.getLikeItems();
        List<Long> ids = json == null || json.isEmpty() ? null
                : new com.google.gson.Gson().fromJson(json, new TypeToken<List<Long>>() { }.getType());
        return ids == null ? new ArrayList<Long>() : ids;
    }

    private static CommonRes likeItem(Store store, ApiRequest request, boolean like) throws ApiException {
        Activity act = activity(store, request.uid(), request.longParam("actid", 0));
        long itemid = request.longParam("itemid", 0);
        synchronized (act) {
            List<Long> ids = likedItems(store, act);
            if (like && !ids.contains(itemid)) {
                if (itemCount(act, IActivity.ITEM_TYPE_PHOTO, java.util.Collections.singletonList(itemid))
                        + itemCount(act, IActivity.ITEM_TYPE_VIDEO, java.util.Collections.singletonList(itemid)) == 0) {
                    throw new ApiException(Rc.PARAM_ERROR, "no photo or video item " + itemid);
                }
                ids.add(itemid);
            } else if (!like) {
                ids.remove(itemid);
            }
            act.setLikeItems(ids.isEmpty() ? null : new com.google.gson.Gson().toJson(ids));
            act.setUpdateTime(new Date());
        }
        return new CommonRes();
    }

    private static void removeLike(Activity act, long uid) {
        act.getLikeList().removeIf(q -> q.getOwner() != null && q.getOwner() == uid);
    }

    /** The user replied to: the app sends replyto as a JSON list of uids, e.g. "[777]". */
    private static long uidOf(String replyto) {
        try {
            return replyto == null ? 0 : Long.parseLong(replyto.replaceAll("[\\[\\]\\s]", "").split(",")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Keeps a baby timeline's activities, which carry photo, video, audio and other items, consistent
 * across three stores: the server, the local database reached through DAO singletons, and per-bid
 * ActivityContainer caches held in memory. Requests go out through mRPCClient. Their listeners
 * usually write server results to the database in onResponse, and update the containers, favourite
 * list and view-range cache in afterResponse, where they also fill the extras bundle handed on
 * with the result. Activities, comments and quick likes created on the device get negative ids and
 * are kept as pending rows until the ActivityUploader or startUploadLocalComment sends them.
 * Freshness is tracked per bid, year, month and media type in RefreshTimeDao, and paging uses the
 * oldest cached actiTime as the end bound of the next request.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.engine.CloudCommand.OnResponseListener;
import com.dw.babytime.engine.CloudCommand.OnRunGetListener;
import com.dw.babytime.engine.dao.ActivityDao;
import com.dw.babytime.engine.dao.ActivityMediaStatisDao;
import com.dw.babytime.engine.dao.ActivityPrivacyDao;
import com.dw.babytime.engine.dao.ActivityStatisDao;
import com.dw.babytime.engine.dao.BabyDao;
import com.dw.babytime.engine.dao.CloudFileDao;
import com.dw.babytime.engine.dao.FavorFileDao;
import com.dw.babytime.engine.dao.FavorFileDao.FavorItem;
import com.dw.babytime.engine.dao.HistoryDao;
import com.dw.babytime.engine.dao.LocalActCommentDao;
import com.dw.babytime.engine.dao.LocalActQuickLikeDao;
import com.dw.babytime.engine.dao.RefreshTimeDao;
import com.dw.babytime.timeline.view.ActiListItem.CommentEx;
import com.dw.babytime.timeline.view.ActiListItem.QuickLikeEx;
import com.dw.babytime.upload.FileUploadBaseRunnable;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivitySearchRes;
import com.dw.btime.dto.activity.ActivitySharedRes;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityStatisListRes;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.ActivityViewRangeListRes;
import com.dw.btime.dto.activity.ActivityViewRangeRes;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.FtListRes;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests are made through BaseMgr's mRPCClient. The package-private constructor also sets up the
 * static id preferences, and generateActivityId needs them.
 */
public class ActivityMgr extends BaseMgr {
    /**
     * Page size for activity list requests and for the first-time and month queries against the
     * database. A page that returns at least this many entries sets the container's more-on-cloud
     * flag for that scope.
     */
    public static final int ACTIVITY_REQUEST_COUNT = 20;
    public static final int ACTIVITY_SEARCH_REQUEST_COUNT = 20;
    /**
     * Together with ALL_TYPE_YEAR_MONTH as the year, this month value marks the favourite scope.
     * getActivityList then queries without time bounds, and requestActivityListInternal asks
     * DateUtils for the bounds of year 0 and month 0.
     */
    public static final int ALL_TYPE_FAV = 29;
    public static final int ALL_TYPE_PHOTO = 31;
    public static final int ALL_TYPE_VIDEO = 30;
    /**
     * getPhotoNum skips media statistic entries whose year segment equals this value while it is
     * still looking for the first ordinary month.
     */
    public static final int ALL_TYPE_YEAR = 3000;
    public static final int ALL_TYPE_YEAR_MONTH = 300012;
    /**
     * recordSearchKey keeps at most this many keys by dropping the last stored key before it would
     * insert an eleventh.
     */
    public static final int MAX_HIS_NUM = 10;
    /**
     * Page size for album media statistics. A page of at least this many entries sets the
     * more-media-statis-on-cloud flag.
     */
    public static final int MEDIA_STATIS_REQUEST_COUNT = 20;
    /**
     * SharedPreferences file and key that hold the last id handed out by generateActivityId, so
     * the negative local ids keep decreasing after a restart.
     */
    private static final String idSpName = "activity_id_sp";
    private static final String idSpKey = "activity_id";
    /**
     * Starts at the stored value, or 0 when nothing is stored, and only ever moves downward. It is
     * changed only while idLock is held.
     */
    private static long lastActivityId;
    /**
     * Static, but assigned only in the constructor, so generateActivityId must not run before an
     * ActivityMgr has been constructed.
     */
    private static SharedPreferences activityIdPrefs;
    private static final Object idLock = new Object();

    private Context context;
    private ActivityUploader uploader;
    /**
     * Per-bid caches, ordered by creation with the newest first and capped at three entries by
     * getOrCreateContainer.
     */
    private ArrayList<ActivityContainer> containers;
    /**
     * Favourite photo and video items for all babies. It is filled by a background thread at
     * construction, by isFavor on demand, and rebuilt or extended by babyLiked list responses. It
     * is null until one of these runs.
     */
    private List<FavorItem> favorItems;
    /**
     * Each thread reference is set while its background thread runs and cleared by that thread
     * when it finishes, so a second start is skipped only while a run is in progress.
     */
    private Thread favorLoadThread;
    private Thread localFixThread;
    /**
     * Activities staged before upload. clearPreUploadActis sets it back to null rather than to an
     * empty list.
     */
    private ArrayList<Activity> preUploadActs;
    /**
     * Keyed by createRangeKey(uid, bid). Lists built by buildPrivacyRanges start with the -1000
     * and -1001 ranges and end with the -1002 range, and addViewRangeToCache keeps that last entry
     * at the end.
     */
    private ArrayMap<String, List<ActivityViewRange>> viewRangeCache;
    /**
     * Holds at most one tip per bid. addTimelineTips with a null tip removes the entry.
     */
    private LongSparseArray<ActivityTip> timelineTips;
    /**
     * Pending comments grouped by actid. The cache is built once in the background from
     * LocalActCommentDao and is not updated when that table changes later. It is null until the
     * task runs and again after deleteAll.
     */
    private ConcurrentHashMap<Long, List<Comment>> localCommentCache;
    /**
     * Quick-like counterpart of localCommentCache, built from LocalActQuickLikeDao by the same
     * background task.
     */
    private ConcurrentHashMap<Long, List<QuickLike>> localQuickLikeCache;
    /**
     * First-time data lists keyed by the touchStampId passed to requestFtList, read back by
     * getFtData.
     */
    private LongSparseArray<List<FirstTimeData>> ftListCache;

    /**
     * Starts the favourite load and the local-state fix threads first. It then creates the
     * container list and the uploader, and reads the id counter. Finally a BTExecutorService task
     * fills the pending comment and quick-like caches, so getLocalCommentList and
     * getLocalQuickLikeList return null until that task has finished.
     */
    ActivityMgr(Context context) {
        super("RPC-ActivityMgr");
        this.context = context;
        loadFavorItemsAsync();
        fixLocalActivityStates();
        containers = new ArrayList<ActivityContainer>();
        uploader = new ActivityUploader(context);

        // Private-mode preferences. The stored value is the most recent id, so the next
        // generateActivityId call returns that value minus one.
        activityIdPrefs = context.getSharedPreferences(idSpName, Context.MODE_PRIVATE);
        lastActivityId = activityIdPrefs.getLong(idSpKey, 0);

        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Both queries run on the executor thread. The caches are assigned there and read
                // later from callers' threads through ConcurrentHashMap.
                List<Comment> comments = LocalActCommentDao.Instance().queryList();
                List<QuickLike> ques = LocalActQuickLikeDao.Instance().queryQuicks();
                cacheLocalComments(comments);
                cacheLocalQuickLikes(ques);
            }
        });
    }

    /**
     * Groups comments into per-actid lists in localCommentCache. Sorting by actid first makes
     * equal actids adjacent, so one pass can start a new list whenever the actid changes. Example:
     * actids 5, 3, 5 sort to 3, 5, 5 and give {3: [c], 5: [c, c]}. During the sort the comparator
     * catches the exception from unboxing a null actid and treats such pairs as equal; the loop
     * below then skips those comments.
     */
    private void cacheLocalComments(List<Comment> comments) {
        if (comments == null || comments.isEmpty()) {
            return;
        }
        Collections.sort(comments, new Comparator<Comment>() {
            public int compare(Comment o1, Comment o2) {
                try {
                    if ((o1.getActid() > o2.getActid())) {
                        return 1;
                    } else if (o1.getActid() < o2.getActid()) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        // actId starts at 0, but the first kept comment always takes the _comments == null branch.
        // A real actid of 0 is therefore never appended to an earlier group.
        long actId = 0;
        List<Comment> _comments = null;
        // Created lazily here. put replaces any list already stored for the same actid.
        if (localCommentCache == null) {
            localCommentCache = new ConcurrentHashMap<Long, List<Comment>>();
        }
        for (Comment comment : comments) {
            if (comment.getActid() == null) {
                continue;
            }
            if (_comments == null) {
                _comments = new ArrayList<Comment>();
                _comments.add(comment);
                localCommentCache.put(comment.getActid(), _comments);
            } else {
                // The Long from getActid is unboxed against the primitive actId, so this compares
                // values, not references.
                if (comment.getActid() != actId) {
                    _comments = new ArrayList<Comment>();
                    _comments.add(comment);
                    localCommentCache.put(comment.getActid(), _comments);
                } else {
                    _comments.add(comment);
                }
            }
            actId = comment.getActid();
        }
    }

    /**
     * Same grouping as cacheLocalComments, applied to quick likes and stored in
     * localQuickLikeCache: sort by actid, skip null actids, start a new list on each change.
     * Example: actids 2, 2, 8 give {2: [q, q], 8: [q]}.
     */
    private void cacheLocalQuickLikes(List<QuickLike> quickLikes) {
        if (quickLikes == null || quickLikes.isEmpty()) {
            return;
        }
        Collections.sort(quickLikes, new Comparator<QuickLike>() {
            public int compare(QuickLike o1, QuickLike o2) {
                try {
                    if ((o1.getActid() > o2.getActid())) {
                        return 1;
                    } else if (o1.getActid() < o2.getActid()) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        // As in cacheLocalComments, the first kept entry always opens a new list, so the starting
        // value of 0 does not merge anything.
        long actId = 0;
        List<QuickLike> _quickLikes = null;
        if (localQuickLikeCache == null) {
            localQuickLikeCache = new ConcurrentHashMap<Long, List<QuickLike>>();
        }
        for (QuickLike quickLike : quickLikes) {
            if (quickLike.getActid() == null) {
                continue;
            }
            if (_quickLikes == null) {
                _quickLikes = new ArrayList<QuickLike>();
                _quickLikes.add(quickLike);
                localQuickLikeCache.put(quickLike.getActid(), _quickLikes);
            } else {
                if (quickLike.getActid() != actId) {
                    _quickLikes = new ArrayList<QuickLike>();
                    _quickLikes.add(quickLike);
                    localQuickLikeCache.put(quickLike.getActid(), _quickLikes);
                } else {
                    _quickLikes.add(quickLike);
                }
            }
            actId = quickLike.getActid();
        }
    }

    /**
     * Returns the cached pending list for actId. It returns null when the cache has not been built
     * yet, was cleared by deleteAll, or has nothing for that id. The list returned is the cached
     * instance, so changes made by a caller show up in later calls.
     */
    public List<Comment> getLocalCommentList(long actId) {
        if (localCommentCache != null) {
            return localCommentCache.get(actId);
        }
        return null;
    }

    /**
     * Quick-like counterpart of getLocalCommentList, with the same null cases and the same shared
     * list instance.
     */
    public List<QuickLike> getLocalQuickLikeList(long actId) {
        if (localQuickLikeCache != null) {
            return localQuickLikeCache.get(actId);
        }
        return null;
    }

    /**
     * Hands out local activity ids -1, -2, -3 and so on. Each call decrements the shared counter
     * while holding idLock and writes it back, so the ids handed out stay negative and keep
     * falling. Example: a stored value of -4 makes the next call store and return -5.
     */
    public static long generateActivityId() {
        synchronized (idLock) {
            lastActivityId--;
            // apply() writes asynchronously. The in-memory counter is already updated, so later
            // calls in this run see the new value whether or not the write has finished.
            activityIdPrefs.edit().putLong(idSpKey, lastActivityId).apply();
            BTLog.d("ActivityMgr", "generateActivityId: currentActId = " + lastActivityId);
            return lastActivityId;
        }
    }

    /**
     * True when the database already has an activity for bid at exactly this actiTime.
     * getCountByActTime does the matching.
     */
    public boolean isRepeatedActTime(long actiTime, long bid) {
        int count = ActivityDao.Instance().getCountByActTime(actiTime, bid);
        return count > 0;
    }

    /**
     * Builds the cache key from uid, then bid, joined by an underscore: uid 7 and bid 9 give
     * "7_9". Callers must pass uid first, even where their own parameters list bid before uid.
     */
    public static String createRangeKey(long uid, long bid) {
        final StringBuilder sb = new StringBuilder();
        sb.append(uid);
        sb.append("_");
        sb.append(bid);
        return sb.toString();
    }

    /**
     * Returns the cached list for the key and loads it from ActivityPrivacyDao on the first call.
     * The loaded value is cached even when it is null. containsKey then stays true, so later calls
     * return that null without querying again until the key is replaced.
     */
    public List<ActivityViewRange> getActivityViewRanges(long uid, long bid) {
        String key = createRangeKey(uid, bid);
        if (viewRangeCache != null && viewRangeCache.containsKey(key)) {
            return viewRangeCache.get(key);
        }

        // The DAO takes bid before uid, the reverse of createRangeKey.
        List<ActivityViewRange> dbList = ActivityPrivacyDao.Instance().queryRanges(bid, uid);
        if (viewRangeCache == null) {
            viewRangeCache = new ArrayMap<>();
        }
        viewRangeCache.put(key, dbList);
        return dbList;
    }

    /**
     * Looks only in the cache and never falls back to the database. It returns null until
     * getActivityViewRanges or requestActivityViewRanges has filled the key.
     */
    public ActivityViewRange getActivityViewRange(long uid, long bid, long id) {
        String key = createRangeKey(uid, bid);
        if (viewRangeCache != null && viewRangeCache.containsKey(key)) {
            List<ActivityViewRange> cacheList = viewRangeCache.get(key);
            return findViewRangeById(cacheList, id);
        }
        return null;
    }

    /**
     * Linear search. Entries or ids that are null are skipped, and ids are compared by unboxed
     * value.
     */
    private ActivityViewRange findViewRangeById(List<ActivityViewRange> cacheList, long id) {
        if (cacheList != null) {
            for (ActivityViewRange range : cacheList) {
                if (range != null && range.getId() != null && range.getId() == id) {
                    return range;
                }
            }
        }
        return null;
    }

    /**
     * Replaces, in place, the cached entry with the same id under the range's own uid/bid key; a
     * null uid, bid or id counts as 0. Returns false when the cache, the key or a matching entry
     * is missing, and in that case nothing is added.
     */
    private boolean replaceViewRangeInCache(ActivityViewRange range) {
        boolean res = false;
        if (viewRangeCache != null && range != null) {
            long uid = range.getUid() != null? range.getUid() : 0;
            long bid = range.getBid() != null? range.getBid() : 0;
            long id = range.getId() != null? range.getId() : 0;
            String key = createRangeKey(uid, bid);
            if (viewRangeCache.containsKey(key)) {
                List<ActivityViewRange> cacheList = viewRangeCache.get(key);
                if (cacheList != null && !cacheList.isEmpty()) {
                    for (int i = 0; i < cacheList.size(); i++) {
                        ActivityViewRange r1 = cacheList.get(i);
                        if (r1 != null && r1.getId() != null && r1.getId() == id) {
                            cacheList.set(i, range);
                            res = true;
                            break;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Removes the first cached entry with this id under the uid/bid key. The database row is
     * handled separately by the caller's response listener.
     */
    private void removeViewRangeFromCache(long uid, long bid, long id) {
        if (viewRangeCache != null) {
            String key = createRangeKey(uid, bid);
            if (viewRangeCache.containsKey(key)) {
                List<ActivityViewRange> cacheList = viewRangeCache.get(key);
                if (cacheList != null) {
                    for (int i = 0; i < cacheList.size(); i++) {
                        ActivityViewRange r1 = cacheList.get(i);
                        if (r1 != null && r1.getId() != null && r1.getId() == id) {
                            cacheList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a range just before the last cached entry, so the trailing entry stays last: [public,
     * self, r1, select] plus r2 becomes [public, self, r1, r2, select]. A missing or empty list
     * simply receives the range. A null uid or bid in the range counts as 0 when the key is built.
     */
    private void addViewRangeToCache(ActivityViewRange range) {
        if (range != null) {
            long uid = range.getUid() != null? range.getUid() : 0;
            long bid = range.getBid() != null? range.getBid() : 0;
            if (viewRangeCache == null) {
                viewRangeCache = new ArrayMap<>();
            }
            String key = createRangeKey(uid, bid);
            List<ActivityViewRange> cacheList = viewRangeCache.get(key);
            if (cacheList == null) {
                cacheList = new ArrayList<>();
            }
            // For a list of size n, the range goes to index n - 1 and the former last entry moves
            // to index n.
            if (cacheList.size() <= 0) {
                cacheList.add(range);
            } else {
                cacheList.add(cacheList.size() - 1, range);
            }
            // Removing and then putting again stores the list under the key even when it was newly
            // created above.
            viewRangeCache.remove(key);
            viewRangeCache.put(key, cacheList);
        }
    }

    /**
     * Search history is kept in HistoryDao under type 9. This method and the search-key methods
     * below read, update and delete that type only.
     */
    public List<String> getActivitySearchKeys() {
        return HistoryDao.Instance().queryAllList(9);
    }

    public void saveActivitySearchKey(String key) {
        recordSearchKey(key);
    }

    public int updateSearchKey(String key) {
        return HistoryDao.Instance().update(key, 9);
    }

    /**
     * Drops the last key of the stored list when adding one more would exceed MAX_HIS_NUM, then
     * inserts the new key. With 10 keys stored, count + 1 = 11 > 10, so the last key is deleted
     * first. Empty or null keys are ignored.
     */
    private void recordSearchKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        int count = 0;
        String lastKey = "";
        // The order returned by queryAllList decides which key is dropped: the key at the end of
        // that list is the one deleted.
        List<String> saveKeys = HistoryDao.Instance().queryAllList(9);
        if (saveKeys != null && !saveKeys.isEmpty()) {
            count = saveKeys.size();
            lastKey = saveKeys.get(saveKeys.size() - 1);
        }
        if (count + 1 > MAX_HIS_NUM) {
            HistoryDao.Instance().delete(9, lastKey);
        }
        HistoryDao.Instance().insert(key, 9);
    }

    public void deleteActivitySearchKeys() {
        HistoryDao.Instance().delete(9);
    }

    public void deleteActivitySearchKey(String key) {
        HistoryDao.Instance().delete(9, key);
    }

    /**
     * Stages one activity. A null activity is ignored, and the list is created on first use.
     */
    public void addPreUploadActi(Activity act) {
        if (act != null) {
            if (preUploadActs == null) {
                preUploadActs = new ArrayList<Activity>();
            }
            preUploadActs.add(act);
        }
    }

    /**
     * Clears and drops the list, so getPreUploadActis returns null afterwards rather than an empty
     * list.
     */
    public void clearPreUploadActis() {
        if (preUploadActs != null) {
            preUploadActs.clear();
            preUploadActs = null;
        }
    }

    /**
     * Replaces the staged contents with acts. A null argument leaves the current list untouched
     * instead of clearing it.
     */
    public void addPreUploadActis(ArrayList<Activity> acts) {
        if (acts != null) {
            if (preUploadActs == null) {
                preUploadActs = new ArrayList<Activity>();
            }
            preUploadActs.clear();
            preUploadActs.addAll(acts);
        }
    }

    /**
     * Appends without clearing, so the same activity added twice appears twice.
     */
    public void addPreUploadActisWithOutClear(ArrayList<Activity> acts) {
        if (acts != null) {
            if (preUploadActs == null) {
                preUploadActs = new ArrayList<Activity>();
            }
            preUploadActs.addAll(acts);
        }
    }

    /**
     * Returns the live list, not a copy, so a caller that modifies it changes the staged set.
     * Returns null before anything has been staged.
     */
    public ArrayList<Activity> getPreUploadActis() {
        return preUploadActs;
    }

    /**
     * Returns the first staged activity whose actid equals the given value, or null.
     */
    public Activity findPreUploadAct(long actid) {
        if (preUploadActs != null) {
            for (int i = 0; i < preUploadActs.size(); i++) {
                Activity act = preUploadActs.get(i);
                if (act != null && act.getActid() != null && act.getActid() == actid) {
                    return act;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first staged entry with a matching actid, then returns.
     */
    public void deletePreUploadAct(long actid) {
        if (preUploadActs != null) {
            for (int i = 0; i < preUploadActs.size(); i++) {
                Activity act = preUploadActs.get(i);
                if (act != null && act.getActid() != null && act.getActid() == actid) {
                    preUploadActs.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Puts act in the position of the staged entry with the same actid. Nothing is added when no
     * entry matches or when act has no actid.
     */
    public void updatePreUploadAct(Activity act) {
        if(act != null && act.getActid() != null) {
            long actid = act.getActid();
            if (preUploadActs != null) {
                for (int i = 0; i < preUploadActs.size(); i++) {
                    Activity _act = preUploadActs.get(i);
                    if (_act != null && _act.getActid() != null && _act.getActid() == actid) {
                        preUploadActs.set(i, act);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs in a background thread at construction. Every stored local activity whose local value
     * is 2 or 6 is set to 1 and written, so once the thread has finished no stored local activity
     * keeps either value. The thread clears localFixThread itself when it ends.
     */
    private void fixLocalActivityStates() {
        if (localFixThread == null) {
            localFixThread = new Thread() {
                public void run() {
                    List<Activity> acts = ActivityDao.Instance().queryLocalActivityList();
                    if (acts != null) {
                        for (int i = 0; i < acts.size(); i++) {
                            Activity act = acts.get(i);
                            if (act != null && act.getLocal() != null) {
                                // Only 2 and 6 are changed. Other values, including 1, 3 and 5,
                                // are left as they are.
                                if (act.getLocal() == 2 || act.getLocal() == 6) {
                                    act.setLocal(1);
                                    ActivityDao.Instance().update(act);
                                }
                            }
                        }
                    }
                    localFixThread = null;
                }
            };
            localFixThread.start();
        }
    }

    /**
     * Loads favourites from FavorFileDao on a plain thread. It is skipped when the list is already
     * loaded or a load is running. Until the thread finishes, readers see null; isFavor then loads
     * the list itself.
     */
    private void loadFavorItemsAsync() {
        if (favorItems == null && favorLoadThread == null) {
            favorLoadThread = new Thread() {
                public void run() {
                    favorItems = FavorFileDao.Instance().queryAllItems();
                    favorLoadThread = null;
                }
            };
            favorLoadThread.start();
        }
    }

    /**
     * Counts activities by their local value and returns {none, conflict, pending, prepare}. Null
     * or -1 counts as none, 3 or 6 as conflict, 1 as pending, and 2 as prepare. A 5 counts as
     * pending when the network is available and as conflict otherwise. Any other value, such as 0
     * or -2, is not counted. Example, while online: values 1, 5, 3, null give {1, 1, 2, 0}.
     */
    public int[] getActLocalState(long bid, boolean needLocalAndLastPendingUploads) {
        List<Activity> acts;
        // The flag chooses between local activities only and local activities plus those from the
        // last upload run.
        if (needLocalAndLastPendingUploads) {
            acts = getLocalAndLastRunUploadActivityList(bid);
        } else {
            acts = getLocalActivityList(bid);
        }

        int[] local = new int[4];
        int localPrepare = 0;
        int localPending = 0;
        int localConflict = 0;
        int localNone = 0;
        for (int i = 0; i < acts.size(); i++) {
            Activity act = acts.get(i);
            if (act != null) {
                // Null is tested first so that the later comparisons can unbox getLocal safely.
                if (act.getLocal() == null || act.getLocal() == -1) {
                    localNone++;
                } else if (act.getLocal() == 3 || act.getLocal() == 6) {
                    localConflict++;
                } else if (act.getLocal() == 1) {
                    localPending++;
                } else if (act.getLocal() == 5) {
                    if (BTNetWorkUtils.networkIsAvailable(context)) {
                        localPending++;
                    } else {
                        localConflict++;
                    }
                } else if (act.getLocal() == 2) {
                    localPrepare++;
                }
            }
        }
        // Fixed layout read by callers: index 0 none, 1 conflict, 2 pending, 3 prepare.
        local[0] = localNone;
        local[1] = localConflict;
        local[2] = localPending;
        local[3] = localPrepare;
        return local;
    }

    /**
     * Compares the time elapsed since refreshTime with 43,200,000 ms. A refreshTime of 0 therefore
     * always counts as expired, which is how replaceMediaStatisRefreshTime(bid, 0) makes the next
     * needRefreshMediaStatis call ask for a refresh.
     */
    private boolean isRefreshExpired(long refreshTime) {
        long curTime = System.currentTimeMillis();
        // expires after 12 hours
        if (curTime - refreshTime > 43200000L) {
            return true;
        }
        return false;
    }

    /**
     * Uses the month-level refresh time that is not split by media type.
     */
    public boolean needRefreshActivity(long bid, int year, int month) {
        long refreshTime = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, year, month);
        return isRefreshExpired(refreshTime);
    }

    /**
     * mediaType 7, which has all three media bits 1, 2 and 4 set, reads the overload without a
     * media type, so the combined view shares its timestamp with needRefreshActivity(bid, year,
     * month). Any other value reads the entry stored for that type.
     */
    public long getActivityRefreshTime(long bid, int year, int month, int mediaType) {
        long refreshTime;
        if (mediaType == 7) {
            refreshTime = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, year, month);
        } else {
            refreshTime = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, year, month, mediaType);
        }
        return refreshTime;
    }

    /**
     * Same split as getActivityRefreshTime, applied to the favourite refresh times.
     */
    public long getFavRefreshTime(long bid, int year, int month, int mediaType) {
        long refreshTime;
        if (mediaType == 7) {
            refreshTime = RefreshTimeDao.Instance().queryFavRefreshTime(bid, year, month);
        } else {
            refreshTime = RefreshTimeDao.Instance().queryFavRefreshTime(bid, year, month, mediaType);
        }
        return refreshTime;
    }

    /**
     * Same split for the expiry check: 7 delegates to the month-level check, other types read
     * their own timestamp.
     */
    public boolean needRefreshActivity(long bid, int year, int month, int mediaType) {
        boolean expired;
        if (mediaType == 7) {
            expired = needRefreshActivity(bid, year, month);
        } else {
            long refreshTime = RefreshTimeDao.Instance().queryActivityRefreshTime(bid, year, month, mediaType);
            expired = isRefreshExpired(refreshTime);
        }
        return expired;
    }

    /**
     * Expiry check for the month statistics written by refreshStatisFromCloud.
     */
    public boolean needRefreshActivityStatis(long bid, int year, int month) {
        long refreshTime = RefreshTimeDao.Instance().queryActivityStatisRefreshTime(bid, year, month);
        return isRefreshExpired(refreshTime);
    }

    /**
     * Expiry check for album media statistics. Deleting a cloud activity resets this timestamp to
     * 0 so that it reports expired.
     */
    public boolean needRefreshMediaStatis(long bid) {
        long refreshTime = RefreshTimeDao.Instance().queryMediaStatisRefreshTime(bid);
        return isRefreshExpired(refreshTime);
    }

    /**
     * Favourite counterpart of needRefreshActivity: 7 uses the month-level favourite time, other
     * types use their own.
     */
    public boolean needRefreshFav(long bid, int year, int month, int mediaType) {
        boolean expired;
        if (mediaType == 7) {
            expired = isFavRefreshExpired(bid, year, month);
            return expired;
        } else {
            long refreshTime= RefreshTimeDao.Instance().queryFavRefreshTime(bid, year, month, mediaType);
            return isRefreshExpired(refreshTime);
        }
    }

    private boolean isFavRefreshExpired(long bid, int year, int month) {
        long refreshTime = RefreshTimeDao.Instance().queryFavRefreshTime(bid, year, month);
        return isRefreshExpired(refreshTime);
    }

    /**
     * Ages the activities from the last upload by the time since createTime, using a 48-hour
     * window (172,800,000 ms). Local null or -1 becomes -2 inside the window and 0 outside it, and
     * -2 becomes 0 once outside. Other values are left alone. Example: an activity with local -1
     * created 50 hours ago is written with local 0. A missing createTime counts as 0 and always
     * falls outside the window.
     */
    public void resetUploadState() {
        List<Activity> acts = ActivityDao.Instance().queryLastUploadActivitys();
        if (acts != null) {
            // 48 * 60 * 60 * 1000 = 172,800,000, which still fits in an int before it is widened
            // to long.
            long deltaTime = 48 * 60 * 60 * 1000;
            long curTime = System.currentTimeMillis();
            for (int i = 0; i < acts.size(); i++) {
                Activity act = acts.get(i);
                if (act != null) {
                    long createTime = 0;
                    if (act.getCreateTime() != null) {
                        createTime = act.getCreateTime().getTime();
                    }
                    // Checked before any unboxing, so a null local is treated like -1.
                    if (act.getLocal() == null || act.getLocal() == -1) {
                        if (curTime - createTime <= deltaTime) {
                            act.setLocal(-2);
                        } else {
                            act.setLocal(0);
                        }
                        ActivityDao.Instance().update(act);
                    } else if (act.getLocal() == -2) {
                        if (curTime - createTime > deltaTime) {
                            act.setLocal(0);
                            ActivityDao.Instance().update(act);
                        }
                    }
                }
            }
        }
    }

    /**
     * When online, it starts the uploader and resends pending comments and quick likes. When
     * offline, it only asks the uploader to copy photos if needed. The uploader is created in the
     * constructor, so it is set in both branches.
     */
    public void startUpload() {
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            uploader.start();
            startUploadLocalComment();
        } else {
            if (uploader != null) {
                uploader.copyPhotoIfNeed();
            }
        }
    }

    /**
     * Resends every stored pending comment and quick like whose activity is no longer local. It
     * passes backGround as true, so the stored negative ids are reused and no new pending rows are
     * written. Entries whose activity is still local are skipped and wait for a later call.
     */
    public void startUploadLocalComment() {
        List<CommentEx> commentExes = LocalActCommentDao.Instance().queryAllComments();
        if (commentExes != null) {
            for (int i = 0; i < commentExes.size(); i++) {
                CommentEx ex = commentExes.get(i);
                if (ex != null) {
                    Activity act = ex.getActivity();
                    Comment comment = ex.getComment();
                    if (act != null && comment != null && !ActivityMgr.isLocal(act)) {
                        // The flags are backGround true and from, isModuleSkip and
                        // from_baby_dynamic all false, so the afterResponse extras mark this as a
                        // background send.
                        addCommentInternal(act, comment, ex.getYear(), ex.getMonth(), true, false, false, false);
                    }
                }
            }
        }
        List<QuickLikeEx> quickLikeExes = LocalActQuickLikeDao.Instance().queryAllQuickLikes();
        if (quickLikeExes != null) {
            for (int i = 0; i < quickLikeExes.size(); i++) {
                QuickLikeEx ex = quickLikeExes.get(i);
                if (ex != null) {
                    Activity act = ex.getActivity();
                    QuickLike ql = ex.getQuickLike();
                    if (act != null && ql != null && !ActivityMgr.isLocal(act)) {
                        // Same background resend for quick likes, with from and from_baby_dynamic
                        // set to false.
                        addQuickLike(act, ql, ex.getYear(), ex.getMonth(), true, false, false);
                    }
                }
            }
        }
    }

    /**
     * Passes straight through to FileUploadBaseRunnable's static progress tracking, which holds
     * its own state apart from this manager's caches.
     */
    public void clearFileSize(int tag) {
        FileUploadBaseRunnable.clearFileSize(tag);
    }

    public int getProgress(long key) {
        return FileUploadBaseRunnable.getProgress(key);
    }

    public void deleteProgress(long bid, long actid) {
        FileUploadBaseRunnable.deleteProgress(bid, actid);
    }

    public void deleteUploadedProgress(long bid, long actid) {
        FileUploadBaseRunnable.deleteUploadedProgress(bid, actid);
    }

    /**
     * Wipes the activity, statistics, favourite and privacy tables and every container, then drops
     * the in-memory favourite, tip, view-range and pending comment caches. The id counter, the
     * pre-upload list, the first-time cache, search history and the pending comment tables are not
     * touched. The pending comment caches are not rebuilt afterwards, so getLocalCommentList
     * returns null until a new ActivityMgr is built.
     */
    public void deleteAll() {
        ActivityDao.Instance().deleteAllInDB();
        ActivityStatisDao.Instance().deletaAll();
        FavorFileDao.Instance().deletaAll();
        ActivityPrivacyDao.Instance().deleteAll();
        if (containers != null) {
            for (int i = 0; i < containers.size(); i++) {
                ActivityContainer container = containers.get(i);
                if (container != null) {
                    // Each container is emptied before the list is cleared, so any other holders
                    // of a container also see it empty.
                    container.cleanAll();
                }
            }
            containers.clear();
        }
        if (favorItems != null) {
            favorItems.clear();
            favorItems = null;
        }
        if (timelineTips != null) {
            timelineTips.clear();
            timelineTips = null;
        }
        if (viewRangeCache != null) {
            viewRangeCache.clear();
            viewRangeCache = null;
        }

        if (localCommentCache != null) {
            localCommentCache.clear();
            localCommentCache = null;
        }

        if (localQuickLikeCache != null) {
            localQuickLikeCache.clear();
            localQuickLikeCache = null;
        }
    }

    @Override
    public void switchNetworkType() {
        super.switchNetworkType();
        uploader.switchNetworkType();
    }

    /**
     * Passes actid to uploader.requestEditLocalActivity. When that returns 0, the cached copy is
     * given local 6, which getActLocalState counts as a conflict and cancelEditLocalActivity sets
     * back to 1. startUpload runs whatever the result, so other queued work keeps going. req is
     * the bid used to find the container.
     */
    public int requestEditLocalActivity(final long req, long actid) {
        int res = uploader.requestEditLocalActivity(actid);
        if (res == 0) {
            Activity act = findActivity(req, actid);
            if (act != null) {
                act.setLocal(6);
            }
        }
        startUpload();
        return res;
    }

    /**
     * Sets a local value of 6 back to 1 on the cached copy, or on the database copy when no
     * container holds it. Every item with a nonzero local value is set to 1 as well. The activity
     * is then written, the uploader is told the edit is done, its file state is dropped and a
     * notification is posted, and uploading restarts when online. Activities whose local value is
     * not 6 are left untouched.
     */
    public void cancelEditLocalActivity(long req, long actid) {
        Activity act = findActivity(req, actid);
        if (act == null) {
            act = ActivityDao.Instance().queryActivity(actid);
        }
        if (act == null) {
            return;
        }
        if (act.getLocal() != null && act.getLocal() == 6) {
            act.setLocal(1);
            List<ActivityItem> items = act.getItemList();
            if (items != null) {
                for (ActivityItem item : items) {
                    if (item != null) {
                        int local = 0;
                        if (item.getLocal() != null) {
                            local = item.getLocal();
                        }
                        // Any nonzero value, negative ones included, is reset to 1; items with 0
                        // keep it.
                        if (local != 0) {
                            item.setLocal(1);
                        }
                    }
                }
            }
            ActivityDao.Instance().update(act);
            if (uploader != null) {
                uploader.updateActivityAfterEditDone(act);
                uploader.removeFile(act.getActid());
                uploader.postActivityNotification(act, false, false);
            }
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startUpload();
            }
        }
    }

    /**
     * Looks up an activity by id and prefers TempMgr's selected object when it has the same actid.
     * If the container also holds that activity, the copy with the later updateTime wins, and a
     * tie goes to the container's copy. Example: a selected copy updated at 200 against a
     * container copy at 150 returns the selected copy. A missing selection, or one that is not an
     * Activity, is caught and treated as null. req is the bid used to find the container.
     */
    public Activity findActivity(final long req, long actid) {
        Activity tmpAct = null;
        try {
            tmpAct = (Activity) BTEngine.singleton().getTempMgr().getSelObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long tmpActid = 0;
        if (tmpAct != null && tmpAct.getActid() != null) {
            tmpActid = tmpAct.getActid();
        }
        // With no selection, tmpActid is 0, so an actid of 0 also takes this branch and returns
        // the container copy.
        if (actid == tmpActid) {
            ActivityContainer container = peekContainer(req);
            if (container == null) {
                return tmpAct;
            }
            Activity act = container.findActivity(actid);
            if (tmpAct == null) {
                return act;
            } else if (act == null) {
                return tmpAct;
            } else {
                long t1 = 0;
                if (tmpAct != null && tmpAct.getUpdateTime() != null) {
                    t1 = tmpAct.getUpdateTime().getTime();
                }
                long t2 = 0;
                if (act != null && act.getUpdateTime() != null) {
                    t2 = act.getUpdateTime().getTime();
                }
                if (t1 > t2) {
                    return tmpAct;
                } else {
                    return act;
                }
            }
        } else {
            // Without a matching selection, only the container is searched. The database is never
            // read here.
            ActivityContainer container = peekContainer(req);
            if (container != null) {
                return container.findActivity(actid);
            }
        }
        return null;
    }

    /**
     * Empties the search list of the bid's container. Nothing happens when no container exists.
     */
    public void removeSearchList(final long req) {
        ActivityContainer container = peekContainer(req);
        if (container == null) {
            return;
        }
        container.removeSearchList();
    }

    /**
     * Reads pending comments straight from the database, unlike getLocalCommentList, which reads
     * the cache built at construction.
     */
    public List<Comment> getLocalComments(long actId) {
        return LocalActCommentDao.Instance().queryComments(actId);
    }

    public List<QuickLike> getLocalQuickLikes(long actid) {
        return LocalActQuickLikeDao.Instance().queryQuicks(actid);
    }

    /**
     * Recomputes hasPhoto, hasVideo, hasAudio and firstTime from the item types. All four are
     * cleared first so that flags left over from removed items do not remain. Items with a null
     * type are skipped.
     */
    private void updateContentFlags(Activity act) {
        if (act == null) {
            return;
        }
        act.setHasPhoto(false);
        act.setHasVideo(false);
        act.setHasAudio(false);
        act.setFirstTime(false);
        List<ActivityItem> items = act.getItemList();
        if (items != null) {
            for (ActivityItem item : items) {
                if (item.getType() == null) {
                    continue;
                }
                // The Integer type is unboxed for the comparison with the int constants.
                if (item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                    act.setHasPhoto(true);
                } else if (item.getType() == IActivity.ITEM_TYPE_VIDEO) {
                    act.setHasVideo(true);
                } else if (item.getType() == IActivity.ITEM_TYPE_AUDIO) {
                    act.setHasAudio(true);
                } else if (item.getType() == IActivity.ITEM_TYPE_FIRSTTIME) {
                    act.setFirstTime(true);
                }
            }
        }
    }

    /**
     * Puts act into its bid's container only, with refreshed content flags. Nothing is written to
     * the database, and the result is always true.
     */
    public boolean addActivityInCache(Activity act) {
        updateContentFlags(act);
        // act and its bid must be non-null, since getBID is unboxed into a long.
        long bid = act.getBID();
        ActivityContainer container = getOrCreateContainer(bid);
        container.addNewActivity(act);
        BTLog.d("ActivityMgr", "addActivityInCache: actId = " + act.getActid());
        return true;
    }

    /**
     * Inserts act and one CloudFile row for each photo or video item, then starts the upload if
     * asked and online. Content flags and containers are not touched; addActivity does both. A
     * failed insert (0 or less) returns false before any file rows are written.
     */
    public boolean addActivityInDb(Activity act, boolean upload) {
        int ret = ActivityDao.Instance().insert(act);
        if (ret <= 0) {
            return false;
        }
        List<ActivityItem> items = act.getItemList();
        if (items != null) {
            // A photo or video item whose data does not parse into LocalFileData still gets a
            // CloudFile row, only without a filename.
            List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
            for (ActivityItem item : items) {
                if (item.getType() != null) {
                    if (item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (localFileData != null) {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.filename = localFileData.getSrcFilePath();
                            cloudFile.actId = act.getActid();
                            cloudFiles.add(cloudFile);
                        } else {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.actId = act.getActid();
                            cloudFiles.add(cloudFile);
                        }
                    } else if (item.getType() == IActivity.ITEM_TYPE_VIDEO) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (localFileData != null) {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.filename = localFileData.getSrcFilePath();
                            cloudFile.actId = act.getActid();
                            cloudFiles.add(cloudFile);
                        } else {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.actId = act.getActid();
                            cloudFiles.add(cloudFile);
                        }
                    }
                }
            }
            if (cloudFiles.size() > 0) {
                CloudFileDao.Instance().insert(cloudFiles);
            }
        }
        // Upload starts only when requested and the network is available. Otherwise the activity
        // stays queued until a later startUpload call.
        if (upload) {
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                uploader.resetLastProgressState();
                startUpload();
            }
        }
        return true;
    }

    /**
     * Full add. It refreshes the content flags, inserts the row and its CloudFile rows the same
     * way addActivityInDb does, adds the activity to the bid's container so cached lists include
     * it at once, and starts the upload if asked and online.
     */
    public boolean addActivity(Activity act, boolean upload) {
        updateContentFlags(act);
        int ret = ActivityDao.Instance().insert(act);
        if (ret <= 0) {
            return false;
        }
        List<ActivityItem> items = act.getItemList();
        if (items != null) {
            List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
            for (ActivityItem item : items) {
                if (item.getType() != null) {
                    if (item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (localFileData != null) {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.filename = localFileData.getSrcFilePath();
                            cloudFile.actId = act.getActid();
                            cloudFiles.add(cloudFile);
                        } else {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.actId = act.getActid();
                            cloudFiles.add(cloudFile);
                        }
                    } else if (item.getType() == IActivity.ITEM_TYPE_VIDEO) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (localFileData != null) {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.filename = localFileData.getSrcFilePath();
                            cloudFile.actId = act.getActid();
                            cloudFiles.add(cloudFile);
                        } else {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.actId = act.getActid();
                            cloudFiles.add(cloudFile);
                        }
                    }
                }
            }
            if (cloudFiles.size() > 0) {
                CloudFileDao.Instance().insert(cloudFiles);
            }
        }

        // The container is updated only after the insert has succeeded, so a failed insert leaves
        // the cache unchanged.
        ActivityContainer container = getOrCreateContainer(act.getBID());
        container.addNewActivity(act);
        if (upload) {
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                uploader.resetLastProgressState();
                startUpload();
            }
        }
        return true;
    }

    /**
     * Local activities are updated in place. Cloud activities are deleted and inserted again, and
     * if that insert fails the method returns false with the old row already deleted. In the
     * cache, a changed actiTime removes the activity from year/month and adds it again by its new
     * time; otherwise it is updated where it stands. The uploader is then told the edit is done
     * and restarted when online.
     */
    public boolean editActivity(Activity oldAct, Activity newAct, int year, int month) {
        updateContentFlags(newAct);
        if (isLocal(oldAct)) {
            ActivityDao.Instance().update(newAct);
        } else {
            ActivityDao.Instance().deleteAt(oldAct);
            int ret = ActivityDao.Instance().insert(newAct);
            if (ret <= 0) {
                return false;
            }
        }
        ActivityContainer container = getOrCreateContainer(oldAct.getBID());

        // Both actiTime values must be non-null.
        if (oldAct.getActiTime().getTime() != newAct.getActiTime().getTime()) {
            container.deleteActivity(oldAct, year, month);
            container.addNewActivity(newAct);
        } else {
            // year and month name the cached bucket that holds oldAct. They are passed through to
            // updateActivity unchanged.
            updateActivity(oldAct, newAct, year, month);
        }
        if (uploader != null) {
            uploader.updateActivityAfterEditDone(newAct);
            uploader.removeFile(newAct.getActid());
            uploader.resetLastProgressState();
        }
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    /**
     * Sets act up for another attempt (local 1, retry count 0, item retries 0), writes it, removes
     * it from the uploader's current state and restarts uploading when online. Returns false when
     * the database update changes no row, and in that case the uploader is not touched.
     */
    public boolean reuploadActivity(Activity act) {
        markForReupload(act);
        int ret = ActivityDao.Instance().update(act);
        if (ret <= 0) {
            return false;
        }
        uploader.deleteActivity(act);
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    /**
     * Only items that are still local and are audio, photo or video have their LocalFileData retry
     * count set to 0. The data is serialised again with GsonUtil's Gson and the item's local value
     * set to 1. Items whose data does not parse are left as they are.
     */
    private void markForReupload(Activity act) {
        if (act == null) {
            return;
        }
        act.setLocal(1);
        act.setRetryCount(0);
        List<ActivityItem> actItems = act.getItemList();
        if (actItems != null) {
            Gson gson = GsonUtil.createGson();
            for (ActivityItem ai : actItems) {
                if (ai == null || !ActivityMgr.isLocal(ai)) {
                    continue;
                }
                if (ai.getType() == null) {
                    continue;
                }
                if (ai.getType() == IActivity.ITEM_TYPE_AUDIO
                        || ai.getType() == IActivity.ITEM_TYPE_PHOTO
                        || ai.getType() == IActivity.ITEM_TYPE_VIDEO) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(ai.getData());
                    if (fileData != null) {
                        fileData.setUploadRetries(0);
                        String data = gson.toJson(fileData);
                        ai.setLocal(1);
                        ai.setData(data);
                    }
                }
            }
        }
    }

    /**
     * True when the description is non-empty or at least one item is a photo, video, audio, growth
     * or preweight item. Other item types on their own, first-time items included, do not make it
     * true.
     */
    public static boolean hasValidContentActivity(Activity act) {
        if (act == null) {
            return false;
        }
        String text = act.getDes();
        if (!TextUtils.isEmpty(text)) {
            return true;
        }
        List<ActivityItem> actItems = act.getItemList();
        if (actItems == null || actItems.isEmpty()) {
            return false;
        }
        // Despite its name, hasText is set by the media and measurement item types, not by text.
        boolean hasText = false;
        for (ActivityItem ai : actItems) {
            if (ai.getType() == null) {
                continue;
            }
            if (ai.getType() == IActivity.ITEM_TYPE_PHOTO
                    || ai.getType() == IActivity.ITEM_TYPE_VIDEO
                    || ai.getType() == IActivity.ITEM_TYPE_AUDIO
                    || ai.getType() == IActivity.ITEM_TYPE_GROWTH
                    || ai.getType() == IActivity.ITEM_TYPE_PREWEIGHT) {
                hasText = true;
                break;
            }
        }
        return hasText;
    }

    /**
     * Removes a still-local activity completely: upload progress, CloudFile rows, the database
     * row, the container entry, uploader state, pending comments and quick likes, and temporary
     * media files. It then announces /acti/del/single with actid and bid and restarts uploads.
     * Cloud activities return false and are otherwise left alone, although their upload progress
     * is still cleared.
     */
    public boolean deleteEmptyActivity(final Activity activity) {
        if (activity == null) {
            return false;
        }
        // actiTime must be non-null. The container's year and month are derived from it here
        // instead of being passed in.
        Calendar c = new GregorianCalendar();
        c.setTime(activity.getActiTime());
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so a MONTH of 0 gives month 1, matching the 1-based months
        // used by the containers.
        int month = c.get(Calendar.MONTH) + 1;
        long bid = activity.getBID() != null ? activity.getBID() : 0;
        long actid = activity.getActid() != null ? activity.getActid() : 0;
        FileUploadBaseRunnable.deleteProgress(bid, actid);
        boolean local = isLocal(activity);
        if (local) {
            CloudFileDao.Instance().deleteByActId(actid);

            ActivityContainer container = getOrCreateContainer(bid);
            ActivityDao.Instance().deleteAt(activity);
            container.deleteActivity(activity, year, month);

            uploader.deleteActivity(activity);
            LocalActCommentDao.Instance().deleteComment(actid);
            LocalActQuickLikeDao.Instance().deleteQuickLike(actid);
            List<ActivityItem> items = activity.getItemList();
            if (items != null && items.size() > 0) {
                for (ActivityItem item : items) {
                    if (isLocal(item) && item.getType() != null) {
                        if (item.getType() == IActivity.ITEM_TYPE_VIDEO) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                            if (fileData != null) {
                                String srcPath = fileData.getSrcFilePath();
                                // Only video sources under the capture temp path are deleted, so
                                // video files elsewhere are kept. Photo data goes to
                                // BTFileUtils.deleteFile(LocalFileData) whatever its path.
                                if (!TextUtils.isEmpty(srcPath) && srcPath.startsWith(FileConfig.getCaptureTempPath())) {
                                    BTFileUtils.deleteFile(srcPath);
                                }
                            }
                        } else if (item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                            BTFileUtils.deleteFile(fileData);
                        }
                    }
                }
            }
            // The message is built here but sent from a Runnable posted to MyApplication.mHandler,
            // so it is dispatched on that handler's thread.
            final Message msg = Message.obtain();
            msg.arg1 = 0;
            final Bundle extras = msg.getData();
            extras.putLong("actid", actid);
            extras.putLong("bid", bid);
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getMessageLooper().sendMessage("/acti/del/single", msg);
                }
            });
            uploader.resetLastProgressState();
            startUpload();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes a local activity the same way deleteEmptyActivity does, but uses the caller's year
     * and month and sends the message directly with actid only. For a cloud activity, uploader
     * state and pending comments are dropped at once and a POST to /acti/del/single is made. The
     * row, file rows, baby activity count and user messages change only after the server reports
     * success. Returns true in both branches once the work has started.
     */
    public boolean deleteActivity(final Activity activity, final int year, final int month) {
        if (activity == null) {
            return false;
        }
        final long bid = activity.getBID() != null ? activity.getBID() : 0;
        long actid = activity.getActid() != null ? activity.getActid() : 0;
        FileUploadBaseRunnable.deleteProgress(bid, actid);
        boolean local = isLocal(activity);
        if (local) {
            CloudFileDao.Instance().deleteByActId(actid);

            ActivityContainer container = getOrCreateContainer(bid);
            ActivityDao.Instance().deleteAt(activity);
            container.deleteActivity(activity, year, month);

            uploader.deleteActivity(activity);
            LocalActCommentDao.Instance().deleteComment(actid);
            LocalActQuickLikeDao.Instance().deleteQuickLike(actid);
            List<ActivityItem> items = activity.getItemList();
            if (items != null && items.size() > 0) {
                for (ActivityItem item : items) {
                    if (isLocal(item) && item.getType() != null) {
                        if (item.getType() == IActivity.ITEM_TYPE_VIDEO) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                            if (fileData != null) {
                                String srcPath = fileData.getSrcFilePath();
                                if (!TextUtils.isEmpty(srcPath) && srcPath.startsWith(FileConfig.getCaptureTempPath())) {
                                    BTFileUtils.deleteFile(srcPath);
                                }
                            }
                        } else if (item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                            BTFileUtils.deleteFile(fileData);
                        }
                    }
                }
            }
            // Unlike deleteEmptyActivity, the message is sent on the calling thread and does not
            // carry bid.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle extras = msg.getData();
            extras.putLong("actid", actid);
            BTEngine.singleton().getMessageLooper().sendMessage("/acti/del/single", msg);
            uploader.resetLastProgressState();
            startUpload();
            return true;
        } else {
            // Pending comments and quick likes are dropped before the server answers, so they are
            // lost even if the delete fails.
            uploader.deleteActivity(activity);
            uploader.resetLastProgressState();
            LocalActCommentDao.Instance().deleteComment(actid);
            LocalActQuickLikeDao.Instance().deleteQuickLike(actid);
            // bid is sent only when it is positive. secret is sent as stored, even when it is
            // null.
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (bid > 0) {
                params.put("bid", bid);
            }
            params.put("actid", actid);
            params.put("secret", activity.getSecret());
            final long finalActid = actid;
            OnResponseListener responseListener = new OnResponseListener() {

                @Override
                public void onResponse(int id, int error, Object data) {
                    if (error == 0) {
                        ActivityDao.Instance().deleteAt(activity);
                        if (activity.getActid() != null) {
                            CloudFileDao.Instance().deleteByActId(activity.getActid());
                        }
                        // Setting the media statistic refresh time to 0 makes
                        // needRefreshMediaStatis report expired, so album statistics are fetched
                        // again.
                        RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bid, 0);

                        BabyData currBaby = BabyDao.Instance().queryBaby(bid);
                        if (currBaby != null) {
                            // The baby's activity count is decremented and clamped at 0: a stored
                            // null or 0 ends as 0, and 5 becomes 4. The same clamp is applied to
                            // the cached baby in afterResponse.
                            int number = currBaby.getActiNum() != null ? currBaby.getActiNum() : 0;
                            number = number - 1;
                            if (number < 0) {
                                number = 0;
                            }
                            currBaby.setActiNum(number);
                            BabyDao.Instance().update(currBaby);
                        }
                        // User messages about the deleted activity are removed from both the
                        // database and the cache.
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.deleteUserMsgByActIdInDb(finalActid);
                        msgMgr.deleteUserMsgByActIdInCache(finalActid);
                    }
                }

                @Override
                public void afterResponse(int id, int error, Object data, Bundle extras) {
                    if (error == 0) {
                        // Marks the bid's dynamic feed for refresh and removes the activity from
                        // the container bucket for the caller's year and month.
                        BTEngine.singleton().getSpMgr().getActivitySp().setBabyDynamicNeedRefresh(bid, true);
                        getOrCreateContainer(bid).deleteActivity(activity, year, month);
                        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                        BabyData currBaby = babyMgr.getBabyFromCache(bid);
                        if (currBaby != null) {
                            int number = currBaby.getActiNum() != null ? currBaby.getActiNum() : 0;
                            number = number - 1;
                            if (number < 0) {
                                number = 0;
                            }
                            currBaby.setActiNum(number);
                            babyMgr.updateBabyInCache(currBaby);
                        }
                    }
                    // Extras are filled for success and failure alike. activity.getActid() must be
                    // non-null here, because putLong unboxes it.
                    extras.putLong("actid", activity.getActid());
                    extras.putLong("bid", bid);
                }
            };
            mRPCClient.runPostHttps("/acti/del/single", params, null, CommonRes.class, responseListener);
            startUpload();
            return true;
        }
    }

    /**
     * Sends or stages one comment. For a local activity nothing goes to the server: a background
     * call returns 0, and a foreground call gives the comment a negative id, stores it as pending
     * and announces /acti/comment/reply/add. For a cloud activity, a foreground call stores the
     * pending copy the same way before the POST, and a background call reuses the id already on
     * the comment. Returns the comment's local id, or 0.
     */
    private long addCommentInternal(final Activity activity, final Comment comment,
                                    final int year, final int month, boolean backGround, final boolean from,
                                    final boolean isModuleSkip, final boolean from_baby_dynamic) {
        if (activity == null) {
            return 0;
        }
        boolean local = isLocal(activity);
        if (local) {
            if (backGround) {
                return 0;
            }
            long commentid = 0;
            // The request id is negated to make the local id. deleteComment sends only ids of 0 or
            // more to the server, so a negative id is always deleted locally.
            commentid = -mRPCClient.generateRequestID();
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle extras = msg.getData();
            if (comment != null) {
                comment.setId(commentid);
                CommentEx ex = new CommentEx(activity, comment, year, month);
                LocalActCommentDao.Instance().insertComment(ex);
            }
            extras.putBoolean("from", from);
            BTEngine.singleton().getMessageLooper().sendMessage("/acti/comment/reply/add", msg);
            return commentid;
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            long actid = activity.getActid() != null ? activity.getActid() : 0;
            long bid = activity.getBID() != null ? activity.getBID() : 0;
            if (bid > 0) {
                params.put("bid", bid);
            }
            params.put("actid", actid);
            params.put("secret", activity.getSecret());
            // type 0 is sent in the parameters, and the comment itself is the POST body.
            params.put("type", 0);

            long commentid = 0;
            final long bid2 = bid;
            if (!backGround) {
                commentid = -mRPCClient.generateRequestID();
                if (comment != null) {
                    comment.setId(commentid);
                    CommentEx ex = new CommentEx(activity, comment, year, month);
                    LocalActCommentDao.Instance().insertComment(ex);
                }
            } else {
                // In a background call, comment must be non-null, since its id is read here.
                if (comment.getId() != null) {
                    commentid = comment.getId();
                }
            }
            final long finalCommentid = commentid;
            OnResponseListener responseListener = new OnResponseListener() {
                @Override
                public void onResponse(int id, int error, Object data) {
                    // Errors 1005 and 3007 are treated like success for the pending copy: it is
                    // deleted and will not be resent. The activity itself is updated only on error
                    // 0.
                    if (error == 0 || error == 1005 || error == 3007) {
                        if (comment != null) {
                            LocalActCommentDao.Instance().deleteComment(activity.getActid(), comment.getId());
                        }

                        if (error == 0) {
                            CommentRes res = (CommentRes) data;
                            List<Comment> comments = activity.getCommentList();
                            if (comments == null) {
                                comments = new ArrayList<Comment>();
                                activity.setCommentList(comments);
                            }
                            if (res.getComment() != null) {
                                comments.add(res.getComment());
                            }
                            // Counts up from getCommentNum, which must be non-null for the
                            // unboxing.
                            activity.setCommentNum(activity.getCommentNum() + 1);
                            ActivityDao.Instance().update(activity);
                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                            msgMgr.updateUserMsgByActIdInDb(activity);
                            msgMgr.updateUserMsgByActIdInCache(activity);
                        }
                    }
                }

                @Override
                public void afterResponse(int id, int error, Object data, Bundle extras) {
                    // These extras are set whatever the error, so a receiver can match even a
                    // failed request to its activity.
                    extras.putLong("actid", activity.getActid());
                    extras.putString("secret", activity.getSecret());
                    extras.putInt("comment_type", 0);
                    extras.putBoolean("from", from);
                    extras.putBoolean("from_baby_dynamic", from_baby_dynamic);
                    extras.putBoolean("from_background", backGround);
                    extras.putBoolean("is_module_skip", isModuleSkip);

                    // commentid stays 0 unless the server returned a comment with an id.
                    // lcommentid always carries the local id assigned before the request.
                    long serverCommentId = 0;
                    if (error == 0) {
                        BTEngine.singleton().getSpMgr().getActivitySp().setBabyDynamicNeedRefresh(bid2, true);
                        CommentRes res = (CommentRes) data;
                        if (res.getComment() != null && res.getComment().getId() != null) {
                            serverCommentId = res.getComment().getId();
                        }
                        // Passing the same object as both old and new refreshes it in the
                        // container and, when it is selected, in TempMgr.
                        updateActivity(activity, activity, year, month);
                    }
                    extras.putLong("lcommentid", finalCommentid);
                    extras.putLong("commentid", serverCommentId);
                }
            };
            mRPCClient.runPostHttps("/acti/comment/reply/add",
                    params, comment, CommentRes.class, responseListener);
            return commentid;
        }
    }

    /**
     * Works like addCommentInternal but for quick likes, with two differences. A pending like is
     * updated in place when LocalActQuickLikeDao already has one and inserted otherwise, and a
     * type of 9999 goes to /acti/quicklike/remove instead of add. For a local activity only the
     * matching message is sent. For a cloud activity, the remove path returns the result of
     * runPostHttps and the add path returns the local like id.
     */
    public long addQuickLike(final Activity activity, final QuickLike ql,
            final int year, final int month, boolean backGround, final boolean from, final boolean from_baby_dynamic) {

        if (activity == null) {
            return 0;
        }
        final long bid;
        boolean local = isLocal(activity);
        if (local) {
            if (backGround) {
                return 0;
            }
            long comlikeid = 0;
            // Negative id from the request counter, as for comments.
            comlikeid = -mRPCClient.generateRequestID();
            int type = -1;
            if (ql != null) {
                ql.setId(comlikeid);
                if (ql.getType() != null) {
                    type = ql.getType();
                }
                QuickLikeEx ex = new QuickLikeEx(activity, ql, year, month);
                // Update first, insert only when no row changed, so at most one pending row per
                // update match is kept.
                if (LocalActQuickLikeDao.Instance().updateQuick(ex) <= 0) {
                    LocalActQuickLikeDao.Instance().insertQuick(ex);
                }
            }
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle extras = msg.getData();
            // ql is non-null whenever type is 9999, since type stays -1 otherwise.
            if (type == 9999) {
                extras.putInt("type", type);
                // getOwner is unboxed, so a remove request needs a non-null owner.
                extras.putLong("owner_id", ql.getOwner());
                BTEngine.singleton().getMessageLooper().
                        sendMessage("/acti/quicklike/remove", msg);
            } else {
                extras.putBoolean("from", from);
                BTEngine.singleton().getMessageLooper().
                        sendMessage("/acti/quicklike/add", msg);
            }
            return comlikeid;
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (activity.getBID() != null) {
                bid = activity.getBID();
            } else {
                bid = 0;
            }
            if (bid > 0) {
                params.put("bid", bid);
            }
            params.put("actid", activity.getActid());
            params.put("secret", activity.getSecret());
            long comlikeid = 0;
            if (!backGround) {
                // A foreground call stores the pending like before sending, so
                // startUploadLocalComment can resend it if this request fails.
                comlikeid = -mRPCClient.generateRequestID();
                if (ql != null) {
                    ql.setId(comlikeid);
                    QuickLikeEx ex = new QuickLikeEx(activity, ql, year, month);
                    if (LocalActQuickLikeDao.Instance().updateQuick(ex) <= 0) {
                        LocalActQuickLikeDao.Instance().insertQuick(ex);
                    }
                }
            } else {
                // A background call reuses the id stored on ql, so ql must be non-null there.
                if (ql.getId() != null) {
                    comlikeid = ql.getId();
                }
            }
            final long finalComLikeid = comlikeid;
            int type = -1;
            if (ql != null && ql.getType() != null) {
                type = ql.getType();
            }
            if (type == 9999) {
                final int finalType = type;
                OnResponseListener responseListener = new OnResponseListener() {
                    @Override
                    public void onResponse(int id, int error, Object data) {
                        QuickLike quickLike = LocalActQuickLikeDao.Instance()
                                .queryQuick(activity.getActid(), ql.getOwner());
                        int isQuickLikeDel = -1;
                        if (quickLike != null && quickLike.getType() != null) {
                            isQuickLikeDel = quickLike.getType();
                        }
                        // Guards against a stale response. If the pending like now stored for this
                        // owner has a different type from the one sent, this response is ignored.
                        // If the pending row is gone, the stored type reads as -1 and a 9999
                        // response is ignored too.
                        if (isQuickLikeDel != finalType) {
                            return;
                        }
                        // On 0 or 1005 the pending row is dropped. Only on 0 is this owner's entry
                        // removed from the activity's like list and the activity saved.
                        if (error == 0 || error == 1005) {
                            LocalActQuickLikeDao.Instance().deleteQuickLike(activity.getActid(), ql.getId());
                            if (error == 0) {
                                List<QuickLike> likeList = activity.getLikeList();
                                if (likeList != null) {
                                    for (QuickLike likeItem : likeList) {
                                        if (likeItem == null || likeItem.getOwner() == null ||
                                                ql.getOwner() == null) {
                                            continue;
                                        }
                                        if (likeItem.getOwner().longValue() == ql.getOwner().longValue()) {
                                            if (likeItem.getType() != null &&
                                                    ql.getType() != null) {
                                                // The list is changed inside the for-each loop, but
                                                // break follows at once, so the iterator is not
                                                // advanced again.
                                                likeList.remove(likeItem);
                                                ActivityDao.Instance().update(activity);
                                                MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                                msgMgr.updateUserMsgByActIdInDb(activity);
                                                msgMgr.updateUserMsgByActIdInCache(activity);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int id, int error, Object data, Bundle extras) {
                        extras.putLong("actid", activity.getActid());
                        extras.putString("secret", activity.getSecret());
                        // ql.getType() is 9999 on this path, so unboxing it is safe.
                        extras.putInt("type", ql.getType());
                        extras.putLong("owner_id", ql.getOwner());
                        extras.putBoolean("from_baby_dynamic", from_baby_dynamic);
                        if (error == 0) {
                            BTEngine.singleton().getSpMgr().getActivitySp().setBabyDynamicNeedRefresh(bid, true);
                            updateActivity(activity, activity, year, month);
                        }
                    }
                };
                return mRPCClient.runPostHttps("/acti/quicklike/remove", params, null,
                        CommonRes.class, responseListener);
            } else {
                final int finalType = type;
                OnResponseListener responseListener = new OnResponseListener() {
                    @Override
                    public void onResponse(int id, int error, Object data) {
                        // With no ql there is no pending row to reconcile.
                        if (ql == null) {
                            return;
                        }
                        QuickLike quickLike = LocalActQuickLikeDao.Instance()
                                .queryQuick(activity.getActid(), ql.getOwner());
                        int isQuickLikeDel = -1;
                        if (quickLike != null && quickLike.getType() != null) {
                            isQuickLikeDel = quickLike.getType();
                        }
                        // Same stale guard as the remove path. When no pending row exists, the
                        // response is ignored unless -1 was sent.
                        if (isQuickLikeDel != finalType) {
                            return;
                        }
                        if (error == 0 || error == 1005) {
                            LocalActQuickLikeDao.Instance().deleteQuickLike(activity.getActid(), ql.getId());
                            if (error == 0) {
                                QuickLikeRes res = (QuickLikeRes) data;
                                if (res != null) {
                                    QuickLike responseQuickLike = res.getQuickLike();
                                    if (responseQuickLike != null) {
                                        long responseQuickLikeOwner = 0L;
                                        if (responseQuickLike.getOwner() != null) {
                                            responseQuickLikeOwner = responseQuickLike.getOwner();
                                        }
                                        List<QuickLike> likeList = activity.getLikeList();
                                        if (likeList == null) {
                                            likeList = new ArrayList<QuickLike>();
                                            activity.setLikeList(likeList);
                                        }
                                        boolean aleardyList = false;
                                        long owerId = 0L;
                                        // Replaces the existing entry from the same owner, so each
                                        // owner appears at most once in the like list. A null
                                        // owner in the response counts as 0.
                                        for (int i = 0; i < likeList.size(); i++) {
                                            QuickLike likeItem = likeList.get(i);
                                            if (likeItem != null) {
                                                if (likeItem.getOwner() != null) {
                                                    owerId = likeItem.getOwner();
                                                    if (owerId == responseQuickLikeOwner) {
                                                        likeList.set(i, responseQuickLike);
                                                        aleardyList = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (!aleardyList) {
                                            likeList.add(responseQuickLike);
                                        }
                                        ActivityDao.Instance().update(activity);
                                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                        msgMgr.updateUserMsgByActIdInDb(activity);
                                        msgMgr.updateUserMsgByActIdInCache(activity);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int id, int error, Object data, Bundle extras) {
                        // ql.getOwner() is unboxed, so a non-null ql must also have a non-null
                        // owner here.
                        extras.putLong("owner_id", ql == null ? 0 : ql.getOwner());
                        extras.putBoolean("from_baby_dynamic", from_baby_dynamic);
                        extras.putLong("actid", activity.getActid());
                        extras.putString("secret", activity.getSecret());
                        extras.putBoolean("from", from);
                        extras.putBoolean("from_background", backGround);

                        long remoteQuickLikeId = 0L;
                        if (error == 0) {
                            BTEngine.singleton().getSpMgr().getActivitySp().setBabyDynamicNeedRefresh(bid, true);
                            QuickLikeRes res = (QuickLikeRes) data;
                            if (res != null) {
                                QuickLike remoteQuickLike = res.getQuickLike();
                                if (remoteQuickLike != null && remoteQuickLike.getId() != null) {
                                    remoteQuickLikeId = remoteQuickLike.getId();
                                }
                            }
                            updateActivity(activity, activity, year, month);
                        }
                        // commentid carries the server's like id, or 0 on failure; lcommentid
                        // carries the local id assigned before the request.
                        extras.putLong("commentid", remoteQuickLikeId);
                        extras.putInt("type", finalType);
                        extras.putLong("lcommentid", finalComLikeid);
                    }
                };
                mRPCClient.runPostHttps("/acti/quicklike/add", params, ql,
                        QuickLikeRes.class, responseListener);
                return finalComLikeid;
            }
        }
    }

    /**
     * Only text comments (COMMENT_TYPE_TEXT) are sent, always as a foreground call. Other types,
     * or a null comment, return 0.
     */
    public long replyComment(Activity activity, Comment comment, int year, int month,
                             boolean from, boolean isModuleSkip, boolean from_baby_dynamic) {
        if (activity == null) {
            return 0;
        }
        long ret = 0;
        if (comment != null && comment.getType() == IActivity.COMMENT_TYPE_TEXT) {
            ret = addCommentInternal(activity, comment, year, month, false, from, isModuleSkip, from_baby_dynamic);
        }
        return ret;
    }

    /**
     * On a cloud activity, ids of 0 or more are deleted on the server, and the pending local copy
     * is removed at once. The cached comment list is pruned only after success, with the count set
     * to the list size. Negative ids, and any id on a local activity, are pending entries: they
     * are deleted from LocalActCommentDao and announced under the same message name, with 1
     * returned.
     */
    public int deleteComment(final Activity activity, long commentid, final int year, final int month,
                             final boolean from, final boolean from_baby_dynamic) {
        if (activity == null) {
            return 0;
        }
        int ret = 0;
        // Negative ids come from addCommentInternal and exist only on the device, so sending them
        // to the server is skipped.
        if (commentid >= 0 && !isLocal(activity)) {
            final long bid = activity.getBID() != null ? activity.getBID() : 0;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("id", commentid);
            params.put("actid", activity.getActid());
            if (bid > 0) {
                params.put("bid", bid);
            }
            final long finalCommentid = commentid;
            LocalActCommentDao.Instance().deleteComment(activity.getActid(), commentid);
            OnResponseListener responseListener = new OnResponseListener() {
                @Override
                public void onResponse(int id, int error, Object data) {
                    if (error == 0) {
                        List<Comment> comments = activity.getCommentList();
                        if (comments != null) {
                            for (int i = 0; i < comments.size(); i++) {
                                Comment comment = comments.get(i);
                                if (comment != null && comment.getId() != null) {
                                    if (comment.getId() == finalCommentid) {
                                        comments.remove(i);
                                        break;
                                    }
                                }
                            }
                            activity.setCommentList(comments);
                            // The count is set from the list size instead of being decremented, so
                            // it matches the cached list even when the id was not found in it.
                            activity.setCommentNum(comments.size());
                        } else {
                            activity.setCommentNum(0);
                        }
                        ActivityDao.Instance().update(activity);
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByActIdInDb(activity);
                        msgMgr.updateUserMsgByActIdInCache(activity);
                    }
                }

                @Override
                public void afterResponse(int id, int error, Object data, Bundle extras) {
                    // The extras and the container update are applied only on success; a failed
                    // delete sends an empty extras bundle.
                    if (error == 0) {
                        BTEngine.singleton().getSpMgr().getActivitySp().setBabyDynamicNeedRefresh(bid, true);
                        extras.putLong("commentId", finalCommentid);
                        extras.putLong("actid", activity.getActid());
                        extras.putBoolean("from", from);
                        extras.putBoolean("from_baby_dynamic", from_baby_dynamic);
                        updateActivity(activity, activity, year, month);
                    }
                }
            };
            // ret is the value runPostHttps returns for this request.
            ret = mRPCClient.runPostHttps("/acti/comment/delete", params,
                    null, CommentRes.class, responseListener);
        } else {
            LocalActCommentDao.Instance().deleteComment(activity.getActid(), commentid);
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle extras = msg.getData();
            extras.putLong("actid", activity.getActid());
            extras.putLong("commentId", commentid);
            extras.putBoolean("from", from);
            BTEngine.singleton().getMessageLooper().sendMessage("/acti/comment/delete", msg);
            ret = 1;
        }
        return ret;
    }

    /**
     * Pages comments oldest first, 20 at a time. A startId above 0 asks from startId + 1, so
     * startId 41 sends start 42. Local activities return 0 without a request. The response is not
     * cached here; only count and refresh go into the extras.
     */
    public int requestCommentList(final Activity activity, long startId, final boolean refresh) {
        if (activity == null) {
            return 0;
        }
        int ret = 0;
        if (!isLocal(activity)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("actid", activity.getActid());
            params.put("secret", activity.getSecret());
            if (startId > 0) {
                params.put("start", startId + 1);
            }
            final long bid = activity.getBID() != null ? activity.getBID() : 0;
            if (bid > 0) {
                params.put("bid", bid);
            }
            final int count = 20;
            params.put("count", count);
            params.put("order", "ASC");
            OnResponseListener responseListener = new OnResponseListener() {
                @Override
                public void onResponse(int id, int error, Object data) {}

                @Override
                public void afterResponse(int id, int error, Object data, Bundle extras) {
                    extras.putInt("count", count);
                    extras.putBoolean("refresh", refresh);
                }
            };
            ret = mRPCClient.runGetHttps("/acti/comment/get", params,
                    CommentListRes.class, responseListener, null);
        }
        return ret;
    }

    /**
     * Refreshes the all-month activity list for cmd with all media (7), and the statistics for the
     * whole range (year and month 0).
     */
    public void refreshAll(long bid, String cmd) {
        requestActivityListInternal(bid, cmd, 0, 0, true, 7);
        refreshStatisFromCloud(bid, 0, 0);
    }

    /**
     * The first-time list always covers year and month 0.
     */
    public int refreshFirstTimeList(long bid) {
        return refreshActivityList(bid, "firsttime", 0, 0);
    }

    public int refreshActivityList(long bid, String cmd, int year, int month) {
        return requestActivityListInternal(bid, cmd, year, month, true, 7);
    }

    public int refreshActivityList(long bid, String cmd, int year, int month, int mediaType) {
        return requestActivityListInternal(bid, cmd, year, month, true, mediaType);
    }

    /**
     * These flags come from the container, which is created if missing. A new container reports
     * the container's default for these flags.
     */
    public boolean hasMoreFirstTimeOnCloud(long bid) {
        ActivityContainer container = getOrCreateContainer(bid);
        return container.hasMoreFirstTimeOnCloud();
    }

    public boolean hasMoreSearchOnCloud(long bid) {
        ActivityContainer container = getOrCreateContainer(bid);
        return container.hasMoreSearchOnCloud();
    }

    public boolean hasMoreActivityOnCloud(long bid, int year, int month) {
        return hasMoreActivityOnCloud(bid, year, month, 7);
    }

    public boolean hasMoreActivityOnCloud(long bid, int year, int month, int mediaType) {
        ActivityContainer container = getOrCreateContainer(bid);
        return container.hasMoreActivityOnCloud(year, month, mediaType);
    }

    /**
     * Reads the cached first-time list and falls back to at most 20 rows from the database. The
     * more-on-cloud flag is set from the size of whichever list is returned: 20 rows means more
     * may exist, fewer means none. Only a non-empty database result is cached.
     */
    public List<Activity> getFirstTimeList(long bid) {
        ActivityContainer container = getOrCreateContainer(bid);
        List<Activity> acts = container.getFirstTimeList();
        if (acts == null) {
            acts = ActivityDao.Instance().queryFirstTimeList(bid, Integer.toString(ACTIVITY_REQUEST_COUNT));
            if (acts != null && acts.size() > 0) {
                container.addFirstTimeList(acts);
            }
        }
        int count = acts != null ? acts.size() : 0;
        container.setMoreFirstTimeOnCloudFlag(count >= ACTIVITY_REQUEST_COUNT);
        return acts;
    }

    /**
     * Search results exist only in memory. The flag is updated only when a list exists.
     */
    public List<Activity> getSearchActList(long bid) {
        ActivityContainer container = getOrCreateContainer(bid);
        List<Activity> acts = container.getSearchList();
        if (acts != null) {
            int count = acts.size();
            container.setMoreSearchOnCloudFlag(count >= ACTIVITY_SEARCH_REQUEST_COUNT);
        }
        return acts;
    }

    public List<Activity> getActivityList(long bid, int year, int month) {
        return getActivityList(bid, year, month, 7);
    }

    /**
     * Checks the cache first, then the database. With year and month both 0, the newest 20 cloud
     * rows are merged with all local rows through mergeActivityLists. The ALL_TYPE_YEAR_MONTH and
     * ALL_TYPE_FAV pair queries without time bounds, and anything else is limited to that month's
     * start and end. A non-empty result is cached with its more-on-cloud flag; an empty one is
     * returned but not cached, so the next call queries again.
     */
    public List<Activity> getActivityList(long bid, int year, int month, int mediaType) {
        ActivityContainer container = getOrCreateContainer(bid);
        List<Activity> acts = container.getActivityList(year, month, mediaType);
        if (acts == null) {
            if (year == 0 && month == 0) {
                // The boolean chooses cloud rows (true) or local rows (false). Local rows have no
                // limit, so every pending activity is included.
                List<Activity> cloudActs = ActivityDao.Instance().queryActivityList(bid, true, mediaType, Integer.toString(ACTIVITY_REQUEST_COUNT));
                List<Activity> localActs = ActivityDao.Instance().queryActivityList(bid, false, mediaType, null);
                acts = mergeActivityLists(cloudActs, localActs, false);
            } else {
                Long start = null;
                Long end = null;
                if (year == ALL_TYPE_YEAR_MONTH && month == ALL_TYPE_FAV) {
                    end = null;
                    start = null;
                } else {
                    end = DateUtils.getMonthEndTimeForLong(year, month);
                    start = DateUtils.getMonthStartTimeForLong(year, month);
                }

                acts = ActivityDao.Instance().queryActivityList(bid, start, end, mediaType, Integer.toString(ACTIVITY_REQUEST_COUNT));
            }
            if (acts != null && acts.size() > 0) {
                container.addActivityList(year, month, mediaType, acts);
                int count = acts.size();
                container.setMoreActivityOnCloudFlag(year, month, mediaType, count >= ACTIVITY_REQUEST_COUNT);
            }
        }
        return acts;
    }

    /**
     * Builds the favourite list for bid from favorItems, one activity per distinct actid, found
     * through findActivity with the item's bid as the container key. Activities missing from the
     * container are skipped. Returns null when nothing is found, never an empty list.
     */
    public List<Activity> getFavActivityList(long bid) {
        List<Activity> localActs = null;
        List<FavorItem> items = getFavorItemsByBid(bid);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                FavorItem item = items.get(i);
                if (item != null) {
                    long actid = item.actId;
                    Activity activity = findActivity(item.bid, actid);
                    if (activity != null) {
                        if (localActs == null) {
                            localActs = new ArrayList<Activity>();
                        }
                        localActs.add(activity);
                    }
                }
            }
        }
        return localActs;
    }

    /**
     * Local rows for bid, all media types and no limit. getActLocalState counts these.
     */
    public List<Activity> getLocalActivityList(long bid) {
        return ActivityDao.Instance().queryActivityList(bid, false, 7, null);
    }

    public int getLocalActivityCount(long bid) {
        return ActivityDao.Instance().getLocalActivityCount(bid);
    }

    public List<Activity> getFailedActivityList(long bid) {
        return ActivityDao.Instance().queryFailedActivityList(bid);
    }

    public List<Activity> getLocalAndLastUploadActivityList(long bid, int actiTime) {
        return ActivityDao.Instance().queryLocalAndLastUploadActivityList(bid, actiTime);
    }

    public List<Activity> getLocalAndLastRunUploadActivityList(long bid) {
        List<Activity> list = ActivityDao.Instance().queryLocalAndLastRunUploadActivityList(bid);
        return list;
    }

    /**
     * Paging wrappers: refresh is false, so requestActivityListInternal moves the end bound below
     * the oldest cached activity.
     */
    public int requestMoreFirstTimeList(long bid) {
        return requestMoreActivity(bid, "firsttime", 0, 0);
    }

    public int requestMoreActivity(long bid, String cmd, int year, int month) {
        return requestActivityListInternal(bid, cmd, year, month, false, 7);
    }

    public int requestMoreActivity(long bid, String cmd, int year, int month, int mediaType) {
        return requestActivityListInternal(bid, cmd, year, month, false, mediaType);
    }

    /**
     * Cache first, then the statistics table. Only a non-empty database result is cached.
     */
    public List<ActivityStatis> getStatisList(long bid, int year, int month) {
        ActivityContainer container = getOrCreateContainer(bid);
        List<ActivityStatis> stats = container.getStatisList(year, month);
        if (stats == null) {
            stats = ActivityStatisDao.Instance().queryStatisList(bid, year, month);
            if (stats != null && stats.size() > 0) {
                container.addStatisList(year, month, stats);
            }
        }
        return stats;
    }

    /**
     * Writes the same statistic under media types 7, 1 and 2, the three values getMediaType can
     * produce, so every album view sees it.
     */
    public void updateMediaStatis(ActivityStatis stat) {
        ActivityMediaStatisDao.Instance().update(7, stat);
        ActivityMediaStatisDao.Instance().update(1, stat);
        ActivityMediaStatisDao.Instance().update(2, stat);
    }

    /**
     * getMediaType chooses the cache slot and table type. An empty cached list also triggers the
     * database read, and the more flag is set only when rows were found.
     */
    public List<ActivityStatis> getMediaStatisList(long bid, boolean hasPhoto, boolean hasVideo) {
        ActivityContainer container = getOrCreateContainer(bid);
        int type = getMediaType(hasPhoto, hasVideo);
        List<ActivityStatis> mediaStatis = container.getMediaStatisList(type);
        if (mediaStatis == null || mediaStatis.isEmpty()) {
            mediaStatis = ActivityMediaStatisDao.Instance().queryStatisList(bid, type);
            if (mediaStatis != null && mediaStatis.size() > 0) {
                container.addMediaStatisList(type, mediaStatis);
                int count = mediaStatis.size();
                container.setMoreMediaStatisOnCloudFlag(count >= MEDIA_STATIS_REQUEST_COUNT);
            }
        }
        return mediaStatis;
    }

    public int refreshMediaStatis(long bid, boolean hasPhoto, boolean hasVideo, boolean hasAudio) {
        return requestMediaStatisInternal(bid, hasPhoto, hasVideo, hasAudio, true);
    }

    public int requestMoreMediaStatis(long bid, boolean hasPhoto, boolean hasVideo, boolean hasAudio) {
        return requestMediaStatisInternal(bid, hasPhoto, hasVideo, hasAudio, false);
    }

    public boolean hasMoreMediaStatisOnCloud(long bid) {
        ActivityContainer container = getOrCreateContainer(bid);
        return container.hasMoreMediaStatisOnCloudFlag();
    }

    /**
     * Requests one page of album statistics. A refresh starts from the newest. Paging asks for the
     * month before the last cached entry, whose date is read as year * 100 + month: a last date of
     * 1205 gives YYYY 12 and MM 5, so month 4 of year 12 is requested, and 1201 rolls back to
     * month 12 of year 11. Without a usable cached date, the call becomes a refresh. hasAudio is
     * sent to the server but does not affect the cache type.
     */
    private int requestMediaStatisInternal(final long bid, final boolean hasPhoto,
            final boolean hasVideo, final boolean hasAudio, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);

        final int count = MEDIA_STATIS_REQUEST_COUNT;
        params.put("count", count);

        params.put("hasPhoto", hasPhoto);
        params.put("hasVideo", hasVideo);
        params.put("hasAudio", hasAudio);
        boolean doRefresh = refresh;
        int YYYY = 0;
        int MM = 0;
        int date = 0;
        if (doRefresh) {
            doRefresh = true;
            date = 0;
            YYYY = 0;
        } else {
            int type = getMediaType(hasPhoto, hasVideo);
            ActivityContainer container = getOrCreateContainer(bid);
            List<ActivityStatis> datas = container.getMediaStatisList(type);
            // The cached list is expected to run from newest to oldest, so its last entry is the
            // oldest month already held.
            if (datas != null && datas.size() > 0) {
                ActivityStatis mstat = datas.get(datas.size() - 1);
                Integer _date = mstat.getDate();
                if (_date != null) {
                    date = _date;
                    YYYY = date / 100;
                    MM = date - YYYY * 100;
                    if (MM == 1) {
                        MM = 12;
                        YYYY = YYYY - 1;
                    } else {
                        MM = MM - 1;
                    }
                    doRefresh = false;
                }
            }
            // A year or month of 0 or less, for example from a date below 100, falls back to a
            // refresh instead of sending invalid bounds.
            if (!doRefresh) {
                if (YYYY <= 0 || MM <= 0) {
                    YYYY = 0;
                    MM = 0;
                    doRefresh = true;
                }
            }
        }

        // year and month are sent only when paging, so a refresh omits both.
        if (YYYY > 0 && MM > 0) {
            params.put("year", YYYY);
            params.put("month", MM);
        }
        final boolean isRefresh = doRefresh;
        final int finalYYYY = YYYY;
        final int finalMM = MM;

        OnResponseListener responseListener = new OnResponseListener() {

            @Override
            public void onResponse(int id, int error, Object data) {
                if (error == 0) {
                    // payloads must be a list that accepts add, because summary entries are
                    // inserted into it below. Exceptions in this block are caught and logged.
                    List<ActivityStatis> payloads = ((ActivityStatisListRes) data).getList();
                    int type = getMediaType(hasPhoto, hasVideo);
                    try {
                        // Only on refresh, the refresh time is stored, and up to three summary
                        // entries are built from the latest liked, video and photo activities.
                        // Each gets a fixed date value, a negative count of -3, -2 or -1, and the
                        // matching photo and video totals. Each is inserted at index 0 in the
                        // order liked, video, photo, so the final order is photo, video, liked,
                        // then the server entries.
                        if (isRefresh) {
                            ActivityStatisListRes statisRes = (ActivityStatisListRes) data;
                            RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bid, System.currentTimeMillis());
                            Activity latestPhotoAct = null;
                            Activity latestVideoAct = null;
                            Activity latestLikeAct = null;
                            latestPhotoAct = statisRes.getLatestPhotoAct();
                            latestVideoAct = statisRes.getLatestVideoAct();
                            latestLikeAct = statisRes.getLatestLikeAct();
                            if (latestLikeAct != null) {
                                ActivityStatis stats = new ActivityStatis();
                                if (latestLikeAct.getUpdateTime() != null) {
                                    stats.setUpdateTime(latestLikeAct.getUpdateTime());
                                }
                                stats.setDate(30001229);
                                stats.setCount(-3);
                                stats.setBid(latestLikeAct.getBID());
                                int videoNum = 0;
                                if (statisRes.getLikeVideoNum() != null)
                                    videoNum = statisRes.getLikeVideoNum();
                                stats.setVideoNum(videoNum);
                                int photoNum = 0;
                                if (statisRes.getLikePhotoNum() != null)
                                    photoNum = statisRes.getLikePhotoNum();
                                stats.setPhotoNum(photoNum);
                                List<Activity> acts = new ArrayList<Activity>();
                                acts.add(latestLikeAct);
                                stats.setActList(acts);
                                payloads.add(0, stats);
                            }
                            if (latestVideoAct != null) {
                                ActivityStatis stats = new ActivityStatis();
                                if (latestVideoAct.getUpdateTime() != null) {
                                    stats.setUpdateTime(latestVideoAct.getUpdateTime());
                                }
                                stats.setDate(30001230);
                                stats.setCount(-2);
                                stats.setBid(latestVideoAct.getBID());
                                List<Activity> acts = new ArrayList<Activity>();
                                acts.add(latestVideoAct);
                                stats.setActList(acts);
                                int photoNum = 0;
                                stats.setPhotoNum(photoNum);
                                int videoNum = 0;
                                if (statisRes.getVideoNum() != null)
                                    videoNum = statisRes.getVideoNum();
                                stats.setVideoNum(videoNum);
                                payloads.add(0, stats);
                            }
                            if (latestPhotoAct != null) {
                                ActivityStatis stats = new ActivityStatis();
                                if (latestPhotoAct.getUpdateTime() != null) {
                                    stats.setUpdateTime(latestPhotoAct.getUpdateTime());
                                }
                                stats.setDate(30001231);
                                stats.setCount(-1);
                                stats.setBid(latestPhotoAct.getBID());
                                List<Activity> acts = new ArrayList<Activity>();
                                acts.add(latestPhotoAct);
                                stats.setActList(acts);
                                int videoNum = 0;
                                stats.setVideoNum(videoNum);
                                int photoNum = 0;
                                if (statisRes.getPhotoNum() != null)
                                    photoNum = statisRes.getPhotoNum();
                                stats.setPhotoNum(photoNum);
                                payloads.add(0, stats);
                            }

                            // The stored rows for this bid and type are replaced only on refresh.
                            // Paged results are kept in memory only.
                            ActivityMediaStatisDao.Instance().deleteByType(bid, type);
                            ActivityMediaStatisDao.Instance().insert(type, payloads);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                // A refresh empties all media statistics in the container, across all types. The
                // page is then appended to the cached list for this type, and the more flag is
                // true when the page had at least 20 entries.
                if (error == 0) {
                    ActivityContainer container = getOrCreateContainer(bid);
                    List<ActivityStatis> acts = ((ActivityStatisListRes) data).getList();
                    if (isRefresh) {
                        container.cleanMediaStatis();
                    }
                    container.setMoreMediaStatisOnCloudFlag(acts != null && acts.size() >= count);
                    int type = getMediaType(hasPhoto, hasVideo);
                    List<ActivityStatis> statis = container.getMediaStatisList(type);
                    if (statis == null) {
                        statis = new ArrayList<ActivityStatis>();
                    }
                    if (acts != null) {
                        statis.addAll(acts);
                    }
                    container.addMediaStatisList(type, statis);
                }
                // The request's year and month go into the extras, so a receiver can tell which
                // page arrived.
                extras.putLong("bid", bid);
                extras.putBoolean("refresh", isRefresh);
                extras.putInt("year", finalYYYY);
                extras.putInt("month", finalMM);
                extras.putInt("count", count);
            }
        };

        OnRunGetListener runget = new OnRunGetListener() {
            @Override
            public Object onRunGet(HashMap<String, Object> params) {
                return null;
            }
        };
        return mRPCClient.runGetHttps("/acti/album/statis/get", params,
                ActivityStatisListRes.class, responseListener, runget);
    }

    public int refreshStatis(long bid, int year, int month) {
        return refreshStatisFromCloud(bid, year, month);
    }

    /**
     * Updates the activity in its bid's container. When TempMgr's selected object has the same
     * actid, that selection is replaced with newAct. Returns early when oldAct's actid is null or
     * the bid has no container. Nothing is written to the database.
     */
    public void updateActivity(Activity oldAct, Activity newAct, int year, int month) {
        if (oldAct.getActid() == null) {
            BTLog.w("ActivityMgr", "oldActivity.getActid() == null");
            return;
        }
        ActivityContainer container = peekContainer(oldAct.getBID());
        if (container == null) {
            BTLog.w("ActivityMgr", "peekContainer == null");
            return;
        }
        container.updateActivity(oldAct, newAct, year, month);
        Activity tmpAct = null;
        long tmpActid = 0;
        try {
            tmpAct = (Activity) BTEngine.singleton().getTempMgr().getSelObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tmpAct != null && tmpAct.getActid() != null)
            tmpActid = tmpAct.getActid();
        // With no selection, tmpActid is 0, so newAct would replace the selection only if its
        // actid were 0.
        if (newAct != null && newAct.getActid() != null && newAct.getActid() == tmpActid) {
            BTEngine.singleton().getTempMgr().setSelObject(newAct);
        }
    }

    /**
     * Sets only the cached copy's local value. The database is not written here.
     */
    public void updateActivityStatus(long bid, long actid, int local, int errCode,
                                     int uploadState) {
        ActivityContainer container = peekContainer(bid);
        if (container == null) {
            BTLog.w("ActivityMgr", "peekContainer == null");
            return;
        }
        Activity act = container.findActivity(actid);
        if (act != null) {
            act.setLocal(local);
        }
    }

    /**
     * Matches by actid value. A null act, list or actid gives false.
     */
    private boolean containsActivity(Activity act, List<Activity> alActivities) {
        if (alActivities == null || act == null || act.getActid() == null) {
            return false;
        }
        for (Activity activity : alActivities) {
            if (activity != null && activity.getActid() != null &&
                    act.getActid().longValue() == activity.getActid().longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges two lists by descending actiTime, assuming each is newest first. An entry of list1
     * whose actid also occurs in list2 is dropped, so the list2 copy wins, and on equal times the
     * list2 entry comes first. ftOnly keeps only first-time activities. Example: list1 times [9,
     * 7, 4] and list2 [8, 4'], where 4' shares 4's actid, give [9, 8, 7, 4']. Returns null when
     * either list is null.
     */
    private List<Activity> mergeActivityLists(List<Activity> list1, List<Activity> list2, boolean ftOnly) {
        List<Activity> result = new ArrayList<Activity>();
        if (list1 == null || list2 == null) {
            return null;
        }
        int left = 0;
        int right = 0;
        int leftLength = list1.size();
        int rightLength = list2.size();
        // left only advances through the step at the bottom of the loop, and right only through
        // the branches that take a list2 entry, so each step consumes exactly one entry from one
        // side.
        while (left < leftLength || right < rightLength) {
            if (right < rightLength) {
                if (left >= leftLength) {
                    Activity act = list2.get(right);
                    if (ftOnly) {
                        if (isFirstTime(act)) {
                            result.add(act);
                        }
                    } else {
                        result.add(act);
                    }
                    right++;
                    continue;
                }
                Activity act1 = list1.get(left);
                Activity act2 = list2.get(right);
                if (act1 != null && act2 != null) {
                    // An act1 that is strictly newer is taken from list1 and left advances;
                    // otherwise act2 is taken and right advances.
                    if (act1.getActiTime() != null && act2.getActiTime() != null && act1.getActiTime().getTime() > act2.getActiTime().getTime()) {
                        if (!containsActivity(act1, list2)) {
                            if (ftOnly) {
                                if (isFirstTime(act1)) {
                                    result.add(act1);
                                }
                            } else {
                                result.add(act1);
                            }
                        }
                    } else {
                        if (ftOnly) {
                            if (isFirstTime(act2)) {
                                result.add(act2);
                            }
                        } else {
                            result.add(act2);
                        }
                        right++;
                        continue;
                    }
                } else if (act1 == null && act2 != null) {
                    if (ftOnly) {
                        if (isFirstTime(act2)) {
                            result.add(act2);
                        }
                    } else {
                        result.add(act2);
                    }
                    right++;
                    continue;
                } else if (act1 == null) {
                    continue;
                } else {
                    if (!containsActivity(act1, list2)) {
                        if (ftOnly) {
                            if (isFirstTime(act1)) {
                                result.add(act1);
                            }
                        } else {
                            result.add(act1);
                        }
                    }
                }
            } else {
                // list2 is used up: the remaining list1 entries are added unless list2 already has
                // their actid.
                Activity act = list1.get(left);
                if (!containsActivity(act, list2)) {
                    if (ftOnly) {
                        if (isFirstTime(act)) {
                            result.add(act);
                        }
                    } else {
                        result.add(act);
                    }
                }
            }
            left++;
        }
        return result;
    }

    /**
     * Finds a container without creating one, so lookups here never evict another bid's cache.
     */
    private ActivityContainer peekContainer(long bid) {
        for (ActivityContainer container : containers) {
            if (container.getBid() == bid) {
                return container;
            }
        }
        return null;
    }

    private ActivityContainer removeContainer(long bid) {
        if (containers == null || containers.isEmpty()) {
            return null;
        }
        for (int i = 0; i < containers.size(); i++) {
            ActivityContainer container = containers.get(i);
            if (container != null && container.getBid() == bid) {
                return containers.remove(i);
            }
        }
        return null;
    }

    /**
     * Returns the bid's container, or creates one at the front of the list. At most three are
     * kept: with [A, B, C], a new D evicts C and gives [D, A, B]. Found containers are not moved,
     * so the evicted one is the oldest created, not the least recently used, and anything cached
     * only in it is lost.
     */
    private ActivityContainer getOrCreateContainer(long bid) {
        for (ActivityContainer container : containers) {
            if (container.getBid() == bid) {
                return container;
            }
        }
        if (containers.size() >= 3) {
            containers.remove(containers.size() - 1);
        }

        ActivityContainer container = new ActivityContainer();
        container.setBid(bid);
        containers.add(0, container);
        return container;
    }

    /**
     * Fetches statistics for bid for the given year and month, leaving out either one when it is 0
     * or less. On success the stored statistics for that scope are deleted and inserted again, and
     * the refresh time is recorded. For the whole range (both 0 or less), the baby data in the
     * response updates or inserts the baby row, and a missing baby deletes it. afterResponse
     * applies the same changes to BabyMgr's cache, replaces the container's statistics and sends a
     * baby list refresh.
     */
    private int refreshStatisFromCloud(long bid, int year, int month) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        if (year > 0) {
            params.put("year", year);
        }
        if (month > 0) {
            params.put("month", month);
        }
        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {
                if (error == 0) {
                    List<ActivityStatis> acts = null;
                    ActivityStatisDao.Instance().deleteAll(bid, year, month);
                    RefreshTimeDao.Instance().replaceActivityStatisRefreshTime(bid, year, month,
                            System.currentTimeMillis());
                    ActivityStatisListRes res = (ActivityStatisListRes) data;
                    if (res != null) {
                        acts = res.getList();
                        if (year <= 0 && month <= 0) {
                            BabyData baby = res.getBaby();
                            if (baby == null) {
                                BabyDao.Instance().delete(bid);
                            } else {
                                // Update first, insert only when no row changed, so the baby is
                                // stored once whether or not it existed.
                                if (BabyDao.Instance().update(baby) <= 0) {
                                    BabyDao.Instance().insert(baby);
                                }
                            }
                        }
                    }
                    ActivityStatisDao.Instance().insert(acts, year, month);
                }
            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                if (error == 0) {
                    List<ActivityStatis> acts = null;
                    ActivityStatisListRes res = (ActivityStatisListRes) data;
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    if (res != null) {
                        acts = res.getList();
                        if (year <= 0 && month <= 0) {
                            BabyData baby = res.getBaby();
                            if (baby == null) {
                                babyMgr.deleteBabyInCache(bid);
                            } else {
                                if (!babyMgr.updateBabyInCache(baby)) {
                                    babyMgr.addBabyInCahce(baby);
                                }
                            }
                        }
                    }
                    // The cached statistics for this scope are replaced, not merged, matching the
                    // database replacement above.
                    ActivityContainer container = getOrCreateContainer(bid);
                    container.cleanStatis(year, month);
                    container.addStatisList(year, month, acts);
                    List<BabyData> babies = babyMgr.getBabyList();
                    babyMgr.sendRefreshMsg(babies);
                }
                extras.putLong("bid", bid);
                extras.putInt("year", year);
                extras.putInt("month", month);
            }
        };
        return mRPCClient.runGetHttps("/acti/statis/get", params,
                ActivityStatisListRes.class, responseListener, null);
    }

    /**
     * Fetches one activity by actid and secret, with req sent as bid, and stores it as TempMgr's
     * selected object, where findActivity and updateActivity look for it. Nothing is written to
     * the database or the containers.
     */
    public int requestActivityInfo(final long req, long actid, String secret) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("actid", actid);
        params.put("bid", req);
        params.put("secret", secret);
        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {

            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                if (error == 0) {
                    ActivitySharedRes res = (ActivitySharedRes) data;
                    if (res != null) {
                        Activity act = res.getActivity();
                        BTEngine.singleton().getTempMgr().setSelObject(act);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/acti/info/get/shared",
                params, ActivitySharedRes.class, responseListener, null);
    }


    /**
     * Core list request for the timeline, first-time ("firsttime") and favourite ("babyLiked")
     * scopes. A refresh asks for the month window from DateUtils. Paging moves the end bound to 1
     * ms before the oldest cached activity, so an oldest actiTime of 5000 sends end 4999, and it
     * becomes a refresh when nothing is cached. For media types other than 7, outside firsttime,
     * bits 1, 2 and 4 become hasPhoto, hasVideo and hasAudio: 3 sends true, true, false.
     */
    private int requestActivityListInternal(final long bid, final String cmd, final int year, final int month,
                                            final boolean refresh, final int mediaType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scope", cmd);
        params.put("bid", bid);
        final int count;
        count = ACTIVITY_REQUEST_COUNT;
        params.put("count", count);

        Long end = null;
        Long start = null;
        // The favourite pair asks DateUtils for the window of year 0 and month 0 instead of its
        // own values.
        if (year == ALL_TYPE_YEAR_MONTH && month == ALL_TYPE_FAV) {
            end = DateUtils.getMonthEndTimeForLong(0, 0);
            start = DateUtils.getMonthStartTimeForLong(0, 0);
        } else {
            end = DateUtils.getMonthEndTimeForLong(year, month);
            start = DateUtils.getMonthStartTimeForLong(year, month);
        }
        boolean doRefresh = refresh;
        if (!doRefresh) {
            ActivityContainer container = getOrCreateContainer(bid);
            List<Activity> acts = null;
            if ("firsttime".equals(cmd)) {
                acts = container.getFirstTimeList();
            } else if ("babyLiked".equals(cmd)) {
                acts = getFavActivityList(bid);
            } else {
                acts = container.getActivityList(year, month, mediaType);
            }
            // Relies on cached lists being newest first and on their last activity having an
            // actiTime.
            if (acts != null && acts.size() > 0) {
                Activity act = acts.get(acts.size() - 1);
                end = act.getActiTime().getTime() - 1;
            } else {
                doRefresh = true;
            }
        }

        if (end != null) {
            params.put("end", end);
        }
        if (start != null) {
            params.put("start", start);
        }
        if (!"firsttime".equals(cmd) && mediaType != 7) {
            if ((mediaType & 1) == 1)
                params.put("hasPhoto", true);
            else
                params.put("hasPhoto", false);
            if ((mediaType & 2) == 2)
                params.put("hasVideo", true);
            else
                params.put("hasVideo", false);
            if ((mediaType & 4) == 4)
                params.put("hasAudio", true);
            else
                params.put("hasAudio", false);
        }
        final boolean isRefresh = doRefresh;
        final long finalStart = start != null ? start : 0;
        final long finalEnd = end != null ? end : 0;

        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {
                if (error == 0) {
                    // The refresh time is stored only on refresh, in the table matching the scope,
                    // so paging never makes a scope look fresher.
                    if (isRefresh) {
                        if ("firsttime".equals(cmd)) {
                            RefreshTimeDao.Instance().replaceFirstTimeRefreshTime(bid, System.currentTimeMillis());
                        } else if ("babyLiked".equals(cmd)) {
                            RefreshTimeDao.Instance().replaceFavRefreshTime(bid, year, month, mediaType,
                                    System.currentTimeMillis());
                        } else {
                            RefreshTimeDao.Instance().replaceActivityRefreshTime(bid, year, month, mediaType,
                                    System.currentTimeMillis());
                        }
                    }
                    List<Activity> payloadACTs = null;
                    ActivityListRes actRes = ((ActivityListRes) data);
                    if (actRes != null) {
                        payloadACTs = actRes.getList();
                        if (payloadACTs != null) {
                            // Server entries from recent uploads are marked again. Those in the
                            // last-run list get local -1; then those in the last-upload list get
                            // -2, which wins when an id is in both lists. resetUploadState later
                            // ages these values by createTime.
                            List<Long> runUploadActIds = ActivityDao.Instance().queryLastRunUploadActivityIds(bid);
                            if (runUploadActIds != null && runUploadActIds.size() > 0) {
                                for (int i = 0; i < runUploadActIds.size(); i++) {
                                    if (runUploadActIds.get(i) != null) {
                                        long actid = runUploadActIds.get(i);
                                        for (int j = 0; j < payloadACTs.size(); j++) {
                                            if (payloadACTs.get(j) != null && payloadACTs.get(j).getActid() != null &&
                                                    actid == payloadACTs.get(j).getActid()) {
                                                payloadACTs.get(j).setLocal(-1);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            List<Long> uploadActIds = ActivityDao.Instance().queryLastUploadActivityIds(bid);
                            if (uploadActIds != null && uploadActIds.size() > 0) {
                                for (int i = 0; i < uploadActIds.size(); i++) {
                                    if (uploadActIds.get(i) != null) {
                                        long actid = uploadActIds.get(i);
                                        for (int j = 0; j < payloadACTs.size(); j++) {
                                            if (payloadACTs.get(j) != null && payloadACTs.get(j).getActid() != null &&
                                                    actid == payloadACTs.get(j).getActid()) {
                                                payloadACTs.get(j).setLocal(-2);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    try {
                        long start1 = finalStart;
                        long end1 = finalEnd;
                        // When the page is full, start moves up to the oldest returned actiTime,
                        // so the range passed to the database replace matches the span this page
                        // actually covers. Example: a window from 1000 to 9000 and a full page
                        // whose oldest item is at 6000 passes 6000 and 9000.
                        if (payloadACTs != null && payloadACTs.size() >= count) {
                            start1 = payloadACTs.get(payloadACTs.size() - 1).getActiTime().getTime();
                        }
                        if ("firsttime".equals(cmd)) {
                            ActivityDao.Instance().replaceFirstTime(bid, payloadACTs,
                                    start1, end1);
                        } else if ("babyLiked".equals(cmd)) {
                            ActivityDao.Instance().replaceFavActivity(bid, payloadACTs, start1, end1);
                            // The favourite table is replaced over the same range as the activity
                            // rows, so the two stay aligned.
                            FavorFileDao.Instance().replace(bid, payloadACTs, start1, end1);
                        } else {
                            ActivityDao.Instance().replace(bid, payloadACTs,
                                    start1, end1, mediaType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                if (error == 0) {
                    ActivityContainer container = getOrCreateContainer(bid);
                    List<Activity> acts = ((ActivityListRes) data).getList();
                    if ("firsttime".equals(cmd)) {
                        // A first-time refresh drops the cached list and merges the response with
                        // local rows, keeping first-time ones only. Paged results are appended as
                        // they arrive.
                        if (isRefresh) {
                            container.removeFirstTimeList();
                            List<Activity> localActs = ActivityDao.Instance().
                                    queryActivityList(bid, false, mediaType, null);
                            acts = mergeActivityLists(acts, localActs, true);
                        }
                        // acts may be null when the response has no list or the merge has no
                        // input. After a refresh, a non-null merge result is a fresh list.
                        container.setMoreFirstTimeOnCloudFlag(acts != null && acts.size() >= count);
                        if (acts != null) {
                            container.addFirstTimeList(acts);
                        }
                    } else if ("babyLiked".equals(cmd)) {
                        // A favourite refresh rebuilds favorItems from scratch, while paging
                        // appends to it. Each returned activity is also updated in the container
                        // and expanded into one FavorItem per liked photo or video.
                        if (isRefresh) {
                            if (favorItems == null) {
                                favorItems = new ArrayList<FavorItem>();
                            } else {
                                favorItems.clear();
                            }
                        } else {
                            if (favorItems == null) {
                                favorItems = new ArrayList<FavorItem>();
                            }
                        }
                        int length = acts != null ? acts.size() : 0;
                        for (int i = 0; i < length; i++) {
                            Activity activity = acts.get(i);
                            if (activity != null) {
                                container.updateActivity(activity);
                                List<FavorItem> items = convertActivityToFavorItem(activity);
                                if (items != null) {
                                    favorItems.addAll(items);
                                }
                            }
                        }
                        // The flag uses the raw page length from the response.
                        container.setMoreActivityOnCloudFlag(year, month, mediaType, length >= count);
                        container.addActivityList(year, month, mediaType, acts);
                    } else {
                        // A timeline refresh empties the cached scope. Only the all-month view
                        // (year and month 0) merges in local rows, as getActivityList does for the
                        // same view.
                        if (isRefresh) {
                            container.cleanActivity(year, month, mediaType);
                            if (year == 0 && month == 0) {
                                List<Activity> localActs = ActivityDao.Instance().queryActivityList(bid, false,
                                        mediaType, null);
                                acts = mergeActivityLists(acts, localActs, false);
                            }
                        }
                        int length = acts != null ? acts.size() : 0;
                        container.setMoreActivityOnCloudFlag(year, month, mediaType, length >= count);
                        container.addActivityList(year, month, mediaType, acts);
                    }
                }
                // These extras are filled whatever the error, so a receiver always learns the
                // scope and whether it was a refresh.
                extras.putLong("bid", bid);
                extras.putBoolean("refresh", isRefresh);
                extras.putInt("year", year);
                extras.putInt("month", month);
                extras.putInt("count", count);
            }
        };

        // When offline and paging, the request is answered from the database using the same
        // params, with rc 0. Otherwise null is returned.
        OnRunGetListener runget = new OnRunGetListener() {
            @Override
            public Object onRunGet(HashMap<String, Object> params) {
                List<Activity> acts = null;
                boolean netAvail = BTNetWorkUtils.
                        networkIsAvailable(BTEngine.singleton().getContext());
                if (!netAvail && !isRefresh) {
                    acts = ActivityDao.Instance().queryActivityList(params);
                    if (acts != null) {
                        ActivityListRes res = new ActivityListRes();
                        res.setRc(0);
                        res.setList(acts);
                        return res;
                    }
                }
                return null;
            }
        };
        return mRPCClient.runGetHttps("/acti/get", params,
                ActivityListRes.class, responseListener, runget);
    }

    /**
     * Requests activities by invitation id. Nothing is cached; only the id goes into the extras.
     */
    public int requestActivityListByInvId(final long invId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("invId", invId);
        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {

            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                extras.putLong("item_id", invId);
            }
        };
        return mRPCClient.runGetHttps("/acti/get/by/invitation", params,
                ActivityListRes.class, responseListener, null);
    }

    /**
     * Searches activities for key, encoded with Utils.paramURIEncode, 20 per page, from start when
     * it is positive. Results are kept only in the container's search list: a refresh clears it
     * first, and the more flag is set when a page is full.
     */
    public int requestSearchActivityList(final long bid, final int start, String key,
                                         final boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        final int count = ACTIVITY_SEARCH_REQUEST_COUNT;
        params.put("count", count);
        params.put("bid", bid);
        if (start > 0) {
            params.put("start", start);
        }
        key = Utils.paramURIEncode(key);
        params.put("key", key);

        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {

            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                if (error == 0) {
                    ActivityContainer container = getOrCreateContainer(bid);
                    ActivitySearchRes res = (ActivitySearchRes) data;
                    if (res != null) {
                        List<Activity> acts = res.getList();
                        if (refresh) {
                            container.removeSearchList();
                        }
                        if (acts != null) {
                            container.setMoreSearchOnCloudFlag(acts.size() >= count);
                            container.addSearchList(acts);
                        }
                    }
                }
                extras.putLong("bid", bid);
                extras.putInt("count", count);
            }
        };
        return mRPCClient.runGetHttps("/acti/search/get", params,
                ActivitySearchRes.class, responseListener, null);
    }

    /**
     * Turns an activity's likeItems JSON, a list of item ids, into FavorItems for the matching
     * photo and video items, copying actid, bid and actiTime. JSON that does not parse is logged
     * and yields no items. Returns null rather than an empty list when nothing matches. Example:
     * likeItems "[11,12]" with photo 11 and audio 12 gives one FavorItem, for 11.
     */
    public List<FavorItem> convertActivityToFavorItem(Activity activity) {
        List<FavorItem> newFavItems = null;
        if (activity != null) {
            if (!TextUtils.isEmpty(activity.getLikeItems())) {
                long actid = activity.getActid() != null ? activity.getActid() : 0;
                long bid = activity.getBID() != null ? activity.getBID() : 0;
                long acTime = activity.getActiTime() != null ? activity.getActiTime().getTime() : 0;
                List<Long> ids = null;
                Gson gson = null;
                try {
                    gson = GsonUtil.createGson();
                    // The anonymous TypeToken subclass keeps the generic type List<Long> so Gson
                    // can build it.
                    Type type = new TypeToken<List<Long>>() {
                    }.getType();
                    ids = gson.fromJson(activity.getLikeItems(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<ActivityItem> actItmes = activity.getItemList();
                if (actItmes != null && !actItmes.isEmpty()) {
                    for (int i = 0; i < actItmes.size(); i++) {
                        ActivityItem actItem = actItmes.get(i);
                        if (actItem != null
                                && actItem.getItemid() != null
                                && actItem.getType() != null
                                && containsId(ids, actItem.getItemid())) {
                            if (actItem.getType() == IActivity.ITEM_TYPE_PHOTO || actItem.getType() == IActivity.ITEM_TYPE_VIDEO) {
                                FavorItem favItem = new FavorItem();
                                favItem.actId = actid;
                                favItem.bid = bid;
                                favItem.actiTime = acTime;
                                favItem.itemId = actItem.getItemid();
                                if (newFavItems == null) {
                                    newFavItems = new ArrayList<FavorItem>();
                                }
                                newFavItems.add(favItem);
                            }
                        }
                    }
                }
            }
        }
        return newFavItems;
    }

    /**
     * Null-safe membership test. Each Long is unboxed and compared by value.
     */
    private boolean containsId(List<Long> ids, long id) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i) != null && ids.get(i) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks one item as a favourite on the server. On success the database row is upserted
     * (update, or insert when no row changed) and the cache updated. A new cache entry goes before
     * the first entry with an older actiTime, which keeps favorItems newest first: times [300,
     * 200, 100] plus 250 give [300, 250, 200, 100]. If the item is already cached, only its
     * actiTime changes.
     */
    public void addFavorFiles(final long bid, final long actid, final long itemid, final long actiTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        params.put("actid", actid);
        params.put("itemid", itemid);
        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {
                if (error == 0) {
                    FavorItem favItem = new FavorItem();
                    favItem.actId = actid;
                    favItem.bid = bid;
                    favItem.itemId = itemid;
                    favItem.actiTime = actiTime;
                    if (FavorFileDao.Instance().update(favItem) <= 0) {
                        FavorFileDao.Instance().insert(favItem);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                if (error == 0) {
                    FavorItem item = findFavorItem(favorItems, bid, actid, itemid);
                    if (item == null) {
                        boolean insert = false;
                        if (favorItems == null) {
                            favorItems = new ArrayList<FavorItem>();
                        }
                        FavorItem favItem = new FavorItem();
                        favItem.actId = actid;
                        favItem.bid = bid;
                        favItem.itemId = itemid;
                        favItem.actiTime = actiTime;
                        for (int i = 0; i < favorItems.size(); i++) {
                            item = favorItems.get(i);
                            if (item != null) {
                                long t = item.actiTime;
                                if (actiTime > t) {
                                    insert = true;
                                    favorItems.add(i, favItem);
                                    break;
                                }
                            }
                        }
                        // No older entry was found, so the new one, the oldest so far, goes at the
                        // end.
                        if (!insert) {
                            favorItems.add(favItem);
                        }
                    } else {
                        item.actiTime = actiTime;
                    }
                }
                extras.putLong("bid", bid);
                extras.putLong("actid", actid);
                extras.putLong("itemid", itemid);
            }
        };
        mRPCClient.runPostHttps("/acti/item/like/add",
                params, null, CommonRes.class, responseListener);
    }

    /**
     * Removes a favourite. On success the row and the cache entry are deleted, and the item id is
     * taken out of the cached activity's likeItems JSON. That JSON is saved only when it actually
     * contained the id.
     */
    public void deleteFavorFiles(final long bid, final long actid, final long itemId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        params.put("actid", actid);
        params.put("itemid", itemId);
        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {
                if (error == 0) {
                    FavorFileDao.Instance().delete(bid, actid, itemId);
                }
            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                if (error == 0) {
                    removeFavorItem(bid, actid, itemId);
                    Activity activity = findActivity(bid, actid);
                    if (activity != null) {
                        Gson gson = null;
                        List<Long> ids = null;
                        boolean contain = false;
                        try {
                            gson = GsonUtil.createGson();
                            Type type = new TypeToken<List<Long>>() {
                            }.getType();
                            ids = gson.fromJson(activity.getLikeItems(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ids != null) {
                            for (int i = 0; i < ids.size(); i++) {
                                Long id1 = ids.get(i);
                                if (id1 != null) {
                                    // id1 is unboxed here, so the removal is by index and matches
                                    // on value.
                                    if (id1 == itemId) {
                                        ids.remove(i);
                                        contain = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (contain) {
                            activity.setLikeItems(GsonUtil.createGson().toJson(ids));
                            ActivityDao.Instance().update(activity);
                        }
                    }
                }
                extras.putLong("bid", bid);
                extras.putLong("actid", actid);
                extras.putLong("itemid", itemId);
            }
        };
        mRPCClient.runPostHttps("/acti/item/like/del",
                params, null, CommonRes.class, responseListener);
    }

    /**
     * Loads the view ranges for bid and stores them under uid, wrapped with the three built-in
     * ranges by buildPrivacyRanges. On success the whole privacy table is emptied, for every bid,
     * before the new list is inserted. On failure the built-in ranges alone are stored, and only
     * when nothing is stored yet for this bid and uid. afterResponse applies the same rules to the
     * cache.
     */
    public int requestActivityViewRanges(final long bid, final long uid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        OnResponseListener responseListener = new OnResponseListener() {

            @Override
            public void onResponse(int id, int error, Object data) {
                if (error == 0) {
                    ActivityPrivacyDao.Instance().deleteAll();
                    ActivityViewRangeListRes res = (ActivityViewRangeListRes) data;
                    if (res != null) {
                        List<ActivityViewRange> alRanges = buildPrivacyRanges
                                (res.getViewRangeList(), bid, uid);
                        ActivityPrivacyDao.Instance().insertList(alRanges);
                    }
                } else {
                    List<ActivityViewRange> alRanges = ActivityPrivacyDao.Instance().queryRanges(bid, uid);
                    if (alRanges == null || alRanges.isEmpty()) {
                        List<ActivityViewRange> defaultRanges =
                                buildPrivacyRanges(new ArrayList<ActivityViewRange>(), bid, uid);
                        ActivityPrivacyDao.Instance().insertList(defaultRanges);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                if (error == 0) {
                    ActivityViewRangeListRes res = (ActivityViewRangeListRes) data;
                    if (res != null) {
                        if (viewRangeCache == null) {
                            viewRangeCache = new ArrayMap<String, List<ActivityViewRange>>();
                        }
                        String key = createRangeKey(uid, bid);
                        viewRangeCache.remove(key);
                        List<ActivityViewRange> alRanges = buildPrivacyRanges(res.getViewRangeList(), bid, uid);
                        viewRangeCache.put(key, alRanges);
                    }
                } else {
                    // getActivityViewRanges may load the stored list into the cache here, so a
                    // failed request can still fill the cache from the database.
                    List<ActivityViewRange> alRanges = getActivityViewRanges(uid, bid);
                    if (alRanges == null || alRanges.isEmpty()) {
                        if (viewRangeCache == null) {
                            viewRangeCache = new ArrayMap<String, List<ActivityViewRange>>();
                        }
                        String key = createRangeKey(uid, bid);
                        viewRangeCache.remove(key);
                        List<ActivityViewRange> defaultRanges =
                                buildPrivacyRanges(new ArrayList<ActivityViewRange>(), bid, uid);
                        viewRangeCache.put(key, defaultRanges);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/acti/view/range/get", params,
                ActivityViewRangeListRes.class, responseListener, null);
    }

    /**
     * Deletes one range by id on the server. On success the row and the cached entry under uid and
     * bid are removed. The extras carry bid and id whatever the result.
     */
    public int requestDeleteActivityViewRange(final long bid, final long uid, final long id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        OnResponseListener responseListener = new OnResponseListener() {

            @Override
            public void onResponse(int requestId, int error, Object data) {
                if (error == 0) {
                    ActivityPrivacyDao.Instance().delete(bid, uid, id);
                }
            }

            @Override
            public void afterResponse(int requestId, int error, Object data, Bundle extras) {
                if (error == 0) {
                    removeViewRangeFromCache(uid, bid, id);
                }
                extras.putLong("bid", bid);
                extras.putLong("item_id", id);
            }
        };
        return mRPCClient.runPostHttps("/acti/view/range/delete", params,
                null, CommentRes.class, responseListener);
    }

    /**
     * Sends the edited range as the POST body. afterResponse compares the cached old copy with the
     * server copy and reports two flags in the extras. name is true when the new name is non-empty
     * and differs; ids is true when the uid lists differ as sets of values. The cached entry is
     * then replaced in place.
     */
    public int requestUpdateActivityViewRange(final ActivityViewRange range) {
        if (range == null) {
            return 0;
        }
        OnResponseListener responseListener = new OnResponseListener() {

            @Override
            public void onResponse(int id, int error, Object data) {
                if (error == 0) {
                    ActivityViewRangeRes res = (ActivityViewRangeRes) data;
                    if (res != null && res.getRange() != null) {
                        ActivityViewRange updatedRange = res.getRange();
                        ActivityPrivacyDao.Instance().update(updatedRange);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                boolean bname = false;
                boolean bids = false;
                String oldName = "";
                List<Long> oldIds = null;
                String newName = "";
                List<Long> newIds = null;
                ActivityViewRange oldRange = null;
                ActivityViewRange newRange = null;
                if (error == 0) {
                    ActivityViewRangeRes res = (ActivityViewRangeRes) data;
                    if (res != null && res.getRange() != null) {
                        long uid = range.getUid() != null ? range.getUid() : 0;
                        long bid = range.getBid() != null ? range.getBid() : 0;
                        long rangeId = range.getId() != null ? range.getId() : 0;
                        // The old copy is looked up only in the cache. Without it, oldName stays
                        // empty and any non-empty new name counts as changed.
                        oldRange = getActivityViewRange(uid, bid, rangeId);
                        newRange = res.getRange();
                        if (oldRange != null) {
                            oldName = oldRange.getName();
                            oldIds = oldRange.getUidList();
                        }
                        if (newRange != null) {
                            newName = newRange.getName();
                            newIds = newRange.getUidList();
                        }
                        bname = !TextUtils.isEmpty(newName) && !newName.equals(oldName);
                        // A block that runs once. Lists of equal size are sorted in place, which
                        // also reorders the cached old list and the response list, and are then
                        // compared element by element: [3, 1] against [1, 3] counts as unchanged,
                        // [1, 2] against [1, 4] as changed. A missing or empty old list counts as
                        // changed only if the new list has entries.
                        do {
                            if (oldIds != null && !oldIds.isEmpty()) {
                                if (newIds == null || newIds.isEmpty()) {
                                    bids = true;
                                } else {
                                    if (oldIds.size() == newIds.size()) {
                                        Collections.sort(oldIds);
                                        Collections.sort(newIds);
                                        for (int i = 0; i < oldIds.size(); i++) {
                                            Long oldId = oldIds.get(i);
                                            Long newId = newIds.get(i);
                                            if (!oldId.equals(newId)) {
                                                bids = true;
                                                break;
                                            }
                                        }
                                    } else {
                                        bids = true;
                                    }
                                }
                            } else {
                                if (newIds != null && !newIds.isEmpty()) {
                                    bids = true;
                                }
                            }
                        } while (false);
                        replaceViewRangeInCache(newRange);
                    }
                }

                // On failure newRange stays null, so only the two false flags are sent.
                if (newRange != null) {
                    extras.putLong("bid", newRange.getBid());
                    extras.putLong("item_id", newRange.getId());
                }
                extras.putBoolean("name", bname);
                extras.putBoolean("ids", bids);
            }
        };
        return mRPCClient.runPostHttps("/acti/view/range/update", null,
                range, ActivityViewRangeRes.class, responseListener);
    }

    /**
     * Adds a range. With hideOnly set, success only removes the bid from SpMgr's act-visible
     * entries, and the cache is left alone. Otherwise the stored -1002 range is deleted, the new
     * range inserted, and a fresh -1002 range inserted after it. In the cache the new range goes
     * just before the last entry, through addViewRangeToCache.
     */
    public int requestAddActivityViewRange(final ActivityViewRange range, final boolean hideOnly) {
        if (range == null) {
            return 0;
        }
        OnResponseListener responseListener = new OnResponseListener() {

            @Override
            public void onResponse(int id, int error, Object data) {
                if (error == 0) {
                    ActivityViewRangeRes res = (ActivityViewRangeRes) data;
                    if (res != null && res.getRange() != null) {
                        ActivityViewRange addedRange = res.getRange();
                        if (hideOnly) {
                            if (addedRange.getBid() != null) {
                                BTEngine.singleton().getSpMgr().getActivitySp()
                                        .removeActVisibleByBID(addedRange.getBid());
                            }
                        } else {
                            long bid = range.getBid() != null ? range.getBid() : 0;
                            long uid = range.getUid() != null ? range.getUid() : 0;

                            // The -1002 row is deleted and inserted again around the new range, so
                            // it is written after the new one.
                            ActivityPrivacyDao.Instance().delete(bid, uid, -1002L);
                            ActivityPrivacyDao.Instance().insert(addedRange);
                            ActivityViewRange selectRange = buildSelectRange(bid, uid);
                            ActivityPrivacyDao.Instance().insert(selectRange);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                ActivityViewRangeRes res;
                ActivityViewRange addedRange = null;
                if (error == 0 && !hideOnly) {
                    res = (ActivityViewRangeRes) data;
                    if (res != null && res.getRange() != null) {
                        addedRange = res.getRange();
                        addViewRangeToCache(addedRange);
                    }
                }
                if (addedRange != null) {
                    extras.putLong("bid", addedRange.getBid());
                    extras.putLong("item_id", addedRange.getId());
                }
            }
        };
        return mRPCClient.runPostHttps("/acti/view/range/add", null,
                range, ActivityViewRangeRes.class, responseListener);
    }

    /**
     * Wraps server ranges with the built-in ones and drops null entries. The result is the -1000
     * range first, then the -1001 range holding only the current user's uid, then the server
     * ranges in their order, and the -1002 range last. Both front entries are inserted at index 0,
     * self first, so public ends up before self. Names come from string resources, and the input
     * list is not modified.
     */
    private List<ActivityViewRange> buildPrivacyRanges
            (List<ActivityViewRange> alRanges, long bid, long uid) {
        if (alRanges == null) {
            alRanges = new ArrayList<ActivityViewRange>();
        }
        int size = alRanges.size();
        List<ActivityViewRange> ranges = new ArrayList<ActivityViewRange>(size);
        for (ActivityViewRange range : alRanges) {
            if (range == null) {
                continue;
            }
            ranges.add(range);
        }

        List<Long> selfUids = new ArrayList<Long>(1);
        long self_id = BTEngine.singleton().getUserMgr().getUID();
        selfUids.add(self_id);
        ActivityViewRange selfRange = new ActivityViewRange();
        selfRange.setId(-1001L);
        selfRange.setBid(bid);
        selfRange.setUid(uid);
        selfRange.setUidList(selfUids);
        selfRange.setName(context.getResources().getString(R.string.str_add_new_privacy_privacy));
        ranges.add(0, selfRange);

        List<Long> publicUids = new ArrayList<Long>(0);
        ActivityViewRange publicRange = new ActivityViewRange();
        publicRange.setId(-1000L);
        publicRange.setBid(bid);
        publicRange.setUid(uid);
        publicRange.setUidList(publicUids);
        publicRange.setName(context.getResources().getString(R.string.str_add_new_privacy_public));
        ranges.add(0, publicRange);

        List<Long> selectUids = new ArrayList<Long>(0);
        ActivityViewRange selectRange = new ActivityViewRange();
        selectRange.setId(-1002L);
        selectRange.setBid(bid);
        selectRange.setUid(uid);
        selectRange.setUidList(selectUids);
        selectRange.setName(context.getResources().getString(R.string.str_add_new_privacy_select));
        ranges.add(selectRange);
        return ranges;
    }

    /**
     * Builds the trailing -1002 range on its own, the same as the one buildPrivacyRanges appends.
     * requestAddActivityViewRange uses it to write that range back.
     */
    private ActivityViewRange buildSelectRange(long bid, long uid) {
        List<Long> selectUids = new ArrayList<Long>(0);
        ActivityViewRange selectRange = new ActivityViewRange();
        selectRange.setId(-1002L);
        selectRange.setBid(bid);
        selectRange.setUid(uid);
        selectRange.setUidList(selectUids);
        selectRange.setName(context.getResources().getString(R.string.str_add_new_privacy_select));
        return selectRange;
    }

    /**
     * An activity counts as local when its local value is greater than 0. Null, 0 and negative
     * values such as -1 or -2 count as not local.
     */
    public static boolean isLocal(Activity data) {
        boolean res = false;
        if (data != null) {
            Integer local = data.getLocal();
            if (local != null && local > 0) {
                res = true;
            }
        }
        return res;
    }

    /**
     * True only when getIsEdit returns exactly 0; null gives false.
     */
    public static boolean isEdit(Activity data) {
        boolean res = false;
        if (data != null) {
            Integer isEdit = data.getIsEdit();
            if (isEdit != null && isEdit == 0) {
                res = true;
            }
        }
        return res;
    }

    /**
     * data must be non-null. Same rule as the Activity overload: local only when the value is
     * greater than 0.
     */
    public static boolean isLocal(ActivityItem data) {
        Integer local = data.getLocal();
        return (local != null && local > 0);
    }

    public static boolean isLocal(int local) {
        return (local > 0);
    }

    /**
     * True when any item is of ITEM_TYPE_FIRSTTIME. The items themselves must be non-null.
     */
    public static boolean isFirstTime(Activity activity) {
        if (activity == null) {
            return false;
        }
        List<ActivityItem> items = activity.getItemList();
        if (items != null) {
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).getType() != null) {
                    if (items.get(j).getType() == IActivity.ITEM_TYPE_FIRSTTIME)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Package-private access for other engine classes. It creates the container when missing,
     * which may evict another bid's container.
     */
    ActivityContainer getActivityContainer(long bid) {
        return getOrCreateContainer(bid);
    }

    /**
     * Loads favorItems synchronously when the background load has not filled it yet, then looks up
     * the item.
     */
    public boolean isFavor(long bid, long actId, long itemId) {
        if (favorItems == null) {
            favorItems = FavorFileDao.Instance().queryAllItems();
        }
        FavorItem item = findFavorItem(favorItems, bid, actId, itemId);
        return item != null;
    }

    /**
     * Returns one FavorItem per distinct actid for bid. Later items for an actid already taken are
     * skipped, so the first one in favorItems decides the order.
     */
    private List<FavorItem> getFavorItemsByBid(long bid) {
        List<FavorItem> items = null;
        if (favorItems != null) {
            for (int i = 0; i < favorItems.size(); i++) {
                FavorItem item = favorItems.get(i);
                if (item != null && item.bid == bid) {
                    if (items == null) {
                        items = new ArrayList<FavorItem>();
                    }
                    if (!containsFavorItem(items, item)) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Equality here looks at bid and actId only, and ignores itemId.
     */
    private boolean containsFavorItem(List<FavorItem> items, FavorItem item) {
        if (items == null || items.isEmpty() || item == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            FavorItem _item = items.get(i);
            if (_item != null && _item.bid == item.bid && _item.actId == item.actId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns all liked item ids for one activity in favorItems order, or null when there are
     * none.
     */
    public List<Long> getLikeIds(long bid, long actId) {
        List<Long> ids = null;
        if (favorItems != null) {
            for (int i = 0; i < favorItems.size(); i++) {
                FavorItem item = favorItems.get(i);
                if (item != null && item.bid == bid && item.actId == actId) {
                    if (ids == null) {
                        ids = new ArrayList<Long>();
                    }
                    ids.add(item.itemId);
                }
            }
        }
        return ids;
    }

    /**
     * With a non-empty list, this is a plain search by bid, actid and itemid. With a null or empty
     * list, it checks the cached activity's likeItems JSON instead, and returns a new FavorItem
     * when the id is listed and the activity has that item. That FavorItem is not added to any
     * list.
     */
    private FavorItem findFavorItem(List<FavorItem> items, long bid, long actId, long itemId) {
        FavorItem item = null;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                FavorItem _item = items.get(i);
                if (_item != null && _item.bid == bid && _item.actId == actId && _item.itemId == itemId) {
                    return _item;
                }
            }
        } else {
            Activity activity = findActivity(bid, actId);
            Gson gson = null;
            List<Long> ids = null;
            try {
                gson = GsonUtil.createGson();
                Type type = new TypeToken<List<Long>>() {
                }.getType();
                ids = gson.fromJson(activity.getLikeItems(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean contain = containsId(ids, itemId);
            if (contain && Utils.getActiItem(activity.getItemList(), itemId) != null) {
                item = new FavorItem();
                item.actId = actId;
                item.bid = bid;
                item.actiTime = activity.getActiTime() != null ? activity.getActiTime().getTime() : 0;
                item.itemId = itemId;
            }
        }
        return item;
    }

    /**
     * Removes only the first entry matching all three ids.
     */
    private void removeFavorItem(long bid, long actId, long itemId) {
        if (favorItems == null || favorItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < favorItems.size(); i++) {
            FavorItem item = favorItems.get(i);
            if (item != null && item.bid == bid && item.actId == actId && item.itemId == itemId) {
                favorItems.remove(i);
                break;
            }
        }
    }

    /**
     * Stores the tip for bid, or removes it when the tip is null.
     */
    public void addTimelineTips(long bid, ActivityTip tip) {
        if (tip != null) {
            if (timelineTips == null) {
                timelineTips = new LongSparseArray<>();
            }
            timelineTips.put(bid, tip);
        } else {
            if (timelineTips != null) {
                timelineTips.remove(bid);
            }
        }
    }

    /*
     * tip经过了若干规则判定，没有删除动作与适用于时间线
     */
    public ActivityTip getTip(long bid) {
        // Returns the tip only inside its time window. A null begin or end leaves that side open,
        // and the bounds themselves count as inside. Display styles 10 and 11 also require that
        // the tip id is not recorded as deleted for this bid.
        if (timelineTips == null) {
            return null;
        }
        ActivityTip tip = timelineTips.get(bid);
        if (tip == null) {
            return null;
        }
        // A null display style or id counts as 0, so such a tip takes the time-window-only path.
        int displayStr = tip.getDisplayStyle() == null ? 0 : tip.getDisplayStyle();
        long id = tip.getId() == null ? 0 : tip.getId();
        if (displayStr == 10
                || displayStr == 11) {
            /*
             * 交付与需要邀请，判断是否在删除列表中
             */
            if (!BTEngine.singleton().getSpMgr().getActivitySp().isBabyActTipDeleted(bid, id)) {
                Date curData = new Date();
                if (tip.getBeginTime() == null || !curData.before(tip.getBeginTime())) {
                    if (tip.getEndTime() == null || !curData.after(tip.getEndTime())) {
                        return tip;
                    }
                }
            }
        } else {
            Date curData = new Date();
            if (tip.getBeginTime() == null || !curData.before(tip.getBeginTime())) {
                if (tip.getEndTime() == null || !curData.after(tip.getEndTime())) {
                    return tip;
                }
            }
        }
        return null;
    }

    /**
     * Records the current tip's id as deleted in SpMgr. The tip stays in timelineTips, and only
     * styles 10 and 11 check this record in getTip.
     */
    public void deleteActivityTipByBid(long bid) {
        if (timelineTips == null) {
            return;
        }
        ActivityTip tip = timelineTips.get(bid);
        if (tip == null) {
            return;
        }
        long id = tip.getId() == null ? 0 : tip.getId();
        BTEngine.singleton().getSpMgr().getActivitySp().setDeletedBabyActTip(bid, id);
    }

    /**
     * Deletes the bid's cloud activities from the database and drops its tip and container. Local
     * activities stay in the database.
     */
    public void deleteActivityByBid(long bid) {
        ActivityDao.Instance().deleteAllCloudActivity(bid);
        if (timelineTips != null) {
            timelineTips.remove(bid);
        }
        if (containers != null) {
            for (int i = 0; i < containers.size(); i++) {
                ActivityContainer container = containers.get(i);
                if (container != null) {
                    if (container.getBid() != null && container.getBid() == bid) {
                        container.cleanAll();
                        try {
                            // The loop stops right after this removal, so the shifted indexes are
                            // never read.
                            containers.remove(i);
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts photos for bid. Photo media statistics are summed, then activities in the all-month
     * list that are newer than the first statistic month add their type-0 item counts. Statistic
     * entries whose year segment is ALL_TYPE_YEAR are skipped while no month has been found yet.
     * The activity loop stops at the first activity not newer than that month, so it expects the
     * list newest first.
     */
    public int getPhotoNum(long bid) {
        List<ActivityStatis> mediaStatisList = getMediaStatisList(bid, true, false);
        int mediaCloudStatisYear = -1;
        int mediaCloudStatisMonth = -1;
        int photoNum = 0;
        if (mediaStatisList != null) {
            for (ActivityStatis statis : mediaStatisList) {
                if (statis == null) {
                    continue;
                }

                // Only the first ordinary entry sets the year and month boundary. Later entries
                // are summed without this check.
                if (mediaCloudStatisYear < 0 && mediaCloudStatisMonth < 0) {
                    int date[] = Utils.getDateSegment(statis.getDate());
                    if (date[0] == ALL_TYPE_YEAR) {
                        continue;
                    }
                    mediaCloudStatisYear = date[0];
                    mediaCloudStatisMonth = date[1];
                }
                photoNum += statis.getPhotoNum() == null ? 0 : statis.getPhotoNum();
            }
        }
        // getActivityList may read from the database and fill the container as a side effect.
        List<Activity> localActivities = getActivityList(bid, 0, 0);
        if (localActivities == null) {
            return photoNum;
        }
        for (Activity activity : localActivities) {
            if (activity == null) {
                continue;
            }
            // The month from BTDateUtils minus one is compared as it is with the month segment of
            // the statistic.
            int localActivityMonth = BTDateUtils.getMonth(activity.getActiTime()) - 1;
            int localActivityYear = BTDateUtils.getYear(activity.getActiTime());
            // Example: a boundary of year 12, month 4 counts an activity in year 12, month 5 or in
            // year 13, and stops at year 12, month 4.
            if (localActivityYear > mediaCloudStatisYear ||
                    (localActivityYear == mediaCloudStatisYear && localActivityMonth > mediaCloudStatisMonth)) {
                photoNum += Utils.getActiItemCount(activity.getItemList(),
                        0);
            } else {
                break;
            }
        }
        return photoNum;
    }

    /**
     * Drops and empties the bid's container. The database is not touched.
     */
    public void removeActivitiesInCache(long bid) {
        if (containers != null) {
            ActivityContainer container = removeContainer(bid);
            if (container != null) {
                container.cleanAll();
            }
        }
    }

    /**
     * Stops the uploads of the bid's local activities through requestEditLocalActivity, logging
     * any exception, and then deletes all the bid's activities from the database. Containers are
     * left to removeActivitiesInCache.
     */
    public void removeActivitiesInDbAndCancelUpload(long bid) {
        //取消掉本地创建的上传
        try {
            List<Activity> localActivities = ActivityDao.Instance().queryLocalActivityList(bid);
            if (localActivities != null && !localActivities.isEmpty()) {
                for (Activity activity : localActivities) {
                    if (activity != null && activity.getActid() != null) {
                        uploader.requestEditLocalActivity(activity.getActid());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivityDao.Instance().deleteActByBid(bid);
    }

    /**
     * Requests a photobook page with start cusId, end photoCount and count 25. The listener stores
     * nothing and adds no extras.
     */
    public int requestBookActivityList(long bid, long cusId, long photoCount) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        params.put("start", cusId);
        params.put("end", photoCount);
        final int count;
        count = 25;
        params.put("count", count);
        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {

            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {

            }
        };
        return mRPCClient.runGetHttps("/acti/get/for/print/photobook", params,
                ActivityListRes.class, responseListener, null);
    }

    /**
     * Finds cached first-time data under touchStampId whose FTid equals recordTime. Returns null
     * when requestFtList has not filled that key.
     */
    public FirstTimeData getFtData(long touchStampId, long recordTime) {
        if (ftListCache != null) {
            List<FirstTimeData> ftList = ftListCache.get(touchStampId);
            if (ftList != null) {
                for (FirstTimeData data : ftList) {
                    if (data != null && data.getFTid() != null && data.getFTid() == recordTime) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fetches first-time data with touchStampId sent as bid, from recordTime when it is positive.
     * On success the cached list for that key is replaced, not extended.
     */
    public int requestFtList(final long touchStampId, long recordTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", touchStampId);
        if (recordTime > 0) {
            params.put("recordTime", recordTime);
        }

        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public void onResponse(int id, int error, Object data) {

            }

            @Override
            public void afterResponse(int id, int error, Object data, Bundle extras) {
                if (error == 0) {
                    FtListRes res = (FtListRes) data;
                    if (res != null && res.getList() != null) {
                        if (ftListCache == null) {
                            ftListCache = new LongSparseArray<>();
                        }
                        ftListCache.put(touchStampId, res.getList());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/acti/ft/list/get", params,
                FtListRes.class, responseListener, null);
    }

    /**
     * Returns 7 when both flags are set, 1 for photo only, and 2 for video only or for neither
     * flag.
     */
    private int getMediaType(boolean hasPhoto, boolean hasVideo) {
        return hasPhoto && hasVideo ? 7 :
                (hasPhoto ? 1 : 2);
    }
}

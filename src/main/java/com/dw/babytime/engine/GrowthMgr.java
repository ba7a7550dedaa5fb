/*
 * Keeps an in-memory list of growth records for each baby, backed by GrowthDao, and keeps it in
 * step with the server through fetch, add, update and delete requests. On init, loadGrowthCache
 * fills growthCache from the database on BTInitExecutor. For each request, onResponse writes the
 * server result to the database and afterResponse updates growthCache, the activity container and
 * the response extras. A listener on the engine message looper starts refreshGrowthList, which
 * pages through the server from a stored last-update time and uses syncFlags so each baby has only
 * one fetch in flight. Methods that touch growthCache lock the manager instance, and static
 * helpers turn height and weight numbers into display strings.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.LongSparseArray;

import com.dw.babytime.R;
import com.dw.babytime.engine.dao.ActivityDao;
import com.dw.babytime.engine.dao.GrowthDao;
import com.dw.babytime.util.MathUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataListRes;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.dto.growth.IGrowth;
import com.dw.btime.engine.BTInitExecutor;
import com.dw.btime.engine.BaseMgr;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GrowthMgr extends BaseMgr {
    /**
     * Message what for a refresh of one baby; the message obj must then be a Long bid.
     */
    public final static int REFREDH = 100;
    /**
     * Serves as the server page size, the row limit for the database fallback in getGrowthList,
     * and the threshold at which refreshGrowthList asks for another page.
     */
    public static final int GROWTH_DATA_REQUEST_COUNT = 100;
    /**
     * Growth records keyed by bid; a bid may map to null or to an empty list when the database has
     * none, and getGrowthList then queries the database again.
     */
    private LongSparseArray<List<GrowthData>> growthCache;
    /**
     * Per-bid flags read by needSendMsg; a bid with no entry counts as true.
     */
    private LongSparseArray<Boolean> sendMsgFlags;
    /**
     * Per-bid "fetch in flight" flags; refreshGrowthList sets one before it sends and
     * afterResponse clears it, so a second refresh for the same bid returns 0 in the meantime.
     */
    private LongSparseArray<Boolean> syncFlags;

    /**
     * Handles "refresh_growth_list" messages: REFREDH refreshes one bid, and any other what value
     * is treated as a list of BabyData to check one by one.
     */
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                // Pregnancy records are skipped, so no growth fetch is sent for them.
                case REFREDH: {
                    if (!Utils.isPregnancy((Long) msg.obj))
                    {
                        refreshGrowthList((Long) msg.obj);
                    }
                }
                break;
                default: {
                    // Only babies whose growth time is newer than the stored last-update time are
                    // refreshed, so an unchanged list sends no requests.
                    List<BabyData> babyDatas = (List<BabyData>) msg.obj;
                    if (babyDatas != null && babyDatas.size() > 0) {
                        for (int i = 0; i < babyDatas.size(); i++) {
                            BabyData babyData = babyDatas.get(i);
                            if (!Utils.isPregnancy(babyData) && hasNewGrowth(babyData))
                                refreshGrowthList(babyData.getBID());
                        }
                    }
                }
                break;
            }
        }
    };
    /**
     * Registers the listener at construction, so refresh messages can arrive before init has
     * loaded the cache; uninit removes it.
     */
    GrowthMgr() {
        super("RPC-GrowthMgr");
        BTEngine.singleton().getMessageLooper()
                .registerReceiver("refresh_growth_list", messageListener);
    }

    /**
     * True only for a baby with RELATIVE_RIGHT_ALL whose server growth time is later than the
     * last-update time saved for its bid; refreshGrowthList saves that growth time after a short
     * final page, which makes this return false until the baby's growth time moves again.
     */
    private boolean hasNewGrowth(BabyData mBabyData) {
        if (mBabyData != null
            && Utils.getBabyRight(mBabyData) == IBaby.RELATIVE_RIGHT_ALL) {
            // A null bid or growth time becomes 0, so a baby with no growth time never counts as
            // new unless the stored time is negative.
            long bid = mBabyData.getBID() != null ? mBabyData.getBID() : 0;
            long lastUpdateTime = BTEngine.singleton().getSpMgr().getSettingSp()
                    .getLastUpdateGrowthTimeByBID(bid);
            long timeStamp = mBabyData.getGrowthTime() != null ? mBabyData.getGrowthTime().getTime()
                : 0;
            if (timeStamp > lastUpdateTime) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void init(Context context) {
        super.init(context);
        // The cache fill runs on BTInitExecutor, so init returns before growthCache holds the
        // database records.
        loadGrowthCache();
    }

    @Override
    public void uninit() {
        super.uninit();
        // Nulling the listener makes a second uninit call do nothing.
        if (messageListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
            messageListener = null;
        }
    }

    /**
     * Reads every stored bid and all of its rows, with no limit, then merges each row into the
     * cache: normal rows replace a cached row with the same id or are appended, and deleted rows
     * are removed.
     */
    private void loadGrowthCache() {
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GrowthDao gd = GrowthDao.Instance();
                ArrayList<Long> bids = gd.queryBids();
                if (bids != null) {
                    for (Long bid : bids) {
                        if (bid == null) {
                            continue;
                        }
                        List<GrowthData> growthList = gd.queryGrowthList(bid, null);
                        if (growthList != null && !growthList.isEmpty()) {
                            for (GrowthData growth : growthList) {
                                if (growth == null) {
                                    continue;
                                }
                                int status = growth.getStatus() == null ? 0 : growth.getStatus();
                                // Locks the same monitor as the synchronized cache methods, so the
                                // replace-or-add pair is not split by a concurrent getGrowthList
                                // or server callback.
                                synchronized (GrowthMgr.this) {
                                    if (status == IGrowth.GROWTH_NORMAL) {
                                        if (!replaceCachedGrowth(growth)) {
                                            addCachedGrowth(growth);
                                        }
                                    } else if (status == IGrowth.GROWTH_DELETED) {
                                        removeCachedGrowth(growth);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the flag stored by updateSendMsgMap for this bid, or true when none has been stored.
     */
    public boolean needSendMsg(long mBBID) {
        if (sendMsgFlags != null) {
            Boolean sendFalg = sendMsgFlags.get(mBBID);
            if (sendFalg != null) {
                return sendFalg;
            }
        }
        return true;
    }

    public void updateSendMsgMap(long mBBID, boolean needSend) {
        if (sendMsgFlags == null) {
            sendMsgFlags = new LongSparseArray<>();
        }
        sendMsgFlags.put(mBBID, needSend);
    }

    /**
     * Returns the cached list for bid, loading at most GROWTH_DATA_REQUEST_COUNT rows from
     * GrowthDao when the cache has none or an empty list; the list is sorted in place by record
     * time, so the cached list itself changes order and every caller shares it.
     */
    public synchronized List<GrowthData> getGrowthList(long bid, boolean ascending){
        List<GrowthData> growthList = null;
        if (growthCache != null) {
            growthList = growthCache.get(bid);
        }
        if (growthList == null || growthList.isEmpty()) {
            // The DAO takes the row limit as a string, here "100".
            growthList = GrowthDao.Instance().queryGrowthList(bid, Integer.toString(GROWTH_DATA_REQUEST_COUNT));
            if (growthCache == null) {
                growthCache = new LongSparseArray<>();
            }
            // The list the DAO returns is stored even when null or empty, so a later call queries
            // the database again.
            growthCache.put(bid, growthList);
        }
        // The comparator reads getRecordTime on each entry, so every record in a list of two or
        // more needs a record time.
        if (growthList != null && growthList.size() > 1) {
            Collections.sort(growthList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareRecordTime((GrowthData) o1, (GrowthData) o2);
                }

                private int compareRecordTime(GrowthData r1, GrowthData r2) {
                    // The sign of the millisecond difference is reduced to -1, 0 or 1, which
                    // avoids overflow from narrowing a long difference to int; with ascending
                    // false the sign is flipped so newer records come first.
                    long diff = r1.getRecordTime().getTime() - r2.getRecordTime().getTime();
                    int compareValue;
                    if (diff > 0) {
                        compareValue = 1;
                    } else if (diff < 0) {
                        compareValue = -1;
                    } else {
                        compareValue = 0;
                    }
                    if (!ascending) {
                        compareValue = 0 - compareValue;
                    }
                    return compareValue;
                }
            });
        }
        return growthList;
    }

    /**
     * Scans the ascending list and stops at the first record with a head value above 0; null heads
     * count as 0.
     */
    public boolean hasHead(long bid) {
        boolean hasHead = false;
        List<GrowthData> growthList = getGrowthList(bid, true);
        if (growthList != null) {
            for (GrowthData growth : growthList) {
                if (growth == null) {
                    continue;
                }
                int headDiameter = growth.getHead() != null ? growth.getHead() : 0;
                if (headDiameter > 0) {
                    hasHead = true;
                    break;
                }
            }
        }
        return hasHead;
    }

    /**
     * Replaces a cached record with the same id under the record's bid (0 when null); returns
     * false when that bid has no cached list or no matching id, and callers then add the record.
     */
    private synchronized boolean replaceCachedGrowth(GrowthData growthData) {
        if (growthData != null) {
            long bid = growthData.getBid() == null ? 0 : growthData.getBid();
            if (growthCache != null) {
                List<GrowthData> list = growthCache.get(bid);
                if (list != null) {
                    return replaceGrowthInList(list, growthData);
                }
            }
        }
        return false;
    }

    /**
     * Only a positive id can match, so records with a null or 0 id are never replaced and are
     * appended again by the callers.
     */
    private boolean replaceGrowthInList(List<GrowthData> list, GrowthData growthData) {
        if (growthData != null && list != null) {
            long gid = growthData.getId() == null ? 0 : growthData.getId();
            for (int i = 0; i < list.size(); i++) {
                GrowthData growth = list.get(i);
                if (growth == null) {
                    continue;
                }
                long temp = growth.getId() == null ? 0 : growth.getId();
                if (gid > 0 && gid == temp) {
                    list.set(i, growthData);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends the record to its bid's list, creating the map and list on first use; it does not
     * check for duplicates, which is why callers try replaceCachedGrowth first.
     */
    private synchronized void addCachedGrowth(GrowthData growth) {
        if (growth == null) {
            return;
        }
        if (growthCache == null) {
            growthCache = new LongSparseArray<>();
        }
        long bid = growth.getBid() == null ? 0 : growth.getBid();
        List<GrowthData> list = growthCache.get(bid);
        if (list == null) {
            list = new ArrayList<>();
            growthCache.put(bid, list);
        }
        list.add(growth);
    }

    /**
     * Removes the first cached record whose bid and id both match; null ids and bids are read as 0
     * for the lookup, while list entries with a null bid or id are skipped.
     */
    private synchronized void removeCachedGrowth(GrowthData growth) {
        if (growth == null) {
            return;
        }
        if (growthCache == null) {
            return;
        }
        long id = growth.getId() == null ? 0 : growth.getId();
        long bid = growth.getBid() == null ? 0 : growth.getBid();
        List<GrowthData> list = growthCache.get(bid);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GrowthData temp = list.get(i);
                if (temp == null) {
                    continue;
                }
                // Comparing the Long getter with a long unboxes it, so this compares values rather
                // than object identity.
                if (temp.getBid() == null || temp.getBid() != bid) {
                    continue;
                }
                if (temp.getId() == null || temp.getId() != id) {
                    continue;
                }
                list.remove(i);
                return;
            }
        }
    }

    /**
     * Clears the database, the cache and the sync flags; sendMsgFlags and the stored last-update
     * times are left as they are.
     */
    public synchronized void deleteAll() {
        GrowthDao gd = GrowthDao.Instance();
        gd.deleteAll();
        if (growthCache != null) {
            growthCache.clear();
            growthCache = null;
        }
        if (syncFlags != null) {
            syncFlags.clear();
            syncFlags = null;
        }
    }

    /**
     * False for any bid that has no flag, so the first refresh of a bid always goes out.
     */
    public boolean isSync(long bid) {
        if (syncFlags != null) {
            Boolean flag = syncFlags.get(bid);
            if (flag != null) {
                return flag;
            }
        }
        return false;
    }

    public void setSync(long bid, boolean sync) {
        if (syncFlags == null) {
            syncFlags = new LongSparseArray<>();
        }
        syncFlags.put(bid, sync);
    }

    /**
     * Fetches growth records changed since the stored last-update time, writes them to GrowthDao
     * and the cache, and asks for the next page while a full page comes back. Returns 0 when a
     * fetch for this bid is already in flight; otherwise it returns the value from runGetHttps.
     */
    public int refreshGrowthList(final long bid) {
        if (isSync(bid)) {
            return 0;
        }
        // Set before the request is built, so a second call for the same bid returns at once until
        // afterResponse clears the flag.
        setSync(bid, true);
        String url = "/growth/get/v1";
        HashMap<String, Object> uriParams = new HashMap<>();
        uriParams.put("count", GROWTH_DATA_REQUEST_COUNT);
        if (bid > 0) {
            uriParams.put("bid", bid);
        }
        // With no stored time (0), startUpdateTime is left out and the server list starts from the
        // beginning.
        long lastUpdateTime = BTEngine.singleton().getSpMgr().getSettingSp().getLastUpdateGrowthTimeByBID(bid);
        if (lastUpdateTime > 0) {
            uriParams.put("startUpdateTime", lastUpdateTime);
        }
        CloudCommand.OnResponseListener listener =
            new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int requestId, int error, Object data) {
                    // A failed request writes nothing to the database; normal records are updated,
                    // or inserted when the update changes no row, and deleted records are removed.
                    GrowthDataListRes growthRes =
                        error == 0 ? (GrowthDataListRes) data : null;
                    if (growthRes != null) {
                        List<GrowthData> list = growthRes.getList();
                        if (list != null) {
                            for (GrowthData growth : list) {
                                if (growth == null) {
                                    continue;
                                }
                                int status = growth.getStatus() == null ? 0 : growth.getStatus();
                                if (status == IGrowth.GROWTH_NORMAL) {
                                    if (GrowthDao.Instance().update(growth) <= 0) {
                                        GrowthDao.Instance().insert(growth);
                                    }
                                } else if (status == IGrowth.GROWTH_DELETED) {
                                    GrowthDao.Instance().delete(growth);
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterResponse(int requestId, int error, Object data,
                                          Bundle responseExtras) {
                    // Cleared first so the follow-up page request below is not rejected by isSync.
                    setSync(bid, false);
                    int count = 0;
                    if (error == 0) {
                        List<GrowthData> list = null;
                        GrowthDataListRes growthRes = (GrowthDataListRes) data;
                        if (growthRes != null) {
                            list = growthRes.getList();
                            if (list != null && !list.isEmpty()) {
                                count = list.size();
                                for (GrowthData growth : list) {
                                    if (growth == null) {
                                        continue;
                                    }
                                    int status = growth.getStatus() == null ? 0 : growth.getStatus();
                                    if (status == IGrowth.GROWTH_NORMAL) {
                                        if (!replaceCachedGrowth(growth)) {
                                            addCachedGrowth(growth);
                                        }
                                    } else if (status == IGrowth.GROWTH_DELETED) {
                                        removeCachedGrowth(growth);
                                    }
                                }
                            }
                        }
                        // A full page means more records may remain: the last record's update time
                        // becomes the new start and the next page is fetched. For example, 100
                        // records returned gives count 100, which meets the threshold and triggers
                        // another call; 40 records ends the paging.
                        if (count >= GROWTH_DATA_REQUEST_COUNT) {
                            // request left data
                            GrowthData growth = list.get(list.size() - 1);
                            long updateTime = growth.getUpdateTime() == null ? 0 : growth.getUpdateTime().getTime();
                            BTEngine.singleton().getSpMgr().getSettingSp().updateLastUpdateGrowthTime(bid, updateTime);
                            refreshGrowthList(bid);
                        } else {
                            // After a short page the baby's own growth time is saved as the
                            // last-update time, which is what hasNewGrowth compares against.
                            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(bid);
                            if (babyData != null && babyData.getGrowthTime() != null) {
                                long growthTime = babyData.getGrowthTime().getTime();
                                BTEngine.singleton().getSpMgr().getSettingSp().updateLastUpdateGrowthTime(bid, growthTime);
                            }
                        }
                    }
                    // Callers read "count" from the extras; it stays 0 on error or an empty page.
                    responseExtras.putInt("count", count);
                }
            };
        return mRPCClient.runGetHttps(url, uriParams, GrowthDataListRes.class, listener, null);
    }

    /**
     * Deletes one record on the server; on success it removes the growth row, its activity row and
     * the user messages for that activity id, then updates the activity container and the cache.
     * Returns 0 without a request for a null record or a non-positive bid or id.
     */
    public int removeGrowth(final GrowthData growth) {
        if (growth == null) {
            return 0;
        }
        final Long bid = growth.getBid();
        final Long gid = growth.getId();
        if (bid == null || gid == null || bid <= 0 || gid <= 0) {
            return 0;
        }
        String url = "/growth/delete";
        HashMap<String, Object> uriParams = new HashMap<>();
        if (gid > 0) {
            uriParams.put("id", gid);
        }
        if (bid > 0) {
            uriParams.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener =
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestId, int error, Object data) {
                        GrowthDataRes activityRes = (GrowthDataRes) data;
                        if (activityRes != null && error == 0) {
                            // The local delete uses the record passed in, not the one the server
                            // returns.
                            GrowthDao.Instance().delete(growth);
                            Activity act = activityRes.getActivity();
                            if (act != null) {
                                ActivityDao.Instance().deleteAt(act);
                                if (act.getActid() != null) {
                                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                    // Messages are cleared from both the database and the message
                                    // cache, so neither still shows them.
                                    msgMgr.deleteUserMsgByActIdInDb(act.getActid());
                                    msgMgr.deleteUserMsgByActIdInCache(act.getActid());
                                }
                            }
                        }
                    }
                    @Override
                    public void afterResponse(int requestId, int error, Object data, Bundle responseExtras) {
                        GrowthDataRes activityRes = (GrowthDataRes) data;
                        long actid = 0;
                        if (activityRes != null && error == 0) {
                            Activity act = activityRes.getActivity();
                            if (act != null) {
                                ActivityContainer container = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
                                if (container != null) {
                                    container.deleteActivity(act, 0, 0);
                                }
                                if (act.getActid() != null) {
                                    actid = act.getActid();
                                }
                            }
                            removeCachedGrowth(growth);
                        }
                        // "actid" is 0 when the request failed or no activity came back; "gid" is
                        // always the requested id.
                        responseExtras.putLong("actid", actid);
                        responseExtras.putLong("gid", gid);
                    }
                };
        return mRPCClient.runPostHttps(url, uriParams, null, GrowthDataRes.class, listener);
    }

    /**
     * Posts a new record; getBid is unboxed here, and a bid below 1 returns 0 without a request.
     * On success the server copy is inserted into GrowthDao and later appended to the cache, and
     * the returned activity goes to ActivityDao and the activity container.
     */
    public int addGrowth(final GrowthData growth) {
        final long bid = growth.getBid();
        if (bid < 1) {
            return 0;
        }
        String url = "/growth/add";
        CloudCommand.OnResponseListener listener =
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestId, int error, Object data) {
                        GrowthDataRes activityRes = (GrowthDataRes) data;
                        if (activityRes != null && error == 0) {
                            if (activityRes.getGrowthData() != null) {
                                //first success record growth info
                                List<GrowthData> growthList = getGrowthList(bid, false);
                                if (growthList == null || growthList.isEmpty()) {
                                    LogEngine.singleton().logEvent("Event Growth 1st Add Record");
                                }
                                GrowthDao.Instance().insert(activityRes.getGrowthData());
                            }
                            Activity act = activityRes.getActivity();
                            if (act != null) {
                                ActivityDao.Instance().insert(act);
                            }
                        }
                    }
                    @Override
                    public void afterResponse(int requestId, int error, Object data, Bundle responseExtras) {
                        GrowthDataRes activityRes = (GrowthDataRes) data;
                        if (activityRes != null && error == 0) {
                            Activity act = activityRes.getActivity();
                            if (act != null) {
                                ActivityContainer container = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
                                if (container != null) {
                                    container.addNewActivity(act);
                                }
                            }
                            // addCachedGrowth ignores null, so a response with no growth record
                            // leaves the cache unchanged.
                            addCachedGrowth(activityRes.getGrowthData());
                        }
                    }
                };
        return mRPCClient.runPostHttps(url, null, growth,
                                       GrowthDataRes.class, listener);
    }

    /**
     * Posts an edited record; on success the server copy updates GrowthDao, its activity updates
     * ActivityDao and the container, and the cached record with the same id is replaced.
     */
    public int updateGrowth(final GrowthData growth) {
        final long bid = growth.getBid();
        if (bid < 1) {
            return 0;
        }
        String url = "/growth/update";
        CloudCommand.OnResponseListener listener =
                    new CloudCommand.OnResponseListener() {
                        @Override
                        public void onResponse(int requestId, int error, Object data) {
                            GrowthDataRes activityRes = (GrowthDataRes) data;
                            if (activityRes != null && error == 0
                                    && activityRes.getGrowthData() != null) {
                                GrowthData growthData = activityRes.getGrowthData();
                                GrowthDao.Instance().update(growthData);
                                Activity act = activityRes.getActivity();
                                if (act != null) {
                                    ActivityDao.Instance().update(act);
                                }
                            }
                        }
                        @Override
                        public void afterResponse(int requestId, int error, Object data, Bundle responseExtras) {
                            GrowthDataRes activityRes = (GrowthDataRes) data;
                            if (activityRes != null && error == 0
                                    && activityRes.getGrowthData() != null) {
                                Activity act = activityRes.getActivity();
                                if (act != null) {
                                    ActivityContainer container = BTEngine.singleton().getActivityMgr().getActivityContainer(bid);
                                    if (container != null) {
                                        container.updateActivity(act);
                                    }
                                }
                                // Only a record that is already cached changes; if its bid or id
                                // is not cached, the update reaches the database but not the
                                // cache.
                                replaceCachedGrowth(activityRes.getGrowthData());
                            }
                        }
                    };
            return mRPCClient.runPostHttps(url, null, growth, GrowthDataRes.class, listener);
    }


    /**
     * Divides by 1000 and picks the decimal places from the remainders: 3255 gives "%.3f" and
     * "3.255"; 3250 gives "%.2f" and "3.25"; 3200 gives "%.1f" and "3.2".
     */
    public static String weight2String(float weight) {
        String prec = "%.1f";
        if (weight % 10 > 0) {
            prec = "%.3f";
        } else if (weight % 100 > 0) {
            prec = "%.2f";
        }
        // The small 0.0001 added before formatting pushes values that float stores just below a
        // printed digit up to that digit.
        return String.format(Locale.US, prec, (weight/1000)+0.0001f);
    }

    /**
     * Divides by 10 and adds 0.01 before printing one decimal, for example 505 gives 50.51 and
     * prints "50.5".
     */
    public static String height2String(float height) {
        return String.format(Locale.US, "%.1f",(height/10)+0.01f);
    }

    /**
     * Removes one bid's rows from the database and its list from the cache; sync and send flags
     * for the bid remain.
     */
    public synchronized void deleteGrouthByBid(long bid) {
        GrowthDao dao = GrowthDao.Instance();
        dao.deleteByBid(bid);
        if (growthCache != null) {
            growthCache.remove(bid);
        }
    }

    /**
     * Searches the newest-first list for the record whose activity id equals actId; returns null
     * if none matches.
     */
    public GrowthData getCurGrowthData(long bid, long actId) {
        List<GrowthData> growthList = getGrowthList(bid, false);
        if (growthList != null && !growthList.isEmpty()) {
            for (int i = 0; i < growthList.size(); i++) {
                GrowthData growthData = growthList.get(i);
                if (growthData != null && growthData.getActid() != null
                    && growthData.getActid() == actId) {
                    return growthData;
                }
            }
        }
        return null;
    }

    /**
     * Finds the record for actId in the newest-first list, then walks the older records after it
     * to build a new GrowthData holding earlier height, weight and head values, with actId set on
     * it. Returns null when actId is not found or no older record has any of the three values.
     */
    public GrowthData getPreGrowthData(long bid, long actId) {
        List<GrowthData> growthList = getGrowthList(bid, false);
        int index = -1;
        if (growthList != null && !growthList.isEmpty()) {
            for (int i = 0; i < growthList.size(); i++) {
                GrowthData growthData = growthList.get(i);
                if (growthData != null && growthData.getActid() != null
                    && growthData.getActid() == actId) {
                    index = i;
                    break;
                }
            }
        }
        GrowthData findGrowthData = null;
        if (index >= 0) {
            // Each field takes the first older value found and is overwritten only while it is
            // still null or not positive, so a 0 can be replaced by a later positive value from an
            // even older record.
            for (int i = index + 1; i < growthList.size(); i++) {
                GrowthData growthData = growthList.get(i);
                if (growthData != null) {
                    if (growthData.getHeight() != null){
                        if (findGrowthData == null || findGrowthData.getHeight() == null
                                || findGrowthData.getHeight() <= 0){
                            if (findGrowthData == null){
                                findGrowthData = new GrowthData();
                            }
                            findGrowthData.setHeight(growthData.getHeight());
                        }
                    }
                    if (growthData.getWeight() != null){
                        if (findGrowthData == null || findGrowthData.getWeight() == null
                                || findGrowthData.getWeight() <= 0){
                            if (findGrowthData == null){
                                findGrowthData = new GrowthData();
                            }
                            findGrowthData.setWeight(growthData.getWeight());
                        }
                    }
                    if (growthData.getHead() != null){
                        if (findGrowthData == null || findGrowthData.getHead() == null
                                || findGrowthData.getHead() <= 0){
                            if (findGrowthData == null){
                                findGrowthData = new GrowthData();
                            }
                            findGrowthData.setHead(growthData.getHead());
                        }
                    }
                    // The walk stops early once all three fields are positive.
                    if (findGrowthData != null && findGrowthData.getHead() != null
                        && findGrowthData.getHead() > 0
                        && findGrowthData.getWeight() != null
                        && findGrowthData.getWeight() > 0
                        && findGrowthData.getHeight() != null
                        && findGrowthData.getHeight() > 0) {
                        break;
                    }
                }
            }
        }
        if (findGrowthData != null){
            findGrowthData.setActid(actId);
        }
        return findGrowthData;
    }

    /**
     * context is not used; the result is the same as heightFormat2String.
     */
    public static String getHeightStr(Context context, float height) {
        return heightFormat2String(height);
    }

    /**
     * Divides by 10, passes the result with precision 1 to MathUtils.getRoundHalfUp and prints one
     * decimal, so 505 becomes 50.5 before rounding.
     */
    public static String heightFormat2String(float height) {
        String ret = String.format(Locale.US, "%.1f",
                MathUtils.getRoundHalfUp(1, height / 10.0F));
        return ret;
    }

    /**
     * Divides by 1000 and rounds to one decimal through MathUtils.getRoundHalfUp;
     * babyWeightFormat2String does the same with two.
     */
    public static String weightFormat2String(float weight) {
        String ret = String.format(Locale.US, "%.1f",
                MathUtils.getRoundHalfUp(1, weight / 1000.0F));
        return ret;
    }

    public static String babyWeightFormat2String(float weight) {
        String ret = String.format(Locale.US, "%.2f",
                MathUtils.getRoundHalfUp(2, weight / 1000.0F));
        return ret;
    }

    /**
     * Builds the format from precision, for example 2 gives "%.2f", and passes the same precision
     * to MathUtils.getRoundHalfUp.
     */
    public static String valueFormat2String(int precision, double value) {
        String format = "%." + precision + "f";
        String ret = String.format(Locale.US, format, MathUtils.getRoundHalfUp(precision, value));
        return ret;
    }

    public static String getWeightStr(Context context, float weight) {
        return weightFormat2String(weight);
    }

    public static String getBabyWeightStr(Context context, float weight) {
        return babyWeightFormat2String(weight);
    }

    /**
     * With trend 0, a positive change is put into the str_record_data_params resource, while zero
     * or a negative change is returned as the bare number; any other trend returns
     * str_record_data_default.
     */
    public static String getHeightChangeStr(Context context, int trend, float height) {
        if (trend == 0) {
            String value = heightFormat2String(height);
            // A change that rounds to zero is shown as "0" instead of "0.0".
            if ("0.0".equals(value)) {
                value = "0";
            }
            return height > 0 ? context.getResources().getString(R.string.str_record_data_params, value) : value;
        }
        return context.getResources().getString(R.string.str_record_data_default);
    }

    /**
     * Same rules as getHeightChangeStr, using the one-decimal weight format.
     */
    public static String getWeightChangeStr(Context context, int trend, float weight) {
        if (trend == 0) {
            String value = weightFormat2String(weight);
            if ("0.0".equals(value)) {
                value = "0";
            }
            return weight > 0 ? context.getResources().getString(R.string.str_record_data_params,
                value) : value;
        }
        return context.getResources().getString(R.string.str_record_data_default);
    }

    /**
     * Same rules with the two-decimal weight format, so the zero check compares with "0.00".
     */
    public static String getBabyWeightChangeStr(Context context, int trend, float weight) {
        if (trend == 0) {
            String value = babyWeightFormat2String(weight);
            if ("0.00".equals(value)) {
                value = "0";
            }
            return weight > 0 ? context.getResources().getString(R.string.str_record_data_params,
                    value) : value;
        }
        return context.getResources().getString(R.string.str_record_data_default);
    }

}

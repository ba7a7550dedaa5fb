/*
 * Persists activity-feed UI state in one private SharedPreferences file, opened through the
 * application context when the object is built. Flags, ids and timestamps go straight into typed
 * keys. Maps (deleted-tip times, per-baby visibility lists, per-baby refresh flags, tip show
 * times, gallery records, dynamic history ids) are stored as Gson JSON strings and rebuilt on
 * read. Three of them (activityVisibleMap, babyDynamicRefreshMap, galleryRecords) are cached in
 * fields after the first successful parse, and each later write reserializes the whole cached map.
 * The other maps are re-read from preferences on every call.
 */
package com.dw.babytime.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.album.LocalGalleryRecord;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.baby.BabyData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches are per instance, so two instances over the same file each keep their own copy of a
 * cached map once it is loaded.
 */
public class ActivitySp {

    private static final String SP_ACTIVITY_FILE = "activity_file";
    private static final String SP_ACTIVITY_DRAFTBOX_LAST_CMT_ACTID = "last_comment_draft_box_id";
    private static final String SP_ACTIVITY_DRAFTBOX_LAST_CMT_CONTENT = "last_comment_draft_box_content";
    private static final String SP_FIELD_ACT_VISIBLE = "activity_visible_list";
    private static final String SP_FIELD_LAST_DYNAMIC_REFRESH = "dynamic_refresh_baby";
    private static final String SP_ACTIVITY_UPLOAD_PHOTO_TIME = "upload_photo_time";

    public static final String SP_ACTIVITY_TEXT_HISTORY = "activity_text_history";

    private static final String SP_HAS_RELATIVE_LIST_ENTERED = "has_relative_list_entered";
    private static final String SP_NEED_SHOW_INVITE_OVERLAY = "need_show_invite_overlay";
    /**
     * Application context, kept for reading the string resource in createActivityViewRangeIfNeed.
     */
    private Context context;

    private static final String KEY_TIMELINE_TIP_MOM_FIRST_SHOW = "key_timeline_tip_mom_first_show";
    private static final String KEY_TIMELINE_TIP_DAD_FIRST_SHOW = "key_timeline_tip_dad_first_show";
    private static final String KEY_TIMELINE_TIP_DAD_FIRST_SHOW_TIME = "key_timeline_tip_dad_first_show_time";
    private static final String KEY_TIMELINE_TIP_MOM_FIRST_SHOW_TIME = "key_timeline_tip_mom_first_show_time";

    private static final String KEY_ACT_SHOW_DAY_CONFIG = "config_act_show_days";
    private static final String KEY_GALLERY_RECORD = "key_gallery_record";

    private static final String KEY_DELETED_BABY_ACTIVITY_TIP = "deleted_baby_activity_tip";
    private static final String KEY_TIMELINE_TIP_CLOSE_UNIQUE_KEY_LIST = "key_timeline_tip_close_unique_key_list";
    private static final String KEY_TIMELINE_TIP_SHOW_TIME_MAP = "key_timeline_tip_show_time_map";


    //baby动态相关的变量
    private static final String KEY_BABY_DYNAMIC_HISTORY_ID = "baby_dynamic_history_id";
    private static final String KEY_BABY_DYNAMIC_LAST_HAS_READ = "key_baby_dynamic_last_has_read";

    /**
     * Maps baby id to a list of user ids, loaded lazily from SP_FIELD_ACT_VISIBLE. It stays null
     * while the stored JSON is empty or fails to parse.
     */
    private HashMap<Long, ArrayList<Long>> activityVisibleMap = null;
    /**
     * Maps baby id to a "needs refresh" flag and mirrors SP_FIELD_LAST_DYNAMIC_REFRESH once it has
     * been loaded or created.
     */
    private HashMap<Long, Boolean> babyDynamicRefreshMap = null;
    private long uploadPhotoTime = 0;
    /**
     * isRelativeListEntered returns this field, which starts false in every new instance and
     * changes only through its setter. The stored preference is written but never read back in
     * this class.
     */
    private boolean relativeListEntered = false;
    /**
     * Like relativeListEntered, read from memory only; each new instance starts at false.
     */
    private boolean needShowInviteOverlay = false;

    /**
     * Cached text history, refreshed from preferences whenever it is null or empty.
     */
    private String activityTextHistory;
    /**
     * Gallery records keyed by buildGalleryRecordKey, so baby, source and category each get their
     * own record.
     */
    private HashMap<String, LocalGalleryRecord> galleryRecords;
    private SharedPreferences preferences;
    /**
     * Using the application context means holding this object does not keep an Activity's context
     * alive.
     */
    public ActivitySp(Context context){
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(SP_ACTIVITY_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh map on each call and never returns null; missing or unparsable JSON is logged
     * and treated as empty. Keys are baby ids written as decimal strings.
     */
    private HashMap<String, Long> getDeletedBabyActTipMap() {
        Gson gson = GsonUtil.createGson();
        HashMap<String, Long> map = null;
        String json = preferences.getString(KEY_DELETED_BABY_ACTIVITY_TIP, null);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<String, Long>>(){}.getType();
            try {
                map = gson.fromJson(json, type);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Read-modify-write of the whole map: a second call for the same bid replaces the earlier
     * time, then the full map is saved with apply().
     */
    public void setDeletedBabyActTip(long bid, long updateTime) {
        HashMap<String, Long> map = getDeletedBabyActTipMap();
        map.put(String.valueOf(bid), updateTime);
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(map);
        preferences.edit().putString(KEY_DELETED_BABY_ACTIVITY_TIP, json).apply();
    }

    /**
     * True only when the stored time for the baby equals updateTime exactly. Example: bid 5 stored
     * with 1000 gives true for (5, 1000) but false for (5, 1001), so a newer update counts as not
     * deleted.
     */
    public boolean isBabyActTipDeleted(long bid, long updateTime) {
        boolean isDeleted = false;
        HashMap<String, Long> map = getDeletedBabyActTipMap();
        Long old = map.get(String.valueOf(bid));
        // The Long is unboxed because the other operand is a primitive long, so values are
        // compared rather than references.
        if (old != null && old == updateTime) {
            isDeleted = true;
        }
        return isDeleted;
    }

    /**
     * Loads the visibility map on first use and returns early when nothing is stored. It removes
     * every listed baby's entry and rewrites preferences only if at least one key was actually
     * removed. Being synchronized, it cannot interleave with the single-id overload on the same
     * instance.
     */
    public synchronized void removeActVisibleByBID(List<BabyData> bidsToRemove) {
        if (bidsToRemove == null) {
            return;
        }

        if (activityVisibleMap == null) {
            String json = preferences.getString(SP_FIELD_ACT_VISIBLE, "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {
                }.getType();
                try {
                    activityVisibleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (activityVisibleMap == null) {
            return;
        }

        boolean needSave = false;
        // Each element is dereferenced for getBID, so list items are expected to be non-null.
        for (int i = 0; i < bidsToRemove.size(); i++) {
            BabyData babyData = bidsToRemove.get(i);
            long bid = babyData.getBID();
            if (activityVisibleMap.containsKey(bid)) {
                activityVisibleMap.remove(bid);
                needSave = true;
            }
        }

        // If serialization throws, json stays an empty string and that is what gets written; later
        // loads treat an empty value as no data.
        if (needSave) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(activityVisibleMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SP_FIELD_ACT_VISIBLE, json);
            // commit() writes synchronously on the calling thread.
            editor.commit();
        }
    }

    /**
     * Same load, remove and save flow as the list overload, for a single baby id.
     */
    public synchronized void removeActVisibleByBID(long bidToRemove) {
        if (activityVisibleMap == null) {
            String json = preferences.getString(SP_FIELD_ACT_VISIBLE, "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {
                }.getType();
                try {
                    activityVisibleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (activityVisibleMap == null) {
            return;
        }

        boolean needSave = false;
        long bid = bidToRemove;
        if (activityVisibleMap.containsKey(bid)) {
            activityVisibleMap.remove(bid);
            needSave = true;
        }

        if (needSave) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(activityVisibleMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SP_FIELD_ACT_VISIBLE, json);
            editor.commit();
        }
    }

    /**
     * Loads the cached map on first use, starting from an empty map when nothing is stored or
     * parsing fails, then sets the flag. The whole map is always rewritten with commit(). Example:
     * stored {3:true} plus a call with (7, false) saves {3:true, 7:false}.
     */
    public void setBabyDynamicNeedRefresh(long bid, boolean refresh) {
        if (babyDynamicRefreshMap == null) {
            String json = preferences.getString(SP_FIELD_LAST_DYNAMIC_REFRESH, null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {
                }.getType();
                try {
                    babyDynamicRefreshMap = gson.fromJson(json, type);
                } catch (Exception ignored) {

                }
                // A parse failure is silently ignored here and leaves the map null, so an empty
                // map replaces it before the put.
                if (null == babyDynamicRefreshMap) {
                    babyDynamicRefreshMap = new HashMap<>();
                }
                babyDynamicRefreshMap.put(bid, refresh);
            } else {
                babyDynamicRefreshMap = new HashMap<>();
                babyDynamicRefreshMap.put(bid, refresh);
            }
        } else {
            babyDynamicRefreshMap.put(bid, refresh);
        }
        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Boolean>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(babyDynamicRefreshMap, type);
        } catch (Exception ignored) {}
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_FIELD_LAST_DYNAMIC_REFRESH, json);
        editor.commit();
    }

    /**
     * Returns the stored flag for the baby, or false when nothing is stored, the JSON does not
     * parse, or the baby has no entry.
     */
    public boolean needBabyDynamicNeedRefresh(long bid) {
        if (babyDynamicRefreshMap == null) {
            String json = preferences.getString(SP_FIELD_LAST_DYNAMIC_REFRESH, null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                // The TypeToken makes Gson turn the JSON object's string keys back into Long, so
                // lookups by a long bid match.
                Type type = new TypeToken<HashMap<Long, Boolean>>() {
                }.getType();
                try {
                    babyDynamicRefreshMap = gson.fromJson(json, type);
                } catch (Exception ignored) {

                }
            }
        }
        if (babyDynamicRefreshMap != null) {
            if (babyDynamicRefreshMap.containsKey(bid)) {
                return babyDynamicRefreshMap.get(bid);
            }
        }
        return false;
    }

    /**
     * Preferences are read only while the cached value is null or empty, so a non-empty value set
     * earlier is returned without rereading.
     */
    public String getActivityTextHistory() {
        if (TextUtils.isEmpty(activityTextHistory)) {
            activityTextHistory = preferences.getString(SP_ACTIVITY_TEXT_HISTORY, null);
        }
        return activityTextHistory;
    }

    /**
     * Updates the cache, then commits. A null argument is stored through putString(null), which
     * SharedPreferences treats as removing the key.
     */
    public void setActivityTextHistory(String activityTextHistory) {
        this.activityTextHistory = activityTextHistory;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_ACTIVITY_TEXT_HISTORY, this.activityTextHistory);
        editor.commit();
    }

    /**
     * The "activity" type tag keeps these entries apart from other tip types that share the same
     * show-time map.
     */
    public void addActivityTimelineTipShowTimeToMap(long bid, long localId) {
        saveTimelineTipShowTime(bid, localId, "activity");
    }

    public long getActivityTimelineTipShowTimeInMap(long bid, long localId) {
        return getTimelineTipShowTime(bid, localId, "activity");
    }

    /**
     * Key format is "bid_type_id"; for example bid 12, type "activity", id 34 gives
     * "12_activity_34". A time is recorded only when the key is absent, so repeat calls keep the
     * first show time.
     */
    private void saveTimelineTipShowTime(long bid, long id, String type) {
        Gson gson = GsonUtil.createGson();
        String key = String.format("%s_%s_%s", bid, type, id);
        HashMap<String, Long> map = null;
        String json = preferences.getString(KEY_TIMELINE_TIP_SHOW_TIME_MAP, null);
        if (!TextUtils.isEmpty(json)) {
            Type t = new TypeToken<HashMap<String, Long>>() {}.getType();
            try {
                map = gson.fromJson(json, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map == null) {
            map = new HashMap<>();
        }
        if (!map.containsKey(key)) {
            map.put(key, System.currentTimeMillis());
            json = gson.toJson(map);
            // Persisted only on first insert; later calls for an existing key write nothing.
            preferences.edit().putString(KEY_TIMELINE_TIP_SHOW_TIME_MAP, json).apply();
        }
    }

    /**
     * Rebuilds the same key as saveTimelineTipShowTime and returns its stored time, or 0 when the
     * key is missing or the JSON does not parse.
     */
    private long getTimelineTipShowTime(long bid, long id, String type) {
        Gson gson = GsonUtil.createGson();
        String key = String.format("%s_%s_%s", bid, type, id);
        HashMap<String, Long> map = null;
        String json = preferences.getString(KEY_TIMELINE_TIP_SHOW_TIME_MAP, null);
        if (!TextUtils.isEmpty(json)) {
            Type t = new TypeToken<HashMap<String, Long>>() {}.getType();
            try {
                map = gson.fromJson(json, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map != null && map.get(key) != null) {
            return map.get(key);
        }
        return 0L;
    }

    /**
     * 标记是第一次显示妈妈/爸爸的tip
     */
    @Deprecated
    public boolean getParentFirstShow(String tip) {
        // The tip text is compared against two fixed labels: the first selects the mom key and the
        // second the dad key. Any other text yields false. Both keys default to true until set,
        // and tip must be non-null because equals is called on it.
        boolean isFirstShow = false;
        if (tip.equals("邀请妈妈")) {
            isFirstShow = preferences.getBoolean(KEY_TIMELINE_TIP_MOM_FIRST_SHOW, true);
        } else if (tip.equals("邀请爸爸")) {
            isFirstShow = preferences.getBoolean(KEY_TIMELINE_TIP_DAD_FIRST_SHOW, true);
        }
        return isFirstShow;
    }

    /**
     * isDad false selects the mom key. Both keys default to true when never written.
     */
    public boolean getParentFirstShow(boolean isDad) {
        boolean isFirstShow;
        if (!isDad) {
            isFirstShow = preferences.getBoolean(KEY_TIMELINE_TIP_MOM_FIRST_SHOW, true);
        } else {
            isFirstShow = preferences.getBoolean(KEY_TIMELINE_TIP_DAD_FIRST_SHOW, true);
        }
        return isFirstShow;
    }

    /**
     * Stores the first-show flag for the chosen parent with apply(), which writes asynchronously.
     */
    public void setParentFirstShow(boolean isDad, boolean isFirst) {
        if (!isDad) {
            preferences.edit().putBoolean(KEY_TIMELINE_TIP_MOM_FIRST_SHOW, isFirst).apply();
        } else {
            preferences.edit().putBoolean(KEY_TIMELINE_TIP_DAD_FIRST_SHOW, isFirst).apply();
        }
    }

    /**
     * True when a show time was stored and at least 30 whole days have passed since. 86400000 ms
     * is one day, and integer division drops partial days: 31 days ago gives 31, so true; 29.9
     * days gives 29, so false. A never-stored time reads as 0 and gives false.
     */
    public boolean getParentFirstShowTime(boolean isDad) {
        boolean isAdd = false;
        long time = 0;
        if (!isDad) {
            time = preferences.getLong(KEY_TIMELINE_TIP_MOM_FIRST_SHOW_TIME, 0);
        } else {
            time = preferences.getLong(KEY_TIMELINE_TIP_DAD_FIRST_SHOW_TIME, 0);
        }
        if (time > 0) {
            long current = System.currentTimeMillis();
            long days = (current - time) / 86400000L;
            if (days >= 30) {
                isAdd = true;
            }
        }
        return isAdd;
    }

    /**
     * Stamps the current wall-clock time for the chosen parent; getParentFirstShowTime measures
     * the 30-day gap from it.
     */
    public void setParentFirstShowTime(boolean isDad) {
        if (!isDad) {
            preferences.edit().putLong(KEY_TIMELINE_TIP_MOM_FIRST_SHOW_TIME, System.currentTimeMillis()).apply();
        } else {
            preferences.edit().putLong(KEY_TIMELINE_TIP_DAD_FIRST_SHOW_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * 运营语用户手动关闭后，存到列表中
     */
    public void addTimelineTipUniqueKeyToList(String type_id) {
        // An empty or null id is ignored so it never enters the closed set.
        if (TextUtils.isEmpty(type_id)) {
            return;
        }
        Set<String> origin = preferences.getStringSet(KEY_TIMELINE_TIP_CLOSE_UNIQUE_KEY_LIST, null);
        // The set returned by getStringSet must not be modified, so a copy is edited and then
        // saved as a new set.
        origin = origin == null ? new HashSet<String>() : new HashSet<>(origin);
        if (!origin.contains(type_id)) {
            origin.add(type_id);
            // Written only when the id is new; duplicates cause no write.
            preferences.edit().putStringSet(KEY_TIMELINE_TIP_CLOSE_UNIQUE_KEY_LIST, origin).apply();
        }
    }

    /**
     * False for an empty id or when no closed set has been stored yet.
     */
    public boolean hasTimelineTipUniqueKeyInList(String type_id) {
        if (TextUtils.isEmpty(type_id)) {
            return false;
        }
        Set<String> origin = preferences.getStringSet(KEY_TIMELINE_TIP_CLOSE_UNIQUE_KEY_LIST, null);
        boolean in = origin != null && origin.contains(type_id);
        return in;
    }

    public boolean isActShowDays() {
        // Defaults to false until setIsActShowDays stores a value.
        return preferences.getBoolean(KEY_ACT_SHOW_DAY_CONFIG, false);
    }

    public void setIsActShowDays(boolean show) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ACT_SHOW_DAY_CONFIG, show);
        editor.commit();
    }

    public long getLastCommentActIdFromDraftBox() {
        // Returns 0 when no draft activity id has been saved.
        return preferences.getLong(SP_ACTIVITY_DRAFTBOX_LAST_CMT_ACTID, 0);
    }

    public void saveLastCommentActIdToDraftBox(long actId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(SP_ACTIVITY_DRAFTBOX_LAST_CMT_ACTID, actId);
        editor.commit();
    }

    /**
     * Runs on a new background thread and reads the visibility JSON straight from preferences, not
     * from the cached field. For each entry with a positive baby id and a non-null uid list, it
     * builds an ActivityViewRange owned by the current user. The name comes from a string
     * resource, and the request goes to the activity manager with true as the second argument.
     * Stored entries are left as they are.
     */
    public void createActivityViewRangeIfNeed() {
        new Thread() {
            @Override
            public void run() {
                String json = preferences.getString(SP_FIELD_ACT_VISIBLE, "");
                HashMap<Long, ArrayList<Long>> activityVisible = null;
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = GsonUtil.createGson();
                    try {
                        activityVisible = gson.fromJson(json, new TypeToken<HashMap<Long, ArrayList<Long>>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (activityVisible != null) {
                    Iterator<Map.Entry<Long, ArrayList<Long>>> it = activityVisible.entrySet().iterator();
                    Map.Entry<Long, ArrayList<Long>> entry;
                    Long bid;
                    ArrayList<Long> uids;
                    while (it.hasNext()) {
                        entry = it.next();
                        // Gson can yield null keys or values for malformed entries, so both are
                        // checked before use.
                        if (entry != null) {
                            if (entry.getKey() != null) {
                                bid = entry.getKey();
                            } else {
                                bid = null;
                            }

                            if (entry.getValue() != null) {
                                uids = entry.getValue();
                            } else {
                                uids = null;
                            }

                            // Baby ids of zero or below are skipped, as are entries without a uid
                            // list.
                            if (null != bid && bid > 0 && uids != null) {
                                ActivityViewRange aData = new ActivityViewRange();
                                aData.setUid(BTEngine.singleton().getUserMgr().getUID());
                                aData.setBid(bid);
                                aData.setUidList(uids);
                                aData.setName(context.getString(R.string.str_add_new_privacy_family));
                                BTEngine.singleton().getActivityMgr().requestAddActivityViewRange(aData, true);
                            }
                        }
                    }
                }
            }
        }.start();
    }

    public String getLastCommentContentFromDraftBox() {
        // Returns null when no draft comment text has been saved.
        return preferences.getString(SP_ACTIVITY_DRAFTBOX_LAST_CMT_CONTENT, null);
    }

    public void saveLastCommentContentToDraftBox(String content) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_ACTIVITY_DRAFTBOX_LAST_CMT_CONTENT, content);
        editor.commit();
    }

    /**
     * Reads preferences on every call and refreshes the field with the result; the default is 0.
     */
    public long getUploadPhotoTime(){
        uploadPhotoTime = preferences.getLong(SP_ACTIVITY_UPLOAD_PHOTO_TIME, 0);
        return uploadPhotoTime;
    }
    /**
     * Updates the field and commits the new time synchronously.
     */
    public void setUploadPhotoTime(long uploadPhotoTime){
        this.uploadPhotoTime = uploadPhotoTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(SP_ACTIVITY_UPLOAD_PHOTO_TIME, this.uploadPhotoTime);
        editor.commit();
    }

    public boolean isRelativeListEntered() {
        return relativeListEntered;
    }

    /**
     * Persists the flag, but isRelativeListEntered reads only the in-memory field.
     */
    public void setRelativeListEntered(boolean relativeListEntered){
        this.relativeListEntered = relativeListEntered;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_HAS_RELATIVE_LIST_ENTERED, this.relativeListEntered);
        editor.commit();
    }
    public boolean isNeedShowInviteOverlay(){
        return needShowInviteOverlay;
    }
    /**
     * Persists the flag, but isNeedShowInviteOverlay reads only the in-memory field.
     */
    public void setNeedShowInviteOverlay(boolean needShowInviteOverlay){
        this.needShowInviteOverlay = needShowInviteOverlay;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_NEED_SHOW_INVITE_OVERLAY, this.needShowInviteOverlay);
        editor.commit();
    }

    //相册记录的key
    private String buildGalleryRecordKey(long babyId, int from, int category) {
        // Example: babyId 8, from 1, category 2 gives "8_1_2".
        return String.format("%s_%s_%s", babyId, from, category);
    }

    /**
     * Parses the stored records only while the cache is null, and leaves it null when nothing is
     * stored or parsing fails.
     */
    private void loadGalleryRecords() {
        Gson gson = GsonUtil.createGson();
        if (galleryRecords == null) {
            Type mapType = new TypeToken<HashMap<String, LocalGalleryRecord>>(){}.getType();
            String st = preferences.getString(KEY_GALLERY_RECORD, null);
            if (!TextUtils.isEmpty(st)) {
                try {
                    galleryRecords = gson.fromJson(st, mapType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gets or creates the record for the key. Category 2 fills the video fields, 1 fills the plain
     * fields, and any other value fills the media fields, each stamped with the current time. The
     * whole record map is then saved with apply(). babyId forms the key, while bid is stored
     * inside the record.
     */
    public void updateLocalGalleryRecord(long babyId, int from, int top, String name, int position, int tag, String id, String path, long bid, int category) {
        Gson gson = GsonUtil.createGson();
        loadGalleryRecords();
        if (galleryRecords == null) {
            galleryRecords = new HashMap<>();
        }
        String key = buildGalleryRecordKey(babyId, from, category);
        LocalGalleryRecord r = galleryRecords.get(key);
        if (r == null) {
            r = new LocalGalleryRecord();
            galleryRecords.put(key, r);
        }

        // One record holds three independent slots, so saving one category leaves the other two
        // unchanged.
        if (category == 2) {
            r.videoFolderName = name;
            r.videoLastTime = System.currentTimeMillis();
            r.videoScrollY = top;
            r.videoFolderSelection = position;
            r.videoInclude = tag;
            r.videoBucketId = id;
            r.videoPath = path;
            r.videoBid = bid;
        } else if (category == 1) {
            r.folderName = name;
            r.lastTime = System.currentTimeMillis();
            r.scrollY = top;
            r.folderSelection = position;
            r.include = tag;
            r.bucketId = id;
            r.path = path;
            r.bid = bid;
        } else {
            r.mediaFolderName = name;
            r.mediaLastTime = System.currentTimeMillis();
            r.mediaScrollY = top;
            r.mediaFolderSelection = position;
            r.mediaInclude = tag;
            r.mediaBucketId = id;
            r.mediaPath = path;
            r.mediaBid = bid;
        }
        String st = gson.toJson(galleryRecords);
        preferences.edit().putString(KEY_GALLERY_RECORD, st).apply();
    }

    /**
     * Returns the record only when its timestamp for the requested category is under three minutes
     * (180000 ms) old. Example: saved at t and read at t plus 2 minutes returns it; at t plus 4
     * minutes it returns null. A slot never written has time 0 and is always too old.
     */
    public LocalGalleryRecord getLastLocalGalleryRecord(long babyId, int from, int category) {
        loadGalleryRecords();
        // With nothing stored, an empty cache is created so updateLocalGalleryRecord can add to
        // it, and null is returned.
        if (galleryRecords == null) {
            galleryRecords = new HashMap<>();
        } else {
            String key = buildGalleryRecordKey(babyId, from, category);
            LocalGalleryRecord r = galleryRecords.get(key);
            if (r != null) {
                long lastTime = 0;
                if (category == 2) {
                    lastTime = r.videoLastTime;
                } else if (category == 1) {
                    lastTime = r.lastTime;
                } else {
                    lastTime = r.mediaLastTime;
                }
                if (System.currentTimeMillis() - lastTime < 3 * 60 * 1000) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the whole stored map. A serialization failure leaves json null, and putString(null)
     * removes the key.
     */
    public void setBabyDynamicHistoryId(HashMap<String, Long> localMaxId) {
        String json = null;
        try {
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(localMaxId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_BABY_DYNAMIC_HISTORY_ID, json);
        editor.commit();
    }

    /**
     * Returns a newly parsed map on each call, or null when nothing is stored or parsing fails.
     */
    public HashMap<String, Long> getBabyDynamicHistoryId() {
        String json = preferences.getString(KEY_BABY_DYNAMIC_HISTORY_ID, null);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            try {
                Gson gson = GsonUtil.createGson();
                return gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setBabyDynamicLastHasRead(long lastKeyType, boolean lastHasRead) {
        // The key is the constant with the number appended and no separator; for example 3 gives
        // "key_baby_dynamic_last_has_read3".
        preferences.edit().putBoolean(KEY_BABY_DYNAMIC_LAST_HAS_READ + lastKeyType, lastHasRead).apply();
    }

    public boolean isBabyDynamicLastHasRead(long lastKeyType) {
        // Defaults to false for any type that was never written.
        return preferences.getBoolean(KEY_BABY_DYNAMIC_LAST_HAS_READ + lastKeyType, false);
    }

    /**
     * Per-baby prefix: the baby id is appended directly to form the key.
     */
    private static final String KEY_BABY_DYNAMIC_LAST_READ_POSITION = "key_baby_dynamic_last_read_position_";

    /**
     * Returns the "position_offset" string saved by setBabyDynamicLastReadLocation, or null if
     * none.
     */
    public String getBabyDynamicLastReadLocation(long bid) {
        return preferences.getString(KEY_BABY_DYNAMIC_LAST_READ_POSITION + bid, null);
    }

    /**
     * A negative position clears the saved location. Otherwise it stores "position_offset": bid 5,
     * position 12, offset -40 stores "12_-40" under the prefix followed by 5.
     */
    public void setBabyDynamicLastReadLocation(long bid, int position, int offset) {
        if (position < 0) {
            preferences.edit().remove(KEY_BABY_DYNAMIC_LAST_READ_POSITION + bid).apply();
        } else {
            preferences.edit().putString(KEY_BABY_DYNAMIC_LAST_READ_POSITION + bid, position + "_" + offset).apply();
        }
    }

    public void setShowDragIndicatorFlag(boolean show) {
        // Uses a literal key shared with isShowDragIndicator; the two must match.
        preferences.edit().putBoolean("lit_class_drag_indicator", show).apply();
    }

    public boolean isShowDragIndicator() {
        // Defaults to true, so the indicator shows until the flag is stored as false.
        return preferences.getBoolean("lit_class_drag_indicator", true);
    }

    public void setShowClipVideoIndicatorFlag(boolean show) {
        // Uses a literal key shared with isShowShowClipVideoIndicator; the two must match.
        preferences.edit().putBoolean("lit_class_clip_video_indicator", show).apply();
    }

    public boolean isShowShowClipVideoIndicator() {
        // Defaults to true until setShowClipVideoIndicatorFlag stores false.
        return preferences.getBoolean("lit_class_clip_video_indicator", true);
    }
}

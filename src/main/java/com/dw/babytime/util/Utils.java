/*
 * Static helpers shared by screens and services, almost all reading state through the BTEngine
 * singleton (baby, user and activity managers, setting preferences) rather than holding their own.
 * The only mutable field is the operator flag. Relationship ids are resolved through the
 * relationship list kept in settings, with fixed fallbacks for mother and father. Activity helpers
 * search ActivityItem lists by type or id and parse the items' JSON data with Gson. Photo and
 * video limits come from server config in settings and are scaled down for the standard quality.
 * Several wrappers around platform services catch failures and return a default value instead of
 * throwing.
 */
package com.dw.babytime.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.broadcastreceiver.AlarmReceiver;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.UserMgr;
import com.dw.babytime.sp.SettingSp;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: baby rights and relationships, activity items, photo/video limits,
 * text and url helpers, storage checks and a few app-wide actions.
 */
public class Utils {

    /** Message looper key sent when the user's remind settings changed. */
    public static final String KEY_USER_REMIND_CHANGED = "user_remind_changed";
    /** Message looper key asking the first-time activity list to refresh. */
    public static final String KEY_REFRESH_FT_ACT_LIST = "refresh_ft_act_list";
    /** Broadcast sent after the camera edited an activity's media. */
    public static final String ACTION_EDIT_FROM_BCAMERA = "edit_from_bcamera";

    /** Below this many free bytes the app storage counts as low. */
    private static final long LOW_STORE_BYTES = 50L * 1024 * 1024;

    /**
     * Quality types as they appear in the configs' type field; standard scales the upload limits
     * down, and original is tested only by isOriQualityType.
     */
    private static final int PHOTO_QUALITY_STANDARD = 1;
    private static final int PHOTO_QUALITY_HIGH = 2;
    private static final int PHOTO_QUALITY_ORIGINAL = 3;

    /**
     * Held only in memory: it starts false whenever the process starts and changes only through
     * setOperator.
     */
    private static boolean sOperator;

    /** Models whose built-in player can't play the app's videos; none is known. */
    private static final String[] CANT_PLAY_VIDEO_MODELS = {};

    /**
     * Called only when the user confirms the not-on-wifi dialog.
     */
    public interface OnCheckVideoPlayListener {
        void goPlayVideo();
    }

    /**
     * Serializable, so a whole position can be put into an Intent extra or Bundle.
     */
    public static class LatLong implements java.io.Serializable {
        public double latitude;
        public double longitude;
    }

    // ---------------------------------------------------------------- threads, process

    public static boolean isMainThread() {
        // A worker thread without a looper gets null here, which never equals the main looper, so
        // the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        // Matches this process's pid against the running processes. When the list is unavailable
        // or has no match, the package name is returned, which is the main process's name.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info != null && info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    // ---------------------------------------------------------------- baby and relatives

    public static boolean isPregnancy(BabyData baby) {
        // getBabyType is boxed, so it is null-checked before the comparison unboxes it. The same
        // pattern guards the other boxed comparisons below.
        return baby != null && baby.getBabyType() != null && baby.getBabyType() == IBaby.BABY_TYPE_PREGNANT;
    }

    public static boolean isPregnancy(long bid) {
        // An id the baby manager doesn't know gives null and so false.
        return isPregnancy(BTEngine.singleton().getBabyMgr().getBaby(bid));
    }

    public static boolean isPregnancy(Long bid) {
        // A null id is rejected before unboxing.
        return bid != null && isPregnancy(bid.longValue());
    }

    /**
     * A baby that was followed through the pregnancy and is now born.
     */
    public static boolean isBorned(BabyData baby) {
        return baby != null && baby.getBabyType() != null && baby.getBabyType() == IBaby.BABY_TYPE_BORNED;
    }

    /**
     * The user's right on the baby: 1 all rights, 0 write, 2 read only (also for an unknown baby).
     */
    public static int getBabyRight(BabyData baby) {
        if (baby == null || baby.getRight() == null) {
            // With no baby or no right, read-only is returned, so checks against
            // RELATIVE_RIGHT_ALL come out false.
            return IBaby.RELATIVE_RIGHT_READ_ONLY;
        }
        return baby.getRight();
    }

    public static int getRelativeRight(Relative relative) {
        if (relative == null || relative.getRight() == null) {
            return IBaby.RELATIVE_RIGHT_READ_ONLY;
        }
        return relative.getRight();
    }

    /**
     * The user's relationship value to the baby, 0 when unknown.
     */
    public static int getRelativeship(BabyData baby) {
        if (baby == null || baby.getRelationship() == null) {
            return 0;
        }
        return baby.getRelationship();
    }

    private static RelationshipCode findRelationship(int relationship) {
        // The list is read from settings on each call and searched in order, so with duplicate ids
        // the first entry wins.
        List<RelationshipCode> list = BTEngine.singleton().getSpMgr().getSettingSp().getRelationshipList(false);
        if (list != null) {
            for (RelationshipCode code : list) {
                if (code != null && code.getId() != null && code.getId() == relationship) {
                    return code;
                }
            }
        }
        return null;
    }

    /**
     * The relationship's code from the relationship list (0 mother, 1 father, ...); -1 when the
     * relationship is not in the list.
     */
    public static int getRelaCode(int relationship) {
        RelationshipCode code = findRelationship(relationship);
        // The code from the list takes precedence. Only when the entry or its code is missing do
        // the two fixed relationships map to 0 and 1; any other relationship then gives -1.
        if (code != null && code.getCode() != null) {
            return code.getCode();
        }
        if (relationship == IBaby.RELATIONSHIP_CODE_MAMA) {
            return 0;
        } else if (relationship == IBaby.RELATIONSHIP_CODE_BABA) {
            return 1;
        }
        return -1;
    }

    public static int getRelaCode(Integer relationship) {
        // A null relationship counts as unknown, like one that is not in the list.
        return relationship == null ? -1 : getRelaCode(relationship.intValue());
    }

    public static String getTitleByRelationship(int relationship) {
        RelationshipCode code = findRelationship(relationship);
        return code != null ? code.getTitle() : null;
    }

    public static String getTitleByRelationship(Integer relationship) {
        return relationship == null ? null : getTitleByRelationship(relationship.intValue());
    }

    /**
     * Grandparents.
     */
    public static boolean isOlder(int relationship) {
        return relationship == IBaby.RELATIONSHIP_CODE_YEYE || relationship == IBaby.RELATIONSHIP_CODE_NAINAI
                || relationship == IBaby.RELATIONSHIP_CODE_WAIPO || relationship == IBaby.RELATIONSHIP_CODE_WAIGONG
                || relationship == IBaby.RELATIONSHIP_CODE_LAOLAO || relationship == IBaby.RELATIONSHIP_CODE_LAOYE;
    }

    /**
     * The user is the baby's mother or father.
     */
    public static boolean closeRelative(BabyData baby) {
        if (baby == null || baby.getRelationship() == null) {
            return false;
        }
        // Relies on getRelaCode, so mother and father are recognised even before the relationship
        // list is loaded.
        int code = getRelaCode(baby.getRelationship());
        return code == 0 || code == 1;
    }

    public static boolean isMan(String gender) {
        // Case-insensitive, so "M" also counts; a null gender is false.
        return "m".equalsIgnoreCase(gender);
    }

    public static boolean isMan(Relative relative) {
        if (relative == null || relative.getRelationship() == null) {
            return false;
        }
        // The gender comes from the matching relationship list entry, not from the relative; a
        // relationship that is not in the list gives false.
        RelationshipCode code = findRelationship(relative.getRelationship());
        return code != null && isMan(code.getGender());
    }

    public static boolean isBabyCreator(Long bid) {
        if (bid == null) {
            return false;
        }
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        return baby != null && baby.getCreator() != null
                && baby.getCreator() == BTEngine.singleton().getUserMgr().getUID();
    }

    public static boolean hasBothAllRightAndCreator(long bid1, long bid2) {
        BabyData baby1 = BTEngine.singleton().getBabyMgr().getBaby(bid1);
        BabyData baby2 = BTEngine.singleton().getBabyMgr().getBaby(bid2);
        // An unknown baby counts as read-only, so it fails the first checks before the creator
        // lookups matter.
        return getBabyRight(baby1) == IBaby.RELATIVE_RIGHT_ALL && getBabyRight(baby2) == IBaby.RELATIVE_RIGHT_ALL
                && isBabyCreator(bid1) && isBabyCreator(bid2);
    }

    /**
     * Age text for a baby (babyType 1: the date is the due date) on the given day.
     */
    public static String getBabyAge(Context context, Date birthday, Date now, int babyType) {
        if (context == null || birthday == null) {
            return "";
        }
        if (now == null) {
            now = new Date();
        }
        // For a pregnancy the birthday argument is read as the due date. Both branches pass false
        // for the strict/isDays flag.
        if (babyType == IBaby.BABY_TYPE_PREGNANT) {
            return BabyAgeCalculateUtils.getPregnancyAge(context, now, birthday, false);
        }
        return BabyAgeCalculateUtils.getBornBabyAge(context, now, birthday, false);
    }

    /**
     * How many monthly growth records are due: whole months since the last record (or the last
     * reminder, or the birth), 0 for a pregnancy.
     */
    public static int hasGrowthTask(BabyData baby) {
        if (baby == null || isPregnancy(baby) || baby.getBirthday() == null || baby.getBID() == null) {
            return 0;
        }
        // The latest of birth, the last growth record and the time saved in common preferences is
        // used, so a recent reminder postpones the count.
        long last = baby.getBirthday().getTime();
        if (baby.getGrowthTime() != null) {
            last = Math.max(last, baby.getGrowthTime().getTime());
        }
        last = Math.max(last, BTEngine.singleton().getSpMgr().getCommonSp().getGrowthTimeByBID(baby.getBID()));
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(last);
        Calendar to = Calendar.getInstance();
        // Whole calendar months, minus one when today's day of month is before the start's.
        // Example: start on day 20 of month 3, today day 10 of month 6 gives 3 - 1 = 2. A start in
        // the future gives a negative count, which is clamped to 0.
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        if (to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return Math.max(0, months);
    }

    // ---------------------------------------------------------------- activities

    public static ActivityItem getActiItem(List<ActivityItem> items, int type) {
        if (items != null) {
            for (ActivityItem item : items) {
                // Returns the first item of that type; later ones are ignored.
                if (item != null && item.getType() != null && item.getType() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    public static ActivityItem getActiItem(List<ActivityItem> items, long itemId) {
        if (items != null) {
            for (ActivityItem item : items) {
                if (item != null && item.getItemid() != null && item.getItemid() == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The items of one type, or null when there are none.
     */
    public static List<ActivityItem> getActiItems(List<ActivityItem> items, int type) {
        // Created lazily, so callers get null rather than an empty list when nothing matches;
        // getActiItemCount turns that into 0.
        List<ActivityItem> result = null;
        if (items != null) {
            for (ActivityItem item : items) {
                if (item != null && item.getType() != null && item.getType() == type) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static int getActiItemCount(List<ActivityItem> items, int type) {
        List<ActivityItem> list = getActiItems(items, type);
        return list == null ? 0 : list.size();
    }

    public static void removeActiItem(List<ActivityItem> items, int type) {
        if (items == null) {
            return;
        }
        // Walks backwards so that a removal doesn't shift the items that are still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            ActivityItem item = items.get(i);
            if (item != null && item.getType() != null && item.getType() == type) {
                items.remove(i);
            }
        }
    }

    /**
     * The photo (type 0) and video (type 1) items, in order; null for no list.
     */
    public static List<ActivityItem> filterItem(List<ActivityItem> items) {
        // A null list gives null, but a list with no photos or videos gives an empty list.
        if (items == null) {
            return null;
        }
        List<ActivityItem> result = new ArrayList<>();
        for (ActivityItem item : items) {
            if (item != null && item.getType() != null && (item.getType() == IActivity.ITEM_TYPE_PHOTO || item.getType() == IActivity.ITEM_TYPE_VIDEO)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The growth record of a growth activity (item type 3), or null.
     */
    public static GrowthData isSt(Activity activity) {
        // Malformed JSON is caught and gives null, the same as a missing item.
        ActivityItem item = activity == null ? null : getActiItem(activity.getItemList(), 3);
        if (item == null || TextUtils.isEmpty(item.getData())) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(item.getData(), GrowthData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The pregnancy weight record of a weight activity (item type 8), or null.
     */
    public static PregnantWeight isPregSt(Activity activity) {
        // Same as isSt, but for item type 8 parsed as PregnantWeight.
        ActivityItem item = activity == null ? null : getActiItem(activity.getItemList(), 8);
        if (item == null || TextUtils.isEmpty(item.getData())) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(item.getData(), PregnantWeight.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getActiUrl(Activity activity) {
        if (activity == null) {
            return null;
        }
        // The share url is preferred; the inner url is used only when the share url is empty.
        return !TextUtils.isEmpty(activity.getShareUrl()) ? activity.getShareUrl() : activity.getInnerUrl();
    }

    /**
     * The owner and users with all rights on the baby may edit an activity.
     */
    public static boolean isActiEditable(Activity activity) {
        if (activity == null) {
            return false;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // The owner may always edit; anyone else needs all rights on the activity's baby.
        if (activity.getOwner() != null && activity.getOwner() == uid) {
            return true;
        }
        if (activity.getBID() == null) {
            return false;
        }
        return getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(activity.getBID())) == IBaby.RELATIVE_RIGHT_ALL;
    }

    /**
     * The id of the user's view range that matches the activity's visible list; -1000 when the
     * activity is visible to all, -1 when no saved range matches.
     */
    public static long getActViewRangeId(String visible, long bid) {
        // Empty, missing or unparsable JSON all count as visible to everyone.
        List<Long> uids = fromJson(visible);
        if (uids == null || uids.isEmpty()) {
            return -1000L;
        }
        // Compared as sets, so order and duplicates don't matter: a visible list of [3,1,1]
        // matches a saved range of [1,3].
        HashSet<Long> visibleSet = new HashSet<>(uids);
        List<ActivityViewRange> ranges = BTEngine.singleton().getActivityMgr()
                .getActivityViewRanges(BTEngine.singleton().getUserMgr().getUID(), bid);
        if (ranges != null) {
            for (ActivityViewRange range : ranges) {
                if (range != null && range.getId() != null && range.getUidList() != null
                        && new HashSet<>(range.getUidList()).equals(visibleSet)) {
                    return range.getId();
                }
            }
        }
        return -1L;
    }

    /**
     * Year and month (0-11, as Calendar counts them) of a statistic date written as yyyyMM.
     */
    public static int[] getDateSegment(Integer date) {
        // Integer division splits the yyyyMM value: 123412 becomes {1234, 11}. A null date gives
        // {0, -1}.
        int value = date == null ? 0 : date;
        return new int[]{value / 100, value % 100 - 1};
    }

    public static String toJson(List<Long> list) {
        if (list == null) {
            return null;
        }
        return new Gson().toJson(list);
    }

    public static List<Long> fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The TypeToken keeps the Long element type; without it Gson would read the numbers as
            // Double.
            return new Gson().fromJson(json, new TypeToken<List<Long>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the cached file item no longer shows the given item data.
     */
    public static boolean fileItemUpdate(String data, FileItem fileItem) {
        // A null cached item counts as changed. The strings are compared as they are, so the same
        // data formatted differently also counts as changed.
        return fileItem == null || !TextUtils.equals(data, fileItem.gsonData);
    }

    public static void sendRefreshFtActList() {
        // The empty message only signals; receivers are found by the string key on the engine's
        // message looper.
        BTEngine.singleton().getMessageLooper().sendMessage(KEY_REFRESH_FT_ACT_LIST, Message.obtain());
    }

    public static void sendActUpdateAfterBCamera(long bid, long actId) {
        Context context = BTEngine.singleton().getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_EDIT_FROM_BCAMERA);
        // Receivers of ACTION_EDIT_FROM_BCAMERA read the ids under the extra names bid and actId.
        intent.putExtra("bid", bid);
        intent.putExtra("actId", actId);
        context.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- user, settings

    public static boolean isEmptyUserName() {
        UserData user = BTEngine.singleton().getUserMgr().getUserData();
        // Having no user data at all also counts as an empty name.
        return user == null || TextUtils.isEmpty(user.getScreenName());
    }

    public static boolean isOperator() {
        return sOperator;
    }

    public static void setOperator(boolean operator) {
        sOperator = operator;
    }

    public static void setNeedShowGesture(boolean need) {
        BTEngine.singleton().getConfig().setNeedShowGesture(need);
    }

    /**
     * Uploads a local avatar picture and saves it in the user's profile, in the background.
     */
    public static void uploadAvatarAsyn(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        final UserMgr userMgr = BTEngine.singleton().getUserMgr();
        // The profile update happens only after a successful upload. It sends a UserData with just
        // the UID and the avatar set, the avatar being the returned FileData as JSON. A failed
        // upload changes nothing and reports nothing.
        userMgr.uploadHead(path, new UserMgr.FileUploadListener() {
            @Override
            public void onFileUpload(int resultCode, int requestId, FileData fileData) {
                if (ErrorCode.isOK(resultCode) && fileData != null) {
                    UserData user = new UserData();
                    user.setUID(userMgr.getUID());
                    user.setAvatar(GsonUtil.createGson().toJson(fileData));
                    userMgr.updateProFile(user, false, 0);
                }
            }
        });
    }

    public static void sendUserRemindChangedAction() {
        BTEngine.singleton().getMessageLooper().sendMessage(KEY_USER_REMIND_CHANGED, Message.obtain());
    }

    /**
     * The user turned the remind item off in the remind settings.
     */
    public static boolean isNotifyClosed(String item) {
        UserRemindConfig config = BTEngine.singleton().getSpMgr().getSettingSp().getUserRemindConfig();
        // Items are matched exactly as strings in the off list; a missing config means nothing is
        // closed.
        return config != null && config.getOffItems() != null && config.getOffItems().contains(item);
    }

    /**
     * Inside the do-not-disturb period (start and end are times of day in milliseconds; the
     * period may run past midnight).
     */
    public static boolean isDuringNoDisturbPeriod() {
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        if (!settingSp.isNotifyNoDisturbOn()) {
            return false;
        }
        long start = settingSp.getNotifyStartTime();
        long end = settingSp.getNotifyEndTime();
        // Equal start and end means an empty period, so nothing is ever muted.
        if (start == end) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // The current local time of day in milliseconds, to the second.
        long time = ((now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60L
                + now.get(Calendar.SECOND)) * 1000L;
        // Example with start 22:00 (79200000) and end 07:00 (25200000): start is greater than end,
        // so the period wraps past midnight. 23:00 matches through time >= start, 06:00 matches
        // through time < end, and 12:00 matches neither.
        if (start < end) {
            return time >= start && time < end;
        }
        return time >= start || time < end;
    }

    /**
     * True when the remembered new version is newer than this build.
     */
    public static boolean hasNewVersion(Context context) {
        com.dw.babytime.common.UpdateVersionItem item = BTEngine.singleton().getSpMgr().getSettingSp().getUpdateVersionItem();
        if (item == null || !item.isHasNewVersion()) {
            return false;
        }
        int versionCode = 0;
        try {
            // If the package info can't be read the code stays 0, so any remembered version counts
            // as newer.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item.getLastVersionCode() > versionCode;
    }

    // ---------------------------------------------------------------- photos and videos

    private static List<ClientPhotoConfigData> getPhotoConfigs() {
        // Read from settings on each call, so a config that arrives later takes effect at once.
        return BTEngine.singleton().getSpMgr().getSettingSp().getPhotoConfigDatas();
    }

    public static boolean canPhotoQualityShow() {
        List<ClientPhotoConfigData> configs = getPhotoConfigs();
        return configs != null && !configs.isEmpty();
    }

    public static int getDefaultPhotoQualityType() {
        List<ClientPhotoConfigData> configs = getPhotoConfigs();
        if (configs != null) {
            for (ClientPhotoConfigData data : configs) {
                // The first config marked as default wins; high quality is used when none is
                // marked or there are no configs.
                if (data != null && data.getType() != null && data.getDefaultChoice() != null && data.getDefaultChoice()) {
                    return data.getType();
                }
            }
        }
        return PHOTO_QUALITY_HIGH;
    }

    public static String getPhotoQualityTitle(int type) {
        List<ClientPhotoConfigData> configs = getPhotoConfigs();
        if (configs != null) {
            for (ClientPhotoConfigData data : configs) {
                if (data != null && data.getType() != null && data.getType() == type) {
                    // Null when no config has this type.
                    return data.getTitle();
                }
            }
        }
        return null;
    }

    public static boolean isOriQualityType(int type) {
        return type == PHOTO_QUALITY_ORIGINAL;
    }

    /**
     * Pixel limit of an uploaded photo: a quarter of the configured limit for the standard
     * quality, the configured limit otherwise.
     */
    public static long getMaxPhotoSize(int qualityType) {
        long max = BTEngine.singleton().getSpMgr().getSettingSp().getMaxPhotoSize();
        // Example: a configured 16,000,000 becomes 4,000,000 for standard quality. A quarter of
        // the area matches halving both sides in getMaxPhotoWidth.
        return qualityType == PHOTO_QUALITY_STANDARD ? max / 4 : max;
    }

    /**
     * Side limit of an uploaded photo: half the configured limit for the standard quality.
     */
    public static int getMaxPhotoWidth(int qualityType) {
        int max = BTEngine.singleton().getSpMgr().getSettingSp().getMaxPhotoWidth();
        return qualityType == PHOTO_QUALITY_STANDARD ? max / 2 : max;
    }

    /**
     * The shorter side of a picture ({width, height}), kept to at most 1080.
     */
    public static float calculateMinWidth(int[] size) {
        if (size == null || size.length < 2) {
            return 0;
        }
        // Example: {4000, 3000} gives 1080, and {800, 600} gives 600.
        return Math.min(Math.min(size[0], size[1]), 1080);
    }

    /**
     * The longer side of the picture when its shorter side is scaled to minSide.
     */
    public static float getWidth(int[] size, float minSide) {
        if (size == null || size.length < 2) {
            return 0;
        }
        int shortSide = Math.min(size[0], size[1]);
        int longSide = Math.max(size[0], size[1]);
        // A zero side would divide by zero, so the method returns 0 instead.
        if (shortSide <= 0) {
            return 0;
        }
        // Float arithmetic: {4000, 3000} with minSide 1080 gives 4000 * 1080 / 3000 = 1440.
        return longSide * minSide / shortSide;
    }

    public static boolean isSupportedImageFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Locale.US keeps locale case rules from changing the extension; only the name is checked,
        // not the content.
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /**
     * A temp file in dir for the upload copy of srcFile, with the same extension.
     */
    public static String getUploadTempPath(String srcFile, String dir) {
        String ext = BTFileUtils.getFileType(srcFile);
        if (ext == null) {
            ext = "";
        }
        // Hashing the path together with nanoTime gives repeated copies of the same source
        // different names. The extension from getFileType is appended as it is returned.
        String name = BTMD5Utils.md5Encrypt(srcFile + System.nanoTime());
        return new File(dir, name + ext).getAbsolutePath();
    }

    /**
     * The container the video transcoder writes: mp4 for every video extension.
     */
    public static String transferExtForFFmpeg(String ext) {
        // The argument is ignored.
        return ".mp4";
    }

    public static int getMaxVideoDuration() {
        return BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration();
    }

    public static int getMaxVideoRecodeBitrate() {
        return BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoRecodeBitrate();
    }

    public static int getVideoCRF() {
        return BTEngine.singleton().getSpMgr().getSettingSp().getVideoCRF();
    }

    /**
     * The smallest configured level that the video fits in (sides compared regardless of
     * orientation); the largest level when it fits none; null for no list.
     */
    public static ClientVideoBitrateData findMaxVideoSizeLevel(List<ClientVideoBitrateData> levels, int width, int height) {
        if (levels == null || levels.isEmpty()) {
            return null;
        }
        int videoLong = Math.max(width, height);
        int videoShort = Math.min(width, height);
        ClientVideoBitrateData best = null;
        ClientVideoBitrateData largest = null;
        // Entries with a missing side are skipped, so the area products below never unbox null.
        // Ties keep the earlier entry.
        for (ClientVideoBitrateData data : levels) {
            if (data == null || data.getWidth() == null || data.getHeight() == null) {
                continue;
            }
            int levelLong = Math.max(data.getWidth(), data.getHeight());
            int levelShort = Math.min(data.getWidth(), data.getHeight());
            if (largest == null || levelLong * levelShort > largest.getWidth() * largest.getHeight()) {
                largest = data;
            }
            // Example with levels 1280x720 and 1920x1080: a 1080x1440 portrait video has long side
            // 1440 and short side 1080, so it fits only 1920x1080. A 4000x3000 video fits neither
            // and gets the largest level.
            if (videoLong <= levelLong && videoShort <= levelShort) {
                if (best == null || levelLong * levelShort < best.getWidth() * best.getHeight()) {
                    best = data;
                }
            }
        }
        // A list that holds only unusable entries also gives null.
        return best != null ? best : largest;
    }

    public static ClientVideoBitrateData findMaxVideoSizeLevel(List<ClientVideoBitrateData> levels, Integer width, Integer height) {
        // Null sides become 0, which fits every level, so the smallest level is chosen.
        return findMaxVideoSizeLevel(levels, width == null ? 0 : width.intValue(), height == null ? 0 : height.intValue());
    }

    /**
     * The key frame where a copy-cut starting at startPos really begins (at or before it when
     * needBack), in ms; startPos itself when no key frame inside the clip is found.
     */
    public static int getKeyFrame(String path, int startPos, int endPos, boolean needBack) {
        int pos = TMediaInfo.getKeyFramePos(path, startPos, needBack);
        // A negative position means no key frame was found. With endPos above 0, a key frame past
        // the clip's end is also rejected; endPos 0 or less sets no end limit.
        if (pos < 0 || (endPos > 0 && pos > endPos)) {
            return startPos;
        }
        return pos;
    }

    /**
     * The media info of a file the app can handle, or null.
     */
    public static TMediaInfo getMediaInfo(String path) {
        TMediaInfo info = TMediaInfo.getMediaInfo(path);
        // Files that TMediaInfo reports as not supported are treated like unreadable ones.
        return info != null && info.isSupport() ? info : null;
    }

    /**
     * As getMediaInfo(path); the local file's video size is filled in when it is missing.
     */
    public static TMediaInfo getMediaInfo(String path, LocalFileData localFileData) {
        TMediaInfo info = getMediaInfo(path);
        // Only a missing or non-positive width triggers the fill, and the height is then
        // overwritten with it.
        if (info != null && localFileData != null
                && (localFileData.getWidth() == null || localFileData.getWidth() <= 0)) {
            localFileData.setWidth(info.mVideoWidth);
            localFileData.setHeight(info.mVideoHeight);
        }
        return info;
    }

    public static String createCaptureVideoName(long dateTaken) {
        // The quoted VID is literal text, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss", Locale.US).format(new Date(dateTaken));
    }

    public static boolean isCantPlayVideo(String model) {
        if (model == null) {
            return false;
        }
        for (String m : CANT_PLAY_VIDEO_MODELS) {
            // Model names are compared without regard to case.
            if (m.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks before playing a video over mobile data.
     */
    public static void showPlayVideoNotInWifiDlg(Context context, final OnCheckVideoPlayListener listener) {
        showNotInWifiDlg(context, R.string.str_play_video_in_not_wifi_tip, listener);
    }

    /**
     * Asks before downloading a video over mobile data.
     */
    public static void showDownloadVideoNotInWifiDlg(Context context, final OnCheckVideoPlayListener listener) {
        showNotInWifiDlg(context, R.string.str_download_video_in_not_wifi_tip, listener);
    }

    private static void showNotInWifiDlg(Context context, int msgRes, final OnCheckVideoPlayListener listener) {
        // With no context no dialog is shown, so the listener is never called.
        if (context == null) {
            return;
        }
        BTDialogV2.showCommonDialog(context, context.getString(R.string.str_prompt), context.getString(msgRes),
                R.layout.bt_custom_hdialog, true, context.getString(R.string.str_ok),
                context.getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Only the positive button continues; cancelling does nothing and calls
                        // nothing back.
                        if (listener != null) {
                            listener.goPlayVideo();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Puts the large-view extras: files, position, gson data, sizes and fit types.
     */
    public static void putIntentExtra(Intent intent, ArrayList<String> files, int position, ArrayList<String> gsonList,
                                      ArrayList<String> radioFiles, ArrayList<Integer> widths,
                                      ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        if (intent == null) {
            return;
        }
        // The screen that opens reads these extra names; null lists are stored as null extras.
        intent.putStringArrayListExtra("filename", files);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("gson_list", gsonList);
        intent.putStringArrayListExtra("radio_filename", radioFiles);
        intent.putIntegerArrayListExtra("width", widths);
        intent.putIntegerArrayListExtra("height", heights);
        intent.putIntegerArrayListExtra("fit_type", fitTypes);
    }

    /**
     * Degrees from an EXIF rational position ("d/1,m/1,s/100") and its reference (S and W give
     * negative values).
     */
    public static float convertRationalLatLonToFloat(String rationalString, String ref) {
        // rationalString must not be null, and a malformed number throws NumberFormatException to
        // the caller. Example: "40/1,26/1,4620/100" with ref N gives 40 + 26/60 + 46.2/3600, about
        // 40.4462.
        String[] parts = rationalString.split(",");
        float degrees = parseRational(parts[0]);
        float minutes = parts.length > 1 ? parseRational(parts[1]) : 0;
        float seconds = parts.length > 2 ? parseRational(parts[2]) : 0;
        float result = degrees + minutes / 60f + seconds / 3600f;
        if ("S".equalsIgnoreCase(ref) || "W".equalsIgnoreCase(ref)) {
            return -result;
        }
        return result;
    }

    private static float parseRational(String text) {
        String[] pair = text.trim().split("/");
        float num = Float.parseFloat(pair[0].trim());
        if (pair.length > 1) {
            float den = Float.parseFloat(pair[1].trim());
            // A zero denominator gives 0 instead of infinity; text without a slash is read as a
            // plain number.
            return den == 0 ? 0 : num / den;
        }
        return num;
    }

    // ---------------------------------------------------------------- storage, device

    /**
     * Less than 50 MB free where the app keeps its files.
     */
    public static boolean isLowSDAvailableStore() {
        try {
            // Falls back to the data directory when external storage is missing.
            File dir = Environment.getExternalStorageDirectory();
            if (dir == null || !dir.exists()) {
                dir = Environment.getDataDirectory();
            }
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getAvailableBytes() < LOW_STORE_BYTES;
        } catch (Exception e) {
            // If the free space can't be read, the storage counts as not low, so no prompt is
            // shown.
            e.printStackTrace();
        }
        return false;
    }

    public static void showLowSDStorePrompt(Context context) {
        CommonUI.showTipInfo(context, R.string.str_sdcard_no_space);
    }

    /**
     * The microphone can be opened for recording.
     */
    public static boolean hasAudioPermission() {
        AudioRecord record = null;
        try {
            // Probes with a real recorder at 8 kHz, mono, 16-bit; a non-positive buffer size means
            // that format is unavailable.
            int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                return false;
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A denied microphone can leave the recorder uninitialized or not recording instead of
            // throwing, so both states are checked.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return recording;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                // Released on every path, including the early returns after construction.
                record.release();
            }
        }
    }

    /**
     * Asks other apps' music to pause by taking the audio focus for a moment.
     */
    public static void pauseMusicService() {
        Context context = BTEngine.singleton().getContext();
        if (context == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Transient focus with no listener; players that respect audio focus pause.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public static boolean isFacebookAvilible(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Only checks that the package is installed; a missing package throws
            // NameNotFoundException, which gives false.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Leaves the app to the home screen instead of closing the screen.
     */
    public static void backHome(android.app.Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed to start the home screen as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a home activity the task is moved back instead; true moves it even when this
            // activity isn't the task root.
            activity.moveTaskToBack(true);
        }
    }

    /**
     * Each value is also the last digit of an alarm's request code, so values must stay below 10
     * to keep the codes distinct.
     */
    private static final int[] BIRTH_PROMPT_DAYS = {3, 1, 0};

    /**
     * Schedules the birth reminders (AlarmReceiver, type 1) for each pregnancy: 3 days and 1 day
     * before the due date and on the day, at 9:00; times already past are skipped.
     */
    public static void setBirthAlarmIntent(Context context) {
        if (context == null) {
            return;
        }
        List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (babies == null || am == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (BabyData baby : babies) {
            if (!isPregnancy(baby) || baby.getBID() == null || baby.getEdcTime() == null) {
                continue;
            }
            for (int days : BIRTH_PROMPT_DAYS) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(baby.getEdcTime());
                // The alarm is set for 9:00 local time on that day; times already past are skipped
                // so they don't fire at once.
                calendar.add(Calendar.DAY_OF_MONTH, -days);
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (calendar.getTimeInMillis() <= now) {
                    continue;
                }
                // Example: BID 1234567 keeps 34567, times 10, plus 3 gives 345673. An equal
                // request code and intent give the same PendingIntent, so FLAG_UPDATE_CURRENT and
                // a repeated set replace the earlier alarm rather than adding a second one.
                int requestCode = (int) (baby.getBID() % 100000) * 10 + days;
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.putExtra("alarm_baby_name", baby.getNickName());
                intent.putExtra("alarm_baby_id", baby.getBID().longValue());
                // Stored as a float extra, so the receiver must read it as a float.
                intent.putExtra("alarm_prompt_time", (float) days);
                intent.putExtra("alarm_requestcode", requestCode);
                intent.putExtra("alarm_type", 1);
                PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            }
        }
    }

    public static String getEnvStr() {
        // Returns "test" or "online" depending on the launcher preference's test-server flag.
        return BTEngine.singleton().getSpMgr().getLauncherSp().isTestServer() ? "test" : "online";
    }

    // ---------------------------------------------------------------- text and urls

    /**
     * Cuts text to maxLength by dropping the characters typed just before the cursor.
     */
    public static String afterBeyondMaxText(int cursor, int maxLength, String text) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Example: "abcdefg" with maxLength 5 and cursor 4 gives over 2 and end 4, so "ab" + "efg"
        // = "abefg". With cursor 1, end is raised to 2 and the first two characters are dropped,
        // giving "cdefg".
        int over = text.length() - maxLength;
        int end = Math.min(Math.max(cursor, over), text.length());
        return text.substring(0, end - over) + text.substring(end);
    }

    /**
     * A bracket, then 1 to 8 characters that are not brackets, then a bracket.
     */
    private static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    /**
     * Length of the emoji code ("[name]") that ends at the cursor, or 0.
     */
    public static int checkExpression(int cursor, String text) {
        if (text == null || cursor <= 0 || cursor > text.length() || text.charAt(cursor - 1) != ']') {
            return 0;
        }
        // Example: "hi[smile]" with cursor 9 ends in ']'. The '[' is found at 2, "[smile]"
        // matches, and the result is 7. A name longer than 8 characters gives 0.
        int start = text.lastIndexOf('[', cursor - 1);
        if (start < 0) {
            return 0;
        }
        Matcher matcher = EXPRESSION_PATTERN.matcher(text.substring(start, cursor));
        return matcher.matches() ? cursor - start : 0;
    }

    /**
     * The reply-to name, "me" when the reply goes to the current user.
     */
    public static String getReplyNameString(Context context, String name, String replyTo) {
        if (context != null && !TextUtils.isEmpty(replyTo)
                && replyTo.equals(String.valueOf(BTEngine.singleton().getUserMgr().getUID()))) {
            return context.getString(R.string.str_reply_name_me);
        }
        return name;
    }

    /**
     * The value of a field in a JSON object or url query string, or null.
     */
    public static String getValueByName(String source, String name) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(source);
            // optString turns numbers into text. If the text parses as JSON but has no such field,
            // the result is null and the query form is not tried.
            return json.has(name) ? json.optString(name) : null;
        } catch (Exception e) {
            // not JSON: try as a query string
        }
        // A leading "?" lets a bare "a=1&b=2" parse as a query, so name b gives "2"; the value
        // comes back decoded.
        Uri uri = Uri.parse(source.contains("?") ? source : "?" + source);
        return uri.getQueryParameter(name);
    }

    public static String replaceBlank(String text) {
        if (text == null) {
            return null;
        }
        // Removes every whitespace character, including tabs and line breaks, not only spaces.
        return text.replaceAll("\\s*|\t|\r|\n", "");
    }

    public static String paramURIEncode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Form encoding turns spaces into "+". UTF-8 is always supported, so the catch only
            // keeps the compiler satisfied.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String paramURIDecode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Decoding also turns "+" into a space. A malformed % escape throws, and the text is
            // then returned unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * The target of a redirect url ("...?url=target"), otherwise the url itself.
     */
    public static String getRedirectUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            // getQueryParameter throws for a non-hierarchical uri such as "mailto:x"; that case is
            // caught and the url is kept.
            String target = Uri.parse(url).getQueryParameter("url");
            if (!TextUtils.isEmpty(target)) {
                return target;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Adds the user's track id as the "trackid" parameter.
     */
    public static String addTrackIdToURL(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trackInfo = BTEngine.singleton().getUserMgr().getTrackInfo();
        // A url that already contains "trackid=" anywhere is returned as it is, so calling twice
        // adds the parameter once.
        if (TextUtils.isEmpty(trackInfo) || url.contains("trackid=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "trackid=" + paramURIEncode(trackInfo);
    }

    public static void openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void sendSms(Context context, String text) {
        if (context == null) {
            return;
        }
        // The smsto: uri has no number, so the user picks the recipient; the text goes in
        // sms_body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a download with the system download manager; -1 when it can't.
     */
    public static long downloadFile(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return -1;
        }
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm == null) {
                return -1;
            }
            // The Request constructor rejects urls that aren't http or https; that is caught and
            // gives -1. No destination is set, so the download manager's default location is used.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            return dm.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sort key of a name: the name with its accents removed.
     */
    public static String getPinyin(Context context, String name) {
        if (name == null) {
            return null;
        }
        // NFD splits accented letters into a base letter and marks, and the marks are then
        // removed: "é" becomes "e".
        return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any failure while closing is ignored, and null is allowed.
            closeable.close();
        } catch (Exception e) {
            // ignored
        }
    }
}

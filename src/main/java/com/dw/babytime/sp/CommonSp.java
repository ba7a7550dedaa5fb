/*
 * Reads and writes small app-wide values through one SharedPreferences handle. Each getter reads
 * its key with a fixed default, and each setter goes through a private put helper that opens an
 * editor, writes one key and applies it. Per-baby values build their key by appending an
 * underscore and the baby id to a base name, so one base name holds a separate entry for every
 * baby. Removing the entries for a list of babies goes through a single editor. Lists are stored
 * as Gson JSON strings, and reading them back tolerates a missing, empty or unparsable value.
 */
package com.dw.babytime.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds app-wide values in the "common" preferences file: guide and dialog flags, last viewed
 * baby, per-baby visit/growth times, the FCM token, keyboard height and similar small values.
 * Per-baby values are kept under "key_bid" names.
 */
public class CommonSp {

    /**
     * These strings are the names under which values are persisted on the device, so renaming one
     * makes earlier saved values unreachable and the getter falls back to its default.
     */
    private static final String KEY_LAST_VIEW_BABY = "last_view_baby";
    private static final String KEY_CREATE_BID = "create_bid";
    private static final String KEY_LAST_REG_TIME = "last_reg_time";
    private static final String KEY_TAKE_PHOTO_TIME = "take_photo_time";
    private static final String KEY_GUIDE4 = "guide4_show";
    private static final String KEY_NEW_BABY_LIST = "new_baby_list";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_LAST_SYNC_FCM_TOKEN_TIME = "last_sync_fcm_token_time";
    private static final String KEY_FEEDBACK_CONTACT = "feedback_contact";
    private static final String KEY_FIRST_ENTER_APP_TIME = "first_enter_app_time";
    private static final String KEY_APP_FIRST_LAUNCH = "app_first_launch";
    private static final String KEY_LAST_CHECK_AVATAR_TIME = "last_check_avatar_time";
    private static final String KEY_LAST_VERIFY_TIME = "last_verify_time";
    private static final String KEY_LAST_OPEN_APP_TIME = "last_open_app_time";
    private static final String KEY_BABY_UPDATE_LOCAL_TIME = "baby_update_local_time";
    private static final String KEY_AREA_CODE = "area_code";
    private static final String KEY_RATE_LAST_IS_REFUSE = "rate_last_is_refuse";
    private static final String KEY_NEED_SHOW_RATE_DLG = "need_show_rate_dlg";
    private static final String KEY_LOCAL_TIME_CORRECT = "local_time_correct";
    private static final String KEY_NEED_SHOW_ADJUST_TIME = "need_show_adjust_time";
    private static final String KEY_NEED_REFRESH_CONFIG = "need_refresh_config";
    private static final String KEY_LIKE_BAR_CLICKED = "like_bar_clicked";
    private static final String KEY_SHOW_QUORA_OVERLAY = "show_quora_overlay";
    private static final String KEY_REPEATED_NEED2MERGE = "repeated_babys_need2merge";
    private static final String KEY_REPEATED_NOT2MERGE = "repeated_babys_not2merge";
    /**
     * From here down the base names are never used alone: bidKey or removeByBID always joins them
     * with a baby id.
     */
    private static final String KEY_VISITE_TIME = "visite_time";
    private static final String KEY_GROWTH_TIME = "growth_time";
    private static final String KEY_LAST_PUSH_OTHER_TIME = "last_push_other_time";
    private static final String KEY_COVER_TIP = "cover_tip";
    private static final String KEY_ACT_VISIBLE_LIST = "act_visible_list";
    private static final String KEY_INVITE_TEMP_LIST = "invite_temp_list";
    private static final String KEY_AFTER_ADD_NEW_INVITE = "after_add_new_invite";
    private static final String KEY_PARENT_AUTH_CANCEL_COUNT = "parent_auth_cancel_count";
    private static final String KEY_PARENT_AUTH_LAST_SHOW_TIME = "parent_auth_last_show_time";
    private static final String KEY_PGNT_LAST_MENSTRUAL_TIME = "pgnt_last_menstrual_time";

    private SharedPreferences sharedPreferences;

    public CommonSp(Context context) {
        // The application context is used so that an instance kept by a long-lived owner does not
        // hold on to an activity; MODE_PRIVATE keeps the file to this app.
        this.sharedPreferences = context.getApplicationContext().getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    private static String bidKey(String key, long bid) {
        // For example, bidKey("visite_time", 42) gives "visite_time_42". The id is written as a
        // plain decimal long, so a negative id yields a key such as "visite_time_-5".
        return key + "_" + bid;
    }

    private void putLong(String key, long value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after a setter already sees the new value.
        sharedPreferences.edit().putLong(key, value).apply();
    }

    private void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value removes the key instead of storing it, so the matching getter then returns
        // its default, for example null from getAreaCode after setAreaCode(null).
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    private void removeByBID(String key, List<BabyData> babys) {
        // A null list does nothing. Inside the loop, null babies and babies without an id are
        // skipped, and all removals are committed together by the single apply below.
        if (babys == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (BabyData baby : babys) {
            if (baby != null && baby.getBID() != null) {
                // getBID() is a boxed Long, checked for null above, and is unboxed here into
                // bidKey's long parameter.
                editor.remove(bidKey(key, baby.getBID()));
            }
        }
        editor.apply();
    }

    // ---- last viewed / created baby ----

    public long getLastViewBaby() {
        // 0 is returned when no baby has been stored yet, so callers treat 0 as "none".
        return sharedPreferences.getLong(KEY_LAST_VIEW_BABY, 0L);
    }

    public void setLastViewBaby(long bid) {
        putLong(KEY_LAST_VIEW_BABY, bid);
    }

    public long getCreateBid() {
        return sharedPreferences.getLong(KEY_CREATE_BID, 0L);
    }

    public void setCreateBid(long bid) {
        putLong(KEY_CREATE_BID, bid);
    }

    public void setLastRegTime(long time) {
        putLong(KEY_LAST_REG_TIME, time);
    }

    public void setTakePhotoTime(long time) {
        putLong(KEY_TAKE_PHOTO_TIME, time);
    }

    // ---- guides and flags ----

    /**
     * -1 until the guide has been dealt with; updateGuide4Show stores the new state.
     */
    public int getGuide4ShowState() {
        return sharedPreferences.getInt(KEY_GUIDE4, -1);
    }

    public void updateGuide4Show(int state) {
        putInt(KEY_GUIDE4, state);
    }

    public ArrayList<String> getNewBabyList() {
        // Reading the list is lenient: a missing or empty value, or JSON that Gson cannot parse,
        // all end in an empty list.
        String json = sharedPreferences.getString(KEY_NEW_BABY_LIST, null);
        ArrayList<String> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This getter never returns null, unlike getRepeatedBabysNot2Merge and the other list
        // getters below, which return null in the same cases.
        return list == null ? new ArrayList<String>() : list;
    }

    public void setNewBabyList(ArrayList<String> list) {
        // Passing null removes the stored list; an empty list is stored as an empty JSON array and
        // reads back as an empty list.
        putString(KEY_NEW_BABY_LIST, list == null ? null : new Gson().toJson(list));
    }

    public int getKeyBoardHeight() {
        return sharedPreferences.getInt(KEY_KEYBOARD_HEIGHT, 0);
    }

    public void setKeyBoardHeight(int height) {
        putInt(KEY_KEYBOARD_HEIGHT, height);
    }

    public String getFCMToken() {
        return sharedPreferences.getString(KEY_FCM_TOKEN, "");
    }

    public void setFCMToken(String token) {
        putString(KEY_FCM_TOKEN, token);
    }

    public long getLastSyncFCMTokenTime() {
        return sharedPreferences.getLong(KEY_LAST_SYNC_FCM_TOKEN_TIME, 0L);
    }

    public void setLastSyncFCMTokenTime(long time) {
        putLong(KEY_LAST_SYNC_FCM_TOKEN_TIME, time);
    }

    public String getFeedbackContact() {
        return sharedPreferences.getString(KEY_FEEDBACK_CONTACT, null);
    }

    public void setFeedbackContact(String contact) {
        putString(KEY_FEEDBACK_CONTACT, contact);
    }

    public long getFirstEnterAppTime() {
        return sharedPreferences.getLong(KEY_FIRST_ENTER_APP_TIME, 0L);
    }

    public void setFirstEnterAppTime(long time) {
        putLong(KEY_FIRST_ENTER_APP_TIME, time);
    }

    public boolean isAppFirstLaunch() {
        // Defaults to true, so the very first read after installation reports a first launch until
        // setAppFirstLaunch(false) is stored.
        return sharedPreferences.getBoolean(KEY_APP_FIRST_LAUNCH, true);
    }

    public void setAppFirstLaunch(boolean first) {
        putBoolean(KEY_APP_FIRST_LAUNCH, first);
    }

    public long getLastCheckAvatarTime() {
        return sharedPreferences.getLong(KEY_LAST_CHECK_AVATAR_TIME, 0L);
    }

    public void setLastCheckAvatarTime(long time) {
        putLong(KEY_LAST_CHECK_AVATAR_TIME, time);
    }

    public long getLastVerifyTime() {
        return sharedPreferences.getLong(KEY_LAST_VERIFY_TIME, 0L);
    }

    public void setLastVerifyTime(long time) {
        putLong(KEY_LAST_VERIFY_TIME, time);
    }

    public void setLastOpenAppTime(long time) {
        putLong(KEY_LAST_OPEN_APP_TIME, time);
    }

    public void setBabyUpdateLocalTime(long time) {
        putLong(KEY_BABY_UPDATE_LOCAL_TIME, time);
    }

    public String getAreaCode() {
        return sharedPreferences.getString(KEY_AREA_CODE, null);
    }

    public void setAreaCode(String areaCode) {
        putString(KEY_AREA_CODE, areaCode);
    }

    public boolean getRateLastIsRefuse() {
        return sharedPreferences.getBoolean(KEY_RATE_LAST_IS_REFUSE, false);
    }

    public void setRateLastIsRefuse(boolean refuse) {
        putBoolean(KEY_RATE_LAST_IS_REFUSE, refuse);
    }

    public void setNeedShowRateDlg(boolean need) {
        putBoolean(KEY_NEED_SHOW_RATE_DLG, need);
    }

    public boolean isLocalTimeCorrect() {
        // Defaults to true: the local clock counts as correct until something stores false.
        return sharedPreferences.getBoolean(KEY_LOCAL_TIME_CORRECT, true);
    }

    public void setLocalTimeCorrect(boolean correct) {
        putBoolean(KEY_LOCAL_TIME_CORRECT, correct);
    }

    public void setNeedShowAdjustTime(boolean need) {
        putBoolean(KEY_NEED_SHOW_ADJUST_TIME, need);
    }

    public boolean needRefreshConfig() {
        return sharedPreferences.getBoolean(KEY_NEED_REFRESH_CONFIG, false);
    }

    public void setNeedRefreshConfig(boolean need) {
        putBoolean(KEY_NEED_REFRESH_CONFIG, need);
    }

    public boolean isLikeBarClicked() {
        return sharedPreferences.getBoolean(KEY_LIKE_BAR_CLICKED, false);
    }

    public void setIsLikeBarClicked(boolean clicked) {
        putBoolean(KEY_LIKE_BAR_CLICKED, clicked);
    }

    public boolean isShowQuoraOverlay() {
        // Defaults to true, so the overlay counts as due until setShowQuoraOverlay(false) is
        // stored.
        return sharedPreferences.getBoolean(KEY_SHOW_QUORA_OVERLAY, true);
    }

    public void setShowQuoraOverlay(boolean show) {
        putBoolean(KEY_SHOW_QUORA_OVERLAY, show);
    }

    // ---- repeated babies ----

    public String getRepeatedBabysNeed2Merge() {
        return sharedPreferences.getString(KEY_REPEATED_NEED2MERGE, null);
    }

    public void setRepeatedBabysNeed2Merge(String mergeKey) {
        putString(KEY_REPEATED_NEED2MERGE, mergeKey);
    }

    public List<String> getRepeatedBabysNot2Merge() {
        String json = sharedPreferences.getString(KEY_REPEATED_NOT2MERGE, null);
        // A missing or empty value returns null rather than an empty list, so callers must check
        // for null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A value that Gson cannot parse is logged and also ends in null.
        return null;
    }

    public void setRepeatedBabysNot2Merge(List<String> list) {
        putString(KEY_REPEATED_NOT2MERGE, list == null ? null : new Gson().toJson(list));
    }

    // ---- per baby ----

    public long getVisiteTimeByBID(long bid) {
        return sharedPreferences.getLong(bidKey(KEY_VISITE_TIME, bid), 0L);
    }

    public void updateVisiteTimeByBID(long bid, long time) {
        putLong(bidKey(KEY_VISITE_TIME, bid), time);
    }

    public void removeVisiteTimeByBID(List<BabyData> babys) {
        removeByBID(KEY_VISITE_TIME, babys);
    }

    public long getGrowthTimeByBID(long bid) {
        return sharedPreferences.getLong(bidKey(KEY_GROWTH_TIME, bid), 0L);
    }

    public void updateGrowthTimeByBID(long bid, long time) {
        putLong(bidKey(KEY_GROWTH_TIME, bid), time);
    }

    public void removeGrowthTimeByBID(List<BabyData> babys) {
        removeByBID(KEY_GROWTH_TIME, babys);
    }

    public void removeLastPushOtherTimeByBID(List<BabyData> babys) {
        removeByBID(KEY_LAST_PUSH_OTHER_TIME, babys);
    }

    public void removeCoverTip(List<BabyData> babys) {
        removeByBID(KEY_COVER_TIP, babys);
    }

    public ArrayList<Long> getActVisibleList(long bid) {
        String json = sharedPreferences.getString(bidKey(KEY_ACT_VISIBLE_LIST, bid), null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The TypeToken gives Gson the element type Long; without it Gson would read the
            // numbers of a raw list as Doubles.
            return new Gson().fromJson(json, new TypeToken<ArrayList<Long>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setActVisibleList(long bid, ArrayList<Long> list) {
        putString(bidKey(KEY_ACT_VISIBLE_LIST, bid), list == null ? null : new Gson().toJson(list));
    }

    public List<InviteContentInfo> getInviteTempList(long bid) {
        String json = sharedPreferences.getString(bidKey(KEY_INVITE_TEMP_LIST, bid), null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Invite lists are read and written with GsonUtil.createGson() rather than a plain
            // Gson; both sides must keep using the same instance setup for stored lists to read
            // back.
            return GsonUtil.createGson().fromJson(json, new TypeToken<List<InviteContentInfo>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null list removes what was stored for the baby.
     */
    public void setInviteTempList(long bid, List<InviteContentInfo> list) {
        putString(bidKey(KEY_INVITE_TEMP_LIST, bid), list == null ? null : GsonUtil.createGson().toJson(list));
    }

    public void setAfterAddNewInvite(long bid, boolean after) {
        putBoolean(bidKey(KEY_AFTER_ADD_NEW_INVITE, bid), after);
    }

    public int getParentAuthCancelCount(long bid) {
        // Counts start at 0 for a baby with nothing stored.
        return sharedPreferences.getInt(bidKey(KEY_PARENT_AUTH_CANCEL_COUNT, bid), 0);
    }

    public long getParentAuthLastShowTime(long bid) {
        return sharedPreferences.getLong(bidKey(KEY_PARENT_AUTH_LAST_SHOW_TIME, bid), 0L);
    }

    public long getPgntLastMenstrualTime(long bid) {
        // The default is -1 instead of 0, so "nothing stored" can be told apart from a stored time
        // of 0.
        return sharedPreferences.getLong(bidKey(KEY_PGNT_LAST_MENSTRUAL_TIME, bid), -1L);
    }

    public void setPgntLastMenstrualTime(long bid, long time) {
        putLong(bidKey(KEY_PGNT_LAST_MENSTRUAL_TIME, bid), time);
    }
}

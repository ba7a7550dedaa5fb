/*
 * Keeps app-wide settings in the private "setting" SharedPreferences file, and mirrors many of
 * them in instance fields so repeated reads can skip the file. Most getters either re-read the
 * preference on every call or load it into the field once, while the field is null, empty or not
 * positive. Most setters update the field and then write through, with commit (blocking) or apply
 * (in the background). Complex values are stored as JSON made and parsed by GsonUtil's Gson:
 * per-baby timestamp maps, update info, photo and video config lists, the remind config and
 * relationship codes. Parse failures are caught, so the cached field keeps its earlier value. A
 * few values live only in memory: the GC time, the network tip time, the version name and the baby
 * cloud time.
 */
package com.dw.babytime.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.babytime.common.UpdateVersionItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.upload.TableBlockUpload;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance wraps one SharedPreferences handle, and the cached fields belong to that instance,
 * so two instances over the same file can hold different cached values until they read again.
 */
public class SettingSp {
    private SharedPreferences preferences;

    /**
     * Uses the application context, so the handle does not keep a passed Activity alive;
     * MODE_PRIVATE limits the file to this app.
     */
    public SettingSp(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private int ccdVersion;

    /**
     * Reads the stored value on every call and gets 0 when the key is absent; the field only
     * mirrors the last read or write.
     */
    public int getCcdVersion() {
        ccdVersion = preferences.getInt("ccd_version", 0);
        return ccdVersion;
    }

    /**
     * Written with apply, so the disk write runs in the background, while SharedPreferences
     * updates its in-memory copy at once and a following getCcdVersion sees the new value.
     */
    public void setCcdVersion(int version) {
        ccdVersion = version;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ccd_version", ccdVersion);
        editor.apply();
    }

    /**
     * Held only in memory; it starts at 0 for each new instance and nothing here persists it.
     */
    private long causeGcTime = 0;

    public long getCauseGcTime() {
        return causeGcTime;
    }

    public void setCauseGcTime(long causeGcTime) {
        this.causeGcTime = causeGcTime;
    }

    private String serAppInfo;

    /**
     * Reads the file only while the cached string is null or empty, so after the first non-empty
     * read, a value stored later by another instance is not seen here.
     */
    public String getSerAppInfo() {
        if (TextUtils.isEmpty(serAppInfo))
            serAppInfo = preferences.getString("ser_appinfo", null);

        return serAppInfo;
    }

    /**
     * An empty or null value removes the key instead of storing an empty string, so a fresh
     * instance then reads null; commit writes on the calling thread before returning.
     */
    public void setSerAppInfo(String serAppInfo) {
        this.serAppInfo = serAppInfo;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(this.serAppInfo)) {
            editor.putString("ser_appinfo", this.serAppInfo);
        } else {
            editor.remove("ser_appinfo");
        }
        editor.commit();
    }

    private String moduleFlag;

    public String getModuleFlag() {
        if (TextUtils.isEmpty(moduleFlag))
            moduleFlag = preferences.getString("module_flag", null);

        return moduleFlag;
    }

    /**
     * Same load-once and remove-on-empty rules as the app info string, under the module_flag key.
     */
    public void setModuleFlag(String moduleFlag) {
        this.moduleFlag = moduleFlag;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(this.moduleFlag)) {
            editor.putString("module_flag", this.moduleFlag);
        } else {
            editor.remove("module_flag");
        }
        editor.commit();
    }

    private String moduleSwitch;

    public String getModuleSwitch() {
        if (TextUtils.isEmpty(moduleSwitch))
            moduleSwitch = preferences.getString("module_switch", null);

        return moduleSwitch;
    }

    /**
     * Same pattern again, under module_switch.
     */
    public void setModuleSwitch(String moduleSwitch) {
        this.moduleSwitch = moduleSwitch;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(this.moduleSwitch)) {
            editor.putString("module_switch", this.moduleSwitch);
        } else {
            editor.remove("module_switch");
        }
        editor.commit();
    }

    /**
     * Last-update times per baby id for Pgnt weight, all stored as one JSON object under
     * last_update_pgnt_weight_time; null until the first get or update loads or creates it.
     */
    private HashMap<Long, Long> pgntWeightTimes;

    /**
     * Returns 0 when the id is unknown or the stored JSON is missing or fails to parse. Example:
     * stored {"5":1000} gives 1000 for bid 5 and 0 for bid 7.
     */
    public long getLastUpdatePgntWeightTimeByBID(long bid) {
        long result = 0;
        if (pgntWeightTimes == null) {
            String json = preferences.getString("last_update_pgnt_weight_time", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                // The TypeToken carries the Long key and value types, so Gson builds a
                // HashMap<Long, Long> rather than a map of strings to doubles.
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    pgntWeightTimes = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing threw, the map stays null, and the next call tries the stored JSON
                // again.
                if (pgntWeightTimes != null) {
                    if (pgntWeightTimes.containsKey(bid)) {
                        result = pgntWeightTimes.get(bid);
                    }
                }
            }
        } else {
            // Once the map is loaded it is not read again, so JSON written by another instance
            // after that is not seen here.
            if (pgntWeightTimes.containsKey(bid)) {
                result = pgntWeightTimes.get(bid);
            }
        }
        return result;
    }

    /**
     * Sets or replaces one baby's time and rewrites the whole map as JSON. When JSON is stored, it
     * is parsed first so the other babies' entries survive. Example: stored {"1":10}, then
     * update(2, 20) writes {"1":10,"2":20}.
     */
    public void updateLastUpdatePgntWeightTime(long bid, long time) {
        if (pgntWeightTimes == null) {
            String json = preferences.getString("last_update_pgnt_weight_time", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    pgntWeightTimes = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pgntWeightTimes != null) {
                    pgntWeightTimes.remove(bid);
                    pgntWeightTimes.put(bid, time);
                }
            } else {
                // Nothing stored yet, so start a new map holding only this entry.
                pgntWeightTimes = new HashMap<>();
                pgntWeightTimes.put(bid, time);
            }
        } else {
            pgntWeightTimes.remove(bid);
            pgntWeightTimes.put(bid, time);
        }
        // The whole map is serialized on every update, so each write grows with the number of
        // babies tracked.
        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            json = GsonUtil.createGson().toJson(pgntWeightTimes, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        // If serialization threw, json is still the empty string, and that empty string is what
        // gets stored.
        editor.putString("last_update_pgnt_weight_time", json);
        editor.commit();
    }

    /**
     * Drops the given babies' entries from the cached map and writes the JSON back only if at
     * least one entry was present; synchronized on this instance.
     */
    public synchronized void removeLastUpdatePgntWeightTimeByBID(List<BabyData> babys) {
        if (babys == null)
            return;
        // When the map has not been loaded on this instance, it returns without reading or
        // changing the stored JSON.
        if (pgntWeightTimes == null)
            return;
        int remove = 0;
        for (int i = 0; i < babys.size(); i++) {
            long bid = babys.get(i).getBID();
            if (pgntWeightTimes.containsKey(bid)) {
                pgntWeightTimes.remove(bid);
                remove = 1;
            }
        }

        // The flag skips the disk write when none of the given ids had an entry.
        if (remove != 0) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                json = GsonUtil.createGson().toJson(pgntWeightTimes, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("last_update_pgnt_weight_time", json);
            editor.commit();
        }
    }

    /**
     * Clears both the cache and the stored key, so the next get returns 0 and the next update
     * starts a new map.
     */
    public void clearUpdatePgntWeightTime() {
        if (pgntWeightTimes != null) {
            pgntWeightTimes.clear();
            pgntWeightTimes = null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_pgnt_weight_time");
        editor.commit();
    }

    /**
     * Removes only the stored key and keeps any map already loaded, so gets on this instance still
     * return the cached times, and the next update writes all of them back.
     */
    public void resetPgntWeightTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_pgnt_weight_time");
        editor.commit();
    }

    /**
     * Growth counterpart of the Pgnt weight map, stored under last_update_growth_time, with the
     * same load, update, remove and clear rules.
     */
    private HashMap<Long, Long> growthTimes;

    public void clearUpdateGrowthTime() {
        if (growthTimes != null) {
            growthTimes.clear();
            growthTimes = null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_growth_time");
        editor.commit();
    }

    /**
     * Same rules as the Pgnt weight removal: nothing happens until the growth map is loaded, and
     * there is one commit only when something was removed.
     */
    public synchronized void removeLastUpdateGrowthTimeByBID(List<BabyData> babys) {
        if (babys == null)
            return;
        if (growthTimes == null)
            return;
        int remove = 0;
        for (int i = 0; i < babys.size(); i++) {
            long bid = babys.get(i).getBID();
            if (growthTimes.containsKey(bid)) {
                growthTimes.remove(bid);
                remove = 1;
            }
        }
        if (remove != 0) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                json = GsonUtil.createGson().toJson(growthTimes, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("last_update_growth_time", json);
            editor.commit();
        }
    }

    /**
     * Mirrors the Pgnt weight update; here a parse failure is swallowed without printing a stack
     * trace, and the map stays null.
     */
    public void updateLastUpdateGrowthTime(long bid, long time) {
        if (growthTimes == null) {
            String json = preferences.getString("last_update_growth_time", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    growthTimes = gson.fromJson(json, type);
                } catch (Exception e) {
                }
                if (growthTimes != null) {
                    growthTimes.remove(bid);
                    growthTimes.put(bid, time);
                }
            } else {
                growthTimes = new HashMap<>();
                growthTimes.put(bid, time);
            }
        } else {
            growthTimes.remove(bid);
            growthTimes.put(bid, time);
        }
        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            json = GsonUtil.createGson().toJson(growthTimes, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_update_growth_time", json);
        editor.commit();
    }


    /**
     * Returns 0 for unknown ids or unreadable JSON; it parses the stored map only while the cache
     * is null.
     */
    public long getLastUpdateGrowthTimeByBID(long bid) {
        long result = 0;
        if (growthTimes == null) {
            String json = preferences.getString("last_update_growth_time", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    growthTimes = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (growthTimes != null) {
                    if (growthTimes.containsKey(bid)) {
                        result = growthTimes.get(bid);
                    }
                }
            }
        } else {
            if (growthTimes.containsKey(bid)) {
                result = growthTimes.get(bid);
            }
        }
        return result;
    }

    /**
     * Like resetPgntWeightTime, it leaves any loaded growth map in memory.
     */
    public void resetGrowthTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_growth_time");
        editor.commit();
    }

    /**
     * Stamps the current wall-clock time in milliseconds; getLastFlowTime returns 0 until this has
     * run once.
     */
    public void setLastLogFlowTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("key_last_log_flow_time", System.currentTimeMillis());
        editor.apply();
    }

    public long getLastFlowTime() {
        return preferences.getLong("key_last_log_flow_time", 0);
    }

    private String userAgent;

    /**
     * The value is stored through putString even when empty; SharedPreferences treats a null
     * string as removing the key.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        preferences.edit().putString("webview_user_agent", this.userAgent).apply();
    }

    /**
     * Reads the file only while the cached agent is null or empty.
     */
    public String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = preferences.getString("webview_user_agent", null);
        }
        return userAgent;
    }

    /**
     * Starts empty, which the getter treats like null, so the first call reads the stored id.
     */
    private String deviceUuid = "";

    public String getDeviceUuid() {
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = preferences.getString("device_uuid", null);
        }
        return deviceUuid;
    }

    /**
     * Unlike the other string setters, it stores the value as given even when empty, and uses
     * commit.
     */
    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("device_uuid", this.deviceUuid);
        editor.commit();
    }

    /**
     * Memory only; it resets to 0 with each new instance.
     */
    private long lastShowNetWorkTipTime;

    public long getLastShowNetWorkTipTime() {
        return lastShowNetWorkTipTime;
    }

    public void setLastShowNetWorkTipTime(long lastShowNetWorkTipTime) {
        this.lastShowNetWorkTipTime = lastShowNetWorkTipTime;
    }

    private boolean needOffLinePrompt = false;

    public boolean isNeedOffLinePrompt() {
        // Re-read on every call; when the key was never written the result is true.
        needOffLinePrompt = preferences.getBoolean("need_off_line_prompt", true);
        return needOffLinePrompt;
    }

    /**
     * Synchronized and committed, so the flag is on disk before the method returns.
     */
    public synchronized void setNeedOffLinePrompt(boolean needOffLinePrompt) {
        this.needOffLinePrompt = needOffLinePrompt;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_off_line_prompt", this.needOffLinePrompt);
        editor.commit();
    }

    /**
     * The code is persisted under key_version_code, while the name is kept only in memory.
     */
    private int versionCode = 0;
    private String versionName = null;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Reads the stored code while the cache is 0 or below. Example: after setVersionCode(0) each
     * call reads the stored 0 again; after setVersionCode(42) it returns 42 from memory.
     */
    public int getVersionCode() {
        if (versionCode <= 0)
            versionCode = preferences.getInt("key_version_code", 0);

        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("key_version_code", this.versionCode);
        editor.apply();
    }

    /**
     * Once loaded or set, the item is returned from memory until removeUpdateVersionItem clears
     * it.
     */
    private UpdateVersionItem updateVersionItem = null;

    /**
     * Never returns null: missing, empty or unparseable JSON yields a new UpdateVersionItem, and
     * that item is cached, so JSON stored later by another instance is not read here.
     */
    public UpdateVersionItem getUpdateVersionItem() {
        if (updateVersionItem != null) {
            return updateVersionItem;
        }
        String json = preferences.getString("update_version", null);
        if (json != null && json.length() > 0) {
            Gson gson = GsonUtil.createGson();
            try {
                updateVersionItem = gson.fromJson(json, UpdateVersionItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (updateVersionItem == null) {
                updateVersionItem = new UpdateVersionItem();
            }
        } else {
            updateVersionItem = new UpdateVersionItem();
        }
        return updateVersionItem;
    }

    /**
     * A null argument is ignored, so cache and stored JSON stay as they were; clearing goes
     * through removeUpdateVersionItem.
     */
    public void setUpdateVersionItem(UpdateVersionItem updateVersionItem) {
        if (updateVersionItem == null) {
            return;
        }
        this.updateVersionItem = updateVersionItem;
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(this.updateVersionItem);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("update_version", json);
        editor.commit();
    }

    /**
     * After this, the getter finds no key and caches a new empty item.
     */
    public void removeUpdateVersionItem() {
        updateVersionItem = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("update_version");
        editor.apply();
    }

    private List<ClientPhotoConfigData> photoConfigDatas;

    /**
     * A null or empty list removes the stored key, but the field still takes the given list.
     */
    public void setPhotoConfigDatas(List<ClientPhotoConfigData> photoConfigDatas) {
        this.photoConfigDatas = photoConfigDatas;
        SharedPreferences.Editor editor = preferences.edit();
        if (photoConfigDatas != null && !photoConfigDatas.isEmpty()) {
            Gson gson = GsonUtil.createGson();
            String s = gson.toJson(photoConfigDatas);
            editor.putString("key_photo_config_data_list", s);
        } else {
            editor.remove("key_photo_config_data_list");
        }
        editor.apply();
    }

    /**
     * Reloads from disk whenever the cached list is null or empty. It returns null when nothing is
     * stored and the field is null, or when parsing fails.
     */
    public List<ClientPhotoConfigData> getPhotoConfigDatas() {
        if (photoConfigDatas == null || photoConfigDatas.isEmpty()) {

            String json = preferences.getString("key_photo_config_data_list", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<ClientPhotoConfigData>>() {
                }.getType();
                try {
                    photoConfigDatas = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photoConfigDatas;
    }

    private boolean nofiMsgOn = true;

    /**
     * Reads the stored flag only while the cache is true. Once the cache is false, from the setter
     * or from a read, it returns false without touching the file until the setter turns it on
     * again.
     */
    public boolean isNofiMsgOn() {
        if (nofiMsgOn) {
            nofiMsgOn = preferences.getBoolean("notification_msg", true);
        }
        return nofiMsgOn;
    }

    public void setNofiMsgOn(boolean nofiMsgOn) {
        this.nofiMsgOn = nofiMsgOn;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_msg", this.nofiMsgOn);
        editor.commit();
    }

    private boolean notifyAudioOn = true;

    public boolean isNotifyAudioOn() {
        // Re-read from the persisted "notification_audio" on every call, with a default of true.
        // The same applies to vibrate, the start and end times, and no-disturb below.
        notifyAudioOn = preferences.getBoolean("notification_audio", true);
        return notifyAudioOn;
    }

    public void setNotifyAudioOn(boolean notifyAudioOn) {
        this.notifyAudioOn = notifyAudioOn;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_audio", this.notifyAudioOn);
        editor.commit();
    }

    private boolean notifyVibrateOn = true;

    public boolean isNotifyVibrateOn() {
        notifyVibrateOn = preferences.getBoolean("notification_vibrate", true);
        return notifyVibrateOn;
    }

    public void setNotifyVibrateOn(boolean notifyVibrateOn) {
        this.notifyVibrateOn = notifyVibrateOn;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_vibrate", this.notifyVibrateOn);
        editor.commit();
    }

    private long notifyStartTime;

    public long getNotifyStartTime() {
        notifyStartTime = preferences.getLong("notification_start_time", 0);
        return notifyStartTime;
    }

    public void setNotifyStartTime(long notifyStartTime) {
        this.notifyStartTime = notifyStartTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("notification_start_time", this.notifyStartTime);
        editor.commit();
    }

    private long notifyEndTime;

    public long getNotifyEndTime() {
        notifyEndTime = preferences.getLong("notification_end_time", 0);
        return notifyEndTime;
    }

    public void setNotifyEndTime(long notifyEndTime) {
        this.notifyEndTime = notifyEndTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("notification_end_time", this.notifyEndTime);
        editor.commit();
    }

    private boolean notifyNoDisturbOn = true;

    public boolean isNotifyNoDisturbOn() {
        notifyNoDisturbOn = preferences.getBoolean("notification_no_disturb", true);
        return notifyNoDisturbOn;
    }

    public void setNotifyNoDisturbOn(boolean notifyNoDisturbOn) {
        this.notifyNoDisturbOn = notifyNoDisturbOn;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_no_disturb", this.notifyNoDisturbOn);
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when no release version has been stored.
     */
    public String getOSReleaseVersion() {
        return preferences.getString("os_release_version", "");
    }

    public void setOSReleaseVersion(String version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("os_release_version", version);
        editor.apply();
    }

    public boolean isCompleteDeviceInfo() {
        return preferences.getBoolean("complete_device_info", false);
    }

    public void setCompleteDeviceInfo(boolean completeDeviceInfo) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("complete_device_info", completeDeviceInfo);
        editor.commit();
    }

    /**
     * Returns true when the key has never been written.
     */
    public boolean getUserConfigSetState() {
        return preferences.getBoolean("user_config_set_state", true);
    }

    public void setUserConfigSetState(boolean setState) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_config_set_state", setState);
        editor.commit();
    }

    /**
     * Reads what setUserConfigGetTime stored under user_config_get_time; 0 when never written.
     */
    public long getUserConfigTime() {
        return preferences.getLong("user_config_get_time", 0);
    }

    public void setUserConfigGetTime(long setTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("user_config_get_time", setTime);
        editor.commit();
    }

    private UserRemindConfig userRemindConfig = null;

    /**
     * Returns null when nothing is stored. Unlike the update-version getter it makes no default
     * object, and with no stored config each call reads the file again.
     */
    public UserRemindConfig getUserRemindConfig() {
        if (userRemindConfig != null) {
            return userRemindConfig;
        }
        String json = preferences.getString("user_remind_config", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        try {
            userRemindConfig = gson.fromJson(json, UserRemindConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userRemindConfig;
    }

    /**
     * A null config, or one that serializes to an empty string, removes the stored key; the cache
     * takes the argument either way.
     */
    public void setUserRemindConfig(UserRemindConfig userRemindConfig) {
        this.userRemindConfig = userRemindConfig;
        SharedPreferences.Editor editor = preferences.edit();
        String json = null;
        if (userRemindConfig != null) {
            json = GsonUtil.createGson().toJson(userRemindConfig);
        }

        if (TextUtils.isEmpty(json)) {
            editor.remove("user_remind_config");
        } else {
            editor.putString("user_remind_config", json);
        }
        editor.commit();
    }


    /**
     * In-memory caches for client config limits; each getter below treats 0 or less as not loaded
     * and reads the stored value with its own default.
     */
    private long maxPhotoSize = 0;
    private int maxPhotoWidth = 0;
    private int reservedIntC = 0;
    private int reservedIntD = 0;
    private int maxVideoDuration = 0;
    private int reservedIntF = 0;
    private int maxVideoBitrateSoft = 0;
    private int maxVideoRecodeBitrate = 0;
    private int videoCRF = 0;
    private int httpConnection = 0;
    private ArrayList<RelationshipCode> relationshipList = null;

    /**
     * Caches the list and writes it as JSON with apply, replacing any stored list.
     */
    public void setVideoBitrateList(List<ClientVideoBitrateData> videoBitrateList) {
        this.videoBitrateList = videoBitrateList;
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(videoBitrateList);
        preferences.edit().putString("key_video_config", json).apply();
    }

    /**
     * Returns the cached list if there is one. Otherwise it parses key_video_config, returns null
     * when the key is absent or empty, and swallows parse errors.
     */
    public List<ClientVideoBitrateData> getVideoBitrateList() {
        if (videoBitrateList != null) {
            return videoBitrateList;
        }
        String json = preferences.getString("key_video_config", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = GsonUtil.createGson();
            try {
                videoBitrateList = gson.fromJson(json, new TypeToken<List<ClientVideoBitrateData>>() {
                }.getType());
            } catch (Exception ignored) {

            }
            return videoBitrateList;
        }
        return null;
    }

    private List<ClientVideoBitrateData> videoBitrateList;

    /**
     * Reads the stored value while the cache is 0 or below, with 3000000 as the default for a
     * missing key. Example: a stored 0 is returned as 0 and read again on every call, because the
     * default applies only when the key is absent.
     */
    public int getMaxVideoBitrateSoft() {
        if (maxVideoBitrateSoft <= 0) {
            maxVideoBitrateSoft = preferences.getInt("config_max_video_bitrate_soft", 3000000);
        }
        return maxVideoBitrateSoft;
    }

    public void setMaxVideoBitrateSoft(int maxVideoBitrate) {
        this.maxVideoBitrateSoft = maxVideoBitrate;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("config_max_video_bitrate_soft", this.maxVideoBitrateSoft);
        editor.commit();
    }

    /**
     * Same lazy rule, with 2560000 as the default.
     */
    public int getMaxVideoRecodeBitrate() {
        if (maxVideoRecodeBitrate <= 0) {
            maxVideoRecodeBitrate = preferences.getInt("config_max_video_recode_bitrate", 2560000);
        }
        return maxVideoRecodeBitrate;
    }

    public void setMaxVideoRecodeBitrate(int maxVideoRecodeBitrate) {
        this.maxVideoRecodeBitrate = maxVideoRecodeBitrate;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("config_max_video_recode_bitrate", this.maxVideoRecodeBitrate);
        editor.commit();
    }

    /**
     * Same lazy rule; the default 3 * 60 * 1000 equals 180000.
     */
    public int getMaxVideoDuration() {
        if (maxVideoDuration <= 0) {
            maxVideoDuration = preferences.getInt("config_max_video_duration", 3 * 60 * 1000);
        }
        return maxVideoDuration;
    }

    public void setMaxVideoDuration(int maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("config_max_video_duration", this.maxVideoDuration);
        editor.commit();
    }

    /**
     * The photo size cap is a long, read with getLong and a default of 3000000.
     */
    public long getMaxPhotoSize() {
        if (maxPhotoSize <= 0) {
            maxPhotoSize = preferences.getLong("config_max_photo_size", 3000000);
        }
        return maxPhotoSize;
    }

    public void setMaxPhotoSize(long maxPhotoSize) {
        this.maxPhotoSize = maxPhotoSize;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("config_max_photo_size", this.maxPhotoSize);
        editor.commit();
    }

    /**
     * Same lazy rule, with 4000 as the default.
     */
    public int getMaxPhotoWidth() {
        if (maxPhotoWidth <= 0) {
            maxPhotoWidth = preferences.getInt("config_max_photo_width", 4000);
        }
        return maxPhotoWidth;
    }

    public void setMaxPhotoWidth(int maxPhotoWidth) {
        this.maxPhotoWidth = maxPhotoWidth;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("config_max_photo_width", this.maxPhotoWidth);
        editor.commit();
    }

    /**
     * Same lazy rule, with 26 as the default.
     */
    public int getVideoCRF() {
        if (videoCRF <= 0) {
            videoCRF = preferences.getInt("config_video_crf", 26);
        }
        return videoCRF;
    }

    public void setVideoCRF(int videoCRF) {
        this.videoCRF = videoCRF;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("config_video_crf", this.videoCRF);
        editor.commit();
    }

    /**
     * Adds one to the stored count, read through getCameraDownTimes, so the first call stores 1.
     */
    public void increaseCameraDownTimes() {
        int times = getCameraDownTimes() + 1;
        preferences.edit().putInt("key_camera_downgrade", times).apply();
    }

    public int getCameraDownTimes() {
        return preferences.getInt("key_camera_downgrade", 0);
    }

    /**
     * The default here is 0, so with nothing stored the getter reads the file on every call and
     * returns 0.
     */
    public int getHttpConnection() {
        if (httpConnection <= 0) {
            httpConnection = preferences.getInt("config_http_connection", 0);
        }
        return httpConnection;
    }

    public void setHttpConnection(int httpConnection) {
        this.httpConnection = httpConnection;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("config_http_connection", this.httpConnection);
        editor.commit();
    }

    /**
     * Synchronized with the setter so the cache and the stored JSON change together. A cached list
     * is returned whatever reload says. With nothing stored it returns null; when reload is true
     * it first calls refreshGetClientConfig on BTEngine's common manager. A parse failure leaves
     * the cache null, so later calls parse again.
     */
    public synchronized ArrayList<RelationshipCode> getRelationshipList(boolean reload) {
        String json;
        if (relationshipList != null) {
            return relationshipList;
        }
        json = preferences.getString("relationshipList", "");
        if (TextUtils.isEmpty(json)) {
            if (reload) {
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            }
            return null;
        }
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<ArrayList<RelationshipCode>>() {
        }.getType();
        try {
            relationshipList = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relationshipList;
    }

    /**
     * A null list, or one whose serialization throws, leaves json empty, and the key is then
     * removed instead of written.
     */
    public synchronized void setRelationshipList(ArrayList<RelationshipCode> relationshipList) {
        String json = "";
        this.relationshipList = relationshipList;
        if (relationshipList != null) {
            try {
                Type type = new TypeToken<ArrayList<RelationshipCode>>() {
                }.getType();
                json = GsonUtil.createGson().toJson(relationshipList, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            editor.putString("relationshipList", json);
        } else {
            editor.remove("relationshipList");
        }
        editor.commit();
    }

    /**
     * Stamps the current time in milliseconds; getUploadServerGetTime returns 0 before the first
     * stamp or after removeUploadServerGetTime.
     */
    public void updateUploadServerGetTime() {
        preferences.edit().putLong("key_upload_server_get_time", System.currentTimeMillis()).apply();
    }

    public void removeUploadServerGetTime() {
        preferences.edit().remove("key_upload_server_get_time").apply();
    }

    public long getUploadServerGetTime() {
        return preferences.getLong("key_upload_server_get_time", 0);
    }

    public void updateUploadServerHost(String host) {
        preferences.edit().putString("key_upload_server_host", host).apply();
    }

    /**
     * When no host is stored, it falls back to TableBlockUpload.DefaultHost.getDetaultHost(),
     * evaluated on each call.
     */
    public String getUploadServerHost() {
        return preferences.getString("key_upload_server_host", TableBlockUpload.DefaultHost.getDetaultHost());
    }

    public void updateUploadServerArea(String area) {
        preferences.edit().putString("key_upload_server_area", area).apply();
    }

    /**
     * Falls back to the literal "HD1" when no area is stored.
     */
    public String getUploadServerArea() {
        return preferences.getString("key_upload_server_area", "HD1");
    }

    /**
     * Always returns false and reads no preference.
     */
    public boolean isLargeFont() {
        return false;
    }

    private boolean swDecoderOnly;
    /**
     * Re-read on every call with a default of true; the field only mirrors the last value.
     */
    public boolean isSWDecoderOnly() {
        swDecoderOnly = preferences.getBoolean("sw_decoder_only", true);
        return swDecoderOnly;
    }

    public void setSWDecoderOnly(boolean swDecoderOnly) {
        SharedPreferences.Editor editor = preferences.edit();
        this.swDecoderOnly = swDecoderOnly;
        editor.putBoolean("sw_decoder_only", this.swDecoderOnly);
        editor.apply();
    }

    private boolean uploadInWifi;
    /**
     * Stored under uploadbywlan and re-read each call, with a default of false.
     */
    public boolean isUploadInWifi() {
        uploadInWifi = preferences.getBoolean("uploadbywlan", false);
        return uploadInWifi;
    }

    public void setIsUploadInWifi(boolean uploadInWifi) {
        SharedPreferences.Editor editor = preferences.edit();
        this.uploadInWifi = uploadInWifi;
        editor.putBoolean("uploadbywlan", this.uploadInWifi);
        editor.apply();
    }

    private boolean promptInVideoError;
    /**
     * Re-read each call, with a default of true.
     */
    public boolean isPromptInVideoError() {
        promptInVideoError = preferences.getBoolean("prompt_in_video_error", true);
        return promptInVideoError;
    }

    public void setPromptInVideoError(boolean promptInVideoError) {
        SharedPreferences.Editor editor = preferences.edit();
        this.promptInVideoError = promptInVideoError;
        editor.putBoolean("prompt_in_video_error", this.promptInVideoError);
        editor.apply();
    }

    /**
     * Not cached at all; it reads the file each call and defaults to true.
     */
    public boolean isVideoSavingPlay() {
        return preferences.getBoolean("video_saving_play", true);
    }

    public void setVideoSavingPlay(boolean enable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("video_saving_play", enable);
        editor.apply();
    }

    /**
     * The local time is persisted and reads -1 when never stored, while the cloud time declared
     * below lives only in memory and starts at 0.
     */
    private long babyUpdateLocalTime;

    public long getBabyUpdateCloudTime() {
        return babyUpdateCloudTime;
    }

    public void setBabyUpdateCloudTime(long babyUpdateCloudTime) {
        this.babyUpdateCloudTime = babyUpdateCloudTime;
    }

    private long babyUpdateCloudTime;

    public long getBabyUpdateLocalTime() {
        babyUpdateLocalTime = preferences.getLong("baby_update_local_time", -1);
        return babyUpdateLocalTime;
    }

    public void setBabyUpdateLocalTime(long babyUpdateLocalTime) {
        this.babyUpdateLocalTime = babyUpdateLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("baby_update_local_time", this.babyUpdateLocalTime);
        editor.apply();
    }

    private String snsShareHost;

    /**
     * Re-read on each call; a built-in host is the default when the key is absent or was removed
     * by setting an empty value.
     */
    public String getSNSShareHost() {
        snsShareHost = preferences.getString("key_sns_share_host", "https://www.babyshare.example");
        return snsShareHost;
    }

    public void setSNSShareHost(String snsShareHost) {
        this.snsShareHost = snsShareHost;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(this.snsShareHost)) {
            editor.putString("key_sns_share_host", this.snsShareHost);
        } else {
            editor.remove("key_sns_share_host");
        }
        editor.apply();
    }

    /**
     * An empty title removes the key, so the getter falls back to its built-in title.
     */
    public void setInviteDlgAppTitle(String title) {
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(title)) {
            editor.putString("key_invite_dlg_title", title);
        } else {
            editor.remove("key_invite_dlg_title");
        }
        editor.apply();
    }

    public String getInviteDlgAppTitle() {
        return preferences.getString("key_invite_dlg_title", "Growing-Baby Photo & Video Sharing, Family Album");
    }

    public void setCurLanguage(String language) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_lang", language);
        editor.apply();
    }

    /**
     * Returns null until setCurLanguage has stored a value.
     */
    public String getCurLanguage() {
        return preferences.getString("key_lang", null);
    }

    /**
     * Uses a key separate from the current language, so either can change without the other.
     */
    public void setLastUseLanguage(String language) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_lang_last_used", language);
        editor.apply();
    }

    public String getLastUseLanguage() {
        return preferences.getString("key_lang_last_used", null);
    }

}

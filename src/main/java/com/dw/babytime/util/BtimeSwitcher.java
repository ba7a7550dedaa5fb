/*
 * Reads feature switches that the server sends and the app keeps in its setting preferences,
 * parsing the stored JSON strings with Gson on every call. Most boolean checks read the shared
 * app-info map from getAppInfo. Some read a separate module-switch map of integers from
 * parseModSwitch. One more map holds a nested JSON object per key for parseModFlag. The switch
 * checks fall back to a fixed default when the stored string is empty or malformed, lacks the key,
 * or holds non-numeric text, so callers get an answer instead of an exception. Only the log-hub
 * check keeps state, refreshing at most once every 20 seconds.
 */
package com.dw.babytime.util;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.remind.ModFlagInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 功能开关
 * 1.服务下发的版本更新信息；
 * 2.模块开关； 特定模块的服务下发相关信息
 * 3.特定功能的开关。
 */
public class BtimeSwitcher {
    public static long preTime = 0;
    /**
     * Elapsed-realtime stamp of the last log-hub refresh. It starts at 0, so the first call
     * refreshes once the device has been up for more than 20 s.
     */
    private static long lastLogHubCheckTime = 0;
    /**
     * Cached result of isLogHubOpen, returned unchanged between refreshes. It is false until the
     * first refresh runs.
     */
    private static boolean logHubOpen = false;

    /**
     * Parses param, not the stored settings, as a JSON object of string to long and returns the
     * number under key. Empty input, malformed JSON and a missing key all give 0. For example,
     * param {"album":12} gives 12 with key album and 0 with key diary.
     */
    public static long parseModUpdate(String param, String key) {
        long result = 0;
        if (!TextUtils.isEmpty(param)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            HashMap<String, Long> modMap = null;
            // Parse errors are swallowed, so modMap stays null and the method returns 0.
            try {
                modMap = gson.fromJson(param, type);
            } catch (Exception e) {
            }

            if (modMap != null) {
                if (modMap.containsKey(key)) {
                    result = modMap.get(key);
                }
            }
        }

        return result;
    }

    /**
     * Parses the stored module-switch string as a JSON map of string to integer. It returns null
     * when the string is empty or malformed, so each caller checks for null before looking up its
     * key.
     */
    public static HashMap<String, Integer> parseModSwitch() {
        String param = BTEngine.singleton().getSpMgr().getSettingSp().getModuleSwitch();
        HashMap<String, Integer> modMap = null;
        if (!TextUtils.isEmpty(param)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            try {
                modMap = gson.fromJson(param, type);
            } catch (Exception e) {
            }
        }

        return modMap;
    }

    /**
     * Looks up key in the stored module-flag JSON, whose values are themselves JSON strings, and
     * decodes the matching value into a ModFlagInfo. It returns null for an empty or malformed
     * outer string, a missing key, or an inner string that fails to parse.
     */
    public static ModFlagInfo parseModFlag(String key) {

        ModFlagInfo modFlagInfo = null;

        String param = BTEngine.singleton().getSpMgr().getSettingSp().getModuleFlag();
        HashMap<String, String> modMap = null;
        if (!TextUtils.isEmpty(param)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            try {
                modMap = gson.fromJson(param, type);
            } catch (Exception e) {
            }

            if (modMap != null) {
                if (modMap.containsKey(key)) {
                    try {
                        String info = modMap.get(key);
                        // Second parse: the map value is a JSON text of its own, decoded with the
                        // same Gson instance.
                        modFlagInfo = gson.fromJson(info,ModFlagInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return modFlagInfo;
    }

    /**
     * Parses the stored server app-info string into a string-to-string map, re-reading and
     * re-parsing it on every call. Each switch check below therefore costs one JSON parse, and
     * null means the string was empty or malformed.
     */
    public static HashMap<String, String> getAppInfo() {
        String param = BTEngine.singleton().getSpMgr().getSettingSp().getSerAppInfo();
        if (!TextUtils.isEmpty(param)) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            try {
                HashMap<String, String> modMap = gson.fromJson(param, type);
                return modMap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Default-off switch: true only when https_failed_trust_allowed parses to exactly 1. A missing
     * map, a missing key or non-numeric text such as "yes" gives false.
     */
    public static boolean allowHttpsFailedTrust() {
        boolean result = false;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "https_failed_trust_allowed";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    // Integer.valueOf throws NumberFormatException on null or non-numeric text,
                    // and the catch leaves result false.
                    int switchV = Integer.valueOf(value);
                    if (switchV == 1) {
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Reads baby.merge from the module-switch map rather than from app info; only the value 1
     * turns it on.
     */
    public static boolean isBabyMergeOpened() {
        boolean result = false;
        HashMap<String, Integer> modMap = BtimeSwitcher.parseModSwitch();
        if (modMap != null) {
            if (modMap.containsKey("baby.merge")) {
                int value = modMap.get("baby.merge");
                if (value == 1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Same default-off rule as allowHttpsFailedTrust, applied to use_region_file: only a value
     * that parses to 1 gives true.
     */
    public static boolean isRegionFileOpen() {
        boolean result = false;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "use_region_file";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV == 1) {
                        result = true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * 若获取失败，默认开着
     *
     * @return
     */
    public static boolean isMallOpen() {
        // Default-on switch: it starts true, and only a mall_switch value that parses to something
        // other than 1, such as 0 or 2, turns it off. A missing key or unparsable text keeps it
        // on.
        boolean result = true;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "mall_switch";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV != 1) {
                        result = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    public static boolean isLifeOpen() {
        // Same default-on rule as isMallOpen, applied to life_switch.
        boolean result = true;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "life_switch";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV != 1) {
                        result = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Reports whether the device lists any x86 ABI; the prefix test matches both x86 and x86_64.
     */
    public static boolean isX86Abi() {
        boolean result = false;
        String[] abis = null;
        // SUPPORTED_ABIS exists from API 21. Older devices only expose the primary and secondary
        // ABI fields, either of which may be null, hence the null check in the loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        if (abis != null && abis.length > 0) {
            for (int i = 0; i < abis.length; i ++) {
                String abi = abis[i];
                if (abi != null && abi.startsWith("x86")) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static boolean isLogHubOpen() {
        // Refreshes at most once per 20 s of elapsed realtime, a clock that keeps counting in deep
        // sleep and ignores wall-clock changes. Calls in between return the cached logHubOpen.
        if (SystemClock.elapsedRealtime() - lastLogHubCheckTime > 1000 * 20) {
            // The stamp is taken before the settings are read, so the next refresh waits the full
            // 20 s whatever the read finds.
            lastLogHubCheckTime = SystemClock.elapsedRealtime();

            HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
            if (modMap != null) {
                String key = "qbb_log_track";
                String value = "";
                if (modMap.containsKey(key)) {
                    value = modMap.get(key);
                    try {
                        Integer.valueOf(value);
                    } catch (Exception e) {
                    }
                }
            }
            // 无论服务端配置如何，始终打开
            logHubOpen = true;
        }

        return logHubOpen;
    }

    /**
     * 会员中心开关
     *
     * @return
     */
    public static boolean isUserMemberShip() {
        boolean result = false;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "user_membership_center";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV == 1) {
                        result = true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * 节日装扮开关
     * @return
     */
    public static boolean isFestivalDecorationOn() {
        boolean result = false;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "user_avatar_hat_tiger";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV == 1) {
                        result = true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Default-off switch read from https_failed_use_http_web; only a value that parses to 1 gives
     * true.
     */
    public static boolean allowDegradeHttp() {
        boolean result = false;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "https_failed_use_http_web";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV == 1) {
                        result = true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * 若获取失败，默认开着
     *
     * @param modSwitch
     * @return
     */
    public static boolean isMallSaleOpen(String modSwitch) {
        boolean result = true;
        HashMap<String, Integer> modMap = BtimeSwitcher.parseModSwitch();
        if (modMap != null) {
            if (modMap.containsKey(modSwitch)) {
                int value = modMap.get(modSwitch);
                if (value == 0) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Default-off module switch: more.integral must equal 1.
     */
    public static boolean isIntegralOpen() {
        boolean result = false;
        HashMap<String, Integer> modMap = BtimeSwitcher.parseModSwitch();
        if (modMap != null) {
            String modSwitch = "more.integral";
            if (modMap.containsKey(modSwitch)) {
                int value = modMap.get(modSwitch);
                if (value == 1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 一节课开关
     *
     * @return
     */
    public static boolean isLitClassOpen() {
        boolean result = true;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "litclass_switch";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV != 1) {
                        result = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }


    /**
     * Default-off module switch stored under tg.dzdp.v1; only 1 turns it on.
     */
    public static boolean isDzdpOpen() {
        boolean result = false;
        HashMap<String, Integer> modMap = BtimeSwitcher.parseModSwitch();
        if (modMap != null) {
            if (modMap.containsKey("tg.dzdp.v1")) {
                int value = modMap.get("tg.dzdp.v1");
                if (value == 1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Default-on switch from parent_assist_section_visible, turned off only by a parsed value
     * other than 1.
     */
    public static boolean isParentTaskOpen() {
        boolean result = true;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "parent_assist_section_visible";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV != 1) {
                        result = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Default-on switch from hdimage_upload_switch, following the same rule as isMallOpen.
     */
    public static boolean isHDImageOpen() {
        boolean result = true;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "hdimage_upload_switch";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV != 1) {
                        result = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }


    /**
     * Default-on switch from recommend_for_gift, following the same rule as isMallOpen.
     */
    public static boolean isRecommendOpen() {
        boolean result = true;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "recommend_for_gift";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV != 1) {
                        result = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }


    /**
     * Default-off switch from qrCode_function_switch; only a value that parses to 1 gives true.
     */
    public static boolean isQRCodeOPen() {
        boolean result = false;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "qrCode_function_switch";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV == 1) {
                        result = true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Default-on switch from android_camera2_api_support. A parsed value other than 1 turns it
     * off, while a missing key or unparsable text keeps it on.
     */
    public static boolean isSupportCamera2() {
        boolean result = true;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "android_camera2_api_support";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV != 1) {
                        result = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Reads no settings at all, so no server value can change the result.
     */
    public static boolean isHttpDNSOpen() {
        //强制关闭互联网厂商域名保护模式
        boolean result = false;
        return result;
    }

    /**
     * Here a present key decides more than its value does. A missing map or key gives false, and a
     * number other than 1 returns false early. A value of 1 or text that fails to parse gives
     * true.
     */
    public static boolean isOpenHotFix() {
        boolean result = false;
        HashMap<String, String> modMap = BtimeSwitcher.getAppInfo();
        if (modMap != null) {
            String key = "android_hot_fix_support";
            String value = "";
            if (modMap.containsKey(key)) {
                value = modMap.get(key);
                try {
                    int switchV = Integer.valueOf(value);
                    if (switchV != 1) {
                        return result;
                    }
                } catch (Exception e) {
                }
                // 值无法解析时也视为开启
                result = true;
            }
        }
        return result;
    }
}

/*
 * Collects device identification and environment data: a stable device id, a DeviceInfo snapshot,
 * the distribution channel number and manufacturer-specific resource strings. Static fields cache
 * the DeviceInfo and the channel for the process lifetime. Screen size, model, channel and IDs are
 * therefore computed once, while orientation, network type, MAC, IP and operator are rewritten on
 * every getDeviceInfo call. The user agent is filled lazily: an early call posts a main-thread
 * task that saves it to settings, and a later call copies it into the snapshot.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.SpMgr;
import com.dw.babytime.webview.WebViewEx;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.core.utils.ScreenUtils;
import com.leon.channel.helper.ChannelReaderUtil;

import java.util.UUID;

public class BTDeviceInfoUtils extends DeviceInfoUtils {

    /**
     * -1 marks the channel as not yet read; getChannel stores a value only after a successful
     * parse.
     */
    private static int cachedChannel = -1;
    public static final String COR_AL10 = "COR-AL10";
    public static final String MI_8 = "MI 8";
    public static final String NOKIA_8 = "Nokia 8 Sirocco";
    public static final String NOKIA_8_2 = "TA-1042";
    public static final String P20_PREFFIX = "EML";
    public static final String P20_PRO_PREFFIX = "CLT";
    public static final String NOVA_3E_PREFFIX = "ANE";

    /**
     * Falls back in order: the inherited getDeviceId, then the MAC address with colons turned into
     * dashes, then a random UUID kept in settings.
     */
    public static String getUniqueDeviceId(Context context) {
        String deviceId = getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            String mac = getMacAddressNew(context);
            if (TextUtils.isEmpty(mac)) {
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                String uuid = spMgr.getSettingSp().getDeviceUuid();
                if (TextUtils.isEmpty(uuid)) {
                    // Generated once and saved, so later calls and restarts return the same id as
                    // long as the settings survive.
                    uuid = UUID.randomUUID().toString();
                    spMgr.getSettingSp().setDeviceUuid(uuid);
                }
                deviceId = uuid;
            } else {
                deviceId = mac.replaceAll(":", "-");
            }
        }
        return deviceId;
    }

    /**
     * Built once per process; later calls mutate this same instance, so every caller shares one
     * object.
     */
    private static DeviceInfo cachedDeviceInfo;
    public static DeviceInfo getDeviceInfo(final Context context) {
        if (context == null) {
            return null;
        }
        // These fields are captured only on the first build, so a later rotation does not update
        // DW, DH or the screen size.
        if (cachedDeviceInfo == null) {
            cachedDeviceInfo = new DeviceInfo();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            cachedDeviceInfo.setDW(displayMetrics.widthPixels);
            cachedDeviceInfo.setDH(displayMetrics.heightPixels);
            cachedDeviceInfo.setModel(Build.MODEL);
            cachedDeviceInfo.setVersion(Build.VERSION.RELEASE);
            cachedDeviceInfo.setOS("android");
            cachedDeviceInfo.setChannel(getChannel(context));

            cachedDeviceInfo.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            cachedDeviceInfo.setImeiCode(getIMEI(context));
            cachedDeviceInfo.setBrand(Build.BRAND);
            cachedDeviceInfo.setScreenWidth(displayMetrics.widthPixels);
            cachedDeviceInfo.setScreenHeight(displayMetrics.heightPixels);
            // densityDpi is the dots-per-inch value, for example 480, not a scale factor such as
            // 3.0.
            cachedDeviceInfo.setPixelRatio(displayMetrics.densityDpi);
            boolean tablet = ScreenUtils.isTablet(context);
            int deviceType = tablet ? 1 : 0;
            cachedDeviceInfo.setDeviceType(deviceType);
        }

        // Until a user agent is stored, each call that finds the setting empty posts another
        // lookup. The value reaches cachedDeviceInfo only on a later call that finds it in
        // settings.
        if (TextUtils.isEmpty(cachedDeviceInfo.getUserAgent())) {
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            String ua = spMgr.getSettingSp().getUserAgent();
            if (TextUtils.isEmpty(ua)) {
                // A WebView has to be created on the main thread, so the lookup is posted through
                // MyApplication.mHandler. Exception and Error are both swallowed, leaving the
                // setting empty so a later call tries again.
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 主线程获取
                        try {
                            String userAgent = new WebViewEx(BTEngine.singleton().getContext()).getSettings().getUserAgentString();
                            BTEngine.singleton().getSpMgr().getSettingSp().setUserAgent(userAgent);
                        } catch (Exception | Error e) {
                        }
                    }
                });
            } else {
                cachedDeviceInfo.setUserAgent(ua);
            }
        }

        // Re-read on every call: landscape maps to 2, portrait to 1, and anything else, such as
        // undefined, to 0.
        int orientation = context.getResources().getConfiguration().orientation;
        int orientationType = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationType = 2;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationType = 1;
        }
        cachedDeviceInfo.setOrientation(orientationType);

        // 0 means unknown, 1 means getNetworkType reports ConnectivityManager.TYPE_WIFI, and 2 to
        // 4 mean 2G, 3G or 4G. The first matching check wins.
        int networkType = 0;
        if (BTNetWorkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
            networkType = 1;
        } else if (BTNetWorkUtils.is2GNetwork(context)) {
            networkType = 2;
        } else if (BTNetWorkUtils.is3GNetwork(context)) {
            networkType = 3;
        } else if (BTNetWorkUtils.is4GNetwork(context)) {
            networkType = 4;
        }
        cachedDeviceInfo.setNetwork(networkType);
        String mac = getMacAddressNew(context);
        if (!TextUtils.isEmpty(mac)) {
            // Stored upper-cased and only when non-empty, so an earlier value is kept if the
            // lookup now returns nothing; the IP below follows the same rule.
            cachedDeviceInfo.setMacAddress(mac.toUpperCase());
        }
        String ip = getIPAddress(context.getApplicationContext());
        if (!TextUtils.isEmpty(ip)) {
            cachedDeviceInfo.setIpHost(ip);
        }
        cachedDeviceInfo.setNetOperator(getNetOperator(context));
        return cachedDeviceInfo;
    }

    /**
     * Parses the channel string from ChannelReaderUtil as an integer. For example, "2001" returns
     * 2001 and is cached. A null or non-numeric channel makes Integer.valueOf throw, which returns
     * the default 1000 without caching it, so the read is retried on the next call.
     */
    public static int getChannel(final Context context) {
        if (cachedChannel != -1) {
            return cachedChannel;
        }
        int channel = 1000;
        String channelStr = ChannelReaderUtil.getChannel(context.getApplicationContext());
        try {
            channel = Integer.valueOf(channelStr);
            cachedChannel = channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static String getDeviceStr(Context context) {
        // Manufacturer checks run in a fixed order and the first match picks the string resource;
        // an unmatched device yields an empty string, not null.
        if (isHuawei()) {
            return context.getResources().getString(R.string.str_device_huawei);
        } else if (isOppo()) {
            return context.getResources().getString(R.string.str_device_oppo);
        } else if (isVivo()) {
            return context.getResources().getString(R.string.str_device_vivo);
        } else if (isXiaomi()) {
            return context.getResources().getString(R.string.str_device_xiaomi);
        } else if (isSamsung()) {
            return context.getResources().getString(R.string.str_device_samsung);
        }
        return "";
    }

    public static String getDeviceParam(Context context) {
        // Specific models are tested before their manufacturer, so a device matching isHuaweiMate9
        // gets the model string even though isHuawei would also match. A manufacturer match with
        // no specific model returns null.
        if (isHuaweiMate9()) {
            return context.getResources().getString(R.string.str_device_huawei_mate9_param);
        } else if (isHuawei()) {
            return null;
        } else if (isOppo()) {
            return context.getResources().getString(R.string.str_device_oppo_param);
        } else if (isVivoX7()) {
            return context.getResources().getString(R.string.str_device_vivo_x7_param);
        } else if (isVivo()) {
            return null;
        } else if (isSamsung6()) {
            return context.getResources().getString(R.string.str_device_samsung_6_param);
        } else if (isSamsung5()) {
            return context.getResources().getString(R.string.str_device_samsung_5_param);
        } else if (isSamsung4()) {
            return context.getResources().getString(R.string.str_device_samsung_4_param);
        } else if (isSamsung()) {
            return null;
        } if (isXiaomi()) {
            return context.getResources().getString(R.string.str_device_xiaomi_param);
        } if (isRedmiNote()) {
            return context.getResources().getString(R.string.str_device_hongmi_param);
        }
        return null;
    }

    /**
     * False only when isHuawei matches; every other device gets true.
     */
    public static boolean reuseBitmap() {
        if (isHuawei()) {
            return false;
        } else {
            return true;
        }
    }
}

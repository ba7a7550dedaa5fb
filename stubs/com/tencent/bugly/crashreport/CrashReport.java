package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly's crash reporter (a crash-reporting service that sends crashes to its
 * own servers, which can't be reached here). It keeps what the app hands it and reports nothing.
 */
public class CrashReport {
    private static String appId;
    private static String userId;
    private static String appChannel;

    /**
     * Only stores the id; captures no crashes.
     */
    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAppChannel(Context context, String channel) {
        appChannel = channel;
    }
}

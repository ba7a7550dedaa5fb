/*
 * A thin wrapper over android.util.Log that sends debug, info, warning and error output through
 * the single LOG_ENABLE switch. It uses the tag "Cloudcommand" whenever no tag is given.
 */
package com.dw.cloudcommand;

import android.util.Log;

public class Logger {
    /**
     * This field is public, mutable and unsynchronized. Setting it to false drops every message,
     * because each tagged method checks it before calling Log.
     */
    public static boolean LOG_ENABLE = true;

    /**
     * Each untagged overload delegates to its tagged twin, so every level checks the flag in only
     * one place.
     */
    public static void d(String msg) {
        d("Cloudcommand", msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE)
            Log.d(tag, msg);
    }

    public static void i(String msg) {
        i("Cloudcommand", msg);
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE)
            Log.i(tag, msg);
    }

    public static void w(String msg) {
        w("Cloudcommand", msg);
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE)
            Log.w(tag, msg);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void w(Throwable throwable) {
        w("Cloudcommand", throwable);
    }

    public static void w(String tag, Throwable o) {
        if (LOG_ENABLE)
            Log.w(tag, o);
    }

    public static void e(String msg) {
        e("Cloudcommand", msg);
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE)
            Log.e(tag, msg);
    }

    public static void e(String msg, Throwable o) {
        e("Cloudcommand", msg, o);
    }

    public static void e(String tag, String msg, Throwable o) {
        if (LOG_ENABLE)
            Log.e(tag, msg, o);
    }
}

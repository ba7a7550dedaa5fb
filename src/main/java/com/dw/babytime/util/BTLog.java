package com.dw.babytime.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * App log wrapper over android.util.Log. start() marks a time on the calling thread and
 * cost(tag) logs the milliseconds passed since that mark.
 */
public class BTLog {

    private static final String TAG = "BTLog";
    /**
     * Per thread, so marks set on different threads don't mix.
     */
    private static final ThreadLocal<Long> startTime = new ThreadLocal<>();

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void start() {
        startTime.set(SystemClock.elapsedRealtime());
    }

    public static void cost(String tag) {
        Long start = startTime.get();
        // Without a start() on this thread, nothing is logged. The mark is kept, so later calls
        // measure from the same start.
        if (start == null) {
            return;
        }
        // Logged under the BTLog tag, with the caller's tag inside the message.
        Log.d(TAG, tag + " cost " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}

/*
 * Keeps one process-wide instance that becomes the default uncaught-exception handler once init
 * has run. A crash first writes the thread name and stack trace to a log file under files/crash.
 * It then goes to the handler that was installed before init, so that handler's behaviour still
 * follows.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide handler for uncaught exceptions: writes the stack trace to a crash log in the app's
 * files directory, then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would store this handler as defaultHandler, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        // Before init there is no context, so nothing is written, but the exception is still
        // passed on.
        if (context == null || ex == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            File dir = new File(context.getFilesDir(), "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Locale.US keeps the digits ASCII in the file name. The name changes once per second,
            // and FileWriter without append replaces a file that already has the same name.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            writer.println("thread: " + (thread != null ? thread.getName() : ""));
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "save crash log failed", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}

/*
 * Uncaught-exception handler that LoadEngine puts on its pool threads. It reports each non-null
 * throwable to the callback from SimpleImageLoader, if one is set, then keeps the failing thread
 * alive one more second.
 */
package com.dw.core.imageloader.engine;

import android.util.Log;

import com.dw.core.imageloader.OnThreadErrorCallBack;
import com.dw.core.imageloader.SimpleImageLoader;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";
    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // Captured when the eager singleton is built during class initialization, so a default
        // handler set later is not seen.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (!dispatchError(e)) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, e);
                return;
            }
        }
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e1) {
            Log.e(TAG, "error : ", e1);
        }
    }

    private boolean dispatchError(Throwable e) {
        if (e == null) {
            return false;
        }
        OnThreadErrorCallBack onThreadErrorCallBack = SimpleImageLoader.getThreadErrorCallBack();
        if (onThreadErrorCallBack != null) {
            onThreadErrorCallBack.onThreadExceptionOccur(e);
        }
        // Returns true even with no callback registered, so the default handler runs only for a
        // null throwable.
        return true;
    }



}

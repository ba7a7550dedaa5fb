package com.dw.babytime.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps uploads going while the screen is off: BTEngine starts it when an uploader sets its flag
 * and stops it once no flag is set. While it runs it holds a partial wake lock.
 */
public class ScreenService extends Service {

    /** Set while answers (ideas/Q&A) are uploading. */
    public static final AtomicBoolean ideaUpload = new AtomicBoolean(false);

    private PowerManager.WakeLock wakeLock;

    public static boolean noUpload() {
        return !ideaUpload.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no flag set stops at once, so no wake lock is taken.
        if (noUpload()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        acquireWakeLock();
        // Not restarted after a kill; BTEngine must start it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    private void acquireWakeLock() {
        // Repeated starts keep the one lock already held.
        if (wakeLock != null) {
            return;
        }
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "babytime:upload");
                // Not reference counted, so one release() frees it however many times it was
                // acquired.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            wakeLock = null;
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wakeLock = null;
        }
    }
}

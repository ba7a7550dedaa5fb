package com.dw.babytime.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the application and stopped when it ends: a sticky background service that keeps
 * the app's process available for push messages and scheduled reminders.
 */
public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, then with a null intent.
        return START_STICKY;
    }
}

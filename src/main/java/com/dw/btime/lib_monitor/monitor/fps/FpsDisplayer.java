/*
 * Bound service that turns a slow main-thread message, reported by FpsMonitor, into a system
 * notification. FpsMonitor binds to it and gets the instance through DisplayBinder.
 * sendDisplayAction then sends an action intent back to this same service. onStartCommand maps the
 * level to a label, gets the timing text from FpsRecorder, and posts a notification. Tapping the
 * notification opens FpsDisplayActivity with that title and text. Notification ids come from one
 * static counter, guarded by LOCK and shared by all instances.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dw.btime.lib_monitor.R;

import unnamed.FpsRecorder;

public class FpsDisplayer extends Service {

    /**
     * Binder that hands the service instance to clients bound to it.
     */
    class DisplayBinder extends Binder {
        FpsDisplayer getDisplayer() {
            return FpsDisplayer.this;
        }
    }

    private DisplayBinder binder = new DisplayBinder();

    private static final Object LOCK = new Object();
    private static int notificationId;

    /**
     * Ids run from 1 to 16777215 and then wrap. At 16777214 the next call returns 16777215, and
     * the call after that resets the counter to 0 and returns 1.
     */
    private static int nextNotificationId() {
        synchronized (LOCK) {
            if (notificationId >= (1 << 24) - 1) {
                notificationId = 0;
            }
            notificationId += 1;
            return notificationId;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without this action, and the null intent the platform may pass, are ignored. The
        // service still returns START_NOT_STICKY, so the system does not recreate it just to
        // replay such starts.
        if (intent != null && TextUtils.equals(intent.getAction(),
                "com.dw.btime.engine.monitor.fps.action.display")) {
            // Levels 3 and 4 are the ones FpsMonitor sends. Any value other than 1, 3 or 4,
            // including the default of 2, is labelled fps-normal. For example, level 3 with times
            // 1000 and 1350 gives the title "fps-danger, cost = 350ms".
            int level = intent.getIntExtra("display_level", 2);
            long startTime = intent.getLongExtra("display_start_time", 0);
            long endTime = intent.getLongExtra("display_end_time", 0);
            String timeInfo = FpsRecorder.getRecordInfo(startTime, endTime);
            String levelInfo = "fps-normal";
            switch (level) {
                case 1:
                    levelInfo = "fps-low";
                    break;
                case 3:
                    levelInfo = "fps-danger";
                    break;
                case 4:
                    levelInfo = "fps-alarm";
                    break;
            }
            showNotification(levelInfo + ", cost = " + (endTime - startTime) + "ms", timeInfo);
        }
        return START_NOT_STICKY;
    }

    /**
     * Posts the work as a startService call to this service instead of building the notification
     * directly, so it runs in a later onStartCommand. Failures to start the service are printed
     * and dropped.
     */
    public void sendDisplayAction(int level, long startTime, long endTime) {
        try {
            Intent intent = new Intent(this, FpsDisplayer.class);
            intent.setAction("com.dw.btime.engine.monitor.fps.action.display");
            intent.putExtra("display_level", level);
            intent.putExtra("display_start_time", startTime);
            intent.putExtra("display_end_time", endTime);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String title, String desc) {
        // Uses the channel id that FpsMonitor registers on API 26 and later. The small icon
        // differs before and after that version.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FpsMonitor.MONITOR_NOTIFICATION_CHANNEL);
        NotificationCompat.Builder notification = builder.setWhen(System.currentTimeMillis())
                .setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? R.drawable.ic_launcher : R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(desc);

        Intent intent = FpsDisplayActivity.buildIntent(this, title, desc);
        int id = nextNotificationId();
        // The notification id serves as the request code, so each notification keeps its own
        // PendingIntent and tapping it opens the activity with its own title and text.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Tagging with the package name plus a fresh id makes each event its own notification
            // instead of replacing the previous one.
            manager.notify(getPackageName(), id, notification.build());
        }
    }
}

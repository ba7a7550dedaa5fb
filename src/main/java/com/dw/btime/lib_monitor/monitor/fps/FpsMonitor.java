/*
 * Measures how long each main-thread message takes and reports slow ones as notifications. init
 * installs an FpsPrinter as the main Looper's message logger. The Looper logs a line before and
 * after each dispatched message, which arrive here as onPrinterStart and onPrinterEnd. The
 * startTime field carries the start time between those two calls. init also binds to FpsDisplayer,
 * and events before the binding connects are dropped because displayer is still null.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import unnamed.FpsLevelChecker;
import unnamed.FpsRecorder;

public class FpsMonitor implements FpsPrinterCallback {

    public static final String MONITOR_NOTIFICATION_CHANNEL = "btime_monitor_notification";
    private static FpsMonitor instance;

    private FpsRecorder recorder;
    private FpsDisplayer displayer;
    private long startTime;

    /**
     * Creates the single instance on first call and returns that same instance afterwards.
     */
    public static FpsMonitor geInstance() {
        if (instance == null) {
            instance = new FpsMonitor();
        }
        return instance;
    }

    private FpsMonitor() {

    }

    /**
     * Must run before any callback arrives, since both callbacks use the recorder created here.
     * BIND_AUTO_CREATE makes binding create the FpsDisplayer service if it is not running.
     */
    public void init(Context context) {
        FpsPrinter printer = new FpsPrinter();
        printer.setFpsPrinterCallback(this);
        Looper.getMainLooper().setMessageLogging(printer);

        recorder = new FpsRecorder();

        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                createNotificationChannel(context);
                // Bound to FpsDisplayer: keep the service instance from its binder
                FpsDisplayer.DisplayBinder binder = (FpsDisplayer.DisplayBinder) service;
                displayer = binder.getDisplayer();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(context, FpsDisplayer.class);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Notification channels exist only from API 26, so older versions skip this. The notification
     * builder there ignores the channel id.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getApplicationContext().getSystemService(NotificationManager.class);
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(MONITOR_NOTIFICATION_CHANNEL, "btime_monitor_push", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("btime_monitor_message_push");
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{200, 300, 200});
                channel.enableLights(true);
                manager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onPrinterStart() {
        startTime = SystemClock.elapsedRealtime();
        recorder.startRecord();
    }

    /**
     * The cost is the elapsed real time between the matching start and end calls. Only costs that
     * FpsLevelChecker reports as danger or alarm lead to a notification, with levels 3 and 4.
     */
    @Override
    public void onPrinterEnd() {
        long endTime = SystemClock.elapsedRealtime();
        recorder.stopRecord();
        long cost = endTime - startTime;
        if (FpsLevelChecker.isLow(cost) || FpsLevelChecker.isNormal(cost)) {
            // low or normal cost: nothing to report
        } else if (FpsLevelChecker.isDanger(cost)) {
            notifyDisplayer(3, startTime, endTime);
        } else if (FpsLevelChecker.isAlarm(cost)) {
            notifyDisplayer(4, startTime, endTime);
        }
    }

    private void notifyDisplayer(int level, long startTime, long endTime) {
        if (displayer != null) {
            displayer.sendDisplayAction(level, startTime, endTime);
        }
    }

}

/*
 * Runs the fps monitor end to end in one test. It binds the FpsDisplayer service by hand, starts
 * FpsMonitor, then fakes one 800 ms main-thread message by writing the looper's begin and end log
 * lines to its Printer. The report intent the monitor starts is handed to the displayer's
 * onStartCommand, and the posted notification's title and text are checked. A second report must
 * add a second notification. Finally, the first notification's content intent opens
 * FpsDisplayActivity, whose text view must show the first report.
 */
package com.dw.btime.lib_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;
import android.widget.TextView;

import com.dw.btime.lib_monitor.monitor.fps.FpsDisplayActivity;
import com.dw.btime.lib_monitor.monitor.fps.FpsDisplayer;
import com.dw.btime.lib_monitor.monitor.fps.FpsMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FpsDisplayActivityTest {

    @Test
    public void slowMainThreadMessageIsNotifiedAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        FpsDisplayer displayer = Robolectric.buildService(FpsDisplayer.class).create().get();
        IBinder binder = displayer.onBind(new Intent(app, FpsDisplayer.class));
        // Registering the displayer's binder under its component makes any bindService to that
        // component receive this binder instead of an unbound service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FpsDisplayer.class), binder);

        FpsMonitor.geInstance().init(app);
        // Runs anything init posted on the main looper before the looper's Printer is read.
        ShadowLooper.idleMainLooper();

        // the main looper logs before and after each message; one message runs 800 ms
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        assertNotNull(printer);
        printer.println(">>>>> Dispatching to Handler (slow) null: 0");
        // Under Robolectric this sleep advances the clock rather than blocking, which lets the
        // title be matched as exactly 800ms.
        SystemClock.sleep(800);
        printer.println("<<<<< Finished to Handler (slow) null");

        // the monitor hands the danger report to the displayer service, which posts a notification
        Intent report = shadowOf(app).getNextStartedService();
        // Started-service intents are queued. The loop skips those without an action until it
        // reaches the report; if the queue runs dry, the assertion below fails.
        while (report != null && report.getAction() == null) {   // the bind request
            report = shadowOf(app).getNextStartedService();
        }
        assertNotNull(report);
        // The service is not started for real, so each report is delivered by calling
        // onStartCommand, with start ids 1 and then 2.
        displayer.onStartCommand(report, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        assertEquals("fps-danger, cost = 800ms", title);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith("dropped frames = 50"));

        // a later report gets its own notification and leaves the first one's report as it was
        displayer.sendDisplayAction(4, 0, 300);
        displayer.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());

        // tapping it opens FpsDisplayActivity with the title and the recorded info on two lines
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        FpsDisplayActivity activity = Robolectric.buildActivity(FpsDisplayActivity.class, open).setup().get();
        TextView info = activity.findViewById(R.id.info_tv);
        assertTrue(info.getText().toString().startsWith("fps-danger, cost = 800ms\ndropped frames = 50"));
    }
}

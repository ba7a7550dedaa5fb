/*
 * Robolectric tests that drive two background paths of the app against the test server from
 * AppTestSupport: the birth reminders scheduled with AlarmManager, and the receiver for
 * connectivity broadcasts. Each test gets a fresh AppTestSupport in setUp, which tearDown stops. A
 * test signs in and creates data through BTEngine's managers. It then sets system state through
 * Robolectric shadows (running processes, scheduled alarms, the active network). Finally it checks
 * the posted notifications, the latest toast or the server's store. appInFront decides whether the
 * app counts as foreground, and call makes one request and waits for its answer.
 */
package com.dw.babytime.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.cloudcommand.CloudCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The birth reminder alarm and the network change receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The app's process as ActivityManager reports it (its last entry counts): in front or not. */
    private void appInFront(boolean front) {
        // The importance decides front or back: IMPORTANCE_FOREGROUND when front is true,
        // otherwise IMPORTANCE_CACHED, for this package under the test's own pid.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.app.getSystemService(Context.ACTIVITY_SERVICE);
        // Entries reported so far are kept and the new one is appended, so a second call adds a
        // later entry rather than replacing the first.
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>(am.getRunningAppProcesses());
        list.add(info);
        shadowOf(am).setProcesses(list);
    }

    @Test
    public void birthReminderForAPregnancyDueIn3And1And0Days() {
        app.signIn("13800000031", "Mum");
        BabyData bean = new BabyData();
        bean.setNickName("Bean");
        bean.setBabyType(IBaby.BABY_TYPE_PREGNANT);
        // 5 × 24 × 3600 × 1000 = 432,000,000 ms puts the due date five days ahead, so reminders 3
        // days, 1 day and 0 days before it all lie in the future.
        bean.setEdcTime(new Date(System.currentTimeMillis() + 5L * 24 * 3600 * 1000));
        bean.setRelationship(2);
        BTEngine.singleton().getBabyMgr().createBaby(bean, null);
        // createBaby answers asynchronously, so the test waits until the baby list holds the new
        // baby; the first argument labels the wait.
        app.await("/baby/new", () -> BTEngine.singleton().getBabyMgr().getBabyList().size() == 1);

        // The app sets the reminders when it goes to the background.
        app.launch(Launcher.class);
        // Launcher starts the main screen itself; nextStarted takes the intent it started, waiting
        // up to TIMEOUT_MS.
        Intent main = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, main).setup();
        // Pause, then the background state, then stop: the process must already read as cached
        // when onStop runs, because that is where the reminders are set.
        controller.pause();
        appInFront(false);
        controller.stop();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>(
                shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
        // One alarm for each of the 3, 1 and 0 day reminders of the five-day pregnancy.
        assertEquals(3, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Robolectric never fires alarms, so each alarm's saved PendingIntent intent is handed
            // straight to a new AlarmReceiver.
            new AlarmReceiver().onReceive(app.app, shadowOf(alarm.operation).getSavedIntent());
        }
        // Comparing sets ignores the order of the notifications, but it needs each of the three
        // texts to be present and no other.
        Set<String> shown = new HashSet<>();
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            shown.add(shadowOf(n).getContentText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Bean's birthday is in 3 days", "Bean's birthday is tomorrow",
                "Happy birthday, Bean! Record Bean's special day.")), shown);
    }

    @Test
    public void offlineMessageThenPendingCommentIsSentWhenTheNetworkIsBack() {
        app.signIn("13800000032", "Mum");
        BabyData baby = app.addBaby("Lily");
        Activity entry = new Activity();
        entry.setBID(baby.getBID());
        entry.setDes("Bath time");
        final Activity act = ((NewActivityRes) call("/acti/new", entry, NewActivityRes.class)).getActi();
        appInFront(true);

        // The network goes: the app says so, and a comment written now can't reach the server.
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored once the offline part is done.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Port 1 on the loopback address refuses connections, so any request made now fails
        // instead of reaching the server.
        AppTestSupport.pointHostsAt("http://127.0.0.1:1");
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued main-thread work so the receiver's toast exists before it is read.
        AppTestSupport.idle();
        assertEquals("Network is unavailable", ShadowToast.getTextOfLatestToast());

        // A one-element array lets the lambda below set the flag.
        final boolean[] answered = new boolean[1];
        // The reply message is awaited as proof that the offline attempt has finished; its success
        // is not checked.
        BTEngine.singleton().getMessageLooper().registerReceiver("/acti/comment/reply/add",
                msg -> answered[0] = true);
        Comment comment = new Comment();
        comment.setText("Written offline");
        comment.setType(0);
        BTEngine.singleton().getActivityMgr().replyComment(act, comment, 0, 0, false, false, false);
        app.await("the failed comment", () -> answered[0]);
        // The server holds no comment, so the failed attempt did not reach it.
        assertEquals(0, app.server.store().activities.get(act.getActid()).getCommentList().size());

        // The network is back: the receiver sends what waited.
        shadowOf(cm).setActiveNetworkInfo(online);
        AppTestSupport.pointHostsAt(app.server.url());
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After the second broadcast the receiver sends the waiting comment, and the wait ends
        // when the server has exactly one.
        app.await("the pending comment", () -> app.server.store().activities.get(act.getActid()).getCommentList().size() == 1);
        assertEquals("Written offline",
                app.server.store().activities.get(act.getActid()).getCommentList().get(0).getText());
    }

    /**
     * Posts body to path and waits until onResponse has stored the result code in out[1], which
     * stays null until then. It then asserts that the code is 0 and returns the response object,
     * so a caller can cast it to res.
     */
    private Object call(String path, Object body, Class<?> res) {
        final Object[] out = new Object[2];
        BTEngine.singleton().getCloudCommand().runPostHttps(path, null, body, res, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object response) {
                out[0] = response;
                out[1] = result;
            }

            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
            }
        });
        app.await(path, () -> out[1] != null);
        assertEquals(path, 0, out[1]);
        return out[0];
    }
}

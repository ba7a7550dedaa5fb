/*
 * Robolectric tests of the notification settings screen reached from the more tab, against the
 * test server's Store. openAlertAndNotify walks from Launcher through the main tabs to that screen
 * and checks the screen's class. One test turns push off and checks that the server drops the
 * session's push token and that a later push shows no notification. The other turns a baby's news
 * off, checks the saved config after leaving the screen, clears the local copy and waits for it to
 * be read back from the server.
 */
package com.dw.babytime.btmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.service.FirebaseMsgService;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** The notification settings of the more tab: the push switch and the per-baby news switches. */
@RunWith(RobolectricTestRunner.class)
public class AlertAndNotifyTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Main screen → more tab → notifications. */
    private Activity openAlertAndNotify() {
        app.launch(Launcher.class);
        // follow launches the activity that Launcher started; the cast fails the test if it is not
        // the main tabs.
        MainTabActivity main = (MainTabActivity) app.follow();
        main.findViewById(R.id.main_tab_more).performClick();
        // The tab switch runs on the main looper, so it is run before the row inside the more tab
        // is clicked.
        AppTestSupport.idle();
        main.findViewById(R.id.tv_mine_notification).performClick();
        Activity alert = app.follow();
        assertEquals(AlertAndNotify.class, alert.getClass());
        return alert;
    }

    @Test
    public void switchingPushOffTellsTheServerAndMutesPushes() {
        UserData mum = app.signIn("13800000021", "Mum");
        // The session is found by the token the app stored at sign-in.
        final Store.Session session = app.server.store().session(
                BTEngine.singleton().getSpMgr().getLauncherSp().getTokenNew());
        // A token is set so the off request has something to clear; the wait below ends only when
        // the server sets it to null.
        session.pushToken = "fcm-token";
        Activity alert = openAlertAndNotify();
        alert.findViewById(R.id.news).findViewById(R.id.tg_btn).performClick();
        app.await("/push/off", () -> session.pushToken == null);

        // With the switch off, a push for the user shows nothing.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // The uid is the signed-in user's, so no notification appearing points to the switch
        // rather than to a push meant for another user.
        push.putExtra("growingData", "{\"uid\":" + mum.getUID() + ",\"msgType\":0,\"type\":10000,\"msgText\":\"Hi\"}");
        // Creates the messaging service and delivers the push intent as one start command with
        // start id 1.
        Robolectric.buildService(FirebaseMsgService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void babyNewsSettingIsSavedOnExitAndReadBack() {
        UserData mum = app.signIn("13800000022", "Mum");
        BabyData baby = app.addBaby("Lily");
        Activity alert = openAlertAndNotify();
        // A class opt-out stored before: this screen lists babies only, so it must stay.
        UserRemindConfig stored = new UserRemindConfig();
        // A mutable list holding class 7 goes into the locally stored config before the news
        // screen opens.
        stored.setOffLitClasses(new ArrayList<>(Collections.singletonList(7L)));
        BTEngine.singleton().getSpMgr().getSettingSp().setUserRemindConfig(stored);
        alert.findViewById(R.id.tv_baby_notice).performClick();
        Activity news = app.follow();
        assertEquals(SettingBabyNewsActivity.class, news.getClass());
        ListView list = news.findViewById(R.id.list);
        // The baby rows load asynchronously, so the click waits until the list has a child.
        app.await("the baby row", () -> list.getChildCount() > 0);
        // The first row is the one baby added; tapping its toggle turns that baby's news off.
        list.getChildAt(0).findViewById(R.id.tg_accept).performClick();
        // Leaving the screen is what saves the setting to the server.
        news.onBackPressed();
        app.await("/remind/user/config/set", () -> app.server.store().remindConfigs.get(mum.getUID()) != null);
        assertEquals(Collections.singletonList(baby.getBID()),
                app.server.store().remindConfigs.get(mum.getUID()).getOffBabies());
        // The stored class opt-out is sent back unchanged next to the baby opt-out.
        assertEquals(Collections.singletonList(7L),
                app.server.store().remindConfigs.get(mum.getUID()).getOffLitClasses());

        // The settings are read back from the server the next time the screen opens.
        BTEngine.singleton().getSpMgr().getSettingSp().setUserRemindConfig(null);
        assertNull(BTEngine.singleton().getSpMgr().getSettingSp().getUserRemindConfig());
        openAlertAndNotify();
        app.await("/remind/user/config/get", () -> {
            UserRemindConfig cfg = BTEngine.singleton().getSpMgr().getSettingSp().getUserRemindConfig();
            return cfg != null && cfg.getOffBabies() != null;
        });
        assertTrue(BTEngine.singleton().getSpMgr().getSettingSp().getUserRemindConfig().getOffBabies()
                .contains(baby.getBID()));
    }
}

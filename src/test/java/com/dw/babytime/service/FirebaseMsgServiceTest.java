package com.dw.babytime.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.messages.InterActionMsgListActivity;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push through the Firebase stand-in: messages become notifications, a new token goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMsgServiceTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Delivers a push to the app's service the way the Firebase library does. */
    private static void deliver(Intent intent) {
        // The intent goes in as the start command, with flags 0 and start id 1, as a delivered
        // push would.
        Robolectric.buildService(FirebaseMsgService.class, intent).create().startCommand(0, 1);
    }

    private void push(long uid, String text) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", "sender");
        // The text is put into the JSON as it stands, so it must hold no quote or backslash.
        intent.putExtra("growingData", "{\"uid\":" + uid + ",\"msgType\":0,\"type\":10000,\"msgText\":\"" + text
                + "\",\"groupType\":" + IMsg.GroupType.Interaction + ",\"gid\":" + IMsg.ReservedMsgGroup.Interaction + "}");
        deliver(intent);
    }

    @Test
    public void pushForTheUserShowsANotificationThatOpensItsMessages() {
        UserData mum = app.signIn("13800000011", "Mum");
        // Mum's interaction group, which the app has from the server by its name.
        app.server.store().postMsg(mum.getUID(), mum.getUID() + 1, IMsg.GroupType.Interaction,
                IMsg.ReservedMsgGroup.Interaction, IMsg.MsgType.InterIdeaAnswer, "{}");
        // The app must hold the group before the push, as the notification's title comes from the
        // group's name.
        BTEngine.singleton().getMsgMgr().requestMsgGroup(true);
        app.await("/msg/group/get", () -> !BTEngine.singleton().getMsgMgr().getMsgGroups().isEmpty());
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push for a uid other than the signed-in user's makes no notification.
        push(mum.getUID() + 1, "For someone else");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        push(mum.getUID(), "Grandma answered your question");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Grandma answered your question", shadowOf(n).getContentText().toString());

        // The notification's PendingIntent is opened by the intent it saved, as a tap would.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.class.getName(), tap.getComponent().getClassName());
        app.launch(tap);
        // Launching the tap opens the main tab, which in turn starts the interaction list.
        Intent opened = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertEquals(InterActionMsgListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(IMsg.ReservedMsgGroup.Interaction, opened.getLongExtra("id", 0));
        assertEquals("Interactions", opened.getStringExtra("title"));
    }

    @Test
    public void unreadCountPushWithoutTextShowsTheCount() {
        UserData mum = app.signIn("13800000013", "Mum");
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // An unread count of 0 makes no notification.
        intent.putExtra("growingData", "{\"uid\":" + mum.getUID() + ",\"msgType\":0,\"type\":10001,\"unreadNotifi\":0}");
        deliver(intent);
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // putExtra replaces the earlier payload on the same intent; a count of 3 reads "You have 3
        // new notifications".
        intent.putExtra("growingData", "{\"uid\":" + mum.getUID() + ",\"msgType\":0,\"type\":10001,\"unreadNotifi\":3}");
        deliver(intent);
        // Index 0 is this push's notification, since the first push made none.
        assertEquals("You have 3 new notifications",
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void newTokenIsSentToTheServer() {
        app.signIn("13800000012", "Mum");
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN);
        intent.putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-token-1");
        deliver(intent);
        // The session is looked up by Mum's token, so the push token must be stored against her
        // own session.
        final Store.Session session = app.server.store().session(
                BTEngine.singleton().getSpMgr().getLauncherSp().getTokenNew());
        // The token reaches the server in a request of its own, so the test waits for it.
        app.await("/push/on/fcm", () -> "fcm-token-1".equals(session.pushToken));
        assertTrue(BTEngine.singleton().getSpMgr().getCommonSp().getFCMToken().equals("fcm-token-1"));
    }
}

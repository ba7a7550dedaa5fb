package com.dw.babytime.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.user.UserData;
import com.dw.cloudcommand.CloudCommand;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;

import java.util.HashMap;

/** The messages tab and the message screens it opens, with messages another user's actions make. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void babyFeedShowsAnotherUsersCommentAndLikesTheEntry() {
        UserData mum = app.signIn("13800000001", "Mum");
        BabyData baby = app.addBaby("Lily");
        com.dw.btime.dto.activity.Activity entry = new com.dw.btime.dto.activity.Activity();
        entry.setBID(baby.getBID());
        entry.setDes("First steps");
        final long actId = ((NewActivityRes) call("/acti/new", null, entry, NewActivityRes.class)).getActi().getActid();
        Store.Session gran = otherUser("Grandma", baby.getBID());
        Comment comment = new Comment();
        comment.setText("So sweet!");
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        as(gran, "/acti/comment/reply/add", params, comment, CommentRes.class);

        Activity feed = openGroup("Lily");
        assertEquals(BabyDynamicNotificationActivity.class, feed.getClass());
        app.await("the comment in the feed", () -> AppTestSupport.texts(feed).toString().contains("So sweet!"));
        System.out.println(AppTestSupport.describe(feed));

        ((BabyDynamicNotificationActivity) feed).onLike(actId, false, null);
        app.await("Mum's like on the entry", () -> {
            for (QuickLike like : app.server.store().activities.get(actId).getLikeList()) {
                if (like.getOwner() == (long) mum.getUID()) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The messages tab of the main screen: clicks the group named name and opens its screen. */
    private Activity openGroup(String name) {
        app.launch(Launcher.class);
        MainTabActivity main = (MainTabActivity) app.follow();
        main.findViewById(R.id.main_tab_msg).performClick();
        final ListView list = main.findViewById(R.id.main_tab_msg_list);
        app.await("the message groups", () -> list.getCount() > 0);
        System.out.println(AppTestSupport.describe(main));
        assertTrue(AppTestSupport.texts(main).contains(name));
        list.performItemClick(null, 0, 0);
        return app.follow();
    }

    /** A user of the baby's family, signed in on another phone (a session of his own). */
    private Store.Session otherUser(String nick, long bid) {
        Store store = app.server.store();
        Store.Session session = store.newSession("other-phone");
        session.uid = store.nextId();
        UserData user = new UserData();
        user.setUID(session.uid);
        user.setScreenName(nick);
        store.users.put(session.uid, user);
        store.addBabyMember(bid, session.uid);
        return session;
    }

    /** A request the other user's phone makes: the app's client with his token. */
    private Object as(Store.Session session, String path, HashMap<String, Object> params, Object body, Class<?> res) {
        String own = BTEngine.singleton().getSpMgr().getLauncherSp().getTokenNew();
        BTEngine.singleton().getSpMgr().getLauncherSp().setTokenNew(session.token);
        try {
            return call(path, params, body, res);
        } finally {
            BTEngine.singleton().getSpMgr().getLauncherSp().setTokenNew(own);
        }
    }

    private Object call(String path, HashMap<String, Object> params, Object body, Class<?> res) {
        final Object[] out = new Object[2];
        BTEngine.singleton().getCloudCommand().runPostHttps(path, params, body, res, new CloudCommand.OnResponseListener() {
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

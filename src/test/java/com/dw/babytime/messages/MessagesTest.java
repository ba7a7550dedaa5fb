/*
 * Checks the messages tab against messages that another user's requests create on the test server.
 * Each test signs in as Mum and posts content with call, which goes through the app's own
 * CloudCommand client. The other user's requests go through as, which swaps the stored token for
 * one request and restores it afterwards. openGroup launches the app, opens the messages tab and
 * then the group of a given type. rowOf and clickRow find and tap list rows by their text. The
 * assertions read both the screens and app.server.store(), so actions taken in the UI are
 * confirmed on the server.
 */
package com.dw.babytime.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.goodidea.IdeaJobsTest;
import com.dw.babytime.timeline.CommentActivity;
import com.dw.babytime.webview.Help;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerRes;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionRes;
import com.dw.btime.dto.user.UserData;
import com.dw.cloudcommand.CloudCommand;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
    public void babyFeedShowsAnotherUsersCommentAndMumRepliesFromIt() throws Exception {
        UserData mum = app.signIn("13800000001", "Mum");
        BabyData baby = app.addBaby("Lily");
        com.dw.btime.dto.activity.Activity entry = new com.dw.btime.dto.activity.Activity();
        entry.setBID(baby.getBID());
        entry.setDes("First steps");
        // Posted with Mum's own token. The id is final so that the await lambda further down can
        // read it.
        final long actId = ((NewActivityRes) call("/acti/new", null, entry, NewActivityRes.class)).getActi().getActid();
        // Passing the baby's BID adds Grandma as a member of that baby on the server before she
        // comments on Mum's entry.
        Store.Session gran = otherUser("Grandma", baby.getBID());
        Comment comment = new Comment();
        comment.setText("So sweet!");
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        as(gran, "/acti/comment/reply/add", params, comment, CommentRes.class);

        // Grandma's own entry comes to Mum's feed with its like button.
        com.dw.btime.dto.activity.Activity bath = new com.dw.btime.dto.activity.Activity();
        bath.setBID(baby.getBID());
        bath.setDes("Bath time");
        final long bathId = ((NewActivityRes) as(gran, "/acti/new", null, bath, NewActivityRes.class)).getActi().getActid();

        Activity feed = openGroup(IMsg.GroupType.Activity);
        assertEquals(BabyDynamicNotificationActivity.class, feed.getClass());
        // texts(feed).toString() matches text anywhere in the joined list, so a comment inside a
        // longer string still counts. The next await uses contains on the list itself, which needs
        // an exact element.
        app.await("the comment in the feed", () -> AppTestSupport.texts(feed).toString().contains("So sweet!"));
        app.await("Grandma's entry in the feed", () -> AppTestSupport.texts(feed).contains("Bath time"));
        System.out.println(AppTestSupport.describe(feed));
        AppTestSupport.screenshot(feed, "messages-baby-feed");
        // rowOf only sees rows currently on screen, so the entry must be laid out in the list
        // before its like button can be clicked.
        rowOf(feed.findViewById(R.id.msglist), "Bath time").findViewById(R.id.btn_zan).performClick();
        app.await("Mum's like on Grandma's entry", () -> {
            // Polls the server's copy of Grandma's entry until one of its likes is owned by Mum's
            // uid. The cast unboxes the uid, so the comparison is by value.
            for (com.dw.btime.dto.activity.QuickLike like : app.server.store().activities.get(bathId).getLikeList()) {
                if (like.getOwner() == (long) mum.getUID()) {
                    return true;
                }
            }
            return false;
        });

        // Mum replies to Grandma from the feed: the comment opens the entry with its reply bar.
        clickRow(feed.findViewById(R.id.msglist), "So sweet!");
        Activity detail = app.follow();
        assertEquals(CommentActivity.class, detail.getClass());
        ((EditText) detail.findViewById(R.id.comment)).setText("Thank you!");
        detail.findViewById(R.id.send).performClick();
        // The reply is checked on the first entry, actId, because the comment row opened that
        // entry.
        app.await("Mum's reply on the entry", () -> {
            for (Comment c : app.server.store().activities.get(actId).getCommentList()) {
                if ("Thank you!".equals(c.getText()) && c.getOwner() == (long) mum.getUID()) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Clicks the list row that shows text, as a tap on it would. */
    private static void clickRow(ListView list, String text) {
        View row = rowOf(list, text);
        // getPositionForView maps the on-screen child back to its adapter position, as a real tap
        // would, and the id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The shown list row that holds text. */
    private static View rowOf(ListView list, String text) {
        // Only attached children are searched, not the whole adapter. A row scrolled out of view
        // fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // With FIND_VIEWS_WITH_TEXT, TextViews match when their text contains the given text,
            // ignoring case.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The messages tab of the main screen: clicks the group of groupType and opens its screen. */
    private Activity openGroup(int groupType) {
        // Launches Launcher on every call, so the second group in a test is reached through a new
        // main screen.
        app.launch(Launcher.class);
        MainTabActivity main = (MainTabActivity) app.follow();
        main.findViewById(R.id.main_tab_msg).performClick();
        final ListView list = main.findViewById(R.id.main_tab_msg_list);
        // The group list fills asynchronously. The loop below reads adapter items, so it must wait
        // for at least one.
        app.await("the message groups", () -> list.getCount() > 0);
        System.out.println(AppTestSupport.describe(main));
        for (int i = 0; i < list.getCount(); i++) {
            if (((UserMsgGroupInfo) list.getItemAtPosition(i)).getGroupType() == groupType) {
                // Clicks by position with no row view. The items are read as UserMsgGroupInfo, and
                // the first with a matching group type is opened.
                list.performItemClick(null, i, 0);
                return app.follow();
            }
        }
        throw new AssertionError("no group of type " + groupType);
    }

    @Test
    public void questionAndSubscriptionMessagesListAndOpenTheirTargets() throws Exception {
        UserData mum = app.signIn("13800000002", "Mum");
        Question question = new Question();
        question.setTitle("How to stop hiccups?");
        call("/quora/question/add", null, question, QuestionRes.class);
        // The store's first question is taken, which is the one just asked, since this test posted
        // only one.
        Question asked = app.server.store().questions.values().iterator().next();
        HashMap<String, Object> params = new HashMap<>();
        params.put("qid", asked.getQid());
        params.put("qsecret", asked.getSecret());
        // Mum answers too, and Grandma comments on that 20 times: a page of messages and one more.
        Answer own = new Answer();
        own.setAnswerDataList(IdeaJobsTest.text("Rock her gently"));
        Answer mine = ((AnswerRes) call("/quora/answer/add", params, own, AnswerRes.class)).getAnswer();
        // A BID of 0 skips baby membership, because these requests concern only the question and
        // the answer.
        Store.Session gran = otherUser("Grandma", 0);
        HashMap<String, Object> onMine = new HashMap<>();
        onMine.put("aid", mine.getAid());
        onMine.put("asecret", mine.getSecret());
        for (int i = 1; i <= 20; i++) {
            com.dw.btime.dto.quora.Comment comment = new com.dw.btime.dto.quora.Comment();
            comment.setCommentDataList(IdeaJobsTest.text("Thanks " + i));
            as(gran, "/quora/comment/add", onMine, comment, com.dw.btime.dto.quora.CommentRes.class);
        }
        Answer answer = new Answer();
        answer.setAnswerDataList(IdeaJobsTest.text("A spoon of water"));
        as(gran, "/quora/answer/add", params, answer, AnswerRes.class);
        // A notice of a subscribed account: the service itself makes these.
        UserMsg notice = app.server.store().postMsg(mum.getUID(), 0, IMsg.GroupType.Subscription, 3001, 2001,
                "{\"title\":\"Vaccine day\",\"content\":\"Book the 6 month visit\",\"url\":\"https://example.org/vaccine\","
                        + "\"createDate\":" + System.currentTimeMillis() + "}");
        // No setter is used for style, so reflection writes 201 into the private field of the
        // message that postMsg returned.
        Field style = UserMsg.class.getDeclaredField("style");
        style.setAccessible(true);
        style.set(notice, 201);

        Activity inter = openGroup(IMsg.GroupType.Interaction);
        assertEquals(InterActionMsgListActivity.class, inter.getClass());
        app.await("the answer message", () -> AppTestSupport.texts(inter).toString().contains("A spoon of water"));
        clickRow(inter.findViewById(R.id.list), "A spoon of water");
        // nextStarted hands back the intent the click started, without launching it, so the target
        // screen and its extras can be checked.
        Intent target = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertEquals(IdeaContainerActivity.class.getName(), target.getComponent().getClassName());
        assertEquals((long) asked.getQid(), target.getLongExtra("key_qid", 0));
        // Comment rows show their text; the next page brings its writer's name.
        assertTrue(AppTestSupport.texts(inter).contains("Thanks 20"));
        ListView interList = inter.findViewById(R.id.list);
        // Selecting the last row scrolls the list to its end. The await below expects that to
        // bring in the older comments along with the writer's name.
        interList.setSelection(interList.getCount() - 1);
        app.await("the next page with its writer", () -> AppTestSupport.texts(inter).contains("Thanks 1")
                && AppTestSupport.texts(inter).contains("Grandma"));
        AppTestSupport.screenshot(inter, "messages-interactions");

        Activity subs = openGroup(IMsg.GroupType.Subscription);
        assertEquals(SubScriptionListActivity.class, subs.getClass());
        // The list's title is the group's name.
        app.await("the list titled with the group's name", () -> AppTestSupport.texts(subs).contains("Subscriptions"));
        AppTestSupport.screenshot(subs, "messages-subscriptions");
        app.await("the notice", () -> AppTestSupport.texts(subs).contains("Vaccine day"));
        clickRow(subs.findViewById(R.id.list), "Vaccine day");
        target = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertEquals(Help.class.getName(), target.getComponent().getClassName());
        // The notice's url from the message content must reach the web screen as its webview_url
        // extra.
        assertEquals("https://example.org/vaccine", target.getStringExtra("webview_url"));
    }

    /** A user of the baby's family, signed in on another phone (a session of his own). */
    private Store.Session otherUser(String nick, long bid) {
        Store store = app.server.store();
        // The session comes with its own token. Its uid and user record are added to the store
        // here, so the server treats it as a distinct account.
        Store.Session session = store.newSession("other-phone");
        session.uid = store.nextId();
        UserData user = new UserData();
        user.setUID(session.uid);
        user.setScreenName(nick);
        store.users.put(session.uid, user);
        if (bid > 0) {
            store.addBabyMember(bid, session.uid);
        }
        return session;
    }

    /** A request the other user's phone makes: the app's client with his token. */
    private Object as(Store.Session session, String path, HashMap<String, Object> params, Object body, Class<?> res) {
        // Keeps Mum's token and puts it back in finally, even when call fails an assertion, so
        // that later requests go out as Mum.
        String own = BTEngine.singleton().getSpMgr().getLauncherSp().getTokenNew();
        BTEngine.singleton().getSpMgr().getLauncherSp().setTokenNew(session.token);
        try {
            return call(path, params, body, res);
        } finally {
            BTEngine.singleton().getSpMgr().getLauncherSp().setTokenNew(own);
        }
    }

    private Object call(String path, HashMap<String, Object> params, Object body, Class<?> res) {
        // out[0] holds the response and out[1] the result code. out[1] stays null until the
        // callback runs, and the await below polls on it.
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
        // A result of 0 is required. The path is the failure message, so a failing request names
        // itself.
        assertEquals(path, 0, out[1]);
        return out[0];
    }
}

package com.dw.babytime.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.babylist.BabyListFragment;
import com.dw.babytime.btmore.BTMoreFragment;
import com.dw.babytime.btmore.Feedback;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.goodidea.hot.HotIdeaFragment;
import com.dw.babytime.login.LoginActivity;
import com.dw.babytime.messages.InterActionMsgListActivity;
import com.dw.babytime.timeline.TimelineFragment;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.msg.IMsg;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's start: the launcher routes by sign-in state, links and push payloads. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server and app per test; stopped in tearDown, so no sign-in, baby or store
        // entry carries over between tests.
        app = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void firstStartAuthenticatesAndOpensLogin() {
        app.launch(Launcher.class);
        assertEquals(LoginActivity.class, app.follow().getClass());
        app.await("/auth", BTEngine.singleton()::isAuth);
        // The token the launcher saved has to name a session the stub server really created, not
        // just any non-empty value.
        assertNotNull(app.server.store().session(BTEngine.singleton().getSpMgr().getLauncherSp().getTokenNew()));
    }

    @Test
    public void savedLoginOpensMainTabsAndSwitchesTabs() {
        app.signIn("5550101", "Ann");
        app.addBaby("Lily");

        app.launch(Launcher.class);
        final MainTabActivity main = (MainTabActivity) app.follow();
        app.await("the baby list", () -> AppTestSupport.texts(main).contains("Lily"));
        // a tap on the babies tab already shown refreshes the list from the server
        BabyData mia = new BabyData();
        // Mia goes straight into the server's store with the user as member, so the app can learn
        // of her only by fetching the list again.
        mia.setBID(app.server.store().nextId());
        mia.setNickName("Mia");
        app.server.store().babies.put(mia.getBID(), mia);
        app.server.store().addBabyMember(mia.getBID(), BTEngine.singleton().getUserMgr().getUID());
        main.findViewById(R.id.main_tab_baby).performClick();
        app.await("the refreshed baby list", () -> AppTestSupport.texts(main).contains("Mia"));

        // The two arrays run in parallel: index i is the tab's position, checked by getCurrentTab,
        // and the fragment tagged with its simple class name.
        int[] tabs = {R.id.main_tab_baby, R.id.main_tab_timeline, R.id.main_tab_idea, R.id.main_tab_msg,
                R.id.main_tab_more};
        Class<?>[] fragments = {BabyListFragment.class, TimelineFragment.class, HotIdeaFragment.class,
                MsgGroupFragment.class, BTMoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Lets the tab switch's fragment transaction commit before its fragment is looked up.
            AppTestSupport.idle();
            assertEquals(i, main.getCurrentTab());
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(fragments[i].getSimpleName());
            assertTrue(fragments[i].getSimpleName(), shown != null && shown.isVisible());
        }
    }

    @Test
    public void recreatedMainTabsShowOneBabyList() {
        app.signIn("5550105", "Eve");

        // A rotation: the tab fragments the system restores are not stacked under new ones.
        ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        try {
            screen.recreate();
            AppTestSupport.idle();
            // Only the first tab's fragment exists before any switch, so a restored fragment
            // stacked under a new one would make this 2.
            assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        } finally {
            // Closed in finally so the activity is torn down even when the assertion fails.
            screen.close();
        }
    }

    @Test
    public void linkOpensItsScreen() throws Exception {
        app.signIn("5550102", "Ben");

        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dwqbb6v2://module?module=feedback"),
                app.app, Launcher.class));
        // A link first opens the tab activity, then the linked screen on top; follow() returns
        // them in the order they were started.
        Activity main = app.follow();
        assertEquals(MainTabActivity.class, main.getClass());
        assertEquals(Feedback.class, app.follow().getClass());

        // The Q&A list outside the tab activity, before the Q&A tab's guide has been shown.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dwqbb6v2://module?module=idea&sub_module=questionList"),
                app.app, Launcher.class));
        // The tab activity opened first; only the screen after it is checked.
        app.follow();
        Activity ideas = app.follow();
        assertEquals(IdeaContainerActivity.class, ideas.getClass());
        // The flag still set means opening the list here did not use up the Q&A tab's guide.
        assertTrue(BTEngine.singleton().getSpMgr().getCommonSp().isShowQuoraOverlay());
        AppTestSupport.screenshot(ideas, "link-question-list");
    }

    @Test
    public void timelineLinkOfBabyNotHeldLocallyFetchesBabyListFirst() {
        long uid = app.signIn("5550104", "Dan").getUID();
        Store store = app.server.store();
        BabyData baby = new BabyData();
        baby.setBID(store.nextId());
        baby.setNickName("Mia");
        store.babies.put(baby.getBID(), baby);
        store.addBabyMember(baby.getBID(), uid);

        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "dwqbb6v2://module?module=activity&sub_module=timeline&bid=" + baby.getBID()), app.app, Launcher.class));
        MainTabActivity main = (MainTabActivity) app.follow();
        // Mia was only on the server, so the launcher must have fetched the baby list before
        // opening the timeline.
        assertNotNull(BTEngine.singleton().getBabyMgr().getBaby(baby.getBID()));
        assertEquals(MainTabActivity.TAB_TIMELINE, main.getCurrentTab());
    }

    @Test
    public void pushPayloadOpensMainTabWithIt() {
        app.signIn("5550103", "Cai");

        Intent push = new Intent(app.app, Launcher.class);
        // gid 77 has to come through twice: as msg_group_id on the tab activity and as id on the
        // group list it opens.
        push.putExtra("growingData", "{\"msgType\":0,\"type\":2,\"gid\":77,\"groupType\":"
                + IMsg.GroupType.Interaction + "}");
        app.launch(push);
        MainTabActivity main = (MainTabActivity) app.follow();
        assertTrue(main.getIntent().getBooleanExtra("fromnotification", false));
        assertEquals(77, main.getIntent().getLongExtra("msg_group_id", 0));
        assertEquals(MainTabActivity.TAB_MSG, main.getCurrentTab());
        Activity group = app.follow();
        assertEquals(InterActionMsgListActivity.class, group.getClass());
        assertEquals(77, group.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void serverDownShowsNetworkErrorAndStillOpensLogin() {
        // Stopping the stub server before launch makes the launcher's auth request fail, so the
        // login screen has to open without it.
        app.stop();

        app.launch(Launcher.class);
        assertEquals(LoginActivity.class, app.follow().getClass());
        // The tip can appear after the login screen opens, hence the wait.
        app.await("an error tip", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.app.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
    }
}

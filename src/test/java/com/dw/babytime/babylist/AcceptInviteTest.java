/*
 * Robolectric tests of joining a baby by invitation code, with results checked in the stub
 * server's Store. The first test has one user create a baby, builds the code from the stored
 * baby's id and secret, and signs out. A second user then enters a wrong code, then the right one,
 * and picks a relation in FulfillRelativeActivity. Finally the same code is entered again, and the
 * family must still hold exactly the two users. The second test opens AcceptInvite directly with
 * the from_login extra and expects RESULT_OK. Each test starts a fresh AppTestSupport in setUp and
 * stops it in tearDown.
 */
package com.dw.babytime.babylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.Relative;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Joining a baby by its invitation code, as a second user of the app. */
@RunWith(RobolectricTestRunner.class)
public class AcceptInviteTest {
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
    public void aSecondUserJoinsByCodeAfterAWrongOneAndTellsHisRelation() {
        Store store = app.server.store();
        app.signIn("13800000201", "Hal's mom");
        BabyData hal = app.addBaby("Hal");
        final long bid = hal.getBID();
        // The creator's uid, kept for the final family check.
        long first = BTEngine.singleton().getUserMgr().getUID();
        // The code is the baby id's digits followed by the secret held in the store. The wrong
        // code below keeps the id and replaces the secret.
        String code = bid + store.babies.get(bid).getSecret();
        BTEngine.singleton().getUserMgr().logout(false);
        // The second user signs in only after the engine reports it is logged out.
        app.await("/user/logout", () -> !BTEngine.singleton().isLogin());

        MainTabActivity tab = BabyUi.mainTab(app, "13800000202", "Hal's grandpa");
        long second = BTEngine.singleton().getUserMgr().getUID();
        ListView list = BabyUi.babyListView(tab);
        // The enter-code button lives in the list's first row; that row is built from the adapter
        // and clicked directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.enter_code).performClick();
        // The intent the click started is launched by hand and must open AcceptInvite.
        Intent request = BabyUi.started(app);
        Activity accept = app.launch(request);
        assertEquals(AcceptInvite.class, accept.getClass());

        EditText edit = accept.findViewById(R.id.edt_enter_invite_code);
        edit.setText(bid + "QQQQ");
        accept.findViewById(R.id.tv_enter_invite_code_verify).performClick();
        String wrong = app.app.getString(R.string.str_verify_invite_code_failed);
        app.await("the wrong-code message", () -> wrong.equals(BabyUi.toast()));
        // A wrong code leaves the screen open for another try.
        assertTrue(!accept.isFinishing());

        edit.setText(code);
        accept.findViewById(R.id.tv_enter_invite_code_verify).performClick();
        app.await("/baby/relative/add/current_user", accept::isFinishing);
        // The finished screen's result is handed to the tab by hand, and the list then shows Hal.
        BabyUi.giveResult(tab, request, accept);
        app.await("Hal in the list", () -> BabyUi.babyNames(tab).contains("Hal"));

        // Then the user tells his relation to Hal: the third entry, a grandpa.
        Intent fulfillRequest = BabyUi.started(app);
        Activity fulfill = app.launch(fulfillRequest);
        assertEquals(FulfillRelativeActivity.class, fulfill.getClass());
        BabyUi.clickRecyclerItem((RecyclerView) fulfill.findViewById(R.id.list), 3);
        fulfill.findViewById(R.id.fulfill_save_tv).performClick();
        app.await("/baby/relative/info/update", fulfill::isFinishing);
        BabyUi.giveResult(tab, fulfillRequest, fulfill);
        // The relation is read from the server's relative record for the second user, not from the
        // app.
        assertEquals(Integer.valueOf(IBaby.RELATIONSHIP_CODE_YEYE), store.relative(bid, second).getRelationship());

        // The same code again: the app says he is in the family already.
        BabyUi.drain(app);
        list.getAdapter().getView(0, null, list).findViewById(R.id.enter_code).performClick();
        Activity again = app.launch(BabyUi.started(app));
        ((EditText) again.findViewById(R.id.edt_enter_invite_code)).setText(code);
        again.findViewById(R.id.tv_enter_invite_code_verify).performClick();
        String binded = app.app.getString(R.string.err_baby_relative_binded);
        app.await("the already-in-the-family message", () -> binded.equals(BabyUi.dialogMessage()));

        // Collects the uids of all of the baby's relatives. The set must equal exactly both users,
        // so the repeated code added no one.
        Set<Long> family = new HashSet<Long>();
        for (Relative r : store.relativesOf(bid)) {
            family.add(r.getUID());
        }
        assertEquals(new HashSet<Long>(java.util.Arrays.asList(first, second)), family);
    }

    @Test
    public void aCodeEnteredFromTheLoginFlowIsVerified() {
        app.signIn("13800000203", "Ivy's aunt");
        BabyData ivy = BabyUi.othersBaby(app.server.store(), "Ivy", 0);
        Activity accept = app.launch(new Intent(app.app, AcceptInvite.class).putExtra("from_login", true));
        ((EditText) accept.findViewById(R.id.edt_enter_invite_code)).setText(ivy.getBID() + ivy.getSecret());
        accept.findViewById(R.id.tv_enter_invite_code_verify).performClick();
        app.await("/baby/relative/add/current_user", accept::isFinishing);
        // Checks the result code the screen set before finishing.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(accept).getResultCode());
    }
}

/*
 * Robolectric tests drive a baby's family screens from start to end against the server's Store,
 * which they seed and check directly. Screens pass results to each other by hand: a test launches
 * the intent the app started, works the new screen, then hands its result back with
 * BabyUi.giveResult. The helpers cell and uids read the relatives grid, and chooseCode and
 * enterNickname work the relation-code list and the nickname editor. The main test goes from the
 * timeline menu through changing one's own relation and nickname, removing a relative and sending
 * an SMS invitation. The other tests cover a first nickname, a first relation, the custom-relation
 * length limit and copying relatives to a new baby.
 */
package com.dw.babytime.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.babylist.BabyUi;
import com.dw.babytime.babylist.RelativeCodeList;
import com.dw.babytime.babylist.view.RelaListItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A baby's family: the relatives grid, one's relation and nickname, removing a relative, inviting. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
    private AppTestSupport app;
    /**
     * The same Store the app's requests reach, so tests can write into it (clearing a title or
     * relationship) and poll it for the app's changes.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        // Read only after start, because the server exists only once AppTestSupport has started
        // it.
        store = app.server.store();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The cast expects a relative cell at the position, so it suits positions 0 to 2 here and not
     * the invitation footer at 3.
     */
    private static RelaListItem.RelaListRelItem cell(RecyclerView grid, int position) {
        return (RelaListItem.RelaListRelItem) BabyUi.item(grid, position);
    }

    /**
     * Only filled relative cells are collected: the footer is not a RelaListRelItem, and an empty
     * slot such as the dad's has a null relative, so both are skipped.
     */
    private static List<Long> uids(RecyclerView grid) {
        List<Long> uids = new ArrayList<Long>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            Object item = BabyUi.item(grid, i);
            if (item instanceof RelaListItem.RelaListRelItem && ((RelaListItem.RelaListRelItem) item).relative != null) {
                uids.add(((RelaListItem.RelaListRelItem) item).relative.getUID());
            }
        }
        return uids;
    }

    /** Taps the relation code with this id in the open code list. */
    private static void chooseCode(Activity codes, int id) {
        ListView codeList = codes.findViewById(R.id.list);
        for (int i = 0; i < codeList.getAdapter().getCount(); i++) {
            RelationshipCode code = (RelationshipCode) codeList.getAdapter().getItem(i);
            // getId() is boxed, so it is null-checked before being unboxed for the == with the int
            // id. If no code matches, nothing is clicked.
            if (code.getId() != null && code.getId() == id) {
                codeList.performItemClick(null, i, 0);
            }
        }
    }

    /** Enters a nickname through the editor that the relative's nickname field opens. */
    private void enterNickname(Activity relative, String nickname) {
        // The steps must run in this order: the tap starts the editor's intent, the editor is
        // launched from it and confirmed with its right tool, and its result is handed back to the
        // relative screen, which then saves.
        relative.findViewById(R.id.tv_nick).performClick();
        Intent nickRequest = BabyUi.started(app);
        Activity nick = app.launch(nickRequest);
        ((EditText) nick.findViewById(R.id.relative_input)).setText(nickname);
        BabyUi.clickRightTool(nick);
        BabyUi.giveResult(relative, nickRequest, nick);
    }

    /** One's own relative screen, opened from a message, so it fetches the relative from the server. */
    private Activity openOwnRelativeFromMessage(long bid, long me) {
        final Activity mine = app.launch(new Intent(app.app, RelativeInfo.class)
                .putExtra("bid", bid).putExtra("uid", me).putExtra("frommsg", true));
        // The progress view stays visible until the fetch ends, so waiting for it to hide means
        // the screen holds the server's relative.
        app.await("the relative", () -> mine.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return mine;
    }

    @Test
    public void familyListRelationNicknameRemovalAndInvitation() {
        MainTabActivity tab = BabyUi.mainTab(app, "13800000301", "Ivy's mom");
        BabyUi.addBaby(app, tab, "Ivy", true);
        final long me = BTEngine.singleton().getUserMgr().getUID();
        // The loop keeps the last baby's bid. Ivy is this user's only baby, so that bid is Ivy's.
        long bid = 0;
        for (BabyData b : store.babiesOf(me)) {
            bid = b.getBID();
        }
        final long ivy = bid;
        final UserData jo = BabyUi.otherUser(store, "Jo", ivy);

        // The baby's timeline, its "more" menu, the family.
        ListView babies = BabyUi.babyListView(tab);
        // Clicking at the header count skips the header rows, which opens the first real baby row.
        babies.performItemClick(null, babies.getHeaderViewsCount(), 0);
        TimelineFragment timeline = (TimelineFragment) tab.getSupportFragmentManager()
                .findFragmentByTag(TimelineFragment.class.getSimpleName());
        BabyUi.drain(app);
        BabyUi.clickRightTool((TitleBar) timeline.getView().findViewById(R.id.title_bar));
        // The third entry of the timeline's more menu, which must open the family list (checked
        // next).
        BabyUi.clickListDialog(2);
        Activity family = app.launch(BabyUi.started(app));
        assertEquals(FamilyRelationshipList.class, family.getClass());
        final RecyclerView grid = family.findViewById(R.id.list);
        // mom (the user), dad (nobody yet), Jo (a grandpa), the invitation footer
        app.await("the relatives", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        assertEquals(me, cell(grid, 0).relative.getUID().longValue());
        assertNull(cell(grid, 1).relative);
        assertEquals(jo.getUID(), cell(grid, 2).relative.getUID());

        // One's own relation, a custom one, and nickname.
        BabyUi.clickRecyclerItem(grid, 0);
        Activity mine = app.launch(BabyUi.started(app));
        mine.findViewById(R.id.tv_relation).performClick();
        Intent codesRequest = BabyUi.started(app);
        Activity codes = app.launch(codesRequest);
        // The code 100000 leads to a free-text input instead of closing the list at once. The list
        // only closes after the typed name comes back, and its result then carries relationship
        // 1000.
        chooseCode(codes, 100000);
        Intent inputRequest = BabyUi.started(app);
        Activity input = app.launch(inputRequest);
        ((EditText) input.findViewById(R.id.relative_input)).setText("Auntie");
        BabyUi.clickRightTool(input);
        BabyUi.giveResult(codes, inputRequest, input);
        assertTrue(codes.isFinishing());
        assertEquals(1000, shadowOf(codes).getResultIntent().getIntExtra(RelativeCodeList.RESULT_DATA_RELATION_SHIP_ID, -1));
        // Handing the code list's result to one's own screen is what sends the change. The wait
        // checks the name and the relationship together.
        BabyUi.giveResult(mine, codesRequest, codes);
        app.await("the relation on the server", () -> "Auntie".equals(store.relative(ivy, me).getRsName())
                && Integer.valueOf(1000).equals(store.relative(ivy, me).getRelationship()));

        enterNickname(mine, "Mama Ivy");
        app.await("the nickname on the server", () -> "Mama Ivy".equals(store.relative(ivy, me).getTitle()));

        // Removing Jo also resets the invitation code.
        String oldSecret = store.babies.get(ivy).getSecret();
        BabyUi.drain(app);
        BabyUi.clickRecyclerItem(grid, 2);
        Intent joRequest = BabyUi.started(app);
        Activity joInfo = app.launch(joRequest);
        // Right tool, first menu entry, then confirm: the removal path on a relative's screen.
        BabyUi.clickRightTool(joInfo);
        BabyUi.clickListDialog(0);
        BabyUi.clickDialogConfirm();
        app.await("the removal", joInfo::isFinishing);
        assertNull(store.relative(ivy, jo.getUID()));
        final String secret = store.babies.get(ivy).getSecret();
        assertNotEquals(oldSecret, secret);
        // Jo's screen's result is handed back so the family grid reloads without Jo.
        BabyUi.giveResult(family, joRequest, joInfo);
        app.await("Jo gone from the grid", () -> !uids(grid).contains(jo.getUID()));

        // Inviting by SMS sends the stand-in's invitation text with the new code.
        BabyUi.clickRightTool(family);
        Activity invite = app.launch(BabyUi.started(app));
        assertEquals(InviteFamilyActivity.class, invite.getClass());
        // Waits for the invite templates of this baby to be cached before tapping, since the SMS
        // text is built from them.
        app.await("/commons/baby/invite/temp/get",
                () -> BTEngine.singleton().getSpMgr().getCommonSp().getInviteTempList(ivy) != null);
        invite.findViewById(R.id.tv_invite_family_phone).performClick();
        Intent sms = BabyUi.started(app);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The code is the bid followed directly by the new secret. The assertion message shows the
        // whole body on failure.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Invitation code: " + ivy + secret));
    }

    @Test
    public void aFirstNicknameIsSaved() {
        app.signIn("13800000304", "Nia's mom");
        final long bid = app.addBaby("Nia").getBID();
        final long me = BTEngine.singleton().getUserMgr().getUID();
        // Clearing the title on the server first means the screen opens with no nickname, so this
        // saves a first one.
        store.relative(bid, me).setTitle(null);
        Activity mine = openOwnRelativeFromMessage(bid, me);
        enterNickname(mine, "Mama Nia");
        app.await("the nickname on the server", () -> "Mama Nia".equals(store.relative(bid, me).getTitle()));
    }

    @Test
    public void aFirstRelationIsSaved() {
        app.signIn("13800000305", "Ola's mom");
        final long bid = app.addBaby("Ola").getBID();
        final long me = BTEngine.singleton().getUserMgr().getUID();
        store.relative(bid, me).setRelationship(null);   // as for a relative who joined by invitation code
        Activity mine = openOwnRelativeFromMessage(bid, me);
        mine.findViewById(R.id.tv_relation).performClick();
        Intent codesRequest = BabyUi.started(app);
        Activity codes = app.launch(codesRequest);
        // Unlike the custom code in the main test, this code closes the list at once with its id,
        // so no input screen follows.
        chooseCode(codes, IBaby.RELATIONSHIP_CODE_YEYE);
        BabyUi.giveResult(mine, codesRequest, codes);
        app.await("the relation on the server",
                () -> Integer.valueOf(IBaby.RELATIONSHIP_CODE_YEYE).equals(store.relative(bid, me).getRelationship()));
    }

    @Test
    public void aCustomRelationLongerThanTheLimitOpensCut() {
        app.signIn("13800000303", "Lea's mom");
        // As RelativeCodeList opens it with the relative's custom relation name.
        Activity input = app.launch(new Intent(app.app, com.dw.babytime.babylist.RelativeInfoInput.class)
                .putExtra("relative_code_rsname", "Godmother"));
        // "Godmother" has 9 characters, but the field keeps only 6 of them, so the input screen
        // cuts a longer name to its limit.
        assertEquals(6, ((EditText) input.findViewById(R.id.relative_input)).getText().length());
    }

    @Test
    public void aNewBabyGetsRelativesCopiedFromAnother() {
        MainTabActivity tab = BabyUi.mainTab(app, "13800000302", "Kim's dad");
        BabyUi.addBaby(app, tab, "Kim", false);
        final long me = BTEngine.singleton().getUserMgr().getUID();
        // Kim is the only baby at this point, so get(0) is Kim's bid.
        final UserData lu = BabyUi.otherUser(store, "Lu", store.babiesOf(me).get(0).getBID());

        BabyUi.addBaby(app, tab, "Mia", true);
        // With two babies now, Mia is found by nickname rather than by position.
        long mia = 0;
        for (BabyData b : store.babiesOf(me)) {
            if ("Mia".equals(b.getNickName())) {
                mia = b.getBID();
            }
        }
        final long bid = mia;
        // The offer to copy Lu from Kim's family; tapping it opens the list, everyone ticked.
        View body = BabyUi.latestDialog().findViewById(R.id.tv_msg);
        // The message text itself has no click listener, so the loop climbs to the first ancestor
        // that does, the part of the dialog that takes the tap.
        while (!body.hasOnClickListeners()) {
            body = (View) body.getParent();
        }
        body.performClick();
        Activity copy = app.launch(BabyUi.started(app));
        assertEquals(SelectCopyRelativeActivity.class, copy.getClass());
        // The right tool submits the list with everyone ticked; the screen finishes once the batch
        // request is answered.
        BabyUi.clickRightTool(copy);
        app.await("/baby/relative/add/batch", copy::isFinishing);
        // Lu, added only to Kim's family, now belongs to Mia's with relationship YEYE.
        assertEquals(Integer.valueOf(IBaby.RELATIONSHIP_CODE_YEYE), store.relative(bid, lu.getUID()).getRelationship());
    }
}

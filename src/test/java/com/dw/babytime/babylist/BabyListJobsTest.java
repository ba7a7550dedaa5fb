/*
 * Robolectric tests of the babies tab: the empty state and adding and pinning babies, editing a
 * baby's profile fields and images, and leaving a baby. They also cover which babies
 * SelectBabyActivity lists for a given right, refreshing by a slow pull-down, and refusing a blank
 * name. Each test drives screens through BabyUi and AppTestSupport and checks the outcome in the
 * stub server's Store. The reverse helpers (serverBaby, names) read back what the server holds and
 * what a list shows. The picking helpers (pickAndCrop, writePng) supply the gallery's file and the
 * crop screen's output.
 */
package com.dw.babytime.babylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.common.Common.BabyItem;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The babies tab: adding babies, pinning, a baby's profile, leaving a baby, picking babies. */
@RunWith(RobolectricTestRunner.class)
public class BabyListJobsTest {
    private AppTestSupport app;
    /**
     * The stub server's store, read directly to check what the app sent.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        store = app.server.store();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Changes with each sign-in, so it is read fresh at every call.
     */
    private long uid() {
        return BTEngine.singleton().getUserMgr().getUID();
    }

    /**
     * Finds the user's baby by nickname and returns the store's record for that baby's id. The
     * first match wins, and null is returned when no name matches.
     */
    private BabyData serverBaby(String name) {
        for (BabyData b : store.babiesOf(uid())) {
            if (name.equals(b.getNickName())) {
                return store.babies.get(b.getBID());
            }
        }
        return null;
    }

    @Test
    public void addTwoBabiesAndPinTheSecond() throws Exception {
        MainTabActivity tab = BabyUi.mainTab(app, "13800000101", "Ann's mom");
        // with no baby yet, the two ways in say what they do
        app.await("the no-baby choice", () -> AppTestSupport.texts(tab).contains("Add your baby or join a family"));
        // The parent of the hint text is the empty-state container, and both button texts are
        // looked for inside it.
        View empty = (View) tab.findViewById(R.id.tv_please_select_text).getParent();
        assertTrue(AppTestSupport.hasText(empty, "Add baby") && AppTestSupport.hasText(empty, "Enter invitation code"));
        AppTestSupport.screenshot(tab, "babies-no-baby");
        BabyUi.addBaby(app, tab, "Ann", true);
        BabyUi.addBaby(app, tab, "Ben", false);
        // addBaby's boolean chose girl: true was stored as "f" and false as "m".
        assertEquals("f", serverBaby("Ann").getGender());
        assertEquals("m", serverBaby("Ben").getGender());

        final String second = BabyUi.babyNames(tab).get(1);
        // Menu entry 1 on the second baby, which the test expects to pin it.
        BabyUi.babyMenu(tab, second, 1);
        final long bid = serverBaby(second).getBID();
        // A pin shows on the server as a positive baby order on this user's relative record.
        app.await("the pin on the server", () -> store.relative(bid, uid()).getBabyOrder() != null
                && store.relative(bid, uid()).getBabyOrder() > 0);
        // After the pin, the second baby moves to the top of the list.
        app.await(second + " first in the list", () -> second.equals(BabyUi.babyNames(tab).get(0)));
    }

    @Test
    public void profileChangesNameBirthdayGenderAvatarAndCover() throws Exception {
        MainTabActivity tab = BabyUi.mainTab(app, "13800000102", "Cleo's mom");
        BabyUi.addBaby(app, tab, "Cleo", true);
        final long bid = serverBaby("Cleo").getBID();
        BabyUi.babyMenu(tab, "Cleo", 0);
        Activity info = app.launch(BabyUi.started(app));
        assertEquals(BabyInfoActivity.class, info.getClass());

        info.findViewById(R.id.et_nickname).performClick();
        Intent editRequest = BabyUi.started(app);
        Activity edit = app.launch(editRequest);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Cleo Rose");
        BabyUi.clickRightTool(edit);
        app.await("the new name", edit::isFinishing);
        BabyUi.giveResult(info, editRequest, edit);
        assertEquals("Cleo Rose", store.babies.get(bid).getNickName());

        // Last year's date lies in the past. setDate takes a 1-based month, so 3 is checked as
        // Calendar.MARCH.
        final int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        info.findViewById(R.id.et_birthday).performClick();
        // The screen's private picker is reached by reflection and set directly.
        Field picker = BabyInfoActivity.class.getDeclaredField("datePickerDialog");
        picker.setAccessible(true);
        ((BTDatePickerDialog) picker.get(info)).setDate(year, 3, 14);
        BabyUi.clickDialogConfirm();
        app.await("the new birthday", () -> {
            Calendar c = Calendar.getInstance();
            c.setTime(store.babies.get(bid).getBirthday());
            return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == Calendar.MARCH;
        });

        info.findViewById(R.id.et_prebirth).performClick();
        ((BTDatePickerDialog) picker.get(info)).setDate(year, 2, 1);
        BabyUi.clickDialogConfirm();
        app.await("the new due date", () -> {
            // The due date stays null until it is saved, and Calendar.setTime cannot take null.
            if (store.babies.get(bid).getEdcTime() == null) {
                return false;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(store.babies.get(bid).getEdcTime());
            return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == Calendar.FEBRUARY;
        });

        info.findViewById(R.id.et_gender).performClick();
        // Entry 0 of the gender dialog must set "m" on the server and in the app's baby manager.
        BabyUi.clickListDialog(0);
        app.await("the new gender", () -> "m".equals(store.babies.get(bid).getGender())
                && "m".equals(BTEngine.singleton().getBabyMgr().getBaby(bid).getGender()));

        // The same file is reused as the picked image for both the avatar and the cover.
        File photo = new File(app.app.getCacheDir(), "photo.png");
        info.findViewById(R.id.avatar).performClick();
        pickAndCrop(info, photo);
        app.await("the avatar", () -> store.babies.get(bid).getAvatar() != null);
        info.findViewById(R.id.iv_cover).performClick();
        pickAndCrop(info, photo);
        app.await("the cover", () -> store.babies.get(bid).getCover() != null);

        app.await("the list shows the new name", () -> BabyUi.babyNames(tab).contains("Cleo Rose"));
    }

    @Test
    public void aBabyWithNoNicknameGetsItsFirst() {
        app.signIn("13800000105", "Gus's dad");
        // A server-side baby with a null nickname, linked to this user.
        final BabyData gus = BabyUi.othersBaby(store, null, uid());
        // Makes the app fetch the baby from the server before the editor is opened for it.
        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        app.await("the baby in the app", () -> BTEngine.singleton().getBabyMgr().getBaby(gus.getBID()) != null);
        // As BabyInfoActivity opens it for the nickname.
        Activity edit = app.launch(new Intent(app.app, BabyInfoEditActivity.class).putExtra("bid", gus.getBID())
                .putExtra("babyinfo_edit_type", BabyInfoActivity.MODE_EDIT_NICKNAME));
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Gus");
        BabyUi.clickRightTool(edit);
        app.await("the name saved", edit::isFinishing);
        assertEquals("Gus", store.babies.get(gus.getBID()).getNickName());
    }

    /** "Choose from the phone": the gallery hands back an image file, the crop screen writes its output. */
    private void pickAndCrop(Activity info, File photo) throws Exception {
        // Entry 1 of the list dialog starts the gallery.
        BabyUi.clickListDialog(1);
        Intent gallery = BabyUi.started(app);
        // The picked file is written before the gallery's result names it.
        writePng(photo);
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = BabyUi.started(app);
        // The crop request's output Uri is a file Uri. A PNG is written at its path before
        // RESULT_OK comes back with an empty intent.
        Uri output = crop.getParcelableExtra("output");
        writePng(new File(output.getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    private static void writePng(File file) throws Exception {
        // The parent folder may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A 64x64 opaque bitmap in a single colour.
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void leavingAManagedBabyHandsItToTheChosenRelative() {
        MainTabActivity tab = BabyUi.mainTab(app, "13800000103", "Dan's dad");
        BabyUi.addBaby(app, tab, "Dan", false);
        final long bid = serverBaby("Dan").getBID();
        final long me = uid();
        // A second user with a relative record on Dan, who becomes the one the baby is handed to.
        UserData bea = BabyUi.otherUser(store, "Bea", bid);

        // Menu entry 2 leaves the baby. For a baby the user manages, it must open
        // RelativeTransferListActivity.
        BabyUi.babyMenu(tab, "Dan", 2);
        BabyUi.clickDialogConfirm();
        Intent request = BabyUi.started(app);
        assertEquals(RelativeTransferListActivity.class.getName(), request.getComponent().getClassName());
        Activity transfer = app.launch(request);
        BabyUi.clickRightTool(transfer);
        BabyUi.clickDialogConfirm();
        app.await("the transfer", transfer::isFinishing);

        assertNull(store.relative(bid, me));
        // The leaving user's record is gone, and Bea's right on the server is now 1.
        assertEquals(Integer.valueOf(1), store.relative(bid, bea.getUID()).getRight());
        app.await("Dan gone from the list", () -> !BabyUi.babyNames(tab).contains("Dan"));

        // A baby he only joined is left at once, with no one to pick.
        final BabyData finn = BabyUi.othersBaby(store, "Finn", me);
        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        app.await("Finn in the list", () -> BabyUi.babyNames(tab).contains("Finn"));
        BabyUi.drain(app);
        BabyUi.babyMenu(tab, "Finn", 2);
        BabyUi.clickDialogConfirm();
        app.await("Finn gone from the list", () -> !BabyUi.babyNames(tab).contains("Finn"));
        assertNull(store.relative(finn.getBID(), me));
        // nextStarted is given 200 and must return null.
        assertNull(app.nextStarted(200));
    }

    @Test
    public void selectBabyListsWhatItsCallerAsksFor() {
        MainTabActivity tab = BabyUi.mainTab(app, "13800000104", "Eve's mom");
        BabyUi.addBaby(app, tab, "Eve", true);
        final BabyData finn = BabyUi.othersBaby(store, "Finn", uid());
        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        app.await("Finn in the app", () -> BTEngine.singleton().getBabyMgr().getBaby(finn.getBID()) != null);

        // The album's pick: babies the user manages or is a parent of.
        Activity album = app.launch(SelectBabyActivity.buildIntent(tab, SelectBabyActivity.RIGHT_ALL_OR_OLDER, 0, false));
        assertEquals(list("Eve"), names(album));
        Activity writable = app.launch(SelectBabyActivity.buildIntent(tab, SelectBabyActivity.RIGHT_ALL_OR_WRITE, 0, false));
        assertEquals(list("Eve", "Finn"), names(writable));

        ListView view = (ListView) writable.findViewById(R.id.list);
        // The click position is the index in the adapter, so it matches the order names returned.
        view.performItemClick(null, names(writable).indexOf("Finn"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(writable).getResultCode());
        // The picked baby's id comes back as the "bid" long extra.
        assertEquals(finn.getBID().longValue(), shadowOf(writable).getResultIntent().getLongExtra("bid", 0));
    }

    @Test
    public void aSlowPullDownRefreshesTheList() {
        MainTabActivity tab = BabyUi.mainTab(app, "13800000106", "Ivy's mom");
        // Finn exists only on the server, so only a refresh can bring him into the list.
        BabyUi.othersBaby(store, "Finn", uid());
        // A finger creeping down one pixel per move event, then letting go.
        View bar = tab.findViewById(R.id.update_bar);
        // Events share one down time. The 600 moves go from y = 101 to 700, each 1 ms apart, and
        // the UP lands at y 700 at t + 600.
        long t = SystemClock.uptimeMillis();
        int y = 100;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 600; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, ++y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, y, 0));
        app.await("Finn in the list", () -> BabyUi.babyNames(tab).contains("Finn"));
    }

    private static List<String> list(String... names) {
        List<String> list = new ArrayList<String>();
        for (String n : names) {
            list.add(n);
        }
        return list;
    }

    private static List<String> names(Activity select) {
        ListView view = (ListView) select.findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        // Rows that are not BabyItem are skipped, and an adapter that is still null yields an
        // empty list.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item instanceof BabyItem) {
                names.add(((BabyItem) item).nickName);
            }
        }
        return names;
    }

    @Test
    public void anEmptyNameIsRefusedWithTheAppsMessage() {
        MainTabActivity tab = BabyUi.mainTab(app, "13800000105", "Gus's dad");
        BabyUi.addBaby(app, tab, "Gus", false);
        String hint = app.app.getString(R.string.str_babyinfo_nickname_hint);

        BabyUi.babyMenu(tab, "Gus", 0);
        Activity info = app.launch(BabyUi.started(app));
        info.findViewById(R.id.et_nickname).performClick();
        Activity editor = app.launch(BabyUi.started(app));
        ((EditText) editor.findViewById(R.id.et_nickname)).setText("  ");
        BabyUi.clickRightTool(editor);
        assertEquals(hint, BabyUi.toast());
        // The server name is unchanged after the refusal.
        assertEquals("Gus", serverBaby("Gus").getNickName());

        BabyUi.drain(app);
        ListView list = BabyUi.babyListView(tab);
        // The add button is in the first row of the list, and the "girl" choice leads to the
        // create screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.add_baby).performClick();
        Activity mult = app.launch(BabyUi.started(app));
        mult.findViewById(R.id.rl_add_baby_girl).performClick();
        Activity create = app.launch(BabyUi.started(app));
        // A birthday is confirmed, so the only missing field is the name.
        create.findViewById(R.id.tv_baby_create_birth).performClick();
        BabyUi.clickDialogConfirm();
        BabyUi.clickRightTool(create);
        assertEquals(hint, BabyUi.toast());
        assertTrue(!create.isFinishing());
        assertNotNull(BTEngine.singleton().getBabyMgr().getBabyList());
        // The refused create added no baby, so the manager still holds only Gus.
        assertEquals(1, BTEngine.singleton().getBabyMgr().getBabyList().size());
    }
}

/*
 * Holds static helpers that the baby and family tests use to drive screens and seed the stub
 * server. mainTab signs in, launches the launcher and waits for the baby list. The other helpers
 * click through dialogs, title-bar tools and list rows, idling the main looper after each step.
 * Started activities are taken one at a time with started/launch. Results are passed back by hand
 * with giveResult, in callee-then-caller order, as nested startActivityForResult calls unwind.
 * otherUser and othersBaby write users, babies and relatives straight into the Store, so a test
 * can see data made by someone else.
 */
package com.dw.babytime.babylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common.BabyItem;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What the baby and family tests do on screen: the main tabs, the baby list, dialogs, title-bar tools. */
public final class BabyUi {
    /**
     * Holds static methods only, so it is never instantiated.
     */
    private BabyUi() {
    }

    /** Signs the user in and starts the app from its launcher, which opens the main tabs. */
    public static MainTabActivity mainTab(AppTestSupport app, String phone, String nick) {
        app.signIn(phone, nick);
        app.launch(Launcher.class);
        Activity next = app.follow();
        assertEquals(AppTestSupport.describe(next), MainTabActivity.class, next.getClass());
        // The baby list's adapter is set once the list fragment has loaded its babies.
        app.await("the baby list", () -> babyListView((MainTabActivity) next).getAdapter() != null);
        // Discards any activities queued during launch, so a later started() sees only what the
        // test triggers.
        drain(app);
        return (MainTabActivity) next;
    }

    /**
     * Idles the looper, then pops and drops every queued started activity, idling after each one,
     * since handling one may queue another.
     */
    public static void drain(AppTestSupport app) {
        AppTestSupport.idle();
        while (shadowOf(app.app).getNextStartedActivity() != null) {
            AppTestSupport.idle();
        }
    }

    /**
     * Waits up to AppTestSupport.TIMEOUT_MS for the next started intent and fails the test if none
     * comes.
     */
    public static Intent started(AppTestSupport app) {
        Intent next = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertNotNull("no activity was started", next);
        return next;
    }

    /** Hands the finished callee's result back to the caller, as Android does for startActivityForResult. */
    public static void giveResult(Activity caller, Intent request, Activity callee) {
        // The result code and intent are read from the callee's shadow, so the callee must already
        // have called setResult/finish.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppTestSupport.idle();
    }

    public static ListView babyListView(MainTabActivity tab) {
        return (ListView) tab.findViewById(R.id.babylist);
    }

    public static List<String> babyNames(MainTabActivity tab) {
        List<String> names = new ArrayList<String>();
        ListView list = babyListView(tab);
        if (list == null || list.getAdapter() == null) {
            return names;
        }
        // Skips header rows, so the returned index of a name plus getHeaderViewsCount() gives its
        // list position. Rows that aren't BabyItem are ignored.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BabyItem) {
                names.add(((BabyItem) item).nickName);
            }
        }
        return names;
    }

    /** Long-presses the baby's row in the list and picks the menu entry. */
    public static void babyMenu(MainTabActivity tab, String name, int entry) {
        ListView list = babyListView(tab);
        // The name must be in the list: indexOf would return -1, which points one row before the
        // babies.
        int position = list.getHeaderViewsCount() + babyNames(tab).indexOf(name);
        // Calls the long-click listener directly with a null view, so no touch or layout is
        // needed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        AppTestSupport.idle();
        clickListDialog(entry);
    }

    /** Adds a baby through the list header: AddBabyMultActivity, then BabyCreateActivity. */
    public static void addBaby(AppTestSupport app, MainTabActivity tab, String name, boolean girl) {
        drain(app);
        ListView list = babyListView(tab);
        // The adapter's row 0 is taken as the header holding the add button, and it is built fresh
        // instead of read from the screen.
        View head = list.getAdapter().getView(0, null, list);
        head.findViewById(R.id.add_baby).performClick();
        Intent multRequest = started(app);
        Activity mult = app.launch(multRequest);
        mult.findViewById(girl ? R.id.rl_add_baby_girl : R.id.rl_add_baby_boy).performClick();
        Intent createRequest = started(app);
        Activity create = app.launch(createRequest);
        ((EditText) create.findViewById(R.id.et_baby_create_nick)).setText(name);
        create.findViewById(R.id.tv_baby_create_birth).performClick();
        // Confirms the date dialog as shown, accepting its default birthday.
        clickDialogConfirm();
        clickRightTool(create);
        // The create screen finishes once /baby/new has returned. Its result goes first to the
        // multi-choice screen, which then finishes, and that screen's result then goes to the tab.
        app.await("/baby/new", create::isFinishing);
        giveResult(mult, createRequest, create);
        assertEquals(true, mult.isFinishing());
        giveResult(tab, multRequest, mult);
        app.await(name + " in the baby list", () -> babyNames(tab).contains(name));
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    public static void clickListDialog(int index) {
        // Searches the latest dialog's window for its first ListView, and clicks the row at index
        // with a null view.
        ListView list = AppTestSupport.find(latestDialog().getWindow().getDecorView(), ListView.class);
        assertNotNull("no list in the dialog", list);
        list.performItemClick(null, index, 0);
        AppTestSupport.idle();
    }

    public static void clickDialogConfirm() {
        View confirm = latestDialog().findViewById(R.id.confirm_tv);
        assertNotNull("no confirm button in the dialog", confirm);
        confirm.performClick();
        AppTestSupport.idle();
    }

    public static String dialogMessage() {
        // Null when the latest dialog has no message view.
        TextView msg = latestDialog().findViewById(R.id.msg_tv);
        return msg == null ? null : msg.getText().toString();
    }

    /** Clicks the first tool on the right of the screen's title bar (next, save, OK, more...). */
    public static void clickRightTool(Activity activity) {
        clickRightTool((TitleBar) activity.findViewById(R.id.title_bar));
    }

    public static void clickRightTool(TitleBar titleBar) {
        try {
            // TitleBar keeps its right-hand tools in the private mRightContainer, which is read by
            // reflection. Child 0 is the first tool, and the container must have one. A missing
            // field is reported as a test failure.
            Field field = TitleBar.class.getDeclaredField("mRightContainer");
            field.setAccessible(true);
            ViewGroup right = (ViewGroup) field.get(titleBar);
            right.getChildAt(0).performClick();
            AppTestSupport.idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the list out on a phone-sized screen and taps the row. */
    public static void clickRecyclerItem(RecyclerView list, int position) {
        // A 480 × 4000 pixel exact layout makes the RecyclerView bind rows for the positions
        // shown. Without it, findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
        AppTestSupport.idle();
    }

    public static String toast() {
        // The text of the latest toast shown, or null when none has been.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Someone else's part of the data, held by the server: a user and, when bid > 0, his place in
     * that baby's family (a grandpa), as joining by its invitation code and telling his relation leave it.
     */
    public static UserData otherUser(Store store, String nick, long bid) {
        // Ids come from store.nextId(), so each user and relative added here gets its own id.
        UserData user = new UserData();
        user.setUID(store.nextId());
        user.setScreenName(nick);
        user.setGender("f");
        store.users.put(user.getUID(), user);
        if (bid > 0) {
            Relative r = new Relative();
            r.setID(store.nextId());
            r.setBID(bid);
            r.setUID(user.getUID());
            r.setRight(IBaby.RELATIVE_RIGHT_WRITE);
            r.setRelationship(IBaby.RELATIONSHIP_CODE_YEYE);
            r.setTitle("Grandpa " + nick);
            r.setStatus(IBaby.RelativeStatus.Normal);
            r.setCreateTime(new Date());
            r.setVisitNum(0);
            // The baby's relative list is created on first use. The user is also added as a
            // member, so server queries about the baby's family include him.
            store.relatives.computeIfAbsent(bid, k -> new ArrayList<Relative>()).add(r);
            store.addBabyMember(bid, user.getUID());
        }
        return user;
    }

    /** A baby someone else made (he manages it); uid joined it by code when uid > 0. */
    public static BabyData othersBaby(Store store, String name, long uid) {
        // The maker has no family place of his own (bid 0); he gets one below with full rights.
        UserData maker = otherUser(store, "Maker of " + name, 0);
        BabyData baby = new BabyData();
        baby.setBID(store.nextId());
        baby.setNickName(name);
        baby.setGender("m");
        // A birthday 400 days back; the long literal keeps the millisecond product in long range.
        baby.setBirthday(new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
        baby.setCreator(maker.getUID());
        baby.setSecret("ABCD");
        store.babies.put(baby.getBID(), baby);
        Relative r = new Relative();
        r.setID(store.nextId());
        r.setBID(baby.getBID());
        r.setUID(maker.getUID());
        r.setRight(IBaby.RELATIVE_RIGHT_ALL);
        r.setRelationship(1);
        r.setStatus(IBaby.RelativeStatus.Normal);
        store.relatives.computeIfAbsent(baby.getBID(), k -> new ArrayList<Relative>()).add(r);
        store.addBabyMember(baby.getBID(), maker.getUID());
        // When a uid is given, that user joins with write rights but no relationship or title. The
        // relatives list exists by now, since it was created just above.
        if (uid > 0) {
            Relative me = new Relative();
            me.setID(store.nextId());
            me.setBID(baby.getBID());
            me.setUID(uid);
            me.setRight(IBaby.RELATIVE_RIGHT_WRITE);
            me.setStatus(IBaby.RelativeStatus.Normal);
            store.relatives.get(baby.getBID()).add(me);
            store.addBabyMember(baby.getBID(), uid);
        }
        return baby;
    }

    public static BaseItem item(RecyclerView list, int position) {
        // The RecyclerView's adapter must be a BaseRecyclerAdapter holding BaseItem rows, or the
        // casts throw.
        return (BaseItem) ((com.dw.babytime.views.recyclerview.BaseRecyclerAdapter) list.getAdapter()).getItem(position);
    }
}

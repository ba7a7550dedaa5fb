/*
 * Runs pregnancy creation and birth through the real screens in Robolectric. openCreate walks from
 * the baby list's add button through the multi-choice screen to the pregnancy screen. It keeps the
 * two request intents in fields, so finishCreate can hand each result back in turn. The due date
 * is set either from the last period through the calculator screen or picked directly. One test
 * then edits it from the list's menu and turns the pregnancy into a born baby. The dates are
 * checked against both the stub server's store and the app's baby manager.
 */
package com.dw.babytime.babylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** Pregnancies: made from the baby list with the due-date calculator, edited, then born. */
@RunWith(RobolectricTestRunner.class)
public class PregnancyTest {
    /**
     * One day in milliseconds. Because it is a long, days * DAY in midnight is computed without
     * int overflow.
     */
    private static final long DAY = 24L * 3600 * 1000;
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
    public void pregnancyFromTheLastPeriodShowsInTheList() {
        MainTabActivity tab = BabyUi.mainTab(app, "5550501", "Eve");
        Activity create = openCreate(tab);
        create.findViewById(R.id.tv_cal_pgnt).performClick();
        Intent calRequest = BabyUi.started(app);
        Activity cal = app.launch(calRequest);
        // Periods are given at local midnight so the derived due date compares equal as a Date.
        Calendar period = midnight(-30);
        cal.findViewById(R.id.view_men_date).performClick();
        GrowthTest.pickDate(cal, period);
        cal.findViewById(R.id.btn_cal).performClick();
        assertTrue(cal.isFinishing());
        BabyUi.giveResult(create, calRequest, cal);

        BabyData baby = finishCreate(tab, create);
        Calendar due = (Calendar) period.clone();
        // The expected due date is 279 days after the last period: for a period 30 days back, 249
        // days from today at midnight.
        due.add(Calendar.DAY_OF_MONTH, 279);
        assertEquals(due.getTime(), baby.getEdcTime());
        assertEquals(Integer.valueOf(IBaby.BABY_TYPE_PREGNANT), app.server.store().babies.get(baby.getBID()).getBabyType());
        assertTrue(Utils.isPregnancy(baby.getBID()));
    }

    @Test
    public void lastPeriodTooLongAgoShowsTheAppsMessage() {
        MainTabActivity tab = BabyUi.mainTab(app, "5550502", "Eve");
        Activity create = openCreate(tab);
        create.findViewById(R.id.tv_cal_pgnt).performClick();
        Activity cal = app.launch(BabyUi.started(app));
        cal.findViewById(R.id.view_men_date).performClick();
        // A period 300 days back is rejected. The calculator shows its error dialog and stays
        // open.
        GrowthTest.pickDate(cal, midnight(-300));
        cal.findViewById(R.id.btn_cal).performClick();
        assertEquals(cal.getString(R.string.str_babyinfo_due_date_error), BabyUi.dialogMessage());
        assertFalse(cal.isFinishing());
    }

    @Test
    public void editTheDueDateThenTheBabyIsBorn() throws Exception {
        MainTabActivity tab = BabyUi.mainTab(app, "5550503", "Eve");
        Activity create = openCreate(tab);
        create.findViewById(R.id.tv_birth).performClick();
        GrowthTest.pickDate(create, midnight(100));
        BabyData baby = finishCreate(tab, create);
        assertEquals(midnight(100).getTime(), baby.getEdcTime());

        // Its profile from the list's menu: a new due date.
        BabyUi.babyMenu(tab, baby.getNickName(), 0);
        Intent editRequest = BabyUi.started(app);
        Activity edit = app.launch(editRequest);
        assertEquals(PgntBabyEditActivity.class, edit.getClass());
        edit.findViewById(R.id.tv_birth).performClick();
        GrowthTest.pickDate(edit, midnight(120));
        long bid = baby.getBID();
        // The picked date is saved at once, with no save tool. The wait checks the server first
        // and then the app's local copy.
        app.await("/baby/info/update", () -> midnight(120).getTime().equals(app.server.store().babies.get(bid).getEdcTime()));
        app.await("the baby's new due date in the app",
                () -> midnight(120).getTime().equals(BTEngine.singleton().getBabyMgr().getBaby(bid).getEdcTime()));

        // Born: name, birthday and gender, confirmed.
        edit.findViewById(R.id.change_mode_btn).performClick();
        Intent bornRequest = BabyUi.started(app);
        Activity born = app.launch(bornRequest);
        ((EditText) born.findViewById(R.id.et_baby_create_nick)).setText("Leo");
        born.findViewById(R.id.tv_baby_create_birth).performClick();
        GrowthTest.pickDate(born, midnight(0));
        born.findViewById(R.id.cb_baby_create_boy).performClick();
        BabyUi.clickRightTool(born);
        // The born screen asks for confirmation before /baby/born is sent.
        BabyUi.clickDialogConfirm();
        app.await("/baby/born", born::isFinishing);
        BabyUi.giveResult(edit, bornRequest, born);
        assertTrue(edit.isFinishing());
        BabyData stored = app.server.store().babies.get(bid);
        assertEquals(Integer.valueOf(IBaby.BABY_TYPE_BORNED), stored.getBabyType());
        assertEquals("Leo", stored.getNickName());
        app.await("the born baby in the app", () -> !Utils.isPregnancy(bid)
                && "Leo".equals(BTEngine.singleton().getBabyMgr().getBaby(bid).getNickName()));
        // The profile's result goes back to the list, which shows the born baby's name.
        BabyUi.giveResult(tab, editRequest, edit);
        app.await("Leo in the baby list", () -> BabyUi.babyNames(tab).contains("Leo"));
        TitleBar title = tab.getSupportFragmentManager().findFragmentByTag("BabyListFragment")
                .getView().findViewById(R.id.title_bar);
        assertEquals("Baby", title.getTitle());
        AppTestSupport.screenshot(tab, "baby-list-born");
    }

    /** The list's add button, then "pregnant": the pregnancy's screen. */
    private Activity openCreate(MainTabActivity tab) {
        View add = tab.findViewById(R.id.iv_please_select_add_baby);
        add.performClick();
        // Both request intents are kept for finishCreate, which must pass results back in this
        // order, innermost first.
        addRequest = BabyUi.started(app);
        mult = app.launch(addRequest);
        mult.findViewById(R.id.rl_add_baby_pgnt).performClick();
        createRequest = BabyUi.started(app);
        Activity create = app.launch(createRequest);
        assertEquals(PgntBabyCreateActivity.class, create.getClass());
        return create;
    }

    private Intent addRequest;
    private Activity mult;
    private Intent createRequest;

    /** "Next" on the pregnancy's screen; its result goes back to the list, which shows the pregnancy. */
    private BabyData finishCreate(MainTabActivity tab, Activity create) {
        // The due date must already be filled in, from the calculator or the picker, before Next
        // is pressed.
        String shown = ((TextView) create.findViewById(R.id.tv_birth)).getText().toString();
        assertFalse(shown.isEmpty());
        BabyUi.clickRightTool(create);
        app.await("/baby/new", create::isFinishing);
        BabyUi.giveResult(mult, createRequest, create);
        BabyUi.giveResult(tab, addRequest, mult);
        // The pregnancy is listed under the app's default pregnancy name, and the first baby with
        // that name is returned.
        final String name = create.getString(R.string.str_pgnt_baby);
        app.await("the pregnancy in the baby list", () -> BabyUi.babyNames(tab).contains(name));
        for (BabyData baby : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if (name.equals(baby.getNickName())) {
                return baby;
            }
        }
        throw new AssertionError("no pregnancy");
    }

    /** Local midnight, days from today. */
    private static Calendar midnight(int days) {
        // Today plus days in milliseconds, then cut back to 00:00:00.000 in the default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis() + days * DAY));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}

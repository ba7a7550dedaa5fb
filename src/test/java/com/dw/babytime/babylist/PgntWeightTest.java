/*
 * Runs the pregnancy weight record in Robolectric. setUp creates an expected baby through the
 * engine's baby manager and waits for the server round trip. Each test then opens the weight
 * screen through a link handled by Launcher. Weights are typed on the add screen, and its result
 * is passed back to the record screen. The tests then inspect the list rows, and the chart's
 * private fields by reflection, after switching the pager to its chart page. Weights are given in
 * kg on screen but matched in grams in the list.
 */
package com.dw.babytime.babylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.babylist.view.PgntWeightItem;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.views.PgntChartView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.pregnant.PregnantWeight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The mother's weight during a pregnancy: its screen opened by the app's pregnant/weight link. */
@RunWith(RobolectricTestRunner.class)
public class PgntWeightTest {
    /**
     * One day in milliseconds, as a long so multiples such as 140 days don't overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private AppTestSupport app;
    private long bid;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        app.signIn("5550601", "Eve");
        BabyData data = new BabyData();
        data.setNickName("Bump");
        data.setGender("n");
        // Due date 140 days ahead, with the birthday set to match. Relationship 0 is passed as
        // given.
        data.setEdcTime(new Date(System.currentTimeMillis() + 140 * DAY));
        data.setBirthday(data.getEdcTime());
        data.setRelationship(0);
        BTEngine.singleton().getBabyMgr().createBaby(data, null);
        // createBaby is asynchronous, so setUp waits until the manager's baby list is non-empty
        // and then takes its first baby as the one just created.
        app.await("/baby/new", () -> BTEngine.singleton().getBabyMgr().getBabyList() != null
                && !BTEngine.singleton().getBabyMgr().getBabyList().isEmpty());
        bid = BTEngine.singleton().getBabyMgr().getBabyList().get(0).getBID();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void weightsOnSeveralDatesShowInListCurveAndRangeThenEditAndDelete() {
        Activity record = openWeights();
        // The first record also asks for the height and weight before the pregnancy.
        record.findViewById(R.id.btn_start).performClick();
        Activity add = app.follow();
        GrowthTest.type(add, R.id.et_pre_pgnt_height, "165");
        GrowthTest.type(add, R.id.et_pre_pgnt_weight, "55");
        GrowthTest.type(add, R.id.et_weight, "57");
        save(record, add);
        // 57 kg shows in the list as 57000 grams.
        app.await("the first weight", () -> position(record, 57000) >= 0);

        // A second weight, a week earlier, from the title bar's "Add".
        GrowthTest.clickText(record, record.getString(R.string.str_title_bar_rbtn_add));
        add = app.follow();
        GrowthTest.type(add, R.id.et_weight, "56.2");
        // The date field reacts to a touch-up event rather than a click. A bare ACTION_UP at (0,
        // 0) opens its picker.
        add.findViewById(R.id.et_date).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        GrowthTest.pickDate(add, weekAgo);
        save(record, add);
        app.await("both weights and the range", () -> position(record, 56200) >= 0 && range(record) > 0);
        assertTrue(AppTestSupport.texts(record).toString(), GrowthTest.shows(record, "18.5-24.9"));
        // The curve plots values in kg, from oldest to newest. Here that is the pre-pregnancy 55
        // first, then the week-old 56.2, then today's 57.
        assertEquals("[55.0, 56.2, 57.0]", curve(record));
        // Week 0 of the range starts at the weight before the pregnancy.
        assertEquals("[0.0, 55.0]", Arrays.toString(((float[][]) chartField(record, "lowRange"))[0]));

        // Edit the earlier one, then delete the other.
        tapWeight(record, 56200);
        // Row 0 of the item's dialog edits it, and row 1 below deletes it after a confirmation.
        BabyUi.clickListDialog(0);
        add = app.follow();
        GrowthTest.type(add, R.id.et_weight, "56.6");
        save(record, add);
        app.await("the edited weight", () -> position(record, 56600) >= 0);
        tapWeight(record, 57000);
        BabyUi.clickListDialog(1);
        BabyUi.clickDialogConfirm();
        app.await("the deleted weight gone", () -> position(record, 57000) < 0);
        assertEquals("[55.0, 56.6]", curve(record));
        int live = 0;
        // Deleted records stay in the store with a non-zero status, so only status 0 is counted as
        // live. The test expects two.
        for (PregnantWeight w : app.server.store().weights.values()) {
            live += w.getStatus() == 0 ? 1 : 0;
        }
        assertEquals(2, live);
    }

    @Test
    public void weightOutOfRangeShowsTheAppsMessage() {
        Activity record = openWeights();
        record.findViewById(R.id.btn_start).performClick();
        Activity add = app.follow();
        GrowthTest.type(add, R.id.et_pre_pgnt_height, "165");
        GrowthTest.type(add, R.id.et_pre_pgnt_weight, "55");
        // 210 is outside the accepted range and "." is not a number. Both must bring up the same
        // tip dialog and leave the screen open, with nothing sent to the server.
        GrowthTest.type(add, R.id.et_weight, "210");
        GrowthTest.clickText(add, add.getString(R.string.str_title_bar_rbtn_save));
        assertEquals(add.getString(R.string.pgnt_weight_record_right_weight_tip), GrowthTest.dialogMessage());
        GrowthTest.type(add, R.id.et_weight, ".");
        GrowthTest.clickText(add, add.getString(R.string.str_title_bar_rbtn_save));
        assertEquals(add.getString(R.string.pgnt_weight_record_right_weight_tip), GrowthTest.dialogMessage());
        assertFalse(add.isFinishing());
        assertTrue(app.server.store().weights.isEmpty());
    }

    /** The pregnancy weight link (Launcher → main tabs → the weight screen). */
    private Activity openWeights() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dwqbb6v2://module?module=pregnant&sub_module=weight&bid=" + bid));
        link.setClass(app.app, Launcher.class);
        // The link goes to Launcher, which opens the main tabs, and they open the weight screen.
        // Hence the two follows.
        app.launch(link);
        app.follow();
        final Activity record = app.follow();
        assertEquals(PgntWeightRecordActivity.class, record.getClass());
        // The start button is shown only while there are no weights yet.
        app.await("the empty weight list", () -> record.findViewById(R.id.btn_start) != null
                && record.findViewById(R.id.btn_start).isShown());
        return record;
    }

    private void save(Activity record, Activity add) {
        GrowthTest.clickText(add, add.getString(R.string.str_title_bar_rbtn_save));
        // The add screen finishes once the server has saved the weight. Its result is then handed
        // back so the record screen reloads.
        app.await("the weight saved", add::isFinishing);
        AppTestSupport.returnResult(add, record);
    }

    private static RecyclerView list(Activity record) {
        return (RecyclerView) record.findViewById(R.id.recycler_view);
    }

    /** The list position of the (non pre-pregnancy) weight in grams, or -1. */
    private static int position(Activity record, int grams) {
        RecyclerView list = list(record);
        // Returns -1 while the list is hidden or has no adapter, as on the empty screen, so awaits
        // can poll it.
        if (list == null || !list.isShown() || list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            BaseItem item = BabyUi.item(list, i);
            if (item instanceof PgntWeightItem && ((PgntWeightItem) item).type != 1
                    && ((PgntWeightItem) item).weight == grams) {
                return i;
            }
        }
        return -1;
    }

    private static void tapWeight(Activity record, int grams) {
        int position = position(record, grams);
        assertTrue("no weight " + grams, position >= 0);
        BabyUi.clickRecyclerItem(list(record), position);
    }

    /** The weights the curve plots, in kg (the curve tab shown, as the user picks it). */
    private static String curve(Activity record) {
        float[] values = (float[]) chartField(record, "recordValues");
        return values == null ? "[]" : Arrays.toString(values);
    }

    /** How many weeks of suggested range the curve draws. */
    private static int range(Activity record) {
        float[][] low = (float[][]) chartField(record, "lowRange");
        return low == null ? 0 : low.length;
    }

    private static Object chartField(Activity record, String name) {
        ((android.support.v4.view.ViewPager) record.findViewById(R.id.vp_pgnt_weight_pager)).setCurrentItem(1, false);
        AppTestSupport.idle();
        PgntChartView chart = (PgntChartView) record.findViewById(R.id.pgnt_chart_view);
        if (chart == null) {
            return null;
        }
        try {
            Field field = PgntChartView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(chart);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

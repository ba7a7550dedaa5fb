/*
 * Robolectric tests of growth records, for a 20-day-old girl added in setUp. They cover adding,
 * editing and deleting a record through the growth tool opened by its in-app link, and what each
 * curve page plots. They also cover the age shown for a tapped point, a new record's place between
 * the y-axis labels, a girl's height range read after a boy's, and the input screen's checks on
 * out-of-range values and dates before birth. openGrowthTool, openInput and returnResult walk the
 * screens. Other helpers read private chart state by reflection: curve returns a page's plotted
 * values as a string, views collects views of a type from a tree, and the dialog helpers act on
 * ShadowDialog's latest dialog.
 */
package com.dw.babytime.babylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.dialog.BTDatePickerDialog;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.growth.GrowthType;
import com.dw.babytime.views.GrowthChartView;
import com.dw.babytime.views.GrowthCurvesView;
import com.dw.babytime.views.GrowthGraphView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.growth.GrowthData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Growth records: the growth tool opened by its in-app link, the input screen and its checks. */
@RunWith(RobolectricTestRunner.class)
public class GrowthTest {
    private AppTestSupport app;
    /**
     * The baby created in setUp; being only 20 days old, it has no growth record due yet.
     */
    private BabyData baby;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        app.signIn("5550301", "Ann");
        baby = addYoungBaby("Mia");
    }

    /** A baby born 20 days ago (no growth record due yet), added through the app. */
    private BabyData addYoungBaby(final String nickName) {
        BabyData data = new BabyData();
        data.setNickName(nickName);
        data.setGender("f");
        // 20 days at 24 * 3600 * 1000 ms each, counted back from now.
        data.setBirthday(new java.util.Date(System.currentTimeMillis() - 20L * 24 * 3600 * 1000));
        data.setRelationship(1);
        BTEngine.singleton().getBabyMgr().createBaby(data, null);
        // Waits until the create call has filled the baby list. A fresh app holds only this baby,
        // so entry 0 is it.
        app.await("/baby/new", () -> BTEngine.singleton().getBabyMgr().getBabyList() != null
                && !BTEngine.singleton().getBabyMgr().getBabyList().isEmpty());
        return BTEngine.singleton().getBabyMgr().getBabyList().get(0);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void recordShowsInListAndCurvesThenEditAndDelete() {
        Activity tools = openGrowthTool();
        GrowthInputActivity input = openInput(tools, tools.findViewById(R.id.btn_start));
        type(input, R.id.et_height, "68.4");
        type(input, R.id.et_weight, "8.25");
        type(input, R.id.et_hwidth, "43.1");
        clickText(input, "Save");
        returnResult(tools, input);
        app.await("the record in the list", () -> shows(tools, "68.4"));
        assertTrue(AppTestSupport.texts(tools).toString(), shows(tools, "8.25") && shows(tools, "43.1"));
        // The curve values are in cm, as typed.
        assertEquals("[68.4]", curve(tools, GrowthChartView.TYPE_RECORD_HEIGHT));
        assertEquals("[8.25]", curve(tools, GrowthChartView.TYPE_RECORD_WEIGHT));
        assertEquals("[43.1]", curve(tools, GrowthChartView.TYPE_RECORD_HEAD_CRIC));

        // Edit: tap the record, "Edit", change the height.
        input = openInput(tools, null);
        type(input, R.id.et_height, "69.0");
        clickText(input, "Save");
        returnResult(tools, input);
        app.await("the edited record", () -> shows(tools, "69.0"));
        assertEquals("[69.0]", curve(tools, GrowthChartView.TYPE_RECORD_HEIGHT));
        GrowthData stored = app.server.store().growths.values().iterator().next();
        // The server stores 69.0 cm as 690, i.e. in millimetres, the unit addRecord also takes.
        assertEquals(Integer.valueOf(690), stored.getHeight());

        // Delete: tap the record, "Delete", confirm.
        tapRecord(tools);
        chooseInList("Delete");
        confirmDialog();
        app.await("the empty list", () -> shows(tools, tools.getString(R.string.str_growth_empty)));
        // The record object fetched before the delete is read again. The delete has to set its
        // status to 1 in place, and the curve then plots nothing.
        assertEquals(Integer.valueOf(1), stored.getStatus());
        assertEquals("[]", curve(tools, GrowthChartView.TYPE_RECORD_HEIGHT));
    }

    @Test
    public void tappedPointShowsTheAgeOfItsOwnRecord() throws Exception {
        // An earlier, taller record and a later, shorter one: values out of date order.
        long day = 24L * 3600 * 1000;
        Date earlier = new Date(System.currentTimeMillis() - 10 * day);
        addRecord(earlier, 560);
        addRecord(new Date(System.currentTimeMillis() - 2 * day), 540);
        // Both records are added directly through the growth manager, and the wait lasts until the
        // server holds two.
        app.await("/growth/add", () -> app.server.store().growths.size() == 2);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dwqbb6v2://module?module=baby&sub_module=growth"));
        link.setClass(app.app, Launcher.class);
        app.launch(link);
        app.follow();
        // The two follow calls step from the Launcher to the main tabs and then to the growth
        // tool.
        final Activity tools = app.follow();
        app.await("the records", () -> shows(tools, "56.0") && shows(tools, "54.0"));
        // Called only to switch the pager to the height curve page.
        curve(tools, GrowthChartView.TYPE_RECORD_HEIGHT);
        GrowthChartView chart = null;
        // The last chart shown in the tree is the one tapped.
        for (GrowthChartView c : views(tools.getWindow().getDecorView(), GrowthChartView.class)) {
            chart = c.isShown() ? c : chart;
        }
        // The chart is drawn once into a bitmap of its own size before its record positions are
        // read.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // Position 0 must belong to the earlier record, and it is tapped with an ACTION_UP at that
        // point.
        float x = (Float) field(chart, "recordXPositions", List.class).get(0);
        float y = (Float) field(chart, "recordYPositions", List.class).get(0);
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        View curves = (View) chart.getParent();
        // Walks up the parents to the GrowthCurvesView that holds the age label.
        while (!(curves instanceof GrowthCurvesView)) {
            curves = (View) curves.getParent();
        }
        assertEquals(BTDateUtils.getBabyAge(tools, baby.getBirthday(), earlier, true),
                ((TextView) curves.findViewById(R.id.tv_growth_click_age)).getText().toString());
    }

    @Test
    public void recordAddedToAShownCurveSitsBetweenItsAxisLabels() throws Exception {
        final Activity tools = openGrowthTool();
        curve(tools, GrowthChartView.TYPE_RECORD_HEIGHT);
        // 85 cm moves the height axis from 30..80 in steps of 5 to 30..96 in steps of 6.
        GrowthInputActivity input = openInput(tools, tools.findViewById(R.id.btn_start));
        type(input, R.id.et_height, "85");
        clickText(input, "Save");
        returnResult(tools, input);
        app.await("the record on the curve", () -> "[85.0]".equals(curve(tools, GrowthChartView.TYPE_RECORD_HEIGHT)));
        GrowthChartView chart = null;
        for (GrowthChartView c : views(tools.getWindow().getDecorView(), GrowthChartView.class)) {
            chart = c.isShown() ? c : chart;
        }
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        float y = (Float) field(chart, "recordYPositions", List.class).get(0);
        // The labels as the fixed y axis beside the chart draws them.
        View curves = (View) chart.getParent();
        while (!(curves instanceof GrowthCurvesView)) {
            curves = (View) curves.getParent();
        }
        // Both stay 0 if their label is missing, and the assertion then fails. Screen y grows
        // downward, so the 90 label's y is smaller than the point's y, which is smaller than the
        // 84 label's.
        float y84 = 0;
        float y90 = 0;
        // Each yAxisList entry pairs a y position with its label text.
        for (Object label : field(curves.findViewById(R.id.growth_yaxis_view), "yAxisList", List.class)) {
            Pair<?, ?> pair = (Pair<?, ?>) label;
            y84 = "84".equals(pair.second) ? (Float) pair.first : y84;
            y90 = "90".equals(pair.second) ? (Float) pair.first : y90;
        }
        assertTrue(y90 + " < " + y + " < " + y84, y90 < y && y < y84);
    }

    @Test
    public void girlsHeightRangeAfterABoysIsTheGirlsOwn() {
        // The growth list reads a boy's range, then a girl's; at birth their upper heights are
        // 55.9 and 55.0 cm.
        GrowthGraphView.valueForPSD3(app.app, 0, GrowthType.GHEIGHT_B);
        // The boy's call comes first. The girl's value must still be her own at-birth upper
        // height, 55.0, within 0.001.
        assertEquals(55.0f, GrowthGraphView.valueForPSD3(app.app, 0, GrowthType.GHEIGHT_G), 0.001f);
    }

    private void addRecord(Date date, int heightMm) {
        GrowthData data = new GrowthData();
        data.setBid(baby.getBID());
        data.setRecordTime(date);
        data.setHeight(heightMm);
        BTEngine.singleton().getGrowthMgr().addGrowth(data);
    }

    private static <T> T field(Object owner, String name, Class<T> type) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's runtime class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(owner));
    }

    @Test
    public void outOfRangeValueShowsTheAppsMessageAndSendsNothing() {
        Activity tools = openGrowthTool();
        GrowthInputActivity input = openInput(tools, tools.findViewById(R.id.btn_start));
        type(input, R.id.et_height, "250");
        clickText(input, "Save");
        // A height of 250 brings up the app's message dialog. The screen stays open, and the
        // server receives no growth record.
        assertEquals(input.getString(R.string.growth_pls_input_height_correctly), dialogMessage());
        assertFalse(input.isFinishing());
        assertTrue(app.server.store().growths.isEmpty());
    }

    @Test
    public void dateBeforeBirthShowsTheAppsMessage() {
        Activity tools = openGrowthTool();
        GrowthInputActivity input = openInput(tools, tools.findViewById(R.id.btn_start));
        String today = ((TextView) input.findViewById(R.id.et_date)).getText().toString();
        // The date field opens its picker on a touch-up.
        input.findViewById(R.id.et_date).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
                android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        Calendar before = Calendar.getInstance();
        before.setTime(baby.getBirthday());
        // Three days before the birthday.
        before.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(input, before);
        assertEquals(input.getString(R.string.growth_input_datepicker_error), ShadowToast.getTextOfLatestToast());
        // The refused date leaves the date text as it was.
        assertEquals(today, ((TextView) input.findViewById(R.id.et_date)).getText().toString());
    }

    /** The growth tool's link as the app opens it (Launcher → main tabs → tool), for the one baby. */
    private Activity openGrowthTool() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dwqbb6v2://module?module=baby&sub_module=growth"));
        link.setClass(app.app, Launcher.class);
        app.launch(link);
        app.follow();
        final Activity tools = app.follow();
        assertEquals(ToolsContainerActivity.class, tools.getClass());
        app.await("the growth page", () -> {
            // The page is ready once the start button is shown.
            View start = tools.findViewById(R.id.btn_start);
            return start != null && start.isShown();
        });
        return tools;
    }

    /** Opens the input screen by the add button, or (add null) by the first record's "Edit". */
    private GrowthInputActivity openInput(Activity tools, View add) {
        // A null add means the edit path: tap the first record, then choose "Edit".
        if (add != null) {
            add.performClick();
        } else {
            tapRecord(tools);
            chooseInList("Edit");
        }
        return (GrowthInputActivity) app.follow();
    }

    /** The screen finishes after the server answered; its result goes back to the tool. */
    private void returnResult(Activity tools, Activity input) {
        // Waits until the server's answer has finished the screen, then hands its result to the
        // tool.
        app.await("the input screen to finish", input::isFinishing);
        AppTestSupport.returnResult(input, tools);
    }

    private void tapRecord(Activity tools) {
        ((android.support.v4.view.ViewPager) tools.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        AppTestSupport.idle();
        for (ListView list : views(tools.getWindow().getDecorView(), ListView.class)) {
            // Position 1 is clicked, so the shown list must hold more than one row.
            if (list.getId() == R.id.list && list.isShown() && list.getAdapter().getCount() > 1) {
                list.performItemClick(list.getChildAt(1), 1, 0);
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no record shown");
    }

    static void chooseInList(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (ListView list : views(dialog.getWindow().getDecorView(), ListView.class)) {
            // Each row is built fresh from the adapter to read its texts, and that row is passed
            // to the click.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    list.performItemClick(row, i, i);
                    AppTestSupport.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" in the list dialog " + dialog + " " + texts(dialog.getWindow().getDecorView()));
    }

    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        AppTestSupport.idle();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is not showing.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString();
    }

    /** Sets the screen's open date picker (as its wheels would) and confirms it. */
    static void pickDate(Activity screen, Calendar date) {
        try {
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == BTDatePickerDialog.class) {
                    field.setAccessible(true);
                    BTDatePickerDialog picker = (BTDatePickerDialog) field.get(screen);
                    // Calendar.MONTH is 0-based and setDate takes 1-based months, hence the + 1.
                    // Every BTDatePickerDialog field on the screen is set.
                    picker.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        confirmDialog();
    }

    /** The values the curve page of the given mode plots (its tab shown, as the user picks it). */
    private static String curve(Activity tools, int mode) {
        ((android.support.v4.view.ViewPager) tools.findViewById(R.id.viewpager)).setCurrentItem(mode + 1, false);
        AppTestSupport.idle();
        for (GrowthChartView chart : views(tools.getWindow().getDecorView(), GrowthChartView.class)) {
            try {
                Field type = GrowthChartView.class.getDeclaredField("recordType");
                type.setAccessible(true);
                // The pager can keep several pages alive, so charts of other modes are skipped.
                if ((Integer) type.get(chart) != mode) {
                    continue;
                }
                Field records = GrowthChartView.class.getDeclaredField("recordValues");
                records.setAccessible(true);
                float[] values = (float[]) records.get(chart);
                // A chart with no values yet prints as "[]".
                return values == null ? "[]" : java.util.Arrays.toString(values);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no curve of mode " + mode);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void clickText(Activity screen, String text) {
        assertTrue("no \"" + text + "\" on " + AppTestSupport.describe(screen), AppTestSupport.clickText(screen, text));
    }

    /**
     * A substring match against each text on the screen.
     */
    static boolean shows(Activity screen, String part) {
        for (String text : AppTestSupport.texts(screen)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : views(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first, with the root added before its children, so results come in tree order.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}

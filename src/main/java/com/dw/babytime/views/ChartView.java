/*
 * Draws a horizontally scrollable growth chart for one measurement type (height, weight or head
 * circumference) against the baby's age in months. It shows five percentile reference curves with
 * a shaded band, the user's records, a dashed marker for the current date and a bubble for a
 * tapped record. setRecordData must run first: it builds the month labels, picks a y-axis tick
 * set, copies the percentile rows for the baby's gender and turns record times into month/day
 * offsets from the birthday. onSizeChanged turns those label counts into pixel steps and scales,
 * and onDraw recomputes every screen coordinate from scrollOffset on each frame. Dragging changes
 * scrollOffset directly, a fling animates it through a repeating runnable, and lifting a finger
 * hit-tests the record dots last drawn.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.util.growth.GrowthPoint;
import com.dw.btime.dto.baby.BabyData;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The y axis has a break at scaleBreak. Values from zero up to it share the first grid band, and
 * above it each band spans upperUnit, so the value named by label i (i from 1 up) sits exactly i *
 * yStep above bottomY.
 */
public class ChartView extends View {
    //身高
    public static final int TYPE_RECORD_HEIGHT = 0;
    //体重
    public static final int TYPE_RECORD_WEIGHT = 1;
    //头围
    public static final int TYPE_RECORD_HEAD_CRIC = 2;

    /**
     * One of the TYPE_RECORD_* constants. Only TYPE_RECORD_WEIGHT changes the value text in
     * drawSelected; the other two share the height format string.
     */
    private int recordType;
    /**
     * Used by drawSelected to format the baby's age at a tapped record.
     */
    private Date birthday;
    /**
     * The caller's own list object, kept in the caller's order so its indexes line up with
     * recordValues and recordPositions; drawSelected reads a record's time from it by index.
     */
    private List<GrowthPoint> records;

    /**
     * All paints are built once in initPaints and reused on every draw pass; drawYLabels is the
     * one draw step that allocates a paint per frame.
     */
    private Paint axisPaint;
    private Paint titlePaint;
    private Paint labelPaint;
    private Paint gridPaint;
    private Paint curvePaint;
    private Paint percentLabelPaint;
    private Paint areaPaint;
    private Paint recordLinePaint;
    private Paint recordDotPaint;
    private Paint todayLinePaint;
    private Paint todayTextPaint;
    private Paint todayBubblePaint;
    private Paint ageTextPaint;
    private Paint valueTextPaint;
    private Paint bubbleFillPaint;
    private Paint bubbleStrokePaint;

    private List<String> xLabels; // 如 "0M","1M"
    private List<String> yLabels; // 如 "30","35"

    /**
     * Pixel width of one month column. Six columns span the view width minus the 30dp y-label
     * gutter.
     */
    private float xStep;
    /**
     * Pixel height of one grid band between neighbouring y labels. It starts equal to xStep
     * (square cells) and shrinks only if all bands would not fit the view height.
     */
    private float yStep;
    /**
     * Pixels per day inside a month column, xStep / 31, so a point at month m and day d lands at m
     * * xStep + d * dayStep from month 0.
     */
    private float dayStep;
    /**
     * Value span of one grid band above scaleBreak; it always equals the spacing of the chosen
     * tick set.
     */
    private float upperUnit;
    /**
     * Pixels per value unit above scaleBreak, yStep / upperUnit.
     */
    private float upperScale;
    /**
     * Pixels per value unit from zero up to scaleBreak, yStep / scaleBreak. onSizeChanged sets it,
     * replacing the value assigned in setRecordData.
     */
    private float lowerScale;
    /**
     * Value that sits on the first grid line above the x axis; in every branch it equals the
     * second entry of the chosen tick set.
     */
    private float scaleBreak;

    /**
     * Percentile rows for the current chart, all cut to the same length, one value per month index
     * counted from birth.
     */
    private float[] percentile3Line, percentile15Line, percentile50Line, percentile85Line, percentile97Line;
    /**
     * Screen y of each percentile value at the current scroll and scale, rebuilt on every draw by
     * addCurvePoints.
     */
    private List<Float> percentile3Points = new ArrayList<>();
    private List<Float> percentile15Points = new ArrayList<>();
    private List<Float> percentile50Points = new ArrayList<>();
    private List<Float> percentile85Points = new ArrayList<>();
    private List<Float> percentile97Points = new ArrayList<>();
    /**
     * Screen x of each month index at the current scrollOffset, shared by all five curves, the
     * band and the curve labels.
     */
    private List<Float> xPositions = new ArrayList<>();

    /**
     * Screen positions of the records from the last draw. selectNearestPoint hit-tests against
     * these, so a tap matches what is on screen at the current scroll.
     */
    private List<Float> recordXs = new ArrayList<>();
    private List<Float> recordYs = new ArrayList<>();

    /**
     * Record values in the caller's order, parallel to recordPositions and to records.
     */
    private float[] recordValues;
    /**
     * For each record, {whole months, leftover days} between the birthday and the record time.
     */
    private int[][] recordPositions;
    /**
     * {whole months, leftover days} from the birthday to the clock time when setRecordData ran,
     * used for the today marker.
     */
    private int[] todayPosition;

    /**
     * X of the previous touch event, so each move scrolls by the distance since the last one
     * rather than since the down event.
     */
    private float lastTouchX = 0;
    /**
     * Screen x of month 0; larger values shift the chart right. drawGrid clamps it into
     * [minScrollOffset, maxScrollOffset] on every draw.
     */
    private float scrollOffset = 0;
    /**
     * Smallest scrollOffset, where the axis end (50 px past the last month) meets the view's right
     * edge.
     */
    private float minScrollOffset = 0;
    /**
     * Largest scrollOffset, 30dp, which puts month 0 at the right edge of the y-label gutter.
     */
    private float maxScrollOffset = 0;

    /**
     * Fling speed in pixels per second, signed so that positive values move the chart right;
     * flingRunnable consumes and decays it.
     */
    private float flingVelocity = 0;

    /**
     * Pixel y of the x axis, recomputed in drawGrid and read by every later draw step in the same
     * frame.
     */
    private float bottomY = 0;
    /**
     * Right end of the x axis; drawGrid keeps it at or beyond the view's right edge.
     */
    private float rightX = 0;
    /**
     * Top of the plot area, just below the title; set in onSizeChanged.
     */
    private float topY = 0;

    private String title = "";
    /**
     * Index into recordXs and recordYs of the tapped record, or -1 for none. setRecordData resets
     * it so a stale index never points into new data.
     */
    private int selectedIndex = -1;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain here. initPaints must finish before the view is sized, because
     * onSizeChanged measures text with titlePaint and labelPaint.
     */
    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Rebuilds every chart input for one baby and measurement type, then redraws. Records are
     * joined by the record line in list order. A type other than the three TYPE_RECORD_* constants
     * leaves the percentile lines and tick set from the previous call in place.
     */
    public void setRecordData(List<GrowthPoint> records, @NonNull BabyData baby, int type) {
        selectedIndex = -1;

        // default today
        Calendar today = Calendar.getInstance();
        // The axis length is measured up to now, or up to the last record in list order when that
        // record is dated in the future, so such a record still falls inside the month range.
        if (records != null && !records.isEmpty()) {
            this.records = records;
            GrowthPoint latestRecord = records.get(records.size() - 1);
            if (latestRecord.recordTime > System.currentTimeMillis()) {
                today.setTimeInMillis(records.get(records.size() - 1).recordTime);
            }
        }
        this.birthday = baby.getBirthday();

        Calendar birtydayCal = Calendar.getInstance();
        birtydayCal.setTime(baby.getBirthday());
        //当前宝宝年龄
        int[] age = BTDateUtils.calendarIntervalArray(today, birtydayCal);
        //年龄，几个月
        int babyAgeInMonths = age[0] * 12 + age[1];
        //横轴月份数，多留4个月
        babyAgeInMonths = (babyAgeInMonths == 0 ? 1 : Math.abs(babyAgeInMonths)) + 4;
        // The axis month count is the age in whole months (0 counts as 1) plus 4, raised to 8 when
        // that is 6 or less and capped at 61, so labels run from month 0 up to at most month 60.
        // Examples: age 0 or 2 gives 8, age 5 gives 9, age 70 gives 61.
        if (babyAgeInMonths <= 6) {
            babyAgeInMonths = 8;
        }
        if (babyAgeInMonths > 60) {
            babyAgeInMonths = 61;
        }
        if (xLabels == null) xLabels = new ArrayList<>();
        xLabels.clear();
        // Index 0 is "0", whole years show as "1Y", "2Y" and so on, and every other index shows as
        // months; for example, indexes 11, 12 and 13 give "11M", "1Y" and "13M".
        for (int i = 0; i < babyAgeInMonths; i++) {
            String month = "0";
            if (i % 12 == 0 && i / 12 > 0) {
                month = i / 12 + "Y";
            } else {
                month = i + "M";
            }
            if (i == 0) {
                month = "0";
            }
            xLabels.add(month);
        }
        // Cleared first so a null or empty list hides the record line and dots, because
        // drawRecords returns early on a null recordValues.
        recordValues = null;
        if (records != null && !records.isEmpty()) {
            recordValues = new float[records.size()];
            for (int i = 0; i < records.size(); i++) {
                recordValues[i] = records.get(i).value;
            }
            // Each entry takes index 0 of the interval array times 12 plus index 1 as whole
            // months, and index 2 as leftover days. If a date call throws, the remaining entries
            // keep the array default {0, 0}.
            recordPositions = new int[records.size()][2];
            try {
                for (int i = 0; i < records.size(); i++) {
                    Calendar recordCal = Calendar.getInstance();
                    recordCal.setTimeInMillis(records.get(i).recordTime);
                    int[] rta = BTDateUtils.calendarIntervalArray(recordCal, birtydayCal);
                    recordPositions[i][0] = rta[0] * 12 + rta[1];
                    recordPositions[i][1] = rta[2];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        todayPosition = new int[2];
        // Uses the real current time, not the possibly advanced today above, so the marker shows
        // the actual date even when a future record stretched the axis.
        int[] todayAge = BTDateUtils.calendarIntervalArray(Calendar.getInstance(), birtydayCal);
        todayPosition[0] = todayAge[0] * 12 + todayAge[1];
        todayPosition[1] = todayAge[2];
        // Reassigns the parameter to a copy, so the sorts below reorder only the copy.
        // this.records, recordValues and recordPositions keep the caller's order, which keeps the
        // index-based lookups in drawSelected aligned.
        records = records == null ? null : new ArrayList<>(records);
        this.recordType = type;
        switch (type) {
            case TYPE_RECORD_HEIGHT:
                title = getResources().getString(R.string.str_record_chat_y_height_text);
                // Curves keep one point more than there are labels when the table is long enough,
                // capped at the table length; for example, 8 labels give 9 points. Any gender for
                // which Utils.isMan is false uses the female tables.
                int heightLen = Math.min(xLabels.size() + 1, maleHeightData[0].length);
                if (Utils.isMan(baby.getGender())) {
                    percentile3Line = Arrays.copyOf(maleHeightData[0], heightLen);
                    percentile15Line = Arrays.copyOf(maleHeightData[1], heightLen);
                    percentile50Line = Arrays.copyOf(maleHeightData[2], heightLen);
                    percentile85Line = Arrays.copyOf(maleHeightData[3], heightLen);
                    percentile97Line = Arrays.copyOf(maleHeightData[4], heightLen);
                } else {
                    percentile3Line = Arrays.copyOf(femaleHeightData[0], heightLen);
                    percentile15Line = Arrays.copyOf(femaleHeightData[1], heightLen);
                    percentile50Line = Arrays.copyOf(femaleHeightData[2], heightLen);
                    percentile85Line = Arrays.copyOf(femaleHeightData[3], heightLen);
                    percentile97Line = Arrays.copyOf(femaleHeightData[4], heightLen);
                }
                if (yLabels == null) {
                    yLabels = new ArrayList<>();
                }
                yLabels.clear();
                // The axis maximum starts from the 97th-percentile row at index length - 2; all
                // five rows share one length. Example: a boy with 8 labels has 9 points, and index
                // 7 reads 73.2.
                float maxHeight = percentile97Line[percentile3Line.length - 2];
                if (records != null && !records.isEmpty()) {
                    // Sorting the copy by value in ascending order puts the largest record last,
                    // which raises the maximum when a record lies above the top curve.
                    Collections.sort(records, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            GrowthPoint p1 = (GrowthPoint) o1;
                            GrowthPoint p2 = (GrowthPoint) o2;
                            return Float.compare(p1.value, p2.value);
                        }
                    });
                    maxHeight = Math.max(maxHeight, records.get(records.size() - 1).value);
                }
                // The maximum picks the tick set. For example, 73.2 is below 80, so heightTicks[0]
                // applies with scaleBreak 35 and 5 cm bands; a record of 104 would instead pick
                // heightTicks[2], with a break at 38 and 8 cm bands.
                if (maxHeight < 80) {
                    setYStrList(heightTicks[0]);
                    scaleBreak = 35;
                    // upperUnit matches the tick spacing. lowerScale is overwritten in
                    // onSizeChanged, so only scaleBreak and upperUnit carry over from here.
                    upperUnit = lowerScale = 5;
                } else if (maxHeight < 100) {
                    setYStrList(heightTicks[1]);
                    scaleBreak = 36;
                    upperUnit = lowerScale = 6;
                } else if (maxHeight < 110) {
                    setYStrList(heightTicks[2]);
                    scaleBreak = 38;
                    upperUnit = lowerScale = 8;
                } else if (maxHeight < 120) {
                    setYStrList(heightTicks[3]);
                    scaleBreak = 40;
                    upperUnit = lowerScale = 10;
                } else {
                    setYStrList(heightTicks[4]);
                    scaleBreak = 40;
                    upperUnit = lowerScale = 10;
                }
                break;
            case TYPE_RECORD_WEIGHT:
                title = getResources().getString(R.string.str_record_chat_y_weight_text);
                // Same point count rule as the height case, measured against the weight tables.
                int weightLen = Math.min(xLabels.size() + 1, maleWeightData[0].length);
                if (Utils.isMan(baby.getGender())) {
                    percentile3Line = Arrays.copyOf(maleWeightData[0], weightLen);
                    percentile15Line = Arrays.copyOf(maleWeightData[1], weightLen);
                    percentile50Line = Arrays.copyOf(maleWeightData[2], weightLen);
                    percentile85Line = Arrays.copyOf(maleWeightData[3], weightLen);
                    percentile97Line = Arrays.copyOf(maleWeightData[4], weightLen);
                } else {
                    percentile3Line = Arrays.copyOf(femaleWeightData[0], weightLen);
                    percentile15Line = Arrays.copyOf(femaleWeightData[1], weightLen);
                    percentile50Line = Arrays.copyOf(femaleWeightData[2], weightLen);
                    percentile85Line = Arrays.copyOf(femaleWeightData[3], weightLen);
                    percentile97Line = Arrays.copyOf(femaleWeightData[4], weightLen);
                }
                if (yLabels == null) {
                    yLabels = new ArrayList<>();
                }
                yLabels.clear();
                // The origin gets the label "0", which drawYLabels never draws because it starts
                // at index 1. The ticks appended next therefore begin at the first grid line.
                yLabels.add("0");

                // Example: a girl with 8 labels reads femaleWeightData[4][7] = 9.6.
                float maxWeight = percentile97Line[percentile3Line.length - 2];
                if (records != null && !records.isEmpty()) {
                    Collections.sort(records, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            GrowthPoint p1 = (GrowthPoint) o1;
                            GrowthPoint p2 = (GrowthPoint) o2;
                            return Float.compare(p1.value, p2.value);
                        }
                    });
                    maxWeight = Math.max(maxWeight, records.get(records.size() - 1).value);
                }
                // Every weight branch sets scaleBreak equal to upperUnit, so lowerScale and
                // upperScale come out equal and weight maps linearly from zero: y = bottomY -
                // value * yStep / upperUnit. Example: 9.6 is below 10, so weightTicks[0] applies
                // with 1 unit per band.
                if (maxWeight < 10) {
                    setYStrList(weightTicks[0]);
                    scaleBreak = upperUnit = 1;
                } else if (maxWeight < 15) {
                    setYStrList(weightTicks[1]);
                    scaleBreak = upperUnit = 2;
                } else if (maxWeight < 20) {
                    setYStrList(weightTicks[2]);
                    scaleBreak = upperUnit = 2;
                } else if (maxWeight < 25) {
                    setYStrList(weightTicks[3]);
                    scaleBreak = upperUnit = 3;
                } else if (maxWeight < 30) {
                    setYStrList(weightTicks[4]);
                    scaleBreak = upperUnit = 4;
                } else if (maxWeight < 35) {
                    setYStrList(weightTicks[5]);
                    scaleBreak = upperUnit = 4;
                } else {
                    setYStrList(weightTicks[6]);
                    scaleBreak = upperUnit = 4;
                }
                break;
            case TYPE_RECORD_HEAD_CRIC:
                title = getResources().getString(R.string.str_record_chat_y_head_circ_text);
                // Same point count rule again, measured against the head circumference tables.
                int headCircLen = Math.min(xLabels.size() + 1, maleHeadCircData[0].length);
                if (Utils.isMan(baby.getGender())) {
                    percentile3Line = Arrays.copyOf(maleHeadCircData[0], headCircLen);
                    percentile15Line = Arrays.copyOf(maleHeadCircData[1], headCircLen);
                    percentile50Line = Arrays.copyOf(maleHeadCircData[2], headCircLen);
                    percentile85Line = Arrays.copyOf(maleHeadCircData[3], headCircLen);
                    percentile97Line = Arrays.copyOf(maleHeadCircData[4], headCircLen);
                } else {
                    percentile3Line = Arrays.copyOf(femaleHeadCircData[0], headCircLen);
                    percentile15Line = Arrays.copyOf(femaleHeadCircData[1], headCircLen);
                    percentile50Line = Arrays.copyOf(femaleHeadCircData[2], headCircLen);
                    percentile85Line = Arrays.copyOf(femaleHeadCircData[3], headCircLen);
                    percentile97Line = Arrays.copyOf(femaleHeadCircData[4], headCircLen);
                }
                if (yLabels == null) {
                    yLabels = new ArrayList<>();
                }
                yLabels.clear();
                // Same maximum rule as for height. Example: a boy with 8 labels reads
                // maleHeadCircData[4][7] = 46.3.
                float maxHeadCirc = percentile97Line[percentile3Line.length - 2];
                if (records != null && !records.isEmpty()) {
                    Collections.sort(records, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            GrowthPoint p1 = (GrowthPoint) o1;
                            GrowthPoint p2 = (GrowthPoint) o2;
                            return Float.compare(p1.value, p2.value);
                        }
                    });
                    maxHeadCirc = Math.max(maxHeadCirc, records.get(records.size() - 1).value);
                }
                // 46.3 is below 50, so headCircTicks[0] applies with a break at 29 and 4 cm bands.
                if (maxHeadCirc < 50) {
                    setYStrList(headCircTicks[0]);
                    scaleBreak = 29;
                    upperUnit = lowerScale = 4;
                } else if (maxHeadCirc < 55) {
                    setYStrList(headCircTicks[1]);
                    scaleBreak = 29;
                    upperUnit = lowerScale = 4;
                } else {
                    setYStrList(headCircTicks[2]);
                    scaleBreak = 30;
                    upperUnit = lowerScale = 5;
                }
                break;
        }
        // When the view already has a size, onSizeChanged is called directly, because the label
        // counts may have changed and no real size change would trigger it. The call also resets
        // scrollOffset to show month 0.
        if (getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * Derives pixel steps, scroll limits and scales from the view size and the current label
     * counts. It reads xLabels, yLabels and title, so setRecordData must have run before the view
     * is first sized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: a width of 1080 px at density 3 makes 30dp = 90 px, giving xStep = 990 / 6 =
        // 165 px per month.
        xStep = (w - ScreenUtils.dp2px(getContext(), 30)) / 6f;
        yStep = xStep;
        // Computed before yStep can shrink, so dayStep is always xStep / 31, about 5.3 px for a
        // 165 px month.
        dayStep = yStep / 31f;
        Rect titleBound = new Rect();
        titlePaint.getTextBounds(title, 0, title.length(), titleBound);
        // 初始化显示区域
        this.topY = titleBound.height() + ScreenUtils.dp2px(getContext(), 12) * 2;
        // Measures the first x label to reserve room for the labels below the axis.
        Rect r = new Rect();
        labelPaint.getTextBounds(xLabels.get(0), 0, xLabels.get(0).length(), r);

        int viewHeight = getHeight();
        float topHeight = this.topY;
        int bottomHeight = r.height() + 30 /*底部预留*/ + 10;
        // Height the plot would need if the bands stayed square.
        float graphH = yStep * (yLabels.size() - 1);

        // yStep only ever shrinks here. For example, 11 height labels at 165 px need 1650 px; a
        // 1000 px view with topY 100 and a bottom reserve of 70 gives yStep = 830 / 10 = 83.
        // Because yStep is reset from xStep on each call, repeated calls do not compound the
        // shrink.
        if (graphH + topHeight + bottomHeight > viewHeight) {
            yStep = (viewHeight - topHeight - bottomHeight) / (yLabels.size() - 1);
        }
        maxScrollOffset = ScreenUtils.dp2px(getContext(), 30);
        // Example with xStep 165, 8 labels and width 1080: 1080 - 50 - 1155 = -125, so the chart
        // can scroll 215 px, between -125 and 90.
        minScrollOffset = w - 50 - xStep * (xLabels.size() - 1);
        // New data or a new size always starts the view at month 0.
        scrollOffset = maxScrollOffset;
        // Example: yStep 60 with upperUnit 5 gives 12 px per cm above the break; with scaleBreak
        // 35 it gives about 1.71 px per cm below it.
        upperScale = yStep / upperUnit;
        lowerScale = yStep / scaleBreak;
    }

    /**
     * Adds nothing to the default layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters. drawGrid clamps scrollOffset and sets bottomY and rightX, which later
        // steps use. drawRecords fills recordXs and recordYs, which drawSelected reads.
        // drawYLabels runs last so its white gutter covers anything scrolled under the label
        // column.
        drawGrid(canvas);
        drawXLabels(canvas);
        drawCurves(canvas);
        drawRecords(canvas);
        drawToday(canvas);
        drawSelected(canvas);
        drawYLabels(canvas);
    }

    /**
     * Appends after whatever yLabels already holds, so the weight case's leading "0" stays at
     * index 0.
     */
    private void setYStrList(int[] ticks) {
        for (int tick : ticks) {
            yLabels.add(String.valueOf(tick));
        }
    }

    /**
     * Receives the attributes and style but only calls initDefaults, which has an empty body.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        initDefaults();
    }

    private void initDefaults() {
    }

    /**
     * Text sizes are in sp, except ageTextPaint and valueTextPaint, which use dp; stroke widths
     * are in dp.
     */
    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(Color.parseColor("#e6e6e6"));
        axisPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        axisPaint.setStrokeCap(Paint.Cap.BUTT);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(getResources().getColor(R.color.G3));
        titlePaint.setTextSize(ScreenUtils.sp2px(getContext(), 12));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(getResources().getColor(R.color.G3));
        labelPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        gridPaint.setColor(Color.parseColor("#f7f7f7"));
        gridPaint.setStrokeCap(Paint.Cap.BUTT);
        // Grid lines are dashed: 10 px on, 5 px off.
        DashPathEffect d = new DashPathEffect(new float[]{10, 5}, 0);
        gridPaint.setPathEffect(d);

        curvePaint = new Paint();
        curvePaint.setColor(Color.parseColor("#aae4ee"));
        curvePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        curvePaint.setStrokeCap(Paint.Cap.BUTT);
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        // Rounds polyline corners with a 20 px radius, so month-to-month segments of the
        // percentile curves read as smooth lines.
        CornerPathEffect e = new CornerPathEffect(20);
        curvePaint.setPathEffect(e);

        percentLabelPaint = new Paint();
        percentLabelPaint.setAntiAlias(true);
        percentLabelPaint.setColor(getResources().getColor(R.color.G3));
        percentLabelPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));

        areaPaint = new Paint();
        // The curve colour with alpha 0x33, so the band fill lets the grid and curves show
        // through.
        areaPaint.setColor(Color.parseColor("#33aae4ee"));
        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setAntiAlias(true);

        recordLinePaint = new Paint();
        recordLinePaint.setColor(getResources().getColor(R.color.Y1));
        recordLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        recordLinePaint.setAntiAlias(true);
        recordLinePaint.setStyle(Paint.Style.STROKE);

        recordDotPaint = new Paint();
        recordDotPaint.setColor(getResources().getColor(R.color.Y1));
        recordDotPaint.setStyle(Paint.Style.FILL);
        recordDotPaint.setAntiAlias(true);

        // Also used by drawSelected for the guide line from the axis up to the selection bubble.
        todayLinePaint = new Paint();
        todayLinePaint.setColor(getResources().getColor(R.color.chart_view_today_line));
        todayLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        todayLinePaint.setAntiAlias(true);
        DashPathEffect d2 = new DashPathEffect(new float[]{10, 5}, 0);
        todayLinePaint.setPathEffect(d2);
        todayLinePaint.setStyle(Paint.Style.STROKE);

        // Text uses the background colour so it reads on the Y1-filled today bubble.
        todayTextPaint = new Paint();
        todayTextPaint.setColor(getResources().getColor(R.color.backgroud));
        todayTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));
        todayTextPaint.setAntiAlias(true);

        todayBubblePaint = new Paint();
        todayBubblePaint.setColor(getResources().getColor(R.color.Y1));
        todayBubblePaint.setStyle(Paint.Style.FILL);
        todayBubblePaint.setAntiAlias(true);

        ageTextPaint = new Paint();
        ageTextPaint.setAntiAlias(true);
        ageTextPaint.setTextSize(ScreenUtils.dp2px(getContext(), 12));
        ageTextPaint.setColor(getResources().getColor(R.color.G4));

        valueTextPaint = new Paint();
        valueTextPaint.setAntiAlias(true);
        valueTextPaint.setTextSize(ScreenUtils.dp2px(getContext(), 14));
        valueTextPaint.setColor(getResources().getColor(R.color.G2));

        bubbleFillPaint = new Paint();
        bubbleFillPaint.setAntiAlias(true);
        bubbleFillPaint.setColor(getResources().getColor(R.color.backgroud));
        bubbleFillPaint.setStyle(Paint.Style.FILL);

        bubbleStrokePaint = new Paint();
        bubbleStrokePaint.setColor(getResources().getColor(R.color.Y1));
        bubbleStrokePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 2));
        bubbleStrokePaint.setAntiAlias(true);
        bubbleStrokePaint.setStyle(Paint.Style.STROKE);
    }
    //绘制网格
    private void drawGrid(Canvas canvas) {
        // Nothing is drawn until setRecordData has built both label lists.
        if (xLabels == null || xLabels.isEmpty() || yLabels == null || yLabels.isEmpty()) {
            return;
        }
        // This is where a drag past the left limit is corrected, since onTouchEvent pins only the
        // right side.
        if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
        } else if (scrollOffset < minScrollOffset) {
            scrollOffset = minScrollOffset;
        }
        // The top horizontal grid line sits 30 px below topY, while the vertical lines and the y
        // axis run all the way up to topY.
        this.bottomY = 30 + this.topY + (yLabels.size() - 1) * yStep;
        // The axis ends 50 px past the last month, the same 50 px that minScrollOffset uses.
        // Example: scrollOffset -125, xStep 165 and 8 labels give 50 - 125 + 1155 = 1080, the
        // right edge of a 1080 px view.
        this.rightX = 50 + scrollOffset + (xLabels.size() - 1) * xStep;
        // If the axis would stop short of the right edge, it is stretched to the edge and
        // scrollOffset is moved so the last month stays 50 px from it.
        if (rightX < getWidth()) {
            rightX = getWidth();
            scrollOffset = rightX - 50 - (xLabels.size() - 1) * xStep;
        }
        // The title is not scrolled: it sits 8dp from the left, with its baseline 12dp above topY.
        canvas.drawText(title, ScreenUtils.dp2px(getContext(), 8), topY - ScreenUtils.dp2px(getContext(), 12), titlePaint);
        // 横坐标轴
        canvas.drawLine(scrollOffset, bottomY, rightX, bottomY, axisPaint);
        // 纵坐标轴
        canvas.drawLine(scrollOffset, bottomY, scrollOffset, topY, axisPaint);
        // 网格
        for (int i = 0; i < yLabels.size() - 1; i++) {
            // One horizontal line per label above index 0; label i's line is i * yStep above the
            // axis.
            float y = bottomY - yStep * (i + 1);
            canvas.drawLine(scrollOffset, y, rightX, y, gridPaint);
        }
        // One vertical line per month after month 0, whose position the y axis line already
        // occupies.
        for (int i = 0; i < xLabels.size() - 1; i++) {
            float x = scrollOffset + xStep * (i + 1);
            canvas.drawLine(x, bottomY, x, topY, gridPaint);
        }
    }

    // 橫向軸标签
    private void drawXLabels(Canvas canvas) {
        if (xLabels == null || xLabels.isEmpty()) return;
        for (int i = 0; i < xLabels.size(); i++) {
            String label = xLabels.get(i);
            Rect r = new Rect();
            labelPaint.getTextBounds(label, 0, label.length(), r);
            int textH = r.height();
            // Centred horizontally on the month's grid line, with the baseline one text height
            // plus 10 px below the axis.
            canvas.drawText(label, scrollOffset + xStep * i - r.width() / 2f, bottomY + textH + 10, labelPaint);
        }
    }

    // 纵向轴标签
    private void drawYLabels(Canvas canvas) {
        if (yLabels == null || yLabels.isEmpty()) return;
        // The same 30dp used for the gutter in xStep and maxScrollOffset.
        float left = ScreenUtils.dp2px(getContext(), 30);
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);
        // An opaque white block hides the grid, curves and records scrolled left under the labels.
        canvas.drawRect(0, topY, left, bottomY, bgPaint);
        // Index 0 is left unlabelled: it holds "0" for weight and the value below the break for
        // height and head circumference.
        for (int i = 1; i < yLabels.size(); i++) {
            String lab = yLabels.get(i);
            Rect r = new Rect();
            labelPaint.getTextBounds(lab, 0, lab.length(), r);
            // Centres the text vertically on grid line i and right-aligns it 10 px left of the
            // gutter edge.
            float y = bottomY - this.yStep * i + r.height() / 2f;
            canvas.drawText(lab, left - r.width() - 10, y, labelPaint);
        }
    }
    //绘制不同等级的曲线
    private void drawCurves(Canvas canvas) {
        // Points are rebuilt every frame because they depend on scrollOffset and on the bottomY
        // that drawGrid just set.
        computePercentilePoints();
        drawCurve(canvas, percentile3Points);
        drawCurve(canvas, percentile15Points);
        drawCurve(canvas, percentile50Points);
        drawCurve(canvas, percentile85Points);
        drawCurve(canvas, percentile97Points);
        // The band is drawn after the five curves, so its translucent fill lies over them.
        drawPercentileBand(canvas);
        drawPercentLabels(canvas);
    }

    private void computePercentilePoints() {
        xPositions.clear();
        for (int i = 0; i < percentile3Line.length; i++) {
            // Month i sits i * xStep right of month 0. All five rows share the length of the
            // 3rd-percentile row, so these positions index every curve.
            float x = scrollOffset + i * xStep;
            xPositions.add(x);
        }
        percentile3Points.clear();
        addCurvePoints(percentile3Line, 3);
        percentile15Points.clear();
        addCurvePoints(percentile15Line, 15);
        percentile50Points.clear();
        addCurvePoints(percentile50Line, 50);
        percentile85Points.clear();
        addCurvePoints(percentile85Line, 85);
        percentile97Points.clear();
        addCurvePoints(percentile97Line, 97);
    }

    //绘制不同Curve，percentile3,percentile15等
    private void drawCurve(Canvas canvas, List<Float> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // Joins the points in month order; curvePaint's corner effect rounds the joins.
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(xPositions.get(i), points.get(i));
            } else {
                path.lineTo(xPositions.get(i), points.get(i));
            }
        }
        canvas.drawPath(path, curvePaint);
    }

    /**
     * Fills the region between the 97th and 3rd percentile curves.
     */
    private void drawPercentileBand(Canvas canvas) {
        if (percentile97Points.isEmpty() || percentile3Points.isEmpty()) {
            return;
        }
        Path bandPath = new Path();
        for (int i = 0; i < percentile97Points.size(); i++) {
            if (i == 0) {
                bandPath.moveTo(xPositions.get(0), percentile97Points.get(0));
            } else {
                bandPath.lineTo(xPositions.get(i), percentile97Points.get(i));
            }
        }
        // Walks the 3rd-percentile points backwards, so the closed outline runs forward along the
        // top curve and back along the bottom one without crossing itself.
        for (int i = percentile3Points.size() - 1; i >= 0; i--) {
            bandPath.lineTo(xPositions.get(i), percentile3Points.get(i));
        }
        bandPath.close();
        canvas.drawPath(bandPath, areaPaint);
    }

    /**
     * Maps each value to a screen y with the broken scale and appends it to the list chosen by
     * percentile. A percentile other than 3, 15, 50, 85 or 97 adds nothing.
     */
    private void addCurvePoints(float[] line, int percentile) {
        // The first grid line, where the value scaleBreak sits.
        float upperY = bottomY - yStep;
        for (int i = 0; i < line.length; i++) {
            float y;
            // Example with break 35, unit 5 and yStep 60: the value 50 gives upperY - 15 * 12 =
            // bottomY - 240, four bands up on the "50" label. The value 20 takes the lower branch:
            // bottomY - 20 * 60 / 35, about bottomY - 34.3.
            if (line[i] > scaleBreak) {
                y = upperY - (line[i] - scaleBreak) * upperScale;
            } else {
                y = bottomY - line[i] * lowerScale;
            }
            switch (percentile) {
                case 3:
                    percentile3Points.add(y);
                    break;
                case 15:
                    percentile15Points.add(y);
                    break;
                case 50:
                    percentile50Points.add(y);
                    break;
                case 85:
                    percentile85Points.add(y);
                    break;
                case 97:
                    percentile97Points.add(y);
                    break;
            }
        }
    }

    /**
     * Labels each curve at its last point. It assumes the five point lists are non-empty, which
     * computePercentilePoints ensures just before.
     */
    private void drawPercentLabels(Canvas canvas) {
        String[] labels = new String[]{"3%", "15%", "50%", "85%", "97%"};
        float[] xStart = new float[labels.length];
        Rect rect = new Rect();
        // 获取每个标签的左侧x坐标
        for (int i = 0; i < labels.length; i++) {
            percentLabelPaint.getTextBounds(labels[i], 0, labels[i].length(), rect);
            // Right-aligns each label 4 px left of the axis end.
            xStart[i] = rightX - 4 - rect.width();
        }
        // The baseline sits 8dp below the curve's last point, so each label hangs just under the
        // end of its curve.
        float gap = ScreenUtils.dp2px(getContext(), 8);
        // 绘制标签
        canvas.drawText(labels[0], xStart[0], percentile3Points.get(percentile3Points.size() - 1) + gap, percentLabelPaint);
        canvas.drawText(labels[1], xStart[1], percentile15Points.get(percentile15Points.size() - 1) + gap, percentLabelPaint);
        canvas.drawText(labels[2], xStart[2], percentile50Points.get(percentile50Points.size() - 1) + gap, percentLabelPaint);
        canvas.drawText(labels[3], xStart[3], percentile85Points.get(percentile85Points.size() - 1) + gap, percentLabelPaint);
        canvas.drawText(labels[4], xStart[4], percentile97Points.get(percentile97Points.size() - 1) + gap, percentLabelPaint);
    }

    private void drawRecords(Canvas canvas) {
        // setRecordData nulls recordValues for null or empty input, which is enough to skip this
        // step.
        if (recordValues == null || recordValues.length == 0 || recordPositions == null || recordPositions.length == 0) {
            return;
        }
        computeRecordPoints();
        Path linePath = new Path();
        // Uses the shorter of the two lists so a length mismatch cannot index past either.
        int size = Math.min(recordXs.size(), recordYs.size());
        // A single record gets a dot but no line.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    linePath.moveTo(recordXs.get(i), recordYs.get(i));
                } else {
                    linePath.lineTo(recordXs.get(i), recordYs.get(i));
                }
            }
            canvas.drawPath(linePath, recordLinePaint);
        }
        // Dots are drawn after the line so they sit on top of it.
        float dotRadius = ScreenUtils.dp2px(getContext(), 5);
        for (int i = 0; i < size; i++) {
            canvas.drawCircle(recordXs.get(i), recordYs.get(i), dotRadius, recordDotPaint);
        }
    }

    /**
     * Uses the same value-to-y mapping as addCurvePoints, so records line up with the percentile
     * curves. It is recomputed every frame for the current scroll.
     */
    private void computeRecordPoints() {
        float upperY = bottomY - yStep;
        recordYs.clear();
        for (float val : recordValues) {
            float y;
            if (val > scaleBreak) {
                y = upperY - (val - scaleBreak) * upperScale;
            } else {
                y = bottomY - val * lowerScale;
            }
            recordYs.add(y);
        }
        recordXs.clear();
        for (int[] pos : recordPositions) {
            // Example: a record at 2 months 15 days with xStep 165 and dayStep 5.32 lands at
            // scrollOffset + 330 + 79.8.
            float rx = scrollOffset + pos[0] * xStep + pos[1] * dayStep;
            recordXs.add(rx);
        }
    }

    /**
     * Draws a dashed vertical line at the baby's current age, with a "today" bubble near the axis.
     */
    private void drawToday(Canvas canvas) {
        // Ages past month 60, beyond the longest axis, are not marked.
        if (todayPosition == null || todayPosition.length < 2 || todayPosition[0] > 60) {
            return;
        }

        // Same month/day mapping as the records.
        float x = scrollOffset + todayPosition[0] * xStep + todayPosition[1] * dayStep;
        float y = bottomY;

        // 绘制垂直虚线
        Path dashedPath = new Path();
        dashedPath.moveTo(x, y);
        dashedPath.lineTo(x, topY);
        canvas.drawPath(dashedPath, todayLinePaint);

        String todayText = getResources().getString(R.string.str_growth_chart_today);
        Rect bounds = new Rect();
        todayTextPaint.getTextBounds(todayText, 0, todayText.length(), bounds);

        // 坐标
        float tx = x + ScreenUtils.dp2px(getContext(), 10);
        // The bubble's bottom-left corner is 10dp right of the dashed line and 30dp above the
        // axis.
        float ty = bottomY - ScreenUtils.dp2px(getContext(), 30);

        // 气泡（三角形与矩形）
        Path bubblePath = new Path();
        // The outline goes up the left edge to 2dp below the bubble's vertical middle, out 4dp
        // left to a point level with the middle, back in 2dp above it, up to the top, across to
        // the text width plus 8dp, and down. The notch points at the dashed line.
        bubblePath.moveTo(tx, ty);
        bubblePath.lineTo(tx, ty - (bounds.height() + ScreenUtils.dp2px(getContext(), 10)) / 2f + ScreenUtils.dp2px(getContext(), 2));
        bubblePath.lineTo(tx - ScreenUtils.dp2px(getContext(), 4), ty - (bounds.height() + ScreenUtils.dp2px(getContext(), 10)) / 2f);
        bubblePath.lineTo(tx, ty - (bounds.height() + ScreenUtils.dp2px(getContext(), 10)) / 2f - ScreenUtils.dp2px(getContext(), 2));
        bubblePath.lineTo(tx, ty - bounds.height() - ScreenUtils.dp2px(getContext(), 10));
        bubblePath.lineTo(tx + bounds.width() + ScreenUtils.dp2px(getContext(), 8), ty - bounds.height() - ScreenUtils.dp2px(getContext(), 10));
        bubblePath.lineTo(tx + bounds.width() + ScreenUtils.dp2px(getContext(), 8), ty);
        bubblePath.close();

        canvas.drawPath(bubblePath, todayBubblePaint);

        // Text is inset 4dp from the left edge, with its baseline 5dp plus 4 px above the bubble
        // bottom.
        canvas.drawText(todayText, tx + ScreenUtils.dp2px(getContext(), 4), ty - ScreenUtils.dp2px(getContext(), 5) - 4, todayTextPaint);
    }

    // 选中记录点：选中时只标记，再次点中同一点不重绘
    private void selectNearestPoint(float x, float y) {
        // Touches at non-positive coordinates are ignored.
        if (x <= 0 || y <= 0) {
            return;
        }
        if (recordXs == null || recordYs == null || recordXs.isEmpty() || recordYs.isEmpty()) {
            return;
        }
        int size = Math.min(recordXs.size(), recordYs.size());
        // The hit area is a square reaching 6dp from each dot centre in both directions.
        float touchRange = ScreenUtils.dp2px(getContext(), 6);
        for (int i = 0; i < size; i++) {
            // When hit areas overlap, the first record in list order wins.
            if (x >= recordXs.get(i) - touchRange && x <= recordXs.get(i) + touchRange
                    && y >= recordYs.get(i) - touchRange && y <= recordYs.get(i) + touchRange) {
                // A tap that hits no dot leaves the current selection unchanged.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    invalidate();
                }
                return;
            }
        }
    }

    // 绘制选中点的年龄与数值气泡
    private void drawSelected(Canvas canvas) {
        // Draws a bubble with the tapped record's age and value at the top of the plot, plus a
        // guide line down to the axis.
        if (selectedIndex < 0) {
            return;
        }
        // Relies on recordXs and recordYs filled by drawRecords earlier in the same onDraw.
        float pointX = recordXs.get(selectedIndex);
        float pointY = recordYs.get(selectedIndex);
        // this.records keeps the caller's order, so the same index finds the record's time; the
        // date is null when the index is past the list.
        Date date = records != null && !records.isEmpty() && selectedIndex < records.size()
                ? new Date(records.get(selectedIndex).recordTime) : null;
        String babyAge = BTDateUtils.getBabyAge(getContext(), birthday, date, true);
        // The weight type uses the weight format; height and head circumference both use the
        // height format string.
        String valueText = recordValues != null && recordValues.length > 0 && recordValues.length > selectedIndex
                ? recordType == TYPE_RECORD_WEIGHT
                ? getResources().getString(R.string.str_record_weight_params, String.valueOf(recordValues[selectedIndex]))
                : getResources().getString(R.string.str_record_height_params, String.valueOf(recordValues[selectedIndex]))
                : "";
        // With both texts empty, it draws a 40dp-wide, 20dp-tall outline box at the top of the
        // plot and a guide line from the axis up to it.
        if (TextUtils.isEmpty(babyAge) && TextUtils.isEmpty(valueText)) {
            float left = pointX - ScreenUtils.dp2px(getContext(), 20);
            float top = topY;
            float right = pointX + ScreenUtils.dp2px(getContext(), 20);
            float boxHeight = ScreenUtils.dp2px(getContext(), 20);
            canvas.drawRoundRect(left, top, right, topY + boxHeight, ScreenUtils.dp2px(getContext(), 4),
                    ScreenUtils.dp2px(getContext(), 4), bubbleStrokePaint);
            canvas.drawLine(pointX, bottomY, pointX, ScreenUtils.dp2px(getContext(), 20) + topY, todayLinePaint);
        } else {
            Rect rect = new Rect();
            ageTextPaint.getTextBounds(babyAge, 0, babyAge.length(), rect);
            int ageWidth = rect.width();
            int ageHeight = rect.height();
            // Reuses rect, since the age width and height were already copied out.
            valueTextPaint.getTextBounds(valueText, 0, valueText.length(), rect);
            int valueWidth = rect.width();
            int valueHeight = rect.height();
            float horizontalPadding = ScreenUtils.dp2px(getContext(), 18);
            float verticalPadding = ScreenUtils.dp2px(getContext(), 7);
            float lineGap = ScreenUtils.dp2px(getContext(), 4);
            float cornerRadius = ScreenUtils.dp2px(getContext(), 4);
            Path bubblePath = new Path();
            // The bubble width comes from the value text only and is centred on the point. For
            // example, valueWidth 100, pointX 400 and 18dp = 54 px span 296 to 504. The age text
            // is centred on pointX whatever its width.
            float halfValueWidth = valueWidth / 2f;
            float valueLeft = pointX - halfValueWidth;
            float bubbleLeft = valueLeft - horizontalPadding;
            float bubbleTop = topY;
            float bubbleRight = horizontalPadding + (halfValueWidth + pointX);
            float doublePadding = verticalPadding * 2f;
            float ageH = ageHeight;
            float valueH = valueHeight;
            bubblePath.addRoundRect(bubbleLeft, bubbleTop, bubbleRight, bubbleTop + doublePadding + ageH + valueH + lineGap,
                    cornerRadius, cornerRadius, Path.Direction.CW);
            // Fill first, then the Y1 stroke on the same rectangle, so the border stays visible
            // over the fill.
            canvas.drawPath(bubblePath, bubbleFillPaint);
            float strokeTop = topY;
            canvas.drawRoundRect(bubbleLeft, strokeTop, bubbleRight, strokeTop + doublePadding + ageH + valueH + lineGap,
                    cornerRadius, cornerRadius, bubbleStrokePaint);
            // The age line has its baseline one age-text height below the top padding; the value
            // line follows after a 4dp gap.
            canvas.drawText(babyAge, pointX - ageWidth / 2f, topY + verticalPadding + ageH, ageTextPaint);
            canvas.drawText(valueText, valueLeft, topY + verticalPadding + ageH + lineGap + valueH, valueTextPaint);
            // The guide line runs from the axis to the bubble's bottom edge.
            canvas.drawLine(pointX, bottomY, pointX, doublePadding + lineGap + valueH + ageH + topY, todayLinePaint);
        }
        // A 7dp dot over the 5dp record dot marks the selection.
        canvas.drawCircle(pointX, pointY, ScreenUtils.dp2px(getContext(), 7), recordDotPaint);
    }

    /**
     * Returns true for every event so that, after a down, the move and up events keep arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The gesture detector sees every event first so it can report a fling when the finger
        // lifts.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                // Zeroing the velocity stops a running fling on its next tick, because
                // flingRunnable ends when the velocity is 0.
                flingVelocity = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算滑动距离
                float deltaX = x - lastTouchX;
                if (deltaX != 0) {
                    // The chart moves with the finger. Only the right limit is enforced here;
                    // overshoot past the left limit is clamped by drawGrid at draw time.
                    scrollOffset += deltaX;

                    // If the axis end (50 px past the last month) would move inside the view,
                    // scrollOffset is pinned so that end meets the right edge.
                    float maxO = 50 + scrollOffset + (xLabels.size() - 1) * xStep;
                    if (maxO < getWidth()) {
                        scrollOffset = getWidth() - 50 - (xLabels.size() - 1) * xStep;
                    }
                    lastTouchX = x;
                    // The redraw is posted to run after this event is handled.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any lift, even at the end of a drag, hit-tests the dots at the lift point.
                selectNearestPoint(x, y);
                break;
        }
        return true;
    }

    /**
     * Each tick moves the chart by velocity / 30 (one 33 ms tick is about 1/30 s), cuts the
     * velocity by 3% and re-posts itself on MyApplication.mHandler. Example: at 3000 px/s the
     * first tick moves 100 px, the whole fling about 3,300 px, and the velocity drops below 10
     * after about 188 ticks (roughly 6 s) unless a bound ends it sooner.
     */
    private Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOffset += flingVelocity / 30;
            flingVelocity *= 0.97;
            // Snaps to zero so the decay ends instead of creeping on indefinitely.
            if (Math.abs(flingVelocity) < 10) {
                flingVelocity = 0;
            }
            // Invalidates before the bound checks so the last step is drawn; drawGrid clamps any
            // overshoot.
            invalidate();
            // Stops once month 0 has moved right of the gutter edge.
            if (scrollOffset > ScreenUtils.dp2px(getContext(), 30)) {
                MyApplication.mHandler.removeCallbacks(this);
                return;
            }
            // Stops once the axis end has come inside the view.
            float maxO = 50 + scrollOffset + (xLabels.size() - 1) * xStep;
            if (maxO < getWidth()) {
                MyApplication.mHandler.removeCallbacks(this);
                return;
            }
            if (flingVelocity == 0) {
                MyApplication.mHandler.removeCallbacks(this);
                return;
            }
            MyApplication.mHandler.postDelayed(this, 33);
        }
    };

    /**
     * Built in a field initializer; getContext() already works here because Java runs field
     * initializers after the View super constructor returns.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The direction comes from the gesture's start and end x, the magnitude from
            // velocityX. A finger moving left gives a negative velocity, which scrolls the chart
            // left.
            if (e1.getX() > e2.getX()) {
                flingVelocity = 0 - Math.abs(velocityX);
            } else {
                flingVelocity = Math.abs(velocityX);
            }
            // Cancels any pending tick before starting, so two fling loops never run at the same
            // time.
            MyApplication.mHandler.removeCallbacks(flingRunnable);
            MyApplication.mHandler.postDelayed(flingRunnable, 0);
            return true;
        }
    });

    // 身高纵轴刻度
    private int[][] heightTicks = {{30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80},
            {30, 36, 42, 48, 54, 60, 66, 72, 78, 84, 90, 96}, {30, 38, 46, 54, 62, 70, 78, 86, 94, 102, 110},
            {30, 40, 50, 60, 70, 80, 90, 100, 110, 120}, {30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130}};
    // 体重纵轴刻度
    private int[][] weightTicks = {{1, 2, 3, 4, 5, 6, 7, 8, 9}, {2, 4, 6, 8, 10, 12, 14, 16},
            {2, 4, 6, 8, 10, 12, 14, 16, 18, 20}, {3, 6, 9, 12, 15, 18, 21, 24, 27}, {4, 8, 12, 16, 20, 24, 28, 32},
            {4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 36, 40}};
    // 头围纵轴刻度
    private int[][] headCircTicks = {{25, 29, 33, 37, 41, 45, 49, 53}, {25, 29, 33, 37, 41, 45, 49, 53, 57},
            {25, 30, 35, 40, 45, 50, 55, 60}};

    /**
     * Reference rows in the order setRecordData copies them: 3rd, 15th, 50th, 85th and 97th
     * percentile. Entry i is the value at month i from birth and is plotted at x = scrollOffset +
     * i * xStep.
     */
    private float[][] maleHeightData = {
            {46.3f, 51.1f, 54.7f, 57.6f, 60.0f, 61.9f, 63.6f, 65.1f, 66.5f, 67.7f,
                    69.0f, 70.2f, 71.3f, 72.4f, 73.4f, 74.4f, 75.4f, 76.3f, 77.2f, 78.1f,
                    78.9f, 79.7f, 80.5f, 81.3f, 82.1f, 82.1f, 82.8f, 83.5f, 84.2f, 84.9f,
                    85.5f, 86.2f, 86.8f, 87.4f, 88.0f, 88.5f, 89.1f, 89.7f, 90.2f, 90.8f,
                    91.3f, 91.9f, 92.4f, 92.9f, 93.4f, 93.9f, 94.4f, 94.9f, 95.4f, 95.9f,
                    96.4f, 96.9f, 97.4f, 97.9f, 98.4f, 98.8f, 99.3f, 99.8f, 100.3f, 100.8f,
                    101.2f},
            {47.9f, 52.7f, 56.4f, 59.3f, 61.7f, 63.7f, 65.4f, 66.9f, 68.3f, 69.6f,
                    70.9f, 72.1f, 73.3f, 74.4f, 75.5f, 76.5f, 77.5f, 78.5f, 79.5f, 80.4f,
                    81.3f, 82.2f, 83.0f, 83.8f, 84.6f, 84.7f, 85.5f, 86.3f, 87.0f, 87.7f,
                    88.4f, 89.1f, 89.7f, 90.4f, 91.0f, 91.6f, 92.2f, 92.8f, 93.4f, 94.0f,
                    94.6f, 95.2f, 95.7f, 96.3f, 96.8f, 97.4f, 97.9f, 98.5f, 99.0f, 99.5f,
                    100.0f, 100.5f, 101.1f, 101.6f, 102.1f, 102.6f, 103.1f, 103.6f, 104.1f, 104.7f,
                    105.2f},
            {49.9f, 54.7f, 58.4f, 61.4f, 63.9f, 65.9f, 67.6f, 69.2f, 70.6f, 72.0f,
                    73.3f, 74.5f, 75.7f, 76.9f, 78.0f, 79.1f, 80.2f, 81.2f, 82.3f, 83.2f,
                    84.2f, 85.1f, 86.0f, 86.9f, 87.8f, 88.0f, 88.8f, 89.6f, 90.4f, 91.2f,
                    91.9f, 92.7f, 93.4f, 94.1f, 94.8f, 95.4f, 96.1f, 96.7f, 97.4f, 98.0f,
                    98.6f, 99.2f, 99.9f, 100.4f, 101.0f, 101.6f, 102.2f, 102.8f, 103.3f, 103.9f,
                    104.4f, 105.0f, 105.6f, 106.1f, 106.7f, 107.2f, 107.8f, 108.3f, 108.9f, 109.4f,
                    110.0f},
            {51.8f, 56.7f, 60.5f, 63.5f, 66.0f, 68.1f, 69.8f, 71.4f, 72.9f, 74.3f,
                    75.6f, 77.0f, 78.2f, 79.4f, 80.6f, 81.8f, 82.9f, 84.0f, 85.1f, 86.1f,
                    87.1f, 88.1f, 89.1f, 90.0f, 91.0f, 91.2f, 92.1f, 93.0f, 93.8f, 94.7f,
                    95.5f, 96.2f, 97.0f, 97.8f, 98.5f, 99.2f, 99.9f, 100.6f, 101.3f, 102.0f,
                    102.7f, 103.3f, 104.0f, 104.6f, 105.2f, 105.8f, 106.5f, 107.1f, 107.7f, 108.3f,
                    108.9f, 109.5f, 110.1f, 110.7f, 111.2f, 111.8f, 112.4f, 113.0f, 113.6f, 114.2f,
                    114.8f},
            {53.4f, 58.4f, 62.2f, 65.3f, 67.8f, 69.9f, 71.6f, 73.2f, 74.7f, 76.2f,
                    77.6f, 78.9f, 80.2f, 81.5f, 82.7f, 83.9f, 85.1f, 86.2f, 87.3f, 88.4f,
                    89.5f, 90.5f, 91.6f, 92.6f, 93.6f, 93.8f, 94.8f, 95.7f, 96.6f, 97.5f,
                    98.3f, 99.2f, 100.0f, 100.8f, 101.5f, 102.3f, 103.1f, 103.8f, 104.5f, 105.2f,
                    105.9f, 106.6f, 107.3f, 108.0f, 108.6f, 109.3f, 109.9f, 110.6f, 111.2f, 111.8f,
                    112.5f, 113.1f, 113.7f, 114.3f, 115.0f, 115.6f, 116.2f, 116.8f, 117.4f, 118.1f,
                    118.7f}
    };

    /**
     * Same row order and month indexing as maleHeightData; used when Utils.isMan is false.
     */
    private float[][] femaleHeightData = {
            {45.6f, 50.0f, 53.2f, 55.8f, 58.0f, 59.9f, 61.5f, 62.9f, 64.3f, 65.6f,
                    66.8f, 68.0f, 69.2f, 70.3f, 71.3f, 72.4f, 73.3f, 74.3f, 75.2f, 76.2f,
                    77.0f, 77.9f, 78.7f, 79.6f, 80.3f, 80.4f, 81.2f, 81.9f, 82.6f, 83.4f,
                    84.0f, 84.7f, 85.4f, 86.0f, 86.7f, 87.3f, 87.9f, 88.5f, 89.1f, 89.7f,
                    90.3f, 90.8f, 91.4f, 92.0f, 92.5f, 93.0f, 93.6f, 94.1f, 94.6f, 95.1f,
                    95.7f, 96.2f, 96.7f, 97.2f, 97.6f, 98.1f, 98.6f, 99.1f, 99.6f, 100.0f,
                    100.5f},
            {47.2f, 51.7f, 55.0f, 57.6f, 59.8f, 61.7f, 63.4f, 64.9f, 66.3f, 67.6f,
                    68.9f, 70.2f, 71.3f, 72.5f, 73.6f, 74.7f, 75.7f, 76.7f, 77.7f, 78.7f,
                    79.6f, 80.5f, 81.4f, 82.2f, 83.1f, 83.2f, 84.0f, 84.8f, 85.5f, 86.3f,
                    87.0f, 87.7f, 88.4f, 89.1f, 89.8f, 90.5f, 91.1f, 91.7f, 92.4f, 93.0f,
                    93.6f, 94.2f, 94.8f, 95.4f, 96.0f, 96.6f, 97.2f, 97.7f, 98.3f, 98.8f,
                    99.4f, 99.9f, 100.4f, 101.0f, 101.5f, 102.0f, 102.5f, 103.0f, 103.5f, 104.0f,
                    104.5f},
            {49.1f, 53.7f, 57.1f, 59.8f, 62.1f, 64.0f, 65.7f, 67.3f, 68.7f, 70.1f,
                    71.5f, 72.8f, 74.0f, 75.2f, 76.4f, 77.5f, 78.6f, 79.7f, 80.7f, 81.7f,
                    82.7f, 83.7f, 84.6f, 85.5f, 86.4f, 86.6f, 87.4f, 88.3f, 89.1f, 89.9f,
                    90.7f, 91.4f, 92.2f, 92.9f, 93.6f, 94.4f, 95.1f, 95.7f, 96.4f, 97.1f,
                    97.7f, 98.4f, 99.0f, 99.7f, 100.3f, 100.9f, 101.5f, 102.1f, 102.7f, 103.3f,
                    103.9f, 104.5f, 105.0f, 105.6f, 106.2f, 106.7f, 107.3f, 107.8f, 108.4f, 108.9f,
                    109.4f},
            {51.1f, 55.7f, 59.2f, 62.0f, 64.3f, 66.3f, 68.1f, 69.7f, 71.2f, 72.6f,
                    74.0f, 75.4f, 76.7f, 77.9f, 79.2f, 80.3f, 81.5f, 82.6f, 83.7f, 84.8f,
                    85.8f, 86.8f, 87.8f, 88.8f, 89.8f, 90.0f, 90.9f, 91.8f, 92.7f, 93.5f,
                    94.3f, 95.2f, 95.9f, 96.7f, 97.5f, 98.3f, 99.0f, 99.7f, 100.5f, 101.2f,
                    101.9f, 102.6f, 103.3f, 103.9f, 104.6f, 105.3f, 105.9f, 106.6f, 107.2f, 107.8f,
                    108.4f, 109.1f, 109.7f, 110.3f, 110.9f, 111.5f, 112.1f, 112.6f, 113.2f, 113.8f,
                    114.4f},
            {52.7f, 57.4f, 60.9f, 63.8f, 66.2f, 68.2f, 70.0f, 71.6f, 73.2f, 74.7f,
                    76.1f, 77.5f, 78.9f, 80.2f, 81.4f, 82.7f, 83.9f, 85.0f, 86.2f, 87.3f,
                    88.4f, 89.4f, 90.5f, 91.5f, 92.5f, 92.8f, 93.7f, 94.6f, 95.6f, 96.4f,
                    97.3f, 98.2f, 99.0f, 99.8f, 100.6f, 101.4f, 102.2f, 103.0f, 103.7f, 104.5f,
                    105.2f, 106.0f, 106.7f, 107.4f, 108.1f, 108.8f, 109.5f, 110.2f, 110.8f, 111.5f,
                    112.1f, 112.8f, 113.4f, 114.1f, 114.7f, 115.3f, 116.0f, 116.6f, 117.2f, 117.8f,
                    118.4f}};


    /**
     * Weight rows in the same percentile order and month indexing as the height tables.
     */
    private float[][] maleWeightData = {
            {2.5f, 3.4f, 4.4f, 5.1f, 5.6f, 6.1f, 6.4f, 6.7f, 7.0f, 7.2f,
                    7.5f, 7.7f, 7.8f, 8.0f, 8.2f, 8.4f, 8.5f, 8.7f, 8.9f, 9.0f,
                    9.2f, 9.3f, 9.5f, 9.7f, 9.8f, 10.0f, 10.1f, 10.2f, 10.4f, 10.5f,
                    10.7f, 10.8f, 10.9f, 11.1f, 11.2f, 11.3f, 11.4f, 11.6f, 11.7f, 11.8f,
                    11.9f, 12.1f, 12.2f, 12.3f, 12.4f, 12.5f, 12.7f, 12.8f, 12.9f, 13.0f,
                    13.1f, 13.3f, 13.4f, 13.5f, 13.6f, 13.7f, 13.8f, 13.9f, 14.1f, 14.2f,
                    14.3f},
            {2.9f, 3.9f, 4.9f, 5.6f, 6.2f, 6.7f, 7.1f, 7.4f, 7.7f, 7.9f,
                    8.2f, 8.4f, 8.6f, 8.8f, 9.0f, 9.2f, 9.4f, 9.6f, 9.7f, 9.9f,
                    10.1f, 10.3f, 10.5f, 10.6f, 10.8f, 11.0f, 11.1f, 11.3f, 11.5f, 11.6f,
                    11.8f, 11.9f, 12.1f, 12.2f, 12.4f, 12.5f, 12.7f, 12.8f, 12.9f, 13.1f,
                    13.2f, 13.4f, 13.5f, 13.6f, 13.8f, 13.9f, 14.1f, 14.2f, 14.3f, 14.5f,
                    14.6f, 14.7f, 14.9f, 15.0f, 15.2f, 15.3f, 15.4f, 15.6f, 15.7f, 15.8f,
                    16.0f},
            {3.3f, 4.5f, 5.6f, 6.4f, 7.0f, 7.5f, 7.9f, 8.3f, 8.6f, 8.9f,
                    9.2f, 9.4f, 9.6f, 9.9f, 10.1f, 10.3f, 10.5f, 10.7f, 10.9f, 11.1f,
                    11.3f, 11.5f, 11.8f, 12.0f, 12.2f, 12.4f, 12.5f, 12.7f, 12.9f, 13.1f,
                    13.3f, 13.5f, 13.7f, 13.8f, 14.0f, 14.2f, 14.3f, 14.5f, 14.7f, 14.8f,
                    15.0f, 15.2f, 15.3f, 15.5f, 15.7f, 15.8f, 16.0f, 16.2f, 16.3f, 16.5f,
                    16.7f, 16.8f, 17.0f, 17.2f, 17.3f, 17.5f, 17.7f, 17.8f, 18.0f, 18.2f,
                    18.3f},
            {3.9f, 5.1f, 6.3f, 7.2f, 7.9f, 8.4f, 8.9f, 9.3f, 9.6f, 10.0f,
                    10.3f, 10.5f, 10.8f, 11.1f, 11.3f, 11.6f, 11.8f, 12.0f, 12.3f, 12.5f,
                    12.7f, 13.0f, 13.2f, 13.4f, 13.7f, 13.9f, 14.1f, 14.4f, 14.6f, 14.8f,
                    15.0f, 15.2f, 15.5f, 15.7f, 15.9f, 16.1f, 16.3f, 16.5f, 16.7f, 16.9f,
                    17.1f, 17.3f, 17.5f, 17.7f, 17.9f, 18.1f, 18.3f, 18.5f, 18.7f, 18.9f,
                    19.1f, 19.3f, 19.5f, 19.7f, 19.9f, 20.1f, 20.3f, 20.5f, 20.7f, 20.9f,
                    21.1f},
            {4.3f, 5.7f, 7.0f, 7.9f, 8.6f, 9.2f, 9.7f, 10.2f, 10.5f, 10.9f,
                    11.2f, 11.5f, 11.8f, 12.1f, 12.4f, 12.7f, 12.9f, 13.2f, 13.5f, 13.7f,
                    14.0f, 14.3f, 14.5f, 14.8f, 15.1f, 15.3f, 15.6f, 15.9f, 16.1f, 16.4f,
                    16.6f, 16.9f, 17.1f, 17.3f, 17.6f, 17.8f, 18.0f, 18.3f, 18.5f, 18.7f,
                    19.0f, 19.2f, 19.4f, 19.7f, 19.9f, 20.1f, 20.4f, 20.6f, 20.9f, 21.1f,
                    21.3f, 21.6f, 21.8f, 22.1f, 22.3f, 22.5f, 22.8f, 23.0f, 23.3f, 23.5f,
                    23.8f}};

    /**
     * Same layout as maleWeightData; used when Utils.isMan is false.
     */
    private float[][] femaleWeightData = {
            {2.4f, 3.2f, 4.0f, 4.6f, 5.1f, 5.5f, 5.8f, 6.1f, 6.3f, 6.6f,
                    6.8f, 7.0f, 7.1f, 7.3f, 7.5f, 7.7f, 7.8f, 8.0f, 8.2f, 8.3f,
                    8.5f, 8.7f, 8.8f, 9.0f, 9.2f, 9.3f, 9.5f, 9.6f, 9.8f, 10.0f,
                    10.1f, 10.3f, 10.4f, 10.5f, 10.7f, 10.8f, 11.0f, 11.1f, 11.2f,
                    11.4f, 11.5f, 11.6f, 11.8f, 11.9f, 12.0f, 12.1f, 12.3f, 12.4f, 12.5f,
                    12.6f, 12.8f, 12.9f, 13.0f, 13.1f, 13.2f, 13.4f, 13.5f, 13.6f, 13.7f,
                    13.8f, 14.0f},
            {2.8f, 3.6f, 4.5f, 5.1f, 5.6f, 6.1f, 6.4f, 6.7f, 7.0f, 7.3f,
                    7.5f, 7.7f, 7.9f, 8.1f, 8.3f, 8.5f, 8.7f, 8.8f, 9.0f, 9.2f,
                    9.4f, 9.6f, 9.8f, 9.9f, 10.1f, 10.3f, 10.5f, 10.7f, 10.8f, 11.0f,
                    11.2f, 11.3f, 11.5f, 11.7f, 11.8f, 12.0f, 12.1f, 12.3f, 12.5f, 12.6f,
                    12.8f, 12.9f, 13.1f, 13.2f, 13.4f, 13.5f, 13.7f, 13.8f, 14.0f, 14.1f,
                    14.3f, 14.4f, 14.5f, 14.7f, 14.8f, 15.0f, 15.1f, 15.3f, 15.4f, 15.5f,
                    15.7f},
            {3.2f, 4.2f, 5.1f, 5.8f, 6.4f, 6.9f, 7.3f, 7.6f, 7.9f, 8.2f,
                    8.5f, 8.7f, 8.9f, 9.2f, 9.4f, 9.6f, 9.8f, 10.0f, 10.2f, 10.4f,
                    10.6f, 10.9f, 11.1f, 11.3f, 11.5f, 11.7f, 11.9f, 12.1f, 12.3f, 12.5f,
                    12.7f, 12.9f, 13.1f, 13.3f, 13.5f, 13.7f, 13.9f, 14.0f, 14.2f, 14.4f,
                    14.6f, 14.8f, 15.0f, 15.2f, 15.3f, 15.5f, 15.7f, 15.9f, 16.1f, 16.3f,
                    16.4f, 16.6f, 16.8f, 17.0f, 17.2f, 17.3f, 17.5f, 17.7f, 17.9f, 18.0f,
                    18.2f},
            {3.7f, 4.8f, 5.9f, 6.7f, 7.3f, 7.8f, 8.3f, 8.7f, 9.0f, 9.3f,
                    9.6f, 9.9f, 10.2f, 10.4f, 10.7f, 10.9f, 11.2f, 11.4f, 11.6f, 11.9f,
                    12.1f, 12.4f, 12.6f, 12.8f, 13.1f, 13.3f, 13.6f, 13.8f, 14.0f, 14.3f,
                    14.5f, 14.7f, 15.0f, 15.2f, 15.4f, 15.7f, 15.9f, 16.1f, 16.3f, 16.6f,
                    16.8f, 17.0f, 17.3f, 17.5f, 17.7f, 17.9f, 18.2f, 18.4f, 18.6f, 18.9f,
                    19.1f, 19.3f, 19.5f, 19.8f, 20.0f, 20.2f, 20.4f, 20.7f, 20.9f, 21.1f,
                    21.3f},
            {4.2f, 5.4f, 6.5f, 7.4f, 8.1f, 8.7f, 9.2f, 9.6f, 10.0f, 10.4f,
                    10.7f, 11.0f, 11.3f, 11.6f, 11.9f, 12.2f, 12.5f, 12.7f, 13.0f, 13.3f,
                    13.5f, 13.8f, 14.1f, 14.3f, 14.6f, 14.9f, 15.2f, 15.4f, 15.7f, 16.0f,
                    16.2f, 16.5f, 16.8f, 17.0f, 17.3f, 17.6f, 17.8f, 18.1f, 18.4f, 18.6f,
                    18.9f, 19.2f, 19.5f, 19.7f, 20.0f, 20.3f, 20.6f, 20.8f, 21.1f, 21.4f,
                    21.7f, 22.0f, 22.2f, 22.5f, 22.8f, 23.1f, 23.3f, 23.6f, 23.9f, 24.2f,
                    24.4f}
    };
    // 头围
    private float[][] maleHeadCircData = {
            {32.1f, 35.1f, 36.9f, 38.3f, 39.4f, 40.3f, 41.0f, 41.7f, 42.2f, 42.6f,
                    43.0f, 43.4f, 43.6f, 43.9f, 44.1f, 44.3f, 44.5f, 44.7f, 44.9f, 45.0f,
                    45.2f, 45.3f, 45.4f, 45.6f, 45.7f, 45.8f, 45.9f, 46.0f, 46.1f, 46.2f,
                    46.3f, 46.4f, 46.5f, 46.6f, 46.6f, 46.7f, 46.8f, 46.9f, 46.9f, 47.0f,
                    47.0f, 47.1f, 47.2f, 47.2f, 47.3f, 47.3f, 47.4f, 47.4f, 47.5f, 47.5f,
                    47.5f, 47.6f, 47.6f, 47.7f, 47.7f, 47.7f, 47.8f, 47.8f, 47.9f, 47.9f, 47.9f},
            {33.1f, 36.1f, 37.9f, 39.3f, 40.4f, 41.3f, 42.1f, 42.7f, 43.2f, 43.7f,
                    44.1f, 44.4f, 44.7f, 45.0f, 45.2f, 45.5f, 45.6f, 45.8f, 46.0f, 46.2f,
                    46.3f, 46.4f, 46.6f, 46.7f, 46.8f, 47.0f, 47.1f, 47.2f, 47.3f, 47.4f,
                    47.5f, 47.6f, 47.7f, 47.8f, 47.8f, 47.9f, 48.0f, 48.1f, 48.1f, 48.2f,
                    48.3f, 48.3f, 48.4f, 48.4f, 48.5f, 48.5f, 48.6f, 48.6f, 48.7f, 48.7f,
                    48.8f, 48.8f, 48.9f, 48.9f, 49.0f, 49.0f, 49.0f, 49.1f, 49.1f, 49.2f,
                    49.2f},
            {34.5f, 37.3f, 39.1f, 40.5f, 41.6f, 42.6f, 43.3f, 44.0f, 44.5f, 45.0f,
                    45.4f, 45.8f, 46.1f, 46.3f, 46.6f, 46.8f, 47.0f, 47.2f, 47.4f, 47.5f,
                    47.7f, 47.8f, 48.0f, 48.1f, 48.3f, 48.4f, 48.5f, 48.6f, 48.7f, 48.8f,
                    48.9f, 49.0f, 49.1f, 49.2f, 49.3f, 49.4f, 49.5f, 49.5f, 49.6f, 49.7f,
                    49.7f, 49.8f, 49.9f, 49.9f, 50.0f, 50.1f, 50.1f, 50.2f, 50.2f, 50.3f,
                    50.3f, 50.4f, 50.4f, 50.4f, 50.5f, 50.5f, 50.6f, 50.6f, 50.7f, 50.7f,
                    50.7f},
            {35.8f, 38.5f, 40.3f, 41.7f, 42.9f, 43.8f, 44.6f, 45.3f, 45.8f, 46.3f,
                    46.7f, 47.1f, 47.4f, 47.7f, 47.9f, 48.2f, 48.4f, 48.6f, 48.7f, 48.9f,
                    49.1f, 49.2f, 49.4f, 49.5f, 49.7f, 49.8f, 49.9f, 50.0f, 50.2f, 50.3f,
                    50.4f, 50.5f, 50.6f, 50.7f, 50.8f, 50.8f, 50.9f, 51.0f, 51.1f, 51.2f,
                    51.2f, 51.3f, 51.4f, 51.4f, 51.5f, 51.6f, 51.6f, 51.7f, 51.7f, 51.8f,
                    51.8f, 51.9f, 51.9f, 52.0f, 52.0f, 52.1f, 52.1f, 52.2f, 52.2f, 52.2f,
                    52.3f},
            {36.9f, 39.5f, 41.3f, 42.7f, 43.9f, 44.8f, 45.6f, 46.3f, 46.9f, 47.4f,
                    47.8f, 48.2f, 48.5f, 48.8f, 49.0f, 49.3f, 49.5f, 49.7f, 49.9f, 50.0f,
                    50.2f, 50.4f, 50.5f, 50.7f, 50.8f, 50.9f, 51.1f, 51.2f, 51.3f, 51.4f,
                    51.6f, 51.7f, 51.8f, 51.9f, 52.0f, 52.0f, 52.1f, 52.2f, 52.3f, 52.4f,
                    52.4f, 52.5f, 52.6f, 52.7f, 52.7f, 52.8f, 52.8f, 52.9f, 53.0f, 53.0f,
                    53.1f, 53.1f, 53.2f, 53.2f, 53.3f, 53.3f, 53.4f, 53.4f, 53.5f, 53.5f,
                    53.5f}
    };


    /**
     * Same layout as maleHeadCircData; used when Utils.isMan is false.
     */
    private float[][] femaleHeadCircData = {
            {31.7f, 34.3f, 36.0f, 37.2f, 38.2f, 39.0f, 39.7f, 40.4f, 40.9f, 41.3f,
                    41.7f, 42.0f, 42.3f, 42.6f, 42.9f, 43.1f, 43.3f, 43.5f, 43.6f, 43.8f,
                    44.0f, 44.1f, 44.3f, 44.4f, 44.6f, 44.7f, 44.8f, 44.9f, 45.1f, 45.2f,
                    45.3f, 45.4f, 45.5f, 45.6f, 45.7f, 45.8f, 45.9f, 45.9f, 46.0f, 46.1f,
                    46.2f, 46.2f, 46.3f, 46.4f, 46.4f, 46.5f, 46.5f, 46.6f, 46.7f, 46.7f,
                    46.8f, 46.8f, 46.9f, 46.9f, 47.0f, 47.0f, 47.1f, 47.1f, 47.2f, 47.2f,
                    47.2f},
            {32.7f, 35.3f, 37.0f, 38.2f, 39.3f, 40.1f, 40.8f, 41.5f, 42.0f, 42.4f,
                    42.8f, 43.2f, 43.5f, 43.8f, 44.0f, 44.2f, 44.4f, 44.6f, 44.8f, 45.0f,
                    45.1f, 45.3f, 45.4f, 45.6f, 45.7f, 45.9f, 46.0f, 46.1f, 46.3f, 46.4f,
                    46.5f, 46.6f, 46.7f, 46.8f, 46.9f, 47.0f, 47.0f, 47.1f, 47.2f, 47.3f,
                    47.4f, 47.4f, 47.5f, 47.6f, 47.6f, 47.7f, 47.7f, 47.8f, 47.9f, 47.9f,
                    48.0f, 48.0f, 48.1f, 48.1f, 48.2f, 48.2f, 48.3f, 48.3f, 48.4f, 48.4f, 48.4f},
            {33.9f, 36.5f, 38.3f, 39.5f, 40.6f, 41.5f, 42.2f, 42.8f, 43.4f, 43.8f,
                    44.2f, 44.6f, 44.9f, 45.2f, 45.4f, 45.7f, 45.9f, 46.1f, 46.2f, 46.4f,
                    46.6f, 46.7f, 46.9f, 47.0f, 47.2f, 47.3f, 47.5f, 47.6f, 47.7f, 47.8f,
                    47.9f, 48.0f, 48.1f, 48.2f, 48.3f, 48.4f, 48.5f, 48.6f, 48.7f, 48.7f,
                    48.8f, 48.9f, 49.0f, 49.0f, 49.1f, 49.2f, 49.2f, 49.3f, 49.3f, 49.4f,
                    49.4f, 49.5f, 49.5f, 49.6f, 49.6f, 49.7f, 49.7f, 49.8f, 49.8f, 49.9f,
                    49.9f},
            {35.1f, 37.8f, 39.5f, 40.8f, 41.9f, 42.8f, 43.5f, 44.2f, 44.7f, 45.2f,
                    45.6f, 46.0f, 46.3f, 46.6f, 46.8f, 47.1f, 47.3f, 47.5f, 47.7f, 47.8f,
                    48.0f, 48.2f, 48.3f, 48.5f, 48.6f, 48.8f, 48.9f, 49.0f, 49.2f, 49.3f,
                    49.4f, 49.5f, 49.6f, 49.7f, 49.8f, 49.9f, 50.0f, 50.1f, 50.1f, 50.2f,
                    50.3f, 50.4f, 50.4f, 50.5f, 50.6f, 50.6f, 50.7f, 50.7f, 50.8f, 50.9f,
                    50.9f, 51.0f, 51.0f, 51.1f, 51.1f, 51.2f, 51.2f, 51.3f, 51.3f, 51.4f,
                    51.4f},
            {36.1f, 38.8f, 40.5f, 41.9f, 43.0f, 43.9f, 44.6f, 45.3f, 45.9f, 46.3f,
                    46.8f, 47.1f, 47.5f, 47.7f, 48.0f, 48.2f, 48.5f, 48.7f, 48.8f, 49.0f,
                    49.2f, 49.4f, 49.5f, 49.7f, 49.8f, 49.9f, 50.1f, 50.2f, 50.3f, 50.5f,
                    50.6f, 50.7f, 50.8f, 50.9f, 51.0f, 51.1f, 51.2f, 51.3f, 51.3f, 51.4f,
                    51.5f, 51.6f, 51.6f, 51.7f, 51.8f, 51.8f, 51.9f, 51.9f, 52.0f, 52.1f,
                    52.1f, 52.2f, 52.2f, 52.3f, 52.3f, 52.4f, 52.4f, 52.5f, 52.5f, 52.6f,
                    52.6f}
    };
}

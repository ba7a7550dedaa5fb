/*
 * Draws a horizontally scrolling growth chart with five monthly percentile curves (3rd to 97th)
 * for height, weight or head circumference, a shaded band between the outer curves, the baby's own
 * measurements as a connected line of dots, and a dashed marker at today's age. setRecordData must
 * run first: it builds the month labels, picks the percentile rows and a y axis from the largest
 * value to show, and turns each record's timestamp into months and days since birth. onMeasure and
 * onSizeChanged convert that into pixel sizes, and onDraw maps every value to a pixel through one
 * linear scale that curves, records and tap hit tests share. Y labels are not painted here but
 * handed as positions to an axis listener, while taps on a record and the scroll offset of the
 * last record go out through two callback interfaces.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.engine.GrowthMgr;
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
 * A View whose measured width grows with the number of month columns, so it is built to sit inside
 * a horizontal scroller; all state is rebuilt by setRecordData and then read back by the layout,
 * draw and touch callbacks.
 */
public class GrowthChartView extends View {

    /**
     * The three chart kinds setRecordData understands; any other value leaves all five curve
     * arrays null, so it must be given one of these before the first draw.
     */
    public static final int TYPE_RECORD_HEIGHT = 0;
    public static final int TYPE_RECORD_WEIGHT = 1;
    public static final int TYPE_RECORD_HEAD_CRIC = 2;

    /**
     * Kept from the last setRecordData call; notifyRecordSelected uses it only to tell weight
     * apart from the two length measures.
     */
    private int recordType;
    /**
     * Holds the caller's list itself, in the caller's order; it is only replaced when a non-empty
     * list arrives, so after a call with no records it still refers to the earlier ones.
     */
    private List<GrowthPoint> records;
    private Date birthday;
    /**
     * Measurement values in the caller's order, parallel to recordAgeParts and to the pixel lists
     * built from them; null when the last call had no records, which makes drawRecordPoints skip
     * everything.
     */
    private float[] recordValues;
    /**
     * Per record, [0] holds whole months since birth and [1] the leftover days; the x position of
     * a record is built from both.
     */
    private int[][] recordAgeParts;
    /**
     * The same months and days split for the current time, recomputed on every setRecordData call
     * whether or not records exist, and read only by drawTodayLine.
     */
    private int[] todayAgeParts;

    /**
     * Candidate height axes. In every row the gap between the first two entries equals the row's
     * step, which is why setRecordData can use the second entry as thresholdValue and one step for
     * both scales. The row is chosen by the largest value to show, e.g. anything below 80 picks
     * the 30 to 80 row.
     */
    private static int[][] heightAxisValues = new int[][]{
            {30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80},
            {30, 36, 42, 48, 54, 60, 66, 72, 78, 84, 90, 96},
            {30, 38, 46, 54, 62, 70, 78, 86, 94, 102, 110},
            {30, 40, 50, 60, 70, 80, 90, 100, 110, 120},
            {30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130},
    };

    /**
     * Weight rows hold no zero entry; setRecordData puts "0" in front, so the first gap again
     * equals the step (0 to 1, 0 to 2, 0 to 3 and so on) and each row's first value becomes the
     * threshold.
     */
    private static int[][] weightAxisValues = new int[][]{
            {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},      //0-10kg
            {2, 4, 6, 8, 10, 12, 14, 16},         //0-16kg
            {2, 4, 6, 8, 10, 12, 14, 16, 18, 20}, //0-20kg
            {3, 6, 9, 12, 15, 18, 21, 24, 27},    //0-27kg
            {4, 8, 12, 16, 20, 24, 28, 32},       //0-32kg
            {4, 8, 12, 16, 20, 24, 28, 32, 36},   //0-36kg
            {4, 8, 12, 16, 20, 24, 28, 32, 36, 40}//0-40kg
    };

    /**
     * Head circumference axes: 25 to 53 in steps of 4, or 25 to 60 in steps of 5 once the largest
     * value to show reaches 50.
     */
    private static int[][] headAxisValues = new int[][]{
            {25, 29, 33, 37, 41, 45, 49, 53},
            {25, 30, 35, 40, 45, 50, 55, 60}
    };

    /**
     * One label per month column starting at month 0; its size sets the column count for onMeasure
     * and drawGrid and, plus one, the length of the curves.
     */
    private List<String> xLabels;
    /**
     * Axis values as strings from the bottom grid line upward; entry 0 is the bottom of the linear
     * scale and the count sets rowHeight in onSizeChanged.
     */
    private List<String> yLabels;
    /**
     * Percentile values per month copied from the static tables and cut to one entry more than
     * xLabels, at most 61; all five share one length, and curve3's length drives xPositions.
     */
    private float[] curve3;
    private float[] curve15;
    private float[] curve50;
    private float[] curve85;
    private float[] curve97;

    private Paint gridPaint;
    private Path gridPath;

    private Paint xLabelPaint;
    private Paint yLabelPaint;

    private Paint dashGridPaint;
    private Paint curvePaint;
    private Paint percentLabelPaint;
    private Paint bandPaint;

    private Paint recordLinePaint;
    private Paint recordPointPaint;
    private Paint todayLinePaint;
    private Paint calloutPaint;
    private Paint accentFillPaint;

    /**
     * Scratch rectangle reused for text measuring in drawXLabels and drawPercentLabels, so no Rect
     * is allocated per label during draw.
     */
    private Rect labelBounds;
    /**
     * Created on first use and shared by drawCurve and drawBand; each resets it first, so nothing
     * carries over between curves or into the band.
     */
    private Path curvePath;

    /**
     * Marker drawn beside the today line, decoded once in initPaints.
     */
    private Bitmap currentAgeBitmap;
    private Paint unitPaint;
    private Paint titlePaint;
    private Paint backgroundPaint; // background

    /**
     * Screen y of each month on each percentile curve, rebuilt on every draw by
     * computeCurvePoints; index i lines up with xPositions at index i.
     */
    private List<Float> curve3Points = new ArrayList<>();
    private List<Float> curve15Points = new ArrayList<>();
    private List<Float> curve50Points = new ArrayList<>();
    private List<Float> curve85Points = new ArrayList<>();
    private List<Float> curve97Points = new ArrayList<>();
    /**
     * x of each month column, originX + i * columnWidth, one entry per curve value.
     */
    private List<Float> xPositions = new ArrayList<>();

    /**
     * Pixel positions of the records, parallel to recordValues; they are kept after drawing so
     * handleTouch and notifyRecordSelected hit-test and report exactly the points that were drawn.
     */
    private List<Float> recordXPositions = new ArrayList<>();
    private List<Float> recordYPositions = new ArrayList<>();

    /**
     * Lower-left corner of the plot. originX becomes 7dp once onSizeChanged runs; originY is
     * recomputed by drawGrid at the start of each draw, so every later draw step relies on
     * drawGrid running first.
     */
    private float originX = 0;
    private float originY = 0;
    /**
     * Right end of the horizontal axis: originX plus one column per label after the first plus 50
     * px; onMeasure also uses it as the measured width.
     */
    private float contentWidth = 0;
    /**
     * Top of the vertical axis and dashed column lines; nothing reassigns it, so it stays 0 and
     * the top grid row sits 30 px below it.
     */
    private float topY = 0;
    /**
     * One month, sized so six columns fit the screen width minus 30dp regardless of the view's own
     * width.
     */
    private float columnWidth;
    /**
     * Pixel gap between adjacent y labels, derived from the view height in onSizeChanged.
     */
    private float rowHeight;
    /**
     * A day's share of a column, columnWidth / 31, used to place records and the today line
     * between month lines.
     */
    private float dayWidth;

    /**
     * Pixels per measurement unit above and below thresholdValue. setRecordData always sets both
     * steps equal, so the two branches of the value-to-pixel map lie on one straight line.
     */
    private float upperScale;
    private float lowerScale;
    /**
     * The y label one row above the bottom line; values above it are measured from that row,
     * values at or below it from yLabels entry 0 at originY.
     */
    private float thresholdValue;
    private float upperStep;
    private float lowerStep;
    /**
     * Two control points per cubic segment of the curve currently being drawn, cleared and
     * refilled for each of the five curves; entry k joins curve point k to point k + 1.
     */
    private List<float[][]> bezierControls = new ArrayList<>();

    /**
     * Gets the y label positions on every draw, since this view paints no y labels itself.
     */
    private RecordYAxisView.OnSetYAxisListener yAxisListener;
    private OnClickRecordListener clickRecordListener;
    private OnScrollEndRecordListener scrollEndListener;
    private Paint selectedRingPaint;
    private Paint selectedDashPaint;
    /**
     * Index of the highlighted record in the record lists, or -1 for none; handleTouch compares
     * against it so a repeated tap on the same record sends no second callback.
     */
    private int selectedIndex = -1;

    public GrowthChartView(Context context) {
        this(context, null);
    }

    public GrowthChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrowthChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // No layer: the chart grows to up to 61 month columns (about ten thousand pixels), wider
        // than a GPU texture for a hardware layer or the drawing cache for a software layer, and
        // either would then leave it undrawn. The dashed paths draw through the same hardware
        // pipeline with or without a hardware layer.
        setLayerType(View.LAYER_TYPE_NONE, null);
        initFromAttributes(context, attrs, defStyleAttr);
        // Paints and the marker bitmap are created once here; setRecordData and every draw step
        // assume they already exist.
        initPaints();
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        initDefaults();
    }

    private void initDefaults() {

    }

    /**
     * The listener's init is called on every setRecordData, its main method on each selection
     * change.
     */
    public void setClickRecordListener(OnClickRecordListener clickRecordListener) {
        this.clickRecordListener = clickRecordListener;
    }

    /**
     * Receives the horizontal offset computed in drawRecordPoints on every draw that has records.
     */
    public void setScrollEndRecordListener(OnScrollEndRecordListener scrollEndRecordListener) {
        this.scrollEndListener = scrollEndRecordListener;
    }

    /**
     * Rebuilds all chart data. Call this before the view is measured: onMeasure and onSizeChanged
     * read xLabels and yLabels without null checks. points may be null or empty, and then only the
     * curves and the today line are drawn. A copy of the list is sorted by value, so records keeps
     * the caller's order.
     */
    public void setRecordData(List<GrowthPoint> points, @NonNull BabyData babyData, int type) {
        // A new data set may hold a different number of records, so the old selection index is
        // dropped first.
        selectedIndex = -1;
        // The chart spans up to now, or up to the last record in the caller's list when that
        // record is dated in the future.
        Calendar selectedCalendar = Calendar.getInstance();
        if (points != null && !points.isEmpty()) {
            records = points;
            long lastRecordTime = records.get(records.size() - 1).recordTime;
            if (lastRecordTime > System.currentTimeMillis()) {
                selectedCalendar.setTimeInMillis(lastRecordTime);
            }
        }
        birthday = babyData.getBirthday();
        Calendar bornCalendar = Calendar.getInstance();
        bornCalendar.setTime(babyData.getBirthday());
        int[] b = BTDateUtils.calendarIntervalArray(selectedCalendar, bornCalendar);
        // Years and months are combined into months; the leftover days in b[2] play no part in the
        // column count. Example: 1 year 3 months gives 15.
        int n = b[0] * 12 + b[1]; // calculate the age in months
        int count;
        // A birth in the current month counts as one month, and a negative interval, when the
        // birthday lies after the reference date, is made positive by Math.abs.
        if (n == 0) {
            count = 1;
        } else {
            count = Math.abs(n);
        }
        //set X axis
        count = count + 5;
        if (count <= 6) {
            count = 8;
        }
        if (count > 60) {
            count = 61;
        }

        if (xLabels == null) {
            xLabels = new ArrayList<>();
        }
        xLabels.clear();
        for (int i = 0; i < count; i++) {
            String xStr;
            int year = 0;
            // The assignment inside the condition runs only at multiples of 12, so month 12 reads
            // "1Y", month 13 "13M" and month 24 "2Y".
            if (i % 12 == 0 && (year = i / 12) > 0) {
                xStr = year + "Y";
            } else {
                xStr = i + "M";
            }
            // Month 0 is labelled "0" instead of "0M"; drawXLabels skips it and starts at index 1,
            // while onSizeChanged measures its height.
            if (i == 0) {
                xStr = "0";
            }
            xLabels.add(xStr);
        }

        // recordValues is cleared on every call, while recordAgeParts and records are only
        // replaced when points is non-empty; drawRecordPoints checks recordValues first, so stale
        // age parts are never drawn.
        recordValues = null;
        if (points != null && !points.isEmpty()) {
            recordValues = new float[points.size()];
            for (int i = 0; i < points.size(); i++) {
                recordValues[i] = points.get(i).value;
            }
            recordAgeParts = new int[points.size()][2];
            // An exception for one record ends the loop; later entries stay {0, 0} from the
            // allocation and would be placed at month 0.
            try {
                for (int i = 0; i < points.size(); i++) {
                    Calendar recordCalendar = Calendar.getInstance();
                    recordCalendar.setTimeInMillis(points.get(i).recordTime);
                    int status[] = BTDateUtils.calendarIntervalArray(recordCalendar, bornCalendar);
                    recordAgeParts[i][0] = status[0] * 12 + status[1]; //record  months from birthday
                    recordAgeParts[i][1] = status[2]; //record days
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Today's age always comes from the clock, unlike the column count above, which may follow
        // a future-dated record.
        todayAgeParts = new int[2];
        int status[] = BTDateUtils.calendarIntervalArray(Calendar.getInstance(), bornCalendar);
        todayAgeParts[0] = status[0] * 12 + status[1]; //today from birthday
        todayAgeParts[1] = status[2];

        points = points == null ? null : new ArrayList<>(points);
        // All curves are cleared before the switch, so an unknown type leaves them null.
        curve3 = null;
        curve15 = null;
        curve50 = null;
        curve85 = null;
        curve97 = null;
        recordType = type;
        switch (type) {
            case TYPE_RECORD_HEIGHT: {
                //height
                count = Math.min(xLabels.size() + 1, boyHeightPercentiles[0].length);
                // Utils.isMan selects the boy tables; any other result selects the girl tables.
                if (Utils.isMan(babyData.getGender())) {
                    curve3 = Arrays.copyOf(boyHeightPercentiles[0], count);
                    curve15 = Arrays.copyOf(boyHeightPercentiles[1], count);
                    curve50 = Arrays.copyOf(boyHeightPercentiles[2], count);
                    curve85 = Arrays.copyOf(boyHeightPercentiles[3], count);
                    curve97 = Arrays.copyOf(boyHeightPercentiles[4], count);
                } else {
                    curve3 = Arrays.copyOf(girlHeightPercentiles[0], count);
                    curve15 = Arrays.copyOf(girlHeightPercentiles[1], count);
                    curve50 = Arrays.copyOf(girlHeightPercentiles[2], count);
                    curve85 = Arrays.copyOf(girlHeightPercentiles[3], count);
                    curve97 = Arrays.copyOf(girlHeightPercentiles[4], count);
                }
                if (yLabels == null) {
                    yLabels = new ArrayList<>();
                }
                yLabels.clear();
                // Starts from the 97th percentile at index length - 2, which is the last labelled
                // month whenever the curve has one more entry than the labels. Example: 8 labels,
                // 9 values, index 7 gives boy height 73.2, below 80, so without records the 30 to
                // 80 axis is used.
                float maxValue = curve97[curve3.length - 2];
                if (points != null && !points.isEmpty()) {
                    // After the ascending sort the last element is the largest record, so the
                    // chosen axis covers every record as well as the top curve.
                    Collections.sort(points, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareValues((GrowthPoint) o1, (GrowthPoint) o2);
                        }

                        public int compareValues(GrowthPoint point1, GrowthPoint point2) {
                            return Float.compare(point1.value, point2.value);
                        }
                    });
                    maxValue = Math.max(maxValue, points.get(points.size() - 1).value);
                }
                // Bounds are tested in order, so each branch also means the previous bound failed:
                // a maximum of 100 fails below 80 and below 96 and takes the 30 to 110 row with
                // steps of 8. thresholdValue is always the row's second label.
                if (maxValue < 80) {
                    setYStrList(heightAxisValues[0]);
                    thresholdValue = 35;
                    upperStep = 5;
                    lowerStep = 5;
                } else if (maxValue < 96) {
                    setYStrList(heightAxisValues[1]);
                    thresholdValue = 36;
                    upperStep = 6;
                    lowerStep = 6;
                } else if (maxValue < 110) {
                    setYStrList(heightAxisValues[2]);
                    thresholdValue = 38;
                    upperStep = 8;
                    lowerStep = 8;
                } else if (maxValue < 120) {
                    setYStrList(heightAxisValues[3]);
                    thresholdValue = 40;
                    upperStep = 10;
                    lowerStep = 10;
                } else {
                    setYStrList(heightAxisValues[4]);
                    thresholdValue = 40;
                    upperStep = 10;
                    lowerStep = 10;
                }
                break;
            }

            case TYPE_RECORD_WEIGHT: {
                //weight
                count = Math.min(xLabels.size() + 1, boyWeightPercentiles[0].length);
                if (Utils.isMan(babyData.getGender())) {
                    curve3 = Arrays.copyOf(boyWeightPercentiles[0], count);
                    curve15 = Arrays.copyOf(boyWeightPercentiles[1], count);
                    curve50 = Arrays.copyOf(boyWeightPercentiles[2], count);
                    curve85 = Arrays.copyOf(boyWeightPercentiles[3], count);
                    curve97 = Arrays.copyOf(boyWeightPercentiles[4], count);
                } else {
                    curve3 = Arrays.copyOf(girlWeightPercentiles[0], count);
                    curve15 = Arrays.copyOf(girlWeightPercentiles[1], count);
                    curve50 = Arrays.copyOf(girlWeightPercentiles[2], count);
                    curve85 = Arrays.copyOf(girlWeightPercentiles[3], count);
                    curve97 = Arrays.copyOf(girlWeightPercentiles[4], count);
                }
                if (yLabels == null) {
                    yLabels = new ArrayList<>();
                }
                yLabels.clear();
                // The zero goes in before the row values, so it becomes the bottom of the scale
                // and the row's first value becomes the threshold row.
                yLabels.add("0");
                // Example, girl weight with 8 labels: index 7 of the 97th row is 9.6, below 10, so
                // the 0 to 10 axis in steps of 1 is used unless a record reaches 10.
                float maxValue = curve97[curve3.length - 2];
                if (points != null && !points.isEmpty()) {
                    Collections.sort(points, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareValues((GrowthPoint) o1, (GrowthPoint) o2);
                        }

                        public int compareValues(GrowthPoint point1, GrowthPoint point2) {
                            return Float.compare(point1.value, point2.value);
                        }
                    });
                    maxValue = Math.max(maxValue, points.get(points.size() - 1).value);
                }
                // Bounds and row tops differ: from 10 to under 15 the axis ends at 16, from 20 to
                // under 25 at 27, from 25 to under 30 at 32, and anything from 35 up uses the row
                // ending at 40.
                if (maxValue < 10) {
                    setYStrList(weightAxisValues[0]);
                    thresholdValue = 1;
                    upperStep = 1;
                    lowerStep = 1;
                } else if (maxValue < 15) {
                    setYStrList(weightAxisValues[1]);
                    thresholdValue = 2;
                    upperStep = 2;
                    lowerStep = 2;
                } else if (maxValue < 20) {
                    setYStrList(weightAxisValues[2]);
                    thresholdValue = 2;
                    upperStep = 2;
                    lowerStep = 2;
                } else if (maxValue < 25) {
                    setYStrList(weightAxisValues[3]);
                    thresholdValue = 3;
                    upperStep = 3;
                    lowerStep = 3;
                } else if (maxValue < 30) {
                    setYStrList(weightAxisValues[4]);
                    thresholdValue = 4;
                    upperStep = 4;
                    lowerStep = 4;
                } else if (maxValue < 35) {
                    setYStrList(weightAxisValues[5]);
                    thresholdValue = 4;
                    upperStep = 4;
                    lowerStep = 4;
                } else {
                    setYStrList(weightAxisValues[6]);
                    thresholdValue = 4;
                    upperStep = 4;
                    lowerStep = 4;
                }
                break;
            }

            case TYPE_RECORD_HEAD_CRIC: {
                //circumference
                count = Math.min(xLabels.size() + 1, boyHeadPercentiles[0].length);
                if (Utils.isMan(babyData.getGender())) {
                    curve3 = Arrays.copyOf(boyHeadPercentiles[0], count);
                    curve15 = Arrays.copyOf(boyHeadPercentiles[1], count);
                    curve50 = Arrays.copyOf(boyHeadPercentiles[2], count);
                    curve85 = Arrays.copyOf(boyHeadPercentiles[3], count);
                    curve97 = Arrays.copyOf(boyHeadPercentiles[4], count);
                } else {
                    curve3 = Arrays.copyOf(girlHeadPercentiles[0], count);
                    curve15 = Arrays.copyOf(girlHeadPercentiles[1], count);
                    curve50 = Arrays.copyOf(girlHeadPercentiles[2], count);
                    curve85 = Arrays.copyOf(girlHeadPercentiles[3], count);
                    curve97 = Arrays.copyOf(girlHeadPercentiles[4], count);
                }
                if (yLabels == null) {
                    yLabels = new ArrayList<>();
                }
                yLabels.clear();

                // Example, boy head with 8 labels: index 7 of the 97th row is 46.3, below 50, so
                // the 25 to 53 axis in steps of 4 is used.
                float maxValue = curve97[curve3.length - 2];
                if (points != null && !points.isEmpty()) {
                    Collections.sort(points, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareValues((GrowthPoint) o1, (GrowthPoint) o2);
                        }

                        public int compareValues(GrowthPoint point1, GrowthPoint point2) {
                            return Float.compare(point1.value, point2.value);
                        }
                    });
                    maxValue = Math.max(maxValue, points.get(points.size() - 1).value);
                }
                if (maxValue < 50) {
                    setYStrList(headAxisValues[0]);
                    thresholdValue = 29;
                    upperStep = 4;
                    lowerStep = 4;
                } else {
                    setYStrList(headAxisValues[1]);
                    thresholdValue = 30;
                    upperStep = 5;
                    lowerStep = 5;
                }
                break;
            }
        }
        // Recomputed here as well as in onMeasure so the onSizeChanged call below sees a current
        // column width. Example: a 1080 px screen at density 3 gives (1080 - 90) / 6 = 165 px per
        // month.
        columnWidth = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 30)) / 6.f;
        // Lets the click listener reset its state, since any earlier selection no longer refers to
        // this data.
        if (clickRecordListener != null) {
            clickRecordListener.init();
        }
        // A new axis changes rowHeight and both scales, so an already laid-out view recomputes
        // them here; before the first layout the framework calls onSizeChanged itself.
        if (getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        this.invalidate();
    }

    /**
     * Appends without clearing; callers clear yLabels first, and the weight branch adds "0" before
     * calling.
     */
    private void setYStrList(int[] value) {
        for (int i = 0; i < value.length; i++) {
            yLabels.add(String.valueOf(value[i]));
        }
    }

    public void setYAxisListener(RecordYAxisView.OnSetYAxisListener yAxisListener) {
        this.yAxisListener = yAxisListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Depends on columnWidth, which setRecordData and onMeasure set before this runs.
        dayWidth = columnWidth / 31.f;

        // Measures the first x label, "0"; its height is the strip kept below the baseline for the
        // month labels.
        Rect yLabelBounds = new Rect();
        xLabelPaint.getTextBounds(xLabels.get(0), 0, xLabels.get(0).length(), yLabelBounds);
        // Height left after 30 px above the top row, the label height, 10 px above and 5 px below
        // the labels is split into one row per gap. Example: height 600, label height 10, 11 y
        // labels: (600 - 0 - 10 - 45) / 10 = 54.5 px per row. Every axis row yields at least eight
        // labels, so the divisor is positive.
        rowHeight = (getHeight() - topY - yLabelBounds.height() - 30 - 10 - 5) / (float) (yLabels.size() - 1);

        originX = ScreenUtils.dp2px(getContext(), 7);
        // Pixels per measurement unit; 54.5 px per row over a step of 5 cm gives 10.9 px per cm.
        upperScale = rowHeight / upperStep;
        lowerScale = rowHeight / lowerStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from the parent's spec through super; only the width is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        columnWidth = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 30)) / 6.f;
        // Example: columnWidth 165, originX 21 (7dp at density 3), 8 labels: 21 + 7 * 165 + 50 =
        // 1226 px. On the very first pass originX still reads 0 because onSizeChanged has not yet
        // run.
        contentWidth = originX + (xLabels.size() - 1) * columnWidth + 50.f;
        setMeasuredDimension((int) contentWidth, getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //grid line: coordinate system and grid
        drawGrid(canvas);
        drawXLabels(canvas);
        // Paints nothing on the canvas; it reports the y label positions to yAxisListener.
        drawYLabels(canvas);
        drawCurves(canvas);
        drawTodayLine(canvas);
        // Drawn last so the record line and dots sit above the band and curves; this step also
        // sends the scroll offset.
        drawRecordPoints(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                handleTouch(x, y);
                break;
        }
        // Returning true for every action keeps the gesture coming here so ACTION_UP arrives; a
        // tap is acted on only at release, with no check for movement since the press.
        return true;
    }

    private void initPaints() {
        //x,y axis and grid
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#e6e6e6"));
        gridPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        gridPaint.setStrokeCap(Paint.Cap.BUTT);

        yLabelPaint = new Paint();
        yLabelPaint.setAntiAlias(true);
        yLabelPaint.setColor(getResources().getColor(R.color.G3));
        yLabelPaint.setTextSize(ScreenUtils.sp2px(getContext(), 12));

        xLabelPaint = new Paint();
        xLabelPaint.setAntiAlias(true);
        xLabelPaint.setColor(getResources().getColor(R.color.G3));
        xLabelPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));

        dashGridPaint = new Paint();
        dashGridPaint.setAntiAlias(true);
        dashGridPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        dashGridPaint.setColor(Color.parseColor("#f7f7f7"));
        dashGridPaint.setStrokeCap(Paint.Cap.BUTT);
        // 10 px on and 5 px off; the today line and the selection dash use the same pattern.
        DashPathEffect dash = new DashPathEffect(new float[]{10, 5}, 0);
        dashGridPaint.setPathEffect(dash);
        dashGridPaint.setStyle(Paint.Style.STROKE);

        curvePaint = new Paint();
        curvePaint.setColor(Color.parseColor("#aae4ee"));
        curvePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        curvePaint.setStrokeCap(Paint.Cap.BUTT);
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);

        percentLabelPaint = new Paint();
        percentLabelPaint.setAntiAlias(true);
        percentLabelPaint.setColor(getResources().getColor(R.color.G3));
        percentLabelPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));

        bandPaint = new Paint();
        // The leading 33 is the alpha byte, 51 of 255, so the band between the outer curves is a
        // faint tint of the curve colour that leaves the strokes under it visible.
        bandPaint.setColor(Color.parseColor("#33aae4ee"));
        bandPaint.setStyle(Paint.Style.FILL);
        bandPaint.setAntiAlias(true);

        recordLinePaint = new Paint();
        recordLinePaint.setColor(getResources().getColor(R.color.Y1));
        recordLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        recordLinePaint.setAntiAlias(true);
        recordLinePaint.setStyle(Paint.Style.STROKE);

        recordPointPaint = new Paint();
        recordPointPaint.setColor(getResources().getColor(R.color.Y1));
        recordPointPaint.setStyle(Paint.Style.FILL);
        recordPointPaint.setAntiAlias(true);

        todayLinePaint = new Paint();
        todayLinePaint.setColor(getResources().getColor(R.color.chart_view_today_line));
        todayLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        todayLinePaint.setAntiAlias(true);
        DashPathEffect dash2 = new DashPathEffect(new float[]{10, 5}, 0);
        todayLinePaint.setPathEffect(dash2);
        todayLinePaint.setStyle(Paint.Style.STROKE);

        calloutPaint = new Paint();
        calloutPaint.setColor(getResources().getColor(R.color.backgroud));
        calloutPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));
        calloutPaint.setAntiAlias(true);

        accentFillPaint = new Paint();
        accentFillPaint.setColor(getResources().getColor(R.color.Y1));
        accentFillPaint.setStyle(Paint.Style.FILL);
        accentFillPaint.setAntiAlias(true);

        // Decoded once; drawTodayLine uses its height to lift it clear of the baseline.
        currentAgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_growth_current_age);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(ScreenUtils.dp2px(getContext(), 12));
        unitPaint.setColor(getResources().getColor(R.color.G4));

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(ScreenUtils.dp2px(getContext(), 14));
        titlePaint.setColor(getResources().getColor(R.color.G2));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.backgroud));
        backgroundPaint.setStyle(Paint.Style.FILL);

        selectedRingPaint = new Paint();
        selectedRingPaint.setColor(getResources().getColor(R.color.Y1));
        selectedRingPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 2));
        selectedRingPaint.setAntiAlias(true);
        selectedRingPaint.setStyle(Paint.Style.STROKE);

        selectedDashPaint = new Paint();
        selectedDashPaint.setAntiAlias(true);
        selectedDashPaint.setStyle(Paint.Style.STROKE);
        selectedDashPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        selectedDashPaint.setColor(getResources().getColor(R.color.Y1));
        DashPathEffect dash3 = new DashPathEffect(new float[]{10, 5}, 0);
        selectedDashPaint.setPathEffect(dash3);

        // Shared path reused by the dashed grid lines, the today line and the record line; each
        // user resets it first.
        gridPath = new Path();
        labelBounds = new Rect();
    }

    private void drawGrid(Canvas canvas) {
        // Returns before originY is set when either label list is missing or empty.
        if (xLabels == null || xLabels.isEmpty()) {
            return;
        }
        if (yLabels == null || yLabels.isEmpty()) {
            return;
        }
        // Baseline of the plot: 30 px of headroom plus one row per gap between y labels. Example:
        // 11 labels, rowHeight 54.5, topY 0: 30 + 545 = 575.
        originY = 30 + topY + (yLabels.size() - 1) * rowHeight;
        // Recomputed with the current originX, which on the first layout pass differs from the
        // value onMeasure had.
        contentWidth = originX + (xLabels.size() - 1) * columnWidth + 50.f;
        // The solid axes: the horizontal one along the bottom row, the vertical one from the
        // baseline up to topY.
        canvas.drawLine(originX, originY, contentWidth, originY, gridPaint);
        canvas.drawLine(originX, originY, originX, topY, gridPaint);

        // One dashed line per y label above the bottom one; the highest lands at 30 + topY.
        for (int j = 0; j < yLabels.size() - 1; j++) {
            float y = originY - (j + 1) * rowHeight;
            gridPath.reset();
            gridPath.moveTo(originX, y);
            gridPath.lineTo(contentWidth, y);
            canvas.drawPath(gridPath, dashGridPaint);
        }

        // One dashed line per month after month 0, running from the baseline to topY.
        for (int i = 0; i < xLabels.size() - 1; i++) {
            float x = originX + (i + 1) * columnWidth;
            gridPath.reset();
            gridPath.moveTo(x, originY);
            gridPath.lineTo(x, topY);
            canvas.drawPath(gridPath, dashGridPaint);
        }
    }

    private void drawXLabels(Canvas canvas) {
        if (xLabels == null || xLabels.isEmpty()) {
            return;
        }
        // Starts at 1, leaving month 0 unlabelled at the corner.
        for (int i = 1; i < xLabels.size(); i++) {
            String text = xLabels.get(i);
            xLabelPaint.getTextBounds(text, 0, text.length(), labelBounds);
            float textWidth = labelBounds.width();
            // Centred on its column line by subtracting half the measured text width.
            float x = originX + (i * columnWidth) - textWidth / 2;
            // Baseline sits the text height plus 10 px under the axis, inside the strip
            // onSizeChanged set aside.
            float y = originY + labelBounds.height() + 10;
            canvas.drawText(text, x, y, xLabelPaint);
        }
    }

    private void drawYLabels(Canvas canvas) {
        if (yLabels == null || yLabels.isEmpty()) {
            return;
        }
        List<Pair<Float, String>> yStrList = new ArrayList<>();
        // Label i sits i rows above the baseline, matching the dashed lines from drawGrid; empty
        // strings are left out.
        for (int i = 0; i < yLabels.size(); i++) {
            if (!TextUtils.isEmpty(yLabels.get(i))) {
                float y = originY - i * rowHeight;
                yStrList.add(new Pair<Float, String>(y, yLabels.get(i)));
            }
        }
        // Without a listener the positions are computed and dropped.
        if (yAxisListener != null) {
            yAxisListener.setYAxis(yStrList);
        }
    }

    private void drawCurves(Canvas canvas) {
        // Pixel positions depend on originY, so they are rebuilt on each draw after drawGrid has
        // set it.
        computeCurvePoints();
        drawCurve(canvas, curve3Points);
        drawCurve(canvas, curve15Points);
        drawCurve(canvas, curve50Points);
        drawCurve(canvas, curve85Points);
        drawCurve(canvas, curve97Points);
        // Filled after the curves, so the translucent band lies over the curve strokes.
        drawBand(canvas);
        // Label positions come from the last curve points, so this must follow computeCurvePoints.
        drawPercentLabels(canvas);
    }

    private void computeCurvePoints() {
        xPositions.clear();
        // Reads curve3 directly, so setRecordData must have run with a known type before the first
        // draw.
        for (int i = 0; i < curve3.length; i++) {
            xPositions.add(originX + i * columnWidth);
        }
        curve3Points.clear();
        addCurvePoints(curve3, 3);
        curve15Points.clear();
        addCurvePoints(curve15, 15);
        curve50Points.clear();
        addCurvePoints(curve50, 50);
        curve85Points.clear();
        addCurvePoints(curve85, 85);
        curve97Points.clear();
        addCurvePoints(curve97, 97);
    }

    private void drawCurve(Canvas canvas, List<Float> points) {
        // A cubic path needs at least two points.
        if (points == null || points.size() < 2) {
            return;
        }
        // Controls are recomputed for each curve, so the list holds only this curve's n - 1
        // segments.
        bezierControls.clear();
        computeSmoothControls(points);
        if (curvePath == null) {
            curvePath = new Path();
        }
        curvePath.reset();
        // Guards against the point list and xPositions differing in length; for the curves they
        // are equal.
        int minimal = Math.min(points.size(), xPositions.size());
        for (int i = 0; i < minimal; i++) {
            // Point 0 only starts the path; point i is reached from point i - 1 by a cubic using
            // control pair i - 1.
            if (i == 0) {
                curvePath.moveTo(xPositions.get(i), points.get(i));
            } else {
                int idx = i - 1;
                if (idx < bezierControls.size()) {
                    curvePath.cubicTo(
                            bezierControls.get(idx)[0][0],
                            bezierControls.get(idx)[0][1],
                            bezierControls.get(idx)[1][0],
                            bezierControls.get(idx)[1][1],
                            xPositions.get(i),
                            points.get(i)
                    );
                }
            }
        }
        canvas.drawPath(curvePath, curvePaint);
    }

    private void computeSmoothControls(List<Float> points) {
        if (points == null || points.size() < 2) {
            return;
        }
        List<Float> x = new ArrayList<>();
        List<Float> y = new ArrayList<>();
        y.addAll(points);
        // Both ends get a phantom neighbour so the first and last real segments also have a point
        // before and after them, which addBezierSegment needs.
        x.addAll(xPositions);
        // The leading phantom sits at x = -columnWidth, the trailing one a column past the last
        // real x.
        x.add(0, -columnWidth);
        x.add(xPositions.get(xPositions.size() - 1) + columnWidth);
        // The leading phantom mirrors point 1 through point 0 and adds 5 px: y values 100 and 90
        // give 100 + (100 - 90 + 5) = 115. The trailing one continues the last slope: 80 after 90
        // gives 70.
        y.add(0, (points.get(0) + (points.get(0) - points.get(1) + 5)));
        y.add(points.get(points.size() - 1) - (points.get(points.size() - 2) - points.get(points.size() - 1)));
        // The padded lists hold n + 2 entries, so i runs from 1 to n - 1 and yields n - 1
        // segments; segment i joins real points i - 1 and i, with the points on either side as
        // neighbours.
        for (int i = 1; i < y.size() - 2; i++) {
            float[] former = new float[2];
            former[0] = x.get(i - 1);
            former[1] = y.get(i - 1);
            float[] current = new float[2];
            current[0] = x.get(i);
            current[1] = y.get(i);
            float[] next = new float[2];
            next[0] = x.get(i + 1);
            next[1] = y.get(i + 1);
            float[] nextNext = new float[2];
            nextNext[0] = x.get(i + 2);
            nextNext[1] = y.get(i + 2);
            addBezierSegment(former, current, next, nextNext);
        }
    }

    private void addBezierSegment(float[] former, float[] current, float[] next, float[] nextNext) {
        // Midpoints of the chords former to current (a), current to next (b) and next to nextNext
        // (c).
        float xa = (former[0] + current[0]) / 2;
        float xb = (current[0] + next[0]) / 2;
        float xc = (next[0] + nextNext[0]) / 2;

        float ya = (former[1] + current[1]) / 2;
        float yb = (current[1] + next[1]) / 2;
        float yc = (next[1] + nextNext[1]) / 2;

        // calculate the 2D distance between #current dot and #former dot
        float ab = (float) Math.sqrt(Math.pow(current[0] - former[0], 2) + Math.pow(current[1] - former[1], 2));
        //calculate the 2D distance between #next and #current
        float bc = (float) Math.sqrt(Math.pow(next[0] - current[0], 2) + Math.pow(next[1] - current[1], 2));
        //calculate the 2D distance between #nextnext and #next
        float cd = (float) Math.sqrt(Math.pow(nextNext[0] - next[0], 2) + Math.pow(nextNext[1] - next[1], 2));

        // Each chord's share of the combined length; m1 places a split point on the line from a to
        // b, nearer a when the chord before current is short.
        float m1 = ab / (ab + bc);
        float m2 = bc / (cd + bc);

        // The split points on a to b and on b to c; moving them onto current and next turns the
        // direction toward b into an end tangent.
        float a2a = xa + (xb - xa) * m1;
        float a2b = ya + (yb - ya) * m1;
        float b2a = xb + (xc - xb) * m2;
        float b2b = yb + (yc - yb) * m2;
        // Simplifies to current + 0.6 * (b - a2) and next + 0.6 * (b - b2), so 0.6 sets how far
        // the controls reach and 0 would give straight lines. For (0,0), (1,1), (2,2), (3,3) the
        // controls are (1.3,1.3) and (1.7,1.7), keeping the segment straight.
        float ca = a2a + (xb - a2a) * 0.6f + current[0] - a2a;
        float cb = a2b + (yb - a2b) * 0.6f + current[1] - a2b;
        float da = b2a + (xb - b2a) * 0.6f + next[0] - b2a;
        float db = b2b + (yb - b2b) * 0.6f + next[1] - b2b;

        float[][] temp = new float[][]{
                {ca, cb}, {da, db}
        };
        // Added in call order, so the list index equals the segment index drawCurve uses.
        bezierControls.add(temp);
    }

    private void addCurvePoints(float[] percents, int percentValue) {
        // y of the threshold row, one row above the baseline.
        float startingPoint = originY - rowHeight;
        for (float k : percents) {
            float csvValue = k;
            float calculatedHeight;
            // Both branches lie on one line because the threshold is the second y label and both
            // scales share one step. Example on the 30 to 80 axis with rowHeight 50: 50 cm gives
            // originY - 50 - 15 * 10 = originY - 200, exactly on the "50" line; 32 cm gives
            // originY - 2 * 10.
            if (csvValue > thresholdValue) {
                calculatedHeight = startingPoint - (csvValue - thresholdValue) * upperScale;
            } else {
                calculatedHeight = originY - (csvValue - Float.valueOf(yLabels.get(0))) * lowerScale;
            }
            // The percentile number picks the target list; any other number adds nothing.
            switch (percentValue) {
            case 3:
                curve3Points.add(calculatedHeight);
                break;
            case 15:
                curve15Points.add(calculatedHeight);
                break;
            case 50:
                curve50Points.add(calculatedHeight);
                break;
            case 85:
                curve85Points.add(calculatedHeight);
                break;
            case 97:
                curve97Points.add(calculatedHeight);
                break;
            }
        }

    }

    private void drawPercentLabels(Canvas canvas) {
        String[] labels = {"3%", "15%", "50%", "85%", "97%"};
        float[] labelXs = new float[5];

        // By default the labels align to the view's right edge, because a curve has one more entry
        // than there are labels and its last point lies beyond the measured width.
        float endX = getWidth();
        // At 61 points the curve has as many entries as the 61 labels, so its last point, originX
        // + 60 * columnWidth, lies 50 px inside the view and the labels end there instead.
        if (xPositions != null && curve3Points.size() >= 61) {
            endX = xPositions.get(xPositions.size() - 1);
        }
        for (int i = 0; i < labels.length; i++) {
            percentLabelPaint.getTextBounds(labels[i], 0, labels[i].length(), labelBounds);
            // Right-aligned: each label ends 4 px left of endX.
            labelXs[i] = endX - 4 - labelBounds.width();
        }

        // Each baseline is 4dp below its curve's last point, so the text sits level with where the
        // curve leaves the view.
        float offset = ScreenUtils.dp2px(getContext(), 4);
        canvas.drawText(labels[0], labelXs[0], curve3Points.get(curve3Points.size() - 1) + offset, percentLabelPaint);
        canvas.drawText(labels[1], labelXs[1], curve15Points.get(curve15Points.size() - 1) + offset, percentLabelPaint);
        canvas.drawText(labels[2], labelXs[2], curve50Points.get(curve50Points.size() - 1) + offset, percentLabelPaint);
        canvas.drawText(labels[3], labelXs[3], curve85Points.get(curve85Points.size() - 1) + offset, percentLabelPaint);
        canvas.drawText(labels[4], labelXs[4], curve97Points.get(curve97Points.size() - 1) + offset, percentLabelPaint);
    }

    private void drawBand(Canvas canvas) {
        if (curve97Points.isEmpty() || curve3Points.isEmpty()) {
            return;
        }
        if (curvePath == null) {
            curvePath = new Path();
        }
        curvePath.reset();
        // The outline runs along the 97th curve left to right, then back along the 3rd curve right
        // to left, and close joins the ends; lineTo makes the band edges straight segments rather
        // than the smoothed curves.
        for (int i = 0; i < curve97Points.size(); i++) {
            if (i == 0) {
                curvePath.moveTo(xPositions.get(0), curve97Points.get(0));
            } else {
                curvePath.lineTo(xPositions.get(i), curve97Points.get(i));
            }
        }
        for (int i = curve3Points.size() - 1; i >= 0; i--) {
            curvePath.lineTo(xPositions.get(i), curve3Points.get(i));
        }
        curvePath.close();
        canvas.drawPath(curvePath, bandPaint);
    }

    private void drawRecordPoints(Canvas canvas) {
        // recordValues is null whenever the last setRecordData had no records, so nothing below
        // runs then.
        if (recordValues == null || recordValues.length == 0) {
            return;
        }
        if (recordAgeParts == null || recordAgeParts.length == 0) {
            return;
        }
        // Recomputed on each draw because originY and the scales may have changed; handleTouch
        // uses the stored result.
        computeRecordPoints();
        gridPath.reset();
        int count = Math.min(recordXPositions.size(), recordYPositions.size());
        // The line follows the caller's list order, not age order, and is skipped for a single
        // record.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    gridPath.moveTo(recordXPositions.get(i), recordYPositions.get(i));
                } else {
                    gridPath.lineTo(recordXPositions.get(i), recordYPositions.get(i));
                }
            }
            canvas.drawPath(gridPath, recordLinePaint);
        }

        for (int i = 0; i < count; i++) {
            // Dots have a 5dp radius; handleTouch accepts taps within 10dp on each axis.
            canvas.drawCircle(recordXPositions.get(i), recordYPositions.get(i), ScreenUtils.dp2px(getContext(), 5), recordPointPaint);
        }

        if (recordXPositions != null && !recordXPositions.isEmpty()) {
            // scroll offset that brings the last record into view
            float distance = ScreenUtils.getScreenWidth(getContext()) / 2.0f + recordXPositions.get(recordXPositions.size() - 1);
            distance = Math.min(distance, getWidth()) - ScreenUtils.getScreenWidth(getContext()) + ScreenUtils.dp2px(getContext(), 30);
            distance = Math.max(distance, 0);
            // Marks the last record as selected on every draw without calling the click listener.
            selectedIndex = recordXPositions.size() - 1;
            // Sent on every draw with records, not only when the data changes.
            if (scrollEndListener != null) {
                scrollEndListener.setOnScrollEndRecordListener(distance);
            }
        }
    }

    private void computeRecordPoints() {
        // The same threshold map as addCurvePoints, so records and curves share one scale.
        float startingPoint = originY - rowHeight;
        recordYPositions.clear();
        for (float k : recordValues) {
            float csvValue = k;
            float calculatedHeight;

            if (csvValue > thresholdValue) {
                calculatedHeight = startingPoint - (csvValue - thresholdValue) * upperScale;
            } else {
                calculatedHeight = originY - (csvValue - Float.valueOf(yLabels.get(0))) * lowerScale;
            }
            recordYPositions.add(calculatedHeight);
        }
        recordXPositions.clear();
        for (int[] parts : recordAgeParts) {
            // Months pick the column and days move within it. Example: 3 months 15 days with
            // columnWidth 165: originX + 495 + 15 * 165 / 31, about originX + 574.8.
            float x = originX + parts[0] * columnWidth + parts[1] * dayWidth;
            recordXPositions.add(x);
        }
    }

    private void drawTodayLine(Canvas canvas) {
        if (todayAgeParts == null || todayAgeParts.length < 2) {
            return;
        }
        // Shown up to exactly 59 months: 59 months 0 days still draws, 59 months 1 day does not.
        if (todayAgeParts[0] > 59 || (todayAgeParts[0] == 59 && todayAgeParts[1] > 0)) {
            return;
        }
        // Placed by the same months-plus-days rule as the records.
        float x = originX + todayAgeParts[0] * columnWidth + todayAgeParts[1] * dayWidth;
        gridPath.reset();
        gridPath.moveTo(x, originY);
        // Stops 4 px below the top of the vertical axis.
        gridPath.lineTo(x, topY + 4);
        canvas.drawPath(gridPath, todayLinePaint);
        // The marker sits 8dp right of the line with its bottom edge 30dp above the baseline.
        canvas.drawBitmap(currentAgeBitmap, x + ScreenUtils.dp2px(getContext(),8), 
                originY-ScreenUtils.dp2px(getContext(),30)-currentAgeBitmap.getHeight(), null);
    }

    private void handleTouch(float x, float y) {
        // Touch coordinates are relative to this view, so a non-positive value lies on or past its
        // left or top edge.
        if (x <= 0 || y <=0 ) {
            return;
        }
        if (recordXPositions == null || recordYPositions == null) {
            return;
        }
        if (recordXPositions.isEmpty() || recordYPositions.isEmpty()) {
            return;
        }

        // Each dot's hit area is a square 20dp on a side; records are tested in list order and the
        // first hit wins, so overlapping dots resolve to the earlier one.
        int limit = Math.min(recordXPositions.size(), recordYPositions.size());
        float touchRadius = ScreenUtils.dp2px(getContext(), 10);
        for (int i = 0; i < limit; i++) {
            if (x >= recordXPositions.get(i) - touchRadius && x <= recordXPositions.get(i) + touchRadius) {
                if (y >= recordYPositions.get(i) - touchRadius && y <= recordYPositions.get(i) + touchRadius) {
                    // A tap on the record that is already selected sends nothing.
                    if (selectedIndex != i) {
                        selectedIndex = i;
                        notifyRecordSelected(true);
                    }
                    return;
                }
            }
        }
        // A tap that misses every dot clears a selection and tells the listener to hide; with
        // nothing selected it does nothing. The int index is widened to long for the compare with
        // -1L, which does not change the result.
        if (selectedIndex != -1L) {
            selectedIndex = -1;
            notifyRecordSelected(false);
        }
    }

    private void notifyRecordSelected(boolean show) {
        if (clickRecordListener == null) {
            return;
        }
        // Reached from handleTouch's miss branch, where the index was just reset; the hide call
        // passes a null coordinate and empty texts.
        if (selectedIndex == -1) {
            clickRecordListener.setOnClickRecordListener(false, null, "", "", 0);
            return;
        }
        Date displayDate = null;
        // records and recordValues share the caller's order, so selectedIndex names the same
        // record in both; with no matching record the age is requested for a null date.
        if (records != null && !records.isEmpty() && selectedIndex < records.size()) {
            displayDate = new Date(records.get(selectedIndex).recordTime);
        }
        String ageText = BTDateUtils.getBabyAge(getContext(), birthday, displayDate, true);
        String params = "";
        if (recordValues != null && recordValues.length > 0 && recordValues.length > selectedIndex) {
            // Weight uses its own string and formats with 2; height and head circumference both
            // use the height string and format with 1.
            if (recordType == TYPE_RECORD_WEIGHT) {
                params = getResources().getString(
                        R.string.str_record_weight_params,
                        GrowthMgr.valueFormat2String(2, recordValues[selectedIndex])
                );
            } else {
                params = getResources().getString(
                        R.string.str_record_height_params,
                        GrowthMgr.valueFormat2String(1, recordValues[selectedIndex])
                );
            }
        }
        // The same pixel point the dot was drawn at, sent to the listener as its coordinate.
        float[] coordinate = new float[]{
                recordXPositions.get(selectedIndex),
                recordYPositions.get(selectedIndex)
        };
        // Distance from the baseline to the bottom of the view, the strip holding the month
        // labels.
        int offset = (int) (getHeight() - originY);
        clickRecordListener.setOnClickRecordListener(show, coordinate, ageText, params, offset);
    }

    /**
     * init runs on every setRecordData; the main method gets show true with the dot position, age
     * text and value text on selection, and show false with null and empty strings when cleared.
     */
    public interface OnClickRecordListener {
        void setOnClickRecordListener(boolean show, float[] coordinate, String ageText, String params, int offsetY);

        void init();
    }

    /**
     * Receives, on every draw with records, the horizontal offset at which the last record in list
     * order comes into view.
     */
    public interface OnScrollEndRecordListener {
        void setOnScrollEndRecordListener(float offsetX);
    }

    // boys' height percentile values by month (3%, 15%, 50%, 85%, 97%)
    private static float[][] boyHeightPercentiles = {
            { 46.3f, 51.1f, 54.7f, 57.6f, 60.0f, 61.9f, 63.6f, 65.1f, 66.5f, 67.7f, 69.0f, 70.2f, 71.3f,
                    72.4f, 73.4f, 74.4f, 75.4f, 76.3f, 77.2f, 78.1f, 78.9f, 79.7f, 80.5f, 81.3f, 82.1f, 82.1f,
                    82.8f, 83.5f, 84.2f, 84.9f, 85.5f, 86.2f, 86.8f, 87.4f, 88.0f, 88.5f, 89.1f, 89.7f, 90.2f,
                    90.8f, 91.3f, 91.9f, 92.4f, 92.9f, 93.4f, 93.9f, 94.4f, 94.9f, 95.4f, 95.9f, 96.4f, 96.9f,
                    97.4f, 97.9f, 98.4f, 98.8f, 99.3f, 99.8f, 100.3f, 100.8f, 101.2f },

            { 47.9f, 52.7f, 56.4f, 59.3f, 61.7f, 63.7f, 65.4f, 66.9f, 68.3f, 69.6f, 70.9f, 72.1f, 73.3f,
                    74.4f, 75.5f, 76.5f, 77.5f, 78.5f, 79.5f, 80.4f, 81.3f, 82.2f, 83.0f, 83.8f, 84.6f, 84.7f,
                    85.5f, 86.3f, 87.0f, 87.7f, 88.4f, 89.1f, 89.7f, 90.4f, 91.0f, 91.6f, 92.2f, 92.8f, 93.4f,
                    94.0f, 94.6f, 95.2f, 95.7f, 96.3f, 96.8f, 97.4f, 97.9f, 98.5f, 99.0f, 99.5f, 100.0f, 100.5f,
                    101.1f, 101.6f, 102.1f, 102.6f, 103.1f, 103.6f, 104.1f, 104.7f, 105.2f },

            { 49.9f, 54.7f, 58.4f, 61.4f, 63.9f, 65.9f, 67.6f, 69.2f, 70.6f, 72.0f, 73.3f, 74.5f, 75.7f,
                    76.9f, 78.0f, 79.1f, 80.2f, 81.2f, 82.3f, 83.2f, 84.2f, 85.1f, 86.0f, 86.9f, 87.8f, 88.0f,
                    88.8f, 89.6f, 90.4f, 91.2f, 91.9f, 92.7f, 93.4f, 94.1f, 94.8f, 95.4f, 96.1f, 96.7f, 97.4f,
                    98.0f, 98.6f, 99.2f, 99.9f, 100.4f, 101.0f, 101.6f, 102.2f, 102.8f, 103.3f, 103.9f, 104.4f,
                    105.0f, 105.6f, 106.1f, 106.7f, 107.2f, 107.8f, 108.3f, 108.9f, 109.4f, 110.0f },

            { 51.8f, 56.7f, 60.5f, 63.5f, 66.0f, 68.1f, 69.8f, 71.4f, 72.9f, 74.3f, 75.6f, 77.0f, 78.2f,
                    79.4f, 80.6f, 81.8f, 82.9f, 84.0f, 85.1f, 86.1f, 87.1f, 88.1f, 89.1f, 90.0f, 91.0f, 91.2f,
                    92.1f, 93.0f, 93.8f, 94.7f, 95.5f, 96.2f, 97.0f, 97.8f, 98.5f, 99.2f, 99.9f, 100.6f, 101.3f,
                    102.0f, 102.7f, 103.3f, 104.0f, 104.6f, 105.2f, 105.8f, 106.5f, 107.1f, 107.7f, 108.3f, 108.9f,
                    109.5f, 110.1f, 110.7f, 111.2f, 111.8f, 112.4f, 113.0f, 113.6f, 114.2f, 114.8f },

            { 53.4f, 58.4f, 62.2f, 65.3f, 67.8f, 69.9f, 71.6f, 73.2f, 74.7f, 76.2f, 77.6f, 78.9f, 80.2f,
                    81.5f, 82.7f, 83.9f, 85.1f, 86.2f, 87.3f, 88.4f, 89.5f, 90.5f, 91.6f, 92.6f, 93.6f, 93.8f,
                    94.8f, 95.7f, 96.6f, 97.5f, 98.3f, 99.2f, 100.0f, 100.8f, 101.5f, 102.3f, 103.1f, 103.8f,
                    104.5f, 105.2f, 105.9f, 106.6f, 107.3f, 108.0f, 108.6f, 109.3f, 109.9f, 110.6f, 111.2f, 111.8f,
                    112.5f, 113.1f, 113.7f, 114.3f, 115.0f, 115.6f, 116.2f, 116.8f, 117.4f, 118.1f, 118.7f } };

    /**
     * Same layout as the boy table: five rows for the 3rd, 15th, 50th, 85th and 97th percentiles,
     * one value per month from month 0; row k feeds curve3 through curve97 in that order.
     */
    private static float[][] girlHeightPercentiles = {
            //girls' height percentile values by month
            { 45.6f, 50.0f, 53.2f, 55.8f, 58.0f, 59.9f, 61.5f, 62.9f, 64.3f, 65.6f, 66.8f, 68.0f, 69.2f,
                    70.3f, 71.3f, 72.4f, 73.3f, 74.3f, 75.2f, 76.2f, 77.0f, 77.9f, 78.7f, 79.6f, 80.3f, 80.4f,
                    81.2f, 81.9f, 82.6f, 83.4f, 84.0f, 84.7f, 85.4f, 86.0f, 86.7f, 87.3f, 87.9f, 88.5f, 89.1f,
                    89.7f, 90.3f, 90.8f, 91.4f, 92.0f, 92.5f, 93.0f, 93.6f, 94.1f, 94.6f, 95.1f, 95.7f, 96.2f,
                    96.7f, 97.2f, 97.6f, 98.1f, 98.6f, 99.1f, 99.6f, 100.0f, 100.5f },
            { 47.2f, 51.7f, 55.0f, 57.6f, 59.8f, 61.7f, 63.4f, 64.9f, 66.3f, 67.6f, 68.9f, 70.2f, 71.3f,
                    72.5f, 73.6f, 74.7f, 75.7f, 76.7f, 77.7f, 78.7f, 79.6f, 80.5f, 81.4f, 82.2f, 83.1f, 83.2f,
                    84.0f, 84.8f, 85.5f, 86.3f, 87.0f, 87.7f, 88.4f, 89.1f, 89.8f, 90.5f, 91.1f, 91.7f, 92.4f,
                    93.0f, 93.6f, 94.2f, 94.8f, 95.4f, 96.0f, 96.6f, 97.2f, 97.7f, 98.3f, 98.8f, 99.4f, 99.9f,
                    100.4f, 101.0f, 101.5f, 102.0f, 102.5f, 103.0f, 103.5f, 104.0f, 104.5f },
            { 49.1f, 53.7f, 57.1f, 59.8f, 62.1f, 64.0f, 65.7f, 67.3f, 68.7f, 70.1f, 71.5f, 72.8f, 74.0f,
                    75.2f, 76.4f, 77.5f, 78.6f, 79.7f, 80.7f, 81.7f, 82.7f, 83.7f, 84.6f, 85.5f, 86.4f, 86.6f,
                    87.4f, 88.3f, 89.1f, 89.9f, 90.7f, 91.4f, 92.2f, 92.9f, 93.6f, 94.4f, 95.1f, 95.7f, 96.4f,
                    97.1f, 97.7f, 98.4f, 99.0f, 99.7f, 100.3f, 100.9f, 101.5f, 102.1f, 102.7f, 103.3f, 103.9f,
                    104.5f, 105.0f, 105.6f, 106.2f, 106.7f, 107.3f, 107.8f, 108.4f, 108.9f, 109.4f },
            { 51.1f, 55.7f, 59.2f, 62.0f, 64.3f, 66.3f, 68.1f, 69.7f, 71.2f, 72.6f, 74.0f, 75.4f, 76.7f,
                    77.9f, 79.2f, 80.3f, 81.5f, 82.6f, 83.7f, 84.8f, 85.8f, 86.8f, 87.8f, 88.8f, 89.8f, 90.0f,
                    90.9f, 91.8f, 92.7f, 93.5f, 94.3f, 95.2f, 95.9f, 96.7f, 97.5f, 98.3f, 99.0f, 99.7f, 100.5f,
                    101.2f, 101.9f, 102.6f, 103.3f, 103.9f, 104.6f, 105.3f, 105.9f, 106.6f, 107.2f, 107.8f, 108.4f,
                    109.1f, 109.7f, 110.3f, 110.9f, 111.5f, 112.1f, 112.6f, 113.2f, 113.8f, 114.4f },
            { 52.7f, 57.4f, 60.9f, 63.8f, 66.2f, 68.2f, 70.0f, 71.6f, 73.2f, 74.7f, 76.1f, 77.5f, 78.9f,
                    80.2f, 81.4f, 82.7f, 83.9f, 85.0f, 86.2f, 87.3f, 88.4f, 89.4f, 90.5f, 91.5f, 92.5f, 92.8f,
                    93.7f, 94.6f, 95.6f, 96.4f, 97.3f, 98.2f, 99.0f, 99.8f, 100.6f, 101.4f, 102.2f, 103.0f, 103.7f,
                    104.5f, 105.2f, 106.0f, 106.7f, 107.4f, 108.1f, 108.8f, 109.5f, 110.2f, 110.8f, 111.5f, 112.1f,
                    112.8f, 113.4f, 114.1f, 114.7f, 115.3f, 116.0f, 116.6f, 117.2f, 117.8f, 118.4f } };

    /**
     * Weights on the same scale as weightAxisValues; setRecordData reads the last row at index
     * length - 2 to choose the axis.
     */
    private static float[][] boyWeightPercentiles = {
            //boys' weight percentile values by month
            { 2.5f, 3.4f, 4.4f, 5.1f, 5.6f, 6.1f, 6.4f, 6.7f, 7.0f, 7.2f, 7.5f, 7.7f, 7.8f, 8.0f, 8.2f, 8.4f, 8.5f,
                    8.7f, 8.9f, 9.0f, 9.2f, 9.3f, 9.5f, 9.7f, 9.8f, 10.0f, 10.1f, 10.2f, 10.4f, 10.5f, 10.7f, 10.8f,
                    10.9f, 11.1f, 11.2f, 11.3f, 11.4f, 11.6f, 11.7f, 11.8f, 11.9f, 12.1f, 12.2f, 12.3f, 12.4f, 12.5f,
                    12.7f, 12.8f, 12.9f, 13.0f, 13.1f, 13.3f, 13.4f, 13.5f, 13.6f, 13.7f, 13.8f, 13.9f, 14.1f, 14.2f,
                    14.3f },
            { 2.9f, 3.9f, 4.9f, 5.6f, 6.2f, 6.7f, 7.1f, 7.4f, 7.7f, 7.9f, 8.2f, 8.4f, 8.6f, 8.8f, 9.0f, 9.2f, 9.4f,
                    9.6f, 9.7f, 9.9f, 10.1f, 10.3f, 10.5f, 10.6f, 10.8f, 11.0f, 11.1f, 11.3f, 11.5f, 11.6f, 11.8f,
                    11.9f, 12.1f, 12.2f, 12.4f, 12.5f, 12.7f, 12.8f, 12.9f, 13.1f, 13.2f, 13.4f, 13.5f, 13.6f, 13.8f,
                    13.9f, 14.1f, 14.2f, 14.3f, 14.5f, 14.6f, 14.7f, 14.9f, 15.0f, 15.2f, 15.3f, 15.4f, 15.6f, 15.7f,
                    15.8f, 16.0f },
            { 3.3f, 4.5f, 5.6f, 6.4f, 7.0f, 7.5f, 7.9f, 8.3f, 8.6f, 8.9f, 9.2f, 9.4f, 9.6f, 9.9f, 10.1f, 10.3f,
                    10.5f, 10.7f, 10.9f, 11.1f, 11.3f, 11.5f, 11.8f, 12.0f, 12.2f, 12.4f, 12.5f, 12.7f, 12.9f, 13.1f,
                    13.3f, 13.5f, 13.7f, 13.8f, 14.0f, 14.2f, 14.3f, 14.5f, 14.7f, 14.8f, 15.0f, 15.2f, 15.3f, 15.5f,
                    15.7f, 15.8f, 16.0f, 16.2f, 16.3f, 16.5f, 16.7f, 16.8f, 17.0f, 17.2f, 17.3f, 17.5f, 17.7f, 17.8f,
                    18.0f, 18.2f, 18.3f },
            { 3.9f, 5.1f, 6.3f, 7.2f, 7.9f, 8.4f, 8.9f, 9.3f, 9.6f, 10.0f, 10.3f, 10.5f, 10.8f, 11.1f, 11.3f, 11.6f,
                    11.8f, 12.0f, 12.3f, 12.5f, 12.7f, 13.0f, 13.2f, 13.4f, 13.7f, 13.9f, 14.1f, 14.4f, 14.6f, 14.8f,
                    15.0f, 15.2f, 15.5f, 15.7f, 15.9f, 16.1f, 16.3f, 16.5f, 16.7f, 16.9f, 17.1f, 17.3f, 17.5f, 17.7f,
                    17.9f, 18.1f, 18.3f, 18.5f, 18.7f, 18.9f, 19.1f, 19.3f, 19.5f, 19.7f, 19.9f, 20.1f, 20.3f, 20.5f,
                    20.7f, 20.9f, 21.1f },
            { 4.3f, 5.7f, 7.0f, 7.9f, 8.6f, 9.2f, 9.7f, 10.2f, 10.5f, 10.9f, 11.2f, 11.5f, 11.8f, 12.1f, 12.4f, 12.7f,
                    12.9f, 13.2f, 13.5f, 13.7f, 14.0f, 14.3f, 14.5f, 14.8f, 15.1f, 15.3f, 15.6f, 15.9f, 16.1f, 16.4f,
                    16.6f, 16.9f, 17.1f, 17.3f, 17.6f, 17.8f, 18.0f, 18.3f, 18.5f, 18.7f, 19.0f, 19.2f, 19.4f, 19.7f,
                    19.9f, 20.1f, 20.4f, 20.6f, 20.9f, 21.1f, 21.3f, 21.6f, 21.8f, 22.1f, 22.3f, 22.5f, 22.8f, 23.0f,
                    23.3f, 23.5f, 23.8f } };

    /**
     * Girls' weights, same row order; the girl table is used whenever Utils.isMan is false.
     */
    private static float[][] girlWeightPercentiles = {
            { 2.4f, 3.2f, 4.0f, 4.6f, 5.1f, 5.5f, 5.8f, 6.1f, 6.3f, 6.6f, 6.8f, 7.0f, 7.1f, 7.3f, 7.5f, 7.7f, 7.8f,
                    8.0f, 8.2f, 8.3f, 8.5f, 8.7f, 8.8f, 9.0f, 9.2f, 9.3f, 9.5f, 9.6f, 9.8f, 10.0f, 10.1f, 10.3f, 10.4f,
                    10.5f, 10.7f, 10.8f, 11.0f, 11.1f, 11.2f, 11.4f, 11.5f, 11.6f, 11.8f, 11.9f, 12.0f, 12.1f, 12.3f,
                    12.4f, 12.5f, 12.6f, 12.8f, 12.9f, 13.0f, 13.1f, 13.2f, 13.4f, 13.5f, 13.6f, 13.7f, 13.8f, 14.0f },
            { 2.8f, 3.6f, 4.5f, 5.1f, 5.6f, 6.1f, 6.4f, 6.7f, 7.0f, 7.3f, 7.5f, 7.7f, 7.9f, 8.1f, 8.3f, 8.5f, 8.7f,
                    8.8f, 9.0f, 9.2f, 9.4f, 9.6f, 9.8f, 9.9f, 10.1f, 10.3f, 10.5f, 10.7f, 10.8f, 11.0f, 11.2f, 11.3f,
                    11.5f, 11.7f, 11.8f, 12.0f, 12.1f, 12.3f, 12.5f, 12.6f, 12.8f, 12.9f, 13.1f, 13.2f, 13.4f, 13.5f,
                    13.7f, 13.8f, 14.0f, 14.1f, 14.3f, 14.4f, 14.5f, 14.7f, 14.8f, 15.0f, 15.1f, 15.3f, 15.4f, 15.5f,
                    15.7f },
            { 3.2f, 4.2f, 5.1f, 5.8f, 6.4f, 6.9f, 7.3f, 7.6f, 7.9f, 8.2f, 8.5f, 8.7f, 8.9f, 9.2f, 9.4f, 9.6f, 9.8f,
                    10.0f, 10.2f, 10.4f, 10.6f, 10.9f, 11.1f, 11.3f, 11.5f, 11.7f, 11.9f, 12.1f, 12.3f, 12.5f, 12.7f,
                    12.9f, 13.1f, 13.3f, 13.5f, 13.7f, 13.9f, 14.0f, 14.2f, 14.4f, 14.6f, 14.8f, 15.0f, 15.2f, 15.3f,
                    15.5f, 15.7f, 15.9f, 16.1f, 16.3f, 16.4f, 16.6f, 16.8f, 17.0f, 17.2f, 17.3f, 17.5f, 17.7f, 17.9f,
                    18.0f, 18.2f },
            { 3.7f, 4.8f, 5.9f, 6.7f, 7.3f, 7.8f, 8.3f, 8.7f, 9.0f, 9.3f, 9.6f, 9.9f, 10.2f, 10.4f, 10.7f, 10.9f,
                    11.2f, 11.4f, 11.6f, 11.9f, 12.1f, 12.4f, 12.6f, 12.8f, 13.1f, 13.3f, 13.6f, 13.8f, 14.0f, 14.3f,
                    14.5f, 14.7f, 15.0f, 15.2f, 15.4f, 15.7f, 15.9f, 16.1f, 16.3f, 16.6f, 16.8f, 17.0f, 17.3f, 17.5f,
                    17.7f, 17.9f, 18.2f, 18.4f, 18.6f, 18.9f, 19.1f, 19.3f, 19.5f, 19.8f, 20.0f, 20.2f, 20.4f, 20.7f,
                    20.9f, 21.1f, 21.3f },
            { 4.2f, 5.4f, 6.5f, 7.4f, 8.1f, 8.7f, 9.2f, 9.6f, 10.0f, 10.4f, 10.7f, 11.0f, 11.3f, 11.6f, 11.9f, 12.2f,
                    12.5f, 12.7f, 13.0f, 13.3f, 13.5f, 13.8f, 14.1f, 14.3f, 14.6f, 14.9f, 15.2f, 15.4f, 15.7f, 16.0f,
                    16.2f, 16.5f, 16.8f, 17.0f, 17.3f, 17.6f, 17.8f, 18.1f, 18.4f, 18.6f, 18.9f, 19.2f, 19.5f, 19.7f,
                    20.0f, 20.3f, 20.6f, 20.8f, 21.1f, 21.4f, 21.7f, 22.0f, 22.2f, 22.5f, 22.8f, 23.1f, 23.3f, 23.6f,
                    23.9f, 24.2f, 24.4f } };

    /**
     * Head sizes on the scale of headAxisValues; the top row decides between the two head axes.
     */
    private static float[][] boyHeadPercentiles = {//boys' head percentile values by month
            { 32.1f, 35.1f, 36.9f, 38.3f, 39.4f, 40.3f, 41.0f, 41.7f, 42.2f, 42.6f, 43.0f, 43.4f, 43.6f, 43.9f,
                    44.1f, 44.3f, 44.5f, 44.7f, 44.9f, 45.0f, 45.2f, 45.3f, 45.4f, 45.6f, 45.7f, 45.8f, 45.9f, 46.0f,
                    46.1f, 46.2f, 46.3f, 46.4f, 46.5f, 46.6f, 46.6f, 46.7f, 46.8f, 46.9f, 46.9f, 47.0f, 47.0f, 47.1f,
                    47.2f, 47.2f, 47.3f, 47.3f, 47.4f, 47.4f, 47.5f, 47.5f, 47.5f, 47.6f, 47.6f, 47.7f, 47.7f, 47.7f,
                    47.8f, 47.8f, 47.9f, 47.9f, 47.9f },
            { 33.1f, 36.1f, 37.9f, 39.3f, 40.4f, 41.3f, 42.1f, 42.7f, 43.2f, 43.7f, 44.1f, 44.4f, 44.7f, 45.0f,
                    45.2f, 45.5f, 45.6f, 45.8f, 46.0f, 46.2f, 46.3f, 46.4f, 46.6f, 46.7f, 46.8f, 47.0f, 47.1f, 47.2f,
                    47.3f, 47.4f, 47.5f, 47.6f, 47.7f, 47.8f, 47.8f, 47.9f, 48.0f, 48.1f, 48.1f, 48.2f, 48.3f, 48.3f,
                    48.4f, 48.4f, 48.5f, 48.5f, 48.6f, 48.6f, 48.7f, 48.7f, 48.8f, 48.8f, 48.9f, 48.9f, 49.0f, 49.0f,
                    49.0f, 49.1f, 49.1f, 49.2f, 49.2f },
            { 34.5f, 37.3f, 39.1f, 40.5f, 41.6f, 42.6f, 43.3f, 44.0f, 44.5f, 45.0f, 45.4f, 45.8f, 46.1f, 46.3f,
                    46.6f, 46.8f, 47.0f, 47.2f, 47.4f, 47.5f, 47.7f, 47.8f, 48.0f, 48.1f, 48.3f, 48.4f, 48.5f, 48.6f,
                    48.7f, 48.8f, 48.9f, 49.0f, 49.1f, 49.2f, 49.3f, 49.4f, 49.5f, 49.5f, 49.6f, 49.7f, 49.7f, 49.8f,
                    49.9f, 49.9f, 50.0f, 50.1f, 50.1f, 50.2f, 50.2f, 50.3f, 50.3f, 50.4f, 50.4f, 50.4f, 50.5f, 50.5f,
                    50.6f, 50.6f, 50.7f, 50.7f, 50.7f },
            { 35.8f, 38.5f, 40.3f, 41.7f, 42.9f, 43.8f, 44.6f, 45.3f, 45.8f, 46.3f, 46.7f, 47.1f, 47.4f, 47.7f,
                    47.9f, 48.2f, 48.4f, 48.6f, 48.7f, 48.9f, 49.1f, 49.2f, 49.4f, 49.5f, 49.7f, 49.8f, 49.9f, 50.0f,
                    50.2f, 50.3f, 50.4f, 50.5f, 50.6f, 50.7f, 50.8f, 50.8f, 50.9f, 51.0f, 51.1f, 51.2f, 51.2f, 51.3f,
                    51.4f, 51.4f, 51.5f, 51.6f, 51.6f, 51.7f, 51.7f, 51.8f, 51.8f, 51.9f, 51.9f, 52.0f, 52.0f, 52.1f,
                    52.1f, 52.2f, 52.2f, 52.2f, 52.3f },
            { 36.9f, 39.5f, 41.3f, 42.7f, 43.9f, 44.8f, 45.6f, 46.3f, 46.9f, 47.4f, 47.8f, 48.2f, 48.5f, 48.8f,
                    49.0f, 49.3f, 49.5f, 49.7f, 49.9f, 50.0f, 50.2f, 50.4f, 50.5f, 50.7f, 50.8f, 50.9f, 51.1f, 51.2f,
                    51.3f, 51.4f, 51.6f, 51.7f, 51.8f, 51.9f, 52.0f, 52.0f, 52.1f, 52.2f, 52.3f, 52.4f, 52.4f, 52.5f,
                    52.6f, 52.7f, 52.7f, 52.8f, 52.8f, 52.9f, 53.0f, 53.0f, 53.1f, 53.1f, 53.2f, 53.2f, 53.3f, 53.3f,
                    53.4f, 53.4f, 53.5f, 53.5f, 53.5f } };
    /**
     * Girls' head sizes, same five-row order as every other percentile table.
     */
    private static float[][] girlHeadPercentiles = {//girls' head percentile values by month
            { 31.7f, 34.3f, 36.0f, 37.2f, 38.2f, 39.0f, 39.7f, 40.4f, 40.9f, 41.3f, 41.7f, 42.0f, 42.3f, 42.6f,
                    42.9f, 43.1f, 43.3f, 43.5f, 43.6f, 43.8f, 44.0f, 44.1f, 44.3f, 44.4f, 44.6f, 44.7f, 44.8f, 44.9f,
                    45.1f, 45.2f, 45.3f, 45.4f, 45.5f, 45.6f, 45.7f, 45.8f, 45.9f, 45.9f, 46.0f, 46.1f, 46.2f, 46.2f,
                    46.3f, 46.4f, 46.4f, 46.5f, 46.5f, 46.6f, 46.7f, 46.7f, 46.8f, 46.8f, 46.9f, 46.9f, 47.0f, 47.0f,
                    47.1f, 47.1f, 47.2f, 47.2f, 47.2f },
            { 32.7f, 35.3f, 37.0f, 38.2f, 39.3f, 40.1f, 40.8f, 41.5f, 42.0f, 42.4f, 42.8f, 43.2f, 43.5f, 43.8f,
                    44.0f, 44.2f, 44.4f, 44.6f, 44.8f, 45.0f, 45.1f, 45.3f, 45.4f, 45.6f, 45.7f, 45.9f, 46.0f, 46.1f,
                    46.3f, 46.4f, 46.5f, 46.6f, 46.7f, 46.8f, 46.9f, 47.0f, 47.0f, 47.1f, 47.2f, 47.3f, 47.4f, 47.4f,
                    47.5f, 47.6f, 47.6f, 47.7f, 47.7f, 47.8f, 47.9f, 47.9f, 48.0f, 48.0f, 48.1f, 48.1f, 48.2f, 48.2f,
                    48.3f, 48.3f, 48.4f, 48.4f, 48.4f },
            { 33.9f, 36.5f, 38.3f, 39.5f, 40.6f, 41.5f, 42.2f, 42.8f, 43.4f, 43.8f, 44.2f, 44.6f, 44.9f, 45.2f,
                    45.4f, 45.7f, 45.9f, 46.1f, 46.2f, 46.4f, 46.6f, 46.7f, 46.9f, 47.0f, 47.2f, 47.3f, 47.5f, 47.6f,
                    47.7f, 47.8f, 47.9f, 48.0f, 48.1f, 48.2f, 48.3f, 48.4f, 48.5f, 48.6f, 48.7f, 48.7f, 48.8f, 48.9f,
                    49.0f, 49.0f, 49.1f, 49.2f, 49.2f, 49.3f, 49.3f, 49.4f, 49.4f, 49.5f, 49.5f, 49.6f, 49.6f, 49.7f,
                    49.7f, 49.8f, 49.8f, 49.9f, 49.9f },
            { 35.1f, 37.8f, 39.5f, 40.8f, 41.9f, 42.8f, 43.5f, 44.2f, 44.7f, 45.2f, 45.6f, 46.0f, 46.3f, 46.6f,
                    46.8f, 47.1f, 47.3f, 47.5f, 47.7f, 47.8f, 48.0f, 48.2f, 48.3f, 48.5f, 48.6f, 48.8f, 48.9f, 49.0f,
                    49.2f, 49.3f, 49.4f, 49.5f, 49.6f, 49.7f, 49.8f, 49.9f, 50.0f, 50.1f, 50.1f, 50.2f, 50.3f, 50.4f,
                    50.4f, 50.5f, 50.6f, 50.6f, 50.7f, 50.7f, 50.8f, 50.9f, 50.9f, 51.0f, 51.0f, 51.1f, 51.1f, 51.2f,
                    51.2f, 51.3f, 51.3f, 51.4f, 51.4f },
            { 36.1f, 38.8f, 40.5f, 41.9f, 43.0f, 43.9f, 44.6f, 45.3f, 45.9f, 46.3f, 46.8f, 47.1f, 47.5f, 47.7f,
                    48.0f, 48.2f, 48.5f, 48.7f, 48.8f, 49.0f, 49.2f, 49.4f, 49.5f, 49.7f, 49.8f, 49.9f, 50.1f, 50.2f,
                    50.3f, 50.5f, 50.6f, 50.7f, 50.8f, 50.9f, 51.0f, 51.1f, 51.2f, 51.3f, 51.3f, 51.4f, 51.5f, 51.6f,
                    51.6f, 51.7f, 51.8f, 51.8f, 51.9f, 51.9f, 52.0f, 52.1f, 52.1f, 52.2f, 52.2f, 52.3f, 52.3f, 52.4f,
                    52.4f, 52.5f, 52.5f, 52.6f, 52.6f } };

}

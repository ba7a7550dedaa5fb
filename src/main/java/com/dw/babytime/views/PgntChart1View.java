/*
 * Draws a pregnancy weight chart that scrolls sideways, with week labels along the bottom and
 * weight rows up the left. Recorded weights appear as a connected line of dots, with a shaded band
 * between suggested high and low weights, a dashed marker at the current week, and a bubble for a
 * tapped point. setRecordData turns records and ranges into week/weight pairs and axis labels, and
 * onSizeChanged derives column and row spacing, header height and scroll limits from those labels,
 * so data is expected before the view is first sized. Each onDraw runs drawPlotGrid first because
 * it clamps scrollOffset and sets plotBottom and plotRight, which every later step reads to map
 * weeks and weights to pixels. Dragging, flinging through a runnable on the shared application
 * handler, and tapping all work by changing scrollOffset or selectedIndex and calling invalidate.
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
import com.dw.babytime.util.growth.GrowthPoint;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PgntChart1View extends View {
    /**
     * Right padding in raw pixels, not dp, left after the last week column so the final label is
     * not flush with the view edge.
     */
    private static final int MAX_INDEX_OFFSET = 50;
    /**
     * Left margin in dp reserved for the weight labels; it is also the largest scrollOffset, which
     * places week 0 just right of the labels.
     */
    private static final int MAX_LEFT_OFFSET = 30;
    /**
     * Recorded weights, parallel to pointWeeks: index i of both arrays comes from the same record.
     */
    private float[] weights;
    /**
     * For each record, the pair returned by BTDateUtils.getPgntWeek; index 0 is the week, and
     * weekToX places each unit of index 1 at one seventh of a week's width.
     */
    private int[][] pointWeeks;
    /**
     * Same kind of week pair for the current time, used only by the today marker.
     */
    private int[] todayWeek;
    private List<GrowthPoint> growthPoints;
    private Date edcTime;
    /**
     * X-axis labels: every 4 weeks up to 12, then every 2 weeks; each label starts one weekSpacing
     * column.
     */
    private List<String> weekLabels;
    /**
     * Y-axis labels: "0", then 40.0 to 80.0 in steps of 5; the first is never drawn and the rest
     * sit one rowSpacing apart.
     */
    private List<String> weightLabels;
    /**
     * Suggested upper bound as {week, value} pairs already scaled to the axis; lowRange holds the
     * lower bound for the same entries.
     */
    private float[][] highRange;
    private float[][] lowRange;
    /**
     * Screen coordinates of the range pairs, rebuilt on each draw since scrollOffset and
     * plotBottom move.
     */
    private float[][] highRangePoints;
    private float[][] lowRangePoints;
    /**
     * Index into pointXs/pointYs of the tapped record, or -1 for none.
     */
    private int selectedIndex = -1;
    /**
     * Screen positions of the record dots, refreshed while drawing the curve and read by tap hit
     * testing and the bubble.
     */
    private List<Float> pointXs = new ArrayList<>();
    private List<Float> pointYs = new ArrayList<>();
    private float lastTouchX = 0f;
    /**
     * X position of the first week label; drawPlotGrid keeps it between minScrollOffset and
     * maxScrollOffset.
     */
    private float scrollOffset = 0f;
    private float minScrollOffset = 0f;
    private float maxScrollOffset = 0f;
    /**
     * Pixel width of one label column; columns before week 12 span 4 weeks and later ones 2, so a
     * week has no fixed width.
     */
    private float weekSpacing;
    /**
     * Pixel height of one weight row; starts equal to weekSpacing and shrinks only when nine rows
     * plus header and axis text would not fit.
     */
    private float rowSpacing;
    private float baseWeight;
    private float weightStep;
    /**
     * Pixels per weight unit above baseWeight, where each row spans weightStep; belowScale
     * squeezes 0 to baseWeight into the bottom row.
     */
    private float aboveScale;
    private float belowScale;
    /**
     * Baseline of the week axis, recomputed in drawPlotGrid from plotTop and the row count.
     */
    private float plotBottom = 0f;
    /**
     * Right end of the grid lines, never less than the view width.
     */
    private float plotRight = 0f;
    /**
     * Top of the plot, just under the two header lines.
     */
    private float plotTop = 0f;
    private String weightUnitLabel = "";
    private String rangeLabel = "";

    //网格线：横线和竖线
    private Paint gridPaint;
    //头部文字画笔
    private Paint headerTextPaint;
    //横轴和左侧纵轴画笔
    private Paint axisTextPaint;
    //虚线画笔
    private Paint dashPaint;
    /**
     * Outline of the suggested band.
     */
    private Paint bandPaint;
    /**
     * Translucent fill drawn between the two band outlines.
     */
    private Paint bandFillPaint;
    private Paint weightLinePaint;
    private Paint pointPaint;
    /**
     * Dashed vertical line for today, also reused for the line under a selected point's bubble.
     */
    private Paint todayLinePaint;
    private Paint todayTextPaint;
    private Paint todayFillPaint;
    private Paint ageTextPaint;
    private Paint weightTextPaint;
    /**
     * The bubble paints fill the selected point's box with the background color and then outline
     * it.
     */
    private Paint bubbleFillPaint;
    private Paint bubbleStrokePaint;

    public PgntChart1View(Context context) {
        this(context, null);
    }

    public PgntChart1View(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntChart1View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init(context, attrs, defStyleAttr);
        initPaints();
    }

    private String recordParam;

    /**
     * Rebuilds every chart input and then redraws; spacing and scroll limits are not recomputed
     * here, only in onSizeChanged. recordParam is formatted into the range header, and
     * selectedIndex is reset so an old selection does not index the new points.
     */
    public void setRecordData(List<GrowthPoint> recordList, @NonNull BabyData currentBaby, List<PregnantWeightSuggestRange> ranges, String recordParam) {
        this.recordParam = recordParam.isEmpty() ? "" : recordParam;
        this.weightUnitLabel = getResources().getString(R.string.str_record_chat_y_weight_text);
        this.rangeLabel = getResources().getString(R.string.str_record_pgnt_chat_y_range_param,  recordParam);
        selectedIndex = -1;
        // The chart span is measured to now, or to the last record's time when that record lies in
        // the future.
        Calendar recordTime = Calendar.getInstance();
        if (recordList != null && !recordList.isEmpty()) {
            growthPoints = recordList;
            GrowthPoint point = recordList.get(recordList.size() - 1);
            if (point.recordTime > System.currentTimeMillis()) {
                recordTime.setTimeInMillis(point.recordTime);
            }
        }
        // Kept for the bubble's age text; each record's week is measured against it.
        edcTime = currentBaby.getEdcTime();
        Calendar edcTimeCalendar = Calendar.getInstance();
        edcTimeCalendar.setTime(currentBaby.getEdcTime());
        int pgntWeek = BTDateUtils.getPgntWeek(edcTimeCalendar.getTime(), recordTime.getTime())[0];
        // Label count is 4 labels for weeks 0 to 12, one more per 2 weeks past week 12, plus 4
        // ahead. At week 20: 4 + (20 − 12) / 2 + 4 = 12 labels, ending at "28"; before week 12
        // there are 8, ending at "20".
        int maxWeek = 4;
        if (pgntWeek >= 12) {
            maxWeek += ((pgntWeek - 12) / 2);
        }
        maxWeek += 4;
        // Any count of 19 or more becomes 19, so the last label never passes "42".
        if (maxWeek > 18) {
            maxWeek = 19;
        }
        if (weekLabels == null) {
            weekLabels = new ArrayList<>();
        }
        weekLabels.clear();
        for (int i = 0; i < maxWeek; i++) {
            // Indexes 0 to 3 give 0, 4, 8, 12; from index 4 on, (i − 3) × 2 + 12 gives 14, 16, 18
            // and so on.
            if (i < 4) {
                weekLabels.add(String.valueOf(i * 4));
            } else {
                weekLabels.add(String.valueOf((i - 3) * 2 + 12));
            }
        }
        // Cleared first so a null or empty record list draws no curve.
        weights = null;
        if (recordList != null && !recordList.isEmpty()) {
            weights = new float[recordList.size()];
            for (int i = 0; i < recordList.size(); ++i) {
                weights[i] = recordList.get(i).value;
            }
            pointWeeks = new int[recordList.size()][2];
            // If a date conversion throws, the remaining entries keep their initial {0, 0} and
            // plot at week 0.
            try {
                for (int i = 0; i < recordList.size(); ++i) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(recordList.get(i).recordTime);
                    pointWeeks[i] = BTDateUtils.getPgntWeek(edcTimeCalendar.getTime(), calendar.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Calendar currentTime = Calendar.getInstance();
        // The current week drives the dashed today marker regardless of the records.
        todayWeek = BTDateUtils.getPgntWeek(edcTimeCalendar.getTime(), currentTime.getTime());


        baseWeight = 40f;
        weightStep = 5f;
        if (weightLabels == null) {
            weightLabels = new ArrayList<>();
        }
        weightLabels.clear();
        weightLabels.add("0");
        // String.valueOf on a float gives labels such as "40.0" and "45.0"; with the leading "0"
        // there are 10 labels and 9 rows.
        for (int i = 0; i < 9; i++) {
            String val = String.valueOf(baseWeight + i * weightStep);
            weightLabels.add(val);
        }

        if (ranges != null && !ranges.isEmpty()) {
            // Entries read: last week label plus 2, at most 43, and no more than the list holds.
            // With the last label "28", up to 30 entries are read.
            int rangeSize = Integer.valueOf(weekLabels.get(weekLabels.size() - 1)) + 2;
            rangeSize = Math.min(43, rangeSize);
            int baseRangeSize = Math.min(rangeSize, ranges.size());
            highRange = new float[baseRangeSize][2];
            lowRange = new float[baseRangeSize][2];
            for (int i = 0; i < baseRangeSize; ++i) {
                PregnantWeightSuggestRange range = ranges.get(i);
                // An incomplete entry is skipped and keeps {0, 0}, which maps to week 0 and weight
                // 0 at the bottom-left corner.
                if (range == null || range.getWeek() == null || range.getHighWeight() == null || range.getLowWeight() == null) {
                    continue;
                }
                highRange[i][0] = range.getWeek();
                // Range weights are divided by 1000 before mapRangePoint compares them with
                // baseWeight.
                highRange[i][1] = range.getHighWeight() / 1000f;
                lowRange[i][0] = range.getWeek();
                lowRange[i][1] = range.getLowWeight() / 1000f;
            }
        }

        invalidate();
    }


    /**
     * Reads weekLabels and the header strings, so setRecordData should already have run. Six
     * columns fit beside the left margin: at width 1080 px and density 3, weekSpacing = (1080 −
     * 90) / 6 = 165.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        weekSpacing = (w - ScreenUtils.dp2px(getContext(), MAX_LEFT_OFFSET)) / 6f;
        rowSpacing = weekSpacing;

        Rect weightTextRect = new Rect();
        headerTextPaint.getTextBounds(weightUnitLabel, 0, weightUnitLabel.length(), weightTextRect);
        Rect rangeTextRect = new Rect();
        headerTextPaint.getTextBounds(rangeLabel, 0, rangeLabel.length(), rangeTextRect);
        plotTop = weightTextRect.height() + rangeTextRect.height() + ScreenUtils.dp2px(getContext(), 12) * 2 + ScreenUtils.dp2px(getContext(), 5);

        Rect xaxisRect = new Rect();
        axisTextPaint.getTextBounds(weekLabels.get(0), 0, weekLabels.get(0).length(), xaxisRect);
        Rect segmentTextRect = new Rect();
        String segmentText = "Pregnancy Week";
        axisTextPaint.getTextBounds(segmentText, 0, segmentText.length(), segmentTextRect);

        // If nine rows, the header, the 30 px top gap, axis text and gaps exceed the height,
        // rowSpacing is solved from what remains so the grid fits vertically, while columns keep
        // their width.
        if ((weightLabels.size() - 1) * rowSpacing + plotTop + xaxisRect.height() + 30f + 10f + ScreenUtils.dp2px(getContext(), 5) + segmentTextRect.height() > h) {
            rowSpacing = (h - plotTop - xaxisRect.height() - 30f - 10f - ScreenUtils.dp2px(getContext(), 5) - segmentTextRect.height()) / (weightLabels.size() - 1);
        }
        maxScrollOffset = ScreenUtils.dp2px(getContext(), MAX_LEFT_OFFSET);
        // The lowest scroll puts the last label 50 px from the right edge: with 12 labels, 1080 −
        // 50 − 11 × 165 = −785.
        minScrollOffset = w - MAX_INDEX_OFFSET - (weekLabels.size() - 1) * weekSpacing;
        // Every resize scrolls back to week 0.
        scrollOffset = maxScrollOffset;
        // With rowSpacing 165, each unit above 40 takes 33 px and each unit below takes 4.125 px.
        aboveScale = rowSpacing / weightStep;
        belowScale = rowSpacing / baseWeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Order matters: drawPlotGrid sets plotBottom, plotRight and the clamped scrollOffset used by
     * the rest, and drawWeightLabels comes last so its white strip hides whatever scrolled under
     * the left margin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPlotGrid(canvas);
        drawWeekLabels(canvas);
        drawSuggestedRange(canvas);
        drawWeightCurve(canvas);
        drawTodayMarker(canvas);
        drawSelectedPoint(canvas);
        drawWeightLabels(canvas);
    }

    /**
     * Each event goes to the gesture detector first so a fling can be recognised; returning true
     * every time keeps the whole gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            // A new touch ends any running fling by zeroing its velocity; the runnable then stops
            // itself on its next tick.
            case MotionEvent.ACTION_DOWN:
                lastTouchX = touchX;
                flingVelocity = 0f;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = touchX - lastTouchX;
                if (dx != 0) {
                    scrollOffset += dx;
                    // Only the right end is limited here, keeping the last column plus 50 px at or
                    // past the right edge; scrolling too far right is pulled back by drawPlotGrid
                    // on the next draw.
                    if (scrollOffset + (weekLabels.size() - 1) * weekSpacing + MAX_INDEX_OFFSET < getWidth()) {
                        scrollOffset = getWidth() - MAX_INDEX_OFFSET - (weekLabels.size() - 1) * weekSpacing;
                    }
                    lastTouchX = touchX;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Every lift, including the end of a drag, tries to select a dot under the finger.
                selectPointAt(touchX, touchY);
                return true;
        }
        return true;
    }

    /**
     * Signed horizontal fling speed in pixels per second; a negative value moves the content left.
     */
    private float flingVelocity = 0;
    /**
     * Each tick, about 33 ms apart, moves by velocity / 30, close to that interval's travel, then
     * decays by 3%. From 3000 the first step is 100 px and the next 97 px; speed falls below 10
     * after about 188 ticks, roughly six seconds, unless a scroll limit is reached first.
     */
    private Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOffset += flingVelocity / 30.0f;
            flingVelocity *= 0.97;
            if (Math.abs(flingVelocity) < 10.0f) {
                flingVelocity = 0;
            }
            invalidate();

            // Passing either scroll limit ends the fling; the overshoot of this last step is
            // clamped by drawPlotGrid when the queued redraw runs.
            if (scrollOffset > ScreenUtils.dp2px(getContext(), MAX_LEFT_OFFSET)) {
                MyApplication.mHandler.removeCallbacks(this);
                return;
            }

            if ((scrollOffset + (weekLabels.size() - 1) * weekSpacing + MAX_INDEX_OFFSET) < getWidth()) {
                MyApplication.mHandler.removeCallbacks(this);
                return;
            }

            if (flingVelocity == 0) {
                MyApplication.mHandler.removeCallbacks(this);
            } else {
                MyApplication.mHandler.postDelayed(this, 33);
            }
        }
    };
    /**
     * Built in a field initializer, which runs right after the View constructor returns from
     * super, so getContext() already holds the context here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Direction comes from where the gesture started and ended, and only the size of
            // velocityX is used.
            if (e1.getX() > e2.getX()) {
                // 向左滑动
                flingVelocity = 0 - Math.abs(velocityX);
            } else {
                // 向右滑动
                flingVelocity = Math.abs(velocityX);
            }
            // 启动惯性
            MyApplication.mHandler.removeCallbacks(flingRunnable);
            // Removing any pending tick first keeps a single fling loop running, so two quick
            // flings do not add their speeds.
            MyApplication.mHandler.postDelayed(flingRunnable, 0);
            return true;
        }
    });

    /**
     * Calls only initHook, which is empty; the paints are created afterwards in initPaints.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        initHook();
    }

    private void initPaints() {

        //网格线：横线和竖线
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#e6e6e6"));
        gridPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        gridPaint.setStrokeCap(Paint.Cap.BUTT);

        //头部文字画笔
        headerTextPaint = new Paint();
        headerTextPaint.setAntiAlias(true);
        headerTextPaint.setColor(getResources().getColor(R.color.G3));
        headerTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 12));

        //横轴和左侧纵轴画笔
        axisTextPaint = new Paint();
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setColor(getResources().getColor(R.color.G3));
        axisTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));

        //虚线画笔
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        dashPaint.setColor(Color.parseColor("#f7f7f7"));
        dashPaint.setStrokeCap(Paint.Cap.BUTT);
        //通过一个相位填充模式修改路径指定长度的直线实现虚线效果
        //第一个参数是数组，数字表示虚线线段宽度和虚线间隔宽度，第二个参数是相位偏移
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 5}, 0);
        dashPaint.setPathEffect(dashPathEffect);

        bandPaint = new Paint();
        bandPaint.setColor(Color.parseColor("#aae4ee"));
        bandPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        bandPaint.setStrokeCap(Paint.Cap.BUTT);
        bandPaint.setAntiAlias(true);
        // Rounds the band outline where its segments meet, with a 20 px radius.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(20);
        bandPaint.setPathEffect(cornerPathEffect);
        bandPaint.setStyle(Paint.Style.STROKE);

        bandFillPaint = new Paint();
        // The band outline's color at a low alpha, so grid lines stay visible through the fill.
        bandFillPaint.setColor(Color.parseColor("#33aae4ee"));
        bandFillPaint.setStyle(Paint.Style.FILL);
        bandFillPaint.setAntiAlias(true);

        weightLinePaint = new Paint();
        weightLinePaint.setColor(getResources().getColor(R.color.Y1));
        weightLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        weightLinePaint.setAntiAlias(true);
        weightLinePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint();
        pointPaint.setColor(getResources().getColor(R.color.Y1));
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);

        todayLinePaint = new Paint();
        todayLinePaint.setColor(getResources().getColor(R.color.chart_view_today_line));
        todayLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        todayLinePaint.setAntiAlias(true);
        DashPathEffect todayPathEffect = new DashPathEffect(new float[]{10, 5}, 0);
        todayLinePaint.setPathEffect(todayPathEffect);

        todayTextPaint = new Paint();
        todayTextPaint.setColor(getResources().getColor(R.color.backgroud));
        todayTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));
        todayTextPaint.setAntiAlias(true);

        todayFillPaint = new Paint();
        todayFillPaint.setColor(getResources().getColor(R.color.Y1));
        todayFillPaint.setStyle(Paint.Style.FILL);
        todayFillPaint.setAntiAlias(true);

        ageTextPaint = new Paint();
        ageTextPaint.setAntiAlias(true);
        ageTextPaint.setTextSize(ScreenUtils.dp2px(getContext(), 12));
        ageTextPaint.setColor(getResources().getColor(R.color.G4));

        weightTextPaint = new Paint();
        weightTextPaint.setAntiAlias(true);
        weightTextPaint.setTextSize(ScreenUtils.dp2px(getContext(), 14));
        weightTextPaint.setColor(getResources().getColor(R.color.G2));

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

    /**
     * Clamps scrollOffset and sets plotBottom and plotRight before drawing, so every scroll change
     * from touch or fling is bounded here. The top weight row sits 30 px below plotTop, while
     * vertical lines run up to plotTop.
     */
    private void drawPlotGrid(Canvas canvas) {
        if (weekLabels == null || weekLabels.isEmpty()) {
            return;
        }
        if (weightLabels == null || weightLabels.isEmpty()) {
            return;
        }
        if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
        } else if (scrollOffset < minScrollOffset) {
            scrollOffset = minScrollOffset;
        }
        plotBottom = (weightLabels.size() - 1) * rowSpacing + 30f + plotTop;
        plotRight = scrollOffset + (weekLabels.size() - 1) * weekSpacing + MAX_INDEX_OFFSET;
        // When the columns end short of the right edge, the grid is stretched to the view width
        // and the chart slides right so the last column ends 50 px from the edge.
        if (plotRight < getWidth()) {
            plotRight = getWidth();
            scrollOffset = plotRight - MAX_INDEX_OFFSET - (weekLabels.size() - 1) * weekSpacing;
        }

        //画字
        canvas.drawText(rangeLabel, ScreenUtils.dp2px(getContext(), 8), plotTop - ScreenUtils.dp2px(getContext(), 12), headerTextPaint);

        //画字
        Rect rangeRect = new Rect();
        headerTextPaint.getTextBounds(rangeLabel, 0, rangeLabel.length(), rangeRect);
        // The unit header sits above the range header by the range text height plus 5dp, and the
        // range header's baseline is 12dp above plotTop, matching the space reserved in
        // onSizeChanged.
        canvas.drawText(weightUnitLabel, ScreenUtils.dp2px(getContext(), 8), plotTop - ScreenUtils.dp2px(getContext(), 12) - rangeRect.height() - ScreenUtils.dp2px(getContext(), 5), headerTextPaint);

        Rect segmentTextRect = new Rect();
        String segmentText = "Pregnancy Week";
        headerTextPaint.getTextBounds(segmentText, 0, segmentText.length(), segmentTextRect);

        Rect xaxisRect = new Rect();
        axisTextPaint.getTextBounds("1Y", 0, "1Y".length(), xaxisRect);

        // The axis caption is pinned to the bottom-right of the view and does not scroll.
        canvas.drawText(segmentText, getWidth() - segmentTextRect.width() - 10, getHeight() - 8, headerTextPaint);

        //画横轴灰色
        canvas.drawLine(
                scrollOffset,
                plotBottom,
                plotRight,
                plotBottom, gridPaint);

        //画竖轴
        canvas.drawLine(
                scrollOffset,
                plotBottom,
                scrollOffset,
                plotTop, gridPaint);


        //画横向虚线
        for (int i = 0; i < weightLabels.size() - 1; ++i) {
            // One dashed line per weight label above "0", at whole multiples of rowSpacing above
            // the axis.
            canvas.drawLine(
                    scrollOffset,
                    plotBottom - (i + 1) * rowSpacing,
                    plotRight,
                    plotBottom - (i + 1) * rowSpacing, dashPaint);

        }
        //画纵向虚线
        for (int i = 0; i < weekLabels.size() - 1; ++i) {
            // Dashed lines at every week label but the first, whose position holds the solid
            // vertical axis.
            canvas.drawLine(
                    scrollOffset + weekSpacing * (i + 1),
                    plotBottom,
                    scrollOffset + weekSpacing * (i + 1),
                    plotTop, dashPaint);
        }

    }

    /**
     * Each label is centered on its column's x and placed its own height plus 10 px below the
     * axis.
     */
    private void drawWeekLabels(Canvas canvas) {
        //画底部X轴的文案文字
        if (weekLabels == null || weekLabels.isEmpty()) {
            return;
        }
        for (int i = 0; i < weekLabels.size(); i++) {
            String label = weekLabels.get(i);
            Rect labelRect = new Rect();
            axisTextPaint.getTextBounds(label, 0, label.length(), labelRect);
            int labelWidth = labelRect.width();
            int labelHeight = labelRect.height();
            canvas.drawText(label, scrollOffset + i * weekSpacing - labelWidth / 2f, plotBottom + labelHeight + 10f, axisTextPaint);
        }
    }

    //画左侧上下标
    private void drawWeightLabels(Canvas canvas) {
        // Drawn last, it first paints a white strip over the left margin so grid, band and curve
        // scrolled under it do not show behind the labels. Labels start at index 1, so "0" is
        // never shown; each is right-aligned 10 px before the margin and vertically centered on
        // its grid line.
        if (weightLabels == null || weightLabels.isEmpty()) {
            return;
        }
        float leftOffset = ScreenUtils.dp2px(getContext(), MAX_LEFT_OFFSET);
        //为了盖住竖轴
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(
                0,
                plotTop,
                leftOffset,
                plotBottom, paint);
        for (int i = 1; i < weightLabels.size(); ++i) {
            String label = weightLabels.get(i);
            Rect labelRect = new Rect();
            axisTextPaint.getTextBounds(label, 0, label.length(), labelRect);
            int labelWidth = labelRect.width();
            int labelHeight = labelRect.height();
            canvas.drawText(label, leftOffset - labelWidth - 10, plotBottom - i * rowSpacing + labelHeight / 2f, axisTextPaint);
        }
    }

    /**
     * Range points are rebuilt every frame because they depend on scrollOffset and plotBottom;
     * outlines are drawn before the translucent fill.
     */
    private void drawSuggestedRange(Canvas canvas) {
        updateRangePoints();
        if (lowRangePoints == null || highRangePoints == null) {
            return;
        }
        drawBandLine(canvas, highRangePoints);
        drawBandLine(canvas, lowRangePoints);
        drawRangeFill(canvas);
    }

    /**
     * Follows the high points forward and the low points backward, then closes, giving one polygon
     * between the two outlines.
     */
    private void drawRangeFill(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < highRangePoints.length; i++) {
            if (i == 0) {
                path.moveTo(highRangePoints[i][0], highRangePoints[i][1]);
            } else {
                path.lineTo(highRangePoints[i][0], highRangePoints[i][1]);
            }
        }
        for (int i = lowRangePoints.length - 1; i >= 0; i--) {
            path.lineTo(lowRangePoints[i][0], lowRangePoints[i][1]);
        }
        path.close();
        canvas.drawPath(path, bandFillPaint);
    }

    /**
     * Joins the points in array order into one open line.
     */
    private void drawBandLine(Canvas canvas, float[][] points) {
        Path path = new Path();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.moveTo(points[i][0], points[i][1]);
            } else {
                path.lineTo(points[i][0], points[i][1]);
            }
        }
        canvas.drawPath(path, bandPaint);
    }

    /**
     * Clears both point arrays first, so drawSuggestedRange skips the band whenever either range
     * is missing.
     */
    private void updateRangePoints() {
        lowRangePoints = highRangePoints = null;
        if (highRange == null || highRange.length <= 0) {
            return;
        }
        if (lowRange == null || lowRange.length <= 0) {
            return;
        }

        lowRangePoints = new float[lowRange.length][2];
        highRangePoints = new float[highRange.length][2];
        for (int i = 0; i < lowRange.length; i++) {
            lowRangePoints[i] = mapRangePoint(lowRange[i]);
        }
        for (int i = 0; i < highRange.length; i++) {
            highRangePoints[i] = mapRangePoint(highRange[i]);
        }
    }

    /**
     * X: weeks up to 12 take a quarter column each and later weeks half a column past the third,
     * so week 20 gives scrollOffset + 3 × weekSpacing + 8 × weekSpacing / 2, the x of label "20".
     * Y: above baseWeight each unit rises aboveScale from the "40" line one row up; otherwise the
     * value scales into the bottom row, so 40 lands on that line from either side and 52.5 sits
     * 2.5 rows above it.
     */
    private float[] mapRangePoint(float[] point) {
        float x;
        if (point[0] <= 12) {
            {
                x = scrollOffset + point[0] * weekSpacing / 4;
            }
        } else {
            {
                x = scrollOffset + 3 * weekSpacing + (point[0] - 12) * weekSpacing / 2;
            }
        }
        float y;
        if (point[1] > baseWeight) {
            // 高于基准重量：每行代表 weightStep
            y = (plotBottom - rowSpacing) - (point[1] - baseWeight) * aboveScale;
        } else {
            // 基准重量以下压缩在最底一行
            y = plotBottom - point[1] * belowScale;
        }
        return new float[]{x, y};
    }

    /**
     * Needs both weights and week pairs; the line is drawn only for two or more points, and a dot
     * for every point.
     */
    private void drawWeightCurve(Canvas canvas) {
        if (weights == null || weights.length == 0 || pointWeeks == null || pointWeeks.length == 0) {
            return;
        }
        updatePointCoords();
        // Takes the shorter list so unequal counts cannot overrun either one.
        int size = Math.min(pointXs.size(), pointYs.size());
        if (size > 1) {
            Path linePath = new Path();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    linePath.moveTo(pointXs.get(i), pointYs.get(i));
                } else {
                    linePath.lineTo(pointXs.get(i), pointYs.get(i));
                }
            }
            canvas.drawPath(linePath, weightLinePaint);
        }
        for (int i = 0; i < size; i++) {
            canvas.drawCircle(pointXs.get(i), pointYs.get(i), ScreenUtils.dp2px(getContext(), 5), pointPaint);
        }
    }

    /**
     * Same weight mapping as mapRangePoint, with zeroY being the "40" grid line one row above the
     * axis.
     */
    private void updatePointCoords() {
        float zeroY = (plotBottom - rowSpacing);
        pointYs.clear();
        for (float value : weights) {
            float targetY;
            if (value > baseWeight) {
                // 高于基准重量：每行代表 weightStep
                targetY = zeroY - (value - baseWeight) * aboveScale;
            } else {
                // 基准重量以下压缩在最底一行
                targetY = plotBottom - value * belowScale;
            }
            pointYs.add(targetY);
        }
        pointXs.clear();
        for (int[] pointWeek : pointWeeks) {
            pointXs.add(weekToX(pointWeek));
        }
    }

    /**
     * Same column layout as mapRangePoint, plus the second element as a fraction of a week: before
     * week 12 a column holds 28 units, after it 14. Both branches meet at week 12 with 3 columns;
     * {13, 3} gives 3 × ws + ws / 2 + 3 × ws / 14.
     */
    private float weekToX(int[] pointWeek) {
        float x;
        //12周
        if (pointWeek[0] < 12) {
            x = scrollOffset + pointWeek[0] * (weekSpacing / 4f) + (weekSpacing / 28) * pointWeek[1];
        } else {
            x = scrollOffset + weekSpacing * 3 + (pointWeek[0] - 12) * weekSpacing / 2f + (weekSpacing / 14) * pointWeek[1];
        }
        return x;
    }

    /**
     * Needs a full week pair; from week 42 on nothing is drawn, since "42" is the furthest label.
     */
    private void drawTodayMarker(Canvas canvas) {
        if (todayWeek == null || todayWeek.length < 2) {
            return;
        }
        //短于42周
        if (todayWeek[0] >= 42) {
            return;
        }
        float todayX = weekToX(todayWeek);
        canvas.drawLine(todayX, plotBottom, todayX, plotTop, todayLinePaint);
        //计算坐标
        Rect textRect = new Rect();
        String labelText = "Today";
        todayTextPaint.getTextBounds(labelText, 0, labelText.length(), textRect);

        // The tag sits 10dp right of the line with its bottom 30dp above the axis; the path
        // outlines a box text height + 10dp tall and text width + 8dp wide, with a small 4dp point
        // at mid-height aimed left toward the line.
        float labelX = todayX + ScreenUtils.dp2px(getContext(), 10);
        float labelY = plotBottom - ScreenUtils.dp2px(getContext(), 30);

        Path labelPath = new Path();
        labelPath.moveTo(labelX, labelY);
        labelPath.lineTo(labelX, labelY - ((textRect.height() + ScreenUtils.dp2px(getContext(), 10)) / 2f - ScreenUtils.dp2px(getContext(), 2)));
        labelPath.lineTo(labelX - ScreenUtils.dp2px(getContext(), 4), labelY - (textRect.height() + ScreenUtils.dp2px(getContext(), 10)) / 2f);
        labelPath.lineTo(labelX, labelY - ((textRect.height() + ScreenUtils.dp2px(getContext(), 10)) / 2f + ScreenUtils.dp2px(getContext(), 2)));
        labelPath.lineTo(labelX, labelY - textRect.height() - ScreenUtils.dp2px(getContext(), 10));
        labelPath.lineTo(labelX + textRect.width() + ScreenUtils.dp2px(getContext(), 8), labelY - textRect.height() - ScreenUtils.dp2px(getContext(), 10));
        labelPath.lineTo(labelX + textRect.width() + ScreenUtils.dp2px(getContext(), 8), labelY);
        labelPath.close();

        canvas.drawPath(labelPath, todayFillPaint);

        // Text baseline is 5dp plus 4 px above the tag's bottom, 4dp in from its left edge.
        canvas.drawText(labelText, labelX + ScreenUtils.dp2px(getContext(), 4), labelY - ScreenUtils.dp2px(getContext(), 5) - 2 * 2, todayTextPaint);
    }

    /**
     * The hit area is a square 6dp either side of each dot; the first dot in list order wins, and
     * a redraw happens only when the selection changes. A tap missing every dot, or at a zero or
     * negative coordinate, leaves the selection as it is.
     */
    private void selectPointAt(float touchX, float touchY) {
        if (touchX <= 0 || touchY <= 0) {
            return;
        }
        if (pointXs == null || pointYs == null || pointXs.isEmpty() || pointYs.isEmpty()) {
            return;
        }
        float touchRadius = ScreenUtils.dp2px(getContext(), 6);
        int size = Math.min(pointXs.size(), pointYs.size());
        for (int i = 0; i < size; i++) {
            if (touchX < pointXs.get(i) - touchRadius || touchX > pointXs.get(i) + touchRadius) {
                continue;
            }
            if (touchY < pointYs.get(i) - touchRadius || touchY > pointYs.get(i) + touchRadius) {
                continue;
            }
            if (selectedIndex != i) {
                selectedIndex = i;
                invalidate();
            }
            break;
        }
    }

    /**
     * Reads pointXs and pointYs at selectedIndex, filled by the curve draw earlier in the same
     * frame. The age text is the age at the record date with the due-time wording stripped,
     * falling back to the due string when nothing is left.
     */
    private void drawSelectedPoint(Canvas canvas) {
        if (selectedIndex < 0) {
            return;
        }
        float bubbleContentHeight;
        float x = pointXs.get(selectedIndex);
        float y = pointYs.get(selectedIndex);
        Date createTime = null;
        if (growthPoints != null && !growthPoints.isEmpty() && selectedIndex < growthPoints.size()) {
            createTime = new Date(growthPoints.get(selectedIndex).recordTime);
        }
        String ageText = BTDateUtils.getBabyAge(getContext(), edcTime, createTime, true)
                .replace(getResources().getString(R.string.str_baby_due_time), "")
                .replace(" " + getResources().getString(R.string.str_baby_due_time), "");
        if (ageText.isEmpty()) {
            ageText = getResources().getString(R.string.str_due);
        }
        String weightText = "";
        if (weights != null && weights.length > 0 && weights.length > selectedIndex) {
            weightText = getResources().getString(R.string.str_record_weight_params, String.valueOf(weights[selectedIndex]));
        }

        // With both texts empty, only a fixed 40dp by 20dp outline is drawn at the top with the
        // dashed line beneath it.
        if (TextUtils.isEmpty(ageText) && TextUtils.isEmpty(weightText)) {
            canvas.drawRoundRect(
                    x - ScreenUtils.dp2px(getContext(), 20),
                    plotTop,
                    x + ScreenUtils.dp2px(getContext(), 20),
                    plotTop + ScreenUtils.dp2px(getContext(), 20),
                    ScreenUtils.dp2px(getContext(), 4),
                    ScreenUtils.dp2px(getContext(), 4),
                    bubbleStrokePaint);
            canvas.drawLine(x, plotBottom, x, plotTop + ScreenUtils.dp2px(getContext(), 20), todayLinePaint);
        } else {
            Rect ageRect = new Rect();
            ageTextPaint.getTextBounds(ageText, 0, ageText.length(), ageRect);
            int ageWidth = ageRect.width();
            int ageHeight = ageRect.height();

            Rect weightRect = new Rect();
            weightTextPaint.getTextBounds(weightText, 0, weightText.length(), weightRect);
            int weightWidth = weightRect.width();
            int weightHeight = weightRect.height();

            float horizontalPadding = ScreenUtils.dp2px(getContext(), 18);
            float verticalPadding = ScreenUtils.dp2px(getContext(), 7);
            float spacing = ScreenUtils.dp2px(getContext(), 4);
            float radius = ScreenUtils.dp2px(getContext(), 4);
            Path bubblePath = new Path();
            bubbleContentHeight = ageHeight + weightHeight + spacing;
            // Bubble width comes from the weight text alone plus 18dp on each side, centered on
            // the dot; its height is both text heights, a 4dp gap and 7dp padding above and below,
            // measured down from plotTop.
            float left = x - weightWidth / 2f - horizontalPadding;
            float top = plotTop;
            float right = x + weightWidth / 2f + horizontalPadding;
            float bottom = plotTop + verticalPadding * 2 + bubbleContentHeight;

            // Filled first with the background color so lines behind it are hidden, then outlined.
            bubblePath.addRoundRect(left, top, right, bottom, radius, radius, Path.Direction.CW);
            canvas.drawPath(bubblePath, bubbleFillPaint);
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, bubbleStrokePaint);

            canvas.drawText(
                    ageText,
                    x - ageWidth / 2f,
                    plotTop + verticalPadding + ageHeight,
                    ageTextPaint);

            canvas.drawText(
                    weightText,
                    x - weightWidth / 2f,
                    plotTop + verticalPadding + ageHeight + spacing + weightHeight,
                    weightTextPaint);

            // Dashed line from the axis up to the bubble's bottom edge.
            canvas.drawLine(
                    x,
                    plotBottom,
                    x,
                    plotTop + verticalPadding * 2 + spacing + weightHeight + ageHeight,
                    todayLinePaint);

        }
        // A 7dp dot drawn over the 5dp one marks the selection.
        canvas.drawCircle(x, y, ScreenUtils.dp2px(getContext(), 7), pointPaint);
    }

    private void initHook() {}

}

/*
 * Draws a horizontally scrollable growth chart for one measure (height, weight or head), plotting
 * values against fractional positions in an age-time table. The median, lower and upper reference
 * curves, with a shaded band between the lower and upper curves, come from resource arrays loaded
 * into static lists that every instance shares. The caller's own records and a marker at the
 * current age are drawn over them. The expected order is init(type, scratch) to set up paints and
 * load tables, then the first onSizeChanged, which computes layout and scale and sets initialized;
 * after that updateGrowthData supplies records and drags move scrollOffset. timeToIndex and
 * indexToTime convert between seconds since birth and table positions by linear interpolation.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.util.growth.GrowthPoint;
import com.dw.babytime.util.growth.GrowthScratch;
import com.dw.babytime.util.growth.GrowthType;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;

import unnamed.FloatPoint;

/**
 * The view registers itself as its own touch listener in initView, so horizontal drags move the
 * chart. Drawing state sits in instance fields that init, initView and onDraw compute, while the
 * reference and age tables are static.
 */
public class GrowthGraphView extends View implements View.OnTouchListener {


    Paint axisPaint = new Paint();
    Paint dashedPaint = new Paint();
    Paint recordPaint = new Paint();

    Paint backgroundPaint = new Paint();
    Paint yLabelPaint = new Paint();
    Paint xLabelPaint = new Paint();
    Paint titlePaint = new Paint();
    Paint thinLinePaint = new Paint();
    Paint currentAgePaint = new Paint();
    /**
     * Fills the closed band outline that drawRangeArea builds in rangePath.
     */
    Paint rangePaint = new Paint();
    Paint percentPaint = new Paint();
    Paint gridPaint = new Paint();
    /**
     * Reused on every frame; drawRangeArea resets it before adding the new outline.
     */
    Path rangePath = new Path();

    /**
     * These are placeholder paddings. init replaces top, bottom and left from dimension resources
     * and sets the right padding to zero, so the chart runs to the view's right edge.
     */
    float paddingTop = 10;
    float paddingBottom = 30;
    float paddingRight = 10;
    float paddingLeft = 30;

    /**
     * init sets these from 10dp and 2dp. The current-age icon sits iconMargin above the x axis and
     * iconOffsetX to the right of the marker line.
     */
    float iconMargin = 0;
    float iconOffsetX = 0;


    /**
     * computeLayout recomputes these from the view size. stepWidth is a sixth of chartWidth, so
     * six index steps of the age table fill the visible width.
     */
    float chartHeight = 550;
    float chartWidth = 300;
    float stepWidth = 10;
    /**
     * Fractional table indexes set on each onDraw. endMonth is at the left edge of the visible
     * chart, startMonth is three steps further right at the centre, and midMonth is six steps
     * right at the right edge.
     */
    float startMonth;
    float midMonth;
    float endMonth;

    /**
     * A value v is drawn at y = hOrigin - v * yScale. computeScale replaces the starting value
     * that init sets.
     */
    float yScale = 1; // 表示一分单位实际为多少像素
    /**
     * The gap between candidate tick values. Gridlines and labels appear only on candidates that
     * are multiples of 10 for height, or of 5 for the other types.
     */
    float yStep = 2; // 表示y轴上的刻度

    /**
     * Taken from the first and last reference points and rounded outward in computeScale. onDraw
     * runs its tick loops up to maxValue * 1.5.
     */
    float minValue;
    float maxValue;

    /**
     * Set by selectGrowthData and clamped there at zero.
     */
    float maxScrollX = 0;

    /**
     * Guards onDraw and resetScroll. It becomes true only after initView has computed layout, axes
     * and scale.
     */
    boolean initialized = false;
    GrowthType growthType = null;
    /**
     * In view pixels and set once in computeAxes: originPoint is the bottom-left corner of the
     * chart area, topPoint is the top of the y axis and rightPoint is the right end of the x axis.
     */
    FloatPoint originPoint;
    FloatPoint topPoint;
    FloatPoint rightPoint;
    /**
     * Only x is used. It is the horizontal drag in pixels and stays at or below zero; more
     * negative values shift the content left toward later ages.
     */
    FloatPoint scrollOffset = new FloatPoint(0, 0);
    /**
     * The previous pointer position, so each move event becomes a delta from the last one.
     */
    FloatPoint lastTouch = new FloatPoint(0, 0);

    float pointRadius = 2;
    float xLabelOffset = 0; // x轴坐标的偏移量
    float yLabelOffset = 0; // 表示y轴坐标跟右侧的偏移量
    float yTitleOffset = 0; // 表示y的title上偏移量
    Rect textBounds = new Rect();

    /**
     * Multipliers that turn the day and month counts of the tables into the same time unit. The
     * current age reaches the same unit because onDraw and computeScale divide milliseconds by
     * 1000.
     */
    public static final float MONTH_LENGTH = 2628028.8f;
    public static final float DAY_LENGTH = 86400f;

    /**
     * Read as milliseconds, since it is divided by 1000 and subtracted from
     * System.currentTimeMillis() / 1000. The caller sets it, and it is read on every draw to place
     * the current-age marker.
     */
    public long birthday;

    /**
     * 10-pixel dashes with 5-pixel gaps for the three reference curves.
     */
    DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 5}, 0);


    /**
     * The x-axis tables: ascending time offsets, with the label for each time at the same index.
     * The head lists serve the head types and the other pair serves every other type.
     * loadTimeTables builds them and they are shared by all instances.
     */
    static ArrayList<Long> ageTimes;
    static ArrayList<String> ageTitles;
    static ArrayList<Long> headAgeTimes;
    static ArrayList<String> headAgeTitles;

    /**
     * The reference curves for each measure are static and shared, with GrowthPoints in table
     * order. Requesting the other gender replaces a measure's three lists (see heightTablesType).
     */
    static ArrayList<GrowthPoint> heightMedian;
    static ArrayList<GrowthPoint> heightLower;
    static ArrayList<GrowthPoint> heightUpper;

    static ArrayList<GrowthPoint> weightMedian;
    static ArrayList<GrowthPoint> weightLower;
    static ArrayList<GrowthPoint> weightUpper;

    static ArrayList<GrowthPoint> headMedian;
    static ArrayList<GrowthPoint> headLower;
    static ArrayList<GrowthPoint> headUpper;

    // The boy or girl type whose values the height, weight and head lists above hold.
    static GrowthType heightTablesType;
    static GrowthType weightTablesType;
    static GrowthType headTablesType;

    /**
     * The record lists come from updateGrowthData, and currentRecords points at the one matching
     * growthType. normalPoints, lowerPoints and upperPoints are not copies; they reference the
     * static lists chosen by selectGrowthData.
     */
    ArrayList<GrowthPoint> heightRecords;
    ArrayList<GrowthPoint> weightRecords;
    ArrayList<GrowthPoint> headRecords;
    ArrayList<GrowthPoint> currentRecords;
    ArrayList<GrowthPoint> normalPoints;
    ArrayList<GrowthPoint> lowerPoints;
    ArrayList<GrowthPoint> upperPoints;

    /**
     * Read from dimension resources. In computeScale they cap yScale for height and for the other
     * types.
     */
    float scaleHeight;
    float scaleWeight;
    Bitmap currentAgeIcon;

    /**
     * Screen vertices of the lower curve from the latest onDraw, including the curve's final
     * endpoint. drawRangeArea reads them to outline the band, and upperXs/upperYs hold the same
     * for the upper curve.
     */
    ArrayList<Float> lowerXs = new ArrayList<>();
    ArrayList<Float> lowerYs = new ArrayList<>();

    ArrayList<Float> upperXs = new ArrayList<>();
    ArrayList<Float> upperYs = new ArrayList<>();

    /**
     * selectGrowthData sets it and onDraw draws it above the y axis; onDraw needs it to be
     * non-null.
     */
    String yTitle;

    /**
     * Y labels end twice this distance left of the y axis.
     */
    float dukeLength;
    GrowthScratch scratch;

    /**
     * The constructors leave the view uninitialised. Until init has run and a first layout has
     * happened, onDraw only does the default drawing.
     */
    public GrowthGraphView(Context context) {
        super(context);
    }

    public GrowthGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once, from onSizeChanged on the first real size. Layout has to come before
     * selectGrowthData because computeScale uses chartHeight and stepWidth. init must already have
     * set growthType and loaded the tables, or computeScale reads a null normalPoints.
     */
    private void initView() {
        computeLayout();
        computeAxes();
        selectGrowthData();

        // 完成初始化
        initialized = true;
        // Focus and the touch listener are set only here, so drags have no effect before the first
        // layout.
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
    }

    /**
     * Consumes every event and redraws after each one. A move adds the x delta to scrollOffset.x
     * and clamps it to [-maxScroll, 0], where maxScroll is the smaller of maxScrollDistance and
     * how far the table overflows the width. Example: 37 times, stepWidth 100 and chartWidth 600
     * give a length of 36.5 steps and an overflow of 3650 - 600 = 3050; with maxScrollDistance 900
     * the offset stays within [-900, 0].
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - lastTouch.x;
                scrollOffset.x += deltaX;
                // Capping at zero keeps index 0 from moving to the right of the y axis.
                scrollOffset.x = Math.min(scrollOffset.x, 0); // 回到原点

                // 限制滚动不超过时间轴的范围
                float length = getTimes(growthType) == null ? 0 : getTimes(growthType).size() - 1 + 0.5f;

                // The table length in steps plus half a step (zero for a null table), converted to
                // pixels. Subtracting chartWidth leaves the hidden part, floored at zero for
                // tables that already fit.
                float length2 = Math.max(0, length * stepWidth - chartWidth);

                float maxScroll = Math.min(maxScrollDistance, length2);
                scrollOffset.x = Math.max(0 - maxScroll, scrollOffset.x);

                // Updating here makes the next delta relative to this event rather than to the
                // initial press.
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Delegates to canScrollHorizontally, which answers true for every direction.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    /**
     * Configures paints and metrics from resources, loads the static tables for type and stores
     * the type and scratch. It must be called before the view's first layout, since initView
     * relies on the type and tables being in place.
     */
    public void init(GrowthType type, GrowthScratch scratch) {
        paddingTop = getResources().getDimension(R.dimen.growth_graph_padding_top);
        paddingBottom = getResources().getDimension(R.dimen.growth_graph_padding_button);
        paddingRight = 0;
        paddingLeft = getResources().getDimension(R.dimen.growth_graph_padding_left);

        float axisWidth = getResources().getDimension(R.dimen.growth_line_stroke_width);
        float recordWidth = getResources().getDimension(R.dimen.growth_line_stroke_width2);
        pointRadius = getResources().getDimension(R.dimen.growth_point_radius);
        // unInit recycles this bitmap.
        currentAgeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_growth_current_age);

        iconMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getContext().getResources().getDisplayMetrics());
        iconOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getContext().getResources().getDisplayMetrics());

        axisPaint.setColor(0xFF969696);
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(axisWidth);

        dashedPaint.setColor(0xFFA9EDFF);
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStrokeWidth(axisWidth);
        dashedPaint.setPathEffect(dashEffect);

        recordPaint.setColor(0xFF6EE426);
        recordPaint.setAntiAlias(true);
        recordPaint.setStrokeWidth(recordWidth);
        thinLinePaint.setColor(0xFFBBBBBB);
        thinLinePaint.setAntiAlias(true);
        thinLinePaint.setStrokeWidth(axisWidth);

        backgroundPaint.setColor(0xFFFFFFFF);
        backgroundPaint.setStyle(Paint.Style.FILL);

        yLabelPaint.setColor(0xFF969696);
        yLabelPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_y_textsize));
        yLabelPaint.setAntiAlias(true);
        yLabelOffset = getResources().getDimension(R.dimen.growth_graph_y_num_offset);

        currentAgePaint.setColor(0xFFF6B108);
        currentAgePaint.setAntiAlias(true);
        currentAgePaint.setStyle(Paint.Style.STROKE);
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getContext().getResources().getDisplayMetrics());
        // Equal 4dp dashes and gaps with phase 1 for the vertical current-age line.
        DashPathEffect effect = new DashPathEffect(new float[]{padding, padding, padding, padding}, 1);
        currentAgePaint.setPathEffect(effect);
        currentAgePaint.setStrokeWidth(axisWidth);

        currentAgePaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));

        xLabelPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));
        xLabelPaint.setColor(0xFF969696);
        xLabelPaint.setAntiAlias(true);
        xLabelOffset = getResources().getDimension(R.dimen.growth_graph_x_num_offset);

        titlePaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_xy_textsize));
        titlePaint.setColor(0xFF969696);
        titlePaint.setAntiAlias(true);
        yTitleOffset = getResources().getDimension(R.dimen.growth_graph_yTitle_offset);

        percentPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));
        percentPaint.setColor(0xFF646464);
        percentPaint.setAntiAlias(true);

        gridPaint.setColor(0xFFF2F2F2);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(axisWidth);

        scaleHeight = getResources().getDimension(R.dimen.growth_scaleheight);
        scaleWeight = getResources().getDimension(R.dimen.growth_scaleweight);

        rangePaint.setColor(0xFFD0FAFF);
        // The order matters: setColor also sets alpha, so setting the alpha to 76 out of 255 has
        // to come after it for the band to stay translucent.
        rangePaint.setAlpha(76);

        dukeLength = getResources().getDimension(R.dimen.growth_dukelength);

        // The tables load from the argument, so they are ready before growthType is stored.
        loadGrowthTables(getContext(), type);
        this.growthType = type;
        this.scratch = scratch;
        // Height types start from scaleHeight, and weight and head types start from scaleWeight.
        // computeScale later replaces this value.
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G)
            this.yScale = scaleHeight;
        else
            this.yScale = scaleWeight;

    }

    /**
     * The chart area is the view minus the paddings, split into six steps. Example: a view 720
     * wide with paddingLeft 60 and paddingRight 0 gives chartWidth 660 and stepWidth 110.
     */
    private void computeLayout() {
        chartWidth = getWidth() - paddingRight - paddingLeft;
        chartHeight = getHeight() - paddingTop - paddingBottom;
        stepWidth = chartWidth / 6;
    }

    /**
     * The y axis runs from the bottom-left corner up to paddingTop, and the x axis runs to the
     * view width minus paddingRight.
     */
    private void computeAxes() {
        originPoint = new FloatPoint(paddingLeft, getHeight() - paddingBottom);
        topPoint = new FloatPoint(originPoint.x, paddingTop);
        rightPoint = new FloatPoint(getWidth() - paddingRight, originPoint.y);
    }

    /**
     * Derives the value bounds, the scroll limit and the y scale and step. The bounds use the
     * first and last points of the three reference lists, treating each list's first point as its
     * minimum and its last as its maximum. normalPoints must be non-empty, and the age table needs
     * at least seven entries for get(6) below.
     */
    private void computeScale() {

        maxValue = this.normalPoints.get(this.normalPoints.size() - 1).value;
        minValue = this.normalPoints.get(0).value;

        if (this.lowerPoints != null && this.lowerPoints.size() > 0)
            maxValue = Math.max(maxValue, this.lowerPoints.get(this.lowerPoints.size() - 1).value);

        if (this.lowerPoints != null && this.lowerPoints.size() > 0)
            minValue = Math.min(minValue, this.lowerPoints.get(0).value);

        if (this.upperPoints != null && this.upperPoints.size() > 0)
            maxValue = Math.max(maxValue, this.upperPoints.get(this.upperPoints.size() - 1).value);

        if (this.upperPoints != null && this.upperPoints.size() > 0)
            minValue = Math.min(minValue, this.upperPoints.get(0).value);

        // Height bounds go to multiples of 10 with an extra 10 on top. Example: max 110.3 becomes
        // (int) 110.8 = 110, then 120; min 45.6 becomes 40.
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            maxValue = (int) (maxValue + 0.5) / 10 * 10 + 10; // 保证制定大小，并且保证向上取整
            minValue = (int) (minValue) / 10 * 10;
        } else {
            // Scaling by 10 applies the same rounding at 1-unit steps. Example: max 18.34 becomes
            // 183.4, then 183 and 180, plus 10 is 190, which is 19.0; min 2.1 becomes 2.0.
            maxValue = maxValue * 10;
            minValue = minValue * 10;
            maxValue = (int) (maxValue + 0.5) / 10 * 10 + 10; // 保证制定大小，并且保证向上取整
            minValue = (int) (minValue) / 10 * 10;
            maxValue = maxValue / 10;
            minValue = minValue / 10;
        }
        // Age in seconds, turned into a fractional table index; ages past the last entry give the
        // last index.
        float index = timeToIndex((System.currentTimeMillis() / 1000 - this.birthday / 1000), growthType); // 计算现在实际位置

        if(index == -2){
            index = Math.max(getTimes(growthType).size() - 1, 0);
        }

        // The user may scroll until the current age is one step from the left edge, and always at
        // least one step. Example: index 4.5 with stepWidth 100 allows 350 pixels, and index 0.5
        // allows 100.
        this.maxScrollDistance = (Math.max((index - 1), 1)) * stepWidth; // 最大滚动距离

        // 自适应处理 y轴的缩放和步长
        float durationMax = valueForPSD3(getContext(), indexToTime(6 + maxScrollDistance / stepWidth), growthType) - valueForNSD3(getContext(), indexToTime(6 + maxScrollDistance / stepWidth), growthType);
        float durationMin = valueForNSD3(getContext(), 0, growthType);
        float durationMax2 = valueForPSD3(getContext(), getTimes(growthType).get(6), growthType);
        float durationMin2 = valueForNSD3(getContext(), indexToTime(maxScrollDistance / stepWidth), growthType);
        float durationMax3 = valueForPSD3(getContext(), indexToTime(6 + maxScrollDistance / stepWidth), growthType);
        // durationMax is the width of the band at the right edge of the furthest scroll position.
        // maxDuration is the larger of the lower-to-upper span over the first window (birth to
        // index 6) and over the furthest window. yScale is reduced so that durationMax fills at
        // most 58% and maxDuration at most 90% of chartHeight.
        float maxDuration = Math.max(durationMax2 - durationMin, durationMax3 - durationMin2);
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            this.yStep = 2;

            // Flooring at yStep keeps the division away from zero or very narrow bands.
            durationMax = Math.max(durationMax, this.yStep);
            this.yScale = Math.min(scaleHeight, chartHeight * 0.58f / durationMax);
            if(maxDuration > 0){
                this.yScale = Math.min(this.yScale, chartHeight * 0.9f / maxDuration);
            }
            // When the fitted scale falls to half of scaleHeight or below, the candidate ticks
            // move from 2 to 4 units apart.
            if (this.yScale <= scaleHeight / 2) {
                this.yStep = 4;
            }
            // For height the fitted scale only chooses yStep; the drawn scale follows the step
            // width instead. Example: stepWidth 110 gives 11 pixels per unit.
            this.yScale = stepWidth / 10;

        } else {
            this.yStep = 1;
            durationMax = Math.max(durationMax, this.yStep);
            this.yScale = Math.min(scaleWeight, chartHeight * 0.58f / durationMax);
            if(maxDuration > 0){
                this.yScale = Math.min(this.yScale, chartHeight * 0.9f / maxDuration);
            }

            // Weight and head double the step to 2 under the same half-scale test.
            if (this.yScale <= scaleWeight / 2) {
                this.yStep = 2;
            }
        }
    }

    /**
     * 重置滚动的位置
     */
    private void resetScroll() {

        // Positions the chart so the current age sits 5.3999996 steps right of the y axis, that is
        // paddingLeft + 5.3999996 * stepWidth. Ages up to that index keep offset 0, and the table
        // end is never scrolled past. Example: index 10 with stepWidth 100 gives -460, within the
        // -3050 limit of a 36.5-step table.
        if (!initialized) {
            return;
        }

        // Failures such as a missing table are printed and leave the earlier offset in place.
        try {

            float index = timeToIndex((System.currentTimeMillis() / 1000 - this.birthday / 1000), growthType);
            if(index == -2 && getTimes(growthType) != null){
                index = Math.max(getTimes(growthType).size() - 1, 0);
            }
            float offset = Math.min(0, (5.3999996f - index) * stepWidth);

            float length = getTimes(growthType).size() - 1 + 0.5f;

            // 滚动不能超出时间轴的范围
            float length2 = Math.max(0, length * stepWidth - chartWidth);
            float maxScroll = Math.min(0, 0 - length2);
            scrollOffset.x = Math.max(maxScroll, offset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * computeScale sets it and onTouch uses it as the furthest distance, in pixels, the chart may
     * be dragged left.
     */
    float maxScrollDistance = 0; // 最大滚动距离（像素）

    /**
     * Draws back to front: grid, reference curves and band, axes, percent labels, current-age
     * marker and records. Then white rectangles cover the paddings, and the x labels, y labels and
     * title go on top. The vertical placement is recomputed every frame from the scrolled window.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (!initialized) {
            super.onDraw(canvas);
            return;
        }

        // Example: scrollOffset.x -250 with stepWidth 100 gives endMonth 2.5, startMonth 5.5 and
        // midMonth 8.5.
        startMonth = 3 - scrollOffset.x / stepWidth;
        midMonth = 6 - scrollOffset.x / stepWidth;
        endMonth = 0 - scrollOffset.x / stepWidth;

        long startTime = indexToTime(startMonth);
        long midTime = indexToTime(midMonth);
        long endTime = indexToTime(endMonth);

        // headLower holds the median at the visible centre and headUpper the upper curve at the
        // right edge. midValue and lower hold the median and lower curve at that same edge and
        // place the 50% and 3% labels.
        float headLower = valueForNormal(getContext(), startTime, growthType);
        float headUpper = valueForPSD3(getContext(), midTime, growthType);
        float midValue = valueForNormal(getContext(), midTime, growthType);
        float lower = valueForNSD3(getContext(), midTime, growthType);
        valueForNSD3(getContext(), endTime, growthType);

        // 将headUpper和headLower 调整到数轴指定范围内，并且尽量在中间
        float hUpper = paddingTop;
        // hOrigin is the y pixel where value 0 would sit. Adding headLower * yScale to the
        // vertical centre puts the median at the visible centre in the middle of the chart.
        // Example: paddingTop 20, chartHeight 500, yScale 5 and median 70 give hOrigin 620, and
        // the median is drawn at 270.
        float hOrigin = hUpper + (chartHeight / 2);


        hOrigin = hOrigin + yScale * headLower;

        // 上部距离上面边框至少为 paddingTop 的两倍
        float headU = hOrigin - yScale * headUpper;
        // If the upper curve at the right edge would rise above twice paddingTop, hOrigin moves
        // down so that point lands exactly there.
        if (headU < paddingTop * 2) {
            hOrigin = paddingTop * 2 + yScale * headUpper;
        }

        // 保证 体重或者身高的进行最低值保证
        if (this.growthType == GrowthType.GHEIGHT_B || this.growthType == GrowthType.GHEIGHT_G) {
            // The x axis shows the value (hOrigin - originPoint.y) / yScale. For height, when that
            // is below 30, hOrigin is set so the axis shows exactly 30; because this runs after
            // the top check, it wins when the two conflict.
            float headD = hOrigin - yScale * 30;
            if (headD < originPoint.y) {
                hOrigin = yScale * 30 + originPoint.y;
            }
        } else {
            // Other types apply the same rule with 0, so no negative values appear above the x
            // axis.
            float headD = hOrigin - yScale * 0;
            if (headD < originPoint.y) {
                hOrigin = originPoint.y + yScale * 0;
            }
        }

        // The pixel x of index 0 after scrolling; index k is drawn at xoff + k * stepWidth.
        float xoff = paddingLeft + scrollOffset.x;

        // One vertical gridline per table entry; lines left of the y axis or beyond the x axis end
        // are skipped.
        int end = getTimes(growthType).size();
        // 绘制背景网格
        for (int i = 0; i < end; i++) {
            float pos = i * stepWidth + xoff;
            if (pos < paddingLeft)
                continue;

            if (pos <= rightPoint.x) {
                canvas.drawLine(pos, topPoint.y, pos, originPoint.y, gridPaint);
            }
        }

        // Candidate values run from 0 in yStep steps up to 1.5 × maxValue, and only those between
        // the axis top and bottom count. Height draws lines on multiples of 10. Other types test
        // (int)(i × 10) % 50, which puts lines on multiples of 5; for example i = 5 gives 50.
        for (float i = 0; i <= maxValue * 1.5; i += yStep) {
            float y = hOrigin - i * yScale;
            if (y > originPoint.y || y < topPoint.y) {
                continue;
            }
            boolean flag = false;
            if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G)
                flag = (((int) (i)) % 10) == 0;
            else
                flag = ((int) (i * 10)) % 50 == 0;
            if (flag) {
                canvas.drawLine(originPoint.x, y, rightPoint.x, y, gridPaint);
            }
        }

        // 绘制普通虚线
        int normalCount = this.normalPoints == null ? 0 : this.normalPoints.size();
        // Each segment's x comes from its point's time through timeToIndex. Segments that run past
        // the chart area are partly hidden later by the white padding rectangles.
        if (this.normalPoints != null) {
            for (int i = 0; i < normalCount - 1; i++) {
                GrowthPoint p1 = this.normalPoints.get(i);
                GrowthPoint p2 = this.normalPoints.get(i + 1);
                float y1 = hOrigin - p1.value * yScale;
                float y2 = hOrigin - p2.value * yScale;
                canvas.drawLine(xoff + timeToIndex(p1.time, growthType) * stepWidth, y1, xoff + timeToIndex(p2.time, growthType) * stepWidth, y2, dashedPaint);

            }
        }

        // Cleared every frame so the band follows this frame's scroll and hOrigin.
        this.lowerXs.clear();
        this.lowerYs.clear();

        // 绘制下边虚线
        int lowerCount = this.lowerPoints == null ? 0 : this.lowerPoints.size();
        if (this.lowerPoints != null) {
            for (int i = 0; i < lowerCount - 1; i++) {
                GrowthPoint p1 = this.lowerPoints.get(i);
                GrowthPoint p2 = this.lowerPoints.get(i + 1);
                float y1 = hOrigin - p1.value * yScale;
                float y2 = hOrigin - p2.value * yScale;
                float x1 = xoff + timeToIndex(p1.time, growthType) * stepWidth;
                float x2 = xoff + timeToIndex(p2.time, growthType) * stepWidth;

                canvas.drawLine(x1, y1, x2, y2, dashedPaint);
                // 记录阴影区域的点
                 lowerXs.add(x1);
                 lowerYs.add(y1);
                // Each segment adds its start vertex and the final segment also adds its end, so
                // the lists get one entry per lower point. A list with a single point draws
                // nothing and leaves them empty.
                if (i == lowerCount - 2)
                {
                    lowerXs.add(x2);
                    lowerYs.add(y2);
                }

            }
        }

        this.upperYs.clear();
        this.upperXs.clear();

        int upperCount = this.upperPoints == null ? 0 : this.upperPoints.size();
        if (this.upperPoints != null) {
            for (int i = 0; i < upperCount - 1; i++) {
                GrowthPoint p1 = this.upperPoints.get(i);
                GrowthPoint p2 = this.upperPoints.get(i + 1);
                float y1 = hOrigin - p1.value * yScale;
                float y2 = hOrigin - p2.value * yScale;
                float x1 = xoff + timeToIndex(p1.time, growthType) * stepWidth;
                float x2 = xoff + timeToIndex(p2.time, growthType) * stepWidth;

                canvas.drawLine(x1, y1, x2, y2, dashedPaint);

                // The same vertex collection for the upper curve; drawRangeArea walks it backwards
                // to close the band.
                upperXs.add(x1);
                upperYs.add(y1);

                if (i == upperCount - 2)
                {
                    upperXs.add(x2);
                    upperYs.add(y2);
                }

            }
        }

        // 绘制阴影区域
        drawRangeArea(canvas);

        // The axes go over the band filled just above. The x axis extends by paddingRight, which
        // init sets to zero.
        canvas.drawLine((int) topPoint.x, topPoint.y, (int) originPoint.x, originPoint.y, axisPaint);
        canvas.drawLine(originPoint.x, originPoint.y, rightPoint.x + paddingRight, rightPoint.y, axisPaint);

        // 绘制50的百分比文字(中间)
        if (this.normalPoints != null && this.normalPoints.size() > 0) {
            // Percent labels end paddingLeft / 2 left of the right edge, at the height where their
            // curve meets the right edge. Bounds are measured with xLabelPaint, which has the same
            // text size as percentPaint. The 50% baseline is lifted by the descent; 3% and 97% are
            // lifted by their full text height.
            float y1 = hOrigin - midValue * yScale;
            xLabelPaint.getTextBounds("50%", 0, 3, textBounds);
            canvas.drawText("50%", chartWidth + paddingLeft / 2 - textBounds.width(), y1 - xLabelPaint.descent(), percentPaint);
        }

        // 绘制3的百分比文字(下面)
        if (this.lowerPoints != null && this.lowerPoints.size() > 0) {
            float y1 = hOrigin - lower * yScale;

            xLabelPaint.getTextBounds("3%", 0, 2, textBounds);
            canvas.drawText("3%", chartWidth + paddingLeft / 2 - textBounds.width(), y1 - textBounds.height(), percentPaint);
        }

        // 绘制97的百分比文字(上面)
        if (this.upperPoints != null && this.upperPoints.size() > 0) {
            float y1 = hOrigin - headUpper * yScale;
            xLabelPaint.getTextBounds("97%", 0, 3, textBounds);
            canvas.drawText("97%", chartWidth + paddingLeft / 2 - textBounds.width(), (y1 - textBounds.height()), percentPaint);
        }

        // 绘制当前时间
        float currentIndex = timeToIndex((System.currentTimeMillis() / 1000 - this.birthday / 1000), growthType);

        // The marker appears only from the second table entry onward; earlier ages show no line or
        // icon.
        if (currentIndex >= 1) {
            float x = xoff + currentIndex * stepWidth;

            // A dashed line from the x axis to the top of the y axis. The icon is drawn to its
            // right, with its bottom iconMargin above the axis.
            Path path = new Path();
            path.moveTo(x, originPoint.y);
            path.lineTo(x, topPoint.y);
            canvas.drawPath(path, currentAgePaint);

            canvas.drawBitmap(currentAgeIcon, x + iconOffsetX, rightPoint.y - currentAgeIcon.getHeight() - iconMargin, null);
        }

        int recordCount = this.currentRecords == null ? 0 : this.currentRecords.size();

        // Records are joined in list order, and each segment draws a dot at its end. The first
        // record gets its dot after the loop, so a single record still shows as one dot.
        if (this.currentRecords != null && recordCount > 0) {
            // 绘制曲线
            for (int i = 0; i < recordCount - 1; i++) {
                GrowthPoint p1 = this.currentRecords.get(i);
                GrowthPoint p2 = this.currentRecords.get(i + 1);
                float y1 = hOrigin - p1.value * yScale;
                float y2 = hOrigin - p2.value * yScale;
                float x1 = xoff + timeToIndex(p1.time, growthType) * stepWidth;
                float x2 = xoff + timeToIndex(p2.time, growthType) * stepWidth;
                canvas.drawLine(x1, y1, x2, y2, recordPaint);
                canvas.drawCircle(x2, y2, pointRadius, recordPaint);
            }
            GrowthPoint p1 = this.currentRecords.get(0);
            float y1 = hOrigin - p1.value * yScale;
            float x1 = xoff + timeToIndex(p1.time, growthType) * stepWidth;
            canvas.drawCircle(x1, y1, pointRadius, recordPaint);
        }

        // White rectangles over the left, top and bottom paddings hide curve parts and dots
        // outside the chart area. The right side has no cover, because rightPoint.x is the view
        // edge when paddingRight is zero.
        canvas.drawRect(0, 0, originPoint.x, getHeight(), backgroundPaint);
        canvas.drawRect(0, 0, getWidth(), topPoint.y, backgroundPaint);
        canvas.drawRect(0, originPoint.y, getWidth(), getHeight(), backgroundPaint);

        // The x labels are drawn after the covers, so the covers do not hide them.
        end = getTimes(growthType).size();
        // 绘制x坐标文字
        for (int i = 0; i < end; i++) {
            // The rounded pixel position of the entry. Entries with no or empty title, and those
            // left of the y axis, are skipped.
            int pos = (int) (i * stepWidth + xoff + 0.5f);

            String text = null;

            if (getTimeTitles(growthType) != null && i < getTimeTitles(growthType).size())
                text = getTimeTitles(growthType).get(i);

            if (pos < originPoint.x) {
                continue;
            }

            if (text == null || text.length() <= 0) {
                continue;
            }
            xLabelPaint.getTextBounds(text, 0, text.length(), textBounds);

            // Labels are centred on their gridline, except the first one, which starts at its line
            // so it stays right of the axis.
            if (i != 0)
                pos = (int) (pos - (textBounds.width() / 2));

            // ascent is negative, so subtracting it places the top of the text xLabelOffset below
            // the axis.
            canvas.drawText(text, pos, originPoint.y + xLabelOffset - xLabelPaint.ascent(), xLabelPaint);
        }

        // The same candidate loop and the same multiple rules as the horizontal grid, so each
        // label lines up with a gridline.
        for (float i = 0; i <= maxValue * 1.5; i += yStep) {
            float y = hOrigin - i * yScale;
            if (y > originPoint.y || y < topPoint.y) {
                continue;
            }

            String yText = null;

            if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
                if (((int) (i)) % 10 == 0) {
                    // Labels show the integer part only; for weight, 5.0 prints as 5.
                    yText = String.valueOf((int) (i));
                }
            } else {
                if (((int) (i * 10)) % 50 == 0) {
                    yText = String.valueOf((int) (i));
                }
            }

            if (yText != null) {
                yLabelPaint.getTextBounds(yText, 0, yText.length(), textBounds);
                // Right-aligned 2 × dukeLength left of the axis and vertically centred on y by
                // removing half of ascent + descent.
                canvas.drawText(yText, originPoint.x - dukeLength * 2 - textBounds.width(), y - (yLabelPaint.ascent() + yLabelPaint.descent()) / 2, yLabelPaint);
            }
        }
        // The title is centred on the top of the y axis, shifted right by 15sp and raised by its
        // own height above paddingTop.
        int yTitlePadding = ScreenUtils.sp2px(getContext(), 15f);
        titlePaint.getTextBounds(yTitle, 0, yTitle.length(), textBounds);
        canvas.drawText(yTitle, topPoint.x - (textBounds.width() / 2) + yTitlePadding, topPoint.y - textBounds.height(), titlePaint);
    }

    /**
     * Built on the first drawRangeArea call from the axis points and reused after that; it covers
     * the chart area in whole pixels.
     */
    Rect clipRect = null;

    /**
     * Fills the band between the lower and upper curves. The path runs forward along lower
     * vertices and back along upper ones, and the fill closes the shape. Only the stretch of each
     * curve with vertices inside clipRect, plus two vertices on each side, goes into the path, so
     * the edges still reach where the curves cross the chart border.
     */
    private void drawRangeArea(Canvas canvas) {
      this.rangePath.reset();

        if(clipRect == null){
            clipRect = new Rect((int)topPoint.x, (int)topPoint.y, (int)rightPoint.x, (int)rightPoint.y);
        }

        int startX = -1;
        int startY = -1;

        for (int i = 0 ; i < this.lowerXs.size(); i++){
            if(clipRect.contains(this.lowerXs.get(i).intValue(), this.lowerYs.get(i).intValue())){
                startX = i;
                break;
            }
        }

        for (int i = this.lowerXs.size() - 1 ; i >= 0; i--){
            if(clipRect.contains(this.lowerXs.get(i).intValue(), this.lowerYs.get(i).intValue())){
                startY = i;
                break;
            }
        }

        // 前后放两个保证显示精准的曲线和交点
        startX = Math.max(0, startX - 2);
        // Example: first and last inside vertices at 10 and 16 give the range 8 to 18, clamped to
        // the list. When no vertex is inside, both searches stay at -1 and the range becomes 0 to
        // at most 1.
        startY = Math.min(this.lowerXs.size() - 1, startY + 2);

        boolean firstPoint = true;

        // The first vertex starts the path with moveTo and later ones join with lineTo.
        for (int i = startX; i <= startY; i++) {
            if(firstPoint){
                this.rangePath.moveTo(this.lowerXs.get(i), this.lowerYs.get(i));
                firstPoint = false;
            }else{
                this.rangePath.lineTo(this.lowerXs.get(i), this.lowerYs.get(i));
            }
        }

        startX = -1;
        startY = -1;

        for (int i = 0 ; i < this.upperYs.size(); i++){
            if(clipRect.contains(this.upperXs.get(i).intValue(), this.upperYs.get(i).intValue())){
                startX = i;
                break;
            }
        }

        for (int i = this.upperYs.size() - 1 ; i >= 0; i--){
            if(clipRect.contains(this.upperXs.get(i).intValue(), this.upperYs.get(i).intValue())){
                startY = i;
                break;
            }
        }


        startX = Math.max(0, startX - 2);
        startY = Math.min(this.upperYs.size() - 1, startY + 2);

        // Upper vertices are added right to left with lineTo, continuing from the end of the lower
        // stretch, so the outline goes around the band.
        for (int i = startY; i >= startX; i--) {
            this.rangePath.lineTo(this.upperXs.get(i), this.upperYs.get(i));
        }

        canvas.drawPath(this.rangePath, rangePaint);
    }

    /**
     * Maps seconds since birth to a fractional index in the age table for type, linear between
     * neighbouring entries. Non-positive times and a null table give 0, and times past the last
     * entry give the last index. Example: entries 0, 61 and 121 days with a time of 91 days stop
     * at i = 2 and give 1 + 30/60 = 1.5. Because time > times[i-1] and times[i] ≥ time, the
     * divisor is never zero; the search assumes ascending times.
     */
    private static float timeToIndex(long time, GrowthType type) {
        if (time <= 0)
            return 0f;

        float value = 0f;

        ArrayList<Long> times = getTimes(type);
        if (times != null) {
            int i;
            for (i = 0; i < times.size(); i++) {
                if (time > times.get(i)) {

                } else {
                    break;
                }
            }


            if (i == times.size()) {
                value = Math.max(times.size() - 1, 0);
            } else {
                if (i == 0) {
                    value = 0;
                } else {
                    long timeI = times.get(i);
                    long timeI1 = times.get(i - 1);
                    value = (i - 1) + (float) (time - timeI1) / (timeI - timeI1);
                }
            }
        }

        return value;

    }

    /**
     * The same search as timeToIndex, but over a GrowthPoint list's own times, so reference values
     * are interpolated at the list's positions rather than the x-axis table's. Null or empty lists
     * and non-positive times give 0.
     */
    private static float pointIndex(long time, ArrayList<GrowthPoint> points) {
        if (time <= 0) {
            return 0f;
        }

        float value = 0f;
        if (points != null && !points.isEmpty()) {
            int i;
            for (i = 0; i < points.size(); i++) {
                if (time > points.get(i).time) {

                } else {
                    break;
                }
            }
            if (i == points.size()) {
                value = Math.max(points.size() - 1, 0);
            } else {
                if (i == 0) {
                    value = 0;
                } else {
                    long timeI = points.get(i).time;
                    long timeI1 = points.get(i - 1).time;
                    value = (i - 1) + (float) (time - timeI1) / (timeI - timeI1);
                }
            }
        }

        return value;
    }

    /**
     * The inverse of timeToIndex for growthType. The integer part is clamped to [0, size - 1] and
     * then interpolated toward the next entry. Example: 1.5 gives times[1] plus half the gap to
     * times[2]. Negative indexes give times[0] and indexes past the end give the last time. The
     * compound += truncates the float product to whole seconds, and a missing table is caught and
     * yields 0.
     */
    private long indexToTime(float index) {
        long seconds = 0;
        try {
            int timeindex = Math.max(Math.min((int) index, getTimes(growthType).size() - 1), 0);

            seconds = getTimes(growthType).get(timeindex);
            if (timeindex < index && timeindex != getTimes(growthType).size() - 1) {
                seconds += (getTimes(growthType).get(timeindex + 1) - seconds) * (index - timeindex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * Both tables are loaded lazily into static fields and shared by every instance. They are
     * built when a field is null, so unInit forces a rebuild, and a value table is built again
     * when the other gender's values were loaded into it.
     */
    private static void loadGrowthTables(Context context, GrowthType type) {
        // Fills both the x-axis table and the reference lists needed for type.
        loadTimeTables(context, type);
        loadGrowthPoints(context, type);
    }

    /**
     * Head types get a table of month multiples; every other type gets a general table of day
     * multiples and literal offsets. Each time is added together with its label so the indexes
     * stay paired, and times must keep rising for timeToIndex's search. The list capacities only
     * presize storage.
     */
    private static void loadTimeTables(Context context, GrowthType type) {
        if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            if (headAgeTimes == null) {
                headAgeTimes = new ArrayList<Long>(37);
                headAgeTitles = new ArrayList<String>(37);

                ArrayList<String> ts = headAgeTitles;
                ArrayList<Long> ds = headAgeTimes;

                // Index 0 carries the birth label; growth_some_month_old and growth_some_year_old
                // take the count as a format argument.
                ds.add((long) (0));
                ts.add(context.getResources().getString(R.string.growth_come_into_the_world));

                ds.add((long) (1 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 1));
                ds.add((long) (2 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 2));
                ds.add((long) (3 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 3));
                ds.add((long) (4 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 4));
                ds.add((long) (5 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 5));
                ds.add((long) (6 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 6));
                ds.add((long) (7 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 7));
                ds.add((long) (8 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 8));
                ds.add((long) (9 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 9));
                ds.add((long) (10 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 10));
                ds.add((long) (11 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 11));
                ds.add(31536344L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 1));
                ds.add((long) (13 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 13));
                ds.add((long) (14 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 14));
                ds.add((long) (15 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 15));
                ds.add((long) (16 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 16));
                ds.add((long) (17 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 17));
                ds.add((long) (18 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 18));
                ds.add((long) (19 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 19));
                ds.add((long) (20 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 20));
                ds.add((long) (21 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 21));
                ds.add((long) (22 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 22));
                ds.add((long) (23 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 23));
                ds.add(63072688L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 2));
                ds.add((long) (25 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 25));
                ds.add((long) (26 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 26));
                ds.add((long) (27 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 27));
                ds.add((long) (28 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 28));
                ds.add((long) (29 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 29));
                ds.add((long) (30 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 30));
                ds.add((long) (31 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 31));
                ds.add((long) (32 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 32));
                ds.add((long) (33 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 33));
                ds.add((long) (34 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 34));
                ds.add((long) (35 * MONTH_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 35));
                ds.add(94609032L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 3));
            }
        } else {
            if (ageTimes == null) {
                ageTimes = new ArrayList<Long>(67);
                ageTitles = new ArrayList<String>(67);

                ArrayList<String> ts = ageTitles;
                ArrayList<Long> ds = ageTimes;

                ds.add((long) 0);
                ts.add(context.getResources().getString(R.string.growth_come_into_the_world));

                ds.add((long) (61 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 2));
                ds.add((long) (121 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 4));

                ds.add((long) (182 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 6));

                ds.add((long) (242 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 8));

                ds.add((long) (304 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 10));

                ds.add((long) (365 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 1));

                ds.add(36720000L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 14));

                ds.add(41990400L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 16));

                ds.add(47260800L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 18));

                ds.add((long) (609 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 20));

                ds.add((long) (669 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 22));

                ds.add((long) (730 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 2));

                ds.add((long) (791 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 26));

                ds.add((long) (852 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 28));

                ds.add((long) (913 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 30));

                ds.add(84067200L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 32));

                ds.add(89510400L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 34));

                ds.add((long) (1095 * DAY_LENGTH));
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 3));

                ds.add(102493120L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 39));

                ds.add(110377208L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 42));

                ds.add(118261296L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 45));

                ds.add(126145376L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 4));

                ds.add(134029464L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 51));

                ds.add(141913552L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 54));

                ds.add(149797632L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 57));

                ds.add(157681728L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 5));

                ds.add(165565808L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 63));

                ds.add(173449904L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 66));

                ds.add(181333984L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 69));

                ds.add(189218064L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 6));

                ds.add(204986240L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 78));

                ds.add(220754416L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 7));

                ds.add(236522592L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 90));

                ds.add(252290752L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 8));

                ds.add(268058928L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 102));

                ds.add(283827104L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 9));

                ds.add(299595264L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 114));

                ds.add(315363456L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 10));

                ds.add(331131616L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 126));

                ds.add(346899808L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 11));

                ds.add(362667968L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 138));

                ds.add(378436128L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 12));

                ds.add(394204320L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 150));

                ds.add(409972480L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 13));

                ds.add(425740672L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 162));

                ds.add(441508832L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 14));

                ds.add(457276992L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 174));

                ds.add(473045184L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 15));

                ds.add(488813344L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 186));

                ds.add(504581504L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 16));

                ds.add(520349696L);
                ts.add(context.getResources().getString(R.string.growth_some_month_old, 198));

                ds.add(536117856L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 17));

                ds.add(567654208L);
                ts.add(context.getResources().getString(R.string.growth_some_year_old, 18));
            }
        }
    }

    /**
     * Builds GrowthPoints from parallel resource arrays: value i uses days[i] for the first
     * days.length values and months[i - days.length] after that. Example: with 3 days, value 4
     * uses months[1]. Empty strings are skipped but still consume their index, so later times stay
     * aligned. A parse failure or a short or missing months array is caught and printed, keeping
     * the points added so far. Null points or values, or both time arrays null, do nothing.
     */
    private static void fillPoints(ArrayList<GrowthPoint> points, String[] values, int[] days, int[] months) {
        if (points == null || values == null || (days == null && months == null)) {
            return;
        }
        try {
            int max = days == null ? 0 : days.length;

            for (int i = 0; i < values.length; i++) {
                String v = values[i];
                if (TextUtils.isEmpty(v)) {
                    continue;
                }

                if (i >= max) {
                    points.add(new GrowthPoint(Float.valueOf(v), (long) (months[i - max] * MONTH_LENGTH)));
                } else {
                    if (days != null) {
                        points.add(new GrowthPoint(Float.valueOf(v), (long) (days[i] * DAY_LENGTH)));
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the three static lists for the type's measure from gender-specific string arrays.
     * Within one call the time arrays are read at most once and shared by the lists built after
     * them. Head types leave days null, so every head time comes from the head month array.
     */
    private static void loadGrowthPoints(Context context, GrowthType type) {
        // Boy and girl charts share the same static lists, so lists holding the other gender's
        // values are dropped and loaded again for this type.
        if ((type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) && heightTablesType != type) {
            heightMedian = heightLower = heightUpper = null;
            heightTablesType = type;
        } else if ((type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) && weightTablesType != type) {
            weightMedian = weightLower = weightUpper = null;
            weightTablesType = type;
        } else if ((type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) && headTablesType != type) {
            headMedian = headLower = headUpper = null;
            headTablesType = type;
        }
        // onDraw reaches this through the valueFor methods on every frame; once the lists exist,
        // each call is only these null checks.
        if (type == GrowthType.GHEIGHT_B) {
            int[] days = null;
            int[] months = null;

            if (heightMedian == null) {
                heightMedian = new ArrayList<GrowthPoint>(67);

                days = context.getResources().getIntArray(R.array.growth_time_day);
                months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_height_pingjun);
                fillPoints(heightMedian, values, days, months);
            }

            if (heightLower == null) {
                heightLower = new ArrayList<GrowthPoint>(67);

                // days and months are still null here when the median list already existed, so
                // they are read on demand.
                if (days == null)
                    days = context.getResources().getIntArray(R.array.growth_time_day);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_height_nsd3);
                fillPoints(heightLower, values, days, months);
            }

            if (heightUpper == null) {
                heightUpper = new ArrayList<GrowthPoint>(67);

                if (days == null)
                    days = context.getResources().getIntArray(R.array.growth_time_day);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_height_psd3);
                fillPoints(heightUpper, values, days, months);
            }
        } else if (type == GrowthType.GHEIGHT_G) {
            int[] days = null;
            int[] months = null;

            if (heightMedian == null) {
                heightMedian = new ArrayList<GrowthPoint>(67);

                days = context.getResources().getIntArray(R.array.growth_time_day);
                months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_height_pingjun);
                fillPoints(heightMedian, values, days, months);
            }

            if (heightLower == null) {
                heightLower = new ArrayList<GrowthPoint>(67);

                if (days == null)
                    days = context.getResources().getIntArray(R.array.growth_time_day);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_height_nsd3);
                fillPoints(heightLower, values, days, months);
            }

            if (heightUpper == null) {
                heightUpper = new ArrayList<GrowthPoint>(67);

                if (days == null)
                    days = context.getResources().getIntArray(R.array.growth_time_day);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_height_psd3);
                fillPoints(heightUpper, values, days, months);
            }
        } else if (type == GrowthType.GWEIGHT_B) {
            int[] days = null;
            int[] months = null;

            if (weightMedian == null) {
                weightMedian = new ArrayList<GrowthPoint>(67);

                days = context.getResources().getIntArray(R.array.growth_time_day);
                months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_weight_pingjun);
                fillPoints(weightMedian, values, days, months);
            }

            if (weightLower == null) {
                weightLower = new ArrayList<GrowthPoint>(67);

                if (days == null)
                    days = context.getResources().getIntArray(R.array.growth_time_day);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_weight_nsd3);
                fillPoints(weightLower, values, days, months);
            }

            if (weightUpper == null) {
                weightUpper = new ArrayList<GrowthPoint>(67);

                if (days == null)
                    days = context.getResources().getIntArray(R.array.growth_time_day);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_weight_psd3);
                fillPoints(weightUpper, values, days, months);
            }
        } else if (type == GrowthType.GWEIGHT_G) {
            int[] days = null;
            int[] months = null;

            if (weightMedian == null) {
                weightMedian = new ArrayList<GrowthPoint>(67);

                days = context.getResources().getIntArray(R.array.growth_time_day);
                months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_weight_pingjun);
                fillPoints(weightMedian, values, days, months);
            }

            if (weightLower == null) {
                weightLower = new ArrayList<GrowthPoint>(67);

                if (days == null)
                    days = context.getResources().getIntArray(R.array.growth_time_day);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_weight_nsd3);
                fillPoints(weightLower, values, days, months);
            }

            if (weightUpper == null) {
                weightUpper = new ArrayList<GrowthPoint>(67);

                if (days == null)
                    days = context.getResources().getIntArray(R.array.growth_time_day);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_weight_psd3);
                fillPoints(weightUpper, values, days, months);
            }
        } else if (type == GrowthType.GHEAD_B) {
            int[] days = null;
            int[] months = null;

            if (headMedian == null) {
                headMedian = new ArrayList<GrowthPoint>(37);

                months = context.getResources().getIntArray(R.array.growth_headw_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_headw_pingjun);
                fillPoints(headMedian, values, days, months);
            }

            if (headLower == null) {
                headLower = new ArrayList<GrowthPoint>(37);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_headw_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_headw_nsd3);
                fillPoints(headLower, values, days, months);
            }

            if (headUpper == null) {
                headUpper = new ArrayList<GrowthPoint>(37);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_headw_time_month);

                String[] values = context.getResources().getStringArray(R.array.boy_headw_psd3);
                fillPoints(headUpper, values, days, months);
            }
        } else if (type == GrowthType.GHEAD_G) {
            int[] days = null;
            int[] months = null;

            if (headMedian == null) {
                headMedian = new ArrayList<GrowthPoint>(37);


                months = context.getResources().getIntArray(R.array.growth_headw_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_headw_pingjun);
                fillPoints(headMedian, values, days, months);
            }

            if (headLower == null) {
                headLower = new ArrayList<GrowthPoint>(37);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_headw_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_headw_nsd3);
                fillPoints(headLower, values, days, months);
            }

            if (headUpper == null) {
                headUpper = new ArrayList<GrowthPoint>(37);

                if (months == null)
                    months = context.getResources().getIntArray(R.array.growth_headw_time_month);

                String[] values = context.getResources().getStringArray(R.array.girl_headw_psd3);
                fillPoints(headUpper, values, days, months);
            }
        }
    }

    /**
     * Points the instance lists at the static lists for growthType and picks the axis title.
     * computeScale then needs normalPoints, so the type's tables must be loaded first. maxScrollX
     * is derived afterwards from the scaled range.
     */
    private void selectGrowthData() {
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            this.normalPoints = heightMedian;
            this.lowerPoints = heightLower;
            this.upperPoints = heightUpper;
            this.currentRecords = heightRecords;
            yTitle = getResources().getString(R.string.growth_graph_yTile_height);

        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            this.normalPoints = weightMedian;
            this.lowerPoints = weightLower;
            this.upperPoints = weightUpper;
            this.currentRecords = weightRecords;
            yTitle = getResources().getString(R.string.growth_graph_yTile_weight);
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            this.normalPoints = headMedian;
            this.lowerPoints = headLower;
            this.upperPoints = headUpper;
            this.currentRecords = headRecords;
            yTitle = getResources().getString(R.string.growth_graph_yTile_head);
        }
        computeScale();
        // Divides the part of the value range that does not fit chartHeight at yScale by the pixel
        // width of the steps past the first six; the line below clamps it at zero.
        maxScrollX = (maxValue - minValue - chartHeight / yScale) / (stepWidth * (this.normalPoints.size() - 6));
        maxScrollX = Math.max(maxScrollX, 0);
    }

    /**
     * Stores the caller's lists themselves, which unInit later clears, and selects the one
     * matching growthType. The chart recentres on the current age only while the offset is still
     * 0, and resetScroll returns early before initialization. A redraw is requested only once
     * initialized.
     */
    public void updateGrowthData(ArrayList<GrowthPoint> heightRecords, ArrayList<GrowthPoint> weightRecords, ArrayList<GrowthPoint> headRecords) {
        this.heightRecords = heightRecords;
        this.weightRecords = weightRecords;
        this.headRecords = headRecords;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            this.currentRecords = this.heightRecords;

        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            this.currentRecords = this.weightRecords;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            this.currentRecords = this.headRecords;
        }
        if (this.scrollOffset.x == 0) {
            this.resetScroll();
        }
        if (this.initialized)
            this.invalidate();
    }

    /**
     * Returns the recordTime of the last entry in list order, or 0 when there are no records or
     * that entry is null.
     */
    public long getLastRecordTime() {
        if (currentRecords == null || currentRecords.isEmpty()) {
            return 0;
        }
        GrowthPoint p = currentRecords.get(currentRecords.size() - 1);
        if (p != null) {
            return p.recordTime;
        }
        return 0;
    }

    /**
     * Does nothing for the current type. Otherwise it zeroes the scroll, loads the new type's
     * tables (which can replace the shared lists of the other gender), reselects data and scale,
     * and recentres on the current age.
     */
    public void swithGraph(GrowthType type) {
        if (this.growthType != type) {
            this.growthType = type;
            this.scrollOffset.x = this.scrollOffset.y = 0;
            loadGrowthTables(getContext(), type);
            selectGrowthData();
            resetScroll();
            invalidate();
        }
    }

    /**
     * Initialises only on the first size, when the old size is 0×0. Later size changes keep the
     * first layout, axes and clipRect.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw == 0 && oldh == 0) {
            initView();
        }
    }

    /**
     * Releases the chart data. normalPoints, lowerPoints and upperPoints are the static tables, so
     * clearing them empties the tables for every view that still references them. Nulling the
     * statics makes the next load rebuild them, and the caller's record lists are cleared too.
     * Afterwards the view must not be drawn or touched, since paints, scrollOffset and the vertex
     * lists are null.
     */
    public void unInit() {

        if (currentRecords != null) {
            currentRecords.clear();
            currentRecords = null;
        }

        if (normalPoints != null) {
            normalPoints.clear();
            normalPoints = null;
        }

        if (lowerPoints != null) {
            lowerPoints.clear();
            lowerPoints = null;
        }

        if (upperPoints != null) {
            upperPoints.clear();
            upperPoints = null;
        }

        if (ageTimes != null) {
            ageTimes.clear();
            ageTimes = null;
        }
        if (ageTitles != null) {
            ageTitles.clear();
            ageTitles = null;
        }

        if (headAgeTimes != null) {
            headAgeTimes.clear();
            headAgeTimes = null;
        }

        if (headAgeTitles != null) {
            headAgeTitles.clear();
            headAgeTitles = null;
        }

        if (heightMedian != null) {
            heightMedian.clear();
            heightMedian = null;
        }

        if (heightLower != null) {
            heightLower.clear();
            heightLower = null;
        }

        if (heightUpper != null) {
            heightUpper.clear();
            heightUpper = null;
        }

        if (weightMedian != null) {
            weightMedian.clear();
            weightMedian = null;
        }

        if (weightLower != null) {
            weightLower.clear();
            weightLower = null;
        }

        if (weightUpper != null) {
            weightUpper.clear();
            weightUpper = null;
        }

        if (headMedian != null) {
            headMedian.clear();
            headMedian = null;
        }

        if (headLower != null) {
            headLower.clear();
            headLower = null;
        }

        if (headUpper != null) {
            headUpper.clear();
            headUpper = null;
        }

        if (heightRecords != null) {
            heightRecords.clear();
            heightRecords = null;
        }

        if (weightRecords != null) {
            weightRecords.clear();
            weightRecords = null;
        }

        if (headRecords != null) {
            headRecords.clear();
            headRecords = null;
        }

        if (upperYs != null) {
            upperYs.clear();
            upperYs = null;
        }

        if (upperXs != null) {
            upperXs.clear();
            upperXs = null;
        }

        if (lowerYs != null) {
            lowerYs.clear();
            lowerYs = null;
        }

        if (lowerXs != null) {
            lowerXs.clear();
            lowerXs = null;
        }

        if (currentAgeIcon != null) {
            currentAgeIcon.recycle();
            currentAgeIcon = null;
        }

        // rangePaint, percentPaint and gridPaint are not nulled here.
        dashEffect = null;
        axisPaint = null;
        dashedPaint = null;
        recordPaint = null;

        backgroundPaint = null;
        yLabelPaint = null;
        currentAgePaint = null;

        xLabelPaint = null;
        titlePaint = null;

        thinLinePaint = null;

        scrollOffset = null;
        lastTouch = null;
        clipRect = null;
    }

    //
    // Interface
    //
    public static ArrayList<Long> getTimes(GrowthType type) {

        // Head types read the head age table and all other types read the general one; each is
        // null until loadTimeTables runs for its group.
        if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            return headAgeTimes;
        } else {
            return ageTimes;
        }
    }

    /**
     * Labels that pair index by index with getTimes for the same type.
     */
    public static ArrayList<String> getTimeTitles(GrowthType type) {

        if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            return headAgeTitles;
        } else {
            return ageTitles;
        }
    }

    /**
     * Returns the lower reference value at a time in seconds since birth, linear between the
     * list's points. It loads the tables first, so a type of the other gender replaces the shared
     * lists. An empty list gives 0. Example: 2.0 at index 3 and 2.4 at index 4 with an index of
     * 3.25 give 2.1.
     */
    public static float valueForNSD3(Context context, long time, GrowthType type) {

        loadGrowthTables(context, type);

        ArrayList<GrowthPoint> dataypes = null;
        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            dataypes = heightLower;

        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            dataypes = weightLower;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            dataypes = headLower;
        }
        if (dataypes == null || dataypes.isEmpty()) {
            return 0;
        }
        float index = pointIndex(time, dataypes);
        if ((int) index < 0) {
            return 0;
        }
        // Clamping pos and interpolating only before the last point keep pos + 1 inside the list;
        // times past the end return the last value.
        int pos = Math.min((int) index, dataypes.size() - 1);
        float val = dataypes.get(pos).value;
        float dis = index - pos;
        if (dis != 0 && pos < dataypes.size() - 1) {
            val += (dataypes.get(pos + 1).value - val) * dis;
        }
        return val;
    }

    /**
     * Works the same way as valueForNSD3 but reads the upper lists; onDraw uses it to place the
     * top of the visible band and the 97% label.
     */
    public static float valueForPSD3(Context context, long time, GrowthType type) {
        loadGrowthTables(context, type);

        ArrayList<GrowthPoint> dataypes = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            dataypes = heightUpper;

        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            dataypes = weightUpper;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            dataypes = headUpper;
        }
        if (dataypes == null || dataypes.isEmpty()) {
            return 0;
        }
        float index = pointIndex(time, dataypes);
        if ((int) index < 0) {
            return 0;
        }
        int pos = Math.min((int) index, dataypes.size() - 1);
        float val = dataypes.get(pos).value;
        float dis = index - pos;
        if (dis != 0 && pos < dataypes.size() - 1) {
            val += (dataypes.get(pos + 1).value - val) * dis;
        }
        return val;
    }

    /**
     * Works the same way as valueForNSD3 but on the median lists; onDraw uses it to centre the
     * chart vertically and place the 50% label.
     */
    public static float valueForNormal(Context context, long time, GrowthType type) {
        loadGrowthTables(context, type);
        ArrayList<GrowthPoint> dataypes = null;
        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            dataypes = heightMedian;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            dataypes = weightMedian;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            dataypes = headMedian;
        }
        if (dataypes == null || dataypes.isEmpty()) {
            return 0;
        }
        float index = pointIndex(time, dataypes);
        if ((int) index < 0) {
            return 0;
        }
        int pos = Math.min((int) index, dataypes.size() - 1);
        float val = dataypes.get(pos).value;
        float dis = index - pos;
        if (dis != 0 && pos < dataypes.size() - 1) {
            val += (dataypes.get(pos + 1).value - val) * dis;
        }
        return val;
    }

    /**
     * 添加滚动判断横轴能否滚动
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports true for both directions whatever the current offset.
        return true;
    }
}

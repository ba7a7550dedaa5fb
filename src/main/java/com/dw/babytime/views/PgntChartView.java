/*
 * Draws a horizontally scrollable pregnancy weight chart and turns taps into record selections.
 * setRecordData copies the records into parallel arrays of kilograms, red flags and week/day
 * pairs. It builds the x labels through setAxis and keeps the suggested range as {week, kg} pairs,
 * then asks for a new layout because the width depends on the label count. onSizeChanged sets the
 * row height and the x-axis origin from the view height, and drawing waits until that has
 * happened. Each draw recomputes the record positions that handleTouch later hit-tests, and
 * results leave the view only through the three listeners.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.growth.GrowthPoint;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Pregnancy weight chart that its parent scrolls, the pregnancy counterpart of GrowthChartView.
 * The x axis has 4-week columns up to week 12 and 2-week columns after it (as PgntChart1View);
 * the y axis keeps its lowest row for 0 to 40 kg and gives each higher row 5 kg. Y-axis labels
 * are not drawn here; their positions go to a RecordYAxisView listener. Records outside the
 * suggested range (GrowthPoint.red) are drawn in red.
 */
public class PgntChartView extends View {

    /**
     * Weight at the top of the lowest row: weightToY squeezes 0 to 40 kg into that one row and
     * gives each kilogram above it rowHeight / 5.
     */
    private static final float BASE_WEIGHT = 40f;
    private static final float WEIGHT_STEP = 5f;
    /**
     * Loop count for the weight labels 40 to 80; with the leading "0" there are ten labels and so
     * nine rows between them.
     */
    private static final int WEIGHT_ROWS = 9;

    /**
     * Kept so notifyRecordSelected can read the tapped record's time; values and flags are copied
     * into the arrays below at the same index.
     */
    private List<GrowthPoint> records;
    private Date edcTime;
    private float[] recordValues;
    private boolean[] recordRed;
    /**
     * Per record, the array from BTDateUtils.getPgntWeek, which weekToX reads as [week, day].
     */
    private int[][] recordWeeks;
    /**
     * Same form as recordWeeks, for the current date; drives the dashed today line.
     */
    private int[] todayWeek;
    private List<String> xLabels = new ArrayList<>();
    private List<String> yLabels = new ArrayList<>();
    /**
     * Rows of {week, kilograms} in the order the ranges arrived; high and low are filled in step,
     * so both have the same length.
     */
    private float[][] highRange;
    private float[][] lowRange;

    /**
     * Pixel positions of the drawn records, refilled on every drawRecords and read by handleTouch
     * and notifyRecordSelected; empty until the first draw with data.
     */
    private List<Float> recordXPositions = new ArrayList<>();
    private List<Float> recordYPositions = new ArrayList<>();

    /**
     * Fixed 7dp inset of the y axis; originY is the y of the x axis and is set in onSizeChanged.
     */
    private float originX;
    private float originY;
    /**
     * Upper end of the vertical grid lines and the today line.
     */
    private float topY = 0;
    /**
     * Screen width less 30dp, split six ways, so about six columns fit on one screen while the
     * view is as wide as all columns need.
     */
    private float columnWidth;
    private float rowHeight;
    /**
     * Set by setRecordData; the next draw then hands the scroll offset of the last record to the
     * listener once.
     */
    private boolean scrollPending;
    /**
     * Index into the record arrays, or -1 when nothing is selected.
     */
    private int selectedIndex = -1;

    private Paint gridPaint;
    private Paint dashGridPaint;
    private Paint xLabelPaint;
    private Paint bandPaint;
    private Paint bandLinePaint;
    private Paint recordLinePaint;
    private Paint recordPointPaint;
    private Paint redPointPaint;
    private Paint todayLinePaint;
    private Paint todayTextPaint;
    /**
     * Scratch path that every draw step resets; drawRange copies it before reusing it.
     */
    private Path path = new Path();
    private Rect labelBounds = new Rect();

    private RecordYAxisView.OnSetYAxisListener yAxisListener;
    private OnClickRecordListener clickRecordListener;
    private OnScrollEndRecordListener scrollEndListener;

    public PgntChartView(Context context) {
        this(context, null);
    }

    public PgntChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Software layer, so the dash path effects draw the same on every device.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        originX = ScreenUtils.dp2px(context, 7);
        columnWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 30)) / 6.f;
        initPaints();
        // Gives the x axis its default eight labels (0 to 20) so onMeasure has a width before any
        // data arrives.
        setAxis(0);
    }

    public void setClickRecordListener(OnClickRecordListener clickRecordListener) {
        this.clickRecordListener = clickRecordListener;
    }

    public void setScrollEndRecordListener(OnScrollEndRecordListener scrollEndRecordListener) {
        this.scrollEndListener = scrollEndRecordListener;
    }

    public void setYAxisListener(RecordYAxisView.OnSetYAxisListener yAxisListener) {
        this.yAxisListener = yAxisListener;
    }

    /**
     * Rebuilds the chart. points must be sorted by record time and hold kilograms; ranges hold
     * grams per pregnancy week. The axis reaches today, or the last record if that is later.
     */
    public void setRecordData(List<GrowthPoint> points, @NonNull BabyData babyData, List<PregnantWeightSuggestRange> ranges) {
        // The old selection is dropped because its index belongs to the previous list.
        selectedIndex = -1;
        records = points;
        edcTime = babyData.getEdcTime();
        // The axis is sized for today's week, or for the last record's week when that record is
        // later than now; only the last point is checked, as the list is taken to be sorted.
        Calendar reference = Calendar.getInstance();
        if (points != null && !points.isEmpty()) {
            long last = points.get(points.size() - 1).recordTime;
            if (last > System.currentTimeMillis()) {
                reference.setTimeInMillis(last);
            }
        }
        setAxis(BTDateUtils.getPgntWeek(edcTime, reference.getTime())[0]);

        // Cleared first, so a null or empty list leaves no records to draw.
        recordValues = null;
        recordRed = null;
        recordWeeks = null;
        if (points != null && !points.isEmpty()) {
            recordValues = new float[points.size()];
            recordRed = new boolean[points.size()];
            recordWeeks = new int[points.size()][];
            for (int i = 0; i < points.size(); i++) {
                GrowthPoint point = points.get(i);
                recordValues[i] = point.value;
                recordRed[i] = point.red;
                recordWeeks[i] = BTDateUtils.getPgntWeek(edcTime, new Date(point.recordTime));
            }
        }
        todayWeek = BTDateUtils.getPgntWeek(edcTime, new Date());

        highRange = null;
        lowRange = null;
        if (ranges != null && !ranges.isEmpty()) {
            // Only the weeks the axis shows, one past the last label, and at most weeks 0 to 42.
            int lastWeek = Math.min(42, Integer.parseInt(xLabels.get(xLabels.size() - 1)) + 1);
            List<float[]> high = new ArrayList<>();
            List<float[]> low = new ArrayList<>();
            for (PregnantWeightSuggestRange range : ranges) {
                // Entries with any field missing are skipped rather than drawn.
                if (range == null || range.getWeek() == null || range.getHighWeight() == null || range.getLowWeight() == null) {
                    continue;
                }
                if (range.getWeek() > lastWeek) {
                    continue;
                }
                // Grams to kilograms, e.g. 52500 becomes 52.5.
                high.add(new float[]{range.getWeek(), range.getHighWeight() / 1000f});
                low.add(new float[]{range.getWeek(), range.getLowWeight() / 1000f});
            }
            // If every entry was skipped, both ranges stay null and drawRange draws nothing.
            if (!high.isEmpty()) {
                highRange = high.toArray(new float[0][]);
                lowRange = low.toArray(new float[0][]);
            }
        }
        scrollPending = true;
        if (clickRecordListener != null) {
            // init runs on every new data set, before the listener receives any selection.
            clickRecordListener.init();
        }
        // A new layout is needed because the label count, and with it the measured width, may have
        // changed.
        requestLayout();
        invalidate();
    }

    /**
     * Labels for the x axis up to the given week plus four spare columns (at most week 42), and
     * the fixed weight labels "0", 40 ... 80.
     */
    private void setAxis(int week) {
        // Four 4-week columns reach week 12, then one 2-week column for each two weeks past it,
        // then four spare; e.g. week 20 gives 4 + 4 + 4 = 12 labels: 0, 4, 8, 12, 14 ... 28.
        int count = 4;
        if (week >= 12) {
            count += (week - 12) / 2;
        }
        count += 4;
        // Any count of 19 or more becomes 19, whose last label is (18 - 3) * 2 + 12 = 42; a count
        // of exactly 18 stays and ends at 40.
        if (count > 18) {
            count = 19;
        }
        xLabels.clear();
        for (int i = 0; i < count; i++) {
            if (i < 4) {
                xLabels.add(String.valueOf(i * 4));
            } else {
                // Index 4 gives week 14, so the 2-week columns continue from label 12 at index 3.
                xLabels.add(String.valueOf((i - 3) * 2 + 12));
            }
        }
        yLabels.clear();
        yLabels.add("0");
        for (int i = 0; i < WEIGHT_ROWS; i++) {
            yLabels.add(String.valueOf((int) (BASE_WEIGHT + i * WEIGHT_STEP)));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width covers every column plus 50px past the last one; the height is whatever the
        // parent allowed.
        int width = (int) (originX + (xLabels.size() - 1) * columnWidth + 50.f);
        setMeasuredDimension(width, getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds of "0" stand in for the x-label height in the layout sums below.
        xLabelPaint.getTextBounds("0", 0, 1, labelBounds);
        topY = ScreenUtils.dp2px(getContext(), 10);
        // The rows fill the height left after the top inset, the 30px gap, the x labels and their
        // 10px gap.
        rowHeight = (h - topY - labelBounds.height() - 30 - 10 - 5) / (float) (yLabels.size() - 1);
        // The top grid row lands 30px below topY, so vertical lines reach 30px above it, and
        // labelBounds.height() + 15px stay free under the axis for the x labels.
        originY = 30 + topY + (yLabels.size() - 1) * rowHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rowHeight is 0 until onSizeChanged runs, and negative on a view too short for its
        // margins; nothing is drawn then.
        if (rowHeight <= 0) {
            return;
        }
        drawGrid(canvas);
        drawXLabels(canvas);
        // Runs on every draw, so the listener gets fresh label positions after each size change.
        drawYLabels();
        drawRange(canvas);
        drawTodayLine(canvas);
        drawRecords(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is handled, so a tap is judged where the finger leaves; returning true
        // keeps the whole gesture, ACTION_UP included, coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handleTouch(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Below week 12 a column spans 28 days, from week 12 on it spans 14, and both scales meet at
     * column 3; e.g. week 8 day 3 gives originX + 2 columns + 3/28 column, and week 16 gives
     * originX + 5 columns.
     */
    private float weekToX(float week, float day) {
        if (week < 12) {
            return originX + week * columnWidth / 4f + day * columnWidth / 28f;
        }
        return originX + 3 * columnWidth + (week - 12) * columnWidth / 2f + day * columnWidth / 14f;
    }

    /**
     * Two scales: 20 kg sits half a row above the axis, while 62.5 kg sits 1 + 22.5 / 5 = 5.5 rows
     * above it.
     */
    private float weightToY(float weight) {
        if (weight > BASE_WEIGHT) {
            return originY - rowHeight - (weight - BASE_WEIGHT) * rowHeight / WEIGHT_STEP;
        }
        return originY - weight * rowHeight / BASE_WEIGHT;
    }

    /**
     * Solid axes meet at the origin; dashed lines mark each higher row and each later column, all
     * reaching the right edge that onMeasure uses.
     */
    private void drawGrid(Canvas canvas) {
        float right = originX + (xLabels.size() - 1) * columnWidth + 50.f;
        canvas.drawLine(originX, originY, right, originY, gridPaint);
        canvas.drawLine(originX, originY, originX, topY, gridPaint);
        for (int j = 1; j < yLabels.size(); j++) {
            float y = originY - j * rowHeight;
            path.reset();
            path.moveTo(originX, y);
            path.lineTo(right, y);
            canvas.drawPath(path, dashGridPaint);
        }
        for (int i = 1; i < xLabels.size(); i++) {
            float x = originX + i * columnWidth;
            path.reset();
            path.moveTo(x, originY);
            path.lineTo(x, topY);
            canvas.drawPath(path, dashGridPaint);
        }
    }

    private void drawXLabels(Canvas canvas) {
        // Column 0 sits on the y axis, so its "0" is left out.
        for (int i = 1; i < xLabels.size(); i++) {
            String text = xLabels.get(i);
            xLabelPaint.getTextBounds(text, 0, text.length(), labelBounds);
            canvas.drawText(text, originX + i * columnWidth - labelBounds.width() / 2f,
                    originY + labelBounds.height() + 10, xLabelPaint);
        }
    }

    private void drawYLabels() {
        if (yAxisListener == null) {
            return;
        }
        List<Pair<Float, String>> axis = new ArrayList<>();
        for (int i = 0; i < yLabels.size(); i++) {
            // Label i sits on grid line i, so "0" lies on the x axis and "80" on the top line.
            axis.add(new Pair<Float, String>(originY - i * rowHeight, yLabels.get(i)));
        }
        yAxisListener.setYAxis(axis);
    }

    /**
     * Fills the band between the high and low suggested weights and outlines both edges.
     */
    private void drawRange(Canvas canvas) {
        if (highRange == null || lowRange == null) {
            return;
        }
        path.reset();
        for (int i = 0; i < highRange.length; i++) {
            float x = weekToX(highRange[i][0], 0);
            float y = weightToY(highRange[i][1]);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, bandLinePaint);
        // The high edge is copied before path is reused; the low points are then appended from
        // last to first so the copy closes into one polygon around the band.
        Path band = new Path(path);
        path.reset();
        for (int i = 0; i < lowRange.length; i++) {
            float x = weekToX(lowRange[i][0], 0);
            float y = weightToY(lowRange[i][1]);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, bandLinePaint);
        for (int i = lowRange.length - 1; i >= 0; i--) {
            band.lineTo(weekToX(lowRange[i][0], 0), weightToY(lowRange[i][1]));
        }
        band.close();
        canvas.drawPath(band, bandPaint);
    }

    private void drawTodayLine(Canvas canvas) {
        // No line from week 42 on, the end of the widest axis.
        if (todayWeek == null || todayWeek[0] >= 42) {
            return;
        }
        float x = weekToX(todayWeek[0], todayWeek[1]);
        path.reset();
        path.moveTo(x, originY);
        path.lineTo(x, topY);
        canvas.drawPath(path, todayLinePaint);
        String today = getResources().getString(R.string.str_today);
        // The text sits 4dp right of the line and 30dp above the x axis.
        canvas.drawText(today, x + ScreenUtils.dp2px(getContext(), 4),
                originY - ScreenUtils.dp2px(getContext(), 30), todayTextPaint);
    }

    private void drawRecords(Canvas canvas) {
        recordXPositions.clear();
        recordYPositions.clear();
        if (recordValues == null || recordValues.length == 0) {
            return;
        }
        // Positions are recomputed on each draw because rowHeight and originY follow the view
        // size.
        for (int i = 0; i < recordValues.length; i++) {
            recordXPositions.add(weekToX(recordWeeks[i][0], recordWeeks[i][1]));
            recordYPositions.add(weightToY(recordValues[i]));
        }
        int count = recordXPositions.size();
        // A single record gets only its dot, with no line.
        if (count > 1) {
            path.reset();
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    path.moveTo(recordXPositions.get(i), recordYPositions.get(i));
                } else {
                    path.lineTo(recordXPositions.get(i), recordYPositions.get(i));
                }
            }
            canvas.drawPath(path, recordLinePaint);
        }
        float radius = ScreenUtils.dp2px(getContext(), 5);
        // recordRed shares its index with the positions, so flagged records get the red paint.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(recordXPositions.get(i), recordYPositions.get(i), radius,
                    recordRed[i] ? redPointPaint : recordPointPaint);
        }
        if (scrollPending) {
            scrollPending = false;
            // Scroll offset that brings the last record to the middle of the screen.
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            // E.g. with a 1080px screen, the last record at x 1500, a view width of 2000 and 30dp
            // = 90px: 540 + 1500 = 2040, capped to 2000, minus 1080 plus 90 gives 1010; records
            // near the start clamp to 0.
            float distance = screenWidth / 2.0f + recordXPositions.get(count - 1);
            distance = Math.min(distance, getWidth()) - screenWidth + ScreenUtils.dp2px(getContext(), 30);
            distance = Math.max(distance, 0);
            if (scrollEndListener != null) {
                scrollEndListener.setOnScrollEndRecordListener(distance);
            }
        }
    }

    /**
     * Selects the first record whose 20dp-square hit box holds the tap and reports it; a tap away
     * from all records clears the selection.
     */
    private void handleTouch(float x, float y) {
        // 10dp either way, so the hit box is 20dp square, wider than the 5dp dot radius.
        float touchRadius = ScreenUtils.dp2px(getContext(), 10);
        // Both lists are filled together in drawRecords, so this is the number of drawn records.
        int count = Math.min(recordXPositions.size(), recordYPositions.size());
        for (int i = 0; i < count; i++) {
            if (Math.abs(x - recordXPositions.get(i)) <= touchRadius && Math.abs(y - recordYPositions.get(i)) <= touchRadius) {
                // Tapping the already selected record sends nothing again.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    notifyRecordSelected();
                }
                return;
            }
        }
        // Only a change from a selection to none is reported.
        if (selectedIndex != -1) {
            selectedIndex = -1;
            notifyRecordSelected();
        }
    }

    private void notifyRecordSelected() {
        if (clickRecordListener == null) {
            return;
        }
        if (selectedIndex < 0) {
            // Deselection goes out with show false, no coordinate and empty texts.
            clickRecordListener.setOnClickRecordListener(false, null, "", "", 0);
            return;
        }
        Date recordDate = null;
        // recordDate stays null if the index lies past the records list.
        if (records != null && selectedIndex < records.size()) {
            recordDate = new Date(records.get(selectedIndex).recordTime);
        }
        // The age text counted from the due date, without its due-date wording.
        String ageText = BTDateUtils.getBabyAge(getContext(), edcTime, recordDate, true)
                .replace(" " + getResources().getString(R.string.str_baby_due_time), "")
                .replace(getResources().getString(R.string.str_baby_due_time), "");
        // When the stripped text is empty, str_due is shown instead.
        if (ageText.isEmpty()) {
            ageText = getResources().getString(R.string.str_due);
        }
        String value = getResources().getString(R.string.str_record_weight_params,
                GrowthMgr.valueFormat2String(1, recordValues[selectedIndex]));
        float[] coordinate = new float[]{recordXPositions.get(selectedIndex), recordYPositions.get(selectedIndex)};
        // offsetY is the distance from the x axis to the bottom of the view, the strip holding the
        // x labels.
        clickRecordListener.setOnClickRecordListener(true, coordinate, ageText, value, (int) (getHeight() - originY));
    }

    private void initPaints() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#e6e6e6"));
        gridPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));

        dashGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashGridPaint.setColor(Color.parseColor("#eeeeee"));
        dashGridPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        dashGridPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 10px on and 5px off, in pixels rather than dp.
        dashGridPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

        xLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xLabelPaint.setColor(getResources().getColor(R.color.G3));
        xLabelPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));

        bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandPaint.setColor(Color.parseColor("#33aae4ee"));
        bandPaint.setStyle(Paint.Style.FILL);

        bandLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandLinePaint.setColor(Color.parseColor("#aae4ee"));
        bandLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        bandLinePaint.setStyle(Paint.Style.STROKE);

        recordLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        recordLinePaint.setColor(getResources().getColor(R.color.Y1));
        recordLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        recordLinePaint.setStyle(Paint.Style.STROKE);

        recordPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        recordPointPaint.setColor(getResources().getColor(R.color.Y1));
        recordPointPaint.setStyle(Paint.Style.FILL);

        redPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPointPaint.setColor(Color.parseColor("#f35c5c"));
        redPointPaint.setStyle(Paint.Style.FILL);

        todayLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        todayLinePaint.setColor(getResources().getColor(R.color.chart_view_today_line));
        todayLinePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
        todayLinePaint.setStyle(Paint.Style.STROKE);
        todayLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

        todayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        todayTextPaint.setColor(getResources().getColor(R.color.chart_view_today_line));
        todayTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));
    }

    /**
     * Receives selection changes from taps; init is called each time setRecordData sets new data.
     */
    public interface OnClickRecordListener {
        void setOnClickRecordListener(boolean show, float[] coordinate, String ageText, String params, int offsetY);

        void init();
    }

    /**
     * Receives, once per data set, the horizontal offset computed in drawRecords, never below 0.
     */
    public interface OnScrollEndRecordListener {
        void setOnScrollEndRecordListener(float offsetX);
    }
}

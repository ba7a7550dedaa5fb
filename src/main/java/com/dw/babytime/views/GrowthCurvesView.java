package com.dw.babytime.views;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.growth.GrowthPoint;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One curve page of the growth screen: height (mode 0), weight (mode 1) or head size (mode 2)
 * of a baby's records over the percentile curves of GrowthChartView, with a fixed y axis and a
 * callout for the tapped record.
 */
public class GrowthCurvesView extends RelativeLayout {
    private TextView unitView;
    private RecordYAxisView yAxisView;
    private HorizontalScrollView chartScrollView;
    private GrowthChartView chartView;

    private LinearLayout recordClickLayout;
    private TextView clickAgeTextView;
    private TextView clickValueTextView;
    private VerticalDashLineView recordLineView;
    private ImageView recordPointView;

    private long babyId;
    private int mode;
    private boolean clickShown;
    /**
     * The chart reports the scroll offset of its last record on every draw; only the first report
     * after new data is followed, so the user can scroll freely afterwards.
     */
    private boolean scrollPending;

    public GrowthCurvesView(Context context) {
        super(context);
    }

    public GrowthCurvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowthCurvesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Age of the baby today in whole months, 0 for an unknown baby or one without a birthday.
     */
    public static int getBabyAgeMonth(long bid) {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        if (baby == null || baby.getBirthday() == null) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(baby.getBirthday());
        // Index 0 is weighted by 12 and added to index 1, so {1, 3} gives 15 months.
        int[] interval = BTDateUtils.calendarIntervalArray(Calendar.getInstance(), born);
        return interval[0] * 12 + interval[1];
    }

    /**
     * mode is GrowthChartView's record type: 0 height, 1 weight, 2 head size.
     */
    public void init(long bid, int mode) {
        this.babyId = bid;
        this.mode = mode;
        // Before inflation finishes the unit view is still null and only the fields are kept. Head
        // size shares the height unit.
        if (unitView != null) {
            unitView.setText(mode == GrowthChartView.TYPE_RECORD_WEIGHT ? R.string.growth_weight_unit : R.string.growth_height_unit);
        }
        // This does nothing until onFinishInflate has set chartView.
        onUpdateDatas();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        unitView = (TextView) findViewById(R.id.tv_growth_unit);
        yAxisView = (RecordYAxisView) findViewById(R.id.growth_yaxis_view);
        chartScrollView = (HorizontalScrollView) findViewById(R.id.hsv_growth_chart);
        chartView = (GrowthChartView) findViewById(R.id.growth_chart_view);
        recordClickLayout = (LinearLayout) findViewById(R.id.ll_growth_record_click);
        clickAgeTextView = (TextView) findViewById(R.id.tv_growth_click_age);
        clickValueTextView = (TextView) findViewById(R.id.tv_growth_click_value);
        recordLineView = (VerticalDashLineView) findViewById(R.id.iv_growth_record_line);
        recordPointView = (ImageView) findViewById(R.id.iv_growth_record_point);

        chartView.setScrollEndRecordListener(new GrowthChartView.OnScrollEndRecordListener() {
            @Override
            public void setOnScrollEndRecordListener(final float offsetX) {
                // A zero offset leaves the flag set, so a later draw that reports a real offset
                // can still scroll.
                if (scrollPending && offsetX > 0) {
                    scrollPending = false;
                    // Posted so the scroll runs after the pass that measured the wider chart.
                    // Scrolling at once could be clamped to the old width.
                    chartScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            chartScrollView.scrollTo((int) offsetX, 0);
                        }
                    });
                }
            }
        });
        chartView.setYAxisListener(new RecordYAxisView.OnSetYAxisListener() {
            @Override
            public void setYAxis(List<Pair<Float, String>> list) {
                yAxisView.setYAxisList(list);
            }
        });
        chartView.setClickRecordListener(new GrowthChartView.OnClickRecordListener() {
            @Override
            public void setOnClickRecordListener(boolean show, float[] coordinate, String ageText, String params, int offsetY) {
                // A cleared selection or new data hides the callout, the line and the point
                // together.
                if (!show || coordinate == null) {
                    init();
                    return;
                }
                clickAgeTextView.setText(TextUtils.isEmpty(ageText) ? "" : ageText);
                clickValueTextView.setText(TextUtils.isEmpty(params) ? "" : params);
                // The line runs from the top of the chart down to the x axis.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recordLineView.getLayoutParams();
                lp.setMargins(0, 0, 0, offsetY);
                recordLineView.setLayoutParams(lp);
                // The 96dp callout is centred on the record and kept inside the chart.
                float itemX = coordinate[0] - ScreenUtils.dp2px(getContext(), 48);
                if (itemX + ScreenUtils.dp2px(getContext(), 96) > chartView.getWidth()) {
                    itemX = chartView.getWidth() - ScreenUtils.dp2px(getContext(), 96);
                }
                if (itemX < 0) {
                    itemX = 0;
                }
                // Half of the 14dp point image, so the image's centre lands on the record.
                float half = ScreenUtils.dp2px(getContext(), 7);
                float lineX = coordinate[0] - ScreenUtils.dp2px(getContext(), 0.75f);
                recordPointView.setTranslationX(coordinate[0] - half);
                recordPointView.setTranslationY(coordinate[1] - half);
                // The first showing jumps into place. Taps on further records slide the callout
                // and line over 250ms.
                if (clickShown) {
                    recordClickLayout.animate().setDuration(250).translationX(itemX).start();
                    recordLineView.animate().setDuration(250).translationX(lineX).start();
                } else {
                    recordClickLayout.setTranslationX(itemX);
                    recordLineView.setTranslationX(lineX);
                }
                // Reset by init(), so the next callout after a clear appears without animating.
                clickShown = true;
                BTViewUtils.setViewVisible(recordClickLayout);
                BTViewUtils.setViewVisible(recordLineView);
                BTViewUtils.setViewVisible(recordPointView);
            }

            @Override
            public void init() {
                clickShown = false;
                BTViewUtils.setViewGone(recordClickLayout);
                BTViewUtils.setViewGone(recordLineView);
                BTViewUtils.setViewGone(recordPointView);
            }
        });
    }

    public void onGrowthReturn(Message msg) {
        // A failed request keeps the chart as it was.
        if (ErrorCode.isOK(msg.arg1)) {
            onUpdateDatas();
        }
    }

    public void onDeleteReturn(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
            onUpdateDatas();
        }
    }

    /**
     * Reloads the records of the current mode from the growth cache and redraws the chart.
     */
    public void onUpdateDatas() {
        if (chartView == null) {
            return;
        }
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby == null || baby.getBirthday() == null) {
            // The chart cannot be laid out without data, so it is kept out of the layout.
            BTViewUtils.setViewGone(chartScrollView);
            return;
        }
        BTViewUtils.setViewVisible(chartScrollView);
        // Set before the data goes in, so the first draw of the new data scrolls to its last
        // record.
        scrollPending = true;
        chartView.setRecordData(loadPoints(), baby, mode);
        // The chart's width depends on how many weeks or months the data covers.
        chartView.requestLayout();
    }

    /**
     * Height and head size are stored in millimetres and weight in grams; the chart takes
     * centimetres and kilograms. Records without a value for this mode are left out. The points
     * come sorted by record time.
     */
    private ArrayList<GrowthPoint> loadPoints() {
        ArrayList<GrowthPoint> points = new ArrayList<>();
        List<GrowthData> list = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, false);
        if (list == null) {
            return points;
        }
        for (GrowthData data : list) {
            if (data == null || data.getRecordTime() == null) {
                continue;
            }
            Integer raw;
            float divisor;
            if (mode == GrowthChartView.TYPE_RECORD_WEIGHT) {
                raw = data.getWeight();
                divisor = 1000f;
            } else if (mode == GrowthChartView.TYPE_RECORD_HEAD_CRIC) {
                raw = data.getHead();
                divisor = 10f;
            } else {
                raw = data.getHeight();
                divisor = 10f;
            }
            // Zero or a negative value counts as no record for this mode.
            if (raw == null || raw <= 0) {
                continue;
            }
            long time = data.getRecordTime().getTime();
            // Both timestamps are the record time. For example, a weight of 4560 g gives 4.56 kg
            // and a height of 523 mm gives 52.3 cm.
            points.add(new GrowthPoint(raw / divisor, time, time));
        }
        Collections.sort(points, new Comparator<GrowthPoint>() {
            @Override
            public int compare(GrowthPoint p1, GrowthPoint p2) {
                // Compared rather than subtracted, since the difference of two longs cast to int
                // can overflow. Collections.sort is stable, so records with equal times keep their
                // list order.
                return p1.recordTime < p2.recordTime ? -1 : (p1.recordTime == p2.recordTime ? 0 : 1);
            }
        });
        return points;
    }

    public void onDestroy() {
        // After this, onUpdateDatas returns at once. Any call into the chart from here on would
        // fail.
        chartView = null;
    }
}

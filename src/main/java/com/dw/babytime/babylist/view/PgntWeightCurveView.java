/*
 * Draws recorded pregnancy weights as a horizontally scrollable chart, with a y-axis column and a
 * popup that marks a tapped record. onFinishInflate binds the child views and wires the chart's
 * callbacks, so it must run before onUpdateDatas can draw anything. init stores the baby id and
 * triggers the first load. onUpdateDatas reads weight records and suggested ranges from the
 * engine's pregnancy manager, turns each positive weight into a GrowthPoint that is flagged red
 * when outside that week's suggested range, then sorts and filters the points and hands them to
 * the chart. The bmiRange field is set during loading and then shown in the range label.
 */
package com.dw.babytime.babylist.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LanguageMgr;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.growth.GrowthPoint;
import com.dw.babytime.views.PgntChartView;
import com.dw.babytime.views.RecordYAxisView;
import com.dw.babytime.views.VerticalDashLineView;
import com.dw.babytime.webview.Help;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.pregnant.IPregnant;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PgntWeightCurveView extends RelativeLayout {
    //图表相关控件
    private MonitorTextView tipTextView, rangeTextView;
    private RecordYAxisView yAxisView;
    private HorizontalScrollView chartScrollView;
    private PgntChartView chartView;

    //点击记录弹窗
    private LinearLayout recordClickLayout;
    private MonitorTextView clickAgeTextView;
    private MonitorTextView clickValueTextView;
    private VerticalDashLineView recordLineView;
    private ImageView recordPointView;

    private long babyId;
    private BabyData baby;
    /**
     * Copy of the last tapped point's coordinates, used here only as a flag: null means no popup
     * is shown, so the next tap places the popup directly instead of animating it.
     */
    private float[] clickPosition;
    /**
     * BMI range text from the last BMI-type record in list order, set during loadPoints and shown
     * by onUpdateDatas; it keeps its old value if a later load finds no BMI record.
     */
    private String bmiRange;

    public PgntWeightCurveView(Context context) {
        super(context);
    }

    public PgntWeightCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PgntWeightCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //初始化传参
    public void init(long bid) {

        // If the layout has not finished inflating, chartView is still null and the onUpdateDatas
        // call below draws nothing.
        this.babyId = bid;
        baby = BTEngine.singleton().getBabyMgr().getBaby(bid);

        onUpdateDatas();
    }

    //通过计算来判断是否超出建议值
    private boolean isWeightOutOfRange(List<PregnantWeightSuggestRange> ranges, int pregnantWeek, float weight) {

        boolean ret = false;
        if (ranges == null || ranges.isEmpty()) {
            return false;
        }

        // Only the first entry whose week equals pregnantWeek and whose bounds are both set
        // decides the result. Bounds are in grams and weight is in kilograms, so with low 50000
        // and high 60000, 61.2 kg is flagged and 55 kg is not. If no entry matches, the result is
        // false.
        for (int i = 0; i < ranges.size(); i++) {
            PregnantWeightSuggestRange range = ranges.get(i);
            if (range == null || range.getWeek() == null || range.getWeek() != pregnantWeek || range.getHighWeight() == null || range.getLowWeight() == null) {
                continue;
            }

            if (weight > range.getHighWeight() * 1.0f / 1000f || weight < (range.getLowWeight() * 1.0f) / 1000f) {
                ret = true;
            }
            return ret;
        }
        return ret;
    }

    private void loadPoints(ArrayList<GrowthPoint> points) {

        // Fills the caller's list rather than returning one; nothing is added if there are no
        // records, no list or no baby.
        List<PregnantWeight> weightList = BTEngine.singleton().getPregnantMgr().getPgntWeightList(babyId, false);
        if (weightList == null || weightList.size() == 0) {
            return;
        }

        if (points == null) {
            return;
        }

        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (babyData == null) {
            return;
        }
        List<PregnantWeightSuggestRange> ranges = BTEngine.singleton().getPregnantMgr().getRangeList(babyId);

        // Stays 0 when the due date is missing; onUpdateDatas only calls this after checking that
        // the due date is set.
        long EDCTime = 0;
        if (babyData.getEdcTime() != null) {
            EDCTime = babyData.getEdcTime().getTime();
        }

        for (int i = 0, size = weightList.size(); i < size; i++) {
            PregnantWeight pregnantWeight = weightList.get(i);

            if (pregnantWeight == null) {
                continue;
            }

            // A record without a time is placed at the current moment.
            long timestamp = 0;
            if (pregnantWeight.getRecordTime() != null)
                timestamp = pregnantWeight.getRecordTime().getTime();
            else
                timestamp = System.currentTimeMillis();

            // Overwritten for each BMI-type record, so the last one in list order wins.
            if (pregnantWeight.getType() != null && pregnantWeight.getType() == IPregnant.PregnantWightType.BMI) {
                bmiRange = pregnantWeight.getBmiRange();
            }

            float weightKg = 0.0f;
            if (pregnantWeight.getWeight() != null) {
                // Stored weight is in grams; dividing by 1000 gives kilograms, so 58500 becomes
                // 58.5.
                weightKg = (pregnantWeight.getWeight()) / 1000f;
            }
            // Records with no weight or a non-positive weight are dropped rather than plotted at
            // zero.
            if (weightKg > 0) {
                GrowthPoint point = new GrowthPoint(weightKg, 0, timestamp);
                Date record = new Date(timestamp);
                // The index from calculatePregIndex is raised by one and lowered by the same
                // getBeforeDays value, then divided by 7 below to match the week field of the
                // suggested ranges.
                int pregIndex = BTDateUtils.calculatePregIndex(EDCTime, record, BTDateUtils.getBeforeDays(EDCTime)) + 1;
                pregIndex = pregIndex - BTDateUtils.getBeforeDays(EDCTime);
                point.red = isWeightOutOfRange(ranges, pregIndex / 7, weightKg);
                points.add(point);
            }
        }
        // Sorting and filtering run once over all built points, so surviving points keep the red
        // flag set above.
        sortAndFilterPoints(points, babyId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tipTextView = (MonitorTextView) findViewById(R.id.tv_tip);
        rangeTextView = (MonitorTextView) findViewById(R.id.tv_range);
        yAxisView = (RecordYAxisView) findViewById(R.id.yaxis_view);
        chartScrollView = (HorizontalScrollView) findViewById(R.id.hsv_chart);
        chartView = (PgntChartView) findViewById(R.id.pgnt_chart_view);

        recordClickLayout = (LinearLayout) findViewById(R.id.ll_pgnt_record_click);
        clickAgeTextView = (MonitorTextView) findViewById(R.id.tv_pgnt_click_age);
        clickValueTextView = (MonitorTextView) findViewById(R.id.tv_pgnt_click_value);
        recordLineView = (VerticalDashLineView) findViewById(R.id.iv_pgnt_record_line);
        recordPointView = (ImageView) findViewById(R.id.iv_pgnt_record_point);

        chartView.setScrollEndRecordListener(new PgntChartView.OnScrollEndRecordListener() {
            @Override
            public void setOnScrollEndRecordListener(float l) {
                // Zero or negative offsets from the chart leave the current scroll position
                // unchanged.
                if (l > 0) {
                    chartScrollView.scrollTo((int) (l), 0);
                }
            }
        });

        chartView.setYAxisListener(new RecordYAxisView.OnSetYAxisListener() {
            @Override
            public void setYAxis(List<Pair<Float, String>> axis) {
                yAxisView.setYAxisList(axis);
            }
        });

        chartView.setClickRecordListener(new PgntChartView.OnClickRecordListener() {
            @Override
            public void setOnClickRecordListener(boolean visible, float[] click, String age, String value, int height) {
                if (visible) {
                    clickAgeTextView.setBTText(TextUtils.isEmpty(age) ? "" : age);
                    clickValueTextView.setBTText(TextUtils.isEmpty(value) ? "" : value);
                    // The dashed line's bottom margin becomes the height the chart passes, so the
                    // line stops that far above the bottom.
                    ViewGroup.MarginLayoutParams lineParams = (MarginLayoutParams) recordLineView.getLayoutParams();
                    lineParams.setMargins(0, 0, 0, height);
                    recordLineView.setLayoutParams(lineParams);
                    float clickX = click[0];
                    float clickY = click[1];
                    int linePadding = 48;
                    // The popup is treated as 96 dp wide, centred on the tap and clamped to the
                    // chart. At 1 px per dp, a tap at x = 30 gives 30 - 48 = -18, clamped to 0. On
                    // a 400 px chart, a tap at x = 380 gives 332, pulled back to 400 - 96 = 304.
                    float itemX = clickX - ScreenUtils.dp2px(getContext(), linePadding);
                    if (itemX < 0) {
                        itemX = 0;
                    }
                    if (itemX + ScreenUtils.dp2px(getContext(), linePadding * 2) > chartView.getWidth()) {
                        itemX = chartView.getWidth() - ScreenUtils.dp2px(getContext(), linePadding * 2);
                    }
                    int pointHeight = 14;

                    // Offsets the 14 dp point marker by 7 dp on each axis so its centre sits on
                    // the tapped coordinates.
                    float pointX = clickX - ScreenUtils.dp2px(getContext(), pointHeight / 2);
                    float pointY = clickY - ScreenUtils.dp2px(getContext(), pointHeight / 2);

                    // The first tap after a hide moves everything at once. Later taps move the
                    // marker instantly but slide the popup and line over 250 ms from their last
                    // position.
                    if (clickPosition == null) {
                        clickPosition = Arrays.copyOf(click, 2);
                        // The line is shifted left by 0.75 dp, the same offset the animated branch
                        // below applies.
                        recordLineView.setTranslationX(clickX - ScreenUtils.dp2px(getContext(), 0.75f));
                        recordClickLayout.setTranslationX(itemX);
                        recordPointView.setTranslationX(pointX);
                        recordPointView.setTranslationY(pointY);
                        BTViewUtils.setViewVisible(recordClickLayout);
                        BTViewUtils.setViewVisible(recordLineView);
                        BTViewUtils.setViewVisible(recordPointView);
                    } else {
                        clickPosition = Arrays.copyOf(click, 2);
                        BTViewUtils.setViewVisible(recordClickLayout);
                        BTViewUtils.setViewVisible(recordLineView);
                        BTViewUtils.setViewVisible(recordPointView);
                        recordPointView.setTranslationX(pointX);
                        recordPointView.setTranslationY(pointY);
                        recordClickLayout.animate().setDuration(250).translationX(itemX).start();
                        recordLineView.animate().setDuration(250).translationX(clickX - ScreenUtils.dp2px(getContext(), 0.75f)).start();
                    }
                } else {
                    // Hiding clears clickPosition, so the next tap is treated as a first tap
                    // again.
                    clickPosition = null;
                    BTViewUtils.setViewGone(recordClickLayout);
                    BTViewUtils.setViewGone(recordLineView);
                    BTViewUtils.setViewGone(recordPointView);
                }
            }

            @Override
            public void init() {
                // Called when the chart resets its selection; it does the same as the hidden case
                // above.
                clickPosition = null;
                BTViewUtils.setViewGone(recordClickLayout);
                BTViewUtils.setViewGone(recordLineView);
                BTViewUtils.setViewGone(recordPointView);
            }
        });

        //按当前语言控制说明入口的显示
        LanguageMgr languageMgr = BTEngine.singleton().getLanguageMgr();
        // When isHiRIN is true, the help entry is hidden but keeps its space. When isEnglish is
        // true, it is shown. Otherwise it keeps the visibility set in the layout.
        if (languageMgr.isHiRIN()) {
            BTViewUtils.setViewInVisible(tipTextView);
        } else if (languageMgr.isEnglish()) {
            BTViewUtils.setViewVisible(tipTextView);
        }
        tipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure to start the help page is printed and swallowed, so a tap on the tip
                // cannot crash the view.
                try {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", "https://stlib.growth.example/cnt0/html/app/weightIntro/index.html");
                    intent.putExtra("webview_title_type", 1);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Redraws from scratch. It returns silently before onFinishInflate, after onDestroy, without a
     * baby, or without a due date, which loadPoints and the week filter measure from.
     */
    public void onUpdateDatas() {
        if (chartView == null) {
            return;
        }
        if (baby == null) {
            return;
        }
        //预产期
        if (baby.getEdcTime() == null) {
            return;
        }

        ArrayList<GrowthPoint> points = new ArrayList<>();
        //查询体重列表，转换成GrowthPoint
        loadPoints(points);
        //体重建议参照区间
        List<PregnantWeightSuggestRange> rangeList = BTEngine.singleton().getPregnantMgr().getRangeList(babyId);
        chartView.setRecordData(points, baby, rangeList);

        if (rangeTextView != null) {
            String bmiCount = TextUtils.isEmpty(bmiRange) ? "" : bmiRange;
            // When no BMI range was found, an empty string fills the label's parameter.
            rangeTextView.setBTText(getResources().getString(R.string.str_record_pgnt_chat_y_range_param, bmiCount));
        }
    }

    public void onDestroy() {
        if (chartView != null) {
            // With chartView null, later onUpdateDatas calls return at once.
            chartView = null;
        }
    }

    /**
     * Sorts by record time in ascending order, then trims the list in place. If the baby cannot be
     * found, the list is left unsorted and unfiltered.
     */
    private static void sortAndFilterPoints(List<GrowthPoint> points, long babyId) {
        int i;
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (babyData == null) {
            return;
        }
        Collections.sort(points, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByRecordTime((GrowthPoint) o, (GrowthPoint) o2);
            }

            public int compareByRecordTime(GrowthPoint growthPoint, GrowthPoint growthPoint2) {
                // Equal times compare as 0, so the stable Collections.sort keeps same-time records
                // in their original order.
                return (growthPoint.recordTime - growthPoint2.recordTime) > 0 ? 1 : (growthPoint.recordTime == growthPoint2.recordTime ? 0 : -1);
            }
        });
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (i = points.size() - 1; i >= 0; --i) {
            GrowthPoint point = points.get(i);
            if (point == null) {
                points.remove(i);
                continue;
            }
            // Values above 80 kg are dropped from the chart.
            if (point.value > 80) {
                points.remove(i);
            }
        }

        for (i = points.size() - 1; i >= 0; i--) {
            GrowthPoint point = points.get(i);
            if (point == null) {
                points.remove(i);
                continue;
            }
            Date recordTime = new Date(point.recordTime);
            int[] pgntWeek = BTDateUtils.getPgntWeek(babyData.getEdcTime(), recordTime);
            // A record counts as out of range when its first week component is above 42, or is
            // exactly 42 with a non-zero second component.
            boolean outLmpRange = pgntWeek[0] > 42 || (pgntWeek[0] == 42 && pgntWeek[1] > 0);
            //超出孕42周的记录不显示
            if (outLmpRange) {
                points.remove(i);
                continue;
            }

            // When the earlier neighbour falls on the same calendar day, the earlier one is
            // removed. The current point then shifts to index i - 1, which the next step revisits
            // and compares with its new neighbour. Records at 08:00, 12:00 and 20:00 on one day
            // therefore collapse to the 20:00 one.
            int previousIndex = i - 1;
            if (previousIndex >= 0) {
                point = points.get(previousIndex);
                if (point == null) {
                    points.remove(previousIndex);
                    continue;
                }
                Date previousRecordTime = new Date(point.recordTime);
                boolean sameYear = recordTime.getYear() == previousRecordTime.getYear();
                boolean sameMonth = recordTime.getMonth() == previousRecordTime.getMonth();
                boolean sameDay = recordTime.getDate() == previousRecordTime.getDate();
                //判断当前项目的上一项是否是同一天, 滤掉对应的上一项
                if (sameYear && sameMonth && sameDay) {
                    // Only year, month and day-of-month are compared, in the default time zone, so
                    // the time of day does not matter.
                    points.remove(previousIndex);
                }
            }
        }
    }
}

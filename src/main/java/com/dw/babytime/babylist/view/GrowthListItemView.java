/*
 * Builds one row of a growth list by inflating its layout into itself and then filling it from a
 * GrowthListItem. setInfo writes the record time as the baby's age at that moment, then handles
 * height, weight and head size in turn. Each block is hidden when its value is missing or not
 * above 0; otherwise it shows the value formatted by GrowthMgr and a change text built from the
 * diff type and difference the item precomputed. The unit labels beside a change text are hidden
 * when that text is "--".
 */
package com.dw.babytime.babylist.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.btime.dto.growth.GrowthData;

public class GrowthListItemView extends RelativeLayout {
    private MonitorTextView timeView;
    private LinearLayout growthLayout;
    private RelativeLayout heightLayout;
    private MonitorTextView heightView;
    private MonitorTextView heightChangeView;
    private RelativeLayout weightLayout;
    private MonitorTextView weightView;
    private MonitorTextView weightChangeView;
    private RelativeLayout headCircLayout;
    private MonitorTextView headCircView;
    private MonitorTextView headCircChangeView;
    private MonitorTextView heightChangeCmView;
    private MonitorTextView weightChangeCmView;
    private MonitorTextView weightChangeKgView;
    private MonitorTextView headCircChangeCmView;

    public GrowthListItemView(Context context) {
        super(context);
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is why the unit labels further down can be found with this view's own findViewById.
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.growth_list_item, this, true);
        timeView = (MonitorTextView) v.findViewById(R.id.tv_time);
        growthLayout = (LinearLayout) v.findViewById(R.id.act_growth_ll);
        heightLayout = (RelativeLayout) v.findViewById(R.id.act_growth_height_rl);
        heightView = (MonitorTextView) v.findViewById(R.id.act_growth_height_tv);
        heightChangeView = (MonitorTextView) v.findViewById(R.id.act_growth_change_height_tv);
        weightLayout = (RelativeLayout) v.findViewById(R.id.act_growth_weight_rl);
        weightView = (MonitorTextView) v.findViewById(R.id.act_growth_weight_tv);
        weightChangeView = (MonitorTextView) v.findViewById(R.id.act_growth_change_weight_tv);
        headCircLayout = (RelativeLayout) v.findViewById(R.id.act_growth_head_circ_rl);
        headCircView = (MonitorTextView) v.findViewById(R.id.act_growth_head_circ_tv);
        headCircChangeView = (MonitorTextView) v.findViewById(R.id.act_growth_change_head_circ_tv);
        heightChangeCmView = (MonitorTextView) findViewById(R.id.act_growth_height_change_cm_tv);
        weightChangeCmView = (MonitorTextView) findViewById(R.id.act_growth_change_weight_cm_tv);
        weightChangeKgView = (MonitorTextView) findViewById(R.id.act_growth_change_weight_kg_tv);
        headCircChangeCmView = (MonitorTextView) findViewById(R.id.act_growth_change_head_circ_cm_tv);
    }

    /**
     * A null item or record leaves the row unchanged; item.baby must be non-null, since its
     * birthday and baby type are read directly.
     */
    public void setInfo(GrowthListItem item) {
        if (item == null || item.growthData == null)
            return;

        GrowthData m = item.growthData;
        timeView.setText(BTDateUtils.getRecordTimeBabyAge(getContext(), m.getRecordTime(), item.baby.getBirthday(), item.baby.getBabyType()));
        float f = 0;
        // The growth block is shown on every bind, so a recycled row that had hidden it is
        // restored.
        BTViewUtils.setViewVisible(growthLayout);
        if (m.getHeight() != null) {
            f = m.getHeight();
        }
        if (f <= 0) {
            BTViewUtils.setViewGone(heightLayout);
        } else {
            BTViewUtils.setViewVisible(heightLayout);
            heightView.setText(GrowthMgr.getHeightStr(getContext(), f));
            heightChangeView.setText(GrowthMgr.getHeightChangeStr(getContext(), item.heightDiffType, item.heightDiffer));
            // When the trimmed change text is exactly "--" the cm label is hidden; any other text
            // shows it.
            if ("--".equals(heightChangeView.getText().toString().trim())) {
                BTViewUtils.setViewGone(heightChangeCmView);
            } else {
                BTViewUtils.setViewVisible(heightChangeCmView);
            }
        }

        // Resetting the shared value matters: with a height of 75 and a null weight, skipping the
        // reset would show 75 as the weight.
        f = 0;
        if (m.getWeight() != null) {
            f = m.getWeight();
        }
        if (f <= 0) {
            BTViewUtils.setViewGone(weightLayout);
        } else {
            BTViewUtils.setViewVisible(weightLayout);
            weightView.setText(GrowthMgr.getBabyWeightStr(getContext(), f));
            weightChangeView.setText(GrowthMgr.getBabyWeightChangeStr(getContext(), item.weightDiffType, item.weightDiffer));
            // With "--" both weight labels are gone; otherwise the kg label is shown and the cm
            // label is made INVISIBLE, so it keeps its space without showing.
            if ("--".equals(weightChangeView.getText().toString().trim())) {
                BTViewUtils.setViewGone(weightChangeKgView);
                BTViewUtils.setViewGone(weightChangeCmView);
            } else {
                BTViewUtils.setViewVisible(weightChangeKgView);
                BTViewUtils.setViewInVisible(weightChangeCmView);
            }
        }

        f = 0;
        if (m.getHead() != null) {
            f = m.getHead();
        }

        if (f <= 0) {
            BTViewUtils.setViewGone(headCircLayout);
        } else {
            BTViewUtils.setViewVisible(headCircLayout);
            // Head size is formatted with the same helpers as height and uses the head diff type
            // and difference from the item.
            headCircView.setText(GrowthMgr.getHeightStr(getContext(), f));
            headCircChangeView.setText(GrowthMgr.getHeightChangeStr(getContext(), item.hwidthDiffType, item.hwDiffer));
            if ("--".equals(headCircChangeView.getText().toString().trim())) {
                BTViewUtils.setViewGone(headCircChangeCmView);
            } else {
                BTViewUtils.setViewVisible(headCircChangeCmView);
            }
        }
    }


}

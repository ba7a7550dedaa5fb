/*
 * Shows a pregnancy weight history as a refreshable list with an empty view and a start button. A
 * host passes PregnantWeight records to updateList, which rebuilds the shared items list into
 * typed rows and notifies the inner adapter. The row types are 1 for pre-pregnancy, 2 for a
 * record, 3 for a divider and 4 for a recommended range. The adapter picks a holder for each row's
 * type and binds it from that same list. Clicks, pull-to-refresh and the start button reach the
 * host through OnPgntWeightListListener, and only once setPgntWeightListener has been called.
 */
package com.dw.babytime.babylist.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.pregnant.IPregnant;
import com.dw.btime.dto.pregnant.PregnantWeight;

import java.util.ArrayList;
import java.util.List;

public class PgntWeightRecordListView extends FrameLayout {
    private RecyclerListView recyclerView;
    private Button startButton;
    private View emptyView;
    private RefreshableView refreshView;
    private PgntWeightAdapter adapter;
    /**
     * Row models read by updateList, the click listener and the adapter; after initView it is
     * never reassigned, only cleared and refilled.
     */
    private List<BaseItem> items;
    private OnPgntWeightListListener listener;
    /**
     * Due-date time and flag kept from the last updateList and handed to each record holder at
     * bind time; edcTime keeps its earlier value when an update carries no records.
     */
    private long edcTime;
    private boolean hasEdc;

    public PgntWeightRecordListView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with attachToRoot true so the layout becomes this FrameLayout's child and the
        // findViewById calls below can resolve.
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_weight_list, this, true);
        recyclerView = (RecyclerListView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        startButton = (Button) findViewById(R.id.btn_start);
        refreshView = (RefreshableView) findViewById(R.id.update_bar);
        // Starts with the empty view shown and the refresh view hidden until data arrives.
        updateVisibility(true, false);
        refreshView.setRefreshListener(refreshListener);
        recyclerView.setItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PgntWeightAdapter(recyclerView);
        items = new ArrayList<>();
        // items is handed to the adapter here; updateList later refills it and calls
        // notifyDataSetChanged.
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // The button stays hidden until setHasRight(true) is called.
        startButton.setVisibility(GONE);
    }

    /**
     * With permission, shows the start button and wires it to log the click and call onStart;
     * without it, hides the button. Each call with true installs a fresh click handler.
     */
    public void setHasRight(boolean hasRight) {
        if (hasRight) {
            startButton.setVisibility(VISIBLE);
            startButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogEngine.singleton().logEvent("Click Preg Weight 1st Add Record");
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        } else {
            startButton.setVisibility(GONE);
        }
    }

    /**
     * The first flag toggles the empty view and the second toggles the refresh view. (true,false)
     * is the no-records state, (false,true) is the list state, and (false,false), used by
     * clearAllData, hides both.
     */
    private void updateVisibility(boolean hasList, boolean hasData) {
        if (emptyView != null) {
            emptyView.setVisibility(hasList ? VISIBLE : GONE);
        }
        if (refreshView != null) {
            refreshView.setVisibility(hasData ? VISIBLE : GONE);
        }
    }

    /**
     * Pull-to-refresh asks the host to reload; updateList and clearAllData both call
     * finishRefresh, which ends the refresh.
     */
    private RefreshableView.RefreshListener refreshListener = new RefreshableView.RefreshListener() {
        @Override
        public void onDoRefresh(RefreshableView view) {
            if (listener != null) {
                listener.onLoadData();
            }
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerHolder holder, int position) {
            // The bounds check drops clicks whose position no longer exists in items; only
            // PgntWeightItem rows reach the host, so other rows such as dividers are ignored.
            if (listener != null && items != null && items.size() > position && position >= 0) {
                BaseItem baseItem = items.get(position);
                if (baseItem != null && baseItem instanceof PgntWeightItem) {
                    listener.onItemClick((PgntWeightItem) baseItem);
                }
            }
        }
    };

    /**
     * Rebuilds the rows from server records. hasEdc and finishRefresh are applied first so they
     * take effect even when there is nothing to show; a null or empty list shows the empty view
     * and returns without touching items or the adapter.
     */
    public void updateList(List<PregnantWeight> weights, long edcTime, boolean hasEdc) {
        this.hasEdc = hasEdc;
        refreshView.finishRefresh();
        if (weights == null || weights.size() == 0) {
            updateVisibility(true, false);
            return;
        }
        updateVisibility(false, true);
        this.edcTime = edcTime;
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        // Each non-null record adds its own row followed by a divider, so weights [pre-pregnancy,
        // A, B] become [type 1, div, type 2, div, type 2, div].
        for (int i = 0; i < weights.size(); i++) {
            PregnantWeight pregnantWeight = weights.get(i);
            if (pregnantWeight != null) {
                // type 1 is the pre-pregnancy (BMI) record
                if (pregnantWeight.getType().intValue() == IPregnant.PregnantWightType.BMI) {
                    PgntWeightItem pgntWeightItem = new PgntWeightItem(1, pregnantWeight);
                    items.add(pgntWeightItem);
                } else {
                    PgntWeightItem pgntWeightItem = new PgntWeightItem(2, pregnantWeight);
                    items.add(pgntWeightItem);
                }
                BaseItem dividerItem = new BaseItem(3);
                items.add(dividerItem);
            }
        }
        // Only the first pre-pregnancy row is examined. If it has a bmiRange, a type 4 range row
        // is inserted at index 0, giving [range, type 1, div, ...]. The break ends the loop either
        // way, so the indices shifted by the insert are never walked.
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && items.get(i).itemType == 1) {
                    PgntWeightItem bmi = (PgntWeightItem) items.get(i);
                    if (!TextUtils.isEmpty(bmi.bmiRange)) {
                        Common.TitleItem recommendItem = new Common.TitleItem(4, bmi.bmiRange);
                        items.add(0, recommendItem);
                    }
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the rows, resets hasEdc, ends any refresh and hides both the empty and refresh
     * views; edcTime is left as it was.
     */
    public void clearAllData() {
        if (items != null && !items.isEmpty()) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        hasEdc = false;
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
        updateVisibility(false, false);
    }

    /**
     * Scrolls to the last row, which for a list built by updateList is the divider after the final
     * record.
     */
    public void toEnd() {
        if (recyclerView != null && items != null && !items.isEmpty()) {
            recyclerView.scrollToPosition(items.size() - 1);
        }
    }

    public void setPgntWeightListener(OnPgntWeightListListener listener) {
        this.listener = listener;
    }

    class PgntWeightAdapter extends BaseRecyclerAdapter {

        public PgntWeightAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType uses the same codes as itemType in updateList; any other value returns a
            // null holder.
            BaseRecyclerHolder viewHolder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.view_pgnt_weight_bmi_item, parent, false);
                viewHolder = new PgntWeightBmiHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.view_pgnt_weight_record_item, parent, false);
                viewHolder = new PgntWeightRecordHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.pgnt_main_list_div_item, parent, false);
                viewHolder = new PgntWeightDividerHolder(view);
            } else if (viewType == 4) {
                View view = LayoutInflater.from(PgntWeightRecordListView.this.getContext()).inflate(R.layout.view_pgnt_weight_recommend_item, parent, false);
                viewHolder = new PgntWeightRecommendHolder(view);
            }
            return viewHolder;
        }
        
        @Override
        public String getCacheDir() {
            // Cache location the base adapter receives: the pregnancy cache path.
            return FileConfig.getPregnentCachePath();
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder bodyHolder, int position) {
            if (items == null || bodyHolder == null) {
                return;
            }
            BaseItem baseItem = items.get(position);
            if (baseItem == null) {
                return;
            }
            if (baseItem.itemType == 3) {
                if (bodyHolder instanceof PgntWeightDividerHolder) {
                    // A divider at the very top hides its upper line, so nothing is drawn above
                    // the first row.
                    if (position == 0) {
                        ((PgntWeightDividerHolder) bodyHolder).topLine.setVisibility(View.GONE);
                    } else {
                        ((PgntWeightDividerHolder) bodyHolder).topLine.setVisibility(View.VISIBLE);
                    }
                }
            } else if (baseItem.itemType == 1) {
                if (bodyHolder instanceof PgntWeightBmiHolder) {
                    PgntWeightItem pgntWeightItem = (PgntWeightItem) baseItem;
                    ((PgntWeightBmiHolder) bodyHolder).bindBmi(pgntWeightItem);
                }
            } else if (baseItem.itemType == 2) {
                // Record rows also receive the view's current edcTime and hasEdc from the last
                // updateList.
                if (bodyHolder instanceof PgntWeightRecordHolder) {
                    PgntWeightItem pgntWeightItem = (PgntWeightItem) baseItem;
                    ((PgntWeightRecordHolder) bodyHolder).bindRecord(pgntWeightItem, edcTime, hasEdc);
                }
            } else if (baseItem.itemType == 4) {
                if (bodyHolder instanceof PgntWeightRecommendHolder) {
                    Common.TitleItem titleItem = (Common.TitleItem) baseItem;
                    ((PgntWeightRecommendHolder) bodyHolder).bindTitle(titleItem);
                }
            }
        }
    }

    /**
     * Row for the pre-pregnancy record: a fixed before-pregnancy label plus the formatted height
     * and weight.
     */
    static class PgntWeightBmiHolder extends BaseRecyclerHolder {
        private RelativeLayout container;
        private MonitorTextView timeText;
        private MonitorTextView heightText;
        private MonitorTextView weightText;

        public PgntWeightBmiHolder(View itemView) {
            super(itemView);
            timeText = (MonitorTextView) itemView.findViewById(R.id.tv_pre_pgnt_time);
            container = (RelativeLayout) itemView.findViewById(R.id.act_pre_pgnt_rl);
            heightText = (MonitorTextView) itemView.findViewById(R.id.act_pre_pgnt_height_tv);
            weightText = (MonitorTextView) itemView.findViewById(R.id.act_pre_pgnt_weight_tv);
        }

        public void bindBmi(@NonNull PgntWeightItem bmi) {
            if (itemView == null) {
                return;
            }
            BTViewUtils.setViewVisible(container);
            timeText.setBTText(getResources().getString(R.string.str_before_pregnant));
            heightText.setText(GrowthMgr.getHeightStr(getContext(), bmi.height));
            weightText.setText(GrowthMgr.getWeightStr(getContext(), bmi.weight));
        }
    }

    static class PgntWeightRecordHolder extends BaseRecyclerHolder {
        private MonitorTextView timeText;
        private RelativeLayout container;
        private MonitorTextView weightText;
        private MonitorTextView recentChangeText;
        private MonitorTextView totalChangeText;
        private MonitorTextView recentChangeKgText;
        private MonitorTextView totalChangeKgText;

        public PgntWeightRecordHolder(View itemView) {
            super(itemView);
            timeText = (MonitorTextView) itemView.findViewById(R.id.tv_time);
            container = (RelativeLayout) itemView.findViewById(R.id.act_pgnt_rl);
            weightText = (MonitorTextView) itemView.findViewById(R.id.act_pgnt_weight_tv);
            recentChangeText = (MonitorTextView) itemView.findViewById(R.id.act_pgnt_change_recent_weight_tv);
            totalChangeText = (MonitorTextView) itemView.findViewById(R.id.act_pgnt_change_total_weight_tv);
            recentChangeKgText = (MonitorTextView) itemView.findViewById(R.id.act_pgnt_change_recent_weight_kg_tv);
            totalChangeKgText = (MonitorTextView) itemView.findViewById(R.id.act_pgnt_change_total_weight_kg_tv);
        }

        /**
         * The age label needs the baby found by record.bid, with a birthday and a type set. It is
         * built from the record time and that baby's own EDC time, and is cleared otherwise.
         */
        public void bindRecord(@NonNull PgntWeightItem record, long edcTime, boolean hasEDC) {
            if (itemView == null) {
                return;
            }
            BTViewUtils.setViewVisible(container);
            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(record.bid);
            if (babyData != null && babyData.getBirthday() != null && babyData.getBabyType() != null) {
                timeText.setText(BTDateUtils.getRecordTimeBabyAge(getContext(), record.recordTime, babyData.getEdcTime(), babyData.getBabyType().intValue()));
            } else {
                timeText.setText("");
            }
            weightText.setText(GrowthMgr.getWeightStr(getContext(), record.weight));
            recentChangeText.setText(GrowthMgr.getWeightChangeStr(getContext(), record.weightDiffType, record.weightDiffer));
            totalChangeText.setText(GrowthMgr.getWeightChangeStr(getContext(), record.pgntTotalWeightDiffType, record.pgntTotalWeightDiffer));
            // When a formatted change is the "--" placeholder, its separate kg unit label is
            // hidden so no unit appears beside it; the recent and total changes are checked
            // independently.
            if (TextUtils.equals("--", recentChangeText.getText().toString().trim())) {
                BTViewUtils.setViewGone(recentChangeKgText);
            } else {
                BTViewUtils.setViewVisible(recentChangeKgText);
            }
            if (TextUtils.equals("--", totalChangeText.getText().toString().trim())) {
                BTViewUtils.setViewGone(totalChangeKgText);
            } else {
                BTViewUtils.setViewVisible(totalChangeKgText);
            }
        }
    }

    static class PgntWeightRecommendHolder extends BaseRecyclerHolder {
        private MonitorTextView rangeText;

        public PgntWeightRecommendHolder(View itemView) {
            super(itemView);
            rangeText = (MonitorTextView) itemView.findViewById(R.id.tv_recommend_weight_range);
        }

        public void bindTitle(Common.TitleItem titleItem) {
            // A null or empty title is shown as empty text.
            rangeText.setText(TextUtils.isEmpty(titleItem.title) ? "" : titleItem.title);
        }
    }

    static class PgntWeightDividerHolder extends BaseRecyclerHolder {
        /**
         * Line drawn above the divider, hidden only when the divider sits at position 0.
         */
        private View topLine;

        public PgntWeightDividerHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
        }
    }

    /**
     * Host callbacks: onItemClick for PgntWeightItem rows, onLoadData on pull-to-refresh and
     * onStart from the start button.
     */
    public interface OnPgntWeightListListener {
        void onItemClick(PgntWeightItem record);

        void onLoadData();

        void onStart();
    }

}

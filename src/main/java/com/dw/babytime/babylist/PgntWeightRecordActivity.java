/*
 * Shows one baby's pregnancy weight records in a pager: a list page, plus a curve page that
 * appears only when records exist and a BMI record is present. Cached data from the pregnancy
 * manager is drawn first, then list and suggested-range requests are sent. Message receivers
 * accept only replies whose request id matches the stored one, then redraw from the cache. Tapping
 * an item opens edit or delete. Add and edit screens are started for a result. Deleted ids,
 * updated ids and the added flag are collected, kept across recreation, and returned to the caller
 * on back.
 */
package com.dw.babytime.babylist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.PgntWeightCurveView;
import com.dw.babytime.babylist.view.PgntWeightItem;
import com.dw.babytime.babylist.view.PgntWeightRecordListView;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.PregnantMgr;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.ExtendedViewPager;
import com.dw.babytime.views.TabLayout;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.pregnant.IPregnant;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.dto.user.UserData;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class PgntWeightRecordActivity extends BTUrlBaseActivity {
    private PgntWeightRecordListView listView;
    private PgntWeightCurveView curveView;
    private TabLayout tabLayout;
    private TitleBar titleBar;
    private View emptyView;
    private ExtendedViewPager viewPager;
    private PgntWeightPagerAdapter adapter;
    /**
     * Read from the "bid" extra; 0 means no baby was given, and the activity finishes.
     */
    private long babyId;
    private LinearLayout tabsLayout;
    private View progressView;
    /**
     * Activity ids taken from successful delete replies. They are returned as "deleted_actIds" on
     * back and restored from saved state.
     */
    private ArrayList<Long> deletedActIds;
    private BabyData baby;
    /**
     * The three request ids hold the last pending request of each kind. Receivers drop replies
     * that don't match, then reset the id to 0 once a reply is handled.
     */
    private int listRequestId;
    private int rangeRequestId;
    private int statusRequestId;
    /**
     * Set when the add screen reports an add with a nonzero actId. It is returned on back as
     * "pgnt_weight_add".
     */
    private boolean weightAdded = false;
    /**
     * When true, this screen works as an entry to adding. Once a non-empty list arrives, the add
     * screen opens directly, and any add or edit result finishes this activity.
     */
    private boolean checkToAdd;
    /**
     * One-shot flag set after a BMI record is saved, so the next list refresh scrolls to the end.
     */
    private boolean scrollToEnd;
    /**
     * Activity ids reported by the edit screen as updated. They are returned as "updated_actIds"
     * on back.
     */
    private ArrayList<Long> updatedActIds;

    @Override
    public int generateIdLayout() {
        return R.layout.activity_pgnt_weight_page;
    }

    @Override
    public void initIntent(Intent intent) {
        babyId = intent.getLongExtra("bid", 0L);
        if(babyId == 0L){
            finish();
        }
        // May be null. canAddRecord and canOperateItem then return false, the due date falls back
        // to 0, and the list receiver skips redrawing.
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        checkToAdd = intent.getBooleanExtra("pgnt_weight_check_to_add", false);
    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState) {
        if(savedInstanceState == null)return;
        long bid = savedInstanceState.getLong("bid", 0L);
        // The saved id is used only when the intent gave none. If both are 0, the activity
        // finishes.
        if(babyId == 0L && bid != 0L) {
            babyId = bid;
        } else if(babyId == 0 && bid == 0){
            finish();
        }
        // The restored lists keep growing from where they were, so results from before recreation
        // still reach the caller.
        deletedActIds = (ArrayList<Long>)savedInstanceState.getSerializable("deleted_actIds");
        updatedActIds = (ArrayList<Long>) savedInstanceState.getSerializable("updated_actIds");
        weightAdded = savedInstanceState.getBoolean("pgnt_weight_add", false);
    }

    @Override
    public void initViewsV1() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.pgnt_weight_record);
        // Left tool 1 is paired with a back listener. initDataV1 may switch it to tool 5 with a
        // cancel listener, and onActivityResult restores this pairing.
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });

        viewPager = (ExtendedViewPager) findViewById(R.id.vp_pgnt_weight_pager);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        View reloadBtn = findViewById(R.id.reload_btn);
        // The pager and the tab layout drive each other: swiping a page selects its tab, and
        // clicking a tab moves the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        adapter = new PgntWeightPagerAdapter();
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.pgnt_weight_tablayout);
        tabsLayout = (LinearLayout) findViewById(R.id.ll_pgnt_weight_tabs);
        // Tab index 0 is the record list and index 1 the curves, matching the adapter's page
        // positions.
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getResources().getString(R.string.growth_record_title));
        tabs.add(getResources().getString(R.string.pgnt_weight_lines_title));
        tabLayout.setTabs(tabs);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                if (index >= 0) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            }

            @Override
            public void onTabReselected(int index) {
            }
        });
        //设置初始状态
        updateLoadingViews(true, false);
        // Resends both requests and stores their ids, so the receivers accept the replies.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
                listRequestId = pregnantMgr.requestWeightListGet(babyId);
                rangeRequestId = pregnantMgr.requestWeightSuggestRangeList(babyId);
            }
        });
    }

    /**
     * isCurves chooses the two-page mode with tabs. isEmpty only decides whether the title-bar add
     * button is shown.
     */
    private void updateContentState(boolean isCurves, boolean isEmpty) {
        if (isCurves)
            showCurves(isEmpty);
        else
            showList(isEmpty);
    }

    /**
     * Drops the pager to a single page and hides the tabs. With no records, the add button is
     * removed from the title bar.
     */
    private void showList(boolean isEmpty) {
        if (adapter != null) {
            adapter.setCurveEnabled(false);
            adapter.notifyDataSetChanged();
        }
        if (tabsLayout != null) {
            tabsLayout.setVisibility(View.GONE);
        }
        updateRightTool(!isEmpty);
    }

    /**
     * Enables the second page, then jumps back to page 0, so the list is what the user sees first.
     */
    private void showCurves(boolean isEmpty) {
        if (adapter != null) {
            adapter.setCurveEnabled(true);
            adapter.notifyDataSetChanged();
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        if (tabsLayout != null) {
            tabsLayout.setVisibility(View.VISIBLE);
        }
        updateRightTool(!isEmpty);
    }

    private void updateLoadingViews(boolean loading, boolean isEmpty) {
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the add button only when visible is true and the user has write rights. For example,
     * RELATIVE_RIGHT_WRITE with records shows "add", while a read-only right sets tool 0.
     */
    private void updateRightTool(boolean visible) {
        if (titleBar == null)
            return;
        if (visible && canAddRecord()) {
            View view = titleBar.setRightTool(2);
            if (view instanceof TextView) {
                Button button = (Button) view;
                button.setText(R.string.str_title_bar_rbtn_add);
                BTViewUtils.setTitleBarRightTextColor((TextView) view, getResources().getColor(R.color.G1_tab_or_titlebar));
                BTViewUtils.setTitleBarRightBg(button);
            }
            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View v) {
                    // Passes false as checkToAdd and keeps the default transition.
                    startAddRecord(false);
                }
            });
        } else {
            titleBar.setRightTool(0);
        }
    }

    @Override
    public void initDataV1() {
        PregnantMgr pregnantMgr =  BTEngine.singleton().getPregnantMgr();
        if (pregnantMgr != null) {
            List<PregnantWeight> weights = pregnantMgr.getPgntWeightList(babyId, false);
            boolean hasBMI = pregnantMgr.hasBMI(babyId);
            boolean isEmpty = weights == null || weights.isEmpty();
            if (isEmpty || !hasBMI) {
                updateContentState(false, isEmpty);
            } else {
                updateContentState(true, false);
            }
            // When opened to add and no records are cached, the left tool becomes 5, and cancel
            // finishes without setting a result.
            if (checkToAdd && isEmpty) {
                titleBar.setTitle(R.string.pgnt_weight_record);
                titleBar.setLeftTool(5);
                titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                    @Override
                    public void onCancel(View view) {
                        finish();
                    }
                });
            }
            // Fresh data is requested in both modes; the receivers below redraw when the replies
            // arrive.
            listRequestId = pregnantMgr.requestWeightListGet(babyId);
            rangeRequestId = pregnantMgr.requestWeightSuggestRangeList(babyId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/pregnant/weight/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A zero id means no list request is pending. A different id means the reply
                // belongs to another request. Both are ignored.
                if (listRequestId == 0 || listRequestId != requestId) {
                    return;
                }
                listRequestId = 0;
                boolean isEmpty = true;
                boolean hasBMI = false;
                // If the list page has not been created yet, or the baby is unknown, isEmpty stays
                // true and hasBMI false, so a failed reply shows the empty view.
                if (listView != null && baby != null) {
                    List<PregnantWeight> weights = BTEngine.singleton().getPregnantMgr().getPgntWeightList(babyId, false);
                    hasBMI = BTEngine.singleton().getPregnantMgr().hasBMI(babyId);
                    isEmpty = weights == null || weights.isEmpty();
                    // Curves are shown only with records and BMI, as in initDataV1.
                    updateContentState(!isEmpty && hasBMI, isEmpty);
                    listView.updateList(weights, getDueDateMillis(), hasBMI);
                    if (scrollToEnd) {
                        scrollToEnd = false;
                        listView.toEnd();
                    }
                    // The curve is redrawn only when both weights and suggested ranges are cached,
                    // since it plots one against the other.
                    if (hasBMI) {
                        List<PregnantWeightSuggestRange> ranges = BTEngine.singleton().getPregnantMgr().getRangeList(babyId);
                        if (weights != null && weights.size() > 0 && ranges != null && ranges.size() > 0) {
                            if (curveView != null)
                                curveView.onUpdateDatas();
                        }
                    }
                }
                // On success in add mode with records present, the add screen opens without
                // animation. Its checkToAdd argument is true when there is no BMI: hasBMI false
                // gives launchAddRecord(true, false).
                if (isMessageOK(msg)) {
                    if (checkToAdd && !isEmpty)
                        launchAddRecord(hasBMI ? false : true, false);
                    else
                        updateLoadingViews(false, false);
                } else {
                    // On failure, the empty view appears only when nothing is cached to show. The
                    // error text comes from the message, or else from the code in arg1.
                    if (isEmpty)
                        updateLoadingViews(false, true);
                    if (!TextUtils.isEmpty(getErrorInfo(msg)))
                        CommonUI.showError(PgntWeightRecordActivity.this, getErrorInfo(msg));
                    else
                        CommonUI.showError(PgntWeightRecordActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/pregnant/weight/suggest/range/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Unlike the list receiver, there is no zero check here. The curve is refreshed
                // only on success.
                if (rangeRequestId != requestId)
                    return;
                rangeRequestId = 0;
                if (isMessageOK(msg)) {
                    if (curveView != null) {
                        curveView.onUpdateDatas();
                    }
                }
            }
        });
        // Handles the reply to a delete sent from confirmDeleteRecord, and closes the waiting
        // dialog that was shown there.
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (statusRequestId != requestId)
                    return;
                statusRequestId = 0;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    List<PregnantWeight> pgntWeightList = BTEngine.singleton().getPregnantMgr().getPgntWeightList(babyId, false);
                    boolean hasBMI = BTEngine.singleton().getPregnantMgr().hasBMI(babyId);
                    boolean isEmpty = pgntWeightList == null || pgntWeightList.isEmpty();
                    // Here the mode follows hasBMI alone, while the empty flag still controls the
                    // add button.
                    updateContentState(hasBMI, isEmpty);
                    listView.updateList(pgntWeightList, getDueDateMillis(), hasBMI);
                    if (curveView != null) {
                        curveView.onUpdateDatas();
                    }
                    // The reply's activity id is recorded for the caller; 0 is recorded when the
                    // reply carries none.
                    if(msg.obj != null){
                        PregnantWeightRes res = (PregnantWeightRes)msg.obj;
                        long actid = 0;
                        if(res.getActivity() != null && res.getActivity().getActid() != null){
                            actid = res.getActivity().getActid();
                        }
                        if(deletedActIds == null)
                            deletedActIds = new ArrayList<>();
                        deletedActIds.add(actid);
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg)))
                        CommonUI.showError(PgntWeightRecordActivity.this, getErrorInfo(msg));
                    else
                        CommonUI.showError(PgntWeightRecordActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("pgnt_weight_delete", true);
        if(deletedActIds != null && !deletedActIds.isEmpty())
            intent.putExtra("deleted_actIds", deletedActIds);
        if(updatedActIds != null && !updatedActIds.isEmpty())
            intent.putExtra("updated_actIds", updatedActIds);
        intent.putExtra("pgnt_weight_add", weightAdded);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Callbacks from the list page: an item tap opens options, a load request refreshes the list,
     * and start opens the add screen with checkToAdd true.
     */
    private PgntWeightRecordListView.OnPgntWeightListListener listListener = new PgntWeightRecordListView.OnPgntWeightListListener() {

        @Override
        public void onItemClick(PgntWeightItem item) {
            showItemOptions(item);
        }

        @Override
        public void onLoadData() {
            listRequestId = BTEngine.singleton().getPregnantMgr().requestWeightListGet(babyId);
        }

        @Override
        public void onStart() {
            startAddRecord(true);
        }

    };

    /**
     * Has one page, or two when curves are enabled. The page views live in activity fields, so
     * each is created once and reused when the pager asks for it again.
     */
    private class PgntWeightPagerAdapter extends PagerAdapter {
        private boolean curveEnabled = false;

        void setCurveEnabled(boolean enabled) {
            this.curveEnabled = enabled;
        }

        @Override
        public int getCount() {
            return curveEnabled ? 2 : 1;
        }

        /**
         * Fixed positions for the known views let notifyDataSetChanged keep them in place. The
         * curve view gets position 1 only while two pages exist; otherwise it falls through to the
         * default.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object == null)
                return POSITION_UNCHANGED;
            if (object instanceof PgntWeightRecordListView)
                return 0;
            else if (getCount() >= 2 && object instanceof PgntWeightCurveView)
                return 1;
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The list page refreshes its add right and listener on each call. It is filled from
            // the cache, and loading is hidden, only when cached records exist.
            if (position == 0) {
                if (listView == null)
                    listView = new PgntWeightRecordListView(PgntWeightRecordActivity.this);
                listView.setHasRight(canAddRecord());
                listView.setPgntWeightListener(listListener);
                List<PregnantWeight> pgntWeightList = BTEngine.singleton().getPregnantMgr().getPgntWeightList(babyId, false);
                if (pgntWeightList != null && pgntWeightList.size() > 0) {
                    updateLoadingViews(false, false);
                    boolean hasBMI = BTEngine.singleton().getPregnantMgr().hasBMI(babyId);
                    listView.updateList(pgntWeightList, getDueDateMillis(), hasBMI);
                }
                container.addView(listView);
                return listView;
            } else if (position == 1) {
                // Inflated without attaching, because the pager adds it just below. init is called
                // with the current baby on each call.
                if (curveView == null)
                    curveView = (PgntWeightCurveView) LayoutInflater.from(PgntWeightRecordActivity.this).inflate(R.layout.pgnt_weight_curves, container, false);
                curveView.init(babyId);
                container.addView(curveView);
                return curveView;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Ignores anything that is not a view, since only views are ever returned from
            // instantiateItem.
            if (object == null || !(object instanceof View) || container == null)
                return;
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Returns the baby's expected due date in epoch milliseconds, or 0 when the baby or its date
     * is missing.
     */
    private long getDueDateMillis() {
        long edcTime = 0l;
        if(baby != null && baby.getEdcTime() != null){
            edcTime = baby.getEdcTime().getTime();
        }
        return edcTime;
    }

    /**
     * The animated path, used by the title-bar button and the list's start callback.
     */
    private void startAddRecord(boolean checkToAdd) {
        launchAddRecord(checkToAdd, true);
    }

    /**
     * Request code 1 marks an add in onActivityResult. Passing 0, 0 right after the start
     * suppresses the transition when not animated.
     */
    private void launchAddRecord(boolean checkToAdd, boolean isAnimated) {
        startActivityForResult(PgntWeightAddRecordActivity.buildAddPgntWeightIntent(PgntWeightRecordActivity.this, babyId, checkToAdd), 1);
        if (!isAnimated)
            overridePendingTransition(0, 0);
    }

    /**
     * Request code 2 marks an edit. Nothing opens when the item has no weight data.
     */
    private void launchEditRecord(PgntWeightItem item) {
        if(item != null && item.pregnantWeight != null)
            startActivityForResult(PgntWeightAddRecordActivity.buildEditPgntWeightIntent(PgntWeightRecordActivity.this, babyId, item.pregnantWeight), 2);
    }

    /**
     * actid only shapes the prompt text. The delete itself is sent by the item's wid with DELETED
     * status, and its id is stored so the status receiver accepts the reply.
     */
    private void confirmDeleteRecord(final PgntWeightItem item) {
        if(item == null)
            return;
        long actid = 0;
        if(item.pregnantWeight != null && item.pregnantWeight.getActid() != null)
            actid = item.pregnantWeight.getActid();
        if(baby == null)
            return;
        String msg = CommonUI.getDeleteActPrompt(this, baby, actid, 0);
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                msg, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        PgntWeightRecordActivity.this.showBTWaittingDialog();
                        statusRequestId = BTEngine.singleton().getPregnantMgr().requestWeightStatusUpdate(babyId, item.wid, IPregnant.PregnantWightStatus.DELETED);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Adding needs the ALL or WRITE relative right on the baby.
     */
    private boolean canAddRecord(){
        if(baby == null)
            return false;
        int right = Utils.getBabyRight(baby);
        if(right == IBaby.RELATIVE_RIGHT_ALL || right == IBaby.RELATIVE_RIGHT_WRITE)
            return true;
        return false;
    }

    /**
     * Full rights allow any item, and otherwise only the user's own record. For example, WRITE
     * right on another user's record returns false, so no options appear.
     */
    private boolean canOperateItem(long uid) {
        if(baby == null)
            return false;
        int right = Utils.getBabyRight(baby);
        if(right == IBaby.RELATIVE_RIGHT_ALL)
            return true;
        UserData user = BTEngine.singleton().getUserMgr().getUser();
        if(user != null && user.getUID() != null && user.getUID() == uid)
            return true;
        return false;
    }

    /**
     * BMI items get a modify-only option array, and other items get the full array. Index 0 edits
     * and index 1 deletes.
     */
    private void showItemOptions(final PgntWeightItem item){
        if(item == null) return;
        if(canOperateItem(item.uid) == false)
            return;
        String[] opts = null;
        if(item.type == IPregnant.PregnantWightType.BMI){
            opts = getResources().getStringArray(R.array.relative_oper_modify_only);
        } else {
            opts = getResources().getStringArray(R.array.growth_item_opt_all);
        }
        BTDialogV2.showListDialog(PgntWeightRecordActivity.this, getString(R.string.str_operation), opts, true,
                new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            //edit
                            launchEditRecord(item);
                        } else if (which == 1) {
                            //delete
                            if(item.type == IPregnant.PregnantWightType.BMI)
                                return;
                            confirmDeleteRecord(item);
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same keys that initSavedBundle reads back.
        outState.putLong("bid", babyId);
        outState.putSerializable("deleted_actIds", deletedActIds);
        outState.putSerializable("updated_actIds", updatedActIds);
        outState.putBoolean("pgnt_weight_add", weightAdded);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add (1) and edit (2) request codes are handled.
        if (2 == requestCode || 1 == requestCode) {
            // In add mode, a successful save starts a list refresh, and then the activity returns
            // RESULT_OK and finishes whatever the result was.
            if (checkToAdd) {
                if (resultCode == RESULT_OK) {
                    BTEngine.singleton().getPregnantMgr().requestWeightListGet(babyId);
                }
                setResult(RESULT_OK);
                finish();
            } else {
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        PregnantWeight weight = (PregnantWeight)data.getSerializableExtra("pgnt_weight_data_body");
                        long actId = data.getLongExtra("actId", 0);
                        boolean update = data.getBooleanExtra("pgnt_weight_update", false);
                        boolean add = data.getBooleanExtra("pgnt_weight_add", false);
                        // An add with a nonzero actId marks weightAdded; otherwise an update with
                        // a nonzero actId is recorded. For example, add true with actId 0 changes
                        // neither.
                        if(add && actId != 0)
                            weightAdded = true;
                        else if(update && actId != 0){
                            if(updatedActIds == null)
                                updatedActIds = new ArrayList<>();
                            updatedActIds.add(actId);
                        }
                        // After a BMI record is saved, the screen returns to list mode with
                        // loading shown and the list cleared. Curves are turned off after an add,
                        // and the next refresh scrolls to the end.
                        if(weight != null && weight.getType() != null && weight.getType() == IPregnant.PregnantWightType.BMI) {
                            updateContentState(false, true);
                            updateLoadingViews(true, false);
                            if (listView != null) {
                                listView.clearAllData();
                            }
                            if (adapter != null) {
                                if (add)
                                    adapter.setCurveEnabled(false);
                                adapter.notifyDataSetChanged();
                            }
                            scrollToEnd = true;
                        }
                    }
                    // Puts back the back button, since add mode may have replaced it with cancel.
                    if(titleBar != null) {
                        titleBar.setLeftTool(1);
                        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                            @Override
                            public void onBack(View v) {
                                onBackPressed();
                            }
                        });
                    }
                    // Draws the cached list at once, scrolling to the end if flagged. Fresh
                    // requests follow, and their replies redraw again.
                    if(listView != null){
                        List<PregnantWeight> pgntWeightList = BTEngine.singleton().getPregnantMgr().getPgntWeightList(babyId, false);
                        boolean hasBMI = BTEngine.singleton().getPregnantMgr().hasBMI(babyId);
                        listView.updateList(pgntWeightList, getDueDateMillis(), hasBMI);
                        if (scrollToEnd)
                            listView.toEnd();
                    }
                    listRequestId = BTEngine.singleton().getPregnantMgr().requestWeightListGet(babyId);
                    rangeRequestId = BTEngine.singleton().getPregnantMgr().requestWeightSuggestRangeList(babyId);
                    // Returns to the list page after any successful add or edit.
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }


}

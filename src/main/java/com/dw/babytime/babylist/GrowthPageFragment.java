/*
 * Shows one baby's growth data in a four-page pager: page 0 is a record list and pages 1 to 3 are
 * curve views. The tab strip and the pager drive each other. Deleted, updated and added records
 * are tracked for the session, kept across instance-state saves, and returned as the activity
 * result when the user leaves by the back key or the title-bar back button. Growth fetch and
 * delete replies arrive through registered message receivers and are passed to every attached
 * page. A delete goes from the item options dialog to a confirm dialog, then to removeGrowth,
 * whose request id must match the reply.
 */
package com.dw.babytime.babylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.GrowthListItem;
import com.dw.babytime.babylist.view.GrowthListView;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.timeline.TimelineFragment;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.ExtendedViewPager;
import com.dw.babytime.views.GrowthCurvesView;
import com.dw.babytime.views.TabLayout;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GrowthPageFragment extends BaseFragment implements GrowthListView.OnGrowthOperListener {
    /**
     * Stays 0 until read from the arguments or from the saved state in onActivityCreated, and
     * every engine lookup here is keyed on it.
     */
    private long babyId = 0;
    /**
     * Null when the baby manager has no baby for babyId; the pager then gets no adapter and the
     * empty view is shown instead.
     */
    private BabyData baby;
    private View emptyView;
    /**
     * Set by any RESULT_OK return from the add or edit screens (requests 31 and 32), so leaving
     * afterwards always sends a result with data.
     */
    private boolean dataChanged = false;
    /**
     * Set once the growth tip dialog has been shown; when nothing else changed, back still reports
     * RESULT_OK, but with no extras.
     */
    private boolean shouldSetResult = false;
    /**
     * Ids of records deleted in this session, from a matched delete reply or from an input screen
     * result; saved in instance state and returned as the "deleted" extra.
     */
    private ArrayList<Long> deletedIds = new ArrayList<>();
    private ArrayList<Long> updatedIds = new ArrayList<>();
    /**
     * The title-bar add button; stays null when the user's right is read-only, which is why every
     * visibility update checks it first. It is visible only while the growth list is non-empty.
     */
    private View rightToolView;
    /**
     * Filled only when empty, so a second initViews call on the same instance does not duplicate
     * the four titles.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ExtendedViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * True once any input screen reported an added record; returned as the "added" extra and kept
     * in instance state.
     */
    private boolean addedGrowth = false;
    /**
     * Request id returned by removeGrowth; delete replies are handled only when their "requestId"
     * equals it and it is non-zero.
     */
    private int pendingRequestId = 0;

    /**
     * The baby id travels under "bid" in the arguments and is read back in onActivityCreated when
     * there is no saved state.
     */
    public static GrowthPageFragment newInstance(long bid) {
        Bundle args = new Bundle();
        GrowthPageFragment fragment = new GrowthPageFragment();
        args.putLong("bid", bid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.growth_page, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments, so the session's change lists survive
        // recreation; the baby must be looked up before initViews, which reads it for rights and
        // for the adapter.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            babyId = savedInstanceState.getLong("bid", 0);
            ArrayList<Long> ids = (ArrayList<Long>) savedInstanceState.getSerializable("deleted_ids");
            if(ids != null){
                deletedIds = ids;
            }
            ids = (ArrayList<Long>) savedInstanceState.getSerializable("updated_ids");
            if(ids != null){
                updatedIds = ids;
            }
            addedGrowth = savedInstanceState.getBoolean("added", false);
        } else {
            babyId = getArguments().getLong("bid", 0);
        }
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        initViews();
        if (null != baby) {
            // When hasGrowthTask returns exactly 1, the timeline is flagged to recheck its growth
            // tip and the tip time for this baby is stamped with the current time.
            int showCount = Utils.hasGrowthTask(baby);
            if (1 == showCount) {
                TimelineFragment.needCheckGrowthTip = true;
                BTEngine.singleton().getSpMgr().getCommonSp().updateGrowthTimeByBID(babyId, System.currentTimeMillis());
            }
        } else {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.growth_title);
        titleBar.setLeftTool(1);
        // Same result logic as onBackPressed: any recorded change sends an Intent with only the
        // non-empty extras; otherwise shouldSetResult sends a bare RESULT_OK; otherwise no result
        // is set before finishing.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                if (dataChanged || deletedIds.size() > 0 || updatedIds.size() > 0 || addedGrowth) {
                    Intent data = new Intent();
                    if (deletedIds.size() > 0) {
                        data.putExtra("deleted", deletedIds);
                    }
                    if (updatedIds.size() > 0) {
                        data.putExtra("updated", updatedIds);
                    }
                    if (addedGrowth) {
                        data.putExtra("added", true);
                    }
                    getActivity().setResult(Activity.RESULT_OK, data);
                } else if (shouldSetResult) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                scrollListToTop();
            }
        });
        // The add button and its handler are created only for users whose right is not read-only.
        if (Utils.getBabyRight(baby) != IBaby.RELATIVE_RIGHT_READ_ONLY) {
            rightToolView = titleBar.setRightTool(3);
            if (rightToolView != null && rightToolView instanceof Button) {
                BTViewUtils.setTitleBarRightBg((Button) rightToolView);
            }
            titleBar.setOnAddListener(new TitleBar.OnAddListener() {
                @Override
                public void onAdd(View v) {
                    // If the birthday counts as a due date, the add tap opens the due-date dialog
                    // instead of the input screen.
                    Date date = baby != null ? baby.getBirthday() : null;
                    if (!BTDateUtils.isDueDate(date))
                        toGrowthInput();
                    else {
                        showDueDateDialog();
                    }
                }
            });
            List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, false);
            if (growthDatas != null && !growthDatas.isEmpty()) {
                if (rightToolView != null)
                    rightToolView.setVisibility(View.VISIBLE);
            } else {
                if (rightToolView != null)
                    rightToolView.setVisibility(View.INVISIBLE);
            }
        }

        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        // With four pages and a limit of 2, page 0 keeps pages 1 and 2 alive, and page 1 or 2
        // keeps all four; the notify methods reach only these attached pages.
        viewPager.setOffscreenPageLimit(2);
        if (baby != null)
            viewPager.setAdapter(new GrowthPagerAdapter());
        // tabLayout is read when a page is selected, not when the listener is added, so assigning
        // it a few lines later is enough.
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
        tabLayout = (TabLayout) findViewById(R.id.growth_tab);
        if (tabTitles.isEmpty()) {
            tabTitles.add(getResources().getString(R.string.growth_record_title));
            tabTitles.add(getResources().getString(R.string.growth_height_lines_title));
            tabTitles.add(getResources().getString(R.string.growth_weight_lines_title));
            tabTitles.add(getResources().getString(R.string.growth_head_width_lines_title));
        }
        tabLayout.setTabs(tabTitles);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Tab positions 0 to 3 map directly to pager pages; smoothScroll false jumps
                // without animation, and any other position is ignored.
                if (position >= 0) {
                    switch (position) {
                        case 0:
                            if (viewPager != null) {
                                viewPager.setCurrentItem(0, false);
                            }
                            break;
                        case 1:
                            if (viewPager != null) {
                                viewPager.setCurrentItem(1, false);
                            }
                            break;
                        case 2:
                            if (viewPager != null) {
                                viewPager.setCurrentItem(2, false);
                            }
                            break;
                        case 3:
                            if (viewPager != null) {
                                viewPager.setCurrentItem(3, false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Replies whose "count" value (default 0) is 100 or more are skipped entirely. Otherwise
        // pages are notified, the add button is refreshed, and on success a tip is shown when
        // hasGrowthTask returns more than 1.
        registerMessageReceiver("/growth/get/v1", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int count = msg.getData().getInt("count", 0);
                if (count < 100) {
                    notifyGrowthReturn(msg);
                    List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, false);
                    if (growthDatas != null && !growthDatas.isEmpty()) {
                        if (rightToolView != null)
                            rightToolView.setVisibility(View.VISIBLE);
                    } else {
                        if (rightToolView != null)
                            rightToolView.setVisibility(View.INVISIBLE);
                    }
                    String content = null;
                    if (BaseFragment.isMessageOK(msg)) {
                        int showCount = Utils.hasGrowthTask(baby);
                        if (showCount > 1) {
                            // The tip text is filled with the baby's nickname and that count.
                            content = getResources().getString(R.string.growth_input_tip2, baby.getNickName(), showCount);
                            showGrowthTipDialog(content,
                                    getResources().getString(R.string.growth_input_tip2_pid),
                                    getResources().getString(R.string.growth_input_tip2_nid));
                        }
                        return;
                    }
                }
            }
        });
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden before the request-id check, so it closes even for a
                // reply this fragment then ignores.
                hideWaitDialog();
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                long actId = bd.getLong("actid", 0);
                GrowthMgr mGrowthMgr = BTEngine.singleton().getGrowthMgr();

                if (pendingRequestId == 0 || pendingRequestId != requestId)
                    return;

                if (BaseFragment.isMessageOK(msg)) {

                    if (deletedIds == null) {
                        deletedIds = new ArrayList<>();
                    }
                    if (actId > 0) {
                        deletedIds.add(actId);
                    }
                    // On success the baby's stored height and weight follow the last entry of the
                    // refreshed list. An empty list clears both, and only positive values
                    // overwrite, so a null or zero field keeps the baby's earlier value.
                    List<GrowthData> growthDatas = mGrowthMgr.getGrowthList(
                            babyId, true);
                    if (growthDatas.size() < 1) {
                        baby.setHeight(null);
                        baby.setWeight(null);
                        BTEngine.singleton().getBabyMgr().updateBabyLocal(baby);
                    } else {
                        GrowthData data = growthDatas.get(growthDatas.size() - 1);
                        if (data.getHeight()!= null && data.getHeight() > 0) {
                            baby.setHeight(data.getHeight());
                        }
                        if (data.getWeight() != null && data.getWeight() > 0) {
                            baby.setWeight(data.getWeight());
                        }
                        BTEngine.singleton().getBabyMgr().updateBabyLocal(baby);
                    }
                } else {
                    // Prefers the server's error text and falls back to the numeric code in arg1.
                    if (!TextUtils.isEmpty(BaseFragment.getErrorInfo(msg))) {
                        CommonUI.showError(getContext(), BaseFragment.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
                mGrowthMgr.hasHead(babyId);
                // The add button and the pages are refreshed for both success and failure, and the
                // pages are told only after the baby has been updated.
                List<GrowthData> growthDatas = mGrowthMgr.getGrowthList(babyId, true);
                if (growthDatas != null && !growthDatas.isEmpty()) {
                    if (rightToolView != null)
                        rightToolView.setVisibility(View.VISIBLE);
                } else {
                    if (rightToolView != null)
                        rightToolView.setVisibility(View.INVISIBLE);
                }
                notifyDeleteReturn(msg);
            }
        });
        registerMessageReceiver("/growth/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

            }
        });
    }

    /**
     * Fans the fetch reply out to the pager's attached children, whether list or curve views;
     * other child types are skipped.
     */
    private void notifyGrowthReturn(Message msg) {
        if (viewPager == null)
            return;
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewPager.getChildAt(i);
            if (v == null)
                continue;
            if (v instanceof GrowthListView) {
                ((GrowthListView) v).onGrowthReturn(msg);
            } else if (v instanceof GrowthCurvesView) {
                ((GrowthCurvesView) v).onGrowthReturn(msg);
            }
        }
    }

    /**
     * Same fan-out as notifyGrowthReturn, for delete replies.
     */
    private void notifyDeleteReturn(Message msg) {
        if (viewPager == null)
            return;
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewPager.getChildAt(i);
            if (v == null)
                continue;
            if (v instanceof GrowthListView) {
                ((GrowthListView) v).onDeleteReturn(msg);
            } else if (v instanceof GrowthCurvesView) {
                ((GrowthCurvesView) v).onDeleteReturn(msg);
            }
        }
    }

    /**
     * Asks every attached page to reload, used after an add or edit screen returns.
     */
    private void notifyUpdateDatas() {
        if (viewPager == null)
            return;
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewPager.getChildAt(i);
            if (v == null)
                continue;
            if (v instanceof GrowthListView) {
                ((GrowthListView) v).onUpdateDatas();
            } else if (v instanceof GrowthCurvesView) {
                ((GrowthCurvesView) v).onUpdateDatas();
            }
        }
    }

    @Override
    public void showWaitDialog() {
        // Any wait dialog shown through this method carries the deleting text and is passed false.
        showBTWaittingDialog(getString(R.string.growth_deletting_growth), false);
    }

    /**
     * Positive opens the add screen. shouldSetResult and the tip timestamp are set as soon as the
     * dialog is shown, whatever the user then picks.
     */
    private void showGrowthTipDialog(String msg, String okStr, String nostr) {
        BTDialogV2.showCommonDialog(getContext(), getString(R.string.str_prompt), msg, R.layout.bt_custom_hdialog, true, okStr
                , nostr, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        toGrowthInput();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
        shouldSetResult = true;
        BTEngine.singleton().getSpMgr().getCommonSp().updateGrowthTimeByBID(babyId, System.currentTimeMillis());
    }

    /**
     * Request 31 opens the input screen in add mode; edits use 32, and onActivityResult handles
     * both the same way.
     */
    public void toGrowthInput() {
        Intent intent = new Intent(getContext(), GrowthInputActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("add_growth", true);
        startActivityForResult(intent, 31);
    }

    private void showDueDateDialog() {
        // The birthday is formatted with the date pattern from CommonUI for the current context.
        SimpleDateFormat formatter = new SimpleDateFormat(CommonUI.getDataFormat(getContext()));
        BTDialogV2.showCommonDialog(getContext(), getString(R.string.str_prompt),
                getString(R.string.str_baby_due_date, formatter.format(baby.getBirthday())),
                R.layout.bt_custom_hdialog, true,
                getString(R.string.str_baby_change_birth), getString(R.string.str_ok),
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Request 23 opens the baby info screen; on return, onActivityResult
                        // reloads the baby so the next add tap sees the changed birthday.
                        Intent intent = new Intent(getContext(), BabyInfoActivity.class);
                        intent.putExtra("bid", babyId);
                        startActivityForResult(intent, 23);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        if (dataChanged || deletedIds.size() > 0 || updatedIds.size() > 0 || addedGrowth) {
            Intent data = new Intent();
            if (deletedIds.size() > 0) {
                data.putExtra("deleted", deletedIds);
            }
            if (updatedIds.size() > 0) {
                data.putExtra("updated", updatedIds);
            }
            if (addedGrowth) {
                data.putExtra("added", true);
            }
            getActivity().setResult(Activity.RESULT_OK, data);
        } else if (shouldSetResult) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        finish();
        // Returns true after finishing, having built the same result as the title-bar back
        // handler.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the baby id, both id lists and the added flag, which onActivityCreated reads back
        // under the same keys.
        outState.putLong("bid", babyId);
        outState.putSerializable("deleted_ids", deletedIds);
        outState.putSerializable("updated_ids", updatedIds);
        outState.putBoolean("added", addedGrowth);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 31 || requestCode == 32) {
            if(data != null){
                boolean deleted = data.getBooleanExtra("deleted", false);
                boolean updated = data.getBooleanExtra("updated", false);
                // The flag is OR-ed, so an edit that returns no "added" extra keeps an earlier
                // add.
                addedGrowth = addedGrowth || data.getBooleanExtra("added", false);
                // When both flags are set the id goes to deletedIds only, and an actId of 0 is
                // dropped. Example: an edit returning updated=true and actId=57 adds 57 to
                // updatedIds, sets dataChanged and reloads the pages.
                if(deleted || updated){
                    long actId = data.getLongExtra("actId", 0);
                    if(actId != 0){
                        if(deleted){
                            deletedIds.add(actId);
                        }else{
                            updatedIds.add(actId);
                        }
                    }
                }
            }
            // Runs even when the result Intent is null, so the pages reload and the add button is
            // refreshed after any OK return.
            dataChanged = true;
            notifyUpdateDatas();
            List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
            if (growthDatas != null && !growthDatas.isEmpty()) {
                if (rightToolView != null)
                    rightToolView.setVisibility(View.VISIBLE);
            } else {
                if (rightToolView != null)
                    rightToolView.setVisibility(View.INVISIBLE);
            }
        } else if (requestCode == 23) {
            // Only the baby is reloaded here; the pages are not refreshed for this request.
            baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(viewPager != null){
            // Clearing the adapter makes ViewPager destroy its current items, so each page's
            // onDestroy runs through destroyItem.
            viewPager.setAdapter(null);
        }
    }

    @Override
    public void onItemClick(GrowthListItem growthListItem) {
        if (growthListItem == null)
            return;
        GrowthData data = growthListItem.growthData;
        if (data == null)
            return;
        // Starts from the resource strings with one CANCEL type, then prepends Delete and then
        // Edit. The final types are EDIT, DELETE, CANCEL, and the texts are edit, delete, then the
        // resource entries; if the resource array holds one string, texts and types line up one to
        // one.
        String[] optValues = getResources().getStringArray(R.array.growth_item_opt);
        int[] optTypes = new int[]{IListDialogConst.S_TYPE_CANCEL};
        // Only the baby's admin or the record's owner may edit or delete it
        if (Utils.getBabyRight(baby) != IBaby.RELATIVE_RIGHT_ALL) {
            if (data.getOwnerid() == null
                    || data.getOwnerid() != BTEngine.singleton().getUserMgr().getUID())
                return;
        }
        String strDel = getResources().getString(R.string.growth_del);
        String[] tmp = optValues;
        optValues = new String[optValues.length + 1];
        optValues[0] = strDel;
        System.arraycopy(tmp, 0, optValues, 1, tmp.length);

        int[] tmpTypes = optTypes;
        optTypes = new int[optTypes.length + 1];
        optTypes[0] = IListDialogConst.S_TYPE_DELETE;
        System.arraycopy(tmpTypes, 0, optTypes, 1, tmpTypes.length);

        strDel = getResources().getString(R.string.growth_edit);
        tmp = optValues;
        optValues = new String[optValues.length + 1];
        optValues[0] = strDel;
        System.arraycopy(tmp, 0, optValues, 1, tmp.length);

        tmpTypes = optTypes;
        optTypes = new int[optTypes.length + 1];
        optTypes[0] = IListDialogConst.S_TYPE_EDIT;
        System.arraycopy(tmpTypes, 0, optTypes, 1, tmpTypes.length);
        showItemOptionsDialog(growthListItem, optTypes, optValues);
    }

    /**
     * Needs at least two texts; onItemClick always passes at least two, since it prepends edit and
     * delete.
     */
    private void showItemOptionsDialog(final GrowthListItem item, int[] btnTypesArray, String[] btnTxtsArray) {
        if (btnTxtsArray == null || btnTxtsArray.length < 2) {
            return;
        }
        BTDialogV2.showListDialogV2(this, new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTypes(btnTypesArray)
                .withValues(btnTxtsArray)
                .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                String json;
                switch (type) {
                    case IListDialogConst.S_TYPE_EDIT:
                        // Edit serializes the record to JSON with GsonUtil's Gson and opens the
                        // input screen in edit mode under request 32; if the JSON is empty,
                        // nothing opens.
                        if (item != null && item.growthData != null) {
                            Gson gson = GsonUtil.createGson();
                            json = gson.toJson(item.growthData);
                            if (json != null && !TextUtils.isEmpty(json)) {
                                Intent intent = new Intent(getContext().getApplicationContext(), GrowthInputActivity.class);
                                intent.putExtra("bid", babyId);
                                intent.putExtra("add_growth", false);
                                intent.putExtra("growth_data", json);
                                startActivityForResult(intent, 32);
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE:
                        confirmDeleteGrowth(item);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void confirmDeleteGrowth(final GrowthListItem item) {
        BTDialogV2.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.growth_delete_record), R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (item == null || item.growthData == null)
                            return;
                        showWaitDialog();
                        GrowthMgr mgr = BTEngine.singleton().getGrowthMgr();
                        // The id returned here is matched against the "/growth/delete" reply; the
                        // wait dialog stays up until that reply arrives.
                        pendingRequestId = mgr.removeGrowth(item.growthData);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Acts only when the current page is the list view; the curve pages have nothing to scroll.
     */
    private void scrollListToTop() {
        if (viewPager == null)
            return;
        int pos = viewPager.getCurrentItem();
        View v = findPageView(pos);
        if (v == null || !(v instanceof GrowthListView))
            return;
        ((GrowthListView) v).moveToTop();
    }

    /**
     * Finds the attached child whose tag equals the page position set in instantiateItem, and
     * returns null when that page is not attached. A tag that cannot be read as an Integer is
     * caught and printed.
     */
    private View findPageView(int pos) {
        if (viewPager == null)
            return null;
        int count = viewPager.getChildCount();
        View v, find = null;
        // Declared outside the loop, so a child whose tag fails to cast is compared using the
        // previous child's tag.
        int tag = -1;
        for (int i = 0; i < count; i++) {
            v = viewPager.getChildAt(i);
            if (v == null)
                continue;
            try {
                tag = (Integer) v.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tag == pos) {
                find = v;
                break;
            }
        }
        return find;
    }

    /**
     * Fixed at four pages. POSITION_NONE makes every page be destroyed and recreated on
     * notifyDataSetChanged.
     */
    class GrowthPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            switch (position) {
                case 0:
                    view = new GrowthListView(getBTActivity(), GrowthPageFragment.this, babyId);
                    ((GrowthListView) view).setOnGrowthOperListener(GrowthPageFragment.this);
                    break;
                default:
                    // Curve pages map position to mode by subtracting one: position 1 is mode 0, 2
                    // is mode 1, 3 is mode 2.
                    int mode = 0;
                    switch (position) {
                        case 1:
                            mode = 0;
                            break;
                        case 2:
                            mode = 1;
                            break;
                        case 3:
                            mode = 2;
                            break;
                        default:
                            break;
                    }
                    view = LayoutInflater.from(getContext()).inflate(R.layout.growth_curves, null);
                    ((GrowthCurvesView) view).init(babyId, mode);
                    break;
            }

            // The tag records the position so findPageView can find this page, since the
            // children's index order does not follow page order.
            container.addView(view, 0);
            view.setTag(position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page gets its own onDestroy before it is removed from the container.
            if (object != null) {
                if (object instanceof GrowthListView) {
                    ((GrowthListView) object).onDestroy();
                } else if (object instanceof GrowthCurvesView) {
                    ((GrowthCurvesView) object).onDestroy();
                }
                container.removeView((View) object);
            }
        }
    }
}

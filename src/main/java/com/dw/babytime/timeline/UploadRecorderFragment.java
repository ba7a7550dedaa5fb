/*
 * Shows one baby's activities that are still local or from the last upload run, lets the user
 * retry failed uploads, and keeps the list in step with upload events. The baby id comes from the
 * host activity's intent. onActivityCreated loads items through ActivityMgr, then registers a
 * local broadcast receiver and evaluates the bottom bar. Message-looper handlers replace, rebuild,
 * remove or restate rows as uploads finish, change or fail, and then re-evaluate the fail-count
 * bottom bar. While paused, most handlers only set mDataChanged, and onResume later applies one
 * adapter refresh.
 */
package com.dw.babytime.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.btmore.UploadLargeFileSettingActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.timeline.view.ActiListItemView;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Also serves as the row views' reupload listener, so a retry tapped on a row arrives in
 * onReupload with that row's activity id.
 */
public class UploadRecorderFragment extends ActiListFragment implements ActiListItemView.OnReuploadListener {
    private TextView uploadInfoText;
    /**
     * Set when a comment screen or the secret-tip flow returns RESULT_OK; exitWithResult passes it
     * on to the host activity as its result.
     */
    private boolean resultChanged = false;
    /**
     * Inflated once and then added to or removed from the list as needed; keeping the same
     * instance lets removeHeaderView find it.
     */
    private View headerView;

    private View emptyView;
    private View bottomBar;
    /**
     * Registered in onActivityCreated, unregistered in onDestroy, and set to null after
     * unregistering.
     */
    private LocalTimeChangeReceiver timeChangeReceiver;

    private MonitorTextView headerTipText;
    private int headerTipState = 0;//0--nothing,1--2g net.

    /**
     * The arguments bundle stays empty; the baby id is read later from the host activity's intent,
     * not from these arguments.
     */
    public static UploadRecorderFragment newInstance() {
        Bundle args = new Bundle();
        UploadRecorderFragment fragment = new UploadRecorderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.upload_recoder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_upload_recoder_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        emptyView = findViewById(R.id.empty);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so the header count is subtracted to get
                // the adapter index: with the tip header shown, position 1 maps to item 0, and
                // with it removed the offset is 0.
                int n = mListView.getHeaderViewsCount();
                BaseItem baseItem = (BaseItem)mAdapter.getItem(position - n);
                if (baseItem == null)
                    return;
                // Only activity rows open the comment screen; rows of any other item type are
                // ignored.
                if (baseItem.itemType != TYPE_ACTI)
                    return;
                openComment((ActiListItem)baseItem, false);
            }
        });

        // The header is added here, before loadItems sets the adapter in onActivityCreated; on
        // older Android versions a ListView header can only be added before setAdapter.
        initHeaderView();
        initBottomBar();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bid extra defaults to 0 when the intent does not carry it.
        mCurBid = getActivity().getIntent().getLongExtra("bid", 0L);
        mCurrentBaby = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        // Without a baby nothing is loaded and no receiver is registered; the screen closes after
        // showing the tip.
        if (mCurrentBaby == null) {
            CommonUI.showTipInfo(getContext(), R.string.err_baby_not_existed);
            finish();
            return;
        }
        mBirthday = mCurrentBaby.getBirthday();
        if (mAddCommentHelper != null)
            mAddCommentHelper.setCurBid(mCurBid);
        // loadItems runs before refreshBottomBar because loadItems hides the bar when no item is
        // in state 3, and refreshBottomBar can then show it again for items waiting on Wi-Fi.
        loadItems();
        init();

        registerTimeChangeReceiver();
        refreshBottomBar();
    }

    private void initHeaderView() {
        // Inflated without a parent, so layout params declared on the layout's root are not
        // applied.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.upload_recoder_head, null);
        headerTipText = (MonitorTextView)headerView.findViewById(R.id.tv_upload_tip);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click acts only in header state 1 and then opens the large-file upload
                // settings.
                if (headerTipState == 1)
                    UploadLargeFileSettingActivity.actionStart(getContext());
            }
        });
        // Added as a non-selectable row; taps on it are handled by the header's own click listener
        // set above.
        mListView.addHeaderView(headerView, null, false);
    }

    /**
     * Adds or removes the header after checking the header count, so repeated calls with the same
     * flag leave the list unchanged. Whenever have2GTip is false, the header state becomes 1 and
     * the 2G wait text is set whatever visible is, so later header clicks open the upload
     * settings.
     */
    private void updateHeaderVisibility(boolean visible, boolean have2GTip) {
        try {
            if (null != headerView) {
                if (visible) {
                    if (mListView != null) {
                        if (mListView.getHeaderViewsCount() <= 0) {
                            mListView.addHeaderView(headerView, null, false);
                        }
                    }
                } else {
                    if (mListView != null) {
                        if (mListView.getHeaderViewsCount() > 0) {
                            mListView.removeHeaderView(headerView);
                        }
                    }
                }
            }
            if (!have2GTip) {
                headerTipState = 1;
                headerTipText.setText(R.string.str_uploading_waitting_2G_tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers through BTEngine's broadcast manager as a local receiver, listening for activity
     * time changes that affect the day grouping of rows.
     */
    private void registerTimeChangeReceiver() {
        timeChangeReceiver = new LocalTimeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_is_act_time_change");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(timeChangeReceiver, filter);
    }

    private void unregisterTimeChangeReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(timeChangeReceiver);
        timeChangeReceiver = null;
    }

    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        Button v = (Button) bottomBar.findViewById(R.id.btn_reupload);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying needs a connection; with none, a tip is shown and no state changes.
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    CommonUI.showTipInfo(getContext(), R.string.err_server_exception);
                    return;
                }

                // The bar is hidden once the retries have started; it can return through
                // refreshBottomBar or a later loadItems.
                notifyDataChanged();
                reuploadLocalActivities();
                setBottomBarVisible(false);
            }
        });

        uploadInfoText = (TextView)bottomBar.findViewById(R.id.tv_upload_info);
    }

    /**
     * Retries each local activity of the current baby that is in state 3 or 6. A matching row's
     * state is first set to 1 before reuploadActivity runs; activities without a row in mItems are
     * still retried.
     */
    private void reuploadLocalActivities() {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activityList = actMgr.getLocalActivityList(mCurBid);
        if (activityList != null && activityList.size() > 0) {
            Activity activity;
            for (int i = 0; i < activityList.size(); i++) {
                activity = activityList.get(i);
                if (activity == null || activity.getLocal() == null)
                    continue;
                // only activities in local state 3 or 6 are uploaded again
                if (activity.getLocal() == 3
                        || activity.getLocal() == 6) {
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j).itemType == TYPE_ACTI) {
                                ActiListItem t = (ActiListItem) mItems.get(j);
                                if (t.actId == activity.getActid()) {
                                    t.actState = 1;
                                    // Each matched row triggers its own adapter refresh, and the
                                    // inner search stops at the first row with that id.
                                    notifyDataChanged();
                                    break;
                                }
                            }
                        }
                    }
                    actMgr.reuploadActivity(activity);
                }
            }
        }
    }

    private void updateFailCount(int count) {
        if (uploadInfoText != null) {
            // The count is passed both as the plural quantity and as the format argument, so 1
            // selects the singular form and 3 the plural form showing 3.
            uploadInfoText.setText(getResources().getQuantityString(R.plurals.uploading_fail_count, count, count));
        }
    }

    /**
     * Changes visibility only when it differs, treating both GONE and INVISIBLE as hidden. Showing
     * gives the list bottom padding equal to the bar height so its last rows can scroll clear of
     * the bar; hiding resets the padding to 0.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            if (visible) {
                if (bottomBar.getVisibility() == View.GONE
                        || bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (mListView != null) {
                        int height = getResources().getDimensionPixelSize(R.dimen.upload_bottom_height);
                        mListView.setPadding(0, 0, 0, height);
                    }
                }
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                    if (mListView != null)
                        mListView.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    private void refreshBottomBar() {
        // getActLocalState returns an array of counts that is read by index into the four locals
        // below; only indices 1 to 3 decide anything here.
        int[] data = BTEngine.singleton().getActivityMgr().getActLocalState(mCurrentBaby.getBID(), false);
        int nFailed = data[0];
        int nWaitingforWifi = data[1];
        int nWaitingForServer = data[2];
        int nUploading = data[3];

        // This only ever shows the bar and never hides it: counts 0,2,0,0 show it, while 0,2,1,0
        // leave it as it was. Hiding happens in loadItems, the retry paths and showPhotoViewer.
        if (nWaitingforWifi > 0 && nWaitingForServer <= 0 && nUploading <= 0) {
            setBottomBarVisible(true);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // On success, the row still keyed by the local id lactid is replaced with the activity
        // stored under actid; the bottom bar is re-evaluated whatever the outcome.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long lactId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    replaceUploadedItem(lactId, actId);
                } else if (BaseFragment.isMessageError(msg)) {
                    // in background, ignore error message
                    if (!mPause) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
                refreshBottomBar();
            }
        });

        // Handled the same way as the /acti/new result above.
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long lactId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    replaceUploadedItem(lactId, actId);
                } else if (BaseFragment.isMessageError(msg)) {
                    // in background, ignore error message
                    if (!mPause) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
                refreshBottomBar();
            }
        });

        // Removes the deleted row, regroups days, and then refreshes now, defers the refresh while
        // paused, or shows the empty view when no items remain.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == TYPE_ACTI) {
                                ActiListItem item = (ActiListItem) mItems.get(i);
                                if (item.actId == actId) {
                                    mItems.remove(i);
                                    mergeBabyDays();
                                    if (mItems.size() > 0) {
                                        if (mPause) {
                                            mDataChanged = true;
                                        } else {
                                            notifyDataChanged();
                                        }
                                    } else {
                                        setEmptyViewVisible(true, false);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // refresh the failed count after a delete
                    ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
                    // The fail count is recomputed from ActivityMgr's stored list rather than from
                    // the displayed rows.
                    List<Activity> list = actMgr.getLocalAndLastRunUploadActivityList(mCurrentBaby.getBID());
                    int faildcount = countUploadFailed(list);
                    updateFailCount(faildcount);
                    refreshBottomBar();
                } else {
                    // in background, ignore error message
                    if (!mPause) {
                        // This branch runs for every message that is not OK, not only those
                        // isMessageError accepts.
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });

        // Pushes a per-activity status into its row; status defaults to 0 when absent, and the
        // adapter is touched only if the state actually changed. The bottom bar is re-evaluated
        // only when a matching row exists.
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                long actId = b.getLong("actid", 0);
                int newState = b.getInt("status", 0);
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == TYPE_ACTI) {
                            ActiListItem t = (ActiListItem) mItems.get(i);
                            if (t.actId == actId) {
                                if (t.actState != newState) {
                                    t.actState = newState;
                                    if (mPause) {
                                        mDataChanged = true;
                                    } else {
                                        notifyDataChanged();
                                    }
                                }
                                refreshBottomBar();
                                break;
                            }
                        }
                    }
                }
            }
        });

        // An edited activity has its row rebuilt from ActivityMgr's current copy.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    rebuildActItem(actId);
                } else if (BaseFragment.isMessageError(msg)) {
                    // in background, ignore error message
                    if (!mPause) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
                refreshBottomBar();
            }
        });

        // Handled the same way as the /acti/update result above.
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    rebuildActItem(actId);
                } else if (BaseFragment.isMessageError(msg)) {
                    // in background, ignore error message
                    if (!mPause) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
                refreshBottomBar();
            }
        });

        // Progress goes straight to the visible row view instead of through the adapter, so the
        // list is not rebound on each progress message.
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                if (b != null) {
                    long actId = b.getLong("actid", 0);
                    int progress = b.getInt("upload_progress", 0);
                    showPhotoViewer(actId, progress);
                }
            }
        });
    }

    /**
     * True only when a network is up, the upload-in-Wi-Fi setting is on, Wi-Fi itself is not
     * connected, nothing counts as waiting for Wi-Fi or uploading, and at least one activity waits
     * for the server. Every other combination, including no network at all, gives false.
     */
    private boolean isWaitingForWifi() {
        if (BTNetWorkUtils.networkIsAvailable(getContext())) {
            boolean wifiOnly = BTEngine.singleton().getSpMgr().getSettingSp().isUploadInWifi();
            if (wifiOnly) {
                if (!BTNetWorkUtils.networkIsAvailable(getContext(),
                        ConnectivityManager.TYPE_WIFI)) {
                    int[] data = BTEngine.singleton().getActivityMgr().getActLocalState(mCurrentBaby.getBID(), false);
                    int nWaitingforWifi = data[1];
                    int nWaitingForServer = data[2];
                    int nUploading = data[3];
                    if (nWaitingforWifi <= 0 && nUploading <= 0) {
                        if (nWaitingForServer > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * Sets upload progress on the row for actId only if that row's view is on screen; any progress
     * message also hides the bottom bar.
     */
    private void showPhotoViewer(long actId, int progress) {

        if (mItems == null || mListView == null) {
            return;
        }
        setBottomBarVisible(false);
        // Values above 100 are clamped to 100; lower values pass through unchanged.
        if (progress > 100)
            progress = 100;
        int headerNum = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_ACTI && ((ActiListItem) item).actId == actId) {
                // Item i sits at list position i plus headerNum, so it is on screen when first
                // minus headerNum is at most i and i is below first minus headerNum plus count.
                // Example: headerNum 1, first 3 and count 5 make items 2 to 6 visible, and item 4
                // is child 4 - 3 + 1 = 2.
                if (i >= (first - headerNum) && i < (first - headerNum + count)) {
                    View view = mListView.getChildAt(i - first + headerNum);
                    if (view != null && view instanceof ActiListItemView) {
                        ((ActiListItemView) view).setProgress(progress);
                    }
                }
                // The search stops at the first matching row whether or not it is on screen.
                break;
            }
        }
    }

    /**
     * Does nothing if ActivityMgr no longer finds the activity; otherwise swaps the first row with
     * that id for a freshly built item and regroups days before refreshing.
     */
    private void rebuildActItem(long actId) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity act = actMgr.findActivity(mCurrentBaby.getBID(), actId);
        if (act == null)
            return;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == TYPE_ACTI) {
                    ActiListItem t = (ActiListItem) item;
                    if (t.actId == actId) {
                        ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby,
                                act, TYPE_ACTI);
                        mItems.set(i, newItem);
                        mergeBabyDays();
                        notifyDataChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Before upload a row carries the local id lactId; only rows whose state ActivityMgr.isLocal
     * accepts are compared against it, and the first match is replaced by an item built from the
     * uploaded activity.
     */
    private void replaceUploadedItem(long lactId, long actId) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity act = actMgr.findActivity(mCurrentBaby.getBID(), actId);
        if (act == null)
            return;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == TYPE_ACTI) {
                    ActiListItem t = (ActiListItem) item;
                    if (ActivityMgr.isLocal(t.actState)) {
                        if (t.actId == lactId) {
                            ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby,
                                    act, TYPE_ACTI);
                            // Cached file paths are copied by position from the old row's files to
                            // the new row's, and each new file's load state and tag are reset. If
                            // the lookup at a position fails, for example because the new row has
                            // fewer files, the catch skips that position.
                            if (t.fileItemList.size() > 0) {
                                for (int m = 0; m < t.fileItemList.size(); m++) {
                                    try {
                                        FileItem fileItem = newItem.fileItemList.get(m);
                                        FileItem preItem = t.fileItemList.get(m);
                                        fileItem.cachedFile = preItem.cachedFile;
                                        fileItem.loadState = 0;
                                        fileItem.loadTag = null;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            mItems.set(i, newItem);
                            mergeBabyDays();
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // Request code 29 is the one openComment uses, so this is the comment screen returning an
        // activity id whose row is rebuilt.
        if (requestCode == 29) {
            long actId = data.getLongExtra("actId", 0);
            resultChanged = true;
            rebuildActItem(actId);
        } else if (requestCode == 119) {
            // Code 119 results go to the inherited updateListAfterChangeSecretTip; both codes mark
            // the result as changed for exitWithResult.
            resultChanged = true;
            updateListAfterChangeSecretTip(data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through exitWithResult so a changed result reaches the caller;
                // returning false leaves the key event unconsumed.
                exitWithResult();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is cleared after unregistering, so any later refreshAdapter call finds no
        // adapter and does nothing.
        unregisterTimeChangeReceiver();
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        // The header is shown only in the case isWaitingForWifi describes. Both calls pass
        // have2GTip false, which also sets header state 1 and the 2G tip text.
        if (isWaitingForWifi()) {
            updateHeaderVisibility(true, false);
        } else {
            updateHeaderVisibility(false, false);
        }
        // A change that was deferred while paused is applied once here.
        if (mDataChanged) {
            refreshAdapter(false);
            mDataChanged = false;
        }
    }

    @Override
    protected void notifyDataChanged() {
        refreshAdapter(true);
    }

    /**
     * refreshNow true always refreshes, and false refreshes only if a deferred change is pending.
     * The pending flag is cleared only when an adapter exists, so a change made while there is no
     * adapter stays pending.
     */
    private void refreshAdapter(boolean refreshNow) {
        if (!mDataChanged && !refreshNow)
            return;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mDataChanged = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Handlers check mPause to defer refreshes and to suppress error tips while in the
        // background.
        mPause = true;
    }

    private void exitWithResult() {
        if (resultChanged && getActivity() != null)
            getActivity().setResult(RESULT_OK);
        finish();
    }

    /**
     * Counts activities whose local state is exactly 3, skipping null entries and null states;
     * states 3, 6, null, 3 give 2.
     */
    private int countUploadFailed(List<Activity> list) {
        int failedCount = 0;
        if (null != list) {
            Activity item;
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                if (null != item && null != item.getLocal()) {
                    if (item.getLocal() == 3) {
                        failedCount = failedCount + 1;
                    }
                }
            }
        }
        return failedCount;
    }

    /**
     * Rebuilds mItems from ActivityMgr's local and last-run list, sets up or refreshes the
     * adapter, then chooses between the empty view and the bottom bar.
     */
    private void loadItems() {
        if (mCurrentBaby == null)
            return;

        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activityList = actMgr.getLocalAndLastRunUploadActivityList(mCurrentBaby.getBID());

        int faildcount = countUploadFailed(activityList);
        List<BaseItem> waitingItems = new ArrayList<>();
        List<BaseItem> watingForServerItems = new ArrayList<BaseItem>();
        if (activityList != null) {
            int count = activityList.size();
            for (int i = 0; i < count; i++) {
                Activity act = activityList.get(i);
                if (act != null) {
                    ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, act, TYPE_ACTI);
                    // State 3 items are placed first, then all others in their original order.
                    // A null local state is treated as not 3.
                    if (act.getLocal() != null && act.getLocal() == 3) {
                        watingForServerItems.add(item);
                    } else {
                        waitingItems.add(item);
                    }
                }
            }
        }
        // The state-3 list becomes mItems and the rest are appended after it, so states 1, 3, 6, 3
        // for activities a, b, c, d give the order b, d, a, c.
        mItems = watingForServerItems;
        mItems.addAll(waitingItems);

        mergeBabyDays();
        // The adapter is created on the first load only; later loads just notify it.
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Here the bar is shown only when at least one item is in state 3; an empty list leaves
        // the bar as it was.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyViewVisible(true, false);
        } else {
            setEmptyViewVisible(false, false);
            if (faildcount > 0) {
                setBottomBarVisible(true);
                updateFailCount(faildcount);
            } else {
                setBottomBarVisible(false);
            }
        }
    }

    private void setEmptyViewVisible(boolean visible, boolean error) {
        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), visible, error);
    }

    @Override
    public void onReupload(long actId) {
        // Retries a single row. A missing connection stops with a tip, an activity that is not
        // found or has a null state is ignored, and only states 3 and 6 are retried.
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.err_network);
            return;
        }
        notifyDataChanged();

        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = actMgr.findActivity(mCurrentBaby.getBID(), actId);
        if (activity == null || activity.getLocal() == null)
            return;
        // only activities in local state 3 or 6 are uploaded again
        if (activity.getLocal() == 3
                || activity.getLocal() == 6) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == TYPE_ACTI) {
                        ActiListItem t = (ActiListItem) mItems.get(i);
                        if (t.actId == actId) {
                            t.actState = 1;
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
            actMgr.reuploadActivity(activity);
            // The row just retried now holds state 1, so the bar hides once no displayed row
            // remains in state 3.
            if (!hasFailedItem())
                setBottomBarVisible(false);
        }
    }

    /**
     * Checks the displayed rows, not ActivityMgr, for any activity row in state 3.
     */
    private boolean hasFailedItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != TYPE_ACTI)
                    continue;
                ActiListItem t = (ActiListItem) item;
                if (t.actState == 3)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onDelete(long actId) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        final Activity act = actMgr.findActivity(mCurBid, actId);
        // Nothing happens if ActivityMgr cannot find the activity for the current bid.
        if (null != act)
            showDeleteDialog(act);
    }

    private void showDeleteDialog(final Activity activity) {
        String msg = CommonUI.getDeleteActPrompt(getContext(),
                activity.getBID(), activity.getActid(), 0);
        BTDialogV2.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt),
                msg, R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        GregorianCalendar time = new GregorianCalendar();
                        time.setTime(activity.getActiTime());
                        int year = time.get(Calendar.YEAR);
                        // Calendar months start at 0, so 1 is added to pass 1 to 12. The list is
                        // changed only by the /acti/del/single handler, not here.
                        int month = time.get(Calendar.MONTH) + 1;
                        BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Opens the comment screen for a row with request code 29; when updateAfterMoreComment reports
     * a change, a refresh is left pending for onResume.
     */
    private void openComment(ActiListItem item, boolean needScrollToBottom) {
        if (item == null)
            return;
        if (updateAfterMoreComment(item))
            mDataChanged = true;

        Intent intent = new Intent(getContext(), CommentActivity.class);
        intent.putExtra("bid", mCurrentBaby.getBID());
        intent.putExtra("actId", item.actId);
        if (needScrollToBottom) {
            intent.putExtra("need_scroll_to_bottom", true);
        }
        // The first file's cached path and url are passed along; rows without files send neither
        // extra.
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                intent.putExtra("filename", fileItem.cachedFile);
                intent.putExtra("url", fileItem.url);
            }
        }
        startActivityForResult(intent, 29);
    }

    @Override
    protected void toActivityDetail(long actId, boolean needScrollToBottom) {
        // A null item from getActItemById is ignored by openComment.
        openComment(getActItemById(actId), needScrollToBottom);
    }

    @Override
    protected int getPageType() {
        return PAGE_UPLOAD;
    }

    /**
     * Activity time changes can move rows between days, so mergeBabyDays regroups them; while
     * paused the refresh is deferred to onResume.
     */
    class LocalTimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_is_act_time_change".equals(intent.getAction())) {
                mergeBabyDays();
                if (mPause) {
                    mDataChanged = true;
                } else {
                    notifyDataChanged();
                }
            }
        }
    }
}

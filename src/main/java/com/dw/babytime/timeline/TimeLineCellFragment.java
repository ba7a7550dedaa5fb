/*
 * Shows one baby's timeline activities for a single month, with the baby id, year and month taken
 * from the launching intent, as a list with pull-to-refresh and a trailing "more" row. Items are
 * built from ActivityMgr's cached list, and server requests are tagged with requestId. Their
 * results come back through the "/acti/get" message, while other messages patch entries of mItems
 * in place. Any change that arrives while the fragment is paused only sets mDataChanged, and
 * onResume applies it. Ids of activities changed through the comment screen or by a time edit are
 * collected and handed back to the caller as the result when the page is left by back.
 */
package com.dw.babytime.timeline;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.GrowthInputActivity;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.language.DateConverter;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class TimeLineCellFragment extends ActiListFragment implements RefreshableView.RefreshListener {

    /**
     * Nonzero while a request is in flight (see setRequestState); refreshActivities and
     * loadMoreActivities issue nothing unless it is 0.
     */
    private int requestState;
    /**
     * Id of the latest refresh or load-more request; "/acti/get" replies carrying any other id are
     * ignored.
     */
    private int requestId = 0;
    /**
     * Together with changedActIds this is returned to the caller in finishWithResult; the list
     * holds each activity id once, as a string, and stays null until the first change.
     */
    private boolean hasChanges = false;
    private ArrayList<String> changedActIds = null;
    /**
     * Raw ListView position, header rows included; reloadActivities restores the selection to it,
     * and a pull refresh resets it to 0.
     */
    private int clickedPosition = 0;
    /**
     * Activity to scroll to, read from the intent; it is cleared once reloadActivities finds it,
     * so the jump happens only once.
     */
    private long pendingActId = 0;
    private ActTimeChangeReceiver actTimeReceiver;
    /**
     * Set on key down so onKeyUp reacts only to a back press whose down event this fragment also
     * saw.
     */
    private boolean backPressed = false;

    public static TimeLineCellFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineCellFragment fragment = new TimeLineCellFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_cell, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finishWithResult();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_footer, null);
        // Added as not selectable, so taps on the footer do not reach the item click listener.
        mListView.addFooterView(footerView, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedPosition = position;
                // Adapter indexes exclude header rows, e.g. with one header a tap at position 3
                // reads adapter item 2; clickedPosition keeps the unadjusted value for
                // setSelection.
                int headViewCount = mListView.getHeaderViewsCount();
                position -= headViewCount;
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (item.itemType == TYPE_ACTI) {
                    ActiListItem actItem = (ActiListItem) item;
                    openComment(actItem, false);
                } else if (item.itemType == TYPE_MORE) {
                    loadMoreActivities();
                }
            }
        });
        initCommentViewAll();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both checks below finish the page and return before the receiver is registered or any
        // data is requested; the month is not checked and defaults to 0 when absent.
        Intent intent = getActivity().getIntent();
        mCurBid = intent.getLongExtra("bid", 0);
        pendingActId = intent.getLongExtra("actId", 0);
        mCurrentBaby = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        if (mCurrentBaby == null) {
            CommonUI.showTipInfo(getContext(), R.string.err_baby_not_existed);
            finish();
            return;
        }
        mBirthday = mCurrentBaby.getBirthday();
        mYear = intent.getIntExtra("year", 0);
        mMonth = intent.getIntExtra("month", 0);
        if (mYear <= 0) {
            CommonUI.showTipInfo(getContext(), R.string.err_invalid_param);
            finish();
            return;
        }
        String title = getResources().getString(R.string.str_timelinecell_title,
                DateConverter.formatMonth3(mMonth), mYear);
        mTitleBar.setTitle(title);
        // The comment helper may not exist, so it only receives the baby and month when it does.
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurBid(mCurBid);
            mAddCommentHelper.setYear(mYear);
            mAddCommentHelper.setMonth(mMonth);
        }
        initRoot();
        setEmptyVisible(false, false, null);
        registerActTimeReceiver();
        ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = aMgr.getActivityList(mCurrentBaby.getBID(),
                mYear, mMonth);
        // With cached activities the list is shown at once, and the server is asked again only if
        // the manager says the cache needs refreshing; otherwise a first load starts with the
        // full-page progress (state 1).
        if (activities != null && !activities.isEmpty()) {
            setRequestState(0, false);
            reloadActivities();
            if (aMgr.needRefreshActivity(mCurrentBaby.getBID(), mYear, mMonth)) {
                refreshActivities(false);
            }
        } else {
            requestId = aMgr.refreshActivityList(mCurrentBaby.getBID(),
                    "baby", mYear, mMonth);
            setRequestState(1, false);
        }
        // Runs after the data path above, including when the first load is still pending.
        init();
    }

    /**
     * Receiver lives from here until onDestroy unregisters it through the same broadcast manager.
     */
    private void registerActTimeReceiver() {
        actTimeReceiver = new ActTimeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_is_act_time_change");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(actTimeReceiver, filter);
    }

    private void unregisterActTimeReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(actTimeReceiver);
        actTimeReceiver = null;
    }

    /**
     * Activity times changed elsewhere only need the day grouping rebuilt; the redraw waits for
     * onResume when the page is paused.
     */
    class ActTimeChangeReceiver extends BroadcastReceiver {

        private ActTimeChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_is_act_time_change".equals(action)) {
                mergeBabyDays();
                if (mPause) {
                    mDataChanged = true;
                } else {
                    notifyDataChanged();
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle dataBundle = msg.getData();
                int rid = dataBundle.getInt("requestId", 0);
                // A reply without a request id is not one of this page's requests and is dropped.
                if (rid == 0) {
                    return;
                }
                if (rid == requestId) {
                    // State goes back to idle before the result is checked, so a failed request
                    // still re-enables refresh and load-more.
                    setRequestState(0, false);
                    if (BaseFragment.isMessageOK(msg)) {
                        // With "refresh" set, the month is re-read from the manager's cache;
                        // otherwise the returned page is appended.
                        boolean reload = dataBundle.getBoolean("refresh", false);
                        int count = dataBundle.getInt("count", 0);
                        if (reload) {
                            reloadActivities();
                        } else {
                            ActivityListRes res = (ActivityListRes) msg.obj;
                            List<Activity> list = res.getList();
                            int listCount = list.size();
                            // A full page means more may follow, e.g. count 20 with 20 returned
                            // keeps the "more" row, while 15 returned drops it.
                            boolean hasMore = listCount >= count;
                            appendActivities(list, hasMore);
                        }
                        mDataChanged = false;
                    } else {
                        // On failure the error-style empty view appears only when nothing is on
                        // screen; existing items stay as they were.
                        boolean isEmpty = mItems == null || mItems.isEmpty();
                        if (isEmpty) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // A local item whose upload finished is swapped for the server version, matched by
                // its local id.
                if (BaseFragment.isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long localActId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    replaceUploadedItem(localActId, actId);
                }
            }
        });
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseFragment.isMessageOK(message)) {
                    Bundle dataBundle = message.getData();
                    long actId = dataBundle.getLong("actid", 0);
                    // Removes the first item with the deleted id; when paused only the flag is
                    // set, and the list redraws on resume.
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == TYPE_ACTI) {
                                ActiListItem actiListItem = (ActiListItem) mItems.get(i);
                                if (actiListItem.actId == actId) {
                                    mItems.remove(i);
                                    mergeBabyDays();
                                    if (mPause) {
                                        mDataChanged = true;
                                        break;
                                    } else {
                                        refreshListIfChanged(true);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (!mPause) {
                    CommonUI.showError(getContext(), message.arg1);
                }
            }
        });
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseFragment.isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long actId = bundle.getLong("actid", 0);
                    updateEditedItem(actId);
                } else if (BaseFragment.isMessageError(message)) {
                    if (!mPause) {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Upload progress messages are applied without a status check; the new state is
                // written into the matching item and redrawn, or deferred while paused.
                Bundle bundle = message.getData();
                long actId = bundle.getLong("actid", 0);
                int status = bundle.getInt("status", 0);
                if (mItems == null) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item.itemType == TYPE_ACTI) {
                        ActiListItem info = (ActiListItem) mItems.get(i);
                        if (info.actId == actId) {
                            info.actState = status;
                            if (mPause) {
                                mDataChanged = true;
                                break;
                            } else {
                                refreshListIfChanged(true);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            // Back first closes the full-comment overlay when it is showing, and only a second
            // back leaves the page; the event is consumed either way.
            if (mViewAllTv != null && mViewAllTv.getVisibility() == View.VISIBLE) {
                setCommentViewAllVisible(false, null);
            } else {
                finishWithResult();
            }
            return true;
        }
        return false;
    }

    /**
     * A result is set only when something changed; otherwise the page finishes without setting
     * one.
     */
    private void finishWithResult() {
        if (hasChanges) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("actIds", changedActIds);
            if (getActivity() != null) {
                getActivity().setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 29 is the request code used by openComment; the returned id (0 when absent) is recorded,
        // and the month is reloaded even when no data came back.
        switch (requestCode) {
            case 29:
                if (data != null) {
                    long actId = data.getLongExtra("actId", 0);
                    hasChanges = true;
                    if (changedActIds == null) {
                        changedActIds = new ArrayList<>();
                    }
                    if (!changedActIds.contains(String.valueOf(actId))) {
                        changedActIds.add(String.valueOf(actId));
                    }
                }
                reloadActivities();
                break;
            // Any other request code, including those started by editActivity, is left to the
            // superclass alone.
            case 119:
                updateListAfterChangeSecretTip(data);
                break;
        }
    }

    @Override
    protected void updateListAfterSkipComment(long actId) {
        // Same change bookkeeping as a comment-screen result, so the caller also learns about this
        // activity.
        hasChanges = true;
        if (changedActIds == null) {
            changedActIds = new ArrayList<>();
        }
        if (!changedActIds.contains(String.valueOf(actId))) {
            changedActIds.add(String.valueOf(actId));
        }
        reloadActivities();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterActTimeReceiver();
        // With the adapter gone, refreshListIfChanged turns into a no-op for messages that arrive
        // afterwards.
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPause decides whether message handlers redraw now or set mDataChanged for this method
        // to apply.
        mPause = false;
        if (mDataChanged) {
            refreshListIfChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }


    @Override
    public void onBTMore() {
        loadMoreActivities();
    }

    /**
     * mDataChanged is cleared only when an adapter exists, so a change noted before the list has
     * an adapter stays pending.
     */
    private void refreshListIfChanged(boolean force) {
        if (mDataChanged || force) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    /**
     * The server activity must already be in the manager's cache; if it is not, the local item
     * stays as it is.
     */
    private void replaceUploadedItem(long localActId, long actId) {
        ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = null;
        if (mCurrentBaby != null && mCurrentBaby.getBID() != null) {
            activity = aMgr.findActivity(mCurrentBaby.getBID(), actId);
        }
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == TYPE_ACTI) {
                    ActiListItem info = (ActiListItem) item;
                    // Only items still in a local state can carry the local id, so uploaded items
                    // are skipped.
                    if (ActivityMgr.isLocal(info.actState)) {
                        if (info.actId == localActId) {
                            ActiListItem newInfo = new ActiListItem(getContext(), mCurrentBaby, activity, TYPE_ACTI);
                            // Cached file paths are copied by position onto the new item so its
                            // images can use the local copies, and the load state and tag are
                            // reset for them.
                            if (info.fileItemList.size() > 0) {
                                for (int j = 0; j < info.fileItemList.size(); j++) {
                                    newInfo.fileItemList.get(j).cachedFile = info.fileItemList.get(j).cachedFile;
                                    newInfo.fileItemList.get(j).loadState = 0;
                                    newInfo.fileItemList.get(j).loadTag = null;
                                }
                            }
                            mItems.set(i, newInfo);
                            mergeBabyDays();
                            refreshListIfChanged(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the edited item from the manager's copy; nothing happens if that copy cannot be
     * found.
     */
    private void updateEditedItem(long actId) {
        ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = aMgr.findActivity(mCurrentBaby.getBID(), actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == TYPE_ACTI) {
                    ActiListItem info = (ActiListItem) item;
                    if (info.actId == actId) {
                        ActiListItem newInfo = new ActiListItem(getContext(), mCurrentBaby, activity, TYPE_ACTI);
                        if (activity.getActiTime() != null) {
                            long newTime = activity.getActiTime().getTime();
                            long oldTime = info.time.getTime();
                            // A changed time counts as a change for the caller; if the new time
                            // falls in another month, e.g. March moved to April, the item leaves
                            // this month's list instead of being replaced.
                            if (newTime != oldTime) {
                                hasChanges = true;
                                if (changedActIds == null) {
                                    changedActIds = new ArrayList<>();
                                }
                                if (!changedActIds.contains(String.valueOf(actId))) {
                                    changedActIds.add(String.valueOf(actId));
                                }
                                if (BTDateUtils.isSameYearAndMonth(oldTime, newTime)) {
                                    mItems.set(i, newInfo);
                                } else {
                                    mItems.remove(i);
                                }
                            } else {
                                mItems.set(i, newInfo);
                            }
                        } else {
                            mItems.set(i, newInfo);
                        }
                        // Day grouping is recomputed because an edited or removed item can change
                        // which day headers appear.
                        mergeBabyDays();
                        refreshListIfChanged(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing while any request is in flight, so a pull refresh during load-more is dropped
     * rather than queued.
     */
    private void refreshActivities(boolean isSilent) {
        if (requestState == 0) {
            ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
            requestId = aMgr.refreshActivityList(mCurrentBaby.getBID(),
                    "baby", mYear, mMonth);
            setRequestState(2, isSilent);
        }
    }

    /**
     * Also guarded by requestState; state 3 shows the row spinner and disables pull refresh until
     * the reply resets the state.
     */
    private void loadMoreActivities() {
        if (requestState == 0) {
            ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
            requestId = aMgr.requestMoreActivity(
                    mCurrentBaby.getBID(),
                    "baby", mYear,
                    mMonth);
            setRequestState(3, false);
        }
    }

    // state: 1 first load, 2 refreshing, 3 loading more, anything else idle
    private void setRequestState(int state, boolean isSilent) {
        requestState = state;
        if (state == 1) {
            mProgress.setVisibility(View.VISIBLE);
            mUpdateBar.setVisibility(View.GONE);
        } else if (state == 3) {
            setIsGetMore(true);
            mUpdateBar.setRefreshEnabled(false);
        } else if (state == 2) {
            if (!isSilent) {
                mUpdateBar.startRefresh();
            }
        } else {
            // Idle state undoes every other state: it shows the refresh view, hides the full-page
            // progress and row spinner, and re-enables and ends pulling.
            mUpdateBar.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            setIsGetMore(false);
            mUpdateBar.setRefreshEnabled(true);
            mUpdateBar.finishRefresh();
        }
    }

    /**
     * Toggles the spinner in the last visible row above the footers, e.g. 8 children and 1 footer
     * means child index 6, which is the "more" row when it is on screen; rows without that
     * progress view are left alone.
     */
    public void setIsGetMore(boolean isGetMore) {
        if (isGetMore) {
            int fc = mListView.getFooterViewsCount();
            int childCount = mListView.getChildCount();
            if (childCount > fc) {
                View v = mListView.getChildAt(childCount - fc - 1);
                View progressBar = v.findViewById(R.id.more_item_progress);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            int fc = mListView.getFooterViewsCount();
            int childCount = mListView.getChildCount();
            if (childCount > fc) {
                View v = mListView.getChildAt(childCount - fc - 1);
                View progressBar = v.findViewById(R.id.more_item_progress);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void appendActivities(List<Activity> data, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            // The trailing "more" row is taken off before appending and added back only if
            // hasMore, so it always stays last.
            if (mItems.size() > 0) {
                if (mItems.get(mItems.size() - 1).itemType == TYPE_MORE) {
                    mItems.remove(mItems.size() - 1);
                }
            }
        }
        if (data != null) {
            int i, count;
            for (i = 0, count = data.size(); i < count; i++) {
                Activity act = data.get(i);
                ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, act, TYPE_ACTI);
                mItems.add(item);
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        }
        mergeBabyDays();
        // The adapter is created on the first append and only notified after that.
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (!mPause) {
            if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                CommonUI.showOffLinePrompt(getContext());
            }
        }
    }

    /**
     * Rebuilds mItems from the manager's cached month, reusing the existing item object for each
     * activity id and updating it in place; a null actid is matched as 0.
     */
    private void reloadActivities() {
        ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = aMgr.getActivityList(mCurrentBaby.getBID(),
                mYear, mMonth);
        boolean hasMore = aMgr.hasMoreActivityOnCloud(mCurrentBaby.getBID(),
                mYear, mMonth);
        List<BaseItem> list = new ArrayList<>();
        if (activities != null) {
            Activity newAct;
            ActiListItem item;
            for (int i = 0, count = activities.size(); i < count; i++) {
                newAct = activities.get(i);
                if (newAct == null) {
                    continue;
                }
                item = null;
                if (mItems != null) {
                    long actId = newAct.getActid() != null ? newAct.getActid() : 0;
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem.itemType == TYPE_ACTI) {
                            ActiListItem info = (ActiListItem) baseItem;
                            if (info.actId == actId) {
                                info.update(newAct, mCurrentBaby, getContext());
                                item = info;
                                // Removing the match means each old item is reused at most once
                                // and later searches scan fewer entries.
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new ActiListItem(getContext(), mCurrentBaby, newAct, TYPE_ACTI);
                }
                list.add(item);
            }
        }
        mItems = list;
        int pendingActPos = -1;
        // The pending activity is looked up before the "more" row is added; its index is an
        // adapter position that is passed to setSelection unchanged.
        if (pendingActId > 0) {
            for (int i = 0, count = mItems.size(); i < count; i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == TYPE_ACTI) {
                    ActiListItem info = (ActiListItem) list.get(i);
                    if (info.actId == pendingActId) {
                        pendingActId = 0;
                        pendingActPos = i;
                        break;
                    }
                }
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        }
        mergeBabyDays();
        // A new adapter is set on every reload, and the selection then restores either the pending
        // activity or the last tapped row.
        mAdapter = new TimelineAdapter(this);
        mListView.setAdapter(mAdapter);
        if (pendingActPos >= 0) {
            mListView.setSelection(pendingActPos);
        } else {
            mListView.setSelection(clickedPosition);
        }
        // The second flag shows the offline form of the empty view when the network is down.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(getContext()), null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (!mPause) {
            if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                CommonUI.showOffLinePrompt(getContext());
            }
        }
    }

    private void openComment(ActiListItem item, boolean needScrollToBottom) {
        if (item == null) {
            return;
        }
        // A true return marks the list dirty so it redraws on return from the comment screen.
        boolean changed = updateAfterMoreComment(item);
        if (changed) {
            mDataChanged = true;
        }
        Intent intent = new Intent(getContext(), CommentActivity.class);
        intent.putExtra("bid", mCurrentBaby.getBID());
        intent.putExtra("actId", item.actId);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        if (needScrollToBottom) {
            intent.putExtra("need_scroll_to_bottom", true);
        }
        // The first file's cached path and url go with the intent so the comment screen can show
        // that file.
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
        ActiListItem activityItem = getActItemById(actId);
        openComment(activityItem, needScrollToBottom);
    }

    @Override
    public void editActivity(long actId) {
        ActiListItem info = getActItemById(actId);
        if (info != null) {
            // Type 3 opens the growth editor with its data as JSON, type 8 opens nothing, and
            // every other type opens the recorder.
            if (info.actiType == 3) {
                Intent intent = new Intent(getContext(), GrowthInputActivity.class);
                intent.putExtra("bid", mCurrentBaby.getBID());
                intent.putExtra("add_growth", false);
                String json = GsonUtil.createGson().toJson(info.growthData);
                intent.putExtra("growth_data", json);
                startActivityForResult(intent, 32);
            } else if (info.actiType != 8) {
                ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
                Activity activity = aMgr.findActivity(mCurBid, actId);
                if (activity != null) {
                    // A local activity must first be accepted for editing by the manager; a
                    // nonzero code is shown as an error and the editor is not opened.
                    if(ActivityMgr.isLocal(activity)){
                        int ret = aMgr.requestEditLocalActivity(mCurBid, actId);
                        if(ret != 0){
                            CommonUI.showError(getContext(), ret);
                            return;
                        }
                    }
                    Intent intent = new Intent(getContext(), AddBabyRecorder.class);
                    intent.putExtra("bid", mCurrentBaby.getBID());
                    intent.putExtra("actId", actId);
                    intent.putExtra("from_edit", true);
                    intent.putExtra("frommsg", false);
                    intent.putExtra("year", mYear);
                    intent.putExtra("month", mMonth);
                    startActivityForResult(intent, 21);
                }
            }
        }
    }

    @Override
    protected int getPageType() {
        return PAGE_TIMELINE_CELL;
    }

    @Override
    protected void notifyDataChanged() {
        refreshListIfChanged(true);
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // Resetting the position makes the reload after this refresh select the top; isSilent
        // skips startRefresh in setRequestState.
        clickedPosition = 0;
        refreshActivities(true);
    }

    @Override
    public void setCommentOverlayVisible(boolean visible, String comment) {
        // Overlay requests from the shared list code map onto the full-comment view that back also
        // closes.
        setCommentViewAllVisible(visible, comment);
    }
}

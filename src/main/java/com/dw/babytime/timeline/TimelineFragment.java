/*
 * Shows a baby's activities from ActivityMgr's cache and keeps them in step with network requests
 * and app-wide messages. onActivityCreated chooses the baby and either shows cached activities at
 * once or starts a first load. Every request through ActivityMgr returns an id kept in requestId,
 * and only the "/acti/get" reply carrying that id is handled. requestState lets only one request
 * run at a time. reloadActivities rebuilds all rows from the cache while appendActivities adds one
 * page; change messages that arrive while paused only set mDataChanged, and onResume does the
 * reload.
 */
package com.dw.babytime.timeline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.album.AlbumActivity;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.permission.PermissionObj;
import com.dw.babytime.permission.PermissionTool;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The whole timeline of the current baby (year 0, month 0 of ActivityMgr: the first cloud page
 * merged with the local activities), newest first, with pull refresh and paging. The baby is the
 * "bid" of the arguments or of the host's intent, else the first baby of the list. The title bar
 * adds an entry (AddBabyRecorder) and opens the upload queue, the months of the year, the
 * family and the album. Hosted by ActiListContainerActivity (router 1) and by the main tabs.
 */
@SuppressLint("InflateParams")
public class TimelineFragment extends ActiListFragment implements RefreshableView.RefreshListener {
    /**
     * Set by the growth page once it has stamped a growth reminder; the timeline checks the
     * current baby's growth task on its next resume.
     */
    public static boolean needCheckGrowthTip = false;

    /**
     * Matched in the permission callbacks below. The activity request codes 21 (add) and 29
     * (comment) are used as literals.
     */
    private static final int REQUEST_CODE_ADD_PERMISSION = 3025;
    /**
     * Type ids handed to the list dialog and handed back by onListItemClickWithType to pick the
     * screen to open.
     */
    private static final int MORE_UPLOAD_QUEUE = 1;
    private static final int MORE_BY_MONTH = 2;
    private static final int MORE_FAMILY = 3;
    private static final int MORE_ALBUM = 4;

    /**
     * 0 means idle; refreshActivities and loadMoreActivities only start a request when it is 0.
     * The other values are listed at setRequestState.
     */
    private int requestState;
    /**
     * Id of the latest request; replies with any other id are dropped. 0 means none, because the
     * reply listener rejects rid 0.
     */
    private int requestId = 0;
    /**
     * Permissions still missing from the last add attempt; cleared to null once they are all
     * granted.
     */
    private List<PermissionObj> pendingPermissions;

    public static TimelineFragment newInstance() {
        // Arguments are set but left empty, so the "bid" lookup in onActivityCreated finds 0 and
        // falls back to the host's intent.
        Bundle args = new Bundle();
        TimelineFragment fragment = new TimelineFragment();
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
        // Only a standalone host gets a back button that closes it; inside the tab host the left
        // tool is left as is.
        if (!isInTabHost()) {
            mTitleBar.setLeftTool(1); // back
            mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View view) {
                    finish();
                }
            });
        }
        mTitleBar.setRightTool(3); // add
        mTitleBar.setOnAddListener(new TitleBar.OnAddListener() {
            @Override
            public void onAdd(View v) {
                checkPermissionAndAdd();
            }
        });
        mTitleBar.addRightTool(9); // more
        mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreDialog();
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
        // The footer is added as not selectable, so tapping it never reaches the click listener.
        mListView.addFooterView(footerView, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's position counts header views, but the adapter's items do not, so
                // the header count is taken off first.
                position -= mListView.getHeaderViewsCount();
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (item.itemType == TYPE_ACTI) {
                    openComment((ActiListItem) item, false);
                } else if (item.itemType == TYPE_MORE) {
                    // Tapping the "more" row loads the next page, the same as onBTMore.
                    loadMoreActivities();
                }
            }
        });
        initCommentViewAll();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bid is looked up in the arguments first, then in the host's intent, then the first
        // baby of the list is used.
        long bid = getArguments() != null ? getArguments().getLong("bid", 0) : 0;
        if (bid == 0 && getActivity() != null) {
            bid = getActivity().getIntent().getLongExtra("bid", 0);
        }
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        if (baby == null) {
            List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
            if (babies != null && !babies.isEmpty()) {
                baby = babies.get(0);
            }
        }
        // With no usable baby, a tip is shown and a standalone host closes. In the tab host the
        // page stays empty and mCurrentBaby stays null, which the guards in onResume and the
        // listeners check.
        if (baby == null || baby.getBID() == null) {
            CommonUI.showTipInfo(getContext(), R.string.err_baby_not_existed);
            if (!isInTabHost()) {
                finish();
            }
            return;
        }
        mCurrentBaby = baby;
        mCurBid = baby.getBID();
        mBirthday = baby.getBirthday();
        // Year 0 and month 0 select the whole timeline; the comment helper gets the same values so
        // comments target the same list.
        mYear = 0;
        mMonth = 0;
        mTitleBar.setTitle(baby.getNickName());
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurBid(mCurBid);
            mAddCommentHelper.setYear(mYear);
            mAddCommentHelper.setMonth(mMonth);
        }
        initRoot();
        // The empty view is hidden before choosing between showing the cache and loading.
        setEmptyVisible(false, false, null);
        ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = aMgr.getActivityList(mCurBid, mYear, mMonth);
        // Cached activities are shown at once with the state idle, so refreshActivities can still
        // start; a refresh is only requested when ActivityMgr says the cache is due.
        if (activities != null && !activities.isEmpty()) {
            setRequestState(0, false);
            reloadActivities();
            if (aMgr.needRefreshActivity(mCurBid, mYear, mMonth)) {
                refreshActivities(false);
            }
        } else {
            // With no cache, the first load shows the progress view and hides the update bar until
            // the reply arrives.
            requestId = aMgr.refreshActivityList(mCurBid, "baby", mYear, mMonth);
            setRequestState(1, false);
        }
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so changes collected during one pause cause
        // exactly one reload.
        if (mDataChanged && mCurrentBaby != null) {
            mDataChanged = false;
            reloadActivities();
        }
        if (needCheckGrowthTip && mCurrentBaby != null) {
            // The static flag is cleared first, so one setting by the growth page gives at most
            // one check; the tip only shows when hasGrowthTask returns more than 0.
            needCheckGrowthTip = false;
            if (Utils.hasGrowthTask(mCurrentBaby) > 0) {
                CommonUI.showTipInfo(getContext(),
                        getString(R.string.str_tl_growth_tip, mCurrentBaby.getNickName()));
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int rid = data.getInt("requestId", 0);
                // Replies from earlier or other requests are dropped, so a stale page cannot be
                // appended after a newer refresh.
                if (rid == 0 || rid != requestId) {
                    return;
                }
                // Every matching reply, good or failed, returns to idle, which re-enables pull
                // refresh and stops the spinner.
                setRequestState(0, false);
                if (BaseFragment.isMessageOK(msg)) {
                    // A refresh reply means the cache was replaced, so rows are rebuilt from it. A
                    // "more" reply appends its page, and more pages are assumed when the page is
                    // at least the requested count: with count 20, a page of 20 adds a "more" row
                    // and a page of 12 does not.
                    if (data.getBoolean("refresh", false)) {
                        reloadActivities();
                    } else {
                        List<Activity> list = ((ActivityListRes) msg.obj).getList();
                        int count = data.getInt("count", 0);
                        appendActivities(list, list != null && list.size() >= count);
                    }
                } else if (mItems == null || mItems.isEmpty()) {
                    // A failed request shows the empty view only when nothing is on screen;
                    // otherwise the rows already shown stay.
                    setEmptyVisible(true, true, null);
                }
            }
        });
        // One listener serves new, updated and deleted activities, since each is handled by
        // rebuilding from the cache.
        BTMessageLooper.OnMessageListener reloadListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!BaseFragment.isMessageOK(msg) || mCurrentBaby == null) {
                    return;
                }
                // While paused the rebuild is deferred; onResume performs it.
                if (mPause) {
                    mDataChanged = true;
                } else {
                    reloadActivities();
                }
            }
        };
        registerMessageReceiver("/acti/new", reloadListener);
        registerMessageReceiver("/acti/update", reloadListener);
        registerMessageReceiver("/acti/del/single", reloadListener);
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // An upload status changes only the row's state and redraws, without a reload.
                // Activities not on screen, including a missing actid that reads as 0, are
                // ignored.
                long actId = msg.getData().getLong("actid", 0);
                int status = msg.getData().getInt("status", 0);
                ActiListItem item = getActItemById(actId);
                if (item != null) {
                    item.actState = status;
                    if (mPause) {
                        mDataChanged = true;
                    } else if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * The add button needs the storage permission first: the new entry's photos come from it.
     */
    private void checkPermissionAndAdd() {
        if (mCurrentBaby == null || getActivity() == null) {
            return;
        }
        // The list is built fresh on every tap, then replaced by the result of checkPermissions,
        // which is null when nothing is missing.
        pendingPermissions = new ArrayList<>();
        pendingPermissions.add(new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.write_storage_des)));
        pendingPermissions = PermissionTool.checkPermissions(getContext(), pendingPermissions);
        if (pendingPermissions == null) {
            openAddRecorder();
        } else {
            PermissionTool.requestPermissions(getActivity(), REQUEST_CODE_ADD_PERMISSION, pendingPermissions);
        }
    }

    /**
     * The timeline's other screens: the upload queue, the months of this year, the family, the
     * album.
     */
    private void showMoreDialog() {
        if (mCurrentBaby == null) {
            return;
        }
        BTDialogV2.showListDialogV2(getContext(), new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_operation))
                        .withTypes(MORE_UPLOAD_QUEUE, MORE_BY_MONTH, MORE_FAMILY, MORE_ALBUM)
                        .withValues(getString(R.string.str_tl_upload_queue),
                                getString(R.string.str_tl_by_month),
                                getString(R.string.str_tl_family),
                                getString(R.string.str_baby_album))
                        .build(),
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        Intent intent;
                        if (type == MORE_UPLOAD_QUEUE) {
                            intent = ActiListContainerActivity.buildActiIntent(getContext(),
                                    ActiListContainerActivity.ROUTER_UPLOAD_RECORDER);
                        } else if (type == MORE_BY_MONTH) {
                            intent = new Intent(getContext(), TimeLineStatisActivity.class);
                            // The month screen opens on the current calendar year.
                            intent.putExtra("year", Calendar.getInstance().get(Calendar.YEAR));
                        } else if (type == MORE_FAMILY) {
                            intent = new Intent(getContext(), FamilyRelationshipList.class);
                        } else if (type == MORE_ALBUM) {
                            intent = new Intent(getContext(), AlbumActivity.class);
                            intent.putExtra("from_timeline", true);
                        } else {
                            return;
                        }
                        // Each of the four screens gets the current bid; an unknown type has
                        // already returned above.
                        intent.putExtra("bid", mCurBid);
                        startActivity(intent);
                    }
                });
    }

    private void openAddRecorder() {
        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
        intent.putExtra("bid", mCurBid);
        // Request code 21: a RESULT_OK return makes onActivityResult reload the rows.
        startActivityForResult(intent, 21);
    }

    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        // Only the add request is handled; other request codes fall through.
        if (requestCode == REQUEST_CODE_ADD_PERMISSION) {
            pendingPermissions = null;
            openAddRecorder();
        }
    }

    public void onPermissionsDenied(int requestCode, List<String> perms, boolean denyAndNeverAskAgain) {
        if (requestCode != REQUEST_CODE_ADD_PERMISSION || pendingPermissions == null || getActivity() == null) {
            return;
        }
        // The permissions are checked again; the rationale dialog is shown only when some are
        // still missing and the user chose never to be asked again.
        pendingPermissions = PermissionTool.checkPermissions(getContext(), pendingPermissions);
        if (pendingPermissions != null && denyAndNeverAskAgain) {
            PermissionTool.showRationalesDialog(getActivity(), requestCode, pendingPermissions, true);
        }
    }

    private void refreshActivities(boolean isSilent) {
        // A call while another request runs is ignored, because a new requestId would make the
        // running request's reply be dropped.
        if (requestState == 0) {
            requestId = BTEngine.singleton().getActivityMgr().refreshActivityList(mCurBid, "baby", mYear, mMonth);
            // isSilent is true for a pull refresh, whose bar is already animating, and false for
            // the refresh started on open, which starts the bar's animation here.
            setRequestState(2, isSilent);
        }
    }

    private void loadMoreActivities() {
        if (requestState == 0) {
            requestId = BTEngine.singleton().getActivityMgr().requestMoreActivity(mCurBid, "baby", mYear, mMonth);
            setRequestState(3, false);
        }
    }

    // state: 1 first load, 2 refreshing, 3 loading more, anything else idle
    private void setRequestState(int state, boolean isSilent) {
        requestState = state;
        // The first load shows the progress view; paging disables pull refresh so a refresh cannot
        // start mid-page; any other value restores the idle view.
        if (state == 1) {
            mProgress.setVisibility(View.VISIBLE);
            mUpdateBar.setVisibility(View.GONE);
        } else if (state == 3) {
            mUpdateBar.setRefreshEnabled(false);
        } else if (state == 2) {
            if (!isSilent) {
                mUpdateBar.startRefresh();
            }
        } else {
            mUpdateBar.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mUpdateBar.setRefreshEnabled(true);
            mUpdateBar.finishRefresh();
        }
    }

    private void appendActivities(List<Activity> data, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (!mItems.isEmpty() && mItems.get(mItems.size() - 1).itemType == TYPE_MORE) {
            mItems.remove(mItems.size() - 1);
        }
        if (data != null) {
            for (Activity act : data) {
                if (act != null) {
                    mItems.add(new ActiListItem(getContext(), mCurrentBaby, act, TYPE_ACTI));
                }
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        }
        // The merge runs on the complete list, after the "more" row has been placed, in both this
        // method and reloadActivities.
        mergeBabyDays();
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // After appending, the empty view never carries the network flag, unlike reloadActivities.
        setEmptyVisible(mItems.isEmpty(), false, null);
    }

    /**
     * Rebuilds the rows from the ActivityMgr cache, reusing the row of an activity already shown.
     */
    private void reloadActivities() {
        ActivityMgr aMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = aMgr.getActivityList(mCurBid, mYear, mMonth);
        boolean hasMore = aMgr.hasMoreActivityOnCloud(mCurBid, mYear, mMonth);
        List<BaseItem> list = new ArrayList<>();
        if (activities != null) {
            for (Activity act : activities) {
                if (act == null) {
                    continue;
                }
                // An activity with no id looks up 0, which matches no row, so a new row is built
                // for it.
                long actId = act.getActid() != null ? act.getActid() : 0;
                ActiListItem item = getActItemById(actId);
                if (item != null) {
                    // An existing row is updated in place rather than recreated, keeping the same
                    // object the adapter and getActItemById return.
                    item.update(act, mCurrentBaby, getContext());
                } else {
                    item = new ActiListItem(getContext(), mCurrentBaby, act, TYPE_ACTI);
                }
                list.add(item);
            }
        }
        if (hasMore) {
            list.add(mMoreItem);
        }
        // The list is replaced whole, so activities no longer in the cache drop out of the view.
        mItems = list;
        mergeBabyDays();
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mItems.isEmpty()) {
            // For an empty timeline, the network flag tells the empty view whether the device is
            // offline.
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(getContext()), null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    private void openComment(ActiListItem item, boolean needScrollToBottom) {
        if (item == null) {
            return;
        }
        // When this call returns true the rows are marked changed, so they are rebuilt on the next
        // resume.
        if (updateAfterMoreComment(item)) {
            mDataChanged = true;
        }
        Intent intent = new Intent(getContext(), CommentActivity.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("actId", item.actId);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        if (needScrollToBottom) {
            intent.putExtra("need_scroll_to_bottom", true);
        }
        // Request code 29: a RESULT_OK return makes onActivityResult reload the rows.
        startActivityForResult(intent, 29);
    }

    @Override
    protected void toActivityDetail(long actId, boolean needScrollToBottom) {
        // The id may match no row; openComment returns on null.
        openComment(getActItemById(actId), needScrollToBottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add (21) or comment (29) screens, with a baby chosen,
        // triggers a rebuild from the cache.
        if (resultCode == RESULT_OK && mCurrentBaby != null && (requestCode == 29 || requestCode == 21)) {
            reloadActivities();
        }
    }

    @Override
    protected int getPageType() {
        return PAGE_TIMELINE;
    }

    @Override
    protected void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBTMore() {
        loadMoreActivities();
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // The refresh is silent because the pulled bar has already started its own animation.
        refreshActivities(true);
    }

    @Override
    public void setCommentOverlayVisible(boolean visible, String comment) {
        setCommentViewAllVisible(visible, comment);
    }
}

/*
 * Shows the user's babies as a list and keeps it in step with the baby manager held by BTEngine.
 * Startup draws the cached list first, then asks for a refresh. The path-keyed message receivers
 * then handle that refresh and the results of pin, delete, invitation, activity-count and logout
 * requests, mostly by calling updateBabyList. updateBabyList reuses existing rows by baby id,
 * sorts them and switches between list, retry text and empty screen. Request ids tie each result
 * to its request. needUpdate holds off refreshes while the fragment is paused. The set of "new"
 * baby ids is saved in CommonSp whenever it changes. An invitation flow reads invite ids from the
 * config, binds the user, refreshes, then reports the outcome in a dialog.
 */
package com.dw.babytime.babylist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common.BabyItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.common.UpdateVersionItem;
import com.dw.babytime.common.UpgradeHelper;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.BtBottomLineHelper;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Views, mItems, mAdapter, mListView, mPause, mHeadViewCount and mRefreshNewBids are not declared
 * here, so they come from BabyListBaseFragment or its ancestors; this class fills and reads them.
 */
public class BabyListFragment extends BabyListBaseFragment {
    /**
     * The title bar's bottom line: hidden when the view is built, then shown or hidden by
     * onListScroll as the list moves.
     */
    private View titleBarBottomLine;


    /**
     * True once the invitation flow has started. It decides whether list results hide the waiting
     * dialog and show the add result, and whether add-current-user messages are handled at all.
     */
    private boolean fromUrl;
    /**
     * Created on the first upgrade prompt and reused for later ones; its UI is released in
     * onDestroy.
     */
    private UpgradeHelper upgradeHelper;

    private TitleBar titleBar;

    /**
     * Marks the list as stale: set by setUpdateData or by change messages that arrive while
     * paused, and consumed by onResume.
     */
    private boolean needUpdate = false;

    /**
     * Result of binding through an invitation, kept from onBindRelativeResult until the result
     * dialog's OK button clears it.
     */
    private BabyData addedBabyData = null;
    /**
     * Id of the baby added by invitation; a value above zero makes the dialog's OK button select
     * that baby in the tab activity.
     */
    private long addedBid = 0;
    /**
     * True when binding failed because the relationship already existed, which changes the failure
     * text.
     */
    private boolean relativeExisted = false;
    /**
     * Set by onBindRelativeResult and cleared by showAddBabyResult, so one bind shows at most one
     * result dialog.
     */
    private boolean addBabyPending = false;
    /**
     * When true, the next successful list result hides the tab activity's wait dialog and clears
     * this flag.
     */
    private boolean tabWaitPending = false;
    private BTWaittingDialog waitingDialog;

    /**
     * Invite ids taken from the config. Once a matching add-current-user result arrives this is
     * emptied, so a repeat of that message is ignored.
     */
    private String invisIds = "";

    private long lastUpdateMs = 0;
    private long updateTimeMs = 0;
    /**
     * Id of the pending logout request; 0 means none, and the logout handler only reacts to a
     * nonzero match.
     */
    private int logoutRequestId = 0;

    /**
     * Id of the latest list refresh; the list handler sets it back to 0 on any result.
     */
    private int refreshRequestId = 0;
    /**
     * Id of the pending delete request; the removal check opens the transfer screen only for a
     * reply carrying this id.
     */
    private int removeRequestId = 0;

    /**
     * Set in onDestroy and cleared in onActivityCreated; the activity-count handlers do nothing
     * while it is true.
     */
    private boolean destroyed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once. On later calls it is detached from its old parent
        // and returned again, so the listeners and header below are not added twice.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.babylist, container, false);
            titleBar = (TitleBar) findViewById(R.id.title_bar);
            BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
            if (null != titleBar) {
                titleBarBottomLine = titleBar.getBtLine();
                BtBottomLineHelper.initTitleBarBottomLineGone(titleBarBottomLine);
                // Double-tapping the title scrolls the list back to the top.
                titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
                    @Override
                    public void onDoubleClickTitle(View v) {
                        BTViewUtils.moveListViewToTop(mListView);
                    }
                });
            }
            final BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            initWaitingDialog();
            mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
            mUpdateBar.setRefreshListener(this);
            mProgress = findViewById(R.id.progress);
            // Returning true consumes every touch, so while the progress view shows, taps do not
            // reach the list beneath it.
            mProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mTextEmpty = findViewById(R.id.text_empty);
            TextView vEmtpy = (TextView) mTextEmpty.findViewById(R.id.tv_empty_prompt);
            vEmtpy.setText(R.string.str_babylist_empty_tip);
            // Tapping the empty-list prompt retries: the state goes back to loading and a fresh
            // list refresh is requested.
            vEmtpy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setState(1, false, true, true);
                    refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                }
            });
            mListView = (ListView) findViewById(R.id.babylist);
            // Image loading is tied to list scrolling through PauseOnScrollListener bound to this
            // fragment's image loader.
            mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                    true, null));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions count the header added by addHeadView, so the header count is
                    // subtracted. With one header, row 1 maps to mItems index 0; the header itself
                    // gives -1, which onBabyItemClick rejects.
                    onBabyItemClick((ListView) parent, view, position - mHeadViewCount, id);
                }
            });

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so no ordinary item click follows
                    // it.
                    showBabyItemMenu(position - mHeadViewCount);
                    return true;
                }
            });
            // The header is added here, before updateBabyList first attaches an adapter.
            addHeadView();
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the saved set of new baby ids that were not yet opened.
        mRefreshNewBids = BTEngine.singleton().getSpMgr().getCommonSp().getNewBabyList();
        destroyed = false;
        // Clearing the adapter makes the next updateBabyList create one and attach it to the list.
        mAdapter = null;
        if (null != getTabActivity()) {
            fromUrl = getTabActivity().isFromURL();
        }
        // Read only after onCreateView has added the header, so the position offset used by the
        // click listeners is correct.
        mHeadViewCount = mListView.getHeaderViewsCount();
        BTEngine engine = BTEngine.singleton();
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        invisIds = engine.getConfig().getInvisIds();
        // Invitation branch: the ids are handed to addCurUser and wiped from the config so they
        // are used only once. A waiting dialog stays up until the list result arrives.
        if (fromUrl && !TextUtils.isEmpty(invisIds)) {
            fromUrl = true;
            babyMgr.addCurUser(invisIds);
            engine.getConfig().setInvisIds("");
            showWaitingDialog();
            if (null != titleBar) {
                titleBar.setVisibility(View.VISIBLE);
            }
        } else {
            // Normal branch: the title stays invisible until updateBabyList makes it visible
            // through setTitleState.
            if (null != titleBar) {
                titleBar.setVisibility(View.INVISIBLE);
            }
            List<BabyData> babies = babyMgr.getBabyList();
            if (null != babies && !babies.isEmpty()) {
                // Cached babies are drawn at once; with none cached, the loading state shows and
                // the bottom bar is hidden.
                updateBabyList(babies, false);
            } else {
                setState(1, false, true, true);
                if (null != getTabActivity()) {
                    getTabActivity().setBottomBarVisible(false, false);
                }
            }
            if (null != babies && !babies.isEmpty()) {
                displayLoading();
            }
            // A refresh is requested in every normal start, whether or not a cached list was
            // shown.
            refreshRequestId = babyMgr.refreshBabyAndLitClassList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the baby tab is not the active tab, mPause is not cleared, so change messages keep
        // being deferred through needUpdate.
        if (!isBabyTabActive()) {
            return;
        }
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        mPause = false;
        // Runs a refresh that was deferred while paused, then clears the flag so it runs only
        // once.
        if (needUpdate) {
            displayLoading();
            refreshRequestId = babyMgr.refreshBabyAndLitClassList();
            needUpdate = false;
        }
        if (null != getTabActivity()) {
            showUpgradeDialogIfNeeded();
        }
        clearRightTool();

    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        // The upgrade helper's UI is released before the fragment itself is torn down.
        if (null != upgradeHelper) {
            upgradeHelper.releaseUI();
        }
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh starts a request only when the base state reports finished; the list
        // handler later resets the state with setState(0, ...).
        if (isStateFinished()) {
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            babyMgr.refreshBabyAndLitClassList();
            setState(2, true, false, true);
        }
    }

    private boolean isBabyTabActive() {
        return null != getTabActivity() && getTabActivity().isBabyTab();
    }

    public void scrollToTopAndRefresh() {
        if (isStateFinished()) {
            if (null != mListView) {
                // Position 0 is the header row, so this shows the very top before the update bar
                // is asked to refresh.
                mListView.setSelection(0);
            }
            if (null != mUpdateBar) {
                mUpdateBar.refresh();
            }
        }
    }

    public void setUpdateData(boolean needUpdate) {
        // Lets the host mark the list as stale; onResume then refreshes once while the baby tab is
        // active.
        this.needUpdate = needUpdate;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Every list result ends the refresh state and clears refreshRequestId, whichever
                // request it answers.
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                refreshRequestId = 0;
                // Changed baby ids are merged into the saved new set without duplicates. Stored
                // ["5"] and incoming ["5","7"] give ["5","7"]; if nothing was stored, the incoming
                // list is taken as is. The result is saved in CommonSp.
                ArrayList<String> bids = bundle.getStringArrayList("baby_update_ids");
                if (bids != null && !bids.isEmpty()) {
                    if (mRefreshNewBids == null) {
                        mRefreshNewBids = bids;
                    } else {
                        for (String id:bids) {
                            if (!mRefreshNewBids.contains(id)) {
                                mRefreshNewBids.add(id);
                            }
                        }
                    }
                    BTEngine.singleton().getSpMgr().getCommonSp().setNewBabyList(mRefreshNewBids);
                }
                if (fromUrl) {
                    hideWaitingDialog();
                }
                if (isMessageOK(msg)) {
                    SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
                    // After a successful refresh the local update time is set to the cloud time
                    // read from the same settings.
                    settingSp.setBabyUpdateLocalTime(settingSp.getBabyUpdateCloudTime());
                    if (fromUrl) {
                        // showAddBabyResult only acts when onBindRelativeResult has set
                        // addBabyPending.
                        showAddBabyResult(addedBabyData, relativeExisted);
                    }
                }
                List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
                if (isMessageOK(msg)) {
                    if (null != getTabActivity() && tabWaitPending) {
                        tabWaitPending = false;
                        getTabActivity().hideWaitDialog();
                    }
                    updateBabyList(babies, false);
                    if (null != babies && !babies.isEmpty()) {
                        if (null != getTabActivity()) {
                            getTabActivity().setBottomBarVisible(true, false);
                        }
                    } else {
                        if (null != getTabActivity()) {
                            getTabActivity().setBottomBarVisible(false, false);
                        }
                    }
                } else {
                    // On failure, textEmpty is true, so an empty list shows the tappable retry
                    // prompt instead of the empty screen.
                    updateBabyList(babies, true);
                }
                if (null != getTabActivity()) {
                    // hasNewBaby reads mItems, which updateBabyList has just rebuilt, so the tab
                    // tip reflects this result.
                    if (hasNewBaby() ||
                            getTabActivity().hasRelationshipUnfinishedBaby()) {
                        getTabActivity().setBabyTipVisible(true);
                    } else {
                        getTabActivity().setBabyTipVisible(false);
                    }
                }
            }
        });

        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                // When paused, the refresh is put off to onResume. Errors are shown only while the
                // fragment is in the foreground.
                if (isMessageOK(msg)) {
                    if (mPause) {
                        needUpdate = true;
                    } else {
                        refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                    }
                } else if (!mPause && isMessageError(msg)) {
                    CommonUI.showError(getActivity(), msg.arg1);
                }
            }
        });

        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                if (isMessageOK(msg)) {
                    // The message's bid picks the row whose activity count is reread from the baby
                    // manager.
                    long bid = msg.getData().getLong("bid", 0);
                    updateActiNum(bid);
                }
            }
        });

        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                if (isMessageOK(msg)) {
                    long bid = msg.getData().getLong("bid", 0);
                    updateActiNum(bid);
                }
            }
        });

        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    // Same deferral as for a new baby; here failures show an error even while
                    // paused.
                    if (mPause) {
                        needUpdate = true;
                    } else {
                        refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                    }
                } else {
                    CommonUI.showError(getActivity(), msg.arg1);
                }
            }
        });

        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // The request id is read first so it can be compared with removeRequestId and
                // cleared at the end.
                int requestId = data.getInt("requestId");
                if (isMessageOK(msg)) {
                    int right = data.getInt("right", 0);
                    BabyDataRes res = (BabyDataRes) msg.obj;
                    if (null != res) {
                        long bid = 0;
                        if (data != null) {
                            bid = data.getLong("bid", 0);
                        }
                        // A zero bid ends handling here.
                        if (bid == 0) {
                            return;
                        }
                        List<Relative> relatives = res.getRelatives();
                        // The transfer screen opens only for the user's own pending request, when
                        // the user holds RELATIVE_RIGHT_ALL and the reply lists other relatives.
                        // Otherwise the list is reloaded from the cache and the bottom bar is
                        // hidden if no babies remain.
                        if (right == IBaby.RELATIVE_RIGHT_ALL && relatives != null && !relatives.isEmpty() &&
                                requestId == removeRequestId) {
                            Intent intent = new Intent(getContext(), RelativeTransferListActivity.class);
                            intent.putExtra("bid", bid);
                            startActivity(intent);
                        } else {
                            List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
                            updateBabyList(babies, false);
                            if ((babies == null || babies.isEmpty()) &&
                                        null != getTabActivity()) {
                                getTabActivity().setBottomBarVisible(false, false);
                            }
                        }
                    }
                } else if (!mPause) {
                    // The server's error text is preferred; the error code in arg1 is shown only
                    // when there is none.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
                if (removeRequestId == requestId) {
                    removeRequestId = 0;
                }
            }
        });

        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Errors are shown only while not paused, but the list is reloaded from the cache
                // whatever the outcome.
                if (!isMessageOK(msg) && !mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(getActivity(), getErrorInfo(msg));
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
                List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
                updateBabyList(babies, false);
                if ((babies == null || babies.isEmpty()) &&
                        null != getTabActivity()) {
                    getTabActivity().setBottomBarVisible(false, false);
                }
            }
        });

        registerMessageReceiver("/baby/relative/add/current_user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (fromUrl) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String inviteid = bundle.getString("invite_id");
                        // Handled only when the result carries the invite id this fragment sent.
                        // invisIds is emptied before binding, so a duplicate result is ignored.
                        if (!TextUtils.isEmpty(invisIds) && invisIds.equals(inviteid)) {
                            invisIds = "";
                            onBindRelativeResult(msg);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/baby/get/invitation/result", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateList();
            }
        });

        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Only the logout started by logout2 is answered: its wait dialog is hidden and a
                // success tip is shown.
                if (requestId == logoutRequestId && logoutRequestId != 0) {
                    hideWaitDialog();
                    logoutRequestId = 0;
                    CommonUI.showTipInfo(getActivity(), R.string.str_settings_logout_successfully);
                }
            }
        });

        registerMessageReceiver("/baby/top/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Pinning changes the order, so the list is rebuilt from the cache without a
                // network call.
                reloadBabyList();
            }
        });
    }


    /**
     * Builds the rows for babyList and picks which view to show. An existing row with the same
     * baby id is updated and reused, and is removed from mItems so it cannot match twice. With
     * mItems holding ids 3 and 5 and babyList holding 5 and 8, row 5 is reused, row 8 is created
     * and row 3 is dropped when mItems is replaced.
     */
    private void updateBabyList(List<BabyData> babyList, boolean textEmpty) {

        List<BaseItem> newItems = new ArrayList<BaseItem>();
        if (null != babyList && !babyList.isEmpty()) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if (null == baby) {
                    continue;
                }
                BabyItem curItem = null;
                // A baby with no BID is treated as id 0.
                long babyId = 0;
                if (null != baby.getBID()) {
                    babyId = baby.getBID();
                }
                if (null != mItems) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem item = mItems.get(j);
                        if (null != item && item.itemType == TYPE_BABY) {
                            BabyItem cbaby = (BabyItem) item;
                            if (cbaby.babyId == babyId) {
                                cbaby.update(baby);
                                mItems.remove(j);
                                curItem = cbaby;
                                break;
                            }
                        }
                    }
                }

                if (null == curItem) {
                    curItem = new BabyItem(baby, TYPE_BABY, 0, false);
                }
                // A positive order means the baby is pinned; the long-press menu uses this to
                // offer unpin instead of pin.
                curItem.isSelected = curItem.order > 0;
                // isNew is only set here, never cleared; onBabyItemClick clears it when a baby is
                // opened.
                if (mRefreshNewBids != null && mRefreshNewBids.contains(String.valueOf(babyId))) {
                    curItem.isNew = true;
                }
                newItems.add(curItem);
            }
        }
        // sortBabyItems also empties newItems as it buckets them, so only its returned list is
        // kept.
        mItems = sortBabyItems(newItems);
        if (null == mAdapter) {
            mAdapter = new BabyListAdapter(getContext());
            if (null != mListView) {
                mListView.setAdapter(mAdapter);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // After the rows change, the list jumps to the first baby that is new or has an unfinished
        // relationship.
        int index = findNewBabyIndex();
        if  (index >= 0 && mListView != null) {
            mListView.setSelection(index);
        }
        // Three outcomes: rows exist and the list shows; no rows after a failed load shows the
        // retry text; no rows otherwise shows the empty screen with the add-baby title.
        if (null != mItems && mItems.size() > 0) {
            setEmptyVisible(false, false, false);
            setLoadingVisible(false);
            setTextEmptyVisible(false);
            setTitleState(R.string.str_pgnt_baby, false);
            if (!mPause) {
                BTEngine.singleton().getSpMgr().getCommonSp().updateGuide4Show(1);
            }
        } else if (textEmpty) {
            setEmptyVisible(false, false, false);
            setLoadingVisible(false);
            setTextEmptyVisible(true);
            setTitleState(R.string.str_pgnt_baby, false);
        } else {
            displayEmpty(false);
            setTitleState(R.string.str_title_bar_title_qbb6, true);
        }
    }

    /**
     * Returns the index in mItems of the first baby row marked new or relationship-unfinished, or
     * -1 when there is none.
     */
    private int findNewBabyIndex() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_BABY) {
                    BabyItem bi = (BabyItem) item;
                    if (bi.isNew || bi.isRelationshipUnfinished) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    // Pinned babies first (highest order first), then babies created by the current user,
    // then those with right 1, then older relationships, then the rest.
    private List<BaseItem> sortBabyItems(List<BaseItem> items) {
        List<BaseItem> rangItems = new ArrayList<BaseItem>();
        //order
        List<BabyItem> orderItems = new ArrayList<BabyItem>();
        // Each bucket is taken out of items before the next pass, so a baby lands only in the
        // first bucket it matches. Rows that are null or not TYPE_BABY stay in items and end up at
        // the tail.
        for (BaseItem item : items) {
            if (null == item || item.itemType != TYPE_BABY) {
                continue;
            }
            BabyItem baby = (BabyItem)item;
            if (baby.order > 0) {
                orderItems.add(baby);
            }
        }
        items.removeAll(orderItems);
        if (orderItems.size() > 1) {
            // Sorts by order, highest first. Orders 2, 5, 1 become 5, 2, 1. Equal orders return 0,
            // and Collections.sort is stable, so they keep their incoming order.
            Collections.sort(orderItems, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compare((BabyItem)lhs, (BabyItem)rhs);
                }
                public int compare(BabyItem lhs, BabyItem rhs) {
                    if (lhs.order > rhs.order) {
                        return -1;
                    }
                    if (lhs.order == rhs.order) {
                        return 0;
                    }
                    return 1;
                }
            });
        }
        if (!orderItems.isEmpty()) {
            rangItems.addAll(orderItems);
        }

        List<BabyItem> creatorItems = new ArrayList<BabyItem>();
        for (BaseItem item : items) {
            if (null == item || item.itemType != TYPE_BABY) {
                continue;
            }
            BabyItem baby = (BabyItem)item;
            // Creator ids are compared with the logged-in user's uid; the later buckets keep their
            // incoming order.
            if (baby.creator == BTEngine.singleton().getUserMgr().getUID()) {
                creatorItems.add(baby);
            }
        }
        items.removeAll(creatorItems);
        if (!creatorItems.isEmpty()) {
            rangItems.addAll(creatorItems);
        }

        List<BabyItem> partnerItems = new ArrayList<BabyItem>();
        for (BaseItem item : items) {
            if (null == item || item.itemType != TYPE_BABY) {
                continue;
            }
            BabyItem baby = (BabyItem) item;
            if (baby.right == IBaby.RELATIVE_RIGHT_ALL) {
                partnerItems.add(baby);
            }
        }
        items.removeAll(partnerItems);
        if (!partnerItems.isEmpty()) {
            rangItems.addAll(partnerItems);
        }

        List<BabyItem> mateItems = new ArrayList<BabyItem>();
        for (BaseItem item : items) {
            if (null == item || item.itemType != TYPE_BABY) {
                continue;
            }
            BabyItem baby = (BabyItem)item;
            if (Utils.isOlder(baby.relationship)) {
                mateItems.add(baby);
            }
        }
        items.removeAll(mateItems);
        if (!mateItems.isEmpty()) {
            rangItems.addAll(mateItems);
        }
        if (!items.isEmpty()) {
            rangItems.addAll(items);
        }
        return rangItems;
    }
    /**
     * The header row offers adding a baby or entering an invitation code, both handled by the tab
     * activity.
     */
    private void addHeadView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.babylist_head, null);
        v.findViewById(R.id.add_baby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getTabActivity()) {
                    getTabActivity().toCreatebaby(false, 1);
                }
            }
        });
        v.findViewById(R.id.enter_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getTabActivity()) {
                    getTabActivity().toEnterCode(false);
                }
            }
        });
        mListView.addHeaderView(v);
    }

    @Override
    protected void initEmptyViewStub() {
        // The empty screen is inflated from its stub only once; later calls return because mEmpty
        // is already set.
        if (null != mEmpty) {
            return;
        }
        ViewStub emptyStub = (ViewStub) findViewById(R.id.empty_stub);
        if (null == emptyStub) {
            return;
        }
        mEmpty = emptyStub.inflate();
        // Consumes all touches so nothing under the empty screen reacts.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_please_select_text);
        tvTitle.setText(R.string.str_register_welcome_select);
        ImageView ivAdd = (ImageView) findViewById(R.id.iv_please_select_add_baby);
        ImageView ivCode = (ImageView) findViewById(R.id.iv_please_select_enter_code);
        // The empty screen has its own title bar, whose more button opens showMoreMenu.
        TitleBar titleBar = (TitleBar) mEmpty.findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle("");
        titleBar.setRightTool(9);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreMenu();
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getTabActivity()) {
                    getTabActivity().toCreatebaby(false, 0);
                    // Each card click also logs an event for that entry point.
                    LogEngine.singleton().logEvent("Click Card Add Baby From Reg");
                }
            }
        });
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getTabActivity()) {
                    getTabActivity().toEnterCode(false);
                    LogEngine.singleton().logEvent("Click Card Invitaion Code From Reg");
                }
            }
        });
    }

    private void showMoreMenu() {
        final String[] cmds = getResources().getStringArray(R.array.baby_list_empty_litclass_close);
        BTDialogV2.showListDialog(getContext(), R.string.str_operation, cmds, true, new BTDialogV2.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                // Only the first menu entry acts, and it starts logout.
                if (which == 0) {
                    logout2();
                }
            }
        });
    }

    private void logout2() {
        // The returned id is kept so the logout handler can match it and hide this wait dialog.
        logoutRequestId = BTEngine.singleton().getUserMgr().logout(false);
        showWaitDialog();
    }


    private void setTitle(int resId) {
        if (null != titleBar) {
            titleBar.setTitle(resId);
        }
    }

    public void addCurUser() {
        // Public entry to the invitation flow, like the invitation branch of onActivityCreated but
        // without touching the title bar. It does nothing when the config holds no invite ids.
        invisIds = BTEngine.singleton().getConfig().getInvisIds();
        if (!TextUtils.isEmpty(invisIds)) {
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            fromUrl = true;
            babyMgr.addCurUser(invisIds);
            BTEngine.singleton().getConfig().setInvisIds("");
            showWaitingDialog();
        }
    }

    /**
     * index is already adjusted for the header. The menu has four entries: details, pin or unpin,
     * delete, and cancel.
     */
    private void showBabyItemMenu(int index) {
        if (index < 0) {
            return;
        }
        if (null == mItems || index >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(index);
        if (null == item){
            return;
        }
        final BabyItem cbaby;
        final String[] items = new String[4];
        long babyId = 0;
        String nickName = "";
        if (item.itemType == TYPE_BABY) {
            cbaby = (BabyItem) item;
            items[0] = getResources().getString(R.string.str_lookup_baby_info);
            // Entry 1 reads unpin for a pinned baby and pin otherwise; the click handler tells
            // which by comparing this text.
            items[1] = getResources().getString(cbaby.isSelected ? R.string.str_up_baby_cancel : R.string.str_up_baby);
            items[2] = getResources().getString(R.string.str_babyinfo_delete);
            nickName = cbaby.nickName;
            babyId = cbaby.babyId;
        } else {
            cbaby = null;
        }
        items[3] = getResources().getString(R.string.str_cancel);
        // Rows that are not babies leave babyId at 0, so no menu is shown for them.
        if (babyId <= 0) {
            return;
        }
        final long bid = babyId;
        BTDialogV2.showListDialog(getActivity(), nickName, items, true, new BTDialogV2.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(final int which) {
                // Entry 3 (cancel) has no branch and just closes the dialog.
                if (which == 0) {
                    openBabyDetail(bid);
                } else if (which == 1) {
                    if (items[1].equals(getResources().getString(R.string.str_up_baby_cancel))) {
                        cancelUpBaby(cbaby);
                    } else {
                        upBaby(cbaby);
                    }
                } else if (which == 2) {
                    showDeleteBabyDialog(cbaby);
                }
            }
        });
    }

    private void upBaby(BabyItem cbaby) {
        if (null == cbaby) {
            return;
        }
        // Without a network nothing happens. Otherwise the order is changed locally first, so the
        // list updates at once, then the server is asked.
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            setBabyUp(true, cbaby.babyId);
            BTEngine.singleton().getBabyMgr().requestBabyUp(cbaby.babyId, true, 0);
        }
    }

    private void cancelUpBaby(BabyItem cbaby) {
        if (null == cbaby) {
            return;
        }
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            setBabyUp(false, cbaby.babyId);
            // Unpinning sends the baby's current order along with the request.
            BTEngine.singleton().getBabyMgr().requestBabyUp(cbaby.babyId, false, cbaby.order);
        }
    }

    /**
     * Largest order among the rows, or 0 when none is pinned. Orders 0, 3 and 7 give 7, so the
     * next pin gets 8 and sorts to the top.
     */
    private int maxBabyOrder() {
        if (null == mItems) {
            return 0;
        }
        int maxOrder = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (null != item && item.itemType == TYPE_BABY) {
                BabyItem cbaby = (BabyItem)item;
                if (cbaby.order > maxOrder) {
                    maxOrder = cbaby.order;
                }
            }
        }
        return maxOrder;
    }

    /**
     * Changes the order on the BabyData returned by the baby manager, then rebuilds the rows from
     * the manager's list.
     */
    private void setBabyUp(boolean up, long bid) {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData baby = babyMgr.getBaby(bid);
        if (null == baby) {
            return;
        }
        if (up) {
            baby.setBabyOrder(maxBabyOrder() + 1);
        } else {
            baby.setBabyOrder(null);
        }
        reloadBabyList();
    }

    private void reloadBabyList() {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        List<BabyData> babies = babyMgr.getBabyList();
        updateBabyList(babies, false);
    }

    private void openBabyDetail(long bid) {
        // Pregnancy entries open the pregnancy editor with request code 151, which
        // onActivityResult checks; other babies open the info screen.
        if (!Utils.isPregnancy(bid)) {
            Intent intent = new Intent(getActivity(), BabyInfoActivity.class);
            intent.putExtra("bid", bid);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), PgntBabyEditActivity.class);
            intent.putExtra("from_edit", true);
            intent.putExtra("pgnt_show_cover", true);
            intent.putExtra("bid", bid);
            startActivityForResult(intent, 151);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pregnancy's profile finishes with "born_flag" once the baby is born: the list reloads.
        if (requestCode == 151 && null != data && data.getBooleanExtra("born_flag", false)) {
            displayLoading();
            refreshRequestId = BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        }
    }

    /**
     * After confirmation, a request removes the current user from this baby, passing the row's
     * right. The id is kept for the removal check handler.
     */
    private void showDeleteBabyDialog(final BabyItem cbaby) {
        if (null == cbaby) {
            return;
        }
        String strTitle = getResources().getString(R.string.str_prompt);
        String strRightPrompt = getResources().getString(R.string.str_babylist_delete, cbaby.nickName);
        BTDialogV2.showCommonDialog(getActivity(), strTitle, strRightPrompt, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        removeRequestId = babyMgr.removeRelativeWithBaby(cbaby.babyId, uid, cbaby.right);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * position is already adjusted for the header; the bounds check drops header taps and stale
     * positions.
     */
    private void onBabyItemClick(ListView parent, View view, int position, long id) {
        if (null == mItems ||
                position >= mItems.size() ||
                position < 0) {
            return;
        }
        long bid = 0;
        try {
            BaseItem baseItem = mItems.get(position);
            if (null != baseItem) {
                boolean notifyChanged = false;
                if (baseItem.itemType == TYPE_BABY) {
                    BabyItem baby = (BabyItem) baseItem;
                    bid = baby.babyId;
                    String trackInfo = baby.logTrackInfo;
                    // Opening a new baby clears its mark, and the adapter is told so the row
                    // redraws.
                    if (baby.isNew) {
                        baby.isNew = false;
                        notifyChanged = true;
                    }
                }
                if (notifyChanged && null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e){
        }
        if (null != getTabActivity()) {
            // The tab activity is told which baby was chosen; bid stays 0 when the row is not a
            // baby. The id is removed from the saved new set.
            getTabActivity().onSelected(bid);
            if (mRefreshNewBids != null) {
                mRefreshNewBids.remove(String.valueOf(bid));
                BTEngine.singleton().getSpMgr().getCommonSp().setNewBabyList(mRefreshNewBids);
            }
        }
    }

    private void clearRightTool() {
        if (null == titleBar) {
            return;
        }
        // Called from onResume to reset the title bar's right tool.
        titleBar.setRightTool(0);
    }

    /**
     * Copies the baby manager's activity count into the first row with this bid. Nothing changes
     * if the baby or its count is null.
     */
    private void updateActiNum(long bid) {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData bd = babyMgr.getBaby(bid);
        if (null != bd && null != bd.getActiNum()) {
            int num = bd.getActiNum();
            if (null != mItems) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (null != item && item.itemType == TYPE_BABY) {
                        BabyItem cbaby = (BabyItem)item;
                        if (cbaby.babyId == bid) {
                            cbaby.actiNum = num;
                            if (null != mAdapter) {
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes the title bar visible. showAdd picks the add-baby title; otherwise the right tool is
     * set to -1 and the baby title is shown.
     */
    private void setTitleState(int id, boolean showAdd) {
        setTitle(id);
        if (null != titleBar) {
            titleBar.setVisibility(View.VISIBLE);
            if (showAdd) {
                titleBar.setTitle(R.string.str_babylist_addbaby);
            } else {
                titleBar.setRightTool(-1);
                titleBar.setTitle(R.string.str_pgnt_baby);
            }
        }
    }

    /**
     * Records the bind outcome for showAddBabyResult: the baby data on success, or whether the
     * relationship already existed. It then refreshes, and the list handler shows the dialog when
     * the refresh returns.
     */
    private void onBindRelativeResult(Message msg) {
        BTEngine engine = BTEngine.singleton();
        addBabyPending = true;
        if (isMessageOK(msg)) {
            BindRelativeRes res = (BindRelativeRes) msg.obj;
            addedBabyData = res.getBabyData();
            relativeExisted = false;
        } else if (msg.arg1 == IBaby.ERR_RELATIONSHIP_EXISTED) {
            relativeExisted = true;
        } else {
            relativeExisted = false;
        }
        refreshRequestId = engine.getBabyMgr().refreshBabyAndLitClassList();
    }

    /**
     * Built once with the add-baby text; the show and hide helpers skip it while it is null.
     */
    private void initWaitingDialog() {
        if (null == waitingDialog) {
            waitingDialog = new BTWaittingDialog(getContext(),
                    true, getResources().getString(R.string.add_baby));
        }
    }

    private void showWaitingDialog() {
        if (null != waitingDialog) {
            waitingDialog.showWaittingDialog();
        }
    }

    private void hideWaitingDialog() {
        if (null != waitingDialog) {
            waitingDialog.hideWaittingDialog();
        }
    }

    private void showAddBabyResult(BabyData baby, boolean existed) {
        // Consumes the pending flag so the list handler shows this dialog only once per bind. On
        // success the added baby's name fills the message twice; on failure the text depends on
        // whether the relationship already existed.
        if (addBabyPending) {
            addBabyPending = false;
            String title = getString(R.string.str_prompt);
            String content;
            String okText = getString(R.string.str_ok);
            boolean cancel = false;
            if (baby != null) {
                String babyName = baby.getNickName();
                addedBid = baby.getBID();
                content = getString(R.string.str_babylist_add_baby, babyName, babyName);
                cancel = false;
            } else {
                if (existed) {
                    content = getString(R.string.str_babylist_add_baby_existed);
                } else {
                    content = getString(R.string.str_babylist_add_baby_failed);
                }
                cancel = true;
            }
            BTDialogV2.showCommonDialog(getActivity(), title, content, R.layout.bt_custom_hdialog, cancel, okText,
                    null, new BTDialogV2.OnDlgClickListener() {

                @Override
                public void onPositiveClick() {
                    // OK selects the added baby when there is one, then clears the stored result.
                    if (addedBid > 0 && null != getTabActivity()){
                        getTabActivity().onSelected(addedBid);
                    }
                    addedBid = 0;
                    addedBabyData = null;
                    relativeExisted = false;
                }

                @Override
                public void onNegativeClick() {

                }
            });
        }
    }

    private void showUpgradeDialogIfNeeded() {
        SettingSp setting = BTEngine.singleton().getSpMgr().getSettingSp();
        UpdateVersionItem versionItem = setting.getUpdateVersionItem();
        // Prompts only when a newer version code than the installed one is recorded and not yet
        // shown. It is marked shown and saved before the dialog opens, so it appears once.
        if (versionItem != null && versionItem.isHasNewVersion() &&
                versionItem.getLastVersionCode() > setting.getVersionCode() &&
                !versionItem.isShown()) {
            versionItem.setShown(true);
            BTEngine.singleton().getSpMgr().getSettingSp().setUpdateVersionItem(versionItem);
            // The first prompt creates the helper; later prompts reuse it.
            if (null == upgradeHelper) {
                upgradeHelper = CommonUI.showDownloadAPKDlg(getContext(), versionItem.getDownloadUrl(),
                        versionItem.getDes(), versionItem.getUpgradeTitle(), versionItem.getUpdateButtonText(),
                        versionItem.getEncryptionCode(), getPageName(), versionItem.getVersion(),
                        versionItem.getLogTrackInfo(), versionItem.isCanCancel());
            } else {
                upgradeHelper.showUpgradeDialog(getContext(), versionItem.getDownloadUrl(), versionItem.getDes(),
                        versionItem.getUpgradeTitle(), versionItem.getUpdateButtonText(), versionItem.getEncryptionCode(),
                        getPageName(), versionItem.getVersion(),versionItem.getLogTrackInfo(), versionItem.isCanCancel());
            }
        }
    }

    /**
     * Redraws from the cached list; it shows the bottom bar when babies exist but never hides it.
     */
    public void updateList() {
        List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
        updateBabyList(babies, false);
        if (null != babies && !babies.isEmpty() && null != getTabActivity()) {
            getTabActivity().setBottomBarVisible(true, false);
        }
    }

    /**
     * True when any baby row is still marked new; the list handler uses this for the tab's baby
     * tip.
     */
    public boolean hasNewBaby() {

        if (null != mItems) {
            for (BaseItem item : mItems) {
                if (null != item && item.itemType == TYPE_BABY) {
                    BabyItem cbaby = (BabyItem)item;
                    if (cbaby.isNew) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Toggles the title bar's bottom line according to the list's scroll position.
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBarBottomLine);
    }
}

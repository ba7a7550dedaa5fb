/*
 * Hosts a list of notification messages for one message group, chosen by the "id" and "type"
 * intent extras, and connects it to a comment bar, the soft keyboard and share flows. Pages are
 * requested through the engine's message manager: pull-to-refresh passes id 0 and load-more passes
 * mLastId. Answers arrive through the "/msg/get" receiver, which drops answers for other groups
 * and hands the rest to updateList or onMoreMsg. Those methods and several other protected methods
 * are empty here, so building the list, opening details and sharing do nothing in this class
 * itself. DynamicListAdapter reads the shared mItems list and inflates one row layout per
 * itemType, while updateVisibleItems follows scrolling and reports rows as they come into view.
 */
package com.dw.babytime.messages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.AddCommentHelper;
import com.dw.babytime.common.AddCommentHelperListener;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.messages.view.BabyDynamicCommentLikeItem;
import com.dw.babytime.messages.view.BabyDynamicListBaseItem;
import com.dw.babytime.messages.view.BabyDynamicNewActivityItemView;
import com.dw.babytime.messages.view.BabyDynamicRelativeItem;
import com.dw.babytime.messages.view.BabyDynamicRelativeItemView;
import com.dw.babytime.messages.view.DynamicCommentLikeItemView;
import com.dw.babytime.messages.view.DynamicListBaseItemView;
import com.dw.babytime.timeline.AddShareRecorder;
import com.dw.babytime.timeline.RelativeInfo;
import com.dw.babytime.timeline.view.ActiListItemView;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.dw.babytime.views.BtBottomLineHelper;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.facebook.CallbackManager;

import java.util.List;

/**
 * Implements the comment-helper, avatar, operation, comment-click and soft-keyboard callbacks in
 * one place. Many of these callbacks are empty bodies here, and the protected empty methods act as
 * extension points that a subclass can fill in.
 */
public class DynamicNotificationBaseActivity extends BTUrlBaseActivity implements AddCommentHelperListener, DynamicListBaseItemView.OnAvatarClickListener, DynamicListBaseItemView.OnOperListener, ActiListItemView.OnCommentClickListener, SoftKeyInputHelper.SoftKeyInputListener {

    public static final int MAX_COMMENT_NUM = 3;

    /**
     * These values double as adapter view types, and getViewTypeCount returns 15, so every type
     * must stay between 0 and 14. A new type of 15 or more would break row recycling in the
     * ListView.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_NEW_ACTIVITY = 1;
    protected static final int TYPE_RELATIVE = 3;
    protected static final int TYPE_HISTORY = 10;
    protected static final int TYPE_COMMENT_QUICKLIKE = 6;


    /**
     * Cursor that onBTMore hands to loadMoreMsgs as the id of the next page. Pull-to-refresh
     * always requests with id 0 instead.
     */
    protected long mLastId = 0;

    protected View mEndView;
    protected DynamicListAdapter mAdapter;
    /**
     * Stays non-zero while a load-more request is outstanding, and onBTMore refuses to start
     * another one until then. The "/msg/get" handler resets it to 0, but only after the group id
     * and type of the answer match.
     */
    protected long mMoreRequestId = 0;
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    /**
     * Recomputed on every scroll as totalItemCount > visibleItemCount. For example, 5 rows with
     * all 5 visible gives false, and the more row then hides its content.
     */
    protected boolean mNeedShowMoreItem = true;
    protected long mCid;
    protected long mGid;
    protected int mGroupType;
    protected AddCommentHelper mAddCommentHelper;

    /**
     * When set, onResume refreshes the adapter. Nothing in this class clears it again.
     */
    protected boolean mDataChanged;
    /**
     * While true, the next updateVisibleItems call reports every visible row instead of only the
     * rows entering at an edge. onResume sets it back to true.
     */
    private boolean firstScrollPending = true;
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastChildTop = 0;
    private boolean scrollingUp = false;
    protected int mHeadWidth, mHeadHeight;
    protected int mContentTvSingleHeight;
    protected int mScreenWidth;
    /**
     * mNewHistoryId is the value written back to the message manager in onDestroy.
     */
    protected long mHistoryId;
    protected long mNewHistoryId;
    /**
     * Set only by a back key press that reached this activity. onKeyUp ignores a back release
     * whose press it never saw.
     */
    private boolean backKeyDown = false;
    private CallbackManager callbackManager;
    protected int mActiLeftMargin;
    private SoftKeyInputHelper softKeyInputHelper;
    protected int mActiRightMargin;
    protected int mActiPhotoSpace;

    /**
     * Baby id used for the refresh flag, the relative-info screen, activity lookups and the
     * operation bar. It is not assigned in this class.
     */
    protected long mBid;
    protected TitleBar mTitleBar;
    private View titleBarBottomLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comment helper is built and configured before setContentView, but setUpParent needs
        // the inflated root, so it must come after baby_dynamic_root exists.
        mAddCommentHelper = new AddCommentHelper(this);
        // The same CallbackManager is shared with the helper and fed every result in
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        mAddCommentHelper.setCallbackManager(callbackManager);
        mAddCommentHelper.setDynamic(true);
        mAddCommentHelper.setAddCommentHelperListener(this);
        this.setContentView(R.layout.activity_baby_dynamic);
        View view = this.findViewById(R.id.baby_dynamic_root);
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, this);
        mAddCommentHelper.setUpParent(view);
        // Both extras default to 0. They are compared against each "/msg/get" answer, so a wrong
        // value here makes every answer get dropped.
        mGid = getIntent().getLongExtra("id", 0);
        mGroupType = getIntent().getIntExtra("type", 0);
        // initTitleBar runs before initViews, which is safe because the double-click listener
        // reads mListView only when the title is actually clicked.
        initTitleBar();
        initViews();
        initDimens();
        Resources res = getResources();
        mActiLeftMargin = res.getDimensionPixelSize(R.dimen.acti_content_left_padding);
        mActiRightMargin = res.getDimensionPixelSize(R.dimen.acti_content_right_padding);
        mActiPhotoSpace = res.getDimensionPixelSize(R.dimen.time_line_photo_margin);
        mScreenWidth = ScreenUtils.getScreenWidth(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the engine's temporary selected object each time the screen returns to the front.
        BTEngine.singleton().getTempMgr().setSelObject(null);
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onResume();
            mAddCommentHelper.hideSoftKeyBoard();
        }
        if (mListView != null) {
            // Re-arming the first-scroll flag makes the rows that are visible on return get
            // reported again.
            firstScrollPending = true;
            updateVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
        if (mDataChanged) {
            notifyDataChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Receives audio playback progress. msg.obj is unboxed as a Long and matched against the
        // actId of new-activity rows.
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                long progress = (Long) msg.obj;
                if (mItems == null || mItems.isEmpty()) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType == TYPE_NEW_ACTIVITY) {
                        BabyDynamicListBaseItem baseItem = (BabyDynamicListBaseItem) item;
                        if (baseItem.actId == progress) {
                        }
                    }
                }

            }
        });

        registerMessageReceiver("/msg/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state is reset before the group check, so answers meant for other groups
                // also reset it.
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                long gid = bundle.getLong("id", 0);
                int groupType = bundle.getInt("type", 0);
                if (mGid != gid || groupType != mGroupType) {
                    return;
                }
                // Only reached for this screen's group. The unread count is updated and the
                // refresh flag for mBid is cleared.
                BTEngine.singleton().getMsgMgr().updateMsgUnreadNum(groupType, gid);
                BTEngine.singleton().getSpMgr().getActivitySp().setBabyDynamicNeedRefresh(
                        mBid, false);

                boolean isRefresh = bundle.getBoolean("baby_msg_is_refresh", false);
                List<UserMsg> objects = null;
                boolean haveMore = false;
                UserMsgListRes res = (UserMsgListRes) msg.obj;
                if (res != null) {
                    objects = res.getMsgList();
                    // haveMore is true only for a load-more answer with at least one message. For
                    // example, a load-more answer with 0 messages or a null response gives false.
                    if (!isRefresh && objects != null && objects.size() >= 1) {
                        haveMore = true;
                    }
                }
                // A load-more answer goes to onMoreMsg. A refresh answer rebuilds the list through
                // updateList(true).
                if (!isRefresh) {
                    onMoreMsg(objects, haveMore);
                } else {
                    updateList(true);
                }
                mMoreRequestId = 0;

            }
        });

    }

    /**
     * Empty here. Called with true when a refresh answer arrives.
     */
    protected void updateList(boolean refreshed) {
    }

    /**
     * Empty here. Receives the messages of a load-more answer, which can be null, together with
     * the haveMore flag.
     */
    protected void onMoreMsg(List<UserMsg> objects, boolean haveMore) {

    }

    @Override
    public void onDoRefresh(RefreshableView refresh) {
        // Only starts when mState is 0. It requests from id 0 with the fourth argument true, where
        // loadMoreMsgs passes false, and then broadcasts a clean action for this group.
        if (mState == 0) {
            BTEngine.singleton().getMsgMgr().requestMsgList(mGid, mGroupType, 0, true, false);
            setState(2, true, false, true);
            sendCleanAction();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Besides the base handling, this refreshes the more-row flag and the title bar bottom
        // line, and feeds the visible-row tracker.
        mNeedShowMoreItem = totalItemCount > visibleItemCount;
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBarBottomLine);
        updateVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // With mAdapter cleared, handleItemClick and notifyDataChanged become no-ops after
            // destroy.
            mAdapter = null;
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
        }
        // Saves mNewHistoryId for this group and type when the screen goes away.
        BTEngine.singleton().getMsgMgr().updateHistoryId(mGroupType, mGid, mNewHistoryId);

    }

    @Override
    public int getBTItemMoreType() {
        // Tells the base activity which item type marks the load-more row.
        return TYPE_MORE;
    }

    @Override
    public void onBTMore() {
        // Guard against stacking load-more requests: a new request starts only when none is
        // pending.
        if (mMoreRequestId == 0) {
            long lastId = mLastId;
            loadMoreMsgs(lastId);
        }
    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.USER_MSG_FILES_DIR;
    }

    /**
     * Returns true for a null or empty list, or for one holding only null and history rows. For
     * example, [HISTORY, null] gives true, while [HISTORY, RELATIVE] gives false.
     */
    protected boolean isOnlyHistory() {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null || item.itemType == TYPE_HISTORY) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBarBottomLine = mTitleBar.getBtLine();
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarBottomLine);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });
        // A double click on the title moves the list back to the top.
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        TextView titleView = mTitleBar.getTitleView();
        if (titleView != null){
            // Long titles are shortened in the middle, so both the start and the end stay
            // readable.
            titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
       
    }


    private void initDimens() {
        // The avatar size read here is applied to each row's avatarItem in getView before the
        // image is loaded.
        mContentTvSingleHeight = BTEngine.singleton().getMsgMgr().getContentTvSingleHeight(this);
        mHeadWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_avatar_width);
        mHeadHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_avatar_height);
    }

    private void initViews() {
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Makes the empty view consume touches.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mListView = (ListView) findViewById(R.id.msglist);
        // A ListView holds only one scroll listener, so this activity is passed into
        // PauseOnScrollListener, and onScroll depends on it receiving the forwarded events.
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(DynamicNotificationBaseActivity.this),
                true, this));
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick((ListView) parent, view, position, id);
            }
        });
        // The footer sits after every adapter row. Its click position is therefore outside the
        // adapter range that handleItemClick accepts.
        addEndView();


    }

    private void addEndView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.baby_dynamic_end, null);
        mEndView = view.findViewById(R.id.end_view);
        mListView.addFooterView(view);
    }

    /**
     * Changes visibility only when needed, and ignores a null view. Showing makes a GONE or
     * INVISIBLE view VISIBLE; hiding turns only a VISIBLE view GONE, so an INVISIBLE view stays
     * INVISIBLE.
     */
    protected void setViewVisible(View v, boolean visible) {
        if (v == null) {
            return;
        }
        int vis = v.getVisibility();
        if (visible) {
            if (vis == View.GONE || vis == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (vis == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void loadMoreMsgs(long id) {
        // Only starts when mState is 0. The id returned by requestMsgList is kept in
        // mMoreRequestId until the answer arrives.
        if (mState == 0) {
            setState(3, false, false, true);
            mMoreRequestId = BTEngine.singleton().getMsgMgr()
                    .requestMsgList(mGid, mGroupType, id, false, false);
        }
    }

    /**
     * Checks only the last element of the list. A null or empty list, or a null last element,
     * gives false.
     */
    protected boolean isLastDivItem(List<BaseItem> items, int type) {
        if (items != null && !items.isEmpty()) {
            BaseItem item = items.get(items.size() - 1);
            if (item != null && item.itemType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty here.
     */
    protected void checkBottomDiv(List<BaseItem> items) {

    }

    protected void displayEmpty() {
        // The second argument is true when no network is available, so the empty view can tell "no
        // data" apart from "offline".
        if (BTNetWorkUtils.networkIsAvailable(this)) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(true, true, null);
        }
    }

    /**
     * Reads the activity's mItems directly, without its own copy. Changes to mItems appear on
     * screen only after notifyDataChanged.
     */
    public class DynamicListAdapter extends BaseAdapter {

        private Context context;

        protected DynamicListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, including footer positions, give null.
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay above the largest itemType. The current types are 0, 1, 3, 6 and 10.
            return 15;
        }

        @Override
        public int getItemViewType(int position) {
            // The itemType is the view type, so a recycled convertView always comes from a row of
            // the same type and the casts below hold.
            return ((BaseItem) getItem(position)).itemType;
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // Inflates by type only when there is nothing to recycle. Binding below runs for both
            // new and recycled rows.
            if (convertView == null) {
                switch (item.itemType) {
                    case TYPE_MORE:
                        convertView = LayoutInflater.from(context)
                                .inflate(R.layout.list_more, parent, false);
                        // The holder is kept as the view's tag so that a recycled more row can be
                        // bound again without looking its views up.
                        Common.MoreItemHolder holder = new Common.MoreItemHolder();
                        holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                        holder.more = convertView.findViewById(R.id.more_item);
                        convertView.setTag(holder);
                        break;
                    case TYPE_NEW_ACTIVITY:
                        convertView = LayoutInflater.from(context)
                                .inflate(R.layout.baby_dynamic_new_activity_item, parent, false);
                        break;
                    case TYPE_RELATIVE:
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.baby_dynamic_relative_item_view, parent, false);
                        break;
                    case TYPE_COMMENT_QUICKLIKE:
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.baby_dynamic_comment_like_item_view, parent, false);
                        break;
                    case TYPE_HISTORY:
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.baby_dynamic_histroy_msg_tip, parent, false);
                        break;
                    default:
                        break;
                }
            }
            if (item.itemType == TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                // Shows the more row only when the list is longer than the screen, and shows the
                // spinner while mIsGetMore is set.
                if (mNeedShowMoreItem) {
                    if (holder != null) {
                        holder.more.setVisibility(View.VISIBLE);
                        if (mIsGetMore) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.more.setVisibility(View.GONE);
                }
            } else if (item.itemType == TYPE_RELATIVE || item.itemType == TYPE_NEW_ACTIVITY
                    || item.itemType == TYPE_COMMENT_QUICKLIKE) {
                BabyDynamicListBaseItem i = (BabyDynamicListBaseItem) item;
                // The avatar's display size and avatar flag are set before loading, so the loader
                // receives the sizes read in initDimens.
                if (item.avatarItem != null) {
                    item.avatarItem.displayWidth = mHeadWidth;
                    item.avatarItem.displayHeight = mHeadHeight;
                    item.avatarItem.isAvatar = true;
                }
                if (item.itemType == TYPE_RELATIVE) {
                    BabyDynamicRelativeItemView view = (BabyDynamicRelativeItemView) convertView;
                    // The avatar is reset with null before the load starts, so a recycled row does
                    // not keep the previous row's picture.
                    view.setAvatar(null, false);
                    view.setInfo((BabyDynamicRelativeItem) item);
                    view.setAvatarFileItem(item);
                    attachAvatarClickListener(view);
                    BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, view.getAvatar(false));
                } else if (item.itemType == TYPE_COMMENT_QUICKLIKE) {
                    BabyDynamicCommentLikeItem commentlike = (BabyDynamicCommentLikeItem) item;
                    DynamicCommentLikeItemView view = (DynamicCommentLikeItemView) convertView;
                    view.setAvatar(null, false);
                    view.setInfo(commentlike);
                    view.setAvatarFileItem(item);
                    attachAvatarClickListener(view);
                    BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, view.getAvatar(false));
                    // Only the first file gives the thumbnail, sized from dimension resources.
                    // When there are no files, a null item is still passed to loadImage.
                    FileItem thumbItem = null;
                    if (commentlike.fileItemList != null && !commentlike.fileItemList.isEmpty()) {
                        thumbItem = commentlike.fileItemList.get(0);
                        if (thumbItem != null) {
                            thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_width);
                            thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_comment_like_thumb_height);
                            thumbItem.isAvatar = false;
                            thumbItem.index = 0;
                        }
                    }
                    view.setThumb(null);
                    BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, thumbItem, view.getThumb());
                } else {
                    BabyDynamicNewActivityItemView view = (BabyDynamicNewActivityItemView) convertView;
                    view.setIndex(position);
                    view.setAvatar(null, false);
                    view.setAvatarFileItem(item);
                    BTImageLoader.loadImage(DynamicNotificationBaseActivity.this, item.avatarItem, view.getAvatar(false));
                    attachAvatarClickListener(view);
                    // actType 1 marks a single-image activity.
                    boolean isSingleImg = i.actType == 1;
                    view.setOnCommentClickListener(DynamicNotificationBaseActivity.this);
                    view.setOnOperListener(DynamicNotificationBaseActivity.this);
                    // The width of the row depends on the screen width, margins and photo spacing
                    // read in onCreate.
                    view.setInfo(i, mScreenWidth, mActiLeftMargin, mActiRightMargin, mActiPhotoSpace);
                    if (i.fileItemList != null && !i.fileItemList.isEmpty()) {
                        // at most nine images, a single one for single-image activities
                        int imageCount = Math.min(i.fileItemList.size(), 9);
                        if (isSingleImg) {
                            imageCount = 1;
                        }
                        // For example, 12 files with actType 2 load 9 images, while actType 1
                        // loads only 1. Each file's index becomes its slot number, which matches
                        // the slot reset by setImage(null, imageIndex).
                        for (int imageIndex = 0; imageIndex < imageCount; imageIndex++) {
                            FileItem fileItem = i.fileItemList.get(imageIndex);
                            if (fileItem != null) {
                                fileItem.isAvatar = false;
                                fileItem.index = imageIndex;
                            }
                            view.setImage(null, imageIndex);
                        }
                        // subList is a view over fileItemList limited to the first imageCount
                        // entries.
                        BTImageLoader.loadImages(DynamicNotificationBaseActivity.this, i.fileItemList.subList(0, imageCount), view);
                    }
                }
            }
            return convertView;

        }
    }

    /**
     * Routes avatar taps from all three row kinds to onAvatarClick.
     */
    private void attachAvatarClickListener(DynamicListBaseItemView itemView) {
        if (itemView != null) {
            itemView.setOnAvatarClickListener(this);
        }
    }


    @Override
    public void initShareUrl(long activityId) {
    }

    @Override
    public void onShare(long activityId, long bid) {
        share(activityId);
    }

    @Override
    public void showCommentBar(long activityId) {

        if (mAddCommentHelper != null) {
            // The reply activity id must be set first, because onSoftKeyInputShow reads it back to
            // find the row it scrolls to.
            mAddCommentHelper.setReplyActId(activityId);
            mAddCommentHelper.showSoftKeyBoard();
            mAddCommentHelper.showCommentBarRestoreComment(activityId);
        }
    }


    @Override
    public void setMainBottomBarVisible(boolean visible) {

    }

    @Override
    public void setCommentOverlayVisible(boolean visible, String replyTitle) {

    }

    @Override
    public void onCommentClick(long actId, long cid, boolean permission) {

    }

    @Override
    public void onLongCommentClick(long actId, long cid) {

    }

    @Override
    public void addComment(long actId, long cid, String content) {

    }

    @Override
    public void addQuickLike(int type) {

    }

    @Override
    public void onCommentActivityCommentEtTouch() {

    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible() {

    }

    /**
     * The scroll is posted so that it runs after the current layout pass. smoothScrollBy takes a
     * distance and a duration, so the list jumps speedDelta pixels at once, and a positive
     * distance moves the content upward.
     */
    private void scrollListByDelta(final int scrollY, final int speedDelta) {
        if (mListView == null) {
            return;
        }
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollBy(speedDelta, 0);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The comment helper gets the first chance at every key release.
        if (mAddCommentHelper != null && mAddCommentHelper.onKeyUp(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back release without a recorded press is ignored. Otherwise the activity finishes
            // unless checkExpression returns true.
            if (!backKeyDown) {
                return false;
            }
            backKeyDown = false;
            if (mAddCommentHelper == null || !mAddCommentHelper.checkExpression()) {
                finish();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only records the press and still lets the base class handle it.
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAudioPlay(long path, String id, String url,
                            int seconds) {
        // Forwards the parameters in the same order, so the path value arrives as successRun.
        startPlayAudio(path, id, url, seconds);
    }

    protected void startPlayAudio(long successRun, String id, String url, int seconds) {

    }

    @Override
    public void onLike(long actId, boolean like, String alg) {
    }

    @Override
    public boolean onLongClickLike(long activityId, boolean like, String alg) {
        // Without items, a list or the helper, the long press is not consumed. Past this check it
        // always returns true, even when nothing is shown.
        if (mItems == null || mListView == null || mAddCommentHelper == null) {
            return false;
        }
        mAddCommentHelper.setReplyActId(activityId);
        int adjustHeaderCount = mListView.getHeaderViewsCount();
        int fp = mListView.getFirstVisiblePosition();
        int targetPosition = -1;
        // Finds the adapter index of the new-activity row whose actId matches the long-pressed
        // activity.
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != TYPE_NEW_ACTIVITY ||
                    !(item instanceof BabyDynamicListBaseItem)) {
                continue;
            }
            BabyDynamicListBaseItem baseItem = (BabyDynamicListBaseItem) item;
            if (baseItem.actId == activityId) {
                targetPosition = i;
                break;
            }
        }
        if (targetPosition < 0) {
            return true;
        }
        // Converts the adapter index to a child index. For example, target 7, header count 1 and
        // first visible position 5 give 7 - 5 + 1 = child 3. A row that is off screen gives null,
        // so no bar appears.
        int pv = targetPosition - fp + adjustHeaderCount;
        View v = mListView.getChildAt(pv);
        if (v instanceof BabyDynamicNewActivityItemView) {
            int[] xy = ((BabyDynamicNewActivityItemView) v).getPraiseLocation();
            if (xy == null) {
                return true;
            }
            // The activity is looked up by mBid and the id, then the operation bar opens at the
            // praise button position, raised by 8dp.
            mAddCommentHelper.updateBabyActivity(BTEngine.singleton().getActivityMgr().findActivity(mBid, activityId));
            mAddCommentHelper.showBabyDynamicOperBar(mBid, activityId, xy[0], xy[1]
                    - ScreenUtils.dp2px(DynamicNotificationBaseActivity.this, 8.0F));
        }
        return true;
    }

    @Override
    public void onSeekTo(int seekTime, long path, int seekFrom) {

    }

    @Override
    public void onSingleClick(int singleType, long path, int type) {

    }

    @Override
    public void onThumbClick(long path, int type) {

    }

    @Override
    public void onDetail(long activityId) {
    }

    @Override
    public void editActivity(long activityId) {

    }

    @Override
    public void putCustomExtras(Intent intent) {

    }

    private void handleItemClick(ListView l, View v, int position, long id) {
        if (mAdapter == null) {
            return;
        }
        // The click position counts header views, so they are subtracted before indexing the
        // adapter. Footer clicks fall past getCount and are ignored.
        int pos = position - mListView.getHeaderViewsCount();
        if (pos >= 0 && pos < mAdapter.getCount()) {
            BaseItem item = (BaseItem) mAdapter.getItem(pos);
            if (item == null) {
                return;
            }
            String logTrackInfo = null;
            if (item.itemType == TYPE_RELATIVE) {
                BabyDynamicRelativeItem i = (BabyDynamicRelativeItem) item;
                logTrackInfo = i.logTrackInfo;
                // A relative row opens RelativeInfo for that user, with the "frommsg" extra set to
                // true.
                Intent intent = new Intent(DynamicNotificationBaseActivity.this, RelativeInfo.class);
                intent.putExtra("bid", mBid);
                intent.putExtra("uid", i.ownId);
                intent.putExtra("frommsg", true);
                startActivity(intent);

            } else if (item.itemType == TYPE_NEW_ACTIVITY || item.itemType == TYPE_COMMENT_QUICKLIKE) {
                BabyDynamicListBaseItem i = (BabyDynamicListBaseItem) item;
                logTrackInfo = i.logTrackInfo;
                if (item.itemType == TYPE_COMMENT_QUICKLIKE) {
                    BabyDynamicCommentLikeItem commanItem = (BabyDynamicCommentLikeItem) item;
                    // A comment or like row that carries a comment opens the detail view on that
                    // comment. Every other case opens the detail view with cid 0, owner 0 and no
                    // comment.
                    if (commanItem.commentItem != null) {
                        toBabyActivityDetail(i.activity, mBid, i.actId, commanItem.commentItem.cid, commanItem.commentItem.owner, commanItem.commentItem.ownerName, true);
                        return;
                    }
                }
                toBabyActivityDetail(i.activity, mBid, i.actId, 0, 0, null, false);
            }
        }
    }

    protected void toBabyActivityDetail(Activity activity, long bid, long actId, long cid, long owner, String ownerName, boolean hasComment) {

    }

    protected void sendCleanAction() {
        // Broadcasts a clean action for this group id and type. Called when a refresh starts.
        BTEngine.singleton().getBroadcastMgr().sendCleanBabyDynamicMsg(mGid, mGroupType);
    }

    // Tracks the scroll direction and reports items that newly come into view
    private void updateVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (firstScrollPending) {
            // Waits until the list has laid out children, then reports each visible position once.
            // Header positions go to onHeaderItemShown, and the rest are shifted down by the
            // header count.
            if (visibleItemCount <= 0) {
                return;
            }
            firstScrollPending = false;
            final int headerCount = headerViewCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    onHeaderItemShown();
                } else {
                    logItemShown(i - headerCount);
                }
            }
        } else {
            int childTop;
            if (view.getChildAt(0) == null) {
                childTop = 0;
            } else {
                childTop = view.getChildAt(0).getTop();
            }
            // When the first visible row is unchanged, its top offset decides the direction. For
            // example, a top going from -40 to -10 means scrolling up. Equal offsets keep the
            // previous direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (childTop > lastChildTop) {
                    scrollingUp = true;
                } else if (childTop < lastChildTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            final int headerCount = headerViewCount();
            // Scrolling up reports only the new first row, and only when the first position
            // changed.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onHeaderItemShown();
                    } else {
                        logItemShown(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Scrolling down reports only the last visible row. For example, first 4, count 6
                // and 1 header give position 10 and adapter index 8. Only the edge row is reported
                // per call, so rows skipped by a fast jump are not reported.
                final int currentLastVisibleIndex = firstVisibleItem + visibleItemCount;
                if (currentLastVisibleIndex != lastLastVisible) {
                    logItemShown(currentLastVisibleIndex - headerCount - 1);
                }
            }
            lastChildTop = childTop;
        }
        // The first and last positions are stored on every call, including the first pass.
        // lastChildTop is stored only outside the first pass.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    private int headerViewCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Positions outside mItems, such as the footer reached when scrolling down, are dropped by the
     * bounds check.
     */
    private void logItemShown(int pos) {
        if (mItems != null && (pos >= 0 && pos < mItems.size())) {
            BaseItem item = mItems.get(pos);
            if (item == null) {
                return;
            }
            String logTrackInfo = null;
            if (item.itemType == TYPE_RELATIVE) {
                BabyDynamicRelativeItem i = (BabyDynamicRelativeItem) item;
                logTrackInfo = i.logTrackInfo;

            } else if (item.itemType == TYPE_NEW_ACTIVITY || item.itemType == TYPE_COMMENT_QUICKLIKE) {
                BabyDynamicListBaseItem i = (BabyDynamicListBaseItem) item;
                logTrackInfo = i.logTrackInfo;
            }
        }
    }

    private void onHeaderItemShown() {

    }

    @Override
    public boolean isLiking() {
        return false;
    }

    @Override
    public void onAvatarClick(long uid, boolean isBaby, long bid) {

    }

    protected void notifyDataChanged() {
        // Does nothing while mAdapter is null, which includes the time after onDestroy.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null here, which leaves the keyboard scroll distance at 0 in onSoftKeyInputShow.
     */
    protected View getDynamicView(long actId) {
        return null;
    }

    protected void share(long actId) {
    }

    protected Activity getBabyDynamicActivity(long actId) {
        return null;
    }

    protected void resetNewHistoryId() {

    }

    protected void resetHistoryId() {

    }

    @Override
    public void onSoftKeyInputShow(int softHeight) {
        if (mAddCommentHelper == null) {
            return;
        }
        // The reply activity id was stored by showCommentBar or onLongClickLike.
        long activityId = mAddCommentHelper.getReplyActId();
        View itemView = getDynamicView(activityId);
        int delta = 0;
        if (itemView != null) {
            int[] xy = new int[2];
            itemView.getLocationOnScreen(xy);
            // Traces the row's bottom edge against the keyboard. For example, screen y 900, height
            // 300, status bar 60 and keyboard 700 give 440; with a 100px comment bar, delta is
            // 540, and the list scrolls by that amount.
            int top = xy[1] + itemView.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(this) -softHeight;
            int height = mAddCommentHelper.getCommentBarHeight();
            delta = top + height;
        }
        mAddCommentHelper.setEditCursorVisible(true);
        mAddCommentHelper.setCommentBarVisible(true);
        scrollListByDelta(0,delta);
    }

    @Override
    public void onSoftKeyInputHide() {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.onKeyboardHidden();
    }

    protected boolean removeDynamicItemByActId(long activityId) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the CallbackManager before the RESULT_OK filter. The comment helper
        // sees only successful results.
        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
        // A successful result for request 186 opens AddShareRecorder for request 187. Its bid
        // comes from the result, or 0 when there is no data, and the activity comes from the reply
        // activity id when getBabyDynamicActivity finds one.
        if (requestCode == 186) {
            long bid = data != null ? data.getLongExtra("bid", 0) : 0;
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("timeline_share_type", 0);
            long activityId = mAddCommentHelper != null ? mAddCommentHelper.getReplyActId() : 0;
            Activity activity = getBabyDynamicActivity(activityId);
            if (activity != null) {
                intent.putExtra("activity_content", activity);
            }
            startActivityForResult(intent, 187);
        } else if (requestCode == 187) {
            CommonUI.showTipInfo(this, R.string.str_share_succeed);
        }


    }
}

/*
 * Shows and edits the comment list for one item, identified by the aid passed in the intent.
 * onCreate asks BTEngine's IdeaMgr for the first page, and results arrive later through the
 * path-keyed receivers registered in onRegisterMessageReceiver. The "/idea/comment/list" receiver
 * uses requestId to decide between a full rebuild (bindCommentList) and a page append
 * (appendCommentList). Both fill the inherited mItems with typed rows that CommentAdapter renders.
 * User actions from menus, likes and replies send further IdeaMgr requests, and each matching
 * receiver patches mItems in place, adjusts commentCount and refreshes the adapter and title.
 * commentCount is handed back to the caller as the activity result when the screen closes.
 */
package com.dw.babytime.goodidea.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BTListBaseActivity implements IdeaCommentItemView.OnCommentOperListener {
    /**
     * Row kinds stored as BaseItem.itemType in mItems and returned directly as adapter view types,
     * so every value must stay in the range 0 to getViewTypeCount() - 1, here 0..3.
     */
    private static final int ITEM_TYPE_MORE = 0;
    private static final int ITEM_TYPE_BOTTOM = 1;
    private static final int ITEM_TYPE_IDEA_COMMENT = 2;
    private static final int ITEM_TYPE_NO_COMMENT = 3;

    private TitleBar titleBar;
    /**
     * Error codes compared with msg.arg1 of a failed comment-list response; each selects its own
     * empty-view message instead of the generic error state.
     */
    private final int Question_Be_Deleted = 16101;
    private final int Answer_Be_Deleted = 16102;
    private CommentAdapter adapter;

    /**
     * Read from intent extra "key_aid" and sent with every list, comment, reply and delete request
     * made here.
     */
    private long aid;
    /**
     * Read from "key_answer_uid"; comparing it with the current user's uid unlocks extra menu
     * entries such as reply, report and delete on other people's comments.
     */
    private long answerUid;
    /**
     * Full display height in pixels, used by updateEmptyHeight to size the no-comment placeholder.
     */
    private int screenHeight;
    /**
     * True between onPause and onResume; receivers use it to skip toasts and error dialogs while
     * the screen is not in front.
     */
    private boolean paused;

    /**
     * Paging cursor (startId, listId, startIndex) copied from the last list response and sent back
     * unchanged by onBTMore to fetch the next page.
     */
    private long startId;
    private long listId;
    private int startIndex;
    /**
     * Starts at -1 and stays there until a list response brings a count or another handler changes
     * it; finishWithCommentCount returns whatever value it holds, and updateTitle shows it only
     * when it is positive.
     */
    private int commentCount = -1;
    /**
     * Set only by onBTMore from the value requestCommentList returns. The first load and
     * pull-to-refresh never store their ids, so their responses do not match and are rebuilt
     * rather than appended.
     */
    private long requestId = 0;
    /**
     * Set on back key down and checked on key up, so only a complete down/up press closes the
     * screen.
     */
    private boolean backPressed = false;

    private TextView commentEntryView;//进入评论输入界面
    /**
     * Comment whose reply was held back because the user name is empty; onActivityResult replies
     * to it once request 149 returns action 2.
     */
    private CommentItem pendingFixItem;//待修复名称的评论

    /**
     * Created on the activity's thread at construction and never reassigned in this class; it
     * delays like requests and reply updates.
     */
    private Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets paused because receivers may fire before the first onResume.
        paused = false;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        aid = getIntent().getLongExtra("key_aid", 0l);
        answerUid = getIntent().getLongExtra("key_answer_uid", 0l);

        setContentView(R.layout.idea_comment_list);
        initViews();
        // Enters state 1 before the first request. onBTMore and onDoRefresh only send requests in
        // state 0, which the list receiver restores on every response.
        setState(1, false, true, true);
        // A zero cursor asks for the first page. The returned id is not kept, so the response goes
        // to bindCommentList.
        BTEngine.singleton().getIdeaMgr().requestCommentList(aid, 0, 0, 0);
    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.getIdeaCachePath();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Image loading restarts only when the list is not scrolling; mIsScroll is maintained by
        // the base class.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        String titleStr = getResources().getString(R.string.str_idea_comment_list_title);
        titleBar.setTitle(titleStr);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // The title bar's back button returns the current comment count, just like the
                // hardware back key.
                finishWithCommentCount();
            }
        });


        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // Scroll events go through the image loader's PauseOnScrollListener, which is given this
        // activity as its last argument.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Row clicks are handled by the click listener each comment view receives in getView, so
        // this list-level listener does nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The comment_et view acts as a button: tapping it opens the editor instead of taking text
        // here.
        commentEntryView = (TextView) findViewById(R.id.comment_et);
        commentEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentEditor();
            }
        });
    }

    /**
     * Opens AddCommentActivity with startActivity, not for a result. A successful post is picked
     * up by the "/idea/comment/add" receiver, which inserts it at the top.
     */
    private void openCommentEditor() {
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra("idea_from_comment", true);
        intent.putExtra("idea_aid", aid);
        startActivity(intent);
    }

    /**
     * Always reports RESULT_OK and puts commentCount under "treasury_item_comment_num". The value
     * can be -1 if no count was ever received.
     */
    private void finishWithCommentCount() {
        Intent intent = new Intent();
        intent.putExtra("treasury_item_comment_num", commentCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the key down so the default back handling does not close the activity before
        // the count is set as the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Finishes only when the matching key down was seen here, so a key up left over from
        // another screen is ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && backPressed) {
            backPressed = false;
            finishWithCommentCount();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Rebuilds the whole row list from a first-page response: a no-comment row when the list is
     * empty, one row per comment, then a bottom row or, when 20 or more comments came back, a more
     * row. Examples: 7 comments give 7 rows (the last with isBottom) plus BOTTOM; 20 give 20 rows
     * plus MORE; an empty list gives NO_COMMENT plus BOTTOM; a null list gives only NO_COMMENT.
     */
    private void bindCommentList(CommentListRes res) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (res != null) {
            // A missing startId resets the cursor to 0, while a missing count, listId or
            // startIndex keeps the previous value.
            if (res.getStartId() != null) {
                startId = res.getStartId();
            } else {
                startId = 0;
            }
            if (res.getCount() != null) {
                commentCount = res.getCount();
            }
            if (res.getListId() != null) {
                listId = res.getListId();
            }
            if (res.getStartIndex() != null) {
                startIndex = res.getStartIndex();
            }
            List<Comment> list = res.getList();
            boolean isEmpty = (list == null || list.isEmpty());
            if (isEmpty) {
                items.add(new BaseItem(ITEM_TYPE_NO_COMMENT));
            }
            boolean moreItem = false;
            if (list != null) {
                // 20 is taken as the page size: a full page means more may follow, so a more row
                // is added instead of the bottom row.
                if (list.size() >= 20) {
                    moreItem = true;
                }
                long cid = 0;
                for (int i = 0; i < list.size(); i++) {
                    Comment comment = list.get(i);
                    if (comment == null) {
                        continue;
                    }
                    if (comment.getCid() != null) {
                        cid = comment.getCid();
                    }
                    CommentItem item = null;
                    // Looks for an existing row with the same cid and updates and reuses it
                    // instead of building a new one, so state held on the old item object carries
                    // into the rebuilt list.
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if (baseItem != null && baseItem.itemType == ITEM_TYPE_IDEA_COMMENT) {
                                CommentItem curItem = (CommentItem) baseItem;
                                if (curItem.commentId == cid) {
                                    curItem.update(comment);
                                    mItems.remove(j);
                                    item = curItem;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new CommentItem(ITEM_TYPE_IDEA_COMMENT, comment);
                    }
                    // Only the last comment of the page gets isBottom; appendCommentList and
                    // removeComment later move this flag when rows are added or removed.
                    if (i == list.size() - 1) {
                        item.isBottom = true;
                    } else {
                        item.isBottom = false;
                    }
                    items.add(item);
                }
                if (!moreItem) {
                    items.add(new BaseItem(ITEM_TYPE_BOTTOM));
                }
            }
            if (moreItem) {
                items.add(new BaseItem(ITEM_TYPE_MORE));
            }
        } else {
            commentCount = 0;
            items.add(new BaseItem(ITEM_TYPE_NO_COMMENT));
        }
        updateTitle();

        // Image loading is stopped before mItems is replaced and the adapter refreshed.
        stopFileLoad();
        mItems = items;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created on the first bind and only notified afterwards, so getView never
        // runs before mItems exists.
        if (adapter == null) {
            adapter = new CommentAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Measures the placeholder height after layout, and only when a NO_COMMENT row is present.
        updateEmptyHeight();

    }

    /**
     * Appends a load-more page: it drops the trailing MORE row (searching from the end), takes
     * isBottom from the previous last comment, adds the new comments with isBottom on the last
     * one, then ends with MORE for a 20-item page or BOTTOM otherwise. Example: 20 rows + MORE
     * followed by a page of 5 gives 25 rows + BOTTOM, with only row 25 marked isBottom.
     */
    private void appendCommentList(CommentListRes res) {

        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == ITEM_TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }

        List<Comment> commentList = null;
        if (res != null) {
            commentList = res.getList();
        }
        boolean moreItem = false;
        // An empty or null page adds no comment rows, and the code below still appends BOTTOM, so
        // the list ends there.
        if (commentList != null && !commentList.isEmpty()) {
            if (commentList.size() >= 20) {
                moreItem = true;
            }
            if (!mItems.isEmpty()) {
                // After the MORE row is removed, the last row is the last comment of the earlier
                // page, which is no longer the bottom one.
                BaseItem endItem = mItems.get(mItems.size() - 1);
                if (endItem != null && endItem.itemType == ITEM_TYPE_IDEA_COMMENT) {
                    ((CommentItem) endItem).isBottom = false;
                }
            }
            for (int i = 0; i < commentList.size(); i++) {
                Comment comment = commentList.get(i);
                if (comment == null) {
                    continue;
                }
                CommentItem commentItem = new CommentItem(ITEM_TYPE_IDEA_COMMENT, comment);
                if (i == commentList.size() - 1) {
                    commentItem.isBottom = true;
                } else {
                    commentItem.isBottom = false;
                }
                mItems.add(commentItem);
            }
        }
        if (moreItem) {
            mItems.add(new BaseItem(ITEM_TYPE_MORE));
        } else {
            mItems.add(new BaseItem(ITEM_TYPE_BOTTOM));
        }
        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter == null) {
            adapter = new CommentAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the activity's mItems. It holds no data of its own, so every change to mItems
     * must be followed by notifyDataSetChanged.
     */
    class CommentAdapter extends BaseAdapter {

        private CommentAdapter() {
        }

        @Override
        public int getCount() {
            return  mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return (mItems != null && i >= 0 && i < mItems.size()) ? mItems.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // Every row returns id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of ITEM_TYPE constants, because getItemViewType returns
            // itemType unchanged.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // Views are built only when there is nothing to recycle. Because view types separate
            // the four kinds, a recycled view always matches its row's kind.
            if (view == null) {
                if (item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                    view = LayoutInflater
                            .from(CommentListActivity.this)
                            .inflate(R.layout.idea_comment_view,
                                    viewGroup, false);
                } else if (item.itemType == ITEM_TYPE_BOTTOM) {
                    // The bottom row is a plain ImageView with a transparent drawable, a
                    // bg-colored background and a fixed divider height, used as a spacer after the
                    // last comment.
                    view = new ImageView(CommentListActivity.this);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(new ColorDrawable(0x00000000));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(CommentListActivity.this.getResources().getColor(R.color.bg));
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.community_post_div_height)));
                } else if (item.itemType == ITEM_TYPE_MORE) {
                    view = LayoutInflater.from(CommentListActivity.this)
                            .inflate(R.layout.list_more, viewGroup, false);
                    Common.MoreItemHolder moreItemHolder = new Common.MoreItemHolder();
                    moreItemHolder.progressBar = view
                            .findViewById(R.id.more_item_progress);
                    view.setTag(moreItemHolder);

                } else if (item.itemType == ITEM_TYPE_NO_COMMENT) {
                    // Uses the measured emptyViewHeight once updateEmptyHeight has set it above 0,
                    // and falls back to a dimension resource before that.
                    int height = emptyViewHeight <= 0 ? getResources().getDimensionPixelSize(R.dimen.community_topic_detail_empty_view_padding) : emptyViewHeight;
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                    view = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.community_topic_detail_no_comment_view, viewGroup, false);
                    view.setLayoutParams(params);
                }
            }
            // Comment rows are rebound on every call, because a recycled view may still hold
            // another comment's data and listeners.
            if (item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                if (view instanceof IdeaCommentItemView) {
                    final CommentItem commentItem = (CommentItem) item;
                    IdeaCommentItemView itemView = (IdeaCommentItemView) view;
                    itemView.setOnCommentOperListener(CommentListActivity.this);
                    itemView.setInfo(commentItem, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Operators get the moderation menu; everyone else gets the menu built
                            // from ownership in showCommentOptions.
                            if (Utils.isOperator()) {
                                //运营
                                showCommentOptionsOperator(commentItem);
                            } else {
                                //普通用户
                                showCommentOptions(commentItem);
                            }
                        }
                    });
                    FileItem avatarFile = null;
                    if (commentItem.libUserItem != null) {
                        avatarFile = commentItem.libUserItem.avatarItem;
                    }
                    if (avatarFile != null) {
                        avatarFile.isAvatar = true;
                    }
                    // Clears the previous image before the new load starts, so a recycled row does
                    // not keep showing another comment's avatar; the thumb below is handled the
                    // same way.
                    itemView.setAvatar(null);
                    BTImageLoader.loadImage(CommentListActivity.this, avatarFile, itemView.getAvatar());
                    FileItem thumb = null;
                    // Only the first attached file is shown as the thumbnail.
                    if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                        thumb = commentItem.fileItemList.get(0);
                    }
                    itemView.setThumb(null);
                    BTImageLoader.loadImage(CommentListActivity.this, thumb, itemView.getThumb());
                }
            } else if (item.itemType == ITEM_TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The more row shows its spinner only while the base class reports a load-more
                    // in progress.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        // Each receiver below handles one IdeaMgr response path. Failures are shown by error code
        // when BTNetWorkUtils calls them network errors and by getErrorInfo text otherwise, and
        // only while not paused.
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog shown by showReportDialog is hidden whether the request
                // succeeded or failed.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/idea/comment/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any list response, success or failure, returns to state 0 so refresh and
                // load-more can send requests again.
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                // This local requestId hides the field of the same name, so the field is reached
                // through CommentListActivity.this. A response counts as a page append only when
                // its id is non-zero and equals the id saved by onBTMore; for example, saved 7 and
                // received 7 appends, anything else rebuilds.
                int requestId = 0;
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                boolean isValid = false;
                if (CommentListActivity.this.requestId != 0 && CommentListActivity.this.requestId == requestId) {
                    isValid = true;
                }

                if (isMessageOK(msg)) {
                    CommentListRes res = (CommentListRes) msg.obj;
                    if (isValid) {
                        //For load more
                        if (res != null) {
                            if (res.getStartId() != null) {
                                startId = res.getStartId();
                            } else {
                                startId = 0;
                            }
                            if (res.getCount() != null) {
                                commentCount = res.getCount();
                            }
                            updateTitle();
                            if (res.getListId() != null) {
                                listId = res.getListId();
                            }
                            if (res.getStartIndex() != null) {
                                startIndex = res.getStartIndex();
                            }
                        }
                        appendCommentList(res);
                    } else {
                        bindCommentList(res);
                    }
                } else {
                    if (msg.arg1 == Question_Be_Deleted) {
                        setEmptyVisible(true, false, getResources().getString(R.string.question_be_deleted));
                    } else if (msg.arg1 == Answer_Be_Deleted) {
                        setEmptyVisible(true, false, getResources().getString(R.string.answer_be_deleted));
                    } else {
                        // A generic failure replaces the screen with the error empty view only
                        // when nothing is displayed; rows already loaded stay visible.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    CommentRes res = (CommentRes) msg.obj;
                    if (res != null) {
                        Comment comment = res.getComment();
                        // The new comment goes to the top of the list, and the count and title
                        // move up by one.
                        insertNewComment(comment);
                    }
                }
            }
        });

        registerMessageReceiver("/idea/comment/like/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long commentId = 0;
                boolean like = false;
                Bundle data = msg.getData();
                // The bundle carries the comment id and the like state that was requested; a
                // missing bundle leaves id 0, which matches no row.
                if (data != null) {
                    commentId = data.getLong("community_comment_id", 0l);
                    like = data.getBoolean("community_comment_like", false);
                }
                boolean isOK = false;
                if (isMessageOK(msg)) {
                    isOK = true;
                } else {
                    // On failure the requested state is reversed, so the row goes back to how it
                    // was and setCommentLiked leaves likeNum unchanged because isOK is false.
                    // Example: a failed like sets liked to false and keeps the count.
                    like = !like;
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
                setCommentLiked(commentId, like, isOK);
            }
        });


        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                if (isMessageOK(msg)) {
                    final ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        // handler is set at construction, so the reply list is applied 450 ms
                        // later on the handler rather than immediately.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    appendReplies(res.getList());
                                }
                            }, 450);
                        } else {
                            appendReplies(res.getList());
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        // The deleted comment's id comes from the request bundle, not from the
                        // response body.
                        long commentId = data.getLong("community_comment_id", 0l);
                        removeComment(commentId);
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }

            }
        });

        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long commentId = 0;
                    if (data != null) {
                        commentId = data.getLong("community_comment_id", 0l);
                    }
                    List<Reply> replyList = null;
                    // The response list replaces the comment's replies after the deletion; a null
                    // list is passed on to onReplyDeleted as null.
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null && res.getList() != null) {
                        replyList = res.getList();
                    }
                    onReplyDeleted(commentId, replyList);
                    if (!paused) {
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Operator deletion of a comment; handled exactly like the ordinary comment deletion
        // above.
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        long commentId = data.getLong("community_comment_id", 0l);
                        removeComment(commentId);
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }

            }
        });

        // Operator deletion of a reply; handled exactly like the ordinary reply deletion above.
        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long commentId = 0;
                    if (data != null) {
                        commentId = data.getLong("community_comment_id", 0l);
                    }
                    List<Reply> replyList = null;
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null && res.getList() != null) {
                        replyList = res.getList();
                    }
                    onReplyDeleted(commentId, replyList);
                    if (!paused) {
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Blacklisting a user only produces a toast; no rows are changed.
        registerMessageReceiver("/idea/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(CommentListActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });


    }


    private void openCommentDetail(long commentId) {
        // The comment secret is passed as an empty string here, unlike onReplyMoreClick, which
        // forwards the real one.
        Intent intent = CommentDetailActivity.newIntent(this, aid, commentId, "", answerUid);
        startActivity(intent);
    }


    /**
     * Treats the list as all replies of a single comment: its id comes from the first reply, and
     * replyNum becomes the list size. commentCount grows by one per call, so new replies count
     * toward the title. More than 5 replies also opens the detail screen, for example 6 replies
     * open it, though the row is still updated.
     */
    private void appendReplies(List<Reply> replyList) {
        if (replyList == null) {
            return;
        }
        // The count rises even when the list is empty and no row matches, since the increment
        // happens before any lookup.
        commentCount++;
        Reply first = replyList.isEmpty() ? null : replyList.get(0);
        long commentId = 0l;
        if (first != null && first.getCid() != null) {
            commentId = first.getCid();
        }
        int replyNum = replyList.size();
        if (replyNum > 5 && !paused) {
            //跳到详情界面
            openCommentDetail(commentId);
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentItem.replyNum = replyNum;
                        commentItem.update(replyList);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    /**
     * Updates every row with a matching id: it sets liked, clears zaning and changes likeNum by
     * one only when the server accepted the change. The decrement is floored at 0, and the adapter
     * is refreshed only if a row matched.
     */
    private void setCommentLiked(long commentId, boolean like, boolean isOK) {
        boolean update = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentItem.liked = like;
                        commentItem.zaning = false;
                        if (isOK) {
                            if (like) {
                                commentItem.likeNum++;
                            } else {
                                commentItem.likeNum--;
                                if (commentItem.likeNum < 0) {
                                    commentItem.likeNum = 0;
                                }
                            }
                        }
                        update = true;
                    }
                }
            }
        }
        if (update) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes rows of one type. For NO_COMMENT it stops after the first match, since at most one
     * placeholder is added.
     */
    private void removeItemsOfType(int itemType) {
        if (mItems != null) {
            boolean isNoComment = (itemType == ITEM_TYPE_NO_COMMENT);
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == itemType) {
                    mItems.remove(i);
                    if (isNoComment) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing until a list has been bound (mItems is null before that). Otherwise it removes
     * the placeholder, raises the count and inserts the comment before the first comment row.
     * Examples: [C1, C2, BOTTOM] becomes [New, C1, C2, BOTTOM]; [NO_COMMENT, BOTTOM] becomes [New,
     * BOTTOM] with New marked isBottom.
     */
    private void insertNewComment(Comment comment) {
        if (comment == null || mItems == null) {
            return;
        }
        removeItemsOfType(ITEM_TYPE_NO_COMMENT);
        commentCount++;
        updateTitle();
        //插入到第一个commentItem的前面
        try {
            if (mItems != null) {
                boolean inserted = false;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                        item = new CommentItem(ITEM_TYPE_IDEA_COMMENT, comment);
                        mItems.add(i, item);
                        inserted = true;
                        break;
                    }
                }
                // no comment in the list yet: the new one goes to the top
                if (!inserted) {
                    CommentItem first = new CommentItem(ITEM_TYPE_IDEA_COMMENT, comment);
                    first.isBottom = true;
                    mItems.add(0, first);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lowers commentCount by one for the comment and by its replyNum for its replies, clamping at
     * 0 after each step; for example 10 with a 3-reply comment becomes 9, then 6. It then adds a
     * placeholder if no comment row is left, or marks the new last comment isBottom when the list
     * ends with BOTTOM.
     */
    private void removeComment(long commentId) {
        commentCount--;
        if (commentCount < 0) {
            commentCount = 0;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentCount -= commentItem.replyNum;
                        if (commentCount < 0) {
                            commentCount = 0;
                        }
                        mItems.remove(i);
                    }
                }

            }
            //追加评论不存在图标
            boolean hasCommentItem = false;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                    hasCommentItem = true;
                    break;
                }
            }
            if (!hasCommentItem) {
                mItems.add(new BaseItem(ITEM_TYPE_NO_COMMENT));
            } else {
                // When the list ends with MORE instead of BOTTOM, no row is re-marked here.
                if (mItems != null && !mItems.isEmpty()) {
                    BaseItem item = mItems.get(mItems.size() - 1);
                    if (item != null && item.itemType == ITEM_TYPE_BOTTOM) {
                        int bottomIndex = mItems.size() - 2;
                        if (bottomIndex >= 0) {
                            item = mItems.get(bottomIndex);
                            if (item != null && item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                                ((CommentItem) item).isBottom = true;
                            }
                        }
                    }
                }
            }

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    /**
     * Joins the parts with no separator and skips empty ones. A null list gives null and a list of
     * only empty parts gives "", and callers treat both as no text.
     */
    private String joinContents(List<String> contents) {
        if (contents == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String str : contents) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            builder.append(str);
        }
        return builder.toString();
    }

    /**
     * Without user info the reply goes to uid 0 with a null name; otherwise the name is wrapped in
     * the str_reply_format string.
     */
    private void replyToComment(CommentItem item) {
        if (item == null) {
            return;
        }
        String userName = null;
        long uid = 0;
        if (item.libUserItem != null) {
            uid = item.libUserItem.uid;
            userName = getResources().getString(R.string.str_reply_format, item.libUserItem.screenName);
        }

        startActivity(AddCommentActivity.buildIntentToReply2Comment(
                this, aid,
                item.commentId, item.csecret,
                userName, uid));
    }

    /**
     * Picks a menu array by two flags, own (current user wrote the comment) and answer (current
     * user is answerUid), and by whether the comment has text. The switch positions follow the
     * order of each resource array, so editing an array means editing the matching cases.
     */
    private void showCommentOptions(final CommentItem comment) {
        if (comment == null) {
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        final boolean own = (comment.uid == uid);
        boolean answer = (answerUid == uid);
        String str = joinContents(comment.contents);

        // With text: own gives 0 copy, 1 delete; answer gives 0 reply, 1 report, 2 copy, 3 delete;
        // others give 0 reply, 1 report, 2 copy.
        if (!TextUtils.isEmpty(str)) {
            String[] options = null;
            if (own || answer) {
                if (own) {
                    options = getResources().getStringArray(R.array.idea_detail_own_oper_list1);
                } else {
                    options = getResources().getStringArray(R.array.community_detail_other_oper_list1);
                }
            } else {
                options = getResources().getStringArray(R.array.idea_detail_other_oper_list1);
            }
            BTDialogV2.showListDialog(CommentListActivity.this,
                    R.string.str_operation, options, true, new BTDialogV2.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int position) {
                            switch (position) {
                                case 0:
                                    if (own || answer) {
                                        if (own) {
                                            copyText(joinContents(comment.contents));
                                        } else {
                                            replyToComment(comment);
                                        }
                                    } else {
                                        //回复
                                        if (Utils.isEmptyUserName()) {
                                            pendingFixItem = comment;
                                            CommonUI.showFixNameErrorDlg(CommentListActivity.this, 2, 0L);
                                        } else {
                                            replyToComment(comment);
                                        }
                                    }
                                    break;
                                case 1:
                                    if (own || answer) {
                                        if (own) {
                                            //删除
                                            confirmDeleteComment(comment.commentId, comment.replyNum);
                                        } else {
                                            //举报
                                            showReportDialog(comment.uid, true, comment.logTrackInfo);
                                        }
                                    } else {
                                        //举报
                                        showReportDialog(comment.uid, true, comment.logTrackInfo);
                                    }
                                    break;
                                case 2:
                                    if (own || answer) {
                                        if (!own) {
                                            //复制
                                            copyText(joinContents(comment.contents));
                                        }
                                    } else {
                                        //复制
                                        copyText(joinContents(comment.contents));
                                    }
                                    break;
                                case 3:
                                    if (own || answer) {
                                        if (!own) {
                                            //删除
                                            confirmDeleteComment(comment.commentId, comment.replyNum);
                                        }
                                    }

                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            // Without text: own gives 0 delete; answer gives 0 reply, 1 delete; others give 0
            // reply and 2 report, while position 1 does nothing for them.
            String[] options = null;
            if (own || answer) {
                if (own) {
                    options = getResources().getStringArray(R.array.community_detail_own_oper_list);
                } else {
                    options = getResources().getStringArray(R.array.community_detail_own_oper_list2);
                }
            } else {
                options = getResources().getStringArray(R.array.community_detail_other_oper_list3);
            }
            BTDialogV2.showListDialog(CommentListActivity.this,
                    R.string.str_operation, options, true, new BTDialogV2.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int position) {
                            switch (position) {
                                case 0:
                                    if (own || answer) {
                                        if (own) {
                                            //删除
                                            confirmDeleteComment(comment.commentId, comment.replyNum);
                                        } else {
                                            //回复
                                            replyToComment(comment);
                                        }
                                    } else {
                                        //回复
                                        if (Utils.isEmptyUserName()) {
                                            pendingFixItem = comment;
                                            CommonUI.showFixNameErrorDlg(CommentListActivity.this, 2, 0L);
                                        } else {
                                            replyToComment(comment);
                                        }
                                    }
                                    break;
                                case 1:
                                    if (own || answer) {
                                        if (!own) {
                                            //删除
                                            confirmDeleteComment(comment.commentId, comment.replyNum);
                                        }
                                    }
                                    break;
                                case 2:
                                    if (!own && !answer) {
                                        //举报
                                        showReportDialog(comment.uid, true, comment.logTrackInfo);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }

    }

    /**
     * isComment chooses the confirmation text and is sent inverted to complainCommentOrReply, so
     * true is sent when a reply is reported. The waiting dialog stays up until a response receiver
     * hides it.
     */
    private void showReportDialog(final long uid, final boolean isComment, final String content) {
        int contentStr = isComment ? R.string.str_community_sure_to_report_this_comment : R.string.str_community_sure_to_report_this_reply;
        BTDialogV2.showCommonDialog(CommentListActivity.this,
                R.string.str_prompt, contentStr,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().complainCommentOrReply(uid, !isComment);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including from the name-fix flow.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 149 carries which action was held back by the name check: 2 replies to
        // pendingFixItem, 1 opens the new-comment editor, and -1 (no data) does nothing.
        if (requestCode == 149) {
            int type = -1;
            if (data != null) {
                type = data.getIntExtra("from_community_fix_action", -1);
            }
            if (type == 2) {
                replyToComment(pendingFixItem);
            } else if (type == 1) {
                openCommentEditor();
            }

        }

    }


    /**
     * The copied toast appears only when ClipboardUtils reports that the text was set.
     */
    private void copyText(final String content) {
        boolean ok = ClipboardUtils.setText(CommentListActivity.this, content);
        if (ok) {
            CommonUI.showTipInfo(CommentListActivity.this, R.string.str_article_copy);
        }
    }

    @Override
    public int getBTItemMoreType() {
        // Tells the base class which itemType marks the load-more row.
        return ITEM_TYPE_MORE;
    }

    @Override
    public void onBTMore() {
        // Runs only when idle (state 0). State 3 marks the load-more, and the returned id is
        // stored so the response is appended, not rebuilt.
        if (mState == 0) {
            setState(3, false, false, true);
            requestId = BTEngine.singleton().getIdeaMgr().requestCommentList(aid, startIndex, startId, listId);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // Refresh asks for the first page with a zero cursor and does not store its id, so the
        // response goes through bindCommentList.
        if (mState == 0) {
            BTEngine.singleton().getIdeaMgr().requestCommentList(aid, 0, 0, 0);
            setState(2, false, false, true);
        }
    }


    /**
     * Sends the like request after 200 ms on the handler; the result comes back through the
     * "/idea/comment/like/update" receiver.
     */
    private void requestLikeDelayed(final long commentId, final String csecret, final boolean like) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getIdeaMgr().requestCommentLike(commentId, like, aid);
                }
            }, 200);
        }

    }

    @Override
    public void onCommentLiked(long commentId, String csecret, boolean like, String logInfo) {
        requestLikeDelayed(commentId, csecret, like);
    }

    @Override
    public void onAvatar(long uid) {
    }

    @Override
    public void onReplyMoreClick(long commentId, String commentSecret) {
        // Opens the comment's detail screen with its secret and the answerUid, used there for
        // ownership checks.
        startActivity(CommentDetailActivity.newIntent(this, aid, commentId, commentSecret, answerUid));
    }


    @Override
    public void onReply(final long uid, final long rid, final String uname, final long cid, final String csecret, final String replyFirstWord) {
        // Tapping your own reply opens its action menu; tapping someone else's reply opens the
        // editor to answer that reply.
        boolean isSelf = (uid == BTEngine.singleton().getUserMgr().getUID());
        if (isSelf) {
            showReplyMenu(cid, rid, replyFirstWord);
        } else {
            startActivity(AddCommentActivity.buildIntentToReply2Reply(
                    this, aid,
                    cid, csecret,
                    rid, uid, uname));
        }

    }

    /**
     * Builds the menu from three flags: commentSelf, replyOwn and questionOwn (current user is
     * answerUid). Because && binds tighter than ||, the short list [copy, delete, cancel] appears
     * when replyOwn holds or when the user owns neither the comment nor the question; otherwise
     * report is added before cancel.
     */
    private void showReplyMenu(final long commentId, final long replyId, final String replyFirstWord) {
        CommentItem commentItem = findCommentItem(commentId);
        if (commentItem == null) {
            return;
        }
        ReplyItem replyItem = findReplyItem(commentItem, replyId);
        long replyUid = replyItem == null ? 0 : replyItem.uid;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        final boolean commentSelf = (commentItem.uid == uid);
        final boolean replyOwn = (replyUid == uid);
        final boolean questionOwn = (answerUid == uid);
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String report = getResources().getString(R.string.str_community_report);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String[] arr = null;
        if (!commentSelf && !questionOwn || replyOwn) {
            arr = new String[]{copy, delete, cancel};
        } else {
            arr = new String[]{copy, delete, report, cancel};
        }
        final ReplyItem finalReplyItem = replyItem;
        BTDialogV2.showListDialog(CommentListActivity.this,
                R.string.str_operation, arr, true, new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        switch (position) {
                            case 0:
                                if (finalReplyItem != null) {
                                    copyText(finalReplyItem.data);
                                }
                                break;
                            case 1:
                                // Delete is not checked against ownership here; it is offered at
                                // position 1 in both lists.
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid, commentId, replyId);
                                break;
                            case 2:
                                // Report only fires when the four-entry list was shown; with the
                                // short list, position 2 is cancel and this condition is false.
                                if (commentSelf || questionOwn) {
                                    if (!replyOwn && finalReplyItem != null) {
                                        showReportDialog(finalReplyItem.uid, false, finalReplyItem.logTrackInfo);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Returns the first reply with the given id, or null when the comment has no reply list or no
     * match.
     */
    private ReplyItem findReplyItem(CommentItem commentItem, long replyId) {
        ReplyItem replyItem = null;
        if (commentItem != null && commentItem.replyItemList != null) {
            for (ReplyItem item : commentItem.replyItemList) {
                if (item != null && item.replyId == replyId) {
                    replyItem = item;
                    break;
                }
            }
        }
        return replyItem;
    }

    /**
     * Linear search over comment rows only; returns the first match or null.
     */
    private CommentItem findCommentItem(long commentId) {
        CommentItem commentItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                    CommentItem curItem = (CommentItem) item;
                    if (commentId == curItem.commentId) {
                        commentItem = curItem;
                        break;
                    }
                }
            }
        }
        return commentItem;
    }

    @Override
    public void onCommentThumbClick(FileItem fileItem, String url) {
        if (fileItem == null) {
            return;
        }
        // Wraps the single file in a one-element list so the CommunityUtils helpers can build the
        // large-view extras, opened at index 0.
        List<FileItem> fileItemList = new ArrayList<FileItem>();
        fileItemList.add(fileItem);
        openLargeView(CommunityUtils.getFiles(fileItemList), 0, CommunityUtils.getGsonList(fileItemList),
                CommunityUtils.getRadioFiles(fileItemList), CommunityUtils.getWidths(fileItemList),
                CommunityUtils.getHeights(fileItemList), CommunityUtils.getFitType(fileItemList));
    }

    private void openLargeView(ArrayList<String> selectedFiles, int selectedIndex, ArrayList<String> selectedFileTypes,
                               ArrayList<String> thumbFiles, ArrayList<Integer> widthList, ArrayList<Integer> heightList,
                               ArrayList<Integer> fitTypeList) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, selectedFiles, selectedIndex, selectedFileTypes,
                thumbFiles, widthList, heightList, fitTypeList);
        startActivity(intent);
    }

    /**
     * 0 until updateEmptyHeight measures it; getView uses a dimension resource while it is not
     * positive.
     */
    private int emptyViewHeight;

    private void updateEmptyHeight() {
        if (hasNoCommentPlaceholder() && mListView != null) {
            // Posted so it runs after the list has laid out its rows. headerViewCount -
            // firstVisiblePosition is the child index of adapter position 0 when that row is on
            // screen.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    int headerViewCount = mListView.getHeaderViewsCount();
                    int firstVisiblePosition = mListView.getFirstVisiblePosition();
                    int childCount = mListView.getChildCount();
                    int index = headerViewCount - firstVisiblePosition;
                    if (index >= 0 && index < childCount) {
                        View child = mListView.getChildAt(index);
                        if (child != null) {
                            int rowBottom = child.getBottom();
                            if (rowBottom > 0) {
                                // Example: screen 1920 px, status bar 60 px, row bottom at 400 px
                                // gives 1460 px of placeholder height.
                                emptyViewHeight = screenHeight - ScreenUtils.getStatusBarHeight(CommentListActivity.this) - rowBottom;
                            }
                        }
                    }
                    // The refresh runs even when nothing was measured, and placeholder views
                    // created after it use the new height.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private boolean hasNoCommentPlaceholder() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_NO_COMMENT) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLongReplyClick(long commentId, long replyId, String replyFirstWord) {
        // Operators always get the moderation menu; other users get the owner menu only when they
        // wrote the parent comment.
        if (Utils.isOperator()) {
            showLongReplyMenu(commentId, replyId);
        } else {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            if (getCommentUid(commentId) == uid) {
                showReplyMenu(commentId, replyId, replyFirstWord);
            } else {
                showOtherReplyMenu(commentId, replyId, replyFirstWord);
            }
        }
    }

    /**
     * Menu for a reply under someone else's comment: [copy, report, cancel] unless the user wrote
     * the reply or owns the question, in which case it is [copy, delete, cancel]. Position 1
     * therefore deletes or reports based on the same flags, and position 2 does nothing.
     */
    private void showOtherReplyMenu(final long commentId, final long replyId, final String replyFirstWord) {
        CommentItem commentItem = findCommentItem(commentId);
        ReplyItem replyItem = null;
        long replyUid = 0;
        if (commentItem != null) {
            replyItem = findReplyItem(commentItem, replyId);
            replyUid = replyItem == null ? 0 : replyItem.uid;
        }
        final ReplyItem finalReplyItem = replyItem;
        final boolean replyOwn = (replyUid == BTEngine.singleton().getUserMgr().getUID());
        final boolean questionOwn = (answerUid == BTEngine.singleton().getUserMgr().getUID());
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String report = getResources().getString(R.string.str_community_report);
        String cancel = getResources().getString(R.string.str_community_cancel);
        final String[] arr = !replyOwn && !questionOwn ? new String[]{copy, report, cancel} : new String[]{copy, delete, cancel};

        BTDialogV2.showListDialog(CommentListActivity.this,
                R.string.str_operation, arr, true, new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        if (position == 0) {
                            if (finalReplyItem != null) {
                                copyText(finalReplyItem.data);
                            }
                        } else if (position == 1) {
                            if (replyOwn || questionOwn) {
                                //删除
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid, commentId, replyId);
                            } else {
                                //举报
                                showReportDialog(finalReplyItem.uid, false, finalReplyItem.logTrackInfo);
                            }
                        }
                    }
                });
    }

    /**
     * Operator menu whose positions follow community_oper_long_reply_list: 0 copy, 1 delete own
     * reply only, 2 and 4 call requestOptReplyDelete with false and true, 3 blacklists the reply's
     * author.
     */
    private void showLongReplyMenu(final long commentId, final long replyId) {
        BTDialogV2.showListDialog(CommentListActivity.this,
                R.string.str_operation, getResources().getStringArray(R.array.community_oper_long_reply_list), true, new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        switch (position) {
                            case 0:
                                CommentItem commentItem = findCommentItem(commentId);
                                if (commentItem != null) {
                                    ReplyItem replyItem = findReplyItem(commentItem, replyId);
                                    if (replyItem != null) {
                                        copyText(replyItem.data);
                                    }
                                }
                                break;
                            case 1:
                                CommentItem cItem = findCommentItem(commentId);
                                if (cItem != null) {
                                    ReplyItem rItem = findReplyItem(cItem, replyId);
                                    if (rItem != null) {
                                        long uid = BTEngine.singleton().getUserMgr().getUID();
                                        boolean owner = (rItem.uid == uid);
                                        if (owner) {
                                            showBTWaittingDialog();
                                            BTEngine.singleton().getIdeaMgr().requestDeleteReply(aid, commentId, replyId);
                                        } else {
                                            CommonUI.showTipInfo(CommentListActivity.this, R.string.str_opt_not_mine_tip);
                                        }

                                    }
                                }
                                break;
                            case 2:
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestOptReplyDelete(aid, commentId, replyId, false);
                                break;
                            case 3:
                                CommentItem comment = findCommentItem(commentId);
                                if (comment != null) {
                                    ReplyItem reply = findReplyItem(comment, replyId);
                                    // Blacklisting needs the reply's author, so nothing is sent
                                    // when the reply is no longer in the list.
                                    if (reply == null) {
                                        break;
                                    }
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getIdeaMgr().requestBlackUser(reply.uid);
                                }
                                break;
                            case 4:
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestOptReplyDelete(aid, commentId, replyId, true);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private long getCommentUid(long commentId) {
        CommentItem commentItem = findCommentItem(commentId);
        // Returns 0 when the comment is not in the list.
        return commentItem != null ? commentItem.uid : 0;
    }

    /**
     * Builds the intent under the same "key_aid" and "key_answer_uid" keys that onCreate reads.
     */
    public static Intent buildIntentToComment(Context context, long aid, long uid) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("key_aid", aid);
        intent.putExtra("key_answer_uid", uid);
        return intent;
    }

    private void updateTitle() {
        // A count of 0 or less, including the initial -1, shows the plain title without a number.
        if (commentCount > 0) {
            titleBar.setTitle(getResources().getString(R.string.str_idea_comment_list_title_format, commentCount));
        } else {
            titleBar.setTitle(getResources().getString(R.string.str_idea_comment_list_title));
        }
    }

    private void confirmDeleteComment(final long commentId, final int replyNum) {
        BTDialogV2.showCommonDialog(CommentListActivity.this,
                R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // replyNum is passed with the delete request; the "/idea/comment/delete"
                        // receiver then removes the row and subtracts the replies from
                        // commentCount.
                        BTEngine.singleton().getIdeaMgr().requestDeleteComment(aid, commentId, replyNum);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * For each matching comment row, lowers commentCount by one (floored at 0) and replaces the
     * row's replies with the list from the server.
     */
    private void onReplyDeleted(long commentId, List<Reply> replyList) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == ITEM_TYPE_IDEA_COMMENT) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentCount--;
                        if (commentCount < 0) {
                            commentCount = 0;
                        }
                        commentItem.update(replyList);
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateTitle();
        }
    }

    /**
     * Positions follow idea_oper_comment_list: 0 deletes only the operator's own comment, 1 and 3
     * call confirmOptCommentDelete with clearReply false and true, 2 blacklists the author, and 4
     * replies unless the comment is the operator's own.
     */
    private void showCommentOptionsOperator(final CommentItem commentItem) {
        if (commentItem == null) {
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        final boolean commentSelf = (commentItem.uid == uid);
        BTDialogV2.showListDialog(CommentListActivity.this,
                R.string.str_operation, getResources().getStringArray(R.array.idea_oper_comment_list), true, new BTDialogV2.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int position) {
                        switch (position) {
                            case 0:
                                if (commentSelf) {
                                    //删除
                                    confirmDeleteComment(commentItem.commentId, commentItem.replyNum);
                                } else {
                                    CommonUI.showTipInfo(CommentListActivity.this, R.string.str_opt_not_mine_tip);
                                    return;
                                }
                                break;
                            case 1:
                                confirmOptCommentDelete(commentItem.commentId, commentItem.replyNum, false);
                                break;
                            case 2:
                                showBTWaittingDialog();
                                BTEngine.singleton().getIdeaMgr().requestBlackUser(commentItem.uid);
                                break;
                            case 3:
                                confirmOptCommentDelete(commentItem.commentId, commentItem.replyNum, true);
                                break;
                            case 4:
                                if (commentSelf) {
                                    CommonUI.showTipInfo(CommentListActivity.this, R.string.str_opt_not_mine_reply_tip);
                                    return;
                                }
                                replyToComment(commentItem);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Confirms first, then sends requestOptCommentDelete with the reply count and clearReply flag;
     * the "/idea/opt/comment/delete" receiver removes the row.
     */
    private void confirmOptCommentDelete(final long commentId, final int replyNum, final boolean clearReply) {
        BTDialogV2.showCommonDialog(CommentListActivity.this,
                R.string.str_prompt, R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getIdeaMgr().requestOptCommentDelete(aid, commentId, replyNum, clearReply);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

}

/*
 * Shows one timeline activity as a scrolling list. The list has a header row (text, owner line,
 * praise button, growth or pregnancy figures, upload state), then photo or video rows, a
 * quick-like row, comment rows and an optional load-more row, each chosen in CommentAdapter from
 * BaseItem.itemType. The rows read the shared mActiItem and mActivity directly, and the list data
 * is the inherited mItems, so both must be filled before updateList builds or refreshes the
 * adapter. Comment entry, replies and the praise operation bar go through AddCommentHelper, while
 * SoftKeyInputHelper reports the keyboard height so the replied comment can be scrolled above it.
 * back() returns one result to the caller and saves unsent comment text under mActId for the next
 * onCreate to restore.
 */
package com.dw.babytime.timeline;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.AddCommentHelper;
import com.dw.babytime.common.AddCommentHelperListener;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.timeline.view.ActiListItemView;
import com.dw.babytime.timeline.view.ActivityCommentItemView;
import com.dw.babytime.timeline.view.BTVideoItem;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TextViewEx;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.facebook.CallbackManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CommentBaseActivity extends BTListBaseActivity implements View.OnClickListener, View.OnTouchListener, AddCommentHelperListener, SoftKeyInputHelper.SoftKeyInputListener {
    /**
     * Values stored in BaseItem.itemType and returned by getItemViewType. getView builds a
     * HeadCommentView, PhotoCommentView, VideoCommentView, QuickLikeView or the inflated more row
     * for the matching value. Every other value, TYPE_COMMENT_TEXT and TYPE_ACTI_AUDIO included,
     * gets a CommentItemView and must then be an ActiListItem.ActCommentItem.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_COMMENT_TEXT = 1;
    protected static final int TYPE_PHOTO = 2;
    protected static final int TYPE_INFO = 3;
    //无TYPE_COMMENT_AUDIO
    protected static final int TYPE_VIDEO = 5;
    protected static final int TYPE_ACTI_AUDIO = 6;
    protected static final int TYPE_QUICK_LIKE = 7;

    /**
     * Activity record handed to AddCommentHelper.updateBabyActivity before comment or praise
     * actions. Photo rows also scan its item list for an audio item, and a null value counts as no
     * audio.
     */
    protected Activity mActivity = null;

    /**
     * Ids read from the launching intent in onCreate; an absent extra leaves 0. mBid is also
     * passed to the comment operation and praise bar calls, and used for the pregnancy and
     * baby-right checks in the header.
     */
    protected long mCid = 0;
    protected long mBid = 0;
    /**
     * Reply target from the "dynamic_reply_to" extra. It is given to the helper in onCreate and
     * given again when checkFromDynamicNeedReply opens the reply box.
     */
    private long mReplyTo;
    protected String mSecret;

    /**
     * Key of the shown activity: the helper restores and saves the draft comment under it, reply
     * and praise calls target it, and back() returns it as the "actId" extra.
     */
    protected long mActId = 0;

    /**
     * True when the intent asks to open straight into a reply. onCreate then requests the
     * keyboard, and checkFromDynamicNeedReply later sets up the reply target.
     */
    private boolean mNeedReply;
    /**
     * Works with mIsModuleSkip and mSkipRight to decide praise visibility: under a module skip,
     * the button is hidden when mSkipRight is 0 or this flag is false.
     */
    protected boolean mSkipVisible = false;

    protected boolean mPause = false;

    private SoftKeyInputHelper mSoftKeyInputHelper;

    protected int mRequestId = 0;

    protected CommentAdapter mAdapter;
    protected List<BaseItem> mCommentItems;
    /**
     * Shared load-more row; hasMore treats a list as having more only when its last element has
     * this type.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);

    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Sent back under the "praise_count" extra when back() finds mDataChanged set.
     */
    protected int mCommentNum = 0;

    protected int mYear;
    protected int mMonth;

    /**
     * List model shared by all row views. HeadCommentView reads it in its constructor, and the
     * media and quick-like rows read its bid, first-time data and likes while binding, so it must
     * be set before updateList creates rows.
     */
    protected ActiListItem mActiItem = null;

    protected boolean mFromMsg = false;
    protected boolean mFromAlbum = false;

    protected AddCommentHelper mAddCommentHelper;
    private CallbackManager mCallbackManager;

    protected int mSkipRight;

    /**
     * Comment id from the "commentId" extra. In the reply flow it becomes the helper's reply
     * comment id, which onSoftKeyInputShow uses to find the row to keep above the keyboard.
     */
    protected long mSelectedCid;

    protected TitleBar mTitleBar;
    private TextView mViewAllView;
    /**
     * Result flags read by back() in this order; only the first one set decides which extras go
     * back to the caller.
     */
    protected boolean mDataChanged = false;
    protected boolean mGrowthChanged = false;
    protected boolean mPgntWeightChanged = false;
    /**
     * Set by onKeyDown for the back key and consumed by onKeyUp, so a back key-up whose key-down
     * did not reach this activity is ignored.
     */
    private boolean mBackKeyDown = false;
    protected boolean mNeedScrollToBottom = false;
    /**
     * -1000 marks an unset range; bindPosition reserves the description's right margin only once
     * this holds another value.
     */
    protected long mRangeId = -1000;
    /**
     * When true, the header description never keeps a right margin, whatever the owner or baby
     * right.
     */
    protected boolean mHasMedia = false;

    protected String mLogTrackInfo;
    protected boolean mIsModuleSkip = false;
    /**
     * Sent as "activity_remove" in back() when mDataChanged or mFromMsg decides the result.
     */
    protected boolean isDelete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen width feeds the image display size computed in prepareFileItem. Both sizes
        // are read once here, so they keep the values from creation.
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);

        Intent intent = getIntent();
        // Every extra below falls back to 0, false or null when the launcher did not set it.
        mSelectedCid = intent.getLongExtra("commentId", 0);

        mNeedReply = intent.getBooleanExtra("dynamic_need_reply", false);
        mReplyTo = intent.getLongExtra("dynamic_reply_to", 0);
        String replyName = intent.getStringExtra("dynamic_reply_name");

        mCid = intent.getLongExtra("lit_class_id", 0);
        mBid = intent.getLongExtra("bid", 0);
        mActId = intent.getLongExtra("actId", 0);
        mSecret = intent.getStringExtra("secret");
        mIsModuleSkip = intent.getBooleanExtra("is_module_skip", false);

        mFromMsg = intent.getBooleanExtra("frommsg", false);
        mFromAlbum = intent.getBooleanExtra("from_album", false);
        mNeedScrollToBottom = intent.getBooleanExtra("need_scroll_to_bottom", false);

        mYear = intent.getIntExtra("year", 0);
        mMonth = intent.getIntExtra("month", 0);

        // The layout must be set before any findViewById below and before the helpers that take
        // the root view.
        setContentView(R.layout.comment);

        View parentView = findViewById(R.id.root);
        mSoftKeyInputHelper = new SoftKeyInputHelper(this);
        // Registers this activity for keyboard show and hide callbacks, which arrive in
        // onSoftKeyInputShow and onSoftKeyInputHide.
        mSoftKeyInputHelper.attach(false, this);
        // Opening into a reply asks the window for a visible keyboard up front. The reply target
        // itself is set later, once rows exist, in checkFromDynamicNeedReply.
        if (mNeedReply) {
            showKeyboardWithResize();
        }

        // The helper owns the comment bar inside the root view. It gets the Facebook
        // CallbackManager that onActivityResult feeds, this activity as its listener, and the
        // initial reply target and name.
        mAddCommentHelper = new AddCommentHelper(this, false);
        mCallbackManager = CallbackManager.Factory.create();
        mAddCommentHelper.setCallbackManager(mCallbackManager);
        mAddCommentHelper.setAddCommentHelperListener(this);
        mAddCommentHelper.setUpParent(parentView);
        mAddCommentHelper.setReplyTo(mReplyTo);
        mAddCommentHelper.setReplyName(replyName);
        mAddCommentHelper.setModuleSkip(mIsModuleSkip);
        mEmpty = (View) findViewById(R.id.empty);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title jumps the list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // Brings back any draft stored under mActId; back() writes one when the comment box is not
        // empty.
        mAddCommentHelper.restoreComment(mActId);
        mAddCommentHelper.resetSavedComment();

        mProgress = findViewById(R.id.progress);

        mListView = (ListView) findViewById(R.id.comment_list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // The transparent spacer footer is added before the timeline footer, so it sits above it
        // at the end of the list.
        addFooterImage();

        View footerView = LayoutInflater.from(this).inflate(R.layout.timeline_footer, null);
        // Passing false for isSelectable makes ListView treat this footer as disabled, so taps on
        // it are not item clicks.
        mListView.addFooterView(footerView, null, false);
        initViewAll();
        // initRecycler installs the recycler listener on mListView, so it must run after the list
        // is found.
        initRecycler();
    }

    /**
     * Runs the reply-on-open flow when mNeedReply is set. The subclass hook scrolls to the chosen
     * comment first, and the rest is posted to the list so it runs on a later pass of the UI
     * thread, once rows can exist.
     */
    protected void checkFromDynamicNeedReply() {
        if (mNeedReply) {
            scrollToSelectComment();
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mAddCommentHelper == null) {
                        return;
                    }
                    String replyName = mAddCommentHelper.getReplyName();
                    EditText commentEt = mAddCommentHelper.getCommentEt();
                    if (commentEt == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(replyName)) {
                        // The hint becomes the str_comment_submit text followed by the reply name
                        // and a colon; with no name the existing hint stays.
                        commentEt.setHint(getResources().getString(R.string.str_comment_submit) + replyName + ":");
                    }
                    // The reply target is set to the shown activity, the selected comment and the
                    // reply-to user before the keyboard scroll is replayed, because
                    // onSoftKeyInputShow looks the row up by the reply comment id.
                    mAddCommentHelper.setReplyActId(mActId);
                    mAddCommentHelper.setReplyCid(mSelectedCid);
                    mAddCommentHelper.setReplyTo(mReplyTo);
                    replayKeyboardShow();

                    if (getCommentView() == null) {//未查询到需要回复的内容，则滑动到最底部
                        try {
                            mListView.setSelection(mAdapter.getCount() - 1);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Repeats the keyboard-shown handling with the last keyboard height the helper recorded for
     * comments. When that height is 0 or less, onSoftKeyInputShow returns without changing
     * anything.
     */
    private void replayKeyboardShow() {
        if (mSoftKeyInputHelper == null) {
            return;
        }
        onSoftKeyInputShow(mSoftKeyInputHelper.getLastHeightForComment());
    }

    private void showKeyboardWithResize() {
        try {
            // Show the soft keyboard and resize the window for it
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the praise button of the header row. When that row is not on screen nothing
     * changes, and the next bind sets visibility again in bindPosition.
     */
    protected void setPraiseVisible(boolean visible) {
        ImageView praiseView = findVisiblePraiseView();
        if (null != praiseView) {
            praiseView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Finds only the praise button of the visible info row. It returns null
     * when that row is scrolled off screen or the list is missing.
     */
    private ImageView findVisiblePraiseView() {
        ImageView praiseView = null;
        if (mListView == null) {
            return null;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_INFO) {
                    int headCount = mListView.getHeaderViewsCount();
                    int startPos = mListView.getFirstVisiblePosition();
                    // The ListView child index is adapter position plus header count minus the
                    // first visible list position. An info row at position 0 with one header and
                    // first visible position 0 is child 1; once the first visible position passes
                    // it, the index is negative and getChildAt gives null.
                    View view = mListView.getChildAt(i - startPos + headCount);
                    // The type check also covers an index that lands on another kind of row; the
                    // loop then moves on, and the method may return null.
                    if (view != null && view instanceof HeadCommentView) {
                        praiseView = ((HeadCommentView) view).getPraiseView();
                        return praiseView;
                    }
                }
            }
        }
        return praiseView;
    }

    /**
     * Adds a transparent spacer of comment_foot_view_height at the bottom of the list, using the
     * list's own AbsListView.LayoutParams type for its size.
     */
    private void addFooterImage() {
        ImageView iv = new ImageView(this);
        iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setBackgroundColor(Color.TRANSPARENT);
        int height = getResources().getDimensionPixelSize(R.dimen.comment_foot_view_height);
        iv.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height));
        mListView.addFooterView(iv);
    }

    /**
     * Touching the comment box hides the operation bar. The reply act id and reply-to are then
     * written back with the values the helper already holds, so the current reply target is kept.
     */
    @Override
    public void onCommentActivityCommentEtTouch() {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setOperBarVisible(false, false);
            mAddCommentHelper.setReplyActId(mAddCommentHelper.getReplyActId());
            mAddCommentHelper.setReplyTo(mAddCommentHelper.getReplyTo());
        }
    }

    /**
     * The overlay fades out on any ACTION_DOWN and returns true for every touch event, so nothing
     * under it receives touches while it is shown.
     */
    private void initViewAll() {
        mViewAllView = (TextView) findViewById(R.id.view_all);
        if (null != mViewAllView) {
            mViewAllView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        updateViewAllVisible(false, null);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Changes the overlay only on a real state change. Showing sets the text and fades it in from
     * INVISIBLE or GONE, and hiding fades it out from VISIBLE. A show request while it is already
     * visible keeps the old text.
     */
    private void updateViewAllVisible(boolean visible, String comment) {
        if (null != mViewAllView) {
            if (visible) {
                if (mViewAllView.getVisibility() == View.INVISIBLE ||
                        mViewAllView.getVisibility() == View.GONE) {
                    mViewAllView.setText(comment);
                    mViewAllView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                    mViewAllView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mViewAllView.getVisibility() == View.VISIBLE) {
                    mViewAllView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                    mViewAllView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Steps the music stream one notch up or down, showing the system volume UI and playing the
     * feedback sound. onKeyUp calls it for the volume keys.
     */
    public void updateVolume(boolean bIncrease) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (bIncrease) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onResume();
        }

        mPause = false;
        // File loading restarts on resume only when the inherited mIsScroll flag says the list is
        // not scrolling.
        if (!mIsScroll)
            startFileLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * Posts the scroll so it runs after pending layout. smoothScrollBy takes y as the pixel
     * distance with a 0 ms duration, so a positive value moves further down the list at once.
     */
    private void scrollListBy(final int x, final int y) {
        if (mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null) {
                        mListView.smoothScrollBy(y, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The callback manager sees every result, cancelled ones included, because it runs before the
     * RESULT_OK check. The comment helper and the two request codes below only see successful
     * results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mCallbackManager) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode != RESULT_OK)
            return;

        if (null != mAddCommentHelper) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 40 finishes this screen when the returned data says the activity was
        // deleted; 187 shows the share success tip.
        if (requestCode == 40) {
            if (data != null) {
                boolean delete = data.getBooleanExtra("act_delete", false);
                if (delete) {
                    finish();
                }
            }
        } else if (requestCode == 187) {
            CommonUI.showTipInfo(this, R.string.str_share_succeed);
        }
    }

    /**
     * Hook wired to the reupload button of the header row through getView; it does nothing here.
     */
    protected void onActivityReUpload() {
    }

    /**
     * Hook wired to the delete button of the header row through getView; it does nothing here.
     */
    protected void onActivityDelete() {
    }

    /**
     * Adapter over the inherited mItems list, which it reads directly on each call. After changing
     * mItems, the caller must run updateList or notifyDataChanged before the list draws again.
     */
    public class CommentAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public CommentAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs each getItemViewType value to be below this count; the type constants
            // in use run from 0 to 7.
            return 9;
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever rows are inserted or removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The item type is the view type, so ListView only passes back a convertView built for
            // the same type.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;

            // Views are built only when nothing is recycled; the binding below then runs for both
            // new and recycled views.
            if (view == null) {
                if (item.itemType == TYPE_INFO) {
                    view = new HeadCommentView(mContext);
                } else if (item.itemType == TYPE_PHOTO) {
                    view = new PhotoCommentView(mContext);
                } else if (item.itemType == TYPE_VIDEO) {
                    view = new VideoCommentView(mContext);
                } else if (item.itemType == TYPE_QUICK_LIKE) {
                    view = new QuickLikeView(mContext);
                } else if (item.itemType == TYPE_MORE) {
                    // The more row is inflated from a layout and keeps its progress bar in a
                    // MoreItemHolder tag, which is read back on each bind. Tapping it runs
                    // onBTMore and so onMore.
                    view = mInflater.inflate(R.layout.list_more, parent, false);
                    view.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBTMore();
                                }
                            });
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else {
                    view = new CommentItemView(mContext);
                }
            }

            if (item.itemType == TYPE_INFO) {
                if (view instanceof HeadCommentView) {
                    HeadCommentView v = (HeadCommentView) view;
                    // bindPosition refreshes margins, owner text, praise visibility, type figures
                    // and upload state. The delete and reupload listeners are set again on every
                    // bind.
                    v.bindPosition(position);
                    v.setDeleteListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActivityDelete();
                        }
                    });
                    v.setReuploadListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActivityReUpload();
                        }
                    });
                }
            } else if (item.itemType == TYPE_PHOTO) {
                BTVideoItem photo = (BTVideoItem) item;
                if (view instanceof PhotoCommentView) {
                    PhotoCommentView v = (PhotoCommentView) view;
                    FileItem fitem = null;
                    // Only the first file of a photo or video item is shown in its row.
                    if (photo.fileItemList != null && !photo.fileItemList.isEmpty()) {
                        fitem = photo.fileItemList.get(0);
                    }
                    // fileData is built lazily on the first bind and reused, so display size and
                    // URLs are computed once per item. If parsing fails, fileData stays null and
                    // the next bind tries again.
                    if (fitem != null && fitem.fileData == null) {
                        prepareFileItem(fitem, photo.first);
                    }
                    // The photo counts as first only when the item is first and the activity also
                    // has an audio item; the ternary equals photo.first && hasActi. A first photo
                    // with audio gives true, which removes the row's top margin.
                    boolean hasActi = mActivity != null && Utils.getActiItem(mActivity.getItemList(), IActivity.ITEM_TYPE_AUDIO) != null;
                    v.bindItem(fitem, position, !photo.first || !hasActi ? false : true);
                    // The gray placeholder is set before the async load, so a recycled row does
                    // not show its previous image while loading.
                    v.setPhotoImage(null);
                    BTImageLoader.loadImage(CommentBaseActivity.this, fitem, v);
                }

            } else if (item.itemType == TYPE_VIDEO) {
                BTVideoItem video = (BTVideoItem) item;
                if (view instanceof VideoCommentView) {
                    VideoCommentView v = (VideoCommentView) view;
                    FileItem fitem = null;
                    if (video.fileItemList != null && !video.fileItemList.isEmpty()) {
                        fitem = video.fileItemList.get(0);
                    }
                    if (fitem != null && fitem.fileData == null) {
                        // Video items always pass true, so the helper's image path and URLs follow
                        // the video cover; photos update them only when marked first.
                        prepareFileItem(fitem, true);
                    }
                    v.bindItem(fitem, position);
                    v.setVideoImage(null);
                    BTImageLoader.loadImage(CommentBaseActivity.this, fitem, v);
                }
            } else if (item.itemType == TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                // The spinner follows the inherited mIsGetMore flag on every bind.
                if (mIsGetMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else if (item.itemType == TYPE_QUICK_LIKE) {
                if (view instanceof QuickLikeView) {
                    // Any exception while binding quick likes is caught, so getView still returns
                    // the row.
                    try{
                        ((QuickLikeView) view).bindQuickLikes(mActiItem);
                    }catch (Exception e){
                    }
                }
            } else {
                if (view instanceof CommentItemView) {
                    // Every other type that reaches here must be an ActiListItem.ActCommentItem,
                    // or this cast throws ClassCastException.
                    ActiListItem.ActCommentItem v = (ActiListItem.ActCommentItem) item;
                    ((CommentItemView) view).bindComment(v);
                }
            }
            return view;
        }
    }

    /**
     * Builds the file item's data from its JSON, then its display size, cache path, download URL
     * and any larger cached copy, and stores them all on the item. Only the first item of an
     * activity also pushes its path and URLs to the comment helper.
     */
    private void prepareFileItem(FileItem item, boolean isFirst) {
        if (item.local) {
            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
        } else {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
        }

        // If the JSON cannot be parsed, nothing else is set, and getView calls this again on the
        // next bind.
        if (item.fileData == null)
            return;

        int fileSize = 0;
        String cacheFile = null;
        String url = null;
        String existedFile = null;
        String existedFileType = null;
        int[] size = null;
        if (item.local) {
            if (item.fileData instanceof LocalFileData) {
                LocalFileData lfd = (LocalFileData) item.fileData;
                // A missing width or height counts as 0. The display size is computed from the
                // screen width less the padding on both sides.
                int mHeight = lfd.getHeight() != null ? lfd.getHeight() : 0;
                int mWidth = lfd.getWidth() != null ? lfd.getWidth() : 0;
                int padding = getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding);
                size = Common.getImageDisplaySize(mScreenWidth, padding, padding, mWidth, mHeight);
                item.displayWidth = size[0];
                item.displayHeight = size[1];
                cacheFile = lfd.getExistFilePath();
            }
        } else if (item.fileData instanceof FileData) {
            FileData fd = (FileData) item.fileData;
            int mHeight = fd.getHeight() != null ? fd.getHeight() : 0;
            int mWidth = fd.getWidth() != null ? fd.getWidth() : 0;
            int padding = getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding);
            size = Common.getImageDisplaySize(mScreenWidth, padding, padding, mWidth, mHeight);
            item.displayWidth = size[0];
            item.displayHeight = size[1];
            // The returned array is read by index: 0 is the download URL, 1 the cache file and 2 a
            // kind string. When that kind is "larger" and index 4 is set, 4 names an existing file
            // and 5 holds its size as decimal text.
            String[] urls = ImageUrlUtil.getFitinImageUrl(fd, item.displayWidth,
                    item.displayHeight, true);
            if (urls != null) {
                url = urls[0];
                cacheFile = urls[1];
                if ("larger".equals(urls[2])) {
                    if (urls[4] != null) {
                        existedFileType = urls[2];
                        existedFile = urls[4];
                        fileSize = Integer.parseInt(urls[5]);
                    }
                }
            }
        }

        // Tall images are capped: when the display width is below the height and getRadio reports
        // more than 2.5 for the size, the height is cut to the width. A 300 by 900 display size
        // with such a ratio becomes 300 by 300.
        if (item.displayWidth < item.displayHeight) {
            float ratio = BTBitmapUtils.getRadio(size);
            if (ratio > 2.5f) {
                item.displayHeight = item.displayWidth;
            }
        }
        item.cachedFile = cacheFile;
        item.url = url;
        item.fileSize = fileSize;
        item.existedFile = existedFile;
        item.existedFileType = existedFileType;
        // Only the first item feeds the comment helper's image path and image URLs.
        if (isFirst && null != mAddCommentHelper) {
            mAddCommentHelper.updateImagePath(cacheFile);
            mAddCommentHelper.updateImageUrl(url);
            mAddCommentHelper.updateImImageUrl(url);
        }
    }

    /**
     * A new adapter is made when isNew is true or none exists yet, which drops every recycled
     * view; otherwise the current adapter is told to redraw.
     */
    protected void updateList(boolean isNew) {
        if (mListView == null)
            return;
        if (isNew || mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * True only when the list's last element has TYPE_MORE. A null list, an empty list or a null
     * last element gives false.
     */
    protected boolean hasMore(List<BaseItem> list) {
        boolean bRet = false;
        if (list != null && !list.isEmpty()) {
            BaseItem item = list.get(list.size() - 1);
            if (item != null && item.itemType == TYPE_MORE) {
                bRet = true;
            }
        }
        return bRet;
    }

    protected void notifyDataChanged() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Video row: shows the cover image sized from the file item and, when the activity has
     * first-time data with an id, a first-time badge. The view itself is the image target for the
     * cover, while mImageTarget receives the badge avatar.
     */
    class VideoCommentView extends LinearLayout implements ITarget {
        private View mContentView;
        private ImageView mFtIconBg;
        private ImageView mFtIcon;
        private TextView mFirstTimeDes;
        private View mFirstTimeZone;
        private ImageView mVideoView;

        public VideoCommentView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.comment_video, this, true);
            mContentView = findViewById(R.id.content);

            mFirstTimeZone = findViewById(R.id.first_time_zone);
            mFirstTimeDes = (TextView) findViewById(R.id.tv_first_time_des);
            mFtIcon = (ImageView) findViewById(R.id.ft_icon);
            mFtIconBg = (ImageView) findViewById(R.id.ft_icon_bg);

            mVideoView = (ImageView) findViewById(R.id.act_video);
            mVideoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
        }

        /**
         * The layout params are cast to FrameLayout.LayoutParams, so act_video must sit in a
         * FrameLayout in comment_video. The cover gets the display size that prepareFileItem
         * stored on the item.
         */
        public void bindItem(FileItem item, int position) {
            Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(mActiItem.bid));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(item.displayWidth, item.displayHeight);
            } else {
                lp.width = item.displayWidth;
                lp.height = item.displayHeight;
            }
            mVideoView.setLayoutParams(lp);
            setItemTopMargin(mContentView, position, TYPE_VIDEO);
            mVideoView.setBackgroundResource(R.drawable.bg_loading_no_border);
            // Here the first-time block needs both first-time data and a first-time id, while the
            // photo row checks only the data, and only at position 0.
            if (null != mActiItem.firstTimeData && null != mActiItem.firstTimeData.getFTid()) {
                prepareFirstTimeAvatar(mActiItem);
                mFirstTimeZone.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mActiItem.firstTimeData.getDes())) {
                    mFirstTimeDes.setText(mActiItem.firstTimeData.getDes());
                } else {
                    mFirstTimeDes.setText("");
                }
                mFtIcon.setImageResource(R.drawable.ic_ft_default);
                // Falls back to the fixed default color when the data gives no color or
                // Color.parseColor rejects the string with an exception.
                int color = 0xFFA0AAC3;
                if (!TextUtils.isEmpty(mActiItem.firstTimeData.getNormalColor())) {
                    try {
                        color = Color.parseColor(mActiItem.firstTimeData.getNormalColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
                // The list item background drawable is tinted with the chosen color before it
                // becomes the badge background.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC);
                mFtIconBg.setImageDrawable(drawable);
                // The badge avatar loads into mImageTarget, separate from this view's own target,
                // so the avatar goes to mFtIcon and the cover to mVideoView.
                BTImageLoader.loadImage(CommentBaseActivity.this, mActiItem.avatarItem, mImageTarget);
            } else {
                mFirstTimeZone.setVisibility(View.GONE);
            }
        }

        /**
         * A null bitmap, from a placeholder, an error or a fresh bind, shows a flat light gray
         * fill instead.
         */
        public void setVideoImage(Bitmap bitmap) {
            if (bitmap != null) {
                mVideoView.setImageBitmap(bitmap);
            } else {
                mVideoView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }

        @Override
        public void loadResult(Object o, int i) {
            // The loader delivers an untyped result, which is cast to Bitmap here; loadPlaceholder
            // and loadError both clear to the gray fill.
            Bitmap bitmap = (Bitmap) o;
            setImageWithIndex(bitmap, i);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            setImageWithIndex((Bitmap) null, i);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            setImageWithIndex((Bitmap) null, i);
        }

        public void setImageWithIndex(Bitmap bitmap, int i) {
            setVideoImage(bitmap);
        }

        /**
         * Target for the first-time avatar: the placeholder is ignored, an error shows the default
         * badge icon, and a result replaces the icon.
         */
        private ITarget<Bitmap> mImageTarget = new ITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap resource, int position) {
                setLoadedImage(resource, position);
            }

            @Override
            public void loadPlaceholder(Drawable placeHolder, int position) {

            }

            @Override
            public void loadError(Drawable errorDrawable, int position) {
                if (mFtIcon != null) {
                    mFtIcon.setImageResource(R.drawable.ic_ft_default);
                }
            }

            public void setLoadedImage(Bitmap bitmap, int position) {
                if (mFtIcon != null) {
                    mFtIcon.setImageBitmap(bitmap);
                }
            }
        };
    }

    /**
     * Photo row: the same badge logic as the video row, but only at list position 0, plus a tap
     * that opens the file through toLargeView.
     */
    class PhotoCommentView extends LinearLayout implements ITarget {
        /**
         * File id of the bound item, kept for the tap handler.
         */
        private long mFileId;
        private ImageView mPhotoView;
        private View mContentView;
        private ImageView mFtIconBg;
        private ImageView mFtIcon;
        private TextView mFirstTimeDes;
        private View mFirstTimeZone;

        public PhotoCommentView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.comment_photo, this, true);

            mFirstTimeZone = findViewById(R.id.first_time_zone);
            mFirstTimeDes = (TextView) findViewById(R.id.tv_first_time_des);
            mFtIcon = (ImageView) findViewById(R.id.ft_icon);
            mFtIconBg = (ImageView) findViewById(R.id.ft_icon_bg);
            mContentView = findViewById(R.id.content);
            mPhotoView = (ImageView) findViewById(R.id.act_photo);
            mPhotoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLargeView(mFileId);
                }
            });
        }

        public void bindItem(FileItem item, int position, boolean isFirstPhoto) {
            Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(mActiItem.bid));
            // The item must not be null here, since its id and display size are read at once.
            mFileId = item.id;
            // The photo view sits in a LinearLayout, so its params are cast to
            // LinearLayout.LayoutParams and resized to the display size.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhotoView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(item.displayWidth, item.displayHeight);
            } else {
                lp.width = item.displayWidth;
                lp.height = item.displayHeight;
            }
            mPhotoView.setLayoutParams(lp);
            // The first photo of an activity with audio gets no top margin at all; any other photo
            // gets the usual margin from setItemTopMargin.
            if (isFirstPhoto && null != mContentView) {
                FrameLayout.LayoutParams contentViewLp = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
                if (contentViewLp == null) {
                    contentViewLp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                contentViewLp.topMargin = 0;
                mContentView.setLayoutParams(contentViewLp);
            } else {
                setItemTopMargin(mContentView, position, TYPE_PHOTO);
            }

            mPhotoView.setBackgroundResource(R.drawable.bg_loading_no_border);
            // The badge shows only when this photo is at adapter position 0 and first-time data
            // exists. Every other position hides it, so recycled rows do not keep it.
            if (position == 0) {
                if (null != mActiItem.firstTimeData) {
                    prepareFirstTimeAvatar(mActiItem);
                    mFirstTimeZone.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mActiItem.firstTimeData.getDes())) {
                        mFirstTimeDes.setText(mActiItem.firstTimeData.getDes());
                    } else {
                        mFirstTimeDes.setText("");
                    }
                    mFtIcon.setImageResource(R.drawable.ic_ft_default);
                    int color = 0xFFA0AAC3;
                    if (!TextUtils.isEmpty(mActiItem.firstTimeData.getNormalColor())) {
                        try {
                            color = Color.parseColor(mActiItem.firstTimeData.getNormalColor());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC);
                    mFtIconBg.setImageDrawable(drawable);
                    BTImageLoader.loadImage(CommentBaseActivity.this, mActiItem.avatarItem, mImageTarget);
                } else {
                    mFirstTimeZone.setVisibility(View.GONE);
                }
            } else {
                mFirstTimeZone.setVisibility(View.GONE);
            }
        }

        public void setPhotoImage(Bitmap bitmap) {
            // CENTER_CROP fills the fixed display size by cropping the bitmap rather than leaving
            // gaps.
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (bitmap != null) {
                mPhotoView.setImageBitmap(bitmap);
            } else {
                mPhotoView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            setImageWithIndex(null, i);
        }

        @Override
        public void loadResult(Object o, int i) {
            Bitmap bitmap = (Bitmap) o;
            setImageWithIndex(bitmap, i);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            setImageWithIndex(null, i);
        }

        /**
         * Every loader callback ends here; a null bitmap gives the gray fill.
         */
        public void setImageWithIndex(Bitmap bitmap, int i) {
            setPhotoImage(bitmap);
        }

        private ITarget<Bitmap> mImageTarget = new ITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap resource, int position) {
                setLoadedImage(resource, position);
            }

            @Override
            public void loadPlaceholder(Drawable placeHolder, int position) {

            }

            @Override
            public void loadError(Drawable errorDrawable, int position) {
                if (mFtIcon != null) {
                    mFtIcon.setImageResource(R.drawable.ic_ft_default);
                }
            }

            public void setLoadedImage(Bitmap bitmap, int position) {
                if (mFtIcon != null) {
                    mFtIcon.setImageBitmap(bitmap);
                }
            }
        };
    }

    /**
     * Linear search of the activity's comments for the first entry whose cid matches. Returns null
     * when the activity, its comment list or a match is missing.
     */
    protected ActiListItem.ActCommentItem getActCommentItem(long actId, long cid) {
        ActiListItem.ActCommentItem act = null;
        if (mActiItem != null && mActiItem.commentList != null) {
            for (int i = 0; i < mActiItem.commentList.size(); i++) {
                ActiListItem.ActCommentItem a = mActiItem.commentList.get(i);
                if (a != null && a.cid == cid) {
                    act = a;
                    break;
                }
            }
        }
        return act;
    }

    /**
     * Sets the top margin of a row's content view. Position 0 always uses
     * acti_comment_content_padding_top; otherwise TYPE_INFO gets 12.5dp, TYPE_ACTI_AUDIO 17dp and
     * every other type 5dp. At density 2.0 these are 25, 34 and 10 pixels; at 1.5 the 12.5dp case
     * gives 18.75, cut to 18 by the int cast. The view's params must be FrameLayout.LayoutParams
     * or null.
     */
    private void setItemTopMargin(View view, int position, int type) {
        if (view != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            if (type == TYPE_INFO) {
                lp.topMargin = position == 0 ?
                        getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top)
                        : (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 12.5f, getResources().getDisplayMetrics());
            } else if (type == TYPE_ACTI_AUDIO) {
                lp.topMargin = position == 0 ?
                        getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top)
                        : (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
            } else {
                lp.topMargin = position == 0 ?
                        getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top)
                        : (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * Touch handler for views that have this activity as their listener. A down on the comment
     * view closes the expression panel and opens the keyboard, yet returns false so the text box
     * still gets the touch. The guide view consumes down, up and move events, so they stop there.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.comment) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setExpressionVisible(false);
                    mAddCommentHelper.showSoftKeyBoard();
                }
            }
            if (v.getId() == R.id.guide) {
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.guide) {
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (v.getId() == R.id.guide) {
                return true;
            }
        }
        return false;
    }

    /**
     * The helper gets the key first, and a true result ends handling. A back key-up acts only
     * after a matching key-down: it closes the overlay first if shown, does nothing more when the
     * helper's checkExpression returns true, and otherwise runs back(). Volume keys step the music
     * stream, and false is still returned for them.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAddCommentHelper != null && mAddCommentHelper.onKeyUp(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mBackKeyDown)
                return false;
            mBackKeyDown = false;
            if (mViewAllView != null && mViewAllView.getVisibility() == View.VISIBLE) {
                updateViewAllVisible(false, null);
                return true;
            }

            if (mAddCommentHelper != null && mAddCommentHelper.checkExpression())
                return false;

            back();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            updateVolume(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateVolume(true);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackKeyDown = true;
        }
        // super still handles the key-down, so only the key-up decides what back does.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the first set flag among mDataChanged, mGrowthChanged, mPgntWeightChanged and mFromMsg
     * decides the result. With mDataChanged and mGrowthChanged both true, the caller gets actId,
     * praise_count and activity_remove but no update_growth. With none set no result is given, so
     * the caller sees RESULT_CANCELED.
     */
    protected void back() {
        if (mDataChanged) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("praise_count", mCommentNum);
            intent.putExtra("activity_remove", isDelete);

            setResult(RESULT_OK, intent);
        } else if (mGrowthChanged) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("update_growth", true);
            setResult(RESULT_OK, intent);
        } else if (mPgntWeightChanged) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("pgnt_weight_data_changed", true);
            setResult(RESULT_OK, intent);
        } else if (mFromMsg) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("activity_remove", isDelete);
            setResult(RESULT_OK, intent);
        }
        // Unsent text is stored under mActId, so the next onCreate for the same activity restores
        // it.
        if (null != mAddCommentHelper) {
            EditText editText = mAddCommentHelper.getCommentEt();
            if (null != editText) {
                String content = editText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    mAddCommentHelper.saveComment(mActId, content);
                }
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called by a photo tap with the bound file id; empty here.
     */
    protected void toLargeView(long fileId) {
    }

    /**
     * Reached from the more row through onBTMore; empty here.
     */
    protected void onMore() {
    }

    /**
     * Returns the view of the comment with the given id. It is null here, which makes
     * onSoftKeyInputShow scroll by 0.
     */
    protected View getCommentView(long actId) {
        return null;
    }

    /**
     * Returns the row being replied to. It is null here, which makes the reply flow select the
     * last row instead.
     */
    protected View getCommentView() {
        return null;
    }

    /**
     * First step of checkFromDynamicNeedReply, run before the posted reply setup; empty here.
     */
    protected void scrollToSelectComment() {
    }

    /**
     * Called by a tap on the video cover; empty here.
     */
    protected void playVideo() {
    }

    /**
     * Stops inherited file loading and detaches the keyboard helper, nulling it so
     * replayKeyboardShow skips it later. Then it lets the comment helper release itself and drops
     * the adapter and the comment list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopFileLoad();
        if (mSoftKeyInputHelper != null) {
            mSoftKeyInputHelper.detach();
            mSoftKeyInputHelper = null;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }

        if (mCommentItems != null) {
            mCommentItems.clear();
            mCommentItems = null;
        }
    }

    /**
     * Comment row: shows the formatted comment and a first-comment icon. It opens the comment
     * operation for the bound comment, passing true for a tap and false for a long press.
     */
    class CommentItemView extends LinearLayout {
        private TextView mCommentText;
        private ImageView mFirstIcon;
        private ActiListItem.ActCommentItem mCommentItem;

        public CommentItemView(final Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.comment_item, this, true);
            mCommentText = (TextView) findViewById(R.id.tv_comment);
            mFirstIcon = (ImageView) findViewById(R.id.iv_comment);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCommentHelper == null) {
                        return;
                    }
                    mAddCommentHelper.updateBabyActivity(mActivity);
                    mAddCommentHelper.showCommentOper(mCommentItem, mActId, mBid, true);
                }
            });
            this.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mAddCommentHelper == null) {
                        return false;
                    }
                    mAddCommentHelper.updateBabyActivity(mActivity);
                    mAddCommentHelper.showCommentOper(mCommentItem, mActId, mBid, false);
                    return false;
                }
            });
        }

        public void bindComment(ActiListItem.ActCommentItem item) {
            mCommentItem = item;
            if (item != null) {
                // Type 0 comments are formatted from the owner name, reply-to name and text; any
                // other type shows the unsupported-comment string. Exceptions and
                // StackOverflowError thrown while formatting are caught, and the row's text is
                // left unchanged.
                if (item.commentType == 0) {
                    try {
                        mCommentText.setText(ActivityCommentItemView.getCommentText(getContext(), item.ownerName,
                                item.replytoName, item.text));
                    } catch (Exception | StackOverflowError e) {
                    }
                } else {
                    mCommentText.setText(R.string.unsupport_comment);
                }
                // INVISIBLE rather than GONE keeps the icon's space, so the text lines up whether
                // or not the comment is first.
                if (item.first) {
                    mFirstIcon.setVisibility(View.VISIBLE);
                } else {
                    mFirstIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Quick-like row with four fixed slots, filled in order from the activity's like types.
     */
    class QuickLikeView extends LinearLayout {
        private View mContentView;

        private View mCuteView;
        private ImageView mCuteIcon;
        private TextView mCuteText;
        private View mLoveView;
        private ImageView mLoveIcon;
        private TextView mLoveText;
        private View mEmbView;
        private ImageView mEmbIcon;
        private TextView mEmbText;
        private View mRisusView;
        private ImageView mRisusIcon;
        private TextView mRisusText;

        public QuickLikeView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.comment_quick_like, this, true);
            mContentView = findViewById(R.id.content);

            mCuteView = mContentView.findViewById(R.id.view_cute);
            mCuteText = (TextView) mCuteView.findViewById(R.id.tv_cute);
            mCuteIcon = (ImageView) mCuteView.findViewById(R.id.iv_cute);
            mLoveView = mContentView.findViewById(R.id.view_love);
            mLoveText = (TextView) mLoveView.findViewById(R.id.tv_love);
            mLoveIcon = (ImageView) mLoveView.findViewById(R.id.iv_love);
            mEmbView = mContentView.findViewById(R.id.view_emb);
            mEmbText = (TextView) mEmbView.findViewById(R.id.tv_emb);
            mEmbIcon = (ImageView) mEmbView.findViewById(R.id.iv_emb);
            mRisusView = mContentView.findViewById(R.id.view_risus);
            mRisusText = (TextView) mRisusView.findViewById(R.id.tv_risus);
            mRisusIcon = (ImageView) mRisusView.findViewById(R.id.iv_risus);
        }

        public void bindQuickLikes(ActiListItem item) {
            if (item != null) {
                if (ActiListItemView.hasQuickLike(item)) {
                    mContentView.setVisibility(View.VISIBLE);
                    // Slot n takes the nth type from getQuickLikeType, or type 0 when the list is
                    // shorter. For types [2, 5] the slots get 2, 5, 0 and 0, each with the likes
                    // of its type. A null type list leaves the slots as they were while the
                    // content shows.
                    List<Integer> likeTypes = ActiListItemView.getQuickLikeType(item.likeList);
                    if (likeTypes != null) {
                        int size = likeTypes.size();
                        int type1 = 0;
                        if (0 < size) {
                            type1 = likeTypes.get(0);
                        }
                        List<ActiListItem.QuickLikeItem> quickLikeItems = ActiListItemView.getQuickLikesByType(item.likeList, type1);
                        ActiListItemView.setQuickLike1(getContext(), mCuteView, mCuteIcon, mCuteText, type1, quickLikeItems);
                        int type2 = 0;
                        if (1 < size) {
                            type2 = likeTypes.get(1);
                        }
                        quickLikeItems = ActiListItemView.getQuickLikesByType(item.likeList, type2);
                        ActiListItemView.setQuickLike1(getContext(), mLoveView, mLoveIcon, mLoveText, type2, quickLikeItems);
                        int type3 = 0;
                        if (2 < size) {
                            type3 = likeTypes.get(2);
                        }
                        quickLikeItems = ActiListItemView.getQuickLikesByType(item.likeList, type3);
                        ActiListItemView.setQuickLike1(getContext(), mEmbView, mEmbIcon, mEmbText, type3, quickLikeItems);
                        int type4 = 0;
                        if (3 < size) {
                            type4 = likeTypes.get(3);
                        }
                        quickLikeItems = ActiListItemView.getQuickLikesByType(item.likeList, type4);
                        ActiListItemView.setQuickLike1(getContext(), mRisusView, mRisusIcon, mRisusText, type4, quickLikeItems);
                    }
                } else {
                    // Without quick likes the whole content hides; a null item changes nothing.
                    mContentView.setVisibility(View.GONE);
                }
            }
        }


    }


    /**
     * Header row for the activity. The constructor sets the description, first-time badge and type
     * figures once from mActiItem. bindPosition runs on each bind and refreshes margins, owner
     * line, praise visibility, figures and upload state.
     */
    class HeadCommentView extends LinearLayout {
        private TextViewEx mDescriptionView;
        private TextView mTimeView;

        private View mContentView;
        private ImageView mPraiseView;
        private ImageView mFtIconBg;
        private ImageView mFtIcon;
        private TextView mFtDesView;
        private View mFirstTimeZone;

        //growth
        private View mHeightWeightView;
        private LinearLayout mGrowthLayout;

        //pre pgnt
        private RelativeLayout mPrePgntLayout;

        //pgnt
        private RelativeLayout mPgntLayout;

        private View mDeleteView;
        private View mReuploadView;
        private View mUploadZone;
        private TextView mUploadStateView;

        public HeadCommentView(Context context) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.comment_head, this, true);

            mContentView = view.findViewById(R.id.content);
            mDescriptionView = (TextViewEx) view.findViewById(R.id.act_description);
            mTimeView = (TextView) view.findViewById(R.id.act_time);
            mPraiseView = (ImageView) view.findViewById(R.id.act_praise);
            TextView mLocationView = (TextView) view.findViewById(R.id.act_location);
            // A praise tap sets the reply activity and opens the helper's operation bar at the
            // button's screen position.
            mPraiseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCommentHelper == null) {
                        return;
                    }
                    mAddCommentHelper.setReplyActId(mActId);
                    int[] location = getPraiseLocation();
                    if (location != null) {
                        mAddCommentHelper.updateBabyActivity(mActivity);
                        mAddCommentHelper.showOperBar(mBid, mActId, location[0], location[1]);
                    }
                }
            });

            mFirstTimeZone = view.findViewById(R.id.first_time_zone);
            mFtDesView = (TextView) view.findViewById(R.id.tv_first_time_des);
            mFtIcon = (ImageView) view.findViewById(R.id.ft_icon);
            mFtIconBg = (ImageView) view.findViewById(R.id.ft_icon_bg);

            mUploadZone = view.findViewById(R.id.upload_zone);
            mUploadStateView = (TextView) view.findViewById(R.id.tv_upload_state);
            mReuploadView = view.findViewById(R.id.tv_reupload);
            mDeleteView = view.findViewById(R.id.tv_delete);

            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);

            // Unsupported activities show a fixed tip with no drawable padding, and no description
            // branch runs.
            if (mActiItem.isUnSupportActivity) {
                mDescriptionView.setText(Common.getUnsupportTip(getContext()));
                mDescriptionView.setVisibility(View.VISIBLE);
                mDescriptionView.setCompoundDrawablePadding(0);
                mDescriptionView.setPadding(0, 0, 0, 0);
            } else {
                if (mActiItem.des != null && !mActiItem.des.equals("")) {
                    // For type 4 the description gets a top drawable: the pregnancy one when mBid
                    // is a pregnancy, otherwise one chosen by baby right or age. The praise button
                    // is hidden.
                    if (mActiItem.actiType == 4) {
                        if (Utils.isPregnancy(mBid)) {
                            mDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_pgnt, 0, 0);
                            mDescriptionView.setCompoundDrawablePadding(bottomMargin);
                            mDescriptionView.setPadding(0, 0, 0, 0);
                        } else {
                            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBid);
                            if (baby != null) {
                                int babyRight = Utils.getBabyRight(baby);
                                // Baby right 2 always gets welcome_1, with drawable padding and no
                                // view padding.
                                if (babyRight == 2) {
                                    mDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_1, 0, 0);
                                    mDescriptionView.setCompoundDrawablePadding(bottomMargin);
                                    mDescriptionView.setPadding(0, 0, 0, 0);
                                } else {
                                    boolean needPadding = false;
                                    // calendarInterval gives years, months and days between the
                                    // activity time and the birthday. 0 years 0 months picks
                                    // welcome_3, and 0 years 1 to 8 months picks welcome_4, both
                                    // with extra padding; a year or more, or more than 8 months,
                                    // picks welcome_1. Example: 0 years 3 months gives welcome_4.
                                    // A negative interval matches no branch and gets the plain
                                    // padding.
                                    ArrayList<Integer> list = BTDateUtils.calendarInterval(mActiItem.time, baby.getBirthday());
                                    if (list != null) {
                                        int year = list.get(0);
                                        int month = list.get(1);
                                        int day = list.get(2);
                                        if (year == 0 && month == 0) {
                                            needPadding = true;
                                            mDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_3, 0, 0);
                                        } else if (year == 0 && month > 0 && month <= 8) {
                                            needPadding = true;
                                            mDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_4, 0, 0);
                                        } else if (year > 0 || month > 8) {
                                            mDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_1, 0, 0);
                                        }
                                    }

                                    if (needPadding) {
                                        // With padding, the drawable gap is twice
                                        // text_photo_distance, and the view gets that distance on
                                        // top and acti_content_bottom_padding below.
                                        int _25Dp = getResources().getDimensionPixelSize(R.dimen.text_photo_distance);
                                        mDescriptionView.setCompoundDrawablePadding(2 * _25Dp);
                                        mDescriptionView.setPadding(0, _25Dp, 0, bottomMargin);
                                    } else {
                                        mDescriptionView.setCompoundDrawablePadding(bottomMargin);
                                        mDescriptionView.setPadding(0, 0, 0, bottomMargin);
                                    }
                                }
                            }
                        }

                        mPraiseView.setVisibility(View.GONE);
                    } else if (mActiItem.actiType == 5) {
                        mDescriptionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_activity_welcome_2, 0, 0);
                        mPraiseView.setVisibility(View.GONE);
                        mDescriptionView.setCompoundDrawablePadding(bottomMargin);
                        mDescriptionView.setPadding(0, 0, 0, 0);
                    } else {
                        // Other types hide praise only under a module skip with mSkipRight 0 or
                        // mSkipVisible false; a skip with right 1 and visible true still shows it.
                        mPraiseView.setVisibility((mIsModuleSkip && (mSkipRight == 0 || !mSkipVisible)) ? View.GONE : View.VISIBLE);
                        mDescriptionView.setCompoundDrawablePadding(0);
                        mDescriptionView.setPadding(0, 0, 0, 0);
                    }
                    mDescriptionView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mActiItem.des)) {
                        try {
                            // The description goes through SmileyParser.addSmileySpans; an
                            // exception there is caught and the text is left as it was.
                            mDescriptionView.setText(SmileyParser.getInstance().addSmileySpans(CommentBaseActivity.this, mActiItem.des, false));
                        } catch (Exception e) {
                        }
                    } else {
                        mDescriptionView.setText("");
                    }
                } else {
                    mDescriptionView.setVisibility(View.GONE);
                }
            }
            // The header shows the first-time badge only for activities with no audio, not of type
            // 1, and with no files.
            if (mActiItem.firstTimeData != null
                    && mActiItem.audioData == null
                    && mActiItem.actiType != 1
                    && (mActiItem.fileItemList == null
                    || mActiItem.fileItemList.size() <= 0)) {
                prepareFirstTimeAvatar(mActiItem);
                mFirstTimeZone.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mActiItem.firstTimeData.getDes())) {
                    mFtDesView.setText(mActiItem.firstTimeData.getDes());
                } else {
                    mFtDesView.setText("");
                }
                mFtIcon.setImageResource(R.drawable.ic_ft_default);
                int color = 0xFFA0AAC3;
                if (!TextUtils.isEmpty(mActiItem.firstTimeData.getNormalColor())) {
                    try {
                        color = Color.parseColor(mActiItem.firstTimeData.getNormalColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC);
                mFtIconBg.setImageDrawable(drawable);
                BTImageLoader.loadImage(CommentBaseActivity.this, mActiItem.avatarItem, mImageTarget);
            } else {
                mFirstTimeZone.setVisibility(View.GONE);
            }

            // The location line is always cleared and hidden in this row.
            mLocationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mLocationView.setVisibility(View.GONE);

            mHeightWeightView = view.findViewById(R.id.height_weight);
            mGrowthLayout = (LinearLayout) findViewById(R.id.act_growth_ll);
            mPrePgntLayout = (RelativeLayout) findViewById(R.id.act_pre_pgnt_rl);
            mPgntLayout = (RelativeLayout) findViewById(R.id.act_pgnt_rl);

            // Type figures are bound once here and again on every bindPosition.
            bindActiType();
        }

        /**
         * With actState above 0, the time line gives way to the upload zone. States 1 and any
         * unlisted value show the wait text, 2 the uploading text, and 3 and 6 the failed text
         * with delete and reupload buttons. State 5 shows delete, then the wait text when the
         * network is up, or the failed text plus reupload when it is not. actState 0 or below
         * shows the time line and hides the zone.
         */
        private void updateUploadState(ActiListItem act) {
            if (act != null) {
                if (act.actState > 0) {
                    BTViewUtils.setViewGone(mTimeView);
                    BTViewUtils.setViewVisible(mUploadZone);
                    if (act.actState == 1) {
                        BTViewUtils.setViewVisible(mUploadStateView);
                        BTViewUtils.setViewGone(mDeleteView);
                        BTViewUtils.setViewGone(mReuploadView);
                        mUploadStateView.setText(R.string.upload_wait);
                    } else if (act.actState == 2) {
                        BTViewUtils.setViewVisible(mUploadStateView);
                        BTViewUtils.setViewGone(mDeleteView);
                        BTViewUtils.setViewGone(mReuploadView);
                        mUploadStateView.setText(R.string.uploading_to_wait);
                    } else if (act.actState == 3
                            || act.actState == 6) {
                        BTViewUtils.setViewVisible(mDeleteView);
                        BTViewUtils.setViewVisible(mReuploadView);
                        BTViewUtils.setViewVisible(mUploadStateView);
                        mUploadStateView.setText(R.string.upload_failed);
                    } else if (act.actState == 5) {
                        BTViewUtils.setViewVisible(mDeleteView);
                        if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                            mUploadStateView.setText(R.string.upload_wait);
                        } else {
                            BTViewUtils.setViewVisible(mReuploadView);
                            mUploadStateView.setText(R.string.upload_failed);
                        }
                    } else {
                        BTViewUtils.setViewVisible(mUploadStateView);
                        BTViewUtils.setViewGone(mDeleteView);
                        BTViewUtils.setViewGone(mReuploadView);
                        mUploadStateView.setText(R.string.upload_wait);
                    }
                } else {
                    BTViewUtils.setViewVisible(mTimeView);
                    BTViewUtils.setViewGone(mUploadZone);
                }
            }
        }

        /**
         * Type 3 shows growth figures and type 8 pregnancy weight, split by weight type: 1 goes to
         * the pre-pregnancy block and any other type to the pregnancy block. A type 8 activity
         * with no weight or weight type leaves the block as it was, and any other activity type
         * hides it.
         */
        private void bindActiType() {
            if (mActiItem == null) {
                return;
            }
            if (mActiItem.actiType == 3) {
                bindGrowth(mActiItem);
            } else if (mActiItem.actiType == 8) {
                if (mActiItem.pregnantWeight != null && mActiItem.pregnantWeight.getType() != null) {
                    if (mActiItem.pregnantWeight.getType().intValue() == 1) {
                        bindPrePgnt(mActiItem);
                    } else {
                        bindPgnt(mActiItem);
                    }
                }
            } else {
                mHeightWeightView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the growth block, hides both pregnancy blocks, then fills the height, weight and
         * head rows from growthData. A missing or non-positive value hides that row, and a change
         * text of "--" hides its unit label. Any exception is printed, and the remaining rows stay
         * as they were.
         */
        private void bindGrowth(ActiListItem item) {
            if (item == null) {
                return;
            }

            RelativeLayout currentHeight = (RelativeLayout) findViewById(R.id.act_growth_height_rl);
            MonitorTextView currentHeightText = (MonitorTextView) findViewById(R.id.act_growth_height_tv);
            MonitorTextView recentHeightText = (MonitorTextView) findViewById(R.id.act_growth_change_height_tv);
            MonitorTextView recentHeightCmText = (MonitorTextView) findViewById(R.id.act_growth_height_change_cm_tv);
            RelativeLayout currentWeight = (RelativeLayout) findViewById(R.id.act_growth_weight_rl);
            MonitorTextView currentWeightText = (MonitorTextView) findViewById(R.id.act_growth_weight_tv);
            MonitorTextView recentWeightText = (MonitorTextView) findViewById(R.id.act_growth_change_weight_tv);
            MonitorTextView recentWeightCmText = (MonitorTextView) findViewById(R.id.act_growth_change_weight_cm_tv);
            MonitorTextView recentWeightKgText = (MonitorTextView) findViewById(R.id.act_growth_change_weight_kg_tv);
            RelativeLayout currentHwid = (RelativeLayout) findViewById(R.id.act_growth_head_circ_rl);
            MonitorTextView currentHwidText = (MonitorTextView) findViewById(R.id.act_growth_head_circ_tv);
            MonitorTextView recentHwidText = (MonitorTextView) findViewById(R.id.act_growth_change_head_circ_tv);
            MonitorTextView recentHwidCmText = (MonitorTextView) findViewById(R.id.act_growth_change_head_circ_cm_tv);

            BTViewUtils.setViewVisible(mHeightWeightView);
            BTViewUtils.setViewVisible(mGrowthLayout);
            BTViewUtils.setViewGone(mPrePgntLayout);
            BTViewUtils.setViewGone(mPgntLayout);

            if (item.growthData != null) {
                try {
                    float height = item.growthData.getHeight() != null ? item.growthData.getHeight() : 0;
                    float weight = item.growthData.getWeight() != null ? item.growthData.getWeight() : 0;
                    float hwid = item.growthData.getHead() != null ? item.growthData.getHead() : 0;
                    float heightDiffer = item.heightDiffer;
                    float weightDiffer = item.weightDiffer;
                    float hwidDiffer = item.hwDiffer;

                    if (height <= 0) {
                        BTViewUtils.setViewGone(currentHeight);
                    } else {
                        BTViewUtils.setViewVisible(currentHeight);
                        currentHeightText.setText(GrowthMgr.getHeightStr(getContext(), height));
                        recentHeightText.setText(GrowthMgr.getHeightChangeStr(getContext(), item.heightDiffType, heightDiffer));
                        if ("--".equals(recentHeightText.getText().toString().trim())) {
                            BTViewUtils.setViewGone(recentHeightCmText);
                        } else {
                            BTViewUtils.setViewVisible(recentHeightCmText);
                        }
                    }
                    if (weight <= 0) {
                        BTViewUtils.setViewGone(currentWeight);
                    } else {
                        BTViewUtils.setViewVisible(currentWeight);
                        currentWeightText.setText(GrowthMgr.getBabyWeightStr(getContext(), weight));
                        recentWeightText.setText(GrowthMgr.getBabyWeightChangeStr(getContext(), item.weightDiffType, weightDiffer));
                        if ("--".equals(recentWeightText.getText().toString().trim())) {
                            BTViewUtils.setViewGone(recentWeightKgText);
                            BTViewUtils.setViewGone(recentWeightCmText);
                        } else {
                            BTViewUtils.setViewVisible(recentWeightKgText);
                            // The weight row shows the kg label and makes the cm label invisible,
                            // so the cm label keeps its space.
                            BTViewUtils.setViewInVisible(recentWeightCmText);
                        }
                    }
                    if (hwid <= 0) {
                        BTViewUtils.setViewGone(currentHwid);
                    } else {
                        BTViewUtils.setViewVisible(currentHwid);
                        // Head size reuses the height formatting and the height change string.
                        currentHwidText.setText(GrowthMgr.getHeightStr(getContext(), hwid));
                        recentHwidText.setText(GrowthMgr.getHeightChangeStr(getContext(), item.hwidthDiffType, hwidDiffer));
                        if ("--".equals(recentHwidText.getText().toString().trim())) {
                            BTViewUtils.setViewGone(recentHwidCmText);
                        } else {
                            BTViewUtils.setViewVisible(recentHwidCmText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Shows the pre-pregnancy block. Values are written only for weight type 1 with both
         * height and weight above 0; otherwise the texts keep what they had.
         */
        private void bindPrePgnt(ActiListItem item) {
            if (item == null) {
                return;
            }

            MonitorTextView preHeightText = (MonitorTextView) findViewById(R.id.act_pre_pgnt_height_tv);
            MonitorTextView preWeightText = (MonitorTextView) findViewById(R.id.act_pre_pgnt_weight_tv);

            BTViewUtils.setViewVisible(mHeightWeightView);
            BTViewUtils.setViewGone(mGrowthLayout);
            BTViewUtils.setViewVisible(mPrePgntLayout);
            BTViewUtils.setViewGone(mPgntLayout);
            if (item.pregnantWeight == null ||
                    item.pregnantWeight.getType() == null ||
                    item.pregnantWeight.getType().intValue() != 1) {
                return;
            }
            PregnantWeight data = item.pregnantWeight;
            float height = data.getHeight() == null ? 0 : data.getHeight().intValue();
            float weight = data.getWeight() == null ? 0 : data.getWeight().intValue();
            if (height > 0 && weight > 0) {
                preHeightText.setText(GrowthMgr.getHeightStr(getContext(), height));
                preWeightText.setText(GrowthMgr.getWeightStr(getContext(), weight));
            }
        }

        /**
         * Shows the pregnancy block; figures are written only for weight type 0. Current weight,
         * the recent change and the total change are formatted, and each change of "--" hides its
         * kg label.
         */
        private void bindPgnt(ActiListItem item) {
            if (item == null) {
                return;
            }

            MonitorTextView currentWeightText = (MonitorTextView) findViewById(R.id.act_pgnt_weight_tv);
            MonitorTextView recentWeightText = (MonitorTextView) findViewById(R.id.act_pgnt_change_recent_weight_tv);
            MonitorTextView totalWeightText = (MonitorTextView) findViewById(R.id.act_pgnt_change_total_weight_tv);
            MonitorTextView recentWeightKgText = (MonitorTextView) findViewById(R.id.act_pgnt_change_recent_weight_kg_tv);
            MonitorTextView totalWeightKgText = (MonitorTextView) findViewById(R.id.act_pgnt_change_total_weight_kg_tv);

            BTViewUtils.setViewVisible(mHeightWeightView);
            BTViewUtils.setViewGone(mGrowthLayout);
            BTViewUtils.setViewGone(mPrePgntLayout);
            BTViewUtils.setViewVisible(mPgntLayout);
            if (item.pregnantWeight == null ||
                    item.pregnantWeight.getType() == null ||
                    item.pregnantWeight.getType().intValue() != 0) {
                return;
            }
            float weight = item.pregnantWeight.getWeight() == null ? 0 : item.pregnantWeight.getWeight().intValue();
            currentWeightText.setText(GrowthMgr.getWeightStr(getContext(), weight));
            recentWeightText.setText(GrowthMgr.getWeightChangeStr(getContext(), item.weightDiffType, item.weightDiffer));
            totalWeightText.setText(GrowthMgr.getWeightChangeStr(getContext(), item.pgntTotalWeightDiffType, item.pgntTotalWeightDiffer));
            if ("--".equals(recentWeightText.getText().toString().trim())) {
                BTViewUtils.setViewGone(recentWeightKgText);
            } else {
                BTViewUtils.setViewVisible(recentWeightKgText);
            }
            if ("--".equals(totalWeightText.getText().toString().trim())) {
                BTViewUtils.setViewGone(totalWeightKgText);
            } else {
                BTViewUtils.setViewVisible(totalWeightKgText);
            }
        }

        /**
         * Gives the description a 21dp right margin only when there is no media, the baby right is
         * 1 or the current user owns the activity, and mRangeId is set; otherwise the margin is 0.
         * Layout params are written only when the margin changes, so binds that change nothing do
         * not request layout.
         */
        public void bindPosition(int position) {
            int right_margin = ScreenUtils.dp2px(CommentBaseActivity.this, 21);
            setItemTopMargin(mContentView, position, TYPE_INFO);
            if (mHasMedia) {
                if (mDescriptionView != null) {
                    LayoutParams lp = (LayoutParams) mDescriptionView.getLayoutParams();
                    if (lp != null && lp.rightMargin != 0) {
                        lp.rightMargin = 0;
                        mDescriptionView.setLayoutParams(lp);
                    }
                }
            } else if ((Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(mActiItem.bid)) == 1 ||
                    mActiItem.ownerId == BTEngine.singleton().getUserMgr().getUID())
                    && mRangeId != -1000) {
                if (mDescriptionView != null) {
                    LayoutParams lp = (LayoutParams) mDescriptionView.getLayoutParams();
                    if (lp != null && lp.rightMargin != right_margin) {
                        lp.rightMargin = right_margin;
                        mDescriptionView.setLayoutParams(lp);
                    }
                }
            } else if (mDescriptionView != null) {
                LayoutParams lp = (LayoutParams) mDescriptionView.getLayoutParams();
                if (lp != null && lp.rightMargin != 0) {
                    lp.rightMargin = 0;
                    mDescriptionView.setLayoutParams(lp);
                }
            }
            if (mActiItem == null) {
                return;
            }
            updateOwnerText();

            // Types 4 and 5 never show praise; others follow the module-skip rule.
            if (mActiItem.actiType == 4) {
                mPraiseView.setVisibility(View.GONE);
            } else if (mActiItem.actiType == 5) {
                mPraiseView.setVisibility(View.GONE);
            } else {
                mPraiseView.setVisibility((mIsModuleSkip && (mSkipRight == 0 || !mSkipVisible)) ? View.GONE : View.VISIBLE);
            }

            bindActiType();
            updateUploadState(mActiItem);
        }

        /**
         * The owner and time line shows only for activities that are not type 4 and not in an
         * upload state; an empty string keeps the old text.
         */
        public void updateOwnerText() {
            if (mActiItem == null) {
                return;
            }
            if (mActiItem.actiType != 4
                    && mActiItem.actState <= 0) {
                mTimeView.setVisibility(View.VISIBLE);
                String timeStr = ActiListItem.getActOwnerString(getContext(), mActiItem.ownerName, mActiItem.createTime);
                if (!TextUtils.isEmpty(timeStr)) {
                    mTimeView.setText(timeStr);
                }
            } else {
                mTimeView.setVisibility(View.GONE);
            }
        }

        /**
         * Always returns a two-element array of screen coordinates, left as 0, 0 when there is no
         * praise view.
         */
        public int[] getPraiseLocation() {
            int[] location = new int[2];
            if (mPraiseView != null) {
                mPraiseView.getLocationOnScreen(location);
            }
            return location;
        }

        public ImageView getPraiseView() {
            return mPraiseView;
        }

        private ITarget<Bitmap> mImageTarget = new ITarget<Bitmap>() {
            @Override
            public void loadResult(Bitmap resource, int position) {
                setLoadedImage(resource, position);
            }

            @Override
            public void loadPlaceholder(Drawable placeHolder, int position) {

            }

            @Override
            public void loadError(Drawable errorDrawable, int position) {
                if (mFtIcon != null) {
                    mFtIcon.setImageResource(R.drawable.ic_ft_default);
                }
            }

            public void setLoadedImage(Bitmap bitmap, int position) {
                if (mFtIcon != null) {
                    mFtIcon.setImageBitmap(bitmap);
                }
            }
        };

        public void setDeleteListener(final OnClickListener listener) {
            if (null != mDeleteView) {
                mDeleteView.setOnClickListener(listener);
            }
        }

        public void setReuploadListener(final OnClickListener listener) {
            if (null != mReuploadView) {
                mReuploadView.setOnClickListener(listener);
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return null;
    }

    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * Fills the activity's first-time avatar item from the small icon data. A string containing
     * "http" is used as the URL; anything else is used as JSON for the file item. The item is made
     * once and reused, and its display size comes from the timeline first-time dimens. Nothing
     * happens without icon data.
     */
    private void prepareFirstTimeAvatar(ActiListItem act) {
        if (act == null || act.firstTimeData == null || TextUtils.isEmpty(act.firstTimeData.getSmallIconData())) {
            return;
        }
        if (act.avatarItem == null) {
            act.avatarItem = new FileItem(act.itemType, 0, 1, act.key);
        }
        if (act.firstTimeData.getSmallIconData().contains("http")) {
            act.avatarItem.url = act.firstTimeData.getSmallIconData();
        } else {
            act.avatarItem.gsonData = act.firstTimeData.getSmallIconData();
        }
        act.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_width);
        act.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_height);
    }

    /**
     * Scrolls the list so the comment being replied to ends above the comment bar. Its bottom in
     * window terms is its screen top plus measured height, less the status bar; the scroll is that
     * bottom minus the keyboard height plus the bar height. Example: top 1500, height 100 and
     * status bar 60 give 1540; keyboard 800 and bar 120 give a scroll of 860 pixels. With no
     * comment view the scroll is 0, but the cursor and bar still show.
     */
    @Override
    public void onSoftKeyInputShow(int keyboardHeight) {
        if (mAddCommentHelper == null) {
            return;
        }
        if (keyboardHeight <= 0) {
            return;
        }

        int movedHeightToHeaderViewBottom = 0;
        View commentView = getCommentView(mAddCommentHelper.getReplyCid());
        if (commentView != null) {
            final int[] commentViewLoc = new int[2];
            commentView.getLocationOnScreen(commentViewLoc);
            final int commentViewBottom = commentViewLoc[1] + commentView.getMeasuredHeight()
                    - ScreenUtils.getStatusBarHeight(this);
            movedHeightToHeaderViewBottom = commentViewBottom - keyboardHeight
                    + mAddCommentHelper.getCommentBarHeight();
        }
        mAddCommentHelper.setEditCursorVisible(true);
        mAddCommentHelper.setCommentBarVisible(true);
        scrollListBy(0, movedHeightToHeaderViewBottom);
    }

    /**
     * Keyboard hiding is only passed on to the helper.
     */
    @Override
    public void onSoftKeyInputHide() {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.onKeyboardHidden();
    }

    /**
     * These helper callbacks need no action on this screen and are left empty.
     */
    @Override
    public void editActivity(long actId) {
    }

    @Override
    public void addQuickLike(int type) {
    }

    @Override
    public void addComment(long actId, long replyTo, String replyName) {
    }

    @Override
    public void initShareUrl(long actId) {
    }

    @Override
    public void setMainBottomBarVisible(boolean show) {
    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible() {
    }

    /**
     * The helper shows or hides the full-text overlay through this, with the title as its text.
     */
    @Override
    public void setCommentOverlayVisible(boolean show, String title) {
        updateViewAllVisible(show, title);
    }

    @Override
    public void onBTMore() {
        onMore();
    }

    // Reflection handles used on API 14/15 to release the display lists of recycled views
    private Field mDisplayListField;
    private Field mBitmapsField;
    private Method mInvalidateMethod;
    private Method mClearMethod;

    /**
     * On API 14 and 15 only, looks up the view display list field, its invalidate method, its
     * bitmap list and List.clear. A failing lookup is printed and leaves the handles after it
     * null, which releaseDisplayList checks. On every API, photo rows moved to the scrap heap drop
     * their bitmap for the gray fill and drop their drawing cache.
     */
    private void initRecycler() {
        if (android.os.Build.VERSION.SDK_INT == 14 || android.os.Build.VERSION.SDK_INT == 15) {
            try {
                mDisplayListField = View.class.getDeclaredField("mDisplayList");
                Class<?> clazz = Class.forName("android.view.GLES20DisplayList");
                mInvalidateMethod = clazz.getDeclaredMethod("invalidate");
                mBitmapsField = clazz.getDeclaredField("mBitmaps");
                mClearMethod = List.class.getDeclaredMethod("clear");

                mDisplayListField.setAccessible(true);
                mInvalidateMethod.setAccessible(true);
                mBitmapsField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof PhotoCommentView) {
                    ((PhotoCommentView) view).setPhotoImage(null);
                    view.destroyDrawingCache();
                    // On 14 and 15, the row's display list and those of all its children are
                    // released as well.
                    if (android.os.Build.VERSION.SDK_INT == 14 || android.os.Build.VERSION.SDK_INT == 15) {
                        releaseDisplayList(view);
                        releaseChildViews((ViewGroup) view);
                    }
                }
            }
        });
    }

    /**
     * Walks every child depth first, releasing each one's display list and recursing into nested
     * groups.
     */
    private void releaseChildViews(ViewGroup viewGroup) {
        int childrenCount = viewGroup.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view != null) {
                releaseDisplayList(view);
                if (view instanceof ViewGroup) {
                    releaseChildViews((ViewGroup) view);
                }
            }
        }
    }

    /**
     * Reads the view's display list, invalidates it, then clears its bitmap list, stopping when a
     * needed handle or value is null. The handles are copied to locals first. Each reflective
     * failure is printed, and only the steps that need its result are skipped.
     */
    private void releaseDisplayList(View view) {
        Field displayListField = mDisplayListField;
        Field bitmapsField = mBitmapsField;
        Method invalidateMethod = mInvalidateMethod;
        Method clearMethod = mClearMethod;

        if (displayListField == null || invalidateMethod == null) {
            return;
        }
        Object displayList = null;
        try {
            displayList = displayListField.get(view);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (displayList == null) {
            return;
        }
        try {
            invalidateMethod.invoke(displayList);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        if (bitmapsField == null || clearMethod == null) {
            return;
        }
        Object mBitmaps = null;

        try {
            mBitmaps = bitmapsField.get(displayList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mBitmaps == null) {
            return;
        }
        try {
            clearMethod.invoke(mBitmaps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

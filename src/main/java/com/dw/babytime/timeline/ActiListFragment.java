/*
 * A base list fragment for a baby's activity timeline. It turns the shared mItems list (activity
 * rows, stats, history, clear, add-photo and "more" rows) into views through the inner
 * TimelineAdapter. It keeps the comments and quick likes held in memory in step with ActivityMgr
 * calls and with message-bus replies. It drives one AddCommentHelper for the operation bar, the
 * comment bar and keyboard scrolling, and opens photo and video viewers. Calls must follow the
 * fragment lifecycle: onCreate measures the screen, onActivityCreated builds the helper, and init,
 * initRoot and initCommentViewAll need the list and root views. Many protected hooks do nothing or
 * return defaults here, so page-specific behavior comes from overrides.
 */
package com.dw.babytime.timeline;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.base.BaseListFragment;
import com.dw.babytime.common.AddCommentHelper;
import com.dw.babytime.common.AddCommentHelperListener;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.media.largeview.DeleteLargeViewActivity;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.timeline.view.ActiListItemView;
import com.dw.babytime.timeline.view.ActiLocalListItemView;
import com.dw.babytime.timeline.view.ActiStatItemView;
import com.dw.babytime.timeline.view.ActivityStatItemView;
import com.dw.babytime.timeline.view.OnPhotoClickListener;
import com.dw.babytime.util.BTActivityUtils;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTVideoUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.BabyAgeCalculateUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.util.language.DateConverter;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.facebook.CallbackManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements the row-view callbacks so each ActiListItemView or ActiLocalListItemView built in
 * getView reports photo, operation, comment, upload, reupload and secret-tip events here. It also
 * implements AddCommentHelperListener, so the helper can call addComment, addQuickLike,
 * initShareUrl and the visibility hooks below.
 */
public class ActiListFragment extends BaseListFragment implements
        AddCommentHelperListener,
        ActiListItemView.OnShowOperListener,
        ActiListItemView.OnCommentClickListener,
        ActiListItemView.OnUploadPhotoClickListener,
        ActiListItemView.OnSecretTipClickListener,
        ActiListItemView.OnReuploadListener,
        ActiLocalListItemView.OnPhotoClickListener,
        OnPhotoClickListener{
    /**
     * Page kinds compared against getPageType(). The base getPageType returns -1, which equals
     * none of these, so the page-specific branches in getView and showPhotoViewer only run when an
     * override returns one of these values.
     */
    public static final int PAGE_TIMELINE = 0;
    public static final int PAGE_TIMELINE_CELL = 1;
    public static final int PAGE_UPLOAD = 2;
    public static final int PAGE_TIMELINE_LOCAL = 3;
    public static final int PAGE_TIMELINE_SEARCH = 4;

    /**
     * Row kinds kept in BaseItem.itemType and returned unchanged as adapter view types.
     * getViewTypeCount reports 8, so every value stored in itemType must stay within 0..7.
     */
    protected static final int TYPE_ACTI = 0;
    protected static final int TYPE_STAT = 1;
    protected static final int TYPE_MORE = 2;
    protected static final int TYPE_HISTORY = 3;
    protected static final int TYPE_ALL = 4;
    protected static final int TYPE_CLEAN = 5;
    protected static final int TYPE_ADD_PHOTO = 7;
    /**
     * Fraction of the screen height used as the switch line in changeTitleByScroll: a dated row
     * whose top is above mScreenHeight times this fraction sets the title. The 0.25 variant is
     * chosen when the integer ratio of height to width is at least 2.
     */
    protected static final float POSITION_TO_CHANGE_DATE = 1f/3;
    protected static final float POSITION_TO_CHANGE_DATE_LONG = 0.25f;

    /**
     * Screen size and layout sizes in pixels, read once in onCreate and handed to each row's
     * setInfo to lay out its photo grid.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mActiLeftMargin;
    protected int mActiRightMargin;
    protected int mActiPhotoSpace;
    /**
     * Inner adapter that reads mItems directly. Edits to mItems made in this class are followed by
     * notifyDataChanged, which does nothing unless overridden.
     */
    protected TimelineAdapter mAdapter;
    protected Date mBirthday;
    /**
     * Created in onActivityCreated, so it is null before that point and stays null when no BT
     * activity is attached. Most methods check for null first; initShareUrl assumes it is already
     * set.
     */
    protected AddCommentHelper mAddCommentHelper;
    protected TextView mViewAllTv;
    /**
     * Shared load-more row of type TYPE_MORE. getBTItemMoreType reports the same type, and getView
     * binds such rows through a MoreItemHolder.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    /**
     * Set by onPause and cleared by onResume. The comment-delete receiver reads it so that errors
     * are only shown while the fragment is in the foreground.
     */
    protected boolean mPause = false;
    protected TitleBar mTitleBar;
    protected ImageView mTitleBarBg;
    /**
     * Id of the baby being shown. Each ActivityMgr.findActivity call here is keyed by it, and the
     * large view and video player receive it.
     */
    protected long mCurBid;
    /**
     * Passed unchanged to ActivityMgr.addQuickLike and replyComment together with the activity.
     */
    protected int mYear;
    protected int mMonth;
    protected boolean mDataChanged = false;
    protected BabyData mCurrentBaby = null;
    protected int mDataAskRequestId = 0;
    private CallbackManager callbackManager;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());

        Resources rs = getResources();
        mActiLeftMargin = rs.getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        mActiRightMargin = rs.getDimensionPixelSize(R.dimen.acti_content_right_padding);
        mActiPhotoSpace = rs.getDimensionPixelSize(R.dimen.time_line_photo_margin);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a host BT activity the helper is never created, and the null checks elsewhere
        // turn the comment and like features into no-ops.
        if (getBTActivity() == null) {
            return;
        }
        mAddCommentHelper = new AddCommentHelper(getBTActivity(),this instanceof TimelineFragment);
        if (getTabActivity() != null) {
            callbackManager = getTabActivity().getCallbackManager();
        } else if(getActivity() != null && getActivity() instanceof ActiListContainerActivity) {
            callbackManager = ((ActiListContainerActivity) getActivity()).getCallbackManager();
        } else {
            callbackManager = CallbackManager.Factory.create();
        }
        mAddCommentHelper.setCallbackManager(callbackManager);
        mAddCommentHelper.setAddCommentHelperListener(this);
        mAddCommentHelper.setTimeline(true);
    }

    /**
     * On API 21 and up, sizes the title background to the title bar height plus the status bar
     * height, and moves the title bar down by the status bar height. The bar's content then sits
     * below the status bar while the background covers both areas. The background starts at alpha
     * 0.
     */
    protected void layoutTimelineTitle() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Both views are looked up elsewhere; when either is missing nothing is laid out.
        if (mTitleBarBg == null || mTitleBar == null) {
            return;
        }
        mTitleBarBg.setAlpha(0);
        int statusHeight = ScreenUtils.getStatusBarHeight(getContext());
        int titleBarH = getResources().getDimensionPixelSize(R.dimen.title_bar_height) + statusHeight;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTitleBarBg.getLayoutParams();
        lp.height = titleBarH;

        mTitleBarBg.setLayoutParams(lp);
        mTitleBarBg.setVisibility(View.VISIBLE);
        lp = (FrameLayout.LayoutParams) mTitleBar.getLayoutParams();
        lp.topMargin = statusHeight;

        mTitleBar.setLayoutParams(lp);
    }

    /**
     * 根据滑动实时更新title标题
     *
     * @param firstVisibleItem  第一屏展示view，在mListView的所在子view的位置
     * @param visibleItemCount  当前屏幕总共展示的view的个数，在mListView上的所有子顶层view的个数
     */
    protected void changeTitleByScroll(int firstVisibleItem, int visibleItemCount) {
        if (mTitleBar == null) {
            return;
        }
        // Header views occupy the first list positions, so adapter indexes are list positions
        // minus headerCount throughout this method.
        int headerCount = mListView.getHeaderViewsCount();
        // Integer division: a 1080 by 2340 screen gives 2, so the 0.25 line is used. A 1080 by
        // 1920 screen gives 1, so the 1/3 line is used, which is 640 pixels.
        float positionToChangeData = mScreenHeight / mScreenWidth >= 2 ? POSITION_TO_CHANGE_DATE_LONG : POSITION_TO_CHANGE_DATE;
        if (mItems == null || mItems.size() <= 0) {
            return;
        }
        // Any exception during the scan, such as a cast or list access failure, is printed, and
        // the title keeps its previous text.
        try {
            if (firstVisibleItem < headerCount) {//mListView的第一个展示view为mList的header
                if (firstVisibleItem + visibleItemCount > headerCount) {//mListView上展示的子view包括mListView的mheader
                    // index is the adapter position of the bottom visible row. The loop walks
                    // upward over the non-header rows, pairing item index-i with child
                    // visibleItemCount-1-i. Example: 1 header, first visible 0, 5 visible gives
                    // index 3, and the loop visits items 3, 2, 1, 0 with children 4, 3, 2, 1.
                    int index = firstVisibleItem + visibleItemCount - headerCount - 1;
                    for (int i = 0; i < visibleItemCount - (headerCount - firstVisibleItem); i++) {
                        if (index - i < 0 || index - i >= mItems.size()) {
                            continue;
                        }
                        BaseItem item = mItems.get(index - i);
                        if(item != null && item.itemType == TYPE_ACTI) {
                            Date date = ((ActiListItem) item).time;
                            View child = mListView.getChildAt(visibleItemCount - 1 - i);
                            if (child instanceof ActiListItemView) {
                                int[] position = new int[2];
                                child.getLocationOnScreen(position);
                                // Scanning from the bottom, the first dated row whose top is above
                                // the line wins, so the title follows the lowest dated row that
                                // has crossed it. When item 0 is reached and it is still below the
                                // line, the title is cleared because only the header is above it.
                                if (position[1] < mScreenHeight * positionToChangeData) {
                                    mTitleBar.setTitle(getTitleDateString(date));
                                    return ;
                                }else if ((index - i) == 0){
                                    mTitleBar.setTitle("");
                                }
                            }
                        }
                    }
                } else {
                    // Only header rows are on screen, so no date applies.
                    mTitleBar.setTitle("");
                }
            } else {//第一个展示的view不是mListView的mHeaderView
                if(visibleItemCount == 1) {//当前屏幕只有一个item
                    // With a single visible row, its adapter index is the first visible position
                    // minus the header count. Non-activity rows leave the title unchanged.
                    BaseItem item = mItems.get(firstVisibleItem - headerCount);
                    if (item == null) return;
                    if (item.itemType == TYPE_ACTI) {
                        Date date = ((ActiListItem) item).time;
                        mTitleBar.setTitle(getTitleDateString(date));
                    }
                } else if (visibleItemCount > 1){//当前屏幕多个item，需要遍历所有item
                    // The same bottom-up scan as above with no header on screen. index is the
                    // adapter position of the last visible row, and child indexes again count from
                    // the bottom.
                    int index = firstVisibleItem - headerCount + visibleItemCount - 1;
                    for (int i = 0; i < visibleItemCount; i++) {
                        if (index - i < 0 || index - i >= mItems.size()) {
                            continue;
                        }
                        BaseItem item = mItems.get(index - i);
                        if(item != null && item.itemType == TYPE_ACTI) {
                            Date date = ((ActiListItem) item).time;
                            View child = mListView.getChildAt(visibleItemCount - 1 - i);
                            if (child instanceof ActiListItemView) {
                                int[] position = new int[2];
                                child.getLocationOnScreen(position);
                                if (position[1] < mScreenHeight * positionToChangeData) {
                                    // For the topmost visible row (i equal to visibleItemCount-1)
                                    // that has scrolled entirely above the line, the title is
                                    // cleared when the row after it is not an activity row.
                                    // Otherwise that row's date is used. Either way the scan ends
                                    // here.
                                    if (i == visibleItemCount - 1 && position[1] + child.getHeight() < mScreenHeight * positionToChangeData && mItems.get(index - i + 1).itemType != TYPE_ACTI) {
                                        mTitleBar.setTitle("");
                                    }else {
                                        mTitleBar.setTitle(getTitleDateString(date));
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Needs rootView to be inflated. The touch listener consumes every event and hides the banner
     * on the first press, so touches on it never reach views underneath.
     */
    protected void initCommentViewAll() {
        if (rootView != null) {
            mViewAllTv = (TextView) findViewById(R.id.view_all);
            if (mViewAllTv != null) {
                mViewAllTv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            setCommentViewAllVisible(false, null);
                        }
                        return true;
                    }
                });
            }
        }

    }

    /**
     * Acts only on a real change. Showing happens when the view is INVISIBLE or GONE, and only
     * then is the text replaced and the fade-in started. Hiding happens only when it is VISIBLE
     * and sets GONE. Repeated calls with the same state do not restart the animation.
     */
    protected void setCommentViewAllVisible(boolean visible, String text) {
        if (mViewAllTv != null) {
            if (visible) {
                if (mViewAllTv.getVisibility() == View.INVISIBLE
                        || mViewAllTv.getVisibility() == View.GONE) {
                    mViewAllTv.setText(text);
                    mViewAllTv.startAnimation(AnimationUtils.loadAnimation(getContext(),
                            android.R.anim.fade_in));
                    mViewAllTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (mViewAllTv.getVisibility() == View.VISIBLE) {
                    mViewAllTv.startAnimation(AnimationUtils.loadAnimation(getContext(),
                            android.R.anim.fade_out));
                    mViewAllTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hands the R.id.bt_content view to the helper as its parent. This must run after
     * onActivityCreated has created the helper, otherwise nothing is set.
     */
    protected void initRoot() {
        if (rootView != null) {
            View contentView = findViewById(R.id.bt_content);
            if (mAddCommentHelper != null) {
                mAddCommentHelper.setUpParent(contentView);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
        }
        if(mListView!=null){
            mListView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    /**
     * 发布评论结果
     */
    private void addCommentResult(Message message, final long actId) {
        // Used for reply messages with neither from nor from_background set, where the message
        // object carries the new server Comment. A null response, a null comment or an unknown
        // actId leaves the list unchanged.
        if (isMessageOK(message)) {
            CommentRes res = (CommentRes) message.obj;
            if (res == null) {
                return;
            }
            Comment comment = res.getComment();
            if (comment == null) {
                return;
            }
            ActiListItem item = getActItemById(actId);
            if (item != null) {
                // The third argument is true once the row's praiseNum has reached 10. addComment
                // builds its ActCommentItem with the same rule.
                ActiListItem.ActCommentItem commentItem = new ActiListItem.ActCommentItem(comment, TYPE_ACTI,
                        item.praiseNum >= 10, getContext());
                if (item.commentList == null) {
                    item.commentList = new ArrayList<ActiListItem.ActCommentItem>();
                }
                item.commentList.add(commentItem);
                // 评论之后，数量+1
                item.praiseNum++;
                notifyDataChanged();
            }
        }
    }

    /**
     * Applies a quick-like result to the row with actId. When the response has no QuickLike, one
     * is built from the bundle's owner and type, with the owner name looked up for the current
     * baby.
     */
    private void handleQuickLikeAdded(Message message, final long actId, long ownerId,long commentId, int likeType) {
        if (isMessageOK(message)) {
            ActiListItem item = getActItemById(actId);

            QuickLikeRes res = (QuickLikeRes) message.obj;
            QuickLike quickLike = null;
            if (res != null) {
                quickLike = res.getQuickLike();
            }
            if (item != null) {
                if (quickLike == null) {
                    quickLike = new QuickLike();
                    quickLike.setActid(actId);
                    quickLike.setOwner(ownerId);
                    quickLike.setOwnerName(ActiListItem.getLocalCommentOwner(ownerId,
                            mCurBid, BTEngine.singleton().getActivityMgr()
                                    .findActivity(mCurBid, actId)));
                    quickLike.setType(likeType);
                }
                List<ActiListItem.QuickLikeItem> list = item.likeList;
                // If the owner already has a like of the same type, the type becomes 9999, which
                // acts as a toggle: the owner's entry is removed below and nothing is added.
                // Example: owner 7 has type 1; a type 1 result removes it, and a type 2 result
                // replaces it.
                if(list != null && quickLike.getOwner()!=null && quickLike.getType()!=null){
                    for(ActiListItem.QuickLikeItem likeItem:list){
                        if(likeItem != null && likeItem.owner==ownerId && likeItem.likeType==likeType){
                            quickLike.setType(9999);
                            break;
                        }
                    }
                }
                ActiListItem.QuickLikeItem likeItem = new ActiListItem.QuickLikeItem(quickLike);
                likeItem.kid = commentId;
                if(item.likeList == null){
                    item.likeList = new ArrayList<ActiListItem.QuickLikeItem>();
                }
                // At most one like per owner is kept. The first entry with the same owner is
                // dropped before the new one may be added.
                for(int i = 0;i < item.likeList.size();i++){
                    ActiListItem.QuickLikeItem temp = item.likeList.get(i);
                    if(temp != null && temp.owner == likeItem.owner){
                        item.likeList.remove(i);
                        break;
                    }
                }
                if(likeItem.likeType != 9999){
                    item.likeList.add(likeItem);
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * Drops the first like whose owner equals uid and refreshes. When nothing matches, or the row
     * has no like list, no refresh is requested.
     */
    private void handleQuickLikeRemoved(Message message, long actId, long uid){
        if (isMessageOK(message)) {
            ActiListItem item = getActItemById(actId);

            if (item != null) {
                if(item.likeList == null){
                    return;
                }
                for(int i = 0;i < item.likeList.size();i++){
                    ActiListItem.QuickLikeItem temp = item.likeList.get(i);
                    if(temp != null && temp.owner==uid){
                        item.likeList.remove(i);
                        notifyDataChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // 发布回复
        registerMessageReceiver("/acti/comment/reply/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        // Every reply message ends the in-progress state that addComment sets, so
                        // a new send is allowed again even after a failed one. The pending reply
                        // name is cleared as well.
                        if(mAddCommentHelper != null) {
                            mAddCommentHelper.setCreating(false);
                            mAddCommentHelper.setReplyName(null);
                        }
                        Bundle bundle = message.getData();
                        boolean from = bundle.getBoolean("from", false);
                        boolean fromBackground = bundle.getBoolean(
                                "from_background", false);
                        boolean isModuleSkip = bundle.getBoolean("is_module_skip", false);
                        long actId = bundle.getLong("actid", 0);
                        // With is_module_skip set, the whole refresh is left to
                        // updateListAfterSkipComment, which does nothing in this class.
                        if (isModuleSkip) {
                            ActiListFragment.this.updateListAfterSkipComment(actId);
                            return;
                        }
                        if (!from && !fromBackground) {
                            addCommentResult(message, actId);
                            return;
                        }
                        // Otherwise the reply reconciles a comment already listed whose cid equals
                        // lcommentid, and commentid carries the new id. A zero lcommentid means
                        // there is nothing to match.
                        long lcommentId = bundle.getLong("lcommentid", 0);
                        if (lcommentId == 0) {
                            return;
                        }
                        long commentId = bundle.getLong("commentid", 0);
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                BaseItem item = mItems.get(i);
                                if (item != null && item.itemType == TYPE_ACTI) {
                                    if (((ActiListItem) item).actId == actId) {
                                        List<ActiListItem.ActCommentItem> list = ((ActiListItem) item).commentList;
                                        if (list == null || list.isEmpty()) {
                                            break;
                                        }
                                        for (int j = 0; j < list.size(); j++) {
                                            ActiListItem.ActCommentItem commentItem = list
                                                    .get(j);
                                            if (commentItem != null
                                                    && commentItem.cid == lcommentId) {
                                                // Success replaces the listed cid with commentid. An
                                                // arg1 of 1005 or ERR_TEXT_REQUIRED removes the
                                                // comment. Any other result leaves it as is. The
                                                // list is refreshed in all three cases.
                                                if (ErrorCode.isOK(message.arg1)) {
                                                    commentItem.cid = commentId;
                                                } else if (message.arg1 == 1005
                                                        || message.arg1 == IActivity.ERR_TEXT_REQUIRED) {
                                                    list.remove(j);
                                                }
                                                notifyDataChanged();
                                                break;
                                            }
                                        }
                                        // Only the first row with this actId is examined; the
                                        // outer scan stops there whether or not a comment matched.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
        // 删除点评
        registerMessageReceiver("/acti/comment/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        // The wait dialog is hidden for both success and failure replies.
                        if (getBTActivity() != null) {
                            getBTActivity().hideWaitDialog();
                        }
                        Bundle bundle = message.getData();
                        if (isMessageOK(message)) {
                            long commentId = bundle
                                    .getLong("commentId", 0);
                            long actId = bundle.getLong("actid", 0);
                            ActiListItem item = getActItemById(actId);
                            if (item != null) {
                                List<ActiListItem.ActCommentItem> list = item.commentList;
                                if (list == null || list.isEmpty()) {
                                    return;
                                }
                                for (int i = 0; i < list.size(); i++) {
                                    ActiListItem.ActCommentItem commentItem = list.get(i);
                                    if (commentItem != null
                                            && commentItem.cid == commentId) {
                                        // The removal uses the commentId key, with a lower-case c,
                                        // from the bundle. Only the first comment with that cid is
                                        // removed.
                                        list.remove(i);
                                        // 删除评论之后，数量-1
                                        item.praiseNum--;
                                        notifyDataChanged();
                                        break;
                                    }
                                }
                            }
                        } else if (!mPause && ErrorCode.isError(message.arg1)) {
                            CommonUI.showError(getContext(), message.arg1);
                        }
                    }

                });
        // 添加赞
        registerMessageReceiver("/acti/quicklike/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        // Ends the in-progress state set by addQuickLike, so another like can be
                        // sent.
                        if(mAddCommentHelper != null) {
                            mAddCommentHelper.setCreating(false);
                        }

                        Bundle bundle = message.getData();
                        long actId = bundle.getLong("actid", 0);
                        long commentId = bundle.getLong("commentid", 0);
                        long uid = bundle.getLong("owner_id", 0);
                        int likeType = bundle.getInt("type", 0);
                        boolean from = bundle.getBoolean(
                                "from", false);
                        boolean fromBackground = bundle.getBoolean(
                                "from_background", false);
                        // Neither flag set: the reply is applied through handleQuickLikeAdded,
                        // including the toggle rule.
                        if (!from && !fromBackground) {
                            handleQuickLikeAdded(message, actId, uid,commentId,likeType);
                            return;
                        }
                        long kid = bundle.getLong("lcommentid", 0);
                        if (kid == 0) {
                            return;
                        }
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                BaseItem item = mItems.get(i);
                                if (item != null && item.itemType == TYPE_ACTI) {
                                    if (((ActiListItem) item).actId == actId) {
                                        List<ActiListItem.QuickLikeItem> list = ((ActiListItem) item).likeList;
                                        if (list == null || list.isEmpty()) {
                                            break;
                                        }
                                        for (int j = 0; j < list.size(); j++) {
                                            ActiListItem.QuickLikeItem likeItem = list
                                                    .get(j);
                                            // Matches listed likes by kid, which addQuickLike sets
                                            // from the manager's return value. Success replaces it
                                            // with commentid, and 1005 removes the like;
                                            // ERR_TEXT_REQUIRED is not checked for likes.
                                            if (likeItem.kid == kid) {
                                                if (ErrorCode.isOK(message.arg1)) {
                                                    likeItem.kid = commentId;
                                                } else if (message.arg1 == 1005) {
                                                    list.remove(j);
                                                }
                                                notifyDataChanged();
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
        // 删除赞
        registerMessageReceiver("/acti/quicklike/remove",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        if (getBTActivity() != null) {
                            getBTActivity().hideWaitDialog();
                        }
                        if(mAddCommentHelper != null) {
                            mAddCommentHelper.setCreating(false);
                        }
                        Bundle bundle = message.getData();
                        long actId = bundle.getLong("actid", 0);
                        long uid = bundle.getLong("owner_id", 0);
                        boolean from = bundle.getBoolean(
                                "from", false);
                        // Only results whose from flag is false are applied here.
                        if (!from) {
                            handleQuickLikeRemoved(message, actId, uid);
                        }
                    }

                });
    }

    /**
     * Returns an empty string for a null date, so callers can pass the result straight to
     * setTitle. Otherwise the text comes from DateConverter.getDataFormat1 for the current
     * context.
     */
    protected String getTitleDateString(Date date) {
        if(date == null) {
            return "";
        }

        GregorianCalendar curCal = new GregorianCalendar();
        curCal.setTime(date);
        int month = curCal.get(Calendar.MONTH);
        int day = curCal.get(Calendar.DAY_OF_MONTH);

        String format = DateConverter.getDataFormat1(date, getContext());

        return format;
    }



    /**
     * Call after mListView exists. When a row view moves to the scrap heap, its image slots 0
     * through 8 are cleared and its drawing cache is dropped, so recycled views release bitmaps of
     * rows that are off screen.
     */
    protected void init() {
        if(mListView!=null){
            mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
                @Override
                public void onMovedToScrapHeap(View view) {
                    if(view instanceof ActiListItemView){
                        for(int i=0;i<9;i++){
                            ((ActiListItemView)view).setImage(null, i);
                        }
                        view.destroyDrawingCache();
                    }else if(view instanceof ActiLocalListItemView){
                        for(int i=0;i<9;i++){
                            ((ActiLocalListItemView)view).setImage(null, i);
                        }
                        view.destroyDrawingCache();
                    }
                }
            });
        }
    }

    /**
     * Clears isAfterMore on every comment of the row and returns true if at least one was set,
     * telling the caller a refresh is needed. A null item or an empty or null comment list returns
     * false.
     */
    public boolean updateAfterMoreComment(ActiListItem item) {
        boolean result = false;
        if (item == null || item.commentList == null
                || item.commentList.isEmpty()) {
            return result;
        }
        for (int i = 0; i < item.commentList.size(); i++) {
            ActiListItem.ActCommentItem commentItem = item.commentList.get(i);
            if (commentItem != null && commentItem.isAfterMore) {
                commentItem.isAfterMore = false;
                result = true;
            }
        }
        return result;
    }

    /**
     * Only the vertical amount is used. smoothScrollBy takes a distance and a duration, so y
     * pixels are scrolled with duration 0 and x is not read.
     */
    private void scrollListBy(int x, int y) {
        if (mListView != null) {
            mListView.smoothScrollBy(y, 0);
        }
    }

    /**
     * Unlike getActItemById, keeps searching later rows with the same actId until a comment with
     * this cid is found. It returns null when none match, and showCommentOper then receives null.
     */
    private ActiListItem.ActCommentItem findCommentItem(long actId, long cid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != TYPE_ACTI) {
                    continue;
                }
                if (((ActiListItem) item).actId != actId) {
                    continue;
                }
                List<ActiListItem.ActCommentItem> list = ((ActiListItem) item).commentList;
                if (list == null) {
                    continue;
                }
                for (int j = 0; j < list.size(); j++) {
                    ActiListItem.ActCommentItem commentItem = list.get(j);
                    if (commentItem != null && commentItem.cid == cid) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setOperBarVisible(false, true);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setOperBarVisible(false, true);
                }
                break;
        }
    }

    /**
     * Months are made 1-based before comparing. On the birth month and day in a later year, it
     * returns the full-years string, for example with argument 3 three years after birth; the same
     * day in the birth year falls through. Otherwise it returns DateUtils' solar festival name for
     * that day, or null.
     */
    private String getAnniversaryText(Date birth, Date date) {
        if (birth == null || date == null) {
            return null;
        }
        Calendar calendar = BTDateUtils.calendarInstance();
        calendar.setTime(birth);
        int birthY = calendar.get(Calendar.YEAR);
        int birthD = calendar.get(Calendar.DAY_OF_MONTH);
        int birthM = calendar.get(Calendar.MONTH) + 1;
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int m = calendar.get(Calendar.MONTH) + 1;
        if (m == birthM && d == birthD && y > birthY) {
            return getString(R.string.str_time_line_full_year,
                    y - birthY);
        }
        String result = DateUtils.getSolarFestival(getContext(), y, m, d);
        if (result != null) {
            return result;
        }
        return null;
    }

    /**
     * Fills days, festival and yunDate on each activity row for display. tmp holds the day count
     * of the last row that received a label, and a row with the same count gets days 0. With
     * counts 30, 30, 29 in list order, the rows get 30, 0, 29. Any exception is printed and stops
     * the pass.
     */
    protected void mergeBabyDays() {
        try {
            if(mItems != null) {
                boolean isActShowDays = BTEngine.singleton().getSpMgr().getActivitySp().isActShowDays();
                int tmp = Integer.MIN_VALUE;
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i) != null
                            && mItems.get(i).itemType == TYPE_ACTI) {
                        ActiListItem item = (ActiListItem) mItems.get(i);
                        if (item == null || item.time == null) {
                            continue;
                        }
                        // Pregnancy state is read from mCurrentBaby for each row. Pregnancy counts
                        // come from BTDateUtils using the baby record, and other counts come from
                        // DateUtils relative to mBirthday.
                        boolean isPregnancy = Utils.isPregnancy(mCurrentBaby);
                        boolean isBaby = Utils.isBorned(mCurrentBaby);
                        int days;
                        if (isPregnancy) {
                            days = BTDateUtils.calculateDay(mCurrentBaby, item.time);
                        } else {
                            days = DateUtils.calculateDay(mBirthday, item.time);
                        }
                        if (days != tmp) {
                            tmp = days;
                            item.days = days;
                            if (isPregnancy) {
                                // Within days 1 to 294 of a pregnancy, the label is the pregnancy
                                // age. The yunDate text is used only when that label is empty.
                                if (days > 0 && days <= 294) {
                                    item.yunDate = null;
                                    item.festival = BabyAgeCalculateUtils.getPregnancyAge(getContext(), item.time, mBirthday, false);
                                    if (TextUtils.isEmpty(item.festival)) {
                                        item.yunDate = BTDateUtils.getYunDay(getContext(), days);
                                    }
                                } else {
                                    // Outside that range, a count of 0 is stored as -1, which
                                    // keeps it distinct from the 0 given to repeated rows.
                                    if(days == 0) {
                                        item.days = -1;
                                    }
                                    item.yunDate = null;
                                    item.festival = BabyAgeCalculateUtils.getPregnancyAge(getContext(), item.time, mBirthday, false);
                                    if (item.festival == null) {
                                        Calendar cal = DateUtils.calendarInstance();
                                        cal.setTime(item.time);
                                        // Calendar.DAY_OF_WEEK runs from 1 to 7, so subtracting 1
                                        // gives the 0 to 6 index passed to Common.toLocalWeek.
                                        item.festival = Common.toLocalWeek(getContext(), cal.get(Calendar.DAY_OF_WEEK) - 1);
                                    }
                                }
                            } else if (days >= 1) {
                                // With the show-days setting on, counts above 9999 show as 9999+.
                                // With it off, the label is the baby's age at the row's time.
                                if (isActShowDays) {
                                    if (days <= 9999) {
                                        item.festival = getString(
                                                R.string.str_timelinestatis_days1,
                                                days);
                                    } else {
                                        item.festival = "9999+";
                                    }
                                } else {
                                    item.festival = BabyAgeCalculateUtils.getBornBabyAge(getContext(), item.time, mBirthday, false);
                                }
                            } else {
                                // For a born baby and a date before birth, a day count against the
                                // due date between 1 and 294 gives the anniversary or festival
                                // text, or else a yunDate label. Any other case uses
                                // setDefaultFestival.
                                if (isBaby) {
                                    int beforeBirthDays = BTDateUtils
                                            .calculateBorn(mCurrentBaby.getEdcTime(),
                                                    item.time);
                                    if (beforeBirthDays > 0 && beforeBirthDays <= 294) {
                                        item.festival = getAnniversaryText(mBirthday, item.time);
                                        if (TextUtils.isEmpty(item.festival)) {
                                            item.yunDate = BTDateUtils.getYunDay(
                                                    getContext(), beforeBirthDays);
                                        } else {
                                            item.yunDate = null;
                                        }

                                    } else {
                                        item.yunDate = null;
                                        setDefaultFestival(item);
                                    }

                                } else {
                                    item.yunDate = null;
                                    setDefaultFestival(item);
                                }
                            }
                        } else {
                            item.days = 0;
                        }
                        mItems.set(i, item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the anniversary or festival text, and falls back to the local weekday name of the row's
     * date when there is none.
     */
    private void setDefaultFestival(ActiListItem item) {
        item.festival = getAnniversaryText(mBirthday, item.time);
        if (item.festival == null) {
            Calendar cal = DateUtils.calendarInstance();
            cal.setTime(item.time);
            item.festival = Common.toLocalWeek(getContext(),
                    cal.get(Calendar.DAY_OF_WEEK) - 1);
        }
    }

    /**
     * Returns 0 to 255 from how far the first row has moved up. It is 255 once the first row is
     * off the top, 0 until it has moved up half of 64% of its height, and linear after that.
     * Example: height 500 gives 320 with a half of 160; top -240 gives (240-160)/160*255 = 127,
     * and top -400 gives 382, which is capped to 255.
     */
    protected int getAlpha() {
        int alpha = 0;
        if (mListView == null) {
            return 0;
        }
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        if (firstVisibleItem > 0) {
            return 0xff;
        }
        View firstChildItem = mListView.getChildAt(0);
        if(firstChildItem == null) {
            return 0;
        }
        int height = (int) (firstChildItem.getHeight() * 0.64f);
        if (height <= 0){
            return 0;
        }
        int top = firstChildItem.getTop();
        if (firstVisibleItem == 0) {
            if (Math.abs(top) >= height / 2) {
                alpha = (int) ((float) (Math.abs(top) - height / 2)
                        / (float) (height / 2) * 0xff);
            }
        }
        if (alpha > 0xff) {
            alpha = 0xff;
        }
        return alpha;
    }

    @Override
    public void initShareUrl(long actId) {
        mAddCommentHelper.updateImImageUrl(getFirstItemUrl(actId));
        mAddCommentHelper.updateImageUrl(getFirstImageUrl(actId));
        mAddCommentHelper.updateImagePath(getImageSharePath(actId));
    }

    /**
     * Adapter index i maps to child i - firstPos + headerCount. Example: 1 header, first visible
     * position 4 and i = 5 give list position 6, which is child 2. The operation bar is shown only
     * when that child is an ActiListItemView with a praise location, and the scan stops at the
     * first row with actId either way.
     */
    @Override
    public void onShow(int eventType, long actId) {
        if (mItems == null || mListView == null || mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        int headerCount = mListView.getHeaderViewsCount();
        int firstPos = mListView.getFirstVisiblePosition();
        View itemView;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != TYPE_ACTI) {
                continue;
            }
            if (((ActiListItem) item).actId != actId) {
                continue;
            }
            itemView = mListView.getChildAt(i - firstPos + headerCount);
            if (itemView != null && itemView instanceof ActiListItemView) {
                int[] location = ((ActiListItemView) itemView)
                        .getPraiseLocation();
                if (location != null) {
                    mAddCommentHelper.updateBabyActivity(BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId));
                    mAddCommentHelper.showOperBar(mCurBid, actId, location[0], location[1]);
                }
            }
            break;
        }
    }

    @Override
    public void onCommentClick(long actId, long cid, boolean isContent) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        mAddCommentHelper.updateBabyActivity(BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId));
        if (isContent) {
            toActivityDetail(actId, true);
        } else {
            ActiListItem.ActCommentItem item = findCommentItem(actId, cid);
            mAddCommentHelper.showCommentOper(item, actId, mCurBid, true);
        }
    }

    @Override
    public void onLongCommentClick(long actId, long cid) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        mAddCommentHelper.updateBabyActivity(BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId));
        ActiListItem.ActCommentItem item = findCommentItem(actId, cid);
        mAddCommentHelper.showCommentOper(item, actId, mCurBid, false);
    }

    /**
     * Empty here. Every in-place change to mItems in this class calls it, so an override must
     * refresh the adapter for those edits to appear.
     */
    protected void notifyDataChanged() {
    }

    /**
     * Returns the first activity row with actId, or null. This linear scan is used by most
     * handlers above.
     */
    protected ActiListItem getActItemById(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != TYPE_ACTI) {
                    continue;
                }
                if (((ActiListItem) item).actId == actId) {
                    return (ActiListItem) item;
                }
            }
        }
        return null;
    }

    /**
     * Cached local path of the first file of the row, or null when the row or its files are
     * missing.
     */
    protected String getImageSharePath(long actId) {
        List<FileItem> fileItemList = getFileItemList(actId);
        FileItem fileItem = null;
        if (fileItemList != null) {
            if (fileItemList.size() > 0) {
                fileItem = fileItemList.get(0);
            }
        }
        String imagePath = null;
        if (fileItem != null) {
            imagePath = fileItem.cachedFile;
        }
        return imagePath;
    }

    private List<FileItem> getFileItemList(long actId) {
        List<FileItem> fileItemList = null;
        ActiListItem item = getActItemById(actId);
        if (item != null) {
            fileItemList = item.fileItemList;
        }
        return fileItemList;
    }

    /**
     * Builds a fit-in URL for the first file from its FileData and display size and returns the
     * first entry. It is null when the file, its data or the URL array is missing.
     */
    private String getFirstImageUrl(long actId) {
        List<FileItem> fileItemList = getFileItemList(actId);
        FileItem fileItem = null;
        if (fileItemList != null) {
            if ((fileItemList.size()) > 0) {
                fileItem = fileItemList.get(0);
            }
        }
        if (fileItem == null) {
            return null;
        }
        String url = null;
        FileData fileData = (FileData) fileItem.fileData;
        String[] urls = fileData == null ? null : ImageUrlUtil.getFitinImageUrl(
                fileData, fileItem.displayWidth, fileItem.displayHeight, true);
        if (urls != null) {
            url = urls[0];
        }
        return url;
    }

    /**
     * Prefers the file's url and falls back to its raw data string when the url is empty.
     */
    private String getFirstItemUrl(long actId) {
        List<FileItem> fileItemList = getFileItemList(actId);
        FileItem fileItem = null;
        if (fileItemList != null) {
            if ((fileItemList.size()) > 0) {
                fileItem = fileItemList.get(0);
            }
        }
        if (fileItem != null) {
            if (!TextUtils.isEmpty(fileItem.url)) {
                return fileItem.url;
            } else {
                return fileItem.gsonData;
            }
        }
        return null;
    }

    /**
     * Uses the same index-to-child mapping as onShow. Unlike onShow, it keeps scanning later rows
     * with the same actId until one maps to an ActiListItemView.
     */
    private ActiListItemView findActiItemView(long actId) {
        if (mItems == null || mListView == null) {
            return null;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int firstPos = mListView.getFirstVisiblePosition();
        View itemView;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != TYPE_ACTI) {
                continue;
            }
            if (((ActiListItem) item).actId != actId) {
                continue;
            }
            itemView = mListView.getChildAt(i - firstPos + headerCount);
            if (itemView != null && itemView instanceof ActiListItemView) {
                return (ActiListItemView) itemView;
            }
        }
        return null;
    }

    @Override
    public void onPhotoClick(long actId, int index) {
        showPhotoViewer(actId, index);
    }

    /**
     * Collects parallel lists for the tapped row's files: cached path or "", fit type 2, and
     * display width and height. From the activity's filtered items it collects data strings and
     * ids, then opens a large-view screen. In invite mode this is BaseLargeViewActivity with
     * saving off; otherwise it is ShareLargeViewActivity with delete and favor rights.
     */
    private void showPhotoViewer(long actId, int index){
        ArrayList<String> oriImages = null;
        ArrayList<Integer> fitTypeList = null;
        ArrayList<Integer> widthList = null;
        ArrayList<Integer> heightList = null;
        long itemId = 0;
        if(mItems != null){
            for(int i = 0;i<mItems.size();i++){
                BaseItem item = mItems.get(i);
                if(item == null || item.itemType != TYPE_ACTI){
                    continue;
                }
                ActiListItem actiListItem = (ActiListItem)item;
                if (actiListItem.actId != actId) {
                    continue;
                }
                List<FileItem> fileItems = actiListItem.fileItemList;
                if(fileItems == null){
                    break;
                }
                for(int j = 0;j < fileItems.size();j++){
                    FileItem fileItem = fileItems.get(j);
                    String oriImage =  "";
                    int imageWidth = 0;
                    int imageHeight = 0;
                    if (fileItem != null) {
                        // The tapped file's id is recorded, and later compared with activity item
                        // ids to find the starting position.
                        if(index == j){
                            itemId = fileItem.id;
                        }
                        if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                            oriImage = fileItem.cachedFile;
                        }
                        imageWidth = fileItem.displayWidth;
                        imageHeight = fileItem.displayHeight;
                    }
                    if (oriImages == null) {
                        oriImages = new ArrayList<String>();
                    }
                    oriImages.add(oriImage);
                    if (fitTypeList == null) {
                        fitTypeList = new ArrayList<Integer>();
                    }
                    fitTypeList.add(2);
                    if (widthList == null) {
                        widthList = new ArrayList<Integer>();
                    }
                    widthList.add(imageWidth);
                    if (heightList == null) {
                        heightList = new ArrayList<Integer>();
                    }
                    heightList.add(imageHeight);
                }
                break;
            }
        }
        ArrayList<String> gsonList = new ArrayList<String>();
        ArrayList<Long> itemIdList = new ArrayList<Long>();
        boolean isAllowActiDel = false;
        boolean isAllowActiFavor = false;
        int select = 0;
        boolean isInvite = isInvite();
        Intent intent = null;
        // In invite mode the activity comes from getActivity(long), which returns null here. That
        // leaves gsonList empty and position 0.
        if(isInvite){
            intent = new Intent(getContext(), BaseLargeViewActivity.class);
        }else{
            intent = new Intent(getContext(), ShareLargeViewActivity.class);
        }
        Activity activity = null;
        if(isInvite){
            activity = getActivity(actId);
        }else{
            activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId);
        }
        if(activity != null){
            isAllowActiDel = BTActivityUtils.isAllowActivityDel(activity);
            isAllowActiFavor = BTActivityUtils.isAllowActivityFavor(activity);
            List<ActivityItem> actiItemslist = Utils.filterItem(activity.getItemList());
            if(actiItemslist != null && !actiItemslist.isEmpty()){
                // 没有itemid的条目使用从-100递减的临时id
                long localId = -100;
                for(int i=0;i<actiItemslist.size();i++){
                    ActivityItem item = actiItemslist.get(i);
                    // A null type counts as 0, and only type 0 items enter gsonList and
                    // itemIdList, so their indexes can differ from the file list's.
                    if(item == null || (item.getType() == null ? 0 : item.getType()) != 0){
                        continue;
                    }
                    long id;
                    if(item.getItemid() != null){
                        id = item.getItemid();
                    }else {
                        id = localId;
                        localId--;
                    }
                    if(id == itemId){
                        // select is the index within gsonList, so it stays correct even when
                        // skipped items come before the match.
                        select = gsonList.size();
                    }
                    gsonList.add(item.getData());
                    itemIdList.add(id);
                }
            }
        }

        if(isInvite){
            intent.putExtra("can_save", false);
            intent.putStringArrayListExtra("gson_list", gsonList);
            intent.putExtra("position", select);
            intent.putStringArrayListExtra("filename", oriImages);
        }else{
            intent.putStringArrayListExtra("gson_list", gsonList);
            intent.putExtra("item_id_list",itemIdList);
            intent.putExtra("position", select);
            intent.putExtra("allow_delete",isAllowActiDel);
            intent.putExtra("allow_favor", isAllowActiFavor);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", actId);
            intent.putExtra("itemId", itemId);
            // Marks viewers opened from the local timeline page.
            if(getPageType() == ActiListFragment.PAGE_TIMELINE_LOCAL){
                intent.putExtra("from_local_timeline", true);
            }
            if (oriImages != null) {
                intent.putStringArrayListExtra("filename", oriImages);
            }
        }
        if (fitTypeList != null) {
            intent.putExtra("fit_type", fitTypeList);
        }
        if (widthList != null) {
            intent.putExtra("width", widthList);
        }
        if (heightList != null) {
            intent.putExtra("height", heightList);
        }

        startActivity(intent);
    }
    @Override
    public void onPlayVideo(long actId) {
        playActiVideo(actId);
    }

    /**
     * Finds the activity row with actId and hands it to playVideo.
     */
    private void playActiVideo(long actId) {
        if (mItems == null) {
            return;
        }
        ActiListItem item = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem litem = mItems.get(i);
            if (litem == null || litem.itemType != TYPE_ACTI) {
                continue;
            }
            item = ((ActiListItem) litem);
            if (item.actId == actId) {
                break;
            }
        }
        if (item != null) {
            playVideo(item);
        }
    }

    /**
     * Only rows with actiType 1 are played, using their first file. Its fileData is parsed from
     * gsonData on first use and kept on the FileItem, local or remote by the local flag. Invite
     * mode passes 0 for the activity and baby ids.
     */
    private void playVideo(ActiListItem item){
        if (item.actiType != 1) {
            return;
        }
        if (item.fileItemList == null
                || item.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        if(isInvite()){
            BTVideoUtils.playVideo(this, 0, 0, fileItem.local, fileItem.fileData, true, false, false, null);
        }else{
            BTVideoUtils.playVideo(this, item.actId, mCurBid, fileItem.local, fileItem.fileData, false, false, true, null);
        }
    }

    @Override
    public void addQuickLike(int likeType) {
        if(mAddCommentHelper == null){
            return;
        }
        if(mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        long actId = mAddCommentHelper.getReplyActId();
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = BTEngine.singleton().getActivityMgr()
                .findActivity(mCurBid, actId);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        QuickLike quickLike = new QuickLike();
        quickLike.setActid(actId);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        quickLike.setOwnerName(ActiListItem.getLocalCommentOwner(
                BTEngine.singleton().getUserMgr().getUID(), mCurBid, activity));
        quickLike.setType(likeType);
        ActiListItem item = getActItemById(actId);
        if(item != null){
            List<ActiListItem.QuickLikeItem> list = item.likeList;
            // Same toggle rule as handleQuickLikeAdded, applied to the current user: a like of the
            // same type turns into 9999, so the user's existing entry is removed and nothing is
            // added.
            if(list != null && quickLike.getOwner()!=null && quickLike.getType()!=null){
                for(ActiListItem.QuickLikeItem likeItem:list){
                    if(likeItem != null && likeItem.owner==quickLike.getOwner().longValue()
                            && likeItem.likeType==quickLike.getType().intValue()){
                        quickLike.setType(9999);
                        break;
                    }
                }
            }
        }
        // A nonzero return is kept as the like's kid, which the quick-like add receiver later
        // compares with lcommentid. The row is looked up again after the manager call.
        long kid = actMgr.addQuickLike(activity, quickLike, mYear, mMonth, false,
                true, false);
        if (kid != 0) {
            ActiListItem.QuickLikeItem likeItem = new ActiListItem.QuickLikeItem(quickLike);
            likeItem.kid = kid;
            item = getActItemById(actId);
            if (item != null) {
                if (item.likeList == null) {
                    item.likeList = new ArrayList<ActiListItem.QuickLikeItem>();
                }
                for(int i = 0;i < item.likeList.size();i++){
                    ActiListItem.QuickLikeItem temp = item.likeList.get(i);
                    if(temp != null && temp.owner == likeItem.owner){
                        item.likeList.remove(i);
                        break;
                    }
                }
                if(likeItem.likeType != 9999){
                    item.likeList.add(likeItem);
                }
                notifyDataChanged();
            }
        }
    }

    @Override
    public void addComment(long actId, long replyTo, String replytoName) {
        if(mAddCommentHelper == null){
            return;
        }
        if(mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        EditText et = mAddCommentHelper.getCommentEt();
        if (et == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        Activity activity = BTEngine.singleton().getActivityMgr()
                .findActivity(mCurBid, actId);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        String text = et.getText().toString().trim();
        if("".equals(text)) {
            CommonUI.showTipInfo(getContext(), R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        }
        // Text is trimmed before checking. The limit is 140 characters, raised to 2000 for the two
        // user ids tested below.
        int textLimit = 140;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if( uid == 201602774 || uid == 202826558){
            textLimit = 2000;
        }
        if(text.length() > textLimit) {
            CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Comment comment = new Comment();
        comment.setActid(actId);
        // The reply target and reply name are each stored as a one-element JSON array; for
        // example, replyTo 42 becomes "[42]". A Gson failure is ignored and leaves the field
        // unset.
        if(replyTo > 0) {
            List<Long> replyToList = new ArrayList<Long>();
            replyToList.add(replyTo);
            Type r = new TypeToken<ArrayList<Long>>(){}.getType();
            try{
                comment.setReplyto(GsonUtil.createGson().toJson(replyToList,r));
            }catch (Exception e){}
        }
        if(!TextUtils.isEmpty(replytoName)) {
            List<String> replyToList = new ArrayList<String>();
            replyToList.add(replytoName);
            Type r = new TypeToken<ArrayList<String>>(){}.getType();
            try{
                comment.setReplytoName(GsonUtil.createGson().toJson(replyToList,r));
            }catch (Exception e){}
        }
        String modVarite = ActiListItem.getLocalCommentOwner(
                BTEngine.singleton().getUserMgr().getUID(), mCurBid, activity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());

        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(modVarite);
        long costId = activityMgr.replyComment(activity,
                comment, mYear, mMonth, true, false, false);
        // A nonzero return is kept as the listed comment's cid, which the reply receiver compares
        // with lcommentid. The text gets smiley spans and the current time, and the row's
        // praiseNum is raised.
        if (costId != 0) {
            ActiListItem item = getActItemById(actId);
            if (item != null) {
                ActiListItem.ActCommentItem commentItem = new ActiListItem.ActCommentItem(comment,
                        TYPE_ACTI, item.praiseNum >= 10, getContext());
                commentItem.cid = costId;
                commentItem.ownerName = modVarite;
                commentItem.owner = BTEngine.singleton().getUserMgr()
                        .getUID();
                commentItem.text = SmileyParser.getInstance().addSmileySpans(
                        getContext(), text, true);
                commentItem.createTime = new Date();
                commentItem.replytoName = replytoName;
                commentItem.commentType = 0;
                if (item.commentList == null) {
                    item.commentList = new ArrayList<ActiListItem.ActCommentItem>();
                }
                item.commentList.add(commentItem);
                item.praiseNum++;
                notifyDataChanged();
            }
            mAddCommentHelper.clearReplyTo();
        }
        // The keyboard, the expression panel and the comment bar are hidden on every path that
        // reaches the manager call, even when it returned 0.
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);

    }

    @Override
    public void onLocalVideoClick(long actId) {
    }

    @Override
    public void onLocalPhotoClick(long actId, int index) {
        showLocalPhotoViewer(actId, index);
    }

    /**
     * Works on the pre-upload activity for actId. It lists the existing local paths of photo
     * items, and the original-quality flag and quality type come from the last items that set
     * them. Example: a true original flag gives quality 3; otherwise the last quality type is
     * used, or -1 when none is set.
     */
    private void showLocalPhotoViewer(long actId, int index){
        long bid = 0;
        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if(activity == null){
            return;
        }
        if(activity.getBID() != null){
            bid = activity.getBID();
        }

        List<ActivityItem> pictures = Utils.getActiItems(activity.getItemList(), IActivity.ITEM_TYPE_PHOTO);
        if(pictures != null && !pictures.isEmpty()){
            ArrayList<String> images = new ArrayList<String>(pictures.size());
            boolean needAlways = false;
            int fileQualityType = -1;
            for(ActivityItem item:pictures){
                if(item == null || TextUtils.isEmpty(item.getData())){
                    continue;
                }
                LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                if(fileData != null){
                    if(!TextUtils.isEmpty(fileData.getExistFilePath())){
                        images.add(fileData.getExistFilePath());
                    }
                    if(fileData.getSelectOri() != null){
                        needAlways = fileData.getSelectOri();
                    }
                    if(fileData.getQualityType() != null){
                        fileQualityType = fileData.getQualityType();
                    }
                }
            }

            int selectType = -1;
            if(needAlways){
                selectType = 3;
            }else {
                selectType = fileQualityType;
            }
            Intent intent = new Intent(getContext(), DeleteLargeViewActivity.class);
            intent.putExtra("quality_chooice_show", canQualityShow());
            intent.putExtra("edit_show", canEdit());
            intent.putExtra("selected_quality_type", selectType);
            intent.putExtra("bid", bid);
            intent.putExtra("actId", actId);
            intent.putExtra("from_edit", true);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("from_local_timeline", true);
            // The same path list is sent as both filename and gson_list. The result comes back
            // with request code 40 through onActivityResult, which forwards it to the helper.
            intent.putStringArrayListExtra("filename", images);
            intent.putStringArrayListExtra("gson_list", images);
            startActivityForResult(intent, 40);
        }
    }

    /**
     * Copies the activity with a Gson round trip, so edits leave the original object untouched.
     * The copy is marked local, keeps isEdit only when the original is local, and sets each item's
     * local flag to match. Its visible field becomes the JSON list of ids from selected_time, and
     * privacy is cleared before ActivityMgr.editActivity. A failed copy or an unknown activity
     * returns without editing.
     */
    protected void updateListAfterChangeSecretTip(Intent data) {
        if(data != null) {
            long actid = data.getLongExtra("actId", 0);
            Activity oriActi = BTEngine.singleton().getActivityMgr().findActivity(mCurBid,actid);
            if(oriActi == null){
                return;
            }
            Type t = new TypeToken<Activity>(){}.getType();
            Activity tempAcitivity = null;
            try{
                String json = GsonUtil.createGson().toJson(oriActi,t);
                tempAcitivity = (Activity)GsonUtil.createGson().fromJson(json,t);
            }catch (Exception e){

            }
            if(tempAcitivity == null){
                return;
            }
            tempAcitivity.setLocal(1);
            if(ActivityMgr.isLocal(oriActi)){
                tempAcitivity.setIsEdit(oriActi.getIsEdit());
            }else{
                tempAcitivity.setIsEdit(0);
            }
            List<ActivityItem> items = tempAcitivity.getItemList();
            if(items!= null && !items.isEmpty()){
                for(ActivityItem item:items){
                    if(ActivityMgr.isLocal(oriActi)){
                        item.setLocal(1);
                    }else{
                        item.setLocal(0);
                    }
                }
            }
            ArrayList<String> selectedMediaIds =  data
                    .getStringArrayListExtra("selected_time");
            List<Long> selectedMediaIdList = new ArrayList<Long>();
            if(selectedMediaIds != null) {
                for(int i = 0;i < selectedMediaIds.size();i++) {
                    String selectedMediaId = selectedMediaIds.get(i);
                    if(!TextUtils.isEmpty(selectedMediaId))
                        selectedMediaIdList.add(Long.valueOf(selectedMediaId));
                }
            }
            tempAcitivity.setVisible(Utils.toJson(selectedMediaIdList));
            tempAcitivity.setPrivacy(null);
            BTEngine.singleton().getActivityMgr().editActivity(oriActi,tempAcitivity,0,0);
        }
    }

    /**
     * The listener callbacks from here to onUploadPhotoClick do nothing in this class, except
     * onCommentActivityCommentEtTouch, which shows the edit cursor.
     */
    @Override
    public void setMainBottomBarVisible(boolean visible) {
    }

    @Override
    public void setTimelineSearchCommentEtCursorVisible() {
    }

    @Override
    public void setCommentOverlayVisible(boolean visible, String text) {
    }

    @Override
    public void onCommentActivityCommentEtTouch() {
        if(mAddCommentHelper != null) {
            mAddCommentHelper.setEditCursorVisible(true);
        }
    }

    @Override
    public void onDelete(long actId) {
    }

    @Override
    public void editActivity(long actId) {
    }

    @Override
    public void onAddPhotoClick(long actId) {
    }

    @Override
    public void onReupload(long actId) {
    }

    @Override
    public void onSecretTipClick(long actId) {
    }

    @Override
    public void onUploadPhotoClick(View view) {}

    protected void onClickAllAddPhoto(){}

    /**
     * Empty here; onCommentClick relies on it when the activity body is tapped.
     */
    protected void toActivityDetail(long actId, boolean comment) {

    }

    /**
     * Called by the reply receiver for is_module_skip messages instead of updating any row itself.
     */
    protected void updateListAfterSkipComment(long actId) {
    }

    /**
     * Read only in invite mode by showPhotoViewer. It returns null here, so no rights or item data
     * are added.
     */
    protected Activity getActivity(long actId) {
        return null;
    }

    /**
     * Chooses the viewer class, the intent extras and the video arguments, and is passed to each
     * row's setInfo; it is false here.
     */
    protected boolean isInvite() {
        return false;
    }

    /**
     * True only when the fragment's context is the main tab activity. onKeyboardShown then adds
     * the status bar height.
     */
    protected boolean isInTabHost() {
        return getContext()!=null && getContext() instanceof MainTabActivity;
    }

    /**
     * Scrolls the list so the comment being replied to sits above the keyboard. The distance is
     * the row's target y for the reply comment, minus the keyboard height, plus the comment bar
     * height. Example: 1500 - 800 + 120 = 820 pixels. When the row is not visible, the distance is
     * 0, but the cursor and bar are still shown.
     */
    public void onKeyboardShown(int keyboardHeight) {
        if(mAddCommentHelper == null) {
            return;
        }
        int delataScroll = 0;
        ActiListItemView listItemView = findActiItemView(mAddCommentHelper.getReplyActId());
        if(listItemView != null){
            if(mAddCommentHelper.isFromPregnant()) {
                delataScroll = listItemView.getScrollToY(mAddCommentHelper.getReplyCid())-keyboardHeight + mAddCommentHelper.getCommentBarHeight();
            }else {
                delataScroll = listItemView.getScrollToY(mAddCommentHelper.getReplyCid())-keyboardHeight + mAddCommentHelper.getCommentBarHeight();
                // Outside the pregnancy flow, the status bar height is added when hosted in the
                // tab activity on API 21 and up.
                if(isInTabHost() && Build.VERSION.SDK_INT >= 21){
                    delataScroll += ScreenUtils.getStatusBarHeight(getContext());
                }
            }
        }
        mAddCommentHelper.setEditCursorVisible(true);
        mAddCommentHelper.setCommentBarVisible(true);
        scrollListBy(0, delataScroll);
    }

    public void onKeyboardHidden() {
        if(mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.onKeyboardHidden();
    }

    /**
     * -1 matches none of the PAGE_ constants, so the default rows are ActiListItemView and no
     * page-specific branch runs.
     */
    protected int getPageType(){
        return -1;
    }

    /**
     * These two flags are sent to DeleteLargeViewActivity as edit_show and quality_chooice_show.
     */
    protected boolean canEdit(){
        return true;
    }

    protected boolean canQualityShow(){
        return true;
    }

    /**
     * Binds TYPE_HISTORY rows in getView; it does nothing here.
     */
    protected void onHistoryItem(View view, BaseItem item){

    }

    @Override
    public int getBTItemMoreType() {
         return TYPE_MORE;
    }

    /**
     * Expects the view to sit in a RelativeLayout that has an R.id.mask sibling, since its right
     * edge is aligned to that view. WRAP_CONTENT params are created when none exist. The top
     * margin uses the API 21 dimension on Lollipop and later.
     */
    protected void layoutUploadBar(View view){
        if(view == null){
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if(lp == null){
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.mask);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.time_head_margin_top_api21);
        } else {
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.time_head_margin_top);
        }
        view.setLayoutParams(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
    }

    @Override
    public void onFontChanged() {
        if(mListView != null){
            for(int i = 0;i < mListView.getChildCount();i++){
                View view = mListView.getChildAt(i);
                if(view == null || view instanceof ActiListItemView){
                    continue;
                }
                if(view instanceof ActivityStatItemView){
                    ((ActivityStatItemView)view).onFontChange();
                }else if(view instanceof ActiLocalListItemView){
                    ((ActiLocalListItemView)view).onFontChange();
                }
            }
        }
    }

    /**
     * Avatar and cover hooks that do nothing in this class.
     */
    public void loadAvatar(Bitmap avatar) {
    }
    public void updateAvatar(String filePath) {
    }
    public void loadCover(Bitmap cover) {
    }
    public void updateCover(String filePath) {
    }

    /**
     * Returns null here.
     */
    protected Date getCreateDate(){
        return null;
    }
    /**
     * 列表项是否可用
     */
    protected boolean isEnable(){
        return true;
    }

    /**
     * True below 2 years, and at exactly 2 years with no extra months or days. For example, (1,
     * 11, 30) and (2, 0, 0) give true, while (2, 0, 1) and (3, 0, 0) give false.
     */
    public static boolean isLess2YearsOld(int years, int months, int days) {
        if (years < 2) {
            return true;
        }
        return years == 2 && months <= 0 && days <= 0;
    }

    /**
     * This and the next dialog helpers act only when the fragment is in the main tab activity;
     * otherwise they do nothing.
     */
    protected void showCoverDlg(int[] operArr, String[] tipArr, String title) {
        MainTabActivity activity = getTabActivity();
        if (activity != null) {
            activity.showCoverDlg(operArr, tipArr, title);
        }
    }

    protected void showAvatarDlg(boolean faceTip, boolean secretTip,
                                        int[] operArr, String[] tipArr, String title, String cameraTitle, long bid, boolean del) {
        MainTabActivity activity = getTabActivity();
        if (activity != null) {
            activity.showAvatarDlg(faceTip, secretTip, operArr, tipArr, title, cameraTitle, bid, del);
        }
    }

    /**
     * An empty avatar string shows nothing.
     */
    protected void showLargeAvatar(String avatar) {
        if (!TextUtils.isEmpty(avatar)) {
            MainTabActivity activity = getTabActivity();
            if (activity != null) {
                activity.showLargeAvatarView(avatar, true, true);
            }
        }
    }

    protected void hideMainUploadPrompt() {
        MainTabActivity activity = getTabActivity();
        if (activity != null) {
            activity.setUploadPromptVisible(false);
        }
    }
    /**
     * Passed to every ActiListItemView's setInfo; false here.
     */
    public boolean canUploadPhotoInWelcomeActivity() {
        return false;
    }
    /**
     * Reads the fragment's mItems directly in getCount, getItem and getItemViewType, so a change
     * to mItems becomes visible once notifyDataSetChanged runs.
     */
    public class TimelineAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * Falls back to the application context when the fragment is not attached. Any exception
         * is swallowed and can leave the inflater null.
         */
        public TimelineAdapter(Fragment fragment) {
            try{
                context = fragment.getContext();
                if(context == null) {
                    context = BTEngine.singleton().getContext().getApplicationContext();
                }
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                setItems(mItems);
            }catch (Exception e){

            }

        }

        public TimelineAdapter(Context context) {
            try{
                this.context = context;
                if(this.context == null) {
                    this.context = BTEngine.singleton().getContext().getApplicationContext();
                }
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                setItems(mItems);
            }catch (Exception e){

            }

        }

        /**
         * Hands the current mItems to setItems before the base notification, so the list is
         * refreshed from the latest items.
         */
        @Override
        public void notifyDataSetChanged() {
            setItems(mItems);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        /**
         * Out-of-range positions and a null list give null, and getView then returns null for that
         * position.
         */
        @Override
        public Object getItem(int pos) {
            if (mItems == null || pos < 0 || pos >= mItems.size()) {
                return null;
            }
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public boolean isEnabled(int position){
            return isEnable();
        }

        /**
         * Covers the TYPE_ values 0 through 7, since each itemType is returned as the view type.
         */
        @Override
        public int getViewTypeCount() {
            return 8;
        }

        /**
         * A missing row is reported as TYPE_ACTI.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            if(item == null){
                return TYPE_ACTI;
            }
            return item.itemType;
        }


        /**
         * Builds a view for the row's type only when no recycled view is given, then binds it. A
         * recycled view always has the same type, because getItemViewType returns itemType.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            if (convertView == null) {
                if (item.itemType == TYPE_ACTI) {
                    // Local timeline rows only get the photo listener. Other activity rows get the
                    // photo, operation, comment and upload listeners, and the reupload listener
                    // only on PAGE_UPLOAD or PAGE_TIMELINE.
                    if(getPageType() == PAGE_TIMELINE_LOCAL){
                        convertView = new ActiLocalListItemView(context);
                        ((ActiLocalListItemView)convertView).setOnPhotoClickListener(ActiListFragment.this);
                    }else{
                        convertView = new ActiListItemView(context);
                        ((ActiListItemView)convertView).setOnPhotoClickListener(ActiListFragment.this);
                        ((ActiListItemView)convertView).setOnShowOperListener(ActiListFragment.this);
                        ((ActiListItemView)convertView).setOnCommentClickListener(ActiListFragment.this);
                        ((ActiListItemView)convertView).setOnUploadPhotoClickListener(ActiListFragment.this);
                        if(getPageType() == PAGE_UPLOAD || getPageType() == PAGE_TIMELINE){
                            ((ActiListItemView)convertView).setOnReuploadListener(ActiListFragment.this);
                        }
                    }

                } else if (item.itemType == TYPE_STAT){
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_stat_item_view, parent, false);
                } else if (item.itemType == TYPE_HISTORY){
                    convertView = LayoutInflater.from(context).inflate(R.layout.community_search_history_item, parent, false);
                    Common.HistoryHolder holder = new Common.HistoryHolder();
                    holder.mDeleteIv = (ImageView)convertView.findViewById(R.id.del_iv);
                    holder.mKeyTv = (TextView)convertView.findViewById(R.id.key_tv);
                    convertView.setTag(holder);
                }else if(item.itemType == TYPE_ALL || item.itemType == TYPE_CLEAN){
                    convertView = LayoutInflater.from(context).inflate(R.layout.community_search_clear_item, parent, false);
                    Common.ClearHolder holder = new Common.ClearHolder();
                    holder.titleTv = (TextView)convertView.findViewById(R.id.title_tv);
                    convertView.setTag(holder);
                }else if(item.itemType == TYPE_ADD_PHOTO){
                    convertView = LayoutInflater.from(context).inflate(R.layout.timeline_add_photo_item_view, parent, false);
                    TextView addTv = (TextView)convertView.findViewById(R.id.add_photo_tv);
                    addTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickAllAddPhoto();
                        }
                    });
                }else{
                    if(getPageType() == PAGE_TIMELINE_SEARCH) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                        Common.MoreItemHolder holder = new Common.MoreItemHolder();
                        holder.progressBar = (View) convertView.findViewById(R.id.more_item_progress);
                        convertView.setTag(holder);
                    }else {
                        convertView = inflater.inflate(R.layout.timeline_more_item1, parent, false);
                        Common.MoreItemHolder holder = new Common.MoreItemHolder();
                        holder.progressBar = convertView.findViewById(R.id.progress);
                        holder.more = convertView.findViewById(R.id.tv_more);
                        holder.loading = convertView.findViewById(R.id.tv_more_loding);
                        convertView.setTag(holder);
                    }
                }

            }

            if (item.itemType == TYPE_ACTI) {
                ActiListItem actiItem = (ActiListItem) item;
                if(getPageType() == PAGE_TIMELINE_LOCAL){
                    if (convertView instanceof ActiLocalListItemView) {
                        ((ActiLocalListItemView) convertView).setInfo(actiItem,
                                mScreenWidth, mActiLeftMargin,
                                mActiRightMargin, mActiPhotoSpace ,position,position == getCount()-1);
                        ((ActiLocalListItemView) convertView).onFontChange();
                    }
                }else{
                    // Top padding is given only to the first row of a PAGE_TIMELINE_CELL page
                    // whose days is between 1 and 100. All other rows reset it to 0, because a
                    // recycled view may still carry it.
                    if (position == 0 && actiItem.days <= 100 && actiItem.days > 0 && getPageType() == PAGE_TIMELINE_CELL) {
                        convertView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.timeline_cell_first_padding), 0, 0);
                    }else {
                        convertView.setPadding(0, 0, 0, 0);
                    }
                    if (convertView instanceof ActiListItemView) {
                        ((ActiListItemView) convertView).setInfo(actiItem,mScreenWidth, mActiLeftMargin,mActiRightMargin,
                                mActiPhotoSpace ,position,getPageType(),isInvite(),canUploadPhotoInWelcomeActivity());
                    }
                }

                // Video rows load only their first file. Its index is abs(actId)+255 on the local
                // page and 0 elsewhere. The old thumbnail is cleared first, so a recycled view
                // does not show the previous row's picture while loading.
                if(actiItem.actiType == 1){
                    FileItem fileItem = null;
                    if (actiItem.fileItemList != null
                            && !actiItem.fileItemList.isEmpty()) {
                        fileItem = actiItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        fileItem.index = getPageType() == PAGE_TIMELINE_LOCAL ? (int) (Math.abs(actiItem.actId) + 255) : 0;
                        fileItem.isVideo = true;
                    }
                    if(getPageType() == PAGE_TIMELINE_LOCAL){
                        if(convertView instanceof ActiLocalListItemView){
                            ((ActiLocalListItemView)convertView).setVideoThumb(null);
                            BTImageLoader.loadImage(ActiListFragment.this, fileItem,((ActiLocalListItemView)convertView).getVideoView());
                        }
                    }else{
                        if (convertView instanceof ActiListItemView) {
                            ((ActiListItemView)convertView).setImage(null, 0);
                            BTImageLoader.loadImage(ActiListFragment.this, fileItem, ((ActiListItemView) convertView));
                        }
                    }
                }else {
                    // Photo rows number each file by its position and clear that slot, then load
                    // all files into the view in one call.
                    List<FileItem> fileItems = actiItem.fileItemList;
                    if (fileItems != null && !fileItems.isEmpty()) {
                        for (int j = 0; j < fileItems.size(); j++) {
                            FileItem fileItem = fileItems.get(j);
                            if (fileItem == null) continue;
                            fileItem.index = j;
                            fileItem.isVideo = false;
                            if (ActiListFragment.this.getPageType() == PAGE_TIMELINE_LOCAL) {
                                if (convertView instanceof ActiLocalListItemView) {
                                    ((ActiLocalListItemView) convertView).setImage(null, j);
                                }
                            } else {
                                if (convertView instanceof ActiListItemView) {
                                    ((ActiListItemView) convertView).setImage(null, j);
                                }
                            }
                        }
                    }
                    if (ActiListFragment.this.getPageType() == PAGE_TIMELINE_LOCAL){
                        if(convertView instanceof ActiLocalListItemView) {
                            BTImageLoader.loadImages(ActiListFragment.this, actiItem.fileItemList, ((ActiLocalListItemView) convertView));
                        }
                    }else {
                        if (convertView instanceof ActiListItemView) {
                            BTImageLoader.loadImages(ActiListFragment.this, actiItem.fileItemList, ((ActiListItemView) convertView));
                        }
                    }
                }
            } else if (item.itemType == TYPE_STAT) {
                // Stat rows receive the birthday before binding. Files keyed key_welcome keep
                // their index and their slot is not cleared. Any exception while binding is
                // printed, and the view is still returned.
                try{
                    ActiStatItemView.StatItem statItem = (ActiStatItemView.StatItem) item;
                    statItem.birth = mBirthday;
                    if (convertView instanceof ActivityStatItemView) {
                        ((ActivityStatItemView) convertView).setInfo(statItem);
                        ((ActivityStatItemView)convertView).onFontChange();
                        List<FileItem> fileItems = statItem.fileItemList;
                        if (fileItems != null && !fileItems.isEmpty()) {
                            for (int j=0; j<fileItems.size(); j++) {
                                FileItem fileItem = fileItems.get(j);
                                if (fileItem == null) continue;
                                if ("key_welcome".equals(fileItem.key)) continue;
                                fileItem.index = j;

                                ((ActivityStatItemView) convertView).setImage(null, j);
                            }
                        }
                        BTImageLoader.loadImages(ActiListFragment.this, statItem.fileItemList, ((ActivityStatItemView) convertView));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            } else if(item.itemType == TYPE_HISTORY){
                onHistoryItem(convertView, item);
            }else if (item.itemType == TYPE_ALL || item.itemType == TYPE_CLEAN) {
                Common.ClearHolder holder = (Common.ClearHolder)convertView.getTag();
                if(holder != null){
                    if(item.itemType == TYPE_ALL){
                        holder.titleTv.setText(R.string.str_search_more_history);
                    }else{
                        holder.titleTv.setText(R.string.str_community_search_clear_all);
                    }
                }

            } else {
                // While mBTListViewHelper is fetching more, the progress view is shown, together
                // with the loading text outside search. Otherwise the more text is shown and the
                // rest is hidden.
                if(getPageType() == PAGE_TIMELINE_SEARCH){
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                    if (holder != null) {
                        if (mBTListViewHelper.isGetMore()) {
                            BTViewUtils.setViewVisible(holder.progressBar);
                        } else {
                            BTViewUtils.setViewGone(holder.progressBar);
                        }
                    }
                }else{
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                    if (holder != null) {
                        if (mBTListViewHelper.isGetMore()) {
                            BTViewUtils.setViewVisible(holder.progressBar);
                            BTViewUtils.setViewVisible(holder.loading);
                            BTViewUtils.setViewGone(holder.more);
                        }else {
                            BTViewUtils.setViewVisible(holder.more);
                            BTViewUtils.setViewGone(holder.loading);
                            BTViewUtils.setViewGone(holder.progressBar);
                        }
                    }
                }

            }
            return convertView;
        }
    }

}

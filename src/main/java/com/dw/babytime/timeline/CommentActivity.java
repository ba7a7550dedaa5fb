/*
 * Shows one timeline record with its media, info row, quick likes and comment thread, and handles
 * editing, deleting, sharing, re-uploading and commenting on it. onCreate either loads the record
 * from ActivityMgr and merges cached comments with locally stored ones, or, when mIsModuleSkip is
 * set, asks the server and finishes setup in the "/acti/info/get/shared" receiver through
 * applyOperateRights. buildItems rebuilds mItems as header rows. Comment rows are then appended by
 * replaceComments, appendComments or addComment and mirrored in mCommentItems, so they can be
 * re-added after a rebuild. Network answers arrive through the receivers registered in
 * onRegisterMessageReceiver, and comment-list replies count only when their requestId equals
 * mRequestId.
 */
package com.dw.babytime.timeline;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.babytime.R;
import com.dw.babytime.babylist.GrowthInputActivity;
import com.dw.babytime.babylist.PgntWeightAddRecordActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.timeline.view.BTVideoItem;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivitySharedRes;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 评论
 */
public class CommentActivity extends CommentBaseActivity {

    @Override
    public void onCommentActivityCommentEtTouch() {
        // Jumps the list to its last row, where the thread ends, before the base class handles the
        // touch on the comment box.
        mListView.setSelection(mListView.getCount() - 1);
        super.onCommentActivityCommentEtTouch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        // Without module skip the record must already be in the manager's cache. If findActivity
        // returns null the screen closes at once, so the rest of this branch can assume mActivity
        // is non-null.
        if (!mIsModuleSkip) {
            mActivity = mgr.findActivity(mBid, mActId);
            if (mActivity != null) {
                mLogTrackInfo = mActivity.getLogTrackInfo();
                if(mActivity.getHasAudio() != null){
                    // mHasMedia is OR-ed with each media flag that is present. A null flag leaves
                    // it unchanged, and one true flag is enough to set it.
                    mHasMedia |= mActivity.getHasAudio();
                }
                if(mActivity.getHasPhoto() != null){
                    mHasMedia |= mActivity.getHasPhoto();
                }
                if(mActivity.getHasVideo() != null){
                    mHasMedia |= mActivity.getHasVideo();
                }
                // mRangeId is derived by Utils from the record's visibility JSON and the baby id.
                mRangeId = Utils.getActViewRangeId(mActivity.getVisible(), mBid);
            } else {
                finish();
                return;
            }
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurBid(mBid);
        }

        // Rebuilds the header rows through buildItems, then sets the title and overflow menu. This
        // also creates mActiItem, which is read just below.
        addFooterImage();

        if (mIsModuleSkip) {
            // Module skip has no cached record yet, so the record is fetched from the server and
            // the rest of the setup happens in the "/acti/info/get/shared" receiver.
            setState(1, false, false, false);
            BTEngine.singleton().getActivityMgr().requestActivityInfo(mBid, mActId, mSecret);
        } else {
            //正在同步
            boolean isLocal = mActivity.getLocal() != null && mActivity.getLocal() > 0;

            // mCommentNum starts from mActiItem.praiseNum, and a value of 0 below skips the
            // comment request entirely.
            mCommentNum = mActiItem.praiseNum;
            //后台恢复列表和网络获取列表的合并
            List<Comment> bCommentList = getNamedLocalComments();
            // mergeComments may append to this cached list in place, so the activity's own comment
            // list also gains the named local comments it lacked.
            List<Comment> cacheList = mActivity.getCommentList();

            // A record whose getLocal() is above 0 uses only the locally stored comments instead
            // of merging them with the cache.
            if (isLocal) {
                cacheList = bCommentList;
            } else {
                cacheList = mergeComments(cacheList, bCommentList);
            }

            //如果当前记录没有评论，则不获取服务器的记录
            if (mCommentNum == 0) {
                // With a zero count no request is sent, and only the header rows are shown.
                setState(0, false, false, false);
                updateList(false);
            } else {
                if (cacheList == null) {
                    //没有最新的评论，缓冲的评论，从服务器获取。
                    mRequestId = mgr.requestCommentList(mActivity, 0, true);
                    // A request id of 0 means nothing was sent. The thread is then shown empty at
                    // once, with the more row appended because more is true.
                    if (mRequestId == 0) {
                        setState(0, false, false, false);
                        replaceComments(null, true);
                    } else {
                        setState(1, false, false, false);
                    }
                } else {
                    // Cached comments are shown immediately, and a refresh is still requested. The
                    // answer replaces them through the "/acti/comment/get" receiver when its
                    // requestId matches the one stored here.
                    setState(0, false, false, false);
                    replaceComments(cacheList, false);
                    mRequestId = mgr.requestCommentList(mActivity, 0, true);
                    if (mRequestId == 0) {
                        setState(0, false, false, false);
                    } else {
                        setState(2, false, false, false);
                    }
                }
            }
            BTEngine.singleton().getBabyMgr().updateVisitNum(mBid);
        }
        // Runs on both the cached and the module-skip path, after the list has been set up.
        checkFromDynamicNeedReply();
    }

    @Override
    protected void scrollToSelectComment() {
        // The default is the last adapter row. If a comment row whose cid equals mSelectedCid
        // exists, its index in mItems is used instead. The bounds check covers an empty adapter,
        // where the default would be -1.
        if (mAdapter == null || mListView == null) {
            return;
        }
        int selIndex = mAdapter.getCount() - 1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_COMMENT_TEXT) {
                    ActiListItem.ActCommentItem itemComment = (ActiListItem.ActCommentItem) item;
                    if (itemComment.cid == mSelectedCid) {
                        selIndex = i;
                        break;
                    }
                }
            }
        }
        if (selIndex >= 0 && selIndex < mAdapter.getCount()) {
            mListView.setSelection(selIndex);
        }
    }

    /**
     * Checks in this order: the owner always sees the record. Otherwise, a non-empty visible JSON
     * is parsed as user ids, and the current user must be listed; an unparsable or empty list
     * counts as visible. With no visible JSON, privacy 0 hides the record. A null mActivity counts
     * as visible. Example: visible ids 5 and 9 give true for user 9 and false for user 7.
     */
    private boolean isVisibleToCurrentUser() {
        boolean rst = true;
        if (mActivity != null) {
            if (mActivity.getOwner() != null
                    && mActivity.getOwner() == BTEngine.singleton().getUserMgr().getUID()) {
                rst = true;//自己分享的宝宝动态，对所有人可见
            } else {
                if (!TextUtils.isEmpty(mActivity.getVisible())) {
                    List<Long> visible = Utils.fromJson(mActivity.getVisible());
                    if (visible == null || visible.isEmpty()) {//parse失败或公开列表
                        rst = true;
                    } else {
                        rst = false;
                        for (Long rangeId : visible) {
                            if (rangeId != null && rangeId == BTEngine.singleton().getUserMgr().getUID()) {
                                rst = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (mActivity.getPrivacy() != null && mActivity.getPrivacy() == 0) {
                        rst = false;
                    }
                }
            }
        }
        return rst;
    }

    /**
     * Finishes module-skip setup after the shared-record reply has set mSkipRight and mActivity.
     * The comment bar, praise row and comment loading are enabled only when mSkipRight is non-zero
     * and the record is visible to the user. Otherwise the bar is hidden, list padding is cleared
     * and only the header rows are shown. The loading branch repeats the one in onCreate but makes
     * no setState calls, because the receiver has already called setState(0, ...).
     */
    private void applyOperateRights() {
        View commentBar = null;

        if (mAddCommentHelper != null) {
            commentBar = mAddCommentHelper.getCommentBar();
        }
        // mSkipVisible must be set before addFooterImage, because buildItems reads it to decide
        // whether to add the quick-like row.
        mSkipVisible = isVisibleToCurrentUser();
        addFooterImage();
        // The bar visibility set here runs after addFooterImage, so it overrides the bar
        // visibility chosen there.
        if (mSkipRight != 0 && mSkipVisible) {
            //可操作
            if (commentBar != null) {
                commentBar.setVisibility(View.VISIBLE);
            }
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            //正在同步
            boolean isLocal = mActivity.getLocal() != null && mActivity.getLocal() > 0;

            mCommentNum = mActiItem.praiseNum;
            //后台恢复列表和网络获取列表的合并
            List<Comment> bCommentList = getNamedLocalComments();
            List<Comment> cacheList = mActivity.getCommentList();
            if(isLocal){
                cacheList = bCommentList;
            } else {
                cacheList = mergeComments(cacheList, bCommentList);
            }

            //如果当前记录没有评论，则不获取服务器的记录
            if (mCommentNum == 0) {
                updateList(false);
            } else {
                if (cacheList == null) {
                    //没有最新的评论，缓冲的评论，从服务器获取。
                    mRequestId = mgr.requestCommentList(mActivity, 0, true);
                    if (mRequestId == 0) {
                        replaceComments(null, true);
                    }
                } else {
                    replaceComments(cacheList, false);
                    mRequestId = mgr.requestCommentList(mActivity, 0, true);
                }
            }
            setPraiseVisible(true);
        } else {
            //不可操作
            if (mListView != null) {
                mListView.setPadding(0, 0, 0, 0);
            }
            if (commentBar != null) {
                commentBar.setVisibility(View.GONE);
            }
            setPraiseVisible(false);
            updateList(false);
        }
    }

    /**
     * Returns whichever list is non-null when only one is, and null when both are. Otherwise it
     * appends, in place, each non-null entry of blist whose id is not already in list, and returns
     * list. An entry with a null id is always appended, because containsComment never matches it.
     * Example: list ids 1 and 2 plus blist ids 2 and 3 give ids 1, 2 and 3.
     */
    private List<Comment> mergeComments(List<Comment> list, List<Comment> blist){
        if (list == null && blist == null) {
            return null;
        }
        if(list == null){
            return  blist;
        } else if(blist == null){
            return list;
        }
        for (int i = 0; i < blist.size(); i++) {
            if (blist.get(i) == null) {
                continue;
            }
            if(!containsComment(list, blist.get(i))){
                list.add(blist.get(i));
            }
        }
        return list;
    }

    /**
     * Does a linear match on comment id. A null comment or a null id gives false, so such comments
     * are never treated as duplicates.
     */
    private boolean containsComment(List<Comment> list, Comment comment){
        if(comment == null || comment.getId() == null){
            return false;
        }
        long cid = comment.getId();
        if(list != null){
            for(int i=0;i<list.size();i++){
                Comment c = list.get(i);
                if(c != null && c.getId() != null && c.getId() == cid){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the comments the manager holds locally for mActId, dropping non-null entries whose
     * owner name is empty. Null entries are not filtered here; the row-building loops skip them
     * later. Returns null rather than an empty list when nothing is collected, so the callers'
     * null checks treat that as no local comments.
     */
    private List<Comment> getNamedLocalComments() {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<Comment> lcomments = mgr.getLocalComments(mActId);
        List<Comment> bclist = null;//后台恢复列表
        if (lcomments != null) {
            for (int i = 0; i < lcomments.size(); i++) {
                if (lcomments.get(i) != null && TextUtils.isEmpty(lcomments.get(i).getOwnerName())) {
                    continue;
                }
                if (bclist == null) {
                    bclist = new ArrayList<Comment>();
                }
                bclist.add(lcomments.get(i));
            }
        }
        return bclist;
    }

    /**
     * Rebuilds the header rows through buildItems, then sets the title, builds the overflow menu
     * from the permissions worked out below, and shows or hides the comment bar. If mActivity is
     * null it returns right after buildItems, leaving the title, menu and bar untouched.
     */
    private void addFooterImage() {
        buildItems();
        if (mActivity == null) {
            return;
        }

        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBid);
        if (baby != null) {
            // beginTime is the due date for a pregnancy and the birthday otherwise. It stays 0
            // when that date is missing, which skips the comparison and keeps the baby-name title.
            long beginTime = 0;
            if (Utils.isPregnancy(mBid)) {
                if (baby.getEdcTime() != null) {
                    beginTime = baby.getEdcTime().getTime();
                }
            } else {
                if (baby.getBirthday() != null) {
                    beginTime = baby.getBirthday().getTime();
                }
            }
            GregorianCalendar calendar = null;
            boolean beforeBirthday = false;
            if (beginTime > 0) {
                calendar = new GregorianCalendar();
                calendar.setTime(new Date(beginTime));
                int year = calendar.get(GregorianCalendar.YEAR);
                int month = calendar.get(GregorianCalendar.MONTH);
                int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);

                if (mActiItem != null && mActiItem.time != null && mActiItem.time.getTime() > 0) {
                    calendar.setTime(mActiItem.time);
                    int cyear = calendar.get(GregorianCalendar.YEAR);
                    int cmonth = calendar.get(GregorianCalendar.MONTH);
                    int cday = calendar.get(GregorianCalendar.DAY_OF_MONTH);

                    // Only the calendar dates are compared, field by field, so a record on the
                    // same day never counts as earlier. Example: a record on an earlier day of the
                    // same month and year as the begin date sets beforeBirthday, and the title
                    // becomes str_record.
                    if (cyear > 0 && year > 0 && (cyear < year ||
                            (cyear == year && cmonth < month) ||
                            (cyear == year && cmonth == month && cday < day))) {
                        beforeBirthday = true;
                    }
                }
            }
            if (beforeBirthday) {
                mTitleBar.setTitle(getString(R.string.str_record));
            } else {
                mTitleBar.setTitle(getResources().getString(R.string.str_title_bar_title_comment,
                        baby.getNickName()));
            }
        }
        boolean isLocal = mActivity.getLocal() != null && mActivity.getLocal() > 0;
        boolean hasInvalid = false;
        boolean hasTransfer = false;
        // Scans the item types. Type 5 sets hasTransfer and type 4 sets hasInvalid; either one
        // hides the comment bar at the end, and hasInvalid also blocks editing and sharing.
        List<ActivityItem> items = mActivity.getItemList();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null) {
                    if (item.getType() == 5) {
                        hasTransfer = true;
                    } else if (item.getType() == 4) {
                        hasInvalid = true;
                    }
                }
            }
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // A baby right of 1 is the only right value checked below. With it, a user who is not the
        // owner can still edit and delete.
        int right = Utils.getBabyRight(baby);
        boolean isOwner = mActivity.getOwner() != null && mActivity.getOwner() == uid;
        boolean canDelete;
        boolean canEdit;
        boolean canShare;
        boolean canSave2Local = false;

        // Module-skip records are never editable or deletable here. Sharing depends only on a
        // positive mSkipRight, and saving only on actiType 1.
        if (mIsModuleSkip) {
            canEdit = false;
            canDelete = false;
            canSave2Local = false;
            canShare = mSkipRight > 0;
            if(mActiItem.actiType == 1){
                canSave2Local = true;
            }
        } else if (isLocal) {  //本地动态
            // Records that exist only locally can be edited and deleted but not shared.
            canDelete = true;
            canEdit = true;
            canShare = false;
        } else {
            // true ^ hasInvalid equals !hasInvalid.
            canShare = true ^ hasInvalid;
            // Editing is refused when the user has neither right 1 nor ownership, when an invalid
            // item exists, for a video record (actiType 1) below SDK 10, or for a growth record
            // (actiType 3) without a growth id.
            canEdit = !(right != 1 && !isOwner || hasInvalid || (Build.VERSION.SDK_INT < 10
                    && mActiItem.actiType == 1)
                    || (mActiItem.actiType == 3
                            && (mActiItem.growthData == null
                                    || mActiItem.growthData.getId() == null)));
            if(mActiItem.actiType == 1){
                canSave2Local = true;
            }
            // For pregnant-weight records (actiType 8), a weight type of 1 blocks deletion even
            // for the owner or a user with right 1. A null type falls back to the usual
            // owner-or-right rule.
            if (mActiItem.actiType == 8) {
                if (mActiItem.pregnantWeight.getType() != null) {
                    canDelete = (right == 1 || isOwner) && mActiItem.pregnantWeight.getType() != 1;
                } else {
                    canDelete = right == 1 || isOwner;
                }
            } else {
                    canDelete = right == 1 || isOwner;
            }
        }

        // Unsupported record kinds are never editable, overriding every branch above.
        if (ActiListItem.isUnSupportActivity(mActivity)) {
            canEdit = false;
        }

        String[] labels = getResources().getStringArray(R.array.activity_oper);
        String delLable = getResources().getString(R.string.str_activity_opera_delete);
        String cpyLable = getResources().getString(R.string.str_activity_opera_edit);
        String shareLable = getResources().getString(R.string.str_activity_opera_share);
        String saveLable = getResources().getString(R.string.video_save_to_local);
        // labels starts as the base string array, and types starts as {1}. Each enabled action is
        // prepended to both, so the final order is share, edit, delete, save, then the base
        // entries. Example: with only canShare and canDelete set, types becomes {8, 4, 1}. The
        // click listener dispatches on the type value, not on the position.
        int[] types = {1};
        if(canSave2Local){
            String[] labels2 = new String[labels.length + 1];
            labels2[0] = saveLable;
            System.arraycopy(labels, 0, labels2, 1, labels.length);
            labels = labels2;
            int[] types2 = new int[types.length + 1];
            types2[0] = 5;
            System.arraycopy(types, 0, types2, 1, types.length);
            types = types2;
        }
        if (canDelete) {
            String[] labels2 = new String[labels.length + 1];
            labels2[0] = delLable;
            System.arraycopy(labels, 0, labels2, 1, labels.length);
            labels = labels2;
            int[] types2 = new int[types.length + 1];
            types2[0] = 4;
            System.arraycopy(types, 0, types2, 1, types.length);
            types = types2;
        }
        if (canEdit) {
            String[] labels2 = new String[labels.length + 1];
            labels2[0] = cpyLable;
            System.arraycopy(labels, 0, labels2, 1, labels.length);
            labels = labels2;
            int[] types2 = new int[types.length + 1];
            types2[0] = 3;
            System.arraycopy(types, 0, types2, 1, types.length);
            types = types2;
        }
        if (canShare) {
            String[] labels2 = new String[labels.length + 1];
            labels2[0] = shareLable;
            System.arraycopy(labels, 0, labels2, 1, labels.length);
            labels = labels2;
            int[] types2 = new int[types.length + 1];
            types2[0] = 8;
            System.arraycopy(types, 0, types2, 1, types.length);
            types = types2;
        }

        // The more button appears only outside album mode and when labels has more than one entry;
        // otherwise the right tool is set to 0. menuTypes and menuLabels are the final arrays
        // captured by the listener.
        if (!mFromAlbum && labels.length > 1) {
            mTitleBar.setRightTool(9);
            final int[] menuTypes = types;
            final String[] menuLabels = labels;
            mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    ListDialogConfig cfg = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTypes(menuTypes)
                            .withValues(menuLabels)
                            .build();
                    BTDialogV2.showListDialogV2(CommentActivity.this, cfg,
                            new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            // Type 1, the base entry, has no branch in this listener.
                            if (type == 8) {
                                if (mAddCommentHelper != null) {
                                    mAddCommentHelper.updateBabyActivity(mActivity);
                                    mAddCommentHelper.setReplyActId(mActId);
                                    mAddCommentHelper.showShareBar();
                                }
                            } else if (type == 3) {
                                editActivity(mActId);
                            } else if (type == 4) {
                                showDeleteActivityDialog();
                            } else if (type == 5){
                                saveVideoItem();
                            }
                        }
                    });
                }
            });
        } else {
            mTitleBar.setRightTool(0);
        }

        View commentBar = null;
        if (mAddCommentHelper != null) {
            commentBar = mAddCommentHelper.getCommentBar();
        }
        if (commentBar == null) {
            return;
        }

        // Records containing an invalid or transferred item get no comment bar; all others show
        // it.
        if (hasInvalid || hasTransfer) {
            commentBar.setVisibility(View.GONE);
        } else {
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works only for video records (actiType 1). It takes the first file item and, on first use,
     * builds its fileData from gsonData, choosing the local or remote variant by fileItem.local
     * and caching the result on the item. It then passes the data to saveVideo. A missing item or
     * missing data ends the method silently.
     */
    private void saveVideoItem(){
        if(mActiItem.actiType != 1){
            return;
        }
        FileItem fileItem = null;
        if (mActiItem.fileItemList != null
                && !mActiItem.fileItemList.isEmpty()) {
            fileItem = mActiItem.fileItemList.get(0);
        }
        if(fileItem == null){
            return;
        }
        if(fileItem.fileData == null){
            if(fileItem.local){
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if(fileItem.fileData == null){
            return;
        }

        saveVideo(fileItem.local, fileItem.fileData);
    }

    @Override
    public void editActivity(long actId) {
        if (mActiItem.actiType == 3) {
            Intent intent = new Intent(this, GrowthInputActivity.class);
            intent.putExtra("bid", mBid);
            intent.putExtra("add_growth", false);
            // The growth editor receives the record as JSON, so a missing actid is filled in
            // before serialising.
            if (mActiItem.growthData.getActid() == null) {
                mActiItem.growthData.setActid(actId);
            }
            intent.putExtra("growth_data", GsonUtil.createGson().toJson(mActiItem.growthData));
            startActivityForResult(intent, 32);
        } else if (mActiItem.actiType == 8) {
            Intent intent = PgntWeightAddRecordActivity.buildEditPgntWeightIntent(this, mBid,
                    mActiItem.pregnantWeight);
            startActivityForResult(intent, 191);
        } else {
            // A local record must first be prepared by requestEditLocalActivity. Any non-zero
            // result is shown as an error, and the editor is not opened.
            if (ActivityMgr.isLocal(mActiItem.actState)) {
                int editRet = BTEngine.singleton().getActivityMgr().requestEditLocalActivity(mBid, mActiItem.actId);
                if (editRet != 0) {
                    CommonUI.showError(this, editRet);
                    return;
                }
            }
            Intent intent = new Intent(this, AddBabyRecorder.class);
            intent.putExtra("bid", mBid);
            intent.putExtra("actId", mActiItem.actId);
            intent.putExtra("from_edit", true);
            intent.putExtra("frommsg", mFromMsg);
            intent.putExtra("year", mYear);
            intent.putExtra("month", mMonth);
            startActivityForResult(intent, 21);
        }
    }

    @Override
    protected View getCommentView() {
        if (mItems == null || mListView == null) {
            return null;
        }

        int headerPadding = mListView.getHeaderViewsCount();
        int firstVisiblePos = mListView.getFirstVisiblePosition();
        if (mSelectedCid > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_COMMENT_TEXT) {
                    ActiListItem.ActCommentItem itemComment = (ActiListItem.ActCommentItem) item;
                    if (itemComment.cid == mSelectedCid) {
                        View view = mListView.getChildAt(i
                                - firstVisiblePos + headerPadding);
                        return view;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected View getCommentView(long cid) {
        View view = null;
        if (mItems == null || mListView == null) {
            return view;
        }
        int headerPadding = mListView.getHeaderViewsCount();
        int firstVisiblePos = mListView.getFirstVisiblePosition();
        if (cid > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_COMMENT_TEXT) {
                    ActiListItem.ActCommentItem itemComment = (ActiListItem.ActCommentItem) item;
                    if (itemComment.cid == cid) {
                        view = mListView.getChildAt(i
                                - firstVisiblePos + headerPadding);
                        break;
                    }
                }
            }
        } else {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_COMMENT_TEXT) {
                    view = mListView.getChildAt(i
                            - firstVisiblePos + headerPadding);
                    break;
                }
            }
        }
        if (view == null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_INFO) {
                    view = mListView.getChildAt(i
                            - firstVisiblePos + headerPadding);
                    break;
                }
            }
        }

        return view;
    }

    @Override
    protected void onActivityDelete() {
        // A delete started from the base class goes through the same confirmation dialog as the
        // overflow menu.
        showDeleteActivityDialog();
    }

    /**
     * On confirm, the call depends on the record kind. Growth records go to
     * GrowthMgr.removeGrowth. Pregnant-weight records get a status update to 1 through
     * PregnantMgr. All other records are deleted through ActivityMgr with a year and month. The
     * receivers for "/growth/delete", "/pregnant/weight/status/update" and "/acti/del/single" each
     * leave the screen on success.
     */
    private void showDeleteActivityDialog(){
        String content = CommonUI.getDeleteActPrompt(this, mBid, mActId, 0);
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                content, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialogV2.OnDlgClickListener() {
                    // bid and wid are fields of the listener. Each stays 0 when the weight record
                    // lacks it.
                    private long bid;
                    private long wid;

                    @Override
                    public void onPositiveClick() {
                        if (mActiItem.actiType == 3) {
                            if (mActiItem.growthData != null) {
                                BTEngine.singleton().getGrowthMgr().removeGrowth(mActiItem.growthData);
                            }
                        } else if (mActiItem.actiType == 8) {
                            if (mActiItem.pregnantWeight != null) {
                            bid = mActiItem.pregnantWeight.getBid() != null ? mActiItem.pregnantWeight
                                    .getBid() : 0;
                            wid = mActiItem.pregnantWeight.getWid() != null ? mActiItem.pregnantWeight
                                    .getWid() : 0;
                                // This overwrites mRequestId, so a comment-list reply still
                                // pending afterwards fails the requestId check in
                                // "/acti/comment/get".
                                mRequestId = BTEngine.singleton().getPregnantMgr()
                                    .requestWeightStatusUpdate(bid, wid, 1);
                        }
                        } else {
                            int year = 0;
                            int month = 0;
                            // The year and month come from mYear and mMonth when both are
                            // non-zero. Otherwise they come from the record's time, with
                            // Calendar's zero-based month raised by one so it runs from 1 to 12.
                            if (mYear != 0 && mMonth != 0) {
                                year = mYear;
                                month = mMonth;
                            } else {
                                GregorianCalendar calendar = new GregorianCalendar();
                                calendar.setTime(mActivity.getActiTime());
                                year = calendar.get(GregorianCalendar.YEAR);
                                month = calendar.get(GregorianCalendar.MONTH) + 1;
                            }
                            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                            mgr.deleteActivity(mActivity, year, month);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    protected void onActivityReUpload() {
        // Shows a tip and stops when there is no network.
        boolean networkAvailable = BTNetWorkUtils.networkIsAvailable(this);
        if (!networkAvailable) {
            CommonUI.showTipInfo(CommentActivity.this, R.string.err_network);
            return;
        }
        // mDataChanged is set even when nothing is re-sent. Only a cached record whose local state
        // is 3 or 6 is re-uploaded. Its item state is set to 1, so the row redraws as syncing
        // until "MSG.ACTIVITY.UPLOAD" reports a new status.
        mDataChanged = true;
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Activity tmpact = mgr.findActivity(mBid, mActId);
        if (tmpact != null && tmpact.getLocal() != null
                && (tmpact.getLocal() == 3 || tmpact.getLocal() == 6)) {
            mActiItem.actState = 1;//更新为同步中
            mgr.reuploadActivity(tmpact);
        }
        notifyDataChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, and each branch below also ignores a null Intent.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 21) {//编辑动态返回
            if (data != null) {
                mDataChanged = true;
                boolean isDelete = data.getBooleanExtra("act_deleted", false);
                if (!isDelete) {
                    // The editor may return a different actId, so the record is looked up again
                    // under it. A deleted record sends the screen back instead.
                    long actId = data.getLongExtra("actId", 0);
                    reloadActivity(actId);
                } else {
                    back();
                }
            }
        } else if (requestCode == 30) {
            // 成长添加，编辑和删除的返回
            if (data != null) {
                boolean addedGrowth = data.getBooleanExtra("added", false);
                if (addedGrowth) {
                    mGrowthChanged = true;
                }
                // If the shown record is among the deleted ids, the screen returns update_growth
                // to its caller and closes. Other deletions only set mGrowthChanged.
                ArrayList<Long> deletedList = (ArrayList<Long>) data.getSerializableExtra("deleted");
                if (deletedList != null && deletedList.size() > 0) {
                    for (int i = 0; i < deletedList.size(); i++) {
                        if (deletedList.get(i) == null) {
                            continue;
                        }
                        if (deletedList.get(i) == mActId) {
                            //退到时间轴展示页面
                            Intent intent = new Intent();
                            intent.putExtra("update_growth", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }
                    }
                    mGrowthChanged = true;
                }
                // An update of the shown record re-reads it from the cache, unless the screen was
                // opened from a message, and rebuilds the header rows. Other updated ids only set
                // mGrowthChanged.
                ArrayList<Long> updatedList = (ArrayList<Long>) data.getSerializableExtra("updated");
                if (updatedList != null && updatedList.size() > 0) {
                    mGrowthChanged = true;
                    for (int i = 0; i < updatedList.size(); i++) {
                        if (updatedList.get(i) == null) {
                            continue;
                        }
                        if (updatedList.get(i) == mActId) {
                            if (!mFromMsg) {
                                mActivity = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
                            }
                            buildItems();
                            updateList(false);
                            return;
                        }
                    }
                }
            }
        } else if (requestCode == 32) {
            //成长编辑页返回
            if (data != null) {
                // A delete in the growth editor closes the screen with update_growth. Otherwise
                // the record is re-read under the returned actId. Because buildItems drops the
                // comment rows, mCommentItems is re-added before the list refreshes.
                boolean isDelete = data.getBooleanExtra("deleted", false);
                if (isDelete) {
                    //退到时间轴展示页面
                    Intent intent = new Intent();
                    intent.putExtra("update_growth", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    long actId = data.getLongExtra("actId", 0L);
                    Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                    if (activity == null) {
                        return;
                    }
                    mActivity = activity;
                    mActId = actId;
                    mGrowthChanged = true;
                    buildItems();
                    if (mItems != null && mCommentItems != null) {
                        mItems.addAll(mCommentItems);
                    }
                    updateList(false);
                }
            }
        } else if (requestCode == 190) {
            // 孕期体重添加，编辑和删除的返回
            if (data != null) {
                // Handles pregnant-weight results the same way the growth branch above does, with
                // pgnt_weight_data_changed as the result flag.
                boolean hasAdded = data.getBooleanExtra("pgnt_weight_add", false);
                if (hasAdded) {
                    mPgntWeightChanged = true;
                }
                ArrayList<Long> deletedIds = (ArrayList<Long>) data
                        .getSerializableExtra("deleted_actIds");
                if (deletedIds != null && deletedIds.size() > 0) {
                    for (int i = 0; i < deletedIds.size(); i++) {
                        if (deletedIds.get(i) == null) {
                            continue;
                        }
                        if (deletedIds.get(i) == mActId) {
                            // 退到时间轴展示页面
                            Intent intent = new Intent();
                            intent.putExtra("pgnt_weight_data_changed", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }
                    }
                    mPgntWeightChanged = true;
                }
                ArrayList<Long> updatedIds = (ArrayList<Long>) data
                        .getSerializableExtra("updated_actIds");
                if (updatedIds != null && updatedIds.size() > 0) {
                    mPgntWeightChanged = true;
                    for (int i = 0; i < updatedIds.size(); i++) {
                        if (updatedIds.get(i) == null) {
                            continue;
                        }
                        if (updatedIds.get(i) == mActId) {
                            if (!mFromMsg) {
                                mActivity = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
                            }
                            buildItems();
                            updateList(false);
                            return;
                        }
                    }
                }
            }
        } else if (requestCode == 191) {
            //孕期体重编辑页返回
            if (data != null) {
                // The edited weight stays on screen only when its status is exactly 0. A missing
                // body or any other status closes the screen with pgnt_weight_data_changed. A
                // result without the edit flag does nothing.
                boolean hasEdited = data.getBooleanExtra("pgnt_weight_update", false);
                long actId = data.getLongExtra("actId", 0L);
                PregnantWeight pgntWeight = (PregnantWeight) data
                        .getSerializableExtra("pgnt_weight_data_body");
                if (hasEdited) {
                    if (pgntWeight == null || pgntWeight.getStatus() == null
                            || pgntWeight.getStatus() != 0) {
                        //退到时间轴展示页面
                        Intent intent = new Intent();
                        intent.putExtra("pgnt_weight_data_changed", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                        if (activity == null) {
                            return;
                        }
                        mActivity = activity;
                        mActId = actId;
                        mPgntWeightChanged = true;
                        buildItems();
                        if (mItems != null && mCommentItems != null) {
                            mItems.addAll(mCommentItems);
                        }
                        updateList(false);
                    }
                }
            }
        } else if (requestCode == 119) {
            if (data != null) {
                Activity acti = null;
                // Builds a changed copy instead of editing mActivity directly. A Gson round trip
                // gives a deep copy; if copying throws, the exception is swallowed and the branch
                // ends.
                Type type = new TypeToken<Activity>() {}.getType();
                try {
                    String json = GsonUtil.createGson().toJson(mActivity, type);
                    acti = GsonUtil.createGson().fromJson(json, type);
                } catch (Exception e) {
                }
                if (acti == null) {
                    return;
                }

                // The copy is marked local. It keeps the original's edit flag only when the
                // original is local, and gets 0 otherwise. Every item's local flag also follows
                // the original's local state.
                acti.setLocal(1);
                if (ActivityMgr.isLocal(mActivity)) {
                    acti.setIsEdit(mActivity.getIsEdit());
                } else {
                    acti.setIsEdit(0);
                }

                List<ActivityItem> list = acti.getItemList();
                if (list != null && !list.isEmpty()) {
                    for (ActivityItem item : list) {
                        if (ActivityMgr.isLocal(mActivity)) {
                            item.setLocal(1);
                        } else {
                            item.setLocal(0);
                        }
                    }
                }

                // selected_time holds ids as strings. Each non-empty one is parsed into the new
                // visible list, and privacy is cleared. Example: the strings "12", "" and "7" give
                // the ids 12 and 7.
                ArrayList<String> stringList = data.getStringArrayListExtra("selected_time");
                ArrayList<Long> longList = new ArrayList<Long>();
                if (stringList != null) {
                    for (int i = 0; i < stringList.size(); i++) {
                        String str = stringList.get(i);
                        if(!TextUtils.isEmpty(str)){
                            longList.add(Long.valueOf(str));
                        }
                    }
                }
                acti.setVisible(Utils.toJson(longList));
                acti.setPrivacy(null);

                // Hands ActivityMgr both the original record and the edited copy, together with
                // mYear and mMonth.
                BTEngine.singleton().getActivityMgr()
                        .editActivity(mActivity, acti, mYear, mMonth);
            }
        }
    }

    /**
     * Replaces mActiItem and mItems from mActivity and discards any comment rows, so callers that
     * keep the thread must re-add mCommentItems afterwards. The rows are added in this order: a
     * video row for actiType 1, photo rows, the TYPE_INFO row, then the quick-like row. Returns
     * without changes when mActivity is null.
     */
    private void buildItems() {
        if (mActivity == null) {
            return;
        }

        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mBid);
        mActiItem = new ActiListItem(this, baby, mActivity, 0);

        int count = 0;
        if (mActiItem.fileItemList != null) {
            count = mActiItem.fileItemList.size();
        }

        mItems = new ArrayList<BaseItem>();
        if(mActiItem.actiType == 1){
            FileItem fileItem = null;
            if (mActiItem.fileItemList != null
                    && !mActiItem.fileItemList.isEmpty()) {
                fileItem = mActiItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                mItems.add(new BTVideoItem(TYPE_VIDEO, fileItem));
                // Example: a video record with one file item gets one video row, and count drops
                // to 0, so no photo rows follow.
                count--;
            }
        }

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                FileItem fileItem = mActiItem.fileItemList.get(i);
                if(fileItem != null){
                    // The third argument marks only the row with i == 0.
                    mItems.add(new BTVideoItem(TYPE_PHOTO, fileItem, i == 0));
                }
            }
        }

        BaseItem imgInfo = new BaseItem(TYPE_INFO);
        mItems.add(imgInfo);

        // The quick-like row is always added without module skip. With module skip it needs
        // mSkipRight == 1 and mSkipVisible.
        if (!mIsModuleSkip || (mSkipRight == 1 && mSkipVisible)) {
            BaseItem itemOper = new BaseItem(TYPE_QUICK_LIKE);
            mItems.add(itemOper);
        }
    }

    /**
     * Re-reads the record under actId, which can differ from the current mActId, and makes it the
     * shown record. It refreshes the media flags and range id, rebuilds the header rows, and
     * re-adds the kept comment rows. When the screen was opened from a message, it also stores the
     * record as the temp manager's selected object. Nothing happens if the record is not cached.
     */
    private void reloadActivity(long actId) {
        Activity activity = BTEngine.singleton().getActivityMgr()
                .findActivity(mBid, actId);
        if (activity != null) {
            if (mFromMsg) {
                BTEngine.singleton().getTempMgr().setSelObject(activity);
            }
            mActId = actId;
            mActivity = activity;
            if(mActivity.getHasAudio() != null){
                mHasMedia |= mActivity.getHasAudio();
            }
            if(mActivity.getHasPhoto() != null){
                mHasMedia |= mActivity.getHasPhoto();
            }
            if(mActivity.getHasVideo() != null){
                mHasMedia |= mActivity.getHasVideo();
            }
            mRangeId = Utils.getActViewRangeId(mActivity.getVisible(), mBid);
            addFooterImage();
            if (mItems != null && mCommentItems != null) {
                mItems.addAll(mCommentItems);
            }
            updateList(true);
        }
    }

    /**
     * Removes only the first comment row with that cid. Non-positive cids and a null list are
     * ignored.
     */
    private void removeCommentItem(long cid, List<BaseItem> items) {
        if (items == null || cid <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.itemType == TYPE_COMMENT_TEXT) {
                ActiListItem.ActCommentItem itemComment = (ActiListItem.ActCommentItem) item;
                if (cid == itemComment.cid) {
                    items.remove(i);
                    break;
                }
            }
        }
    }

    private void removeAllCommentItems(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        //此处，需要从后删除，不然在一个循环里，删除时，索引和循环进行中的索引不一致(否则只能删除第一个评论)
        int i = items.size() - 1;
        while (i >= 0) {
            BaseItem item = items.get(i);
            if (null != item && item.itemType == TYPE_COMMENT_TEXT) {
                items.remove(i);
            }

            i--;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Upload progress for the shown record only copies the status into actState and redraws.
        // Messages for other records are ignored.
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long actid = bd.getLong("actid", 0);
                int local = bd.getInt("status", 0);
                if (actid == mActId && mActiItem != null) {
                    mActiItem.actState = local;
                    notifyDataChanged();
                }
            }
        });
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // On success the record is treated as deleted and the screen goes back. An error
                // shows its code and keeps the screen open.
                if (isMessageOK(msg)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(CommentActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(CommentActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/acti/info/get/shared",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Answers the module-skip request made in onCreate. The state is reset
                        // first. On success the record, log info and rights are taken from the
                        // response, and applyOperateRights finishes the setup. An invalid-id error
                        // shows the empty view with its message. Other errors are shown only while
                        // the screen is not paused, preferring the server's error text over the
                        // code.
                        setState(0, false, false, false);
                        if (isMessageOK(msg)) {
                            ActivitySharedRes res = (ActivitySharedRes) msg.obj;
                            if (res != null) {
                                mActivity = res.getActivity();
                                if(mActivity != null){
                                    mLogTrackInfo = mActivity.getLogTrackInfo();
                                }
                                // A missing right is treated as 0, which hides the comment bar and
                                // praise in applyOperateRights.
                                mSkipRight = res.getRight() != null ? res.getRight() : 0;
                                //设置BabyName
                                if (!TextUtils.isEmpty(res.getBabyName()) && mTitleBar != null) {
                                    mTitleBar.setTitle(res.getBabyName());
                                }
                                applyOperateRights();
                            }
                        } else {
                            if (msg.arg1 == IActivity.ERR_INVALID_ACTID) {
                                setEmptyVisible(true, false,
                                        getResources().getString(R.string.err_activity_invalid_actid));
                            } else if (!mPause) {
                                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                    CommonUI.showError(CommentActivity.this,
                                            getErrorInfo(msg));
                                } else {
                                    CommonUI.showError(CommentActivity.this, msg.arg1);
                                }
                            }
                        }
                    }
                });
        registerMessageReceiver("/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Reloads only when the updated id is the one shown.
                        if (isMessageOK(msg)) {
                            Bundle bd = msg.getData();
                            long actId = bd.getLong("actid");
                            if(mActId == actId){
                                reloadActivity(actId);
                            }
                        }
                    }
                });
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            public void onMessage(Message msg) {
                // If lactid matches the shown id, the screen reloads under actid, which becomes
                // the new mActId through reloadActivity.
                if (isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    long lactId = bd.getLong("lactid");
                    long actId = bd.getLong("actid");
                    if (mActId == lactId) {
                        reloadActivity(actId);
                    }
                }
            };
        });
        registerMessageReceiver("/acti/comment/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The wait dialog is hidden in every case. Messages flagged from or
                        // from_baby_dynamic are ignored. On success the row leaves both lists and
                        // mCommentNum drops by one.
                        hideWaitDialog();
                        Bundle bd = msg.getData();
                        boolean my = bd.getBoolean("from", false);
                        boolean dynamic = bd.getBoolean("from_baby_dynamic",false);

                        if(my || dynamic){
                            return;
                        }
                        if (isMessageOK(msg)) {
                            long cid = bd.getLong("commentId", 0);
                            removeCommentItem(cid, mItems);
                            removeCommentItem(cid, mCommentItems);
                            mDataChanged = true;
                            mCommentNum --;
                            updateList(false);
                        } else if (ErrorCode.isError(msg.arg1)) {
                            CommonUI.showError(CommentActivity.this, msg.arg1);
                        }
                    }
                });


        registerMessageReceiver("/acti/comment/reply/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Finds the row whose cid equals lcommentid, searching from the end. On
                        // success the row takes the server commentid. On error 1005 or 3007 the
                        // row is dropped from both lists. Any other error leaves the row
                        // unchanged.
                        if(mItems == null){
                            return;
                        }
                        Bundle bd = msg.getData();
                        boolean my = bd.getBoolean("from", false);
                        boolean dynamic = bd.getBoolean("from_baby_dynamic",false);

                        if(my || dynamic){
                            return;
                        }
                        long lcommentId = bd.getLong("lcommentid");
                        if(lcommentId == 0){
                            return;
                        }
                        long commentId = bd.getLong("commentid");
                        for(int i=mItems.size()-1;i>=0;i--){
                            BaseItem item = mItems.get(i);
                            if(item.itemType == TYPE_COMMENT_TEXT){
                                ActiListItem.ActCommentItem itemComment = (ActiListItem.ActCommentItem) item;
                                if(itemComment.cid == lcommentId){
                                    if(ErrorCode.isOK(msg.arg1)){
                                        itemComment.cid = commentId;
                                        notifyDataChanged();
                                    } else {
                                        if(msg.arg1 != 1005 &&
                                                msg.arg1 != 3007){
                                            break;
                                        }
                                        mItems.remove(i);
                                        if (mCommentItems != null) {
                                            mCommentItems.remove(item);
                                        }
                                        notifyDataChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });


        registerMessageReceiver("/acti/quicklike/add",
                new BTMessageLooper.OnMessageListener() {
                    public void onMessage(Message msg) {
                        // The creating flag is cleared before any filtering, so addQuickLike is
                        // unblocked even when the message is ignored. The like whose kid equals
                        // lcommentid then gets the server id on success or is removed on error
                        // 1005; other errors only redraw.
                        if(mAddCommentHelper != null){
                            mAddCommentHelper.setCreating(false);
                        }
                        Bundle bd = msg.getData();
                        boolean my = bd.getBoolean("from", false);
                        boolean dynamic = bd.getBoolean("from_baby_dynamic",false);

                        if(my || dynamic){
                            return;
                        }
                        long lcommentId = bd.getLong("lcommentid");
                        if(lcommentId == 0){
                            return;
                        }
                        long commentId = bd.getLong("commentid");

                        if(mActiItem == null || mActiItem.likeList == null || mActiItem.likeList.isEmpty()){
                            return;
                        }
                        for(int i=0;i<mActiItem.likeList.size();i++){
                            ActiListItem.QuickLikeItem item = mActiItem.likeList.get(i);
                            if(item.kid == lcommentId){
                                if(ErrorCode.isOK(msg.arg1)){
                                    item.kid = commentId;
                                } else if(msg.arg1 == 1005) {
                                    mActiItem.likeList.remove(i);
                                }
                                notifyDataChanged();
                                break;
                            }
                        }
                    };
                });
        registerMessageReceiver("/acti/quicklike/remove",
                new BTMessageLooper.OnMessageListener() {
                    public void onMessage(Message msg) {
                        // Only hides the wait dialog and clears the creating flag.
                        hideWaitDialog();
                        if(mAddCommentHelper != null){
                            mAddCommentHelper.setCreating(false);
                        }
                    };
                });
        registerMessageReceiver("/acti/comment/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bd = msg.getData();
                        // Only the answer to the latest request is used. A zero or different
                        // requestId is dropped, so older replies never overwrite newer data.
                        int requestId = bd.getInt("requestId", 0);
                        if (requestId == 0 || requestId != mRequestId) {
                            return;
                        }
                        setState(0, false, false, false);
                        boolean refresh = bd.getBoolean("refresh", false);
                        if (ErrorCode.isOK(msg.arg1)) {
                            int count = bd.getInt("count", 0);
                            List<Comment> commentList = ((CommentListRes) msg.obj).getList();
                            // more is true when the page is at least as long as the requested
                            // count. Example: a count of 20 with 20 comments back adds the more
                            // row.
                            boolean more = commentList != null && commentList.size() >= count;
                            if (refresh) {
                                replaceComments(commentList, more);
                            } else {
                                appendComments(commentList, more);
                            }
                        } else {
                            // A failed refresh keeps the current rows. A failed page load calls
                            // appendComments with null, which removes the trailing more row.
                            if (!refresh) {
                                appendComments(null, false);
                            }
                        }
                    }
                });
        registerMessageReceiver("/acti/del/single",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // A single-record delete confirmed by the server leaves the screen with
                        // mDataChanged and isDelete set.
                        if (isMessageOK(msg)) {
                            mDataChanged = true;
                            isDelete = true;
                            back();
                        } else {
                            CommonUI.showError(CommentActivity.this, msg.arg1);
                        }
                    }
                });

        // Registered only when the record is local at registration time. On success, mActivity is
        // replaced by the record in the response.
        if(mActivity != null && ActivityMgr.isLocal(mActivity)){
            registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    if (isMessageOK(msg)) {
                        NewActivityRes res = (NewActivityRes) msg.obj;
                        mActivity = res.getActi();
                    } else if (isMessageError(msg)) {
                        CommonUI.showError(CommentActivity.this, msg.arg1);
                    }
                }
            });
        }
    }

    @Override
    protected void onMore() {
        BTLog.d("CommentActivity", "scrollToSelectComment: mState====" + mState);
        // Loads the next page only in state 0.
        if (mState != 0) {
            return;
        }

        // start is the id of the last cached comment, or 0 when there is none or its id is null.
        // The request is sent with refresh false, so its answer goes to appendComments. State 3 is
        // set only if a request actually went out.
        long start = 0;
        List<Comment> list = mActivity.getCommentList();
        if(list != null && list.size() > 0){
            Long cid = list.get(list.size() - 1).getId();
            if(cid != null){
                start = cid;
            }
        }
        BTLog.d("CommentActivity", "scrollToSelectComment: start====" + start);
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        mRequestId = mgr.requestCommentList(mActivity, start, false);
        if (mRequestId != 0) {
            setState(3, false, false, false);
        }
    }

    private BaseItem createCommentItem(Comment c) {
        ActiListItem.ActCommentItem item = new ActiListItem.ActCommentItem(c,
                TYPE_COMMENT_TEXT, false, this);
        return item;
    }

    /**
     * Drops a trailing more row, then turns each non-null, named comment into a row in both mItems
     * and mCommentItems. Each such comment is also appended to the record's cached comment list,
     * which is created if absent. The more row is re-added at the end when more is true. The
     * adapter is created on first use and notified otherwise.
     */
    private void appendComments(List<Comment> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            if (mItems.get(mItems.size() - 1).itemType == TYPE_MORE) {
                mItems.remove(mItems.size() - 1);
            }
        }
        if (mCommentItems == null) {
            mCommentItems = new ArrayList<BaseItem>();
        }

        List<Comment> l = null;
        if (list != null && list.size() > 0) {
            l = mActivity.getCommentList();
            if (l == null) {
                l = new ArrayList<Comment>();
            }
            for (int i = 0; i < list.size(); i++) {
                Comment c = list.get(i);
                if (c == null) {
                    continue;
                }
                if (TextUtils.isEmpty(c.getOwnerName())) {
                    continue;
                }
                BaseItem item = createCommentItem(c);
                mItems.add(item);
                mCommentItems.add(item);
                l.add(c);
            }
            mActivity.setCommentList(l);
            if (l.size() > mCommentNum) {
                mCommentNum = list.size();
            }
        }
        if (more) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Clears all comment rows and a trailing more row while keeping the header rows, stores list
     * as the record's cached comments, and rebuilds the rows from it. Only the first shown comment
     * gets first = true, so a skipped nameless entry passes the flag on to the next one. A null or
     * empty list sets mCommentNum to 0; a list longer than mCommentNum raises it to the list size.
     */
    private void replaceComments(List<Comment> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            if (mItems.get(mItems.size() - 1).itemType == TYPE_MORE) {
                mItems.remove(mItems.size() - 1);
            }
        }
        if (mCommentItems == null) {
            mCommentItems = new ArrayList<BaseItem>();
        } else {
            mCommentItems.clear();
        }
        // removeAllCommentItems walks mItems backwards and removes only TYPE_COMMENT_TEXT rows, so
        // the header rows stay in place.
        removeAllCommentItems(mItems);

        mActivity.setCommentList(list);

        if (list != null && list.size() > 0) {
            boolean first = true;
            for (int i = 0; i < list.size(); i++) {
                Comment c = list.get(i);
                if (c == null) {
                    continue;
                }
                if (TextUtils.isEmpty(c.getOwnerName())) {
                    continue;
                }
                BaseItem item = createCommentItem(c);
                ((ActiListItem.ActCommentItem) item).first = first;
                first = false;
                mItems.add(item);
                mCommentItems.add(item);
            }
            if (list.size() > mCommentNum) {
                mCommentNum = list.size();
            }
        } else {
            mCommentNum = 0;
        }
        if (more) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
        // When mNeedScrollToBottom is set, the list jumps to its end after the rows are replaced.
        if (mNeedScrollToBottom && mListView != null) {
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    @Override
    public void addComment(long cid, long replyTo, String replyName) {
        // Ignored while paused or without a helper or comment box. The text is trimmed first, so
        // whitespace-only input counts as empty and shows the input tip.
        if (mPause) {
            return;
        }
        if(mAddCommentHelper == null){
            return;
        }
        EditText et = mAddCommentHelper.getCommentEt();
        if (et == null) {
            return;
        }
        String text = et.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            CommonUI.showTipInfo(this, R.string.input_comment);
            return;
        }

        int MAX_COUNT = 140;
        // 这两个帐号的评论字数上限更高
        if (BTEngine.singleton().getUserMgr().getUID() == 201602774 || BTEngine.singleton().getUserMgr().getUID() == 202826558) {
            MAX_COUNT = 2000;
        }

        // Example: 141 characters exceed the default limit of 140, show the count-limit tip and
        // send nothing.
        if (text.length() > MAX_COUNT) {
            CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
            return;
        }

        mDataChanged = true;
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Comment comment = new Comment();
        comment.setActid(mActivity.getActid());
        // Reply targets are stored as one-element JSON arrays. A replyTo of 42 becomes "[42]", and
        // a reply name becomes a one-string array.
        if (replyTo > 0) {
            ArrayList<Long> list = new ArrayList<Long>();
            list.add(replyTo);
            Type type = new TypeToken<ArrayList<Long>>() {}.getType();
            try {
                comment.setReplyto(GsonUtil.createGson().toJson(list, type));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(replyName)) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(replyName);
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            try {
                comment.setReplytoName(GsonUtil.createGson().toJson(list, type));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String owner = ActiListItem.getLocalCommentOwner(BTEngine.singleton()
                .getUserMgr().getUID(), mBid, mActivity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(owner);
        // A non-zero return means replyComment accepted the comment. With 0, no row is added.
        long comid = mgr.replyComment(mActivity, comment, mYear, mMonth, false, mIsModuleSkip, false);
        if (comid != 0) {
            // While the thread still has a more row, the new comment is not added locally;
            // onBTMore is called instead.
            if (!hasMore(mItems)) {
                ActiListItem.ActCommentItem item = new ActiListItem.ActCommentItem(
                        comment, TYPE_COMMENT_TEXT, false, this);
                // first is true only when the thread was empty, matching the flag replaceComments
                // gives the first row.
                item.first = mCommentNum <= 0;
                item.ownerName = owner;
                item.owner = BTEngine.singleton().getUserMgr().getUID();
                item.createTime = new Date();
                item.replytoName = replyName;
                item.commentType = 0;
                if (mItems == null) {
                    mItems = new ArrayList<BaseItem>();
                }
                if (mCommentItems == null) {
                    mCommentItems = new ArrayList<BaseItem>();
                }
                mItems.add(item);
                mCommentItems.add(item);
                mCommentNum++;
                updateList(true);
            } else {
                onBTMore();
            }
        }
        // The input is reset even when replyComment returned 0. This also clears the reply target,
        // so the next comment is not a reply.
        et.setText("");
        et.setHint(R.string.input_comment);
        mAddCommentHelper.setReplyName(null);
        mAddCommentHelper.setReplyTo(0L);
        mAddCommentHelper.setReplyActId(0);
        if(mListView != null){
            mListView.setSelection(mListView.getCount()-1);
        }
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    @Override
    public void addQuickLike(int type) {
        if(mAddCommentHelper == null){
            return;
        }
        // isCreating blocks a second like until one of the quick-like receivers clears the flag.
        if(mAddCommentHelper.isCreating()){
            return;
        }
        mAddCommentHelper.setCreating(true);
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        mDataChanged = true;

        QuickLike like = new QuickLike();
        like.setActid(mActId);
        like.setOwner(BTEngine.singleton().getUserMgr().getUID());
        String name = ActiListItem.getLocalCommentOwner(BTEngine.singleton()
                .getUserMgr().getUID(), mBid, mActivity);
        like.setOwnerName(name);
        like.setType(type);

        // A like by the same user with the same type is sent as type 9999. Locally, the user's
        // existing like is removed first; a 9999 like is not added back. So a repeated tap removes
        // the like, while a different type replaces it.
        if(mActiItem != null){
            if(mActiItem.likeList != null && like.getOwner() != null && like.getType() != null){
                for(ActiListItem.QuickLikeItem likeItem : mActiItem.likeList){
                    if(likeItem != null && likeItem.owner == like.getOwner() &&
                            likeItem.likeType == like.getType()){
                        // 同一用户重复同类赞
                        like.setType(9999);
                        break;
                    }
                }
            }
        }

        // A non-zero result becomes the like's kid until the "/acti/quicklike/add" receiver swaps
        // it for the server id.
        long result = mgr.addQuickLike(mActivity, like, 0, 0, false, false, false);
        if(result != 0){
            ActiListItem.QuickLikeItem likeItem = new ActiListItem.QuickLikeItem(like);
            likeItem.kid = result;
            if(mActiItem != null){
                if(mActiItem.likeList == null){
                    mActiItem.likeList = new ArrayList<ActiListItem.QuickLikeItem>();
                }
                for(int i=0;i<mActiItem.likeList.size();i++){
                    ActiListItem.QuickLikeItem item2 = mActiItem.likeList.get(i);
                    if(item2 != null && item2.owner == likeItem.owner){
                        mActiItem.likeList.remove(i);
                        break;
                    }
                }
                if(likeItem.likeType != 9999){
                    mActiItem.likeList.add(likeItem);
                }
                notifyDataChanged();
            }
        }
    }

    @Override
    protected void toLargeView(long itemId) {
        if(mFromAlbum){
            return;
        }
        ArrayList<String> paths = null;
        if (mIsModuleSkip) {
            List<FileItem> fileItems = mActiItem.fileItemList;
            ArrayList<String> gsonList = null;
            ArrayList<String> filelist = null;
            if (fileItems != null) {
                for (int i = 0; i < fileItems.size(); i++) {
                    FileItem fileItem = fileItems.get(i);
                    String path;
                    String gson;
                    if (fileItem == null || TextUtils.isEmpty(fileItem.cachedFile)) {
                        path = "";
                    } else {
                        path = fileItem.cachedFile;
                    }
                    if (fileItem == null || TextUtils.isEmpty(fileItem.gsonData)) {
                        gson = "";
                    } else {
                        gson = fileItem.gsonData;
                    }

                    if (filelist == null) {
                        filelist = new ArrayList<String>();
                    }
                    filelist.add(path);

                    if (gsonList == null) {
                        gsonList = new ArrayList<String>();
                    }
                    gsonList.add(gson);
                }
            }
            int pos = 0;
            List<ActivityItem> itemList = Utils.filterItem(mActivity.getItemList());
            if (itemList != null && !itemList.isEmpty()) {
                int type = 0;
                // Items with no itemid get made-up ids counting down from -100, while items with
                // an itemid use it without using up a made-up id. Example: null, 55, null give
                // -100, 55, -101. itemId is matched against these ids.
                long id = -100;
                long tmpid = 0;
                for (int i = 0; i < itemList.size(); i++) {
                    ActivityItem item = itemList.get(i);
                    if (item == null) {
                        continue;
                    }
                    type = item.getType() != null ? item.getType() : 0;
                    if (type != 0) {
                        continue;
                    }
                    if (item.getItemid() != null) {
                        tmpid = id;
                        id = item.getItemid();
                    } else {
                        tmpid = id - 1;
                    }
                    // Here pos is the index in the filtered item list, which also counts items of
                    // other types.
                    if (id == itemId) {
                        pos = i;
                    }
                    id = tmpid;
                }
            }
            Intent intent;
            intent = new Intent(CommentActivity.this, BaseLargeViewActivity.class);
            intent.putExtra("can_save", true);
            intent.putStringArrayListExtra("gson_list", gsonList);
            intent.putExtra("position", pos);
            intent.putStringArrayListExtra("filename", filelist);
            startActivity(intent);
            return;
        }
        List<FileItem> fileItems = mActiItem.fileItemList;
        if (fileItems != null) {
            for (int i = 0; i < fileItems.size(); i++) {
                FileItem fileItem = fileItems.get(i);
                String path;
                if (fileItem == null || TextUtils.isEmpty(fileItem.cachedFile)) {
                    path = "";
                } else {
                    path = fileItem.cachedFile;
                }
                if (paths == null) {
                    paths = new ArrayList<String>();
                }
                paths.add(path);
            }
        }

        int pos = 0;
        boolean allowDel = false;
        boolean allowFavor = false;
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
        ArrayList<String> gsonList = new ArrayList<String>();
        ArrayList<Long> idList = new ArrayList<Long>();
        if (activity != null) {
            allowDel = isAllowActivityDel(activity);
            allowFavor = isAllowActivityFavor(activity);
            List<ActivityItem> itemList = Utils.filterItem(activity.getItemList());
            if (itemList != null && !itemList.isEmpty()) {
                int type = 0;

                long id = -100;
                long tmpid = 0;
                for (int i = 0; i < itemList.size(); i++) {
                    ActivityItem item = itemList.get(i);
                    if (item == null) {
                        continue;
                    }
                    type = item.getType() != null ? item.getType() : 0;
                    if (type != 0) {
                        continue;
                    }
                    if (item.getItemid() != null) {
                        tmpid = id;
                        id = item.getItemid();
                    } else {
                        tmpid = id - 1;
                    }
                    if (id == itemId) {
                        // Here pos is the index in gsonList, so only type-0 items count.
                        pos = gsonList.size();
                    }
                    gsonList.add(item.getData());
                    idList.add(id);
                    id = tmpid;
                }
            }
        }

        Intent intent = new Intent(this, ShareLargeViewActivity.class);
        intent.putExtra("gson_list", gsonList);
        intent.putExtra("item_id_list", idList);
        intent.putExtra("position", pos);
        intent.putExtra("allow_delete", allowDel);
        intent.putExtra("allow_favor", allowFavor);
        intent.putExtra("bid", mBid);
        intent.putExtra("actId", mActId);
        intent.putExtra("itemId", itemId);
        intent.putExtra("frommsg", mFromMsg);
        if (paths != null) {
            intent.putStringArrayListExtra("filename", paths);
        }
        startActivityForResult(intent, 40);
    }

    @Override
    protected void playVideo(){
        // Works only for video records. It builds and caches the first file item's fileData the
        // same way saveVideoItem does, then plays it with this record's ids.
        if(mActiItem.actiType != 1){
            return;
        }
        FileItem fileItem = null;
        if (mActiItem.fileItemList != null
                && !mActiItem.fileItemList.isEmpty()) {
            fileItem = mActiItem.fileItemList.get(0);
        }
        if(fileItem == null){
            return;
        }
        if(fileItem.fileData == null){
            if(fileItem.local){
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if(fileItem.fileData == null){
            return;
        }

        playVideo(mActId, mBid, fileItem.local, fileItem.fileData, false, false, true);
    }

    @Override
    protected ActiListItem.ActCommentItem getActCommentItem(long itemActId, long itemCommentId) {

        if (mActiItem == null || mActiItem.commentList == null) {
            return null;
        }

        for (int i = 0; i < mActiItem.commentList.size(); i++) {
            ActiListItem.ActCommentItem commentItem = mActiItem.commentList.get(i);
            if (commentItem == null) {
                continue;
            }

            if (commentItem.cid == itemCommentId) {
                return commentItem;
            }
        }
        return null;
    }

}

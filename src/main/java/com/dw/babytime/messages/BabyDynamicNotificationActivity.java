/*
 * Shows one baby's dynamic notifications as a list and keeps that list in step with changes made
 * here or elsewhere. Cached messages from the message manager are parsed into four kinds of row:
 * new activities, comments or quick likes, and relative bindings. A history divider separates
 * messages newer than the stored history id from older ones. Registered message receivers patch
 * rows in place when comments, likes or activities are added, deleted or updated. Comments and
 * likes typed on this screen are first added under temporary local ids, which the receivers later
 * replace or drop. onStop saves the scroll position, and onCreate reads it back.
 */
package com.dw.babytime.messages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.MsgMgr;
import com.dw.babytime.messages.view.BabyDynamicActivityItem;
import com.dw.babytime.messages.view.BabyDynamicCommentLikeItem;
import com.dw.babytime.messages.view.BabyDynamicListBaseItem;
import com.dw.babytime.messages.view.BabyDynamicRelativeItem;
import com.dw.babytime.sp.ActivitySp;
import com.dw.babytime.timeline.CommentActivity;
import com.dw.babytime.timeline.RelativeInfo;
import com.dw.babytime.timeline.ShareLargeViewActivity;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.dw.btime.dto.msg.MsgActivityQuickLike;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Activity for one baby, chosen by the "bid" extra. The shared row list mItems, the history ids
 * and the adapter come from the base activity. Every handler here finds rows by scanning mItems,
 * so it works on whatever list updateList or onMoreMsg built last.
 */
public class BabyDynamicNotificationActivity extends DynamicNotificationBaseActivity {
    /**
     * Static, so all instances of this screen share it. onCreate clears it after its first load.
     */
    private static boolean firstLoad = true;
    /**
     * At most one like is queued at a time: onLike posts a task only while this is null, and
     * LikeTask.run sets it back to null. isLiking reports whether a task is waiting.
     */
    private LikeTask pendingLike;
    /**
     * Set only by a touch scroll. onStop saves the list position only when this is true, and saves
     * the flag itself as the has-read state.
     */
    private boolean scrolled;
    /**
     * Read from preferences in onCreate for the current baby id.
     */
    private boolean lastHasRead;
    /**
     * Restored from the "position_offset" string saved by onStop, where -1 means no saved
     * position. loadMessages resets it to -1 before the list is shown.
     */
    private int lastReadPosition = -1;
    /**
     * Pixel offset of the first visible row, parsed together with lastReadPosition from the saved
     * "position_offset" string.
     */
    private int lastReadOffset = 0;
    /**
     * Index in mItems of the history divider row, written by updateList and onMoreMsg when they
     * insert one. It stays -1 when no divider has been placed, and onStop uses it to keep the
     * divider row out of the saved position.
     */
    private int dividerPosition = -1;

    /**
     * Reads the baby id, counts a visit and sets the title. It restores the saved read state and
     * then loads the messages. The saved position is parsed before loadMessages runs, because
     * loadMessages resets both the field and the stored value to -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the intent has no "bid" extra. The comment helper gets the same id
        // so that replies and likes are filed under this baby.
        mBid = getIntent().getLongExtra("bid", 0L);
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurBid(mBid);
        }
        BTEngine.singleton().getBabyMgr().updateVisitNum(mBid);
        initTitle();
        ActivitySp activitySp = BTEngine.singleton().getSpMgr().getActivitySp();
        // A value stored by an earlier onStop. It is read before the list is loaded.
        lastHasRead = activitySp.isBabyDynamicLastHasRead(mBid);
        String location = activitySp.getBabyDynamicLastReadLocation(mBid);
        if(!TextUtils.isEmpty(location)) {
            // A saved string such as "12_-40" splits into position 12 and offset -40. Any other
            // number of parts leaves both defaults in place.
            String[] position = location.split("_");
            if(position != null && position.length == 2) {
                // A non-numeric part throws and is swallowed. lastReadPosition is assigned first,
                // so it may already hold the new value when the offset fails to parse.
                try {
                    lastReadPosition = Integer.valueOf(position[0]);
                    lastReadOffset = Integer.valueOf(position[1]);
                } catch (Exception e) {

                }
            }
        }
        loadMessages();
        firstLoad = false;
    }

    /**
     * Saves the reading position only after the user has scrolled by touch. The has-read flag is
     * saved on every stop, and an unscrolled visit stores false.
     */
    @Override
    public void onStop() {
        super.onStop();
        boolean useLastTopMsg = false;
        ActivitySp activitySp = BTEngine.singleton().getSpMgr().getActivitySp();
        // Saves nothing about position when mListView is null or the list was never
        // touch-scrolled. The previously stored location stays as it was.
        if(mListView != null && scrolled) {
            int top = mListView.getFirstVisiblePosition();
            // The divider row takes up one list slot, so positions below it are shifted down by
            // one. Example: divider at 5 and first visible 8 gives a saved top of 7 with offset 0.
            // A first visible of exactly 5 saves 5 with offset 0. A first visible of 3, above the
            // divider, keeps its pixel offset.
            if(dividerPosition > 0) {
                if(top > dividerPosition) {
                    top -= 1;
                    useLastTopMsg = true;
                } else if(top == dividerPosition) {
                    useLastTopMsg = true;
                }
            }
            if(top >= 0) {
                if(useLastTopMsg) {
                    activitySp.setBabyDynamicLastReadLocation(mBid, top, 0);
                } else {
                    // For rows above the divider, the first child's top edge, often negative when
                    // it is partly scrolled off, is saved so the exact scroll can be restored.
                    View child0 = mListView.getChildAt(0);
                    int offset = child0 != null ? child0.getTop() : 0;
                    activitySp.setBabyDynamicLastReadLocation(mBid, top, offset);
                }
            } else {
                // A negative first-visible position is saved as the -1 "no position" marker.
                activitySp.setBabyDynamicLastReadLocation(mBid, -1, 0);
            }
        }
        activitySp.setBabyDynamicLastHasRead(mBid, scrolled);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            scrolled = true;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Comment results come in two ways. Comments made elsewhere (neither "from_baby_dynamic"
        // nor "from_background") are appended through addCommentToItem. Comments made here carry
        // the temporary "lcommentid" used in addComment, and that row is found and updated.
        registerMessageReceiver("/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Clearing the creating flag lets addComment accept the next comment. Without it,
                // every further submit would return early.
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }

                Bundle bundle = msg.getData();
                boolean fromDynamic = bundle.getBoolean("from_baby_dynamic", false);
                boolean fromNoti = bundle.getBoolean("from", false);
                boolean fromBackground = bundle.getBoolean("from_background", false);
                long actid = bundle.getLong("actid", 0);
                if(fromNoti) {
                    return;
                }
                if(!fromDynamic && !fromBackground) {
                    addCommentToItem(msg, actid);
                    return;
                }
                // A zero local id means there is no placeholder to reconcile, so nothing changes.
                long localCommentId = bundle.getLong("lcommentid", 0);
                if(localCommentId != 0) {
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if(item == null) {
                                continue;
                            }
                            if(item.itemType == TYPE_NEW_ACTIVITY) {
                                BabyDynamicActivityItem itemTemp = (BabyDynamicActivityItem) item;
                                if(itemTemp.actId == actid) {
                                    ActiListItem.ActCommentItem commentItem = itemTemp.getCommentItem(localCommentId);
                                    if (commentItem != null) {
                                        // On success the placeholder takes the server comment,
                                        // which may be null if the response is empty. Result codes
                                        // 1005 and 3007 remove the placeholder. Any other error
                                        // leaves it in the list.
                                        if (ErrorCode.isOK(msg.arg1)) {
                                            CommentRes res = (CommentRes) msg.obj;
                                            Comment comment;
                                            if (res != null) {
                                                comment = res.getComment();
                                            } else {
                                                comment = null;
                                            }
                                            commentItem.update(comment, BabyDynamicNotificationActivity.this);
                                        } else {
                                            if (msg.arg1 == 1005 || msg.arg1 == 3007) {
                                                itemTemp.removeCommentItem(commentItem);
                                            }
                                        }
                                        // Runs whenever the placeholder was found, even when an
                                        // error left it unchanged.
                                        notifyDataChanged();
                                    }
                                }

                            }
                        }
                    }
                }
            }
        });

        // Hides the wait dialog first, even for messages that are then ignored. On success the
        // comment is removed from its activity row and commentNum drops by one, but only when that
        // comment is actually in the row. Failures show an error only when ErrorCode.isError
        // accepts the code.
        registerMessageReceiver("/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                boolean fromNoti = bundle.getBoolean("from", false);
                if(fromNoti) {
                    return;
                }
                if (isMessageOK(msg)) {
                    long commentId = bundle.getLong("commentId", 0);
                    long actid = bundle.getLong("actid", 0);
                    if(mItems != null) {
                        for(int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if(item == null) {
                                continue;
                            }
                            if(item.itemType == TYPE_NEW_ACTIVITY) {
                                BabyDynamicActivityItem itemTemp = (BabyDynamicActivityItem) item;
                                if(itemTemp.actId == actid) {
                                    ActiListItem.ActCommentItem commentItem = itemTemp.getCommentItem(commentId);
                                    if(commentItem != null) {
                                        itemTemp.commentNum--;
                                        itemTemp.removeCommentItem(commentItem);
                                        notifyDataChanged();
                                    }
                                }

                            }
                        }
                    }
                } else {
                    if (ErrorCode.isError(msg.arg1)) {
                        CommonUI.showError(BabyDynamicNotificationActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Like results mirror the comment path. Likes made elsewhere go to applyQuickLike. Likes
        // made here are matched by the temporary id that addQuickLikeLocal stored as the like
        // item's kid.
        registerMessageReceiver("/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }

                Bundle bundle = msg.getData();
                boolean fromNoti = bundle.getBoolean("from", false);
                boolean fromDynamic = bundle.getBoolean("from_baby_dynamic", false);
                boolean fromBackground = bundle.getBoolean("from_background", false);
                long actid = bundle.getLong("actid", 0);
                long id = bundle.getLong("commentid", 0);
                long owner = bundle.getLong("owner_id", 0);
                int likeType = bundle.getInt("type", 0);
                if (fromNoti) {
                    return;
                }
                if(!fromBackground && !fromDynamic) {
                    applyQuickLike(msg, actid, owner, id, likeType);
                    return;
                }

                long localId = bundle.getLong("lcommentid", 0);
                // Only the first activity row with a matching actId is searched. The handler
                // returns after that row whether or not a like matched, and also returns at once
                // when the row has no likes.
                if(localId != 0) {
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if(item == null) {
                                continue;
                            }
                            if(item.itemType == TYPE_NEW_ACTIVITY) {
                                BabyDynamicActivityItem itemTemp = (BabyDynamicActivityItem) item;
                                if(itemTemp.actId == actid) {
                                    if(itemTemp.likeList == null || itemTemp.likeList.isEmpty()) {
                                        return;
                                    }

                                    for(int j = 0; j < itemTemp.likeList.size(); j++) {
                                        ActiListItem.QuickLikeItem itemLike = itemTemp.likeList.get(j);
                                        if(itemLike.kid == localId) {
                                            // Success swaps the temporary kid for the server id
                                            // from "commentid", so later removals can use it. Code
                                            // 1005 drops the placeholder. Other errors keep it as
                                            // it is.
                                            if (ErrorCode.isOK(msg.arg1)) {
                                                itemLike.kid = id;
                                            } else {
                                                if(msg.arg1 == 1005) {
                                                    itemTemp.likeList.remove(j);
                                                }
                                            }
                                            notifyDataChanged();
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });

        // Likes removed from this screen ("from_baby_dynamic") were already taken out locally by
        // addQuickLikeLocal, so only removals made elsewhere are applied here.
        registerMessageReceiver("/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bundle = msg.getData();
                boolean fromNoti = bundle.getBoolean("from", false);
                boolean fromDynamic = bundle.getBoolean("from_baby_dynamic", false);
                long actid = bundle.getLong("actid", 0);
                long ownerId = bundle.getLong("owner_id", 0);
                if(fromNoti) {
                    return;
                }
                if(!fromDynamic) {
                    removeQuickLike(msg, actid, ownerId);
                }
            }
        });

        // Deleting an activity removes all of its rows. If one of them held the current history
        // id, the history id is recomputed and the whole list is rebuilt, so the divider lands in
        // the right place again.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long actId = bundle.getLong("actid", 0);
                boolean isLatest = removeDynamicItemByActId(actId);
                resetNewHistoryId();
                if(isLatest) {
                    resetHistoryId();
                    updateList(true);
                }
            }
        });
        // Reloads the activity from the activity manager and refreshes every row for it. If the
        // manager no longer has the activity, null is passed on.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                    refreshActivityItem(actId, activity);
                }
            }
        });
        // Same steps as the single-activity delete receiver, for growth-record deletions keyed by
        // the same "actid".
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long actId = bundle.getLong("actid", 0);
                boolean isLatest = removeDynamicItemByActId(actId);
                resetNewHistoryId();
                if(isLatest) {
                    resetHistoryId();
                    updateList(true);
                }
            }
        });
    }

    /**
     * Appends a comment made elsewhere to its activity row and bumps commentNum. It returns
     * silently when the result, its comment or the row is missing. The third constructor argument
     * is true once the row already has MAX_COMMENT_NUM or more comments.
     */
    private void addCommentToItem(Message msg, long actId) {
        if(isMessageOK(msg)) {
            CommentRes res = (CommentRes) msg.obj;
            if (res == null) {
                return;
            }
            Comment comment = res.getComment();
            if(comment == null) {
                return;
            }
            BabyDynamicActivityItem itemTemp = findActivityItem(actId);
            if(itemTemp != null) {
                ActiListItem.ActCommentItem commentItem = new ActiListItem.ActCommentItem(comment, 0, itemTemp.commentNum >= MAX_COMMENT_NUM, this);
                if(itemTemp.commentList == null) {
                    itemTemp.commentList = new ArrayList<>();
                }
                itemTemp.commentList.add(commentItem);
                itemTemp.commentNum += 1;
                notifyDataChanged();
            }
        }
    }

    /**
     * Applies a like made elsewhere to its activity row. When the response carries no QuickLike,
     * one is built from the message fields and the owner name is resolved locally. Each owner
     * keeps at most one entry: an old entry is replaced by the new type, and a repeat of the same
     * type removes it.
     */
    private void applyQuickLike(Message msg, long actId, long owner, long id, int likeType) {
        if(isMessageOK(msg)) {
            BabyDynamicActivityItem itemTemp = findActivityItem(actId);
            QuickLikeRes res = (QuickLikeRes) msg.obj;
            QuickLike like = null;
            if (res != null) {
                like = res.getQuickLike();
            }
            if(itemTemp != null) {
                itemTemp.isLiked = true;
                if (like == null) {
                    like = new QuickLike();
                    like.setActid(actId);
                    like.setOwner(owner);
                    like.setOwnerName(ActiListItem.getLocalCommentOwner(owner, mBid, BTEngine.singleton().getActivityMgr().findActivity(mBid, actId)));
                    like.setType(likeType);
                }
                List<ActiListItem.QuickLikeItem> likeList = itemTemp.likeList;
                // Same owner and same type flips the like to type 9999, and 9999 likes are never
                // added. Example: owner 7 has type 2 and another type 2 arrives, so the old entry
                // is removed and nothing is added. A type 3 arrival replaces it instead.
                if(likeList != null && like.getOwner() != null && like.getType() != null) {
                    for (ActiListItem.QuickLikeItem item : likeList) {
                        if (item == null) {
                            continue;
                        }
                        if (item.owner == owner && item.likeType == likeType) {
                            like.setType(9999);
                            break;
                        }
                    }
                }
                ActiListItem.QuickLikeItem likeItem = new ActiListItem.QuickLikeItem(like);
                likeItem.kid = id;
                if(itemTemp.likeList == null) {
                    itemTemp.likeList = new ArrayList<>();
                }
                // Removes only the first entry of that owner. The invariant of one like per owner
                // in likeList holds as long as every path adds through this remove-then-add step.
                for(int j = 0; j < itemTemp.likeList.size(); j++) {
                    ActiListItem.QuickLikeItem itemLike = itemTemp.likeList.get(j);
                    if(itemLike != null && itemLike.owner == likeItem.owner) {
                        itemTemp.likeList.remove(j);
                        break;
                    }
                }
                if(likeItem.likeType != 9999) {
                    itemTemp.likeList.add(likeItem);
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * Clears the row's liked state and removes the first like owned by ownerId. Other owners'
     * likes stay.
     */
    private void removeQuickLike(Message msg, long actId, long ownerId) {
        if (isMessageOK(msg)) {
            BabyDynamicActivityItem itemTemp = findActivityItem(actId);
            if(itemTemp != null) {
                itemTemp.isLiked = false;
                if(itemTemp.likeList != null) {
                    for(int j = 0; j < itemTemp.likeList.size(); j++) {
                        ActiListItem.QuickLikeItem itemLike = itemTemp.likeList.get(j);
                        if(itemLike != null && itemLike.owner == ownerId) {
                            itemTemp.likeList.remove(j);
                            break;
                        }
                    }
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * Opens the relative's profile for this baby. The "frommsg" extra marks that it was opened
     * from this message list.
     */
    @Override
    public void onAvatarClick(long id, boolean add, long localId) {
        Intent intent = new Intent(this, RelativeInfo.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("uid", id);
        intent.putExtra("frommsg", true);
        startActivity(intent);
    }

    /**
     * Request code 152 is the one toBabyActivityDetail uses. After the comment page returns
     * RESULT_OK, the activity is re-read from the manager so that changes made there show up in
     * its rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 152: {
                    long actId = data.getLongExtra("actId", 0);
                    Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                    refreshActivityItem(actId, activity);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sets mNewHistoryId to the nid of the first row that is a BabyDynamicListBaseItem. An empty
     * or null list leaves it unchanged.
     */
    @Override
    protected void resetNewHistoryId() {
        if(mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem itemTemp = mItems.get(i);
                if(itemTemp != null) {
                    if(itemTemp instanceof BabyDynamicListBaseItem) {
                        BabyDynamicListBaseItem item = (BabyDynamicListBaseItem) itemTemp;
                        mNewHistoryId = item.nid;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lowers mHistoryId to the first row nid smaller than it. Example: history 100 and row nids
     * 120, 90, 80 give 90. When no nid is smaller, the value stays the same.
     */
    @Override
    protected void resetHistoryId() {
        if(mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem itemTemp = mItems.get(i);
                if(itemTemp != null) {
                    if(itemTemp instanceof BabyDynamicListBaseItem) {
                        BabyDynamicListBaseItem item = (BabyDynamicListBaseItem) itemTemp;
                        long nid = item.nid;
                        if(mHistoryId > nid) {
                            mHistoryId = nid;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses an Iterator so rows can be removed while scanning. Only activity and comment or like
     * rows are checked, and relative rows stay. The method returns true when a removed row's nid
     * equals mHistoryId, which tells the caller to rebuild.
     */
    @Override
    protected boolean removeDynamicItemByActId(long actId) {
        boolean isLatest = false;
        boolean hasRemove = false;
        if(mItems != null) {
            Iterator<BaseItem> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                BaseItem itemTemp = iterator.next();
                if(itemTemp == null) {
                    continue;
                }
                if(itemTemp.itemType == TYPE_COMMENT_QUICKLIKE) {
                    BabyDynamicCommentLikeItem item = (BabyDynamicCommentLikeItem) itemTemp;
                    if(item.actId == actId) {
                        if(item.nid == mHistoryId) {
                            isLatest = true;
                        }
                        iterator.remove();
                        hasRemove = true;
                    }
                } else if(itemTemp.itemType == TYPE_NEW_ACTIVITY){
                    BabyDynamicActivityItem item = (BabyDynamicActivityItem) itemTemp;
                    if (item.actId == actId) {
                        if(item.nid == mHistoryId) {
                            isLatest = true;
                        }
                        iterator.remove();
                        hasRemove = true;
                    }
                }
            }
        }

        // When the caller will not rebuild, a divider now at the top is removed and the list is
        // refreshed if anything changed. When it will rebuild, refreshing here would be wasted.
        if(!isLatest) {
            removeLeadingDivider();
            if(hasRemove) {
                notifyDataChanged();
            }
        }

        // Runs in both cases, so an empty state appears as soon as only history remains.
        if(isOnlyHistory()){
            displayEmpty();
        }
        return isLatest;
    }


    /**
     * Removes the divider only when it is the first row, meaning no newer message is left above
     * it.
     */
    private void removeLeadingDivider() {
        if(mItems != null && !mItems.isEmpty()) {
            BaseItem tempItem = mItems.get(0);
            if(tempItem != null && tempItem.itemType == TYPE_HISTORY) {
                mItems.remove(0);
            }
        }
    }

    /**
     * Updates every activity row and every comment or like row tied to actId, then refreshes once.
     * Activity rows also re-measure their text height, because updated content may change how much
     * text fits.
     */
    private void refreshActivityItem(long actId, Activity activity) {
        boolean needNotify = false;
        if(mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem itemTemp = mItems.get(i);
                if(itemTemp != null) {
                    if(itemTemp.itemType == TYPE_NEW_ACTIVITY) {
                        BabyDynamicActivityItem item = (BabyDynamicActivityItem) itemTemp;
                        if(item.actId == actId) {
                            item.update(BabyDynamicNotificationActivity.this, null, activity);
                            item.checkTextHeight(mContentTvSingleHeight, this);
                            needNotify = true;
                        }
                    } else if(itemTemp.itemType == TYPE_COMMENT_QUICKLIKE) {
                        BabyDynamicCommentLikeItem item = (BabyDynamicCommentLikeItem) itemTemp;
                        if(item.actId == actId) {
                            item.update(activity);
                            needNotify = true;
                        }
                    }
                }
            }
        }

        if(needNotify) {
            notifyDataChanged();
        }
    }

    /**
     * The resource title is the default. A non-null "title" extra replaces it.
     */
    private void initTitle() {
        Intent intent = getIntent();
        String title;
        title = getResources().getString(R.string.title_activity_baby_dynamic);
        if (intent != null && intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
        }
        if(mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    /**
     * Shows the not-exist empty state and stops when the baby is unknown. Otherwise it shows
     * cached messages right away, then asks the server for a fresh list starting at 0.
     */
    private void loadMessages() {
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        if(BTEngine.singleton().getBabyMgr().getBaby(mBid) == null) {
            String title = getResources().getString(R.string.str_baby_dynamic_not_exist);
            setEmptyVisible(true, false, title);
        } else {
            mHistoryId = msgMgr.getHistoryId(mGroupType, mGid);
            List<UserMsg> userMsgList = msgMgr.getUserMsgList(mGid, mGroupType);
            boolean hasNew = msgMgr.getUnReadCount(mGroupType, mGid) > 0;
            long lastUpdate = msgMgr.getAutoRefreshTime(mGroupType, mGid);
            // 600000 ms is ten minutes since the last automatic refresh. Only when there is no
            // unread message and the cache is newer than that is the preference call made.
            boolean needRefresh = (System.currentTimeMillis() - lastUpdate) > 600000;
            if(!hasNew && !needRefresh) {
                ActivitySp activitySp = BTEngine.singleton().getSpMgr().getActivitySp();
                activitySp.needBabyDynamicNeedRefresh(mBid);
            }
            // updateList(true) builds rows from the cache with a trailing more row. setState
            // selects the state for a filled or an empty cache.
            if (userMsgList != null && !userMsgList.isEmpty()) {
                updateList(true);
                setState(0, false, false, true);
            } else {
                setState(1, false, true, true);
            }
            // The saved read location is cleared in memory and in preferences, so a later onStop
            // without scrolling keeps -1.
            lastReadPosition = -1;
            BTEngine.singleton().getSpMgr().getActivitySp().setBabyDynamicLastReadLocation(mBid, -1, 0);
            msgMgr.requestMsgList(mGid, mGroupType, 0, true, false);
            // sendCleanAction runs 100 ms later through the application handler, after the list
            // request has been sent.
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCleanAction();
                }
            }, 100);
        }
    }

    /**
     * Looks only at the last element. It returns null when that is not a new-activity row, for
     * example a more row or a comment row.
     */
    private BabyDynamicActivityItem findLastActivityItem(List<BaseItem> list) {
        BabyDynamicActivityItem result = null;
        if(list != null && !list.isEmpty()) {
            BaseItem bottomItem = list.get(list.size() - 1);
            if(bottomItem != null && bottomItem.itemType == TYPE_NEW_ACTIVITY) {
                result = (BabyDynamicActivityItem) bottomItem;
            }
        }
        return result;
    }

    /**
     * Removes the bottom divider from a trailing activity row. Callers use it before adding the
     * history divider and when the list ends without a more row.
     */
    @Override
    protected void checkBottomDiv(List<BaseItem> list) {
        BabyDynamicActivityItem bottomItem = findLastActivityItem(list);
        if(bottomItem != null) {
            bottomItem.needBottom = false;
        }
    }

    /**
     * Rebuilds the whole list from the cached messages, in message order. Existing rows are
     * reused, activities matched by actId and others by nid. Each reused row is removed from
     * mItems so it cannot be matched twice. Messages that fail to parse or lack required fields
     * are skipped.
     */
    @Override
    protected void updateList(boolean hasMoreMsgs) {
        List<BaseItem> lstItems = new ArrayList<BaseItem>();
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        List<UserMsg> userMsgList = msgMgr.getUserMsgList(mGid, mGroupType);
        boolean hasMore = false;
        if (userMsgList != null && !userMsgList.isEmpty()) {
            // mLastId is the mid of the last cached message, a paging cursor passed to the base
            // class.
            UserMsg msgTemp = userMsgList.get(userMsgList.size() - 1);
            if (msgTemp != null) {
                if (msgTemp.getMid() != null)
                    mLastId = msgTemp.getMid();
            }
            hasMore = hasMoreMsgs && userMsgList.size() > 0;
            int size = userMsgList.size();
            int activityCount = 0;
            Gson gson = GsonUtil.createGson();
            long msgId = 0;
            boolean isNewMsgTemp = false;
            int msgType = -1;
            for(int i = 0; i < size; i++) {
                UserMsg userMsg = userMsgList.get(i);
                if (userMsg == null) {
                    continue;
                }
                if (userMsg.getData() == null) {
                    continue;
                }
                if (userMsg.getMid() != null) {
                    msgId = userMsg.getMid();
                }
                // The first message's id becomes mNewHistoryId, used as the newest-seen marker.
                if(i == 0) {
                    mNewHistoryId = msgId;
                }
                if (userMsg.getMsgType() != null) {
                    msgType = userMsg.getMsgType();
                }

                // A divider goes in when the previous message was newer than mHistoryId and this
                // one is not, after at least one row has been added. Example: history 50 and ids
                // 80, 60, 50, 40 give rows 80, 60, divider, 50, 40, with dividerPosition 2. When
                // mItems is null, no divider is inserted in this pass.
                if(mItems != null) {
                    if(activityCount > 0) {
                        if(mHistoryId > 0 && isNewMsgTemp && mHistoryId >= msgId) {
                            checkBottomDiv(lstItems);
                            BaseItem item = new BaseItem(TYPE_HISTORY);
                            lstItems.add(item);
                            isNewMsgTemp = false;
                            dividerPosition = lstItems.size() - 1;
                        }
                    }
                }

                // Records whether this message is newer than the history id, so the next iteration
                // can tell where the newer block ends.
                if(msgId > mHistoryId) {
                    isNewMsgTemp = true;
                } else {
                    isNewMsgTemp = false;
                }
                if (msgType == IMsg.MsgType.ActiNew) {
                    Activity activity = null;
                    try {
                        activity = gson.fromJson(userMsg.getData(), Activity.class);
                    } catch (Exception e) {
                    }
                    if (activity != null){
                        long activityId = 0;
                        if (activity.getActid() != null) {
                            activityId = activity.getActid().longValue();
                        }
                        BabyDynamicActivityItem listItem = null;
                        // Reusing the row keeps its state and lets update apply the new message
                        // data. The match is by actId, so it depends on the parsed activity id.
                        if (mItems != null) {
                            for(int j = 0; j < mItems.size(); j++) {
                                BaseItem t = mItems.get(j);
                                if(t == null) {
                                    continue;
                                }
                                if(t.itemType == TYPE_NEW_ACTIVITY) {
                                    BabyDynamicActivityItem it = (BabyDynamicActivityItem) t;
                                    if(it.actId == activityId) {
                                        listItem = it;
                                        listItem.update(this, userMsg, activity);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (listItem == null) {
                            listItem = new BabyDynamicActivityItem(this, activity, userMsg, TYPE_NEW_ACTIVITY);
                        }
                        // Measures text against mContentTvSingleHeight before display, for new and
                        // reused rows alike.
                        listItem.checkTextHeight(mContentTvSingleHeight, this);
                        // A top spacer is added unless this is the first row, or the row directly
                        // above is another activity or the divider.
                        listItem.needTop = activityCount > 0 && !isLastDivItem(lstItems, TYPE_NEW_ACTIVITY) && !isLastDivItem(lstItems, TYPE_HISTORY);
                        lstItems.add(listItem);
                        activityCount++;
                    }
                } else if(msgType == IMsg.MsgType.ActiComment) {
                    MsgActivityComment msgActivityComment = null;
                    try {
                        msgActivityComment = gson.fromJson(userMsg.getData(), MsgActivityComment.class);
                    } catch (Exception e) {
                    }
                    if (msgActivityComment == null || msgActivityComment.getComment() == null || msgActivityComment.getActivity() == null) {
                        continue;
                    }
                    BabyDynamicCommentLikeItem item = null;
                    if(mItems != null) {
                        for(int j = 0; j < mItems.size(); j++) {
                            BaseItem t = mItems.get(j);
                            if(t == null) {
                                continue;
                            }
                            if(t.itemType == TYPE_COMMENT_QUICKLIKE) {
                                BabyDynamicCommentLikeItem it = (BabyDynamicCommentLikeItem) t;
                                if(it.nid == msgId) {
                                    item = it;
                                    item.update(userMsg, msgActivityComment.getComment(), msgActivityComment.getActivity(), this);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if(item == null) {
                        item = new BabyDynamicCommentLikeItem(userMsg, TYPE_COMMENT_QUICKLIKE, msgActivityComment.getComment(), msgActivityComment.getActivity(), this);
                    }
                    // A comment or like row gets a divider line only when it follows a comment,
                    // like or relative row.
                    item.needDiv = isLastDivItem(lstItems, TYPE_COMMENT_QUICKLIKE) || isLastDivItem(lstItems, TYPE_RELATIVE);
                    lstItems.add(item);
                    activityCount++;
                } else if(msgType == IMsg.MsgType.ActiQuicklike) {
                    MsgActivityQuickLike activityQuickLike = null;
                    try {
                        activityQuickLike = gson.fromJson(userMsg.getData(), MsgActivityQuickLike.class);
                    } catch (Exception e) {
                    }
                    if (activityQuickLike == null || activityQuickLike.getActivity() == null || activityQuickLike.getQuickLike() == null) {
                        continue;
                    }
                    BabyDynamicCommentLikeItem item = null;
                    if(mItems != null) {
                        for(int j = 0; j < mItems.size(); j++) {
                            BaseItem t = mItems.get(j);
                            if(t == null) {
                                continue;
                            }
                            if(t.itemType == TYPE_COMMENT_QUICKLIKE) {
                                BabyDynamicCommentLikeItem it = (BabyDynamicCommentLikeItem) t;
                                if(it.nid == msgId) {
                                    item = it;
                                    item.update(userMsg, activityQuickLike.getQuickLike(), activityQuickLike.getActivity());
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    if(item == null) {
                        item = new BabyDynamicCommentLikeItem(userMsg, TYPE_COMMENT_QUICKLIKE, activityQuickLike.getQuickLike(), activityQuickLike.getActivity());
                    }
                    item.needDiv = isLastDivItem(lstItems, TYPE_COMMENT_QUICKLIKE) || isLastDivItem(lstItems, TYPE_RELATIVE);
                    lstItems.add(item);
                    activityCount++;
                } else if(msgType == IMsg.MsgType.NEW_RELATIVE_BINDED) {
                    Relative relative = null;
                    try {
                        relative = gson.fromJson(userMsg.getData(), Relative.class);
                    } catch (Exception e) {
                    }
                    if (relative == null || relative.getBID() == null || relative.getUID() == null) {
                        continue;
                    }
                    BabyDynamicRelativeItem item = null;
                    if(mItems != null) {
                        for(int j = 0; j < mItems.size(); j++) {
                            BaseItem t = mItems.get(j);
                            // Relative rows are found with instanceof rather than itemType, and
                            // null entries fail that test on their own.
                            if(t instanceof BabyDynamicRelativeItem) {
                                BabyDynamicRelativeItem it = (BabyDynamicRelativeItem) t;
                                if(it.nid == msgId) {
                                    item = it;
                                    item.update(this, userMsg, relative);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    if(item == null) {
                        item = new BabyDynamicRelativeItem(this, userMsg, relative, TYPE_RELATIVE);
                    }
                    // Same spacing rule as for comment and like rows, stored in needTop.
                    item.needTop = isLastDivItem(lstItems, TYPE_COMMENT_QUICKLIKE) || isLastDivItem(lstItems, TYPE_RELATIVE);
                    lstItems.add(item);
                    activityCount++;
                }
            }

            // A more row means the end view must stay hidden. Without one, the last activity row
            // loses its bottom divider.
            if(hasMore) {
                lstItems.add(mMoreItem);
                setViewVisible(mEndView, false);
            } else {
                checkBottomDiv(lstItems);
            }
        }
        // File loading stops before the list is swapped. Old rows that were not reused are dropped
        // with the old list.
        stopFileLoad();
        mItems = lstItems;
        if(!hasMore) {
            addEndView();
        }
        // The adapter is created on the first build and only notified after that.
        if (mAdapter == null) {
            mAdapter = new DynamicListAdapter(BabyDynamicNotificationActivity.this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if(isOnlyHistory()) {
            displayEmpty();
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Shows the end view only when the list is long enough. With activity rows, it stays hidden
     * for at most 3 rows and a single activity, so 3 rows with one activity stay hidden while 4
     * rows show it. Without activity rows, it needs more than 7 rows. Divider and more rows count
     * toward the size.
     */
    private void addEndView() {
        if(mItems != null) {
            int count = 0;
            for(BaseItem itemTemp : mItems) {
                if(itemTemp != null) {
                    if (itemTemp.itemType == TYPE_NEW_ACTIVITY) {
                        count += 1;
                        if(count >= 2) {
                            break;
                        }
                    }
                }
            }
            if(count > 0) {
                if(mItems.size() <= 3 && count < 2) {
                    setViewVisible(mEndView, false);
                } else {
                    setViewVisible(mEndView, true);
                }
            } else {
                if(mItems.size() > 7) {
                    setViewVisible(mEndView, true);
                } else {
                    setViewVisible(mEndView, false);
                }
            }
        }
    }


    /**
     * Returns whichever copy was updated later. A missing time counts as 0, and a tie goes to the
     * manager copy. Example: list copy 1000 and manager copy 900 return the list copy. Returns the
     * given activity when the manager has none, and null for null.
     */
    private Activity pickLatestActivity(Activity activity) {
        if (activity == null) {
            return null;
        }
        long actId = activity.getActid() != null ? activity.getActid() : 0L;
        Activity mgrActi = BTEngine.singleton().getActivityMgr()
                .findActivity(mBid, actId);
        if (mgrActi == null) {
            return activity;
        }
        long updateTime = activity.getUpdateTime() == null ? 0 : activity.getUpdateTime().getTime();
        long mgrUpdateTime = mgrActi.getUpdateTime() == null ? 0 : mgrActi.getUpdateTime().getTime();
        return mgrUpdateTime >= updateTime ? mgrActi : activity;
    }

    /**
     * Appends a further page to the existing rows. The first more row found from the end is
     * removed before the new rows are added. The divider rule matches updateList, but without the
     * row-count condition. Rows are always built fresh here, since older pages have no existing
     * rows to reuse.
     */
    @Override
    protected void onMoreMsg(List<UserMsg> userMsgList, boolean hasMoreMsgs) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems != null && mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if(item.itemType == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (userMsgList != null) {
            if (userMsgList.size() > 0) {
                mLastId = userMsgList.get(userMsgList.size() - 1).getMid();
            }
            int size = userMsgList.size();
            Gson gson = GsonUtil.createGson();
            long msgId = 0;
            boolean isNewMsgTemp = false;
            int msgType = -1;
            for(int i = 0; i < size; i++) {
                UserMsg userMsg = userMsgList.get(i);
                if (userMsg != null) {
                    if (userMsg.getMid() != null) {
                        msgId = userMsg.getMid();
                    }
                    if (userMsg.getMsgType() != null) {
                        msgType = userMsg.getMsgType();
                    }
                    if (userMsg.getData() != null) {
                        // A divider can appear right at the page boundary when the last message of
                        // the previous page was newer than mHistoryId. isNewMsgTemp starts false
                        // here, though, so that case is not carried across pages.
                        if (mHistoryId > 0 && isNewMsgTemp && mHistoryId >= msgId) {
                            checkBottomDiv(mItems);
                            BaseItem item = new BaseItem(TYPE_HISTORY);
                            mItems.add(item);
                            isNewMsgTemp = false;
                            dividerPosition = mItems.size() - 1;
                        }
                        if(msgId > mHistoryId) {
                            isNewMsgTemp = true;
                        } else {
                            isNewMsgTemp = false;
                        }
                       if(msgType == IMsg.MsgType.ActiComment) {
                            MsgActivityComment msgActivityComment = null;
                            try {
                                msgActivityComment = gson.fromJson(userMsg.getData(), MsgActivityComment.class);
                            } catch (Exception e) {
                            }
                            if (msgActivityComment != null && msgActivityComment.getComment() != null && msgActivityComment.getActivity() != null) {
                                BabyDynamicCommentLikeItem item = new BabyDynamicCommentLikeItem(userMsg, TYPE_COMMENT_QUICKLIKE, msgActivityComment.getComment(), msgActivityComment.getActivity(), this);
                                item.needDiv = isLastDivItem(mItems, TYPE_COMMENT_QUICKLIKE) || isLastDivItem(mItems, TYPE_RELATIVE);
                                mItems.add(item);
                            }
                        } else if (msgType == IMsg.MsgType.ActiNew) {
                            Activity activity = null;
                            try {
                                activity = gson.fromJson(userMsg.getData(), Activity.class);
                            } catch (Exception e) {
                            }
                            if (activity != null){
                                BabyDynamicActivityItem item = new BabyDynamicActivityItem(this, activity, userMsg, TYPE_NEW_ACTIVITY);
                                item.checkTextHeight(mContentTvSingleHeight, this);
                                // Unlike updateList, this check does not test for an empty list.
                                // The spacer depends only on the row above.
                                item.needTop = !isLastDivItem(mItems, TYPE_NEW_ACTIVITY) && !isLastDivItem(mItems, TYPE_HISTORY);
                                mItems.add(item);
                            }
                        } else if(msgType == IMsg.MsgType.ActiQuicklike) {
                           MsgActivityQuickLike quickLike = null;
                           try {
                               quickLike = gson.fromJson(userMsg.getData(), MsgActivityQuickLike.class);
                           } catch (Exception e) {
                           }
                           if (quickLike != null && quickLike.getActivity() != null && quickLike.getQuickLike() != null) {
                               BabyDynamicCommentLikeItem item = new BabyDynamicCommentLikeItem(userMsg, TYPE_COMMENT_QUICKLIKE, quickLike.getQuickLike(), quickLike.getActivity());
                               item.needDiv = isLastDivItem(mItems, TYPE_COMMENT_QUICKLIKE) || isLastDivItem(mItems, TYPE_RELATIVE);
                               mItems.add(item);
                           }
                       } else if(msgType == IMsg.MsgType.NEW_RELATIVE_BINDED) {
                           Relative relative = null;
                           try {
                               relative = gson.fromJson(userMsg.getData(), Relative.class);
                           } catch (Exception e) {
                           }
                           if (relative != null && relative.getBID() != null && relative.getUID() != null) {
                               BabyDynamicRelativeItem item = new BabyDynamicRelativeItem(this, userMsg, relative, TYPE_RELATIVE);
                               item.needTop = isLastDivItem(mItems, TYPE_COMMENT_QUICKLIKE) || isLastDivItem(mItems, TYPE_RELATIVE);
                               mItems.add(item);
                           }
                       }
                    }
                }
            }
        }
        // Same tail as updateList. Without further pages, the trailing divider is trimmed and the
        // end view is evaluated. Here the empty state is checked before the adapter refresh.
        if (hasMoreMsgs) {
            mItems.add(mMoreItem);
            setViewVisible(mEndView, false);
        } else {
            checkBottomDiv(mItems);
            addEndView();
        }
        if(isOnlyHistory()) {
            displayEmpty();
        }
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new DynamicListAdapter(BabyDynamicNotificationActivity.this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Points the comment helper at the activity and opens the share bar. initShareUrl supplies its
     * images.
     */
    @Override
    protected void share(long actId) {
        if(mAddCommentHelper != null) {
            mAddCommentHelper.setReplyActId(actId);
            Activity activity = getBabyDynamicActivity(actId);
            mAddCommentHelper.updateBabyActivity(activity);
            mAddCommentHelper.showShareBar();
        }
    }

    /**
     * Provides three image sources taken from the activity's first file: a direct URL or the raw
     * file data, a fitted image URL, and a locally cached path. Each can be null.
     */
    @Override
    public void initShareUrl(long actId) {
        String imImgUrl = getFirstFileUrl(actId);
        mAddCommentHelper.updateImImageUrl(imImgUrl);
        String url = getFitInImageUrl(actId);
        mAddCommentHelper.updateImageUrl(url);
        String filePath = getCachedFilePath(actId);
        mAddCommentHelper.updateImagePath(filePath);
    }

    /**
     * Takes the activity stored on the list row, then prefers the manager's copy when that is at
     * least as new. Returns null when no activity row has this actId.
     */
    @Override
    protected Activity getBabyDynamicActivity(final long actId) {
        return pickLatestActivity(loadMoreMsgs(actId));
    }

    /**
     * Type 1 plays the first video of the activity. Type 0 opens the image viewer at the first
     * item. Other types are ignored.
     */
    @Override
    public void onSingleClick(int type, long id, int index) {
        if(type == 1) {
            if (mItems != null) {
                BabyDynamicActivityItem listItemTemp = null;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem t = mItems.get(i);
                    if (t == null) {
                        continue;
                    }
                    if (t.itemType == TYPE_NEW_ACTIVITY) {
                        listItemTemp = (BabyDynamicActivityItem) t;
                        if (listItemTemp.actId == id) {
                            break;
                        }
                    }
                }
                if (listItemTemp != null) {
                    playFirstVideo(listItemTemp);
                }
            }
        } else {
            if(type == 0) {
                openShareViewer(id, 0);
            }
        }
    }

    /**
     * Opens the viewer at the tapped thumbnail's index among the row's file items.
     */
    @Override
    public void onThumbClick(long id, int index) {
        openShareViewer(id, index);
    }

    /**
     * Opens the comment page without reply extras, and only when the activity row exists.
     */
    @Override
    public void onDetail(long id) {
        BabyDynamicActivityItem listItemTemp = findActivityItem(id);
        if (listItemTemp != null) {
            toBabyActivityDetail(listItemTemp.activity, listItemTemp.bid, id, 0, 0, null, false);
        }
    }

    /**
     * Uses the activity the helper last pointed at through share or a comment click.
     */
    @Override
    public void addQuickLike(int likeType) {
        if (mAddCommentHelper != null) {
            addQuickLikeLocal(mAddCommentHelper.getReplyActId(), likeType);
        }
    }

    /**
     * The creating flag blocks overlapping submissions. It is cleared here only when the activity
     * is missing, and otherwise by the like receivers. The manager returns a nonzero temporary id,
     * which becomes the placeholder's kid until the /acti/quicklike/add receiver swaps it for the
     * server id.
     */
    private void addQuickLikeLocal(long actId, int likeType) {
        if (mAddCommentHelper != null && !mAddCommentHelper.isCreating()) {
            mAddCommentHelper.setCreating(true);
            mAddCommentHelper.setReplyActId(actId);
            Activity activity = getBabyDynamicActivity(actId);
            if (activity == null) {
                mAddCommentHelper.setCreating(false);
                return;
            }

            QuickLike quickLike = new QuickLike();
            quickLike.setActid(actId);
            quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
            String owner = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mBid, activity);
            quickLike.setOwnerName(owner);
            quickLike.setType(likeType);
            long tempId = 0L;
            tempId = BTEngine.singleton().getActivityMgr().addQuickLike(activity, quickLike, 0, 0, false, false, true);
            if (tempId != 0L) {
                ActiListItem.QuickLikeItem likeTemp = new ActiListItem.QuickLikeItem(quickLike);
                likeTemp.kid = tempId;
                BabyDynamicActivityItem dynamicItem = findActivityItem(actId);
                if(dynamicItem != null) {
                    dynamicItem.curUserLikeType = likeType;
                    dynamicItem.isLiked = likeType != 9999;
                    if (dynamicItem.likeList == null) {
                        dynamicItem.likeList = new ArrayList<ActiListItem.QuickLikeItem>();
                    }
                    // Toggles the user's like. Example: the user has type 2 and sends 2, so the
                    // entry is removed and isLiked becomes false. Sending 3 replaces it and leaves
                    // isLiked true. Type 9999 only removes.
                    boolean typeSame = false;
                    for (int i = 0; i < dynamicItem.likeList.size(); i++) {
                        ActiListItem.QuickLikeItem itemTemp = dynamicItem.likeList.get(i);
                        if (itemTemp == null) {
                            continue;
                        }
                        if (itemTemp.owner == likeTemp.owner) {
                            if(itemTemp.likeType == likeType) {
                                typeSame = true;
                            }
                            dynamicItem.likeList.remove(i);
                            break;
                        }
                    }
                    if (likeTemp.likeType != 9999 && !typeSame) {
                        dynamicItem.likeList.add(likeTemp);
                        dynamicItem.isLiked = true;
                    } else {
                        dynamicItem.isLiked = false;
                    }
                    notifyDataChanged();
                }
            }
        }
    }

    /**
     * Defers the like by 200 ms and drops taps that arrive while one is pending, so repeated taps
     * send one request. Nothing is queued when mHandler is null.
     */
    @Override
    public void onLike(long actId, boolean isLiked, String name) {
        if(mHandler != null && pendingLike == null) {
            pendingLike = new LikeTask(actId, isLiked);
            mHandler.postDelayed(pendingLike, 200);
        }
    }

    @Override
    public boolean isLiking() {
        return pendingLike != null;
    }

    /**
     * Turns a row index into a child index. The child index is the row index minus the first
     * visible position plus the header count. Example: row 10, first visible 8 and one header give
     * child 3. Off-screen rows get null from getChildAt, and an unknown id returns null.
     */
    @Override
    protected View getDynamicView(long id) {
        if(mItems != null) {
            int headerCount = mListView.getHeaderViewsCount();
            int offset = mListView.getFirstVisiblePosition();
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item == null) {
                    continue;
                }
                if(item.itemType == TYPE_NEW_ACTIVITY) {
                    BabyDynamicActivityItem temp = (BabyDynamicActivityItem) item;
                    if(temp.actId == id) {
                        return mListView.getChildAt(i - offset + headerCount);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The activity goes through TempMgr's selected object rather than the intent. Reply extras are
     * added only when needReply is true. Request code 152 brings the result back to
     * onActivityResult.
     */
    @Override
    protected void toBabyActivityDetail(Activity activity, long bid, long id, long commentId, long toId, String toName, boolean needReply) {
        BTEngine.singleton().getTempMgr().setSelObject(activity);
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("actId", id);
        intent.putExtra("frommsg", true);
        if(needReply) {
            intent.putExtra("commentId", commentId);
            intent.putExtra("dynamic_reply_to", toId);
            intent.putExtra("dynamic_reply_name", toName);
        }
        intent.putExtra("dynamic_need_reply", needReply);
        startActivityForResult(intent, 152);
    }

    /**
     * Returns the activity of the first activity row with actId, or null when there is none.
     */
    private Activity loadMoreMsgs(final long actId) {
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem t = mItems.get(i);
            if (t != null && t.itemType == TYPE_NEW_ACTIVITY) {
                BabyDynamicActivityItem it = (BabyDynamicActivityItem) t;
                if (it.actId == actId) {
                    return it.activity;
                }
            }
        }
        return null;
    }

    /**
     * The candidate is reset after each non-matching activity row, so a missing id returns null
     * rather than the last activity seen.
     */
    private BabyDynamicActivityItem findActivityItem(long id) {
        BabyDynamicActivityItem listItemTemp = null;
        if(mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem t = mItems.get(i);
                if(t == null) {
                    continue;
                }
                if(t.itemType == TYPE_NEW_ACTIVITY) {
                    listItemTemp = (BabyDynamicActivityItem) t;
                    if(listItemTemp.actId == id) {
                        break;
                    }
                    listItemTemp = null;
                }
            }
        }
        return listItemTemp;
    }

    /**
     * Builds the large image viewer's input from one activity. From the row, it collects cached
     * file paths and the id of the tapped file. From the activity, it collects the data and ids of
     * the items shown, and the position to open at.
     */
    private void openShareViewer(long actId, int index) {
        ArrayList<String> pathList = null;
        boolean allowDelete = false;
        boolean allowFavor = false;
        long itemId = 0;
        Activity activity = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem t = mItems.get(i);
                if (t == null) {
                    continue;
                }
                if (t.itemType == TYPE_NEW_ACTIVITY) {
                    BabyDynamicActivityItem it = (BabyDynamicActivityItem) t;
                    activity = it.activity;
                    if (it.actId == actId) {
                        if (it.fileItemList != null) {
                            for (int j = 0; j < it.fileItemList.size(); j++) {
                                FileItem item = it.fileItemList.get(j);
                                // A file without a cached copy still adds an empty path, so the
                                // path list stays aligned with the file indices.
                                String tempPath = "";
                                if (item != null) {
                                    if (index == j) {
                                        itemId = item.id;
                                    }
                                    if (!TextUtils.isEmpty(item.cachedFile)) {
                                        tempPath = item.cachedFile;
                                    }
                                }
                                if (pathList == null) {
                                    pathList = new ArrayList<String>();
                                }
                                pathList.add(tempPath);
                            }
                        }
                        break;
                    }
                }
            }
        }
        Intent intent = new Intent(this, ShareLargeViewActivity.class);
        ArrayList<String> gsonData = new ArrayList<String>();
        ArrayList<Long> itemId_list = new ArrayList<Long>();
        int showIndex = 0;
        if (activity != null) {
            allowDelete = isAllowActivityDel(activity);
            allowFavor = isAllowActivityFavor(activity);
            List<ActivityItem> items = activity.getItemList();
            items = Utils.filterItem(items);
            if (items != null && !items.isEmpty()) {
                // Items without a server id get synthetic ids counting down from -100, so the
                // first two are -100 and -101. The tapped item is still found when itemId holds
                // the same synthetic value.
                long lowerId = -100;
                for (int i = 0; i < items.size(); i++) {
                    ActivityItem actItem = items.get(i);
                    if (actItem != null) {
                        long tempId = 0;
                        int actItemType = actItem.getType() != null ? actItem.getType() : 0;
                        // Only items of type 0 go to the viewer; other item types are skipped, and
                        // showIndex counts only the items already added to the viewer list.
                        if (actItemType == 0) {
                            if (actItem.getItemid() != null) {
                                tempId = actItem.getItemid();
                            } else {
                                tempId = lowerId --;
                            }
                            if (tempId == itemId) {
                                showIndex = gsonData.size();
                            }
                            gsonData.add(actItem.getData());
                            itemId_list.add(tempId);
                        }
                    }
                }
            }
        }
        // The activity travels through TempMgr for the viewer, as it does for the comment page.
        BTEngine.singleton().getTempMgr().setSelObject(activity);
        intent.putStringArrayListExtra("gson_list", gsonData);
        intent.putExtra("item_id_list", itemId_list);
        intent.putExtra("position", showIndex);
        intent.putExtra("allow_delete", allowDelete);
        intent.putExtra("allow_favor", allowFavor);
        intent.putExtra("bid", mBid);
        intent.putExtra("actId", actId);
        intent.putExtra("itemId", itemId);
        if (pathList != null) {
            intent.putStringArrayListExtra("filename", pathList);
        }
        startActivity(intent);
    }

    /**
     * Acts only on activities with actType 1 that have files. The first file's FileData is built
     * from its gsonData on demand and cached on the item. Local and remote files use different
     * builders, and nothing plays when the data cannot be built.
     */
    private void playFirstVideo(BabyDynamicActivityItem listItemTemp) {
        if (listItemTemp != null && listItemTemp.actType == 1
                && (listItemTemp.fileItemList != null && !listItemTemp.fileItemList.isEmpty())
                && listItemTemp.activity != null) {
            BTEngine.singleton().getTempMgr().setSelObject(listItemTemp.activity);
            FileItem item = listItemTemp.fileItemList.get(0);
            if (item == null) {
                return;
            }
            if (item.fileData == null) {
                if (item.local) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                } else {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData == null) {
                return;
            }
            playVideo(listItemTemp.actId, listItemTemp.bid, item.local, item.fileData, false, false, true);
        }
    }

    /**
     * Returns null when the activity row or the comment within it is missing. Callers pass that
     * null on to the helper.
     */
    private ActiListItem.ActCommentItem findCommentItem(long actId, long id) {
        ActiListItem.ActCommentItem commentItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem t = mItems.get(i);
                if (t == null) {
                    continue;
                }
                if (t.itemType == TYPE_NEW_ACTIVITY) {
                    BabyDynamicActivityItem listItemTemp = (BabyDynamicActivityItem) t;
                    if (listItemTemp.actId == actId) {
                        commentItem = listItemTemp.getCommentItem(id);
                        break;
                    }
                }
            }
        }
        return commentItem;
    }

    /**
     * Points the helper at the activity first. A reply tap clears the expanded-comment flags,
     * marks the data as changed when any flag was set, and opens the comment page. A plain tap
     * opens the comment actions with the final argument true, while onLongCommentClick passes
     * false.
     */
    @Override
    public void onCommentClick(long actId, long commentId, boolean isReply) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        Activity activity = getBabyDynamicActivity(actId);
        mAddCommentHelper.updateBabyActivity(activity);
        if (isReply) {
            BabyDynamicActivityItem listItemTemp = findActivityItem(actId);
            if (listItemTemp == null) {
                return;
            }
            if(clearAfterMoreFlags(listItemTemp)) {
                mDataChanged = true;
            }
            toBabyActivityDetail(listItemTemp.activity, mBid, actId, 0, 0, null, false);
        } else {
            ActiListItem.ActCommentItem commentItem = findCommentItem(actId, commentId);
            mAddCommentHelper.showCommentOper(commentItem, actId, mBid, true);
        }
    }

    //消除一些复杂状态，如 “before 折叠 more, after 展开”
    private boolean clearAfterMoreFlags(BabyDynamicActivityItem listItemTemp) {
        // Returns true only when at least one comment had isAfterMore set. onCommentClick uses
        // that result to set mDataChanged.
        boolean changed = false;
        if(listItemTemp != null && listItemTemp.commentList != null && !listItemTemp.commentList.isEmpty()) {
            for(int j = 0; j < listItemTemp.commentList.size(); j++) {
                ActiListItem.ActCommentItem item = listItemTemp.commentList.get(j);
                if(item != null && item.isAfterMore) {
                    item.isAfterMore = false;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Checks in order: helper present, not already creating, input box present, activity found,
     * text not empty, length within limit. Each failed check clears the creating flag again. After
     * a successful submit, the flag stays set until the /acti/comment/reply/add receiver clears
     * it.
     */
    @Override
    public void addComment(long actId, long toId, String replytoName) {
        if (mAddCommentHelper == null) {
            return;
        }
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        EditText commentEt = mAddCommentHelper.getCommentEt();
        if (commentEt == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        Activity activity = getBabyDynamicActivity(actId);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        // Text is trimmed first, so input of spaces only counts as empty and shows the input tip.
        String data = commentEt.getText().toString().trim();
        if ("".equals(data)) {
            int resId = R.string.input_comment;
            CommonUI.showTipInfo(BabyDynamicNotificationActivity.this, resId);
            mAddCommentHelper.setCreating(false);
            return;
        }
        int textLimit = 140;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if(uid == 201602774L || uid == 202826558L) {
            textLimit = 2000;
        }
        if (data.length() > textLimit) {
            CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Comment comment = new Comment();
        comment.setActid(actId);
        // Reply targets are stored as JSON arrays with one element. Example: toId 42 becomes
        // "[42]". A non-positive toId or an empty name leaves that field unset.
        if (toId > 0L) {
            List<Long> replytos = new ArrayList<Long>();
            replytos.add(toId);
            Type listType = new TypeToken<ArrayList<Long>>(){}.getType();
            try {
                String replyStr = GsonUtil.createGson().toJson(replytos, listType);
                comment.setReplyto(replyStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(replytoName)) {
            List<String> temp = new ArrayList<String>();
            temp.add(replytoName);
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            try {
                String relpyNamesStr = GsonUtil.createGson().toJson(temp, listType);
                comment.setReplytoName(relpyNamesStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String owner = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mBid, activity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(data);
        comment.setType(0);
        comment.setOwnerName(owner);
        long cid = 0L;
        // A nonzero cid is the temporary local id. It is kept as the placeholder's cid and later
        // sent back as "lcommentid", so the receiver can update or remove this row.
        cid = activityMgr.replyComment(activity, comment, 0, 0, false, false, true);
        if (cid != 0L) {
            BabyDynamicActivityItem listItemTemp = findActivityItem(actId);
            if (listItemTemp != null) {
                ActiListItem.ActCommentItem commentItem = new ActiListItem.ActCommentItem(comment, 0, listItemTemp.commentNum >= MAX_COMMENT_NUM, this);
                commentItem.cid = cid;
                commentItem.ownerName = owner;
                commentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                // Smiley spans are applied to the displayed text only. The stored Comment keeps
                // the plain string.
                CharSequence temp = SmileyParser.getInstance().addSmileySpans(this, data, true);
                commentItem.text = temp;
                commentItem.createTime = new Date();
                commentItem.replytoName = replytoName;
                commentItem.commentType = 0;
                if (listItemTemp.commentList == null) {
                    listItemTemp.commentList = new ArrayList<ActiListItem.ActCommentItem>();
                }
                listItemTemp.commentList.add(commentItem);
                listItemTemp.commentNum += 1;
                notifyDataChanged();
            }
        }
        // The keyboard, emoji panel and comment bar close even when the manager returned 0 and no
        // row was added.
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    /**
     * Same setup as onCommentClick, but opens the comment actions with false as the final
     * argument.
     */
    @Override
    public void onLongCommentClick(long actId, long commentId) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        Activity activity = getBabyDynamicActivity(actId);
        mAddCommentHelper.updateBabyActivity(activity);
        ActiListItem.ActCommentItem commentItem = findCommentItem(actId, commentId);
        mAddCommentHelper.showCommentOper(commentItem, actId, mBid, false);
    }

    /**
     * Uses the first file's URL. When that is empty, it falls back to the file's raw gsonData
     * string. Returns null without a row or file.
     */
    private String getFirstFileUrl(long actId) {
        String filePath = null;
        BabyDynamicActivityItem listItemTemp = findActivityItem(actId);
        if(listItemTemp != null) {
            FileItem fileItem = null;
            if (listItemTemp.fileItemList != null && listItemTemp.fileItemList.size() > 0) {
                fileItem = listItemTemp.fileItemList.get(0);
            }
            if(fileItem != null) {
                if(!TextUtils.isEmpty(fileItem.url)) {
                    filePath = fileItem.url;
                } else {
                    filePath = fileItem.gsonData;
                }
            }
        }
        return filePath;
    }

    /**
     * Returns the first URL from ImageUrlUtil for the file's display size. It returns null when
     * the row, first file or its FileData is missing, because FileData is built only on demand,
     * for example in playFirstVideo.
     */
    private String getFitInImageUrl(long actId) {
        String url = null;
        BabyDynamicActivityItem listItemTemp = findActivityItem(actId);
        if(listItemTemp != null) {
            FileItem fileItem = null;
            if (listItemTemp.fileItemList != null && listItemTemp.fileItemList.size() > 0) {
                fileItem = listItemTemp.fileItemList.get(0);
            }
            if(fileItem == null) {
                return null;
            }
            FileData data = (FileData) fileItem.fileData;
            if(data == null) {
                return null;
            }
            String[] urls = ImageUrlUtil.getFitinImageUrl(data, fileItem.displayWidth, fileItem.displayHeight, true);
            if(urls != null) {
                url = urls[0];
            }
        }
        return url;
    }

    /**
     * Returns the first file's cached path, which may be null or empty when nothing is cached.
     */
    private String getCachedFilePath(long actId) {
        String url = null;
        BabyDynamicActivityItem listItemTemp = findActivityItem(actId);
        if(listItemTemp != null) {
            FileItem fileItem = null;
            if (listItemTemp.fileItemList != null && listItemTemp.fileItemList.size() > 0) {
                fileItem = listItemTemp.fileItemList.get(0);
            }
            if(fileItem == null) {
                return null;
            }
            url = fileItem.cachedFile;

        }
        return url;
    }

    /**
     * Delayed like action queued by onLike. run sends type 2 for a like and 9999 for an unlike,
     * then clears pendingLike so the next tap can be accepted.
     */
    class LikeTask implements Runnable {
        private long actId;
        private boolean isLiked;

        LikeTask(long actId, boolean isLiked) {
            this.actId = actId;
            this.isLiked = isLiked;
        }
        @Override
        public void run() {
            addQuickLikeLocal(actId, isLiked ? 2 : 9999);
            pendingLike = null;
        }
    }
}

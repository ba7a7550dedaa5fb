/*
 * Represents a message about a single comment or quick like on an activity. Each constructor wraps
 * that comment or like in its view item and takes the owner id from it, so the base class shows
 * that person's avatar; it also derives actType from the activity's item types. The message update
 * overloads repeat these steps, while update(Activity) refreshes only the activity-derived data
 * and the file items.
 */
package com.dw.babytime.messages.view;

import android.content.Context;

import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;

import java.util.List;

public class BabyDynamicCommentLikeItem extends BabyDynamicListBaseItem {

    public ActiListItem.QuickLikeItem likeItem;
    public ActiListItem.ActCommentItem commentItem;
    public boolean needDiv = false;
    public String des;

    /**
     * The activity is dereferenced directly, so a non-null one is expected. A null comment leaves
     * commentItem null and ownId at 0.
     */
    public BabyDynamicCommentLikeItem(UserMsg msg, int itemType, Comment comment, Activity activity, Context context) {
        super(msg, itemType);

        this.activity = activity;
        if (this.activity.getBID() != null) {
            bid = this.activity.getBID();
        }

        if (this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }
        if(comment != null){
            commentItem = new ActiListItem.ActCommentItem(comment, 0, false, context);
            // ownId comes from the commenter, and setBaseData uses it to find the avatar.
            ownId= commentItem.owner;
        }
        initActivityInfo();

        setBaseData();
    }

    public BabyDynamicCommentLikeItem(UserMsg msg, int itemType, QuickLike quickLike, Activity activity) {
        super(msg, itemType);

        this.activity = activity;
        if (this.activity.getBID() != null) {
            bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }
        if(quickLike != null){
            likeItem = new ActiListItem.QuickLikeItem(quickLike);
            ownId = likeItem.owner;
        }
        initActivityInfo();

        setBaseData();

    }

    /**
     * Uses the same order as the activity item but inserts type 2 after type 1, checking types 3,
     * 8, 1, 2, 0 in turn; if none is found, actType is left unchanged.
     */
    private void initActivityInfo() {
        if (activity != null) {
            this.des=activity.getDes();
            List<ActivityItem> itemList = activity.getItemList();
            boolean hasAudio = Utils.getActiItem(itemList, 2) != null;
            boolean isOnlyAudio = Utils.getActiItem(itemList, 1) != null;
            boolean hasGrowth = Utils.getActiItem(itemList, 3) != null;
            boolean hasPregnantWeight = Utils.getActiItem(itemList, 8) != null;
            boolean hasDailyImg = Utils.getActiItem(itemList, 0) != null;
            if (hasGrowth) {
                actType = 3;
            }else if (hasPregnantWeight) {
                actType = 8;
            } else if (isOnlyAudio) {
                actType = 1;
            } else if (hasAudio) {
                actType = 2;
            } else if (hasDailyImg) {
                actType = 0;
            }
            isUnSupportActivity= ActiListItem.isUnSupportActivity(activity);
        }
    }

    /**
     * A null quickLike keeps the previous likeItem and ownId.
     */
    public void update(UserMsg msg, QuickLike quickLike, Activity activity) {
        this.activity = activity;
        if (this.activity.getBID() != null) {
            bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }
        if(quickLike != null){
            likeItem = new ActiListItem.QuickLikeItem(quickLike);
            ownId= likeItem.owner;
        }
        initActivityInfo();
        updateBaseData(msg);
    }

    public void update(UserMsg msg, Comment comment, Activity activity, Context context) {
        this.activity = activity;
        if (this.activity.getBID() != null) {
            bid = this.activity.getBID();
        }
        if (this.activity.getActid() != null) {
            actId = this.activity.getActid();
        }
        if(comment != null){
            commentItem = new ActiListItem.ActCommentItem(comment, 0, false, context);
            ownId= commentItem.owner;
        }
        initActivityInfo();
        updateBaseData(msg);
    }

    /**
     * Skips the message fields and the avatar lookup; only the activity fields, file items and the
     * liked state from likeList are rebuilt.
     */
    public void update(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            initActivityInfo();
            updateActivityItems();
        }
    }
}

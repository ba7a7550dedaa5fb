/*
 * Turns one activity message into a list entry: it copies the description, baby id, owner and
 * activity id from an Activity, picks a title and actType from the activity's item types, and
 * merges server comments and likes with the ones the activity manager holds locally before
 * filtering them into view items. The constructor builds the item once, and update() runs the same
 * steps again, clearing and reusing the existing lists. Both end by handing off to the base class,
 * which reads ownId and likeList to resolve the avatar, the file items and the current user's
 * like, so those lists must be filled before that call.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.msg.model.UserMsg;

import java.util.ArrayList;
import java.util.List;

public class BabyDynamicActivityItem extends BabyDynamicListBaseItem {

    /**
     * Fields that the activity leaves null keep their defaults. With a null activity only the
     * message data is set and title stays null, because initTitle is never reached.
     */
    public BabyDynamicActivityItem(Context context , Activity activity, UserMsg msg, int itemType) {
        super(msg, itemType);
        if (activity != null) {
            this.activity = activity;
            if(activity.getCommentNum() != null){
                commentNum = activity.getCommentNum();
            }else{
                commentNum = 0;
            }
            if(!TextUtils.isEmpty(activity.getDes())){
                content = activity.getDes();
            }
            if(activity.getBID() != null){
                bid = activity.getBID();
            }
            // initTitle reads the activity field, so it must run after the assignment above.
            initTitle(context);
            if(!TextUtils.isEmpty(activity.getOwnerName())){
                ownerName = activity.getOwnerName();
            }
            if(activity.getOwner() != null){
                ownId = activity.getOwner();
            }
            if (activity.getActid() != null) {
                actId = activity.getActid();
            }
            commentList = new ArrayList<>();
            // Local comments are looked up by actId, so the activity id has to be copied first.
            List<Comment> localComments =  BTEngine.singleton().getActivityMgr().getLocalComments(actId);
            List<Comment> comments = mergeComments(ActiListItem.getCommentList(activity.getCommentList()), localComments);
            // commentNum gains the full size of the local list, so a server count of 3 plus 2
            // local comments gives 5.
            if(localComments != null && !localComments.isEmpty() ){
                commentNum += localComments.size();
            }
            if(comments != null){
                for (int i = 0; i < comments.size(); i++) {
                    // Comments with an empty owner name are left out of the display list but are
                    // still counted in commentNum.
                    if(comments.get(i) != null && TextUtils.isEmpty(comments.get(i).getOwnerName())){
                        continue;
                    }
                    if(comments.get(i) != null ){
                        commentList.add(new ActiListItem.ActCommentItem(comments.get(i), 0, false, context));
                    }
                }
            }

            likeList = new ArrayList<>();
            List<QuickLike> localQuickLikes =  BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
            List<QuickLike> list = mergeQuickLikes(activity.getLikeList(), localQuickLikes);
            if(list != null){
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i) != null && TextUtils.isEmpty(list.get(i).getOwnerName())){
                        continue;
                    }
                    // Keeps any like whose type is not 9999, including likes with a null type; the
                    // inner check stops null entries from reaching QuickLikeItem.
                    if(list.get(i) == null || list.get(i).getType() == null || list.get(i).getType() != 9999){
                        if(list.get(i) != null ) {
                            likeList.add(new ActiListItem.QuickLikeItem(list.get(i)));
                        }
                    }

                }
            }

        }
        // setBaseData reads ownId and likeList, so it must run after both are set.
        setBaseData();
    }

    /**
     * Chooses the title in this order: an item of type 3, then type 8, then type 1, then type 0.
     * If none of these is present, the generic record title is used and actType keeps its earlier
     * value, which the base constructor sets to -1 when a message was given.
     */
    private void initTitle(Context context) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();

            boolean isOnlyAudio = Utils.getActiItem(itemList, 1) != null;
            boolean hasGrowth = Utils.getActiItem(itemList, 3) != null;
            boolean hasPregnantWeight = Utils.getActiItem(itemList, 8) != null;
            boolean hasDailyImg = Utils.getActiItem(itemList, 0) != null;
            if (hasGrowth) {
                title = context.getResources().getString(R.string.str_baby_dynamic_growth_update);
                actType = 3;
            } else if(hasPregnantWeight){
                title = context.getResources().getString(R.string.str_baby_dynamic_pgnt_weight_update);
                actType = 8;
            } else if (isOnlyAudio) {
                title = context.getResources().getString(R.string.str_baby_dynamic_video_update);
                actType = 1;
            } else if (hasDailyImg) {
                title = context.getResources().getString(R.string.str_baby_dynamic_photo_update);
                actType = 0;
            }else{
                title = context.getResources().getString(R.string.str_baby_dynamic_record_update);

            }
        }else{
            title = context.getResources().getString(R.string.str_baby_dynamic_record_update);
        }
        // This runs even when activity is null, and the null is passed on.
        isUnSupportActivity= ActiListItem.isUnSupportActivity(activity);
    }

    /**
     * When only one list is non-null, that list is returned as is. Otherwise every non-null local
     * comment whose id is not already present is appended to the server list, and that same list
     * is returned. For example, server ids {1,2} and local ids {2,5} give {1,2,5}.
     */
    private List<Comment> mergeComments(List<Comment> list, List<Comment> localComments) {
        if(list == null && localComments == null){
            return null;
        }
        if(list == null){
            return localComments;
        }
        if(localComments == null){
            return list;
        }
        for(int i = 0; i < localComments.size(); i++){
            if(localComments.get(i) != null && !containsComment(list, localComments.get(i))){
                list.add(localComments.get(i));
            }
        }
        return list;
    }

    /**
     * Works like mergeComments but matches on owner. A local like from a user already in the list
     * replaces that entry in place, and any other local like is appended. For example, server
     * owners {7,8} and a local like by owner 8 give {7,8}, with the local like now at index 1.
     */
    private List<QuickLike> mergeQuickLikes(List<QuickLike> list, List<QuickLike> localQuickLikes) {
        if(list == null && localQuickLikes == null){
            return null;
        }
        if(list == null){
            return localQuickLikes;
        }
        if(localQuickLikes == null){
            return list;
        }
        for(int i = 0; i < localQuickLikes.size(); i++){
            if(localQuickLikes.get(i) != null && !replaceLike(list, localQuickLikes.get(i))){
                list.add(localQuickLikes.get(i));
            }
        }
        return list;
    }

    /**
     * A comment without an id never counts as contained, so mergeComments always appends it.
     */
    private boolean containsComment(List<Comment> list, Comment comment){
        if(comment == null || comment.getId() == null){
            return false;
        }
        long id = comment.getId();
        if(list != null){
            for(int i = 0; i < list.size(); i++){
                Comment c = list.get(i);
                if(c != null && c.getId() != null){
                    // The Long is unboxed against the primitive id, so values are compared, not
                    // references.
                    if(c.getId() == id){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean replaceLike(List<QuickLike> list, QuickLike quickLike){
        if(quickLike == null || quickLike.getOwner() == null){
            return false;
        }
        long id = quickLike.getOwner();
        if(list != null){
            for(int i = 0; i < list.size(); i++){
                QuickLike c = list.get(i);
                if(c != null && c.getOwner() != null){
                    if(c.getOwner() == id){
                        // The entry is replaced in place, so the like keeps its original position
                        // in the list.
                        list.set(i,quickLike);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Re-runs the constructor steps for a changed activity. Title, content and the ids are
     * overwritten only when the new activity supplies values, but commentNum is always reset.
     * needBottom is set back to true even when activity is null.
     */
    public void update(Context context, UserMsg msg, Activity activity) {
        needBottom = true;
        if (activity != null) {
            this.activity = activity;
            if(!TextUtils.isEmpty(activity.getDes())){
                content = activity.getDes();
            }
            if(activity.getBID() != null){
                bid = activity.getBID();
            }
            initTitle(context);
            if(activity.getOwner() != null){
                ownId = activity.getOwner();
            }
            if(activity.getActid() != null){
                actId = activity.getActid();
            }
            if(!TextUtils.isEmpty(activity.getOwnerName())){
                ownerName = activity.getOwnerName();
            }
            if(activity.getCommentNum() != null){
                commentNum = activity.getCommentNum();
            }else{
                commentNum = 0;
            }
            // The existing list is cleared and reused rather than replaced, so any holder of the
            // old reference sees the new contents.
            if(commentList != null){
                commentList.clear();
            }else{
                commentList = new ArrayList<>();
            }
            List<Comment> localComments =  BTEngine.singleton().getActivityMgr().getLocalComments(actId);
            List<Comment> comments = mergeComments(ActiListItem.getCommentList(activity.getCommentList()), localComments);
            if(localComments != null && !localComments.isEmpty() ){
                commentNum += localComments.size();
            }
            if(comments != null){
                for (int i = 0; i < comments.size(); i++) {
                    if(comments.get(i) != null && TextUtils.isEmpty(comments.get(i).getOwnerName())){
                        continue;
                    }
                    if(comments.get(i) != null ){
                        commentList.add(new ActiListItem.ActCommentItem(comments.get(i), 0, false, context));
                    }
                }
            }
            if(likeList != null){
                likeList.clear();
            }else{
                likeList = new ArrayList<>();
            }
            List<QuickLike> localQuickLikes =  BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
            List<QuickLike> list = mergeQuickLikes(activity.getLikeList(), localQuickLikes);
            if(list != null){
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i) != null && TextUtils.isEmpty(list.get(i).getOwnerName())){
                        continue;
                    }
                    if(list.get(i) == null || list.get(i).getType() == null || list.get(i).getType() != 9999){
                        if(list.get(i) != null ) {
                            likeList.add(new ActiListItem.QuickLikeItem(list.get(i)));
                        }
                    }
                }
            }
        }
        // Unlike setBaseData, this refreshes only the message fields that are present. It rebuilds
        // the avatar only when it has changed, and it rebuilds file items while keeping cached
        // files whose data is unchanged.
        updateBaseData(msg);
    }

}

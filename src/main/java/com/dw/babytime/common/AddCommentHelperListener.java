/*
 * Declares the callbacks a comment helper uses to ask its host to add likes or comments, toggle
 * the overlay, cursor and bottom bar, edit an activity, or prepare sharing.
 */
package com.dw.babytime.common;

public interface AddCommentHelperListener {
    void addQuickLike(int likeType);
    void addComment(long commentCount, long replayId, String discussion);
    void setCommentOverlayVisible(boolean visible,String editString);
    void setTimelineSearchCommentEtCursorVisible();
    void onCommentActivityCommentEtTouch();
    void editActivity(long action);
    void initShareUrl(long timelineId);
    void setMainBottomBarVisible(boolean visible);
}

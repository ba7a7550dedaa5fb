package com.dw.babytime.timeline.view;

/**
 * Taps on the media of a cloud timeline row (ActiListItemView): a photo, the video's play
 * button, or the add-photo entry of an activity.
 */
public interface OnPhotoClickListener {
    /**
     * actId names the activity of the tapped row.
     */
    void onPhotoClick(long actId, int index);

    void onPlayVideo(long actId);

    void onAddPhotoClick(long actId);
}

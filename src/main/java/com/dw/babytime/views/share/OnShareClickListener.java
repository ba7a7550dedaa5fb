package com.dw.babytime.views.share;

import android.view.View;

/**
 * Receives clicks from the share panel cells and its cancel control.
 */
public interface OnShareClickListener {
    /**
     * 分享
     * @param view cell view
     * @param shareType share type，IShareConst#S_SHARE_TYPE_...
     */
    void onShareClick(View view, int shareType);
    void onCancelClick(View view);
}

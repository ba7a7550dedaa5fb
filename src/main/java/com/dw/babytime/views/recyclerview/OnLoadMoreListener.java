/*
 * onBTMore is called for a RecyclerMoreHolder whose isUploadMore is false, and onUpMore for one
 * whose isUploadMore is true.
 */
package com.dw.babytime.views.recyclerview;

public interface OnLoadMoreListener {
    void onBTMore();
    void onUpMore();
}

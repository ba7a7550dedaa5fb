/*
 * Receives the clicked holder and its adapter position from BaseRecyclerHolder.
 */
package com.dw.babytime.views.recyclerview;

public interface OnItemClickListener {
    void onItemClick(BaseRecyclerHolder holder, int position);
}

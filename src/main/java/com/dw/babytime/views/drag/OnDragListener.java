/*
 * Receives drag events from DragItemTouchCallback and decides which holders may be dragged.
 */
package com.dw.babytime.views.drag;

import android.support.v7.widget.RecyclerView;

public interface OnDragListener {
    void onDrag(int fromPosition, int toPosition);
    void onSelected(RecyclerView.ViewHolder viewHolder);
    void onUnSelected(RecyclerView.ViewHolder viewHolder);
    /**
     * Returning true gives the holder zero movement flags, so it cannot be picked up.
     */
    boolean canNotDrag(RecyclerView.ViewHolder viewHolder);
}

/*
 * Drives ItemTouchHelper for the drag grid, allowing drags in all four directions and no swiping,
 * and hands the decisions and moves to an OnDragListener. Long-press drag stays off until
 * setEnable(true). During a drag, ItemTouchHelper calls getMovementFlags to ask whether a holder
 * may move, then onSelectedChanged when it is picked up. It then calls onMove for each position
 * crossed and clearView when the item is let go, and each of these calls reaches the listener.
 */
package com.dw.babytime.views.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragItemTouchCallback extends ItemTouchHelper.Callback {
    private OnDragListener dragListener;
    /**
     * Starts false, so a long press does nothing until setEnable(true) is called.
     */
    private boolean enabled = false;

    public DragItemTouchCallback(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }
    @Override
    public boolean isLongPressDragEnabled() {
        return enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // A holder the listener vetoes gets no drag or swipe flags, so ItemTouchHelper never lifts
        // it. With no listener, every holder may be dragged.
        if (dragListener != null) {
            if (dragListener.canNotDrag(viewHolder)) {
                return makeMovementFlags(0, 0);
            }
        }

        return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN|ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT,
                0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // This callback changes no data itself; the listener has to reorder the items and notify
        // the adapter. Returning true tells ItemTouchHelper the move happened, so it keeps
        // tracking the held view at the target position.
        if (dragListener != null) {
            dragListener.onDrag(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is passed on; the idle state, which ItemTouchHelper reports
        // with a null holder, is not.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (dragListener != null) {
                dragListener.onSelected(viewHolder);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs once the dragged view is released and its animation ends, which pairs it with
        // onSelected.
        if (dragListener != null) {
            dragListener.onUnSelected(viewHolder);
        }
    }

}

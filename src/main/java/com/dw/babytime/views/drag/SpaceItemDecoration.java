/*
 * Adds spacing between grid cells. Every item gets space on its left and bottom, except that the
 * first item of each row gets no left space.
 */
package com.dw.babytime.views.drag;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int column;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }
    /**
     * Needs a positive column count before layout, because getItemOffsets uses it as the modulo
     * divisor.
     */
    public void setColunm(int count) {
        column= count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = space;
        outRect.bottom = space;
        // With column 3, positions 0, 3 and 6 leave a remainder of 0 and start their rows flush
        // with the left edge.
        if (parent.getChildLayoutPosition(view)%column == 0) {
            outRect.left = 0;
        }
    }
}

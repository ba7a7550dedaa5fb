/*
 * Static helpers that hide the title bar's bottom divider while content sits at its very top and
 * show it once content scrolls. Overloads take a RecyclerView, an AbsListView, raw scroll values
 * or a position. The init methods color the line and hide it to start. In the overloads that use a
 * try block, exceptions are ignored and the line keeps its current visibility.
 */
package com.dw.babytime.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dw.babytime.R;
import com.dw.babytime.util.BTViewUtils;

public class BtBottomLineHelper {

    /**
     * An ImageView gets the color as its image over a transparent background, while any other view
     * gets the color as its background.
     */
    public static void initTitleBarBottomLineGone(View titleLine) {
        if (titleLine == null) {
            return;
        }
        try {
            if (titleLine instanceof ImageView) {
                titleLine.setBackgroundResource(android.R.color.transparent);
                ((ImageView) titleLine).setImageResource(R.color.color_title_bar_bottom_line);
            } else {
                titleLine.setBackgroundResource(R.color.color_title_bar_bottom_line);
            }
            BTViewUtils.setViewInVisible(titleLine);
        } catch (Exception e) {

        }
    }

    /**
     * Chosen when the argument's static type is ImageView; this version has no exception guard.
     */
    public static void initTitleBarBottomLineGone(ImageView titleLine) {
        if (titleLine == null) {
            return;
        }
        titleLine.setImageResource(R.color.color_title_bar_bottom_line);
        titleLine.setBackgroundResource(android.R.color.transparent);
        BTViewUtils.setViewInVisible(titleLine);
    }

    public static void displayTitleBarBottomLine(RecyclerView recyclerView, View titleLine) {
        if (recyclerView == null || titleLine == null) {
            return;
        }
        try {
            RecyclerView.LayoutManager layoutManger = recyclerView.getLayoutManager();
            if (layoutManger != null && layoutManger instanceof LinearLayoutManager) {
                // Only item 0 being fully visible hides the line; when no item is fully visible
                // the result is -1 and the line is shown.
                int firstCompItem = ((LinearLayoutManager) layoutManger).findFirstCompletelyVisibleItemPosition();
                if (firstCompItem == 0) {
                    BTViewUtils.setViewInVisible(titleLine);
                } else {
                    BTViewUtils.setViewVisible(titleLine);
                }
            }
        } catch (Exception e) {

        }
    }

    public static void displayTitleBarBottomLine(AbsListView absListView, View titleLine) {
        if (absListView == null || titleLine == null) {
            return;
        }
        try {
            // The line hides only when position 0 is first and its top is at 0; an empty list
            // shows the line.
            int firstPosition = absListView.getFirstVisiblePosition();
            if (firstPosition == 0 && absListView.getChildCount() > 0) {
                // getChildAt takes a child index, and firstPosition is 0 here, so this is the
                // first child.
                View childView = absListView.getChildAt(firstPosition);
                if (childView != null) {
                    int titleTop = childView.getTop();
                    if (titleTop == 0) {
                        BTViewUtils.setViewInVisible(titleLine);
                    } else {
                        BTViewUtils.setViewVisible(titleLine);
                    }
                } else {
                    BTViewUtils.setViewInVisible(titleLine);
                }
            } else {
                BTViewUtils.setViewVisible(titleLine);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only firstVisibleTop decides: 0 hides the line and any other value shows it.
     */
    public static void displayTitleBarBottomLine(int firstVisibleItem, int firstVisibleTop, int visibleItemCount, int totalItemCount, View titleLine) {
        if (titleLine == null) {
            return;
        }
        if (firstVisibleTop == 0) {
            BTViewUtils.setViewInVisible(titleLine);
        } else {
            BTViewUtils.setViewVisible(titleLine);
        }


    }

    public static void displayTitleBarBottomLine(int position, View titleLine) {
        if (titleLine == null) {
            return;
        }
        // Position 0 or any negative value hides the line.
        if (position <= 0) {
            BTViewUtils.setViewInVisible(titleLine);
        } else {
            BTViewUtils.setViewVisible(titleLine);
        }
    }

}

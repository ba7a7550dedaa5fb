/*
 * RecyclerListView calls onScrolled with the first visible position, the scroll delta and that
 * row's top, and calls onIdea when scrolling stops.
 */
package com.dw.babytime.views.recyclerview;

public interface OnScrolledListener {
    void onScrolled(int position, int dy, int top);
    void onIdea();
}

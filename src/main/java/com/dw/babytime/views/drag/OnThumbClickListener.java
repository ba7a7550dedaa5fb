/*
 * DragHolder calls onAdd, onThumbClick and onThumbLongClick, but not onAddTouch or onThumbSpread.
 */
package com.dw.babytime.views.drag;

public interface OnThumbClickListener {
    boolean onAddTouch();
    void onAdd();
    void onThumbClick(int pos);
    boolean onThumbLongClick();
    void onThumbSpread();
}

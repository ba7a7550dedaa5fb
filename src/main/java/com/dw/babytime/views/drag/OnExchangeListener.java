/*
 * Declares a no-argument dragging callback and an exchange callback that takes a from position and
 * a to position.
 */
package com.dw.babytime.views.drag;

public interface OnExchangeListener {
    void onDragging();
    void onExchange(int fromPosition, int toPosition);
}

/*
 * ScrollView whose response to a child gaining focus can be switched off. With allGetFocus false,
 * requestChildFocus skips the ScrollView handling, and with it the scroll that brings the focused
 * child into view.
 */
package com.dw.babytime.views.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class DragScrollView extends ScrollView {
    private boolean allGetFocus = true;

    public DragScrollView(Context context) {
        super(context);
    }

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        if (allGetFocus) {
            super.requestChildFocus(child, focused);
        }
    }

    /**
     * Set it false before a child takes focus to keep the current scroll position; set it true to
     * restore normal handling.
     */
    public void setAllGetFocus(boolean bGetFocus)    {
        allGetFocus = bGetFocus;
    }
}

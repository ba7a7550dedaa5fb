/*
 * Passes each new scroll position to the listener after the normal scroll handling.
 */
package com.dw.babytime.media.clipper;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener each new scroll position.
 */
public class BTHorizontalScrollView extends HorizontalScrollView {
    public interface ScrollListener {
        void onScroll(int l, int t);
    }

    private ScrollListener scrollListener;

    public BTHorizontalScrollView(Context context) {
        super(context);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new x and y are passed; the old values are dropped.
        if (scrollListener != null) {
            scrollListener.onScroll(l, t);
        }
    }
}

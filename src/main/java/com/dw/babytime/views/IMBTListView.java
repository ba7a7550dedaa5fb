/*
 * A ListView that, when its height shrinks, moves the selection to the last adapter row so that
 * row stays in view. A shrink of exactly the status bar height is ignored. Each constructor reads
 * the status bar height once, and onSizeChanged compares against it.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dw.core.utils.ScreenUtils;

public class IMBTListView extends ListView {
    /**
     * Stays 0 until a constructor fills it in through loadStatusBarHeight.
     */
    private int statusBarHeight = 0;

    public IMBTListView(Context context) {
        super(context);
        loadStatusBarHeight();
    }

    public IMBTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadStatusBarHeight();
    }

    public IMBTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadStatusBarHeight();
    }

    private void loadStatusBarHeight() {
        statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When the list gets shorter, keep the last row selected.
        if (oldh == h + statusBarHeight) {
            // Height changed only by the status bar
            return;
        }

        // Only a shrink is acted on. For example, oldh 1000, h 600 and a status bar of 60 reach
        // this point, because 1000 is not 660.
        if (getChildCount() > 0 && oldh > h) {
            // Size change
            final ListAdapter adapter = getAdapter();
            if (adapter == null) {
                // No adapter
                return;
            }

            final int count = adapter.getCount();
            if (count <= 0) {
                // No item
                return;
            }

            // Posted so setSelection runs later on the UI thread, after this size change is
            // handled. count is captured now, so rows added before the runnable runs are not the
            // ones selected.
            post(new Runnable() {

                @Override
                public void run() {
                    IMBTListView.this.setSelection(count - 1);
                }
            });
        }
    }
}

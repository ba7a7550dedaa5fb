/*
 * A row of page dots. setPageCount fills the container, found by id in onFinishInflate, with one
 * ImageView per page. The first dot shows the focused drawable and each other dot shows the
 * unfocused drawable with a left margin. setCurrentPage later swaps drawables so only the chosen
 * index looks focused. setFocusResId stores a new pair and repaints at the remembered page. Every
 * method that touches the dots uses container, so onFinishInflate must have found it first.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.babytime.R;

public class Indicator extends LinearLayout {
    private int pageCount = 0;

    private int focusResId = R.drawable.indicator_dot_focused;
    private int unfocusedResId = R.drawable.indicator_dot_unfocused;

    private int currentPage = 0;

    /**
     * Parent of the dot views. It is set only in onFinishInflate, so it stays null for an
     * Indicator built in code.
     */
    private ViewGroup container;

    public Indicator(Context context) {
        super(context);

    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setPageCount(int pageCount, int fresid, int umfresid,
            int margin) {
        this.pageCount = pageCount;
        focusResId = fresid;
        unfocusedResId = umfresid;

        // Only the first dot has no margin, so n dots carry n-1 gaps between them.
        LinearLayout.LayoutParams focusedParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams unfocusedParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        unfocusedParams.leftMargin = margin;
        if (container != null) {
            container.removeAllViews();
        }
        for (int i = 0; i < pageCount; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (i == 0) {
                iv.setImageResource(fresid);
                container.addView(iv, focusedParams);
            } else {
                iv.setImageResource(umfresid);
                container.addView(iv, unfocusedParams);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            container = (ViewGroup) findViewById(R.id.page_indicator);
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * Repaints with the passed drawables but does not store them or update currentPage. A later
     * setFocusResId therefore repaints with the stored pair at the old page.
     */
    public void setCurrentPage(int index, int fresid, int umfresid) {
        for (int i = 0; i < pageCount; i++) {
            ImageView iv = ((ImageView) container.getChildAt(i));
            if (i == index) {
                iv.setImageResource(fresid);
            } else {
                iv.setImageResource(umfresid);
            }
        }
    }

    /**
     * An index outside 0..pageCount-1 leaves every dot unfocused but is still remembered.
     */
    public void setCurrentPage(int index) {
        currentPage = index;
        for (int i = 0; i < pageCount; i++) {
            ImageView iv = ((ImageView) container.getChildAt(i));
            if (i == index) {
                iv.setImageResource(focusResId);
            } else {
                iv.setImageResource(unfocusedResId);
            }
        }
    }

    public void setFocusResId(int focusResId, int unfocusedResId) {
        this.focusResId = focusResId;
        this.unfocusedResId = unfocusedResId;
        setCurrentPage(currentPage);
    }
}

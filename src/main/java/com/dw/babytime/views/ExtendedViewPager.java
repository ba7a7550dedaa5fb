/*
 * ViewPager that can have paging switched off, lets zoomable image views keep horizontal drags,
 * and can size its height to its first child. When scrollable is false, both touch methods return
 * false, so no swipe is intercepted or handled; exceptions from the base touch handling are
 * printed and turned into false. With needWrapContent set, onMeasure measures child 0 again and
 * applies computeMeasuredHeight, which can double that height and add spacing and padding
 * dimensions.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dw.babytime.R;

public class ExtendedViewPager extends ViewPager {
    private final static String TAG = "ExtendedViewPager";
    private boolean scrollable = true;
    private boolean needDoubleHeight = false;
    private boolean needWrapContent = false;

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
        } else if (v instanceof ZoomImageView) {
            return ((ZoomImageView) v).canScrollHorizontallyFroyo(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollable) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * The base measurement runs first to set the width; child 0 is then measured with the pager's
     * own specs so its height can be read.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needWrapContent) {
            View childAt = getChildAt(0);
            if (childAt != null) {
                childAt.measure(widthMeasureSpec, heightMeasureSpec);
            }
            int measureHeight = computeMeasuredHeight(heightMeasureSpec, childAt);
            setMeasuredDimension(getMeasuredWidth(), measureHeight);
        }
    }

    /**
     * EXACTLY keeps the given size, AT_MOST caps the child height at it and UNSPECIFIED uses the
     * child height; a null child gives 0. Example: AT_MOST 500 with a 600 px child gives 500, and
     * doubling then yields 1000 plus the vertical spacing plus twice the padding.
     */
    private int computeMeasuredHeight(int measureSpec, View target) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            if (target != null) {
                result = target.getMeasuredHeight();
            }
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        if (needDoubleHeight) {
            result = result * 2 + getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_verticalSpacing) + getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_padding) * 2;
        }
        return result;
    }

    public void setNeedDoubleHeight(boolean needDoubleHeight) {
        this.needDoubleHeight = needDoubleHeight;
    }

    public void setNeedWrapContent(boolean needWrapContent) {
        this.needWrapContent = needWrapContent;
    }
}

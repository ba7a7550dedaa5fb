/*
 * Lays its children side by side, each exactly as wide and tall as this view, and scrolls
 * horizontally between them as pages. A touch is intercepted once a horizontal move passes the
 * touch slop, or at once while a snap is still animating. onTouchEvent then drags the scroll
 * position and, on release, snapToScreen picks a page from the fling speed or the nearest
 * position. It animates there through the Scroller, which computeScroll steps each frame.
 * curScreen holds the chosen page and is restored on every layout, and the listener hears each
 * change of it.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of full-width pages (the emoji grids): its children are laid side by side,
 * a swipe or fling snaps to the next or previous page, and the listener hears the page chosen.
 */
public class ScrollLayout extends ViewGroup {

    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }

    /**
     * Fling speed in pixels per second, matching the 1000 ms units given to the VelocityTracker; a
     * release faster than this turns one page, however far the content was dragged.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private float downX;
    private boolean dragging;
    private int curScreen;
    /**
     * When positive, this replaces the child count as the number of pages used for clamping; zero
     * means the child count is used.
     */
    private int pageCount;
    private OnPageSelectedListener pageSelectListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Keeps the current page inside the new count; a count of 0 sets it to page 0.
        if (curScreen >= pageCount) {
            curScreen = Math.max(0, pageCount - 1);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurScreen() {
        return curScreen;
    }

    public void setPageSelectListener(OnPageSelectedListener listener) {
        this.pageSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is forced to this view's full measured size, so every page is one view
            // wide.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Visible children are placed one width apart and GONE children take no slot, so
                // page i starts at i times the width.
                child.layout(left, 0, left + width, b - t);
                left += width;
            }
        }
        // Restores the scroll position to the current page after a size change; for example, page
        // 2 at width 1080 sits at scrollX 2160.
        scrollTo(curScreen * width, 0);
    }

    private int getLastPage() {
        int count = pageCount > 0 ? pageCount : getChildCount();
        return Math.max(0, count - 1);
    }

    private void snapToScreen(int screen) {
        // Clamps the target to 0 through the last page. The animation lasts as many milliseconds
        // as pixels to travel, capped at 400, so 300 px takes 300 ms. curScreen and the listener
        // change right away, before the animation ends, and only when the page differs.
        screen = Math.max(0, Math.min(screen, getLastPage()));
        int delta = screen * getWidth() - getScrollX();
        if (delta != 0) {
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta), 400));
            invalidate();
        }
        if (screen != curScreen) {
            curScreen = screen;
            if (pageSelectListener != null) {
                pageSelectListener.onPageSelected(screen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Moves one frame along the snap animation and asks for another draw until the Scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastMotionX = downX;
                // A touch that lands during a snap animation is taken at once, so the user can
                // catch the moving pages.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts, so a vertical move never
                // starts a drag here.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastMotionX = ev.getX();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                return true;
            case MotionEvent.ACTION_MOVE: {
                // The delta is positive when the finger moves left, which moves toward later
                // pages; the target is clamped to the first and last page.
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;
                int maxScroll = getLastPage() * getWidth();
                int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                scrollTo(target, 0);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // A positive velocity (finger moving right) goes back a page. Without a fast fling
                // the nearest page wins: at width 1080 and scrollX 1700, (1700 + 540) / 1080 = 2.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getLastPage()) {
                    snapToScreen(curScreen + 1);
                } else if (getWidth() > 0) {
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                // The tracker is released at the end of each gesture and obtained again on the
                // next event.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                return true;
            }
            default:
                return true;
        }
    }
}

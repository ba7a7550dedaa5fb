/*
 * A WebView that takes part in nested scrolling as a child. onTouchEvent offers each vertical drag
 * to the nested parent before and after the web view's own scroll. It keeps a running
 * nestedOffsetY so events passed to the WebView stay in this view's coordinates as the parent
 * moves it. A VelocityTracker records each gesture from down to up or cancel. The
 * NestedScrollingChild methods delegate to a NestedScrollingChildHelper that initWebView creates,
 * and every constructor calls initWebView. skipOnTouch sets touchSkipped; for the rest of that
 * gesture, moves are consumed without reaching the WebView, and the end of the gesture sends a
 * synthetic cancel instead of the real event.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dw.babytime.webview.WebViewEx;

public class NestedScrollWebView extends WebViewEx implements NestedScrollingChild {
    public static final String TAG = "NestedScrollWebView";
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int lastMotionY;
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private int nestedOffsetY;
    private NestedScrollingChildHelper childHelper;
    private boolean touchSkipped;

    public NestedScrollWebView(Context context) {
        super(context);
        initWebView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    private void initWebView() {
        // Quintic ease-out, 1 + (t-1)^5. For example, t=0.5 gives 0.96875: fast at the start and
        // slowing near the end.
        scroller = new Scroller(getContext(), new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        });

        // Returning true consumes every long press, so the WebView's default long-press handling
        // does not run.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The helper must exist before setNestedScrollingEnabled is called, because that method
        // delegates to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ev2 is a copy that also picks up the parent's offsets during MOVE. ev itself only gets
        // nestedOffsetY.
        final MotionEvent ev2 = MotionEvent.obtain(ev);
        float xVelocity = 0;
        float yVelocity = 0;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Relies on a prior DOWN having created the tracker.
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second (units of 1000) and is capped at the system's
                // maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
                xVelocity = velocityTracker.getXVelocity();
                yVelocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                this.velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                break;
        }
        boolean ret = false;
        if (action == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with no accumulated parent offset.
            nestedOffsetY = 0;
        }
        int y = (int) ev.getY();
        // Shifts both events by the total distance the parent has moved this view during the
        // gesture.
        ev.offsetLocation(0, nestedOffsetY);
        ev2.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastMotionY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                ret = super.onTouchEvent(ev);
                touchSkipped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved up, so the content should scroll down.
                int deltaY = lastMotionY - y;
                // The parent gets the first chance. For deltaY 30 with 20 consumed by the parent,
                // 10 is left for the WebView, and the parent's move of this view arrives in
                // scrollOffset.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    ev2.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // Subtracts how far the view moved on screen, so the next delta counts only the
                // finger's own motion.
                lastMotionY = y - scrollOffset[1];

                int oldY = getScrollY();
                // Only the top limit is modelled. For example, scrollY 5 and deltaY -12 give
                // newScrollY 0, dyConsumed -5, and dyUnconsumed -7 for the parent.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;

                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastMotionY -= scrollOffset[1];
                    ev2.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                // Skipped gestures still run the nested dispatch above but never reach the
                // WebView.
                if (!touchSkipped) {
                    ret = super.onTouchEvent(ev2);
                    ev2.recycle();
                } else {
                    ret = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchSkipped) {
                    touchSkipped = false;
                    stopNestedScroll();
                    // A synthetic cancel at (0,0) ends the WebView's own gesture state instead of
                    // delivering the real event.
                    super.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    ret = true;
                } else {
                    ViewConfiguration configuration = ViewConfiguration.get(getContext());
                    if (Math.abs(xVelocity) >= configuration.getScaledMinimumFlingVelocity() || Math.abs(yVelocity) >= configuration
                            .getScaledMinimumFlingVelocity()) {
                        stopNestedScroll();
                        ret = super.onTouchEvent(ev);
                    } else {
                        stopNestedScroll();
                        ret = super.onTouchEvent(ev);
                    }
                }
                break;
            default:
                break;
        }
        return ret;
    }


    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * behavior is not read. The flag lasts until the gesture ends or the next DOWN clears it.
     */
    public void skipOnTouch(int behavior) {
        touchSkipped = true;
    }
}

/*
 * Animates a float point from a start by a delta over a fixed duration along a decelerating curve.
 * The caller calls startScroll, then polls computeScrollOffset each frame and reads getCurrX and
 * getCurrY after each true result.
 */
package com.dw.babytime.mediapicker;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * A Scroller with float positions: moves from a start point by dx, dy over a duration with a
 * decelerating curve.
 */
public class FloatScroller {
    private final Interpolator interpolator = new DecelerateInterpolator();
    private float startX;
    private float startY;
    private float deltaX;
    private float deltaY;
    private float currX;
    private float currY;
    private long startTime;
    private int duration;
    /**
     * Starts as true, so a scroller that was never started has nothing to compute.
     */
    private boolean finished = true;

    public FloatScroller(Context context) {
    }

    public void startScroll(float startX, float startY, float dx, float dy, int duration) {
        this.startX = startX;
        this.startY = startY;
        this.deltaX = dx;
        this.deltaY = dy;
        this.currX = startX;
        this.currY = startY;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.finished = false;
    }

    /** moves to the position for now; false once the scroll has ended */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        // Uses the animation clock, the same time base used for frame drawing. Example: with a 300
        // ms duration and 150 ms passed, 0.5 becomes 0.75 on the decelerate curve, so with dx 100
        // the x is startX + 75.
        long passed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (passed < duration) {
            float t = interpolator.getInterpolation((float) passed / duration);
            currX = startX + deltaX * t;
            currY = startY + deltaY * t;
        } else {
            currX = startX + deltaX;
            currY = startY + deltaY;
            finished = true;
        }
        return true;
    }

    public float getCurrX() {
        return currX;
    }

    public float getCurrY() {
        return currY;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Jumps straight to the end position instead of stopping at the current one.
     */
    public void abortAnimation() {
        currX = startX + deltaX;
        currY = startY + deltaY;
        finished = true;
    }
}

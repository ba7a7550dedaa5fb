/*
 * Turns one raw touch stream into taps, double taps, one-finger scrolls and two-finger gestures,
 * and reports them all to a single SimpleOnGestureListener. onTouchEvent must get every event of a
 * gesture in order, starting with ACTION_DOWN. The down event is copied and kept as the start of
 * any scroll. A move past the touch slop switches from tap detection to scrolling, and a second
 * finger ends the scroll and starts two-finger tracking. The inner GestureDetector sees only the
 * down, the moves within the slop, an up that ends neither a scroll nor a two-finger gesture, and
 * any cancel. During its two-finger callbacks the listener reads the points, span and angle
 * through the getters.
 */
package com.dw.babytime.mediapicker;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Gesture detector of the large picture view: taps and double taps (through GestureDetector), one
 * finger drags reported as scroll start / scroll / scroll end (with the fling velocity), and two
 * finger moves with their scale, rotation and span.
 */
public class ComplexGestureDetector {
    /**
     * Gets only the events that cannot belong to a scroll or a two-finger move, so a drag never
     * fires its taps.
     */
    private final GestureDetector tapDetector;
    private final SimpleOnGestureListener listener;
    private final int touchSlop;
    private final int minimumFlingVelocity;
    /**
     * Obtained on the first event of a gesture and recycled in reset, so each gesture's fling
     * velocity comes only from its own events.
     */
    private VelocityTracker velocityTracker;
    /**
     * A copy of the gesture's ACTION_DOWN, passed as e1 to the scroll callbacks; the copy from the
     * previous gesture is recycled when the next down arrives.
     */
    private MotionEvent downEvent;
    /**
     * Point of the last reported scroll step, so each onScroll distance is the move since that
     * step rather than since the down.
     */
    private float lastX;
    private float lastY;
    private boolean scrolling;
    private boolean multiTouch;
    private final Point currentPoint0 = new Point();
    private final Point currentPoint1 = new Point();
    /**
     * Span and angle at the moment the second finger came down; the scale factor and rotation are
     * measured against them.
     */
    private float startSpan;
    private double startAngle;
    private float currentSpan;
    /**
     * Span at the read before the latest one, so a listener can scale step by step with
     * currentSpan / previousSpan.
     */
    private float previousSpan;
    private double currentAngle;

    /** listener with empty defaults; each method says whether it used the event */
    public static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Called once, when a one-finger move first passes the touch slop; the distances are old
         * point minus new point.
         */
        public boolean onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * scrollSucceeded is true only when the finger lifts fast enough to fling; a scroll cut
         * short by a second finger or a cancel passes zero velocity and false.
         */
        public void onScrollEnd(MotionEvent e1, MotionEvent e2, float vx, float vy, boolean scrollSucceeded) {
        }

        public boolean onMultiTouchBegin(ComplexGestureDetector detector) {
            return false;
        }

        public boolean onMultiTouchMove(ComplexGestureDetector detector) {
            return false;
        }

        public void onMultiTouchEnd(ComplexGestureDetector detector) {
        }
    }

    public ComplexGestureDetector(Context context, SimpleOnGestureListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // The raw single tap up is ignored, and the confirmed single tap is forwarded as the
        // listener's onSingleTapUp, so a single tap is reported only once GestureDetector has
        // ruled out a double tap.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return ComplexGestureDetector.this.listener.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return ComplexGestureDetector.this.listener.onDoubleTap(e);
            }
        });
    }

    public Point getCurrentPoint0() {
        return currentPoint0;
    }

    public Point getCurrentPoint1() {
        return currentPoint1;
    }

    /** span now against the span when the second finger came down */
    public double getScaleFactor() {
        // Example: fingers 200 px apart at the start and 300 px apart now give 1.5; a zero start
        // span gives 1 instead of a division by zero.
        return startSpan > 0 ? currentSpan / startSpan : 1.0;
    }

    /** degrees the two fingers turned since the second came down */
    public double getRotateAngle() {
        // Both angles come from atan2 in degrees between -180 and 180, so the result lies between
        // -360 and 360.
        return currentAngle - startAngle;
    }

    public float getCurrentSpan() {
        return currentSpan;
    }

    public float getPreviousSpan() {
        return previousSpan;
    }

    /**
     * Reads pointers 0 and 1 by index, so the event must hold at least two pointers. The old span
     * moves into previousSpan before the new one is computed; for example, points (0,0) and
     * (30,40) give a span of 50 and an angle of about 53.13 degrees.
     */
    private void readPoints(MotionEvent event) {
        currentPoint0.set((int) event.getX(0), (int) event.getY(0));
        currentPoint1.set((int) event.getX(1), (int) event.getY(1));
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        previousSpan = currentSpan;
        currentSpan = (float) Math.sqrt(dx * dx + dy * dy);
        currentAngle = Math.toDegrees(Math.atan2(dy, dx));
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every event, the down included, goes into the tracker, so the velocity at up covers the
        // whole drag.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        boolean handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (downEvent != null) {
                    downEvent.recycle();
                }
                // The copy is needed because the event object passed in may be reused by the
                // framework after dispatch.
                downEvent = MotionEvent.obtain(event);
                lastX = event.getX();
                lastY = event.getY();
                scrolling = false;
                multiTouch = false;
                handled = tapDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the step from one finger to two starts a two-finger gesture; a third finger
                // does not restart it.
                if (event.getPointerCount() == 2) {
                    if (scrolling) {
                        listener.onScrollEnd(downEvent, event, 0, 0, false);
                        scrolling = false;
                    }
                    multiTouch = true;
                    readPoints(event);
                    // readPoints copied a span left over from an earlier gesture into
                    // previousSpan, so previousSpan and startSpan are both set to the fresh span.
                    previousSpan = currentSpan;
                    startSpan = currentSpan;
                    startAngle = currentAngle;
                    handled = listener.onMultiTouchBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a second finger has come down, the gesture stays in two-finger mode until
                // up or cancel, even after a finger lifts. Moves with one pointer are then ignored
                // instead of turning into a scroll.
                if (multiTouch) {
                    if (event.getPointerCount() >= 2) {
                        readPoints(event);
                        handled = listener.onMultiTouchMove(this);
                    }
                    break;
                }
                // Old point minus new point, so dragging right or down gives negative distances.
                float dx = lastX - event.getX();
                float dy = lastY - event.getY();
                if (!scrolling) {
                    float tx = event.getX() - downEvent.getX();
                    float ty = event.getY() - downEvent.getY();
                    // Squared lengths are compared to avoid a square root. With a slop of 8, a
                    // move of (5,6) gives 61, which is under 64 and stays a tap, while (6,6) gives
                    // 72 and starts a scroll.
                    if (tx * tx + ty * ty > touchSlop * touchSlop) {
                        scrolling = true;
                        handled = listener.onScrollStart(downEvent, event, dx, dy);
                        // The first onScroll is then measured from the point where the scroll
                        // started, not from the down.
                        lastX = event.getX();
                        lastY = event.getY();
                    } else {
                        handled = tapDetector.onTouchEvent(event);
                    }
                } else {
                    handled = listener.onScroll(downEvent, event, dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // ACTION_POINTER_UP still counts the lifting finger, so a count of 2 means the
                // gesture is dropping back to one finger.
                if (multiTouch && event.getPointerCount() == 2) {
                    listener.onMultiTouchEnd(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    // Velocity in pixels per second; a fling needs either axis above the system
                    // minimum.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    boolean fling = Math.abs(vx) > minimumFlingVelocity || Math.abs(vy) > minimumFlingVelocity;
                    listener.onScrollEnd(downEvent, event, vx, vy, fling);
                    handled = true;
                } else if (!multiTouch) {
                    handled = tapDetector.onTouchEvent(event);
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    listener.onScrollEnd(downEvent, event, 0, 0, false);
                }
                // A cancel always reaches the tap detector so it drops any pending tap.
                tapDetector.onTouchEvent(event);
                reset();
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Clears the mode flags and releases the velocity tracker; downEvent is kept until the next
     * down replaces it.
     */
    private void reset() {
        scrolling = false;
        multiTouch = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

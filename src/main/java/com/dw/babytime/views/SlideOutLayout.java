/*
 * Lets the user drag its first child downward to dismiss it. Interception starts only when
 * canSlide is set, one finger is down and the move is mostly downward. startDrag then takes the
 * first child, stops the parent from intercepting and tells the drag listener. While dragging,
 * onTouchEvent moves and shrinks the child and reports a background alpha. On release it either
 * calls slideOut or springs the child back in recover.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container of a large photo or video: dragging its content down moves and shrinks it and fades
 * the screen's background (OnSlideOutListener.updateAlpha); letting go far enough asks the
 * screen to slide out, otherwise the content springs back (OnDragListener.onRecover).
 */
public class SlideOutLayout extends FrameLayout {

    public interface OnSlideOutListener {
        void updateAlpha(int alpha);

        void slideOut();
    }

    public interface OnDragListener {
        void onDrag(View view);

        void onRecover();
    }

    private boolean canSlide;
    private OnSlideOutListener listener;
    private OnDragListener dragListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    protected boolean slide;
    private View dragView;

    public SlideOutLayout(Context context) {
        this(context, null);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setListener(OnSlideOutListener listener) {
        this.listener = listener;
    }

    public void setDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Nothing is intercepted with more than one finger down, so pinch gestures reach the
        // child.
        if (!canSlide || getChildCount() == 0 || ev.getPointerCount() > 1) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                slide = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Needs a downward move beyond the slop that is also more than twice the sideways
                // move: dy 40 with dx 15 starts a drag, while dx 25 does not.
                if (dy > touchSlop && dy > Math.abs(dx) * 2) {
                    startDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an active drag, touches are handled as in a plain FrameLayout.
        if (!slide) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getRawX() - downX;
                float dy = Math.max(0, ev.getRawY() - downY);
                // Progress is the downward distance as a share of this view's height, capped at 1,
                // and upward movement counts as zero. At height 1200 and dy 300 this gives
                // progress 0.25, scale 0.875 and alpha 191. Sideways movement follows the finger
                // unscaled.
                float progress = getHeight() > 0 ? Math.min(1f, dy / getHeight()) : 0f;
                float scale = 1f - progress * 0.5f;
                dragView.setTranslationX(dx);
                dragView.setTranslationY(dy);
                dragView.setScaleX(scale);
                dragView.setScaleY(scale);
                if (listener != null) {
                    listener.updateAlpha((int) (255 * (1f - progress)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                slide = false;
                float dy = ev.getRawY() - downY;
                // A release more than a sixth of the height down (200 px at height 1200)
                // dismisses. The child is left where it is, and the listener runs the exit.
                if (dy > getHeight() / 6f) {
                    if (listener != null) {
                        listener.slideOut();
                    }
                } else {
                    recover();
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void startDrag() {
        slide = true;
        dragView = getChildAt(0);
        if (getParent() != null) {
            // Keeps parents, such as a pager, from taking over the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragListener != null) {
            dragListener.onDrag(dragView);
        }
    }

    private void recover() {
        if (dragView != null) {
            // Animates the child back to its resting place over 200 ms, while the alpha goes back
            // to fully opaque at once.
            dragView.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        if (listener != null) {
            listener.updateAlpha(255);
        }
        if (dragListener != null) {
            dragListener.onRecover();
        }
    }
}

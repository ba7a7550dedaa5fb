/*
 * Scales the drawable to fill the view's width and pans it up and down through the image matrix.
 * offsetY is the number of scaled pixels scrolled off the top; scrollImageTo clamps it to 0
 * through getMaxOffset. updateMatrix rebuilds the scale and translation from it. Drags go through
 * the GestureDetector directly, while flings run the OverScroller, which computeScroll steps each
 * frame.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shows a long (tall) GIF at the view's width; the picture is moved up and down by dragging or
 * flinging. pauseGif/resumeGif stop and restart the animation.
 */
public class SmoothScrollGifImageView extends GifImageView {

    private final Matrix matrix = new Matrix();
    private OverScroller scroller;
    private GestureDetector gestureDetector;
    private float scale = 1f;
    private int offsetY;

    public SmoothScrollGifImageView(Context context) {
        this(context, null);
    }

    public SmoothScrollGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises the offset and
                // shows lower parts of the picture.
                scrollImageTo(offsetY + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated so an upward fling (negative velocityY) raises the
                // offset; the fling stays within 0 and the maximum offset.
                scroller.fling(0, offsetY, 0, (int) -velocityY, 0, 0, 0, getMaxOffset());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void pauseGif() {
        Drawable d = getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
    }

    public void resumeGif() {
        Drawable d = getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts at its top.
        offsetY = 0;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private int getMaxOffset() {
        Drawable d = getDrawable();
        if (d == null) {
            return 0;
        }
        // Uses the scale from the last updateMatrix. For example, width 1080 and a 540x3000
        // picture give scale 2 and a scaled height of 6000, so at view height 1920 the maximum
        // offset is 4080.
        return Math.max(0, (int) (d.getIntrinsicHeight() * scale) - getHeight());
    }

    private void scrollImageTo(int y) {
        offsetY = Math.max(0, Math.min(y, getMaxOffset()));
        updateMatrix();
    }

    private void updateMatrix() {
        if (matrix == null) {
            // called from ImageView's constructor, before this view is set up
            return;
        }
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() <= 0) {
            return;
        }
        // The scale is worked out again on each call, so a size change keeps the picture fitted to
        // the width.
        scale = getWidth() / (float) d.getIntrinsicWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, -offsetY);
        setImageMatrix(matrix);
    }

    @Override
    public void computeScroll() {
        // scroller is null while the superclass constructor runs, as the matrix is.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollImageTo(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // While the picture is taller than the view, parents are asked not to intercept, so
            // vertical drags pan it; once it fits, they may intercept again.
            getParent().requestDisallowInterceptTouchEvent(getMaxOffset() > 0);
        }
        // Events the detector does not consume fall back to the ImageView's own handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}

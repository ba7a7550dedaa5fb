/*
 * Draws the picture through a matrix built from two parts. baseMatrix fits the drawable into the
 * view and is rebuilt whenever the image or the view size changes, and suppMatrix holds the user's
 * zoom and pan on top of it. Touches go to a ScaleGestureDetector for pinches and to a
 * GestureDetector for double taps, drags and single taps. Each handler edits suppMatrix and then
 * calls applyMatrix, which pulls the picture back into view and sets the combined matrix. The zoom
 * level read everywhere is suppMatrix's x scale, so 1 means fitted.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view for the large photo pages: the picture is fitted to the view, can be zoomed by
 * pinching or a double tap (up to 3x) and moved while zoomed. ExtendedViewPager asks
 * canScrollHorizontallyFroyo before turning the page.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * getDisplayRect fills this with the picture's on-screen bounds, and applyMatrix and
     * canScrollHorizontallyFroyo read it right after.
     */
    private final RectF displayRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean canZoom = true;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX makes the view draw with whatever applyMatrix passes to setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the step so the result stays between 1 and 3: at scale 2.5 a factor of
                // 1.5 would give 3.75, so it becomes 3 / 2.5 = 1.2.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on a zoomed picture returns it to the fitted view; otherwise it
                // zooms 2x around the tapped point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false while the picture is fitted leaves the drag unhandled here.
                if (getScale() <= 1f) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Click listeners run only once the tap is known not to start a double tap.
                return performClick();
            }
        });
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
        // Turning zoom off also drops any current zoom and pan.
        if (!canZoom) {
            resetZoom();
        }
    }

    public void resetZoom() {
        suppMatrix.reset();
        applyMatrix();
    }

    /**
     * Shows a bitmap fitted to the view at its normal size.
     */
    public void setImageCustomBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (suppMatrix == null) {
            // called from ImageView's constructor, before this view is set up
            return;
        }
        // A new image starts fitted, with no zoom or pan.
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The base fit depends on the view size; before the first layout the width and height are
        // 0, so baseMatrix stays the identity.
        updateBaseMatrix();
    }

    /**
     * Whether the zoomed picture can still move in the direction of dx (negative: its left part
     * comes into view).
     */
    public boolean canScrollHorizontallyFroyo(int dx) {
        // A fitted picture never claims the drag, so the pager can turn the page.
        if (getScale() <= 1f || !getDisplayRect()) {
            return false;
        }
        if (dx < 0) {
            // dx < 0 asks whether the picture can move right to reveal its left part, which is
            // possible only while its left edge is off-screen.
            return displayRect.left < 0;
        }
        return displayRect.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom off or no image, ImageView's own touch handling applies.
        if (!canZoom || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent is kept from taking the touch as long as the picture can still
        // move either way; once it can move neither way, the parent may intercept again.
        if (getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(canScrollHorizontallyFroyo(-1) || canScrollHorizontallyFroyo(1));
        }
        // Consumes every event so that both detectors keep getting the full gesture.
        return true;
    }

    private float getScale() {
        // Only the x scale is read; every scale applied here is uniform, so the x and y scales
        // stay equal.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Skipped when the view is not laid out or the drawable has no intrinsic size, such as a
        // ColorDrawable; the base then stays the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // CENTER keeps the aspect ratio and centres the image: a 2000 x 1000 image in a 1000 x
            // 1500 view is scaled by 0.5 to 1000 x 500 and moved down 500 px.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Returns false only when there is no drawable; otherwise displayRect holds the drawable
     * bounds mapped by base and then by supp.
     */
    private boolean getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return true;
    }

    /**
     * Keeps the picture on screen: centred along a side that is smaller than the view, edges
     * against the view's edges otherwise.
     */
    private void applyMatrix() {
        if (getDisplayRect()) {
            float dx = 0;
            float dy = 0;
            int w = getWidth();
            int h = getHeight();
            // Example: in a view 1080 wide, an 800 wide picture at left 100 gives dx = 140 - 100 =
            // 40, and a 2000 wide picture at left 50 gives dx = -50.
            if (displayRect.width() <= w) {
                dx = (w - displayRect.width()) / 2 - displayRect.left;
            } else if (displayRect.left > 0) {
                dx = -displayRect.left;
            } else if (displayRect.right < w) {
                dx = w - displayRect.right;
            }
            if (displayRect.height() <= h) {
                dy = (h - displayRect.height()) / 2 - displayRect.top;
            } else if (displayRect.top > 0) {
                dy = -displayRect.top;
            } else if (displayRect.bottom < h) {
                dy = h - displayRect.bottom;
            }
            // The correction goes into suppMatrix, so later gestures start from the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
        }
        // Recomputed after the correction, and run even with no drawable so that the image matrix
        // is always set.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}

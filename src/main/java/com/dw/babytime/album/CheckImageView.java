/*
 * Draws an image with a check-flag overlay in its top-right corner and toggles a checked state
 * when that flag is tapped. Overlays are drawn only while checkable is true. In that state touches
 * go to a gesture detector whose listener accepts a gesture only if it starts inside an enlarged
 * flag area. The listener then flips the state, plays a click sound and notifies the listener.
 * setChecked alone only redraws and does not notify.
 */
package com.dw.babytime.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dw.babytime.R;

public class CheckImageView extends ImageView {

    private boolean checkable;
    private boolean checked;
    private Drawable selectedOverlay;
    private Drawable unselectedOverlay;
    private final Rect overlayBounds = new Rect();
    private int flagPadding;
    private OnCheckedChangeListener checkedChangeListener;
    private GestureDetector gestureDetector;

    public CheckImageView(Context context) {
        super(context);
        initOverlays(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverlays(context);
    }

    @SuppressWarnings("deprecation")
    private void initOverlays(Context context) {
        selectedOverlay = getResources().getDrawable(R.drawable.ic_selected_file_overlay);
        unselectedOverlay = getResources().getDrawable(
                R.drawable.ic_unselected_file_overlay);
        flagPadding = getResources().getDimensionPixelSize(R.dimen.picker_flag_dis);

        gestureDetector = new GestureDetector(context, new TapListener());
        // Views start non-checkable, so no overlay is drawn and touches take the normal ImageView
        // path until setCheckable(true) is called.
        checkable = false;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        // Redraws only when the value actually changes. Callers setting the state here are not
        // notified through the listener.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckImageView view, boolean isChecked);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // While the view is checkable and enabled, all touches go to the gesture detector, and the
        // ImageView's own click handling is bypassed.
        if (checkable && isEnabled()) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (checkable) {
            Drawable overlay;

            if (checked) {
                overlay = selectedOverlay;
            } else {
                overlay = unselectedOverlay;
            }

            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();

            int overlayWidth = overlay.getIntrinsicWidth();
            int overlayHeight = overlay.getIntrinsicHeight();

            // Places the overlay flagPadding inside the top-right padding corner. For example,
            // with width 200, no padding, a 40 px overlay and flagPadding 8, the bounds are
            // 152..192 by 8..48.
            int x = getWidth() - paddingRight - overlayWidth - flagPadding;
            int y = paddingTop + flagPadding;

            overlayBounds.set(x, y, x + overlayWidth, y + overlayHeight);
            overlay.setBounds(overlayBounds);
            overlay.draw(canvas);

        }
    }

    class TapListener extends GestureDetector.SimpleOnGestureListener {
        private AudioManager audioManager;

        private TapListener() {
        }

        /**
         * The hit area is wider than the drawn flag and reaches the top and right edges: with the
         * same numbers it is 144..200 by 0..56. It reuses overlayBounds, which onDraw also sets,
         * and overwrites it.
         */
        private boolean hitTestFlag(int x, int y) {
            Drawable overlay;

            if (checked) {
                overlay = selectedOverlay;
            } else {
                overlay = unselectedOverlay;
            }

            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();

            int overlayWidth = overlay.getIntrinsicWidth();
            int overlayHeight = overlay.getIntrinsicHeight();

            int xLeftTmp = getWidth() - paddingRight - overlayWidth;
            int xLeft = xLeftTmp - flagPadding * 2;
            int xRight = xLeft + overlayWidth + flagPadding * 2 + paddingRight * 2;
            int yTop = 0;
            int yButton = overlayHeight + flagPadding * 2 + paddingTop * 2;

            overlayBounds.set(xLeft, yTop, xRight, yButton);

            return overlayBounds.contains(x, y);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false for a down outside the flag makes the down unhandled, so the rest of
            // that gesture, including onSingleTapUp, is not delivered to this view.
            return hitTestFlag((int) e.getX(), (int) e.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The AudioManager is fetched on the first tap and then reused.
            if (audioManager == null) {
                audioManager = (AudioManager) (getContext().getSystemService(Context.AUDIO_SERVICE));
            }
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);

            // Toggles first so the listener receives the new state.
            setChecked(!checked);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(CheckImageView.this, checked);
            }
            return true;
        }
    }
}

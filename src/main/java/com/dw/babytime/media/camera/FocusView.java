/*
 * A custom View that draws a square outline with a centre cross, coloured by a three-state field.
 * startFocus resets it to focusing and shows the view with a shrink animation; focusSucceed and
 * focusFailed change only the colour. One shared Runnable hides the view: startFocus cancels it,
 * setInvisibilityDelayed reschedules it, and detaching removes it.
 */
package com.dw.babytime.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus frame shown where the user tapped the preview: white while focusing, green when focus
 * succeeded, red when it failed; it hides itself after a delay.
 */
public class FocusView extends View {
    private static final int FOCUSING = 0;
    private static final int SUCCEED = 1;
    private static final int FAILED = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = FOCUSING;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE keeps the view's layout space, so showing it again does not trigger a
            // relayout.
            setVisibility(INVISIBLE);
        }
    };

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, converted to pixels.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void startFocus() {
        // Cancels a hide pending from the previous focus, so the new frame is not hidden early.
        removeCallbacks(hideRunnable);
        state = FOCUSING;
        setVisibility(VISIBLE);
        // Starts at 130 percent and shrinks to full size over 200 ms.
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        invalidate();
    }

    public void focusSucceed() {
        state = SUCCEED;
        invalidate();
    }

    public void focusFailed() {
        state = FAILED;
        invalidate();
    }

    /** hides the frame after delay ms */
    public void setInvisibilityDelayed(long delay) {
        removeCallbacks(hideRunnable);
        // Each call replaces the earlier schedule instead of adding a second one.
        postDelayed(hideRunnable, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending hide so it does not run after the view leaves the window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(state == SUCCEED ? 0xFF4CAF50 : (state == FAILED ? 0xFFF44336 : Color.WHITE));
        // Insets the outline by the stroke width so it stays inside the view's bounds; a 2 dp
        // stroke at density 2 gives 4 px.
        float inset = paint.getStrokeWidth();
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Each cross arm is a tenth of the width on either side of the centre; a 100 px view gives
        // 20 px lines.
        float tick = getWidth() / 10f;
        canvas.drawLine(cx - tick, cy, cx + tick, cy, paint);
        canvas.drawLine(cx, cy - tick, cx, cy + tick, paint);
    }
}

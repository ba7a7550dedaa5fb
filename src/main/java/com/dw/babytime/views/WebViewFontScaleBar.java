/*
 * Keeps one step index in progress, which drives the drawing and is set either by setTextScale or
 * by touch; both paths clamp it to 0..4. onDraw and onTouchEvent share the same geometry through
 * lineStart, lineEnd and stepX, so the thumb sits where a tap on that step would land. Only
 * changes made by touch notify the listener.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Font size picker of the web page share panel: a line with one stop per size step (0 smallest
 * to 4 largest) between a small and a large "A"; tapping or dragging picks the nearest step and
 * tells the listener.
 */
public class WebViewFontScaleBar extends View {

    public interface WebViewFontScaleChangedListener {
        void onFontScaleChanged(int progress);
    }

    private static final int STEPS = 5;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int progress;
    private WebViewFontScaleChangedListener listener;

    public WebViewFontScaleBar(Context context) {
        this(context, null);
    }

    public WebViewFontScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#FFCCCCCC"));
        linePaint.setStrokeWidth(density);
        thumbPaint.setColor(Color.parseColor("#FF333333"));
        textPaint.setColor(Color.parseColor("#FF333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(WebViewFontScaleChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps input that is out of range, so -1 becomes 0 and 7 becomes 4; the listener is not
     * called.
     */
    public void setTextScale(int progress) {
        this.progress = Math.max(0, Math.min(STEPS - 1, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (300 * density), widthMeasureSpec);
        int h = resolveSize((int) (56 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * The line is inset 36 dp from each padded edge, which leaves room for the two "A" labels
     * drawn 18 dp from the edges.
     */
    private float lineStart() {
        return getPaddingLeft() + 36 * density;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - 36 * density;
    }

    /**
     * Spaces the steps evenly: on a 200 px line starting at 36, step 2 sits at 36 + 200 * 2 / 4 =
     * 136.
     */
    private float stepX(int step) {
        return lineStart() + (lineEnd() - lineStart()) * step / (STEPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        textPaint.setTextSize(12 * density);
        canvas.drawText("A", getPaddingLeft() + 18 * density, cy + 4 * density, textPaint);
        textPaint.setTextSize(20 * density);
        canvas.drawText("A", getWidth() - getPaddingRight() - 18 * density, cy + 7 * density, textPaint);
        canvas.drawLine(lineStart(), cy, lineEnd(), cy, linePaint);
        for (int i = 0; i < STEPS; i++) {
            float x = stepX(i);
            canvas.drawLine(x, cy - 4 * density, x, cy + 4 * density, linePaint);
        }
        canvas.drawCircle(stepX(progress), cy, 8 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                float width = lineEnd() - lineStart();
                // Maps x to the nearest step: x = 130 on that line gives (130 - 36) / 200 * 4 =
                // 1.88, which rounds to 2. A zero-width line picks step 0, and the clamp below
                // handles touches beyond either end.
                int step = width <= 0 ? 0 : Math.round((event.getX() - lineStart()) / width * (STEPS - 1));
                step = Math.max(0, Math.min(STEPS - 1, step));
                // The listener fires only when the step changes, so a drag that stays within one
                // step sends nothing.
                if (step != progress) {
                    progress = step;
                    invalidate();
                    if (listener != null) {
                        listener.onFontScaleChanged(progress);
                    }
                }
                // Returning true, including for ACTION_DOWN, keeps the later move and up events of
                // the gesture coming to this view.
                return true;
            }
            default:
                return true;
        }
    }
}

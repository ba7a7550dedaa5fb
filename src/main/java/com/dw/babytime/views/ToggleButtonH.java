/*
 * Draws a pill-shaped switch and keeps its on/off state in one field that both the click handler
 * and setChecked change. Every change calls invalidate, so onDraw repaints from that field. Only a
 * tap reaches the listener.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a white knob. A tap
 * flips it and tells the listener; setChecked sets it without telling.
 */
public class ToggleButtonH extends View {

    public interface OnToggleChangeListener {
        void onToggle(boolean on);
    }

    private static final int COLOR_ON = Color.parseColor("#FF4CD964");
    private static final int COLOR_OFF = Color.parseColor("#FFE0E0E0");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnToggleChangeListener listener;

    public ToggleButtonH(Context context) {
        this(context, null);
    }

    public ToggleButtonH(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state and repaints first, so the listener already sees the new state.
                checked = !checked;
                invalidate();
                if (listener != null) {
                    listener.onToggle(checked);
                }
            }
        });
    }

    public void setListener(OnToggleChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * Asks for 50 x 30 dp; resolveSize keeps that size unless the parent's measure spec fixes it
     * or sets a smaller limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A corner radius of half the height makes the track's ends full half-circles. Example: a
        // track 60 px high has a radius of 30 and a knob radius of 30 - 4.8 = 25.2. The knob's
        // centre sits 30 px in from the left edge when off, or from the right edge when on.
        float radius = h / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float knobRadius = radius - h * 0.08f;
        float cx = checked ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}

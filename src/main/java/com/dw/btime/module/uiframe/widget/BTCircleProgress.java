package com.dw.btime.module.uiframe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.dw.btime.module.uiframe.R;

/**
 * Indeterminate arc spinner. While spinning, the arc rotates and grows and shrinks. Otherwise
 * currentAngle advances toward targetAngle and the arc is eased from it.
 */
public class BTCircleProgress extends View {
    private static final String TAG = "BTCircleProgress";

    // Minimum sweep added to the spinning arc
    private final int sweepStep = 16;

    /**
     * Also the upper bound of the sweep: updateSweep scales by 270 - 16 = 254, and onDraw adds 16,
     * so the drawn sweep spans 16 to 270 degrees.
     */
    private final int startAngle = 270;
    /**
     * Milliseconds the sweep holds still at the start of each grow or shrink phase.
     */
    private final long frameInterval = 200;

    // Background arc Radius
    private int radius = 28;

    private int arcColor = Color.GRAY;

    private Paint paint;
    // Holds the cached arc bounds to draw the spinner
    private RectF arcRect;

    /**
     * Position in the current grow or shrink phase, in milliseconds out of period.
     */
    private double phase = 0L;
    private double period = 460L;

    private float sweepAngle = 0f;

    // approaching or retreating
    private boolean forward = true;
    private long elapsedTime = 0;

    // The size (in pixels) of the width of the spinner.
    private int borderWidth;

    /**
     * The number of degrees per second that the wheel is currently spinning.
     */
    private float spinSpeed = 230f;
    /**
     * The time that the last update was performed, used for animation
     */
    private long lastUpdateTime = 0;
    /**
     * The degrees that the wheel was rotated about the center of the circle.
     * Kept within [0 - 360]
     */
    private float currentAngle = 0;

    private float targetAngle = 0;
    private boolean spinning = false;

    /**
     * Without attributes, radius stays 28 px (not scaled), borderWidth stays 0 and spin() is never
     * called.
     */
    public BTCircleProgress(Context context) {
        super(context);
        initPaint();
    }

    public BTCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
        // Must run after readAttributes, or the paint misses arcColor and borderWidth.
        initPaint();
    }

    public BTCircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Initialize the paint objects with the appropriate values.
     */
    private void initPaint() {
        // Set default paint to draw circle
        paint = new Paint();
        paint.setColor(arcColor);
        paint.setStrokeWidth(borderWidth); // border width
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Apply the arc size.
        arcRect = new RectF();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // defaults scaled by density
        radius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, metrics);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BTCircleProgress, 
                defStyle, 0);

        arcColor = typedArray.getColor(R.styleable.BTCircleProgress_arcColor, Color.GRAY);
        // This default of 6 is in pixels and is not density-scaled.
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.BTCircleProgress_borderWidth, 6);
        int arcRadius = typedArray.getDimensionPixelOffset(R.styleable.BTCircleProgress_progressRadius, 0);
        if(arcRadius > 0){
            radius = arcRadius;
        }

        // Views inflated from XML start spinning at once.
        spin();
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = radius + getPaddingLeft() + getPaddingRight();
        int measuredHeight = radius + getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An EXACTLY width also makes the height take the height spec's size, whatever its mode.
        // The desired size adds padding to radius, not to the diameter.
        int width;
        int height;

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = Math.min(measuredWidth, widthSize);
        } else {
            // Use the desired size
            width = measuredWidth;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            height = Math.min(measuredHeight, heightSize);
        } else {
            // Use the desired size
            height = measuredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean mustInvalidate = false;

        float sweepAngle;
        float startAngle;

        if (spinning) { // Draw the spinning arc
            mustInvalidate = true;
            // Time since the previous frame. At 230 degrees per second a 16 ms frame turns the arc
            // about 3.7 degrees.
            long deltaTime = (SystemClock.uptimeMillis() - lastUpdateTime);
            float deltaNormalized = deltaTime * spinSpeed / 1000.0f;

            updateSweep(deltaTime);
            currentAngle += deltaNormalized;
            if (currentAngle > 360) {
                currentAngle -= 360f;
            }

            lastUpdateTime = SystemClock.uptimeMillis();

            // Canvas angle 0 is three o'clock, so subtracting 90 puts angle 0 at the top.
            startAngle = currentAngle - 90;

            // The added 16 keeps the arc visible when the field sweep reaches 0.
            sweepAngle = this.sweepAngle + sweepStep;
            
            // Draw a fixed arc in edit mode
            if (isInEditMode()) {
                startAngle = 0;
                sweepAngle = 135;
            }
            
            // arcRect stays empty until onSizeChanged has run.
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);

        } else {
            if (currentAngle != targetAngle) {
                mustInvalidate = true;
                float elapsed = (SystemClock.uptimeMillis() - lastUpdateTime) / 1000f;

                float delta = elapsed * spinSpeed;
                // This only ever moves up to targetAngle. A currentAngle above the target jumps
                // straight to it.
                currentAngle = Math.min(currentAngle + delta, targetAngle);
                lastUpdateTime = SystemClock.uptimeMillis();
            }

            // First 50% spins from 0 to 360
            // to make it appear as spinnging and not going backwards
            // when we finish
            startAngle = (float)(360f * (1f - Math.pow(1 - (currentAngle / 360f), 4f)));

            // From 50% to 100%, we go from 360 to 0
            sweepAngle = (float)(360f * (1f - Math.pow(1 - (currentAngle / 360f), 2f)));

            // different behavior in edit mode
            // since we don't animate
            if (isInEditMode()) {
                sweepAngle = 360;
            }           

            // Example: currentAngle 180 gives start 337.5 and sweep 270, so the arc is drawn from
            // 247.5.
            canvas.drawArc(arcRect, startAngle - 90, sweepAngle, false, paint);
        }

        if (mustInvalidate) {
            // Redraws continue while spinning or until currentAngle reaches targetAngle, then
            // stop.
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateArcRect(w, h);
        invalidate();
    }

    private void updateArcRect(int width, int height) {
        // Width should equal to Height, find the min value to steup the circle
        int top = this.getPaddingTop();
        int bottom = this.getPaddingBottom();
        int left = this.getPaddingLeft();
        int right = this.getPaddingRight();

        // Example: 100x100 view, no padding, radius 56, border 6: side = min(100, 112 - 12) = 100,
        // and the rect runs 6 to 94.
        int minValue = Math.min((width - left - right), (height - top - bottom));
        int availableWidht = width - left - right;
        int availableHeight = height - top - bottom;
        int maxWidth = this.radius * 2;
        int imageValue = Math.min(minValue, maxWidth - borderWidth * 2);

        // Calc the Offset if needed
        int xOffset = (availableWidht - imageValue) / 2 + left;
        int yOffset = (availableHeight - imageValue) / 2 + top;

        // Add the offset
        arcRect.set(xOffset + borderWidth, yOffset + borderWidth, xOffset + imageValue
                - (borderWidth), yOffset + imageValue - (borderWidth));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            // Restarting the clock stops time spent hidden from becoming one large angle jump.
            lastUpdateTime = SystemClock.uptimeMillis();
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Animation

    public void spin() {
        // Resetting the clock makes the first spinning frame start from a small delta.
        lastUpdateTime = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    /**
     * Update the sweep angle based upon the delta time and the sweep period
     * 
     * @param elapsedSinceLastFrame time since the last frame in milliseconds
     */
    private void updateSweep(long elapsedSinceLastFrame) {
        // After a 200 ms hold, factor follows a cosine ease from 0 to 1 over 460 ms. At phase 230
        // it is 0.5, giving a sweep of 127.
        if (elapsedTime >= frameInterval) {
            phase += elapsedSinceLastFrame;
            if (phase > period) {
                // Keeps the overshoot, flips direction and starts another hold.
                phase = phase - period;
                elapsedTime = 0;
                forward = !forward;
            }

            float factor = (float)Math.cos((phase / period + 1) * Math.PI) / 2f + 0.5f;
            if (forward) {
                sweepAngle = factor * (startAngle - sweepStep);
            } else {
                float old = this.sweepAngle;
                sweepAngle = (1 - factor) * (startAngle - sweepStep);
                // Adding the shrink to currentAngle keeps the leading edge fixed, so the arc
                // retracts from its trailing edge.
                currentAngle += (old - sweepAngle);
            }
        } else {
            elapsedTime += elapsedSinceLastFrame;
        }
    }
}

/*
 * Draws a track whose horizontal bar sits between two text columns: the played time on the left,
 * the total time on the right. Times are in milliseconds, and the loaded part is a byte count over
 * the file total. setTime and setFile store values and redraw; onLayout computes the bar rectangle
 * that timeToX and xToTime map against. While the user drags, scrubbing makes setTime ignore the
 * player so the scrubber follows the finger. The listener hears the start, each move and the end
 * of a drag, each with the time under the finger.
 */
package com.dw.babytime.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The progress bar of the video controls: played time over total time, the part of the file
 * already loaded (when shown), the times as text, and a scrubber the user drags to seek.
 */
public class TimeBar extends View {
    public interface Listener {
        void onScrubbingStart();

        void onScrubbingMove(int time);

        void onScrubbingEnd(int time);
    }

    private static final int TEXT_SIZE_DP = 12;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint loadedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scrubberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bar = new Rect();
    /**
     * Fixed view height of 48 dp. The scrubber radius below is 7 dp.
     */
    private final int barHeight;
    private final int scrubberRadius;
    /**
     * Width of "00:00:00" plus 8 dp, reserved at each side of the bar for the time texts.
     */
    private final int textWidth;
    private Listener listener;
    private int currentTime;
    private long totalTime;
    private long fileTotal;
    private long fileLoaded;
    private boolean showLoadedBar;
    /**
     * True from ACTION_DOWN until up or cancel.
     */
    private boolean scrubbing;

    public TimeBar(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        barHeight = (int) (48 * density);
        scrubberRadius = (int) (7 * density);
        trackPaint.setColor(0x66FFFFFF);
        loadedPaint.setColor(0xAAFFFFFF);
        progressPaint.setColor(0xFFF5A623);
        scrubberPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textWidth = (int) textPaint.measureText("00:00:00") + (int) (8 * density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public int getPreferredHeight() {
        return barHeight;
    }

    public void setShowLoadedBar(boolean show) {
        showLoadedBar = show;
        invalidate();
    }

    public void resetTime() {
        currentTime = 0;
        totalTime = 0;
        fileTotal = 0;
        fileLoaded = 0;
        invalidate();
    }

    public void setTime(int currentTime, long totalTime) {
        // Player updates are dropped during a drag; otherwise the scrubber would jump back under
        // the finger.
        if (scrubbing) {
            return;
        }
        this.currentTime = currentTime;
        this.totalTime = totalTime;
        invalidate();
    }

    /** how much of the file (end of total bytes) is there to play */
    public void setFile(long total, long loaded) {
        fileTotal = total;
        fileLoaded = loaded;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the parent's spec; the height is always barHeight.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), barHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // The line is half the scrubber radius thick, at least 2 px; at density 2, radius 14 gives
        // 7 px. It is centred vertically. The max on the right edge keeps the width from going
        // negative when the view is narrower than both text columns.
        int lineHeight = Math.max(2, scrubberRadius / 2);
        bar.set(textWidth, (h - lineHeight) / 2, Math.max(textWidth, w - textWidth), (h + lineHeight) / 2);
    }

    private int timeToX(long time) {
        if (totalTime <= 0) {
            // With no total yet, the progress stays at the bar's start.
            return bar.left;
        }
        // Clamps the time to the total. Example: bar width 600, total 60000, time 15000 gives left
        // + 150. The product is computed as long because time is long.
        return bar.left + (int) (bar.width() * Math.min(time, totalTime) / totalTime);
    }

    private int xToTime(float x) {
        if (bar.width() <= 0) {
            return 0;
        }
        // The fraction is clamped to 0..1, so dragging past either end gives 0 or the total time.
        float f = Math.max(0, Math.min(1, (x - bar.left) / bar.width()));
        return (int) (f * totalTime);
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        long h = seconds / 3600;
        long m = (seconds / 60) % 60;
        long s = seconds % 60;
        // Example: 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(bar, trackPaint);
        // The loaded bar is drawn before the progress so the played part covers it.
        if (showLoadedBar && fileTotal > 0) {
            int loadedRight = bar.left + (int) (bar.width() * Math.min(fileLoaded, fileTotal) / fileTotal);
            canvas.drawRect(bar.left, bar.top, loadedRight, bar.bottom, loadedPaint);
        }
        int x = timeToX(currentTime);
        canvas.drawRect(bar.left, bar.top, x, bar.bottom, progressPaint);
        canvas.drawCircle(x, bar.centerY(), scrubberRadius, scrubberPaint);
        // Shifts the baseline so the text is centred vertically on the bar.
        float baseline = bar.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(format(currentTime), 0, baseline, textPaint);
        // Starts past the scrubber's radius so the circle at the bar's end does not cover the
        // total time.
        canvas.drawText(format(totalTime), bar.right + scrubberRadius, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a total is known, touches are not consumed and no seek can start.
        if (totalTime <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                // Touching jumps the scrubber to the touched spot before any move.
                currentTime = xToTime(event.getX());
                if (listener != null) listener.onScrubbingStart();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    currentTime = xToTime(event.getX());
                    if (listener != null) listener.onScrubbingMove(currentTime);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    scrubbing = false;
                    // The end time comes from the release point; a cancel also ends the drag,
                    // reporting its last coordinate.
                    currentTime = xToTime(event.getX());
                    if (listener != null) listener.onScrubbingEnd(currentTime);
                    invalidate();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed without effect.
                return true;
        }
    }
}

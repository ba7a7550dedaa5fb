/*
 * Draws the shutter button and, in video mode, a progress ring, and sends taps to the listener by
 * mode. A recording is kept as stopped time (recordedBefore) plus the running part timed from
 * recordStart, so the caller must call startRecording and stopRecording around each part. mark
 * stores the total at the end of a part, and removeMark rolls the total back to the previous mark.
 * While recording, onDraw asks for the next frame itself, so the ring keeps growing until
 * stopRecording. The ring only fills when setMaxTime has been given a positive value.
 */
package com.dw.babytime.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The shutter of the camera screen. Photo mode (0): a tap takes a picture. Video mode (1): a tap
 * starts or stops recording; a ring round the button fills with the time recorded of the maximum,
 * with a mark at the end of each recorded part; the last part can be chosen (shown in another
 * colour) and removed.
 */
public class ShootView extends View {
    /**
     * Gets the taps: viewMode 0 goes to onShootClick, and any other value goes to onRecordClick.
     */
    public interface OnEventListener {
        void onShootClick();

        /** recording: whether a recording is running (the tap stops it) */
        void onRecordClick(boolean recording);
    }

    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chosenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Running totals in ms at the end of each part, in the order they were made.
     */
    private final ArrayList<Long> marks = new ArrayList<>();
    private OnEventListener listener;
    private int viewMode;
    private long maxTime;
    private boolean recording;
    /**
     * elapsedRealtime when the running part began; the clock is counted since boot, so a change of
     * the wall clock does not change the recorded time.
     */
    private long recordStart;
    /**
     * ms of all stopped parts.
     */
    private long recordedBefore;
    /**
     * When true, onDraw paints the last part in chosenPaint.
     */
    private boolean lastChosen;

    public ShootView(Context context) {
        this(context, null);
    }

    public ShootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns the 5dp strokes into pixels.
        float density = getResources().getDisplayMetrics().density;
        buttonPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(5 * density);
        ringPaint.setColor(0x99FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(5 * density);
        progressPaint.setColor(0xFFFFB300);
        // set copies the style and stroke width of progressPaint, so this must come after
        // progressPaint is set up; only the colour is changed after it.
        chosenPaint.set(progressPaint);
        chosenPaint.setColor(0xFFF44336);
        markPaint.set(progressPaint);
        markPaint.setColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (viewMode == 0) {
                    listener.onShootClick();
                } else {
                    // Passes the state before the tap; the view itself changes only when the
                    // caller then calls startRecording or stopRecording.
                    listener.onRecordClick(recording);
                }
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** 0 photo, 1 video */
    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    /** the longest recording in ms */
    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public void startRecording() {
        recording = true;
        // A new part starts unchosen, and the posted frame starts the redraw loop that onDraw
        // keeps going.
        lastChosen = false;
        recordStart = SystemClock.elapsedRealtime();
        postInvalidateOnAnimation();
    }

    public void stopRecording() {
        // The guard stops a second call from adding the stale recordStart time again.
        if (recording) {
            recordedBefore += SystemClock.elapsedRealtime() - recordStart;
            recording = false;
        }
        invalidate();
    }

    /** ms recorded in all parts (with the running one) */
    public long getAllTime() {
        long time = recordedBefore;
        if (recording) {
            time += SystemClock.elapsedRealtime() - recordStart;
        }
        return time;
    }

    /** ends a part at the time recorded so far */
    public void mark() {
        // Example: parts of 3000 and 2000 ms give marks [3000, 5000].
        marks.add(getAllTime());
        invalidate();
    }

    /** drops the last part: the time goes back to the mark before it */
    public void removeMark() {
        if (!marks.isEmpty()) {
            marks.remove(marks.size() - 1);
        }
        // Example: with marks [3000, 5000] the last mark is dropped and recordedBefore becomes
        // 3000; when no mark is left it becomes 0.
        recordedBefore = marks.isEmpty() ? 0 : marks.get(marks.size() - 1);
        lastChosen = false;
        invalidate();
    }

    public void chooseLastMark() {
        // Nothing can be chosen when there is no mark.
        lastChosen = !marks.isEmpty();
        invalidate();
    }

    public void clearChosen() {
        lastChosen = false;
        invalidate();
    }

    public void reset() {
        marks.clear();
        recordedBefore = 0;
        recording = false;
        lastChosen = false;
        invalidate();
    }

    private float sweepOf(long time) {
        // Example: maxTime 10000 and time 2500 give 90 degrees; times above maxTime are capped at
        // 360; maxTime 0 gives 0, so nothing is divided by zero.
        return maxTime > 0 ? 360f * Math.min(time, maxTime) / maxTime : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = ringPaint.getStrokeWidth();
        // One stroke width is taken off so the stroke, which is centred on the path, stays inside
        // the view.
        float radius = Math.min(cx, cy) - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // White in photo mode, red in video mode.
        buttonPaint.setColor(viewMode == 0 ? Color.WHITE : 0xFFF44336);
        if (recording) {
            // A square 0.7 of the radius wide shows the stop sign while recording.
            float half = radius * 0.35f;
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, buttonPaint);
        } else {
            canvas.drawCircle(cx, cy, radius - stroke * 2, buttonPaint);
        }
        if (viewMode == 1) {
            long all = getAllTime();
            // Start of the last part is the second-last mark, or 0 when there are fewer than two
            // marks. Example: marks [3000, 5000] give 3000, and the chosen arc runs from 3000 to
            // the total.
            long lastStart = marks.size() > 1 ? marks.get(marks.size() - 2) : 0;
            if (lastChosen) {
                // -90 puts the start at the top; the arcs run clockwise.
                canvas.drawArc(arcRect, -90, sweepOf(lastStart), false, progressPaint);
                canvas.drawArc(arcRect, -90 + sweepOf(lastStart), sweepOf(all) - sweepOf(lastStart), false, chosenPaint);
            } else {
                canvas.drawArc(arcRect, -90, sweepOf(all), false, progressPaint);
            }
            for (Long mark : marks) {
                // Each mark is a 2-degree tick centred on its angle.
                canvas.drawArc(arcRect, -90 + sweepOf(mark) - 1, 2, false, markPaint);
            }
            if (recording) {
                // Redraws on the next frame so the ring grows; the loop ends once recording is
                // false.
                postInvalidateOnAnimation();
            }
        }
    }
}

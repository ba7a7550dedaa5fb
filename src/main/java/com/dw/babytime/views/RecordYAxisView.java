/*
 * Draws the text labels of a vertical axis at y positions supplied by the caller. setYAxisList
 * stores (y, text) pairs and invalidates. Each onDraw recomputes label positions from that list,
 * then draws every label centred horizontally on a fixed x and vertically on its y. Pairs with a
 * null y or empty text are skipped.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.dw.babytime.R;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordYAxisView extends View {

    private Paint paint;
    /**
     * One [x, baseline y] row per input pair; only the first labels.size() rows are filled.
     */
    private float[][] labelPositions;
    private List<Pair<Float, String>> yAxisList;
    private List<String> labels;

    /**
     * Callback type carrying the same list shape that setYAxisList accepts.
     */
    public interface OnSetYAxisListener {
        void setYAxis(List<Pair<Float, String>> list);
    }

    public RecordYAxisView(Context context) {
        this(context, null);
    }

    public RecordYAxisView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordYAxisView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    /**
     * A null or empty list triggers a redraw that clears labels from an earlier list.
     */
    public void setYAxisList(List<Pair<Float, String>> yAxisList) {
        this.yAxisList = yAxisList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Positions are rebuilt on every draw, so they always match the list last passed to
        // setYAxisList.
        layoutLabels();

        if (labelPositions != null && labelPositions.length != 0 && labels != null && !labels.isEmpty()) {
            // labels only holds valid entries and each one's position is stored in the row with
            // the same index, so skipped entries leave unused rows only at the end.
            int labelSize = Math.min(labelPositions.length, labels.size());
            for (int i = 0; i < labelSize; i++) {
                canvas.drawText(labels.get(i), labelPositions[i][0], labelPositions[i][1], paint);
            }
        }

    }

    private void layoutLabels() {
        if (yAxisList == null || yAxisList.isEmpty()) {
            labelPositions = null;
            if (labels != null) {
                labels.clear();
            }
            return;
        }
        labelPositions = new float[yAxisList.size()][2];
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.clear();
        // Fixed centre x is half of 30dp minus 6px; for example, if 30dp is 90px, the centre is 45
        // - 6 = 39px.
        float tmpX = ScreenUtils.dp2px(getContext(), 30) / 2f - 6;
        for (int i = 0; i < yAxisList.size(); ++i) {
            Pair<Float, String> tmpPair = yAxisList.get(i);
            if (tmpPair.first != null && !TextUtils.isEmpty(tmpPair.second)) {
                Rect rect = new Rect();
                paint.getTextBounds(tmpPair.second, 0, tmpPair.second.length(), rect);
                // drawText takes a left edge and a baseline, so half the text width is subtracted
                // to centre x. Half the height is added to centre the text on the given y: y 100
                // with 14px text gives a baseline of 107.
                float x = tmpX - rect.width() / 2f;
                float y = tmpPair.first + rect.height() / 2f;
                // Rows are indexed by labels.size(), not i, so valid entries are packed at the
                // front.
                labelPositions[labels.size()][0] = x;
                labelPositions[labels.size()][1] = y;
                labels.add(tmpPair.second);
            }
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Text is 10sp in the G3 colour, anti-aliased; the same paint both measures and draws the
        // labels.
        paint.setTextSize(ScreenUtils.sp2px(getContext(), 10));
        paint.setColor(getResources().getColor(R.color.G3));
    }

}

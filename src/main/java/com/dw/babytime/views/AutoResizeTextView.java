/*
 * Shrinks the text size so the current text fits inside the view's padded width and height, and so
 * it never exceeds its line limit. Each change to text, size, limits or bounds calls autoFit,
 * which binary-searches integer pixel sizes from the minimum up to the target size. The anonymous
 * SizeMeasurer tests each size against the bounds. Results are cached by text length until a
 * setting or the view's size changes.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private RectF textBounds;
    private float minTextSize = 4.0F;
    private float targetTextSize;
    private boolean sizeCacheEnabled = true;
    private SparseIntArray sizeCache;
    private TextPaint textPaint;
    /**
     * Returns -1 when text at the given pixel size fits in availableSpace and 1 when it does not;
     * it writes measuredRect, which is shared and not thread-confined.
     */
    private final AutoResizeTextView.SizeMeasurer sizeMeasurer = new AutoResizeTextView.SizeMeasurer() {
        @Override
        public int measure(int textSize, RectF rectF) {
            AutoResizeTextView.this.textPaint.setTextSize((float) textSize);
            String text = AutoResizeTextView.this.getText().toString();
            // One line is measured directly: height is the font spacing and width the full
            // unwrapped text width.
            boolean singleLine = AutoResizeTextView.this.maxLines == 1;
            if (singleLine) {
                AutoResizeTextView.this.measuredRect.bottom = AutoResizeTextView.this.textPaint.getFontSpacing();
                AutoResizeTextView.this.measuredRect.right = AutoResizeTextView.this.textPaint.measureText(text);
            } else {
                // Multi-line text is wrapped at layoutWidth; exceeding maxLines counts as not
                // fitting even if the height would fit.
                StaticLayout staticLayout = new StaticLayout(text, AutoResizeTextView.this.textPaint, AutoResizeTextView.this.layoutWidth, Layout.Alignment.ALIGN_NORMAL, AutoResizeTextView.this.lineSpacingMult, AutoResizeTextView.this.lineSpacingAdd, true);
                if(AutoResizeTextView.this.maxLines!=-1&&staticLayout.getLineCount()>AutoResizeTextView.this.maxLines) {

                    return 1;
                }

                AutoResizeTextView.this.measuredRect.bottom = (float) staticLayout.getHeight();
                int maxWidth = -1;

                // The widest wrapped line becomes the measured width, since wrapped lines can be
                // shorter than layoutWidth.
                for (int line = 0; line < staticLayout.getLineCount(); ++line) {
                    if (maxWidth < staticLayout.getLineWidth(line)) {
                        maxWidth = (int) staticLayout.getLineWidth(line);
                    }
                }

                AutoResizeTextView.this.measuredRect.right = maxWidth;
            }

            AutoResizeTextView.this.measuredRect.offsetTo(0.0F, 0.0F);
            return rectF.contains(AutoResizeTextView.this.measuredRect) ? -1 : 1;
        }
    };
    private int layoutWidth;
    private float lineSpacingMult = 1.0F;
    private float lineSpacingAdd = 0.0F;
    private RectF measuredRect = new RectF();
    /**
     * -1 means no line limit. It has no initializer, so a value stored by an override called
     * during the superclass constructor is kept.
     */
    private int maxLines;
    /**
     * False while the superclass constructor runs, when overridden setters can be called before
     * the fields they use exist; autoFit does nothing until init sets it.
     */
    private boolean initialized;

    public AutoResizeTextView(Context context) {
        super(context);
        this.init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        this.textPaint = new TextPaint(this.getPaint());
        this.targetTextSize = this.getTextSize();
        this.textBounds = new RectF();
        this.sizeCache = new SparseIntArray();
        this.lineSpacingMult = this.getLineSpacingMultiplier();
        this.lineSpacingAdd = this.getLineSpacingExtra();
        // 0 means no limit was set, so it is turned into -1.
        if (this.maxLines == 0) {
            this.maxLines = -1;
        }

        this.initialized = true;
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        this.autoFit(this.getText().toString());
    }

    public void setTextSize(float size) {
        // Matches TextView's default unit, so plain sizes are read as scaled pixels.
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setMaxLines(int lines) {
        super.setMaxLines(lines);
        this.maxLines = lines;
        if (this.sizeCache != null) {
            this.sizeCache.clear();
        }
        this.refitText();
    }

    public void setSingleLine() {
        super.setSingleLine();
        this.maxLines = 1;
        this.refitText();
    }

    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            this.maxLines = 1;
        } else {
            this.maxLines = -1;
        }

        this.refitText();
    }

    public void setLines(int lines) {
        super.setLines(lines);
        this.maxLines = lines;
        this.refitText();
    }

    public void setTextSize(int unit, float size) {
        Context c = this.getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        // The requested size becomes the search's upper bound in pixels, and the displayed size
        // may be smaller.
        this.targetTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        this.sizeCache.clear();
        this.autoFit(this.getText().toString());
    }

    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        this.lineSpacingMult = mult;
        this.lineSpacingAdd = add;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        this.sizeCache.clear();
        this.refitText();
    }

    private void refitText() {
        this.autoFit(this.getText().toString());
    }

    /**
     * Uses the measured size minus compound padding, so before the first layout both bounds are 0
     * and the search gets no fit.
     */
    private void autoFit(String text) {
        if (!this.initialized) {
            return;
        }

        int minSize = (int) this.minTextSize;
        int targetHeight = this.getMeasuredHeight() - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop();
        this.layoutWidth = Math.max(0, this.getMeasuredWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight());
        this.textBounds.right = (float) this.layoutWidth;
        this.textBounds.bottom = (float) targetHeight;
        int fitSize = this.findFittingSize(minSize,
                (int) this.targetTextSize, this.sizeMeasurer, this.textBounds);
        // The fitted size is applied through the superclass in pixels, which leaves targetTextSize
        // unchanged for later refits.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fitSize);
    }

    public void enableSizeCache(boolean enable) {
        this.sizeCacheEnabled = enable;
        this.sizeCache.clear();
        this.autoFit(this.getText().toString());
    }

    private int findFittingSize(int min, int max,
                                AutoResizeTextView.SizeMeasurer sizeMeasurer, RectF rectF) {
        if (!this.sizeCacheEnabled) {
            return binarySearch(min, max, sizeMeasurer, rectF);
        } else {
            // Cached sizes are keyed by text length
            String text = this.getText().toString();
            int textLength = text == null ? 0 : text.length();
            int size = this.sizeCache.get(textLength);
            if (size != 0) {
                return size;
            } else {
                size = binarySearch(min, max, sizeMeasurer, rectF);
                this.sizeCache.put(textLength, size);
                return size;
            }
        }
    }

    /**
     * Searches min through max - 1. lastBest is set to the bound just moved: the old lower bound
     * after a fit, the new upper bound after a miss. It is returned when the range empties; for
     * example, min 4 and max 40 try 21 first.
     */
    private static int binarySearch(int min, int max,
                                    AutoResizeTextView.SizeMeasurer sizeMeasurer, RectF rectF) {
        int lastBest = min;
        int lowerBound = min;
        int upperBound = max - 1;

        while (lowerBound <= upperBound) {
            // The unsigned shift averages the bounds without int overflow.
            int middle = lowerBound + upperBound >>> 1;
            int comparison = sizeMeasurer.measure(middle, rectF);
            if (comparison < 0) {
                lastBest = lowerBound;
                lowerBound = middle + 1;
            } else {
                if (comparison <= 0) {
                    return middle;
                }

                upperBound = middle - 1;
                lastBest = upperBound;
            }
        }

        return lastBest;
    }

    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        this.refitText();
    }

    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        // The cache is cleared before any early return because every cached size depends on the
        // old bounds.
        this.sizeCache.clear();
        super.onSizeChanged(width, height, oldwidth, oldheight);
        if (width != oldwidth || height != oldheight) {
            this.refitText();
        }
    }

    interface SizeMeasurer {
        int measure(int textSize, RectF availableSpace);
    }
}

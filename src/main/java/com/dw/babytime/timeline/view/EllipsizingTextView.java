/*
 * Changes to the text, the width or the line limit only mark the view stale, and the cutting
 * itself waits for the next onDraw, where resetText measures the text with a StaticLayout at the
 * content width. The uncut text is kept in fullText. The programmaticChange flag stops the view's
 * own setText of the cut text from replacing it. Listeners hear only when the ellipsized state
 * flips, not on every recompute.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that cuts its text to the max lines with a trailing ellipsis (spans such as
 * smileys are kept) and tells its listeners whenever the text turns ellipsized or whole again.
 */
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "\u2026";

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    private boolean isEllipsized;
    /**
     * Set by each text, width or line-limit change and cleared at the start of resetText.
     */
    private boolean isStale;
    /**
     * True only around resetText's own setText, so onTextChanged skips that change and fullText
     * keeps the whole text.
     */
    private boolean programmaticChange;
    /**
     * Null until the first onTextChanged; resetText treats null as empty text.
     */
    private CharSequence fullText;
    /** 0 or Integer.MAX_VALUE: no limit. */
    private int maxLines;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener != null) {
            ellipsizeListeners.add(listener);
        }
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // The limit is kept here because resetText needs it to measure.
        this.maxLines = maxLines;
        isStale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!programmaticChange) {
            fullText = text;
            isStale = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a new width changes where lines wrap, so a height-only change leaves the last
        // result in place.
        if (w != oldw) {
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        // Cleared before the width check, so a pass at zero width waits until onSizeChanged sees a
        // new width and marks the view stale again.
        isStale = false;
        CharSequence workingText = fullText != null ? fullText : "";
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) {
            return;
        }
        boolean ellipsized = false;
        // 0 and Integer.MAX_VALUE both mean no limit, and the whole text is shown.
        if (maxLines > 0 && maxLines != Integer.MAX_VALUE) {
            Layout layout = createWorkingLayout(workingText, width);
            if (layout.getLineCount() > maxLines) {
                // Offset just past the last allowed line: with maxLines 2 and lines ending at 20,
                // 41 and 60, end is 41 and the first 41 characters are kept, less any trailing
                // whitespace.
                int end = layout.getLineEnd(maxLines - 1);
                CharSequence cut = trimEnd(workingText.subSequence(0, end));
                // The ellipsis can push the last line over the limit, so one character (plus any
                // whitespace it exposes) is dropped per pass until text plus ellipsis fits, or the
                // cut is empty and only the ellipsis is left.
                while (cut.length() > 0
                        && createWorkingLayout(new SpannableStringBuilder(cut).append(ELLIPSIS), width).getLineCount() > maxLines) {
                    cut = trimEnd(cut.subSequence(0, cut.length() - 1));
                }
                // The builder keeps the spans of the kept text.
                workingText = new SpannableStringBuilder(cut).append(ELLIPSIS);
                ellipsized = true;
            }
        }
        // Skipped when the content already matches (characters compared, spans not), so a redraw
        // doesn't reset identical text.
        if (!TextUtils.equals(workingText, getText())) {
            programmaticChange = true;
            // The finally block always lowers the flag, so later outside changes still reach
            // fullText even if setText throws.
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        // isEllipsized starts false, so a text that first draws whole fires nothing.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    /**
     * Leaves the ellipsis right after the last visible character; all-whitespace input gives an
     * empty sequence.
     */
    private static CharSequence trimEnd(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    /**
     * Uses the view's own paint and line spacing, so line counts follow its text size and spacing.
     */
    private Layout createWorkingLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}

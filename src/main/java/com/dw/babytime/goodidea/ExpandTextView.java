/*
 * Collapses long text to a fixed number of lines and ends it with an ellipsis, a clickable expand
 * label and, optionally, a trailing icon. Once that label is clicked or setExpand(true) is called,
 * the full text is shown again. onMeasure lays out the emoji-replaced text in a DynamicLayout at
 * the measured width, cuts originalText at an offset taken from the last kept line, and shows the
 * result through setBTText before the base measure runs. When emoji replacement changes character
 * counts, the replacement's location list maps layout offsets back to originalText offsets.
 * buildExpandedText adds the click and icon spans, and the shared expanded flag decides which text
 * a measure shows.
 */
package com.dw.babytime.goodidea;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.views.VerticalImageSpan;

public class ExpandTextView extends MonitorTextView {

    /**
     * While true, onMeasure shows originalText untouched; the expand label's click sets it to
     * true, and setExpand can set it either way.
     */
    boolean expanded = false;
    /**
     * Used only to build the measuring layout; text size and letter spacing are copied from the
     * view on every collapsed measure, so the layout wraps like the view.
     */
    private final TextPaint paint;
    /**
     * The last kept line has index truncateLines - 1. Without the attribute it is
     * Integer.MAX_VALUE, which the Math.min calls in onMeasure clamp to the layout's line count.
     */
    private int truncateLines = 2;
    /**
     * The full text, used for the expanded view and restored before each re-truncation; taken from
     * getText() at construction and replaced by setOriginalText.
     */
    private CharSequence originalText;
    private CharSequence displayText;
    private DynamicLayout layout;
    private CharSequence expandText;
    /**
     * When true, the collapsed text ends in a one-character placeholder "C" that buildExpandedText
     * covers with the tail icon.
     */
    private boolean showExpandIcon = true;
    private boolean keepExpandText = false;
    /**
     * Truncation starts only when the layout has more lines than this; it defaults to
     * truncateLines when the attribute is absent.
     */
    private int maxLines = truncateLines;
    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextView);
        // attribute indices within R.styleable.ExpandTextView
        truncateLines = typedArray.getInt(2, Integer.MAX_VALUE);
        maxLines = typedArray.getInt(1, truncateLines);
        expandText = typedArray.getString(0);
        showExpandIcon = typedArray.getBoolean(3, true);
        keepExpandText = typedArray.getBoolean(4, false);
        // A missing or empty attribute falls back to the string resource, so expandText is
        // non-empty after construction.
        if (TextUtils.isEmpty(expandText))
            expandText = getResources().getString(R.string.str_pgnt_open);
        typedArray.recycle();
        paint = new TextPaint();
        paint.setAntiAlias(true);
        // Text alignment is copied onto the measuring paint only on API 17 and later, where
        // getTextAlignment exists; on older versions the paint keeps its default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getTextAlignment() == TEXT_ALIGNMENT_CENTER) {
                paint.setTextAlign(Paint.Align.CENTER);
            } else if (getTextAlignment() == TEXT_ALIGNMENT_TEXT_START || getTextAlignment() == TEXT_ALIGNMENT_VIEW_START || getTextAlignment() == TEXT_ALIGNMENT_INHERIT) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (getTextAlignment() == TEXT_ALIGNMENT_TEXT_END || getTextAlignment() == TEXT_ALIGNMENT_VIEW_END) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }
        }
        originalText = getText();
        // LinkMovementMethod delivers taps to the expand ClickableSpan; without it the label would
        // not react.
        setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            setBTText(originalText);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // extraLength counts the ellipsis plus, with the icon, its one-character placeholder: 4
        // with the icon, 3 without.
        int extraLength;
        if (showExpandIcon) {
            extraLength = "...".length() + "C".length();
        }else {
            extraLength = "...".length();
        }
        String append;
        if (showExpandIcon) {
            append = "...".concat(String.valueOf(expandText)).concat("C");
        }else {
            append = "...".concat(String.valueOf(expandText));
        }
        // If the current text already ends with append, it was truncated on an earlier pass and is
        // measured as it is rather than cut again. A text shorter than the suffix window is
        // measured without any truncation.
        if (getText() != null) {
            int length = getText().length();
            int to = length - ((showExpandIcon ? 1 : 0) + extraLength) - expandText.length();
            if (to < 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            CharSequence charSequence = getText().subSequence(to, length);
            if (charSequence != null && charSequence.toString().equals(append)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            // Otherwise the full text is put back, so the layout below measures originalText and
            // not an earlier collapsed string.
            setText(originalText);
        }

        // The full size of the width spec is the wrap width, so line breaks follow the width the
        // parent offers.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        paint.setTextSize(getTextSize());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(getLetterSpacing());
        }

        // Emoji codes are replaced with image spans before layout, which can change the length.
        // Offsets read from the layout are therefore offsets in the replaced text, not in
        // originalText.
        SmileyParser.ReplaceEmoji replace = SmileyParser.getInstance().replaceSmileySpans(getContext(),
                getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width_nomal), getText());
        layout = new DynamicLayout(replace.replaceCharSequence, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        if (layout.getLineCount() > maxLines) { // 超过 maxLine
            // preTwoEnd and endIndex are the start and end offsets, in the replaced text, of the
            // last kept line (line truncateLines - 1, capped at the layout's last line).
            int preTwoEnd = layout.getLineStart(Math.min(truncateLines, layout.getLineCount()) - 1);
            int endIndex = layout.getLineEnd(Math.min(truncateLines, layout.getLineCount()) - 1);
            // If that line has room for the suffix plus one character, the cut lands inside it.
            // For example, with line offsets 20..40, label length 2 and the icon on: 40 - 20 = 20
            // > 2 + 4 + 1, so without emoji the cut is 40 - 2 - 4 - 1 = 33.
            if (endIndex - preTwoEnd > expandText.length() + extraLength + 1) {
                int originTextLength = 0;
                // keepExpandText makes the cut leave room for the label only (40 - 2 - 1 = 37 in
                // the example above). This value stays only on the emoji branch with a location
                // list; the other branches recompute the cut without it.
                if (keepExpandText) {
                    originTextLength = endIndex - expandText.length() - 1;
                } else {
                    originTextLength = endIndex - expandText.length() - extraLength - 1;
                }
                try {
                    if (replace.status == 1) { // 表情存在
                        if (replace.locationList != null) {
                            // The loop treats keys of locationList as offsets in the replaced text
                            // and values as offsets in originalText, and maps target through the
                            // nearest key. For example, keys {10→14, 30→36} with target 20 fall
                            // between 10 and 30, giving 36 - (30 - 20) = 26; target 40, past the
                            // last key, gives 36 + 10 = 46.
                            int target = endIndex - expandText.length() - extraLength;
                            int size = replace.locationList.size();
                            if (size > 0) {
                                int start = originTextLength;
                                for (int i = 0; i < size; i++) {
                                    int key = replace.locationList.keyAt(i);
                                    // A first key beyond target means no emoji comes before the
                                    // cut, so the unmapped start is kept.
                                    if (i == 0 && target < key) {
                                        break;
                                    }
                                    if (key == target) {
                                        start = replace.locationList.get(key);
                                        break;
                                    } else if (i < size - 1) {
                                        int nextKey = replace.locationList.keyAt(i + 1);
                                        if (key < target && target < nextKey) {
                                            start = replace.locationList.get(nextKey) - (nextKey - target);
                                            break;
                                        }
                                    } else {
                                        if (target > key) {
                                            start = replace.locationList.get(key) + (target - key);
                                            break;
                                        } else {
                                            start = replace.locationList.get(key) + (key - target);
                                            break;
                                        }
                                    }
                                }
                                originTextLength = start;
                            }
                        }  else {
                            originTextLength = endIndex - expandText.length() - extraLength - 1;
                        }
                    } else {
                        originTextLength = endIndex - expandText.length() - extraLength - 1;
                    }
                    displayText = originalText.subSequence(0, originTextLength) + append;
                } catch (Exception ex) {
                    displayText = originalText.subSequence(0, endIndex - expandText.length() - extraLength - 1) + append;
                }

                displayText = buildExpandedText(displayText);
            } else {
                // A last line too short for the suffix gets append from its start, so append
                // replaces the whole line.
                try {
                    if (replace.status == 1) { // 表情存在
                        int start = preTwoEnd;
                        int size = replace.locationList.size();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                int key = replace.locationList.keyAt(i);
                                if (i == 0 && preTwoEnd < key) {
                                    break;
                                }
                                // A key at or past preTwoEnd (other than the last key) stops the
                                // walk with an offset mapped back from that key. Each key below
                                // preTwoEnd moves start forward from its own mapped value, so the
                                // last such key wins when nothing stops the walk earlier.
                                if (i < size - 1 && key >= preTwoEnd) {
                                    start = replace.locationList.get(key) - (key - preTwoEnd);
                                    break;
                                } else if (key < preTwoEnd) {
                                    start = replace.locationList.get(key) + (preTwoEnd - key);
                                    continue;
                                } else if (i == size - 1){
                                    start = replace.locationList.get(key) - (key - preTwoEnd);
                                    break;
                                } else {
                                    continue;
                                }
                            }
                        } else {
                            start = preTwoEnd;
                        }
                        displayText = originalText.subSequence(0, start) + append;

                    } else {
                        displayText = originalText.subSequence(0, preTwoEnd) + append;
                    }
                }catch (Exception ex) {
                    displayText = originalText.subSequence(0, preTwoEnd) + append;
                }

                displayText = buildExpandedText(displayText);
            }

        } else {
            // Text that fits within maxLines is shown whole.
            displayText = originalText;
        }
        // The chosen text is set before the base measure, so the measured height matches what is
        // drawn.
        setBTText(displayText);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shows the new text in full at once; the next collapsed measure finds no suffix at its end
     * and truncates it again.
     */
    public void setOriginalText(CharSequence original) {
        originalText = original;
        setBTText(originalText);
    }

    /**
     * Takes effect at the next measure, since no layout is requested here; the parameter is the
     * expand label, not the body text.
     */
    public void setExpandText(CharSequence originalText) {
        this.expandText = originalText;
    }

    /**
     * Requests a layout so onMeasure runs again and shows either the full text or a fresh
     * truncation.
     */
    public void setExpand(boolean expanded) {
        this.expanded = expanded;
        this.requestLayout();
    }

    /**
     * Expects charSequence to end with append. The click span covers the label just before the
     * optional one-character icon placeholder: for length 40, label length 2 and the icon on, the
     * click span is 37..39 and the icon span is 39..40.
     */
    private CharSequence buildExpandedText(@NonNull CharSequence charSequence) {
        SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(new ExpandLinkSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                expanded = true;
                ExpandTextView.this.requestLayout();
            }
        }, spannableString.length() - expandText.length() - (showExpandIcon ? 1 : 0), spannableString.length() - (showExpandIcon ? 1 : 0), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (showExpandIcon) {
            spannableString.setSpan(new VerticalImageSpan(getContext(), R.drawable.ic_expand_tail), spannableString.length() - 1, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Paints the label in a fixed color with no underline; each use supplies its own onClick.
     */
    abstract class ExpandLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#6986B2"));
            ds.setUnderlineText(false);
        }
    }
}

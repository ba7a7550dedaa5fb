/*
 * Set the options through the setters, then call fixTextView on each TextView to style. The
 * options stay on the helper, so one helper can style many views the same way. An option left
 * unset leaves that attribute of the view as it was: no background for 0, no size for values of 0
 * or less, no colour until setSubTextColor is called.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Turns a TextView into a small fixed tag: its text is shown with the chosen background, size
 * (sp) and colour, on one line when asked.
 */
public class BTFixedTextViewHelper {

    private final Context context;
    private boolean singleLine;
    private int subTextBg;
    private int subTextSize;
    private int subTextColor;
    /**
     * Needed because every int, 0 included, is a valid colour.
     */
    private boolean hasSubTextColor;

    public BTFixedTextViewHelper(Context context) {
        this.context = context;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setSubTextBg(int resId) {
        this.subTextBg = resId;
    }

    public void setSubTextSize(int sizeSp) {
        this.subTextSize = sizeSp;
    }

    public void setSubTextColor(int color) {
        this.subTextColor = color;
        this.hasSubTextColor = true;
    }

    public void fixTextView(TextView tv) {
        if (tv == null) {
            return;
        }
        if (singleLine) {
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (subTextBg != 0) {
            // The padding is saved and restored because setting a background resource can replace
            // the view's padding with the drawable's own.
            int left = tv.getPaddingLeft();
            int top = tv.getPaddingTop();
            int right = tv.getPaddingRight();
            int bottom = tv.getPaddingBottom();
            tv.setBackgroundResource(subTextBg);
            tv.setPadding(left, top, right, bottom);
        }
        // Sizes of 0 or less keep the view's current size.
        if (subTextSize > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
        }
        if (hasSubTextColor) {
            tv.setTextColor(subTextColor);
        }
    }
}

package com.dw.babytime.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span drawn in the given colour without an underline.
 */
public class BTURLSpan extends URLSpan {

    private final int linkColor;

    public BTURLSpan(String url, int linkColor) {
        super(url);
        this.linkColor = linkColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call sets the link colour and underline; the two lines after it override both.
        super.updateDrawState(ds);
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}

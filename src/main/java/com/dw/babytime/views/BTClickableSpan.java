/*
 * A clickable span that draws its text in a fixed color with no underline or shadow, and forwards
 * clicks to an optional callback that takes no view.
 */
package com.dw.babytime.views;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class BTClickableSpan extends ClickableSpan {

    public interface OnBTClickListener {

        public void onClick();
    }

    private OnBTClickListener clickListener;
    private int color;

    public BTClickableSpan(int color, OnBTClickListener listener) {
        this.color = color;
        this.clickListener = listener;
    }

    /**
     * Without a listener, clicks do nothing and the span only recolors its text.
     */
    public BTClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(color);
        ds.clearShadowLayer();
    }
}

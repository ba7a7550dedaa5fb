/*
 * Adds setBTText, which passes the text and this view's context to addSmileySpans on
 * SmileyParser's shared instance, with false as its flag, and shows the text it returns; plain
 * setText is left unchanged.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dw.babytime.emoji.SmileyParser;

/**
 * A TextView whose setBTText shows emoji codes ("[name]") as pictures.
 */
public class TextViewEx extends TextView {

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBTText(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false));
    }
}

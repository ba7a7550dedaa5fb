/*
 * Intercepts presses of the delete key. A non-empty selection is deleted as a whole. A caret right
 * after ']' removes everything back to the '[' found within 16 characters. Other cases fall
 * through to normal deletion.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that deletes a whole tag ("[...]", e.g. a picture or emoji code) when the delete
 * key is pressed right after it, and a whole selection when one is made.
 */
public class TagMonitorEditText extends EditText {

    /**
     * The longest stretch searched back from the caret, counting the closing bracket.
     */
    private static final int MAX_TAG_LENGTH = 16;

    public TagMonitorEditText(Context context) {
        super(context);
    }

    public TagMonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagMonitorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of delete is handled, and consuming it stops the default one-character
        // delete.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && deleteTag()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean deleteTag() {
        Editable text = getText();
        if (text == null) {
            return false;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start < 0 || end < 0) {
            return false;
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return true;
        }
        if (start == 0 || text.charAt(start - 1) != ']') {
            return false;
        }
        int from = Math.max(0, start - MAX_TAG_LENGTH);
        // The search stops at another ']' so that two tags are never removed together. For
        // example, "hi[smile]" with the caret at 9 finds '[' at 2 and leaves "hi".
        for (int i = start - 2; i >= from; i--) {
            char c = text.charAt(i);
            if (c == ']') {
                return false;
            }
            if (c == '[') {
                text.delete(i, start);
                return true;
            }
        }
        return false;
    }
}

/*
 * Extends the AppCompat edit text with setters that run text or hint through the shared
 * SmileyParser instance before display. Each setter calls addSmileySpans with the view's context,
 * false and one of three dimension resources, so the variants differ only in that size:
 * community_smile_reply_width_nomal for the plain names, community_smile_reply_width for Small and
 * community_smile_msg_width for Smaller.
 */
package com.dw.babytime.emoji;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.dw.babytime.R;

public class MonitorEditText extends AppCompatEditText {

    public MonitorEditText(Context context) {
        super(context);
    }

    public MonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The span result becomes the whole new content, replacing whatever the field held.
     */
    public void setBTText(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)));
    }

    public void setBTTextSmall(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width)));
    }

    public void setBTTextSmaller(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width)));
    }

    /**
     * Hints get the same span processing as text, at the same three sizes.
     */
    public void setBTHint(CharSequence text) {
        setHint(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)));
    }

    public void setBTHintSmall(CharSequence text) {
        setHint(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width)));
    }

    public void setBTHintSmaller(CharSequence text) {
        setHint(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width)));
    }

}

/*
 * Extends the AppCompat text view with setters that pass text or hint through the shared
 * SmileyParser instance before display. Each setter calls addSmileySpans with the view's context,
 * false and a pixel size read from a dimension resource: community_smile_reply_width_nomal for the
 * plain names, community_smile_reply_width for Small and community_smile_msg_width for Smaller.
 * One setBTText overload takes the size from the caller instead.
 */
package com.dw.babytime.emoji;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dw.babytime.R;

public class MonitorTextView extends AppCompatTextView {

    public MonitorTextView(Context context) {
        super(context);
    }

    public MonitorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBTTextSmaller(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width)));
    }

    public void setBTText(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)));
    }

    /**
     * maxWidth goes to addSmileySpans unchanged as a pixel value, letting a caller size the spans
     * to its own layout instead of one of the three dimension resources.
     */
    public void setBTText(CharSequence text, int maxWidth) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false, maxWidth));
    }

    public void setBTTextSmall(CharSequence text) {
        setText(SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width)));
    }

    /**
     * Hints are processed the same way as text, so a hint and its text at the same size variant
     * share one width resource.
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

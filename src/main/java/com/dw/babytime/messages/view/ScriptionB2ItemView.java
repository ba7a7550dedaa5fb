package com.dw.babytime.messages.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Subscription article row with a small picture; it binds like the large-picture row, and its
 * layout (scription_b2_item_view) sets the smaller picture size.
 */
public class ScriptionB2ItemView extends ScriptionB1ItemView {

    public ScriptionB2ItemView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor.
     */
    public ScriptionB2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

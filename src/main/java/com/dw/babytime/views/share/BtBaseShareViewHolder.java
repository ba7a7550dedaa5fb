/*
 * Holds an item's root view, which the rows add and wire for clicks.
 */
package com.dw.babytime.views.share;

import android.view.View;

public class BtBaseShareViewHolder {
    public View rootView;
    public BtBaseShareViewHolder(View rootView) {
        this.rootView = rootView;
    }
}

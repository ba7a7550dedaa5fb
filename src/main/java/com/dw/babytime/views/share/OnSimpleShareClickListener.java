/*
 * Implements each callback of BtShareView.OnShareClickListener with an empty body, so a subclass
 * can override just the callbacks it uses.
 */
package com.dw.babytime.views.share;

import android.view.View;

public class OnSimpleShareClickListener implements BtShareView.OnShareClickListener {
    @Override
    public void onShareClick(View view, int shareType) {

    }

    @Override
    public void onFontScaleClick(View view, int fontScale) {

    }

    @Override
    public void onCancelClick(View view) {

    }
}

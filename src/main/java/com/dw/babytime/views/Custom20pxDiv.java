/*
 * Divider layout whose top and bottom ImageViews, looked up after inflation, are shown or hidden
 * from the two flags of a Custom20PxItem.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.babytime.R;

public class Custom20pxDiv extends LinearLayout{

    private ImageView topView;
    private ImageView bottomView;

    public Custom20pxDiv(Context context) {
        super(context);
    }

    public Custom20pxDiv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom20pxDiv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = (ImageView) findViewById(R.id.top);
        bottomView = (ImageView) findViewById(R.id.bottom);
    }

    /**
     * A null item leaves visibility unchanged; the image fields are set in onFinishInflate, so
     * setInfo must be called after inflation.
     */
    public void setInfo(Custom20PxItem item){
        if(item != null){
            topView.setVisibility(item.top ? View.VISIBLE :GONE);
            bottomView.setVisibility(item.bottom ? View.VISIBLE : GONE);
        }
    }
}

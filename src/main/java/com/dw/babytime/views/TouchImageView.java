package com.dw.babytime.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A zoomable image view (see ZoomImageView) that ExtendedViewPager asks before paging.
 */
public class TouchImageView extends ZoomImageView {

    /**
     * All behaviour comes from ZoomImageView; these constructors only pass through.
     */
    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

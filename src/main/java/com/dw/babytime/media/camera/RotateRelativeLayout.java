package com.dw.babytime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout of the camera bars (the thumbnail of the last shot) that turns with its content
 * to stay upright as the device turns.
 */
public class RotateRelativeLayout extends RelativeLayout {
    private static final int ANIMATION_DURATION = 200;

    public RotateRelativeLayout(Context context) {
        this(context, null);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This turns the whole layout, thumbnail and count together, about its centre.
     */
    public void setOrientation(int degrees, boolean animate) {
        CameraHelper.rotateView(this, degrees, animate, ANIMATION_DURATION);
    }
}

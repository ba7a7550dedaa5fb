package com.dw.babytime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView of the camera bars that turns its picture to stay upright as the device turns
 * (setOrientation: device orientation in degrees, clockwise).
 */
public class RotateImageView extends ImageView {
    private static final int ANIMATION_DURATION = 200;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This turns the whole view about its centre. The bars give it a square size, so its turned
     * bounds stay the same.
     */
    public void setOrientation(int degrees, boolean animate) {
        CameraHelper.rotateView(this, degrees, animate, ANIMATION_DURATION);
    }
}

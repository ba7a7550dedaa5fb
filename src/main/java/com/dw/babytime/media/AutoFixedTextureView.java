/*
 * Lets TextureView measure normally, then shrinks one side so the view's width-to-height ratio
 * matches the one set by setAspectRatio. The view never grows beyond the size measured first.
 */
package com.dw.babytime.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that measures itself to the video's aspect ratio (width / height) inside the room
 * it is given; 0 fills the room.
 */
public class AutoFixedTextureView extends TextureView {
    private float videoAspectRatio;

    public AutoFixedTextureView(Context context) {
        this(context, null);
    }

    public AutoFixedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        // Relayouts only when the ratio actually changes, so repeated calls with the same value
        // cost nothing.
        if (videoAspectRatio != aspectRatio) {
            videoAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getVideoAspectRatio() {
        return videoAspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoAspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float viewAspectRatio = (float) width / height;
        // Example: measured 1080×1920 with ratio 1.78 gives a view ratio of 0.5625, which is not
        // wider. The else branch then sets height to 1080 / 1.78 ≈ 607.
        if (viewAspectRatio > videoAspectRatio) {
            width = (int) (height * videoAspectRatio);
        } else {
            height = (int) (width / videoAspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}

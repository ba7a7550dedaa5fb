/*
 * Lays out three equal 48 dp image buttons in one FrameLayout, placed left, centre and right by
 * gravity, each with the same side margins. The bar's minimum height is 56 dp, and setTopSpace
 * grows it to leave room at the top. setOrientation turns all three buttons together.
 */
package com.dw.babytime.media.camera;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dw.babytime.R;

/**
 * The camera screen's top bar: close (R.id.btn_camera_close) on the left, flash
 * (R.id.btn_camera_switch_flash) in the middle, front / back camera (R.id.btn_camera_switch) on
 * the right; the buttons turn upright with the device.
 */
public class CameraTopBar extends FrameLayout {
    private final RotateImageView closeButton;
    private final RotateImageView flashButton;
    private final RotateImageView switchButton;
    /**
     * The base minimum height in pixels, kept so setTopSpace adds to it rather than to the result
     * of earlier calls.
     */
    private final int barHeight;

    public CameraTopBar(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        barHeight = (int) (56 * density);
        int size = (int) (48 * density);
        int margin = (int) (8 * density);
        closeButton = addButton(context, R.id.btn_camera_close, R.drawable.ic_camera_close,
                Gravity.LEFT | Gravity.CENTER_VERTICAL, size, margin);
        flashButton = addButton(context, R.id.btn_camera_switch_flash, R.drawable.icon_light_off,
                Gravity.CENTER, size, margin);
        switchButton = addButton(context, R.id.btn_camera_switch, R.drawable.ic_camera_switch,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL, size, margin);
        setMinimumHeight(barHeight);
    }

    private RotateImageView addButton(Context context, int id, int icon, int gravity, int size, int margin) {
        RotateImageView button = new RotateImageView(context);
        button.setId(id);
        button.setImageResource(icon);
        // CENTER_INSIDE scales an icon down only when it is larger than the 48 dp box and never
        // scales it up.
        button.setScaleType(RotateImageView.ScaleType.CENTER_INSIDE);
        LayoutParams lp = new LayoutParams(size, size, gravity);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        addView(button, lp);
        return button;
    }

    /** room above the buttons (status bar) */
    public void setTopSpace(int topSpace) {
        // Only the top padding changes, so the vertically centred buttons move down by topSpace.
        setPadding(getPaddingLeft(), topSpace, getPaddingRight(), getPaddingBottom());
        // Recomputed from barHeight each time: calling it twice with 24 gives 56 dp plus 24 px,
        // not plus 48.
        setMinimumHeight(barHeight + topSpace);
    }

    public void setOrientation(int degrees, boolean animate) {
        closeButton.setOrientation(degrees, animate);
        flashButton.setOrientation(degrees, animate);
        switchButton.setOrientation(degrees, animate);
    }
}

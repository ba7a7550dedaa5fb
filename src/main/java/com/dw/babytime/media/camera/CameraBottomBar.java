/*
 * Builds the camera screen's bottom controls entirely in code as a vertical stack: a hidden timer
 * label, a fixed-height row with thumbnail, shutter, remove and next, and the mode switch below.
 * Each child gets a resource id so the screen can look it up by id and drive it; only the three
 * rotating views are kept as fields. setOrientation passes the device angle to those three, and
 * the shutter, timer and switch keep their orientation.
 */
package com.dw.babytime.media.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;

/**
 * The camera screen's bottom bar: the recorded time (R.id.tv_camera_record_time) on top; the
 * thumbnail of the last shot with its count (R.id.layout_thumb, R.id.iv_thumb, R.id.tv_thumb), the
 * shutter (R.id.shootview_camera), remove last part (R.id.btn_camera_remove) and next
 * (R.id.btn_camera_next) in the middle row; the photo / video switch (R.id.bottom_switch_button)
 * below. The thumbnail and buttons turn upright with the device.
 */
public class CameraBottomBar extends LinearLayout {
    private final RotateRelativeLayout thumbLayout;
    private final RotateImageView removeButton;
    private final RotateImageView nextButton;

    public CameraBottomBar(Context context) {
        super(context);
        // The super call reaches LinearLayout's layout-direction setter, not the two-argument
        // rotation method of the same name declared below.
        super.setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        setPadding(0, pad, 0, pad);

        TextView recordTime = new TextView(context);
        recordTime.setId(R.id.tv_camera_record_time);
        recordTime.setTextColor(Color.WHITE);
        recordTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Starts GONE, so it takes no height until made visible.
        recordTime.setVisibility(GONE);
        addView(recordTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout row = new RelativeLayout(context);
        // The middle row is 96 dp tall (288 px at density 3.0), which leaves room for the 80 dp
        // shutter centred inside it.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (96 * density)));

        // The same dimension resource sets both sides of the thumbnail image, so it is always
        // square.
        int thumbSize = getResources().getDimensionPixelSize(R.dimen.camera_capture_thumb_width_height);
        thumbLayout = new RotateRelativeLayout(context);
        thumbLayout.setId(R.id.layout_thumb);
        ImageView thumb = new ImageView(context);
        thumb.setId(R.id.iv_thumb);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbLayout.addView(thumb, new RelativeLayout.LayoutParams(thumbSize, thumbSize));
        TextView count = new TextView(context);
        count.setId(R.id.tv_thumb);
        count.setTextColor(Color.WHITE);
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        count.setBackgroundColor(0xFFFFB300);
        count.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams countLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the count badge to the top-right corner of the thumbnail box, where it overlaps
        // the image.
        countLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        thumbLayout.addView(count, countLp);
        RelativeLayout.LayoutParams thumbLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        thumbLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the thumbnail 24 dp in from the row's left edge and centres it vertically.
        thumbLp.leftMargin = (int) (24 * density);
        row.addView(thumbLayout, thumbLp);

        ShootView shootView = new ShootView(context);
        shootView.setId(R.id.shootview_camera);
        int shootSize = (int) (80 * density);
        RelativeLayout.LayoutParams shootLp = new RelativeLayout.LayoutParams(shootSize, shootSize);
        // The shutter sits in the exact centre, and the remove button is positioned against this
        // id, so changing it moves the remove button.
        shootLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        row.addView(shootView, shootLp);

        int buttonSize = (int) (48 * density);
        removeButton = new RotateImageView(context);
        removeButton.setId(R.id.btn_camera_remove);
        removeButton.setImageResource(R.drawable.icon_pre_remove_normal);
        // Both side buttons start GONE and take no space until made visible.
        removeButton.setVisibility(GONE);
        RelativeLayout.LayoutParams removeLp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Left of the shutter, with a 24 dp right margin keeping a gap between them;
        // RelativeLayout resolves the id at layout time.
        removeLp.addRule(RelativeLayout.LEFT_OF, R.id.shootview_camera);
        removeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        removeLp.rightMargin = (int) (24 * density);
        row.addView(removeButton, removeLp);

        nextButton = new RotateImageView(context);
        nextButton.setId(R.id.btn_camera_next);
        nextButton.setImageResource(R.drawable.ic_camera_next);
        nextButton.setVisibility(GONE);
        RelativeLayout.LayoutParams nextLp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Aligned to the row's right edge, mirroring the thumbnail's 24 dp inset on the left.
        nextLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextLp.addRule(RelativeLayout.CENTER_VERTICAL);
        nextLp.rightMargin = (int) (24 * density);
        row.addView(nextButton, nextLp);

        CaptureSwitch captureSwitch = new CaptureSwitch(context);
        captureSwitch.setId(R.id.bottom_switch_button);
        addView(captureSwitch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** turns the thumbnail and buttons upright on a device turned by degrees */
    public void setOrientation(int degrees, boolean animate) {
        // Only these three views turn; the shutter, timer and mode switch are not passed the
        // angle.
        thumbLayout.setOrientation(degrees, animate);
        removeButton.setOrientation(degrees, animate);
        nextButton.setOrientation(degrees, animate);
    }
}

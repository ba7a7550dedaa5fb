package com.dw.babytime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;

/**
 * The photo / video switch under the shutter: three labels in a row, the mode now in the centre
 * (R.id.center), the other on its side (R.id.left: video, R.id.right: photo); the screen sets
 * their texts and colours and handles their taps.
 */
public class CaptureSwitch extends LinearLayout {
    public CaptureSwitch(Context context) {
        this(context, null);
    }

    public CaptureSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The labels are added in their left-to-right order.
        addLabel(context, R.id.left, R.string.video);
        addLabel(context, R.id.center, R.string.photo);
        addLabel(context, R.id.right, R.string.photo);
    }

    private void addLabel(Context context, int id, int text) {
        TextView tv = new TextView(context);
        tv.setId(id);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // This is 70% white. The screen sets the colours afterwards.
        tv.setTextColor(0xB3FFFFFF);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        // The vertical padding is half the side padding. For example, 12dp sides give 6dp top and
        // bottom.
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}

/*
 * A black frame, built in code, shows one photo fitted to the centre with two 64dp buttons in its
 * bottom corners, and passes their taps to the listener. setPhotoBitmap only swaps the picture;
 * the buttons and listener stay as they are.
 */
package com.dw.babytime.media.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.babytime.R;

/**
 * The photo just taken, shown full screen when only one is wanted: back retakes it, next uses it.
 */
public class SinglePhotoPreviewView extends FrameLayout {
    public interface OnActionButtonClickListener {
        void onBackClick();

        void onNextClick();
    }

    private final ImageView photoView;
    private OnActionButtonClickListener listener;

    public SinglePhotoPreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Being clickable, the frame takes the touches, so they do not reach the views under it.
        setClickable(true);
        photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The photo is added first so the buttons added after it are drawn on top.
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2 the buttons are 128px with 64px margins.
        int size = (int) (64 * density);
        int margin = (int) (32 * density);
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.ic_camera_close);
        back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams backLp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT);
        backLp.leftMargin = margin;
        backLp.bottomMargin = margin;
        addView(back, backLp);
        ImageView next = new ImageView(context);
        next.setImageResource(R.drawable.ic_camera_next);
        next.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams nextLp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
        nextLp.rightMargin = margin;
        nextLp.bottomMargin = margin;
        addView(next, nextLp);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextClick();
                }
            }
        });
    }

    public void setOnActionButtonClickListener(OnActionButtonClickListener listener) {
        this.listener = listener;
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
    }
}

/*
 * Loads the picture named by the launching intent's data, shows it in a CropView under a movable
 * frame with Cancel and OK buttons, and on OK draws the framed part into a new bitmap of the
 * requested output size. onCreate reads the extras into fields that the view's layout and
 * onSaveClicked read later. The decoded bitmap is shared by the view's drawing, by the crop and by
 * onDestroy, which recycles it. The frame exists only after CropView.onSizeChanged has run, so
 * getCropRectInBitmap depends on the view having been laid out.
 */
package com.dw.babytime.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.OutputStream;

/**
 * Crops the picture of the intent's data: the user moves a frame of aspectX:aspectY over it and
 * saves; the part in the frame, scaled to outputX x outputY, goes as JPEG to the "output" Uri and
 * the activity ends with RESULT_OK (the output Uri as data), or RESULT_CANCELED. Without an
 * "output" Uri the part comes back as the bitmap extra "data", scaled down (keeping its aspect) to
 * about 512 KB or less so that it fits in the result intent.
 */
public class CropImage extends Activity {
    /**
     * The decoded source. It is drawn by CropView, cropped from on save and recycled in onDestroy;
     * null here means decoding failed or there was no data Uri.
     */
    private Bitmap bitmap;
    private CropView cropView;
    /**
     * Stays 0 when the intent has no extras, because Bundle.getInt defaults to 0. The frame keeps
     * a ratio only when both aspect values are above 0.
     */
    private int aspectX;
    private int aspectY;
    /**
     * A value of 0 or less makes the output keep the frame's own size in bitmap pixels.
     */
    private int outputX;
    private int outputY;
    /**
     * Null selects the other result path, where the cropped bitmap is returned inside the result
     * intent.
     */
    private Uri saveUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras returns null for an intent without extras; the fields then keep their defaults
        // of 0 and null.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            aspectX = extras.getInt("aspectX");
            aspectY = extras.getInt("aspectY");
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            saveUri = extras.getParcelable("output");
        }
        Uri source = intent.getData();
        if (source != null) {
            // For example, outputX 600 and outputY 400 give max(600, 1024) = 1024, and the second
            // argument is then 1024 * 1024 * 2 = 2,097,152.
            int maxSide = Math.max(Math.max(outputX, outputY), 1024);
            bitmap = Util.makeBitmap(maxSide, maxSide * maxSide * 2, source, getContentResolver(), false);
        }
        // This covers both a missing data Uri and a failed decode. Returning before setContentView
        // means no CropView is ever created around a null bitmap.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The button bar is added after the crop view, so it sits on top of the view at the bottom
        // edge.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        cropView = new CropView(this);
        root.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        // Both buttons have width 0 and weight 1, so they split the bar's width equally.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private void onSaveClicked() {
        // The frame in bitmap pixels, already clipped to the bitmap's bounds.
        Rect r = cropView.getCropRectInBitmap();
        // With no output size, a frame covering 300x200 bitmap pixels gives a 300x200 result. With
        // outputX and outputY both 200, the same frame is stretched into 200x200.
        int width = outputX > 0 ? outputX : r.width();
        int height = outputY > 0 ? outputY : r.height();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        // drawBitmap with a source rect and a destination rect scales one onto the other;
        // FILTER_BITMAP_FLAG smooths the scaling.
        canvas.drawBitmap(bitmap, r, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (saveUri != null) {
            OutputStream out = null;
            try {
                // openOutputStream can return null, and in that case nothing is written.
                out = getContentResolver().openOutputStream(saveUri);
                if (out != null) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } catch (Exception e) {
                // A failure to open or write ends the activity with RESULT_CANCELED instead of OK.
                e.printStackTrace();
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                // Runs on both the success and the failure path, so the stream is closed even when
                // compress throws.
                Util.closeSilently(out);
            }
            // The result intent carries the output Uri both as its action string and as its data.
            setResult(RESULT_OK, new Intent(saveUri.toString()).setData(saveUri));
        } else {
            Intent data = new Intent();
            // the bitmap travels in the result's binder transaction (1 MB at most): keep it to 512 KB
            float shrink = (float) Math.sqrt(512 * 1024f / cropped.getByteCount());
            // A shrink of 1 or more means the bitmap is already within the limit; it is never
            // scaled up.
            if (shrink < 1) {
                cropped = Bitmap.createScaledBitmap(cropped, (int) (width * shrink), (int) (height * shrink), true);
            }
            data.putExtra("data", cropped);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is null when onCreate finished early.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /** the picture fitted in the view with the crop frame the finger moves over it */
    private class CropView extends View {
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        /**
         * imageRect is where the bitmap is drawn, in view coordinates. cropRect is the frame in
         * the same coordinates, and onTouchEvent's clamping keeps it inside imageRect.
         */
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        /**
         * The previous touch point, so that each MOVE shifts the frame by the finger's delta since
         * the last event.
         */
        private float lastX;
        private float lastY;

        CropView(Context context) {
            super(context);
            // A translucent black (alpha 0x88), drawn over the parts of the image outside the
            // frame.
            shade.setColor(0x88000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(3);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the bitmap inside the view. For a 1080x1920 view and a 1024x768 bitmap, scale =
            // min(1.0547, 2.5) = 1.0547, so the image is 1080x810 and starts at y = (1920 - 810) /
            // 2 = 555.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale;
            float ih = bitmap.getHeight() * scale;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // The frame starts at 80% of the image and then shrinks on one side to meet the aspect
            // ratio. With 1:1 and an 864x648 start, 864 > 648, so cw becomes 648 and the frame is
            // 648x648.
            float cw = iw * 0.8f;
            float ch = ih * 0.8f;
            if (aspectX > 0 && aspectY > 0) {
                if (cw * aspectY > ch * aspectX) {
                    cw = ch * aspectX / aspectY;
                } else {
                    ch = cw * aspectY / aspectX;
                }
            }
            cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
                    imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
        }

        Rect getCropRectInBitmap() {
            // The inverse of the fit scale, e.g. 1024 / 1080 ≈ 0.948. The width alone is enough
            // because the fit scale is uniform.
            float scale = bitmap.getWidth() / imageRect.width();
            Rect r = new Rect(Math.round((cropRect.left - imageRect.left) * scale),
                    Math.round((cropRect.top - imageRect.top) * scale),
                    Math.round((cropRect.right - imageRect.left) * scale),
                    Math.round((cropRect.bottom - imageRect.top) * scale));
            // Rect.intersect clips any rounding overshoot past the bitmap. If the two rects do not
            // overlap it returns false and leaves r unchanged.
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The frame can only be moved; there is no resizing.
            switch (event.getActionMasked()) {
                // Returning true on DOWN is what makes the view receive the MOVE events that
                // follow.
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // Clamps dx between the gap to the left edge (≤ 0) and the gap to the right
                    // edge (≥ 0). With the frame 10 px from the image's left edge, a dx of -30
                    // becomes -10.
                    dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
                    dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
                    cropRect.offset(dx, dy);
                    // Stores the real finger position even after clamping, so reversing direction
                    // moves the frame at once.
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null source rect scales the whole bitmap into imageRect.
            canvas.drawBitmap(bitmap, null, imageRect, null);
            // The strips above and below span the full width, while the side strips span only from
            // the frame's top to its bottom. No area is darkened twice.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shade);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shade);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shade);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shade);
            canvas.drawRect(cropRect, frame);
        }
    }
}

package com.dw.babytime.media.camera;

import android.graphics.Rect;
import android.view.OrientationEventListener;
import android.view.View;

import java.util.List;

/**
 * Helpers of the camera screen: the device orientation in steps of 90 degrees, turning views
 * upright, and choosing picture and preview sizes.
 */
public class CameraHelper {
    /**
     * With this, a turn must pass the halfway point (45) by 5 more degrees before the rounded
     * orientation changes.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    private CameraHelper() {
    }

    /**
     * The orientation rounded to 0, 90, 180 or 270; it changes from the last one (history) only
     * once the device has turned 50 degrees away from it.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // The distance wraps round the circle. For example, 350 against a history of 0 gives
            // 10, not 350, so the result stays at 0.
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            // This rounds to the nearest quarter. For example, 314 gives 270, and 315 or 359 gives
            // 360 % 360 = 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /** turns the view so its content is upright on a device turned by degrees (clockwise) */
    static void rotateView(View view, int degrees, boolean animate, int duration) {
        // The content turns against the device so it stays upright.
        float target = -degrees;
        float current = view.getRotation();
        // the shorter way round
        float delta = ((target - current) % 360 + 540) % 360 - 180;
        // A running animation is cancelled so it does not keep turning towards an old target.
        view.animate().cancel();
        // Views that aren't on screen are set at once, since there is nothing to see animate.
        if (animate && view.isShown()) {
            view.animate().rotation(current + delta).setDuration(duration).start();
        } else {
            view.setRotation(current + delta);
        }
    }

    /**
     * The first size of the list (sorted largest first) whose shorter side lies within the shorter
     * of the min and max bounds, longer side within the longer ones, and long / short side within
     * ratioTolerance of ratio; null when none fits.
     */
    public static Rect findNestedSize(List<Rect> sizes, int maxWidth, int maxHeight, int minWidth,
                                      int minHeight, float ratio, float ratioTolerance) {
        if (sizes == null) {
            return null;
        }
        for (Rect size : sizes) {
            int shortSide = Math.min(size.width(), size.height());
            int longSide = Math.max(size.width(), size.height());
            // Empty sizes are skipped, which also keeps the ratio below from dividing by zero.
            if (shortSide <= 0) {
                continue;
            }
            // callers give the bounds either way round (1440x2560 for pictures, 1280x720 for videos)
            if (shortSide > Math.min(maxWidth, maxHeight) || longSide > Math.max(maxWidth, maxHeight)
                    || shortSide < Math.min(minWidth, minHeight) || longSide < Math.max(minWidth, minHeight)) {
                continue;
            }
            float r = (float) longSide / shortSide;
            // The small extra tolerance absorbs float error in ratios such as 16 / 9.
            if (Math.abs(r - ratio) <= ratioTolerance + 0.0001f) {
                return size;
            }
        }
        return null;
    }
}

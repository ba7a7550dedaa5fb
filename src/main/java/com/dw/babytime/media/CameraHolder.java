package com.dw.babytime.media;

import android.app.Activity;
import android.view.Surface;

/**
 * What the camera screens need to know of the display for the camera.
 */
public class CameraHolder {
    private CameraHolder() {
    }

    /** the display's rotation in degrees (0, 90, 180, 270) */
    public static int getDisplayRotation(Activity activity) {
        // Surface.ROTATION_* values are indexes, not degrees. ROTATION_0 and any other value map
        // to 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}

package com.dw.babytime.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dw.core.imageloader.OutOfMemoryException;

/**
 * The app's bitmap helpers: the module's BTBitmapUtils plus a copy that takes the target size as
 * width and height, a guarded decode and the result of a saved picture.
 */
public class BTBitmapUtils extends com.dw.btime.module.qbb_fun.utils.BTBitmapUtils {

    /**
     * A picture that was saved: its file and, when kept, its bitmap.
     */
    public static class BitmapSaveResult {
        public String path;
        public Bitmap bitmap;
    }

    /**
     * Copies a photo scaled to fit width x height (keeping its EXIF orientation applied), with
     * the given JPEG quality and an optional thumbnail size. The flag marks pictures that the
     * caller would watermark or filter; the copy itself is the same. When result is given, its
     * path is set to outFile on success.
     */
    public static boolean copyPhoto(Context context, String srcPath, String outFile, int width, int height,
                                    int quality, boolean flag, int thumbWidth, int thumbHeight,
                                    BitmapSaveResult result) throws OutOfMemoryException {
        // long keeps the product from overflowing int. For example, 1280 x 720 gives maxPixels
        // 921,600 and maxSize 1280.
        long maxPixels = (long) width * height;
        int maxSize = Math.max(width, height);
        boolean ok = copyPhoto(srcPath, outFile, maxPixels, maxSize, quality, thumbWidth, thumbHeight);
        // Only path is filled; bitmap is left as it was.
        if (ok && result != null) {
            result.path = outFile;
        }
        return ok;
    }

    /**
     * BitmapFactory.decodeFile that returns null instead of failing when memory runs out.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}

package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;

/**
 * Bitmap helpers of the picker, and the data kept for each picked item.
 */
public class Util {
    private Util() {
    }

    /** what the picker keeps of one picked picture or video */
    public static class PickerData {
        public Uri dataUri;
        public String dataPath;
        public boolean isVideo;
        public long size;
        public long dateToken;
        public long duration;
        public int width;
        public int height;
    }

    public static void Assert(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /** the bitmap turned by degrees (clockwise); the source is recycled when a new one is made */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            // Turning about the centre keeps the picture in place; createBitmap sizes the result
            // to the turned bounds.
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // createBitmap can hand back the same bitmap, which must not be recycled.
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return b;
    }

    /**
     * The sample size that keeps the decoded picture at about minSideLength on its shorter side
     * and maxNumOfPixels in all (-1: no bound), a power of two up to 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Smallest step that keeps the pixels under the limit: 4000x3000 with 1,000,000 gives
        // ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels < 0) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Largest step that keeps the shorter side at minSideLength: 4000x3000 with 500 gives
        // min(8, 6) = 6.
        int upperBound = (minSideLength < 0) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        // The pixel bound wins when the two disagree.
        if (upperBound < lowerBound) {
            initialSize = lowerBound;
        } else if (maxNumOfPixels < 0 && minSideLength < 0) {
            initialSize = 1;
        } else if (minSideLength < 0) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        int roundedSize;
        // 6 rounds up to 8; above 8 it rounds up to a multiple of 8, so 13 becomes 16 and 17
        // becomes 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static Bitmap makeBitmap(int minSideLength, int maxNumOfPixels, Uri uri, ContentResolver cr, boolean useNative) {
        ParcelFileDescriptor input = null;
        try {
            input = cr.openFileDescriptor(uri, "r");
            if (input == null) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size, so the sample size can be chosen before any pixels
            // are allocated.
            options.inJustDecodeBounds = true;
            BitmapManager.instance().decodeFileDescriptor(input.getFileDescriptor(), options);
            // A cancelled decode or a width or height of -1 means the size couldn't be read.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapManager.instance().decodeFileDescriptor(input.getFileDescriptor(), options);
        } catch (Exception ex) {
            return null;
        } catch (OutOfMemoryError ex) {
            return null;
        } finally {
            // The descriptor is closed on every path, including early returns.
            closeSilently(input);
        }
    }
}

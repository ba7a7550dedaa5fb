/*
 * Holds one video's metadata as read from the media provider and serves bitmaps, a data stream and
 * dimensions for it through IImage. The list that builds it sets the fields once, while width and
 * height are filled in lazily from the "WxH" resolution string on first request. Thumbnails come
 * from BitmapManager, with the micro or mini kind chosen from the expected size set by
 * setExpectWidth and setExpectHeight. Full-size bitmaps are decoded from the content Uri through
 * Util.makeBitmap. Equality and hashing rest on the Uri alone.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class SelectedVideo implements IImage {
    private final IImageList container;
    private long id;
    private Uri uri;
    private String dataPath;
    private String mimeType;
    private final long dateTaken;
    private String title;
    private String resolution;
    private int size;
    private long duration;
    /**
     * -1 means not yet parsed, or no usable resolution was available.
     */
    private int width = -1, height = -1;
    /**
     * The default of 128 is above 96, so miniThumbBitmap asks for MINI_KIND unless both values are
     * lowered to 96 or less.
     */
    private int expectWidth = 128, expectHeight = 128;
    protected ContentResolver mContentResolver;

    public SelectedVideo(IImageList container,
            ContentResolver cr,
            long id,
            Uri uri,
            String data,
            String mimeType,
            long dateTaken,
            String title,
            String resolution,
            int size,
            long duration) {
        this.container = container;
        this.mContentResolver = cr;
        this.id = id;
        this.uri = uri;
        this.dataPath = data;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.title = title;
        this.resolution = resolution;
        this.size = size;
        this.duration = duration;
    }

    public Bitmap thumbBitmap(boolean rotateAsExif) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inDither = false;
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // This path always requests MINI_KIND, whatever the expected size, unlike miniThumbBitmap.
        Bitmap bitmap = BitmapManager.instance().getThumbnail(dataPath, mContentResolver, id,
                    MediaStore.Video.Thumbnails.MINI_KIND, op, false);
        if (bitmap != null && rotateAsExif) {
            // getDegreesRotated returns 0, so this rotates by zero degrees.
            bitmap = Util.rotate(bitmap, getDegreesRotated());
        }
        return bitmap;
    }

    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels) {
        // Defaults to rotating as EXIF and to non-native decoding.
        return fullSizeBitmap(minSideLength, maxNumberOfPixels, true, false);
    }

    public IImageList getContainer() {
        return container;
    }

    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels, boolean rotateAsExif, boolean useNative) {
        Bitmap b = Util.makeBitmap(minSideLength, maxNumberOfPixels, uri, mContentResolver, useNative);
        if (b != null && rotateAsExif) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    public String getResolution() {
        return resolution;
    }

    public InputStream fullSizeImageData() {
        try {
            // An IOException while opening the stream, such as a missing file, yields null.
            return mContentResolver.openInputStream(uri);
        } catch (IOException ex) {
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public boolean isReadonly() {
        final String m = getMimeType();
        // Only these four mime types count as writable; any other value, null included, is
        // read-only.
        return !("video/mpeg".equals(m) || "video/x-msvideo".equals(m) ||
                "video/mp4".equals(m) || "video/3gpp".equals(m));
    }

    public Uri fullSizeImageUri() {
        return uri;
    }

    public boolean isDrm() {
        return false;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getTitle() {
        return title;
    }

    public long getDateTaken() {
        // A missing or non-positive date reports the current time, so the result changes from call
        // to call.
        if (dateTaken <= 0) {
            return System.currentTimeMillis();
        }
        return dateTaken;
    }

    public String getMimeType() {
        return mimeType;
    }

    private void parseResolution() {
        if (TextUtils.isEmpty(resolution)) {
            return;
        }
        try {
            // For example, "1920x1080" or "1920X1080" gives 1920 and 1080. If the first part fails
            // to parse, both stay -1. For "1920", width becomes 1920 and then wh[1] throws, so
            // height stays -1.
            String[] wh = resolution.toLowerCase().split("x");
            width = Integer.valueOf(wh[0]);
            height = Integer.valueOf(wh[1]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getWidth() {
        // While width stays -1, as with an empty or unparsable resolution, every call parses
        // again.
        if (width == -1) {
            parseResolution();
        }
        return width;
    }

    public int getHeight() {
        if (height == -1) {
            parseResolution();
        }
        return height;
    }

    public void setExpectWidth(int w) {
        expectWidth = w;
    }

    public void setExpectHeight(int h) {
        expectHeight = h;
    }

    public Bitmap miniThumbBitmap() {
        Bitmap bitmap;
        try {
            long tid = id;
            int kind = MediaStore.Video.Thumbnails.MINI_KIND;
            // For example, an expected size of 96x96 picks MICRO_KIND, while 128x96 keeps
            // MINI_KIND.
            if (expectWidth <= 96 && expectHeight <= 96) {
                kind = MediaStore.Video.Thumbnails.MICRO_KIND;
            }
            bitmap = BitmapManager.instance().getThumbnail(dataPath, mContentResolver,
                    tid, kind, null, false);
        } catch (Throwable t) {
            // Any Throwable from thumbnail loading, errors included, is logged and yields null.
            Log.e("BaseImage", "miniThumbBitmap got exception", t);
            return null;
        }

        if (bitmap != null) {
            bitmap = Util.rotate(bitmap, getDegreesRotated());
        }

        return bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares against another SelectedVideo and its uri; hashCode uses the uri too.
        if (obj == null || !(obj instanceof SelectedVideo)) {
            return false;
        } else {
            // Two videos are equal when their content Uris are equal, whatever their other fields
            // hold.
            return uri.equals(((SelectedVideo) obj).uri);
        }
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    public int getDegreesRotated() {
        return 0;
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    public int getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Rotation is not supported, so this always reports failure.
     */
    public boolean rotateImageBy(int degrees) {
        return false;
    }
}

/*
 * Represents one picked image from the media store, built from a row that SelectedImageList
 * queries and compared by its content Uri. Bitmaps come either from BitmapManager thumbnails or
 * from Util.makeBitmap on the Uri, rotated by the stored orientation when asked. A rotation
 * updates two places: the EXIF orientation tag in the file at dataPath and the ORIENTATION column
 * of the media store row. Pixel size is read lazily by decoding only the bounds; -1 means not yet
 * read and 0 means reading failed.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An IImage backed by a media store entry.
 */
public class SelectedImage implements IImage {
    protected ContentResolver mContentResolver;
    private final IImageList container;
    private long id;
    private Uri uri;
    private String dataPath;
    private String title;
    private String mimeType;
    private final long dateTaken;
    /**
     * Clockwise rotation in degrees as read from the media store; it is applied to each returned
     * bitmap that asks for rotation.
     */
    private int degreesRotated;
    /**
     * -1 means unknown; getWidth and getHeight load both values on first use.
     */
    private int width = -1;
    private int height = -1;
    private int size;
    /**
     * Created on the first replaceExifTag call and kept for saveExif.
     */
    private ExifInterface exifInterface;

    /**
     * Requested thumbnail size; miniThumbBitmap picks the smaller thumbnail kind when both sides
     * are 96 or less.
     */
    private int expectWidth = 128;
    private int expectHeight = 128;

    public SelectedImage(IImageList container, ContentResolver cr,
                         long id, Uri uri,
                         String dataPath,
                         String mimeType, long dateTaken, String title,
                         int degree,
                         int size
    ) {
        this.container = container;
        mContentResolver = cr;
        this.id = id;
        this.uri = uri;
        this.dataPath = dataPath;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.title = title;
        this.degreesRotated = degree;
        this.size = size;
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hash use only the content Uri. Image and SelectedImage instances are
        // compared.
        if (object instanceof SelectedImage) {
            return uri.equals(((SelectedImage) object).uri);
        }
        if (object == null || !(object instanceof Image)) {
            return false;
        }

        return uri.equals(((Image) object).mUri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public int getDegreesRotated() {
        return degreesRotated;
    }

    protected void setDegreesRotated(int degrees) {
        // An unchanged value skips the content provider update.
        if (degreesRotated == degrees) return;

        degreesRotated = degrees;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.ORIENTATION, degreesRotated);
        mContentResolver.update(uri, values, null, null);
    }

    @Override
    public boolean isReadonly() {
        String mime = getMimeType();
        // Only JPEG and PNG count as writable; any other MIME type, or null, is read-only.
        return !("image/jpeg".equals(mime) || "image/png".equals(mime));
    }

    /* replace a regular exif tag */
    public void replaceExifTag(String tag, String value) {
        if (exifInterface == null) {
            initExif();
        }
        exifInterface.setAttribute(tag, value);
    }

    private void initExif() {
        try {
            // Errors are logged and leave exifInterface null.
            exifInterface = new ExifInterface(dataPath);
        } catch (IOException e) {
            Log.e("BaseImage", "cannot read exif", e);
        } catch (OutOfMemoryError e) {
            // ExifInterface.loadAttributes may cause OutOfMemoryError
            e.printStackTrace();
        }
    }

    private void saveExif() throws IOException {
        if (exifInterface != null)
            exifInterface.saveAttributes();
    }

    private void writeOrientation(int orientation) {
        try {
            // Normalizes to 0..359, so -90 becomes 270 and 450 becomes 90. Any angle that is not a
            // multiple of 90 maps to ORIENTATION_NORMAL.
            orientation = orientation % 360;
            if (orientation < 0)
                orientation += 360;
            switch (orientation) {
                case 0:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
                case 90:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                default:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
            }
            // The tag is written as the EXIF orientation code rather than as degrees, then saved
            // to the file.
            replaceExifTag(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));

            saveExif();
        } catch (Exception t) {
            Log.e("BaseImage", "unable to save exif data with new orientation " + fullSizeImageUri(), t);
        }
    }

    @Override
    public boolean rotateImageBy(int degreeDelta) {
        // Java's % keeps the sign, so 0 plus -90 stores -90 in the media store, while
        // writeOrientation normalizes its own copy to 270.
        int newDegrees = (getDegreesRotated() + degreeDelta) % 360;

        writeOrientation(newDegrees);
        // save the modified the orientation value in media db
        setDegreesRotated(newDegrees);
        // Returns true even when the EXIF write failed.
        return true;
    }

    @Override
    public Bitmap thumbBitmap(boolean rotateAsNeeded) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap b = BitmapManager.instance().getThumbnail(
                dataPath, mContentResolver, id, 1, options, false);
        if (b != null && rotateAsNeeded) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    @Override
    public IImageList getContainer() {
        return container;
    }

    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels) {
        return fullSizeBitmap(minSideLength, maxNumberOfPixels, true, false);
    }

    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels,
                                 boolean rotateAsNeeded, boolean useNative) {
        // Decodes from the content Uri rather than dataPath; the size limits are passed through to
        // Util.makeBitmap.
        Bitmap b = Util.makeBitmap(minSideLength, maxNumberOfPixels,
                uri, mContentResolver, useNative);
        if (b != null && rotateAsNeeded) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    @Override
    public InputStream fullSizeImageData() {
        try {
            // The caller owns the stream and must close it; null is returned if the provider
            // cannot open it.
            return mContentResolver.openInputStream(uri);
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Uri fullSizeImageUri() {
        return uri;
    }

    @Override
    public String getDataPath() {
        return dataPath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getDateTaken() {
        // A missing or non-positive date falls back to the current time, so the value changes
        // between calls.
        return dateTaken <= 0 ? System.currentTimeMillis() : dateTaken;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isDrm() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public void setIsValid(boolean valid) {
    }

    private void loadImageSize() {
        ParcelFileDescriptor pfdInput = null;
        try {
            pfdInput = mContentResolver.openFileDescriptor(uri, "r");
            // A null descriptor leaves width and height at -1, so the next call tries again.
            if (pfdInput != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the header into outWidth and outHeight, without decoding pixels.
                options.inJustDecodeBounds = true;
                BitmapManager.instance().decodeFileDescriptor(pfdInput.getFileDescriptor(), options);
                width = options.outWidth;
                height = options.outHeight;
            }
        } catch (FileNotFoundException ex) {
            // Failures store 0, so a broken file is not opened again on later calls.
            width = 0;
            height = 0;
        } catch (Exception ex2) {
            width = 0;
            height = 0;
        } finally {
            Util.closeSilently(pfdInput);
        }
    }

    @Override
    public int getWidth() {
        if (width == -1) {
            loadImageSize();
        }

        return width;
    }

    @Override
    public int getHeight() {
        if (height == -1) {
            loadImageSize();
        }

        return height;
    }

    @Override
    public void setExpectWidth(int width) {
        expectWidth = width;
    }

    @Override
    public void setExpectHeight(int height) {
        expectHeight = height;
    }

    @Override
    public Bitmap miniThumbBitmap() {
        Bitmap b;
        try {
            int miniKind = MediaStore.Video.Thumbnails.MINI_KIND;
            // Both expected sides must be 96 or less for the micro kind; otherwise the mini kind
            // is used.
            if (expectWidth <= 96
                    && expectHeight <= 96) {
                miniKind = MediaStore.Video.Thumbnails.MICRO_KIND;
            }
            b = BitmapManager.instance().getThumbnail(
                    dataPath, mContentResolver, id, miniKind, null, false);
        } catch (Throwable t) {
            Log.e("BaseImage", "miniThumbBitmap got exception", t);
            return null;
        }
        if (b != null) {
            // Always rotated, unlike thumbBitmap, which rotates only on request.
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    @Override
    public int getSize() {
        return size;
    }
}

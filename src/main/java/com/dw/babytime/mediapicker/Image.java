/*
 * Represents one media store picture, holding the orientation in degrees and the byte size it was
 * built with. It counts as read-only unless its MIME type is JPEG or PNG. rotateImageBy writes the
 * new angle to the file's EXIF orientation tag and to the media store row. A failed EXIF write is
 * only logged, and the media store is still updated.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * A picture of the media store, with its orientation (degrees) and file size.
 */
public class Image extends BaseImage {
    private static final String TAG = "Image";
    /**
     * Holds the degrees from the ORIENTATION column; rotateImageBy keeps it in 0..359 and stores a
     * new value only when the normalized angle differs.
     */
    private int mRotation;
    private final int mSize;

    public Image(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
                 String dataPath, String mimeType, long dateTaken, String title, int rotation, int size) {
        super(container, cr, id, index, uri, dataPath, mimeType, dateTaken, title);
        mRotation = rotation;
        mSize = size;
    }

    @Override
    public int getDegreesRotated() {
        return mRotation;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public boolean isReadonly() {
        String mime = getMimeType();
        // A null MIME type also counts as read-only, since equals on the literals is then false.
        return !"image/jpeg".equals(mime) && !"image/png".equals(mime);
    }

    @Override
    public boolean rotateImageBy(int degrees) {
        // Java's % keeps the sign of the dividend, so a negative turn is shifted up: 90 + (-180) =
        // -90, and -90 % 360 = -90, which becomes 270.
        int newDegrees = (getDegreesRotated() + degrees) % 360;
        if (newDegrees < 0) newDegrees += 360;
        int exif;
        switch (newDegrees) {
            case 90: exif = ExifInterface.ORIENTATION_ROTATE_90; break;
            case 180: exif = ExifInterface.ORIENTATION_ROTATE_180; break;
            case 270: exif = ExifInterface.ORIENTATION_ROTATE_270; break;
            default: exif = ExifInterface.ORIENTATION_NORMAL; break;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(mDataPath);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exif));
            exifInterface.saveAttributes();
        } catch (Exception e) {
            Log.e(TAG, "unable to save exif data with new orientation " + fullSizeImageUri(), e);
        }
        // The media store row is written only when the angle changes, and the method reports true
        // whatever the EXIF save did.
        if (mRotation != newDegrees) {
            mRotation = newDegrees;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.ORIENTATION, mRotation);
            mContentResolver.update(mUri, values, null, null);
        }
        return true;
    }
}

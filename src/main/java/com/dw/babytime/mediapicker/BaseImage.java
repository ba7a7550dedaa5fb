/*
 * Holds the fields of one media store row and builds bitmaps of it through Util and BitmapManager.
 * The width and height are read lazily from the file header the first time they are asked for and
 * then kept. The expected size chosen by the caller decides whether miniThumbBitmap asks for a
 * micro or a mini thumbnail. Rotation is 0 here; bitmaps are turned by getDegreesRotated, which a
 * subclass can override.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Common part of an item of a BaseImageList: a row of the media store at a cursor position.
 */
public abstract class BaseImage implements IImage {
    private static final String TAG = "BaseImage";
    protected ContentResolver mContentResolver;
    protected Uri mUri;
    protected long mId;
    protected String mDataPath;
    protected final int mIndex;
    protected String mMimeType;
    private final long mDateTaken;
    protected String mTitle;
    protected BaseImageList mContainer;
    /**
     * -1 means the size has not been read yet; after a failed read it is 0.
     */
    protected int mWidth = -1;
    protected int mHeight = -1;
    /**
     * Expected display size in pixels; miniThumbBitmap uses it to choose the thumbnail kind.
     */
    protected int mExpectWidth = 128;
    protected int mExpectHeight = 128;

    protected BaseImage(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
                        String dataPath, String mimeType, long dateTaken, String title) {
        mContainer = container;
        mContentResolver = cr;
        mId = id;
        mIndex = index;
        mUri = uri;
        mDataPath = dataPath;
        mMimeType = mimeType;
        mDateTaken = dateTaken;
        mTitle = title;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only to an Image with the same non-null URI; a null URI matches nothing, and
        // hashCode gives 0 for it.
        if (other == null || !(other instanceof Image)) return false;
        return mUri != null && mUri.equals(((Image) other).mUri);
    }

    @Override
    public int hashCode() {
        return mUri == null ? 0 : mUri.hashCode();
    }

    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels) {
        // Rotates as needed and does not use native decoding.
        return fullSizeBitmap(minSideLength, maxNumberOfPixels, true, false);
    }

    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels, boolean rotateAsNeeded, boolean useNative) {
        Bitmap b = Util.makeBitmap(minSideLength, maxNumberOfPixels, mUri, mContentResolver, useNative);
        if (b != null && rotateAsNeeded) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    @Override
    public InputStream fullSizeImageData() {
        try {
            return mContentResolver.openInputStream(mUri);
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    public Uri fullSizeImageUri() {
        return mUri;
    }

    @Override
    public IImageList getContainer() {
        return mContainer;
    }

    @Override
    public long getDateTaken() {
        return mDateTaken;
    }

    @Override
    public int getDegreesRotated() {
        return 0;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getDataPath() {
        return mDataPath;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public boolean isDrm() {
        return false;
    }

    private void setupDimension() {
        ParcelFileDescriptor input = null;
        try {
            // Opened read-only; inJustDecodeBounds reads only the header, without pixel memory.
            input = mContentResolver.openFileDescriptor(mUri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapManager.instance().decodeFileDescriptor(input.getFileDescriptor(), options);
            mWidth = options.outWidth;
            mHeight = options.outHeight;
        } catch (Exception ex) {
            // Any failure leaves 0x0, and since 0 is not -1 the size is not read again.
            mWidth = 0;
            mHeight = 0;
        } finally {
            Util.closeSilently(input);
        }
    }

    @Override
    public int getWidth() {
        // The first call reads and keeps both sides.
        if (mWidth == -1) setupDimension();
        return mWidth;
    }

    @Override
    public int getHeight() {
        if (mHeight == -1) setupDimension();
        return mHeight;
    }

    @Override
    public void setExpectWidth(int width) {
        mExpectWidth = width;
    }

    @Override
    public void setExpectHeight(int height) {
        mExpectHeight = height;
    }

    protected boolean isVideo() {
        return false;
    }

    @Override
    public Bitmap miniThumbBitmap() {
        Bitmap b;
        try {
            int kind = MediaStore.Images.Thumbnails.MINI_KIND;
            // Example: the default 128x128 gets MINI_KIND, while 96x96 or smaller gets MICRO_KIND.
            if (mExpectWidth <= 96 && mExpectHeight <= 96) {
                kind = MediaStore.Images.Thumbnails.MICRO_KIND;
            }
            b = BitmapManager.instance().getThumbnail(mDataPath, mContentResolver, mId, kind, null, isVideo());
        } catch (Throwable t) {
            Log.e(TAG, "miniThumbBitmap got exception", t);
            return null;
        }
        if (b != null) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    @Override
    public Bitmap thumbBitmap(boolean rotateAsNeeded) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Full ARGB_8888 colour without dithering, and always MINI_KIND whatever the expected
        // size.
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap b = BitmapManager.instance().getThumbnail(mDataPath, mContentResolver, mId,
                MediaStore.Images.Thumbnails.MINI_KIND, options, isVideo());
        if (b != null && rotateAsNeeded) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    @Override
    public String toString() {
        return String.valueOf(mUri);
    }
}

package com.dw.babytime.mediapicker;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.InputStream;

/**
 * One picture or video of the device's media store as the picker shows it: its data, thumbnails
 * and the list that holds it.
 */
public interface IImage {
    /**
     * The list this item was read from.
     */
    IImageList getContainer();

    Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels);

    Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels, boolean rotateAsNeeded, boolean useNative);

    InputStream fullSizeImageData();

    long getId();

    Uri fullSizeImageUri();

    String getDataPath();

    String getTitle();

    long getDateTaken();

    String getMimeType();

    long getDuration();

    int getWidth();

    int getHeight();

    int getSize();

    /**
     * Degrees, clockwise, that the item is stored turned by; 0 when upright.
     */
    int getDegreesRotated();

    boolean isReadonly();

    boolean isDrm();

    Bitmap thumbBitmap(boolean rotateAsNeeded);

    Bitmap miniThumbBitmap();

    void setExpectWidth(int width);

    void setExpectHeight(int height);

    /**
     * False when the item can't be turned; videos always answer false.
     */
    boolean rotateImageBy(int degrees);
}

package com.dw.babytime.mediapicker;

import android.net.Uri;

import java.util.HashMap;

/**
 * An ordered list of media store items (one folder, one date group or the picked ones).
 */
public interface IImageList {
    /** bucket id to bucket (folder) name of the items in the list */
    HashMap<String, String> getBucketIds();

    void setLimit(boolean limit);

    void openCursor();

    void closeCursor();

    int getCount();

    boolean isEmpty();

    IImage getImageAt(int i);

    IImage getImageForUri(Uri uri);

    boolean removeImage(IImage image);

    boolean removeImageAt(int i);

    /**
     * Position of the image in this list, or -1 when it isn't in it, as the empty list always
     * answers.
     */
    int getImageIndex(IImage image);

    void close();
}

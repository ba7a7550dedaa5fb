/*
 * Represents one media store video, with its duration in milliseconds and a resolution string from
 * the query. The string is parsed on every call into width and height. Videos are always
 * read-only, and they refuse rotation by returning false.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A video of the media store, with its duration (ms) and resolution ("WxH").
 */
public class VideoObject extends BaseImage {
    private final long mDuration;
    private final String mResolution;
    /**
     * Validity flag given by the list that made the object; isValid only reports it.
     */
    private boolean mValid;

    public VideoObject(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
                       String dataPath, String mimeType, long dateTaken, long duration,
                       String resolution, String title, boolean valid) {
        super(container, cr, id, index, uri, dataPath, mimeType, dateTaken, title);
        mDuration = duration;
        mResolution = resolution;
        mValid = valid;
    }

    public String getResolution() {
        return mResolution;
    }

    public boolean isValid() {
        return mValid;
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    private int resolutionPart(int i) {
        if (mResolution != null) {
            // Splits on x, X or the multiplication sign, so "1280x720" gives 1280 and 720. A null
            // string, one with a part count other than two or one with a non-numeric part gives 0.
            String[] parts = mResolution.split("[xX×]");
            if (parts.length == 2) {
                try {
                    return Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    // fall through
                }
            }
        }
        return 0;
    }

    @Override
    public int getWidth() {
        return resolutionPart(0);
    }

    @Override
    public int getHeight() {
        return resolutionPart(1);
    }

    @Override
    public boolean isReadonly() {
        return true;
    }

    @Override
    public boolean rotateImageBy(int degrees) {
        return false;
    }
}

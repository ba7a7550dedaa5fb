package com.dw.core.imageloader;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Video thumbnails through MediaMetadataRetriever.
 */
public class BTThumbnailUtils {

    /**
     * A frame of the video at path (a file path or an http(s) url): the frame nearest to timeUs
     * microseconds, or the retriever's representative frame when timeUs is negative; null when
     * the video can't be read.
     */
    public static Bitmap createVideoThumbnail(String path, long timeUs) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            if (timeUs < 0) {
                return retriever.getFrameAtTime();
            }
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

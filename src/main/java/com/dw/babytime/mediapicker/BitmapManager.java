/*
 * A single shared decoder that keeps a decoding flag for each thread. Every decode and thumbnail
 * request checks the calling thread's flag first and gives null when the thread has been
 * cancelled. Cancelling also asks the media store to drop thumbnail requests made under that
 * thread's id. When the store has no thumbnail, getThumbnail falls back to decoding the file
 * itself.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileDescriptor;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Decodes bitmaps and thumbnails for the picker's worker threads. A thread is let decode with
 * allowThreadDecoding; cancelThreadDecoding stops its running and later requests (they give null).
 */
public class BitmapManager {
    private static BitmapManager sManager;
    /**
     * Weak keys, so a thread's entry goes away once the thread is collected.
     */
    private final Map<Thread, Boolean> mThreadStatus = new WeakHashMap<Thread, Boolean>();

    private BitmapManager() {
    }

    public static synchronized BitmapManager instance() {
        if (sManager == null) {
            sManager = new BitmapManager();
        }
        return sManager;
    }

    public synchronized void allowThreadDecoding(Thread t) {
        mThreadStatus.put(t, Boolean.TRUE);
    }

    public synchronized void cancelThreadDecoding(Thread t, ContentResolver cr) {
        mThreadStatus.put(t, Boolean.FALSE);
        if (cr != null) {
            try {
                // Cancels under the thread's id, the same group id that getThumbnail passes.
                MediaStore.Images.Thumbnails.cancelThumbnailRequest(cr, -1, t.getId());
                MediaStore.Video.Thumbnails.cancelThumbnailRequest(cr, -1, t.getId());
            } catch (Exception e) {
                // nothing to cancel
            }
        }
    }

    /** a thread never named here may decode; a cancelled one may not */
    public synchronized boolean canThreadDecoding(Thread t) {
        Boolean status = mThreadStatus.get(t);
        return status == null || status;
    }

    public Bitmap decodeFileDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
        // mCancel is set by requestCancelDecode on the options; both checks happen only before
        // decoding starts.
        if (options.mCancel || !canThreadDecoding(Thread.currentThread())) {
            return null;
        }
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * The media store's thumbnail of the item (kind: MINI_KIND or MICRO_KIND), made from the file
     * at path when the store has none.
     */
    public Bitmap getThumbnail(String path, ContentResolver cr, long origId, int kind,
                               BitmapFactory.Options options, boolean isVideo) {
        Thread t = Thread.currentThread();
        // The flag is checked only here; a cancel during the call depends on the media store
        // cancel.
        if (!canThreadDecoding(t)) {
            return null;
        }
        Bitmap b = null;
        try {
            if (isVideo) {
                b = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, t.getId(), kind, options);
            } else {
                b = MediaStore.Images.Thumbnails.getThumbnail(cr, origId, t.getId(), kind, options);
            }
        } catch (Exception e) {
            b = null;
        }
        if (b == null && path != null) {
            // Example: 512 gives a pixel cap of 524,288; micro uses 96.
            int side = kind == MediaStore.Images.Thumbnails.MICRO_KIND ? 96 : 512;
            if (isVideo) {
                // Videos fall back to ThumbnailUtils with the same kind.
                b = ThumbnailUtils.createVideoThumbnail(path, kind);
            } else {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                // Bounds pass only; an unreadable file leaves outWidth at 0 or less, and the
                // result stays null.
                BitmapFactory.decodeFile(path, o);
                if (o.outWidth > 0 && o.outHeight > 0) {
                    o.inSampleSize = Util.computeSampleSize(o, side, side * side * 2);
                    o.inJustDecodeBounds = false;
                    if (options != null) {
                        // Only the colour config is taken from the caller's options.
                        o.inPreferredConfig = options.inPreferredConfig;
                    }
                    b = BitmapFactory.decodeFile(path, o);
                }
            }
        }
        return b;
    }
}

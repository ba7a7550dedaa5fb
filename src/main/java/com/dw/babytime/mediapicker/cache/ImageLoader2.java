/*
 * Thin front end to ImageCacheMgr2. It guards against null images and empty keys, and after
 * release() it turns every call into a no-op that returns null. The overloads without
 * justFromCache always start a load on a memory miss.
 */
package com.dw.babytime.mediapicker.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.babytime.mediapicker.IImage;

import java.io.File;

public class ImageLoader2 {
    private static final String TAG = "ImageLoader2";
    private ImageCacheMgr2 cacheManager;

    /**
     * Stops the manager's pool, clears its memory cache and drops the reference, so a second call
     * does nothing.
     */
    public void release() {
        if (cacheManager == null) {
            return;
        }
        cacheManager.release();
        cacheManager = null;
    }

    public ImageLoader2(int screenWidth, File cacheDir) {
        cacheManager = new ImageCacheMgr2(screenWidth, cacheDir);
    }

    public void setThumbSize(int thumbWidth, int thumbHeight) {
        if (cacheManager != null) {
            cacheManager.setThumbSize(thumbWidth, thumbHeight);
        }
    }

    /**
     * Returns a cached bitmap at once, or null while the bitmap is loaded and later delivered
     * through callback.
     */
    public Bitmap getBitmap(IImage image, ImageLoader2.LoadingCallback callback) {
        return getBitmap(image, callback, false);
    }

    @SuppressWarnings("unused")
    public Bitmap getBitmap(String key, ImageLoader2.LoadingCallback callback) {
        return getBitmap(key, callback, false);
    }

    public Bitmap getBitmap(IImage image, ImageLoader2.LoadingCallback callback, boolean justFromCache) {
        if (image == null || cacheManager == null) {
            return null;
        }
        return cacheManager.getBitmap(image, callback, justFromCache);
    }

    /**
     * Empty or null keys return null without starting a load.
     */
    public Bitmap getBitmap(String key, ImageLoader2.LoadingCallback callback, boolean justFromCache) {
        if (TextUtils.isEmpty(key) || cacheManager == null) {
            return null;
        }
        return cacheManager.getBitmap(key, callback, justFromCache);
    }

    /**
     * Called on a pool thread, possibly with null when loading fails.
     */
    public interface LoadingCallback {
        void loaded(Bitmap bitmap);
    }
}

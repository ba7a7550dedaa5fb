/*
 * Contract for an in-memory cache of bitmaps keyed by string.
 */
package com.dw.babytime.mediapicker.cache;

import android.graphics.Bitmap;

public interface IMemoryCache {
    Bitmap get(String key);
    boolean put(String key, Bitmap value);
    Bitmap remove(String key);
    void clear();
}

/*
 * Contract for a disk cache that stores bitmaps as files under string keys and can find, remove or
 * clear them.
 */
package com.dw.babytime.mediapicker.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public interface IDiskCache {
    File get(String key);
    boolean save(String key, Bitmap bitmap, boolean replace) throws IOException;
    boolean remove(String key);
    void clear();

    /**
     * 获取磁盘缓存目录
     */
    File getDirectory();
}

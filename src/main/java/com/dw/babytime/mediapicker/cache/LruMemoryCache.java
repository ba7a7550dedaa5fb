/*
 * Holds bitmaps in an access-ordered LinkedHashMap and keeps their total bytes, counted as row
 * bytes times height. Each put adds the new size, subtracts the size of any value it replaces,
 * then evicts from the least recently used end until the total fits maxSize. Every public method
 * synchronizes on the cache.
 */
package com.dw.babytime.mediapicker.cache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache of bitmaps that holds at most maxSize bytes, dropping the least recently used.
 */
public class LruMemoryCache implements IMemoryCache {
    /**
     * The true flag orders entries by access, so get moves a key to the end and iteration begins
     * at the least recently used entry.
     */
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruMemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    @Override
    public synchronized Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return map.get(key);
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            return false;
        }
        // Adding first and then subtracting the replaced bitmap keeps the count exact for a
        // repeated key; e.g. 400 bytes replaced by 600 leaves a net 200 more.
        size += sizeOf(value);
        Bitmap previous = map.put(key, value);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        trimToSize(maxSize);
        return true;
    }

    private void trimToSize(int max) {
        Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        // A bitmap larger than maxSize on its own is evicted as well, leaving the map empty,
        // though put still returns true.
        while (size > max && it.hasNext()) {
            Map.Entry<String, Bitmap> eldest = it.next();
            size -= sizeOf(eldest.getValue());
            it.remove();
        }
    }

    @Override
    public synchronized Bitmap remove(String key) {
        if (key == null) {
            return null;
        }
        Bitmap previous = map.remove(key);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        return previous;
    }

    @Override
    public synchronized void clear() {
        map.clear();
        size = 0;
    }

    private int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}

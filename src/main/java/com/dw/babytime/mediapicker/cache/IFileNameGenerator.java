/*
 * Maps a cache key to the file name that stores it on disk.
 */
package com.dw.babytime.mediapicker.cache;

public interface IFileNameGenerator {
    String generator(String key);
}

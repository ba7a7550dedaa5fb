/*
 * Keeps string, JSON and Java-serialized values as one file per key under a single directory, and
 * creates that directory when the cache is built if it is missing. Each read and write builds a
 * new QuickFile for the key and delegates to it. An IOException is turned into false or null, so
 * callers never see checked exceptions. JSON values are converted with the Gson returned by
 * GsonUtil.createGson() and then stored as plain text.
 */
package com.dw.core.utils.filecache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dw.babytime.util.GsonUtil;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class FileLocalCache {
    private final File directory;

    public FileLocalCache(String directory) {
        this(new File(directory));
    }

    public FileLocalCache(File directory) {
        this.directory = directory;
        // A null directory skips creation. A failed mkdirs only logs, and a later write tries
        // again through QuickFile's own parent-directory check.
        if (this.directory != null && !this.directory.exists()) {
            if (!this.directory.mkdirs()) {
                Log.w("FileLocalCache", "mkdirs failed: " + directory.getAbsolutePath());
            }
        }
    }

    public boolean saveCache(String key, String value) {
        try {
            // QuickFile.writeString writes nothing for null or empty text, so in that case this
            // still returns true and any earlier file is left as it was.
            getCacheFile(key).writeString(value);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Nullable
    public String readCache(String key) {
        try {
            return getCacheFile(key).readString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    public boolean saveJsonObjCache(String key, Object obj) {

        try {
            String content = GsonUtil.createGson().toJson(obj);

            return saveCache(key, content);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public <T> T readJsonObjCache(String key, Class<T> type) {
        try {

            String content = getCacheFile(key).readString();
            return GsonUtil.createGson().fromJson(content, type);
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean saveObjCache(String key, Serializable obj) {
        try {
            getCacheFile(key).writeObject(obj);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public <T extends Serializable> T readObjCache(String key, Class<T> type) {
        try {
            return getCacheFile(key).readObject(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private QuickFile getCacheFile(String key) {
        // The key becomes a file name relative to the directory, so a key such as "a/b" lands in
        // subdirectory a, which the write path creates when needed.
        return new QuickFile(directory, key);
    }
}

/*
 * Maps each key to a file in one folder, named by the MD5 generator, and writes bitmaps as JPEG at
 * quality 90. save writes to a sibling .tmp file and renames it only after compress succeeds. If
 * compress or the rename fails, the temp file is deleted.
 */
package com.dw.babytime.mediapicker.cache;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Disk cache: one file per key in a folder, named by the MD5 of the key, the bitmap kept as JPEG.
 */
public class BaseDiskCache implements IDiskCache {
    private static final String TEMP_IMAGE_POSTFIX = ".tmp";
    private final File cacheDir;
    private final IFileNameGenerator fileNameGenerator = new MD5FileNameGenerator();

    public BaseDiskCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public File get(String key) {
        return getFile(key);
    }

    private File getFile(String key) {
        String fileName = fileNameGenerator.generator(key);
        // Each lookup creates the folder if it is missing, so the cache keeps working after the
        // folder is removed; a failed mkdirs is ignored.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, fileName);
    }

    @Override
    public boolean save(String key, Bitmap bitmap, boolean replace) throws IOException {
        File imageFile = getFile(key);
        // An existing file counts as saved unless replace is set.
        if (imageFile.exists() && !replace) {
            return true;
        }
        File tmpFile = new File(imageFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile));
        boolean savedSuccessfully = false;
        try {
            savedSuccessfully = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            // The stream is closed before the rename so the buffered bytes reach the file first.
            // If compress throws, the stream still closes and the temp file is deleted before the
            // exception leaves.
            os.close();
            if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }
        return savedSuccessfully;
    }

    @Override
    public boolean remove(String key) {
        return getFile(key).delete();
    }

    @Override
    public void clear() {
        // Deletes only the folder's direct entries; a null folder or a failed listing does
        // nothing.
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }
}

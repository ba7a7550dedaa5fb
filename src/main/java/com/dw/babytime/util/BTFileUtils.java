/*
 * File helpers built on the core FileUtils. They delete by first renaming into
 * FileConfig.getDeleteFilePath() and copy LocalFileData sources to their targets. They also format
 * sizes in megabytes and trim two caches on BTExecutorService threads. checkChapterFileCacheSize
 * clears the music chapter cache once it passes 100 MB. clearFileCache removes top-level entries
 * of the files cache once it passes 1024 MB, stopping at 512 MB. Static boolean flags stop a
 * second cleanup from being queued while one is running.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.FileConfig;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.core.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class BTFileUtils extends FileUtils {
    /**
     * Renames the file into the delete directory under a millisecond timestamp name, then deletes
     * it there. The result reflects only the rename, not the delete, and a null or empty path or a
     * missing file returns false.
     */
    public static boolean deleteFile(String filePath) {
        if (filePath == null || filePath.equals("")) {
            return false;
        }
        boolean result = false;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                //rename
                File deleteFile = new File(FileConfig.getDeleteFilePath() + System.currentTimeMillis());
                result = file.renameTo(deleteFile);

                deleteFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void deleteFile(LocalFileData fileData) {
        if (fileData != null) {
            deleteFile(fileData.getFilePath());
        }
    }

    /**
     * Works depth-first: subfolders recurse, and each regular file is renamed into the delete
     * directory and removed. Finally the folder itself is renamed and removed the same way.
     */
    public static void deleteFolder(File folder) {
        if (folder != null && folder.exists() && folder.isDirectory()) {
            //rename
            try {
                File[] files = folder.listFiles();
                if (files != null) {
                    int count = files.length;
                    for (int i = 0; i < count; i++) {
                        if (files[i].isDirectory()) {
                            deleteFolder(files[i]);
                        } else {
                            File deleteFile = new File(FileConfig.getDeleteFilePath() + System.currentTimeMillis());
                            File file = files[i];
                            file.renameTo(deleteFile);

                            deleteFile.delete();
                        }
                    }
                }
                File deleteFile = new File(FileConfig.getDeleteFilePath() + System.currentTimeMillis());
                folder.renameTo(deleteFile);

                deleteFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same walk as deleteFolder, but the folder itself is kept; only its contents are removed.
     */
    public static void deleteFolderFiles(File folder) {
        if (folder != null && folder.exists() && folder.isDirectory()) {
            //rename
            try {
                File[] files = folder.listFiles();
                if (files != null) {
                    int count = files.length;
                    for (int i = 0; i < count; i++) {
                        if (files[i].isDirectory()) {
                            deleteFolder(files[i]);
                        } else {
                            File deleteFile = new File(FileConfig.getDeleteFilePath() + System.currentTimeMillis());
                            File file = files[i];
                            file.renameTo(deleteFile);

                            deleteFile.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies srcFilePath to filePath after creating the parent directory. It copies when the
     * target is missing, or when the source is non-empty and the lengths differ. Example: a
     * 2048-byte source over a 1024-byte target is copied, but over a 2048-byte target it is
     * skipped. Failures, including a missing source, end silently.
     */
    public static void copyFile(LocalFileData fileData) {
        if (fileData != null) {
            String filePath = fileData.getFilePath();
            String srcFilePath = fileData.getSrcFilePath();
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(srcFilePath)) {
                return;
            }
            String parentPath = getParentFilePath(filePath);
            File dp = new File(parentPath);
            if (!dp.exists()) {
                dp.mkdirs();
            }
            try {
                File srcFile = new File(srcFilePath);
                if(!srcFile.exists()) {
                    return;
                }
                File targetFile = new File(filePath);
                if (!targetFile.exists()) {
                    copyFile(srcFile, targetFile);
                } else if (srcFile.length() > 0
                        && targetFile.length() != srcFile.length()) {
                    copyFile(srcFile, targetFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as copyFile(LocalFileData), but a false result from the byte copy becomes an
     * IOException. Empty paths or a missing source still return without error.
     */
    public static void copyFileThrowException(LocalFileData fileData) throws IOException {
        if (fileData != null) {
            String filePath = fileData.getFilePath();
            String srcFilePath = fileData.getSrcFilePath();
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(srcFilePath)) {
                return;
            }
            String parentPath = getParentFilePath(filePath);
            File dp = new File(parentPath);
            if (!dp.exists()) {
                dp.mkdirs();
            }
            File srcFile = new File(srcFilePath);
            if(!srcFile.exists()) {
                return;
            }
            File targetFile = new File(filePath);
            if (!targetFile.exists()) {
                if (!copyFile(srcFile, targetFile)) {
                    throw new IOException("copyFile error");
                }
            } else if (srcFile.length() > 0
                    && targetFile.length() != srcFile.length()) {
                if (!copyFile(srcFile, targetFile)) {
                    throw new IOException("copyFile error");
                }
            }
        }
    }

    /**
     * Re-exposes the module's MediaType under this class so callers can reach it through
     * BTFileUtils.
     */
    public static class MediaType extends com.dw.btime.module.qbb_fun.utils.FileUtils.MediaType {

    }

    public static int getMediaType(String path) {
        return com.dw.btime.module.qbb_fun.utils.FileUtils.getMediaType(path);
    }

    /**
     * Copies src over dst; false when the copy fails (a partial dst is removed).
     */
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        try {
            in = new java.io.FileInputStream(src);
            out = new java.io.FileOutputStream(dst);
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removing dst on error means a failed copy does not leave a truncated target at the
            // destination path.
            dst.delete();
            return false;
        } finally {
            Utils.closeSilently(in);
            Utils.closeSilently(out);
        }
    }


    /**
     * Returns null below 1 MB. Otherwise m is the whole megabytes and k counts 100,000-byte steps
     * of the remainder. Example: 1,572,864 bytes gives m = 1, remainder 524,288 and k = 5, passed
     * as "1" and "5" to the format string.
     */
    public static String calSize(Context context, long size) {
        if (size < 1024 * 1024) {
            return null;
        } else {
            long m = size / (1024 * 1024);
            size = size - m * 1024 * 1024;
            long k = size / 100000;
            return context.getResources().getString(R.string.str_file_size_unit_mb, String.valueOf(m), String.valueOf(k));
        }
    }

    /**
     * Set before the cleanup task is queued and cleared by that task, so calls made during a
     * running cleanup return early.
     */
    private static boolean chapterCacheCleaning = false;
    /**
     * Sums the lengths of the top-level entries in FileConfig.BBMUSIC_CACHE, without walking into
     * subfolders. Above 100 whole megabytes it clears the folder's contents on a background
     * thread.
     */
    public static void checkChapterFileCacheSize() {
        final File cacheDir = new File(FileConfig.BBMUSIC_CACHE);
        long totalSize = 0;
        try {
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    File file;
                    for (File file1 : files) {
                        file = file1;
                        if (file != null) {
                            if (file.exists()) {
                                totalSize += file.length();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer division floors the size: 100.9 MB gives sizeM 100 and triggers nothing, so
        // cleanup needs at least 101 MB.
        long sizeM = totalSize / 1024 / 1024;
        BTLog.d("BTFileUtils", "checkChapterFileCacheSize: " + totalSize + ", sizeM : " + sizeM);
        if (sizeM > 100) {
            if (chapterCacheCleaning) {
                return;
            }
            chapterCacheCleaning = true;
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    deleteFolderFiles(cacheDir);
                    chapterCacheCleaning = false;
                }
            });
        }

    }


    private static boolean fileCacheClearing = false;
    public static void clearFileCache() {
        if (fileCacheClearing) {
            return;
        }
        fileCacheClearing = true;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTLog.start();
                File fileRoot = new File(FileConfig.getFilesCachePath());
                // The filter tests dir, which is the folder being listed, so any entry named
                // bbmusic is skipped and every other entry is kept.
                File[] list = fileRoot.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        //不删除音乐字典文件夹
                        return (dir.isFile() || (dir.isDirectory() && !name.equals("bbmusic")));
                    }
                });
                if (list != null && list.length > 0) {
                    float allFileSize = 0;
                    for (File tmpFile : list) {
                        if (tmpFile == null) {
                            continue;
                        }
                        // Sizes are summed into a float, with folders measured recursively by
                        // getFolderSize.
                        allFileSize += tmpFile.isDirectory() ? getFolderSize(tmpFile) : tmpFile.length();
                    }
                    BTLog.d("CLEAR_FILE", " allFileSize = " + allFileSize + " M");
                    // Cleanup starts above 1024 MB and deletes entries in listing order,
                    // subtracting each deleted size until the total is at most 512 MB. Example:
                    // 1500 MB with first entries of 700 MB and 400 MB leaves 800 MB, then 400 MB,
                    // and the loop stops.
                    if (allFileSize / 1024 / 1024 > 1024) {
                        for (File tmpFile : list) {
                            if (tmpFile == null) {
                                continue;
                            }
                            // Measured before deleting, since the entry no longer has a size once
                            // it is gone.
                            long length = getFileOrFolderSize(tmpFile);
                            boolean deleted = deleteFileOrFolder(tmpFile);
                            if (deleted) {
                                BTLog.d("CLEAR_FILE", "tmpFile = " + tmpFile.getName());
                                allFileSize -= length;
                            }
                            float currentFileSize = allFileSize / 1024 / 1024;
                            BTLog.d("CLEAR_FILE", "current allFileSize = " + currentFileSize + " M");
                            if (currentFileSize <= 512) {
                                BTLog.d("CLEAR_FILE", "allFileSize <=512 M ,stop delete");
                                break;
                            }
                        }
                    }
                }
                // Reset at the end of the task so a later call can queue a new clear.
                fileCacheClearing = false;
                BTLog.cost("clearCacheFile");
            }
        });
    }

    private static long getFileOrFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        return file.isDirectory() ? getFolderSize(file) : file.length();
    }

    /**
     * Recursively sums file lengths below folder; a folder whose listFiles returns null or empty
     * counts as 0.
     */
    private static long getFolderSize(File folder) {
        if (folder == null) {
            return 0;
        }
        long size = 0;
        File[] list = folder.listFiles();
        if (list != null && list.length > 0) {
            for (File file : list) {
                if (file == null) {
                    continue;
                }
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }


}

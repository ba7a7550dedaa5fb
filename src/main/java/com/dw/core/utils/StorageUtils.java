/*
 * Finds cache directories and reports on external and internal storage. getCacheDirectory prefers
 * the external app cache when storage is mounted and write permission is granted. It then falls
 * back to Context.getCacheDir and finally to a path built from the package name. Writability is
 * tested by creating and deleting a probe file in a hidden ".bt" folder, under a shared lock.
 * Sizes come from StatFs, which multiplies block size by block count. checkSDCardFull calls
 * getSDAvailableStore, which calls isSDCardValid, then hasStorage(true), then the write probe, so
 * every fullness check writes to disk.
 */
package com.dw.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * @desc 本地存储工具
 */
public class StorageUtils {

    /**
     * One static lock guards directory creation and the probe's delete-create-delete sequence, so
     * concurrent probes cannot delete each other's file in the middle of a check.
     */
    private static final Object probeLock = new Object();

    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * <i>("/Android/data/[app_package_name]/cache")</i> if card is mounted and app has appropriate permission. Else -
     * Android defines cache directory on device's file system.
     *
     * @param context       Application context
     * @param preferExternal Whether prefer external location for cache
     * @return Cache {@link File directory}.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        // Starts as an empty string, so if the call throws, the state never equals MEDIA_MOUNTED
        // and the internal cache is used.
        String extStorageState = "";
        try {
            extStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException | IncompatibleClassChangeError e) { //NOSONAR
        }
        File appCacheDir = null;
        // Because of short-circuit evaluation, the permission check runs only when external
        // storage is preferred and mounted.
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(extStorageState) && hasWriteExternalPermission(context)) {
            appCacheDir = getExternalAppCacheDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        // Last fallback. For package a.b this gives "/data/data/a.b/cache/". The directory is not
        // created here.
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * 获取指定名称的存储路径
     */
    public static File getIndividualCacheDirectory(Context context, String name) {
        File cacheDir = getCacheDirectory(context, true);
        File individualDir = new File(cacheDir, name);
        // If the named subdirectory neither exists nor can be created, the shared cache directory
        // itself is returned, and the caller cannot tell the two cases apart.
        if (individualDir.exists() || individualDir.mkdir()) {
            cacheDir = individualDir;
        }
        return cacheDir;
    }

    private static File getExternalAppCacheDirectory(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            // A null result lets getCacheDirectory fall back to the internal cache.
            if (!appCacheDir.mkdirs()) {
                return null;
            }
            try {
                // The .nomedia marker is written only when the directory is newly created. If it
                // fails, the error is logged and the directory is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return appCacheDir;
    }

    private static boolean hasWriteExternalPermission(Context context) {
        // checkCallingOrSelfPermission also grants when an IPC caller holds the permission, not
        // only this app.
        return (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Performs a write probe in the ".bt" folder of the external storage, creating the folder if needed,
     * to check that files can be created there.
     *
     * @return True if the external storage is writable, false otherwise.
     */
    private static boolean isExternalStorageWritable() {
        String dir = Environment.getExternalStorageDirectory().toString()
                + "/.bt";
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
            synchronized (probeLock) {
                // mkdirs returns false if another thread has just created the folder, so
                // isDirectory is checked again before the probe is treated as failed.
                if (!dirFile.mkdirs() && !dirFile.isDirectory()) {
                    return false;
                }
            }
        }

        File probeFile = new File(dir, ".probe");
        try {
            synchronized (probeLock) {
                // createNewFile returns false when the file already exists, so a stale probe is
                // removed first. Otherwise the check would fail even on writable storage.
                if (probeFile.exists()) {
                    probeFile.delete();
                }
                if (!probeFile.createNewFile()) {
                    return false;
                }
                // The probe is deleted right after creation, so a successful check leaves only the
                // empty ".bt" folder behind.
                probeFile.delete();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 判断外部存储是否就绪.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        try {
            String state = Environment.getExternalStorageState();

            // Outcomes: mounted and write needed runs the write probe; mounted and read-only
            // access gives true; read-only media with read access gives true; any other state or
            // any exception gives false.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (requireWriteAccess) {
                    return isExternalStorageWritable();
                }
                return true;
            } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查SD卡是否有效且存在
     */
    public static boolean isSDCardValid() {
        return hasStorage(true);
    }

    /**
     * 获取手机内部存储空间大小
     *
     * @return 大小, Byte 为单位
     */
    public static long getRomTotalSize() {
        try {
            File path = Environment.getDataDirectory();

            // Return values are 0 for a missing path or any other exception, and -1 when StatFs
            // rejects the path.
            if (path == null) {
                return 0;
            }

            StatFs stat;

            try {
                stat = new StatFs(path.getPath());
            } catch (IllegalArgumentException e) {
                return -1;
            }

            long blockSize;
            long blockCount;

            // The long getters exist from API 18 (JELLY_BEAN_MR2). On older APIs the int values
            // are widened into long variables, so 4096 × 3,000,000 gives 12,288,000,000 without
            // int overflow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                blockCount = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                blockCount = stat.getBlockCount();
            }

            return blockSize * blockCount;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取SD卡的剩余空间
     *
     * @return -1 表示存储卡无效
     */
    public static long getSDAvailableStore() {
        // -1 is returned whenever the card check fails, including when the write probe fails on
        // mounted storage.
        long sdSize = -1;
        if (isSDCardValid()) {
            File rootDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(rootDir.getPath());
            long blockSize;
            long availCount;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = sf.getBlockSizeLong();
                availCount = sf.getAvailableBlocksLong();
            } else {
                blockSize = sf.getBlockSize();
                availCount = sf.getAvailableBlocks();
            }

            sdSize = availCount * blockSize;
        }
        return sdSize;
    }

    /**
     * The Constant MIN_SDCARD_STORE_SIZE.
     */
    private final static long MIN_SDCARD_STORE_SIZE = 100 * 1024 * 1024;

    /**
     * 检查SD卡是否存储空间不足
     */
    public static boolean checkSDCardFull() {
        long size = getSDAvailableStore();
        // "Full" means at most 104,857,600 bytes (100 MiB) are available. Exactly that amount
        // counts as full, and so does the -1 returned for an invalid card.
        return !(size > MIN_SDCARD_STORE_SIZE);
    }
}

/*
 * Derives the app's storage paths once: a hidden .bt directory under the external storage root,
 * with log and files directories beneath it.
 */
package com.dw.btime.engine;

import android.os.Environment;

import java.io.File;

/**
 * 某些路径统一让某一个地方进行配置和处理
 */
public class BaseConfig {
    /**
     * Computed when the class first loads; the directories are only named here, not created.
     */
    public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String CACHE_DIR = new File(SDCARD_DIR, ".bt").getPath();
    public static final String LOG_DIR = new File(CACHE_DIR, "log").getPath();
    public static final String FILES_CACHE_DIR = new File(CACHE_DIR, "files").getPath();

    public static String getFilesCachePath() {
        return FILES_CACHE_DIR;
    }
}

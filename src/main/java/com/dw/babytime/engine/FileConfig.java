/*
 * Builds a fixed set of storage paths as static strings, resolved once when the class loads, from
 * the external storage root and the public DCIM folder. Most paths sit under a hidden app folder
 * on external storage, where a "files" subfolder groups per-feature caches; photo and video output
 * goes to a folder under DCIM. The getters return these precomputed strings, and no method here
 * creates any directory.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileConfig {
    /**
     * All three minimum sizes are 1024 bytes (1 KiB).
     */
    public final static long MIN_FILE_SIZE = 1024;
    public final static long MIN_VIDEO_FILE_SIZE = 1024;
    public final static long MIN_AUDIO_FILE_SIZE = 1024;

    /**
     * Read once, during class initialization; because the field is final, later changes in storage
     * state are not picked up.
     */
    public static final String SDCARD_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    /**
     * The dot-prefixed name is treated as hidden by conventional file listings; with a root of
     * /storage/emulated/0 this gives /storage/emulated/0/.com.dw.babytime.
     */
    public static final String CACHE_DIR = new File(SDCARD_DIR,
            ".com.dw.babytime").getPath();

    public static final String LOG_DIR = new File(CACHE_DIR, "log").getPath();

    /**
     * Parent folder for the per-feature caches below, for example CACHE_DIR/files/sns or
     * CACHE_DIR/files/exo.
     */
    public static final String FILES_CACHE_DIR = new File(CACHE_DIR, "files")
            .getPath();

    public static final String CAMERA_DIR = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath();

    public static final String SAVE_DIR = new File(CAMERA_DIR, "qbb6")
            .getPath();
    public static final String VIDEO_DIR = new File(CAMERA_DIR, "qbb6")
            .getPath();

    public static final String EXO_FILE_DIR = new File(FILES_CACHE_DIR, "exo")
            .getPath();
    /**
     * File resolves the multi-segment child string as nested folders, giving
     * CACHE_DIR/upload_tmp/act.
     */
    public static final String UPLOAD_ACT_DIR = new File(CACHE_DIR,
            "upload_tmp/act").getPath();

    public static final String UPLOAD_PREGNANT_DIR = new File(CACHE_DIR,
            "upload_tmp/preg").getPath();

    public static final String CAPTURE_TEMP_DIR = new File(CACHE_DIR,
            "capture").getPath();

    public static final String VIDEO_CAPTURE_TEMP_DIR = new File(CACHE_DIR,
            "capture/video").getPath();

    public static final String DELETE_CACHE_DIR = new File(FILES_CACHE_DIR,
            "delete").getPath();
    public static final String SNS_FILES_DIR = new File(FILES_CACHE_DIR, "sns")
            .getPath();
    public static final String MARKET_FILES_DIR = new File(FILES_CACHE_DIR,
            "market").getPath();
    public static final String LITVIEWS_FILES_DIR = new File(FILES_CACHE_DIR,
            "litnews").getPath();

    public static final String FEEDBACK_FILES_DIR = new File(FILES_CACHE_DIR,
            "feedback").getPath();

    public static final String PREGNENT_FILES_DIR = new File(FILES_CACHE_DIR,
            "preg").getPath();

    public static final String AD_BANNER_FILES_DIR = new File(FILES_CACHE_DIR,
            "adBanner").getPath();

    public static final String USER_MSG_FILES_DIR = new File(FILES_CACHE_DIR,
            "usermsg").getPath();
    public static final String UPLOAD_IM_DIR = new File(CACHE_DIR,
            "upload_tmp/im").getPath();

    public static final String IDEA_CACHE = new File(FILES_CACHE_DIR, "idea")
            .getPath();

    public static final String BBMUSIC_CACHE = new File(FILES_CACHE_DIR,
            "bbmusic").getPath();

    public static final String UPGRADE_CACHE = new File(FILES_CACHE_DIR,
            "upgrade").getPath();

    public static final String AD_SCREEN_DIR = new File(FILES_CACHE_DIR,
            "ad_screen").getPath();

    public static String getFilesCachePath() {
        return FILES_CACHE_DIR;
    }

    public static String getCaptureTempPath() {
        return CAPTURE_TEMP_DIR;
    }

    public static String getUploadActPath() {
        return UPLOAD_ACT_DIR;
    }

    public static String getUploadPregnantPath() {
        return UPLOAD_PREGNANT_DIR;
    }

    public static String getSnsFilePath() {
        return SNS_FILES_DIR;
    }

    public static String getDeleteFilePath() {
        return DELETE_CACHE_DIR;
    }

    public static String getMarketAppCachePath() {
        return MARKET_FILES_DIR;
    }

    public static String getLitNewsCachePath() {
        return LITVIEWS_FILES_DIR;
    }

    public static String getFeedbackCachePath() {
        return FEEDBACK_FILES_DIR;
    }

    public static String getAdBannerCachePath() {
        return AD_BANNER_FILES_DIR;
    }

    public static String getVideoPath() {
        return VIDEO_DIR;
    }

    public static String getPregnentCachePath() {
        return PREGNENT_FILES_DIR;
    }

    public static String getIdeaCachePath() {
        return IDEA_CACHE;
    }

    /**
     * Mutable and null until getUploadTmpFileDir fills it; not final, so any caller may overwrite
     * it.
     */
    public static String UPLOAD_TMP_FILE_DIR;

    public static String getUploadTmpFileDir(Context context) {

        // TextUtils.isEmpty treats null and "" alike, so the lookup runs only while the field is
        // unset and a context is supplied; once a value is stored, later calls skip it.
        if (TextUtils.isEmpty(UPLOAD_TMP_FILE_DIR) && context != null) {
            try {
                // getExternalFilesDir can return null when external storage is unavailable; the
                // resulting NullPointerException is caught with any other exception, which leaves
                // the field unset so a later call tries again.
                UPLOAD_TMP_FILE_DIR = context.getExternalFilesDir("")
                        .getAbsolutePath();
            } catch (Exception e) {
                // external files dir unavailable; ignored
            }
        }
        return CACHE_DIR;
    }

    public static String getUploadImPath() {
        return UPLOAD_IM_DIR;
    }

}

/*
 * Static front for image and file URL lookups that hands each call to the ImageUrlImpl instance
 * fetched once when the class loads. It also builds the local cache path for an audio item. The
 * URL arrays come back from ImageUrlImpl unchanged.
 */
package com.dw.babytime.util;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.library.LibAudio;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;

import java.util.Locale;

public class ImageUrlUtil {
    private static ImageUrlImpl imageUrlImpl;
    public final static String SMALLER = "smaller";
    public final static String LARGER = "larger";
    public final static String RIGHT = "right";

    static {
        imageUrlImpl = ImageUrlImpl.getInstance();
    }

    public static String getAudioCacheFilename(LibAudio audio) {
        // Returns null unless the audio object and its id, secret and url are all non-null.
        if (audio != null
                && audio.getId() != null
                && audio.getSecret() != null
                && audio.getUrl() != null) {
            String urlName = audio.getUrl();
            int pos = urlName.lastIndexOf("/");
            // The URL must contain a slash, and the filename is the text after the last one. With
            // id 7, secret "s" and url "x/y/b.mp3" the name is "/7_s_b.mp3", which
            // getFileCacheFullPath turns into the full path.
            if (pos < 0) {
                return null;
            }

            String filename = urlName.substring(pos + 1, urlName.length());
            return ImageUrlImpl.getFileCacheFullPath(null,
                String.format(Locale.getDefault(), "/%d_%s_%s", audio
                        .getId(), audio.getSecret(), filename));
        } else {
            return null;
        }
    }

    public static String[] getFileUrl(FileData file) {
        return imageUrlImpl.getFileUrl(file);
    }

    public static String[] getFitInImageUrl(FileData urlObj, int width,
                                                     int height, boolean crop,
                                                     boolean usePixelRatio) {
        return imageUrlImpl.getFitInImageUrl(urlObj, width, height, crop, usePixelRatio);
    }

    public static String[] getFitinImageUrl(FileData urlObj, int width,
                                                     int height, boolean crop) {
        return imageUrlImpl.getFitInImageUrl(urlObj, width, height, crop, false);
    }

    /**
     * 拿大图片链接
     */
    public static String[] getLargeImageUrl(FileData urlObj) {
        // Passes width 0, height 0, crop false and no pixel ratio.
        return getFitinImageUrl(urlObj, 0, 0, false);
    }

    /**
     * 更新文件配置
     */
    public static void getFileConfig() {
        // Despite its name this returns nothing; it asks FarmMgr to refresh its file
        // configuration.
        FarmMgr.getInstance().updateFileConfig();
    }
}

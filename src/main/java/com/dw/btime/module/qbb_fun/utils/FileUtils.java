/*
 * Extends the core FileUtils with a coarse media classification that maps a path's extension to an
 * image, video, audio or unknown constant.
 */
package com.dw.btime.module.qbb_fun.utils;

public class FileUtils extends com.dw.core.utils.FileUtils {
    /**
     * getMediaType returns only UNKNOWN, IMAGE, AUDIO or VIDEO; MEDIA is never produced by it.
     */
    public static class MediaType {
        public static final int UNKNOWN = 0; // 未知格式
        public static final int IMAGE = 1;   // 图片
        public static final int AUDIO = 2;
        public static final int VIDEO = 3;
        public static final int MEDIA = 4;
    }

    public static int getMediaType(String path) {
        if (path == null || path.equals("")) return MediaType.UNKNOWN;
        int type = MediaType.UNKNOWN;
        String ext = getFileType(path);
        // Lowercasing makes the match case-insensitive, so "A.JPG" is classed as IMAGE. The
        // comparisons expect a dot-prefixed extension.
        if (ext != null) ext = ext.toLowerCase();

        if (ext != null) {
            if (".jpg".equals(ext) || ".bmp".equals(ext)
                    || ".png".equals(ext) || ".gif".equals(ext)
                    || ".jpeg".equals(ext) || ".webp".equals(ext)) {
                type = MediaType.IMAGE;
            } else if (".mp4".equals(ext) || ".3gpp".equals(ext)
                    || ".3gp".equals(ext) || ".3gpp2".equals(ext)
                    || ".ext-mp4".equals(ext) || ".MOV".equals(ext)
                    || ".mov".equals(ext) || ".3g2".equals(ext)) {
                type = MediaType.VIDEO;
            } else if (".mp3".equals(ext) || ".m4a".equals(ext)
                    || ".aac".equals(ext) || ".amr".equals(ext)) {
                type = MediaType.AUDIO;
            }
        }
        return type;
    }
}

/*
 * Lists each supported file extension with its numeric type code, thumbnail extension and file and
 * thumbnail content types, and maps a type code back to its entry. Codes are 1xxx for photos, 2xxx
 * for video and 3xxx for audio.
 */
package com.dw.btime.dto.file.enums;

public enum FileTypeEnum {
    VIDEO_3GP(".3gp", 2003, ".jpg", "video/3gp", "image/jpg"),
    VIDEO_3GPP(".3gpp", 2002, ".jpg", "video/3gpp", "image/jpg"),
    AUDIO_ACC(".acc", 3003, ".jpg", "audio/acc", "image/jpg"),
    AUDIO_AMR(".amr", 3004, ".jpg", "audio/amr", "image/jpg"),
    PHOTO_BMP(".bmp", 1002, ".jpg", "image/bmp", "image/jpg"),
    PHOTO_GIT(".gif", 1004, ".jpg", "image/jpg", "image/jpg"),
    PHOTO_JPG(".jpg", 1001, ".jpg", "image/jpg", "image/jpg"),
    /**
     * Same extension and content types as PHOTO_JPG; only type code 1005 distinguishes it.
     */
    PHOTO_LIVE_PHOTO(".jpg", 1005, ".jpg", "image/jpg", "image/jpg"),
    AUDIO_M4A(".m4a", 3002, ".jpg", "audio/m4a", "image/jpg"),
    VIDEO_MOV(".mov", 2004, ".jpg", "video/mov", "image/jpg"),
    AUDIO_MP3(".mp3", 3001, ".jpg", "audio/mp3", "image/jpg"),
    VIDEO_MP4(".mp4", 2001, ".jpg", "video/mp4", "image/jpg"),
    /**
     * Only PNG keeps its own format for the thumbnail; every other entry uses a .jpg thumbnail
     * with image/jpg.
     */
    PHOTO_PNG(".png", 1003, ".png", "image/png", "image/png"),
    PHOTO_WEBP(".webp", 1006, ".jpg", "image/webp", "image/jpg");

    private String ext;
    private Integer fileType;
    private String thumbExt;
    private String fileContentType;
    private String thumbContentType;

    public String getExt() {
        return ext;
    }

    /**
     * Setters alter the single shared enum instance, so a change is visible everywhere that
     * constant is used.
     */
    public void setExt(String ext) {
        this.ext = ext;
    }


    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }


    public String getThumbExt() {
        return thumbExt;
    }

    public void setThumbExt(String thumbExt) {
        this.thumbExt = thumbExt;
    }


    public String getFileContentType() {
        return fileContentType;
    }

    public void setFileContentType(String fileContentType) {
        this.fileContentType = fileContentType;
    }


    public String getThumbContentType() {
        return thumbContentType;
    }

    public void setThumbContentType(String thumbContentType) {
        this.thumbContentType = thumbContentType;
    }

    FileTypeEnum(String ext, Integer fileType, String thumbExt, String fileContentType, String thumbContentType) {
        this.ext = ext;
        this.fileType = fileType;
        this.thumbExt = thumbExt;
        this.fileContentType = fileContentType;
        this.thumbContentType = thumbContentType;
    }


    /**
     * Scans values() in declaration order and returns the first entry whose code equals the
     * argument; codes are all distinct, so for example 1003 yields PHOTO_PNG with .png thumbnails.
     */
    public static FileTypeEnum getFileTypeEnumByFileType(Integer integer) {
        for (FileTypeEnum fte : FileTypeEnum.values()) {
            if(fte.getFileType().equals(integer)) {
                return fte;
            }
        }
        // Reached for an unknown code and also for null, since equals(null) is false for every
        // entry.
        throw new RuntimeException("未找到文件类型");
    }
}

/*
 * Holds the per-file state of a local media item being uploaded. That state covers source paths,
 * the fid and secret identifiers, image or video dimensions, retry counters, an upload status code
 * and optional video trim settings. Most fields are boxed types behind plain getters and setters,
 * so a field that was never set reads back as null rather than zero. Apart from storing values,
 * getExistFilePath picks between two paths by checking the disk, the pid and aid accessors both
 * map onto actid, and isOriQuality folds two fields into one original-quality check.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import com.dw.btime.dto.commons.ICommons;

import java.io.File;

/**
 * Only isActivity and bid are primitives here, so callers must handle null from every other getter
 * before unboxing.
 */
public class LocalFileData {
    /**
     * Integer codes kept in the status field through setStatus; this class stores any integer
     * given and never checks it against these values.
     */
    public static class FileUploadStatus {
        public static final int BTFS_WAITTING = 0;
        public static final int BTFS_CREATED = 1;
        public static final int BTFS_UPLOADING = 2;
        public static final int BTFS_UPLOADED = 3;
        public static final int BTFS_FAILED = 4;
        public static final int BTFS_CALLING_UPLOADED = 5;
        public static final int BTFS_RESIZED = 6;
        public static final int BTFS_RESIZING = 7;
    }
    /**
     * Integer codes for the videoMode field; like the status codes, they are stored without
     * validation.
     */
    public static class VideoMode {
        public static final int MODE_CAPTURE = 1;
        public static final int MODE_GALLERY = 2;
        public static final int MODE_BAOPAI = 3;
        public static final int MODE_VIDEO_IM = 4;
        public static final int MODE_VIDEO_COMMUNITY = 5;
        public static final int MODE_VIDEO_BBSTORY = 6;
    }
    /**
     * actid backs three accessor pairs (Actid, Pid and Aid), so setting a pid overwrites any aid
     * and the other way round.
     */
    private Long actid;
    private Integer itemIndex;
    private Integer fileType;
    private String filePath;
    private Long fid;
    private String secret;
    private String serverHost;
    /**
     * uploadRetries and uploadRetriesInAll are separate counters that this class never increments
     * or resets; callers own their updates.
     */
    private Integer uploadRetries;
    private Integer status;
    private Integer width;
    private Integer height;
    private Integer duration;
    private String farm;
    private Integer uploadRetriesInAll;
    private String uploadTmpPath;
    /**
     * original fid and secret info
     */
    private String oriSecret;
    /**
     * oriFid and oriFiledata sit beside oriSecret and are independent of fid and secret, so
     * setting one pair never changes the other.
     */
    private Long oriFid;
    private String oriFiledata;
    /**
     * the original path, used when filePath no longer exists
     */
    private String srcFilePath;
    /**
     * for activity usage
     */
    private boolean isActivity;
    private String actType;
    private long bid;
    private Integer downTryCount;
    private Boolean needwatermark;
    private String cloudUrl;
    private Integer loadState;
    private String adWaterMark;
    private Boolean selectOri;
    private Integer qualityType;

    /**
     * The trim and position values are stored exactly as given; no order such as start before end
     * or left before right is enforced here.
     */
    private Integer videoTrimScroll;
    private Integer videoTrimRight;
    private Integer videoTrimLeft;
    private Integer videoEndPos;
    private Integer videoStartPos;
    private Integer videoMode;

    public void setActType(String v) {
        this.actType = v;
    }

    public String getActType() {
        return actType;
    }

    public boolean isActivity() {
        return isActivity;
    }

    public void setIsActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long value) {
        this.bid = value;
    }


    public Integer getDownTryCount() {
        return downTryCount;
    }

    public void setDownTryCount(Integer value) {
        downTryCount = value;
    }

    public String getOriFiledata() {
        return oriFiledata;
    }

    public void setOriFiledata(String value) {
        oriFiledata = value;
    }

    public Integer getVideoTrimScroll() {
        return videoTrimScroll;
    }

    public void setVideoTrimScroll(Integer value) {
        videoTrimScroll = value;
    }

    public Integer getVideoTrimRight() {
        return videoTrimRight;
    }

    public void setVideoTrimRight(Integer value) {
        this.videoTrimRight = value;
    }

    public Integer getVideoTrimLeft() {
        return videoTrimLeft;
    }

    public void setVideoTrimLeft(Integer value) {
        this.videoTrimLeft = value;
    }

    public Integer getVideoEndPos() {
        return videoEndPos;
    }

    public void setVideoEndPos(Integer value) {
        this.videoEndPos = value;
    }

    public Integer getVideoStartPos() {
        return videoStartPos;
    }

    public void setVideoStartPos(Integer value) {
        this.videoStartPos = value;
    }

    public Integer getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(Integer value) {
        this.videoMode = value;
    }

    public Integer getUploadRetriesInAll() {
        return uploadRetriesInAll;
    }

    public void setUploadRetriesInAll(Integer value) {
        this.uploadRetriesInAll = value;
    }

    public String getOriSecret() {
        return oriSecret;
    }

    public void setOriSecret(String value) {
        this.oriSecret = value;
    }

    public Long getOriFid() {
        return oriFid;
    }

    public void setOriFid(Long value) {
        this.oriFid = value;
    }

    public String getUploadTempPath() {
        return uploadTmpPath;
    }

    public void setUploadTempPath(String value) {
        this.uploadTmpPath = value;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns filePath only when it is non-empty and names a file that exists right now; otherwise
     * it returns srcFilePath without any check, which may itself be null or gone. For example, if
     * "/cache/a.jpg" was deleted and srcFilePath is "/DCIM/a.jpg", the result is "/DCIM/a.jpg".
     */
    public String getExistFilePath() {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // exists() queries the file system on each call, so two calls can return different
            // paths if the file is deleted in between.
            if (file != null && file.exists()) {
                return filePath;
            }
        }
        return srcFilePath;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer value) {
        this.fileType = value;
    }

    public Long getFid() {
        return fid;
    }

    public void setFid(Long value) {
        this.fid = value;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String value) {
        this.secret = value;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String value) {
        this.serverHost = value;
    }

    public Integer getUploadRetries() {
        return uploadRetries;
    }

    public void setUploadRetries(Integer value) {
        this.uploadRetries = value;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer value) {
        this.status = value;
    }

    public Long getActid() {
        return actid;
    }

    public void setActid(Long value) {
        this.actid = value;
    }

    public Integer getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(Integer value) {
        this.itemIndex = value;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer v) {
        width = v;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer v) {
        height = v;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer v) {
        duration = v;
    }

    public String getFarm() {
        return farm;
    }

    public void setFarm(String v) {
        farm = v;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String v) {
        srcFilePath = v;
    }
    /**
     * There is no separate pid or aid field; these four methods delegate to setActid and getActid.
     */
    public void setPid(Long v){
        this.setActid(v);
    }public Long getPid(){
        return this.getActid();
    }
    public void setAid(Long v){
        this.setActid(v);
    }
    public Long getAid(){
        return this.getActid();
    }
    public Boolean getNeedwatermark() {
        return needwatermark;
    }

    public void setNeedwatermark(Boolean value) {
        this.needwatermark = value;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String value) {
        this.cloudUrl = value;
    }

    public Integer getLoadState() {
        return loadState;
    }

    public void setLoadState(Integer value) {
        this.loadState = value;
    }

    public String getAdWaterMark() {
        return adWaterMark;
    }

    public void setAdWaterMark(String value) {
        this.adWaterMark = value;
    }

    public Boolean getSelectOri() {
        return selectOri;
    }

    public void setSelectOri(Boolean v) {
        selectOri = v;
    }

    public Integer getQualityType() {
        return qualityType;
    }

    public void setQualityType(Integer v) {
        qualityType = v;
    }

    /**
     * Returns true when selectOri is TRUE or qualityType equals
     * ICommons.CLIENT_PHOTO_CONFIG_TYPE.ORIGIN. For example, selectOri null with qualityType
     * ORIGIN gives true, while selectOri false with qualityType null gives false.
     */
    public boolean isOriQuality() {
        // Both fields are boxed, so each null check must come before the unboxing comparison; a
        // field that was never set then counts as not selected instead of throwing
        // NullPointerException.
        if ((selectOri != null && selectOri) || (qualityType != null && qualityType == ICommons.CLIENT_PHOTO_CONFIG_TYPE.ORIGIN)) {
            return true;
        }
        return false;
    }

}

/*
 * Read-only metadata of an uploaded file: its id fid and an orgFid, a secret, type, size, width,
 * height and duration, GPS info as text, original and upload times, and extra info in FileExtInfo.
 * It exposes getters only, and every field may be null when unset.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;
import java.util.Date;

/**
 * An uploaded file: its id, secret, type, size and media details.
 */
public class FileData implements Serializable {
    private Integer duration;
    private FileExtInfo extInfo;
    private Long fid;
    private Integer fileType;
    /**
     * GPS info is a single String here, unlike the E6 integer pair of LocationData.
     */
    private String gpsInfo;
    private Integer height;
    private Long orgFid;
    private Date origTime;
    private String secret;
    private Long size;
    private Date uploadTime;
    private Integer width;

    public Integer getDuration() {
        return duration;
    }

    public FileExtInfo getExtInfo() {
        return extInfo;
    }

    public Long getFid() {
        return fid;
    }

    public Integer getFileType() {
        return fileType;
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public Integer getHeight() {
        return height;
    }

    public Long getOrgFid() {
        return orgFid;
    }

    public Date getOrigTime() {
        return origTime;
    }

    public String getSecret() {
        return secret;
    }

    public Long getSize() {
        return size;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public Integer getWidth() {
        return width;
    }
}

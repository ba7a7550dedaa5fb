/*
 * Serializable record tying a file id to extra detection data held as a raw JSON string, tagged
 * with the version of that JSON format.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

public class FileDataExt implements Serializable {
    private Long fid;

    /**
     * Stored as plain text, so any parsing into objects happens outside this class.
     */
    private String detectInfoJson;

    /**
     * json格式版本，与APIVERSION不完全一致
     */
    private String version;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getDetectInfoJson() {
        return detectInfoJson;
    }

    public void setDetectInfoJson(String detectInfoJson) {
        this.detectInfoJson = detectInfoJson;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

/*
 * Holds one filter entry as a mutable bean: ftId, title, thumbnail, default intensity,
 * filterAlgId, property file, and an AuthoringFilterPropertyExtend whose items list carries
 * further properties. Every field is a boxed or reference type, so each getter returns null for a
 * value that was never set. Callers must null-check defaultIntensity before unboxing it to an int.
 * Lists of these entries are carried by AuthoringFilterListRes.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

public class AuthoringFilter extends BaseObject {
    private Long ftId;
    private String title;
    private String thumbnail;
    private Integer defaultIntensity;
    private Long filterAlgId;
    private String propertyFile;
    private AuthoringFilterPropertyExtend extend;

    public Long getFtId() {
        return ftId;
    }

    public void setFtId(Long ftId) {
        this.ftId = ftId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getDefaultIntensity() {
        return defaultIntensity;
    }

    public void setDefaultIntensity(Integer defaultIntensity) {
        this.defaultIntensity = defaultIntensity;
    }

    public Long getFilterAlgId() {
        return filterAlgId;
    }

    public void setFilterAlgId(Long filterAlgId) {
        this.filterAlgId = filterAlgId;
    }

    public String getPropertyFile() {
        return propertyFile;
    }

    public void setPropertyFile(String propertyFile) {
        this.propertyFile = propertyFile;
    }

    public AuthoringFilterPropertyExtend getExtend() {
        return extend;
    }

    public void setExtend(AuthoringFilterPropertyExtend extend) {
        this.extend = extend;
    }
}

/*
 * Holds a share tag: a title, an inner URL, and boxed source and target codes.
 */
package com.dw.btime.dto.share;

import java.io.Serializable;

public class ShareTag implements Serializable {
    /**
     * These fields have no access modifier, so code in the same package can read and write them
     * directly, skipping the accessors.
     */
    String innerUrl;
    String title;
    Integer shareFrom;
    Integer shareTo;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getInnerUrl() {
        return innerUrl;
    }
    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }
    public Integer getShareFrom() {
        return shareFrom;
    }
    public void setShareFrom(Integer shareFrom) {
        this.shareFrom = shareFrom;
    }
    public Integer getShareTo() {
        return shareTo;
    }
    public void setShareTo(Integer shareTo) {
        this.shareTo = shareTo;
    }
}

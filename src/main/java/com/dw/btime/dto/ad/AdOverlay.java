/*
 * Holds one overlay ad's settings on top of AdBaseItem: mode, show interval, show duration,
 * maximum count, skip and enter counts, a JSON list string and an AdOverlayImg. All numeric fields
 * are Integer wrappers that may be null, and no method checks or relates them, so limits such as
 * maxCount are only data here.
 */
package com.dw.btime.dto.ad;

public class AdOverlay extends AdBaseItem {
    private Integer mode;
    private Integer showInterval;
    private Integer showDuration;
    private Integer maxCount;
    private String listJson;
    /**
     * imgUrl holds an AdOverlayImg object, not a URL string; listJson is separate text and is not
     * parsed into it here.
     */
    private AdOverlayImg imgUrl;

    private Integer skipCount;
    private Integer enterCount;

    public String getListJson() {
        return listJson;
    }

    public void setListJson(String listJson) {
        this.listJson = listJson;
    }

    public AdOverlayImg getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(AdOverlayImg imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public Integer getShowDuration() {
        return showDuration;
    }

    public void setShowDuration(Integer showDuration) {
        this.showDuration = showDuration;
    }

    public Integer getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(Integer showInterval) {
        this.showInterval = showInterval;
    }

    public Integer getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(Integer skipCount) {
        this.skipCount = skipCount;
    }

    public Integer getEnterCount() {
        return enterCount;
    }

    public void setEnterCount(Integer enterCount) {
        this.enterCount = enterCount;
    }
}

/*
 * Mutable holder pairing an Integer type code with an AdBanner and an AdOverlay. Setters do no
 * checks, so any of the three fields may be null, and a caller must test each one before use.
 */
package com.dw.btime.dto.ad.opt;

import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.ad.AdOverlay;

public class AdPreviewItem {
    /**
     * Boxed Integer, so an unset value reads as null rather than 0.
     */
    private Integer typeFrom;
    private AdBanner adBanner;
    private AdOverlay adOverlay;

    public Integer getTypeFrom() {
        return typeFrom;
    }

    public void setTypeFrom(Integer typeFrom) {
        this.typeFrom = typeFrom;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void setAdBanner(AdBanner adBanner) {
        this.adBanner = adBanner;
    }

    public AdOverlay getAdOverlay() {
        return adOverlay;
    }

    public void setAdOverlay(AdOverlay adOverlay) {
        this.adOverlay = adOverlay;
    }
}

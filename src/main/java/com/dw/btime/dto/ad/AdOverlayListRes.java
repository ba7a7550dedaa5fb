/*
 * Response adding a list of AdOverlay to the CommonRes fields; the list is null until
 * setOverlayList is called.
 */
package com.dw.btime.dto.ad;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AdOverlayListRes extends CommonRes {
    private List<AdOverlay> overlayList;

    public List<AdOverlay> getOverlayList() {
        return overlayList;
    }

    public void setOverlayList(List<AdOverlay> overlayList) {
        this.overlayList = overlayList;
    }
}

/*
 * Response object that adds one AdPreviewItem to whatever CommonRes carries. The item stays null
 * until setPreviewItem is called.
 */
package com.dw.btime.dto.ad.opt;

import com.dw.btime.dto.commons.CommonRes;

public class AdPreviewItemRes extends CommonRes {
    private AdPreviewItem previewItem;

    public AdPreviewItem getPreviewItem() {
        return previewItem;
    }

    public void setPreviewItem(AdPreviewItem previewItem) {
        this.previewItem = previewItem;
    }
}

/*
 * Response that adds a single BBStoryTip, null unless set, to the CommonRes fields.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.commons.CommonRes;

public class BBStoryTipRes extends CommonRes {

    private BBStoryTip tip;

    public BBStoryTip getTip() {
        return tip;
    }

    public void setTip(BBStoryTip tip) {
        this.tip = tip;
    }
}

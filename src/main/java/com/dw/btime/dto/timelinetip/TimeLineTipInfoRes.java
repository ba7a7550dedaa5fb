/*
 * Response that adds one TimeLineTipInfo, null unless set, to the CommonRes fields.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.commons.CommonRes;

public class TimeLineTipInfoRes extends CommonRes {
    private TimeLineTipInfo info;

    public TimeLineTipInfo getInfo() {
        return info;
    }

    public void setInfo(TimeLineTipInfo info) {
        this.info = info;
    }
}

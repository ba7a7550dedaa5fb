/*
 * Response object carrying a HomeWorkSubmitData and a HomeWorkRemarkData, each settable alone and
 * possibly null.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class HomeWorkSubmitDataRes extends CommonRes {

    private HomeWorkSubmitData data;

    /**
     * Here remarkData is a HomeWorkRemarkData object, whereas HomeWorkData uses the same name for
     * a String.
     */
    private HomeWorkRemarkData remarkData;

    public HomeWorkSubmitData getData() {
        return data;
    }

    public void setData(HomeWorkSubmitData data) {
        this.data = data;
    }

    public HomeWorkRemarkData getRemarkData() {
        return remarkData;
    }

    public void setRemarkData(HomeWorkRemarkData remarkData) {
        this.remarkData = remarkData;
    }
}

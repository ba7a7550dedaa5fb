/*
 * Response that adds one IntegralWebInfo payload to the fields inherited from CommonRes.
 */
package com.dw.btime.dto.integral;

import com.dw.btime.dto.commons.CommonRes;

public class IntegralWebInfoRes extends CommonRes {

    private IntegralWebInfo info;

    public IntegralWebInfo getInfo() {
        return info;
    }

    public void setInfo(IntegralWebInfo info) {
        this.info = info;
    }
}

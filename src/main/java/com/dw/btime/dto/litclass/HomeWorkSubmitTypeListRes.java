/*
 * Response object wrapping one list of HomeWorkSubmitType entries, stored and returned by
 * reference without copying; it may be null.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HomeWorkSubmitTypeListRes extends CommonRes {

    private List<HomeWorkSubmitType> types;

    public List<HomeWorkSubmitType> getTypes() {
        return types;
    }

    public void setTypes(List<HomeWorkSubmitType> types) {
        this.types = types;
    }
}

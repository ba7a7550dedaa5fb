/*
 * Response body pairing a list of PregnantCareInfo with one BabyData object; the setters keep the
 * given references, so the list is not copied.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PregnantCareInfoListRes extends CommonRes {
    private List<PregnantCareInfo> list;
    private BabyData babyData;

    public List<PregnantCareInfo> getList() {
        return list;
    }

    public void setList(List<PregnantCareInfo> list) {
        this.list = list;
    }

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }
}

/*
 * Plain response holder that adds a baby id, its BabyData, one Relative and a list of RelativeInfo
 * to the fields inherited from CommonRes; each accessor only reads or writes its field, so any of
 * them may be null.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class NewBabyRes extends CommonRes{
    private Long bid;
    private BabyData babyData;
    private Relative relative;
    private List<RelativeInfo> relativeInfos;

    /**
     * The accessors are named getBID/setBID while the field is bid, so bean introspection exposes
     * the property as BID.
     */
    public Long getBID() {
        return bid;
    }

    public void setBID(Long bid) {
        this.bid = bid;
    }

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    public List<RelativeInfo> getRelativeInfos() {
        return relativeInfos;
    }

    public void setRelativeInfos(List<RelativeInfo> relativeInfos) {
        this.relativeInfos = relativeInfos;
    }
}

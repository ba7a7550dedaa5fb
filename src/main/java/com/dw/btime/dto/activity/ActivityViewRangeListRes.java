/*
 * Response holding a list of ActivityViewRange objects and a Long startId on top of CommonRes.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ActivityViewRangeListRes extends CommonRes {
    /**
     * Both fields have package access, so same-package code can bypass the accessors.
     */
    List<ActivityViewRange> viewRangeList;
    Long startId;

    public List<ActivityViewRange> getViewRangeList() {
        return viewRangeList;
    }

    public void setViewRangeList(List<ActivityViewRange> viewRangeList) {
        this.viewRangeList = viewRangeList;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }
}

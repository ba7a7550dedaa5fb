/*
 * Response that adds a Long startId and a list of ComplainReason to the CommonRes fields. The
 * setter stores the list reference it is given.
 */
package com.dw.btime.dto.audit;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ComplainReasonListRes extends CommonRes {
    /**
     * Boxed Long, so it is null until set rather than 0.
     */
    private Long startId;
    private List<ComplainReason> reasonList;

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public List<ComplainReason> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<ComplainReason> reasonList) {
        this.reasonList = reasonList;
    }
}

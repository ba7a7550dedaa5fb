package com.dw.btime.dto.ad;

import com.dw.btime.dto.base.BaseObject;

/**
 * Common part of the ad items: the ad id and its type.
 */
public class AdBaseItem extends BaseObject {
    private Long aid;
    private Integer type;

    /**
     * aid and type have no setters here and are null until assigned.
     */
    public Long getAid() {
        return aid;
    }

    public Integer getType() {
        return type;
    }
}

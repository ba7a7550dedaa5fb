/*
 * Serializable holder of a period code, an eat type code and a display name for that period. All
 * three fields are object types, so each may stay null when the sender omits it.
 */
package com.dw.btime.dto.library;

import java.io.Serializable;

public class EatStatus implements Serializable{
    private Integer period;
    private Integer eatType;
    private String periodName;

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Integer getEatType() {
        return eatType;
    }

    public void setEatType(Integer eatType) {
        this.eatType = eatType;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }
}

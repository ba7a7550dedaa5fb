/*
 * Serializable record of a suggested weight range for one pregnancy week, with lower and upper
 * bounds in whole kilograms.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class PregnantWeightSuggestRange implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable after compatible field changes;
     * change it only when the stored form becomes incompatible.
     */
    private static final long serialVersionUID = 465955320283233957L;
    private Integer week; // 怀孕周数
    private Integer lowWeight; // 怀孕周数体重值的范围最小值 精确到1kg
    private Integer highWeight; // 怀孕周数体重值的范围最大值 精确到1kg

    public Integer getLowWeight() {
        return lowWeight;
    }

    public void setLowWeight(Integer lowWeight) {
        this.lowWeight = lowWeight;
    }

    public Integer getHighWeight() {
        return highWeight;
    }

    public void setHighWeight(Integer highWeight) {
        this.highWeight = highWeight;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }
}

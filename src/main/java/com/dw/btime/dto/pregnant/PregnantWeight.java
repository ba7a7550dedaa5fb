/*
 * Holds one weight entry as plain fields with no logic. Every field is a boxed type, so any of
 * them may be null when unset, and callers must check before unboxing. bmi, bmiRange, createTime,
 * riseRate, status, suggestion, uid and updateTime have only getters, so code here can read them
 * but not set them; the other fields also have setters.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;
import java.util.Date;

/**
 * A weight record during pregnancy.
 */
public class PregnantWeight implements Serializable {
    private Long actid;
    private Long bid;
    private Double bmi;
    private String bmiRange;
    private Date createTime;
    private Integer height;
    private Date recordTime;
    private Integer riseRate;
    private Integer status;
    private String suggestion;
    private Integer type;
    private Long uid;
    /**
     * Unlike createTime and recordTime, which are Dates, this timestamp is a Long, so comparing it
     * with them needs a conversion first.
     */
    private Long updateTime;
    private Integer weight;
    private Long wid;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Double getBmi() {
        return bmi;
    }

    public String getBmiRange() {
        return bmiRange;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public Integer getRiseRate() {
        return riseRate;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUid() {
        return uid;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the boxed value as stored, so assigning it to an int throws NullPointerException
     * when no weight was set.
     */
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Long getWid() {
        return wid;
    }

    public void setWid(Long wid) {
        this.wid = wid;
    }
}

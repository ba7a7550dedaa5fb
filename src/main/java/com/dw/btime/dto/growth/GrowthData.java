/*
 * Holds one growth measurement in boxed fields, so each value is null until it is filled. The
 * setters cover the baby and activity ids, the record time and the three measurements; id,
 * ownerid, status and updateTime have only getters.
 */
package com.dw.btime.dto.growth;

import java.io.Serializable;
import java.util.Date;

/**
 * A growth record of a baby: height, weight and head size at a time.
 */
public class GrowthData implements Serializable {
    private Long actid;
    private Long bid;
    /**
     * head, height and weight are boxed Integer fields. Unboxing one that was never set throws
     * NullPointerException, so check it for null before doing arithmetic.
     */
    private Integer head;
    private Integer height;
    private Long id;
    private Long ownerid;
    private Date recordTime;
    private Integer status;
    private Date updateTime;
    private Integer weight;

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

    public Integer getHead() {
        return head;
    }

    public void setHead(Integer head) {
        this.head = head;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getId() {
        return id;
    }

    public Long getOwnerid() {
        return ownerid;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    /**
     * The setter stores the Date reference it is given, so later changes to that Date object also
     * show through getRecordTime.
     */
    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public Integer getStatus() {
        return status;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
}

/*
 * Recommendation of a user, given as recUid and recNickName, as a relative of baby bid, with the
 * time it was added, a type, extra data as a string and a status. Only status has a setter, so it
 * is the one field code can change through this class.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;
import java.util.Date;

/**
 * A user recommended as a relative of a baby.
 */
public class RelativeRecommend implements Serializable {
    private Date addTime;
    private Long bid;
    private String data;
    private String recNickName;
    private Long recUid;
    private Integer status;
    private Integer type;

    public Date getAddTime() {
        return addTime;
    }

    public Long getBid() {
        return bid;
    }

    public String getData() {
        return data;
    }

    public String getRecNickName() {
        return recNickName;
    }

    public Long getRecUid() {
        return recUid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }
}

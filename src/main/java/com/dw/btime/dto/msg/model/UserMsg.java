/*
 * Holds one message to the user, with its payload kept as a string in data and its group given by
 * gid and groupType. Only data and mid have setters; every other field is read-only here.
 */
package com.dw.btime.dto.msg.model;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * A message to the user; data holds the payload as JSON, by msgType.
 */
public class UserMsg extends BaseObject {
    private Date createDate;
    /**
     * data is a raw string, and this class does no parsing of it. setData replaces the whole
     * string.
     */
    private String data;
    private Long gid;
    private Integer groupType;
    private Integer local;
    private Long mid;
    private Integer msgType;
    private Integer status;
    private Integer style;
    private Long uid;
    private Long updateTime;

    public Date getCreateDate() {
        return createDate;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getGid() {
        return gid;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public Integer getLocal() {
        return local;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getStyle() {
        return style;
    }

    public Long getUid() {
        return uid;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}

/*
 * Holds one message group of the user, with its ids (gid, uid, bid, cid), display fields and
 * counters. Only status and unReadNum have setters, so those are the two fields the app changes on
 * an existing instance.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * A message group (a conversation) of the user.
 */
public class UserMsgGroupInfo extends BaseObject {
    private String avatar;
    private Long bid;
    private Long cid;
    private Date createDate;
    private String des;
    private Long gid;
    private Integer groupType;
    private String name;
    private Integer status;
    private Long uid;
    /**
     * unReadNum is boxed, and setUnReadNum can store null. Any sum of unread counts has to check
     * for null before unboxing.
     */
    private Integer unReadNum;
    /**
     * updateTime is stored as a Long, while createDate is a Date. Unboxing a null updateTime
     * throws NullPointerException.
     */
    private Long updateTime;

    public String getAvatar() {
        return avatar;
    }

    public Long getBid() {
        return bid;
    }

    public Long getCid() {
        return cid;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getDes() {
        return des;
    }

    public Long getGid() {
        return gid;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public String getName() {
        return name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getUid() {
        return uid;
    }

    public Integer getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(Integer unReadNum) {
        this.unReadNum = unReadNum;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}

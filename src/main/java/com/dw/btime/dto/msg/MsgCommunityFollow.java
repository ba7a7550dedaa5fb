/*
 * Message payload for a community follow event. It holds two user ids, the follow time, the follow
 * record id, and a baby birthday and type, all as nullable boxed values with plain accessors.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;
import java.util.Date;

public class MsgCommunityFollow implements Serializable {
    private Long followUid;
    private Long uid;
    /**
     * java.util.Date is mutable and is stored and returned as the same instance, so a change made
     * through the getter's result also changes this object.
     */
    private Date followTime;
    private Long userFollowId;
    /**
     * babyBirthday and babyType appear with the same types in the other community, idea and
     * library like payloads of this package.
     */
    private Date babyBirthday;
    private Integer babyType;

    public Long getFollowUid() {
        return followUid;
    }

    public void setFollowUid(Long followUid) {
        this.followUid = followUid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Date getFollowTime() {
        return followTime;
    }

    public void setFollowTime(Date followTime) {
        this.followTime = followTime;
    }

    public Long getUserFollowId() {
        return userFollowId;
    }

    public void setUserFollowId(Long userFollowId) {
        this.userFollowId = userFollowId;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }
}

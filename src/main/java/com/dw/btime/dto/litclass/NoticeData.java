/*
 * Serializable record of one notice: its id, text, owner and owner avatar, a received count and a
 * total count, a status, and a push flag. Every field is a boxed type, so each is null until set,
 * and unboxing a null into int or boolean throws a NullPointerException.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class NoticeData implements Serializable{
    private Long ndid;
    private String des;
    private Long ownerUid;
    private String ownerAvatar;
    /**
     * receiveNum and allNum are separate counts; nothing in this class keeps receiveNum at or
     * below allNum, and either can be null.
     */
    private Integer receiveNum;
    private Integer allNum;
    private Integer status;
    /**
     * Boolean rather than boolean, so pushToIM has three states: true, false, and null when it was
     * never set.
     */
    private Boolean pushToIM;

    public Boolean getPushToIM() {
        return pushToIM;
    }

    public void setPushToIM(Boolean pushToIM) {
        this.pushToIM = pushToIM;
    }

    public Long getNdid() {
        return ndid;
    }

    public void setNdid(Long ndid) {
        this.ndid = ndid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(Long ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public Integer getReceiveNum() {
        return receiveNum;
    }

    public void setReceiveNum(Integer receiveNum) {
        this.receiveNum = receiveNum;
    }

    public Integer getAllNum() {
        return allNum;
    }

    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}

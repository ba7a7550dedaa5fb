/*
 * Holds homework details as a serializable value object: an end time, owner, submission settings,
 * counts and three status codes, each kept in a private boxed field behind a getter and setter.
 * Nothing is computed or checked, so counts and statuses keep whatever values callers set, and any
 * of them may be null.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping members changes it, and instances serialized before such a change then fail to
 * deserialize.
 */
public class HomeWorkData implements Serializable {

    private Long endTime;
    private Long ownerUid;
    private String ownerAvatar;
    private Integer submitType;
    /**
     * Its accessors are getAll and setAll, so bean-style tools see a property named all while
     * field-based tools see isAll.
     */
    private Boolean isAll;
    private String groupJson;
    /**
     * allNum, completeNum and remarkNum are unrelated to each other here; no check keeps
     * completeNum or remarkNum within allNum.
     */
    private Integer allNum;
    private Integer completeNum;
    private Integer remarkNum;
    private String remarkData;
    private Integer readStatus;
    private Integer completeStatus;
    private Integer remarkStatus;


    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public Integer getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(Integer completeStatus) {
        this.completeStatus = completeStatus;
    }

    public Integer getRemarkStatus() {
        return remarkStatus;
    }

    public void setRemarkStatus(Integer remarkStatus) {
        this.remarkStatus = remarkStatus;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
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

    public Integer getSubmitType() {
        return submitType;
    }

    public void setSubmitType(Integer submitType) {
        this.submitType = submitType;
    }

    public Boolean getAll() {
        return isAll;
    }

    public void setAll(Boolean all) {
        isAll = all;
    }

    public String getGroupJson() {
        return groupJson;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }

    public Integer getAllNum() {
        return allNum;
    }

    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

    public Integer getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(Integer completeNum) {
        this.completeNum = completeNum;
    }

    public Integer getRemarkNum() {
        return remarkNum;
    }

    public void setRemarkNum(Integer remarkNum) {
        this.remarkNum = remarkNum;
    }

    public String getRemarkData() {
        return remarkData;
    }

    public void setRemarkData(String remarkData) {
        this.remarkData = remarkData;
    }
}

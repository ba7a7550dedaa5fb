/*
 * Holds one reply: its own identifiers, the identifiers it links to, ContentData parts, the names
 * on both sides and baby details. aid, babyBirthday, babyType and qid have setters but no getters,
 * so they can be written here but not read back; every other field has both.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * A reply to a comment of the quora part.
 */
public class Reply extends BaseObject {
    private Long aid;
    private Date babyBirthday;
    private Integer babyType;
    private Long cid;
    private Date createTime;
    private Long qid;
    private List<ContentData> replyDataList;
    /**
     * replyTo and uidTo are separate fields from cid and uid, and the setters don't relate them,
     * so code filling in a reply must set each one itself.
     */
    private Long replyTo;
    private Long rid;
    private String secret;
    private Integer status;
    private Long uid;
    private Long uidTo;
    /**
     * userName and userToName are stored next to uid and uidTo, but nothing here keeps a name
     * matching its identifier.
     */
    private String userName;
    private String userToName;

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    /**
     * Returns the stored list itself, so edits made through it change this reply; it is null when
     * unset.
     */
    public List<ContentData> getReplyDataList() {
        return replyDataList;
    }

    public void setReplyDataList(List<ContentData> replyDataList) {
        this.replyDataList = replyDataList;
    }

    public Long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(Long replyTo) {
        this.replyTo = replyTo;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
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

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUidTo() {
        return uidTo;
    }

    public void setUidTo(Long uidTo) {
        this.uidTo = uidTo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserToName() {
        return userToName;
    }

    public void setUserToName(String userToName) {
        this.userToName = userToName;
    }
}

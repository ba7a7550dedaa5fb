/*
 * Holds one comment: its identifiers, ContentData parts, like and reply counts, the liked flag,
 * baby details and a list of Reply objects. Every field has a getter and a setter except
 * replyList, which has only a getter, so the replies can be read here but not assigned.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * A comment on an answer of the quora part.
 */
public class Comment extends BaseObject {
    private Long aid;
    private Date babyBirthday;
    private Integer babyType;
    private Long cid;
    private List<ContentData> commentDataList;
    private Date createTime;
    private Integer likeNum;
    /**
     * A boxed Boolean that may be null, so it throws if it is unboxed in a condition without a
     * check.
     */
    private Boolean liked;
    private Long qid;
    /**
     * replyNum is stored apart from this list, so its value need not equal the list's size; the
     * list may hold only some of the replies, or be null.
     */
    private List<Reply> replyList;
    private Integer replyNum;
    private String secret;
    private Integer status;
    private Long uid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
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

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this comment.
     */
    public List<ContentData> getCommentDataList() {
        return commentDataList;
    }

    public void setCommentDataList(List<ContentData> commentDataList) {
        this.commentDataList = commentDataList;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public Integer getReplyNum() {
        return replyNum;
    }

    /**
     * Only stores the count; adding to or removing from replyList does not change it.
     */
    public void setReplyNum(Integer replyNum) {
        this.replyNum = replyNum;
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
}

/*
 * Holds one answer: its identifiers, a list of ContentData parts, counts of likes and comments,
 * the liked flag and baby details. Every field has a setter, and all but status also have a
 * getter, so status can be written here but never read back.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * An answer to a question of the quora part.
 */
public class Answer extends BaseObject {
    private Long aid;
    private List<ContentData> answerDataList;
    private Date babyBirthday;
    private Integer babyType;
    private Integer commentNum;
    private Date createTime;
    private Integer likeNum;
    /**
     * A boxed Boolean, so besides true and false it may be null, and testing it directly in an if
     * unboxes it and throws on null.
     */
    private Boolean liked;
    private Long qid;
    private String secret;
    private Integer status;
    private Long uid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    /**
     * Returns the stored list itself, so adding or removing parts through it changes this answer.
     */
    public List<ContentData> getAnswerDataList() {
        return answerDataList;
    }

    public void setAnswerDataList(List<ContentData> answerDataList) {
        this.answerDataList = answerDataList;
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

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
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

    /**
     * Only stores the value; nothing here keeps likeNum in step with liked, so code that toggles
     * one must update the other as well.
     */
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

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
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

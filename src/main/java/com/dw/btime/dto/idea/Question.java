/*
 * Holds one question: its title, content parts, answer items, two CommentInfo groups (commentList
 * and hotCommentList) and its counters. answerList is the only field with a setter, so it is the
 * one part the app replaces.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * A question of the ideas (Q&A) part.
 */
public class Question extends BaseObject {
    private List<AnswerItem> answerList;
    /**
     * answerNum is a Long, while answerList is a list of AnswerItem. Nothing here keeps the count
     * equal to the list size.
     */
    private Long answerNum;
    private Date babyBirthday;
    private Integer babyType;
    private CommentInfo commentList;
    private List<ContentData> contentDatas;
    private Date createTime;
    private CommentInfo hotCommentList;
    /**
     * needAnswer is a boxed Integer that may be null. Compare it with equals, or unbox it only
     * after a null check.
     */
    private Integer needAnswer;
    private Long qid;
    private String secret;
    private Integer status;
    private String title;
    private Long uid;

    public List<AnswerItem> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<AnswerItem> answerList) {
        this.answerList = answerList;
    }

    public Long getAnswerNum() {
        return answerNum;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public CommentInfo getCommentList() {
        return commentList;
    }

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public CommentInfo getHotCommentList() {
        return hotCommentList;
    }

    public Integer getNeedAnswer() {
        return needAnswer;
    }

    public Long getQid() {
        return qid;
    }

    public String getSecret() {
        return secret;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public Long getUid() {
        return uid;
    }
}

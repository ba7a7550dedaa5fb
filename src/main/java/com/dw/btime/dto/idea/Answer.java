/*
 * Carries one answer with its content parts, its comments, like state, counters and ad tracking
 * list. Setters exist for the id, content, like, dissed, local and retry fields; the others are
 * only read here. Every list field is stored and returned as the same reference, never as a copy.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * An answer to a question of the ideas (Q&A) part.
 */
public class Answer extends BaseObject {
    private Long aid;
    private Date babyBirthday;
    private Integer babyType;
    private Integer cmntNum;
    /**
     * commentList has no setter. getCommentList returns the stored list itself, so a caller that
     * edits it changes this answer.
     */
    private List<Comment> commentList;
    private List<ContentData> contentDatas;
    private Date createTime;
    private Boolean dissed;
    /**
     * likeNum and liked each have their own setter. Nothing here keeps the count in step with the
     * flag, so code that toggles a like must update both.
     */
    private Integer likeNum;
    private Boolean liked;
    /**
     * local and retryCount are boxed and settable. A value that was never set is null, and
     * unboxing it, for example in retryCount + 1, throws NullPointerException.
     */
    private Integer local;
    private Long qid;
    private Integer retryCount;
    private String secret;
    private Integer status;
    private List<AdTrackApi> trackApiList;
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

    public Integer getBabyType() {
        return babyType;
    }

    public Integer getCmntNum() {
        return cmntNum;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    /**
     * Keeps the given list reference, so later edits to that list are seen through
     * getContentDatas.
     */
    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setDissed(Boolean dissed) {
        this.dissed = dissed;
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

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Long getQid() {
        return qid;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public String getSecret() {
        return secret;
    }

    public Integer getStatus() {
        return status;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public Long getUid() {
        return uid;
    }
}

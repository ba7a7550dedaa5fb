/*
 * Holds one idea comment: its answer, question and comment ids, the author, the text, likes and
 * its replies. Every field has only a getter, so through this class's methods an instance can be
 * read but not changed.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * A comment on an answer of the ideas part.
 */
public class Comment extends BaseObject {
    private Long aid;
    private Date babyBirthday;
    private Integer babyType;
    private Long cid;
    private Date createTime;
    private String data;
    private Integer likeNum;
    private Boolean liked;
    private Long qid;
    /**
     * replyList and replyNum are separate fields. The count is not derived from the list here, so
     * nothing ties replyNum to replyList.size().
     */
    private List<Reply> replyList;
    private Integer replyNum;
    private String secret;
    private Integer status;
    private Long uid;

    public Long getAid() {
        return aid;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public Long getCid() {
        return cid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getData() {
        return data;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public Boolean getLiked() {
        return liked;
    }

    public Long getQid() {
        return qid;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public Integer getReplyNum() {
        return replyNum;
    }

    public String getSecret() {
        return secret;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getUid() {
        return uid;
    }
}

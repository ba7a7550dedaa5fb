/*
 * Holds one reply in an idea thread. It points up to its answer, question and comment through aid,
 * qid and cid, and across to another reply through replyTo. The sender and the target user appear
 * both as ids (uid, uidTo) and as names. Every field has only a getter.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * A reply to a comment of the ideas part.
 */
public class Reply extends BaseObject {
    private Long aid;
    private Date babyBirthday;
    private Integer babyType;
    private Long cid;
    private Date createTime;
    private String data;
    private Long qid;
    /**
     * replyTo holds the id of another reply as a Long, not the Reply object itself. It is null
     * when never set.
     */
    private Long replyTo;
    private Long rid;
    private String secret;
    private Integer status;
    private Long uid;
    private Long uidTo;
    private String userName;
    private String userToName;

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

    public Long getQid() {
        return qid;
    }

    public Long getReplyTo() {
        return replyTo;
    }

    public Long getRid() {
        return rid;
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

    public Long getUidTo() {
        return uidTo;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserToName() {
        return userToName;
    }
}

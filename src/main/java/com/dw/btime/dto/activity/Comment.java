/*
 * Serializable holder for one comment attached to an activity through actid, with its author as
 * owner id and ownerName, its text, an optional reply target and a numeric type. Every field
 * except createTime has a getter and a setter, so a comment can be built locally; createTime can
 * only be read.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a timeline activity, optionally replying to another user.
 */
public class Comment implements Serializable {
    private Long actid;
    private Date createTime;
    private Long id;
    private Long owner;
    private String ownerName;
    /**
     * Kept as a String although owner is a Long, so a user id stored here has to be converted by
     * the caller, with replytoName carried beside it as display text.
     */
    private String replyto;
    private String replytoName;
    private String text;
    private Integer type;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    /**
     * The only getter without a setter, so the creation time cannot be set through this class.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getReplyto() {
        return replyto;
    }

    public void setReplyto(String replyto) {
        this.replyto = replyto;
    }

    public String getReplytoName() {
        return replytoName;
    }

    public void setReplytoName(String replytoName) {
        this.replytoName = replytoName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}

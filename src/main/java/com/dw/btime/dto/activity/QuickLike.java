/*
 * Serializable holder for one typed reaction on an activity, linked by actid, with the reacting
 * user's id and display name. All five fields have getter and setter pairs, so an instance can be
 * filled locally as well as read.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

/**
 * A quick like (a typed reaction) of a user on a timeline activity.
 */
public class QuickLike implements Serializable {
    private Long actid;
    private Long id;
    /**
     * Numeric user id of the liker; ownerName is a separate copy of that user's name, and the two
     * are set independently.
     */
    private Long owner;
    private String ownerName;
    private Integer type;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}

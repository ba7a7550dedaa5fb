/*
 * Mutable holder for one view range of a baby's activities: an id, a name, the owner uid, the baby
 * bid and the user ids it covers. Name, uidList and the ids have getters and setters, while status
 * and updateTime can only be read.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A privacy range of a baby's activities: who (uidList) may see them.
 */
public class ActivityViewRange implements Serializable {
    private Long bid;
    private Long id;
    private String name;
    private Integer status;
    private Long uid;
    /**
     * Held by reference: setUidList stores the given list and getUidList hands back that same
     * list, so a change made through either is seen by every holder of the range.
     */
    private List<Long> uidList;
    private Date updateTime;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Read-only here, like updateTime; no setter exists, so code that builds or edits a range
     * cannot change it through this class.
     */
    public Integer getStatus() {
        return status;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public List<Long> getUidList() {
        return uidList;
    }

    public void setUidList(List<Long> uidList) {
        this.uidList = uidList;
    }

    public Date getUpdateTime() {
        return updateTime;
    }
}

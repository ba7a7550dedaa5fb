package com.dw.btime.dto.activity;

import java.io.Serializable;

/**
 * One item of a timeline activity (text, photo, video, ...): its type, its data as JSON or text, and a local state while it uploads.
 */
public class ActivityItem implements Serializable {
    /**
     * Compare the boxed Long ids with equals, not ==. Long.valueOf caches only -128 to 127, so two
     * ids of 1000 can be different objects.
     */
    private Long actid;
    private String data;
    private Long itemid;
    private Integer local;
    private Integer type;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getItemid() {
        return itemid;
    }

    public void setItemid(Long itemid) {
        this.itemid = itemid;
    }

    /**
     * Boxed and null until set. Unboxing a null local to int throws NullPointerException.
     */
    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}

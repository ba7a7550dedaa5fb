/*
 * Groups activities for one bid and one Integer date with their total count, per-media counts and
 * an update time, and implements Serializable directly. All values are boxed types or references,
 * so each may be null, and none is computed from actList.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ActivityStatis implements Serializable {
    /**
     * Serialization checks this identifier on read; changing it makes previously written instances
     * fail to load.
     */
    private static final long serialVersionUID = 4787299729963205687L;
    private Long bid;
    private Integer date;
    private Integer count;
    private List<Activity> actList;
    private Integer photoNum;
    private Integer videoNum;
    private Integer audioNum;
    private Date updateTime;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setActList(List<Activity> actList) {
        this.actList = actList;
    }

    public List<Activity> getActList() {
        return actList;
    }

    /**
     * The photo and video accessors are final, so a subclass cannot override them, unlike the
     * audio ones.
     */
    public final Integer getPhotoNum() {
        return photoNum;
    }

    public final void setPhotoNum(Integer photoNum) {
        this.photoNum = photoNum;
    }

    public final Integer getVideoNum() {
        return videoNum;
    }

    public final void setVideoNum(Integer videoNum) {
        this.videoNum = videoNum;
    }

    public void setAudioNum(Integer audioNum) {
        this.audioNum = audioNum;
    }

    public Integer getAudioNum() {
        return audioNum;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

}

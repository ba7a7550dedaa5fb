/*
 * Carries the update flag for one module: a thumbnail, a list of post strings, the update time and
 * a new-or-not flag. It also holds ad tracking data twice over, as a list of AdTrackApi objects
 * and as an id string, plus a free-form extra info string. It extends BaseObject and only stores
 * and returns values.
 */
package com.dw.btime.dto.remind;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class ModFlagInfo extends BaseObject {
    private String thumb;
    private List<String> posts;
    private Date updateTime;
    /**
     * This is a boxed Boolean, so it stays null until set, and unboxing it in a condition then
     * throws a NullPointerException.
     */
    private Boolean flagNew;
    private List<AdTrackApi> trackApiList;
    private String extrInfo;
    private String trackApiIds;


    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getPosts() {
        return posts;
    }

    public void setPosts(List<String> posts) {
        this.posts = posts;
    }


    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }


    public Boolean getFlagNew() {
        return flagNew;
    }

    public void setFlagNew(Boolean flagNew) {
        this.flagNew = flagNew;
    }


    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public String getTrackApiIds() {
        return trackApiIds;
    }

    public void setTrackApiIds(String trackApiIds) {
        this.trackApiIds = trackApiIds;
    }

    public String getExtrInfo() {
        return extrInfo;
    }

    public void setExtrInfo(String extrInfo) {
        this.extrInfo = extrInfo;
    }
}

/*
 * Response object that groups a LitClass, a list of ActivityStatis entries and three separate
 * Activity references, all stored and returned as given with no copying or validation.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ActivityStatisListRes extends CommonRes {

    private LitClass litClass;


    private List<ActivityStatis> list;

    /**
     * The three latest-activity fields are independent of list and of each other; any of them may
     * be null, and the same Activity may be set in more than one.
     */
    private Activity latestPhotoAct;

    private Activity latestVideoAct;

    private Activity latestLikeAct;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    public List<ActivityStatis> getList() {
        return list;
    }

    public void setList(List<ActivityStatis> list) {
        this.list = list;
    }

    public Activity getLatestPhotoAct() {
        return latestPhotoAct;
    }

    public void setLatestPhotoAct(Activity latestPhotoAct) {
        this.latestPhotoAct = latestPhotoAct;
    }

    public Activity getLatestVideoAct() {
        return latestVideoAct;
    }

    public void setLatestVideoAct(Activity latestVideoAct) {
        this.latestVideoAct = latestVideoAct;
    }

    public Activity getLatestLikeAct() {
        return latestLikeAct;
    }

    public void setLatestLikeAct(Activity latestLikeAct) {
        this.latestLikeAct = latestLikeAct;
    }
}

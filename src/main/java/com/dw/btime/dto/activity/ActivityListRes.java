/*
 * Response holding a list of Activity records with a Long count, baby data, an invStatus code and
 * two tip objects, on top of CommonRes. Fields are set and read through plain accessors with no
 * checks, so any of them may be null. count is stored separately and is not derived from the size
 * of list.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.dto.timelinetip.BBStoryTip;

import java.util.List;

public class ActivityListRes extends CommonRes {
	private static final long serialVersionUID = 9085235882038727138L;
	private List<Activity> list;
    private Long count;
    private BabyData babyData;
    private Integer invStatus;
    private BBStoryTip bbStoryTip;
    private ActivityTip tip;

    public List<Activity> getList() {
        return list;
    }

    public void setList(List<Activity> list) {
        this.list = list;
    }

    public void setTip(ActivityTip tip) {
        this.tip = tip;
    }
    public ActivityTip getTip() {
        return tip;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Integer getInvStatus() {
        return invStatus;
    }

    public void setInvStatus(Integer invStatus) {
        this.invStatus = invStatus;
    }

    public BBStoryTip getBbStoryTip() {
        return bbStoryTip;
    }

    public void setBbStoryTip(BBStoryTip bbStoryTip) {
        this.bbStoryTip = bbStoryTip;
    }
}

/*
 * Bundles the two kinds of timeline tip, an ActivityTip and a BBStoryTip, in one BaseObject. Each
 * stays null unless set, so either may be absent.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.base.BaseObject;

public class TimeLineTipInfo extends BaseObject {
    private ActivityTip activityTip;
    private BBStoryTip bbStoryTip;

    public ActivityTip getActivityTip() {
        return activityTip;
    }

    public void setActivityTip(ActivityTip activityTip) {
        this.activityTip = activityTip;
    }

    public BBStoryTip getBbStoryTip() {
        return bbStoryTip;
    }

    public void setBbStoryTip(BBStoryTip bbStoryTip) {
        this.bbStoryTip = bbStoryTip;
    }
}

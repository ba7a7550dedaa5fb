/*
 * Groups WarningItemInfo entries in two shapes, a list for activities and one single item for the
 * relative case, so a caller checks the list for emptiness but the single item for null. Unlike
 * NotificationInfo, it does not implement Serializable.
 */
package com.dw.btime.dto.cancellation;

import java.util.List;

/**
 * 用户账号注销需要提醒的信息
 */
public class WarningInfo {
    /**
     *	进行中的活动
     */
    private List<WarningItemInfo> activityInfos;
    /**
     * 共享关系解除
     */
    private WarningItemInfo babyRelativeInfo;

    public List<WarningItemInfo> getActivityInfos() {
        return activityInfos;
    }

    public void setActivityInfos(List<WarningItemInfo> activityInfos) {
        this.activityInfos = activityInfos;
    }

    public WarningItemInfo getBabyRelativeInfo() {
        return babyRelativeInfo;
    }

    public void setBabyRelativeInfo(WarningItemInfo babyRelativeInfo) {
        this.babyRelativeInfo = babyRelativeInfo;
    }
}

/*
 * Response that nests a single NotificationInfo, which in turn holds the item list, inside the
 * common response fields of CommonRes.
 */
package com.dw.btime.dto.cancellation;

import com.dw.btime.dto.commons.CommonRes;

public class NotificationInfoRes extends CommonRes {
    private NotificationInfo notificationInfo;

    public NotificationInfo getNotificationInfo() {
        return notificationInfo;
    }

    public void setNotificationInfo(NotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;
    }
}

/*
 * Serializable wrapper holding the list of NotificationItemInfo entries; it declares no
 * serialVersionUID, so the JVM computes one from the class shape.
 */
package com.dw.btime.dto.cancellation;

import java.io.Serializable;
import java.util.List;

/**
 * 注销信息提示信息
 *
 */
public class NotificationInfo implements Serializable {
    /**
     * 需要注意的事项
     */
    private List<NotificationItemInfo> notificationItemInfos;

    public List<NotificationItemInfo> getNotificationItemInfos() {
        return notificationItemInfos;
    }

    public void setNotificationItemInfos(List<NotificationItemInfo> notificationItemInfos) {
        this.notificationItemInfos = notificationItemInfos;
    }
}

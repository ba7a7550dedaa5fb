/*
 * Response that wraps one user's UserRemindConfig together with that user's uid, on top of the
 * CommonRes fields.
 */
package com.dw.btime.dto.remind;

import com.dw.btime.dto.commons.CommonRes;

public class UserRemindConfigRes extends CommonRes {
    private UserRemindConfig config;
    private Long uid;

    public UserRemindConfig getConfig() {
        return config;
    }

    public void setConfig(UserRemindConfig config) {
        this.config = config;
    }

    /**
     * Because the accessor is named getUID, JavaBeans introspection sees a property called UID,
     * not uid.
     */
    public Long getUID() {
        return uid;
    }

    public void setUID(Long uid) {
        this.uid = uid;
    }
}

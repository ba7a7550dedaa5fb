/*
 * Carries one notification: its id, type, owning uid and createtime. All four fields are boxed,
 * have only getters and are null until filled.
 */
package com.dw.btime.dto.notification;

import java.io.Serializable;
import java.util.Date;

/**
 * A notification to the user.
 */
public class Notification implements Serializable {
    private Date createtime;
    private Long id;
    private Integer type;
    private Long uid;

    public Date getCreatetime() {
        return createtime;
    }

    public Long getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public Long getUid() {
        return uid;
    }
}

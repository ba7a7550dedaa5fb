/*
 * Serializable invitation message body that holds a sender uid, a qbb6Url string and text content.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;

public class MsgBabyInvitation implements Serializable {
    /**
     * These fields are package-private, so other classes in com.dw.btime.dto.msg can read and
     * write them directly, bypassing the accessors.
     */
    Long uidFrom;
    String qbb6Url;
    String content;
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public Long getUidFrom() {
        return uidFrom;
    }

    public void setUidFrom(Long uidFrom) {
        this.uidFrom = uidFrom;
    }
}

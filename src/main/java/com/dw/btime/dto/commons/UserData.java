package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * A user as the Q&A (quora) parts show it: name, avatar and baby.
 */
public class UserData implements Serializable {
    private String avatar;
    private BabyInfo babyInfo;
    private String screenName;
    private Long uid;

    public String getAvatar() {
        return avatar;
    }

    /**
     * May be null. Callers reading babyType or birthday must check it first.
     */
    public BabyInfo getBabyInfo() {
        return babyInfo;
    }

    public String getScreenName() {
        return screenName;
    }

    public Long getUid() {
        return uid;
    }
}

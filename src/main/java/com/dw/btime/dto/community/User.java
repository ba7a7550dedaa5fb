/*
 * Read-only community profile: uid, display name, avatar, gender, level and location, plus the
 * user's baby type and birth date. It exposes getters only, so the profile is read, not edited,
 * through this class.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.Date;

/**
 * A community user as the idea (Q&A) parts show it.
 */
public class User implements Serializable {
    private String avatar;
    /**
     * Both babyBirth and babyType are boxed, so either may be null when unset.
     */
    private Date babyBirth;
    private Integer babyType;
    private String displayName;
    private String gender;
    private Long level;
    private String location;
    private Long uid;

    public String getAvatar() {
        return avatar;
    }

    public Date getBabyBirth() {
        return babyBirth;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGender() {
        return gender;
    }

    public Long getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public Long getUid() {
        return uid;
    }
}

/*
 * Read-only description of a relative of one baby, pairing the relative's avatar, nickName,
 * gender, title and relationship with the baby they belong to through bid and babyName. It exposes
 * getters only, so callers can read but not change it.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * A relative of one of the user's babies, offered for copying to another baby.
 */
public class RelativeInfo implements Serializable {
    private String avatar;
    private String babyName;
    private Long bid;
    private String gender;
    private String nickName;
    /**
     * Numeric relationship, kept beside the rsName and title strings.
     */
    private Integer relationship;
    private String rsName;
    private String title;

    public String getAvatar() {
        return avatar;
    }

    public String getBabyName() {
        return babyName;
    }

    public Long getBid() {
        return bid;
    }

    public String getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public String getRsName() {
        return rsName;
    }

    public String getTitle() {
        return title;
    }
}

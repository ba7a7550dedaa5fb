/*
 * Holds a social network profile through setters only: avatar url, gender, nickname, type, unionID
 * and a jsonData string. No field can be read back here, and gender and type are boxed Integers
 * that stay null until set.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;

/**
 * The profile of a social network user.
 */
public class SnsUserDetail implements Serializable {
    private String avatarUrl;
    private Integer gender;
    private String jsonData;
    private String nickName;
    private Integer type;
    private String unionID;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }
}

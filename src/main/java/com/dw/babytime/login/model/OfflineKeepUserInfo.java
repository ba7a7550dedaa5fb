package com.dw.babytime.login.model;

import java.io.Serializable;

/**
 * The last signed-in user kept after logout (saved as JSON by UserSp), so the welcome screen can
 * greet them by name and avatar and offer a quick login with the same phone or Facebook account.
 * Every field may be null when unset; uid is 0 when unknown.
 */
public class OfflineKeepUserInfo implements Serializable {
    /**
     * areaCode and phone are stored apart and each may be null on its own; a phone login needs
     * both.
     */
    private String areaCode;
    private String phone;
    private String avatar;
    private String avatarLocal;
    /**
     * A primitive, so it stays 0 rather than null when the saved JSON has no uid.
     */
    private long uid;
    private String gender;
    private String screenName;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarLocal() {
        return avatarLocal;
    }

    public void setAvatarLocal(String avatarLocal) {
        this.avatarLocal = avatarLocal;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}

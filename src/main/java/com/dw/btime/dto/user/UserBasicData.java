/*
 * Holds a user's account and profile fields with no logic. Every field is an object type, so each
 * stays null until it is set. All fields have getters, and all but trackinfo and
 * userMembershipInfoDTO have setters, so those two can only be read here. Each accessor pair
 * follows its field's name except for uid, whose pair is getUID and setUID.
 */
package com.dw.btime.dto.user;

import com.dw.btime.dto.user.membership.dto.UserMembershipInfoDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * The basic data of a user; every field may be null.
 */
public class UserBasicData implements Serializable {
    private Integer accountType;
    private String areaCode;
    private String avatar;
    /**
     * birthday, lastLogin and regTime are mutable Dates that are stored and returned as the same
     * object, so changing a returned Date also changes this object.
     */
    private Date birthday;
    private String city;
    private String des;
    private String email;
    /**
     * gender is a String here, while SnsUserDetail keeps gender as an Integer, so copying one into
     * the other needs a conversion.
     */
    private String gender;
    /**
     * A boxed Boolean, so null is possible besides true and false, and an unguarded if on it
     * throws.
     */
    private Boolean geoEnabled;
    private Date lastLogin;
    private String location;
    /**
     * maxSpace and usedSpace are separate Longs. Nothing here checks that usedSpace stays at or
     * below maxSpace, and either one may be null, so check both before working out the free space.
     */
    private Long maxSpace;
    private String name;
    private String phone;
    private String province;
    /**
     * pwd has a plain getter and setter like the other fields, and the value is held exactly as
     * given, unchanged on set or get.
     */
    private String pwd;
    private Integer regAppid;
    private String regDeviceid;
    private Date regTime;
    private String screenName;
    private Integer status;
    private String trackinfo;
    private Long uid;
    private Long usedSpace;
    private UserMembershipInfoDTO userMembershipInfoDTO;

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Boolean getGeoEnabled() {
        return geoEnabled;
    }

    public void setGeoEnabled(Boolean geoEnabled) {
        this.geoEnabled = geoEnabled;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Long getMaxSpace() {
        return maxSpace;
    }

    public void setMaxSpace(Long maxSpace) {
        this.maxSpace = maxSpace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public Integer getRegAppid() {
        return regAppid;
    }

    public void setRegAppid(Integer regAppid) {
        this.regAppid = regAppid;
    }

    public String getRegDeviceid() {
        return regDeviceid;
    }

    public void setRegDeviceid(String regDeviceid) {
        this.regDeviceid = regDeviceid;
    }

    public Date getRegTime() {
        return regTime;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTrackinfo() {
        return trackinfo;
    }

    /**
     * Named getUID rather than getUid, so tools that derive property names from accessors see a
     * property called UID, not uid, and code looking for getUid won't find it.
     */
    public Long getUID() {
        return uid;
    }

    public void setUID(Long uid) {
        this.uid = uid;
    }

    public Long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public UserMembershipInfoDTO getUserMembershipInfoDTO() {
        return userMembershipInfoDTO;
    }
}

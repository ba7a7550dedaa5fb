/*
 * Carries one push message: its type and text, the target user, unread counts per category
 * (messages, notifications, news, forum, library, community, maimai, IM), sound, vibration and
 * light choices, the tap action, a qbb6Url and group fields. Every field is a nullable wrapper, so
 * an unset value reads back as null rather than zero, and the class only stores and returns
 * values.
 */
package com.dw.btime.dto.push;

import com.dw.btime.dto.base.BaseObject;

public class PushMessageData extends BaseObject {
    /**
     * This is the only type code declared here; nothing in the class links it to either type or
     * msgType, which are separate fields.
     */
    public final static int TYPE_NOTIFICATION = 0;
    private Integer msgType;
    private String msgText;
    private Integer type;

    /**
     * Unread counters are Integer, so a missing count stays null; code that adds or shows them
     * must handle null, not assume 0.
     */
    private Integer unreadMsg;
    private Integer unreadNotifi;
    private Integer unreadNews;
    private Integer unreadForum;
    private Long uid;

    private Integer soundId;
    private Integer vibrateId;
    private Integer lightId;
    private Integer action;
    private Integer unreadLib;
    private Integer unreadCommunity;
    private Integer unreadMaimai;
    private Integer unreadIm;

    private String qbb6Url;

    /**
     * gid and groupType are independent fields; setting one leaves the other unchanged.
     */
    private Long gid;

    private Integer groupType;

    /**
     * The accessors for msgType, msgText, the first three unread counts and uid are final, so
     * subclasses cannot override them, while every other accessor can be overridden.
     */
    public final Integer getMsgType() {
        return msgType;
    }

    public final void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public final String getMsgText() {
        return msgText;
    }

    public final void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public final Integer getUnreadMsg() {
        return unreadMsg;
    }

    public final void setUnreadMsg(Integer unreadMsg) {
        this.unreadMsg = unreadMsg;
    }

    public final Integer getUnreadNotifi() {
        return unreadNotifi;
    }

    public final void setUnreadNotifi(Integer unreadNotifi) {
        this.unreadNotifi = unreadNotifi;
    }

    public final Integer getUnreadNews() {
        return unreadNews;
    }

    public final void setUnreadNews(Integer unreadNews) {
        this.unreadNews = unreadNews;
    }

    public final Long getUid() {
        return uid;
    }

    public final void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * Setters store the given value as is, null included, with no range check on counts or ids.
     */
    public void setUnreadForum(Integer unreadForum) {
        this.unreadForum = unreadForum;
    }

    public Integer getUnreadForum() {
        return unreadForum;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }

    public Integer getSoundId() {
        return soundId;
    }

    public void setVibrateId(Integer vibrateId) {
        this.vibrateId = vibrateId;
    }

    public Integer getVibrateId() {
        return vibrateId;
    }

    public void setLightId(Integer lightId) {
        this.lightId = lightId;
    }

    public Integer getLightId() {
        return lightId;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Integer getAction() {
        return action;
    }

    public void setUnreadLib(Integer unreadLib) {
        this.unreadLib = unreadLib;
    }

    public Integer getUnreadLib() {
        return unreadLib;
    }

    public Integer getUnreadCommunity() {
        return unreadCommunity;
    }

    public void setUnreadCommunity(Integer unreadCommunity) {
        this.unreadCommunity = unreadCommunity;
    }

    public Integer getUnreadMaimai() {
        return unreadMaimai;
    }

    public void setUnreadMaimai(Integer unreadMaimai) {
        this.unreadMaimai = unreadMaimai;
    }

    public Integer getUnreadIm() {
        return unreadIm;
    }

    public void setUnreadIm(Integer unreadIm) {
        this.unreadIm = unreadIm;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }
}

/*
 * Holds one activity record as a mutable data object: identifiers, owner details, counts, flags,
 * timestamps, and lists of items, quick likes and comments, each reached through a plain getter
 * and setter pair. Every field is a boxed or reference type, so a fresh instance has all of them
 * null until setters fill them. No method computes or validates anything. Counts, flags and lists
 * are stored independently, so whoever fills the object must keep them consistent.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class Activity extends BaseObject {
    private Long actid;

    private Integer ownerType;

    private Long cid;

    private String des;

    private Integer type;


    private Long owner;

    private String ownerName;

    private String secret;

    /**
     * Stored separately from itemList; setting one does not change the other, so itemNum can
     * differ from itemList.size().
     */
    private Integer itemNum;

    /**
     * The same holds for commentNum and commentList: no code here ties the count to the list's
     * size.
     */
    private Integer commentNum;

    private Integer status;

    /**
     * The list reference is kept as passed, with no copy, and getItemList hands back that same
     * list, so changes made through either reference show in both; null and empty stay distinct.
     */
    private List<ActivityItem> itemList;

    private List<QuickLike> likeList;

    private List<Comment> commentList;

    private Integer retryCount;

    /**
     * Null is possible here, so a check written as getLocal() == 0 unboxes the value and throws
     * NullPointerException when it was never set.
     */
    private Integer local;

    private Integer isEdit;

    private Integer privacy;

    /**
     * Like the other Boolean flags, this can be null; unboxing it in a condition such as if
     * (a.getHasNotice()) throws NullPointerException, so test with Boolean.TRUE.equals(...).
     */
    private Boolean hasNotice;

    private Boolean hasPraise;

    private Boolean hasHomeWork;

    /**
     * createTime, actiTime and updateTime are independent Long values; no method orders them or
     * fills one from another.
     */
    private Long createTime;

    private Long actiTime;

    /**
     * These three media flags are not derived from itemList; they hold whatever was last set.
     */
    private Boolean hasPhoto;
    private Boolean hasVideo;
    private Boolean hasAudio;

    /**
     * visible and visibleSid are plain strings; nothing here parses or validates their contents.
     */
    private String visible;
    private String visibleSid;

    /**
     * hasLike and likeItems are set apart from likeList; nothing here keeps them in agreement.
     */
    private Boolean hasLike;
    private String likeItems;

    private String shareUrl;
    private Long updateTime;

    private String innerUrl;

    /**
     * Leaves every field null; an instance is built empty and then filled through setters.
     */
    public Activity() {

    }

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Integer getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(Integer ownerType) {
        this.ownerType = ownerType;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getItemNum() {
        return itemNum;
    }

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<ActivityItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ActivityItem> itemList) {
        this.itemList = itemList;
    }

    public List<QuickLike> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<QuickLike> likeList) {
        this.likeList = likeList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    /**0:服务器已有该记录 1：本地已有该记录**/
    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Integer getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(Integer isEdit) {
        this.isEdit = isEdit;
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public Boolean getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(Boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public Boolean getHasNotice() {
        return hasNotice;
    }

    public void setHasNotice(Boolean hasNotice) {
        this.hasNotice = hasNotice;
    }

    public Boolean getHasHomeWork() {
        return hasHomeWork;
    }

    public void setHasHomeWork(Boolean hasHomeWork) {
        this.hasHomeWork = hasHomeWork;
    }

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public Boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public Boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getVisibleSid() {
        return visibleSid;
    }

    public void setVisibleSid(String visibleSid) {
        this.visibleSid = visibleSid;
    }

    public Boolean getHasLike() {
        return hasLike;
    }

    public void setHasLike(Boolean hasLike) {
        this.hasLike = hasLike;
    }

    public String getLikeItems() {
        return likeItems;
    }

    public void setLikeItems(String likeItems) {
        this.likeItems = likeItems;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getActiTime() {
        return actiTime;
    }

    public void setActiTime(Long actiTime) {
        this.actiTime = actiTime;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

}

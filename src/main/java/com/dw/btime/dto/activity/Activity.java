/*
 * Holds one activity record as plain fields with getters and setters: timestamps, description,
 * owner, counts, media flags, and nested lists of items, comments and likes. Every field is a
 * boxed type or reference, so any of them can be null until set. Nothing links the stored counts
 * or flags to the contents of the lists. The accessors store and return the same list and date
 * references they are given.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class Activity extends BaseObject{
    /**
     * Java serialization compares this identifier when reading instances back; changing it makes
     * older serialized data unreadable.
     */
    private static final long serialVersionUID = 7497514599279908965L;
    private Long actid;
    private Date updateTime;
    private Date createTime;
    private Date actiTime;
    private String des;
    private Integer type;
    private Long owner;
    private String secret;
    /**
     * itemNum and commentNum are stored as given and are not derived from the sizes of itemList or
     * commentList.
     */
    private Integer itemNum;
    private Integer commentNum;
    /**
     * These are boxed flags, so null is distinct from false, and unboxing a null value into a
     * boolean throws NullPointerException.
     */
    private Boolean hasPhoto;
    private Boolean hasVideo;
    private Boolean hasAudio;
    private Long bid;
    /**
     * Nested lists are held by reference, so a caller that mutates a list it passed in or got back
     * changes this object's contents.
     */
    private List<ActivityItem> itemList;
    private List<Comment> commentList;
    private String ownerName;
    private Integer status;
    private Integer privacy;

    private Boolean firstTime;
    private String visible;
    /**
     * likeList and likeItems are separate fields; neither setter keeps one in step with the other.
     */
    private List<QuickLike> likeList;
    private Boolean hasLike;
    private String shareUrl;
    private Integer retryCount;
    private Integer isEdit;

    private String likeItems;
    private Integer local;
    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public List<ActivityItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ActivityItem> itemList) {
        this.itemList = itemList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getActiTime() {
        return actiTime;
    }

    public void setActiTime(Date actiTime) {
        this.actiTime = actiTime;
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

    /**
     * The field is bid but the accessors are named getBID and setBID, so code looking for getBid
     * will not find them.
     */
    public Long getBID() {
        return bid;
    }

    public void setBID(Long bid) {
        this.bid = bid;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setHasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public Boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public Boolean getHasAudio() {
        return hasAudio;
    }

    public void setFirstTime(Boolean firstTime) {
        this.firstTime = firstTime;
    }

    /**
     * Named isFirstTime yet returns Boolean, so an unset field comes back as null rather than
     * false.
     */
    public Boolean isFirstTime() {
        return firstTime;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
    public String getVisible() {
        return visible;
    }

    public void setLikeList(List<QuickLike> likeList) {
        this.likeList = likeList;
    }
    public List<QuickLike> getLikeList() {
        return likeList;
    }

    public void setHasLike(Boolean hasLike) {
        this.hasLike = hasLike;
    }
    public Boolean getHasLike() {
        return hasLike;
    }

    public void setLikeItems(String likeItems) {
        this.likeItems = likeItems;
    }
    public String getLikeItems() {
        return likeItems;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Integer getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(Integer isEdit) {
        this.isEdit = isEdit;
    }
}

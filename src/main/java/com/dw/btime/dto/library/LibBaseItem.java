/*
 * Holds the fields shared by the library item classes LibArticle, LibAudio, LibFM, LibFood and
 * LibPlaylist, all of which extend it. On top of BaseObject it adds identity (id, type, key),
 * display text and picture, source and link fields, ad banners, status, secret, publish time,
 * counters, a liked flag and a month range. The accessors for id, type, title, des, startMonth and
 * endMonth are final, so subclasses cannot change how those are read or written. The remaining
 * accessors may be overridden.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class LibBaseItem extends BaseObject {
    /**
     * id is an Integer, so a new item has a null id until one is assigned. Comparing two ids with
     * == compares references, which only matches by value inside the small Integer cache.
     */
    private Integer id;

    private Integer type;

    private String title;

    private String des;

    private String picture;

    private Integer source;

    private String sourceName;

    private String shareUrl;

    private String innerUrl;

    /**
     * adBanners is stored by reference, so changes made through the list returned by getAdBanners
     * show up in this item.
     */
    private List<AdBanner> adBanners;

    private Integer status;

    private String secret;

    /**
     * publishTime holds a mutable Date by reference, and getPublishTime hands back that same
     * object.
     */
    private Date publishTime;

    /**
     * visitNum and outerVisitNum are separate counters. The class does not add them together or
     * derive one from the other.
     */
    private Integer visitNum;

    private Integer outerVisitNum;

    private Integer likeNum;

    private Integer commentNum;

    /**
     * liked has three states: true, false, or null when never set. Unboxing null in a condition
     * throws NullPointerException.
     */
    private Boolean liked;

    private String key;

    private Integer showTag;

    /**
     * startMonth and endMonth are independent nullable Integers. Nothing here enforces that the
     * start is not after the end.
     */
    private Integer startMonth;

    private Integer endMonth;

    public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final Integer getType() {
        return type;
    }

    public final void setType(Integer type) {
        this.type = type;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDes() {
        return des;
    }

    public final void setDes(String des) {
        this.des = des;
    }

    public final Integer getStartMonth() {
        return startMonth;
    }

    public final void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public final Integer getEndMonth() {
        return endMonth;
    }

    public final void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public Date getPublishTime() {
        return this.publishTime;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return this.picture;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Integer getLikeNum() {
        return this.likeNum;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Boolean getLiked() {
        return this.liked;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getCommentNum() {
        return this.commentNum;
    }

    public void setShowTag(Integer showTag) {
        this.showTag = showTag;
    }

    public Integer getShowTag() {
        return this.showTag;
    }

    public void setVisitNum(Integer visitNum) {
        this.visitNum = visitNum;
    }

    public Integer getVisitNum() {
        return this.visitNum;
    }

    public Integer getOuterVisitNum() {
        return outerVisitNum;
    }

    public void setOuterVisitNum(Integer outerVisitNum) {
        this.outerVisitNum = outerVisitNum;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public List<AdBanner> getAdBanners() {
        return adBanners;
    }

    public void setAdBanners(List<AdBanner> adBanners) {
        this.adBanners = adBanners;
    }

}

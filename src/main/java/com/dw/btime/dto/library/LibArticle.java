/*
 * Carries one article on top of the fields inherited from LibBaseItem: its url, page content,
 * categories, a news flag, asso fields, aid, tracking fields, extInfo, nullable counters and a
 * position. Every accessor reads or writes one field with no checks or copies, so lists and Dates
 * passed in stay shared with the caller.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.ad.AdTrackApi;

import java.util.Date;
import java.util.List;

public class LibArticle extends LibBaseItem {
    private String url;
    private PageContent page;
    private List<Category> categories;
    /**
     * A primitive, so an article never given a value reads as false rather than null. getNews
     * returns it directly.
     */
    private boolean news;

    private Long assoId;
    /**
     * assoStartTime and assoEndTime are independent Dates. Nothing here checks that the start
     * comes before the end or that both are set together.
     */
    private Date assoStartTime;
    private Date assoEndTime;
    private Long aid;
    /**
     * trackApiIds is a plain String and trackApiList is a separate list. This class never builds
     * one from the other, so nothing here keeps them in step.
     */
    private String trackApiIds;
    private List<AdTrackApi> trackApiList;
    private String extInfo;
    /**
     * These Integer fields, and position below, are nullable, so an unset value (null) differs
     * from zero. Unboxing a null one into an int throws NullPointerException.
     */
    private Integer stayAvgTime;
    private Integer commentNumber;
    private Integer commentatorNumber;
    private Integer position;

    public PageContent getPage() {
        return page;
    }
    public void setPage(PageContent page) {
        this.page = page;
    }
    public String getUrl() {
        return this.url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public List<Category> getCategories() {
        return categories;
    }
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
    public boolean getNews() {
        return news;
    }
    public void setNews(boolean news) {
        this.news = news;
    }
    public Long getAssoId() {
        return assoId;
    }
    public void setAssoId(Long assoId) {
        this.assoId = assoId;
    }
    public Date getAssoStartTime() {
        return assoStartTime;
    }
    public void setAssoStartTime(Date assoStartTime) {
        this.assoStartTime = assoStartTime;
    }
    public Date getAssoEndTime() {
        return assoEndTime;
    }
    public void setAssoEndTime(Date assoEndTime) {
        this.assoEndTime = assoEndTime;
    }
    public Long getAid() {
        return aid;
    }
    public void setAid(Long aid) {
        this.aid = aid;
    }
    public String getTrackApiIds() {
        return trackApiIds;
    }
    public void setTrackApiIds(String trackApiIds) {
        this.trackApiIds = trackApiIds;
    }
    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }
    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }
    public String getExtInfo() {
        return extInfo;
    }
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
    public Integer getStayAvgTime() {
        return stayAvgTime;
    }
    public void setStayAvgTime(Integer stayAvgTime) {
        this.stayAvgTime = stayAvgTime;
    }
    public Integer getCommentNumber() {
        return commentNumber;
    }
    public void setCommentNumber(Integer commentNumber) {
        this.commentNumber = commentNumber;
    }
    public Integer getCommentatorNumber() {
        return commentatorNumber;
    }
    public void setCommentatorNumber(Integer commentatorNumber) {
        this.commentatorNumber = commentatorNumber;
    }
    public Integer getPosition() {
        return position;
    }
    public void setPosition(Integer position) {
        this.position = position;
    }

}

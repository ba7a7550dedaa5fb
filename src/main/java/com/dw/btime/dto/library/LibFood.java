/*
 * Describes one food entry, adding to LibBaseItem its url, page content, alias, eatStatus fields,
 * categories and nullable counters. All accessors are plain field reads and writes, and lists are
 * shared by reference.
 */
package com.dw.btime.dto.library;

import java.util.List;

public class LibFood extends LibBaseItem {
    private String url;
    private PageContent page;
    private String alias;
    /**
     * eatStatus is a String, eatStatusList holds EatStatus objects and eatStatusBaby is another
     * String. The class keeps the three apart and never builds one from another.
     */
    private String eatStatus;
    private List<EatStatus> eatStatusList;
    private List<Category> categories;
    private String eatStatusBaby;
    /**
     * stayAvgTime, commentNumber and commentatorNumber are Integers that stay null until set. This
     * class has its own commentNumber alongside the inherited commentNum, and neither is derived
     * from the other.
     */
    private Integer stayAvgTime;
    private Integer commentNumber;
    private Integer commentatorNumber;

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
    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public String getEatStatus() {
        return eatStatus;
    }
    public void setEatStatus(String eatStatus) {
        this.eatStatus = eatStatus;
    }
    public List<EatStatus> getEatStatusList() {
        return eatStatusList;
    }
    public void setEatStatusList(List<EatStatus> eatStatusList) {
        this.eatStatusList = eatStatusList;
    }
    public List<Category> getCategories() {
        return categories;
    }
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
    public String getEatStatusBaby() {
        return eatStatusBaby;
    }
    public void setEatStatusBaby(String eatStatusBaby) {
        this.eatStatusBaby = eatStatusBaby;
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
}

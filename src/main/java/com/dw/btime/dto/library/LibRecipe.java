/*
 * Holds one recipe's data as a mutable bean on top of LibBaseItem: text for names, descriptions,
 * images and a link, two dates, several nullable Integer values, a PageContent and a list of
 * Category. Every accessor only reads or writes its own field. Nothing here validates, copies or
 * derives a value, so whatever a caller sets is exactly what later reads and serialization see.
 */
package com.dw.btime.dto.library;

import java.util.Date;
import java.util.List;

public class LibRecipe extends LibBaseItem{
    /**
     * Kept as a String, not a number, and never parsed here, so any text, including an empty or
     * malformed one, is stored and returned as given.
     */
    private String lengthWidthRatio;
    private String thumb;
    private String name;
    private String mainDes;
    private String supDes;
    private String icon;
    private String meal;
    /**
     * Both Date fields are held by reference: getCreateTime and getUpdateTime return the same
     * object that was set, so mutating it afterwards also changes this recipe.
     */
    private Date createTime;
    private Date updateTime;
    /**
     * These Integer fields start as null and stay null until set, so unboxing one into an int
     * without a null check throws NullPointerException. Nothing here requires babyStart to be at
     * most babyEnd, or preStart to be at most preEnd.
     */
    private Integer babyStart;
    private Integer babyEnd;
    private Integer preStart;
    private Integer preEnd;
    private String url;
    private Integer startUnit;
    private Integer unit;
    private Integer rdid;
    private PageContent page;
    /**
     * The list is held as given, so adding to it after setCategories, or to the list getCategories
     * returns, changes this object's contents.
     */
    private List<Category> categories;
    private String parentingIcon;

    public String getLengthWidthRatio() {
        return lengthWidthRatio;
    }

    public void setLengthWidthRatio(String lengthWidthRatio) {
        this.lengthWidthRatio = lengthWidthRatio;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Integer getStartUnit() {
        return startUnit;
    }

    public void setStartUnit(Integer startUnit) {
        this.startUnit = startUnit;
    }

    public Integer getUnit() {
        return unit;
    }

    public void setUnit(Integer unit) {
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainDes() {
        return mainDes;
    }

    public void setMainDes(String mainDes) {
        this.mainDes = mainDes;
    }

    public String getSupDes() {
        return supDes;
    }

    public void setSupDes(String supDes) {
        this.supDes = supDes;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMeal() {
        return meal;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getBabyStart() {
        return babyStart;
    }

    public void setBabyStart(Integer babyStart) {
        this.babyStart = babyStart;
    }

    public Integer getBabyEnd() {
        return babyEnd;
    }

    public void setBabyEnd(Integer babyEnd) {
        this.babyEnd = babyEnd;
    }

    public Integer getPreStart() {
        return preStart;
    }

    public void setPreStart(Integer preStart) {
        this.preStart = preStart;
    }

    public Integer getPreEnd() {
        return preEnd;
    }

    public void setPreEnd(Integer preEnd) {
        this.preEnd = preEnd;
    }

    public Integer getRdid() {
        return rdid;
    }

    public void setRdid(Integer rdid) {
        this.rdid = rdid;
    }

    public PageContent getPage() {
        return page;
    }

    public void setPage(PageContent page) {
        this.page = page;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public String getParentingIcon() {
        return parentingIcon;
    }

    public void setParentingIcon(String parentingIcon) {
        this.parentingIcon = parentingIcon;
    }
}

/*
 * Holds one banner ad's display fields on top of AdBaseItem, as plain getters and setters with no
 * logic. Two items are kept twice: pictureListJson beside pictureList, and extInfoJson beside
 * extInfo. Neither pair is linked here, so a setter changes only its own field and whoever fills
 * the object must set each form it needs. The numeric fields are Integer wrappers, so any of them
 * may be null and must be checked before unboxing.
 */
package com.dw.btime.dto.ad;

import java.util.List;

public class AdBanner extends AdBaseItem {
    private String displayTitle;
    private Integer position;
    private String pictureListJson;
    private String desUrl;
    private String adDescription;
    private String categoryIds;
    private Integer form;
    private Integer order;
    private Integer size;
    private Integer manager;

    /**
     * extInfo is a typed AdBannerExtInfo and extInfoJson is text; neither is built from the other
     * in this class.
     */
    private AdBannerExtInfo extInfo;
    private String extInfoJson;
    private List<String> pictureList;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }

    public String getPictureListJson() {
        return pictureListJson;
    }

    public void setPictureListJson(String pictureListJson) {
        this.pictureListJson = pictureListJson;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this
     * banner's list.
     */
    public List<String> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<String> pictureList) {
        this.pictureList = pictureList;
    }

    public AdBannerExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(AdBannerExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public String getExtInfoJson() {
        return extInfoJson;
    }

    public void setExtInfoJson(String extInfoJson) {
        this.extInfoJson = extInfoJson;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public Integer getForm() {
        return form;
    }

    public void setForm(Integer form) {
        this.form = form;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getManager() {
        return manager;
    }

    public void setManager(Integer manager) {
        this.manager = manager;
    }
}

/*
 * Holds one search banner's data on top of AdBaseItem: a key string, an order value, and display
 * fields for a button title, title, picture and redirect URL, with plain getters and setters.
 */
package com.dw.btime.dto.ad;

public class AdSearchBanner extends AdBaseItem {
    private String key;
    /**
     * order is an Integer wrapper and may be null, so sorting by it needs a null check before
     * unboxing.
     */
    private Integer order;

    private String btnTitle;
    private String displayTitle;
    private String picture;
    private String redirectUrl;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}

/*
 * Serializable holder of extra banner settings: a button title, a menu title with its item list, a
 * show interval, a skip count and a copywrite list, with plain getters and setters and no checks.
 */
package com.dw.btime.dto.ad;

import java.io.Serializable;
import java.util.List;

public class AdBannerExtInfo implements Serializable {
    private String btnTitle;
    private List<String> menuItemList;
    private String menuTitle;
    /**
     * Both are Integer wrappers and may be null when unset, so a caller must check before unboxing
     * to int.
     */
    private Integer showTimeInterval;
    private Integer skipCount;
    private List<String> copywriteList;


    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    /**
     * List getters hand back the stored list instance, so changes made through it show up in this
     * object.
     */
    public List<String> getMenuItemList() {
        return menuItemList;
    }

    public void setMenuItemList(List<String> menuItemList) {
        this.menuItemList = menuItemList;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public Integer getShowTimeInterval() {
        return showTimeInterval;
    }

    public void setShowTimeInterval(Integer showTimeInterval) {
        this.showTimeInterval = showTimeInterval;
    }

    public Integer getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(Integer skipCount) {
        this.skipCount = skipCount;
    }

    public List<String> getCopywriteList() {
        return copywriteList;
    }

    public void setCopywriteList(List<String> copywriteList) {
        this.copywriteList = copywriteList;
    }
}

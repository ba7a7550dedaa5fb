/*
 * Response body for a brand user's profile, adding the user, its category list and a chat flag to
 * the common response fields.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class BrandUserInfoRes extends CommonRes {

    private BrandUser user;
    private List<UserInfoCategory> categoryList;
    /**
     * Kept as a boxed Integer, so a missing value stays null rather than becoming 0.
     */
    private Integer canChat;

    public BrandUser getUser() {
        return user;
    }

    public void setUser(BrandUser user) {
        this.user = user;
    }

    public List<UserInfoCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<UserInfoCategory> categoryList) {
        this.categoryList = categoryList;
    }

    public Integer getCanChat() {
        return canChat;
    }

    public void setCanChat(Integer canChat) {
        this.canChat = canChat;
    }
}

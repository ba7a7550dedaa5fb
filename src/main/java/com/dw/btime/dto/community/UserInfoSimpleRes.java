/*
 * Response on top of CommonRes with a User, a list of UserInfoCategory and an Integer canChat
 * whose values are not interpreted here. All three stay null until set.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class UserInfoSimpleRes extends CommonRes {
    private User user;
    private List<UserInfoCategory> categoryList;
    private Integer canChat;
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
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

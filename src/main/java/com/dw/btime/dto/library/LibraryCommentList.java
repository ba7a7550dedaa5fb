/*
 * Serializable bean for one titled block of comments: the LibraryComment entries, the UserData
 * list shown with them, a Long startId and an Integer allCount. Nothing ties allCount to the size
 * of commentList or matches users to comments; each field is set separately.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.user.UserData;

import java.io.Serializable;
import java.util.List;

public class LibraryCommentList implements Serializable {
    /**
     * Fields have package access, so code in the same package can bypass the setters.
     */
    String title;
    List<LibraryComment> commentList;
    List<UserData> userList;
    Long startId;
    Integer allCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LibraryComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<LibraryComment> commentList) {
        this.commentList = commentList;
    }

    public List<UserData> getUserList() {
        return userList;
    }

    public void setUserList(List<UserData> userList) {
        this.userList = userList;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }
}

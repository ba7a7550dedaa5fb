/*
 * CommentRes response carrying a list of LibraryComment entries, a separate UserData list and a
 * Long startId. No field is derived from another, and each stays null until its setter runs.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.user.UserData;

import java.util.List;

public class LibraryCommentListRes extends CommentRes {
    /**
     * Package-private fields, reachable directly by other classes in this package.
     */
    List<LibraryComment> commentList;
    List<UserData> userDataList;
    Long startId;

    public List<LibraryComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<LibraryComment> commentList) {
        this.commentList = commentList;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }

    public void setUserDataList(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }
}

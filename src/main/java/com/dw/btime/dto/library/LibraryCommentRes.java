/*
 * CommonRes response for a single LibraryComment together with a UserData list and a Long
 * replyStartId. The three are set independently, and the comment is stored by reference, so later
 * changes to it show in this response.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.user.UserData;

import java.util.List;

public class LibraryCommentRes extends CommonRes {
    LibraryComment libraryComment;
    List<UserData> userDataList;
    Long replyStartId;

    public LibraryComment getLibraryComment() {
        return libraryComment;
    }

    public void setLibraryComment(LibraryComment libraryComment) {
        this.libraryComment = libraryComment;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }

    public void setUserDataList(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }

    public Long getReplyStartId() {
        return replyStartId;
    }

    public void setReplyStartId(Long replyStartId) {
        this.replyStartId = replyStartId;
    }
}

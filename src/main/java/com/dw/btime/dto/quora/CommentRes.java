/*
 * Extends CommonRes with one Comment and the UserData sent beside it; the two are set separately,
 * so either can be null.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.UserData;

public class CommentRes extends CommonRes {
    private Comment comment;
    private UserData userData;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

}

/*
 * Response wrapper that adds a single CommentList object to the common response fields and holds
 * nothing else.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class CommentListRes extends CommonRes {

    private CommentList commentList;

    public CommentList getCommentList() {
        return commentList;
    }

    public void setCommentList(CommentList commentList) {
        this.commentList = commentList;
    }
}

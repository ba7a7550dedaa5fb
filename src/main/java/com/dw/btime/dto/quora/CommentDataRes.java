/*
 * Extends CommonRes with a single CommentData and is declared Serializable, so the held comment
 * data must be serializable as well.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.CommonRes;

import java.io.Serializable;

public class CommentDataRes extends CommonRes implements Serializable{
    private CommentData commentData;

    public CommentData getCommentData() {
        return commentData;
    }

    public void setCommentData(CommentData commentData) {
        this.commentData = commentData;
    }
}

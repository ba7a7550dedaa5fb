/*
 * Bundles a comment or a page of comments with replies and user entries. comment and replyList can
 * only be set, while commentList, page and userDataList can only be read, so each field moves one
 * way through this class.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.Page;
import com.dw.btime.dto.commons.UserData;

import java.io.Serializable;
import java.util.List;

/**
 * A comment with its replies, or a page of comments, and their users.
 */
public class CommentData implements Serializable {
    private Comment comment;
    private List<Comment> commentList;
    private Page page;
    private List<Reply> replyList;
    private List<UserData> userDataList;

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public Page getPage() {
        return page;
    }

    public void setReplyList(List<Reply> replyList) {
        this.replyList = replyList;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }
}

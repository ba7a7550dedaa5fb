/*
 * CommonRes response holding a list of LibraryReply entries, a Long commentId, an Integer allCount
 * and a Long replyStartId. allCount is stored as given and need not equal the size of replyList,
 * and nothing here checks the replies against commentId.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibraryReplyListRes extends CommonRes {
    List<LibraryReply> replyList;
    Long commentId;
    Integer allCount;
    Long replyStartId;

    public List<LibraryReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<LibraryReply> replyList) {
        this.replyList = replyList;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public Long getReplyStartId() {
        return replyStartId;
    }

    public void setReplyStartId(Long replyStartId) {
        this.replyStartId = replyStartId;
    }
}

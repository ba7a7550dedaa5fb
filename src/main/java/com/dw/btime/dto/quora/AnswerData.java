/*
 * Bundles one answer with the comments made on it, plus a local id and a retry count kept with it.
 * It implements Serializable, so the answer and the list's comments must be serializable too when
 * it is written out; commentList may be null or empty.
 */
package com.dw.btime.dto.quora;

import java.io.Serializable;
import java.util.List;

public class AnswerData implements Serializable{
    /**
     * 本机的相关ID
     */
    private Integer local;
    private Integer retryCount;
    /**
     * 回答
     */
    private Answer answer;
    /**
     * 回答的评论
     */
    private List<CommentData> commentList;

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public List<CommentData> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentData> commentList) {
        this.commentList = commentList;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }
}

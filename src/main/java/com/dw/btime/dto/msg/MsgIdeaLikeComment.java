/*
 * Message payload for a like on a comment under an idea answer. It carries the whole chain: the
 * Comment, the Answer it sits under and that answer's Question, plus the like record id, the
 * liking user's id and time, and a baby birthday and type.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.Question;

import java.io.Serializable;
import java.util.Date;

public class MsgIdeaLikeComment implements Serializable {
    private Long commentLikeId;
    private Long likeUid;
    /**
     * The mutable Date is stored and returned as the same instance, so edits through the getter
     * show up here.
     */
    private Date likeTime;
    /**
     * The comment, answer and question fields are filled on their own through their setters; none
     * of these accessors checks that they belong together or are non-null.
     */
    private Comment comment;
    private Answer answer;
    private Question question;
    private Date babyBirthday;
    private Integer babyType;

    public Long getCommentLikeId() {
        return commentLikeId;
    }

    public void setCommentLikeId(Long commentLikeId) {
        this.commentLikeId = commentLikeId;
    }

    public Long getLikeUid() {
        return likeUid;
    }

    public void setLikeUid(Long likeUid) {
        this.likeUid = likeUid;
    }

    public Date getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(Date likeTime) {
        this.likeTime = likeTime;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }
}

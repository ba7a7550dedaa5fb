/*
 * Message payload for a like on an idea answer. It holds the like record id, the liking user's id
 * and time, the liked Answer together with its Question, and a baby birthday and type, all as
 * nullable fields with plain accessors.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Question;

import java.io.Serializable;
import java.util.Date;

public class MsgIdeaLikeAnswer implements Serializable {
    private Long answerLikeId;
    private Long likeUid;
    /**
     * The mutable Date is stored and returned as the same instance.
     */
    private Date likeTime;
    /**
     * The Answer and Question are set separately; nothing here checks that the answer belongs to
     * the question.
     */
    private Answer answer;
    private Question question;
    private Date babyBirthday;
    private Integer babyType;

    public Long getAnswerLikeId() {
        return answerLikeId;
    }

    public void setAnswerLikeId(Long answerLikeId) {
        this.answerLikeId = answerLikeId;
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

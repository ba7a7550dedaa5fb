/*
 * Bundles one question with its AnswerData list, a canAddAnswer flag and user entries.
 * canAddAnswer has a setter but no getter, userDataList has a getter but no setter, and answerList
 * and question can be both read and replaced.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.UserData;

import java.io.Serializable;
import java.util.List;

/**
 * A question with its answers and their users.
 */
public class QuestionData implements Serializable {
    private List<AnswerData> answerList;
    private Integer canAddAnswer;
    private Question question;
    private List<UserData> userDataList;

    public List<AnswerData> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<AnswerData> answerList) {
        this.answerList = answerList;
    }

    public void setCanAddAnswer(Integer canAddAnswer) {
        this.canAddAnswer = canAddAnswer;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }
}

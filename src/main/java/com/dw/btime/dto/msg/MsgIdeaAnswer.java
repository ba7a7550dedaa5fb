/*
 * Bundles an idea Answer with its Question. Both fields have only getters, and either one can be
 * null.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Question;

import java.io.Serializable;

/**
 * Message payload: an answer to a question.
 */
public class MsgIdeaAnswer implements Serializable {
    private Answer answer;
    private Question question;

    public Answer getAnswer() {
        return answer;
    }

    public Question getQuestion() {
        return question;
    }
}

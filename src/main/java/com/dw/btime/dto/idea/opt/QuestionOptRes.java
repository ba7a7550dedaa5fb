/*
 * Response object holding one QuestionOpt record beside the CommonRes fields, null until set.
 */
package com.dw.btime.dto.idea.opt;

import com.dw.btime.dto.commons.CommonRes;

public class QuestionOptRes extends CommonRes {
    private QuestionOpt question;

    public QuestionOpt getQuestion() {
        return question;
    }

    public void setQuestion(QuestionOpt question) {
        this.question = question;
    }
}

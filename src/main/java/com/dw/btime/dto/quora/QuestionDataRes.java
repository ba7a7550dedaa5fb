/*
 * Extends CommonRes with one QuestionData and a Page, the same shape as AnswerDataRes; both fields
 * are null until set.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.Page;

public class QuestionDataRes extends CommonRes {
    private Page page;
    private QuestionData questionData;

    public QuestionData getQuestionData() {
        return questionData;
    }

    public void setQuestionData(QuestionData questionData) {
        this.questionData = questionData;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

}

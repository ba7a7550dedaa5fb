/*
 * Extends CommonRes with one AnswerData and a Page; both stay null until set, so readers should
 * check each before use.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.Page;

public class AnswerDataRes extends CommonRes {
    private Page page;
    private AnswerData answerData;

    public AnswerData getAnswerData() {
        return answerData;
    }

    public void setAnswerData(AnswerData answerData) {
        this.answerData = answerData;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}

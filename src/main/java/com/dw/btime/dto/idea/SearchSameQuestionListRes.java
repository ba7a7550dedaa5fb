/*
 * Response object that wraps one QuestionDataList next to the CommonRes fields; the field stays
 * null until its setter is called.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

public class SearchSameQuestionListRes extends CommonRes {
    private QuestionDataList questionDataList;

    public QuestionDataList getQuestionDataList() {
        return questionDataList;
    }

    public void setQuestionDataList(QuestionDataList questionDataList) {
        this.questionDataList = questionDataList;
    }
}

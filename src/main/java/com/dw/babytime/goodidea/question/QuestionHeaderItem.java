/*
 * Header row model for a question detail list. It keeps the QuestionData and, when a question is
 * present, copies its answer count (null becomes 0) and its content list, and joins the text parts
 * into contentDes. Without data or a question, answerNum stays 0, contentList stays null and
 * contentDes stays empty.
 */
package com.dw.babytime.goodidea.question;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;

import java.util.List;

public class QuestionHeaderItem extends BaseItem {
    public QuestionData mQuestionData;
    public int answerNum;
    public List<ContentData> contentList;
    /**
     * Defaults to true, which QuestionHeaderView treats as "show the answer-count view" even when
     * there are no answers.
     */
    public boolean showAnswerNum = true;
    public String contentDes = "";

    public QuestionHeaderItem(QuestionData data, int itemType) {
        super(itemType);
        this.mQuestionData = data;
        if (mQuestionData != null) {
            Question question = mQuestionData.getQuestion();
            if (question != null) {
                answerNum = question.getAnswerNum() == null ? 0 : question.getAnswerNum();
                contentList = question.getQuestionDataList();
                // Stays true until the first non-null text is appended, so that text gets no
                // leading separator. For parts [TEXT "a", IMAGE, TEXT null, TEXT "b"] the result
                // is "a\n\nb".
                boolean neeKeepFirst = true;
                StringBuilder builder = new StringBuilder("");
                // joins the text parts (type 0) with blank lines between them
                for (int i = 0; contentList != null && i < contentList.size(); i++) {
                    ContentData contentData = contentList.get(i);
                    if (contentData.getType() != null && contentData.getType() == IQuora.ContentDataType.TEXT) {
                        if (!neeKeepFirst) {
                            if (contentData.getData() != null) {
                                builder.append("\n\n");
                                builder.append(contentData.getData());
                            }
                        } else {
                            if (contentData.getData() != null) {
                                builder.append(contentData.getData());
                                neeKeepFirst = false;
                            }
                        }
                    }
                }
                contentDes = builder.toString();
            }
        }
    }
}

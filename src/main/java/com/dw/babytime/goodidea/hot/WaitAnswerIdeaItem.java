/*
 * List item that holds the questions still waiting for an answer, keeping the caller's list
 * reference as given.
 */
package com.dw.babytime.goodidea.hot;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.idea.Question;

import java.util.List;

public class WaitAnswerIdeaItem extends BaseItem {

    public List<Question> mWaitingQuestions;   // 待回复问题列表

    public WaitAnswerIdeaItem(int itemType, List<Question> waitingQuestions) {
        super(itemType);
        mWaitingQuestions = waitingQuestions;
    }
}

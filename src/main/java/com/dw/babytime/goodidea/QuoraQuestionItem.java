/*
 * Row model for a question, copied from a Question by update, which the constructor also calls.
 * update overwrites a field only when the Question's value is non-null, so calling it again with a
 * partial Question keeps the earlier values. secret and title are the exceptions: they are always
 * replaced, and a null or empty value becomes "". isLast is never set here.
 */
package com.dw.babytime.goodidea;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.Question;

import java.util.Date;
import java.util.List;

public class QuoraQuestionItem extends BaseItem {
    public long qid;
    public String secret;
    public long uid;
    public Date babyBirthday;
    public int babyType;
    public boolean isLast;
    public String title;
    public int answerNum;
    public int status;
    public int canAddAnswer;
    public Date createTime;
    public List<ContentData> questionDataList;

    public QuoraQuestionItem(int type, Question question) {
        super(type);
        // A null Question leaves every field at its Java default: 0, false or null.
        if (question != null){
            update(question);
        }
    }

    public void update(Question question) {
        if (question == null){
            return;
        }
        if (question.getQid() != null) {
            qid = question.getQid();
        }
        secret = TextUtils.isEmpty(question.getSecret()) ? "" : question.getSecret();
        if (question.getUid() != null) {
            uid = question.getUid();
        }
        if (question.getStatus() != null){
            status = question.getStatus();
        }
        title = TextUtils.isEmpty(question.getTitle()) ? "" : question.getTitle();
        if (question.getQuestionDataList() != null){
            // Keeps whatever list the getter returns, without copying it.
            questionDataList = question.getQuestionDataList();
        }
        if (question.getAnswerNum() != null){
            answerNum = question.getAnswerNum();
        }
        if (question.getBabyBirthday() != null){
            babyBirthday = question.getBabyBirthday();
        }
        if (question.getBabyType() != null){
            babyType = question.getBabyType();
        }
        if (question.getCanAddAnswer() != null){
            canAddAnswer = question.getCanAddAnswer();
        }
        if (question.getCreateTime() != null){
            createTime = question.getCreateTime();
        }
    }
}

/*
 * Holds a question id qid and an answer id aid, with isDeleted and scrollToComment flags that
 * start false.
 */
package com.dw.babytime.goodidea.answer;

public class AnswerRequestItem {
    /** 问题ID*/
    public long qid;
    /** 回答AID*/
    public long aid;

    public boolean isDeleted = false;
    public boolean scrollToComment = false;
    public AnswerRequestItem(long qid, long aid){
        this.qid = qid;
        this.aid = aid;
    }
}

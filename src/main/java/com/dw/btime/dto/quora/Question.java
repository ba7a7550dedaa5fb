/*
 * Describes one question: its id, the asking user and that user's secret, a status, the answer
 * count, content items, a title used as summary, the baby's type and birthday, whether answers may
 * be added, and the creation time. It only holds values; each field is a nullable reference with a
 * plain getter and setter and no checks.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class Question extends BaseObject {
    /**
     * 问题ID 问题的唯一ID
     */
    private Long qid;

    /**
     * 用户ID
     */
    private Long uid;

    /**
     * 用户产品secret
     */
    private String secret;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 回答个数
     */
    private Integer answerNum;

    /**
     * 问题内容
     */
    private List<ContentData> questionDataList;

    /**
     * 标题作为摘要信息
     */
    private String title;

    /**
     * 宝宝状态，比如0代表胎儿等
     */
    private Integer babyType;
    /**
     * 宝宝生日
     */
    private Date babyBirthday;

    /**
     * 是否可以添加回答   0:可以，其他为不可以
     */
    private Integer canAddAnswer;

    /**
     * 创建时间
     */
    private Date createTime;

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * The setter does not check the value against any status constants; any Integer, or null, is
     * stored.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ContentData> getQuestionDataList() {
        return questionDataList;
    }

    public void setQuestionDataList(List<ContentData> questionDataList) {
        this.questionDataList = questionDataList;
    }

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    /**
     * Date is mutable and this getter returns the stored reference itself, so a caller that
     * changes it changes this question's birthday too.
     */
    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    /**
     * Per the field note, 0 means answers may be added and any other value means they may not;
     * null is neither, so callers must choose how to treat it.
     */
    public Integer getCanAddAnswer() {
        return canAddAnswer;
    }

    public void setCanAddAnswer(Integer canAddAnswer) {
        this.canAddAnswer = canAddAnswer;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}

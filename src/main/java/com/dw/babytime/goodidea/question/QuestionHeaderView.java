/*
 * Question header view. It inflates its layout, and setQuestionDetail then fills the title, an
 * expandable description, the answer count, a baby age text and an add-answer button from a
 * QuestionHeaderItem. The qid, title and description saved during that bind are what the
 * add-answer click hands to the registered AddAnswerListener, and the click does nothing until
 * question data is bound. The description's expand state is chosen on the first bind that has text
 * and is then left alone. The add-answer button is hidden when the question belongs to the
 * logged-in user.
 */
package com.dw.babytime.goodidea.question;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.goodidea.ExpandTextView;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;

import java.util.Date;

/**
 * 问题详情定制View类
 */
public class QuestionHeaderView extends LinearLayout {
    private MonitorTextView titleView; // 标题
    private ExpandTextView desView; // 描述
    private TextView answerNumView; // N个回答
    private TextView babyTimeView; // 宝宝XXX
    private TextView addAnswerView; // 添加回答
    private QuestionData questionData;

    public long qid;
    private String questionTitle;
    private String questionDes;

    private AddAnswerListener addAnswerListener;
    /**
     * Cleared on the first bind with a non-empty description. Later binds only replace the text,
     * so they keep whatever expand state the view has.
     */
    private boolean desInitialized = true;

    public QuestionHeaderView(Context context) {
        this(context, null);
    }

    public QuestionHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.idea_question_detail_header, this, true);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        titleView = (MonitorTextView) findViewById(R.id.tv_idea_question_title);
        desView = (ExpandTextView) findViewById(R.id.tv_idea_question_des);
        answerNumView = (TextView) findViewById(R.id.tv_question_answer_num);
        babyTimeView = (TextView) findViewById(R.id.baby_pregnant);
        addAnswerView = (TextView) findViewById(R.id.tv_idea_question_add_answer);

        // Starts collapsed, with the unfold label, until setDesText picks the first state.
        desView.setExpandText(context.getString(R.string.unfold_question_des));
        desView.setExpand(false);
        addAnswerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addAnswerListener != null) {
                    if (questionData != null) {
                        // Sends the description only if questionDes has been set;
                        // setQuestionDetail assigns it from the bound item's description.
                        addAnswerListener.onAddAnswerListener(questionData, qid, questionTitle, questionDes);
                    }
                }
            }
        });
    }

    public void setQuestionDetail(QuestionHeaderItem item) {
        // questionData is kept even when the question is missing. In that case the saved qid,
        // title and description keep their earlier values.
        if (item != null) {
            this.questionData = item.mQuestionData;
        }
        if (item != null && item.mQuestionData != null && item.mQuestionData.getQuestion() != null) {
            Question question = item.mQuestionData.getQuestion();
            qid = question.getQid();
            questionTitle = question.getTitle();
            questionDes = item.contentDes;
            setQuestionTitle(question.getTitle());
            setDesText(item.contentDes, item.answerNum);
            setAnswerNum(item.answerNum);
            // With the default showAnswerNum of true and zero answers, the first branch wins and
            // the view shows the empty text set by setAnswerNum. The no-answers string appears
            // only when showAnswerNum is false and the count is 0, and a negative count hides the
            // view.
            if (item.answerNum > 0 || item.showAnswerNum) {
                BTViewUtils.setViewVisible(answerNumView);
            } else if (item.answerNum == 0) {
                BTViewUtils.setViewVisible(answerNumView);
                answerNumView.setText(R.string.str_no_answers);
            } else {
                BTViewUtils.setViewGone(answerNumView);
            }
            int babyType = 0; // babyType 为空时默认为 0
            if (question.getBabyType() != null) {
                babyType = question.getBabyType().intValue();
            }
            setBabyTime(question.getBabyBirthday(), question.getCreateTime(), babyType);
            // Hides the add-answer button when the logged-in user's UID equals the asker's uid.
            if (BTEngine.singleton().getUserMgr().getUID() == question.getUid()) {
                BTViewUtils.setViewGone(addAnswerView);
            } else {
                BTViewUtils.setViewVisible(addAnswerView);
            }
        } else {
            // Without a question the header is blanked, and both the count and the add-answer
            // views are hidden.
            setQuestionTitle("");
            setDesText("", 0);
            setAnswerNum(0);
            BTViewUtils.setViewGone(answerNumView);
            BTViewUtils.setViewGone(addAnswerView);
        }
    }

    /**
     * Shows the age text built by Utils.getBabyAge from the birthday, creation time and type. With
     * no birthday, it clears and hides the view.
     */
    public void setBabyTime(Date birthday, Date createtime, int type) {
        if (babyTimeView != null) {
            if (birthday != null) {
                String string = Utils.getBabyAge(getContext(), birthday, createtime, type);
                BTViewUtils.setViewVisible(babyTimeView);
                babyTimeView.setText(string);
            } else {
                babyTimeView.setText("");
                BTViewUtils.setViewGone(babyTimeView);
            }
        }
    }

    private void setQuestionTitle(String title) {
        if (titleView != null) {
            titleView.setBTText(title);
        }
    }

    private void setDesText(String des, int answerNum) {
        // An empty or null description hides the view and leaves desInitialized untouched, so the
        // next bind that has text still chooses the expand state.
        if (TextUtils.isEmpty(des)) {
            BTViewUtils.setViewGone(desView);
        } else {
            BTViewUtils.setViewVisible(desView);
            if (desView != null) {
                desView.setOriginalText(des);
                if (desInitialized) { // desView should be initialized just once
                    desInitialized = false;
                    // 如果回答数量>0，收起问题描述，否则展开
                    if (answerNum > 0) {
                        desView.setExpand(false);
                    } else {
                        desView.setExpand(true);
                    }
                }
            }
        }
    }

    /**
     * Counts above zero are formatted by CommunityUtils and inserted into the idea_answer_num
     * plural, with num choosing the plural form. Zero or negative counts clear the text.
     */
    public void setAnswerNum(int num) {
        if (answerNumView != null) {
            if (num > 0) {
                String des = CommunityUtils.getCommunityFormatNum(getContext(), num);
                String tmp = getContext().getResources().getQuantityString(R.plurals.idea_answer_num, num, des);
                answerNumView.setText(tmp);
            } else {
                answerNumView.setText("");
            }
        }
    }

    public void setOnAddAnswerClickLisener(AddAnswerListener listener) {
        addAnswerListener = listener;
    }

    public interface AddAnswerListener {
        void onAddAnswerListener(QuestionData data, long qid, String title, String Des);
    }

}

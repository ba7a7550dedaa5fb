/*
 * Single host activity for the idea screens. onCreate reads the integer "router" extra and
 * installs the matching fragment into layout_container_root. It keeps that fragment in m so back
 * presses, touch events and back-duration logging reach it. The static buildIntentTo helpers write
 * the router value and the extras each branch reads, so a key or router number changed on one side
 * must change on the other. A missing intent or an unknown router finishes the activity.
 */
package com.dw.babytime.goodidea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.goodidea.action.AddQuestionFragment;
import com.dw.babytime.goodidea.action.AddQuestionResultFragment;
import com.dw.babytime.goodidea.action.AnswerFragment;
import com.dw.babytime.goodidea.answer.AnswerDetailNewFragment;
import com.dw.babytime.goodidea.hot.HotIdeaFragment;
import com.dw.babytime.goodidea.question.QuestionDetailFragment;
import com.dw.babytime.util.BTStatusBarUtil;

public class IdeaContainerActivity extends BaseActivity {
    /**
     * Fragment installed by onCreate; it stays null when the router is unknown, and the overrides
     * then use only the default behaviour.
     */
    private BaseFragment m;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing router reads as 0, which reaches the default branch and finishes; no builder
        // writes routers 2 or 4.
        int router = intent.getIntExtra("router", 0);
        switch (router) {
            case 1:
                // key_puid reads as 0 when absent.
                HotIdeaFragment fragment = HotIdeaFragment.newInstance(intent.getIntExtra("key_puid", 0));
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, fragment, HotIdeaFragment.class.getSimpleName()).commit();
                m = fragment;
                break;
            case 3:
                // Only the question-detail and answer-detail routes change the status bar.
                BTStatusBarUtil.setLargeViewStatusBar(this);
                // key_qid defaults to -1. key_answer is null and key_show_local is false when the
                // two-argument question-detail builder made the intent.
                QuestionDetailFragment questionDetailFragment = QuestionDetailFragment.newInstance(intent.getLongExtra("key_qid", -1), intent.getStringExtra("key_qsecret"), intent.getStringExtra("key_answer"), intent.getBooleanExtra("key_show_local",false));
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, questionDetailFragment, QuestionDetailFragment.class.getSimpleName()).commit();
                m = questionDetailFragment;
                break;

            case 8:
                BTStatusBarUtil.setLargeViewStatusBar(this);
                // key_qid and key_aid default to -1 and key_position to -1; the booleans default
                // to false.
                AnswerDetailNewFragment answerDetailNewFragment = AnswerDetailNewFragment.newInstance(intent.getLongExtra("key_qid", -1), intent.getLongExtra("key_aid", -1), intent.getStringExtra("key_qsecret"),
                        intent.getBooleanExtra("key_from_question_detail", false), intent.getBooleanExtra("key_is_deleted", false),
                        intent.getBooleanExtra("key_scroll_to_comment", false), intent.getIntExtra("key_position", -1));
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, answerDetailNewFragment, AnswerDetailNewFragment.class.getSimpleName()).commit();
                m = answerDetailNewFragment;
                break;
            case 5:
                AddQuestionFragment addQuestionFragment = AddQuestionFragment.newInstance(intent.getStringExtra("key_question"));
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, addQuestionFragment, AddQuestionFragment.class.getSimpleName()).commit();
                m = addQuestionFragment;
                break;
            case 6:
                // logTrackInfo is null when the builder received an empty string, since that
                // builder then omits the extra.
                AnswerFragment answerFragment = AnswerFragment.newInstance(intent.getLongExtra("key_qid", -1), intent.getStringExtra("key_question"), intent.getStringExtra("logTrackInfo"), intent.getBooleanExtra("key_from_question_detail", false));
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, answerFragment, AnswerFragment.class.getSimpleName()).commit();
                m = answerFragment;
                break;
            case 7:
                AddQuestionResultFragment addQuestionResultFragment = AddQuestionResultFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_container_root, addQuestionResultFragment, AddQuestionResultFragment.class.getSimpleName()).commit();
                m = addQuestionResultFragment;
                break;
            // No fragment is installed here, so m stays null for the rest of the activity's life.
            default:
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result from the fragment means it handled back; false falls through to normal
        // activity back handling.
        if (m != null) {
            if (!m.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees each event first, but super.dispatchTouchEvent is called whatever the
        // fragment returns.
        if (m != null) {
            if (!m.dispatchTouchEvent(ev)) {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passes the activity's back duration to the current fragment; nothing is logged when m is
     * null.
     */
    @Override
    public void addBackLog() {
        long duration = getBackDuration();
        if (m != null) {
            m.addBackLog(duration);
        }
    }

    /**
     * Router 1, read by the HotIdeaFragment branch.
     */
    public static Intent buildIntentToHot(Context context, int puid) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 1);
        intent.putExtra("key_puid", puid);
        return intent;
    }

    /**
     * Writes no key_answer or key_show_local, so onCreate reads null and false for them.
     */
    public static Intent buildIntentToQuestionDetail(Context context, long qid, String qSecret) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 3);
        intent.putExtra("key_qid", qid);
        intent.putExtra("key_qsecret", qSecret);
        return intent;
    }

    /**
     * Same as the five-argument form with showLocal false.
     */
    public static Intent buildIntentToQuestionDetail(Context context, long qid, String qSecret, String answer) {
        return buildIntentToQuestionDetail(context, qid, qSecret, answer, false);
    }

    public static Intent buildIntentToQuestionDetail(Context context, long qid, String qSecret, String answer, boolean showLocal) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 3);
        intent.putExtra("key_qid", qid);
        intent.putExtra("key_qsecret", qSecret);
        intent.putExtra("key_answer", answer);
        intent.putExtra("key_show_local",showLocal);
        return intent;
    }

    /**
     * Router 8; every extra read by the AnswerDetailNewFragment branch is written here.
     */
    public static Intent buildIntentToNewAnswerDetail(Context context, long qid, long aid, String qSecret, boolean fromQuestionDetail, boolean isDeleted,
                                                      boolean isScrollToComment, int position) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 8);
        intent.putExtra("key_qid", qid);
        intent.putExtra("key_aid", aid);
        intent.putExtra("key_qsecret", qSecret);
        intent.putExtra("key_from_question_detail", fromQuestionDetail);
        intent.putExtra("key_is_deleted", isDeleted);
        intent.putExtra("key_scroll_to_comment", isScrollToComment);
        intent.putExtra("key_position", position);
        return intent;
    }

    /**
     * Router 5; the question text is passed to AddQuestionFragment.
     */
    public static Intent buildIntentToAddQuestion(Context context, String question) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 5);
        intent.putExtra("key_question", question);
        return intent;
    }

    /**
     * Router 6; key_qid, key_question and key_from_question_detail are read by the AnswerFragment
     * branch.
     */
    public static Intent buildIntentToAddAnswer(Context context, long qid, String question, String logTrackInfo, boolean fromQuestionDetail) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 6);
        intent.putExtra("key_qid", qid);
        intent.putExtra("key_question", question);
        intent.putExtra("key_from_question_detail", fromQuestionDetail);
        // An empty or null value leaves the extra out, so the fragment receives null.
        if (!TextUtils.isEmpty(logTrackInfo)) {
            intent.putExtra("logTrackInfo", logTrackInfo);
        }
        return intent;
    }

    /**
     * Same as the five-argument form with fromQuestionDetail false.
     */
    public static Intent buildIntentToAddAnswer(Context context, long qid, String question, String logTrackInfo) {
        return buildIntentToAddAnswer(context, qid, question, logTrackInfo, false);
    }

    /**
     * Router 7 carries no other extras.
     */
    public static Intent buildIntentToAddQuestionResult(Context context) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 7);
        return intent;
    }

}

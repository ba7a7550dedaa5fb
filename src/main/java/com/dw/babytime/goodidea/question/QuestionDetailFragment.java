/*
 * Shows one question and its answers in a recycler list, loading the question detail page by page
 * through the Quora manager and keeping the rows current from broadcast messages.
 * onActivityCreated reads the arguments, builds the adapter and sends the first request. The
 * "/quora/question/detail/get" receiver accepts only the reply whose request id matches, then
 * sends it to showQuestion for the first page or appendAnswers for later pages, and falls back to
 * the locally stored question when the request fails. The other receivers edit the shared items
 * list in place (comment counts, likes, upload status, id swaps and removals) and then notify the
 * adapter. Row 0 is expected to be the question header, and answers that should stand out are
 * inserted at index 1 directly below it.
 */
package com.dw.babytime.goodidea.question;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.QuoraMgr;
import com.dw.babytime.engine.dao.QuoraQuestionDetailDao;
import com.dw.babytime.engine.dao.QuoraUploadAnswerDao;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.goodidea.QuoraPersonInfoActivity;
import com.dw.babytime.goodidea.action.AnswerFragment;
import com.dw.babytime.goodidea.answer.AnswerRequestItem;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.recyclerview.OnLoadMoreListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.commons.Page;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.dto.quora.QuestionDataRes;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QuestionDetailFragment extends BaseFragment {
    private TitleBar titleBar;
    private ImageView titleBgView;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;
    /**
     * Rows shown by the adapter. The same list instance is handed to adapter.setItems, so editing
     * it in place and then calling a notify method is how the screen is updated.
     */
    private List<BaseItem> items;
    private QuestionDetailAdapter adapter;
    /**
     * Read from the arguments with a default of -1. Only a value above 0 starts a request;
     * anything else shows the empty view.
     */
    private long questionId;
    private String questionSecret;
    /**
     * Answer parsed from the JSON argument. showQuestion pins it at index 1, and its aid is also
     * used to keep the server copy of the same answer from being added twice.
     */
    private AnswerData pendingAnswer;
    /**
     * Id of the detail request in flight, or 0 when there is none. It blocks a second request from
     * starting and lets the receiver ignore replies meant for other screens.
     */
    private int questionRequestId = 0;
    /**
     * Paging cursor taken from the last reply's page startId, with 0 when the server sent none. It
     * is passed to the next request, and a value of 0 prevents the "more" row from being added.
     */
    private long nextStartId;
    private int pendingRequestId = 0;
    /**
     * Set by the load-more listener so that the matching reply is appended by appendAnswers
     * instead of rebuilding the list through showQuestion. It is cleared when a successful reply
     * arrives.
     */
    private boolean loadingMore = false;
    /**
     * Answers already in the list from the pending argument or from local upload records. Any
     * server answer with the same aid is skipped, so each aid appears once.
     */
    private List<AnswerData> answerDataList;
    /**
     * When true, showQuestion also inserts the answers stored in the local upload table.
     */
    private boolean showLocalAnswers;

    /**
     * Timestamp taken when the screen opens. QuoraMgr groups the AnswerRequestItem records under
     * this key, and onDestroy clears them using the same key.
     */
    private long openTime;

    private String questionTitle;

    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static final String KEY_QID = "key_qid";
    private static final String KEY_QSECRET = "key_qsecret";
    private static final String KEY_ANSWER = "key_answer";
    private static final String KEY_SHOW_LOCAL = "key_show_local";

    /**
     * Passes the list's measured height to the adapter the first time it is laid out, then removes
     * itself, so only that first layout change is reported.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (adapter != null) {
                adapter.setListViewHeight(v.getMeasuredHeight());
            }
            if (listView != null) {
                listView.removeOnLayoutChangeListener(layoutChangeListener);
            }
        }
    };

    public QuestionDetailFragment() {
    }

    /**
     * The answer is passed as a JSON string of AnswerData. onActivityCreated parses it, and a
     * parse failure simply leaves pendingAnswer null.
     */
    public static QuestionDetailFragment newInstance(long qid, String questionSecret, String answer, boolean showLocalAnswers) {
        Bundle args = new Bundle();
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        args.putLong(KEY_QID, qid);
        args.putString(KEY_QSECRET, questionSecret);
        args.putString(KEY_ANSWER, answer);
        args.putBoolean(KEY_SHOW_LOCAL, showLocalAnswers);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_question_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.all_answers);
        titleBgView = (ImageView) findViewById(R.id.title_bg);

        listView = (RecyclerListView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Registered before the first layout pass so the adapter receives the list height at least
        // once.
        listView.addOnLayoutChangeListener(layoutChangeListener);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        applyStatusBarPadding();
    }

    /**
     * From Lollipop on, makes the title background taller by the status bar height and pushes the
     * title bar down by the same amount, so the background covers the status bar area and the bar
     * starts just below it. For example, a 24px status bar and a 48px title bar height give a 72px
     * background and a 24px top margin. Both views must have RelativeLayout.LayoutParams or the
     * casts fail.
     */
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (titleBgView == null || titleBar == null) {
            return;
        }
        titleBgView.setVisibility(View.VISIBLE);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        int bgHeight = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) titleBgView.getLayoutParams();
        lps.height = bgHeight;
        titleBgView.setLayoutParams(lps);

        lps = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        lps.topMargin = statusBarHeight;
        titleBar.setLayoutParams(lps);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the adapter because the adapter is given this exact instance.
        items = new ArrayList<>();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new QuestionDetailAdapter(listView) {
            @Override
            public void onAnswerClick(int position) {
                List<BaseItem> items = QuestionDetailFragment.this.items;
                if (items != null && items.size() > position && position >= 0) {
                    BaseItem item = items.get(position);
                    if (item instanceof QuestionAnswerItem) {
                        QuestionAnswerItem answerItem = (QuestionAnswerItem) item;
                        if (answerItem.answerLocalStatus == 0) {
                            Intent intent = IdeaContainerActivity.buildIntentToNewAnswerDetail(
                                    QuestionDetailFragment.this.getContext(), questionId, answerItem.aid, questionSecret,
                                    true, false, false, -1);
                            QuestionDetailFragment.this.startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onHeadPicClick(long uid) {
                // A negative uid does not open a profile.
                if (uid >= 0) {
                    QuoraPersonInfoActivity.actionStart(QuestionDetailFragment.this.getContext(), uid);
                }
            }

            @Override
            public void onAddAnswerClick(QuestionData questionData, long qid, String qSecret, String title) {
                // The question data reaches AnswerFragment through a static field, not the intent,
                // so it must be assigned before the activity starts.
                AnswerFragment.mQuestionData = questionData;
                Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(
                        QuestionDetailFragment.this.getContext(), qid, qSecret, title, true);
                QuestionDetailFragment.this.startActivity(intent);
            }
        };
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                // Starts a load-more request only when no request is in flight, using nextStartId
                // as the cursor. loadingMore tells the reply handler to append instead of rebuild.
                if (questionRequestId == 0) {
                    loadingMore = true;
                    questionRequestId = BTEngine.singleton()
                            .getQuoraMgr().requestQuestionDetail(questionId, questionSecret, nextStartId);
                }
            }
        });
        adapter.setItems(items);
        listView.setAdapter(adapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing question id defaults to -1, which leads to the empty view further down.
            questionId = bundle.getLong(KEY_QID, -1);
            questionSecret = bundle.getString(KEY_QSECRET, "");
            String json = bundle.getString(KEY_ANSWER, "");
            // Any parse error is swallowed and pendingAnswer stays null, so the screen still loads
            // without a pinned answer.
            try {
                Gson gson = GsonUtil.createGson();
                pendingAnswer = gson.fromJson(json, AnswerData.class);
            } catch (Exception ignored) {
            }
            showLocalAnswers = bundle.getBoolean(KEY_SHOW_LOCAL, false);
        }
        // Created before any reply can arrive because showQuestion and appendAnswers check every
        // server answer against it.
        answerDataList = new ArrayList<>();
        openTime = System.currentTimeMillis();
        // Only a positive id is requested. Otherwise the empty view is shown without the
        // network-error style.
        if (questionId > 0) {
            if (questionRequestId == 0) {
                showProgress(true);
                questionRequestId = BTEngine.singleton().getQuoraMgr().requestQuestionDetail(questionId, questionSecret, nextStartId);
            }
        } else {
            showEmptyView(true, false);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any request still outstanding when the fragment leaves its activity. The adapter
        // is then detached and set to null, which is why the posted runnables further down check
        // adapter != null before using it.
        if (questionRequestId != 0) {
            BTEngine.singleton().getQuoraMgr().cancelRequest(questionRequestId);
        }
        if (pendingRequestId != 0) {
            BTEngine.singleton().getQuoraMgr().cancelRequest(pendingRequestId);
        }
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/quora/question/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply with no request id is ignored. Only the reply that matches
                // questionRequestId is handled, and the field is reset to 0 so a later load-more
                // can start.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == questionRequestId) {
                    showProgress(false);
                    questionRequestId = 0;
                    if (isMessageOK(msg)) {
                        QuestionDataRes res = (QuestionDataRes) msg.obj;
                        // A successful reply that has no page leaves the list as it is, although
                        // the progress view has already been hidden.
                        if (res != null && res.getPage() != null) {
                            Page page = res.getPage();
                            // A null startId becomes 0, which later stops the "more" row from
                            // being added.
                            nextStartId = page.getStartId() == null ? 0 : page.getStartId();
                            if (loadingMore) {
                                loadingMore = false;
                                appendAnswers(res.getQuestionData());
                            } else
                                showQuestion(res.getQuestionData());
                        }
                    } else if (msg.arg1 == IQuora.Error.QUESTION_NOT_EXIST) {
                        if (Utils.isMainThread()) {
                            showEmptyViewWithMessage(true, false, getString(R.string.question_be_deleted));
                        } else {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showEmptyViewWithMessage(true, false, getString(R.string.question_be_deleted));
                                }
                            });
                        }
                    } else {
                        // Network errors are not shown as an error message because the empty view
                        // already shows the network-error state.
                        if (!BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                        // If the first page fails, the copy stored in QuoraQuestionDetailDao is
                        // shown instead, and if there is none the network-error empty view
                        // appears. If a load-more fails, appendAnswers(null) is called, which only
                        // removes the "more" row.
                        if (!loadingMore) {
                            QuestionData questionInDB = QuoraQuestionDetailDao.Instance().queryQuestion(questionId);
                            if (questionInDB != null) {
                                showQuestion(questionInDB);
                            } else {
                                if (Utils.isMainThread()) {
                                    showEmptyView(true, true);
                                } else {
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showEmptyView(true, true);
                                        }
                                    });
                                }
                            }
                        } else {
                            appendAnswers(null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // The -1 defaults keep the update from matching when the bundle is missing. Only
                // like changes for this question are applied.
                long qid = -1;
                long aid = -1;
                int likes = -1;
                if (data != null) {
                    qid = data.getLong("key_qid", -1);
                    aid = data.getLong("key_aid", -1);
                    likes = data.getInt("key_like_status", -1);
                }
                if (qid == questionId) {
                    updateLikeStatus(aid, likes);
                }
            }
        });

        registerMessageReceiver("/quora/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden whether or not the add succeeded.
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                long qid = bundle.getLong("key_qid", -1);
                long aid = bundle.getLong("key_aid", -1);
                if (isMessageOK(msg) && aid > 0) {
                    if (qid == questionId) {
                        // Adds one to the comment count of the matching answer. When the aid is
                        // not in the list, getCommentNum returns -1, but updateCommentNum then
                        // finds no row either, so nothing changes.
                        updateCommentNum(aid, getCommentNum(aid) + 1);
                    }
                }
            }
        });

        registerMessageReceiver("/quora/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This receiver does not filter by question id. It updates any row in this list
                // whose aid matches.
                long aid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg) && aid > 0) {
                    updateCommentNum(aid, getCommentNum(aid) + 1);
                }
            }
        });

        registerMessageReceiver("/quora/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long aid = data.getLong("key_aid", 0);
                int replySize = data.getInt("reply_num", 0);
                if (isMessageOK(msg) && aid > 0) {
                    // Deleting a comment also removes its replies from the count. For example,
                    // with 10 comments and reply_num 3 the new count is 10 - 1 - 3 = 6, and a
                    // negative result is clamped to 0.
                    int commentSize = getCommentNum(aid) - 1 - replySize;
                    if (commentSize < 0) {
                        commentSize = 0;
                    }
                    updateCommentNum(aid, commentSize);
                }
            }
        });

        registerMessageReceiver("/quora/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                if (aid > 0) {
                    // Subtracts one from the comment count of the matching answer.
                    updateCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });

        registerMessageReceiver("MSG.QUORA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("idea_answer_id", 0);
                int localStatus = bundle.getInt("status", 0);
                long qid = bundle.getLong("idea_answer_qid", 0);
                // Only applies to this question. The error text is shown only while the fragment
                // is visible.
                if (questionId == qid) {
                    String errorInfo = bundle.getString("error_info");
                    updateAnswerUploadStatus(qid, aid, localStatus);
                    if (isVisible() && !TextUtils.isEmpty(errorInfo)) {
                        CommonUI.showError(getContext(), errorInfo);
                    }
                }
            }
        });

        registerMessageReceiver("/quora/answer/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // idea_local_answer_id is the temporary id of the local row, and idea_answer_id is
                // the id the server assigned.
                long aid = msg.getData().getLong("idea_answer_id", 0);
                long oldAid = msg.getData().getLong("idea_local_answer_id", 0);
                if (isMessageOK(msg)) {
                    replaceLocalAnswer(aid, oldAid);
                }
            }
        });

        registerMessageReceiver("/quora/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (isMessageOK(msg)) {
                        // Removes the deleted answer from this screen and lowers the header count.
                        removeAnswer(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Removes a deleted answer from the screen. If it is the pinned pendingAnswer, that answer is
     * also dropped from answerDataList and cleared, so a later rebuild will not pin it again. The
     * header count drops by one but not below 0, the matching answer rows are removed, and if no
     * answers remain the list is reset to the empty-answer layout. The adapter is notified only if
     * something changed.
     */
    private void removeAnswer(long qid, long aid) {
        boolean hasChanged = false;
        if (pendingAnswer != null && pendingAnswer.getAnswer() != null && pendingAnswer.getAnswer().getAid() != null
                && pendingAnswer.getAnswer().getAid() == aid) {
            if (answerDataList != null) {
                answerDataList.remove(pendingAnswer);
            }
            pendingAnswer = null;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == QuestionDetailAdapter.TYPE_QUESTION) {
                    QuestionHeaderItem headerItem = (QuestionHeaderItem) baseItem;
                    if (headerItem.mQuestionData != null && headerItem.mQuestionData.getQuestion() != null
                            && headerItem.mQuestionData.getQuestion().getQid() != null
                            && headerItem.mQuestionData.getQuestion().getQid() == qid) {
                        // The count is never lowered below 0.
                        if (headerItem.answerNum > 0) {
                            headerItem.answerNum--;
                            hasChanged = true;
                        }
                    }
                }
                if (baseItem.itemType == QuestionDetailAdapter.TYPE_ANSWER) {
                    if (baseItem instanceof QuestionAnswerItem) {
                        QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                        if (answerItem.qid == qid && aid == answerItem.aid) {
                            items.remove(i);
                            hasChanged = true;
                        }
                    }
                }
            }
        }
        // resetToEmptyAnswers is placed first so it still runs when hasChanged is already true;
        // with || in the other order it would be skipped.
        hasChanged = resetToEmptyAnswers() || hasChanged;
        if (hasChanged) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除全部回答后，还原为空白回答
     */
    private boolean resetToEmptyAnswers() {
        // Returns true only when it rebuilt the list. It treats row 0 as the header, drops every
        // other row (including a "more" row), hides the answer count and appends one TYPE_EMPTY
        // row. For example, [header, more] becomes [header, empty].
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (BaseItem baseItem : items) {
            if (baseItem.itemType == QuestionDetailAdapter.TYPE_ANSWER) {
                return false;
            }
        }
        BaseItem questionHeaderItem = items.get(0);
        items.clear();
        items.add(questionHeaderItem);
        if (questionHeaderItem instanceof QuestionHeaderItem) {
            ((QuestionHeaderItem) questionHeaderItem).showAnswerNum = false;
        }
        BaseItem emptyAnswerItem = new BaseItem(QuestionDetailAdapter.TYPE_EMPTY);
        items.add(emptyAnswerItem);
        return true;
    }

    /**
     * Swaps the temporary local aid for the server aid on the matching local row and sets its
     * status to 0 so it becomes clickable. The row's content is refreshed and a request item is
     * registered only when the uploaded answer data is found, and the adapter is notified only in
     * that case.
     */
    private void replaceLocalAnswer(long aid, long oldAid) {
        AnswerData answerData = BTEngine.singleton().getQuoraMgr().getAnswerFromUpload(questionId, aid);
        boolean has = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem != null && baseItem.itemType == QuestionDetailAdapter.TYPE_ANSWER) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    if (QuoraMgr.isLocal(answerItem.answerLocalStatus) && oldAid == answerItem.aid) {
                        answerItem.aid = aid;
                        answerItem.answerLocalStatus = 0;
                        if (answerData != null) {
                            answerItem.update(answerData);
                            has = true;
                            BTEngine.singleton().getQuoraMgr().addAnswerRequestItem(openTime, 0, new AnswerRequestItem(questionId, aid));
                        }
                    }
                }
            }
        }
        if (has) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateAnswerUploadStatus(long qid, long aid, int status) {
        // Statuses rejected by QuoraMgr.isLocal are ignored, and so is status 3.
        if (!QuoraMgr.isLocal(status)) {
            return;
        }
        if (status == 3) {
            return;
        }
        boolean hasChanged = false;
        // If the row already exists, only its status changes. Otherwise the answer is loaded from
        // the upload store, the empty placeholder is removed, the answer is inserted under the
        // header and the header count is raised by one.
        if (containAnswer(qid, aid)) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem baseItem = items.get(i);
                    if (baseItem != null && baseItem.itemType == QuestionDetailAdapter.TYPE_ANSWER) {
                        QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                        if (answerItem.qid == qid && answerItem.aid == aid) {
                            answerItem.answerLocalStatus = status;
                            hasChanged = true;
                            break;
                        }
                    }
                }
            }
        } else {
            if (items != null) {
                AnswerData answerData = BTEngine.singleton().getQuoraMgr().getAnswerFromUpload(aid);
                if (answerData != null && answerData.getAnswer() != null) {
                    QuestionAnswerItem answerItem = new QuestionAnswerItem(QuestionDetailAdapter.TYPE_ANSWER, answerData);
                    deleteItemByType(QuestionDetailAdapter.TYPE_EMPTY);
                    if (items != null) {
                        // add(1, ...) throws when the list holds no header row. The catch keeps
                        // that failure from stopping the update.
                        try {
                            items.add(1, answerItem);
                            increaseAnswerNum();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    hasChanged = true;
                }
            }
        }
        if (hasChanged) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Increments the count on each header row and turns on its count display, which
     * resetToEmptyAnswers turned off.
     */
    private void increaseAnswerNum() {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == QuestionDetailAdapter.TYPE_QUESTION) {
                QuestionHeaderItem headerItem = (QuestionHeaderItem) item;
                headerItem.showAnswerNum = true;
                headerItem.answerNum++;
            }
        }
    }

    /**
     * Removes only the first row of the given type.
     */
    protected void deleteItemByType(int itemType) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == itemType) {
                    items.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Matches on both question id and answer id, checking answer rows only.
     */
    protected boolean containAnswer(long qid, long aid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == QuestionDetailAdapter.TYPE_ANSWER) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) item;
                    if (answerItem.qid == qid && answerItem.aid == aid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns -1 when no answer row has this aid.
     */
    private int getCommentNum(long aid) {
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    if (answerItem.aid == aid) {
                        return answerItem.commentNum;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Stops at the first row with this aid. The index is computed before posting, and only that
     * single row is redrawn. When called off the main thread, the redraw is posted to the main
     * thread.
     */
    private void updateCommentNum(long aid, final int num) {
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    if (answerItem.aid == aid) {
                        answerItem.commentNum = num;
                        final int index = items.indexOf(baseItem);
                        if (adapter != null) {
                            if (Utils.isMainThread()) {
                                adapter.notifyItemChanged(index);
                            } else {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(index);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Works like updateCommentNum, but the new like status is applied through the item's own
     * update method.
     */
    private void updateLikeStatus(final long aid, final int status) {
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    if (answerItem.aid == aid) {
                        answerItem.updateAnswerLikeStatus(status);
                        final int index = items.indexOf(baseItem);
                        if (adapter != null) {
                            if (Utils.isMainThread()) {
                                adapter.notifyItemChanged(index);
                            } else {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(index);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    private QuestionData questionData;

    private void showQuestion(final QuestionData questionData) {
        // Reposts itself to the main thread and does nothing if the adapter has been detached in
        // the meantime, so every step below runs on the main thread.
        if (!Utils.isMainThread()) {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        showQuestion(questionData);
                    }
                }
            });
            return;
        }
        if (questionData != null && questionData.getQuestion() != null) {
            this.questionData = questionData;
            Question question = questionData.getQuestion();
            // Keeps the question's log track info in mLogTrack.
            mLogTrack = question.getLogTrackInfo();
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            questionTitle = question.getTitle();
            // The list is passed again because it may have just been created here.
            adapter.setItems(items);
            QuestionHeaderItem questionHeader = new QuestionHeaderItem(questionData, QuestionDetailAdapter.TYPE_QUESTION);
            items.add(questionHeader);
            if (answerDataList != null) {
                answerDataList.clear();
            } else {
                answerDataList = new ArrayList<>();
            }
            // The pending answer goes into the check list so its server copy is skipped in the
            // loop below and then pinned at index 1 instead.
            if (pendingAnswer != null) {
                answerDataList.add(pendingAnswer);
            }
            //添加本地上传记录中的回答
            if (showLocalAnswers) {
                addUploadedAnswers();
            }
            List<AnswerData> answerDatas = questionData.getAnswerList();
            if (answerDatas != null && !answerDatas.isEmpty()) {
                List<AnswerRequestItem> requestItems = new ArrayList<>();
                AnswerData pendingAnswerInList = null;
                for (int i = 0; i < answerDatas.size(); i++) {
                    AnswerData answerData = answerDatas.get(i);
                    if (answerData == null) {
                        continue;
                    }
                    Answer answer = answerData.getAnswer();
                    if (answer != null) {
                        long aid = answer.getAid() == null ? -1 : answer.getAid();
                        if (pendingAnswer != null && pendingAnswer.getAnswer() != null && pendingAnswer.getAnswer().getAid() > 0
                                && pendingAnswer.getAnswer().getAid() == aid) {
                            // Keeps the server copy of the pending answer so the fresher server
                            // data is what gets pinned.
                            pendingAnswerInList = answerData;
                        }
                        boolean hasLocal = false;
                        if (answerDataList != null) {
                            for (AnswerData answerLocalData : answerDataList) {
                                if (answerLocalData != null && answerLocalData.getAnswer() != null
                                        && answerLocalData.getAnswer().getAid() != null
                                        && answerLocalData.getAnswer().getAid() == aid) {
                                    hasLocal = true;
                                    break;
                                }
                            }
                        }
                        if (hasLocal) {
                            continue;
                        }
                        // Request items are registered only for answers that are actually added
                        // here.
                        requestItems.add(new AnswerRequestItem(questionId, aid));
                        QuestionAnswerItem answerItem = new QuestionAnswerItem(QuestionDetailAdapter.TYPE_ANSWER, answerData);
                        items.add(answerItem);
                    }
                }
                try {
                    // The server copy takes priority over the copy from the arguments. Whichever
                    // one is used goes directly below the header, and its request item is put
                    // first. This only happens when the server returned a non-empty answer list.
                    if (pendingAnswerInList != null && pendingAnswerInList.getAnswer() != null) {
                        QuestionAnswerItem answerItem = new QuestionAnswerItem(QuestionDetailAdapter.TYPE_ANSWER, pendingAnswerInList);
                        items.add(1, answerItem);
                        requestItems.add(0, new AnswerRequestItem(questionId, pendingAnswerInList.getAnswer().getAid()));
                    } else if (pendingAnswer != null && pendingAnswer.getAnswer() != null) {
                        QuestionAnswerItem answerItem = new QuestionAnswerItem(QuestionDetailAdapter.TYPE_ANSWER, pendingAnswer);
                        items.add(1, answerItem);
                        requestItems.add(0, new AnswerRequestItem(questionId, pendingAnswer.getAnswer().getAid()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BTEngine.singleton().getQuoraMgr().addAnswerRequestItem(openTime, requestItems);
                // A "more" row is added only when there is a cursor and this page held more than
                // 20 answers. For example, 21 answers with startId 500 add the row, but 20 answers
                // or a startId of 0 do not.
                if (nextStartId > 0 && answerDatas.size() > 20) {
                    BaseItem moreItem = new BaseItem(QuestionDetailAdapter.TYPE_MORE);
                    items.add(moreItem);
                }
            }
            // If no answer rows were added, the list becomes header plus the empty-answer row.
            resetToEmptyAnswers();
            if (Utils.isMainThread()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else {
            // A reply without a question shows the empty view without the network-error style.
            if (Utils.isMainThread()) {
                showEmptyView(true, false);
            } else {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView(true, false);
                    }
                });
            }
        }
    }

    /**
     * Loads this question's saved uploads. Each one with a qid and aid is added to answerDataList
     * and inserted at index 1, so the last record in the list ends up directly under the header.
     * Only records with local set to 0 get request items. The header count is raised by the full
     * size of the queried list. Call this after the header is in items and answerDataList exists.
     */
    private void addUploadedAnswers() {
        List<AnswerData> answersList = QuoraUploadAnswerDao.Instance().queryAnswers(questionId);
        if (answersList == null || answersList.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        List<AnswerRequestItem> answerRequestItems = new ArrayList<>();
        int size = answersList.size();
        for (int i = 0; i < size; i++) {
            AnswerData answerData = answersList.get(i);
            if (answerData != null && answerData.getAnswer() != null && answerData.getAnswer().getQid() != null
                    && answerData.getAnswer().getAid() != null) {
                answerDataList.add(answerData);
                if (answerData.getLocal() != null && answerData.getLocal() == 0) {
                    answerRequestItems.add(new AnswerRequestItem(answerData.getAnswer().getQid(), answerData.getAnswer().getAid()));
                }
                items.add(1, new QuestionAnswerItem(QuestionDetailAdapter.TYPE_ANSWER, answerData));
            }
        }
        BTEngine.singleton().getQuoraMgr().addAnswerRequestItem(openTime, answerRequestItems);
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem.itemType == QuestionDetailAdapter.TYPE_QUESTION) {
                QuestionHeaderItem headerItem = (QuestionHeaderItem) baseItem;
                headerItem.answerNum += size;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the paging state kept by the manager and the request items saved under this
        // screen's openTime.
        BTEngine.singleton().getQuoraMgr().clearAnswerListLoadMoreInfo();
        BTEngine.singleton().getQuoraMgr().clearAnswerRequestItems(openTime);
    }

    /**
     * Removes the last "more" row, searching from the end, and then appends answers whose aid is
     * not already in answerDataList. With null data it only removes the "more" row, which is how a
     * failed load-more ends. A new "more" row follows the same rule as in showQuestion: a non-zero
     * cursor and more than 20 answers on the page.
     */
    private void appendAnswers(QuestionData questionData) {
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).itemType == QuestionDetailAdapter.TYPE_MORE) {
                    items.remove(i);
                    break;
                }
            }
        }
        if (questionData != null && questionData.getQuestion() != null) {
            List<AnswerData> answerDatas = questionData.getAnswerList();
            if (answerDatas != null && !answerDatas.isEmpty()) {
                List<AnswerRequestItem> answerRequestItems = new ArrayList<>();
                for (int i = 0; i < answerDatas.size(); i++) {
                    AnswerData answerData = answerDatas.get(i);
                    if (answerData != null && answerData.getAnswer() != null) {
                        Answer answer = answerData.getAnswer();
                        if (answer != null) {
                            long aid = answer.getAid() == null ? -1 : answer.getAid();
                            boolean hasLocal = false;
                            if (answerDataList != null) {
                                for (AnswerData answerLocalData : answerDataList) {
                                    if (answerLocalData != null && answerLocalData.getAnswer() != null
                                            && answerLocalData.getAnswer().getAid() != null
                                            && answerLocalData.getAnswer().getAid() == aid) {
                                        hasLocal = true;
                                        break;
                                    }
                                }
                            }
                            if (hasLocal) {
                                continue;
                            }
                            answerRequestItems.add(new AnswerRequestItem(questionId, aid));
                            QuestionAnswerItem answerItem = new QuestionAnswerItem(QuestionDetailAdapter.TYPE_ANSWER, answerData);
                            items.add(answerItem);
                        }
                    }
                }
                BTEngine.singleton().getQuoraMgr().addAnswerRequestItem(openTime, answerRequestItems);
                if (nextStartId > 0 && answerDatas.size() > 20) {
                    BaseItem moreItem = new BaseItem(QuestionDetailAdapter.TYPE_MORE);
                    items.add(moreItem);
                }
            }
        }
        // Reposted to the main thread because network replies may arrive on another thread.
        if (Utils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Showing the empty view also hides the progress view. isNetError chooses the network-error
     * style.
     */
    private void showEmptyView(boolean show, boolean isNetError) {
        if (show) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, isNetError);
            BTViewUtils.setViewGone(progressView);
        } else {
            BTViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Same as showEmptyView, but with a custom message.
     */
    private void showEmptyViewWithMessage(boolean show, boolean isNetError, String msg) {
        if (show) {
            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, isNetError, msg);
            BTViewUtils.setViewGone(progressView);
        } else {
            BTViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Showing progress hides the empty view. Hiding progress leaves the empty view as it is.
     */
    private void showProgress(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(progressView);
            BTViewUtils.setViewGone(emptyView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }
}

/*
 * Shows the user's own questions as a paged list fed by the quora manager, with replies arriving
 * as messages on "/quora/my/question/list". onActivityCreated builds the adapter, opens question
 * details on click, hooks load-more to the next page and sends the first request. Each request id
 * is stored so the listener only handles replies to its own refresh or load-more call. startIndex
 * carries the server's page cursor between calls. A refresh reply rebuilds mItems with a header
 * and an optional trailing more row, while a load-more reply drops that row and appends the new
 * page.
 */
package com.dw.babytime.goodidea;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.base.BaseListFragment;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.OnLoadMoreListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionListRes;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class QuoraQuestionListFragment extends BaseListFragment {

    /**
     * These values are both the adapter's view types and the itemType of the entries kept in
     * mItems.
     */
    public static final int S_TYPE_HEADER = 0;
    public static final int S_TYPE_QUESTION = 1;
    public static final int S_TYPE_MORE = 2;

    private RecyclerListView listView;
    private QuoraQuestionListAdapter adapter;

    /**
     * A value of 0 means no request, because the message listener ignores replies whose id is 0.
     */
    private int refreshRequestId = 0;
    /**
     * Set to -1 when a reply carries no start index, which keeps the startIndex > 0 check from
     * adding a more row.
     */
    private int startIndex = 0;
    private int moreRequestId = 0;

    public static QuoraQuestionListFragment newInstance() {
        Bundle args = new Bundle();
        QuoraQuestionListFragment fragment = new QuoraQuestionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quora_person_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        listView = v.findViewById(R.id.list);
        mProgress = v.findViewById(R.id.progress);
        mEmpty = v.findViewById(R.id.empty);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new QuoraQuestionListAdapter(listView);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Only question rows open details; header and more rows are ignored, and the
                // position is bounds-checked against mItems first.
                if (mItems != null && position >= 0 && position < mItems.size() && mItems.get(position) != null
                        && mItems.get(position).itemType == S_TYPE_QUESTION) {
                    QuoraQuestionItem item = (QuoraQuestionItem)mItems.get(position);
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), item.qid, item.secret);
                    getContext().startActivity(intent);
                }
            }
        });
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // The reply id goes into moreRequestId so that the listener routes the result to
                // appendQuestions.
                moreRequestId = BTEngine.singleton().getQuoraMgr().requestPersonQuestionList(startIndex);
            }

            @Override
            public void onUpMore() {
            }
        });
        // The first request uses startIndex, which is still 0 on a new fragment, and its id marks
        // the reply for setQuestions.
        showProgress(true);
        refreshRequestId = BTEngine.singleton().getQuoraMgr().requestPersonQuestionList(startIndex);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/quora/my/question/list",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // A message with no data keeps requestId at 0 and is then dropped by the
                        // check below.
                        int requestId = 0;
                        Bundle data = msg.getData();
                        if (data != null) {
                            requestId = data.getInt("requestId", 0);
                        }
                        if (requestId != 0
                                && (requestId == refreshRequestId || requestId == moreRequestId)) {
                            if (isMessageOK(msg)) {
                                showProgress(false);
                                QuestionListRes res = (QuestionListRes) msg.obj;
                                if (res != null) {
                                    // The cursor is updated before setQuestions or appendQuestions
                                    // runs, because both read startIndex to decide on the more
                                    // row.
                                    if (res.getPage() != null && res.getPage().getStartIndex() != null) {
                                        startIndex = res.getPage().getStartIndex();
                                    } else {
                                        startIndex = -1;
                                    }

                                    if (requestId == refreshRequestId) {
                                        setQuestions(res.getList());
                                    } else {
                                        appendQuestions(res.getList());
                                    }
                                }
                            } else {
                                // On failure, an empty list shows the network-error empty view;
                                // otherwise appendQuestions(null) only removes the more row, so
                                // the list stops loading.
                                if (mItems == null ||mItems.isEmpty()) {
                                    showEmptyView(true, true);
                                } else {
                                    appendQuestions(null);
                                }
                                // The error text in the message is preferred, with the code in
                                // arg1 as the fallback.
                                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                    CommonUI.showError(getContext(), getErrorInfo(msg));
                                } else {
                                    CommonUI.showError(getContext(), msg.arg1);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Resets the cursor to the first page; the reply replaces the whole list through setQuestions.
     * No progress view is shown here.
     */
    public void doRefresh() {
        startIndex = 0;
        refreshRequestId = BTEngine.singleton().getQuoraMgr().requestPersonQuestionList(startIndex);
    }

    private void setQuestions(List<Question> questions) {
        if (questions != null && !questions.isEmpty()) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            mItems.clear();
            for(int i=0; i<questions.size(); i++) {
                Question question = questions.get(i);
                if (question != null) {
                    QuoraQuestionItem item = new QuoraQuestionItem(S_TYPE_QUESTION, question);
                    mItems.add(item);
                }
            }

            // Every entry may have been null, leaving nothing to show, so the empty tip appears
            // instead of a bare header.
            if (mItems == null || mItems.isEmpty()) {
                showEmptyView(true, false);
            } else {
                // The header sits at index 0, so question rows start at position 1.
                mItems.add(0, new BaseItem(S_TYPE_HEADER));
                // The more row needs a positive cursor and at least 20 entries in this reply,
                // counted before nulls are skipped. For example, 20 questions with startIndex 20
                // add it, while 15 questions or startIndex -1 do not.
                if (startIndex > 0 && questions.size() >= 20) {
                    mItems.add(new BaseItem(S_TYPE_MORE));
                }
                adapter.setItems(mItems);
                // The adapter is attached on every refresh, not only the first.
                listView.setAdapter(adapter);
            }
        } else {
            showEmptyView(true, false);
        }
    }

    private void appendQuestions(List<Question> questions) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        if (!mItems.isEmpty()) {
            // Walking backwards keeps indices still to be visited unchanged when an entry is
            // removed.
            for (int i=mItems.size()-1; i>= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == S_TYPE_MORE) {
                    mItems.remove(i);
                }
            }
            if (adapter != null) {
                // The adapter is notified right after the removal, so the loading row disappears
                // even if this reply brings no questions.
                adapter.notifyDataSetChanged();
            }
        }

        if (questions != null && !questions.isEmpty()) {
            for(int i=0; i<questions.size(); i++) {
                Question question = questions.get(i);
                if (question != null) {
                    QuoraQuestionItem item  = new QuoraQuestionItem(S_TYPE_QUESTION, question);
                    mItems.add(item);
                }
            }

            if (mItems != null && !mItems.isEmpty()) {
                // Same rule as in setQuestions: a more row only with a positive cursor and at
                // least 20 entries.
                if (startIndex > 0 && questions.size() >= 20) {
                    mItems.add(new BaseItem(S_TYPE_MORE));
                }
                if (adapter != null) {
                    adapter.setItems(mItems);
                }
                if (listView != null) {
                    // This covers the case where no adapter was attached yet, for example when the
                    // refresh reply had no questions.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    } else {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    private void showEmptyView(boolean show, boolean isNetError) {
        // The progress view is hidden in every case. isNetError chooses between the network-error
        // form and the empty-list tip.
        BTViewUtils.setViewGone(mProgress);
        if (show) {
            if (isNetError) {
                BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), true, true, null);
            } else {
                BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), true, false, getString(R.string.str_quora_person_question_empty_tip));
            }
            BTViewUtils.setViewVisible(mEmpty);
        } else {
            BTViewUtils.setViewGone(mEmpty);
        }
    }

    private void showProgress(boolean show) {
        // The empty view is always hidden first, so progress and empty view never show together.
        BTViewUtils.setViewGone(mEmpty);
        if (show) {
            BTViewUtils.setViewVisible(mProgress);
        } else {
            BTViewUtils.setViewGone(mProgress);
        }
    }
}

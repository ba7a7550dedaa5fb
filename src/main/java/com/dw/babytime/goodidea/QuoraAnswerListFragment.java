/*
 * Shows one user's answered questions as a paged RecyclerView list and keeps it in step with
 * events broadcast by the Quora manager. onActivityCreated sets up the adapter, the click and
 * load-more listeners, and the first page request. The '/quora/personal/home' receiver matches
 * each response by request id and passes the page to replaceItems or appendItems. Those two
 * methods build the shared mItems list as question rows separated by divider rows, with an
 * optional trailing 'more' row. The other receivers edit mItems in place for uploads, comment and
 * reply counts, likes and deletions, then ask the adapter to redraw; startId, requestId and
 * firstPage are the paging state these paths share.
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
import com.dw.babytime.engine.QuoraMgr;
import com.dw.babytime.engine.dao.QuoraQuestionDao;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.OnLoadMoreListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.commons.Page;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.dto.quora.QuoraData;
import com.dw.btime.dto.quora.QuoraDataRes;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in mItems use the three type constants below, and every cast to IdeaQuestionItem is guarded
 * by a TYPE_QUORA_ITEM check.
 */
public class QuoraAnswerListFragment extends BaseListFragment {
    /**
     * Argument key for the user id; newInstance writes it and onActivityCreated reads it back with
     * -1 as the default.
     */
    public static final String    KEY_UID          = "key_uid";
    public static final int TYPE_QUORA_ITEM       = 1;
    public static final int TYPE_DIV              = 2;
    public static final int TYPE_MORE             = 3;
    private long                  uid;
    private RecyclerListView      listView;
    /**
     * Chooses whether the next successful page response replaces the list or is appended to it;
     * doRefresh sets it back to true.
     */
    private boolean firstPage                = true;
    /**
     * Id of the page request in flight; 0 means none is pending, and a response is handled only
     * when its id equals this value.
     */
    private int                   requestId        = 0;
    /**
     * Paging cursor sent with each request: 0 asks for the first page, and each successful
     * response overwrites it with the page's start id, so the next load-more continues from there.
     */
    private long                  startId          = 0;
    private QuoraAnswerListAdapter adapter;

    /**
     * Puts uid in the arguments bundle, which Android keeps when it recreates the fragment, rather
     * than passing it to a constructor.
     */
    public static QuoraAnswerListFragment newInstance(long uid) {
        Bundle args = new Bundle();
        args.putLong(KEY_UID, uid);
        QuoraAnswerListFragment fragment = new QuoraAnswerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quora_person_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        mProgress = view.findViewById(R.id.progress);
        mEmpty = view.findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        BTViewUtils.setOnTouchListenerReturnTrue(mProgress);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before any request is made, because every page request and the upload-event filter
        // depend on uid.
        uid = getArguments().getLong(KEY_UID, -1);
        adapter = new QuoraAnswerListAdapter(listView);
        // Clicks on the question part of a row open the question detail screen with the values the
        // adapter passes in.
        adapter.setCallback(new QuoraAnswerListAdapter.AnswerClickCallback() {
            @Override
            public void questionViewClick(long qid, String logTrackInfo, String secret,
                                          String answerDataGson) {
                Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), qid,
                        secret, answerDataGson);
                startActivity(intent);
            }
        });
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against stale positions; the list also holds divider and 'more' rows, so
                // only question rows react.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    final BaseItem item = mItems.get(position);
                    if (item.itemType == TYPE_QUORA_ITEM && item instanceof IdeaQuestionItem) {
                        final IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                        // While the answer's status counts as local, a tip is shown instead of
                        // opening the answer detail screen.
                        if (QuoraMgr.isLocal(questionItem.answerLocalStatus)) {
                            CommonUI.showTipInfo(getContext(), R.string.str_act_share_dis_tip);
                        } else {
                            Intent intent = IdeaContainerActivity.buildIntentToNewAnswerDetail(
                                    getContext(),
                                    questionItem.qid,
                                    questionItem.aid,
                                    questionItem.mSecret,
                                    false,
                                    false,
                                    false, -1);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Continues from the cursor left by the last successful page; the reply arrives on
                // the '/quora/personal/home' receiver.
                requestId = BTEngine.singleton().getQuoraMgr()
                        .requestPersonInfoList(uid, startId);
            }

            @Override
            public void onUpMore() {
            }
        });
        listView.setAdapter(adapter);
        // Progress stays visible until the first response succeeds or updateEmptyView replaces it.
        showProgress(true);
        requestId = BTEngine.singleton().getQuoraMgr()
                .requestPersonInfoList(uid, startId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/quora/personal/home", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Responses that carry no request id, or belong to a request other than the latest
                // one, are ignored.
                int rid = msg.getData().getInt("requestId", 0);
                if (rid != 0) {
                    if (rid == requestId) {
                        // Cleared before processing, so a second delivery of the same response is
                        // dropped.
                        requestId = 0;
                        if (isMessageOK(msg)) {
                            showProgress(false);
                            QuoraDataRes res = (QuoraDataRes) msg.obj;
                            if (res != null) {
                                //update startid
                                Page page = res.getPage();
                                // The cursor is updated before the rows are built because
                                // replaceItems and appendItems read startId to choose between a
                                // 'more' row and a closing divider.
                                if (page != null && page.getStartId() != null) {
                                    startId = page.getStartId();
                                }
                                if (res.getQuoraData() != null) {
                                    QuoraData data = (QuoraData) res.getQuoraData();
                                    if (data != null && data.getDataList() != null) {
                                        List<QuestionData> list = data.getDataList();
                                        // The first page after creation or doRefresh rebuilds the
                                        // list; later pages are appended.
                                        if (firstPage) {
                                            replaceItems(list);
                                            firstPage = false;
                                        } else {
                                            appendItems(list);
                                        }
                                    }
                                }
                            }
                        } else {
                            // If nothing is shown yet, the empty view appears, with firstPage
                            // passed as the network-error flag so a failed first load gets the
                            // error style; otherwise appendItems(null) only removes the trailing
                            // 'more' row and redraws.
                            if (mItems == null || mItems.isEmpty()) {
                                updateEmptyView(true, firstPage);
                            } else {
                                appendItems(null);
                            }
                            // Separates a lost connection, which gets a generic network tip, from
                            // a server error, which shows the message's error info.
                            if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                                CommonUI.showError(getContext(), getErrorInfo(msg));
                            } else {
                                CommonUI.showTipInfo(getContext(), R.string.err_network);
                            }
                        }
                    }
                }
            }
        });
        registerMessageReceiver("MSG.QUORA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Upload events for other users are ignored; this local uid hides the field, so
                // the field is reached through the outer instance.
                long uid = bundle.getLong("uid", 0);
                long aid = bundle.getLong("idea_answer_id", 0);
                int stauts = bundle.getInt("status", 0);
                long qid = bundle.getLong("idea_answer_qid", 0);
                String errorInfo = bundle.getString("error_info");
                if (uid != QuoraAnswerListFragment.this.uid) {
                    return;
                }
                // Both run for every event, but removeLocalAnswer acts only on status 3 and
                // updateLocalAnswerStatus returns early on status 3, so at most one of them
                // changes the list.
                removeLocalAnswer(qid, aid, stauts);
                updateLocalAnswerStatus(qid, aid, stauts);
                if (!TextUtils.isEmpty(errorInfo)) {
                    CommonUI.showError(getContext(), errorInfo);
                }
            }
        });
        registerMessageReceiver("/quora/answer/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The server id of the uploaded answer and the temporary local id it takes over
                // from.
                long id = msg.getData().getLong("idea_answer_id", 0);
                long lid = msg.getData().getLong("idea_local_answer_id", 0);
                if (isMessageOK(msg)) {
                    replaceUploadedAnswer(id, lid);
                }

            }
        });

        registerMessageReceiver("/quora/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long qid = msg.getData().getLong("key_qid", 0);
                long aid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    increaseCommentNum(qid, aid);
                }

            }
        });

        registerMessageReceiver("/quora/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                int count = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    // reply_num is the number of replies removed with the comment;
                    // decreaseCommentNum subtracts it plus one for the comment itself.
                    decreaseCommentNum(aid, count);
                }

            }
        });

        registerMessageReceiver("/quora/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    // Reply events carry no question id, so -1 tells increaseCommentNum to match
                    // on the answer id alone.
                    increaseCommentNum(-1, aid);
                }

            }
        });

        registerMessageReceiver("/quora/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    // Deleting one reply passes 0 extra, so the count drops by exactly one.
                    decreaseCommentNum(aid, 0);
                }

            }
        });

        registerMessageReceiver("/quora/answer/like/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long qid = 0;
                long aid = 0;
                // Without a bundle qid and aid stay 0 and liked stays false; any status other than
                // 1 reads as not liked.
                boolean liked = false;
                final Bundle bundle = msg.getData();
                if (bundle != null) {
                    qid = msg.getData().getLong("key_qid", 0);
                    aid = msg.getData().getLong("key_aid", 0);
                    liked = bundle.getInt("key_like_status", -1) == 1;
                }
                boolean updateCount;
                if (isMessageOK(msg)) {
                    updateCount = true;
                } else {
                    // On failure the like flag is set to the opposite of the reported status and
                    // the like count is left unchanged.
                    liked = !liked;
                    updateCount = false;
                    // Network failures show a message chosen from the error code in arg1; other
                    // failures show the server's error info.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(getContext(), msg.arg1);
                    } else {
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                    }
                }
                updateLikeStatus(qid, aid, liked, updateCount);
            }
        });

        registerMessageReceiver("/quora/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // Only a successful delete removes the row, matched by both question id and
                    // answer id.
                    long aid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (isMessageOK(msg)) {
                        removeAnswer(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Restarts paging from the first page, and firstPage makes the response replace the whole
     * list. Overwriting requestId means a late reply to an older request is ignored. Progress is
     * not shown here.
     */
    public void doRefresh() {
        startId = 0;
        firstPage = true;
        requestId = BTEngine.singleton().getQuoraMgr().
                requestPersonInfoList(uid, startId);
    }

    /**
     * Removes the row of a local answer whose upload failed, together with the divider that
     * followed it, and shows the empty view if nothing is left.
     */
    private void removeLocalAnswer(long qid, long aid, int stauts) {
        boolean done = false;
        // status 3: the local answer failed to upload
        if (stauts == 3) {
            int removePos = 0;
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null && baseItem.itemType == TYPE_QUORA_ITEM) {
                        IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                        if (questionItem.qid == qid && questionItem.aid == aid) {
                            done = true;
                            mItems.remove(i);
                            removePos = i;
                            break;
                        }
                    }
                }
                // After the removal the divider that followed the question now sits at removePos,
                // so that is the one taken out. Example: in [Q0, D, Q1, D, Q2], removing Q1 at
                // index 2 gives [Q0, D, D, Q2], and the D now at index 2 is removed, leaving [Q0,
                // D, Q2].
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null && baseItem.itemType == TYPE_DIV) {
                        if (removePos == i) {
                            done = true;
                            mItems.remove(i);
                            break;
                        }
                    }
                }
                // An emptied list shows the plain empty message, not the network-error style.
                if (mItems.isEmpty()) {
                    updateEmptyView(true, false);
                }
            }
            if (done && adapter != null) {
                adapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Linear scan for a question row matching both ids; a null list counts as no match.
     */
    private boolean hasAnswerItem(long qid, long aid) {
        if (mItems == null) {
            return false;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_QUORA_ITEM) {
                IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                if (questionItem.qid == qid && questionItem.aid == aid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Either updates the local status on an existing row or, if no row matches, builds one from
     * the upload queue and puts it at the top of the list.
     */
    private void updateLocalAnswerStatus(long qid, long aid, int stauts) {
        boolean hasLocal = QuoraMgr.isLocal(stauts);
        // Only statuses that QuoraMgr counts as local are handled here; status 3 is handled by
        // removeLocalAnswer.
        if (!hasLocal || stauts == 3) {
            return;
        }
        boolean changed = false;
        if (hasAnswerItem(qid, aid)) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_QUORA_ITEM) {
                        IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                        if (questionItem.qid == qid && questionItem.aid == aid) {
                            changed = true;
                            questionItem.answerLocalStatus = stauts;
                            break;
                        }
                    }
                }
            }

        } else {
            if (mItems == null) {
                return;
            }
            // The answer comes from the upload queue by its id, and its question from the
            // upload-aware question DAO; if either one, or the question's answer list, is missing,
            // nothing is added.
            AnswerData localAnswer = BTEngine.singleton().getQuoraMgr().getAnswerFromUpload(aid);

            if (localAnswer == null || localAnswer.getAnswer() == null) {
                return;
            }
            Answer answer = localAnswer.getAnswer();
            QuestionData questionDataLocal = QuoraQuestionDao.Instance().queryQuestionWithUpload(answer.getQid());
            if (questionDataLocal != null && questionDataLocal.getAnswerList() != null) {
                List<AnswerData> answerList = questionDataLocal.getAnswerList();
                // The local answer is appended to the question's answer list so the new row can
                // show it.
                answerList.add(localAnswer);
                questionDataLocal.setAnswerList(answerList);
            } else {
                return;
            }
            changed = true;
            updateEmptyView(false, false);
            IdeaQuestionItem ideaQuestionItem = new IdeaQuestionItem(TYPE_QUORA_ITEM, questionDataLocal);
            try {
                // Inserted as a question row followed by a divider at the top, which keeps the
                // alternating question/divider layout that replaceItems builds.
                mItems.add(0, ideaQuestionItem);
                mItems.add(1, new BaseItem(TYPE_DIV));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Turns a local row into an uploaded one once the server confirms: the row whose aid equals
     * the local id lid takes the server id and status 0. The empty view is hidden whenever the
     * list exists, even if no row matches.
     */
    private void replaceUploadedAnswer(long id, long lid) {
        boolean changed = false;
        // Fetched before the loop; if it is null or has no question id, the matched row keeps its
        // old question data and only its id and status change.
        AnswerData answerData = BTEngine.singleton().getQuoraMgr().getAnswerFromUpload(id);
        if (mItems != null) {
            updateEmptyView(false, false);
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_QUORA_ITEM) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    if (QuoraMgr.isLocal(questionItem.answerLocalStatus) && lid == questionItem.aid) {
                        changed = true;
                        questionItem.aid = id;
                        questionItem.answerLocalStatus = 0;
                        //更新answer
                        if (answerData != null && answerData.getAnswer() != null && answerData.getAnswer().getQid() != null) {
                            Answer answer = answerData.getAnswer();
                            QuestionData questionData = QuoraQuestionDao.Instance().queryQuestionWithUpload(answer.getQid());

                            // The uploaded answer is appended to the question's answer list and
                            // the row is rebuilt from it; if the question or its list is missing,
                            // the loop stops with only the id and status changed.
                            if (questionData != null && questionData.getAnswerList() != null) {
                                List<AnswerData> answerList = questionData.getAnswerList();
                                List<AnswerData> ansList = new ArrayList<>();
                                answerList.add(answerData);
                                questionData.setAnswerList(answerList);
                            } else {
                                break;
                            }
                            questionItem.update(questionData);
                        }
                        break;
                    }
                }
            }
        }
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A qid of -1 matches on answer id only. The loop does not stop at the first hit, so every row
     * with a matching id is incremented, and the adapter is refreshed even when none matched.
     */
    private void increaseCommentNum(long qid, long aid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_QUORA_ITEM) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (qid == -1) {
                        if (questionItem.aid == aid) {
                            if (questionItem.answerItem != null) {
                                questionItem.answerItem.commentNum++;
                            }
                        }
                    } else {
                        if (questionItem.qid == qid && questionItem.aid == aid) {
                            if (questionItem.answerItem != null) {
                                questionItem.answerItem.commentNum++;
                            }
                        }
                    }

                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Subtracts 1 + count from every row whose answer id matches. Example: deleting a comment that
     * had 2 replies gives count 2, so a commentNum of 5 becomes 2.
     */
    private void decreaseCommentNum(long aid, int count) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_QUORA_ITEM) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.aid == aid) {
                        if (questionItem.answerItem != null) {
                            questionItem.answerItem.commentNum -= (1 + count);
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Sets the like flag on the first row whose qid and answer aid both match. When updateCount is
     * true it moves zanNum by one in the direction of the new flag: 7 becomes 8 for liked, or 6
     * otherwise.
     */
    private void updateLikeStatus(long qid, long aid, boolean liked, boolean updateCount) {
        boolean update = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == TYPE_QUORA_ITEM) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.answerItem != null && questionItem.qid == qid && questionItem.answerItem.aid == aid) {
                        questionItem.answerItem.isLiked = liked;
                        if (updateCount) {
                            if (liked) {
                                questionItem.answerItem.zanNum = questionItem.answerItem.zanNum
                                        + 1;
                            } else {
                                questionItem.answerItem.zanNum = questionItem.answerItem.zanNum
                                        - 1;
                            }
                        }
                        update = true;
                        break;
                    }
                }
            }
        }
        if (update && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same removal steps as removeLocalAnswer without the status check: the matching question row
     * is removed, then the divider that moves into its index.
     */
    private void removeAnswer(long qid, long aid) {
        boolean removed = false;
        if (mItems != null) {
            int removePos = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_QUORA_ITEM) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    if (questionItem.qid == qid && questionItem.aid == aid) {
                        removed = true;
                        mItems.remove(i);
                        removePos = i;
                        break;
                    }
                }
            }
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_DIV) {
                    if (removePos == i) {
                        removed = true;
                        mItems.remove(i);
                        break;
                    }
                }
            }
            if (mItems.isEmpty()) {
                updateEmptyView(true, false);
            }
        }
        if (removed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Rebuilds mItems from a first page; a null or empty page clears the list and shows the plain
     * empty message. In both cases the adapter is given mItems before it is notified.
     */
    private void replaceItems(List<QuestionData> quoraAnswerList) {
        if (quoraAnswerList == null || quoraAnswerList.isEmpty()) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            mItems.clear();
            updateEmptyView(true, false);
            if (adapter != null) {
                adapter.setItems(mItems);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>(20);
        } else {
            mItems.clear();
        }
        if (adapter != null) {
            adapter.setItems(mItems);
        }
        if (!quoraAnswerList.isEmpty()) {
            for (int i = 0; i < quoraAnswerList.size(); i++) {
                QuestionData questionData = quoraAnswerList.get(i);
                if (questionData != null) {
                    // Each question is preceded by a divider, and the leading divider is then
                    // dropped, so three questions give [Q, D, Q, D, Q].
                    mItems.add(new BaseItem(TYPE_DIV));
                    IdeaQuestionItem item = new IdeaQuestionItem(TYPE_QUORA_ITEM, questionData);
                    mItems.add(item);
                }
            }

            if (mItems != null && mItems.size() > 1) {
                if (mItems.get(0) != null && mItems.get(0).itemType == TYPE_DIV) {
                    mItems.remove(0);
                }
            }

            // With a non-negative cursor, a page of 20 or more questions gets a trailing 'more'
            // row and a shorter page gets nothing; a negative cursor gets a closing divider
            // instead.
            if (startId >= 0) {
                //have more
                if (quoraAnswerList.size() >= 20) {
                    mItems.add(new BaseItem(TYPE_MORE));
                }
            } else {
                mItems.add(new BaseItem(TYPE_DIV));
            }

        } else {
            updateEmptyView(true, false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a later page to the list. The old 'more' row is searched for from the end and removed
     * first, so the new rows follow the earlier content directly.
     */
    private void appendItems(List<QuestionData> quoraAnswerList) {
        if (mItems == null) {
            return;
        }
        if (!mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (quoraAnswerList != null && !quoraAnswerList.isEmpty()) {
            for (QuestionData questionData : quoraAnswerList) {
                if (questionData != null) {
                    IdeaQuestionItem item = new IdeaQuestionItem(TYPE_QUORA_ITEM, questionData);
                    // Each new question is preceded by a divider, which separates it from the row
                    // that was last before.
                    mItems.add(new BaseItem(TYPE_DIV));
                    mItems.add(item);
                }
            }

            // Same footer rule as replaceItems, based on this page's size and the startId just
            // updated by the receiver.
            if (startId >= 0) {
                //have more
                if (quoraAnswerList.size() >= 20) {
                    mItems.add(new BaseItem(TYPE_MORE));
                }
            } else {
                mItems.add(new BaseItem(TYPE_DIV));
            }
        }
        adapter.notifyDataSetChanged();
        // Marks paging as past the first page; a null list from the error path still redraws after
        // the 'more' row is removed.
        firstPage = false;
    }

    /**
     * Always hides progress. networkError selects the error-styled empty view; otherwise the text
     * depends on whether uid equals the user manager's current id, giving the own-profile or
     * other-profile message.
     */
    private void updateEmptyView(boolean visiable, boolean networkError) {
        BTViewUtils.setViewGone(mProgress);
        if (visiable) {
            if (networkError) {
                BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), true,
                        true, null);
            } else {
                if (BTEngine.singleton().getUserMgr().getUID() == uid) {
                    BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), true, false, getString(R.string.str_quora_person_question_empty_tip));
                } else {
                    BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), true, false, getString(R.string.str_quora_person_question_other_empty_tip));
                }

            }
            BTViewUtils.setViewVisible(mEmpty);
        } else {
            BTViewUtils.setViewGone(mEmpty);
        }
    }

    /**
     * Hides the empty view in both cases, so this method never leaves progress and the empty view
     * visible together.
     */
    private void showProgress(boolean visiable) {
        BTViewUtils.setViewGone(mEmpty);
        if (visiable) {
            BTViewUtils.setViewVisible(mProgress);
        } else {
            BTViewUtils.setViewGone(mProgress);
        }
    }
}

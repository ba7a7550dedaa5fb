/*
 * Shows a paged list of popular questions with pull-to-refresh and load-more at the bottom, under
 * a header that holds the user's avatar and an ask button. Each list request goes through the
 * quora manager, which returns a request id kept in hotRequestId. The reply comes back as a
 * "/quora/home/list" message, and it is handled only when its id matches; the id is then cleared
 * so another request can start. The refreshing flag set when a request is issued decides whether
 * the reply replaces the rows or is appended to them, and pageStart carries the paging cursor from
 * one reply to the next request. Other registered messages edit like state, comment counts and
 * deleted answers in the same shared items list, and the adapter is notified on the main thread,
 * either directly or through MyApplication.mHandler.
 */
package com.dw.babytime.goodidea.hot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.goodidea.IdeaAnswerItem;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.goodidea.IdeaQuestionItem;
import com.dw.babytime.goodidea.QuoraPersonInfoActivity;
import com.dw.babytime.goodidea.action.AnswerFragment;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.recyclerview.OnLoadMoreListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.commons.Page;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.dto.quora.QuoraDataRes;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the popular-questions tab. Its list rows live in the items field, which is shared
 * with HotIdeaAdapter, and the fragment keeps that list in step with manager replies and broadcast
 * messages.
 */
public class HotIdeaFragment extends BaseFragment {
    private RefreshableView refreshView;
    private RelativeLayout titleBar;
    private View emptyView;
    private View progressView;
    private RecyclerListView list;
    private HotIdeaAdapter adapter;
    /**
     * Stays -1 until onActivityCreated reads "key_puid" from the arguments, and is passed
     * unchanged to every hot-ideas request and cache read.
     */
    private int puid = -1;
    /**
     * Nonzero while a list request is outstanding. Refresh and load-more both use it as a guard
     * against overlapping requests, and the reply handler uses it to recognise its own reply.
     */
    private int hotRequestId = 0;
    /**
     * Cancelled in onDetach when nonzero, in the same way as hotRequestId.
     */
    private int pendingRequestId = 0;
    /**
     * Cursor for the next page, where empty means the first page. A reply only overwrites it when
     * its page start is non-empty, and every first-page request resets it to empty.
     */
    private String pageStart = "";
    /**
     * Holds a divider item before each question item plus one trailing footer. The same instance
     * is handed to the adapter, so any change here must be followed by an adapter notification on
     * the main thread.
     */
    private List<BaseItem> items;
    /**
     * True from the moment a first-page request is issued until its reply is handled. The reply
     * handler reads it to choose between replacing and appending rows, and load-more skips while
     * it is set.
     */
    private boolean refreshing = false;
    private ImageView headImage;
    private MonitorTextView askView;

    /**
     * The puid is only stored in the arguments here; it is read back in onActivityCreated, so it
     * is not available during onCreateView.
     */
    public static HotIdeaFragment newInstance(int puid) {
        final Bundle args = new Bundle();
        final HotIdeaFragment fragment = new HotIdeaFragment();
        args.putInt("key_puid", puid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and the title bar adjusted for the status bar only once. On
        // later calls the kept rootView is returned after removeRootViewParent is called on it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot_idea, container, false);
            titleBar = (RelativeLayout) findViewById(R.id.title_bar);
            BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        list = (RecyclerListView) findViewById(R.id.list_view);
        PauseRecycleViewOnScrollListener listener = new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null);
        list.addOnScrollListener(listener);
        emptyView = findViewById(R.id.empty);
        // Gives the empty view a touch listener set up by the helper, so touches landing on it
        // while it is shown are meant to stop there.
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        headImage = (ImageView) findViewById(R.id.iv_idea_main_head_img);
        askView = (MonitorTextView) findViewById(R.id.tv_idea_main_ask);
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogEngine.singleton().logEvent("Click Parenting Ask");
                startAddQuestion();
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile screen of the signed-in user, using the UID from the user
                // manager rather than puid.
                long uid = BTEngine.singleton().getUserMgr().getUID();
                QuoraPersonInfoActivity.actionStart(getContext(), uid);
            }
        });
        // Both run on every view creation. The avatar is also reloaded in onResume, so a changed
        // profile picture shows up when returning to the tab.
        showGuideIfNeeded();
        loadUserAvatar();
    }

    private void showGuideIfNeeded() {
        // getTabActivity can return null when the fragment is not hosted by that activity, so the
        // guide is only set up when the overlay flag is on and a tab activity is present.
        if (BTEngine.singleton().getSpMgr().getCommonSp().isShowQuoraOverlay() && getTabActivity() != null) {
            getTabActivity().setupQuoraGuide();
        }
    }

    /**
     * Puts a default picture in place first, then, if an avatar string exists, starts an
     * asynchronous load whose bitmap replaces the default through avatarTarget.
     */
    private void loadUserAvatar() {
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        String avatar = "";
        String gender = "";
        if (userData != null) {
            avatar = userData.getAvatar();
            gender = userData.getGender();
        }
        // Traced: a gender accepted by Utils.isMan gets the male default. "f", any other non-empty
        // value, an empty gender or missing user data all get the female default.
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                headImage.setImageResource(R.drawable.ic_relative_default_m);
            } else if ("f".equals(gender)) {
                headImage.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                headImage.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            headImage.setImageResource(R.drawable.ic_relative_default_f);
        }
        if (!TextUtils.isEmpty(avatar)) {
            // The third constructor argument is the current nanoTime as a string, so it differs on
            // every call.
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.nanoTime()));
            // An avatar string that contains "http" is used as a URL; anything else is stored in
            // gsonData for the image loader to interpret.
            if (avatar.contains("http")) {
                fileItem.url = avatar;
            } else {
                fileItem.gsonData = avatar;
            }
            // The requested size comes from dimension resources. fitType and the avatar and square
            // flags are passed to BTImageLoader as given.
            int displayWidth = getContext().getResources().getDimensionPixelSize(R.dimen.parenting_title_img_width);
            int displayHeight = getContext().getResources().getDimensionPixelSize(R.dimen.parenting_title_img_height);
            fileItem.displayWidth = displayWidth;
            fileItem.displayHeight = displayHeight;
            fileItem.fitType = 2;
            fileItem.isAvatar = true;
            fileItem.isSquare = true;
            BTImageLoader.loadImage(getContext(), fileItem, avatarTarget);
        }
    }

    /**
     * Only loadResult changes the view. Placeholder and error callbacks leave the gender default
     * from loadUserAvatar in place, so a failed load still shows that picture.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget() {
        @Override
        public void loadResult(Object result, int reason) {
            // The loader delivers an untyped result that is cast here, because the anonymous class
            // implements the raw ITarget type.
            Bitmap bitmap = (Bitmap) result;
            setHeadBitmap(bitmap, reason);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int reason) {
            //Not used
        }

        @Override
        public void loadError(Drawable errorDrawable, int reason) {
            //Not used
        }

        public void setHeadBitmap(Bitmap headBitmap, int reason) {
            if (headImage != null) {
                headImage.setImageBitmap(headBitmap);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, puid keeps its default of -1.
        if (getArguments() != null) {
            puid = getArguments().getInt("key_puid");
        }
        // A fresh list is created and handed to the adapter below. setQuestions and
        // appendQuestions also pass items to the adapter again before changing it.
        items = new ArrayList<BaseItem>();
        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView view) {
                // A pull is ignored while any request is outstanding. Otherwise the cursor is
                // reset and the first page is requested, with the third argument true as at the
                // other first-page call sites and false for load-more.
                if (hotRequestId == 0) {
                    refreshing = true;
                    pageStart = "";
                    hotRequestId = BTEngine.singleton().getQuoraMgr().requestHotIdeas(puid, pageStart, true);
                }
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HotIdeaAdapter(list, null) {
            @Override
            public void onTitleClick(int index) {
                // Clicks are bounds-checked against the current list. Positions that fall on
                // dividers or footers, or outside the list, do nothing; only an IdeaQuestionItem
                // opens the detail screen.
                List<BaseItem> items = HotIdeaFragment.this.items;
                if (items != null && items.size() > index && index >= 0) {
                    BaseItem item = items.get(index);
                    if (item instanceof IdeaQuestionItem) {
                        IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                        String answerGson = questionItem.mAnswerDataGson;
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(HotIdeaFragment.this.getContext(),
                                questionItem.qid, questionItem.mSecret, answerGson);
                        HotIdeaFragment.this.startActivity(intent);
                    }
                }
            }

            @Override
            public void onAnswerClick(int index, int answerIndex) {
                // Behaves exactly like a title click: it opens the question detail screen with the
                // row's qid, secret and answer JSON.
                List<BaseItem> items = HotIdeaFragment.this.items;
                if (items != null && items.size() > index && index >= 0) {
                    BaseItem item = items.get(index);
                    if (item instanceof IdeaQuestionItem) {
                        IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                        String answerGson = questionItem.mAnswerDataGson;
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(HotIdeaFragment.this.getContext(),
                                questionItem.qid, questionItem.mSecret, answerGson);
                        HotIdeaFragment.this.startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemAddAnswerClick(QuestionData quesData, long qid, String secret, String title) {
                // The question data is passed to AnswerFragment through its static field, which is
                // set before the activity starts so it is in place when the answer screen is
                // built.
                AnswerFragment.mQuestionData = quesData;
                Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(HotIdeaFragment.this.getContext(), qid, secret, title);
                HotIdeaFragment.this.startActivity(intent);
            }
        };
        adapter.setItems(items);
        list.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {
                return;
            }

            @Override
            public void onBTMore() {
                // Load-more does nothing during a refresh or while another request is outstanding;
                // otherwise it asks for the page after the stored pageStart.
                if (refreshing || hotRequestId != 0) {
                    return;
                }
                hotRequestId = BTEngine.singleton().getQuoraMgr().requestHotIdeas(puid, pageStart, false);
            }
        });
        list.setAdapter(adapter);
        BTEngine.singleton().getQuoraMgr().getHotIdeas(puid);
        // The progress view stays up until the reply handler hides it.
        showProgress(true);
        // The first page is requested only when no request is already outstanding.
        if (hotRequestId == 0) {
            refreshing = true;
            hotRequestId = BTEngine.singleton().getQuoraMgr().requestHotIdeas(puid, pageStart, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is not visible, the analytics event, the overlay and the avatar reload
        // are all skipped.
        if (!isVisible()) {
            return;
        }
        LogEngine.singleton().logEvent("Event Parenting");
        if (adapter != null) {
            adapter.resumeRecyclerView();
        }

        // The overlay is shown once. The stored flag is cleared right after showing it, so later
        // resumes and onViewCreated's guide setup no longer act.
        CommonSp sp = BTEngine.singleton().getSpMgr().getCommonSp();
        boolean showQuoraGuide = sp.isShowQuoraOverlay();
        if (showQuoraGuide && isVisible() && getTabActivity() != null) {
            getTabActivity().showQuoraOverlay();
            sp.setShowQuoraOverlay(false);
        }
        if (headImage != null) {
            loadUserAvatar();
        }
    }

    private void startAddQuestion() {
        Intent intent = IdeaContainerActivity.buildIntentToAddQuestion(getContext(), null);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        // Outstanding requests are cancelled and the adapter is detached and nulled. Message
        // handlers that run afterwards check adapter for null before notifying it.
        super.onDetach();
        if (hotRequestId != 0) {
            BTEngine.singleton().getQuoraMgr().cancelRequest(hotRequestId);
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
        registerMessageReceiver("/quora/home/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A message without a request id, or with an id other than hotRequestId, belongs
                // to another caller and is ignored.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == hotRequestId) {
                    // The id is cleared first so pull-to-refresh and load-more can start a new
                    // request as soon as this reply is handled.
                    hotRequestId = 0;
                    // This listener can run off the main thread, so view changes are either done
                    // directly or posted to the main handler; the list update for a successful
                    // response below is handled the same way.
                    if (Utils.isMainThread()) {
                        showProgress(false);
                        removeLoadingFooter();
                        if (refreshView != null) {
                            refreshView.finishRefresh();
                        }
                    } else {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                                removeLoadingFooter();
                                if (refreshView != null) {
                                    refreshView.finishRefresh();
                                }
                            }
                        });
                    }
                    // On success pageStart advances only if the page carries a non-empty start. On
                    // the last page the old cursor therefore stays, and whether a loading footer
                    // appears is decided by the batch-size check in setQuestions and
                    // appendQuestions.
                    if (isMessageOK(msg)) {
                        QuoraDataRes res = (QuoraDataRes) msg.obj;
                        if (res != null) {
                            Page page = res.getPage();
                            if (page != null && !TextUtils.isEmpty(page.getStart())) {
                                pageStart = page.getStart();
                            }
                        }
                        final List<QuestionData> questionDataList;
                        // The refreshing field is copied into a final local because it is reset to
                        // false at the end of this handler, which can happen before a posted
                        // runnable runs on the main thread.
                        final boolean refresh = refreshing;
                        if (refresh) {
                            // A refresh reads the manager's full hot list for puid and replaces
                            // the rows; load-more reads the manager's cache of the latest request
                            // and appends those rows.
                            questionDataList = BTEngine.singleton().getQuoraMgr().getHotIdeas(puid);
                        } else {
                            questionDataList = BTEngine.singleton().getQuoraMgr().getHotIdeasRequestCache();
                        }
                        Runnable applyList = new Runnable() {
                            @Override
                            public void run() {
                                if (refresh) {
                                    setQuestions(questionDataList);
                                } else {
                                    appendQuestions(questionDataList);
                                }
                            }
                        };
                        if (Utils.isMainThread()) {
                            applyList.run();
                        } else {
                            MyApplication.mHandler.post(applyList);
                        }
                    } else {
                        // On failure the error is shown and the manager's stored list is used as a
                        // fallback. With nothing stored, the progress view is shown. When this was
                        // a refresh and the list is still empty, the empty view is posted with its
                        // error flag set, and tapping it retries.
                        CommonUI.showError(getContext(), getErrorInfo(msg));
                        List<QuestionData> questionDataList = BTEngine.singleton().getQuoraMgr().getHotIdeas(puid);
                        if (questionDataList == null || questionDataList.isEmpty()) {
                            showProgress(true);
                        } else {
                            setQuestions(questionDataList);
                        }
                        if (refreshing && items != null && items.isEmpty()) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showEmptyView(true, true);
                                }
                            });
                        }
                    }
                    // Cleared whether the request succeeded or failed, so the next reply is read
                    // as a load-more unless a new refresh sets the flag again.
                    refreshing = false;
                }
            }
        });
        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Defaults of -1 stand in when the bundle is missing; a row is updated only when
                // both its qid and its aid match.
                long qid = -1L;
                long aid = -1L;
                int like = -1;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    qid = bundle.getLong("key_qid", -1L);
                    aid = bundle.getLong("key_aid", -1L);
                    like = bundle.getInt("key_like_status", -1);
                }
                updateAnswerLikeStatus(qid, aid, like);
            }
        });
        registerMessageReceiver("/quora/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The waiting dialog is dismissed for every reply, successful or not. On success
                // the count rises by one. getCommentNum returns -1 for an unknown aid, and
                // setCommentNum then finds no row to change.
                hideBTWaittingDialog();
                Bundle bundle = message.getData();
                long qid = bundle.getLong("key_qid", -1);
                long aid = bundle.getLong("key_aid", -1);
                if (isMessageOK(message)) {
                    int commentNum = getCommentNum(aid);
                    setCommentNum(aid, commentNum + 1);
                }
            }
        });
        registerMessageReceiver("/quora/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = bundle.getLong("key_aid", 0);
                if (isMessageOK(message)) {
                    // A successful reply raises the comment count of the answer it belongs to, as
                    // a new comment does.
                    if (aid > 0) {
                        int commentNum = getCommentNum(aid);
                        setCommentNum(aid, commentNum + 1);
                    }
                }
            }
        });
        registerMessageReceiver("/quora/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle args = message.getData();
                long aid = args.getLong("key_aid", 0);
                int replyNum = args.getInt("reply_num", 0);
                if (isMessageOK(message) && aid > 0) {
                    int localNum = getCommentNum(aid);
                    // A deleted comment takes its replies with it. For example, a local count of
                    // 10 with reply_num 3 becomes 6, while a count of 2 with reply_num 5 would be
                    // -4 and is clamped to 0.
                    int num = localNum - 1 - replyNum;
                    if (num < 0) {
                        num = 0;
                    }
                    setCommentNum(aid, num);
                }
            }
        });
        registerMessageReceiver("/quora/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle args = message.getData();
                long aid = args.getLong("key_aid", 0);
                // Lowers the answer's count by one for any aid above 0.
                if (aid > 0) {
                    int commentNum = getCommentNum(aid);
                    setCommentNum(aid, commentNum - 1);
                }
            }
        });
        registerMessageReceiver("/quora/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle args = message.getData();
                if (args != null) {
                    long aid = args.getLong("key_aid", 0);
                    long qid = args.getLong("key_qid", 0);
                    // Only a successful delete removes the answer from the question row that
                    // matches both ids.
                    if (isMessageOK(message)) {
                        removeAnswerFromItem(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Finds the first question row matching both qid and aid, calls removeAnswer on it, and
     * redraws that one row. The cast relies on TYPE_IDEA rows being built as IdeaQuestionItem in
     * setQuestions and appendQuestions.
     */
    private void removeAnswerFromItem(long qid, long aid) {
        boolean hasAnswer = false;
        int index = -1;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                // item type 1: question item
                if (item != null && item.itemType == HotIdeaAdapter.TYPE_IDEA) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.qid == qid && questionItem.aid == aid) {
                        hasAnswer = true;
                        index = i;
                        questionItem.removeAnswer();
                        break;
                    }
                }
            }
        }
        if (hasAnswer) {
            if (adapter != null && items != null && index < items.size()) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Finds the first question row whose qid and aid both match and that has an answer item,
     * passes it the new like status, and redraws the row at its indexOf position, posting the
     * redraw when not on the main thread.
     */
    private void updateAnswerLikeStatus(long qid, long aid, int like) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.aid == aid && questionItem.qid == qid) {
                        IdeaAnswerItem answerItem = questionItem.answerItem;
                        if (answerItem != null) {
                            answerItem.updateAnswerLikeStatus(like);
                            final int index = items.indexOf(item);
                            if (adapter != null) {
                                if (Utils.isMainThread()) {
                                    adapter.notifyItemChanged(index);
                                } else {
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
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
    }

    /**
     * Matches on aid alone, not qid, and returns the comment count of the first matching row that
     * has an answer item, or -1 when no row matches.
     */
    private int getCommentNum(long aid) {
        int ret = -1;
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.aid == aid) {
                        IdeaAnswerItem answerItem = questionItem.answerItem;
                        if (answerItem != null) {
                            ret = answerItem.commentNum;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same aid-only match as getCommentNum, so a read and a write for the same aid act on
     * the same row. The adapter call is posted when this runs off the main thread.
     */
    private void setCommentNum(long aid, int num) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.aid == aid) {
                        IdeaAnswerItem answerItem = questionItem.answerItem;
                        if (answerItem != null) {
                            answerItem.commentNum = num;
                            final int index = items.indexOf(item);
                            if (adapter != null) {
                                if (Utils.isMainThread()) {
                                    adapter.notifyItemChanged(index);
                                } else {
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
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
    }

    /**
     * Rebuilds the list from scratch. For example, 3 questions give DIV Q DIV Q DIV Q; the leading
     * DIV is dropped, leaving Q DIV Q DIV Q, and a footer is then added. An empty or null input
     * leaves the list empty, with no footer, and shows the empty view without its error flag.
     */
    private void setQuestions(List<QuestionData> questionDataList) {
        if (items == null) {
            items = new ArrayList<>(20);
        } else {
            items.clear();
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
        if (questionDataList != null && !questionDataList.isEmpty()) {
            for (int i = 0; i < questionDataList.size(); i++) {
                QuestionData questionData = questionDataList.get(i);
                if (questionData != null) {
                    IdeaQuestionItem questionItem = new IdeaQuestionItem(HotIdeaAdapter.TYPE_IDEA, questionData);
                    questionItem.needAskButton = false;
                    items.add(new BaseItem(HotIdeaAdapter.TYPE_DIV));
                    items.add(questionItem);
                }
            }
            /*get rid of first footer*/
            if (items != null && (items.size() > 1 & items.get(0) != null) && items.get(0).itemType == HotIdeaAdapter.TYPE_DIV) {
                items.remove(0);
            }
            // item type 3: loading footer, item type 4: plain footer
            if (!TextUtils.isEmpty(pageStart) && questionDataList.size() >= 24) {
                items.add(new BaseItem(HotIdeaAdapter.TYPE_MORE));
            } else {
                items.add(new BaseItem(HotIdeaAdapter.TYPE_DIV));
            }
        }
        // The adapter notification and the empty-view toggle touch views, so off the main thread
        // they are posted to MyApplication.mHandler.
        if (Utils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (items.isEmpty()) {
                showEmptyView(true, false);
            } else {
                showEmptyView(false, false);
            }
        } else {
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (items.isEmpty()) {
                        showEmptyView(true, false);
                    } else {
                        showEmptyView(false, false);
                    }
                }
            });
        }
    }

    /**
     * Unlike setQuestions, nothing is cleared and each batch keeps its leading divider. The reply
     * handler removes the old loading footer from items before this runs, so Q DIV Q MORE plus two
     * more questions becomes Q DIV Q DIV Q DIV Q and then a new footer. An empty batch adds only a
     * closing divider, and a null batch adds nothing but still notifies the adapter.
     */
    private void appendQuestions(List<QuestionData> questionDataList) {
        if (items == null) {
            items = new ArrayList<>(20);
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
        if (questionDataList != null) {
            for (QuestionData questionData : questionDataList) {
                if (questionData != null) {
                    IdeaQuestionItem questionItem = new IdeaQuestionItem(HotIdeaAdapter.TYPE_IDEA, questionData);
                    questionItem.needAskButton = false;
                    items.add(new BaseItem(HotIdeaAdapter.TYPE_DIV));
                    items.add(questionItem);
                }
            }
            if (!TextUtils.isEmpty(pageStart) && questionDataList.size() >= 24) {
                items.add(new BaseItem(HotIdeaAdapter.TYPE_MORE));
            } else {
                items.add(new BaseItem(HotIdeaAdapter.TYPE_DIV));
            }
        }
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

    private void showEmptyView(boolean show, boolean error) {
        if (show) {
            // The empty view becomes a retry button. A tap shows progress, marks a refresh, resets
            // the cursor and requests the first page.
            BTViewUtils.setClickableEmptyViewVisible(emptyView, getContext(), true,
                    error, getResources().getString(R.string.str_idea_home_empty),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgress(true);
                            refreshing = true;
                            pageStart = "";
                            hotRequestId = BTEngine.singleton().getQuoraMgr().requestHotIdeas(puid, pageStart, true);
                        }
                    });
            // The progress view is hidden whenever the empty view is shown, so the two are never
            // visible together from this path.
            BTViewUtils.setViewGone(progressView);
        } else {
            BTViewUtils.setViewGone(emptyView);
        }
    }

    private void showProgress(boolean show) {
        // Showing progress also hides the empty view; hiding progress leaves the empty view as it
        // is.
        if (show) {
            BTViewUtils.setViewVisible(progressView);
            BTViewUtils.setViewGone(emptyView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Scans backwards for the last TYPE_MORE item and removes it from items at once, even off the
     * main thread. Only the adapter notification is posted, and it reports the removal at size -
     * 1, the last position before the removal.
     */
    private void removeLoadingFooter() {
        if (items != null && !items.isEmpty()) {
            final int size = items.size();
            BaseItem footer = null;
            for (int i = size - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item.itemType == HotIdeaAdapter.TYPE_MORE) {
                    footer = item;
                    break;
                }
            }
            if (footer != null) {
                items.remove(footer);
                if (Utils.isMainThread()) {
                    if (adapter != null) {
                        adapter.notifyItemRemoved(size - 1);
                    }
                } else {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyItemRemoved(size - 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing while a first-page load is in progress. Otherwise it jumps to the first row and
     * asks the refresh view to refresh. The RefreshListener's onDoRefresh is what issues a
     * request, and it skips when one is already outstanding.
     */
    public void refreshAndScrollToTop() {
        if (!refreshing) {
            if (list != null) {
                RecyclerView.LayoutManager manager = list.getLayoutManager();
                if (manager != null) {
                    manager.scrollToPosition(0);
                }
                if (refreshView != null) {
                    refreshView.refresh();
                }
            }
        }
    }
}

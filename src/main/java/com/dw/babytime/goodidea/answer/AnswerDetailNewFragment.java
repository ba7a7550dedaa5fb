/*
 * Shows one answer with its comment list and keeps the list in step with server replies and local
 * broadcasts. When the view is created, it reads its arguments. It then either shows a deleted
 * placeholder or asks the quora manager for the answer detail. The detail reply rebuilds the rows
 * through updateList, which then requests the first comment page; that reply is appended through
 * setComments. Receivers registered in onRegisterMessageReceiver feed add, delete, reply and like
 * results into the shared items list, commentCount and one adapter. A single pendingRequestId
 * decides which detail or comment-list reply is accepted, so only one such request is tracked at a
 * time.
 */
package com.dw.babytime.goodidea.answer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.goodidea.QuoraPersonInfoActivity;
import com.dw.babytime.goodidea.comment.AddCommentActivity;
import com.dw.babytime.goodidea.comment.CommentDetailActivity;
import com.dw.babytime.goodidea.comment.CommentItem;
import com.dw.babytime.goodidea.comment.IdeaCommentItemView;
import com.dw.babytime.goodidea.comment.ReplyItem;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.OnLoadMoreListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.commons.Page;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.Comment;
import com.dw.btime.dto.quora.CommentDataRes;
import com.dw.btime.dto.quora.CommentRes;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Question;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.btime.dto.quora.QuestionDataRes;
import com.dw.btime.dto.quora.Reply;
import com.dw.btime.dto.quora.ReplyDataRes;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the comment-row callbacks and bottom paging, so the adapter's like, reply, avatar,
 * thumbnail and load-more events all land on this fragment.
 */
public class AnswerDetailNewFragment extends BaseFragment implements IdeaCommentItemView.OnCommentOperListener, OnLoadMoreListener {


    private TitleBar titleBar;
    private RecyclerListView listView;

    /**
     * Identity of the question and answer shown, read from the arguments. answerSecret is not
     * passed in. It is filled from the answer in updateList and is needed by the comment-list,
     * paging and answer-delete requests.
     */
    private long questionId;
    private String questionSecret;
    private long answerId;
    private String answerSecret;
    /**
     * When true from the arguments, no request is sent and only a deleted placeholder row is
     * shown. It is also set when the detail reply reports that the question or answer no longer
     * exists.
     */
    private boolean isDeleted;

    private AnswerDetailContentAdapter contentAdapter;
    /**
     * Shared row list that backs contentAdapter. Every update method changes it in place and then
     * notifies the adapter, so the list and the adapter must be touched on the main thread.
     */
    private List<BaseItem> items;
    private View emptyView;
    private View progressView;
    /**
     * Paging cursor for comments. 0 asks for the first page. Later values come from the Page in
     * the detail and comment-list replies and are handed to onBTMore's request.
     */
    private long commentPageStartId = 0;
    private AnswerDetailContentItem answerItem;
    /**
     * Id of the one detail or comment-list request whose reply will be accepted; 0 means none is
     * outstanding. Only when it is 0 may loadArguments and onBTMore send a new request.
     */
    private int pendingRequestId = 0;
    /**
     * Comment the user tried to reply to while their user name was empty; it is kept while the
     * name-fix dialog is shown.
     */
    private CommentItem pendingCommentItem;
    /**
     * Taken from the arguments; it stays true until a comment title row is found and scrolled to
     * by updateList or setComments.
     */
    private boolean scrollToComment;
    /**
     * Number shown in the all-comments title. It is seeded from the answer's comment number and
     * changed locally as comments and replies are added or removed. The remove paths clamp it at
     * 0.
     */
    private int commentCount;
    /**
     * When true, tapping the question title only finishes this screen instead of opening another
     * question detail.
     */
    private boolean fromQuestionDetail;
    /**
     * Built on the thread that constructs the fragment. It delays applying reply results by 450 ms
     * and sending comment likes by 200 ms.
     */
    private Handler handler;
    /**
     * Mirrors setUserVisibleHint; receivers show error and success tips only while it is true.
     */
    private boolean userVisible;
    /**
     * Id of the outstanding answer-delete request. The /quora/answer/delete receiver ignores
     * replies with any other id, and 0 means none was sent.
     */
    private int deleteRequestId = 0;
    /**
     * Author uid of the answer, set from the detail reply. It is compared with the signed-in uid
     * to show the owner tool and to pick menu options.
     */
    private long answerUid;
    /**
     * Author uid of the question, set in updateList and passed on to the comment detail screen.
     */
    private long questionUid;
    private QuestionData questionData;
    /**
     * Title-bar tool that stays hidden until the detail reply shows that the signed-in user wrote
     * the answer.
     */
    private View ownerToolView;
    private int position;
    private boolean hasContent;//是否有内容
    /**
     * handler is made here and never reassigned, so it is set for the whole life of the fragment.
     */
    public AnswerDetailNewFragment() {
        handler = new Handler();
    }

    /**
     * Packs the arguments under the keys that loadArguments reads back. The answer secret is not
     * among them and comes from the detail reply instead. Example: newInstance(12, 34, s, false,
     * false, true, 0) makes the screen request detail for answer 34 and jump to the comment title
     * once it appears.
     */
    public static AnswerDetailNewFragment newInstance(long questionId, long answerId, String questionSecret, boolean fromQuestionDetail, boolean isDeleted, boolean scrollToComment, int position) {

        Bundle args = new Bundle();
        AnswerDetailNewFragment fragment = new AnswerDetailNewFragment();
        args.putLong("key_qid", questionId);
        args.putString("key_qsecret", questionSecret);
        args.putLong("key_aid", answerId);
        args.putBoolean("key_from_question_detail", fromQuestionDetail);
        args.putBoolean("key_is_deleted", isDeleted);
        args.putBoolean("key_scroll_to_comment", scrollToComment);
        args.putInt("key_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses rootView when the base class already holds one, so the layout is not inflated
        // again. onViewCreated still runs initViews and loadArguments on the returned view.
        if (rootView != null) {
            return rootView;
        }
        return inflater.inflate(R.layout.fragment_answer_detail_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because loadArguments may call showLoading and updateList,
        // which use progressView, emptyView and listView.
        initViews();
        loadArguments();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the id makes any late detail or comment-list reply fail the requestId match, so
        // it is dropped.
        pendingRequestId = 0;
    }

    /**
     * Binds the title bar and the list. The item click listener reads items at click time, so it
     * always sees the current row list.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.answer_detail);
        // The right tool starts hidden; updateOwnerToolVisibility shows it only to the answer's
        // author.
        ownerToolView = titleBar.addRightTool(9);
        BTViewUtils.setViewGone(ownerToolView);
        // The more action opens the answer menu, whose first entry deletes the answer.
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreMenu();
            }
        });

        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // Only taps on comment holders open the comment menu. The holder position is used
                // directly as an index into items, which matches because the adapter is given this
                // same list.
                if (viewHolder instanceof CommentHolder) {
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    BaseItem item = items.get(position);
                    if (item != null && item instanceof CommentItem) {
                        showCommentMenu((CommentItem) item);
                    }
                }
            }
        });
        // Reaching the bottom calls onBTMore, which fetches the next comment page.
        listView.setLoadMoreListener(this);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

    }

    /**
     * Reads the arguments and starts the first load; it runs each time the view is created.
     */
    private void loadArguments() {
        // Dropping the adapter makes the next updateList or setComments build a new one and attach
        // it to the freshly bound list.
        contentAdapter = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing ids fall back to -1, a missing secret to an empty string, and the flags to
            // false.
            questionId = bundle.getLong("key_qid", -1);
            questionSecret = bundle.getString("key_qsecret", "");
            answerId = bundle.getLong("key_aid", -1);
            fromQuestionDetail = bundle.getBoolean("key_from_question_detail", false);
            isDeleted = bundle.getBoolean("key_is_deleted", false);
            scrollToComment = bundle.getBoolean("key_scroll_to_comment", false);
            position = bundle.getInt("key_position", -1);
        }
        // A deleted answer needs no network call: the spinner is hidden and updateList(null) adds
        // only the deleted placeholder row.
        if (isDeleted) {
            showLoading(false);
            updateList(null);
        } else {
            // A nonzero id means a request is already outstanding, so a view recreated while
            // waiting does not send a second one.
            if (pendingRequestId == 0) {
                // commentPageStartId is 0 on first entry, so the detail request asks from the
                // start.
                pendingRequestId = BTEngine.singleton().getQuoraMgr().requestAnswerDetail(questionId, questionSecret, answerId, commentPageStartId);
                showLoading(true);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so receivers can skip tips while this page is not the one on screen.
        userVisible = isVisibleToUser;
        if (listView != null) {
            // Every visibility change, shown or hidden, resets the list to the top. Exceptions
            // from the list are printed and ignored.
            try {
                listView.scrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loading at the top does nothing; only bottom paging through onBTMore fetches data.
     */
    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {
        // Skips while any detail or comment request is outstanding, so repeated scroll events send
        // only one request. The reply goes to the /quora/comment/list receiver, which moves the
        // cursor and appends rows.
        if (pendingRequestId == 0) {
            pendingRequestId = BTEngine.singleton().getQuoraMgr().requestCommentList(answerId, answerSecret, commentPageStartId);
        }
    }

    /**
     * 更新内容区域
     */
    public void updateList(QuestionData questionData) {
        // Rebuilds items from scratch. A null question gives only the deleted row. Otherwise the
        // first answer becomes a content row plus a divider, and a comment-list request for page 0
        // is sent. That request's reply later appends the comment rows below them.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (questionData == null || questionData.getQuestion() == null) {
            items.add(new BaseItem(AnswerDetailContentAdapter.TYPE_ANSWER_DELETED));
            hasContent = false;
        } else {
            Question question = questionData.getQuestion();
            // A missing question uid is stored as 0.
            questionUid = question.getUid() == null ? 0 : question.getUid();
            List<AnswerData> answerData = questionData.getAnswerList();

            // With a null or empty answer list, no row is added and no comment request is sent.
            if (answerData != null && !answerData.isEmpty()) {
                // Only the first AnswerData is used, since the detail request is made for a single
                // answer id.
                AnswerData mAnswerData = answerData.get(0);
                if (mAnswerData == null || mAnswerData.getAnswer() == null) {
                    //显示缺省提示
                    items.add(new BaseItem(AnswerDetailContentAdapter.TYPE_ANSWER_DELETED));
                } else {
                    Answer answer = mAnswerData.getAnswer();
                    // The secret is saved because the comment-list, paging and answer-delete
                    // requests all need it.
                    answerSecret = answer.getSecret();
                    // A null comment number counts as 0, so the title then shows no count.
                    commentCount = answer.getCommentNum() == null ? 0 : answer.getCommentNum();
                    answerItem = new AnswerDetailContentItem(AnswerDetailContentAdapter.TYPE_CONTENT, mAnswerData);
                    items.add(answerItem);
                    items.add(new BaseItem(AnswerDetailContentAdapter.TYPE_DIV));
                    // This replaces pendingRequestId with the comment-list request id, so the next
                    // accepted reply is the comment list. It always asks from start 0, whatever
                    // commentPageStartId holds.
                    pendingRequestId = BTEngine.singleton().getQuoraMgr().requestCommentList(answerId, answerSecret, 0);
                }

            }

        }
        // The adapter is built once and then reused. Its anonymous overrides turn content-row
        // actions into screens and requests.
        if (contentAdapter == null) {
            contentAdapter = new AnswerDetailContentAdapter(listView, getContext()) {
                @Override
                public void onPhotoClick(List<FileItem> photos) {
                    // The viewer always opens at index 0, the first photo of the answer.
                    openPhotoViewer(CommunityUtils.getFiles(photos),
                            0, CommunityUtils.getGsonList(photos),
                            CommunityUtils.getRadioFiles(photos),
                            CommunityUtils.getWidths(photos),
                            CommunityUtils.getHeights(photos),
                            CommunityUtils.getFitType(photos));
                }

                @Override
                public void onAvatarClick(long uid) {
                    openAuthorInfo(uid);
                }

                @Override
                public void onCommentClick(String verifySignature) {
                    // Passes the adapter's verifySignature to the add-comment screen. A new
                    // comment comes back through the /quora/comment/add receiver.
                    Intent intent = AddCommentActivity.buildIntentToComment(AnswerDetailNewFragment.this.getContext(), questionId, answerId, verifySignature);
                    startActivity(intent);
                }

                @Override
                public void onLikeClick(int style, String verifySignature) {
                    // The like request goes out, and the local like broadcast follows at once
                    // without waiting for the server. The local_like_update receiver then flips
                    // the content row's like state and count.
                    BTEngine.singleton().getQuoraMgr().requestLikeAnswer(questionId, answerId, style, verifySignature);
                    //更新local全局状态
                    BTEngine.singleton().getQuoraMgr().sendLikeStatusUpdate(questionId, answerId, style);
                }

                @Override
                public void onTitleClick() {
                    // Coming from question detail, finishing returns there instead of stacking
                    // another copy of that screen.
                    if (fromQuestionDetail) {
                        finish();
                    } else {
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(AnswerDetailNewFragment.this.getContext(), questionId, questionSecret);
                        startActivity(intent);
                    }
                }
            };
            // Comment-row callbacks such as likes, replies, avatars and thumbnails come back to
            // this fragment.
            contentAdapter.setListener(this);
            contentAdapter.setItems(items);
            listView.setAdapter(contentAdapter);
        } else {
            // After the view is reused, the new list may not hold this adapter yet, so it is
            // attached again before the refresh.
            if (listView.getAdapter() != contentAdapter) {
                listView.setAdapter(contentAdapter);
            }
            contentAdapter.setItems(items);
            contentAdapter.notifyDataSetChanged();
        }
        // Runs after the adapter holds the new rows, so scrollToPosition gets an index that
        // exists.
        if (scrollToComment) {
            if (listView != null && items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    // Scroll to the comment title (5) or the first match of type 4. The flag is
                    // cleared only once such a row is found, so later rebuilds keep the user's
                    // scroll position.
                    if (items.get(i).itemType == AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL || items.get(i).itemType == AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_HOT) {
                        scrollToComment = false;
                        listView.scrollToPosition(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends one page of comments. It first drops the trailing load-more row. It adds the
     * all-comments title only if none exists yet; with no comments and no title, it adds an empty
     * row instead. Then it adds one row per non-null comment and, when the page is full and the
     * cursor positive, a new load-more row.
     */
    private void setComments(List<Comment> comments) {
        boolean hasTitle = false;
        if (items == null) {
            items = new ArrayList<>();
        } else {
            if (items.size() > 0) {
                // Searches from the end, where the load-more row sits, and removes only the first
                // one found.
                for (int i = items.size() - 1; i >= 0; i--) {
                    BaseItem item = items.get(i);
                    if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_MORE) {
                        items.remove(i);
                        break;
                    }
                }
            }
        }
        int oldSize = items.size();
        int addCount = 0;
        //添加全部评论和评论
        boolean hasMore = false;
        // With no comments and no title yet, an empty-state row is added. If a title already
        // exists, the earlier pages stay as they are and nothing is added.
        if (comments == null || comments.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL) {
                    hasTitle = true;
                    break;
                }
            }
            if (!hasTitle) {
                items.add(new BaseItem(AnswerDetailContentAdapter.TYPE_EMPTY));
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL) {
                    hasTitle = true;
                    break;
                }
            }
            // Example: with commentCount 7, the title is the all-comments text followed by " (7)";
            // with 0, no count is appended.
            if (hasTitle == false) {
                String tip = getContext().getString(R.string.str_all_comment);
                if (commentCount > 0) {
                    tip += " (" + commentCount + ")";
                }
                CommentTitleItem titleItem = new CommentTitleItem(AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL, tip);
                items.add(titleItem);
            }
            // A page of 20 or more comments counts as full, so more may follow.
            if (comments.size() >= 20) {
                hasMore = true;
            }

            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    CommentItem commentItem = new CommentItem(AnswerDetailContentAdapter.TYPE_COMMENT_ALL, comment);
                    items.add(commentItem);
                    addCount++;
                }
            }
        }

        // The load-more row needs both a full page and a positive cursor. Example: 20 comments
        // with start id 500 add the row; 20 comments with start id 0 do not.
        if (hasMore && commentPageStartId > 0) {
            items.add(new BaseItem(AnswerDetailContentAdapter.TYPE_MORE));
        }

        // Same adapter setup as in updateList, used when comments arrive before any adapter
        // exists.
        if (contentAdapter == null) {
            contentAdapter = new AnswerDetailContentAdapter(listView, getContext()) {
                @Override
                public void onPhotoClick(List<FileItem> photos) {
                    openPhotoViewer(CommunityUtils.getFiles(photos),
                            0, CommunityUtils.getGsonList(photos),
                            CommunityUtils.getRadioFiles(photos),
                            CommunityUtils.getWidths(photos),
                            CommunityUtils.getHeights(photos),
                            CommunityUtils.getFitType(photos));
                }

                @Override
                public void onAvatarClick(long uid) {
                    openAuthorInfo(uid);
                }

                @Override
                public void onCommentClick(String verifySignature) {
                    Intent intent = AddCommentActivity.buildIntentToComment(AnswerDetailNewFragment.this.getContext(), questionId, answerId, verifySignature);
                    startActivity(intent);
                }

                @Override
                public void onLikeClick(int style, String verifySignature) {
                    BTEngine.singleton().getQuoraMgr().requestLikeAnswer(questionId, answerId, style, verifySignature);
                    //更新local全局状态
                    BTEngine.singleton().getQuoraMgr().sendLikeStatusUpdate(questionId, answerId, style);
                }

                @Override
                public void onTitleClick() {
                    if (fromQuestionDetail) {
                        finish();
                    } else {
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(AnswerDetailNewFragment.this.getContext(), questionId, questionSecret);
                        startActivity(intent);
                    }
                }

            };
            contentAdapter.setListener(this);
            contentAdapter.setItems(items);
            listView.setAdapter(contentAdapter);
        } else {
            contentAdapter.setItems(items);
            if (oldSize > 0 && oldSize < items.size() && addCount <= items.size()) {
                contentAdapter.notifyDataSetChanged();
            } else {
                contentAdapter.notifyDataSetChanged();
            }
        }
        // Here only the all-comments title is a scroll target. Clearing the flag keeps later pages
        // from jumping the list.
        if (scrollToComment && listView != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && items.get(i).itemType == AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL) {
                    scrollToComment = false;
                    listView.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Joins the non-empty pieces with no separator. Null input returns null, and a list of only
     * empty pieces returns an empty string. TextUtils.isEmpty treats both as no text.
     */
    private String joinContents(List<String> contents) {
        if (contents == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String content : contents) {
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            builder.append(content);
        }
        return builder.toString();
    }

    /**
     * Picks the option list by whether the comment has text and by who the signed-in user is: the
     * comment's author, the answer's author, or neither. The switch indexes below must follow the
     * order of entries in the chosen string array.
     */
    private void showCommentMenu(final CommentItem comment) {
        if (comment == null) {
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // Being the answer's author lets the user delete other people's comments from this menu.
        boolean commentUserIsOwner = comment.uid == uid;
        boolean ownerUserIsOwner = answerUid == uid;
        // Comments whose text pieces are all empty get a menu with no copy action.
        if (!TextUtils.isEmpty(joinContents(comment.contents))) {
            //有文本的评论菜单
            String[] optList = null;
            if (commentUserIsOwner || ownerUserIsOwner) {
                //自己权限的菜单
                if (commentUserIsOwner) {
                    optList = getResources().getStringArray(R.array.community_detail_own_oper_list1);
                } else {
                    optList = getResources().getStringArray(R.array.community_detail_other_oper_list1);
                }
            } else {
                optList = getResources().getStringArray(R.array.community_detail_other_oper_list);
            }
            BTDialogV2.showListDialog(getContext(), R.string.str_operation, optList, true, new BTDialogV2.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int index) {
                    // Index meaning with text: for the comment author, 0 copies and 1 deletes. For
                    // the answer author, 0 replies, 1 copies and 2 deletes. For anyone else, 0
                    // replies and 1 copies.
                    switch (index) {
                        case 0:
                            if (commentUserIsOwner || ownerUserIsOwner) {
                                if (commentUserIsOwner) {
                                    copyText(joinContents(comment.contents));
                                } else {
                                    replyToComment(comment);
                                }
                            } else {
                                // Replying needs a user name. Without one, the comment is
                                // remembered and the name-fix dialog is shown instead.
                                if (Utils.isEmptyUserName()){
                                    pendingCommentItem = comment;
                                    CommonUI.showFixNameErrorDlg(getContext(), 2, 0);
                                }else{
                                    replyToComment(comment);
                                }
                            }
                            break;
                        case 1:
                            if (commentUserIsOwner) {
                                confirmDeleteComment(comment.commentId, comment.replyNum, comment.csecret);
                            } else {
                                if (!ownerUserIsOwner) {
                                    copyText(joinContents(comment.contents));
                                } else {
                                    copyText(joinContents(comment.contents));
                                }
                            }
                            break;
                        case 2:
                            if (commentUserIsOwner || ownerUserIsOwner) {
                                if (!commentUserIsOwner) {
                                    confirmDeleteComment(comment.commentId, comment.replyNum, comment.csecret);
                                }
                            }
                            break;
                    }
                }
            });
        } else {
            String[] optList = null;
            if (commentUserIsOwner || ownerUserIsOwner) {
                if (commentUserIsOwner) {
                    optList = getResources().getStringArray(R.array.community_detail_own_oper_list);
                } else {
                    optList = getResources().getStringArray(R.array.community_detail_other_oper_list2);
                }
            } else {
                optList = getResources().getStringArray(R.array.community_detail_other_oper_list3);
            }
            BTDialogV2.showListDialog(getContext(), R.string.str_operation, optList, true, new BTDialogV2.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int index) {
                    // Index meaning without text: for the comment author, 0 deletes. For the
                    // answer author, 0 replies and 1 deletes. For anyone else, 0 replies.
                    switch (index) {
                        case 0:
                            if (commentUserIsOwner) {
                                confirmDeleteComment(comment.commentId, comment.replyNum, comment.csecret);
                            } else {
                                if (ownerUserIsOwner) {
                                    replyToComment(comment);
                                } else {
                                    if (Utils.isEmptyUserName()){
                                        pendingCommentItem = comment;
                                        CommonUI.showFixNameErrorDlg(getContext(), 2, 0);
                                    }else{
                                        replyToComment(comment);
                                    }
                                }
                            }
                            break;
                        case 1:
                            if (commentUserIsOwner || ownerUserIsOwner) {
                                if (!commentUserIsOwner) {
                                    confirmDeleteComment(comment.commentId, comment.replyNum, comment.csecret);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation, then shows the waiting dialog and sends the delete with the comment's
     * reply count. The /quora/comment/delete receiver hides the dialog and removes the row. Cancel
     * does nothing.
     */
    private void confirmDeleteComment(final long commentId, final int replyCount, final String csecret) {
        BTDialogV2.showCommonDialog(getContext(), R.string.str_prompt,
                R.string.str_community_sure_to_delete_this_comment, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        BTEngine.singleton().getQuoraMgr().requestDeleteComment(answerId, commentId, csecret, replyCount);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Fills the reply target from the comment's author when it is known. Without libUserItem, the
     * prefilled name stays null and the target uid stays 0.
     */
    private void replyToComment(CommentItem commentItem) {
        if (commentItem == null) {
            return;
        }
        String userName = null;
        long replyToUid = 0;
        if (commentItem.libUserItem != null) {
            replyToUid = commentItem.libUserItem.uid;
            userName = getResources().getString(R.string.str_reply_format, commentItem.libUserItem.screenName);
        }
        startActivity(AddCommentActivity.buildIntentToReply2Comment(getContext(), answerId, commentItem.commentId, commentItem.csecret, userName, replyToUid));
    }

    private void openAuthorInfo(long authorId) {
        // Negative uids are ignored; 0 still opens the profile screen.
        if (authorId >= 0) {
            QuoraPersonInfoActivity.actionStart(getContext(), authorId);
        }
    }

    /**
     * Showing the spinner also hides the empty view; hiding the spinner leaves the empty view as
     * it was.
     */
    private void showLoading(boolean loading) {
        if (loading) {
            BTViewUtils.setViewVisible(progressView);
            BTViewUtils.setViewGone(emptyView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        //评论点赞状态更新
        registerMessageReceiver("local_comment_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long answerId = 0;
                long commentId = 0;
                boolean like = false;
                if (bundle != null) {
                    answerId = bundle.getLong("key_aid", 0);
                    commentId = bundle.getLong("key_cid", 0);
                    like = bundle.getBoolean("key_like_status", false);
                }
                if (answerId != AnswerDetailNewFragment.this.answerId) {
                    return;
                }
                // Passing true also moves the comment's like count by one, not just its flag.
                updateCommentLike(commentId, like, true);
            }
        });

        //拉取评论回来的回调
        registerMessageReceiver("/quora/comment/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = 0;
                int requestId = 0;
                if (bundle != null) {
                    aid = bundle.getLong("key_aid", 0);
                    requestId = bundle.getInt("requestId", 0);
                }
                // Replies without a request id are ignored.
                if (requestId == 0) {
                    return;
                }
                if (answerId != aid) {
                    return;
                }
                // Only the reply to the tracked request is used. Clearing the id lets onBTMore
                // send the next page request.
                if (requestId == pendingRequestId) {
                    pendingRequestId = 0;
                    if (isMessageOK(message)) {
                        CommentDataRes dataRes = (CommentDataRes) message.obj;
                        if (dataRes != null && dataRes.getCommentData() != null && dataRes.getCommentData().getPage() != null) {
                            Page page = dataRes.getCommentData().getPage();
                            // A null start id resets the cursor to 0, which keeps setComments from
                            // adding a load-more row.
                            commentPageStartId = page.getStartId() == null ? 0 : page.getStartId();
                            setComments(dataRes.getCommentData().getCommentList());
                        }
                    } else {
                        // A failed fetch is handled like an empty page: the empty row appears if
                        // no title exists yet.
                        setComments(null);
                    }
                }
            }
        });
        //问题详情
        registerMessageReceiver("/quora/question/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The spinner is hidden for every detail reply, even ones that are then ignored.
                showLoading(false);
                Bundle bundle = message.getData();
                int requestId = 0;
                long aid = 0;
                if (bundle != null) {
                    aid = bundle.getLong("key_aid", 0);
                    requestId = bundle.getInt("requestId", 0);
                }
                if (requestId == 0) {
                    return;
                }
                if (aid != answerId) {
                    return;
                }
                // Replies that belong to a different request are dropped. Any other path that sets
                // pendingRequestId makes this check fail and the detail reply is thrown away.
                if (requestId == pendingRequestId) {
                    pendingRequestId = 0;
                    if (isMessageOK(message)) {
                        QuestionDataRes data = (QuestionDataRes) message.obj;
                        if (data != null && data.getQuestionData() != null) {
                            questionData = data.getQuestionData();
                            if (questionData != null && questionData.getQuestion() != null) {
                                List<AnswerData> answerData = questionData.getAnswerList();
                                if (answerData != null && !answerData.isEmpty()) {
                                    AnswerData mAnswerData = answerData.get(0);
                                    if (mAnswerData != null && mAnswerData.getAnswer() != null) {
                                        Answer answer = mAnswerData.getAnswer();
                                        // The author uid decides the owner tool and the comment
                                        // and reply menu options.
                                        answerUid = answer.getUid();
                                        updateOwnerToolVisibility();
                                    }

                                }

                                // The cursor changes only when the page carries a start id;
                                // otherwise the earlier value stays.
                                if (data.getPage() != null) {
                                    Page page = data.getPage();
                                    if (page.getStartId() != null) {
                                        commentPageStartId = page.getStartId();
                                    }
                                }
                                // updateList then sends the comment-list request, whose id
                                // replaces pendingRequestId.
                                updateList(questionData);
                            }
                        }

                    } else {
                        // A missing question or answer sets isDeleted and shows the placeholder.
                        // Because updateList touches views, it is posted through
                        // MyApplication.mHandler when this message is not on the main thread.
                        if (message.arg1 == IQuora.Error.QUESTION_NOT_EXIST || message.arg1 == IQuora.Error.ANSWER_NOT_EXIST) {//已经被删除
                            //显示缺省提示
                            AnswerDetailNewFragment.this.isDeleted = true;
                            if (Utils.isMainThread()) {
                                updateList(null);
                            } else {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateList(null);
                                    }
                                });
                            }
                        } else {
                            // Other errors show a message only while this page is visible, and
                            // network errors show none here.
                            if (userVisible) {
                                if (!BTNetWorkUtils.isNetworkError(message.arg1)) {
                                    CommonUI.showError(getContext(), getErrorInfo(message));
                                }
                            }
                        }
                    }
                }
            }
        });

        //发布评论接口返回
        registerMessageReceiver("/quora/comment/add", new BTMessageLooper.OnMessageListener() {
            // A successful add goes to addComment, which puts the new comment above the existing
            // comment rows; failures are ignored here.
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = 0;
                if (bundle != null) {
                    aid = bundle.getLong("key_aid", 0);
                }
                if (answerId != aid) {
                    return;
                }
                if (isMessageOK(message)) {
                    CommentRes data = (CommentRes) message.obj;
                    if (data != null) {
                        addComment(data.getComment());
                    }
                }
            }
        });

        //评论回复
        registerMessageReceiver("/quora/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = 0;
                String csecret = "";
                boolean fromTreasuryCommentDetail = false;
                if (bundle != null) {
                    aid = bundle.getLong("key_aid", 0);
                    csecret = bundle.getString("key_csecret");
                    fromTreasuryCommentDetail = bundle.getBoolean("from_treasury_comment_detail", false);
                }
                if (answerId != aid) {
                    return;
                }
                if (isMessageOK(message)) {
                    ReplyDataRes data = (ReplyDataRes) message.obj;
                    if (data != null) {
                        // The replies are applied after 450 ms. The final copies let the Runnable
                        // capture the bundle values.
                        if (handler != null) {
                            final String finalCsecret = csecret;
                            final ReplyDataRes finalData = data;
                            final boolean finalFromTreasuryCommentDetail = fromTreasuryCommentDetail;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addReplies(finalData.getReplyList(), finalCsecret, finalFromTreasuryCommentDetail);
                                }
                            }, 450);
                        } else {
                            addReplies(data.getReplyList(), csecret, fromTreasuryCommentDetail);
                        }
                    }
                }
            }
        });

        //删除评论
        registerMessageReceiver("/quora/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The waiting dialog is hidden for every delete result, before the answer id is
                // checked.
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    long aid = 0;
                    if (bundle != null) {
                        aid = bundle.getLong("key_aid", 0);
                    }
                    // The answer id is checked only on success; error tips show in any instance
                    // that is visible.
                    if (answerId != aid) {
                        return;
                    }
                    if (bundle != null) {
                        // community_comment_id names the deleted comment; removeComment ignores
                        // ids of 0 or less.
                        long commentId = bundle.getLong("community_comment_id", 0);
                        removeComment(commentId);
                        if (userVisible) {
                            CommonUI.showTipInfo(getContext(), R.string.str_community_delete_success);
                        }

                    }
                } else {
                    if (userVisible) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(getContext(), message.arg1);
                        } else {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(message));
                        }
                    }
                }
            }
        });

        //删除评论回复
        registerMessageReceiver("/quora/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                Bundle bundle = message.getData();
                long commentId = 0;
                long aid = 0;
                if (bundle != null) {
                    aid = bundle.getLong("key_aid", 0);
                    commentId = bundle.getLong("community_comment_id", 0);
                }
                if (answerId != aid) {
                    return;
                }
                if (isMessageOK(message)) {
                    // A non-empty reply list from the server is passed on as the comment's
                    // replies; an empty or missing list is passed as null.
                    ReplyDataRes dataRes = (ReplyDataRes) message.obj;
                    List<Reply> replyList = null;
                    if (dataRes != null && dataRes.getReplyList() != null && !dataRes.getReplyList().isEmpty()) {
                        replyList = dataRes.getReplyList();
                    }
                    // The id check above runs for both success and failure, unlike the
                    // comment-delete receiver.
                    removeReplies(commentId, replyList);
                    if (userVisible) {
                        CommonUI.showTipInfo(getContext(), R.string.str_community_delete_success);
                    }
                } else {
                    if (userVisible) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(getContext(), message.arg1);
                        } else {
                            CommonUI.showError(getContext(), BaseFragment.getErrorInfo(message));
                        }
                    }
                }
            }
        });

        //点赞
        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long aid = 0;
                int upStyle = 0;
                if (bundle != null) {
                    // With no bundle, the defaults stay 0. With a bundle, missing keys give -1.
                    // updateLikeState treats any value other than 1, including -1, as unliked.
                    aid = bundle.getLong("key_aid", -1);
                    upStyle = bundle.getInt("key_like_status", -1);
                }
                if (aid != answerId) {
                    return;
                }
                updateLikeState(upStyle);
            }
        });

        registerMessageReceiver("/quora/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    int requestId = bundle.getInt("requestId", 0);
                    // Only the reply to this fragment's own delete request is handled.
                    // deleteRequestId 0 means none was sent, and a 0 id never matches.
                    if (requestId == deleteRequestId && requestId != 0) {
                        hideBTWaittingDialog();
                        if (isMessageOK(message)) {
                            // A successful delete closes this screen.
                            finish();
                        } else {
                            if (isVisible()) {
                                CommonUI.showTipInfo(getContext(), getErrorInfo(message));
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Applies a like change to every content row. A state of 1 marks it liked and adds one; any
     * other value clears it and subtracts one. Example: likeNum 5 with 1 gives 6, and a following
     * 0 brings it back to 5. zaning is reset to false on each update.
     */
    private void updateLikeState(int upState) {
        for (int i = 0; i < items.size(); i++) {
            AnswerDetailContentItem answerDetailContentItem;
            BaseItem item = items.get(i);
            if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_CONTENT) {
                answerDetailContentItem = (AnswerDetailContentItem) item;
                if (upState == 1) {
                    answerDetailContentItem.isLike = true;
                    answerDetailContentItem.likeNum++;
                } else {
                    answerDetailContentItem.isLike = false;
                    answerDetailContentItem.likeNum--;
                }
                answerDetailContentItem.zaning = false;
            }
        }
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新回复列表
     *
     * @param replies 新的列表
     */
    private void removeReplies(long commentId, List<Reply> replies) {
        // Ids of 0 or less are ignored before any count changes.
        if (commentId <= 0) {
            return;
        }
        //评论数量递减
        commentCount -= 1;
        if (commentCount < 0) {
            commentCount = 0;
        }
        // The first content row's comment number drops by one and the title is refreshed. Then
        // each comment row with this id gets its reply count lowered, clamped at 0, and is handed
        // the server's list through updateReply.
        if (items != null) {
            //回答的评论数
            for (int j = 0; j < items.size(); j++) {
                BaseItem item = items.get(j);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_CONTENT) {
                    AnswerDetailContentItem answerDetailContentItem = (AnswerDetailContentItem) item;
                    answerDetailContentItem.commentNum -= 1;
                    break;
                }
            }
            refreshCommentTitle();
            //回复
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_ALL) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentCount -= 1;
                        if (commentCount < 0) {
                            commentCount = 0;
                        }
                        commentItem.replyNum -= 1;
                        if (commentItem.replyNum < 0) {
                            commentItem.replyNum = 0;
                        }
                        commentItem.updateReply(replies);
                    }
                }
            }
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 刷新回复列表
     *
     * @param replies 回复
     */
    private void addReplies(List<Reply> replies, String csecret, boolean fromTreasuryCommentDetail) {
        // A null list does nothing. An empty list still raises the counts, but the target id stays
        // 0.
        if (replies == null) {
            return;
        }
        //评论数量递增
        commentCount += 1;
        long replyToCommentId = 0;
        Reply reply = replies.isEmpty() ? null : replies.get(0);
        if (reply != null && reply.getCid() != null) {
            replyToCommentId = reply.getCid();
        }
        // The list's size becomes the comment's reply count. More than two replies opens comment
        // detail unless the reply was made there. Example: 3 replies open it, 2 do not.
        int replyNum = replies.size();
        if (replyNum > 2 && !fromTreasuryCommentDetail) {
            openCommentDetail(replyToCommentId, csecret);
        }
        if (items != null) {
            //回答的评论数
            for (int j = 0; j < items.size(); j++) {
                BaseItem item = items.get(j);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_CONTENT) {
                    AnswerDetailContentItem answerDetailContentItem = (AnswerDetailContentItem) item;
                    answerDetailContentItem.commentNum += 1;
                    break;
                }
            }
            refreshCommentTitle();
            //回复
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_ALL) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == replyToCommentId) {
                        commentItem.replyNum = replyNum;
                        commentItem.updateReply(replies);
                    }
                }
            }
        }
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts the new comment just before the first existing comment row, so it shows first. With
     * no comment rows, every title and empty row is removed and a new title plus the comment,
     * marked isBottom, is appended. Exceptions are printed and the adapter is still notified.
     */
    private void addComment(Comment comment) {
        if (comment == null || items == null) {
            return;
        }
        // Counted before the title refresh, so the new total shows.
        commentCount += 1;

        if (items != null) {
            try {
                //回答的评论数
                for (int j = 0; j < items.size(); j++) {
                    BaseItem item = items.get(j);
                    if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_CONTENT) {
                        AnswerDetailContentItem answerDetailContentItem = (AnswerDetailContentItem) item;
                        answerDetailContentItem.commentNum += 1;
                        break;
                    }
                }
                refreshCommentTitle();

                boolean added = false;
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_ALL) {
                        CommentItem commentItem = new CommentItem(AnswerDetailContentAdapter.TYPE_COMMENT_ALL, comment);
                        items.add(i, commentItem);
                        added = true;
                        break;
                    }
                }

                if (!added) {
                    //apply to add the comment item if there's only comment title
                    for (int i = items.size() - 1; i >= 0; i--) {
                        BaseItem item = items.get(i);
                        if (item != null && (item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL || item.itemType == AnswerDetailContentAdapter.TYPE_EMPTY)) {
                            items.remove(i);
                        }
                    }
                    String tip = getContext().getString(R.string.str_all_comment);
                    // Example: the first comment on an answer with a count of 0 gives the title "
                    // (1)".
                    tip += " (" + commentCount + ")";
                    CommentTitleItem titleItem = new CommentTitleItem(AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL, tip);
                    items.add(titleItem);
                    CommentItem item = new CommentItem(AnswerDetailContentAdapter.TYPE_COMMENT_ALL, comment);
                    item.isBottom = true;
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rewrites the first all-comments title from commentCount; a count of 0 drops the number. It
     * does not notify the adapter; every caller does so afterwards.
     */
    private void refreshCommentTitle() {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int j = 0; j < items.size(); j++) {
            BaseItem item = items.get(j);
            if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL) {
                CommentTitleItem titleItem = (CommentTitleItem) item;
                String tip = getContext().getString(R.string.str_all_comment);
                if (commentCount > 0) {
                    tip += " (" + commentCount + ")";
                }
                titleItem.update(tip);
                break;
            }
        }
    }

    /**
     * Ignores ids of 0 or less. commentCount drops by one for the comment and then by its reply
     * count, clamped at 0. It updates the content rows and the title, removes the matching comment
     * row, and replaces the title with an empty row if no comment rows remain.
     */
    private void removeComment(long commentId) {
        if (commentId <= 0) {
            return;
        }
        //评论数量递减
        commentCount -= 1;
        if (commentCount < 0) {
            commentCount = 0;
        }
        if (items != null) {
            //回答的评论数
            for (int j = 0; j < items.size(); j++) {
                BaseItem item = items.get(j);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_CONTENT) {
                    AnswerDetailContentItem answerDetailContentItem = (AnswerDetailContentItem) item;
                    answerDetailContentItem.commentNum -= 1;
                }
            }
            refreshCommentTitle();
            //删除对应的评论
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_ALL) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentCount -= commentItem.replyNum;
                        if (commentCount < 0) {
                            commentCount = 0;
                        }
                        items.remove(i);
                    }
                }
            }

            // The check runs after removal, so deleting the last comment leaves an empty row in
            // place of the title.
            boolean hasComment = false;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_ALL) {
                    hasComment = true;
                    break;
                }
            }
            if (!hasComment) {
                //remove ALL_COMMENT item
                for (int i = items.size() - 1; i >= 0; i--) {
                    BaseItem item = items.get(i);
                    if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_TITLE_ALL) {
                        items.remove(i);
                    }
                }
                items.add(new BaseItem(AnswerDetailContentAdapter.TYPE_EMPTY));
            }
        }
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Updates every all-comments row with the id: it sets liked and clears zaning. With
     * needModifyCount, the like count moves by one and is clamped at 0 on unlike. Example: likeNum
     * 0 with an unlike stays 0. The adapter is notified only if a row matched.
     */
    private void updateCommentLike(long cid, boolean like, boolean needModifyCount) {
        boolean updated = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_ALL) {
                    if (((CommentItem) item).commentId == cid) {
                        CommentItem comment = (CommentItem) item;
                        comment.liked = like;
                        comment.zaning = false;
                        if (needModifyCount) {
                            if (like) {
                                comment.likeNum += 1;
                            } else {
                                comment.likeNum -= 1;
                                if (comment.likeNum < 0) {
                                    comment.likeNum = 0;
                                }
                            }
                        }
                        updated = true;
                    }
                }
            }
        }
        if (updated) {
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * linkSecret is not used.
     */
    @Override
    public void onCommentLiked(long commentId, final String csecret, boolean upOrDown, String linkSecret) {
        sendCommentLike(commentId, csecret, upOrDown);
    }

    /**
     * After 200 ms, sends the like request and the local broadcast. The broadcast reaches the
     * local_comment_like_update receiver, which updates the row and its count. Nothing is sent if
     * handler is null.
     */
    private void sendCommentLike(final long commentId, final String csecret, final boolean upOrDown) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getQuoraMgr().requestCommentLike(commentId, csecret, upOrDown, answerId);
                    //更新local全局状态
                    BTEngine.singleton().getQuoraMgr().sendCommentLikeStatusUpdate(answerId, commentId, upOrDown);
                }
            }, 200);

        }
    }

    @Override
    public void onAvatar(long uid) {
        // Same rule as openAuthorInfo: negative uids are ignored.
        if (uid >= 0) {
            QuoraPersonInfoActivity.actionStart(getContext(), uid);
        }
    }

    @Override
    public void onReply(long replyUid, long replyId, String userName, long commentId, String csecret, String verifySignature) {
        // Tapping one's own reply opens the reply menu; anyone else's opens the reply screen aimed
        // at that reply and its author.
        boolean isMyReply = replyUid == BTEngine.singleton().getUserMgr().getUID();
        if (isMyReply) {
            showReplyMenu(commentId, replyId, verifySignature);
        } else {
            startActivity(AddCommentActivity.buildIntentToReply2Reply(getContext(), answerId, commentId, csecret, replyId, replyUid, userName));
        }
    }

    /**
     * Returns the first hot or all-comments row with the id, or null if none matches or items is
     * null.
     */
    private CommentItem findComment(long commentId) {
        if (items == null) {
            return null;
        }
        CommentItem commentItem = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem tempItem = items.get(i);
            if (tempItem != null && (tempItem.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_HOT || tempItem.itemType == AnswerDetailContentAdapter.TYPE_COMMENT_ALL)) {
                CommentItem temp = (CommentItem) tempItem;
                if (commentId == temp.commentId) {
                    commentItem = temp;
                    break;
                }
            }
        }
        return commentItem;
    }

    /**
     * Linear search of the comment's reply rows. It returns null when the comment, its reply list
     * or a match is missing.
     */
    private ReplyItem findReply(CommentItem commentItem, long replyId) {
        if (commentItem != null && commentItem.replyItemList != null) {
            for (ReplyItem temp : commentItem.replyItemList) {
                if (temp != null && temp.replyId == replyId) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Every case offers copy, delete and cancel. Index 0 copies the reply text when the reply was
     * found. Index 1 shows the waiting dialog and sends the delete, whose result the
     * /quora/reply/delete receiver handles. Nothing shows if the comment row is missing.
     */
    private void showReplyMenu(final long commentId, final long replyId, final String csecret) {
        CommentItem commentItem = findComment(commentId);
        if (commentItem != null) {
            final ReplyItem replyItem = findReply(commentItem, replyId);
            long replyUid = 0;
            if (replyItem != null) {
                replyUid = replyItem.uid;
            }
            long uid = BTEngine.singleton().getUserMgr().getUID();

            boolean commentOwner = commentItem.uid == uid;

            boolean replyOwner = replyUid == uid;

            boolean answerOwner = answerUid == uid;

            String[] items = null;
            String copyTip = getResources().getString(R.string.str_community_copy);
            String deleteTip = getResources().getString(R.string.str_community_delete);
            String reportTip = getResources().getString(R.string.str_community_report);
            String cancelTip = getResources().getString(R.string.str_community_cancel);
            if (commentOwner || answerOwner) {
                if (replyOwner) {
                    //长按自己的回复
                    items = new String[]{copyTip, deleteTip, cancelTip,};
                } else {
                    //长按别人的回复
                    items = new String[]{copyTip, deleteTip, cancelTip,};
                }
            } else {
                if (replyOwner) {
                    //长按我自己的回复
                    items = new String[]{copyTip, deleteTip, cancelTip,};
                } else {
                    //长按别人回复
                    items = new String[]{copyTip, deleteTip, cancelTip,};
                }
            }

            BTDialogV2.showListDialog(getContext(), R.string.str_operation, items, true, new BTDialogV2.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int index) {
                    switch (index) {
                        case 0://copy
                            if (replyItem != null) {
                                copyText(replyItem.data);
                            }
                            break;
                        case 1://delete
                            showBTWaittingDialog();
                            BTEngine.singleton().getQuoraMgr().requestDeleteReply(answerId, commentId, replyId, csecret);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Puts the per-photo lists into the large-view intent. Callers build every list from the same
     * photo list, so each index refers to one photo.
     */
    private void openPhotoViewer(ArrayList<String> files, int index, ArrayList<String> gsonList, ArrayList<String> radioFiles,
                                 ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(getContext(), BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, index, gsonList, radioFiles, widths, heights, fitTypes);
        startActivity(intent);
    }

    @Override
    public void onCommentThumbClick(FileItem fileItem, String content) {
        // A single tapped thumbnail is wrapped in a one-item list and opened at index 0.
        if (fileItem == null) {
            return;
        }
        List<FileItem> fileItemList = new ArrayList<>();
        fileItemList.add(fileItem);
        openPhotoViewer(CommunityUtils.getFiles(fileItemList),
                0, CommunityUtils.getGsonList(fileItemList),
                CommunityUtils.getRadioFiles(fileItemList),
                CommunityUtils.getWidths(fileItemList),
                CommunityUtils.getHeights(fileItemList),
                CommunityUtils.getFitType(fileItemList));
    }

    @Override
    public void onReplyMoreClick(long commentId, String csecret) {
        // The more-replies link opens the full comment detail screen.
        openCommentDetail(commentId, csecret);
    }

    /**
     * Passes the answer and question author uids held here. The question uid is set in updateList
     * and the answer uid by the detail reply; both are 0 until then.
     */
    private void openCommentDetail(long commentId, String csecret) {
        startActivity(CommentDetailActivity.newIntent(getContext(),
                answerId, commentId, csecret, answerUid, questionUid));


    }

    @Override
    public void onLongReplyClick(long commentId, long replyId, String csecret) {
        // The comment's author gets showReplyMenu; everyone else gets showOtherReplyMenu. A
        // comment missing from items yields uid 0.
        long commentUid = getCommentUid(commentId);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        boolean commentOwner = commentUid == uid;
        if (commentOwner) {
            showReplyMenu(commentId, replyId, csecret);
        } else {
            showOtherReplyMenu(commentId, replyId, csecret);
        }
    }

    private long getCommentUid(long commentId) {
        CommentItem commentItem = findComment(commentId);
        return commentItem != null ? commentItem.uid : 0;
    }


    private void copyText(String content) {
        // The tip appears only when the clipboard write reports success.
        if (ClipboardUtils.setText(getContext(), content)) {
            CommonUI.showTipInfo(getContext(), R.string.str_article_copy);
        }
    }

    /**
     * The answer author or the reply author gets copy, delete and cancel. Anyone else gets copy
     * and cancel; there index 1 is cancel, and the owner check keeps it from deleting.
     */
    private void showOtherReplyMenu(final long commentId, final long replyId, final String csecret) {

        CommentItem commentItem = findComment(commentId);
        long replyUid = 0;
        final ReplyItem replyItem = commentItem != null ? findReply(commentItem, replyId) : null;
        if (replyItem != null) {
            replyUid = replyItem.uid;
        }
        boolean replyOwner = replyUid == BTEngine.singleton().getUserMgr().getUID();
        boolean answerOwner = answerUid == BTEngine.singleton().getUserMgr().getUID();

        String[] items = null;
        String copyTip = getResources().getString(R.string.str_community_copy);
        String deleteTip = getResources().getString(R.string.str_community_delete);
        String reportTip = getResources().getString(R.string.str_community_report);
        String cancelTip = getResources().getString(R.string.str_community_cancel);
        if (answerOwner && !replyOwner) {
            items = new String[]{copyTip, deleteTip, cancelTip,};
        } else if (replyOwner) {
            items = new String[]{copyTip, deleteTip, cancelTip,};
        } else {
            items = new String[]{copyTip, cancelTip,};
        }

        final boolean finalReplyOwner = replyOwner;
        final boolean finalAnswerOwner = answerOwner;
        BTDialogV2.showListDialog(getContext(), R.string.str_operation, items, true, new BTDialogV2.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                switch (index) {
                    case 0://copy
                        if (replyItem != null) {
                            copyText(replyItem.data);
                        }
                        break;
                    case 1:
                        if (finalReplyOwner || finalAnswerOwner) {
                            showBTWaittingDialog();
                            BTEngine.singleton().getQuoraMgr().requestDeleteReply(answerId, commentId, replyId, csecret);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 显示更多弹框,添加删除的功能
     */
    private void showMoreMenu() {
        // Index 0 deletes. After confirmation, the request id is kept in deleteRequestId so the
        // /quora/answer/delete receiver handles only this request and finishes the screen on
        // success.
        String[] items = getResources().getStringArray(R.array.answer_detail_menu);
        BTDialogV2.showListDialog(getContext(), R.string.str_operation, items, true, new BTDialogV2.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                switch (index) {
                    case 0://删除
                        BTDialogV2.showCommonDialog(getContext(), R.string.str_prompt, R.string.be_sure_to_delete_answer, R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                showBTWaittingDialog(false);
                                deleteRequestId = BTEngine.singleton().getQuoraMgr().deleteAnswer(questionId, answerId, answerSecret);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                        break;

                }
            }
        });
    }

    /**
     * 显示或隐藏删除操作
     */
    private void updateOwnerToolVisibility() {
        // Called once the detail reply has set answerUid; before that the tool stays hidden.
        if (answerUid == BTEngine.singleton().getUserMgr().getUID()) {
            BTViewUtils.setViewVisible(ownerToolView);
        } else {
            BTViewUtils.setViewGone(ownerToolView);
        }
    }


}

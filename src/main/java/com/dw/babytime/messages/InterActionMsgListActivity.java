/*
 * Shows the interaction messages of group type 2 (idea answers, comments, likes and replies) as a
 * refreshable list, with local JSON payloads turned into typed list items. onCreate reads the
 * target id and message type from the intent, shows any messages MsgMgr already holds, and then
 * asks for a server refresh. The reply comes back through the "/msg/interaction/group/get"
 * receiver, which calls refreshItems. refreshItems rebuilds mItems from the groups, reusing
 * existing items with the same type and id, and places new-message and last-viewed markers using
 * mLastViewId and mOldLastViewId. Questions embedded in messages are converted from idea DTOs to
 * quora DTOs and saved to the quora cache.
 */
package com.dw.babytime.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.MsgMgr;
import com.dw.babytime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.babytime.sp.MsgSp;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.views.BtBottomLineHelper;
import com.dw.babytime.views.RefreshableView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IIdea;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.InteractionGroup;
import com.dw.btime.dto.msg.InteractionGroupListRes;
import com.dw.btime.dto.msg.MsgIdeaAnswer;
import com.dw.btime.dto.msg.MsgIdeaComment;
import com.dw.btime.dto.msg.MsgIdeaLikeAnswer;
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.CommentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class InterActionMsgListActivity extends InterActionMsgBaseActivity {
    /**
     * Set when a back key press goes down in this activity, and cleared in onKeyUp. Only a press
     * whose down event arrived here closes the screen.
     */
    private boolean backKeyDown = false;
    private View titleBarBottomLine;
    /**
     * Local receiver created in onCreate and released in onDestroy; it resets the stored like and
     * follow unread counts.
     */
    private GetCountReceiver countReceiver;
    /**
     * Read from the "id" extra (default 0). Passed with msgType to the unread-count request, the
     * unread-number update and the clean broadcast.
     */
    private long targetId;
    private int msgType;
    /**
     * Unread count of the type-2 group, written by refreshItems. It is taken as-is on a normal
     * load, but on a pull refresh only when it is positive.
     */
    private int lastUnreadCount;

    /**
     * Order matters here: the unread-count request and receiver registration come first, then the
     * last-viewed id is read, then the views are bound. Cached messages, if any, are shown before
     * the server refresh is requested. The clean broadcast is posted 100 ms later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        targetId = getIntent().getLongExtra("id", 0);
        msgType = getIntent().getIntExtra("type", 0);
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        msgMgr.getUnReadCount(msgType, targetId);
        registerCountReceiver();
        // Because the group type is fixed to 2 just above, mOldLastViewId comes from the content
        // last-view id. refreshItems uses it as the boundary for the "new messages" title and the
        // last-viewed marker.
        mInterMsgGroupType = 2;
        MsgSp msgSp = BTEngine.singleton().getSpMgr().getMsgSp();
        if (mInterMsgGroupType == 0) {
            mOldLastViewId = msgSp.getMsgLikeLastViewId();
        } else if (mInterMsgGroupType == 2) {
            mOldLastViewId = msgSp.getMsgContentLastViewId();
        }
        
        setContentView(R.layout.refresh_list);
        View root = findViewById(R.id.root);
        root.setBackgroundColor(0xfff2f2f2);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle(R.string.str_interaction_msg_title);
        }
        
        titleBarBottomLine = titleBar.getBtLine();
        // The title bar's bottom line starts hidden; onScroll lets BtBottomLineHelper show it once
        // the list has moved.
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarBottomLine);
        
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View backView) {
                goBack();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            
            @Override
            public void onDoubleClickTitle(View view) {
                // Double-tapping the title scrolls the list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty); //屏蔽点击事件

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // A fully transparent selector, so a tapped row shows no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted, so the index passed on lines up with positions in
                // mItems rather than with raw ListView positions.
                InterActionMsgListActivity.this.onListItemClick(position - mListView.getHeaderViewsCount());
            }
        });

        // Messages MsgMgr already holds for group type 2; they are wrapped into one group so
        // refreshItems can treat them like a server reply.
        List<UserMsg> interactionList = msgMgr.getInteractionList(mInterMsgGroupType);
        if (interactionList != null && !interactionList.isEmpty()) {
            // show cached messages first, then refresh from the server
            setState(0, false, false, true);
            refreshItems(wrapInteractionGroups(interactionList));
        } else {
            // With nothing cached, state 1 is used until the group reply arrives; the receiver
            // then always sets state 0.
            setState(1, true, false, true);
        }
        // The result arrives asynchronously through the "/msg/interaction/group/get" listener
        // registered in onRegisterMessageReceiver.
        msgMgr.refreshInteractionGroup(0);
        // The clean broadcast for this target and type is sent 100 ms after creation, through the
        // application handler rather than inline.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCleanInteractionMsg();
            }
        }, 100L);
    }
    /**
     * Puts the cached message list into a single InteractionGroup of type 2, the only type
     * refreshItems renders. The unread count is left unset, which refreshItems reads as 0. A null
     * list gives null, which refreshItems treats as empty.
     */
    private List<InteractionGroup> wrapInteractionGroups(List<UserMsg> umList) {
        if (umList == null) {
            return null;
        }
        List<InteractionGroup > result = new ArrayList<>();
        InteractionGroup interactionGroup = new InteractionGroup();
        interactionGroup.setMsgList(umList);
        interactionGroup.setGroupType(2);
        result.add(interactionGroup);
        return result;
    }
    /**
     * The parent's scroll handling runs first; then the title bar's bottom line is shown or hidden
     * based on the list's scroll position.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBarBottomLine);
    }

    private void goBack() {
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The event is consumed (true) when it closes the screen, so the parent does not also handle
     * this back press. A back key-up without a matching key-down falls through to the parent.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Ignored unless the state is 0, so a pull during the first load or during another refresh
     * sends no second request. mIsRefresh tells refreshItems to move the last-viewed boundary only
     * when new unread messages come in.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            mIsRefresh = true;
            setState(2, false, false, true);
            BTEngine.singleton().getMsgMgr().refreshInteractionGroup(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCountReceiver();
    }

    /**
     * The listener for the group request sets state 0 in every case, which ends both the first
     * load and a pull refresh.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/msg/interaction/group/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        setState(0, false, false, true);
                        if (BaseActivity.isMessageOK(msg)) {
                            // Only a successful reply updates the stored unread number for this
                            // type and target.
                            BTEngine.singleton().getMsgMgr().updateMsgUnreadNum(msgType, targetId);
                            InteractionGroupListRes res = (InteractionGroupListRes) msg.obj;
                            if (res != null) {
                                List<InteractionGroup> list = res.getGroupList();
                                if (list != null) {
                                    // A reply with no group list leaves the rows already shown
                                    // untouched.
                                    refreshItems(list);
                                }
                            }
                        } else {
                            // On failure mIsRefresh is cleared so the next result counts as a
                            // normal load. The empty view is shown only when there are no rows, so
                            // cached messages stay visible after a failed refresh.
                            mIsRefresh = false;
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                });
    }

    private void sendCleanInteractionMsg() {
        BTEngine.singleton().getBroadcastMgr().sendCleanInteractionMsg(targetId, msgType);
    }

    /**
     * Listens locally for the like-clean and follow-clean actions. A failure to register is
     * printed and swallowed, and countReceiver keeps the new instance either way.
     */
    private void registerCountReceiver() {
        countReceiver = new GetCountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_community_msg_like_clean");
        filter.addAction("action_community_msg_follow_clean");
        try {
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(countReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the receiver and drops the reference. It is called from onDestroy after the
     * parent's teardown.
     */
    private void unregisterCountReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(countReceiver);
        countReceiver = null;
    }

    /**
     * Zeroes one of the two unread counters in the stored FollowLikeItem, depending on the action,
     * and writes the item back. Nothing changes when no item is stored or the action is neither
     * one.
     */
    public class GetCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MsgSp msgSp = BTEngine.singleton().getSpMgr().getMsgSp();
            FollowLikeItem pItem = msgSp.getMsgFollowLikeItem();
            if ("action_community_msg_like_clean".equals(action)) {
                if (pItem != null) {
                    pItem.unReadLikeCount = 0;
                    msgSp.setMsgFollowLikeItem(pItem);
                }
            } else if ("action_community_msg_follow_clean".equals(action)) {
                if (pItem != null) {
                    pItem.unReadFollowCount = 0;
                    msgSp.setMsgFollowLikeItem(pItem);
                }
            }
        }
    }
    
    /**
     * True when the list is null or empty, or when no group of type 2 carries messages. For
     * example, one group of type 1 holding five messages still counts as empty. Groups with a null
     * type are skipped, and messages are only counted, never parsed, so a type-2 group of
     * unparsable messages counts as non-empty.
     */
    private boolean isGroupListEmpty(List<InteractionGroup> groupList) {
        if (groupList == null || groupList.isEmpty()) {
            return true;
        }
        List<UserMsg> umList = new ArrayList<>();
        for(InteractionGroup group: groupList) {
            if (group != null && group.getGroupType() != null && 
                    group.getGroupType() == 2) {
                if (group.getMsgList() != null) {
                    umList.addAll(group.getMsgList());
                }
            }
        }
        return umList.isEmpty();
    }
    /**
     * Builds a new row list from the groups and then swaps it into mItems. Each message row is
     * reused from the old mItems when an item of the same row type and id exists, and is otherwise
     * created. Every message row is followed by a divider, and the one leading divider is dropped
     * at the end. The empty, new-message, last-viewed and more rows are placed from unread and
     * last-viewed state kept in fields.
     */
    private void refreshItems(List<InteractionGroup> groupList) {
        List<BaseItem> newItems = new ArrayList<BaseItem>();
        if (isGroupListEmpty(groupList)) {
            // When there is nothing to show, a TYPE_EMPTY row goes into the list itself. mItems is
            // then non-empty, and the empty view below is hidden in favour of this row.
            newItems.add(new BaseItem(TYPE_EMPTY));
        }
        
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                InteractionGroup group = groupList.get(i);
                if (group != null && group.getGroupType() != null && 
                        group.getGroupType() == 2) {
                    int unReadCount = 0;
                    if (group.getUnreadCount() != null) {
                        unReadCount = group.getUnreadCount();
                    }
                    // A normal load records the unread count directly. On a refresh, a positive
                    // count also moves mOldLastViewId to the previous newest id before mLastViewId
                    // is overwritten below. Example: the previous newest id is 900 and a refresh
                    // reports 3 unread with newest id 950, so old becomes 900 and new 950. That
                    // gives a new-message title and a last-viewed marker before message 900.
                    if (!mIsRefresh) {
                        lastUnreadCount = unReadCount;
                    } else if (unReadCount > 0) {
                        lastUnreadCount = unReadCount;
                        mOldLastViewId = mLastViewId;
                    }
                    
                    // Cleared after the first type-2 group, so any further group is handled as a
                    // normal load.
                    mIsRefresh = false;
                    List<UserMsg> list = group.getMsgList();

                    if (list != null) {
                        if (!list.isEmpty()) {
                            // The last element's id goes to mLastId. The first element's id
                            // becomes mLastViewId, which is compared with a greater-than check, so
                            // the list is expected to hold the newest message first.
                            UserMsg msg = list.get(list.size() - 1);
                            if (msg != null && msg.getMid() != null) {
                                mLastId = msg.getMid();
                            }
                            msg = list.get(0);
                            if (msg != null && msg.getMid() != null) {
                                mLastViewId = msg.getMid();
                            }

                            // The title shows only when a previous boundary exists (above 0) and
                            // the newest id passed it. Otherwise a divider is added, and it is
                            // removed again if it ends up as the first row.
                            if (mOldLastViewId > 0 && mLastViewId > mOldLastViewId) {
                                String str = getResources().getString(
                                        R.string.str_community_msg_new_sms);
                                TitleItem titleItem = new TitleItem(TYPE_NEW_MSG, str);
                                newItems.add(titleItem);
                            } else {
                                newItems.add(new BaseItem(TYPE_DIV));
                            }
                        }
                        // The more row is decided from the raw list size, with null and unparsable
                        // entries included. Twenty entries with two bad ones still show it.
                        boolean showMore = list.size() >= 20;

                        Gson gson = GsonUtil.createGson();

                        // Declared outside the loop, so a message with a null type or null mid
                        // keeps the values from the message before it.
                        int type = -1;
                        long id = 0;
                        // Counts only messages rendered with a known type. The last-viewed marker
                        // therefore never goes above the first rendered row.
                        int n = 0;
                        for (UserMsg msg : list) {
                            if (msg == null) {
                                continue;
                            }
                            String json = msg.getData();
                            if (TextUtils.isEmpty(json)) {
                                continue;
                            }
                            if (msg.getMsgType() != null) {
                                type = msg.getMsgType();
                            }
                            if (msg.getMid() != null) {
                                id = msg.getMid();
                            }
                            // The last-viewed marker and a divider go before the message whose id
                            // equals the old boundary, but only after one or more rows. Example:
                            // ids 950, 930, 900 with boundary 900 gives n = 2 at 900, so the
                            // marker sits between 930 and 900. If the boundary is the first
                            // message, no marker is drawn.
                            if (id != 0 && id == mOldLastViewId && n > 0) {
                                BaseItem oldItem = new BaseItem(TYPE_LAST_VIEW);
                                newItems.add(oldItem);
                                BaseItem horLine = new BaseItem(TYPE_DIV);
                                newItems.add(horLine);
                            }

                            // The six branches below follow one pattern: parse the payload, cache
                            // its question, reuse or create the row, then add the row and a
                            // divider. A payload that fails to parse is skipped without being
                            // counted.
                            if (type == IMsg.MsgType.InterIdeaAnswer) {
                                MsgIdeaAnswer msgIdeaAnswer = null;
                                try {
                                    msgIdeaAnswer = gson.fromJson(json, MsgIdeaAnswer.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (msgIdeaAnswer == null) {
                                    continue;
                                }
                                // A question is cached only when it carries a qid; the converted
                                // copy goes to the quora cache so other screens can read it.
                                if (msgIdeaAnswer.getQuestion() != null && msgIdeaAnswer.getQuestion().getQid() != null) {
                                    QuestionData questionData = convertQuestion(msgIdeaAnswer.getQuestion());
                                    BTEngine.singleton().getQuoraMgr().saveQuestionToCache(questionData);
                                }
                                MsgIdeaAnswerItem msgIdeaAnswerItem = null;
                                // Linear search of the current rows for an answer item with the
                                // same id. The match is updated in place, which keeps any state
                                // the row already holds.
                                if (mItems != null) {
                                    for (int m = 0; m < mItems.size(); m++) {
                                        BaseItem item = mItems.get(m);
                                        if (item != null && item.itemType == TYPE_IDEA_ANSWER) {
                                            MsgIdeaAnswerItem tempItem = (MsgIdeaAnswerItem) item;
                                            if (tempItem.nid == id) {
                                                tempItem.update(msgIdeaAnswer);
                                                msgIdeaAnswerItem = tempItem;
                                                // Removing the match means a repeated id later in
                                                // this pass creates a fresh item instead of sharing
                                                // this one.
                                                mItems.remove(m);
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (msgIdeaAnswerItem == null) {
                                    msgIdeaAnswerItem = new MsgIdeaAnswerItem(msgIdeaAnswer,
                                            TYPE_IDEA_ANSWER,
                                            id);
                                }
                                // The answer, comment and both reply branches copy logTrackInfo
                                // onto the row. The two like branches below add their rows without
                                // it.
                                msgIdeaAnswerItem.logTrackInfo = msg.getLogTrackInfo();
                                newItems.add(msgIdeaAnswerItem);
                                BaseItem horLine = new BaseItem(TYPE_DIV);
                                newItems.add(horLine);
                            } else if (type == IMsg.MsgType.InterIdeaComment) {
                                MsgIdeaComment msgIdeaComment = null;
                                try {
                                    msgIdeaComment = gson.fromJson(json, MsgIdeaComment.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (msgIdeaComment == null) {
                                    continue;
                                }
                                if (msgIdeaComment.getQuestion() != null && msgIdeaComment.getQuestion().getQid() != null) {
                                    QuestionData questionData = convertQuestion(msgIdeaComment.getQuestion());
                                    BTEngine.singleton().getQuoraMgr().saveQuestionToCache(questionData);
                                }
                                MsgIdeaCommentItem msgIdeaCommentItem = null;
                                if (mItems != null) {
                                    for (int m = 0; m < mItems.size(); m++) {
                                        BaseItem item = mItems.get(m);
                                        if (item != null && item.itemType == TYPE_IDEA_COMMENT) {
                                            MsgIdeaCommentItem tempItem = (MsgIdeaCommentItem) item;
                                            if (tempItem.nid == id) {
                                                tempItem.update(msgIdeaComment);
                                                msgIdeaCommentItem = tempItem;
                                                mItems.remove(m);
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (msgIdeaCommentItem == null) {
                                    msgIdeaCommentItem = new MsgIdeaCommentItem(msgIdeaComment,
                                            TYPE_IDEA_COMMENT,
                                            id);
                                }
                                msgIdeaCommentItem.logTrackInfo = msg.getLogTrackInfo();
                                newItems.add(msgIdeaCommentItem);
                                BaseItem horLine = new BaseItem(TYPE_DIV);
                                newItems.add(horLine);
                            } else if (type == IMsg.MsgType.InterIdeaLikeAnswer) {
                                MsgIdeaLikeAnswer msgIdeaLikeAnswer = null;
                                try {
                                    msgIdeaLikeAnswer = gson.fromJson(json, MsgIdeaLikeAnswer.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (msgIdeaLikeAnswer == null) {
                                    continue;
                                }
                                if (msgIdeaLikeAnswer.getQuestion() != null && msgIdeaLikeAnswer.getQuestion().getQid() != null) {
                                    QuestionData questionData = convertQuestion(msgIdeaLikeAnswer.getQuestion());
                                    BTEngine.singleton().getQuoraMgr().saveQuestionToCache(questionData);
                                }
                                MsgIdeaLikeAnswerItem msgIdeaLikeAnswerItem = null;
                                if (mItems != null) {
                                    for (int m = 0; m < mItems.size(); m++) {
                                        BaseItem item = mItems.get(m);
                                        if (item != null && item.itemType == TYPE_IDEA_LIKE_ANSWER) {
                                            MsgIdeaLikeAnswerItem tempItem = (MsgIdeaLikeAnswerItem) item;
                                            if (tempItem.nid == id) {
                                                tempItem.update(msgIdeaLikeAnswer);
                                                msgIdeaLikeAnswerItem = tempItem;
                                                mItems.remove(m);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (msgIdeaLikeAnswerItem == null) {
                                    msgIdeaLikeAnswerItem = new MsgIdeaLikeAnswerItem(msgIdeaLikeAnswer,
                                            TYPE_IDEA_LIKE_ANSWER,
                                            id);
                                }
                                newItems.add(msgIdeaLikeAnswerItem);
                                BaseItem horLine = new BaseItem(TYPE_DIV);
                                newItems.add(horLine);
                            } else if (type == IMsg.MsgType.InterIdeaLikeComment) {
                                MsgIdeaLikeComment msgIdeaLikeComment = null;
                                try {
                                    msgIdeaLikeComment = gson.fromJson(json, MsgIdeaLikeComment.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (msgIdeaLikeComment == null) {
                                    continue;
                                }
                                if (msgIdeaLikeComment.getQuestion() != null && msgIdeaLikeComment.getQuestion().getQid() != null) {
                                    QuestionData questionData = convertQuestion(msgIdeaLikeComment.getQuestion());
                                    BTEngine.singleton().getQuoraMgr().saveQuestionToCache(questionData);
                                }
                                MsgIdeaLikeCommentItem msgIdeaLikeCommentItem = null;
                                if (mItems != null) {
                                    for (int m = 0; m < mItems.size(); m++) {
                                        BaseItem item = mItems.get(m);
                                        if (item != null && item.itemType == TYPE_IDEA_LIKE_COMMENT) {
                                            MsgIdeaLikeCommentItem tempItem = (MsgIdeaLikeCommentItem) item;
                                            if (tempItem.nid == id) {
                                                tempItem.update(msgIdeaLikeComment);
                                                msgIdeaLikeCommentItem = tempItem;
                                                mItems.remove(m);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (msgIdeaLikeCommentItem == null) {
                                    msgIdeaLikeCommentItem = new MsgIdeaLikeCommentItem(msgIdeaLikeComment,
                                            TYPE_IDEA_LIKE_COMMENT,
                                            id);
                                }
                                newItems.add(msgIdeaLikeCommentItem);
                                BaseItem horLine = new BaseItem(TYPE_DIV);
                                newItems.add(horLine);
                            } else if (type == IMsg.MsgType.InterIdeaReply2Comment) {
                                MsgIdeaReply2Comment msgIdeaReply2Comment = null;
                                try {
                                    msgIdeaReply2Comment = gson.fromJson(json, MsgIdeaReply2Comment.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (msgIdeaReply2Comment == null) {
                                    continue;
                                }
                                if (msgIdeaReply2Comment.getQuestion() != null && msgIdeaReply2Comment.getQuestion().getQid() != null) {
                                    QuestionData questionData = convertQuestion(msgIdeaReply2Comment.getQuestion());
                                    BTEngine.singleton().getQuoraMgr().saveQuestionToCache(questionData);
                                }
                                MsgIdeaReply2CommentItem msgIdeaReply2CommentItem = null;
                                if (mItems != null) {
                                    for (int m = 0; m < mItems.size(); m++) {
                                        BaseItem item = mItems.get(m);
                                        if (item != null && item.itemType == TYPE_IDEA_REPLY_2_COMMENT) {
                                            MsgIdeaReply2CommentItem tempItem = (MsgIdeaReply2CommentItem) item;
                                            if (tempItem.nid == id) {
                                                tempItem.update(msgIdeaReply2Comment);
                                                msgIdeaReply2CommentItem = tempItem;
                                                mItems.remove(m);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (msgIdeaReply2CommentItem == null) {
                                    msgIdeaReply2CommentItem = new MsgIdeaReply2CommentItem(msgIdeaReply2Comment,
                                            TYPE_IDEA_REPLY_2_COMMENT,
                                            id);
                                }
                                msgIdeaReply2CommentItem.logTrackInfo = msg.getLogTrackInfo();
                                newItems.add(msgIdeaReply2CommentItem);
                                BaseItem horLine = new BaseItem(TYPE_DIV);
                                newItems.add(horLine);
                            } else if (type == IMsg.MsgType.InterIdeaReply2Reply) {
                                MsgIdeaReply2Reply msgIdeaReply2Reply = null;
                                try {
                                    msgIdeaReply2Reply = gson.fromJson(json, MsgIdeaReply2Reply.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (msgIdeaReply2Reply == null) {
                                    continue;
                                }
                                if (msgIdeaReply2Reply.getQuestion() != null && msgIdeaReply2Reply.getQuestion().getQid() != null) {
                                    QuestionData questionData = convertQuestion(msgIdeaReply2Reply.getQuestion());
                                    BTEngine.singleton().getQuoraMgr().saveQuestionToCache(questionData);
                                }
                                MsgIdeaReply2ReplyItem msgIdeaReply2ReplyItem = null;
                                if (mItems != null) {
                                    for (int m = 0; m < mItems.size(); m++) {
                                        BaseItem item = mItems.get(m);
                                        if (item != null && item.itemType == TYPE_IDEA_REPLY_2_REPLY) {
                                            MsgIdeaReply2ReplyItem tempItem = (MsgIdeaReply2ReplyItem) item;
                                            if (tempItem.nid == id) {
                                                tempItem.update(msgIdeaReply2Reply);
                                                msgIdeaReply2ReplyItem = tempItem;
                                                mItems.remove(m);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (msgIdeaReply2ReplyItem == null) {
                                    msgIdeaReply2ReplyItem = new MsgIdeaReply2ReplyItem(msgIdeaReply2Reply,
                                            TYPE_IDEA_REPLY_2_REPLY,
                                            id);
                                }
                                msgIdeaReply2ReplyItem.logTrackInfo = msg.getLogTrackInfo();
                                newItems.add(msgIdeaReply2ReplyItem);
                                BaseItem horLine = new BaseItem(TYPE_DIV);
                                newItems.add(horLine);
                            } else {
                                // unknown message types are not counted
                                continue;
                            }
                            // Reached only after a row was added; skipped, unparsable and unknown
                            // messages leave n unchanged.
                            n++;
                        }
                        // The shared mMoreItem row goes last, after every message row of the
                        // group.
                        if (showMore) {
                            newItems.add(mMoreItem);
                        }
                    }
                }
            }
        }
        // The old rows are replaced as a whole, so rows not matched by id in this pass are
        // dropped.
        mItems = newItems;
        stopFileLoad();

        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getString(R.string.str_empty_msg_group));
        } else {
            setEmptyVisible(false, false, getString(R.string.str_empty_msg_group));
        }

        // The list must not open with a divider. This happens when there is no new-message title
        // and the first row was the plain divider added above.
        if (mItems != null && !mItems.isEmpty()) {
            BaseItem firstItem = mItems.get(0);
            if (firstItem != null && firstItem.itemType == TYPE_DIV) {
                mItems.remove(0);
            }
        }

        // The adapter is created and attached once; later rebuilds only notify it, and it reads
        // the replaced mItems.
        if (mAdapter == null) {
            mAdapter = new MsgAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies an idea Question into a quora QuestionData. Null or empty source fields are skipped,
     * so the target keeps its own defaults. The needAnswer flag is set on both the question and
     * the wrapper. A null question gives null.
     */
    private QuestionData convertQuestion(Question question) {
        if (question == null) {
            return null;
        }
        QuestionData result = new QuestionData();
        com.dw.btime.dto.quora.Question objQuestion = new com.dw.btime.dto.quora.Question();
        if (question.getQid() != null) {
            objQuestion.setQid(question.getQid());
        }
        if (!TextUtils.isEmpty(question.getSecret())) {
            objQuestion.setSecret(question.getSecret());
        }
        if (question.getUid() != null) {
            objQuestion.setUid(question.getUid());
        }
        if (question.getStatus() != null) {
            objQuestion.setStatus(question.getStatus());
        }
        if (!TextUtils.isEmpty(question.getTitle())) {
            objQuestion.setTitle(question.getTitle());
        }
        if (question.getBabyBirthday() != null) {
            objQuestion.setBabyBirthday(question.getBabyBirthday());
        }
        if (question.getBabyType() != null) {
            objQuestion.setBabyType(question.getBabyType());
        }
        if (question.getNeedAnswer() != null) {
            objQuestion.setCanAddAnswer(question.getNeedAnswer());
            result.setCanAddAnswer(question.getNeedAnswer());
        }
        if (question.getCreateTime() != null) {
            objQuestion.setCreateTime(question.getCreateTime());
        }
        // A null content list leaves the target list unset, while an empty one sets an explicit
        // empty list. Entries whose type is neither picture nor text are still added, with no type
        // set.
        if (question.getContentDatas() != null) {
            if (question.getContentDatas().isEmpty()) {
                objQuestion.setQuestionDataList(new ArrayList<com.dw.btime.dto.quora.ContentData>());
            } else {
                List<com.dw.btime.dto.quora.ContentData> ccList = new ArrayList<com.dw.btime.dto.quora.ContentData>();
                List<ContentData> dataList = question.getContentDatas();
                for (int i = 0; i< dataList.size(); i++) {
                    ContentData dd = dataList.get(i);
                    if (dd != null && dd.getType() != null) {
                        com.dw.btime.dto.quora.ContentData cd = new com.dw.btime.dto.quora.ContentData();
                        if (dd.getType() == IIdea.ContentDataType.PICTURE) {
                            cd.setType(IQuora.ContentDataType.PICTURE);
                        } else if (dd.getType() == IIdea.ContentDataType.TEXT) {
                            cd.setType(IQuora.ContentDataType.TEXT);
                        }
                        if (!TextUtils.isEmpty(dd.getData())) {
                            cd.setData(dd.getData());
                        }
                        if (dd.getLocal() != null) {
                            cd.setLocal(dd.getLocal());
                        }
                        ccList.add(cd);
                    }
                }
                objQuestion.setQuestionDataList(ccList);
            }
        }

        result.setQuestion(objQuestion);

        // Only answer entries of type 1 with non-empty data are parsed as Answer JSON. An entry
        // that fails to parse is skipped. The result always gets a list, which may be empty.
        List<AnswerItem> answerList = question.getAnswerList();
        List<AnswerData> list = new ArrayList<AnswerData>();
        if (answerList != null && !answerList.isEmpty()) {
            for (int i = 0; i < answerList.size(); i++) {
                AnswerItem item = answerList.get(i);
                if (item != null && item.getType() != null && item.getType() == 1) {
                    String json = item.getData();
                    if (TextUtils.isEmpty(json)) {
                        continue;
                    }

                    try {
                        Answer answer = GsonUtil.createGson().fromJson(json, Answer.class);
                        AnswerData answerData = convertAnswer(answer);
                        list.add(answerData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        result.setAnswerList(list);
        return result;
    }

    /**
     * Copies every answer field without null checks and maps cmntNum to commentNum. A content
     * entry is kept only when it has a type and non-empty data. A null answer gives null.
     */
    private AnswerData convertAnswer(Answer answer) {
        if (answer == null) {
            return null;
        }
        AnswerData answerData = new AnswerData();
        com.dw.btime.dto.quora.Answer objAnswer = new com.dw.btime.dto.quora.Answer();
        objAnswer.setAid(answer.getAid());
        objAnswer.setSecret(answer.getSecret());
        objAnswer.setStatus(answer.getStatus());
        objAnswer.setUid(answer.getUid());
        objAnswer.setQid(answer.getQid());
        objAnswer.setLikeNum(answer.getLikeNum());
        objAnswer.setCommentNum(answer.getCmntNum());
        objAnswer.setBabyBirthday(answer.getBabyBirthday());
        objAnswer.setBabyType(answer.getBabyType());
        objAnswer.setLiked(answer.getLiked());
        objAnswer.setCreateTime(answer.getCreateTime());
        //转化答案内容
        if (answer.getContentDatas() != null && !answer.getContentDatas().isEmpty()) {
            List<com.dw.btime.dto.quora.ContentData> ccList = new ArrayList<com.dw.btime.dto.quora.ContentData>();
            List<ContentData> dataList = answer.getContentDatas();
            for (int i = 0; i< dataList.size(); i++) {
                ContentData dd = dataList.get(i);
                if (dd != null && dd.getType() != null && !TextUtils.isEmpty(dd.getData())) {
                    com.dw.btime.dto.quora.ContentData cd = new com.dw.btime.dto.quora.ContentData();
                    if (dd.getType() == IIdea.ContentDataType.PICTURE) {
                        cd.setType(IQuora.ContentDataType.PICTURE);
                    } else if (dd.getType() == IIdea.ContentDataType.TEXT) {
                        cd.setType(IQuora.ContentDataType.TEXT);
                    }
                    cd.setData(dd.getData());
                    cd.setLocal(dd.getLocal());
                    ccList.add(cd);
                }
            }
            objAnswer.setAnswerDataList(ccList);
        }

        answerData.setAnswer(objAnswer);

        // Comments are converted one by one in order. A null entry becomes a null element, because
        // convertComment returns null for it.
        List<Comment> commentList = answer.getCommentList();
        if (commentList != null && !commentList.isEmpty()) {
            List<CommentData> list = new ArrayList<CommentData>();
            for (int i = 0; i< commentList.size(); i++) {
                Comment comment = commentList.get(i);
                CommentData commentData = convertComment(comment);
                list.add(commentData);
            }
            answerData.setCommentList(list);
        }
        return answerData;
    }

    /**
     * Builds a quora CommentData from an idea Comment. The comment body is a JSON array of
     * ContentData, parsed and filtered like the answer content. If parsing fails, the body list is
     * left unset, but the comment and its replies are still returned.
     */
    private CommentData convertComment(Comment comment) {
        if (comment == null) {
            return null;
        }
        CommentData commentData = new CommentData();
        com.dw.btime.dto.quora.Comment objComment = new com.dw.btime.dto.quora.Comment();
        objComment.setCid(comment.getCid());
        objComment.setSecret(comment.getSecret());
        objComment.setStatus(comment.getStatus());
        objComment.setUid(comment.getUid());
        objComment.setAid(comment.getAid());
        objComment.setQid(comment.getQid());
        objComment.setLikeNum(comment.getLikeNum());
        objComment.setLiked(comment.getLiked());
        objComment.setReplyNum(comment.getReplyNum());
        objComment.setBabyBirthday(comment.getBabyBirthday());
        objComment.setBabyType(comment.getBabyType());
        objComment.setCreateTime(comment.getCreateTime());
        //Content
        String json = comment.getData();
        if (!TextUtils.isEmpty(json)) {
            try {
                List<ContentData> ccList = GsonUtil.createGson().fromJson(json, new TypeToken<List<ContentData>>(){}.getType());
                if (ccList != null) {
                    List<com.dw.btime.dto.quora.ContentData> commentList = new ArrayList<com.dw.btime.dto.quora.ContentData>();
                    for (ContentData dd : ccList) {
                        if (dd != null && dd.getType() != null && !TextUtils.isEmpty(dd.getData())) {
                            com.dw.btime.dto.quora.ContentData cd = new com.dw.btime.dto.quora.ContentData();
                            if (dd.getType() == IIdea.ContentDataType.TEXT) {
                                cd.setType(IQuora.ContentDataType.TEXT);
                            } else if (dd.getType() == IIdea.ContentDataType.PICTURE) {
                                cd.setType(IQuora.ContentDataType.PICTURE);
                            }
                            cd.setData(dd.getData());
                            cd.setLocal(dd.getLocal());
                            commentList.add(cd);
                        }
                    }
                    objComment.setCommentDataList(commentList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        commentData.setComment(objComment);

        // Null replies are skipped, and the reply list is always set, even when empty.
        List<com.dw.btime.dto.quora.Reply> list = new ArrayList<com.dw.btime.dto.quora.Reply>();
        List<com.dw.btime.dto.idea.Reply> replyList = comment.getReplyList();
        if (replyList != null && !replyList.isEmpty()) {
            for (int i = 0; i < replyList.size(); i++) {
                com.dw.btime.dto.idea.Reply ideaReply = replyList.get(i);
                if (ideaReply != null) {
                    com.dw.btime.dto.quora.Reply reply = convertReply(ideaReply);
                    list.add(reply);
                }
            }
        }

        commentData.setReplyList(list);
        return commentData;
    }

    /**
     * Copies an idea Reply into a quora Reply, including the target user and reply-to fields. Its
     * body is parsed from a JSON array. The loop condition tolerates a null parse result and then
     * sets an empty list, while a parse exception leaves the list unset.
     */
    private com.dw.btime.dto.quora.Reply convertReply(com.dw.btime.dto.idea.Reply ideaReply) {
        if (ideaReply == null) {
            return null;
        }
        com.dw.btime.dto.quora.Reply reply = new com.dw.btime.dto.quora.Reply();
        reply.setRid(ideaReply.getRid());
        reply.setSecret(ideaReply.getSecret());
        reply.setStatus(ideaReply.getStatus());
        reply.setUid(ideaReply.getUid());
        reply.setUserName(ideaReply.getUserName());
        reply.setCid(ideaReply.getCid());
        reply.setAid(ideaReply.getAid());
        reply.setQid(ideaReply.getQid());
        reply.setUidTo(ideaReply.getUidTo());
        reply.setUserToName(ideaReply.getUserToName());
        reply.setReplyTo(ideaReply.getReplyTo());
        reply.setBabyBirthday(ideaReply.getBabyBirthday());
        reply.setBabyType(ideaReply.getBabyType());
        reply.setCreateTime(ideaReply.getCreateTime());
        String replyJson = ideaReply.getData();
        if (!TextUtils.isEmpty(replyJson)) {
            try {
                List<ContentData> replyDdList = GsonUtil.createGson().fromJson(replyJson, new TypeToken<List<ContentData>>(){}.getType());
                List<com.dw.btime.dto.quora.ContentData> replyList = new ArrayList<com.dw.btime.dto.quora.ContentData>();
                for (int n = 0; replyDdList != null && n < replyDdList.size(); n++) {
                    ContentData dd = replyDdList.get(n);
                    if (dd != null && dd.getType() != null && !TextUtils.isEmpty(dd.getData())) {
                        com.dw.btime.dto.quora.ContentData rd = new com.dw.btime.dto.quora.ContentData();
                        if (dd.getType() == IIdea.ContentDataType.PICTURE) {
                            rd.setType(IQuora.ContentDataType.PICTURE);
                        } else if (dd.getType() == IIdea.ContentDataType.TEXT) {
                            rd.setType(IQuora.ContentDataType.TEXT);
                        }
                        rd.setData(dd.getData());
                        rd.setLocal(dd.getLocal());
                        replyList.add(rd);
                    }
                }
                reply.setReplyDataList(replyList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }
    /**
     * Overrides the base hook with a constant true for this list.
     */
    @Override
    protected boolean isContent() {
        return true;
    }

    /**
     * Reply callbacks from the base class are ignored here; the body is empty.
     */
    @Override
    public void onMsgReply(String replyJson, long uid, long mid, long itemId, int type, int operation) {
    }
}

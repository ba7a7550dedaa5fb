/*
 * Shows a paged list of interaction messages about questions, answers, comments, replies and
 * likes, and opens the matching detail, comment, profile or photo screen when a row or part of a
 * row is tapped. A page request goes to the message manager through requestMore, and the reply
 * comes back on the "/msg/interaction/msg/get" receiver. The receiver either rebuilds the whole
 * list with updateList or appends a page with onMoreList. Both methods turn each message's JSON
 * data into a typed row item and write into the shared mItems list, which MsgAdapter renders. The
 * paging cursor mLastId and the newest seen id mLastViewId are kept in fields, and onDestroy saves
 * mLastViewId to MsgSp under the current group type.
 */
package com.dw.babytime.messages;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.IDeaMgr;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.goodidea.QuoraPersonInfoActivity;
import com.dw.babytime.goodidea.comment.AddCommentActivity;
import com.dw.babytime.goodidea.comment.CommentDetailActivity;
import com.dw.babytime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.messages.view.CommunityMsgPostCommentItemView;
import com.dw.babytime.messages.view.CommunityMsgPostInfoView;
import com.dw.babytime.messages.view.CommunityMsgPostReplyItemView;
import com.dw.babytime.messages.view.CommunityMsgUserInfoView;
import com.dw.babytime.sp.MsgSp;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.RefreshableView;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgIdeaAnswer;
import com.dw.btime.dto.msg.MsgIdeaComment;
import com.dw.btime.dto.msg.MsgIdeaLikeAnswer;
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for the interaction message lists; it acts as the click listener for every row
 * view the adapter binds, so each tap callback below receives the ids carried by the row item.
 */
public class InterActionMsgBaseActivity extends BTUrlBaseActivity
        implements CommunityMsgPostInfoView.OnPostDetailClickListener,
        CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener, CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener,
        CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener, CommunityMsgUserInfoView.OnShareTagClickListener {
    /**
     * Filled from the "id" and "type" intent extras in onCreate; both default to 0 when the extra
     * is missing.
     */
    protected long mGid;
    protected int mGroupType;
    /**
     * Paging cursor. It holds the mid of the last message in the most recent page and is passed to
     * requestInteractionList so the next page starts after it.
     */
    protected long mLastId;
    /**
     * Mid of the first (newest) message of the last full refresh. onDestroy saves it under the
     * current group type; onMoreList never changes it.
     */
    protected long mLastViewId;
    /**
     * Threshold for marking messages as new. When it is positive, a message whose id is greater
     * counts as new, and the last-view marker goes where ids first drop to or below it.
     */
    protected long mOldLastViewId;
    /**
     * Created lazily by updateList or onMoreList on first data, and set to null in onDestroy when
     * the list view is detached.
     */
    protected MsgAdapter mAdapter;
    /**
     * One shared instance stands for the load-more row, so onMoreList can find it by type and
     * remove it before it appends the next page.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    /**
     * Id returned by the last load-more request; 0 means none was sent. The receiver compares it
     * with the reply's requestId to tell an appended page from a full refresh.
     */
    protected long mMoreRequestId = 0;
    protected int mEmptyHeight;
    /**
     * True between onPause and onResume.
     */
    protected boolean mPause;
    /**
     * Selects which MsgSp last-view id is saved on destroy, which unread hint is built, and how
     * last-view markers are laid out; the default -1 matches none of those cases, so nothing is
     * saved and no hint is built.
     */
    protected int mInterMsgGroupType = -1;
    /**
     * Unread count used only by buildUnreadHint; when it is 0 or less the hint is empty.
     */
    protected int mUnReadCount = 0;
    protected boolean mIsRefresh = false;
    /**
     * These values are both BaseItem.itemType and the adapter view type, so each must stay below
     * the 22 returned by getViewTypeCount.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_DIV = 7;
    protected static final int TYPE_LAST_VIEW = 8;
    protected static final int TYPE_NEW_MSG = 10;

    /**
     * Row types for the six message kinds; updateList and onMoreList pick one from IMsg.MsgType,
     * and the adapter picks a layout from it.
     */
    protected static final int TYPE_IDEA_ANSWER = 15;
    protected static final int TYPE_IDEA_LIKE_ANSWER = 16;
    protected static final int TYPE_IDEA_LIKE_COMMENT = 17;
    protected static final int TYPE_IDEA_COMMENT = 18;
    protected static final int TYPE_IDEA_REPLY_2_COMMENT = 19;
    protected static final int TYPE_IDEA_REPLY_2_REPLY = 20;
    /**
     * Full-screen placeholder row; the adapter inflates it with match-parent height and shows the
     * empty tip in it.
     */
    protected static final int TYPE_EMPTY = 21;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras are read only when an intent is present; otherwise mGid and mGroupType
        // keep their default 0.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mGid = intent.getLongExtra("id", 0);
            mGroupType = intent.getIntExtra("type", 0);
        }

        // Cleared on create so that code checking mDestroy treats this instance as live until
        // onDestroy sets it again.
        mDestroy = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last-view id is saved per group type so the next visit can compare new message ids
        // against it; any other group type, including -1, saves nothing.
        MsgSp msgSp = BTEngine.singleton().getSpMgr().getMsgSp();
        // group type: 1 = follow, 0 = like, 2 = content
        if(mInterMsgGroupType == 1) {
            msgSp.setMsgFollowLastViewId(mLastViewId);
        }else if(mInterMsgGroupType == 0){
            msgSp.setMsgLikeLastViewId(mLastViewId);
        }else if(mInterMsgGroupType == 2){
            msgSp.setMsgContentLastViewId(mLastViewId);
        }
        mDestroy = true;
        // Detaching the adapter before clearing mItems means the list view no longer asks for rows
        // from a list that is about to become null.
        if (mListView != null) {
            mListView.setAdapter(null);
            mAdapter = null;
        }
        // After this mItems is null, so getCount returns 0 and getItem returns null for any later
        // adapter call.
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onResume() {
        // File loading restarts only when the list is not mid-scroll; otherwise it is left to the
        // scroll handling in the base class.
        super.onResume();
        mPause = false;
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    /**
     * Opens the target screen for the tapped row by item type. Out-of-range positions, null items
     * and types without a branch (divider, more, empty, last-view, title) do nothing.
     */
    protected void onListItemClick(int position) {
        // Bounds are checked against the adapter, not mItems, so a click that arrives after
        // onDestroy (adapter null) is ignored.
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        BaseItem baseItem = (BaseItem) mAdapter.getItem(position);
        if (baseItem == null) {
            return;
        }
        // Answer rows open the answer detail. The deleted flag comes from IDeaMgr.isDeleted on the
        // item's status; the like-answer branch below reads answerStatus instead.
        if (baseItem.itemType == TYPE_IDEA_ANSWER) {
            MsgIdeaAnswerItem answerItem = (MsgIdeaAnswerItem) baseItem;
            String logTrackInfo = answerItem.logTrackInfo;
            long nid = answerItem.aid;
            Intent intent = IdeaContainerActivity.buildIntentToNewAnswerDetail(InterActionMsgBaseActivity.this
                    , answerItem.qid, answerItem.aid, answerItem.qSecret, false, IDeaMgr.isDeleted(answerItem.status), false, -1);
            startActivity(intent);
        } else if (baseItem.itemType == TYPE_IDEA_LIKE_ANSWER) {//赞回答
            MsgIdeaLikeAnswerItem answerItem = (MsgIdeaLikeAnswerItem) baseItem;
            Intent intent = IdeaContainerActivity.buildIntentToNewAnswerDetail(InterActionMsgBaseActivity.this
                    , answerItem.qid, answerItem.aid, answerItem.qSecret, false
                    , IDeaMgr.isDeleted(answerItem.answerStatus), false, -1);
            startActivity(intent);
        } else if (baseItem.itemType == TYPE_IDEA_COMMENT) {//评论
            MsgIdeaCommentItem commentItem = (MsgIdeaCommentItem) baseItem;
            String logTrackInfo = commentItem.logTrackInfo;
            long nid = commentItem.cid;

            Intent intent = CommentDetailActivity.newIntent(InterActionMsgBaseActivity.this,
                    commentItem.aid, commentItem.cid, commentItem.cSecret, commentItem.answerUid, commentItem.quid);
            startActivity(intent);
        } else if (baseItem.itemType == TYPE_IDEA_LIKE_COMMENT) {//赞评论
            MsgIdeaLikeCommentItem likeCommentItem = (MsgIdeaLikeCommentItem) baseItem;
            Intent intent = CommentDetailActivity.newIntent(InterActionMsgBaseActivity.this,
                    likeCommentItem.aid, likeCommentItem.cid, likeCommentItem.cSecret, likeCommentItem.answerUid, likeCommentItem.quid);
            startActivity(intent);
        } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_COMMENT) {//回复评论
            MsgIdeaReply2CommentItem reply2CommentItem = (MsgIdeaReply2CommentItem) baseItem;
            String logTrackInfo = reply2CommentItem.logTrackInfo;
            long nid = reply2CommentItem.rid;

            Intent intent = CommentDetailActivity.newIntent(InterActionMsgBaseActivity.this,
                    reply2CommentItem.aid, reply2CommentItem.commentId, reply2CommentItem.cSecret, reply2CommentItem.answerUid, reply2CommentItem.quid);
            startActivity(intent);
        } else if (baseItem.itemType == TYPE_IDEA_REPLY_2_REPLY) {//回复回复
            MsgIdeaReply2ReplyItem reply2ReplyItem = (MsgIdeaReply2ReplyItem) baseItem;
            String logTrackInfo = reply2ReplyItem.logTrackInfo;
            long nid = reply2ReplyItem.rid;

            Intent intent = CommentDetailActivity.newIntent(InterActionMsgBaseActivity.this,
                    reply2ReplyItem.aid, reply2ReplyItem.commentId, reply2ReplyItem.cSecret, reply2ReplyItem.answerUid, reply2ReplyItem.quid);
            startActivity(intent);
        }
    }

    /**
     * Sends the next-page request, starting after mLastId, for the current group type and content
     * flag.
     */
    private void requestMore() {
        // Runs only when mState is 0. The message receiver sets it back to 0 on every reply, so a
        // second request cannot start while one is pending.
        if (mState == 0) {
            setState(3, false, false, true);
            // The returned id is kept so the receiver can recognise this reply as a load-more page
            // rather than a full refresh.
            mMoreRequestId = BTEngine.singleton().getMsgMgr().requestInteractionList(
                    mLastId, mInterMsgGroupType, false, isContent());
        }
    }


    /**
     * Row data that holds a title and an unread count for each of the follow and like groups.
     */
    public static class FollowLikeItem extends BaseItem {
        public String followTitle;
        public String likeTitle;
        public int unReadFollowCount;
        public int unReadLikeCount;

        public FollowLikeItem(int type) {
            super(type);
        }
    }

    /**
     * Empty view holder with a protected constructor.
     */
    public static class FollowLikeHolder {
        protected FollowLikeHolder() {}
    }

    /**
     * Adapter over mItems. Row layout and binding are chosen by BaseItem.itemType, and every tap
     * listener on a bound row view is this activity.
     */
    public class MsgAdapter extends BaseAdapter {
        protected MsgAdapter() {}

        @Override
        public int getViewTypeCount() {
            return 22;
        }

        @Override
        public int getCount() {
            // Reads mItems on each call, so replacing mItems in updateList takes effect once
            // notifyDataSetChanged runs.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list or an out-of-range position instead of throwing.
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item's own itemType, which lets the list view give getView a
            // recycled view of the same kind.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;

            if (view == null) {
                // Dividers are plain ImageViews with a transparent drawable and background, sized
                // to community_post_div_height.
                if (item.itemType == TYPE_DIV) {
                    view = new ImageView(InterActionMsgBaseActivity.this);
                    ((ImageView) view).setImageDrawable(new ColorDrawable(0));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0x0);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.
                            MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.community_post_div_height)));
                } else if (item.itemType == TYPE_EMPTY) {
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.empty, parent, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else if (item.itemType == TYPE_IDEA_COMMENT) {
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.community_msg_post_comment_view, parent, false);
                } else if (item.itemType == TYPE_IDEA_ANSWER) {//回答
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.community_msg_post_comment_view, parent, false);
                } else if (item.itemType == TYPE_IDEA_LIKE_ANSWER) {//赞回答
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.community_msg_post_comment_view, parent, false);
                }else if (item.itemType == TYPE_IDEA_REPLY_2_REPLY) {
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.community_msg_post_reply_view, parent, false);
                } else if (item.itemType == TYPE_IDEA_REPLY_2_COMMENT) {//回复评论
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.community_msg_post_reply_view, parent, false);
                }else if (item.itemType == TYPE_IDEA_LIKE_COMMENT) {//赞评论
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.community_msg_post_reply_view, parent, false);
                } else if (item.itemType == TYPE_MORE) {
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                } else if (item.itemType == TYPE_LAST_VIEW) {
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.community_msg_last_view, parent, false);
                } else if (item.itemType == TYPE_NEW_MSG) {
                    view = LayoutInflater.from(InterActionMsgBaseActivity.this).inflate(R.layout.community_msg_new_item_view, parent, false);
                    Common.TitleHolder titleHolder = new Common.TitleHolder();
                    titleHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
                    view.setTag(titleHolder);
                }


            }
            // Binding runs for both fresh and recycled views, so every field a row shows is set
            // again here.
            if (item.itemType == TYPE_EMPTY) {
                BTViewUtils.setEmptyViewVisible(view, InterActionMsgBaseActivity.this, true, false, getResources().
                        getString(R.string.str_interaction_empty_tip));
            } else if (item.itemType == TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The spinner shows only while mIsGetMore is true; otherwise it is hidden with
                    // GONE.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }  else if (item.itemType == TYPE_IDEA_ANSWER) {
                // The instanceof check skips binding when the inflated root is not the expected
                // view class, rather than failing on the cast.
                if (view instanceof CommunityMsgPostCommentItemView) {//回答
                    final MsgIdeaAnswerItem answerItem = (MsgIdeaAnswerItem) item;
                    CommunityMsgPostCommentItemView contentConv = (CommunityMsgPostCommentItemView) view;
                    contentConv.setListener(InterActionMsgBaseActivity.this);
                    contentConv.setInfo(answerItem);
                    contentConv.setOnCommunityMsgThumbClickListener(InterActionMsgBaseActivity.this);
                    // The anonymous listener captures this row's answerItem, so the question
                    // detail opens with this row's qSecret together with the qid the view reports.
                    contentConv.setOnQuestionDetailClickListener(new CommunityMsgPostInfoView.OnQuestionDetailClickListener() {
                        @Override
                        public void onQuestionDetailClick(long qid) {
                            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(InterActionMsgBaseActivity.this,
                                    qid, answerItem.qSecret);
                            startActivity(intent);
                        }
                    });
                    contentConv.setIdeaMsgReplyClickListener(InterActionMsgBaseActivity.this);
                    FileItem fileItem = answerItem.avatarItem;
                    FileItem postPic = answerItem.questionPhoto;



                    // Each image slot is cleared before loading, so a recycled row does not show
                    // the previous row's picture while the new one loads. Answer rows have no
                    // comment picture, so null is loaded into that slot.
                    contentConv.setCommentPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, null, contentConv.getCommentPic());
                    if (postPic != null) {
                        // The question photo is tagged "content" with fit type 2 before loading,
                        // the same as the post pictures in the other branches.
                        postPic.viewTag = "content";
                        postPic.fitType = 2;
                    }
                    contentConv.setPostPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, postPic, contentConv.getPostPic());
                    // Avatars are flagged isAvatar on the shared FileItem before loading; the flag
                    // stays on the item for later binds.
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    contentConv.setAvatar(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, fileItem, contentConv.getAvatar());
                }
            } else if (item.itemType == TYPE_IDEA_LIKE_ANSWER) {
                if (view instanceof CommunityMsgPostCommentItemView) {//赞回答
                    final MsgIdeaLikeAnswerItem answerItem = (MsgIdeaLikeAnswerItem) item;
                    CommunityMsgPostCommentItemView contentConv = (CommunityMsgPostCommentItemView) view;
                    contentConv.setListener(InterActionMsgBaseActivity.this);
                    contentConv.setInfo(answerItem);
                    contentConv.setOnPostDetailClickListener(InterActionMsgBaseActivity.this);
                    // Like-answer rows show the answer photo as the post picture and do not touch
                    // the comment picture slot.
                    FileItem bodyItem = answerItem.answerPhoto != null ? answerItem.answerPhoto : null;
                    FileItem fileItem = answerItem.avatarItem != null ? answerItem.avatarItem : null;
                    if (bodyItem != null) {
                        bodyItem.viewTag = "content";
                        bodyItem.fitType = 2;
                    }
                    contentConv.setPostPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, bodyItem, contentConv.getPostPic());
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    contentConv.setAvatar(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, fileItem, contentConv.getAvatar());
                }
            } else if (item.itemType == TYPE_IDEA_COMMENT) {//评论
                if (view instanceof CommunityMsgPostCommentItemView) {
                    MsgIdeaCommentItem commentItem = (MsgIdeaCommentItem) item;
                    CommunityMsgPostCommentItemView commentPostView = (CommunityMsgPostCommentItemView) view;
                    commentPostView.setListener(InterActionMsgBaseActivity.this);
                    commentPostView.setInfo(commentItem);
                    commentPostView.setOnCommunityMsgThumbClickListener(InterActionMsgBaseActivity.this);
                    commentPostView.setOnPostDetailClickListener(InterActionMsgBaseActivity.this);
                    commentPostView.setIdeaMsgReplyClickListener(InterActionMsgBaseActivity.this);
                    // Comment rows load three images: the comment photo tagged "comment", the
                    // answer photo tagged "content" with fit type 2, and the avatar.
                    FileItem commentItemItem  = commentItem.commentPhoto != null ? commentItem.commentPhoto : null;
                    FileItem fileItem = commentItem.avatarItem != null ? commentItem.avatarItem : null;
                    FileItem postPic = commentItem.answerPhoto != null ? commentItem.answerPhoto : null;
                    if (commentItemItem != null) {
                        commentItemItem.viewTag = "comment";
                    }
                    commentPostView.setCommentPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, commentItemItem, commentPostView.getCommentPic());
                    if (postPic != null) {
                        postPic.viewTag = "content";
                        postPic.fitType = 2;
                    }
                    commentPostView.setPostPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, postPic, commentPostView.getPostPic());
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    commentPostView.setAvatar(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, fileItem, commentPostView.getAvatar());
                }
            }  else if (item.itemType == TYPE_IDEA_LIKE_COMMENT) {
                // Like-comment rows are bound like comment rows but into the reply view, and they
                // get no reply listener, so they offer no reply action.
                if (view instanceof CommunityMsgPostReplyItemView) {//赞评论
                    MsgIdeaLikeCommentItem likeCommentItem = (MsgIdeaLikeCommentItem) item;
                    CommunityMsgPostReplyItemView likeCommentItemView = (CommunityMsgPostReplyItemView) view;
                    likeCommentItemView.setInfo(likeCommentItem);
                    likeCommentItemView.setOnCommunityMsgThumbClickListener(InterActionMsgBaseActivity.this);
                    likeCommentItemView.setOnPostDetailClickListener(InterActionMsgBaseActivity.this);
                    likeCommentItemView.setListener(InterActionMsgBaseActivity.this);
                    FileItem fileItem = likeCommentItem.avatarItem != null ? likeCommentItem.avatarItem : null;
                    FileItem commentlikeItem = likeCommentItem.commentPhoto != null ? likeCommentItem.commentPhoto : null;
                    FileItem postPic = likeCommentItem.answerPhoto != null ? likeCommentItem.answerPhoto : null;
                    if (commentlikeItem != null) {
                        commentlikeItem.viewTag = "comment";
                    }
                    likeCommentItemView.setCommentPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, commentlikeItem, likeCommentItemView.getCommentPic());
                    if (postPic != null) {
                        postPic.viewTag = "content";
                        postPic.fitType = 2;
                    }
                    likeCommentItemView.setPostPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, postPic, likeCommentItemView.getPostPic());
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    likeCommentItemView.setAvatar(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, fileItem, likeCommentItemView.getAvatar());
                }
            }  else if (item.itemType == TYPE_IDEA_REPLY_2_COMMENT) {
                if (view instanceof CommunityMsgPostReplyItemView) {//回复评论
                    MsgIdeaReply2CommentItem reply2CommentItem = (MsgIdeaReply2CommentItem) item;
                    CommunityMsgPostReplyItemView reply2CommentItemView = (CommunityMsgPostReplyItemView) view;
                    reply2CommentItemView.setInfo(reply2CommentItem);
                    reply2CommentItemView.setOnCommunityMsgThumbClickListener(InterActionMsgBaseActivity.this);
                    reply2CommentItemView.setOnPostDetailClickListener(InterActionMsgBaseActivity.this);
                    reply2CommentItemView.setIdeaMsgReplyClickListener(InterActionMsgBaseActivity.this);
                    reply2CommentItemView.setListener(InterActionMsgBaseActivity.this);
                    // Reply-to-comment rows show the commentPhoto field in the comment picture
                    // slot.
                    FileItem reply2Item = reply2CommentItem.commentPhoto != null ? reply2CommentItem.commentPhoto : null;
                    FileItem fileItem = reply2CommentItem.avatarItem != null ? reply2CommentItem.avatarItem : null;
                    FileItem postPic = reply2CommentItem.answerPhoto != null ? reply2CommentItem.answerPhoto : null;
                    if (reply2Item != null) {
                        reply2Item.viewTag = "comment";
                    }
                    reply2CommentItemView.setCommentPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, reply2Item, reply2CommentItemView.getCommentPic());
                    if (postPic != null) {
                        postPic.viewTag = "content";
                        postPic.fitType = 2;
                    }
                    reply2CommentItemView.setPostPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, postPic, reply2CommentItemView.getPostPic());
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    reply2CommentItemView.setAvatar(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, fileItem, reply2CommentItemView.getAvatar());
                }
            }  else if (item.itemType == TYPE_IDEA_REPLY_2_REPLY) {
                if (view instanceof CommunityMsgPostReplyItemView) {//回复回复
                    MsgIdeaReply2ReplyItem reply2ReplyItem = (MsgIdeaReply2ReplyItem) item;
                    CommunityMsgPostReplyItemView reply2ReplyItemView = (CommunityMsgPostReplyItemView) view;
                    reply2ReplyItemView.setInfo(reply2ReplyItem);
                    reply2ReplyItemView.setOnCommunityMsgThumbClickListener(InterActionMsgBaseActivity.this);
                    reply2ReplyItemView.setOnPostDetailClickListener(InterActionMsgBaseActivity.this);
                    reply2ReplyItemView.setIdeaMsgReplyClickListener(InterActionMsgBaseActivity.this);
                    reply2ReplyItemView.setListener(InterActionMsgBaseActivity.this);
                    // Reply-to-reply rows load only the post picture and the avatar; their comment
                    // picture slot is never cleared or loaded here.
                    FileItem postPic = reply2ReplyItem.answerPhoto != null ? reply2ReplyItem.answerPhoto : null;
                    FileItem fileItem = reply2ReplyItem.avatarItem != null ? reply2ReplyItem.avatarItem : null;

                    if (postPic != null) {
                        postPic.viewTag = "content";
                        postPic.fitType = 2;
                    }
                    reply2ReplyItemView.setPostPic(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, postPic, reply2ReplyItemView.getPostPic());
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    reply2ReplyItemView.setAvatar(null);
                    BTImageLoader.loadImage(InterActionMsgBaseActivity.this, fileItem, reply2ReplyItemView.getAvatar());
                }
            } else if (item.itemType == TYPE_NEW_MSG) {
                // A missing or empty title sets the text to "", so a recycled title row never
                // keeps an old title.
                TitleItem titleItem = (TitleItem) item;
                Common.TitleHolder holder = (Common.TitleHolder) view.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(titleItem.title)) {
                        holder.titleTv.setText(titleItem.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                }
            }

            return view;
        }


    }

    @Override
    public void onComment(long qid, String qSecret) {
        Intent intent = AddCommentActivity.buildIntentToComment(InterActionMsgBaseActivity.this, qid, qSecret);
        startActivity(intent);
    }

    @Override
    public void onReply2Comment(long qid, long aid, long cid, String cSecret, String qSecret) {
        Intent intent = AddCommentActivity.buildIntentToReply2Comment(InterActionMsgBaseActivity.this,
                qid, aid, qSecret, cSecret, cid);
        startActivity(intent);
    }

    @Override
    public void onReply2Reply(long qid, long aid, long cid, String cSecret, long rid, String qSecret) {
        Intent intent = AddCommentActivity.buildIntentToReply2Reply(InterActionMsgBaseActivity.this,
                qid, aid, qSecret, cid, rid, cSecret);
        startActivity(intent);
    }

    /**
     * Packs the parallel per-file lists and the selected index into the intent through
     * Utils.putIntentExtra, then opens the large-view screen. All lists are expected to describe
     * the same files in the same order.
     */
    protected void toPhotoGallery(ArrayList<String> fileKeys, int selected, ArrayList<String> gsonPos
            , ArrayList<String> radioFiles, ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {

        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, fileKeys, selected, gsonPos, radioFiles, widths, heights, fitTypes);

        startActivity(intent);
    }


    @Override
    public void onPostDetailClick(long postId) {

    }

    @Override
    public void onMsgAvatarClick(long ownId) {
        toOwn(ownId);
    }

    /**
     * Only a positive uid opens the profile screen; 0 or a negative uid is ignored.
     */
    protected void toOwn(long uid) {
        if (uid > 0) {
            QuoraPersonInfoActivity.actionStart(InterActionMsgBaseActivity.this, uid);
        }

    }

    @Override
    public void onShareTagClick(String tagName, String tagType) {

    }

    @Override
    public void onMsgThumbClick(FileItem fileItem) {
        // A null thumbnail is ignored, so tapping an empty image slot does nothing.
        if (fileItem == null) {
            return;
        }
        // The single tapped file is wrapped in a one-element list so the CommunityUtils helpers
        // can build each parallel list, and the gallery opens at index 0.
        List<FileItem> fileItems = new ArrayList<>();
        fileItems.add(fileItem);

        ArrayList<String> fileKeys = CommunityUtils.getFiles(fileItems);
        ArrayList<String> gsonPos = CommunityUtils.getGsonList(fileItems);
        ArrayList<String> radioFiles = CommunityUtils.getRadioFiles(fileItems);
        ArrayList<Integer> widths = CommunityUtils.getWidths(fileItems);
        ArrayList<Integer> heights = CommunityUtils.getHeights(fileItems);
        ArrayList<Integer> fitTypes = CommunityUtils.getFitType(fileItems);
        toPhotoGallery(fileKeys, 0, gsonPos, radioFiles, widths, heights, fitTypes);
    }

    @Override
    public void onMsgReply(String answerTitle, long qid, long aid, long cid, int rankPos, int likeNum) {
    }

    @Override
    public void onAnswerDetailClick(long qid, long aid, String qSecret) {
        if (qid > 0 && aid > 0) {
            Intent intent = IdeaContainerActivity.buildIntentToNewAnswerDetail(InterActionMsgBaseActivity.this
                    , qid, aid, qSecret, false, false, false, -1);
            startActivity(intent);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/msg/interaction/msg/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // State returns to 0 before any filtering, so requestMore is unlocked even by
                // replies this screen then ignores.
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                // Only replies whose "status" extra matches this screen's isContent value are
                // handled. A missing key falls back to a default that drops the reply in both
                // cases: false on the content side and true otherwise.
                if (isContent()) {
                    if (!bundle.getBoolean("status", false)) return;
                } else {
                    if (bundle.getBoolean("status", true)) return;
                }
                int requestId = bundle.getInt("requestId", 0);
                boolean isMore = false;
                // A reply counts as a load-more page only when its requestId equals the stored
                // mMoreRequestId; any other reply is treated as a full refresh.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {//加载更多
                    isMore = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    // For non-content lists, a successful reply broadcasts a clean action for this
                    // group type, which clears its unread count.
                    if (!isContent()) {//非内容通知  清空未读数
                        BTEngine.singleton().getBroadcastMgr().sendCleanInterMsgAction(mInterMsgGroupType);
                    }
                    UserMsgListRes userMsgListRes = (UserMsgListRes) msg.obj;
                    if (userMsgListRes != null) {
                        List<UserMsg> msgList = userMsgListRes.getMsgList();
                        // For an appended page, 20 or more messages keep a more row. For example,
                        // 20 messages give hasMore true and 19 give false. updateList works out
                        // its own value the same way.
                        boolean hasMore = isMore && (msgList != null && msgList.size() >= 20);
                        if (isMore) {//加载更多
                            onMoreList(msgList, hasMore);
                        } else {
                            updateList(msgList);
                        }
                    }
                } else {
                    // On failure with rows already shown, only a pending load-more page is
                    // finished (its more row is removed); a failed refresh leaves the list
                    // unchanged. With no rows, the empty view is shown.
                    if (mItems != null && !mItems.isEmpty()) {
                        if (isMore) {
                            onMoreList(null, false);
                        }
                    } else {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * Returns false here. This value picks the status filter in the receiver, gates unread
     * clearing and the unread hint, and is sent with each request.
     */
    protected boolean isContent() {
        return false;
    }

    /**
     * Builds the unread hint for a non-content list with unread messages: group type 0 uses the
     * like string and 1 the follow string, both formatted with mUnReadCount. Every other case
     * returns "".
     */
    private String buildUnreadHint() {

        if (!isContent() && mUnReadCount > 0) {
            if (mInterMsgGroupType == 0) {
                return getResources().getString(R.string.str_community_msg_new_like, mUnReadCount);
            } else if (mInterMsgGroupType == 1) {
                return getResources().getString(R.string.str_community_msg_new_follow, mUnReadCount);
            }
        }
        return "";
    }

    /**
     * Rebuilds the whole row list from a fresh page. Each message becomes a typed item followed by
     * a divider. Items already on screen with the same type and id are reused and updated in
     * place, and the new list replaces mItems.
     */
    protected void updateList(List<UserMsg> msgList) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (msgList != null) {
            //保存最后一条，用于分页加载
            if (!msgList.isEmpty()) {
                UserMsg lastUserMsg = msgList.get(msgList.size() - 1);
                if (lastUserMsg != null && lastUserMsg.getMid() != null) {
                    mLastId = lastUserMsg.getMid();
                }
                //保存最后已读消息Id
                UserMsg fistUserMsg = msgList.get(0);
                if (fistUserMsg != null && fistUserMsg.getMid() != null) {
                    mLastViewId = fistUserMsg.getMid();
                }
                String hintStr = buildUnreadHint();
                // The leading divider is left out only when the old last-view id is set, the hint
                // is non-empty and the newest id is above the old one. Example: old 100, newest
                // 120, like group with 3 unread gives no divider; with 0 unread the hint is "" and
                // the divider is added.
                boolean isGreaterThanOld = mOldLastViewId > 0 && !TextUtils.isEmpty(hintStr) && mLastViewId > mOldLastViewId;
                if (!isGreaterThanOld) {
                    items.add(new BaseItem(TYPE_DIV));
                }
            }
            // A more row is appended at the end when the page holds 20 or more messages, counting
            // those skipped for null or empty data.
            boolean hasMore = msgList.size() >= 20;
            Gson gson = GsonUtil.createGson();
            UserMsg userMsg;
            int type = -1;
            long id = 0;
            boolean hasNew = false;
            int itemCount = 0;
            // Messages that are null or have empty data are skipped before id and type are read,
            // so they never affect the new-message tracking.
            for (int i = 0; i < msgList.size(); ++i) {
                userMsg = msgList.get(i);
                if (userMsg == null) {
                    continue;
                }
                String data = userMsg.getData();
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                if (userMsg.getMsgType() != null) {
                    type = userMsg.getMsgType();
                }
                if (userMsg.getMid() != null) {
                    id = userMsg.getMid();
                }

                // Inserts the last-view marker where ids first drop to or below mOldLastViewId
                // after at least one row and a new message. Example: old 100 and ids 105, 102, 98
                // put the marker before 98. Group 0 adds a last-view row and a divider, group 1
                // only a divider, other groups nothing.
                if (mOldLastViewId > 0 && itemCount > 0 && hasNew) {
                    if (id <= mOldLastViewId) {
                        if (mInterMsgGroupType == 0) {
                            items.add(new BaseItem(TYPE_LAST_VIEW));
                            items.add(new BaseItem(TYPE_DIV));
                        } else if (mInterMsgGroupType == 1) {
                            items.add(new BaseItem(TYPE_DIV));
                        }
                    }
                }

                // hasNew records whether the previous message was newer than mOldLastViewId; the
                // next iteration reads it to place the marker.
                if (id > mOldLastViewId) {
                    hasNew = true;
                } else {
                    hasNew = false;
                }

                if (type == IMsg.MsgType.InterIdeaAnswer) {//回答
                    MsgIdeaAnswer msgIdeaAnswer = null;
                    try {
                        msgIdeaAnswer = gson.fromJson(data, MsgIdeaAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaAnswer != null) {
                        // A message that carries a question with a qid stores that question in the
                        // IDeaMgr cache. The same is done for each message kind.
                        if (msgIdeaAnswer.getQuestion() != null && msgIdeaAnswer.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaAnswer.getQuestion());
                        }
                        // Searches the current mItems for an answer row with the same id; a match
                        // is updated from the new data and reused, which keeps the row object
                        // stable across refreshes.
                        MsgIdeaAnswerItem targetMsgIdeaAnswerItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); ++j) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_ANSWER) {
                                    MsgIdeaAnswerItem item = (MsgIdeaAnswerItem) baseItem;
                                    if (item.nid == id) {
                                        targetMsgIdeaAnswerItem = item;//update
                                        item.update(msgIdeaAnswer);
                                        // Removing the match stops a second message with the same
                                        // id from reusing the same object; mItems is replaced at
                                        // the end anyway.
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        //新建item
                        if (targetMsgIdeaAnswerItem == null) {
                            // With no match (or no current list), a new row is built with the
                            // message id as its nid, which later refreshes match on.
                            targetMsgIdeaAnswerItem = new MsgIdeaAnswerItem(msgIdeaAnswer, TYPE_IDEA_ANSWER, id);
                        }
                        targetMsgIdeaAnswerItem.logTrackInfo = userMsg.getLogTrackInfo();
                        items.add(targetMsgIdeaAnswerItem);
                        // Every message row is followed by its own divider, so dividers and rows
                        // alternate down the list.
                        items.add(new BaseItem(TYPE_DIV));
                        ++itemCount;
                    }
                } else if (type == IMsg.MsgType.InterIdeaComment) {//评论
                    MsgIdeaComment msgIdeaComment = null;
                    try {
                        msgIdeaComment = gson.fromJson(data, MsgIdeaComment.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaComment != null) {
                        if (msgIdeaComment.getQuestion() != null && msgIdeaComment.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaComment.getQuestion());
                        }
                        MsgIdeaCommentItem targetMsgIdeaCommentItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); ++j) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_COMMENT) {
                                    MsgIdeaCommentItem item = (MsgIdeaCommentItem) baseItem;
                                    if (item.nid == id) {
                                        targetMsgIdeaCommentItem = item;//update
                                        item.update(msgIdeaComment);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        //新建item
                        if (targetMsgIdeaCommentItem == null) {
                            targetMsgIdeaCommentItem = new MsgIdeaCommentItem(msgIdeaComment, TYPE_IDEA_COMMENT, id);
                        }
                        targetMsgIdeaCommentItem.logTrackInfo = userMsg.getLogTrackInfo();
                        items.add(targetMsgIdeaCommentItem);
                        items.add(new BaseItem(TYPE_DIV));
                        ++itemCount;
                    }
                } else if (type == IMsg.MsgType.InterIdeaLikeAnswer) {//赞回答
                    MsgIdeaLikeAnswer msgIdeaLikeAnswer = null;
                    try {
                        msgIdeaLikeAnswer = gson.fromJson(data, MsgIdeaLikeAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaLikeAnswer != null) {
                        if (msgIdeaLikeAnswer.getQuestion() != null && msgIdeaLikeAnswer.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaLikeAnswer.getQuestion());
                        }
                        MsgIdeaLikeAnswerItem targetMsgIdeaLikeAnswerItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); ++j) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_LIKE_ANSWER) {
                                    MsgIdeaLikeAnswerItem item = (MsgIdeaLikeAnswerItem) baseItem;
                                    if (item.nid == id) {
                                        targetMsgIdeaLikeAnswerItem = item;//update
                                        item.update(msgIdeaLikeAnswer);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        //新建item
                        if (targetMsgIdeaLikeAnswerItem == null) {
                            targetMsgIdeaLikeAnswerItem = new MsgIdeaLikeAnswerItem(msgIdeaLikeAnswer, TYPE_IDEA_LIKE_ANSWER, id);
                        }
                        items.add(targetMsgIdeaLikeAnswerItem);
                        items.add(new BaseItem(TYPE_DIV));
                        ++itemCount;
                    }
                } else if (type == IMsg.MsgType.InterIdeaLikeComment) {//赞评论
                    MsgIdeaLikeComment msgIdeaLikeComment = null;
                    try {
                        msgIdeaLikeComment = gson.fromJson(data, MsgIdeaLikeComment.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaLikeComment != null) {
                        if (msgIdeaLikeComment.getQuestion() != null && msgIdeaLikeComment.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaLikeComment.getQuestion());
                        }
                        MsgIdeaLikeCommentItem targetMsgIdeaLikeCommentItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); ++j) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_LIKE_COMMENT) {
                                    MsgIdeaLikeCommentItem item = (MsgIdeaLikeCommentItem) baseItem;
                                    if (item.nid == id) {
                                        targetMsgIdeaLikeCommentItem = item;//update
                                        item.update(msgIdeaLikeComment);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        //新建item
                        if (targetMsgIdeaLikeCommentItem == null) {
                            targetMsgIdeaLikeCommentItem = new MsgIdeaLikeCommentItem(msgIdeaLikeComment, TYPE_IDEA_LIKE_COMMENT, id);
                        }
                        items.add(targetMsgIdeaLikeCommentItem);
                        items.add(new BaseItem(TYPE_DIV));
                        ++itemCount;
                    }
                } else if (type == IMsg.MsgType.InterIdeaReply2Comment) {//回复评论
                    MsgIdeaReply2Comment msgIdeaReply2Comment = null;
                    try {
                        msgIdeaReply2Comment = gson.fromJson(data, MsgIdeaReply2Comment.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaReply2Comment != null) {
                        if (msgIdeaReply2Comment.getQuestion() != null && msgIdeaReply2Comment.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaReply2Comment.getQuestion());
                        }
                        MsgIdeaReply2CommentItem targetMsgIdeaReply2CommentItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); ++j) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_REPLY_2_COMMENT) {
                                    MsgIdeaReply2CommentItem item = (MsgIdeaReply2CommentItem) baseItem;
                                    if (item.nid == id) {
                                        targetMsgIdeaReply2CommentItem = item;//update
                                        item.update(msgIdeaReply2Comment);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        //新建item
                        if (targetMsgIdeaReply2CommentItem == null) {
                            targetMsgIdeaReply2CommentItem = new MsgIdeaReply2CommentItem(msgIdeaReply2Comment, TYPE_IDEA_REPLY_2_COMMENT, id);
                        }
                        targetMsgIdeaReply2CommentItem.logTrackInfo = userMsg.getLogTrackInfo();
                        items.add(targetMsgIdeaReply2CommentItem);
                        items.add(new BaseItem(TYPE_DIV));
                        ++itemCount;
                    }
                } else if (type == IMsg.MsgType.InterIdeaReply2Reply) {//回复回复
                    MsgIdeaReply2Reply msgIdeaReply2Reply = null;
                    try {
                        msgIdeaReply2Reply = gson.fromJson(data, MsgIdeaReply2Reply.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaReply2Reply != null) {
                        if (msgIdeaReply2Reply.getQuestion() != null && msgIdeaReply2Reply.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaReply2Reply.getQuestion());
                        }
                        MsgIdeaReply2ReplyItem targetMsgIdeaReply2ReplyItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); ++j) {
                                BaseItem baseItem = mItems.get(j);
                                if (baseItem != null && baseItem.itemType == TYPE_IDEA_REPLY_2_REPLY) {
                                    MsgIdeaReply2ReplyItem item = (MsgIdeaReply2ReplyItem) baseItem;
                                    if (item.nid == id) {
                                        targetMsgIdeaReply2ReplyItem = item;//update
                                        item.update(msgIdeaReply2Reply);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        //新建item
                        if (targetMsgIdeaReply2ReplyItem == null) {
                            targetMsgIdeaReply2ReplyItem = new MsgIdeaReply2ReplyItem(msgIdeaReply2Reply, TYPE_IDEA_REPLY_2_REPLY, id);
                        }
                        targetMsgIdeaReply2ReplyItem.logTrackInfo = userMsg.getLogTrackInfo();
                        items.add(targetMsgIdeaReply2ReplyItem);
                        items.add(new BaseItem(TYPE_DIV));
                        ++itemCount;
                    }
                }
            }
            // The same mMoreItem instance is appended each time, which is what onMoreList searches
            // for and removes.
            if (hasMore) {
                items.add(mMoreItem);
            }
        }
        // The new list replaces mItems only after it is fully built, so the adapter never sees a
        // half-filled list.
        mItems = items;
        stopFileLoad();
        // A null or empty page leaves no rows (the leading divider is added only when the page has
        // messages), so the empty view is shown.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The first page creates the adapter and attaches it to mListView; later pages only notify
        // it.
        if (mAdapter == null) {
            mAdapter = new MsgAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the last item is a divider; a null or empty list, or a null last item,
     * gives false.
     */
    protected boolean isLastView(List<BaseItem> items) {
        if (items != null && !items.isEmpty()) {
            BaseItem lastItem = items.get(items.size() - 1);
            if (lastItem != null && lastItem.itemType == TYPE_DIV) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a page to mItems. It removes the old more row, adds a typed row and divider for each
     * message, and adds a new more row when hasMore is set. Unlike updateList it builds new row
     * objects and never reuses existing ones.
     */
    protected void onMoreList(List<UserMsg> msgList, boolean hasMore) {
        // With no list yet, a new one is created so the appended rows have somewhere to go.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // Searches from the end because the more row sits at the bottom; only the first match
            // found is removed.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (msgList != null) {
            //保存最后一条，用于分页加载
            if (!msgList.isEmpty()) {
                UserMsg lastUserMsg = msgList.get(msgList.size() - 1);
                if (lastUserMsg != null && lastUserMsg.getMid() != null) {
                    mLastId = lastUserMsg.getMid();
                }
            }
            Gson gson = GsonUtil.createGson();
            UserMsg userMsg;
            int type = -1;
            long id = 0;
            // hasNew starts false for each page, so a marker cannot be placed before the first
            // message of an appended page even if the previous page ended with new messages.
            boolean hasNew = false;
            for (int i = 0; i < msgList.size(); ++i) {
                userMsg = msgList.get(i);
                if (userMsg == null) {
                    continue;
                }
                String data = userMsg.getData();
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                if (userMsg.getMsgType() != null) {
                    type = userMsg.getMsgType();
                }
                if (userMsg.getMid() != null) {
                    id = userMsg.getMid();
                }
                // Unlike updateList there is no row-count check, and every group except 1 gets a
                // last-view row plus a divider. Example: old 100 and ids 103, 99 on a
                // content-group page give a last-view row and a divider before 99.
                if (mOldLastViewId > 0 && hasNew && id <= mOldLastViewId) {
                    if (mInterMsgGroupType == 1) {
                        mItems.add(new BaseItem(TYPE_DIV));
                    } else {
                        mItems.add(new BaseItem(TYPE_LAST_VIEW));
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }

                if (id > mOldLastViewId) {
                    hasNew = true;
                } else {
                    hasNew = false;
                }

                if (type == IMsg.MsgType.InterIdeaReply2Reply) {//回复回复
                    MsgIdeaReply2Reply msgIdeaReply2Reply = null;
                    try {
                        msgIdeaReply2Reply = gson.fromJson(data, MsgIdeaReply2Reply.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaReply2Reply != null) {
                        if (msgIdeaReply2Reply.getQuestion() != null && msgIdeaReply2Reply.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaReply2Reply.getQuestion());
                        }

                        // Each appended message becomes a fresh row keyed by its message id,
                        // followed by a divider as in updateList.
                        MsgIdeaReply2ReplyItem msgIdeaReply2ReplyItem = new MsgIdeaReply2ReplyItem(msgIdeaReply2Reply,
                                TYPE_IDEA_REPLY_2_REPLY, id);
                        msgIdeaReply2ReplyItem.logTrackInfo = userMsg.getLogTrackInfo();
                        mItems.add(msgIdeaReply2ReplyItem);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }else if(type == IMsg.MsgType.InterIdeaReply2Comment){
                    MsgIdeaReply2Comment msgIdeaReply2Comment = null;
                    try {
                        msgIdeaReply2Comment = gson.fromJson(data, MsgIdeaReply2Comment.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaReply2Comment != null) {
                        if (msgIdeaReply2Comment.getQuestion() != null && msgIdeaReply2Comment.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaReply2Comment.getQuestion());
                        }

                        MsgIdeaReply2CommentItem msgIdeaReply2CommentItem = new MsgIdeaReply2CommentItem(msgIdeaReply2Comment,
                                TYPE_IDEA_REPLY_2_COMMENT, id);
                        msgIdeaReply2CommentItem.logTrackInfo = userMsg.getLogTrackInfo();
                        mItems.add(msgIdeaReply2CommentItem);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }else if(type == IMsg.MsgType.InterIdeaLikeComment){
                    MsgIdeaLikeComment msgIdeaLikeComment = null;
                    try {
                        msgIdeaLikeComment = gson.fromJson(data, MsgIdeaLikeComment.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaLikeComment != null) {
                        if (msgIdeaLikeComment.getQuestion() != null && msgIdeaLikeComment.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaLikeComment.getQuestion());
                        }
                        MsgIdeaLikeCommentItem msgIdeaLikeCommentItem = new MsgIdeaLikeCommentItem(msgIdeaLikeComment,
                                TYPE_IDEA_LIKE_COMMENT, id);
                        mItems.add(msgIdeaLikeCommentItem);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }else if(type == IMsg.MsgType.InterIdeaLikeAnswer){//赞回答
                    MsgIdeaLikeAnswer msgIdeaLikeAnswer = null;
                    try {
                        msgIdeaLikeAnswer = gson.fromJson(data, MsgIdeaLikeAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaLikeAnswer != null) {
                        if (msgIdeaLikeAnswer.getQuestion() != null && msgIdeaLikeAnswer.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaLikeAnswer.getQuestion());
                        }
                        MsgIdeaLikeAnswerItem msgIdeaLikeAnswerItem = new MsgIdeaLikeAnswerItem(msgIdeaLikeAnswer,
                                TYPE_IDEA_LIKE_ANSWER, id);
                        mItems.add(msgIdeaLikeAnswerItem);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }else if(type == IMsg.MsgType.InterIdeaComment){//评论
                    MsgIdeaComment msgIdeaComment = null;
                    try {
                        msgIdeaComment = gson.fromJson(data, MsgIdeaComment.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaComment != null) {
                        if (msgIdeaComment.getQuestion() != null && msgIdeaComment.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaComment.getQuestion());
                        }
                        MsgIdeaCommentItem msgIdeaCommentItem = new MsgIdeaCommentItem(msgIdeaComment,
                                TYPE_IDEA_COMMENT, id);
                        msgIdeaCommentItem.logTrackInfo = userMsg.getLogTrackInfo();
                        mItems.add(msgIdeaCommentItem);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }else if(type == IMsg.MsgType.InterIdeaAnswer){//回答
                    MsgIdeaAnswer msgIdeaAnswer = null;
                    try {
                        msgIdeaAnswer = gson.fromJson(data, MsgIdeaAnswer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgIdeaAnswer != null) {
                        if (msgIdeaAnswer.getQuestion() != null && msgIdeaAnswer.getQuestion().getQid() != null) {
                            IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                            ideaMgr.saveQuestionToCache(msgIdeaAnswer.getQuestion());
                        }

                        MsgIdeaAnswerItem msgIdeaAnswerItem = new MsgIdeaAnswerItem(msgIdeaAnswer, TYPE_IDEA_ANSWER, id);
                        msgIdeaAnswerItem.logTrackInfo = userMsg.getLogTrackInfo();
                        mItems.add(msgIdeaAnswerItem);
                        mItems.add(new BaseItem(TYPE_DIV));
                    }
                }
            }
            // When the page is null (the failure path) nothing is appended, so the list just loses
            // its more row.
            if (hasMore) {
                mItems.add(mMoreItem);
            }
        }
        // The adapter is refreshed on every call, including the failure path, so removing the more
        // row shows on screen.
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new MsgAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Row data for the new-message title row; the adapter shows title, or "" when it is empty.
     */
    public static class TitleItem extends BaseItem {
        public String title;

        public TitleItem(int type, String title) {
            super(type);
            this.title = title;
        }
    }

    @Override
    public String getBTCacheDirName() {
        return null;
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {

    }

    @Override
    public void onBTMore() {
        requestMore();
    }

    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }
}

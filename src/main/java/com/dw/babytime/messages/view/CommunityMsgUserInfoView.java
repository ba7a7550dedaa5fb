/*
 * Shows one row of an idea-message list: the acting user's name, action label, badge, time and
 * baby-age line, plus text and an optional picture for replies, comments, likes and answers. Each
 * setInfo overload first calls resetIds, then copies ids and secrets from the item into fields and
 * sets the text and visibility of the child views. The click listeners set up in onFinishInflate
 * read those fields later, so a click reports the ids of the latest bind. Bitmaps are not fetched
 * here; callers deliver them through getAvatarTarget and getCommentTarget. onFinishInflate must
 * have run before any setInfo call, since every overload uses the child views it finds.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.IDeaMgr;
import com.dw.babytime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.BTClickSpanTextView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * Built only from XML through the (Context, AttributeSet) constructor, and used as a row whose
 * fields are overwritten on every bind. It is also the span listener for BTClickSpanTextView
 * content, which reaches onSpanClick.
 */
public class CommunityMsgUserInfoView extends RelativeLayout implements BTClickSpanTextView.OnClickableSpanListener {
    /**
     * ideaId, commentId, replyId and replyUserId together decide which reply callback fires in the
     * replyView click handler, so each setInfo overload sets only those that fit its item type and
     * leaves the rest at the zero from resetIds.
     */
    private long ideaId;
    private long commentId;
    private long replyId;
    private long replyUserId;
    private long userId;
    /**
     * Secrets are taken from the item and passed unchanged to the idea reply callbacks:
     * commentSecret to the two reply paths, answerSecret to onComment.
     */
    private String commentSecret;
    private String answerSecret;
    private String replyText;
    private int replyType;
    private int replyStatus;
    /**
     * Holds the formatted str_reply_format text with the target user's name, or an empty string
     * after resetIds.
     */
    private String replyPrefix;
    /**
     * Read once in the constructor from resources; any later change to the theme color does not
     * reach an existing view.
     */
    private int shareTagColor;
    /**
     * Passed as the replyRid argument of onMsgReply; both reply overloads set it to the item's
     * rid.
     */
    private long replyRid;

    /**
     * All four listeners are optional; every click path checks its listener for null before
     * calling it, so an unset listener just makes the click do nothing.
     */
    private OnCommunityMsgAvatarClickListener avatarClickListener;
    private OnCommunityMsgThumbClickListener thumbClickListener;
    private OnIdeaMsgReplyClickListener ideaReplyClickListener;
    private OnShareTagClickListener shareTagClickListener;
    private MonitorTextView nameView;
    private TextView actionView;
    private TextView timeView;
    private MonitorTextView replyView;
    private BTClickSpanTextView contentView;
    private ImageView avatarView;
    private ImageView commentPicView;
    private ImageView lineView;
    private ImageView topLineView;
    /**
     * Only onSpanClick reads these three fields: a span click is forwarded when its id equals
     * shareTagId and shareTagName is not empty.
     */
    private long shareTagId;
    private String shareTagName;
    private String shareTagExtra;

    /**
     * Picks the default avatar in getDefaultAvatar; each setInfo overload sets it to null for a
     * non-null item.
     */
    private String gender;
    /**
     * Picture handed to the thumb click listener; only the comment and answer overloads assign it,
     * and only when their item has a photo.
     */
    private FileItem commentPhoto;

    /**
     * Called with the bound picture item when the comment picture view is tapped.
     */
    public interface OnCommunityMsgThumbClickListener {
        void onMsgThumbClick(FileItem fi);
    }

    /**
     * Mixes two roles: onMsgReply for rows with no positive idea id, and onMsgAvatarClick for taps
     * on the avatar or the name.
     */
    public interface OnCommunityMsgAvatarClickListener {
        void onMsgReply(String replyText, long commentId, long replyRid, long replyUserId, int replyType, int replyStatus);

        void onMsgAvatarClick(long userId);
    }

    /**
     * One method per reply target. The replyView click handler picks one of them from which ids
     * are positive, so no single tap calls more than one.
     */
    public interface OnIdeaMsgReplyClickListener {
        void onComment(long ideaId, String answerSecret);

        void onReply2Comment(long ideaId, long commentId, long userId, String replyPrefix, String commentSecret);

        void onReply2Reply(long ideaId, long commentId, long replyId, String replyPrefix, long replyUserId, String commentSecret);
    }

    /**
     * Receives the share tag name and its extra config string when a matching span is clicked.
     */
    public interface OnShareTagClickListener {
        void onShareTagClick(String title, String config);
    }

    /**
     * Default avatars are decoded once and kept softly reachable, so the runtime may free them
     * under memory pressure; getDefaultAvatar decodes them again if that happens.
     */
    private SoftReference<Bitmap> defaultMaleAvatarRef;
    private SoftReference<Bitmap> defaultFemaleAvatarRef;

    /**
     * Loads shareTagColor now; child views are not yet inflated, so they are looked up in
     * onFinishInflate.
     */
    public CommunityMsgUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareTagColor = getResources().getColor(R.color.community_share_tag);
    }

    /**
     * Looks up every child by id once inflation has finished. The layout must contain each id with
     * the matching view type, or the cast fails at runtime. The listeners are attached once here
     * and read the fields at click time rather than capturing values.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (MonitorTextView) findViewById(R.id.comment_display_name);
        actionView = (TextView) findViewById(R.id.comment_action);
        timeView = (TextView) findViewById(R.id.time_tv);
        replyView = (MonitorTextView) findViewById(R.id.reply_tv);
        contentView = (BTClickSpanTextView) findViewById(R.id.comment_tv);
        avatarView = (ImageView) findViewById(R.id.avatar);
        commentPicView = (ImageView) findViewById(R.id.comment_pic);
        lineView = (ImageView) findViewById(R.id.line);
        topLineView = (ImageView) findViewById(R.id.top_line);
        // The avatar and the name both report userId, which each overload sets to the acting user
        // (the replier, liker, commenter or answerer).
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onMsgAvatarClick(userId);
                }
            }
        });
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onMsgAvatarClick(userId);
                }
            }
        });
        // Passes whatever commentPhoto holds at tap time. That may be null, or the photo from an
        // earlier bind if the current item has none, since no overload clears it.
        commentPicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != thumbClickListener) {
                    thumbClickListener.onMsgThumbClick(commentPhoto);
                }
            }
        });
        // Two listener families share this tap. onMsgReply only fires when ideaId is not positive,
        // and every idea branch below requires ideaId > 0, so at most one callback runs per tap.
        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != avatarClickListener && ideaId <= 0) {
                    // The replyUserId argument of onMsgReply receives userId, not the replyUserId
                    // field.
                    avatarClickListener.onMsgReply(replyText, commentId, replyRid, userId, replyType, replyStatus);
                }
                if (null != ideaReplyClickListener) {
                    // Example: an answer item with aid 7 leaves commentId at 0 after resetIds, so
                    // this tap calls onComment(7, answerSecret).
                    if (ideaId > 0 && commentId == 0) {
                        ideaReplyClickListener.onComment(ideaId, answerSecret);
                    } else if (ideaId > 0 && commentId > 0 && replyUserId > 0 && replyId == 0) {
                        ideaReplyClickListener.onReply2Comment(ideaId, commentId, replyUserId, replyPrefix, commentSecret);
                    } else if (ideaId > 0 && commentId > 0 && replyId > 0 && replyUserId > 0) {
                        ideaReplyClickListener.onReply2Reply(ideaId, commentId, replyId, replyPrefix, replyUserId, commentSecret);
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns off the reply and avatar callbacks.
     */
    public void setOnCommunityMsgAvatarClickListener(OnCommunityMsgAvatarClickListener cl) {
        avatarClickListener = cl;
    }

    public void setOnCommunityMsgThumbClickListener(OnCommunityMsgThumbClickListener cl) {
        thumbClickListener = cl;
    }

    public void setIdeaMsgReplyClickListener(OnIdeaMsgReplyClickListener cl) {
        ideaReplyClickListener = cl;
    }

    public void setOnShareTagClickListener(OnShareTagClickListener cl) {
        shareTagClickListener = cl;
    }

    /**
     * Binds a reply to a reply. With a null item only resetIds runs, and every view keeps its
     * previous text and visibility.
     */
    public void setInfo(MsgIdeaReply2ReplyItem msgIdeaQuestion) {
        // Must run before the fields are filled, or ids from the previous row could send a tap to
        // the wrong callback.
        resetIds();
        if (null != msgIdeaQuestion) {
            gender = null;
            ideaId = msgIdeaQuestion.aid;
            commentSecret = msgIdeaQuestion.cSecret;
            replyId = msgIdeaQuestion.rid;
            replyUserId = msgIdeaQuestion.replyUid;
            // The prefix names the user who wrote this reply, so the user's own reply will address
            // them.
            replyPrefix = getContext().getResources().getString(R.string.str_reply_format, msgIdeaQuestion.replyUserName);
            // Reply rows show text but never the comment picture or the divider lines.
            contentView.setVisibility(View.VISIBLE);
            commentPicView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            topLineView.setVisibility(View.GONE);

            // replyRid repeats rid for onMsgReply; userId repeats replyUid so avatar taps open the
            // replier.
            commentId = msgIdeaQuestion.commentId;
            replyRid = msgIdeaQuestion.rid;
            userId = msgIdeaQuestion.replyUid;
            String replyUserName = msgIdeaQuestion.replyUserName;
            long quid = msgIdeaQuestion.quid;
            long replyUserLevel = msgIdeaQuestion.replyUserLevel;
            Date babiBirthday = msgIdeaQuestion.babyBirthday;
            int babyType = msgIdeaQuestion.babyType;
            // replyText ends up equal to replyPrefix; the two fields feed different listener
            // interfaces.
            replyText = getResources().getString(R.string.str_reply_format, replyUserName);
            // Writes the avatar's requested size onto the item itself; this view never loads it,
            // and the bitmap comes back later through avatarTarget.
            if (null != msgIdeaQuestion.avatarItem) {
                msgIdeaQuestion.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                msgIdeaQuestion.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            // With an empty name, the name is cleared and the action label is hidden, so no row
            // shows a label without a name.
            if (!TextUtils.isEmpty(replyUserName)) {
                actionView.setText(R.string.reply_me);
                // When the replier's id equals quid, the str_idea_vector string is appended to the
                // name; otherwise the name is shown as is.
                nameView.setBTTextSmall(userId == quid ? replyUserName
                        + getResources().getString(R.string.str_idea_vector) : replyUserName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }

            // Called on every bind so a badge from a previous row is replaced or removed.
            setBigVBrand(replyUserLevel);
            // The line is the relative time, a spacer string, then the baby age; for example "3
            // min ago" and "2 years" give "3 min ago" + str_space_help + "2 years". With no time
            // span only the age is used.
            CharSequence timeSpan = Common.getTimeSpan(getContext(), msgIdeaQuestion.createTime);
            String babyAge = Utils.getBabyAge(getContext(), babiBirthday,
                    msgIdeaQuestion.createTime, babyType);
            if (!TextUtils.isEmpty(timeSpan)) {
                babyAge = timeSpan + getResources().getString(R.string.str_space_help) + babyAge;
            }
            // INVISIBLE rather than GONE keeps the line's height, so rows stay aligned when there
            // is no time or age to show.
            if (!TextUtils.isEmpty(babyAge)) {
                timeView.setText(babyAge);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }

            // A deleted reply hides the reply button so no reply can be started, and replaces the
            // content with the aite and deleted strings.
            if (msgIdeaQuestion.isReplyDeleted) {
                BTViewUtils.setViewGone(replyView);
                String name = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
                contentView.setText(name);
                CommunityUtils.fitTextView(getContext(), contentView, false);
            } else {
                BTViewUtils.setViewVisible(replyView);
                // Lifts the three-line cap that the answer overload may have left on this reused
                // content view.
                contentView.setMaxLines(Integer.MAX_VALUE);
                if (!TextUtils.isEmpty(msgIdeaQuestion.replyContent)) {
                    // Trimmed so leading or trailing blank lines in the content do not add empty
                    // space.
                    contentView.setBTText(msgIdeaQuestion.replyContent.trim());
                } else {
                    contentView.setText("");
                }
            }
        }
    }


    /**
     * Same binding as the reply-to-reply overload for a reply left on a comment. Which callback a
     * tap fires depends on rid: 0 leads to onReply2Comment and a positive rid to onReply2Reply.
     */
    public void setInfo(MsgIdeaReply2CommentItem msgIdeaQuestion) {
        resetIds();
        if (null != msgIdeaQuestion) {
            gender = null;
            ideaId = msgIdeaQuestion.aid;
            commentSecret = msgIdeaQuestion.cSecret;
            commentId = msgIdeaQuestion.commentId;
            replyId = msgIdeaQuestion.rid;
            replyUserId = msgIdeaQuestion.replyUid;
            // Formatted with the replier's name, as in the reply-to-reply overload.
            replyPrefix = getContext().getResources().getString(R.string.str_reply_format, msgIdeaQuestion.replyUserName);
            contentView.setVisibility(View.VISIBLE);
            commentPicView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            topLineView.setVisibility(View.GONE);

            replyRid = msgIdeaQuestion.rid;
            userId = msgIdeaQuestion.replyUid;
            String replyUserName = msgIdeaQuestion.replyUserName;
            long quid = msgIdeaQuestion.quid;
            long replyUserLevel = msgIdeaQuestion.replyUserLevel;
            Date babiBirthday = msgIdeaQuestion.babyBirthday;
            int babyType = msgIdeaQuestion.babyType;
            replyText = getResources().getString(R.string.str_reply_format, replyUserName);
            if (null != msgIdeaQuestion.avatarItem) {
                msgIdeaQuestion.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                msgIdeaQuestion.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(replyUserName)) {
                actionView.setText(R.string.reply_me);
                nameView.setBTTextSmall(userId == quid ? replyUserName
                        + getResources().getString(R.string.str_idea_vector) : replyUserName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }

            setBigVBrand(replyUserLevel);
            CharSequence timeSpan = Common.getTimeSpan(getContext(), msgIdeaQuestion.createTime);
            String babyAge = Utils.getBabyAge(getContext(), babiBirthday,
                    msgIdeaQuestion.createTime, babyType);
            if (!TextUtils.isEmpty(timeSpan)) {
                babyAge = timeSpan + getResources().getString(R.string.str_space_help) + babyAge;
            }
            if (!TextUtils.isEmpty(babyAge)) {
                timeView.setText(babyAge);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }

            // Sets visibility directly where the reply-to-reply overload uses BTViewUtils; the
            // deleted content logic is the same.
            if (msgIdeaQuestion.isReplyDeleted) {
                replyView.setVisibility(View.GONE);
                String name = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
                contentView.setText(name);
                CommunityUtils.fitTextView(getContext(), contentView, false);
            } else {
                replyView.setVisibility(View.VISIBLE);
                contentView.setMaxLines(Integer.MAX_VALUE);
                if (!TextUtils.isEmpty(msgIdeaQuestion.replyContent)) {
                    contentView.setBTText(msgIdeaQuestion.replyContent.trim());
                } else {
                    contentView.setText("");
                }
            }
        }
    }

    /**
     * Binds a like on an answer. The reply, content, picture and line views are hidden even when
     * the item is null, so such a row never offers a reply action.
     */
    public void setInfo(MsgIdeaLikeAnswerItem msgIdeaLikeAnswerItem) {
        resetIds();
        replyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        commentPicView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        topLineView.setVisibility(View.GONE);
        if (null != msgIdeaLikeAnswerItem) {
            gender = null;

            // Only userId is set; the idea ids stay at the zeros from resetIds.
            userId = msgIdeaLikeAnswerItem.likeAnswerUserId;
            String likeAnswerUserName = msgIdeaLikeAnswerItem.likeAnswerUserName;
            Date babiBirthday = msgIdeaLikeAnswerItem.babyBirthday;
            int babyType = msgIdeaLikeAnswerItem.babyType;

            long quid = msgIdeaLikeAnswerItem.quid;
            long likeAnswerUserLevel = msgIdeaLikeAnswerItem.likeAnswerUserLevel;
            if (null != msgIdeaLikeAnswerItem.avatarItem) {
                msgIdeaLikeAnswerItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                msgIdeaLikeAnswerItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(likeAnswerUserName)) {
                // The action label comes from str_msg_like_answer; the name suffix follows the
                // same quid rule as the reply rows.
                actionView.setText(R.string.str_msg_like_answer);
                nameView.setBTTextSmall(quid == userId ? likeAnswerUserName
                        + getResources().getString(R.string.str_idea_vector) : likeAnswerUserName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(likeAnswerUserLevel);
            CharSequence timeSpan = Common.getTimeSpan(getContext(), msgIdeaLikeAnswerItem.createTime);
            String babyAge = Utils.getBabyAge(getContext(), babiBirthday,
                    msgIdeaLikeAnswerItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeSpan)) {
                babyAge = timeSpan + getResources().getString(R.string.str_space_help) + babyAge;
            }
            if (!TextUtils.isEmpty(babyAge)) {
                timeView.setText(babyAge);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Any certifyLevel of zero or below clears the right-hand drawable, which is needed because a
     * recycled view may still carry a badge.
     */
    private void setBigVBrand(long certifyLevel) {
        // level 201 marks a brand account; any other positive level is a certified user
        if (certifyLevel == 201L) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_brand), null);
        } else if (certifyLevel > 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_renzheng), null);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Binds a like on a comment. Unlike the like-answer overload, the views are hidden only inside
     * the null check, so a null item leaves the previous row's visibility in place.
     */
    public void setInfo(MsgIdeaLikeCommentItem msgIdeaLikeCommentQuestionItem) {
        resetIds();
        if (null != msgIdeaLikeCommentQuestionItem) {
            replyView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            commentPicView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            topLineView.setVisibility(View.GONE);
            gender = null;
            // Acting user is the liker; no idea or comment id is stored, so the avatar tap is the
            // only callback this row can trigger.
            userId = msgIdeaLikeCommentQuestionItem.likeUid;
            String likeUserName = msgIdeaLikeCommentQuestionItem.likeUserName;
            Date babiBirthday = msgIdeaLikeCommentQuestionItem.babyBirthday;
            int babyType = msgIdeaLikeCommentQuestionItem.babyType;
            long quid = msgIdeaLikeCommentQuestionItem.quid;
            long likeUserLevel = msgIdeaLikeCommentQuestionItem.likeUserLevel;
            if (null != msgIdeaLikeCommentQuestionItem.avatarItem) {
                msgIdeaLikeCommentQuestionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                msgIdeaLikeCommentQuestionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(likeUserName)) {
                actionView.setText(R.string.str_msg_like_comment);
                nameView.setBTTextSmall(quid == userId ? likeUserName
                        + getResources().getString(R.string.str_idea_vector) : likeUserName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(likeUserLevel);
            CharSequence timeSpan = Common.getTimeSpan(getContext(), msgIdeaLikeCommentQuestionItem.createTime);
            String babyAge = Utils.getBabyAge(getContext(), babiBirthday,
                    msgIdeaLikeCommentQuestionItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeSpan)) {
                babyAge = timeSpan + getResources().getString(R.string.str_space_help) + babyAge;
            }
            if (!TextUtils.isEmpty(babyAge)) {
                timeView.setText(babyAge);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Binds a comment on the user's idea. A tap on the reply view then targets this comment:
     * commentId and replyUserId are set but replyId stays 0, which selects onReply2Comment.
     */
    public void setInfo(MsgIdeaCommentItem msgIdeaQuestion) {
        resetIds();
        if (null != msgIdeaQuestion) {
            gender = null;
            ideaId = msgIdeaQuestion.aid;
            commentSecret = msgIdeaQuestion.cSecret;
            // The comment id field is cid here, not commentId as in the reply items.
            commentId = msgIdeaQuestion.cid;
            replyUserId = msgIdeaQuestion.commentUserId;
            replyPrefix = getContext().getResources().getString(R.string.str_reply_format, msgIdeaQuestion.commentUserName);
            contentView.setVisibility(View.VISIBLE);
            // Shown for now; the photo check at the end of this overload sets the final
            // visibility.
            commentPicView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            topLineView.setVisibility(View.GONE);
            userId = msgIdeaQuestion.commentUserId;
            String commentUserName = msgIdeaQuestion.commentUserName;
            long quid = msgIdeaQuestion.quid;
            long commentUserLevel = msgIdeaQuestion.commentUserLevel;
            if (null != msgIdeaQuestion.avatarItem) {
                msgIdeaQuestion.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                msgIdeaQuestion.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(commentUserName)) {
                actionView.setText(R.string.comment_me);
                nameView.setBTTextSmall(userId == quid ? commentUserName
                        + getResources().getString(R.string.str_idea_vector) : commentUserName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(commentUserLevel);
            CharSequence timeSpan = Common.getTimeSpan(getContext(), msgIdeaQuestion.createTime);
            String babyAge = Utils.getBabyAge(getContext(), msgIdeaQuestion.babyBirthday, msgIdeaQuestion.createTime, msgIdeaQuestion.babyType);
            if (!TextUtils.isEmpty(timeSpan)) {
                babyAge = timeSpan + getResources().getString(R.string.str_space_help) + babyAge;
            }
            if (!TextUtils.isEmpty(babyAge)) {
                timeView.setText(babyAge);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }
            // The builder only guards against a null commentContent; an empty builder leads to
            // empty content below.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(msgIdeaQuestion.commentContent)) {
                sb.append(msgIdeaQuestion.commentContent);
            }
            // Made visible first and then overridden by the deleted check, so a deleted comment
            // ends with no reply view.
            replyView.setVisibility(View.VISIBLE);
            if (msgIdeaQuestion.isDelete) {
                replyView.setVisibility(View.GONE);
                String name = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
                // Reset before the deleted text so a three-line cap from a previous answer row
                // cannot cut it short.
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(name);
                CommunityUtils.fitTextView(getContext(), contentView, false);
            } else {
                replyView.setVisibility(View.VISIBLE);
                // The maxLines reset happens only when there is text; an empty comment keeps
                // whatever cap the view had.
                if (!TextUtils.isEmpty(sb)) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setBTText(sb.toString().trim());
                } else {
                    contentView.setText("");
                }
            }

            // The photo's display size is set before it is stored, so the thumb listener and any
            // loader read the sized item.
            if (null != msgIdeaQuestion.commentPhoto) {
                commentPhoto = msgIdeaQuestion.commentPhoto;
                commentPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                commentPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                // A deleted comment hides its picture even when it has one.
                if (msgIdeaQuestion.isDelete) {
                    BTViewUtils.setViewGone(commentPicView);
                } else {
                    commentPicView.setVisibility(View.VISIBLE);
                }
            } else {
                // commentPhoto keeps its earlier value here; only the picture view is hidden.
                commentPicView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Binds an answer to the user's question. commentId stays 0, so a reply tap calls onComment
     * with ideaId and answerSecret.
     */
    public void setInfo(MsgIdeaAnswerItem msgIdeaQuestion) {
        resetIds();
        if (null != msgIdeaQuestion) {
            ideaId = msgIdeaQuestion.aid;
            answerSecret = msgIdeaQuestion.aSecret;
            gender = null;

            // commentPicView visibility is not set here; it is hidden unconditionally at the end
            // of this overload.
            contentView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            topLineView.setVisibility(View.GONE);
            userId = msgIdeaQuestion.answerUserId;
            String answerUserName = msgIdeaQuestion.answerUserName;
            long answerLevel = msgIdeaQuestion.answerLevel;
            if (null != msgIdeaQuestion.avatarItem) {
                msgIdeaQuestion.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                msgIdeaQuestion.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            if (!TextUtils.isEmpty(answerUserName)) {
                actionView.setText(R.string.answer_me);
                // No quid suffix is added to the answerer's name, unlike the other overloads.
                nameView.setBTTextSmall(answerUserName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(answerLevel);
            CharSequence timeSpan = Common.getTimeSpan(getContext(), msgIdeaQuestion.createTime);
            // The age line uses the answer's own baby fields, mAnswerBabyBirthday and
            // mAnswerBabyType.
            String babyAge = Utils.getBabyAge(getContext(), msgIdeaQuestion.mAnswerBabyBirthday, msgIdeaQuestion.createTime, msgIdeaQuestion.mAnswerBabyType);
            if (!TextUtils.isEmpty(timeSpan)) {
                babyAge = timeSpan + getResources().getString(R.string.str_space_help) + babyAge;
            }
            if (!TextUtils.isEmpty(babyAge)) {
                timeView.setText(babyAge);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(msgIdeaQuestion.answerContent)) {
                sb.append(msgIdeaQuestion.answerContent);
            }
            replyView.setVisibility(View.VISIBLE);
            // Deletion is read from the status code through IDeaMgr.isDeleted rather than a
            // boolean flag as in the other items.
            if (IDeaMgr.isDeleted(msgIdeaQuestion.status)) {
                replyView.setVisibility(View.GONE);
                String name = getResources().getString(R.string.aite) + getResources().getString(R.string.str_answer_msg_deleted);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(name);
                CommunityUtils.fitTextView(getContext(), contentView, false);
            } else {
                if (!TextUtils.isEmpty(sb)) {
                    // Answers are cut to three lines with an ellipsis; the reply and comment
                    // overloads undo this cap on reuse.
                    contentView.setMaxLines(3);
                    contentView.setEllipsize(TextUtils.TruncateAt.END);
                    contentView.setBTText(sb.toString().trim());
                } else {
                    contentView.setText("");
                }
            }

            // Stored and sized for the thumb listener, even though the picture view is hidden just
            // below.
            if (null != msgIdeaQuestion.answerPhoto) {
                commentPhoto = msgIdeaQuestion.answerPhoto;
                commentPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                commentPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
            }
            // The answer row never shows its picture, whatever answerPhoto holds.
            BTViewUtils.setViewGone(commentPicView);
        }
    }

    /**
     * Image-loader callback for the comment picture; loadResult ignores the source flag and passes
     * only the bitmap on to setCommentThumb.
     */
    private SimpleITarget<Bitmap> commentTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int from) {
            onResult(result, from);
        }

        public void onResult(Bitmap resource, int from) {
            setCommentThumb(resource);
        }
    };

    /**
     * Returns the same target object on every call, so a request for a recycled row writes into
     * this view's current picture.
     */
    public ITarget<Bitmap> getCommentTarget() {
        return commentTarget;
    }

    /**
     * Does nothing if called before inflation found the picture view.
     */
    public void setCommentThumb(Bitmap bmp) {
        ImageView iv = commentPicView;
        if (null == iv) return;
        if (null == bmp) {
            // A missing bitmap becomes a solid light-gray placeholder, so a recycled row does not
            // keep the previous row's picture.
            iv.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            iv.setImageBitmap(bmp);
        }
    }

    /**
     * Image-loader callback for the avatar; like commentTarget, it ignores the source flag.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int from) {
            onResult(result, from);
        }

        public void onResult(Bitmap resource, int from) {
            setAvatar(resource);
        }
    };

    public ITarget<Bitmap> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * A null bitmap falls back to a default avatar chosen by gender. Each bind with a non-null
     * item sets gender to null, so the empty-gender branch of getDefaultAvatar is the one used.
     */
    public void setAvatar(Bitmap bmp) {
        ImageView iv = avatarView;
        if (null == iv) return;
        if (null == bmp) {
            iv.setImageBitmap(getDefaultAvatar(gender));
        } else {
            iv.setImageBitmap(bmp);
        }
    }

    /**
     * Returns a cached default bitmap, decoding the drawable again if the soft reference was never
     * set, was cleared or holds a recycled bitmap. A non-empty gender for which Utils.isMan is
     * true gets the male image; any other value, including empty or null, gets the female image.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap bmp;
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                // Checks the cached bitmap for recycling too, since setImageBitmap with a recycled
                // bitmap would fail at draw time.
                if (defaultMaleAvatarRef == null || defaultMaleAvatarRef.get() == null || defaultMaleAvatarRef.get().isRecycled()) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    defaultMaleAvatarRef = new SoftReference<Bitmap>(bmp);
                } else {
                    bmp = defaultMaleAvatarRef.get();
                }
            } else {
                if (defaultFemaleAvatarRef == null || defaultFemaleAvatarRef.get() == null || defaultFemaleAvatarRef.get().isRecycled()) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    defaultFemaleAvatarRef = new SoftReference<Bitmap>(bmp);
                } else {
                    bmp = defaultFemaleAvatarRef.get();
                }
            }
        } else {
            // Empty gender shares the female cache with the non-male branch, so at most one female
            // bitmap is held.
            if (defaultFemaleAvatarRef == null || defaultFemaleAvatarRef.get() == null || defaultFemaleAvatarRef.get().isRecycled()) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                defaultFemaleAvatarRef = new SoftReference<Bitmap>(bmp);
            } else {
                bmp = defaultFemaleAvatarRef.get();
            }
        }
        return bmp;
    }

    /**
     * Clears only the ids that route reply taps, plus replyPrefix. userId, replyText, replyRid,
     * the secrets and commentPhoto keep their old values until an overload assigns them.
     */
    private void resetIds() {
        ideaId = 0;
        commentId = 0;
        replyId = 0;
        replyUserId = 0;
        replyPrefix = "";
    }

    /**
     * Called by the content text view for a clickable span. Only one share tag is tracked, so any
     * other span id is ignored.
     */
    @Override
    public void onSpanClick(long id) {
        // Requires a matching id and a non-empty name, so a default shareTagId of 0 with no name
        // never fires the listener.
        if (null != shareTagClickListener && id == shareTagId && !TextUtils.isEmpty(shareTagName)) {
            shareTagClickListener.onShareTagClick(shareTagName, shareTagExtra);
        }
    }
}

/*
 * Renders the body of a community message: a post preview, a coloured text line naming who replied
 * and what they wrote, and an optional comment picture. Each setInfo overload stores the question
 * id, answer id and secret, passes the item to the post preview and rebuilds the text line. Every
 * overload also switches the post preview click to the answer detail callback. Two image loader
 * targets, created with the view, feed bitmaps back into setPostPic and setCommentPic. setPostPic
 * uses hasInfo, set by any setInfo call, to pick a default picture when loading yields null.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.babytime.util.CommunityUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class CommunityMsgReplyInfoView extends RelativeLayout {
    private MonitorTextView replyInfoText;
    private ImageView replyPic;
    private CommunityMsgPostInfoView postInfoView;
    private CommunityMsgPostInfoView.OnPostDetailClickListener postDetailClickListener;
    private CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener thumbClickListener;
    private FileItem commentPhotoItem;
    private long postId;
    /**
     * Set by every setInfo call, even one with a null item; lets setPostPic fall back to the
     * default drawable for a null bitmap.
     */
    private boolean hasInfo;
    private long questionId;
    private long answerId;
    private String questionSecret;
    // 1: clicking the post view opens the answer detail
    private int clickMode = 0;

    public CommunityMsgReplyInfoView(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        replyInfoText = (MonitorTextView) findViewById(R.id.reply_info);
        replyPic = (ImageView) findViewById(R.id.reply_pic);
        postInfoView = (CommunityMsgPostInfoView) findViewById(R.id.post_view);

        // Click routing reads clickMode at click time, so the latest setInfo decides the target:
        // mode 1 passes the stored question id, answer id and secret, and any other mode passes
        // postId.
        postInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickMode == 1) {
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onAnswerDetailClick(questionId, answerId, questionSecret);
                    }
                } else {
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onPostDetailClick(postId);
                    }
                }
            }
        });
        // The thumbnail callback receives commentPhotoItem as last stored by a setInfo call whose
        // item had a comment photo.
        replyPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbClickListener != null) {
                    thumbClickListener.onMsgThumbClick(commentPhotoItem);
                }
            }
        });
    }

    public void setOnPostDetailClickListener(CommunityMsgPostInfoView.OnPostDetailClickListener postDetailClickListener) {
        this.postDetailClickListener = postDetailClickListener;
    }

    public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener thumbClickListener) {
        this.thumbClickListener = thumbClickListener;
    }

    public void setInfo(MsgIdeaLikeCommentItem item) {
        // hasInfo and clickMode are set before the null check, so even a null item switches the
        // view to answer detail clicks and default post pictures.
        hasInfo = true;
        clickMode = 1;
        if (item == null) {
            return;
        }
        questionId = item.qid;
        answerId = item.aid;
        questionSecret = item.qSecret;
        postInfoView.setInfo(item);

        String postInfoContent = "";
        String userName = "";

        if (item.commentUserName != null) {
            userName = item.commentUserName;
        }
        //回复帖子上的图
        if (item.commentPhoto != null) {
            // The item's own FileItem is given the thumbnail size from dimension resources, so the
            // click listener later receives it with displayWidth and displayHeight filled in.
            this.commentPhotoItem = item.commentPhoto;
            this.commentPhotoItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
            this.commentPhotoItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
            replyPic.setVisibility(View.VISIBLE);
        } else {
            replyPic.setVisibility(View.GONE);
        }

        //构造回复的用户名
        if (item.quid == item.commentUid) {
            // When the commenter is the question's author (quid equals commentUid), the marker
            // string is appended to the name, ahead of the separator added next.
            userName += getResources().getString(R.string.str_idea_vector);
        }
        postInfoContent += userName;
        postInfoContent += getResources().getString(R.string.str_community_maohao);
        //构造回复的内容
        StringBuilder contentBuilder = new StringBuilder();
        String content = (item.commentContent != null ? item.commentContent : "");
        contentBuilder.append(content);

        // A deleted comment discards its text and picture and shows the two resource strings
        // instead; this runs after the picture visibility above, so it takes precedence.
        if (item.isCommentDeleted) {
            replyPic.setVisibility(View.GONE);
            // 评论已删除时，显示已删除
            contentBuilder.setLength(0);
            contentBuilder.append(getResources().getString(R.string.aite)).append(getResources().getString(R.string.str_community_msg_deleted));
        }

        if (!TextUtils.isEmpty(contentBuilder)) {
            // rxp1End is measured before the content is added, so the coloured span covers only
            // name, marker and separator; for example a 3-character name with a 1-character
            // separator gives the span [0, 4). The emptiness check runs before trim, so
            // whitespace-only content still shows the prefix alone.
            int rxp1End = postInfoContent.length();
            postInfoContent += contentBuilder.toString().trim();
            //组成整个spannable
            SpannableString span = new SpannableString(postInfoContent);
            span.setSpan(new ForegroundColorSpan(0xff646464), 0, rxp1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyInfoText.setBTText(span);
            replyInfoText.setVisibility(View.VISIBLE);
            // Both branches set the line spacing, so a reused view never keeps the other case's
            // value; deleted text is also passed to CommunityUtils.fitTextView.
            if (item.isCommentDeleted) {
                replyInfoText.setLineSpacing(0, 1f);
                CommunityUtils.fitTextView(getContext(), replyInfoText, true);
            } else {
                replyInfoText.setLineSpacing(0, 1.2f);
            }
        } else {
            replyInfoText.setText("");
            replyInfoText.setVisibility(View.GONE);
        }

    }

    /**
     * Same steps as the MsgIdeaLikeCommentItem overload, read from this item's fields of the same
     * names.
     */
    public void setInfo(MsgIdeaReply2CommentItem item) {
        hasInfo = true;
        clickMode = 1;
        if (item == null) {
            return;
        }
        questionId = item.qid;
        answerId = item.aid;
        questionSecret = item.qSecret;
        postInfoView.setInfo(item);

        String postInfoContent = "";
        String userName = "";

        if (item.commentUserName != null) {
            userName = item.commentUserName;
        }
        //回复帖子上的图
        if (item.commentPhoto != null) {
            this.commentPhotoItem = item.commentPhoto;
            this.commentPhotoItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
            this.commentPhotoItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
            replyPic.setVisibility(View.VISIBLE);
        } else {
            replyPic.setVisibility(View.GONE);
        }

        //构造回复的用户名
        if (item.quid == item.commentUid) {
            userName += getResources().getString(R.string.str_idea_vector);
        }
        postInfoContent += userName;
        postInfoContent += getResources().getString(R.string.str_community_maohao);
        //构造回复的内容
        StringBuilder contentBuilder = new StringBuilder();
        String content = (item.commentContent != null ? item.commentContent : "");
        contentBuilder.append(content);

        if (item.isCommentDeleted) {
            replyPic.setVisibility(View.GONE);
            // 评论已删除时，显示已删除
            contentBuilder.setLength(0);
            contentBuilder.append(getResources().getString(R.string.aite)).append(getResources().getString(R.string.str_community_msg_deleted));
        }

        if (!TextUtils.isEmpty(contentBuilder)) {
            int rxp1End = postInfoContent.length();
            postInfoContent += contentBuilder.toString().trim();
            //组成整个spannable
            SpannableString span = new SpannableString(postInfoContent);
            span.setSpan(new ForegroundColorSpan(0xff646464), 0, rxp1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyInfoText.setBTText(span);
            replyInfoText.setVisibility(View.VISIBLE);
            if (item.isCommentDeleted) {
                replyInfoText.setLineSpacing(0, 1f);
                CommunityUtils.fitTextView(getContext(), replyInfoText, true);
            } else {
                replyInfoText.setLineSpacing(0, 1.2f);
            }

        } else {
            replyInfoText.setText("");
            replyInfoText.setVisibility(View.GONE);
        }

    }

    public void setInfo(MsgIdeaReply2ReplyItem item) {
        hasInfo = true;
        clickMode = 1;
        if (item == null) {
            return;
        }
        questionId = item.qid;
        answerId = item.aid;
        questionSecret = item.qSecret;
        this.postInfoView.setInfo(item);

        // Reply-to-reply messages never show a comment picture.
        replyPic.setVisibility(View.GONE);
        //在有的用户没有名字的情况下使用的占位
        String no_name_user = getResources().getString(R.string.str_space_help);
        String replyUserName = "";
        String replyToReplyUserName = "";
        // 当被回复的是楼主，在楼主后面加上楼主
        if (item.quid == item.replyToUid) {
            replyUserName = item.replyToUserName + getResources().getString(R.string.str_idea_vector);
        } else {
            replyUserName = item.replyToUserName;
        }
        if (item.quid == item.replyUid) {
            replyToReplyUserName = item.replyToReplyToUserName + getResources().getString(R.string.str_idea_vector) + getResources().getString(R.string.str_community_maohao);
        } else {
            replyToReplyUserName = item.replyToReplyToUserName + getResources().getString(R.string.str_community_maohao);
        }
        String replyText, replyToReplyText;
        replyText = getResources().getString(R.string.str_msg_reply_replied);

        replyToReplyText = item.replyToContent;
        //当被回复的用户昵称为空的时候
        if (TextUtils.isEmpty(replyUserName)) {
            // Empty names are replaced before the span offsets are measured, so the offsets
            // include the placeholder text.
            replyUserName = no_name_user + no_name_user;
        }
        if (TextUtils.isEmpty(replyToReplyUserName)) {
            replyToReplyUserName = no_name_user + no_name_user;
        }
        //当被回复的内容已经被删除了
        if (item.isReplyToDeleted) {
            // Deleted target content is shown as the two resource strings, which also replaces a
            // null replyToContent so the line still displays.
            replyToReplyText = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
        }

        if (!TextUtils.isEmpty(replyToReplyText)) {
            // The text is the first name, the replied word, the second name, then the content. The
            // offsets come from the untrimmed parts and only the content is trimmed, so they stay
            // valid. For example, lengths 4, 2 and 5 give spans [0,4) and [6,11) in one colour and
            // [4,6) in another, with the content uncoloured from 11 on.
            String postInfoContent = replyUserName + replyText + replyToReplyUserName + replyToReplyText.trim();
            int rxp1End = replyUserName.length();
            int rxp2Begin = replyUserName.length() + replyText.length();
            int rxp2End = replyUserName.length() + replyText.length() + replyToReplyUserName.length();
            SpannableString span = new SpannableString(postInfoContent);
            span.setSpan(new ForegroundColorSpan(0xff646464), 0, rxp1End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            span.setSpan(new ForegroundColorSpan(0xff323232), rxp1End, rxp2Begin, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            span.setSpan(new ForegroundColorSpan(0xff646464), rxp2Begin, rxp2End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            replyInfoText.setBTText(span);
            replyInfoText.setVisibility(View.VISIBLE);
            if (item.isReplyToDeleted) {
                replyInfoText.setLineSpacing(0, 1f);
                CommunityUtils.fitTextView(getContext(), replyInfoText, true);
            } else {
                replyInfoText.setLineSpacing(0, 1.2f);
            }
        } else {
            // Empty content clears the text but leaves its visibility as set by an earlier call.
            replyInfoText.setText("");
        }

    }

    /**
     * Returns the single target instance held by the view, so an image loader delivers post
     * pictures through setPostPic.
     */
    public ITarget<Bitmap> getPostPicTarget() {
        return postPicTarget;
    }

    public void setPostPic(Bitmap bmp) {
        if (postInfoView != null) {
            // A null bitmap becomes the default drawable only once a setInfo call has run; before
            // that, null is passed through to setPostThumb.
            if (hasInfo && bmp == null) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_idea_msg_default_pic);
            }
            postInfoView.setPostThumb(bmp);
        }
    }

    /**
     * Created as an instance field, so every getPostPicTarget call returns the same object; the
     * load status is ignored and only the bitmap is forwarded.
     */
    private SimpleITarget<Bitmap> postPicTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap data, int status) {
            onPostPicResult(data, status);
        }

        public void onPostPicResult(Bitmap target, int status) {
            setPostPic(target);
        }
    };

    public ITarget<Bitmap> getCommentPic() {
        return commentPicTarget;
    }

    public void setCommentPic(Bitmap bmp) {
        if (replyPic == null) {
            return;
        }
        // A null bitmap shows a flat colour drawable instead of the previous image.
        if (bmp == null) {
            replyPic.setImageDrawable(new ColorDrawable(0xffeeeeee));
            return;
        }
        replyPic.setImageBitmap(bmp);
    }

    /**
     * Like postPicTarget, forwards each loaded bitmap to setCommentPic and ignores the status.
     */
    private SimpleITarget<Bitmap> commentPicTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap data, int status) {
            onCommentPicResult(data, status);
        }

        public void onCommentPicResult(Bitmap target, int status) {
            setCommentPic(target);
        }
    };
}

/*
 * Renders the question or answer that a community message refers to, as a title line, a content
 * line and an optional thumbnail. There are six setInfo overloads, one per message item type, and
 * all fill the same views. Five of them show the answer author and answer content and use the
 * answer photo. The MsgIdeaAnswerItem overload shows the question description and question photo
 * instead. setInfo only sizes the photo item and shows or hides the thumbnail area; postPic gets a
 * bitmap later through setPostThumb or postThumbTarget. Any setInfo call sets hasInfo, which
 * changes how a missing bitmap is drawn.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.IDeaMgr;
import com.dw.babytime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.babytime.util.BTViewUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class CommunityMsgPostInfoView extends RelativeLayout {
    private MonitorTextView displayNameTv;
    private MonitorTextView contentTv;
    private View thumbLayout;
    private ImageView postPic;
    private ImageView videoFlag;

    /**
     * Starts false and is set true by every setInfo overload. Nothing here resets it, so once data
     * has been bound, a null thumbnail shows the default picture instead of a grey fill.
     */
    private boolean hasInfo = false;

    public CommunityMsgPostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        displayNameTv = (MonitorTextView) findViewById(R.id.post_display_name);
        contentTv = (MonitorTextView) findViewById(R.id.content_tv);
        thumbLayout = findViewById(R.id.thumb_ll);
        postPic = (ImageView) findViewById(R.id.post_pic);
        videoFlag = (ImageView) findViewById(R.id.video_flag);
    }

//回复回复的消息
    public void setInfo(MsgIdeaReply2ReplyItem mAItem) {
        // Set before the null check, so even a null item switches null thumbnails to the default
        // picture.
        hasInfo = true;
        if (mAItem != null) {
            String qTitle = mAItem.questionTitle;
            if (!TextUtils.isEmpty(qTitle)) {
                displayNameTv.setBTTextSmall(qTitle);
            } else {
                displayNameTv.setText("");
            }
            // Clears any left, top, right or bottom icons so a reused view shows the title alone.
            displayNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // A deleted answer shows nothing: the text is cleared and the view is hidden, so old
            // content from a reused row cannot remain.
            if (IDeaMgr.isDeleted(mAItem.answerStatus)) {
                contentTv.setText("");
                BTViewUtils.setViewGone(contentTv);
            } else {
                BTViewUtils.setViewVisible(contentTv);
                // Author "Li" and content "Hi" give "Li", then the separator resource, then "Hi",
                // trimmed at both ends. With no author there is no separator. If both are empty,
                // the view stays visible with empty text.
                StringBuilder content = new StringBuilder(mAItem.answerUserName != null ? mAItem.answerUserName : "");
                if (!TextUtils.isEmpty(content)) {
                    content.append(getContext().getResources().getString(R.string.str_community_maohao));
                }
                if (!TextUtils.isEmpty(mAItem.answerContent)) {
                    content.append(mAItem.answerContent);
                }
                contentTv.setBTTextSmaller(content.toString().trim());
            }

            // Writes the target display size into the item's FileItem, which changes the passed
            // item. It only shows the thumbnail area; postPic keeps its current image until
            // setPostThumb runs.
            if (mAItem.answerPhoto != null) {
                FileItem fileItem = mAItem.answerPhoto;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                // With no photo, the default picture is set as well as hiding the area. A later
                // null bitmap shows the same picture because hasInfo is now true.
                postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            // Every overload hides the video marker; none of them shows it.
            videoFlag.setVisibility(View.GONE);
        }
    }

//回复评论的消息
    public void setInfo(MsgIdeaReply2CommentItem mAItem) {
        // Same title, content and photo handling as the reply-to-reply overload, applied to a
        // reply-to-comment item's question and answer fields.
        hasInfo = true;
        if (mAItem != null) {
            String qTitle = mAItem.questionTitle;
            if (!TextUtils.isEmpty(qTitle)) {
                displayNameTv.setBTTextSmall(qTitle);
            } else {
                displayNameTv.setText("");
            }
            displayNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (IDeaMgr.isDeleted(mAItem.answerStatus)) {
                contentTv.setText("");
                BTViewUtils.setViewGone(contentTv);
            } else {
                BTViewUtils.setViewVisible(contentTv);
                StringBuilder content = new StringBuilder(mAItem.answerUserName != null ? mAItem.answerUserName : "");
                if (!TextUtils.isEmpty(content)) {
                    content.append(getContext().getResources().getString(R.string.str_community_maohao));
                }
                if (!TextUtils.isEmpty(mAItem.answerContent)) {
                    content.append(mAItem.answerContent);
                }
                contentTv.setBTTextSmaller(content.toString().trim());
            }

            if (mAItem.answerPhoto != null) {
                FileItem fileItem = mAItem.answerPhoto;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlag.setVisibility(View.GONE);
        }
    }

//赞回复的消息
    public void setInfo(MsgIdeaLikeAnswerItem mAItem) {
        // Same handling as the other answer-based overloads, applied to a like-on-answer item.
        hasInfo = true;
        if (mAItem != null) {
            String qTitle = mAItem.questionTitle;
            if (!TextUtils.isEmpty(qTitle)) {
                displayNameTv.setBTTextSmall(qTitle);
            } else {
                displayNameTv.setText("");
            }
            displayNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (IDeaMgr.isDeleted(mAItem.answerStatus)) {
                contentTv.setText("");
                BTViewUtils.setViewGone(contentTv);
            } else {
                BTViewUtils.setViewVisible(contentTv);
                StringBuilder content = new StringBuilder(mAItem.answerUserName != null ? mAItem.answerUserName : "");
                if (!TextUtils.isEmpty(content)) {
                    content.append(getContext().getResources().getString(R.string.str_community_maohao));
                }
                if (!TextUtils.isEmpty(mAItem.answerContent)) {
                    content.append(mAItem.answerContent);
                }
                contentTv.setBTTextSmaller(content.toString().trim());
            }

            if (mAItem.answerPhoto != null) {
                FileItem fileItem = mAItem.answerPhoto;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlag.setVisibility(View.GONE);
        }
    }

//赞评论的消息
    public void setInfo(MsgIdeaLikeCommentItem mAItem) {
        // Same handling again, for a like-on-comment item, reading its answer fields.
        hasInfo = true;
        if (mAItem != null) {
            String qTitle = mAItem.questionTitle;
            if (!TextUtils.isEmpty(qTitle)) {
                displayNameTv.setBTTextSmall(qTitle);
            } else {
                displayNameTv.setText("");
            }
            displayNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (IDeaMgr.isDeleted(mAItem.answerStatus)) {
                contentTv.setText("");
                BTViewUtils.setViewGone(contentTv);
            } else {
                BTViewUtils.setViewVisible(contentTv);
                StringBuilder content = new StringBuilder(mAItem.answerUserName != null ? mAItem.answerUserName : "");
                if (!TextUtils.isEmpty(content)) {
                    content.append(getContext().getResources().getString(R.string.str_community_maohao));
                }
                if (!TextUtils.isEmpty(mAItem.answerContent)) {
                    content.append(mAItem.answerContent);
                }
                contentTv.setBTTextSmaller(content.toString().trim());
            }

            if (mAItem.answerPhoto != null) {
                FileItem fileItem = mAItem.answerPhoto;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlag.setVisibility(View.GONE);
        }
    }

//评论回复
    public void setInfo(MsgIdeaCommentItem mAItem) {
        hasInfo = true;
        if (mAItem != null) {
            String qTitle = mAItem.questionTitle;
            if (!TextUtils.isEmpty(qTitle)) {
                displayNameTv.setBTTextSmall(qTitle);
            } else {
                displayNameTv.setText("");
            }
            displayNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // Here the author text is built before the deleted check, but it is used only in the
            // visible branch, so the result matches the other answer-based overloads.
            StringBuilder content = new StringBuilder(mAItem.answerUserName == null ? "" : mAItem.answerUserName);
            if (IDeaMgr.isDeleted(mAItem.answerStatus)) {
                contentTv.setText("");
                BTViewUtils.setViewGone(contentTv);
            } else {
                BTViewUtils.setViewVisible(contentTv);
                if (!TextUtils.isEmpty(content)) {
                    content.append(getContext().getResources().getString(R.string.str_community_maohao));
                }
                if (!TextUtils.isEmpty(mAItem.answerContent)) {
                    content.append(mAItem.answerContent);
                }
                contentTv.setBTTextSmaller(content.toString().trim());
            }

            if (mAItem.answerPhoto != null) {
                FileItem fileItem = mAItem.answerPhoto;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlag.setVisibility(View.GONE);
        }
    }

//消息相关答复
    public void setInfo(MsgIdeaAnswerItem mAItem) {
        hasInfo = true;
        if (mAItem != null) {
            String qTitle = mAItem.questionTitle;
            if (!TextUtils.isEmpty(qTitle)) {
                displayNameTv.setBTTextSmall(qTitle);
            } else {
                displayNameTv.setText("");
            }
            displayNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // Shows the question description rather than an answer. Null or empty hides and clears
            // the view. Whitespace alone still counts as non-empty and shows blank text after
            // trimming. No author prefix is added.
            StringBuilder content = new StringBuilder(mAItem.questionDes == null ? "" : mAItem.questionDes);
            if (!TextUtils.isEmpty(content)) {
                BTViewUtils.setViewVisible(contentTv);
                contentTv.setBTTextSmaller(content.toString().trim());
            } else {
                BTViewUtils.setViewGone(contentTv);
                contentTv.setText("");
            }

            // Uses the question photo instead of an answer photo, with the same sizing and
            // show-or-hide rules.
            if (mAItem.questionPhoto != null) {
                FileItem fileItem = mAItem.questionPhoto;
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Loader callback that passes each result straight to setPostThumb, so loaded bitmaps follow
     * the same null and hasInfo rules as direct calls.
     */
    private SimpleITarget<Bitmap> postThumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resourceImages, int position) {
            onThumbResult(resourceImages, position);
        }

        public void onThumbResult(Bitmap bm, int position) {
            setPostThumb(bm);
        }
    };

    public ITarget<Bitmap> getPostThumbTarget() {
        return postThumbTarget;
    }

    /**
     * Ignored before inflation. A null bitmap after any setInfo shows the default picture. Before
     * any setInfo, it shows an opaque light-grey fill (ARGB 0xffeeeeee). A non-null bitmap is
     * shown as is.
     */
    public void setPostThumb(Bitmap bitmap) {
        if (postPic == null) {
            return;
        }
        if (bitmap == null) {
            if (hasInfo) {
                postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
            } else {
                postPic.setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        } else {
            postPic.setImageBitmap(bitmap);
        }
    }

    /**
     * onPostDetailClick receives a post id; onAnswerDetailClick receives question id, answer id
     * and the question's qSecret string.
     */
    public interface OnPostDetailClickListener {
        void onPostDetailClick(long postId);

        void onAnswerDetailClick(long questionId, long answerId, String qSecret);
    }

    public interface OnQuestionDetailClickListener {
        void onQuestionDetailClick(long questionId);
    }
}

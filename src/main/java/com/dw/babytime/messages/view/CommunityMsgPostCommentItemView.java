/*
 * Builds a community message row from two parts: a user-info part and a post-info part. It mostly
 * forwards listeners, bitmaps and image targets to those child views. Each setInfo overload
 * records ids and then replaces the post part's click handler, so a tap opens either a question
 * detail or an answer detail. onFinishInflate installs a default post-detail handler, and
 * resetPostClickListener puts it back. The click handlers read the stored ids and listeners when
 * tapped, so listeners may be set before or after setInfo.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.babytime.R;
import com.dw.babytime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.babytime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.core.imageloader.request.target.ITarget;

public class CommunityMsgPostCommentItemView extends LinearLayout {
    private CommunityMsgUserInfoView userInfoView;
    private CommunityMsgPostInfoView postInfoView;

    private CommunityMsgPostInfoView.OnPostDetailClickListener postDetailListener;
    private CommunityMsgPostInfoView.OnQuestionDetailClickListener questionDetailListener;


    /**
     * Written by the setInfo overloads and read only inside click handlers, so a tap always
     * reports the ids from the most recent setInfo call on this row.
     */
    private long questionId;
    private long answerId;
    private long postId;

    public CommunityMsgPostCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPostDetailClickListener (CommunityMsgPostInfoView.OnPostDetailClickListener listener) {
        this.postDetailListener = listener;
    }

    public void setOnQuestionDetailClickListener(CommunityMsgPostInfoView.OnQuestionDetailClickListener listener) {
        this.questionDetailListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userInfoView = (CommunityMsgUserInfoView) findViewById(R.id.user_view);
        postInfoView = (CommunityMsgPostInfoView) findViewById(R.id.post_view);
        // Default tap behaviour: open the post detail for postId. It stays in place until a
        // setInfo overload replaces it.
        postInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postDetailListener != null) {
                    postDetailListener.onPostDetailClick(postId);
                }
            }
        });
    }

    /**
     * Each setInfo overload overwrites the post view's click handler. A row that is reused for a
     * plain post must call this, or it would keep opening a question or answer. Does nothing
     * before inflation.
     */
    public void resetPostClickListener() {
        if (postInfoView != null) {
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (postDetailListener != null) {
                        postDetailListener.onPostDetailClick(postId);
                    }
                }
            });
        }
    }

    /**
     * Only forwards to the user-info part. If called before onFinishInflate has found that part,
     * the listener is silently dropped.
     */
    public void setIdeaMsgReplyClickListener(CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener listener){
        if(userInfoView != null){
            userInfoView.setIdeaMsgReplyClickListener(listener);
        }
    }

    public void setOnShareTagClickListener(CommunityMsgUserInfoView.OnShareTagClickListener listener){
        if(userInfoView != null){
            userInfoView.setOnShareTagClickListener(listener);
        }
    }

    public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener listener){
        if(userInfoView != null){
            userInfoView.setOnCommunityMsgThumbClickListener(listener);
        }
    }

    /**
     * Unlike the other overloads, this one leaves answerId at its previous value. A tap goes to
     * questionDetailListener with only the question id. postInfoView and userInfoView are used
     * without null checks, so call this only after inflation.
     */
    public void setInfo(final MsgIdeaAnswerItem item) {
        if (item != null) {
            this.questionId = item.qid;
            postInfoView.setInfo(item);
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (questionDetailListener != null) {
                        questionDetailListener.onQuestionDetailClick(questionId);
                    }
                }
            });
            userInfoView.setInfo(item);
        }
    }

    /**
     * The tap reports question id, answer id and the item's qSecret. qSecret is read from the
     * captured item at click time.
     */
    public void setInfo(final MsgIdeaLikeAnswerItem item) {
        if (item != null) {
            this.questionId = item.qid;
            this.answerId = item.aid;
            postInfoView.setInfo(item);
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (postDetailListener != null) {
                        postDetailListener.onAnswerDetailClick(questionId, answerId, item.qSecret);
                    }
                }
            });
            userInfoView.setInfo(item);
        }
    }

    /**
     * Same tap routing as the like-answer overload, driven by a comment item's question id, answer
     * id and qSecret.
     */
    public void setInfo(final MsgIdeaCommentItem item) {
        if (item != null) {
            this.questionId = item.qid;
            this.answerId = item.aid;
            postInfoView.setInfo(item);
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (postDetailListener != null) {
                        postDetailListener.onAnswerDetailClick(questionId, answerId, item.qSecret);
                    }
                }
            });
            userInfoView.setInfo(item);
        }
    }

    public void setListener(CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener listener) {
        if (userInfoView != null) {
            userInfoView.setOnCommunityMsgAvatarClickListener(listener);
        }
    }

    /**
     * Sets the avatar bitmap directly, for callers that already hold it. getAvatar instead hands
     * out a target for the loader to fill.
     */
    public void setAvatar(Bitmap bitmap) {
        if (userInfoView != null) {
            userInfoView.setAvatar(bitmap);
        }
    }

    /**
     * Returns null before inflation, so callers must check before passing the target to an image
     * load.
     */
    public ITarget<Bitmap> getAvatar() {
        if (userInfoView != null) {
            return userInfoView.getAvatarTarget();
        }
        return null;
    }

    /**
     * Comment thumbnails live in the user-info part; the post thumbnail lives in the post-info
     * part.
     */
    public void setCommentPic(Bitmap bm) {
        if (userInfoView != null) {
            userInfoView.setCommentThumb(bm);
        }
    }

    public ITarget<Bitmap> getCommentPic() {
        if (userInfoView != null) {
            return userInfoView.getCommentTarget();
        }
        return null;
    }

    public void setPostPic(Bitmap bm) {
        if (postInfoView != null) {
            postInfoView.setPostThumb(bm);
        }
    }

    /**
     * Returns the post part's own target, whose results go through its setPostThumb rules. Returns
     * null before inflation.
     */
    public ITarget<Bitmap> getPostPic() {
        if (postInfoView != null) {
            return postInfoView.getPostThumbTarget();
        }
        return null;
    }
}

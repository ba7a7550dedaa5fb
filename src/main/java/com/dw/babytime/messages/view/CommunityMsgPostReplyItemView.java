/*
 * Composes one message row from a user info child and a reply info child, and forwards data, click
 * listeners and image loader targets to them. The children are looked up by id once the layout is
 * inflated. Each setInfo overload hands the same item to both children, so the user header and the
 * reply body show the same message. The children exist only after onFinishInflate, so the setInfo
 * overloads must be called after inflation; before it, the listener and image methods do nothing
 * or return null.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dw.babytime.R;
import com.dw.babytime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.babytime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.core.imageloader.request.target.ITarget;

public class CommunityMsgPostReplyItemView extends LinearLayout {
    private CommunityMsgUserInfoView mUserInfoView;
    private CommunityMsgReplyInfoView mReplyInfoView;

    public CommunityMsgPostReplyItemView(Context context,
                                         AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are resolved here rather than in the constructor because XML children are
        // attached only once inflation finishes.
        mUserInfoView = findViewById(R.id.user_view);
        mReplyInfoView = findViewById(R.id.post_reply_view);
    }

    /**
     * A null item returns before either child is touched, so both keep their previous content.
     */
    public void setInfo(MsgIdeaLikeCommentItem item) {
        if (item == null) {
            return;
        }
        mUserInfoView.setInfo(item);
        mReplyInfoView.setInfo(item);
    }

    public void setListener(CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener listener) {
        if (mUserInfoView != null) {
            mUserInfoView.setOnCommunityMsgAvatarClickListener(listener);
        }
    }

    public void setOnPostDetailClickListener(CommunityMsgPostInfoView.OnPostDetailClickListener listener) {
        if (mReplyInfoView != null) {
            mReplyInfoView.setOnPostDetailClickListener(listener);
        }
    }

    /**
     * The thumb listener type belongs to the user info view, but it is routed to the reply info
     * view, whose comment picture click invokes it.
     */
    public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener listener) {
        if (mReplyInfoView != null) {
            mReplyInfoView.setOnCommunityMsgThumbClickListener(listener);
        }
    }

    public void setIdeaMsgReplyClickListener(CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener listener) {
        if (mUserInfoView != null) {
            mUserInfoView.setIdeaMsgReplyClickListener(listener);
        }
    }

    /**
     * Returns the child's image loader target so a loader can deliver the avatar bitmap straight
     * into the user view; returns null before inflation.
     */
    public ITarget<Bitmap> getAvatar() {
        if (mUserInfoView != null) {
            return mUserInfoView.getAvatarTarget();
        }
        return null;
    }

    public void setAvatar(Bitmap bmp) {
        if (mUserInfoView != null) {
            mUserInfoView.setAvatar(bmp);
        }
    }

    public ITarget<Bitmap> getPostPic() {
        if (mReplyInfoView != null) {
            return mReplyInfoView.getPostPicTarget();
        }
        return null;
    }

    public void setPostPic(Bitmap bmp) {
        if (mReplyInfoView != null) {
            mReplyInfoView.setPostPic(bmp);
        }
    }

    public ITarget<Bitmap> getCommentPic() {
        if (mReplyInfoView != null) {
            return mReplyInfoView.getCommentPic();
        }
        return null;
    }

    public void setCommentPic(Bitmap bmp) {
        if (mReplyInfoView != null) {
            mReplyInfoView.setCommentPic(bmp);
        }
    }

    public void setInfo(MsgIdeaReply2CommentItem item) {
        if (item == null) {
            return;
        }
        mUserInfoView.setInfo(item);
        mReplyInfoView.setInfo(item);
    }

    public void setInfo(MsgIdeaReply2ReplyItem item) {
        if (item == null) {
            return;
        }
        mUserInfoView.setInfo(item);
        mReplyInfoView.setInfo(item);
    }
}

/*
 * Binds one comment row in a recycler list. The row view becomes the comment view only when it is
 * an IdeaCommentItemView. Otherwise every later call does nothing, whether it sets the listener,
 * the info, the avatar or the thumbnail. Loaded images arrive through two held bitmap targets,
 * which forward each result into the view.
 */
package com.dw.babytime.goodidea.answer;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.babytime.goodidea.comment.CommentItem;
import com.dw.babytime.goodidea.comment.IdeaCommentItemView;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class CommentHolder extends BaseRecyclerHolder {

    /**
     * Null when the row view passed in is not an IdeaCommentItemView, which is why each method
     * checks it first.
     */
    private IdeaCommentItemView commentView;

    public CommentHolder(final View itemView) {
        super(itemView);
        if (itemView instanceof IdeaCommentItemView) {
            commentView = (IdeaCommentItemView) itemView;
        }
    }

    public void setListener(IdeaCommentItemView.OnCommentOperListener listener) {
        if (commentView != null) {
            commentView.setOnCommentOperListener(listener);
        }
    }

    public void setInfo(CommentItem item) {
        if (item != null && commentView != null) {
            commentView.setInfo(item, false);
        }
    }

    /**
     * Kept as a field so that every call to getAvatar returns the same target instance. The
     * request code is passed along but not used.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestCode) {
            applyAvatar(result ,requestCode);
        }

        public void applyAvatar(Bitmap bitmap, int requestCode) {
            if (commentView != null) {
                commentView.setAvatar(bitmap);
            }
        }
    };

    /**
     * Works like avatarTarget, but sends the bitmap to setThumb instead.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestCode) {
            applyThumb(result, requestCode);
        }

        public void applyThumb(Bitmap bitmap, int requestCode) {
            if (commentView != null) {
                commentView.setThumb(bitmap);
            }
        }
    };

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }
}

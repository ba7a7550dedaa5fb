/*
 * Adapts a RecyclerView row whose view is a CommunityAnswerItemView. It forwards item data, click
 * listeners and the avatar image target to that view. When the item view is null, each setter does
 * nothing and getAvatarTarget returns null.
 */
package com.dw.babytime.goodidea;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.babytime.views.recyclerview.BaseRecyclerImgHolder;
import com.dw.core.imageloader.request.target.ITarget;

public class CommunityAnswerHolder extends BaseRecyclerImgHolder {
    private CommunityAnswerItemView itemView;

    public CommunityAnswerHolder(View v) {
        super(v);

        // The cast throws ClassCastException if the row view is any other View type.
        itemView = (CommunityAnswerItemView ) v;
    }

    public void setInfo(IdeaQuestionItem item) {
        if (itemView != null) {
            itemView.setInfo(item);
        }
    }

    public void setOnQuestionViewClick(CommunityAnswerItemView.OnQuestionViewClick onQuestionViewClick) {
        if (itemView != null) {
            itemView.setOnQuestionViewClick(onQuestionViewClick);
        }
    }

    public void setOnAnswerOperationBarClick(CommunityAnswerItemView.OnAnswerOperationBarClickHelper onAnswerOperationBarClickListener) {
        if (itemView != null) {
            itemView.setOnAnswerOperationBarClick(onAnswerOperationBarClickListener);
        }
    }

	/**
	 * Callers get null here when there is no item view.
	 */
	public ITarget<Bitmap> getAvatarTarget() {
		if (itemView == null) {
			return null;
		}
		return itemView.getAvatarTarget();
	}
}

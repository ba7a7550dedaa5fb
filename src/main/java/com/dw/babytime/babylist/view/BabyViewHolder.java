/*
 * Recycler holder that keeps a typed reference to its item view only when that view is a
 * BabyItemView; otherwise the reference stays null and both binding calls do nothing.
 */
package com.dw.babytime.babylist.view;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.babytime.common.Common;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.core.imageloader.request.target.ITarget;

public class BabyViewHolder extends BaseRecyclerHolder {
    private BabyItemView babyItemView;

    public BabyViewHolder(View itemView) {
        super(itemView);
        if (itemView instanceof BabyItemView) {
            babyItemView = (BabyItemView) itemView;
        }
    }

    /**
     * Hands out the item view itself as the avatar load target, or null when the item view was of
     * another type.
     */
    public ITarget<Bitmap> getAvatarView() {

        return babyItemView;
    }

    public void setInfo(Common.BabyItem baby, boolean isShowTime, boolean isShowTaskCount, boolean isParentMode) {
        if (babyItemView != null) {
            babyItemView.setInfo(baby, isShowTime, isShowTaskCount, isParentMode);
        }
    }

    public void setBottomLineStyle(boolean bigMargin) {
        if (babyItemView != null) {
            babyItemView.setBottomLineStyle(bigMargin);
        }
    }
}

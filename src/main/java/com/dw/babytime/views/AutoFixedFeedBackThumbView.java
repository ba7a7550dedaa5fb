/*
 * Sets the base thumbnail grid up with feedback item sizes and an add-photo drawable, and pads its
 * right side so that three items plus margins span the screen width. The setFiles overloads pass
 * the lists straight to the base class update methods.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.babytime.R;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

public class AutoFixedFeedBackThumbView extends AutoFixedThumbBaseView {
    public AutoFixedFeedBackThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = getResources().getDimensionPixelSize(R.dimen.feedback_thumb_width);
        mItemWidth = getResources().getDimensionPixelSize(R.dimen.feedback_thumb_height);
        mResourceAdd = R.drawable.btn_addnew_add_photo;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int gridMargin = getResources().getDimensionPixelSize(R.dimen.feedback_grid_margin);
        int thumbPadding = getResources().getDimensionPixelSize(R.dimen.feedback_thumb_padding);
        // Right padding is screen width − 2·gridMargin − 2·thumbPadding − 3·itemWidth, e.g. 1080 −
        // 60 − 20 − 900 = 100.
        setPadding(0, 0, mScreenWidth - gridMargin * 2 - (thumbPadding * 2) - mItemWidth * 3, 0);
    }

    public void setFiles(List<String> files){
        updateList(files);
    }

    public void setFiles(List<FileItem> fileItems, List<String> files){
        updateList(files, fileItems);
    }

    /**
     * Returns width first, then height.
     */
    public int[] getSize(){
        return new int[]{mItemWidth, mItemHeight};
    }

}

/*
 * Thumbnail grid view for community posts. It uses the add-photo drawable as mResourceAdd and
 * sizes every cell as a square.
 */
package com.dw.babytime.community;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.dw.babytime.R;
import com.dw.babytime.views.AutoFixedThumbBaseView;
import com.dw.btime.dto.file.FileData;

public class CommunityFixedThumbView extends AutoFixedThumbBaseView {

    public CommunityFixedThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResourceAdd = R.drawable.btn_addnew_add_photo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Resources res = getResources();
        int imagePadding = res.getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        int mImageMargin = res.getDimensionPixelSize(R.dimen.community_post_imageview_padding);
        // Three cells per row after subtracting both dimension values twice plus a fixed 10 px.
        // For example, a width of 1080 with values 30 and 20 gives (1080 − 60 − 40 − 10) / 3 =
        // 323.
        mItemWidth = (mScreenWidth - mImageMargin * 2 - imagePadding * 2 - 5 * 2) / 3;
        mItemHeight = mItemWidth;
    }

    public int[] getSize(){
        return new int[]{mItemWidth, mItemHeight};
    }

    /**
     * Plain holder for one picked image, which may be a local path or a url plus file data.
     */
    public static class CommunityImgItem {
        public String path;
        public String url;
        public boolean isCloud = false;
        public boolean isShare = false;
        public FileData fileData;
    }
}

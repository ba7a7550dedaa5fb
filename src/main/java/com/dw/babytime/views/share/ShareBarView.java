/*
 * Builds the share panel view. It records a style and a cancel flag, and build() inflates a
 * BtShareView and fills it with a ShareConfigItem whose primary share types depend on the style.
 * The panel's share and cancel clicks are routed to an OnShareItemClick listener, and they are
 * dropped while that listener is null.
 */
package com.dw.babytime.views.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ShareBarView implements View.OnClickListener{

    private OnShareItemClick itemClickListener;
    private BtShareView shareView;
    private ShareConfigItem config;
    private int style;
    /**
     * Defaults to true, and setStyleView(int) resets it to true on every call.
     */
    private boolean canCancel = true;
    private Context context;

    public interface OnShareItemClick{

        void onShare(int shareType);
        void onCancel();

    }

    public ShareBarView(Context context) {
        this.context = context;
    }

    public ShareBarView setStyleView(int style){
        return setStyleView(style, true);
    }

    /**
     * Only stores the values; nothing is rebuilt until build() runs.
     */
    public ShareBarView setStyleView(int style, boolean canCancel){
        this.style = style;
        this.canCancel = canCancel;
        return this;
    }

    @Override
    public void onClick(View view) {

    }

    private void initShareView(){
        shareView = (BtShareView) LayoutInflater.from(context).inflate(BtShareView.getLayoutId(), null);

        ShareConfigItem.Builder builder = new ShareConfigItem.Builder().withCanCancel(canCancel);
        // A style without a case, such as IM (2), leaves the primary share types null.
        switch (this.style){

            case ShareStyle.NORMAL:

                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_NORMAL);
                break;

            case ShareStyle.COMMUNITY:
                //community
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_COMMUNITY);
                break;

            case ShareStyle.RECOMMEND:

                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_RECOMMEND);
                break;

            case ShareStyle.QBB_TIMELINE:

                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_TIMELINE);
                break;

        }

        config = builder.build();

        shareView.setInfo(config);

        // Font scale clicks are ignored; share and cancel clicks reach itemClickListener only when
        // it is set.
        shareView.setOnShareClickListener(new BtShareView.OnShareClickListener() {
            @Override
            public void onShareClick(View view, int shareType) {
                if(itemClickListener!=null){
                    itemClickListener.onShare(shareType);
                }
            }

            @Override
            public void onFontScaleClick(View view, int fontScale) {

            }

            @Override
            public void onCancelClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onCancel();
                }
            }
        });

    }


    /**
     * Inflates a new BtShareView and config on every call, so each call returns a separate view
     * built from the current style and cancel flag.
     */
    public View build(){

        initShareView();
        return shareView;
    }

    public ShareBarView setOnShareItemClickListener(OnShareItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * Keys for setStyleView. The values are not contiguous, and only NORMAL, COMMUNITY, RECOMMEND
     * and QBB_TIMELINE map to a share type group in initShareView.
     */
    public static class ShareStyle{

        public static final int NORMAL = 0;
        public static final int COMMUNITY = 1;
        public static final int IM = 2;
        public static final int RECOMMEND = 4;
        public static final int QBB_TIMELINE = 6;

    }
}

/*
 * Binds a PhotoConfigItem to one row view: it fills the title and description, colours the title
 * by its selection state, and shows or hides the top and bottom divider lines. The adapter calls
 * setInfo and then setWidth each time the row is bound.
 */
package com.dw.babytime.timeline.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;

/**
 * The view lookups in the constructor expect ids that are present in the config row layout.
 */
public class PhotoConfigItemHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private TextView desTv;
    private ImageView topLineIv;
    private ImageView bottomLineIv;

    public PhotoConfigItemHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) itemView.findViewById(R.id.tv_title);
        desTv = (TextView) itemView.findViewById(R.id.tv_des);
        bottomLineIv = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        topLineIv = (ImageView) itemView.findViewById(R.id.iv_top_line);
    }

    /**
     * 设置显示宽度
     */
    public void setWidth(int titleWidth, int desWidth){
        if(titleTv != null){
            // The cast needs the row's text views to sit inside a RelativeLayout. A missing layout
            // params object is skipped silently.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            if(lp != null){
                // The value is applied as-is, so 0 before the adapter has widths gives zero-width
                // text, and -2 means wrap content.
                lp.width = titleWidth;
                titleTv.setLayoutParams(lp);
            }
        }

        if(desTv != null){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desTv.getLayoutParams();
            if(lp != null){
                lp.width = desWidth;
                desTv.setLayoutParams(lp);
            }
        }
    }

    public void setInfo(PhotoConfigItem info){
        if(info == null){
            return;
        }

        // Only the first config row gets a top line, because PhotoConfigView sets needTopLine from
        // index 0.
        if(info.needTopLine){
            BTViewUtils.setViewVisible(topLineIv);
        }else{
            BTViewUtils.setViewGone(topLineIv);
        }

        if(titleTv != null){
            if(!TextUtils.isEmpty(info.title)){
                titleTv.setText(info.title);
            }else{
                titleTv.setText("");
            }
            setSelect(info.selected);
        }

        if(!TextUtils.isEmpty(info.des)){
            desTv.setText(info.des);
        }else{
            desTv.setText("");
        }

        // The last row hides its bottom divider. Every other row keeps it visible.
        if(info.isLast){
            BTViewUtils.setViewGone(bottomLineIv);
        }else{
            BTViewUtils.setViewVisible(bottomLineIv);
        }
    }

    /**
     * Needs titleTv to be non-null. setInfo only calls this after checking it.
     */
    public void setSelect(boolean select){
        if(select){
            titleTv.setTextColor(0xFFFFAA2D);
        }else{
            titleTv.setTextColor(0xFF333333);
        }
    }
}

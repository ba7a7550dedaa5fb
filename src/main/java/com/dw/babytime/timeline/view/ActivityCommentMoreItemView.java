/*
 * Shows the row that opens all comments of an activity. A tap reports the stored activity id with
 * comment id 0 and true to the OnCommentClickListener.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.TextViewEx;

public class ActivityCommentMoreItemView extends TextViewEx {
    private long actId;
    private ActiListItemView.OnCommentClickListener commentClickListener;

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener l) {
        commentClickListener = l;
    }

    public ActivityCommentMoreItemView(Context context) {
        super(context);
    }

    public ActivityCommentMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityCommentMoreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The click listener and the 15sp base size are applied only when the view is inflated from
     * XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    commentClickListener.onCommentClick(actId,0, true);
                }
            }
        });

        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    /**
     * Rescales only while large font is on and does not undo an earlier rescale.
     */
    public void changeLargeTextSize() {
        if (BTEngine.singleton().getSpMgr().getSettingSp().isLargeFont()) {
            BTViewUtils.updateTextSizeAfterFontChange(this);
        }
    }

    /**
     * tatolCount selects the plural form and also fills in the number, so 1 and 12 can give
     * differently worded text.
     */
    public void setInfo(int tatolCount, long actId) {
        this.actId = actId;
         setText(getResources().getQuantityString(R.plurals.str_comment_view_all, tatolCount, tatolCount));
    }
}

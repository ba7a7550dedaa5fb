/*
 * Shows a comment section title. The TextView is looked up once, at construction. The item's title
 * is written into it, or empty text is set when the title is null or empty.
 */
package com.dw.babytime.goodidea.answer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;

public class CommentTitleHolder extends BaseRecyclerHolder {

    private TextView titleView;

    public CommentTitleHolder(final View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_comment_title);
    }

    public void setInfo(CommentTitleItem item) {

        // A null item leaves whatever text the recycled view last held.
        if (item != null) {

            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
            } else {
                titleView.setText("");
            }
        }
    }
}

/*
 * Builds the grid cells for FulfillRelativeActivity. The header type gets a plain header view. The
 * relationship type gets a RelativeHolder whose text color and background follow the item's
 * checked flag. Any other type falls back to the base adapter.
 */
package com.dw.babytime.babylist;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelationshipCodeItem;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;

public class FulfillRelativeAdapter extends BaseRecyclerAdapter {

    public FulfillRelativeAdapter(RecyclerView view) {
        super(view);
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == FulfillRelativeActivity.S_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_fulfill_relative_header, parent, false);
            return new BaseRecyclerHolder(view);
        } else if (viewType == FulfillRelativeActivity.S_TYPE_RELATIVE) {
            View view = inflater.inflate(R.layout.item_fulfill_relative, parent, false);
            return new RelativeHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder baseHolder, int position) {

        super.onBindViewHolder(baseHolder, position);

        // Only relationship cells get item data; the cast relies on each item of that type being a
        // RelationshipCodeItem, as FulfillRelativeActivity builds them.
        if (getItemViewType(position) == FulfillRelativeActivity.S_TYPE_RELATIVE) {
            RelationshipCodeItem item = (RelationshipCodeItem) getItem(position);
            ((RelativeHolder) baseHolder).bindItem(item);
        }
    }

    class RelativeHolder extends BaseRecyclerHolder {

        MonitorTextView titleView;

        private RelativeHolder(View itemView) {
            super(itemView);
            titleView = (MonitorTextView) itemView.findViewById(R.id.fulfill_title_tv);
        }

        /**
         * Checked items use color Y1 with the selected background, and unchecked ones use G2 with
         * the plain background. A null title shows as empty text, and a null item is drawn as an
         * empty unchecked cell.
         */
        public void bindItem(RelationshipCodeItem item) {
            if (item != null) {
                if (item.checked) {
                    titleView.setTextColor(getResources().getColor(R.color.Y1));
                    titleView.setBackground(getResources().getDrawable(R.drawable.bg_fulfill_relative_selected));
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.G2));
                    titleView.setBackground(getResources().getDrawable(R.drawable.bg_fulfill_relative_select));
                }
                titleView.setBTText(TextUtils.isEmpty(item.title) ? "" : item.title);
            } else {
                titleView.setBTText("");
                titleView.setTextColor(getResources().getColor(R.color.G2));
                titleView.setBackground(getResources().getDrawable(R.drawable.bg_fulfill_relative_select));
            }
        }
    }
}

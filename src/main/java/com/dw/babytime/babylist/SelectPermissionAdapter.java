/*
 * Recycler adapter for permission options: rows of view type 1 are inflated from the guardian list
 * item layout and bound from SelectPermissionItem data, while the base adapter handles every other
 * view type. Each such row shows a title, a description and a check icon for the selected option.
 */
package com.dw.babytime.babylist;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.timeline.view.SelectPermissionItem;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;

public class SelectPermissionAdapter extends BaseRecyclerAdapter {

    public SelectPermissionAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public String getCacheDir() {
        // No cache directory is given to the base adapter.
        return null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.guardian_list_item, parent, false);
            return new PermissionItemHolder(itemView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Base binding runs first; type 1 rows then have their item cast to SelectPermissionItem,
        // so items at those positions must be of that type.
        if (holder.getItemViewType() == 1) {
            SelectPermissionItem permissionItem = (SelectPermissionItem) getItem(position);
            ((PermissionItemHolder) holder).bind(permissionItem);
        }
    }

    class PermissionItemHolder extends BaseRecyclerHolder {

        ImageView selectIcon;
        TextView nameView;
        View bottomDivider;
        TextView explainView;

        public PermissionItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            bottomDivider = itemView.findViewById(R.id.bottom_divider);
            explainView = itemView.findViewById(R.id.explain);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }

        public void bind(SelectPermissionItem item) {
            if (item != null) {
                // INVISIBLE keeps the icon's space, so unchecked rows stay aligned with checked
                // ones.
                selectIcon.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
                nameView.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
                explainView.setText(TextUtils.isEmpty(item.desc) ? "" : item.desc);
            } else {
                BTViewUtils.setViewGone(selectIcon);
                nameView.setText("");
                explainView.setText("");
            }
        }
    }
}

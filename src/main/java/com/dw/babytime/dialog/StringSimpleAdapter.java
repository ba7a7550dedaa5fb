/*
 * Adapts a list of ListDialogConfig.DialogItem to single-TextView rows for a list dialog, giving
 * the last row a bottom layout and the first row a top layout unless the constructor flag skips
 * it. getView reads each item through getItem, which bounds-checks the position, and reuses
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.dw.babytime.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dw.babytime.R;

import java.util.List;

public class StringSimpleAdapter extends BaseAdapter {
    private List<ListDialogConfig.DialogItem> items;
    private LayoutInflater inflater;
    private boolean skipTopStyle;

    /**
     * Passing isTopAlarm as true stops position 0 from getting the top layout.
     */
    public StringSimpleAdapter(List<ListDialogConfig.DialogItem> items, LayoutInflater inflater, boolean isTopAlarm) {
        this.items = items;
        this.inflater = inflater;
        skipTopStyle = isTopAlarm;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == items || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListDialogConfig.DialogItem dialogItem = (ListDialogConfig.DialogItem) getItem(position);
        if (null == dialogItem) {
            // Returning null for missing items breaks BaseAdapter's contract, so items
            // must never be null. A blank value is shown as an empty row.
            return null;
        }
        String name = dialogItem.getValue();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            // The bottom check comes first, so a one-item list uses the bottom layout. With three
            // items and no skip: row 0 top, row 1 plain, row 2 bottom. The layout is chosen only
            // when a row is inflated; a recycled convertView keeps the layout it was built with.
            if (position == getCount() - 1) {
                convertView = inflater.inflate(R.layout.bt_custom_list_item_bottom, parent, false);
            } else if (position == 0 && !skipTopStyle) {
                convertView = inflater.inflate(R.layout.bt_custom_list_item_top, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.bt_custom_list_item, parent, false);
            }

            viewHolder = new ViewHolder();
            // Each row layout's root must be a TextView, because the whole inflated view is cast
            // to one.
            viewHolder.textView = (TextView) convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (null != viewHolder) {
            viewHolder.textView.setText(name);
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView textView;
    }
}

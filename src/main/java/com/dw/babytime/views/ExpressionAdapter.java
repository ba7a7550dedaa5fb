/*
 * Supplies one page of an emoji grid. The constructor copies 31 drawable ids for the given page
 * from the full array, pads any missing cells with a blank drawable and appends the delete
 * drawable as the 32nd cell. getView inflates a cell or reuses one through its ViewHolder tag,
 * then sets the image from the stored id.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.SmileyParser;

import java.util.ArrayList;

public class ExpressionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> resourceIds;

    /**
     * Example: with 70 ids, page 2 covers indexes 62 to 92; ids 62 to 69 are real and the other 23
     * cells get smiles_tran, so every page has exactly 32 entries.
     */
    public ExpressionAdapter(Context context, int[] res, int page) {
        this.context = context;
        resourceIds = new ArrayList<>();
        // 31 expressions per page, the last cell holds the delete button
        int start = page * 31;
        int end = start + 31;
        for (; start< end; start++) {
            if (start < res.length) {
                resourceIds.add(res[start]);
            } else {
                resourceIds.add(R.drawable.smiles_tran);
            }
        }
        // Index 31 of each page is therefore always the delete cell.
        resourceIds.add(SmileyParser.Smileys.getDelWordsResource());
    }

    @Override
    public int getCount() {
        return resourceIds == null ? 0 : resourceIds.size();
    }

    @Override
    public Object getItem(int position) {
        return resourceIds != null && position < resourceIds.size() ? resourceIds.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.expression_item, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int resourceId = (int) getItem(position);
        viewHolder.imageView.setImageResource(resourceId);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
    }
}

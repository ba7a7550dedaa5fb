/*
 * Supplies rows to a RecyclerView list with two row types, each inflated from its own layout:
 * config rows, bound through PhotoConfigItemHolder, and one title row. The owner calls setMaxWidth
 * to pass the title and description column widths, and every config row gets those widths when it
 * is bound.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;

/**
 * The row data comes from the base class's item list. getItemViewType is expected to return
 * TYPE_CONFIG or TYPE_TITLE.
 */
public class PhotoConfigAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_CONFIG = 0;
    public static final int TYPE_TITLE = 1;

    /**
     * Set to null in detach, so no holders can be created after that.
     */
    private LayoutInflater inflater;
    /**
     * Both widths are in pixels. They stay 0 until setMaxWidth is called.
     */
    private int titleWidth;
    private int desWidth;

    public PhotoConfigAdapter(RecyclerView rv, Context context) {
        super(rv);
        inflater = LayoutInflater.from(context);
    }

    public void setMaxWidth(int titleWidth, int desWidth){
        this.titleWidth = titleWidth;
        this.desWidth = desWidth;
    }

    @Override
    public String getCacheDir() {
        return null;
    }

    @Override
    public void detach() {
        super.detach();
        inflater = null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        View v = null;
        if(viewType == TYPE_CONFIG){
            v = inflater.inflate(R.layout.photo_config_item_view, parent, false);
            holder = new PhotoConfigItemHolder(v);
        }else if(viewType == TYPE_TITLE){
            v = inflater.inflate(R.layout.photo_config_title_item_view, parent, false);
            holder = new Common.RecyclerTitleHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Object item = getItem(position);
        int type = getItemViewType(position);

        if(type == TYPE_CONFIG){
            // The item at this position must be a PhotoConfigItem whenever its view type is
            // TYPE_CONFIG.
            PhotoConfigItem pci = (PhotoConfigItem) item;
            PhotoConfigItemHolder pcih = (PhotoConfigItemHolder) holder;
            pcih.setInfo(pci);
            pcih.setWidth(titleWidth, desWidth);
        }
    }
}

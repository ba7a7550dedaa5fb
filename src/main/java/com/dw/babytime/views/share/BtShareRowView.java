/*
 * Row of share target items: for each share code it inflates the share layout into a new
 * BtShareViewHolder and binds it with the row's style.
 */
package com.dw.babytime.views.share;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BtShareRowView extends BtBaseShareRowView {

    public BtShareRowView(Context context) {
        super(context);
    }

    public BtShareRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int shareType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // getContainerView is the same container the base row passes as parent, so the view gets
        // the LinearLayout params that layoutChildView casts for margins.
        View itemView = inflater.inflate(BtShareViewHolder.getLayoutId(), getContainerView(), false);
        return new BtShareViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BtBaseShareViewHolder holder, int shareType) {
        // A holder of another type stays unbound and shows the layout's defaults.
        if (holder instanceof BtShareViewHolder) {
            ((BtShareViewHolder) holder).setInfo(mStyle, shareType);
        }
    }
}

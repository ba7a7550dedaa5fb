/*
 * Row of action items: for each action code it inflates the action layout into a new
 * BtShareActionViewHolder and binds it with the row's style.
 */
package com.dw.babytime.views.share;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BtShareActionRowView extends BtBaseShareRowView{

    public BtShareActionRowView(Context context) {
        super(context);
    }

    public BtShareActionRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareActionRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int shareType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing the parent without attaching gives the view LinearLayout params, which
        // layoutChildView casts when it sets margins; the base row adds the view itself.
        View itemView = inflater.inflate(BtShareActionViewHolder.getLayoutId(), parent, false);
        return new BtShareActionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BtBaseShareViewHolder holder, int shareType) {
        // A holder of any other type is left unbound.
        if (holder instanceof BtShareActionViewHolder) {
            ((BtShareActionViewHolder) holder).setInfo(mStyle, shareType);
        }
    }
}

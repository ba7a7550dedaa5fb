/*
 * Base holder that connects a row click to an OnItemClickListener and gives subclasses its view's
 * resources and context. The adapter sets the click listener on attach and clears it on detach.
 */
package com.dw.babytime.views.recyclerview;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.babytime.util.BTViewUtils;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    protected boolean largeFont = false;
    public String logTrackInfo;

    public BaseRecyclerHolder(View itemView) {
        super(itemView);

    }

    /**
     * A null listener leaves any existing click handler in place. The handler is wrapped by
     * BTViewUtils.createInternalClickListener with 500L as its second argument.
     */
    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {

        if (itemClickListener != null && itemView != null) {
            itemView.setOnClickListener(BTViewUtils.createInternalClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, and it can be
                            // RecyclerView.NO_POSITION if the row was removed before layout.
                            itemClickListener.onItemClick(BaseRecyclerHolder.this, getAdapterPosition());
                        }
                    }, 500L));
        }
    }

    /**
     * Dropping the click handler also drops the anonymous handler's reference to the outer
     * listener.
     */
    public void removeItemClickListener() {
        if (itemView != null) {
            itemView.setOnClickListener(null);
        }
    }

    protected Resources getResources() {
        return itemView.getResources();
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}

/*
 * Base adapter that holds a list of BaseItem, takes each row's view type from its item, and turns
 * the appearance of a load-more row into load-more callbacks. When a RecyclerMoreHolder is
 * attached to the window, its isUploadMore flag chooses onUpMore or onBTMore on the load-more
 * listener, which RecyclerListView.setAdapter sets to itself. The item click listener is put on
 * each holder when it attaches and removed when it detaches. Subclasses must supply getCacheDir.
 */
package com.dw.babytime.views.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dw.babytime.base.BaseItem;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {
    /**
     * Holds the same list object passed to setItems, not a copy. getItem and getItemCount treat
     * null as an empty list.
     */
    protected List<BaseItem> items;
    /**
     * Used only by isScroll, which reads the scrolling state when this is a RecyclerListView.
     */
    protected RecyclerView recyclerView;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(RecyclerView recyclerView) {
        this(recyclerView, false);
    }

    public BaseRecyclerAdapter(RecyclerView recyclerView, boolean disPause) {
        this.recyclerView = recyclerView;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, final int position) {

    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {

        // Attachment means the load-more row has come into view. The request fires every time the
        // row attaches again, not just once.
        if (holder instanceof RecyclerMoreHolder) {
            if (((RecyclerMoreHolder) holder).isUploadMore) {
                dispatchUpMore();
            } else {
                dispatchBTMore();
            }
        }
        // Holders attached before setItemClickListener ran get no listener until they detach and
        // attach again.
        if (itemClickListener != null) {
            holder.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears the view's click handler; the next attach sets it again.
        if (itemClickListener != null) {
            holder.removeItemClickListener();
        }
    }

    /**
     * Rows without an item, such as out-of-range positions, report view type 0.
     */
    @Override
    public int getItemViewType(int position) {
        BaseItem item = (BaseItem) getItem(position);
        if (item != null) {
            return item.itemType;
        }
        return 0;
    }

    public Object getItem(int position) {
        // Returns null instead of throwing for a null list or a position outside 0 to size-1.
        if (items != null && position>=0 && position<items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Package-private so RecyclerListView can pass its listener. The change reaches holders from
     * their next attach.
     */
    void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    private void dispatchBTMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onBTMore();
        }
    }

    private void dispatchUpMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onUpMore();
        }
    }

    /**
     * Stores the list without notifying the adapter, so a notify call is still needed for
     * RecyclerView to redraw.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    /**
     * Reports false for any other RecyclerView type, or when none was given.
     */
    protected boolean isScroll() {
        if (recyclerView != null) {
            if (recyclerView instanceof RecyclerListView) {
                return ((RecyclerListView) recyclerView).isScrolling();
            }
        }
        return false;
    }

    public abstract  String getCacheDir();

    /**
     * After this, attaching a load-more row dispatches nothing.
     */
    public void detach() {
        loadMoreListener = null;
    }
}

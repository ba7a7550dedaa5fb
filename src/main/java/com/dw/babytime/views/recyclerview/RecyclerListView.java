/*
 * RecyclerView that tracks whether it is scrolling, reports scroll positions and relays load-more
 * requests from a BaseRecyclerAdapter. setAdapter registers the view as the adapter's
 * OnLoadMoreListener. A load-more row coming into view then calls onBTMore or onUpMore here, which
 * forwards to the listener given to setLoadMoreListener, with upward requests passing only while
 * allowUpMore is true. The scrolling flag is set by the scroll listener installed in the
 * constructor and read by BaseRecyclerAdapter.isScroll. The item click listener is stored here and
 * handed to the adapter, so setItemClickListener and setAdapter may be called in either order.
 */
package com.dw.babytime.views.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;

public class RecyclerListView extends RecyclerView implements OnLoadMoreListener {
    /**
     * True while dragging or settling, and false once idle.
     */
    private boolean scrolling = false;
    /**
     * Off by default, so upward load-more requests are dropped until setAllowUpMore(true) is
     * called.
     */
    private boolean allowUpMore = false;
    private OnLoadMoreListener loadMoreListener;
    private OnScrolledListener scrolledListener;
    private OnItemClickListener itemClickListener;
    public RecyclerListView(Context context) {
        super(context);
        initScrollListener();
    }

    public RecyclerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    private void initScrollListener() {
        // Unwraps one ContextWrapper level to find the Activity. activity stays null if neither
        // the context nor its base context is one.
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }

        // The inner listener is wrapped in a PauseRecycleViewOnScrollListener built from the image
        // loader for that activity, with true as its flag argument.
        this.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(activity), true, new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // Idle clears the flag, then notifies the scrolled listener's onIdea.
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                    if (scrolledListener != null) {
                        scrolledListener.onIdea();
                    }
                        break;
                    // Both a finger drag and a fling settle count as scrolling.
                    case SCROLL_STATE_DRAGGING:
                    case SCROLL_STATE_SETTLING:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager layoutManager = getLayoutManager();
                // Without a layout manager there is no first visible row to report.
                if (layoutManager == null) return;
                if (RecyclerListView.this.scrolledListener != null) {
                    // Only LinearLayoutManager and its subclasses can report the first visible
                    // position, so other managers send no onScrolled.
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        int firstPos = linearManager.findFirstVisibleItemPosition();
                        View view = linearManager.findViewByPosition(firstPos);
                        // An empty list gives NO_POSITION and a null view, so no callback fires.
                        if (view != null) {
                            // top is the row's offset from the list's top edge, and it goes
                            // negative once the row is partly scrolled off.
                            int top = view.getTop();
                            RecyclerListView.this.scrolledListener.onScrolled(firstPos, dy, top);
                        }
                    }
                }
            }
        }));
    }

    public void setScrolledListener(OnScrolledListener scrolledListener) {
        this.scrolledListener = scrolledListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * If the adapter is set later, setAdapter passes this stored listener on.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).setItemClickListener(listener);
        }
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

    public void setAllowUpMore(boolean allow) {
        allowUpMore = allow;
    }

    @Override
    public void onBTMore() {
        dispatchBTMore();
    }

    /**
     * onBTMore always passes through; onUpMore depends on allowUpMore.
     */
    @Override
    public void onUpMore() {
        if (allowUpMore) {
            dispatchUpMore();
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Adapters of any other type get neither listener, so they never trigger load-more here.
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).setLoadMoreListener(this);
            ((BaseRecyclerAdapter) adapter).setItemClickListener(itemClickListener);
        }
    }
}

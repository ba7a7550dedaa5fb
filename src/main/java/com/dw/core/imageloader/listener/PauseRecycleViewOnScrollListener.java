/*
 * Pauses and resumes a RequestManager as a RecyclerView scrolls, then forwards each callback to an
 * optional wrapped listener. Idle resumes loading and dragging pauses it. Settling pauses it only
 * when pauseOnFling was set. A null manager just skips the pause and resume.
 */
package com.dw.core.imageloader.listener;

import android.support.v7.widget.RecyclerView;

import com.dw.core.imageloader.request.RequestManager;

/**
 * 滑动时暂停加载的监听器
 */
public class PauseRecycleViewOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * When false, settling leaves loading as the previous state change left it.
     */
    private boolean pauseOnFling;
    private RecyclerView.OnScrollListener scrollListener;

    private RequestManager requestManager;

    public PauseRecycleViewOnScrollListener(RequestManager requestManager, boolean pauseOnFling) {
        this(requestManager, pauseOnFling, null);
    }

    public PauseRecycleViewOnScrollListener(RequestManager requestManager, boolean pauseOnFling,
                                            RecyclerView.OnScrollListener scrollListener) {
        this.requestManager = requestManager;
        this.pauseOnFling = pauseOnFling;
        this.scrollListener = scrollListener;

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (requestManager != null)
                    requestManager.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (requestManager != null)
                    requestManager.pause();
                break;
            // Settling is the state after a fling; any other state value falls through the switch
            // untouched.
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling && requestManager != null) {
                    requestManager.pause();
                }
                break;
        }
        // Runs for every state, after the pause or resume, so the delegate sees the manager
        // already updated.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (scrollListener != null) {
            scrollListener.onScrolled(recyclerView, dx, dy);
        }
    }
}

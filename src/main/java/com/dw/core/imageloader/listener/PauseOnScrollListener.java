/*
 * Pauses and resumes a RequestManager as an AbsListView scrolls, then forwards every scroll
 * callback to an optional wrapped listener. Idle resumes loading and a finger drag pauses it. A
 * fling pauses it only when pauseOnFling was set. A null manager just skips the pause and resume.
 */
package com.dw.core.imageloader.listener;

import android.widget.AbsListView;

import com.dw.core.imageloader.request.RequestManager;

/**
 * 滑动时暂停加载的监听器
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * When false, a fling neither pauses nor resumes, so loading stays as the last state change
     * left it.
     */
    private boolean pauseOnFling;
    /**
     * Optional delegate; when null, callbacks are simply not forwarded.
     */
    private AbsListView.OnScrollListener scrollListener;

    private RequestManager requestManager;

    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnFling) {
        this(requestManager, pauseOnFling, null);
    }

    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnFling,
                                 AbsListView.OnScrollListener scrollListener) {
        this.requestManager = requestManager;
        this.pauseOnFling = pauseOnFling;
        this.scrollListener = scrollListener;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (requestManager != null)
                    requestManager.resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (requestManager != null)
                    requestManager.pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (pauseOnFling && requestManager != null) {
                    requestManager.pause();
                }
                break;
        }
        // Forwarding comes after the pause or resume, so the wrapped listener sees loading already
        // switched for the new state.
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll positions are only passed on; they never affect loading.
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

}

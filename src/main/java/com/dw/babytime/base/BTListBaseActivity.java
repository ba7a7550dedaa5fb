/*
 * Base activity for list screens that keeps a load state in mState and uses it to switch the
 * progress view, the pull-to-refresh bar and the spinner inside the "more" row. setState drives
 * those views, and its get-more branches call setIsGetMore, which finds the first item whose
 * itemType equals getBTItemMoreType() and shows or hides its spinner if that row is on screen.
 * Scroll callbacks read mState and the items: onBTMore fires when the list bottom is reached and
 * onBTUpMore fires at the top, and each fires only when mState is 0 and the edge item is a
 * more-type item. When scrolling stops, startFileLoad is called. Loading, paging and refresh hooks
 * are empty here and are meant to be overridden.
 */
package com.dw.babytime.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.RefreshableView;

import java.util.List;

public class BTListBaseActivity extends BaseActivity implements
        AbsListView.OnScrollListener, RefreshableView.RefreshListener {
    /**
     * mItems is the data model whose indices match list positions after the header views;
     * setIsGetMore relies on that to map an item index to a child view.
     */
    public ListView mListView;
    public List<BaseItem> mItems;
    public View mProgress;
    public View mEmpty;
    public RefreshableView mUpdateBar;
    /**
     * Read by onScroll, which requests more pages only while this is 0, so no new request starts
     * while a load is running.
     */
    protected int mState;
    protected boolean mDestroy;
    public boolean mIsGetMore = false;
    public boolean mIsScroll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroy = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before the items are released, so a subclass's stopFileLoad can still see them;
        // once mItems is null, setIsGetMore returns early.
        stopFileLoad();
        mDestroy = true;
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    public void setEmptyVisible(boolean display, boolean showLogoOnly,
            String emptyTips) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, display, showLogoOnly,
                emptyTips);
    }

    /**
     * Subclasses return the itemType of their "more" row; the default -1 matches only items whose
     * type is -1.
     */
    protected int getBTItemMoreType() {
        return -1;
    }

    protected String getBTCacheDirName() {
        return null;
    }

    /**
     * Returning true also lets onScroll request earlier data when the top row is reached.
     */
    protected boolean isUpLoadMore() {
        return false;
    }

    // state: 1 loading, 3 loading more, 2 updating, anything else idle
    public void setState(int state, boolean isCache, boolean showTips,
                         boolean enableRefresh) {
        mState = state;
        if (state == 1) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        } else if (state == 3) {
            if (mUpdateBar != null) {
                // Pull-to-refresh is disabled while a page is being appended, so both loads cannot
                // run together.
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        } else if (state == 2) {
            // A cache-backed update skips the refresh-bar animation; only the progress view is
            // hidden.
            if (!isCache) {
                if (mUpdateBar != null) {
                    mUpdateBar.startRefresh(!showTips);
                }
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        } else {
            // Every other state is treated as finished: the bar is shown again, its enabled flag
            // is restored from enableRefresh and its animation is stopped.
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
                mUpdateBar.setRefreshEnabled(enableRefresh);
                mUpdateBar.finishRefresh();
            }
            setIsGetMore(false);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag is stored only when both the items and the list exist; otherwise the call does
     * nothing.
     */
    public void setIsGetMore(boolean isGetMore) {
        if (mItems == null || mListView == null) {
            return;
        }

        mIsGetMore = isGetMore;
        int headerCount = mListView.getHeaderViewsCount();
        int begin = mListView.getFirstVisiblePosition();
        int visibleCount = mListView.getChildCount();
        BaseItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == getBTItemMoreType()) {
                // Converts the first visible list position to an item index. Example: with 1
                // header, first visible position 5 and 6 children, items 4 through 9 are on
                // screen, and item 7 maps to child 7 - 5 + 1 = 3.
                int startIndex = begin - headerCount;
                if (i >= startIndex && i < startIndex + visibleCount) {
                    View view = mListView.getChildAt(i - begin
                            + headerCount);
                    if (view != null) {
                        View progres = view.findViewById(R.id.more_item_progress);
                        if (mIsGetMore) {
                            if (progres != null)
                                progres.setVisibility(View.VISIBLE);
                        } else {
                            if (progres != null)
                                progres.setVisibility(View.GONE);
                        }
                    }
                }
                // Only the first more-type item is considered; the loop stops there even when that
                // row is off screen.
                break;
            }
        }
    }

    public void startFileLoad() {
    }

    public void stopFileLoad() {
    }


    @Override
    public void onDoRefresh(RefreshableView view) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                // Scrolling has stopped, so deferred file loading can resume; mIsScroll lets
                // subclasses skip such work while the list moves.
                startFileLoad();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Checks the top edge: the first row must be visible, the state must be 0 and the first
        // item must be the more-type row.
        if (isUpLoadMore() && firstVisibleItem == 0
                && mState == 0) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(0);
                if (item != null && item.itemType == getBTItemMoreType()) {
                    onBTUpMore();
                }
            }

        }

        // The bottom edge is reached when the visible range ends at the total count, for example
        // 10 + 5 == 15.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mState == 0) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item != null && item.itemType == getBTItemMoreType()) {
                    onBTMore();
                }
            }
        }
        // Runs on every scroll event, after any more-request above.
        onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    protected void onBTMore() {
    }

    protected void onBTUpMore() {
    }

    protected void onListScroll(AbsListView view, int firstVisibleItem,
                                int visibleItemCount, int totalItemCount) {
    }
}

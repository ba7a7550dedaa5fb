/*
 * Acts as a ListView's scroll listener, installed inside a PauseOnScrollListener from the image
 * loader with this helper passed on as its listener. It drives paging: when the list reaches its
 * top or bottom while state is 0 and the edge item has the client's more-item type, it asks the
 * client to load more. initConfig must run first to cache the client's list, refresh bar, empty
 * and progress views, and setItems supplies the list that the scroll checks and setIsGetMore
 * inspect. setState switches the refresh bar, progress view and more-item spinner for each load
 * state. onDestroy releases the adapter, the items and the client.
 */
package com.dw.babytime.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.RefreshableView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;

import java.util.List;

public class BTListViewHelper implements AbsListView.OnScrollListener {
    /**
     * Client contract: supplies the views the helper drives and receives paging and scroll
     * callbacks; getBTItemMoreType gives the itemType of the placeholder row that triggers paging.
     */
    public static interface BTListViewClient {
        int getBTItemMoreType();
        void onBTMore();
        void onBTUpMore();
        ListView getListView();
        RefreshableView getUpdateBar();
        View getEmptyView();
        View getProgressView();
        boolean isUpLoadMore();
        String getBTCacheDirName();
        Context getClientContext();
        void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void onListScrollStateChanged(AbsListView view, int scrollState);
    }

    private boolean destroyed;
    private BTListViewClient client;
    private RefreshableView updateBar;
    private View emptyView;
    private View progressView;
    private Context clientContext;
    private ListView listView;

    /**
     * True while touch-scrolling or flinging and false once idle; read through isInScroll.
     */
    private boolean inScroll;
    /**
     * Last value given to setIsGetMore, stored even when the spinner row is off screen; left
     * unchanged when items or listView is null.
     */
    private boolean getMore;
    /**
     * The same list object the client passed in, so clearing it in onDestroy also empties the
     * client's list.
     */
    private List<BaseItem> items;
    /**
     * Load state set by setState; paging callbacks fire only while it is 0.
     */
    private int state;

    public void onCreate() {
        destroyed = false;
    }
    /**
     * After this, a late scroll event finds client null, so every callback does nothing and
     * getMoreItemType returns -1.
     */
    public void onDestroy() {
        destroyed = true;
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        clientContext = null;
        client = null;
    }

    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    /**
     * Returns -1 without a client, so the paging checks then match only items whose type is -1.
     */
    private int getMoreItemType() {
        if (client != null) {
            return client.getBTItemMoreType();
        }
        return -1;
    }
    private void fireBTMore() {
        if (client != null) {
            client.onBTMore();
        }
    }
    private void fireBTUpMore(){
        if(client != null){
            client.onBTUpMore();
        }
    }

    private boolean hasUpLoadMore(){
        if(client != null){
            return client.isUpLoadMore();
        }
        return false;
    }

    /**
     * The flag is updated before forwarding, so a client reading isInScroll inside its callback
     * sees the new value.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            inScroll = false;
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            inScroll = true;
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            inScroll = true;
            break;
        }
        dispatchScrollStateChanged(view, scrollState);
    }

    private void dispatchScrollStateChanged(AbsListView view, int scrollState) {
        if(client != null){
            client.onListScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // Upward paging needs the top row visible, the client to allow it, state 0 and the first
        // item to be the more item. It fires on every scroll event that meets this, so the client
        // must move state off 0 through setState to stop repeats.
        if (hasUpLoadMore() && firstVisibleItem == 0 && state == 0 &&
                items != null && items.size() > 0) {
            BaseItem lastItem = items.get(0);
            if (lastItem != null && lastItem.itemType == getMoreItemType()) {
                fireBTUpMore();
            }
        }
        // Downward paging fires when the last row is visible, for example first 10 + 5 visible ==
        // 15 total, and the last item is the more item.
        if (firstVisibleItem + visibleItemCount == totalItemCount &&
                state == 0 && items != null &&
                items.size() > 0) {
            BaseItem lastItem = items.get(items.size() - 1);
            if (lastItem != null && lastItem.itemType == getMoreItemType()) {
                fireBTMore();
            }
        }
        dispatchScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
    private void dispatchScroll(AbsListView view, int firstVisibleItem,
                                int visibleItemCount, int totalItemCount) {
        if(client != null){
            client.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * A null config clears the client and leaves the cached views as they were. The image-loader
     * scope follows the client's type: Fragment, then Activity, then a ContextWrapper whose base
     * is an Activity, else the ListView itself. A ContextWrapper whose base context is not an
     * Activity gets no scroll listener.
     */
    public void initConfig(BTListViewClient config) {
        client = config;
        if (client == null) {
            return;
        }

        listView = client.getListView();
        if (listView != null) {
            if (client instanceof Fragment) {
                listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with((Fragment) client), true, this));
            } else if (client instanceof Activity) {
                listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with((Activity) client), true, this));
            } else if (client instanceof ContextWrapper) {
                Context context = ((ContextWrapper) client).getBaseContext();
                if (context instanceof Activity) {
                    listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with((Activity) context), true, this));
                }
            } else {
                listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(listView), true, this));
            }
        }
        updateBar = client.getUpdateBar();
        emptyView = client.getEmptyView();
        progressView = client.getProgressView();
        clientContext = client.getClientContext();
    }

    public void setEmptyVisible(boolean visible, boolean isNetFailEmpty, String tip) {
        BTViewUtils.setEmptyViewVisible(emptyView, clientContext, visible, isNetFailEmpty, tip);
    }

    public void setEmptyVisibleV2(boolean visible, boolean isNetFailEmpty, String tip, int resId) {

        BTViewUtils.setEmptyViewVisibleV2(emptyView, clientContext, visible, isNetFailEmpty, tip, resId);
    }

    /**
     * State 1 hides the refresh bar and shows the progress view. State 3 disables pull-refresh and
     * shows the more spinner. State 2 starts the bar's refresh with !skipAni unless on the first
     * page. Any other value, such as 0, shows the bar, sets pull-refresh from pullRefresh,
     * finishes refreshing and hides the spinner. Every state except 1 hides the progress view.
     */
    public void setState(int state, boolean isFirstPage, boolean skipAni,
            boolean pullRefresh) {
        this.state = state;
        if (state == 1) {
            if (updateBar != null) {
                updateBar.setVisibility(View.GONE);
            }
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else if (state == 3) {
            if (updateBar != null) {
                updateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        } else if (state == 2) {
            if (!isFirstPage) {
                if (updateBar != null) {
                    updateBar.startRefresh(!skipAni);
                }
            }
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        } else {
            if (updateBar != null) {
                updateBar.setVisibility(View.VISIBLE);
                updateBar.setRefreshEnabled(pullRefresh);
                updateBar.finishRefresh();
            }
            setIsGetMore(false);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the first item of the more type is handled. Its row is on screen when its index lies in
     * the visible window shifted by the header count. For example, firstVisible 5, 2 headers and 6
     * children cover items 3 to 8, and item 4 maps to child 4 - 5 + 2 = 1. A more row that is off
     * screen is not touched.
     */
    public void setIsGetMore(boolean getMore) {
        if (items == null || listView == null) {
            return;
        }
        this.getMore = getMore;
        int headerViewsCount = listView.getHeaderViewsCount();
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int visibleCount = listView.getChildCount();

        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == getMoreItemType()) {
                if (i >= firstVisibleIndex - headerViewsCount
                        && i < firstVisibleIndex - headerViewsCount + visibleCount) {
                    View child = listView.getChildAt(i - firstVisibleIndex + headerViewsCount);
                    if (child != null) {
                        View v = child.findViewById(R.id.more_item_progress);
                        if (getMore) {
                            if (v != null) {
                                v.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (v != null) {
                                v.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    public boolean isGetMore() {
        return getMore;
    }

    public boolean isInScroll() {
        return inScroll;
    }
    public int getState () {return state;}
}

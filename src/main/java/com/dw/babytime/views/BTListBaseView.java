/*
 * Base view for paged lists that end with a "more" item. Subclasses fill mItems and mListView;
 * when the list is scrolled to its end while mState is 0 and the last item has the more type,
 * onBTMore is called to load the next page. setState switches the refresh bar, progress view and
 * the more row's spinner for each loading state, and setIsGetMore toggles that spinner when the
 * row is on screen. removeMoreItem takes the more row out before new items are appended, and
 * onDestroy detaches the adapter and drops the items.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.util.BTViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BTListBaseView extends FrameLayout
    implements AbsListView.OnScrollListener,
    RefreshableView.RefreshListener{

    public BTListBaseView(Context context) {
        super(context);
    }

    public BTListBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTListBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    abstract protected void onBTMore();
    abstract protected String getBTCacheDirName();
    abstract protected int getBTItemMoreType();

    /**
     * Values setState handles: 1 shows the progress view, 2 refreshes, 3 loads more, and any other
     * value, such as 0, is idle; onScroll only pages while this is 0.
     */
    protected int mState;
    protected boolean mIsScroll;
    public boolean mIsGetMore;
    protected View mEmpty;
    protected View mProgress;
    protected RefreshableView mUpdateBar;
    public ListView mListView;
    protected BaseActivity mActivity;
    protected boolean mDestroy;
    public List<BaseItem> mItems;

    protected void setEmptyVisible(boolean visible, boolean neednet,
                                   String errString) {
        BTViewUtils.setEmptyViewVisible(mEmpty, mActivity,
                visible, neednet, errString);
    }

    /**
     * In state 2 with manual false, the bar's refresh is started by code with the inverse of
     * startrefresh; falsepull sets whether pull-to-refresh is enabled again on return to idle.
     */
    public void setState(int state, boolean manual,
                         boolean startrefresh, boolean falsepull) {
        mState = state;
        if (mState == 1) {
            if(mUpdateBar != null){
                mUpdateBar.setVisibility(GONE);
            }
            if(mProgress != null){
                mProgress.setVisibility(VISIBLE);
            }
        }else if(state == 3){
            if(mUpdateBar != null){
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            if(mProgress != null){
                mProgress.setVisibility(GONE);
            }
        } else if (mState == 2) {
            if (!manual) {
                if (mUpdateBar != null) {
                    mUpdateBar.startRefresh(!startrefresh);
                }
            }
            if(mProgress != null){
                mProgress.setVisibility(GONE);
            }
        } else {
            if(mUpdateBar != null){
                mUpdateBar.setVisibility(VISIBLE);
                mUpdateBar.setRefreshEnabled(falsepull);
                mUpdateBar.finishRefresh();
            }
            setIsGetMore(false);
            if(mProgress != null){
                mProgress.setVisibility(GONE);
            }
        }
    }

    protected void setIsGetMore(boolean isget){

        // Without items or a list view the flag is not updated either.
        if(mItems == null)return;
        if(mListView == null)return;

        mIsGetMore = isget;

        // List positions count header views but mItems indexes do not, so item i is at child i -
        // (first - headercount). Example: 2 headers, first visible 5, 4 children gives last 9,
        // items 3 to 6 on screen, and item 4 at child 1.
        int headercount = mListView.getHeaderViewsCount();
        int first =  mListView.getFirstVisiblePosition();
        int last = first + mListView.getChildCount();

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == getBTItemMoreType()) {
                int location = i - (first - headercount);
                if (i >= first - headercount && i < last - headercount) {
                    View view = mListView.getChildAt(location);
                    if (view != null) {
                        View angle = view.findViewById(R.id.more_item_progress);
                        if (mIsGetMore) {
                            if (angle != null) {
                                angle.setVisibility(VISIBLE);
                            }
                        }else{
                            if (angle != null) {
                                angle.setVisibility(GONE);
                            }
                        }
                    }
                }
                // Stops at the first more item found, whether or not it was on screen.
                return;
            }
        }
    }



    /**
     * After this mItems is null, so setIsGetMore and onScroll do nothing, and removeMoreItem would
     * start a new empty list.
     */
    public void onDestroy(){
        mDestroy = true;
        if(mListView != null)
            mListView.setAdapter(null);
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    /**
     * Both fling and finger drag count as scrolling; only idle clears the flag.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The visible range reaches the adapter's total count, so the last row is on screen;
        // callbacks while mState is not 0 are ignored, so further scroll events do not start
        // another load once the state has left 0.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && mState == 0) {
            if (mItems != null && mItems.size() > 0) {
                int last = mItems.size() - 1;
                BaseItem item = mItems.get(last);
                if (item.itemType == getBTItemMoreType()) {
                    onBTMore();
                }
            }
        }
    }

    /**
     * arg1 of 0 is the only value this check accepts.
     */
    protected boolean isMessageOk(Message msg){
        return msg.arg1 == 0;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {}


    /**
     * With no list yet, an empty one is created and nothing is removed; otherwise only the last
     * more item, found by scanning from the end, is removed.
     */
    protected void removeMoreItem(){

        if(mItems == null){
            mItems = new ArrayList<>();
            return;
        }

        if(mItems != null && mItems.size() > 0){
            for(int i=mItems.size() -1 ; i>=0 ;i--){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == getBTItemMoreType()){
                    mItems.remove(i);
                    break;
                }
            }

        }


    }



}

/*
 * Base fragment for list screens that hands its list, refresh bar, empty view and progress view to
 * the BTListViewHelper inherited from BaseFragment. It also forwards state, empty-view and item
 * changes to that helper. onActivityCreated registers the fragment as the helper's client, and the
 * helper reads the views back through the getters, which return whatever subclasses assigned to
 * the fields. The remaining client callbacks are empty or defaults for subclasses to override.
 */
package com.dw.babytime.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.babytime.common.BTListViewHelper;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.views.RefreshableView;

import java.util.List;

public class BaseListFragment extends BaseFragment implements BTListViewHelper.BTListViewClient, RefreshableView.RefreshListener{


    public ListView mListView;
    public RefreshableView mUpdateBar;
    protected View mProgress;
    protected View mEmpty;
    public List<BaseItem> mItems;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper exists by now because BaseFragment.onCreate built it before this callback.
        mBTListViewHelper.initConfig(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    /*------------- HelperClient start ----------------*/
    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public RefreshableView getUpdateBar() {
        return mUpdateBar;
    }

    @Override
    public View getEmptyView() {
        return mEmpty;
    }

    @Override
    public View getProgressView() {
        return mProgress;
    }

    @Override
    public int getBTItemMoreType() {
        return -1;
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public void onBTUpMore() {

    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.getFilesCachePath();
    }

    @Override
    public Context getClientContext() {
        return getContext();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {

    }

    @Override
    public boolean isUpLoadMore() {
        return false;
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {

    }

    protected boolean isScroll() {
        // This null check and the ones below cover calls after BaseFragment.onDestroy has cleared
        // the helper; such calls then do nothing or return false.
        if (mBTListViewHelper != null) {
            return mBTListViewHelper.isInScroll();
        }
        return false;
    }

    /*------------- HelperClient end ----------------*/





    public void setState(int mState, boolean isRefresh, boolean isDown, boolean isStartFresh) {
        if (mBTListViewHelper != null) {
            mBTListViewHelper.setState(mState, isRefresh, isDown, isStartFresh);
        }
    }

    public boolean isStateFinished() {
        // A helper state of 0 counts as finished; the result is also false once the helper is
        // gone.
        return  (mBTListViewHelper != null && mBTListViewHelper.getState() == 0);
    }

    public void setEmptyVisible(boolean visible, boolean animate, String title) {
        if (mBTListViewHelper != null) {
            mBTListViewHelper.setEmptyVisible(visible, animate, title);
        }
    }

    public void setItems(List<BaseItem> mItems) {
        if (mBTListViewHelper != null) {
            // Only the helper receives the list; the mItems field is not assigned here.
            mBTListViewHelper.setItems(mItems);
        }
    }


}

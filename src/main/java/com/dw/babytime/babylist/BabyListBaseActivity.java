/*
 * Base screen for lists of babies: it turns BabyData into Common.BabyItem rows, reusing rows
 * already in mItems, orders them, and shows them through BabyListAdapter or an empty state.
 * updateBabyList first calls sortBabyListFirst, which groups babies by priority, and then
 * sortBabyList, which returns null here, so without an override the list ends empty. Avatar
 * loading starts on resume unless the list is scrolling and stops on destroy and before each
 * rebuild. isParenting, initEmptyViewStub and sortBabyList are hooks for subclasses.
 */
package com.dw.babytime.babylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.BabyItemView;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BabyListBaseActivity extends BTListBaseActivity {
    protected View mTextEmpty;
    protected View mBackTv;
    protected BabyListAdapter mAdapter;
    /**
     * Values of BaseItem.itemType; the adapter binds only TYPE_BABY rows.
     */
    protected static final int TYPE_BABY = 0;
    protected static final int TYPE_CLASS = 1;

    /**
     * Baby ids picked in multi-select mode; updateBabyList marks each row whose id is in this list
     * as selected.
     */
    protected List<Long> mMultiSelectBidList;
    protected boolean isMultiSelectMode;
    /**
     * In this class these two lists are only emptied and dropped in onDestroy.
     */
    protected ArrayList<String> mRefreshNewCids;
    protected ArrayList<String> mRefreshNewBids;
    protected int mHeadViewCount = 0;
    /**
     * Avatar size in pixels from the list_headicon dimens, set on each avatar item before it is
     * loaded.
     */
    protected int mAvatarWidth = 0;
    protected int mAvatarHeight = 0;
    protected boolean mPause = false;
    protected boolean mShowRecord = true;
    protected boolean mShowTask = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAvatarWidth = (int) getResources().getDimension(R.dimen.list_headicon_width);
        mAvatarHeight = (int) getResources().getDimension(R.dimen.list_headicon_height);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Avatar loading restarts on resume only when the list is not scrolling.
        if (!mIsScroll)
            startFileLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading stops after the superclass teardown, then both id lists are emptied and
        // released.
        stopFileLoad();

        if (null != mRefreshNewBids) {
            mRefreshNewBids.clear();
            mRefreshNewBids = null;
        }

        if (null != mRefreshNewCids) {
            mRefreshNewCids.clear();
            mRefreshNewCids = null;
        }
    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.getFilesCachePath();
    }

    /**
     * Adapter over the activity's mItems; it reads that field on every call, so assigning a new
     * list and calling notifyDataSetChanged is enough to refresh.
     */
    public class BabyListAdapter extends BaseAdapter {
        private Context context;

        public BabyListAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            // The two view types are TYPE_BABY and TYPE_CLASS, as reported by getItemViewType from
            // each item's itemType.
            return 2;
        }

        @Override
        public int getCount() {
            if (null == mItems) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size())
                return null;
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, the value of TYPE_BABY.
            return TYPE_BABY;
        }

        @Override
        public int getItemViewType(int position) {
            final BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null)
                return null;

            // One babylist_item layout serves every type, and a recycled view is reused as it is.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.babylist_item, parent, false);
            // Only TYPE_BABY rows are bound; rows of any other type get the view back unfilled.
            switch (item.itemType) {
                case TYPE_BABY: {
                    final Common.BabyItem babyItem = (Common.BabyItem) item;
                    // The row view is cast to BabyItemView; a ClassCastException skips the rest of
                    // the binding and the view is returned as is.
                    try {
                        ((BabyItemView) convertView).setInfo(babyItem, mShowRecord, mShowTask, isParenting());
                        ((BabyItemView) convertView).setBottomLineStyle(position == getCount() - 1);
                        if (null != babyItem.avatarItem) {
                            // Square crop and display size are set on the avatar item before
                            // loadImage receives it.
                            babyItem.avatarItem.isSquare = true;
                            babyItem.avatarItem.displayWidth = mAvatarWidth;
                            babyItem.avatarItem.displayHeight = mAvatarHeight;
                        }
                        BTImageLoader.loadImage(BabyListBaseActivity.this, babyItem.avatarItem, (BabyItemView) convertView);
                    } catch (ClassCastException e) {
                        //ignore
                    }
                    break;
                }
            }

            return convertView;
        }
    }

    /**
     * Hook for the final order. It returns null here, so updateBabyList sets mItems to null and
     * shows the empty state unless a subclass overrides it.
     */
    protected List<BaseItem> sortBabyList(List<Common.BabyItem> list) {
        return null;
    }

    /**
     * Orders babies into five groups: order above 0 (highest first), then those created by the
     * current user, then those with RELATIVE_RIGHT_ALL, then those Utils.isOlder accepts by
     * relationship, then the rest. Each baby lands in the first group it matches and is removed
     * from the input. Null entries stay in the input and are not returned. A list of zero or one
     * item is returned unchanged.
     */
    protected List<Common.BabyItem> sortBabyListFirst(List<Common.BabyItem> list) {
        if (null == list) {
            return null;
        }
        if (list.size() <= 1) {
            return list;
        }
        List<Common.BabyItem> sorted = new ArrayList<>();
        List<Common.BabyItem> tmp;
        int begin;

        tmp = new ArrayList<>();
        // Collected from the end, so tmp holds these babies in reverse input order.
        for (int i = list.size() - 1; i >= 0; --i) {
            Common.BabyItem baby = list.get(i);
            if (baby != null && baby.order > 0)  {
                tmp.add(baby);
                list.remove(i);
            }
        }
        if (tmp.size() > 1) {
            // Sorts highest order first; Collections.sort is stable, so equal orders keep tmp's
            // reversed order: x then y, both with order 2, come out as y, x.
            Collections.sort(tmp, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByOrder((Common.BabyItem)lhs, (Common.BabyItem)rhs);
                }

                public int compareByOrder(Common.BabyItem lhs, Common.BabyItem rhs) {
                    if (lhs.order > rhs.order) {
                        return -1;
                    } else if (lhs.order == rhs.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        if (!tmp.isEmpty()) {
            sorted.addAll(tmp);
        }

        // begin equals tmp.size(), which is also sorted.size() here, since sorted holds only tmp.
        begin = tmp.size();
        // Walking backwards and inserting each match at begin puts the group back in input order:
        // for a, b, b goes in first and a is then inserted in front of it.
        for (int i = list.size() - 1; i >= 0; --i) {
            Common.BabyItem baby = list.get(i);
            if (null != baby && baby.creator == BTEngine.singleton().getUserMgr().getUID()) {
                sorted.add(begin, baby);
                list.remove(i);
            }
        }

        // Each remaining group uses the same pattern, starting after everything already placed.
        begin = sorted.size();
        for (int i = list.size() - 1; i >= 0; --i) {
            Common.BabyItem baby = list.get(i);
            if (baby != null && baby.right == IBaby.RELATIVE_RIGHT_ALL) {
                sorted.add(begin, baby);
                list.remove(i);
            }
        }

        begin = sorted.size();
        for (int i = list.size() - 1; i >= 0; --i) {
            Common.BabyItem baby = list.get(i);
            if (baby != null && Utils.isOlder(baby.relationship)) {
                sorted.add(begin, baby);
                list.remove(i);
            }
        }

        begin = sorted.size();
        for (int i = list.size() - 1; i >= 0; --i) {
            Common.BabyItem baby = list.get(i);
            if (baby != null) {
                sorted.add(begin, baby);
                list.remove(i);
            }
        }

        return sorted;
    }

    @Override
    public void onBTMore() {


    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }



    /**
     * Rebuilds the rows from babyDataList. A row already in mItems with the same babyId is updated
     * and reused, otherwise a new BabyItem is made, and a null BID counts as id 0. Each matched
     * row is removed from the old mItems, so it is reused at most once. The new list passes
     * through both sort steps and replaces mItems.
     */
    protected void updateBabyList(List<BabyData> babyDataList, boolean showRecord, boolean showTask) {
        // Nothing is built until the list view exists.
        if (null == mListView) {
            return;
        }
        List<Common.BabyItem> babyList = new ArrayList<>();
        Common.BabyItem baby;
        long bid;
        if (babyDataList != null) {
            for (int i = 0; i < babyDataList.size(); i++) {
                BabyData baby_tmp = babyDataList.get(i);
                baby = null;
                if (baby_tmp != null) {
                    bid = 0;
                    if (baby_tmp.getBID() != null)
                        bid = baby_tmp.getBID();
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == TYPE_BABY) {
                                Common.BabyItem baby_item = (Common.BabyItem) item;
                                if (baby_item.babyId == bid) {
                                    baby_item.update(baby_tmp);
                                    baby = baby_item;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (baby == null) {
                        baby = new Common.BabyItem(baby_tmp, TYPE_BABY, 0, showRecord);
                    }
                    // Selection flags are reset on every rebuild; isBabySelected comes only from
                    // mMultiSelectBidList.
                    baby.isSelected = false;
                    baby.isMultiSelectMode = isMultiSelectMode;
                    if (null != mMultiSelectBidList && mMultiSelectBidList.contains(baby.babyId)) {
                        baby.isBabySelected = true;
                    } else {
                        baby.isBabySelected = false;
                    }
                    babyList.add(baby);
                }
            }
        }
        // Avatar loading stops before mItems is replaced.
        stopFileLoad();
        List<Common.BabyItem> babyListFirst = sortBabyListFirst(babyList);
        mItems = sortBabyList(babyListFirst);
        // The first call creates and attaches the adapter; later calls only notify it.
        if (mAdapter == null) {
            mAdapter = new BabyListAdapter(BabyListBaseActivity.this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, false);
            setLoadingVisible(false);
            setTextEmptyVisible(false);
        } else {
            // With no rows the empty view shows, with the task text when showTask is true, and
            // mBackTv is shown only when showTask is true.
            displayEmpty(showTask);
            if (null != mBackTv) {
                if (showTask) {
                    mBackTv.setVisibility(View.VISIBLE);
                } else {
                    mBackTv.setVisibility(View.GONE);
                }
            }
        }
    }



    protected void displayEmpty(boolean showTask) {
        setLoadingVisible(false);
        setEmptyVisible(true, false, showTask);
        setTextEmptyVisible(false);
    }

    protected void displayLoading() {
        setLoadingVisible(true);
        setTextEmptyVisible(false);
        setEmptyVisible(false, false, false);
    }

    /**
     * Visibility changes only when it differs from the request; showing treats INVISIBLE like
     * GONE.
     */
    protected void setLoadingVisible(boolean visible) {
        if (mProgress != null) {
            if (visible) {
                if (mProgress.getVisibility() == View.GONE || mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void initEmptyViewStub() {
    }

    /**
     * initEmptyViewStub, empty here, runs only when showing, before mEmpty is passed on; showTask
     * picks the variant with the str_babylist_empty_1 text.
     */
    protected void setEmptyVisible(boolean visible, boolean fill, boolean showTask) {
        if (visible) {
            initEmptyViewStub();
        }
        if (showTask) {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, fill, getResources().getString(R.string.str_babylist_empty_1));
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, fill);
        }
    }

    protected void setTextEmptyVisible(boolean visible) {
        if (mTextEmpty != null) {
            if (visible) {
                if (mTextEmpty.getVisibility() == View.GONE
                        || mTextEmpty.getVisibility() == View.INVISIBLE) {
                    mTextEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTextEmpty.getVisibility() == View.VISIBLE) {
                    mTextEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * Passed to each BabyItemView.setInfo; it is false here.
     */
    protected boolean isParenting() {
        return false;
    }
}

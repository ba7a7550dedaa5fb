/*
 * Shows the user's babies in a list. BabyListAdapter renders each BabyItem from the fragment's
 * mItems as a BabyItemView, sizing its avatar from dimensions read in onActivityCreated and
 * loading it through BTImageLoader. sortBabyListFirst orders babies into ranked bands and drains
 * the list it is given while doing so. The display helpers switch between the progress view, the
 * empty view and mTextEmpty so that loading and empty states never show together.
 */
package com.dw.babytime.babylist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.BabyItemView;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.base.BaseListFragment;
import com.dw.babytime.common.Common.BabyItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.IBaby;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BabyListBaseFragment extends BaseListFragment {
    protected static final int TYPE_BABY = 0;
    protected BabyListAdapter mAdapter;
    protected int mHeadViewCount = 0;

    protected View mBackTv;
    protected View mTextEmpty;
    protected ArrayList<String> mRefreshNewBids;
    /**
     * Avatar pixel sizes stay zero until onActivityCreated fills them; getView copies them onto
     * each avatar item before loading it.
     */
    protected int mAvatarWidth = 0;
    protected int mAvatarHeight = 0;
    protected boolean mPause = false;
    protected boolean mShowRecord = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list before dropping the reference, so any other holder of the same
        // ArrayList also sees it empty.
        if (mRefreshNewBids != null) {
            mRefreshNewBids.clear();
            mRefreshNewBids = null;
        }
    }

    /**
     * Single-view-type ListView adapter over the enclosing fragment's mItems. getCount, getItem
     * and getView read that list on every call instead of keeping their own copy.
     */
    public class BabyListAdapter extends BaseAdapter {
        private Context context;

        BabyListAdapter(Context context) {
            this.context = context;
            setItems(mItems);
        }

        @Override
        public void notifyDataSetChanged() {
            setItems(mItems);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            // With one view type and one layout, any recycled convertView is already a
            // babylist_item row and is reused as is.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.babylist_item, parent, false);
            }

            if (item.itemType == TYPE_BABY) {
                BabyItem baby = (BabyItem) item;
                // Only the casts of convertView are guarded here. If the inflated root is not a
                // BabyItemView, the exception is swallowed and the row comes back without data or
                // avatar; the BabyItem cast above is outside the guard.
                try {
                    //update content
                    ((BabyItemView) convertView).setInfo(baby, mShowRecord, true, false);
                    ((BabyItemView) convertView).setBottomLineStyle(position == getCount() - 1);

                    // The display size is set before the load so the loader receives the avatar
                    // dimensions. A null avatarItem is still passed to loadImage, along with the
                    // default avatar drawable.
                    if (baby.avatarItem != null) {
                        baby.avatarItem.displayWidth = mAvatarWidth;
                        baby.avatarItem.displayHeight = mAvatarHeight;
                    }
                    BTImageLoader.loadImage(BabyListBaseFragment.this, baby.avatarItem, ((BabyItemView) convertView).getHeadImageView(), R.drawable.ic_default_avatar, true);
                } catch (ClassCastException e) {
                }
            }
            return convertView;
        }
    }

    protected List<BaseItem> sortBabyList(List<BabyItem> dynamicList) {
        return null;
    }

    /**
     * Builds a new list in five bands, and each baby goes into the first band it matches: order >
     * 0, then created by the current UID, then RELATIVE_RIGHT_ALL, then Utils.isOlder, then the
     * rest. Matched babies are removed from dynamicList, so the caller's list ends up holding only
     * null entries, and those never reach the result.
     */
    protected List<BabyItem> sortBabyListFirst(List<BabyItem> dynamicList) {
        if (dynamicList == null) {
            return null;
        }

        // Null input gives null. A list of zero or one entry is returned as the same object,
        // unsorted and not drained, even if that one entry is null.
        if (dynamicList.size() <= 1) {
            return dynamicList;
        }

        List<BabyItem> retList = new ArrayList<>();
        List<BabyItem> firstList = new ArrayList<>();
        // Walking from the end lets remove(i) run without shifting the indices still to be
        // visited. As a side effect, firstList is filled in reverse input order.
        for (int i = dynamicList.size() - 1; i >= 0; i--) {
            BabyItem baby = dynamicList.get(i);
            if (baby != null && baby.order > 0) {
                firstList.add(baby);
                dynamicList.remove(i);
            }
        }

        // The comparator sorts by descending order. Because Collections.sort is stable and
        // firstList was built backwards, babies with equal order end up in reverse of their input
        // order.
        if (firstList.size() > 1) {
            Collections.sort(firstList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBabyItems((BabyItem) lhs, (BabyItem) rhs);
                }

                public int compareBabyItems(BabyItem item1, BabyItem item2) {
                    if (item1.order > item2.order) {
                        return -1;
                    } else if (item1.order == item2.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            });
        }

        if (!firstList.isEmpty()) {
            retList.addAll(firstList);
        }

        // Each band inserts at a fixed index while walking backwards, so input order is kept. For
        // example, with one first-band baby and creator matches A then B, B goes in at index 1,
        // then A at index 1, giving [first, A, B].
        int pregEndIndex = firstList.size();
        // 我创建过的
        for (int i = dynamicList.size() - 1; i >= 0; i--) {
            BabyItem baby = dynamicList.get(i);
            if (baby != null && baby.creator == BTEngine.singleton().getUserMgr().getUID()) {
                retList.add(pregEndIndex, baby);
                dynamicList.remove(i);
            }
        }

        int ownerEndIndex = retList.size();
        // 我拥有权限的
        for (int i = dynamicList.size() - 1; i >= 0; i--) {
            BabyItem baby = dynamicList.get(i);
            if (baby != null && baby.right == IBaby.RELATIVE_RIGHT_ALL) {
                retList.add(ownerEndIndex, baby);
                dynamicList.remove(i);
            }
        }

        int oldEndIndex = retList.size();
        // 关系为长辈的
        for (int i = dynamicList.size() - 1; i >= 0; i--) {
            BabyItem baby = dynamicList.get(i);
            if (baby != null && Utils.isOlder(baby.relationship)) {
                retList.add(oldEndIndex, baby);
                dynamicList.remove(i);
            }
        }

        // 其余的
        int end = retList.size();
        // Everything left that is not null forms the last band, again in input order.
        for (int i = dynamicList.size() - 1; i >= 0; i--) {
            BabyItem baby = dynamicList.get(i);
            if (baby != null) {
                retList.add(end, baby);
                dynamicList.remove(i);
            }
        }

        return retList;
    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.getFilesCachePath();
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
     * 设置loading为可见/不可见
     */
    protected void setLoadingVisible(boolean visible) {
        // Null-guarded. Shows the progress view when it is GONE or INVISIBLE, hides it with GONE,
        // and touches visibility only when it would change.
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

    /**
     * Hides loading and mTextEmpty and shows the empty view without overlap. showStub picks the
     * variant that passes the str_babylist_empty_1 text.
     */
    protected void displayEmpty(boolean showStub) {
        //只有空
        setLoadingVisible(false);
        setEmptyVisible(true, false, showStub);
        setTextEmptyVisible(false);
    }

    protected void displayLoading() {
        //只有loading
        setLoadingVisible(true);
        setTextEmptyVisible(false);
        setEmptyVisible(false, false, false);
    }


    protected void initEmptyViewStub() {

    }

    /**
     * Calls initEmptyViewStub only when showing, which gives subclasses a point to prepare mEmpty
     * before BTViewUtils changes it. The hook in this class does nothing.
     */
    protected void setEmptyVisible(boolean visible, boolean overlap, boolean showStub) {
        if (visible) {
            initEmptyViewStub();
        }

        if (showStub) {
            BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), visible, overlap,
                    getResources().getString(R.string.str_babylist_empty_1));
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), visible, overlap);
        }
    }

    /**
     * Same rule as setLoadingVisible, applied to mTextEmpty.
     */
    protected void setTextEmptyVisible(boolean visible) {
        if (mTextEmpty != null) {
            if (visible) {
                if (mTextEmpty.getVisibility() == View.GONE || mTextEmpty.getVisibility() == View.INVISIBLE) {
                    mTextEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTextEmpty.getVisibility() == View.VISIBLE) {
                    mTextEmpty.setVisibility(View.GONE);
                }
            }
        }
    }
}

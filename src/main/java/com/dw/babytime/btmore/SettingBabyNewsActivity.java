/*
 * Shows a list of the user's babies, each with a switch for baby notices, and saves the
 * switched-off ids into the UserRemindConfig kept by SettingSp when the screen is left. onCreate
 * takes the off ids from saved state or from the stored config and passes them to loadBabyItems.
 * loadBabyItems builds one BabyNoticeItem per baby, orders the items through sortNoticeItems and
 * stores them in mItems, the list NoticeAdapter reads. A toggle in a row reaches onChecked, which
 * changes only the item's flag in memory. Both the title-bar back and the back key go through
 * saveAndFinish, which writes the config only when the off lists differ from what is stored.
 */
package com.dw.babytime.btmore;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingBabyNewsActivity extends BTListBaseActivity
        implements BabyNoticeView.OnCheckedListener {
    /**
     * Created on the first loadBabyItems call and bound to the list; later loads only call
     * notifyDataSetChanged on it.
     */
    private NoticeAdapter adapter;
    /**
     * Read in onCreate before any adapter exists; getView copies these sizes into each row's
     * avatar item before the image load starts.
     */
    private int headIconWidth = 0;
    private int headIconHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        findViewById(R.id.empty).setVisibility(View.GONE);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_alert_baby_notice_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Title-bar back saves the switches as well, the same as the back key.
                saveAndFinish();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        findViewById(R.id.progress).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));

        headIconWidth = (int)getResources().getDimension(R.dimen.list_headicon_width);
        headIconHeight = (int)getResources().getDimension(R.dimen.list_headicon_height);

        // Stays null when there is no config or no stored off list; loadBabyItems then marks every
        // baby as accepting notices.
        ArrayList<Long> ids = null;
        if (savedInstanceState != null) {
            // onSaveInstanceState writes "ids" only when at least one baby is off, so a missing
            // key gives null and every baby starts switched on, which matches the state that was
            // saved.
            ids = (ArrayList<Long>)savedInstanceState.getSerializable("ids");
        } else {
            // First start: copy the stored off list, dropping null entries, so the activity never
            // changes the stored list in place.
            UserRemindConfig cfg = BTEngine.singleton().getSpMgr().getSettingSp().getUserRemindConfig();
            if (cfg != null) {
                ArrayList<Long> temp = cfg.getOffBabies();
                if (temp != null) {
                    ids = new ArrayList<>();
                    for (Long id : temp) {
                        if (id != null) {
                            ids.add(id);
                        }
                    }
                }
            }
        }
        loadBabyItems(ids);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mItems != null) {
            ArrayList<Long> bids = new ArrayList<>();
            ArrayList<Long> cids = new ArrayList<>();
            for (BaseItem baseItem : mItems) {
                if (baseItem == null || !(baseItem instanceof BabyNoticeItem)) {
                    continue;
                }
                BabyNoticeItem item = (BabyNoticeItem)baseItem;
                // Only opt-outs are kept: accepting items are skipped, and the rest split into
                // class ids and baby ids.
                if (item.acceptNotice) {
                    continue;
                } else if (item.isLitClass) {
                    cids.add(item.cid);
                } else {
                    bids.add(item.babyId);
                }
            }
            // Keys are written only when non-empty, so an empty opt-out list is restored as an
            // absent key.
            if (bids.size() > 0) {
                outState.putSerializable("ids", bids);
            }
            if (cids.size() > 0) {
                outState.putSerializable("litIds", cids);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the base class's file loading on return unless the list is in the middle of a
        // scroll.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back so that leaving always goes through saveAndFinish.
        saveAndFinish();
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {
    }

    @Override
    public void onRegisterMessageReceiver() {
    }

    /**
     * Compares element by element in order, so [1, 2] against [2, 1] is false and a reordered list
     * counts as a change. A null entry in nids is always a mismatch. Both lists must be non-null
     * unless they are the same object; the only caller passes lists it has just built.
     */
    private boolean isSameIdList(ArrayList<Long> nids, ArrayList<Long> oids) {
        if (oids == nids) return true;
        if (oids.size() == nids.size()) {
            int size = oids.size();
            for (int i = 0; i < size; i++) {
                Long nid = nids.get(i);
                Long oid = oids.get(i);
                if (nid == null || !nid.equals(oid)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void saveAndFinish() {
        if (mItems == null) {
            return;
        }

        ArrayList<Long> bids = new ArrayList<>();
        ArrayList<Long> cids = new ArrayList<>();
        // Set when any class item is present; it decides below whether the stored class opt-outs
        // may be replaced.
        boolean hasLitClass = false;
        for (BaseItem baseItem : mItems) {
            if (baseItem == null || !(baseItem instanceof BabyNoticeItem)) {
                continue;
            }
            BabyNoticeItem item = (BabyNoticeItem)baseItem;
            if (item.isLitClass) {
                hasLitClass = true;
            }
            if (item.acceptNotice) {
                continue;
            } else if (item.isLitClass) {
                cids.add(item.cid);
            } else {
                bids.add(item.babyId);
            }
        }
        // Old lists are copied without nulls so that they compare fairly with the new lists, which
        // hold only unboxed ids from items.
        ArrayList<Long> oldBids = new ArrayList<>();
        ArrayList<Long> oldCids = new ArrayList<>();
        SettingSp sp = BTEngine.singleton().getSpMgr().getSettingSp();
        UserRemindConfig cfg = sp.getUserRemindConfig();
        if (cfg != null) {
            ArrayList<Long> temp = cfg.getOffBabies();
            if (temp != null) {
                for (Long id : temp) {
                    if (id != null) {
                        oldBids.add(id);
                    }
                }
            }
            temp = cfg.getOffLitClasses();
            if (temp != null) {
                for (Long id : temp) {
                    if (id != null) {
                        oldCids.add(id);
                    }
                }
            }
        }
        // The config is created only when something must be written, and it is stored only when at
        // least one list changed.
        boolean changed = false;
        if (!isSameIdList(bids, oldBids)) {
            if (cfg == null) {
                cfg = new UserRemindConfig();
            }
            cfg.setOffBabies(bids);
            changed = true;
        }
        // Class opt-outs are written only when class items are listed, so stored ones are kept.
        if (hasLitClass && !isSameIdList(cids, oldCids)) {
            if (cfg == null) {
                cfg = new UserRemindConfig();
            }
            cfg.setOffLitClasses(cids);
            changed = true;
        }
        if (changed) {
            // The stored setting and the engine's copy are updated together so both keep the same
            // config.
            sp.setUserRemindConfig(cfg);
            BTEngine.singleton().setUserRemindConfig(cfg);
        }
        finish();
    }

    /**
     * Builds the rows from the engine's baby list; ids are the babies whose notices are off.
     */
    private void loadBabyItems(ArrayList<Long> ids) {
        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
        List<BaseItem> alItems = new ArrayList<>();
        if (babyList != null && !babyList.isEmpty()) {
            long bid = 0;
            for (int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if (baby == null) {
                    continue;
                }
                if (baby.getBID() != null) {
                    bid = baby.getBID();
                }

                // An existing item for the same baby is reused and refreshed from the new BabyData
                // instead of creating a new one.
                BabyNoticeItem babyNoticeItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem != null && (baseItem instanceof BabyNoticeItem)) {
                            BabyNoticeItem tmpBabyNoticeItem = (BabyNoticeItem)baseItem;
                            if (!tmpBabyNoticeItem.isLitClass && tmpBabyNoticeItem.babyId == bid) {
                                tmpBabyNoticeItem.update(baby);
                                babyNoticeItem = tmpBabyNoticeItem;
                                // Removed from mItems so an old item is matched at most once;
                                // anything left over is dropped when mItems is replaced below.
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }

                // A baby accepts notices unless its id is in ids; with ids [7], baby 7 is off and
                // every other baby is on.
                boolean accept = true;
                if (ids != null) {
                    for (Long id : ids) {
                        if (id != null && bid == id) {
                            accept = false;
                            break;
                        }
                    }
                }

                if (babyNoticeItem == null) {
                    babyNoticeItem = new BabyNoticeItem(0, baby);
                }
                babyNoticeItem.acceptNotice = accept;

                alItems.add(babyNoticeItem);
            }
        }
        stopFileLoad();
        mItems = sortNoticeItems(alItems);

        // The adapter reads mItems directly, so only a notify is needed once it exists.
        if (adapter == null) {
            adapter = new NoticeAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list in tiers: items with a positive order value, highest first; then items
     * whose creator is the current user; then items with right equal to 1; then items whose
     * relationship Utils.isOlder accepts; then the rest in input order. Each tier takes items out
     * of alItems, the caller's list, so an item lands in the first tier it fits. Every non-null
     * entry must be a BabyNoticeItem because of the casts.
     */
    private List<BaseItem> sortNoticeItems(List<BaseItem> alItems) {
        List<BaseItem> list = new ArrayList<>();
        List<BaseItem> alPre = new ArrayList<>();
        List<BaseItem> alPreOrder = new ArrayList<>();
        //有排序值的排在前面，排序值大的在前
        List<BaseItem> alOrderItems = new ArrayList<>();
        for (BaseItem item : alItems) {
            if (item == null) {
                continue;
            }
            BabyNoticeItem itemTemp = (BabyNoticeItem)item;
            if (!itemTemp.isLitClass) {
                // Only baby items with order above 0 are ranked; an order of 0 or less leaves the
                // item for the later tiers.
                if (itemTemp.order > 0) {
                    alOrderItems.add(itemTemp);
               }
            }
        }
        alItems.removeAll(alOrderItems);

        if (alOrderItems.size() > 1) {
            // Collections.sort is stable, so equal orders keep their input order: orders 2, 5, 2
            // come out as 5, 2, 2.
            Collections.sort(alOrderItems, new Comparator<Object>() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareByOrder((BabyNoticeItem)obj1, (BabyNoticeItem)obj2);
                }

                public int compareByOrder(BabyNoticeItem object1, BabyNoticeItem object2) {
                    if (object1.order > object2.order) {
                        return -1;
                    } else if (object1.order == object2.order) {
                        return 0;
                    }
                    return 1;
                }
            });
        }

        if (!alOrderItems.isEmpty()) {
            alPreOrder.addAll(alOrderItems);
        }

        //Owner排在前面
        List<BaseItem> alOwnerItems = new ArrayList<>();
        for (BaseItem item : alItems) {
            if (item == null) {
                continue;
            }
            BabyNoticeItem itemTemp = (BabyNoticeItem)item;
            if (!itemTemp.isLitClass) {
                // The user id is fetched again for every item; an item goes here when its creator
                // is the current user.
                if (itemTemp.creator == BTEngine.singleton().getUserMgr().getUID()) {
                    alOwnerItems.add(itemTemp);
                }
            }
        }
        alItems.removeAll(alOwnerItems);
        if (!alOwnerItems.isEmpty()) {
            alPre.addAll(alOwnerItems);
        }

        List<BaseItem> alWriteItems = new ArrayList<>();
        for (BaseItem item : alItems) {
            if (item == null) {
                continue;
            }
            BabyNoticeItem itemTemp = (BabyNoticeItem)item;
            if (!itemTemp.isLitClass) {
                if (itemTemp.right == 1) {
                    alWriteItems.add(itemTemp);
                }
            }
        }
        alItems.removeAll(alWriteItems);
        if (!alWriteItems.isEmpty()) {
            alPre.addAll(alWriteItems);
        }

        //年长者排在前面
        List<BaseItem> alOldItems = new ArrayList<>();
        for (BaseItem item : alItems) {
            if (item == null) {
                continue;
            }
            BabyNoticeItem itemTemp = (BabyNoticeItem)item;
            if (!itemTemp.isLitClass) {
                if (Utils.isOlder(itemTemp.relationship)) {
                    alOldItems.add(itemTemp);
                }
            }
        }
        alItems.removeAll(alOldItems);
        if (!alOldItems.isEmpty()) {
            alPre.addAll(alOldItems);
        }
        // Whatever fit no tier, class items included since every tier skips them, goes last in its
        // original order.
        if (!alItems.isEmpty()) {
            alPre.addAll(alItems);
        }

        // The order-ranked items come first, then the owner, write-right, older-relative and
        // leftover groups in that sequence.
        list.addAll(alPreOrder);
        list.addAll(alPre);
        return list;
    }

    @Override
    public void onChecked(long id, boolean accept, boolean isClassfilie) {
        if (mItems == null) {
            return;
        }
        for (BaseItem baseItem : mItems) {
            if (baseItem == null || !(baseItem instanceof BabyNoticeItem)) {
                continue;
            }
            BabyNoticeItem item = (BabyNoticeItem)baseItem;
            // The flag picks the id space: class ids are matched against cid and baby ids against
            // babyId, so the same number in both spaces does not clash.
            if (isClassfilie) {
                if (item.isLitClass && item.cid == id) {
                    item.acceptNotice = accept;
                    break;
                }
            } else {
                if (!item.isLitClass && item.babyId == id) {
                    item.acceptNotice = accept;
                    break;
                }
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.getFilesCachePath();
    }

    class NoticeAdapter extends BaseAdapter {
        private Context context;
        NoticeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ?
                    0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for a position outside mItems instead of throwing.
            return i < 0 || mItems == null || i >= mItems.size() ?
                    null : mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is; only a missing row is created as a new
            // BabyNoticeView.
            if (view == null) {
                view = new BabyNoticeView(context);
            }
            BabyNoticeItem item = (BabyNoticeItem)getItem(i);
            BabyNoticeView itemView = (BabyNoticeView)view;
            itemView.setInfo(item);
            // The listener is set on every bind, so recycled rows also report to this activity.
            itemView.setOnCheckedListener(SettingBabyNewsActivity.this);
            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = headIconWidth;
                item.avatarItem.displayHeight = headIconHeight;
            }
            // Clears the previous avatar first, so a recycled row does not show another baby's
            // picture while the new one loads.
            itemView.setHeadIcon(null);
            BTImageLoader.loadImage(SettingBabyNewsActivity.this,
                    item.avatarItem, itemView);
            return view;
        }
    }
}

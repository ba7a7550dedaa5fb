/*
 * Shows one baby's growth records in a pull-to-refresh list, with an empty view that offers an add
 * button unless the user's right on the baby is read-only. The constructor fills the list from the
 * GrowthMgr cache and then asks for fresh data. Each reply message goes to onGrowthReturn. It
 * rebuilds the whole list from the cache through refreshItems, unless the message's request id
 * matches the id saved by onBTMore; then it appends the returned records through onMoreGrowth.
 * mItems is the list these methods share with the inner adapter, and each change to it is followed
 * by notifyDataSetChanged or a new adapter.
 */
package com.dw.babytime.babylist.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.GrowthPageFragment;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.GrowthMgr;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.util.growth.GrowthType;
import com.dw.babytime.views.BTListBaseView;
import com.dw.babytime.views.GrowthGraphView;
import com.dw.babytime.views.RefreshableView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataListRes;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BTListBaseView for mItems, mState, mIsGetMore and setState. Refresh and load-more
 * start only while mState is 0.
 */
public class GrowthListView extends BTListBaseView {
    /**
     * Item type codes that double as adapter view types, so they must stay within 0 to
     * getViewTypeCount() - 1, which here means 0 and 1.
     */
    public final static int TYPE_GROWTH = 0;
    public final static int TYPE_MORE = 1;

    private GrowthListAdapter adapter;

    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    /**
     * Request id returned by the last load-more call. onGrowthReturn treats a reply as a load-more
     * page only when its id equals this nonzero value.
     */
    private long pendingRequestId = 0;

    private OnGrowthOperListener operListener;
    private MonitorTextView emptyPromptView;
    private GrowthPageFragment fragment;
    private long babyId;
    private Button addButton;

    public interface OnGrowthOperListener {
        void onItemClick(GrowthListItem item);
    }

    /**
     * Builds the views and starts a fetch. babyId selects whose records and rights are read
     * throughout, and fragment is used only to open the input screen from the add button.
     */
    public GrowthListView(BaseActivity mActivity, GrowthPageFragment fragment, long babyId) {
        super(mActivity);

        this.mActivity = mActivity;
        this.fragment = fragment;
        this.babyId = babyId;
        View parentView = LayoutInflater.from(mActivity).inflate(
                R.layout.growth_page_list, this, true);

        mEmpty = parentView.findViewById(R.id.empty);
        mProgress = parentView.findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) parentView.findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) parentView.findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (operListener != null) {
                    // The header added below holds position 0, so the raw position is shifted by
                    // the header count before indexing mItems. A click on the header becomes -1,
                    // for which getItem returns null and no callback fires.
                    position = position - mListView.getHeaderViewsCount();
                    if (adapter != null && adapter.getItem(position) != null)
                        operListener.onItemClick((GrowthListItem)adapter.getItem(position));
                }

            }
        });
        // A transparent FIT_XY image is added as the only list header, which is why click
        // positions need the offset above.
        ImageView headImageView = new ImageView(getContext());
        ImageView.ScaleType retval = ImageView.ScaleType.FIT_XY;
        headImageView.setScaleType(retval);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        headImageView.setImageDrawable(color);
        mListView.addHeaderView(headImageView);

        addButton =  (Button) mEmpty.findViewById(R.id.btn_start);
        addButton.setBackgroundResource(R.drawable.btn_yellow_bg_with_shadow_n_v2);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addButton.setTextColor(0xFFFFFFFF);
        // Padding is given in dp and converted to pixels, 28 dp sideways and 9 dp top and bottom,
        // so it scales with screen density.
        int paddingH = ScreenUtils.dp2px(getContext(), 28);
        int paddingV = ScreenUtils.dp2px(getContext(), 9);
        addButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        // Users with a read-only right on this baby get no add button. updateAddButton repeats
        // this check and also looks at the network first.
        if( Utils.getBabyRight(baby) != IBaby.RELATIVE_RIGHT_READ_ONLY ) {
            addButton.setVisibility(VISIBLE);
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogEngine.singleton().logEvent("Click Growth 1st Add Record");
                    if (null != fragment)
                        fragment.toGrowthInput();
                }
            });
        }
        else {
            addButton.setVisibility(GONE);
        }

        //Initialize the view
        BTEngine engine = BTEngine.singleton();
        GrowthMgr mgr = engine.getGrowthMgr();
        List<GrowthData> growthList = mgr.getGrowthList(babyId, false);
        // With cached records the list shows them at once in state 0. With none it starts in state
        // 1, which lasts until onGrowthReturn sets state 0.
        if (growthList != null && !growthList.isEmpty()) {
            setState(0, false, false, true);
            refreshItems();
        } else {
            setState(1, false, true, true);
        }
        //Get data
        mgr.refreshGrowthList(babyId);
    }

    public void setOnGrowthOperListener(OnGrowthOperListener listener) {
        operListener = listener;
    }

    public void moveToTop() {
        BTViewUtils.moveListViewToTop(mListView);
    }

    /**
     * msg.arg1 carries the error code, msg.obj the GrowthDataListRes, and the bundle the request
     * id plus, for load-more, the requested count. State returns to 0 first, so a failed reply
     * still ends loading.
     */
    public void onGrowthReturn(Message msg) {
        Bundle bundle = msg.getData();
        List<GrowthData> growthList = null;
        int requestId = bundle.getInt("requestId", 0);
        setState(0, false, false, true);

        boolean isMore = false;
        boolean more = false;
        // A pendingRequestId of 0 means no load-more has been sent, so a reply carrying id 0 is
        // never taken as a page.
        if(pendingRequestId != 0 && pendingRequestId == requestId){
            isMore = true;
        }
        if (ErrorCode.isOK(msg.arg1)) {
            GrowthDataListRes res = (GrowthDataListRes)msg.obj;
            if (res != null) {
                growthList = res.getList();
            }
            if(isMore){
                // A full page means more may remain. With a count of 20, a reply of 20 records
                // sets more and 19 does not. On error growthList stays null and more stays false.
                int count = bundle.getInt("count", 0);
                if (growthList != null && growthList.size() >= count) {
                    more = true;
                }
            }
        }

        // For a plain refresh the reply body is not read. refreshItems reloads from the manager's
        // cache, so even an error reply redraws whatever the cache holds.
        if(isMore)
            onMoreGrowth(growthList, more);
        else
            refreshItems();
    }

    /**
     * On a successful delete, removes the first list item whose record id equals the bundle's gid.
     * A gid missing from the bundle reads as 0.
     */
    public void onDeleteReturn(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
            Bundle data = msg.getData();
            long gid = data.getLong("gid", 0);
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem info = mItems.get(i);
                    if (info.itemType == TYPE_GROWTH) {
                        GrowthListItem item = (GrowthListItem)info;
                        if (item.growthData != null && item.growthData.getId() != null
                                && item.growthData.getId() == gid) {
                            // After removing the item, refreshItems re-syncs the list with the
                            // cache. Without an adapter both the notify and the re-sync are
                            // skipped.
                            mItems.remove(i);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                refreshItems();
                            }
                            break;
                        }
                    }
                }
            }
            // An empty list shows the empty view, in its network-error look when the device is
            // offline.
            if (mItems == null || mItems.size() <= 0) {
                setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(mActivity), null);
                updateAddButton();
            } else {
                setEmptyVisible(false, false, null);
            }
        }
    }

    /**
     * Hides the add button when offline. Otherwise it applies the same right check as the
     * constructor and sets the click listener again.
     */
    private void updateAddButton() {
        if( !BTNetWorkUtils.networkIsAvailable(mActivity) ) {
            addButton.setVisibility(GONE);
        }
        else{
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if( Utils.getBabyRight(baby) != IBaby.RELATIVE_RIGHT_READ_ONLY ) {
                addButton.setVisibility(VISIBLE);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogEngine.singleton().logEvent("Click Growth 1st Add Record");
                        if (null != fragment)
                            fragment.toGrowthInput();
                    }
                });
            }
            else{
                addButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Rebuilds the list from the cache only; no fetch is started.
     */
    public void onUpdateDatas() {
        refreshItems();
    }

    /**
     * Rebuilds mItems from the manager's cached list, reusing old items matched by record id so
     * only their data is updated. If the cache returns null, mItems, the adapter and the empty
     * view are left as they were.
     */
    private void refreshItems() {
        BTEngine engine = BTEngine.singleton();
        GrowthMgr mgr = engine.getGrowthMgr();
        List<GrowthData> growthList = mgr.getGrowthList(babyId, false);

        List<BaseItem> items = new ArrayList<BaseItem>();
        if (growthList == null) {
            return;
        }
        BabyData bd = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        for (int i = 0; i < growthList.size(); i++) {
            GrowthData data = growthList.get(i);
            if (data == null)
                continue;
            GrowthListItem listItem = null;
            if (mItems != null) {
                // A record without an id gets gid -1 and so matches an old item whose gid is -1.
                long gid = -1;
                if (data.getId() != null) {
                    gid = data.getId();
                }
                for (int j = 0; j < mItems.size(); j++) {
                    if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_GROWTH) {
                        if (((GrowthListItem) mItems.get(j)).gid == gid) {
                            listItem = (GrowthListItem) mItems.get(j);
                            listItem.update(data, bd);
                            // Each matched old item is taken out of mItems so it can be claimed
                            // only once. A second record with the same id gets a new item, and
                            // later searches scan fewer entries.
                            mItems.remove(j);
                            break;
                        }
                    }
                }
            }
            if (listItem == null) {
                listItem = new GrowthListItem(data, bd, TYPE_GROWTH);
            }
            items.add(listItem);
        }

        // Old items left unmatched, including any more-item, are dropped because only the rebuilt
        // list is kept.
        mItems = items;

        if (adapter == null) {
            adapter = new GrowthListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems == null || mItems.size() <= 0) {
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(mActivity), null);
            updateAddButton();
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Lets the base class switch visibility, then restyles the shared prompt for either the
     * no-network case or the no-records case. The prompt view is looked up once and then reused.
     * The restyling happens even when visible is false.
     */
    @Override
    public void setEmptyVisible(boolean visible, boolean hasError, String errMessage) {
        super.setEmptyVisible(visible, hasError, errMessage);
        if (hasError) {
            if (emptyPromptView == null) {
                emptyPromptView = (MonitorTextView)mEmpty.findViewById(R.id.tv_empty_prompt);
            }
            if (null != mEmpty) {
                ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.white));
                mEmpty.setBackground(color);
            }
            emptyPromptView.setBTText(getResources().getString(R.string.str_net_not_avaliable));
            emptyPromptView.setTextColor(getResources().getColor(R.color.textcolor_empty_network_exception));
            emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_net, 0, 0);
            emptyPromptView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.network_exception_drawable_padding));
        } else {
            if (emptyPromptView == null) {
                emptyPromptView = (MonitorTextView)mEmpty.findViewById(R.id.tv_empty_prompt);
            }
            if (null != mEmpty) {
                mEmpty.setBackgroundColor(Color.WHITE);
            }
            emptyPromptView.setBTText(getResources().getString(R.string.str_growth_empty));
            emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_growth_empty, 0, 0);
            emptyPromptView.setTextColor(getResources().getColor(R.color.color_666666));
            emptyPromptView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.growth_empty_drawable_padding));
        }
    }

    /**
     * Reads mItems live rather than holding a copy, so each change to mItems must be followed by
     * notifyDataSetChanged, as the methods above do.
     */
    class GrowthListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, such as the header's -1 after the offset, give null.
            if (mItems == null || position < 0 || position >= getCount()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so rows are not told apart by id.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // The two view types match TYPE_GROWTH and TYPE_MORE, so the ListView recycles each
            // kind only into rows of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            if (item == null)
                return null;
            // A view is built only when none is recycled. Growth rows get a GrowthListItemView;
            // the more row gets an inflated layout with a holder for its progress bar.
            if (convertView == null) {
                if (item.itemType == TYPE_GROWTH) {
                    convertView = new GrowthListItemView(GrowthListView.this.getContext());
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == TYPE_GROWTH) {
                GrowthListItem listItem = (GrowthListItem)item;
                // If the recycled view has another type, the cast fails, a stack trace is printed
                // and the view is returned unchanged.
                try{
                    ((GrowthListItemView)convertView).setInfo(listItem);
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            } else {
                Common.MoreItemHolder holder = (Common.MoreItemHolder)convertView.getTag();
                if (holder != null) {
                    // The more row's spinner follows the base class's mIsGetMore flag at bind
                    // time.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Appends a page of records to mItems after removing the last more-item, found by scanning
     * from the end. Each new item also gets upper and lower reference bounds for height, weight
     * and head. These come from GrowthGraphView's PSD3 and NSD3 curves at the baby's age when the
     * record was made.
     */
    protected void onMoreGrowth(List<GrowthData> growthList, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (growthList != null) {
            BabyData bd = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            if (growthList != null) {
                int count = growthList.size();
                for (int i = 0; i < count; i++) {
                    GrowthData growthData = growthList.get(i);
                    if (growthData == null)
                        continue;
                    GrowthListItem listitem = new GrowthListItem(growthData, bd, TYPE_GROWTH);
                    // intValue truncates, so a stored value below 1 counts as absent and leaves
                    // that pair of bounds unset.
                    float tmph = 0;
                    float tmpw = 0;
                    float tmpa = 0;
                    if (growthData.getHeight() != null) {
                        tmph = growthData.getHeight().intValue();
                    }
                    if (growthData.getWeight() != null) {
                        tmpw = growthData.getWeight().intValue();
                    }
                    if (growthData.getHead() != null) {
                        tmpa = growthData.getHead().intValue();
                    }
                    // age at the time of the record, in seconds
                    long seconds = (growthData.getRecordTime().getTime() - bd.getBirthday().getTime()) / 1000L;
                    // For a record made 10 days after the birthday, seconds is 10 × 86,400 =
                    // 864,000, and that age is passed to each curve lookup. Utils.isMan selects
                    // the _B curves; any other gender uses the _G curves.
                    if (Utils.isMan(bd.getGender())) {
                        if (tmph > 0) {
                            listitem.hMaxValue = GrowthGraphView.valueForPSD3(getContext(),
                                    seconds, GrowthType.GHEIGHT_B);
                            listitem.hMinValue = GrowthGraphView.valueForNSD3(getContext(),
                                    seconds, GrowthType.GHEIGHT_B);
                        }
                        if (tmpw > 0) {
                            listitem.wMaxValue = GrowthGraphView.valueForPSD3(getContext(),
                                    seconds, GrowthType.GWEIGHT_B);
                            listitem.wMinValue = GrowthGraphView.valueForNSD3(getContext(),
                                    seconds, GrowthType.GWEIGHT_B);
                        }
                        if (tmpa > 0) {
                            listitem.hwMaxValue = GrowthGraphView.valueForPSD3(getContext(),
                                    seconds, GrowthType.GHEAD_B);
                            listitem.hwMinValue = GrowthGraphView.valueForNSD3(getContext(),
                                    seconds, GrowthType.GHEAD_B);
                        }
                    } else {
                        if (tmph > 0) {
                            listitem.hMaxValue = GrowthGraphView.valueForPSD3(getContext(),
                                    seconds, GrowthType.GHEIGHT_G);
                            listitem.hMinValue = GrowthGraphView.valueForNSD3(getContext(),
                                    seconds, GrowthType.GHEIGHT_G);
                        }
                        if (tmpw > 0) {
                            listitem.wMaxValue = GrowthGraphView.valueForPSD3(getContext(),
                                    seconds, GrowthType.GWEIGHT_G);
                            listitem.wMinValue = GrowthGraphView.valueForNSD3(getContext(),
                                    seconds, GrowthType.GWEIGHT_G);
                        }
                        if (tmpa > 0) {
                            listitem.hwMaxValue = GrowthGraphView.valueForPSD3(getContext(),
                                    seconds, GrowthType.GHEAD_G);
                            listitem.hwMinValue = GrowthGraphView.valueForNSD3(getContext(),
                                    seconds, GrowthType.GHEAD_G);
                        }
                    }
                    // New items are appended without matching existing ones by id, unlike in
                    // refreshItems.
                    mItems.add(listitem);
                }
            }
        }
        if (adapter == null) {
            adapter = new GrowthListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts only from state 0 and switches to state 3, so a second call does nothing until the
     * reply sets state 0. The saved request id lets onGrowthReturn send the reply to onMoreGrowth.
     */
    @Override
    public void onBTMore() {
        if (mState == 0) {
            setState(3, false, false, true);
            BTEngine engine = BTEngine.singleton();
            GrowthMgr mgr = engine.getGrowthMgr();
            pendingRequestId = mgr.refreshGrowthList(babyId);
        }
    }

    /**
     * Also starts only from state 0. The request id is not saved, so the reply rebuilds the list
     * through refreshItems.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            BTEngine engine = BTEngine.singleton();
            GrowthMgr mgr = engine.getGrowthMgr();
            mgr.refreshGrowthList(babyId);
            setState(2, true, false, true);
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getBTCacheDirName() {
        return null;
    }


    /**
     * With the adapter dropped, onDeleteReturn skips its redraw, and the next refreshItems or
     * onMoreGrowth creates and sets a new adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }
}

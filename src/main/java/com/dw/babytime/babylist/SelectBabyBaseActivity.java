/*
 * Base screen for picking a baby from the engine's baby list, returning the chosen id as the "bid"
 * extra with RESULT_OK. onCreate loads the list and closes with a tip when it is empty, unless
 * mFromShare is set. Otherwise it inflates the layout and hands the list to updateBabyList, which
 * subclasses override to filter. Taps go through onListItemClick, which either toggles
 * multi-select state or calls onBidSelected.
 */
package com.dw.babytime.babylist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择宝宝列表的基础界面
 */
public class SelectBabyBaseActivity extends BabyListBaseActivity {
    protected boolean mFromShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<BabyData> list = BTEngine.singleton().getBabyMgr().getBabyList();
        if (!mFromShare) {
            if ((list == null || list.size() <= 0)){
                CommonUI.showTipInfo(SelectBabyBaseActivity.this,
                        R.string.please_add_baby);
                finish();
                return;
            }
        }
        mShowRecord = false;
        setContentView(R.layout.select_baby_list);    
        // Only the share case keeps the empty view, with a back button that cancels; otherwise the
        // empty view is hidden.
        if(mFromShare) {
            mEmpty = findViewById(R.id.empty);
            mBackTv = mEmpty.findViewById(R.id.btn_back);
            mBackTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            findViewById(R.id.empty).setVisibility(View.GONE);
        }
        findViewById(R.id.progress).setVisibility(View.GONE);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_pgnt_baby);
        mTextEmpty = findViewById(R.id.text_empty);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                onListItemClick((ListView)parent, view, position, id);
            }
            
        });
        // Called last, so the list view and empty views exist before items are filled in.
        updateBabyList(list, false, mFromShare);
    }
    
    @Override
    protected List<BaseItem> sortBabyList(List<Common.BabyItem> list) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if(list != null) {
            items.addAll(list);
        }
        return items;
    }
    
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions outside mItems are ignored.
        if(mItems != null && position < mItems.size()) {
            if (isMultiSelectMode) {
                // A row that is not a BabyItem makes the cast fail; the exception is swallowed and
                // nothing is toggled.
                try {
                    Common.BabyItem babyItem = (Common.BabyItem) mItems.get(position);
                    long bid = babyItem.babyId;
                    babyItem.isBabySelected = !babyItem.isBabySelected;
                    if (mMultiSelectBidList == null) {
                        mMultiSelectBidList = new ArrayList<>();
                    }
                    if (babyItem.isBabySelected) {
                        mMultiSelectBidList.add(bid);
                    } else {
                        // bid is a primitive long, so this call resolves to remove(Object) and
                        // deletes the id value rather than an index.
                        mMultiSelectBidList.remove(bid);
                    }
                    mAdapter.notifyDataSetChanged();
                }catch (Exception e) {
                }
            } else {
                // If the row is not a BabyItem, bid stays 0 and is still returned.
                long bid = 0L;
                try {
                    Common.BabyItem baby = (Common.BabyItem)mItems.get(position);
                    bid = baby.babyId;
                } catch(Exception e) {
                }
                onBidSelected(bid);
            }
        }
    }
    
    protected void onBidSelected(long bid) {
        Intent intent = new Intent();
        intent.putExtra("bid", bid);
        setResult(RESULT_OK, intent);
        finish();
    }
}

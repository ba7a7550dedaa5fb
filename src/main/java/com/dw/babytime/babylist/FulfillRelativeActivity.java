/*
 * Lets the user pick their relationship to one baby from a two-column grid and submits it.
 * initDataV1 turns the filtered relationship codes into items in mItems behind a header at index
 * 0, which the layout manager stretches across both columns. A click checks exactly the items
 * whose code matches the clicked one and restyles the save button. Saving sends the first checked
 * item as a Relative for the baby id from the intent. The "/baby/relative/info/update" message
 * closes the wait dialog and, on success, returns RESULT_OK with the baby id and finishes.
 */
package com.dw.babytime.babylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelationshipCodeItem;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.util.RelationShipUtils;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.Relative;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * 完善亲友关系
 */
public class FulfillRelativeActivity extends BTListBaseActivity {
    /**
     * Item types, also used by FulfillRelativeAdapter as view types to pick each cell's layout.
     */
    public static final int S_TYPE_RELATIVE = 1;
    public static final int S_TYPE_HEADER = 2;

    private MonitorTextView saveTextView;
    private RecyclerListView listView;

    private FulfillRelativeAdapter adapter;

    /**
     * Baby whose relationship is set, from the "bid" extra (0 when missing); sent in the request
     * and returned in the result.
     */
    private long babyId;

    /**
     * Packs the baby id under "bid", the key initIntent reads.
     */
    public static Intent generateIntentForResult(Context context, long babyId) {
        Intent intent = new Intent(context, FulfillRelativeActivity.class);
        intent.putExtra("bid", babyId);
        return intent;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        babyId = intent.getLongExtra("bid", 0);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        saveTextView = (MonitorTextView) findViewById(R.id.fulfill_save_tv);
        listView = (RecyclerListView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.empty);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 holds the header that initDataV1 inserts, so it spans both columns;
                // every other cell takes one, giving two relationships per row.
                if (mItems != null && position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        listView.setLayoutManager(layoutManager);

        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems == null || position >= mItems.size() || position < 0) {
                    return;
                }
                if (mItems.get(position) == null) {
                    return;
                }
                // Header clicks do nothing. A relationship click makes it the selection: each
                // relationship item becomes checked exactly when its code equals the clicked one.
                if (mItems.get(position).itemType == S_TYPE_RELATIVE) {

                    RelationshipCodeItem clickItem = (RelationshipCodeItem) mItems.get(position);
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i) == null || mItems.get(i).itemType != S_TYPE_RELATIVE) {
                            continue;
                        }
                        RelationshipCodeItem item = (RelationshipCodeItem) mItems.get(i);
                        item.checked = item.id == clickItem.id;
                    }
                    updateSaveButton();

                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRelationship();
            }
        });
        // Created here because initDataV1 hands mItems to this adapter and attaches it.
        adapter = new FulfillRelativeAdapter(listView);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        mItems = new ArrayList<>();
        // Null codes are skipped; the header is added only when at least one relationship remains.
        // Otherwise the empty view is shown and no adapter is attached.
        List<RelationshipCode> list = RelationShipUtils.getFilteredRelationship();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                RelationshipCode relationshipCode = list.get(i);
                if (relationshipCode == null) {
                    continue;
                }
                mItems.add(new RelationshipCodeItem(S_TYPE_RELATIVE, relationshipCode));
            }
        }
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            mItems.add(0, new BaseItem(S_TYPE_HEADER));
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Closes the wait dialog that saveRelationship showed before sending the update.
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(FulfillRelativeActivity.this, R.string.str_add_relationship_update_succeed);
                    LogEngine.singleton().logEvent("Event Add Relation Success");
                    Intent intent = new Intent();
                    intent.putExtra("bid", babyId);
                    // The caller receives RESULT_OK with the same baby id under "bid".
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // Prefers the server's error text and falls back to the code in arg1.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(FulfillRelativeActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(FulfillRelativeActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Only the background changes: highlighted when any relationship is checked, dimmed otherwise.
     * The button stays clickable, and saveRelationship itself does nothing when none is checked.
     */
    private void updateSaveButton() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        boolean hasClick = false;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == null) {
                continue;
            }
            if (mItems.get(i).itemType == S_TYPE_HEADER
                    || mItems.get(i).itemType != S_TYPE_RELATIVE) {
                continue;
            }
            RelationshipCodeItem info = (RelationshipCodeItem) mItems.get(i);
            if (info.checked) {
                hasClick = true;
                break;
            }
        }
        if (hasClick) {
            saveTextView.setBackgroundResource(R.drawable.bg_fulfill_save_btn);
        } else {
            saveTextView.setBackgroundResource(R.drawable.bg_fulfill_save_btn_not_click);
        }
    }

    /**
     * Builds the request from the first checked relationship: the baby id, the current user's UID
     * and the code. For IBaby.RELATIONSHIP_CODE_OTHER or code 9 the title is the user's screen
     * name, otherwise the item's title. With nothing checked, no request is sent and no wait
     * dialog appears.
     */
    private void saveRelationship() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        Relative relative = null;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == null) {
                continue;
            }
            if (mItems.get(i).itemType == S_TYPE_RELATIVE) {
                RelationshipCodeItem info = (RelationshipCodeItem) mItems.get(i);
                if (info.checked) {
                    relative = new Relative();
                    relative.setBID(babyId);
                    relative.setUID(BTEngine.singleton().getUserMgr().getUID());
                    relative.setRelationship(info.id);
                    //设置了自定义
                    if (IBaby.RELATIONSHIP_CODE_OTHER == info.id
                            || 9 == info.id) {
                        relative.setTitle(BTEngine.singleton().getUserMgr().getMyUserData().getScreenName());
                    } else {
                        relative.setTitle(info.title);
                    }
                    break;
                }
            }
        }
        if (relative == null) {
            return;
        }
        showWaitDialog();
        BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, true, false, true);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_fulfill_relative;
    }

    /**
     * Returns false without calling super, so key-up events get no handling from this activity or
     * its base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}

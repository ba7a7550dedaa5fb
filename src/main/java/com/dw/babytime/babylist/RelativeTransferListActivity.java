/*
 * Lets the current user pick another relative of a baby to take over the manager role, then asks
 * the server to remove the user and transfer the role. initIntent reads the baby id, and
 * initDataV1 takes the candidate list from the baby manager. setRelatives turns that list into a
 * header row plus one row per relative other than the user, and preselects the first of them. Row
 * taps move selectedPosition and selectedRelative together, and the OK button confirms through a
 * dialog before the request is sent. The reply arrives on the registered message, which closes the
 * screen on success, reloads the list when ERR_REMOVE_RELATIVE comes with fresh relatives, and
 * otherwise shows the error.
 */
package com.dw.babytime.babylist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelaListItem;
import com.dw.babytime.babylist.view.RelaListItemView;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.recyclerview.BaseRecyclerAdapter;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.Relative;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RelativeTransferListActivity extends BTListBaseActivity{

    /**
     * View types stored in each BaseItem.itemType; onCreateViewHolder builds a header tip for
     * TYPE_HEAD and a RelaListItemView for TYPE_CONTENT.
     */
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_CONTENT = 2;

    private TransferListAdapter adapter;
    private long babyId;
    private String babyNickName;
    private RecyclerListView recyclerView;
    /**
     * Adapter position of the checked row, kept in step with selectedRelative; index 0 is the
     * header slot, so a value of 0 checks no relative row.
     */
    private int selectedPosition;
    private Relative selectedRelative;
    private int rightPadding;
    private int itemMargin;

    @Override
    public void initIntent(Intent intent) {
        babyId = intent.getLongExtra("bid", 0L);
        // A missing id reads as 0 and closes the screen.
        if (babyId == 0) {
            finish();
        }
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby != null) {
            // The nickname feeds the header tip; without it the tip falls back to the generic baby
            // string.
            babyNickName = baby.getNickName();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_relative_transefer;
    }

    @Override
    public void initViewsV1() {
        itemMargin = ScreenUtils.dp2px(this, 12.5f);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.relative_transfer_title);
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                finish();
            }
        });
        View view = titleBar.setRightTool(4);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(R.string.str_ok);
        }
        titleBar.setOnOkListener(new TitleBar.OnOkListener() {
            @Override
            public void onOk(View v) {
                showTransferConfirmDialog();
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.rv_relative_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemClickListener(itemClickListener);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations are turned off so that the notifyItemChanged calls made on selection
        // swap the checkmark without a cross-fade.
        if (animator != null && animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        rightPadding = ScreenUtils.dp2px(this, 10);
    }


    @Override
    public void initDataV1() {
        // Reset here; setRelatives then moves it to the first relative row, so it stays 0 only
        // when the list is empty.
        selectedPosition = 0;
        List<Relative> relatives = BTEngine.singleton().getBabyMgr().getTransferRelativeList(babyId);
        if (relatives != null && !relatives.isEmpty()) {
            setRelatives(relatives);
        } else {
            setEmptyVisible(true, false, "");
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Reply to requestRelativeRemoveAndTransferManager sent from the confirm dialog; the
        // waiting dialog shown there is hidden first, whatever the outcome.
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On ERR_REMOVE_RELATIVE the server may send back the current relatives. If it
                    // does, the list is rebuilt so the user can choose again; if not, the screen
                    // closes after the error is shown.
                    if (msg.arg1 == IBaby.ERR_REMOVE_RELATIVE) {
                        if (msg.obj != null && msg.obj instanceof BabyDataRes) {
                            BabyDataRes res = (BabyDataRes) msg.obj;
                            if (res.getRelatives() != null && !res.getRelatives().isEmpty()) {
                                showRequestError(msg);
                                setRelatives(res.getRelatives());
                            } else {
                                showRequestError(msg);
                                finish();
                            }
                        } else {
                            showRequestError(msg);
                            finish();
                        }
                    } else {
                        showRequestError(msg);
                    }
                }
            }
        });
    }

    private void showRequestError(Message msg) {
        if (msg == null) {
            return;
        }
        // Prefers the error text carried by the message and falls back to the text for the arg1
        // error code.
        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
            CommonUI.showError(RelativeTransferListActivity.this, getErrorInfo(msg));
        } else {
            CommonUI.showError(RelativeTransferListActivity.this, msg.arg1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerHolder holder, int position) {
            if (mItems == null || mItems.isEmpty()) {
                return;
            }
            BaseItem item = mItems.get(position);
            if (item == null) {
                return;
            }
            // Only relative rows are selectable; taps on the header are ignored.
            if (item.itemType == TYPE_CONTENT && item instanceof RelaListItem.RelaListRelItem) {
                int lastSelectedPosition = selectedPosition;
                selectedPosition = position;
                selectedRelative = ((RelaListItem.RelaListRelItem) item).relative;
                if (adapter != null) {
                    // Both the new and the previous row are rebound, because onBindViewHolder
                    // derives each row's check state from selectedPosition; tapping the already
                    // checked row just rebinds it twice.
                    adapter.notifyItemChanged(position);
                    adapter.notifyItemChanged(lastSelectedPosition);
                }
            }
        }
    };

    private TextView createHeaderTipView() {
        TextView textView = new TextView(this);
        // Uses the 12.5dp itemMargin set in initViewsV1 on all four sides, so initViewsV1 must
        // have run before the first header is built.
        textView.setPadding(itemMargin, itemMargin, itemMargin, itemMargin);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(getResources().getColor(R.color.color_9B9B9B));
        textView.setLineSpacing(ScreenUtils.dp2px(this, 4), 1.0F);
        if (!TextUtils.isEmpty(babyNickName)) {
            textView.setText(getString(R.string.relative_transfer_list_tip, babyNickName));
        } else {
            textView.setText(getString(R.string.relative_transfer_list_tip, getString(R.string.str_baby)));
        }
        return textView;
    }

    private void setRelatives(List<Relative> relatives) {
        if (relatives == null || relatives.isEmpty()) {
            setEmptyVisible(true, false, "");
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.clear();
        // The header sits at index 0, so the first relative row lands at index 1.
        mItems.add(new BaseItem(TYPE_HEAD));
        // Equals 1 here; whichever relative ends up at index 1 becomes the preselected one.
        selectedPosition = mItems.size();
        selectedRelative = null;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        for (int i = 0; i < relatives.size(); i++) {
            Relative relative = relatives.get(i);
            if (relative == null) {
                continue;
            }
            // The signed-in user is left out of the candidates; getUID returns a boxed value, so
            // its null check guards the unboxing in the comparison.
            if ((relative.getUID() != null) && (uid != 0L) && (relative.getUID() == uid)) {
                continue;
            }
            RelaListItem.RelaListRelItem item = new RelaListItem.RelaListRelItem(TYPE_CONTENT, relative);
            item.transfer = true;
            boolean add = mItems.add(item);
            // Example: relatives [user, A, B] give rows [head, A, B]; A is at index 1, so
            // selectedRelative becomes A. If every relative is skipped, only the header remains
            // and selectedRelative stays null.
            if (add && (mItems.indexOf(item) == selectedPosition)) {
                selectedRelative = relative;
            }
        }
        // The adapter is created on the first non-empty load; later loads, such as the refreshed
        // list after ERR_REMOVE_RELATIVE, reuse it and notify a full change.
        if (adapter == null) {
            adapter = new TransferListAdapter(recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setItems(mItems);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void showTransferConfirmDialog() {
        final long userUid = BTEngine.singleton().getUserMgr().getUID();
        if (userUid == 0L) {
            return;
        }
        // Nothing happens unless a relative is selected and it has a baby id and a nonzero user
        // id.
        if (selectedRelative == null || selectedRelative.getBID() == null || selectedRelative.getUID() == null || selectedRelative.getUID() == 0L) {
            return;
        }
        final long targetUid = selectedRelative.getUID();
        String title = "";
        // Picks the label shown in the dialog: the standard name for a known relationship code,
        // the custom rsName for RELATIONSHIP_CODE_OTHER, and the relative's own title when either
        // is empty or the relationship is null.
        if (selectedRelative.getRelationship() != null) {
            if (selectedRelative.getRelationship() != IBaby.RELATIONSHIP_CODE_OTHER) {
                title = Utils.getTitleByRelationship(selectedRelative.getRelationship());
            } else {
                if (!TextUtils.isEmpty(selectedRelative.getRsName())) {
                    title = selectedRelative.getRsName();
                }
            }
        }
        if (TextUtils.isEmpty(title)) {
            if (selectedRelative.getTitle() != null) {
                title = selectedRelative.getTitle();
            } else {
                title = "";
            }
        }
        String message = getResources().getString(R.string.relative_transfer_dialog_msg, title);
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt), message,
                R.layout.bt_custom_hdialog, true, getString(R.string.str_ok),
                getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // Sends the user's and the target's ids; the outcome arrives on the
                        // message registered in onRegisterMessageReceiver.
                        BTEngine.singleton().getBabyMgr().requestRelativeRemoveAndTransferManager(babyId, userUid, targetUid);

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Index of the last relative row, found by scanning from the end; returns 0 when there is
     * none. It is called on every bind, so each bind scans the list.
     */
    private int getLastContentPosition() {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_CONTENT) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Drops the baby manager's transfer list, the one initDataV1 reads, before the activity
        // goes away.
        BTEngine.singleton().getBabyMgr().clearTransferRelativeList();
        super.onDestroy();
    }


    class TransferListAdapter extends BaseRecyclerAdapter {

        public TransferListAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public String getCacheDir() {
            return null;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            // The header gets a new tip view each time; any view type other than the two defined
            // ones yields a null holder.
            if (viewType == TYPE_HEAD) {
                TextView helperView = createHeaderTipView();
                return helperView != null ? new BaseRecyclerHolder(helperView) : null;
            } else if (viewType == TYPE_CONTENT) {
                RelaListItemView itemView = new RelaListItemView(RelativeTransferListActivity.this);
                holder = new BaseRecyclerHolder(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, final int position) {
            // Skips binding for a missing holder or a position outside mItems.
            if (holder == null || holder.itemView == null || mItems == null
                    || mItems.isEmpty() || position < 0 || position > mItems.size() - 1) {
                return;
            }
            BaseItem baseItem = mItems.get(position);
            if (baseItem.itemType == TYPE_CONTENT && holder.itemView instanceof RelaListItemView) {
                RelaListItemView convertView = (RelaListItemView) holder.itemView;
                RelaListItem.RelaListRelItem imageTitleItem = (RelaListItem.RelaListRelItem) baseItem;
                // The check state is recomputed on every bind from selectedPosition, which is why
                // a selection change only needs notifyItemChanged on the two rows.
                imageTitleItem.isSelected = (selectedPosition == position);
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setSelectImage(R.drawable.ic_green_check, R.color.color_transparent);
                convertView.setSelectInfo(imageTitleItem);
                convertView.setTopDividerVisible(false);
                convertView.setPadding(0, 0, rightPadding, 0);
                // Every relative row except the last gets 65.5dp of bottom padding; on a density-2
                // screen that is 131px, and on density 3 it is 196.5, truncated to 196.
                int bottomPadding = position != getLastContentPosition() ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.5f, getResources().getDisplayMetrics()) : 0;
                convertView.setBottomPadding(bottomPadding);
                // The avatar's square shape and display size are set before loadImage uses them.
                if (baseItem.avatarItem != null) {
                    baseItem.avatarItem.isAvatar = true;
                    baseItem.avatarItem.isSquare = true;
                    baseItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_list_transfer_head_width);
                    baseItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_list_transfer_head_height);
                }
                // Clears the head icon, passing the gender flag from Utils.isMan, before the
                // avatar is loaded into the row.
                convertView.setHeadIcon(null, Utils.isMan(imageTitleItem.relative));
                BTImageLoader.loadImage(RelativeTransferListActivity.this, baseItem.avatarItem, convertView);
            }
        }
    }
}

/*
 * Lets the user pick which relatives to copy onto a baby, with every offered relative selected at
 * first, then adds the chosen ones as a batch. onCreate reads the pending relative list from the
 * baby manager and wraps each entry in a CopyRelativeItem stored in both copyItems and mItems. A
 * tap flips that item's flag and adjusts selectedCount, which drives the confirm button label.
 * Confirming either finishes at once or sends a batch add; a successful add triggers a
 * relative-list refresh, and the screen finishes once that reply arrives. Replies are matched by
 * stored request ids, and onDestroy clears the shared list and cancels both requests.
 */
package com.dw.babytime.timeline;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.timeline.view.CopyRelativeItem;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.RelationShipUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class SelectCopyRelativeActivity extends BTListBaseActivity {
    /**
     * Holds the same item objects as mItems, so flags flipped by the click listener through mItems
     * are the ones addSelectedRelatives reads here.
     */
    private ArrayList<CopyRelativeItem> copyItems;
    private CopyRelativeAdapter adapter;
    private TitleBar titleBar;
    private MonitorTextView headerText;
    private long babyId;
    /**
     * Ids returned by the baby manager; the message handlers compare each reply's requestId
     * against them and ignore replies that do not match.
     */
    private int addRequestId, refreshRequestId;
    private Button confirmButton;
    /**
     * Set by a back key down in this activity, so onKeyUp only finishes for a back press that
     * started here.
     */
    private boolean keyDownPending;
    /**
     * Starts at the list size because every item begins selected, and is kept in step with each
     * toggle.
     */
    private int selectedCount = 0;
    /**
     * When true, every path that finishes the screen sets RESULT_OK first.
     */
    private boolean notFromDialogClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notFromDialogClick = getIntent().getBooleanExtra("to_copy_relative_not_from_dialog_click", false);
        setContentView(R.layout.baby_select_copy_relative);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_title_bar_title_select_relative);
        // The returned tool view is cast to Button and null-checked here and in
        // updateConfirmButton.
        confirmButton = (Button) titleBar.setRightTool(2);
        BTViewUtils.setTitleBarRightBg(confirmButton);
        if (confirmButton != null) {
            confirmButton.setText(R.string.str_ok);
        }
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                addSelectedRelatives();
            }
        });

        babyId = getIntent().getLongExtra("bid", 0L);
        // With a null or empty list the method returns before the list view, header, adapter and
        // click listener are set up.
        List<RelativeInfo> relativeInfoList = BTEngine.singleton().getBabyMgr().getCopyRelativeInfos();
        if (relativeInfoList != null && relativeInfoList.size() > 0) {
            initItems(relativeInfoList);
        } else {
            return;
        }

        mListView = (ListView) findViewById(R.id.list_view);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with the list as parent only to get its layout params; attachToRoot is false
        // because addHeaderView attaches it.
        headerText = (MonitorTextView) layoutInflater.inflate(R.layout.baby_select_recommand_relative_headerview, mListView, false);
        headerText.setBTText(buildHeaderText(relativeInfoList));
        mListView.addHeaderView(headerText);

        adapter = new CopyRelativeAdapter();
        mListView.setAdapter(adapter);
        // Pauses image loading while the list is flung, so avatar requests are not started for
        // rows scrolling past.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getTag() != null && view.getTag() instanceof CopyRelativeViewHolder) {
                    CopyRelativeViewHolder viewHolder = (CopyRelativeViewHolder) view.getTag();
                    // Positions include the header row; with one header, position 1 maps to item
                    // 0, and a tap on the header gives -1, which the range check rejects.
                    int index = position - mListView.getHeaderViewsCount();
                    if (index >= 0 && index < mItems.size()) {
                        CopyRelativeItem copyRelativeItem = (CopyRelativeItem) mItems.get(index);
                        // The count moves according to the state before the flip, so selecting
                        // adds one and deselecting removes one.
                        if (copyRelativeItem.isSelected) {
                            selectedCount -= 1;
                        } else {
                            selectedCount += 1;
                        }
                        copyRelativeItem.isSelected = !copyRelativeItem.isSelected;
                        // Rebinds only the tapped row's holder to swap its selection icon, with no
                        // full adapter refresh.
                        viewHolder.bind(copyRelativeItem);
                        updateConfirmButton();
                    }
                }
            }
        });
    }

    private void updateConfirmButton() {
        if (confirmButton == null) {
            return;
        }
        // Clamps a negative count to zero before it is shown.
        if (selectedCount < 0) {
            selectedCount = 0;
        }
        // For example, 3 selected rows give the numbered label formatted with 3, while 0 falls
        // back to the plain confirm label.
        if (selectedCount > 0) {
            confirmButton.setText(getString(R.string.str_copy_ralative_confirm_num, selectedCount));
        } else {
            confirmButton.setText(R.string.str_copy_relative_confirm);
        }
    }

    private void addSelectedRelatives() {
        ArrayList<RelativeInfo> addRelativeInfos = new ArrayList<>();
        if (copyItems != null) {
            for (CopyRelativeItem copyRelativeItem : copyItems) {
                if (copyRelativeItem.isSelected) {
                    addRelativeInfos.add(copyRelativeItem.relativeInfo);
                }
            }
        }
        //未选中任何亲友，直接结束
        if (addRelativeInfos.isEmpty()) {
            // Nothing selected means no request is sent and the screen closes right away.
            if (notFromDialogClick) {
                setResult(RESULT_OK);
            }
            finish();
        } else { //批量添加选中的亲友
            // The wait dialog stays up until the batch-add reply handler hides it; the stored id
            // lets that handler recognize the reply.
            showBTWaittingDialog(false);
            addRequestId = BTEngine.singleton().getBabyMgr().addRelativeBatch(addRelativeInfos);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key down is consumed here and finishing is deferred to the matching key up.
            keyDownPending = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyDownPending) {
            // Back also reports RESULT_OK when the flag is set, the same result as a completed
            // copy.
            if (notFromDialogClick) {
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initItems(List<RelativeInfo> relativeInfoList) {
        if (relativeInfoList != null) {
            // Each item is added to both lists, so the adapter and addSelectedRelatives work on
            // the same objects.
            copyItems = new ArrayList<>(relativeInfoList.size());
            mItems = new ArrayList<>();
            for (RelativeInfo relativeInfo : relativeInfoList) {
                CopyRelativeItem copyRelativeItem = new CopyRelativeItem(relativeInfo);
                // Every item starts selected; with 4 relatives selectedCount becomes 4 and the
                // button shows the label formatted with 4.
                copyRelativeItem.isSelected = true;
                copyItems.add(copyRelativeItem);
                mItems.add(copyRelativeItem);
            }
            selectedCount = relativeInfoList.size();
            confirmButton.setText(getString(R.string.str_copy_ralative_confirm_num, relativeInfoList.size()));
        }
    }

    /**
     * Caches one row's views and is stored as that row's tag, which the item click listener reads
     * back to rebind the tapped row.
     */
    class CopyRelativeViewHolder {
        private ImageView selectedFlag;
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView relationView;

        public CopyRelativeViewHolder(View view) {
            selectedFlag = view.findViewById(R.id.iv_selected_flag);
            avatarView = view.findViewById(R.id.im_avatar);
            nicknameView = view.findViewById(R.id.tv_nickname);
            relationView = view.findViewById(R.id.tv_relationship);
        }

        public void bind(CopyRelativeItem item) {
            if (item != null && item.relativeInfo != null) {
                RelativeInfo info = item.relativeInfo;

                // The icon reflects only isSelected, so bind must be called again after each
                // toggle.
                selectedFlag.setImageResource(item.isSelected ? R.drawable.ic_relative_copy_selected
                        : R.drawable.ic_relative_copy_unselect);

                String title = RelationShipUtils.getRelativeTitle(info);
                // An empty nickname falls back to the relation title, so both text views can show
                // the same title.
                nicknameView.setText(!TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : title);
                relationView.setText(title);
            }
        }

        /**
         * A null bitmap shows the default avatar, so a recycled row never keeps an earlier
         * relative's picture.
         */
        private void setAvatar(Bitmap bitmap) {
            if (avatarView != null) {
                if (bitmap == null) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                } else {
                    avatarView.setImageBitmap(bitmap);
                }
            }
        }

        /**
         * Placeholder and error callbacks both pass null, so the default avatar shows until a
         * bitmap arrives; the request id is not used.
         */
        private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

            @Override
            public void loadResult(Bitmap arg0, int arg1) {
                applyAvatar(arg0, arg1);
            }

            @Override
            public void loadPlaceholder(Drawable arg0, int arg1) {
                applyAvatar(null, arg1);
            }

            @Override
            public void loadError(Drawable arg0, int arg1) {
                applyAvatar(null, arg1);
            }

            public void applyAvatar(Bitmap bitmap, int reqId) {
                setAvatar(bitmap);
            }
        };
    }

    class CopyRelativeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        /**
         * Returns null and id 0; the click listener reads mItems by adjusted position instead of
         * using these.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mItems == null) {
                return null;
            }

            CopyRelativeViewHolder viewHolder;
            // A new row view is inflated only when no recycled view is given; the holder is then
            // read from the tag in both cases.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.baby_copy_relative_lv_item, parent, false);
                viewHolder = new CopyRelativeViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder = (CopyRelativeViewHolder) convertView.getTag();
            CopyRelativeItem item = (CopyRelativeItem) mItems.get(position);
            viewHolder.bind(item);
            // The avatar FileItem is changed in place with display sizes from dimension resources,
            // then loaded into this row's holder target.
            FileItem avatarItem = item.avatarItem;
            if (avatarItem != null) {
                avatarItem.isAvatar = false;
                avatarItem.fitType = 2;
                avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.grid_avatar_width);
                avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.grid_avatar_height);
                BTImageLoader.loadImage(SelectCopyRelativeActivity.this, avatarItem, viewHolder.avatarTarget);
            } else {
                // Rows without an avatar item are reset to the default image.
                viewHolder.setAvatar((Bitmap) null);
            }
            return convertView;
        }
    }

    /**
     * Fills the invite hint with the first relative's baby name and the nickname of the baby found
     * by that relative's bid; returns an empty string for a null or empty list or a null first
     * entry.
     */
    private String buildHeaderText(List<RelativeInfo> relativeInfoList) {
        String sn = "";
        String nickName = "";
        if (relativeInfoList == null || relativeInfoList.isEmpty() || relativeInfoList.get(0) == null) {
            return "";
        }
        RelativeInfo info = relativeInfoList.get(0);
        if (info != null) {
            sn = info.getBabyName();
            Long babyId = info.getBid();
            if (babyId != null) {
                nickName = BTEngine.singleton().getBabyMgr().getBaby(babyId).getNickName();
            }
        }
        return getResources().getString(R.string.str_babyinfo_copy_relative_invite_hint, sn, nickName);
    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.getFilesCachePath();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles the batch-add reply; the wait dialog is hidden for every reply, even ones whose
        // id does not match.
        registerMessageReceiver("/baby/relative/add/batch", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int reqId = bundle.getInt("requestId", 0);
                if (reqId == addRequestId) {
                    if (isMessageOK(msg)) { //添加成功，刷新亲友列表
                        showBTWaittingDialog(false);
                        boolean isLoadRequest = false;
                        // The refresh uses the bid of the first item; when no bid is found no
                        // refresh is sent and the screen finishes at once.
                        if (copyItems != null && copyItems.size() > 0) {
                            CopyRelativeItem item0 = copyItems.get(0);
                            if (item0.relativeInfo != null && item0.relativeInfo.getBid() != null) {
                                refreshRequestId = BTEngine.singleton().getBabyMgr().refreshRelativeList(item0.relativeInfo.getBid(), false);
                                isLoadRequest = true;
                            }
                        }
                        if (!isLoadRequest) {
                            if (notFromDialogClick) {
                                setResult(RESULT_OK);
                            }
                            finish();
                        }
                    } else { //失败提示失败原因
                        // Network errors are reported by the code in arg1, and other failures by
                        // the text from getErrorInfo; the screen stays open after a failed add.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(SelectCopyRelativeActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(SelectCopyRelativeActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Handles the refresh reply, the last step after a successful add.
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                int reqId = bundle.getInt("requestId", 0);
                if (reqId == refreshRequestId) {
                    if (!isMessageOK(msg)) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(SelectCopyRelativeActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(SelectCopyRelativeActivity.this, getErrorInfo(msg));
                        }
                    }
                    // The screen finishes after a matching refresh reply whether it succeeded or
                    // failed, since the batch add already went through.
                    if (notFromDialogClick) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared pending list in the baby manager and cancels both requests, whose ids
        // stay 0 if they were never sent.
        BTEngine.singleton().getBabyMgr().setCopyRelativeInfos(null);
        BTEngine.singleton().getBabyMgr().cancelRequest(addRequestId);
        BTEngine.singleton().getBabyMgr().cancelRequest(refreshRequestId);
    }
}

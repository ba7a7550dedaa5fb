/*
 * Shows an activity's photos full screen in a pager and adds a pop-up action bar to save, delete,
 * favorite, share to Facebook or WhatsApp, or fetch the original file of the current page. Intent
 * extras fix the baby, the activity, the permissions and the item ids, and each page position
 * indexes into the item id list alongside the base class's content lists. Deletes and edits are
 * sent to the activity manager, and the screen updates only when the matching message comes back
 * through the registered receivers. The pendingDelete and activityEdited flags are set before
 * those messages arrive and are read when they do.
 */
package com.dw.babytime.timeline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.media.VideoActionBar;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.BTMessageLooper;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareLargeViewActivity extends BaseLargeViewActivity implements VideoActionBar.OnShowActionBarListener, VideoActionBar.OnVideoActionBarClickListener {
    private VideoActionBar actionBar;
    /**
     * Created on the first Facebook share and kept so that onActivityResult can pass login and
     * share results back to the SDK.
     */
    private CallbackManager callbackManager;

    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
    /**
     * Set by an edit or rollback request and cleared after every "/acti/update" message, so that
     * message knows whether to reload the items under the new activity id.
     */
    private boolean activityEdited = false;
    private long babyId = 0;
    /**
     * Starts as the id passed in the intent and can be replaced by the "actid" from an update or
     * new-activity message.
     */
    private long activityId = 0;
    private boolean allowDelete;
    private boolean allowFavor;
    /**
     * One id per page, kept parallel to mGsonList: the item id of the page at the same index, or a
     * negative placeholder from loadActivityItems.
     */
    private ArrayList<Long> itemIds;
    private boolean fromLitClass = false;
    private long litClassId = 0;
    /**
     * Set only after a delete request is accepted, and consumed by the first successful
     * "/acti/update" or "/pregnant/baby/data/update" message, which then removes the current page.
     */
    private boolean pendingDelete = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every extra has a default of 0 or false, so a missing extra leaves no baby or activity
        // bound and the delete and favorite buttons hidden; item_id_list stays null if it is
        // absent.
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        fromLitClass = getIntent().getBooleanExtra("from_lit_class", false);
        babyId = getIntent().getLongExtra("bid", 0);
        activityId = getIntent().getLongExtra("actId", 0);

        allowDelete = getIntent().getBooleanExtra("allow_delete", false);
        allowFavor = getIntent().getBooleanExtra("allow_favor", false);
        itemIds = (ArrayList<Long>) getIntent().getSerializableExtra("item_id_list");
    }

    /**
     * Builds the bar on the first long click and only refreshes it after that; the edit flag is
     * fixed when the bar is built, from the baby right for babyId.
     */
    private void updateActionBar(boolean allowDelete, boolean allowFavor, FileData fd) {
        if (actionBar == null) {
            int right = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyId));
            // Only right values 1 and 0 enable editing at build time, and the edit entry is hidden
            // again on every refresh below.
            boolean showEdit = right == 1 || right == 0;
            actionBar = new VideoActionBar(this, mRoot, showEdit);
            actionBar.setListener(this);
            actionBar.setOnShowActionBarListener(this);
        }

        actionBar.setDeleteTvVisible(allowDelete);
        actionBar.setFavorBtnVisible(allowFavor);
        actionBar.setEditTvVisible(false);

        // On a mobile connection the bar shows the current file's size, using 0 when the FileData
        // or its size is null; on other networks the size is hidden.
        if (BTNetWorkUtils.isMobileNetwork(this)) {
            actionBar.showFileSize(true, fd != null && fd.getSize() != null ? fd.getSize() : 0);
        } else {
            actionBar.showFileSize(false, 0);
        }

        try {
            // The original button needs both delete permission and an original file for the
            // current item; any exception from the check is printed and the bar is still shown.
            actionBar.setOriginalTvVisible(allowDelete && hasOriginalFile(fd), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (allowFavor) {
            actionBar.setFavorBtnState(isCurrentItemFavor());
        }
        actionBar.showActionBar();
    }

    private boolean isCurrentItemFavor() {
        // The favorite lookup uses the current page's item id, which is 0 when the position has no
        // entry in itemIds.
        boolean isLike = activityMgr.isFavor(babyId, activityId, getCurrentItemId());
        if (isLike) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onImageViewClick() {
        back();
    }

    @Override
    public void onVideoAction(int which) {
        // Items flagged local have not reached the server yet, so every action is refused for them
        // with an "uploading" tip.
        if (isCurrentItemUploading()) {
            CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.str_show_isuploading_toast);
            return;
        }
        ActivityMgr ACMgr = BTEngine.singleton().getActivityMgr();
        final Activity actiInfo = ACMgr.findActivity(babyId, activityId);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby != null) {
            baby.getNickName();
        }
        Utils.getActiUrl(actiInfo);

        if (actiInfo != null)
            actiInfo.getLogTrackInfo();
        switch (which) {
            case VideoActionBar.ACTION_SAVE:
                FileItem item = getCurrentItem();
                if (item != null) {
                    savePhoto(item.local, item.fileData);
                }
                break;
            case VideoActionBar.ACTION_DELETE:
                confirmDeleteActivity();
                break;
            case VideoActionBar.ACTION_FAVOR:
                toggleFavor();
                break;
            case VideoActionBar.ACTION_FACEBOOK:
                // The callback manager must exist before login and share start, because their
                // results come back through onActivityResult.
                if (callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                }

                LoginManager.getInstance().logInWithPublishPermissions(
                        this,
                        Arrays.asList("publish_actions"));
                // Publish permissions are requested first, and the cached file of the current page
                // is shared with the same callback manager.
                BTEngine.singleton().getAgencySNS().sharePhotoToFacebook(ShareLargeViewActivity.this, getCurrentItem().cachedFile, callbackManager);
                LogEngine.singleton().logEvent("Click Share Photo Facebook");
                break;
            case VideoActionBar.ACTION_WHATSAPP:
                BTEngine.singleton().getAgencySNS().sharePhotoToWhatsApp(ShareLargeViewActivity.this, getCurrentItem().cachedFile);
                LogEngine.singleton().logEvent("Click Share Photo WhatsApp");
                break;
            case VideoActionBar.ACTION_ORIGINAL_PHOTO:
            case VideoActionBar.ACTION_ORIGINAL_VIDEO:
                // Requests the original file by the FileData's fid and secret; without a network
                // only an error tip is shown and nothing is requested.
                if (BTNetWorkUtils.networkIsAvailable(this)) {
                    try {
                        if (getCurrentFileData() != null) {
                            FileData fileData = (FileData) getCurrentFileData();
                            mAddPhotoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(), 0, 0, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUI.showTipInfo(this, R.string.err_server_exception);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the current state and sends the opposite request; the tip for the result comes later
     * from the "/acti/item/like" receivers.
     */
    private void toggleFavor() {
        boolean isFavor = isCurrentItemFavor();
        if (isFavor) {
            deleteFavor();
        } else {
            addFavor();
        }
    }

    private void addFavor() {
        // Sends the activity time as the favorite date, or 0 when the activity or its time is not
        // found.
        Activity activity = activityMgr.findActivity(babyId, activityId);
        long date = 0;
        if (activity != null && activity.getActiTime() != null) {
            date = activity.getActiTime().getTime();
        }
        activityMgr.addFavorFiles(babyId, activityId, getCurrentItemId(), date);
    }

    private void deleteFavor() {
        activityMgr.deleteFavorFiles(babyId, activityId, getCurrentItemId());
    }


    /**
     * Maps the pager position to itemIds and returns 0 when the list is null or empty, or the
     * position is past its end; for example, position 3 with two ids gives 0.
     */
    private long getCurrentItemId() {
        if (itemIds != null && !itemIds.isEmpty()) {
            if (mSelectedPosition < itemIds.size()) {
                return itemIds.get(mSelectedPosition);
            }
        }
        return 0;
    }

    private void confirmDeleteActivity() {
        // The prompt text is built for this baby and activity with a count of 1, and only the
        // positive button starts the delete.
        String deleteContent = CommonUI.getDeleteActPrompt(this, babyId, activityId, 1);
        Resources res = getResources();

        BTDialogV2.showCommonDialog(this,
                res.getString(R.string.str_prompt),
                deleteContent,
                R.layout.bt_custom_hdialog,
                true,
                res.getString(R.string.str_ok),
                res.getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteCurrentPhoto();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void deleteCurrentPhoto() {
        if (getCurrentFileData() != null) {
            // The request may delete the activity or just update it without this photo; the wait
            // dialog and pendingDelete are set only when it was accepted.
            if (deleteOrUpdatePhotoActivity((FileData) getCurrentFileData(), babyId, activityId,
                    mFromMsg)) {
                showWaitDialog();
                pendingDelete = true;
            }
        }
    }


    private boolean isCurrentItemUploading() {
        // Reports false when there is no current item.
        return getCurrentItem() != null ? getCurrentItem().local : false;
    }

    @Override
    public void onImageViewLongClick() {
        // The long click is what shows the bar, using the current flags and the current page's
        // FileData.
        updateActionBar(allowDelete, allowFavor, (FileData) getCurrentFileData());
    }

    @Override
    public void onShow() {
        // The page indicator is hidden while the action bar is visible and shown again when it
        // hides.
        changeIndicatorState(false);
    }

    @Override
    public void onHide() {
        changeIndicatorState(true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Shows the server's error text when there is one, and otherwise the error for the
                // code in arg1.
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_add);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(ShareLargeViewActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(ShareLargeViewActivity.this, R.string.favorite_remove);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(ShareLargeViewActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });
        // A delete of the whole activity closes the screen on success; on failure only the error
        // is shown.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    finish();
                } else {
                    CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                long bid = bundle.getLong("bid", 0);
                long lactid = bundle.getLong("lactid", 0);
                if (isMessageOK(msg)) {
                    // Reacts only when both the baby id and the local activity id match, so
                    // updates to other activities on the same looper are ignored.
                    if (bid == babyId && lactid == activityId) {
                        if (activityEdited) {
                            // After an edit the activity may come back under a new id, so the id,
                            // permissions and pages are all rebuilt from the activity found under
                            // it.
                            activityId = bundle.getLong("actid", 0);
                            Activity actInfo = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                            allowDelete = isAllowActivityDel(actInfo);
                            allowFavor = isAllowActivityFavor(actInfo);
                            loadActivityItems(actInfo);
                        } else if (pendingDelete) {
                            pendingDelete = false;
                            removeCurrentItem();
                        }
                    }
                } else {
                    CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                }
                // Cleared for every update message, success or not, so a failed edit does not
                // leave the flag set for a later update.
                activityEdited = false;
            }
        });
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long bid = bundle.getLong("bid", 0);
                    long lactid = bundle.getLong("lactid", 0);
                    // A new activity whose local id matches this one is the upload of what is on
                    // screen, so the screen rebinds to the returned "actid".
                    if (bid == babyId && lactid == activityId) {
                        activityId = bundle.getLong("actid", 0);
                        Activity actInfo = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                        allowDelete = isAllowActivityDel(actInfo);
                        allowFavor = isAllowActivityFavor(actInfo);
                        loadActivityItems(actInfo);
                    }
                }
            }
        });
        registerMessageReceiver("/pregnant/baby/item/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The add result is checked but nothing on this screen changes.
                isMessageOK(msg);
            }
        });

        registerMessageReceiver("/pregnant/baby/data/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // A delete of a pregnancy item is confirmed here instead of by "/acti/update";
                    // the current page is removed in the same way.
                    if (pendingDelete) {
                        pendingDelete = false;
                        removeCurrentItem();
                    }
                } else {
                    CommonUI.showError(ShareLargeViewActivity.this, msg.arg1);
                }
            }
        });
    }

    private void removeCurrentItem() {
        // Every view and list it touches must exist, or nothing is removed.
        if (mGsonList != null && mAdapter != null && mViewPager != null && mIndicator != null && mThumbNumTv != null) {
            int currentIndex = getCurrentPageIndex();
            // An index past the end of mGsonList is ignored rather than removed.
            if (currentIndex > mGsonList.size() - 1) {
                return;
            }
            // The same index is removed from all three parallel lists, so positions still line up
            // between pages, ids and file items.
            mGsonList.remove(currentIndex);
            itemIds.remove(currentIndex);
            mFileItemList.remove(currentIndex);
            mAdapter.notifyDataSetChanged();
            if (!mGsonList.isEmpty()) {
                changeIndicatorState(true);
                setIndicatorNum();
                // Keeps the pager on the same slot and clamps it to the new last page; for
                // example, deleting page 2 of three leaves two pages and selects page 1.
                if (currentIndex > mGsonList.size() -1) {
                    currentIndex = mGsonList.size() -1;
                }
                mViewPager.setCurrentItem(currentIndex);
                setThumbNum(currentIndex);
                setCurrentPageIndicator(currentIndex);
            } else {
                // Removing the last page closes the screen.
                finish();
            }
        }
    }

    private void loadActivityItems(Activity activity) {
        if (activity != null) {
            // Only items left after Utils.filterItem are shown, and the page and id lists are
            // cleared and refilled together.
            List<ActivityItem> items = Utils.filterItem(activity.getItemList());
            if (items != null && !items.isEmpty()) {
                if (mGsonList == null) {
                    mGsonList = new ArrayList<>();
                } else {
                    mGsonList.clear();
                }

                if (itemIds == null) {
                    itemIds = new ArrayList<Long>();
                } else {
                    itemIds.clear();
                }

                // items without a server id get descending negative placeholder ids
                long virtualId = - 100;
                for (int i = 0; i < items.size(); i++) {
                    ActivityItem item = items.get(i);
                    if (item != null) {
                        int itemType = item.getType() != null ? item.getType() : 0;
                        // A null type counts as 0, and only type 0 items get a page and an id;
                        // other types are skipped.
                        if (itemType == 0) {
                            long itemId;
                            if (item.getItemid() != null) {
                                itemId = item.getItemid();
                            } else {
                                itemId = virtualId;
                                virtualId = virtualId - 1;
                            }
                            mGsonList.add(item.getData());
                            itemIds.add(itemId);
                        }
                    }
                }
                // initItems rebuilds the base class's page data from the refilled mGsonList; when
                // the filtered list is empty, the old pages are kept and only the adapter is
                // notified.
                initItems();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onEditPhoto(String photoPath, String caption) {
        // The flag is true only when the edit was sent; the pages are then reloaded from the local
        // copy of the activity, and the server's answer comes later through "/acti/update".
        activityEdited = mAddPhotoHelper.editActivityFromBCamera(photoPath, 0, 0, 0, caption, false, mFromMsg);
        if (activityEdited) {
            Activity actInfo = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
            loadActivityItems(actInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK receives every result, cancelled ones included, before the RESULT_OK check below
        // returns early.
        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        // Request 136 returns a FileData under "filedate" and rolls the current item back to it;
        // the wait dialog stays up until the "/acti/update" reply.
        if (requestCode == 136) {
            if (data != null) {
                FileData fileData = (FileData) data.getSerializableExtra("filedate");
                activityEdited = mAddPhotoHelper.editActivityFromRollBack(fileData, babyId, activityId, getCurrentItemId(), false, mFromMsg);
                if (activityEdited) {
                    showWaitDialog();
                }
            }
            return;
        } else if (requestCode == 186) {
            long baby = 0;
            if (data != null) {
                baby = data.getLongExtra("bid", 0);

            }
            Intent intent = new Intent(ShareLargeViewActivity.this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", baby);
            intent.putExtra("from_lit_class", fromLitClass);
            intent.putExtra("timeline_share_type", 1);
            intent.putExtra("itemId", getCurrentItemId());
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
            if (activity != null) {
                intent.putExtra("activity_content", activity);
            }
            // That screen returns under request 187, and the success tip is shown only when it
            // finishes with RESULT_OK.
            startActivityForResult(intent, 187);
        } else if (requestCode == 187) {
            CommonUI.showTipInfo(ShareLargeViewActivity.this,
                    R.string.str_share_succeed);
        }
    }

    @Override
    public void hideWaitDialog() {
        // Kept public so the message receivers above can close the wait dialog.
        super.hideWaitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the activities waiting in the activity manager's pre-upload list, lets the user edit each
 * one, trim over-long videos and publish them. reloadActiItems rebuilds mItems from
 * getPreUploadActis() and refills uncutIds with activities whose first file is a video longer than
 * the max-duration setting. clipedIds records activities whose video came back clipped and is kept
 * across recreation through the saved state; both lists set each row's clipedShowType and the tip
 * bar. Results from the local editor (21), photo picker (40), single-video clipper (204) and batch
 * clipper (REQUEST_RESUME_ACTION) change the cached Activity and then rebuild its row. Publishing
 * stops while uncutIds is non-empty; otherwise savePreUploadActis caches every activity, queues
 * database writes on a background executor and the host finishes with RESULT_OK.
 */
package com.dw.babytime.timeline;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.media.clipper.MainActivity;
import com.dw.babytime.media.clipper.VideoClipper;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 本地待上传事件列表页
 */

public class TimeLineLocalFragment extends ActiListFragment implements AddPhotoHelper.OnMediaSelectedListener {
    /**
     * Created in onActivityCreated and given every activity result first, before this fragment's
     * own request-code handling.
     */
    private AddPhotoHelper addPhotoHelper;
    private TitleBar titleBar;
    private View emptyView;
    private Button okButton;
    private View timelineView;
    private boolean firstAct;
    private boolean loadDone = false;
    private boolean refreshPending = false;
    private int photoCount = 0;
    private int videoCount = 0;
    /**
     * Bar that is visible only while uncutIds is non-empty; tapping it opens the batch clipper for
     * all of those videos.
     */
    private View tipView;
    private TextView uncutNumText;
    private TextView numText;
    /**
     * Ids of activities whose first file is a video longer than the max-duration setting.
     * reloadActiItems clears and refills it, updateActiItem adds or removes one id, and any entry
     * makes publishActis show a tip instead of publishing. It is not saved in the instance state
     * because a reload recomputes it.
     */
    private ArrayList<Long> uncutIds; //没裁剪
    /**
     * Ids whose video was reported clipped by a clipper or editor result. It is never recomputed
     * from the activities and only changes through results, deletions and the restored
     * "clipped_ids" state. reloadActiItems and updateActiItem call contains on it directly, so it
     * is expected to be non-null, which setClipedIds guarantees.
     */
    private ArrayList<Long> clipedIds;  //裁剪完成
    /**
     * Set on back key down so that only a matching key up, not a stray one, opens the exit
     * confirmation.
     */
    private boolean backKeyPressed = false;
    private boolean destroyed = false;

    /**
     * The bundle is empty; the baby id is read later from the host activity's intent extra "bid",
     * not from the arguments.
     */
    public static TimeLineLocalFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineLocalFragment fragment = new TimeLineLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View root = inflater.inflate(R.layout.list_timeline_local, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // On recreation the clipped ids come back from the "clipped_ids" key; a missing key or a
        // value that is not an ArrayList leaves null, which setClipedIds turns into an empty list.
        if (savedInstanceState != null) {
            ArrayList<Long> cutserializables = null;
            try {
                cutserializables = (ArrayList<Long>) savedInstanceState.getSerializable("clipped_ids");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setClipedIds(cutserializables);
        }
        tipView = findViewById(R.id.tip);
        tipView.setVisibility(View.GONE);
        uncutNumText = (TextView) findViewById(R.id.tv_video_uncut_num);
        numText = (TextView) findViewById(R.id.tv_num);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // A double tap on the title scrolls the list back to the first row.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View titleContainer) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // Cancel uses the same exit confirmation as the back key, so both ways out ask before
        // leaving.
        TextView cancelText = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(cancelText);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View view) {
                confirmExit();
            }
        });
        // The right title-bar button is the publish action; refreshUncutInfo later sets its text
        // colour.
        okButton = (Button) titleBar.setRightTool(4);
        BTViewUtils.setTitleBarRightBg(okButton);
        titleBar.setOnOkListener(new TitleBar.OnOkListener() {
            @Override
            public void onOk(View view) {
                publishActis();
            }
        });

        // This page uses the title bar in place of the timeline view, so one is hidden and the
        // other shown.
        timelineView = findViewById(R.id.timeline_view);
        BTViewUtils.setViewGone(timelineView);
        BTViewUtils.setViewVisible(titleBar);

        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty);

        mListView = (ListView) findViewById(R.id.list);
        // A transparent ColorDrawable(0) with a fixed divider height leaves an empty gap between
        // activity rows.
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.local_acti_content_divider_height));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views while the adapter does not, so the header
                // count is subtracted; only TYPE_ACTI rows open the editor and other row types
                // ignore the tap.
                int index = position - mListView.getHeaderViewsCount();
                BaseItem item = (BaseItem) mAdapter.getItem(index);
                if (item != null && item.itemType == TYPE_ACTI) {
                    ActiListItem actiItem = (ActiListItem) item;
                    openLocalEditor(actiItem.bid, actiItem.actId);
                }
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClipping();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only clipedIds is saved; uncutIds is rebuilt from the activities on every reload.
        outState.putSerializable("clipped_ids", clipedIds);
    }

    public void setFirstAct(boolean firstAct) {
        this.firstAct = firstAct;
    }

    /**
     * Keeps the given list itself rather than a copy; null is replaced by an empty list so later
     * contains/add calls always have a list.
     */
    public void setClipedIds(ArrayList<Long> clipedids) {
        if (clipedids == null) {
            clipedIds = new ArrayList<>();
        } else {
            clipedIds = clipedids;
        }
    }

    /**
     * Counts items of type 1 and type 0 across all pending activities into videoCount and
     * photoCount and logs them with the publish click. Whether it then publishes depends on
     * uncutIds and the network.
     */
    private void publishActis() {
        List<Activity> actis = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        if (actis != null && !actis.isEmpty()) {
            for (int i = 0; i < actis.size(); i++) {
                Activity activity = actis.get(i);
                if (activity != null) {
                    videoCount += Utils.getActiItemCount(activity.getItemList(), 1);
                    photoCount += Utils.getActiItemCount(activity.getItemList(), 0);
                }
            }
            LogEngine.singleton().logEventClickPublishActis("Publish_Acti", photoCount, videoCount);
        }

        // Any video still longer than the limit stops publishing; the user only gets a tip and
        // stays on the page.
        if (uncutIds != null && !uncutIds.isEmpty()) {
            CommonUI.showTipInfo(getContext(), R.string.str_video_is_long_after_clip_save);
        } else {
            // On a mobile network with the wifi-only setting already on, the activities are saved
            // and the page closes without a prompt. Otherwise the dialog asks. Both buttons save
            // and finish with RESULT_OK; the positive one also turns the wifi-only setting on. On
            // any other network the activities are saved directly.
            if (BTNetWorkUtils.isMobileNetwork(getContext())) {
                if (BTEngine.singleton().getSpMgr().getSettingSp().isUploadInWifi()) {
                    savePreUploadActis();
                    finishFragment(true);
                } else {
                    BTDialogV2.showCommonDialog(getContext(),
                            R.string.str_prompt,
                            R.string.str_no_wifi_upload_des,
                            R.layout.bt_custom_hdialog, true,
                            R.string.str_has_wifi_auto_upload1,
                            R.string.str_no_wifi_upload1,
                            new BTDialogV2.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    BTEngine.singleton().getSpMgr().getSettingSp().setIsUploadInWifi(true);
                                    savePreUploadActis();
                                    finishFragment(true);
                                }

                                @Override
                                public void onNegativeClick() {
                                    savePreUploadActis();
                                    finishFragment(true);
                                }
                            });
                }
            } else {
                savePreUploadActis();
                finishFragment(true);
            }
        }
    }

    /**
     * Builds one VideoClipper per id in uncutIds whose activity still exists and still has a video
     * item with file data that can be parsed; other ids are skipped. Missing numbers default to 0,
     * missing trim-bar positions to -1, and the create time falls back to now. Example: with
     * uncutIds [5, 9] and activity 9 already deleted, only one clipper is built. The batch clipper
     * opens only if at least one clipper was built, and its result comes back under
     * REQUEST_RESUME_ACTION.
     */
    private void startClipping() {
        if (uncutIds == null || uncutIds.isEmpty()) return;
        ArrayList<VideoClipper> videoClips = new ArrayList<>();
        Iterator<Long> it = uncutIds.iterator();
        while (it.hasNext()) {
            Long id = it.next();
            // Default used when the activity is gone; it is replaced by the activity's create time
            // when one is set.
            long createTime = System.currentTimeMillis();
            Activity acti = BTEngine.singleton().getActivityMgr().findPreUploadAct(id);
            LocalFileData localFileData = null;
            if (acti != null) {
                if (acti.getCreateTime() != null) {
                    createTime = acti.getCreateTime().getTime();
                } else {
                    createTime = System.currentTimeMillis();
                }
                ActivityItem videoItem = Utils.getActiItem(acti.getItemList(), IActivity.ITEM_TYPE_VIDEO);
                if (videoItem != null) {
                    localFileData = FileDataUtils.createLocalFileData(videoItem.getData());
                }
            }
            if (localFileData != null) {
                VideoClipper clipper = new VideoClipper();
                clipper.setActd(id);
                clipper.setCreate_time(createTime);
                clipper.setDuration(localFileData.getDuration() != null ? localFileData.getDuration().intValue() : 0);
                clipper.setWidth(localFileData.getWidth() != null ? localFileData.getWidth().intValue() : 0);
                clipper.setHeight(localFileData.getHeight() != null ? localFileData.getHeight().intValue() : 0);
                clipper.setInput_file(localFileData.getSrcFilePath());
                clipper.setStart_pos(localFileData.getVideoStartPos() != null ? localFileData.getVideoStartPos().intValue() : 0);
                clipper.setEnd_pos(localFileData.getVideoEndPos() != null ? localFileData.getVideoEndPos().intValue() : 0);
                clipper.setLeft_trim_bar_left(localFileData.getVideoTrimLeft() != null ? localFileData.getVideoTrimLeft().intValue() : -1);
                clipper.setRight_trim_bar_left(localFileData.getVideoTrimRight() != null ? localFileData.getVideoTrimRight().intValue() : -1);
                clipper.setScrollx(localFileData.getVideoTrimScroll() != null ? localFileData.getVideoTrimScroll().intValue() : 0);
                // Uses the same settings limit that reloadActiItems and updateActiItem compare
                // against when they mark a video as uncut.
                clipper.setMax_dration(BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration());
                videoClips.add(clipper);
            }
        }
        if (!videoClips.isEmpty()) {
            Intent intent = MainActivity.buildIntent(getContext(), videoClips, 0, false, true);
            startActivityForResult(intent, MainActivity.REQUEST_RESUME_ACTION);
        }
    }

    /**
     * Runs after onViewCreated, so titleBar, mListView and the other views are already found here.
     * It sets the layout margins, reads the baby id from the host intent (0 if absent), picks the
     * pregnancy or normal title, sets up the photo helper and then either loads the rows or shows
     * the empty view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // uncutIds must exist before reloadActiItems or refreshUncutInfo reads it.
        uncutIds = new ArrayList<>();
        mActiLeftMargin = getResources().getDimensionPixelSize(R.dimen.local_acti_content_left_padding);
        mActiRightMargin = getResources().getDimensionPixelSize(R.dimen.local_acti_content_right_padding);
        mCurBid = getActivity().getIntent().getLongExtra("bid", 0L);
        if (Utils.isPregnancy(mCurBid)) {
            titleBar.setTitle(R.string.str_pgnt_addnew);
        } else {
            titleBar.setTitle(R.string.str_title_bar_title_addnew);
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurBid(mCurBid);
        }
        init();
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false, this);
        addPhotoHelper.setMediaSelectedListener(this);

        // With no pending activities only the empty view is shown, and mAdapter stays null until a
        // later reload creates it.
        List<Activity> actis = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        if ((actis != null) && !actis.isEmpty()) {
            reloadActiItems();
        } else {
            updateEmptyView(true, false);
        }
    }

    /**
     * Returns early if called before onViewCreated has set okButton. The tip shows the uncut count
     * twice: as a plural string (e.g. 3 gives the "3" quantity form) and as the plain number in
     * numText. Both branches set the button text colour to -1, which is opaque white as an ARGB
     * int.
     */
    private void refreshUncutInfo() {
        if (okButton == null) return;
        if (uncutIds != null && !uncutIds.isEmpty()) {
            okButton.setTextColor(-1);
            BTViewUtils.setViewVisible(tipView);
            uncutNumText.setText(getResources().getQuantityString(R.plurals.video_uncut_num, uncutIds.size(), uncutIds.size()));
            numText.setText(String.valueOf(uncutIds.size()));
        } else {
            okButton.setTextColor(-1);
            BTViewUtils.setViewGone(tipView);
        }
    }

    private void updateEmptyView(boolean isEmpty, boolean isNoNet) {
        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), isEmpty, isNoNet);
    }

    /**
     * Opens the recorder in edit mode for one pending activity; its result returns under request
     * code 21 and is handled in onActivityResult.
     */
    private void openLocalEditor(long bid, long actId) {
        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
        intent.putExtra("from_edit", true);
        intent.putExtra("from_local_timeline", true);
        intent.putExtra("bid", bid);
        intent.putExtra("actId", actId);
        startActivityForResult(intent, 21);
    }

    /**
     * The back key down is consumed and only flagged; the exit dialog opens on key up, so one
     * press gives one dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            confirmExit();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * mAdapter is cleared so that later notifyItemsChanged calls find no adapter and do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        mAdapter = null;
    }

    /**
     * Handles results in a fixed order: the photo helper sees every result first, then the
     * batch-clipper result is handled whatever the resultCode, and every other request code needs
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == MainActivity.REQUEST_RESUME_ACTION) {
            if (data != null) {
                // Merges returned ids without duplicates, e.g. clipedIds [3] plus returned [3, 7]
                // gives [3, 7]. The full reload then recomputes uncutIds from the new video
                // durations.
                List<Long> clipids = (List<Long>) data.getSerializableExtra("video_cliped_ids");
                if (clipids != null) {
                    for (int i = 0; i < clipids.size(); i++) {
                        if (!clipedIds.contains(clipids.get(i))) {
                            clipedIds.add(clipids.get(i));
                        }
                    }
                }
            }
            reloadActiItems();
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }

        // Result from the local editor. A long argument to List<Long>.remove boxes to Long, so
        // remove(Object) deletes by value rather than by index. When the last activity row is
        // removed, the page finishes without RESULT_OK.
        if (requestCode == 21) {
            if (data != null) {
                long actId = data.getLongExtra("actId", 0);
                boolean needDelete = data.getBooleanExtra("act_deleted", false);
                boolean isClipeed = data.getBooleanExtra("video_cliped", false);
                if (needDelete) {
                    if (clipedIds != null) {
                        clipedIds.remove(actId);
                    }
                    if (uncutIds != null) {
                        uncutIds.remove(actId);
                    }
                    removeActItem(actId);
                    if (isEmptyItems()) {
                        finishFragment(false);
                    }
                } else {
                    // A clipped edit records the id. If the activity then has no video item at
                    // all, the id leaves both lists. updateActiItem runs last and may add the id
                    // back to uncutIds if a remaining video is still too long.
                    if (isClipeed) {
                        if (clipedIds != null && !clipedIds.contains(actId)) {
                            clipedIds.add(actId);
                        }
                    }
                    Activity acti = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
                    if (acti != null && Utils.getActiItem(acti.getItemList(), IActivity.ITEM_TYPE_VIDEO) == null) {
                        if (clipedIds != null && clipedIds.contains(actId)) {
                            clipedIds.remove(actId);
                        }
                        if (uncutIds != null && uncutIds.contains(actId)) {
                            uncutIds.remove(actId);
                        }
                    }
                    refreshUncutInfo();
                    updateActiItem(actId);
                }
            }
            return;
        }
        // Result from the photo picker; the quality type is -1 when the extra is missing.
        if (requestCode == 40) {
            if (data != null) {
                long actId = data.getLongExtra("actId", 0);
                int qualityType = data.getIntExtra("selected_quality_type", -1);
                applyPickedMedia(actId, data, qualityType);
            }
            return;
        }
        // Result from the single-video clipper opened by onLocalVideoClick. A missing actId (0) is
        // ignored. A returned create time is applied only when it is positive, and it is applied
        // before the delete branch.
        if (requestCode == 204) {
            if (data != null) {
                long actId = data.getLongExtra("actId", 0);
                boolean isClipeed = data.getBooleanExtra("video_cliped", false);
                boolean isDelete = data.getBooleanExtra("delete", false);
                if (actId != 0) {
                    if (isClipeed) {
                        if (!clipedIds.contains(actId)) {
                            clipedIds.add(actId);
                        }
                    }
                    long createTime = data.getLongExtra("create_time", 0);
                    int duration = data.getIntExtra("duration", 0);
                    int start = data.getIntExtra("start", -1);
                    int end = data.getIntExtra("end", -1);
                    int leftTrimLeft = data.getIntExtra("left_trim_bar_left", -1);
                    int rightTrimLeft = data.getIntExtra("right_trim_bar_left", -1);
                    int scrollX = data.getIntExtra("scrollx", -1);
                    int outWidth = data.getIntExtra("width", 0);
                    int outHeight = data.getIntExtra("height", 0);
                    String filename = data.getStringExtra("filename");
                    LocalFileData localFileData = null;
                    ActivityItem aitem = null;
                    Activity acti = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
                    if (acti != null) {
                        if (createTime > 0) {
                            acti.setCreateTime(new Date(createTime));
                        }
                        // Deleting the video removes type-1 items from the activity. A non-empty
                        // description alone keeps the activity and refreshes its row; otherwise
                        // the activity is deleted from the manager and its row is removed.
                        if (isDelete) {
                            if (clipedIds != null && clipedIds.contains(actId)) {
                                clipedIds.remove(actId);
                            }
                            if (uncutIds != null && uncutIds.contains(actId)) {
                                uncutIds.remove(actId);
                            }
                            Utils.removeActiItem(acti.getItemList(), 1);
                            if (!TextUtils.isEmpty(acti.getDes())) {
                                updateActiItem(actId);
                            } else {
                                //事件内容都没有则删除事件
                                BTEngine.singleton().getActivityMgr().deletePreUploadAct(actId);
                                removeItemByActId(actId);
                                notifyItemsChanged(true);
                            }
                            refreshUncutInfo();
                            return;
                        }
                        aitem = Utils.getActiItem(acti.getItemList(), IActivity.ITEM_TYPE_VIDEO);
                        if (aitem != null) {
                            localFileData = FileDataUtils.createLocalFileData(aitem.getData());
                        }
                    }
                    // Each value replaces the stored one only when it is valid: an empty filename
                    // and negative numbers (the -1 defaults for missing extras) keep the old
                    // value. Width and height default to 0, which passes the >= 0 test.
                    if (localFileData != null) {
                        if (!TextUtils.isEmpty(filename)) {
                            localFileData.setSrcFilePath(filename);
                        }
                        if (duration > 0) {
                            localFileData.setDuration(duration);
                        }
                        if (start >= 0) {
                            localFileData.setVideoStartPos(start);
                        }
                        if (end >= 0) {
                            localFileData.setVideoEndPos(end);
                        }
                        if (leftTrimLeft >= 0) {
                            localFileData.setVideoTrimLeft(leftTrimLeft);
                        }
                        if (rightTrimLeft >= 0) {
                            localFileData.setVideoTrimRight(rightTrimLeft);
                        }
                        if (scrollX >= 0) {
                            localFileData.setVideoTrimScroll(scrollX);
                        }
                        if (outWidth >= 0) {
                            localFileData.setWidth(outWidth);
                        }
                        if (outHeight >= 0) {
                            localFileData.setHeight(outHeight);
                        }
                        if (aitem != null) {
                            // localFileData was parsed from the item's JSON string, so changes
                            // reach the activity only by writing the JSON back into the item.
                            aitem.setData(GsonUtil.createGson().toJson(localFileData));
                            updateActiItem(actId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the activity's photos with the picked ones. extractPhotoItems first removes every
     * photo item from the list in place, then each path in "gson_list" becomes a new local photo
     * item appended at the end, and itemNum becomes the new list size. Example: items [photo A,
     * audio B] with two picked paths become [B, p1, p2] and itemNum 3. If every path is empty,
     * nothing is appended and the row is not refreshed. With no paths, the activity survives only
     * if hasActiContent finds something left.
     */
    private void applyPickedMedia(long actId, Intent data, int qualityType) {
        Activity acti = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if (acti != null) {
            ArrayList<String> pathLst = data.getStringArrayListExtra("gson_list");
            List<ActivityItem> itemLst = acti.getItemList();
            extractPhotoItems(itemLst);
            if ((pathLst != null) && !pathLst.isEmpty()) {
                List<ActivityItem> items = null;
                for (int i = 0; i < pathLst.size(); i++) {
                    ActivityItem item = buildImageItem(pathLst.get(i), qualityType);
                    if (item != null) {
                        if (items == null) {
                            items = new ArrayList<ActivityItem>();
                        }
                        items.add(item);
                    }
                }
                if (items != null) {
                    if (itemLst == null) {
                        itemLst = new ArrayList<ActivityItem>();
                        acti.setItemList(itemLst);
                    }
                    itemLst.addAll(items);
                    acti.setItemNum(itemLst.size());
                    updateActiItem(actId);
                }
            } else {
                if (hasActiContent(acti)) {
                    updateActiItem(actId);
                } else {
                    //事件内容都没有则删除事件
                    BTEngine.singleton().getActivityMgr().deletePreUploadAct(actId);
                    removeActItem(actId);
                    if (isEmptyItems()) {
                        finishFragment(false);
                    }
                }
            }
        }
    }

    /**
     * Counts a description, an audio item or at least one photo as content; a video alone does not
     * keep an activity here.
     */
    private boolean hasActiContent(Activity acti) {
        if (acti == null) return false;
        if (!TextUtils.isEmpty(acti.getDes())) {
            return true;
        } else if (Utils.getActiItem(acti.getItemList(), IActivity.ITEM_TYPE_AUDIO) != null) {
            return true;
        } else if (Utils.getActiItems(acti.getItemList(), IActivity.ITEM_TYPE_PHOTO) != null &&
                Utils.getActiItems(acti.getItemList(), IActivity.ITEM_TYPE_PHOTO).size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Returns null for an empty path. Otherwise it builds a local photo item whose JSON data holds
     * the source path, a temp upload path under the activity upload directory, the file type taken
     * from the extension, the size and the quality type, with no activity id yet and the local
     * flag set to 1.
     */
    private ActivityItem buildLocalItem(String path, int qualityType, int width, int height) {
        ActivityItem item = null;
        if (!TextUtils.isEmpty(path)) {
            item = new ActivityItem();

            LocalFileData localFileData = new LocalFileData();
            localFileData.setQualityType(qualityType);

            String fileType = BTFileUtils.getFileType(path);
            localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
            String filePath = Utils.getUploadTempPath(path, FileConfig.getUploadActPath());
            localFileData.setFilePath(filePath);
            localFileData.setSrcFilePath(path);
            localFileData.setWidth(width);
            localFileData.setHeight(height);
            localFileData.setFarm("file");

            item.setData(GsonUtil.createGson().toJson(localFileData));
            item.setActid(null);
            item.setLocal(1);
            item.setType(IActivity.ITEM_TYPE_PHOTO);
        }
        return item;
    }

    private ActivityItem buildImageItem(String path, int qualityType) {
        // Index 0 is taken as the width and index 1 as the height.
        int[] nums = BTBitmapUtils.getImageSize(path, true);
        int width = nums[0];
        int height = nums[1];
        return buildLocalItem(path, qualityType, width, height);
    }

    /**
     * Removes all photo items from the given list in place and returns them; since the scan runs
     * backward, the returned list is in reverse order.
     */
    private List<ActivityItem> extractPhotoItems(List<ActivityItem> actiItems) {
        List<ActivityItem> itemsPics = new ArrayList<ActivityItem>();
        if (actiItems != null) {
            for (int i = actiItems.size() - 1; i >= 0; i--) {
                ActivityItem item = actiItems.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                    itemsPics.add(item);
                }
            }
            actiItems.removeAll(itemsPics);
        }
        return itemsPics;
    }

    /**
     * Removes only the first row matching actId and leaves the activity store alone; it then
     * notifies the adapter and refreshes the tip bar.
     */
    private void removeActItem(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == TYPE_ACTI) {
                    ActiListItem actiItem = (ActiListItem) item;
                    if (actiItem.actId == actId) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        notifyItemsChanged(true);
        refreshUncutInfo();
    }

    private void updateActiItem(long actId) {
        updateActiItem(actId, true);
    }

    /**
     * Rebuilds one row from the cached Activity and re-checks its video. If the first file is a
     * video with duration above the limit L, the id joins uncutIds and the row gets clipedShowType
     * 1; at exactly L it leaves uncutIds, and gets type 2 if the id is in clipedIds. If the
     * activity is no longer cached, the method returns before refreshing anything.
     */
    private void updateActiItem(long actId, boolean notify) {
        Activity acti = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if (acti == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == TYPE_ACTI) {
                    ActiListItem actiItem = (ActiListItem) item;
                    if (actiItem.actId == actId) {
                        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(actiItem.bid);
                        // A new row object replaces the old one, so any state held on the previous
                        // row is not carried over.
                        ActiListItem listItem = new ActiListItem(getContext(), baby, acti, TYPE_ACTI);
                        mItems.set(i, listItem);
                        if (listItem.actiType == 1) {
                            List<FileItem> fileItemList = listItem.getAllFileList();
                            if (fileItemList != null && !fileItemList.isEmpty()) {
                                FileItem fileItem = fileItemList.get(0);
                                if (fileItem.isVideo) {
                                    if (fileItem.duration > BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration()) {
                                        if (uncutIds != null && !uncutIds.contains(actId)) {
                                            uncutIds.add(actId);
                                        }
                                        ((ActiListItem) mItems.get(i)).clipedShowType = 1;
                                    } else {
                                        if (uncutIds != null) {
                                            uncutIds.remove(actId);
                                        }
                                        if (clipedIds.contains(actId)) {
                                            ((ActiListItem) mItems.get(i)).clipedShowType = 2;
                                        }
                                    }
                                }
                            }
                        }
                        // The notify flag lets a caller batch several updates; the public
                        // one-argument form always notifies.
                        if (notify) {
                            notifyItemsChanged(true);
                        }
                        break;
                    }
                }
            }
        }
        refreshUncutInfo();
    }

    /**
     * Redraws only if the base class flagged a change while the page was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mDataChanged) {
            notifyItemsChanged(false);
        }
    }

    /**
     * Only the publish path sets RESULT_OK on the host; leaving or emptying the list finishes
     * without it.
     */
    private void finishFragment(boolean isOk) {
        if (isOk && getActivity() != null) {
            getActivity().setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Only the positive button leaves, without a result; the pending activities are not saved on
     * that path.
     */
    private void confirmExit() {
        BTDialogV2.showCommonDialog(getContext(),
                R.string.str_prompt,
                R.string.str_add_new_back_prompt,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok,
                R.string.str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finishFragment(false);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    //事件先保存到缓存中，再在后台写入数据库
    private void savePreUploadActis() {
        // The pending list is copied so the background task works on a snapshot that later changes
        // to the manager's list cannot affect. Activities go into the cache on the calling thread
        // in reverse order, then the executor writes them to the database in that same reverse
        // order. The second argument is true only for index 0, which is the last write.
        final ActivityMgr acityMgr = BTEngine.singleton().getActivityMgr();
        final List<Activity> preUploadCopy;
        List<Activity> preAddLst = acityMgr.getPreUploadActis();
        if ((preAddLst != null) && !preAddLst.isEmpty()) {
            preUploadCopy = new ArrayList<Activity>(preAddLst);
        } else {
            preUploadCopy = null;
        }
        if ((preUploadCopy != null) && !preUploadCopy.isEmpty()) {
            for (int i = preUploadCopy.size() - 1; i >= 0; i--) {
                Activity acti = preUploadCopy.get(i);
                if (acti != null) {
                    checkActiItems(acti);
                    acityMgr.addActivityInCache(acti);
                }
            }
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if ((preUploadCopy != null) && !preUploadCopy.isEmpty()) {
                    for (int i = preUploadCopy.size() - 1; i >= 0; i--) {
                        Activity acti = preUploadCopy.get(i);
                        if (acti != null) {
                            acityMgr.addActivityInDb(acti, i == 0);
                        }
                    }
                }
            }
        });
    }

    private void checkActiItems(Activity acti) {
        if (acti == null) return;
        long actId = acti.getActid() != null ? acti.getActid() : 0;
        List<ActivityItem> videoLst = Utils.getActiItems(acti.getItemList(), IActivity.ITEM_TYPE_VIDEO);
        if (videoLst != null) {
            try {
                videoLst.isEmpty();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<ActivityItem> imgLst = Utils.getActiItems(acti.getItemList(), IActivity.ITEM_TYPE_PHOTO);
        if ((imgLst != null) && !imgLst.isEmpty()) {
            for (ActivityItem item : imgLst) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                        boolean originImage = false;
                        if (fileData != null) {
                            if (fileData.getSelectOri() != null && fileData.getSelectOri().booleanValue()) {
                                originImage = true;
                            }
                            if (fileData.getQualityType() != null) {
                                int qualityType = fileData.getQualityType();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A list holding only the add-photo row also counts as empty.
     */
    private boolean isEmptyItems() {
        return mItems == null || mItems.isEmpty() ||
                (mItems.size() == 1 && mItems.get(0).itemType == TYPE_ADD_PHOTO);
    }

    /**
     * Rebuilds mItems from the pending activities. A row with a matching actId is updated in place
     * and removed from the old list so it is matched only once; other activities get new rows. The
     * baby is looked up once, from the first non-null activity's BID, and every row shares it.
     * uncutIds is refilled in the same pass, before the clipped marks are applied.
     */
    private void reloadActiItems() {
        if (uncutIds != null) {
            uncutIds.clear();
        } else {
            uncutIds = new ArrayList<>();
        }
        List<Activity> activities = BTEngine.singleton().getActivityMgr().getPreUploadActis();
        List<BaseItem> items = new ArrayList<>();
        ActiListItem listItem;
        if (activities != null) {
            BabyData baby = null;
            long bid = 0;
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity != null) {
                    if (baby == null) {
                        bid = activity.getBID() != null ? activity.getBID() : 0;
                        baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
                    }
                    listItem = null;
                    if (mItems != null) {
                        long actId = activity.getActid() != null ? activity.getActid() : 0;
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j).itemType == TYPE_ACTI) {
                                ActiListItem item = (ActiListItem) mItems.get(j);
                                if (item.actId == actId) {
                                    listItem = item;
                                    listItem.update(activity, baby, getContext());
                                    // Taking the matched row out of the old list means a duplicate
                                    // actId later in the pending list gets a new row instead of
                                    // sharing this one.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ActiListItem(getContext(), baby, activity, TYPE_ACTI);
                    }
                    if (listItem.actiType == 1) {
                        List<FileItem> fileItemList = listItem.getAllFileList();
                        if (fileItemList != null && !fileItemList.isEmpty()) {
                            FileItem fileItem = fileItemList.get(0);
                            if (fileItem.isVideo) {
                                if (fileItem.duration > BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration()) {
                                    if (activity.getActid() != null) {
                                        uncutIds.add(activity.getActid());
                                    }
                                    listItem.clipedShowType = 1;
                                }
                            }
                        }
                    }
                    items.add(listItem);
                }
            }
        }
        // Every entry here is an ActiListItem, which the cast in the next loop relies on. A
        // clipped id sets type 2 after the long-video pass, so an id that is both too long and
        // clipped shows 2 while staying in uncutIds.
        mItems = items;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                listItem = (ActiListItem) mItems.get(i);
                if (clipedIds.contains(listItem.actId)) {
                    listItem.clipedShowType = 2;
                }
            }
        }
        // The adapter is created on the first reload that reaches this point; later reloads only
        // notify it.
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(getContext());
            mListView.setAdapter(mAdapter);
            notifyItemsChanged(true);
        } else {
            notifyItemsChanged(true);
        }

        if (mItems != null && mItems.size() > 0) {
            updateEmptyView(false, false);
        } else {
            updateEmptyView(true, false);
        }
        refreshUncutInfo();
    }

    /**
     * update forces a redraw. mDataChanged is cleared only when an adapter exists, so a change
     * flagged with no adapter stays pending.
     */
    private void notifyItemsChanged(boolean update) {
        if (mDataChanged || update) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    @Override
    protected void notifyDataChanged() {
        notifyItemsChanged(true);
    }

    @Override
    protected boolean canQualityShow() {
        return true;
    }

    @Override
    protected int getPageType() {
        return PAGE_TIMELINE_LOCAL;
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> pathList, long[] nums, int[] widths, int[] heights, boolean selectOri, int quality) {

    }

    /**
     * Photo taps go to the base class's local photo handler with the activity id and position.
     */
    @Override
    public void onPhotoClick(long actId, int postition) {
        onLocalPhotoClick(actId, postition);
    }

    @Override
    public void onAddPhotoClick(long actId) {

    }

    @Override
    public void onPlayVideo(long actId) {
        onLocalVideoClick(actId);
    }


    @Override
    public void onSelectVideoList(ArrayList<String> pathList, long[] nums, int[] widths, int[] heights, long[] sizes) {

    }

    @Override
    public void onSelectMediaList(ArrayList<String> pathList, long[] nums, int[] widths, int[] heights, long[] types, boolean selectOri, int quality) {

    }

    /**
     * Opens the single-video clipper for one activity's video with its saved trim state; the
     * result returns as request 204. Missing values default as follows: start 0, end the duration
     * (or 0 if that is missing too), trim bars -1, scroll 0. Example: no end position and duration
     * 12000 gives end_pos 12000. A failure to start the activity is caught and printed.
     */
    @Override
    public void onLocalVideoClick(long actId) {
        Activity acti = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if (acti == null) return;
        ActivityItem aitem = Utils.getActiItem(acti.getItemList(), IActivity.ITEM_TYPE_VIDEO);
        LocalFileData localFileData = null;
        if (aitem != null) {
            localFileData = FileDataUtils.createLocalFileData(aitem.getData());
        }
        if (localFileData != null) {
            String filename = localFileData.getSrcFilePath();
            Integer start_pos = localFileData.getVideoStartPos();
            if (start_pos == null) start_pos = 0;
            Integer end_pos = localFileData.getVideoEndPos();
            if (end_pos == null && localFileData.getDuration() != null)
                end_pos = localFileData.getDuration();
            else if (end_pos == null) {
                end_pos = 0;
            }
            Integer left_trim_bar_left = localFileData.getVideoTrimLeft();
            if (left_trim_bar_left == null) left_trim_bar_left = -1;
            Integer right_trim_bar_left = localFileData.getVideoTrimRight();
            if (right_trim_bar_left == null) right_trim_bar_left = -1;
            Integer scrollx = localFileData.getVideoTrimScroll();
            if (scrollx == null) scrollx = 0;
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("actId", actId);
            intent.putExtra("input_file", filename);
            intent.putExtra("max_duration", Utils.getMaxVideoDuration());
            intent.putExtra("start_pos", start_pos);
            intent.putExtra("end_pos", end_pos);
            intent.putExtra("left_trim_bar_left", left_trim_bar_left);
            intent.putExtra("right_trim_bar_left", right_trim_bar_left);
            intent.putExtra("scrollx", scrollx);
            intent.putExtra("edit_show", true);
            intent.putExtra("allow_delete", true);
            try {
                startActivityForResult(intent, 204);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the first matching row without notifying the adapter; the caller notifies. Null
     * entries are skipped.
     */
    private void removeItemByActId(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_ACTI) {
                    ActiListItem listItem = (ActiListItem) item;
                    if (listItem.actId == actId) {
                        mItems.remove(i);
                        return;
                    }
                }
            }
        }
    }
}

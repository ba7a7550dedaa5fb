/*
 * Lets the user re-post an existing timeline activity, or a little-class activity converted to the
 * regular form, as a new local activity for the current baby. onCreate reads the source from the
 * intent, trimSharedItems() cuts it down in single-item mode, buildListItem() turns it into an
 * ActiListItem, and applyListItemToEditor() loads that item's media, description, audio and dates
 * into the editor fields inherited from AddRecoder. On save, saveAsNewActivity() builds a new item
 * list from the editor state, reusing unchanged source items, and hands the result to ActivityMgr
 * under a freshly generated local id. onBack runs the two change checks to decide whether leaving
 * needs a confirmation dialog.
 */
package com.dw.babytime.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.media.BTLocationMgr;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.core.utils.AppUtils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * At most one of activity and litActivity is set, because onCreate reads the extra into only the
 * field chosen by the from_lit_class flag. Most methods branch on which of the two is non-null, so
 * code added here must handle both sources.
 */
public class AddShareRecorder extends AddRecoder {
    /**
     * Regular source activity deserialized from the activity_content extra. trimSharedItems()
     * changes it in place, so later readers see the trimmed item list and description.
     */
    private Activity activity;
    /**
     * Little-class source activity from the same extra. buildListItem() and saveAsNewActivity()
     * read it through litActivityAsActivity().
     */
    private com.dw.btime.dto.litclass.Activity litActivity;
    /**
     * Chooses which class the activity_content extra is cast to. A mismatch with the real extra
     * type would throw a ClassCastException at the cast.
     */
    private boolean fromLitClass;
    /**
     * Built from the incoming activity in buildListItem(). Stays a non-null placeholder even
     * when no activity was given.
     */
    private ActiListItem listItem = null;
    /**
     * Item id of the one photo to keep. It is read from the intent only when shareType is 1;
     * otherwise it stays 0 and is never compared.
     */
    private long shareItemId;
    /**
     * Value 1 selects single-item mode: the description, audio and some item types are dropped,
     * and only the photo whose item id equals shareItemId is kept. Any other value carries the
     * whole activity over.
     */
    private int shareType;

    /**
     * The order of steps here matters. trimSharedItems() trims the incoming item list first.
     * buildListItem() then builds listItem from the trimmed list, and applyListItemToEditor() reads
     * listItem. The date type it computes is applied by setRecordTime() afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.addnew);
        setupSoftkeyInputHelper();
        if (intent != null) {
            // Defaults to 0 when the extra is absent, which means the full activity is shared.
            shareType = intent.getIntExtra("timeline_share_type", 0);
            fromLitClass = intent.getBooleanExtra("from_lit_class", false);
            if (fromLitClass) {
                litActivity = (com.dw.btime.dto.litclass.Activity)intent.getSerializableExtra("activity_content");
                if (litActivity != null) {
                } else {
                    // Without a source activity there is nothing to edit, so the screen closes
                    // before any view setup. The return stops the rest of onCreate from touching
                    // the unset fields.
                    finish();
                    return;
                }
            } else {
                activity = (Activity)intent.getSerializableExtra("activity_content");
                if (activity != null) {
                } else {
                    finish();
                    return;
                }
            }
            // A missing itemId extra leaves shareItemId at 0, so in single-item mode only a photo
            // whose item id is 0 would match.
            if (shareType == 1) {
                shareItemId = intent.getLongExtra("itemId", 0);
            }
            // Must run before buildListItem(). In single-item mode it strips the description,
            // audio, location and (for activities) privacy items so they never reach listItem.
            trimSharedItems();
        }
        // This runs even when the intent is null. listItem is then a bare placeholder with no file
        // items and no audio.
        buildListItem();
        // Both zones are set up after listItem exists, because the base class reads file items
        // through getFileItemList(), which returns listItem's list.
        initPhotoVideoZone();
        initPhotoZone();
        // On recreation, the first-time fields are read back from the launching intent's extras,
        // not from savedInstanceState. applyListItemToEditor is skipped, so the media state restored by
        // the base class is not overwritten.
        if (savedInstanceState != null) {
            mFirstSelected = getIntent().getBooleanExtra("first_time", false);
            mFtDes = getIntent().getStringExtra("first_title");
            mFtId = getIntent().getLongExtra("first_time_id", -1);
        } else {
            applyListItemToEditor();
        }
        // The title bar and description field are initialised after applyListItemToEditor(), so
        // mDes and the media fields it fills are already in place.
        initTitleBar();
        initDesEt();
        // The hint text depends on whether the current baby is in pregnancy mode.
        if (Utils.isPregnancy(mCurBabyId))
            mDesEt.setHint(R.string.str_add_new_preg_hint);
        else
            mDesEt.setHint(R.string.str_add_new_hint);
        setPhotoZoneToggledIfNeed();
        initPhotoTipView();
        initClipVideoIndicatorView();
        updatePhotoZone();
        updatePhotoVideoZone();
        initVideoZone();
        initRecord();
        // mActiDateType comes from applyListItemToEditor() on a first launch. After recreation it
        // keeps whatever value the base class holds.
        setRecordTime(mActiDateType);
        initViews();
        // For these action types, or when sending, the keyboard starts hidden and the window pans
        // instead of resizing.
        if (mActionType == 2 || mActionType == 7 ||
                mActionType == 8 || mIsSend) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Asks the server for visibility ranges only when none are cached for this user and baby.
        requestViewRangesIfMissing();
        mLocationManager = new BTLocationMgr(this);
        // The clip indicator is set up only when toClip() allows clipping, which is never in video
        // mode 3.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    /**
     * Listens for the single-activity delete result. deleteOk() runs on success, and otherwise the
     * error code in arg1 is shown.
     */
    @Override
    public void onRegisterMessageReceiver() {
        BTMessageLooper.OnMessageListener listener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddShareRecorder.this, msg.arg1);
                }
            }
        };
        registerMessageReceiver("/acti/del/single", listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The description is saved as text history only when AppUtils.isAppResume reports false
        // and this is not an edit. An empty or whitespace-free empty field is skipped, so no blank
        // entry is written.
        if (!AppUtils.isAppResume(this)) {
            if (!mIsEdit) {
                String desText = mDesEt.getText().toString();
                if (!TextUtils.isEmpty(desText)) {
                    BTEngine.singleton().getSpMgr().getActivitySp().setActivityTextHistory(desText);
                }
            }
        }
    }

    /**
     * Reordering photos does not change the file count or the set of paths, so the change checks
     * would miss it. The flag makes onBack treat a reorder as a change.
     */
    @Override
    public void onExchange(int startPos, int endPos) {
        super.onExchange(startPos, endPos);
        hasPhotoChanged = true;
    }

    @Override
    protected void onBack() {
        // Both checks are called, but each returns false unless its own source is set, so only the
        // active source decides. The description is trimmed first, so added surrounding spaces
        // alone do not count as a change.
        if (hasActivityChanged(mDesEt.getText().toString().trim()) || hasLitActivityChanged(mDesEt.getText().toString().trim()) ||
                hasPhotoChanged) {
            // Confirming discards the edits and closes the screen. Cancelling leaves the editor
            // open with its state as it was.
            BTDialogV2.showCommonDialog(AddShareRecorder.this, R.string.str_prompt, R.string.str_add_new_edit_prompt,
                    R.layout.bt_custom_hdialog, true, R.string.str_ok,
                    R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {

                        @Override
                        public void onPositiveClick() {
                            hideSoftKeyBoard(mDesEt);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        } else {
            hideSoftKeyBoard(mDesEt);
            // When nothing changed and the screen was opened for sending, the camera result is
            // reported as not completed before closing.
            if (mIsSend)
                onBcameraResult(false, 1);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("first_time", mFirstSelected);
        outState.putString("first_title", mFtDes);
        outState.putLong("first_time_id", mFtId);
        outState.putBoolean("first_time_checked", mFtChecked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Video mode 3 never clips. In any other mode a clip happens only after the video was changed.
     */
    @Override
    protected boolean toClip() {
        if (mVideoMode == 3) {
            return false;
        }
        return mVideoChanged;
    }

    /**
     * Fills the inherited editor fields from listItem. Video activities (actiType 1) load their
     * first file item as the selected video; other activities load every file item as a photo. It
     * then copies the description and audio, and picks mActiDateType by comparing the activity
     * time with the newest photo date and the create time. Location fields come last, through
     * getPhotoLatLong() and checkActivityLatLong().
     */
    private void applyListItemToEditor() {
        // A video already set in mOriVideoFilename is kept, so this block fills the video only
        // once.
        if (TextUtils.isEmpty(mOriVideoFilename) && listItem != null &&
                listItem.actiType == 1) {
            FileItem fileItem = null;
            if (listItem.fileItemList != null && !listItem.fileItemList.isEmpty()) {
                fileItem = listItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                // File items keep only the raw JSON until needed, so the data object is parsed
                // here on first use and stored on the item for later callers.
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                if (fileItem.fileData != null) {
                    // Video mode uses one-slot lists: mFiles holds either the local source path or
                    // a remote thumbnail URL, and mDates holds its time.
                    mFiles = new ArrayList<String>(1);
                    mDates = new long[1];
                    mVideoSelected = true;
                    if (fileItem.local) {
                        LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                        String path = localFileData.getSrcFilePath();
                        mFiles.add(path);
                        mDates[0] = getFileTimestamp(path);
                        mOriVideoFilename = path;
                        mVideoRecoderFilename = mOriVideoFilename;
                        // Trim positions saved with the local video are restored only when
                        // present. The originals are copied afterwards, so a later change to
                        // either trim bar shows as an edit in the change checks and in
                        // saveAsNewActivity().
                        if (localFileData.getVideoTrimLeft() != null) {
                            mLeftTrimBarLeft = localFileData.getVideoTrimLeft();
                        }
                        if (localFileData.getVideoTrimRight() != null) {
                            mRightTrimBarLeft = localFileData.getVideoTrimRight();
                        }
                        if (localFileData.getVideoTrimScroll() != null) {
                            mScrollPos = localFileData.getVideoTrimScroll();
                        }
                        mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                        mOriRightTrimBarLeft = mRightTrimBarLeft;
                    } else {
                        FileData fileData = (FileData) fileItem.fileData;
                        // Index 1 of the URL array is used as the video file, and the thumbnail
                        // URL at index 1 goes into mFiles. A null array leaves the filename or the
                        // file entry unset.
                        String videoPath[] = ImageUrlUtil.getFileUrl(fileData);
                        if (videoPath != null) {
                            mOriVideoFilename = videoPath[1];
                            mVideoRecoderFilename = mOriVideoFilename;
                        }
                        String urls[] = ImageUrlUtil.getFitinImageUrl(fileData, mVideoThumbWidth, mVideoThumbHeight,
                                true);
                        if (urls != null) {
                            mFiles.add(urls[1]);
                            if (fileData.getOrigTime() != null) {
                                // The remote video's original time is passed through
                                // transferUTC2GMC before it is stored.
                                mDates[0] = DateUtils.transferUTC2GMC(fileData.getOrigTime().getTime());
                            }
                        }
                    }
                }
            }
        }
        int count = 0;
        if (listItem != null && listItem.fileItemList != null) {
            count = listItem.fileItemList.size();
        }
        // For non-video activities each file item becomes one photo entry. Local items give their
        // source path and file timestamp; remote items give a fitted thumbnail URL and their
        // original time.
        if (listItem != null && listItem.actiType != 1
                && count > 0) {
            ArrayList<String> files = new ArrayList<String>(count);
            long dates[] = new long[count];
            int index = 0;
            for(FileItem fileItem : listItem.fileItemList) {
                // mGsonList receives the raw JSON of every item, including items that later
                // produce no file entry.
                if (mGsonList == null) {
                    mGsonList = new ArrayList<String>();
                }
                mGsonList.add(fileItem.gsonData);
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                if (fileItem.fileData != null) {
                    if (fileItem.local) {
                        if (fileItem.fileData instanceof LocalFileData) {
                            LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                            String filePath = localFileData.getSrcFilePath();
                            files.add(filePath);
                            // index counts filled date slots. Local items always take one, while
                            // remote items take one only when a URL was produced, so dates and
                            // files stay aligned.
                            dates[index++] = getFileTimestamp(filePath);
                            // Each local item overwrites the quality setting, so with several
                            // local photos the last one decides. Choosing the original gives 3; a
                            // missing quality type gives -1.
                            boolean selectOri = localFileData.getSelectOri() != null ? localFileData.getSelectOri() : false;
                            if (selectOri) {
                                mQualityType = 3;
                            } else {
                                mQualityType = localFileData.getQualityType() == null ? -1 : localFileData.getQualityType();
                            }
                            mTmpQualityType = mQualityType;
                        }
                    } else {
                        if (fileItem.fileData instanceof FileData) {
                            FileData fileData = (FileData) fileItem.fileData;
                            String urls[] = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight,
                                    true);
                            if (urls != null) {
                                files.add(urls[1]);
                                if (fileData.getOrigTime() != null) {
                                    // Remote photo times are stored as they are, with no UTC
                                    // conversion; a missing time leaves the slot at 0.
                                    dates[index] = fileData.getOrigTime().getTime();
                                }
                                index++;
                            }
                        }
                    }
                }
            }
            mFiles = files;
            // mCopyedFiles keeps a separate list with the starting paths, so later edits to mFiles
            // do not change it.
            mCopyedFiles = new ArrayList<String>(mFiles);
            // mDates is trimmed to the filled slots. For example, three items where one remote
            // item has no URL give two files, index 2 and a two-element mDates. With index 0,
            // mDates keeps its earlier value.
            if (index > 0) {
                mDates = new long[index];
                System.arraycopy(dates, 0, mDates, 0, index);
            }
        }
        // In single-item mode the description and audio are not carried over. The description was
        // also blanked in trimSharedItems().
        if (shareType != 1) {
            // An empty or null description becomes "" so mDes is never null here; with neither
            // source set, mDes is left unchanged.
            if (activity != null) {
                if (!TextUtils.isEmpty(activity.getDes())) {
                    mDes = activity.getDes();
                } else {
                    mDes = "";
                }
            } else if (litActivity != null) {
                if (!TextUtils.isEmpty(litActivity.getDes())) {
                    mDes = litActivity.getDes();
                } else {
                    mDes = "";
                }
            }
        }
        // The cast matches how buildListItem() built audioData: LocalFileData when localAudio is
        // set, FileData otherwise.
        if (listItem != null && listItem.audioData != null && shareType != 1) {
            // A local clip uses its source path only as the original, while a remote clip's URL at
            // index 1 also becomes the current audio file. Either way the audio counts as
            // selected.
            if (listItem.localAudio) {
                LocalFileData localFileData = (LocalFileData) listItem.audioData;
                mAudioTime = localFileData.getDuration();
                mOriAudioFilename = localFileData.getSrcFilePath();
            } else {
                FileData fileData = (FileData) listItem.audioData;
                mAudioTime = fileData.getDuration();
                String urls[] = ImageUrlUtil.getFileUrl(fileData);
                // The length check guards the index 1 read on the remote URL array.
                if (urls != null && urls.length >= 2) {
                    mOriAudioFilename = urls[1];
                    mAudioFilename = mOriAudioFilename;
                }
            }
            mAudioSelected = true;
        }
        GsonUtil.createGson();
        List<ActivityItem> activityItemList = null;
        List<com.dw.btime.dto.activity.ActivityItem> dtoItemList = null;
        if (litActivity != null) {
            activityItemList = litActivity.getItemList();
        } else if (activity != null) {
            dtoItemList = activity.getItemList();
        }
        if (activityItemList != null) {
            for (int i = 0; i < activityItemList.size(); i++) {
                ActivityItem item = activityItemList.get(i);
                if (item != null && item.getType() == 6 && shareType != 1) {
                    item.getData();
                }
            }
        } else if (dtoItemList != null) {
            for (int i = 0; i < dtoItemList.size(); i++) {
                com.dw.btime.dto.activity.ActivityItem item = dtoItemList.get(i);
                if (item != null && item.getType() == IActivity.ITEM_TYPE_LOCATION && shareType != 1) {
                    item.getData();
                }
            }
        }
        // The first-time option starts as checked for every shared activity.
        mFtChecked = true;
        // Without an activity time the current time is used, so the date logic below always has a
        // value.
        long activityTime = System.currentTimeMillis();
        if (listItem != null && listItem.time != null) {
            activityTime = listItem.time.getTime();
        }
        mOriActiTime = activityTime;
        mEditActiTime = mOriActiTime;
        // The newest photo date counts only when the first date slot is positive. With no dates,
        // or a first date of 0 or less, lastTime becomes 0, and the 30-minute test below fails for
        // any normal activity time.
        long lastTime = getLatelyDate();
        if (mDates != null && mDates.length > 0) {
            if (mDates[0] <= 0) {
                lastTime = 0;
            }
        } else {
            lastTime = 0;
        }
        long createTime = 0;
        if (listItem != null && listItem.createTime != null) {
            createTime = listItem.createTime.getTime();
        }
        mOriCreateTime = createTime;
        // 1800000 ms is 30 minutes. For example, an activity at 10:00 with a newest photo at 10:20
        // differs by 20 minutes and gets type 1. At 15:00 with a create time on the same day it
        // gets type 0. On a different day, or with no create time, it gets type 2 and that time
        // becomes the custom date.
        if (Math.abs(activityTime - lastTime) < 1800000) {
            mActiDateType = 1;
        } else if (!(createTime != 0 && DateUtils.isTheSameDay(createTime, activityTime))) {
            mActiDateType = 2;
            mCustomActiDate = activityTime;
        } else {
            mActiDateType = 0;
        }
        getPhotoLatLong();
        checkActivityLatLong();
    }

    private void requestViewRangesIfMissing() {
        // The cache is keyed by the current user id and the current baby id.
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<ActivityViewRange> list = actMgr.getActivityViewRanges(
                uid, mCurBabyId);
        if (list == null || list.isEmpty()) {
            actMgr.requestActivityViewRanges(mCurBabyId, uid);
        }
    }

    @Override
    protected void saveActivity() {
        if (mDesEt != null) {
            String desText = mDesEt.getText().toString().trim();
            // A save needs at least one of: non-empty trimmed text, a photo, a selected audio with
            // a file name, or a selected video. mIsSaving is cleared on every early exit, so the
            // saving flag does not stay set.
            if (TextUtils.isEmpty(desText) && (mFiles == null || mFiles.size() <= 0) && (!mAudioSelected || TextUtils.isEmpty(mAudioFilename)) && !mVideoSelected) {
                mIsSaving = false;
                CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
            } else {
                // The limit counts characters of the trimmed text, so 1001 characters are refused
                // and 1000 are accepted.
                if (desText.length() > 1000) {
                    CommonUI.showTipInfo(AddShareRecorder.this, R.string.str_addnew_text_count_beyond_max);
                    mIsSaving = false;
                    return;
                }
                Activity actSaved = saveAsNewActivity(desText);
                // A null result leaves the screen open and sends no message.
                if (actSaved == null) {
                    mIsSaving = false;
                    return;
                }
                hideSoftKeyBoard(mDesEt);
                Intent data = new Intent();
                // The caller receives the new local activity id, or 0 when it has none.
                data.putExtra("actId", actSaved.getActid() == null ? 0L : actSaved.getActid().longValue());
                setResult(RESULT_OK, data);
                // finish() does not end this method, so the refresh message below is still sent,
                // carrying the baby id.
                finish();
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putLong("bid", mCurBabyId);
                msg.setData(bundle);
                BTEngine.singleton().getMessageLooper().sendMessage("refresh_timeline_activity", msg);
            }
        }
    }

    /**
     * Builds and stores a new local activity from the editor state. Existing remote items are
     * reused where unchanged. New or changed media becomes local items for upload. The source is
     * the regular activity, or the little-class activity in its regular form.
     */
    private Activity saveAsNewActivity(String desText) {
        // The little-class source is converted first, so the rest of this method works only with
        // the regular item type.
        Activity activity = this.activity != null ? this.activity : litActivityAsActivity();
        Activity actSaved = new Activity();
        ArrayList<com.dw.btime.dto.activity.ActivityItem> itemList = new ArrayList<com.dw.btime.dto.activity.ActivityItem>();
        List<com.dw.btime.dto.activity.ActivityItem> itemListTemp = activity.getItemList();
        Gson gson = GsonUtil.createGson();
        // The existing video item decides the path. With a source video, the unchanged file and
        // trims reuse that item marked as not local; a new file or moved trims create a new local
        // item; no selected video drops it.
        com.dw.btime.dto.activity.ActivityItem itemTitle = Utils.getActiItem(itemListTemp, IActivity.ITEM_TYPE_VIDEO);
        if (itemTitle != null) {
            if (mVideoSelected && !TextUtils.isEmpty(mVideoRecoderFilename)) {
                if (TextUtils.isEmpty(mOriVideoFilename)
                        || !mOriVideoFilename.equals(mVideoRecoderFilename) || mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft) {
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    LocalFileData fileData = new LocalFileData();
                    String path = mVideoRecoderFilename;
                    String fileType = BTFileUtils.getFileType(path);
                    fileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                    fileData.setFilePath(path);
                    // The source path comes from the recorded original, while the file path is the
                    // recorded or clipped output.
                    fileData.setSrcFilePath(mRecoderOriVideo);
                    fileData.setFarm("file");
                    fileData.setWidth(mVideoWidth);
                    fileData.setHeight(mVideoHeight);
                    fileData.setVideoTrimLeft(mLeftTrimBarLeft);
                    fileData.setVideoTrimRight(mRightTrimBarLeft);
                    fileData.setVideoTrimScroll(mScrollPos);
                    fileData.setVideoStartPos(mStartPos);
                    fileData.setVideoEndPos(mEndPos);
                    fileData.setVideoMode(mVideoMode);
                    // The file data is stored as JSON in the item; no actid and local set to 1
                    // mark it as a new item for upload.
                    item.setData(gson.toJson(fileData));
                    item.setActid(null);
                    item.setLocal(1);
                    item.setType(IActivity.ITEM_TYPE_VIDEO);
                    itemList.add(item);
                } else {
                    itemTitle.setLocal(0);
                    itemList.add(itemTitle);
                }
            }
        } else {
            // With no video in the source, any selected video is written as a new local item, even
            // one loaded from the source list.
            if (mVideoSelected) {
                com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                LocalFileData fileData = new LocalFileData();
                String path = mVideoRecoderFilename;
                String fileType = BTFileUtils.getFileType(path);
                fileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                fileData.setFilePath(path);
                fileData.setSrcFilePath(mRecoderOriVideo);
                fileData.setFarm("file");
                fileData.setWidth(mVideoWidth);
                fileData.setHeight(mVideoHeight);
                fileData.setVideoTrimLeft(mLeftTrimBarLeft);
                fileData.setVideoTrimRight(mRightTrimBarLeft);
                fileData.setVideoTrimScroll(mScrollPos);
                fileData.setVideoStartPos(mStartPos);
                fileData.setVideoEndPos(mEndPos);
                fileData.setVideoMode(mVideoMode);
                if (!TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename)
                        && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    // Duration is rounded down to whole thousands of the position unit. For
                    // example, start 1200 and end 5300 give 4100, stored as 4000. It is set only
                    // when the file is unchanged from the one first loaded.
                    fileData.setDuration((mEndPos - mStartPos) / 1000 * 1000);
                }
                item.setData(gson.toJson(fileData));
                item.setActid(null);
                item.setLocal(1);
                item.setType(IActivity.ITEM_TYPE_VIDEO);
                itemList.add(item);
            }
        }
        // Photos are written only when no video is selected, so a video activity never also
        // carries photos.
        if (!mVideoSelected && mFiles != null && mFiles.size() > 0) {
            final int fileSize = mFiles.size();
            for (int i = 0; i < fileSize; i++) {
                String path = mFiles.get(i);
                // Paths that BTFileUtils does not report as media type 1 are skipped here.
                if (BTFileUtils.getMediaType(path) == 1) {
                    // A path that matches an item of the source list reuses that item, marked as
                    // not local, instead of uploading again.
                    com.dw.btime.dto.activity.ActivityItem item = containActiItem(itemListTemp, path);
                    if (item != null) {
                        item.setLocal(0);
                        itemList.add(item);
                    } else {
                        com.dw.btime.dto.activity.ActivityItem photoItem = new com.dw.btime.dto.activity.ActivityItem();
                        LocalFileData fileData = new LocalFileData();
                        fileData.setQualityType(mTmpQualityType);
                        String fileType = BTFileUtils.getFileType(path);
                        fileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                        // New photos get a temporary upload path under the activity upload folder,
                        // keep their own path as the source, and take their width and height from
                        // the image file.
                        fileData.setFilePath(Utils.getUploadTempPath(path, FileConfig.getUploadActPath()));
                        fileData.setSrcFilePath(path);
                        fileData.setFarm("file");
                        int size[] = BTBitmapUtils.getImageSize(path, true);
                        fileData.setWidth(size[0]);
                        fileData.setHeight(size[1]);
                        photoItem.setData(gson.toJson(fileData));
                        photoItem.setActid(null);
                        photoItem.setLocal(1);
                        photoItem.setType(IActivity.ITEM_TYPE_PHOTO);
                        itemList.add(photoItem);
                    }
                }
            }
        }
        // With no items, item count and list are left unset, which suits a text-only post.
        if (itemList.size() > 0) {
            actSaved.setItemNum(itemList.size());
            actSaved.setItemList(itemList);
        }
        BTEngine engine = BTEngine.singleton();
        // Privacy is cleared for the new activity instead of copying the source's setting.
        actSaved.setPrivacy(null);
        actSaved.setDes(desText);
        actSaved.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton()
                .getUserMgr().getUID(), mCurBabyId, actSaved));
        // customDate is the source activity time, or now when it has none. Date type 2 uses the
        // custom date unless it holds -100; types 0 and 1 use the edited time.
        long customDate = System.currentTimeMillis();
        if (activity.getActiTime() != null) {
            customDate = activity.getActiTime().getTime();
        }
        long date = customDate;
        if (mActiDateType == 2 && mCustomActiDate != -100) {
            date = mCustomActiDate;
        } else if (mActiDateType == 1 ||
                mActiDateType == 0) {
            date = mEditActiTime;
        }
        // When the chosen time equals the source time, the source's Date object is reused.
        if (date != customDate) {
            actSaved.setActiTime(new Date(date));
        } else {
            actSaved.setActiTime(activity.getActiTime());
        }
        actSaved.setCreateTime(new Date(System.currentTimeMillis()));
        actSaved.setBID(mCurBabyId);
        actSaved.setOwner(engine.getUserMgr().getUID());
        actSaved.setLocal(1);
        // The new activity is local, owned by the current user and the current baby, and gets a
        // freshly generated id, so it never overwrites the source activity.
        actSaved.setActid(ActivityMgr.generateActivityId());
        engine.getActivityMgr().addActivity(actSaved, true);
        // Records the upload-photo time in activity preferences, then sends the add-activity
        // prompt message.
        BTEngine.singleton().getSpMgr().getActivitySp().setUploadPhotoTime(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("msg.prompt.add.activity", msg);
        return actSaved;
    }

    /**
     * Reports whether the editor differs from the regular source. The checks run in order and stop
     * adding once one is true: media, then a location item or a type 7 item in the source list,
     * then any visibility list, then description, then trim bars.
     */
    private boolean hasActivityChanged(String tempDes) {
        boolean changed = false;
        if (activity != null && listItem != null) {
            List<com.dw.btime.dto.activity.ActivityItem> dtoItemList = null;
            if (activity != null) {
                dtoItemList = activity.getItemList();
            }
            // For a video activity only the video filenames are compared. An empty current or
            // original name counts as changed.
            if (listItem.actiType == 1) {
                if (TextUtils.isEmpty(mVideoRecoderFilename) || TextUtils.isEmpty(mOriVideoFilename)
                        || !mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    changed = true;
                }
            } else {
                int size = 0;
                if (listItem.fileItemList != null) {
                    size = listItem.fileItemList.size();
                }
                // The photo check fails on a different count or on any path that getItemPhoto()
                // cannot match to a file item. Photos all removed count as changed only when the
                // source had some.
                if (mFiles != null && mFiles.size() > 0) {
                    if (mFiles.size() != size) {
                        changed = true;
                    }
                    if (!changed) {
                        for (int i = 0; i < mFiles.size(); i++) {
                            FileItem fileItem = getItemPhoto(mFiles.get(i));
                            if (fileItem == null) {
                                changed = true;
                            }
                        }
                    }
                } else {
                    if (size != 0) {
                        changed = true;
                    }
                }
                if (!changed) {
                    // Audio is compared by file name. A cleared or deselected clip counts as
                    // changed only when an original clip existed.
                    if (mAudioSelected) {
                        String fileName = this.mAudioFilename;
                        if (TextUtils.isEmpty(fileName)) {
                            changed = !TextUtils.isEmpty(mOriAudioFilename);
                        } else {
                            changed = !fileName.equals(mOriAudioFilename);
                        }
                    } else {
                        changed = !TextUtils.isEmpty(mOriAudioFilename);
                    }
                }
            }
            if (!changed) {
                // Any location item still in the source list is treated as a change, whatever the
                // editor holds.
                com.dw.btime.dto.activity.ActivityItem dtoItem = Utils.getActiItem(dtoItemList, IActivity.ITEM_TYPE_LOCATION);
                if (dtoItem != null) {
                    changed = true;
                }
            }
            if (!changed) {
                com.dw.btime.dto.activity.ActivityItem dtoItem = Utils.getActiItem(dtoItemList, 7);
                if (dtoItem != null) {
                    changed = true;
                }
            }
            // A non-null visibility list counts as changed by itself, and is sorted in place as a
            // side effect.
            if (!changed && mVisibles != null) {
                Collections.sort(mVisibles);
                changed = true;
            }
            if (!changed) {
                // For example, an original "hello" with an empty field is changed, and an original
                // null with an empty field is not.
                if (TextUtils.isEmpty(tempDes)) {
                    if (!TextUtils.isEmpty(activity.getDes())) {
                        changed = true;
                    }
                } else {
                    if (!tempDes.equals(activity.getDes())) {
                        changed = true;
                    }
                }
            }
            if (!changed) {
                changed = mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft;
            }
        }
        return changed;
    }

    /**
     * Same order of checks as hasActivityChanged(), except that the location and first-time steps
     * use the mLocationAdded and mFirstSelected flags instead of looking up items in the source
     * list.
     */
    private boolean hasLitActivityChanged(String tempDes) {
        boolean changed = false;
        if (litActivity != null && listItem != null) {
            if (litActivity != null) {
                litActivity.getItemList();
            }
            if (listItem.actiType == 1) {
                if (TextUtils.isEmpty(mVideoRecoderFilename) || TextUtils.isEmpty(mOriVideoFilename)
                        || !mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    changed = true;
                }
            } else {
                int size = 0;
                if (listItem.fileItemList != null) {
                    size = listItem.fileItemList.size();
                }
                if (mFiles != null && mFiles.size() > 0) {
                    if (mFiles.size() != size) {
                        changed = true;
                    }
                    if (!changed) {
                        for (int i = 0; i < mFiles.size(); i++) {
                            FileItem fileItem = getItemPhoto(mFiles.get(i));
                            if (fileItem == null) {
                                changed = true;
                            }
                        }
                    }
                } else {
                    if (size != 0) {
                        changed = true;
                    }
                }
                if (!changed) {
                    if (mAudioSelected) {
                        String fileName = this.mAudioFilename;
                        if (TextUtils.isEmpty(fileName)) {
                            changed = !TextUtils.isEmpty(mOriAudioFilename);
                        } else {
                            changed = !fileName.equals(mOriAudioFilename);
                        }
                    } else {
                        changed = !TextUtils.isEmpty(mOriAudioFilename);
                    }
                }
            }
            if (!changed) {
                changed = mLocationAdded;
            }
            if (!changed) {
                changed = mFirstSelected;
            }
            if (!changed && mVisibles != null) {
                Collections.sort(mVisibles);
                changed = true;
            }
            if (!changed) {
                if (TextUtils.isEmpty(tempDes)) {
                    if (!TextUtils.isEmpty(litActivity.getDes())) {
                        changed = true;
                    }
                } else {
                    if (!tempDes.equals(litActivity.getDes())) {
                        changed = true;
                    }
                }
            }
            if (!changed) {
                changed = mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft;
            }
        }
        return changed;
    }

    /**
     * Hands the base class the file items built by buildListItem(); it is null only if called
     * before that.
     */
    @Override
    protected List<FileItem> getFileItemList() {
        return listItem == null ? null : listItem.fileItemList;
    }

    @Override
    protected boolean isVideoActType() {
        return listItem != null && listItem.actiType == 1;
    }

    /**
     * Builds the display item from the regular activity, or from the little-class activity in its
     * regular form. Item types 2 (audio), 0 (photo), 6 (location) and 1 (video) are read. Finding
     * a video item switches actiType from 4096 to 1.
     */
    private void buildListItem() {
        // listItem is replaced each time, and its defaults stay when there is no source activity.
        listItem = new ActiListItem(0);
        Activity activity = this.activity != null ? this.activity : litActivityAsActivity();
        if (activity != null) {
            // A null activity id becomes 0, and the item key is derived from that id.
            listItem.actState = 2;
            if (activity.getActid() != null)
                listItem.actId = activity.getActid();
            else
                listItem.actId = 0L;
            listItem.key = BaseItem.createKey(listItem.actId);
            listItem.actiType = 4096;
            listItem.days = 0;
            listItem.time = activity.getActiTime();
            listItem.createTime = activity.getCreateTime();
            if (!TextUtils.isEmpty(activity.getDes()))
                listItem.des = SmileyParser.getInstance().addSmileySpans(this,
                        activity.getDes().trim(), false);
            else
                listItem.des = "";
            if (activity.getItemNum() != null)
                listItem.itemNum = activity.getItemNum();
            else
                listItem.itemNum = 0;
            listItem.audioNum = 0;
            listItem.audioData = null;

            if (listItem.fileItemList == null) {
                listItem.fileItemList = new ArrayList<FileItem>();
            }
            List<com.dw.btime.dto.activity.ActivityItem> itemList = activity.getItemList();
            Gson gson = GsonUtil.createGson();
            if (itemList != null) {
                // items without an id get descending negative ids
                long id = -100L;
                for (int i = 0; i < itemList.size(); i++) {
                    com.dw.btime.dto.activity.ActivityItem item = itemList.get(i);
                    if (item != null) {
                        // A null item type is read as 0 and goes through the photo branch.
                        int type = item.getType() == null ? 0 : item.getType();
                        if (type == IActivity.ITEM_TYPE_AUDIO) {
                            // In single-item mode audio items are ignored. Otherwise each audio
                            // item is counted, and the last one with data sets the audio fields.
                            if (shareType != 1) {
                                listItem.audioNum++;
                                if (item.getData() != null) {
                                    String json = item.getData();
                                    listItem.localAudio = ActivityMgr.isLocal(
                                            item);
                                    if (listItem.localAudio) {
                                        listItem.audioData = FileDataUtils
                                                .createLocalFileData(json);
                                    } else {
                                        listItem.audioData = FileDataUtils
                                                .createFileData(json);
                                    }
                                    if(item.getItemid() != null) {
                                        listItem.audioDataItemId = item.getItemid();
                                    } else {
                                        listItem.audioDataItemId = 0L;
                                    }
                                }
                            }
                        } else if (type == IActivity.ITEM_TYPE_GROWTH
                                || type == IActivity.ITEM_TYPE_PREWEIGHT
                                || type == IActivity.ITEM_TYPE_WELCOME
                                || type == IActivity.ITEM_TYPE_BIRTHDAY) {
                            // these item types are skipped
                        } else if (type == IActivity.ITEM_TYPE_PHOTO) {
                            if (!TextUtils.isEmpty(item.getData())) {
                                // In single-item mode only the photo whose item id equals
                                // shareItemId is added; items without an id never match.
                                if (shareType != 1 || (item.getItemid() != null && item.getItemid() == shareItemId)) {
                                    FileItem fileItem = new FileItem(listItem.itemType, i, 1,
                                            listItem.key);
                                    fileItem.local = ActivityMgr.isLocal(item);
                                    fileItem.isVideo = false;
                                    // Data containing "http" is kept as a URL and leaves gsonData
                                    // null, so the long-image check below sees no JSON for it.
                                    if (item.getData().contains("http")) {
                                        fileItem.url = item.getData();
                                    } else {
                                        fileItem.gsonData = item.getData();
                                    }
                                    if (item.getItemid() != null) {
                                        fileItem.id = item.getItemid();
                                    } else {
                                        fileItem.id = id--;
                                    }
                                    if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                                        fileItem.fitType = 2;
                                    }
                                    listItem.fileItemList.add(fileItem);
                                }
                            }
                        } else if (type == IActivity.ITEM_TYPE_LOCATION) {
                            String json = item.getData();
                            if (json != null) {
                                // Unreadable location JSON is only logged, and locationData keeps
                                // its earlier value.
                                try {
                                    listItem.locationData = gson.fromJson(json, LocationData.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (type == IActivity.ITEM_TYPE_VIDEO) {
                            FileItem fileItem = new FileItem(listItem.itemType,
                                    i, listItem.key);
                            fileItem.local = ActivityMgr.isLocal(item);
                            fileItem.isVideo = true;
                            if (item.getData().contains("http")) {
                                fileItem.url = item.getData();
                            } else {
                                fileItem.gsonData = item.getData();
                            }
                            if (item.getItemid() != null) {
                                fileItem.id = item.getItemid();
                            } else {
                                fileItem.id = id--;
                            }
                            listItem.actiType = 1;
                            if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                                fileItem.fitType = 2;
                            }
                            listItem.fileItemList.add(fileItem);
                        }
                    }
                }
            }
            // An audio item without data still raised audioNum, so the count is reset when no
            // audio was loaded.
            if (listItem.audioData == null) {
                listItem.audioNum = 0;
            }
        }
    }

    /**
     * The little-class activity in regular form: its id, description, times, item count and items
     * (type and data, read as remote items). Null when there is no little-class activity.
     */
    private Activity litActivityAsActivity() {
        // Converted items carry only type and data, with no item id, so buildListItem() gives them
        // the descending negative ids. The times are built from the source's numeric values, and
        // nulls stay null.
        if (litActivity == null) {
            return null;
        }
        Activity act = new Activity();
        act.setActid(litActivity.getActid());
        act.setDes(litActivity.getDes());
        act.setActiTime(litActivity.getActiTime() == null ? null : new Date(litActivity.getActiTime()));
        act.setCreateTime(litActivity.getCreateTime() == null ? null : new Date(litActivity.getCreateTime()));
        act.setItemNum(litActivity.getItemNum());
        if (litActivity.getItemList() != null) {
            List<com.dw.btime.dto.activity.ActivityItem> itemList = new ArrayList<com.dw.btime.dto.activity.ActivityItem>();
            for (ActivityItem litItem : litActivity.getItemList()) {
                if (litItem != null) {
                    com.dw.btime.dto.activity.ActivityItem item = new com.dw.btime.dto.activity.ActivityItem();
                    item.setType(litItem.getType());
                    item.setData(litItem.getData());
                    itemList.add(item);
                }
            }
            act.setItemList(itemList);
        }
        return act;
    }

    /**
     * Edits the source objects in place. In single-item mode it blanks the description and removes
     * items of types 2, 6 and 7 for regular activities, or 2 and 6 for little-class ones.
     * Otherwise it removes the item Utils.getActiItem returns for type 7, and only for regular
     * activities.
     */
    private void trimSharedItems() {
        if (activity != null) {
            List<com.dw.btime.dto.activity.ActivityItem> itemList = activity.getItemList();
            if (shareType == 1) {
                activity.setDes("");
                if (itemList != null) {
                    // The loop runs backwards so removing an item does not shift items that are
                    // still to be checked.
                    for (int i = itemList.size() - 1; i >= 0; i--) {
                        com.dw.btime.dto.activity.ActivityItem item = itemList.get(i);
                        if (item != null && item.getType() != null) {
                            if (item.getType() == 2
                                    || item.getType() == 6
                                    || item.getType() == 7) {
                                itemList.remove(i);
                            }
                        }
                    }
                }
            } else {
                // This removes at most one type 7 item, the one returned by Utils.getActiItem; the
                // list is then set back on the activity.
                com.dw.btime.dto.activity.ActivityItem itemPrivacy = Utils.getActiItem(itemList, 7);
                if (itemPrivacy != null) {
                    itemList.remove(itemPrivacy);
                    activity.setItemList(itemList);
                }
            }
        } else if (litActivity != null){
            // Outside single-item mode a little-class activity is left unchanged.
            List<ActivityItem> itemList = litActivity.getItemList();
            if (shareType == 1) {
                litActivity.setDes("");
                if (itemList != null) {
                    for (int i = itemList.size() - 1; i >= 0; i--) {
                        ActivityItem item = itemList.get(i);
                        if (item != null && item.getType() != null) {
                            if (item.getType() == 2
                                    || item.getType() == 6) {
                                itemList.remove(i);
                            }
                        }
                    }
                }
            }
        }
    }
}

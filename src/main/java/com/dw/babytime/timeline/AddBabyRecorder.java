/*
 * Composes a new timeline activity for a baby, or edits an existing one, through the editing state
 * it shares with AddRecoder: files, dates, video trim positions, audio, first-time entry and
 * visibility list. In edit mode, initEditActivityInfo locates the original activity and
 * prefillEditData copies its items into that state. When saving, a new activity is built by
 * createLocalActivity and handed to ActivityMgr. An edited one is diffed against the original by
 * buildEditedActivity, which saves it only when something differs. The outcome goes back to the
 * caller through setResult, and onBack uses hasUnsavedChanges to decide whether leaving needs a
 * confirmation.
 */
package com.dw.babytime.timeline;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CloudFile;
import com.dw.babytime.engine.CommonMgr;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.engine.dao.CloudFileDao;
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
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.core.utils.AppUtils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * UI for new addBaby or edit addBaby
 *
 */

public class AddBabyRecorder extends AddRecoder {
    /**
     * The original activity under edit, or null when a new one is being created; only
     * initEditActivityInfo assigns it.
     */
    private Activity activity = null;
    /**
     * List-item model built from the original activity. prefillEditData and the change checks read
     * its actiType (1 is handled as video), fileItemList, audioData and times from here.
     */
    private ActiListItem actiListItem = null;
    /**
     * Set to 1 by open() and otherwise 0. A value of 1 lets the first-time name and description
     * extras override other state, and makes saving a new activity send the timeline refresh
     * message.
     */
    private int sourceFrom;
    /**
     * Read from extra_force_refresh; its only effect is to make saving a new activity send the
     * refresh_timeline_activity message.
     */
    private boolean forceRefresh;

    /**
     * Launches this screen for a result with source_from fixed at 1, so onCreate applies
     * firstTimeName as a checked first-time entry and desc as the caption. The caller gets actId,
     * from_edit and video_cliped back under reqCode when saving succeeds.
     */
    public static void open(android.app.Activity from, long bid, String desc, String firstTimeName, int reqCode) {
        Intent intent = new Intent(from, AddBabyRecorder.class);
        intent.putExtra("bid", bid);
        intent.putExtra("firstTime", firstTimeName);
        intent.putExtra("content", desc);
        intent.putExtra("source_from", 1);
        from.startActivityForResult(intent, reqCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first. mIsEdit, mIsSend, mActionType and mCurBabyId are read
        // below but are not assigned in this method, so they must already hold their values when
        // it returns.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The cast is unchecked, and the field stays null when the extra is absent.
        clipedActIds = (ArrayList<Long>) getIntent().getSerializableExtra("video_cliped_ids");
        sourceFrom = intent.getIntExtra("source_from", 0);
        String firstTimeName = intent.getStringExtra("firstTime");
        String desc = intent.getStringExtra("content");
        setContentView(R.layout.addnew);
        setupSoftkeyInputHelper();
        forceRefresh = getIntent().getBooleanExtra("extra_force_refresh", false);
        mDeleteView = findViewById(R.id.ll_delete);
        View tv = findViewById(R.id.tv_delete);
        // The delete link is wired up for every launch, but its container is made visible only in
        // edit mode, just below.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteActivity();
            }
        });
        if (mIsEdit) {
            mDeleteView.setVisibility(View.VISIBLE);
        }
        initPhotoVideoZone();
        initPhotoZone();
        // On recreation only the four first-time fields come back from the bundle written by
        // onSaveInstanceState. prefillEditData and the intent extras are skipped, so they do not
        // overwrite that state.
        if (null != savedInstanceState) {
            mFirstSelected = savedInstanceState.getBoolean("first_time", false);
            mFtDes = savedInstanceState.getString("first_title", null);
            mFtId = savedInstanceState.getLong("first_time_id", -1L);
            mFtChecked = savedInstanceState.getBoolean("first_time_checked", false);
        } else {
            if (mIsEdit) {
                prefillEditData();
                // isBBStory becomes true when the original item list holds an item of the BB story
                // type.
                if (activity != null) {
                    isBBStory = (null != Utils.getActiItem(activity.getItemList(), IActivity.ITEM_TYPE_BBSTORY)) ? true : false;
                }
            } else {
                // For a new activity, action type 1 preselects video. Action type 2 preselects
                // audio, using the file and duration passed in the extras, with a duration of 0
                // when that extra is missing.
                if (mActionType == 1) {
                    mVideoSelected = true;
                }
                if (mActionType == 2) {
                    mAudioFilename = intent.getStringExtra("extra_audio_file");
                    mAudioTime = intent.getLongExtra("extra_audio_time", 0);
                    mAudioSelected = true;
                }
            }
            // First-time defaults for a plain new activity. An id of -1 means no known entry.
            // extra_ft_checked defaults to true, so a caller that omits it gets the prefix applied
            // when saving.
            if (!mIsEdit && !mIsSend) {
                mFirstSelected = getIntent().getBooleanExtra("extra_ft_selected", false);
                mFtDes = getIntent().getStringExtra("extra_ft_name");
                mFtId = getIntent().getLongExtra("extra_ft_id", -1L);
                mFtChecked = getIntent().getBooleanExtra("extra_ft_checked", true);
            }
        }

        // A first-time name from open() wins over both saved state and intent extras. The
        // localized prefix is stripped so it is not added twice, because createLocalActivity puts it
        // back when mFtChecked is true. Id 0 is used for a name that has no known first-time
        // entry.
        if (sourceFrom == 1 && !TextUtils.isEmpty(firstTimeName)) {
            String addPrefix = getResources().getString(R.string.str_add_new_first_time);
            if (firstTimeName.contains(addPrefix)) {
                mFtDes = firstTimeName.replace(addPrefix, "");
            } else {
                mFtDes = firstTimeName;
            }
            mFirstSelected = true;
            mFtId = 0;
            mFtChecked = true;
        }

        // initTitleBar and the zone setup below run after prefillEditData, so they see the files,
        // dates and audio it loaded.
        initTitleBar();
        initDesEt();
        if (Utils.isPregnancy(mCurBabyId)) {
            mDesEt.setHint(R.string.str_add_new_preg_hint);
        } else {
            mDesEt.setHint(R.string.str_add_new_hint);
        }
        setPhotoZoneToggledIfNeed();
        initPhotoTipView();
        initClipVideoIndicatorView();
        updatePhotoZone();
        updatePhotoVideoZone();
        initVideoZone();
        initRecord();
        // In edit mode, mActiDateType was chosen by prefillEditData: 1 follows the latest media
        // date, 0 means same day as creation, 2 means custom date. This call must therefore stay
        // after that branch.
        setRecordTime(mActiDateType);
        initViews();
        focusView = findViewById(R.id.view_focus);

        // Only new activities get the caption draft that onPause stores; an edit keeps the
        // original description instead.
        if (!mIsEdit) {
            mVideoChanged = true;
            String test = BTEngine.singleton().getSpMgr()
                    .getActivitySp().getActivityTextHistory();
            if (!TextUtils.isEmpty(test)) {
                mDesEt.setText(test);
                mDesEt.setSelection(test.length());
            }
        }
        resetSwitchBarLayout();
        mLocationManager = new BTLocationMgr(this);
        // The clip indicator is updated only when toClip allows clipping for the current activity
        // and video mode.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        // The POI code is requested only when the common manager reports that it needs one.
        if (commonMgr.checkIfNeedRequestPoiCode()) {
            commonMgr.requestLocationPOICode();
        }
        // Because this runs after the draft is restored, a description passed through open()
        // replaces any saved draft text.
        if (sourceFrom == 1 && !TextUtils.isEmpty(desc)) {
            mDesEt.setText(desc);
            mDesEt.setSelection(desc.length());
        }
        // Runs last, after the caption field and focus view have been looked up.
        requestInitialFocus();
    }

    /**
     * Action type 6 opens the keyboard on the caption. An edit instead moves focus to view_focus,
     * and any other new activity is left alone. Both actions are posted with a 120 ms delay on the
     * application handler instead of running inline.
     */
    private void requestInitialFocus() {
        if (mActionType == 6) {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(mDesEt);
                }
            }, 120);
        } else {
            if (mIsEdit) {
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (focusView != null){
                            focusView.requestFocus();
                        }
                    }
                }, 120);
            }
        }
    }

    /**
     * True only while editing an activity that ActivityMgr.isLocal reports as local. It is false
     * for every new activity, since mIsEdit is false then.
     */
    @Override
    protected boolean isLocalActivity() {
        return mIsEdit && ActivityMgr.isLocal(activity);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Receives the outcome of the deleteActivity call made from confirmDeleteActivity. Success
        // goes to deleteOk; failure shows the error code carried in arg1.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddBabyRecorder.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The draft is written only for a new activity when isAppResume reports false. An empty
        // caption does not clear it, so an older draft survives in that case.
        final boolean isLogin = AppUtils.isAppResume(this);
        if (!isLogin && !mIsEdit) {
            final String caption = mDesEt.getText().toString();
            if (!TextUtils.isEmpty(caption)) {
                BTEngine.singleton().getSpMgr().getActivitySp()
                        .setActivityTextHistory(caption);
            }
        }
    }

    @Override
    public void onExchange(int from, int to) {
        super.onExchange(from, to);
        // Reordering photos marks the content as changed, so onBack asks for confirmation even
        // when the file set is identical.
        hasPhotoChanged = true;
    }

    @Override
    protected void onBack() {
        // Edits ask before closing when content, photo order or quality differ. The edit prompt is
        // shown when content or order changed; the quality tip is used only when quality alone
        // changed. For example, switching quality with no other change shows the quality tip.
        if (mIsEdit) {
            final String caption = mDesEt.getText().toString().trim();
            final boolean hasChanged = hasUnsavedChanges(caption);
            final boolean qualityChanged = mQualityType != mTmpQualityType;
            if (hasChanged || qualityChanged || hasPhotoChanged) {
                BTDialogV2.showCommonDialog(this, R.string.str_prompt, hasChanged || hasPhotoChanged ? R.string.str_add_new_edit_prompt : R.string.str_add_act_photo_quality_changed_tip, R.layout.bt_custom_hdialog,
                        true, R.string.str_confirm, R.string.str_cancel,
                        new BTDialogV2.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                hideSoftKeyBoard(mDesEt);
                                finish();

                                // After the screen closes, a local activity's edit is cancelled in
                                // ActivityMgr by baby and activity id, the same as on the
                                // no-prompt path below.
                                if (mIsEdit && ActivityMgr.isLocal(activity)) {
                                    BTEngine.singleton().getActivityMgr().cancelEditLocalActivity(mCurBabyId, actiListItem.actId);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                return;
            }
        } else {
            // A new activity uses a pregnancy-specific or baby-specific cancel prompt; a true
            // result from showPromptDlg stops here and leaves closing to that dialog.
            int promptMsg = 0;
            if (Utils.isPregnancy(mCurBabyId)) {
                promptMsg = R.string.str_pgnt_cancel_acti_prompt;
            } else {
                promptMsg = R.string.str_baby_cancel_acti_prompt;
            }
            if (showPromptDlg(promptMsg)) {
                return;
            }
        }
        hideSoftKeyBoard(mDesEt);
        // For a send launch, the camera flow is told the activity was not saved before the screen
        // closes.
        if (mIsSend) {
            onBcameraResult(false, 1);
        }
        finish();
        if (mIsEdit && ActivityMgr.isLocal(activity)) {
            BTEngine.singleton().getActivityMgr().cancelEditLocalActivity(mCurBabyId, actiListItem.actId);
        }
        return;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("first_time", mFirstSelected);
        savedInstanceState.putString("first_title", mFtDes);
        savedInstanceState.putLong("first_time_id", mFtId);
        savedInstanceState.putBoolean("first_time_checked", mFtChecked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results leave the visibility list as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both request codes return the chosen visibility ids as strings under selected_time.
            // They replace mVisibles, and blank entries are skipped: ["12", "", "7"] gives [12,
            // 7]. A missing list clears the current selection, while a null Intent changes
            // nothing. Long.valueOf throws NumberFormatException on a non-numeric entry.
            case 91:
            case 119:
                if (null != data) {
                    ArrayList<String> select = data.getStringArrayListExtra("selected_time");
                    if (null != select) {
                        if (null == mVisibles) {
                            mVisibles = new ArrayList<>();
                        } else {
                            mVisibles.clear();
                        }
                        for (int i = 0; i < select.size(); ++i) {
                            String item = select.get(i);
                            if (!TextUtils.isEmpty(item)) {
                                mVisibles.add(Long.valueOf(item));
                            }
                        }
                    } else {
                        if (null != mVisibles) {
                            mVisibles.clear();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean toClip() {
        if (fromBBStoryCreate) {
            return false;
        }
        if (activity == null) {
//            new to normal
            return true;
        } else {
            if (ActivityMgr.isLocal(activity)) {
//                from created but unSubmit
                return true;
            }
            if (TextUtils.isEmpty(mOriVideoFilename)) {
//                not video type
                return true;
            }
            if (mVideoMode <= 0) {
                return false;
            }
            return mVideoMode != 3;
        }
    }

    /**
     * Removing a pre-upload activity from the local timeline is immediate, and the caller is told
     * through act_deleted. Any other activity is deleted through ActivityMgr, and the reply
     * arrives on /acti/del/single.
     */
    private void confirmDeleteActivity() {
        String message = CommonUI.getDeleteActPrompt(this, mCurBabyId, mActId, 0);
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt)
                , message, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok)
                , getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (mFromLocalTimeline) {
                    BTEngine.singleton().getActivityMgr().deletePreUploadAct(mActId);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("act_deleted", true);
                    resultIntent.putExtra("actId", mActId);
                    resultIntent.putExtra("video_cliped", mIsCliped);
                    setResult(RESULT_OK, resultIntent);
                    AddBabyRecorder.this.finish();
                } else {
                    int year, month;
                    // The month is 1-based. mYear and mMonth are used when both are non-zero;
                    // otherwise the activity time is used, adding 1 to Calendar's 0-based month,
                    // so March gives 2 and then 3.
                    if (0 != mYear && 0 != mMonth) {
                        year = mYear;
                        month = mMonth;
                    } else {
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(activity.getActiTime());
                        year = calendar.get(GregorianCalendar.YEAR);
                        month = calendar.get(GregorianCalendar.MONTH) + 1;
                    }
                    BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    @Override
    protected void initEditActivityInfo() {
        if (mIsEdit) {
            ActivityMgr mMgr = BTEngine.singleton().getActivityMgr();
            if (mFromMsg) {
                activity = (Activity) BTEngine.singleton().getTempMgr().getSelObject();
            } else if (mFromLocalTimeline) {
                activity = mMgr.findPreUploadAct(mActId);
            } else {
                activity = mMgr.findActivity(mCurBabyId, mActId);
            }
            if (activity == null) {
                finish();
                mMgr.cancelEditLocalActivity(mCurBabyId, mActId);
                return;
            }
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mCurBabyId);
            actiListItem = new ActiListItem(this, baby, activity, 0);
            if (actiListItem.actiType == 1) {
                mActionType = 1;
                mVideoSelected = true;
            } else {
                mActionType = 3;
            }
        }
    }

    /**
     * Copies the original activity into the editing fields and records the "Ori" copies that the
     * change checks compare against. The video part runs only for video activities while
     * mOriVideoFilename is still empty, and uses just the first file item. Each item's fileData is
     * parsed lazily from its gsonData, as local or remote according to its flag.
     */
    private void prefillEditData() {
        //set video
        if (TextUtils.isEmpty(mOriVideoFilename) && null != actiListItem) {
            if (actiListItem.actiType == 1) {
                FileItem fileItem = null;
                if (null != actiListItem.fileItemList
                        && !actiListItem.fileItemList.isEmpty()) {
                    fileItem = actiListItem.fileItemList.get(0);
                }
                if (null != fileItem) {
                    if (null == fileItem.fileData) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (null != fileItem.fileData) {
                        mFiles = new ArrayList<>(1);
                        mDates = new long[1];
                        // For a local video, the source path serves as both the single thumbnail
                        // entry and the original video. Stored trim and position values are
                        // restored only when present. The trim positions are then copied to
                        // mOriLeftTrimBarLeft and mOriRightTrimBarLeft for later comparison.
                        if (fileItem.local) {
                            final LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                            final String thumb = localFileData.getSrcFilePath();
                            mFiles.add(thumb);
                            mDates[0] = getFileTimestamp(thumb);
                            mOriVideoFilename = thumb;
                            mVideoRecoderFilename = mOriVideoFilename;
                            if (null != localFileData.getVideoTrimLeft()) {
                                mLeftTrimBarLeft = localFileData.getVideoTrimLeft();
                            }
                            if (null != localFileData.getVideoTrimRight()) {
                                mRightTrimBarLeft = localFileData.getVideoTrimRight();
                            }
                            if (null != localFileData.getVideoTrimScroll()) {
                                mScrollPos = localFileData.getVideoTrimScroll();
                            }
                            if (null != localFileData.getVideoStartPos()) {
                                mStartPos = localFileData.getVideoStartPos();
                            }
                            if (null != localFileData.getVideoEndPos()) {
                                mEndPos = localFileData.getVideoEndPos();
                            }

                            mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                            mOriRightTrimBarLeft = mRightTrimBarLeft;
                        } else {
                            // For a remote video, the video name is entry 1 of getFileUrl, and the
                            // thumbnail is a fit-in URL at the video thumb size. If either URL
                            // cannot be built, that field stays unset and mFiles may remain empty.
                            final FileData fileData = (FileData) fileItem.fileData;
                            final String[] url = ImageUrlUtil.getFileUrl(fileData);
                            if (null != url) {
                                mOriVideoFilename = url[1];
                                mVideoRecoderFilename = mOriVideoFilename;
                            }
                            final String[] imageUrl = ImageUrlUtil
                                    .getFitinImageUrl(fileData, mVideoThumbWidth, mVideoThumbHeight, true);
                            if (null != imageUrl) {
                                mFiles.add(imageUrl[1]);
                                if (null != fileData.getOrigTime()) {
                                    mDates[0] = DateUtils.transferUTC2GMC(fileData.getOrigTime().getTime());
                                }
                            }
                        }
                    }
                }
            }
        }

        //set photos
        int count = 0;
        if (actiListItem != null && null != actiListItem.fileItemList) {
            count = actiListItem.fileItemList.size();
        }
        // Photos load only for non-video activities, and each item's JSON is appended to
        // mGsonList. A local photo with selectOri true sets quality 3; otherwise its stored
        // quality type is used, or -1 when missing. With several local photos the last one's
        // quality wins.
        if (actiListItem != null
                && actiListItem.actiType != 1) {
            if (count > 0) {
                ArrayList<String> filePathList = new ArrayList<>(count);
                long[] dates = new long[count];
                int index = 0;
                for (final FileItem fi : actiListItem.fileItemList) {
                    if (null == mGsonList) {
                        mGsonList = new ArrayList<String>();
                    }
                    mGsonList.add(fi.gsonData);
                    if (null == fi.fileData) {
                        if (fi.local) {
                            fi.fileData = FileDataUtils.createLocalFileData(fi.gsonData);
                        } else {
                            fi.fileData = FileDataUtils.createFileData(fi.gsonData);
                        }
                    }
                    if (null != fi.fileData) {
                        if (fi.local) {
                            if (fi.fileData instanceof LocalFileData) {
                                final LocalFileData localFileData = (LocalFileData) fi.fileData;
                                final String filePath = localFileData.getSrcFilePath();
                                filePathList.add(filePath);
                                dates[index++] = getFileTimestamp(filePath);
                                final Boolean selectOri = localFileData.getSelectOri();
                                final boolean oriQ = selectOri == null ? false : selectOri;
                                if (oriQ) {
                                    mQualityType = 3;
                                } else {
                                    final Integer qualityType = localFileData.getQualityType();
                                    mQualityType = qualityType == null ? -1 : qualityType;
                                }
                                mTmpQualityType = mQualityType;
                            }
                        } else {
                            // A remote photo whose fit-in URL cannot be built is skipped, and
                            // index is not advanced, so dates stay aligned with filePathList. A
                            // missing original time leaves a 0 in that slot.
                            if (fi.fileData instanceof FileData) {
                                final FileData fileData = (FileData) fi.fileData;
                                final String[] url = ImageUrlUtil.getFitinImageUrl(fileData
                                        , mThumbWidth, mThumbHeight, true);
                                if (null != url) {
                                    filePathList.add(url[1]);

                                    if (null != fileData.getOrigTime()) {
                                        dates[index] = fileData.getOrigTime().getTime();
                                    }
                                    index++;
                                }
                            }
                        }
                    }
                }
                // mCopyedFiles is a separate list holding the initial order. mDates is trimmed to
                // the index entries actually filled; when none were filled, mDates keeps its
                // earlier value.
                mFiles = filePathList;
                mCopyedFiles = new ArrayList<>(mFiles);
                if (index > 0) {
                    mDates = new long[index];
                    System.arraycopy(dates, 0, mDates, 0, index);
                }
            }
        }

        if (activity != null && !TextUtils.isEmpty(activity.getDes())) {
            mDes = activity.getDes();
        } else {
            mDes = "";
        }

        //set audio file
        if (null != actiListItem && null != actiListItem.audioData) {
            if (actiListItem.localAudio) {
                LocalFileData localFile = (LocalFileData)actiListItem.audioData;
                mAudioTime = localFile.getDuration();
                mOriAudioFilename = localFile.getSrcFilePath();
            } else {
                FileData fileData = (FileData)actiListItem.audioData;
                mAudioTime = fileData.getDuration();
                String[] ret = ImageUrlUtil.getFileUrl(fileData);
                if (ret != null && ret.length >= 2) {
                    mOriAudioFilename = ret[1];
                }
            }
            if (!TextUtils.isEmpty(mOriAudioFilename)) {
                mAudioFilename = mOriAudioFilename;
                mAudioSelected = true;
            }
        }

        // mVisibles is a separate list built from mOriVisibles, so adding or removing ids does not
        // alter the original that the change checks compare against.
        if (activity != null) {
            mOriVisibles = getVisibleList(activity.getVisible());
        }

        if (null != mOriVisibles) {
            mVisibles = (ArrayList<Long>) mOriVisibles.clone();
        }

        Gson gson = GsonUtil.createGson();
        List<ActivityItem> itemList = null;
        if (null != activity) {
            itemList = activity.getItemList();
        }
        long activityTime = 0;
        FirstTimeData ftData = null;
        // Location data stores coordinates as integers scaled by a million, so 39916527 becomes
        // 39.916527. Parse failures are printed and otherwise ignored. If several first-time items
        // exist, the last one parsed is used.
        if (null != itemList) {
            for (int i = 0; i < itemList.size(); ++i) {
                ActivityItem item = itemList.get(i);
                if (null == item) {
                    continue;
                }
                if (item.getType() == IActivity.ITEM_TYPE_LOCATION) {
                    String data = item.getData();
                    if (null != data) {
                        try {
                            LocationData locationData = gson.fromJson(data, LocationData.class);
                            mLatitude = (double) locationData.getLatitudeE6() / 1E6;
                            mLongitude = (double) locationData.getLongitudeE6() / 1E6;
                            mActivityLatLong = new Utils.LatLong();
                            mActivityLatLong.latitude = mLatitude;
                            mActivityLatLong.longitude = mLongitude;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (item.getType() == IActivity.ITEM_TYPE_FIRSTTIME) {
                    String data = item.getData();
                    if (null != data) {
                        try {
                            ftData = gson.fromJson(data, FirstTimeData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The localized first-time prefix in the stored text means the box was checked. It is
        // removed so the text shows without it, and createLocalActivity adds it back.
        if (null != ftData && null != ftData.getFTid()) {
            mFirstSelected = true;
            mOriFtId = ftData.getFTid();
            mFtId = ftData.getFTid();
            Resources rs = getResources();
            String mFtStrPrex = rs.getString(R.string.str_add_new_first_time);
            String des = ftData.getDes();
            if (!TextUtils.isEmpty(des)) {
                mFtChecked = des.contains(mFtStrPrex);
                mFtDes = des.replace(mFtStrPrex, "");
            }
        }
        // The original activity time falls back to the current time when the list item has none.
        // mEditActiTime starts equal to it.
        if (actiListItem != null) {
            if (null != actiListItem.time) {
                mOriActiTime = actiListItem.time.getTime();
            } else {
                mOriActiTime = System.currentTimeMillis();
            }
        } else {
            mOriActiTime = System.currentTimeMillis();
        }

        mEditActiTime = mOriActiTime;

        // Picks the date mode. activityTime is the latest media date when mDates has a positive
        // first entry, otherwise 0. An original time within 30 minutes (1,800,000 ms) of it gives
        // mode 1: media at 10:00 with an activity at 10:20 differ by 20 minutes. Otherwise, a
        // creation time on the same day gives mode 0, and anything else gives mode 2 with the
        // original time as the custom date.
        final long latestDate = getLatelyDate();
        if (null == mDates || mDates.length == 0 || mDates[0] <= 0) {
            activityTime = 0;
        } else {
            activityTime = latestDate;
        }
        long actTimeLong = 0;
        if (actiListItem != null && null != actiListItem.createTime) {
            actTimeLong = actiListItem.createTime.getTime();
        }
        mOriCreateTime = actTimeLong;
        if (Math.abs(mOriActiTime - activityTime) < 30 * 60 * 1000) {
            mActiDateType = 1;
        } else if (actTimeLong != 0
                && DateUtils.isTheSameDay(actTimeLong, mOriActiTime)) {
            mActiDateType = 0;
        } else {
            mActiDateType = 2;
            mCustomActiDate = mOriActiTime;
        }
        getPhotoLatLong();
        checkActivityLatLong();
    }

    /**
     * Only fetches the activity view ranges for this user and baby when none are cached; it does
     * not change any layout itself.
     */
    private void resetSwitchBarLayout() {
        final ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        final long uid = BTEngine.singleton().getUserMgr().getUID();
        List<ActivityViewRange> arrRanges = activityMgr.getActivityViewRanges(uid, mCurBabyId);
        if (arrRanges == null || arrRanges.isEmpty()) {
            activityMgr.requestActivityViewRanges(mCurBabyId, uid);
        }
    }

    @Override
    protected void saveActivity() {
        // Analytics count every entry of mFiles as video when the action type is 1, and as photos
        // otherwise.
        if (null != mFiles) {
            int pNum, vNum;
            if (mActionType == 1) {
                pNum = 0;
                vNum = mFiles.size();
            } else {
                pNum = mFiles.size();
                vNum = 0;
            }
            LogEngine.singleton().logEventClickPublishActis("Publish_Acti", pNum, vNum);
        }

        if (mDesEt != null) {
            Activity act = null;
            String caption = mDesEt.getText().toString().trim();
            // An edit is refused when it would be empty: no caption, no files, no usable audio,
            // and either no video or a video with no file and unchanged trims. mIsSaving is
            // cleared on every early return so saving can start again.
            if (mIsEdit) {
                // check all/none status
                if (TextUtils.isEmpty(caption)
                        && (null == mFiles || mFiles.size() <= 0)
                        && (!mAudioSelected || TextUtils.isEmpty(mAudioFilename))
                        && (!mVideoSelected || (TextUtils.isEmpty(mVideoRecoderFilename)
                        && (mOriLeftTrimBarLeft == mLeftTrimBarLeft)
                        && (mOriRightTrimBarLeft == mRightTrimBarLeft)))) {
                    mIsSaving = false;
                    CommonUI.showTipInfo(this,
                            R.string.error_add_new_no_des);
                    return;
                }
                // The limit applies to the trimmed caption, so leading and trailing spaces do not
                // count toward the 1000 characters.
                if (caption.length() > 1000) {
                    CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                    mIsSaving = false;
                    return;
                }
                // buildEditedActivity can report through this single-slot array; a non-zero value
                // aborts the save and leaves the screen open.
                int[] requestUpdateItem = new int[1];
                requestUpdateItem[0] = 0;
                act = buildEditedActivity(caption, activity, requestUpdateItem);

                if (requestUpdateItem[0] != 0) {
                    mIsSaving = false;
                    return;
                }
                // save it!

                hideSoftKeyBoard(mDesEt);
                // A non-null result means the edit differed and was saved, so the caller receives
                // its id, or 0 if it has none. A null result means nothing changed: a local
                // activity's edit is cancelled, and a caller from the local timeline still gets
                // RESULT_OK with the original id. The screen closes in both cases.
                if (null != act) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("actId", null != act.getActid()
                            ? act.getActid() : 0);
                    resultIntent.putExtra("from_edit", mIsEdit);
                    resultIntent.putExtra("video_cliped", mIsCliped);
                    setResult(RESULT_OK, resultIntent);
                } else {
                    if (mIsEdit && ActivityMgr.isLocal(activity)) {
                        BTEngine.singleton().getActivityMgr().cancelEditLocalActivity(mCurBabyId, actiListItem.actId);
                        if (mFromLocalTimeline) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("actId", mActId);
                            resultIntent.putExtra("from_edit", mIsEdit);
                            resultIntent.putExtra("video_cliped", mIsCliped);
                            setResult(RESULT_OK, resultIntent);
                        }
                    }
                }
                finish();
            } else {
                // check all/none status
                if (TextUtils.isEmpty(caption)
                        && (null == mFiles || mFiles.size() <= 0)
                        && (!mAudioSelected || TextUtils.isEmpty(mAudioFilename))) {
                    mIsSaving = false;
                    CommonUI.showTipInfo(this,
                            R.string.error_add_new_no_des);
                    return;
                }
                if (caption.length() > 1000) {
                    CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                    mIsSaving = false;
                    return;
                }
                // createLocalActivity returns null when the audio is rejected; the screen stays open and
                // saving can be retried.
                act = createLocalActivity(caption);
                if (null == act) {
                    // save fail, return
                    mIsSaving = false;
                    return;
                }
                // The timeline refresh message is sent when opened through open(), when a
                // first-time entry is attached, for audio action type 2, or when forced by the
                // extra.
                if (sourceFrom == 1 || mFirstSelected || mActionType == 2 || forceRefresh) {
                    hideDragIndicator();
                }
                hideSoftKeyBoard(mDesEt);
                // A send launch records this baby as last viewed, flags activities as changed and
                // reports success to the camera flow. Other launches return the new id and flags
                // through setResult.
                if (mIsSend) {
                    BTEngine.singleton().getSpMgr().getCommonSp().setLastViewBaby(mCurBabyId);
                    BTEngine.singleton().getTempMgr().setActiChanged(true);
                    onBcameraResult(true, 0);
                    finish();
                } else {
                    if (mFirstSelected) {
                        Utils.sendRefreshFtActList();
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("actId", null != act.getActid()
                            ? act.getActid() : 0);
                    resultIntent.putExtra("from_edit", mIsEdit);
                    resultIntent.putExtra("video_cliped", mIsCliped);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        }
    }


    /**
     * Sends refresh_timeline_activity through the engine's message looper, carrying the current
     * baby id under bid; nothing else is changed here.
     */
    private void hideDragIndicator() {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putLong("bid", mCurBabyId);
        msg.setData(data);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_timeline_activity", msg);
    }

    /** A new local audio item for mAudioFilename. */
    private ActivityItem newAudioItem() {
        // Duration comes from opening the file with MediaPlayer and is 0 when the player cannot be
        // created. The player is released at once. The item is marked local, without an activity
        // id.
        LocalFileData localFileData = new LocalFileData();
        String fileType = BTFileUtils.getFileType(mAudioFilename);
        localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
        localFileData.setFilePath(mAudioFilename);
        localFileData.setSrcFilePath(mAudioFilename);
        localFileData.setFarm("file");
        MediaPlayer player = MediaPlayer.create(AddBabyRecorder.this,
                Uri.parse(mAudioFilename));
        int duration = 0;
        if (player != null) {
            duration = player.getDuration();
            player.release();
        }
        localFileData.setDuration(duration);
        ActivityItem actiItem = new ActivityItem();
        actiItem.setData(GsonUtil.createGson().toJson(localFileData));
        actiItem.setActid(null);
        actiItem.setLocal(1);
        actiItem.setType(IActivity.ITEM_TYPE_AUDIO);
        return actiItem;
    }

    /**
     * The first-time item for mFtId, built on ftData. The first-time text carries the localized
     * prefix only when the box is checked. Colors and icons are copied from the known first-time
     * entry, if there is one.
     */
    private ActivityItem newFirstTimeItem(FirstTimeData ftData) {
        if (mFtChecked) {
            String mFtStrPrex = getResources().getString(R.string.str_add_new_first_time);
            ftData.setDes(mFtStrPrex + mFtDes);
        } else {
            ftData.setDes(mFtDes);
        }
        ftData.setFTid(mFtId);
        // Colors and icons are looked up by baby and mFtId; with no matching entry, ftData keeps
        // whatever it already held.
        FirstTimeData firstTimeData = BTEngine.singleton().getActivityMgr().getFtData(mCurBabyId, mFtId);
        if (firstTimeData != null) {
            ftData.setNormalColor(firstTimeData.getNormalColor());
            ftData.setSmallIconData(firstTimeData.getSmallIconData());
            ftData.setBigIconData(firstTimeData.getBigIconData());
        }
        ActivityItem actiItem = new ActivityItem();
        actiItem.setData(GsonUtil.createGson().toJson(ftData));
        actiItem.setActid(null);
        // Unlike the media items built in this class, which are marked local 1, the first-time
        // item is marked local 0.
        actiItem.setLocal(0);
        actiItem.setType(IActivity.ITEM_TYPE_FIRSTTIME);
        return actiItem;
    }

    /**
     * Builds and registers a brand-new local activity. With video selected, only the first file
     * becomes a video item, carrying the trim, position, mode and size state. Otherwise every file
     * becomes a photo item with an upload temp path, the source path, the measured size and the
     * chosen quality.
     */
    private Activity createLocalActivity(String caption) {
        ActivityItem actiItem = null;
        LocalFileData localFileData = null;
        HashMap<String, List<ActivityItem>> subdirItemsMap = new HashMap<String, List<ActivityItem>>();

        Activity act = new Activity();
        ArrayList<ActivityItem> itemList = new ArrayList<ActivityItem>();
        String fileType = null;
        if (mVideoSelected) {
            if (null != mFiles && mFiles.size() > 0) {
                actiItem = new ActivityItem();
                localFileData = new LocalFileData();

                fileType = BTFileUtils
                        .getFileType(mFiles.get(0));
                localFileData.setFileType(FarmMgr
                        .getInstance().getFileTypeByExt(fileType));
                localFileData.setFilePath(mFiles.get(0));
                if (null != mOriFiles) {
                    localFileData.setSrcFilePath(mOriFiles.get(0));
                }
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                localFileData.setFarm("file");
                actiItem.setData(GsonUtil.createGson().toJson(localFileData));
                actiItem.setActid(null);
                actiItem.setLocal(1);
                actiItem.setType(IActivity.ITEM_TYPE_VIDEO);

                itemList.add(actiItem);
            }
        } else {
            if (null != mFiles && mFiles.size() > 0) {
                for (int i = 0; i < mFiles.size(); ++i) {
                    String newFile = mFiles.get(i);
                    actiItem = new ActivityItem();
                    localFileData = new LocalFileData();
                    localFileData.setQualityType(mTmpQualityType);
                    fileType = BTFileUtils.getFileType(newFile);
                    localFileData.setFileType(FarmMgr
                            .getInstance().getFileTypeByExt(fileType));
                    localFileData.setFilePath(Utils.getUploadTempPath(
                            newFile, FileConfig.getUploadActPath()));
                    localFileData.setSrcFilePath(newFile);
                    int[] imageSize = BTBitmapUtils.getImageSize(newFile, true);
                    localFileData.setWidth(imageSize[0]);
                    localFileData.setHeight(imageSize[1]);
                    localFileData.setFarm("file");
                    final Gson gson = GsonUtil.createGson();
                    actiItem.setData(gson.toJson(localFileData));
                    actiItem.setActid(null);
                    actiItem.setLocal(1);
                    actiItem.setType(IActivity.ITEM_TYPE_PHOTO);

                    itemList.add(actiItem);
                }
            }
        }
        // The audio file must exist and be at least 1024 bytes. Otherwise a tip is shown and null
        // is returned before anything reaches ActivityMgr, so nothing is registered.
        if (mAudioSelected &&
            mAudioFilename != null && !mAudioFilename.equals("")) {

            File tmpFile = new File(mAudioFilename);
            if (!tmpFile.exists() || tmpFile.length() < 1024L) {
                CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                return null;
            }

            itemList.add(newAudioItem());
        }
        if (mFirstSelected) {
            FirstTimeData ftData = new FirstTimeData();
            ftData.setRecordTime(new Date());
            itemList.add(newFirstTimeItem(ftData));
        }
        // A caption-only activity has no items, so its item list and count are left unset.
        if (itemList.size() > 0) {
            act.setItemNum(itemList.size());
            act.setItemList(itemList);
        }
        BTEngine engine = BTEngine.singleton();
        act.setVisible(Utils.toJson(mVisibles));
        act.setPrivacy(null);
        act.setDes(caption);
        act.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mCurBabyId, act));

        // Mode 1 takes the latest media date. Mode 2 takes the custom date unless it is -100,
        // which falls back to now. Mode 0 also uses now.
        long actiTime = System.currentTimeMillis();
        if (mActiDateType == 1) {
            actiTime = getLatelyDate();
        } else if (mActiDateType == 2
                && mCustomActiDate != -100) {
            actiTime = mCustomActiDate;
        }
        act.setActiTime(new Date(actiTime));
        act.setCreateTime(new Date(System.currentTimeMillis()));
        act.setBID(mCurBabyId);
        act.setOwner(engine.getUserMgr().getUID());

        // The activity is marked local with an id from ActivityMgr.generateActivityId before it is
        // added. The upload photo time is then stored and msg.prompt.add.activity is broadcast.
        act.setLocal(1);
        act.setActid(ActivityMgr.generateActivityId());
        engine.getActivityMgr().addActivity(act, true);
        BTEngine.singleton().getSpMgr().getActivitySp()
                .setUploadPhotoTime(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        Message rMsg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("msg.prompt.add.activity", rMsg);
        return act;
    }

    /**
     * Whether the edited activity differs from the original one.
     *
     * @param caption
     *            new added caption
     */
    private boolean hasUnsavedChanges(String caption) {
        // With no original activity or list item, it always reports no change.
        if (activity == null || actiListItem == null)
            return false;

        boolean changed = false; //file  video  audio
        final List<ActivityItem> itemList = activity.getItemList();
        // For a video activity, a missing current or original file name, or a different name,
        // counts as a change.
        if (actiListItem.actiType == 1) {
            if (TextUtils.isEmpty(mVideoRecoderFilename)
                    || TextUtils.isEmpty(mOriVideoFilename)
                    || (!mOriVideoFilename.equals(mVideoRecoderFilename))) {
                changed = true;
            }
        } else {
            // Photos change when the count differs from the original item count, or when any
            // current file has no match from getItemPhoto. Having no files at all changes only if
            // the original had some.
            int actiItemCount = 0;
            if (null != actiListItem.fileItemList) {
                actiItemCount = actiListItem.fileItemList.size();
            }
            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != actiItemCount) {
                    changed = true;
                } else {
                    for (int i = 0; i < mFiles.size(); ++i) {
                        String newFile = mFiles.get(i);
                        FileItem foundItem = getItemPhoto(newFile);
                        if (foundItem == null) {
                            changed = true;
                            break;
                        }
                    }
                }
            } else {
                if (actiItemCount != 0) {
                    changed = true;
                }
            }
            // Audio changes when it was cleared, replaced or removed. Selecting video on a
            // non-video activity also counts as a change.
            if (!changed) {
                if (mAudioSelected) {
                    if (TextUtils.isEmpty(mAudioFilename)) {
                        if (!TextUtils.isEmpty(mOriAudioFilename)) {
                            changed = true;
                        }
                    } else if (!mAudioFilename.equals(mOriAudioFilename)) {
                        changed = true;
                    }
                } else if (!TextUtils.isEmpty(mOriAudioFilename)) {
                    changed = true;
                }
            }
            if (!changed) {
                if (mVideoSelected) { //from item to video
                    changed = true;
                }
            }
        }

        // A stored location item always counts as a change, matching buildEditedActivity, which
        // sets changed whenever it carries one over.
        if (changed == false) {
            if (Utils.getActiItem(itemList, IActivity.ITEM_TYPE_LOCATION) != null) {
                changed = true;
            }
        }
        // The first-time entry changes when it is removed or newly added. A different id counts
        // only when both ids are non-negative, so a new id of -1 does not register.
        if (changed == false) {
            if (Utils.getActiItem(itemList, IActivity.ITEM_TYPE_FIRSTTIME) != null) {
                if (!mFirstSelected) {
                    changed = true;
                } else if (mFtId >= 0 && mOriFtId >= 0 && mOriFtId != mFtId){
                    changed = true;
                }
            } else {
                if (mFirstSelected) {
                    changed = true;
                }
            }
        }
        // Both lists are sorted in place before comparing, so [7, 3] against [3, 7] counts as
        // equal. A null current list differs only from a non-empty original.
        if (changed == false) {
            if (mVisibles == null) {
                if (mOriVisibles != null && !mOriVisibles.isEmpty()) {
                    changed = true;
                }
            } else {
                Collections.sort(mVisibles);
                if (mOriVisibles != null) {
                    Collections.sort(mOriVisibles);
                }
                if (!mVisibles.equals(mOriVisibles)) {
                    changed = true;
                }
            }
        }
        // The trimmed caption is compared with the stored description; an empty caption differs
        // only from a non-empty description.
        if (changed == false) {
            if (TextUtils.isEmpty(caption)) {
                if (!TextUtils.isEmpty(activity.getDes())) {
                    changed = true;
                }
            } else if (!caption.equals(activity.getDes())) {
                changed = true;
            }
        }
        // Moving either trim bar also counts as a change.
        if (changed == false && (mOriLeftTrimBarLeft != mLeftTrimBarLeft
                || mOriRightTrimBarLeft != mRightTrimBarLeft)) {
            changed = true;
        }

        return changed;
    }

    /**
     * Builds a new Activity with the original id from the current editing state. Items are added
     * in the order video, photos, audio, location, first-time. Returns the new activity after
     * saving it through updatePreUploadAct or editActivity, or null when no check marked it
     * changed.
     */
    private Activity buildEditedActivity(String caption, final Activity oriAct
            , int[] requestUpdateItem) {
        if (null == oriAct) {
            return null;
        }
        // changed: the activity has to be saved; modify: upload progress has to be reset
        boolean changed = false, modify = false;
        final Activity act = new Activity();
        final List<ActivityItem> itemList = oriAct.getItemList();
        ActivityItem actiItem = null;
        ArrayList<ActivityItem> mailActiItemList = new ArrayList<ActivityItem>();
        final Gson gson = GsonUtil.createGson();
        LocalFileData localFileData = null;
        String fileType = null;
        actiItem = Utils.getActiItem(itemList, IActivity.ITEM_TYPE_VIDEO);
        //deal video
        if (actiItem != null) {
            if (!mVideoSelected) {
                CloudFileDao.Instance().deleteByActId(oriAct.getActid());
                changed = true;
            } else {
                // With video still selected but no file name, the original video item is dropped
                // and nothing here marks the activity changed.
                if (TextUtils.isEmpty(mVideoRecoderFilename)) {
                    // no video file left, nothing to keep
                } else if (TextUtils.isEmpty(mOriVideoFilename)
                        || (!mOriVideoFilename.equals(mVideoRecoderFilename))
                        || (mOriLeftTrimBarLeft != mLeftTrimBarLeft)
                        || (mOriRightTrimBarLeft != mRightTrimBarLeft) || mIsCliped) {
                    modify = true;
                    changed = true;
                    CloudFileDao.Instance().deleteByActId(oriAct.getActid());
                    actiItem = new ActivityItem();
                    localFileData = new LocalFileData();
                    fileType = BTFileUtils
                            .getFileType(mVideoRecoderFilename);
                    localFileData.setFileType(FarmMgr
                            .getInstance().getFileTypeByExt(fileType));
                    localFileData.setFilePath(mVideoRecoderFilename);
                    localFileData.setSrcFilePath(mRecoderOriVideo);
                    localFileData.setFarm("file");
                    localFileData.setWidth(mVideoWidth);
                    localFileData.setHeight(mVideoHeight);
                    localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                    localFileData.setVideoTrimRight(mRightTrimBarLeft);
                    localFileData.setVideoTrimScroll(mScrollPos);
                    localFileData.setVideoStartPos(mStartPos);
                    localFileData.setVideoEndPos(mEndPos);
                    localFileData.setVideoMode(mVideoMode);
                    // Duration is set only when the source file is unchanged. It is the trimmed
                    // span rounded down to whole thousands: 12,345 minus 1,000 is 11,345, which
                    // becomes 11,000.
                    if (!TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename) && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                        localFileData.setDuration(((mEndPos - mStartPos)/1000) * 1000);
                    }
                    actiItem.setData(gson.toJson(localFileData));
                    actiItem.setActid(null);
                    actiItem.setLocal(1);
                    actiItem.setType(IActivity.ITEM_TYPE_VIDEO);

                    mailActiItemList.add(actiItem);

                    List<CloudFile> filelWaitSameAct = new ArrayList<CloudFile>();
                    CloudFile CloudFile = new CloudFile();
                    CloudFile.filename = mRecoderOriVideo;
                    CloudFile.actId = oriAct.getActid();
                    filelWaitSameAct.add(CloudFile);
                    CloudFileDao.Instance().insert(filelWaitSameAct);
                } else {
                    // unchanged video, keep the original item
                    if (ActivityMgr.isLocal(actiItem)) {
                        actiItem.setLocal(1);
                    } else {
                        actiItem.setLocal(0);
                    }
                    mailActiItemList.add(actiItem);
                }
            }
        } else {
            // A video selected on an activity that had none always builds a new local video item,
            // and resets the cloud records to that one file.
            if (mVideoSelected) {
                CloudFileDao.Instance().deleteByActId(oriAct.getActid());
                actiItem = new ActivityItem();
                localFileData = new LocalFileData();
                fileType = BTFileUtils
                        .getFileType(mVideoRecoderFilename);
                localFileData.setFileType(FarmMgr
                        .getInstance().getFileTypeByExt(fileType));
                localFileData.setFilePath(mVideoRecoderFilename);
                localFileData.setSrcFilePath(mRecoderOriVideo);
                localFileData.setFarm("file");
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);
                if (!TextUtils.isEmpty(mOriVideoFilename) && !TextUtils.isEmpty(mVideoRecoderFilename) && mOriVideoFilename.equals(mVideoRecoderFilename)) {
                    localFileData.setDuration(((mEndPos - mStartPos)/1000) * 1000);
                }
                actiItem.setData(gson.toJson(localFileData));
                actiItem.setActid(null);
                actiItem.setLocal(1);
                actiItem.setType(IActivity.ITEM_TYPE_VIDEO);

                mailActiItemList.add(actiItem);

                List<CloudFile> filelWaitSameAct = new ArrayList<CloudFile>();
                CloudFile CloudFile = new CloudFile();
                CloudFile.filename = mRecoderOriVideo;
                CloudFile.actId = oriAct.getActid();
                filelWaitSameAct.add(CloudFile);
                CloudFileDao.Instance().insert(filelWaitSameAct);

                changed = true;
                modify = true;
            }
        }

        // photo
        if (!mVideoSelected){
            int foundItemCount = Utils.getActiItemCount(itemList,
                    0);
            if (swapped() || mQualityType != mTmpQualityType) {
                changed = true;
            }
            if (mFiles != null && mFiles.size() > 0) {
                if (mFiles.size() != foundItemCount) {
                    changed = true;
                }
                List<CloudFile> filelWaitSameAct = new ArrayList<CloudFile>();
                for (int i = 0; i < mFiles.size(); ++i) {
                    String newFile = mFiles.get(i);
                    int type = BTFileUtils.getMediaType(newFile);
                    if(type == 1) {
                        ActivityItem originalItem = containActiItem(itemList,
                                newFile);
                        if (originalItem != null) {
                            if (ActivityMgr.isLocal(originalItem)) {
                                originalItem.setLocal(1);
                            } else {
                                originalItem.setLocal(0);
                            }
                            mailActiItemList.add(originalItem);
                        } else {
                            ActivityItem photoItem = new ActivityItem();
                            LocalFileData photoData = new LocalFileData();
                            photoData.setQualityType(mTmpQualityType);
                            fileType = BTFileUtils.getFileType(newFile);
                            photoData.setFileType(FarmMgr
                                    .getInstance().getFileTypeByExt(fileType));
                            photoData.setFilePath(Utils.getUploadTempPath(
                                    newFile, FileConfig.getUploadActPath()));
                            photoData.setSrcFilePath(newFile);
                            photoData.setFarm("file");
                            int[] imageSize = BTBitmapUtils.getImageSize(newFile,
                                    true);
                            photoData.setWidth(imageSize[0]);
                            photoData.setHeight(imageSize[1]);
                            photoItem.setData(gson.toJson(photoData));
                            photoItem.setActid(null);
                            photoItem.setLocal(1);
                            photoItem.setType(IActivity.ITEM_TYPE_PHOTO);
                            mailActiItemList.add(photoItem);
                            modify = true;
                            changed = true;

                            CloudFile CloudFile = new CloudFile();
                            CloudFile.filename = newFile;
                            CloudFile.actId = oriAct.getActid();
                            filelWaitSameAct.add(CloudFile);
                        }
                    }
                }

                if (filelWaitSameAct.size() > 0) {
                    CloudFileDao.Instance().insert(filelWaitSameAct);
                }

                // Original files that are no longer present lose their cloud records, found by
                // source path for local files and by file id for remote ones that have a fid.
                if (actiListItem.fileItemList.size() > 0) {
                    for (FileItem fileItem : actiListItem.fileItemList) {
                        if (fileItem != null && fileItem.fileData != null) {
                            if (!containActiItem(fileItem)) {
                                if (fileItem.local) {
                                    String filename = ((LocalFileData) fileItem.fileData).getSrcFilePath();
                                    CloudFileDao.Instance().deleteByActId(oriAct.getActid(), filename);
                                } else {
                                    FileData photoData = (FileData) fileItem.fileData;
                                    if (photoData.getFid() != null) {
                                        CloudFileDao.Instance().deleteByFileId(photoData.getFid());
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // With no files left, every cloud record of the activity is removed whenever the
                // original had photos.
                if (foundItemCount != 0) {
                    CloudFileDao.Instance().deleteByActId(oriAct.getActid());
                    changed = true;
                }
            }
        }

        // audio
        actiItem = Utils.getActiItem(itemList, IActivity.ITEM_TYPE_AUDIO);
        // The original audio item is reused only when the file name is unchanged; otherwise a new
        // local item is built. Removing audio just marks the change.
        if (mAudioSelected && !TextUtils.isEmpty(mAudioFilename)) {
            if (actiItem != null && mAudioFilename.equals(mOriAudioFilename)) {
                if (ActivityMgr.isLocal(actiItem)) {
                    actiItem.setLocal(1);
                } else {
                    actiItem.setLocal(0);
                }
                mailActiItemList.add(actiItem);
            } else {
                mailActiItemList.add(newAudioItem());
                modify = true;
                changed = true;
            }
        } else if (actiItem != null) {
            changed = true;
        }

        // location and first-time items always count as a change
        actiItem = Utils.getActiItem(itemList, IActivity.ITEM_TYPE_LOCATION);
        if (actiItem != null) {
            mailActiItemList.add(actiItem);
            changed = true;
        }

        actiItem = Utils.getActiItem(itemList, IActivity.ITEM_TYPE_FIRSTTIME);
        if (actiItem != null) {
            changed = true;
        }
        // An existing first-time item is rebuilt from its stored JSON so its record time is kept.
        // Only a missing or unparseable one is stamped with the current time.
        if (mFirstSelected) {
            FirstTimeData ftData = null;
            if (actiItem != null && null != actiItem.getData()) {
                try {
                    ftData = gson.fromJson(actiItem.getData(), FirstTimeData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ftData == null) {
                ftData = new FirstTimeData();
                ftData.setRecordTime(new Date());
            }
            mailActiItemList.add(newFirstTimeItem(ftData));
            changed = true;
        }

        act.setItemNum(mailActiItemList.size());
        act.setItemList(mailActiItemList);

        // Unchanged visibility keeps the original JSON string, and a changed list is serialized
        // again. When the list was cleared from a non-empty original, the change is flagged but no
        // visibility is set.
        if (mVisibles == null) {
            if (mOriVisibles == null || mOriVisibles.isEmpty()) {
                act.setVisible(oriAct.getVisible());
            } else {
                changed = true;
            }
        } else {
            Collections.sort(mVisibles);
            if (mOriVisibles != null) {
                Collections.sort(mOriVisibles);
            }
            if (mVisibles.equals(mOriVisibles)) {
                act.setVisible(oriAct.getVisible());
            } else {
                act.setVisible(Utils.toJson(mVisibles));
                changed = true;
            }
        }
        act.setPrivacy(null);
        // The caption comparison repeats the one in hasUnsavedChanges against the description of
        // the edited activity.
        if (TextUtils.isEmpty(caption)) {
            if (!TextUtils.isEmpty(activity.getDes())) {
                changed = true;
            }
        } else if (!caption.equals(activity.getDes())) {
            changed = true;
        }
        act.setActid(oriAct.getActid());
        act.setDes(caption);
        act.setCreateTime(oriAct.getCreateTime());
        act.setBID(oriAct.getBID());
        act.setOwner(oriAct.getOwner());
        act.setUpdateTime(new Date());
        // Mode 2 uses the custom date unless it is -100, and modes 0 and 1 use mEditActiTime. The
        // new time is stored and flagged only when it differs from the original, so an original
        // with no time compares against now.
        long oriActiTime = System.currentTimeMillis();
        if (oriAct.getActiTime() != null) {
            oriActiTime = oriAct.getActiTime().getTime();
        }
        long actiTime = oriActiTime;
        if (mActiDateType == 2 && mCustomActiDate != -100) {
            actiTime = mCustomActiDate;
        } else if (mActiDateType == 1
                || mActiDateType == 0) {
            actiTime = mEditActiTime;
        }

        if (actiTime != oriActiTime) {
            changed = true;
            act.setActiTime(new Date(actiTime));
        } else {
            act.setActiTime(oriAct.getActiTime());
        }

        // The result is always marked local. It keeps the original isEdit flag only when the
        // original was local, and 0 otherwise.
        act.setLocal(1);
        if (ActivityMgr.isLocal(oriAct)) {
            act.setIsEdit(oriAct.getIsEdit());
        } else {
            act.setIsEdit(0);
        }

        BTEngine engine = BTEngine.singleton();
        // Replacing media discards the upload progress recorded for this activity, keyed by baby
        // and mActId.
        if (modify) {
            engine.getActivityMgr().deleteUploadedProgress(mCurBabyId,
                    mActId);
        }
        if (changed) {
            if (mFromLocalTimeline) {
                engine.getActivityMgr().updatePreUploadAct(act);
            } else {
                engine.getActivityMgr().editActivity(oriAct, act, mYear,
                        mMonth);
            }
            return act;
        }
        return null;
    }

    @Override
    protected List<FileItem> getFileItemList() {
        // Null for a new activity, since actiListItem is created only in edit mode.
        return null == actiListItem ? null : actiListItem.fileItemList;
    }

    @Override
    protected boolean isVideoActType() {
        // True for an original video activity or whenever video is currently selected.
        return (null != actiListItem && actiListItem.actiType == 1) || mVideoSelected;
    }

    @Override
    protected boolean qualityShow() {
        // The quality option is offered for new activities and for local edits, never for an edit
        // of an uploaded activity.
        return isLocalActivity() || !mIsEdit;
    }
}

/*
 * Drives the screen for composing or editing a timeline record: a text description, up to 20
 * photos or one video, an optional audio clip and a record date. onCreate fills mFiles, mDates and
 * the video trim fields from intent extras or saved state. Shared URIs are loaded on a worker
 * thread and applied on the UI thread by finishLoadingPhotos. Picker callbacks from AddPhotoHelper
 * and onActivityResult change the same fields, then refresh the photo zone, video zone,
 * record-time label and paddings. Saving, exiting, edit data and the type of record are left to
 * overridable hooks whose defaults here do nothing or return false or null; the init methods look
 * views up by id, so they need a content view holding those ids.
 */
package com.dw.babytime.timeline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.album.LocalGalleryRecord;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorEditText;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileCacheMgr;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.media.BTLocationMgr;
import com.dw.babytime.media.VideoActivity;
import com.dw.babytime.media.largeview.DeleteLargeViewActivity;
import com.dw.babytime.permission.PermissionObj;
import com.dw.babytime.permission.PermissionTool;
import com.dw.babytime.sp.ActivitySp;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.ExpressionBar;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.drag.DragScrollView;
import com.dw.babytime.views.drag.NewActDragRecyclerView;
import com.dw.babytime.views.drag.OnExchangeListener;
import com.dw.babytime.views.drag.OnThumbClickListener;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.imageloader.BTThumbnailUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AddRecoder extends BTUrlBaseActivity implements
    View.OnTouchListener, AddPhotoHelper.OnSimpleHelperResultListener,
    SoftKeyInputHelper.SoftKeyInputListener, OnExchangeListener,
    OnThumbClickListener {
  protected static final double MAX_OFFSET = 1.0;
  /**
   * Request code whose result carries either a delete flag or an audio file path and duration;
   * onActivityResult uses it to set or clear mAudioSelected, mAudioFilename and mAudioTime.
   */
  protected static final int REQUEST_CODE_TO_AUDIO = 65282;
  /**
   * Cleared and set to null by onClipDelete when the selected video is removed.
   */
  protected ArrayList<Long> clipedActIds;
  /**
   * Snapshot list that swapped() compares with mFiles by their JSON text; onDestroy clears it.
   */
  protected ArrayList<String> mCopyedFiles = null;
  /**
   * Paths of the chosen media: several photos, or a single video path for a new video record. The
   * camera button, openGallery and loadSelectedUris each stop it at 20 entries.
   */
  protected ArrayList<String> mFiles = null;
  protected ArrayList<String> mOriFiles = null;
  /**
   * Capture times in milliseconds for the files, filled by index alongside mFiles when loading,
   * picking or capturing; getLatelyDate takes its maximum.
   */
  protected long[] mDates = null;
  /**
   * -100 means no custom date has been picked; setRecordTime and openSelectActTime test for that
   * value before using it.
   */
  protected long mCustomActiDate = -100;
  /**
   * Chooses the record-time source in setRecordTime: 0 is edit time or now, 1 is the latest file
   * date, 2 is the custom date. It stays -1 only until onCreate turns it into 0.
   */
  protected int mActiDateType = -1;
  protected ArrayList<Long> mVisibles = null;
  protected ArrayList<Long> mOriVisibles = null;
  protected boolean mExpressionShow = false;
  protected boolean mKeyboardShow = false;
  /**
   * 1 marks a video record (video zone shown, photo zone hidden), 2 limits the gallery to photos,
   * and 3 is set for shared images.
   */
  protected int mActionType = -1;
  /**
   * Set by checkActivityLatLong when an edited record has no photo location or any photo carries
   * GPS data.
   */
  protected boolean mIsCurrent = false;
  protected boolean mLocationAdded = false;
  /**
   * True when the screen opens an existing record; many branches then read FileItem data and the
   * recorded video fields instead of plain paths.
   */
  protected boolean mIsEdit = false;
  protected boolean mFromActiShare = false;
  protected boolean mIsCliped = false;
  protected boolean isBBStory = false;
  protected boolean fromBBStoryCreate = false;
  protected String mOriAudioFilename = null;
  protected String mAudioFilename = null;
  protected long mAudioTime = 0L;
  protected String mOriVideoFilename = null;
  /**
   * Current video of an edited or shared record; onCaptureVideo and deleteOk delete the previous
   * one when it lives in the capture temp folder and differs from mOriVideoFilename.
   */
  protected String mVideoRecoderFilename = null;
  /**
   * Raw path of the last video captured while editing, saved and restored with the instance state.
   */
  protected String mRecoderOriVideo = null;
  protected long mOriActiTime = 0;
  protected long mEditActiTime = 0;
  protected long mOriCreateTime = 0;
  protected int mVideoWidth = 0;
  protected int mVideoHeight = 0;
  protected int mYear;
  protected int mMonth;

  private View mExpressionSwitchBar;
  private ImageView mSwitchIv;
  protected MonitorEditText mDesEt;
  protected TextView mRecordTimeTv;
  protected TextView mPrivacyTv;
  protected View mDeleteView;
  protected ExpressionBar mExpression;
  protected double mLatitude;
  protected double mLongitude;
  protected BTLocationMgr mLocationManager;
  protected Utils.LatLong mPhotoLatLong;
  protected Utils.LatLong mActivityLatLong;
  protected boolean mFirstLocation;
  protected String mDes;
  protected AddPhotoHelper mAddPhotoHelper;
  protected SoftKeyInputHelper softKeyInputHelper;
  protected boolean mIsSaving = false;
  protected boolean mFromMsg = false;
  protected boolean mFromLocalTimeline = false;

  private PermissionObj mRecordPermission;
  private List<PermissionObj> mPermissionList;

  /**
   * Set on Back key-down so that onKeyUp only reacts to a Back press that started on this
   * activity.
   */
  protected boolean mPressKeyDown = false;
  protected long mActId = 0;
  protected boolean mIsSend = false;
  protected boolean mIsBCamera = false;
  protected boolean mVideoChanged = false;
  /**
   * Read from the intent's from_first_time extra.
   */
  protected boolean mFromFirstTime = false;
  //视频选中
  protected boolean  mVideoSelected = false;
  protected boolean  mAudioSelected = false;
  private boolean mExitRequested;

  protected boolean  mFirstSelected = false;

  protected int mThumbWidth = 0;  // 预览图宽度
  protected int mThumbHeight = 0;  // 预览图高度
  protected int mVideoThumbWidth = 0;  // 视频预览图宽度
  protected int mVideoThumbHeight = 0;  // 视频预览图高度

  /**
   * -1 means nothing is selected; the result for request 65281 sets it together with mFtDes and
   * mFtChecked.
   */
  protected long mFtId = -1;
  protected long mOriFtId;
  protected String mFtDes;
  protected boolean mFtChecked = true;

  protected NewActDragRecyclerView mPhotoZone;

  protected DragScrollView mScrollParent;

  protected View mVideoZone;
  protected ImageView mVideoThumbIv;
  protected ImageView mVideoPlayIv;

  protected long mCurBabyId = 0;
  protected long mCurCid = 0;

  /**
   * Quality type from the launching intent; mTmpQualityType starts equal to it and is replaced by
   * later picker and large-view results.
   */
  protected int mQualityType = -1;
  protected int mTmpQualityType = -1;
  protected boolean hasPhotoChanged;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // super.onCreate runs first; the helper is then set up with this activity as its result
    // listener, so picker callbacks such as onSelectPhoto arrive here.
    super.onCreate(savedInstanceState);
    mAddPhotoHelper = new AddPhotoHelper();
    mAddPhotoHelper.initHelper(this, false, this);

    // Keeps the screen on for as long as this window is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Default thumbnail sizes from resources; initPhotoZone later replaces the photo ones with the
    // sizes reported by the photo zone view.
    mThumbWidth = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
    mThumbHeight = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_height);

    mVideoThumbWidth = getResources().getDimensionPixelSize(R.dimen.addnew_video_width);
    mVideoThumbHeight = getResources().getDimensionPixelSize(R.dimen.addnew_video_height);

    Intent intent = getIntent();
    // A missing bid extra gives -1, while a restored state without bid gives 0; the share check
    // below only finishes on 0.
    mQualityType = intent.getIntExtra("selected_quality_type",-1);
    mIsEdit = intent.getBooleanExtra("from_edit", false);
    mCurBabyId = intent.getLongExtra("bid", -1);
    mCurCid = intent.getLongExtra("lit_class_id", -1);
    mIsSend = intent.getBooleanExtra("is_intent_share", false);
    mIsBCamera = intent.getBooleanExtra("is_bcamera", false);
    mFromMsg = intent.getBooleanExtra("frommsg", false);
    mFromLocalTimeline = intent.getBooleanExtra("from_local_timeline", false);
    mFromTimelineCamera = intent.getBooleanExtra("from_time_line_camera", false);
    mFromActiShare = intent.getBooleanExtra("from_activity_share", false);
    mTmpQualityType = mQualityType;
    // Record id, year and month are read only when editing an existing record.
    if (mIsEdit) {
      mActId = intent.getLongExtra("actId", 0);
      mYear = intent.getIntExtra("year", 0);
      mMonth = intent.getIntExtra("month", 0);
    }
    // Hook for subclasses to load the edited record; it runs before the saved-state branch, so on
    // recreation the restored values below overwrite any of these fields it sets.
    initEditActivityInfo();

    final String type = intent.getStringExtra("type");
    mActionType = intent.getIntExtra("action_type", -1);
    mFromFirstTime = intent.getBooleanExtra("from_first_time", false);
    // Recreated after process death or a configuration change: every field written in
    // onSaveInstanceState is read back here, except from_time_line_camera, which
    // onRestoreInstanceState reads.
    if (savedInstanceState != null) {
      mCurBabyId = savedInstanceState.getLong("bid", 0);
      mCurCid = savedInstanceState.getLong("lit_class_id", 0);
      // Falls back to the intent's action type when the bundle has none.
      mActionType = savedInstanceState.getInt("action_type", mActionType);
      mVideoRecoderFilename = savedInstanceState.getString("recodevideopath");
      mOriVideoFilename = savedInstanceState.getString("orivideopath");
      mRecoderOriVideo = savedInstanceState.getString("recoderorivideo");
      mVideoWidth = savedInstanceState.getInt("width", 0);
      mVideoHeight = savedInstanceState.getInt("height", 0);
      mFiles = savedInstanceState.getStringArrayList("photo");
      mOriFiles = savedInstanceState.getStringArrayList("ori_files");
      mDates = savedInstanceState.getLongArray("dates");
      mCustomActiDate = savedInstanceState.getLong("acti_date", -100);
      mActiDateType = savedInstanceState.getInt("acti_date_type", -1);
      mOriAudioFilename = savedInstanceState.getString("ori_audio_file");
      mAudioFilename = savedInstanceState.getString("audio_file");
      mAudioTime = savedInstanceState.getLong("audio_time", 0);
      mOriActiTime = savedInstanceState.getLong("ori_acti_time", 0);
      mEditActiTime = savedInstanceState.getLong("edit_acti_time", 0);
      mOriCreateTime = savedInstanceState.getLong("ori_create_time", 0);
      mDes = savedInstanceState.getString("des");
      mLatitude = savedInstanceState.getDouble("latitude", 0);
      mLongitude = savedInstanceState.getDouble("longitude", 0);
      mPhotoLatLong = (Utils.LatLong) savedInstanceState.getSerializable("photo_loc");
      mActivityLatLong = (Utils.LatLong) savedInstanceState.getSerializable("activity_loc");
      mFirstLocation = savedInstanceState.getBoolean("first_loc", false);
      mLocationAdded = savedInstanceState.getBoolean("location_added", false);
      mIsSend = savedInstanceState.getBoolean("is_intent_share", false);
      mVideoChanged = savedInstanceState.getBoolean("video_changed", false);
      // Trim and scroll state of the clip editor, so a reopened editor starts where the user left
      // it.
      mStartPos = savedInstanceState.getInt("start_pos", 0);
      mEndPos = savedInstanceState.getInt("end_pos", 0);
      mVideoMode = savedInstanceState.getInt("video_mode", 0);
      mLeftTrimBarLeft = savedInstanceState.getInt("left_trim_bar_left", 0);
      mRightTrimBarLeft = savedInstanceState.getInt("right_trim_bar_left", 0);
      mScrollPos = savedInstanceState.getInt("scroll_pos", 0);
      mOriLeftTrimBarLeft = savedInstanceState.getInt("ori_left_trim_bar_left", 0);
      mOriRightTrimBarLeft = savedInstanceState.getInt("ori_right_trim_bar_left", 0);
    } else {
      // Fresh start: location lookup is marked as first, and media is taken from the intent only
      // for a new record.
      mFirstLocation = true;
      if (!mIsEdit) {
        if (mIsSend) {
          // A share without a bid of 0 finishes at once; the return also skips the permission
          // setup below. A share with no bid extra carries -1 and does not stop here.
          if (mCurBabyId == 0) {
            finish();
            return;
          }
          ArrayList<Uri> uris = intent.getParcelableArrayListExtra("filename");
          // The shared MIME type picks the record kind: image/png gives 3 and video/mp4 gives 1;
          // any other type keeps the action type from the intent.
          if(!TextUtils.isEmpty(type)){
            if(type.startsWith("image/")){
              mActionType = 3;
            } else if(type.startsWith("video/")){
              mActionType = 1;
            }
          }
          // Loading runs on a worker thread; mFiles and mDates are filled later and shown by
          // finishLoadingPhotos.
          getFiles(uris);
        } else {
          // A captured or picked video arrives as one path with its original path, size, mode and
          // trim positions.
          if (mActionType == 1) {
            String filename = intent.getStringExtra("filename");
            mFiles = new ArrayList<>(1);
            mFiles.add(filename);
            copyFiles2GsonList(mFiles);

            String oriFilename = intent.getStringExtra("ori_filename");
            mOriFiles = new ArrayList<>(1);
            mOriFiles.add(oriFilename);

            mVideoWidth = intent.getIntExtra("width", 0);
            mVideoHeight = intent.getIntExtra("height", 0);
            mVideoMode = intent.getIntExtra("video_mode", 0);
            mStartPos = intent.getIntExtra("video_start_pos", 0);
            mEndPos = intent.getIntExtra("video_end_pos", 0);
            // -1 for both trim bars matches the field defaults and means no trim position has been
            // set.
            mLeftTrimBarLeft = intent.getIntExtra("video_left_trim", -1);
            mRightTrimBarLeft = intent.getIntExtra("video_right_trim", -1);
            mScrollPos = intent.getIntExtra("scroll_pos", 0);
            // The video's date goes into a one-element array so getLatelyDate can use it.
            mDates = new long[1];
            mDates[0] = intent.getLongExtra("filedate", -1);
          } else {
            // Photo paths and their dates arrive as two parallel extras.
            mFiles = intent.getStringArrayListExtra("filename");
            copyFiles2GsonList(mFiles);
            mDates = intent.getLongArrayExtra("filedate");
          }
        }
        // When any files arrived, GPS is read from them and the record date follows the files
        // (type 1).
        if(mFiles != null && mFiles.size() > 0){
          getPhotoLatLong();
          mActiDateType = 1;
        }
      }
      // A new record without files, or an edited one, defaults to date type 0.
      if (mActiDateType < 0) {
        mActiDateType = 0;
      }
    }
    // RECORD_AUDIO permission with its description text; the permission result handlers check this
    // list again.
    mRecordPermission = new PermissionObj("android.permission.RECORD_AUDIO", getString(R.string.audio_record_des));
    mPermissionList = new ArrayList<>();
    mPermissionList.add(mRecordPermission);
  }


  /**
   * Subclasses call this; the helper reports keyboard changes through onSoftKeyInputShow and
   * onSoftKeyInputHide, and onDestroy detaches it.
   */
  protected void setupSoftkeyInputHelper(){
    softKeyInputHelper = new SoftKeyInputHelper(this);
    softKeyInputHelper.attach(false, this);
  }


  /**
   * Called from initDesEt after mDesEt is found, because the expression bar inserts its emoji into
   * that field.
   */
  private void initExpressionBar() {
    mExpression = (ExpressionBar) findViewById(R.id.expression_bar);
    mExpression.bindEt(mDesEt);

    ImageView ivCamera = (ImageView) findViewById(R.id.camera_iv);
    ivCamera.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A selected video blocks adding media, and 20 files is the limit; otherwise the gallery
        // opens, photos only when the action type is 2.
        if(mVideoSelected){
          CommonUI.showTipInfo(AddRecoder.this, getResources().getQuantityString(R.plurals.str_new_act_keboard_add_video_toast, 1, 1));
        } else if(mFiles != null && mFiles.size() >= 20){
          CommonUI.showTipInfo(AddRecoder.this, getResources().getString(R.string.str_new_act_keboard_add_photo_toast, 20));
        } else {
          if(mActionType == 2){
            openGallery(true, false);
          } else {
            openGallery(true, true);
          }
          // Input panels are closed 200 ms later through the application handler instead of at
          // once.
          MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              hideInputPanels();
            }
          }, 200);
        }
      }
    });

    mExpressionSwitchBar = findViewById(R.id.expression_switch_bar);
    BTViewUtils.setOnTouchListenerReturnTrue(mExpressionSwitchBar);
    mSwitchIv = (ImageView) findViewById(R.id.switch_iv);
    mSwitchIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With the keyboard up, a tap hides it and marks the expression panel as wanted;
        // onSoftKeyInputHide then shows the panel after the keyboard is gone. Otherwise it returns
        // to the keyboard.
        if(mKeyboardShow){
          hideSoftKeyBoard(mDesEt);
          mExpressionShow = true;
          mSwitchIv.setImageResource(R.drawable.ic_im_keyboard);
        } else {
          mExpressionShow = false;
          showSoftKeyBoard(mDesEt);
          if(mSwitchIv != null){
            mSwitchIv.setImageResource(R.drawable.ic_im_expression_emoji);
          }
        }
        // Both directions pin the switch bar at its current top, so it keeps its place while the
        // keyboard changes.
        pinSwitchBarAtTop();
      }
    });
    // The expression panel starts hidden.
    setExpressionBarVisible(false);
  }

  /**
   * Turns the bar's current top into a top margin with TOP gravity and a 300 dp height, so it
   * stays where it is while the layout below changes; dockSwitchBarAboveExpression or
   * resetSwitchBarLayout later replace these parameters.
   */
  private void pinSwitchBarAtTop() {
    if (mExpressionSwitchBar != null) {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExpressionSwitchBar.getLayoutParams();
      params.height = ScreenUtils.dp2px(this, 300);
      int top = mExpressionSwitchBar.getTop();
      params.gravity = Gravity.TOP;
      params.bottomMargin = 0;
      params.topMargin = top;
      mExpressionSwitchBar.setLayoutParams(params);
    }
  }

  /**
   * Puts the bar at the bottom with a bottom margin equal to the expression bar's lock height, so
   * it sits right above the expression panel.
   */
  private void dockSwitchBarAboveExpression() {
    if (mExpressionSwitchBar != null && mExpression != null) {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExpressionSwitchBar.getLayoutParams();
      if (params != null) {
        params.height = getResources().getDimensionPixelOffset(R.dimen.expression_switch_bar_height);
        params.gravity = Gravity.BOTTOM;
        params.topMargin = 0;
        params.bottomMargin = mExpression.getLockHeight();
        mExpressionSwitchBar.setLayoutParams(params);
      }
    }
  }

  /**
   * Normal layout for the bar: 46 dp high, at the bottom, no margins; used when the keyboard shows
   * and when panels are hidden.
   */
  private void resetSwitchBarLayout() {
    if (mExpressionSwitchBar == null) {
      return;
    }
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExpressionSwitchBar.getLayoutParams();
    if (params != null) {
      params.height = ScreenUtils.dp2px(this, 46);
      params.gravity = Gravity.BOTTOM;
      params.topMargin = 0;
      params.bottomMargin = 0;
      mExpressionSwitchBar.setLayoutParams(params);
    }
  }

  protected View focusView;
  /**
   * Shared by the video zone and its play icon. toClip() returns false here, so the base class
   * only plays the video; a subclass that returns true opens the clip editor with the stored trim
   * state.
   */
  protected View.OnClickListener videoClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if(toClip()){
        String videoFilePath = null;
        // An edited or shared record clips its recorded video; a new record clips the first file.
        if (mIsEdit||mFromActiShare) {
          videoFilePath = mVideoRecoderFilename;
        } else {
          if (mFiles == null || mFiles.isEmpty()) {
            videoFilePath = null;
          } else {
            videoFilePath = mFiles.get(0);
          }
        }
        if(!TextUtils.isEmpty(videoFilePath) && mAddPhotoHelper != null){
          // The two final flags are the negated story flags fromBBStoryCreate and isBBStory.
          mAddPhotoHelper.clipVideo(videoFilePath, mVideoWidth, mVideoHeight,
              mStartPos, mEndPos, mLeftTrimBarLeft, mRightTrimBarLeft, mScrollPos, !fromBBStoryCreate, !isBBStory);
        }
        // hideClipVideoIndicator also stores the hint as dismissed, but only when it was visible.
        hideClipVideoIndicator();
      } else{
         playVideo2();
      }

    }
  };

  /**
   * Finds the hint that tells the user photos can be dragged; its cancel icon dismisses it.
   */
  protected void initPhotoTipView(){
    mDragIndicatorView = (LinearLayout) findViewById(R.id.drag_indicator_rl);
    mDragIndicatorTv = (TextView) mDragIndicatorView.findViewById(R.id.drag_indicator_tv);
    mDragCancleIv = (ImageView) findViewById(R.id.drag_indicator_cancel_iv);
    mDragCancleIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDragIndicatorIfShown();
      }
    });


  }

  /**
   * Does nothing unless the hint is marked shown and is visible. It then writes false to the
   * drag-indicator flag in ActivitySp, which checkDragIndicator and updateDragIndicator read
   * through isShowDragIndicator before showing it.
   */
  private void hideDragIndicator() {
    if (!mDragIndicatorShown) {
      return;
    }
    if (mDragIndicatorView != null && mDragIndicatorView.getVisibility() == View.VISIBLE) {
      ActivitySp sp = BTEngine.singleton().getSpMgr().getActivitySp();
      sp.setShowDragIndicatorFlag(false);
      mDragIndicatorView.setVisibility(View.GONE);
      mDragIndicatorShown = false;
    }
  }


  private void checkDragIndicator() {
    // Because action type 1 returns below, videoAct only matters for an edited or shared video
    // record.
    boolean videoAct = (mActionType == 1)
        || ((mIsEdit || mFromActiShare) && isVideoActType());
    if (mFiles == null) {
      return;
    }
    if(mActionType == 1){
      return;
    }
    ActivitySp sp = BTEngine.singleton().getSpMgr().getActivitySp();
    // The hint needs at least two photos to reorder and the stored flag still set. Example: three
    // photos in a photo record with the flag on go on to updateDragIndicator.
    boolean haveFiles = mFiles.size() >= 2 && sp.isShowDragIndicator();
    if (mPhotoZone != null && !videoAct && haveFiles) {
      updateDragIndicator();
    }
  }

  /**
   * Safe to call at any time; onDestroy and the cancel icon both use it.
   */
  private void dismissDragIndicatorIfShown() {
    if (mDragIndicatorShown) {
      hideDragIndicator();
    }
  }

  /**
   * Indents the hint by the standard padding, plus one thumbnail width when audio is selected.
   */
  private void layoutDragIndicator() {
    if (mDragIndicatorView != null) {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDragIndicatorView.getLayoutParams();
      if (lp != null) {
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_padding);
        lp.leftMargin = mAudioSelected ? leftMargin + mThumbWidth : leftMargin;
        mDragIndicatorView.setLayoutParams(lp);
      }
    }
  }

  /**
   * mDragIndicatorAdded lets the hint appear at most once per activity instance. Example: a first
   * call with 2 files shows it, and a later call with 3 files takes the else branch and hides it.
   */
  private void updateDragIndicator() {
    if (mFiles == null) {
      return;
    }
    ActivitySp sp = BTEngine.singleton().getSpMgr().getActivitySp();
    boolean haveFiles = mFiles.size() >= 2 && sp.isShowDragIndicator();
    if (haveFiles && !mDragIndicatorAdded) {
      if (mDragIndicatorView != null) {
        layoutDragIndicator();
        mDragIndicatorShown = true;
        mDragIndicatorView.setVisibility(View.VISIBLE);
        mDragIndicatorTv.setText(R.string.str_lit_add_picture_indicator);
        mDragIndicatorAdded = true;
      }
    } else {
      if (mDragIndicatorView != null) {
        mDragIndicatorView.setVisibility(View.GONE);
        mDragIndicatorShown = false;
      }
    }
  }
  /**
   * Hook for subclasses; returning true sends taps on the video to the clip editor instead of the
   * player.
   */
  protected boolean toClip(){
    return false;
  }


  /**
   * Finds the clip hint; it is only evaluated when toClip() allows clipping.
   */
  protected void initClipVideoIndicatorView() {
    mClipVideoIndicatorView = (RelativeLayout) findViewById(R.id.clip_video_indicator_rl);
    mClipVideoIndicatorCancleIv = (ImageView) findViewById(R.id.clip_video_indicator_cancel_iv);
    mClipVideoIndicatorCancleIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideClipVideoIndicator();
      }
    });
    if (toClip()) {
      setClipVideoIndicatorStat();
    }
  }
  /**
   * Stores the clip hint as dismissed only when it was actually visible, then hides it.
   */
  private void hideClipVideoIndicator(){
    if(mClipVideoIndicatorView != null && mClipVideoIndicatorView.getVisibility() == View.VISIBLE){
      ActivitySp sp = BTEngine.singleton().getSpMgr().getActivitySp();
      sp.setShowClipVideoIndicatorFlag(false);
      mClipVideoIndicatorView.setVisibility(View.GONE);
    }
  }
  /**
   * Acts only while the video zone is visible; the stored flag then decides whether the clip hint
   * shows.
   */
  protected void setClipVideoIndicatorStat(){
    if(mVideoZone!=null&&mVideoZone.getVisibility()==View.VISIBLE){
      ActivitySp sp = BTEngine.singleton().getSpMgr().getActivitySp();
      if(sp.isShowShowClipVideoIndicator()){
        if(mClipVideoIndicatorView!=null){
          mClipVideoIndicatorView.setVisibility(View.VISIBLE);
        }
      }else{
        if(mClipVideoIndicatorView!=null){
          mClipVideoIndicatorView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Screens narrower than 720 px get 2 to 4 lines for the description, wider ones 3 to 6.
   */
  protected void initDesEt() {
    mDesEt = (MonitorEditText) findViewById(R.id.et_des);
    initExpressionBar();
    if (ScreenUtils.getScreenWidth(this) < 720) {
      mDesEt.setMaxLines(4);
      mDesEt.setMinLines(2);
    } else {
      mDesEt.setMinLines(3);
      mDesEt.setMaxLines(6);
    }
    mDesEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Text over 1000 characters is cut by Utils.afterBeyondMaxText, using the cursor position,
        // then written back with the cursor at its end and a tip shown.
        if (s.length() > 1000) {
          String str = Utils.afterBeyondMaxText(mDesEt.getSelectionStart(),
              1000, s.toString());
          mDesEt.setBTText(str);
          // setSelection is wrapped because a failure there only loses the cursor position.
          try {
            mDesEt.setSelection(str.length());
          } catch (Exception e) {
            e.printStackTrace();
          }
          CommonUI.showTipInfo(AddRecoder.this,
              R.string.str_addnew_text_count_beyond_max);
        }
      }
    });
    mDesEt.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Stops the parent scroll view from taking the gesture while the finger is on the text
        // field, so the field can scroll its own text; ACTION_UP gives the gesture back.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
          v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // A touch-down on the description switches the panel to the keyboard; returning false
        // leaves normal EditText handling in place.
        if ((action == MotionEvent.ACTION_DOWN)
            && (v.getId() == R.id.et_des)) {
          switchToKeyboard();
        }
        return false;
      }
    });
  }

  /**
   * Takes the EXIF date first and falls back to the file's modification time; for a missing file
   * File.lastModified returns 0, so the result can be 0.
   */
  protected long getFileTimestamp(String fileName) {
    long timeStamp = BTBitmapUtils.getExifDateTime(fileName, 0);
    if (timeStamp <= 0) {
      try {
        timeStamp = new File(fileName).lastModified();
      } catch (Exception e) {
      }
    }
    return timeStamp;
  }

  /**
   * Parses a JSON array of ids; an empty string or a parse failure returns null.
   */
  protected ArrayList<Long> getVisibleList(String visibleListStr) {
    boolean extManager = TextUtils.isEmpty(visibleListStr);
    ArrayList<Long> visibleList = null;
    if (!extManager) {
      Gson gson = GsonUtil.createGson();
      Type type = new TypeToken<ArrayList<Long>>() {
      }.getType();

      try {
        visibleList = gson.fromJson(visibleListStr, type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return visibleList;
  }

  /**
   * Appends each non-empty name to mGsonList without clearing it first. Example: with mGsonList
   * [x], input [a, ""] gives [x, a]. A null or empty input clears the list instead.
   */
  protected void copyFiles2GsonList(ArrayList<String> files){
    if(files != null && !files.isEmpty()){
      for (String fileName : files) {
        if(TextUtils.isEmpty(fileName)){
          continue;
        }
        if(mGsonList == null){
          mGsonList = new ArrayList<String>();
        }
        mGsonList.add(fileName);
      }
    }else{
      if(mGsonList != null){
        mGsonList.clear();
      }
    }
  }

  /**
   * Kept alongside mFiles; both are sent to the large-view screen in onThumbClick and replaced by
   * its result for request 40.
   */
  protected ArrayList<String> mGsonList;

  /**
   * Reads the real thumbnail size from the view, overriding the resource defaults, and caps the
   * zone at 20 photos.
   */
  protected void initPhotoZone() {
    mScrollParent = (DragScrollView) findViewById(R.id.scroll_view);

    mPhotoZone = (NewActDragRecyclerView) findViewById(R.id.photo_zone);
    mPhotoZone.setScrollView(mScrollParent);
    mPhotoZone.setExchangeListener(this);
    int[] size = mPhotoZone.getSize();
    mThumbWidth = size[0];
    mThumbHeight = size[1];
    mPhotoZone.setOnTouchListener(this);
    mPhotoZone.setMaxPhoto(20);
    mPhotoZone.setVisibility(View.VISIBLE);
    mPhotoZone.setListener(this);
    // Video records show the video zone instead, so the photo zone is hidden.
    if ((mActionType == 1)
        || ((mIsEdit||mFromActiShare) && isVideoActType())) {
      mPhotoZone.setVisibility(View.GONE);
    } else {
      mPhotoZone.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A new record gives plain paths; an edited or shared one also passes its FileItem list, or
   * clears the zone when a video is selected. Audio is passed as its duration, 0 when not
   * selected.
   */
  protected void updatePhotoZone() {
    if (mPhotoZone != null) {
      if (!mIsEdit&&!mFromActiShare) {
        mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0L);
      } else {
        if (mVideoSelected) {
          mPhotoZone.setFiles(null);
        } else {
          mPhotoZone.setFiles(getFileItemList(), mFiles, mAudioSelected ? mAudioTime : 0L);
        }
      }
      checkDragIndicator();
    }

  }
  protected View mPhotoVideoZone;
  protected void initPhotoVideoZone(){
    mPhotoVideoZone = findViewById(R.id.photo_video);
  }

  /**
   * Bottom padding depends on content: a video uses padding1, a full row of photos (4 or more, or
   * 3 or more with audio) uses padding2, anything else uses padding; each has the sub padding
   * subtracted. Example: audio plus 3 photos gives padding2 minus sub padding.
   */
  protected void updatePhotoVideoZone() {
    if (mPhotoVideoZone == null){
      return;
    }
    int dividerHeight = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_sub_padding);
    int photodividerHeight = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding);
    int photodividerHeight1 = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding1);
    int photodividerHeight2 = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding2);
    int bottompadding = 0;
    if(mVideoSelected){
      bottompadding = photodividerHeight1 - dividerHeight;
    }else {
      if(mFiles != null && ((!mAudioSelected && mFiles.size() >= 4)||(mAudioSelected && mFiles.size() >= 3))){
        bottompadding = photodividerHeight2 - dividerHeight;
      }else {
        bottompadding = photodividerHeight - dividerHeight;
      }
    }
    mPhotoVideoZone.setPadding(0,0,0,bottompadding);
  }


  /**
   * Marks the zone toggled when there are no files or fewer than 13 photos (fewer than 12 with
   * audio).
   */
  protected void setPhotoZoneToggledIfNeed(){
    if(mPhotoZone != null
        && (mFiles == null
        || (!mAudioSelected && mFiles.size() < 13)
        || (mAudioSelected && mFiles.size() < 12))){
      mPhotoZone.setToggled(true);
    }
  }

  /**
   * The zone and its play icon share one click listener; touches go to onTouch so an open input
   * panel closes first.
   */
  protected void initVideoZone() {
    mVideoZone = findViewById(R.id.video_zone);
    mVideoZone.setOnTouchListener(this);
    mVideoThumbIv = (ImageView) mVideoZone
        .findViewById(R.id.iv_video_thumb);
    mVideoPlayIv = (ImageView) mVideoZone
        .findViewById(R.id.iv_video_play);
    mVideoPlayIv.setOnTouchListener(this);
    mVideoPlayIv.setOnClickListener(videoClickListener);

    mVideoZone.setOnClickListener(videoClickListener);

    // Only video records show this zone, and then its thumbnail is loaded right away.
    if ((mActionType == 1)
        || ((mIsEdit||mFromActiShare) && isVideoActType())) {
      mVideoZone.setVisibility(View.VISIBLE);
      refreshVideoThumb();
    } else {
      mVideoZone.setVisibility(View.GONE);
    }
  }

  /**
   * Tapping the record-time row opens the date picker; its touch goes through onTouch, which eats
   * the tap when an input panel is open.
   */
  protected void initRecord() {
    View record = findViewById(R.id.record);
    record.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openSelectActTime();
      }
    });
    record.setOnTouchListener(AddRecoder.this);
    mRecordTimeTv = (TextView) record.findViewById(R.id.iv_record_time);
  }

  /**
   * Sends the latest capture date when there are dates, the original create time when editing or
   * sharing, the custom date when set, and the current date type; the result comes back as request
   * 90.
   */
  private void openSelectActTime() {
    Intent intent = new Intent(AddRecoder.this, SelectActTimeActivity.class);
    long[] mDates = AddRecoder.this.mDates;
    if (mDates != null && mDates.length > 0) {
      intent.putExtra("capture_time", getLatelyDate());
    }
    intent.putExtra("from_edit", (mIsEdit || mFromActiShare));
    if (mIsEdit || mFromActiShare) {
      intent.putExtra("current_time", mOriCreateTime);
    }
    if (mCustomActiDate != -100) {
      intent.putExtra("custom_time", mCustomActiDate);
    }
    intent.putExtra("date_type", mActiDateType);
    startActivityForResult(intent, 90);
  }

  /**
   * Example: type 1 on a new record shows getLatelyDate(); type 2 with no custom date (-100) shows
   * the current time. Unknown types also show the current time.
   */
  protected void setRecordTime(int type) {
    if (mRecordTimeTv != null) {
      SimpleDateFormat sdf = new SimpleDateFormat(AddRecoder.this
          .getResources().getString(R.string.data_format_3));
      long time = 0;
      if (type == 1) {
        if(mIsEdit) {
          time = mEditActiTime;
        } else {
          time = getLatelyDate();
        }
        mRecordTimeTv.setText(sdf.format(new Date(time)));
      } else if (type == 0) {
        if (mIsEdit||mFromActiShare) {
          time = mEditActiTime;
        } else {
          time = System.currentTimeMillis();
        }
        mRecordTimeTv.setText(sdf.format(new Date(time)));
      } else if (type == 2) {
        if (mCustomActiDate != -100){
          time = mCustomActiDate;
        } else {
          time = System.currentTimeMillis();
        }
        mRecordTimeTv.setText(sdf.format(new Date(time)));
      } else {
        time = System.currentTimeMillis();
        mRecordTimeTv.setText(sdf.format(new Date(time)));
      }
    }
  }

  /**
   * Returns the largest entry of mDates. Example: {90000000, 120000000} gives 120000000, while {0,
   * 1000} has a maximum of 1000, which is not above 57600000, so the current time is used.
   */
  protected long getLatelyDate() {
    if (mDates == null) {
      return System.currentTimeMillis();
    }
    long lately = mDates[0];
    for (int i = 1; i < mDates.length; i++) {
      long temp = mDates[i];
      if(lately<temp) {
        lately = temp;
      }
    }
    if (lately <= 57600000L) {
      return System.currentTimeMillis();
    }
    return lately;
  }

  @Override
  public void onResume() {
    boolean fromTimelineCamera = mFromTimelineCamera;
    super.onResume();

    // Sets the soft-input mode again when the expression panel was showing.
    if (mExpressionShow) {
      getWindow().setSoftInputMode(19);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The timeline-camera flag is cleared on the first pause, so it only applies to the first time
    // the screen is shown.
    mFromTimelineCamera = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Writes the keys that onCreate reads back; the description is first taken from the text field
    // so unsaved typing survives.
    super.onSaveInstanceState(outState);
    outState.putStringArrayList("photo", mFiles);
    outState.putStringArrayList("ori_files", mOriFiles);
    outState.putInt("width", mVideoWidth);
    outState.putInt("height", mVideoHeight);
    outState.putLongArray("dates", mDates);
    outState.putLong("acti_date", mCustomActiDate);
    outState.putInt("acti_date_type", mActiDateType);

    outState.putString("recodevideopath", mVideoRecoderFilename);
    outState.putString("orivideopath", mOriVideoFilename);
    outState.putString("recoderorivideo", mRecoderOriVideo);

    outState.putString("ori_audio_file", mOriAudioFilename);
    outState.putLong("audio_time", mAudioTime);
    outState.putString("audio_file", mAudioFilename);

    outState.putLong("ori_acti_time", mOriActiTime);
    outState.putLong("edit_acti_time", mEditActiTime);
    outState.putLong("ori_create_time", mOriCreateTime);
    if (mDesEt != null) {
      mDes = mDesEt.getText().toString();
    }
    outState.putString("des", mDes);
    outState.putDouble("latitude", mLatitude);
    outState.putDouble("longitude", mLongitude);
    outState.putSerializable("photo_loc", mPhotoLatLong);
    outState.putSerializable("activity_loc", mActivityLatLong);
    outState.putBoolean("first_loc", mFirstLocation);
    outState.putBoolean("location_added", mLocationAdded);
    outState.putBoolean("is_intent_share", mIsSend);
    outState.putBoolean("video_changed", mVideoChanged);
    outState.putLong("bid", mCurBabyId);
    outState.putLong("lit_class_id", mCurCid);
    outState.putInt("action_type", mActionType);
    outState.putBoolean("from_time_line_camera", mFromTimelineCamera);
    outState.putInt("start_pos", mStartPos);
    outState.putInt("end_pos", mEndPos);
    outState.putInt("video_mode", mVideoMode);
    outState.putInt("left_trim_bar_left", mLeftTrimBarLeft);
    outState.putInt("right_trim_bar_left", mRightTrimBarLeft);
    outState.putInt("scroll_pos", mScrollPos);
    outState.putInt("ori_left_trim_bar_left", mOriLeftTrimBarLeft);
    outState.putInt("ori_right_trim_bar_left", mOriRightTrimBarLeft);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Runs after onCreate, so the timeline-camera flag is restored here instead of in onCreate's
    // restore branch.
    super.onRestoreInstanceState(savedInstanceState);
    mFromTimelineCamera = savedInstanceState.getBoolean("from_time_line_camera", false);
  }

  /**
   * Index positions in the array from resolveUriInfo; they match the column order of the
   * MediaStore query.
   */
  private static final int MIME_TYPE_COLUMN = 1;
  private static final int DATA_COLUMN = 0;
  private static final int DATE_COLUMN = 2;

  /**
   * Returns path, MIME type and date text for a URI. A file URI gives its path, a type guessed
   * from the path and date "0"; a content URI queries MediaStore and falls back to the resolver's
   * type. Any other scheme returns null, and a date of 0 later means "read it from the file".
   */
  private String[] resolveUriInfo(Uri uri) {
    if (uri == null) {
      return null;
    }
    String[] ret = new String[3];
    ret[DATE_COLUMN] = null;
    ret[MIME_TYPE_COLUMN] = null;
    ret[DATA_COLUMN] = null;
    String scheme = uri.getScheme();
    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
      ret[DATA_COLUMN] = uri.getPath();
      ret[MIME_TYPE_COLUMN] = BTFileUtils.getMimeType(ret[DATA_COLUMN]);
      ret[DATE_COLUMN] = "0";
    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
      ContentResolver resolver = getContentResolver();
      String[] cols = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, "datetaken"};
      Cursor c = null;
      try {
        c = resolver.query(uri, cols, null, null, null);
        if (c != null && c.moveToFirst()) {
          ret[DATA_COLUMN] = c.getString(0);
          ret[MIME_TYPE_COLUMN] = c.getString(1);
          // A null datetaken column reads as 0 through getLong, which is then treated as unknown.
          ret[DATE_COLUMN] = Long.toString(c.getLong(2));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        if (c != null) {
          c.close();
        }
      }

      if (ret[MIME_TYPE_COLUMN] == null) {
        ret[MIME_TYPE_COLUMN] = resolver.getType(uri);
      }
    } else {
      ret = null;
    }
    return ret;
  }

  /**
   * Copies the content of a URI into a temp file in the cache folder, naming the extension by MIME
   * type (gif, png, otherwise jpg). Returns the absolute path, or null after deleting the temp
   * file when the copy fails.
   */
  private String saveUriToTempFile(Uri uri, String mimeType) {
    String ext;
    if ("image/gif".equals(mimeType)) {
      ext = ".gif";
    } else if ("image/png".equals(mimeType)) {
      ext = ".png";
    } else {
      ext = ".jpg";
    }
    File f = null;
    try {
      f = File.createTempFile("temp", ext, new File(FileConfig.CACHE_DIR));
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    if (f == null) {
      return null;
    }
    String result = null;
    ContentResolver resolver = getContentResolver();
    InputStream is = null;
    FileOutputStream os = null;
    try {

      is = resolver.openInputStream(uri);
      os = new FileOutputStream(f);
      // Copies in 32 KB chunks and stops early when loading is cancelled.
      byte[] buf = new byte[32 * 1024];
      while (is != null) {
        int len = is.read(buf);
        if (len <= 0) {
          break;
        }
        if (mLoadCancelled) {
          break;
        }
        os.write(buf, 0, len);
      }
      os.close();

      if (is != null) {
        is.close();
      }

      result = f.getAbsolutePath();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {

        }
      }

      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {

        }
      }
    }
    if (result == null) {
      f.delete();
    }
    return result;
  }

  /**
   * Runs on the loader thread. It rebuilds mFiles from the URIs, keeping only the listed image and
   * video MIME types, skipping files under 1024 bytes and stopping at 20. Example: 25 valid URIs
   * give 20 files. It then fills mDates and returns the number of files kept.
   */
  private int loadSelectedUris(ArrayList<Uri> uris) {
    mFiles = new ArrayList<String>();
    if (uris == null) {
      return 0;
    }
    List<Long> dateList = new ArrayList<Long>();
    for (Uri uri : uris) {
      if (mLoadCancelled) {
        break;
      }
      String[] ret = resolveUriInfo(uri);
      if (ret != null && ret[MIME_TYPE_COLUMN] != null &&
          ("image/gif".equals(ret[MIME_TYPE_COLUMN])
              || "image/png".equals(ret[MIME_TYPE_COLUMN])
              || "image/jpeg".equals(ret[MIME_TYPE_COLUMN])
              || "image/bmp".equals(ret[MIME_TYPE_COLUMN])
              || "image/jpg".equals(ret[MIME_TYPE_COLUMN])
              || "image/x-ms-bmp".equals(ret[MIME_TYPE_COLUMN])
              || "video/mp4".equals(ret[MIME_TYPE_COLUMN])
              || "video/3gp".equals(ret[MIME_TYPE_COLUMN])
              || "video/3gpp2".equals(ret[MIME_TYPE_COLUMN])
              || "video/ext-mp4".equals(ret[MIME_TYPE_COLUMN])
              || "video/3gpp".equals(ret[MIME_TYPE_COLUMN]))) {
        // Without a readable file path, the content is copied to a temp file, which is registered
        // with FileCacheMgr.
        if (ret[DATA_COLUMN] == null || !new File(ret[DATA_COLUMN]).exists()) {
          String fileName = saveUriToTempFile(uri, ret[MIME_TYPE_COLUMN]);
          if (!TextUtils.isEmpty(fileName)) {
            File newFile = new File(fileName);
            if (newFile.exists()) {
              // A copy under 1 KB is treated as broken and deleted.
              if (newFile.length() < 1024) {
                newFile.delete();
                continue;
              }
              mFiles.add(fileName);
              if (ret[DATE_COLUMN] != null) {
                dateList.add(Long.parseLong(ret[DATE_COLUMN]));
              } else {
                dateList.add(Long.valueOf(0));
              }
              FileCacheMgr.Instance().addFile(fileName);
            }
          }
        } else {
          // A directly readable file under 1 KB is skipped without touching it.
          if (new File(ret[DATA_COLUMN]).length() < 1024) {
            continue;
          }
          mFiles.add(ret[DATA_COLUMN]);
          if (ret[DATE_COLUMN] != null) {
            dateList.add(Long.parseLong(ret[DATE_COLUMN]));
          } else {
            dateList.add(Long.valueOf(0));
          }
        }
        if (mFiles.size() >= 20) {//如果用户的选择个数超过20，截断剩余的。
          break;
        }
      }
    }
    // mGsonList gets the same paths, appended.
    copyFiles2GsonList(mFiles);
    if (!mLoadCancelled) {
      int len = mFiles.size();
      if (len > 0) {
        mDates = new long[len];
        for (int i = 0; i < len; i++) {
          String file = mFiles.get(i);
          long date = dateList.get(i);
          // A missing date (0 or less) is taken from EXIF, then from the file's modification time;
          // a cancel in between stops the fill.
          if (date <= 0) {
            mDates[i] = BTBitmapUtils.getExifDateTime(file, 0);
            if (mDates[i] <= 0) {
              mDates[i] = new File(file).lastModified();
            }
          } else {
            mDates[i] = date;
          }
          if (mLoadCancelled) {
            break;
          }
        }
      }
    }

    return mFiles.size();
  }

  /**
   * count is the number of URIs, not of files kept. Example: 25 URIs, 20 kept: the cap tip shows
   * and count becomes 20, which matches, so no bad-photo tip. 5 URIs, 4 kept: the bad-photo tip
   * shows.
   */
  private void finishLoadingPhotos(int count) {
    dismissLoadingDialog();
    if (count > 20) {
      CommonUI.showTipInfo(AddRecoder.this, getString(R.string.send_photo_up_to, 20));
      count = 20;
    }
    if (count != mFiles.size()) {
      CommonUI.showTipInfo(AddRecoder.this, R.string.have_bad_photo);
    }
    if(mFiles.size()>0) {
      mActiDateType = 1;
      // A shared video is shown as a video record: mode 3 for the camera source, else 2, played
      // from the start and capped at 60000 ms.
      if(mActionType == 1){
        if(mOriFiles == null){
          mOriFiles = new ArrayList<>(1);
        }
        String filename = mFiles.get(0);
        mOriFiles.add(filename);

        if(mVideoZone != null){
          mVideoZone.setVisibility(View.VISIBLE);
          refreshVideoThumb();
        }
        if(mIsBCamera){
          mVideoMode = 3;
        } else {
          mVideoMode = 2;
        }

        mStartPos = 0;
        mScrollPos = 0;
        TMediaInfo info = Utils.getMediaInfo(mFiles.get(0));
        if(info != null){
          mEndPos = Math.min(info.mDuration, 60000);
        }
        // A null media info leaves mEndPos at its earlier value; when that is 0 or less the video
        // is reported unplayable and the screen finishes.
        if(mEndPos<=0){
          CommonUI.showTipInfo(AddRecoder.this, R.string.str_video_play_error);
          AddRecoder.this.finish();
        }

      } else {
        if (mPhotoZone != null) {
          if (mIsEdit) {
            mPhotoZone.setFiles(getFileItemList(), mFiles, mAudioSelected ? mAudioTime : 0L);
          } else {
            mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0L);
          }
        }
      }
      // Location and record time refresh only when something was loaded; paddings always refresh.
      getPhotoLatLong();
      setRecordTime(mActiDateType);
    }
    updatePhotoVideoZone();
  }

  private BTWaittingDialog mWaitDialog;

  private Thread mLoadThread;
  /**
   * Written on the UI thread by the cancel listener and onDestroy and read by the loader thread,
   * so volatile makes the change visible there.
   */
  private volatile boolean mLoadCancelled = false;

  /**
   * Only for edited or shared records: marks mIsCurrent when there is no photo location, or when
   * any listed photo carries GPS, either local EXIF or a remote gpsInfo string that parses as
   * JSON.
   */
  protected void checkActivityLatLong() {
    if (mActivityLatLong == null) {
      return;
    }
    if (mIsEdit||mFromActiShare) {
      if (mPhotoLatLong == null) {
        mIsCurrent = true;
        return;
      }
      if (mFiles != null && mFiles.size() > 0) {
        float[] loc = new float[2];
        for (String fileName : mFiles) {
          FileItem item = getItemPhoto(fileName);
          if (item == null || item.fileData == null) {
            continue;
          }
          if (item.local) {
            if (BTBitmapUtils.getLatLong(((LocalFileData) item.fileData)
                .getExistFilePath(), loc)) {
              mIsCurrent = true;
              break;
            }
          } else {
            FileData fileData = (FileData) item.fileData;
            if (TextUtils.isEmpty(fileData.getGpsInfo())) {
              continue;
            }
            try {
              JSONObject json = new JSONObject(fileData.getGpsInfo());
              String latR = json.optString("latiR");
              String longR = json.optString("longR");
              String lat = json.optString("lati");
              String lon = json.optString("long");
              mIsCurrent = true;
              break;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }

  /**
   * Hook: returning true skips reading photo locations.
   */
  protected boolean isNotice() {
    return false;
  }

  /**
   * Keeps the first location found and returns early once one exists, so callers set mPhotoLatLong
   * to null to recompute it, as the result for request 40 does.
   */
  protected void getPhotoLatLong() {
    if (isNotice()) {
      return;
    }
    if (mPhotoLatLong != null) {
      return;
    }
    if (mFiles != null && mFiles.size() > 0) {
      float[] loc = new float[2];
      if (!mIsEdit&&!mFromActiShare) {
        // A new record reads EXIF GPS straight from each path in order.
        for (String file : mFiles) {
          if (BTBitmapUtils.getLatLong(file, loc)) {
            mPhotoLatLong = new Utils.LatLong();
            mPhotoLatLong.latitude = loc[0];
            mPhotoLatLong.longitude = loc[1];
            break;
          }
        }
      } else {
        // An edited record matches each path to its FileItem: unmatched paths use EXIF, local
        // items their existing file, and remote items their gpsInfo JSON converted from rational
        // form.
        for (String fileName : mFiles) {
          FileItem item = getItemPhoto(fileName);
          if (item == null) {
            if (BTBitmapUtils.getLatLong(fileName, loc)) {
              mPhotoLatLong = new Utils.LatLong();
              mPhotoLatLong.latitude = loc[0];
              mPhotoLatLong.longitude = loc[1];
              break;
            }
          } else {
            if (item.fileData == null) {
              continue;
            }
            if (item.local) {
              if (BTBitmapUtils.getLatLong(((LocalFileData) item.fileData)
                  .getExistFilePath(), loc)) {
                mPhotoLatLong = new Utils.LatLong();
                mPhotoLatLong.latitude = loc[0];
                mPhotoLatLong.longitude = loc[1];
                break;
              }
            } else {
              FileData fileData = (FileData) item.fileData;
              if (TextUtils.isEmpty(fileData.getGpsInfo())) {
                continue;
              }
              try {
                JSONObject json = new JSONObject(fileData.getGpsInfo());
                String latR = json.optString("latiR");
                String longR = json.optString("longR");
                String lat = json.optString("lati");
                String lon = json.optString("long");

                float latF = Utils.convertRationalLatLonToFloat(lat, latR);
                float lonF = Utils.convertRationalLatLonToFloat(lon, longR);
                mPhotoLatLong = new Utils.LatLong();
                mPhotoLatLong.latitude = latF;
                mPhotoLatLong.longitude = lonF;
                break;
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

        }
      }
    }
  }

  /**
   * Shows the cancelable dialog, then loads on a named thread. After a cancel it returns without
   * touching the UI; otherwise it posts finishLoadingPhotos with the URI count.
   */
  protected void getFiles(final ArrayList<Uri> uris) {
    showLoadingDialog();
    mLoadThread = new Thread("loading data") {
      public void run() {
        loadSelectedUris(uris);
        if (mLoadCancelled) {
          return;
        }
        final int fcount = (uris != null) ? uris.size() : 0;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            finishLoadingPhotos(fcount);
          }
        });
      }
    };
    mLoadThread.start();
  }

  /**
   * Replaces any open wait dialog. Cancelling sets mLoadCancelled so the loader stops, and
   * finishes the activity.
   */
  private void showLoadingDialog() {
    if (mWaitDialog != null) {
      mWaitDialog.hideWaittingDialog();
      mWaitDialog = null;
    }
    mWaitDialog = new BTWaittingDialog(AddRecoder.this, true,
        getResources().getString(R.string.send_loading));
    mWaitDialog.showWaittingDialog();
    mWaitDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
      @Override
      public void onCancel() {
        mLoadCancelled = true;
        finish();
      }
    });
  }

  private void dismissLoadingDialog() {
    if (mWaitDialog != null) {
      mWaitDialog.hideWaittingDialog();
      mWaitDialog = null;
    }
  }

  /**
   * Hook for subclasses to load the record being edited.
   */
  protected void initEditActivityInfo() {
  }

  protected void initTitleBar() {
    TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
    titleBar.setBackgroundColor(-1);
    titleBar.setBtLineVisible(false);

    TextView cancel = (TextView) titleBar.setLeftTool(5);
    if (cancel != null) {
      cancel.setTextColor(0xFF999999);
    }
    titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
      @Override
      public void onCancel(View v) {
        // Cancel marks the exit, hides the keyboard and hands control to onBack.
        mExitRequested = true;
        hideSoftKeyBoard(mDesEt);
        onBack();
      }
    });

    TextView save = (TextView) titleBar.setRightTool(6);
    if (save != null) {
      save.setTextColor(getResources().getColor(R.color.Y2));
      BTViewUtils.setTitleBarRightBg(save);
    }
    titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
      @Override
      public void onSave(View v) {
        // mIsSaving blocks repeated taps from calling saveActivity twice; it is only set to false
        // again outside this class, since it is protected.
        if (mIsSaving) {
          return;
        }
        mIsSaving = true;
        saveActivity();
      }
    });
  }

  /**
   * Hooks with defaults: not a local record, not a video record, and no-op back and save.
   */
  protected boolean isLocalActivity() {
    return false;
  }

  protected boolean isVideoActType() {
    return false;
  }

  protected void onBack() {
  }

  protected void saveActivity() {
  }

  /**
   * Shows the stored description with emoji spans and the cursor at its end; if span parsing
   * throws, the field is left as it was.
   */
  protected void initViews() {
    if (!TextUtils.isEmpty(mDes)) {
      try {
        CharSequence text = SmileyParser.getInstance().addSmileySpans(this, mDes, false);
        if (!TextUtils.isEmpty(text)) {
          mDesEt.setText(text);
          mDesEt.setSelection(text.length());
        } else {
          mDesEt.setText("");
        }
      } catch (Exception e) {

      }
    } else {
      mDesEt.setText("");
    }
  }

  /**
   * Hints are dismissed and the helpers released before super.onDestroy.
   */
  @Override
  public void onDestroy() {
    dismissDragIndicatorIfShown();
    hideClipVideoIndicator();
    if (mAddPhotoHelper != null) {
      mAddPhotoHelper.unInitHelper();
    }

    if(softKeyInputHelper != null){
      softKeyInputHelper.detach();
      softKeyInputHelper = null;
    }
    super.onDestroy();
    // Stops the loader. While its thread is still alive, mFiles and mGsonList are kept, because
    // that thread still writes them.
    mLoadCancelled = true;
    boolean loading = mLoadThread != null && mLoadThread.isAlive();
    if (mCopyedFiles != null) {
      mCopyedFiles.clear();
      mCopyedFiles = null;
    }
    if (mFiles != null && !loading) {
      mFiles.clear();
      mFiles = null;
    }
    if (mGsonList != null && !loading) {
      mGsonList.clear();
      mGsonList = null;
    }
    if (mOriFiles != null) {
      mOriFiles.clear();
      mOriFiles = null;
    }
  }

  @Override
  public void onPermissionsAllGranted(int requestCode, final List<String> perms) {
    super.onPermissionsAllGranted(requestCode, perms);
  }

  @Override
  public void onPermissionsDenied(final int requestCode, final List<String> perms, final boolean isAsked) {
    super.onPermissionsDenied(requestCode, perms, isAsked);
    switch (requestCode) {
      // For the permission requested on create, the still-missing permissions are checked again,
      // and the rationale dialog shows once (mRationaleShown) when the system did not ask.
      case REQUEST_CODE_REQUEST_ONCREATE_PERMISSION:
        if (mPermissionList != null && !mPermissionList.isEmpty()) {
          mPermissionList = PermissionTool.checkPermissions(this, mPermissionList);
          if (mPermissionList != null && !isAsked && !mRationaleShown) {
            mRationaleShown = true;
            PermissionTool.showRationalesDialog(this, requestCode, mPermissionList, true);
          }
        }
        break;

    }
  }

  private boolean mRationaleShown = false;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The helper sees every result first, so its own picker requests are handled there.
    if (mAddPhotoHelper != null) {
      mAddPhotoHelper.onResult(requestCode, resultCode, data);
    }
    // Result of the large-view screen opened in onThumbClick: the remaining paths and gson list.
    // Dates are read again from each file because only paths come back.
    if (40 == requestCode) {
      if (Activity.RESULT_OK != resultCode) {
        return;
      }

      if (data != null) {
        ArrayList<String> files = data.getStringArrayListExtra("filename");
        mGsonList = data.getStringArrayListExtra("gson_list");
        mTmpQualityType = data.getIntExtra("selected_quality_type",-1);
        if (files != null && files.size() > 0) {
          long[] dates = new long[files.size()];
          for (int i = 0; i < files.size(); i++) {
            dates[i] = getFileTimestamp(files.get(i));
          }
          mFiles = files;
          mDates = dates;

          if (mPhotoZone != null) {
            mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0L);
            // One photo or fewer can no longer be reordered, so the drag hint goes.
            if (mFiles.size() <= 1 && mDragIndicatorShown) {
              hideDragIndicator();
            }
          }
          setRecordTime(mActiDateType);

        } else {
          if (mPhotoZone != null) {
            mPhotoZone.setFiles(null, mAudioSelected ? mAudioTime : 0L);
            dismissDragIndicatorIfShown();
          }
          mFiles = null;
          mDates = null;
          // With every photo removed, a date type of 1 falls back: 0 when the original create time
          // and edit time are on the same day, otherwise 2 with the edit time as the custom date.
          if (mActiDateType == 1) {
            if (DateUtils.isTheSameDay(mOriCreateTime, mEditActiTime)) {
              mActiDateType = 0;
            } else {
              mActiDateType = 2;
              mCustomActiDate = mEditActiTime;
            }
          }
          setRecordTime(mActiDateType);
        }
        updatePhotoVideoZone();
        // Clears the cached location so it is computed again from the files that remain.
        mPhotoLatLong = null;
        getPhotoLatLong();
      }

    } else if (70 == requestCode) {
      // A result without a bid (or a non-OK result) closes the screen; otherwise the bid replaces
      // the current one.
      long bid = 0;
      if (Activity.RESULT_OK == resultCode && data != null) {
        bid = data.getLongExtra("bid", 0);
      }
      if (bid == 0) {
        finish();
        return;
      }

      getPhotoLatLong();
      mCurBabyId = bid;
    } else if (requestCode == 90) {
      if (Activity.RESULT_OK != resultCode) {
        return;
      }

      if (data != null) {
        int type = data.getIntExtra("date_type", -1);
        if (type >= 0) {
          mActiDateType = type;
        }

        long time = data.getLongExtra("selected_time", -100);
        if (time != -100) {
          if (type == 2) {
            mCustomActiDate = time;
          } else {
            mEditActiTime = time;
          }
        }

        setRecordTime(mActiDateType);
      }
    } else if (requestCode == 135) {
      if (Activity.RESULT_OK != resultCode) {
        return;
      }
      if (data != null) {
        boolean delete = data.getBooleanExtra("delete", false);
        if (delete) {
          onClipDelete();
        }else {
          String filename = data.getStringExtra("filename");
          int w = data.getIntExtra("width", 0);
          int h = data.getIntExtra("height", 0);
          long date = data.getLongExtra("filedate", -1);

          int duration = data.getIntExtra("duration", 0);

          int videoStartPos = 0;
          int videoEndPos = 0;
          int leftTrimBarLeft = -1;
          int rightTrimBarLeft = -1;
          int scrollPos = 0;
          onCaptureVideo(filename, null, w, h, date, videoStartPos, videoEndPos, duration, 3, leftTrimBarLeft, rightTrimBarLeft, scrollPos);
        }
      }

    } else if(65281 == requestCode) {
      if(Activity.RESULT_OK != resultCode){
        return;
      }
      if (data != null) {
        mFirstSelected = true;
        mFtDes = data.getStringExtra("extra_ft_name");
        mFtId = data.getLongExtra("extra_ft_id", -1);
        mFtChecked = data.getBooleanExtra("extra_ft_checked", false);
        if (mFtId == -1){
          mFirstSelected = false;
        }
      }
    } else if(REQUEST_CODE_TO_AUDIO == requestCode) {
      if (Activity.RESULT_OK != resultCode) {
        return;
      }
      if (data != null) {
        // A delete clears the audio; otherwise the new file and duration are kept. The photo zone
        // is redrawn because it shows the audio duration.
        boolean recordDelete = data.getBooleanExtra("delete", false);
        if (recordDelete) {
          mAudioSelected = false;
          mAudioFilename = null;
          mAudioTime = 0;
        } else {
          mAudioSelected = true;
          mAudioFilename = data.getStringExtra("extra_audio_file");
          mAudioTime = data.getLongExtra("extra_audio_time", 0);
        }
        updatePhotoZone();
      }
    } else if (REQUEST_CODE_REQUEST_ONCREATE_PERMISSION == requestCode) {
      if (mPermissionList == null) {
        mPermissionList = new ArrayList<>();
      } else {
        mPermissionList.clear();
      }
      mPermissionList.add(mRecordPermission);

      mPermissionList = PermissionTool.checkPermissions(this, mPermissionList);
      if (mPermissionList != null) {
        CommonUI.showError(this, getString(R.string.no_necessary_permission_to_run_function));
      }

    } else if (204 == requestCode) {
      if (data != null) {
        mIsCliped = data.getBooleanExtra("video_cliped", false);
      }
      if(toClip()){
        setClipVideoIndicatorStat();
      }
    }
  }

  /**
   * Adds one photo to mFiles and mGsonList and grows mDates by one, copying the old entries.
   * Example: dates {a, b} become {a, b, date}.
   */
  @Override
  public void onSelectPhoto(String file,
                            long date,
                            boolean modifyActiDateType) {
    if (file == null) {
      return;
    }
    if (mFiles == null) {
      mFiles = new ArrayList<String>();
    }
    if (mGsonList == null) {
      mGsonList = new ArrayList<String>();
    }
    mGsonList.add(file);
    mFiles.add(file);
    getPhotoLatLong();
    if (mDates == null) {
      mDates = new long[1];
      mDates[0] = date;
    } else {
      long[] tmpDates = new long[mDates.length + 1];
      System.arraycopy(mDates, 0, tmpDates, 0, mDates.length);
      tmpDates[mDates.length] = date;
      mDates = tmpDates;
    }

    // A new record switches to date type 1 unless the caller asks to keep the type or a custom
    // date is set.
    if(!modifyActiDateType && !mIsEdit&&mActiDateType!=2)
      mActiDateType = 1;

    if (mPhotoZone != null) {
      if (mIsEdit) {
        mPhotoZone.setFiles(getFileItemList(), mFiles, mAudioSelected ? mAudioTime : 0L);
      } else {
        mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0L);
      }
      checkDragIndicator();
    }
    setRecordTime(mActiDateType);
    // A picked photo turns the screen into photo mode: video zone hidden, photo zone shown.
    BTViewUtils.setViewGone(mVideoZone);
    BTViewUtils.setViewVisible(mPhotoZone);
    updatePhotoVideoZone();

  }

  /**
   * The quality type is kept even when the list is empty.
   */
  @Override
  public void onSelectPhotoList(ArrayList<String> files, long[] dates,
                                int[] widths, int[] heights,boolean modifyActiDateType,int qualityType) {
    mTmpQualityType = qualityType;
    if (files == null || files.size() <= 0) {
      return;
    }
    if (mFiles == null) {
      mFiles = new ArrayList<String>();
    }
    if (mGsonList == null) {
      mGsonList = new ArrayList<String>();
    }
    // mDates is first rebuilt to mFiles.size() entries, so the new dates are appended right after
    // the dates of the existing files. Example: 2 files plus 3 new give 5 dates.
    if (mFiles.size() <= 0) {
      mDates = null;
    } else {
      long[] tmpDates = new long[mFiles.size()];
      System.arraycopy(mDates, 0, tmpDates, 0, mDates.length);
      mDates = tmpDates;
    }

    for (int i = 0; i < files.size(); i++) {
      mFiles.add(files.get(i));
      mGsonList.add(files.get(i));
    }

    // With no earlier files, the new dates are copied as they are.
    if (mDates == null) {
      mDates = new long[dates.length];
      System.arraycopy(dates, 0, mDates, 0, dates.length);
    } else {
      long[] tmpDates = new long[mDates.length + dates.length];
      System.arraycopy(mDates, 0, tmpDates, 0, mDates.length);
      System.arraycopy(dates, 0, tmpDates, mDates.length, dates.length);
      mDates = tmpDates;
    }

    // A new record follows the file dates unless a custom date is set.
    if(!mIsEdit&&mActiDateType!=2)
      mActiDateType = 1;

    if (mPhotoZone != null) {
      if (mIsEdit) {
        mPhotoZone.setFiles(getFileItemList(), mFiles, mAudioSelected ? mAudioTime : 0L);
      } else {
        mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0L);
      }
      checkDragIndicator();
    }
    BTViewUtils.setViewGone(mVideoZone);
    BTViewUtils.setViewVisible(mPhotoZone);
    updatePhotoVideoZone();
    setRecordTime(mActiDateType);
    getPhotoLatLong();
  }

  /**
   * Only the first video is used; a missing path or size is caught and left as null or 0. The
   * video goes to the clip editor with no trim range set.
   */
  @Override
  public void onSelectVideoList(ArrayList<String> videoFiles, long[] dates, int[] widths, int[] heights, long[] duration) {
    String path = null;
    try {
      path = videoFiles.get(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    int width = 0, height = 0;

    try {
      width = widths[0];
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      height = heights[0];
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (mAddPhotoHelper != null) {
      mAddPhotoHelper.clipVideo(path, width, height, 0, 0,
          -1, -1, 0, true);
    }
  }

  /**
   * -1 means the clip editor has not placed that trim bar yet.
   */
  protected int mLeftTrimBarLeft = -1;
  protected int mRightTrimBarLeft = -1;
  protected int mOriLeftTrimBarLeft = -1;
  protected int mOriRightTrimBarLeft = -1;

  /**
   * A new record replaces its lists with this one path after deleting earlier temp captures. An
   * edited or shared record keeps the path in mVideoRecoderFilename and deletes the previous one
   * if it differs from the original and sits in the capture temp folder.
   */
  @Override
  public void onCaptureVideo(String videoFilePath, Uri videoFileUri,
                             int videoWidth, int videoHeight, long lastModified, int startPos, int endPos, int duration, int videoMode,
                             int leftTrimBarLeft, int rightTrimBarLeft, int scrollPos) {
    if (videoFilePath != null) {
      if (!mIsEdit&&!mFromActiShare) {
        if (mFiles == null) {
          mFiles = new ArrayList<String>();
          mOriFiles = new ArrayList<String>();
        } else {
          deleteCaptureTempFiles();
          mFiles.clear();
          mOriFiles.clear();
        }
        mFiles.add(videoFilePath);
        mOriFiles.add(videoFilePath);
      } else {
        mRecoderOriVideo = videoFilePath;
        if (!TextUtils.isEmpty(mVideoRecoderFilename) && !mVideoRecoderFilename.equals(mOriVideoFilename)
            && mVideoRecoderFilename.startsWith(FileConfig.getCaptureTempPath())) {
          File file = new File(mVideoRecoderFilename);
          file.delete();
        }
        mVideoRecoderFilename = videoFilePath;
      }
      // A date is only stored when the capture reports one above 0.
      if (lastModified > 0) {
        mDates = new long[1];
        mDates[0] = lastModified;
      }

      mVideoWidth = videoWidth;
      mVideoHeight = videoHeight;
      mStartPos = startPos;
      mEndPos = endPos;
      mVideoMode = videoMode;

      mLeftTrimBarLeft = leftTrimBarLeft;
      mRightTrimBarLeft = rightTrimBarLeft;
      mScrollPos = scrollPos;
      // On a new record the date type only becomes 1 when it is neither 0 nor 2.
      if(!mIsEdit&& mActiDateType != 2&& mActiDateType != 0){
        mActiDateType = 1;
      }
      // Marks the video as changed and selected, then switches the screen to video mode.
      mVideoChanged = true;
      mVideoSelected = true;
      refreshVideoThumb();
      setRecordTime(mActiDateType);
      BTViewUtils.setViewGone(mPhotoZone);
      BTViewUtils.setViewVisible(mVideoZone);
      updatePhotoVideoZone();
      setClipVideoIndicatorStat();
    }
  }

  /**
   * Deletes temp captures and clears mFiles. updatePhotoZone runs while mVideoSelected is still
   * true, so an edited record passes null to the zone here.
   */
  @Override
  public void onClipDelete() {
    deleteCaptureTempFiles();
    if (mFiles != null) {
      mFiles.clear();
    }
    hideClipVideoIndicator();
    updatePhotoZone();
    mVideoSelected = false;
    BTViewUtils.setViewGone(mVideoZone);
    BTViewUtils.setViewVisible(mPhotoZone);
    if(clipedActIds != null){
      clipedActIds.clear();
      clipedActIds = null;
    }
  }

  /**
   * Decodes a frame scaled to the video thumbnail size; an OutOfMemoryError leaves the old
   * thumbnail.
   */
  private void loadVideoThumb(String videoFilePath) {
    try {
      Bitmap tmpBmp = BTBitmapUtils.loadFitOutBitmap(videoFilePath,
          mVideoThumbWidth, mVideoThumbHeight, true);
      if (tmpBmp != null) {
        setVideoThumbBitmap(tmpBmp);
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
  }

  private void setVideoThumbBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }
    if (mVideoThumbIv != null) {
      mVideoThumbIv.setImageBitmap(bitmap);
    }
  }

  /**
   * Results carry the tag of their request; only the one matching mThumbRequestTag is applied, so
   * an older, slower request cannot replace a newer thumbnail.
   */
  private SimpleITarget<Bitmap> mThumbTarget = new SimpleITarget<Bitmap>() {
    @Override
    public void loadResult(Bitmap result, int tag) {
      onBitmapLoaded(result, tag);
    }


    public void onBitmapLoaded(Bitmap bitmap, int tag) {
      if (mThumbRequestTag == tag) {
        hideWaitDialog();
        setVideoThumbBitmap(bitmap);
      }
    }
  };

  private int mThumbRequestTag;

  /**
   * For an edited record. Mode 2 loads the thumbnail at the start position through the async
   * loader. Other modes send an async request with an empty path under the new tag, then take a
   * frame synchronously: frame 0 for stories, else the frame before the start position. Without a
   * recorded file it falls back to the last path or the first FileItem.
   */
  private void loadRecordedVideoThumb() {
    if (mVideoRecoderFilename != null
        && new File(mVideoRecoderFilename).exists()) {
      mThumbRequestTag = Request.generateRequestTag();
      if (mVideoMode == 2) {
        setVideoThumbBitmap(null);
        BTImageLoader
            .loadVideoThumbnail(this, mVideoRecoderFilename, mVideoThumbWidth,
                mVideoThumbHeight, true, mStartPos, mThumbTarget, mThumbRequestTag);
      } else {
        BTImageLoader
            .loadVideoThumbnail(this, "", mVideoThumbWidth,
                mVideoThumbHeight, true, mStartPos, mThumbTarget, mThumbRequestTag);
        Bitmap tmpBmp = null;
        if (fromBBStoryCreate || isBBStory) {
          tmpBmp = BTBitmapUtils.getVideoThumbnail(mVideoRecoderFilename, 0);
        } else {

          tmpBmp = BTBitmapUtils.createVideoThumbnailInPreviousFrame(
              mVideoRecoderFilename, mStartPos * 1000L);
        }
        if (tmpBmp != null) {
          setVideoThumbBitmap(tmpBmp);
        }
      }
    } else if (mFiles != null && mFiles.size() > 0) {
      // The last path is used if it exists on disk; otherwise the remote thumbnail of the first
      // FileItem is tried.
      String videoFilePath = mFiles.get(mFiles.size() - 1);
      if (new File(videoFilePath).exists()) {
        mThumbRequestTag = Request.generateRequestTag();
        loadVideoThumb(videoFilePath);
      } else {
        List<FileItem> list = getFileItemList();
        loadThumbFromFileItem(list == null || list.isEmpty() ? null : list.get(0));
      }
    }
  }

  /**
   * Thumbnail for a new video record from the last path in mFiles: async at the start position in
   * mode 2, otherwise a synchronous frame.
   */
  private void loadLastFileVideoThumb() {
    if (mFiles != null && mFiles.size() > 0) {
      mThumbRequestTag = Request.generateRequestTag();
      if (mVideoMode == 2) {
        setVideoThumbBitmap(null);
        BTImageLoader
            .loadVideoThumbnail(this, mFiles.get(mFiles.size() - 1),
                mVideoThumbWidth, mVideoThumbHeight, true, mStartPos, mThumbTarget, mThumbRequestTag);
      } else {
        Bitmap tmpBmp = null;
        if (fromBBStoryCreate || isBBStory) {
          tmpBmp = BTBitmapUtils.getVideoThumbnail(
              mFiles.get(mFiles.size() - 1), 0);
        } else {
          tmpBmp = BTThumbnailUtils.createVideoThumbnail(
              mFiles.get(mFiles.size() - 1), 1);
        }
        if (tmpBmp != null) {
          setVideoThumbBitmap(tmpBmp);
        }
      }
    }
  }

  /**
   * Example: a new record with action type 1 uses the last file, and an edited video record uses
   * its recorded video. A new non-video record with no video selected loads nothing.
   */
  private void refreshVideoThumb() {
    if (mActionType != 1 && (!mVideoSelected || mIsEdit || mFromActiShare)) {
      if ((mIsEdit || mFromActiShare) && (isVideoActType() || mVideoSelected)) {
        loadRecordedVideoThumb();
      }
    } else {
      loadLastFileVideoThumb();
    }
  }

  /**
   * Remote items only: builds a fit-in URL and cache path for the thumbnail size; without a cache
   * path nothing loads. The wait dialog shown here is hidden by mThumbTarget when the matching
   * result arrives.
   */
  private void loadThumbFromFileItem(FileItem item) {
    if (item != null && !item.local) {
      if (item.fileData == null) {
        item.fileData = FileDataUtils.createFileData(item.gsonData);
      }
      if (item.fileData == null) {
        return;
      }
      String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData,
          mVideoThumbWidth, mVideoThumbHeight, true);
      String url;
      String cachePath;
      if (urls != null) {
        url = urls[0];
        cachePath = urls[1];
      } else {
        cachePath = null;
        url = null;
      }
      if (TextUtils.isEmpty(cachePath)) {
        return;
      }
      mThumbRequestTag = Request.generateRequestTag();
      setVideoThumbBitmap(null);
      showWaitDialog();
      CustomOriginalCacheInterceptor interceptor = new CustomOriginalCacheInterceptor(cachePath);
      BitmapRequest request = SimpleImageLoader.with(this).load(url);
      request.setRequestTag(mThumbRequestTag);
      request.addCacheInterceptor(interceptor).into(mThumbTarget);
    }
  }

  /**
   * Hook: an edited record's FileItem list; null here, so edit lookups find nothing.
   */
  protected List<FileItem> getFileItemList() {
    return null;
  }

  /**
   * Searches from the end and parses missing fileData on the way. Each item's key is its local
   * source path or its remote cache path; the first item whose key equals the given path is
   * returned, null if none.
   */
  protected FileItem getItemPhoto(String activityData) {
    List<FileItem> items = getFileItemList();
    if (items != null) {
      for (int i = items.size() - 1; i >= 0; i--) {
        FileItem item = items.get(i);
        if (item.fileData == null) {
          if (item.local) {
            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
          } else {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
          }
        }
        String path = null;
        if (item.fileData != null) {
          if (item.local) {
            if (item.fileData instanceof LocalFileData) {
              path = ((LocalFileData) item.fileData).getSrcFilePath();
            }
          } else {
            if (item.fileData instanceof FileData) {
              String[] urls = ImageUrlUtil.getFitinImageUrl(
                  (FileData) item.fileData, mThumbWidth, mThumbHeight, true);
              if (urls != null) {
                path = urls[1];
              }
            }
          }
        }
        if (path != null && path.equals(activityData)) {
          return item;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first photo item that matches the file. A local match is case-insensitive on the
   * source path and gets the current mTmpQualityType written back into its JSON. A remote match
   * compares only the file name of its cache path.
   */
  protected ActivityItem containActiItem(List<ActivityItem> activityItems, String file) {
    if (activityItems != null) {
      for (int i = 0; i < activityItems.size(); i++) {
        ActivityItem activityItem = activityItems.get(i);
        if (activityItem != null && activityItem.getType() == IActivity.ITEM_TYPE_PHOTO) {
          if (ActivityMgr.isLocal(activityItem)) {
            LocalFileData localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
            if (localFileData != null) {
              localFileData.setQualityType(mTmpQualityType);
              if (file.equalsIgnoreCase(localFileData.getSrcFilePath())) {
                Gson gson = GsonUtil.createGson();
                activityItem.setData(gson.toJson(localFileData));
                return activityItem;
              }
            }
          } else {
            FileData fileData = FileDataUtils.createFileData(activityItem.getData());
            String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
            if (urls != null && !TextUtils.isEmpty(urls[1])
                && BTFileUtils.getFileNameByPath(urls[1]) != null
                && BTFileUtils.getFileNameByPath(urls[1]).equals(
                BTFileUtils.getFileNameByPath(file))) {
              return activityItem;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Whether the item's local source path or remote cache path is in mFiles, ignoring case.
   */
  protected boolean containActiItem(FileItem fileItem) {
    if (fileItem.fileData != null) {
      String path = null;
      if (fileItem.local) {
        path = ((LocalFileData) fileItem.fileData).getSrcFilePath();
      } else {
        String[] urls = ImageUrlUtil
            .getFitinImageUrl((FileData) fileItem.fileData, mThumbWidth, mThumbHeight, true);
        if (urls != null) {
          path = urls[1];
        }
      }
      if (path != null) {
        for (String file : mFiles) {
          if (path.equalsIgnoreCase(file)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * The description switches to the keyboard. The photo and video zones close panels and still
   * return false, so their own handling runs. The record row and play icon consume the touch only
   * when a panel is open, so that tap just closes it.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (view.getId() == R.id.et_des) {
        switchToKeyboard();
      } else if (view.getId() == R.id.photo_zone
          || view.getId() == R.id.video_zone) {
        hideInputPanels();
      } else if ((view.getId() == R.id.record
          || view.getId() == R.id.iv_video_play) && isInputPanelShown()) {
        hideInputPanels();
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back only acts when its key-down reached this activity. An open expression panel closes
    // first; otherwise the exit goes to onBack.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (!mPressKeyDown) {
        return false;
      }
      mPressKeyDown = false;
      if (BTViewUtils.isViewVisible(mExpression)) {
        hideInputPanels();
      } else {
        mExitRequested = true;
        onBack();
      }
    }
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      mPressKeyDown = true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Deletes only paths under the capture temp folder; files picked from the gallery are left
   * alone.
   */
  private void deleteCaptureTempFiles() {
    if (mFiles != null && mFiles.size() > 0) {
      String captureTempPath = FileConfig.getCaptureTempPath();
      for (String file : mFiles) {
        if (!TextUtils.isEmpty(file) && file.startsWith(captureTempPath)) {
          new File(file).delete();
        }
      }
    }
  }

  private void setExpressionBarVisible(boolean visible) {
    if (visible) {
      BTViewUtils.setViewVisible(mExpression);
    } else {
      BTViewUtils.setViewGone(mExpression);
    }
  }

  /**
   * Both methods keep mKeyboardShow in step with the keyboard they hide or show.
   */
  protected void hideSoftKeyBoard(EditText editText) {
    KeyBoardUtils.hideSoftKeyBoard(this, editText);
    mKeyboardShow = false;
  }

  protected void showSoftKeyBoard(EditText editText) {
    KeyBoardUtils.showSoftKeyBoard(editText);
    mKeyboardShow = true;
  }

  /**
   * Clears the expression panel and resets the switch bar before showing the keyboard, and sets
   * the icon to emoji.
   */
  private void switchToKeyboard() {
    mExpressionShow = false;
    resetSwitchBarLayout();
    setExpressionBarVisible(false);
    showSoftKeyBoard(mDesEt);
    if (mSwitchIv != null) {
      mSwitchIv.setImageResource(R.drawable.ic_im_expression_emoji);
    }
  }

  protected boolean showPromptDlg() {
    return showPromptDlg(-1);
  }

  /**
   * The record counts as changed if the description is not blank, any files are selected, (for
   * non-video records) an audio file exists, or isDataChanged says so. Only then the confirm
   * dialog shows; the caller gets the flag and can finish itself when nothing changed.
   */
  protected boolean showPromptDlg(int resId) {
    boolean modified = false;
    if (!mDesEt.getText().toString().trim().equals("")) {
      modified = true;
    }
    if(mActionType == 1) {
      if (!modified) {
        if (mFiles != null && mFiles.size() > 0) {
          modified = true;
        }
      }
    } else {
      if (!modified) {
        if(mFiles != null && mFiles.size() > 0){
          modified = true;
        }
      }
      if (!modified && !TextUtils.isEmpty(mAudioFilename)) {
        modified = true;
      }
    }
    if (!modified) {
      modified = isDataChanged();
    }
    if (modified) {
      BTDialogV2.showCommonDialog(this,
          R.string.str_prompt, (resId > 0) ? resId : R.string.str_add_new_back_prompt,
          R.layout.bt_custom_hdialog, true, R.string.str_confirm,
          R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
              // Confirming discards temp captures, reports a cancelled share with code 1 when
              // launched by a share, and finishes.
              deleteCaptureTempFiles();
              hideSoftKeyBoard(mDesEt);
              if (mIsSend) {
                onBcameraResult(false, 1);
              }
              AddRecoder.this.finish();
            }

            @Override
            public void onNegativeClick() {

            }
          });
    }
    return modified;
  }

  /**
   * Puts share_result into the result intent as OK or CANCELED.
   */
  protected void onBcameraResult(boolean success, int code) {
    Intent intent = new Intent();
    intent.putExtra("share_result", code);
    if (success == true) {
      setResult(Activity.RESULT_OK, intent);
    } else {
      setResult(Activity.RESULT_CANCELED, intent);
    }
  }

  /**
   * Picks what to play. An edited or shared record without a newly picked video plays its recorded
   * video; when that file is missing, a remote item provides duration, size, cache path and URL,
   * and a local item provides path, size and clip range. Otherwise the first file plays with the
   * stored trim range.
   */
  private void playVideo2() {
    String videoPath;
    String videoUrl = null;
    boolean exists;
    int width = 0;
    int height = 0;
    int duration = 0;
    int startPos = 0;
    int endPos = 0;
    if (mActionType != 1 && (!mVideoSelected || mIsEdit || mFromActiShare)) {
      videoPath = mVideoRecoderFilename;
      exists = new File(videoPath).exists();
      // Only records that the hook reports as video are played on this branch.
      if (!isVideoActType()) {
        return;
      }
      List<FileItem> list = getFileItemList();
      FileItem item = (list != null && !list.isEmpty()) ? list.get(0) : null;
      if (item != null && item.fileData == null) {
        if (item.local) {
          item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
        } else {
          item.fileData = FileDataUtils.createFileData(item.gsonData);
        }
      }
      // local file data supplies path, size and clip range
      boolean useLocalData = false;
      if (!exists) {
        if (item != null) {
          if (item.fileData == null) {
            return;
          }
          if (!item.local) {
            if (item.fileData instanceof FileData) {
              FileData fileData = (FileData) item.fileData;
              duration = fileData.getDuration() != null ? fileData.getDuration() : 0;
              width = fileData.getWidth() != null ? fileData.getWidth() : 0;
              height = fileData.getHeight() != null ? fileData.getHeight() : 0;
              String[] fileUrl = ImageUrlUtil.getFileUrl(fileData);
              if (fileUrl != null) {
                videoPath = fileUrl[1];
                videoUrl = fileUrl[0];
                if (new File(videoPath).exists()) {
                  exists = true;
                }
              }
            }
          } else if (item.fileData instanceof LocalFileData) {
            useLocalData = true;
          }
        }
      } else if (item != null && item.fileData != null && item.local
          && item.fileData instanceof LocalFileData) {
        useLocalData = true;
      }
      if (useLocalData) {
        LocalFileData localFileData = (LocalFileData) item.fileData;
        videoPath = localFileData.getSrcFilePath();
        if (new File(videoPath).exists()) {
          exists = true;
        }
        width = localFileData.getWidth() != null ? localFileData.getWidth() : 0;
        height = localFileData.getHeight() != null ? localFileData.getHeight() : 0;
        startPos = localFileData.getVideoStartPos() != null ? localFileData.getVideoStartPos() : 0;
        endPos = localFileData.getVideoEndPos() != null ? localFileData.getVideoEndPos() : 0;
      }
    } else {
      if (mFiles == null || mFiles.size() <= 0) {
        return;
      }
      videoPath = mFiles.get(0);
      exists = new File(videoPath).exists();
      startPos = mStartPos;
      endPos = mEndPos;
    }
    if (TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(videoUrl)) {
      return;
    }
    // When not on disk and on a mobile network, it plays only if allowed (with a tip); otherwise a
    // dialog asks first and plays on confirm.
    if (!exists && BTNetWorkUtils.isMobileNetwork(this)) {
      if (BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()) {
        playVideo(videoPath, videoUrl, width, height, duration, startPos, endPos, false);
        CommonUI.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
      } else {
        final String playPath = videoPath;
        final String playUrl = videoUrl;
        final int playWidth = width;
        final int playHeight = height;
        final int playDuration = duration;
        final int playStart = startPos;
        final int playEnd = endPos;
        Utils.showPlayVideoNotInWifiDlg(this, new Utils.OnCheckVideoPlayListener() {
          @Override
          public void goPlayVideo() {
            playVideo(playPath, playUrl, playWidth, playHeight, playDuration, playStart, playEnd, false);
          }
        });
      }
    } else {
      playVideo(videoPath, videoUrl, width, height, duration, startPos, endPos, exists);
    }
  }

  /**
   * Devices flagged by Utils.isCantPlayVideo get an external ACTION_VIEW player. Others fill a
   * missing duration or size from a MediaPlayer, which is released right after, then open
   * VideoActivity, whose result comes back as request 135.
   */
  private void playVideo(String localPath, String videoUrl, int width, int height, int duration,
                         int startPos, int endPos, boolean localExists) {
    if (Utils.isCantPlayVideo(Build.MODEL) && !TextUtils.isEmpty(localPath)) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      String mimeType;
      Uri uri;
      if (new File(localPath).exists()) {
        uri = Uri.fromFile(new File(localPath));
        mimeType = BTFileUtils.getMimeType(localPath);
      } else {
        // Without a local file or a URL there is nothing to open.
        if (TextUtils.isEmpty(videoUrl)) {
          return;
        }
        uri = Uri.parse(videoUrl);
        mimeType = BTFileUtils.getMimeType(videoUrl);
      }
      intent.setDataAndType(uri, mimeType);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        startActivity(intent);
        Utils.setNeedShowGesture(false);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    } else {
      if (duration <= 0 || width <= 0 || height <= 0) {
        if (!TextUtils.isEmpty(localPath)) {
          MediaPlayer player = MediaPlayer.create(this, Uri.parse(localPath));
          if (player != null) {
            if (duration <= 0) {
              duration = player.getDuration();
            }
            if (width <= 0) {
              width = player.getVideoWidth();
            }
            if (height <= 0) {
              height = player.getVideoHeight();
            }
            player.release();
          }
        } else if (!TextUtils.isEmpty(videoUrl)) {
          MediaPlayer player = MediaPlayer.create(this, Uri.parse(videoUrl));
          if (player != null) {
            if (duration <= 0) {
              duration = player.getDuration();
            }
            if (width <= 0) {
              width = player.getVideoWidth();
            }
            if (height <= 0) {
              height = player.getVideoHeight();
            }
            player.release();
          }
        }
      }
      Intent intent = new Intent(this, VideoActivity.class);
      Uri uri;
      String mimeType;
      if (localExists) {
        uri = Uri.fromFile(new File(localPath));
        mimeType = BTFileUtils.getMimeType(localPath);
      } else {
        if (TextUtils.isEmpty(videoUrl)) {
          return;
        }
        uri = Uri.parse(videoUrl);
        mimeType = BTFileUtils.getMimeType(videoUrl);
      }
      intent.setDataAndType(uri, mimeType);
      intent.putExtra("local_file", localPath);
      intent.putExtra("video_url", videoUrl);
      intent.putExtra("download_file", true);
      intent.putExtra("duration", duration);
      intent.putExtra("width", width);
      intent.putExtra("height", height);
      intent.putExtra("view_video_only", fromBBStoryCreate);
      intent.putExtra("video_start_pos", startPos);
      intent.putExtra("video_end_pos", endPos);
      // Stories may not delete their video from the player.
      intent.putExtra("allow_delete", !isBBStory);
      intent.putExtra("from_new_act", true);
      try {
        startActivityForResult(intent, 135);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onEditPhoto(String file,
                          String editedFile) {
  }

  @Override
  public void onRegisterMessageReceiver() {
  }

  /**
   * Hook that showPromptDlg consults when none of the basic fields changed.
   */
  protected boolean isDataChanged() {
    return false;
  }

  /**
   * Removes the recorded temp video unless it is the original, then returns act_deleted with the
   * id from the launching intent and finishes.
   */
  protected void deleteOk() {
    hideSoftKeyBoard(mDesEt);

    if (!TextUtils.isEmpty(mVideoRecoderFilename) && !mVideoRecoderFilename.equals(mOriVideoFilename)
        && mVideoRecoderFilename.startsWith(FileConfig.getCaptureTempPath())) {
      File file = new File(mVideoRecoderFilename);
      file.delete();
      mVideoRecoderFilename = null;
    }
    Intent data = new Intent();
    data.putExtra("act_deleted", true);
    data.putExtra("actId", getIntent().getLongExtra("actId", 0));
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  @Override
  public void onAdd() {
    // With an input panel open, the first tap only closes it; the next one opens the gallery.
    if (isInputPanelShown()) {
      hideInputPanels();
    } else {
      if (mActionType == 2) {
        openGallery(true, false);
      } else {
        openGallery(true, true);
      }
      hideSoftKeyBoard(mDesEt);
    }
  }

  @Override
  public boolean onAddTouch() {
    // Returns true, consuming the touch, when it closed an open input panel.
    if (isInputPanelShown()) {
      hideInputPanels();
      return true;
    }
    return false;
  }

  /**
   * Opens the large-view screen on the tapped photo with mFiles and mGsonList; its result is
   * handled as request 40.
   */
  @Override
  public void onThumbClick(int position) {
    if (isInputPanelShown()) {
      hideInputPanels();
    } else {
      if (mFiles != null && mFiles.size() > 0) {
        Intent intent = new Intent(AddRecoder.this, DeleteLargeViewActivity.class);
        intent.putExtra("bid", mCurBabyId);
        intent.putExtra("selected_quality_type",mTmpQualityType );
        intent.putExtra("quality_chooice_show", qualityShow());
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", position);
        intent.putExtra("from_timeline", true);
        intent.putStringArrayListExtra("filename", mFiles);
        intent.putStringArrayListExtra("gson_list", mGsonList);
        startActivityForResult(intent, 40);

        if (focusView != null) {
          focusView.requestFocus();
        }
      }
    }
  }

  @Override
  public void onThumbSpread() {
  }

  @Override
  public boolean onThumbLongClick() {
    // A long press first closes the keyboard and reports that it consumed the event.
    if(mKeyboardShow) {
      hideSoftKeyBoard(mDesEt);
      return true;
    } else {
      return false;
    }
  }

  /**
   * True while either the keyboard or the expression panel is marked shown.
   */
  private boolean isInputPanelShown() {
    return mExpressionShow || mKeyboardShow;
  }

  /**
   * Unlike switchToKeyboard, this also hides the switch bar and uses a different emoji icon.
   */
  private void hideInputPanels() {
    mExpressionShow = false;
    resetSwitchBarLayout();
    setExpressionBarVisible(false);
    BTViewUtils.setViewGone(mExpressionSwitchBar);
    hideSoftKeyBoard(mDesEt);
    if (mSwitchIv != null) {
      mSwitchIv.setImageResource(R.drawable.ic_expression_switch_emoji);
    }
  }

  /**
   * Allows as many picks as remain under 20. Example: 15 files give max 5. With nothing chosen and
   * no audio, the import picker allows video too; after that only photos are offered.
   */
  private void openGallery(boolean photo, boolean video) {
    if(mAddPhotoHelper == null){
      return;
    }
    int max = 0;
    if(mFiles != null){
      max = 20 - mFiles.size();
    } else {
      max = 20;
    }
    if(photo && video){
      if((mFiles != null && mFiles.size() > 0) || mAudioSelected){
        mAddPhotoHelper.selectPhotoFromGallery(max, true, mCurBabyId, true, false, false, mTmpQualityType, qualityShow(), true);
      } else {
        mAddPhotoHelper.importMediaFromGallery(20, mCurBabyId, true, true, qualityShow(), true);
      }
    } else if(photo){
      mAddPhotoHelper.selectPhotoFromGallery(max, true, mCurBabyId, true, false, false, mTmpQualityType, qualityShow(), true);
    }

    // Static markers left for the gallery: it was entered for this bid with type 1.
    LocalGalleryRecord.enter = true;
    LocalGalleryRecord.id = mCurBabyId;
    LocalGalleryRecord.type = 1;
  }

  protected boolean qualityShow(){
    return false;
  }

  /**
   * Shown tracks current visibility; Added limits the drag hint to one appearance per screen.
   */
  boolean mDragIndicatorShown = false;
  boolean mDragIndicatorAdded = false;
  protected LinearLayout mDragIndicatorView;
  protected TextView mDragIndicatorTv;
  protected ImageView mDragCancleIv;
  protected RelativeLayout mClipVideoIndicatorView;
  protected ImageView mClipVideoIndicatorCancleIv;

  /**
   * Moves one entry from fromPosition to toPosition in mFiles and mGsonList; a bad index is caught
   * and leaves that list as it was.
   */
  @Override
  public void onExchange(int fromPosition, int toPosition) {
    if (mFiles != null && !mFiles.isEmpty()) {
      try {
        mFiles.add(toPosition, mFiles.remove(fromPosition));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (mGsonList != null && !mGsonList.isEmpty()) {
      try {
        mGsonList.add(toPosition, mGsonList.remove(fromPosition));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * Starting a drag dismisses the hint for good through hideDragIndicator.
   */
  @Override
  public void onDragging() {
    hideDragIndicator();
  }

  /**
   * True when mFiles differs from the mCopyedFiles snapshot in content or order, compared as JSON;
   * false when either list is null.
   */
  protected boolean swapped() {
    if (mCopyedFiles != null && mFiles != null) {
      Gson gson = GsonUtil.createGson();
      if (!TextUtils.equals(gson.toJson(mCopyedFiles), gson.toJson(mFiles))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Trim start and end positions handed to the clip editor and player; shared videos cap the end
   * at 60000.
   */
  protected int mStartPos;

  protected int mEndPos;

  protected int mScrollPos;

  /**
   * Set to 2 or 3 by the loading and capture paths shown; mode 2 selects async thumbnail loading.
   */
  protected int mVideoMode;

  protected boolean mFromTimelineCamera = false;

  @Override
  public void onSelectCloudPhotos(List<String> selectedCloudPhotos,
      ArrayList<String> selectedCloudPhotoNames) {

  }

  @Override
  public void onEditVideo(String oldVideoFile, int width, int height, long lastModified, int videoMode, String videoFilePath) {

  }

  @Override
  public void onSelectCloudVideo(String path) {

  }

  /**
   * The keyboard replaces the expression panel. The expression bar takes the keyboard height so
   * both panels match, and the switch bar goes back to its normal layout 50 ms later.
   */
  @Override
  public void onSoftKeyInputShow(int height) {
    mExpressionShow = false;
    setExpressionBarVisible(false);
    BTViewUtils.setViewVisible(mExpressionSwitchBar);
    mKeyboardShow = true;
    if (mExpression != null) {
      mExpression.updateExpressionBar(softKeyInputHelper.getSupportSoftInputHeight(this));
    }
    MyApplication.mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        resetSwitchBarLayout();
      }
    }, 50);
  }

  /**
   * If the switch asked for the expression panel, the bar is docked above it and the panel shown
   * 50 ms after the keyboard hides; otherwise the switch bar goes away.
   */
  @Override
  public void onSoftKeyInputHide() {
    mKeyboardShow = false;
    if (!mExpressionShow) {
      BTViewUtils.setViewGone(mExpressionSwitchBar);
    } else {
      MyApplication.mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          dockSwitchBarAboveExpression();

          setExpressionBarVisible(true);
        }
      }, 50);
    }
  }
}

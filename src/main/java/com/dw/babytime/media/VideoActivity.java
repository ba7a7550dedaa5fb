/*
 * Plays one video full screen and, when the video belongs to a baby's timeline activity, lets the
 * user share, favourite, delete, save or fetch the original file, or edit it through the camera
 * helper. onCreate reads the intent extras and builds one player, LollipopVideoPlayer or
 * VideoPlayer depending on API level, then forwards every lifecycle, key and result event to it.
 * The timeline item in actiListItem is rebuilt whenever the activity id may have changed: at
 * creation, after an edit, and on the "/acti/update" and "/acti/new" messages. The needUpdate flag
 * is set by the camera broadcast, by edit results and by edits, and is consumed by the
 * "/acti/update" handler. When babyId or activityId is zero, edits are not saved to any activity;
 * onBack returns them to the caller as result extras instead.
 */
package com.dw.babytime.media;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.timeline.AddShareRecorder;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.SlideOutHelper;
import com.dw.babytime.views.SlideOutLayout;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.BTMessageLooper;
import com.facebook.CallbackManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for the photo helper's edit results, the player's errors and overlay
 * actions, the "more" action bar's buttons, and the slide-to-dismiss layout's drag events.
 */
public class VideoActivity extends BaseActivity
        implements AddPhotoHelper.OnHelperResultListener, BaseVideoPlayer.OnVideoPlayErrorListener,
        ControllerOverlay.OnActionListener, VideoActionBar.OnVideoActionBarClickListener,
        SlideOutLayout.OnDragListener, SlideOutLayout.OnSlideOutListener{
    /**
     * Created once in onCreate as an anonymous subclass whose onCompletion finishes the activity
     * only when finishOnCompletion is set.
     */
    private BaseVideoPlayer videoPlayer;
    /**
     * Built lazily on the first onMore and reused afterwards; it stays null until the "more"
     * button is pressed.
     */
    private VideoActionBar actionBar;
    private View rootView;
    /**
     * Last view passed to onDrag; animateSlideOut animates only this view, and falls back to
     * finishing directly while it is null.
     */
    private View dragView;
    /**
     * Handed to the player's constructor as well, so the player may also change it; the activity
     * shows it again only when timeTextVisible is true.
     */
    private TextView editTextView;
    private CheckBox promptCheckBox;
    /**
     * Timeline view model for the current activity, or null when the activity or the baby cannot
     * be found; its first file item is treated as the video on screen.
     */
    private ActiListItem actiListItem;
    /**
     * Set to true at the end of onDestroy so that late "/acti/new" messages are ignored.
     */
    private boolean destroyed = false;

    /**
     * babyId and activityId come from the "bid" and "actId" extras; a zero in either makes
     * isMissingActivity true, which switches edits to result mode.
     */
    private long babyId;
    private long activityId;
    /**
     * Replaced by onEditVideo and by rollback results, so it always names the file currently
     * loaded.
     */
    private String localFilePath;
    /**
     * Keeps the launch value of localFilePath so onBack can tell whether an edit produced a
     * different file.
     */
    private String originalLocalFilePath;
    private String videoUrl;
    /**
     * videoWidth and videoHeight are written only by onEditVideo in result mode, and are returned
     * by onBack.
     */
    private int videoWidth;
    private int videoHeight;
    private final int defaultVideoWidth = 720;
    private final int defaultVideoHeight = 1280;

    /**
     * Date of the edited file, set by onEditVideo and returned by onBack as "filedate".
     */
    private long fileDate;
    private long fileLength;
    /**
     * Starts from the "duration" extra and is overwritten by onEditVideo; onBack returns whichever
     * value it holds last.
     */
    private int duration;
    /**
     * Set on back key-down and cleared on key-up. onBack runs only for a down/up pair in which the
     * player consumed neither event.
     */
    private boolean backPressed;
    private AddPhotoHelper photoHelper;

    /**
     * Height divided by width of the current video; 0 means it could not be measured. It is
     * refreshed only by updateVideoAspectRatio.
     */
    private float videoAspectRatio = 0.0f;

    /**
     * Built during construction on the main thread, so its messages and the rotation observer's
     * callbacks run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted one second after an error tip so the tip is visible before the screen
                // closes.
                case MESSAGE_NETWORK_ERROR_BACK:
                    finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private static final int MESSAGE_NETWORK_ERROR_BACK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade transition on entry; the matching exit animation is chosen in finishAfterSlideOut
        // when the user slides out.
        overridePendingTransition(R.anim.photo_gallery_fade_in,
                R.anim.photo_gallery_fade_out2);
        // Stops the screen from dimming while this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        photoHelper = new AddPhotoHelper();
        // Registers this activity as the helper's listener, which is how camera edits reach
        // onEditVideo.
        photoHelper.initHelper(this, false, this);

        pauseMusicService();
        destroyed = false;
        setContentView(R.layout.video_view);
        rootView = findViewById(R.id.root);
        Intent intent = getIntent();
        Uri videoUri = null;
        boolean downloadFile = false;
        boolean allowDelete = false;
        int overlayH = 0;
        int overlayW = 0;
        boolean viewOriVideo = false;
        boolean fromCommunity = false;
        boolean orFromEvent = false;
        boolean orFromIm = false;
        boolean viewVideoOnly = false;
        // All extras default to false or zero when absent; without an intent the video URI stays
        // null and only the field defaults apply.
        if (intent != null) {
            fromNewAct = intent.getBooleanExtra(KEY_FROM_NEWACT, false);
            needAlphaOut = intent.getBooleanExtra(KEY_NEED_ALPHA_OUT, false);
            // Standard MediaStore extra; the player receives its negation, and the onCompletion
            // overrides below close the screen only when it is true.
            finishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);
            localFilePath = intent.getStringExtra("local_file");
            videoUrl = intent.getStringExtra("video_url");
            downloadFile = intent.getBooleanExtra("download_file", false);
            fileLength = intent.getLongExtra("file_length", 0);
            activityId = intent.getLongExtra("actId", 0);
            babyId = intent.getLongExtra("bid", 0);
            viewOriVideo = intent.getBooleanExtra("view_ori_video", false);
            orFromEvent = intent.getBooleanExtra("from_event", false);
            orFromIm = intent.getBooleanExtra(KEY_FROM_IM, false);
            this.duration = intent.getIntExtra("duration", 0);
            fromCommunity = intent.getBooleanExtra("from_community", false);
            allowDelete = intent.getBooleanExtra("allow_delete", false);
            viewVideoOnly = intent.getBooleanExtra(KEY_VIEW_VIDEO_ONLY, false);
            overlayW = intent.getIntExtra(OVERLAY_W, 0);
            overlayH = intent.getIntExtra(OVERLAY_H, 0);
            videoUri = intent.getData();
        }
        // With missing ids the lookups simply fail, and buildActiListItem then returns null, so
        // actiListItem is null in result mode.
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        actiListItem = buildActiListItem(activity, baby);
        // Snapshot taken before any edit can change localFilePath.
        originalLocalFilePath = localFilePath;
        editTextView = (TextView)findViewById(R.id.tv_edit);
        // The layout reports drag progress through updateAlpha/onDrag/onRecover and dismissal
        // through slideOut.
        SlideOutLayout slideOutLayout = (SlideOutLayout)findViewById(R.id.video_content);
        slideOutLayout.setCanSlide(true);
        slideOutLayout.setListener(this);
        slideOutLayout.setDragListener(this);
        // Both branches pass identical arguments, including savedInstanceState so the player can
        // restore its own position after recreation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            videoPlayer = new LollipopVideoPlayer(rootView, this, videoUri, savedInstanceState,
                                                  !finishOnCompletion, localFilePath, downloadFile,
                                                  fileLength, overlayW, overlayH, editTextView, this) {
                @Override
                public void onCompletion() {
                    if (finishOnCompletion) {
                        VideoActivity.this.finish();
                    }
                }
            };
        }else {
            videoPlayer = new VideoPlayer(rootView, this, videoUri, savedInstanceState,
                                          !finishOnCompletion, localFilePath, downloadFile, fileLength,
                                          overlayW, overlayH, editTextView, this) {
                @Override
                public void onCompletion() {
                    if (finishOnCompletion) {
                        VideoActivity.this.finish();
                    }
                }
            };
        }

        // An explicit orientation extra is applied only when it differs from the current request,
        // which avoids a needless configuration change.
        if(intent != null && intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION)) {
            int orientation = intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, -1);
            if(orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
            }
        }
        videoPlayer.setVideoPlayErrorListener(this);
        // Created here but registered in onStart and unregistered in onStop. When the user turns
        // auto-rotate on, the orientation lock is cleared so the sensor takes over again.
        rotationObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                boolean enabled = isAutoRotateEnabled();
                videoPlayer.autoRotation(enabled);
                if(enabled){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                Log.d(TAG, "rotate " + (enabled ? "on" : "off"));
            }
        };
        // Delete is offered only for community or new-activity launches and only if the caller
        // also passed allow_delete; every other launch forces it off.
        if(fromCommunity || fromNewAct) {
            videoPlayer.allowDelete(allowDelete);
        } else {
            videoPlayer.allowDelete(false);
        }
        // Viewing the original file hides both the "more" button and the edit text.
        if(viewOriVideo){
            videoPlayer.setMoreBtnVisible(false);
            editTextView.setVisibility(View.GONE);
            timeTextVisible = false;
        }else{
            // The "more" menu needs a real activity, and is also hidden for event, IM, community
            // and view-only launches.
            if(isMissingActivity() || orFromEvent || orFromIm || fromCommunity || viewVideoOnly){
                videoPlayer.setMoreBtnVisible(false);
            }
            // This condition is the complement of the one above restricted to result mode; both
            // branches hide the edit text and clear timeTextVisible, so onRecover will not reshow
            // it unless the player changes it.
            if(isMissingActivity() && !orFromEvent && !orFromIm && !fromCommunity && !viewVideoOnly) {
                editTextView.setVisibility(View.GONE);
                timeTextVisible = false;
                editTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(videoPlayer != null) {
                            long curPos = videoPlayer.getCurPos();
                            // Nudges playback past the first second, e.g. at 400 ms it seeks to
                            // 1000 ms, while at 2500 ms nothing happens.
                            if(curPos < 1000) {
                                videoPlayer.seekManual(1000);
                            }
                        }
                    }
                });
            }else{
                timeTextVisible = false;
                editTextView.setVisibility(View.GONE);
            }
        }
        
        registerCameraReceiver();
        // Playback is still attempted without a network; this only warns the user.
        if(!BTNetWorkUtils.networkIsAvailable(this)){
            CommonUI.showTipInfo(this, R.string.err_network);
        }
    }

    // Tall videos (and all players on Lollipop and later) keep the edit text above the time bar.
    private void updateEditTextLayout(){
        if(editTextView == null){
            return;
        }
        boolean aboveTimeBar = false;
        // For example 1280 / 720 = 1.78 counts as tall, while 720 / 1280 = 0.56 is placed just
        // above the bottom edge on pre-Lollipop devices.
        if(videoAspectRatio > 1.5f){
            aboveTimeBar = true;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            aboveTimeBar = true;
        }
        // Keeps any existing params so rules set by the layout file survive; the view is pinned to
        // the bottom-left of video_content.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)editTextView.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video_content);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.video_content);
        int margin = getResources().getDimensionPixelSize(R.dimen.video_timebar_margin);
        if(aboveTimeBar){
            // For example, a 120 px time bar and a 16 px margin give a bottom margin of 136 px.
            layoutParams.bottomMargin = videoPlayer.getTimeBarHeight() + margin;
        }else{
            layoutParams.bottomMargin = margin;
        }
        editTextView.setLayoutParams(layoutParams);
    }

    /**
     * Called after an edit in result mode, so the layout follows the new file's shape.
     */
    private void updateVideoAspectRatio(){
        videoAspectRatio = getVideoAspectRatio();
        updateEditTextLayout();
    }

    // Height divided by width of the local file, or of the url if there is no local file.
    private float getVideoAspectRatio(){
        int width;
        int height;
        if(!TextUtils.isEmpty(localFilePath)){
            // MediaPlayer.create returns null when the source cannot be opened, so an unreadable
            // file yields 0. The temporary player is released as soon as its size is read.
            MediaPlayer player = MediaPlayer.create(this, Uri.parse(localFilePath));
            if(player == null){
                return 0.0f;
            }
            width = player.getVideoWidth();
            height = player.getVideoHeight();
            player.release();
        }else{
            if(TextUtils.isEmpty(videoUrl)){
                return 0.0f;
            }
            MediaPlayer player = MediaPlayer.create(this, Uri.parse(videoUrl));
            if(player == null){
                return 0.0f;
            }
            width = player.getVideoWidth();
            height = player.getVideoHeight();
            player.release();
        }
        // A 720x1280 portrait clip gives 1280 / 720 = 1.78.
        return (float)height / width;
    }

    /**
     * Only the value 1 counts as enabled; a missing setting leaves value at 0, which reads as
     * disabled.
     */
    private boolean isAutoRotateEnabled(){
        boolean enabled = false;
        int value = 0;
        try {
            value = Settings.System.getInt(getContentResolver(),
                                           Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (value == 1) {
            enabled = true;
        } else {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Result mode: the video is not attached to a stored activity, so edits are handed back to the
     * caller instead.
     */
    private boolean isMissingActivity(){
        return activityId == 0 || babyId == 0;
    }

    @Override
    public void onStart() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Requests transient focus with no listener, so other audio pauses; onStop abandons it.
        audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT );
        super.onStart();
        // Paired with the unregister in onStop. Changes made while stopped are not observed, so
        // the current setting is pushed to the player right after registering.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(
                Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);
        boolean enabled = isAutoRotateEnabled();
        videoPlayer.autoRotation(enabled);
    }

    @Override
    public void onStop() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        super.onStop();
        // Must mirror onStart so the observer is never registered twice across stop/start cycles.
        getContentResolver().unregisterContentObserver(rotationObserver);
    }

    @Override
    public void onPause() {
        // The player pauses before the activity does, so playback stops as soon as the screen
        // loses focus.
        videoPlayer.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        videoPlayer.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The player writes its own state here; onCreate passes the bundle back to the new
        // player's constructor.
        videoPlayer.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Tear-down order: helper, then player, then the destroyed flag, and finally the camera
        // receiver registered in onCreate.
        if(photoHelper!=null){
            photoHelper.unInitHelper();
        }
        videoPlayer.onDestroy();
        super.onDestroy();
        destroyed = true;
        unregisterCameraReceiver();
    }

    /**
     * Records back key-down for the matching key-up, then falls through to the default handling.
     */
    private boolean isBackKeyCheckNeeded(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleBackKeyPressed(int keyCode, KeyEvent event) {
        // Acts only when the key-down was recorded; clearing the flag first stops a stray key-up
        // from triggering onBack twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player gets each key first; if it consumes the back key-down, the press is not
        // recorded and the key-up does nothing here.
        return  videoPlayer.onKeyDown(keyCode, event) || isBackKeyCheckNeeded(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown: the player's key-up handling wins over the back check.
        return videoPlayer.onKeyUp(keyCode, event) || handleBackKeyPressed(keyCode, event);
    }

    @Override
    public void onBack() {
        // Reports only in result mode and only when an edit replaced the file. For example, a
        // launch with "a.mp4" edited into "b.mp4" returns RESULT_OK with filename "b.mp4" and the
        // edited size, date and duration; otherwise no result is set.
        if (isMissingActivity() && !TextUtils.isEmpty(localFilePath)) {
            if (!localFilePath.equals(originalLocalFilePath)) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("filename", localFilePath);
                resultIntent.putExtra("filedate", fileDate);
                resultIntent.putExtra("width", videoWidth);
                resultIntent.putExtra("height", videoHeight);
                resultIntent.putExtra("duration", duration);
                setResult(RESULT_OK, resultIntent);
            }
        }
        finish();
    }

    @Override
    public void onRotate() {
        // Any request other than landscape, including unspecified, switches to landscape, so the
        // first press from a sensor-driven screen always goes landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onVideoPlayError(final int errorType, int errorCode) {
        // The player may report from another thread, so the UI work is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BTNetWorkUtils.networkIsAvailable(VideoActivity.this)) {
                    // With a network, an unknown media error offers the error dialog or the
                    // external player and keeps the screen open. Any other error shows a tip and
                    // closes after one second, as a lost network does.
                    if (errorType == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        showPlayErrorDialog();
                    } else {
                        CommonUI.showTipInfo(VideoActivity.this, R.string.err_unknown);
                        handler.sendEmptyMessageDelayed(MESSAGE_NETWORK_ERROR_BACK, 1000);
                    }
                } else {
                    CommonUI.showTipInfo(VideoActivity.this, R.string.err_network);
                    handler.sendEmptyMessageDelayed(MESSAGE_NETWORK_ERROR_BACK, 1000);
                }
            }
        });
    }

    /**
     * Guards against stacking dialogs when the player reports several errors; it is never reset,
     * so the dialog appears at most once per screen.
     */
    private boolean errorDialogShown = false;

    private void showPlayErrorDialog() {
        if (errorDialogShown) {
            return;
        }
        errorDialogShown = true;
        final SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        // The checkbox stores its inverse, so ticking it turns the prompt off, and later errors go
        // straight to the external player.
        if (settingSp.isPromptInVideoError()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View videoErrorView = inflater.inflate(R.layout.custom_video_play_error_dialog, null);
            promptCheckBox = (CheckBox)videoErrorView.findViewById(R.id.cb_isShow);
            promptCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settingSp.setPromptInVideoError(!isChecked);
                        }
                    }
            );
            BTDialogV2.showCommonDialog(this, R.string.str_prompt, 0, videoErrorView, false,
                    R.string.str_ok, 0, new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Only OK hands the video over; the negative callback leaves the
                            // screen as it is.
                            openWithExternalPlayer();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        } else {
            openWithExternalPlayer();
        }
    }

    private void openWithExternalPlayer() {
        // Nothing to hand over when there is neither a local path nor a url.
        if (TextUtils.isEmpty(localFilePath) && TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = null;
        try {
            // new File(null) throws, so a missing local path leaves file null and falls through to
            // the url branch.
            file = new File(localFilePath);
        } catch (Exception e) {
        }
        String mineType;
        Uri uri;
        // An existing local file is preferred over the url; the MIME type is guessed from
        // whichever path is used.
        if (file == null || !file.exists()) {
            if(!TextUtils.isEmpty(videoUrl)){
                uri = Uri.parse(videoUrl);
                mineType = BTFileUtils.getMimeType(videoUrl);
            }else{
                return;
            }
        } else {
            uri = Uri.fromFile(new File(localFilePath));
            mineType = BTFileUtils.getMimeType(localFilePath);
        }
        intent.setDataAndType(uri, mineType);
        // Needed because the viewer may run in another task; the screen finishes only if
        // startActivity succeeded, and stays open when no app can play the video.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            this.finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateAlpha(int alpha){
        if(rootView == null){
            return;
        }
        Drawable background = rootView.getBackground();
        if(background ==null){
            return;
        }
        // mutate() keeps the alpha change from affecting other views that share the same drawable
        // state; drag progress fades only this background.
        background.mutate().setAlpha(alpha);
    }

    @Override
    public void slideOut(){
        // With needAlphaOut the screen finishes at once and notifies the opener through the
        // message sent in finishAfterSlideOut; otherwise the dragged view is animated away first.
        if(needAlphaOut){
            finishAfterSlideOut();
        }else{
            animateSlideOut();
        }
    }

    @Override
    public void onMore() {
        // The activity is looked up again on each press, so permissions, favourite state and the
        // original-file option reflect the latest data.
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
        boolean allowDel = isAllowActivityDel(activity);
        boolean allowFav = isAllowActivityFavor(activity);
        ActivityItem item = activity != null ? Utils.getActiItem(activity.getItemList(), IActivity.ITEM_TYPE_VIDEO) : null;
        FileData fileData = FileDataUtils.createFileData(item != null ? item.getData() : null);
        if (actionBar == null) {
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            int babyRight = Utils.getBabyRight(baby);
            // The created flag is true only when Utils.getBabyRight returns 1 or 0; it is fixed
            // when the bar is first built.
            boolean created = babyRight == 1 || babyRight == 0;
            actionBar = new VideoActionBar(this, rootView, created);
            actionBar.updateViewByVideo();
            actionBar.setListener(this);
            actionBar.setOnShowActionBarListener(new VideoActionBar.OnShowActionBarListener() {
                @Override
                public void onShow() {
                }

                @Override
                public void onHide() {
                    // Hiding the action bar brings the time bar back, the reverse of the
                    // transition started below.
                    if (videoPlayer != null) {
                        videoPlayer.showTimeBar();
                    }
                }
            });
        }
        actionBar.setDeleteTvVisible(allowDel);
        actionBar.setFavorBtnVisible(allowFav);
        boolean hasOriginFile = hasOriginalFile(fileData);
        actionBar.setEditTvVisible(false);
        // The original-file option needs both delete permission and an original file on record.
        boolean showOri = allowDel && hasOriginFile;
        actionBar.setOriginalTvVisible(showOri, true);
        if (allowFav) {
            actionBar.setFavorBtnState(isCurrentFavorite());
        }
        actionBar.setShareVisible(activity != null);
        // When the time bar is showing it is animated into the action bar; otherwise the bar
        // simply appears.
        if(videoPlayer != null && videoPlayer.isTimeBarvisible()) {
            videoPlayer.startTimeBarAnimation(actionBar);
        } else {
            actionBar.showActionBar();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The two favourite families ("/acti" and "/litclass/acti") are handled the same way: a
        // tip on success, otherwise the server's error text, falling back to the code in arg1.
        registerMessageReceiver("/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(VideoActivity.this, R.string.favorite_add);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(VideoActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(VideoActivity.this, R.string.favorite_remove);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(VideoActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(VideoActivity.this, R.string.favorite_add);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(VideoActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(VideoActivity.this, R.string.favorite_remove);
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(VideoActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Delete replies close the wait dialog opened by deleteCurrentFile; success closes the
        // screen because the video no longer exists.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    finish();
                } else {
                    CommonUI.showError(VideoActivity.this, msg.arg1);
                }
            }
        });

        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    finish();
                } else {
                    CommonUI.showError(VideoActivity.this, msg.arg1);
                }
            }
        });

        // Also closes the wait dialog opened after a rollback edit.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // With needUpdate set, this update came from this screen's own edit, so the
                    // screen rebinds to the returned activity id for the same baby. Without it,
                    // the update came from elsewhere, and the screen closes.
                    if(needUpdate){
                        Bundle bd = msg.getData();
                        long bid = bd.getLong("bid", 0);
                        if(bid == babyId){
                            activityId = bd.getLong("actid", 0);
                            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                            actiListItem = buildActiListItem(activity, baby);
                        }
                    }else{
                        finish();
                    }
                } else {
                    CommonUI.showError(VideoActivity.this, msg.arg1);
                }
                // Cleared on every reply, success or error, so each edit consumes at most one
                // update.
                needUpdate = false;
            }
        });

        // A new activity for this baby replaces the current id, so later actions target it.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                if (isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    long bid = bd.getLong("bid", 0);
                    if (bid == babyId) {
                        activityId = bd.getLong("actid", 0);
                        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                        actiListItem = buildActiListItem(activity, baby);
                    }
                }
            }
        });
    }

    @Override
    public void onVideoAction(int action) {
        // While the file item is still local, every action is refused with a tip.
        if (isCurrentUploading()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
        } else {
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
            BTEngine.singleton().getBabyMgr().getBaby(babyId);
            String shareUrl = Utils.getActiUrl(activity);
            switch (action) {
                case VideoActionBar.ACTION_FACEBOOK:
                    // The callback manager is created once and reused; onActivityResult forwards
                    // share results to it.
                    if (callbackManager == null) {
                        callbackManager = CallbackManager.Factory.create();
                    }
                    BTEngine.singleton().getAgencySNS().shareLinkToFacebook(this, shareUrl, callbackManager);
                    LogEngine.singleton().logEvent("Click Share Acti Facebook");
                    break;
                case VideoActionBar.ACTION_MESSENGER:
                    if (callbackManager == null) {
                        callbackManager = CallbackManager.Factory.create();
                    }
                    BTEngine.singleton().getAgencySNS().shareLinkToMessenger(this, shareUrl, callbackManager);
                    LogEngine.singleton().logEvent("Click Share Acti Messenger");
                    break;
                case VideoActionBar.ACTION_WHATSAPP:
                    BTEngine.singleton().getAgencySNS().shareLinkToWhatsApp(this, activity, shareUrl);
                    LogEngine.singleton().logEvent("Click Share Acti WhatsApp");
                    break;
                case VideoActionBar.ACTION_DELETE:
                    showDeleteConfirm();
                    break;
                case VideoActionBar.ACTION_FAVOR:
                    toggleFavor();
                    break;
                case VideoActionBar.ACTION_SAVE:
                    // Saves from the timeline file item when there is one, otherwise from the
                    // launch path and url.
                    FileItem item = currentFileItem();
                    if(item != null) {
                        saveVideo(item.local, item.fileData);
                    }else{
                        saveVideo(localFilePath, videoUrl);
                    }
                    break;
                case VideoActionBar.ACTION_ORIGINAL_PHOTO:
                case VideoActionBar.ACTION_ORIGINAL_VIDEO:
                    FileData fileData = currentFileData();
                    // Asks the helper for the original file by fid and secret; both original-photo
                    // and original-video actions take this path.
                    if (fileData != null && photoHelper != null) {
                        photoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(), babyId, activityId, true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_WAITING) {
            // The waiting dialog cannot be dismissed by the user; it closes only through
            // hideWaitDialog.
            dialog.setCancelable(false);
        }
    }

    @Override
    public void hideWaitDialog() {
        try {
            // dismissDialog throws IllegalArgumentException when the dialog was never shown, which
            // is expected when a reply arrives without a pending request.
            dismissDialog(DIALOG_WAITING);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void showWaitDialog() {
        try {
            showDialog(DIALOG_WAITING);
        } catch (Exception e) {
        }
    }

    private void showDeleteConfirm() {
        // The prompt text is built by CommonUI from the ids; confirming runs deleteCurrentFile.
        String fileDelPrompt = CommonUI.getDeleteActPrompt(this, babyId, activityId, 2);
        BTDialogV2.showCommonDialog(
                this,
                getResources().getString(R.string.str_prompt),
                fileDelPrompt,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteCurrentFile();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void finishAfterSlideOut(){
        // onBack sets any pending result before the exit animation is overridden.
        onBack();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
        // The message is sent only on the needAlphaOut path; the animated path reaches here with
        // the flag false.
        if(needAlphaOut){
            BTEngine.singleton().getMessageLooper().sendMessage("key_slide_out_from_video", Message.obtain());
        }
    }

    private void animateSlideOut(){
        // Animates only with a dragged view and a recorded touch point, where positive coordinates
        // mean recorded.
        if(dragView != null && SlideOutHelper.touchX > 0 && SlideOutHelper.touchY > 0){
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    finishAfterSlideOut();
                    // Resetting to -1 stops a stale touch point from being reused by the next
                    // slide-out.
                    SlideOutHelper.touchX = -1.0f;
                    SlideOutHelper.touchY = -1.0f;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    finishAfterSlideOut();
                    SlideOutHelper.touchX = -1.0f;
                    SlideOutHelper.touchY = -1.0f;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            };
            // The background is cleared first so only the dragged view is seen moving out.
            updateAlpha(0);
            SlideOutHelper.animSlideOut(dragView, listener);
        }else{
            finishAfterSlideOut();
        }
    }

    private void deleteCurrentFile() {
        FileItem item = currentFileItem();
        if (item != null && item.fileData != null) {
            // The wait dialog opens only when a request was actually sent; one of the delete
            // replies closes it.
            if (deleteOrUpdatePhotoActivity((FileData) item.fileData, babyId, activityId, false)) {
                showWaitDialog();
            }
        }
    }

    private void toggleFavor() {
        // Reads the current state from the activity manager, so each press flips whatever is
        // stored.
        if (isCurrentFavorite()) {
            removeFavor();
        } else {
            addFavor();
        }
    }

    private void addFavor() {
        // Uses the activity's time as the favourite timestamp, or 0 when it is unknown.
        long ts = 0;
        if(actiListItem != null && actiListItem.time != null) {
            ts = actiListItem.time.getTime();
        }
        BTEngine.singleton().getActivityMgr().addFavorFiles(babyId, activityId, currentFileId(), ts);
    }

    private void removeFavor() {
        BTEngine.singleton().getActivityMgr().deleteFavorFiles(babyId, activityId, currentFileId());
    }

    private long currentFileId() {
        FileItem item = currentFileItem();
        // 0 when there is no timeline item, e.g. in result mode.
        return item != null ? item.id : 0;
    }

    private boolean isCurrentFavorite() {
        return BTEngine.singleton().getActivityMgr().isFavor(babyId, activityId, currentFileId());
    }

    private boolean isCurrentUploading() {
        FileItem item = currentFileItem();
        // A local item has not finished uploading yet, so actions on it are blocked.
        return item != null && item.local;
    }

    private FileItem currentFileItem() {
        // Only the first file item is used; this screen shows one video per activity.
        if (actiListItem != null && actiListItem.fileItemList != null && !actiListItem.fileItemList.isEmpty()) {
            return actiListItem.fileItemList.get(0);
        }
        return null;
    }

    private FileData currentFileData() {
        FileItem item = currentFileItem();
        return item != null ? (FileData) item.fileData : null;
    }

    private ActiListItem buildActiListItem(Activity activity, BabyData baby) {
        // Returns null unless both the activity and the baby were found.
        if (activity != null && baby != null) {
            ActiListItem item = new ActiListItem(this, baby, activity, 0);
            FileItem fileItem = item.fileItemList != null && !item.fileItemList.isEmpty() ?
                    item.fileItemList.get(0) : null;
            // Fills fileData from the raw data when it is missing, choosing the local or remote
            // format by the local flag, so later code can cast item.fileData to FileData.
            if (fileItem != null && fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            return item;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback manager and the helper see every result before this screen's own request
        // codes are checked.
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_CAMERA_VIDEO_EDIT_ROLL_BACK:
                if (data != null) {
                    // The edited FileData is carried under "filedate"; a null width or height
                    // becomes 0.
                    FileData fileData = (FileData) data.getSerializableExtra("filedate");
                    if(photoHelper!=null){
                        needUpdate = photoHelper.editActivityFromRollBack(fileData, babyId, activityId, 0, true, false);
                    }
                    int width = 0;
                    int height = 0;
                    if (fileData != null) {
                        width = fileData.getWidth() == null ? 0 : fileData.getWidth();
                        height = fileData.getHeight() == null ? 0 : fileData.getHeight();
                    }
                    // Reloads the player from the new file: a local copy if it exists, otherwise
                    // the url with the local path. The wait dialog is closed by the "/acti/update"
                    // reply.
                    if (needUpdate) {
                        String[] objStr = ImageUrlUtil.getFileUrl(fileData);
                        if (objStr != null) {
                            videoUrl = objStr[0];
                            localFilePath = objStr[1];
                        }
                        if (BTFileUtils.isFileExist(localFilePath)) {
                            if(videoPlayer != null) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    videoPlayer.setLocalFile(localFilePath, width, height);
                                }else {
                                    videoPlayer.setLocalFile(localFilePath);
                                }
                            }
                        } else {
                            if(videoPlayer != null) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    videoPlayer.setVideoUri(localFilePath, videoUrl, width, height);
                                }else {
                                    videoPlayer.setVideoUri(localFilePath, videoUrl);
                                }
                            }
                        }
                        showWaitDialog();
                    }
                }
                break;
            case REQUEST_SHARE_EDIT:
                // Share editing continues only on RESULT_OK; the chosen baby id comes back under
                // "bid", defaulting to 0.
                if (resultCode != RESULT_OK) return;
                long bid = 0;
                if (data != null) {
                    bid = data.getLongExtra("bid", 0);
                }
                Intent i = new Intent(this, AddShareRecorder.class);
                i.putExtra(KEY_FROM_ACT_SHARE, true);
                i.putExtra("bid", bid);
                i.putExtra("timeline_share_type", 2);
                i.putExtra("itemId", currentFileId());
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                if (activity != null) {
                    i.putExtra("activity_content", activity);
                }
                startActivityForResult(i, REQUEST_SHARE_EDIT_CHILD);
                break;
            case REQUEST_SHARE_EDIT_CHILD:
                // The second step of sharing reports success only when the recorder returned
                // RESULT_OK.
                if (resultCode != RESULT_OK) return;
                CommonUI.showTipInfo(this, R.string.str_share_succeed);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both overlays are hidden on rotation or other configuration changes.
        if(actionBar != null) {
            actionBar.hideActionBar();
        }
        if(videoPlayer != null) {
            videoPlayer.hideByConfigChanged();
        }
    }

    /**
     * Only sets needUpdate; the "/acti/update" handler decides what that means.
     */
    public class BCameraReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_EDIT_FROM_BCAMERA.equals(intent.getAction())) {
                needUpdate = true;
            }
        }
    }

    @Override
    public void onEditVideo(String fileName, int width, int height, long date, int duration, String originalFilePath) {
        // In result mode the edit is only kept in fields for onBack and shown in the player, and
        // the layout follows the new aspect ratio.
        if(isMissingActivity()){
            videoWidth = width;
            videoHeight = height;
            fileDate = date;
            localFilePath = fileName;
            this.duration = duration;
            if(videoPlayer != null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    videoPlayer.setLocalFile(fileName, width, height);
                }else {
                    videoPlayer.setLocalFile(fileName);
                }
            }
            updateVideoAspectRatio();
        }else{
            // Otherwise the helper applies the edit to the stored activity; when it reports a
            // change, the item is rebuilt and the player reloaded with the edited file.
            needUpdate = photoHelper.editActivityFromBCamera(fileName, width, height, date, originalFilePath, true, false);
            Utils.sendActUpdateAfterBCamera(babyId, activityId);
            if(needUpdate){
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, activityId);
                BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                actiListItem = buildActiListItem(activity, baby);
                if(videoPlayer != null){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        videoPlayer.setLocalFile(fileName, width, height);
                    }else {
                        videoPlayer.setLocalFile(fileName);
                    }
                }
            }
        }
    }

    /**
     * The remaining helper callbacks are left empty; this screen reacts only to video edits.
     */
    @Override
    public void onCaptureVideo(String fileName, Uri fileuri, int width, int height, long date, int duration, int
            needSave, int photoW, int photoH, int q, int isVertical, int colorID) {

    }

    @Override
    public void onSelectPhoto(String filename, long fileDate, boolean needSave) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> filenames, long[] fileDates, int[] width, int[] height, long[] videoDurations) {

    }

    @Override
    public void onSelectPhotoList(ArrayList<String> filenames, long[] fileDates, int[] width, int[] height, boolean longPic, int from) {

    }

    @Override
    public void onEditPhoto(String filename, String oriFileName) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> fidList, ArrayList<String> coverList) {

    }

    @Override
    public void onSelectCloudVideo(String videoUrl) {}

    /**
     * Set by the camera broadcast, by rollback results and by edits; read and reset by the
     * "/acti/update" handler.
     */
    private boolean needUpdate = false;
    /**
     * Gate for onRecover; onCreate sets it false on every path.
     */
    private boolean timeTextVisible = false;
    /**
     * From KEY_NEED_ALPHA_OUT; chooses between finishing at once and animating the slide-out.
     */
    private boolean needAlphaOut = false;
    /**
     * From KEY_FROM_NEWACT; allows delete and adds KEY_DELETE to the delete result.
     */
    private boolean fromNewAct = false;


    private BCameraReceiver cameraReceiver;
    /**
     * Registered in onStart and unregistered in onStop.
     */
    private ContentObserver rotationObserver;
    /**
     * Created on the first share and reused; it stays null if nothing is shared.
     */
    private CallbackManager callbackManager;
    private boolean finishOnCompletion;

    private void registerCameraReceiver(){
        // Registration failures are swallowed, so the screen still plays without edit
        // notifications.
        try {
            cameraReceiver = new BCameraReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_EDIT_FROM_BCAMERA);
            registerReceiver(cameraReceiver, filter);
        }catch(Exception e){
        }
    }

    private void unregisterCameraReceiver(){
        if(cameraReceiver != null){
            // Nulling the field makes a second call do nothing.
            unregisterReceiver(cameraReceiver);
            cameraReceiver = null;
        }
    }

    @Override
    public void onDelete() {
        // The screen does not delete anything itself: confirming reports RESULT_OK, with
        // KEY_DELETE set for new-activity launches, and the caller removes the video.
        BTDialogV2.showCommonDialog(this, R.string.str_prompt, R.string.str_video_delete_tip, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (fromNewAct) {
                            Intent outData = new Intent();
                            outData.putExtra(KEY_DELETE, true);
                            setResult(RESULT_OK, outData);
                        }else {
                            setResult(RESULT_OK);
                        }
                        VideoActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onDrag(View view){
        // During a drag the controls and edit text are hidden, and the view is remembered for the
        // slide-out animation.
        if(videoPlayer != null){
            videoPlayer.hideController();
        }
        if(editTextView != null){
            editTextView.setVisibility(View.GONE);
        }
        dragView = view;
    }

    @Override
    public void onRecover(){
        if(videoPlayer != null){
            videoPlayer.showController();
        }
        // The controller always comes back; the edit text returns only if timeTextVisible allows
        // it.
        if(editTextView != null && timeTextVisible){
            editTextView.setVisibility(View.VISIBLE);
        }
    }

    private static final String TAG = "VideoActivity";

    /**
     * Managed dialog id used by showDialog, dismissDialog and onPrepareDialog.
     */
    private static final int DIALOG_WAITING = 256;

    private static final int REQUEST_CAMERA_VIDEO_EDIT_ROLL_BACK = 136;

    /**
     * Broadcast action that BCameraReceiver listens for.
     */
    private static final String ACTION_EDIT_FROM_BCAMERA = "edit_from_bcamera";
    private static final String KEY_FROM_NEWACT = "from_new_act";
    private static final String KEY_DELETE = "delete";
    private static final String KEY_NEED_ALPHA_OUT = "need_alpha_out";
    private static final String KEY_FROM_IM = "from_im";
    private static final String KEY_VIEW_VIDEO_ONLY = "view_video_only";
    /**
     * Overlay size is read from the "width" and "height" keys, the same keys onBack writes for the
     * edited video's size.
     */
    private static final String OVERLAY_W = "width";
    private static final String OVERLAY_H = "height";

    /**
     * REQUEST_SHARE_EDIT is the first step of sharing and leads to REQUEST_SHARE_EDIT_CHILD, the
     * recorder screen.
     */
    private static final int REQUEST_SHARE_EDIT = 186;
    private static final int REQUEST_SHARE_EDIT_CHILD = 187;
    private static final String KEY_FROM_ACT_SHARE = "from_activity_share";
}

/*
 * Runs a full-screen camera for shooting a batch of photos or recording a video in several
 * segments, then hands the files back through the activity result. Startup picks a back or front
 * camera id and matching picture, preview and video sizes, lays out the preview and bars for that
 * aspect ratio, and opens the camera once permissions allow. Saved photos come back through a
 * callback that posts to a weakly held handler. Recorded segments collect in videoPaths and are
 * joined on a worker thread into one file, which is then added to the media store.
 */
package com.dw.babytime.media.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.media.BTLocationMgr;
import com.dw.babytime.media.CameraHolder;
import com.dw.babytime.media.largeview.DeleteLargeViewActivity;
import com.dw.babytime.permission.PermissionObj;
import com.dw.babytime.permission.PermissionTool;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.BtimeSwitcher;
import com.dw.babytime.util.Utils;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.qbb_camera.ICameraStatusCallback;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.IFocusCallback;
import com.dw.btime.qbb_camera.IRecordCallback;
import com.dw.btime.qbb_camera.compat.CameraCompat;
import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.ScreenUtils;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Class-level suppression covers the deprecated platform calls used throughout, such as
 * getResources().getColor and the system UI visibility flags.
 */
@SuppressWarnings("deprecation")
public class CameraCompatActivity extends BaseActivity {

    /**
     * Request code for the camera request made when switching to photo mode;
     * onPermissionsAllGranted finishes that switch, and onPermissionsDenied may close the screen
     * for it.
     */
    public static final int REQUEST_CODE_CAPTURE = 35;
    /**
     * Request code for the camera-plus-microphone request made when switching to video mode; on
     * success onPermissionsAllGranted applies the video preview size and video mode.
     */
    public static final int REQUEST_CODE_VIDEO = 51;

    /**
     * Values for the "type" extra: initIntent sets videoMode only when the extra equals
     * LAUNCH_TYPE_VIDEO, so any other number opens in photo mode.
     */
    public static final int LAUNCH_TYPE_PHOTO = 0;
    public static final int LAUNCH_TYPE_VIDEO = 1;

    /**
     * Request code for DeleteLargeViewActivity, whose result replaces photoPaths with the list it
     * returns and may finish this screen when its call_next flag is set.
     */
    private static final int REQUEST_CODE_MEDIA_LIST = 40;
    /**
     * Only checked in onActivityResult, where an OK result closes this screen with the result code
     * 255.
     */
    private static final int REQUEST_CODE_SLIDE_HELPER_KIKA = 65535;
    /**
     * Request code for the launch-time permission request from onResume; grants for it are acted
     * on only while awaitingPermission is true.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 65503;

    //传入参数
    private boolean multiSelect = true;
    /**
     * Whether the user may switch between photo and video; initIntent defaults it to false when
     * the extra is missing, and when false the mode labels and switch are hidden and flings are
     * ignored.
     */
    private boolean canChangeType = true;
    /**
     * Upper bound on photos in one session, checked in takePhoto before shooting and again in
     * captureCallback, which deletes a saved file beyond the limit; initIntent defaults it to 20.
     */
    private int maxPhotos;
    /**
     * Recording budget in milliseconds across all segments (180000 by default from initIntent);
     * shootView, the record timer text and the per-frame check all stop at this value.
     */
    private int maxDuration = 0;
    /**
     * Current mode; it is also written to the saved state so a recreated activity reopens in the
     * same mode.
     */
    private boolean videoMode = false;

    /**
     * Which side is active; switchCamera flips it only after an id for the other side has been
     * found.
     */
    private boolean backCamera = true;
    /**
     * Video frame size chosen by detectCameraId; it is written into recorderConfig and used as a
     * fallback when the merged file's media info reports no size.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Picture and preview sizes chosen by detectCameraId for photo mode; they are applied to
     * cameraCompat whenever photo mode is entered or the camera opens in photo mode.
     */
    private int photoPictureWidth;
    private int photoPictureHeight;
    /**
     * Preview size chosen by detectCameraId for video mode, applied on every switch into video
     * mode.
     */
    private int videoPreviewWidth;
    private int videoPreviewHeight;
    private int photoPreviewWidth;
    private int photoPreviewHeight;
    /**
     * Busy flags that gate user actions: capturing blocks a second shot and delivering the result,
     * recording blocks camera and mode switches, and merging blocks mode switches and a second
     * merge.
     */
    private boolean recording;
    private boolean capturing;
    private boolean merging;
    /**
     * Epoch milliseconds at which prepareVideoFile named the merged output; it feeds the merge
     * date string and is returned as filedate.
     */
    private long captureTime;
    /**
     * Milliseconds recorded so far across all segments, read back from shootView; no new segment
     * starts once it reaches maxDuration.
     */
    private long recordedTime = 0;
    /**
     * Camera ids cached by detectCameraId and saved with the instance state; once an id is cached,
     * detectCameraId returns it rather than caching a different one.
     */
    private String backCameraId;
    private String frontCameraId;
    /**
     * Only the first onResume asks for permissions; awaitingPermission marks that request so the
     * grant callbacks open the camera for it.
     */
    private boolean firstResume = true;
    private boolean awaitingPermission = false;
    /**
     * Limits the rationale dialog to one showing per request round; switchMode resets it before
     * asking again.
     */
    private boolean rationaleShown = false;
    /**
     * Rotation in degrees for the segment being recorded, computed in startVideoRecording from the
     * device orientation and stored per segment in videoOrientations.
     */
    private int videoRotation = 90;
    /**
     * When true, photos still held at destroy time are deleted; finishWithResult clears it so they
     * are sent to the media scanner instead.
     */
    private boolean deleteOnExit = true;

    //视频的录制参数
    private String videoFilePath;
    /**
     * Requested video bitrate in bits per second (2560000 by default); detectCameraId uses it
     * unchanged for 16:9 video and halves it for 4:3.
     */
    private int recordBitrate;
    /**
     * Set by detectCameraId: 1 when 16:9 sizes were found and 2 when 4:3 sizes were used;
     * layoutPreview treats 2 as the 4:3 layout.
     */
    private int photoRatioMode = 1;
    /**
     * Same encoding for video mode; a 2 here makes layoutPreview use the 4:3 frame while in video
     * mode.
     */
    private int videoRatioMode = 1;//默认16:9

    //从时间轴过来
    private boolean fromTimelineOrAlbum;
    //是否怀孕记录进入相机
    private boolean fromPregnant;
    //单张拍照后是否预览
    private boolean singlePreview;

    //屏幕高宽
    private int screenWidth;
    /**
     * Taken from BTScreenUtils.getRealScreenHeight in onCreate; layoutPreview and detectCameraId
     * derive the screen's height-to-width ratio from it and screenWidth.
     */
    private int screenHeight;
    //闪关灯
    private boolean flashOn;
    //是否点击删除标记
    private boolean removeMode;
    //进度条控制拍摄时间
    private ShootView shootView;
    //相机
    private CameraCompat cameraCompat;
    /**
     * Id last handed to openCamera; openCamera skips a repeat open of this id, so onStop clears it
     * to allow the next resume to reopen.
     */
    private String currentCameraId;

    //当前拍摄视频路径
    private String currentVideoPath;
    /**
     * Permissions still missing; null means nothing is left to request, which is how onResume
     * decides whether it can open the camera straight away.
     */
    private List<PermissionObj> permissions;
    private PermissionObj cameraPermission;
    private PermissionObj audioPermission;

    private BroadcastReceiver localReceiver;
    // 摄像机预览的尺寸
    private static final float ASPECT_RATION_16_9 = 16 / 9F;
    private static final float ASPECT_RATION_4_3 = 4 / 3F;
    /**
     * Ratio tolerances for CameraHelper.findNestedSize: the 16:9 photo search allows 0.05, every
     * other search uses 0.
     */
    private static final float ASPECT_RATION_16_9_MIN = 0.05F;
    private static final float ASPECT_RATION_DEFAULT_MIN = 0F;

    //位置定位管理
    private BTLocationMgr locationMgr;
    //方向感应器
    private OrientationEventListener orientationListener;
    /**
     * Device orientation in degrees as rounded by CameraHelper.roundOrientation; it goes to photo
     * saving, segment rotation and the rotation of the bars.
     */
    private int deviceOrientation;

    //用户划屏 捏合
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    //是否摄像头是否打开
    private boolean cameraOpened;

    //路径
    private ArrayList<String> photoPaths = new ArrayList<>();
    //拍照的时间
    private HashMap<String, Long> photoTimes = new HashMap<>();
    //视频路径
    private ArrayList<String> videoPaths = new ArrayList<>();
    //视频的方向集合
    private ArrayList<Integer> videoOrientations = new ArrayList<>();
    //是否已初始化预览布局
    private boolean viewsInitialized;
    //预览的回退键
    private boolean backKeyPressed;

    /**
     * Container that layoutPreview fills with the preview, top bar, bottom bar and focus view, and
     * that later hosts the single-photo overlay.
     */
    private FrameLayout rootLayout;

    /**
     * True while the 4:3 layout is shown; layoutPreview compares it with the new mode's ratio to
     * decide which animation to run.
     */
    private boolean previewExpanded;

    /**
     * Created once in layoutPreview; its surface listener starts the preview, releases the camera
     * when the surface goes away and drives the record timer.
     */
    private TextureView previewTexture;
    //顶部的按钮
    private CameraTopBar topBar;
    //底部事件
    private CameraBottomBar bottomBar;

    /**
     * Full-screen overlay that shows the single captured photo when maxPhotos is 1 and
     * singlePreview is set; whether it is attached decides what the back key does.
     */
    private SinglePhotoPreviewView singlePhotoView;

    private RotateImageView closeButton;
    //切换摄像头
    private RotateImageView switchButton;

    private RotateImageView flashButton;

    private FocusView focusView;

    private TextView leftText;
    private TextView centerText;
    private TextView rightText;

    private CaptureSwitch captureSwitch;

    private TextView recordTimeText;

    /**
     * Label colors for the mode switch: the active mode's label uses activeTextColor and the other
     * label uses inactiveTextColor.
     */
    private int inactiveTextColor;
    private int activeTextColor;

    /**
     * Preview fade used on mode switches; the fade-out's listener chains into the fade-in.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Overload that passes fromPregnant as false.
     */
    public static void startCameraActivity(Activity activity, int requestCode, int maxItems
            , boolean multiSel, int mode, boolean canChangeType
            , boolean fromTimelineOrAlbum, boolean singlePreview) {
        startCameraActivity(activity, requestCode, maxItems, multiSel, mode,
                canChangeType,
                fromTimelineOrAlbum, singlePreview, false);
    }

    /**
     * Overload that takes the duration and bitrate limits from Utils and passes toStickerEditor as
     * false.
     */
    public static void startCameraActivity(Activity activity, int requestCode, int maxItems
            , boolean multiSel, int mode, boolean canChangeType, boolean fromTimelineOrAlbum,
                                           boolean singlePreview, boolean fromPregnant) {
        startCameraActivity(activity, requestCode, maxItems, multiSel, mode, canChangeType,
                Utils.getMaxVideoDuration(),
                Utils.getMaxVideoRecodeBitrate(), fromTimelineOrAlbum,
                singlePreview, false, fromPregnant);
    }

    /**
     * Builds the launch intent; each option travels as an extra under the keys initIntent reads
     * back, and the outcome reaches the caller's onActivityResult under requestCode.
     */
    public static void startCameraActivity(Activity activity, int requestCode, int maxItems
            , boolean multiSel, int mode, boolean canChangeType/*能不能改变模式*/
            , int maxDuration/*持续最长时间*/, int recordBitrate/*比特率*/
            , boolean fromTimelineOrAlbum, boolean singlePreview, boolean toStickerEditor,
                                           boolean fromPregnant) {
        // A null activity is ignored instead of causing an exception.
        if (activity == null)
            return;

        Intent intent = new Intent(activity, CameraCompatActivity.class);
        intent.putExtra("max_photos", maxItems);
        intent.putExtra("multi_sel", multiSel);
        intent.putExtra("type", mode);
        intent.putExtra("can_change_type", canChangeType);
        intent.putExtra("max_duration", maxDuration);
        intent.putExtra("recode_bitrate", recordBitrate);
        intent.putExtra("extra_from_timeline_or_cloudalbum", fromTimelineOrAlbum);
        intent.putExtra("from_pregnant", fromPregnant);
        intent.putExtra("extra_single_preview", singlePreview);
        intent.putExtra("to_sticker_editor", toStickerEditor);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets up the window, permissions, camera backend and listeners; views and the camera itself
     * are created later, from onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On KitKat and newer the navigation bar is made translucent, matching the immersive flags
        // set in onResume.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //translucent navigation bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        rootLayout = (FrameLayout) findViewById(R.id.layout_camera_root);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = BTScreenUtils.getRealScreenHeight(this);
        // The permission list must exist before onResume, which re-checks it on every call.
        initPermissions();
        // The newer camera backend (AUTO) is chosen only while fewer than 3 failures on it have
        // been recorded, the device check passes and BtimeSwitcher allows it; takePhoto increments
        // that counter, so after three failures later launches use FORCE_OLD.
        if (BTEngine.singleton().getSpMgr().getSettingSp().getCameraDownTimes() < 3
                && !DeviceInfoUtils.isSamsungS7()
                && BtimeSwitcher.isSupportCamera2()) {
            cameraCompat = new CameraCompat(this, CameraCompat.CompatMode.AUTO);
        } else {
            cameraCompat = new CameraCompat(this, CameraCompat.CompatMode.FORCE_OLD);
        }
        cameraCompat.setFilterSize(640, 480);
        locationMgr = new BTLocationMgr(this);

        // The orientation listener is only enabled in onResume and disabled in onStop; gestures
        // and animations are used once views exist.
        initOrientationListener();
        initGestures();
        initAnimations();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            maxPhotos = intent.getIntExtra("max_photos", 20);
            int type = intent.getIntExtra("type", LAUNCH_TYPE_PHOTO);
            videoMode = type == LAUNCH_TYPE_VIDEO;
            canChangeType = intent.getBooleanExtra("can_change_type", false);
            // 180 * 1000 is three minutes in milliseconds.
            maxDuration = intent.getIntExtra("max_duration", 180 * 1000);
            recordBitrate = intent.getIntExtra("recode_bitrate", 2560000);
            multiSelect = intent.getBooleanExtra("multi_sel", true);
            fromTimelineOrAlbum = intent.getBooleanExtra("extra_from_timeline_or_cloudalbum", false);
            // fromPregnant is only read together with fromTimelineOrAlbum; otherwise it stays
            // false.
            if (fromTimelineOrAlbum) {
                fromPregnant = intent.getBooleanExtra("from_pregnant", false);
            }
            singlePreview = intent.getBooleanExtra("extra_single_preview", false);
        }
    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState) {
        super.initSavedBundle(savedInstanceState);
        if (savedInstanceState != null) {
            videoMode = savedInstanceState.getBoolean("isVideoRecorder");
            backCamera = savedInstanceState.getBoolean("isBackCamera");
            backCameraId = savedInstanceState.getString("mBackCameraId");
            frontCameraId = savedInstanceState.getString("mFrontCameraId");
        }
    }

    /**
     * On the first successful resume it detects ids and lays out views, then opens the camera. On
     * the first resume with missing permissions it opens the camera if CAMERA is granted, then
     * requests the rest. Later resumes start location if allowed and open the camera if CAMERA is
     * granted, also needing RECORD_AUDIO in video mode. A failed id detection shows the camera
     * error dialog and returns early, before the orientation listener is enabled.
     */
    @Override
    public void onResume() {
        // KitKat and newer add IMMERSIVE_STICKY so swiped-in system bars hide again by themselves.
        int visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide nav bar
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        super.onResume();
        if (permissions != null) {
            // Re-checking shrinks the list to what is still missing; a null result means
            // everything is granted.
            permissions = PermissionTool.checkPermissions(this, permissions);
        }
        if (permissions == null) {
            // viewsInitialized keeps detection and layout to the first successful resume; later
            // resumes only reopen the camera.
            if (!viewsInitialized) {
                //检测当前摄像头参数
                try {
                    detectCameraId(backCamera);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCameraError();
                    return;
                }
                //布局
                layoutPreview(videoMode);
            }
            //打开相机
            startLocationAndCamera();
        } else {
            if (firstResume) {
                // Marks the request made below so the grant callbacks open the camera for it.
                awaitingPermission = true;
                // 只当摄像头权限允许时才初始化
                if (PermissionTool.checkPermissions(this, Manifest.permission.CAMERA)) {
                    if (!viewsInitialized) {
                        //检测当前摄像头参数
                        try {
                            detectCameraId(backCamera);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showCameraError();
                            return;
                        }
                        //布局
                        layoutPreview(videoMode);
                    }
                    //打开相机
                    startLocationAndCamera();
                }
                // Requested even when the camera was opened above, so remaining permissions such
                // as the microphone are still asked for.
                PermissionTool.requestPermissions(this, REQUEST_CODE_CAMERA_PERMISSION, permissions);
            } else {
                if (PermissionTool.checkPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    locationMgr.startLocation();
                }
                // 只当摄像头权限允许时才初始化
                if (PermissionTool.checkPermissions(this, Manifest.permission.CAMERA)) {
                    if (!viewsInitialized) {
                        //检测当前摄像头参数
                        try {
                            detectCameraId(backCamera);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showCameraError();
                            return;
                        }
                        //布局
                        layoutPreview(videoMode);
                    }
                    // Video mode also needs the microphone, so without it the camera stays closed
                    // on this resume.
                    if (videoMode) {
                        if (PermissionTool.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                            startLocationAndCamera();
                        }
                    } else {
                        //打开相机
                        startLocationAndCamera();
                    }
                }
            }
        }
        firstResume = false;
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * Stops a running recording so its segment is kept, releases the camera and clears
     * currentCameraId so openCamera reopens on the next resume; location and orientation updates
     * stop too.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (videoMode && recording) {
            stopVideoRecording();
        }
        if (cameraCompat != null) {
            cameraCompat.releaseCamera();
        }
        currentCameraId = null;
        cameraOpened = false;
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (locationMgr != null) {
            locationMgr.stopLocation();
        }
    }

    /**
     * Tears down the backend, location, handler, captured photos, the temporary capture folder,
     * the segment lists and the preview surface. Photos are deleted unless finishWithResult
     * cleared deleteOnExit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationListener = null;
        if (cameraCompat != null) {
            cameraCompat.destroy();
            cameraCompat = null;
        }

        if (locationMgr != null) {
            locationMgr.setOnLocationListener(null);
            locationMgr.release();
            locationMgr = null;
        }

        // With the handler null, capture and merge callbacks skip their messages from here on.
        handler = null;
        discardCapturedPhotos(true);
        if (photoTimes != null) {
            photoTimes.clear();
            photoTimes = null;
        }
        cleanTempDir();
        if (videoPaths != null) {
            videoPaths.clear();
            videoPaths = null;
        }
        if (videoOrientations != null) {
            videoOrientations.clear();
            videoOrientations = null;
        }
        if (previewTexture != null) {
            previewTexture.clearAnimation();
            previewTexture.setSurfaceTextureListener(null);
            try {
                SurfaceTexture surfaceTexture = previewTexture.getSurfaceTexture();
                if (surfaceTexture != null) {
                    surfaceTexture.setOnFrameAvailableListener(null);
                    // SurfaceTexture.release is only called on KitKat and newer; failures during
                    // teardown are ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        surfaceTexture.release();
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                rootLayout.removeAllViews();
            } catch (Exception ignored) {
            }
            previewTexture = null;
        }
        if (singlePhotoView != null) {
            singlePhotoView.clearAnimation();
        }
        if (localReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(localReceiver);
            localReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MEDIA_LIST) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                // The viewer returns the list after any deletions, which replaces photoPaths;
                // updateThumbnail then redraws the count and newest image.
                photoPaths = data.getStringArrayListExtra("gson_list");
                updateThumbnail();
                // call_next asks to deliver the photos now; it is ignored in video mode and while
                // a capture is still saving.
                boolean finish = data.getBooleanExtra("call_next", false);
                if (finish && !videoMode && !capturing) {
                    finishWithResult();
                }
            }
        } else if (requestCode == REQUEST_CODE_SLIDE_HELPER_KIKA) {
            if (resultCode == RESULT_OK) {
                setResult(255);
                finish();
            }
        }
    }

    /**
     * Remembers that back went down here, so onKeyUp only reacts to a full press within this
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With the single-photo overlay attached, back resumes the preview instead of leaving;
        // otherwise confirmExit decides whether to ask first.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            if (singlePhotoView != null && singlePhotoView.getParent() != null) {
                resumePreview();
                return true;
            }
            confirmExit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isVideoRecorder", videoMode);
        outState.putBoolean("isBackCamera", backCamera);
        outState.putString("mBackCameraId", backCameraId);
        outState.putString("mFrontCameraId", frontCameraId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        videoMode = savedInstanceState.getBoolean("isVideoRecorder");
        backCamera = savedInstanceState.getBoolean("isBackCamera");
        backCameraId = savedInstanceState.getString("mBackCameraId");
        frontCameraId = savedInstanceState.getString("mFrontCameraId");
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && awaitingPermission) {
            if (!viewsInitialized) {
                detectCameraId(backCamera);
                layoutPreview(videoMode);
            }
            startLocationAndCamera();
            // Cleared after use so a later grant under the same code does not repeat this path.
            awaitingPermission = false;
        }
        if (requestCode == REQUEST_CODE_CAPTURE) {
            if (cameraCompat != null) {
                cameraCompat.setPreviewSize(photoPreviewWidth, photoPreviewHeight);
                cameraCompat.setPictureSize(photoPictureWidth, photoPictureHeight);
                switchToPhotoMode();
            }
            startPhotoPreview();
        }
        if (requestCode == REQUEST_CODE_VIDEO) {
            if (cameraCompat != null) {
                cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                switchToVideoMode();
            }
            startVideoPreview();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && awaitingPermission) {
            //只当摄像头权限允许时才初始化
            if (PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                // 打开相机
                openCurrentCamera(true);
            }
            if (PermissionTool.checkPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationMgr.startLocation();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean never) {
        super.onPermissionsDenied(requestCode, perms, never);
        if (permissions != null && !permissions.isEmpty()) {
            permissions = PermissionTool.checkPermissions(this, permissions);
            if (permissions != null && !never && !rationaleShown) {
                PermissionTool.showRationalesDialog(this, requestCode, permissions, true);
                rationaleShown = true;
            } else if (never) {
                if (requestCode == REQUEST_CODE_CAPTURE || requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
                    if (!PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Asks before leaving when photos or recorded segments exist, with a message chosen by entry
     * point; confirming finishes with RESULT_CANCELED, and onDestroy then deletes the photos
     * because deleteOnExit is still true. With nothing captured it finishes at once.
     */
    private void confirmExit() {
        if (photoPaths != null && !photoPaths.isEmpty()) {//拍照返回时的提示
            if (fromTimelineOrAlbum) {
                if (fromPregnant) {
                    showPromptDialog(R.string.pgnt_activity_not_upload);
                } else {
                    showPromptDialog(R.string.baby_activity_not_upload);
                }
            } else {
                showPromptDialog(R.string.camera_photo_back_prompt);
            }
        } else if (videoPaths != null && !videoPaths.isEmpty()) {//拍摄视频返回时的提示
            if (fromTimelineOrAlbum) {
                if (fromPregnant) {
                    showPromptDialog(R.string.pgnt_activity_not_upload);
                } else {
                    showPromptDialog(R.string.baby_activity_not_upload);
                }
            } else {
                showPromptDialog(R.string.camera_video_back_prompt);
            }
        } else {
            finish();
        }
    }

    /**
     * Two-step delete of the last video segment. The first call only marks it with the checked
     * icon and shootView highlight; the next call deletes its file, drops its mark and recomputes
     * recordedTime. When the last segment goes, the bottom bar, mode switch and camera switch
     * return to their pre-recording state.
     */
    private void markOrRemoveLastSegment() {
        if (removeMode) {//删除一条视频记录
            // Index of the newest segment; -1 when the list is empty, in which case only the icon
            // is reset.
            int recordNum = videoPaths.size() - 1;
            if (recordNum >= 0) {
                BTFileUtils.deleteFile(videoPaths.remove(recordNum));
                shootView.removeMark();
                // The time is read back from shootView after its mark is removed, so the counter
                // and the progress bar agree.
                recordedTime = shootView.getAllTime();
                updateRecordTimeText();
                removeMode = false;
                if (videoPaths.size() <= 0) {//判断是否所有的视频记录被删除
                    videoPaths.clear();
                    if (videoOrientations != null) {
                        videoOrientations.clear();
                    }
                    shootView.reset();
                    bottomBar.setBackgroundColor(Color.parseColor("#59000000"));
                    BTViewUtils.setViewGone(recordTimeText);
                    if (canChangeType) {
                        BTViewUtils.setViewVisible(captureSwitch);
                    }
                    BTViewUtils.setViewGone(removeButton);
                    BTViewUtils.setViewGone(nextButton);
                    BTViewUtils.setViewVisible(switchButton);
                }
            }
            removeButton.setImageResource(R.drawable.icon_pre_remove_normal);
        } else {//标记最后一条视频记录待删除
            if (videoPaths.size() <= 0) {
                return;
            }
            removeMode = true;
            removeButton.setImageResource(R.drawable.icon_pre_remove_checked);
            shootView.chooseLastMark();
        }
    }

    /**
     * Refused while capturing or recording. The current camera is released first, an id for the
     * other side is looked up, and only then is backCamera flipped; the flash button shows only
     * for the back camera in photo mode. A missing id shows the camera error dialog and leaves the
     * camera released.
     */
    private void switchCamera() {
        if (capturing || recording) {
            return;
        }
        boolean newIsBack = !backCamera;
        if (cameraCompat != null) {
            cameraCompat.releaseCamera();
        }
        cameraOpened = false;
        String cameraId = null;
        try {
            cameraId = detectCameraId(newIsBack);
        } catch (Exception e) {
            e.printStackTrace();
            showCameraError();
            return;
        }

        if (cameraId != null) {
            backCamera = newIsBack;
            if (!videoMode && backCamera) {
                BTViewUtils.setViewVisible(flashButton);
            } else {
                BTViewUtils.setViewGone(flashButton);
            }
            // detectCameraId also rewrites the size fields and recorderConfig for the side now
            // active, which openCamera's callback applies.
            detectCameraId(backCamera);
            //布局
            layoutPreview(videoMode);
            //打开相机
            openCamera(cameraId);
        } else {
            BTLog.e("Camera", "cameraId == null");
            showCameraError();
        }
    }

    /**
     * 打开摄像头
     *
     * @param cameraId
     */
    private void openCamera(String cameraId) {
        if (cameraId == null) {
            BTLog.e("Camera", "cameraId == null");
            showCameraError();
            return;
        }
        // currentCameraId is set before the asynchronous open, so a second call with the same id,
        // even while opening, is skipped.
        if (cameraId.equals(currentCameraId)) {
            return;
        }
        currentCameraId = cameraId;
        cameraCompat.openCamera(cameraId, new ICameraStatusCallback() {
            // Runs once the backend reports the camera open: attaches the preview surface, applies
            // flash for the back camera in photo mode, passes a known location, sets the sizes and
            // mode for the current videoMode, then starts the preview.
            @Override
            public void onCameraOpened() {
                cameraOpened = true;
                cameraCompat.setSurfaceView(previewTexture);
                if (!videoMode && backCamera) {
                    if (flashOn) {
                        cameraCompat.setFlashMode(FlashMode.FLASH_MODE_ON, false);
                    } else {
                        cameraCompat.setFlashMode(FlashMode.FLASH_MODE_OFF, false);
                    }
                }
                if (locationMgr != null && locationMgr.getCurrentLocation() != null) {
                    cameraCompat.setGpsInfo(locationMgr.getCurrentLocation());
                }
                if (!videoMode) { // 拍照模式
                    if (cameraCompat != null) {
                        cameraCompat.setPreviewSize(photoPreviewWidth, photoPreviewHeight);
                        cameraCompat.setPictureSize(photoPictureWidth, photoPictureHeight);
                        cameraCompat.changeToCaptureMode();
                    }
                    startPhotoPreview();
                } else {
                    if (cameraCompat != null) {
                        cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                        cameraCompat.changeToVideoRecordMode(recorderConfig);
                    }
                    startVideoPreview();
                }
            }

            @Override
            public void onCameraClose() {
                cameraOpened = false;
            }

            // Any open failure ends in the error dialog, whose OK button finishes the activity.
            @Override
            public void onCameraError(Throwable e) {
                cameraOpened = false;
                //报错
                BTLog.e("Camera", "onCameraError");
                if (e != null) {
                    e.printStackTrace();
                }
                showCameraError();
            }
        });
    }

    /**
     * The flag and icon always flip, but the camera is only told while the back camera is active;
     * openCamera's callback reapplies flashOn after each open.
     */
    private void toggleFlash() {
        flashOn = !flashOn;
        if (flashOn) {
            flashButton.setImageResource(R.drawable.icon_light_on);
        } else {
            flashButton.setImageResource(R.drawable.icon_light_off);
        }
        if (cameraCompat == null) {
            return;
        }
        if (backCamera) {
            if (flashOn) {
                cameraCompat.setFlashMode(FlashMode.FLASH_MODE_ON, true);
            } else {
                cameraCompat.setFlashMode(FlashMode.FLASH_MODE_OFF, true);
            }
        }
    }

    /**
     * Bottom-bar controls looked up in initViews; they stay null until layoutPreview has run once.
     */
    private RotateImageView nextButton;
    private RotateImageView removeButton;
    private RotateRelativeLayout thumbLayout;
    private TextView thumbCountText;
    private ImageView thumbImage;

    /**
     * 切换拍摄模式(拍照|视频)
     *
     * @param toVideo
     */
    private void switchMode(boolean toVideo) {
        if (isFinishing()) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        if (cameraCompat == null || merging) {
            return;
        }
        // Nothing happens when the requested mode is already active; otherwise the preview dips
        // and recovers through the fade animations.
        if (toVideo != videoMode) {
            if (previewTexture != null) {
                previewTexture.startAnimation(fadeOutAnimation);
            }
            // With the camera closed this only reopens it in the current mode, without changing
            // videoMode.
            if (!cameraOpened) {
                if (backCamera) {
                    openCamera(backCameraId);
                } else {
                    openCamera(frontCameraId);
                }
            } else {
                if (toVideo) {
                    // Video is only reachable before any photo is taken; camera and microphone are
                    // checked and, if missing, requested with REQUEST_CODE_VIDEO so
                    // onPermissionsAllGranted finishes the switch.
                    if ((photoPaths == null || photoPaths.isEmpty()) && !capturing
                            && !merging) {
                        if (permissions == null) {
                            permissions = new ArrayList<PermissionObj>();
                        } else {
                            permissions.clear();
                        }
                        rationaleShown = false;
                        permissions.add(cameraPermission);
                        permissions.add(audioPermission);
                        permissions = PermissionTool.checkPermissions(this, permissions);
                        if (permissions != null) {
                            PermissionTool.requestPermissions(this, REQUEST_CODE_VIDEO, permissions);
                        } else {
                            if (cameraCompat != null) {
                                cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                                stopPreview();
                            }
                            // videoMode still holds the old mode here, so !videoMode is the target
                            // mode that layoutPreview animates to.
                            layoutPreview(!videoMode);
                            switchToVideoMode();
                            startVideoPreview();
                        }
                    }
                } else {
                    // Photo mode needs only the camera permission; when it must be asked,
                    // onPermissionsAllGranted finishes the switch under REQUEST_CODE_CAPTURE.
                    if (videoPaths == null || videoPaths.isEmpty() && !recording && !merging) {//切换到拍照
                        if (permissions == null) {
                            permissions = new ArrayList<PermissionObj>();
                        } else {
                            permissions.clear();
                        }
                        rationaleShown = false;
                        permissions.add(cameraPermission);
                        permissions = PermissionTool.checkPermissions(this, permissions);

                        if (permissions != null) {
                            PermissionTool.requestPermissions(this, REQUEST_CODE_CAPTURE, permissions);
                        } else {
                            if (cameraCompat != null) {
                                cameraCompat.setPreviewSize(photoPreviewWidth, photoPreviewHeight);
                                cameraCompat.setPictureSize(photoPictureWidth, photoPictureHeight);
                                stopPreview();
                            }
                            layoutPreview(!videoMode);
                            switchToPhotoMode();
                            startPhotoPreview();
                        }
                    }
                }
            }
        }
    }

    /**
     * 启动图库
     */
    private void openMediaList() {
        if (photoPaths == null || photoPaths.isEmpty()) {
            return;
        }
        // Opens the viewer at the newest photo (index size - 1) with the whole list; the edited
        // list comes back in onActivityResult under REQUEST_CODE_MEDIA_LIST.
        Intent intent = new Intent(CameraCompatActivity.this, DeleteLargeViewActivity.class);
        intent.putExtra("view_local_file", true);
        intent.putExtra("edit_show", false);
        intent.putExtra("show_next_btn", true);
        intent.putExtra("position", photoPaths.size() - 1);
        intent.putStringArrayListExtra("gson_list", photoPaths);
        startActivityForResult(intent, REQUEST_CODE_MEDIA_LIST);
    }

    /**
     * Shoots one photo unless in video mode, already capturing or at maxPhotos. capturing stays
     * true until captureCallback or onCaptureFail clears it, which blocks another shot and
     * delivering the result meanwhile.
     */
    private void takePhoto() {
        if (cameraCompat == null || videoMode || capturing) {
            return;
        }
        if (photoPaths != null && photoPaths.size() >= maxPhotos) {
            showMaxPhotoTip();
            return;
        }
        capturing = true;
        cameraCompat.takePicture(new ICaptureCallback() {
            @Override
            public void onCaptureCompleted(byte[] data) {
                // The raw bytes go to CaptureSaveTask with the current location, device
                // orientation and camera side; its outcome arrives in captureCallback.
                new CaptureSaveTask(data, locationMgr.getCurrentLocation(), deviceOrientation,
                        backCamera, captureCallback).execute(0);
            }

            @Override
            public void onCaptureFail(Throwable e) {
                capturing = false;
                BTLog.e("Camera", "takePicture error:");
                e.printStackTrace();
                CommonUI.showTipInfo(CameraCompatActivity.this, R.string.capture_photo_error);
                // The failure counts against the newer backend only when it is in use and the
                // camera permission is held, so a missing permission does not move later launches
                // to the old backend.
                if (cameraCompat != null && cameraCompat.isNewApi()
                        && PermissionTool.checkPermission(CameraCompatActivity.this, Manifest.permission.CAMERA)) {
                    //记录新版相机接口的失败次数
                    BTEngine.singleton().getSpMgr().getSettingSp().increaseCameraDownTimes();
                }
            }
        });
    }

    /**
     * Overridden with an empty body; this screen sets up the system bars itself in onResume.
     */
    @Override
    public void setUpStatusBar() {
    }

    /**
     * 开始录制
     */
    private void startVideoRecording() {
        if (!Utils.hasAudioPermission()) {
            showRecordError();
            return;
        }
        // Once the whole budget is used no new segment starts; a segment must be deleted first.
        if (recordedTime >= maxDuration) {
            return;
        }

        // Starting a segment cancels any pending delete mark and hides controls that must not be
        // used mid-recording.
        removeMode = false;
        removeButton.setImageResource(R.drawable.icon_pre_remove_normal);
        shootView.clearChosen();
        //清除底部背景
        bottomBar.setBackgroundColor(Color.TRANSPARENT);
        BTViewUtils.setViewGone(removeButton);
        BTViewUtils.setViewGone(nextButton);
        BTViewUtils.setViewGone(captureSwitch);
        BTViewUtils.setViewGone(switchButton);
        BTViewUtils.setViewVisible(recordTimeText);
        recording = true;
        // videoUri is cleared because a media store entry is only made after a later merge; each
        // segment gets its own file path.
        videoUri = null;
        currentVideoPath = CommonUI.getVideoFileNameForCameraCapture();

        //实现的横屏录制
        if (!backCamera) {
            // Front camera: rotation is 270 minus the device orientation, for example a device at
            // 90 gives 180.
            videoRotation = 270 - deviceOrientation;
        } else {
            // Back camera: rotation is 90 plus the device orientation, wrapped below 360, for
            // example a device at 270 gives (90 + 270) % 360 = 0.
            videoRotation = (90 + deviceOrientation) % 360;
        }
        // Only the first segment of a session creates the merged output path and media-store
        // values; later segments reuse them.
        prepareVideoFile();
        pauseMusic();
        pauseMusicService();
        if (cameraCompat != null) {
            cameraCompat.startRecord(currentVideoPath, new IRecordCallback() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    showRecordError();
                }
            });
        }
        // shootView tracks the elapsed time that onSurfaceTextureUpdated reads on each frame.
        shootView.startRecording();//开始录制进度

    }

    /**
     * 结束录制
     */
    private void stopVideoRecording() {
        BTViewUtils.setViewVisible(removeButton);
        BTViewUtils.setViewVisible(nextButton);
        shootView.stopRecording();
        shootView.mark();
        if (cameraCompat != null) {
            cameraCompat.stopRecord();
        }
        recording = false;
        if (currentVideoPath != null) {
            File file = new File(currentVideoPath);
            // An empty segment file is deleted and reported as a failed recording; it is not added
            // to the lists.
            if (file.length() == 0 && file.delete()) {//录制失败
                showRecordError();
                return;
            }
        }
        // The contains check keeps a repeated stop for the same segment from adding it twice.
        if (!isCurrentVideoSaved()) {
            videoPaths.add(currentVideoPath);
            videoOrientations.add(videoRotation);
        }
    }

    private boolean isCurrentVideoSaved() {
        return videoPaths != null && videoPaths.contains(currentVideoPath);
    }

    /**
     * 录制的时候暂停声音
     */
    private void pauseMusic() {
        // Broadcasts the music service pause command; a SecurityException from sending it is
        // ignored.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        try {
            sendBroadcast(intent);
        } catch (SecurityException e) {
        }
    }

    /**
     * Builds the launch permission list: camera always, microphone only if videoMode is already
     * set when this runs. Both PermissionObj instances are kept because switchMode rebuilds the
     * list from them.
     */
    private void initPermissions() {
        permissions = new ArrayList<PermissionObj>();
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        permissions.add(cameraPermission);
        audioPermission = new PermissionObj(Manifest.permission.RECORD_AUDIO, getString(R.string.audio_record_des));
        if (videoMode) {
            permissions.add(audioPermission);
        }
    }

    /**
     * The fade-out goes from full opacity to 0.15 in 500 ms and its end starts the fade-in back to
     * full, so one startAnimation(fadeOutAnimation) gives a full dip and recovery.
     */
    private void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0.15f, 1);
        fadeInAnimation.setDuration(500);
        fadeOutAnimation = new AlphaAnimation(1, 0.15f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (previewTexture != null) {
                    previewTexture.startAnimation(fadeInAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Wires the bar controls that layoutPreview creates, so it must run after topBar and bottomBar
     * exist. In photo mode the left label is visible and tapping it switches to video; in video
     * mode the right label is visible and switches back. When mode changes are not allowed, all
     * labels and the switch are hidden.
     */
    private void initViews() {

        singlePhotoView = new SinglePhotoPreviewView(this);

        //底部事件管理
        nextButton = (RotateImageView) bottomBar.findViewById(R.id.btn_camera_next);
        removeButton = (RotateImageView) bottomBar.findViewById(R.id.btn_camera_remove);
        thumbLayout = (RotateRelativeLayout) bottomBar.findViewById(R.id.layout_thumb);
        thumbCountText = (TextView) bottomBar.findViewById(R.id.tv_thumb);
        thumbImage = (ImageView) bottomBar.findViewById(R.id.iv_thumb);
        shootView = (ShootView) bottomBar.findViewById(R.id.shootview_camera);
        // shootView shares the maxDuration budget with the record timer text.
        shootView.setMaxTime(maxDuration);

        //顶部按钮管理
        closeButton = (RotateImageView) topBar.findViewById(R.id.btn_camera_close);
        switchButton = (RotateImageView) topBar.findViewById(R.id.btn_camera_switch);
        flashButton = (RotateImageView) topBar.findViewById(R.id.btn_camera_switch_flash);

        leftText = (TextView) bottomBar.findViewById(R.id.left);
        centerText = (TextView) bottomBar.findViewById(R.id.center);
        rightText = (TextView) bottomBar.findViewById(R.id.right);

        recordTimeText = (TextView) bottomBar.findViewById(R.id.tv_camera_record_time);

        captureSwitch = (CaptureSwitch) bottomBar.findViewById(R.id.bottom_switch_button);

        inactiveTextColor = getResources().getColor(R.color.camera_bottom_switch_button);
        activeTextColor = getResources().getColor(R.color.Y1);

        // 确定是否显示切换按钮
        if (canChangeType) {
            if (videoMode) {
                BTViewUtils.setViewInVisible(leftText);
                centerText.setText(getResources().getString(R.string.video));
                centerText.setTextColor(activeTextColor);
                rightText.setTextColor(inactiveTextColor);
                BTViewUtils.setViewVisible(rightText);
            } else {
                leftText.setTextColor(inactiveTextColor);
                BTViewUtils.setViewVisible(leftText);
                centerText.setTextColor(activeTextColor);
                centerText.setText(getResources().getString(R.string.photo));
                BTViewUtils.setViewInVisible(rightText);
            }
        } else {
            BTViewUtils.setViewInVisible(leftText);
            BTViewUtils.setViewInVisible(centerText);
            BTViewUtils.setViewInVisible(rightText);
            BTViewUtils.setViewInVisible(captureSwitch);
        }
        closeButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        thumbImage.setOnClickListener(clickListener);
        leftText.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);

        shootView.setOnEventListener(shootEventListener);

        singlePhotoView.setOnActionButtonClickListener(photoActionClickListener);

        // Applies the starting mode; the camera part only takes effect if the camera is already
        // open, otherwise openCamera's callback sets it.
        if (!videoMode) {
            switchToPhotoMode();
        } else {
            switchToVideoMode();
        }
    }

    /**
     * Deletes the temporary capture folder on BTExecutorService so the file work stays off the
     * main thread.
     */
    private void cleanTempDir() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTFileUtils.deleteFolder(new File(FileConfig.VIDEO_CAPTURE_TEMP_DIR));
            }
        });
    }

    /**
     * Drops the current photos (deleted while deleteOnExit is true) and their times without
     * nulling the lists, so shooting can continue; used when the single-photo preview is
     * dismissed.
     */
    private void clearPhotoSession() {
        discardCapturedPhotos(false);
        if (photoTimes != null) {
            photoTimes.clear();
        }
    }

    /**
     * Deletes the photo files when deleteOnExit is true, or sends each to the system media scanner
     * once a result was delivered, then empties the list; nullify also drops the list and is
     * passed only from onDestroy. The work runs on BTExecutorService and exceptions are swallowed.
     */
    private void discardCapturedPhotos(final boolean nullify) {
        if (photoPaths != null && !photoPaths.isEmpty()) {
            if (deleteOnExit) {
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < photoPaths.size(); i++) {
                                BTFileUtils.deleteFile(photoPaths.get(i));
                            }
                            photoPaths.clear();
                            if (nullify) {
                                photoPaths = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < photoPaths.size(); i++) {
                                BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(new File(photoPaths.get(i)));
                            }
                            photoPaths.clear();
                            if (nullify) {
                                photoPaths = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Updates the flag, labels and shootView mode 0; the camera is switched only when already
     * open, otherwise openCamera's callback does it.
     */
    private void switchToPhotoMode() {
        videoMode = false;
        BTViewUtils.setViewVisible(flashButton);
        leftText.setTextColor(inactiveTextColor);
        BTViewUtils.setViewVisible(leftText);
        centerText.setTextColor(activeTextColor);
        centerText.setText(getResources().getString(R.string.photo));
        BTViewUtils.setViewInVisible(rightText);
        shootView.setViewMode(0);
        if (cameraCompat != null && cameraOpened) {
            cameraCompat.changeToCaptureMode();
        }
    }

    /**
     * 切换到视频模式
     */
    private void switchToVideoMode() {
        // Skipped once finishing or destroyed; otherwise hides the flash, shows the video labels,
        // puts shootView in mode 1 and passes recorderConfig from detectCameraId to an open
        // camera.
        if (isFinishing()) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        videoMode = true;
        BTViewUtils.setViewGone(flashButton);
        BTViewUtils.setViewInVisible(leftText);
        centerText.setText(getResources().getString(R.string.video));
        centerText.setTextColor(activeTextColor);
        rightText.setTextColor(inactiveTextColor);
        BTViewUtils.setViewVisible(rightText);
        shootView.setViewMode(1);
        if (cameraCompat != null && cameraOpened) {
            cameraCompat.changeToVideoRecordMode(recorderConfig);
        }
    }

    /**
     * 开启定位 打开相机
     */
    private void startLocationAndCamera() {
        // openCamera's callback copies the current location into the camera only if one is already
        // known at that moment.
        locationMgr.startLocation();
        openCurrentCamera(false);
    }

    /**
     * @param recheck 是否需要再检测
     */
    private void openCurrentCamera(boolean recheck) {
        // recheck runs detectCameraId again before opening, as after a partial permission grant; a
        // detection failure shows the error dialog instead of opening.
        if (backCamera) {
            if (recheck) {//是否需要再检测
                try {
                    detectCameraId(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCameraError();
                    return;
                }
            }
            openCamera(backCameraId);
        } else {
            if (recheck) {
                try {
                    detectCameraId(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCameraError();
                    return;
                }
            }
            openCamera(frontCameraId);
        }
    }

    /**
     * 监听Activity View 滑动
     */
    private void initGestures() {
        // Fling switches mode and single tap focuses; both are fed from touchListener on the
        // preview.
        gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Flings are ignored unless mode changes are allowed, the camera is open
                        // and nothing has been captured or recorded yet.
                        if (!canChangeType || recording || merging || !cameraOpened) {
                            return true;
                        }
                        if (photoPaths != null && !photoPaths.isEmpty()) {
                            return true;
                        }
                        if (videoPaths != null && !videoPaths.isEmpty()) {
                            return true;
                        }
                        if (e1 == null || e2 == null) {
                            return true;
                        }
                        // A horizontal move of more than 10 px to the right selects video and more
                        // than 10 px to the left selects photo; a move of 8 px does nothing.
                        float xPos = e2.getX() - e1.getX();
                        if (xPos > 10) {
                            switchMode(true);
                        } else if (xPos < -10) {
                            switchMode(false);
                        }
                        return true;
                    }

                    /**
                     * 点击聚焦
                     */
                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        if (cameraCompat == null || previewTexture == null) {
                            return false;
                        }
                        final float x = event.getX();
                        final float y = event.getY();
                        // focusRange is 200 px and is used both as the focus area given to the
                        // camera and as the size of the on-screen square.
                        final float focusRange = 200;
                        final float rx = event.getRawX();
                        final float ry = event.getRawY();
                        cameraCompat.setFocusArea(x, y, focusRange, previewTexture.getWidth(), previewTexture.getHeight(), new IFocusCallback() {
                            @Override
                            public void onStartFocus() {
                                BTViewUtils.setViewVisible(focusView);
                                focusView.bringToFront();
                                ViewGroup.LayoutParams lp = focusView.getLayoutParams();
                                FrameLayout.LayoutParams flp;
                                if (lp == null) {
                                    flp = new FrameLayout.LayoutParams((int) focusRange, (int) focusRange);
                                } else {
                                    flp = (FrameLayout.LayoutParams) lp;
                                }
                                flp.width = (int) focusRange;
                                flp.height = (int) focusRange;
                                // Raw screen coordinates centre the square on the finger, for
                                // example a tap at (500, 900) gives margins 400 and 800.
                                flp.leftMargin = (int) (rx - focusRange / 2);
                                flp.topMargin = (int) (ry - focusRange / 2);
                                focusView.setLayoutParams(flp);
                                focusView.startFocus();
                                // The square hides itself after 3000 ms if no focus result
                                // arrives; a result shortens that to 100 ms.
                                focusView.setInvisibilityDelayed(3000);
                            }

                            @Override
                            public void onFocusSuccess() {
                                // Focus results are posted through the handler so the view changes
                                // run on the main thread; after onDestroy the handler is null and
                                // the result is dropped.
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            focusView.focusSucceed();
                                            focusView.setInvisibilityDelayed(100);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFocusFail() {
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            focusView.focusFailed();
                                            focusView.setInvisibilityDelayed(100);
                                        }
                                    });
                                }
                            }
                        });
                        return true;
                    }
                });
        //缩放手势排除类
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch zoom is off in video mode. Each scale event moves one zoom step out when
                // the factor is below 1 and in when above 1; exactly 1 does nothing.
                if (videoMode) {
                    return false;
                }
                try {
                    float scaleFactor = detector.getScaleFactor();
                    if (scaleFactor < 1) {
                        if (cameraCompat != null) {
                            cameraCompat.zoomOut();
                        }
                    } else if (scaleFactor > 1) {
                        if (cameraCompat != null) {
                            cameraCompat.zoomIn();
                        }
                    }
                } catch (Exception ignored) {
                }
                return true;
            }
        });
    }

    /**
     * Converts sensor angles to rounded device orientations through CameraHelper.roundOrientation,
     * which also gets the previous value; only a change updates the camera's window orientation,
     * but the bars are re-rotated on every event.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN arrives when the device lies close to flat, and the last
                // orientation is kept.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                int newOrientation = CameraHelper.roundOrientation(orientation, deviceOrientation);

                if (newOrientation != deviceOrientation) {
                    deviceOrientation = newOrientation;
                    if (cameraCompat != null) {
                        int sensorOrientation = CameraHolder.getDisplayRotation(CameraCompatActivity.this);
                        cameraCompat.setWindowOrientation(sensorOrientation);
                    }
                }

                if (topBar != null) {
                    topBar.setOrientation(deviceOrientation, true);
                }
                if (bottomBar != null) {
                    bottomBar.setOrientation(deviceOrientation, true);
                }
                if (thumbLayout != null) {
                    thumbLayout.setOrientation(deviceOrientation, true);
                }
            }
        };
    }

    /**
     * Releases without letting an exception escape and then marks the camera closed.
     */
    private void releaseCamera() {
        if (cameraCompat != null) {
            try {
                cameraCompat.releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cameraOpened = false;
    }

    /**
     * Starts only when the backend exists, the TextureView already has its surface and the camera
     * reported open; onSurfaceTextureAvailable calls it again for a surface that arrives later.
     */
    private void startPreview() {
        if (cameraCompat != null && previewTexture != null && previewTexture.getSurfaceTexture() != null) {
            try {
                if (cameraOpened) {
                    cameraCompat.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With the newer API the start and orientation correction are posted to the handler so they
     * run after the current main-thread work; with the old API they run now, and only if the
     * surface exists.
     */
    private void startVideoPreview() {
        if (cameraCompat == null) {
            return;
        }
        if (cameraCompat.isNewApi()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                    cameraCompat.correctDisplayOrientation(previewTexture);
                }
            });
        } else {
            if (previewTexture != null && previewTexture.getSurfaceTexture() != null) {
                startPreview();
                cameraCompat.correctDisplayOrientation(previewTexture);
            }
        }
    }

    /**
     * Same split as startVideoPreview, except the display orientation is corrected even when the
     * surface is not ready yet.
     */
    private void startPhotoPreview() {
        if (cameraCompat == null) {
            return;
        }
        if (cameraCompat.isNewApi()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (previewTexture != null && previewTexture.getSurfaceTexture() != null) {
                        startPreview();
                    }
                    cameraCompat.correctDisplayOrientation(previewTexture);
                }
            });
        } else {
            if (previewTexture != null && previewTexture.getSurfaceTexture() != null) {
                startPreview();
            }
            cameraCompat.correctDisplayOrientation(previewTexture);
        }
    }

    private void stopPreview() {
        if (cameraCompat != null) {
            try {
                cameraCompat.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 再次恢复相机
     */
    private void resumePreview() {
        // Restarts the camera preview after the single-photo overlay; errors are only logged.
        if (cameraCompat != null) {
            try {
                cameraCompat.resumePreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows seconds with one decimal, capped at maxDuration: 12345 ms gives sec 12 and ms 345,
     * then 345 * 10 / 1000 = 3, so the text reads 12.3.
     */
    private void updateRecordTimeText() {
        long dur = recordedTime > maxDuration ? maxDuration : recordedTime;
        long sec = dur / 1000;
        long ms = dur % 1000;
        String sms = String.valueOf(ms * 10 / 1000);

        String text = String.valueOf(sec) + "." + sms;
        recordTimeText.setText(text);
    }

    /**
     * 布局摄像头 预览图
     * 步骤1. 在onResume调用
     *
     * @param isVideo
     */
    private void layoutPreview(boolean isVideo) {

        // ratio is height over width; ratioType 3 is exactly 4:3, 1 exactly 16:9, 2 taller than
        // 16:9 and 0 any other ratio below 16:9. For example 1080x1920 gives the same float as
        // 16/9F, so type 1, and 1080x2340 gives about 2.17, type 2.
        float ratio = screenHeight / (screenWidth * 1.f);
        int ratioType;
        if (ratio < ASPECT_RATION_16_9) {
            if (ratio == ASPECT_RATION_4_3) {
                ratioType = 3;
            } else {
                ratioType = 0;
            }
        } else {
            if (ratio == ASPECT_RATION_16_9) {
                ratioType = 1;
            } else {
                ratioType = 2;
            }
        }
        // The top bar is 40 dp plus the notch height when the screen has one; the bottom bar is
        // 120 dp.
        int topBarHeight = ScreenUtils.dp2px(this, 40);
        int topSpace = 0;
        if (BTScreenUtils.hasNotchInScreen(this)) {
            topSpace = BTScreenUtils.getNotchHeight(this);//挖孔屏
            topBarHeight += topSpace;
        }

        int bottomBarHeight = ScreenUtils.dp2px(this, 120);
        // The first call builds the views and sets their layout directly; later calls only animate
        // between the 4:3 and 16:9 layouts.
        if (!viewsInitialized) {
            viewsInitialized = true;

            rootLayout.removeAllViews();
            previewTexture = new TextureView(this);
            previewTexture.setOnTouchListener(touchListener);
            previewTexture.setSurfaceTextureListener(surfaceTextureListener);
            topBar = new CameraTopBar(this);
            bottomBar = new CameraBottomBar(this);
            focusView = new FocusView(this);
            BTViewUtils.setViewGone(focusView);
            initViews();

            rootLayout.addView(previewTexture);
            rootLayout.addView(topBar);
            rootLayout.addView(bottomBar);
            rootLayout.addView(focusView);

            topBar.setTopSpace(topSpace);
            // 4:3 layout: the preview is screenWidth wide and screenWidth / 3 * 4 tall, 1440 for a
            // 1080 wide screen. On an exact 4:3 screen it fills the screen under both bars;
            // otherwise it starts below the top bar and the bottom bar takes all the space beneath
            // it.
            if ((isVideo ? videoRatioMode == 2 : photoRatioMode == 2)) {//4:3
                previewExpanded = true;
                if (ratioType == 3) {
                    FrameLayout.LayoutParams lpPreview = new FrameLayout.LayoutParams(screenWidth,
                            (int) (screenWidth / 3f * 4));
                    lpPreview.gravity = Gravity.TOP;//上屏对齐
                    previewTexture.setLayoutParams(lpPreview);

                    FrameLayout.LayoutParams lpTopBar = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
                    lpTopBar.gravity = Gravity.TOP;
                    topBar.setLayoutParams(lpTopBar);

                    FrameLayout.LayoutParams lpBottomBar = new FrameLayout.LayoutParams(screenWidth, bottomBarHeight);
                    lpBottomBar.topMargin = screenHeight - bottomBarHeight;
                    lpBottomBar.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(lpBottomBar);
                } else {
                    FrameLayout.LayoutParams lpTopBar = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
                    lpTopBar.gravity = Gravity.TOP;
                    topBar.setLayoutParams(lpTopBar);

                    FrameLayout.LayoutParams lpPreview = new FrameLayout.LayoutParams(screenWidth,
                            (int) (screenWidth / 3f * 4));
                    lpPreview.topMargin = topBarHeight;
                    lpPreview.gravity = Gravity.TOP;
                    previewTexture.setLayoutParams(lpPreview);

                    FrameLayout.LayoutParams lpBottomBar = new FrameLayout.LayoutParams(screenWidth,
                            screenHeight - topBarHeight - lpPreview.height);
                    lpBottomBar.topMargin = topBarHeight + lpPreview.height;
                    lpBottomBar.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(lpBottomBar);
                }

            } else {//16:9
                // 16:9 layout: the preview is screenWidth / 9 * 16 tall, 1920 for a 1080 wide
                // screen. On an exact 16:9 screen it starts at the top and the bottom bar overlays
                // its lower edge; on a taller screen it starts below the top bar. detectCameraId
                // asks for 4:3 sizes on screens below 16:9, which is where types 0 and 3 occur.
                previewExpanded = false;
                if (ratioType == 1) {//9:16
                    FrameLayout.LayoutParams lpPreview = new FrameLayout.LayoutParams(screenWidth,
                            (int) (screenWidth / 9f * 16));
                    lpPreview.gravity = Gravity.TOP;
                    previewTexture.setLayoutParams(lpPreview);

                    FrameLayout.LayoutParams lpTopBar = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
                    lpTopBar.gravity = Gravity.TOP;
                    topBar.setLayoutParams(lpTopBar);

                    FrameLayout.LayoutParams lpBottomBar = new FrameLayout.LayoutParams(screenWidth, bottomBarHeight);
                    lpBottomBar.topMargin = screenHeight - bottomBarHeight;
                    lpBottomBar.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(lpBottomBar);
                } else if (ratioType == 2) {
                    FrameLayout.LayoutParams lpTopBar = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
                    lpTopBar.gravity = Gravity.TOP;
                    topBar.setLayoutParams(lpTopBar);

                    FrameLayout.LayoutParams lpPreview = new FrameLayout.LayoutParams(
                            screenWidth, (int) (screenWidth / 9f * 16));
                    lpPreview.topMargin = topBarHeight;
                    lpPreview.gravity = Gravity.TOP;
                    previewTexture.setLayoutParams(lpPreview);

                    FrameLayout.LayoutParams lpBottomBar = new FrameLayout.LayoutParams(
                            screenWidth, bottomBarHeight);
                    // The bottom bar ends where the preview ends: topBarHeight + preview height -
                    // bottomBarHeight.
                    lpBottomBar.topMargin = topBarHeight + lpPreview.height - bottomBarHeight;
                    lpBottomBar.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(lpBottomBar);
                }
            }
        } else {
            // Switches layouts by animating layout params over 500 ms; nothing runs when the ratio
            // mode is unchanged, and only types 1 and 2 are animated.
            boolean newPreviewExpanded = isVideo ? (videoRatioMode == 2) : (photoRatioMode == 2);
            if (previewExpanded) {//当前是4：3的效果
                if (!newPreviewExpanded) {//切换成全屏16：9
                    previewExpanded = false;
                    if (ratioType == 1) { // 9 : 16
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(500);

                        // The top bar is raised above the preview, which grows up behind it.
                        topBar.bringToFront();
                        FrameLayout.LayoutParams lpPreview = (FrameLayout.LayoutParams) previewTexture.getLayoutParams();
                        ValueAnimator heightA = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofInt("topMargin", lpPreview.topMargin, 0),
                                PropertyValuesHolder.ofInt("height", lpPreview.height, (int) (screenWidth / 9f * 16))
                        );
                        heightA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewTexture != null) {
                                    Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                    Integer height = (Integer) animation.getAnimatedValue("height");
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewTexture.getLayoutParams();
                                    if (topMargin != null) {
                                        lp.topMargin = topMargin;
                                    }
                                    if (height != null) {
                                        lp.height = height;
                                    }
                                    previewTexture.setLayoutParams(lp);
                                }
                            }
                        });
                        FrameLayout.LayoutParams lpB = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        ValueAnimator animator;
                        // The bottom bar moves to the screen bottom and, if it was stretched for
                        // 4:3, shrinks back to 120 dp; the height holder is added only when the
                        // heights differ, so the listener allows a missing height value.
                        PropertyValuesHolder topMarginHolder = PropertyValuesHolder.ofInt("topMargin", lpB.topMargin, screenHeight - bottomBarHeight);
                        if (lpB.height != bottomBarHeight) {
                            PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt("height", lpB.height, bottomBarHeight);
                            animator = ValueAnimator.ofPropertyValuesHolder(topMarginHolder, heightHolder);
                        } else {
                            animator = ValueAnimator.ofPropertyValuesHolder(topMarginHolder);
                        }
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    lp.topMargin = topMargin;
                                }
                                if (height != null) {
                                    lp.height = height;
                                }
                                bottomBar.setLayoutParams(lp);
                            }
                        });
                        set.playTogether(heightA, animator);
                        set.start();
                    } else if (ratioType == 2) {//切换成全屏16：9 原始屏幕比例不是16：9
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(500);

                        topBar.bringToFront();

                        FrameLayout.LayoutParams lpPreview = (FrameLayout.LayoutParams) previewTexture.getLayoutParams();

                        ValueAnimator heightA = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofInt("height", lpPreview.height, (int) (screenWidth / 9f * 16))
                        );
                        heightA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewTexture != null) {
                                    Integer height = (Integer) animation.getAnimatedValue("height");
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewTexture.getLayoutParams();
                                    lp.height = height;
                                    previewTexture.setLayoutParams(lp);
                                }
                            }
                        });
                        FrameLayout.LayoutParams lpB = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        ValueAnimator animator;
                        PropertyValuesHolder topMarginHolder = PropertyValuesHolder.ofInt("topMargin", lpB.topMargin,
                                topBarHeight + (int) (screenWidth / 9f * 16) - bottomBarHeight);
                        if (lpB.height != bottomBarHeight) {
                            PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt("height", lpB.height, bottomBarHeight);
                            animator = ValueAnimator.ofPropertyValuesHolder(topMarginHolder, heightHolder);
                        } else {
                            animator = ValueAnimator.ofPropertyValuesHolder(topMarginHolder);
                        }
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    lp.topMargin = topMargin;
                                }
                                if (height != null) {
                                    lp.height = height;
                                }
                                bottomBar.setLayoutParams(lp);
                            }
                        });
                        set.playTogether(heightA, animator);
                        set.start();
                    }

                }
            } else {//当前是16:9的效果
                // Going to 4:3 shrinks the preview to screenWidth / 3 * 4 and stretches the bottom
                // bar to fill from the preview's bottom to the screen bottom.
                if (newPreviewExpanded) {//切换为4:3
                    previewExpanded = true;
                    // On an exact 16:9 screen the preview also slides from the top down to below
                    // the top bar.
                    if (ratioType == 1) {
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(500);

                        FrameLayout.LayoutParams lpPreview = (FrameLayout.LayoutParams) previewTexture.getLayoutParams();
                        ValueAnimator heightA = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofInt("topMargin", lpPreview.topMargin, topBarHeight),
                                PropertyValuesHolder.ofInt("height", lpPreview.height, (int) (screenWidth / 3f * 4))
                        );
                        heightA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewTexture != null) {
                                    Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                    Integer height = (Integer) animation.getAnimatedValue("height");
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewTexture.getLayoutParams();
                                    if (topMargin != null) {
                                        lp.topMargin = topMargin;
                                    }
                                    if (height != null) {
                                        lp.height = height;
                                    }
                                    previewTexture.setLayoutParams(lp);
                                }
                            }
                        });

                        FrameLayout.LayoutParams lpB = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofInt("topMargin", lpB.topMargin, (int) (screenWidth / 3f * 4) + topBarHeight),
                                PropertyValuesHolder.ofInt("height", lpB.height, screenHeight - topBarHeight - (int) (screenWidth / 3f * 4))
                        );
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    lp.topMargin = topMargin;
                                }
                                if (height != null) {
                                    lp.height = height;
                                }
                                bottomBar.setLayoutParams(lp);
                            }
                        });
                        set.playTogether(heightA, animator);
                        set.start();
                    } else if (ratioType == 2) {
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(500);

                        FrameLayout.LayoutParams lpPreview = (FrameLayout.LayoutParams) previewTexture.getLayoutParams();
                        ValueAnimator heightA = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofInt("height", lpPreview.height, (int) (screenWidth / 3f * 4))
                        );
                        heightA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewTexture != null) {
                                    Integer height = (Integer) animation.getAnimatedValue("height");
                                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewTexture.getLayoutParams();
                                    lp.height = height;
                                    previewTexture.setLayoutParams(lp);
                                }
                            }
                        });
                        FrameLayout.LayoutParams lpB = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofInt("topMargin", lpB.topMargin, (int) (screenWidth / 3f * 4) + topBarHeight),
                                PropertyValuesHolder.ofInt("height", lpB.height, screenHeight - topBarHeight - (int) (screenWidth / 3f * 4))
                        );
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    lp.topMargin = topMargin;
                                }
                                if (height != null) {
                                    lp.height = height;
                                }
                                bottomBar.setLayoutParams(lp);
                            }
                        });
                        set.playTogether(heightA, animator);
                        set.start();
                    }

                }

            }
        }
    }

    /**
     * 检测摄像头支持的尺寸，返回对应的摄像头id
     *
     * @param isBack 是否后置摄像头
     */
    private String detectCameraId(boolean isBack) {
        // Without a backend there is nothing to detect, so the screen closes and null is returned.
        if (cameraCompat == null) {
            finish();
            return null;
        }
        String[] cameraIds = cameraCompat.getCameraIds();
        if (cameraIds == null || cameraIds.length == 0) {
            BTLog.e("Camera", "cameraIds == null");
            showCameraError();
            return null;
        }
        // For screens shorter than 16:9 only 4:3 is tried (resultRatio 4/3); otherwise resultRatio
        // 0 means try 16:9 first and fall back to 4:3.
        float screenRatio = screenHeight / (screenWidth * 1.f);
        BTLog.i("Camera", "detectedParams screenRatio=" + screenRatio + " screenWidth=" + screenWidth + " screenHeight=" + screenHeight);
        // 屏幕比例小于16:9时固定使用4:3，否则优先尝试16:9
        float resultRatio = screenRatio < ASPECT_RATION_16_9 ? ASPECT_RATION_4_3 : 0F;
        // Each id on the requested side is examined in turn; for the back side a cached
        // backCameraId is examined in place of every id. The first usable id is cached in
        // backCameraId or frontCameraId, and once an id is cached the next usable match returns
        // that cached id.
        for (String id : cameraIds) {
            BTLog.e("Camera", "detectedParams cameraId=" + id);
            String cameraId = id;
            if (isBack && backCameraId != null) {
                cameraId = backCameraId;
            }
            boolean isBackCamera = cameraCompat.isBackCamera(cameraId);
            if (isBack ? isBackCamera : !isBackCamera) {
                SupportSizesResult sizesResult = cameraCompat.getAllSupportSize(cameraId);
                List<Rect> pictureSizes = sizesResult.mSupportPictureSizes;
                List<Rect> previewSizes = sizesResult.mSupportPreviewSizes;
                List<Rect> videoSizes = sizesResult.mSupportVideoSizes;
                if (pictureSizes != null && !pictureSizes.isEmpty() && videoSizes != null
                        && !videoSizes.isEmpty() && previewSizes != null
                        && !previewSizes.isEmpty()) {
                    // 按面积从大到小排序
                    Comparator<Rect> areaComparator = new Comparator<Rect>() {
                        @Override
                        public int compare(Rect lhs, Rect rhs) {
                            if (lhs.width() * lhs.height() < rhs.width() * rhs.height()) {
                                return 1;
                            }
                            if (lhs.width() * lhs.height() > rhs.width() * rhs.height()) {
                                return -1;
                            }
                            return 0;
                        }
                    };
                    Collections.sort(pictureSizes, areaComparator);
                    Collections.sort(videoSizes, areaComparator);
                    Collections.sort(previewSizes, areaComparator);
                    BTLog.i("Camera", "detectedParams cameraId=" + cameraId + " resultRatio=" + resultRatio);
                    Rect[] photoRects;
                    boolean photoWide;
                    // Minimum photo width is the screen width, lowered to 720 on screens 1440 px
                    // wide or more, with 1440x2560 as the upper bound. For a 1080 wide screen the
                    // 16:9 search asks for at least 1080x1920 and the 4:3 search for at least
                    // 1080x1440.
                    int targetWidth = screenWidth;
                    if (targetWidth >= 1440) {
                        targetWidth = 720;
                    }
                    if (resultRatio != 0F) {
                        photoRects = findPictureAndPreviewSizes(pictureSizes, previewSizes, resultRatio,
                                ASPECT_RATION_DEFAULT_MIN, 1440, 2560, targetWidth, (int) (targetWidth * resultRatio));
                        photoWide = false;
                    } else {
                        photoRects = findPictureAndPreviewSizes(pictureSizes, previewSizes, ASPECT_RATION_16_9,
                                ASPECT_RATION_16_9_MIN, 1440, 2560, targetWidth, (int) (targetWidth / 9f * 16));
                        if (photoRects != null) {
                            photoWide = true;
                        } else {
                            photoRects = findPictureAndPreviewSizes(pictureSizes, previewSizes, ASPECT_RATION_4_3,
                                    ASPECT_RATION_DEFAULT_MIN, 1440, 2560, targetWidth, (int) (targetWidth / 3f * 4));
                            photoWide = false;
                        }
                    }
                    if (photoRects == null) {
                        BTLog.e("Camera", "detectedParams cameraId=" + cameraId + " picResultRects is null");
                    } else {
                        photoPictureWidth = photoRects[0].width();
                        photoPictureHeight = photoRects[0].height();
                        photoPreviewWidth = photoRects[1].width();
                        photoPreviewHeight = photoRects[1].height();
                        // 1 marks 16:9 sizes and 2 marks 4:3; layoutPreview reads this.
                        photoRatioMode = photoWide ? 1 : 2;
                        // A camera without a 720P camcorder profile is limited to the 4:3 video
                        // search; the id string is parsed as an integer for CamcorderProfile.
                        if (!CamcorderProfile.hasProfile(Integer.valueOf(cameraId), CamcorderProfile.QUALITY_720P)) {
                            resultRatio = ASPECT_RATION_4_3;
                        }
                        Rect[] videoRects;
                        boolean videoWide;
                        // Video: the 4:3 search uses 640x480 as both bounds, while the 16:9 search
                        // spans the minimum 640x480 to the maximum 1280x720.
                        if (resultRatio != 0F) {
                            videoRects = findPictureAndPreviewSizes(videoSizes, previewSizes, ASPECT_RATION_4_3,
                                    ASPECT_RATION_DEFAULT_MIN, 640, 480, 640, 480);
                            videoWide = false;
                        } else {
                            videoRects = findPictureAndPreviewSizes(videoSizes, previewSizes, ASPECT_RATION_16_9,
                                    ASPECT_RATION_DEFAULT_MIN, 1280, 720, 640, 480);
                            if (videoRects != null) {
                                videoWide = true;
                            } else {
                                videoRects = findPictureAndPreviewSizes(videoSizes, previewSizes, ASPECT_RATION_4_3,
                                        ASPECT_RATION_DEFAULT_MIN, 640, 480, 640, 480);
                                videoWide = false;
                            }
                        }
                        if (videoRects == null) {
                            BTLog.e("Camera", "detectedParams cameraId=" + cameraId + " videoResultRects is null");
                        } else {
                            videoWidth = videoRects[0].width();
                            videoHeight = videoRects[0].height();
                            videoPreviewWidth = videoRects[1].width();
                            videoPreviewHeight = videoRects[1].height();
                            videoRatioMode = videoWide ? 1 : 2;
                            // The camcorder profile for the chosen ratio (720P or 480P) is fetched
                            // and given the chosen frame size and a bitrate: recordBitrate for
                            // 16:9, half for 4:3, so 2560000 becomes 1280000.
                            recorderConfig = new RecorderConfig();
                            recorderConfig.baseProfile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                    videoWide ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_480P);
                            recorderConfig.baseProfile.videoFrameWidth = videoWidth;
                            recorderConfig.baseProfile.videoFrameHeight = videoHeight;
                            recorderConfig.baseProfile.videoBitRate = videoWide ? recordBitrate : recordBitrate / 2;
                            if (isBack) {
                                if (backCameraId != null) {
                                    BTLog.i("Camera", "detectedParams1 backCameraId=" + backCameraId);
                                    return backCameraId;
                                }
                                backCameraId = cameraId;
                                BTLog.i("Camera", "detectedParams2 backCameraId=" + backCameraId);
                            } else {
                                if (frontCameraId != null) {
                                    BTLog.i("Camera", "detectedParams3 frontCameraId=" + frontCameraId);
                                    return frontCameraId;
                                }
                                frontCameraId = cameraId;
                                BTLog.i("Camera", "detectedParams4 frontCameraId=" + frontCameraId);
                            }
                        }
                    }
                }
            }
        }
        // Falls back to whatever id is cached for the side, which is null if no id on that side
        // had usable sizes.
        if (isBack) {
            BTLog.i("Camera", "detectedParams5 backCameraId=" + backCameraId);
            return backCameraId;
        }
        BTLog.i("Camera", "detectedParams6 frontCameraId=" + frontCameraId);
        return frontCameraId;
    }

    /**
     * 查找匹配比例的输出尺寸和预览尺寸，[0]为输出尺寸，[1]为预览尺寸
     */
    @Nullable
    private Rect[] findPictureAndPreviewSizes(List<Rect> sizes, List<Rect> previewSizes, float ratio,
                                              float ratioTolerance, int maxWidth, int maxHeight,
                                              int minWidth, int minHeight) {
        // The output size comes from sizes within the given bounds and tolerance; the preview must
        // match the ratio with zero tolerance and fit within screenWidth by screenWidth * ratio.
        // Null when either search fails, which lets callers fall back to another ratio.
        Rect[] result = new Rect[2];
        Rect size = CameraHelper.findNestedSize(sizes, maxWidth, maxHeight, minWidth, minHeight, ratio, ratioTolerance);
        if (size != null) {
            Rect previewSize = CameraHelper.findNestedSize(previewSizes, screenWidth, (int) (screenWidth * ratio),
                    0, 0, ratio, 0F);
            if (previewSize != null) {
                result[0] = size;
                result[1] = previewSize;
                return result;
            }
        }
        return null;
    }

    /**
     * 更新拍照缩略图
     */
    private void updateThumbnail() {
        // With photos, hides the mode switch and shows the newest photo's thumbnail with a count
        // such as 3/20; with none, restores the translucent bar and, if mode changes are allowed,
        // the switch.
        if (photoPaths != null && !photoPaths.isEmpty()) {
            BTViewUtils.setViewInVisible(captureSwitch);
            BTViewUtils.setViewVisible(thumbLayout);
            BTViewUtils.setViewVisible(nextButton);
            bottomBar.setBackground(null);
            String lastPath = photoPaths.get(photoPaths.size() - 1);
            int thumbSize = getResources().getDimensionPixelOffset(R.dimen.camera_capture_thumb_width_height);
            SimpleImageLoader.with(this).load(new File(lastPath)).fitOut(thumbSize, thumbSize).into(thumbImage);
            thumbCountText.setText(photoPaths.size() + "/" + maxPhotos);
        } else {
            BTViewUtils.setViewInVisible(thumbLayout);
            BTViewUtils.setViewInVisible(nextButton);
            thumbImage.setImageBitmap(null);
            bottomBar.setBackgroundColor(Color.parseColor("#59000000"));
            if (canChangeType) {
                BTViewUtils.setViewVisible(captureSwitch);
            }
        }
    }

    /**
     * Routes taps on the bar controls. The next button delivers photos when no capture is saving,
     * or starts the video merge when neither recording nor merging.
     */
    private View.OnClickListener clickListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera_switch_flash:
                    toggleFlash();
                    break;
                // The left label is only visible in photo mode and asks for video; the right label
                // does the reverse.
                case R.id.left:
                    switchMode(true);
                    break;
                case R.id.right:
                    switchMode(false);
                    break;
                case R.id.btn_camera_switch:
                    switchCamera();
                    break;
                case R.id.btn_camera_close:
                    confirmExit();
                    break;
                case R.id.btn_camera_remove:
                    markOrRemoveLastSegment();
                    break;
                case R.id.btn_camera_next:
                    if (!videoMode) {
                        if (!capturing) {
                            finishWithResult();
                        }
                    } else {
                        if (!recording && !merging) {
                            startMerge();
                        }
                    }
                    break;
                case R.id.iv_thumb:
                    openMediaList();
                    break;
                default:
                    break;
            }
        }
    }, 600);

    /**
     * Fling and tap detection get the event first, then pinch detection; only if neither consumes
     * it does the view's own click run.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            if (scaleDetector.onTouchEvent(event)) {
                return true;
            }
            if (v.isClickable()) {
                return v.performClick();
            }
            return false;
        }
    };

    /**
     * onRecordClick(false) starts a segment and onRecordClick(true) ends it; the shutter tap takes
     * a photo.
     */
    private ShootView.OnEventListener shootEventListener = new ShootView.OnEventListener() {
        @Override
        public void onShootClick() {
            takePhoto();
        }

        @Override
        public void onRecordClick(boolean click) {
            if (!click) {
                //开始录制
                startVideoRecording();
            } else {
                //结束录制
                stopVideoRecording();
            }
        }
    };

    /**
     * Back removes the single-photo overlay, discards that photo and resumes the preview; next
     * delivers it unless a capture is still saving.
     */
    private SinglePhotoPreviewView.OnActionButtonClickListener photoActionClickListener
            = new SinglePhotoPreviewView.OnActionButtonClickListener() {
        @Override
        public void onBackClick() {
            rootLayout.removeView(singlePhotoView);
            clearPhotoSession();
            resumePreview();
        }

        @Override
        public void onNextClick() {
            if (!videoMode) {
                if (!capturing) {
                    finishWithResult();
                }
            }
        }
    };

    /**
     * Ties the camera to the TextureView: the preview starts when the surface becomes available,
     * the camera is released when the surface is destroyed (returning true lets the TextureView
     * release it), and each frame refreshes the recording time.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            releaseCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture st) {
            // Per-frame check while recording: the time is read from shootView and recording stops
            // by itself once it reaches maxDuration.
            if (videoMode && recording) {//视频录制的时候，更新时间
                recordedTime = shootView.getAllTime();
                updateRecordTimeText();
                if (recordedTime >= maxDuration) {
                    stopVideoRecording();
                }
            }
        }
    };

    /**
     * Created once per merge attempt; onMergeFinished clears it after a failed merge so another
     * merge can start.
     */
    private Thread mergeThread = null;

    /**
     * Set on a background thread by insertVideoToMediaStore; videoValues are built in
     * prepareVideoFile for that insert.
     */
    private Uri videoUri;
    private ContentValues videoValues;

    /**
     * Created with the activity on the main thread, so posted work and messages run there;
     * onDestroy sets it to null and callers check for that.
     */
    private WeakActivityHandler handler = new WeakActivityHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Message codes: 9 merge
     * result in arg1, 6 thumbnail refresh, 255 recording error, 8 single preview with a bitmap in
     * obj, 7 photo limit tip.
     */
    static class WeakActivityHandler extends Handler {
        private WeakReference<CameraCompatActivity> activityRef;

        WeakActivityHandler(CameraCompatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || activityRef == null || activityRef.get() == null) {
                return;
            }
            CameraCompatActivity activity = activityRef.get();
            switch (msg.what) {
                case 9://设置合并命令结果
                    activity.onMergeFinished(msg.arg1);
                    break;
                case 6://更新缩略图
                    activity.updateThumbnail();
                    break;
                case 255:
                    activity.showRecordError();
                    break;
                case 8:
                    activity.showSinglePreview((Bitmap) msg.obj);
                    break;
                case 7://提示已达最大拍摄张数
                    activity.showMaxPhotoTip();
                    break;
            }
        }
    }

    /**
     * Receives CaptureSaveTask results. A saved photo under maxPhotos is added with its time, then
     * the single preview (maxPhotos 1 with singlePreview) or a thumbnail refresh is posted; over
     * the limit the file is deleted and a tip posted. A failure shows the capture error dialog.
     */
    private CaptureSaveTask.CaptureResultMsgCallback captureCallback = new CaptureSaveTask.CaptureResultMsgCallback() {
        @Override
        public void handleMsg(Message msg) {
            if (msg != null && !isFinishing()) {
                switch (msg.what) {
                    case CaptureSaveTask.MSG_SAVED: // 拍照成功，保存完毕
                        BTBitmapUtils.BitmapSaveResult result = (BTBitmapUtils.BitmapSaveResult) msg.obj;
                        String path = result.path;
                        if (photoPaths == null) {
                            photoPaths = new ArrayList<String>();
                        }
                        if (photoPaths.size() < maxPhotos) {
                            photoPaths.add(path);
                            if (photoTimes == null) {
                                photoTimes = new HashMap<>();
                            }
                            photoTimes.put(path, System.currentTimeMillis());
                            if (maxPhotos == 1 && singlePreview) {
                                Message message = new Message();
                                message.what = 8;
                                message.obj = result.bitmap;
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }
                            } else {
                                Message message = new Message();
                                message.what = 6;
                                message.obj = path;
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }
                            }
                        } else {
                            BTFileUtils.deleteFile(path);
                            Message message = new Message();
                            message.what = 7;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }
                        }
                        break;
                    case CaptureSaveTask.MSG_FAILED: // 拍照操作由于某种异常失败
                        showCaptureError();
                        break;
                }
            }
            // capturing is cleared for every message, including while finishing, so the shutter
            // works again.
            capturing = false;

        }
    };

    /**
     * Stops the camera preview and lays the overlay over everything; onKeyUp checks that it is
     * attached, and its back action removes it again.
     */
    private void showSinglePreview(Bitmap bitmap) {
        try {
            stopPreview();
            singlePhotoView.setPhotoBitmap(bitmap);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(singlePhotoView, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error dialogs share one pattern: a single OK button that releases the camera and
     * finishes with RESULT_CANCELED.
     */
    private void showCameraError() {
        BTDialogV2.showCommonDialog(this, R.string.camera_error, R.string.camera_exit_msg,
                R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * 视频录制失败
     */
    private void showRecordError() {
        BTDialogV2.showCommonDialog(this, R.string.record_error, R.string.error_msg_video_not_exist,
                R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * 拍照失败
     */
    private void showCaptureError() {
        BTDialogV2.showCommonDialog(this, R.string.capture_error, R.string.capture_exit_msg, R.layout.bt_custom_hdialog,
                false, R.string.str_ok, 0, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Exit confirmation with OK and Cancel; Cancel keeps the session, OK leaves with
     * RESULT_CANCELED.
     */
    private void showPromptDialog(int resId) {
        BTDialogV2.showCommonDialog(this, R.string.str_prompt, resId, R.layout.bt_custom_hdialog,
                true, R.string.str_ok, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * The tip text includes the maxPhotos value.
     */
    private void showMaxPhotoTip() {
        CommonUI.showTipInfo(this, getResources().getString(R.string.err_take_photo_max, maxPhotos));
    }

    /**
     * Per-photo sizes sent with the result; fillPhotoSizes fills them just before finishing.
     */
    private int[] photoWidths;
    private int[] photoHeights;

    /**
     * Every photo gets the current picture size, for example three photos at 4000x3000 give widths
     * {4000, 4000, 4000}; with no photos the arrays stay null.
     */
    private void fillPhotoSizes() {
        if (photoPaths != null && !photoPaths.isEmpty()) {
            photoWidths = new int[photoPaths.size()];
            photoHeights = new int[photoPaths.size()];
            for (int i = 0; i < photoPaths.size(); i++) {
                photoWidths[i] = photoPictureWidth;
                photoHeights[i] = photoPictureHeight;
            }
        }
    }

    /**
     * Builds capture times in photoPaths order from the photoTimes map; null when there are no
     * photos, and entries with empty paths stay 0.
     */
    private long[] getPhotoTimes() {
        long[] times = null;
        if (photoPaths != null && !photoPaths.isEmpty()) {
            times = new long[photoPaths.size()];
            for (int i = 0; i < photoPaths.size(); i++) {
                String key = photoPaths.get(i);
                if (!TextUtils.isEmpty(key)) {
                    try {
                        if (photoTimes == null) {
                            photoTimes = new HashMap<>();
                        }
                        times[i] = photoTimes.get(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return times;
    }

    /**
     * Delivers photos and clears deleteOnExit so onDestroy scans the files instead of deleting
     * them. Multi-select sends arrays of names, times and sizes; single-select from the timeline
     * with more than one photo allowed sends the same arrays and sets multi_sel true; other
     * single-select cases send only the first photo's values. media_type is 1 for photos.
     */
    private void finishWithResult() {
        deleteOnExit = false;
        Intent intent = new Intent();
        fillPhotoSizes();
        if (multiSelect) {//多选
            intent.putExtra("filename", photoPaths);
            intent.putExtra("filedate", getPhotoTimes());
            intent.putExtra("width", photoWidths);
            intent.putExtra("height", photoHeights);
        } else {
            if (fromTimelineOrAlbum && maxPhotos > 1) {//从时间轴进入
                intent.putExtra("filename", photoPaths);
                intent.putExtra("filedate", getPhotoTimes());
                intent.putExtra("width", photoWidths);
                intent.putExtra("height", photoHeights);
                intent.putExtra("media_type", 1);
                intent.putExtra("multi_sel", true);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            if (photoPaths != null && !photoPaths.isEmpty()) {
                intent.putExtra("filename", photoPaths.get(0));
            }
            if (photoTimes != null && !photoTimes.isEmpty()
                    && photoPaths != null && !photoPaths.isEmpty()) {
                intent.putExtra("filedate", photoTimes.get(photoPaths.get(0)));
            }
            if (photoWidths != null && photoWidths.length > 0) {
                intent.putExtra("width", photoWidths[0]);
            }
            if (photoHeights != null && photoHeights.length > 0) {
                intent.putExtra("height", photoHeights[0]);
            }
        }
        intent.putExtra("media_type", 1);
        intent.putExtra("multi_sel", multiSelect);
        setResult(RESULT_OK, intent);
        finish();
    }


    //******************************************************* Video Capture Begin ********************************

    private RecorderConfig recorderConfig;

    /**
     * With no segments the screen just closes with RESULT_CANCELED. Otherwise a waiting dialog
     * shows and a worker thread joins the segments into videoFilePath with TFFWrapper, passing the
     * record date and the first segment's rotation offset. The result code returns through message
     * 9; an exception clears merging and posts 255.
     */
    private void startMerge() {
        if (videoPaths == null || videoPaths.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        merging = true;
        showBTWaittingDialog(false);

        // A merge thread that already exists is not replaced; onMergeFinished clears it after a
        // failure.
        if (mergeThread == null) {
            mergeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        TFFWrapper tff = new TFFWrapper();
                        tff.sCallback = new TFFWrapper.TCallback() {
                            @Override
                            public int onNotifyCallback(int event, int ext1, int ext2) {
                                // Progress notifications from the wrapper are ignored.
                                return 0;
                            }
                        };
                        int result;
                        try {
                            result = tff.concat(videoPaths, formatRecordDate(), getVideoRotationOffset(),
                                    videoFilePath);
                            if (handler != null) {
                                Message msg = handler.obtainMessage(9);
                                msg.arg1 = result;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            merging = false;
                            if (handler != null) {
                                Message msg = handler.obtainMessage(255);
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception oe) {
                        oe.printStackTrace();
                        merging = false;
                        if (handler != null) {
                            Message msg = handler.obtainMessage(255);
                            handler.sendMessage(msg);
                        }
                    }
                }
            };
            mergeThread.start();
        }

    }

    /**
     * 发送命令 合并完毕
     *
     * @param resultCode
     */
    private void onMergeFinished(int resultCode) {
        // Runs on the main thread through message 9; result code 0 means the merge succeeded.
        hideBTWaittingDialog();
        if (resultCode == 0) {//如果resultCode == 0 处理成功
            // On success the camera is released, size and duration are read from the merged file,
            // the media store insert runs in the background, and the result goes back with
            // media_type 3.
            releaseCamera();
            TMediaInfo info = TMediaInfo.getMediaInfo(videoFilePath);
            int videoRotation = 0, videoWidth = 0, videoHeight = 0, duration = 0;
            if (info != null) {
                duration = info.mDuration;
                videoWidth = info.mVideoWidth;
                videoHeight = info.mVideoHeight;
                videoRotation = info.mVideoRotation;
            }
            // A 90 or 270 degree rotation swaps the sides, for example 1280x720 at 90 becomes
            // width 720 and height 1280.
            if (videoRotation == 90 || videoRotation == 270) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }
            // Missing sizes fall back to the size chosen by detectCameraId.
            if (videoWidth <= 0) {
                videoWidth = this.videoWidth;
            }
            if (videoHeight <= 0) {
                videoHeight = this.videoHeight;
            }
            final int finalDuration = duration;
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    insertVideoToMediaStore(finalDuration);
                }
            });

            Intent intent = new Intent();
            intent.putExtra("width", videoWidth);
            intent.putExtra("height", videoHeight);
            intent.putExtra("uri", videoUri);
            intent.putExtra("filedate", captureTime);
            intent.putExtra("filename", videoFilePath);
            intent.putExtra("duration", duration);
            intent.putExtra("media_type", 3);
            intent.putExtra("is_capture", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (videoPaths != null) {
                // Each pass sets removeMode so that markOrRemoveLastSegment deletes one segment. This
                // drops every recorded segment after a failed merge.
                for (int i = videoPaths.size() - 1; i >= 0; i--) {
                    removeMode = true;
                    markOrRemoveLastSegment();
                }
            }
            // The merged file is then deleted and videoFilePath cleared, so the next recording
            // starts a fresh output through prepareVideoFile.
            if (videoOrientations != null) {
                videoOrientations.clear();
            }
            BTFileUtils.deleteFile(videoFilePath);
            videoFilePath = null;
            merging = false;
            mergeThread = null;
        }
    }

    /**
     * Completes the values from prepareVideoFile with the file size and, when positive, the
     * duration, inserts them into the external video table and broadcasts NEW_VIDEO with the new
     * uri. On failure videoUri and videoFilePath are cleared; the values are dropped either way.
     */
    private void insertVideoToMediaStore(int duration) {
        Uri videoTable = Uri.parse("content://media/external/video/media");
        File file = new File(videoFilePath);
        long fileSize = file.length();
        videoValues.put(MediaStore.Video.Media.SIZE, fileSize);
        if (duration > 0) {
            videoValues.put(MediaStore.Video.Media.DURATION, duration);
        }
        try {
            videoUri = getContentResolver().insert(videoTable, videoValues);
            sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", videoUri));
        } catch (Exception e) {
            videoUri = null;
            videoFilePath = null;
        }
        videoValues = null;
    }

    /**
     * Rotation offset for the merge: the first segment's rotation negated, so 90 gives -90; 0 when
     * there are no segments.
     */
    private int getVideoRotationOffset() {
        int offset = 0;
        if (videoOrientations != null && !videoOrientations.isEmpty()) {
            offset = videoOrientations.get(0);
        }
        return -offset;
    }

    /**
     * Date string for the merged file in yyyy-MM-dd HH:mm:ss, from captureTime or else the current
     * time, passed through BTDateUtils.transferGMC2UTC first; null if formatting throws.
     */
    private String formatRecordDate() {
        String gmtTimeStr = null;
        long recordTime = captureTime > 0 ? captureTime : System.currentTimeMillis();
        recordTime = BTDateUtils.transferGMC2UTC(recordTime);
        try {
            Date date = new Date(recordTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            gmtTimeStr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gmtTimeStr;
    }

    /**
     * Runs only while videoFilePath is empty, that is for the first segment of a session. Creates
     * the video folder, names the output from the current time with an .mp4 suffix, and prepares
     * media-store values including resolution and, when known, location; captureTime keeps the
     * same timestamp.
     */
    private void prepareVideoFile() {
        if (TextUtils.isEmpty(videoFilePath)) {
            File dir = new File(FileConfig.getVideoPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            long dateTaken = System.currentTimeMillis();
            String title = Utils.createCaptureVideoName(dateTaken);
            String filename = title + ".mp4";
            videoFilePath = FileConfig.VIDEO_DIR + "/" + filename;
            videoValues = new ContentValues(7);
            videoValues.put(MediaStore.Video.Media.TITLE, title);
            videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
            videoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
            videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            videoValues.put(MediaStore.Video.Media.DATA, videoFilePath);
            videoValues.put(MediaStore.Video.Media.RESOLUTION, videoWidth + "x" + videoHeight);
            Location loc = locationMgr.getCurrentLocation();
            if (loc != null) {
                videoValues.put(MediaStore.Video.Media.LATITUDE, loc.getLatitude());
                videoValues.put(MediaStore.Video.Media.LONGITUDE, loc.getLongitude());
            }
            captureTime = dateTaken;
        }
    }

    //******************************************************* Video Capture End ********************************

}

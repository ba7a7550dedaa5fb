/*
 * Drives one Android camera2 device for a preview on a TextureView, JPEG stills through an
 * ImageReader, video through a MediaRecorder, and digital zoom, flash, focus modes and touch
 * focus. openCamera has to finish first, because onOpened is what stores cameraDevice. After that
 * come setSurfaceView and the size setters, then startPreview. startPreview builds a photo session
 * (preview plus JPEG surface), or, after changeToVideoRecordMode, a preview-only video session
 * that startRecord replaces with a recording one. Device, session and capture callbacks all run on
 * the thread held in backgroundThread, and every preview request comes from the one shared
 * captureRequestBuilder, so focus, zoom and trigger values set by one method carry into requests
 * that later methods build. A still picture runs as a small state machine: trigger methods set
 * captureState, results in previewCaptureCallback advance it, and a 2500 ms timeout forces the
 * shot.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import com.dw.babytime.util.MathUtils;
import com.dw.btime.qbb_camera.ICamera;
import com.dw.btime.qbb_camera.ICameraStatusCallback;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.IFocusCallback;
import com.dw.btime.qbb_camera.IRecordCallback;
import com.dw.btime.qbb_camera.config.CAMERA_MODE;
import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.FocusMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The camera2 classes need API 21, and lint's API check is off for the whole class. The only
 * runtime SDK check here is the quitSafely choice in destroy, so nothing inside stops use on older
 * devices.
 */
@SuppressLint("NewApi")
public class Camera2Controller implements ICamera {

    /**
     * Maps a Surface.ROTATION_* constant (0 to 3) to degrees for correctDisplayOrientation.
     * SparseIntArray.get returns 0 for a missing key, so any other windowOrientation value counts
     * as 0 degrees.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);
    }

    /**
     * One permit is shared by open and close. openCamera takes it with a 2 s limit and the device
     * StateCallback gives it back. releaseCamera blocks on it, so closing waits until a pending
     * open reports opened, disconnected or error.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);
    private CameraManager cameraManager;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * Decides what startPreview builds. MODE_NONE turns into MODE_CAPTURE on the first preview.
     * MODE_RECORDER, set by changeToVideoRecordMode, makes startPreview build the preview-only
     * video session, and makes rebuilt requests use continuous-video AF when no explicit focus
     * mode is set.
     */
    private CAMERA_MODE cameraMode = CAMERA_MODE.MODE_NONE;
    private TextureView textureView;
    /**
     * Every camera callback and the picture timeout run on this thread and handler.
     * startBackgroundThread replaces both when the thread has ended or destroy has cleared it.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private MediaRecorder mediaRecorder;
    private ImageReader imageReader;
    /**
     * Surface over the TextureView's SurfaceTexture. startPreview and startVideoPreviewSession
     * make it anew, and releaseCamera releases it.
     */
    private Surface previewSurface;
    /**
     * Step of the still-picture flow, read by previewCaptureCallback: 0 plain preview, 1 waiting
     * for the AF lock, 2 waiting for precapture to start, 3 waiting for precapture to end, 4 still
     * request sent. Results are ignored in states 0 and 4.
     */
    private int captureState = 0;
    /**
     * Size of the JPEG ImageReader. It is read only when startPreview builds the photo session, so
     * a change needs another startPreview.
     */
    private int pictureWidth = 1280, pictureHeight = 720;
    /**
     * Buffer size of the preview SurfaceTexture and the base of the display transform. Both start
     * at 0 and are read as they are, so setPreviewSize comes before startPreview, startRecord and
     * correctDisplayOrientation.
     */
    private int previewWidth, previewHeight;
    /**
     * Read only by setUpMediaRecorder, when the chosen CamcorderProfile has no positive frame
     * size.
     */
    private int videoWidth = 1280, videoHeight = 720;
    /**
     * Holds a Surface.ROTATION_* constant, not degrees. correctDisplayOrientation turns it into
     * degrees through ORIENTATIONS.
     */
    private int windowOrientation;
    /**
     * AE and flash values from setFlashMode. They go only into the still-capture request in
     * captureStillPicture, and only when the device reports a flash, so the preview never uses
     * them.
     */
    private int aeMode = CaptureRequest.CONTROL_AE_MODE_ON;
    private int flashMode = CaptureRequest.FLASH_MODE_OFF;
    /**
     * -1 means no focus mode was chosen; each rebuilt request then picks continuous-picture or
     * continuous-video AF from cameraMode. setFocusMode stores a real AF mode constant, which is 0
     * or greater.
     */
    private int afMode = -1;
    private Location location;
    /**
     * Receiver of the one pending picture. Each success or failure path calls it once and clears
     * it, and a new takePicture replaces it.
     */
    private ICaptureCallback pictureCallback;
    private IRecordCallback recordCallback;
    private ICameraStatusCallback cameraStatusCallback;
    /**
     * Receiver of the pending touch focus. setFocusArea sets it, and it is cleared once
     * focusCaptureCallback sees a locked or missing AF state.
     */
    private IFocusCallback focusCallback;
    private MediaRecorder.OnErrorListener recorderErrorListener;
    /**
     * Kept so stopRecord can build the next recorder with the same settings; null means defaults.
     */
    private RecorderConfig recorderConfig;
    /**
     * Zoom step, where 1 is the widest. openCamera, releaseCamera and startPreview set it back to
     * 1, and zoomIn and zoomOut move it by whole steps.
     */
    private float zoomLevel = 1.0F;
    /**
     * Minimum pixel area for the reported sizes; the default of 0 by 0 keeps every size. Each list
     * is cached per camera id on the first query, so a later filter change does not alter lists
     * already cached.
     */
    private int filterWidth, filterHeight;

    /**
     * takePicture posts this 2500 ms ahead, and each path that sends the still request removes it.
     * It therefore runs only when the AF/AE flow has not reached a capture by then. It jumps
     * straight to state 4 and takes the picture with the focus as it stands.
     */
    private Runnable takePictureTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("Camera2Api", "run: takePicture timeout");
            try {
                //------进行一次状态重置
                captureState = 4;
                captureStillPicture();
            } catch (Exception e) {
                e.printStackTrace();
                if (pictureCallback != null) {
                    pictureCallback.onCaptureFail(new RuntimeException("takePicture time out!"));
                    pictureCallback = null;
                }
            }
        }
    };

    /**
     * Runs on the background handler for each JPEG the still request delivers. A JPEG Image has
     * one plane, so plane 0 holds the whole file. The bytes are copied out and the Image is closed
     * before the callback, which frees the reader's single slot (maxImages is 1) for the next
     * picture.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            image.close();
            if (pictureCallback != null) {
                pictureCallback.onCaptureCompleted(bytes);
            }
            //----将此次会话的数据置空
            pictureCallback = null;
        }
    };

    /**
     * 拍照前锁焦与预捕获流程的回调
     */
    private CameraCaptureSession.CaptureCallback previewCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        // Partial results also go through processResult, so an AF or AE change can move the flow
        // on before the full result for that frame arrives.
        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            Log.i("Camera2Api", "onCaptureProgressed");
            processResult(partialResult, false);
            super.onCaptureProgressed(session, request, partialResult);
        }

        // Receives results of the repeating preview request set by startPreview, unlockFocus,
        // zoomIn and zoomOut, and of the one-shot trigger requests. States 2 and 3 therefore
        // advance on ordinary preview frames after the trigger.
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Log.i("Camera2Api", "onCaptureCompleted");
            processResult(result, true);
            super.onCaptureCompleted(session, request, result);
        }

        // Advances captureState from the AF and AE values. Example with AE not yet converged:
        // state 1 sees FOCUSED_LOCKED and AE SEARCHING, so runPrecaptureSequence sets 2. A frame
        // with AE PRECAPTURE sets 3. The first later frame whose AE state is anything but
        // PRECAPTURE sets 4 and sends the still request.
        private void processResult(CaptureResult result, boolean isCompleted) {
            switch (captureState) {
                case 0: {
                    break;
                }
                // Waits for the lock requested by lockFocusAndCapture. Passive and inactive states
                // count as done, along with the two locked states, so a lens in continuous or
                // fixed focus does not hold the shot until the timeout. Other AF states, such as
                // ACTIVE_SCAN, leave the state at 1 for a later result.
                case 1: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    Log.i("Camera2Api", "process: wait_lock=" + afState);
                    // No AF state at all is taken as a camera without autofocus, so the picture is
                    // taken at once.
                    if (afState == null) {
                        captureState = 4;
                        if (backgroundHandler != null) {
                            backgroundHandler.removeCallbacks(takePictureTimeoutRunnable);
                        }
                        captureStillPicture();
                    } else if (CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState
                            || CaptureRequest.CONTROL_AF_STATE_INACTIVE == afState || CaptureRequest.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState
                            || CaptureRequest.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState) {
                        //------对焦结束后，检查AE是否同样进行一个闭环
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // A missing AE state is treated like a converged one. Any other AE state
                        // first runs the precapture metering sequence.
                        if (aeState == null || aeState == CaptureRequest.CONTROL_AE_STATE_CONVERGED) {
                            captureState = 4; //进入拍照状态有两条路，一是切换到3 ，二是在此立即标记为拍照阶段
                            if (backgroundHandler != null) {
                                backgroundHandler.removeCallbacks(takePictureTimeoutRunnable);
                            }
                            captureStillPicture();
                        } else {
                            runPrecaptureSequence();
                        }
                    }
                    break;
                }
                // Moves on only once AE shows that the sequence has begun (PRECAPTURE) or needs
                // the flash. A missing AE state moves on at once.
                case 2: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Log.i("Camera2Api", "process: PRECAPTURE=" + aeState);
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        captureState = 3;
                    }
                    break;
                }
                case 3: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    Log.i("Camera2Api", "process: NON PRECAPTURE=" + aeState);
                    // The timeout is removed once the picture is taken here, as on the other
                    // paths, so it cannot fire a second captureStillPicture later.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        captureState = 4; //进入拍照状态有两条路，一是切换到3 ，二是在此立即标记为拍照阶段
                        if (backgroundHandler != null) {
                            backgroundHandler.removeCallbacks(takePictureTimeoutRunnable);
                        }
                        captureStillPicture();
                    }
                    break;
                }
                // The still request is out. Further partial and full results are ignored, so no
                // second still is sent.
                case 4: {
                    break;
                }
            }
        }
    };

    /**
     * 触摸对焦请求的回调
     */
    private CameraCaptureSession.CaptureCallback focusCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        // Attached both to the one-shot START request and to the repeating IDLE request set by
        // setFocusArea, so it runs for every preview frame after a touch until the AF state is
        // locked or missing. It then reports success only for FOCUSED_LOCKED, and treats
        // NOT_FOCUSED_LOCKED or a missing state as a failure.
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Integer result_afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (captureSession != null && cameraDevice != null && (result_afState == null || CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED == result_afState || CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == result_afState)) {
                if (focusCallback != null) {
                    if (result_afState != null && CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED == result_afState) {
                        focusCallback.onFocusSuccess();
                    } else {
                        focusCallback.onFocusFail();
                    }
                }
                // Cleared before the request below, so results still in flight from the old
                // repeating request report nothing again.
                focusCallback = null;
                // The AF mode follows the same rule as startPreview and unlockFocus: an explicit
                // afMode wins, otherwise continuous video in recorder mode and continuous picture
                // in the other modes. The AF and AE regions from the touch stay in the builder.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                if (afMode >= 0) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
                } else {
                    if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    } else {
                        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    }
                }
                CaptureRequest focusRequest = captureRequestBuilder.build();
                try {
                    //----执行将AF设置为自动循环的指令
                    captureSession.setRepeatingRequest(focusRequest, null, backgroundHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Fires once the still request completes and hands the preview back through unlockFocus. The
     * JPEG bytes arrive separately, through imageAvailableListener.
     */
    private CameraCaptureSession.CaptureCallback stillCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            unlockFocus();
        }
    };

    /**
     * Size lists per camera id. The cache is checked before a null id is replaced by the open
     * device's id, and lists are stored only under a real id, so a null id never hits the cache.
     * An empty list, left when the filter drops every size, is cached too.
     */
    private HashMap<String, List<Rect>> previewSizeCache = new HashMap<>();
    private HashMap<String, List<Rect>> pictureSizeCache = new HashMap<>();
    private HashMap<String, List<Rect>> videoSizeCache = new HashMap<>();

    /**
     * Gets the CameraManager from the application context, then starts the handler thread at once
     * so openCamera and every later callback have a looper. The handler logs exceptions that
     * escape on that thread, but the thread still ends; startBackgroundThread makes a new one when
     * it finds the old one no longer alive.
     */
    public Camera2Controller(Context context) {
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        backgroundThread = new HandlerThread("Camera2");
        backgroundThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("Camera2Api", "uncaughtException: ", e);
            }
        });
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Returns null when there is no CameraManager or the list cannot be read.
     */
    @Nullable
    @Override
    public String[] getCameraIds() {
        if (cameraManager != null) {
            try {
                return cameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns false for front and external lenses, and whenever the characteristics cannot be
     * read.
     */
    @Override
    public boolean isBackCamera(@NonNull String cameraId) {
        if (cameraManager != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                Integer face = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (face != null && face == CameraMetadata.LENS_FACING_BACK) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The filter applies only to lists not yet cached for a camera id.
     */
    @Override
    public void setFilterSize(int width, int height) {
        filterWidth = width;
        filterHeight = height;
    }

    /**
     * Each of the three lookups caches on its own, so one list may come from the cache while
     * another is read fresh.
     */
    @Override
    public SupportSizesResult getAllSupportSize(@Nullable String cameraId) {
        SupportSizesResult result = new SupportSizesResult();
        result.mSupportPreviewSizes = getSupportPreviewSize(cameraId);
        result.mSupportPictureSizes = getSupportPictureSize(cameraId);
        result.mSupportVideoSizes = getSupportVideoSize(cameraId);
        return result;
    }

    /**
     * Reports the SurfaceTexture output sizes whose area is at least filterWidth × filterHeight,
     * in the order the device lists them. Example with a 1280 × 720 filter (921600): 1920 × 1080
     * and 1280 × 960 are kept, and 960 × 720 (691200) is dropped. Returns null if no id can be
     * found, if the characteristics or stream map are missing, or if the device lists no sizes.
     */
    @Nullable
    @Override
    public List<Rect> getSupportPreviewSize(String cameraId) {
        if (previewSizeCache != null && previewSizeCache.get(cameraId) != null) {
            return previewSizeCache.get(cameraId);
        }
        // With no id given, the open device is used; with neither, the method returns null.
        if (cameraId == null && cameraDevice != null) {
            cameraId = cameraDevice.getId();
        }
        List<Rect> list = null;
        if (cameraId != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configurationMap != null) {
                    Size[] sizes = configurationMap.getOutputSizes(SurfaceTexture.class);
                    if (sizes != null && sizes.length > 0) {
                        list = new ArrayList<>();
                        for (Size size : sizes) {
                            if (size != null) {
                                // Compares areas, not sides, so a size narrower than the filter
                                // but taller can still pass.
                                if (size.getWidth() * size.getHeight() >= filterWidth * filterHeight) {
                                    Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                    list.add(rect);
                                    Log.i("Camera2Api", "getSupportPreviewSize: " + rect);
                                }
                            }
                        }
                        if (previewSizeCache != null) {
                            previewSizeCache.put(cameraId, list);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same lookup, filter and caching as getSupportPreviewSize, over the JPEG output sizes.
     */
    @Nullable
    @Override
    public List<Rect> getSupportPictureSize(String cameraId) {
        if (pictureSizeCache != null && pictureSizeCache.get(cameraId) != null) {
            return pictureSizeCache.get(cameraId);
        }
        if (cameraId == null && cameraDevice != null) {
            cameraId = cameraDevice.getId();
        }
        List<Rect> list = null;
        if (cameraId != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configurationMap != null) {
                    Size[] sizes = configurationMap.getOutputSizes(ImageFormat.JPEG);
                    if (sizes != null && sizes.length > 0) {
                        list = new ArrayList<>();
                        for (Size size : sizes) {
                            if (size != null) {
                                if (size.getWidth() * size.getHeight() >= filterWidth * filterHeight) {
                                    Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                    list.add(rect);
                                    Log.i("Camera2Api", "getSupportPictureSize: " + rect);
                                }
                            }
                        }
                        if (pictureSizeCache != null) {
                            pictureSizeCache.put(cameraId, list);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same lookup, filter and caching, over the sizes a MediaRecorder surface can take.
     */
    @Nullable
    @Override
    public List<Rect> getSupportVideoSize(@Nullable String cameraId) {
        if (videoSizeCache != null && videoSizeCache.get(cameraId) != null) {
            return videoSizeCache.get(cameraId);
        }
        if (cameraId == null && cameraDevice != null) {
            cameraId = cameraDevice.getId();
        }
        List<Rect> list = null;
        if (cameraId != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configurationMap != null) {
                    Size[] sizes = configurationMap.getOutputSizes(MediaRecorder.class);
                    if (sizes != null && sizes.length > 0) {
                        list = new ArrayList<>();
                        for (Size size : sizes) {
                            if (size != null) {
                                if (size.getWidth() * size.getHeight() >= filterWidth * filterHeight) {
                                    Rect rect = new Rect(0, 0, size.getWidth(), size.getHeight());
                                    list.add(rect);
                                    Log.i("Camera2Api", "getSupportVideoSize: " + rect);
                                }
                            }
                        }
                        if (videoSizeCache != null) {
                            videoSizeCache.put(cameraId, list);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Resets zoom, keeps the status callback and asks the manager to open the camera, with every
     * device callback posted to the background handler. onOpened stores the device before telling
     * the caller, so startPreview can be called from onCameraOpened.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        zoomLevel = 1.0F;
        cameraStatusCallback = callback;
        if (cameraManager != null) {
            startBackgroundThread();
            try {
                // This permit is released in the device StateCallback, or below when openCamera
                // fails with CameraAccessException, since no callback follows then.
                if (!cameraOpenCloseLock.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                    // On a timeout or an interrupt the method returns without calling the status
                    // callback, so the caller hears nothing of this attempt.
                    Log.e("Camera2Api", "openCamera: Time out waiting to lock camera opening.");
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            try {
                cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(@NonNull CameraDevice camera) {
                        cameraOpenCloseLock.release();
                        cameraDevice = camera;
                        if (cameraStatusCallback != null) {
                            cameraStatusCallback.onCameraOpened();
                        }
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice camera) {
                        // Closes and clears the stored device, then reports onCameraClose.
                        cameraOpenCloseLock.release();
                        if (cameraDevice != null) {
                            cameraDevice.close();
                            cameraDevice = null;
                        }
                        if (cameraStatusCallback != null) {
                            cameraStatusCallback.onCameraClose();
                        }
                    }

                    @Override
                    public void onError(@NonNull CameraDevice camera, int error) {
                        // Same cleanup as a disconnect. The framework's error code goes into the
                        // message of the exception passed on.
                        cameraOpenCloseLock.release();
                        if (cameraDevice != null) {
                            cameraDevice.close();
                            cameraDevice = null;
                        }
                        if (cameraStatusCallback != null) {
                            cameraStatusCallback.onCameraError(new RuntimeException("ErrorCode=" + error));
                        }
                    }
                }, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                cameraOpenCloseLock.release();
                if (cameraStatusCallback != null) {
                    cameraStatusCallback.onCameraError(e);
                }
            }
        }
    }

    /**
     * Resets the recorder but keeps it, since destroy is what releases it, and frees the preview
     * Surface. Then, holding the open/close permit, it closes the reader, the session and the
     * device in that order, the session before the device that owns it. No status callback is
     * called, and openCamera can open the camera again afterwards.
     */
    @Override
    public void releaseCamera() {
        zoomLevel = 1.0F;
        if (this.mediaRecorder != null) {
            mediaRecorder.reset();
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        try {
            // Blocks with no time limit while an open is pending, until that open's StateCallback
            // gives the permit back.
            cameraOpenCloseLock.acquire();
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    /**
     * Clears the status callback first, so device callbacks still queued report nothing, releases
     * the camera, then stops the handler thread; quitSafely (API 18 and up) lets messages already
     * due run first. The recorder is released and dropped, and the picture timeout is removed.
     * openCamera still works afterwards, because startBackgroundThread builds a new thread and
     * handler when it finds none.
     */
    @Override
    public void destroy() {
        cameraStatusCallback = null;
        releaseCamera();
        if (backgroundThread != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    backgroundThread.quitSafely();
                } else {
                    backgroundThread.quit();
                }
            } catch (Exception ignore) {
            }
            backgroundThread.interrupt();
            backgroundThread = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacks(takePictureTimeoutRunnable);
            backgroundHandler = null;
        }
        recorderConfig = null;
    }

    /**
     * The size setters only store values. They take effect the next time a session or recorder is
     * built.
     */
    @Override
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void setGpsInfo(Location location) {
        this.location = location;
    }

    /**
     * Expects a Surface.ROTATION_* constant. Only correctDisplayOrientation reads it.
     */
    @Override
    public void setWindowOrientation(int orientation) {
        this.windowOrientation = orientation;
    }

    @Override
    public void setCameraOrientation(int orientation) {

    }

    /**
     * Sets a TextureView transform from the window rotation, and needs an open device because the
     * lens facing comes from its characteristics. The degree comes from ORIENTATIONS. A front lens
     * keeps it, since +360 then % 360 leaves 0 to 270 unchanged, while a back lens turns the other
     * way. So ROTATION_90 gives 90 for the front lens and 270 for the back lens.
     */
    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        if (cameraManager != null && cameraDevice != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // The error is reported, but characteristics is still null, so the check below
                // returns without setting a transform.
                if (cameraStatusCallback != null) {
                    cameraStatusCallback.onCameraError(e);
                }
            }
            if (textureView == null || characteristics == null) {
                return;
            }
            Integer integer = characteristics.get(CameraCharacteristics.LENS_FACING);
            int rotatedDisplayOrientation;
            int degree = ORIENTATIONS.get(windowOrientation);
            if (integer == CameraCharacteristics.LENS_FACING_FRONT) {
                degree = (degree + 360) % 360;
            } else {
                //-----后向摄像头的方向逆向旋转
                degree = (360 - degree) % 360;
            }
            rotatedDisplayOrientation = degree;
            Matrix m = new Matrix();
            RectF rectView = new RectF(0, 0, textureView.getWidth(), textureView.getHeight());
            //---设定预览参数宽高为 坐标对角交换
            RectF rectPreview = new RectF(0, 0, previewHeight, previewWidth);
            float centerX = rectView.centerX();
            float centerY = rectView.centerY();
            // For ROTATION_90 and ROTATION_270, the view is first mapped onto the swapped preview
            // rectangle, centred on the view. It is then scaled by the larger of the two
            // view-to-preview ratios so the frame fills the view. Example: a 1920 × 1080 view with
            // a 1920 × 1080 preview gives ratios 1080 / 1080 and 1920 / 1920, a scale of 1. For
            // ROTATION_0 and ROTATION_180, only the rotation is applied.
            if (Surface.ROTATION_90 == windowOrientation || Surface.ROTATION_270 == windowOrientation) {
                //--使设置的旋转宽高参数与视窗一致
                rectPreview.offset(centerX - rectPreview.centerX(), centerY - rectPreview.centerY());
                m.setRectToRect(rectView, rectPreview, Matrix.ScaleToFit.FILL);
                //----对旋转后，对其进行放大
                float scale = Math.max((float) textureView.getHeight() / previewHeight, (float) textureView.getWidth() / previewWidth);
                m.postScale(scale, scale, centerX, centerY);
            }
            // The rotation is about the view centre and comes last, after the fill mapping.
            m.postRotate(rotatedDisplayOrientation, centerX, centerY);
            textureView.setTransform(m);
        }
    }

    /**
     * Sensor orientation in degrees from the open device's characteristics; 0 when no device is
     * open or the read fails. setUpMediaRecorder uses it as the default orientation hint.
     */
    @Override
    public int getCameraOrientation() {
        if (cameraManager != null && cameraDevice != null) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (characteristics != null) {
                Integer integer = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (integer != null) {
                    return integer;
                }
            }
        }
        return 0;
    }

    /**
     * Narrows SCALER_CROP_REGION by one step around the centre of the active array. The crop goes
     * into the shared builder, so it stays in later preview requests, and captureStillPicture
     * copies it into the still request so the photo has the same zoom. Does nothing without an
     * open device and a running session.
     */
    @Override
    public void zoomIn() {
        if (cameraManager != null && cameraDevice != null && captureRequestBuilder != null && captureSession != null) {
            startBackgroundThread();
            CameraCharacteristics mCameraCharacteristics;
            Rect mActiveRect = null;
            Float mMaxZoomFactor = null;
            try {
                mCameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                mActiveRect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);//有效像素区域
                mMaxZoomFactor = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM); //最大缩放级别
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (mActiveRect == null || mMaxZoomFactor == null) {
                return;
            }
            int mCropRegionWidth = (int) (mActiveRect.width() / mMaxZoomFactor);
            int mCropRegionHeight = (int) (mActiveRect.height() / mMaxZoomFactor);
            zoomLevel += 1.0F;
            // The zoom level runs from 1 up to 5 × maxDigitalZoom steps of 1. The inset reaches
            // its full value, (w − crop) / 2 on each side, only at the top step.
            mMaxZoomFactor *= 5.0F;
            if (zoomLevel >= mMaxZoomFactor) {
                zoomLevel = mMaxZoomFactor;
            }
            // Worked example: width 4000, max zoom 4, so the scaled maximum is 20 and the crop is
            // 1000. At level 10, minW = (4000 − 1000) / 2 / 20 × 10 = 750, rounded down below to
            // 748, and the crop becomes 748..3252. At level 20 it is 1500..2500.
            int minW = (int) ((mActiveRect.width() - mCropRegionWidth) / 2 / mMaxZoomFactor * zoomLevel);
            int minH = (int) ((mActiveRect.height() - mCropRegionHeight) / 2 / mMaxZoomFactor * zoomLevel);
            // x & 3 is the remainder modulo 4, so these lines round each inset down to a multiple
            // of 4.
            minW -= minW & 3;
            minH -= minH & 3;
            // The insets are equal on opposite sides, so the crop stays centred in the active
            // array.
            Rect mZoomRect = new Rect(minW, minH, mActiveRect.width() - minW, mActiveRect.height() - minH);
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, mZoomRect);
            try {
                // Setting state 0 also drops any still-picture flow in progress. Its results are
                // then ignored, and the takePicture timeout is what takes the picture.
                captureState = 0;
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), previewCaptureCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Widens the crop by one step with the same formula as zoomIn. Unlike zoomIn it leaves
     * captureState unchanged, so a still-picture flow in progress keeps reading results from the
     * new repeating request.
     */
    @Override
    public void zoomOut() {
        if (cameraManager != null && cameraDevice != null && captureRequestBuilder != null && captureSession != null) {
            startBackgroundThread();
            CameraCharacteristics mCameraCharacteristics;
            Rect mActiveRect = null;
            Float mMaxZoomFactor = null;
            try {
                mCameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                mActiveRect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);//有效像素区域
                mMaxZoomFactor = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM); //最大缩放级别
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            if (mActiveRect == null || mMaxZoomFactor == null) {
                return;
            }
            int mCropRegionWidth = (int) (mActiveRect.width() / mMaxZoomFactor);
            int mCropRegionHeight = (int) (mActiveRect.height() / mMaxZoomFactor);
            zoomLevel -= 1.0F;
            mMaxZoomFactor *= 5.0F;
            // The level never goes below 1, which gives a nonzero inset. For example, at level 1
            // with the numbers above, minW is 75, rounded down to 72, so "zoomed out" still crops
            // slightly.
            if (zoomLevel < 1.0F) {
                zoomLevel = 1.0F;
            }
            int minW = (int) ((mActiveRect.width() - mCropRegionWidth) / 2 / mMaxZoomFactor * zoomLevel);
            int minH = (int) ((mActiveRect.height() - mCropRegionHeight) / 2 / mMaxZoomFactor * zoomLevel);
            minW -= minW & 3;
            minH -= minH & 3;
            Rect mZoomRect = new Rect(minW, minH, mActiveRect.width() - minW, mActiveRect.height() - minH);
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, mZoomRect);
            try {
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), previewCaptureCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //为了下一步创建captureSession 准备
    @Override
    public void setSurfaceView(TextureView textureView) {
        // Only stores the view. startPreview and startRecord read its SurfaceTexture, and
        // startPreview does nothing while that texture is not yet available.
        this.textureView = textureView;
    }

    /**
     * 可以调用多次，每次都会关闭之前的session并重新new一个session
     */
    @Override
    public void startPreview() {
        // Needs an open device and a TextureView whose SurfaceTexture exists; otherwise it returns
        // without a report.
        if (cameraDevice != null && textureView != null && textureView.getSurfaceTexture() != null) {
            startBackgroundThread();
            // A first preview with no mode chosen is a photo preview.
            if (cameraMode == CAMERA_MODE.MODE_NONE) {
                cameraMode = CAMERA_MODE.MODE_CAPTURE;
            }
            try {
                // The old session and reader are closed first, since a new session replaces the
                // old one. Rebuilding the reader is also how a new picture size takes effect.
                if (captureSession != null) {
                    captureSession.close();
                    captureSession = null;
                }
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
                // Recorder mode gets the preview-only session and no ImageReader.
                if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                    startVideoPreviewSession();
                    return;
                }
                // With maxImages at 1, one JPEG can be held at a time. This works because
                // imageAvailableListener closes each image before the next one arrives.
                imageReader = ImageReader.newInstance(pictureWidth, pictureHeight, ImageFormat.JPEG, 1);
                imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                // The buffer size is set before the Surface is made, so the preview stream uses
                // previewWidth × previewHeight.
                surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                previewSurface = new Surface(surfaceTexture);
                // The builder made below has no crop region, so the zoom step starts over at 1.
                zoomLevel = 1.0F;
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                captureRequestBuilder.addTarget(previewSurface);
                // Both surfaces are outputs of the session, but the preview request targets only
                // the preview surface. Only the still request from captureStillPicture targets the
                // reader.
                cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        // The device may have been closed while the session was being configured;
                        // in that case the session is left unused.
                        if (cameraDevice == null || cameraManager == null) {
                            return;
                        }
                        captureSession = session;
                        try {
                            if (afMode >= 0) {
                                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
                            } else {
                                if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                                    //--------连续自动对焦,录像情况下
                                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                } else {
                                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                }
                            }
                            captureState = 0;
                            // The repeating request carries previewCaptureCallback, so the result
                            // of every preview frame reaches processResult. After a trigger,
                            // states 2 and 3 advance on these frames.
                            captureSession.setRepeatingRequest(captureRequestBuilder.build(), previewCaptureCallback, backgroundHandler);
                        } catch (CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                            if (cameraStatusCallback != null) {
                                cameraStatusCallback.onCameraError(e);
                            }
                        }
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                    }
                }, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                if (cameraStatusCallback != null) {
                    cameraStatusCallback.onCameraError(e);
                }
            }
        }
    }

    /**
     * Only the repeating request stops. The session, surfaces and builder stay, so resumePreview
     * can restart from the same builder.
     */
    @Override
    public void stopPreview() {
        if (cameraManager != null && cameraDevice != null && captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes with no callback, so frame results from now on reach neither processResult nor
     * focusCaptureCallback.
     */
    @Override
    public void resumePreview() {
        if (cameraManager != null && cameraDevice != null && captureSession != null && captureRequestBuilder != null) {
            startBackgroundThread();
            try {
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases any recorder and switches the mode, but keeps the current session. startPreview has
     * to run again to get the photo session with its JPEG reader. Throws when no camera is open.
     */
    @Override
    public void changeToCaptureMode() {
        if (cameraDevice == null) {
            throw new RuntimeException("Please open Camera first");
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception ignore) {
            }
            mediaRecorder = null;
        }
        if (cameraMode != CAMERA_MODE.MODE_CAPTURE) {
            cameraMode = CAMERA_MODE.MODE_CAPTURE;
        }
    }

    /**
     * Builds and configures the recorder now, then keeps the config so stopRecord can rebuild with
     * it. The running session is kept; a later startPreview builds the video preview. Throws when
     * no camera is open.
     */
    @Override
    public void changeToVideoRecordMode(@Nullable RecorderConfig config) {
        if (cameraDevice == null) {
            throw new RuntimeException("Please open Camera first");
        }
        setUpMediaRecorder(config);
        recorderConfig = config;
        if (cameraMode != CAMERA_MODE.MODE_RECORDER) {
            cameraMode = CAMERA_MODE.MODE_RECORDER;
        }
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener listener) {
        this.recorderErrorListener = listener;
    }

    /**
     * Stores AE and flash values for the next still picture and leaves the running preview
     * unchanged. If the device has no flash, nothing is stored. If the characteristics read fails,
     * the method falls through and stores the values anyway.
     */
    @Override
    public void setFlashMode(FlashMode mode, boolean isFrontCamera) {
        if (cameraDevice != null && cameraManager != null) {
            try {
                Boolean flashAvailable = cameraManager.getCameraCharacteristics(cameraDevice.getId()).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flashAvailable == null || !flashAvailable) {
                    return;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // OFF, ON and TORCH set a flash mode and keep AE plainly on. RED_EYE and any other
            // mode leave cace at -1 and switch AE to an auto-flash mode.
            int cace = -1;
            int mace = CaptureRequest.CONTROL_AE_MODE_ON;
            switch (mode) {
                case FLASH_MODE_OFF: {
                    cace = CaptureRequest.FLASH_MODE_OFF;
                    break;
                }
                case FLASH_MODE_ON: {
                    cace = CaptureRequest.FLASH_MODE_SINGLE;
                    break;
                }
                case FLASH_MODE_TORCH: {
                    cace = CaptureRequest.FLASH_MODE_TORCH;
                    break;
                }
                case FLASH_MODE_RED_EYE: {
                    mace = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
                    break;
                }
                default: {
                    mace = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
                    break;
                }
            }
            aeMode = mace;
            flashMode = cace;
        }
    }

    /**
     * Returns a fixed list of four modes; the camera id is not consulted.
     */
    @Override
    public List<FocusMode> getSupportFocusMode(String cameraId) {
        List<FocusMode> list = new ArrayList<>();
        list.add(FocusMode.AUTO);
        list.add(FocusMode.MACRO);
        list.add(FocusMode.CONTINUES_PICTURE);
        list.add(FocusMode.CONTINUES_VIDEO);
        return list;
    }

    /**
     * Maps the mode to an AF constant and stores it in afMode so requests built later use it. It
     * also applies the mode to the running preview at once. The new repeating request has no
     * callback, so frame results stop reaching processResult. Without an open camera nothing
     * changes.
     */
    @Override
    public void setFocusMode(FocusMode focusMode) {
        if (cameraManager != null && cameraDevice != null) {
            int acem = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            switch (focusMode) {
                case AUTO: {
                    acem = CaptureRequest.CONTROL_AF_MODE_AUTO;
                    break;
                }
                case MACRO: {
                    acem = CaptureRequest.CONTROL_AF_MODE_MACRO;
                    break;
                }
                case CONTINUES_PICTURE: {
                    acem = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                    break;
                }
                case CONTINUES_VIDEO: {
                    acem = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
                    break;
                }
            }
            afMode = acem;
            if (captureRequestBuilder != null && captureSession != null) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, acem);
                try {
                    captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns a touch at (x, y) in a width × height view into a square AF and AE region, about
     * length view pixels wide, in active-array coordinates. It then runs one AF trigger, whose
     * outcome reaches the callback through focusCaptureCallback. Example: a 1500 × 2000 view, a
     * 4000 × 3000 array, sensor orientation 90, no crop, and a touch at (750, 1000) with length
     * 100. mini is about 2, the side about 200, and the region is Rect(1899, 1401, 2098, 1600),
     * near the array centre (2000, 1500).
     */
    @Override
    public void setFocusArea(float x, float y, float length, int width, int height, IFocusCallback callback) {
        if (cameraManager != null && cameraDevice != null && captureSession != null && captureRequestBuilder != null) {
            int areaMaxX = 0;
            int areaMaxY = 0;
            int orientation = 0;
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                Rect arrayRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Integer afMax = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (sensorOrientation != null) {
                    orientation = sensorOrientation;
                }
                // With the sensor turned 90 or 270 degrees, the view's x runs along the array's
                // height, so the two bounds swap.
                if (orientation == 90 || orientation == 270) {
                    areaMaxX = arrayRect.height() - 1;
                    areaMaxY = arrayRect.width() - 1;
                } else {
                    areaMaxX = arrayRect.width() - 1;
                    areaMaxY = arrayRect.height() - 1;
                }
                // Devices that allow no AF regions fail at once; focusCallback is not set on this
                // path.
                if (afMax == null || afMax <= 0) {
                    if (callback != null) {
                        callback.onFocusFail();
                    }
                    return;
                }
            } catch (CameraAccessException e) {
                // If this read fails, both bounds stay 0 and every clamp below gives 0.
                e.printStackTrace();
            }
            int cropMaxX;
            int cropMaxY;
            // A zoom crop from zoomIn or zoomOut narrows what the view shows, so the touch is
            // mapped into the crop first.
            Rect croppedRegion = captureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (croppedRegion != null) {
                if (orientation == 90 || orientation == 270) {
                    cropMaxX = croppedRegion.height() - 1;
                    cropMaxY = croppedRegion.width() - 1;
                } else {
                    cropMaxX = croppedRegion.width() - 1;
                    cropMaxY = croppedRegion.height() - 1;
                }
            } else {
                cropMaxX = areaMaxX;
                cropMaxY = areaMaxY;
            }
            // The smaller of the two ratios scales the whole view into the crop while keeping its
            // aspect. The integer centring terms below split the leftover on the other axis
            // evenly.
            float uncropRatioX = cropMaxX / (width * 1.0F);
            float uncropRatioY = cropMaxY / (height * 1.0F);
            float mini = Math.min(uncropRatioX, uncropRatioY);
            length *= mini;
            // 触摸点映射到裁剪区域中并居中
            float centerX = x * mini + (cropMaxX - (int) (width * mini)) / 2;
            float centerY = y * mini + (cropMaxY - (int) (height * mini)) / 2;
            // 再偏移到传感器有效区域中
            centerX += (areaMaxX - cropMaxX) / 2;
            centerY += (areaMaxY - cropMaxY) / 2;
            focusCallback = callback;
            float halfLength = length / 2.0F;
            // The square runs from the centre minus half its side to that corner plus the full
            // side, with each corner clamped to the array bounds.
            int cx = MathUtils.clamp((int) (centerX - halfLength), 0, areaMaxX);
            int cy = MathUtils.clamp((int) (centerY - halfLength), 0, areaMaxY);
            int sx = MathUtils.clamp((int) (cx + length), 0, areaMaxX);
            int sy = MathUtils.clamp((int) (cy + length), 0, areaMaxY);
            int rectX = 0;
            int rectY = 0;
            int rectW = 0;
            int rectH = 0;
            // For 90 and 270 the view square is turned into array coordinates: the view's y
            // becomes the array x, and the array y is counted back from areaMaxX. The four values
            // are the left, top, right and bottom edges of the Rect.
            if (orientation == 90 || orientation == 270) {
                rectX = cy;
                rectY = areaMaxX - sx;
                rectW = sy;
                rectH = areaMaxX - cx;
            } else {
                rectX = cx;
                rectY = cy;
                rectW = sx;
                rectH = sy;
            }
            // 1000 is the largest metering weight.
            MeteringRectangle focusAreaTouch = new MeteringRectangle(new Rect(rectX, rectY, rectW, rectH), 1000);
            MeteringRectangle exposureAreaTouch = new MeteringRectangle(new Rect(rectX, rectY, rectW, rectH), 1000);
            //------先停止之前的对焦操作
            try {
                // The running repeating request is stopped and any AF scan cancelled before the
                // new regions are set, so the trigger below starts a fresh scan.
                captureSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            CaptureRequest cancelRequest = captureRequestBuilder.build();
            try {
                captureSession.capture(cancelRequest, null, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusAreaTouch});
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{exposureAreaTouch});
            // AUTO mode is chosen when the device lists it, since in that mode a START trigger
            // runs one scan that ends in a locked state. Otherwise the current AF mode stays.
            if (null != characteristics) {
                int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                if (afModes != null) {
                    for (int afModeItem : afModes) {
                        if (afModeItem == CameraMetadata.CONTROL_AF_MODE_AUTO) {
                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                            break;
                        }
                    }
                }
            }
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            CaptureRequest mPreviewRequest = captureRequestBuilder.build();
            // The caller hears of the start before the trigger request is sent.
            if (focusCallback != null) {
                focusCallback.onStartFocus();
            }
            try {
                //-----打开对焦闭环
                captureSession.capture(mPreviewRequest, focusCaptureCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
                if (focusCallback != null) {
                    focusCallback.onFocusFail();
                }
                focusCallback = null;
            }
            // The builder goes back to IDLE so the repeating request below does not trigger again
            // on each frame. That request keeps focusCaptureCallback to watch for the lock.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            try {
                //-----设定一个一直进行清零AF的流程
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), focusCaptureCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one AF trigger, with no report to the caller and no change to the AF mode.
     */
    @Override
    public void autoFocus() {
        if (cameraDevice != null && captureSession != null && captureRequestBuilder != null) {
            try {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                // Focusing alone leaves the capture flow in plain preview, so the lock that
                // follows takes no picture. The trigger goes in this one request only, as in
                // setFocusArea, so later repeating requests do not restart focus on every frame.
                captureState = 0;
                captureSession.capture(captureRequestBuilder.build(), previewCaptureCallback, backgroundHandler);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing, and never calls back, unless a device and a session are open. A second call
     * before the first finishes replaces the callback and restarts the 2500 ms timeout.
     */
    @Override
    public void takePicture(ICaptureCallback callback) {
        if (cameraDevice != null && captureSession != null) {
            //------先锁住焦点
            pictureCallback = callback;
            lockFocusAndCapture();
            //---拍照超时保护：超时后强制进行一次拍照
            if (backgroundHandler != null) {
                // Removing the old runnable first keeps only one timeout pending when takePicture
                // is called again quickly.
                backgroundHandler.removeCallbacks(takePictureTimeoutRunnable);
                backgroundHandler.postDelayed(takePictureTimeoutRunnable, 2500);
            }
        }
    }

    /**
     * Acts only when the recorder exists, so changeToVideoRecordMode has to come first. The
     * preview session is closed, the recorder gets the path and is prepared, and a recording
     * session with the preview and recorder surfaces is built. The recorder starts once that
     * session is configured. Errors go to the record callback, which is then cleared.
     */
    @Override
    public void startRecord(String path, IRecordCallback callback) {
        //---进行录制环境的初始化操作
        if (cameraDevice != null && mediaRecorder != null) {
            //----设定录制回调接口
            recordCallback = callback;
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            try {
                mediaRecorder.setOutputFile(path);
                // Must follow setOutputFile. The recorder's input surface, read below, exists only
                // after prepare.
                mediaRecorder.prepare();
            } catch (Exception e) {
                if (recordCallback != null) {
                    recordCallback.onError(e);
                }
                //----将此次会话的数据置空
                recordCallback = null;
                return;
            }
            try {
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                assert surfaceTexture != null;
                surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                // TEMPLATE_RECORD replaces the shared builder, so focus regions and the zoom crop
                // from the photo preview are not carried into recording.
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                List<Surface> surfaceList = new ArrayList<>();
                Surface preview = new Surface(surfaceTexture);
                surfaceList.add(preview);
                captureRequestBuilder.addTarget(preview);
                Surface recorderSurface = mediaRecorder.getSurface();
                surfaceList.add(recorderSurface);
                captureRequestBuilder.addTarget(recorderSurface);
                cameraDevice.createCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        if (cameraDevice == null || cameraManager == null) {
                            return;
                        }
                        captureSession = session;
                        try {
                            captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                            if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                                //--------连续自动对焦,录像情况下
                                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                            }
                            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
                        } catch (CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                            if (cameraStatusCallback != null) {
                                cameraStatusCallback.onCameraError(e);
                            }
                        }
                        // The recorder starts after the repeating request has been sent, so frames
                        // are already aimed at its surface. It starts even if sending that request
                        // threw.
                        if (mediaRecorder != null) {
                            //---开始录像
                            mediaRecorder.start();
                        }
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    }
                }, backgroundHandler);
            } catch (Exception e) {
                if (recordCallback != null) {
                    recordCallback.onError(e);
                }
                //----将此次会话的数据置空
                recordCallback = null;
            }
        }
    }

    /**
     * Stops and releases the current recorder and sends any failure to the record callback. It
     * then builds a fresh recorder from recorderConfig and reopens the video preview, so another
     * startRecord can follow. A stop without error is not reported through the callback.
     */
    @Override
    public void stopRecord() {
        if (mediaRecorder != null) {
            try {
                //----将所有的回调都置空 此时不再会有回调信息
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e) {
                if (recordCallback != null) {
                    recordCallback.onError(e);
                }
                recordCallback = null;
            }
            //---重新准备录像器并恢复录像预览
            try {
                // If stop threw, mediaRecorder is still set, and setUpMediaRecorder resets and
                // reuses it.
                setUpMediaRecorder(recorderConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startVideoPreviewSession();
        }
    }

    /**
     * Reads the level of the first camera id in the list, not of the open camera. Returns LEGACY
     * when nothing can be read.
     */
    public int getHardwareLevel() {
        if (cameraManager != null) {
            try {
                String[] ids = cameraManager.getCameraIdList();
                if (ids.length > 0) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(ids[0]);
                    Integer integer = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    return integer != null ? integer : CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    /**
     * Starts the still flow with an AF trigger START in a one-shot request and state 1. That
     * request's result and the following preview frames then decide, in processResult, when the
     * picture is taken. If the request cannot be sent, the pending picture fails at once.
     */
    private void lockFocusAndCapture() {
        if (cameraDevice != null && captureSession != null && captureRequestBuilder != null) {
            try {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                captureState = 1;
                captureSession.capture(captureRequestBuilder.build(), previewCaptureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                if (pictureCallback != null) {
                    pictureCallback.onCaptureFail(e);
                    pictureCallback = null;
                }
            }
        }
    }

    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private void unlockFocus() {
        try {
            // The AF trigger CANCEL goes in one request only; the builder is then set back to
            // IDLE, so the repeating preview carries neither START nor CANCEL, which would reset
            // the lens on every frame. Resetting the state to 0 stops the completed burst from
            // re-entering the capture flow.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureSession.capture(captureRequestBuilder.build(), previewCaptureCallback, backgroundHandler);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureState = 0;
            // The AF mode follows the same rule as startPreview, replacing any AUTO mode left from
            // setFocusArea, while the trigger stays at IDLE.
            if (afMode >= 0) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            } else {
                if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                } else {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                }
            }
            // Back on previewCaptureCallback, so processResult sees every frame again for the next
            // takePicture.
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), previewCaptureCallback,
                    backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a separate still-capture request aimed only at the JPEG reader. It uses
     * continuous-picture AF whatever afMode is, the stored flash values when the device has a
     * flash, the GPS location if one is set, and the preview's zoom crop. Completion goes to
     * stillCaptureCallback, and the bytes go to imageAvailableListener.
     */
    private void captureStillPicture() {
        try {
            if (cameraDevice == null || cameraManager == null) {
                return;
            }
            // This is the CaptureRequest.Builder that we use to take a picture.
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            //---查验是否支持flash
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flashAvailable != null && flashAvailable) {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
                captureBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
            }
            if (location != null) {
                //----设定GPS坐标信息
                captureBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, location);
            }
            Rect cropRect = captureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (cropRect != null) {
                captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
            }
            captureSession.capture(captureBuilder.build(), stillCaptureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            if (pictureCallback != null) {
                pictureCallback.onCaptureFail(e);
                pictureCallback = null;
            }
        }
    }

    /**
     * Sends one AE precapture trigger and sets state 2. Results of that request and of later
     * preview frames then move the flow through states 3 and 4.
     */
    private void runPrecaptureSequence() {
        try {
            // This is how to tell the camera to trigger.
            captureRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest
                            .CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Tell #previewCaptureCallback to wait for the precapture sequence to be set.
            captureState = 2;
            captureSession.capture(captureRequestBuilder.build(), previewCaptureCallback, backgroundHandler);
            // The trigger goes in this one request only; the shared builder also makes the later
            // repeating requests, which must not start precapture again on every frame.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes a new thread and handler only when the current thread is missing or has ended;
     * otherwise both stay. openCamera, startPreview, resumePreview, the zoom methods and
     * startVideoPreviewSession call it before posting work.
     */
    private void startBackgroundThread() {
        if (backgroundThread == null || !backgroundThread.isAlive()) {
            backgroundThread = new HandlerThread("Camera2");
            backgroundThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("CameraApi", "uncaughtException: ", e);
                }
            });
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }


    /**
     * Creates the recorder, or resets an existing one to its initial state, then configures it.
     * Audio and video sources are set before setProfile, which the MediaRecorder state order
     * requires. A null config or profile falls back to defaults. A profile without a positive
     * frame size takes videoWidth × videoHeight, written into the config's own profile object.
     */
    private void setUpMediaRecorder(RecorderConfig config) {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        } else {
            mediaRecorder.reset();
        }
        if (config == null) {
            config = new RecorderConfig();
        }
        // When a config is passed, the default profile is written into it, so the rebuild in
        // stopRecord reuses that same profile.
        if (config.baseProfile == null) {
            config.baseProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        if (config.baseProfile.videoFrameWidth <= 0 || config.baseProfile.videoFrameHeight <= 0) {
            config.baseProfile.videoFrameWidth = videoWidth;
            config.baseProfile.videoFrameHeight = videoHeight;
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setProfile(config.baseProfile);
        if (config.latitude != null && config.longitude != null) {
            mediaRecorder.setLocation(config.latitude, config.longitude);
        }
        if (config.video_orientation != null) {
            // video_orientation wins; otherwise getCameraOrientation is used, which gives 0 when
            // no camera is open.
            mediaRecorder.setOrientationHint(config.video_orientation);
        } else {
            mediaRecorder.setOrientationHint(getCameraOrientation());
        }
        //-----录制错误监听
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                if (mediaRecorder != null) {
                    // After an error, the recorder is reset to idle. A later startRecord then
                    // fails in setOutputFile, reported to its record callback, until it is set
                    // up again.
                    mediaRecorder.reset();
                }
                if (recorderErrorListener != null) {
                    recorderErrorListener.onError(mr, what, extra);
                }
            }
        });


    }

    /**
     * Builds the preview-only session used in recorder mode, both from startPreview and after
     * stopRecord. It uses a new TEMPLATE_PREVIEW builder on the preview surface with auto control,
     * continuous-video AF in recorder mode, and stabilisation. Its repeating request has no
     * callback, so processResult sees no frames in this mode.
     */
    private void startVideoPreviewSession() {
        if (cameraManager != null && cameraDevice != null && textureView != null) {
            startBackgroundThread();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            try {
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                // The buffer size is set before the Surface is made, as in startPreview.
                surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewSurface = new Surface(surfaceTexture);
                captureRequestBuilder.addTarget(previewSurface);
                cameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        if (cameraDevice == null || cameraManager == null) {
                            return;
                        }
                        captureSession = session;
                        try {
                            captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                            if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                                //--------连续自动对焦,录像情况下
                                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                            }
                            //------------视频防抖
                            captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
                        } catch (CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                            if (cameraStatusCallback != null) {
                                cameraStatusCallback.onCameraError(e);
                            }
                        }
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    }
                }, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

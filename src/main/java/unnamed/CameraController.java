/*
 * Wraps the legacy android.hardware.Camera API and MediaRecorder behind ICamera, covering preview,
 * photo capture, video recording, zoom, flash and tap-to-focus. Callers first store sizes, the
 * TextureView, the orientation and GPS data, then call openCamera, whose work runs on a private
 * HandlerThread. They then choose capture or record mode, and startPreview copies the stored
 * settings into the camera parameters. Photo capture is posted to the same handler thread;
 * recording unlocks the camera to a MediaRecorder that configureRecorder builds on mode change and
 * rebuilds after each stop. Supported size lists are filtered by a minimum area and cached per
 * camera id, with the null id standing for the currently open camera.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 照相机的api接口控制
 */

public class CameraController implements ICamera {
    /**
     * The open device; null until the task posted by openCamera succeeds and again after
     * releaseCamera, so many public methods check it first.
     */
    private Camera camera;
    /**
     * Built by configureRecorder when record mode is entered and rebuilt after each stopRecord;
     * startRecord does nothing while it is null.
     */
    private MediaRecorder mediaRecorder;
    private TextureView surfaceView;
    private SurfaceTexture surfaceTexture;
    private ICameraStatusCallback cameraStatusCallback;
    /**
     * Display rotation in degrees from setWindowOrientation; correctDisplayOrientation combines it
     * with the sensor orientation.
     */
    private int windowOrientation;
    private Location gpsLocation;
    private RecorderConfig recorderConfig;
    private ICaptureCallback captureCallback;
    private IRecordCallback recordCallback;
    private MediaRecorder.OnErrorListener mediaRecorderErrorListener;
    /**
     * Index of the last camera opened; it starts at 0, so orientation queries made before any open
     * read camera 0.
     */
    private int cameraId = 0;
    /**
     * Set only through setCameraOrientation while a camera is open; configureRecorder uses it as
     * the recording orientation hint when the config gives none.
     */
    private int cameraOrientation;
    /**
     * MODE_NONE becomes MODE_CAPTURE on the first startPreview; MODE_RECORDER routes preview
     * through startRecorderPreview and changes the focus defaults.
     */
    private CAMERA_MODE cameraMode = CAMERA_MODE.MODE_NONE;
    /**
     * Camera.Parameters flash string; null means startPreview leaves the flash setting untouched.
     */
    private String flashMode = null;
    /**
     * Camera.Parameters focus string; null means startPreview and the tap-focus callback pick a
     * default from cameraMode.
     */
    private String focusMode = null;
    private int previewWidth;
    private int previewHeight;
    private int pictureWidth;
    private int pictureHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Minimum-area filter for all size queries: a size is kept when width*height is at least
     * filterWidth*filterHeight, so while both stay 0 every size passes.
     */
    private int filterWidth;
    private int filterHeight;
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // A failed focus is retried after 1000 ms on the camera thread, and each failed retry
            // schedules another; a success, or a released camera or handler, ends the loop.
            if (CameraController.this.camera != null && cameraHandler != null) {
                if (!success) {
                    ensureCameraThread();
                    cameraHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoFocus();
                        }
                    }, 1000);
                }
            }
        }
    };
    /**
     * Hands the image bytes to the pending callback once and clears it, so each takePicture
     * reports at most one result; preview is restarted because the camera stops it for the
     * capture.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            if (captureCallback != null) {
                captureCallback.onCaptureCompleted(bytes);
            }
            captureCallback = null;

            if (CameraController.this.camera != null) {
                //重启预览
                CameraController.this.camera.startPreview();
            }
        }
    };

    /**
     * Size caches keyed by camera id string; the null key holds lists read from the currently open
     * camera and is dropped whenever openCamera opens a device.
     */
    private HashMap<String, List<Rect>> previewSizeCache = new HashMap<>();
    private HashMap<String, List<Rect>> pictureSizeCache = new HashMap<>();
    private HashMap<String, List<Rect>> videoSizeCache = new HashMap<>();
    /**
     * Started in the constructor; openCamera and takePicture post their work to its handler, and
     * ensureCameraThread replaces it if it has died or destroy cleared it.
     */
    private HandlerThread cameraThread = new HandlerThread("Camera");
    private Handler cameraHandler;

    public CameraController(Context context) {
        // Exceptions escaping posted tasks are logged instead of reaching the default handler.
        cameraThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("CameraApi", "uncaughtException: ", e);
            }
        });
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    @Override
    @Nullable
    public String[] getCameraIds() {
        // Ids are just the indices as strings, e.g. two cameras give "0" and "1"; null is returned
        // when the device reports none.
        int count = Camera.getNumberOfCameras();
        if (count > 0) {
            String[] cameraIds = new String[count];
            for (int i = 0; i < count; i++) {
                cameraIds[i] = String.valueOf(i);
            }
            return cameraIds;
        } else {
            return null;
        }
    }

    @Override
    public boolean isBackCamera(@NonNull String cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The id is parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException.
        Camera.getCameraInfo(Integer.valueOf(cameraId), info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public void setFilterSize(int width, int height) {
        // Only stored; the filter affects size lists computed afterwards, not lists already held
        // in the caches.
        filterWidth = width;
        filterHeight = height;
    }

    @Override
    public SupportSizesResult getAllSupportSize(@Nullable String cameraId) {
        SupportSizesResult sizesResult = new SupportSizesResult();
        // Each list is taken from its cache first; the method returns early only when all three
        // are cached, otherwise it queries a camera for the missing ones only.
        if (previewSizeCache != null && previewSizeCache.get(cameraId) != null) {
            sizesResult.mSupportPreviewSizes = previewSizeCache.get(cameraId);
        }
        if (pictureSizeCache != null && pictureSizeCache.get(cameraId) != null) {
            sizesResult.mSupportPictureSizes = pictureSizeCache.get(cameraId);
        }
        if (videoSizeCache != null && videoSizeCache.get(cameraId) != null) {
            sizesResult.mSupportVideoSizes = videoSizeCache.get(cameraId);
        }
        if (sizesResult.mSupportPictureSizes != null
                && sizesResult.mSupportPreviewSizes != null
                && sizesResult.mSupportVideoSizes != null) {
            return sizesResult;
        }

        Camera tempCamera = null;
        boolean needRelease = false;
        // A null id reads from the already open camera, which must not be released here; any other
        // id opens that device temporarily, and needRelease marks it for release at the end.
        if (cameraId == null) {
            tempCamera = camera;
        } else {
            tempCamera = Camera.open(Integer.valueOf(cameraId));
            needRelease = true;
        }
        if (tempCamera != null) {
            if (sizesResult.mSupportPreviewSizes == null) {
                List<Camera.Size> sizes = tempCamera.getParameters().getSupportedPreviewSizes();

                if (sizes != null) {
                    List<Rect> rects = new ArrayList<>(sizes.size());
                    for (Camera.Size size : sizes) {
                        // Example: with a 640x480 filter (307200), 320x240 (76800) is dropped and
                        // 1280x720 (921600) is kept.
                        if (size.width * size.height >= filterWidth * filterHeight) {
                            rects.add(new Rect(0, 0, size.width, size.height));
                        }
                    }
                    if (previewSizeCache != null) {
                        previewSizeCache.put(cameraId, rects);
                    }
                    sizesResult.mSupportPreviewSizes = rects;
                }
            }

            if (sizesResult.mSupportPictureSizes == null) {
                List<Camera.Size> sizes = tempCamera.getParameters().getSupportedPictureSizes();
                if (sizes != null) {
                    List<Rect> rects = new ArrayList<>(sizes.size());
                    for (Camera.Size size : sizes) {
                        if (size.width * size.height >= filterWidth * filterHeight) {
                            rects.add(new Rect(0, 0, size.width, size.height));
                        }
                    }
                    if (pictureSizeCache != null) {
                        pictureSizeCache.put(cameraId, rects);
                    }
                    sizesResult.mSupportPictureSizes = rects;
                }
            }

            if (sizesResult.mSupportVideoSizes == null) {
                List<Camera.Size> sizes = tempCamera.getParameters().getSupportedVideoSizes();
                // A null video size list means video uses the preview sizes, so those are filtered
                // instead.
                if (sizes == null) {
                    sizes = tempCamera.getParameters().getSupportedPreviewSizes();
                }

                if (sizes != null) {
                    List<Rect> rects = new ArrayList<>(sizes.size());
                    for (Camera.Size size : sizes) {
                        if (size.width * size.height >= filterWidth * filterHeight) {
                            rects.add(new Rect(0, 0, size.width, size.height));
                        }
                    }
                    if (videoSizeCache != null) {
                        videoSizeCache.put(cameraId, rects);
                    }
                    sizesResult.mSupportVideoSizes = rects;
                }
            }

            if (needRelease) {
                tempCamera.release();
            }
        }

        // Without a camera, the lists not found in the caches stay null in the result.
        return sizesResult;
    }

    /**
     * Returns the cached preview list for the id, or reads, filters and caches it; null when a
     * null id finds no open camera or the camera reports no list, and a temporarily opened camera
     * is released on both paths.
     */
    @Override
    @Nullable
    public List<Rect> getSupportPreviewSize(String cameraId) {
        if (previewSizeCache != null && previewSizeCache.get(cameraId) != null) {
            return previewSizeCache.get(cameraId);
        }
        Camera tempCamera = null;
        boolean needRelease = false;
        if (cameraId == null) {
            tempCamera = camera;
        } else {
            tempCamera = Camera.open(Integer.valueOf(cameraId));
            needRelease = true;
        }
        if (tempCamera != null) {
            List<Camera.Size> sizes = tempCamera.getParameters().getSupportedPreviewSizes();
            if (sizes != null) {
                List<Rect> rects = new ArrayList<>(sizes.size());
                for (Camera.Size size : sizes) {
                    if (size.width * size.height >= filterWidth * filterHeight) {
                        rects.add(new Rect(0, 0, size.width, size.height));
                    }
                }
                if (needRelease) {
                    tempCamera.release();
                }
                if (previewSizeCache != null) {
                    previewSizeCache.put(cameraId, rects);
                }
                return rects;
            } else {
                if (needRelease) {
                    tempCamera.release();
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as for preview sizes but over picture sizes, with the same cache-first order,
     * filter and release of a temporarily opened camera.
     */
    @Override
    @Nullable
    public List<Rect> getSupportPictureSize(String cameraId) {
        if (pictureSizeCache != null && pictureSizeCache.get(cameraId) != null) {
            return pictureSizeCache.get(cameraId);
        }
        Camera tempCamera = null;
        boolean needRelease = false;
        if (cameraId == null) {
            tempCamera = camera;
        } else {
            tempCamera = Camera.open(Integer.valueOf(cameraId));
            needRelease = true;
        }
        if (tempCamera != null) {
            List<Camera.Size> sizes = tempCamera.getParameters().getSupportedPictureSizes();
            if (sizes != null) {
                List<Rect> rects = new ArrayList<>(sizes.size());
                for (Camera.Size size : sizes) {
                    if (size.width * size.height >= filterWidth * filterHeight) {
                        rects.add(new Rect(0, 0, size.width, size.height));
                    }
                }
                if (needRelease) {
                    tempCamera.release();
                }
                if (pictureSizeCache != null) {
                    pictureSizeCache.put(cameraId, rects);
                }
                return rects;
            } else {
                if (needRelease) {
                    tempCamera.release();
                }
            }
        }
        return null;
    }

    /**
     * Video variant of the size lookup; like getAllSupportSize it falls back to the preview sizes
     * when the camera reports no separate video list.
     */
    @Override
    @Nullable
    public List<Rect> getSupportVideoSize(@Nullable String cameraId) {
        if (videoSizeCache != null && videoSizeCache.get(cameraId) != null) {
            return videoSizeCache.get(cameraId);
        }
        Camera tempCamera = null;
        boolean needRelease = false;
        if (cameraId == null) {
            tempCamera = camera;
        } else {
            tempCamera = Camera.open(Integer.valueOf(cameraId));
            needRelease = true;
        }
        if (tempCamera != null) {
            List<Camera.Size> sizes = tempCamera.getParameters().getSupportedVideoSizes();
            if (sizes == null) {
                sizes = tempCamera.getParameters().getSupportedPreviewSizes();
            }
            if (sizes != null) {
                List<Rect> rects = new ArrayList<>(sizes.size());
                for (Camera.Size size : sizes) {
                    if (size.width * size.height >= filterWidth * filterHeight) {
                        rects.add(new Rect(0, 0, size.width, size.height));
                    }
                }
                if (needRelease) {
                    tempCamera.release();
                }
                if (videoSizeCache != null) {
                    videoSizeCache.put(cameraId, rects);
                }
                return rects;
            } else {
                if (needRelease) {
                    tempCamera.release();
                }
            }
        }
        return null;
    }

    @Override
    public void openCamera(final String cameraId, ICameraStatusCallback cameraStatusCallback) {
        this.cameraStatusCallback = cameraStatusCallback;

        // An empty id fails synchronously through the callback and nothing is posted.
        if (TextUtils.isEmpty(cameraId)) {
            if (this.cameraStatusCallback != null) {
                this.cameraStatusCallback.onCameraError(new RuntimeException("CameraId is empty or null"));
            }
            return;
        }
        ensureCameraThread();
        if (cameraHandler != null) {
            // Opening runs on the camera thread, so onCameraOpened or onCameraError is called from
            // that thread, not the caller's.
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A camera already held by this object is given up before the new one is
                    // opened.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                    int id = Integer.valueOf(cameraId);
                    try {
                        camera = Camera.open(id);
                        CameraController.this.cameraId = id;
                        // The null-key cache entries describe the previous camera, so they are
                        // dropped once the new one is open.
                        previewSizeCache.remove(null);
                        pictureSizeCache.remove(null);
                        videoSizeCache.remove(null);
                        if (CameraController.this.cameraStatusCallback != null) {
                            CameraController.this.cameraStatusCallback.onCameraOpened();
                        }
                    } catch (RuntimeException e) {
                        if (CameraController.this.cameraStatusCallback != null) {
                            CameraController.this.cameraStatusCallback.onCameraError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The recorder is only reset here, not released; destroy or a mode change releases it later.
     * The camera is released and the field nulled.
     */
    @Override
    public void releaseCamera() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void destroy() {
        // The status callback is cleared first so no event reaches the caller during teardown.
        cameraStatusCallback = null;
        releaseCamera();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (cameraThread != null) {
            try {
                // quitSafely, available from API 18, lets messages already due finish; older
                // versions use quit, which drops pending ones.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    cameraThread.quitSafely();
                } else {
                    cameraThread.quit();
                }
            } catch (Exception e) {
            }
            cameraThread.interrupt();
            cameraThread = null;
        }
        pictureCallback = null;
        // With thread and handler null, a later openCamera or takePicture starts a fresh thread
        // through ensureCameraThread.
        cameraHandler = null;
        recorderConfig = null;
    }

    /**
     * Only stored; startPreview and startRecorderPreview apply it, and the default is 0x0 until
     * set.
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
        // Takes effect only when both width and height differ from the stored ones; a present
        // recorder is then torn down and rebuilt from the saved recorderConfig, and
        // configureRecorder replaces the stored size with the profile's frame size when that is
        // positive.
        if (videoWidth != width && videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                configureRecorder(recorderConfig);
            }
        }
    }

    @Override
    public void setGpsInfo(Location location) {
        this.gpsLocation = location;
    }

    @Override
    public void setWindowOrientation(int windowOrientation) {
        this.windowOrientation = windowOrientation;
    }

    @Override
    public void correctDisplayOrientation(TextureView textureView) {
        if (camera == null) {
            return;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int deviceOrientation = windowOrientation;

        int previewOrientation;
        // Front example: sensor 270 and window 90 give (270+90)%360=0, then (360-0)%360=0; back
        // example: sensor 90 and window 0 give (90-0+360)%360=90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            previewOrientation = (cameraInfo.orientation + deviceOrientation) % 360;
            previewOrientation  = (360 - previewOrientation) % 360; // compensate the mirror

        } else {
            // 后置
            previewOrientation  = (cameraInfo.orientation - deviceOrientation + 360) % 360;
        }

        // A failure is printed and ignored, leaving the previous display orientation.
        try {
            camera.setDisplayOrientation(previewOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sensor mounting angle of camera cameraId, read without opening it; setFocusArea uses it to
     * rotate tap rectangles.
     */
    @Override
    public int getCameraOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.orientation;
    }

    @Override
    public void setCameraOrientation(int orientation) {
        // Ignored when no camera is open, so the recording orientation hint keeps its previous
        // value.
        if (camera != null) {
            cameraOrientation = orientation;
            camera.setDisplayOrientation(orientation);
        }
    }

    @Override
    public void zoomIn() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int maxZoom = parameters.getMaxZoom();
                int currentZoom = parameters.getZoom();
                // The zoom index steps by one and stops at getMaxZoom; e.g. with a maximum of 30,
                // an index of 30 stays 30.
                currentZoom = currentZoom < maxZoom ? currentZoom + 1 : currentZoom;
                parameters.setZoom(currentZoom);
                applyParameters(parameters);
            } else {
                Log.i("CameraApi", "zoom not supported");
            }
        }
    }

    @Override
    public void zoomOut() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int currentZoom = parameters.getZoom();
                // Stops at index 0, the lowest zoom step.
                currentZoom = currentZoom > 0 ? currentZoom - 1 : currentZoom;
                parameters.setZoom(currentZoom);
                applyParameters(parameters);
            } else {
                Log.i("CameraApi", "zoom not supported");
            }
        }
    }

    @Override
    public void setSurfaceView(TextureView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void startPreview() {
        // The first call with no mode chosen defaults to capture.
        if (cameraMode == CAMERA_MODE.MODE_NONE) {
            cameraMode = CAMERA_MODE.MODE_CAPTURE;
        }
        if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
            startRecorderPreview();
        } else {
            // Needs an open camera and a TextureView whose SurfaceTexture exists; otherwise
            // nothing happens, so a call made before the texture is available has no effect.
            if (camera != null && surfaceView != null && surfaceView.getSurfaceTexture() != null) {
                surfaceTexture = surfaceView.getSurfaceTexture();
                // Texture buffers are sized to the preview size stored by setPreviewSize.
                surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
                try {
                    camera.setPreviewTexture(surfaceTexture);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Camera.Parameters parameters = camera.getParameters();
                // Preview and picture sizes come from the stored fields; a pair the camera rejects
                // makes setParameters throw, which applyParameters only prints.
                parameters.setPreviewSize(previewWidth, previewHeight);

                parameters.setPictureSize(pictureWidth, pictureHeight);

                //设置照片格式,与预览格式无关
                List<Integer> pictureFormats = parameters.getSupportedPictureFormats();
                // GPS tags are set only when JPEG output is supported; without a location, earlier
                // GPS data is removed.
                if (pictureFormats != null && pictureFormats.contains(ImageFormat.JPEG)) {
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    //配置gps信息
                    if (gpsLocation != null) {
                        parameters.setGpsAltitude(gpsLocation.getAltitude());
                        parameters.setGpsLatitude(gpsLocation.getLatitude());
                        parameters.setGpsLongitude(gpsLocation.getLongitude());
                        // Location time is in milliseconds and the parameter takes seconds, so
                        // 12345678 ms becomes 12345.
                        parameters.setGpsTimestamp(gpsLocation.getTime() / 1000);
                        parameters.setGpsProcessingMethod(gpsLocation.getProvider().toUpperCase());
                    } else {
                        parameters.removeGpsData();
                    }
                }

                //设置闪光灯
                if (flashMode != null && isBackCamera(String.valueOf(cameraId))) {
                    // Flash is applied only for a back-facing camera and only when the stored mode
                    // is in the supported list.
                    List<String> flashes = parameters.getSupportedFlashModes();
                    if (flashes != null && flashes.contains(flashMode)) {
                        parameters.setFlashMode(flashMode);
                    }
                }

                List<String> antiBannings = parameters.getSupportedAntibanding();
                // Automatic antibanding is chosen when the camera offers it.
                if (antiBannings != null && !antiBannings.isEmpty() && antiBannings.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                    parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                }

                //设置对焦模式
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null) {
                    // A stored focus mode wins; otherwise continuous focus for the current mode is
                    // used, falling back to auto.
                    if (this.focusMode != null) {
                        parameters.setFocusMode(this.focusMode);
                    } else {
                        if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            }
                        } else {
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            }
                        }
                    }
                }
                // All settings go in a single setParameters call before preview starts.
                applyParameters(parameters);
                camera.startPreview();
            }
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void resumePreview() {
        if (camera != null) {
            try {
                // Restarts preview without reapplying any parameters; failures are printed and
                // ignored.
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void changeToCaptureMode() {
        // Throws when no camera is open.
        if (camera == null) {
            throw new RuntimeException("Please open Camera first");
        }

        // A recorder left from record mode is released, and camera.reconnect takes back the lock
        // that configureRecorder gave up with unlock.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
            }
            mediaRecorder = null;
            try {
                camera.reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cameraMode != CAMERA_MODE.MODE_CAPTURE) {
            cameraMode = CAMERA_MODE.MODE_CAPTURE;
        }
    }

    @Override
    public void changeToVideoRecordMode(@Nullable RecorderConfig config) {
        // Throws when no camera is open; the recorder is built before the mode flips, so an
        // exception from configureRecorder leaves cameraMode unchanged.
        if (camera == null) {
            throw new RuntimeException("Please open Camera first");
        }
        configureRecorder(config);
        // A null config is replaced inside configureRecorder, but this field keeps the null, so
        // later rebuilds use defaults again.
        this.recorderConfig = config;
        if (cameraMode != CAMERA_MODE.MODE_RECORDER) {
            cameraMode = CAMERA_MODE.MODE_RECORDER;
        }
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener errorListener) {
        this.mediaRecorderErrorListener = errorListener;
    }

    @Override
    public void setFlashMode(FlashMode flashMode, boolean isNow) {
        // Without an open camera the stored mode is cleared, so startPreview leaves flash alone.
        if (camera != null) {
            String tempFlashMode = null;
            switch (flashMode) {
                case FLASH_MODE_OFF:
                    tempFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                    break;
                case FLASH_MODE_ON:
                    tempFlashMode = Camera.Parameters.FLASH_MODE_ON;
                    break;
                case FLASH_MODE_RED_EYE:
                    tempFlashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
                    break;
                case FLASH_MODE_TORCH:
                    tempFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
                    break;
                // Any other enum value maps to FLASH_MODE_AUTO.
                default:
                    tempFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                    break;
            }
            if (tempFlashMode != null) {
                // With isNow the mode is applied and stored only when the camera lists flash
                // modes; without it, the mode is just stored for the next startPreview.
                if (isNow) {
                    Camera.Parameters p = camera.getParameters();
                    if (p != null && p.getSupportedFlashModes() != null) {
                        this.flashMode = tempFlashMode;
                        p.setFlashMode(tempFlashMode);
                        applyParameters(p);
                    }
                } else {
                    this.flashMode = tempFlashMode;
                }
            }
        } else {
            this.flashMode = null;
        }
    }

    /**
     * Maps the camera's focus strings to FocusMode values, dropping strings with no counterpart
     * such as EDOF; returns null when there is no camera and also when the list is empty.
     */
    @Override
    @Nullable
    public List<FocusMode> getSupportFocusMode(@Nullable String cameraId) {
        android.hardware.Camera camera;
        boolean isNew = false;
        if (cameraId == null) {
            camera = this.camera;
        } else {
            camera = android.hardware.Camera.open(Integer.valueOf(cameraId));
            isNew = true;
        }
        if (camera != null) {
            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            // A temporarily opened camera is released right after reading, before the mapping.
            if (isNew) {
                camera.release();
            }
            List<FocusMode> focusModes = null;
            if (supportedFocusModes != null && !supportedFocusModes.isEmpty()) {
                focusModes = new ArrayList<>();
                FocusMode tempFM = null;
                for (String focusModeStr : supportedFocusModes) {
                    if (android.hardware.Camera.Parameters.FOCUS_MODE_AUTO.equals(focusModeStr)) {
                        tempFM = FocusMode.AUTO;
                    } else if (android.hardware.Camera.Parameters.FOCUS_MODE_MACRO.equals(focusModeStr)) {
                        tempFM = FocusMode.MACRO;
                    } else if (android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusModeStr)) {
                        tempFM = FocusMode.CONTINUES_PICTURE;
                    } else if (android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusModeStr)) {
                        tempFM = FocusMode.CONTINUES_VIDEO;
                    } else if (android.hardware.Camera.Parameters.FOCUS_MODE_FIXED.equals(focusModeStr)) {
                        tempFM = FocusMode.FIXED;
                    } else if (android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY.equals(focusModeStr)) {
                        tempFM = FocusMode.INFINITY;
                    } else {
                        tempFM = null;
                    }
                    if (tempFM != null) {
                        focusModes.add(tempFM);
                    }
                }
            }
            return focusModes;
        } else {
            return null;
        }
    }

    @Override
    public void setFocusMode(FocusMode focusMode) {
        if (camera != null && focusMode != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes == null) {
                return;
            }
            String tempFocusMode = null;
            // Explicit modes map directly; the default branch, taken for CONTINUES_PICTURE and any
            // other value, picks continuous video in record mode or continuous picture otherwise,
            // falling back to auto.
            switch (focusMode) {
                case AUTO:
                    tempFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                    break;
                case FIXED:
                    tempFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                    break;
                case INFINITY:
                    tempFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                    break;
                case CONTINUES_VIDEO:
                    tempFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                    break;
                case MACRO:
                    tempFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
                    break;
                default:
                    List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                    if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            tempFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                        } else {
                            tempFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                        }
                    } else {
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            tempFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                        } else {
                            tempFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                        }
                    }
                    break;
            }
            // Only a mode the camera lists is stored and applied.
            if (modes.contains(tempFocusMode)) {
                this.focusMode = tempFocusMode;
                parameters.setFocusMode(tempFocusMode);
                applyParameters(parameters);
                return;
            }
        }
        // Reached with no camera, a null argument or an unsupported mode; clearing focusMode makes
        // later code choose per-mode defaults.
        this.focusMode = null;
    }

    @Override
    public void setFocusArea(float x, float y, float size, int viewWidth, int viewHeight,
                             final IFocusCallback focusCallback) {
        if (camera != null) {
            Camera.Parameters params = null;
            try {
                params = camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                if (focusCallback != null) {
                    focusCallback.onFocusFail();
                }
                return;
            }
            // Focus areas count as supported when the camera allows at least one.
            boolean isFocusSupported = params.getMaxNumFocusAreas() > 0 ? true : false; //聚焦区域是否支持

            //触发onStartFocus回调，让外界知道焦点区域被点击
            if (focusCallback != null) {
                focusCallback.onStartFocus();
            }

            // Tap coordinates are rotated by the sensor angle so the rectangle matches the
            // sensor's coordinate space.
            int cameraOrientation = getCameraOrientation();

            //当前像素坐标系到限定坐标系(-1000~1000)转换，并设置聚焦区域
            Rect targetFocusRect = calculateFocusRect(x, y, size, 1f, viewWidth,
                    viewHeight, cameraOrientation);

            // Metering uses the same tap point with a square 1.5 times larger, e.g. size 200 gives
            // a 300-wide box.
            Rect targetMetersRect = null;
            if (params.getMaxNumMeteringAreas() > 0) {
                targetMetersRect = calculateFocusRect(x, y, size, 1.5f, viewWidth,
                        viewHeight, cameraOrientation);  //测光区域
            }
            //设置参数
            if (isFocusSupported) {
                List<String> modes = params.getSupportedFocusModes();
                // Tap focus uses continuous video while recording and auto otherwise; the callback
                // below restores the regular mode afterwards.
                if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                    //拍摄模式下设置连续聚焦
                    if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                } else {
                    //预览模式下设置自动聚焦
                    if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
                // 1000 is the highest area weight; with a single area it has no other area to
                // compete with.
                List<Camera.Area> focusList = Collections.singletonList(new Camera.Area(targetFocusRect, 1000));
                params.setFocusAreas(focusList);
            }
            if (targetMetersRect != null) {
                List<Camera.Area> meteringList = Collections.singletonList(new Camera.Area(targetMetersRect, 1000));
                params.setMeteringAreas(meteringList);
            }
            applyParameters(params);
            // Without focus-area support the failure is reported here, and the autoFocus call
            // below still runs and its callback reports too.
            if (!isFocusSupported) {
                if (focusCallback != null) {
                    focusCallback.onFocusFail();
                }
            }
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (focusCallback != null) {
                            if (success) {
                                focusCallback.onFocusSuccess();
                            } else {
                                focusCallback.onFocusFail();
                            }
                            if (CameraController.this.camera != null) {
                                Camera.Parameters parameters = CameraController.this.camera.getParameters();
                                // cancelAutoFocus ends the one-shot focus; the stored focus mode,
                                // or the per-mode default, is then restored in place of the
                                // temporary tap mode.
                                CameraController.this.camera.cancelAutoFocus();
                                if (focusMode != null) {
                                    parameters.setFocusMode(focusMode);
                                } else {
                                    List<String> supportedModes = parameters.getSupportedFocusModes();
                                    if (cameraMode == CAMERA_MODE.MODE_RECORDER) {
                                        if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                        } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                        }
                                    } else {
                                        if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                        } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                        }
                                    }
                                }
                                applyParameters(parameters);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (focusCallback != null) {
                    focusCallback.onFocusFail();
                }
            }
        }
    }

    @Override
    public void autoFocus() {
        if (camera != null) {
            // Skipped when the stored mode is infinity, fixed or EDOF; otherwise a failure makes
            // autoFocusCallback retry every second.
            if (focusMode != null && (focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED) ||
                    focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)))
                return;

            try {
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void takePicture(ICaptureCallback captureCallback) {
        if (camera != null) {
            // The callback is stored before posting because the posted task and pictureCallback
            // read it from the field.
            ensureCameraThread();
            this.captureCallback = captureCallback;
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only a shutter and a final callback are passed; the raw callback is
                        // null, so pictureCallback receives the compressed image.
                        camera.takePicture(new Camera.ShutterCallback() {
                            @Override
                            public void onShutter() {
                            }
                        }, null, pictureCallback);
                    } catch (Exception e) {
                        // When capture cannot start, the failure is reported once and the callback
                        // cleared.
                        if (CameraController.this.captureCallback != null) {
                            CameraController.this.captureCallback.onCaptureFail(e);
                            CameraController.this.captureCallback = null;
                        }
                    }
                }
            });
        } else if (captureCallback != null) {
            // Released or not yet opened: failing here lets the caller take the picture again.
            captureCallback.onCaptureFail(new RuntimeException("Please open Camera first"));
        }
    }

    @Override
    public void startRecord(String outputFile, IRecordCallback recordCallback) {
        // Needs an open camera and a recorder from changeToVideoRecordMode; otherwise nothing
        // happens and no callback is called.
        if (camera != null && mediaRecorder != null) {
            this.recordCallback = recordCallback;
            mediaRecorder.setOutputFile(outputFile);
            try {
                // The camera is unlocked for MediaRecorder before prepare and start; any exception
                // goes to onError once and the callback is dropped.
                camera.unlock();
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                if (this.recordCallback != null) {
                    this.recordCallback.onError(e);
                }
                this.recordCallback = null;
            }
        }
    }

    @Override
    public void stopRecord() {
        if (null != mediaRecorder) {
            try {
                // MediaRecorder.stop throws when no valid data was recorded, for example when
                // stopped right after start; the recorder is then still reset and released and the
                // error goes to recordCallback.
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e) {
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                } catch (Exception e2) {
                }
                mediaRecorder = null;
                if (recordCallback != null) {
                    recordCallback.onError(e);
                }
                recordCallback = null;
            }
            try {
                // A fresh recorder is built so the next startRecord finds one, then reconnect
                // takes back the camera lock that configureRecorder gave up, keeping preview and
                // parameter calls usable.
                configureRecorder(recorderConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setParameters throws on values the camera rejects; the exception is printed and swallowed,
     * so callers cannot tell whether the settings took effect.
     */
    private void applyParameters(Camera.Parameters parameters) {
        try {
            if (camera != null) {
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 焦点区域坐标转换
     *
     * @param x 点击位置x坐标
     * @param y 点击位置y坐标
     * @param size 聚焦区域尺寸
     * @param focusZone 聚焦区域尺寸系数
     * @param surfaceViewWidth surfaceView的宽度
     * @param surfaceViewHeight surfaceView的高度
     * @param cameraOrientation 相对坐标中心点的方向值 包括 (0,90,180,270)
     */
    private static Rect calculateFocusRect(float x, float y, float size, float focusZone,
                                           int surfaceViewWidth, int surfaceViewHeight, int cameraOrientation) {
        // The box side is size scaled by focusZone and truncated to an int.
        int focusSize = Float.valueOf(size * focusZone).intValue();
        //转换到(-1000~1000)坐标系
        int left = (int) ((x / surfaceViewWidth) * 2000 - 1000);
        int top = (int) ((y / surfaceViewHeight) * 2000 - 1000);
        // Example: a tap at (270,480) on 1080x1920 maps to centre (-500,-500); size 200 gives
        // l=-600, r=-400, t=-600, b=-400.
        int l = left - focusSize / 2;
        int r = left + focusSize / 2;
        int t = top - focusSize / 2;
        int b = top + focusSize / 2;

        // Each edge goes through the clamp helper with bounds -1000 and 1000, the range the
        // driver's area coordinates use.
        final RectF rect = new RectF(
                MathUtils.clamp(l, -1000, 1000),
                MathUtils.clamp(t, -1000, 1000),
                MathUtils.clamp(r, -1000, 1000),
                MathUtils.clamp(b, -1000, 1000));
        Rect result = new Rect(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom));
        if (cameraOrientation == 0) {
            return result;
        }
        int oldLeft = result.left;
        int oldTop = result.top;
        int oldRight = result.right;
        int oldBottom = result.bottom;

        // Rotation to sensor orientation: with 90 the example becomes left -600, top 400, right
        // -400, bottom 600.
        if (cameraOrientation == 90) {
            result.left = oldTop;
            result.top = -oldRight;
            result.right = oldBottom;
            result.bottom = -oldLeft;
        } else if (cameraOrientation == 180) {
            result.left = -oldRight;
            result.top = -oldBottom;
            result.right = -oldLeft;
            result.bottom = -oldTop;
        } else if (cameraOrientation == 270) {
            result.left = -oldBottom;
            result.top = oldLeft;
            result.right = -oldTop;
            result.bottom = oldRight;
        }
        // Angles other than 0, 90, 180 and 270 return the unrotated box.
        return result;
    }

    /**
     * Recreates the worker when destroy cleared it or it died, replacing cameraHandler; posting
     * code calls it first because destroy nulls both.
     */
    private void ensureCameraThread() {
        if (cameraThread == null || !cameraThread.isAlive()) {
            cameraThread = new HandlerThread("Camera2");
            cameraThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("CameraApi", "uncaughtException: ", e);
                }
            });
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
    }

    private void configureRecorder(RecorderConfig config) {
        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera; an unlock failure is
            // ignored.
            camera.unlock();
        } catch (Exception e1) {
        }
        mediaRecorder.setCamera(this.camera);
        if (config == null) {
            config = new RecorderConfig();
        }
        // A missing profile defaults to the 720p profile, written into the config object itself.
        if (config.baseProfile == null) {
            config.baseProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        // A profile with a positive frame size wins and updates videoWidth and videoHeight;
        // otherwise the stored size is written into the profile.
        if (config.baseProfile.videoFrameWidth > 0 && config.baseProfile.videoFrameHeight > 0) {
            videoWidth = config.baseProfile.videoFrameWidth;
            videoHeight = config.baseProfile.videoFrameHeight;
        } else {
            config.baseProfile.videoFrameWidth = videoWidth;
            config.baseProfile.videoFrameHeight = videoHeight;
        }

        // Audio and video sources are set before setProfile, as MediaRecorder's setup order
        // requires.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(config.baseProfile);
        if (config.latitude != null && config.longitude != null) {
            mediaRecorder.setLocation(config.latitude, config.longitude);
        }
        // An explicit video orientation in the config wins over cameraOrientation.
        if (config.video_orientation != null) {
            mediaRecorder.setOrientationHint(config.video_orientation);
        } else {
            mediaRecorder.setOrientationHint(cameraOrientation);
        }
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // On a recorder error the current recorder is reset before the external listener
                // hears of it.
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                }
                if (mediaRecorderErrorListener != null) {
                    mediaRecorderErrorListener.onError(mr, what, extra);
                }
            }
        });
    }

    /**
     * Recording preview: reconnect first retakes the lock that configureRecorder gave up, then the
     * texture is attached; flash is forced off and continuous video focus used when offered,
     * ignoring the stored flash and focus modes.
     */
    private void startRecorderPreview() {
        if (camera != null && surfaceView != null && surfaceView.getSurfaceTexture() != null) {
            surfaceTexture = surfaceView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
            try {
                camera.reconnect();
                camera.setPreviewTexture(surfaceTexture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Camera.Parameters parameters = camera.getParameters();
            // Only the preview size is set here; picture size and GPS data are left as they were.
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            applyParameters(parameters);
            camera.startPreview();
        }
    }

}

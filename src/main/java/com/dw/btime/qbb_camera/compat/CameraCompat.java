/*
 * Picks one camera backend when it is built and then forwards every ICamera call to it unchanged.
 * FORCE_OLD and devices below Lollipop get CameraController. Otherwise a Camera2Controller is
 * built so its hardware level can be read, and in AUTO mode a LEGACY or LIMITED level swaps in
 * CameraController instead, while NO_DEGRADE keeps Camera2Controller at any level. The choice is
 * set only in the constructor and never changes, and isNewApi reports which backend won. No other
 * state is kept here, so the rules for call order around preview, capture and recording are those
 * of the chosen controller.
 */
package com.dw.btime.qbb_camera.compat;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;

import com.dw.btime.qbb_camera.ICamera;
import com.dw.btime.qbb_camera.ICameraStatusCallback;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.IFocusCallback;
import com.dw.btime.qbb_camera.IRecordCallback;
import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.FocusMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;

import java.util.List;

import unnamed.Camera2Controller;
import unnamed.CameraController;

/**
 * Camera(旧API) + Camera2(新api)兼容版
 */
public class CameraCompat implements ICamera{

    /**
     * Controls how the constructor picks a backend; the one-argument constructor uses AUTO.
     */
    public enum CompatMode{
        FORCE_OLD,//强制使用旧接口
        AUTO,     //默认模式,必要情况下退化为旧接口
        NO_DEGRADE//不退化，对于高端机尽量使用新接口
    }

    /**
     * The single delegate, assigned once in the constructor; every ICamera method below forwards
     * to it.
     */
    private ICamera camera;

    public CameraCompat(Context context){
        this(context,CompatMode.AUTO);
    }

    public CameraCompat(Context context,CompatMode mode){
        // Both controllers receive only the application context, so neither gets the caller's own
        // context, such as an Activity.
        context = context.getApplicationContext();
        if(mode == CompatMode.FORCE_OLD){
            camera = new CameraController(context);
            return;
        }
        //5.0以下只能使用老接口
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            camera = new CameraController(context);
            return;
        }
        // Built before the mode check only so its hardware level can be read; in AUTO mode it may
        // be replaced right after by CameraController.
        Camera2Controller camera2;
        camera2 = new Camera2Controller(context);
        int level;
        level = camera2.getHardwareLevel();
        //针对高端手机，直接使用camera2
        if(mode!=CompatMode.NO_DEGRADE){
            //检查兼容性，当硬件条件比较差时，降级为使用旧接口
            if(level== CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY ||
                    level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED){
                // Example: AUTO on an API 24 device reporting LIMITED ends here with
                // CameraController; FULL or any other level falls through to camera2.
                camera = new CameraController(context);
                return;
            }
        }
        // Reached with NO_DEGRADE at any level, or with AUTO when the level is neither LEGACY nor
        // LIMITED.
        camera = camera2;
    }

    /**
     * False for FORCE_OLD, for devices below Lollipop, and for AUTO on a LEGACY or LIMITED device;
     * true otherwise.
     */
    public boolean isNewApi(){
        return camera instanceof Camera2Controller;
    }

    @Nullable
    @Override
    public String[] getCameraIds() {
        return camera.getCameraIds();
    }

    @Override
    public boolean isBackCamera(@NonNull String cameraId) {
        return camera.isBackCamera(cameraId);
    }

    @Override
    public void setFilterSize(int width, int height) {
        camera.setFilterSize(width,height);
    }

    @Override
    public SupportSizesResult getAllSupportSize(@Nullable String cameraId) {
        return camera.getAllSupportSize(cameraId);
    }

    @Nullable
    @Override
    public List<Rect> getSupportPreviewSize(@Nullable String cameraId) {
        return camera.getSupportPreviewSize(cameraId);
    }

    @Nullable
    @Override
    public List<Rect> getSupportPictureSize(@Nullable String cameraId) {
        return camera.getSupportPictureSize(cameraId);
    }

    @Nullable
    @Override
    public List<Rect> getSupportVideoSize(@Nullable String cameraId) {
        return camera.getSupportVideoSize(cameraId);
    }

    /**
     * cameraId and callback pass straight through; how a null id is resolved and when callback
     * fires is decided by the chosen controller.
     */
    @Override
    public void openCamera( @Nullable String cameraId,ICameraStatusCallback callback) {
        camera.openCamera( cameraId,callback);
    }

    @Override
    public void releaseCamera() {
        camera.releaseCamera();
    }

    /**
     * releaseCamera and destroy are forwarded separately; this class adds no ordering between them
     * and keeps its delegate after either call.
     */
    @Override
    public void destroy() {
        camera.destroy();
    }


    @Override
    public void setPreviewSize(int width, int height) {
        camera.setPreviewSize(width,height);
    }

    @Override
    public void setPictureSize(int width, int height) {
        camera.setPictureSize(width,height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        camera.setVideoSize(width,height);
    }

    @Override
    public void setGpsInfo(Location location) {
        camera.setGpsInfo(location);
    }

    @Override
    public void setWindowOrientation(int orientation) {
        camera.setWindowOrientation(orientation);
    }

    @Override
    public void correctDisplayOrientation(TextureView parentView) {
        camera.correctDisplayOrientation(parentView);
    }


    @Override
    public int getCameraOrientation() {
        return camera.getCameraOrientation();
    }

    @Override
    public void setCameraOrientation(int surfaceOrientation) {
        camera.setCameraOrientation(surfaceOrientation);
    }

    @Override
    public void zoomIn() {
        camera.zoomIn();
    }

    @Override
    public void zoomOut() {
        camera.zoomOut();
    }

    @Override
    public void setSurfaceView(TextureView textureView) {
        camera.setSurfaceView(textureView);
    }

    @Override
    public void startPreview() {
        camera.startPreview();
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void resumePreview() {
        camera.resumePreview();
    }

    @Override
    public void changeToCaptureMode() {
        camera.changeToCaptureMode();
    }

    @Override
    public void changeToVideoRecordMode(@Nullable RecorderConfig config) {
        camera.changeToVideoRecordMode(config);
    }

    @Override
    public void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener listener) {
        camera.setMediaRecorderErrorListener(listener);
    }

    @Override
    public void setFlashMode(FlashMode mode, boolean recordMode) {
        camera.setFlashMode(mode,recordMode);
    }

    @Nullable
    @Override
    public List<FocusMode> getSupportFocusMode(@Nullable String cameraId) {
        return camera.getSupportFocusMode(cameraId);
    }

    @Override
    public void setFocusMode(FocusMode mode) {
        camera.setFocusMode(mode);
    }

    @Override
    public void setFocusArea(float px, float py, float size,
                             int vWidth, int vHeight, IFocusCallback callback) {
        camera.setFocusArea(px,py,size,vWidth,vHeight,callback);
    }

    @Override
    public void autoFocus() {
        camera.autoFocus();
    }

    @Override
    public void takePicture(ICaptureCallback callback) {
        camera.takePicture(callback);
    }

    @Override
    public void startRecord(String recorderFile, IRecordCallback callback) {
        camera.startRecord(recorderFile,callback);
    }

    @Override
    public void stopRecord() {
        camera.stopRecord();
    }
}

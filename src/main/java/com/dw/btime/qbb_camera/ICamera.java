/*
 * Declares the contract for a camera backend that renders its preview into a TextureView, takes
 * still pictures and records video. A caller picks an id from getCameraIds, calls openCamera, and
 * hears the outcome through ICameraStatusCallback. Sizes, flash, focus, GPS and zoom are
 * configured through setters. Preview, capture and recording are then driven by the remaining
 * methods. Capture, manual focus and recording hand back their results through ICaptureCallback,
 * IFocusCallback and IRecordCallback rather than return values. The two mode methods switch the
 * camera between picture taking and video recording.
 */
package com.dw.btime.qbb_camera;

import android.graphics.Rect;
import android.location.Location;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;

import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.FocusMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;

import java.util.List;

/**
 * 相机接口
 */

public interface ICamera {
    /**
     * 设置WindowManager的显示方向
     *
     * @param orientation 使用 Surface.Rotation_xxx
     */
    void setWindowOrientation(int orientation);

    /**
     * 设置相机预览和拍照的方向
     */
    void setCameraOrientation(int orientation);

    /**
     * 获取相机的方向
     */
    int getCameraOrientation();


    /**
     * 打开相机
     *
     * @param cameraId 如果是<code>null</code>则打开本机的第一个摄像头
     */
    void openCamera(@Nullable String cameraId, ICameraStatusCallback callback);

    /**
     * 关闭所有相机并释放其它资源
     */
    void releaseCamera();

    /**
     * @param surfaceView 预览
     */
    void setSurfaceView(TextureView surfaceView);

    /**
     * 设置预览的宽高
     */
    void setPreviewSize(int width, int height);

    /**
     * 设置图片拍照的宽高
     */
    void setPictureSize(int width, int height);

    /**
     * 设置录像的宽高
     */
    void setVideoSize(int width, int height);

    /**
     * 设置闪光灯
     *
     * @param restart   关闭闪光灯是否需要 restart, 开启闪光灯一般不需要
     */
    void setFlashMode(FlashMode flashMode, boolean restart);

    /**
     * 设置GPS
     *
     * @param location 位置信息
     */
    void setGpsInfo(Location location);


    /**
     * 获取所有可用的Camera的Id
     *
     * @return 当获取的数量为空的时候，返回的是null的集合
     */
    @Nullable
    String[] getCameraIds();

    /**
     * Needs a non-null id, such as one returned by getCameraIds, and reports whether that id names
     * the rear-facing camera.
     */
    boolean isBackCamera(@NonNull String cameraId);

    /**
     * 矫正当前的摄像
     */
    void correctDisplayOrientation(TextureView textureView);

    /**
     * 开启预览
     */
    void startPreview();

    /**
     * 停止预览
     */
    void stopPreview();


    /**
     * 【拍照】-> 【录像】
     */
    void changeToVideoRecordMode(@Nullable RecorderConfig config);

    /**
     * 【录像】 -> 【拍照】
     */
    void changeToCaptureMode();

    /**
     * 预览的分辨力
     */
    @Nullable
    List<Rect> getSupportPreviewSize(@Nullable String cameraId);

    /**
     * 拍照的分辨力
     */
    @Nullable
    List<Rect> getSupportPictureSize(@Nullable String cameraId);

    /**
     * 录像的分辨力
     */
    @Nullable
    List<Rect> getSupportVideoSize(@Nullable String cameraId);

    /**
     * 获取所有的支持的尺寸
     */
    SupportSizesResult getAllSupportSize(@Nullable String cameraId);

    /**
     * 支持的对焦模式
     */
    @Nullable
    List<FocusMode> getSupportFocusMode(@Nullable String cameraId);

    /**
     * 拍照
     */
    void takePicture(ICaptureCallback callback);


    /**
     * 继续预览
     */
    void resumePreview();

    /**
     * 设置对焦模式
     */
    void setFocusMode(FocusMode focusMode);


    /**
     * 手动对焦
     *
     * @param focusRadius 对焦的范围，传入的是屏幕范围
     */
    void setFocusArea(float rawX, float rawY, float focusRadius, int viewWidth, int viewHeight, IFocusCallback callback);

    /**
     * 自动对焦
     */
    void autoFocus();

    /**
     * 放大
     */
    void zoomIn();

    /**
     * 缩小
     */
    void zoomOut();


    /**
     * 开始录制视频
     */
    void startRecord(String fileSavePath, IRecordCallback callback);

    /**
     * 停止录制视频
     */
    void stopRecord();

    /**
     * {@link MediaRecorder} 出现异常的回调函数
     */
    void setMediaRecorderErrorListener(MediaRecorder.OnErrorListener onErrorListener);


    /**
     * Takes a width and height in the same int pair form as the preview, picture and video size
     * setters, and leaves how this size is applied to the implementing class.
     */
    void setFilterSize(int width, int height);

    /**
     * 销毁
     */
    void destroy();


}

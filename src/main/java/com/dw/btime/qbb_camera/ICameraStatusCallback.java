/*
 * Receives open, close and error events for openCamera.
 */
package com.dw.btime.qbb_camera;

public interface ICameraStatusCallback {
    /**
     * 相机打开完成
     */
    void onCameraOpened();

    /**
     * 相机关闭完成
     */
    void onCameraClose();

    void onCameraError(Throwable e);
}

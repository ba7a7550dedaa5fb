/*
 * Receives the result of takePicture: the image bytes, or the failure.
 */
package com.dw.btime.qbb_camera;

public interface ICaptureCallback {

    void onCaptureCompleted(byte[] data);

    void onCaptureFail(Throwable e);
}

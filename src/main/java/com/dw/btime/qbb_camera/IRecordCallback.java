/*
 * Receives errors from a recording begun with startRecord.
 */
package com.dw.btime.qbb_camera;

public interface IRecordCallback {

    void onError(Throwable error);
}

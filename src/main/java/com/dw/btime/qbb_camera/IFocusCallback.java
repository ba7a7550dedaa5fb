/*
 * Reports setFocusArea focus events: start, success or failure.
 */
package com.dw.btime.qbb_camera;

public interface IFocusCallback {

    void onStartFocus();

    void onFocusSuccess();

    void onFocusFail();

}

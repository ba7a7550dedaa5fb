package com.dw.btime.qbb_camera.config;

/**
 * 相机当前模式
 */

public enum  CAMERA_MODE {
    /**
     * The state before either capture or recording has been chosen.
     */
    MODE_NONE,      //初始模式
    MODE_CAPTURE,   //拍照模式
    MODE_RECORDER   //录像模式
}

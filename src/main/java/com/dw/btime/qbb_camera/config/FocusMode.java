package com.dw.btime.qbb_camera.config;

/**
 * 对焦模式
 */

public enum FocusMode {
    AUTO,               //自动对焦
    MACRO,              //微距
    INFINITY,           //无限远
    FIXED,              //固定
    /**
     * CONTINUES_PICTURE is for photo sessions and CONTINUES_VIDEO is for video sessions.
     */
    CONTINUES_PICTURE,  //持续自动对焦，照相专用
    CONTINUES_VIDEO;    //持续自动对焦，视频会话专用
}

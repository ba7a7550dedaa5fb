/*
 * Flash settings passed to ICamera.setFlashMode, from off through a constant torch light.
 */
package com.dw.btime.qbb_camera.config;

/**
 * 闪光灯模式
 */
public enum FlashMode {
    FLASH_MODE_OFF,
    FLASH_MODE_AUTO,
    FLASH_MODE_ON,
    FLASH_MODE_RED_EYE,
    FLASH_MODE_TORCH// 补光，常亮模式
}

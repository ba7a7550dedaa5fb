/*
 * Callback interface with one no-argument method, onChangedConfirm.
 */
package com.dw.babytime.dialog;

public interface OnQualityPhotoChangedListener {
    /**
     * 照片质量切换确认
     */
    void onChangedConfirm();
}

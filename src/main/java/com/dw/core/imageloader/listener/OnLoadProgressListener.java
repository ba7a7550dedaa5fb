/*
 * Callback interface with one no-argument method for image load progress.
 */
package com.dw.core.imageloader.listener;

/**
 * 图片加载进度监听
 */
public interface OnLoadProgressListener {

    public void onLoadProgress();
}

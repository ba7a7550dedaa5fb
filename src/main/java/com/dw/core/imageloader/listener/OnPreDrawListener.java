/*
 * Hooks that let a caller swap the loaded result, placeholder or error drawable just before it is
 * drawn.
 */
package com.dw.core.imageloader.listener;

import android.graphics.drawable.Drawable;

/**
 * 图片加载成功显示之前回调的监听
 */
public interface OnPreDrawListener {

    Object onResultPreDraw(Object object, int width);
    Drawable onPlaceHolderPreDraw(Drawable drawable, int width);
    Drawable onErrorDrawablePreDraw(Drawable drawable, int width);
}

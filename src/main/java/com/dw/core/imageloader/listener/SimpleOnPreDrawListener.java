/*
 * Pass-through OnPreDrawListener that returns each object or drawable unchanged and ignores the
 * int argument.
 */
package com.dw.core.imageloader.listener;

import android.graphics.drawable.Drawable;

/**
 * 图片加载完成回调的监听
 */
public class SimpleOnPreDrawListener implements OnPreDrawListener {
    /**
     * Subclass and override only the hook that needs to change.
     */
    @Override
    public Object onResultPreDraw(Object object, int requestTag) {
        return object;
    }

    @Override
    public Drawable onPlaceHolderPreDraw(Drawable placeHolder, int requestTag) {
        return placeHolder;
    }

    @Override
    public Drawable onErrorDrawablePreDraw(Drawable errorDrawable, int requestTag) {
        return errorDrawable;
    }
}

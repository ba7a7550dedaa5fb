/*
 * Funnels placeholder and error callbacks into loadResult with a null result and discards the
 * drawables, so implementers tell the cases apart only by retCode.
 */
package com.dw.core.imageloader.request.target;

import android.graphics.drawable.Drawable;

/**
 * 占位图和错误图都以null结果回调loadResult
 * @param <T> 结果类型
 */
public abstract class SimpleITarget<T> implements ITarget<T> {

    @Override
    public void loadPlaceholder(Drawable drawable, int retCode) {
        loadResult(null, retCode);
    }

    @Override
    public void loadError(Drawable drawable, int retCode) {
        loadResult(null, retCode);
    }
}

/*
 * Callback contract through which a request delivers its result, placeholder or error drawable,
 * each paired with a return code, and annotated for main-thread calls.
 */
package com.dw.core.imageloader.request.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;

/**
 * 通用的泛型化的接口，用来对接请求返回的结果
 *
 * @param <T> 结果类型
 */
public interface ITarget<T> {

    @MainThread
    void loadResult(T bitmap, int retCode);

    @MainThread
    void loadPlaceholder(Drawable drawable, int retCode);

    @MainThread
    void loadError(Drawable drawable, int retCode);
}

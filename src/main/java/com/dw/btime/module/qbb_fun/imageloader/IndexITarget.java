package com.dw.btime.module.qbb_fun.imageloader;

import android.graphics.drawable.Drawable;

import com.dw.core.imageloader.request.target.ITarget;

/**
 * Passes the index given at construction to every callback, so one shared implementation can tell
 * which slot a result belongs to.
 */
public abstract class IndexITarget<T> implements ITarget<T> {
    private int index;

    public IndexITarget(int index) {
        this.index = index;
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int which) {
        loadPlaceholder(placeholder, which, index);
    }

    @Override
    public void loadError(Drawable error, int which) {
        loadError(error, which, index);
    }

    @Override
    public void loadResult(T result, int which) {
        loadResult(result, which, index);
    }

    /**
     * 开始加载图片，可在此设置占位图
     *
     * @param placeholder 占位图片
     * @param which       加载来源
     * @param index       索引值
     */
    public abstract void loadPlaceholder(Drawable placeholder, int which, int index);

    /**
     * 加载失败时候回调，可在此设置错误图片
     *
     * @param error 错误图片
     * @param which 加载来源
     * @param index 索引值
     */
    public abstract void loadError(Drawable error, int which, int index);

    /**
     * 加载完成，将加载结果返给调用者
     *
     * @param result 结果对象T
     * @param which  加载来源
     * @param index  索引值
     */
    public abstract void loadResult(T result, int which, int index);
}

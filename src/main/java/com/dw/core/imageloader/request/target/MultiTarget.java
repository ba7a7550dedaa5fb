/*
 * Holds an ITarget through a WeakReference and keys it by the callback's hashCode plus an index,
 * so the same callback object registered with indexes 0 and 1 yields two distinct keys. The index
 * is set by the three-argument constructor or by setTarget.
 */
package com.dw.core.imageloader.request.target;

import com.dw.core.imageloader.request.RequestManager;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有ITarget的Target
 */
public class MultiTarget extends BaseTarget<ITarget> {

    private WeakReference<ITarget> target;

    /**
     * 创建一个自定义的Target
     */
    public MultiTarget(RequestManager requestManager, ITarget target) {
        super(requestManager);
        this.target = new WeakReference<>(target);
    }

    /**
     * 创建一个自定义的Target
     *
     * @param index 索引，参与key的生成
     */
    public MultiTarget(RequestManager requestManager, ITarget target, int index) {
        this(requestManager, target);
        setIndex(index);
    }

    /**
     * 设置Target
     */
    public void setTarget(ITarget target) {
        this.target = new WeakReference<>(target);
    }

    /**
     * 设置Target
     *
     * @param index  索引，参与key的生成
     */
    public void setTarget(ITarget target, int index) {
        // Replacing the callback also replaces the index, which changes the key that TargetManager
        // files the request under.
        this.target = new WeakReference<>(target);
        setIndex(index);
    }

    @Override
    public ITarget getTarget() {
        if (target != null) {
            return target.get();
        }
        return null;
    }

    @Override
    public String getKey() {
        // A cleared or collected referent falls back to the index alone, so the key no longer
        // matches the one used while the callback was alive.
        if (target == null || target.get() == null) {
            return String.valueOf(getIndex());
        } else {
            String key = String.valueOf(getIndex());
            try {
                // For example, hashCode 4711 and index 3 give "4711_3". The referent may be
                // collected between the check above and this get(), and the resulting exception
                // keeps the index-only key.
                key = this.target.get().hashCode() + "_" + getIndex();
            }catch (Exception e){
                e.printStackTrace();
            }

            return key;
        }
    }

    @Override
    public void unInit() {
        super.unInit();
        target = null;
    }
}

/*
 * Base for objects that wrap whatever receives a load result, such as a view, a dialog or a
 * callback. It holds the RequestManager that the wrapper is handed back to, and an index that
 * subclasses mix into their request keys.
 */
package com.dw.core.imageloader.request.target;

import android.support.annotation.CallSuper;

import com.dw.core.imageloader.request.RequestManager;

/**
 * 用来和View或者Dialog之类的组件直接引用的
 */
public abstract class BaseTarget<T> {

    private RequestManager requestManager;

    private int index;

    /**
     * 创建Target，回收时交给该RequestManager
     */
    public BaseTarget(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 获取Target
     */
    public abstract T getTarget();

    /**
     * 用来把Target和Request对应起来的key
     */
    public abstract String getKey();

    /**
     * 清理资源，释放引用
     */
    @CallSuper
    public void unInit() {
        // Clearing the manager makes any later recycler() call do nothing, so a target that has
        // already been unInit'd is not handed to the manager again.
        requestManager = null;
        index = 0;
    }


    /**
     * 回收该Target
     */
    public void recycler() {
        if (requestManager != null) {
            requestManager.addToReUseTargetQueue(this);
        }
    }
}

package com.dw.core.imageloader.lifecycle;

/**
 * 生命周期回调
 */

public interface ILifeCycleListener {
    /**
     * 生命周期回调onCreate
     */
    void onLifeCreate();
}

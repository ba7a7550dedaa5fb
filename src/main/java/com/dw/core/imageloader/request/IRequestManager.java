/*
 * Accessors for an object's RequestManager and the string key it is stored under.
 */
package com.dw.core.imageloader.request;

/**
 * 对RequestManager的公用方法
 */
public interface IRequestManager {

    RequestManager getRequestManager();
    void setRequestManager(RequestManager requestManager);

    String getMapKey();
    void setMapKey(String mapKey);
}

/*
 * Common interface for requests that can be reset by unInit.
 */
package com.dw.core.imageloader.request;

/**
 * 请求接口
 */
public interface IRequest {

    void unInit();
}

/*
 * Contract for mapping a request to its source and result disk cache paths.
 */
package com.dw.core.imageloader.interceptor;

import com.dw.core.imageloader.request.Request;

/**
 * 磁盘缓存拦截器
 */

public interface ICacheInterceptor {

    String getOriginalCacheFilePath(Request request);

    String getResultCacheFilePath(Request request);

}

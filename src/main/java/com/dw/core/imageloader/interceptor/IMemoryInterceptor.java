/*
 * Contract for deriving the memory-cache key string for a request.
 */
package com.dw.core.imageloader.interceptor;

import com.dw.core.imageloader.request.Request;

/**
 * 内存拦截器
 */

public interface IMemoryInterceptor {

    String getMemoryKey(Request request);

}

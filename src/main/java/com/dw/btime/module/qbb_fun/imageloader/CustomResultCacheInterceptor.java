/*
 * Redirects the result (processed-image) cache to one fixed path. getResultCacheFilePath returns
 * the stored path for every request. When that path is null or empty, it falls back to the
 * inherited lookup. setFilePath changes the path for later calls.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.text.TextUtils;

import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.Request;

public class CustomResultCacheInterceptor extends DefaultCacheInterceptor {

    private String filePath;

    public CustomResultCacheInterceptor(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getResultCacheFilePath(Request request) {
        if (TextUtils.isEmpty(filePath)) {
            return super.getResultCacheFilePath(request);
        }
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

/*
 * Redirects the original-image cache to one fixed path. getOriginalCacheFilePath returns the
 * stored path for every request. When that path is null or empty, it falls back to the inherited
 * lookup. setFilePath changes the path for later calls.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.text.TextUtils;

import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.Request;

public class CustomOriginalCacheInterceptor extends DefaultCacheInterceptor {

    private String filePath;

    public CustomOriginalCacheInterceptor(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getOriginalCacheFilePath(Request request) {
        if (TextUtils.isEmpty(filePath)) {
            return super.getOriginalCacheFilePath(request);
        }
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

/*
 * Gives each video segment its own result-cache file by adding the request width, height and
 * splitId to the original cache name, inside the default cache directory. A splitId of 0 or less
 * keeps the inherited path. A null request or URI yields null.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.text.TextUtils;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.Request;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;

import java.io.File;

/**
 * 一个视频会包含多个时间段，请求不同时间段获取的缩略图是不一样的，
 * 所以缓存缩略图时候需要包含splitId，以作区分
 */
public class VideoSplitResultCacheInterceptor extends DefaultCacheInterceptor {

    private long splitId;

    public VideoSplitResultCacheInterceptor(long id) {
        this.splitId = id;
    }

    @Override
    public String getResultCacheFilePath(Request request) {
        if (request == null || request.getUri() == null) {
            return null;
        }
        if (splitId <= 0) {
            return super.getResultCacheFilePath(request);
        }
        //case1: 视频有原图，读取视频的原图，根据splitId 缓存缩略图
        //case2: 视频原图没有缓存，按照url的md5和宽高缓存一个jpg或png的视频缩略图
        String originalCacheFilePath = getOriginalCacheFilePath(request);
        File dir = getDefaultCacheDir(SimpleImageLoader.getApplicationContext());
        try {
            String fileName;
            // Without an original path, the name is the MD5 of the URI plus width and height,
            // without splitId, for example <md5>_320_240.jpg. Only .png is kept; any other
            // extension becomes .jpg.
            if (TextUtils.isEmpty(originalCacheFilePath)) {
                String ext = FileUtils.getFileType(request.getUri().toString());
                if (TextUtils.isEmpty(ext) || !".png".equals(ext.toLowerCase())) {
                    ext = ".jpg";
                }
                fileName = new MD5Digest().md5crypt(request.getUri().toString())
                        + "_" + request.getWidth()
                        + "_" + request.getHeight()
                        + ext;
                return new File(dir, fileName).getAbsolutePath();
            }

            // For example, abc.gif at 320x240 with split 7 gives the name abc_320_240_7.jpg.
            int index = originalCacheFilePath.lastIndexOf('.');
            String ext = null;
            if (index >= 0) {
                ext = originalCacheFilePath.substring(index);
            }
            if (TextUtils.isEmpty(ext) || !".png".equals(ext.toLowerCase())) {
                ext = ".jpg";
            }

            // With no dot, index is -1 and substring throws, so the catch returns null.
            fileName = originalCacheFilePath.substring(0, index)
                    + "_" + request.getWidth()
                    + "_" + request.getHeight()
                    + "_" + splitId
                    + ext;
            return new File(dir, fileName).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every result path built after this call uses the new id.
     */
    public void setSplitId(long id) {
        this.splitId = id;
    }
}

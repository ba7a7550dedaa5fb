/*
 * Builds a request for a video thumbnail: fluent setters choose the source uri, the frame mode and
 * the placeholder and error drawables, and into() wraps the view or callback in a target and hands
 * the request to RequestManager.run. loadFromMemory derives cacheKey and looks it up in
 * ImageCacheMgr. loadFromFile then reads the file cache or generates the frame with
 * BTThumbnailUtils, stores the bitmap under that same cacheKey and, if it was newly generated,
 * writes it to the file path. Because cacheKey is only assigned in loadFromMemory, loadFromFile
 * stores under whatever key that earlier call left.
 */
package com.dw.core.imageloader.request.video;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.dw.core.imageloader.BTThumbnailUtils;
import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.CustomTarget;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.ImageViewTarget;
import com.dw.core.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 创建视频缩略图
 * <p>
 * 先读内存缓存，再读文件缓存，最后从视频生成缩略图
 */

public class VideoThumbnailRequest extends Request {

    /**
     * 0 means no mode chosen, 1 the first frame, 2 a key frame and 3 the frame at the given time;
     * loadFromFile maps these to the time argument of createVideoThumbnail.
     */
    private int thumbType = 0;

    private Uri uri;

    /**
     * Read for generation only when thumbType is 3, though it always joins the cache key and the
     * tag.
     */
    private long time;

    /**
     * 内存缓存的key
     */
    private String cacheKey;

    private final RequestManager requestManager;

    public VideoThumbnailRequest(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * 设置视频地址
     */
    public VideoThumbnailRequest thumbnail(String path) {
        // An empty or null path leaves the previous uri in place rather than clearing it.
        if (!TextUtils.isEmpty(path)) {
            uri = Uri.parse(path);
        }
        return this;
    }


    /**
     * 设置首帧
     */
    public VideoThumbnailRequest first() {
        thumbType = 1;
        return this;
    }

    /**
     * 设置关键帧
     */
    public VideoThumbnailRequest keyFrame() {
        thumbType = 2;
        return this;
    }

    /**
     * 设置时间
     */
    public VideoThumbnailRequest frameAtTime(long time) {
        thumbType = 3;
        this.time = time;
        return this;
    }


    /**
     * 获取缩略图并显示到ImageView
     */
    public void into(ImageView view) {
        // mTarget is inherited from Request; the target is built with this request's manager, so
        // recycler() hands it back to that manager.
        mTarget = new ImageViewTarget(requestManager, view);
        requestManager.run(this);
    }

    /**
     * 设置回调
     */
    public void into(ITarget iTarget) {
        // CustomTarget holds the callback strongly, unlike the weak reference that ImageViewTarget
        // keeps for views.
        mTarget = new CustomTarget(requestManager, iTarget);
        requestManager.run(this);
    }

    @Override
    public Uri getUri() {
        return uri;
    }


    @Override
    public VideoThumbnailRequest setOnPreDrawListener(OnPreDrawListener listener) {
        super.setOnPreDrawListener(listener);
        return this;
    }


    @Override
    public VideoThumbnailRequest setOnlyCache(boolean onlyCache) {
        super.setOnlyCache(onlyCache);
        return this;
    }

    @Override
    public VideoThumbnailRequest skipMemoryCache() {
        super.skipMemoryCache();
        return this;
    }

    @Override
    public VideoThumbnailRequest setAllowRetry(boolean allowRetry) {
        super.setAllowRetry(allowRetry);
        return this;
    }

    @Override
    public VideoThumbnailRequest setMaxRetryCount(int maxRetryCount) {
        super.setMaxRetryCount(maxRetryCount);
        return this;
    }

    @Override
    public VideoThumbnailRequest setIndependence(boolean independence) {
        super.setIndependence(independence);
        return this;
    }

    /**
     * 设置占位图
     */
    public VideoThumbnailRequest placeholder(Bitmap placeholder) {
        setPlaceholderDrawable(new BitmapDrawable(placeholder));
        return this;
    }

    /**
     * 设置占位图
     */
    public VideoThumbnailRequest placeholder(Drawable placeholder) {
        setPlaceholderDrawable(placeholder);
        return this;
    }

    /**
     * 设置占位图
     */
    public VideoThumbnailRequest placeholder(@DrawableRes int resId) {
        // The getDrawable overload that takes a theme, passed null here, exists from Lollipop on;
        // older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId, null));
        } else {
            setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId));
        }
        return this;
    }

    /**
     * 设置错误图
     */
    public VideoThumbnailRequest error(Bitmap error) {
        setErrorDrawable(new BitmapDrawable(error));
        return this;
    }

    /**
     * 设置错误图
     */
    public VideoThumbnailRequest error(Drawable error) {
        setErrorDrawable(error);
        return this;
    }

    /**
     * 设置错误图
     */
    public VideoThumbnailRequest error(@DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId, null));
        } else {
            setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId));
        }
        return this;
    }

    @Override
    public Response loadFromMemory() {
        // Without a uri there is nothing to key on, so the lookup is skipped and cacheKey keeps
        // its previous value.
        if (getUri() == null) {
            return null;
        }
        cacheKey = getUri().toString() + getThumbType() + getTime();
        Logger.d("VideoThumbnailRequest", "loadFromMemory: " + cacheKey);
        if (isSkipMemory()) {
            return null;
        }
        //支持多个拦截器
        final List<IMemoryInterceptor> memoryInterceptors = getMemoryInterceptors();
        Bitmap bitmap = null;
        if (memoryInterceptors != null && !memoryInterceptors.isEmpty()) {
            // Each non-null interceptor replaces both cacheKey and the looked-up bitmap, so the
            // last one decides both; with two interceptors where the first hits and the second
            // misses, bitmap ends up null.
            for (IMemoryInterceptor memoryInterceptor : memoryInterceptors) {
                if (memoryInterceptor == null) {
                    continue;
                }
                //拦截修改之后的缓存key
                cacheKey = memoryInterceptor.getMemoryKey(this);
                bitmap = ImageCacheMgr.getInstance().getBitmap(cacheKey);
            }
        } else {
            bitmap = ImageCacheMgr.getInstance().getBitmap(cacheKey);
        }

        // A recycled bitmap counts as a miss, since it can no longer be drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            Log.d("RequestRunnable", "doLoadCache: loadFrom memory");
            Response response = getResponse();
            response.setRetBody(bitmap);
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setTarget(getTarget());
            return response;
        }
        return null;
    }



    /**
     * 作为文件的缓存路径
     */
    private String filePath;

    @Override
    public Response loadFromFile() {
        if (requestManager != null) {
            // When RequestManager reports the target reused, this returns no response at all
            // rather than a failure response.
            if (requestManager.isTargetReused(this)) {
                //防止ImageView复用的问题
                return null;
            }
        }
        if (getUri() == null) {
            // A missing uri yields a FAIL response that carries the error drawable as its body.
            final Response response = getResponse();
            response.setErrorMsg("generate  Video thumbnail failed: Uri is null");
            response.setLoadStatus(LoadStatus.FAIL);
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(getErrorDrawable());
            response.setTarget(getTarget());
            return response;
        }
        ICacheInterceptor defaultCacheInterceptor = new DefaultCacheInterceptor();
        // The default interceptor gives the path used when no custom interceptors are set or the
        // file cache is skipped; this path, or the one an interceptor replaces it with, is also
        // where a newly generated thumbnail is written.
        filePath = defaultCacheInterceptor.getResultCacheFilePath(this);

        // 1 means the bitmap came from the file cache and 0 that it was generated here; only 0
        // allows the file write below.
        int cacheFlag = 1;
        Bitmap bitmap = null;
        if (!isSkipFileCache()) {
            //支持多个拦截器
            final List<ICacheInterceptor> cacheInterceptors = getCacheInterceptors();

            if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
                // As with the memory cache, each interceptor overwrites filePath and bitmap, so
                // the last non-null interceptor's path is both read and later written to.
                for (ICacheInterceptor cacheInterceptor : cacheInterceptors) {
                    if (cacheInterceptor == null) {
                        continue;
                    }
                    //拦截修改之后的缓存路径
                    filePath = cacheInterceptor.getResultCacheFilePath(this);
                    bitmap = loadBitmapFromPath(filePath);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Logger.d("VideoRequest", "doLoadCache: loadFrom file");
                    }
                }
            } else {
                bitmap = loadBitmapFromPath(filePath);
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.d("VideoRequest", "doLoadCache: loadFrom file");
                }
            }
        }

        if (bitmap == null || bitmap.isRecycled()) {
            // Modes map to the time argument: 1 passes 1L, 2 and the unset mode 0 pass -1L, and 3
            // passes the stored time.
            switch (thumbType) {
                case 1:
                    bitmap = BTThumbnailUtils.createVideoThumbnail(getUri().toString(), 1L);
                    break;
                case 2:
                    bitmap = BTThumbnailUtils.createVideoThumbnail(getUri().toString(), -1L);
                    break;
                case 3:
                    bitmap = BTThumbnailUtils.createVideoThumbnail(getUri().toString(), time);
                    break;
                default:
                    bitmap = BTThumbnailUtils.createVideoThumbnail(getUri().toString(), -1L);
                    break;
            }
            // Set even when generation returns null, in which case the flow falls through to the
            // failure response.
            cacheFlag = 0;
            if (bitmap != null) {
                Logger.d("VideoRequest", "doLoadCache: loadFrom original file");
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmap goes into the memory cache under cacheKey whether it was read from file
            // or generated, even when the memory lookup was skipped.
            Logger.d("VideoThumbnailRequest", "loadFromFile: " + cacheKey);

            Response response = getResponse();
            response.setRetBody(bitmap);
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setTarget(getTarget());

            //存内存缓存
            ImageCacheMgr.getInstance().setBitmap(cacheKey, bitmap);

            //只保存新生成的缩略图，从文件读取的不再保存
            if (!isDisableFileCache() && cacheFlag == 0) {
                FileUtils.saveBitmapToFile(bitmap, filePath);
            }
            return response;
        }

        // Reached when neither the file cache nor generation produced a usable bitmap; uri was
        // checked for null above, so the message always names it.
        final Response response = getResponse();
        response.setErrorMsg("generate  Video thumbnail failed:" + getUri().toString());
        response.setLoadStatus(LoadStatus.FAIL);
        response.setRequestTag(getRequestTag());
        response.setOnPreDrawListener(getOnPreDrawListener());
        response.setRetBody(getErrorDrawable());
        response.setTarget(getTarget());
        return response;

    }

    @Override
    public BaseTarget<?> getTarget() {
        return mTarget;
    }

    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener asyncRequestListener) {

    }

    @Override
    public String generateTag() {
        if (uri == null) {
            return "";
        }
        return uri.toString() + "_" + thumbType + "_" + time;
    }

    @Override
    public Bitmap getMemoryCacheBitmap() {
        // Rebuilds the default cache key instead of reading cacheKey, so a key changed by a memory
        // interceptor is not the one looked up here.
        String memoryKey = generateKey();
        return ImageCacheMgr.getInstance().getBitmap(memoryKey);
    }


    /**
     * 从本地读取图片
     */
    private Bitmap loadBitmapFromPath(String filePath) {
        // Returns null for an empty path, for a missing or non-regular file, or when decoding
        // throws OutOfMemoryException.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        final File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            try {
                return BitmapUtils.loadBitmap(filePath);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * 生成缓存的key,规则是 uri+type+time
     */
    public String generateKey() {
        // Same format as the key built in loadFromMemory; a missing uri yields "null" followed by
        // type and time, for example "null00" for a fresh request.
        String uri;
        final Uri realUri = getUri();
        if (realUri != null) {
            try {
                uri = realUri.toString() + getThumbType() + getTime();
            } catch (Exception e) {
                uri = "null" + getThumbType() + getTime();
            }
        } else {
            uri = "null" + getThumbType() + getTime();
        }
        return uri;
    }

    public long getTime() {
        return time;
    }

    public int getThumbType() {
        return thumbType;
    }

    public void setUri(String videoPath) {
        // Unlike thumbnail(), this does not skip empty input and passes the string straight to
        // Uri.parse.
        this.uri = Uri.parse(videoPath);
    }

    @Override
    public void unInit() {
        // Restores the values a new instance starts with, including cacheKey and filePath, so a
        // later load does not pick up the previous video's key or path.
        super.unInit();
        thumbType = 0;
        uri = null;
        time = 0L;
        cacheKey = null;
        filePath = null;
    }
}

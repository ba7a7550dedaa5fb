/*
 * Loads the bitmap for one BitmapRequest, checking in turn a memory cache, a result-file cache, an
 * original-file cache (or a local content URI), and finally a blocking HTTP(S) download. The
 * lookup methods store memoryKey, resultCachePath and originalCachePath as side effects, and later
 * steps read them. Running loadFromMemory and loadFromCache first lets decoded bitmaps be cached
 * under the right key and lets load download into the original cache path. Every decoded bitmap is
 * resized by request type, put into the memory cache, and written back as a result file unless
 * file caching is disabled. reset clears that per-request state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.UriUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BitmapLoader {
    /**
     * The lookup methods tolerate null here and return null, but downloadAndLoad and notifyError
     * (with a listener) dereference it directly, so load needs a non-null request.
     */
    private BitmapRequest request;

    // 缓存的key
    private String memoryKey;
    // 结果缓存的路径
    private String resultCachePath;
    // 原文件缓存的路径
    private String originalCachePath;
    // 下载对象
    private DownloadItem downloadItem;

    public BitmapLoader(BitmapRequest request) {
        this.request = request;
    }

    /**
     * 从内存中加载图片
     *
     * @return bitmap
     */
    public Bitmap loadFromMemory() {
        // A request with no URI never loads, even from memory, and leaves any earlier memoryKey in
        // place.
        if (request != null && request.getUri() == null) {  // url为null时不加载
            return null;
        }
        // 从内存中获取
        if (request == null || request.isSkipMemory()) {
            // The key is still generated when memory reads are skipped, so cacheInMemory can store
            // whatever is later decoded from file or network.
            if (request != null) {  // 获取内存key
                memoryKey = request.generateMemoryKey();
            }
            return null;
        }
        memoryKey = request.generateMemoryKey();
        List<IMemoryInterceptor> memoryInterceptors = request
                .getMemoryInterceptors();
        // Each non-null interceptor supplies its own key and the first hit wins. On a full miss,
        // memoryKey is left as the last interceptor's key. For example, if A and B both miss,
        // later caching uses B's key.
        if (memoryInterceptors != null && !memoryInterceptors.isEmpty()) {
            for (IMemoryInterceptor memoryInterceptor : memoryInterceptors) {
                if (memoryInterceptor == null) {
                    continue;
                }
                memoryKey = memoryInterceptor.getMemoryKey(request);
                Bitmap bmp = ImageCacheMgr.getInstance().getBitmap(memoryKey);
                if (bmp != null) {
                    return bmp;
                }
            }
            return null;
        }

        // With no interceptors, the generated key alone is used for the lookup.
        return ImageCacheMgr.getInstance().getBitmap(memoryKey);
    }

    /**
     * 从缓存中加载图片
     *
     * @return bitmap
     */
    private Bitmap loadFromResultCache() {
        if (request != null && request.getUri() == null) {  // url为null时不加载
            return null;
        }
        // 从结果文件加载
        resultCachePath = null;
        // 不允许加入文件缓存的不从文件缓存中获取
        if (request == null || request.isSkipFileCache()) {
            // The default result path is computed even when reads are skipped, so decodeCachedFile
            // and processBitmap can still write the result file.
            if (request != null) {  // 获取结果缓存路径
                DefaultCacheInterceptor cacheInterceptor = new DefaultCacheInterceptor();
                resultCachePath = cacheInterceptor.getResultCacheFilePath(request);
            }
            return null;
        }
        List<ICacheInterceptor> cacheInterceptors = request
                .getCacheInterceptors();
        // Each interceptor's result path is tried in order, and a hit is also placed in memory.
        // After a full miss, resultCachePath holds the last interceptor's path, which is decoded
        // once more below.
        if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
            for (ICacheInterceptor cacheInterceptor : cacheInterceptors) {
                if (cacheInterceptor == null) {
                    continue;
                }
                resultCachePath = cacheInterceptor.getResultCacheFilePath(request);
                Bitmap bitmap = decodeFileBitmap(resultCachePath);
                if (bitmap != null) {
                    cacheInMemory(bitmap);
                    return bitmap;
                }
            }
        } else {
            DefaultCacheInterceptor cacheInterceptor = new DefaultCacheInterceptor();
            resultCachePath = cacheInterceptor.getResultCacheFilePath(request);
        }

        // 从文件加载
        Bitmap bitmap = decodeFileBitmap(resultCachePath);

        // cacheInMemory ignores null, so a miss stores nothing.
        cacheInMemory(bitmap);
        return bitmap;
    }

    /**
     * 从原文件缓存中加载图片
     *
     * @return bitmap
     */
    private Bitmap loadFromOriginalFile() {
        if (request != null && request.getUri() == null) {  // url为null时不加载
            return null;
        }
        // Local URIs are read through the content resolver and resized by processBitmap, bypassing
        // the original-file cache. An IOException returns null.
        if (request != null && UriUtils.isLocalUri(request.getUri())) {
            try {
                return processBitmap(MediaStore.Images.Media.getBitmap(SimpleImageLoader.getApplicationContext()
                        .getContentResolver(), request.getUri()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        originalCachePath = null;
        // 不允许加入文件缓存的不从文件缓存中获取
        if (request == null || request.isSkipFileCache()) {
            // The original path is still computed when reads are skipped, because downloadAndLoad
            // passes it as the download target.
            if (request != null) {  // 获取原文件缓存路径
                DefaultCacheInterceptor cacheInterceptor = new DefaultCacheInterceptor();
                originalCachePath = cacheInterceptor.getOriginalCacheFilePath(request);
            }
            return null;
        }

        List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
        if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
            // Interceptors with empty paths are skipped. Decoding with isOriFile true may also
            // store a resized copy in the last interceptor's original cache.
            for (ICacheInterceptor cacheInterceptor : cacheInterceptors) {
                if (cacheInterceptor == null) {
                    continue;
                }
                originalCachePath = cacheInterceptor
                        .getOriginalCacheFilePath(request);
                if (TextUtils.isEmpty(originalCachePath)) {
                    continue;
                }
                Bitmap bitmap = decodeCachedFile(originalCachePath, true);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } else {
            DefaultCacheInterceptor cacheInterceptor = new DefaultCacheInterceptor();
            originalCachePath = cacheInterceptor.getOriginalCacheFilePath(request);
        }
        // 从文件加载
        Bitmap bitmap = decodeDownloadedFile(originalCachePath);
        // Null here makes loadFromCache return null, which leaves the caller to go to the network.
        return bitmap;
    }

    /**
     * Returns null for an empty path, a missing or non-regular file, or an OutOfMemoryException
     * raised by BitmapUtils.
     */
    private Bitmap decodeFileBitmap(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapUtils.loadBitmap(filePath);
            return bitmap;
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载图片
     */
    public void load(AsyncRequestRunnable.AsyncRequestListener listener) {
        // Starts with the retry flag false, so one retry remains available.
        downloadAndLoad(listener, false);
    }

    /**
     * Downloads to originalCachePath as set by an earlier loadFromOriginalFile call, and blocks in
     * downloadSync. Only http and https schemes are accepted; anything else, or a null URI, is
     * reported as a failure through the listener.
     */
    void downloadAndLoad(final AsyncRequestRunnable.AsyncRequestListener listener, final boolean hasDownloadRetry) {
        Uri url = request.getUri();
        if (url == null) {
            notifyError(listener, "bitmap url is invalid(null)");
            return;
        }

        // 不是http请求
        if (!"http".equals(url.getScheme())
                && !"https".equals(url.getScheme())) {
            notifyError(listener,
                    "bitmap url is invalid(" + url.toString() + ")");
            return;
        }
        // 执行下载操作
        downloadItem = new DownloadItem(url.toString(),
                originalCachePath, false,
                new OnDownloadListener() {

                    @Override
                    public void onProgress(String url, int curSize,
                                           int totalSize) {

                    }

                    @Override
                    public void onError(String downUrl,
                                        final String errorMsg) {
                        try {
                            Logger.e("SimpleImageLoader", request.getRequestTag()
                                    + " download Error:" + errorMsg);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDownload(int errorCode, boolean isSameCode,
                                           Bitmap bmp, String filePath) {
                        // Code -1 returns at once, so neither the listener nor downloadItem is
                        // touched.
                        if (errorCode == -1) {
                            return;
                        }
                        if (errorCode == 0) {
                            // The downloaded file is decoded as a non-original file, which resizes
                            // it by request type, caches it in memory and writes the result file.
                            Bitmap bitmap = decodeDownloadedFile(filePath);
                            if (bitmap != null) {
                                Response response = request.getResponse();
                                response.setLoadStatus(LoadStatus.SUCCESS);
                                response.setRequestTag(request.getRequestTag());
                                response.setOnPreDrawListener(request.getOnPreDrawListener());
                                response.setTarget(request.getTarget());
                                response.setRetBody(bitmap);
                                if (listener != null) {
                                    listener.onResponse(response);
                                }
                            } else {
                                notifyError(listener, "decode File Error");
                            }
                        } else if (errorCode == 109
                                && !hasDownloadRetry) {
                            // 等待一秒后重试一次
                            SystemClock.sleep(1000);
                            // Code 109 is retried once after a one-second sleep. The retry passes
                            // true, so a second 109 falls through to the error branch.
                            downloadAndLoad(listener, true);
                        } else {
                            notifyError(listener, "download Error:" + errorCode);
                        }
                        // Cleared after each handled outcome so that cancel does not act on a
                        // finished item.
                        downloadItem = null;
                    }
                });
        // Connect and read timeouts are both 12 seconds, in milliseconds.
        downloadItem.setHttpConnectTimeOut(12 * 1000);
        downloadItem.setHttpReadTimeOut(12 * 1000);
        DownloadUtils.downloadSync(downloadItem);
    }

    /**
     * Has an effect only while a download item is set, that is between downloadAndLoad and its
     * callback or reset.
     */
    public void cancel() {
        if (downloadItem != null) {
            downloadItem.cancel();
        }
    }

    private Bitmap decodeDownloadedFile(String filePath) {
        return decodeCachedFile(filePath, false);
    }

    /**
     * Decodes an existing file by request type, caches the result in memory, and then manages
     * files. With file caching disabled it deletes the remote original. For an original file it
     * may store a size-limited copy. It writes the result file when that path differs from the
     * original.
     */
    private Bitmap decodeCachedFile(String filePath, boolean isOriFile) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                if (request != null) {
                    try {
                        // The default branch loads full size. LOAD_FITIN fits to width and height,
                        // LOAD_FITOUT fits and crops with getRect, and LOAD_SCALE scales by
                        // getScale.
                        switch (request.getType()) {
                            default: // 原图
                                bitmap = decodeFileBitmap(filePath);
                                break;
                            case BitmapRequest.LOAD_FITIN:// 缩放代下
                                bitmap = BitmapUtils.loadFitInBitmap(filePath,
                                        request.getWidth(), request.getHeight());
                                break;
                            case BitmapRequest.LOAD_FITOUT: // 缩放带上裁剪
                                bitmap = BitmapUtils.loadFitOutBitmap(filePath,
                                        request.getWidth(), request.getHeight(),
                                        true,
                                        request.getRect());
                                break;
                            case BitmapRequest.LOAD_SCALE: // 缩放
                                bitmap = BitmapUtils.doScale(filePath,
                                        request.getScale(), false);
                                break;
                        }
                    } catch (OutOfMemoryException e) {
                        try {
                            // When resizing runs out of memory, the full-size decode is tried
                            // instead. An OutOfMemoryError there leaves the bitmap null.
                            bitmap = decodeFileBitmap(filePath);
                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                            bitmap = null;
                        }
                    }
                }
                // Runs before the file-cache checks, so the memory cache gets the bitmap even when
                // file caching is disabled.
                cacheInMemory(bitmap);

                // 不允许文件缓存
                if (request == null || request.isDisableFileCache()) {
                    // With file caching disabled, the downloaded original at originalCachePath is
                    // deleted after decoding. Local-URI requests keep their files.
                    if (request != null && request.isDisableFileCache() && !UriUtils.isLocalUri(request.getUri())) {    // 不允许缓存时
                        FileUtils.deleteFileOrFolder(originalCachePath);
                    }
                    return bitmap;
                }
                // 重新保存原图
                if (isOriFile) {
                    // With more than one interceptor, a copy is stored under the last
                    // interceptor's original path if that file does not exist yet. The copy is
                    // loaded with loadFitInBitmap, using getSize() for both bounds (for example
                    // 200 gives 200 by 200). The temporary bitmap then goes to the reuse list or
                    // is recycled.
                    List<ICacheInterceptor> cacheInterceptors = request
                            .getCacheInterceptors();
                    if (cacheInterceptors != null && cacheInterceptors.size() > 1) {
                        ICacheInterceptor cacheInterceptor = cacheInterceptors
                                .get(cacheInterceptors.size() - 1);
                        String oriCachePath = cacheInterceptor
                                .getOriginalCacheFilePath(request);

                        // 加进缓存存中
                        if (!FileUtils.isFileExist(oriCachePath)) {
                            int oriSize = request.getSize();
                            if (oriSize > 0) {
                                Bitmap oriBitmap = null;
                                try {
                                    oriBitmap = BitmapUtils.loadFitInBitmap(
                                            filePath, oriSize, oriSize);
                                } catch (OutOfMemoryException e1) {
                                    e1.printStackTrace();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                if (oriBitmap != null) {
                                    FileUtils.saveBitmapToFile(
                                            oriBitmap, oriCachePath);
                                    if (!oriBitmap.isRecycled()) {
                                        if (!ImageCacheMgr
                                                .getInstance()
                                                .addToReuseList(oriBitmap)) {
                                            oriBitmap.recycle();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // 保存结果文件
                if (bitmap != null && !TextUtils.equals(originalCachePath, resultCachePath)) {
                    // The result is saved only when its path differs from the original's, so a
                    // resized result never overwrites the original file.
                    FileUtils.saveBitmapToFile(bitmap, resultCachePath);
                }
            }
        }
        return bitmap;
    }

    /**
     * Applies the same type-based resizing to an already decoded bitmap. An OutOfMemoryException
     * keeps the original, which is then cached and saved as the result when caching is allowed.
     */
    private Bitmap processBitmap(Bitmap originalBitmap) {
        if (originalBitmap != null) {
            Bitmap bitmap = originalBitmap;
            try {
                if (request != null) {
                    switch (request.getType()) {
                        default: // 原图
                            break;
                        case BitmapRequest.LOAD_FITIN:// 缩放代下
                            bitmap = BitmapUtils.loadFitInBitmap(originalBitmap,
                                    request.getWidth(), request.getHeight());
                            break;
                        case BitmapRequest.LOAD_FITOUT: // 缩放带上裁剪
                            bitmap = BitmapUtils.getFitOutBitmap(originalBitmap,
                                    request.getWidth(), request.getHeight(),
                                    request.getRect());
                            break;
                        case BitmapRequest.LOAD_SCALE: // 缩放
                            bitmap = BitmapUtils.doScale(originalBitmap, request.getScale(), false);
                            break;
                    }
                }
            } catch (OutOfMemoryException e) {
                bitmap = originalBitmap;
            }
            cacheInMemory(bitmap);
            if (request == null || request.isDisableFileCache()) {
                return bitmap;
            }
            if (bitmap != null) {
                // resultCachePath is set only by loadFromResultCache, so it may be empty here, and
                // then nothing is written.
                if (!TextUtils.isEmpty(resultCachePath)) {
                    FileUtils.saveBitmapToFile(bitmap, resultCachePath);
                }
                // The source is recycled only when resizing produced a different bitmap, so the
                // returned bitmap stays usable.
                if (bitmap != originalBitmap) {
                    originalBitmap.recycle();
                }
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Stores nothing until loadFromMemory has set memoryKey, so calling it earlier has no effect.
     */
    private void cacheInMemory(Bitmap bitmap) {
        // 允许添加到内存缓存中
        if (!TextUtils.isEmpty(memoryKey) && bitmap != null) {
            ImageCacheMgr.getInstance().setBitmap(memoryKey, bitmap);
        }
    }


    /**
     * 从缓存里加载图片
     */
    public Bitmap loadFromCache() {
        // Result files are tried first because they already match the request's size. Cancellation
        // is checked before the slower original-file decode.
        Bitmap bitmap = loadFromResultCache();

        if (request != null && request.isCancelled()) {
            return null;
        }
        if (request != null) {
            if (bitmap != null) {
                Logger.d("RequestRunnable", request.getRequestTag() + " doLoadCache: loadFrom file:"
                        + resultCachePath);
            } else {
                bitmap = loadFromOriginalFile();
                if (bitmap != null) {
                    Logger.d("RequestRunnable", request.getRequestTag() + " doLoadCache: loadFrom original file:"
                            + originalCachePath);
                }
            }
        }

        return bitmap;
    }

    /**
     * 通知出错
     */
    private void notifyError(AsyncRequestRunnable.AsyncRequestListener listener, String errorMsg) {
        // Does nothing without a listener. Otherwise the shared response is filled with the error
        // drawable and message, then delivered and logged.
        if (listener != null) {
            Response response = request.getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(request.getTarget());
            response.setRetBody(request.getErrorDrawable());
            response.setRequestTag(request.getRequestTag());
            response.setErrorMsg(errorMsg);
            listener.onResponse(response);
            Logger.w("BitmapLoad", request.getRequestTag() + " onLoadError:"
                    + errorMsg);
        }
    }

    /**
     * Clears only per-load state. The request itself is kept, so the same loader can run again.
     */
    public void reset() {
        originalCachePath = null;
        resultCachePath = null;
        memoryKey = null;

        downloadItem = null;
    }
}

/*
 * Loads an animated GIF for a target through the image loader's request pipeline. into wraps the
 * caller's target in a reused or new CustomTarget and passes the request to the RequestManager.
 * loadFromFile picks a cache path from the cache interceptors and decodes that file into a
 * GifDrawable, answering with a NET status when nothing usable is on disk. loadFromNet downloads
 * to that same cacheFilePath, which only loadFromFile sets. The downloadItem field is shared with
 * setCancelled so that a cancel can abort a running download.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.target.CustomTarget;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifRequest extends Request {
    private final RequestManager requestManager;
    private Uri uri;
    private String url;
    /**
     * The running download, read by setCancelled to abort it; it is set to null after the listener
     * handles any status other than -1, or reports an error.
     */
    private DownloadItem downloadItem;
    /**
     * Written by loadFromFile and reused by loadFromNet as the download destination, so the file
     * step and the network step use one file.
     */
    private String cacheFilePath;

    public GifRequest(RequestManager requestManager, String uri) {
        this.requestManager = requestManager;
        this.url = uri;
        // A null or empty string leaves uri null, which makes loadFromFile return null and
        // loadFromNet send a FAIL response.
        if (!TextUtils.isEmpty(uri)) {
            this.uri = Uri.parse(uri);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String generateTag() {
        // Prefixing the instance hash code keeps tags distinct per request object even when two
        // requests share a URL; hash 1234 and url u give "1234_u".
        return this.hashCode() + "_" + url;
    }

    @Override
    public Bitmap getMemoryCacheBitmap() {
        // Returning null here and from loadFromMemory means this request never supplies or finds a
        // bitmap in memory.
        return null;
    }

    public void into(ITarget target) {
        // A pooled CustomTarget is retargeted when the manager has one; otherwise a new wrapper is
        // built. mTarget is set before run because every response built later reads getTarget().
        CustomTarget customTarget = requestManager.getReUseTarget(CustomTarget.class);
        if (customTarget == null) {
            customTarget = new CustomTarget(requestManager, target);
        } else {
            customTarget.setTarget(target);
        }
        this.mTarget = customTarget;
        this.requestManager.run(this);
    }

    @Override
    public Response loadFromMemory() {
        return null;
    }

    @Override
    public Response loadFromFile() {
        if (isCancelled()) {
            return null;
        }

        Uri uri = getUri();
        if (uri != null) {
            // Takes the first interceptor whose original path names an existing file. If none
            // matches, cacheFilePath keeps the path from the last non-null interceptor, and
            // loadFromNet downloads there.
            List<ICacheInterceptor> cacheInterceptors = getCacheInterceptors();
            if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
                for (ICacheInterceptor interceptor : cacheInterceptors) {
                    if (interceptor == null) {
                        continue;
                    }
                    cacheFilePath = interceptor.getOriginalCacheFilePath(this);
                    File fullPathFile = new File(cacheFilePath);
                    if (fullPathFile.exists() && fullPathFile.isFile()) {
                        break;
                    }
                }
            } else {
                // With no interceptors, the default interceptor's original path is used.
                ICacheInterceptor cacheInterceptor = new DefaultCacheInterceptor();
                cacheFilePath = cacheInterceptor.getOriginalCacheFilePath(this);
            }

            GifDrawable gifDrawable = loadGifFile(cacheFilePath);
            // A cancel that arrives while the file is decoded discards the drawable and returns
            // null.
            if (isCancelled()) {
                return null;
            }
            if (gifDrawable != null) {
                Response res = getResponse();
                res.setRequestTag(getRequestTag());
                res.setLoadStatus(LoadStatus.SUCCESS);
                res.setTarget(getTarget());
                res.setRetBody(gifDrawable);
                return res;
            }
            // A missing or undecodable file gives a NET response with no target or body set here.
            Response res = getResponse();
            res.setLoadStatus(LoadStatus.NET);
            return res;
        }
        return null;
    }

    private GifDrawable loadGifFile(String file) {
        File fullPathFile = new File(file);
        // Only an existing regular file is decoded; an IOException from a corrupt or non-GIF file
        // becomes null, so loadFromFile answers NET.
        if (fullPathFile.exists() && fullPathFile.isFile()) {
            try {
                GifDrawable gifDrawable = new GifDrawable(fullPathFile);
                return gifDrawable;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener requestListener) {
        if (isCancelled()) {
            return;
        }

        Uri uri = getUri();
        if (uri != null) {
            String scheme = uri.getScheme();
            // Only http and https can be downloaded; any other scheme gets a FAIL response naming
            // the URI.
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                sendError(requestListener, "gif url is invalid(" + uri.toString() + ")");
                return;
            }
            // Downloads to cacheFilePath. A status of 0 becomes a SUCCESS response holding a
            // GifDrawable built from bmpPath; any other status except -1 becomes a FAIL response
            // with the status in its message.
            downloadItem = new DownloadItem(uri.toString(), cacheFilePath, false, new OnDownloadListener() {
                @Override
                public void onDownload(int status, boolean decodeToBitmap, Bitmap bitmap, String bmpPath) {
                    // A status of -1 returns without any response and without clearing downloadItem.
                    if (status == -1) {
                        return;
                    }
                    if (status == 0) {
                        try {
                            Response res = getResponse();
                            res.setLoadStatus(LoadStatus.SUCCESS);
                            res.setRequestTag(getRequestTag());
                            res.setTarget(getTarget());
                            res.setRetBody(new GifDrawable(bmpPath));
                            if (requestListener != null) {
                                requestListener.onResponse(res);
                            }
                        } catch (IOException e) {
                            // 当Gif图片失败时，加载成静态图。
                            Bitmap b = BitmapFactory.decodeFile(bmpPath);
                            // A FAIL response carrying the GifDrawable exception message is sent
                            // only when BitmapFactory also cannot decode the file.
                            if (b != null) {
                                Response res = getResponse();
                                res.setLoadStatus(LoadStatus.SUCCESS);
                                res.setRequestTag(getRequestTag());
                                res.setTarget(getTarget());
                                res.setRetBody(b);
                                if (requestListener != null) {
                                    requestListener.onResponse(res);
                                }
                            } else {
                                sendError(requestListener, "new GifDrawable error:" + e.getMessage());
                            }
                        }
                    } else {
                        sendError(requestListener, "download Error:" + status);
                    }
                    // Cleared after a status is handled, so a later setCancelled does not cancel a
                    // finished item.
                    downloadItem = null;
                }

                @Override
                public void onProgress(String url, int total, int process) {

                }

                @Override
                public void onError(String url, String errorMsg) {
                    downloadItem = null;
                }
            });
            // Both timeouts are 12000 ms and are set on the item before downloadSync receives it.
            downloadItem.setHttpConnectTimeOut(12000);
            downloadItem.setHttpReadTimeOut(12000);
            DownloadUtils.downloadSync(downloadItem);
        } else {
            // Reached only when uri is null, so the message reads "gif url is invalid(null)".
            sendError(requestListener, "gif url is invalid(" + uri + ")");
        }
    }

    /**
     * A null listener makes this do nothing; otherwise the FAIL response carries the error
     * drawable as its body plus the message.
     */
    private void sendError(AsyncRequestRunnable.AsyncRequestListener requestListener, String errorMsg) {
        if (requestListener != null) {
            Response res = getResponse();
            res.setLoadStatus(LoadStatus.FAIL);
            res.setTarget(getTarget());
            res.setRetBody(getErrorDrawable());
            res.setErrorMsg(errorMsg);
            requestListener.onResponse(res);
        }
    }

    @Override
    public void setCancelled(boolean cancelled) {
        super.setCancelled(cancelled);
        // The field is copied to a local first, so a listener clearing it between the null check
        // and cancel() cannot cause a null dereference.
        DownloadItem item = downloadItem;
        if (item != null) {
            item.cancel();
        }
    }
}

/*
 * Produces a bitmap of one video frame for the image loader, trying a memory cache first, then a
 * file cache, then decoding the frame with TThumbGenerator. The builder calls getFrameAtTime and
 * outWH have to come before into, because into hands the request to RequestManager.run at once.
 * loadFromMemory computes memoryKey, and loadFromFile and the generator callback later store their
 * results under that key. Decoding is asynchronous: the callback writes the shared bitmap field
 * and notifies frameLock, while loadFromFile waits on that lock for at most 5000 ms. It then
 * builds a SUCCESS or FAIL Response from whatever bitmap is set.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.dw.btime.module.qbb_fun.utils.FileUtils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.target.CustomTarget;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.ImageViewTarget;
import com.dw.core.utils.BitmapUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TThumbGenerator;

import java.io.File;
import java.util.List;

public class VideoSplitThumbnailRequest extends Request {

    private final String path;
    /**
     * Frame position used in the memory key, the tag, the default cache path and the time passed
     * to the generator; it stays 0 unless getFrameAtTime is called.
     */
    private long   frameTime;

    private RequestManager requestManager;
    private Uri            fileUri;
    /**
     * Set by loadFromMemory; loadFromFile and the generator callback cache their bitmaps under
     * this same key.
     */
    private String         memoryKey;

    private String cachePath;
    /**
     * Shared between the loading thread and the generator callback thread; the callback assigns it
     * before notifying frameLock, and loadFromFile reads it after its wait.
     */
    private Bitmap bitmap;
    /**
     * Monitor the loading thread waits on and the generator callback notifies, on both success and
     * failure.
     */
    private final Object frameLock = new Object();

    /**
     * If new File(path) or Uri.fromFile throws (for example on a null path), fileUri stays null,
     * so loadFromMemory returns null and loadFromFile returns a FAIL response.
     */
    public VideoSplitThumbnailRequest(RequestManager requestManager, String path) {
        super();
        this.requestManager = requestManager;
        this.path = path;
        try {
            fileUri = Uri.fromFile(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VideoSplitThumbnailRequest getFrameAtTime(long frameTime) {
        this.frameTime = frameTime;
        return this;
    }

    /**
     * Only the width feeds the thumbnail size calculation in loadFromFile; there it is an upper
     * bound on the decoded width.
     */
    public VideoSplitThumbnailRequest outWH(int width, int height) {
        setWidth(width);
        setHeight(height);
        return this;
    }

    /**
     * Takes a pooled CustomTarget from requestManager when one is available, points it at the
     * caller's target, and starts the request.
     */
    public void into(ITarget<?> target) {
        CustomTarget customTarget = requestManager.getReUseTarget(CustomTarget.class);
        if (customTarget == null) {
            customTarget = new CustomTarget(requestManager, target);
        } else {
            customTarget.setTarget(target);
        }
        mTarget = customTarget;
        requestManager.run(this);
    }

    /**
     * Same as the ITarget overload, but it reuses or creates an ImageViewTarget bound to the given
     * view.
     */
    public void into(ImageView target) {
        ImageViewTarget viewTarget = requestManager.getReUseTarget(ImageViewTarget.class);
        if (viewTarget == null) {
            viewTarget = new ImageViewTarget(requestManager, target);
        } else {
            viewTarget.setImageView(target);
        }
        mTarget = viewTarget;
        requestManager.run(this);
    }

    @Override
    public Uri getUri() {
        return fileUri;
    }

    @Override
    public Response loadFromMemory() {
        if (getUri() == null) {
            return null;
        }
        // With no interceptors the key is the one from buildMemoryKey; each non-null interceptor
        // replaces it, so the last interceptor's key and lookup decide the hit.
        memoryKey = buildMemoryKey();
        if (!isSkipMemory()) {
            List<IMemoryInterceptor> interceptors = getMemoryInterceptors();
            Bitmap bitmap = null;
            if (interceptors != null && !interceptors.isEmpty()) {
                for (IMemoryInterceptor interceptor : interceptors) {
                    if (interceptor == null) continue;
                    memoryKey = interceptor.getMemoryKey(this);
                    bitmap = ImageCacheMgr.getInstance().getBitmap(memoryKey);
                }
            } else {
                bitmap = ImageCacheMgr.getInstance().getBitmap(memoryKey);
            }
            // A recycled bitmap counts as a cache miss, so loading falls through to loadFromFile.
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
        }
        return null;
    }

    private String buildMemoryKey() {
        if (getUri() != null) {
            return getUri().toString() + "_" + frameTime;
        }
        return "null_" + frameTime;
    }

    @Override
    public Response loadFromFile() {
        //ImageView重用判断
        if (requestManager != null && requestManager.isTargetReused(this)) {
            return null;
        }

        if (getUri() == null) {
            Response response = getResponse();
            response.setErrorMsg("generate  Video thumbnail failed: Uri is null");
            response.setLoadStatus(LoadStatus.FAIL);
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(getErrorDrawable());
            response.setTarget(getTarget());
            return response;
        }
        // Default cache file comes from VideoSplitResultCacheInterceptor for this frameTime;
        // registered cache interceptors overwrite both the path and the loaded bitmap, and the
        // last one wins.
        cachePath = new VideoSplitResultCacheInterceptor(frameTime).getResultCacheFilePath(this);
        if (!isSkipFileCache()) {
            List<ICacheInterceptor> interceptors = getCacheInterceptors();
            if (interceptors != null && !interceptors.isEmpty()) {
                for (ICacheInterceptor interceptor : interceptors) {
                    if (interceptor == null) continue;
                    cachePath = interceptor.getResultCacheFilePath(this);
                    bitmap = loadBitmapFile(cachePath);
                    if (bitmap != null) {
                        //如果有bitmap，我们认定是成功的，拦截后面的会覆盖结果
                        bitmap.isRecycled();
                    }
                }
            } else {
                bitmap = loadBitmapFile(cachePath);
                if (bitmap != null) {
                    //如果有bitmap，我们认定是成功的，拦截后面的会覆盖结果
                    bitmap.isRecycled();
                }
            }
        }

        // 1 when the bitmap came from the file cache, so it is not saved again
        int fromFileCache = 0;
        if (bitmap != null && !bitmap.isRecycled()) {
            fromFileCache = 1;
        } else {
            try {
                int reqWidth = getWidth();
                int reqHeight = getHeight();

                // Rotation 90 or 270 means the stored frame is sideways, so width and height are
                // swapped to get the displayed size.
                TMediaInfo info = ImageLoaderUtil.getMediaInfo(path);
                if (info != null) {
                    int videoRotation = info.mVideoRotation;
                    int videoWidth;
                    int videoHeight;
                    if (videoRotation == 90 || videoRotation == 270) {
                        videoWidth = info.mVideoHeight;
                        videoHeight = info.mVideoWidth;
                    } else {
                        videoWidth = info.mVideoWidth;
                        videoHeight = info.mVideoHeight;
                    }
                    // Scales the height to the requested width, keeping the display aspect.
                    // Example: reqWidth 360, displayed 1080x1920 gives 360*1920/1080 = 640, so w
                    // 360 and h 640. A videoWidth of 0 throws ArithmeticException, which the catch
                    // below logs.
                    int scaledHalfHeight = reqWidth * videoHeight / videoWidth;
                    int w = Math.min(reqWidth, videoWidth);
                    int h = Math.min(scaledHalfHeight, videoHeight);
                    // Swaps back to stored orientation for the generator. In the example, w 640
                    // and h 360 match the 1920x1080 stored frame, and the callback's rotation then
                    // turns the result into 360x640.
                    if (videoRotation == 90 || videoRotation == 270) {
                        int tempDest = h;
                        h = w;
                        w = tempDest;
                    }

                    TThumbGenerator generator = new TThumbGenerator();
                    generator.init(path, w, h);

                    // The frame is requested at frameTime + 50, and the result arrives on the
                    // callback rather than as a return value.
                    generator.generateThumbAsynchronouslyForTimes(new long[]{frameTime + 50}, new TThumbGenerator.ThumbnailCallBack() {
                        @Override
                        public void thumbnail(TThumbGenerator gen, String path, Bitmap bmp, long timems, boolean success) {
                            // On failure the generator is released and the waiter is woken without
                            // touching bitmap, so the result is whatever bitmap held before.
                            if (!success) {
                                if (gen != null) {
                                    gen.uninit();
                                }
                                synchronized (frameLock) {
                                    try {
                                        frameLock.notifyAll();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            }
                            // Rotation is read again from the media info; if the info is now null,
                            // rotation stays 0 and the frame is cached as decoded.
                            int rotation = 0;
                            TMediaInfo info = ImageLoaderUtil.getMediaInfo(VideoSplitThumbnailRequest.this.path);
                            if (info != null) {
                                rotation = info.mVideoRotation;
                            }
                            if (rotation == 0) {
                                if (bmp != null) {
                                    ImageCacheMgr.getInstance().setBitmap(memoryKey, bmp);
                                }
                            } else {
                                // Builds a rotated copy about the centre and recycles the
                                // original. Any Exception or Error (such as OutOfMemoryError)
                                // leaves rotated null, so nothing is cached and bitmap becomes
                                // null.
                                Bitmap rotated = null;
                                try {
                                    Matrix m = new Matrix();
                                    int width = bmp.getWidth();
                                    int height = bmp.getHeight();
                                    m.setRotate(rotation, width / 2, height / 2);
                                    Bitmap br = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
                                    try {
                                        bmp.recycle();
                                        rotated = br;
                                    } catch (Exception e) {
                                        rotated = br;
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (Error e) {
                                    // rotation failed, no bitmap
                                }
                                bmp = rotated;
                                if (bmp != null) {
                                    ImageCacheMgr.getInstance().setBitmap(memoryKey, bmp);
                                }
                            }
                            if (gen != null) {
                                gen.uninit();
                            }
                            // Publishes the result before notifyAll, so the waiting thread sees it
                            // when it wakes.
                            bitmap = bmp;
                            synchronized (frameLock) {
                                try {
                                    frameLock.notifyAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // Without media info the method returns null and builds no FAIL response.
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Blocks the loading thread for up to 5000 ms, waiting for the generator callback to
            // notify.
            synchronized (frameLock) {
                try {
                    frameLock.wait(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Generated frames are written to cachePath, so a later load finds them in the file cache.
        // Frames read from that file are not written again.
        if (bitmap != null) {
            ImageCacheMgr.getInstance().setBitmap(memoryKey, bitmap);
            Response response = getResponse();
            response.setRetBody(bitmap);
            response.setRequestTag(getRequestTag());
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setTarget(getTarget());
            if (fromFileCache == 0) {
                FileUtils.saveBitmapToFile(bitmap, cachePath);
            }
            return response;
        } else {
            Response response = getResponse();
            response.setRetBody(getErrorDrawable());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            return response;
        }
    }

    /**
     * This request has no network stage; a frame comes only from the caches or the local video.
     */
    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener) {
    }

    /**
     * Returns null for an empty path, a missing or non-regular file, or an OutOfMemoryError during
     * decoding.
     */
    private Bitmap loadBitmapFile(String path) {
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        Bitmap bmp = null;
        try {
            bmp = BitmapUtils.loadBitmap(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    public String generateTag() {
        // Including hashCode makes tags differ between two request objects for the same path and
        // frame time.
        return hashCode() + "_" + path + "_" + frameTime;
    }

    @Override
    public Bitmap getMemoryCacheBitmap() {
        // Looks up the key from buildMemoryKey directly, so entries stored under an interceptor's
        // key are not found here.
        return ImageCacheMgr.getInstance().getBitmap(buildMemoryKey());
    }
}

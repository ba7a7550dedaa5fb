/*
 * Abstract base for a single load, holding the settings the loading code reads: target, drawables,
 * size bounds, cache switches, retry limits, interceptors and a request tag. Subclasses supply the
 * tag string, the uri and the memory, file and network load steps. Setters meant for chaining
 * return this. unInit puts the fields back to the constructor defaults so a pooled instance can be
 * handed out again. Tags come from one static counter shared by all requests.
 */
package com.dw.core.imageloader.request;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.target.BaseTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Request implements IRequest {

    /**
     * Guards requestTagSeed, which every Request on every thread shares.
     */
    private static final Object lock = new Object();
    /**
     * Last tag handed out; the first generated tag is 43691.
     */
    private static int requestTagSeed = 43690;

    public abstract String generateTag();
    public abstract Uri getUri();
    public abstract Response loadFromMemory();
    public abstract Bitmap getMemoryCacheBitmap();
    public abstract Response loadFromFile();
    public abstract void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener);

    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    protected BaseTarget<?> mTarget;
    private OnPreDrawListener onPreDrawListener;

    /**
     * Created with the request; getResponse may replace it.
     */
    private Response response = new Response();

    private int width;
    private int height;
    private int size;
    private int requestTag;
    private RectF rect;

    private boolean running;
    private boolean cancelled;

    /**
     * Both interceptor lists stay null until the first add, so users of the getters must handle
     * null.
     */
    private List<ICacheInterceptor> cacheInterceptors;
    private List<IMemoryInterceptor> memoryInterceptors;

    private boolean skipMemory;
    private boolean skipFileCache;
    private boolean disableFileCache;
    private boolean onlyCache;
    private boolean onlyMemory;

    private boolean independence;
    private boolean allowRetry;
    /**
     * -1 until setMaxRetryCount is called; retryCount starts at 0 and can only be set from this
     * package.
     */
    private int maxRetryCount;
    private int retryCount;

    public final boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public final void setPlaceholderDrawable(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    public List<IMemoryInterceptor> getMemoryInterceptors() {
        return memoryInterceptors;
    }

    public List<ICacheInterceptor> getCacheInterceptors() {
        return cacheInterceptors;
    }

    /**
     * The list is created even when the argument is null, so after this call getCacheInterceptors
     * returns a list, possibly empty.
     */
    public Request addCacheInterceptor(ICacheInterceptor cacheInterceptor) {
        if (cacheInterceptors == null) {
            this.cacheInterceptors = new ArrayList<>();
        }
        if (cacheInterceptor != null) {
            this.cacheInterceptors.add(cacheInterceptor);
        }
        return this;
    }
    /**
     * Empties the list but keeps it, so the getter then returns an empty list rather than null.
     */
    public Request clearCacheInterceptors() {
        if (cacheInterceptors != null) {
            cacheInterceptors.clear();
        }
        return this;
    }

    public Request addMemoryInterceptor(IMemoryInterceptor memoryInterceptor) {
        if (memoryInterceptors == null) {
            this.memoryInterceptors = new ArrayList<>();
        }
        if (memoryInterceptor != null) {
            this.memoryInterceptors.add(memoryInterceptor);
        }
        return this;
    }
    public Request clearMemoryInterceptor() {
        if (memoryInterceptors != null) {
            memoryInterceptors.clear();
        }
        return this;
    }

    public OnPreDrawListener getOnPreDrawListener() {
        return onPreDrawListener;
    }

    public Request setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
        return this;
    }

    public boolean isSkipMemory() {
        return skipMemory;
    }

    public boolean isSkipFileCache() {
        return skipFileCache;
    }

    public boolean isDisableFileCache() {
        return disableFileCache;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The skip and disable switches can only be turned on by these methods; only unInit turns them
     * off again.
     */
    public Request skipMemoryCache() {
        skipMemory = true;
        return this;
    }

    public Request skipFileCache() {
        skipFileCache = true;
        return this;
    }

    public Request disableFileCache() {
        disableFileCache = true;
        return this;
    }

    public boolean isOnlyCache() {
        return onlyCache;
    }

    public Request setOnlyCache(boolean onlyCache) {
        this.onlyCache = onlyCache;
        return this;
    }

    public boolean isOnlyMemory() {
        return onlyMemory;
    }

    public void setOnlyMemory(boolean onlyMemory) {
        this.onlyMemory = onlyMemory;
    }

    public boolean isAllowRetry() {
        return allowRetry;
    }

    public Request setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public Request setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public void setTarget(BaseTarget<?> mTarget) {
        this.mTarget = mTarget;
    }

    public BaseTarget<?> getTarget() {
        return mTarget;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isIndependence() {
        return independence;
    }

    public Request setIndependence(boolean independence) {
        this.independence = independence;
        return this;
    }

    /**
     * Returns the current Response when its toReUse reports true. Otherwise it stores and returns
     * a new one with setCanReuse(false).
     */
    public Response getResponse() {
        if (response != null && response.toReUse()) {
            Logger.d("Request", "reuse Response");
            return response;
        }
        response = new Response();
        response.setCanReuse(false);
        return response;
    }

    /**
     * 生成一个RequestTag, 计数超过上限后从初始值重新开始
     */
    public static int generateRequestTag() {
        synchronized (lock) {
            // Pre-increment, so the returned value is the new seed. Once the seed passes
            // Integer.MAX_VALUE - 15 it is reset to 43690, yet the value just taken is still
            // returned. The largest tag is therefore MAX_VALUE - 14, so the counter never
            // overflows or reaches 0.
            int requestTag = ++requestTagSeed;
            if (requestTagSeed > Integer.MAX_VALUE - 15) {
                requestTagSeed = 43690;
            }
            return requestTag;
        }
    }

    /**
     * Sets the same defaults that unInit restores, so a recycled request and a new one agree on
     * these flags.
     */
    public Request() {
        running = false;
        independence = false;

        requestTag = 0;
        allowRetry = true;
        onlyCache = false;
        onlyMemory = false;
        maxRetryCount = -1;
        retryCount = 0;
        cancelled = false;

        skipMemory = false;
        skipFileCache = false;
        disableFileCache = false;
    }

    /**
     * Resets a request for reuse: the target is dropped and flags and retry settings go back to
     * constructor defaults. The size bounds are zeroed, the interceptor lists set to null, and the
     * drawables and rect cleared.
     */
    @Override
    public void unInit() {
        mTarget = null;

        running = false;
        independence = false;
        requestTag = 0;
        allowRetry = true;
        onlyCache = false;
        onlyMemory = false;
        maxRetryCount = -1;
        retryCount = 0;
        cancelled = false;

        skipMemory = false;
        skipFileCache = false;
        disableFileCache = false;

        width = 0;
        height = 0;
        cacheInterceptors = null;
        memoryInterceptors = null;

        placeholderDrawable = null;
        errorDrawable = null;

        rect = null;
    }

    @Override
    public String toString() {
        // With logging off, formatting is skipped entirely and an empty string is returned.
        if (!Logger.LOG_ENABLE) {
            return "";
        }
        try {
            return String.format(Locale.getDefault(),
                    "Uri=%s\nRequestTag=%d\nAllowRetry=%b\nSkipMemory=%b\nSkipFileCache=%b\nDisableFileCache=%b\nCancel=%b\nRunning=%b\n",
                    getUri() == null ? "null" : getUri().toString(),  requestTag, allowRetry,
                    skipMemory, skipFileCache, disableFileCache, cancelled, running);
        } catch (Exception e) {
            // Any formatting failure, such as getUri throwing in a subclass, yields an empty
            // string instead of breaking the log call.
            return "";
        }
    }

    //判断是否是同一个图片的同一大小
    public boolean isEquals(Request request) {
        // Compares target by reference and uri by value, so equal uris held in separate objects
        // count as the same.
        if (request != null) {
            // Width and height are compared as stored, so two requests with unset 0 sizes for the
            // same target and uri count as equal. A null uri only matches another null uri.
            return getTarget() == request.getTarget() && getWidth() == request.getWidth()
                    && getHeight() == request.getHeight()
                    && (getUri() == null ? request.getUri() == null : getUri().equals(request.getUri()));
        }
        return false;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }
}

/*
 * Describes one bitmap load and carries it out stage by stage. Builder calls set the source uri,
 * the decode mode and size, and the placeholder and error drawables. into binds a target, reusing
 * a pooled one when the manager has it, then hands the request to RequestManager.run.
 * loadFromMemory checks the memory cache, and loadFromFile reads the EXIF thumbnail or the file
 * cache and returns null when the request has gone stale. loadFromFile returns a NET status when
 * only a network load remains, and loadFromNet passes that load to BitmapLoader.
 */
package com.dw.core.imageloader.request.image;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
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
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.UriUtils;

import unnamed.BitmapLoader;

public class BitmapRequest extends Request {
    /**
     * Decode modes stored in type. The mode is part of both generateTag and generateMemoryKey, so
     * the same uri in different modes is tracked and cached separately.
     */
    public static final int LOAD_DEFAULT = 0;
    public static final int LOAD_FITIN = 1;// 给的定的宽度和高度来讲原图进行适应性缩放
    public static final int LOAD_FITOUT = 2;// 给的定的宽度和高度来讲原图进行适应性缩放
    public static final int LOAD_SCALE = 3;// 直接按比例缩放
    public static final int LOAD_EXIF_THUMBNAIL = 4;//加载内置缩略图数据

    /**
     * Manager this request runs through; the constructor rejects null.
     */
    protected final RequestManager mRequestManager;
    private Uri uri;
    private int type = LOAD_DEFAULT;
    /**
     * Appended to the memory key only when type is LOAD_SCALE.
     */
    private float scale = 1;
    /**
     * Helper bound to this request that performs the memory, cache and network reads. It is reset
     * in unInit and cancelled through setCancelled.
     */
    private BitmapLoader loader;

    /**
     * The loader is created before the null check. A null manager ends construction with a
     * RuntimeException.
     */
    public BitmapRequest(RequestManager mRequestManager) {
        this.mRequestManager = mRequestManager;
        loader = new BitmapLoader(this);
        checkRequestManager();
    }


    /**
     * Overrides like this one only narrow the return type, so chained builder calls keep
     * BitmapRequest's own methods available.
     */
    @Override
    public BitmapRequest addCacheInterceptor(ICacheInterceptor iCacheInterceptor) {
        super.addCacheInterceptor(iCacheInterceptor);
        return this;
    }

    @Override
    public BitmapRequest addMemoryInterceptor(IMemoryInterceptor iMemoryInterceptor) {
        super.addMemoryInterceptor(iMemoryInterceptor);
        return this;
    }

    @Override
    public Request clearCacheInterceptors() {
        super.clearCacheInterceptors();
        return this;
    }

    @Override
    public Request clearMemoryInterceptor() {
        super.clearMemoryInterceptor();
        return this;
    }

    public BitmapRequest placeholder(Bitmap bitmap) {
        setPlaceholderDrawable(new BitmapDrawable(bitmap));
        return this;
    }

    public BitmapRequest placeholder(Drawable drawable) {
        setPlaceholderDrawable(drawable);
        return this;
    }

    /**
     * Resolves the drawable at build time through the application context. API 21 and later use
     * the theme-aware overload with a null theme.
     */
    public BitmapRequest placeholder(@DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= 21) {
            setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId, null));
        } else {
            setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId));
        }

        return this;
    }

    public BitmapRequest error(Bitmap bitmap) {
        setErrorDrawable(new BitmapDrawable(bitmap));
        return this;
    }

    public BitmapRequest error(Drawable drawable) {
        setErrorDrawable(drawable);
        return this;
    }

    public BitmapRequest error(@DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= 21) {
            setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId, null));
        } else {
            setErrorDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId));
        }
        return this;
    }

    @Override
    public BitmapRequest setOnPreDrawListener(OnPreDrawListener listener) {
        super.setOnPreDrawListener(listener);
        return this;
    }


    @Override
    public BitmapRequest setOnlyCache(boolean onlyCache) {
        super.setOnlyCache(onlyCache);
        return this;
    }

    @Override
    public BitmapRequest setIndependence(boolean independence) {
        super.setIndependence(independence);
        return this;
    }

    @Override
    public BitmapRequest disableFileCache() {
        super.disableFileCache();
        return this;
    }

    @Override
    public BitmapRequest skipFileCache() {
        super.skipFileCache();
        return this;
    }

    @Override
    public BitmapRequest skipMemoryCache() {
        super.skipMemoryCache();
        return this;
    }

    @Override
    public BitmapRequest setAllowRetry(boolean allowRetry) {
        super.setAllowRetry(allowRetry);
        return this;
    }

    @Override
    public BitmapRequest setMaxRetryCount(int maxRetryCount) {
        super.setMaxRetryCount(maxRetryCount);
        return this;
    }

    /**
     * Each sizing call overwrites type, so the last of scale, fitIn, fitOut and exif_thumbnail
     * wins. Width and height set by an earlier call stay as they were when scale comes last.
     */
    public BitmapRequest scale(float scale) {
        this.type = LOAD_SCALE;
        this.scale = scale;
        return this;
    }


    public BitmapRequest fitIn(int width, int height) {
        this.type = LOAD_FITIN;
        this.setWidth(width);
        this.setHeight(height);
        return this;
    }

    public BitmapRequest fitOut(int width, int height) {
        this.type = LOAD_FITOUT;
        this.setWidth(width);
        this.setHeight(height);
        return this;
    }

    /**
     * Selects the embedded EXIF thumbnail, which loadFromFile reads only for local uris.
     */
    public BitmapRequest exif_thumbnail(int width, int height) {
        this.type = LOAD_EXIF_THUMBNAIL;
        this.setWidth(width);
        this.setHeight(height);
        return this;
    }

    /**
     * Reuses a pooled ImageViewTarget if the manager has one, re-pointing it at iv, then starts
     * the request. The target must be set first, because run does nothing for a request without
     * one.
     */
    public void into(ImageView iv) {
        ImageViewTarget target = mRequestManager.getReUseTarget(ImageViewTarget.class);
        if (target == null) {
            target = new ImageViewTarget(mRequestManager, iv);
        } else {
            target.setImageView(iv);
        }
        this.mTarget = target;
        mRequestManager.run(this);
    }

    /**
     * Works like the ImageView variant, but wraps the caller-supplied ITarget in a CustomTarget.
     */
    public void into(ITarget iTarget) {
        CustomTarget target = mRequestManager.getReUseTarget(CustomTarget.class);
        if (target == null) {
            target = new CustomTarget(mRequestManager, iTarget);
        } else {
            target.setTarget(iTarget);
        }
        this.mTarget = target;

        mRequestManager.run(this);
    }

    /**
     * A recycled bitmap is treated as a miss. On a hit the request's response is filled as SUCCESS
     * with the bitmap as its body. On a miss it returns null, which RequestManager.run treats as a
     * miss.
     */
    @Override
    public Response loadFromMemory() {
        Bitmap cache = loader.loadFromMemory();
        if (cache != null && !cache.isRecycled()) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setTarget(getTarget());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(cache);
            Logger.d("RequestRunnable", "doLoadCache: loadFrom memory");
            return response;
        }
        return null;
    }

    /**
     * Returns one of three things: null to abandon the request, a finished SUCCESS or FAIL
     * response when the outcome is known without the network, or a response with status NET when
     * only a network load remains.
     */
    @Override
    public Response loadFromFile() {
        // Checked first so a request whose target was taken by a newer one does no disk work.
        if (mRequestManager != null && mRequestManager.isTargetReused(this)) {
            return null;
        }

        // Without a uri, as after an empty url or an unknown resource id, the error drawable is
        // delivered.
        if (getUri() == null) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(getErrorDrawable());
            return response;
        }

        // The EXIF thumbnail path never consults the file cache or the network. A missing
        // thumbnail and a non-local uri both end in FAIL, and the non-local case also gets an
        // error message.
        if (getType() == LOAD_EXIF_THUMBNAIL) {
            if (UriUtils.isLocalUri(getUri())) {
                Bitmap ret = BitmapUtils.getExifThumbnail(getUri().toString());
                if (ret != null && !ret.isRecycled()) {
                    Response response = getResponse();
                    response.setLoadStatus(LoadStatus.SUCCESS);
                    response.setTarget(getTarget());
                    response.setRequestTag(getRequestTag());
                    response.setOnPreDrawListener(getOnPreDrawListener());
                    response.setRetBody(ret);
                    return response;
                } else {
                    Response response = getResponse();
                    response.setLoadStatus(LoadStatus.FAIL);
                    response.setTarget(getTarget());
                    response.setRequestTag(getRequestTag());
                    response.setOnPreDrawListener(getOnPreDrawListener());
                    response.setRetBody(getErrorDrawable());
                    return response;
                }
            } else {
                Response response = getResponse();
                response.setLoadStatus(LoadStatus.FAIL);
                response.setTarget(getTarget());
                response.setErrorMsg("read ExifThumbnail failed for file is not local");
                response.setRequestTag(getRequestTag());
                response.setOnPreDrawListener(getOnPreDrawListener());
                response.setRetBody(getErrorDrawable());
                return response;
            }
        }

        Bitmap cache = loader.loadFromCache();
        if (cache != null && !cache.isRecycled()) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setTarget(getTarget());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(cache);
            return response;
        }
        // Checked again after the cache read, since the target can be rebound or the request
        // cancelled while that read ran.
        if ((mRequestManager != null && mRequestManager.isTargetReused(this))
                || isCancelled()) {
            return null;
        }

        // A local uri with no cache hit has nothing left to try, so it fails here instead of going
        // to the network.
        if (UriUtils.isLocalUri(getUri())) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRequestTag(getRequestTag());
            response.setRetBody(getErrorDrawable());
            return response;
        }
        // Only the status is set here; the response's other fields are not filled at this point.
        Response response = getResponse();
        response.setLoadStatus(LoadStatus.NET);
        return response;
    }

    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener) {
        loader.load(listener);
    }

    @Override
    public void setCancelled(boolean cancelled) {
        super.setCancelled(cancelled);
        if (loader != null) {
            loader.cancel();
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public BaseTarget<?> getTarget() {
        return mTarget;
    }

    @Override
    public String generateTag() {
        if (uri == null) {
            return "";
        }
        return uri.toString() + "_" + type + "_" + getWidth() + "_" + getHeight();
    }

    /**
     * Reads the shared ImageCacheMgr directly, using the key that generateMemoryKey builds.
     */
    @Override
    public Bitmap getMemoryCacheBitmap() {
        String key = generateMemoryKey();
        ImageCacheMgr cache = ImageCacheMgr.getInstance();
        return cache.getBitmap(key);
    }

    private void checkRequestManager() {
        if (mRequestManager == null) {
            throw new RuntimeException("RequestManager is null");
        }
    }

    public String generateMemoryKey() {
        String key;
        Uri uri = getUri();
        String rectStr = BitmapUtils.getRectFStr(getRect());
        if (uri != null) {
            try {
                key = uri.toString() + "_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
            } catch (Exception e) {
                key = "null" + "_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
            }
        } else {
            key = "null" + "_" + getType() + "_" + getWidth() + "_" + getHeight() + "_" + rectStr;
        }
        if (getType() == LOAD_SCALE) {
            key = key + "_" + getScale();
        }
        return key;
    }

    /**
     * Builds an android.resource URI for the given resource id.
     *
     * @param resourceId The resource to use.
     */
    public void setResId(int resourceId) {
        // If the id is unknown, the uri keeps its previous value and only a warning is logged. On
        // a freshly built or recycled request that value is null, so the load fails with the error
        // drawable.
        try {
            Resources resources = SimpleImageLoader.getApplicationContext().getResources();
            uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + resources.getResourcePackageName(resourceId) + '/'
                    + resources.getResourceTypeName(resourceId) + '/'
                    + resources.getResourceEntryName(resourceId));
        } catch (Resources.NotFoundException e) {
            Logger.w("BitmapRequest", "Received invalid resource id: " + resourceId);
        }
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getScale() {
        return scale;
    }

    /**
     * RequestManager.recycleRequest calls this before pooling. After the base reset and the loader
     * reset, it restores uri, type and scale to their initial values so the next builder call
     * starts from defaults.
     */
    @Override
    public void unInit() {
        super.unInit();
        if (loader != null) {
            loader.reset();
        }
        this.uri = null;
        this.type = LOAD_DEFAULT;
        this.scale = 1.0f;
    }
}

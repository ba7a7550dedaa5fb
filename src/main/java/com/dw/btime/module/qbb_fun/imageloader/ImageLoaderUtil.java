/*
 * Resolves media items to loadable urls and cache paths, then sends bitmap, GIF and
 * video-thumbnail requests to the SimpleImageLoader request library. Most public methods are thin
 * overloads: they turn a Context, View, Activity or Fragment into a RequestManager and forward to
 * one of a few core methods, and Context arguments are unwrapped by one ContextWrapper level to
 * find an Activity. The FileItem methods share one resolution step. JSON held in item.url moves to
 * gsonData, a FileData or LocalFileData is built from it, and the url provider turns a FileData
 * plus display size into a url, a cache path and optional extra files. Results are written back
 * onto the FileItem (cachedFile, existedFile, requestTag, loadState), so the item carries state
 * from one call to the next, before a request with cache interceptors, placeholders and fit rules
 * goes into an ImageView or ITarget. Memory-cache lookups and media-info probing, with a cache
 * keyed by path, complete the class.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.module.qbb_fun.utils.FileUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.MultiRequest;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.ffwrapper.TMediaInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * State is static and shared by every caller: the fallback drawable, the url provider and the
 * media-info cache. Only getVideoCacheBitmap is an instance method.
 */
public class ImageLoaderUtil {

    /**
     * One ColorDrawable serves as the placeholder and error image for most requests here and is
     * also set directly on ImageViews before a load. The field is public and non-final, so
     * reassigning it changes the fallback for every later request.
     */
    public static ColorDrawable default_placeholder_error = new ColorDrawable(0xffe0e0e0);
    /**
     * Url provider fetched once when the class loads; most loading methods return at once if it is
     * null. getFitInImageUrl returns an array read as: slot 0 url, slot 1 cache path, slot 2 a
     * "larger" or "smaller" marker, slot 4 a second path, slot 5 a decimal size.
     */
    private static IImageUrl imageUrlProvider = ImageUrlImpl.getInstance();

    /**
     * Cache of probed media info keyed by file path and shared by both getMediaInfo overloads.
     * Only accepted results are stored, so a failed or rejected probe is tried again on the next
     * call. ConcurrentHashMap lets several threads read and write it without extra locking.
     */
    private static ConcurrentHashMap<String, TMediaInfo> mediaInfoCache = new ConcurrentHashMap<>();

    /**
     * Resolves an item's url, cached file and existing larger file without sending any request. It
     * writes the resolved url back into item.url, so a later call finds a non-empty url and skips
     * resolution. For example, once a network FileData resolves to strArr[0], the next call uses
     * that string directly and resets cachedFile and existedFile to null.
     */
    public static void dealWithFileItem(FileItem item) {
        // A url that starts with "{" after trimming is treated as serialized file data rather than
        // a link. It moves into gsonData and url is cleared, so the branch below rebuilds fileData
        // from it.
        if (!TextUtils.isEmpty(item.url) && item.url.trim().startsWith("{")) {
            item.gsonData = item.url;
            item.url = null;
        }
        // Locals start as null, so a branch that finds nothing leaves the matching item field null
        // when it is written at the end.
        String url = null;
        String cachedPath = null;
        String existedFile = null;
        if (!TextUtils.isEmpty(item.url)) {
            url = item.url;
        } else {
            // The local flag chooses the parser: local items become LocalFileData and others
            // FileData. An existing fileData is reused and is not parsed again from gsonData.
            if (item.local) {
                //本地文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                }
            } else {
                //网络文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData != null) {
                if (item.fileData instanceof FileData) {
                    FileData fd = (FileData) item.fileData;
                    // The last two arguments, true and item.isSquare, go straight to the provider.
                    // Of the markers in slot 2, only "larger" adds a path in this method.
                    String[] strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, item.isSquare);
                    if (strArr != null) {
                        url = strArr[0];
                        cachedPath = strArr[1];
                        // When the provider marks the result "larger", slot 4 becomes existedFile.
                        if ("larger".equals(strArr[2])) {
                            existedFile = strArr[4];
                            int size = Integer.parseInt(strArr[5]);
                        }
                    }
                } else if (item.fileData instanceof LocalFileData) {
                    LocalFileData lfd = (LocalFileData) item.fileData;
                    // Local data has no separate url, so the existing file path serves as both url
                    // and cache path. local is forced to true, so later calls take the local
                    // branch even if the flag started false.
                    url = cachedPath = lfd.getExistFilePath();
                    item.local = true;
                }
            } else {
                // When no file data can be parsed, the raw gsonData string is used as both url and
                // cache path.
                url = cachedPath = item.gsonData;
            }
        }
        // All three fields are overwritten, so a value left by an earlier resolution is cleared
        // when this pass finds none.
        item.url = url;
        item.cachedFile = cachedPath;
        item.existedFile = existedFile;
    }

    /**
     * Finds the Activity behind a Context, either directly or one ContextWrapper level down. Any
     * other Context, such as the application context whose base is not an Activity, leaves
     * activity null before it reaches SimpleImageLoader.with.
     */
    public static void loadImage(Context context, String url, String cachePath,
                                 int fitType, int width, int height,
                                 ITarget target, int requestTag) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        // Forwards with no original path and size 0.
        loadImage(SimpleImageLoader.with(activity), url, null,
                cachePath, fitType, width, height, 0, target, requestTag);
    }

    /**
     * Activity overloads skip the context unwrapping and call SimpleImageLoader.with(activity)
     * directly.
     */
    public static void loadImage(Activity activity, String url, String cachePath,
                                 int fitType, int width, int height,
                                 ITarget target, int requestTag) {
        loadImage(SimpleImageLoader.with(activity), url, null,
                cachePath, fitType, width, height, 0, target, requestTag);
    }

    public static void loadImage(Context context, String url, String originalPath, String cachePath,
                                 int fitType, int width, int height, int size,
                                 ITarget target, int requestTag) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(SimpleImageLoader.with(activity), url, originalPath,
                cachePath, fitType, width, height, size, target, requestTag);
    }

    public static void loadImage(Activity activity, String url, String originalPath, String cachePath,
                                 int fitType, int width, int height, int size,
                                 ITarget target, int requestTag) {
        loadImage(SimpleImageLoader.with(activity), url, originalPath,
                cachePath, fitType, width, height, size, target, requestTag);
    }

    public static void loadImage(Fragment fragment, String url, String cachePath,
                                 int fitType, int width, int height, ITarget target,
                                 int requestTag) {
        // Fragment overloads bind the request to the RequestManager obtained from the fragment.
        loadImage(SimpleImageLoader.with(fragment), url, null, cachePath, fitType, width, height, 0, target, requestTag);
    }

    public static void loadImage(Fragment fragment, String url, String originalPath, String cachePath,
                                 int fitType, int width, int height, int size,
                                 ITarget target, int requestTag) {
        loadImage(SimpleImageLoader.with(fragment), url, originalPath,
                cachePath, fitType, width, height, size, target, requestTag);
    }

    /**
     * For callers that already hold a RequestManager: originalPath defaults to null and size to 0.
     */
    public static void loadImage(RequestManager manager, String url, String cachePath,
                                 int fitType, int width, int height, ITarget target,
                                 int requestTag) {
        loadImage(manager, url, null, cachePath, fitType, width, height, 0, target, requestTag);
    }

    /**
     * Core url loader for an ITarget. GIF urls go through GifRequest with only the cache-path
     * interceptor. Every other url becomes a BitmapRequest carrying the tag, size, interceptors,
     * the shared placeholder and an optional fit. The call returns silently when the manager or
     * the url provider is null.
     */
    public static void loadImage(RequestManager manager, String url, String originalPath,
                                 String cachePath, int fitType, int width, int height, int size,
                                 ITarget target, int requestTag) {
        if (manager == null || imageUrlProvider == null) {
            return;
        }
        // A null url becomes "" so that isGIF and manager.load receive a non-null string.
        url = url == null ? "" : url;
        if (FileDataUtils.isGIF(url)) {
            GifRequest gifRequest = new GifRequest(manager, url);
            // In the GIF branch the requestTag, size and fit arguments are not applied; only the
            // cache-path interceptor is attached before the request is sent.
            gifRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(cachePath));
            gifRequest.into(target);
        } else {
            BitmapRequest request = manager.load(url);
            request.setRequestTag(requestTag);
            // setSize receives the caller's value unchanged; the shorter overloads pass 0.
            request.setSize(size);
            // The original-path interceptor is created only when a path is given, and it is added
            // before the cache-path interceptor.
            CustomOriginalCacheInterceptor originalInterceptor = originalPath != null ? new CustomOriginalCacheInterceptor(originalPath) : null;
            CustomOriginalCacheInterceptor cacheInterceptor = !FileDataUtils.isGIF(url) ? new CustomOriginalCacheInterceptor(cachePath) : null;
            // The shared drawable is the placeholder here; this overload sets no error drawable.
            request.addCacheInterceptor(originalInterceptor).addCacheInterceptor(cacheInterceptor)
                    .placeholder(default_placeholder_error);
            // Fit applies only when both sizes are positive and fitType is FIT_IN or FIT_OUT. For
            // example, width 0, or any other fitType, sends the request with neither fitIn nor
            // fitOut.
            if (width > 0 && height > 0) {
                if (fitType == LoaderType.FIT_IN) {
                    request.fitIn(width, height);
                } else if (fitType == LoaderType.FIT_OUT) {
                    request.fitOut(width, height);
                }
            }

            request.into(target);
        }

    }

    /**
     * Same GIF and bitmap dispatch as the core loader, with three differences. Both bitmap
     * interceptors are anonymous subclasses whose getResultCacheFilePath returns null, the request
     * calls skipMemoryCache, and no placeholder is attached.
     */
    public static void loadImageWithLevelFile(RequestManager manager, String url, String originalPath,
                                              String cachePath, int fitType, int width, int height,
                                              ITarget target, int requestTag) {
        if (manager == null || imageUrlProvider == null) {
            return;
        }
        url = url == null ? "" : url;
        if (FileDataUtils.isGIF(url)) {
            GifRequest gifRequest = new GifRequest(manager, url);
            gifRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(cachePath));
            gifRequest.into(target);
        } else {
            BitmapRequest request = manager.load(url);
            request.setRequestTag(requestTag);
            // Overriding getResultCacheFilePath to return null keeps originalPath as the
            // interceptor's input while giving it no result cache file path.
            CustomOriginalCacheInterceptor originalInterceptor = originalPath != null ? new CustomOriginalCacheInterceptor(originalPath) {
                @Nullable
                @Override
                public String getResultCacheFilePath(Request request) {
                    return null;
                }
            } : null;
            // The cache-path interceptor gets the same null result-path override as the
            // original-path one.
            CustomOriginalCacheInterceptor cacheInterceptor = !FileDataUtils.isGIF(url) ?
                    new CustomOriginalCacheInterceptor(cachePath) {

                        @Nullable
                        @Override
                        public String getResultCacheFilePath(Request request) {
                            return null;
                        }
                    } : null;
            request.addCacheInterceptor(originalInterceptor).addCacheInterceptor(cacheInterceptor);
            request.skipMemoryCache();
            if (width > 0 && height > 0) {
                if (fitType == LoaderType.FIT_IN) {
                    request.fitIn(width, height);
                } else if (fitType == LoaderType.FIT_OUT) {
                    request.fitOut(width, height);
                }
            }

            request.into(target);
        }
    }

    /**
     * Loads into a Bitmap target, using the caller's Drawable as both placeholder and error image.
     * Unlike the core loader, the GIF branch here also sets the request tag. There is no separate
     * cache path: originalPath backs both the GIF interceptor and the single bitmap interceptor.
     */
    public static void loadImage(RequestManager manager, String url, String originalPath, Drawable placeholder,
                                 int fitType, int width, int height, ITarget<Bitmap> target, int requestTag) {
        if (manager == null || imageUrlProvider == null) {
            return;
        }
        url = url == null ? "" : url;
        if (FileDataUtils.isGIF(url)) {
            GifRequest gifRequest = new GifRequest(manager, url);
            gifRequest.addCacheInterceptor(new CustomOriginalCacheInterceptor(originalPath));
            gifRequest.setRequestTag(requestTag);
            gifRequest.into(target);
        } else {
            BitmapRequest request = manager.load(url);
            request.setPlaceholderDrawable(placeholder);
            request.setErrorDrawable(placeholder);
            // Bitmap loads through this overload skip the memory cache.
            request.skipMemoryCache();
            request.setRequestTag(requestTag);
            // The anonymous subclass reports no result cache file path, the same pattern as
            // loadImageWithLevelFile.
            request.addCacheInterceptor(new CustomOriginalCacheInterceptor(originalPath) {
                @Nullable
                @Override
                public String getResultCacheFilePath(Request request) {
                    return null;
                }
            }).placeholder(default_placeholder_error);
            if (width > 0 && height > 0) {
                if (fitType == LoaderType.FIT_IN) {
                    request.fitIn(width, height);
                } else if (fitType == LoaderType.FIT_OUT) {
                    request.fitOut(width, height);
                }
            }

            request.into(target);

        }
    }

    /**
     * Loads a bitmap into a target using the original-path interceptor. It sets no placeholder,
     * disables retries with setAllowRetry(false) and calls setIndependence(true). Fit follows the
     * same positive-size rule as the other url loaders.
     */
    public static void downloadImage(RequestManager manager, String url, String originalPath,
                                     int fitType, int width, int height, ITarget<Bitmap> target) {
        if (manager == null || imageUrlProvider == null) {
            return;
        }

        BitmapRequest request = manager.load(url);
        request.setAllowRetry(false);
        request.addCacheInterceptor(new CustomOriginalCacheInterceptor(originalPath)).setIndependence(true);
        if (width > 0 && height > 0) {
            if (fitType == LoaderType.FIT_IN) {
                request.fitIn(width, height);
            } else if (fitType == LoaderType.FIT_OUT) {
                request.fitOut(width, height);
            }
        }

        request.into(target);
    }

    /**
     * ImageView overloads mirror the ITarget ones above but forward to the RequestManager +
     * ImageView core, which has no size or tag parameters.
     */
    public static void loadImage(Context context, String url, String cachePath,
                                 int fitType, int width, int height, ImageView view) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(SimpleImageLoader.with(activity), url, null,
                cachePath, fitType, width, height, view);
    }

    public static void loadImage(Activity activity, String url, String cachePath,
                                 int fitType, int width, int height, ImageView view) {
        loadImage(SimpleImageLoader.with(activity), url, null,
                cachePath, fitType, width, height, view);
    }

    public static void loadImage(Context context, String url, String originalPath, String cachePath,
                                 int fitType, int width, int height, ImageView view) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(SimpleImageLoader.with(activity), url, originalPath,
                cachePath, fitType, width, height, view);
    }

    public static void loadImage(Activity activity, String url, String originalPath, String cachePath,
                                 int fitType, int width, int height, ImageView view) {

        loadImage(SimpleImageLoader.with(activity), url, originalPath,
                cachePath, fitType, width, height, view);

    }

    public static void loadImage(Fragment fragment, String url, String cachePath,
                                 int fitType, int width, int height, ImageView view) {
        loadImage(SimpleImageLoader.with(fragment), url, null,
                cachePath, fitType, width, height, view);
    }

    public static void loadImage(Fragment fragment, String url, String originalPath, String cachePath, int fitType, int width, int height, ImageView view) {
        loadImage(SimpleImageLoader.with(fragment), url, originalPath,
                cachePath, fitType, width, height, view);
    }

    /**
     * ImageView core for plain urls. Each call creates a fresh tag with Request.generateRequestTag
     * instead of taking one from the caller. GIF urls stay on the BitmapRequest path, with the
     * cache-path interceptor left out.
     */
    public static void loadImage(RequestManager manager, String url, String originalPath, String cachePath, int fitType, int width, int height, ImageView view) {
        if (manager == null || imageUrlProvider == null) {
            return;
        }
        url = url == null ? "" : url;

        BitmapRequest request = manager.load(url);
        request.setRequestTag(Request.generateRequestTag());
        CustomOriginalCacheInterceptor originalInterceptor = originalPath != null ? new CustomOriginalCacheInterceptor(originalPath) : null;
        CustomOriginalCacheInterceptor cacheInterceptor = !FileDataUtils.isGIF(url) ? new CustomOriginalCacheInterceptor(cachePath) : null;
        request.addCacheInterceptor(originalInterceptor).addCacheInterceptor(cacheInterceptor)
                .placeholder(default_placeholder_error);
        if (width > 0 && height > 0) {
            if (fitType == LoaderType.FIT_IN) {
                request.fitIn(width, height);
            } else if (fitType == LoaderType.FIT_OUT) {
                request.fitOut(width, height);
            }
        }
        request.into(view);
    }

    public static void loadGif(Context context, FileItem item, ITarget target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        // Hands off to the Activity overload, which returns without loading when no Activity was
        // found.
        loadGif(activity, item, target);
    }

    /**
     * Resolves a FileItem much as dealWithFileItem does and loads it as a GIF. item.url is not
     * updated; only cachedFile is written back. The request gets a fresh tag that is also stored
     * on item.requestTag, so callers can compare later results with it. The request is marked
     * independent and uses the resolved cache path for its interceptor.
     */
    public static void loadGif(Activity activity, FileItem item, ITarget target) {
        if (activity == null || imageUrlProvider == null) {
            return;
        }
        // loadState becomes LOADED before resolution, so it is set even when resolution yields no
        // url.
        item.loadState = LoaderType.LOADED;
        if (!TextUtils.isEmpty(item.url) && item.url.trim().startsWith("{")) {
            item.gsonData = item.url;
            item.url = null;
        }
        String url = null;
        String cachedPath = null;
        if (!TextUtils.isEmpty(item.url)) {
            url = item.url;
        } else {
            if (item.local) {
                //本地文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                }
            } else {
                //网络文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData != null) {
                if (item.fileData instanceof FileData) {
                    FileData fd = (FileData) item.fileData;
                    // Calls getFitinImageUrl, a different provider method from the rest of the
                    // class, with false as its last argument; only slots 0 and 1 are read.
                    String[] strArr = imageUrlProvider.getFitinImageUrl(fd, item.displayWidth, item.displayHeight, false);
                    if (strArr != null) {
                        url = strArr[0];
                        cachedPath = strArr[1];
                    }
                } else if (item.fileData instanceof LocalFileData) {
                    LocalFileData lfd = (LocalFileData) item.fileData;
                    cachedPath = lfd.getExistFilePath();
                    url = cachedPath;
                    item.local = true;
                }
            } else {
                url = cachedPath = item.gsonData;
            }
        }
        // Only cachedFile is written back; item.url and existedFile keep their earlier values.
        item.cachedFile = cachedPath;


        GifRequest req = new GifRequest(SimpleImageLoader.with(activity), url);
        item.requestTag = Request.generateRequestTag();
        req.setRequestTag(item.requestTag);
        CustomOriginalCacheInterceptor cacheInterceptor;
        cacheInterceptor = new CustomOriginalCacheInterceptor(cachedPath);
        req.addCacheInterceptor(cacheInterceptor);
        // Independence is always on for FileItem GIF loads.
        req.setIndependence(true);
        req.into(target);
    }

    /**
     * The Activity and Fragment GIF overloads force independence on by passing true.
     */
    public static void loadGif(final Activity activity, String url, String cachePath, ITarget<GifDrawable> target, int requestTag) {
        loadGif(SimpleImageLoader.with(activity), url, cachePath, target, requestTag, true);
    }

    public static void loadGif(Fragment fragment, String url, String cachePath, ITarget<GifDrawable> target, int requestTag) {
        loadGif(SimpleImageLoader.with(fragment), url, cachePath, target, requestTag, true);
    }

    /**
     * Loads a GIF url into a GifDrawable target with the given tag and cache path. setIndependence
     * is called only when independent is true; otherwise the request keeps its own setting.
     */
    public static void loadGif(RequestManager manager, String url, String cachePath, ITarget<GifDrawable> target, int requestTag, boolean independent) {
        if (manager == null || imageUrlProvider == null) {
            return;
        }
        GifRequest req = new GifRequest(manager, url);
        req.setRequestTag(requestTag);
        CustomOriginalCacheInterceptor cacheInterceptor = new CustomOriginalCacheInterceptor(cachePath);
        req.addCacheInterceptor(cacheInterceptor);
        if (independent) {
            req.setIndependence(true);
        }
        req.into(target);
    }

    /**
     * 加载视频缩略图
     *
     * @param activity    activity
     * @param path        视频地址
     * @param outWidth    输出的宽度
     * @param outHeight   输出的高度
     * @param useSplitter 是否使用视频分割
     * @param frameTime   帧时间
     * @param target      目标
     * @param requestTag  请求tag
     */
    public static void loadVideoThumbnail(Activity activity, String path, int outWidth, int outHeight, boolean useSplitter,
                                          int frameTime, ITarget<Bitmap> target, int requestTag) {
        loadVideoThumbnail(SimpleImageLoader.with(activity), path, outWidth, outHeight, useSplitter, frameTime, target, requestTag, true);
    }

    /**
     * Returns without a request when manager or path is null. With useSplitter, a
     * VideoSplitThumbnailRequest takes the frame at frameTime, outputs outWidth x outHeight and
     * gets a result cache interceptor built from frameTime. Without it, the manager's thumbnail
     * request takes the frame at frameTime and is given no output size.
     */
    public static void loadVideoThumbnail(RequestManager manager, String path, int outWidth, int outHeight, boolean useSplitter,
                                          int frameTime, ITarget<Bitmap> target, int requestTag, boolean independence) {
        if (manager == null || path == null) {
            return;
        }

        if (useSplitter) {
            VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(manager, path);


            request.setRequestTag(requestTag);
            request.getFrameAtTime(frameTime).outWH(outWidth, outHeight).setIndependence(independence);
            request.addCacheInterceptor(new VideoSplitResultCacheInterceptor(frameTime));

            request.into(target);

        } else {
            VideoThumbnailRequest request = manager.thumbnail(path);
            request.setRequestTag(requestTag);

            request.frameAtTime(frameTime).setIndependence(independence).into(target);

        }
    }

    /**
     * These overloads only choose a RequestManager; doLoadImages does the work. isSquare defaults
     * to false.
     */
    public static void loadImages(Context context, List<FileItem> listItems, ITarget target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }

        loadImages(activity, listItems, target, false);
    }

    public static void loadImages(Activity activity, List<FileItem> listItems, ITarget target) {
        loadImages(activity, listItems, target, false);
    }

    /**
     * With no Activity, a target that is itself a View supplies the manager. With neither, manager
     * stays null and doLoadImages returns without loading. A null list is stopped in doLoadImages,
     * and an empty list still reaches it and sends an empty MultiRequest.
     */
    public static void loadImages(Activity activity, List<FileItem> listItems, ITarget target, boolean isSquare) {
        if (target == null) {
            return;
        }
        RequestManager manager = null;
        if (activity == null && target instanceof View) {
            manager = SimpleImageLoader.with(((View) target));
        } else if (activity != null) {
            manager = SimpleImageLoader.with(activity);
        }
        doLoadImages(manager, listItems, target, isSquare);
    }

    public static void loadImages(Fragment fragment, List<FileItem> listItems, ITarget target) {
        loadImages(fragment, listItems, target, false);
    }

    /**
     * Unlike the Activity variant, an empty or null list returns here before any manager is
     * chosen.
     */
    public static void loadImages(Fragment fragment, List<FileItem> listItems, ITarget target, boolean isSquare) {
        if (target == null || listItems == null || listItems.isEmpty()) {
            return;
        }
        RequestManager manager = null;
        if (fragment == null && target instanceof View) {
            manager = SimpleImageLoader.with((View) target);
        } else if (fragment != null) {
            manager = SimpleImageLoader.with(fragment);
        }
        doLoadImages(manager, listItems, target, isSquare);
    }

    /**
     * Batches all items into one MultiRequest sent to a single target, with each sub-request
     * tagged by the value written to item.requestTag. Items resolve like the single-item loaders.
     * Null items get an immediate empty load of their own, items without a positive display size
     * are skipped, and local videos become thumbnail sub-requests. Usable EXIF thumbnails are
     * handed to the target directly before the batch is sent.
     */
    public static void doLoadImages(RequestManager manager, List<FileItem> listItems, ITarget target, boolean isSquare) {
        if (listItems == null || imageUrlProvider == null || manager == null) {
            return;
        }

        // One MultiRequest collects every sub-request; nothing in it is sent until into is called
        // after the loop.
        MultiRequest request = manager.buildMulti();

        CustomOriginalCacheInterceptor existedInterceptor;
        CustomOriginalCacheInterceptor cacheInterceptor;
        for (FileItem item : listItems) {
            // A null item gets its own empty load into the target and is left out of the batch.
            if (!showPlaceholderIfItemNull(manager, item, target)) {
                // Marked LOADED before the size check, so an item skipped for its size still reads
                // as loaded.
                item.loadState = LoaderType.LOADED;
                String url = null;
                String cachedPath = null;
                String smallerCachePath = null;
                String existedPath = null;
                int fileSize = 0;
                boolean isLongImage = false;
                // Both display dimensions must be positive. For example, a 0 x 120 item is skipped
                // with no request, and its cached-path fields and tag are not updated.
                if (item.displayWidth <= 0 || item.displayHeight <= 0) {
                    continue;
                }

                if (!TextUtils.isEmpty(item.url) && item.url.trim().startsWith("{")) {
                    item.gsonData = item.url;
                    item.url = null;
                }
                if (!TextUtils.isEmpty(item.url)) {
                    url = item.url;
                } else {
                    if (item.local) {
                        //本地文件
                        if (item.fileData == null) {
                            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                        }
                    } else {
                        //网络文件
                        if (item.fileData == null) {
                            item.fileData = FileDataUtils.createFileData(item.gsonData);
                        }
                    }
                    if (item.fileData != null) {
                        if (item.fileData instanceof FileData) {
                            // Long-image detection runs only for FileData, so in the batch path
                            // local and direct-url items count as not long.
                            isLongImage = FileDataUtils.isLongImage((FileData) item.fileData);
                            FileData fd = (FileData) item.fileData;
                            String[] strArr;
                            // The item's own isSquare flag forces square; otherwise the batch-wide
                            // isSquare argument decides.
                            if (item.isSquare) {
                                strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, true);
                            } else {
                                strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, isSquare);
                            }
                            if (strArr != null) {
                                url = strArr[0];
                                cachedPath = strArr[1];
                                if ("larger".equals(strArr[2])) {
                                    existedPath = strArr[4];
                                    fileSize = Integer.parseInt(strArr[5]);
                                } else if ("smaller".equals(strArr[2])) {
                                    smallerCachePath = strArr[4];
                                }
                            }
                        } else if (item.fileData instanceof LocalFileData) {
                            LocalFileData lfd = (LocalFileData) item.fileData;
                            // Marks the item local so the video check below can take the thumbnail
                            // path for it.
                            item.local = true;
                            cachedPath = lfd.getExistFilePath();
                            url = cachedPath;
                        }
                    } else {
                        cachedPath = item.gsonData;
                        url = cachedPath;
                    }

                }

                // An existing larger file, when found, gets its own interceptor, added ahead of
                // the cache-path one; GIF urls get no cache-path interceptor.
                existedInterceptor = existedPath != null ? new CustomOriginalCacheInterceptor(existedPath) : null;
                cacheInterceptor = !FileDataUtils.isGIF(url) ? new CustomOriginalCacheInterceptor(cachedPath) : null;

                // These fields are written even for local videos, which go back to the loop just
                // below.
                item.smallerCacheFile = smallerCachePath;
                item.cachedFile = cachedPath;
                item.existedFile = existedPath;

                // A fresh tag is stored on each item and passed with its sub-request, so each
                // result in the batch can be matched to its item.
                item.requestTag = Request.generateRequestTag();
                // Only local videos take the thumbnail path; remote videos fall through to a
                // bitmap load of their resolved url.
                if (item.local && item.isVideo) {
                    boolean needSplitter = false;
                    if (item.fileData instanceof LocalFileData) {
                        // needVideoSplitter chooses between the split-frame request and the plain
                        // thumbnail request; non-LocalFileData items use the plain one.
                        needSplitter = needVideoSplitter((LocalFileData) item.fileData);

                    }

                    if (needSplitter) {
                        // The split-frame request is sized to the item's display size and seeks to
                        // startPos; placeholder and error both use the shared drawable.
                        VideoSplitThumbnailRequest vstReq = new VideoSplitThumbnailRequest(manager, url);
                        vstReq.setPlaceholderDrawable(default_placeholder_error);
                        vstReq.setErrorDrawable(default_placeholder_error);
                        vstReq.setRequestTag(item.requestTag);
                        vstReq.getFrameAtTime(item.startPos).outWH(item.displayWidth, item.displayHeight);

                        request.append(vstReq, item.requestTag);
                    } else {
                        // The plain thumbnail request is created through the MultiRequest under
                        // the item's tag.
                        VideoThumbnailRequest videoRequest = request.loadVideoThumbnail(url, item.requestTag);
                        videoRequest.placeholder(default_placeholder_error);
                        videoRequest.error(default_placeholder_error);
                        //第一帧
                        if (item.startPos <= 0) {
                            videoRequest.first();
                        } else {
                            videoRequest.frameAtTime(item.startPos);
                        }

                    }
                    // Video items skip the bitmap setup below.
                    continue;
                }
                // needOri items first try the EXIF thumbnail of the existing larger file; long
                // images skip this step. A missing or recycled thumbnail switches the item to
                // FIT_OUT, and that setting stays on the item for later calls.
                if (item.needOri && !isLongImage) {
                    Bitmap oriBitmap = BTBitmapUtils.getExifThumbnail(item.existedFile);
                    if (oriBitmap == null || oriBitmap.isRecycled()) {
                        item.fitType = LoaderType.FIT_OUT;
                    } else {
                        try {
                            // The EXIF thumbnail goes to the target outside the batch. If
                            // loadResult throws, the stack trace is printed and, because of the
                            // continue below, the item still gets no bitmap request.
                            target.loadResult(oriBitmap, item.requestTag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                BitmapRequest bitmapRequest = request.loadBitmap(url, item.requestTag);
                bitmapRequest.placeholder(default_placeholder_error);
                bitmapRequest.error(default_placeholder_error);
                // fileSize holds the slot-5 value only for "larger" results and is 0 otherwise.
                bitmapRequest.setSize(fileSize);
                boolean isFitIn = true;
                // FIT_OUT or a long image fits out, and every other case falls back to fit-in.
                // Since sizes already passed the positive check, every batched bitmap gets fitOut
                // or fitIn.
                if (item.fitType == LoaderType.FIT_OUT || isLongImage) {
                    if (item.displayWidth != 0 && item.displayHeight != 0) {
                        bitmapRequest.fitOut(item.displayWidth, item.displayHeight);
                        isFitIn = false;
                    }
                }
                if (isFitIn) {
                    if (item.displayWidth != 0 && item.displayHeight != 0) {
                        bitmapRequest.fitIn(item.displayWidth, item.displayHeight);
                    }
                }

                // Adds the existing-file interceptor before the cache-path one, as in the
                // single-item loaders.
                bitmapRequest.addCacheInterceptor(existedInterceptor).addCacheInterceptor(cacheInterceptor);

            }

        }
        // The whole batch is sent with a single into call after the loop.
        if (target != null) {
            request.into(target);
        }
    }

    /**
     * These Fragment + ImageView overloads fill in cacheOnly false, placeholder 0 (the shared
     * drawable) and no pre-draw listener.
     */
    public static void loadImage(Fragment fragment, FileItem item, ImageView view) {
        loadImage(fragment, item, false, view, 0, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, ImageView view, boolean isSquare) {
        loadImage(fragment, item, false, view, 0, isSquare, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, ImageView view, final OnPreDrawListener onPreDrawListener) {
        loadImage(fragment, item, false, view, 0, false, onPreDrawListener);
    }

    public static void loadImage(Fragment fragment, FileItem item, ImageView view, @DrawableRes int placeholderRef) {
        loadImage(fragment, item, false, view, placeholderRef, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, ImageView view, @DrawableRes int placeholderRef, boolean isSquare) {
        loadImage(fragment, item, false, view, placeholderRef, isSquare, null);
    }

    /**
     * Main Fragment + ImageView loader. It shows a placeholder on the view at once, then resolves
     * the item and stores cachedFile, existedFile and a fresh requestTag on it. It then sends a
     * split-frame thumbnail, a plain thumbnail or a bitmap request into the view, passing
     * cacheOnly to setOnlyCache. This overload does not change loadState.
     */
    public static void loadImage(Fragment fragment, FileItem item, boolean cacheOnly,
                                 ImageView view, @DrawableRes int placeholderRef, boolean isSquare,
                                 OnPreDrawListener onPreDrawListener) {
        if (view == null || imageUrlProvider == null) {
            return;
        }
        // A null item gets an empty load into the view, and the call ends.
        if (showPlaceholderIfItemNull(fragment, item, view))
            return;
        // A placeholderRef of 0 or below shows the shared drawable; the request placeholders below
        // use the shared drawable in either case.
        if (placeholderRef <= 0) {
            view.setImageDrawable(default_placeholder_error);
        } else {
            view.setImageResource(placeholderRef);
        }
        String url = null;
        String cachedPath = null;
        String existedPath = null;
        int fileSize = 0;
        boolean isLongImage = false;
        if (!TextUtils.isEmpty(item.url) && item.url.trim().startsWith("{")) {
            item.gsonData = item.url;
            item.url = null;
        }
        if (!TextUtils.isEmpty(item.url)) {
            url = item.url;
        } else {
            if (item.local) {
                //本地文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                }
            } else {
                //网络文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData != null) {
                // Square is forced by the item flag, else taken from the isSquare parameter. A
                // "smaller" result is not handled in this overload, so smallerCacheFile keeps its
                // earlier value.
                if (item.fileData instanceof FileData) {
                    FileData fd = (FileData) item.fileData;
                    String[] strArr;
                    if (item.isSquare) {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, true);
                    } else {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, isSquare);
                    }
                    if (strArr != null) {
                        url = strArr[0];
                        cachedPath = strArr[1];
                        if ("larger".equals(strArr[2])) {
                            existedPath = strArr[4];
                            fileSize = Integer.parseInt(strArr[5]);
                        }
                    }
                    isLongImage = FileDataUtils.isLongImage((FileData) item.fileData);
                } else if (item.fileData instanceof LocalFileData) {
                    LocalFileData lfd = (LocalFileData) item.fileData;
                    cachedPath = lfd.getExistFilePath();
                    url = cachedPath;
                    // Long-image detection here also covers local files; in this overload it
                    // affects only the needOri check, not the fit choice.
                    isLongImage = FileDataUtils.isLongImage((LocalFileData) item.fileData);
                    item.local = true;
                }
            } else {
                cachedPath = item.gsonData;
                url = item.gsonData;

            }

        }

        item.cachedFile = cachedPath;
        item.existedFile = existedPath;

        item.requestTag = Request.generateRequestTag();
        RequestManager manager;
        // Without a fragment, the view itself supplies the RequestManager.
        if (fragment == null) {
            manager = SimpleImageLoader.with(view);
        } else {
            manager = SimpleImageLoader.with(fragment);
        }


        // Interceptors are built before the video or bitmap branch is chosen, but only the bitmap
        // branch attaches them.
        CustomOriginalCacheInterceptor existedInterceptor = existedPath != null ? new CustomOriginalCacheInterceptor(existedPath) : null;
        CustomOriginalCacheInterceptor cacheInterceptor = !FileDataUtils.isGIF(url) ? new CustomOriginalCacheInterceptor(cachedPath) : null;
        if (item.local && item.isVideo) {
            boolean needSplitter = false;
            if (item.fileData instanceof LocalFileData) {
                needSplitter = needVideoSplitter((LocalFileData) item.fileData);

            }

            if (needSplitter) {
                VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(manager, url);
                request.setRequestTag(item.requestTag);
                request.setPlaceholderDrawable(default_placeholder_error);
                request.setErrorDrawable(default_placeholder_error);
                request.getFrameAtTime(item.startPos).outWH(item.displayWidth, item.displayHeight);
                request.setOnlyCache(cacheOnly);

                request.into(view);
            } else {
                VideoThumbnailRequest request = manager.thumbnail(url);
                // The pre-draw listener is passed only to the plain thumbnail request; the split
                // request does not receive it.
                request.setOnPreDrawListener(onPreDrawListener);
                request.setRequestTag(item.requestTag);
                request.placeholder(default_placeholder_error);
                request.error(default_placeholder_error);
                //第一帧
                if (item.startPos == 0) {
                    request.first();
                } else {
                    request.frameAtTime(item.startPos);
                }
                request.setOnlyCache(cacheOnly);
                request.into(view);
            }
        } else {
            // An available EXIF thumbnail is set on the view and ends the call with no request
            // sent; otherwise the item switches to FIT_OUT.
            if (item.needOri && !isLongImage) {
                Bitmap oriBitmap = BTBitmapUtils.getExifThumbnail(item.existedFile);
                if (oriBitmap == null || oriBitmap.isRecycled()) {
                    item.fitType = LoaderType.FIT_OUT;
                } else {
                    view.setImageBitmap(oriBitmap);

                    return;
                }

            }
            // fileSize and the pre-draw listener come from the resolution above and from the
            // caller; placeholder and error both use the shared drawable.
            BitmapRequest request = manager.load(url);
            request.setSize(fileSize);
            request.setOnPreDrawListener(onPreDrawListener);
            request.setRequestTag(item.requestTag);

            request.placeholder(default_placeholder_error);
            request.error(default_placeholder_error);
            request.addCacheInterceptor(existedInterceptor).addCacheInterceptor(cacheInterceptor);
            // Any fitType other than FIT_IN fits out, and isLongImage plays no part in that choice
            // in this overload. A zero width or height skips fitting.
            if (item.fitType == LoaderType.FIT_IN) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            } else if (item.displayWidth != 0 && item.displayHeight != 0) {
                request.fitOut(item.displayWidth, item.displayHeight);
            }
            request.setOnlyCache(cacheOnly);
            request.into(view);
        }

    }


    /**
     * These Fragment + ITarget overloads default the missing arguments: cacheOnly false,
     * placeholder 0, isSquare false and no listener.
     */
    public static void loadImage(Fragment fragment, FileItem item, ITarget target) {
        loadImage(fragment, item, false, target, 0, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, boolean cacheOnly, ITarget target) {
        loadImage(fragment, item, cacheOnly, target, 0, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, ITarget target, boolean isSquare) {
        loadImage(fragment, item, false, target, 0, isSquare, null);
    }


    public static void loadImage(Fragment fragment, FileItem item, boolean cacheOnly, ITarget target, boolean isSquare) {
        loadImage(fragment, item, cacheOnly, target, 0, isSquare, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, ITarget target, final OnPreDrawListener onPreDrawListener) {
        loadImage(fragment, item, false, target, 0, false, onPreDrawListener);
    }

    public static void loadImage(Fragment fragment, FileItem item, boolean cacheOnly, ITarget target, final OnPreDrawListener onPreDrawListener) {
        loadImage(fragment, item, cacheOnly, target, 0, false, onPreDrawListener);
    }


    public static void loadImage(Fragment fragment, FileItem item, ITarget target, @DrawableRes int placeholderRef) {
        loadImage(fragment, item, false, target, placeholderRef, false, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, ITarget target, @DrawableRes int placeholderRef, boolean isSquare) {
        loadImage(fragment, item, false, target, placeholderRef, isSquare, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, boolean cacheOnly, ITarget target, @DrawableRes int placeholderRef, boolean isSquare) {
        loadImage(fragment, item, cacheOnly, target, placeholderRef, isSquare, null);
    }

    /**
     * Fragment + ITarget counterpart of the ImageView loader. It also sets loadState to LOADED,
     * and it applies a positive placeholderRef to the request placeholders, falling back to the
     * shared drawable for 0 or below.
     */
    public static void loadImage(Fragment fragment, FileItem item, boolean cacheOnly, ITarget target, @DrawableRes int placeholderRef, boolean isSquare, OnPreDrawListener onPreDrawListener) {
        if (target == null || imageUrlProvider == null) {
            return;
        }
        // A null item gets an empty load into the target, and the call ends.
        if (showPlaceholderIfItemNull(fragment, item, target)) return;
        item.loadState = LoaderType.LOADED;
        String url = null;
        String cachedPath = null;
        String existedPath = null;
        int fileSize = 0;
        boolean isLongImage = false;
        if (!TextUtils.isEmpty(item.url) && item.url.trim().startsWith("{")) {
            item.gsonData = item.url;
            item.url = null;
        }
        if (!TextUtils.isEmpty(item.url)) {
            url = item.url;
        } else {
            if (item.local) {
                //本地文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                }
            } else {
                //网络文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData != null) {
                if (item.fileData instanceof FileData) {
                    FileData fd = (FileData) item.fileData;
                    String[] strArr;
                    if (item.isSquare) {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, true);
                    } else {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, isSquare);
                    }
                    if (strArr != null) {
                        url = strArr[0];
                        cachedPath = strArr[1];
                        if ("larger".equals(strArr[2])) {
                            existedPath = strArr[4];
                            fileSize = Integer.parseInt(strArr[5]);
                        }
                    }
                    isLongImage = FileDataUtils.isLongImage((FileData) item.fileData);
                } else if (item.fileData instanceof LocalFileData) {
                    LocalFileData lfd = (LocalFileData) item.fileData;
                    cachedPath = lfd.getExistFilePath();
                    url = cachedPath;
                    isLongImage = FileDataUtils.isLongImage((LocalFileData) item.fileData);
                    item.local = true;
                }
            } else {
                cachedPath = item.gsonData;
                url = item.gsonData;
            }

        }

        item.cachedFile = cachedPath;
        item.existedFile = existedPath;

        item.requestTag = Request.generateRequestTag();
        RequestManager manager;
        // Without a fragment, a View target supplies the manager. Otherwise the cast selects the
        // Fragment overload of with and passes null to it.
        if (fragment == null) {
            if (target instanceof View)
                manager = SimpleImageLoader.with((View) target);
            else
                manager = SimpleImageLoader.with((Fragment) null);
        } else {
            manager = SimpleImageLoader.with(fragment);
        }


        CustomOriginalCacheInterceptor existedInterceptor = existedPath != null ? new CustomOriginalCacheInterceptor(existedPath) : null;
        CustomOriginalCacheInterceptor cacheInterceptor = !FileDataUtils.isGIF(url) ? new CustomOriginalCacheInterceptor(cachedPath) : null;
        if (item.local && item.isVideo) {
            boolean needSplitter = false;
            if (item.fileData instanceof LocalFileData) {
                needSplitter = needVideoSplitter((LocalFileData) item.fileData);

            }

            if (needSplitter) {
                VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(manager, url);
                request.setRequestTag(item.requestTag);
                if (placeholderRef <= 0) {
                    request.setPlaceholderDrawable(default_placeholder_error);
                } else {
                    // The split request takes a Drawable, so a resource placeholder is loaded
                    // through the application context's resources.
                    request.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeholderRef));
                }
                request.setErrorDrawable(default_placeholder_error);
                request.getFrameAtTime(item.startPos).outWH(item.displayWidth, item.displayHeight);
                request.setOnlyCache(cacheOnly);

                request.into(target);
            } else {
                VideoThumbnailRequest request = manager.thumbnail(url);
                request.setOnPreDrawListener(onPreDrawListener);
                request.setRequestTag(item.requestTag);
                // A positive placeholderRef goes to the thumbnail request as a resource id; the
                // error drawable stays the shared one.
                if (placeholderRef <= 0) {
                    request.placeholder(default_placeholder_error);
                } else {
                    request.placeholder(placeholderRef);
                }
                request.error(default_placeholder_error);
                //第一帧
                if (item.startPos == 0) {
                    request.first();
                } else {
                    request.frameAtTime(item.startPos);
                }
                request.setOnlyCache(cacheOnly);

                request.into(target);
            }
        } else {

            if (item.needOri && !isLongImage) {
                Bitmap oriBitmap = BTBitmapUtils.getExifThumbnail(item.existedFile);
                if (oriBitmap == null || oriBitmap.isRecycled()) {
                    item.fitType = LoaderType.FIT_OUT;
                } else {
                    // If loadResult succeeds, the call ends here. If it throws, the stack trace is
                    // printed and the normal bitmap request below runs instead.
                    try {
                        target.loadResult(oriBitmap, item.requestTag);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            BitmapRequest request = manager.load(url);
            request.setSize(fileSize);
            request.setOnPreDrawListener(onPreDrawListener);
            request.setRequestTag(item.requestTag);

            if (placeholderRef <= 0) {
                request.placeholder(default_placeholder_error);
            } else {
                request.placeholder(placeholderRef);
            }
            request.error(default_placeholder_error);
            request.addCacheInterceptor(existedInterceptor).addCacheInterceptor(cacheInterceptor);
            // As in the Fragment ImageView loader, any fitType other than FIT_IN fits out, whether
            // or not the image is long.
            if (item.fitType == LoaderType.FIT_IN) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            } else if (item.displayWidth != 0 && item.displayHeight != 0) {
                request.fitOut(item.displayWidth, item.displayHeight);
            }
            request.setOnlyCache(cacheOnly);
            request.into(target);
        }

    }

    /**
     * View-based overloads get the Activity from view.getContext() and return early on a null
     * view. When no Activity is found, the core loader falls back to SimpleImageLoader.with(view).
     */
    public static void loadImage(FileItem item, ImageView view) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        // With placeholder 0 and cacheOnly false this is the simplest entry point for a view.
        loadImage(activity, item, false, view, 0, false, null);
    }

    public static void loadImage(Context context, FileItem item, ImageView view) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, view, 0, false, null);
    }


    public static void loadImage(Activity activity, FileItem item, ImageView view) {
        loadImage(activity, item, false, view, 0, false, null);
    }

    public static void loadImage(FileItem item, boolean cacheOnly, ImageView view) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, cacheOnly, view, 0, false, null);
    }

    public static void loadImage(Activity activity, FileItem item, boolean cacheOnly, ImageView view) {
        loadImage(activity, item, cacheOnly, view, 0, false, null);
    }


    public static void loadImage(FileItem item, ImageView view, boolean isSquare) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, view, 0, isSquare, null);
    }

    public static void loadImage(Context context, FileItem item, ImageView view, boolean isSquare) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, view, 0, isSquare, null);

    }


    public static void loadImage(Activity activity, FileItem item, ImageView view, boolean isSquare) {
        loadImage(activity, item, false, view, 0, isSquare, null);

    }

    public static void loadImage(FileItem item, boolean cacheOnly, ImageView view, boolean isSquare) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, cacheOnly, view, 0, isSquare, null);
    }

    public static void loadImage(Activity activity, FileItem item, boolean cacheOnly, ImageView view, boolean isSquare) {
        loadImage(activity, item, cacheOnly, view, 0, isSquare, null);
    }


    public static void loadImage(FileItem item, ImageView view, final OnPreDrawListener onPreDrawListener) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, view, 0, false, onPreDrawListener);
    }

    public static void loadImage(Activity activity, FileItem item, ImageView view, final OnPreDrawListener onPreDrawListener) {
        loadImage(activity, item, false, view, 0, false, onPreDrawListener);
    }


    public static void loadImage(FileItem item, ImageView view, @DrawableRes int placeholderRef) {
        Activity activity = null;
        if (view == null) {
            return;
        }
        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, view, placeholderRef, false, null);
    }

    public static void loadImage(Activity activity, FileItem item, ImageView view, @DrawableRes int placeholderRef) {
        loadImage(activity, item, false, view, placeholderRef, false, null);
    }


    public static void loadImage(FileItem item, ImageView view, @DrawableRes int placeholderRef, boolean isSquare) {
        Activity activity = null;
        if (view == null) {
            return;
        }
        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, view, placeholderRef, isSquare, null);
    }


    public static void loadImage(Activity activity, FileItem item, ImageView view, @DrawableRes int placeholderRef, boolean isSquare) {
        loadImage(activity, item, false, view, placeholderRef, isSquare, null);
    }

    /**
     * Overload that takes every option; it only derives the Activity from the view before
     * forwarding.
     */
    public static void loadImage(FileItem item, boolean cacheOnly, ImageView view, @DrawableRes int placeholderRef, boolean isSquare, final OnPreDrawListener onPreDrawListener) {
        Activity activity = null;
        if (view == null) {
            return;
        }
        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, cacheOnly, view, placeholderRef, isSquare, onPreDrawListener);
    }

    /**
     * Main Activity + ImageView loader. The view always shows the shared drawable first, whatever
     * placeholderRef is; placeholderRef only affects the request placeholders. The fit rule fits
     * out for FIT_OUT or long images, fits in for FIT_IN, and applies no fit for any other
     * fitType.
     */
    public static void loadImage(Activity activity, FileItem item, boolean cacheOnly, ImageView view, @DrawableRes int placeholderRef, boolean isSquare, final OnPreDrawListener onPreDrawListener) {
        if (view == null || imageUrlProvider == null) {
            return;
        }
        // A null item gets an empty load into the view, and the call ends.
        if (showPlaceholderIfItemNull(activity, item, view)) return;

        // The shared drawable is shown at once even when placeholderRef is positive; the resource
        // is used only by the request.
        view.setImageDrawable(default_placeholder_error);

        item.loadState = LoaderType.LOADED;
        String url = null;
        String cachedPath = null;
        String existedPath = null;
        int fileSize = 0;
        boolean isLongImage = false;
        if (!TextUtils.isEmpty(item.url) && item.url.trim().startsWith("{")) {
            item.gsonData = item.url;
            item.url = null;
        }
        if (!TextUtils.isEmpty(item.url)) {
            url = item.url;
        } else {
            if (item.local) {
                //本地文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                }
            } else {
                //网络文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData != null) {
                if (item.fileData instanceof FileData) {
                    FileData fd = (FileData) item.fileData;
                    String[] strArr;
                    if (item.isSquare) {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, true);
                    } else {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, isSquare);

                    }
                    if (strArr != null) {
                        url = strArr[0];
                        cachedPath = strArr[1];
                        if ("larger".equals(strArr[2])) {
                            existedPath = strArr[4];
                            fileSize = Integer.parseInt(strArr[5]);
                        }
                    }
                    isLongImage = FileDataUtils.isLongImage((FileData) item.fileData);
                } else if (item.fileData instanceof LocalFileData) {
                    LocalFileData lfd = (LocalFileData) item.fileData;
                    url = cachedPath = lfd.getExistFilePath();

                    isLongImage = FileDataUtils.isLongImage((LocalFileData) item.fileData);
                    item.local = true;
                }
            } else {
                url = cachedPath = item.gsonData;
            }

        }
        // A null activity, as when a Context had no Activity behind it, makes the view supply the
        // manager.
        RequestManager manager;
        if (activity == null) {
            manager = SimpleImageLoader.with(view);
        } else {
            manager = SimpleImageLoader.with(activity);
        }
        item.cachedFile = cachedPath;
        item.existedFile = existedPath;

        // A new tag replaces any earlier one on the item.
        item.requestTag = Request.generateRequestTag();


        CustomOriginalCacheInterceptor existedInterceptor = existedPath != null ? new CustomOriginalCacheInterceptor(existedPath) : null;
        CustomOriginalCacheInterceptor cacheInterceptor = !FileDataUtils.isGIF(url) ? new CustomOriginalCacheInterceptor(cachedPath) : null;
        // Only local videos take the thumbnail branch; remote videos load as bitmaps of their
        // resolved url.
        if (item.local && item.isVideo) {
            boolean needSplitter = false;
            if (item.fileData instanceof LocalFileData) {
                needSplitter = needVideoSplitter((LocalFileData) item.fileData);
            }

            if (needSplitter) {
                VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(manager, url);
                request.setRequestTag(item.requestTag);
                if (placeholderRef <= 0) {
                    request.setPlaceholderDrawable(default_placeholder_error);
                } else {
                    // The split request needs a Drawable, so a positive placeholderRef is loaded
                    // from the application context's resources.
                    request.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeholderRef));
                }
                request.setErrorDrawable(default_placeholder_error);
                request.getFrameAtTime(item.startPos).outWH(item.displayWidth, item.displayHeight);
                request.setOnlyCache(cacheOnly);

                request.into(view);
            } else {
                VideoThumbnailRequest request = manager.thumbnail(url);
                request.setRequestTag(item.requestTag);
                request.setOnPreDrawListener(onPreDrawListener);
                if (placeholderRef <= 0) {
                    request.placeholder(default_placeholder_error);
                } else {
                    request.placeholder(placeholderRef);
                }
                request.error(default_placeholder_error);
                //第一帧
                if (item.startPos == 0) {
                    request.first();
                } else {
                    request.frameAtTime(item.startPos);
                }
                request.setOnlyCache(cacheOnly);

                request.into(view);
            }

        } else {
            if (item.needOri && !isLongImage) {
                Bitmap oriBitmap = BTBitmapUtils.getExifThumbnail(item.existedFile);
                if (oriBitmap == null || oriBitmap.isRecycled()) {
                    item.fitType = LoaderType.FIT_OUT;
                } else {
                    // The EXIF thumbnail goes straight onto the view, and the call ends without
                    // any request or tag.
                    view.setImageBitmap(oriBitmap);
                    return;
                }

            }

            BitmapRequest request = manager.load(url);
            request.setSize(fileSize);
            request.setRequestTag(item.requestTag);
            request.setOnPreDrawListener(onPreDrawListener);
            if (placeholderRef <= 0) {
                request.placeholder(default_placeholder_error);
            } else {
                request.placeholder(placeholderRef);
            }
            request.error(default_placeholder_error);

            request.addCacheInterceptor(existedInterceptor).addCacheInterceptor(cacheInterceptor);
            // For example, fitType FIT_IN with a long image still fits out, because the long-image
            // test comes first.
            if (item.fitType == LoaderType.FIT_OUT || isLongImage) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitOut(item.displayWidth, item.displayHeight);
                }
            } else if (item.fitType == LoaderType.FIT_IN) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            }
            request.setOnlyCache(cacheOnly);
            request.into(view);


        }
    }

    /**
     * These View overloads use the view only to find an Activity and do not pass it on. With no
     * Activity, the core loader takes its manager from target only when target is itself a View.
     */
    public static void loadImage(View view, FileItem item, ITarget target) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, target, 0, false, null);
    }

    public static void loadImage(Context context, FileItem item, ITarget target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, target, 0, false, null);
    }


    public static void loadImage(Activity activity, FileItem item, ITarget target) {
        loadImage(activity, item, false, target, 0, false, null);

    }

    public static void loadImage(View view, FileItem item, boolean cacheOnly, ITarget target) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, cacheOnly, target, 0, false, null);

    }

    public static void loadImage(Activity activity, FileItem item, boolean cacheOnly, ITarget target) {
        loadImage(activity, item, cacheOnly, target, 0, false, null);
    }

    public static void loadImage(View view, FileItem item, ITarget target, boolean isSquare) {
        Activity activity = null;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, target, 0, isSquare, null);
    }

    public static void loadImage(Context context, FileItem item, ITarget target, boolean isSquare) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, target, 0, isSquare, null);

    }


    public static void loadImage(Activity activity, FileItem item, ITarget target, boolean isSquare) {
        loadImage(activity, item, false, target, 0, isSquare, null);
    }

    public static void loadImage(View view, FileItem item, boolean cacheOnly, ITarget target, boolean isSquare) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, cacheOnly, target, 0, isSquare, null);
    }

    public static void loadImage(Activity activity, FileItem item, boolean cacheOnly, ITarget target, boolean isSquare) {
        loadImage(activity, item, cacheOnly, target, 0, isSquare, null);

    }


    public static void loadImage(View view, FileItem item, ITarget target, final OnPreDrawListener onPreDrawListener) {
        Activity activity = null;
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, target, 0, false, onPreDrawListener);
    }

    public static void loadImage(Activity activity, FileItem item, ITarget target, final OnPreDrawListener onPreDrawListener) {
        loadImage(activity, item, false, target, 0, false, onPreDrawListener);
    }


    public static void loadImage(View view, FileItem item, ITarget target, @DrawableRes int placeholderRef) {
        Activity activity = null;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, target, placeholderRef, false, null);
    }


    public static void loadImage(Context context, FileItem item, ITarget target, @DrawableRes int placeholderRef) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, target, placeholderRef, false, null);
    }


    public static void loadImage(Activity activity, FileItem item, ITarget target, @DrawableRes int placeholderRef) {
        loadImage(activity, item, false, target, placeholderRef, false, null);
    }


    public static void loadImage(View view, FileItem item, ITarget target, @DrawableRes int placeholderRef, boolean isSquare) {
        Activity activity = null;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, false, target, placeholderRef, isSquare, null);
    }

    public static void loadImage(Activity activity, FileItem item, ITarget target, @DrawableRes int placeholderRef, boolean isSquare) {
        loadImage(activity, item, false, target, placeholderRef, isSquare, null);
    }


    public static void loadImage(View view, FileItem item, boolean cacheOnly, ITarget target, @DrawableRes int placeholderRef, boolean isSquare, final OnPreDrawListener onPreDrawListener) {
        Activity activity = null;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context wrapperContext = ((ContextWrapper) context).getBaseContext();
            if (wrapperContext instanceof Activity) {
                activity = (Activity) wrapperContext;
            }
        }
        loadImage(activity, item, cacheOnly, target, placeholderRef, isSquare, onPreDrawListener);

    }

    /**
     * Main Activity + ITarget loader. Among the single-item loaders, it alone keeps a caller-set
     * cachedFile for a direct url and records smallerCacheFile for "smaller" results. Its fit rule
     * and EXIF handling match the Activity ImageView loader, except that a thumbnail goes to
     * target.loadResult.
     */
    public static void loadImage(Activity activity, FileItem item, boolean cacheOnly, ITarget target, @DrawableRes int placeholderRef, boolean isSquare, final OnPreDrawListener onPreDrawListener) {
        if (target == null || imageUrlProvider == null) {
            return;
        }

        // A null item gets an empty load into the target, and the call ends.
        if (showPlaceholderIfItemNull(activity, item, target)) return;
        item.loadState = LoaderType.LOADED;
        String url = null;
        String cachedPath = null;
        String smallerCachePath = null;
        String existedPath = null;
        int fileSize = 0;
        boolean isLongImage = false;
        if (!TextUtils.isEmpty(item.url) && item.url.trim().startsWith("{")) {
            item.gsonData = item.url;
            item.url = null;
        }
        if (!TextUtils.isEmpty(item.url)) {
            url = item.url;
            // For a direct url, an existing cachedFile is reused as the cache path only when
            // FileUtils.getFileType reports .bmp, .jpeg, .jpg or .png, compared
            // case-insensitively. For example, "x.PNG" is kept, while "x.gif" leaves cachedPath
            // null, and item.cachedFile is then overwritten with null.
            if (!TextUtils.isEmpty(item.cachedFile)) {
                String type = FileUtils.getFileType(item.cachedFile);
                if (".bmp".equalsIgnoreCase(type) ||
                        ".jpeg".equalsIgnoreCase(type) ||
                        ".jpg".equalsIgnoreCase(type) ||
                        ".png".equalsIgnoreCase(type)) {
                    cachedPath = item.cachedFile;
                }
            }
        } else {
            if (item.local) {
                //本地文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                }
            } else {
                //网络文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData != null) {
                if (item.fileData instanceof FileData) {
                    FileData fd = (FileData) item.fileData;
                    String[] strArr;
                    if (item.isSquare) {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, true);
                    } else {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, isSquare);
                    }
                    if (strArr != null) {
                        url = strArr[0];
                        cachedPath = strArr[1];
                        if ("larger".equals(strArr[2])) {
                            existedPath = strArr[4];
                            fileSize = Integer.parseInt(strArr[5]);
                        } else if ("smaller".equals(strArr[2])) {
                            // A "smaller" result keeps slot 4, which is stored on the item below
                            // as smallerCacheFile.
                            smallerCachePath = strArr[4];
                        }
                    }
                    isLongImage = FileDataUtils.isLongImage((FileData) item.fileData);
                } else if (item.fileData instanceof LocalFileData) {
                    LocalFileData lfd = (LocalFileData) item.fileData;
                    url = cachedPath = lfd.getExistFilePath();
                    isLongImage = FileDataUtils.isLongImage((LocalFileData) item.fileData);
                    item.local = true;
                }
            } else {
                url = cachedPath = item.gsonData;
            }

        }

        RequestManager manager;
        if (activity == null) {
            // Same fallback as the Fragment variant: a View target supplies the manager, otherwise
            // with((Activity) null) is used.
            if (target instanceof View)
                manager = SimpleImageLoader.with((View) target);
            else
                manager = SimpleImageLoader.with((Activity) null);
        } else {
            manager = SimpleImageLoader.with(activity);
        }
        // The item's paths and new tag are written before any request is sent.
        item.smallerCacheFile = smallerCachePath;

        item.existedFile = existedPath;
        item.requestTag = Request.generateRequestTag();
        item.cachedFile = cachedPath;

        // The existing-file interceptor is added before the cache-path one, and GIF urls get no
        // cache-path interceptor.
        CustomOriginalCacheInterceptor existedInterceptor = existedPath != null ? new CustomOriginalCacheInterceptor(existedPath) : null;
        CustomOriginalCacheInterceptor cacheInterceptor = !FileDataUtils.isGIF(url) ? new CustomOriginalCacheInterceptor(cachedPath) : null;
        if (item.local && item.isVideo) {
            boolean needSplitter = false;
            if (item.fileData instanceof LocalFileData) {
                needSplitter = needVideoSplitter((LocalFileData) item.fileData);
            }

            if (needSplitter) {
                VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(manager, url);
                request.setRequestTag(item.requestTag);
                if (placeholderRef <= 0) {
                    request.setPlaceholderDrawable(default_placeholder_error);
                } else {
                    request.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeholderRef));
                }
                request.setErrorDrawable(default_placeholder_error);
                request.getFrameAtTime(item.startPos).outWH(item.displayWidth, item.displayHeight);
                request.setOnlyCache(cacheOnly);

                request.into(target);
            } else {

                VideoThumbnailRequest request = manager.thumbnail(url);
                request.setOnPreDrawListener(onPreDrawListener);
                request.setRequestTag(item.requestTag);
                if (placeholderRef <= 0) {
                    request.placeholder(default_placeholder_error);
                } else {
                    request.placeholder(placeholderRef);
                }
                request.error(default_placeholder_error);
                //第一帧
                if (item.startPos == 0) {
                    request.first();
                } else {
                    request.frameAtTime(item.startPos);
                }
                request.setOnlyCache(cacheOnly);
                request.into(target);
            }
        } else {

            if (item.needOri && !isLongImage) {
                Bitmap oriBitmap = BTBitmapUtils.getExifThumbnail(item.existedFile);
                if (oriBitmap == null || oriBitmap.isRecycled()) {
                    item.fitType = LoaderType.FIT_OUT;
                } else {
                    try {
                        // A thumbnail delivered without an exception ends the call; if loadResult
                        // throws, the bitmap request below runs instead.
                        target.loadResult(oriBitmap, item.requestTag);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            BitmapRequest request = manager.load(url);
            request.setSize(fileSize);
            request.setOnPreDrawListener(onPreDrawListener);
            request.setRequestTag(item.requestTag);
            request.error(default_placeholder_error);
            request.addCacheInterceptor(existedInterceptor).addCacheInterceptor(cacheInterceptor);
            if (placeholderRef <= 0) {
                request.placeholder(default_placeholder_error);
            } else {
                request.placeholder(placeholderRef);
            }
            // Fit-out wins for FIT_OUT or long images, fit-in applies for FIT_IN, and any other
            // fitType gets no fit.
            if (item.fitType == LoaderType.FIT_OUT || isLongImage) {

                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitOut(item.displayWidth, item.displayHeight);
                }
            } else if (item.fitType == LoaderType.FIT_IN) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            }
            request.setOnlyCache(cacheOnly);
            request.into(target);
        }

    }

    /**
     * Repeats the Activity loaders' resolution and request settings without sending a load, and
     * returns the bitmap that the request finds in memory, or null. Every path variable is
     * assigned on each branch before use. The item's loadState, paths and local flag are still
     * updated as a side effect.
     */
    public static Bitmap getCacheBitmapInMemory(RequestManager manager, FileItem item, boolean isSquare) {
        String url;
        String cachedPath;
        String smallerCachePath;
        String existedPath = null;
        boolean isLongImage = false;
        int fileSize;
        if (item == null || imageUrlProvider == null)
            return null;

        // loadState is marked LOADED even though this method only reads the cache.
        item.loadState = LoaderType.LOADED;
        if (!TextUtils.isEmpty(item.url) && item.url.trim().startsWith("{")) {
            item.gsonData = item.url;
            item.url = null;
        }
        if (!TextUtils.isEmpty(item.url)) {
            url = item.url;
            cachedPath = null;
            smallerCachePath = null;
            fileSize = 0;
        } else {
            if (item.local) {
                //本地文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                }
            } else {
                //网络文件
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            if (item.fileData != null) {
                if (item.fileData instanceof FileData) {
                    FileData fd = (FileData) item.fileData;
                    String[] strArr;
                    if (item.isSquare) {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, true);
                    } else {
                        strArr = imageUrlProvider.getFitInImageUrl(fd, item.displayWidth, item.displayHeight, true, isSquare);
                    }
                    if (strArr != null) {
                        url = strArr[0];
                        cachedPath = strArr[1];

                        if ("larger".equals(strArr[2])) {
                            existedPath = strArr[4];
                            fileSize = Integer.parseInt(strArr[5]);
                            smallerCachePath = null;
                        } else if ("smaller".equals(strArr[2])) {
                            smallerCachePath = strArr[4];
                            fileSize = 0;
                        } else {
                            smallerCachePath = null;
                            fileSize = 0;
                        }
                    } else {
                        // A null provider result clears every path and the size.
                        url = cachedPath = smallerCachePath = null;
                        fileSize = 0;
                    }
                    isLongImage = FileDataUtils.isLongImage((FileData) item.fileData);
                } else if (item.fileData instanceof LocalFileData) {
                    LocalFileData lfd = (LocalFileData) item.fileData;
                    url = cachedPath = lfd.getExistFilePath();
                    smallerCachePath = null;
                    fileSize = 0;
                    isLongImage = FileDataUtils.isLongImage((LocalFileData) item.fileData);
                    item.local = true;
                } else {
                    url = cachedPath = smallerCachePath = null;
                    fileSize = 0;
                }
            } else {
                url = item.gsonData;
                cachedPath = url;
                smallerCachePath = null;
                existedPath = null;
                fileSize = 0;
            }

        }
        // The item's path fields are refreshed exactly as the loaders would write them.
        item.smallerCacheFile = smallerCachePath;

        item.existedFile = existedPath;
        item.cachedFile = cachedPath;
        if (item.local && item.isVideo) {
            // Local videos use the same first-frame rule as the single-item loaders: exactly 0
            // means the first frame.
            VideoThumbnailRequest request = new VideoThumbnailRequest(manager);
            request.thumbnail(url);
            if (item.startPos == 0) {
                request.first();
            } else {
                request.frameAtTime(item.startPos);
            }
            return request.getMemoryCacheBitmap();
        }
        // needOri items return the EXIF thumbnail of existedFile directly; unlike the loaders, no
        // recycled check is made and there is no fallback to the bitmap lookup.
        if (item.needOri && !isLongImage) {
            return BTBitmapUtils.getExifThumbnail(item.existedFile);
        } else {
            BitmapRequest request = new BitmapRequest(manager);
            // An empty resolved url returns null before the request is given a uri.
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            request.setSize(fileSize);
            request.setUri(Uri.parse(url));
            // Size, uri and fit match what the Activity loaders set, so the lookup describes the
            // same request they would send.
            if (item.fitType == LoaderType.FIT_OUT || isLongImage) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitOut(item.displayWidth, item.displayHeight);
                }
            } else if (item.fitType == LoaderType.FIT_IN) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            }
            return request.getMemoryCacheBitmap();
        }


    }

    /**
     * Looks up a url with zero sizes, scale 0 and fitType 0, through a manager obtained from a
     * null Activity.
     */
    public static Bitmap getCacheBitmap(String url) {
        return getCacheBitmap(SimpleImageLoader.with((Activity) null), url, 0, 0, 0f, 0);
    }

    /**
     * A positive scale divides both sizes and truncates: width 300, height 200 and scale 1.5 give
     * 200 x 133. An empty url returns null, and fit is set only for FIT_OUT or FIT_IN.
     */
    public static Bitmap getCacheBitmap(RequestManager manager, String url, int width, int height, float scale, int fitType) {
        if (scale > 0) {
            width = (int) (width / scale);
            height = (int) (height / scale);
        }
        BitmapRequest request = new BitmapRequest(manager);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        request.setUri(Uri.parse(url));
        if (fitType == LoaderType.FIT_OUT) {
            request.fitOut(width, height);
        } else if (fitType == LoaderType.FIT_IN) {
            request.fitIn(width, height);
        }
        return request.getMemoryCacheBitmap();
    }

    /**
     * Tries the plain thumbnail cache first, with exactly 0 meaning the first frame. Only on a
     * miss does it ask a split-frame request sized width x height for its memory bitmap. The
     * manager is used only for that second request.
     */
    public Bitmap getVideoCacheBitmap(RequestManager manager, String videoFilePath, int width, int height, int startPos) {
        VideoThumbnailRequest request = new VideoThumbnailRequest(null);
        request.thumbnail(videoFilePath);
        if (startPos == 0) {
            request.first();
        } else {
            request.frameAtTime(startPos);
        }

        Bitmap cacheBitmap = request.getMemoryCacheBitmap();
        if (cacheBitmap == null) {
            VideoSplitThumbnailRequest sre = new VideoSplitThumbnailRequest(manager, videoFilePath);
            sre.getFrameAtTime(startPos).outWH(width, height);
            return sre.getMemoryCacheBitmap();
        }
        return cacheBitmap;
    }


    /**
     * Each overload loads an empty url into the holder when item is null, so the holder still
     * receives a request, and returns true to tell the caller to stop. A non-null item returns
     * false and nothing is loaded.
     */
    private static boolean showPlaceholderIfItemNull(final RequestManager manager, FileItem item, ITarget target) {
        if (item == null) {
            manager.load("").into(target);
            return true;
        }
        return false;
    }

    private static boolean showPlaceholderIfItemNull(Activity activity, FileItem item, ImageView view) {
        if (item == null) {
            SimpleImageLoader.with(activity).load("").into(view);
            return true;
        }
        return false;
    }

    private static boolean showPlaceholderIfItemNull(Fragment fragment, FileItem item, ImageView view) {
        if (item == null) {
            SimpleImageLoader.with(fragment).load("").into(view);
            return true;
        }
        return false;
    }

    /**
     * The Activity and Fragment variants get their manager through SimpleImageLoader.with on the
     * holder passed in.
     */
    private static boolean showPlaceholderIfItemNull(Activity activity, FileItem item, ITarget target) {
        if (item == null) {
            SimpleImageLoader.with(activity).load("").into(target);
            return true;
        }
        return false;
    }

    private static boolean showPlaceholderIfItemNull(Fragment fragment, FileItem item, ITarget target) {
        if (item == null) {
            SimpleImageLoader.with(fragment).load("").into(target);
            return true;
        }
        return false;
    }

    /**
     * Returns probed media info for a path and caches only results whose isSupport() is true. An
     * empty path returns null, and a probe that throws prints its stack trace and yields null.
     */
    public static TMediaInfo getMediaInfo(String localFilePath) {
        if (TextUtils.isEmpty(localFilePath) == false) {
            // A cached entry is returned without probing the file again, so later changes to the
            // file at that path are not seen.
            if (mediaInfoCache.containsKey(localFilePath)) {
                TMediaInfo info = mediaInfoCache.get(localFilePath);
                if (info != null)
                    return info;
            }
            TMediaInfo retVal = null;
            try {
                TMediaInfo tInfo = TMediaInfo.getMediaInfo(localFilePath);
                if (tInfo != null && tInfo.isSupport()) {
                    retVal = tInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (retVal != null)
                mediaInfoCache.put(localFilePath, retVal);
            return retVal;
        }
        return null;
    }

    /**
     * Acceptance is stricter than in the one-argument overload: the file must have a video track
     * with a nonzero codec and, if it has audio, a nonzero audio codec. The cache is shared, so a
     * path cached by either overload is returned by both without repeating their checks.
     */
    public static TMediaInfo getMediaInfo(String filePath, LocalFileData lfd) {
        if (TextUtils.isEmpty(filePath) == false) {
            if (mediaInfoCache.containsKey(filePath)) {
                TMediaInfo info = mediaInfoCache.get(filePath);
                if (info != null)
                    return info;
            }
            TMediaInfo retVal = null;
            try {
                TMediaInfo tInfo = TMediaInfo.getMediaInfo(filePath);
                if (tInfo != null) {
                    // For example, a nonzero video codec with no audio track is accepted, while
                    // the same video with audio codec 0 is rejected and not cached.
                    if (tInfo.mHasVideo && tInfo.mVideoCodec != 0) {
                        // an audio track without a known codec is not supported
                        if (!(tInfo.mHasAudio && tInfo.mAudioCodec == 0)) {
                            retVal = tInfo;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (retVal != null)
                mediaInfoCache.put(filePath, retVal);
            return retVal;
        }
        return null;
    }

    /**
     * Returns true only when the data is non-null, its video mode is set, FileUtils classifies its
     * source path as VIDEO, and the mode is neither MODE_CAPTURE nor MODE_BAOPAI. A null mode or a
     * non-video type returns false.
     */
    public static boolean needVideoSplitter(LocalFileData fd) {
        if (fd != null) {
            // The media type comes from the source file path, not from the existing file path that
            // the loaders use as url.
            int type = FileUtils.getMediaType(fd.getSrcFilePath());

            Integer videoMode = fd.getVideoMode();
            if (videoMode != null) {
                videoMode = fd.getVideoMode();
                if (type == FileUtils.MediaType.VIDEO) {
                    if (videoMode == LocalFileData.VideoMode.MODE_CAPTURE ||
                            videoMode == LocalFileData.VideoMode.MODE_BAOPAI)
                        return false;
                    return true;
                }
            }
        }
        return false;
    }


}

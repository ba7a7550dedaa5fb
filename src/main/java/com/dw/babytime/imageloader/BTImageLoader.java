/*
 * Builds image requests for timeline photo items and for icon images, turning each item into
 * either its remote url or a fitted url plus a local cache path taken from its parsed file data.
 * The View, Fragment, Activity and Context overloads only get a RequestManager and pass it to the
 * manager-based versions, which do the work. Those versions write the resolved url, cache path and
 * a fresh request tag back onto each item, so the item records its latest request. Each request
 * gets a CustomOriginalCacheInterceptor built from the resolved cache path.
 */
package com.dw.babytime.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.MultiRequest;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * default_placeholder_error, used as every request's placeholder, is not declared here and comes
 * from the ImageLoaderUtil hierarchy.
 */
public class BTImageLoader extends ImageLoaderUtil{


    public static void loadImage(View view, ActiListItem.ItemPhoto itemPhoto,int mWidth, int mHeight, ITarget<Bitmap> target) {
        RequestManager manager = SimpleImageLoader.with(view);
        loadImage(manager,itemPhoto,mWidth,mHeight,target);

    }

    public static void loadImage(Fragment fragment, ActiListItem.ItemPhoto itemPhoto,int mWidth, int mHeight, ITarget<Bitmap> target) {
        RequestManager manager = SimpleImageLoader.with(fragment);
        loadImage(manager,itemPhoto,mWidth,mHeight,target);

    }

    public static void loadImage(Activity activity, ActiListItem.ItemPhoto itemPhoto,int mWidth, int mHeight, ITarget<Bitmap> target) {
        RequestManager manager = SimpleImageLoader.with(activity);
        loadImage(manager,itemPhoto,mWidth,mHeight,target);

    }
    /**
     * A null manager does nothing; a null item with a non-null manager still sends an empty-url
     * request to the target, so the target always gets an answer.
     */
    public static void loadImage(RequestManager manager, ActiListItem.ItemPhoto itemPhoto,int mWidth, int mHeight, ITarget<Bitmap> target) {
        String requestUrl = null;
        String cacheFilePath = null;
        String existedFile = null;
        int minUrlSize = 0;
        if (itemPhoto != null && manager != null) {
            BitmapRequest bitmapRequest = null;
            // Set before any url is resolved, so it holds even on the early return below where
            // file data fails to parse.
            itemPhoto.loadState = 2;
            // The direct path needs no gsonData and a url containing "http"; every other item goes
            // through its file data.
            if (TextUtils.isEmpty(itemPhoto.gsonData) && !TextUtils.isEmpty(itemPhoto.url) &&
                    itemPhoto.url.contains("http")) {
                // no file data: load the remote url directly
                requestUrl=itemPhoto.url;
            } else {
                if (itemPhoto.fileData == null) {
                    // The parsed file data is stored on the item, so later calls skip parsing
                    // gsonData again.
                    itemPhoto.fileData =
                            FileDataUtils.createFileData(itemPhoto.gsonData);
                    if (itemPhoto.fileData == null) {
                        // An empty-url request is sent here and the item's url, cache path and tag
                        // keep their old values.
                        bitmapRequest = manager.load("");
                        bitmapRequest.into(target);
                        return;
                    }
                }
                // Array layout as read here: [0] request url, [1] cache path, [2] a marker; only
                // when the marker is "larger" are [4] (existing file) and [5] (size as a decimal
                // string) read, and parseInt throws NumberFormatException if [5] is not numeric.
                String[] itemPhotoImgUrlData = ImageUrlUtil.getFitInImageUrl((FileData) itemPhoto.fileData, mWidth, mHeight, true, itemPhoto.isSquare);
                if (itemPhotoImgUrlData != null) {
                    requestUrl = itemPhotoImgUrlData[0];
                    cacheFilePath = itemPhotoImgUrlData[1];
                    if ("larger".equals(itemPhotoImgUrlData[2])) {
                        existedFile = itemPhotoImgUrlData[4];
                        minUrlSize = Integer.parseInt(itemPhotoImgUrlData[5]);
                    }
                }
            }
            // On the direct-url path the cache path and existing file are null, so these fields
            // are cleared; if the helper returned null, the url becomes null as well.
            itemPhoto.cachedFile=cacheFilePath;
            itemPhoto.url = requestUrl;
            itemPhoto.existedFile = existedFile;
            itemPhoto.requestTag = Request.generateRequestTag();
            bitmapRequest = manager.load(requestUrl);
            // Stays 0 unless the "larger" branch set it.
            bitmapRequest.setSize(minUrlSize);
            bitmapRequest.setRequestTag(itemPhoto.requestTag);
            CustomOriginalCacheInterceptor originalCacheInterceptor = new CustomOriginalCacheInterceptor(itemPhoto.cachedFile);
            bitmapRequest.addCacheInterceptor(originalCacheInterceptor);
            bitmapRequest.placeholder(default_placeholder_error);
            // Fitting needs both display sizes to be nonzero; fitType 1 fits in, 2 fits out, and
            // any other value applies no fit.
            if (itemPhoto.displayWidth != 0 && itemPhoto.displayHeight != 0) {
                if (itemPhoto.fitType == 1) {
                    bitmapRequest.fitIn(itemPhoto.displayWidth, itemPhoto.displayHeight);
                } else if (itemPhoto.fitType == 2) {
                    bitmapRequest.fitOut(itemPhoto.displayWidth, itemPhoto.displayHeight);
                }
            }

            bitmapRequest.into(target);



        } else if (manager != null) {
            manager.load("").into(target);
        }
    }

    public static void loadItemPhotoImages(Context context, List<ActiListItem.ItemPhoto> itemPhotos, ITarget<Bitmap> target){

        // Only one ContextWrapper layer is unwrapped; if neither check matches, activity stays
        // null and is passed on as null.
        Activity activity=null;
        if(context instanceof Activity){
            activity = (Activity) context;
        }else if(context instanceof ContextWrapper){
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if(baseContext instanceof Activity){
                activity= (Activity) baseContext;
            }
        }
        RequestManager manager = SimpleImageLoader.with(activity);
        loadItemPhotoImages(manager, itemPhotos, target);
    }


    public static void loadItemPhotoImages(Activity activity, List<ActiListItem.ItemPhoto> itemPhotos, ITarget<Bitmap> target){
        RequestManager manager = SimpleImageLoader.with(activity);
        loadItemPhotoImages(manager, itemPhotos, target);
    }


    /**
     * Queues one request per non-null item on a single MultiRequest and delivers them all to one
     * target. Unlike the single loader it leaves loadState and existedFile alone, and it sets no
     * size.
     */
    public static void loadItemPhotoImages(RequestManager manager,List<ActiListItem.ItemPhoto> itemPhotos, ITarget<Bitmap> target){

        if (itemPhotos != null && manager != null){
            MultiRequest  mr = manager.buildMulti();
            for (ActiListItem.ItemPhoto itemPhoto : itemPhotos) {
                if (itemPhoto == null){
                    continue;
                }
                BitmapRequest req = null;
                // The tag is made before the url is resolved, so entries that end up with an empty
                // url still carry their own tag.
                itemPhoto.requestTag = Request.generateRequestTag();
                String requestUrl = null;
                String cacheFilePath = null;
                if (TextUtils.isEmpty(itemPhoto.gsonData) && !TextUtils.isEmpty(itemPhoto.url) &&
                        itemPhoto.url.contains("http")) {
                    requestUrl = itemPhoto.url;
                } else {
                    if (itemPhoto.fileData == null) {
                        itemPhoto.fileData =
                                FileDataUtils.createFileData(itemPhoto.gsonData);
                    }
                    if (itemPhoto.fileData == null) {
                        // An entry with neither a remote url nor parseable file data gets an
                        // empty-url request, and the remaining photos are still queued.
                        mr.loadBitmap("", itemPhoto.requestTag);
                        continue;
                    }
                    // Sizes here come from each item's display size, not from caller arguments,
                    // and no square flag is passed.
                    String[] itemPhotoImgUrlData =
                            ImageUrlUtil.getFitinImageUrl((FileData) itemPhoto.fileData,
                                    itemPhoto.displayWidth, itemPhoto.displayHeight, true);
                    if (itemPhotoImgUrlData != null) {
                        requestUrl = itemPhotoImgUrlData[0];
                        cacheFilePath = itemPhotoImgUrlData[1];
                    }
                }
                itemPhoto.url = requestUrl;
                itemPhoto.cachedFile=cacheFilePath;

                req = mr.loadBitmap(itemPhoto.url, itemPhoto.requestTag);
                CustomOriginalCacheInterceptor originalCacheInterceptor = new CustomOriginalCacheInterceptor(itemPhoto.cachedFile);
                req.addCacheInterceptor(originalCacheInterceptor);
                req.placeholder(default_placeholder_error);
                // The check here is > 0, while the single loader checks != 0, so negative sizes
                // are treated differently in the two paths.
                if (itemPhoto.displayWidth > 0 && itemPhoto.displayHeight > 0) {
                    if (itemPhoto.fitType == 2) {
                        req.fitOut(itemPhoto.displayWidth, itemPhoto.displayHeight);
                    } else if (itemPhoto.fitType == 1){
                        req.fitIn(itemPhoto.displayWidth, itemPhoto.displayHeight);
                    }
                }
            }
            // Called once after the loop; an empty list still calls into with nothing queued.
            mr.into(target);
        }
    }

    /**
     * The url is either a remote address or file-data text that is parsed into FileData. An empty
     * url sends an empty-url request to the view, and a null manager returns at once.
     */
    public static void loadMineButtonIcon(RequestManager requestManager, String url, int mWidth, int mHeight, ImageView imageView){
        if (requestManager==null){
            return;
        }
        BitmapRequest req = null;
        if (!TextUtils.isEmpty(url)){
            String requestUrl=null;
            String cacheFilePath=null;
            if(url.contains("http")){
                     requestUrl=url;
                    // A remote url's cache path is built locally from the url itself with
                    // generateDstImage.
                    cacheFilePath=generateDstImage(url);
                }else {
                FileData fileData = FileDataUtils.createFileData(url);
                String[] popButtonImgUrlData =
                        ImageUrlUtil.getFitInImageUrl(fileData, mWidth, mHeight, true, false);
                if (popButtonImgUrlData != null) {
                    requestUrl = popButtonImgUrlData[0];
                    cacheFilePath = popButtonImgUrlData[1];

                }
            }
            CustomOriginalCacheInterceptor custom=new CustomOriginalCacheInterceptor(cacheFilePath);
            req=requestManager.load(requestUrl).addCacheInterceptor(custom);
            req.setRequestTag(Request.generateRequestTag());
            // Fit-in is applied only when both requested sizes are positive.
            if(mWidth>0&&mHeight>0){
                req.fitIn(mWidth,mHeight);
            }
            req.into(imageView);

        }else {
            req=requestManager.load("");
            req.into(imageView);
        }

    }



    /**
     * generate local save file path
     */
    public static String generateDstImage(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String ext = "";

        // The extension is everything from the last '.' onward; for example, key "a/b.jpg" gives
        // ".jpg" and the result is FILES_CACHE_DIR + separator + digest + ".jpg". A key with no
        // '.' gets no extension.
        int i = key.lastIndexOf('.');
        if (i >= 0) {
            ext = key.substring(i);
        }

        String dsc = FileConfig.FILES_CACHE_DIR + File.separator;
        try {
            MD5Digest mDigest = new MD5Digest();
            // The digest of the whole key, extension included, so the same key always maps to the
            // same file name.
            String encode = mDigest.md5crypt(key);
            dsc += encode;
            dsc += ext;
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is not available, the raw key is used as the file name; ext is not appended
            // here because the key already ends with it.
            dsc += key;
        }

        return dsc;
    }

}

/*
 * Maps an image or video-thumbnail request to two disk cache paths: one for the downloaded source
 * and one for the decoded, resized or cropped result. Both live under the folder from
 * getDefaultCacheDir and are named from an MD5 of the URI plus request parameters.
 * getOriginalCacheFilePath stores its answer in the shared field originalCachePath, and
 * getResultCacheFilePath builds on that field. The result path therefore depends on the request
 * the original path was last computed for, so calling the two in that order for one request keeps
 * the names related. Resource URIs get no disk path.
 */
package com.dw.core.imageloader.interceptor;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.UriUtils;

import java.io.File;

public class DefaultCacheInterceptor implements ICacheInterceptor {

    /**
     * Written by every getOriginalCacheFilePath call and read by getResultCacheFilePath; shared by
     * all requests passing through this instance.
     */
    private String originalCachePath;

    @Nullable
    @Override
    public String getOriginalCacheFilePath(Request request) {
        // Cleared first so an early null return leaves no stale path for getResultCacheFilePath to
        // build on.
        originalCachePath =null;
        if(request==null || request.getUri()==null) {
            return null;
        }
        if(UriUtils.isResourceUri(request.getUri())){
            return null;
        }
        Context context = SimpleImageLoader.getApplicationContext();

        if(request instanceof BitmapRequest){
            // Local files are read in place: their URI string is returned and originalCachePath
            // stays null.
            if(UriUtils.isFileUri(request.getUri())){
                return request.getUri().toString();
            }

            //原始文件缓存
            File destFolder = getDefaultCacheDir(context);
            try {
                String type = FileUtils.getFileType(request.getUri().toString());
                // The name is md5(uri) plus the extension getFileType reports; if hashing or
                // lookup throws, the catch leaves the field null and null is returned.
                String filename = new MD5Digest().md5crypt(request.getUri().toString()) +type;
                File to = new File(destFolder, filename);
                originalCachePath = to.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(request instanceof VideoThumbnailRequest){

            //原始文件缓存
            File destFolder = getDefaultCacheDir(context);
            try {
                // Thumb type and time are hashed together with the URI, so frames taken at
                // different times of one video get separate .jpg files.
                String filename = new MD5Digest().md5crypt(
                        request.getUri().toString()
                                + "_" + ((VideoThumbnailRequest) request).getThumbType()
                                + "_" + ((VideoThumbnailRequest) request).getTime()
                ) + ".jpg";
                File to = new File(destFolder, filename);
                originalCachePath = to.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            //原始文件缓存
            File destFolder = getDefaultCacheDir(context);
            try {
                String type = FileUtils.getFileType(request.getUri().toString());
                // Only a case-insensitive .png is kept as given: ".PNG" stays, while ".webp" or an
                // empty type becomes ".jpg".
                if(TextUtils.isEmpty(type) || !".png".equals(type.toLowerCase())){
                    type = ".jpg";
                }
                String filename = new MD5Digest().md5crypt(request.getUri().toString()) +type;
                File to = new File(destFolder, filename);
                originalCachePath = to.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return originalCachePath;
    }

    @Nullable
    @Override
    public String getResultCacheFilePath(Request request) {
        if(request==null || request.getUri()==null) {
            return null;
        }
        if(UriUtils.isResourceUri(request.getUri())){
            return null;
        }
        Context context = SimpleImageLoader.getApplicationContext();

        if(request instanceof BitmapRequest){

            //结果文件缓存
            File destFolder = getDefaultCacheDir(context);
            // A scale request's factor goes into the name as well, so each factor gets its own file.
            String scale = ((BitmapRequest) request).getType() == BitmapRequest.LOAD_SCALE
                    ? "_" + ((BitmapRequest) request).getScale() : "";
            try {
                // Empty when the last original-path call returned a local file, failed or never
                // ran, so the name comes straight from the URI hash: load type 1, 100x200, no
                // scale and ".jpg" give "md5_1_100_200.jpg" followed by the crop-rect string.
                if(TextUtils.isEmpty(originalCachePath)){

                    String type = FileUtils.getFileType(request.getUri().toString());

                    //缩放裁剪,都需要其他的参数一起确定缓存的唯一性
                    //缓存的文件路径=文件url+缩放裁剪类型+尺寸+裁剪区域
                    String rectF = BitmapUtils.getRectFStr(request.getRect());
                    String filename = new MD5Digest().md5crypt(request.getUri().toString()) + "_" +((BitmapRequest) request).getType() + "_" + request.getWidth() + "_" + request.getHeight() + scale + type + rectF;
                    File to = new File(destFolder, filename);
                    return to.getAbsolutePath();
                }else{
                    String append = null;
                    // The extension is taken only if the last dot follows the last separator: for
                    // "/c/abc.png" i points at ".png"; for "/c.d/abc" the dot belongs to a folder,
                    // so i becomes the length, append is "" and turns into ".jpg".
                    int i = originalCachePath.lastIndexOf('.');
                    if (i <= originalCachePath.lastIndexOf(File.separatorChar)) {
                        i = originalCachePath.length();
                    }
                    if (i >= 0) {
                        append = originalCachePath.substring(i);
                    }
                    if(TextUtils.isEmpty(append) || !".png".equals(append.toLowerCase())){
                        append = ".jpg";
                    }
                    String cacheFileName = originalCachePath.substring(0, i)
                            + "_" + ((BitmapRequest) request).getType()
                            + "_" + request.getWidth() + "_" + request.getHeight()
                            + BitmapUtils.getRectFStr(request.getRect())
                            + scale + append ;

                    File to = new File(destFolder, cacheFileName);
                    return to.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }else if(request instanceof VideoThumbnailRequest){
            // Thumbnails are stored once, so the result path is the original path; this call also
            // overwrites originalCachePath.
            return getOriginalCacheFilePath(request);
        }else {
            //结果文件缓存
            File destFolder = getDefaultCacheDir(context);
            try {
                if(TextUtils.isEmpty(originalCachePath)){

                    String type = FileUtils.getFileType(request.getUri().toString());
                    if(TextUtils.isEmpty(type) || !".png".equals(type.toLowerCase())){
                        type = ".jpg";
                    }
                    String filename = new MD5Digest().md5crypt(request.getUri().toString()) + "_"  +request.getWidth() + "_" + request.getHeight()+ type;
                    File to = new File(destFolder, filename);
                    return to.getAbsolutePath();
                }else{
                    String append = null;
                    int i = originalCachePath.lastIndexOf('.');
                    if (i >= 0) {
                        append = originalCachePath.substring(i);
                    }
                    if(TextUtils.isEmpty(append) || !".png".equals(append.toLowerCase())){
                        append = ".jpg";
                    }
                    // The original path minus its extension, plus _width_height and .png or .jpg:
                    // "/c/abc.jpg" at 300x300 makes cacheFileName "/c/abc_300_300.jpg".
                    String cacheFileName = originalCachePath.substring(0, i)
                            + "_"  + request.getWidth() + "_" + request.getHeight()
                            + append ;

                    File to = new File(destFolder, cacheFileName);
                    return to.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Uses the app's external files folder "ImageCache" when external storage is emulated,
     * otherwise "ImageCache" under the internal cache dir; if the emulation check throws, storage
     * counts as not emulated. The internal branch only builds the File and does not create the
     * folder.
     */
    public static File getDefaultCacheDir(final Context context) {

        boolean emulated = false;
        try {
            emulated = Environment.isExternalStorageEmulated();
        } catch (Exception e) {
        }

        File cacheDir;
        if (emulated) {
            cacheDir = context.getExternalFilesDir("ImageCache");
        } else {
            cacheDir = new File(context.getCacheDir(), "ImageCache");
        }

        return cacheDir;
    }

}

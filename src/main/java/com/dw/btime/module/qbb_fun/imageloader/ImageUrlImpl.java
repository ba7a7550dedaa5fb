/*
 * Builds server URLs and matching local cache paths for stored images, choosing a size variant
 * from the farm's cache size list. getFitInImageUrl fits the requested box to the image and maps
 * its longer side to a listed size. It then calls buildImageUrls, which formats the URL with
 * getFileUrl. When that exact file is not on disk, buildImageUrls looks for the nearest cached
 * larger variant, then smaller. getFileCacheFullPath places every URL path under the files cache
 * directory, adding a scope folder for scoped farms. The class holds no per-call state;
 * getInstance shares one object.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.file.PhotoCacheSize;
import com.dw.btime.engine.BaseConfig;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.module.qbb_fun.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImageUrlImpl implements IImageUrl {
    private static ImageUrlImpl instance;

    public static ImageUrlImpl getInstance() {
        if (instance == null) {
            synchronized (ImageUrlImpl.class) {
                if (instance == null) {
                    instance = new ImageUrlImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public String getFileUrl(long fid, String secret, FileType type, int size,
                             boolean cropToFill, boolean isVideo) {
        // Size 0 means the original file, formatted as /fid_secret plus extension. Other sizes add
        // a /q<size> folder when cropping or /s<size> otherwise. For example, size 200, fid 5,
        // secret ab, ext .jpg with cropping gives /q200/5_ab.jpg.
        String format = null;
        if (size == 0) {
            format = "/%d_%s%s";
        } else {
            if (cropToFill) {
                format = "/q%d/%d_%s%s";
            } else {
                format = "/s%d/%d_%s%s";
            }
        }

        // A null FileType leaves the extension empty.
        String ext = "";
        if (type != null) {
            // A null type number counts as 1000. Types in [2000, 3000) and type 1004 use the
            // thumbnail extension whenever isVideo is set, even at size 0. Other types use it only
            // for a video at a nonzero size.
            int fileType = 1000;
            if (type.getFileType() != null) {
                fileType = type.getFileType();
            }
            if ((fileType >= 2000 && fileType < 3000) || fileType == 1004) {
                if (isVideo) {
                    ext = type.getThumbExt();
                } else {
                    ext = type.getExt();
                }
            } else {
                if (isVideo && size != 0) {
                    ext = type.getThumbExt();
                } else {
                    ext = type.getExt();
                }
            }
        }

        String fileUrl;
        if (size == 0) {
            fileUrl = String.format(format, fid, secret, ext);
        } else {
            fileUrl = String.format(format, size, fid, secret, ext);
        }
        return fileUrl;
    }

    @Override
    public String[] getFileUrl(FileData file) {
        // Returns the original-size URL and its cache path as two elements, or null when the file,
        // its type number, the farm or the type lookup is missing.
        if (file == null || file.getFileType() == null) {
            return null;
        }
        FarmData farmData = FarmMgr.getInstance().getFarm(file);
        if (farmData == null) {
            return null;
        }
        FileType fileType = FarmMgr.getInstance().getFileType(file.getFileType());
        if (fileType == null) {
            return null;
        }
        String suffix = fileType.getExt();
        String fileCacheUrl = String.format(Locale.getDefault(), "/%d_%s%s", file.getFid(), file.getSecret(), suffix);
        return new String[]{farmData.getUrl() + fileCacheUrl, getFileCacheFullPath(farmData, fileCacheUrl)};
    }

    @Override
    public String[] getFitInImageUrl(FileData file, int requestedWidth,
                                     int requestedHeight, boolean isVideo, boolean cropToFill) {
        if (file == null || file.getFileType() == null) {
            return null;
        }

        FarmData farm = FarmMgr.getInstance().getFarm(file);
        if (farm == null) {
            return null;
        }

        // A missing width or height counts as 0, which makes computeFitSize return the requested
        // box unchanged.
        int width = 0;
        if (file.getWidth() != null) {
            width = file.getWidth();
        }
        int height = 0;
        if (file.getHeight() != null) {
            height = file.getHeight();
        }

        int[] outSize = computeFitSize(requestedWidth, requestedHeight,
                width, height);

        if (outSize != null) {
            requestedWidth = outSize[0];
            requestedHeight = outSize[1];
        }

        // The longer side of the fitted box becomes the single size to request.
        int size = requestedHeight > requestedWidth ? requestedHeight
                : requestedWidth;

        // A size of 0 skips the list lookup and later selects the original file.
        if (size != 0) {
            // 找到fit_in所要请求的size
            size = findCacheSize(farm, size, cropToFill
                    , FileDataUtils.isLongImage(file), Math.max(height, width));
        }

        // 判断原图尺寸与要取的图片的大小
        if (!cropToFill && size * size > width * height) {
            // For example, a 300x200 source with size 480 and no cropping: 480*480 exceeds 60000
            // pixels, so the original is requested.
            size = 0; // 取原图
        }

        // 非视频缩略图的gif取原图
        if (FileDataUtils.isGIF(file) && !isVideo) {
            size = 0;
        }

        return buildImageUrls(farm, file.getFid(), file.getSecret(),
                file.getFileType(), size, cropToFill, isVideo);
    }

    @Override
    public String[] getFitinImageUrl(FileData file, int requestedWidth,
                                     int requestedHeight, boolean isVideo) {
        // Fit-in without cropping.
        return getFitInImageUrl(file, requestedWidth, requestedHeight, isVideo, false);
    }


    @Override
    public String[] getLargeImageUrl(FileData file) {
        // Returns an empty array, not null, for every file.
        return new String[0];
    }

    /**
     * Scales the source by the larger of the two request/source ratios, capped at 1 so the result
     * is never bigger than the source. Taking the requests as float makes the ratios float
     * division. For example, a 400x400 request on a 1600x800 source gives ratios 0.25 and 0.5,
     * factor 0.5, and output 800x400. If any side is 0, the request comes back unchanged.
     */
    private static int[] computeFitSize(float requestedWidth,
                                        float requestedHeight, int srcWidth, int srcHeight) {
        if (requestedWidth != 0 && requestedHeight != 0 && srcHeight != 0
                && srcWidth != 0) {
            // 1.比较requestedWidth / srcWidth和requestedHeight / srcHeight，取较大值，记为S；
            float maxFactor = Math.max(requestedHeight / srcHeight,
                    requestedWidth / srcWidth);
            // 2.比较1.0和1中的S，取较小值，记为finalFactor；
            float finalFactor = Math.min(1.0f, maxFactor);
            // 3.获得新的尺寸 = 旧尺寸 * finalFactor。
            int[] outSize = new int[2];
            // 输出为宽*高
            outSize[0] = (int) (srcWidth * finalFactor);
            outSize[1] = (int) (srcHeight * finalFactor);
            return outSize;
        } else {
            return new int[]{(int) requestedWidth, (int) requestedHeight};
        }
    }

    private String[] buildImageUrls(FarmData farm, Long fid, String secret, Integer fileTypeIndex,
                                    int size, boolean cropToFill, boolean isVideo) {
        // 返回的String[]大小为6；
        // result[0]：imageUrl（本地没有则用该URL进行下载）
        // result[1]：imageUrl对应的本地缓存文件全路径
        // result[2]: 标识本地是否有Url对应尺寸的文件（有则“right”，没有则“larger”或“smaller”）
        // result[3]：本地已缓存的其他尺寸的url
        // result[4]：本地已缓存的其他尺寸的文件全路径
        // result[5]: fileUrl的size
        if (fileTypeIndex == null || fid == null) {
            // Without a type index or fid there is nothing to format.
            return null;
        }
        FileType fileType = FarmMgr.getInstance().getFileType(fileTypeIndex);
        if (size != 0) {
            // The size folder is created first, so the parent folder of result[1] exists for
            // nonzero sizes.
            ensureCacheDir(farm, size, cropToFill);
        }
        String fileUrl = getFileUrl(fid, secret, fileType, size, cropToFill, isVideo);

        String result[] = new String[6];
        // 动态加载数据，返回地址
        result[0] = farm.getUrl() + fileUrl;

        // 本地缓存文件地址
        result[1] = getFileCacheFullPath(farm, fileUrl);
        // 默认本地文件正确
        result[2] = RIGHT;

        result[5] = Integer.toString(size);
        // When neither the exact file nor any neighbour is cached, result[2] stays RIGHT and [3],
        // [4] stay null, so RIGHT alone does not mean that result[1] exists.
        if (FileUtils.isFileExist(result[1])) {
            // 本地有对应的文件
            return result;
        }

        // 如果本地没有对应的文件，查找较大尺寸的本地缓存（所有较大尺寸中最小的一个）
        Integer largerSize = findLargerSize(farm, fid, secret, fileType, size,
                cropToFill, isVideo);
        // largerSize can be 0, meaning the cached original; getFileUrl formats that without a size
        // folder.
        if (largerSize != null) {
            fileUrl = getFileUrl(fid, secret, fileType, largerSize, cropToFill, isVideo);
            // result[3]记录较大尺寸的地址
            result[2] = LARGER;
            result[3] = farm.getUrl() + fileUrl;
            // 本地有对应的文件
            result[4] = getFileCacheFullPath(farm, fileUrl);
            return result;
        }
        // 如果本地没有对应的文件，查找较小尺寸的本地缓存（所有较小尺寸中最大的一个）
        Integer smallerSize = findSmallerSize(farm, fid, secret, fileType, size,
                cropToFill, isVideo);
        if (smallerSize != null) {
            fileUrl = getFileUrl(fid, secret, fileType, smallerSize, cropToFill, isVideo);
            // result[3]记录较小尺寸的地址
            result[2] = SMALLER;
            result[3] = farm.getUrl() + fileUrl;
            // 本地有对应的文件
            result[4] = getFileCacheFullPath(farm, fileUrl);
        }
        return result;
    }

    /**
     * For example, scope 3 and /s200/5_ab.jpg give <cache>/3/s200/5_ab.jpg. A null farm, a null
     * scope or a scope below 1 puts the path straight under the cache directory.
     */
    public static String getFileCacheFullPath(FarmData farm, String fileUrl) {
        // fid和fileUrl的命名空间是一样的；
        // 所以我们用不同的CachePath，来映射不同的namespace
        // fid --> BaseConfig.getFilesCachePath()
        // fileScope --> BaseConfig.getFilesCachePath() + fileScope
        int fileScope = 0;
        if (farm != null && farm.getFileScope() != null) {
            fileScope = farm.getFileScope();
        }
        if (fileScope >= 1) {
            return BaseConfig.getFilesCachePath() + File.separator + fileScope
                    + fileUrl;
        }

        return BaseConfig.getFilesCachePath() + fileUrl;
    }

    /**
     * Walking from the end, returns the first non-null entry of the matching kind (square when
     * cropping, non-square otherwise) whose size is at least requestedSize. For example, a list
     * [800, 400, 200] with a request of 300 returns 400. Returns 0, the original, when nothing
     * matches or the list is null.
     */
    private static int findCacheSize(FarmData farm, int requestedSize,
                                     boolean cropToFill, boolean isLongImage, int maxImageSide) {
        ArrayList<PhotoCacheSize> cacheSizes = farm.getCacheSizeList();
        if (cacheSizes != null) {
            for (int i = cacheSizes.size() - 1; i >= 0; i--) {
                PhotoCacheSize cacheSize = cacheSizes.get(i);
                if (cacheSize == null || cacheSize.getSize() == null) {
                    continue;
                }
                if (cropToFill) {
                    if (cacheSize.isSquare()) {
                        if (requestedSize <= cacheSize.getSize()) {
                            return cacheSize.getSize();
                        }
                    }
                } else {
                    if (!cacheSize.isSquare()) {
                        if (requestedSize <= cacheSize.getSize()) {
                            return cacheSize.getSize();
                        }
                    }
                    //非长图且原图边长大于2000时，使用第一个缓存尺寸
                    if (!isLongImage && maxImageSide > 2000 && !cacheSize.isSquare() && i == 0) {
                        return cacheSize.getSize();
                    }
                }
            }
        }
        return 0;
    }

    private static void ensureCacheDir(FarmData farm, int size, boolean square) {
        if (size == 0) {
            return;
        }
        // Builds the same /q<size> or /s<size> folder that getFileUrl prefixes, under the
        // scope-aware cache root.
        String path = getFileCacheFullPath(farm, square ? "/q" + size
                : "/s" + size);
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * 查找较大尺寸的本地缓存（所有较大尺寸中，最小的一个）
     *
     * @param cropToFill FitTo / FitIn
     */
    private Integer findLargerSize(FarmData farm, Long fid, String secret,
                                   FileType fileType, int size, boolean cropToFill, boolean isVideo) {
        // Size 0 already means the original, so no size is larger.
        if (size == 0) {
            return null;
        }

        ArrayList<PhotoCacheSize> cacheSizes = farm.getCacheSizeList();
        if (cacheSizes != null) {
            // Returns the cached entry nearest the end that is strictly larger. With [800, 400,
            // 200] and size 300, it skips 200, then returns 400 if that file is on disk.
            for (int i = cacheSizes.size() - 1; i >= 0; i--) {
                PhotoCacheSize cacheSize = cacheSizes.get(i);
                if (cacheSize == null) {
                    continue;
                }
                if (cropToFill) {
                    if (cacheSize.isSquare()) {
                        if (size < cacheSize.getSize()) {
                            if (FileUtils.isFileExist(getFileCacheFullPath(farm,
                                    getFileUrl(fid, secret, fileType,
                                            cacheSize.getSize(), true, isVideo)))) {
                                return cacheSize.getSize();
                            }
                        }
                    }
                } else {
                    if (!cacheSize.isSquare()) {
                        if (size < cacheSize.getSize()) {
                            if (FileUtils
                                    .isFileExist(getFileCacheFullPath(farm,
                                            getFileUrl(fid, secret, fileType,
                                                    cacheSize.getSize(), false, isVideo)))) {
                                return cacheSize.getSize();
                            }
                        }
                    }
                }
            }
        }

        // For fit requests, a cached original is accepted as the last option and returned as 0.
        if (!cropToFill) {
            // 原图尺寸也可以用于fitto
            if (FileUtils.isFileExist(getFileCacheFullPath(farm,
                    getFileUrl(fid, secret, fileType, 0, false, isVideo)))) {
                return 0;
            }
        }

        return null;
    }

    /**
     * 查找较小尺寸的本地缓存（所有较小尺寸中，最大的一个）
     *
     * @param cropToFill FitIn / FitTo
     */
    private Integer findSmallerSize(FarmData farm, Long fid, String secret,
                                    FileType fileType, int size, boolean cropToFill, boolean isVideo) {
        ArrayList<PhotoCacheSize> cacheSizes = farm.getCacheSizeList();

        if (cacheSizes != null) {
            // Walking from the start, with [800, 400, 200] and size 300 this returns 200 when that
            // file is cached. Size 0 accepts the first cached variant of the right kind.
            for (int i = 0; i < cacheSizes.size(); i++) {
                PhotoCacheSize cacheSize = cacheSizes.get(i);
                if (cacheSize == null) {
                    continue;
                }

                if (cropToFill) {
                    if (cacheSize.isSquare()) {
                        if (size > cacheSize.getSize() || (size == 0)) {
                            if (FileUtils
                                    .isFileExist(getFileCacheFullPath(farm,
                                            getFileUrl(fid, secret, fileType,
                                                    cacheSize.getSize(), true, isVideo)))) {
                                return cacheSize.getSize();
                            }
                        }
                    }
                } else {
                    if (!cacheSize.isSquare()) {
                        if (size > cacheSize.getSize() || (size == 0)) {
                            if (FileUtils
                                    .isFileExist(getFileCacheFullPath(farm,
                                            getFileUrl(fid, secret, fileType,
                                                    cacheSize.getSize(), false, isVideo)))) {
                                return cacheSize.getSize();
                            }
                        }
                    }
                }

            }
        }

        return null;
    }
}

/*
 * Parses JSON strings into FileData or LocalFileData with Gson, and answers questions about the
 * result: whether it is a video, a GIF or a long image, its id, its size, and whether it passes
 * size or ratio limits. Most predicates come in overloads taking the raw JSON, a parsed object or
 * a FileItem. The string forms parse and then delegate to the object forms. FileItem overloads
 * parse lazily into fileItem.fileData and reuse it on later calls. The adjust methods then fill a
 * FileItem's display width and height from the parsed dimensions, and adjustViewSizeWithFileItem
 * applies those to a View. For that reason an adjust call must run before
 * adjustViewSizeWithFileItem changes anything.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.babytime.util.GsonUtil;
import com.google.gson.Gson;

public class FileDataUtils {
    /**
     * Returns null both for empty input and for JSON that Gson cannot parse. Callers cannot tell
     * the two apart; createFileDataThrowEx lets them.
     */
    @Nullable
    public static FileData createFileData(String gsonData){
        if(TextUtils.isEmpty(gsonData)) return null;
        Gson gson = GsonUtil.createGson();
        FileData fileData = null;
        try {
            fileData = gson.fromJson(gsonData, FileData.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        return fileData;
    }

    /**
     * Same parse, but a Gson failure is rethrown wrapped in an Exception. Empty input still
     * returns null without throwing.
     */
    @Nullable
    public static FileData createFileDataThrowEx(String gsonData) throws Exception {
        if(TextUtils.isEmpty(gsonData)) return null;
        Gson gson = GsonUtil.createGson();
        FileData fileData = null;
        try {
            fileData = gson.fromJson(gsonData, FileData.class);
        }catch (Exception e){
            throw new Exception(e);
        }

        return fileData;
    }

    /**
     * Mirrors createFileData for the LocalFileData type. It returns null on empty or unparseable
     * input.
     */
    @Nullable
    public  static LocalFileData createLocalFileData(String gsonData){
        if(TextUtils.isEmpty(gsonData)) return null;
        Gson gson = GsonUtil.createGson();
        LocalFileData localFileData = null;
        try {
            localFileData =  gson.fromJson(gsonData, LocalFileData.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        return localFileData;
    }

    /**
     * True when the string parses into a non-null FileData. This includes JSON whose fields are
     * all absent, since Gson still builds an object.
     */
    public static boolean isFileData(String gsonData){
        if(TextUtils.isEmpty(gsonData)){
            return false;
        }

        return createFileData(gsonData) != null;
    }

    public static boolean isVideo(String gsonData){
        return isVideo(createFileData(gsonData));
    }

    public static boolean isVideo(FileData fileData){
        if(fileData == null) return false;
        // A null file type counts as 0, which falls outside the video range, so the result is
        // false.
        int type = fileData.getFileType() == null?0:fileData.getFileType();
        return isVideo(type);
    }

    /**
     * Both bounds are inclusive: 2000 and 3000 count as video, 1999 and 3001 do not.
     */
    public static boolean isVideo(int type){
        return type >= 2000 && type <= 3000;
    }

    public static boolean isVideo(LocalFileData localFileData){
        if(localFileData == null) return false;
        int type = localFileData.getFileType() == null?0:localFileData.getFileType();
        return isVideo(type);
    }

    public static boolean isLongImage(String localPath){
        return BTBitmapUtils.isLongImage(localPath);
    }

    /**
     * A missing width or height becomes 0 before getRadio is called. The image is long only when
     * the ratio is strictly greater than BTBitmapUtils.LONG_IMAGE_RADIUS.
     */
    public static boolean isLongImage(FileData fileData){
        if(fileData == null) return false;
        int width = fileData.getWidth() == null?0:fileData.getWidth();
        int height = fileData.getHeight() == null?0:fileData.getHeight();
        float ratio = BTBitmapUtils.getRadio(new int[]{width,height});
        return ratio > BTBitmapUtils.LONG_IMAGE_RADIUS;
    }

    public static boolean isLongImage(LocalFileData localFileData){
        if(localFileData == null) return false;
        int width = localFileData.getWidth() == null?0:localFileData.getWidth();
        int height = localFileData.getHeight() == null?0:localFileData.getHeight();
        float ratio = BTBitmapUtils.getRadio(new int[]{width,height});
        return ratio > BTBitmapUtils.LONG_IMAGE_RADIUS;
    }

    /**
     * Chooses LocalFileData or FileData by fileItem.local. It parses only when fileItem.fileData
     * is still null, and caches the result on the item. If the cached object is of the other type,
     * the cast throws, the exception is caught, and the method returns false.
     */
    public static boolean isLongImage(FileItem fileItem){
        if(fileItem != null && !TextUtils.isEmpty(fileItem.gsonData)){
            if(fileItem.local){
                try {
                    if(fileItem.fileData == null){
                        fileItem.fileData = createLocalFileData(fileItem.gsonData);
                    }
                    return isLongImage((LocalFileData) fileItem.fileData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                try {
                    if(fileItem.fileData == null){
                        fileItem.fileData = createFileData(fileItem.gsonData);
                    }
                    return isLongImage((FileData) fileItem.fileData);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

        return false;
    }

    /**
     * Parses on every call without caching. Empty or unparseable input gives false.
     */
    public static boolean isLongImage(String gsonData,boolean local){
        if(TextUtils.isEmpty(gsonData)) return false;
        boolean longImage = false;
        try {
            if(local){
                longImage = isLongImage(createLocalFileData(gsonData));
            }else{
                longImage = isLongImage(createFileData(gsonData));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return longImage;
    }

    /**
     * Returns -1 when the JSON does not parse or has no fid. Callers must treat -1 as "no id".
     */
    public static long getFileId(String gsonData){
        FileData fd = createFileData(gsonData);
        if(fd != null && fd.getFid() != null){
            return fd.getFid();
        }else{
            return -1;
        }
    }

    public static boolean isGIF(String local){
        return BTBitmapUtils.isGIF(local);
    }

    /**
     * Checks in order: a non-empty url by path, then the gsonData string itself by path, then the
     * parsed data. The first rule that applies decides the result. An item with neither url nor
     * gsonData is not a GIF.
     */
    public static boolean isGIF(FileItem fileItem){
        if(fileItem == null) return false;
        if(!TextUtils.isEmpty(fileItem.url)){
            return isGIF(fileItem.url);
        }else if(!TextUtils.isEmpty(fileItem.gsonData)){
            if(isGIF(fileItem.gsonData)){
                return true;
            }else if(fileItem.local){
                try {
                    if(fileItem.fileData == null){
                        fileItem.fileData = createLocalFileData(fileItem.gsonData);
                    }
                    return isGIF((LocalFileData) fileItem.fileData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                try {
                    if(fileItem.fileData == null){
                        fileItem.fileData = createFileData(fileItem.gsonData);
                    }
                    return isGIF((FileData) fileItem.fileData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * A GIF is a parsed file whose fileType equals 1004. The null check comes first, so unboxing
     * cannot throw.
     */
    public static boolean isGIF(FileData fileData){
        return fileData != null && fileData.getFileType() != null && fileData.getFileType() == 1004;
    }
    /**
     * Local files are judged by their existing file path, not by a file type value.
     */
    public static boolean isGIF(LocalFileData fileData){
        if(fileData == null) return false;
        return isGIF(fileData.getExistFilePath());
    }

    /**
     * Returns {width, height}. Missing dimensions stay 0. When the JSON does not parse, the string
     * is handed to BTBitmapUtils.getImageSize instead, and its result is returned as is.
     */
    public static int[] getFileSize(String gsonData){
        if(TextUtils.isEmpty(gsonData)) return null;
        int[] size = new int[2];
        FileData fid = createFileData(gsonData);
        if(fid != null){
            if(fid.getHeight() != null){
                size[1] = fid.getHeight();
            }
            if(fid.getWidth() != null){
                size[0] = fid.getWidth();
            }
        }else{
            size = BTBitmapUtils.getImageSize(gsonData,false);
        }

        return size;
    }

    /**
     * True means the photo is rejected: it is a GIF, its long side is below highLimit, or its
     * short side is below lowLimit. For example, 800x1200 with lowLimit 600 and highLimit 1000
     * passes and returns false. Empty or unparseable input also returns false.
     */
    public static boolean checkPhotoSizeInvalid(String gsonData,int lowLimit,int highLimit){
        if(!TextUtils.isEmpty(gsonData)){
            FileData fileData = createFileData(gsonData);
            if(fileData != null){
                if(isGIF(fileData)) return true;
                int width =  fileData.getWidth() != null?fileData.getWidth():0;
                int height =  fileData.getHeight() != null?fileData.getHeight():0;
                int longSide = Math.max(width,height);
                int shortSide = Math.min(width,height);
                if(longSide < highLimit || shortSide < lowLimit){
                    return true;
                }

            }
        }

        return false;
    }

    public static boolean checkPhotoSizeInvalid(FileData fileData,int lowLimit,int highLimit){
        if(fileData != null){
            if(isGIF(fileData)) return true;
            int width =  fileData.getWidth() != null?fileData.getWidth():0;
            int height =  fileData.getHeight() != null?fileData.getHeight():0;
            int longSide = Math.max(width,height);
            int shortSide = Math.min(width,height);
            if(longSide < highLimit || shortSide < lowLimit){
                return true;
            }
        }

        return false;
    }

    /**
     * True for a GIF or when long side divided by short side exceeds rationLimit. For example,
     * 3000x1000 gives 3.0, which is rejected under a limit of 2.5. The float division makes a zero
     * short side give Infinity, which is rejected, while 0x0 gives NaN, which is not.
     */
    public static boolean checkPhotoRatioInvalid(String gsonData,float rationLimit){
        if(!TextUtils.isEmpty(gsonData)){
            FileData fileData = createFileData(gsonData);
            if(fileData != null){
                if(isGIF(fileData)) return true;
                int width =  fileData.getWidth() != null?fileData.getWidth():0;
                int height = fileData.getHeight() != null?fileData.getHeight():0;
                int longSide = Math.max(width,height);
                int shortSide = Math.min(width,height);
                if((longSide / (float)shortSide) > rationLimit ) return true;
            }
        }
        return false;
    }

    /**
     * Acts only when either display dimension is still 0, so earlier results are kept. The ratio
     * is height/width from the parsed JSON, or from the url when there is no JSON. The passed
     * defaultRatio is used when neither source yields one. For example, target 1080 and a 400x300
     * file give a ratio of 0.75 and a displayHeight of 810.
     */
    public static void adjustFileItemHeightWithFixWidth(FileItem fileItem,int targetDisplayWidth,float defaultRatio){
        if(fileItem == null) return;
        if(fileItem.displayHeight == 0 || fileItem.displayWidth == 0){
            if(!TextUtils.isEmpty(fileItem.gsonData)){
                FileData theFile = FileDataUtils.createFileData(fileItem.gsonData);
                if(theFile != null && theFile.getWidth() != null && theFile.getHeight() != null && theFile.getWidth() != 0){
                    defaultRatio = theFile.getHeight() / (theFile.getWidth() * 1.0f);
                }
            }else{
                int[] size =  BTUriUtils.parseWidthAndHeight(fileItem.url);
                if(size != null && size.length >= 2){
                    defaultRatio = size[1] / (size[0] * 1.0f);
                }
            }

            fileItem.displayWidth = targetDisplayWidth;
            fileItem.displayHeight = (int)(fileItem.displayWidth * defaultRatio);
        }
    }

    /**
     * Mirror of the fixed-width case with the ratio inverted to width/height. For example, target
     * height 600 and a 400x300 file give 1.333 and a displayWidth of 800. The result is truncated
     * to an int.
     */
    public static void adjustFileItemWidthWithFixHeight(FileItem fileItem,int targetHeight,float defaultRatio){
        if(fileItem == null) return;
        if(fileItem.displayHeight == 0 || fileItem.displayWidth == 0){
            if(!TextUtils.isEmpty(fileItem.gsonData)){
                FileData theFile = FileDataUtils.createFileData(fileItem.gsonData);
                if(theFile != null && theFile.getWidth() != null && theFile.getHeight() != null && theFile.getHeight() != 0){
                    defaultRatio = theFile.getWidth() / (theFile.getHeight() * 1.0f);
                }
            }else{
                int[] size =  BTUriUtils.parseWidthAndHeight(fileItem.url);
                if(size != null && size.length >= 2){
                    defaultRatio = size[0] / (size[1] * 1.0f);
                }
            }

            fileItem.displayHeight = targetHeight;
            fileItem.displayWidth = (int)(fileItem.displayHeight * defaultRatio);
        }
    }

    /**
     * Does nothing until both display dimensions are non-zero, so one of the adjust methods must
     * run first. A View without layout params gets new MATCH_PARENT/WRAP_CONTENT params, which are
     * then overwritten with the item's size.
     */
    public static void adjustViewSizeWithFileItem(View view,FileItem item){
        if(view == null || item == null) return;
        if(item.displayHeight != 0 && item.displayWidth != 0){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp == null){
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Returns early when the size already matches. This skips setLayoutParams, which would
            // request another layout pass.
            if(lp.width == item.displayWidth && lp.height == item.displayHeight) return;
            lp.width = item.displayWidth;
            lp.height = item.displayHeight;
            view.setLayoutParams(lp);
        }
    }
}

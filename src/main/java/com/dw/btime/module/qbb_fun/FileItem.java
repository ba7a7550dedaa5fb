/*
 * Carries one media item through loading and display. It holds the item's place in a list, what to
 * load (url, key, id), cache paths, load state and display sizes, all as public fields that
 * callers set. viewTag marks the item as content or comment, and the static helpers test a tag
 * against those two values.
 */
package com.dw.btime.module.qbb_fun;

import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.imageloader.LoaderType;

public class FileItem {

    public static final String CONTENT = "content";
    public static final String COMMENT = "comment";
    //文件类型
    public int itemType;
    //文件展示类型
    public int fitType = LoaderType.FIT_OUT;
    public int index;
    public String url;
    public boolean isVideo;
    public int duration;
    public long dateToken;
    public int startPos;
    public int endPos;
    public boolean isSquare;
    //文件ID
    public long id;
    //文件唯一ID
    public String key;
    public boolean isAvatar;

    public int requestTag;

    public String viewTag = CONTENT;
    public String cachedFile;
    public String smallerCacheFile;
    public String existedFile;
    public String existedFileType;
    public boolean local;
    //加载状态
    public int loadState;
    //文件实体数据
    public Object fileData;
    public Object loadTag;
    public String gsonData;
    /**
     * 一律不做裁剪处理
     */
    public boolean needOri;

    public int fileSize;
    public int displayWidth;
    public int displayHeight;

    public FileItem(int itemType, int index, int fitType, String key, long id) {
        this.itemType = itemType;
        this.index = index;
        this.fitType = fitType;
        this.key = key;
        this.id = id;
    }

    public FileItem(int itemType, int index, int fitType, String key) {
        // Delegates with id 0, so an item built this way carries no file ID.
        this(itemType, index, fitType, key, 0);
    }

    public FileItem(int itemType, int index, String key) {
        // Uses FIT_OUT, the same default that the fitType field initializer gives.
        this(itemType, index, LoaderType.FIT_OUT, key, 0);
    }


    public static boolean isComment(String viewTag) {
        // TextUtils.equals accepts null, and since COMMENT is non-null, a null tag returns false
        // instead of throwing.
        return TextUtils.equals(viewTag, COMMENT);
    }

    public static boolean isContent(String viewTag) {
        return TextUtils.equals(viewTag, CONTENT);
    }
}

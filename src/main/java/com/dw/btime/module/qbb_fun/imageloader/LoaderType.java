package com.dw.btime.module.qbb_fun.imageloader;

/**
 * 加载类型、状态、本地
 */

public class LoaderType {

    /**
     * 未加载
     */
    public static final int NO_LOAD = 0;
    /**
     * 加载中
     */
    public static final int LOADING = 1;
    /**
     * 加载完成
     */
    public static final int LOADED = 2;
    /**
     * 加载失败
     */
    public static final int FAILED = 3;


    /**
     * fit in
     */
    public static final int FIT_IN = 1;
    /** fit OUT */
    public static final int FIT_OUT = 2;


    /**
     * 缩略图
     */
    public static final int VIDEO_THUMBNAIL = 3;


    /**
     * 加载类型起始位置
     */
    public static final int START_POS_OFFSET = 50;
    /**
     * 未定义
     */
    public static final int UNDEFINE = 0;
}

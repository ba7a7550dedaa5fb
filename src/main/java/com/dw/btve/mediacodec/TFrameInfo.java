/*
 * Holds the size, offset, flag, stamp and span of one audio or video frame, with flag constants
 * taken from the MediaCodec buffer flags plus a not-ready marker of -1. The static factory methods
 * hand out four shared instances and reset only some of their fields on each call. So every caller
 * of the same factory gets the same object, and a later call overwrites what an earlier caller is
 * still holding.
 */
package com.dw.btve.mediacodec;

import android.media.MediaCodec;

/**
 * Audio/Video Frame Info.
 * 
 */
public final class TFrameInfo {
    public static final int FLAG_NOT_READY = -1;
    public static final int FLAG_SYNC_FRAME = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
    public static final int FLAG_CODEC_CONFIG = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    public static final int FLAG_END_STREM = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    
    /**
     * Each of these instances is created once when the class loads and is reused: the factories
     * below modify and return them, and never allocate a new one.
     */
    private static TFrameInfo NOT_READY_INFO = new TFrameInfo(FLAG_NOT_READY);
    private static TFrameInfo END_INFO = new TFrameInfo(FLAG_END_STREM);
    private static TFrameInfo CONFIG_INFO = new TFrameInfo(FLAG_CODEC_CONFIG);
    private static TFrameInfo MUTABLE_INFO = new TFrameInfo();
    
    public int mSize;
    public int mOffset;
    public int mFlag;
    public int mStamp;
    public int mSpan;
    
    public TFrameInfo() {
        super();
    }
    
    public TFrameInfo(int size, int offset, int flag, int stamp,
            int span) {
        super();
        mSize = size;
        mOffset = offset;
        mFlag = flag;
        mStamp = stamp;
        mSpan = span;
    }
    
    public TFrameInfo(int flag) {
        super();
        mFlag = flag;
    }

    /**
     * @return a TFrameInfo object used to represent config info.
     */
    public static TFrameInfo configInfo(int size) {
        // mStamp and mSpan are not reset, so they keep whatever the previous user of this instance
        // left in them.
        CONFIG_INFO.mSize = size;
        CONFIG_INFO.mOffset = 0;
        CONFIG_INFO.mFlag = FLAG_CODEC_CONFIG;
        return CONFIG_INFO;
    }
    
    /**
     * @return a TFrameInfo object used to represent end info.
     */
    public static TFrameInfo endInfo() {
        // Only the size and flag are reset; offset, stamp and span carry over from earlier uses of
        // this instance.
        END_INFO.mSize = 0;
        END_INFO.mFlag = FLAG_END_STREM;
        return END_INFO;
    }
    
    /**
     * @return a TFrameInfo object used to store variable info.
     */
    public static TFrameInfo mutableInfo() {
        // Returned with no reset at all, so every field holds what the last user of this shared
        // instance wrote.
        return MUTABLE_INFO;
    }
    
    /**
     * @return a TFrameInfo object used to represent not ready info.
     */
    public static TFrameInfo notReadyInfo() {
        // The size is also set to -1, so a caller checking either mSize or mFlag sees the
        // not-ready marker.
        NOT_READY_INFO.mSize = FLAG_NOT_READY;
        NOT_READY_INFO.mFlag = FLAG_NOT_READY;
        return NOT_READY_INFO;
    }

    public String toString() {
        return "Frame Info [size: " + mSize + ", offset: " + mOffset + 
                ", flag: " + mFlag + ", stamp= " + mStamp + ", span= " +
                mSpan + "]";
    }
}

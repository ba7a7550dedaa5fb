/*
 * Decodes a video file into a SurfaceTexture bound to an OpenGL texture. A background thread feeds
 * MediaCodec from a TInputDelegate, and the caller's thread drains it. open(String,int) starts a
 * looper thread that creates the SurfaceTexture, waits for it, and configures the codec with the
 * first video track's format and a Surface over that texture. start() starts the codec and creates
 * the feeding thread, and the first readVideoFrame() launches that thread. The feeding thread
 * records each queued frame's info in a stamp-ordered list, and readVideoFrame pops one entry for
 * each output buffer it releases. seek() and flush() clear that list and the held input index
 * under mDecoderMutex, which the feeding thread also holds while it uses the codec.
 */
package com.dw.btve.mediacodec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Video Decoder class.
 * 
 */
public final class TMediaDecoder {

    private static final String LOG_TAG = "TMediaDecoder";
    
    /**
     * Passed to every TUtils.logI call in this class.
     */
    public static boolean DEBUG;
    
    /**
     * Source of compressed frames; the feeding thread calls readInputData with a codec input
     * buffer to fill.
     */
    private TInputDelegate mInputDelegate;
    
    private MediaCodec mDecoder;
    
    /**
     * Created by start() and started by the first readVideoFrame(); mThreadStarted ensures it is
     * started once per start() call.
     */
    private DecodeThread mDecodeThread;
    private volatile boolean mThreadStarted;
    
    /**
     * Infos of frames queued into the codec but not yet paired with an output buffer, guarded by
     * mListMutex. readVideoFrame pairs each output buffer with the head entry, which is the
     * smallest stamp still pending.
     */
    private List<TFrameInfo> mFrameInfoList = new ArrayList<TFrameInfo>();
    private Object mListMutex = new Object();
    /**
     * Serializes codec use by the feeding thread against flush, seek and stop. The feeding thread
     * also waits on it for 2 ms when input is not ready, which releases the lock meanwhile.
     */
    private Object mDecoderMutex = new Object();
    /**
     * The feeding thread parks on this monitor while paused or after input ended; seek, resume and
     * stop notify it.
     */
    private Object mInputMutex = new Object();
    /**
     * Set once a buffer has been dequeued in either direction; flush() calls MediaCodec.flush only
     * while this is true.
     */
    private volatile boolean mDecoderCanFlush = false;
    
    private Surface mRenderSurface;
    /**
     * True once the codec is configured with a surface; render() releases buffers to the surface
     * only in that case.
     */
    private boolean mRender;
    private SurfaceTexture mSurfaceTexture;
    private Object mSTMutex = new Object();
    /**
     * Set by onFrameAvailable on the looper thread and cleared by render() after updateTexImage.
     */
    private volatile boolean mFrameReady;
    private Looper mSTLooper = null;
    
    private volatile boolean mDecoderPaused;
    private volatile boolean mVideoEnd;
    /**
     * Compared against a frame's stamp plus span, in the same units as the stamps; it is 0 until
     * the first seek, so every frame is drawn.
     */
    private long mLastSeekPos;
    
    public TMediaDecoder(TInputDelegate delegate) {
        TUtils.logI(LOG_TAG, DEBUG, "enter media decoder constructor");
        TUtils.check(delegate);
        mInputDelegate = delegate;
    }
    
    /**
     * Inserts before the first entry with a strictly greater stamp, so equal stamps keep arrival
     * order; for example, adding 33 to stamps 0,66 gives 0,33,66.
     */
    private void addFrame(TFrameInfo info) {
        synchronized (mListMutex) {
            int count = mFrameInfoList.size();
            TUtils.logI(LOG_TAG, DEBUG, "add frame(" + info.mStamp + "," + info.mSpan +
                    "). count=" + (count + 1));
            // keep the list ordered by stamp
            for (int i = 0; i < count; ++i) {
                if (mFrameInfoList.get(i).mStamp > info.mStamp) {
                    mFrameInfoList.add(i, info);
                    return;
                }
            }
            mFrameInfoList.add(info);
        }
    }
    
    private void clearFrameList() {
        synchronized (mListMutex) {
            TUtils.logI(LOG_TAG, DEBUG, "clear frame list. count=" + mFrameInfoList.size());
            mFrameInfoList.clear();
        }
    }
    
    private int listCount() {
        synchronized (mListMutex) {
            return mFrameInfoList.size();
        }
    }
    
    /**
     * The extractor is used only to read the video track's format and is destroyed before
     * returning. An existing codec is reused, and a new one is created only when none exists yet.
     */
    private void open(String filePath, Surface sf) throws IOException {
        if (null != sf) {
            mRender = true;
        }
        MediaExtractor extractor = TUtils.createMediaExtractor(filePath);
        int trackIndex = TUtils.getMediaTrack(extractor, true);
        TUtils.check(-1 == trackIndex);
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        if (null == mDecoder) {
            String mime = format.getString(MediaFormat.KEY_MIME);
            mDecoder = TUtils.createCodec(mime, true);
        }
        mDecoder.configure(format, sf, null, 0);
        extractor.unselectTrack(trackIndex);
        TUtils.destroyMediaExtractor(extractor);
    }
    
    /**
     * Only sets the flag; the feeding thread sees it at the top of its loop and waits on
     * mInputMutex until resume or stop notifies.
     */
    private void pause() {
        TUtils.logI(LOG_TAG, DEBUG, "enter pause");
        TUtils.check(mDecoder);
        synchronized (mDecoderMutex) {
            mDecoderPaused = true;
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit pause");
    }
    
    private void relaseSurface() {
        if (null != mRenderSurface) {
            mRenderSurface.release();
            mRenderSurface = null;
        }
    }
    
    /**
     * Returns null on an empty list instead of throwing; readVideoFrame treats null as nothing
     * queued yet.
     */
    private TFrameInfo removeHeadFrame() {
        synchronized (mListMutex) {
            TFrameInfo info = null;
            if (mFrameInfoList.size() > 0) {
                info = mFrameInfoList.remove(0);
            }
            
            if (null != info) {
                TUtils.logI(LOG_TAG, DEBUG, "pop frame(" + info.mStamp + "," +
                        info.mSpan + "). count=" + mFrameInfoList.size());
            } else {
                TUtils.logI(LOG_TAG, DEBUG, "pop frame(null). count=" + 
                        mFrameInfoList.size());
            }
            return info;
        }
    }
    
    private TFrameInfo removeLastFrame() {
        synchronized (mListMutex) {
            TFrameInfo info = null;
            int count = mFrameInfoList.size();
            if (count > 0) {
                info = mFrameInfoList.remove(count - 1);
            }
            
            if (null != info) {
                TUtils.logI(LOG_TAG, DEBUG, "remove frame(" + info.mStamp + "," +
                        info.mSpan + "). count=" + count);
            } else {
                TUtils.logI(LOG_TAG, DEBUG, "remove frame(null). count=" + 
                        mFrameInfoList.size());
            }
            return info;
        }
    }
    
    /**
     * A negative index is ignored. With toTexture false, the buffer is dropped without drawing.
     * Otherwise the thread polls in 1 ms steps until onFrameAvailable fires, then updateTexImage
     * latches the frame into the texture, which needs the texture's GL context to be current on
     * this thread.
     */
    private void render(int outputIndex, boolean toTexture, float[] matrix) {
        TUtils.check(mDecoder);
        if (outputIndex < 0) {
            return;
        }
        
        toTexture = mRender && toTexture;
        mDecoder.releaseOutputBuffer(outputIndex, toTexture);
        if (null != mSurfaceTexture && toTexture) {
            while (!mFrameReady) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            }
            mSurfaceTexture.updateTexImage();
            if (null != matrix) {
                mSurfaceTexture.getTransformMatrix(matrix);
            }
            mFrameReady = false;
        }
    }
    
    private void resume() {
        TUtils.logI(LOG_TAG, DEBUG, "enter resume");
        TUtils.check(mDecoder);
        //here should not go into mutex
        mDecoderPaused = false;
        // Wakes the feeding thread if it parked on mInputMutex while paused.
        synchronized (mInputMutex) {
            mInputMutex.notifyAll();
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit resume");
    }
    
    /**
     * Close decoder and recycle resources. If this is called, 
     * object should not be used again.
     */
    public void close() {
        TUtils.logI(LOG_TAG, DEBUG, "enter close");
        // The codec is released before its output Surface and the SurfaceTexture behind it.
        if (null != mDecoder) {
            mDecoder.release();
            mDecoder = null;
        }
        
        clearFrameList();
        
        if (null != mSTLooper) {
            // Quitting the looper lets the TSTThread's Looper.loop() return, so that thread ends.
            mSTLooper.quit();
            mSTLooper = null;
        }
        
        relaseSurface();
        if (null != mSurfaceTexture) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit close");
    }
    
    /**
     * Flush decoder. This will make MediaCodec drop all data it 
     * received and return the input buffer which is using.
     * 
     * Usually this will be called during decode the media file, after 
     * some frames has been read and fed into MediaCodec, Flush it when skip 
     * offset each time.
     */
    public void flush() {
        TUtils.logI(LOG_TAG, DEBUG, "enter flush");
        TUtils.check(mDecoder);
        synchronized (mDecoderMutex) {
            if (mDecoderCanFlush) {
                // only flush once the decoder has been used
                TUtils.logI(LOG_TAG, DEBUG, "do flush");
                mDecoder.flush();
                mDecoderCanFlush = false;
            }
            // The list is cleared even when no codec flush happened, so stale infos never pair
            // with later output.
            clearFrameList();
            if (null != mDecodeThread) {
                //will got a new one
                mDecodeThread.mInputIndex = -1;
            }
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit flush");
    }
    
    /**
     * Open the appoint video file.
     * 
     * @param filePath is the path of file.
     * @param attachTo attach video to which texture.
     * @throws IOException thrown if file not found or open file failed.
     */
    public void open(String filePath, int attachTo) throws IOException {
        // Tears down any previous SurfaceTexture and its looper thread, then blocks until a new
        // TSTThread has created the SurfaceTexture; the while loop re-checks after each wakeup.
        TUtils.logI(LOG_TAG, DEBUG, "enter open file = " + filePath + ", texture = " + attachTo);
        TUtils.check(!TUtils.fileExist(filePath));
        
        relaseSurface();
        if (null != mSTLooper) {
            mSTLooper.quit();
            mSTLooper = null;
        }
        if (null != mSurfaceTexture) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        TSTThread tst = new TSTThread(attachTo);
        tst.start();
        synchronized (mSTMutex) {
            while (null == mSurfaceTexture) {
                try {
                    mSTMutex.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        relaseSurface();
        // The codec renders into this Surface, which feeds the SurfaceTexture and so the given
        // texture.
        mRenderSurface = new Surface(mSurfaceTexture);
        open(filePath, mRenderSurface);
        TUtils.logI(LOG_TAG, DEBUG, "exit open");
    }
    
    /**
     * Read and decode the next video frame. caller should not call this 
     * before open() and start().
     * 
     * @param matrix transform matrix from surface texture need by opengl. 
     * NULL means ignore the matrix.
     * @return video frame information which is corresponding to the decoded frame.
     * The return frame info might be TFrameInfo.endInfo() if the 
     * end frame of the video has been read.
     */
    public TFrameInfo readVideoFrame(float[] matrix) {
        TUtils.check(mDecoder);
        TUtils.check(mDecodeThread);
        if (!mThreadStarted) {
            mDecodeThread.start();
            mThreadStarted = true;
        }
        
        TFrameInfo frameInfo = null;
        // Once the end is reached, every call returns endInfo() until seek() clears mVideoEnd.
        if (mVideoEnd) {
            TUtils.logI(LOG_TAG, DEBUG, "decoder already end 1");
            frameInfo = TFrameInfo.endInfo();
        } else {
            while (true) {
                // A null result means the feeding thread has not queued a frame yet.
                frameInfo = removeHeadFrame();
                if (null != frameInfo) {
                    int outputIndex;
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    while (true) {
                        // Polls with a 10 ms timeout until a real buffer index arrives; every
                        // negative return, including format or buffer changes, is simply retried.
                        outputIndex = mDecoder.dequeueOutputBuffer(info, 10000);
                        if (outputIndex < 0) {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                    mDecoderCanFlush = true;
                    // The end is detected by the codec's end-of-stream flag, or when input has
                    // ended and this was the last pending info.
                    if ((info.flags & TFrameInfo.FLAG_END_STREM) == TFrameInfo.FLAG_END_STREM 
                            || (mDecodeThread.mInputEnd && listCount() == 0)) {
                        mVideoEnd = true;
                        TUtils.logI(LOG_TAG, DEBUG, "decoder end, flag: " + info.flags + 
                                ", list count: " + listCount());
                    }
                    
                    // Requires flags to equal end-of-stream exactly, so an end-flagged buffer that
                    // also carries other flags is still returned as a frame.
                    boolean end = mVideoEnd && TFrameInfo.FLAG_END_STREM == info.flags;
                    // frames ending before the last seek position are not drawn
                    render(outputIndex, 
                            frameInfo.mStamp + frameInfo.mSpan >= mLastSeekPos && !end, matrix);
                    if (end) {
                        TUtils.logI(LOG_TAG, DEBUG, "decoder just end");
                        frameInfo = TFrameInfo.endInfo();
                        break;
                    } else {
                        if (mVideoEnd) {
                            // When the end came with frames still pending, the last one's timing
                            // is folded into this frame; for example, stamp 900 and last stamp
                            // 1000 with span 33 give span 1000-900+33 = 133.
                            TFrameInfo last = removeLastFrame();
                            if (null != last) {
                                frameInfo.mSpan = last.mStamp - frameInfo.mStamp + last.mSpan;
                            }
                        }
                        
                        TUtils.logI(LOG_TAG, DEBUG, "out: " + frameInfo + 
                                ", count = " + listCount());
                        break;
                    }
                } else {
                    // No pending frame and input has ended, so nothing more will arrive; otherwise
                    // sleep 2 ms and poll again.
                    if (mDecodeThread.mInputEnd) {
                        mVideoEnd = true;
                        TUtils.logI(LOG_TAG, DEBUG, "decoder already end 2");
                        frameInfo = TFrameInfo.endInfo();
                        break;
                    }
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return frameInfo;
    }
    
    /**
     * @param pos seek position
     */
    public void seek(long pos) {
        TUtils.logI(LOG_TAG, DEBUG, "enter seek " + pos + ", paused " + mDecoderPaused);
        TUtils.check(mDecoder);
        synchronized (mDecoderMutex) {
            // flush() takes mDecoderMutex again, which the reentrant monitor allows.
            flush();
            
            mLastSeekPos = pos;
            mVideoEnd = false;
            if (null != mDecodeThread) {
                // Clearing mInputEnd and notifying lets the feeding thread resume reading if it
                // parked after the previous end.
                mDecodeThread.mInputEnd = false;
            }
            synchronized (mInputMutex) {
                mInputMutex.notifyAll();
            }
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit seek ");
    }
    
    /**
     * Start the internal decoder. Must call this 
     * before read and decode frames.
     */
    public void start() {
        TUtils.logI(LOG_TAG, DEBUG, "enter start");
        TUtils.check(mDecoder);
        mDecoder.start();
        // A fresh thread is needed on each start, because a Java Thread can be started only once.
        mDecodeThread = new DecodeThread();
        TUtils.logI(LOG_TAG, DEBUG, "exit start");
    }
    
    /**
     * Stop the internal decoder. Usually this will be 
     * called before close.
     */
    public void stop() {
        TUtils.logI(LOG_TAG, DEBUG, "enter stop");
        if (null != mDecodeThread) {
            // The thread checks this under mDecoderMutex and exits; the notify below wakes it if
            // it is parked.
            mDecodeThread.mStopedOuter = true;
            mDecodeThread = null;
        }
        mThreadStarted = false;
        mDecoderPaused = false;
        synchronized (mInputMutex) {
            mInputMutex.notifyAll();
        }
        if (mDecoder != null) {
            synchronized (mDecoderMutex) {
                // Taken under mDecoderMutex so it cannot interleave with a feeding step already in
                // progress.
                mDecoder.stop();
            }
        }
        mDecoderCanFlush = false;
        TUtils.logI(LOG_TAG, DEBUG, "exit stop");
    }
    
    class DecodeThread extends Thread {
        /**
         * Index of a dequeued input buffer not yet queued back, kept across iterations; -1 means
         * none is held.
         */
        public int mInputIndex = -1;
        private volatile boolean mStopedOuter;
        private volatile boolean mInputEnd;
        
        private DecodeThread() {
        }
        
        public void run() {
            TFrameInfo inputFrame = null;
            while (true) {
                if (mDecoderPaused) {
                    synchronized (mInputMutex) {
                        try {
                            mInputMutex.wait();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                synchronized (mDecoderMutex) {
                    if (mStopedOuter) {
                        break;
                    }
                    
                    if (mInputIndex < 0) {
                        // Returns a negative value on the 10 ms timeout, after which the thread
                        // sleeps 5 ms and retries.
                        mInputIndex = mDecoder.dequeueInputBuffer(10000);
                    }
                    if (mInputIndex >= 0) {
                        mDecoderCanFlush = true;
                        // A new object is made after each queued frame because the list keeps a
                        // reference to the old one; otherwise the same one is reused.
                        if (null == inputFrame) {
                            inputFrame = new TFrameInfo();
                        }
                        ByteBuffer inputBuffer = mDecoder.getInputBuffers()[mInputIndex];
                        int status = mInputDelegate.readInputData(inputBuffer, inputFrame);
                        if (status == TInputDelegate.STATUS_NONE) {
                            TUtils.logI(LOG_TAG, DEBUG, "input: " + inputFrame);
                            // The presentation time passed is 0; the frame's stamp is kept only in
                            // the list.
                            mDecoder.queueInputBuffer(mInputIndex, inputFrame.mOffset, inputFrame.mSize, 
                                    0, inputFrame.mFlag);
                            addFrame(inputFrame);
                            inputFrame = null;
                            
                            mInputIndex = -1;
                        } else if (status == TInputDelegate.STATUS_END || status == TInputDelegate.STATUS_ERROR) {
                            // A read error ends the input like the last frame does, so readers
                            // get the end of the video instead of waiting for frames forever.
                            TUtils.logI(LOG_TAG, DEBUG, "input end");
                            // An empty buffer carrying only the end-of-stream flag tells the codec
                            // no more input follows.
                            mDecoder.queueInputBuffer(mInputIndex, 0, 0, 0, TFrameInfo.FLAG_END_STREM);
                            mInputIndex = -1;
                            inputFrame = null;
                            mInputEnd = true;
                        } else if (status == TInputDelegate.STATUS_NOT_READY) {
                            TUtils.logI(LOG_TAG, DEBUG, "input not ready");
                            try {
                                // wait(2) releases mDecoderMutex so flush, seek or stop can
                                // proceed; continue skips the parking and sleep below.
                                mDecoderMutex.wait(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Any other status falls through without queuing, so the buffer
                            // index is kept and the read is tried again.
                            continue;
                        }
                    }
                }
                
                // After input ends, the thread parks until seek or stop notifies it.
                if (mInputEnd || mDecoderPaused) {
                    synchronized (mInputMutex) {
                        try {
                            mInputMutex.wait();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Sleeps 5 ms when no input buffer is held, and 1 ms when one is held.
                try {
                    if (mInputIndex < 0) {
                        Thread.sleep(5);
                    } else {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Creates the SurfaceTexture on its own looper thread, so frame-available callbacks are
     * delivered through this thread's looper.
     */
    class TSTThread extends Thread {
        private int mTexture;

        public TSTThread(int texture) {
            super();
            mTexture = texture;
        }
        
        public void run() {
            Looper.prepare();
            // Stored so that open and close can quit this looper.
            mSTLooper = Looper.myLooper();

            synchronized (mSTMutex) {
                mSurfaceTexture = new SurfaceTexture(mTexture);
                mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        mFrameReady = true;
                    }
                });
                // Wakes open(), which waits on mSTMutex until mSurfaceTexture is set.
                mSTMutex.notifyAll();
            }
            
            // Blocks, dispatching callbacks, until mSTLooper.quit() is called.
            Looper.loop();
        }
    }
}

package com.dw.btve.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Video Encoder class.
 * 
 */
public final class TMediaEncoder {
    
    private static String LOG_TAG = "TMediaEncoder";
    
    public static boolean DEBUG;
    
    private Surface mInputSurface;
    private MediaCodec mEncoder;
    private byte[] mBuffer;
    private boolean mEnded;
    
    public TMediaEncoder() {
        TUtils.logI(LOG_TAG, DEBUG, "media encoder constructor");
    }
    
    /**
     * Close encoder and recycle resources. If this is called, 
     * object should not be used again.
     */
    public void close() {
        TUtils.logI(LOG_TAG, DEBUG, "enter close");
        TUtils.check(mEncoder);
        mEncoder.release();
        mEncoder = null;
        
        if (null != mInputSurface) {
            mInputSurface.release();
            mInputSurface = null;
        }
        TUtils.logI(LOG_TAG, DEBUG, "exit close");
    }
    
    /**
     * @return buffer store encoded data.
     */
    public byte[] getVideoBuffer() {
        return mBuffer;
    }
    
    /**
     * Configure encoder with given configuration.
     * 
     * @throws IOException if any error occurs during creating the encoder.
     * @return the input surface of the configured encoder.
     */
    public Surface open(String mimeType, int width, int height, int gop, int frameRate, 
            int bitRate, int keyFrameInterval, int colorFormat) throws IOException {
        TUtils.check(mimeType);
        mEncoder = TUtils.createCodec(mimeType, false);
        
        TUtils.check(mEncoder);
        TUtils.getCodecInfo(mEncoder);
        
        MediaFormat format = TUtils.createVideoFormat(mimeType, width, height, 
                gop, frameRate, bitRate, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = TUtils.getInputSurface(mEncoder);
        TUtils.check(mInputSurface);
        return mInputSurface;
    }
    
    /**
     * Read a next video frame.
     * 
     * @return video frame information for the obtaining data.
     */
    public TFrameInfo readVideoFrame() {
        TUtils.check(mEncoder);
        if (mEnded) {
            TUtils.logI(LOG_TAG, DEBUG, "encoder already end");
            return TFrameInfo.endInfo();
        }
        
        int outputIndex;
        int i = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            outputIndex = mEncoder.dequeueOutputBuffer(info, 10000);
            if (outputIndex < 0) {
                try {
                    // Gives up after 10 tries of up to 10 ms each plus a 2 ms sleep (about 120 ms)
                    // and returns not ready.
                    if (10 == (++i)) {
                        TUtils.logI(LOG_TAG, DEBUG, "encoder not ready");
                        return TFrameInfo.notReadyInfo();
                    }
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return TFrameInfo.notReadyInfo();
                }
            } else {
                break;
            }
        }
        ByteBuffer outputBuffer = mEncoder.getOutputBuffers()[outputIndex];
        // The buffer only grows, so after a large frame its length can be greater than the current
        // frame's size.
        if (null == mBuffer || mBuffer.length < outputBuffer.capacity()) {
            mBuffer = new byte[outputBuffer.capacity()];
        }
        // Copies the valid data to the same offset in the array; the offset is reported to the
        // caller.
        outputBuffer.limit(info.offset + info.size);
        outputBuffer.position(info.offset);
        outputBuffer.get(mBuffer, info.offset, info.size);
        mEncoder.releaseOutputBuffer(outputIndex, false);
        
        TFrameInfo frameInfo;
        if ((info.flags & TFrameInfo.FLAG_CODEC_CONFIG) == TFrameInfo.FLAG_CODEC_CONFIG) {
            // Codec config data, such as parameter sets, is reported apart from frames so a muxer
            // can use it.
            frameInfo = TFrameInfo.configInfo(info.size);
            frameInfo.mOffset = info.offset;
        } else if ((info.flags & TFrameInfo.FLAG_END_STREM) == TFrameInfo.FLAG_END_STREM) {
            frameInfo = TFrameInfo.endInfo();
            mEnded = true;
            TUtils.logI(LOG_TAG, DEBUG, "encoder end");
        } else {
            frameInfo = TFrameInfo.mutableInfo();
            if ((info.flags & TFrameInfo.FLAG_SYNC_FRAME) == TFrameInfo.FLAG_SYNC_FRAME) {
                frameInfo.mFlag = TFrameInfo.FLAG_SYNC_FRAME;
            } else {
                // Only the key frame bit is kept from the codec's flags.
                frameInfo.mFlag = 0x0;
            }
            frameInfo.mSize = info.size;
            frameInfo.mOffset = info.offset;
        }
        TUtils.logI(LOG_TAG, DEBUG, "out: " + frameInfo);
        return frameInfo;
    }
    
    /**
     * Once the last frame fed into encoder, must call this to tell encoder 
     * no more frames could be fed. Note, this should not be called frequently.
     */
    public void signalInputEnd() {
        TUtils.logI(LOG_TAG, DEBUG, "enter signalInputEnd");
        TUtils.check(mEncoder);
        TUtils.signalInputEnd(mEncoder);
        TUtils.logI(LOG_TAG, DEBUG, "exit signalInputEnd");
    }
    
    /**
     * Start the internal encoder. Must call this 
     * before read encoded frames.
     */
    public void start() {
        TUtils.logI(LOG_TAG, DEBUG, "enter start");
        TUtils.check(mEncoder);
        mEncoder.start();
        TUtils.logI(LOG_TAG, DEBUG, "exit start");
    }
    
    /**
     * Stop the internal encoder. Usually this will be 
     * called before close.
     */
    public void stop() {
        TUtils.logI(LOG_TAG, DEBUG, "enter stop");
        TUtils.check(mEncoder);
        mEncoder.stop();
        TUtils.logI(LOG_TAG, DEBUG, "exit stop");
    }
}

package com.dw.btve.mediacodec;

import java.nio.ByteBuffer;

/**
 * Interface of input delegate.
 * 
 */
public interface TInputDelegate {
    /**
     * Every status other than STATUS_NONE is negative, so a caller can test for success with
     * "status == STATUS_NONE" or "status >= 0".
     */
    public static final int STATUS_NOT_READY = -1;
    public static final int STATUS_END = -2;
    public static final int STATUS_ERROR = -3;
    
    public static final int STATUS_NONE = 0;
    
    /**
     * Interface of read input data. This method will be called ceaselessly by decoder 
     * thread during decode frame. About returned value: 1) if the next frame 
     * is ready, means buffer provided is set and frame info provided is set as right,
     * returned value should be STATUS_NONE and the frame info will be fed into decoder 
     * directly; 2) if the next frame is not ready, the corresponding returned value should 
     * be STATUS_NOT_READY and the frame info will be ignored; 3) if the last frame has
     * already been provided, the corresponding returned value should be STATUS_END and
     * the frame info will be ignored; 4) other case, such as frame read error, the 
     * corresponding returned value might be STATUS_ERROR and the frame info will be ignored.
     * 
     * @param buffer is the Java ByteBuffer object which internal byte buffer should be set 
     * in case 1 and ignored in other cases.
     * @param info is the TFrameInfo object which internal data should be set in case 1 and 
     * ignored in other cases.
     * @return see about descriptions.
     */
    public int readInputData(ByteBuffer buffer, TFrameInfo info);
}

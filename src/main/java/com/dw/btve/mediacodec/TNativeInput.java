package com.dw.btve.mediacodec;

import java.nio.ByteBuffer;

/**
 * A Implementation of TInputDelegate. This provides native layer 
 * a method to read audio/video frame.
 * 
 */
public final class TNativeInput implements TInputDelegate {
    public TNativeInput() {
        super();
    }

    private long mNativeHandle;
    
    native int nativeReadInput(long handle, ByteBuffer buffer, TFrameInfo info);
    
    @Override
    public int readInputData(ByteBuffer buffer, TFrameInfo info) {
        // check takes a condition that is true on failure, so this stops when no native handle has
        // been set.
        TUtils.check(0l == mNativeHandle, "Native Input not init!!!");
        TUtils.check(buffer);
        TUtils.check(info);
        return nativeReadInput(mNativeHandle, buffer, info);
    }
}

/*
 * Holds the output rectangle and the window target (a Surface, SurfaceTexture or similar) for
 * display, and owns a TOpenGL instance that createEGL creates lazily. After createEGL or resume,
 * the context, display, surface and config objects are copied from the TOpenGL into fields, so
 * they can be read without going through it. suspend releases the EGL surface and clears the
 * holder, resume binds a new window, and destroyEGL tears everything down. Instances come only
 * from newInstance.
 */
package com.dw.btve.common;

public final class TDisplayContext {
    TRect 				mFrameOutputRect;
    Object  			mHolder;					// Surface, SurfaceTexture...
    TOpenGL	 			mOpenGL;
    Object				mEglCtx, mEglDpy, mEglSur, mEglCfg;

    private TDisplayContext() {

    }

    /**
     * Refreshes the cached copies from the TOpenGL; with no TOpenGL the old cached values stay as
     * they are.
     */
    private void get4Components() {
        if (mOpenGL != null) {
            mEglCtx = mOpenGL.getContext();
            mEglDpy = mOpenGL.getDisplay();
            mEglSur = mOpenGL.getSurface();
            mEglCfg = mOpenGL.getConfig();
        }
    }

    public static TDisplayContext newInstance(TRect pFrameOutputRect, Object pHolder) throws TException {
        // A null rectangle is refused here so that getWidth and getHeight can dereference
        // mFrameOutputRect without checks.
        if (pFrameOutputRect == null) throw TException.invalidParamException();
        TDisplayContext ctx = new TDisplayContext();
        ctx.mFrameOutputRect = pFrameOutputRect;
        ctx.mHolder = pHolder;

        return ctx;
    }

    /**
     * Only the first successful call creates EGL; later calls just refresh the cached EGL objects.
     * A failed setup is torn down, so the next call tries again.
     */
    void createEGL(Object Win) {
        if (mOpenGL == null) {
            mOpenGL = TOpenGL.getIntance();
            if (!mOpenGL.initOpenGL(Win, null)) {
                destroyEGL();
            }
        }

        get4Components();
    }

    void destroyEGL() {
        if (mOpenGL != null) {
            mOpenGL.unInitOpenGL();
            mOpenGL = null;
        }
    }

    public int getHeight() {
        return mFrameOutputRect.getHeight();
    }

    public Object getHolder() {
        return mHolder;
    }

    public int getWidth() {
        return mFrameOutputRect.getWidth();
    }

    /**
     * The holder is replaced even when no TOpenGL exists, and then the cached EGL objects are
     * refreshed to the resumed surface.
     */
    void resume(Object Win) {
        if (mOpenGL != null) {
            mOpenGL.resumeOpenGL(Win);
        }
        mHolder = Win;

        get4Components();
    }

    public void setHolder(Object pHolder) {
        mHolder = pHolder;
    }

    void suspend() {
        if (mOpenGL != null) {
            mOpenGL.suspendOpenGL();
        }
        mHolder = null;
    }
}

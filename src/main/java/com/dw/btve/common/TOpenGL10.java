/*
 * Implements TOpenGL on the javax.microedition.khronos EGL10 API, called directly. initOpenGL runs
 * display lookup, eglInitialize, config choice, context creation, window surface creation and
 * make-current in that order. It stops at the first failure and keeps the fields set so far, which
 * unInitOpenGL releases. The get*Handle methods read a named public field of the platform's EGL
 * implementation classes by reflection and give null when the class or field cannot be found.
 */
package com.dw.btve.common;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class TOpenGL10 extends TOpenGL {
	private final static String EGLCONFIG = "com.google.android.gles_jni.EGLConfigImpl";
	private final static String EGLCONTEXT = "com.google.android.gles_jni.EGLContextImpl";
	private final static String EGLDISPLAY = "com.google.android.gles_jni.EGLDisplayImpl";
	private final static String EGLSURFACE = "com.google.android.gles_jni.EGLSurfaceImpl";

	private EGL10 mEGL;

	private Object getObjectHandle(Class cls, Object obj, String name) {
		Object handle = null;
		try {
			handle = getFieldValue(cls, obj, name);
		} catch (Exception e) {
			e.printStackTrace();
			handle = null;
		}

		return handle;
	}

	public Object createEGLSurface(Object Win) {
		// EGL_NO_SURFACE is turned into null so that callers test for failure the same way in both
		// subclasses.
		EGLSurface surface = mEGL.eglCreateWindowSurface((EGLDisplay) mDisplay, (EGLConfig) mConfig, Win, null);
		if (surface == EGL10.EGL_NO_SURFACE) {
			return null;
		}
		return surface;
	}

	public void destroyEGLSurface(Object surface) {
		mEGL.eglDestroySurface((EGLDisplay) mDisplay, (EGLSurface) surface);
	}

	public Object getConfigHandle(Object config) {
		return getObjectHandle(findClass(EGLCONFIG), config, "mEGLConfig");
	}

	public Object getContextHandle(Object ctx) {
		return getObjectHandle(findClass(EGLCONTEXT), ctx, "mEGLContext");
	}

	public Object getDisplayHandle(Object dpy) {
		return getObjectHandle(findClass(EGLDISPLAY), dpy, "mEGLDisplay");
	}

	public Object getSurfaceHandle(Object surface) {
		return getObjectHandle(findClass(EGLSURFACE), surface, "mEGLSurface");
	}

	public boolean initOpenGL(Object Win, int[] attrs) {
		// Only these three window types are accepted; anything else fails before any EGL state is
		// touched.
		if (!(Win instanceof Surface) && !(Win instanceof SurfaceHolder) && !(Win instanceof SurfaceTexture)) {
			System.err.println("failed to init opengl: surface param is invalid!");
			return false;
		}

		mEGL = (EGL10) EGLContext.getEGL();
		mDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// Receives the EGL major and minor version from eglInitialize.
		int[] v = new int[2];

		boolean rval = mEGL.eglInitialize((EGLDisplay) mDisplay, v);
		if (!rval) return rval;

		// Asks for a 16-bit depth buffer, and only the first matching config, configs[0], is kept.
		int[] configAttrs = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];

		rval = mEGL.eglChooseConfig((EGLDisplay) mDisplay, configAttrs, configs, 1, numConfigs);
		if (!rval) return rval;

		mConfig = configs[0];

		// Passing EGL_NO_CONTEXT as the share context means this context shares no objects with
		// another.
		mContext = mEGL.eglCreateContext((EGLDisplay) mDisplay, (EGLConfig) mConfig, EGL10.EGL_NO_CONTEXT, new int[] { 0x3098, 2, EGL10.EGL_NONE });
		if (mContext == EGL10.EGL_NO_CONTEXT) return false;

		mSurface = createEGLSurface(Win);
		if (mSurface == null) return false;
		rval = makeEGLSurfaceCurrent(mSurface);

		// mSuspend is cleared only when every step has succeeded.
		if (rval) {
			mSuspend = false;
		}
		return rval;
	}

	public boolean makeEGLSurfaceCurrent(Object surface) {
		// mCurSurf is recorded before the call, so it names this surface whatever eglMakeCurrent
		// returns.
		mCurSurf = surface;
		return mEGL.eglMakeCurrent((EGLDisplay) mDisplay, (EGLSurface) surface, (EGLSurface) surface, (EGLContext) mContext);
	}

	public boolean resumeOpenGL(Object Win) {
		// Resume is allowed only after a suspend; while running it returns false and leaves the
		// current surface alone.
		if (!mSuspend) return false;

		if (!(Win instanceof Surface) && !(Win instanceof SurfaceHolder) && !(Win instanceof SurfaceTexture)) {
			System.err.println("failed to resume opengl: surface param is invalid!");
			return false;
		}

		mSurface = createEGLSurface(Win);
		if (mSurface == null) return false;
		makeEGLSurfaceCurrent(mSurface);

		mSuspend = false;
		return true;
	}

	public boolean suspendOpenGL() {
		if (mSuspend) return false;

		// Unbinds the context from this thread before the surface is destroyed; the context and
		// display stay for resume.
		mEGL.eglMakeCurrent((EGLDisplay) mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		mCurSurf = null;

		destroyEGLSurface(mSurface);
		mSurface = null;

		mSuspend = true;
		return true;
	}

	public void unInitOpenGL() {
		// Returns at once when initOpenGL never got as far as fetching the EGL object.
		if (mEGL == null) return;
		mEGL.eglMakeCurrent((EGLDisplay) mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		if (mSurface != null) {
			destroyEGLSurface(mSurface);
			mSurface = null;
		}

		// Release runs in reverse order of creation: surface, then context, then display
		// termination.
		if (mContext != null && mDisplay != null) {
			mEGL.eglDestroyContext((EGLDisplay) mDisplay, (EGLContext) mContext);
			mContext = null;
		}

		if (mDisplay != null) {
			mEGL.eglTerminate((EGLDisplay) mDisplay);
			mDisplay = null;
		}
	}
}

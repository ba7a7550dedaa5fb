/*
 * Implements TOpenGL on android.opengl.EGL14, reaching every EGL14 method, constant and class
 * through reflection by name. Each operation looks up the classes with findClass, resolves the
 * method by its exact parameter types, and returns false or null when a lookup fails. initOpenGL
 * chains getEGLDisplay, initEGL, chooseEGLConfig and createEGLContext, then creates and binds the
 * window surface. Each step uses the fields the earlier steps set, mDisplay, then mConfig, then
 * mContext. Handles are read through the public getHandle method of the EGL objects.
 */
package com.dw.btve.common;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

final class TOpenGL14 extends TOpenGL {
	private final static String EGL14 = "android.opengl.EGL14";
	private final static String EGLCONFIG = "android.opengl.EGLConfig";
	private final static String EGLCONTEXT = "android.opengl.EGLContext";
	private final static String EGLDISPLAY = "android.opengl.EGLDisplay";
	private final static String EGLSURFACE = "android.opengl.EGLSurface";

	/**
	 * Attribute key written into the config list as it stands rather than read from EGL14.
	 */
	private final static int EGL_RECORDABLE_ANDROID = 0x3142;

	private boolean chooseEGLConfig() {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class cfg = getConfigClass();

		if (egl == null || dpy == null || cfg == null) return false;
		// The array parameter type is built with Array.newInstance, so the lookup matches an
		// EGLConfig array without naming that class at compile time.
		Method method = getStaticMethod(egl, "eglChooseConfig", dpy, int[].class, int.class, Array.newInstance(cfg, 1).getClass(), int.class, int.class, int[].class, int.class);
		if (method == null) return false;

		// Requests 8 bits each for red, green and blue, a 16-bit depth buffer, OpenGL ES 2
		// rendering and a recordable surface, ending with EGL_NONE.
		int[] configAttrs = { (Integer) getStaticFieldValue(egl, "EGL_RED_SIZE"), 8, (Integer) getStaticFieldValue(egl, "EGL_GREEN_SIZE"), 8,
				(Integer) getStaticFieldValue(egl, "EGL_BLUE_SIZE"), 8, (Integer) getStaticFieldValue(egl, "EGL_DEPTH_SIZE"), 16, (Integer) getStaticFieldValue(egl, "EGL_RENDERABLE_TYPE"),
				(Integer) getStaticFieldValue(egl, "EGL_OPENGL_ES2_BIT"), EGL_RECORDABLE_ANDROID, 1, (Integer) getStaticFieldValue(egl, "EGL_NONE") };

		int[] numConfigs = new int[1];

		Object configs = Array.newInstance(cfg, 1);
		// Arguments follow the resolved signature: offset 0 into each array, and a capacity of 1,
		// the length of configs.
		Object rval = invokeStaticMethod(method, mDisplay, configAttrs, 0, configs, 0, Array.getLength(configs), numConfigs, 0);

		// A null rval means the reflective call failed; success also needs a non-null first
		// config, so zero matches give false.
		if (rval != null && (Boolean) rval) {
			mConfig = Array.get(configs, 0);
			return mConfig != null;
		} else {
			return false;
		}
	}

	private boolean createEGLContext() {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class cfg = getConfigClass();
		Class ctx = getContextClass();

		if (egl == null || dpy == null || cfg == null || ctx == null) return false;
		Method method = getStaticMethod(egl, "eglCreateContext", dpy, cfg, ctx, int[].class, int.class);
		if (method == null) return false;

		// Asks for client version 2, matching the ES 2 renderable type chosen in chooseEGLConfig.
		int[] contextAttrs = { (Integer) getStaticFieldValue(egl, "EGL_CONTEXT_CLIENT_VERSION"), 2, (Integer) getStaticFieldValue(egl, "EGL_NONE") };

		// EGL_NO_CONTEXT as the share context means no objects are shared with another context.
		mContext = invokeStaticMethod(method, mDisplay, mConfig, getStaticFieldValue(egl, "EGL_NO_CONTEXT"), contextAttrs, 0);

		return mContext != null;
	}

	/**
	 * mContext is cleared even when eglDestroyContext cannot be resolved, so a second call does
	 * nothing.
	 */
	private void destroyEGLContext() {
		if (mContext == null) return;

		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class ctx = getContextClass();

		Method method = getStaticMethod(egl, "eglDestroyContext", dpy, ctx);
		if (method != null) {
			invokeStaticMethod(method, mDisplay, mContext);
		}
		mContext = null;
	}

	private Class getConfigClass() {
		return findClass(EGLCONFIG);
	}

	private Class getContextClass() {
		return findClass(EGLCONTEXT);
	}

	private Class getDisplayClass() {
		return findClass(EGLDISPLAY);
	}

	private Class getEGLClass() {
		return findClass(EGL14);
	}

	private boolean getEGLDisplay() {
		Class egl = getEGLClass();
		if (null == egl) return false;

		Method method = getStaticMethod(egl, "eglGetDisplay", int.class);
		if (method == null) return false;

		// The default-display constant is read from EGL14 and unboxed to the int that
		// eglGetDisplay takes.
		mDisplay = invokeStaticMethod(method, (Integer) getStaticFieldValue(egl, "EGL_DEFAULT_DISPLAY"));

		return getStaticFieldValue(egl, "EGL_NO_DISPLAY") != mDisplay;
	}

	/**
	 * A null object or a missing getHandle method gives null after the trace is printed.
	 */
	private Object getObjectHandle(Class c, Object obj) {
		Object rval = null;
		try {
			Method m = c.getMethod("getHandle");
			rval = m.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
			rval = null;
		}

		return rval;
	}

	private Class getSurfaceClass() {
		return findClass(EGLSURFACE);
	}

	private boolean initEGL() {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();

		if (egl == null || dpy == null) return false;
		Method method = getStaticMethod(egl, "eglInitialize", dpy, int[].class, int.class, int[].class, int.class);
		if (method == null) return false;

		int[] v = new int[2];

		// The major and minor version go into v[0] and v[1] through offsets 0 and 1.
		Object rval = invokeStaticMethod(method, mDisplay, v, 0, v, 1);
		if (rval != null && (Boolean) rval == true)
			return true;
		else
			return false;
	}

	/**
	 * Unbinds surface and context from the calling thread; once the method is resolved, mCurSurf
	 * is cleared whatever the call returns.
	 */
	private void makeEGLCurrentNo() {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class sur = getSurfaceClass();
		Class ctx = getContextClass();

		if (egl == null || dpy == null || sur == null || ctx == null) return;
		Method method = getStaticMethod(egl, "eglMakeCurrent", dpy, sur, sur, ctx);
		if (method == null) return;

		invokeStaticMethod(method, mDisplay, getStaticFieldValue(egl, "EGL_NO_SURFACE"), getStaticFieldValue(egl, "EGL_NO_SURFACE"), getStaticFieldValue(egl, "EGL_NO_CONTEXT"));
		mCurSurf = null;
	}

	public Object createEGLSurface(Object Win) {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class cfg = getConfigClass();
		Class sur = getSurfaceClass();

		if (egl == null || dpy == null || cfg == null || sur == null) return null;
		// The window parameter is typed Object, so a Surface, SurfaceHolder or SurfaceTexture is
		// passed unchanged.
		Method method = getStaticMethod(egl, "eglCreateWindowSurface", dpy, cfg, Object.class, int[].class, int.class);
		if (method == null) return null;

		// Empty attribute list holding only the terminating EGL_NONE.
		int[] attrs = { (Integer) getStaticFieldValue(egl, "EGL_NONE") };

		return invokeStaticMethod(method, mDisplay, mConfig, Win, attrs, 0);
	}

	public void destroyEGLSurface(Object surface) {
		// A failed class lookup ends as a null method, because getStaticMethod catches every
		// exception.
		Method method = getStaticMethod(getEGLClass(), "eglDestroySurface", getDisplayClass(), getSurfaceClass());
		if (method != null) {
			invokeStaticMethod(method, mDisplay, surface);
		}
	}

	public Object getConfigHandle(Object config) {
		return getObjectHandle(findClass(EGLCONFIG), config);
	}

	public Object getContextHandle(Object ctx) {
		return getObjectHandle(findClass(EGLCONTEXT), ctx);
	}

	public Object getDisplayHandle(Object dpy) {
		return getObjectHandle(findClass(EGLDISPLAY), dpy);
	}

	public Object getSurfaceHandle(Object surface) {
		return getObjectHandle(findClass(EGLSURFACE), surface);
	}

	/**
	 * attrs is not read; the config attributes are fixed in chooseEGLConfig.
	 */
	public boolean initOpenGL(Object Win, int[] attrs) {
		if (!(Win instanceof Surface) && !(Win instanceof SurfaceHolder) && !(Win instanceof SurfaceTexture)) {
			System.err.println("failed to init opengl: surface param is invalid!");
			return false;
		}

		if (!getEGLDisplay()) return false;
		if (!initEGL()) return false;
		if (!chooseEGLConfig()) return false;
		if (!createEGLContext()) return false;

		mSurface = createEGLSurface(Win);
		if (mSurface == null) {
			System.err.println("failed to create egl surface");
			return false;
		}
		// mSuspend is cleared only once the new surface is current.
		if (makeEGLSurfaceCurrent(mSurface)) {
			mSuspend = false;
			return true;
		} else {
			System.err.println("failed to make current surface");
			return false;
		}
	}

	public boolean makeEGLSurfaceCurrent(Object surface) {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class sur = getSurfaceClass();
		Class ctx = getContextClass();

		if (egl == null || dpy == null || sur == null || ctx == null) return false;
		Method method = getStaticMethod(egl, "eglMakeCurrent", dpy, sur, sur, ctx);
		if (method == null) return false;

		// The window surface serves as both draw and read surface.
		Object rval = invokeStaticMethod(method, mDisplay, surface, surface, mContext);

		// mCurSurf changes only on success, so a failed bind keeps the previous value.
		if (rval != null && (Boolean) rval == true) {
			mCurSurf = surface;
			return true;
		} else {
			return false;
		}
	}

	public boolean resumeOpenGL(Object Win) {
		// Only a suspended instance can resume; a second resume returns false.
		if (!mSuspend) return false;

		if (!(Win instanceof Surface) && !(Win instanceof SurfaceHolder) && !(Win instanceof SurfaceTexture)) {
			System.err.println("failed to resume opengl: surface param is invalid!");
			return false;
		}

		mSurface = createEGLSurface(Win);
		if (mSurface == null) {
			System.err.println("failed to resume opengl: create egl surface failed!");
			return false;
		}
		if (makeEGLSurfaceCurrent(mSurface)) {
			mSuspend = false;
			System.out.println("resume opengl succ.");
			return true;
		} else {
			System.err.println("failed to resume opengl: make current failed!");
			return false;
		}
	}

	public boolean suspendOpenGL() {
		// A second suspend returns false without touching EGL.
		if (mSuspend) return false;

		// The surface is unbound before it is destroyed; the context and display are kept so that
		// resumeOpenGL can bind a new surface.
		makeEGLCurrentNo();
		destroyEGLSurface(mSurface);
		mSurface = null;

		mSuspend = true;
		System.out.println("suspend opengl succ.");
		return true;
	}

	/**
	 * Unbinds first, then the surface and context steps each skip when their field is already
	 * null.
	 */
	public void unInitOpenGL() {
		makeEGLCurrentNo();
		if (mSurface != null) {
			destroyEGLSurface(mSurface);
			mSurface = null;
		}

		destroyEGLContext();

		if (mDisplay != null) {
			Method method = getStaticMethod(getEGLClass(), "eglTerminate", getDisplayClass());
			if (method != null) {
				invokeStaticMethod(method, mDisplay);
			}
		}
	}
}

/*
 * Abstract EGL setup for Android, with reflection helpers for subclasses. getIntance picks the
 * EGL14 subclass from API 18 (Jelly Bean MR2) up and the EGL10 one below, and callers then use
 * only this interface. Subclasses fill the shared fields mDisplay, mConfig, mContext and mSurface
 * in initOpenGL, and mSuspend records whether suspendOpenGL has released the surface. The helpers
 * catch every exception, print it and return null, so subclasses test for null instead of
 * catching. The expected order is initOpenGL, any number of suspendOpenGL and resumeOpenGL pairs,
 * then unInitOpenGL.
 */
package com.dw.btve.common;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class TOpenGL {
	protected Object 	mContext;
	protected Object	mDisplay;
	protected Object	mSurface;
	/**
	 * Surface last made current and returned by getSurface; unlike mSurface it is cleared whenever
	 * nothing is bound.
	 */
	protected Object	mCurSurf;
	protected Object	mConfig;
	protected boolean	mSuspend;

	/**
	 * Builds a new instance on each call; nothing is shared between calls.
	 */
	public static TOpenGL getIntance() {
		TOpenGL gl;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			gl = new TOpenGL14();
		} else {
			gl = new TOpenGL10();
		}
		return gl;
	}

	public abstract Object createEGLSurface(Object Win);

	public abstract void destroyEGLSurface(Object surface);

	/**
	 * An unknown class name gives null after the trace is printed.
	 */
	protected Class findClass(String cls) {
		Class c = null;
		try {
			c = Class.forName(cls);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return c;
	}

	public Object getConfig() {
		return mConfig;
	}

	public abstract Object getConfigHandle(Object config);

	public Object getContext() {
		return mContext;
	}

	public abstract Object getContextHandle(Object ctx);

	public Object getDisplay() {
		return mDisplay;
	}

	public abstract Object getDisplayHandle(Object dpy);

	protected Object getFieldValue(Class c, Object obj, String name) {
		Object rval = null;
		try {
			Field f = c.getField(name);
			rval = f.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
			rval = null;
		}

		return rval;
	}

	protected Object getStaticFieldValue(Class c, String name) {
		Object rval = null;
		try {
			Field f = c.getField(name);
			rval = f.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rval;
	}

	/**
	 * Finds any public method; it is called as static only because invokeStaticMethod passes a
	 * null receiver.
	 */
	protected Method getStaticMethod(Class c, String name, Class... paramTypes) {
		Method method = null;
		try {
			method = c.getMethod(name, paramTypes);
		} catch (Exception e) {
			e.printStackTrace();
			method = null;
		}
		return method;
	}

	public Object getSurface() {
		return mCurSurf;
	}

	public abstract Object getSurfaceHandle(Object surface);

	public abstract boolean initOpenGL(Object Win, int[] attrs);

	/**
	 * A null method, a failed call and a void method all give null, so callers cannot tell them
	 * apart.
	 */
	protected Object invokeStaticMethod(Method method, Object... args) {
		Object rval = null;
		if (method == null) return rval;
		try {
			rval = method.invoke(null, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rval;
	}

	public abstract boolean makeEGLSurfaceCurrent(Object surface);

	public abstract boolean resumeOpenGL(Object Win);

	public abstract boolean suspendOpenGL();

	public abstract void unInitOpenGL();
}

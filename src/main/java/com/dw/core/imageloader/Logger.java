/*
 * Wraps android.util.Log so all output from the library can be switched off in one place.
 * Overloads without a tag use "SimpleImageLoader".
 */
package com.dw.core.imageloader;

import android.util.Log;

public class Logger {
	/**
	 * Set through SimpleImageLoader.logger and read on every call, so a change takes effect
	 * immediately.
	 */
	public static boolean LOG_ENABLE = true;

	public static void d(String message) {
		d("SimpleImageLoader", message);
	}

	public static void d(String tag, String message) {
		if(LOG_ENABLE) {
			Log.d(tag, message);
		}
	}
	
	public static void i(String message) {
		i("SimpleImageLoader", message);
	}

	public static void i(String tag, String message) {
		if(LOG_ENABLE) {
			Log.i(tag, message);
		}
	}
	
	public static void w(String message) {
		w("SimpleImageLoader", message);
	}

	public static void w(String tag, String message) {
		if(LOG_ENABLE) {
			Log.w(tag, message);
		}
	}
	
	public static void w(Throwable t) {
		w("SimpleImageLoader", t);
	}

	public static void w(String tag, Throwable t) {
		if(LOG_ENABLE) {
			Log.w(tag, t);
		}
	}
	
	public static void e(String message) {
		e("SimpleImageLoader", message);
	}

	public static void e(String tag, String message) {
		if(LOG_ENABLE) {
			Log.e(tag, message);
		}
	}
	
	public static void e(String message, Throwable t) {
		e("SimpleImageLoader", message, t);
	}

	public static void e(String tag, String message, Throwable t) {
		if(LOG_ENABLE) {
			Log.e(tag, message, t);
		}
	}

}

/*
 * Carries error messages for native-handle and parameter failures; the constructors are
 * package-private, so outside code gets instances only through the static factories.
 */
package com.dw.btve.common;

public class TException extends Exception {
	TException () {
		super ();
	}

	/**
	 * The code is printed in hexadecimal, e.g. 0x80002 gives "process exception with error code:
	 * 0x80002!!!".
	 */
	TException (int pErrCode) {
		this("process exception with error code: 0x" + Integer.toHexString(pErrCode) + "!!!");
	}

	TException (String err) {
		super (err);
	}

	public static TException exception() {
		return new TException();
	}

	public static TException exception(int pErrCode) {
		return new TException(pErrCode);
	}

	public static TException exception(String err) {
		return new TException(err);
	}

	public static TException initException() {
		return TException.exception("native handle init exception!!!");
	}

	public static TException invalidParamException() {
		return TException.exception("invalid param!!!");
	}

	public static TException notInitException() {
		return TException.exception("native handle not init!!!");
	}

	public static TException reInitException() {
		return TException.exception("native handle already inited!!!");
	}
}

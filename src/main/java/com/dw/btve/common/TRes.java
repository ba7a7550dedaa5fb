/*
 * Integer result codes shared with callers; SUCC is zero.
 */
package com.dw.btve.common;

public class TRes {
	//-- res code
	public final static int SUCC = 0x0000000;
	public final static int NO_MOR = 0x00080002;
}

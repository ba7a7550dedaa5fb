/*
 * Checked exception; building it with a message also evicts half of the shared bitmap cache, which
 * the no-argument constructor does not do.
 */
package com.dw.core.imageloader;

public class OutOfMemoryException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public OutOfMemoryException() {
		
	}
	
	public OutOfMemoryException(String message) {
		super(message);
		
		ImageCacheMgr.getInstance().releaseHalfCache();
	}
}

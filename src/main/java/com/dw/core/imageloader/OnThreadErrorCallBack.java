/*
 * Listener stored by SimpleImageLoader.setOnThreadErrorCallBack that receives a Throwable.
 */
package com.dw.core.imageloader;

public interface OnThreadErrorCallBack {
	public void onThreadExceptionOccur(Throwable throwable);
}

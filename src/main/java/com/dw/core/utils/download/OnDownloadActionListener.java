/*
 * Process-wide hooks; the value onStart returns comes back as the tag in onError and onResult.
 */
package com.dw.core.utils.download;

public interface OnDownloadActionListener {
    public Object onStart(String url, String method);
    public void onError(Object tag, String url, String message);
    public void onResult(Object tag, long bytes, String method, int status, int code);
}

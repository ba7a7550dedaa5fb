/*
 * Per-download callbacks for byte progress, the final status with an optional Bitmap, and failure
 * text.
 */
package com.dw.core.utils.download;

import android.graphics.Bitmap;

public interface OnDownloadListener {
    void onProgress(String targetFile, int process, int max);
    void onDownload(int status, boolean decodeToBitmap, Bitmap bitmap, String targetFile);
    void onError(String message, String throwable);
}

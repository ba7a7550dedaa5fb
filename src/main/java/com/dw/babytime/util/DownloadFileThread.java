/*
 * Saves a url's response body to a file by filling in DownloadThread's hooks. isPrepared checks
 * the inputs, preData creates the folder and picks the temp path, parseData streams into the temp
 * file, and postData moves it into place and can decode it. The inherited mStatus carries the
 * outcome: onError maps 100 to -1 or 200, recycle deletes the partial file for any non-zero
 * status, and downloadNotify reports that status to the listener.
 */
package com.dw.babytime.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a url into a file on its own thread, reporting progress and the result (and, when
 * asked, the downloaded picture as a bitmap) to the listener. The file is written to a ".tmp"
 * beside the target and renamed when complete.
 */
public class DownloadFileThread extends DownloadThread {

    public interface OnDownloadListener {
        /**
         * resultCode 0 on success, otherwise the DownloadThread status code.
         */
        void onDownload(int resultCode, Bitmap bitmap, String url, String path);

        void onProgress(String url, String path, int progress, int total);
    }

    private final String mFilePath;
    private final boolean mUseBitmap;
    private final OnDownloadListener mListener;
    /**
     * Volatile so that a cancel from another thread is seen by the copy loop at its next chunk.
     */
    private volatile boolean mCancelled;
    private File mTempFile;
    private Bitmap mBitmap;

    public DownloadFileThread(String url, String filePath, boolean useBitmap, OnDownloadListener listener) {
        super(url);
        mFilePath = filePath;
        mUseBitmap = useBitmap;
        mListener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        mCancelled = true;
    }

    @Override
    protected boolean isPrepared() {
        // A missing url or path sets status 102, and that is the code the listener receives.
        if (mUrl == null || mFilePath == null) {
            mStatus = 102;
            return false;
        }
        return true;
    }

    @Override
    protected boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean preData() {
        File target = new File(mFilePath);
        File dir = target.getParentFile();
        // mkdirs also returns false when another thread created the folder first, so the second
        // exists() check keeps that case from failing.
        if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
            return false;
        }
        // The temp file sits beside the target, so the rename in postData stays inside one folder.
        mTempFile = new File(mFilePath + ".tmp");
        return true;
    }

    @Override
    protected boolean parseData(InputStream is) throws IOException {
        // Relies on preData having set mTempFile. FileOutputStream truncates a temp file left by
        // an earlier attempt.
        FileOutputStream out = new FileOutputStream(mTempFile);
        try {
            byte[] buffer = new byte[DOWNLOAD_MAX_BUFFER_SIZE * 8];
            int read;
            int done = 0;
            while ((read = is.read(buffer)) != -1) {
                // Checked once per chunk; returning false leaves the partial temp file for recycle
                // to delete.
                if (mCancelled) {
                    return false;
                }
                out.write(buffer, 0, read);
                done += read;
                if (mListener != null) {
                    // Progress is the byte count so far; the total comes from the base class's
                    // mTotalSize.
                    mListener.onProgress(mUrl, mFilePath, done, mTotalSize);
                }
            }
            out.flush();
        } finally {
            out.close();
        }
        return true;
    }

    @Override
    protected boolean postData() {
        File target = new File(mFilePath);
        // renameTo can fail onto an existing file, so the old target is removed first.
        if (target.exists()) {
            target.delete();
        }
        if (!mTempFile.renameTo(target)) {
            return false;
        }
        if (mUseBitmap) {
            // Running out of memory here leaves mBitmap null, but the download still counts as
            // successful.
            try {
                mBitmap = BitmapFactory.decodeFile(mFilePath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onError(String url, String msg) {
        BTLog.e("DownloadFileThread", url + " : " + msg);
        if (mStatus == 100) {
            // a hook failed or the download was cancelled
            mStatus = mCancelled ? -1 : 200;
        }
    }

    @Override
    protected void recycle() {
        // Only a failed or cancelled run deletes the temp file; after success it has already been
        // renamed away.
        if (mStatus != 0 && mTempFile != null && mTempFile.exists()) {
            mTempFile.delete();
        }
    }

    @Override
    protected void downloadNotify() {
        if (mListener != null) {
            // The bitmap is null unless useBitmap was set and decoding succeeded.
            mListener.onDownload(mStatus, mBitmap, mUrl, mFilePath);
        }
    }
}

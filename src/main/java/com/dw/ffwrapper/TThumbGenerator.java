/*
 * Produces thumbnails of a video at chosen times. init opens the native decoder and fixes the
 * output size, and generateThumbAsynchronouslyForTimes then starts a worker thread that decodes
 * each time into an ARGB pixel array and passes the bitmap to a callback. init must succeed before
 * generating, because nativeInit is what sets mNativeHandle. cancel and the worker share mMutex
 * and the mCancled flag.
 */
package com.dw.ffwrapper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

public final class TThumbGenerator {
    private long mNativeHandle;
    private String mSrcFile;
    
    private int mOutWidth;
    private int mOutHeight;
    
    /**
     * Each thumbnail is produced while holding this lock, so cancel() waits for the current frame
     * to finish and no new frame starts after it returns.
     */
    private Object mMutex = new Object();
    private volatile boolean mCancled;
    
    class GeneratorThread extends Thread {
    	private long[] mTimes;
    	private TThumbGenerator mGenerator;
    	
    	public GeneratorThread(TThumbGenerator generator, long[] times) {
    		mGenerator = generator;
    		mTimes = times;
    	}
    	
    	@Override
    	public void run() {
    		for (int i = 0; i < mTimes.length; ++i) {
    			synchronized (mMutex) {
    				if (mCancled) {
    					return;
    				}
    				
    				boolean bSuc = false;
    				Bitmap outBmp = null;
    				try {
    					// A 320x180 output needs 57600 ints, about 230 KB per frame.
    					int[] outPixels = new int[mOutWidth * mOutHeight];
    					bSuc = nativeGetThumbnailAtTime(mTimes[i], outPixels);
    					if (bSuc) {
    						outBmp = Bitmap.createBitmap(outPixels, mOutWidth, mOutHeight, Bitmap.Config.ARGB_8888);
    					}
    				} catch (OutOfMemoryError e2) {
    					Log.w("TThumbGenerator", "create bitmap oom, w: " + mOutWidth + ", h: " + mOutHeight);
    					outBmp = null;
    					bSuc = false;
    				}
    				
    				// When a callback is set it receives the bitmap and it is not recycled here.
    				// With no callback, the bitmap is recycled at once.
    				if (null != mCallBack) {
    					mCallBack.thumbnail(mGenerator, mSrcFile, outBmp, mTimes[i], bSuc);
    				} else {
    					if (null != outBmp) {
    						outBmp.recycle();
    					}
    				}
    			}
    			
    			// The sleep happens outside the lock, which gives cancel() a chance to acquire it
    			// between frames.
    			try {
    				sleep(1);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    private ThumbnailCallBack mCallBack;
    
    public interface ThumbnailCallBack {
    	void thumbnail(TThumbGenerator generator, String videoPath, Bitmap outBmp, long time, boolean suc);
    }
    
    public void init(String videoPath, int width, int height) throws Exception {
    	if (TextUtils.isEmpty(videoPath) || width <= 0 || height <= 0) {
    		throw new Exception("invalid param!!!");
    	}
    	
    	nativeInit(videoPath, width, height);
    	// nativeInit signals failure by leaving mNativeHandle at 0.
    	if (0 == mNativeHandle) {
    		throw new Exception("thumb generator init failed!!!");
    	}
    	
    	mSrcFile = videoPath;
    	mOutWidth = width;
    	mOutHeight = height;
    }
    
    public void generateThumbAsynchronouslyForTimes(long[] times, ThumbnailCallBack cb) throws Exception {
    	if (0 == mNativeHandle) {
    		throw new Exception("thumb generator not init !!!");
    	}
    	
    	if (null == times || 0 == times.length) {
    		return;
    	}
    	
    	// Each call starts a new thread, but all threads share mCallBack, so a later call also
    	// changes the listener for earlier threads. mCancled is never reset, so after cancel() any
    	// new thread returns immediately.
    	mCallBack = cb;
    	new GeneratorThread(this, times).start();
    }
    
    /**
     * Calls native cleanup only when a handle exists, so calling it before init does nothing.
     */
    public void uninit() {
    	if (0 != mNativeHandle) {
    		nativeUninit();
    	}
    }
    
    public void cancel() {
    	synchronized (mMutex) {
    		mCancled = true;
    	}
    }
    
    native boolean nativeGetThumbnailAtTime(long begin, int[] outPixels);
    
    native void nativeInit(String filePath, int outWidth, int outHeight);
    
    native void nativeUninit();
}

/*
 * Runs one HTTP GET as a background thread and hands the response stream to a subclass, which
 * supplies every hook and decides what the data means. run() checks isPrepared and isCancelled,
 * then opens the connection and calls preData, records the content length, opens the input stream,
 * and calls parseData and then postData. Whatever happens after the connection is set up, recycle,
 * closing the stream, disconnecting and downloadNotify run in that order. mStatus and mTotalSize
 * are the shared state that subclasses read.
 */
package com.dw.babytime.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class DownloadThread extends Thread {

	protected static final int DOWNLOAD_MAX_BUFFER_SIZE = 1024;
	
	/**
	 * Starts at 100 and becomes 0 only after every hook succeeds; each caught exception sets its
	 * own code. A hook returning false or a cancellation returns early without changing it, so it
	 * stays 100.
	 */
	protected int mStatus = 100;
	protected int mTotalSize = 0;
	protected String mUrl;
	
	public DownloadThread(String url){
		super();
		mUrl = url;
	}
	
	/**
	 * run() sets mStatus back to 100 before its cancel checks, so cancellation during a download
	 * is seen only through the subclass's isCancelled().
	 */
	public void cancel() {
		mStatus = -1;
	}
	
	public void run() {
		// These early exits happen before the try block, so downloadNotify is called here but
		// recycle is not.
		if (!isPrepared()) {
			downloadNotify();
			return;
		}
		mStatus = 100;
		if (isCancelled()) {
			downloadNotify();
			return;
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try
        {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			
			conn.connect();
			if (!preData()) {
				reportError(mUrl, "preData failed");
				return;
			}
			
			// HttpURLConnection reports -1 when the server sends no usable Content-Length, so
			// subclasses must allow for a negative total.
			mTotalSize = conn.getContentLength();
			if (isCancelled()) {
				reportError(mUrl, "canceled manully");
				return;
			}
			
			is = conn.getInputStream();
			if (isCancelled()) {
				reportError(mUrl, "canceled manully");
				return;
			}
			if (!parseData(is)) {
				reportError(mUrl, "parseData failed");
				return;
			}
			
			if (!postData()) {
				reportError(mUrl, "postData failed");
				return;
			}
			
			// Reached only when preData, parseData and postData all return true and no cancel
			// check fired.
			mStatus = 0;
        } catch(MalformedURLException e) {
        	e.printStackTrace();
        	mStatus = 102;
        	String msg = e.getMessage();
        	msg = msg + ":" + LogUtils.getErrorMsg(e.getStackTrace());
        	reportError(mUrl, msg);
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	mStatus = 109;
        	String msg = e.getMessage();
        	msg = msg + ":" + LogUtils.getErrorMsg(e.getStackTrace());
        	reportError(mUrl, msg);
        } catch (IOException e){
        	e.printStackTrace();
        	mStatus = 200;
        	String msg = e.getMessage();
        	msg = msg + ":" + LogUtils.getErrorMsg(e.getStackTrace());
        	reportError(mUrl, msg);
        } catch(IllegalStateException e) {
        	e.printStackTrace();
        	mStatus = 102;
        	String msg = e.getMessage();
        	msg = msg + ":" + LogUtils.getErrorMsg(e.getStackTrace());
        	reportError(mUrl, msg);
        } catch (Exception e) {
        	e.printStackTrace();
        	mStatus = 200;
        	String msg = e.getMessage();
        	msg = msg + ":" + LogUtils.getErrorMsg(e.getStackTrace());
        	reportError(mUrl, msg);
        } finally {
        	recycle();
        	Utils.closeSilently(is);
            if (conn != null) {
            	conn.disconnect();
            }
            
            downloadNotify();
            
            try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }
	}

	protected boolean postData() {
		return true;
	}

	protected boolean preData() {
		return true;
	}
	
	private void reportError(String url, String msg) {
		onError(url, msg);
	}

	protected abstract void onError(String url, String msg);

	protected abstract boolean parseData(InputStream is)
			throws IOException;

	protected abstract boolean isPrepared();

	protected abstract void recycle();

	protected abstract boolean isCancelled();
	
	protected abstract void downloadNotify();
}

/*
 * Runs one HTTP GET as a template method: download() opens the connection, calls the subclass
 * hooks in a fixed order and maps any exception to a status code. The status codes are 100 while
 * running, 0 on success, 102 for a malformed URL or illegal state, 109 when the server's stream is
 * not found, and 200 for other failures. Every attempt that reaches the network ends in the
 * finally block. That block recycles, closes the stream and connection, and then calls
 * notifyResult, which feeds the global listener and downloadNotify. An early return from
 * isPrepared or the cancel check notifies only the subclass.
 */
package com.dw.core.utils.download;

import com.dw.core.utils.CommUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class IDownload {
	/**
	 * Read buffer size in bytes for subclasses that copy the stream.
	 */
	protected static final int DOWNLOAD_MAX_BUFFER_SIZE = 1024;
	protected String mUrl;
	/**
	 *  get连接超时时长，单位为ms
	 */
	protected int http_connect_timeout = 30000;
	/**
	 * Both timeouts are in milliseconds and are applied before connect().
	 */
	protected int http_read_timeout = 30000;
	protected int mStatus = 100;
	/**
	 * Taken from Content-Length; HttpURLConnection returns -1 when it is unknown.
	 */
	protected int mTotalSize = 0;
	/**
	 * Kept in a field so subclass hooks and cancel can reach the live connection.
	 */
	protected HttpURLConnection mConnection = null;

	public void download() {
		if (!isPrepared()) {
			downloadNotify();
			return;
		}
		mStatus = 100;
		if (isCancelled()) {
			downloadNotify();
			return;
		}

		InputStream in = null;
		int responseCode = -1;
		Object tag = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(mUrl);
			// The returned tag is passed back to the global listener's onError and onResult so it
			// can pair them with this start.
			tag = notifyStart(url.getHost(), "GET");
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(http_connect_timeout);
            connection.setReadTimeout(http_read_timeout);
			connection.setDoInput(true);
			connection.connect();
			mConnection = connection;
			mTotalSize = connection.getContentLength();
			responseCode = connection.getResponseCode();

			// A false result from any hook returns inside the try block, so finally still runs but
			// mStatus stays 100 rather than 0.
			if(!preData()) {

				this.notifyError(tag, mUrl, "preData failed");
				return;
			}
			
			if(isCancelled()) {
				this.notifyError(tag, mUrl, "canceled manually");
				return;
			}
			
			in = connection.getInputStream();
			if(isCancelled()) {
				this.notifyError(tag, mUrl, "canceled manually");
				return;
			}
			
			if(!parseData(in)) {
				this.notifyError(tag, mUrl, "parseData failed");
				return;
			}
			
			if(!postData()) {
				this.notifyError(tag, mUrl, "postData failed");
				return;
			}
			
			mStatus = 0;
		}catch(MalformedURLException e) {
			e.printStackTrace();
			mStatus = 102;

			this.notifyError(tag, mUrl, e);
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			mStatus = 109;

			this.notifyError(tag, mUrl, e);
		}catch(IOException e) {
			e.printStackTrace();
			mStatus = 200;

			this.notifyError(tag, mUrl, e);
		}catch(IllegalStateException e){
			e.printStackTrace();
			mStatus = 102;

			this.notifyError(tag, mUrl, e);
		}catch(Exception e){
			e.printStackTrace();
			mStatus = 200;

			this.notifyError(tag, mUrl, e);
		}finally{
			// recycle runs before the listeners are told the result, so temp files are already
			// gone when they hear it.
			this.recycle();
			CommUtils.closeSilently(in);
			if(connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
				}
			}
			//callback onResult
			this.notifyResult(tag, mTotalSize, mUrl, mStatus, responseCode);
		}
	}

	private Object notifyStart(String url, String method) {
		Object tag = null;
		OnDownloadActionListener globalListener = DownloadUtils.getGlobalDownloadActionListener();
		if(globalListener != null) {
			tag = globalListener.onStart(url, method);
		}
		return tag;
	}

	private void notifyError(Object tag, String url, Throwable e) {
		// getMessage may be null, and that null is passed on unchanged.
		this.notifyError(tag, url, e.getMessage());
	}

	private void notifyError(Object tag, String url, String message) {
		OnDownloadActionListener globalListener = DownloadUtils.getGlobalDownloadActionListener();
		if(globalListener != null) {
			globalListener.onError(tag, url, message);
		}
		// The subclass receives the URL as its first argument and the message as its second.
		this.onError(url, message);
	}

	private void notifyResult(Object tag, long bytes, String method, int status, int code) {
		OnDownloadActionListener globalListener = DownloadUtils.getGlobalDownloadActionListener();
		if(globalListener != null) {
			globalListener.onResult(tag, bytes, method, status, code);
		}
		this.downloadNotify();
	}
	
	protected boolean preData() {
		return true;
	}
	
	protected boolean postData() {
		return true;
	}
	
	protected abstract boolean isPrepared();
	protected abstract boolean isCancelled();
	protected abstract boolean parseData(InputStream in) throws IOException;
	protected abstract void recycle();
	protected abstract void downloadNotify();
	protected abstract void onError(String message, String throwable);
}

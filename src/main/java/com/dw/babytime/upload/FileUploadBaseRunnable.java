/*
 * Provides the base for upload tasks. It holds one upload's file, listener and cancel state, and
 * lazily builds an HTTP client that subclasses fetch in run(). Static maps keyed "actId_pid"
 * record total and uploaded block counts per file; getProgress turns them into an activity
 * percentage, and clearFileSize or the delete methods remove entries. The client is created and
 * dropped under mLock, so switchNetworkType can discard it while another thread asks for it, and
 * the next createHttpClient call builds a fresh one.
 */
package com.dw.babytime.upload;

import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.dao.ActivityDao;
import com.dw.btime.engine.LocalFileData;
import com.dw.core.utils.MD5Digest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileUploadBaseRunnable implements Runnable{

	private HttpClient httpClient;
    protected FileUploadListener mListener;
    protected LocalFileData mLocalFile;
    protected FileBodyEx mFileBody;
    protected long mFilelength;
    protected boolean mRunning;
    protected boolean mIMUpload = false;
    protected Object mLock = new Object();
    private volatile boolean canceled = false;
    protected long mId;
    protected long mActId;
    public static final int PROGRESS_TYPE_ACT = 0;
    public static final int PROGRESS_TYPE_PRE_ACT = 2;
    public static final int PROGRESS_TYPE_IM = 3;
    protected int mProgressType;
    //文件MD5
    protected String md5String;
    
    /**
     * Static and shared by every task; concurrent maps let upload threads update them while
     * getProgress iterates.
     */
    public static ConcurrentHashMap<String, Integer> mActTotalBlocks = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Integer> mActUploadedBlocks = new ConcurrentHashMap<>();

	public void setIMUpload(boolean imUpload){
		mIMUpload = imUpload;
	}
	
	public static String createKey(long actId, long pid) {
		return actId + "_" + pid;
	}

	/**
	 * Only the activity progress types clear the maps, and they clear the entries of all
	 * activities, not just one.
	 */
	public static void clearFileSize(int progressType) {
		if (progressType == PROGRESS_TYPE_ACT || progressType == PROGRESS_TYPE_PRE_ACT) {
			if (mActTotalBlocks != null) {
				mActTotalBlocks.clear();
			}
			if (mActUploadedBlocks != null) {
				mActUploadedBlocks.clear();
			}
		}
	}

	/**
	 * Averages per-file completion over all files of the activity, counting pending activities not
	 * yet in the map as 0%. Example: keys 5_1 (10 total, 5 uploaded) and 5_2 (4 total, 4 uploaded)
	 * with no extra pending ids give a divisor of 2, so 5*100/10/2 + 4*100/4/2 = 25 + 50 = 75.
	 * Each share is truncated by integer division before summing.
	 */
	public static int getProgress(long actId) {
		int progress = 0;
		try {
			ActivityDao.Instance().getLocalActivityCount(actId);
			ArrayList<Long> toBeSynced = ActivityDao.Instance().queryLocalActivityIds(actId);
			if (mActTotalBlocks != null) {
				int act_count = getActivityCount(toBeSynced, mActTotalBlocks, actId);
				for (Map.Entry<String, Integer> entry : mActTotalBlocks.entrySet()) {
					if (entry != null) {
						String key = null;
						int total = 0;
						if (entry.getKey() != null) {
							key = entry.getKey();
						}
						if (entry.getValue() != null) {
							total = entry.getValue();
						}
						if (TextUtils.isEmpty(key))
							continue;
						if (key.startsWith(String.valueOf(actId) + "_")) {
							int uploaded = 0;
							if (mActUploadedBlocks != null && mActUploadedBlocks.containsKey(key)) {
								uploaded = mActUploadedBlocks.get(key);
							}
							// Keys without a total are skipped; act_count is at least 1 whenever
							// this adds, because this key itself was counted.
							if (total > 0) {
								progress += uploaded * 100 / total / act_count;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Capped so this method never reports 100; any exception above returns whatever was summed
		// so far.
		return Math.min(progress, 99);
	}

	public static void deleteProgress(long actId, long pid) {
		String key = createKey(actId, pid);
		if (mActTotalBlocks != null) {
			mActTotalBlocks.remove(key);
		}
		if (mActUploadedBlocks != null) {
			mActUploadedBlocks.remove(key);
		}
	}

	/**
	 * Unlike deleteProgress, this keeps the total, so the file still counts in the divisor with 0
	 * uploaded.
	 */
	public static void deleteUploadedProgress(long actId, long pid) {
		String key = createKey(actId, pid);
		if (mActUploadedBlocks != null) {
			mActUploadedBlocks.remove(key);
		}
	}
    
	public FileUploadBaseRunnable(
			LocalFileData localfile, long filelength, 
			FileUploadListener listener, long id, long actId, int type) {
		mListener = listener;
		mLocalFile = localfile;
		mFileBody = null;
		mFilelength = filelength;
		// The MD5 of the upload file is computed here, on the constructing thread, before the task
		// ever runs.
		md5String = MD5Digest.getFileMD5(localfile.getUploadTempPath());
		mRunning = true;
		mId = id;
		mActId = actId;
		mProgressType = type;
	}
    
    public LocalFileData getLocalFileData() {
    	return mLocalFile;
    }
    
    /**
     * The flag stays set for run() to check; a body that is already streaming is stopped
     * mid-write.
     */
    public void cancel() {
        canceled = true;
        if (mFileBody != null) {
        	mFileBody.cancel();
        }
    }
    
    public boolean isCanceled() {
    	return canceled;
    }
    
    public boolean isRunning() {
    	return mRunning;
    }
    
    private HttpParams createHttpParams() {
    	HttpParams param = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(param, 60000);
    	HttpConnectionParams.setSoTimeout(param, 90000);
    	HttpConnectionParams.setSocketBufferSize(param, 8192);
    	return param;
    }
    
    /**
     * Does nothing if a client exists; if building fails, the error is only printed and
     * getHttpClient returns null.
     */
    protected void createHttpClient() {
    	synchronized (mLock) {
        	try {
    	    	if (httpClient == null) {
    	    		HttpParams cmHttpParams = createHttpParams();
    		        SchemeRegistry schemeRegistry = new SchemeRegistry();
    		        schemeRegistry.register(new Scheme("http", PlainSocketFactory
    		                .getSocketFactory(), 80));

    		        SSLSocketFactory btsslsf = BTEngine.singleton().getCloudCommand().initBTSSLSocketFactory(true);
    		        btsslsf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);     

    		        schemeRegistry.register(new Scheme("https", btsslsf, 443));
    		        ClientConnectionManager ccm = new ThreadSafeClientConnManager(cmHttpParams, schemeRegistry);
    		        HttpClient hc = new DefaultHttpClient(ccm, cmHttpParams);
    		        ArrayList<Header> listheaders = new ArrayList<Header>();
    		        // Sent by default on every request, so connections are not kept alive between
    		        // uploads.
    		        listheaders.add(new BasicHeader("Connection", "Close"));
    		        hc.getParams().setParameter("http.default-headers", listheaders);
    		        httpClient = hc;
    	    	}
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    
    protected HttpClient getHttpClient() {
    	return httpClient;
    }
    
    /**
     * Closes this client's connections and drops it; a later createHttpClient call builds a new
     * one for the current network.
     */
    public void switchNetworkType() {
    	synchronized (mLock) {
    		if (httpClient != null) {
    			httpClient.getConnectionManager().shutdown();
    			httpClient = null;
    		}
		}
    }
    
    /**
     * Empty here; subclasses perform the upload.
     */
    @Override
	public void run() {
	}

	/**
	 * Counts only keys prefixed with the id and an underscore, so activity 5 does not match key
	 * 51_3.
	 */
	protected static int getMapSize(Map<String, Integer> map, long actid) {
		int count = 0;
		if (map == null)
			return count;
		try {
			for (Map.Entry<String, Integer> entry : map.entrySet()) {
				if (entry != null) {
					if (TextUtils.isEmpty(entry.getKey()))
						continue;
					if (entry.getKey().startsWith(String.valueOf(actid) + "_")) {
						count++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	// 统计该活动在 map 中的条目数，再加上尚未出现在 map 中的待同步活动数
	protected static int getActivityCount(List<Long> toBeSynced, Map<String, Integer> map, long actid) {
		int count = 0;
		if (map == null)
			return count;
		try {
			List<Long> remove_keys = new ArrayList<>();
			for (Map.Entry<String, Integer> entry : map.entrySet()) {
				if (entry != null) {
					if (TextUtils.isEmpty(entry.getKey()))
						continue;
					if (entry.getKey().startsWith(String.valueOf(actid) + "_")) {
						count++;
					}
					// The pending ids are compared with every key, of any activity, through
					// findActIdInKey.
					Long key_temp = findActIdInKey(toBeSynced, entry.getKey());
					if (key_temp != null) {
						remove_keys.add(key_temp);
					}
				}
			}
			// Removes each pending id already found in a key from the caller's list, then adds the
			// rest to the count; the list passed in is modified.
			if (toBeSynced != null) {
				toBeSynced.removeAll(remove_keys);
				count += toBeSynced.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns the first non-null id whose decimal text ends the key, or null for a null or empty
	 * list; matching is by suffix, so id 2 matches key 5_12 as well as 5_2.
	 */
	private static Long findActIdInKey(List<Long> toBeSynced, String key) {
		Long result = null;
		if (toBeSynced == null || toBeSynced.isEmpty())
			return result;
		for (Long actid : toBeSynced) {
			if (actid == null)
				continue;
			if (key.endsWith(String.valueOf(actid))) {
				result = actid;
				break;
			}
		}
		return result;
	}
}

/*
 * Uploads one local file in a single multipart POST to the file API on a background thread, then
 * reports the parsed server response through the listener. It builds the URL from the request
 * parameters and streams the file via FileBodyEx, so cancel() can abort the write. It takes the
 * shared HTTP client from the base class under its lock. Any failure is logged to the server and
 * delivered as a null result.
 */
package com.dw.babytime.upload;

import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.LogUtils;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.LocalFileData;
import com.dw.cloudcommand.Request;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;

public class FileUploadRunnable extends FileUploadBaseRunnable{
	
	private static final String TAG = "FileUploadRunnable";
	
    public FileUploadRunnable(
    		LocalFileData localfile, long filelength, 
    		FileUploadListener listener, long id, long actId, int type) {
    	super(localfile, filelength, listener, id, actId, type);
    }
	
	@Override
	public void run() {
        // Without a file there is no callback at all; only the running flag is cleared, so the
        // scheduler can drop the task.
        if (mLocalFile == null) {
    		mRunning = false;
            return;
        }

		long startTime = System.currentTimeMillis();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        FileDataRes ret = null;
        try {
        	// These parameters go into both the request object and the URL call; optional ones are
        	// added only when the local file has them.
        	HashMap<String, Object> params = new HashMap<String, Object>();
        	params.put("type", "file");
        	if (mLocalFile.getDuration() != null) {
        		params.put("duration", mLocalFile.getDuration().toString());
        	}
        	if (mLocalFile.getFarm() != null) {
        		params.put("farm", mLocalFile.getFarm());
        	}
			if(!TextUtils.isEmpty(md5String)) {
				params.put("md5", md5String);
			}
        	if (mLocalFile.getOriFid() != null) {
        		params.put("orgFid", mLocalFile.getOriFid());
        	}
        	if (!TextUtils.isEmpty(mLocalFile.getOriSecret())) {
        		params.put("orgSecret", mLocalFile.getOriSecret());
        	}

            Request request = new Request(0, null);
            request.api = "/file/upload";
            request.isGet = false;
            request.requestParam = params;
        	String url = BTEngine.singleton().getCloudCommand().getFileApiUrl(request, "/file/upload", true, params, mIMUpload ? 10001 : 1000);
            File file = new File(mLocalFile.getUploadTempPath());
            file.length();
        	HttpPost httpPost = new HttpPost(url);

        	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Stored in the field so cancel() from another thread can stop the stream; a cancel
            // before this point only sets the flag, which is checked after the upload.
            mFileBody = new FileBodyEx(file);
            // The listener is empty, so this task reports no byte progress.
            mFileBody.setProgressListener(new FileBodyEx.ProgressListener() {
				@Override
				public void onProgress(long total, long progress) {
   			}});
            reqEntity.addPart("file", mFileBody);
            httpPost.setEntity(reqEntity);
            httpPost.setHeader("Accept", "application/json");
            if (request.isUseHttpDNS && request.oriHost != null) {
                httpPost.setHeader("Host", request.oriHost);
            }
            ResponseHandler<String> responseHandler=new BasicResponseHandler();
    		String response = null;
    		createHttpClient();
    		HttpClient client;
    		// Read under the lock because switchNetworkType may null the client concurrently; if
    		// creation failed, execute throws and the catch below handles it.
    		synchronized (mLock) {
    			client = getHttpClient();
    		}
    		// BasicResponseHandler returns the body as a string and throws for status codes of 300
    		// or above, which ends in the catch blocks.
    		response=client.execute(httpPost,responseHandler);
            Gson gson = GsonUtil.createGson();
            ret = gson.fromJson(response, FileDataRes.class);
            // A null response or a nonzero rc is only logged; it is still passed to the listener
            // as is.
            if (ret == null) {
				LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload", mLocalFile.getUploadTempPath(), -1, -1L, -1,
						"res = null", System.currentTimeMillis() - startTime));
			} else if (ret.getRc() != 0) {
				LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload", mLocalFile.getUploadTempPath(), -1, -1L, ret.getRc(),
						ret.getErrorInfo(), System.currentTimeMillis() - startTime));
			}
        } catch(Exception e) {
            e.printStackTrace();
			String msg = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
			LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload", mLocalFile.getUploadTempPath(), -1, -1L, -1,
					msg, System.currentTimeMillis() - startTime));
    		ret = null;
        } catch (NoClassDefFoundError noClassDefFoundError) {
			noClassDefFoundError.printStackTrace();
			String msg = noClassDefFoundError.getMessage() + ":" + LogUtils.getErrorMsg(noClassDefFoundError.getStackTrace());
			LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload", mLocalFile.getUploadTempPath(), -1, -1L, -1,
					msg, System.currentTimeMillis() - startTime));
			ret = null;
		} catch(Throwable throwable) {
			throwable.printStackTrace();
			String msg = throwable.getMessage() + ":" + LogUtils.getErrorMsg(throwable.getStackTrace());
			LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload", mLocalFile.getUploadTempPath(), -1, -1L, -1,
					msg, System.currentTimeMillis() - startTime));
			ret = null;
		}

        if (mListener != null) {
        	// A cancelled upload always reports null, even if the server accepted the file.
        	if (isCanceled()) {
        		ret = null;
        	}
			mListener.onFileUploadDone(mLocalFile, ret, null);
        }
		// Cleared only after the callback returns, so until then the scheduler still counts this
		// task as running.
		mRunning = false;
	}

	
}

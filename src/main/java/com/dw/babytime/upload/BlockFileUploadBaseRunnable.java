/*
 * Provides the shared steps of a resumable, block-by-block file upload over HTTP. getServerHost
 * picks the upload host into mHost, reusing a cached host for 24 hours; start opens an upload
 * session, uploadBlock posts each block file with fid, secret and index, and end either finishes
 * or cancels the session. While a block streams, its body's progress callback runs
 * reportBlockProgress, which turns block counts kept in the shared mActUploadedBlocks and
 * mActTotalBlocks maps into per-activity and overall percentages. Block files live in a per-fileId
 * temp folder with rows in TableBlockUpload; assemblyFileFromBlocks joins them back into one file.
 */
package com.dw.babytime.upload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.dao.ActivityDao;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BtimeSwitcher;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.LogUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.file.UploadServerRes;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.utils.FileUtils;
import com.dw.cloudcommand.Request;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * 断点续传基类
 */
public class BlockFileUploadBaseRunnable extends FileUploadBaseRunnable {
    private static final String LOG_TAG = "BlockFileUploadBaseRunnable";
    /**
     * Block size in bytes: 128 * 1024 = 131072.
     */
    public static final int BLOCK_SIZE = 128 * 1024;
    /**
     * Number of attempts start() makes before giving up.
     */
    public static final int MAX_TRY_COUNT = 3;
    protected String mHost;// 上传服务器地址
    protected String mSecret;
    protected String farm;
    /**
     * Sent as "fid" by uploadBlock and end, and names the temp folder that cancelUpload deletes.
     */
    protected long mFileId;
    /**
     * High-water marks for overall and per-activity progress: reportBlockProgress reports only
     * values above these, so listeners never see progress go backwards until
     * resetLastProgressState clears them.
     */
    protected int mLastProgress = 0;
    protected int mLastProgressPreAct = 0;
    protected int mCurVideoBlockIndex;

    public BlockFileUploadBaseRunnable(LocalFileData localFileData, long localID,
                                       FileUploadListener listener, long actId, long uid, int progressType) {
        super(localFileData, localID, listener, actId, uid, progressType);

    }

    @Override
    public void run() {

    }

    /**
     * Removes both the temp block folder and the block rows recorded for this file; a null
     * argument or a path with no rows does nothing.
     */
    public static void deleteTempFile(LocalFileData localFileData){
        if (localFileData == null)
            return;
        String path = localFileData.getUploadTempPath();
        TableBlockUpload tableBlockUpload = TableBlockUpload.Instance();
        BlockUploadDBAdapter adapter = BlockUploadDBAdapter.Instance();
        // Rows are looked up by the upload temp path, and the first row supplies the fileId that
        // names the folder to delete.
        ArrayList<TableBlockUpload.FileBlock> blocks = tableBlockUpload.getFileBlocks(adapter, path);
        if (blocks.size() > 0) {
            long fileId = blocks.get(0).fileId;
            //delete file
            BTFileUtils.deleteFolder(new File(getTempPath(fileId)));
            //delete db
            tableBlockUpload.delete(adapter, path);
        }
    }

    /**
     * Builds <upload tmp dir>/block_upload/<fileId>, e.g. fileId 42 gives .../block_upload/42; the
     * folder holds the block files and any assembled output.
     */
    public static String getTempPath(long fileId) {
        return new File(new File(FileConfig.getUploadTmpFileDir(null), "block_upload"), Long.toString(fileId)).getAbsolutePath();
    }

    /**
     * Region-file hosting applies only when the switch is on and the farm is exactly "file".
     */
    protected boolean canUseRegionFile() {
        return BtimeSwitcher.isRegionFileOpen() && TextUtils.equals("file", farm);
    }

    protected boolean isFileFarm() {
        return TextUtils.equals("file", farm);
    }

    /**
     * Sets mHost and returns true when the host in use equals the one cached before the call, so
     * callers can tell whether the upload host changed.
     */
    protected boolean getServerHost() {
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        String host = settingSp.getUploadServerHost();
        String newHost = null;
        boolean isSame = false;

        // 24 * 60 * 60 * 1000 = 86,400,000 ms; a fetch time inside this window with a non-empty
        // cached host skips the network and counts as unchanged. changeHost removes the fetch
        // time, which forces the request below.
        if (System.currentTimeMillis() - settingSp.getUploadServerGetTime() < 24 * 60 * 60 * 1000) {
            host = settingSp.getUploadServerHost();
            BTLog.d("qbb6", "getServerHost: in one hour, + oldHost = " + host);
            if (!TextUtils.isEmpty(host)) {
                mHost = host;
                isSame = true;
                return isSame;
            }
        }

        // Start time is used only for the duration field of the server logs below.
        long startTime = SystemClock.elapsedRealtime();
        try {
            Request reqs = new Request(0, null);
            reqs.api = "/file/upload/server/get";
            reqs.isGet = true;
            String url = BTEngine.singleton().getCloudCommand().getFileApiUrl(reqs, "/file/upload/server/get", true, null, 1000);
            createHttpClient();
            HttpGet httpRequest = new HttpGet(url);
            httpRequest.setHeader("Accept", "application/json");
            if (reqs.isUseHttpDNS && reqs.oriHost != null) {
                httpRequest.setHeader("Host", reqs.oriHost);
            }
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            String responseHttpValue = getHttpClient().execute(httpRequest, responseHandler);
            UploadServerRes res = GsonUtil.createGson().fromJson(responseHttpValue, UploadServerRes.class);
            if (res == null) {
                LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload server get", mLocalFile.getUploadTempPath(), -1, mFileId, -1, "res = null", SystemClock.elapsedRealtime() - startTime));
            } else if (res.getRc() != 0) {
                LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload server get", mLocalFile.getUploadTempPath(), -1, mFileId, res.getRc(), res.getErrorInfo(), SystemClock.elapsedRealtime() - startTime));
            }

            // Only rc 0 updates the stored host, area and fetch time; an empty server or area
            // keeps the stored value of that field.
            if (res != null && res.getRc() == 0) {
                if (res.getServer() != null) {
                    if (!TextUtils.isEmpty(res.getServer().getServer())) {
                        newHost = res.getServer().getServer();
                        settingSp.updateUploadServerHost(newHost);
                    }
                    if (!TextUtils.isEmpty(res.getServer().getArea())) {
                        settingSp.updateUploadServerArea(res.getServer().getArea());
                    }

                    BTLog.d("qbb6", "getServerHost: rc = ok, host = " + newHost + ", area : " + res.getServer().getArea());
                }
                //记录获取时间 (after the host, so an upload that sees a fresh time also sees its host)
                settingSp.updateUploadServerGetTime();
            } else {
                // A null response or non-zero rc keeps using the previously cached host, which
                // makes the return value true.
                newHost = host;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload server get", mLocalFile.getUploadTempPath(), -1, mFileId, -1, ex.getMessage() + ":" + LogUtils.getErrorMsg(ex.getStackTrace()), SystemClock.elapsedRealtime() - startTime));
            BTLog.d("qbb6", "getServerHost: Exception host = " + host);
            // Network or parsing failures also fall back to the cached host.
            newHost = host;
        }

        mHost = newHost;
        // Compares the cached host before the call with the host now chosen, e.g. a cached "a" and
        // a fetched "b" return false.
        isSame = (TextUtils.equals(host, mHost)) ? true : false;

        return isSame;
    }

    /**
     * Opens an upload session and returns the server response, or null when every attempt failed
     * or the host has to be switched.
     */
    protected FileDataRes start() {
        long startTime = SystemClock.elapsedRealtime();
        FileDataRes res = null;
        boolean flag = false;
        int count = 0;

        try {
            // Exceptions on the first two attempts are swallowed; count reaches 2 only after two
            // empty results, so the third exception is rethrown to the outer catch. A non-null
            // response ends the loop even if its rc is an error.
            for (int i = 0; i < MAX_TRY_COUNT; i++) {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("type", "file");

                    if (mLocalFile.getDuration() != null)
                        params.put("duration", mLocalFile.getDuration().toString());

                    if (mLocalFile.getFarm() != null)
                        params.put("farm", mLocalFile.getFarm());

                    if (mLocalFile.getOriFid() != null) {
                        params.put("orgFid", mLocalFile.getOriFid());
                    }

                    if (!TextUtils.isEmpty(mLocalFile.getOriSecret())) {
                        params.put("orgSecret", mLocalFile.getOriSecret());
                    }


                    Request reqs = new Request(0, null);
                    reqs.api = "/file/block/upload/start";
                    reqs.isGet = false;
                    String url = BTEngine.singleton().getCloudCommand().getFileApiUrl(reqs, mHost, "/file/block/upload/start", true, params,
                            mIMUpload ? 10001 : 1000, isFileFarm());
                    createHttpClient();
                    HttpPost httpRequest = new HttpPost(url);
                    httpRequest.setHeader("Accept", "application/json");
                    if (reqs.isUseHttpDNS && reqs.oriHost != null) {
                        httpRequest.setHeader("Host", reqs.oriHost);
                    }
                    BasicResponseHandler responseHandler = new BasicResponseHandler();
                    String responseHttpValue = getHttpClient().execute(httpRequest, responseHandler);
                    res = GsonUtil.createGson().fromJson(responseHttpValue, FileDataRes.class);
                } catch (Exception e) {
                    if (count == 2) {
                        throw e;
                    }
                }

                if (res != null) {
                    break;
                }
                // Reached only when no response was parsed; waits 500 ms before the next attempt.
                count++;
                SystemClock.sleep(500);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            res = null;
            LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload start", mLocalFile.getUploadTempPath(), -1, mFileId, -1, ex.getMessage() + ":" + LogUtils.getErrorMsg(ex.getStackTrace()), SystemClock.elapsedRealtime() - startTime));
            //判断是否在HD1区
            if (!isHD1Area()) {
                // After all attempts throw, a host switch is requested unless the stored area is
                // HD1.
                flag = true;
                BTLog.d("qbb6", "start: exception not in hd1 and need change host");
            }
        } finally {


            // An rc of 6022 also requests a host switch.
            if (res != null && res.getRc() == 6022) {
                flag = true;
                BTLog.d("qbb6", "start: rc = 6022, need change host");
            }
            if ((res == null || res.getRc() != 0) && mLocalFile != null) {
                mLocalFile.isActivity();
            }
        }

        // With region files in use, a switch request clears the cached fetch time so the next
        // getServerHost queries the server again, and null is returned so the caller treats the
        // start as failed.
        if (canUseRegionFile() && flag) {
            changeHost();
            res = null;
        }

        return res;
    }

    /**
     * Finishes the session when cancel is false, or abandons it when true; returns null on any
     * exception.
     */
    protected FileDataRes end(boolean cancel, int count, String ext, String md5) {
        long startTime = SystemClock.elapsedRealtime();
        FileDataRes res = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("fid", mFileId);
            params.put("secret", mSecret);
            params.put("cancel", cancel);
            params.put("count", count);
            params.put("ext", ext);
            // The md5 argument takes precedence; the md5String field is sent only when the
            // argument is empty, and md5 is omitted if both are empty.
            if (!TextUtils.isEmpty(md5)) {
                params.put("md5", md5);
            } else if (!TextUtils.isEmpty(md5String)) {
                params.put("md5", md5String);
            }

            Request reqs = new Request(0, null);
            // mIMUpload selects the syn end path and the other value passed to getFileApiUrl; both
            // places must stay in step.
            reqs.api = (mIMUpload) ? "/file/block/upload/syn/end" : "/file/block/upload/end";
            reqs.isGet = false;
            String url = BTEngine.singleton().getCloudCommand().getFileApiUrl(reqs, mHost,
                    (mIMUpload) ? "/file/block/upload/syn/end" : "/file/block/upload/end", true, params, mIMUpload ? 10001 : 1000, isFileFarm());
            createHttpClient();
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.setHeader("Accept", "application/json");
            if (reqs.isUseHttpDNS && reqs.oriHost != null) {
                httpRequest.setHeader("Host", reqs.oriHost);
            }
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            String responseHttpValue = getHttpClient().execute(httpRequest, responseHandler);
            res = GsonUtil.createGson().fromJson(responseHttpValue, FileDataRes.class);
            if (res == null) {
                LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload end", mLocalFile.getUploadTempPath(), -1, mFileId, -1, "res = null", SystemClock.elapsedRealtime() - startTime));
            } else if (res.getRc() != 0) {
                LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload end", mLocalFile.getUploadTempPath(), -1, mFileId, res.getRc(), res.getErrorInfo(), SystemClock.elapsedRealtime() - startTime));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            res = null;
            LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("upload end", mLocalFile.getUploadTempPath(), -1, mFileId, -1, ex.getMessage() + ":" + LogUtils.getErrorMsg(ex.getStackTrace()), SystemClock.elapsedRealtime() - startTime));
        } finally {
            if ((res == null || res.getRc() != 0) && mLocalFile != null) {
                mLocalFile.isActivity();
            }
        }

        return res;
    }

    /**
     * Compares the stored upload area with "hd1" ignoring case; an empty area is not HD1.
     */
    protected boolean isHD1Area() {
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        String area = settingSp.getUploadServerArea();
        return !TextUtils.isEmpty(area) && area.toLowerCase().equals("HD1".toLowerCase());
    }

    /**
     * Removing the stored fetch time makes the 24-hour check in getServerHost fail, so the next
     * call fetches a new host.
     */
    protected void changeHost() {
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        settingSp.removeUploadServerGetTime();
    }

    /**
     * Deletes local block files, tells the server to cancel, then removes the DB rows; the result
     * of end is not checked, so local cleanup happens even if the server call fails.
     */
    protected void cancelUpload(int count, String localPath) {
        BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));
        end(true, count, BTFileUtils.getFileType(localPath), null);
        TableBlockUpload.Instance().delete(BlockUploadDBAdapter.Instance(), localPath);
    }

    /**
     * Uploads block i from filename and returns the server rc, or 100 when the file is missing,
     * nothing was parsed, or anything was thrown.
     */
    protected int uploadBlock(int i, String filename, int count) {
        long startTime = SystemClock.elapsedRealtime();

        CommonRes res = null;
        try {
            File file = new File(filename);
            if (file.exists()) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("fid", mFileId);
                params.put("secret", mSecret);
                params.put("index", i);
                try {
                    // A block md5 that cannot be computed is left out instead of failing the
                    // upload.
                    params.put("md5", MD5Digest.getFileMD5(filename));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Request reqs = new Request(0, null);
                reqs.api = "/file/block/upload";
                reqs.isGet = false;


                reqs.requestParam = params;

                String url = BTEngine.singleton().getCloudCommand()
                        .getFileApiUrl(reqs, mHost, "/file/block/upload", true, params, mIMUpload ? 10001 : 1000, isFileFarm());

                long fileLen = file.length();
                BTLog.d("newHTTP", "uploadBlock: use httpClient");
                createHttpClient();
                HttpPost httpRequest = new HttpPost(url);
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // mFileBody is kept while the request runs so its progress callbacks can reach
                // reportBlockProgress; it is cleared after the response and again in finally.
                mFileBody = new FileBodyEx(file);
                mFileBody.setProgressListener(new FileBodyEx.ProgressListener() {
                    @Override
                    public void onProgress(long total, long progress) {
                        reportBlockProgress();
                    }
                });
                reqEntity.addPart("file", mFileBody);
                httpRequest.setEntity(reqEntity);
                httpRequest.setHeader("Accept", "application/json");
                if (reqs.isUseHttpDNS && reqs.oriHost != null) {
                    httpRequest.setHeader("Host", reqs.oriHost);
                }
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String responseHttpValue = getHttpClient().execute(httpRequest, responseHandler);
                mFileBody = null;
                res = GsonUtil.createGson().fromJson(responseHttpValue, CommonRes.class);
                if (res == null) {
                    LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("uploadBlock", filename, i, mFileId, -1, "res = null", SystemClock.elapsedRealtime() - startTime));
                } else if (res.getRc() != 0) {
                    LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("uploadBlock", filename, i, mFileId, res.getRc(), res.getErrorInfo(), SystemClock.elapsedRealtime() - startTime));
                }
            } else {
                String msg = "local msg====>filename = " + filename + " fileNotExist!";

            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            res = null;
            String msg = ex.getMessage() + ":" + LogUtils.getErrorMsg(ex.getStackTrace());
        } finally {
            if ((res == null || res.getRc() != 0) && mLocalFile != null) {
                mLocalFile.isActivity();
            }

            mFileBody = null;
        }


        // 0 means the server accepted the block; callers cannot tell 100 apart from a server rc of
        // 100.
        return (res != null) ? res.getRc() : 100;
    }


    /**
     * Decides whether a video must be split before upload, and returns false for null data, a null
     * video mode, or a media type other than 3.
     */
    public static boolean needVideoSplitter(LocalFileData localFileData) {
        if (localFileData != null) {
            int fileType = FileUtils.getMediaType(localFileData.getSrcFilePath());
            if (localFileData.getVideoMode() != null) {
                int videoMode = localFileData.getVideoMode();
                // Only media type 3 reaches the video-mode switch; every other type returns false.
                boolean isMV = (fileType == 3);
                if (isMV) {
                    switch (videoMode) {
                        case 1: {
                            Integer width = localFileData.getWidth();
                            Integer height = localFileData.getHeight();
                            if (width == null || height == null)
                                return true;

                            // Finds the largest allowed size level for this video from the stored
                            // bitrate list.
                            ClientVideoBitrateData data = Utils.findMaxVideoSizeLevel(BTEngine.singleton().getSpMgr().getSettingSp().getVideoBitrateList(), width, height);
                            if (data != null && data.getWidth() != null && data.getHeight() != null) {
                                int size = data.getWidth() * data.getHeight();
                                int curSize = width * height;
                                // Splitting is needed when the allowed level has fewer pixels than
                                // the video, e.g. level 1280x720 = 921600 against 1920x1080 =
                                // 2073600 returns true; unknown dimensions or no usable level also
                                // return true.
                                return size < curSize;
                            } else {
                                return true;
                            }
                        }
                        // Modes 3, 4 and 6 never split; any mode not listed splits.
                        case 3:
                        case 4:
                        case 6:
                            return false;
                        default:
                            return true;
                    }
                } else {
                    return false;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Returns <tempPath(fileId)>/<currentTimeMillis>.mp4, so the output sits in the same folder
     * that deleteTempFile and cancelUpload remove.
     */
    protected String getAssemblyOutputFile(long fileId) {
        StringBuilder sb = new StringBuilder();
        sb.append(BlockFileUploadBaseRunnable.getTempPath(fileId));
        sb.append(File.separator);
        sb.append(System.currentTimeMillis());
        sb.append(".mp4");

        return sb.toString();
    }

    /**
     * Same layout as getAssemblyOutputFile but with a .jpg extension.
     */
    protected String getImageAssemblyOutput(long fileId) {
        StringBuilder sb = new StringBuilder();
        sb.append(BlockFileUploadBaseRunnable.getTempPath(fileId));
        sb.append(File.separator);
        sb.append(System.currentTimeMillis());
        sb.append(".jpg");

        return sb.toString();
    }

    /**
     * Joins block files in list order into out and returns true only if every written block
     * succeeded; a null or empty list returns false.
     */
    protected boolean assemblyFileFromBlocks(ArrayList<TableBlockUpload.FileBlock> blocks, String out) {
        if (blocks == null || blocks.isEmpty())
            return false;


        // One 102400-byte buffer is shared by every block copy.
        byte b[] = new byte[102400];
        FileOutputStream fos = null;
        boolean ret = true;

        try {
            // Opened in append mode, so bytes go after anything already in out.
            fos = new FileOutputStream(out, true);
            for (int i = 0; i < blocks.size(); ++i) {
                TableBlockUpload.FileBlock block = blocks.get(i);
                // Null entries are skipped and leave ret as the previous block left it.
                if (block != null) {
                    ret = writeBlockToStream(fos, block.indexPath, b);
                }
                // Stops at the first block that fails, leaving a partial output and returning
                // false.
                if (!ret)
                    break;
            }
        } catch (final Exception ex) {
            ret = false;

            LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("assamble", out, -1, -1, -1, ex.getMessage() + ":" + LogUtils.getErrorMsg(ex.getStackTrace()), 0));

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Copies one block file into fos through buffer; returns true only when the file reported
     * available bytes and was copied to end of stream.
     */
    private boolean writeBlockToStream(FileOutputStream fos, String filename, byte buffer[]) {
        boolean ret = false;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(filename);

            // An empty or unreadable block returns false, which stops assembly.
            if (fin.available() > 0) {
                while (true) {
                    int n = fin.read(buffer);
                    if (n > 0) {
                        fos.write(buffer, 0, n);
                    }

                    // read returns -1 at end of stream, which ends the copy.
                    if (n <= 0)
                        break;
                }
                ret = true;
            }
        } catch (final Exception ex) {
            LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("assamble writeBlock", filename, -1, -1, -1, ex.getMessage() + ":" + LogUtils.getErrorMsg(ex.getStackTrace()), 0));

        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * mRunning is cleared before the listener runs, so the runnable already counts as stopped
     * during the callback.
     */
    protected void notifyFileUploadDone(final LocalFileData localFileData, FileDataRes res, final String localId) {
        mRunning = false;
        if (mListener != null) {
            mListener.onFileUploadDone(localFileData, res, localId);
        }
    }

    /**
     * Computes two percentages for progress types 0 and 2: this activity's share of its own
     * blocks, and an average across all activities keyed under mId.
     */
    private void reportBlockProgress() {
        if (mProgressType == 0
                || mProgressType == 2) {
            // Keys are built from mId and mActId; the overall loop below matches every key
            // starting with mId plus "_".
            String key = createKey(mId, mActId);

            int uploadedBlocks = 0;
            int totalBlocks = 0;

            int progress = 0;
            int actProgress = 0;

            try {

                if (mActUploadedBlocks != null
                        && mActUploadedBlocks.containsKey(key)) {
                    uploadedBlocks = mActUploadedBlocks.get(key);
                }

                if (mActTotalBlocks != null
                        && mActTotalBlocks.containsKey(key)) {
                    totalBlocks = mActTotalBlocks.get(key);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            if (totalBlocks > 0) {
                // Integer percent, e.g. 30 of 120 blocks gives 30 * 100 / 120 = 25.
                progress = uploadedBlocks * 100 / totalBlocks;
            }

            int localCount = ActivityDao.Instance().getLocalActivityCount(mId);
            ArrayList<Long> localActiviyIds = ActivityDao.Instance().queryLocalActivityIds(mId);

            try {
                if (mActTotalBlocks != null) {

                    // count divides each activity's percent, so the sum is an average; any
                    // exception in this block, such as from this lookup, leaves actProgress at
                    // what it had reached.
                    int count = getActivityCount(localActiviyIds, mActTotalBlocks, mId);
                    BTLog.d(LOG_TAG, "count = " + count + ", localCount = " + localCount);
                    ConcurrentHashMap<String, Integer> act = mActTotalBlocks;

                    if (act != null) {

                        Set<Map.Entry<String, Integer>> sets = act.entrySet();

                        Iterator<Map.Entry<String, Integer>> iterator = sets.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Integer> entry = iterator.next();
                            if (entry != null) {
                                String tKey = null;
                                int tTotalBlocks = 0;
                                int tUploadedBlocks = 0;

                                if (entry.getKey() != null) {
                                    tKey = entry.getKey();
                                }
                                if (entry.getValue() != null) {
                                    tTotalBlocks = entry.getValue();
                                }

                                if (!TextUtils.isEmpty(tKey) && tKey.startsWith(String.valueOf(mId) + "_")) {

                                    if (mActUploadedBlocks != null && mActUploadedBlocks.containsKey(tKey)) {
                                        tUploadedBlocks = mActUploadedBlocks.get(tKey);
                                    }

                                    if (tTotalBlocks > 0) {
                                        // Each term truncates twice, e.g. two activities with 50%
                                        // and 100% and count 2 add 25 + 50 = 75.
                                        actProgress += (tUploadedBlocks * 100 / tTotalBlocks / count);
                                    }
                                }
                            }

                        }
                    }

                }
            } catch (Exception e) {

            }

            if (mListener != null) {

                // Only values below 100 and above the last reported one are sent, so this method
                // never reports 100.
                if (progress < 100 && progress > mLastProgressPreAct) {
                    mLastProgressPreAct = progress;
                    mListener.onNewActProgress(mLocalFile, progress, mActId);
                }

                if (actProgress < 100 && actProgress > mLastProgress) {
                    mLastProgress = actProgress;
                    mListener.onNewProgress(mLocalFile, actProgress, mId);
                }

            }

        }
    }


    /**
     * Adds one to the uploaded-block count for this activity key, e.g. 4 becomes 5, creating the
     * map on first use; only types 0 and 2 count.
     */
    protected void updateUploadedBlock() {
        if (mProgressType == 2
                || mProgressType == 0) {
            String key = createKey(mId, mActId);

            if (mActUploadedBlocks == null) {
                mActUploadedBlocks = new ConcurrentHashMap<String, Integer>();
            }

            int tmpUploadedBlocks = 0;

            // A missing or null entry counts as 0 before the increment.
            if (mActUploadedBlocks.containsKey(key)) {
                Integer num = mActUploadedBlocks.get(key);

                if (num != null) {
                    tmpUploadedBlocks = num;
                }
                mActUploadedBlocks.remove(key);
            }

            tmpUploadedBlocks++;
            BTLog.d("cd", "updateUploadedBlock: key===" + key +", num ===" +tmpUploadedBlocks);
            mActUploadedBlocks.put(key, tmpUploadedBlocks);
        }
    }

    /**
     * Drops this activity's uploaded count so counting restarts from 0; types other than 0 and 2
     * are unaffected.
     */
    protected void resetUploadedBlock() {
        if (mProgressType == 2
                || mProgressType == 0) {
            String key = createKey(mId, mActId);

            if (mActUploadedBlocks == null) {
                mActUploadedBlocks = new ConcurrentHashMap<String, Integer>();
            }

            mActUploadedBlocks.remove(key);
        }
    }

    /**
     * Lets a restarted upload report progress from 0 again instead of being held at the old
     * high-water marks.
     */
    protected void resetLastProgressState() {
        mLastProgress = 0;
        mLastProgressPreAct = 0;
    }
}

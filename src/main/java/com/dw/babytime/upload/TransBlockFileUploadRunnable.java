/*
 * Uploads a local video by running it through TVideoSplitter, which writes block files one at a
 * time, and uploading each block on a shared five-thread pool. When every recorded block has
 * succeeded, it joins them into one file and reports the result. run() clears stale block rows and
 * resolves the host, then gets a file id and secret from start(), builds the splitter parameters
 * and starts the splitter. Each onOneBlockReady callback submits an UploadBlockTask, which records
 * its block in TableBlockUpload before uploading it. Any failure sets mSplitterStop, cancels the
 * sibling tasks and stops the splitter. Completion is reported through notifyFileUploadDone, which
 * passes only the first call for an instance to the base class.
 */
package com.dw.babytime.upload;

import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.LogUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.LocalFileData;
import com.dw.core.utils.MD5Digest;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TVideoSplitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own splitter callback, so block-ready and progress events arrive on this instance
 * while the upload state lives in the base class.
 */
public class TransBlockFileUploadRunnable extends BlockFileUploadBaseRunnable
        implements TVideoSplitter.TVideoSplitterCallback{
    /**
     * Suffix handed to end() when the joined blocks are reported to the server.
     */
    static String sVideoSuffix = ".mp4";
    private static final String LOG_TAG2 = "TransBlockFileUploadRunnable";
    /**
     * Counter used only to number the pool threads in their names.
     */
    private static AtomicInteger sThreadCounter = new AtomicInteger();
    private static LinkedBlockingQueue<Runnable> sUploadQueue;
    /**
     * Created by the first instance and shared by every later one, so block tasks from all videos
     * queue on the same five threads.
     */
    private static ExecutorService sUploadExecutor;
    private TVideoSplitter mSplitter;
    /**
     * Set whenever a block fails or the splitter is stopped; onOneBlockReady checks it to drop any
     * later blocks instead of uploading them.
     */
    private boolean mSplitterStop = false;
    /**
     * Tasks submitted and not yet finished. Each task removes itself on every exit, and an empty
     * vector is the cue to delete the temp file once the splitter has stopped.
     */
    private Vector<UploadBlockTask> mPendingTasks;
    /**
     * Cleared after the first empty block is seen, so the source file details are logged only
     * once.
     */
    private boolean mLengthCheckPending = true;
    private final Object mTaskLock = new Object();
    private final Object mAssembleLock = new Object();
    /**
     * Starts true; the first compareAndSet in notifyFileUploadDone flips it, so at most one
     * completion reaches the listener.
     */
    private AtomicBoolean mNotifyDone = new AtomicBoolean(true);
    /**
     * Guarded by mAssembleLock, so two tasks that both see a complete block set join the file only
     * once.
     */
    private volatile boolean mAssembled;
    /**
     * Set by onProgress when the splitter reports status 4, or when status 4 or 6 arrives after a
     * stop; checkIfAlreadyStopped then turns task exits into a final failure notice.
     */
    private volatile boolean mAlreadyStopped;
    /**
     * Stays 0 until the task for the last block runs, so no earlier task can pass the completeness
     * check before the last block is known.
     */
    private int mBlockCount;
    private long mSplitStartTime;

    /**
     * Uploads one block file produced by the splitter; mBlockIndex is the splitter's block number
     * and mLastBlock marks the final block.
     */
    class UploadBlockTask implements Runnable {
        private String mIndexPath;
        private int mBlockIndex;
        private boolean mLastBlock;
        /**
         * Volatile because cancel() is called from other threads, while run() polls the flag
         * between its slow steps.
         */
        private volatile boolean mCancelled = false;
        public UploadBlockTask(String indexPath, int index,
                               boolean last) {
            mIndexPath = indexPath;
            mBlockIndex = index;
            mLastBlock = last;
        }
        public void cancel() {
            mCancelled = true;
        }
        @Override
        public void run() {
            // The cancel check is repeated after each step that can block (database insert, upload
            // retries, validation), so a cancelled task stops at the next checkpoint.
            if (mCancelled) {
                removeUploadTask(this);
                checkIfAlreadyStopped();
                return;
            }
            // With an empty path the task does nothing except remove itself from the pending list.
            if (!TextUtils.isEmpty(mIndexPath)) {

                long len = new File(mIndexPath).length();
                String srcPath = mLocalFile.getUploadTempPath();
                TableBlockUpload.FileBlock block = new TableBlockUpload.FileBlock();
                block.srcPath = srcPath;
                block.secret = mSecret;
                block.fileId = mFileId;
                block.index = mBlockIndex;
                block.indexPath = mIndexPath;
                //当上载成功时，修改该状态。初始为一个无效值
                block.state = 0;
                block.size = len;
                block.last = mLastBlock ? 1 : 0;
                block.host = mHost;

                // The last block fixes the expected total; for example, a final index of 4 sets
                // mBlockCount to 5.
                if (mLastBlock) {
                    mBlockCount = mBlockIndex + 1;
                }
                TableBlockUpload table = TableBlockUpload.Instance();
                BlockUploadDBAdapter db = BlockUploadDBAdapter.Instance();

                //这里块需要提前存在数据库中，否则如果块上载返回成功的时候还没插入进来，就会导致最后的小块无法正确进行分块合并
                table.insert(db, block);
                if (mCancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }
                int code = -1;
                boolean fileDeleted = false;
                // Decides below whether a low error code forces a host switch.
                boolean is4AndAbove = isHD1Area();
                // At most three attempts; the attempt number is passed to uploadBlock.
                for (int i = 0; i < 3; i++) {
                    code = uploadBlock(block.index, block.indexPath, i);

                    // When region hosts are usable, a code of 6022, or any nonzero code below 1000
                    // outside the HD1 area, switches the host and abandons the whole split. The
                    // block's state stays 0 in the table.
                    if (canUseRegionFile()
                            && ((!is4AndAbove && code != 0 && code < 1000) || code == 6022)){
                        changeHost();
                        mSplitterStop = true;
                        cancelBlockTasks();
                        removeUploadTask(this);
                        checkIfAlreadyStopped();
                        if (null != mSplitter) {
                            mSplitter.stop();
                        }

                        // Block progress is reset only when the table holds no last block for this
                        // source.
                        boolean haveLast = table.haveLastBlocks(db, srcPath);
                        if (!haveLast) {
                            resetUploadedBlock();
                        }
                        return;
                    }
                    // Success marks the row with state 1, which the completeness check further
                    // down requires of every block.
                    if (code == 0) {
                        block.state = 1;
                        table.updateBlockState(db, mFileId, block.index, block.state);
                        updateUploadedBlock();
                        break;
                    }
                    // Code 6013 waits a second and retries, using up one of the three attempts.
                    if (code == 6013) {
                        SystemClock.sleep(1000);
                        continue;
                    }
                    // Codes of 1000 or more, other than 6008, end the retries at once. Code 6008
                    // and codes below 1000 go on to the file check and a one-second pause; for
                    // example, code 500 outside the region case is retried after one second.
                    if (code >= 1000 && code != 6008) {
                        break;
                    }
                    //块文件不存在时不再重试
                    File file = new File(block.indexPath);
                    if (!file.exists()) {
                        fileDeleted = true;
                        break;
                    }
                    SystemClock.sleep(1000);
                }
                if (mCancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                // A vanished block file aborts everything and removes all table rows for the
                // source before checking for a last block.
                if (fileDeleted) {
                    //这里出错需要调用splitter 的stop方法，否则在分块进行中就会一直上传失败
                    mSplitterStop = true;
                    cancelBlockTasks();
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    if (null != mSplitter) {
                        mSplitter.stop();
                    }
                    table.delete(db, srcPath);
                    boolean haveLast = table.haveLastBlocks(db, srcPath);
                    if (!haveLast) {
                        resetUploadedBlock();
                    }
                    return;
                }

                // Reached after three failed attempts or a code that ends retries: state 2 marks
                // the row failed, and the siblings and splitter are stopped.
                if (code != 0) {
                    mSplitterStop = true;
                    block.state = 2;
                    table.updateBlockState(db, mFileId, block.index, block.state);
                    cancelBlockTasks();
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    if (null != mSplitter) {
                        mSplitter.stop();
                    }
                    boolean haveLast = table.haveLastBlocks(db, srcPath);
                    if (!haveLast) {
                        resetUploadedBlock();
                    }
                    return;
                }

                if (mCancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                // Once the last block has uploaded, the runnable stops reporting itself as
                // running, although other blocks may still be in flight.
                if (mLastBlock) {
                    mRunning = false;
                }

                if (mCancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }
                // Tasks finish in any order, so each successful task re-checks the whole set.
                // Every block must have a row and every row must have state 1. For example, with 5
                // rows where block 2 is still 0, validation fails here, and block 2's own task
                // passes it later when it succeeds.
                ArrayList<TableBlockUpload.FileBlock> blocks = table.getFileBlocks(db, srcPath);
                boolean validate = false;
                int size = 0;
                if (null != blocks) {
                    size = blocks.size();
                    validate = (size == mBlockCount);
                    if (validate) {
                        //当不成功时退出，如果本地缓存没有清除，则下一次调用时就可以完成文件合并步骤
                        for (int i = 0; i < size; i++) {
                            if (blocks.get(i).state != 1) {
                                validate = false;
                                break;
                            }
                        }
                    }
                }
                if (mCancelled) {
                    removeUploadTask(this);
                    checkIfAlreadyStopped();
                    return;
                }
                if (validate) {
                    //如果有最后一块上载成功时才进行文件合并操作
                    //为了防止文件合并时多次进入文件夹合并这里对调用进行同步
                    synchronized (mAssembleLock) {
                        //当完成文件合并操作之后报告
                        //这里需要在多次进入合并文件时只判断第一次合并是否成功
                        if (!mAssembled){
                            String destPath = getAssemblyOutputFile(mFileId);
                            // The MD5 of the joined file is stored before end() so that the end
                            // call can use it; end() also receives the block count and the suffix.
                            if (assemblyFileFromBlocks(blocks, destPath)) {
                                md5String = MD5Digest.getFileMD5(destPath);
                                FileDataRes fileDataRes = end(false, size, sVideoSuffix, null);
                                notifyFileUploadDone(mLocalFile, fileDataRes, destPath);
                            } else {
                                //文件合并失败也需要通知， 并将中间缓存文件删除
                                notifyFileUploadDone(mLocalFile, null, destPath);
                            }
                            //文件合并之后清除缓存
                            File cacheFolder = new File(getTempPath(mFileId));
                            BTFileUtils.deleteFolder(cacheFolder);
                            table.delete(db, srcPath);
                            mAssembled = true;
                        }
                    }
                }
            }

            // Normal exit: after an upload, or after a successful or incomplete validation.
            removeUploadTask(this);
        }
    }

    /**
     * Stops splitting from outside. Nulling mSplitter makes later task exits skip their own stop()
     * call, and pending tasks are cancelled even when no splitter exists.
     */
    public void stopVideoSplitter() {
        if (null != mSplitter) {
            mRunning = false;
            mSplitter.stop();
            mSplitter = null;
            mSplitterStop = true;
        }
        cancelBlockTasks();
    }

    /**
     * The first instance builds the shared pool: five core and five maximum threads, with core
     * threads allowed to time out after 10 idle seconds. Its queue is an unbounded
     * LinkedBlockingQueue, so execute never rejects a block task.
     */
    public TransBlockFileUploadRunnable(LocalFileData localFile, long fileLen,
                                        FileUploadListener listener, long id, long actId,
                                        int progressType) {
        super(localFile, fileLen, listener, id, actId, progressType);
        mSplitterStop = false;
        mAlreadyStopped = false;
        if (null == sUploadExecutor) {
            sUploadQueue = new LinkedBlockingQueue<>();
            sUploadExecutor = new ThreadPoolExecutor(
                    5,
                    5,
                    10,
                    TimeUnit.SECONDS,
                    sUploadQueue,
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable runnable) {
                            return new Thread(runnable,
                                    "BT-TRANS-Upload" + sThreadCounter.getAndIncrement());
                        }
                    });
            ((ThreadPoolExecutor)sUploadExecutor).allowCoreThreadTimeOut(true);
        }
    }
    /**
     * The splitter writes to this file through params.mLogFile, and sendSplitterLog reads it back
     * and deletes it.
     */
    private static String getSplitterLogPath() {
        return FileConfig.LOG_DIR + File.separator + "video_splitter.log";
    }

    /**
     * Runs the preparation steps in order: stale block cleanup, source file check, host choice,
     * start() for the id and secret, media probing, splitter build and start. Each failure path
     * reports through notifyFileUploadDone, and cancellation is checked between steps.
     */
    @Override
    public void run() {
        if (mLocalFile == null){
            mRunning = false;
            return;
        }
        farm = mLocalFile.getFarm();
        if (isCanceled()){
            mRunning = false;
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Resets the block index that onProgress uses for its progress estimate.
        mCurVideoBlockIndex = 0;
        String uploadTempPath = mLocalFile.getUploadTempPath();
        //文件中块信息记录表，上载依赖的是该数据库表的数据。为了防止文件被删除了
        //如果src文件没有被删除，而同时发现没有任何块信息，则删除所有的块文件
        TableBlockUpload table = TableBlockUpload.Instance();
        BlockUploadDBAdapter db = BlockUploadDBAdapter.Instance();
        ArrayList<TableBlockUpload.FileBlock> tmpBlocks =
                table.getFileBlocks(db, uploadTempPath);
        //当存在中间文件且不存在最后一块时才去删除中间文件夹
        //不是仅靠中间的数据的存在与否来判断是否需要进行删除之前的文件夹操作
        boolean needSplipper = needVideoSplitter(mLocalFile);
        // Earlier block rows are wiped only when this file needs the splitter and no last block
        // was recorded. If a last block exists, the rows and folder are kept.
        if ((tmpBlocks.size() > 0) && needSplipper) {
            boolean haveLast = table.haveLastBlocks(db, uploadTempPath);
            if (!haveLast) {
                //删除之前的中间文件夹
                TableBlockUpload.FileBlock block = tmpBlocks.get(0);
                // The first row's file id locates the old block folder; a null row falls back to
                // id 0.
                long srcFileId = (block != null) ? block.fileId : 0;
                BTFileUtils.deleteFolder(new File(getTempPath(srcFileId)));

                //删除数据库中的数据
                table.delete(db, uploadTempPath);

                tmpBlocks.clear();
            }
        }

        // Trim start and end default to 0 when the local file has none.
        int vStart = 0, vEnd = 0;
        if (null != mLocalFile.getVideoStartPos()) {
            vStart = mLocalFile.getVideoStartPos();
        }
        if (null != mLocalFile.getVideoEndPos()) {
            vEnd = mLocalFile.getVideoEndPos();
        }
        //2. 判断文件是否存在，获取缓存目录和缓存文件名
        File file = new File(uploadTempPath);
        if (!file.exists() || !file.isFile()){
            //这里需要同步的通知界面，文件上载失败
            notifyFileUploadDone(mLocalFile, null , null);
            return;
        }
        //3. 获取FileId和Secret
        if (isCanceled()){
            mRunning = false;
            return;
        }
        if (canUseRegionFile()) {
            getServerHost();
            if (TextUtils.isEmpty(mHost)) {
                notifyFileUploadDone(mLocalFile, null, null);
                return;
            }
        } else {
            mHost = TableBlockUpload.DefaultHost.getDetaultHost();
        }

        if (mLocalFile != null) {
            mLocalFile.setServerHost(mHost);
        }
        // Asks the server to begin the upload. Both the secret and the fid are required, and every
        // block request and the final end() use them.
        FileDataRes res = start();

        if (res == null) {
            notifyFileUploadDone(mLocalFile, null , null);
            return;
        }
        FileData data = res.getFileData();
        if (data != null && data.getSecret() != null && data.getFid() != null) {
            mSecret = data.getSecret();
            mFileId = data.getFid();
        } else {
            notifyFileUploadDone(mLocalFile, null, null);
            return;
        }

        // 4. 判断视频文件是否需要分块，需要分片进行分时上传
        // 一个本地视频可能要被分成多个文件传送
        if (isCanceled()){
            mRunning = false;
            return;
        }

            // Media info supplies the size, frame rate and audio settings for the splitter;
            // without it the upload fails.
            TMediaInfo info = Utils.getMediaInfo(uploadTempPath);

            if (info == null) {
                LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("run : needSplipper",
                        uploadTempPath, -1, mFileId, -1, "mediainfo is null", 0));
                notifyFileUploadDone(mLocalFile, null , null);
                return;
            }

            // Software coding is chosen when the setting forces it, when either dimension is odd,
            // or when the video is not larger than both 480x854 and 854x480. For example, 640x480
            // and 480x1280 pick software, while 1280x720 and 1920x1080 do not.
            boolean ifNeedSwcodec = false;
            int videoWidth = info.mVideoWidth;
            int videoHeight = info.mVideoHeight;
            int utils4ForSphoneW = 480;
            int utils4ForSphoneH = 854;
            int defalutWidth = 854;
            int defaultHeight = 480;
            if ((BTEngine.singleton().getSpMgr().getSettingSp().isSWDecoderOnly())
                    || ((videoWidth <= utils4ForSphoneW || videoHeight <= utils4ForSphoneH)
                    && (videoWidth <= defalutWidth || videoHeight <= defaultHeight))
                    || videoWidth % 2 > 0 || videoHeight % 2 > 0) {
                ifNeedSwcodec = true;
            }

            // Block files go into a folder per file id, which the tasks delete after joining.
            String outDir = getTempPath(mFileId);
            file = new File(outDir);
            file.mkdirs();
            //设置log文件的输出
            file = new File(FileConfig.LOG_DIR);
            file.mkdirs();

            // mStart is the trim start minus the value getKeyFrame returns for the source, and
            // mLen is the trim span. For example, start 5000, returned value 4000 and end 15000
            // give mStart 1000 and mLen 10000.
            int vidstart = Utils.getKeyFrame(mLocalFile.getSrcFilePath(),
                    vStart, vEnd, true);

            TVideoSplitter.TVideoSplitterParam params = new TVideoSplitter.TVideoSplitterParam();
            params.mInputFile = uploadTempPath;
            params.mOutDir = outDir;
            params.mCreationTime = info.mCreationTime;
            //start设置为之前修改好的start
            params.mStart = vStart - vidstart;
            params.mLen = vEnd - vStart;
            params.mBlockSize = 131072;
            params.mBlockExt = "blk";
            params.mSWCodec = ifNeedSwcodec;
            // The output size and bitrate are capped by the entry the bitrate list gives for the
            // source dimensions.
            ClientVideoBitrateData videoBitrateData = Utils.findMaxVideoSizeLevel(
                    BTEngine.singleton().getSpMgr().getSettingSp().getVideoBitrateList(),
                    info.mVideoWidth, info.mVideoHeight);
            params.mMaxOutWidth = videoBitrateData.getWidth();
            params.mMaxOutHeight = videoBitrateData.getHeight();
            params.mVideoBitrate = videoBitrateData.getVideoBitrate();
            params.crf = Utils.getVideoCRF();
            params.mHeight = info.mVideoHeight;
            params.mWidth = info.mVideoWidth;
            params.mVideoFpsDen = info.mVideoFPSDen;
            params.mVideoFpsNum = info.mVideoFPSNum;
            params.mAudioChannel = info.mAudioChannel;
            params.mAudioSampleRate = info.mAudioSampleRate;
            params.mLogFile = getSplitterLogPath();
            params.isHighDefinition = true;

            // A build failure is logged with its stack trace and reported as a failed upload.
            try {
                mSplitter = TVideoSplitter.build(params);
            } catch (Exception e) {
                if (mLocalFile != null) {
                    LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("VideoSplitter build",
                            mLocalFile.getUploadTempPath(), -1, mFileId, -1,
                            e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace()), 0));
                }
                notifyFileUploadDone(mLocalFile, null, null);
                return;
            }
            //设置回调函数，每当分块文件完成一个文件之后即可对该文件进行分块的上传操作
            mSplitter.setCallback(this);
            if (isCanceled()){
                mRunning = false;
                return;
            }
            mSplitStartTime = System.currentTimeMillis();
            mSplitter.start();
    }

    /**
     * Decoder changes are not acted on.
     */
    @Override
    public void onDecoderChanged(boolean hasHWDecoder, boolean hasSwDecoder, int reason) {

    }

    /**
     * Splitter callback fired for each finished block file; blockCount is used as the block index,
     * and finished marks the last block.
     */
    @Override
    public void onOneBlockReady(String indexPath, int blockCount, boolean finished) {
        //当有块可用得时候，将块的(filename, index)提交上传任务
        BTLog.d("UploadTask", "filename = " + indexPath + ", index = " + blockCount +
                ",last = " + finished + ", mSplitterStop = " + mSplitterStop);
        if (finished) {
            sendSplitterLog("onOneBlockReady");
        }

        // Keeps the latest block index for the progress estimate in onProgress.
        if (blockCount > 0) {
            mCurVideoBlockIndex = blockCount;
        }
        // After a stop, late blocks are neither recorded nor uploaded.
        if (mSplitterStop) {
            //如果由于其他错误导致splitter停止了
            //直接在这里返回，不再存储文件
            mRunning = false;
            cancelBlockTasks();
            return;
        }

        //这里的submitBlockTask会在UploadBlockTask任务中对表格进行存储
        submitBlockTask(indexPath,  blockCount, finished);

        // Diagnostics only: an empty path or an empty block file is logged, and any exception here
        // is ignored so the upload goes on.
        try {
            if (TextUtils.isEmpty(indexPath)) {
                LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("onOneBlockReady", indexPath,
                        blockCount, mFileId, -1, "filename = null", 0));
            } else {
                long len = new File(indexPath).length();
                if (len <= 0) {
                    LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("onOneBlockReady", indexPath,
                            blockCount, mFileId, -1, "file len <= 0", 0));
                }
            }
        } catch (Exception e) {
        }

        //空块的源文件信息只上报一次
        if (!TextUtils.isEmpty(indexPath) && new File(indexPath).length() <= 0
                && mLengthCheckPending) {
            mLengthCheckPending = false;
            String filePath = null;
            long fslong = 0;
            int viStart = 0, viEnd = 0;
            if (mLocalFile != null) {
                filePath = mLocalFile.getSrcFilePath();
                if (null != mLocalFile.getVideoStartPos()) {
                    viStart = mLocalFile.getVideoStartPos();
                }
                if (null != mLocalFile.getVideoEndPos()) {
                    viEnd = mLocalFile.getVideoEndPos();
                }
            }
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    fslong = new File(filePath).length();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The trim range and source size go to the server log to help explain why an empty
            // block was produced.
            String msg = "start=" + viStart + ", end=" + viEnd + ", srcLength = " + fslong;
            LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("videoSplitter",
                    filePath, blockCount, mFileId, -1, msg, 0));
        }
    }

    /**
     * Sends the splitter's log text and then deletes the file, so the next report holds only new
     * output; nothing is sent when the file is empty.
     */
    private void sendSplitterLog(String tAG) {
        String content = BTFileUtils.readTxtFile(getSplitterLogPath());
        if (!TextUtils.isEmpty(content)) {
            LogUtils.sendVideoLogToServer(tAG + ":" + content);
            BTFileUtils.deleteFile(getSplitterLogPath());
        }
    }

    /**
     * Splitter progress callback: ret reports errors, and status carries the splitter's state.
     */
    @Override
    public void onProgress(int ret, int status, int total, int current) {
        if (status == 4) {
            mAlreadyStopped = true;
            BTLog.d("uploadTaskList", "status: alreadyStopped");
        }

        int progress = 0;
        if (total > 0){
            // Integer estimate that scales current by the latest block index plus one; for
            // example, current 50, index 3 and total 100 give 50*4/100 = 2.
            progress = current * (mCurVideoBlockIndex + 1) / total;
            if (mProgressType == 0
                    || mProgressType == 2){
                if (null == mActTotalBlocks) {
                    mActTotalBlocks = new ConcurrentHashMap<>();
                }
                // Progress types 0 and 2 publish the estimate in mActTotalBlocks under the key
                // from createKey(mId, mActId), replacing any earlier value.
                String key = createKey(mId, mActId);
                mActTotalBlocks.remove(key);
                mActTotalBlocks.put(key, progress);
            }
        }
        // Status 4 or 6 after a stop ends the upload as failed; the temp file is deleted only if
        // no block task is still pending, otherwise the last task's checkIfAlreadyStopped handles
        // it.
        if (((status == 4) ||
                (status == 6))
                && mSplitterStop) {
            if (mPendingTasks == null || mPendingTasks.isEmpty()) {
                deleteTempFile(mLocalFile); //删除临时文件
                BTLog.d("uploadTaskList", "mSplitterStop: deleteTempFile");
            }
            BTLog.d("uploadTaskList", "mSplitterStop: alreadyStopped");
            mAlreadyStopped = true;
            notifyFileUploadDone(mLocalFile, null, null);
        }

        // A ret of -2 stops the splitter and all block tasks and sends the splitter log. Any other
        // status except 3 is only logged.
        if (ret == -2) {
            if (mLocalFile != null && mLocalFile.isActivity()){
                //当后台时暂停不要中止
            }
            mSplitterStop = true;
            mRunning = false;
            cancelBlockTasks();
            if (mSplitter != null) {
                mSplitter.stop();
            }

            sendSplitterLog("onProgress");
        } else if (status != 3) {
            LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("splitter onProgress",
                    mLocalFile.getUploadTempPath(), -1, mFileId, status,
                    "video splitter onProgress", 0));
        }
    }

    /**
     * The task joins the pending list before execute, so cancelBlockTasks can reach it even before
     * a pool thread picks it up.
     */
    private void submitBlockTask(String indexPath, int blockCount, boolean finished) {
        UploadBlockTask task = new UploadBlockTask(indexPath, blockCount, finished);
        if (mPendingTasks == null) {
            mPendingTasks = new Vector<UploadBlockTask>(10);
        }
        try {
            mPendingTasks.add(task);
        } catch (Exception e) {
        }

        sUploadExecutor.execute(task);

        BTLog.d("uploadTaskList", "sendSplitterDoneMsg: " + mPendingTasks.size());
    }

    /**
     * Only sets each task's cancel flag; tasks remove themselves when they next check the flag.
     * Iteration runs under mTaskLock, and iteration errors are ignored.
     */
    private void cancelBlockTasks() {
        synchronized (mTaskLock) {
            if (mPendingTasks != null) {
                try {
                    Iterator<UploadBlockTask> iterator = mPendingTasks.iterator();
                    UploadBlockTask task = null;
                    while (iterator.hasNext()) {
                        task = iterator.next();
                        if (task == null) {
                            continue;
                        }
                        task.cancel();
                    }
                } catch (Exception e) {
                }
            }
        }

        //这里放在syncronized之外
        if (mAlreadyStopped) {
            //这里需要退出视频的上传
            mRunning = false;
        }
    }

    /**
     * Called on each task exit that is cancelled or failed. Once the splitter has stopped, the
     * temp file is deleted when no task is pending, and a failure is reported, which passes only
     * if nothing was reported before.
     */
    private void checkIfAlreadyStopped() {
        if (mAlreadyStopped) {
            //splitter已经停止，所有任务都已经处理完毕时删除临时文件
            if (mPendingTasks == null || mPendingTasks.isEmpty()) {
                deleteTempFile(mLocalFile); //删除临时文件
                BTLog.d("uploadTaskList", "checkIfAlreadyStopped: deleteTempFile");
            }
            notifyFileUploadDone(mLocalFile, null, null);
        }
    }

    /**
     * Only the first call passes to the base class; later calls, success or failure, are dropped.
     * So a failure already reported means a later successful join is never reported.
     */
    @Override
    protected void notifyFileUploadDone(final LocalFileData localFile, final FileDataRes fileData,
                                        final String encodeFile) {
        if (mNotifyDone.compareAndSet(true, false)) {
            super.notifyFileUploadDone(localFile, fileData, encodeFile);
        }
    }

    /**
     * Removes a finished or cancelled task from the pending list, which checkIfAlreadyStopped and
     * onProgress use to decide when the temp file can be deleted.
     */
    private void removeUploadTask(UploadBlockTask task) {
        if (mPendingTasks != null && task != null) {
            try {
                mPendingTasks.remove(task);
            } catch (Exception e) {
            }
            BTLog.d("uploadTaskList", "removeUploadTask: " + mPendingTasks.size());
        } else {
            BTLog.d("uploadTaskList", "removeUploadTask: empty");
        }
    }
}

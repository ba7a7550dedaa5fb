/*
 * Uploads one local file to the server in fixed-size blocks and can resume after an interruption.
 * run picks the upload host and either loads the saved blocks for the file's upload path from the
 * block table or creates them. Creating them means a start call that returns a secret and a file
 * id, plus a copy of the file into numbered temp block files. Each pending block is sent with up
 * to three attempts, and every outcome is written back to the table. Once every block has state 1,
 * the end call finishes the upload, reassembling the blocks first where needed. Temp files and
 * table rows are then removed, and the listener is notified. Progress counts per activity are kept
 * in shared maps keyed by createKey.
 */
package com.dw.babytime.upload;

import android.os.Process;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.LogUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.LocalFileData;
import com.dw.core.utils.MD5Digest;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BlockFileUploadRunnable extends BlockFileUploadBaseRunnable {

    private static final String TAG = "BlockFileUploadRunnable";

    public BlockFileUploadRunnable(LocalFileData localFile, long id, FileUploadListener mListener, long msgId, long actId, int progressType) {
        super(localFile,id,mListener,msgId,actId,progressType);
    }
    /**
     * Copies blockSize bytes starting at offsetStart into blockFile by reading 1024-byte chunks;
     * returns false only when an exception occurs, after sending an upload log.
     */
    private boolean copyBlock(File oldFile, File blockFile, long createBlockFileSize, long offsetStart, int blockSize){

        RandomAccessFile raf = null;
        FileOutputStream fos = null;
        try {
            raf = new RandomAccessFile(oldFile,"r");
            fos = new FileOutputStream(blockFile);
            raf.seek(offsetStart);

            byte[] tempBuffer = new byte[1024];
            int n = 0;

            int dataSum = 0;

            while (dataSum < blockSize) {
                n = raf.read(tempBuffer);

                if (n > 0 ) {
                    dataSum += n;

                    if (dataSum < blockSize) {
                        fos.write(tempBuffer, 0, n);
                    } else {
                        // Trims the final chunk to the block size. Example: blockSize 131572
                        // reaches dataSum 132096 on the 129th read, so only 1024 - 524 = 500 bytes
                        // are written.
                        n = n - (dataSum - blockSize);
                        fos.write(tempBuffer, 0, n);
                        break;
                    }

                } else {
                    // End of file before blockSize ends the loop, and the method still returns
                    // true with a shorter block.
                    break;
                }
            }
        }catch (Exception e){
            LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("run createBlockFile", blockFile.getAbsolutePath(), -1,-1, -1, e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace()), 0));
            return false;
        }finally {
            if (raf != null)
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return true;

    }
    /**
     * Builds the block list: it throws FileNotFoundException for a missing path, and returns null
     * when start or a block copy fails, or when the file is empty.
     */
    private ArrayList<TableBlockUpload.FileBlock> createFileBlocks(String filePath,String srcFilePath) throws FileNotFoundException{

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException(filePath);
        }

        ArrayList<TableBlockUpload.FileBlock> blocks = null;
        // start supplies the server secret and file id that every block of this upload carries;
        // without both, no blocks are made.
        FileDataRes fileData = start();
        if (fileData == null)
            return null;
        FileData data = fileData.getFileData();
        if (data == null || data.getSecret() == null || data.getFid() == null) {
            return null;
        }
        mSecret = data.getSecret();
        mFileId = data.getFid();


        long fileLength = file.length();
        long blockNumber = fileLength / 131072L;
        long mod = fileLength % 131072L;
        // a remainder becomes its own block only if it is larger than 1000 bytes or the file is smaller than one block
        if (mod != 0  && (mod > 1000 || (blockNumber <= 0 && mod > 0))) {
            blockNumber ++;
        }
        // Only a zero-length file reaches this point with no blocks; end is called with 0 blocks
        // before giving up.
        if (blockNumber <= 0) {
            end(false, 0, BTFileUtils.getFileType(filePath), null);
            return null;
        }

        String tempBlockFileDir = getTempPath(mFileId);
        File f = new File(tempBlockFileDir);
        f.mkdirs();

        blocks = new ArrayList<TableBlockUpload.FileBlock>((int)blockNumber);
        long createBlockFileSize = 0;
        for (long i = 0; i < blockNumber ; i++){
            // Block files are named by index as "<i>.tmp" in a folder derived from the server file
            // id.
            File blockFile = new File(tempBlockFileDir, Integer.toString((int)i) + ".tmp");
            if (i == (blockNumber - 1)) {
                // The last block takes everything left, including any remainder of 1000 bytes or
                // less.
                createBlockFileSize = (fileLength - (i * 131072L));
            } else {
                createBlockFileSize = 131072L;
            }
            // On a failed copy, the whole temp folder is removed and end is called with the block
            // count before returning null.
            if (!copyBlock(file,blockFile,createBlockFileSize, 131072L * i, (int)(createBlockFileSize))) {
                BTFileUtils.deleteFolder(new File(tempBlockFileDir));
                end(true, (int)blockNumber, BTFileUtils.getFileType(filePath), null);
                return null;
            }

            TableBlockUpload.FileBlock b = new TableBlockUpload.FileBlock();
            b.srcPath = srcFilePath;
            b.secret = mSecret;
            b.fileId = mFileId;
            b.index = (int)i;
            b.indexPath = blockFile.getAbsolutePath();
            // State 0 marks a block as still to be uploaded; run sets 1 on success and 2 on
            // failure.
            b.state = 0;
            b.size = blockFile.length();
            b.last = 0;
            b.host = mHost;

            blocks.add(b);
        }
        return blocks;

    }
    /**
     * Runs the full upload on a background-priority thread, setting mRunning to false on every
     * return path; each failure that stops it also calls notifyFileUploadDone with a null result.
     */
    @Override
    public void run() {
        if (mLocalFile == null) {
            mRunning = false;
            return;
        } else {
            farm = mLocalFile.getFarm();
        }
        if (isCanceled()) {
            mRunning = false;
            return ;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String filePath = mLocalFile.getUploadTempPath();
        // Both paths come from the upload temp path, and the block table is looked up and cleared
        // by this value.
        String srcFilePath = mLocalFile.getUploadTempPath();
        mCurVideoBlockIndex = 0;
        boolean theSameHost = true;
        TableBlockUpload tableBlockUpload = TableBlockUpload.Instance();
        final BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        ArrayList<TableBlockUpload.FileBlock> fileBlocksTmp = tableBlockUpload.getFileBlocks(dbAdapter, srcFilePath);
        ArrayList<TableBlockUpload.FileBlock> fileBlocks  = null;
        // With region files, getServerHost fills mHost and reports whether it matches the earlier
        // host; an empty host stops the upload.
        if (canUseRegionFile()){
            theSameHost = getServerHost();
            if (TextUtils.isEmpty(mHost)) {
                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return;
            }

        } else {
            mHost = TableBlockUpload.DefaultHost.getDetaultHost();
        }
        if (mLocalFile != null) {
            mLocalFile.setServerHost(mHost);
        }
        BTLog.d("qbb6", "run: start===>canUseRegionFile="+ canUseRegionFile());

        // Blocks saved for another host are not reused, so their temp files are removed and new
        // blocks are made below.
        if (!theSameHost && fileBlocksTmp.size() > 0){
            deleteTempFile(mLocalFile);
            BTLog.d("qbb6", "run: theSameHost = " + theSameHost + " and deleteTempFile");

        }
        if (!theSameHost || fileBlocksTmp .size() <= 0) {
            try {
                fileBlocks = createFileBlocks(filePath,srcFilePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fileBlocks = null;
            }
            if (fileBlocks == null){
                if (mLocalFile != null && mLocalFile.isActivity()) {
                    final boolean fileIdEqualLow0 =  mFileId < 0;
                    final boolean fileIdEqual0 = mFileId == 0;
                }
                LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("run : createBlocks", filePath, -1,mFileId, -1, "createBlocks failed", 0));
                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return;
            } else {
                // The blocks are stored before any upload, so an interrupted run can resume from
                // the table.
                tableBlockUpload.insert(dbAdapter,fileBlocks);
            }
        } else {
            // Resuming: failed blocks (state 2) are set back to pending, and uploaded blocks
            // (state 1) are skipped below.
            fileBlocks = fileBlocksTmp;

            for (int i = 0; i < fileBlocks .size(); i ++){
                TableBlockUpload.FileBlock fileBlock = fileBlocks .get(i);
                if (fileBlock .state == 2) {
                    fileBlock.state = 0;
                }
                // Each pass overwrites host, secret and file id, so the values of the last saved
                // block are the ones used.
                mHost = fileBlock.host;
                mSecret = fileBlock.secret;
                mFileId = fileBlock.fileId;
            }

        }
        int uploadCount = fileBlocks.size();


        if (isCanceled()) {
            mRunning = false;
            cancelUpload(uploadCount, srcFilePath);
            return ;
        }

        int mediaType = BTFileUtils.getMediaType(mLocalFile.getSrcFilePath());
        // For media type 3, the total and uploaded block counts for this activity are replaced
        // with values for this file; other media sum totals over all photo items of the activity.
        if (mediaType == 3) {


            if (mProgressType == 0
                    || mProgressType == 2) {
                String key = createKey(mId, mActId);
                if (mActTotalBlocks == null) {
                    mActTotalBlocks = new ConcurrentHashMap<>();
                }
                mActTotalBlocks.remove(key);
                mActTotalBlocks.put(key, uploadCount);
                if (mActUploadedBlocks == null) {
                    mActUploadedBlocks = new ConcurrentHashMap<>();
                }
                mActUploadedBlocks.remove(key);
                mActUploadedBlocks.put(key, tableBlockUpload.getuploadedBlocks(dbAdapter, srcFilePath));
            }
        } else {

            calculateImageTotalBlockNum();
        }
        for (int i = 0; i < uploadCount; i ++){

            TableBlockUpload.FileBlock fileBlock = fileBlocks .get(i);
            if (fileBlock .state == 0){
                int rcvUploadBlock = 0;
                boolean exception = false;
                // Up to three attempts; the attempt index is passed to uploadBlock.
                for(int j = 0; j < 3; j++){

                    rcvUploadBlock = uploadBlock(fileBlock.index,fileBlock.indexPath,j);
                    // Region uploads hand over to another host instead of retrying: on 6022, or on
                    // any non-zero code below 1000 outside the HD1 area.
                    if (canUseRegionFile() && ((!isHD1Area() && rcvUploadBlock != 0 && rcvUploadBlock < 1000) || rcvUploadBlock == 6022)){
                        changeHost();
                        notifyFileUploadDone(mLocalFile, null,null);
                        mRunning = false;
                        return;
                    }
                    // Result codes: 0 succeeds; 6013, or a code below 1000 or 6008 while the block
                    // file still exists, waits one second and retries; other codes of 1000 or more
                    // stop the attempts; anything else means the block file is gone.
                    if (rcvUploadBlock == 0) {
                        fileBlock .state = 1;
                        tableBlockUpload.updateBlockState(dbAdapter, mFileId, fileBlock .index, fileBlock .state);
                        updateUploadedBlock();
                        break;
                    } else if (rcvUploadBlock == 6013 || ((rcvUploadBlock < 1000 || rcvUploadBlock == 6008) && new File(fileBlock.indexPath).exists())) {
                        // retry after a short pause
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else if (rcvUploadBlock >= 1000 && rcvUploadBlock != 6008) {
                        break;
                    } else {
                        // the block file is gone, the upload has to start over
                        exception = true;
                        break;
                    }
                }
                if (rcvUploadBlock != 0) {
                    LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag("uploadBlock", null, fileBlock.index, mFileId, rcvUploadBlock, "Exception : " + null, 0));
                }
                // A missing block file makes the saved blocks useless, so the temp folder and
                // table rows are removed and the next run starts from scratch.
                if (exception) {

                    BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));
                    tableBlockUpload.delete(dbAdapter, srcFilePath);
                    notifyFileUploadDone(mLocalFile, null, null);
                    mRunning = false;
                    return;
                }
                // Also reached when all three attempts returned a retryable code; the block is
                // marked as failed, so a later run resets and retries it.
                if (rcvUploadBlock != 0) {
                    fileBlock .state = 2;
                    tableBlockUpload.updateBlockState(dbAdapter, mFileId, fileBlock .index, fileBlock .state);
                    notifyFileUploadDone(mLocalFile, null, null);
                    mRunning = false;
                    return ;
                }

            }
            if (isCanceled()) {
                mRunning = false;
                cancelUpload(uploadCount, srcFilePath);

                return ;
            }


        }

        // end is called only when every block has state 1; otherwise the run ends without
        // finishing the upload.
        boolean allUploaded = true;
        for (int i = 0; i < uploadCount; i ++){
            TableBlockUpload.FileBlock currentBlock = fileBlocks .get(i);
            if (currentBlock .state != 1){
                allUploaded = false;
                break;
            }
        }
        if (allUploaded){


            // For split video, the blocks are joined into one file before cleanup, and the MD5 of
            // that file is stored in md5String before end is called with the video suffix.
            if (needVideoSplitter(mLocalFile)) {
                String assemblyPath = getAssemblyOutputFile(mFileId);
                boolean assemblingFlag = assemblyFileFromBlocks(fileBlocks, assemblyPath);
                BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));
                tableBlockUpload.delete(dbAdapter, srcFilePath);
                FileDataRes fileDataRes = null;
                if (assemblingFlag){

                    md5String = MD5Digest.getFileMD5(assemblyPath);
                    fileDataRes = end(false, uploadCount, TransBlockFileUploadRunnable .sVideoSuffix, null);
                    notifyFileUploadDone(mLocalFile, fileDataRes, assemblyPath);
                } else {
                    notifyFileUploadDone(mLocalFile, null, assemblyPath);
                }
            } else {
                FileDataRes fileDataRes = end(false, uploadCount, BTFileUtils.getFileType(filePath), null);
                // When end returns rc 6013, the blocks are joined into one file, and end is called
                // again with that file's MD5.
                if (fileDataRes != null && fileDataRes.getRc() == 6013) {
                    String assemblyPath = getImageAssemblyOutput(mFileId);
                    boolean assemblingFlag = assemblyFileFromBlocks(fileBlocks, assemblyPath);
                    if (assemblingFlag) {
                        String md5 = MD5Digest.getFileMD5(assemblyPath);
                        fileDataRes = end(false, uploadCount, BTFileUtils.getFileType(filePath), md5);
                    }
                }
                BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));
                tableBlockUpload.delete(dbAdapter, srcFilePath);
                notifyFileUploadDone(mLocalFile, fileDataRes, null);
            }
        }

        mRunning = false;
    }

    /**
     * Computes the total block count for all local photo items of the activity only when no total
     * is stored yet for its key, so every photo of the activity shares one total.
     */
    private void calculateImageTotalBlockNum() {
        if (mProgressType == 0
                || mProgressType == 2) {
            String key = createKey(mId, mActId);
            if (mActTotalBlocks == null || !mActTotalBlocks.containsKey(key)) {
                int totalNum = 0;
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mId, mActId);
                if (activity != null) {
                    Gson gson = GsonUtil.createGson();
                    List<ActivityItem> list = activity.getItemList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            ActivityItem activityItem = list.get(i);
                            if (activityItem != null && activityItem.getLocal() != null && activityItem.getLocal() > 0
                                    && activityItem.getType() != null && activityItem.getType() == IActivity.ITEM_TYPE_PHOTO
                                    && !TextUtils.isEmpty(activityItem.getData())) {
                                LocalFileData localfileData = null;
                                try {
                                    localfileData = gson.fromJson(activityItem.getData(), LocalFileData.class);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (localfileData != null
                                        && !TextUtils.isEmpty(localfileData.getSrcFilePath())) {

                                    File srcFile = new File(localfileData.getSrcFilePath());
                                    long fileLength = srcFile.length();
                                    long blockNumber = fileLength / 131072L;
                                    long mod = fileLength % 131072L;
                                    // Same block formula as createFileBlocks, but applied to each
                                    // item's source file length.
                                    if (mod != 0 && (mod > 1000 || (blockNumber <= 0 && mod > 0))) {
                                        blockNumber++;
                                    }
                                    // Math.max makes an empty or missing file count as one block,
                                    // where createFileBlocks would make none.
                                    totalNum += Math.max(1, blockNumber);
                                }
                            }
                        }
                    }
                }
                BTLog.d("cd", "calculateImageTotalBlockNum: key===" + key
                        + ", uploadedBlockNum ===" + totalNum);
                if (mActTotalBlocks == null) {
                    mActTotalBlocks = new ConcurrentHashMap<>();
                }
                mActTotalBlocks.put(key, totalNum);
            }
        }
    }
}

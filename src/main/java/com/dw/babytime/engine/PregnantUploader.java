/*
 * Uploads locally stored prenatal care records and their report files, then posts each finished
 * record to the server as a new record or as an update. A background UploadTask runs four phases
 * in order: drop records marked with status 4, load pending records from PrenatalCareDao into
 * careDatas, hand report files to FileUploaderPost through a temp copy, and submit records whose
 * report items are all finished. The uploader reports each file back through onFileUploadDone,
 * which records the result on the matching report item and schedules another task run. careDatas
 * is shared by the task thread, the upload callbacks and the public edit and delete calls, and the
 * code takes lock before changing it. start() must be called for the task to query the DAO, and
 * stop() only takes effect between phases and in finishUpload.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.dao.PrenatalCareDao;
import com.dw.babytime.upload.BlockFileUploadBaseRunnable;
import com.dw.babytime.upload.BlockUploadDBAdapter;
import com.dw.babytime.upload.FileUploadBaseRunnable;
import com.dw.babytime.upload.FileUploadListener;
import com.dw.babytime.upload.FileUploaderPost;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.pregnant.NewPrenatalCareDataRes;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.engine.LocalFileData;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.AppUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads local prenatal care data and its report files with an AsyncTask
 * and the file uploader.
 */
public class PregnantUploader implements FileUploadListener {
    /**
     * Keys for messages sent through the engine's message looper; of these, this class itself
     * sends only MSG_CAREDATA_UPLOAD and MSG_CAREDATA_UPLOAD_CREATE_TEMP_FAIL.
     */
    public static final String MSG_CAREDATA_UPLOAD = "MSG.CAREDATA.UPLOAD";
    public static final String MSG_CAREDATA_UPLOAD_PROGRESS = "MSG.CAREDATA.UPLOAD.PROGRESS";
    public static final String MSG_CAREDATA_UPLOAD_PROGRESS_PRE_ACT = "MSG.CAREDATA.UPLOAD.PROGRESS.PRE.ACT";
    public static final String MSG_CAREDATA_UPLOAD_CREATE_TEMP_FAIL = "MSG.CAREDATA.UPLOAD.CREATE.TEMP.FAIL";
    public static final String MSG_CAREDATA_UPLOAD_FILE_NOT_EXIST = "MSG.CAREDATA.UPLOAD.FILE.NOT.EXIST";

    private Context context;
    private FileUploaderPost uploader;
    /**
     * In-memory queue of records being worked on. It is null until the first load and is set back
     * to null when a stopped task finishes. Records leave it on submission, on deletion, or once a
     * failed record has no item left in status 2.
     */
    private ArrayList<PrenatalCareData> careDatas;
    private Object lock = null;
    /**
     * Set by start() and cleared once loadLocalCareDatas has queried the DAO. It is volatile
     * because the background task reads it.
     */
    private volatile boolean loadRequested = false;
    /**
     * Checked by the task between its phases and by finishUpload, which clears the in-memory queue
     * when it is set.
     */
    private volatile boolean stopped = false;
    /**
     * taskRunning stops runUploadTask from starting a second task. restartPending records that an
     * upload finished while a task was running, so finishUpload starts another run.
     */
    boolean taskRunning = false;
    boolean restartPending = false;

    public static final int CANCEL_FAIL_NOTI = 1;
    /**
     * Built without an explicit Looper, so it is bound to the looper of the thread that constructs
     * this object. Status runnables are posted here, and CANCEL_FAIL_NOTI asks the notify manager
     * to cancel with id 1000.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == CANCEL_FAIL_NOTI) {
                BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
            }
        }
    };

    /**
     * Initialises the block-upload database adapter with the engine's own context rather than the
     * one passed in. lock is created here, and every synchronized block below depends on it.
     */
    public PregnantUploader(Context context) {
        this.context = context;
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        uploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * If a record with the same id is in the in-memory queue, it is only marked with status 4 and
     * the method returns. The next task run's removeDeletedCareDatas then withdraws its files from
     * the uploader and drops it. Temp files are deleted here only for records that are not queued.
     */
    public void deleteCareData(PrenatalCareData careData) {
        if (careData == null) {
            return;
        }
        synchronized (lock) {
            if (careDatas != null) {
                for (PrenatalCareData item : careDatas) {
                    // Ids are compared as long values because == on two Long objects compares
                    // references.
                    if (item != null && item.getId() != null &&
                            item.getId().longValue() == careData.getId().longValue()) {
                        item.setLocal(4);
                        return;
                    }
                }
            }
        }
        //delete the temporary files of the reports
        List<PrenatalCareReportItem> reportItemList = careData.getReportList();
        // Reached only when the record is not in the queue. Temp files are deleted only for report
        // items that PregnantMgr.isLocal accepts.
        if (reportItemList != null && reportItemList.size() > 0) {
            for (PrenatalCareReportItem item : reportItemList) {
                if (item != null && PregnantMgr.isLocal(item)) {
                    BlockFileUploadBaseRunnable.deleteTempFile(FileDataUtils.createLocalFileData(item.getData()));
                }
            }
        }
    }

    /**
     * A single run of the upload pipeline. runUploadTask never starts one while taskRunning is
     * set, so runs do not overlap.
     */
    class UploadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishUpload((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that calls execute, before doInBackground. restartPending is
            // cleared because this run will pick up whatever set it.
            taskRunning = true;
            restartPending = false;
        }

        /**
         * Phase order matters. Deleted records are removed before loading, files are queued before
         * submission, and a record is submitted only once all of its items are finished. Any
         * RuntimeException ends the run quietly, and the result is always 0.
         */
        protected Integer uploadInBackground(Object... params) {
            try {
                String uploadTmpDir = getUploadTmpDir();
                File uploadTmpFile = new File(uploadTmpDir);
                // If a plain file occupies the temp directory path, it is replaced by a directory,
                // because File.createTempFile in prepareAndUpload needs a directory there.
                if (uploadTmpFile.exists()) {
                    if (uploadTmpFile.isFile()) {
                        BTFileUtils.deleteFile(uploadTmpFile.getAbsolutePath());
                        uploadTmpFile.mkdirs();
                    }
                } else {
                    uploadTmpFile.mkdirs();
                }

                removeDeletedCareDatas();  // Remove deleted acts
                // Each stopped check lets stop() end the run between phases, and finishUpload then
                // discards the queue.
                if (stopped)
                    return 0;

                loadLocalCareDatas(); // Load created and updated acts.
                if (stopped)
                    return 0;

                uploadPendingFiles();  // Start to upload files
                if (stopped)
                    return 0;

                // Submission runs without a stopped check, so records that finished during the
                // upload phase are still posted.
                submitPendingCareData();  // Submit care data that no files to upload
                // The temp folder is wiped only when nothing remains queued, so copies still
                // waiting in the uploader are kept.
                synchronized (lock) {
                    if (careDatas == null || careDatas.size() <= 0) {
                        BTFileUtils.deleteFolder(uploadTmpFile);
                    }
                }
            } catch (RuntimeException ex) {
            }
            return 0;
        }

        protected void finishUpload(Integer result) {
            // On stop, every queued record's in-flight files are withdrawn from the uploader and
            // the queue is dropped. The next start() then rebuilds the queue from the DAO.
            if (stopped) {
                synchronized (lock) {
                    if (careDatas != null) {
                        for (PrenatalCareData careData : careDatas) {
                            removeReportFiles(careData);
                        }
                        careDatas.clear();
                        careDatas = null;
                    }
                }
            }
            taskRunning = false;
            // Restarts right away when start() asked for a fresh load or a callback finished while
            // this run was active.
            if (!stopped && (loadRequested || restartPending)) {
                runUploadTask();
            }
        }
    }

    /**
     * Returns 0 when the record is taken out of the upload flow, 102 when it is in neither the
     * queue nor the DAO, and 108 when the DAO copy has status 2. For example, a queued id has its
     * files withdrawn, is removed from the queue and is saved with status 6, and the method
     * returns 0.
     */
    public int requestEditLocalCareData(long babyId, long actId) {
        boolean found = false;
        synchronized (lock) {
            if (careDatas != null) {
                for (PrenatalCareData item : careDatas) {
                    if (item != null && item.getId() != null &&
                            item.getId().longValue() == actId) {
                        found = true;
                        removeReportFiles(item);
                        // Removing inside the for-each is followed at once by break, so iteration
                        // never continues over the changed list.
                        careDatas.remove(item);
                        item.setLocal(6);
                        PrenatalCareDao.Instance().updateCareData(item);
                        break;
                    }
                }
            }
            if (!found) {
                // Only reached for records that are not queued; babyId is used only for this
                // lookup.
                PrenatalCareData act = PrenatalCareDao.Instance().queryLocalCareData(babyId, actId);
                if (act != null) {
                    found = true;
                    if (act.getLocal() != null && act.getLocal() == 2) {
                        return 108;
                    }
                    act.setLocal(6);
                    PrenatalCareDao.Instance().updateCareData(act);
                }
            }
            if (!found) {
                return 102;
            }
        }

        return 0;
    }

    /**
     * Forces the next run to query the DAO and clears any earlier stop before starting a task.
     */
    public void start() {
        loadRequested = true;
        stopped = false;
        runUploadTask();
    }

    public void switchNetworkType() {
        uploader.switchNetworkType();
    }

    /**
     * Only raises the flag. Uploads already handed to the uploader continue until finishUpload
     * withdraws them.
     */
    public void stop() {
        stopped = true;
    }

    final void runUploadTask() {
        // A call during a run is dropped here. Upload callbacks set restartPending instead, so
        // their work is not lost.
        if (taskRunning) {
            return;
        }
        try {
            (new UploadTask()).execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void clearFileSize(int type) {
        FileUploadBaseRunnable.clearFileSize(type);
    }

    /**
     * Removes every status 4 record and withdraws its in-flight files from the uploader.
     */
    private void removeDeletedCareDatas() {
        synchronized (lock) {
            if (careDatas != null) {
                // The search restarts from the front after each removal because removing during a
                // for-each would break the iteration.
                for (PrenatalCareData act = findDeletedCareData(); act != null;
                        act = findDeletedCareData()) {
                    removeReportFiles(act);
                    careDatas.remove(act);
                }
            }
        }
    }

    /**
     * Remove the report files of a care data that are still being uploaded
     * from the uploader.
     */
    private void removeReportFiles(PrenatalCareData act) {
        if (act == null)
            return;
        List<PrenatalCareReportItem> reportItemList = act.getReportList();
        if (reportItemList != null && reportItemList.size() > 0) {
            for (PrenatalCareReportItem item : reportItemList) {
                if (item == null || item.getLocal() == null) {
                    continue;
                }
                // Only items in status 2 have been handed to the uploader by nextFileToUpload, so
                // only those are withdrawn.
                if (item.getLocal() == 2) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                    if (fileData != null) {
                        // The file data is rebuilt from the item's JSON and tagged with the record
                        // id and the item's list position so the uploader can match the queued
                        // entry.
                        fileData.setPid(act.getId());
                        fileData.setItemIndex(reportItemList.indexOf(item));
                        uploader.removeFile(fileData);
                    }
                }
            }
        }
    }

    /**
     * Returns the first queued record with status 4, or null. Callers hold lock.
     */
    private PrenatalCareData findDeletedCareData() {
        if (careDatas != null && careDatas.size() > 0) {
            for (PrenatalCareData item : careDatas) {
                if (item != null && item.getLocal() != null &&
                        (item.getLocal() == 4)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * With an empty queue, the DAO result replaces the queue, but only after start() asked for it.
     * With a non-empty queue, only records that are not yet queued are merged in. In both
     * branches, report items not at 0 or -3 are reset to 1 so nextFileToUpload offers them again.
     */
    private void loadLocalCareDatas() {
        synchronized (lock) {
            if (careDatas == null || careDatas.size() <= 0) {
                // Without a pending start() request, an empty queue stays empty and the run has
                // nothing to do.
                if (!loadRequested) {
                    return;
                }
                careDatas = PrenatalCareDao.Instance().queryLocalCareDatas();
                if (careDatas != null && careDatas.size() > 0) {
                    int i = careDatas.size();
                    // Walking backward keeps the indexes still to be visited valid after
                    // remove(i).
                    while (--i >= 0) {   // Traverse backward in order to do removal.
                        PrenatalCareData item = careDatas.get(i);
                        if (item != null && item.getLocal() != null) {
                            // A record without an id is checked against the uploader as id 0.
                            long careId = 0;
                            if (item.getId() != null) {
                                careId = item.getId();
                            }
                            /**
                             * Skip care data whose files are still being uploaded.
                             */
                            if (item.getLocal() == 3 ||
                                    item.getLocal() == 6 ||
                                    item.getLocal() == 2) {
                                // A record the uploader still holds work for is left out, so its
                                // files are not queued twice. Example: a status 3 record with
                                // items [0, 3, -3] and nothing uploading becomes status 1 with
                                // items [0, 1, -3].
                                if (uploader != null && uploader.hasUploadingById(careId)) {
                                    careDatas.remove(i);
                                    continue;
                                }
                                if ((item.getLocal() == 2)
                                        || (item.getLocal() == 3)) {
                                    item.setLocal(1);  // will upload it later
                                }
                            }
                            List<PrenatalCareReportItem> reportItemList = item.getReportList();
                            if (reportItemList != null) {
                                for (PrenatalCareReportItem reportItem : reportItemList) {
                                    if (reportItem == null) {
                                        continue;
                                    }
                                    Integer local = reportItem.getLocal();
                                    if (((local != null) && (local == 0))
                                            || ((local != null) && (local == -3))) {
                                        // do nothing
                                    } else {
                                        reportItem.setLocal(1);
                                    }
                                }
                            }
                        }
                    }
                }
                loadRequested = false;
            } else {
                // Merge branch: only status 3 is reset to 1 here, and status 2 records are kept as
                // they are, unlike in the first branch.
                if (loadRequested) {
                    ArrayList<PrenatalCareData> array = PrenatalCareDao.Instance().queryLocalCareDatas();
                    if (array != null) {
                        int i = array.size();
                        while (--i >= 0) {
                            PrenatalCareData item = array.get(i);
                            if (item == null || item.getLocal() == null)
                                continue;
                            if ((item.getLocal() == 3) ||
                                    (item.getLocal() == 6) ||
                                    (item.getLocal() == 2)) {
                                if (item.getLocal() == 3) {
                                    item.setLocal(1);  // will upload it later
                                }
                            }
                            // Records already queued with the same id are left untouched, so their
                            // live item states are not reset.
                            if (findCareDataById(item.getId()) == null) {
                                List<PrenatalCareReportItem> reportItemList = item.getReportList();
                                if (reportItemList != null) {
                                    for (PrenatalCareReportItem reportItem : reportItemList) {
                                        if (reportItem == null) {
                                            continue;
                                        }
                                        Integer local = reportItem.getLocal();
                                        if (((local != null) && (local == 0))
                                                || ((local != null) && (local == -3))) {
                                            // do nothing
                                        } else {
                                            reportItem.setLocal(1);
                                        }
                                    }
                                }
                                // Walking the query backward while inserting at index 0 keeps the
                                // DAO's order among the new records and puts them ahead of those
                                // already queued.
                                careDatas.add(0, item);
                            }
                        }
                    }
                    loadRequested = false;
                }
            }
        }
    }

    /**
     * Queues files one by one until none are left or the uploader reports it is full for the file
     * just added. prepareAndUpload runs outside lock.
     */
    private void uploadPendingFiles() {
        LocalFileData localFileData = null;
        while (true) {
            localFileData = nextFileToUpload();
            if (localFileData == null) {
                break;
            }

            prepareAndUpload(localFileData);
            if (uploader.isTaskFull(localFileData)) {
                break;
            }
        }
    }

    /**
     * Start upload process of a file.
     *
     * @param localFileData
     */
    private void prepareAndUpload(LocalFileData localFileData) {
        /** Make sure to work on a copy. */
        String srcFilePath = localFileData.getExistFilePath();

        // A missing path or a missing source file marks the item -3. allItemsDone counts -3 as
        // finished, and removeAbandonedItems strips it before submission.
        if (srcFilePath == null || srcFilePath.equals("")) {
            markItemAbandoned(localFileData);
            return;
        }
        File sourceFile = new File(srcFilePath);
        if (!sourceFile.exists()) {
            markItemAbandoned(localFileData);
            return;
        }
        File tmpFile = null;
        String uploadTmpDir = getUploadTmpDir();
        // The extension becomes the temp file's suffix. Videos that need splitting get the
        // extension returned by Utils.transferExtForFFmpeg.
        String type = BTFileUtils.getFileType(srcFilePath);
        if (BlockFileUploadBaseRunnable.needVideoSplitter(localFileData) == true) {
            type = Utils.transferExtForFFmpeg(type);
        } else {
            type = BTFileUtils.getFileType(srcFilePath);
        }
        try {
            tmpFile = File.createTempFile("tmp", type, new File(uploadTmpDir));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Failing to create the temp file marks the item failed and sends a temp-file failure with
        // isFailed true.
        if (tmpFile == null) {
            PrenatalCareData item = findCareDataById(localFileData.getPid());
            if (item != null) {
                markItemFailed(localFileData, false);

                postCareDataNotification(item, false, false);

                notifyTempFileFailure(true);
            }
            return;
        }
        // Only the unique temp file name is kept, and the empty file created by createTempFile is
        // deleted before the copy step writes to that path.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        //zoom photo
        boolean success = false;

        // Media type 1 that is not a GIF is re-encoded into the temp path, bounded by 1280 by 1280
        // at quality 85. An OutOfMemoryException counts as a failed copy.
        if (BTFileUtils.getMediaType(srcFilePath) == 1 &&
                !FileDataUtils.isGIF(srcFilePath)) {
            try {
                success = BTBitmapUtils.copyPhoto(context, srcFilePath, tmpFile.getAbsolutePath(), 1280, 1280,
                        85, false, 0, 0, null);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            if (!success) {
                PrenatalCareData item = findCareDataById(localFileData.getPid());
                if (item != null) {
                    markItemFailed(localFileData, false);

                    postCareDataNotification(item, false, false);

                    notifyTempFileFailure(false);
                }
                return;
            }
        } else {
            // Videos that need splitting are clipped into the temp path, and any other file is
            // copied byte for byte.
            if (BlockFileUploadBaseRunnable.needVideoSplitter(localFileData) == true) {
                success = FileDataUtils.clipVideo(localFileData, tmpFile.getAbsolutePath());
                if (success == false) {
                    PrenatalCareData item = findCareDataById(localFileData.getPid());
                    if (item != null) {
                        markItemFailed(localFileData, false);

                        postCareDataNotification(item, false, false);

                        notifyTempFileFailure(false);
                    }
                    return;
                }
            } else {
                if (BTFileUtils.copyFile(new File(srcFilePath), tmpFile)) {
                    success = true;
                }

                if (!success) {
                    PrenatalCareData item = findCareDataById(localFileData.getPid());
                    if (item != null) {
                        markItemFailed(localFileData, false);

                        postCareDataNotification(item, false, false);

                        notifyTempFileFailure(false);
                    }
                    return;
                }
            }
        }

        String postProcessPath = null;

        if (tmpFile != null) {

            // An empty temp file does not reach the uploader. It falls through to the failure
            // handling at the end, which sends isFailed true.
            if (tmpFile.length() > 0) {
                postProcessPath = tmpFile.getAbsolutePath();
                localFileData.setUploadTempPath(postProcessPath);
                // pid and bid default to 0. bid comes from the queued record when one matches pid.
                long pid = 0l;
                long bid = 0l;
                if (localFileData.getPid() != null) {
                    pid = localFileData.getPid();
                    PrenatalCareData careData = findCareDataById(pid);
                    if ((careData != null) && (careData.getBid() != null)) {
                        bid = careData.getBid();
                    }
                }
                // Passing this as the listener routes the result to onFileUploadDone.
                uploader.addFile(context, localFileData, tmpFile.length(), this, bid, pid, 0, false);
                return;
            }
        }

        PrenatalCareData item = findCareDataById(localFileData.getPid());
        if (item != null) {
            markItemFailed(localFileData, false);

            postCareDataNotification(item, false, false);

            notifyTempFileFailure(true);
        }
    }

    /**
     * Looks only at the first status 1 item. It returns the uploader's isTaskFull answer for that
     * item, and false when no item has status 1.
     */
    private boolean isUploadQueueFull(PrenatalCareData careData) {
        if (careData != null && careData != null) {
            List<PrenatalCareReportItem> reportItemList = careData.getReportList();
            if (reportItemList != null) {
                for (PrenatalCareReportItem item : reportItemList) {
                    if (item == null || item.getLocal() == null) {
                        continue;
                    }
                    if (item.getLocal() == 1) {
                        LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                        if (uploader.isTaskFull(localFileData)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get the first pending act data that is ready being uploaded.
     *
     * @return The next local file to be uploaded, or null if there is no more file to upload.
     */
    private LocalFileData nextFileToUpload() {
        // Under lock, each record is scanned in queue order. Records without a report list, or
        // with every item finished, move from status 1 to 2 and are saved. The first item in
        // status 1 then becomes 2 and is returned as upload data.
        synchronized (lock) {
            for (PrenatalCareData careData : careDatas) {
                if (careData != null) {
                    if (isUploadQueueFull(careData)) continue;
                    List<PrenatalCareReportItem> reportItemList = careData.getReportList();
                    if (reportItemList == null) {
                        // A record with no report list has no file to queue, so only its status
                        // changes and a notification is posted.
                        if (careData.getLocal() == 1) {
                            careData.setLocal(2);
                            PrenatalCareDao.Instance().updateCareData(careData);
                            postCareDataNotification(careData, false, true);
                        }
                        if (careData.getLocal() == 5) {
                            postCareDataNotification(careData, false, true);
                        }
                        continue;
                    }
                    if (careData.getLocal() == 1) {
                        if (allItemsDone(careData)) {
                            careData.setLocal(2);
                            PrenatalCareDao.Instance().updateCareData(careData);
                            postCareDataNotification(careData, false, true);
                        }
                    }
                    if (careData.getLocal() == 5) {
                        postCareDataNotification(careData, false, true);
                    }
                    for (PrenatalCareReportItem item : reportItemList) {
                        if (item != null) {
                            Integer local = item.getLocal();
                            // Only one item is claimed per call, and uploadPendingFiles keeps
                            // calling until this returns null.
                            if (local != null && local == 1) {
                                item.setLocal(2);
                                if (careData.getLocal() == 1) {
                                    careData.setLocal(2);
                                    PrenatalCareDao.Instance().updateCareData(careData);
                                    postCareDataNotification(careData, false, true);
                                }
                                LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                                if (localFileData != null) {
                                    localFileData.setActid(careData.getId());
                                    localFileData.setItemIndex(reportItemList.indexOf(item));
                                    localFileData.setStatus(0);
                                    // The retry count travels in the item's JSON, because a failed
                                    // upload stores the file data back into the item. Example:
                                    // null becomes 1 on the first try, and the twentieth try sets
                                    // 20, so a failure then makes onFileUploadDone abandon the
                                    // item.
                                    localFileData.setUploadRetriesInAll(localFileData.getUploadRetriesInAll() != null ?
                                            localFileData.getUploadRetriesInAll() + 1 : 0 + 1);
                                }
                                // A null here, when the item data cannot be turned into file data,
                                // ends uploadPendingFiles' loop for this run, and the item stays
                                // at status 2.
                                return localFileData;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when any report item is still in status 2, which means it is handed to the uploader and
     * waiting for a callback.
     */
    private boolean hasUploadingItem(PrenatalCareData careData) {

        if (careData == null || careData == null) {
            return false;
        }

        List<PrenatalCareReportItem> reportItemList = careData.getReportList();
        if (reportItemList == null) {
            return false;
        }

        for (PrenatalCareReportItem item : reportItemList) {
            if (item == null || item.getLocal() == null) {
                continue;
            }
            if (item.getLocal() == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when every item with a status is 0 or -3. Null items, items with a null status, a null
     * list and a null record all count as finished.
     */
    private boolean allItemsDone(PrenatalCareData careData) {
        if (careData == null) {
            return true;
        }

        List<PrenatalCareReportItem> reportItemList = careData.getReportList();
        if (reportItemList == null) {
            return true;
        }
        for (PrenatalCareReportItem item : reportItemList) {
            if (item == null || item.getLocal() == null) {
                continue;
            }

            if (item.getLocal() != 0 &&
                    item.getLocal() != -3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first status 2 or status 5 record whose items are all finished, after stripping
     * its abandoned items. It does not remove the record from the queue.
     */
    private PrenatalCareData findSubmittableCareData() {
        synchronized (lock) {
            for (PrenatalCareData careData : careDatas) {
                if (careData != null) {
                    if ((careData.getLocal() == 2) || (careData.getLocal() == 5)) {
                        if (allItemsDone(careData)) {
                            return removeAbandonedItems(careData);
                        }
                    }
                }
            }
        }
        return null;
    }

    private void submitPendingCareData() {
        PrenatalCareData careData;
        // The loop ends because postCareData and postCareDataUpdate remove the record from the
        // queue before returning. Status 5 records go to the update endpoint.
        while ((careData = findSubmittableCareData()) != null) {
            if (careData.getLocal() != null && careData.getLocal() == 5) {
                postCareDataUpdate(careData);
            } else {
                postCareData(careData);
            }
        }
    }

    /**
     * Strips -3 items in place, walking backward so that remove(i) does not shift items still to
     * be visited.
     */
    private PrenatalCareData removeAbandonedItems(PrenatalCareData careData) {
        if (careData != null) {
            List<PrenatalCareReportItem> reportItemList = careData.getReportList();
            if (reportItemList != null) {
                int i = reportItemList.size();
                while (--i >= 0) {
                    PrenatalCareReportItem item = reportItemList.get(i);
                    if (item == null || item.getLocal() == null)
                        continue;
                    if (item.getLocal() == -3) {
                        reportItemList.remove(i);
                    }
                }
            }
        }
        return careData;
    }

    /**
     * Post a new care data to the server.
     *
     * @param careData
     */
    private void postCareData(final PrenatalCareData careData) {
        // Taken off the queue before the request, so later scans do not submit it again while the
        // request is pending.
        synchronized (lock) {
            careDatas.remove(careData);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int rc, Object response) {
                synchronized (lock) {
                    // On success, the server copy is stored with status 0 and the local row is
                    // deleted. On failure, the local row is saved with status 3 and a later load
                    // resets it to 1.
                    if (rc == 0) {
                        NewPrenatalCareDataRes res = (NewPrenatalCareDataRes) response;
                        if (res != null && res.getData() != null) {
                            res.getData().setLocal(0);
                            PrenatalCareDao.Instance().insertCareData(res.getData());
                            PrenatalCareDao.Instance().deleteCareData(careData);
                        }
                    } else {
                        if (careData != null) {
                            careData.setLocal(3);
                            PrenatalCareDao.Instance().updateCareData(careData);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int rc, Object response, Bundle bundle) {
                // Updates PregnantMgr with the server copy, or with the record itself on failure,
                // and passes the local id, server id and baby id to listeners through the bundle.
                synchronized (lock) {
                    PregnantMgr pMgr = BTEngine.singleton().getPregnantMgr();
                    PrenatalCareData res = null;
                    if (rc == 0) {
                        NewPrenatalCareDataRes popActRes = (NewPrenatalCareDataRes) response;
                        if (popActRes != null) {
                            res = popActRes.getData();
                        }
                        pMgr.updateCareData(careData, res);
                    } else {
                        if (careData != null) {
                            careData.setLocal(3);
                            pMgr.updateCareData(careData, careData);
                            //提醒用户若有新动态失败
                            postCareDataNotification(careData, false, true);
                        }
                    }

                    if (careData != null) {
                        bundle.putLong("lcareid", careData.getId());
                    }
                    if (res != null) {
                        bundle.putLong("careid", res.getId());
                    }
                    if (res != null) {
                        bundle.putLong("bid", res.getBid());
                    }
                }
            }
        };
        // Without a network no request is sent, and the record is handled like a failed response.
        // It stays out of the queue until a later load picks it up again.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (careData != null) {
                careData.setLocal(3);
                PrenatalCareDao.Instance().updateCareData(careData);
                PregnantMgr pMgr = BTEngine.singleton().getPregnantMgr();
                pMgr.updateCareData(careData, careData);
                postCareDataNotification(careData, false, true);
            }
        } else {
            BTEngine.singleton().getCloudCommand().runPostHttps("/pregnant/baby/item/add", null,
                    careData, NewPrenatalCareDataRes.class, listener);
        }
    }
    /**
     * Post the updated content of a care data to the server.
     *
     * @param careData
     */
    private void postCareDataUpdate(final PrenatalCareData careData) {
        // Same flow as postCareData but against the update endpoint. On failure, PregnantMgr
        // receives null as the new data rather than the record.
        synchronized (lock) {
            careDatas.remove(careData);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int rc, Object response) {

                // Here the local row is deleted before the server copy is inserted, and this step
                // runs without taking lock.
                NewPrenatalCareDataRes res = (NewPrenatalCareDataRes) response;
                if (rc == 0) {
                    if (res != null && res.getData() != null) {
                        PrenatalCareDao.Instance().deleteCareData(careData);
                        res.getData().setLocal(0);
                        PrenatalCareDao.Instance().insertCareData(res.getData());
                    }
                } else {
                    if (careData != null) {
                        careData.setLocal(3);
                        PrenatalCareDao.Instance().updateCareData(careData);
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int rc, Object response, Bundle bundle) {
                synchronized (lock) {
                    PregnantMgr pMgr = BTEngine.singleton().getPregnantMgr();
                    PrenatalCareData res = null;
                    if (rc == 0) {
                        NewPrenatalCareDataRes popActRes = (NewPrenatalCareDataRes) response;
                        if (popActRes != null) {
                            res = popActRes.getData();
                        }
                        pMgr.updateCareData(careData, res);
                    } else {
                        if (careData != null) {
                            careData.setLocal(3);
                            pMgr.updateCareData(careData, null);
                            postCareDataNotification(careData, false, true);
                        }
                    }
                    if (careData != null) {
                        bundle.putLong("lcareid", careData.getId());
                    }
                    if (res != null) {
                        bundle.putLong("careid", res.getId());
                    }
                    if (res != null) {
                        bundle.putLong("bid", res.getBid());
                    }
                }
            }
        };
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (careData != null) {
                careData.setLocal(3);
                PrenatalCareDao.Instance().updateCareData(careData);
                PregnantMgr pMgr = BTEngine.singleton().getPregnantMgr();
                pMgr.updateCareData(careData, careData);
                postCareDataNotification(careData, false, true);
            }
        } else {
            BTEngine.singleton().getCloudCommand().runPostHttps("/pregnant/baby/data/update", null,
                    careData, NewPrenatalCareDataRes.class, listener);
        }
    }

    private void notifyTempFileFailure(final boolean isFailed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = android.os.Message.obtain();
                msg.arg1 = 0;
                // A message is sent only when the app is in the foreground and isFailed is true.
                // In every other case nothing is sent.
                if (AppUtils.isAppResume(context) && isFailed) {
                    BTEngine.singleton().getMessageLooper().sendMessage(
                            MSG_CAREDATA_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    String failStatus = context.getResources().getString(R.string.str_act_create_temp_file_fail);
                }
            }
        });
    }

    public void postCareDataNotification(final PrenatalCareData careData,
                                         final boolean invite, final boolean needNotification) {
        // Each of bid, id and local must be non-null here because they are unboxed. The values are
        // captured now, so later changes to the record do not alter what the runnable posts.
        if (careData == null) {
            return;
        }
        final long bid = careData.getBid();
        final long id = careData.getId();
        final int status = careData.getLocal();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread. It pushes the status to PregnantMgr, then
                // broadcasts careid, status and, for invite calls, update_invite_bar.
                BTEngine.singleton().getPregnantMgr().updateCareDataStatus(bid, id, status);
                android.os.Message msg = android.os.Message.obtain();
                msg.arg1 = 0;
                Bundle data = msg.getData();
                data.putLong("careid", id);
                data.putInt("status", status);
                if (invite) {
                    data.putBoolean("update_invite_bar", true);
                }

                BTEngine.singleton().getMessageLooper().sendMessage(MSG_CAREDATA_UPLOAD,
                        msg);
                BabyData baby = null;
                String name = "";
                // For status 3 with needNotification and the app in the foreground,
                // CANCEL_FAIL_NOTI is scheduled 5000 ms later.
                if (status == 3 && needNotification) {
                    baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
                    if (baby != null) {
                        name = baby.getNickName();
                    }
                    String conStatus = context.getResources().getString(R.string.str_act_fail_notification, name);
                    if (AppUtils.isAppResume(context) && handler != null) {
                        android.os.Message message = handler.obtainMessage(CANCEL_FAIL_NOTI);
                        handler.sendMessageDelayed(message, 5000);
                    }
                }
            }
        });
    }

    /**
     * Linear scan of the queue, so the caller must make sure careDatas is non-null. Comparing a
     * Long with a long unboxes, so ids are compared as values.
     */
    private PrenatalCareData findCareDataById(long id) {
        for (PrenatalCareData item : careDatas) {
            if (item != null && item.getId() != null && item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null for a null record, a null list or an out-of-range index, because every
     * exception is caught.
     */
    private PrenatalCareReportItem getReportItem(PrenatalCareData act, int itemindex) {
        try {
            List<PrenatalCareReportItem> list = act.getReportList();
            return list.get(itemindex);

        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void onFileUploadDone(LocalFileData fileData, FileDataRes ret, String zoomUrl) {
        // Called by the uploader for each finished file. The result is applied under lock, and
        // then another task run is scheduled.
        Gson gson = GsonUtil.createGson();

        synchronized (lock) {
            // If the queue was dropped or the record already left it, only the temp copy is
            // deleted.
            PrenatalCareData act = careDatas != null ? findCareDataById(fileData.getPid()) : null;
            if (act != null) {
                PrenatalCareReportItem item = getReportItem(act, fileData.getItemIndex());
                // Success path: the server's file data is stored in the item. Local copies are
                // deleted for photos and GIFs, and for media type 3 only when the source lies
                // under the capture temp path.
                if (ret != null && ret.getRc() == 0) {
                    String data = gson.toJson(ret.getFileData());
                    String[] fileUrl = null;
                    if (BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 1 &&
                            !FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                        fileUrl = ImageUrlUtil.getLargeImageUrl(ret.getFileData());
                        BTFileUtils.deleteFile(fileData.getFilePath());
                    } else {
                        fileUrl = ImageUrlUtil.getFileUrl(ret.getFileData());
                        if (BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 3) {
                            String src = fileData.getSrcFilePath();
                            if (!TextUtils.isEmpty(src) && src.startsWith(FileConfig.getCaptureTempPath())) {
                                (new File(src)).delete();
                            }
                        } else if (FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                            BTFileUtils.deleteFile(fileData.getFilePath());
                        }
                    }
                    if (fileUrl != null) {
                        File zoom = null;
                        if (!TextUtils.isEmpty(zoomUrl)) {
                            zoom = new File(zoomUrl);
                        } else {
                            zoom = new File(fileData.getUploadTempPath());
                        }
                        // The zoom file, or the upload temp copy when there is none, is moved to
                        // the cache path in fileUrl[1] rather than deleted.
                        zoom.renameTo(new File(fileUrl[1]));

                        FileCacheMgr.Instance().addFile(fileUrl[1]);
                    }

                    if (item != null) {
                        item.setData(data);
                        item.setLocal(0);
                    }
                    PrenatalCareDao.Instance().updateCareData(act);
                    // A status 3 record means another of its items failed. Once none of its items
                    // is uploading, it leaves the queue and a failure notification is posted.
                    if (act.getLocal() == 3) {
                        if (!hasUploadingItem(act)) {
                            careDatas.remove(act);
                            postCareDataNotification(act, false, true);
                        }
                    }
                } else {
                    Integer retries = fileData.getUploadRetriesInAll() != null
                            ? fileData.getUploadRetriesInAll() : 0;
                    // Failure path: at 20 or more recorded tries the item is abandoned with -3,
                    // and otherwise it gets 3 and will be retried after a later load.
                    if (retries >= 20) {
                        if (item != null) {
                            item.setLocal(-3);
                        }
                    } else {
                        if (item != null) {
                            item.setLocal(3);
                        }
                    }
                    if (item != null) {
                        try {
                            // Storing the file data in the item keeps its retry count for the next
                            // attempt.
                            String data = gson.toJson(fileData);
                            item.setData(data);
                        } catch (Exception ex) {
                        }
                    }
                    // Status 5 records keep status 5 and are saved only through the item update,
                    // while all other records become status 3.
                    if (act.getLocal() == null || (act.getLocal() != 5)) {
                        // mark the activity as failed
                        act.setLocal(3);
                        PrenatalCareDao.Instance().updateCareData(act);
                    }
                    BTFileUtils.deleteFile(fileData.getUploadTempPath());
                    // The record leaves the queue only after its last status 2 item reports.
                    // Status 5 records notify with the invite flag set.
                    if (!hasUploadingItem(act)) {
                        // remove the activity from the list
                        careDatas.remove(act);

                        if (act.getLocal() != null && act.getLocal() == 5) {
                            postCareDataNotification(act, true, true);
                        } else {
                            postCareDataNotification(act, false, true);
                        }
                    }
                }
            } else {
                BTFileUtils.deleteFile(fileData.getUploadTempPath());
            }
        }
        // Each callback either starts a new run or flags restartPending, so remaining files and
        // finished records are handled by a later run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!taskRunning) {
                    runUploadTask();
                } else {
                    restartPending = true;
                }
            }
        });

        return;
    }

    /**
     * The rc-only callback is ignored.
     */
    @Override
    public void onFileUploadDone(LocalFileData fileData, int rc) {
    }

    /**
     * Marks the item 3 without any retry or abandon logic, and passes network through as
     * needNotification. Every caller passes false.
     */
    private void markItemFailed(LocalFileData localFileData, boolean network) {
        synchronized (lock) {
            PrenatalCareData act = findCareDataById(localFileData.getPid());
            if (act != null) {
                PrenatalCareReportItem item = getReportItem(act, localFileData.getItemIndex());
                if (item != null) {
                    item.setLocal(3);
                    // Status 5 records keep their status, as in onFileUploadDone.
                    if (act.getLocal() == null || (act.getLocal() != 5)) {
                        // mark the activity as failed
                        act.setLocal(3);
                        PrenatalCareDao.Instance().updateCareData(act);
                    }
                    if (!hasUploadingItem(act)) {
                        // remove the activity from the list
                        careDatas.remove(act);
                        if (act.getLocal() != null && act.getLocal() == 5) {
                            postCareDataNotification(act, true, network);
                        } else {
                            postCareDataNotification(act, false, network);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the item is marked -3 and the record's status is left alone. Once the record's other
     * items finish, it is submitted without this file.
     */
    private void markItemAbandoned(LocalFileData localFileData) {
        synchronized (lock) {
            PrenatalCareData act = findCareDataById(localFileData.getPid());
            if (act != null) {
                PrenatalCareReportItem item = getReportItem(act, localFileData.getItemIndex());
                if (item != null) {
                    item.setLocal(-3);
                }
            }
        }
    }

    /**
     * Progress callbacks are ignored.
     */
    @Override
    public void onNewProgress(LocalFileData fileData, int progress, long speed) {
    }

    @Override
    public void onNewActProgress(LocalFileData fileData, int progress, long speed) {
    }

    /**
     * Get the directory where the file to be uploaded are saved in.
     *
     * @return the path of the temporary uploads directory.
     */
    private String getUploadTmpDir() {
        // A fixed subfolder of the configured upload temp directory. uploadInBackground creates it
        // and deletes it once the queue is empty.
        return new File(FileConfig.getUploadTmpFileDir(null), "tmp_pregnant_upload").getAbsolutePath();
    }
}

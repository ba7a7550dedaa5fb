/*
 * Uploads answers that are stored locally. The answers come from QuoraUploadAnswerDao into an
 * in-memory list. Each picture item is copied to a temp file and sent through FileUploaderPost,
 * and the answer is submitted with QuoraMgr.requestAddAnswer once its pictures are settled. Each
 * pass runs in an UploadTask in a fixed order: drop answers marked for deletion, reload from the
 * database, start watermark downloads, hand files to the uploader, then submit finished answers.
 * Upload and download callbacks change the integer state codes on answers and items, save them,
 * and schedule another pass. The list, those codes and the uploading, needRefresh, loadPending and
 * stopped flags are shared by the pass, the callbacks and uiHandler, with list changes made under
 * one lock object.
 */
package com.dw.babytime.goodidea.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CloudCommand;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.FileCacheMgr;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.QuoraMgr;
import com.dw.babytime.engine.dao.QuoraUploadAnswerDao;
import com.dw.babytime.service.ScreenService;
import com.dw.babytime.upload.BlockFileUploadBaseRunnable;
import com.dw.babytime.upload.BlockUploadDBAdapter;
import com.dw.babytime.upload.FileUploadListener;
import com.dw.babytime.upload.FileUploaderPost;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.DownloadFileThread;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.quora.Answer;
import com.dw.btime.dto.quora.AnswerData;
import com.dw.btime.dto.quora.AnswerRes;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.utils.BTBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.AppUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 处理发布好主意的回答
 */
public class QuoraAnswerUploader implements FileUploadListener {
    /**
     * Limit shared by two counters. canRetry compares it with an answer's submit count
     * (retryCount), and hasRetriesLeft compares it with a picture's uploadRetries. A value of 4 or
     * more refuses a further retry; for example, a count of 3 is still allowed.
     */
    public static final int ANSWER_RETRY_COUNT = 4;

    /**
     * Keys sent on the engine's message looper. PROGRESS carries upload_progress and
     * idea_answer_id. CREATE_TEMP_FAIL is sent when a temp copy cannot be made. UPLOAD carries
     * each answer status change built by postAnswerNotification.
     */
    public static final String MSG_QUORA_ANSWER_UPLOAD_PROGRESS = "MSG.QUORA_ANSWER.UPLOAD.PROGRESS";
    public static final String MSG_QUORA_ANSWER_UPLOAD_CREATE_TEMP_FAIL = "MSG.QUORA_ANSWER.UPLOAD.CREATE.TEMP.FAIL";
    public static final String MSG_QUORA_ANSWER_UPLOAD = "MSG.QUORA_ANSWER.UPLOAD";

    /**
     * The only message code uiHandler acts on. postAnswerNotification schedules it 5 seconds after
     * posting a failed (state 3) answer while the app is resumed.
     */
    public static final int CANCEL_FAIL_NOTI = 1;
    /**
     * Working set of answers for the current passes. It is null until the first reload and set
     * back to null after a stopped pass. It is changed only inside synchronized(lock) blocks.
     */
    private List<AnswerData> answerList;
    private Context context;
    private FileUploaderPost fileUploader;
    /**
     * Set by start() to ask the next pass to read the database. reloadLocalAnswers clears it once
     * it has loaded or merged, and onPostExecute starts another pass while it is still set.
     */
    private volatile boolean loadPending = false;
    /**
     * Checked between the steps of a pass. Once set, the pass returns early, and onPostExecute
     * detaches every answer's files from the uploader and drops the list.
     */
    private volatile boolean stopped = false;
    /**
     * True from onPreExecute until onPostExecute. While it is set, startUploadTask does not launch
     * a second task.
     */
    boolean uploading = false;
    /**
     * Set when something changes during a pass, such as a download starting or an upload
     * finishing. It is cleared at the start of each pass and makes onPostExecute launch one more.
     */
    boolean needRefresh = false;

    /**
     * Single monitor guarding answerList and the state codes inside its answers and content items.
     */
    private final Object lock;

    /**
     * Initialises the BlockUploadDBAdapter singleton with the engine's context, not the context
     * passed in, before creating the FileUploaderPost that every file goes through.
     */
    public QuoraAnswerUploader(Context context) {
        this.context = context;

        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        fileUploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * Besides handling CANCEL_FAIL_NOTI, this handler is the thread hop for progress, status and
     * temp-failure messages and for starting the follow-up pass after an upload finishes.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == CANCEL_FAIL_NOTI) {
                    // The cancel call targets notifications under this fixed id only.
                    int id = 1000;
                    BTEngine.singleton().getNotifyMgr().cancelAll(context, id);
                }
            }
        }
    };

    /**
     * Returns null when the answer or its aid is missing, so callers quietly skip answers without
     * an aid. Otherwise QuoraMgr builds the list from the answer. Callers that change items write
     * them back with QuoraMgr.saveContentData.
     */
    private List<ContentData> getContentList(AnswerData answerData) {
        if (answerData == null || answerData.getAnswer() == null
                || answerData.getAnswer().getAid() == null)
            return null;

        return QuoraMgr.getContentData(answerData);
    }

    /**
     * 删除要发送的回答
     */
    public void deleteAnswer(AnswerData answerData) {
        // When the answer (matched by aid) is in the working list, it is only marked with state 4
        // and the method returns. processDeletions removes it on the next pass, under the lock,
        // after detaching its files from the uploader.
        if (answerData == null || answerData.getAnswer() == null)
            return;

        synchronized (lock) {
            if (answerList != null) {
                for (AnswerData tmp : answerList) {
                    if (tmp == null || tmp.getAnswer() == null)
                        continue;
                    Answer answer = answerData.getAnswer();
                    if (answer != null && answer.getAid() != null && tmp.getAnswer().getAid() != null
                            && answer.getAid().longValue() == tmp.getAnswer().getAid().longValue()) {
                        tmp.setLocal(4);
                        return;
                    }
                }
            }
        }

        // When the answer is not in the working list, nothing else refers to its files here, so
        // the temp files of its local picture items are deleted straight away.
        List<ContentData> contentList = getContentList(answerData);
        if (contentList != null && !contentList.isEmpty()) {
            for (ContentData contentData : contentList) {
                if (contentData == null || !QuoraMgr.isLocal(contentData))
                    continue;

                if (isPhotoContent(contentData)) {
                    LocalFileData localFileData = FileDataUtils.createLocalFileData(contentData.getData());
                    BlockFileUploadBaseRunnable.deleteTempFile(localFileData);
                }
            }
        }
    }


    /**
     * Requests a database reload and clears the stop flag before launching a pass. If a pass is
     * already running, setting loadPending is enough, because onPostExecute then starts the next
     * pass.
     */
    public void start() {
        loadPending = true;
        stopped = false;
        startUploadTask();
    }

    /**
     * Does nothing while a task runs. AsyncTask.execute runs onPreExecute on the calling thread
     * before returning, so uploading is already true for the next caller. An Error thrown by
     * execute is printed and swallowed.
     */
    final void startUploadTask() {
        if (uploading) {
            return;
        }
        try {
            new UploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag. A running pass notices it at its next checkpoint, and onPostExecute then
     * releases the answers.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Returns the first answer that deleteAnswer marked with state 4, or null. Its only caller
     * already holds lock.
     */
    private AnswerData findDeletingAnswer() {
        if (answerList != null && answerList.size() > 0) {
            for (AnswerData tmp : answerList) {
                if (tmp != null && tmp.getLocal() != null
                        && tmp.getLocal() == 4) {
                    return tmp;
                }
            }
        }

        return null;
    }

    /**
     * Finds a marked answer afresh after each removal instead of iterating while removing, which
     * would break the for-each over answerList. Each answer's in-flight pictures are detached from
     * the uploader before it leaves the list.
     */
    private void processDeletions() {
        synchronized (lock) {
            if (answerList == null)
                return;

            AnswerData answerData = findDeletingAnswer();
            while (answerData != null) {
                detachLocalFiles(answerData);
                answerList.remove(answerData);

                answerData = findDeletingAnswer();
            }
        }
    }

    /**
     * Looks at picture items in state 2, which nextUploadFile sets when it hands a file out. Each
     * one gets the answer's aid and its list index stamped into its LocalFileData, has that JSON
     * stored back in the item, and is removed from the uploader. Items in other states keep their
     * data. The whole list is then saved on the answer.
     */
    private void detachLocalFiles(AnswerData answerData) {
        if (answerData == null || answerData.getAnswer() == null)
            return;

        Answer answer = answerData.getAnswer();
        List<ContentData> contentData = getContentList(answerData);
        if (contentData != null) {
            for (ContentData object : contentData) {
                if (object == null)
                    continue;

                if (object.getLocal() != null
                        && object.getLocal() == 2
                        && isPhotoContent(object)) {
                    LocalFileData localFileData = FileDataUtils.createLocalFileData(object.getData());
                    if (localFileData != null) {
                        localFileData.setAid(answer.getAid());
                        // The index is what onFileUploadDone, markUploadFailed and markFileAsLost
                        // later use to find this item again.
                        localFileData.setItemIndex(contentData.indexOf(object));

                        Gson gson = GsonUtil.createGson();
                        String data = gson.toJson(localFileData);
                        object.setData(data);

                        fileUploader.removeFile(localFileData);
                    }

                }
            }
            QuoraMgr.saveContentData(answerData, contentData);
        }
    }

    /**
     * Picture items are the only content type this class uploads; every other type is skipped by
     * the loops below.
     */
    private boolean isPhotoContent(ContentData contentData) {
        return contentData != null
                && contentData.getType() != null
                && contentData.getType() == IQuora.ContentDataType.PICTURE;
    }

    /**
     * Linear search by aid. Answers with a null aid are skipped before the Long is unboxed for the
     * comparison. Returns null when the list is null or nothing matches.
     */
    private AnswerData findAnswerByAid(long aid) {
        if (answerList == null)
            return null;
        for (AnswerData answerData : answerList) {
            if (answerData == null || answerData.getAnswer() == null)
                continue;

            Answer answer = answerData.getAnswer();
            if (answer != null && answer.getAid() != null
                    && answer.getAid() == aid) {
                return answerData;
            }
        }

        return null;
    }

    /**
     * 重新装入发布失败，或者发布成功，但还没有回到服务端的回答
     */
    private void reloadLocalAnswers() {
        boolean contains;
        // Runs under the lock and has two cases, both of which do nothing unless loadPending is
        // set. With a null or empty working list, the list is replaced by the database's local
        // answers. Otherwise, database answers whose aid is not yet in the list are merged in.
        synchronized (lock) {
            if (answerList == null || answerList.size() <= 0) {
                if (!loadPending)
                    return;

                answerList = QuoraUploadAnswerDao.Instance()
                        .queryLocalAnswerList();
                if (answerList != null && answerList.size() > 0) {
                    // Walks backwards so that answerList.remove(i) does not shift the indices
                    // still to be visited.
                    for (int i = answerList.size() - 1; i >= 0; i--) {
                        AnswerData answerData = answerList.get(i);
                        if (answerData == null || answerData.getLocal() == null) {
                            continue;
                        }

                        // Defaults to 0 when the aid is missing. The value is used only to ask the
                        // uploader whether files for this answer are still in flight.
                        long aid = 0;
                        if (answerData.getAnswer() != null && answerData.getAnswer().getAid() != null) {
                            aid = answerData.getAnswer().getAid();
                        }
                        //答案处于服务端出错状态，可以标记为重试状态
                        if (answerData.getLocal() == 3
                                || answerData.getLocal() == 6 || answerData.getLocal() == 2) {

                            // States 3, 6 and 2 are reconsidered. If canRetry holds (fewer than
                            // ANSWER_RETRY_COUNT submits and every local picture still has upload
                            // retries), state 3 becomes 1 and states 6 and 2 are kept. Otherwise,
                            // an answer whose files are still in the uploader is dropped from the
                            // list, and a state 2 answer is reset to 1. For example, an answer in
                            // state 3 with retryCount 4 is not retried here.
                            contains = canRetry(answerData);
                            if (contains) {
                                if (answerData.getLocal() == 3) {
                                    answerData.setLocal(1);
                                }
                            } else {
                                contains = (fileUploader != null && fileUploader.hasUploadingByActId(aid));
                                if (contains) {
                                    answerList.remove(i);
                                    continue;
                                }
                                if (answerData.getLocal() == 2)
                                    answerData.setLocal(1);
                            }
                        }


                        // Every picture item except those in state 0 or -3 is put back to 1,
                        // including items with no state, so nextUploadFile picks them up again.
                        // State 0 is set after a successful upload; -3 is set for a missing file
                        // or after 20 attempts. The list is then saved on the answer.
                        List<ContentData> contentList = getContentList(answerData);
                        if (contentList != null) {
                            for (ContentData object : contentList) {
                                if (object == null)
                                    continue;

                                if (isPhotoContent(object)) {
                                    Integer local = object.getLocal();
                                    if ((local != null && local == 0)
                                            || (local != null && local == -3)) {
                                        continue;
                                    }
                                }

                                if (isPhotoContent(object)) {
                                    Integer local = object.getLocal();
                                    if ((local != null && local == 0) || ((local != null && local == -3))) {
                                        continue;
                                    } else if (local != null && local != 1 && (hasRetriesLeft(object)) && (answerData.getLocal() != 6)) {
                                        object.setLocal(1);
                                    } else {
                                        object.setLocal(1);
                                    }
                                }
                            }
                        }

                        QuoraMgr.saveContentData(answerData, contentList);
                    }

                }

                // Cleared even when the database returned nothing. A later pass reloads only after
                // another start().
                loadPending = false;
                return;
            }

            // Merge case. Answers in states 3, 6 or 2 that cannot be retried are skipped, and
            // state 3 becomes 1 when they can. An answer already in the list with the same aid is
            // left as it is. New answers have their pictures prepared and are inserted at the
            // front.
            if (loadPending) {
                List<AnswerData> dbAnswerList = QuoraUploadAnswerDao.Instance()
                        .queryLocalAnswerList();
                if (dbAnswerList != null) {
                    for (int i = dbAnswerList.size() - 1; i >= 0; i--) {
                        AnswerData answerData = dbAnswerList.get(i);
                        if (answerData == null || answerData.getLocal() == null)
                            continue;

                        if (answerData.getLocal() == 3
                                || answerData.getLocal() == 6 || answerData.getLocal() == 2) {
                            if (!canRetry(answerData))
                                continue;

                            if (answerData.getLocal() == 3)
                                answerData.setLocal(1);
                        }

                        AnswerData existAnswerData = findAnswerByAid(answerData.getAnswer().getAid());
                        if (existAnswerData == null) {
                            List<ContentData> contentList = getContentList(answerData);

                            if (contentList != null) {
                                for (ContentData object : contentList) {
                                    if (object == null)
                                        continue;

                                    if (isPhotoContent(object)) {
                                        Integer local = object.getLocal();
                                        if ((local != null && local == 0)
                                                || (local != null && local == -3)) {
                                            continue;
                                        }

                                    }

                                    // Here a picture is queued again (set to 1) only if it has a
                                    // state other than 1, still has upload retries and its answer
                                    // is not in state 6. Items with no state are left alone.
                                    // Example: an item in state 3 with uploadRetries 2 under an
                                    // answer in state 1 becomes 1.
                                    if (isPhotoContent(object)) {
                                        Integer local = object.getLocal();
                                        if ((local != null && local == 0) || (local != null && local == -3))
                                            continue;
                                        else if (local != null && local != 1 && (hasRetriesLeft(object)) && (answerData.getLocal() != 6)) {
                                            object.setLocal(1);
                                        }
                                    }
                                }
                            }
                            QuoraMgr.saveContentData(answerData, contentList);

                            answerList.add(0, answerData);
                        }
                    }
                }

                loadPending = false;
            }
        }
    }

    /**
     * A null retryCount counts as 0 and is allowed, while 4 equals ANSWER_RETRY_COUNT and is
     * refused. Under the limit, the answer is retryable only if allFilesReady also holds.
     */
    private boolean canRetry(AnswerData answerData) {
        if (answerData == null || answerData.getAnswer() == null)
            return false;

        Integer count = answerData.getRetryCount();
        if (count == null)
            count = 0;

        if (count >= ANSWER_RETRY_COUNT)
            return false;

        List<ContentData> contentList = getContentList(answerData);
        return allFilesReady(contentList);
    }

    /**
     * A null list counts as ready, and items that are not local are ignored. The first local
     * picture with no upload retries left makes the whole answer not ready.
     */
    private boolean allFilesReady(List<ContentData> contentList) {
        if (contentList == null)
            return true;

        boolean allFilesReady = true;
        for (ContentData contentData : contentList) {
            if (contentData == null || !QuoraMgr.isLocal(contentData))
                continue;

            if (contentData.getType() != null
                    && contentData.getType() == IQuora.ContentDataType.PICTURE) {
                if (!hasRetriesLeft(contentData)) {
                    allFilesReady = false;
                    break;
                }
            }
        }
        return allFilesReady;
    }

    /**
     * Reads uploadRetries from the JSON kept in the item's data, treating missing data or a
     * missing count as 0. Example: 3 gives true and 4 gives false. Items that are not local
     * pictures return false.
     */
    private boolean hasRetriesLeft(ContentData contentData) {
        if (contentData == null || !QuoraMgr.isLocal(contentData))
            return false;

        if (contentData.getType() == null || contentData.getType() != IQuora.ContentDataType.PICTURE) {
            return false;
        }
        LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
        int retries = 0;
        if (fileData != null && fileData.getUploadRetries() != null)
            retries = fileData.getUploadRetries();

        if (retries < ANSWER_RETRY_COUNT) {
            return true;
        }

        return false;
    }

    /**
     * Pulls queued files one at a time and passes each to uploadFile. It stops when no file is
     * left or when the uploader reports its task queue full for the file just added.
     * nextUploadFile moves each returned item out of state 1, so the same item is not returned
     * twice.
     */
    private void dispatchUploads() {
        LocalFileData localFileData = nextUploadFile();
        while (localFileData != null) {
            uploadFile(localFileData);

            if (fileUploader.isTaskFull(localFileData)) {
                break;
            }

            localFileData = nextUploadFile();
        }
    }

    /**
     * Makes a temporary copy of the source file in the upload temp directory and queues that copy
     * with the uploader. A missing path or file marks the item as lost (-3). If the temp file
     * cannot be created, copied or filled, and an answer matches the file's pid, the item and
     * answer are marked failed, a status and a temp-file failure message are posted, and nothing
     * is queued.
     */
    private void uploadFile(LocalFileData localFileData) {
        String tmpFileDir = null;
        File existFile;
        String filePath = localFileData.getExistFilePath();
        if (filePath == null || filePath.equals("")) {
            markFileAsLost(localFileData);
            return;
        }


        existFile = new File(filePath);
        if (existFile == null || !existFile.exists()) {
            markFileAsLost(localFileData);
            return;
        }

        tmpFileDir = getUploadTmpDir();
        String suffix;
        // For files that needVideoSplitter selects, the extension is mapped through
        // transferExtForFFmpeg, because clipVideo writes to this temp path. Other files keep their
        // source extension.
        if (BlockFileUploadBaseRunnable.needVideoSplitter(localFileData)) {
            suffix = Utils.transferExtForFFmpeg(BTFileUtils
                    .getFileType(filePath));
        } else {
            suffix = BTFileUtils
                    .getFileType(filePath);
        }
        File tempFile = null;
        try {
            // createTempFile both reserves a unique name and creates an empty file there. The file
            // is deleted just below so that the copy step writes a fresh file under that name.
            tempFile = File.createTempFile("tmp", suffix, new File(tmpFileDir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tempFile == null) {
            // True here and for the empty-copy case below, which lets postTempFileFailure send
            // CREATE_TEMP_FAIL. Copy and clip failures pass false.
            boolean openSystemSetting = true;
            AnswerData answerData = findAnswerByAid(localFileData.getPid());
            if (answerData != null) {
                markUploadFailed(localFileData, false);

                postAnswerNotification(answerData, false, false, null);
                postTempFileFailure(openSystemSetting);
            }
            return;
        }
        if (tempFile.exists())
            tempFile.delete();

        // Still images other than GIFs are re-encoded with copyPhoto at quality 85, sized from the
        // width computed from their dimensions, and filtered when needwatermark is set. GIFs,
        // videos and other files are clipped or copied as they are. An OutOfMemoryException leaves
        // copyResult false, so the failure path runs.
        if (BTFileUtils.getMediaType(filePath) == FileUtils.MediaType.IMAGE && !FileDataUtils.isGIF(filePath)) {
            boolean copyResult = false;
            try {
                boolean needFilter = false;
                if (localFileData.getNeedwatermark() != null) {
                    needFilter = localFileData.getNeedwatermark();
                }
                int[] wh = BTBitmapUtils.getImageSize(filePath, false);
                float size = Utils.calculateMinWidth(wh);
                float width = Utils
                        .getWidth(wh, size);
                copyResult = com.dw.babytime.util.BTBitmapUtils.copyPhoto(context, filePath, tempFile.getAbsolutePath(),
                        (int) width, (int) size, 85, needFilter, 0, 0, null);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            if (!copyResult) {
                boolean openSystemSetting = false;
                AnswerData answerData = findAnswerByAid(localFileData.getPid());
                if (answerData != null) {
                    markUploadFailed(localFileData, false);

                    postAnswerNotification(answerData, false, false, null);
                    postTempFileFailure(openSystemSetting);
                }
                return;
            }
        } else {
            boolean result;
            if (BlockFileUploadBaseRunnable.needVideoSplitter(localFileData)) {
                result = FileDataUtils.clipVideo(localFileData, tempFile.getAbsolutePath());
            } else {
                result = BTFileUtils.copyFile(existFile, tempFile);
            }

            if (!result) {
                AnswerData answerData = findAnswerByAid(localFileData.getPid());
                if (answerData != null) {
                    markUploadFailed(localFileData, false);
                    postAnswerNotification(answerData, false, false, null);
                    postTempFileFailure(false);
                }
                return;
            }
        }
        // A zero-length copy counts as a failure even when the copy step reported success.
        long tempSize = tempFile.length();

        if (tempSize <= 0) {
            AnswerData answerData = findAnswerByAid(localFileData.getPid());
            if (answerData != null) {
                markUploadFailed(localFileData, false);
                postAnswerNotification(answerData, false, false, null);
                postTempFileFailure(true);
            }
            return;
        }
        // The temp path is stored so that onFileUploadDone can rename or delete the copy later.
        // The pid, or 0 when it is absent, is passed as the upload's activity id, and this object
        // receives the upload callbacks.
        localFileData.setUploadTempPath(tempFile.getAbsolutePath());
        long actId = 0;
        if (localFileData.getPid() != null) {
            actId = localFileData.getPid();
        }
        fileUploader.addFile(context, localFileData, tempSize, this, 0, actId, 0, false);
    }

    /**
     * Checks only the first picture in state 1 and returns whether the uploader's task queue is
     * full for it. An answer with no queued picture returns false.
     */
    private boolean hasFullUploadTask(AnswerData answerData) {
        if (answerData != null) {
            List<ContentData> contentList = getContentList(answerData);

            if (contentList != null) {
                for (ContentData object : contentList) {
                    if (object == null)
                        continue;

                    if (isPhotoContent(object)) {
                        Integer local = object.getLocal();
                        if (local != null && local == 1) {
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(object.getData());
                            return fileUploader.isTaskFull(localFileData);
                        }

                    }
                }
            }
        }

        return false;
    }

    /**
     * For answers in state 1 or 2, handles the download of watermarked copies for queued (state 1)
     * pictures that need a watermark. The item's loadState steps through its values: 0 or 3 with a
     * cloud URL starts a DownloadFileThread to srcFilePath and moves to 1, and 1 means a download
     * is already running. nextUploadFile does not hand out an item that has a cloud URL until its
     * loadState is 2.
     */
    private void prepareWatermarkDownloads() {
        synchronized (lock) {
            for (AnswerData answerData : answerList) {
                if (answerData == null || answerData.getAnswer() == null) {
                    continue;
                }
                List<ContentData> contentList = getContentList(answerData);
                if (contentList == null) {
                    continue;
                }
                long actId = 0;
                if (answerData.getAnswer().getAid() != null) {
                    actId = answerData.getAnswer().getAid();
                }

                Gson gson = GsonUtil.createGson();
                if (answerData.getLocal() != null &&
                        (answerData.getLocal() == 1 ||
                                answerData.getLocal() == 2)) {
                    for (int i = 0; i < contentList.size(); i++) {
                        ContentData contentData = contentList.get(i);
                        if (contentData == null || !isPhotoContent(contentData)
                                || TextUtils.isEmpty(contentData.getData())) {
                            continue;
                        }
                        if (contentData.getLocal() == null
                                || contentData.getLocal() != 1) {
                            continue;
                        }

                        LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
                        if (fileData == null) {
                            continue;
                        }

                        int loadState;
                        if (fileData.getLoadState() != null) {
                            loadState = fileData.getLoadState();
                        } else {
                            loadState = 0;
                        }
                        if (fileData.getNeedwatermark() == null || !fileData.getNeedwatermark()) {
                            continue;
                        }

                        int tryDownTimes = 0;
                        if (fileData.getDownTryCount() != null) {
                            tryDownTimes = fileData.getDownTryCount();
                        }

                        // downTryCount is raised on every download callback. Example: once it
                        // reaches 3, the item gets its oriFiledata back and state 0, and the
                        // answer row is updated, so nextUploadFile skips the item from then on.
                        if (tryDownTimes >= 3) {
                            contentData.setData(fileData.getOriFiledata());
                            contentData.setLocal(0);
                            QuoraUploadAnswerDao.Instance().updateAnswer(answerData);
                            needRefresh = true;
                            continue;
                        }

                        if (loadState == 1) {
                            needRefresh = true;
                            continue;
                        }

                        String url = fileData.getCloudUrl();
                        if (TextUtils.isEmpty(url) || (loadState != 0
                                && loadState != 3)) {
                            continue;
                        }

                        String path = fileData.getSrcFilePath();
                        // Only the aid and the index are captured, because the callback must find
                        // the answer and item again under the lock; by then the list may have
                        // changed.
                        final long finalActId = actId;
                        final int index = i;
                        DownloadFileThread downloadFileThread = new DownloadFileThread(url, path, false, new DownloadFileThread.OnDownloadListener() {
                            @Override
                            public void onDownload(int rc, Bitmap b, String url, String pathFile) {
                                onWatermarkDownloaded(finalActId, index, rc);
                            }

                            @Override
                            public void onProgress(String url, String pathFile, int finish, int totalSize) {
                            }
                        });

                        // State 1 is recorded in the item's data and saved with the list below, so
                        // later passes take the loadState 1 branch and do not start a second
                        // download for the same item.
                        downloadFileThread.start();

                        needRefresh = true;
                        fileData.setLoadState(1);
                        contentData.setData(gson.toJson(fileData));
                    }
                }
                QuoraMgr.saveContentData(answerData, contentList);
            }
        }
    }

    /**
     * Looks up the answer and item again under the lock and returns quietly if either is gone or
     * the index is out of range. Every callback adds one to downTryCount, success or not, so the
     * limit of 3 in prepareWatermarkDownloads counts all attempts. Success sets loadState 2, but
     * only while the item is still in state 1. Failure sets 3, which the next pass downloads
     * again. Both the list and the answer row are saved.
     */
    private void onWatermarkDownloaded(long actId, int index, int rc) {
        synchronized (lock) {
            AnswerData answerData = findAnswerByAid(actId);
            if (answerData == null || answerData.getAnswer() == null)
                return;

            List<ContentData> contentList = getContentList(answerData);
            if (contentList == null || contentList.isEmpty())
                return;

            if (index < 0 || index >= contentList.size())
                return;

            ContentData contentData = contentList.get(index);
            if (contentData == null)
                return;

            if (TextUtils.isEmpty(contentData.getData()))
                return;

            Gson gson = GsonUtil.createGson();
            LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
            if (fileData == null)
                return;

            int downlaodCount = 0;
            if (fileData.getDownTryCount() != null) {
                downlaodCount = fileData.getDownTryCount();
            }
            downlaodCount += 1;
            fileData.setDownTryCount(downlaodCount);

            if (ErrorCode.isOK(rc)) {
                if (contentData.getLocal() != null && contentData.getLocal() == 1) {
                    fileData.setLoadState(2);
                    contentData.setData(gson.toJson(fileData));

                    // 下载成功后，就可以继续上传
                    contentData.setLocal(1);
                }
            } else {
                fileData.setLoadState(3);
                contentData.setData(gson.toJson(fileData));
            }
            // Asks onPostExecute for one more pass, so the item is uploaded (loadState 2) or
            // downloaded again (loadState 3).
            needRefresh = true;
            QuoraMgr.saveContentData(answerData, contentList);
            QuoraUploadAnswerDao.Instance().updateAnswer(answerData);
        }
    }

    /**
     * Scans answers in list order for the first ready picture in state 1; an item with a cloud URL
     * must have loadState 2 or none. Answers whose uploader queue is full are skipped. On the way,
     * an answer in state 1 moves to 2 when it has no content list or all its pictures are done,
     * and an answer in state 5 has its status posted again. The chosen item moves to 2 before it
     * is returned.
     */
    private LocalFileData nextUploadFile() {
        synchronized (lock) {
            for (AnswerData answerData : answerList) {
                if (answerData == null || answerData.getAnswer() == null) {
                    continue;
                }
                if (hasFullUploadTask(answerData)) {
                    continue;
                }

                List<ContentData> contentList = getContentList(answerData);
                if (contentList == null) {
                    if (answerData.getLocal() == 1) {
                        answerData.setLocal(2);
                        QuoraUploadAnswerDao.Instance().updateAnswer(answerData);
                        postAnswerNotification(answerData, false, true, null);
                    }
                    if (answerData.getLocal() == 5) {
                        postAnswerNotification(answerData, false, true, null);
                    }

                    continue;
                }

                // 所有内容都已处理完
                if (answerData.getLocal() == 1
                        && isAllContentDone(answerData)) {
                    answerData.setLocal(2);
                    QuoraUploadAnswerDao.Instance().updateAnswer(answerData);

                    postAnswerNotification(answerData, false, true, null);
                }

                if (answerData.getLocal() == 5) {
                    postAnswerNotification(answerData, false, true, null);
                }

                for (ContentData contentData : contentList) {
                    if (contentData == null) {
                        continue;
                    }
                    if (!isPhotoContent(contentData)) {
                        continue;
                    }

                    Integer local = contentData.getLocal();
                    if (local == null || local != 1) {
                        continue;
                    }

                    LocalFileData localFileData = FileDataUtils.createLocalFileData(contentData.getData());
                    if (localFileData == null)
                        continue;

                    if (!TextUtils.isEmpty(localFileData.getCloudUrl())) {
                        if (localFileData.getLoadState() != null && localFileData.getLoadState() != 2) {
                            continue;
                        }
                    }

                    contentData.setLocal(2);

                    if (answerData.getLocal() == 1) {
                        answerData.setLocal(2);
                        QuoraUploadAnswerDao.Instance().updateAnswer(answerData);
                        QuoraMgr.saveContentData(answerData, contentList);
                        postAnswerNotification(answerData, false, true, null);
                    }

                    // These stamps let the upload callbacks find the answer and item again.
                    // uploadRetriesInAll counts attempts across passes and is written into the
                    // item's data when the upload fails. Once it reaches 20, onFileUploadDone sets
                    // the item to -3.
                    localFileData.setAid(answerData.getAnswer().getAid());
                    localFileData.setItemIndex(contentList.indexOf(contentData));
                    localFileData.setStatus(0);
                    int count = 0;
                    if (localFileData.getUploadRetriesInAll() != null) {
                        count = localFileData.getUploadRetriesInAll();
                    }
                    localFileData.setUploadRetriesInAll(count + 1);

                    return localFileData;
                }
            }
        }

        return null;
    }

    /**
     * True while any picture is in state 2, meaning it was handed to the uploader and has not been
     * reported back. Callers drop an answer from the list and post its final status only once this
     * returns false.
     */
    private boolean hasPendingContent(AnswerData answerData) {
        if (answerData == null || answerData.getAnswer() == null) {
            return false;
        }

        List<ContentData> contentList = getContentList(answerData);
        if (contentList == null) {
            return false;
        }

        for (ContentData contentData : contentList) {
            if (!isPhotoContent(contentData)) {
                continue;
            }

            if (contentData.getLocal() != null && contentData.getLocal() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * A picture counts as done in state 0 or -3, and also when it has no state. A null answer or
     * list counts as done, so an answer without pictures can be submitted at once.
     */
    private boolean isAllContentDone(AnswerData answerData) {
        if (answerData == null || answerData.getAnswer() == null) {
            return true;
        }

        List<ContentData> contentList = getContentList(answerData);
        if (contentList == null) {
            return true;
        }

        for (ContentData contentData : contentList) {
            if (!isPhotoContent(contentData)) {
                continue;
            }
            if (contentData.getLocal() != null && contentData.getLocal() != 0
                    && contentData.getLocal() != -3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first answer in state 2 or 5 whose pictures are all done. Before returning it,
     * it adds one to retryCount and strips pictures in state -3. The answer stays in the list.
     * submitAnswer removes it, which is what stops retryFailedAnswers from taking the same answer
     * twice.
     */
    private AnswerData takeRetryAnswer() {
        synchronized (lock) {
            for (AnswerData answerData : answerList) {
                if (answerData == null) {
                    continue;
                }

                if (answerData.getLocal() == 2
                        || answerData.getLocal() == 5) {
                    if (!isAllContentDone(answerData)) {
                        continue;
                    }
                } else {
                    continue;
                }

                int retryCount = 0;
                if (answerData.getRetryCount() != null)
                    retryCount = answerData.getRetryCount();

                retryCount += 1;
                answerData.setRetryCount(retryCount);
                return removeDeletedContent(answerData);
            }
        }

        return null;
    }

    /**
     * Submits answers one by one until takeRetryAnswer finds none left. Each submitAnswer call
     * removes its answer from the list first.
     */
    private void retryFailedAnswers() {
        AnswerData answerData = takeRetryAnswer();

        while (answerData != null && answerData.getAnswer() != null) {
            submitAnswer(answerData);

            answerData = takeRetryAnswer();
        }
    }

    /**
     * Removes the answer from the working list. Without a network, it marks the answer failed (3),
     * saves it, updates QuoraMgr and posts the status. Otherwise it sends a copy through
     * QuoraMgr.requestAddAnswer, and the listener records the outcome.
     */
    private void submitAnswer(AnswerData answerData) {
        synchronized (lock) {
            answerList.remove(answerData);
        }


        // onResponse does the database work. On success it stores the server's answer as a new row
        // in state 0 and deletes the local one. On failure it saves state 3 so a later reload can
        // retry. afterResponse then updates QuoraMgr, posts the failure status with the server's
        // error text, and returns both aids in outParam.
        CloudCommand.OnResponseListener added = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int resID, int rc, Object data) {
                synchronized (lock) {
                    if (rc == 0) {
                        AnswerData newAnswerData = null;
                        AnswerRes answerRes = (AnswerRes) data;
                        if (answerRes != null && answerRes.getAnswer() != null) {
                            newAnswerData = new AnswerData();
                            newAnswerData.setAnswer(answerRes.getAnswer());
                            newAnswerData.setLocal(0);
                            QuoraUploadAnswerDao.Instance().insertAnswer(newAnswerData);
                            //从本地答案中删除
                            QuoraUploadAnswerDao.Instance().delete(answerData);
                        }
                    } else if (answerData != null) {
                        answerData.setLocal(3);
                        QuoraUploadAnswerDao.Instance().updateAnswer(answerData);
                    }
                }
            }

            @Override
            public void afterResponse(int resID, int rc, Object data, Bundle outParam) {
                synchronized (lock) {
                    QuoraMgr quoraMgr = BTEngine.singleton().getQuoraMgr();
                    AnswerData newAnswerData = null;
                    if (rc == 0) {
                        AnswerRes answerRes = (AnswerRes) data;
                        if (answerRes != null) {
                            newAnswerData = new AnswerData();
                            newAnswerData.setAnswer(answerRes.getAnswer());
                        }
                        quoraMgr.updateAnswer(answerData, newAnswerData);
                    } else if (answerData != null) {
                        answerData.setLocal(3);
                        quoraMgr.updateAnswer(answerData, answerData);
                        AnswerRes answerRes = (AnswerRes) data;
                        String errorInfo = "";
                        if (answerRes != null) {
                            errorInfo = answerRes.getErrorInfo();
                        }
                        //提交答案失败
                        QuoraAnswerUploader.this.postAnswerNotification(answerData, false, true, errorInfo);
                    }

                    // idea_local_answer_id is the local aid and idea_answer_id is the
                    // server-assigned aid, so receivers can swap one for the other.
                    if (answerData != null && answerData.getAnswer() != null) {
                        //传递本地答案aid
                        outParam.putLong("idea_local_answer_id", answerData.getAnswer().getAid());
                    }
                    if (newAnswerData != null && newAnswerData.getAnswer() != null) {
                        //传递服务端答案aid
                        outParam.putLong("idea_answer_id", newAnswerData.getAnswer().getAid());
                    }
                }
            }
        };

        boolean networkOn = BTNetWorkUtils.networkIsAvailable(context);
        if (!networkOn) {
            if (answerData != null) {
                answerData.setLocal(3);
                QuoraUploadAnswerDao.Instance().updateAnswer(answerData);

                BTEngine.singleton().getQuoraMgr().updateAnswer(answerData, answerData);
                postAnswerNotification(answerData, false, true, null);
            }
        } else {
            // The Gson copy leaves the stored answer's retryCount in place for canRetry, while the
            // request goes out without one. If copying fails, null is passed on.
            AnswerData newAnswerData = cloneAnswer(answerData);
            if (newAnswerData != null)
                newAnswerData.setRetryCount(null);
            AnswerData finalNewAnswerData = newAnswerData;
            BTEngine.singleton().getQuoraMgr().requestAddAnswer(finalNewAnswerData, added);
        }
    }

    /**
     * Deep copy made by serialising to JSON and back. Returns null, after printing the exception,
     * if Gson fails.
     */
    private AnswerData cloneAnswer(AnswerData answerData) {
        if (answerData != null) {
            AnswerData newAnswerData;
            Gson gson = GsonUtil.createGson();
            try {
                String data = gson.toJson(answerData);
                newAnswerData = gson.fromJson(data, AnswerData.class);
            } catch (Exception e) {
                newAnswerData = null;
                e.printStackTrace();
            }

            return newAnswerData;
        }

        return null;
    }

    /**
     * Walks backwards so that removals do not shift the remaining indices. Dropping -3 pictures
     * means the answer is submitted without the images that could not be uploaded. The shortened
     * list is saved on the answer.
     */
    private AnswerData removeDeletedContent(AnswerData answerData) {
        if (answerData != null) {
            List<ContentData> contentList = getContentList(answerData);
            if (contentList != null) {
                for (int i = contentList.size() - 1; i >= 0; i--) {
                    ContentData object = contentList.get(i);
                    if (isPhotoContent(object)) {
                        if (object.getLocal() != null && object.getLocal() == -3) {
                            contentList.remove(i);
                        }
                    }
                }
            }
            QuoraMgr.saveContentData(answerData, contentList);
        }
        return answerData;
    }

    /**
     * Called by FileUploaderPost when a file finishes. The answer is found by the aid stamped in
     * nextUploadFile and the item by its index. If the answer is gone, only the temp copy is
     * deleted. Failure sets the item to 3, or to -3 at 20 attempts. Success stores the server file
     * data and sets state 0. In both cases another pass is then requested through uiHandler.
     */
    @Override
    public void onFileUploadDone(LocalFileData localFileData, FileDataRes fileDataRes, String tmpFileFath) {
        Gson gson = GsonUtil.createGson();
        // The foreground service is stopped early when no answers remain or the network is gone,
        // before taking the lock.
        if (answerList == null || answerList.isEmpty()
                || !BTNetWorkUtils.networkIsAvailable(context)) {
            BTEngine.singleton().stopForegroundService(ScreenService.ideaUpload);
        }
        synchronized (lock) {
            AnswerData answerData = findAnswerByAid(localFileData.getAid());
            if (answerData == null || answerData.getAnswer() == null) {
                BTFileUtils.deleteFile(localFileData.getUploadTempPath());
            } else {
                List<ContentData> contentList = getContentList(answerData);

                ContentData object = null;
                if (contentList != null && localFileData.getItemIndex() != null
                        && localFileData.getItemIndex() < contentList.size()) {
                    object = contentList.get(localFileData.getItemIndex());
                }

                // Returning here also skips the follow-up pass at the end of the method.
                if (object == null) {
                    return;
                }

                if (fileDataRes == null || fileDataRes.getRc() != 0) {
                    int numberOfRetries = 0; //本次文件上传中已经重传了多少次
                    if (localFileData.getUploadRetriesInAll() != null) {
                        numberOfRetries = localFileData.getUploadRetriesInAll();
                    }
                    // Example: if the attempt counted as the 20th fails, the item becomes -3,
                    // isAllContentDone treats it as done, and removeDeletedContent drops it before
                    // submission. If the 5th fails, it becomes 3 and is left for
                    // reloadLocalAnswers to queue again.
                    if (numberOfRetries >= 20) {
                        object.setLocal(-3);
                    } else {
                        object.setLocal(3);
                    }

                    String data;
                    try {
                        data = gson.toJson(localFileData);
                        object.setData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An answer in state 5 keeps its state. Any other answer becomes failed (3)
                    // and is saved together with its list.
                    if (answerData.getLocal() == null || answerData.getLocal() != 5) {
                        answerData.setLocal(3);
                        QuoraMgr.saveContentData(answerData, contentList);
                        QuoraUploadAnswerDao.Instance().updateAnswer(answerData);
                    }

                    BTFileUtils.deleteFile(localFileData.getUploadTempPath());

                    // Once no picture is in flight, the answer leaves the list and its status is
                    // posted, with remindAnswer set for state 5.
                    if (!hasPendingContent(answerData)) {
                        answerList.remove(answerData);

                        if (answerData.getLocal() != null && answerData.getLocal() == 5) {
                            postAnswerNotification(answerData, true, true, null);

                        } else {
                            postAnswerNotification(answerData, false, true, null);

                        }
                    }
                } else {
                    String data = gson.toJson(fileDataRes.getFileData());

                    String[] urls;
                    // Still images other than GIFs use the large-image URL set, and the file at
                    // getFilePath is deleted. Other files use the file URL set, and getFilePath is
                    // deleted only for GIFs.
                    if (BTFileUtils.getMediaType(localFileData.getUploadTempPath()) == FileUtils.MediaType.IMAGE && !FileDataUtils.isGIF(localFileData.getUploadTempPath())) {
                        urls = ImageUrlUtil.getLargeImageUrl(fileDataRes
                                .getFileData());
                        BTFileUtils.deleteFile(localFileData.getFilePath());
                    } else {
                        urls = ImageUrlUtil.getFileUrl(fileDataRes
                                .getFileData());
                        if (FileDataUtils.isGIF(localFileData.getUploadTempPath())) {
                            BTFileUtils.deleteFile(localFileData.getFilePath());
                        }
                    }

                    // urls[1] is the target path. The uploaded file is renamed there and
                    // registered with FileCacheMgr. The uploaded file is the uploader's own path
                    // when it supplies one, otherwise this class's temp copy.
                    if (urls != null) {
                        File file;
                        if (!TextUtils.isEmpty(tmpFileFath)) {
                            file = new File(tmpFileFath);
                        } else {
                            file = new File(localFileData.getUploadTempPath());
                        }
                        file.renameTo(new File(urls[1]));
                        FileCacheMgr.Instance().addFile(urls[1]);
                    }

                    // The item now holds the server's file data in place of the local file JSON,
                    // and state 0 marks it done for isAllContentDone.
                    object.setData(data);
                    object.setLocal(0);

                    QuoraMgr.saveContentData(answerData, contentList);
                    QuoraUploadAnswerDao.Instance().updateAnswer(answerData);

                    // Only an answer that another item has already failed (3) leaves the list
                    // here. Any other answer stays for takeRetryAnswer to submit once all its
                    // pictures are done.
                    if (answerData.getLocal() == 3
                            && !hasPendingContent(answerData)) {
                        answerList.remove(answerData);
                        postAnswerNotification(answerData, false, true, null);
                    }
                }
            }
        }

        // Posted to uiHandler so the uploading check and startUploadTask run on the handler's
        // thread, not on the uploader's callback. If a pass is running, needRefresh makes it start
        // another when it ends.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!uploading) {
                    startUploadTask();
                } else {
                    needRefresh = true;
                }
            }
        });
    }


    /**
     * Empty; this class acts only on the FileDataRes callback.
     */
    @Override
    public void onFileUploadDone(LocalFileData localFileData, int result) {

    }

    /**
     * Both progress callbacks are forwarded unchanged to the same message.
     */
    @Override
    public void onNewProgress(LocalFileData fileData, final int progress, final long actId) {
        postProgress(fileData, progress, actId);
    }

    @Override
    public void onNewActProgress(LocalFileData fileData, final int progress, final long actId) {
        postProgress(fileData, progress, actId);
    }

    /**
     * The message is built on uiHandler's thread. It carries the file data as obj and, in its
     * bundle, the progress and the actId, which is the pid given to addFile.
     */
    private void postProgress(final LocalFileData fileData, final int progress, final long actId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = fileData;
                Bundle data = msg.getData();
                data.putInt("upload_progress", progress);
                data.putLong("idea_answer_id", actId);

                BTEngine.singleton().getMessageLooper().sendMessage(MSG_QUORA_ANSWER_UPLOAD_PROGRESS, msg);
            }
        });
    }

    /**
     * CREATE_TEMP_FAIL is sent only when openSystemSetting is true and the app is resumed.
     */
    private void postTempFileFailure(final boolean openSystemSetting) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                if (AppUtils.isAppResume(context) && openSystemSetting) {
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_QUORA_ANSWER_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    String message = context.getResources().getString(R.string.str_act_create_temp_file_fail);
                }
            }
        });
    }

    /**
     * Takes aid, qid, state and uid now, with null read as 0, so the values posted are those at
     * call time. On uiHandler it updates QuoraMgr's stored status and sends
     * MSG_QUORA_ANSWER_UPLOAD with those values, adding error_info when given and
     * update_invite_bar when remindAnswer is set. For a failed answer (3) with fg set while the
     * app is resumed, it also schedules CANCEL_FAIL_NOTI 5 seconds later.
     */
    public void postAnswerNotification(final AnswerData answerData, final boolean remindAnswer, final boolean fg, String errorInfo) {
        if (answerData != null && answerData.getAnswer() != null) {
            final long aid = answerData.getAnswer().getAid() != null ? answerData.getAnswer().getAid() : 0;
            final long qid = answerData.getAnswer().getQid() != null ? answerData.getAnswer().getQid() : 0;
            final int local = answerData.getLocal() != null ? answerData.getLocal() : 0;
            final long uid = answerData.getAnswer().getUid() != null ? answerData.getAnswer().getUid() : 0;
            final String error = errorInfo;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getQuoraMgr().updateAnswerStatus(aid, local);
                    Message msg = Message.obtain();
                    msg.arg1 = 0;
                    Bundle bundle = msg.getData();

                    bundle.putLong("idea_answer_id", aid);
                    bundle.putLong("idea_answer_qid", qid);
                    bundle.putInt("status", local);
                    bundle.putLong("uid", uid);
                    if (!TextUtils.isEmpty(error)) {
                        bundle.putString("error_info", error);
                    }
                    if (remindAnswer) {
                        bundle.putBoolean("update_invite_bar", true);
                    }
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_QUORA_ANSWER_UPLOAD, msg);

                    if (local == 3 && fg && AppUtils.isAppResume(context)) {
                        if (uiHandler != null) {
                            Message errorMsg = uiHandler.obtainMessage(QuoraAnswerUploader.CANCEL_FAIL_NOTI);
                            uiHandler.sendMessageDelayed(errorMsg, 5000);
                        }
                    }
                }
            });
        }
    }

    /**
     * Failure bookkeeping for uploadFile, before anything is queued: the item becomes 3 and the
     * answer becomes 3 unless it is in state 5. The list and answer are saved only in the branch
     * that changes the answer's state. Once no picture is in flight, the answer leaves the list
     * and its status is posted with fg passed through. There is no attempt limit and no temp
     * deletion here.
     */
    private void markUploadFailed(LocalFileData localFileData, final boolean fg) {
        synchronized (lock) {
            AnswerData answerData = findAnswerByAid(localFileData.getAid());
            if (answerData != null) {

                List<ContentData> contentList = getContentList(answerData);

                ContentData object = null;
                if (contentList != null && localFileData.getItemIndex() != null
                        && localFileData.getItemIndex() < contentList
                        .size()) {
                    object = contentList.get(localFileData.getItemIndex());
                }
                if (object != null && isPhotoContent(object)) {
                    object.setLocal(3);
                    if (answerData.getLocal() == null || answerData.getLocal() != 5) {
                        answerData.setLocal(3);
                        QuoraMgr.saveContentData(answerData, contentList);
                        QuoraUploadAnswerDao.Instance().updateAnswer(answerData);
                    }
                    if (!hasPendingContent(answerData)) {
                        answerList.remove(answerData);

                        if (answerData.getLocal() != null && answerData.getLocal() == 5) {
                            postAnswerNotification(answerData, true, fg, null);
                        } else {
                            postAnswerNotification(answerData, false, fg, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting -3 lets isAllContentDone count the item as settled and removeDeletedContent drop it
     * before submission. The answer's own state is left unchanged.
     */
    private void markFileAsLost(LocalFileData localFileData) {
        synchronized (lock) {
            AnswerData answerData = findAnswerByAid(localFileData.getAid());
            if (answerData != null) {
                List<ContentData> contentList = getContentList(answerData);

                ContentData object = null;
                if (contentList != null && localFileData.getItemIndex() != null
                        && localFileData.getItemIndex() < contentList
                        .size()) {
                    object = contentList.get(localFileData.getItemIndex());
                }
                if (object != null && isPhotoContent(object)) {
                    object.setLocal(-3);
                }
                QuoraMgr.saveContentData(answerData, contentList);
            }
        }
    }

    /**
     * Subfolder tmp_idea_upload of the configured upload temp directory. Each pass creates it at
     * the start and deletes it at the end if no answers are left.
     */
    String getUploadTmpDir() {
        File uploadDir = new File(FileConfig.getUploadTmpFileDir(null),
                "tmp_idea_upload");
        return uploadDir.getAbsolutePath();
    }

    /**
     * One pass of the upload pipeline. Its Integer parameters and result carry no information.
     */
    class UploadTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            uploading = true;
            needRefresh = false;

            // The foreground service runs while uploads are in progress. Both onPostExecute and
            // onFileUploadDone stop it when the list is empty or the network is gone.
            BTEngine.singleton().startForegroundService(ScreenService.ideaUpload);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                String uploadTmpDir = getUploadTmpDir();
                File dir = new File(uploadTmpDir);
                // A plain file at the directory's path is replaced with a directory, because
                // uploadFile's createTempFile needs the directory to exist.
                if (dir.exists()) {
                    if (dir.isFile()) {
                        dir.delete();
                        dir.mkdirs();
                    }
                } else {
                    dir.mkdirs();
                }

                // Each step takes the lock on its own. The stopped checks between the steps let
                // stop() end the pass after the step in progress.
                processDeletions();

                if (stopped) {
                    return 0;
                }

                reloadLocalAnswers();

                if (stopped) {
                    return 0;
                }

                prepareWatermarkDownloads();

                if (stopped) {
                    return 0;
                }

                dispatchUploads();

                if (stopped) {
                    return 0;
                }

                retryFailedAnswers();

                // Deletes the temp folder when no answer remains. Temp copies still in use belong
                // to answers that are still in the list.
                synchronized (lock) {
                    if (answerList == null
                            || answerList.size() <= 0) {
                        BTFileUtils.deleteFolder(dir);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the pass quietly. onPostExecute still runs and may schedule
                // another pass.
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After a stop, every remaining answer's in-flight pictures are detached from the
            // uploader and the list is set to null. The next start() therefore takes the
            // full-reload branch of reloadLocalAnswers.
            if (stopped) {
                synchronized (lock) {
                    if (answerList != null) {
                        for (AnswerData answerData : answerList) {
                            detachLocalFiles(answerData);
                        }
                        answerList.clear();
                        answerList = null;
                    }
                }
            }

            // Cleared before the re-launch below, which startUploadTask would otherwise refuse.
            uploading = false;
            if (answerList == null || answerList.isEmpty()
                    || !BTNetWorkUtils.networkIsAvailable(context)) {
                BTEngine.singleton().stopForegroundService(ScreenService.ideaUpload);
            }
            if (stopped)
                return;

            // Another pass follows when a reload was requested or state changed during this one.
            // Passes repeat until neither flag is set.
            if (loadPending || needRefresh) {
                startUploadTask();
            }
        }
    }

}

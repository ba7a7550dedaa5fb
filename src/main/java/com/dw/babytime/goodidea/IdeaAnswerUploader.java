/*
 * Uploads locally saved idea answers in the background, one AsyncTask pass at a time. Each pass
 * drops answers flagged for deletion and loads or merges pending answers from the DAO. It then
 * downloads watermarked pictures that still have a cloud URL, hands picture files to a
 * FileUploaderPost until its queue is full, and finally submits answers whose files have all
 * settled. Integer "local" codes on each answer and each content carry state between passes and
 * callbacks, and answerList is shared by the task, upload and download callbacks and the handler
 * under lock. A pass ends by starting another when a load was requested or a callback set
 * needReschedule.
 */
package com.dw.babytime.goodidea;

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
import com.dw.babytime.engine.IDeaMgr;
import com.dw.babytime.engine.dao.IdeaUploadAnswerDao;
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
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IIdea;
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
 * Receives the file-done and progress callbacks of the FileUploaderPost it drives, because
 * prepareAndUpload registers this instance as the listener for every file it adds.
 */
public class IdeaAnswerUploader implements FileUploadListener {
    public static final String MSG_IDEA_ANSWER_UPLOAD = "MSG.IDEA_ANSWER.UPLOAD";
    public static final String MSG_IDEA_ANSWER_UPLOAD_PROGRESS = "MSG.IDEA_ANSWER.UPLOAD.PROGRESS";
    public static final String MSG_IDEA_ANSWER_UPLOAD_CREATE_TEMP_FAIL = "MSG.IDEA_ANSWER.UPLOAD.CREATE.TEMP.FAIL";
    private FileUploaderPost uploader;
    private List<Answer> answerList;
    /**
     * Guards answerList and the content states inside its answers; the task thread, the download
     * callback and the upload callback all change them.
     */
    private final Object lock;
    private Context context;
    /**
     * Shared limit for an answer's retryCount and a file's uploadRetries: with 4, counts 0 to 3
     * may retry and 4 or more may not.
     */
    public static final int ANSWER_RETRY_COUNT = 4;
    /**
     * Set by start() and cleared only after loadAnswers has read the DAO, so a start() during a
     * running pass still makes onTaskFinished run another pass; volatile because the task thread
     * reads it.
     */
    private volatile boolean loadPending = false;
    /**
     * Checked between the steps of doInBackground and again in onTaskFinished, where a stopped
     * uploader empties its list.
     */
    private volatile boolean stopped = false;
    /**
     * True from onPreExecute until onTaskFinished; startUploadTask and the upload-done runnable
     * use it to keep a second UploadTask from starting.
     */
    boolean taskRunning = false;
    /**
     * Cleared at the start of every pass; download and upload callbacks set it so onTaskFinished
     * runs one more pass.
     */
    boolean needReschedule = false;
    public static final int CANCEL_FAIL_NOTI = 1;
    /**
     * A Handler built with no looper argument binds to the looper of the constructing thread;
     * progress, notification and restart work is posted here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CANCEL_FAIL_NOTI) {
                // Cancels the notify manager's notifications; only reached through the
                // CANCEL_FAIL_NOTI message that postAnswerNotification schedules 5 seconds after a
                // failure.
                BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
            }
        }
    };

    /**
     * An answer with no aid yields null, so callers skip content work for it.
     */
    private List<ContentData> getContentData(Answer answer) {
        if (answer == null || answer.getAid() == null)
            return null;
        return IDeaMgr.getContentData(answer);
    }

    /**
     * The BlockUploadDBAdapter singleton is set up with the engine context before the uploader is
     * created.
     */
    public IdeaAnswerUploader(Context context) {
        this.context = context;
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        uploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * An answer already in the in-memory list is only flagged with local 4 under the lock, and the
     * next pass's removeDeletedAnswers removes it and its uploader files. An answer not in the
     * list has the temp files of its local picture contents deleted right away.
     */
    public void deleteAnswer(Answer answer) {
        if (answer == null)
            return;
        synchronized (lock) {
            if (answerList != null) {
                for (Answer cAnswer : answerList) {
                    if (cAnswer != null && cAnswer.getAid() != null
                            && cAnswer.getAid().longValue() == answer.getAid().longValue()) {
                        cAnswer.setLocal(4);
                        // Returning inside the synchronized block releases the lock; the file
                        // cleanup below runs only when no listed answer matched.
                        return;
                    }
                }
            }
        }
        List<ContentData> contents = getContentData(answer);
        if (contents == null || contents.isEmpty()) {
            return;
        }
        for (ContentData content : contents) {
            if (content == null) {
                continue;
            }
            // Only local picture contents have temp upload files; remote or non-picture contents
            // are left alone.
            if (IDeaMgr.isLocal(content)) {
                if (isFileContent(content)) {
                    LocalFileData localFile = FileDataUtils.createLocalFileData(content.getData());
                    BlockFileUploadBaseRunnable.deleteTempFile(localFile);
                }
            }
        }
    }

    /**
     * Clears stopped so the checks in doInBackground let the pass run, and sets loadPending so
     * that pass reads the DAO.
     */
    public void start() {
        loadPending = true;
        stopped = false;
        startUploadTask();
    }

    /**
     * Returns at once while a pass runs; that pass's onTaskFinished restarts the chain when
     * loadPending or needReschedule is set.
     */
    final void startUploadTask() {
        if (taskRunning)
            return;
        try {
            new UploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Only raises the flag; a running pass finishes its current step, and onTaskFinished then
     * removes uploader files and drops the list.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Returns the first answer with local 4, or null. It takes no lock itself, so it relies on
     * removeDeletedAnswers holding it.
     */
    private Answer findDeletedAnswer() {
        List<Answer> answerList = this.answerList;
        if (answerList != null && answerList.size() > 0) {
            for (Answer answer : this.answerList) {
                if (answer != null && answer.getLocal() != null) {
                    if (answer.getLocal() == 4)
                        return answer;
                }
            }
        }
        return null;
    }

    /**
     * Searches again from the start after each removal, because removing from answerList inside a
     * for-each over it would throw ConcurrentModificationException.
     */
    private void removeDeletedAnswers() {
        synchronized (lock) {
            if (answerList != null) {
                Answer answer = findDeletedAnswer();
                while (answer != null) {
                    removeTempFiles(answer);
                    answerList.remove(answer);
                    answer = findDeletedAnswer();
                }
            }
        }
    }

    /**
     * For every picture content with local 2, the LocalFileData is rebuilt with the answer's aid
     * and the content's index, written back as JSON and passed to uploader.removeFile. The updated
     * contents are then saved.
     */
    private void removeTempFiles(Answer answer) {
        if (answer == null) {
            return;
        }
        List<ContentData> contents = getContentData(answer);
        if (contents != null) {
            for (ContentData content : contents) {
                if (content == null) {
                    continue;
                }
                if (content.getLocal() != null) {
                    if (content.getLocal() == 2 && isFileContent(content)) {
                        LocalFileData localFile = FileDataUtils.createLocalFileData(content.getData());
                        if (localFile != null) {
                            localFile.setAid(answer.getAid());
                            // The item index is the content's position in the list, the same key
                            // onFileUploadDone and markFileFailed use to find the content again.
                            localFile.setItemIndex(contents.indexOf(content));
                            content.setData(GsonUtil.createGson().toJson(localFile));
                            uploader.removeFile(localFile);
                        }
                    }
                }
            }
            IDeaMgr.saveContentData(answer, contents);
        }
    }

    /**
     * Only PICTURE contents count as files here; every other type is never downloaded, uploaded or
     * marked by this class.
     */
    private boolean isFileContent(ContentData content) {
        return content != null && content.getType() != null
                && content.getType() == IIdea.ContentDataType.PICTURE;
    }

    /**
     * Callers must hold the lock. A list dropped by stop() gives null. Long == long unboxes the
     * aid and compares values.
     */
    private Answer findAnswerById(long answerId) {
        if (answerList == null)
            return null;
        for (Answer answer : answerList) {
            if (answer != null && answer.getAid() != null && answer.getAid() == answerId) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Has two branches under the lock. With a non-empty list and a pending load, DAO answers whose
     * aid is not yet listed are merged in at the front. With a null or empty list and a pending
     * load, the list is replaced by the DAO result and every entry is normalised. In both, answers
     * at 3, 6 or 2 pass through canRetry, and a retryable 3 becomes 1.
     */
    private void loadAnswers() {
        synchronized (lock) {
            // A non-empty list with no pending load leaves this method doing nothing.
            if (answerList != null && answerList.size() > 0) {
                if (loadPending) {
                    List<Answer> tmpList = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
                    if (tmpList != null) {
                        // Walking backwards while inserting at index 0 keeps DAO order at the
                        // front: for DAO [A,B,C], C goes in first, then B ahead of it, then A,
                        // giving [A,B,C,...].
                        for (int i = tmpList.size() - 1; i >= 0; i--) {
                            Answer answer = tmpList.get(i);
                            if (answer == null) {
                                continue;
                            }
                            Integer status = answer.getLocal();
                            if (status == null) {
                                continue;
                            }
                            if (status == 3 || status == 6 || status == 2) {
                                boolean canRetry = canRetry(answer);
                                if (canRetry) {
                                    if (status == 3) {
                                        status = 1;
                                        answer.setLocal(status);
                                    }
                                } else {
                                    // In the merge branch a non-retryable answer at 3, 6 or 2 is
                                    // simply not added.
                                    continue;
                                }
                            }
                            // The aid decides duplicates, so an answer already being worked on
                            // keeps its in-memory state rather than the DAO copy.
                            Answer cAnswer = findAnswerById(answer.getAid());
                            if (cAnswer == null) {
                                List<ContentData> contents = getContentData(answer);
                                if (contents != null) {
                                    for (ContentData content : contents) {
                                        if (content == null) {
                                            continue;
                                        }
                                        if (isFileContent(content)) {
                                            status = content.getLocal();
                                            // A picture content is reset to 1 only when its local
                                            // is non-null and not 0, -3 or 1, it can still retry,
                                            // and the answer is not at 6. For example, local 3
                                            // with uploadRetries 2 becomes 1, while local 3 with
                                            // uploadRetries 4 stays 3.
                                            if (status == null || status != 0) {
                                                if (status == null || status != -3) {
                                                    if (status != null && status != 1) {
                                                        boolean canRetry = canRetryUpload(content);
                                                        if (canRetry && answer.getLocal() != 6) {
                                                            content.setLocal(1);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The possibly reset contents are persisted before the answer
                                // joins the list.
                                IDeaMgr.saveContentData(answer, contents);
                                answerList.add(0, answer);
                            }
                        }
                    }
                    loadPending = false;
                }
            } else {
                // With an empty list and nothing pending there is nothing to load, and the list is
                // left as it is.
                if (!loadPending)
                    return;
                // The list reference itself is replaced; it may be null or empty, and the null
                // case is handled by the check below.
                answerList = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
                if (answerList != null && answerList.size() > 0) {
                    long answerId;
                    // Walking backwards means answerList.remove(i) only shifts entries that have
                    // already been visited.
                    for (int i = answerList.size() - 1; i >= 0; i--) {
                        Answer answer = answerList.get(i);
                        if (answer == null)
                            continue;
                        Integer status = answer.getLocal();
                        if (status == null)
                            continue;
                        answerId = 0;
                        if (answer.getAid() != null) {
                            answerId = answer.getAid();
                        }
                        if (status == 3 || status == 6 || status == 2) {
                            boolean canRetry = canRetry(answer);
                            if (canRetry) {
                                if (status == 3) {
                                    status = 1;
                                    answer.setLocal(status);
                                }
                            } else {
                                // A non-retryable answer whose files the uploader still holds is
                                // dropped from the list. Otherwise an answer at 2 goes back to 1
                                // so it is worked on again.
                                if (uploader != null && uploader.hasUploadingByActId(answerId)) {
                                    answerList.remove(i);
                                    continue;
                                } else {
                                    if (answer.getLocal() == 2) {
                                        answer.setLocal(1);
                                    }
                                }
                            }
                        }
                        List<ContentData> contents = getContentData(answer);
                        if (contents != null) {
                            for (ContentData content : contents) {
                                if (content == null) {
                                    continue;
                                }
                                if (isFileContent(content)) {
                                    // In this branch every picture content whose local is not 0
                                    // and not -3, null included, ends at 1 once this block has
                                    // run.
                                    status = content.getLocal();
                                    if (status == null || status != 0) {
                                        if (status == null || status != -3) {
                                            if (status != null && status != 1) {
                                                boolean canRetry = canRetryUpload(content);
                                                if (canRetry && answer.getLocal() != 6) {
                                                    content.setLocal(1);
                                                }
                                            }
                                            content.setLocal(1);
                                        }
                                    }
                                }
                            }
                        }
                        IDeaMgr.saveContentData(answer, contents);
                    }
                }
                // Clearing loadPending here, even when the DAO returned nothing, keeps
                // onTaskFinished from looping on an empty load.
                loadPending = false;
            }
        }
    }

    /**
     * True only when retryCount (null counts as 0) is below ANSWER_RETRY_COUNT and every local
     * picture content passes canRetryUpload. For example, retryCount 3 with all files under 4
     * retries gives true, and retryCount 4 gives false.
     */
    private boolean canRetry(Answer answer) {
        if (answer == null)
            return false;
        int retry = 0;
        if (answer.getRetryCount() != null) {
            retry = answer.getRetryCount();
        }
        if (retry >= ANSWER_RETRY_COUNT)
            return false;
        List<ContentData> contents = getContentData(answer);
        if (!allFilesReady(contents))
            return false;
        return true;
    }

    /**
     * A null or empty list counts as ready. Non-local and non-picture contents are ignored, and
     * one local picture that has used up its retries makes the whole answer not ready.
     */
    private boolean allFilesReady(List<ContentData> contents) {
        if (contents != null) {
            for (ContentData content : contents) {
                if (content == null)
                    continue;
                if (IDeaMgr.isLocal(content)) {
                    if (content.getType() == null || content.getType() != IIdea.ContentDataType.PICTURE)
                        continue;
                    if (!canRetryUpload(content))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * False for null, non-local or non-picture contents. Missing uploadRetries, or data that does
     * not parse into a LocalFileData, counts as 0 retries and so gives true.
     */
    private boolean canRetryUpload(ContentData content) {
        if (content == null)
            return false;
        if (IDeaMgr.isLocal(content)) {
            if (content.getType() != null && content.getType() == IIdea.ContentDataType.PICTURE) {
                LocalFileData localFile = FileDataUtils.createLocalFileData(content.getData());
                int retry = 0;
                if (localFile != null && localFile.getUploadRetries() != null) {
                    retry = localFile.getUploadRetries();
                }
                return retry < ANSWER_RETRY_COUNT;
            }
        }
        return false;
    }

    /**
     * Keeps taking files until the uploader reports its task full for the file just added.
     * nextUploadFile has already moved each returned content to 2, so no file is handed out twice.
     */
    private void uploadNextFiles() {
        LocalFileData file = nextUploadFile();
        while (file != null) {
            prepareAndUpload(file);
            if (uploader.isTaskFull(file)) {
                break;
            }
            file = nextUploadFile();
        }
    }

    /**
     * Copies the source into a fresh temp file under the upload temp dir and passes it to the
     * uploader. Non-GIF images are re-encoded at quality 85 and resized, videos that need
     * splitting are clipped, and everything else is copied as is. Every failure marks the file
     * failed and posts the answer's status.
     */
    private void prepareAndUpload(LocalFileData file) {
        String filePath = file.getExistFilePath();
        // A missing source file only turns the content to -3; no failure notification is posted,
        // and removeInvalidFiles later drops that content before submission.
        if (filePath == null || filePath.equals("") || !new File(filePath).exists()) {
            markFileMissing(file);
            return;
        }
        String fileName;
        String dir = getUploadTmpDir();
        File tmpFile = null;
        // The temp file's suffix comes from the source's file type, converted through
        // transferExtForFFmpeg when the video will be clipped.
        boolean needVideoSplitter = BlockFileUploadBaseRunnable.needVideoSplitter(file);
        if (needVideoSplitter) {
            fileName = Utils.transferExtForFFmpeg(BTFileUtils.getFileType(filePath));
        } else {
            fileName = BTFileUtils.getFileType(filePath);
        }

        try {
            // createTempFile makes a unique "tmp" name in the directory that doInBackground
            // creates at the start of each pass.
            tmpFile = File.createTempFile("tmp", fileName, new File(dir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tmpFile == null) {
            // The failure is recorded only when an answer matching the file's pid is still listed.
            // The toast flag is true here and for an empty result below, and false when a copy
            // fails.
            Answer cAnswer = findAnswerById(file.getPid());
            if (cAnswer != null) {
                markFileFailed(file, false);
                postAnswerNotification(cAnswer, false, false, null);
                postTempFileFailure(true);
            }
            return;
        }
        // Only the unique path is kept; the empty file that createTempFile made is removed before
        // anything is written there.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        boolean result;
        // GIFs take the plain copy path below, so they are not decoded and re-encoded as a single
        // bitmap.
        if (BTFileUtils.getMediaType(filePath) == FileUtils.MediaType.IMAGE && !FileDataUtils.isGIF(filePath)) {
            try {
                boolean needWatermark = false;
                if (file.getNeedwatermark() != null) {
                    needWatermark = file.getNeedwatermark();
                }
                // Target size comes from the source dimensions through Utils: height is the value
                // calculateMinWidth returns and width is getWidth of that value.
                int size[] = BTBitmapUtils.getImageSize(filePath, false);
                float maxLen = Utils.calculateMinWidth(size);
                int width = (int) Utils.getWidth(size, maxLen);
                int height = (int) maxLen;
                result = com.dw.babytime.util.BTBitmapUtils.copyPhoto(context, filePath,
                        tmpFile.getAbsolutePath(), width, height,
                        85, needWatermark, 0,0, null);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                result = false;
            }
            if (!result) {
                Answer cAnswer = findAnswerById(file.getPid());
                if (cAnswer != null) {
                    markFileFailed(file, false);
                    postAnswerNotification(cAnswer, false, false, null);
                    postTempFileFailure(false);
                }
                return;
            }
        } else {
            if (needVideoSplitter) {
                result = FileDataUtils.clipVideo(file, tmpFile.getAbsolutePath());
            } else {
                result = BTFileUtils.copyFile(new File(filePath), tmpFile);
            }
            if (!result) {
                Answer cAnswer = findAnswerById(file.getPid());
                if (cAnswer != null) {
                    markFileFailed(file, false);
                    postAnswerNotification(cAnswer, false, false, null);
                    postTempFileFailure(false);
                }
                return;
            }
        }
        // An empty temp file counts as a failure even when the copy routine returned true.
        if (tmpFile.length() <= 0) {
            Answer cAnswer = findAnswerById(file.getPid());
            if (cAnswer != null) {
                markFileFailed(file, false);
                postAnswerNotification(cAnswer, false, false, null);
                postTempFileFailure(true);
            }
            return;
        }
        file.setUploadTempPath(tmpFile.getAbsolutePath());
        // A null pid is passed to the uploader as 0.
        long pid = file.getPid() == null ? 0 : file.getPid();
        uploader.addFile(context, file, tmpFile.length(), this, 0, pid, 0, false);
    }

    /**
     * Looks only at the first picture content at 1 and asks the uploader whether its task for that
     * file is full. nextUploadFile then skips the whole answer, so a full queue does not stop
     * other answers being scanned.
     */
    private boolean isUploadFull(Answer answer) {
        if (answer != null) {
            List<ContentData> contents = getContentData(answer);
            if (contents != null) {
                for (ContentData content : contents) {
                    if (content == null) {
                        continue;
                    }
                    if (isFileContent(content)) {
                        Integer status = content.getLocal();
                        if (status != null && status == 1) {
                            LocalFileData file = FileDataUtils.createLocalFileData(content.getData());
                            return uploader.isTaskFull(file);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles answers at 1 or 2, for picture contents at 1 that need a watermark. After 3 download
     * tries the content falls back to its original file data and is marked 0. While a download
     * runs (loadState 1) the content only forces another pass, and at loadState 0 or 3 with a
     * cloud URL a download to the source path starts.
     */
    private void downloadCloudFiles() {
        synchronized (lock) {
            for (Answer answer : answerList) {
                if (answer == null) {
                    continue;
                }
                List<ContentData> contents = getContentData(answer);
                if (contents == null) {
                    continue;
                }
                long answerId = 0;
                if (answer.getAid() != null) {
                    answerId = answer.getAid();
                }
                Gson gson = GsonUtil.createGson();
                if (answer.getLocal() != null && (answer.getLocal() == 1
                        || answer.getLocal() == 2
                )) {
                    for (int i = 0; i < contents.size(); i++) {
                        ContentData content = contents.get(i);
                        if (content == null) {
                            continue;
                        }
                        if (!isFileContent(content)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(content.getData())) {
                            continue;
                        }
                        if (content.getLocal() == null || content.getLocal() != 1) {
                            continue;
                        }
                        LocalFileData file = FileDataUtils.createLocalFileData(content.getData());
                        if (file == null) {
                            continue;
                        } else {
                            int loadState = 0;
                            if (file.getLoadState() != null) {
                                loadState = file.getLoadState();
                            }
                            if (file.getNeedwatermark() != null && file.getNeedwatermark()) {
                                // downTryCount is raised by onDownloadResult on every result, so
                                // the third finished download, success or not, leads here on a
                                // later pass.
                                int tryCount = file.getDownTryCount() == null ? 0 : file.getDownTryCount();
                                if (tryCount >= 3) {
                                    // too many failed downloads: fall back to the original file data
                                    content.setData(file.getOriFiledata());
                                    content.setLocal(0);
                                    // The answer is persisted right away and another pass is
                                    // requested so the fallback content can be uploaded.
                                    IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                                    needReschedule = true;
                                    continue;
                                } else {
                                    // A download still in flight keeps requesting passes until
                                    // onDownloadResult changes loadState.
                                    if (loadState == 1) {
                                        needReschedule = true;
                                        continue;
                                    }

                                    if (TextUtils.isEmpty(file.getCloudUrl())) {
                                        continue;
                                    }
                                    if (loadState == 0
                                            || loadState == 3) {
                                        // The aid and index are captured because the listener runs
                                        // later on the download thread and must find the content
                                        // again through findAnswerById.
                                        final long fAnswerId = answerId;
                                        final int fIndex = i;
                                        DownloadFileThread downloadFileThread = new DownloadFileThread(file.getCloudUrl(), file.getSrcFilePath(), false, new DownloadFileThread.OnDownloadListener() {
                                            @Override
                                            public void onDownload(int status, Bitmap bitmap, String originUrl, String filePath) {
                                                onDownloadResult(fAnswerId, fIndex, status);
                                            }

                                            @Override
                                            public void onProgress(String originUrl, String filePath, int current, int total) {

                                            }
                                        });
                                        downloadFileThread.start();
                                        needReschedule = true;
                                        // The content's JSON is rewritten with loadState 1 so
                                        // later passes see the download as in progress and do not
                                        // start it again.
                                        file.setLoadState(1);
                                        content.setData(gson.toJson(file));
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
                // Contents are saved for every answer with content data, including answers whose
                // status skipped the download loop.
                IDeaMgr.saveContentData(answer, contents);
            }
        }
    }

    /**
     * Runs on the download thread and takes the lock before touching the list. The aid and index
     * are checked again because the answer may have left the list or its contents may have
     * changed. Every result increases downTryCount, for example from null to 1. Success sets
     * loadState 2 only while the content is still at 1, and failure sets 3 so a later pass
     * downloads again. Either way the change is persisted and another pass is requested.
     */
    private void onDownloadResult(long answerId, int index, int result) {
        synchronized (lock) {
            Answer answer = findAnswerById(answerId);
            if (answer == null) {
                return;
            }
            List<ContentData> contents = getContentData(answer);
            if (contents == null || contents.isEmpty()) {
                return;
            }
            if (index < 0 || index >= contents.size()) {
                return;
            }
            ContentData content = contents.get(index);
            if (content == null) {
                return;
            }
            if (TextUtils.isEmpty(content.getData())) {
                return;
            }
            Gson gson = GsonUtil.createGson();
            LocalFileData file = FileDataUtils.createLocalFileData(content.getData());
            if (file == null) {
                return;
            }
            int tryCount = file.getDownTryCount() == null ? 0 : file.getDownTryCount();
            tryCount++;
            file.setDownTryCount(tryCount);

            if (ErrorCode.isOK(result)) {
                if (content.getLocal() != null && content.getLocal() == 1) {
                    file.setLoadState(2);
                    content.setData(gson.toJson(file));
                    content.setLocal(1);
                }
            } else {
                file.setLoadState(3);
                content.setData(gson.toJson(file));
            }
            needReschedule = true;
            IDeaMgr.saveContentData(answer, contents);
            IdeaUploadAnswerDao.Instance().updateAnswer(answer);
        }
    }

    /**
     * Returns the next picture file to upload, or null, scanning answers in list order and
     * skipping those whose queue is full. Answers with no content data, or whose files are all
     * settled, move from 1 to 2 and have their status posted. A returned file's content is set to
     * 2 and saved first, and the file is given the aid, item index, status 0 and an increased
     * uploadRetriesInAll.
     */
    private LocalFileData nextUploadFile() {
        synchronized (lock) {
            for (Answer answer : answerList) {
                if (answer == null) {
                    continue;
                }
                if (isUploadFull(answer))
                    continue;
                List<ContentData> contents = getContentData(answer);
                if (contents == null) {
                    if (answer.getLocal() == 1) {
                        answer.setLocal(2);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                        postAnswerNotification(answer, false, true, null);
                    }
                    // Answers at 5 have their status posted every time a scan reaches them; their
                    // status is not changed here.
                    if (answer.getLocal() == 5) {
                        postAnswerNotification(answer, false, true, null);
                    }

                    continue;
                }

                if (answer.getLocal() == 1) {
                    if (allFilesDone(answer)) {
                        answer.setLocal(2);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                        postAnswerNotification(answer, false, true, null);
                    }
                }

                if (answer.getLocal() == 5) {
                    postAnswerNotification(answer, false, true, null);
                }
                for (ContentData content : contents) {
                    if (content == null) {
                        continue;
                    }
                    if (isFileContent(content)) {
                        Integer status = content.getLocal();
                        if (status != null && status == 1) {
                            LocalFileData file = FileDataUtils.createLocalFileData(content.getData());
                            // files with a cloud url wait until their download has finished
                            if (file == null || (!TextUtils.isEmpty(file.getCloudUrl())
                                    && file.getLoadState() != null
                                    && file.getLoadState() != 2)) {
                                continue;
                            }
                            // The content is marked 2 and saved before returning, so the next call
                            // moves on to the following file.
                            content.setLocal(2);
                            IDeaMgr.saveContentData(answer, contents);
                            // The first file handed out moves its answer from 1 to 2, and that is
                            // persisted and posted.
                            if (answer.getLocal() == 1) {
                                answer.setLocal(2);
                                IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                                postAnswerNotification(answer, false, true, null);
                            }
                            file.setAid(answer.getAid());
                            file.setItemIndex(contents.indexOf(content));
                            file.setStatus(0);
                            int retryCount = 0;
                            if (file.getUploadRetriesInAll() != null) {
                                retryCount = file.getUploadRetriesInAll();
                            }
                            // Counts every hand-off for this file across passes, for example null
                            // becomes 1. onFileUploadDone gives the content up as -3 once a
                            // failure arrives with this count at 20 or more.
                            retryCount++;
                            file.setUploadRetriesInAll(retryCount);
                            return file;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True while any picture content is at 2, meaning it has been handed to the uploader and its
     * result has not arrived. isFileContent also filters out null entries.
     */
    private boolean hasPendingFile(Answer answer) {
        if (answer == null)
            return false;
        List<ContentData> contents = getContentData(answer);
        if (contents == null)
            return false;
        for (ContentData content : contents) {
            if (isFileContent(content)) {
                if (content.getLocal() != null
                        && content.getLocal() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when every picture content is at 0, -3 or null, and also for a null answer or content
     * list. For example, pictures at 0 and -3 plus a text item give true, and one picture at 3
     * gives false.
     */
    private boolean allFilesDone(Answer answer) {
        if (answer == null)
            return true;
        List<ContentData> contents = getContentData(answer);
        if (contents == null)
            return true;
        for (ContentData content : contents) {
            if (isFileContent(content)) {
                if (content.getLocal() != null
                        && content.getLocal() != 0
                        && content.getLocal() != -3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first answer at 2 or 5 whose files are all done. Its retryCount is raised first,
     * for example from null to 1, and its -3 contents are removed before it is returned.
     */
    private Answer nextRetryAnswer() {
        synchronized (lock) {
            for (Answer answer : answerList) {
                if (answer == null) {
                    continue;
                }
                if (answer.getLocal() == 2 || answer.getLocal() == 5) {
                    if (allFilesDone(answer)) {
                        int retryCount = 0;
                        if (answer.getRetryCount() != null) {
                            retryCount = answer.getRetryCount();
                        }
                        retryCount++;
                        answer.setRetryCount(retryCount);
                        return removeInvalidFiles(answer);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ends because uploadAnswer removes each returned answer from the list, so nextRetryAnswer
     * cannot return it again.
     */
    private void uploadRetryAnswers() {
        Answer answerToUpload = nextRetryAnswer();
        while (answerToUpload != null) {
            uploadAnswer(answerToUpload);
            answerToUpload = nextRetryAnswer();
        }
    }

    /**
     * Removes the answer from the list before anything else. Offline, the answer is set to 3,
     * persisted and posted without any request. Online, a copy is sent through requestAddAnswer.
     * On success onResponse stores the server's answer with local 0 and deletes the local row; on
     * failure it stores the local answer at 3.
     */
    private void uploadAnswer(final Answer answerToUpload) {
        synchronized (lock) {
            answerList.remove(answerToUpload);
        }
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int callId, int rc, Object response) {
                synchronized (lock) {
                    if (rc == 0) {
                        AnswerRes answerRes = (AnswerRes) response;
                        if (answerRes != null && answerRes.getAnswer() != null) {
                            Answer cAnswer = answerRes.getAnswer();
                            cAnswer.setLocal(0);
                            IdeaUploadAnswerDao.Instance().insertAnswer(cAnswer);
                            IdeaUploadAnswerDao.Instance().delete(answerToUpload);
                        }
                    } else {
                        if (answerToUpload != null) {
                            answerToUpload.setLocal(3);
                            IdeaUploadAnswerDao.Instance().updateAnswer(answerToUpload);
                        }
                    }

                }
            }

            @Override
            public void afterResponse(int callId, int rc, Object response,
                                      Bundle cookie) {
                synchronized (lock) {
                    IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
                    Answer answerRes = null;
                    if (rc == 0) {
                        AnswerRes aRes = (AnswerRes) response;
                        if (aRes != null) {
                            answerRes = aRes.getAnswer();
                        }
                        ideaMgr.updateAnswer(answerToUpload, answerRes);
                    } else {
                        if (answerToUpload != null) {
                            answerToUpload.setLocal(3);
                            ideaMgr.updateAnswer(answerToUpload, answerToUpload);
                            AnswerRes aRes = (AnswerRes) response;
                            String errorInfo = "";
                            if (aRes != null) {
                                errorInfo = aRes.getErrorInfo();
                            }
                            postAnswerNotification(answerToUpload, false, true, errorInfo);
                        }
                    }
                    if (answerToUpload != null) {
                        cookie.putLong("idea_local_answer_id", answerToUpload.getAid());
                    }
                    if (answerRes != null) {
                        cookie.putLong("idea_answer_id", answerRes.getAid());
                    }
                }
            }
        };
        final boolean networkIsAvailable = BTNetWorkUtils.networkIsAvailable(context);
        if (!networkIsAvailable) {
            if (answerToUpload != null) {
                answerToUpload.setLocal(3);
                IdeaUploadAnswerDao.Instance().updateAnswer(answerToUpload);
                BTEngine.singleton().getIdeaMgr().updateAnswer(answerToUpload, answerToUpload);
                postAnswerNotification(answerToUpload, false, true, null);
            }
            return;
        }
        // A Gson round trip makes a separate object, so clearing retryCount on the request leaves
        // the local answer's count, which onResponse persists on failure, unchanged.
        final Answer answer = copyAnswer(answerToUpload);
        if (answer != null) {
            answer.setRetryCount(null);
        }
        BTEngine.singleton().getIdeaMgr().requestAddAnswer(answer, l);

    }


    /**
     * Serialising to JSON and back gives a copy with no shared references; any exception on the
     * way is printed and gives null.
     */
    private Answer copyAnswer(Answer answer) {
        if (answer != null) {
            Gson gson = GsonUtil.createGson();
            try {
                return gson.fromJson(gson.toJson(answer), Answer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks backwards so remove(i) does not shift unvisited entries. For [picture 0, picture -3,
     * text], index 2 stays, index 1 is removed and index 0 stays, so only settled files are
     * submitted.
     */
    private Answer removeInvalidFiles(Answer answer) {
        if (answer != null) {
            List<ContentData> contents = getContentData(answer);
            if (contents != null) {
                for (int i = contents.size() - 1; i >= 0; i--) {
                    ContentData content = contents.get(i);
                    if (isFileContent(content)) {
                        if (content.getLocal() != null
                                && content.getLocal() == -3) {
                            contents.remove(i);
                        }
                    }
                }
            }
            IDeaMgr.saveContentData(answer, contents);
        }
        return answer;
    }

    /**
     * This overload is a no-op; results arrive through the three-argument variant below.
     */
    @Override
    public void onFileUploadDone(LocalFileData file, int status) {

    }

    /**
     * Finds the content by the file's aid and item index under the lock. A failure sets it to 3,
     * or to -3 after too many hand-offs, moves the answer to 3 unless it is at 5 and deletes the
     * temp file. A success stores the server's file data, sets the content to 0 and moves the temp
     * file into the file cache. Another pass is then started or requested through the handler.
     */
    @Override
    public void onFileUploadDone(LocalFileData file, FileDataRes result, String tempPath) {
        Gson gson = GsonUtil.createGson();
        // The foreground service stops when nothing is left to upload or the network is gone. This
        // check reads the list without the lock.
        if (answerList == null || answerList.isEmpty()
                || !BTNetWorkUtils.networkIsAvailable(context)) {
            BTEngine.singleton().stopForegroundService(ScreenService.ideaUpload);
        }
        synchronized (lock) {
            Answer answer = findAnswerById(file.getAid());
            if (answer != null) {
                List<ContentData> contents = getContentData(answer);
                ContentData srcContent = null;
                if (contents != null && file.getItemIndex() != null) {
                    // An item index beyond the current list leaves srcContent null, and the early
                    // return also skips the reschedule posted at the end.
                    if (file.getItemIndex() < contents.size()) {
                        srcContent = contents.get(file.getItemIndex());
                    }
                }
                if (srcContent == null) {
                    return;
                }
                if (result == null || result.getRc() != 0) {
                    int uploadRetries = file.getUploadRetriesInAll() == null ? 0 : file.getUploadRetriesInAll();
                    // For example, a failure reported with uploadRetriesInAll at 20 gives -3,
                    // while at 19 it gives 3 and the content can be retried on a later load.
                    if (uploadRetries >= 20) {
                        srcContent.setLocal(-3);
                    } else {
                        srcContent.setLocal(3);
                    }
                    try {
                        srcContent.setData(gson.toJson(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An answer at 5 keeps that status.
                    if (answer.getLocal() == null || answer.getLocal() != 5) {
                        answer.setLocal(3);
                        IDeaMgr.saveContentData(answer, contents);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                    }
                    BTFileUtils.deleteFile(file.getUploadTempPath());
                    // Once no other file of this answer is in flight, the answer leaves the list
                    // and its final status is posted; at 5 the invite bar update flag is set too.
                    boolean pendingFile = hasPendingFile(answer);
                    if (!pendingFile) {
                        answerList.remove(answer);
                        if (answer.getLocal() != null && answer.getLocal() == 5) {
                            postAnswerNotification(answer, true, true, null);
                        } else {
                            postAnswerNotification(answer, false, true, null);
                        }
                    }
                } else {
                    // The server's file data, as JSON, replaces the local file description in the
                    // content.
                    String content = gson.toJson(result.getFileData());
                    String[] urls = null;
                    // After a successful upload the source at getFilePath is deleted for images
                    // and for GIFs; for other files it is kept.
                    if (BTFileUtils.getMediaType(file.getUploadTempPath()) == FileUtils.MediaType.IMAGE
                            && !FileDataUtils.isGIF(file.getUploadTempPath())) {
                        urls = ImageUrlUtil.getLargeImageUrl(result.getFileData());
                        BTFileUtils.deleteFile(file.getFilePath());
                    } else {
                        urls = ImageUrlUtil.getFileUrl(result.getFileData());
                        if (FileDataUtils.isGIF(file.getUploadTempPath())) {
                            BTFileUtils.deleteFile(file.getFilePath());
                        }
                    }
                    // The second URL entry is used as the local cache path: the uploaded temp
                    // file, or the path the uploader reported, is renamed there and registered
                    // with FileCacheMgr.
                    if (urls != null) {
                        File filePath = null;
                        if (!TextUtils.isEmpty(tempPath)) {
                            filePath = new File(tempPath);
                        } else {
                            filePath = new File(file.getUploadTempPath());
                        }
                        filePath.renameTo(new File(urls[1]));
                        FileCacheMgr.Instance().addFile(urls[1]);
                    }
                    srcContent.setData(content);
                    srcContent.setLocal(0);
                    IDeaMgr.saveContentData(answer, contents);
                    IdeaUploadAnswerDao.Instance().updateAnswer(answer);

                    // An answer already at 3 had an earlier file fail; once its last in-flight
                    // file finishes, it leaves the list and its status is posted.
                    if (answer.getLocal() == 3 && !hasPendingFile(answer)) {
                        answerList.remove(answer);
                        postAnswerNotification(answer, false, true, null);
                    }
                }
            } else {
                // No listed answer matches, for example after a deletion or stop, so only the temp
                // file is removed.
                BTFileUtils.deleteFile(file.getUploadTempPath());
            }
        }
        // Posted to the handler so taskRunning is read on the handler's thread; while a pass runs,
        // the flag makes onTaskFinished start one more.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!taskRunning) {
                    startUploadTask();
                } else {
                    needReschedule = true;
                }
            }
        });
    }

    @Override
    public void onNewProgress(final LocalFileData file, final int perCent, final long answerId) {
        postUploadProgress(file, perCent, answerId);
    }

    @Override
    public void onNewActProgress(LocalFileData file, int perCent, long pid) {
        postUploadProgress(file, perCent, pid);
    }

    /**
     * On the handler thread this broadcasts MSG_IDEA_ANSWER_UPLOAD_PROGRESS, with the file as obj
     * and the percent and id in the bundle.
     */
    private void postUploadProgress(final LocalFileData file, final int perCent, final long pid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = file;
                Bundle bundle = msg.getData();
                bundle.putInt("upload_progress", perCent);
                bundle.putLong("idea_answer_id", pid);
                BTEngine.singleton().getMessageLooper()
                        .sendMessage(MSG_IDEA_ANSWER_UPLOAD_PROGRESS, msg);
            }
        });
    }

    /**
     * The create-temp-fail message is broadcast only when the app is resumed and a toast was
     * requested.
     */
    private void postTempFileFailure(final boolean needShowToast) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                if (AppUtils.isAppResume(context) && needShowToast) {
                    BTEngine.singleton().getMessageLooper()
                            .sendMessage(MSG_IDEA_ANSWER_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    String faileMsg = context.getResources().getString(R.string.str_act_create_temp_file_fail);
                }
            }
        });
    }

    /**
     * Copies aid, qid, status and uid now, with null as 0, so later changes to the answer do not
     * change the message. On the handler thread it updates the idea manager's status and
     * broadcasts MSG_IDEA_ANSWER_UPLOAD with those values. For status 3 with localStatusUpdateAble
     * set and the app resumed, it also schedules CANCEL_FAIL_NOTI 5 seconds later.
     */
    public void postAnswerNotification(Answer answer, final boolean updateInviteBar,
                                       final boolean localStatusUpdateAble, final String errorInfo) {
        if (answer == null)
            return;

        long answerId = 0;
        if (answer.getAid() != null) {
            answerId = answer.getAid();
        }

        long qid = 0;
        if (answer.getQid() != null) {
            qid = answer.getQid();
        }

        int status = 0;
        if (answer.getLocal() != null) {
            status = answer.getLocal();
        }
        long uid = 0;
        if (answer.getUid() != null) {
            uid = answer.getUid();
        }
        final long fAnswerId = answerId;
        final int fStatus = status;
        final long fQid = qid;
        final long fUid = uid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getIdeaMgr().updateAnswerStatus(fAnswerId, fStatus);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle bundle = msg.getData();
                bundle.putLong("idea_answer_id", fAnswerId);
                bundle.putLong("idea_answer_qid", fQid);
                bundle.putInt("status", fStatus);
                bundle.putLong("uid", fUid);
                if (!TextUtils.isEmpty(errorInfo)) {
                    bundle.putString("error_info", errorInfo);
                }
                if (updateInviteBar) {
                    bundle.putBoolean("update_invite_bar", true);
                }

                BTEngine.singleton().getMessageLooper()
                        .sendMessage(MSG_IDEA_ANSWER_UPLOAD, msg);

                if (fStatus == 3 && localStatusUpdateAble
                        && AppUtils.isAppResume(context)) {
                    if (handler != null) {
                        Message msgDelay = handler.obtainMessage(CANCEL_FAIL_NOTI);
                        handler.sendMessageDelayed(msgDelay, 5000);
                    }
                }
            }
        });
    }

    /**
     * Mirrors the failure branch of onFileUploadDone without the retry cap or temp file deletion.
     * The content is set to 3, and the answer too unless it is at 5. The answer leaves the list
     * when no file is in flight, with needBlay passed on as localStatusUpdateAble.
     */
    private void markFileFailed(LocalFileData file, boolean needBlay) {
        synchronized (lock) {
            Answer answer = findAnswerById(file.getAid());
            if (answer != null) {
                List<ContentData> contents = getContentData(answer);
                ContentData srcContent = null;
                if (contents != null && file.getItemIndex() != null) {
                    if (file.getItemIndex() < contents.size()) {
                        srcContent = contents.get(file.getItemIndex());
                    }
                }
                if (srcContent != null && isFileContent(srcContent)) {
                    srcContent.setLocal(3);
                    // Contents are saved only when the answer's status changes; for an answer at 5
                    // the content's 3 stays in memory.
                    if (answer.getLocal() == null
                            || answer.getLocal() != 5) {
                        answer.setLocal(3);
                        IDeaMgr.saveContentData(answer, contents);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                    }
                    boolean exitFileTask = hasPendingFile(answer);
                    if (!exitFileTask) {
                        answerList.remove(answer);
                        if (answer.getLocal() != null
                                && answer.getLocal() == 5) {
                            postAnswerNotification(answer, true, needBlay, null);

                        } else {
                            postAnswerNotification(answer, false, needBlay, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting -3 lets allFilesDone treat the content as settled and removeInvalidFiles drop it
     * before submission, so one missing file does not block the answer.
     */
    private void markFileMissing(LocalFileData file) {
        synchronized (lock) {
            Answer answer = findAnswerById(file.getAid());
            if (answer != null) {
                List<ContentData> contents = getContentData(answer);
                ContentData srcContent = null;
                if (contents != null && file.getItemIndex() != null) {
                    if (file.getItemIndex() < contents.size()) {
                        srcContent = contents.get(file.getItemIndex());
                    }
                }
                if (srcContent != null && isFileContent(srcContent)) {
                    srcContent.setLocal(-3);
                }
                IDeaMgr.saveContentData(answer, contents);
            }
        }
    }

    /**
     * A fixed subfolder under the upload temp root; doInBackground creates it and deletes it once
     * the list is empty.
     */
    private String getUploadTmpDir() {
        String rootDir = FileConfig.getUploadTmpFileDir(null);
        return new File(rootDir, "tmp_idea_upload").getAbsolutePath();
    }

    /**
     * One pass over the upload pipeline. The order of the steps in doInBackground matters:
     * deletions go first so flagged answers are never loaded, downloaded or uploaded.
     */
    class UploadTask extends AsyncTask<Object, Object, Integer> {

        @Override
        protected void onPreExecute() {
            // Runs on the thread that calls execute, before the background work; the foreground
            // service stays up until onTaskFinished or an upload result finds nothing left.
            taskRunning = true;
            needReschedule = false;
            BTEngine.singleton().startForegroundService(ScreenService.ideaUpload);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                String dir = getUploadTmpDir();
                File dirFile = new File(dir);
                // A plain file at the directory's path is replaced with a directory so
                // createTempFile has somewhere to write.
                if (dirFile.exists()) {
                    if (dirFile.isFile()) {
                        dirFile.delete();
                        dirFile.mkdirs();
                    }
                } else {
                    dirFile.mkdirs();
                }

                removeDeletedAnswers();

                // A stop between steps ends the pass early, and onTaskFinished then clears the
                // list.
                if (stopped)
                    return 0;
                loadAnswers();

                if (stopped)
                    return 0;
                downloadCloudFiles();

                if (stopped)
                    return 0;
                uploadNextFiles();

                if (stopped)
                    return 0;
                uploadRetryAnswers();

                // The temp folder is deleted only when no answer remains, so files still queued
                // for upload keep their temp copies.
                synchronized (lock) {
                    if (answerList == null || answerList.size() <= 0) {
                        BTFileUtils.deleteFolder(dirFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onTaskFinished(result);
        }

        /**
         * A stopped uploader removes every listed answer's files from the uploader and drops the
         * list, so the next start() reloads it from the DAO. taskRunning is then cleared, the
         * foreground service is stopped when nothing is left or the network is gone, and another
         * pass starts when a load is pending or a callback asked for one.
         */
        protected void onTaskFinished(Integer result) {
            if (stopped) {
                synchronized (lock) {
                    if (answerList != null) {
                        for (Answer answer : answerList) {
                            removeTempFiles(answer);
                        }
                        answerList.clear();
                        answerList = null;
                    }
                }
            }
            taskRunning = false;
            if (answerList == null || answerList.isEmpty()
                    || !BTNetWorkUtils.networkIsAvailable(context)) {
                BTEngine.singleton().stopForegroundService(ScreenService.ideaUpload);
            }
            if (!stopped && (loadPending || needReschedule)) {
                startUploadTask();
            }

        }

    }
}

/*
 * Queues locally created or edited activities, prepares each local media item as a temporary
 * upload copy, hands the copies to a FileUploaderPost and, once every item of an activity is DONE
 * or ERROR, posts the activity to /acti/new or /acti/update. All work runs in UploadTask passes
 * with a fixed order: remove cancelled activities, reload from ActivityDao when started is set,
 * move waiting type-0 items to COPYING, queue pending files, submit finished activities. start()
 * triggers a pass, and each upload result from the file uploader schedules another through the
 * handler. localActivities holds activities still in progress and postingActivities holds those
 * whose request was sent; both are guarded by lock. LocalObjectStatus values carry each activity
 * and item through its states, and outcomes reach the UI as message-looper messages and system
 * notifications posted on the handler.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.dao.ActivityDao;
import com.dw.babytime.engine.dao.BabyDao;
import com.dw.babytime.engine.dao.CloudFileDao;
import com.dw.babytime.engine.dao.LocalActCommentDao;
import com.dw.babytime.engine.dao.LocalActQuickLikeDao;
import com.dw.babytime.engine.dao.RefreshTimeDao;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.upload.BlockFileUploadBaseRunnable;
import com.dw.babytime.upload.BlockUploadDBAdapter;
import com.dw.babytime.upload.FileUploadListener;
import com.dw.babytime.upload.FileUploaderPost;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.FileDataUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.LocalFileData;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.AppUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the FileUploadListener for every file it queues, so finished uploads return
 * to onFileUploadDone and progress returns to onNewProgress or onNewActProgress. Those callbacks
 * advance item states and schedule the next pass.
 */
public class ActivityUploader implements FileUploadListener {
    /**
     * Shared limit for two counters. canRetryActivity compares it with an activity's retryCount,
     * and isItemRetryable compares it with an item's uploadRetries. A count of 3 still allows a
     * retry; a count of 4 stops it.
     */
    public static final int ACTIVITY_RETRY_COUNT = 4;
    public static final int EDIT_TYPE = 10000;
    /**
     * Sent by postActivityNotification with actid and status in the bundle, plus update_invite_bar
     * when requested.
     */
    public static final String MSG_ACTIVITY_UPLOAD = "MSG.ACTIVITY.UPLOAD";
    /**
     * Per-file progress key used by dispatchProgress for onNewProgress; the bundle holds
     * upload_progress and bid, and msg.obj holds the LocalFileData.
     */
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS = "MSG.ACTIVITY.UPLOAD.PROGRESS";
    /**
     * Progress key used for onNewActProgress; the bundle carries actid instead of bid.
     */
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT = "MSG.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT";
    /**
     * Sent by notifyTempFileFailed only while the app is resumed and showTip is true; otherwise a
     * system notification is shown instead.
     */
    public static final String MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL = "MSG.ACTIVITY.UPLOAD.CREATE.TEMP.FAIL";
    public static final String MSG_ACTIVITY_UPLOAD_FILE_NOT_EXIST = "MSG.ACTIVITY.UPLOAD.FILE.NOT.EXIST";
    private Context context;
    private FileUploaderPost fileUploader;
    /**
     * Activities this uploader is still preparing or uploading. It is null until
     * refreshLocalActivities loads it, and set back to null when a pass ends after stop(). Read
     * and changed under lock.
     */
    private ArrayList<Activity> localActivities;
    /**
     * Activities already taken out of localActivities whose create or update request has been
     * sent. The second branch of refreshLocalActivities checks this list so a reload from the
     * database does not queue an in-flight activity again.
     */
    private ArrayList<Activity> postingActivities;
    /**
     * Monitor guarding both lists and the item states inside them. Java monitors are reentrant, so
     * helpers such as findActivity can take it again while a caller already holds it.
     */
    private Object lock;
    /**
     * Set by start() and cleared by refreshLocalActivities after it queries the database, so one
     * start() leads to one reload. onPostExecute also reruns the task while it is still true.
     */
    private volatile boolean started;
    /**
     * Checked between the steps of a pass. Once set, the pass returns early, and onPostExecute
     * removes the item uploads of every queued activity and drops both lists.
     */
    private volatile boolean stopped;
    /**
     * Set in onPreExecute and cleared in onPostExecute; while it is true, startUploadTask does
     * nothing, so at most one pass runs through this check.
     */
    boolean taskRunning = false;
    /**
     * Set by the upload-done runnable when a pass is already running, so onPostExecute starts one
     * more pass instead of losing the request. Cleared when a new pass begins.
     */
    boolean rerunRequested = false;
    /**
     * Timestamp used only to compute the elapsed times written to the debug log around activity
     * creation.
     */
    long lastUploadTime = 0L;
    /**
     * Message what-code that makes the handler cancel the failure notification.
     */
    public static final int CANCEL_FAIL_NOTI = 1;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this uploader. Status updates, progress, notification cancels and task
     * reruns are all posted through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_FAIL_NOTI: {
                    // Cancels notifications with id 1000, the id that showUploadFailNotification
                    // is given in this class. postActivityNotification schedules this five seconds
                    // after it shows a failure while the app is resumed.
                    BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
                    break;
                }
            }
        }
    };

    /**
     * Initialises the block-upload database adapter with the engine's context, then creates the
     * file uploader and the lock. Neither list is loaded here; the first pass after start() loads
     * them.
     */
    public ActivityUploader(Context context) {
        started = false;
        stopped = false;
        localActivities = null;
        postingActivities = null;
        lock = null;
        this.context = context;
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        fileUploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * Cancels an activity. If it is in localActivities, that entry is only marked CANCEL, and
     * removeCancelledActivities removes it on the next pass together with its CREATING item
     * uploads. In every path, queued uploads for the actid are removed and the local temp and
     * split files of the activity are cleaned up. A null activity or actid makes this a no-op.
     */
    public void deleteActivity(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }

        long actid = activity.getActid();

        synchronized (lock) {
            if (localActivities != null) {
                for (Activity activityInBuf : localActivities) {
                    if (activityInBuf == null || activityInBuf.getActid() == null) {
                        continue;
                    }

                    if (activityInBuf.getActid().longValue() == actid) {
                        // The queue entry keeps its place until the next pass, and its CANCEL
                        // status stops nextFileToUpload and nextActivityToSubmit from handing it
                        // out, since neither accepts CANCEL.
                        activityInBuf.setLocal(LocalObjectStatus.CANCEL);
                        removeFile(actid);
                        cleanupActivityFiles(activityInBuf);
                        return;
                    }
                }
            }
        }

        // Reached when the activity is not queued or the queue is not loaded. The uploader entries
        // and files are still cleaned up, using the passed object's item list.
        removeFile(actid);
        cleanupActivityFiles(activity);
    }

    /**
     * Deletes only the copy that uploadFile made at uploadTempPath, not the source file; a null
     * LocalFileData is ignored.
     */
    private void deleteUploadTempFile(LocalFileData localFileData) {
        if (localFileData == null) {
            return;
        }
        BTFileUtils.deleteFile(localFileData.getUploadTempPath());
    }

    /**
     * Sets started so the next pass reloads from the database, clears stopped, and starts a pass.
     * If one is already running, startUploadTask returns, and that pass's onPostExecute sees
     * started and runs again.
     */
    public void start() {
        started = true;
        stopped = false;
        startUploadTask();
    }

    /**
     * Forwards the reset to the uploader when it exists.
     */
    public void resetLastProgressState() {
        if (fileUploader != null) {
            fileUploader.resetLastProgressState();
        }
    }

    /**
     * Forwards the network type change to the file uploader.
     */
    public void switchNetworkType() {
        fileUploader.switchNetworkType();
    }

    /**
     * Only raises the flag. The running pass stops at its next check, and onPostExecute then
     * removes queued item uploads and sets both lists to null, so a later start() reloads
     * everything.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Puts a local activity into EDITING so it can be edited, all under lock. A queued activity
     * first loses its CREATING item uploads and leaves both lists. Otherwise the stored row from
     * ActivityDao is used. Returns 0 on success, 108 when the stored row is CREATING, and 102 when
     * no activity with that id exists.
     */
    public int requestEditLocalActivity(long actidLocal) {
        synchronized (lock) {
            if (localActivities != null) {
                for (Activity activity : localActivities) {
                    if (activity == null || activity.getActid() == null) {
                        continue;
                    }
                    if (activity.getActid().longValue() == actidLocal) {
                        // Cancels uploads of its CREATING items before the activity leaves the
                        // queue. A late result for it then finds no queued activity in
                        // onFileUploadDone and only deletes the temp file.
                        removeItemUploads(activity);
                        localActivities.remove(activity);
                        if (postingActivities != null) {
                            postingActivities.remove(activity);
                        }

                        activity.setLocal(LocalObjectStatus.EDITING);
                        ActivityDao.Instance().update(activity);
                        // Temp copies and video splitter work for its local items are discarded,
                        // so the edited activity prepares fresh copies when it is queued again.
                        cleanupActivityFiles(activity);
                        return 0;
                    }
                }
            }

            // Not queued. The stored row is used instead, and a stored CREATING status refuses the
            // edit with 108 without changing anything.
            Activity activity = ActivityDao.Instance().queryActivity(actidLocal);
            if (activity != null) {
                if (activity.getLocal() != null && activity.getLocal() == LocalObjectStatus.CREATING) {
                    return 108;
                }
                activity.setLocal(LocalObjectStatus.EDITING);
                ActivityDao.Instance().update(activity);
                cleanupActivityFiles(activity);
                return 0;
            }
            return 102;
        }
    }

    /**
     * For each local item, stops the video splitter when the item needs one, or otherwise deletes
     * the block-upload temp file. It then deletes the upload temp copy as well. Items that are
     * null or not local are skipped, and an empty item list does nothing.
     */
    private void cleanupActivityFiles(Activity activity) {
        if (activity == null) {
            return;
        }
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        for (ActivityItem activityItem : itemList) {
            if (activityItem == null || !ActivityMgr.isLocal(activityItem)) {
                continue;
            }
            LocalFileData localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
            if (BlockFileUploadBaseRunnable.needVideoSplitter(localFileData)) {
                fileUploader.stopVideoSplitter(localFileData);
            } else {
                BlockFileUploadBaseRunnable.deleteTempFile(localFileData);
            }
            deleteUploadTempFile(localFileData);
        }
    }

    /**
     * Starts one UploadTask pass unless taskRunning is set. An Error thrown while creating or
     * executing the task is printed and swallowed, and no pass starts then. Callers in this class
     * are the handler runnable, onPostExecute and start().
     */
    final void startUploadTask() {
        if (taskRunning)
            return;
        try {
            UploadTask uploadTask = new UploadTask();
            uploadTask.execute(0);
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    /* check local activities and remove the cancelled objects */
    private void removeCancelledActivities() {
        synchronized (lock) {
            if (localActivities == null)
                return;
            for (Activity activity = findCancelledActivity(); activity != null; activity = findCancelledActivity()) {
                removeItemUploads(activity);
                localActivities.remove(activity);
                if (postingActivities != null) {
                    postingActivities.remove(activity);
                }
            }
        }
    }

    /**
     * Only items in CREATING have a file handed to the uploader. Their actid and the index from
     * itemList.indexOf, the same lookup nextFileToUpload uses, identify the queued entry for
     * removeFile. Items with null status are skipped, and an empty list does nothing.
     */
    private void removeItemUploads(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null || itemList.size() <= 0)
            return;

        for (ActivityItem activityItem : itemList) {
            if (activityItem == null || activityItem.getLocal() == null)
                continue;
            if (activityItem.getLocal() == LocalObjectStatus.CREATING) {
                LocalFileData localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
                if (localFileData != null) {
                    localFileData.setActid(activity.getActid());
                    localFileData.setItemIndex(Integer.valueOf(itemList.indexOf(activityItem)));
                    fileUploader.removeFile(localFileData);
                }
            }
        }
    }

    /**
     * Returns the first activity whose status is CANCEL, or null for a null or empty list. Callers
     * hold lock.
     */
    private Activity findCancelledActivity() {
        if (this.localActivities == null || this.localActivities.size() <= 0)
            return null;
        for (Activity activity : this.localActivities) {
            if (activity == null || activity.getLocal() == null)
                continue;
            if (activity.getLocal() == LocalObjectStatus.CANCEL) {
                return activity;
            }
        }

        return null;
    }

    /*
     * load all the Activities with local == true from database, and find the
     * cancelled files
     */
    private void refreshLocalActivities() {
        synchronized (lock) {
            if (localActivities == null || localActivities.size() <= 0) {
                if (!started) {
                    return;
                }

                localActivities = ActivityDao.Instance().queryLocalActivityList();
                if (localActivities != null
                        && localActivities.size() > 0) {
                    // Walks backwards because an entry may be removed by index inside the loop,
                    // and backward order keeps the remaining indices valid.
                    for (int i = localActivities.size() - 1; i >= 0; i--) {
                        Activity activity = localActivities.get(i);
                        if (activity == null
                                || activity.getLocal() == null)
                            continue;

                        // A null actid is treated as 0 for the uploader lookup below.
                        long activityId = 0;
                        if (activity.getActid() != null)
                            activityId = activity.getActid().longValue();

                        // These three statuses mean an earlier run did not finish this activity.
                        if (activity.getLocal() == LocalObjectStatus.FAILED
                                || activity.getLocal() == LocalObjectStatus.EDITING
                                || activity.getLocal() == LocalObjectStatus.CREATING) {
                            // Within the retry limits, a FAILED activity is requeued as WAITING.
                            // EDITING and CREATING keep their status; this block does not write
                            // either change to the database.
                            if (canRetryActivity(activity)) {
                                if (activity.getLocal() == LocalObjectStatus.FAILED)
                                    activity.setLocal(Integer.valueOf(LocalObjectStatus.WAITING));
                            } else {
                                // Out of retries, the activity is dropped from the queue only if
                                // the uploader still has a file running for its actid. Otherwise a
                                // CREATING activity goes back to WAITING, while FAILED and EDITING
                                // stay as they are. Example: retryCount 4 with no running upload
                                // turns CREATING into WAITING.
                                if (fileUploader != null && fileUploader.hasUploadingByActId(activityId)) {
                                    localActivities.remove(i);
                                    continue;
                                }
                                if (activity.getLocal() == LocalObjectStatus.CREATING)
                                    activity.setLocal(Integer.valueOf(LocalObjectStatus.WAITING));
                            }
                        }

                        // Item normalisation. DONE and ERROR items, and items without a type, are
                        // left alone. Types 6 and 7 are marked DONE without any upload. Other
                        // items whose status is set but not WAITING, and which can still retry,
                        // return to WAITING unless the activity is EDITING. Items with a null
                        // status stay unchanged.
                        List<ActivityItem> itemList = activity.getItemList();
                        if (itemList == null)
                            continue;

                        for (ActivityItem activityItem : itemList) {
                            if (activityItem == null)
                                continue;

                            Integer status = activityItem.getLocal();
                            if ((status != null && status.intValue() == LocalObjectStatus.DONE)
                                    || (status != null && status.intValue() == LocalObjectStatus.ERROR) || activityItem.getType() == null)
                                continue;

                            if (activityItem.getType().intValue() == 6
                                    || activityItem.getType().intValue() == 7) {
                                activityItem.setLocal(Integer.valueOf(LocalObjectStatus.DONE));
                            } else if (status != null && status.intValue() != LocalObjectStatus.WAITING && isItemRetryable(activityItem)) {
                                if (activity.getLocal() != LocalObjectStatus.EDITING) {
                                    activityItem.setLocal(Integer.valueOf(LocalObjectStatus.WAITING));
                                }
                            }
                        }

                    }
                }
                // Clearing started here makes the reload happen once per start() call and stops
                // onPostExecute from rerunning because of it.
                started = false;
            } else if (started) {

                // Merge mode: the queue already has entries, so only rows that are unknown in
                // memory are added.
                ArrayList<Activity> newActivityList = ActivityDao.Instance().queryLocalActivityList();
                if (newActivityList != null) {
                    for (int i = newActivityList.size() - 1; i >= 0; i--) {
                        Activity activity = newActivityList.get(i);
                        if (activity == null || activity.getLocal() == null) {
                            continue;
                        }

                        if (activity.getLocal() == LocalObjectStatus.FAILED
                                || activity.getLocal() == LocalObjectStatus.EDITING
                                || activity.getLocal() == LocalObjectStatus.CREATING) {
                            if (canRetryActivity(activity)) {
                                if (activity.getLocal() == LocalObjectStatus.FAILED)
                                    activity.setLocal(Integer.valueOf(LocalObjectStatus.WAITING));
                            } else {
                                // Here, activities out of retries are skipped entirely, unlike the
                                // first mode, which can keep them in the queue.
                                continue;
                            }
                        }

                        // Looking in both lists stops an activity that is already queued, or
                        // already sent, from being added a second time.
                        Activity existingActivity = findActivity(activity.getActid().longValue());
                        if (existingActivity == null) {
                            existingActivity = findPostingActivity(activity.getActid().longValue());
                        }

                        if (existingActivity == null) {
                            // Same item normalisation as in the first mode, applied only to newly
                            // found activities.
                            List<ActivityItem> itemList = activity.getItemList();
                            if (itemList != null) {
                                for (ActivityItem activityItem : itemList) {
                                    if (activityItem == null)
                                        continue;

                                    Integer status = activityItem.getLocal();
                                    if ((status != null && status.intValue() == LocalObjectStatus.DONE) ||
                                            (status != null && status.intValue() == LocalObjectStatus.ERROR) || activityItem.getType() == null) {
                                        continue;
                                    }

                                    if (activityItem.getType().intValue() == 6 || activityItem.getType().intValue() == 7) {
                                        activityItem.setLocal(Integer.valueOf(LocalObjectStatus.DONE));
                                    } else if (status != null && status.intValue() != LocalObjectStatus.WAITING && isItemRetryable(activityItem)) {
                                        if (activity.getLocal() != LocalObjectStatus.EDITING)
                                            activityItem.setLocal(Integer.valueOf(LocalObjectStatus.WAITING));
                                    }
                                }
                            }

                            // Inserting each at index 0 while walking backwards keeps database
                            // order ahead of the existing entries. For new rows [A, B, C], C goes
                            // in first, then B, then A, giving [A, B, C, ...old]. New activities
                            // are therefore visited first by nextFileToUpload and
                            // nextActivityToSubmit.
                            localActivities.add(0, activity);
                        }
                    }
                }

                started = false;
            }
        }

    }

    /**
     * Returns true when retryCount, with null counted as 0, is below ACTIVITY_RETRY_COUNT and
     * allItemsRetryable accepts the items. Example: retryCount 3 with every upload item at 2
     * retries gives true; retryCount 4 gives false whatever the items hold. A null activity gives
     * false.
     */
    private boolean canRetryActivity(Activity activity) {
        if (activity == null)
            return false;

        int retryCount = 0;
        if (activity.getRetryCount() != null)
            retryCount = activity.getRetryCount().intValue();
        if (retryCount < ACTIVITY_RETRY_COUNT && allItemsRetryable(activity.getItemList()))
            return true;

        return false;
    }

    /**
     * Only local items of types 0, 1 and 2 are checked, and one of them that is out of retries
     * makes the result false. Other items never block it, so a null or empty list gives true.
     */
    private boolean allItemsRetryable(List<ActivityItem> itemlist) {
        if (itemlist != null) {
            for (ActivityItem activityItem : itemlist) {
                if (activityItem == null || !ActivityMgr.isLocal(activityItem) ||
                        activityItem.getType() == null) {
                    continue;
                }

                if ((activityItem.getType().intValue() == 2 ||
                        activityItem.getType().intValue() == 0 ||
                        activityItem.getType().intValue() == 1)
                        && !isItemRetryable(activityItem)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reads uploadRetries from the item's JSON data through createLocalFileData. Null data or a
     * null count is treated as 0, so counts 0 to 3 are retryable and 4 or more are not. Non-local
     * items, items without a type and types other than 0, 1 and 2 return false, which also keeps
     * those items out of the WAITING reset in refreshLocalActivities.
     */
    private boolean isItemRetryable(ActivityItem activityItem) {
        if (activityItem == null || !ActivityMgr.isLocal(activityItem) ||
                activityItem.getType() == null) {
            return false;
        }

        if (activityItem.getType().intValue() == 2 ||
                activityItem.getType().intValue() == 0 ||
                activityItem.getType().intValue() == 1) {
            LocalFileData localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
            int retries = 0;
            if (localFileData != null && localFileData.getUploadRetries() != null)
                retries = localFileData.getUploadRetries().intValue();
            if (retries < ACTIVITY_RETRY_COUNT)
                return true;
        }

        return false;
    }

    /**
     * Moves every WAITING item of type 0 to COPYING and copies it with copyItemPhoto,
     * synchronously and while holding lock. Threads that need lock, such as upload callbacks and
     * findActivity, wait until all copies finish. nextFileToUpload only hands out type-0 items
     * once they are COPYING.
     */
    private void copyPendingPhotos() {
        synchronized (lock) {
            for (Activity activity : localActivities) {
                if (activity == null) {
                    continue;
                }

                List<ActivityItem> itemList = activity.getItemList();
                if (itemList == null) {
                    continue;
                }

                for (ActivityItem activityItem : itemList) {
                    if (activityItem == null) {
                        continue;
                    }

                    Integer status = activityItem.getLocal();
                    if (status == null || status.intValue() != LocalObjectStatus.WAITING) {
                        continue;
                    }

                    LocalFileData localFileData = null;
                    if (activityItem.getType() != null
                            && ActivityMgr.isLocal(activityItem)) {
                        localFileData = FileDataUtils.createLocalFileData(activityItem.getData());

                        if (localFileData != null
                                && activityItem.getType().intValue() != 1
                                && activityItem.getType().intValue() != 2) {
                            activityItem.getType().intValue();
                        }
                    }

                    if (activityItem.getType() != null) {
                        if (activityItem.getType().intValue() == 0) {
                            // The status is set before the copy and stays COPYING even if the copy
                            // fails, because copyItemPhoto ignores IOException; the item is still
                            // handed out for upload.
                            activityItem.setLocal(Integer
                                    .valueOf(LocalObjectStatus.COPYING));
                            copyItemPhoto(activityItem, localFileData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on local type-0 items. It rebuilds the LocalFileData from the item data when none
     * is passed, then copies it with BTFileUtils.copyFileThrowException. An IOException is
     * ignored, and uploadFile later reads getExistFilePath and marks the item ERROR when that file
     * is missing.
     */
    private void copyItemPhoto(final ActivityItem item, final LocalFileData fileData) {
        if (item != null && item.getType() != null && item.getType().intValue() == 0 && ActivityMgr.isLocal(item)) {
            LocalFileData localFileData = fileData;
            if (fileData == null)
                localFileData = FileDataUtils.createLocalFileData(item.getData());

            System.currentTimeMillis();
            try {
                BTFileUtils.copyFileThrowException(localFileData);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Does the same WAITING-to-COPYING step as copyPendingPhotos, but on a new thread and on a
     * fresh ActivityDao query instead of the in-memory queue. Status changes are made on the
     * queried objects, and this method calls no DAO update for them.
     */
    public void copyPhotoIfNeed() {
        Thread copyThread = new Thread() {
            @Override
            public void run() {
                ArrayList<Activity> newActivityList = ActivityDao.Instance().queryLocalActivityList();
                if (newActivityList != null) {
                    for (int i = 0; i < newActivityList.size(); i++) {
                        Activity activity = newActivityList.get(i);
                        if (activity == null) {
                            continue;
                        }

                        List<ActivityItem> itemList = activity.getItemList();
                        if (itemList == null) {
                            continue;
                        }

                        for (ActivityItem activityItem : itemList) {
                            if (activityItem == null) {
                                continue;
                            }

                            Integer status = activityItem.getLocal();
                            if (status == null || status.intValue() != LocalObjectStatus.WAITING) {
                                continue;
                            }

                            LocalFileData localFileData = null;
                            if (activityItem.getType() != null
                                    && ActivityMgr.isLocal(activityItem)) {
                                localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
                            }

                            if (activityItem.getType() != null) {
                                if (activityItem.getType().intValue() == 0) {
                                    activityItem.setLocal(Integer
                                            .valueOf(LocalObjectStatus.COPYING));
                                    copyItemPhoto(activityItem, localFileData);
                                }
                            }
                        }
                    }
                }
            }
        };
        copyThread.start();
    }

    /**
     * Takes files one at a time from nextFileToUpload, flags each as an activity file and prepares
     * and queues it with uploadFile. It stops when nothing is left, or as soon as isTaskFull
     * reports the uploader full for the file just queued.
     */
    private void uploadPendingFiles() {
        for (LocalFileData fileData = nextFileToUpload(); fileData != null; fileData = nextFileToUpload()) {
            fileData.setIsActivity(true);
            uploadFile(fileData);

            if (fileUploader.isTaskFull(fileData)) {
                break;
            }
        }
    }

    /**
     * Makes sure an upload copy exists, then queues it. A missing source makes the item ERROR. An
     * existing copy at uploadTempPath is reused with its length. Otherwise a temp file is created
     * in tmp_upload and filled by copying, photo rewriting or video clipping, and its path is
     * saved into the item JSON. Each failure marks the item FAILED and posts a status update and a
     * temp-file notice.
     */
    private void uploadFile(LocalFileData localFileData) {
        long actid = 0;
        long bid = 0;

        // bid comes from the queued activity and stays 0 when the activity is no longer queued or
        // has no BID; it is passed to the uploader and to video processing.
        if (localFileData.getActid() != null) {
            actid = localFileData.getActid().longValue();
            Activity activity = findActivity(localFileData.getActid().longValue());
            if (activity != null && activity.getBID() != null) {
                bid = activity.getBID().longValue();
            }
        }

        // -1 stands for no quality type and is passed unchanged to Utils.getMaxPhotoSize and
        // Utils.getMaxPhotoWidth.
        int QualityType = -1;

        if (localFileData.getQualityType() != null) {
            QualityType = localFileData.getQualityType();
        }

        String srcFilePath = localFileData.getExistFilePath();
        // A null or empty source path takes the else branch at the end and also marks the item
        // ERROR.
        if (srcFilePath != null && !srcFilePath.equals("")) {
            File srcFile = new File(srcFilePath);
            if (!srcFile.exists()) {
                markItemDeleted(localFileData);
                return;
            }

            File dstFile = null;
            long size = 0;
            boolean tempExists = false;

            // A copy left from an earlier attempt is reused, so a retried upload skips copying and
            // clipping. Its current length becomes the upload size.
            if (!TextUtils.isEmpty(localFileData.getUploadTempPath())) {
                dstFile = new File(localFileData.getUploadTempPath());
                tempExists = dstFile.exists();
                size = dstFile.length();
            }

            if (!tempExists) {
                boolean ret = false;

                boolean needVideo = BlockFileUploadBaseRunnable.needVideoSplitter(localFileData);
                String path = getUploadTmpDir();

                dstFile = null;
                String ext;
                ext = BTFileUtils.getFileType(srcFilePath);
                // Files routed through the video splitter get their extension mapped by
                // Utils.transferExtForFFmpeg before the temp name is built.
                if (needVideo) {
                    ext = Utils.transferExtForFFmpeg(ext);
                }
                try {
                    // Creates a uniquely named file with prefix tmp in the tmp_upload directory;
                    // UploadTask creates that directory at the start of every pass. With a null
                    // extension, File.createTempFile uses the .tmp suffix.
                    dstFile = File.createTempFile("tmp", ext, new File(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The temp file could not be created. The item and activity are marked FAILED, and
                // notifyTempFileFailed is called with showTip true. If the activity is no longer
                // queued, nothing is reported.
                if (dstFile == null) {
                    Activity existingActivity = findActivity(localFileData.getActid().longValue());
                    if (existingActivity != null) {

                        markItemFailed(localFileData, false);
                        postActivityNotification(existingActivity, false, false);
                        notifyTempFileFailed(existingActivity, true);
                    }
                    return;
                }

                // createTempFile leaves an empty file at the new path. It is removed so each copy
                // helper below writes the file itself at that path.
                if (dstFile.exists()) {
                    dstFile.delete();
                }

                int mediaType = BTFileUtils.getMediaType(srcFilePath);
                // Media type 1 files that are not GIF are copied byte for byte when isOriQuality
                // is set. Otherwise BTBitmapUtils.copyPhoto rewrites them within the size and
                // width limits for QualityType, with 85 as its next argument. OutOfMemoryException
                // counts as failure.
                if (mediaType == 1 && !FileDataUtils.isGIF(srcFilePath)) {
                    System.currentTimeMillis();
                    try {
                        if (localFileData.isOriQuality()) {
                            ret = BTFileUtils.copyFile(srcFile, dstFile);
                        } else {
                            ret = BTBitmapUtils.copyPhoto(srcFilePath, dstFile.getAbsolutePath(),
                                    Utils.getMaxPhotoSize(QualityType),
                                    Utils.getMaxPhotoWidth(QualityType),
                                    85, 0, 0);
                        }
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                        ret = false;
                    }

                    // A failed photo copy is reported with showTip false, so notifyTempFileFailed
                    // shows the system notification rather than the in-app message.
                    if (!ret) {
                        Activity existingActivity = findActivity(localFileData.getActid().longValue());
                        if (existingActivity != null) {
                            markItemFailed(localFileData, false);
                            postActivityNotification(existingActivity, false, false);
                            notifyTempFileFailed(existingActivity, false);
                        }
                        return;
                    }
                } else {
                    // Files that need the video splitter get the activity's bid. In videoMode 1
                    // the whole file is copied, and only a missing or zero end position is filled:
                    // from duration when it is positive, otherwise from TMediaInfo, which also
                    // stores the duration. Example: duration 12000 with no end position sets the
                    // end position to 12000. Other modes clip with clipVideoWithException, where a
                    // return of 0 means success and an exception means failure.
                    if (BlockFileUploadBaseRunnable.needVideoSplitter(localFileData)) {
                        if (localFileData.getVideoMode() != null && localFileData.getVideoMode().intValue() == 1) {
                            localFileData.setBid(bid);
                            if (localFileData.getVideoEndPos() == null || localFileData.getVideoEndPos() == 0) {
                                if (localFileData.getDuration() != null && localFileData.getDuration() > 0) {
                                    localFileData.setVideoEndPos(localFileData.getDuration());
                                } else {
                                    TMediaInfo mediaInfo = Utils.getMediaInfo(srcFilePath);
                                    if (mediaInfo != null) {
                                        localFileData.setDuration(mediaInfo.mDuration);
                                        localFileData.setVideoEndPos(mediaInfo.mDuration);
                                    }
                                }
                            }
                            ret = BTFileUtils.copyFile(srcFile, dstFile);
                        } else {
                            localFileData.setBid(bid);
                            try {
                                ret = FileDataUtils.clipVideoWithException(localFileData, dstFile.getAbsolutePath()) == 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                                ret = false;
                            }
                        }
                    } else {
                        // Files that are neither rewritten photos nor split videos are copied
                        // unchanged.
                        ret = BTFileUtils.copyFile(srcFile, dstFile);
                    }

                    if (!ret) {
                        Activity existingActivity = findActivity(localFileData.getActid().longValue());
                        if (existingActivity != null) {
                            markItemFailed(localFileData, false);
                            postActivityNotification(existingActivity, false, false);
                            notifyTempFileFailed(existingActivity, false);
                        }
                        return;
                    }
                }

                // A zero-length result is treated like a failed temp file and reported with
                // showTip true.
                if (dstFile.length() <= 0) {
                    Activity existingActivity = findActivity(localFileData.getActid().longValue());
                    if (existingActivity != null) {
                        markItemFailed(localFileData, false);
                        postActivityNotification(existingActivity, false, false);
                        notifyTempFileFailed(existingActivity, true);
                    }
                    return;
                }

                // The upload size is the length of the prepared copy, not of the source.
                size = dstFile.length();
                localFileData.setUploadTempPath(dstFile.getAbsolutePath());

                // Writes the LocalFileData, now with its temp path and the retry count set by
                // nextFileToUpload, back into the item JSON and saves the activity. A later run
                // can then reuse the copy through the uploadTempPath check above.
                synchronized (lock) {
                    Activity existingActivity = findActivity(localFileData.getActid().longValue());
                    if (existingActivity != null) {
                        ActivityItem activityItem = getActivityItem(existingActivity, localFileData.getItemIndex().intValue());
                        if (activityItem != null) {
                            final Gson gson = GsonUtil.createGson();
                            activityItem.setData(gson.toJson(localFileData));
                            ActivityDao.Instance().update(existingActivity);
                        }
                    }
                }
            }

            // Hands the copy to the uploader with this object as listener; the result arrives in
            // onFileUploadDone and progress arrives in onNewProgress.
            fileUploader.addFile(context, localFileData, size, this, bid, actid, 0, false);
        } else {
            markItemDeleted(localFileData);
        }
    }

    /**
     * Looks only at the first item that is ready to hand out (COPYING for type 0, WAITING for
     * other types) and asks the uploader whether the task for that file is full. Returns false
     * when no such item exists or the activity is null.
     */
    private boolean isUploadSlotFull(Activity activity) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                for (ActivityItem activityItem : itemList) {
                    if (activityItem != null) {
                        int type = -1;
                        if (activityItem.getType() != null) {
                            type = activityItem.getType().intValue();
                        }
                        int status = LocalObjectStatus.WAITING;
                        if (type == 0) {
                            status = LocalObjectStatus.COPYING;
                        }

                        Integer from = activityItem.getLocal();
                        if (from != null && from == status) {
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
                            return fileUploader.isTaskFull(localFileData);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Under lock, returns the next file to upload and marks its item CREATING, or returns null
     * when none is ready. Activities are visited in queue order, and those whose slot is full are
     * skipped. On the way, a WAITING activity with no items, or whose items are all finished,
     * becomes CREATING and is saved, and EDIT activities get a status notification. With the
     * upload-on-Wi-Fi-only setting on a mobile network, no item is handed out.
     */
    private LocalFileData nextFileToUpload() {
        synchronized (lock) {
            for (Activity existingActivity : localActivities) {
                if (existingActivity == null
                        || isUploadSlotFull(existingActivity)) {
                    continue;
                }

                List<ActivityItem> itemList = existingActivity.getItemList();
                // An activity without items has nothing to upload. Making it CREATING lets
                // nextActivityToSubmit pick it up, and allItemsFinished returns true for a null
                // list.
                if (itemList == null) {
                    if (existingActivity.getLocal() == LocalObjectStatus.WAITING) {
                        existingActivity.setLocal(LocalObjectStatus.CREATING);
                        ActivityDao.Instance().update(existingActivity);
                        postActivityNotification(existingActivity, false, true);
                    }
                    if (existingActivity.getLocal() == LocalObjectStatus.EDIT) {
                        postActivityNotification(existingActivity, false, true);
                    }

                    continue;
                }


                // Every item already DONE or ERROR: the activity moves on to CREATING so
                // submitActivities can send it in this same pass.
                if (existingActivity.getLocal() == LocalObjectStatus.WAITING) {
                    if (allItemsFinished(existingActivity)) {
                        existingActivity.setLocal(LocalObjectStatus.CREATING);
                        ActivityDao.Instance().update(existingActivity);
                        postActivityNotification(existingActivity, false, true);
                    }
                }

                if (existingActivity.getLocal() == LocalObjectStatus.EDIT) {
                    postActivityNotification(existingActivity, false, true);
                }

                // Checked after the status updates above, so activities still advance while items
                // wait for Wi-Fi.
                boolean bNeedWifi = BTEngine.singleton().getSpMgr().getSettingSp().isUploadInWifi();
                if (bNeedWifi && BTNetWorkUtils.isMobileNetwork(context)) {
                    continue;
                }

                for (ActivityItem activityItem : itemList) {
                    if (activityItem == null) {
                        continue;
                    }

                    Integer status = activityItem.getLocal();
                    int type = -1;
                    if (activityItem.getType() != null) {
                        type = activityItem.getType().intValue();
                    }
                    // Type-0 items are handed out only after copyPendingPhotos has moved them to
                    // COPYING; other types are handed out from WAITING.
                    int wantedStatus = LocalObjectStatus.WAITING;
                    if (type == 0) {
                        wantedStatus = LocalObjectStatus.COPYING;
                    }
                    if (status != null && status == wantedStatus) {
                        // The item becomes CREATING in memory right away, so the next call from
                        // uploadPendingFiles does not return the same item again. A still-WAITING
                        // activity becomes CREATING and is saved at the same time.
                        activityItem.setLocal(LocalObjectStatus.CREATING);
                        if (existingActivity.getLocal() == LocalObjectStatus.WAITING) {
                            existingActivity.setLocal(LocalObjectStatus.CREATING);
                            ActivityDao.Instance().update(existingActivity);
                            postActivityNotification(existingActivity, false, true);
                        }

                        LocalFileData fileData = FileDataUtils.createLocalFileData(activityItem.getData());
                        if (fileData != null) {
                            fileData.setActid(existingActivity.getActid());
                            fileData.setItemIndex(Integer.valueOf(itemList.indexOf(activityItem)));

                            // Each hand-out counts as one try. For example, uploadRetries 2
                            // becomes 3, and isItemRetryable refuses further retries once it
                            // reaches 4. The count reaches the item JSON when uploadFile saves a
                            // new temp path or when onFileUploadDone records a failure.
                            fileData.setStatus(Integer.valueOf(0));
                            int retries = 0;
                            if (fileData.getUploadRetries() != null)
                                retries = fileData.getUploadRetries().intValue();
                            fileData.setUploadRetries(Integer.valueOf(++retries));
                        }

                        return fileData;
                    }
                }
            }
        }

        return null;
    }

    /**
     * True while any item is CREATING or COPYING, meaning an upload may still report back. Failure
     * handling waits for this to be false before taking an activity out of the queue and reporting
     * it.
     */
    private boolean hasPendingItems(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null) {
            return false;
        }
        for (ActivityItem activityItem : itemList) {
            if (activityItem != null && activityItem.getLocal() != null
                    && (activityItem.getLocal() == LocalObjectStatus.CREATING || activityItem.getLocal() == LocalObjectStatus.COPYING)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every item with a status is DONE or ERROR; items with a null status and a null
     * list count as finished. Example: [DONE, ERROR, null] gives true and [DONE, WAITING] gives
     * false.
     */
    private boolean allItemsFinished(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null) {
            return true;
        }
        for (ActivityItem activityItem : itemList) {
            if (activityItem != null && activityItem.getLocal() != null
                    && (activityItem.getLocal() != LocalObjectStatus.DONE && activityItem.getLocal() != LocalObjectStatus.ERROR)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Under lock, picks the first CREATING or EDIT activity whose items are all finished, raises
     * its retryCount (null becomes 1) and removes its ERROR items. It leaves the activity in
     * localActivities. createActivity and postActivityUpdate remove it first thing, which is what
     * lets the loop in submitActivities move on to the next one.
     */
    private Activity nextActivityToSubmit() {
        synchronized (lock) {
            for (Activity activity : localActivities) {
                if (activity == null || (activity.getLocal() != LocalObjectStatus.CREATING && activity.getLocal() != LocalObjectStatus.EDIT)) {
                    continue;
                }

                if (allItemsFinished(activity)) {
                    int retryCount = 0;
                    if (activity.getRetryCount() != null)
                        retryCount = activity.getRetryCount().intValue();
                    activity.setRetryCount(Integer.valueOf(++retryCount));
                    return removeErrorItems(activity);
                }
            }
        }

        return null;
    }

    /**
     * Submits every ready activity in turn. isEdit equal to IsEdit.EDIT (0) sends an update; null
     * or any other value creates a new activity.
     */
    private void submitActivities() {
        Activity activity = nextActivityToSubmit();
        while (activity != null) {
            if (activity.getIsEdit() != null && activity.getIsEdit() == IsEdit.EDIT) {
                postActivityUpdate(activity);
            } else {
                createActivity(activity);
            }
            activity = nextActivityToSubmit();
        }
    }

    /*
     * remove all items with status ERROR(-3) before submit
     */
    private Activity removeErrorItems(Activity activity) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                for (int i = itemList.size() - 1; i >= 0; i--) {
                    ActivityItem item = itemList.get(i);
                    if (item != null && item.getLocal() != null
                            && item.getLocal() == LocalObjectStatus.ERROR) {
                        itemList.remove(i);
                    }
                }
            }
        }
        return activity;
    }

    /**
     * One pass of the upload pipeline on an AsyncTask worker thread. Steps run in a fixed order:
     * cancelled activities are removed before anything is reloaded or uploaded for them, then
     * reload, photo copy, file queueing and submission follow. stopped is checked between steps.
     */
    class UploadTask extends AsyncTask<Object, Integer, Integer> {

        private UploadTask() {
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                // Makes sure tmp_upload is a directory, because uploadFile creates its temp files
                // inside it. A plain file with that name is deleted and replaced by a directory.
                String tmpDir = getUploadTmpDir();
                File file = new File(tmpDir);
                if (file.exists()) {
                    if (file.isFile()) {
                        BTFileUtils.deleteFile(file.getAbsolutePath());
                        file.mkdirs();
                    }
                } else {
                    file.mkdirs();
                }

                removeCancelledActivities();
                if (stopped)
                    return 0;

                refreshLocalActivities();
                if (stopped)
                    return 0;

                copyPendingPhotos();
                if (stopped)
                    return 0;

                uploadPendingFiles();
                if (stopped)
                    return 0;

                submitActivities();

                // With nothing left in the queue, postingActivities is emptied, so a later reload
                // no longer treats those ids as already sent.
                synchronized (lock) {
                    if (localActivities == null || localActivities.size() <= 0) {
                        if (postingActivities != null)
                            postingActivities.clear();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        protected void onPreExecute() {
            taskRunning = true;
            rerunRequested = false;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (stopped) {
                synchronized (lock) {
                    if (localActivities != null) {
                        for (Activity activity : localActivities) {
                            removeItemUploads(activity);
                        }
                        localActivities.clear();
                        localActivities = null;
                        if (postingActivities != null) {
                            postingActivities.clear();
                        }
                        postingActivities = null;
                    }
                }
            }

            taskRunning = false;
            if (!stopped && (started || rerunRequested)) {
                startUploadTask();
            }
        }

    }

    /**
     * Removes the activity from the queue first. An activity without valid content is deleted
     * through ActivityMgr and nothing is sent. Otherwise it joins postingActivities. With no
     * network it is saved as FAILED and reported without a request. With a network, a JSON clone
     * is posted to /acti/new.
     */
    private void createActivity(final Activity activity) {
        BTLog.d("ActivityUploader", "before Activity time = " + (System.currentTimeMillis() - lastUploadTime) + " ms");

        synchronized (lock) {
            localActivities.remove(activity);
            if (!ActivityMgr.hasValidContentActivity(activity)) {
                BTEngine.singleton().getActivityMgr().deleteEmptyActivity(activity);
                return;
            }

            if (postingActivities == null) {
                postingActivities = new ArrayList<Activity>();
            }
            if (!postingActivities.contains(activity)) {
                postingActivities.add(activity);
            }
        }

        // onResponse stores the outcome in the database, and afterResponse updates in-memory state
        // and the result bundle for the same result.
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int command, int result, Object response) {
                synchronized (lock) {
                    // A result of 0 is success. The server copy is inserted with DONE_LAST_RUN,
                    // the local row is deleted, and cloud file records move from the local actid
                    // to the server actid. The baby's media statistics refresh time is reset and
                    // its stored activity count is raised by one, with null counted as 0.
                    if (result == 0) {
                        // The saved text history is cleared only after a successful create.
                        BTEngine.singleton().getSpMgr().getActivitySp().setActivityTextHistory("");
                        NewActivityRes res = (NewActivityRes) response;
                        if (res != null && res.getActi() != null) {
                            res.getActi().setLocal(Integer.valueOf(LocalObjectStatus.DONE_LAST_RUN));
                            ActivityDao.Instance().insert(res.getActi());
                            ActivityDao.Instance().deleteAt(activity);
                            if (activity.getActid() != null && res.getActi().getActid() != null) {
                                CloudFileDao.Instance()
                                        .updateActId(
                                                activity.getActid(),
                                                res.getActi().getActid());
                            }

                            long bidUpdated = 0;
                            if (res.getActi().getBID() != null) {
                                bidUpdated = res.getActi().getBID().longValue();
                            }
                            RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bidUpdated, 0);

                            BabyData baby = BabyDao.Instance().queryBaby(bidUpdated);
                            if (baby != null) {
                                int num = 0;
                                if (baby.getActiNum() != null)
                                    num = baby.getActiNum();
                                baby.setActiNum(++num);
                                BabyDao.Instance().update(baby);
                            }
                        }
                    } else {
                        // A failed request saves the local activity as FAILED;
                        // refreshLocalActivities can requeue it as WAITING on a later start()
                        // while canRetryActivity allows it.
                        if (activity != null) {
                            activity.setLocal(Integer
                                    .valueOf(LocalObjectStatus.FAILED));
                            ActivityDao.Instance().update(activity);
                        }
                    }
                }
            }

            // On success, ActivityMgr replaces the local activity with the server one, the cached
            // baby's activity count goes up, and local comments and quick likes are moved to the
            // server activity before the local comment upload restarts. On failure, the activity
            // is marked FAILED in ActivityMgr and a failure notice is posted. The local id, server
            // id and bid are put in the bundle under lactid, actid and bid when available.
            @Override
            public void afterResponse(int command, int result, Object response, Bundle bundle) {
                synchronized (lock) {
                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    Activity activityUpdated = null;
                    if (result == 0) {
                        BTLog.d("ActivityUploader", "create Activity time = " + (System.currentTimeMillis() - lastUploadTime) + " ms");
                        LogEngine.singleton().logEvent("Event Upload Activity");
                        lastUploadTime = System.currentTimeMillis();

                        NewActivityRes res = (NewActivityRes) response;
                        if (res != null) {
                            activityUpdated = res.getActi();
                        }
                        activityMgr.updateActivity(
                                activity,
                                activityUpdated, 0, 0);

                        long bidCreated = 0;
                        if (activityUpdated != null
                                && activityUpdated.getBID() != null) {
                            bidCreated = activityUpdated.getBID().longValue();
                        }

                        // The cached baby is updated separately from the stored row changed in
                        // onResponse, so both copies show the new count.
                        BabyData baby = BTEngine.singleton().getBabyMgr().getBabyFromCache(bidCreated);
                        if (baby != null) {
                            int num = 0;
                            if (baby.getActiNum() != null)
                                num = baby.getActiNum();
                            baby.setActiNum(++num);
                            BTEngine.singleton().getBabyMgr().updateBabyInCache(baby);
                        }

                        // Comments stored under the local actid are deleted and inserted again
                        // after their activity and actid are pointed at the server copy; quick
                        // likes below go through the same steps.
                        List<ActiListItem.CommentEx> commentExL = LocalActCommentDao.Instance().queryCommentExs(activity.getActid());
                        if (commentExL != null && !commentExL.isEmpty()) {
                            LocalActCommentDao.Instance().deleteComment(activity.getActid().longValue());
                            for (int i = 0; i < commentExL.size(); i++) {
                                ActiListItem.CommentEx cex = commentExL.get(i);
                                if(cex == null) {
                                    continue;
                                }

                                cex.setActivity(activityUpdated);
                                Comment c = cex.getComment();
                                if (c != null && activityUpdated != null) {
                                    c.setActid(activityUpdated.getActid());
                                }
                            }
                            LocalActCommentDao.Instance().insertComments(commentExL);
                        }

                        List<ActiListItem.QuickLikeEx> quickLikeExL = LocalActQuickLikeDao.Instance().queryQuickLikeExs(activity.getActid());
                        if (quickLikeExL != null && !quickLikeExL.isEmpty()) {
                            LocalActQuickLikeDao.Instance().deleteQuickLike(activity.getActid().longValue());
                            for (int i = 0; i < quickLikeExL.size(); i++) {
                                ActiListItem.QuickLikeEx cex = quickLikeExL.get(i);
                                if(cex == null) {
                                    continue;
                                }

                                cex.setActivity(activityUpdated);

                                QuickLike c = cex.getQuickLike();
                                if (c != null && activityUpdated != null) {
                                    c.setActid(activityUpdated.getActid());
                                }
                            }
                            LocalActQuickLikeDao.Instance().insertQuickLikes(quickLikeExL);
                        }

                        activityMgr.startUploadLocalComment();
                    } else {
                        if (activity != null) {
                            activity.setLocal(Integer.valueOf(LocalObjectStatus.FAILED));
                            activityMgr.updateActivity(activity, activity, 0, 0);
                            postActivityNotification(activity, false, true);
                        }
                    }

                    if (activity != null) {
                        bundle.putLong("lactid", activity.getActid());
                    }

                    if (activityUpdated != null) {
                        bundle.putLong("actid", activityUpdated.getActid());
                    }

                    if (activityUpdated != null) {
                        bundle.putLong("bid", activityUpdated.getBID());
                    }

                    BTLog.d("ActivityUploader", "after Activity time = " + (System.currentTimeMillis() - lastUploadTime) + " ms");
                }
            }

        };

        // With no network, the activity is marked FAILED in the database and in ActivityMgr, and
        // reported with reportErr true, without any request.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (activity != null) {
                activity.setLocal(Integer.valueOf(LocalObjectStatus.FAILED));
                ActivityDao.Instance().update(activity);
                BTEngine.singleton().getActivityMgr().updateActivity(activity, activity, 0, 0);
                postActivityNotification(activity, false, true);
            }
            return;
        }

        lastUploadTime = System.currentTimeMillis();
        // The request goes out from a JSON clone. retryCount and isEdit are cleared only on the
        // clone, so the queued object keeps them, and a null item list is replaced by an empty
        // one.
        Activity activityClone = cloneActivity(activity);
        if (activityClone != null) {
            activityClone.setRetryCount(null);
            activityClone.setIsEdit(null);
            if (activityClone.getItemList() == null) {
                activityClone.setItemList(new ArrayList<ActivityItem>());
            }
        }

        BTLog.d("ActivityUploader", "clone Activity time = " + (System.currentTimeMillis() - lastUploadTime) + " ms");
        lastUploadTime = System.currentTimeMillis();
        // Posts the clone to /acti/new expecting NewActivityRes; the listener above receives the
        // result.
        BTEngine.singleton().getCloudCommand().runPostHttps("/acti/new", null, activityClone,
                NewActivityRes.class, listener);

    }

    /**
     * Same flow as createActivity for an edited activity, posted to /acti/update. Differences:
     * onResponse runs without taking lock, deletes the local row before inserting the server copy,
     * and updates user messages for this activity in the database and cache.
     * ActivityMgr.updateActivity also receives the year and month of the activity time.
     */
    private void postActivityUpdate(final Activity activity) {
        synchronized (lock) {
            localActivities.remove(activity);
            if (!ActivityMgr.hasValidContentActivity(activity)) {
                BTEngine.singleton().getActivityMgr().deleteEmptyActivity(activity);
                return;
            }

            if (postingActivities == null) {
                postingActivities = new ArrayList<Activity>();
            }
            if (!postingActivities.contains(activity)) {
                postingActivities.add(activity);
            }
        }
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int command, int result, Object response) {
                NewActivityRes res = (NewActivityRes) response;
                if (result == 0) {
                    if (res != null && res.getActi() != null) {
                        ActivityDao.Instance().deleteAt(activity);
                        res.getActi().setLocal(Integer.valueOf(LocalObjectStatus.DONE_LAST_RUN));
                        ActivityDao.Instance().insert(res.getActi());

                        long bidUpdated = 0;
                        // The refresh time is reset only when the server copy has a BID, unlike
                        // the create path, which resets it for bid 0 too.
                        if (res.getActi().getBID() != null) {
                            bidUpdated = res.getActi().getBID().longValue();
                            RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bidUpdated, 0);
                        }

                        MsgMgr msgMgr = BTEngine
                                .singleton().getMsgMgr();
                        // User messages that refer to this activity are updated from the server
                        // copy, both in the database and in memory.
                        msgMgr.updateUserMsgByActIdInDb(res.getActi());
                        msgMgr.updateUserMsgByActIdInCache(res.getActi());
                    }
                } else {
                    if (activity != null) {
                        activity.setLocal(Integer.valueOf(LocalObjectStatus.FAILED));
                        ActivityDao.Instance().update(activity);
                    }
                }
            }

            @Override
            public void afterResponse(int command, int result, Object response, Bundle bundle) {
                synchronized (lock) {
                    NewActivityRes res = (NewActivityRes) response;

                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    Activity activityUpdated = null;
                    if (result == 0) {
                        // Year and month come from the server copy's actiTime. Calendar.MONTH
                        // counts from 0, hence the +1; a time in March gives 2 + 1 = 3.
                        activityUpdated = res.getActi();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(activityUpdated.getActiTime());
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        activityMgr.updateActivity(activity, activityUpdated, year, month);

                        List<ActiListItem.CommentEx> commentExL = LocalActCommentDao.Instance().queryCommentExs(activity.getActid());
                        if (commentExL!= null && !commentExL.isEmpty()) {
                            LocalActCommentDao.Instance().deleteComment(activity.getActid().longValue());
                            for (int i = 0; i < commentExL.size(); i++) {
                                ActiListItem.CommentEx cex = commentExL.get(i);
                                if(cex == null) {
                                    continue;
                                }

                                cex.setActivity(activityUpdated);

                                Comment c = cex.getComment();
                                if (c != null) {
                                    c.setActid(activityUpdated.getActid());
                                }
                            }
                            LocalActCommentDao.Instance().insertComments(commentExL);
                        }

                        List<ActiListItem.QuickLikeEx> quickLikeExL = LocalActQuickLikeDao.Instance().queryQuickLikeExs(activity.getActid());
                        if (quickLikeExL!= null && !quickLikeExL.isEmpty()) {
                            LocalActQuickLikeDao.Instance().deleteQuickLike(activity.getActid().longValue());
                            for (int i = 0; i < quickLikeExL.size(); i++) {
                                ActiListItem.QuickLikeEx cex = quickLikeExL.get(i);
                                if(cex == null) {
                                    continue;
                                }

                                cex.setActivity(activityUpdated);

                                QuickLike c = cex.getQuickLike();
                                if (c != null) {
                                    c.setActid(activityUpdated.getActid());
                                }
                            }
                            LocalActQuickLikeDao.Instance().insertQuickLikes(quickLikeExL);
                        }

                        activityMgr.startUploadLocalComment();

                    } else {
                        // On failure, the year and month come from the local activity's own
                        // actiTime.
                        if (activity != null) {
                            activity.setLocal(Integer.valueOf(LocalObjectStatus.FAILED));
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(activity.getActiTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            activityMgr.updateActivity(activity, activity, year, month);
                            postActivityNotification(activity, false, true);
                        }
                    }

                    if (activity != null) {
                        bundle.putLong("lactid", activity.getActid());
                    }

                    if (activityUpdated != null) {
                        bundle.putLong("actid", activityUpdated.getActid());
                    }

                    if (activityUpdated != null) {
                        bundle.putLong("bid", activityUpdated.getBID());
                    }
                }
            }

        };

        // With no network, the activity is saved and shown as FAILED using its own actiTime for
        // year and month, and no request is sent.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (activity != null) {
                activity.setLocal(Integer.valueOf(LocalObjectStatus.FAILED));
                ActivityDao.Instance().update(activity);

                Calendar cal = Calendar.getInstance();
                cal.setTime(activity.getActiTime());
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;

                BTEngine.singleton().getActivityMgr().updateActivity(activity, activity, year, month);
                postActivityNotification(activity, false, true);
            }
            return;
        }

        Activity activityClone = cloneActivity(activity);
        if (activityClone != null) {
            activityClone.setRetryCount(null);
            activityClone.setIsEdit(null);
            if (activityClone.getItemList() == null) {
                activityClone.setItemList(new ArrayList<ActivityItem>());
            }
        }

        BTEngine.singleton().getCloudCommand().runPostHttps("/acti/update", null, activityClone,
                NewActivityRes.class, listener);
    }

    /**
     * Makes a deep copy by serializing to JSON and parsing back with the same GsonUtil
     * configuration. Any exception is printed and gives null, as does a null source.
     */
    private Activity cloneActivity(Activity srcActivity) {
        if (srcActivity != null) {
            final Gson gson = GsonUtil.createGson();
            String json = null;
            Activity activity;
            try {
                json = gson.toJson(srcActivity);
                activity = gson.fromJson(json, Activity.class);
                return activity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the path of tmp_upload inside FileConfig's upload temp directory; the directory
     * itself is created by UploadTask.
     */
    private String getUploadTmpDir() {
        String tmpFileDir = FileConfig.getUploadTmpFileDir(null);
        File dirFile = new File(tmpFileDir, "tmp_upload");
        return dirFile.getAbsolutePath();
    }

    /**
     * Runs on the handler thread. While the app is resumed and showTip is true, it sends
     * MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL. Otherwise it shows the temp-file failure notification
     * with id 1000 and bid 0.
     */
    private void notifyTempFileFailed(final Activity activity, final boolean showTip) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                if (AppUtils.isAppResume(context) && showTip) {
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    String failMsg = context.getResources().getString(R.string.str_act_create_temp_file_fail);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context,
                            1000, failMsg, 0, false);
                }
            }
        });
    }

    /**
     * bid, actid and status are unboxed now, so the activity needs non-null values for all three,
     * and the runnable reports them as they were at call time. On the handler thread it updates
     * the status in ActivityMgr and sends MSG_ACTIVITY_UPLOAD. For FAILED with reportErr, it also
     * shows a failure notification with the baby's nickname, or an empty name when the baby is
     * unknown.
     */
    public void postActivityNotification(final Activity activity, final boolean showInviteBar, final boolean reportErr) {
        if (activity == null) {
            return;
        }

        final long bid = activity.getBID();
        final long actId = activity.getActid();
        final int status = activity.getLocal();

        handler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getActivityMgr().updateActivityStatus(bid, actId, status, 0, 0);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle data = msg.getData();
                data.putLong("actid", actId);
                data.putInt("status", status);
                // update_invite_bar is added only when requested; failure handling requests it for
                // activities in EDIT status.
                if (showInviteBar) {
                    data.putBoolean("update_invite_bar", true);
                }
                BTEngine.singleton().getMessageLooper().sendMessage(
                        ActivityUploader.MSG_ACTIVITY_UPLOAD, msg);

                if (status == LocalObjectStatus.FAILED && reportErr) {
                    BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
                    String nickName = "";
                    if (baby != null) {
                        nickName = baby.getNickName();
                    }
                    String failMsg = context.getResources().getString(R.string.str_act_fail_notification, nickName);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context,
                            1000, failMsg, bid, false);
                    // While the app is resumed, the failure notification is cancelled again after
                    // 5 × 1000 = 5000 ms through CANCEL_FAIL_NOTI.
                    if (AppUtils.isAppResume(context) && handler != null) {
                        Message msgCancel = handler.obtainMessage(CANCEL_FAIL_NOTI);
                        handler.sendMessageDelayed(msgCancel, 5 * 1000);
                    }
                }
            }
        });
    }

    /**
     * Linear search of the queue by actid under lock; entries with a null actid are skipped, and
     * null is returned when the queue is not loaded or has no match.
     */
    private Activity findActivity(long actidLocal) {
        synchronized (lock) {
            if (localActivities != null) {
                for (Activity activity : localActivities) {
                    if (activity == null || activity.getActid() == null) {
                        continue;
                    }

                    if (activity.getActid().longValue() == actidLocal) {
                        return activity;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Replaces the queued entry with the same actid by the passed object, keeping its position.
     * Nothing happens when it is not queued or the queue is not loaded.
     */
    public void updateActivityAfterEditDone(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return;
        }
        long actidLocal = activity.getActid().longValue();
        if (localActivities != null) {
            for (int i = 0; i < localActivities.size(); i++) {
                Activity act = localActivities.get(i);
                if (act == null || act.getActid() == null) {
                    continue;
                }
                if (act.getActid().longValue() == actidLocal) {
                    localActivities.set(i, activity);
                    break;
                }
            }
        }
    }

    /**
     * Removes every uploader entry for this actid, regardless of item state.
     */
    public void removeFile(long actid) {
        if (fileUploader != null) {
            fileUploader.removeFile(actid);
        }
    }

    /**
     * Linear search of the sent activities by actid; the caller, refreshLocalActivities, holds
     * lock.
     */
    private Activity findPostingActivity(long actidLocal) {
        if (postingActivities != null) {
            for (Activity activity : postingActivities) {
                if (activity == null || activity.getActid() == null) {
                    continue;
                }

                if (activity.getActid().longValue() == actidLocal) {
                    return activity;
                }
            }
        }

        return null;
    }

    /**
     * A null activity or item list, or an index out of range, is printed and gives null. Callers
     * then treat the item as gone and skip it.
     */
    private ActivityItem getActivityItem(Activity activity, int itemIndex) {
        try {
            return activity.getItemList().get(itemIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Called by the uploader when a file finishes. The failure and success steps below run under
     * lock; if the activity is no longer queued, only the upload temp copy is deleted. In every
     * case a rerun of the task is then posted to the handler.
     */
    @Override
    public void onFileUploadDone(LocalFileData fileData, FileDataRes res, String tmpFile) {
        final Gson gson = GsonUtil.createGson();

        synchronized (lock) {
            Activity existingActivity = findActivity(fileData.getActid().longValue());
            if (existingActivity != null) {
                ActivityItem activityItem = getActivityItem(existingActivity, fileData.getItemIndex().intValue());
                if (activityItem == null)
                    return;

                // Failure means a null response or an rc other than 0. The item data is rewritten
                // with this LocalFileData, which saves its retry count. The item becomes FAILED,
                // and the activity becomes FAILED and is saved unless it is in EDIT. Once no item
                // is CREATING or COPYING, the activity leaves both lists and a failure notice is
                // posted, with the invite-bar flag for EDIT.
                if (res == null || res.getRc() != 0) {
                    try {
                        activityItem.setData(GsonUtil.createGson().toJson(fileData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activityItem.setLocal(Integer.valueOf(LocalObjectStatus.FAILED));

                    if (existingActivity.getLocal() == null
                            || existingActivity.getLocal() != LocalObjectStatus.EDIT) {
                        existingActivity.setLocal(Integer.valueOf(LocalObjectStatus.FAILED));
                        ActivityDao.Instance().update(existingActivity);
                    }

                    if (!hasPendingItems(existingActivity)) {
                        localActivities.remove(existingActivity);
                        if (postingActivities != null) {
                            postingActivities.remove(existingActivity);
                        }

                        if (existingActivity.getLocal() != null && existingActivity.getLocal() == LocalObjectStatus.EDIT) {
                            postActivityNotification(existingActivity, true, true);
                        } else {
                            postActivityNotification(existingActivity, false, true);
                        }
                    }
                } else {
                    // Success. fid stays 0 when the response has no file data or fid, and the
                    // server's file data replaces the item's local data below.
                    long fid = 0;
                    if (res.getFileData() != null && res.getFileData().getFid() != null) {
                        fid = res.getFileData().getFid().longValue();
                    }
                    String newData = gson.toJson(res.getFileData());

                    String[] fileUrl = null;
                    // The media type of the upload copy decides which URL form is used and which
                    // local files are deleted. Non-GIF type 1 uses the large image URL and deletes
                    // getFilePath.
                    int mediaType = BTFileUtils.getMediaType(fileData.getUploadTempPath());
                    if (mediaType == 1 && !FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                        fileUrl = ImageUrlUtil.getLargeImageUrl(res.getFileData());
                        BTFileUtils.deleteFile(fileData.getFilePath());
                    } else {
                        fileUrl = ImageUrlUtil.getFileUrl(res.getFileData());
                        // For media type 3, the source is deleted only when it lies under the
                        // capture temp path, so files outside that directory are kept.
                        if (mediaType == 3) {
                            String srcFilePath = fileData.getSrcFilePath();
                            if (!TextUtils.isEmpty(srcFilePath)) {
                                String dir = FileConfig.getCaptureTempPath();
                                if (srcFilePath.startsWith(dir)) {
                                    File file = new File(srcFilePath);
                                    file.delete();
                                }
                            }
                        } else if (FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                            BTFileUtils.deleteFile(fileData.getFilePath());
                        }
                    }

                    // The uploaded copy, tmpFile when given or else the upload temp path, is
                    // renamed to the path at index 1 of the URL array and registered with
                    // FileCacheMgr.
                    if (fileUrl != null) {
                        File uploadedFile = null;
                        if (!TextUtils.isEmpty(tmpFile)) {
                            uploadedFile = new File(tmpFile);
                        } else {
                            uploadedFile = new File(fileData.getUploadTempPath());
                        }
                        uploadedFile.renameTo(new File(fileUrl[1]));
                        FileCacheMgr.Instance().addFile(fileUrl[1]);
                    }

                    // For item types 0 and 1, the cloud file record keyed by the local actid and
                    // source path receives the server fid.
                    if (activityItem.getType() != null) {
                        if (activityItem.getType().intValue() == 0) {
                            CloudFileDao.Instance().updateFileId(fileData.getActid(),
                                    fileData.getSrcFilePath(), fid);
                        } else if (activityItem.getType().intValue() == 1) {
                            CloudFileDao.Instance().updateFileId(fileData.getActid(),
                                    fileData.getSrcFilePath(), fid);
                        }
                    }

                    activityItem.setData(newData);
                    activityItem.setLocal(Integer.valueOf(LocalObjectStatus.DONE));
                    ActivityDao.Instance().update(existingActivity);

                    // An activity already FAILED because of another item leaves the queue, with a
                    // failure notice, once this was its last pending item.
                    if (existingActivity.getLocal().intValue() == LocalObjectStatus.FAILED && !hasPendingItems(existingActivity)) {
                        localActivities.remove(existingActivity);
                        if (postingActivities != null) {
                            postingActivities.remove(existingActivity);
                        }
                        postActivityNotification(existingActivity, false, true);
                    }

                    // With no item left pending, the timestamp is reset, so the elapsed time
                    // logged before creation is measured from the last finished upload.
                    if (!hasPendingItems(existingActivity)) {
                        lastUploadTime = System.currentTimeMillis();
                    }

                    // Deletes whatever remains at the upload temp path after the rename.
                    BTFileUtils.deleteFile(fileData.getUploadTempPath());
                }
            } else {
                // The activity is no longer queued, for example after cancel, edit or stop, so the
                // result is dropped and only the copy is deleted.
                BTFileUtils.deleteFile(fileData.getUploadTempPath());
            }
        }

        // Reschedules on the handler thread. A pass starts when none is running; otherwise
        // rerunRequested makes onPostExecute start one after the current pass.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!taskRunning) {
                    startUploadTask();
                } else {
                    rerunRequested = true;
                }
            }
        });
    }

    @Override
    public void onFileUploadDone(LocalFileData fileData, int result) {

    }

    /**
     * Forwards per-file progress; the third argument travels as bid.
     */
    @Override
    public void onNewProgress(final LocalFileData fileData, final int progress, final long bid) {
        dispatchProgress(fileData, progress, bid, false);
    }

    /**
     * The fourth argument is a bid for normal progress and an actid when isPreAct is set, and the
     * bundle key and message id follow that choice. The LocalFileData travels in msg.obj, and the
     * message is sent from the handler thread.
     */
    private void dispatchProgress(final LocalFileData fileData, final int progress, final long bid, final boolean isPreAct) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();

                msg.obj = fileData;
                Bundle data = msg.getData();
                data.putInt("upload_progress", progress);
                String msgId = MSG_ACTIVITY_UPLOAD_PROGRESS;
                if (isPreAct) {
                    msgId = MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT;
                    data.putLong("actid", bid);
                } else {
                    data.putLong("bid", bid);
                }
                BTEngine.singleton().getMessageLooper().sendMessage(msgId, msg);

            }
        });
    }

    /**
     * Forwards activity-level progress; the id is sent under the actid key with
     * MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT.
     */
    @Override
    public void onNewActProgress(final LocalFileData fileData, final int progress, final long actid) {
        dispatchProgress(fileData, progress, actid, true);
    }

    /**
     * Same bookkeeping as the failure branch of onFileUploadDone, except that item data is not
     * rewritten. The item becomes FAILED, the activity becomes FAILED and is saved unless it is in
     * EDIT, and once nothing is pending the activity leaves both lists. reportErr decides whether
     * the posted status also shows a failure notification.
     */
    private void markItemFailed(LocalFileData fileData, boolean reportErr) {
        synchronized (lock) {
            Activity existingActivity = findActivity(fileData.getActid().longValue());
            if (existingActivity != null) {
                ActivityItem activityItem = getActivityItem(existingActivity, fileData.getItemIndex().intValue());
                if (activityItem != null) {
                    activityItem.setLocal(Integer
                            .valueOf(LocalObjectStatus.FAILED));

                    if (existingActivity.getLocal() == null
                            || existingActivity.getLocal() != LocalObjectStatus.EDIT) {
                        existingActivity.setLocal(Integer
                                .valueOf(LocalObjectStatus.FAILED));
                        ActivityDao.Instance().update(existingActivity);
                    }

                    if (!hasPendingItems(existingActivity)) {
                        localActivities.remove(existingActivity);
                        if (postingActivities != null) {
                            postingActivities.remove(existingActivity);
                        }

                        if (existingActivity.getLocal() != null && existingActivity.getLocal() == LocalObjectStatus.EDIT) {
                            postActivityNotification(existingActivity, true, reportErr);
                        } else {
                            postActivityNotification(existingActivity, false, reportErr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used when the source file is missing. The item becomes ERROR, which allItemsFinished counts
     * as finished and removeErrorItems strips before submission. Both the file path and the upload
     * temp path are deleted, and the activity status is not changed.
     */
    private void markItemDeleted(LocalFileData fileData) {
        synchronized (lock) {
            Activity existingActivity = findActivity(fileData.getActid().longValue());
            if (existingActivity != null) {
                ActivityItem activityItem = getActivityItem(existingActivity, fileData.getItemIndex().intValue());
                if (activityItem != null) {
                    activityItem.setLocal(Integer
                            .valueOf(LocalObjectStatus.ERROR));

                    BTFileUtils.deleteFile(fileData.getFilePath());
                    BTFileUtils.deleteFile(fileData.getUploadTempPath());
                }
            }
        }
    }

    /**
     * Status codes stored in the local field of activities and items. Items go WAITING, then
     * COPYING for type 0, then CREATING, and end as DONE, FAILED or ERROR. Activities go WAITING,
     * CREATING (or EDIT), then are submitted, with FAILED, CANCEL and EDITING as side states. Rows
     * returned by the server are stored as DONE_LAST_RUN.
     */
    public static class LocalObjectStatus {
        public static final int DONE_LAST_RUN = -1;
        public static final int DONE_LAST = -2;
        public static final int ERROR = -3;
        public static final int DONE = 0;
        public static final int WAITING = 1;
        public static final int CREATING = 2;
        public static final int FAILED = 3;
        public static final int CANCEL = 4; // cancelled
        public static final int EDIT = 5;
        public static final int EDITING = 6;
        public static final int COPYING = 7;
    }

    /**
     * submitActivities sends an update only for EDIT (0); NOT_EDIT or a null value creates a new
     * activity.
     */
    public static class IsEdit {
        public static final int EDIT = 0;
        public static final int NOT_EDIT = 1;
    }

}

/*
 * Keeps the signed-in user's babies and their relatives in step across the server, the local DAO
 * tables and in-memory caches. Each network method builds a parameter map and sends it through
 * mRPCClient with a listener. In most requests, onResponse writes DAO rows and afterResponse
 * mirrors the change into babyList, relativeCache or the other LongSparseArray caches and fills
 * the result Bundle. Readers such as getBabyList, getRelativeList and getCacheToolBabyList fill
 * their caches lazily from the DAO on first use. A message-looper receiver registered in the
 * constructor re-fetches relative lists whenever a baby reports more relatives than are held
 * locally, and uninit removes that receiver. Cover and avatar uploads resize a photo into a temp
 * file on a worker thread, hand it to FileUploadRunnable, and report back through
 * FileUploadListener.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dw.babytime.engine.dao.BabyDao;
import com.dw.babytime.engine.dao.GrowthDao;
import com.dw.babytime.engine.dao.PgntWeightRecordDao;
import com.dw.babytime.engine.dao.RelativeDao;
import com.dw.babytime.engine.dao.RelativeRecDao;
import com.dw.babytime.engine.dao.RelativeRecUserDao;
import com.dw.babytime.engine.dao.ToolBabyDao;
import com.dw.babytime.engine.dao.UserMsgGroupDao;
import com.dw.babytime.mediapicker.MediaDateItem;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.upload.FileUploadRunnable;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.DateUtils;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.BabyInfo;
import com.dw.btime.dto.baby.BabyInfoListRes;
import com.dw.btime.dto.baby.BabyInvitation;
import com.dw.btime.dto.baby.BabyMegerRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.IBaby;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.baby.RelativeListRes;
import com.dw.btime.dto.baby.RelativeRecommend;
import com.dw.btime.dto.baby.RelativeRecommendListRes;
import com.dw.btime.dto.baby.RelativeRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.BTMessageLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Manager whose data is keyed by baby id (bid). Every request goes through mRPCClient from
 * BaseMgr, which also hands out the request ids that callers get back. The constructor has no
 * access modifier, so only code in this package can create an instance.
 */
public class BabyMgr extends BaseMgr {
    /**
     * Page size sent as "count" by refreshRecommands and echoed back in that request's Bundle
     * under the same key.
     */
    public static final int MAX_REQUEST_COUNT = 20;

    /**
     * addCurUser compares the error code with this value to log a distinct failure event; any
     * other non-zero code logs the generic failure event.
     */
    public static final int RC_VERFIY_CODE_EXPIRED = 7006;

    /**
     * In-memory mirror of the baby table. Null means it has not been loaded yet or was cleared by
     * deleteAll, and getBabyList also reloads it when it is empty. Handlers create it when it is
     * null before appending. refreshBabyAndLitClassList replaces the whole list with the server's
     * list.
     */
    private List<BabyData> babyList;
    /**
     * Relative info lists returned by /baby/new and /baby/born, held for callers until
     * resetRelativeInfos clears them. A response without such a list leaves the previous value in
     * place.
     */
    private List<RelativeInfo> relativeInfos;
    /**
     * Caller-supplied list that this class only stores and returns through its setter and getter.
     */
    private List<RelativeInfo> copyRelativeInfos;
    /**
     * Baby set by callers through setBindBaby; this class only stores and returns it.
     */
    private BabyData bindBaby;
    /**
     * Recommended-relative users per bid, created lazily. getRelaRecUserData fills an entry from
     * RelativeRecUserDao on a miss. refreshRecommands replaces an entry on refresh and appends to
     * it on later pages.
     */
    private LongSparseArray<List<UserData>> relaRecUserCache = null;
    /**
     * Relatives per bid. An entry holds whatever RelativeDao or the server last returned, and
     * several handlers edit that list in place. A caller that keeps the list from getRelativeList
     * therefore sees later additions and removals.
     */
    private LongSparseArray<List<Relative>> relativeCache = new LongSparseArray<>();
    /**
     * Transfer candidates per bid, filled when a removal response carries a relatives list instead
     * of completing the removal. clearTransferRelativeList sets the field to null, so
     * putTransferRelativeList recreates it.
     */
    private LongSparseArray<List<Relative>> transferRelativeCache = new LongSparseArray<>();
    /**
     * Baby info lists keyed by tool type rather than by bid. It is created lazily by
     * getCacheToolBabyList or requestBabyListForTools.
     */
    private LongSparseArray<List<BabyInfo>> toolBabyCache;

    /**
     * Set in init and passed to BTBitmapUtils.copyPhoto on the upload worker threads, so an upload
     * only gets this context after init has run.
     */
    private Context context;
    /**
     * Receives the list that sendRefreshMsg posts on "refresh_relative_list". It starts a relative
     * list refresh for each baby whose server-side relative count is higher than the count held
     * locally. uninit sets it to null, so the receiver is unregistered only once.
     */
    private BTMessageLooper.OnMessageListener refreshListener = new BTMessageLooper.OnMessageListener() {

        @Override
        public void onMessage(Message msg) {
            // The cast relies on every sender on this channel putting a List<BabyData> in obj, as
            // sendRefreshMsg does.
            List<BabyData> babyDataList = (List<BabyData>) msg.obj;
            if (babyDataList != null && babyDataList.size() > 0) {
                for (int i = 0; i < babyDataList.size(); i++) {
                    BabyData babyData = babyDataList.get(i);
                    if (needsRelativeRefresh(babyData)) {
                        refreshRelativeList(babyData.getBID(), true);
                    }
                }
            }
        }
    };

    /**
     * Registers the relative-refresh receiver at construction, before init, so refresh broadcasts
     * are handled as soon as the manager exists. uninit undoes this registration.
     */
    BabyMgr() {
        super("RPC-BabyMgr");
        BTEngine.singleton().getMessageLooper().registerReceiver("refresh_relative_list", refreshListener);
    }

    public BabyData getBindBaby() {
        return bindBaby;
    }

    public void setBindBaby(BabyData md) {
        this.bindBaby = md;
    }

    /**
     * Maps the relationship through Utils.getRelaCode and accepts only codes 0 and 1. A null baby
     * or a null relationship gives false.
     */
    public static boolean isMomOrDad(BabyData babyData) {
        if (babyData != null && babyData.getRelationship() != null) {
            int code = Utils.getRelaCode(babyData.getRelationship());
            return code == 1
                    || code == 0;
        }
        return false;
    }

    /**
     * Compares the server-reported relativesNum with the size of the locally held list, counting a
     * null count or a null list as 0. Example: relativesNum 3 with 2 cached relatives returns
     * true, while 2 against 3 returns false, so only a shortfall starts a fetch. Calling
     * getRelativeList here also loads the DAO list into relativeCache as a side effect.
     */
    private boolean needsRelativeRefresh(BabyData babyData) {
        if (babyData != null) {
            long bid = babyData.getBID() == null ? 0 : babyData.getBID().longValue();
            int relativesNum = babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum().intValue();
            List<Relative> relativeList = getRelativeList(bid);
            int localRelativesNum = relativeList == null ? 0 : relativeList.size();
            if (relativesNum > localRelativesNum) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The context is kept after the base-class init because the upload threads read it later.
        this.context = context;
    }

    @Override
    public void uninit() {
        super.uninit();
        // The null check together with the null assignment below makes a second uninit call a
        // no-op.
        if (refreshListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(refreshListener);
            refreshListener = null;
        }
    }

    /**
     * Reads recommendations straight from RelativeRecDao; no memory cache is involved.
     */
    public List<RelativeRecommend> getRelativeRecList(long bid) {
        return RelativeRecDao.Instance().queryRecommandList(bid);
    }

    /**
     * Finds one recommended user for bid by uid. When a cached list exists, only that list is
     * searched. Otherwise the DAO list is loaded, stored in the cache even if uid is not in it,
     * and then searched. A null DAO result leaves no entry, so the next call queries the DAO
     * again. A cached list is never reloaded here; only refreshRecommands replaces it.
     */
    public UserData getRelaRecUserData(long bid, long uid) {
        if (relaRecUserCache == null) {
            relaRecUserCache = new LongSparseArray<>();
        }
        if (relaRecUserCache != null) {
            List<UserData> users = relaRecUserCache.get(bid);
            if (users != null) {
                for (int i = 0; i < users.size(); i++) {
                    UserData data = users.get(i);
                    // getUID returns a boxed Long, and comparing it with the primitive uid unboxes
                    // it, so the null check has to come first.
                    if (data != null && data.getUID() != null && data.getUID() == uid) {
                        return data;
                    }
                }
            } else {
                List<UserData> dataList = RelativeRecUserDao.Instance().queryAstUserList(bid);
                if (dataList != null) {
                    UserData result = null;
                    for (int i = 0; i < dataList.size(); i++) {
                        UserData data = dataList.get(i);
                        if (data != null && data.getUID() != null && data.getUID() == uid) {
                            result = data;
                            break;
                        }
                    }
                    // The full list is cached so that later lookups of other uids for this bid are
                    // answered from memory.
                    relaRecUserCache.put(bid, dataList);
                    return result;
                }
            }
        }
        return null;
    }

    public void deleteAddedRelativeRec() {
        // addRelative marks the matching recommendation with RELATIVE_RECOMMEND_STATUS_ADD. This
        // method passes the removal of added entries to RelativeRecDao.deleteAdded.
        RelativeRecDao.Instance().deleteAdded();
    }

    /**
     * Callback for uploadCover and uploadAvatar. Three codes are set locally: 100 when the temp
     * file cannot be created (with request id 0), 106 when copying the photo fails, and 107 when
     * the upload gives no response. Otherwise the server rc is passed through, and 0 comes with
     * the FileData. The callback is invoked from worker threads, except for the code-100 case.
     */
    public static interface FileUploadListener {
        void onFileUpload(int errCode, int requestId, FileData fileData);
    }

    /**
     * Returns a request id at once and does the work on a new thread. That thread copies the photo
     * into a temp file through BTBitmapUtils.copyPhoto with 1280, 1280 and 85, uploads it to the
     * "file" farm, and reports through cb. A return value of 0 means the temp file could not be
     * created, and cb has then already been called on the caller's thread.
     */
    public int uploadCover(final String strLocalPath, final FileUploadListener cb) {

        String ext = BTFileUtils.getFileType(strLocalPath);
        File tempFile = null;
        try {
            // The suffix is the source file's extension, so the temp path keeps the same file type
            // as the source.
            tempFile = File.createTempFile("cover", ext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == tempFile) {
            if (null != cb) {
                // Request id 0 is reported because no id has been generated yet at this point.
                cb.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String strTempPath = tempFile.getAbsolutePath();
        // The id is generated before the thread starts so that the caller can match it against the
        // id carried by the later callback.
        final int requestId = mRPCClient.generateRequestID();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File tempFile = new File(strTempPath);
                // Removes the empty file that createTempFile created, so copyPhoto writes to a
                // path that does not exist yet; only the unique name is reused.
                if (tempFile.exists())
                    tempFile.delete();

                boolean copyOK = false;
                try {
                    copyOK = BTBitmapUtils.copyPhoto(context, strLocalPath, strTempPath,
                            1280, 1280, 85, false, 0, 0, null);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // When the copy fails, cb gets 106, the partial temp file is removed, and no
                // upload starts.
                if (!copyOK) {
                    if (null != cb) {
                        cb.onFileUpload(106, requestId, null);
                    }
                    if (tempFile.exists())
                        tempFile.delete();
                    return;
                }
                final LocalFileData localFileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(strLocalPath);
                // The file type is derived from the source path's extension, which is also the
                // temp file's suffix.
                int fileType = FarmMgr.getInstance().getFileTypeByExt(ext);
                localFileData.setFileType(fileType);
                localFileData.setUploadTempPath(strTempPath);
                localFileData.setFarm("file");
                FileUploadRunnable fileUploadRunnable = new FileUploadRunnable(
                        localFileData,
                        strTempPath.length(), new com.dw.babytime.upload.FileUploadListener() {
                    // Progress events are ignored, so cb only learns about completion.
                    @Override
                    public void onNewActProgress(LocalFileData fileData,
                                                 int addProgress, long sentBytes) {
                    }

                    @Override
                    public void onNewProgress(LocalFileData fileData,
                                              int addProgress, long sentBytes) {

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData,
                                                 FileDataRes res, String tempFilePath) {
                        // 107 survives only when res is null; otherwise the server's rc replaces
                        // it.
                        int errCode = 107;
                        FileData data = null;
                        if (res != null) {
                            errCode = res.getRc();
                            data = res.getFileData();
                            if (errCode == 0 && null != data) {
                                // On success the uploaded temp file is renamed to fold[1] from
                                // ImageUrlUtil.getLargeImageUrl and registered with FileCacheMgr.
                                // After a successful rename, the delete below finds nothing at
                                // strTempPath.
                                String[] fold = ImageUrlUtil.getLargeImageUrl(data);
                                if (fold != null) {
                                    new File(fileData.getUploadTempPath()).renameTo(new File(fold[1]));
                                    FileCacheMgr.Instance().addFile(fold[1]);
                                }
                            }
                        }
                        if (null != cb) {
                            cb.onFileUpload(errCode, requestId, data);
                        }
                        // Removes the temp file when there was no rename, for example after an
                        // error rc or a null fold.
                        File tempFile = new File(strTempPath);
                        if (tempFile.exists())
                            tempFile.delete();
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData,
                                                 int errCode) {

                    }
                },
                        0,
                        0, -1);
                // The upload runs on another thread, so this worker ends right after starting it.
                Thread thread = new Thread(fileUploadRunnable);
                thread.start();
            }
        });
        thread.start();
        return requestId;
    }

    /**
     * Same flow as uploadCover, with the same error codes and return value. The differences are
     * the values 640, 640 and 85 passed to copyPhoto and the "avatar" farm.
     */
    public int uploadAvatar(final String strLocalPath, final FileUploadListener cb) {

        String ext = BTFileUtils.getFileType(strLocalPath);
        File tempFile = null;
        try {
            // As in uploadCover, only the unique path of this file is kept; the worker deletes the
            // file before copying into that path.
            tempFile = File.createTempFile("avatar", ext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == tempFile) {
            if (null != cb) {
                cb.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String strTempPath = tempFile.getAbsolutePath();
        // Generated before the worker starts so that the returned id matches the one passed to cb.
        final int requestId = mRPCClient.generateRequestID();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File tempFile = new File(strTempPath);
                if (tempFile.exists())
                    tempFile.delete();

                boolean copyOK = false;
                try {
                    copyOK = BTBitmapUtils.copyPhoto(context, strLocalPath, strTempPath,
                            640, 640, 85, false, 0, 0, null);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // When the copy fails, cb gets 106 with this request id and the temp file is
                // removed.
                if (!copyOK) {
                    if (null != cb) {
                        cb.onFileUpload(106, requestId, null);
                    }
                    if (tempFile.exists())
                        tempFile.delete();
                    return;
                }
                final LocalFileData localFileData = new LocalFileData();
                String ext = BTFileUtils.getFileType(strLocalPath);
                int fileType = FarmMgr.getInstance().getFileTypeByExt(ext);
                localFileData.setFileType(fileType);
                localFileData.setUploadTempPath(strTempPath);
                localFileData.setFarm("avatar");
                FileUploadRunnable fileUploadRunnable = new FileUploadRunnable(
                        localFileData,
                        strTempPath.length(), new com.dw.babytime.upload.FileUploadListener() {
                    @Override
                    public void onNewActProgress(LocalFileData fileData,
                                                 int addProgress, long sentBytes) {
                    }

                    @Override
                    public void onNewProgress(LocalFileData fileData,
                                              int addProgress, long sentBytes) {

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData,
                                                 FileDataRes res, String tempFilePath) {
                        int errCode = 107;
                        FileData data = null;
                        if (res != null) {
                            errCode = res.getRc();
                            data = res.getFileData();
                            // Only a zero rc with FileData moves the file into the cache path; any
                            // other result leaves it for the delete below.
                            if (errCode == 0 && null != data) {
                                String[] fold = ImageUrlUtil.getLargeImageUrl(data);
                                if (fold != null) {
                                    new File(fileData.getUploadTempPath()).renameTo(new File(fold[1]));
                                    FileCacheMgr.Instance().addFile(fold[1]);
                                }
                            }
                        }
                        if (null != cb) {
                            cb.onFileUpload(errCode, requestId, data);
                        }
                        File tempFile = new File(strTempPath);
                        if (tempFile.exists())
                            tempFile.delete();
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData,
                                                 int errCode) {

                    }
                },
                        0,
                        0, -1);
                // The upload itself runs on a second thread, so this worker returns right after
                // starting it.
                Thread thread = new Thread(fileUploadRunnable);
                thread.start();
            }
        });
        thread.start();
        return requestId;
    }

    /**
     * Posts babyData to /baby/new, with inviteId URI-encoded under the "title" parameter.
     * onResponse inserts the returned baby into BabyDao. afterResponse logs the event, keeps the
     * returned relative infos, and appends the baby to babyList. When it is the only baby the user
     * created, afterResponse also records it in CommonSp and posts message 1 on
     * "msg.newuser.oper.baby".
     */
    public int createBaby(BabyData babyData, String inviteId) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("title", Utils.paramURIEncode(inviteId));
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    NewBabyRes res = (NewBabyRes) response;
                    BabyData newBaby = null;
                    if (null != res) {
                        newBaby = res.getBabyData();
                    }
                    if (null != newBaby) {
                        BabyDao.Instance().insert(newBaby);
                        notifyBabyChanged();
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    LogEngine.singleton().logEvent("Event Add Baby");
                    NewBabyRes res = (NewBabyRes) response;
                    BabyData newBaby = null;
                    if (null != res) {
                        newBaby = res.getBabyData();
                        List<RelativeInfo> relativeInfos = res.getRelativeInfos();
                        if (relativeInfos != null) {
                            BabyMgr.this.relativeInfos = relativeInfos;
                        }
                    }
                    long bid = 0;
                    if (null != newBaby) {
                        // The list is created when it is missing because addBabyInCahce does
                        // nothing on a null list.
                        if (babyList == null) {
                            babyList = new ArrayList<BabyData>();
                        }
                        // Appended without an update check; the new bid cannot already be in the
                        // cache through this request.
                        addBabyInCahce(newBaby);
                        if (newBaby.getBID() != null) {
                            bid = newBaby.getBID();
                        }
                    }
                    CommonSp spMgr = BTEngine.singleton().getSpMgr().getCommonSp();
                    // The registration time is stored after every successful creation, before the
                    // sole-creator check.
                    spMgr.setLastRegTime(System.currentTimeMillis());
                    // isSoleCreatorBaby goes through getBabyList, which now returns the list
                    // containing the baby just appended. With no baby id, bid stays 0 and the
                    // check fails.
                    if (isSoleCreatorBaby(bid)) {
                        spMgr.setCreateBid(bid);
                        Date date = new Date();
                        // The take-photo time is the current date passed to getCustomTimeInMillis
                        // with four zero fields.
                        spMgr.setTakePhotoTime(DateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0));
                        Message message = Message.obtain();
                        message.what = 1;
                        BTEngine.singleton().getMessageLooper().sendMessage("msg.newuser.oper.baby", message);
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/baby/new",
                param, babyData, NewBabyRes.class, rsp);
    }

    /**
     * Returns the live cached list, not a copy. A missing or empty cache is replaced by a DAO
     * query, so a user without babies causes a DAO query on every call.
     */
    public List<BabyData> getBabyList() {
        if (babyList != null && !babyList.isEmpty()) {
            return babyList;
        }
        babyList = BabyDao.Instance().queryBabyList();
        return babyList;
    }

    public List<RelativeInfo> getRelativeInfos() {
        return this.relativeInfos;
    }

    public void resetRelativeInfos() {
        // The next getRelativeInfos returns null until another create or born response supplies a
        // list.
        this.relativeInfos = null;
    }

    public void setCopyRelativeInfos(List<RelativeInfo> relativeInfos) {
        this.copyRelativeInfos = relativeInfos;
    }

    public List<RelativeInfo> getCopyRelativeInfos() {
        return this.copyRelativeInfos;
    }

    /**
     * Exact, case-sensitive nickname match over getBabyList. An empty name returns false, and
     * babies without a nickname never match.
     */
    public boolean isBabyExist(String name) {
        if (!TextUtils.isEmpty(name)) {
            List<BabyData> babyDataList = getBabyList();
            if (babyDataList != null) {
                for (int i = 0; i < babyDataList.size(); i++) {
                    BabyData baby = babyDataList.get(i);
                    if (baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                        if (name.equals(baby.getNickName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keeps babies that Utils.closeRelative accepts and Utils.isPregnancy rejects. Returns null
     * instead of an empty list when nothing qualifies or the input is null, so callers must check
     * for null.
     */
    public List<BabyData> getParentBabys(List<BabyData> babyDataList) {
        List<BabyData> parentBabys = null;
        if (babyDataList != null) {
            for (int i = 0; i < babyDataList.size(); i++) {
                BabyData baby = babyDataList.get(i);
                if (Utils.closeRelative(baby) && !Utils.isPregnancy(baby)) {
                    if (parentBabys == null) {
                        parentBabys = new ArrayList<>();
                    }
                    parentBabys.add(baby);
                }
            }
        }
        return parentBabys;
    }

    /**
     * Keeps non-null babies that have a relationship and whose Utils.getBabyRight is 0 or 1.
     * Returns null when none match.
     */
    public List<BabyData> getShareRightBabys(List<BabyData> list) {
        List<BabyData> shareBabys = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BabyData baby = list.get(i);
                if (baby != null) {
                    int right = Utils.getBabyRight(baby);
                    if (baby.getRelationship() != null) {
                        if (right == 1 || right == 0) {
                            if (shareBabys == null) {
                                shareBabys = new ArrayList<>();
                            }
                            shareBabys.add(baby);
                        }
                    }
                }
            }
        }
        return shareBabys;
    }

    /**
     * 过滤除了Observe以外的宝宝
     */
    public List<BabyData> getAllowAddActBabies() {
        // Reads babyList directly, without falling back to the DAO, so the result is null until
        // the cache has been loaded. A baby qualifies when it has a relationship and its right is
        // RELATIVE_RIGHT_ALL or RELATIVE_RIGHT_WRITE. Returns null rather than an empty list when
        // nothing qualifies.
        List<BabyData> babys = null;
        if (babyList != null) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if (baby != null) {
                    if (baby.getRelationship() != null && (Utils.getBabyRight(baby) == IBaby.RELATIVE_RIGHT_ALL || Utils.getBabyRight(baby) == IBaby.RELATIVE_RIGHT_WRITE)) {
                        if (babys == null) {
                            babys = new ArrayList<BabyData>();
                        }
                        babys.add(baby);
                    }
                }
            }
        }
        return babys;
    }

    /**
     * Looks in the cache first and then runs a single-row DAO query. A DAO hit is returned but not
     * added to babyList.
     */
    public BabyData getBaby(long bid) {
        BabyData babyData = findBabyByBid(babyList, bid);
        if (babyData != null) {
            return babyData;
        }
        return BabyDao.Instance().queryBaby(bid);
    }

    /**
     * True when babyList holds a baby other than bid that the current user created and for which
     * isMomOrDad holds. Like getAllowAddActBabies, it reads only the cache.
     */
    public boolean hasOtherBabyBelongMe(long bid) {
        if (babyList != null && !babyList.isEmpty()) {
            for (BabyData babyData : babyList) {
                // getBID() != bid unboxes the Long before comparing, so values are compared rather
                // than object references.
                if (babyData != null && babyData.getBID() != null
                        && babyData.getBID() != bid
                        && babyData.getCreator() != null
                        && babyData.getCreator() == BTEngine.singleton().getUserMgr().getUID()
                        && BabyMgr.isMomOrDad(babyData)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cache-only counterpart of getBaby; returns null when the cache is empty or has no entry for
     * bid.
     */
    public BabyData getBabyFromCache(long bid) {
        return findBabyByBid(babyList, bid);
    }

    /**
     * Linear scan that returns the first baby with the given id and skips null entries and null
     * ids.
     */
    private BabyData findBabyByBid(List<BabyData> list, long bid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BabyData baby = list.get(i);
                if (baby != null && baby.getBID() != null && baby.getBID() == bid) {
                    return baby;
                }
            }
        }
        return null;
    }

    /**
     * Returns the DAO babies whose bid is not in sourceList, which is the server list in
     * refreshBabyAndLitClassList. A null source or an empty DAO gives null; otherwise the result
     * is a list that may be empty. Example: DAO bids 1, 2, 3 against source 2, 3 give a list with
     * baby 1.
     */
    private List<BabyData> getDaoBabysMissingFrom(List<BabyData> sourceList) {
        if (sourceList == null) {
            return null;
        }
        List<BabyData> daoList = BabyDao.Instance().queryBabyList();
        List<BabyData> missingList = null;
        if (daoList != null && daoList.size() > 0) {
            missingList = new ArrayList<BabyData>();
            for (int i = 0; i < daoList.size(); i++) {
                BabyData daoData = daoList.get(i);
                if (daoData != null && daoData.getBID() != null
                        && !containsBid(sourceList, daoData.getBID())) {
                    missingList.add(daoData);
                }
            }
        }
        return missingList;
    }

    /**
     * Same comparison as getDaoBabysMissingFrom, but against babyList. It must run before babyList
     * is replaced by sourceList, otherwise it would compare the list with itself and find nothing.
     */
    private List<BabyData> getCachedBabysMissingFrom(List<BabyData> sourceList) {
        if (sourceList == null) {
            return null;
        }
        List<BabyData> missingList = null;
        if (babyList != null && babyList.size() > 0) {
            missingList = new ArrayList<BabyData>();
            for (int i = 0; i < babyList.size(); i++) {
                BabyData cachedData = babyList.get(i);
                if (cachedData != null && cachedData.getBID() != null
                        && !containsBid(sourceList, cachedData.getBID())) {
                    missingList.add(cachedData);
                }
            }
        }
        return missingList;
    }

    /**
     * The primitive bid makes the comparison with the boxed getBID unbox, so entries with null ids
     * are skipped first.
     */
    private boolean containsBid(List<BabyData> list, long bid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BabyData baby = list.get(i);
                if (baby != null && baby.getBID() != null && baby.getBID() == bid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts one Message, with arg1 0 and the list in obj, on "refresh_vacc_list",
     * "refresh_growth_list", "refresh_preg_weight" and "refresh_relative_list". refreshListener in
     * this class handles the last of these. A null or empty list sends nothing.
     */
    public void sendRefreshMsg(List<BabyData> babyList) {
        if (babyList != null && !babyList.isEmpty()) {
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.obj = babyList;
            BTEngine.singleton().getMessageLooper().sendMessage("refresh_vacc_list", msg);
            BTEngine.singleton().getMessageLooper().sendMessage("refresh_growth_list", msg);
            BTEngine.singleton().getMessageLooper().sendMessage("refresh_preg_weight", msg);
            BTEngine.singleton().getMessageLooper().sendMessage("refresh_relative_list", msg);
        }
    }

    /**
     * For each baby with an id, clears its relatives from DAO and cache and asks ActivityMgr,
     * GrowthMgr and PregnantMgr to delete that baby's data. refreshBabyAndLitClassList uses it for
     * babies the server no longer lists.
     */
    private void deleteBabyRelatedData(List<BabyData> babyDataList) {
        if (babyDataList != null && !babyDataList.isEmpty()) {
            ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
            GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
            PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
            for (BabyData babyData : babyDataList) {
                if (babyData != null && babyData.getBID() != null) {
                    long bid = babyData.getBID();
                    deleteRelativeByBid(bid);
                    actMgr.deleteActivityByBid(bid);
                    growthMgr.deleteGrouthByBid(bid);
                    pregnantMgr.deletePgntWeightsByBid(bid);
                }
            }
        }
    }

    /**
     * The cache entry is dropped, so the next getRelativeList for bid reloads from the now-empty
     * DAO rows.
     */
    public void deleteRelativeByBid(long bid) {
        RelativeDao.Instance().deletebyBid(bid);
        if (relativeCache != null) {
            relativeCache.remove(bid);
        }
    }

    /**
     * Sends an empty message on "refresh_msg_group_list"; receivers learn only that groups
     * changed.
     */
    private void sendMsgGroupRefresh() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_msg_group_list", msg);
    }

    /**
     * Persistent half of group cleanup: sets the DAO row of each baby's group to DELETE and writes
     * it back. markMsgGroupsDeletedAndRefresh handles the in-memory copies held by MsgMgr.
     */
    private void markUserMsgGroupsDeleted(List<BabyData> babyDataList) {
        if (babyDataList == null) {
            return;
        }
        for (BabyData babyData : babyDataList) {
            if (babyData == null || babyData.getBID() == null) {
                continue;
            }
            UserMsgGroupInfo groupInfo = UserMsgGroupDao.Instance().queryByBid(babyData.getBID());
            if (groupInfo != null) {
                groupInfo.setStatus(IMsg.UserMsgGroupStatus.DELETE);
                UserMsgGroupDao.Instance().update(groupInfo);
            }
        }
    }

    /**
     * In-memory half of group cleanup: flags the MsgMgr group of each baby as DELETE without
     * writing it to the DAO. It broadcasts a single refresh, and only if at least one group was
     * found.
     */
    private void markMsgGroupsDeletedAndRefresh(List<BabyData> babyDataList) {
        if (babyDataList == null) {
            return;
        }
        boolean foundGroup = false;
        for (BabyData babyData : babyDataList) {
            if (babyData == null || babyData.getBID() == null) {
                continue;
            }
            UserMsgGroupInfo msgGroup = BTEngine.singleton().getMsgMgr().getUserMsgGroupByBid(babyData.getBID());
            if (msgGroup != null) {
                msgGroup.setStatus(IMsg.UserMsgGroupStatus.DELETE);
                foundGroup = true;
            }
        }
        if (foundGroup) {
            sendMsgGroupRefresh();
        }
    }

    /**
     * Replaces the cached entry that has the same bid with babyData itself. Returns false when
     * babyData or its id is null, the cache is null, or no entry matches. Callers use false to
     * decide to append. Both ids are compared through longValue, so Long identity plays no part.
     */
    public boolean updateBabyInCache(BabyData babyData) {
        if (babyData != null && babyData.getBID() != null && null != babyList) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData bd = babyList.get(i);
                if (bd != null && bd.getBID() != null && bd.getBID().longValue() == babyData.getBID().longValue()) {
                    babyList.set(i, babyData);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Removes only the first entry with bid and reports whether anything was removed.
     */
    public boolean deleteBabyInCache(long bid) {
        if (babyList != null) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData bd = babyList.get(i);
                if (bd != null && bd.getBID() != null && bd.getBID().longValue() == bid) {
                    babyList.remove(i);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Appends without checking for duplicates and does nothing when babyList is null. That is why
     * callers create the list first and try updateBabyInCache before calling this.
     */
    public void addBabyInCahce(BabyData babyData) {
        if (babyData == null) {
            return;
        }
        if (babyList != null) {
            babyList.add(babyData);
        }
    }

    /**
     * Posts babyData to /baby/info/update. On success, onResponse writes it to BabyDao and clears
     * the pending merge key when that key names this baby. afterResponse resets the Pgnt weight
     * sync time and local records for a pregnancy baby and stores babyData in the cache.
     * updateType and the bid go into the Bundle whatever the result.
     */
    public int updateBabyData(final BabyData babyData, final int updateType) {
        // bid falls back to 0 when babyData or its id is missing. It is copied into a final local
        // so that the listener can put it in the Bundle.
        long bid = 0;
        if (babyData != null && babyData.getBID() != null) {
            bid = babyData.getBID();
        }
        final long finalBid = bid;
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    BabyDao.Instance().update(babyData);
                    if (babyData != null && babyData.getBID() != null) {
                        BTEngine.singleton().getConfig();
                        // The stored merge key has the form "bid1-bid2" built by
                        // buildRepeatedBabysKey. makeBids splits it back and returns null for an
                        // absent or malformed key.
                        String repeatedBabysNeed2Merge = BTEngine.singleton().getSpMgr().getCommonSp().getRepeatedBabysNeed2Merge();
                        long[] bids = makeBids(repeatedBabysNeed2Merge);
                        boolean foundBid = false;
                        if (bids != null) {
                            for (int i = 0; i < bids.length; i++) {
                                if (bids[i] == babyData.getBID()) {
                                    foundBid = true;
                                    break;
                                }
                            }
                        }
                        // Editing either baby of the stored pair clears the whole key.
                        // updateRepeatedBabys2Merge may store a pair again later, since it only
                        // acts while the key is empty.
                        if (foundBid) {
                            BTEngine.singleton().getSpMgr().getCommonSp().setRepeatedBabysNeed2Merge(null);
                        }
                    }
                    notifyBabyChanged();
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    // 记录需要重新获取的数据
                    if (babyData != null && babyData.getBID() != null && babyData.getBID() != 0
                            && Utils.isPregnancy(babyData)) {
                        // Sets the Pgnt weight sync time to 0 and deletes the local weight
                        // records, so the weights of a pregnancy baby have to be fetched again.
                        BTEngine.singleton().getSpMgr().getSettingSp().updateLastUpdatePgntWeightTime(babyData.getBID(), 0L);
                        BTEngine.singleton().getPregnantMgr().deletePgntWeightsByBid(babyData.getBID());
                    }
                    // Stores the caller's babyData object, not a server copy, because the
                    // BabyDataRes is not read in this handler.
                    if (!updateBabyInCache(babyData)) {
                        if (babyList == null)
                            babyList = new ArrayList<BabyData>();
                        addBabyInCahce(babyData);
                    }
                }
                // These values are put even on failure, so receivers can match any result to its
                // baby and its update type.
                respBundle.putInt("update_babyinfo_type", updateType);
                respBundle.putLong("bid", finalBid);
            }
        };
        return mRPCClient.runPostHttps("/baby/info/update",
                null, babyData, BabyDataRes.class, rsp);
    }

    /**
     * Posts relative to /baby/relative/add for bid, and adds invId only when it is positive. On
     * success the returned relative is saved to RelativeDao and relativeCache, the baby's
     * relativesNum goes up by one in both the DAO and the cache, and the recommendation for uid,
     * if there is one, is marked as added.
     */
    public int addRelative(final long bid, final long uid, final long invId,
                           final Relative relative) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        if (invId > 0) {
            param.put("invId", invId);
        }
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    RelativeRes res = (RelativeRes) response;
                    if (null != res) {
                        Relative localRelative = res.getRelative();
                        if (null != localRelative) {
                            // A present visit count is raised by one, and a missing visit time is
                            // set to now, before the relative is stored.
                            if (localRelative.getVisitNum() != null) {
                                localRelative.setVisitNum(localRelative.getVisitNum() + 1);
                            }
                            if (localRelative.getVisitTime() == null) {
                                localRelative.setVisitTime(new Date());
                            }
                            RelativeDao.Instance().insert(localRelative);
                        }
                    }
                    // 更新宝宝亲属数量
                    BabyData babyData = BabyDao.Instance().queryBaby(bid);
                    if (babyData != null) {
                        // A null count is read as 0, so a baby with no stored count ends at 1.
                        int relativesNum = babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum();
                        relativesNum++;
                        babyData.setRelativesNum(relativesNum >= 0 ? relativesNum : 0);
                        BabyDao.Instance().update(babyData);
                    }
                    // Only an existing recommendation for this uid changes status; when there is
                    // none, no row is created.
                    RelativeRecommend recommd = RelativeRecDao.Instance().queryRecommand(bid, uid);
                    if (recommd != null) {
                        recommd.setStatus(IBaby.RELATIVE_RECOMMEND_STATUS_ADD);
                        RelativeRecDao.Instance().updateRecommand(bid, uid, recommd);
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    RelativeRes res = (RelativeRes) response;
                    if (null != res) {
                        Relative localRelative = res.getRelative();
                        if (null != localRelative) {
                            if (localRelative.getVisitNum() != null) {
                                localRelative.setVisitNum(localRelative.getVisitNum() + 1);
                            }
                            if (localRelative.getVisitTime() == null) {
                                localRelative.setVisitTime(new Date());
                            }
                            // cacheRelative keeps an existing cached entry with the same uid, so a
                            // relative already in the cache is not replaced here.
                            cacheRelative(bid, localRelative);
                        }
                    }
                    // 更新宝宝亲属数量
                    BabyData babyData = getBaby(bid);
                    if (babyData != null) {
                        int relativesNum = babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum();
                        relativesNum++;
                        babyData.setRelativesNum(relativesNum >= 0 ? relativesNum : 0);
                        if (!updateBabyInCache(babyData)) {
                            if (babyList == null)
                                babyList = new ArrayList<>();
                            addBabyInCahce(babyData);
                        }
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/baby/relative/add", param,
                relative, RelativeRes.class, rsp);
    }

    /**
     * Posts the list to /baby/relative/add/batch. Both callbacks are empty, so no DAO row, cache
     * entry or Bundle value changes, and only the request id is returned.
     */
    public int addRelativeBatch(List<RelativeInfo> relativeInfos) {
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {

            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {

            }
        };

        return mRPCClient.runPostHttps("/baby/relative/add/batch", null,
                relativeInfos, CommonRes.class, rsp);
    }

    /**
     * Joins the current user to a baby by invite code. An empty code returns -1 and sends nothing.
     * The code is trimmed, passed through Utils.replaceBlank and URI-encoded before sending. On
     * success the returned relative and baby go to the DAO and then to relativeCache and babyList.
     * Failures log one of two events depending on the code. invite_id goes into the Bundle on
     * every result.
     */
    public int addCurUser(final String inviteID) {
        if (TextUtils.isEmpty(inviteID)) {
            return -1;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        String strinviteID = inviteID.trim();
        strinviteID = Utils.replaceBlank(strinviteID);
        strinviteID = Utils.paramURIEncode(strinviteID);
        param.put("inviteCode", strinviteID);

        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    BindRelativeRes res = (BindRelativeRes) response;
                    if (null != res) {
                        // 更新相关数据
                        RelativeDao.Instance().insert(res.getRelative());
                        BabyData bd = res.getBabyData();
                        if (bd != null) {
                            // An update that touches no rows means the baby is not stored yet, so
                            // it is inserted instead.
                            if (BabyDao.Instance().update(bd) <= 0) {
                                BabyDao.Instance().insert(bd);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    BindRelativeRes res = (BindRelativeRes) response;
                    LogEngine.singleton().logEvent("Event Invitation Verify Success");
                    if (null != res) {
                        // 更新缓存
                        BabyData bd = res.getBabyData();
                        if (bd != null) {
                            // A baby without an id caches the relative under bid 0.
                            long bid = (bd.getBID() == null ? 0 : bd.getBID());
                            cacheRelative(bid, res.getRelative());
                            if (!updateBabyInCache(bd)) {
                                if (babyList == null) {
                                    babyList = new ArrayList<>();
                                }
                                addBabyInCahce(bd);
                            }
                        }
                    }
                } else {
                    // Only RC_VERFIY_CODE_EXPIRED gets its own failure event; every other non-zero
                    // code shares the generic one.
                    if (errCode == RC_VERFIY_CODE_EXPIRED) {
                        LogEngine.singleton().logEvent("Event Invitation Verify Number Failed");
                    } else {
                        LogEngine.singleton().logEvent("Event Invitation Verify Other Failed");
                    }
                }
                // The original, unencoded invite id is returned, not the trimmed and encoded value
                // that was sent.
                respBundle.putString("invite_id", inviteID);
            }
        };
        return mRPCClient.runPostHttps("/baby/relative/add/current_user", param,
                null, BindRelativeRes.class, rsp);
    }

    /**
     * Removes one relative entry by its ID through /baby/relative/remove/check. If the removed
     * relative is the current user, the whole baby leaves the DAO and the cache. Otherwise the
     * baby returned by the server replaces the stored one. The relative's uid is also dropped from
     * relativeCache and from the activity-visible list in CommonSp. relative is dereferenced while
     * building the parameters, so it must not be null.
     */
    public int removeRelative(final long bid, final Relative relative, final boolean secretReset) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("id", relative.getID());
        param.put("secretReset", secretReset);

        final UserMgr userMgr = BTEngine.singleton().getUserMgr();
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    RelativeDao.Instance().delete(relative.getID());
                    // Comparing the current user with the relative's uid decides between leaving
                    // the baby entirely and only refreshing it.
                    if (userMgr.getUID() == relative.getUID()) {
                        BabyDao.Instance().delete(bid);
                    } else {
                        BabyDataRes res = (BabyDataRes) response;
                        if (null != res) {
                            BabyData bd = res.getBabyData();
                            if (bd != null) {
                                BabyDao.Instance().update(bd);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    if (userMgr.getUID() == relative.getUID()) {
                        deleteBabyInCache(bid);
                    } else {
                        BabyDataRes res = (BabyDataRes) response;
                        if (null != res) {
                            // 更新缓存
                            BabyData bd = res.getBabyData();
                            if (bd != null) {
                                if (!updateBabyInCache(bd)) {
                                    if (babyList == null)
                                        babyList = new ArrayList<BabyData>();
                                    addBabyInCahce(bd);
                                }
                            }
                        }
                    }
                    // A relative without a uid maps to 0, which skips the visible-list edit below.
                    long userId = (relative.getUID() == null ? 0 : relative
                            .getUID());
                    CommonSp spMgr = BTEngine.singleton().getSpMgr().getCommonSp();
                    removeRelativeFromCache(bid, userId);
                    if (userId > 0) {// 更新蕴分享列表
                        // Removes only the first matching id and writes the list back only if
                        // something changed.
                        ArrayList<Long> shareIdList = spMgr.getActVisibleList(bid);
                        boolean isUpdate = false;
                        if (shareIdList != null) {
                            for (int i = 0; i < shareIdList.size(); i++) {
                                Long shareId = shareIdList.get(i);
                                if (shareId != null && shareId == userId) {
                                    isUpdate = true;
                                    shareIdList.remove(i);
                                    break;
                                }
                            }
                        }
                        if (isUpdate) {
                            spMgr.setActVisibleList(bid, shareIdList);
                        }
                    }
                    // When the baby is the one stored by createBaby as the created baby, message 2
                    // is posted on the same channel that createBaby used for message 1.
                    if (bid == spMgr.getCreateBid()) {
                        Message message = Message.obtain();
                        message.what = 2;
                        BTEngine.singleton().getMessageLooper().sendMessage("msg.newuser.oper.baby", message);
                    }
                }
                respBundle.putLong("relative_uid", relative.getUID());
            }
        };
        return mRPCClient.runPostHttps("/baby/relative/remove/check", param, null, BabyDataRes.class, rsp);
    }

    /**
     * Removes uid, which defaults to the current user, from bid. With right 1 and a non-empty
     * relatives list in the response, nothing local is removed: afterResponse keeps the list as
     * transfer candidates. Otherwise the relative rows are deleted. If uid is the current user,
     * the baby and its growth, Pgnt weight and activity data go too; if not, relativesNum drops by
     * one, with a floor of 0. The baby's message group is marked DELETE in both the DAO and
     * MsgMgr.
     */
    public int removeRelativeWithBaby(final long bid, Long uid, final int right) {
        final UserMgr userMgr = BTEngine.singleton().getUserMgr();
        if (uid == null) {
            uid = userMgr.getUID();
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("uid", uid);

        // uid may have been replaced above, so a final copy is captured for the listener.
        final long fuid = uid;
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    if (response != null) {
                        BabyDataRes res = (BabyDataRes) response;
                        if (res.getRelatives() != null) {
                            List<Relative> list = res.getRelatives();
                            // Same early-return test as in afterResponse. When it holds, the DAO
                            // is left untouched here as well.
                            if (right == 1) {
                                if (list != null && !list.isEmpty()) {
                                    return;
                                }
                            }
                        }
                    }

                    // 更新相关数据
                    RelativeDao.Instance().deleteByUid(bid, fuid);
                    // Removing the current user means the whole baby leaves this device, so its
                    // dependent tables are cleared together.
                    if (userMgr.getUID() == fuid) {
                        BabyDao.Instance().delete(bid);
                        notifyBabyChanged();
                        GrowthDao.Instance().deleteByBid(bid);
                        PgntWeightRecordDao.Instance().deleteByBid(bid);
                        BTEngine.singleton().getActivityMgr().removeActivitiesInDbAndCancelUpload(bid);
                    } else {
                        BabyData bd = BabyDao.Instance().queryBaby(bid);
                        if (bd != null) {
                            // Example: a stored count of 1 becomes 0, and a null or 0 count stays
                            // 0 because of the floor.
                            int relativesNum = bd.getRelativesNum() == null ? 0 : bd.getRelativesNum();
                            relativesNum--;
                            bd.setRelativesNum(relativesNum >= 0 ? relativesNum : 0);
                            BabyDao.Instance().update(bd);
                        }
                    }
                    if (bid > 0) {
                        UserMsgGroupInfo groupInfo = UserMsgGroupDao.Instance().queryByBid(bid);
                        if (groupInfo != null) {
                            groupInfo.setStatus(IMsg.UserMsgGroupStatus.DELETE);
                            UserMsgGroupDao.Instance().update(groupInfo);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    if (response != null) {
                        BabyDataRes res = (BabyDataRes) response;
                        if (res.getRelatives() != null) {
                            List<Relative> list = res.getRelatives();
                            if (right == 1) {
                                if (list != null && !list.isEmpty()) {
                                    // The candidate list is kept for getTransferRelativeList.
                                    // right and bid are put before returning, matching what the
                                    // normal path puts at the end.
                                    putTransferRelativeList(bid, list);
                                    respBundle.putInt("right", right);
                                    respBundle.putLong("bid", bid);
                                    return;
                                }
                            }
                        }
                    }
                    // Earlier transfer candidates are discarded once a removal goes through.
                    clearTransferRelativeList();
                    // 更新缓存
                    if (userMgr.getUID() == fuid) {
                        deleteBabyInCache(bid);
                        BTEngine.singleton().getActivityMgr().removeActivitiesInCache(bid);
                    } else {
                        BabyData bd = getBaby(bid);
                        if (bd != null) {
                            int relativesNum = bd.getRelativesNum() == null ? 0 : bd.getRelativesNum();
                            relativesNum--;
                            bd.setRelativesNum(relativesNum >= 0 ? relativesNum : 0);
                            if (!updateBabyInCache(bd)) {
                                if (babyList == null)
                                    babyList = new ArrayList<>();
                                addBabyInCahce(bd);
                            }
                        }
                    }
                    if (bid > 0) {
                        UserMsgGroupInfo msgGroup = BTEngine.singleton().getMsgMgr().getUserMsgGroupByBid(bid);
                        if (msgGroup != null) {
                            msgGroup.setStatus(IMsg.UserMsgGroupStatus.DELETE);
                        }
                    }
                }
                respBundle.putLong("bid", bid);
                respBundle.putInt("right", right);
            }
        };
        return mRPCClient.runPostHttps("/baby/relative/remove/check",
                param, null, BabyDataRes.class, rsp);
    }

    /**
     * Removes uid from bid through /baby/relative/remove/and/transfer/manager with transferUid.
     * Success follows removeRelativeWithBaby's removal path, but drops the whole relativeCache
     * entry for bid. Code 7024 instead stores the returned relatives as transfer candidates. Only
     * bid goes into the Bundle, and the request id is not returned to the caller.
     */
    public void requestRelativeRemoveAndTransferManager(final long bid, final long uid,
                                                        long transferUid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("uid", uid);
        param.put("transferUid", transferUid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    RelativeDao.Instance().deleteByUid(bid, uid);
                    // Local baby data is removed only when the removed uid is the current user;
                    // for other users only the relative rows above go.
                    if (BTEngine.singleton().getUserMgr().getUID() == uid) {
                        BabyDao.Instance().delete(bid);
                        BTEngine.singleton().getActivityMgr().removeActivitiesInDbAndCancelUpload(bid);
                        notifyBabyChanged();
                        GrowthDao.Instance().deleteByBid(bid);
                        PgntWeightRecordDao.Instance().deleteByBid(bid);
                        if (bid > 0) {
                            UserMsgGroupInfo groupInfo = UserMsgGroupDao.Instance().queryByBid(bid);
                            if (groupInfo != null) {
                                groupInfo.setStatus(IMsg.UserMsgGroupStatus.DELETE);
                                UserMsgGroupDao.Instance().update(groupInfo);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    // Dropping the whole entry makes the next getRelativeList reload from
                    // RelativeDao, where uid has already been deleted.
                    relativeCache.remove(bid);
                    if (BTEngine.singleton().getUserMgr().getUID() == uid) {
                        BTEngine.singleton().getActivityMgr().removeActivitiesInCache(bid);
                        deleteBabyInCache(bid);
                    } else {
                        BabyData bd = getBaby(bid);
                        if (bd != null) {
                            int relativesNum = bd.getRelativesNum() == null ? 0 : bd.getRelativesNum();
                            relativesNum--;
                            bd.setRelativesNum(relativesNum >= 0 ? relativesNum : 0);
                            if (!updateBabyInCache(bd)) {
                                if (babyList == null)
                                    babyList = new ArrayList<BabyData>();
                                addBabyInCahce(bd);
                            }
                        }
                    }
                    if (bid > 0) {
                        UserMsgGroupInfo msgGroup = BTEngine.singleton().getMsgMgr().getUserMsgGroupByBid(bid);
                        if (msgGroup != null) {
                            msgGroup.setStatus(IMsg.UserMsgGroupStatus.DELETE);
                        }
                    }
                    // Candidates from an earlier attempt are discarded once the removal succeeds.
                    clearTransferRelativeList();
                } else if (errCode == 7024) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (res.getRelatives() != null && !res.getRelatives().isEmpty()) {
                        List<Relative> list = res.getRelatives();
                        putTransferRelativeList(bid, list);
                    }
                }
                respBundle.putLong("bid", bid);
            }
        };
        mRPCClient.runPostHttps("/baby/relative/remove/and/transfer/manager",
                param, null, BabyDataRes.class, rsp);
    }

    /**
     * Returns null when nothing is stored for bid or after clearTransferRelativeList.
     */
    public List<Relative> getTransferRelativeList(long bid) {
        if (transferRelativeCache != null) {
            List<Relative> relatives = transferRelativeCache.get(bid);
            if (relatives != null) {
                return relatives;
            }
        }
        return null;
    }

    /**
     * Null lists are ignored. The map is recreated here because clearTransferRelativeList sets it
     * to null.
     */
    public void putTransferRelativeList(long bid, List<Relative> list) {
        if (list != null) {
            if (transferRelativeCache == null) {
                transferRelativeCache = new LongSparseArray<List<Relative>>();
            }
            transferRelativeCache.put(bid, list);
        }
    }

    public void clearTransferRelativeList() {
        if (transferRelativeCache != null) {
            transferRelativeCache.clear();
            transferRelativeCache = null;
        }
    }

    /**
     * Returns the cached list for bid; otherwise queries RelativeDao and caches the result, even a
     * null one. A cached null cannot be told apart from a miss, so a baby with no stored list
     * queries the DAO on each call.
     */
    public List<Relative> getRelativeList(long bid) {
        if (relativeCache != null) {
            List<Relative> relatives = relativeCache.get(bid);
            if (relatives != null) {
                return relatives;
            }
        }
        List<Relative> list = RelativeDao.Instance().queryRelativeList(bid);
        if (relativeCache == null) {
            relativeCache = new LongSparseArray<List<Relative>>();
        }
        relativeCache.put(bid, list);
        return list;
    }

    /**
     * Searches the cached list when there is one. On a miss, or with no cache, it falls back to
     * RelativeDao.queryRelative, whose result is not cached.
     */
    public Relative getRelative(long bid, long uid) {
        Relative result = null;
        if (relativeCache != null) {
            List<Relative> relatives = relativeCache.get(bid);
            if (relatives != null) {
                result = findRelativeByUid(uid, relatives);
                if (result != null)
                    return result;
            }
        }
        return RelativeDao.Instance().queryRelative(bid, uid);
    }

    /**
     * Fetches one relative of bid by uid. On success the relative is upserted by ID in RelativeDao
     * and replaces the entry with the same ID in the cached list; it is appended at the end, or a
     * new list is started. Code 7002 removes the uid from both the DAO and the cache.
     */
    public int requestRelative(final long bid, final long uid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("uid", uid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    RelativeRes res = (RelativeRes) response;
                    if (null != res) {
                        Relative relative = res.getRelative();
                        // Only relatives with an ID are written. The update matches by ID, and the
                        // insert follows when no row matched.
                        if (null != relative && relative.getID() != null) {
                            int rows = RelativeDao.Instance().update(relative);
                            if (rows <= 0) {
                                RelativeDao.Instance().insert(relative);
                            }
                        }
                    }
                } else if (errCode == 7002) {
                    RelativeDao.Instance().deleteByUid(bid, uid);
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    RelativeRes res = (RelativeRes) response;
                    if (null != res) {
                        Relative relative = res.getRelative();
                        if (relativeCache == null) {
                            relativeCache = new LongSparseArray<List<Relative>>();
                        }
                        if (null != relative) {
                            List<Relative> relatives = relativeCache.get(bid);
                            // An empty cached list takes the else branch and is replaced by a new
                            // one-item list.
                            if (relatives != null && !relatives.isEmpty()) {
                                for (int i = 0; i < relatives.size(); i++) {
                                    Relative relativeTmp = relatives.get(i);
                                    if (relativeTmp != null && relativeTmp.getID() != null
                                            && relative.getID() != null
                                            && relativeTmp.getID().longValue() == relative.getID().longValue()) {
                                        relatives.remove(i);
                                        break;
                                    }
                                }
                                relatives.add(relative);
                            } else {
                                relatives = new ArrayList<>();
                                relatives.add(relative);
                                relativeCache.put(bid, relatives);
                            }
                        }
                    }
                } else if (errCode == 7002) {
                    if (relativeCache != null) {
                        List<Relative> relatives = relativeCache.get(bid);
                        if (relatives != null) {
                            Relative relative = findRelativeByUid(uid, relatives);
                            if (relative != null) {
                                relatives.remove(relative);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/baby/relative/get/specified_user",
                param, RelativeRes.class, rsp, null);
    }

    /**
     * Adds the relative to bid's list unless a relative with the same uid is already there; in
     * that case the existing object stays and is not replaced. Relatives without a uid are
     * ignored. The list is put back even when unchanged, which also creates the entry for a new
     * bid.
     */
    private void cacheRelative(long bid, Relative relative) {
        if (relative != null && relative.getUID() != null) {
            long relativeUid = relative.getUID();
            if (relativeCache == null) {
                relativeCache = new LongSparseArray<List<Relative>>();
            }
            List<Relative> relatives = relativeCache.get(bid);
            if (relatives == null) {
                relatives = new ArrayList<Relative>();
            }
            if (!containsRelativeUid(relatives, relativeUid)) {
                relatives.add(relative);
            }
            relativeCache.put(bid, relatives);
        }
    }

    private boolean containsRelativeUid(List<Relative> list, long uid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Relative relative = list.get(i);
                if (relative != null && relative.getUID() != null && relative.getUID() == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first cached relative with uid from bid's list. Nothing happens when bid has no
     * list.
     */
    private void removeRelativeFromCache(long bid, long uid) {
        if (relativeCache != null) {
            List<Relative> relatives = relativeCache.get(bid);
            removeRelativeFromList(uid, relatives);
        }
    }

    private void removeRelativeFromList(long uid, List<Relative> relatives) {
        if (relatives != null) {
            for (int i = 0; i < relatives.size(); i++) {
                Relative relative = relatives.get(i);
                if (relative != null && relative.getUID() != null && relative.getUID() == uid) {
                    relatives.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Linear scan returning the first relative whose uid matches, skipping nulls.
     */
    private Relative findRelativeByUid(long uid, List<Relative> relatives) {
        if (relatives != null) {
            for (int i = 0; i < relatives.size(); i++) {
                Relative relative = relatives.get(i);
                if (relative != null && relative.getUID() != null && relative.getUID() == uid) {
                    return relative;
                }
            }
        }
        return null;
    }

    /**
     * Replaces everything held locally about bid's relatives with the server list. DAO rows are
     * deleted and reinserted, relativeCache gets the new list, and relativesNum is set to the list
     * size in both stores, or 0 for an empty or null list. bid and the refresh flag go into the
     * Bundle on every result.
     */
    public int refreshRelativeList(final long bid, final boolean refresh) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    RelativeListRes res = (RelativeListRes) response;
                    ArrayList<Relative> relativeList = null;
                    if (null != res) {
                        relativeList = res.getList();
                        // Deleting before inserting ensures that rows for relatives no longer on
                        // the server do not survive.
                        RelativeDao.Instance().deletebyBid(bid);
                        RelativeDao.Instance().insert(relativeList);
                    }
                    // 更新宝宝亲属数量
                    BabyData babyData = BabyDao.Instance().queryBaby(bid);
                    if (babyData != null) {
                        if (relativeList != null && relativeList.size() > 0) {
                            babyData.setRelativesNum(relativeList.size());
                        } else {
                            babyData.setRelativesNum(0);
                        }
                        BabyDao.Instance().update(babyData);
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    RelativeListRes res = (RelativeListRes) response;
                    ArrayList<Relative> relativeList = null;
                    if (null != res) {
                        relativeList = res.getList();
                        if (relativeCache == null) {
                            relativeCache = new LongSparseArray<List<Relative>>();
                        }
                        // The cache may receive null here, which getRelativeList treats as a miss.
                        relativeCache.put(bid, relativeList);
                    }
                    // 更新宝宝亲属数量
                    BabyData babyData = getBaby(bid);
                    if (babyData != null) {
                        if (relativeList != null && relativeList.size() > 0) {
                            babyData.setRelativesNum(relativeList.size());
                        } else {
                            babyData.setRelativesNum(0);
                        }
                        if (!updateBabyInCache(babyData)) {
                            if (babyList == null)
                                babyList = new ArrayList<BabyData>();
                            addBabyInCahce(babyData);
                        }
                    }
                }
                respBundle.putLong("bid", bid);
                respBundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/baby/relative/list/get",
                param, RelativeListRes.class, rsp, null);
    }

    /**
     * Wipes the baby, tool-baby and recommendation tables and empties the matching caches.
     * babyList becomes null, so the next getBabyList reloads from the DAO.
     */
    public void deleteAll() {
        BabyDao.Instance().deleteAll();

        ToolBabyDao.Instance().deleteAll();
        RelativeRecUserDao.Instance().deleteALl();
        RelativeRecDao.Instance().deleteAll();

        if (null != babyList) {
            babyList.clear();
            babyList = null;
        }
        if (relaRecUserCache != null) {
            relaRecUserCache.clear();
        }
        if (null != relativeCache) {
            relativeCache.clear();
        }
        if (toolBabyCache != null) {
            toolBabyCache.clear();
        }
        clearTransferRelativeList();
    }

    public int updateRelativeInfo(final Relative relative,
                                  final boolean updateOnly, final boolean needVisitNum) {
        // Overload that passes isFromAdd as false, so no refresh broadcast is sent.
        return updateRelativeInfo(relative, updateOnly, needVisitNum, false);
    }

    /**
     * Posts relative to /baby/relative/info/update and does all local work in afterResponse. With
     * updateOnly the returned relative is upserted. Otherwise the local copy is checked first,
     * isAdd is set when it is missing or lacks a positive relationship or a title, and the row is
     * then updated. If the relative is the current user, the baby takes over its relationship and
     * right. The baby is saved to the cache and the DAO and the relative is cached again. With
     * isFromAdd, a refresh goes out for all babies.
     */
    public int updateRelativeInfo(final Relative relative,
                                  final boolean updateOnly, final boolean needVisitNum, final boolean isFromAdd) {
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {

            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    RelativeRes res = (RelativeRes) response;
                    if (null != res) {
                        Relative newRelative = res.getRelative();
                        if (null != newRelative) {
                            boolean isAdd = false;
                            if (updateOnly) {
                                if (RelativeDao.Instance().update(newRelative) <= 0) {
                                    RelativeDao.Instance().insert(newRelative);
                                }
                            } else {
                                // This check has to come before RelativeDao.update and the cache
                                // removal below, because both change what getRelative returns.
                                Relative local = getRelative(newRelative.getBID(), newRelative.getUID());
                                if (local == null || local.getRelationship() == null
                                        || local.getRelationship() <= 0
                                        || TextUtils.isEmpty(local.getTitle())) {
                                    isAdd = true;
                                }
                                RelativeDao.Instance().update(newRelative);
                            }

                            // 更新缓存
                            BabyData babyData = getBaby(newRelative.getBID());
                            if (babyData != null) {
                                // Example: updateOnly true, needVisitNum false and a count of 3
                                // give 4. With needVisitNum true, the count stays 3 in every case.
                                if ((isAdd || updateOnly) && !needVisitNum) {
                                    babyData.setRelativesNum((babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum()) + 1);
                                }
                                if (newRelative.getUID() != null
                                        && newRelative.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                                    babyData.setRelationship(newRelative.getRelationship());
                                    babyData.setRight(newRelative.getRight());
                                }
                                if (!updateBabyInCache(babyData)) {
                                    if (babyList == null)
                                        babyList = new ArrayList<BabyData>();
                                    addBabyInCahce(babyData);
                                }

                                BabyDao.Instance().update(babyData);

                                long bid = (babyData.getBID() == null ? 0 : babyData.getBID());
                                // Removing the old cached entry first lets cacheRelative below
                                // store the new object, because cacheRelative keeps an existing
                                // relative with the same uid. With updateOnly the old object stays
                                // in the cache and the new one is not added.
                                if (!updateOnly) {
                                    removeRelativeFromCache(bid, newRelative.getUID() == null ? 0 : newRelative.getUID());
                                }
                                if (isFromAdd) {
                                    // The broadcast carries the whole baby list, so
                                    // refreshListener may refetch relatives for any baby whose
                                    // count is now ahead of its local list.
                                    sendRefreshMsg(getBabyList());
                                }
                                // 更新缓存
                                cacheRelative(bid, newRelative);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/relative/info/update",
                null, relative, RelativeRes.class, rsp);
    }

    /**
     * Limits visit reports to one per baby every 30 minutes, using the last visit time stored in
     * CommonSp. Example: a visit 10 minutes ago returns 0 and sends no request, while 40 minutes
     * ago stores now and posts /baby/relative/visited. A stored time in the future, which gives a
     * negative gap, is reset to now but still skips the request. A bid of 0 or less returns 0.
     */
    public int updateVisitNum(long bid) {
        if (bid <= 0) {
            return 0;
        }
        CommonSp spMgr = BTEngine.singleton().getSpMgr().getCommonSp();
        long currentTime = System.currentTimeMillis();
        long time = currentTime - spMgr.getVisiteTimeByBID(bid);
        // 30 × 60 × 1000 = 1,800,000 ms.
        long halfHour = 30 * 60 * 1000;
        if (time < halfHour) {
            if (time < 0) {
                spMgr.updateVisiteTimeByBID(bid, currentTime);
            }
            return 0;
        } else {
            // The new time is stored before the request is sent, so the throttle applies even if
            // the post fails.
            spMgr.updateVisiteTimeByBID(bid, currentTime);
        }

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {

            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {

            }
        };
        return mRPCClient.runPostHttps("/baby/relative/visited",
                param, null, CommonRes.class, rsp);
    }

    /**
     * Writes only to BabyDao; the cached copy in babyList is left unchanged.
     */
    public void updateBabyLocal(BabyData babyData) {
        if (babyData != null) {
            BabyDao.Instance().update(babyData);
        }
    }

    /**
     * Synchronous fetch through runGetSync: the calling thread waits for the response, and the
     * result is returned without updating the DAO or the cache.
     */
    public BabyDataRes refreshBabyDataSyn(long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        BabyDataRes res = (BabyDataRes) mRPCClient.runGetSync("/baby/info/get", param, BabyDataRes.class, true, false);
        return res;
    }

    /**
     * Fetches one baby, upserts it in BabyDao, then replaces or appends it in babyList.
     */
    public int refreshBabyData(long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (null != res) {
                        // 更新相关数据
                        BabyData bd = res.getBabyData();
                        if (bd != null) {
                            if (BabyDao.Instance().update(bd) <= 0) {
                                BabyDao.Instance().insert(bd);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (null != res) {
                        // 更新缓存
                        BabyData bd = res.getBabyData();
                        if (bd != null) {
                            if (!updateBabyInCache(bd)) {
                                if (babyList == null)
                                    babyList = new ArrayList<BabyData>();
                                addBabyInCahce(bd);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/baby/info/get", param,
                BabyDataRes.class, rsp, null);
    }

    /**
     * Posts bid to /baby/invitation/code/reset and stores the returned baby the same way
     * refreshBabyData does.
     */
    public int resetInviteCode(long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (null != res) {
                        // 更新相关数据
                        BabyData bd = res.getBabyData();
                        if (bd != null) {
                            if (BabyDao.Instance().update(bd) <= 0) {
                                BabyDao.Instance().insert(bd);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (null != res) {
                        // 更新缓存
                        BabyData bd = res.getBabyData();
                        if (bd != null) {
                            if (!updateBabyInCache(bd)) {
                                if (babyList == null)
                                    babyList = new ArrayList<BabyData>();
                                addBabyInCahce(bd);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/invitation/code/reset",
                param, null, BabyDataRes.class, rsp);
    }

    /**
     * Returns 0 and sends nothing when invitation is null. Otherwise it posts the invitation, and
     * afterResponse puts its uidTo in the Bundle as "item_id".
     */
    public int sendInvitation(final BabyInvitation invitation) {
        if (invitation == null) {
            return 0;
        }
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {

            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                respBundle.putLong("item_id", invitation.getUidTo());
            }
        };
        return mRPCClient.runPostHttps("/baby/invitation/send",
                null, invitation, CommonRes.class, rsp);
    }

    /**
     * Pages recommended relatives for bid, MAX_REQUEST_COUNT at a time, and sends start only when
     * it is positive. With refresh, the DAO recommendations and users for bid and the user cache
     * entry are all replaced. Without it, the DAO is untouched and the page's users are appended
     * to the cached list. Example: a refresh call followed by a call with a positive start leaves
     * up to 40 users cached but only the first 20 in the DAO.
     */
    public int refreshRecommands(final long bid, long start, final boolean refresh) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("count", MAX_REQUEST_COUNT);
        if (start > 0)
            param.put("start", start);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    RelativeRecommendListRes res = (RelativeRecommendListRes) response;
                    if (null != res) {
                        if (refresh) {
                            RelativeRecDao.Instance().deleteAstItems(bid);
                            RelativeRecDao.Instance().insertList(res.getList());
                            RelativeRecUserDao.Instance().deleteUser(bid);
                            RelativeRecUserDao.Instance().insertList(res.getUserList(), bid);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    RelativeRecommendListRes res = (RelativeRecommendListRes) response;
                    if (null != res && res.getUserList() != null) {
                        if (refresh) {
                            if (relaRecUserCache == null) {
                                relaRecUserCache = new LongSparseArray<List<UserData>>();
                            }
                            relaRecUserCache.put(bid, res.getUserList());
                        } else {
                            if (relaRecUserCache == null) {
                                relaRecUserCache = new LongSparseArray<List<UserData>>();
                            }
                            List<UserData> babys = relaRecUserCache.get(bid);
                            if (babys == null) {
                                babys = new ArrayList<UserData>();
                                relaRecUserCache.put(bid, babys);
                            }
                            babys.addAll(res.getUserList());
                        }
                    }
                }
                // Echoes the page size so that receivers can compare it with the number of items
                // they got.
                respBundle.putInt("count", MAX_REQUEST_COUNT);

            }
        };
        return mRPCClient.runGetHttps("/baby/relative/recommend/get", param,
                RelativeRecommendListRes.class, rsp, null);
    }

    /**
     * Asks the server to clear recommendations and on success deletes bid's items from
     * RelativeRecDao. relaRecUserCache is left unchanged.
     */
    public int refreshClearRecommand(final long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    RelativeRecDao.Instance().deleteAstItems(bid);
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {

            }
        };
        return mRPCClient.runPostHttps("/baby/relative/recommend/clean", param,
                null, CommonRes.class, rsp);
    }

    /**
     * Posts bid to /baby/acti/data/ask with empty callbacks and parses the reply as CommentRes;
     * nothing local changes.
     */
    public int requestDataAsk(final long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {

            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {

            }
        };
        return mRPCClient.runPostHttps("/baby/acti/data/ask", param,
                null, CommentRes.class, rsp);
    }

    /**
     * Posts uid with fromBid and toBid to /baby/meger/start. Both callbacks are empty, so callers
     * see the outcome only through the request id.
     */
    public int requestMergeBaby(long uid, long fromBid, long toBid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", uid);
        param.put("from", fromBid);
        param.put("to", toBid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {

            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {

            }
        };
        return mRPCClient.runPostHttps("/baby/meger/start", param,
                null, BabyMegerRes.class, rsp);
    }

    /**
     * Read-only check with the same parameters as requestMergeBaby, sent as a GET to
     * /baby/meger/check; nothing local changes.
     */
    public int requestCheckMergeBaby(long uid, long fromBid, long toBid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", uid);
        param.put("from", fromBid);
        param.put("to", toBid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {

            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {

            }
        };
        return mRPCClient.runGetHttps("/baby/meger/check", param,
                BabyMegerRes.class, rsp, null);
    }

    /**
     * Sends with a null listener, so the request has no local side effects and only the request id
     * comes back.
     */
    public int requestInviteCodeSend(long uid, int sendType, int coverTimes) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", uid);
        param.put("type", sendType);
        param.put("sendCode", coverTimes);
        return mRPCClient.runPostHttps("/baby/invitecode/send", param,
                null, CommonRes.class, null);
    }

    /**
     * Posts babyData to /baby/born. On success it logs a growth event when the sent data has a
     * weight and writes the returned baby to BabyDao. afterResponse keeps the returned relative
     * infos and replaces the cached baby. updateBabyInCache is used without the append fallback,
     * so a baby missing from babyList stays missing.
     */
    public int requestBabyBorn(final BabyData babyData) {
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    if (babyData != null && babyData.getWeight() != null) {
                        LogEngine.singleton().logEvent("Event Growth 1st Add Record");
                    }
                    BabyDataRes res = (BabyDataRes) response;
                    if (null != res) {
                        BabyData newBabyData = res.getBabyData();
                        if (newBabyData != null) {
                            BabyDao.Instance().update(newBabyData);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (null != res) {
                        List<RelativeInfo> relativeInfos = res.getRelativeInfos();
                        if (relativeInfos != null) {
                            BabyMgr.this.relativeInfos = relativeInfos;
                        }
                        BabyData newBabyData = res.getBabyData();
                        if (newBabyData != null) {
                            updateBabyInCache(newBabyData);
                        }
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/baby/born", null,
                babyData, BabyDataRes.class, rsp);
    }

    /**
     * Posts babyData to /baby/pregnant and stores the returned baby in BabyDao and, if it is
     * already cached, in babyList; like requestBabyBorn, it does not append a missing baby.
     */
    public int requestBabyPregnent(BabyData babyData) {
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (null != res) {
                        BabyData newBabyData = res.getBabyData();
                        if (newBabyData != null) {
                            BabyDao.Instance().update(newBabyData);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (null != res) {
                        BabyData newBabyData = res.getBabyData();
                        if (newBabyData != null) {
                            updateBabyInCache(newBabyData);
                        }
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/baby/pregnant", null,
                babyData, BabyDataRes.class, rsp);
    }

    /**
     * Sends strVal as "uids" and, once the server accepts it, sets it as the baby's pCareVisible.
     * onResponse writes it to BabyDao and afterResponse to the cache. Both fetch the baby through
     * getBaby, which returns the cached object when present, so the same object may be set twice.
     */
    public int requestPcareUpdate(final long bid, final String strVal) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("uids", strVal);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    BabyData babyData = getBaby(bid);
                    if (babyData != null) {
                        babyData.setpCareVisible(strVal);
                        BabyDao.Instance().update(babyData);
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    BabyData babyData = getBaby(bid);
                    if (babyData != null) {
                        babyData.setpCareVisible(strVal);
                        updateBabyInCache(babyData);
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/baby/pcare/data/visible/update", param,
                null, CommonRes.class, rsp);
    }

    /**
     * Looks for a pair of babies that look like duplicates and stores it as the pending merge key,
     * doing nothing while a key is already stored. A pair i<j qualifies when buildRepeatedBabysKey
     * returns a key that is not in the declined list, Utils.hasBothAllRightAndCreator accepts both
     * ids, and neither baby is a pregnancy.
     */
    public void updateRepeatedBabys2Merge(List<BabyData> babyList) {
        if (babyList == null || babyList.isEmpty()) return;
        String repeatedBabysNeed2Merge = BTEngine.singleton().getSpMgr().getCommonSp().getRepeatedBabysNeed2Merge();
        if (!TextUtils.isEmpty(repeatedBabysNeed2Merge)) return;
        CommonSp spMgr = BTEngine.singleton().getSpMgr().getCommonSp();
        for (int i = 0; i < babyList.size(); i++) {
            BabyData baby1 = babyList.get(i);
            for (int j = i + 1; j < babyList.size(); j++) {
                BabyData baby2 = babyList.get(j);
                String mergeKey = buildRepeatedBabysKey(baby1, baby2);
                if (!TextUtils.isEmpty(mergeKey)) {
                    // 保存需要合并的宝宝
                    if (!isNot2Merge(mergeKey)) {
                        long[] bids = makeBids(mergeKey);
                        if (bids != null) {
                            if (Utils.hasBothAllRightAndCreator(bids[0], bids[1])) {// 双方都是创建者且是管理员
                                if (!Utils.isPregnancy(bids[0]) && !Utils.isPregnancy(bids[1])) {// 双方不是待产儿
                                    spMgr.setRepeatedBabysNeed2Merge(mergeKey);
                                    // break leaves only the inner loop. The outer loop continues,
                                    // so a qualifying pair at a later index overwrites the key
                                    // saved here.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exact string match against the declined keys, so order matters: "1-2" does not match "2-1".
     */
    private boolean isNot2Merge(String mergeKey) {
        List<String> not2merge = BTEngine.singleton().getSpMgr().getCommonSp().getRepeatedBabysNot2Merge();
        if (not2merge != null && !not2merge.isEmpty()) {
            for (String merge : not2merge) {
                if (merge.equals(mergeKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns "bid1-bid2" in list order when both ids are non-zero and different, both birthday
     * values from getBirthdayMillis are non-zero and equal, and nickname and gender match.
     * TextUtils.equals treats two null names as equal. Example: babies 12 and 34 with the same
     * name, gender and birthday give "12-34".
     */
    private String buildRepeatedBabysKey(BabyData baby1, BabyData baby2) {
        if (baby1 == null || baby2 == null) return null;

        long bid1 = baby1.getBID() == null ? 0 : baby1.getBID();
        long bid2 = baby2.getBID() == null ? 0 : baby2.getBID();
        if (bid1 == 0 || bid2 == 0 || bid1 == bid2) return null;

        String name1 = baby1.getNickName();
        String name2 = baby2.getNickName();
        String gender1 = baby1.getGender();
        String gender2 = baby2.getGender();
        long bir1 = getBirthdayMillis(baby1.getBirthday());
        long bir2 = getBirthdayMillis(baby2.getBirthday());
        if (bir1 == 0 || bir2 == 0) return null;

        if (TextUtils.equals(name1, name2) && TextUtils.equals(gender1, gender2) && (bir1 == bir2)) {
            return bid1 + "-" + bid2;
        }
        return null;
    }

    /**
     * Returns 0 for a null date, which buildRepeatedBabysKey reads as no birthday. Otherwise it
     * passes the date with its calendar year, month and day and four zeros to
     * DateUtils.getCustomTimeInMillis.
     */
    private long getBirthdayMillis(Date date) {
        if (date == null) return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateUtils.getCustomTimeInMillis(date, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0, 0);
    }

    /**
     * Splits on "-" and parses the first two parts; a parse failure or a missing second part is
     * caught and gives null. Example: "12-34" gives {12, 34}, "12" gives null, and "1-2-3" gives
     * {1, 2}.
     */
    public long[] makeBids(String mergeKey) {
        if (TextUtils.isEmpty(mergeKey)) return null;
        try {
            String[] bids = mergeKey.split("-");
            long bid1 = Long.valueOf(bids[0]);
            long bid2 = Long.valueOf(bids[1]);
            return new long[]{bid1, bid2};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when exactly one baby in getBabyList passes Utils.isBabyCreator and that baby's id
     * equals bid. Example: with created babies 5 and 9 the result is false for both; with only 5
     * it is true for 5.
     */
    private boolean isSoleCreatorBaby(long bid) {
        List<BabyData> babyDataList = getBabyList();
        List<BabyData> creatorBabys = new ArrayList<BabyData>();
        if (babyDataList != null && babyDataList.size() > 0) {
            for (int i = 0; i < babyDataList.size(); i++) {
                BabyData babyData = babyDataList.get(i);
                if (babyData != null && babyData.getBID() != null && Utils.isBabyCreator(babyData.getBID())) {
                    creatorBabys.add(babyData);
                }
            }
        }
        if (creatorBabys.size() == 1) {
            BabyData babyData = creatorBabys.get(0);
            if (babyData != null && babyData.getBID() != null && babyData.getBID() == bid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the pin flag for babyId. On success the server's babyOrder is copied onto the local
     * baby in the DAO and the cache. On failure the order is restored: null after a failed pin and
     * originOrder after a failed unpin. originOrder should therefore be the order the baby had
     * before the attempt.
     */
    public int requestBabyUp(final long babyId, final boolean top, final int originOrder) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", babyId);
        param.put("top", top);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                // getBaby may return the cached object here and in afterResponse, so the same
                // object can receive the same order twice.
                BabyData babyData = getBaby(babyId);
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (res != null) {
                        if (res.getBabyData() != null && babyData != null) {
                            babyData.setBabyOrder(res.getBabyData().getBabyOrder());
                            BabyDao.Instance().update(babyData);
                        }
                    }
                } else {
                    if (babyData != null) {
                        if (top)
                            babyData.setBabyOrder(null);
                        else
                            babyData.setBabyOrder(originOrder);
                        BabyDao.Instance().update(babyData);
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                BabyData babyData = getBaby(babyId);
                if (errCode == 0) {
                    BabyDataRes res = (BabyDataRes) response;
                    if (res != null) {
                        if (res.getBabyData() != null && babyData != null) {
                            babyData.setBabyOrder(res.getBabyData().getBabyOrder());
                            if (!updateBabyInCache(babyData)) {
                                if (babyList == null)
                                    babyList = new ArrayList<BabyData>();
                                addBabyInCahce(babyData);
                            }
                        }
                    }
                } else {
                    if (babyData != null) {
                        if (top)
                            babyData.setBabyOrder(null);
                        else
                            babyData.setBabyOrder(originOrder);
                        updateBabyInCache(babyData);
                    }
                }
            }
        };

        return mRPCClient.runPostHttps("/baby/top/set", param,
                null, BabyDataRes.class, rsp);
    }

    /**
     * Resyncs the whole baby list with the server. onResponse finds DAO babies the server no
     * longer lists, deletes the user's relative rows for them, rewrites the baby table, and
     * removes their stored times and related data. It then flags their message groups and
     * broadcasts refreshes for the server list. afterResponse reports ids that a non-empty cache
     * lacked as baby_update_ids, replaces babyList with the server list, and removes the user's
     * relative from the cache for dropped babies.
     */
    public int refreshBabyAndLitClassList() {
        final long uid = BTEngine.singleton().getUserMgr().getUID();
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    LitClassAndBabyListRes res = (LitClassAndBabyListRes) response;
                    if (null != res) {
                        ArrayList<BabyData> babyDatas = res.getBabyDatas();

                        // 根据数据库中的已有数据和新增的数据做比较，将差异的数据删除
                        List<BabyData> delBabys = getDaoBabysMissingFrom(babyDatas);
                        if (delBabys != null) {
                            for (int i = 0; i < delBabys.size(); i++) {
                                BabyData baby = delBabys.get(i);
                                if (baby != null) {
                                    RelativeDao.Instance().deleteByUid(baby.getBID(), uid);
                                }
                            }
                        }
                        BabyDao.Instance().deleteAll();
                        BabyDao.Instance().insert(babyDatas);
                        CommonSp spMgr = BTEngine.singleton().getSpMgr().getCommonSp();
                        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
                        // delBabys may be null when the DAO was empty; these CommonSp and
                        // SettingSp calls receive it unchanged.
                        spMgr.removeVisiteTimeByBID(delBabys);
                        spMgr.removeLastPushOtherTimeByBID(delBabys);
                        spMgr.removeGrowthTimeByBID(delBabys);
                        spMgr.removeCoverTip(delBabys);
                        settingSp.removeLastUpdateGrowthTimeByBID(delBabys);
                        settingSp.removeLastUpdatePgntWeightTimeByBID(delBabys);
                        deleteBabyRelatedData(delBabys);
                        markUserMsgGroupsDeleted(delBabys);
                        notifyBabyChanged();
                        sendRefreshMsg(babyDatas);
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                ArrayList<String> updateIds = new ArrayList<String>();
                List<BabyData> babys = null;
                if (errCode == 0) {
                    LitClassAndBabyListRes res = (LitClassAndBabyListRes) response;
                    if (null != res) {
                        ArrayList<BabyData> babyDatas = res.getBabyDatas();
                        if (babyDatas != null) {
                            for (int i = 0; i < babyDatas.size(); i++) {
                                BabyData baby = babyDatas.get(i);
                                if (baby != null) {
                                    long bid = baby.getBID() == null ? 0 : baby.getBID();
                                    // With an empty or null cache, no ids are reported, so a first
                                    // load yields an empty baby_update_ids list.
                                    if (babyList != null && !babyList.isEmpty()) {
                                        if (!containsBid(babyList, bid)) {
                                            updateIds.add(String.valueOf(bid));
                                        }
                                    }
                                }
                            }
                        }
                        // Computed before the swap on the next line; after the swap, the server
                        // list is the cache.
                        babys = getCachedBabysMissingFrom(babyDatas);
                        // The cache becomes the response's list object itself, which may be null;
                        // getBabyList then reloads from the DAO.
                        BabyMgr.this.babyList = babyDatas;
                    }
                    markMsgGroupsDeletedAndRefresh(babys);
                    // 根据缓存中的已有数据和新增的数据做比较，将差异的数据删除
                    if (babys != null) {
                        for (int i = 0; i < babys.size(); i++) {
                            BabyData baby = babys.get(i);
                            if (baby != null) {
                                long bid = baby.getBID() == null ? 0 : baby.getBID();
                                // Only the current user's entry is removed from each dropped
                                // baby's relative list; the other relatives stay cached.
                                removeRelativeFromCache(bid, uid);
                            }
                        }
                    }
                }
                respBundle.putStringArrayList("baby_update_ids", updateIds);
            }
        };
        return mRPCClient.runGetHttps("/baby/and/litclass/list/get", null,
                LitClassAndBabyListRes.class, rsp, null);
    }

    /**
     * Returns the cached list on a hit. Otherwise it queries ToolBabyDao by type and caches only
     * non-null results. Creating the map on the else path ensures the put below never finds a null
     * map.
     */
    public List<BabyInfo> getCacheToolBabyList(int type) {
        List<BabyInfo> infos = null;
        if (toolBabyCache != null) {
            infos = toolBabyCache.get(type);
        } else {
            toolBabyCache = new LongSparseArray<List<BabyInfo>>();
        }
        if (infos == null) {
            infos = ToolBabyDao.Instance().queryBabyList(type);
            if (null != infos) {
                toolBabyCache.put(type, infos);
            }
        }
        return infos;
    }

    /**
     * A negative type returns 0 and sends nothing. On success the DAO rows and cache entry for
     * type are cleared and refilled only when the response's type equals the requested one and its
     * list is non-empty. Each baby in the list is upserted in BabyDao and babyList.
     */
    public int requestBabyListForTools(final int type) {
        if (type < 0) {
            return 0;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", type);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    BabyInfoListRes res = (BabyInfoListRes) response;
                    // The delete runs before the checks, so an empty or mismatched response leaves
                    // no stored list for this type.
                    ToolBabyDao.Instance().delete(type);
                    if (null != res && res.getList() != null
                            && res.getType() != null
                            && res.getType() == type
                            && !res.getList().isEmpty()) {
                        ToolBabyDao.Instance().insertList(type, res.getList());
                        for (BabyInfo info : res.getList()) {
                            if (info != null && info.getBabyData() != null) {
                                if (BabyDao.Instance().update(info.getBabyData()) <= 0) {
                                    BabyDao.Instance().insert(info.getBabyData());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    BabyInfoListRes res = (BabyInfoListRes) response;
                    if (toolBabyCache != null) {
                        toolBabyCache.remove(type);
                    } else {
                        toolBabyCache = new LongSparseArray<List<BabyInfo>>();
                    }
                    if (null != res && res.getList() != null
                            && res.getType() != null
                            && res.getType() == type
                            && !res.getList().isEmpty()) {
                        toolBabyCache.put(type, res.getList());

                        if (babyList == null) {
                            babyList = new ArrayList<BabyData>();
                        }
                        for (BabyInfo info : res.getList()) {
                            if (info != null && info.getBabyData() != null
                                    && !updateBabyInCache(info.getBabyData())) {
                                babyList.add(info.getBabyData());
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/baby/info/list/get", param,
                BabyInfoListRes.class, rsp, null);
    }

    /**
     * Fetches the result of an invitation for bid. On success it stores the returned relative and
     * baby the way addCurUser does, without logging events or filling the Bundle.
     */
    public int requestGetInvitationResult(final long bid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener rsp = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(final int requestId, final int errCode, Object response) {
                if (errCode == 0) {
                    BindRelativeRes res = (BindRelativeRes) response;
                    if (null != res) {
                        // 更新相关数据
                        Relative bd = res.getRelative();
                        if (bd != null) {
                            RelativeDao.Instance().insert(bd);
                        }
                        BabyData info = res.getBabyData();
                        if (info != null) {
                            // An update that touches no rows means the baby is new on this device,
                            // so it is inserted.
                            if (BabyDao.Instance().update(info) <= 0) {
                                BabyDao.Instance().insert(info);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(final int requestId, final int errCode, Object response, Bundle respBundle) {
                if (errCode == 0) {
                    BindRelativeRes res = (BindRelativeRes) response;
                    if (null != res) {
                        // 更新缓存
                        BabyData bd = res.getBabyData();
                        if (bd != null) {
                            long babyId = bd.getBID() != null ? bd.getBID() : 0L;
                            // The relative is cached under the returned baby's id, or under 0 when
                            // that id is missing.
                            cacheRelative(babyId, res.getRelative());
                            if (!updateBabyInCache(bd)) {
                                if (babyList == null) {
                                    babyList = new ArrayList<BabyData>();
                                }
                                addBabyInCahce(bd);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/baby/get/invitation/result", param,
                BindRelativeRes.class, rsp, null);
    }

    private void notifyBabyChanged() {

    }

    public ArrayList<MediaDateItem> getBabyMoment(long babyId) {
        return null;
    }
}

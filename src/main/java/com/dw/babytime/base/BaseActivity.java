/*
 * Shared activity base that wraps the context for language, sets up the status bar and swipe-out
 * helper, and reports foreground and background changes to the engine managers from the lifecycle
 * callbacks. When the app is no longer in front, which is checked in both onPause and onStop,
 * onAppBackground records the time and sets flags that the resume path and the managers read
 * later. It also supplies helpers for subclasses: reading CommonRes from handler messages, saving
 * photos and videos to the public save folder, and removing one file from an activity. Saving
 * follows one path: a file already on disk is copied at once; otherwise a DownloadFileThread runs
 * behind a cancellable waiting dialog, and onDownloadResult finishes the job on the UI thread.
 */
package com.dw.babytime.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CommonMgr;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.media.VideoActivity;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.media.largeview.DeleteLargeViewActivity;
import com.dw.babytime.media.largeview.EditLargeViewActivity;
import com.dw.babytime.media.largeview.PickerLargeViewActivity;
import com.dw.babytime.permission.PermissionTool;
import com.dw.babytime.util.BTActivityUtils;
import com.dw.babytime.util.BTDeviceInfoUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTVideoUtils;
import com.dw.babytime.util.DownloadFileThread;
import com.dw.babytime.util.Flurry;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.SlideOutHelper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.core.utils.AppUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BaseActivity extends LifeProcessorActivity implements  PermissionTool.PermissionCallbacks, BTVideoUtils.OnPlayVideoCustomIntent{
    /**
     * Request code that subclasses can pass when they ask for permissions at creation time; the
     * result reaches PermissionTool through onRequestPermissionsResult.
     */
    protected static final int REQUEST_CODE_REQUEST_ONCREATE_PERMISSION = 65503;
    /**
     * Server message text kept for subclasses to fill and show; nothing in this class reads or
     * writes it.
     */
    protected String mServerMsgTip;
    public final static int REQUEST_HMS_RESOLVE_ERROR = 0xffba;
    public static final String EXTRA_RESULT="intent.extra.RESULT";

    /**
     * Waiting dialog of the current download; the download result handler and the cancel listener
     * both set it to null after use, so a null value means no dialog is showing.
     */
    private BTWaittingDialog waittingDialog;
    /**
     * The running download, kept so the dialog's cancel listener can stop it; onDownloadResult
     * clears it when the download ends.
     */
    private DownloadFileThread downloadThread;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped by the language manager before super receives it, so resources
        // this activity loads use the wrapped context.
        newBase = BTEngine.singleton().getLanguageMgr().wrapContext(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏设置
        setUpStatusBar();

    }

    protected void setUpStatusBar(){
        BTStatusBarUtil.setUpStatusBar(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionTool with this activity as the callback target, so the
        // empty onPermissions* hooks below are where subclasses react.
        PermissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void initWindow() {
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllPermanentlyDenied) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs here rather than in onCreate because the window is attached by now; on versions
        // before Lollipop the separate KitKat status bar switch is applied too.
        setUpSlideHelper();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            setUpKitStatusBar();
        }

    }

    private void setUpSlideHelper(){
        // An empty class name, for example when getComponentName returns null, fails the isEmpty
        // check below, so no slide helper is added.
        String className = "";
        if (getComponentName() != null){
            className = getComponentName().getClassName();
        }
        // The video player and the large-view screens (base, picker, delete and edit) are left
        // out, so they do not get the swipe-to-close helper.
        if (!TextUtils.isEmpty(className) &&
                !className.equals(VideoActivity.class.getName()) && !className.equals(BaseLargeViewActivity.class.getName())
                && !className.equals(PickerLargeViewActivity.class.getName()) && !className.equals(DeleteLargeViewActivity.class.getName())
                && !className.equals(EditLargeViewActivity.class.getName())){
            SlideOutHelper.addSlideHelper(this);
        }
    }

    private void setUpKitStatusBar(){
        BTStatusBarUtil.setupSwitchForKit(this);
    }

    @Override
    public void onResume() {
        boolean isBefore = mIsAppActive;
        super.onResume();

        boolean isCurrent = mIsAppActive;

        BTLog.d("HashCode","className = " + getClass().getSimpleName() + ", HashCode = " + hashCode());

        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        // Arms the pause report, and the resume report goes out with current device info;
        // onAppBackground does the reverse by arming the resume report.
        commonMgr.setNeedReportWhenAppPause(true);
        commonMgr.reportAppResume(BTDeviceInfoUtils.getDeviceInfo(this));

        // Clears all app notifications whenever any screen comes to the front.
        BTEngine.singleton().getNotifyMgr().cancelAll(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // AppUtils.isAppResume returning false means no screen of the app is in front any more, so
        // this is treated as a switch to another app rather than a change between screens.
        if (!AppUtils.isAppResume(this)) {
            // 切换到其它应用的处理
            onAppBackground();
            // The dialog showing flag is reset so a dialog left open when the app went to the
            // background does not block the next one.
            BTDialogV2.setIsShowing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flurry sessions are opened here and closed at the end of onStop, so each start is
        // matched by an end.
        Flurry.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The same background check as onPause runs again, so onAppBackground can run in both
        // callbacks for a single switch away from the app.
        if (!AppUtils.isAppResume(this)) {
            // 切换到其它应用的处理
            onAppBackground();
            // Only when leaving the app is the file cache cleared, not on every screen change.
            BTFileUtils.clearFileCache();

            //超过6小时，则继续请求一次保证网络设置正确
            if (BTEngine.singleton().isLogin() &&
                    (System.currentTimeMillis() - CommonMgr.mLastRequestNetCheckTime > 21600000L)) {
                BTEngine.singleton().getCommonMgr().requestNetCheckHost();
            }
        }
        Flurry.onEndSession(this);
    }

    private void onAppBackground() {
        // Refreshes the birth alarm intent each time the app goes to the background.
        Utils.setBirthAlarmIntent(this);

        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        // Sends the pause report and stores the current time as the last open time; the flags set
        // after it make messages refresh, the resume report go out and tab info be requested again
        // when the app comes back.
        commonMgr.reportAppPause();
        BTEngine.singleton().getSpMgr().getCommonSp().setLastOpenAppTime(System.currentTimeMillis());
        BTEngine.singleton().getMsgMgr().setNeedRefreshWhenAppResume(true);
        commonMgr.setNeedReportWhenAppResume(true);
        commonMgr.setCanRequestTabInfo(true);
        BTEngine.singleton().getQuoraMgr().setCanRequestTabInfo(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTDialogV2.setIsShowing(false);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false turns off the system search request for all subclasses.
        return false;
    }

    @Override
    public boolean needPageLog() {
        // Page logging is off by default; subclasses return true to turn it on.
        return false;
    }

    protected long getPageCreateTime() {
        // mPageStartTime comes from LifeProcessorActivity; this getter exposes it to subclasses.
        return mPageStartTime;
    }

    @Override
    @CallSuper
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isMessageOK(Message msg) {
        // Message status is read from arg1 through ErrorCode; obj is not checked here.
        return ErrorCode.isOK(msg.arg1);
    }

    public static boolean isMessageError(Message msg) {
        return ErrorCode.isError(msg.arg1);
    }

    protected String getMsgInfo(Message msg) {
        // The cast to CommonRes sits inside the try, so a message whose obj has another type
        // yields null instead of an exception; a null message or obj yields null too.
        try {
            if (null != msg) {
                CommonRes obj =(CommonRes) msg.obj;
                if (null != obj) {
                    return obj.getMsgInfo();
                }
            }
        }
        catch (Exception e) {
        }
        return null;
    }

    public String getErrorInfo(Message msg) {
           // Same pattern as getMsgInfo but reads the error text; any exception, including a wrong
           // obj type, gives null.
           try {
               if (null != msg) {
                   CommonRes obj =(CommonRes) msg.obj;
                   if (null != obj) {
                       return obj.getErrorInfo();
                   }
               }
           }
           catch (Exception e) {
           }
           return null;
       }

    public boolean isAllowActivityFavor(Activity item)
    {
        return BTActivityUtils.isAllowActivityFavor(item);
    }

    public boolean isAllowActivityDel(Activity item)
    {
        return BTActivityUtils.isAllowActivityDel(item);
    }

    protected boolean hasOriginalFile(FileData data) {
        // True only for a non-null orgFid greater than zero; a null FileData, a null orgFid or an
        // orgFid of 0 all give false.
        return data != null && data.getOrgFid() != null && data.getOrgFid() > 0L;
    }


    protected void stopMusicService(){
        BTEngine.singleton().getBroadcastMgr().sendStopMusicService();
    }

    protected void pauseMusicService(){
        Utils.pauseMusicService();
    }

    /**
     * 判断应用本地存储空间(sdcard或data)是否不足
     */
    protected boolean isLowSDAvailableStore() {
        return Utils.isLowSDAvailableStore();
    }

    /**
     * 应用本地存储空间(sdcard或data)不足时，显示空间不足提示
     */
    protected void showLowSDStorePrompt() {
        Utils.showLowSDStorePrompt(this);
    }

    //视频播放统一调用入口
    public void playVideo(long bid, long actId, boolean local, Object video, boolean isDownloadUrl, boolean initialVideo, boolean containOriginVideo){
        // Passes this activity as the OnPlayVideoCustomIntent, so BTVideoUtils calls
        // putCustomExtras on it and subclasses can add extras to the player intent.
        BTVideoUtils.playVideo(this, bid, actId, local, video, isDownloadUrl, initialVideo, containOriginVideo, this);
    }

    //保存视频文件到本地
    private void saveVideoFile(String videoFilePath) {
        BTVideoUtils.saveVideo(this, videoFilePath);
    }

    private void onDownloadResult(int errorCode, String savePath, boolean isVideo) {
        // Runs on the UI thread after a download ends; the thread reference is dropped first so a
        // later cancel does not act on a finished download.
        downloadThread = null;
        try {
            // Hiding can throw IllegalArgumentException, for example when the dialog's window is
            // already gone; this is ignored so the result below is still handled.
            if (null != waittingDialog) {
                waittingDialog.hideWaittingDialog();
                waittingDialog = null;
            }
        } catch(IllegalArgumentException e) {
        }
        // Code 0 means success, and the finished file is copied into the save folder as a video or
        // a photo; any other code is shown through CommonUI.showError.
        if (errorCode == 0) {
            if (isVideo) {
                saveVideoFile(savePath);
            } else {
                savePhoto(savePath);
            }
        } else {
            CommonUI.showError(this, errorCode);
        }
    }

    public void saveVideo(boolean local, Object data) {
        String savePath = null;
        String downloadPath = null;
        // The free space value is divided by 1024*1024 with integer division and must be above 20,
        // so 20,971,520 gives 20 and stops with a no-space tip, while 22,020,096 gives 21 and goes
        // on.
        if ((StorageUtils.getSDAvailableStore() / (1024 * 1024) <= 20)) {
            CommonUI.showTipInfo(this, R.string.str_sdcard_no_space);
            return;
        }
        if (data == null) {
            return;
        }
        boolean fileExist = false;
        // A local item uses its source file path only if the file exists; otherwise savePath
        // becomes null and the method returns below.
        if (local) {
            LocalFileData fileData = (LocalFileData)data;
            savePath = fileData.getSrcFilePath();
            if (!new File(savePath).exists()) {
                savePath = null;
            } else {
                fileExist = true;
            }
        } else {
            FileData fileData = (FileData)data;
            // For a server file, getFileUrl returns the download URL at index 0 and the local
            // cache path at index 1; a cached file is saved without downloading.
            String[] urls = ImageUrlUtil.getFileUrl(fileData);
            if (null != urls) {
                savePath = urls[1];
                downloadPath = urls[0];
                if (new File(savePath).exists()) {
                    fileExist = true;
                }
            }
        }
        // Stops when there is no target path, or when the file is not on disk and there is nothing
        // to download from.
        if (savePath == null || (!fileExist && downloadPath == null)) {
            return;
        }
        if (fileExist) {
            saveVideoFile(savePath);
        } else {
            // On a mobile network the user must first confirm in a dialog; the download starts
            // only from the dialog's callback, which uses the copied final values.
            if(BTNetWorkUtils.isMobileNetwork(this)){
                final String path = downloadPath;
                final String saveP = savePath;
                Utils.showDownloadVideoNotInWifiDlg(this, new Utils.OnCheckVideoPlayListener() {

                    @Override
                    public void goPlayVideo() {
                        startDownload(path, saveP);
                    }
                });
                return;
            }
            startDownload(downloadPath, savePath);
        }
    }

    /**
     * Path-based form of saveVideo for callers that already have the cache path and download URL;
     * it applies the same 20 space check and the same mobile network prompt.
     */
    protected void saveVideo(final String savePath, final String downloadPath) {
        if ((StorageUtils.getSDAvailableStore() / (1024 * 1024) <= 20)) {
            CommonUI.showTipInfo(this, R.string.str_sdcard_no_space);
            return;
        }
        boolean fileExist = false;
        // Checking existence inside try means a null savePath does not throw here; it then fails
        // the isEmpty check below and the method returns.
        try {
            if (new File(savePath).exists()) {
                fileExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (TextUtils.isEmpty(savePath) || (!fileExist && TextUtils.isEmpty(downloadPath))) {
            return;
        }
        if (fileExist) {
            saveVideoFile(savePath);
        } else {
            if(BTNetWorkUtils.isMobileNetwork(this)){
                Utils.showDownloadVideoNotInWifiDlg(this, new Utils.OnCheckVideoPlayListener() {

                    @Override
                    public void goPlayVideo() {
                        startDownload(downloadPath, savePath);
                    }
                });
                return;
            }
            startDownload(downloadPath, savePath);
        }
    }

    private void startDownload(String downloadPath, String savePath) {
        // Both paths are needed; an empty one returns before any dialog or thread is created.
        if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(savePath)) {
            return;
        }
       //显示下载对话框
        try {
            waittingDialog = new BTWaittingDialog(this, true, getResources().getString(R.string.wait_downloading));
            waittingDialog.setCanceledOnTouchOutside(false);
            waittingDialog.showWaittingDialog();
            waittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
                @Override
                public void onCancel() {
                    // Cancelling clears the dialog field and stops the thread if one is still
                    // running.
                    waittingDialog = null;
                    if (null != downloadThread) {
                        downloadThread.cancel();
                    }
                }
            });
        } catch(Exception e) {
        }

        DownloadFileThread.OnDownloadListener videoListener = new DownloadFileThread.OnDownloadListener() {
            @Override
            public void onDownload(final int resultCode, Bitmap bmp, String url, final String savePath) {
                // The listener may be called off the main thread, so the result is posted with
                // runOnUiThread before the dialog and files are touched; true marks the result as
                // a video.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadResult(resultCode, savePath, true);
                    }
                });
            }

            @Override
            public void onProgress(String url, String savePath, int downloaded, int total) {

            }
        };
        // The thread reference is stored before start so the cancel listener can reach it as soon
        // as the dialog is shown.
        downloadThread = new DownloadFileThread(downloadPath, savePath, false, videoListener);
        downloadThread.start();
    }

    //保存文件到本地
    public void savePhoto(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The new name is "qbb6_", the current time in milliseconds and the extension from
        // getFileType, for example qbb6_1700000000000.jpg; a null extension adds nothing.
        String restPath = BTFileUtils.getFileType(filePath);
        String savePath = FileConfig.SAVE_DIR + File.separator + "qbb6_" + System.currentTimeMillis() +
                (restPath == null ? "" : restPath);
        File saveFile = new File(savePath);
        File parentFile = saveFile.getParentFile();
        // Makes the save folder if it is missing so the copy has a target directory.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        boolean copySuc = BTFileUtils.copyFile(new File(filePath), saveFile);
        if (copySuc) {
            //通知系统扫描新保存的文件
            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(Uri.parse("file://" + savePath));
            CommonUI.showTipInfo(this, getString(R.string.str_saved_photo, saveFile));
        }
    }

    public void savePhoto(boolean local, Object data) {
        String savePath = null;
        int fileExist = 0;
        String downloadUrl = null;
        // Photos need more than 10 in the same divided units, half the 20 that videos need.
        if ((StorageUtils.getSDAvailableStore() / (1024 * 1024) <= 10)) {
            CommonUI.showTipInfo(this, R.string.str_sdcard_no_space);
            return;
        }
        if (data == null) {
            return;
        }
        if (local) {
            LocalFileData fileData = (LocalFileData)data;
            // A local photo uses getExistFilePath, not the source path used for videos.
            savePath = fileData.getExistFilePath();
            if (!new File(savePath).exists()) {
                savePath = null;
            } else {
                fileExist = 1;
            }
        } else {
            FileData fileData = (FileData)data;
            // getLargeImageUrl gives the download URL at index 0 and the cache path at index 1,
            // the same layout as the video URLs.
            String[] urls = ImageUrlUtil.getLargeImageUrl(fileData);
            if (null != urls) {
                savePath = urls[1];
                downloadUrl = urls[0];
                if (new File(savePath).exists()) {
                    fileExist = 1;
                }
            }
        }
        if (savePath == null || (fileExist == 0 && downloadUrl == null)) {
            return;
        }
        // fileExist works as a flag: 1 copies the cached file at once, 0 starts a download.
        if (fileExist != 0) {
            savePhoto(savePath);
        } else {
            // Unlike startDownload, the dialog is shown outside a try, and there is no mobile
            // network prompt for photos.
            waittingDialog = new BTWaittingDialog(this, true, getResources().getString(R.string.wait_downloading));
            waittingDialog.showWaittingDialog();
            waittingDialog.setCanceledOnTouchOutside(false);
            waittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
                @Override
                public void onCancel() {
                    waittingDialog = null;
                    if (null != downloadThread) {
                        downloadThread.cancel();
                    }
                }
            });
            final String path = savePath;
            DownloadFileThread.OnDownloadListener videoListener = new DownloadFileThread.OnDownloadListener() {
                @Override
                public void onDownload(final int resultCode, Bitmap bmp, String url, final String savePath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // false sends the finished file to savePhoto instead of the video save
                            // path.
                            onDownloadResult(resultCode, savePath, false);
                        }
                    });
                }

                @Override
                public void onProgress(String url, String savePath, int downloaded, int total) {

                }
            };
            downloadThread = new DownloadFileThread(downloadUrl, path, false, videoListener);
            downloadThread.start();
        }
    }

    /**
     * 是否应该需要删除或者更新单照片动态，是的话则返回真
     */
    protected boolean deleteOrUpdatePhotoActivity(FileData imageInfo, long bid, long actid, boolean addNew) {
        // Returns true only when an item of the activity matched the file's fid and the activity
        // was then deleted or edited; otherwise nothing is changed.
        if (imageInfo == null) {
            return false;
        }
        // A null fid leaves oldIid at 0, so only an item whose stored fid is also 0 can match.
        long oldIid = 0;
        if (imageInfo.getFid() != null) {
            oldIid = imageInfo.getFid();
        }
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actid);
        if (activity != null) {
            List<ActivityItem> items = activity.getItemList();
            if (items != null) {
                boolean find = false;
                // Only photo and video items are checked, by parsing each item's data into
                // FileData; the first item with the same fid is removed from the list returned by
                // getItemList, and the loop stops there.
                for (int i = 0; i < items.size(); i++) {
                    ActivityItem item = items.get(i);
                    if (item != null && item.getType() != null &&
                            (item.getType() == IActivity.ITEM_TYPE_PHOTO
                            || item.getType() == IActivity.ITEM_TYPE_VIDEO)) {
                        String data = item.getData();
                        if (!TextUtils.isEmpty(data)) {
                            FileData fileData = FileDataUtils.createFileData(data);
                            if (fileData != null) {
                                if (fileData.getFid() != null && oldIid == fileData.getFid().longValue()) {
                                    find = true;
                                    items.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (find) {
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(activity.getActiTime());
                    int year = cal.get(Calendar.YEAR);
                    // Calendar.MONTH starts at 0, so an activity in March gives 2 + 1 = 3; year
                    // and month tell the activity manager which month's list to change.
                    int month = cal.get(Calendar.MONTH) + 1;
                    // An activity with no items left and no description is deleted outright rather
                    // than kept empty.
                    if (items.isEmpty() && TextUtils.isEmpty(activity.getDes())) {
                        //如果item list和描述都为空，则删除该动态
                        BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                    } else {
                        // A new Activity is built from the old one's fields with the shortened
                        // item list, so editActivity gets both the old and the new version.
                        Activity newActivity = new Activity();
                        newActivity.setActid(activity.getActid());
                        newActivity.setActiTime(activity.getActiTime());
                        newActivity.setBID(activity.getBID());
                        newActivity.setCommentList(activity.getCommentList());
                        newActivity.setCommentNum(activity.getCommentNum());
                        newActivity.setCreateTime(activity.getCreateTime());
                        newActivity.setDes(activity.getDes());
                        for (int i = 0; i < items.size(); i++) {
                            ActivityItem item = items.get(i);
                            if (item != null) {
                                // Each remaining item is marked not local (0) while the activity
                                // itself is marked local (1).
                                item.setLocal(0);
                            }
                        }
                        newActivity.setItemList(items);
                        newActivity.setItemNum(items.size());
                        newActivity.setLocal(1);
                        // A local activity keeps its edit state; an activity from the server
                        // starts with isEdit 0.
                        if (ActivityMgr.isLocal(activity)) {
                            newActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            newActivity.setIsEdit(0);
                        }
                        newActivity.setOwner(activity.getOwner());
                        newActivity.setOwnerName(activity.getOwnerName());
                        newActivity.setPrivacy(null);
                        newActivity.setVisible(activity.getVisible());
                        newActivity.setSecret(activity.getSecret());
                        newActivity.setUpdateTime(activity.getUpdateTime());
                        BTEngine.singleton().getActivityMgr().editActivity(activity, newActivity, year, month);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void putCustomExtras(Intent intent) {
    }
}

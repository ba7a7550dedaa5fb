/*
 * Shows an upgrade dialog, downloads an APK into the upgrade cache directory on a background
 * thread, checks the file's MD5 against the expected value, and hands the file to the installer.
 * showUpgradeDialog takes one of three paths. If the file is already cached, the button
 * re-verifies it and installs it. If a download is already running, the dialog only shows its
 * progress. Otherwise it creates a new download thread, which starts only after a network check.
 * The download thread, the progress counters and UpgradeHandler are static, so they outlive any
 * one helper instance and its dialog. Background code reports to the UI by posting messages to
 * that handler. releaseThreads cancels the download and drops the handler, and it runs after an
 * install is launched.
 */
package com.dw.babytime.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.BTUpgradeDialog;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.util.BTAppUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.DownloadFileThread;
import com.dw.btime.engine.BTExecutorService;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 把升级的能力放到这里。
 *
 */
public class UpgradeHelper {

    /**
     * Created once per helper and reused on later calls through reset(), so repeated calls do not
     * stack several dialogs.
     */
    private BTUpgradeDialog upgradeDialog;
    private Context appContext;
    /**
     * Message codes that background code posts to UpgradeHandler; they only need to differ from
     * one another.
     */
    private static final int UPGRADE_DOWNLOAD_PROGRESS = 0x6f;
    private static final int UPGRADE_DOWNLOAD_FINISHED = 0x70;
    private static final int UPGRADE_INSTALL_APK = 0x71;
    private static final int UPGRADE_INSTALL_APK_FAILED = 0x72;
    private static final int UPGRADE_DOWNLOAD_FAILED = 0x73;
    private static UpgradeHandler uiHandler;
    /**
     * Percentage from 0 to 100, written by DownloadCallback.onProgress. showUpgradeDialog treats a
     * value outside that range as a sign that the running download is unusable.
     */
    private static int downloadProgress;
    /**
     * Created in the NEW state by startDownload and started only after the network check passes.
     * The states NEW and TERMINATED both mean that no download is in progress.
     */
    private static DownloadFileThread downloadThread;

    /**
     * Last percentage posted to the handler. onProgress posts only when the whole-percent value
     * changes.
     */
    private static int lastReportedProgress;     //sync download progress msg with ui

    /**
     * 显示更新的dialog。
     * 在调用这个函数之前需要先判断是否有新版本可以更新。
     * @param title 显示在dialog上的title。
     * @param btnText dialog上面开始更新这个button的text。
     * @param md5 文件的md5值，用来校验文件是否有更新后的值。
     * @param url apk的url。
     * @param closable 能否点击close button。
     */
    @MainThread
    public UpgradeHelper showUpgradeDialog(@NonNull final Context context,
                                           final String url, String content,
                                           String title, String btnText,
                                           final String md5, final String tag,
                                           String extraA, String extraB,
                                           boolean closable){
        // Without a url there is no file name, and without an md5 the file cannot be verified, so
        // nothing is shown.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)){
            return this;
        }
        // The dialog and the mobile-data prompt both need an Activity context, so any other
        // context is silently ignored.
        if (!(context instanceof Activity)) {
            return this;
        }
        // The handler and the installer get the application context rather than the Activity.
        appContext = context.getApplicationContext();
        final String apkFileDir = FileConfig.UPGRADE_CACHE;
        if (upgradeDialog == null){
            upgradeDialog = new BTUpgradeDialog(context);
        } else {
            upgradeDialog.reset();
        }
        upgradeDialog.setContent(content);
        upgradeDialog.setBtnStr(btnText);
        upgradeDialog.setTitle(title);
        upgradeDialog.showClose(closable);
        // Later calls rebind the existing handler to the current dialog and context, so messages
        // from a download that is still running reach the newly shown dialog.
        if (uiHandler == null){
            uiHandler = new UpgradeHandler(upgradeDialog, appContext);
        } else {
            uiHandler.setDialog(upgradeDialog);
            uiHandler.setContext(appContext);
        }
        // The name is a hash of the url, so the same url always maps to the same cached file and
        // the next call can find it.
        final String apkFileName = buildApkFileName(appContext, url);
        final File apkFile = new File(apkFileDir, apkFileName);
        // Cached-file path. Existence alone is not trusted; the MD5 is checked when the user
        // clicks.
        if (apkFile.exists()){
            upgradeDialog.setOnUpgradeDialogListener(new BTUpgradeDialog.OnUpgradeDialogListener() {
                @Override
                public void onUpgradeStartClick() {
                    // MD5 hashing of the APK runs off the main thread, and the result goes back
                    // through the handler.
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            UpgradeHandler handler = uiHandler;
                            if (handler == null){
                                return;
                            }
                            //如果本地文件已经存在且Md5一致，表示文件有更新，可以直接更新。
                            boolean needReinstall = true;
                            final String localApkFilePath = apkFile.getPath();
                            // Checked again because the file can disappear between showing the
                            // dialog and the click.
                            if (apkFile.exists()){
                                String md5Calc = MD5Digest.getFileMD5(localApkFilePath);
                                if (!TextUtils.isEmpty(md5Calc)){
                                    if (md5Calc.equals(md5)){
                                        needReinstall = false;
                                    }
                                }
                            }
                            // On a mismatch or a missing file, the file is deleted and a failure
                            // tip is shown. Because the file is gone, the next call takes the
                            // download path.
                            if (needReinstall){
                                //需要更新下文件
                                deleteFileOrDir(localApkFilePath);
                                Message msg = handler.obtainMessage();
                                msg.what = UPGRADE_INSTALL_APK_FAILED;
                                handler.sendMessage(msg);
                            } else {
                                //否则直接更新
                                Message msg = handler.obtainMessage();
                                msg.what = UPGRADE_INSTALL_APK;
                                msg.obj = apkFile.getPath();
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    upgradeDialog.dismiss();
                }

                @Override
                public void onPressCancel() {

                }
            });
            // The file is ready, so the progress bar is hidden and only the upgrade button shows.
            upgradeDialog.showProgress(false, downloadProgress);
            upgradeDialog.showUpgradeBtn(true);
            upgradeDialog.show();
        } else {
            boolean needDownload = false;
            if (null == downloadThread){
                needDownload = true;
            } else {
                // NEW means the thread was created but never confirmed by the user, and TERMINATED
                // means it finished or failed. Both are dropped and replaced with a fresh thread.
                if (downloadThread.getState() == Thread.State.TERMINATED || downloadThread.getState() == Thread.State.NEW) {
                    downloadThread = null;
                    needDownload = true;
                } else {
                    //后台已经在下载，则通知前台更新进度。
                    int progress = downloadProgress;
                    // A running thread whose progress is outside 0 to 100 is treated as unusable,
                    // and a new download is prepared.
                    if (progress < 0 || progress > 100){
                        downloadThread = null;
                        needDownload = true;
                    } else {
                        // Reattaches to the running download: the current percentage shows and the
                        // button is hidden. Later updates arrive through the handler that was
                        // rebound above.
                        upgradeDialog.showProgress(true, progress);
                        upgradeDialog.showUpgradeBtn(false);
                        upgradeDialog.show();
                        return this;
                    }
                }
            }
            if (needDownload) {
                // Only builds the thread. It starts on click after the Wi-Fi check, or from the
                // mobile-data prompt's positive button.
                startDownload(url, apkFile.getPath(), md5, tag);
                upgradeDialog.setOnUpgradeDialogListener(new BTUpgradeDialog.OnUpgradeDialogListener() {
                    @Override
                    public void onUpgradeStartClick() {
                        if (checkNetworkAndDownload(context)) {
                            // The NEW check keeps start() from being called twice, which Thread
                            // rejects with IllegalThreadStateException.
                            if (null != downloadThread && downloadThread.getState() == Thread.State.NEW) {
                                downloadThread.start();
                            }
                        }

                    }

                    @Override
                    public void onPressCancel() {

                    }
                });
                upgradeDialog.show();
            }
        }
        return this;
    }

    /**
     * Creates the thread without starting it, giving it a callback that carries the expected MD5
     * for the check after the download.
     */
    private void startDownload(String url, String localFilePath, String apkFileMd5, String tag){
        DownloadFileThread.OnDownloadListener listener = new DownloadCallback(tag, apkFileMd5);
        //使用自定义的download类，下载前先清理缓存目录。
        downloadThread = new UpgradeDownloadThread(url, localFilePath, false, listener);
    }

    /**
     * 生成文件名字
     */
    private String buildApkFileName(@NonNull Context context, String url){
        // An empty url yields the bare app name with no ".apk" suffix. A missing MD5 algorithm
        // yields the app name plus ".apk", and otherwise the name is the url's hash plus ".apk".
        if (TextUtils.isEmpty(url)){
            return context.getString(R.string.app_name);
        }
        String apkFileName;
        try {
            apkFileName = new MD5Digest().md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            apkFileName = context.getString(R.string.app_name);
        }
        return apkFileName + ".apk";
    }

    /**
     * 检查手机连接的网络，如果目前在非wifi网路环境，则提示。
     * @return true 当前为wifi网络。
     */
    private boolean checkNetworkAndDownload(Context context){
        // Returns true only on Wi-Fi. With no network it shows a tip; on mobile data it opens a
        // confirmation prompt; any other network type returns false with no message.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            //网络不正常
            CommonUI.showTipInfo(context, R.string.str_net_not_avaliable);
            return false;
        }
        int netType = BTNetWorkUtils.getNetworkType(context);
        if (netType == ConnectivityManager.TYPE_WIFI){
            //wifi
            return true;
        } else if (netType == ConnectivityManager.TYPE_MOBILE){
            //流量
            showFlowPromptDialog(context);
            return false;
        }
        return false;
    }

    /**
     * 以流量模式提示弹框
     */
    private void showFlowPromptDialog(Context context) {
        // The prompt dialog needs an Activity, so null or any other context shows nothing.
        if (context == null){
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        BTDialogV2.showCommonDialog(context, R.string.str_flow_prompt,
                R.string.str_download_apk_in_not_wifi_tip, R.layout.bt_custom_hdialog,
                false, R.string.continue_string, R.string.cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Starts the download only if the thread is still unstarted, so repeated
                        // confirmations cannot call start() twice.
                        if (null != downloadThread && downloadThread.getState() == Thread.State.NEW) {
                            downloadThread.start();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // Declining leaves the thread in the NEW state, so the next
                        // showUpgradeDialog replaces it.
                        if (upgradeDialog != null){
                            upgradeDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Deletes a whole directory or a single file. A path that does not exist does nothing, and any
     * exception is printed and swallowed.
     */
    private static void deleteFileOrDir(String path){
        try {
            File apkFileDir = new File(path);
            if (apkFileDir.isDirectory()){
                BTFileUtils.deleteFolder(apkFileDir);
            } else if (apkFileDir.isFile()) {
                BTFileUtils.deleteFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**释放ui元素*/
    public void releaseUI(){
        // Detaches the UI only. The download keeps running, and the handler keeps its context so
        // an install can still start. With its dialog reference cleared, progress and dismiss
        // messages are dropped.
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        upgradeDialog = null;
        if (uiHandler != null) {
            uiHandler.setDialog(null);
        }
    }

    /******取消下载线程并释放handler*********/
    public static void releaseThreads(){
        // Cancels the download and drops the shared handler after removing its pending progress,
        // finished and install messages. The counters are reset so the next download reports from
        // zero.
        if (null != downloadThread) {
            downloadThread.cancel();
            downloadThread = null;
        }
        if (uiHandler != null){
            uiHandler.removeMessages(UPGRADE_DOWNLOAD_PROGRESS);
            uiHandler.removeMessages(UPGRADE_DOWNLOAD_FINISHED);
            uiHandler.removeMessages(UPGRADE_INSTALL_APK);
            uiHandler = null;
        }
        downloadProgress = 0;
        lastReportedProgress = 0;
    }

    /**
     * Before downloading, preData removes the whole parent directory of the target file, so older
     * cached APKs with other names are cleared out first.
     */
    static class UpgradeDownloadThread extends DownloadFileThread {

        private String filePath;

        public UpgradeDownloadThread(String url, String filePath,
                                     boolean useBitmap, OnDownloadListener listener) {
            super(url, filePath, useBitmap, listener);
            this.filePath = filePath;
        }

        @Override
        public boolean preData() {
            deleteFileOrDir(new File(filePath).getParent());
            return super.preData();
        }
    }

    /**
     * Turns download results into handler messages, verifying the MD5 before any install is
     * requested.
     */
    static class DownloadCallback implements DownloadFileThread.OnDownloadListener{

        private String tag;
        private String expectedMd5;

        public DownloadCallback(String tag, String expectedMd5){
            this.tag = tag;
            this.expectedMd5 = expectedMd5;
        }

        @Override
        public void onDownload(int resultCode, Bitmap bitmap, String url, String path) {
            UpgradeHandler handler = uiHandler;
            if (handler == null){
                return;
            }
            // A result code of 0 is treated as success and anything else as failure.
            if (resultCode == 0){
                String md5Calc = MD5Digest.getFileMD5(path);
                HashMap<String, Object> data = new HashMap<>();
                // On success, FINISHED and INSTALL_APK go into the same handler queue in that
                // order, so the dialog is dismissed before the installer is launched.
                if (!TextUtils.isEmpty(md5Calc) && md5Calc.equals(expectedMd5)){
                    //download succ
                    Message msg = handler.obtainMessage();
                    msg.what = UPGRADE_DOWNLOAD_FINISHED;
                    handler.sendMessage(msg);
                    msg = handler.obtainMessage();
                    msg.what = UPGRADE_INSTALL_APK;
                    msg.obj = path;
                    handler.sendMessage(msg);
                } else {

                    // A file that downloaded but fails the MD5 check is deleted, so it is never
                    // installed.
                    deleteFileOrDir(path);

                    Message msg = handler.obtainMessage();
                    msg.what = UPGRADE_INSTALL_APK_FAILED;
                    handler.sendMessage(msg);
                }
            } else {
                //fail
                Message msg = handler.obtainMessage();
                msg.what = UPGRADE_DOWNLOAD_FAILED;
                handler.sendMessage(msg);
                deleteFileOrDir(path);
            }
        }

        @Override
        public void onProgress(String url, String path, int progress, int total) {
            // An unknown or zero total would divide by zero, so no progress is recorded.
            if (total <= 0){
                return;
            }
            // Example: with progress 512 and total 2048, this is 0.25 × 100, giving 25. Fractions
            // are truncated, so 25.9 also gives 25.
            downloadProgress = (int) ((float) progress * 1.0f / total * 100);
            // Both values are whole numbers, so this skips only an unchanged percentage, keeping
            // the message queue to at most one post per percent.
            if (Math.abs(downloadProgress - lastReportedProgress) < 1){
                return;
            }
            UpgradeHandler handler = uiHandler;
            if (handler == null){
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = UPGRADE_DOWNLOAD_PROGRESS;
            // Boxed as an Integer, which is what the handler's instanceof check expects.
            msg.obj = downloadProgress;
            handler.sendMessage(msg);

            lastReportedProgress = downloadProgress;
        }
    }

    /**
     * Holds the dialog and context weakly so that the static handler does not keep them alive.
     * Each message re-reads the references and stops if either is gone.
     */
    static class UpgradeHandler extends Handler{
        WeakReference<BTUpgradeDialog> dialogRef;
        WeakReference<Context> contextRef;

        public UpgradeHandler(BTUpgradeDialog dialog, Context context){
            this.dialogRef = new WeakReference<>(dialog);
            contextRef = new WeakReference<>(context);
        }

        public void setDialog(BTUpgradeDialog dialog){
            // Passing null leaves the cleared reference in place, so get() returns null and dialog
            // messages are ignored.
            dialogRef.clear();
            if (dialog != null){
                dialogRef = new WeakReference<>(dialog);
            }
        }

        public void setContext(Context context){
            contextRef.clear();
            if (context != null){
                contextRef = new WeakReference<>(context);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPGRADE_DOWNLOAD_PROGRESS && msg.obj instanceof Integer) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null){
                    return;
                }
                dialog.showProgress(true, (Integer) msg.obj);
                dialog.showUpgradeBtn(false);

            } else if (msg.what == UPGRADE_DOWNLOAD_FAILED) {
                //下载失败则取消弹框：
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null){
                    return;
                }
                dialog.dismiss();
            } else if (msg.what == UPGRADE_DOWNLOAD_FINISHED) {
                //下载完成取消dialog
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null){
                    return;
                }
                // Shows the button and full progress before dismissing, so a dialog that is reused
                // starts from a finished state.
                dialog.showUpgradeBtn(true);
                dialog.showProgress(false, 100);
                dialog.dismiss();
            } else if (msg.what == UPGRADE_INSTALL_APK && msg.obj != null
                    && msg.obj instanceof String) {
                Context context = contextRef.get();
                if (context == null){
                    return;
                }
                // After launching the installer, all download state and the shared handler are
                // released.
                BTAppUtils.installApk(context, new File((String)msg.obj));
                UpgradeHelper.releaseThreads();
            }
            // The tip needs both references: if the dialog is already gone, this returns before
            // the tip is shown.
            if (msg.what == UPGRADE_INSTALL_APK_FAILED) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null){
                    return;
                }
                dialog.dismiss();
                Context context = contextRef.get();
                if (context == null){
                    return;
                }
                CommonUI.showTipInfo(context, R.string.str_settings_upgrade_download_fail);
            }
        }
    }
}

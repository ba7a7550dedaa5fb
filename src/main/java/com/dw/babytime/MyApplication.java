/*
 * MyApplication sets up the app once per start of the main process and then reacts to system
 * events for the rest of the process's life. onCreate runs only in the main process, and the order
 * is fixed: the third-party SDKs first, then the engine and log singletons, then the image loader.
 * It then queues a background task, picks the UI language from the stored version code, and
 * registers an auth message listener plus five broadcast receivers. The receivers handle
 * screen-off reporting, exiting on media removal, installing a finished APK download, tracking
 * connectivity and reacting to locale changes. Activity start/stop callbacks toggle a background
 * flag, and onTrimMemory frees image and idea caches by pressure level.
 */
package com.dw.babytime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.dw.babytime.broadcastreceiver.NetWorkBroadcastReceiver;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CommonMgr;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LanguageConfig;
import com.dw.babytime.engine.LanguageMgr;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.engine.SpMgr;
import com.dw.babytime.service.NotificationService;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTDeviceInfoUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BlankActivity;
import com.dw.babytime.util.CrashHandler;
import com.dw.babytime.util.Flurry;
import com.dw.babytime.util.Utils;
import com.dw.btime.engine.BTInitExecutor;
import com.dw.btime.module.qbb_fun.QbbFunModule;
import com.dw.btime.module.uiframe.LifeApplication;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.OnThreadErrorCallBack;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.AppUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Locale;

public class MyApplication extends LifeApplication {

    public static boolean isFBLoginNeedFlurry = true;

    public static boolean isPhoneLoginNeedFlurry = true;

    public static boolean isFirstStart = true;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of whichever thread first
     * initializes this class.
     */
    public static Handler mHandler = new Handler();

    public static BlankActivity blankActivity;

    /**
     * Filled once in onCreate and only for the main process; in any other process it stays null.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        // Every process of the app runs onCreate, so the process name decides whether
        // initialization happens.
        String curProcessName = Utils.getProcessName(this);
        // For example, "com.dw.babytime:loghub" returns here. Any other secondary name, or an
        // empty or null name, returns at the next check, since TextUtils.equals with null and a
        // non-null string is false.
        if (!TextUtils.isEmpty(curProcessName)
                && TextUtils.equals(curProcessName, "com.dw.babytime:loghub")) {
            return;
        }
        // only the main process is initialized
        if (!TextUtils.equals(curProcessName, "com.dw.babytime")) {
            return;
        }

        QbbFunModule.init(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppEventsLogger.activateApp(this);

        long time1 = SystemClock.elapsedRealtime();

        //BTEngine

        BTEngine.singleton().init(this);

        //LogEngine
        LogEngine.singleton().init(this);


        //ImageLoader
        //imageLoader内部是否log
        SimpleImageLoader.init(this);
        SimpleImageLoader.logger(false);
        SimpleImageLoader.setOnThreadErrorCallBack(new OnThreadErrorCallBack() {

            @Override
            public void onThreadExceptionOccur(Throwable e) {
            }
        });
        // The image cache gets the device's bitmap-reuse setting and the screen width in pixels.
        ImageCacheMgr.getInstance().init(BTDeviceInfoUtils.reuseBitmap(), ScreenUtils.getScreenWidth(this));


        //异步初始化
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the BTInitExecutor thread, so work here must not touch views. The media
                // scan covers the app's SD card directory.
                BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(new File(FileConfig.SDCARD_DIR));
                // The login state is read once, at the start of the task, and reused below to
                // decide whether the crash reporter gets a user id.
                final boolean isLogin = BTEngine.singleton().isLogin();

                try {
                    // Only for logged-in users on Android 6.0 (API 23) or later. If the stored
                    // time falls on a different calendar day from now, setLastLogFlowTime is
                    // called; on the same day nothing is written.
                    if (BTEngine.singleton().isLogin() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        SpMgr spMgr = BTEngine.singleton().getSpMgr();
                        long lastTime = spMgr.getSettingSp().getLastFlowTime();
                        long curTime = System.currentTimeMillis();
                        boolean isSameDay = BTDateUtils.isTheSameDay(curTime, lastTime);
                        if (!isSameDay) {
                            spMgr.getSettingSp().setLastLogFlowTime();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Crash reporting is set up inside its own try so that a failure here doesn't
                    // skip the flow-time step above, or the reverse. The user id is the UID as a
                    // string, and the channel value is always set.
                    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                    if (isLogin) {
                        CrashReport.setUserId(String.valueOf(BTEngine.singleton().getUserMgr().getUID()));
                    }
                    CrashReport.setAppChannel(getApplicationContext(), String.valueOf(BTEngine.singleton().getChannel()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            SmileyParser.getInstance().init(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set on every start of the main process, before any activity reads it.
        BTEngine.singleton().getSpMgr().getLauncherSp().setNeedLauncher(true);
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        int oldVersionCode = settingSp.getVersionCode();
        LanguageMgr languageMgr = BTEngine.singleton().getLanguageMgr();

        // A fresh install (stored 0) or the same build (stored 20 = VERSION_CODE) uses the default
        // language setup. An upgrade from 19 with no saved language forces "lang_en"; an upgrade
        // with a saved language uses the default path.
        if (oldVersionCode <= 0 || oldVersionCode == BuildConfig.VERSION_CODE) {
            languageMgr.initLanguage(this);
        } else {
            if (TextUtils.isEmpty(settingSp.getLastUseLanguage())) {
                languageMgr.initLanguage(this, "lang_en");
            } else {
                languageMgr.initLanguage(this);
            }
        }

        // Written after the language choice above, so the next launch sees 20 and takes the first
        // branch.
        settingSp.setVersionCode(BuildConfig.VERSION_CODE);
        settingSp.setVersionName(BuildConfig.VERSION_NAME);

        // 捕获异常
        CrashHandler.getInstance().init(getApplicationContext());

        BTMessageLooper mainLooper = BTEngine.singleton().getMessageLooper();
        // Kept in a field so onTerminate can unregister this same instance. Only arg1 is read:
        // when ErrorCode.isOK accepts it, an IP-based area code lookup is requested; when
        // ErrorCode.isError accepts it, an error is shown. Any other code, or a null message, does
        // nothing.
        authMessageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    if (msg != null) {
                        if (ErrorCode.isOK(msg.arg1)) {
                            BTEngine.singleton().getCommonMgr().getAreaCodeByIP();
                        } else if (ErrorCode.isError(msg.arg1)) {
                            CommonUI.showError(MyApplication.this, msg.arg1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainLooper.registerReceiver("/auth", authMessageListener);

        registerWakeUpReceiver();// 监听屏幕关闭
        registerMediaUnmountReceiver();// 监听sdcard unmount
        registerDownloadReceiver();//下载apk 回调
        registerNetWorkChangeReceiver();
        registerLanguageReceiver();

        // Starting the service can throw SecurityException; it is caught separately and only
        // logged, so initialization continues.
        try {
            startService(new Intent(getApplicationContext(), NotificationService.class));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Flurry.init(getApplicationContext());
        Flurry.setReportLocation(false);
        // Seeds the shared static network type once, because the connectivity receiver updates it
        // only when a change broadcast arrives.
        NetWorkBroadcastReceiver.mNetworkType = BTNetWorkUtils.getNetworkType(MyApplication.this);
    }

    private LanguageChangeReceiver languageChangeReceiver;

    /**
     * The receiver is kept in a field so onTerminate can unregister it. If registration throws,
     * the exception is swallowed.
     */
    public void registerNetWorkChangeReceiver() {
        try {
            netWorkChangeReceiver = new NetWorkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netWorkChangeReceiver, filter);
        } catch (Exception e) {

        }
    }


    public void registerLanguageReceiver() {
        try {
            languageChangeReceiver = new LanguageChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(languageChangeReceiver, filter);
        } catch (Exception e) {

        }
    }

    /**
     * Listens for system locale changes while the main process is alive.
     */
    public class LanguageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {

                    LanguageMgr languageMgr = BTEngine.singleton().getLanguageMgr();
                    Locale locale = languageMgr.getSystemLocale();
                    // When the app follows the system language and the new system locale differs
                    // from the app default, the process is killed so it restarts under the new
                    // locale. Otherwise the app default locale is applied to this context's
                    // configuration again.
                    if (LanguageConfig.isLanguageAuto() && !languageMgr.isLocaleEquals(locale, LanguageConfig.APP_DEFAULT_LOCALE)) {
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    } else {
                        languageMgr.updateConfiguration(MyApplication.this, LanguageConfig.APP_DEFAULT_LOCALE);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes from secondary dex files can
        // load once onCreate starts using them.
        MultiDex.install(this);
    }

    private DownloadReceiver downloadReceiver;
    private WakeUpReceiver wakeUpReceiver;

    private void registerWakeUpReceiver() {
        try {
            wakeUpReceiver = new WakeUpReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(wakeUpReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerDownloadReceiver() {
        try {
            downloadReceiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BTMessageLooper.OnMessageListener authMessageListener;

    /**
     * On any of the four media removal actions, a tip is shown and the process exits. System.exit
     * runs even if showing the tip throws.
     */
    private BroadcastReceiver mediaUnmountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                CommonUI.showTipInfo(context, R.string.str_sdcard_unmount);

            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }

            System.exit(0);
        }
    };


    private NetWorkBroadcastReceiver netWorkChangeReceiver;

    private void registerMediaUnmountReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file: data URI. A filter without a matching data scheme
            // would not match them.
            filter.addDataScheme("file");
            registerReceiver(mediaUnmountReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The "/auth" listener is removed before the engine is uninitialized. After that, the five
        // receivers and the notification service started in onCreate are released.
        BTEngine.singleton().getMessageLooper().unregisterReceiver("/auth", authMessageListener);
        BTEngine.singleton().uninit();

        unregisterReceiver(downloadReceiver);
        unregisterReceiver(mediaUnmountReceiver);
        unregisterReceiver(wakeUpReceiver);
        unregisterReceiver(netWorkChangeReceiver);
        unregisterReceiver(languageChangeReceiver);
        stopService(new Intent(getApplicationContext(), NotificationService.class));
    }

    /**
     * Runs when the system DownloadManager reports any finished download. It finds the file's
     * local URI and passes a file with the same name in the public Downloads folder to the APK
     * installer.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                return;
            }
            // Defaults to 0 when the extra is missing. The query is then filtered by id 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            String downloadPath = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null) {
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null) {
                        int columnsLength = cursor.getColumnCount();
                        // Every row of the result is scanned, and the local-URI column of the last
                        // row wins. The cursor is closed after the loop.
                        while (cursor.moveToNext()) {
                            for (int i = 0; i < columnsLength; i++) {
                                String columnName = cursor.getColumnName(i);
                                if (DownloadManager.COLUMN_LOCAL_URI.equals(columnName)) {
                                    downloadPath = cursor.getString(i);
                                    break;
                                }
                            }
                        }
                        cursor.close();
                    }
                }
                // A null or empty local URI shows "download" and "failed" as one concatenated tip
                // and skips installation.
                if (TextUtils.isEmpty(downloadPath)) {
                    String str_download = context.getResources().getString(R.string.download);
                    String str_failed = context.getResources().getString(R.string.str_failed);
                    CommonUI.showTipInfo(context, str_download + str_failed);
                    return;
                }
                // Only the file name is taken from the URI. The file to install is rebuilt under
                // the public Downloads directory, and nothing is installed when getFileNameByPath
                // returns null.
                File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                String fileName = BTFileUtils.getFileNameByPath(downloadPath);
                if (fileName != null) {
                    File file = new File(downloadDirectory, fileName);
                    AppUtils.installApk(context, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On screen-off in the main process, it marks the message list and the app report for a
     * refresh on resume, then reports a pause right away.
     */
    public class WakeUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                try {
                    String curProcessName = Utils.getProcessName(context);
                    // Returns for an empty process name or any process other than
                    // "com.dw.babytime".
                    if (TextUtils.isEmpty(curProcessName) || !TextUtils.equals(curProcessName, "com.dw.babytime")) {
                        return;
                    }
                    BTEngine.singleton().getMsgMgr().setNeedRefreshWhenAppResume(true);
                    CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
                    commonMgr.setNeedReportWhenAppResume(true);
                    commonMgr.reportAppPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared across all activities: set when a stopped activity finds the app no longer resumed,
     * and cleared by the next activity start.
     */
    private static boolean isInBackground = false;

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        if (isInBackground) {
            isInBackground = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        // When AppUtils.isAppResume reports the app is no longer in front, invite-code checking is
        // requested as well.
        if (!AppUtils.isAppResume(activity)) {
            isInBackground = true;
            BTEngine.singleton().getCommonMgr().setNeedCheckInviteCode(true);
        }

    }

    /**
     * Memory pressure is mapped to cache release. RUNNING_MODERATE and BACKGROUND free half the
     * image cache. RUNNING_LOW and MODERATE clear the whole image cache and the idea memory cache.
     * UI_HIDDEN, RUNNING_CRITICAL and COMPLETE free nothing, and any other level matches no case.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        try {
            switch (level) {

                case TRIM_MEMORY_UI_HIDDEN: {
                    break;
                }

                case TRIM_MEMORY_RUNNING_MODERATE: {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_RUNNING_MODERATE");
                    ImageCacheMgr.getInstance().releaseHalfCache();
                    break;
                }

                case TRIM_MEMORY_RUNNING_LOW: {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_RUNNING_LOW");
                    ImageCacheMgr.getInstance().clearCache();
                    BTEngine.singleton().getIdeaMgr().deleteMemoryCache();
                    break;
                }

                case TRIM_MEMORY_RUNNING_CRITICAL: {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_RUNNING_CRITICAL");
                    break;
                }

                case TRIM_MEMORY_BACKGROUND: {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_BACKGROUND");
                    ImageCacheMgr.getInstance().releaseHalfCache();
                    break;
                }

                case TRIM_MEMORY_MODERATE: {
                    BTLog.w("onTrimMemory", "TRIM_MEMORY_MODERATE");
                    ImageCacheMgr.getInstance().clearCache();
                    BTEngine.singleton().getIdeaMgr().deleteMemoryCache();
                    break;
                }
                case TRIM_MEMORY_COMPLETE: {
                    break;
                }
            }
        } catch (Exception e) {

        }
    }
}

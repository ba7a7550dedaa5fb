/*
 * Launcher is the app's entry activity. It caches the WebView user agent once and sets the
 * fromPush, fromUrl and isLogout flags from the starting Intent. A plain launch into an existing
 * task just closes. Otherwise it asks for storage and phone-state permissions, then runs the auth
 * or version check, creates the cache directories and waits until at least one second has passed
 * since creation. It then routes to the main tabs, the account screen or login, and the flags set
 * in onCreate decide which Intent extras and flags are passed on. The permission callbacks share
 * permissionList, and proceed() is guarded so routing happens only once.
 */
package com.dw.babytime.launch;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.bturl.BTUrl;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.common.UpdateVersionItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.engine.handler.BTHandler;
import com.dw.babytime.engine.handler.BTMessage;
import com.dw.babytime.engine.handler.HandlerCallback;
import com.dw.babytime.login.LoginActivity;
import com.dw.babytime.login.PerAccountInfo;
import com.dw.babytime.permission.PermissionObj;
import com.dw.babytime.permission.PermissionTool;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.webview.WebViewEx;
import com.dw.btime.dto.push.IPush;
import com.dw.btime.dto.push.PushMessageData;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Launcher extends BaseActivity {
    public static final int MSG_DELAY = 1000;

    /**
     * Message code handled by the handler below; it is sent with a delay from waitAndProceed so
     * routing starts only after the minimum splash time.
     */
    public static final int LAUNCHER_FINISH = 0x100;

    /**
     * True only when the Intent carries a data URI with one of the three recognised schemes; it is
     * forwarded to the next screen and enables the timeline baby check in routeToNextScreen.
     */
    private boolean fromUrl = false;
    /**
     * Read from the "is_logout" extra. When true, waitAndProceed skips the splash delay and the
     * value is passed on to LoginActivity.
     */
    private boolean isLogout = false;

    /**
     * Set when the launch extras contain the FCM growing-data key; routeToNextScreen then copies
     * the push payload into the main-tab Intent.
     */
    private boolean fromPush = false;
    private int babyListRequestId = 0;//获取宝宝(小班级)列表的请求Id
    /**
     * Holds the permissions still missing. PermissionTool.checkPermissions replaces it with the
     * ungranted subset, or with null when everything is granted, so null means nothing is left to
     * ask for.
     */
    List<PermissionObj> permissionList = new ArrayList<>();
    /**
     * Lets the rationale dialog appear at most once; a second denial closes the launcher.
     */
    private boolean rationaleShown = false;
    private int screenWidth;
    private int screenHeight;

    /**
     * Only LAUNCHER_FINISH triggers proceed(); every other message code is ignored here.
     */
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage msg) {
            if(msg.what == LAUNCHER_FINISH) {
                proceed();
            }
            return true;
        }
    });

    /**
     * Wall-clock time at creation, used by waitAndProceed to work out how much of the one-second
     * splash remains.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        // The user agent is read once and stored, by building a throwaway WebView. Both Exception
        // and Error are swallowed so that a WebView failure cannot stop the launch.
        if(TextUtils.isEmpty(BTEngine.singleton().getSpMgr().getLauncherSp().getUserAgent())) {
            try {
                WebViewEx localWebView = new WebViewEx(getApplicationContext());
                String ua = localWebView.getSettings().getUserAgentString();
                BTEngine.singleton().getSpMgr().getLauncherSp().setUserAgent(ua);
            }catch (Exception e) {
            }catch (Error e) {
            }
        }

        //check fcm parameters
        if(getIntent().getExtras() != null) {
            Bundle pushBundle = getIntent().getExtras();
            // Logs each extra until the FCM key is found; the break stops the scan at the first
            // match.
            for (String key : pushBundle.keySet()) {
                BTLog.d("FCM", "Key: " + key + " Value: " + pushBundle.get(key));
                if(IPush.FCMGrowingDataKey.equals(key)) {
                    fromPush = true;
                    break;
                }
            }
        }

        BTEngine engine = BTEngine.singleton();
        Intent intent = getIntent();
        if (intent != null) {
            isLogout = intent.getBooleanExtra("is_logout", false);
            Uri data = intent.getData();
            if (data != null) {
                fromUrl = true;
                // A diwandqbb6 link keeps fromUrl true but starts nothing here.
                if ("diwandqbb6".equals(data.getScheme())) {
                } else if ("dwqbb6".equals(data.getScheme())) {
                    try {
                        BTUrl url = BTUrl.parser(data.toString().substring(9, data.toString().length()).trim());
                        if (url != null) {
                            if(url.mParams != null) {
                                String fromType = url.mParams.get("fromType");
                            }
                            url.startIntent(this, null, getPageName(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("dwqbb6v2".equals(data.getScheme())) {
                    try {
                        // The scheme is rewritten to qbb6url before parsing. Invite links open
                        // immediately; any other link is kept in TempMgr, where routeToNextScreen
                        // reads it back to find a timeline bid.
                        String url = data.toString().replace("dwqbb6v2", "qbb6url");
                        BTUrl btUrl = BTUrl.parser(url);
                        if (btUrl != null) {
                            if(btUrl.mParams != null) {
                                String fromType = btUrl.mParams.get("fromType");
                            }
                            if(btUrl.isInvite()) {
                                btUrl.startIntent(this, null, getPageName(), null);
                            }else {
                                BTEngine.singleton().getTempMgr().setQbb6Url(url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unknown schemes count as an ordinary launch.
                    fromUrl = false;
                }
            }
        }

        // An ordinary launch while the app already has a task (this activity is not the root) just
        // finishes and leaves the existing task in front. Link, push and logout launches always
        // continue.
        if (!fromUrl && !isLogout && !fromPush) {
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }

        // First-run guide layout. Its touches are consumed so nothing under it reacts; the flag is
        // cleared in startAfterPermissions.
        if (engine.getSpMgr().getLauncherSp().isNeedLauncher() == true) {//needguide
            setContentView(R.layout.launcher_guide);
            View v = findViewById(R.id.root_view);
            BTViewUtils.setOnTouchListenerReturnTrue(v);
        }
        // Posted so the permission check runs after onCreate returns and the layout is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (permissionList == null) {
                    permissionList = new ArrayList<>();
                } else {
                    permissionList.clear();
                }
                permissionList.add(new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.write_storage_des)));
                // READ_EXTERNAL_STORAGE only exists from API 16, so it is only checked there.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    permissionList.add(new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.read_storage_des)));
                }

                permissionList.add(new PermissionObj(Manifest.permission.READ_PHONE_STATE, getString(R.string.phone_state_des)));
                // A null result means all permissions are granted and startup continues. Otherwise
                // only the missing ones are requested under
                // REQUEST_CODE_REQUEST_ONCREATE_PERMISSION.
                permissionList = PermissionTool.checkPermissions(Launcher.this, permissionList);
                if (permissionList == null) {
                    startAfterPermissions();
                } else {
                    PermissionTool.requestPermissions(Launcher.this, REQUEST_CODE_REQUEST_ONCREATE_PERMISSION, permissionList);
                }

            }
        });
        if (MyApplication.isFirstStart){
            MyApplication.isFirstStart=false;
        }
        // Wi-Fi, 3G and 4G each log one event; 2G and any other network log nothing.
        if (BTNetWorkUtils.getNetworkType(this)==ConnectivityManager.TYPE_WIFI) {
            LogEngine.singleton().logEvent("Event Net Wifi");
        }else if (BTNetWorkUtils.is2GNetwork(this)){

        }else if (BTNetWorkUtils.is3GNetwork(this)){
            LogEngine.singleton().logEvent("Event Net 3G");
        }else if (BTNetWorkUtils.is4GNetwork(this)) {
            LogEngine.singleton().logEvent("Event Net 4G");
        }
        CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
        // The first-launch flag is persisted as false before logging, so the event fires once per
        // install.
        if (commonSp.isAppFirstLaunch()){
            commonSp.setAppFirstLaunch(false);
            LogEngine.singleton().logEvent("Event First Launch");
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        // Once all the requested permissions are granted, startup continues exactly as when they
        // were already granted in onCreate.
        super.onPermissionsAllGranted(requestCode, perms);
        startAfterPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isForever) {
        super.onPermissionsDenied(requestCode, perms, isForever);
        // With nothing left to re-check, the launcher simply closes.
        if (permissionList == null || permissionList.isEmpty()) {
            closeLauncher();
            return;
        }
        // Re-checks which permissions are still missing. On the first denial that is not
        // permanent, a rationale is shown. A permanent denial, or any denial after the rationale,
        // closes the launcher.
        permissionList = PermissionTool.checkPermissions(this, permissionList);
        if (permissionList != null && !isForever && !rationaleShown) {
            //必须的权限第一次被拒绝时显示说明对话框
            PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
            rationaleShown = true;
        } else {
            rationaleShown = true;
            closeLauncher();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving with the permission request code re-check the same three permissions.
        // The descriptions are empty because no dialog is shown again: everything granted
        // continues startup, and anything still missing finishes the activity.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REQUEST_ONCREATE_PERMISSION) {
            if (permissionList == null) {
                permissionList = new ArrayList<>();
            } else {
                permissionList.clear();
            }
            permissionList.add(new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, ""));
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                permissionList.add(new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, ""));
            }
            permissionList.add(new PermissionObj(Manifest.permission.READ_PHONE_STATE, ""));
            permissionList = PermissionTool.checkPermissions(this, permissionList);
            if (permissionList == null) {
                startAfterPermissions();
            } else {
                finish();
            }
        }
    }

    /**
     * Closing after a denial is a plain finish with no transition.
     */
    private void closeLauncher() {
        finish();
    }

    /**
     * Runs once permissions are settled: auth or version check, directory creation, first-entry
     * time, then the timed hand-off.
     */
    private void startAfterPermissions() {
        BTEngine engine = BTEngine.singleton();
        boolean auth = engine.isAuth();
        if (auth == false) {
            // When not authenticated, doAuth is called, and the code still falls through to
            // directory creation and routing below.
            engine.doAuth(this);
        } else {
            long current = System.currentTimeMillis();
            // The version check runs at most once a day, because INTERVAL_DAY is 86,400,000 ms.
            // For example, a last check at 10:00 yesterday and now 11:00 today is 25 h ≥ 24 h, so
            // the check runs.
            boolean needCheckVersion = current - BTEngine.singleton().getSpMgr().getSettingSp().getUpdateVersionItem().getUpdateTime() >= AlarmManager.INTERVAL_DAY;
            if (needCheckVersion) {
                engine.getCommonMgr().checkAppVersion("btime.android.oversea", BTEngine.singleton().getSpMgr().getSettingSp().getVersionCode(), false);
            }else {
                UpdateVersionItem updateVersionItem = engine.getSpMgr().getSettingSp().getUpdateVersionItem();
                if (updateVersionItem != null) {
                    int update = 0;
                    // update is 0 when the stored latest version code is newer than the installed
                    // one, and 1 otherwise.
                    if (updateVersionItem.getLastVersionCode() >
                            BTEngine.singleton().getSpMgr().getSettingSp().getVersionCode()) {
                        update = 0;
                    } else {
                        update = 1;
                    }
                    Map<String, String> param = new HashMap<>();
                    param.put("Update", "" + update);
                }
            }
        }
        createAppDirs();
        CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
        // A value of 0 or less means no first-entry time has been recorded, so it is written only
        // once.
        if (commonSp.getFirstEnterAppTime() <= 0) {
            commonSp.setFirstEnterAppTime(System.currentTimeMillis());
        }
        if (engine.getSpMgr().getLauncherSp().isNeedLauncher() == false) {
            // isLogout turns off the wait, so a logout launch routes at once.
            waitAndProceed(!isLogout);
        } else {
            waitAndProceed(!isLogout);
            // The guide flag is cleared after the hand-off is scheduled, so the next launch skips
            // the guide layout.
            BTEngine.singleton().getSpMgr().getLauncherSp().setNeedLauncher(false);
        }
    }

    /**
     * Keeps the splash on screen for at least 1000 ms after onCreate. For example, if permissions
     * resolve at 300 ms, LAUNCHER_FINISH is sent after 700 ms. After 1000 ms, with no wait
     * requested, or once onDestroy has nulled the handler, it proceeds immediately.
     */
    private void waitAndProceed(boolean wait) {
        long current = System.currentTimeMillis();
        if (current - startTime < 1000 && handler != null && wait) {
            handler.sendEmptyMessageDelayed(LAUNCHER_FINISH, 1000 - (current - startTime));
        } else {
            proceed();
        }
    }

    private void createAppDirs() {
        // Creates a directory named .nomedia inside the cache folder; a .nomedia entry tells
        // Android's media scanner to skip that folder.
        File noMedia = new File(FileConfig.CACHE_DIR + "/.nomedia");
        if (!noMedia.exists()) {
            noMedia.mkdirs();
        }
        // Each directory is created along with any missing parents, and only when it does not
        // exist yet, so repeat launches do little work.
        File filesCache = new File(FileConfig.getFilesCachePath());
        if (!filesCache.exists()) {
            filesCache.mkdirs();
        }
        File capture = new File(FileConfig.getCaptureTempPath());
        if (!capture.exists()) {
            capture.mkdirs();
        }
        File actpath = new File(FileConfig.getUploadActPath());
        if (!actpath.exists()) {
            actpath.mkdirs();
        }
        File mUploadPregnantPath = new File(FileConfig.getUploadPregnantPath());
        if (!mUploadPregnantPath.exists()) {
            mUploadPregnantPath.mkdirs();
        }

        File snspath = new File(FileConfig.getSnsFilePath());
        if (!snspath.exists()) {
            snspath.mkdirs();
        }
        File deletePath = new File(FileConfig.getDeleteFilePath());
        if (!deletePath.exists()) {
            deletePath.mkdirs();
        }
        File pregnentCachePath = new File(FileConfig.getPregnentCachePath());
        if (!pregnentCachePath.exists()) {
            pregnentCachePath.mkdirs();
        }
        File marketAppCachePath = new File(FileConfig.getMarketAppCachePath());
        if (!marketAppCachePath.exists()) {
            marketAppCachePath.mkdirs();
        }
        File litnewsCachePath = new File(FileConfig.getLitNewsCachePath());
        if (!litnewsCachePath.exists()) {
            litnewsCachePath.mkdirs();
        }
        File feedbackCachePath = new File(FileConfig.getFeedbackCachePath());
        if (!feedbackCachePath.exists()) {
            feedbackCachePath.mkdirs();
        }
        File videoPath = new File(FileConfig.getVideoPath());
        if (!videoPath.exists()) {
            videoPath.mkdirs();
        }
        File adPath = new File(FileConfig.getAdBannerCachePath());
        if (!adPath.exists()) {
            adPath.mkdirs();
        }
        File saveFolder = new File(FileConfig.SAVE_DIR);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
        File adPathL = new File(FileConfig.AD_SCREEN_DIR);
        if (!adPathL.exists()) {
            adPathL.mkdirs();
        }
    }

    /**
     * overridePendingTransition follows finish so the fade animations apply to this exit.
     */
    private void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.ad_screen_fadein,
                R.anim.launcher_fade_out);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Only the reply to the list request made in routeToNextScreen is handled. It re-routes
        // with startBaby false so the refresh is not repeated, even if the baby is still unknown.
        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (babyListRequestId != 0 && babyListRequestId == requestId) {
                    hideBTWaittingDialog();
                    routeToNextScreen(false);
                }
            }
        });

        // An SSL failure caused by a wrong device clock shows a tip here.
        registerMessageReceiver("ssl_error_cause_local_time_wrong_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                CommonUI.showTipInfo(Launcher.this, R.string.str_ssl_error_cause_local_time_wrong);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending LAUNCHER_FINISH messages and posted runnables are dropped, and the handler is
        // nulled so waitAndProceed falls back to a direct call.
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(LAUNCHER_FINISH);
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    /**
     * Guards proceed() so that a delayed message and a direct call cannot both route.
     */
    private boolean proceeding = false;

    private void proceed() {
        if (proceeding) {
            return;
        }

        proceeding = true;

        routeToNextScreen(true);
    }

    /**
     * Logged-in non-visitors go to MainTabActivity, logged-in visitors go to PerAccountInfo, and
     * everyone else goes to LoginActivity. The launcher then finishes, except while waiting for
     * the baby list.
     */
    private void routeToNextScreen(boolean startBaby) {
        BTEngine engine = BTEngine.singleton();
        boolean ifLastVisitor = engine.getSpMgr().getUserSp().lastIsVisitor();
        boolean isLogin = engine.isLogin();
        if (isLogin && !ifLastVisitor) {
            long bid = 0;
            // A timeline link needs its baby known locally. If the bid is missing from BabyMgr,
            // the list is refreshed, a waiting dialog is shown and routing resumes from the list
            // reply.
            if (startBaby && fromUrl) {
                String qbb6Url = BTEngine.singleton().getTempMgr().getQbb6Url();
                if (!TextUtils.isEmpty(qbb6Url)){
                    BTUrl url = BTUrl.parser(qbb6Url);
                    if (url != null){
                        if (url.is2Timeline()){
                            try {
                                // A missing or non-numeric bid throws inside the try, so bid stays
                                // 0 and the refresh is skipped.
                                bid = Long.valueOf(url.mParams.get("bid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (bid > 0) {
                    BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                    if (mgr.getBaby(bid) == null) {
                        babyListRequestId = mgr.refreshBabyAndLitClassList();
                        showBTWaittingDialog(false);
                        return;
                    }
                }
            }

            Intent intent = new Intent(this, MainTabActivity.class);
            intent.putExtra("from_url", fromUrl);
            // CLEAR_TOP removes any activities above an existing MainTabActivity instead of
            // stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(fromUrl) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else if(fromPush) {
                // Push extras are only attached when the launch came from a push and not from a
                // link.
                String message = getIntent().getStringExtra(IPush.FCMGrowingDataKey);
                if(!TextUtils.isEmpty(message)) {
                    intent = attachPushExtras(intent, message);
                }
            }
            try {
                startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ifLastVisitor && isLogin) {
            // A logged-in visitor account goes to the account info screen, which receives no
            // extras.
            Intent intent = new Intent(this, PerAccountInfo.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("is_logout", isLogout);
            intent.putExtra("from_url", fromUrl);
            // REORDER_TO_FRONT brings an existing LoginActivity forward for link launches instead
            // of creating another.
            if(fromUrl) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            startActivity(intent);
        }
        // Reached on every route except the early return that waits for the baby list.
        finishWithTransition();
    }


    /**
     * Parses the FCM JSON payload and, for usable messages, adds the push extras to the same
     * Intent object, which is always returned. Unparseable JSON, a missing or non-zero msgType, or
     * a missing type leave it unchanged.
     */
    private Intent attachPushExtras(Intent intent, String message) {
        try {
            Gson gson = GsonUtil.createGson();
            PushMessageData pushMessageData;
            try {
                pushMessageData = gson.fromJson(message, PushMessageData.class);
            }catch (Exception e) {
                pushMessageData = null;
                e.printStackTrace();
            }
            if(pushMessageData == null)
                return intent;

            if(pushMessageData.getMsgType() == null)
                return intent;
            // Only msgType 0 is turned into extras; any other value is passed through untouched.
            if(pushMessageData.getMsgType() != 0)
                return intent;

            if(pushMessageData.getType() == null)
                return intent;

            int type = pushMessageData.getType();
            // action, gid and groupType default to 0 when absent, so only type is required.
            int action = 0;
            if(pushMessageData.getAction() != null) {
                action = pushMessageData.getAction();
            }
            long gid = 0;
            if(pushMessageData.getGid() != null) {
                gid = pushMessageData.getGid();
            }
            int groupType = 0;
            if(pushMessageData.getGroupType() != null) {
                groupType = pushMessageData.getGroupType();
            }
            // The fixed "FCM" channel and the fromnotification flag mark this main-tab Intent as
            // opened from a notification.
            intent.putExtra("type", type);
            intent.putExtra("action_type", action);
            intent.putExtra("push_channel", "FCM");
            intent.putExtra("msg_group_id", gid);
            intent.putExtra("msg_group_type", groupType);
            intent.putExtra("fromnotification", true);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }
}

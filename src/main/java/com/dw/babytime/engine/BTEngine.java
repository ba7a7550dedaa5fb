/*
 * Builds and holds every manager of the app and talks to the server for authentication, device
 * info and remind settings. The static initializer loads the native libraries and singleton()
 * creates the instance, but init(Context) must run before any getter returns a usable manager,
 * since creation alone leaves every manager field null. SpMgr and CloudCommand are set up first in
 * init. doAuth, updateDeviceInfo and the remind config calls then send requests through
 * CloudCommand, and their listeners write results back into those preferences and into UserMgr.
 * deleteAllDB and deleteDBAfterLanguageSwitch clear cached data across managers and DAOs.
 */
package com.dw.babytime.engine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.babytime.MyApplication;
import com.dw.babytime.engine.dao.AdBannerDao;
import com.dw.babytime.engine.dao.DatabaseHelper;
import com.dw.babytime.engine.dao.HistoryDao;
import com.dw.babytime.engine.dao.IdeaQuestionDao;
import com.dw.babytime.engine.dao.IdeaQuestionDetailDao;
import com.dw.babytime.engine.dao.IdeaUserDao;
import com.dw.babytime.engine.dao.QuoraQuestionDao;
import com.dw.babytime.engine.dao.QuoraQuestionDetailDao;
import com.dw.babytime.engine.dao.QuoraUserDao;
import com.dw.babytime.engine.dao.RefreshTimeDao;
import com.dw.babytime.engine.dao.UserMsgGroupDao;
import com.dw.babytime.engine.dao.WebViewScrollCacheDao;
import com.dw.babytime.permission.PermissionTool;
import com.dw.babytime.service.ScreenService;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.BTDeviceInfoUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.auth.AuthRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.remind.UserRemindConfigRes;
import com.dw.btime.module.qbb_fun.QbbFunModule;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.uiframe.BTListenerMgr;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BTEngine {
    private Config config;

    private UserMgr userMgr;
    private BabyMgr babyMgr;
    private MsgMgr msgMgr;
    private CommonMgr commonMgr;
    private PushMgr pushMgr;
    private ActivityMgr activityMgr;
    private GrowthMgr growthMgr;
    private PregnantMgr pregnantMgr;

    private NotifyMgr notifyMgr;
    private AgencySNS agencySNS;
    private IDeaMgr ideaMgr;
    private QuoraMgr quoraMgr;

    private SpMgr spMgr;

    private BroadcastMgr broadcastMgr;

    private CloudCommand cloudCommand;
    private Context context;
    /**
     * Set true only through setAuthDone, which the successful auth response calls. isAuth checks
     * the stored token instead, so a token kept from an earlier run makes isAuth true while this
     * flag is still false.
     */
    private boolean authDone = false;
    /**
     * Id of the auth request in flight, 0 when there is none. doAuth returns it instead of sending
     * a second request, and the response listener resets it to 0.
     */
    private int authRequestId = 0;

    private TempMgr tempMgr;

    private DatabaseHelper databaseHelper;

    private LanguageMgr languageMgr;

    /**
     * Integer tags for kinds of stored history. The values 0 to 13 are each distinct, so a new
     * kind needs an unused number.
     */
    public static final class HistoryType {
        public static final int FIRSTTIME = 0;

        public static final int TREASURY_SEARCH = 1;
        public static final int MALL_SEARCH = 2;
        public static final int PARENT_SEARCH = 3;
        public static final int PARENT_SEARCH_HINT = 4;
        public static final int SEARCH_ARTICLE_HINT = 5;
        public static final int SEARCH_RECIPE_HINT = 6;
        public static final int COMMUNITY_SEARCH = 7;
        public static final int SEARCH_FOOD_HINT = 8;
        public static final int ACTIVITY_SEARCH = 9;


        public static final int TREASURY_SEARCH_ARTICLE = 10;
        public static final int TREASURY_SEARCH_RECIPE = 11;
        public static final int TREASURY_SEARCH_FOOD = 12;
        public static final int LIT_ACTIVITY_SEARCH = 13;

    }

    static {
        // Runs once at class initialization, before any native method of this class can be called.
        // On API levels below 18, two extra libraries are loaded before "btime". native_init comes
        // last because a native method resolves only once the library defining it is loaded.
        if (Build.VERSION.SDK_INT < 18) {
            System.loadLibrary("btplatform");
            System.loadLibrary("tffundamental");
        }
        System.loadLibrary("btime");
        QbbFunModule.loadSo();
        native_init();
    }


    private static BTEngine sSingleton = null;

    /**
     * Creates the instance lazily on first call. Creation does not run init, so init(Context) has
     * to be called once before the managers are used.
     */
    public static BTEngine singleton() {
        if (sSingleton == null) {
            sSingleton = new BTEngine();
        }
        return sSingleton;
    }

    /**
     * Requires that singleton() was called before, since sSingleton is dereferenced. After it is
     * cleared, the next singleton() builds a new engine that again needs init.
     */
    public static void releaseSingletion() {
        sSingleton.uninit();
        sSingleton = null;
    }

    /**
     * Order matters: SpMgr is set up before native_setHost because the host is read from its
     * launcher preferences. CloudCommand and BroadcastMgr are ready before any manager's init
     * runs. NotifyMgr and AgencySNS take the context in their constructors, while TempMgr and
     * LanguageMgr get none.
     */
    public void init(Context context) throws IllegalArgumentException {
        this.context = context;

        config = new Config();

        spMgr = new SpMgr();
        spMgr.initContext(context);

        // Hands the host stored in launcher preferences to the native library.
        native_setHost(spMgr.getLauncherSp().getHost(true));

        databaseHelper = new DatabaseHelper(context);

        cloudCommand = new CloudCommand(null);
        cloudCommand.init(context);
        broadcastMgr = new BroadcastMgr();
        broadcastMgr.initContext(context);

        userMgr = new UserMgr();
        userMgr.init(context);

        babyMgr = new BabyMgr();
        babyMgr.init(context);

        msgMgr = new MsgMgr();
        msgMgr.init(context);

        commonMgr = new CommonMgr();
        commonMgr.init(context);

        pushMgr = new PushMgr();
        pushMgr.init(context);

        activityMgr = new ActivityMgr(context);
        activityMgr.init(context);

        growthMgr = new GrowthMgr();
        growthMgr.init(context);

        notifyMgr = new NotifyMgr(context);
        agencySNS = new AgencySNS(context);

        ideaMgr = new IDeaMgr();
        ideaMgr.init(context);

        quoraMgr = new QuoraMgr();
        quoraMgr.init(context);

        pregnantMgr = new PregnantMgr();
        pregnantMgr.init(context);

        tempMgr = new TempMgr();
        languageMgr = new LanguageMgr();

        // Called only so that the farm manager's instance is created during init.
        FarmMgr.getInstance();
    }

    /**
     * Only the user manager is torn down and cleared, together with agencySNS. The other managers
     * keep their references.
     */
    public void uninit() {
        userMgr.uninit();
        userMgr = null;
        agencySNS = null;
    }

    public SpMgr getSpMgr() {
        return spMgr;
    }

    public BroadcastMgr getBroadcastMgr() {
        return broadcastMgr;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public ActivityMgr getActivityMgr() {
        return activityMgr;
    }

    public UserMgr getUserMgr() {
        return userMgr;
    }

    public BabyMgr getBabyMgr() {
        return babyMgr;
    }

    public MsgMgr getMsgMgr() {
        return msgMgr;
    }

    public NotifyMgr getNotifyMgr() {
        return notifyMgr;
    }

    public CommonMgr getCommonMgr() {
        return commonMgr;
    }

    public CloudCommand getCloudCommand() {
        return cloudCommand;
    }

    public boolean isLogin() {
        return userMgr.isLogin();
    }

    public Config getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public AgencySNS getAgencySNS() {
        return agencySNS;
    }

    public IDeaMgr getIdeaMgr () {
        return ideaMgr;
    }

    public QuoraMgr getQuoraMgr () {
        return quoraMgr;
    }

    public PushMgr getPushMgr() {
        return pushMgr;
    }

    public PregnantMgr getPregnantMgr() {
        return pregnantMgr;
    }

    public GrowthMgr getGrowthMgr() {
        return growthMgr;
    }

    /**
     * The looper lives in the static BTListenerMgr.mBTMessageLooper field, so it is shared beyond
     * this engine and survives releaseSingletion. It is built on MyApplication.mHandler the first
     * time it is requested.
     */
    public BTMessageLooper getMessageLooper () {
        if (BTListenerMgr.mBTMessageLooper == null) {
            BTListenerMgr.mBTMessageLooper = new BTMessageLooper (MyApplication.mHandler);
        }
        return BTListenerMgr.mBTMessageLooper;
    }

    public TempMgr getTempMgr(){return tempMgr;}

    public LanguageMgr getLanguageMgr() {return languageMgr;}

    /**
     * True whenever a non-empty token is stored, even one from a previous run. isAuthDone instead
     * reports the separate flag set by a successful auth response.
     */
    public boolean isAuth() {
        if (TextUtils.isEmpty(getSpMgr().getLauncherSp().getTokenNew()))
            return false;
        return true;
    }

    public void setAuthDone(boolean authDone) {
        this.authDone = authDone;
    }

    public boolean isAuthDone() {
        return authDone;
    }

    public void resetAuthDone() {
        authDone = false;
    }

    /**
     * Returns the pending id if a request is in flight. Returns 0 when READ_PHONE_STATE is not
     * granted, which is checked on the engine's context rather than act. Otherwise it returns the
     * id of a new POST to /auth. Device id, IMEI and MAC address go in as parameters only when
     * non-empty, and device info built from act is the body.
     */
    public int doAuth(final Context act) {
        if (authRequestId != 0) {
            return authRequestId;
        }
        if (!PermissionTool.checkPermission(this.context, Manifest.permission.READ_PHONE_STATE)) {
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int errCode, Object responseObject) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseObject, Bundle bundle) {
                // On errCode 0 with a body, the token and any returned user are stored and
                // authDone is set. The file config, client config refresh and app-resume report
                // run for every errCode 0 response, even when the body is null.
                if (errCode == 0) {
                    AuthRes res = (AuthRes) responseObject;
                    if (res != null) {
                        setAuthDone(true);
                        String token = res.getToken();
                        getSpMgr().getLauncherSp().setTokenNew(token);
                        if (null != res.getUserData()) {
                            getUserMgr().setUser(res.getUserData());
                        }
                        getSpMgr().getSettingSp().setOSReleaseVersion(Build.VERSION.RELEASE);
                    }
                    ImageUrlUtil.getFileConfig();
                    BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                    BTEngine.singleton().getCommonMgr().reportAppResume(BTDeviceInfoUtils.getDeviceInfo(act));
                }
                // Reset on success and failure alike, so a later doAuth can send a new request.
                // Without this reset, every later call would return the stale id.
                authRequestId = 0;
            }

        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        String uid = BTDeviceInfoUtils.getUniqueDeviceId(context);
        if (!TextUtils.isEmpty(uid)) {
            params.put("device", uid);
        }
        String imei = BTDeviceInfoUtils.getIMEI(context);
        if (!TextUtils.isEmpty(imei)) {
            params.put("imeiCode", imei);
        }
        String macAddress = BTDeviceInfoUtils.getMacAddressNew(context);
        BTLog.d("BTEngine", "macAddr = " + macAddress);
        if (!TextUtils.isEmpty(macAddress)) {
            params.put("macAddress", macAddress);
        }
        authRequestId = this.cloudCommand.runPostHttps("/auth", params, BTDeviceInfoUtils.getDeviceInfo(act), AuthRes.class, listener);
        return authRequestId;
    }

    /**
     * Returns -1 for null info without sending anything, else the request id. Success is recorded
     * in onResponse, which saves the current OS release and a completed flag to SettingSp;
     * afterResponse does nothing.
     */
    public int updateDeviceInfo(DeviceInfo info) {
        if (info == null) {
            return -1;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int errCode, Object responseObject) {
                if (errCode == 0) {
                    getSpMgr().getSettingSp().setOSReleaseVersion(Build.VERSION.RELEASE);
                    getSpMgr().getSettingSp().setCompleteDeviceInfo(true);
                }
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseObject, Bundle bundle) {
            }

        };

        return this.cloudCommand.runPostHttps("/device/updateInfo", null, info, CommonRes.class, listener);
    }

    /**
     * The config is the POST body and the parameter map is empty. Whatever the result, the
     * set-state flag mirrors errCode == 0 and a remind-changed broadcast goes out, so listeners
     * also hear about failures.
     */
    public int setUserRemindConfig(UserRemindConfig config) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int errCode, Object responseObject) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseObject,
                                      Bundle bundle) {
                SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
                if (errCode == 0) {
                    settingSp.setUserConfigSetState(true);
                } else {
                    settingSp.setUserConfigSetState(false);
                }
                Utils.sendUserRemindChangedAction();
            }

        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        return this.cloudCommand.runPostHttps("/remind/user/config/set", params, config,
                CommonRes.class, listener);
    }

    public int getUserRemindConfig(boolean forceRefresh) {
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        // without forcing, skip the request if the config was fetched within the last 7 days
        if (!forceRefresh) {
            long curTime = System.currentTimeMillis();
            long lastTime = settingSp.getUserConfigTime();
            // Integer division rounds down to whole days. A fetch 7 days and 23 hours ago gives 7
            // and is skipped, while 8 full days gives 8 and the request runs. A stored time of 0
            // gives the days since 1970, so the request runs, and a stored time later than now
            // gives a negative value, so it is skipped. Skipping returns -1.
            long dur = (curTime - lastTime) / 1000 / 60 / 60 / 24;
            if (dur <= 7)
                return -1;
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int errCode, Object responseObject) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseObject,
                                      Bundle bundle) {
                // Only a successful response updates the fetch time, so after a failure the next
                // non-forced call retries. The config is saved only when the response's UID
                // matches the logged-in user, and a null config is replaced by a new default
                // object. The changed broadcast still goes out on success when the UIDs differ.
                if (errCode == 0) {
                    SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
                    long curTime = System.currentTimeMillis();
                    settingSp.setUserConfigGetTime(curTime);
                    UserRemindConfigRes res = (UserRemindConfigRes)responseObject;
                    if (res != null && res.getUID() != null) {
                        long uid = res.getUID();
                        if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                            UserRemindConfig cfg = res.getConfig();
                            if (cfg == null)
                                cfg = new UserRemindConfig();
                            settingSp.setUserRemindConfig(cfg);
                        }
                    }

                    Utils.sendUserRemindChangedAction();
                }
            }

        };

        return this.cloudCommand.runGetHttps("/remind/user/config/get", null,
                UserRemindConfigRes.class, listener, null);
    }

    public void switchNetworkType() {
    }

    /**
     * Before init the context is null and nothing happens, not even the flag change. Otherwise
     * needUpload is set true before ScreenService is started, and an exception from startService
     * is printed and swallowed.
     */
    public void startForegroundService(AtomicBoolean needUpload) {
        if (context != null) {
            if (needUpload != null) {
                needUpload.set(true);
            }
            Intent service = new Intent(context, ScreenService.class);
            try {
                context.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * needUpload is cleared first. The service is then stopped only if ScreenService.noUpload()
     * returns true, and an exception from stopService is ignored without logging.
     */
    public void stopForegroundService(AtomicBoolean needUpload) {
        if (context != null) {
            if (needUpload != null) {
                needUpload.set(false);
            }
            if (ScreenService.noUpload()) {
                Intent service = new Intent(context, ScreenService.class);
                try {
                    context.stopService(service);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Wipes the managers' data and the listed DAO tables, but message groups are only pruned
     * through deleteUnUsedMsgGroups. Re-enabling the quora tab request afterwards lets the emptied
     * tab info be fetched again.
     */
    public void deleteAllDB() {
        babyMgr.deleteAll();
        msgMgr.deleteAll();
        growthMgr.deleteAll();
        activityMgr.deleteAll();
        commonMgr.deleteAll();
        pregnantMgr.deleteAll();

        RefreshTimeDao.Instance().deleteAll();
        HistoryDao.Instance().deleteAll();
        WebViewScrollCacheDao.Instance().deleteAll();
        AdBannerDao.Instance().deleteAll();
        UserMsgGroupDao.Instance().deleteUnUsedMsgGroups();

        IdeaQuestionDao.Instance().deleteAll();
        IdeaUserDao.Instance().deleteAll();
        IdeaQuestionDetailDao.Instance().deleteAll();


        QuoraQuestionDao.Instance().deleteAll();
        QuoraUserDao.Instance().deleteAll();
        QuoraQuestionDetailDao.Instance().deleteAll();
        BTEngine.singleton().getQuoraMgr().setCanRequestTabInfo(true);
    }

    /**
     * Same as deleteAllDB except that activity data, refresh times, history, web view scroll
     * positions and ad banners are kept.
     */
    public void deleteDBAfterLanguageSwitch() {
        babyMgr.deleteAll();
        msgMgr.deleteAll();
        growthMgr.deleteAll();
        commonMgr.deleteAll();
        pregnantMgr.deleteAll();

        UserMsgGroupDao.Instance().deleteUnUsedMsgGroups();

        IdeaQuestionDao.Instance().deleteAll();
        IdeaUserDao.Instance().deleteAll();
        IdeaQuestionDetailDao.Instance().deleteAll();

        QuoraQuestionDao.Instance().deleteAll();
        QuoraUserDao.Instance().deleteAll();
        QuoraQuestionDetailDao.Instance().deleteAll();
        BTEngine.singleton().getQuoraMgr().setCanRequestTabInfo(true);
    }

    /**
     * Implemented in the libraries loaded by the static block, which always finishes before any of
     * these can be invoked.
     */
    public static final native void native_init();

    public final native void native_setHost(String host);

    public final native String native_getDesEncryptKey();

    public final native String native_getSign(String data);

    public final native String native_getSignedUrl(String url);

    /**
     * Uses the context stored by init, so it passes null if called before init.
     */
    public int getChannel() {
        return BTDeviceInfoUtils.getChannel(context);
    }

}

/*
 * Registers this device's Firebase Cloud Messaging token with the server and turns server push
 * off. The token comes from the CommonSp cache or, when none is cached, from an asynchronous
 * FirebaseInstanceId request. boundFCMPushServiceSync caches a new token and, for a logged-in
 * user, hands it to openCloudFCMService, which posts it to /push/on/fcm through mRPCClient. Posts
 * are throttled to one per 12 hours unless the log flag is set, and the time of each successful
 * post is stored back in CommonSp.
 */
package com.dw.babytime.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.babytime.sp.CommonSp;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.BaseMgr;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PushMgr extends BaseMgr {
    private Context context;
    /**
     * A weak reference, so keeping the activity here does not stop it from being garbage
     * collected.
     */
    private WeakReference<Activity> activityRef;

    public PushMgr() {
        super("RPC-PushMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 打开FCM推送服务
     */
    public void openPushService(final boolean show, final boolean log) {
        openFCMService(log);
    }

    /**
     * With a cached token this goes straight to openCloudFCMService; otherwise it asks Firebase
     * for the instance id and continues in the completion callback. A failed task or empty token
     * ends silently with nothing cached, so the next call asks Firebase again.
     */
    public void openFCMService(final boolean log) {
        final CommonSp spCommon = BTEngine.singleton().getSpMgr().getCommonSp();
        try {
            String token = spCommon.getFCMToken();
            if (!TextUtils.isEmpty(token)) {
                openCloudFCMService(token, log);
                return;
            }
            // Asynchronous: this method returns before the token arrives, and the callback later
            // caches and posts it.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new Instance ID token
                            InstanceIdResult result = task.getResult();
                            String token = "";
                            if (result != null) {
                                token = result.getToken();
                            }
                            if (!TextUtils.isEmpty(token)) {
                                boundFCMPushServiceSync(token, log);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定FCM推送服务
     */
    public void boundFCMPushService(final String fcmToken) {
        boundFCMPushServiceSync(fcmToken, true);
    }

    /**
     * Caches any non-empty token first, so a token received while logged out is still kept for a
     * later openFCMService call; the server post happens only for a logged-in user.
     */
    public void boundFCMPushServiceSync(final String fcmToken, final boolean log) {
        final CommonSp spCommon = BTEngine.singleton().getSpMgr().getCommonSp();
        try {
            if (TextUtils.isEmpty(fcmToken)) {
                return;
            }
            spCommon.setFCMToken(fcmToken);
            if (isUserLoggedIn()) {
                openCloudFCMService(fcmToken, log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 绑定FCM推送
     *
     * @param fcmToken FCM token
     */
    public int openCloudFCMService(final String fcmToken, final boolean log) {
        // Returns 0 without a request when the user is logged out or the call is throttled;
        // otherwise returns whatever runPostHttps returns.
        if (!isUserLoggedIn()) {
            return 0;
        }

        // 检查距离上一次同步是否已经大于12个小时
        if (!log) {
            long time = BTEngine.singleton().getSpMgr().getCommonSp().getLastSyncFCMTokenTime();
            if (System.currentTimeMillis() - time < 12 * 60 * 60 * 1000) {
                return 0;
            }
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int method, int result, Object data, Bundle args) {

            }

            @Override
            public void onResponse(int method, int result, Object data) {
                // Only result 0 records the sync time, so a failed post keeps the old time and the
                // next unthrottled call tries again.
                if (result == 0) {
                    BTEngine.singleton().getSpMgr().getCommonSp().setLastSyncFCMTokenTime(System.currentTimeMillis());
                }
            }

        };
        final HashMap<String, Object> userParams = new HashMap<String, Object>();
        userParams.put("deviceToken", fcmToken);

        return mRPCClient.runPostHttps("/push/on/fcm", userParams, null, CommonRes.class, listener);

    }


    /**
     * Posts to /push/off with no parameters and ignores the response; neither the cached token nor
     * the sync time is cleared.
     */
    public int closeCloudPushService() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void afterResponse(int method, int result, Object data, Bundle args) {

            }

            @Override
            public void onResponse(int method, int result, Object data) {

            }

        };

        return mRPCClient.runPostHttps("/push/off", null, null, CommonRes.class, listener);

    }


    private boolean isUserLoggedIn() {
        return BTEngine.singleton().getUserMgr().isLogin();
    }

}

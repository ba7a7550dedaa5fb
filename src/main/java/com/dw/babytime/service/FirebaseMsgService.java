/*
 * Receives Firebase Cloud Messaging pushes and turns a data payload into a local notification. The
 * payload's JSON string, read from the IPush.FCMGrowingDataKey entry, is parsed into
 * PushMessageData and dropped unless its uid matches the user manager's UID, its msgType is
 * TYPE_NOTIFICATION and its type is set. A kept message makes the engine refresh message groups
 * and then show the notification. When Firebase issues a new token, it is handed to the push
 * manager only if it differs from the token held in the common shared preferences.
 */
package com.dw.babytime.service;

import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.push.IPush;
import com.dw.btime.dto.push.PushMessageData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class FirebaseMsgService extends FirebaseMessagingService {
    private static final String FCM_TAG = "FCM";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            BTLog.d(FCM_TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            if (data != null) {
                String growingData = data.get(IPush.FCMGrowingDataKey);
                // The outer catch stops any failure from the engine or notification calls from
                // escaping the messaging callback.
                try {
                    if (TextUtils.isEmpty(growingData)) {
                        return;
                    }
                    Gson gson = GsonUtil.createGson();
                    PushMessageData pushData = null;
                    try {
                        // A malformed JSON string leaves pushData null, so the check below returns
                        // quietly.
                        pushData = gson.fromJson(growingData,
                                PushMessageData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each required field is checked for null before it is unboxed, because
                    // unboxing a null would throw.
                    if (pushData == null || pushData.getUid() == null) return;

                    if (pushData.getUid() != BTEngine.singleton().getUserMgr().getUID())
                        return;
                    if (pushData.getMsgType() == null)
                        return;
                    if (pushData.getMsgType() != PushMessageData.TYPE_NOTIFICATION)
                        return;
                    if (pushData.getType() == null)
                        return;
                    int type = pushData.getType();
                    // Optional numeric fields fall back to 0; for example, a missing soundId
                    // becomes 0, so soundId > 0 is false and the notification plays no sound.
                    int action = pushData.getAction() == null ? 0 : pushData.getAction();
                    int soundId = pushData.getSoundId() == null ? 0 : pushData.getSoundId();
                    int lightId = pushData.getLightId() == null ? 0 : pushData.getLightId();
                    int vibrateId = pushData.getVibrateId() == null ? 0 : pushData.getVibrateId();
                    long groupId = pushData.getGid() == null ? 0 : pushData.getGid();
                    int groupType = pushData.getGroupType() == null ? 0 : pushData.getGroupType();
                    int unreadNotifi = pushData.getUnreadNotifi() == null ? 0 : pushData.getUnreadNotifi();
                    // Text sent by the server is shown as it is; without text, a message is built
                    // locally from the type.
                    if (!TextUtils.isEmpty(pushData.getMsgText())) {
                        BTEngine.singleton().getMsgMgr().requestMsgGroup(false);
                        BTEngine.singleton().getNotifyMgr().showNotification(getApplicationContext(),
                                type,
                                pushData.getMsgText(),
                                soundId > 0,
                                vibrateId > 0,
                                lightId > 0,
                                action, "FCM", pushData.getLogTrackInfo(), groupType, groupId);
                    } else {
                        String message = null;
                        // Only PUSH_TYPE_MSG with a positive unread count builds text, such as the
                        // unread count 3 formatted into str_notification_only; any other case
                        // leaves message null and nothing is shown.
                        switch (type) {
                            case IPush.PUSH_TYPE_MSG:
                                if (unreadNotifi > 0) {
                                    message = getResources().getString(R.string.str_notification_only, unreadNotifi);
                                }
                                break;
                        }

                        if (message != null) {
                            // Message groups are requested before the notification appears, the
                            // same order as the branch above.
                            BTEngine.singleton().getMsgMgr().requestMsgGroup(false);
                            BTEngine.singleton().getNotifyMgr().showNotification(getApplicationContext(),
                                    type,
                                    message,
                                    soundId > 0,
                                    vibrateId > 0,
                                    lightId > 0,
                                    action,
                                    "FCM",
                                    pushData.getLogTrackInfo(),
                                    groupType,
                                    groupId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The notification payload is read but not acted on; the data payload above is handled
        // independently of it.
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            //暂时不用处理,如要，保持上面消息处理逻辑.
        }
    }

    @Override
    public void onNewToken(String token) {
        BTLog.d(FCM_TAG, "FCM Refreshed token: " + token);
        bindFcmToken(token);
    }

    private void bindFcmToken(String fcmToken) {
        // An empty token is ignored, so nothing is bound.
        if (TextUtils.isEmpty(fcmToken)) return;
        // Binding is skipped when the token equals the stored one, which avoids rebinding on
        // repeated delivery of the same token.
        if (!fcmToken.equals(BTEngine.singleton().getSpMgr().getCommonSp().getFCMToken())) {
            BTEngine.singleton().getPushMgr().boundFCMPushService(fcmToken);
        }
    }
}

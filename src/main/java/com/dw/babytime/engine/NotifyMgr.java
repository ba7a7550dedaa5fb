/*
 * Builds and posts the app's status-bar notifications and registers its two notification channels.
 * On Android O and later, construction creates a normal channel with vibration and lights and a
 * music channel with no sound, vibration or lights. Every show method first reads the message
 * switch from SettingSp and returns early when it is off. Each show method wraps an intent in a
 * PendingIntent and posts with the package name as tag and a caller-supplied id, so a later post
 * with the same id replaces the earlier one. Sound, vibration and lights set on the builder take
 * effect below O; on O and later the channel's settings govern, and the cancelAll overloads remove
 * posts by id.
 */
package com.dw.babytime.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dw.babytime.R;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.push.IPush;

public class NotifyMgr {
    public static final int BBMUSIC_NOTIFY_ID = 65450;
    public static final int BAODOU_CHECK_IN_ID = 43707;

    /**
     * Channel ids registered by the constructor; every builder in this class posts on the normal
     * channel, while the music channel is created with no sound, vibration or lights.
     */
    public static final String NORMAL_NOTIFICATION_CHANNEL = "normal_notification";
    public static final String MUSIC_NOTIFICATION_CHANNEL = "music_notification";


    /**
     * Opens the system settings page for one channel of this app; below Android O, where channels
     * do not exist, the call does nothing at all.
     */
    public static void jumpToNotificationChannelSetting(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            context.startActivity(intent);
        }
    }

    /**
     * On Android O and later, registers both channels through the application context's
     * NotificationManager; below O, or when the manager is null, nothing is registered and only
     * builder settings apply. Each new instance repeats the registration, and Android keeps an
     * existing channel's behavior and updates only its name and description.
     */
    public NotifyMgr(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager nm = context.getApplicationContext().getSystemService(NotificationManager.class);
            if (nm != null) {
                CharSequence name;
                String description;
                Resources res = context.getResources();
                // Names and descriptions come from string resources, so they follow the device
                // language; on an already existing channel these two fields are the only ones
                // Android updates.
                name = res.getString(R.string.channel_normal_name);
                description = res.getString(R.string.channel_normal_description);
                NotificationChannel channel = new NotificationChannel(NORMAL_NOTIFICATION_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableVibration(true);
                // Android reads the pattern as alternating off and on durations in milliseconds:
                // wait 200 ms, vibrate 300 ms, then pause 200 ms.
                channel.setVibrationPattern(new long[]{200, 300, 200});
                channel.enableLights(true);
                nm.createNotificationChannel(channel);

                name = res.getString(R.string.channel_music_name);
                description = res.getString(R.string.channel_music_description);
                // Same importance as the normal channel, but setSound(null, null) below removes
                // the sound, so posts on this channel make no noise along with having no vibration
                // or lights.
                channel = new NotificationChannel(MUSIC_NOTIFICATION_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setSound(null, null);
                nm.createNotificationChannel(channel);
            }

        }
    }
    /**
     * Returns the launcher icon below O and the separate notification icon from O on; every
     * builder in this class takes its small icon from here.
     */
    private int getNotificationIcon() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return R.drawable.ic_launcher;
        }
        return R.drawable.ic_notification;
    }
    /**
     * Shared poster for showNotification and showQbb6urlNotification: it builds a high-priority,
     * auto-cancel post titled with the app name, sets the default notification ringtone as its
     * sound, and posts it under the package-name tag. The id here is the message type those
     * callers pass, so a new message of one type replaces the shown post of that type. Priority
     * and sound on the builder act only below O; on O and later the normal channel decides.
     */
    private void sendNotification(Context context, int unotifyId, String alert,
                                  boolean audio, boolean vibrate, boolean flash, PendingIntent pendingIntent) {
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        boolean audioOn = settingSp.isNotifyAudioOn(); // 提示声音
        boolean vibrateOn = settingSp.isNotifyVibrateOn(); // 震动提示
        int smallIcon = getNotificationIcon();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NORMAL_NOTIFICATION_CHANNEL);
        notificationBuilder
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIcon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(alert);
        // Resolves the system's default notification ringtone; the setSound call below applies it
        // to the post on devices below O.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setAutoCancel(true); // 点击后，立刻从通知栏中移除
        notificationBuilder.setSound(defaultSoundUri); // 提示声音
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null; then the post is dropped without any error reaching
        // the caller.
        if (notificationManager != null) {
            notificationManager.notify(getAppPackageName(context), unotifyId, notificationBuilder.build());
        }
    }

    /**
     * 显示消息通知
     *
     * @param type           消息类型
     * @param text           提示文字
     * @param audio          声音
     * @param vibrate        震动
     * @param flash          闪烁
     * @param actionType     action_type
     * @param msgString      推送渠道
     * @param logTrackInfo   logTrackInfo
     * @param msg_group_type 消息分组类型
     * @param msg_group_id   消息分组id
     */
    public void showNotification(Context context, int type, String text,
                                 boolean audio, boolean vibrate, boolean flash, int actionType, String msgString, String logTrackInfo, int msg_group_type, long msg_group_id) {
        // The whole body sits in a try block, so any exception while building or posting is
        // printed and swallowed and the caller learns nothing of it.
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            // The global message switch; when it is off nothing is posted and nothing already
            // shown is cancelled.
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;
            // The extras carry type, action type, push channel, track info and the group fields to
            // MainTabActivity, with fromnotification set to true.
            Intent intent = new Intent(context,
                    MainTabActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("action_type", actionType);
            intent.putExtra("push_channel", msgString);
            intent.putExtra("push_logtrackinfo", logTrackInfo);
            // 跳转到主界面，并删除其他界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("msg_group_id", msg_group_id);
            intent.putExtra("msg_group_type", msg_group_type);
            intent.putExtra("fromnotification", true);
            // PendingIntents are matched by action, data, type, component and categories but not
            // by extras, so with request code 0 and FLAG_UPDATE_CURRENT a second post would
            // overwrite the extras held by the first one's PendingIntent. Setting the action to
            // the current time in milliseconds keeps each intent distinct; two posts within the
            // same millisecond would still share one.
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            PendingIntent i = PendingIntent
                    .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            sendNotification(context, type, text, audio, vibrate, flash,
                    i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示qbb6url通知
     *
     * @param type           消息类型
     * @param text           提示文字
     * @param qbb6url        跳转的qbb6url
     * @param audio          声音
     * @param vibrate        震动
     * @param flash          闪烁
     * @param actionType     action_type
     * @param msgString      推送渠道
     * @param logTrackInfo   logTrackInfo
     * @param msg_group_type 消息分组类型
     * @param msg_group_id   消息分组id
     */
    public void showQbb6urlNotification(Context context, int type, String text, String qbb6url,
                                        boolean audio, boolean vibrate, boolean flash, int actionType, String msgString, String logTrackInfo, int msg_group_type, long msg_group_id) {
        // Same flow as showNotification, including the message switch, the swallowed exceptions
        // and the message type as post id.
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;
            Intent intent = new Intent(context,
                    MainTabActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("action_type", actionType);
            intent.putExtra("push_channel", msgString);
            intent.putExtra("push_logtrackinfo", logTrackInfo);
            // The only difference from showNotification: qbb6url travels under the
            // notification_qbb6url key.
            intent.putExtra("notification_qbb6url", qbb6url);
            // 跳转到主界面，并删除其他界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("msg_group_id", msg_group_id);
            intent.putExtra("msg_group_type", msg_group_type);
            intent.putExtra("fromnotification", true);
            // Time-based action for the same reason as in showNotification: with request code 0,
            // it alone keeps this post's extras apart from earlier ones.
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            PendingIntent i = PendingIntent
                    .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            sendNotification(context, type, text, audio, vibrate, flash,
                    i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示要闻的消息通知
     *
     * @param text           提示文字
     * @param audio          声音
     * @param vibrate        震动
     * @param flash          闪烁
     * @param actionType     action_type
     * @param msgString      推送渠道
     * @param logTrackInfo   logTrackInfo
     * @param msg_group_type 消息分组类型
     * @param msg_group_id   消息分组id
     */
    public void showNewsNotification(Context context, int notifyId, String text,
                                     boolean audio, boolean vibrate, boolean flash, int actionType, String msgString, String logTrackInfo, int msg_group_type, long msg_group_id) {
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;

            boolean audioOn = settingSp.isNotifyAudioOn(); // 提示声音
            boolean vibrateOn = settingSp.isNotifyVibrateOn(); // 震动提示
            int smallIcon = getNotificationIcon();

            // Builds the post itself rather than going through sendNotification, so it sets no
            // high priority and no explicit sound URI and uses the defaults bit mask instead.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NORMAL_NOTIFICATION_CHANNEL);
            notificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);
            // defaults is a bit mask of Notification.DEFAULT_* flags. Sound and vibration each
            // need both the user setting and the caller's flag, and both are dropped during the
            // no-disturb period; lights follow flash alone. Example: vibrateOn and vibrate true,
            // audio false, flash true, outside the period gives DEFAULT_VIBRATE (2) |
            // DEFAULT_LIGHTS (4) = 6.
            int defaults = 0;
            if (vibrateOn && vibrate && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_VIBRATE; // 设置是否震动
            if (audioOn && audio && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_SOUND; // 提示声音
            if (flash)
                defaults |= Notification.DEFAULT_LIGHTS; // 指示灯闪烁
            Intent intent = new Intent(context, MainTabActivity.class);
            // 跳转到主界面，并删除其他界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("msg_group_id", msg_group_id);
            intent.putExtra("msg_group_type", msg_group_type);
            intent.putExtra("fromnotification", true);
            // im_from_share_need_refresh is set to true only by this method.
            intent.putExtra("im_from_share_need_refresh", true);

            // As in showNotification, one value serves as both the post id and the type extra.
            intent.putExtra("type", notifyId);
            intent.putExtra("action_type", actionType);
            intent.putExtra("push_channel", msgString);
            intent.putExtra("push_logtrackinfo", logTrackInfo);
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent i = PendingIntent
                    .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The defaults mask affects the post only below O; on O and later the normal channel's
            // vibration and lights apply instead.
            notificationBuilder.setDefaults(defaults); // 使用默认的提示音
            notificationBuilder.setContentIntent(i);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(getAppPackageName(context), notifyId, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传失败的提示。
     *
     * @param text   提示文字
     * @param bid    宝宝或班级id
     * @param isLite 是否为班级id
     */
    public void showUploadFailNotification(Context context, int notifyId, String text, long bid, boolean isLite) {
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;

            // No defaults, priority or sound are set, so below O the post shows without sound,
            // vibration or lights.
            int smallIcon = getNotificationIcon();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NORMAL_NOTIFICATION_CHANNEL);
            notificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);
            Intent intent = new Intent(context, MainTabActivity.class);
            // isLite picks the extra key: lit_class_id for a class id, bid for a baby id; only one
            // of the two is ever set on the intent.
            if (isLite) {
                intent.putExtra("lit_class_id", bid);
            } else {
                intent.putExtra("bid", bid);
            }
            // 跳转到主界面，并删除其他界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromnotification", true);
            // The time-based action keeps this intent distinct, because request code 0 and
            // FLAG_UPDATE_CURRENT would otherwise let a later upload-failure post overwrite the id
            // extra.
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent i = PendingIntent
                    .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(i);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(getAppPackageName(context), notifyId, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提醒通知，点击后进入主界面
     *
     * @param unotifyId 通知id
     * @param alert     提示文字
     */
    public void showPCarePrompt(Context context, int unotifyId, String alert,
                                boolean audio) {
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;

            boolean audioOn = settingSp.isNotifyAudioOn(); // 提示声音
            boolean vibrateOn = settingSp.isNotifyVibrateOn(); // 震动提示
            // Second gate after the message switch: when Utils.isNotifyClosed reports true for the
            // key "1", nothing is posted.
            if (Utils.isNotifyClosed("1"))
                return;
            int smallIcon = getNotificationIcon();

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NORMAL_NOTIFICATION_CHANNEL);
            notificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(alert)
                    .setAutoCancel(true);
            // Unlike showNewsNotification, no caller flags are read here: vibration and sound
            // follow only the user settings and the no-disturb period, and lights are always set.
            // Example: both settings on during the no-disturb period gives DEFAULT_LIGHTS (4)
            // alone.
            int defaults = 0;
            if (vibrateOn && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_VIBRATE; // 设置是否震动
            if (audioOn && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_SOUND; // 提示声音
            defaults |= Notification.DEFAULT_LIGHTS; // 指示灯闪烁

            Intent intent = new Intent(context, MainTabActivity.class);
            // 跳转到主界面，并删除其他界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // from_vacc_noti is the only extra; this post carries no type, channel or group data.
            intent.putExtra("from_vacc_noti", true);
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            // Request code is unotifyId, so posts with different ids keep separate PendingIntents
            // even apart from the time-based action.
            PendingIntent i = PendingIntent
                    .getActivity(context, unotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDefaults(defaults); // 使用默认的提示音
            notificationBuilder.setContentIntent(i);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(getAppPackageName(context), unotifyId, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 宝宝生日提示
     *
     * @param unotifyId 通知id
     * @param alert     提示文字
     */
    public void showBirthPrompt(Context context, int unotifyId, String alert,
                                boolean audio) {
        // Same flow as showPCarePrompt, minus the isNotifyClosed gate and minus any extras on the
        // intent.
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;

            boolean audioOn = settingSp.isNotifyAudioOn(); // 提示声音
            boolean vibrateOn = settingSp.isNotifyVibrateOn(); // 震动提示
            int smallIcon = getNotificationIcon();

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NORMAL_NOTIFICATION_CHANNEL);
            notificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(alert)
                    .setAutoCancel(true);
            int defaults = 0;
            if (vibrateOn && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_VIBRATE; // 设置是否震动
            if (audioOn && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_SOUND; // 提示声音
            defaults |= Notification.DEFAULT_LIGHTS; // 指示灯闪烁

            Intent intent = new Intent(context, MainTabActivity.class);
            // 跳转到主界面，并删除其他界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            // unotifyId again serves as request code, as in showPCarePrompt.
            PendingIntent i = PendingIntent
                    .getActivity(context, unotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDefaults(defaults); // 使用默认的提示音
            notificationBuilder.setContentIntent(i);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(getAppPackageName(context), unotifyId, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示拍照并上传
     *
     * @param unotifyId 通知id
     * @param alert     提示文字
     */
    public void showTakeAndUploadPhotoNotification(Context context, int unotifyId, String alert) {
        // Lights only: no sound or vibration flags and no user setting is read beyond the message
        // switch; the intent carries no extras.
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;
            int smallIcon = getNotificationIcon();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NORMAL_NOTIFICATION_CHANNEL);
            notificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(alert)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);
            Intent intent = new Intent(context, MainTabActivity.class);
            // 跳转到主界面，并删除其他界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent i = PendingIntent
                    .getActivity(context, unotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(i);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(getAppPackageName(context), unotifyId, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示补录/校正生长记录
     *
     * @param unotifyId 通知id
     * @param alert     提示文字
     */
    public void showAddGrowthPrompt(Context context, int unotifyId, String alert) {
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;

            boolean audioOn = settingSp.isNotifyAudioOn(); // 提示声音
            boolean vibrateOn = settingSp.isNotifyVibrateOn(); // 震动提示
            // The same second gate as in showPCarePrompt, here with the key "2".
            if (Utils.isNotifyClosed("2"))
                return;
            int smallIcon = getNotificationIcon();

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NORMAL_NOTIFICATION_CHANNEL);
            notificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(alert)
                    .setAutoCancel(true);
            int defaults = 0;
            if (vibrateOn && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_VIBRATE; // 设置是否震动
            if (audioOn && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_SOUND; // 提示声音
            defaults |= Notification.DEFAULT_LIGHTS; // 指示灯闪烁

            // This intent names no component and carries no extras; only the time-based action
            // sets it apart from other intents.
            Intent intent = new Intent();
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            PendingIntent i = PendingIntent
                    .getActivity(context, unotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDefaults(defaults); // 使用默认的提示音
            notificationBuilder.setContentIntent(i);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(getAppPackageName(context), unotifyId, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 任务提醒通知
     *
     * @param unotifyId 通知id
     * @param qbb6url   跳转的qbb6url
     */
    public void showTaskNotice(Context context, int unotifyId, boolean audio, boolean vibrate, boolean flash, String qbb6url) {
        // The text comes from a fixed string resource rather than a parameter; qbb6url is passed
        // on as an extra for the tap.
        try {
            SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
            boolean isOn = settingSp.isNofiMsgOn();
            if (!isOn)
                return;

            boolean audioOn = settingSp.isNotifyAudioOn(); // 提示声音
            boolean vibrateOn = settingSp.isNotifyVibrateOn(); // 震动提示
            int smallIcon = getNotificationIcon();

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NORMAL_NOTIFICATION_CHANNEL);
            notificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(smallIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.str_parentv3_alarm_title))
                    .setAutoCancel(true);
            // Same flag rules as showNewsNotification: setting and caller flag both required for
            // sound and vibration, lights by flash alone.
            int defaults = 0;
            if (vibrateOn && vibrate && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_VIBRATE; // 设置是否震动
            if (audioOn && audio && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_SOUND; // 提示声音
            if (flash)
                defaults |= Notification.DEFAULT_LIGHTS; // 指示灯闪烁
            Intent intent = new Intent(context, MainTabActivity.class);
            // 跳转到主界面，并删除其他界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromnotification", true);
            intent.putExtra("notification_qbb6url", qbb6url);
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            // Request code 0 here, unlike the other reminder methods, so distinctness between task
            // posts rests on the time-based action alone.
            PendingIntent i = PendingIntent
                    .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDefaults(defaults); // 使用默认的提示音
            notificationBuilder.setContentIntent(i);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(getAppPackageName(context), unotifyId, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the untagged post with id 1001 and the package-tagged posts with ids
     * IPush.PUSH_TYPE_MSG, PUSH_TYPE_SYSNOTI, PUSH_TYPE_FORUM and 0. Tag and id must both match,
     * so posts this class made under any other id stay up.
     */
    public void cancelAll(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1001);
                notificationManager.cancel(getAppPackageName(context), IPush.PUSH_TYPE_MSG);
                notificationManager.cancel(getAppPackageName(context), IPush.PUSH_TYPE_SYSNOTI);
                notificationManager.cancel(getAppPackageName(context), IPush.PUSH_TYPE_FORUM);
                notificationManager.cancel(getAppPackageName(context), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the untagged post with this id; a post carrying a tag, as every post from this class
     * does, is matched only by tag and id together.
     */
    public void cancelAll(Context context, int type) {
        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package name is the tag for every post and tagged cancel here, so these posts stay apart
     * from untagged ones that share an id.
     */
    private static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

}

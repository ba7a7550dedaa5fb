/*
 * Sends app events as intents. Most methods build an intent with a fixed action string and extras
 * and deliver it in-process through LocalBroadcastManager, while media scan and music stop or
 * pause go out as system broadcasts through the stored context. initContext must run first,
 * because system sends use that context directly and the local manager is fetched from it lazily
 * on the first register, unregister or send. The action and extra-key strings are the contract
 * with receivers, which must match them exactly.
 */
package com.dw.babytime.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.dw.babytime.MyApplication;
import com.dw.btime.engine.BaseMgr;

import java.io.File;

public class BroadcastMgr extends BaseMgr {
    private Context context;
    private LocalBroadcastManager localBroadcastMgr;

    public static final String AD_CLOSE = "ad_has_been_closed";
    public static final String SHOW_BT_WAIT_DIALOG = "show_bt_wait_dialog";
    //广告启动页下载完成，监听者有收听资源
    public static final String AD_START_PAGE_DOWNLOAD_FINISH = "ad_start_page_download_finish";
    //贴纸下载完成，监听者有收听资源
    public static final String STICKER_DOWNLOAD_FINISH = "sticker_download_finish";
    public static final String DELETE_SELECT_PHOTO_FROM_STICKER_LARGE_VIEW = "delete_select_file_from_sticker_large_view";


    //广告close的唯一taskId
    public int mAdCloseTask = 4095;

    /**
     * Post-increment returns the current value, then advances it. The first call on an instance
     * gives 4095 and the next gives 4096, so ids differ per instance until the int overflows.
     */
    public int generateAdCloseTaskId() {
        return mAdCloseTask++;
    }

    public BroadcastMgr() {
        super("BroadcastMgr");
    }

    @Override
    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * A null receiver or filter is ignored silently, but the local manager is still obtained. All
     * three local methods fetch it the same way, so any of them can be called first, and
     * unregister likewise ignores a null receiver.
     */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (localBroadcastMgr == null) {
            localBroadcastMgr = LocalBroadcastManager.getInstance(context);
        }
        if (receiver != null && intentFilter != null) {
            localBroadcastMgr.registerReceiver(receiver, intentFilter);
        }
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (localBroadcastMgr == null) {
            localBroadcastMgr = LocalBroadcastManager.getInstance(context);
        }
        if (receiver != null) {
            localBroadcastMgr.unregisterReceiver(receiver);
        }
    }

    /**
     * The intent is passed on unchecked, so callers must supply a non-null intent with its action
     * set.
     */
    public void sendLocalBroadcast(Intent intent) {
        if (localBroadcastMgr == null) {
            localBroadcastMgr = LocalBroadcastManager.getInstance(context);
        }

        localBroadcastMgr.sendBroadcast(intent);
    }

    public void sendSystemMediaScan(File file) {
        Uri uri = Uri.fromFile(file);
        sendSystemMediaScan(uri);
    }

    /**
     * Asks the system media scanner to index the file at uri. The File overload converts with
     * Uri.fromFile first.
     */
    public void sendSystemMediaScan(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * Sent as global broadcasts through the context rather than the local manager, so a receiver
     * registered only through registerLocalReceiver will not get them.
     */
    public void sendStopMusicService() {
        Intent service = new Intent("stop_music_service");
        context.sendBroadcast(service);
    }

    // 暂停
    public void sendPauseMusicService() {
        Intent iPause = new Intent("pause_music_service");
        context.sendBroadcast(iPause);
    }
    //真正的清楚动作
    public void sendCleanInterMsgAction(int type) {
        Intent intent = new Intent();

        if(type == 1){
            intent.setAction("action_community_msg_follow_clean");
        }
        else if (type == 0)
        {
            intent.setAction("action_community_msg_like_clean");
        }

        sendLocalBroadcast(intent);
    }

    public void sendNeedResetGesturePwd(boolean resetGesturePwd) {
        Intent intent = new Intent();
        intent.setAction("action_need_reset_gesture_pwd");
        intent.putExtra("need_reset_gesture_pwd", resetGesturePwd);
        sendLocalBroadcast(intent);
    }

    public void sendNeedMallCustomPrompt(int tipPaddingTop, int tipPaddingLeft, int pageIndex) {
        Intent intent = new Intent();
        intent.setAction("action_need_mall_custom_prompt");
        intent.putExtra("tipPaddingTop", tipPaddingTop);
        intent.putExtra("tipPaddingLeft", tipPaddingLeft);
        intent.putExtra("pageIndex", pageIndex);
        sendLocalBroadcast(intent);
    }

    public void sendNeedMallCustomTip() {
        Intent intent = new Intent();
        intent.setAction("action_need_mall_custom_tip");
        sendLocalBroadcast(intent);
    }

    public void sendCleanCommunityMsgCount() {
        Intent intent = new Intent();
        intent.setAction("action_community_msg_count_clean");
        sendLocalBroadcast(intent);
    }

    public void sendCleanEventMsgCount() {
        Intent intent = new Intent();
        intent.setAction("action_event_msg_count_clean");
        sendLocalBroadcast(intent);
    }

    public void sendCleanNewsMsgCount() {
        Intent intent = new Intent();
        intent.setAction("action_news_count_clean");
        sendLocalBroadcast(intent);
    }

    /**
     * The baby dynamic, subscription and interaction clean methods share the "id" and "type"
     * extras, and receivers tell them apart only by action.
     */
    public void sendCleanBabyDynamicMsg(long cid, int type) {
        Intent intent = new Intent();
        intent.putExtra("id", cid);
        intent.putExtra("type", type);
        intent.setAction("action_baby_dynamic_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendCleanSubscriptionMsg(long cid, int type) {
        Intent intent = new Intent();
        intent.putExtra("id", cid);
        intent.putExtra("type", type);
        intent.setAction("action_subscription_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendCleanInteractionMsg(long cid, int type) {
        Intent intent = new Intent();
        intent.putExtra("id", cid);
        intent.putExtra("type", type);
        intent.setAction("action_interaction_msg_clean");
        sendLocalBroadcast(intent);
    }

    public void sendRefreshGoodCard() {
        Intent intent = new Intent();
        intent.setAction("refresh_good_card");
        sendLocalBroadcast(intent);
    }

    public void sendPushNewUnReadCount() {
        Intent intent = new Intent();
        intent.setAction("action_push_new_unread_count");
        sendLocalBroadcast(intent);
    }

    public void sendChangeActivityTimeMode() {
        Intent intent = new Intent();
        intent.setAction("action_is_act_time_change");
        sendLocalBroadcast(intent);
    }

   public void showWaitDialog() {
       Intent intent = new Intent();
       intent.setAction(SHOW_BT_WAIT_DIALOG);
       sendLocalBroadcast(intent);
   }

    /**
     * Receivers read the ad id and the request id from the "id" and "requestId" extras.
     */
    public void sendAdBeenClosed(long id, long requestId) {
        Intent intent = new Intent();
        intent.setAction(AD_CLOSE);
        intent.putExtra("id", id);
        intent.putExtra("requestId", requestId);
        sendLocalBroadcast(intent);
    }

    /**
     * Posts to MyApplication.mHandler so the broadcast is sent on that handler's thread, not the
     * caller's. The parameters are final because the Runnable captures them.
     */
    public void sendAdStartPageDownloadFinish(final long id, final long time, final boolean success) {
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(AD_START_PAGE_DOWNLOAD_FINISH);
                intent.putExtra("id", id);
                intent.putExtra("time", time);
                intent.putExtra("success", success);
                BroadcastMgr.this.sendLocalBroadcast(intent);
            }
        });

    }

    /**
     * Uses the same "id" and "success" keys as the start-page download event, plus "filename", so
     * receivers must filter by action.
     */
    public void sendStickerDownloadFinish(long landmarkId, boolean success, String filename) {
        Intent intent = new Intent();
        intent.setAction(STICKER_DOWNLOAD_FINISH);
        intent.putExtra("id", landmarkId);
        intent.putExtra("success", success);
        intent.putExtra("filename", filename);
        sendLocalBroadcast(intent);
    }

    public void sendPgntBabyInfoChanged() {
        Intent intent = new Intent();
        intent.setAction("action_pgnt_baby_info_changed");
        sendLocalBroadcast(intent);
    }

}

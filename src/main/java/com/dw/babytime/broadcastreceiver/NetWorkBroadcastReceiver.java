/*
 * Reacts to connectivity-change broadcasts by turning off media playback on mobile networks, then
 * resuming network work when a connection is up or handling the drop. On connect it re-enables the
 * offline prompt setting and tells the engine when the network type differs from the last one
 * seen. It then authenticates if needed, or restarts uploads for a logged-in user. On loss it
 * shows a throttled tip and clears the recorded type.
 */
package com.dw.babytime.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.SpMgr;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.core.utils.AppUtils;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so the last seen type outlives each receiver instance; -1 means no connection is
     * recorded.
     */
    public static int mNetworkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

            boolean available = BTNetWorkUtils.networkIsAvailable(context.getApplicationContext());
            BTEngine.singleton().getCommonMgr().setAllowPlayVideoIn4G(false);//切换网络默认不允许wifi外的网络播放视频
            BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(false);//切换网络默认不允许wifi外的网络播放音频
            if(available){
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                if (!spMgr.getSettingSp().isNeedOffLinePrompt()) {
                    spMgr.getSettingSp().setNeedOffLinePrompt(true);
                }

                int type = BTNetWorkUtils.getNetworkType(context);
                if (type != mNetworkType) {
                    BTEngine.singleton().switchNetworkType();
                    mNetworkType = type;
                }

                if (!BTEngine.singleton().isAuth()) {
                    BTEngine.singleton().doAuth(context);
                } else {
                    if (BTEngine.singleton().isLogin()) {
                        //up sync
                        BTEngine.singleton().getActivityMgr().startUpload();
                        BTEngine.singleton().getIdeaMgr().startUpload();
                        BTEngine.singleton().getQuoraMgr().startUpload();
                    }
                }
            } else {
                showOfflineTip(context);

                BTEngine.singleton().switchNetworkType();
                // Resetting to -1 makes the next connection compare against "none" rather than the
                // old type.
                mNetworkType = -1;
            }
        }
    }

    private void showOfflineTip(Context context) {
        // Nothing is shown unless AppUtils.isAppResume reports true.
        if (!AppUtils.isAppResume(context)) {
            return;
        }
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        long lastTime = spMgr.getSettingSp().getLastShowNetWorkTipTime();
        // The tip shows at most once per 10 minutes (600000 ms): if it was last shown at 12:00, a
        // drop at 12:05 stays silent and one at 12:11 shows it and stores the new time.
        if (System.currentTimeMillis() - lastTime > 10 * 60 * 1000) {
            spMgr.getSettingSp().setLastShowNetWorkTipTime(System.currentTimeMillis());
            CommonUI.showTipInfo(context, R.string.err_network_unvaliable);
        }
    }
}

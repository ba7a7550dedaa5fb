/*
 * Routes to the activity list for the baby given by the "bid" extra. If the baby is already
 * stored, it opens the list and finishes at once. Otherwise it requests fresh baby data and shows
 * a waiting dialog; when the "/baby/info/get" message arrives, it opens the list with the id from
 * the response or shows a not-exist tip, and finishes in either case.
 */
package com.dw.babytime.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.core.utils.BTMessageLooper;

public class MainTabEntryActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(true);
        long babyId = getIntent().getLongExtra("bid", 0);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby == null) {
            // The list cannot open yet; the receiver registered in onRegisterMessageReceiver
            // completes this step.
            BTEngine.singleton().getBabyMgr().refreshBabyData(babyId);
            showBTWaittingDialog(false);
        } else {
            openActivityList(babyId);
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    BabyDataRes res = (BabyDataRes) msg.obj;
                    // The response's own id is used, so a missing BID counts as not found even
                    // when the request succeeded.
                    if (res != null && res.getBabyData() != null && res.getBabyData().getBID() != null) {
                        openActivityList(res.getBabyData().getBID());
                    } else {
                        CommonUI.showTipInfo(MainTabEntryActivity.this, R.string.str_baby_dynamic_not_exist);
                    }
                } else {
                    CommonUI.showTipInfo(MainTabEntryActivity.this, R.string.str_baby_dynamic_not_exist);
                }
                finish();
            }
        });
    }

    private void openActivityList(long babyId) {
        Intent intent = ActiListContainerActivity.buildActiIntent(this, 1);
        intent.putExtra("bid", babyId);
        intent.putExtra("frommsg", true);
        startActivity(intent);
    }
}

/*
 * Runs the notification settings screen: one toggle for message alerts and a row that opens the
 * baby news settings. The toggle's initial state combines the stored switch with the stored remind
 * config. Flipping it saves the switch, opens or closes push, and sends a remind-changed action.
 * When the stored state says a user config is set, onCreate asks the engine for the remind config,
 * and an OK reply rebuilds the views from the refreshed stored values.
 */
package com.dw.babytime.btmore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.sp.SettingSp;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.ToggleButtonH;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.core.utils.BTMessageLooper;

public class AlertAndNotify extends BaseActivity{
    private View babyNoticeView;
    /**
     * Set from the "is_from_litnews" extra; when true, both the title-bar back and the hardware
     * back return RESULT_OK to the caller.
     */
    private boolean fromLitNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fromLitNews = intent.getBooleanExtra("is_from_litnews", false);
        setContentView(R.layout.alert_notify);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_settings_notification1);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                if (fromLitNews) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            }
        });

        final SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();

        setupNoticeViews();
        // setupNoticeViews has already filled the screen from stored values, and the fetch
        // refreshes it later through the message receiver.
        if (settingSp.getUserConfigSetState()) {
            BTEngine.singleton().getUserRemindConfig(true);
        }
    }

    private void setupNoticeViews() {
        final SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        boolean isNoticeOn = settingSp.isNofiMsgOn();
        // The stored switch is forced off when the config's off items contain "9", and a null
        // config or null list keeps the stored value. For example, a stored "on" with off items
        // ["3","9"] gives off.
        UserRemindConfig userRemindConfig = settingSp.getUserRemindConfig();
        if (userRemindConfig != null && userRemindConfig.getOffItems() != null) {
            for (String item : userRemindConfig.getOffItems()) {
                if ("9".equals(item)) {
                    isNoticeOn = false;
                    break;
                }
            }
        }

        View newsView = findViewById(R.id.news);
        TextView contentTitleView = (TextView) newsView.findViewById(R.id.sic_content_title);
        contentTitleView.setText(R.string.str_alert_message);
        ToggleButtonH toggleButtonH = (ToggleButtonH)newsView.findViewById(R.id.tg_btn);
        toggleButtonH.setChecked(isNoticeOn);
        // The toggle writes only the stored switch and leaves the config's off items alone, so a
        // stored "9" turns the toggle off again on the next setup.
        toggleButtonH.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                settingSp.setNofiMsgOn(on);
                if (on) {
                    BTEngine.singleton().getPushMgr().openPushService(false, true);
                } else {
                    BTEngine.singleton().getPushMgr().closeCloudPushService();
                }
                Utils.sendUserRemindChangedAction();
            }
        });

        babyNoticeView = findViewById(R.id.tv_baby_notice);
        babyNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertAndNotify.this, SettingBabyNewsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Matches the title-bar back action, so the hardware back also reports RESULT_OK when the
     * screen was opened from litnews.
     */
    @Override
    public void onBackPressed() {
        if (fromLitNews) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/remind/user/config/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Failed replies leave the views as they were.
                if (isMessageOK(msg)) {
                    setupNoticeViews();
                }
            }
        });
    }
}

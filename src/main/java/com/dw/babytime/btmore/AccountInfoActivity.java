/*
 * Shows the signed-in account and offers two logout actions. initViewsV1 finds and wires the
 * views, and initDataV1 then fills the account type and description from the stored login type and
 * the user manager's user data. Each logout action starts a call on the user manager and shows a
 * wait dialog, and the matching message receiver hides it. The single-device logout reply sends
 * the user to the launcher with "is_logout" set and closes this screen.
 */
package com.dw.babytime.btmore;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.sp.UserSp;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.user.UserData;
import com.dw.core.utils.BTMessageLooper;

public class AccountInfoActivity extends BaseActivity {
    private TitleBar titleBar;
    private RelativeLayout loginInfoLayout;
    private MonitorTextView accountTypeView;
    private MonitorTextView accountDescView;
    private MonitorTextView logoutOtherView;
    private MonitorTextView logoutView;

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        loginInfoLayout = (RelativeLayout) findViewById(R.id.rl_account_info_login_info);
        accountTypeView = (MonitorTextView) findViewById(R.id.tv_account_info_type);
        accountDescView = (MonitorTextView) findViewById(R.id.tv_account_info_desc);
        logoutOtherView = (MonitorTextView) findViewById(R.id.tv_account_info_logout_other);
        logoutView = (MonitorTextView) findViewById(R.id.tv_account_info_logout);

        titleBar.setTitle(R.string.str_settings_account_my);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        loginInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        logoutOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the click does nothing: no dialog appears and no request is
                // sent.
                if (BTNetWorkUtils.networkIsAvailable(AccountInfoActivity.this)) {
                    showLogoutAllDevicesDialog();
                }
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "/user/logout" receiver hides the wait dialog whatever the result.
                BTEngine.singleton().getUserMgr().logout(true, false);
                showWaitDialog();
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        UserSp userSp = BTEngine.singleton().getSpMgr().getUserSp();
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        // If either the stored user settings or the user data is missing, the fields keep their
        // layout defaults.
        if (userSp == null || userData == null) {
            return;
        }
        // login type 10 is a Facebook login
        if (userSp.getLoginType() == 10) {
            accountTypeView.setText(R.string.str_facebook);
            if (!TextUtils.isEmpty(userData.getScreenName())) {
                accountDescView.setText(userData.getScreenName());
            } else {
                accountDescView.setText("");
            }
        } else {
            // Any other login type is shown as a phone account. The text is "+", the area code, a
            // space and the number, so area code 44 with number 7700 gives "+44 7700". An empty
            // phone clears the description even when an area code exists.
            accountTypeView.setText(R.string.str_account_info_phone);
            if (!TextUtils.isEmpty(userData.getPhone())) {
                accountDescView.setText("+" + userData.getAreaCode() + " " + userData.getPhone());
            } else {
                accountDescView.setText("");
            }
        }
    }

    /**
     * Only the positive button starts logoutAllDevice, and cancel just closes the dialog.
     */
    private void showLogoutAllDevicesDialog() {
        BTDialogV2.showCommonDialog(this, R.string.str_prompt, R.string.str_privacy_logout_prompt,
                R.layout.bt_custom_hdialog, false, R.string.str_ok,
                R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                BTEngine.singleton().getUserMgr().logoutAllDevice();
                showWaitDialog();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/user/logout/all/devices", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // The wait dialog is hidden on every reply, but the success tip appears only for
                // an OK message. A failed reply shows nothing and the user stays on this screen.
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(AccountInfoActivity.this, R.string.str_settings_logout_successfully);
                }

            }
        });
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // This receiver does not check isMessageOK, so any reply leads to the launcher.
                Intent intent = new Intent(AccountInfoActivity.this, Launcher.class);
                intent.putExtra("is_logout", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Supplies the layout that the base activity inflates for this screen.
     */
    @Override
    public int generateIdLayout() {
        return R.layout.activity_account_info;
    }
}

/*
 * Runs phone verification-code login: it shows a masked phone number, counts down before a resend
 * is allowed, sends the entered code for checking, then either opens nickname setup or logs in.
 * Requests go out through the user manager, and results come back as messages on three registered
 * paths. Each handler drops messages whose requestId differs from the stored id, then clears that
 * id. countTime and lastCodeAndPhone are static, so a countdown carries over to a new instance of
 * this page for the same masked number. Countdown ticks run on the shared application handler and
 * are removed in releaseCache.
 */
package com.dw.babytime.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.engine.UserMgr;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.views.CodeInputView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.btime.dto.identification.IdentUserDataRes;
import com.dw.btime.dto.user.LoginRes;
import com.dw.btime.dto.user.UserData;
import com.dw.core.utils.BTMessageLooper;

public class VerifyCodeActivity extends BaseActivity implements CodeInputView.OnCodeInputListener{

    /* 默认初始化传入*/
    private String extraCode;
    private String phone;
    private String inputCode ;

    /**
     * Ids of pending requests, where 0 means none is pending; the message handlers compare
     * incoming requestId values against these.
     */
    private int resendRequestId = 0;
    private int loginRequestId = 0;
    private int checkRequestId = 0;

    private CodeInputView codeInput;
    private TextView phoneView;
    private TextView resendView;
    private TextView expiredView;

    /** 60秒失效 上次成功的验证码时间*/
    public static int countTime;
    /** 判断进入页面的，时候是否点击了重发，如果没有点击重发，就按照有效化的时间 继续倒计时*/
    public static String lastCodeAndPhone;

    /** 每秒倒计时一次，结束后恢复重发按钮 */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Trace from 60: each tick lowers the count and shows it, so the button reads 59s down
            // to 1s; the tick that finds 1 re-enables resend, about 60 seconds after the start.
            if (countTime > 1) {
                decreaseCountTime();
                refreshResendText();
                // The task reposts itself, so it keeps ticking until it reaches the else branch or
                // stopCountdown removes it.
                MyApplication.mHandler.postDelayed(this, 1000);
            } else {
                updateResendButton(true);
                stopCountdown();
            }
        }
    };

    public static void actionStart(Activity activity, String countryCode, String telephone,
                                   boolean isExist, int requestCode) {
        Intent intent = new Intent(activity, VerifyCodeActivity.class);
        intent.putExtra("extra_code", countryCode);
        intent.putExtra("extra_phone", telephone);
        intent.putExtra("extra_exist", isExist);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void actionStart(Context context, String countryCode, String telephone) {
        Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra("extra_code", countryCode);
        intent.putExtra("extra_phone", telephone);
        intent.putExtra("extra_exist", false);
        context.startActivity(intent);
    }

    /**
     * Returns true only when the masked form of this country code and phone equals the one the
     * last page stored and more than one second of its countdown remains.
     */
    public static boolean isTheSamePhoneInTime(String extraCode, String phone){
        String hint = startDownload(extraCode, phone);
        if(!TextUtils.isEmpty(hint) && TextUtils.equals(hint, lastCodeAndPhone)){
            if(countTime > 1){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_verification_code;
    }

    @Override
    public void initViewsV1() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closePage();
            }
        });
        phoneView = findViewById(R.id.tv_enter_code_phone);
        resendView = findViewById(R.id.tv_enter_code_resend);
        codeInput = findViewById(R.id.code_input_enter_code);
        codeInput.setCodeInputListener(this);
        expiredView = findViewById(R.id.tv_enter_code_expired);
        //重发
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new code is requested only when no send is pending, but the countdown restarts
                // on every click.
                if (0 == resendRequestId) {
                    LogEngine.singleton().logEvent("Click Resend Code");
                    resendRequestId = BTEngine.singleton().getUserMgr()
                            .acquireVertifyCode(phone, 0, IIdentification.VALIDATION_PHONE_LOGIN, 0, extraCode);
                    // The keyboard is shown 100 ms later on the shared handler, with a null check
                    // on the input view.
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (codeInput != null) {
                                codeInput.showSoftKeyBoard();
                            }
                        }
                    },100);
                    showWaitDialog();
                }
                // Each resend restarts the full 60-second wait, and the button is disabled until
                // the countdown finishes.
                countTime = 60;
                startCountdown();
                updateResendButton(false);
            }
        });
        // Focuses the code input and opens the keyboard 100 ms after the views are set up.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (codeInput != null) {
                    codeInput.requestFocus();
                    codeInput.showSoftKeyBoard();
                }
            }
        },100);

    }

    @NonNull
    private static String startDownload(String extraCode, String phone) {
        String hint = "";
        if (!TextUtils.isEmpty(extraCode)) {
            if (extraCode.startsWith("+")) {
                hint += extraCode;
            } else {
                hint +="+" + extraCode;
            }
        }
        if (!TextUtils.isEmpty(phone)) {
            //隐藏证件号码中间四位
            if(phone.length() >= 8){
                hint += " " + phone.substring(0, 3) + "****" + phone.substring(7);
            }else if(phone.length() > 4){
                hint += " " + phone.substring(0, phone.length() - 4) + "****";
            }else{
                hint += " " + phone;
            }
        }
        return hint;
    }

    @Override
    public void initDataV1() {
        String hint = startDownload(extraCode, phone);
        // The remaining time is kept only when the same masked number is shown again with more
        // than one second left; otherwise the wait restarts at 60.
        if (!TextUtils.equals(hint, lastCodeAndPhone) || countTime <= 1) {
            countTime = 60;
        }
        startCountdown();
        updateResendButton(false);
        // phoneView must already be found by initViewsV1 here.
        phoneView.setText(hint);
        // Stored so that a later page for the same number resumes this countdown instead of
        // starting a new one.
        lastCodeAndPhone = hint;
        LogEngine.singleton().logEvent("Page_Auth_Verification_PV");
    }

    @Override
    public void initIntent(Intent intent) {
        extraCode = intent.getStringExtra("extra_code");
        phone = intent.getStringExtra("extra_phone");
    }

    /**
     * While disabled, the button shows the remaining seconds; when enabled, it shows the resend
     * text.
     */
    private void updateResendButton(boolean isActive) {
        if (resendView != null) {
            resendView.setEnabled(isActive);
            resendView.setClickable(isActive);
            if (!isActive) {
                resendView.setText(countTime + "s");
            } else {
                resendView.setText(R.string.str_resend);
            }
        }
    }

    private void startCountdown() {
        MyApplication.mHandler.postDelayed(countdownTask, 1000);
    }

    private void stopCountdown() {
        MyApplication.mHandler.removeCallbacks(countdownTask);
    }

    private void decreaseCountTime() {
        countTime -= 1;
    }

    //刷新倒计时
    private void refreshResendText() {
        if (resendView != null) {
            resendView.setText(countTime + "s");
        }
    }


   @Override
    public void onRegisterMessageReceiver() {
        // Handles the result of a code send. The id is cleared before the type filter, and only
        // type 0 replies hide the wait dialog and report failures.
        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                int requestId = data.getInt("requestId", 0);
                if (resendRequestId != requestId) {
                    return;
                }
                resendRequestId = 0;
                //只处理 type 为 0 的结果
                int type = data.getInt("type", -1);
                if(type != 0){
                   return;
                }
                hideWaitDialog();
                if (!isMessageOK(message)) {
                    // Prefers the server's error text and falls back to the error code carried in
                    // arg1.
                    if(!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(VerifyCodeActivity.this, getErrorInfo(message));
                    }else{
                        CommonUI.showError(VerifyCodeActivity.this, message.arg1);
                    }
                }
            }
        });
        //验证
        registerMessageReceiver("/identification/phone/cert/code/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                int requestId = data.getInt("requestId", 0);
                if (checkRequestId != requestId) {
                    return;
                }
                checkRequestId = 0;
                hideWaitDialog();
                // A successful check returns an identification code. With no user data, the phone
                // is treated as new and nickname setup opens under request code 134. Otherwise
                // that code is used for an immediate login, and the login result arrives on the
                // login path.
                if (isMessageOK(message)) {
                    IdentUserDataRes identUserDataRes = (IdentUserDataRes) message.obj;
                    if(identUserDataRes != null) {
                        UserData userData = identUserDataRes.getUserData();
                        String identification = identUserDataRes.getCode();
                        if (userData == null) {
                            //没有用户数据，进入设置昵称页面
                            Intent intent = SetNickActivity.buildIntent(VerifyCodeActivity.this, extraCode, phone, identification);
                            startActivityForResult(intent, 134);
                            LogEngine.singleton().logEventPhoneCode("Event Regist Verify Code", phone, extraCode, inputCode);
                        } else {
                            UserMgr userMgr = BTEngine.singleton().getUserMgr();
                            loginRequestId = userMgr.loginImmediately(phone, identification, extraCode, true);
                            showWaitDialog();
                            LogEngine.singleton().logEventPhoneCode("Event Login Verify Code", phone, extraCode, inputCode);
                        }
                    }
                } else {
                    // An empty error text is treated as a network failure, which offers a retry
                    // with the last entered code. Otherwise the server message is shown.
                    String errorInfo = getErrorInfo(message);
                    if(TextUtils.isEmpty(errorInfo)){
                        showNetErrorDialog();
                    }else{
                        showErrorDialog(errorInfo);
                    }
                    LogEngine.singleton().logEventPhoneCode("Event Verify Code Failed", phone, extraCode, inputCode);
                }
            }
        });
        registerMessageReceiver("/identification/phone/cert/code/login", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                handleLoginMessage(message);
            }
        });
    }

    /**
     * Handles the login result. Only a result matching loginRequestId is processed, and failures
     * use the same two dialogs as the check step.
     */
    private void handleLoginMessage(Message msg) {
        Bundle data = msg.getData();
        if (loginRequestId != data.getInt("requestId", 0))
            return;
        hideWaitDialog();
        loginRequestId = 0;
        if (!isMessageOK(msg)) {
            String errorInfo = getErrorInfo(msg);
            if(TextUtils.isEmpty(errorInfo)){
                showNetErrorDialog();
            }else{
                showErrorDialog(errorInfo);
            }
            return;
        }

        LoginRes result = (LoginRes) msg.obj;
        // Success is judged by the engine's login state rather than the response object. The
        // cached masked number is cleared either way, so the next page starts a fresh 60-second
        // wait.
        if (BTEngine.singleton().isLogin()) {
            gotoMainTab();
            lastCodeAndPhone = null;
        }else {
            //如果没登录上，需要清空本次缓存的时间
            lastCodeAndPhone = null;
        }
    }

    private void gotoMainTab() {
        // Clears the token-invalid flag before opening the main tab.
        BTEngine.singleton().getConfig().setTokenInvalid(false);
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
    }

    /**
     * Detaches the input listener and removes pending countdown ticks from the shared handler, so
     * they stop updating this page's views.
     */
    @Override
    public void releaseCache() {
        if (codeInput != null) {
            codeInput.setCodeInputListener(null);
        }
        stopCountdown();
    }

    @Override
    public void onCodeInputEnd(String code) {
        LogEngine.singleton().logEvent("Input Verify Code");
        this.inputCode = code;
        checkRequestId = BTEngine.singleton().getUserMgr().checkVertifyCode(phone, code, extraCode);
        showWaitDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if(requestCode == 134){
            // A null result is replaced by an empty Intent, so "back" reads as false.
            Intent tempData = data == null ? new Intent() : data;
            boolean isGoback = tempData.getBooleanExtra("back", false);
            // When nickname setup reports "back", this page closes too, and the cached number is
            // cleared so the countdown is not resumed.
            if (isGoback) {
                lastCodeAndPhone = null;
                closePage();
            }
        }
    }

    public void hideSoftKeyBoard() {
        if (codeInput != null) {
            codeInput.hideSoftKeyBoard();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through closePage so the keyboard is hidden before finishing.
        closePage();
    }

    private void closePage(){
        hideSoftKeyBoard();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeInput != null) {
            codeInput.clearAnimDrawable();
        }
    }

    private void showErrorDialog(String error) {
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt)
                , error, R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_verify_code_dlg_ok), null, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // Confirming the error clears the entered digits and reopens the keyboard after
                // 100 ms, so the user can type the code again.
                if (codeInput != null) {
                    codeInput.resetInputStatus();
                }
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (codeInput != null) {
                            codeInput.showSoftKeyBoard();
                        }
                    }
                },100);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void showNetErrorDialog() {
        BTDialogV2.showCommonDialog(this, R.string.str_prompt
                , R.string.str_vetify_code_net_eror_tip, R.layout.bt_custom_hdialog, false, R.string.str_verify_code_dlg_retry, R.string.cancel, new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // Retry sends the last entered code again through onCodeInputEnd. If no code was
                // stored, the dialog simply closes.
                if(!TextUtils.isEmpty(inputCode)){
                    onCodeInputEnd(inputCode);
                }
            }

            @Override
            public void onNegativeClick() {
                // Cancel resets the input and reopens the keyboard, the same as confirming the
                // error dialog.
                if (codeInput != null) {
                    codeInput.resetInputStatus();
                }
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (codeInput != null) {
                            codeInput.showSoftKeyBoard();
                        }
                    }
                },100);
            }
        });
    }


}

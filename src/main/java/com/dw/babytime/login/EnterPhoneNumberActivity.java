/*
 * Takes a phone number and country code for login and checks them with the server. It then either
 * reopens the verification-code screen for a recently used number or asks for a new code and opens
 * that screen once the send succeeds. Taps reach validatePhone, which stores a request id.
 * Registered message receivers drop replies whose id does not match, clear the stored id, and
 * carry the flow forward. The country code shown comes from the saved area code, from a
 * host-country reply, or from the area chooser, and a choice made in the chooser is never
 * overwritten by a later host-country reply.
 */
package com.dw.babytime.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.MonitorEditText;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.commons.HostRes;
import com.dw.btime.dto.identification.IIdentification;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class EnterPhoneNumberActivity extends BaseActivity {
    private MonitorTextView countryCodeView;
    private TextView nextButton;
    private ImageView clearButton;
    private MonitorEditText phoneEditText;

    private String countryCode;
    private String phoneNumber;
    /**
     * Id of the validation in flight, or 0 when none is pending; while it is nonzero,
     * validatePhone returns without sending anything.
     */
    private int validateRequestId = 0;
    /**
     * Id of the pending code-send request, or 0 when none is pending; the send receiver compares
     * it with the int id carried by each reply.
     */
    private double sendCodeRequestId = 0;
    /**
     * Start time of the last validation request, in milliseconds, read by the debounce check in
     * validatePhone; 0 means no request has started yet.
     */
    private long lastValidateTime = 0L;
    /**
     * Set once the user picks a code in the chooser; from then on, host-country replies are only
     * logged and never replace the shown code.
     */
    private boolean areaCodeModified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone_number);
        setupViews();

        LogEngine.singleton().logEvent("Page_Auth_Phone_Input_PV");
    }

    private void setupViews() {

        countryCodeView = (MonitorTextView) findViewById(R.id.tv_enter_phone_country_code);
        clearButton = (ImageView) findViewById(R.id.iv_enter_phone_clear);
        phoneEditText = (MonitorEditText) findViewById(R.id.edt_enter_phone);
        nextButton = (TextView) findViewById(R.id.tv_enter_phone_next);

        // Starts an IP-based area-code lookup; only the host-country receiver registered below
        // writes a server-supplied code into the view.
        BTEngine.singleton().getCommonMgr().getAreaCodeByIP();

        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterPhoneNumberActivity.this, AreaChooseActivity.class);
                // Request code 169 is what onActivityResult matches to read the chosen code.
                EnterPhoneNumberActivity.this.startActivityForResult(intent, 169);
            }
        });

        //点击清除部分的文字
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText("");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phoneNumber = phoneEditText.getText().toString().trim();
                // The code is read back from the view, so it reflects whichever source set it
                // last; stripping '+' turns, for example, "+44" into "44".
                countryCode = countryCodeView.getText().toString().trim();
                if(!TextUtils.isEmpty(countryCode)){
                    countryCode = countryCode.replace("+","");
                }
                if (TextUtils.isEmpty(phoneNumber)) {
                    CommonUI.showTipInfo(EnterPhoneNumberActivity.this, R.string.err_phone_number_empty);
                } else if(phoneNumber.length()<=4){
                    CommonUI.showTipInfo(EnterPhoneNumberActivity.this, R.string.str_phone_number_invaild);
                }else {
                    validatePhone();
                }

                // Logged on every tap, including taps that failed the local checks above.
                LogEngine.singleton().logEvent("Click Send Code");
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button visible only while the field holds text, including after
                // it is emptied by the clear button itself.
                if(!TextUtils.isEmpty(s.toString())){
                    BTViewUtils.setViewVisible(clearButton);
                }else{
                    BTViewUtils.setViewGone(clearButton);
                }
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                KeyBoardUtils.hideSoftKeyBoard(phoneEditText);
                finish();
            }
        });

        //设置区号和自动获取焦点
        phoneEditText.requestFocus();
        // The saved area code fills the view at first; a later host-country reply may replace it
        // unless the user has already chosen one.
        String areaCode = BTEngine.singleton().getSpMgr().getCommonSp().getAreaCode();
        if(!TextUtils.isEmpty(areaCode)){
            areaCode = areaCode.replace("+","");
            countryCodeView.setBTText(getResources().getString(R.string.str_area_code,areaCode));
        }
        // The keyboard is opened 100 ms after setup rather than at once, on the application's
        // shared handler.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (phoneEditText != null) {
                    KeyBoardUtils.showSoftKeyBoard(phoneEditText);
                }
            }
        },100);

    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/identification/phone/validate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int requestId = args.getInt("requestId", 0);
                // Replies for other requests, or arriving when nothing is pending, are ignored.
                if (validateRequestId != requestId) {
                    return;
                }
                // Cleared before the fromlogin check so that any matching reply unblocks
                // validatePhone, even one that is then ignored.
                validateRequestId = 0;
                // Replies without the fromlogin flag stop here, so the wait dialog is only hidden
                // for login replies.
                boolean fromLogin = args.getBoolean("fromlogin", false);
                if (!fromLogin) {
                    return;
                }
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // If a code was recently sent to this same number, the verification screen
                    // opens directly without requesting another code. Otherwise a new code is
                    // requested, and the send receiver opens the screen once it succeeds.
                    if (VerifyCodeActivity.isTheSamePhoneInTime(countryCode, phoneNumber)) {
                        VerifyCodeActivity.actionStart(EnterPhoneNumberActivity.this, countryCode, phoneNumber);
                    } else {
                        // The type 0 passed here matches the type check in the send receiver,
                        // which handles only type-0 replies.
                        sendCodeRequestId = BTEngine.singleton().getUserMgr().acquireVertifyCode(phoneNumber, 0,
                                IIdentification.VALIDATION_PHONE_LOGIN, 0,countryCode);
                    }

                } else {
                    LogEngine.singleton().logEvent("Event Phone Next Format Failed");
                    // Error 2012 gets no message from this screen; any other failure shows the
                    // server's text if present, else a message for the code.
                    if(msg.arg1 != 2012) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(EnterPhoneNumberActivity.this, getErrorInfo(msg));
                        }else {
                            CommonUI.showError(EnterPhoneNumberActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/identification/phone/cert/code/send", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int requestId = args.getInt("requestId", 0);
                if (sendCodeRequestId != requestId) {
                    return;
                }
                // Cleared before the type check, so a matching reply of another type still ends
                // the pending state.
                sendCodeRequestId = 0;
                int pageType = args.getInt("type", -1);
                if (pageType != 0) {
                    return;
                }
                if (isMessageOK(msg)) {
                    VerifyCodeActivity.actionStart(EnterPhoneNumberActivity.this, countryCode, phoneNumber);
                } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(EnterPhoneNumberActivity.this, getErrorInfo(msg));
                }else {
                    CommonUI.showError(EnterPhoneNumberActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/auth/judge/host/country", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)  ) {
                    HostRes hostRes = (HostRes)msg.obj;
                    if(hostRes != null && !TextUtils.isEmpty(hostRes.getCountryPhoneCode())){
                        // The user's own pick wins over a lookup reply that arrives after it.
                        if(areaCodeModified) {
                            LogEngine.singleton().logEvent("Event Areacode Back Later");
                            return;
                        }
                        String countryCodeResult = hostRes.getCountryPhoneCode();
                        if (!TextUtils.isEmpty(countryCodeResult)) {
                            countryCodeResult = countryCodeResult.replace("+", "");
                            countryCodeView.setBTText(getResources().getString(R.string.str_area_code,countryCodeResult));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a validation still in flight is cancelled here; a pending code-send request is left
        // alone.
        if(validateRequestId!=0){
            BTEngine.singleton().getUserMgr().cancelRequest(validateRequestId);
        }
    }
    /**
     * Entry point for other screens to open this one.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, EnterPhoneNumberActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed chooser result leaves the current code unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 169 && data!=null) {
            String result = data.getStringExtra("intel_code");
            if (!TextUtils.isEmpty(result)) {
                areaCodeModified=true;
                LogEngine.singleton().logEvent("Event User Modify Areacode");
                // Stored as returned by the chooser; the next tap on Next re-reads the view and
                // strips '+', so this value is replaced before it is sent.
                countryCode = result;
                if(countryCodeView != null) {
                    countryCodeView.setBTText(getResources().getString(R.string.str_area_code,countryCode));
                }
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (phoneEditText != null) {
                            KeyBoardUtils.showSoftKeyBoard(phoneEditText);
                        }
                    }
                }, 100);
            }
        }
    }

    private void validatePhone(){
        // A validation already in flight blocks any new one until its reply clears the id.
        if(validateRequestId!= 0) return;
        /*防抖动，避免快速点击：800ms内重复点击直接返回*/
        if (lastValidateTime != 0 && System.currentTimeMillis() - lastValidateTime < 800) return;
        // The request id is stored so replies can be matched to it, and the time is recorded only
        // after the request starts. For example, a start at t=1000 followed by a tap at 1500 is
        // dropped (500 < 800), while a tap at 1900 passes if no reply is still pending.
        lastValidateTime = 0;
        validateRequestId = BTEngine.singleton().getUserMgr().validatePhoneFromServer(phoneNumber, true, 0,countryCode,true);
        showWaitDialog();
        lastValidateTime = System.currentTimeMillis();
    }
}

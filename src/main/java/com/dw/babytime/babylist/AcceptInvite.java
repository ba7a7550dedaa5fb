/*
 * Lets the user type an invite code, or receive it pre-filled, and submits it to bind the current
 * user to a baby. Tapping verify calls submitInvite, which shows a wait dialog and calls
 * BabyMgr.addCurUser. The reply arrives later on the "/baby/relative/add/current_user" message
 * registered in onRegisterMessageReceiver and is handled by handleVerifyResult, which on success
 * returns a RESULT_OK intent carrying "bid" and flags. Failed replies raise failCount. Once it
 * reaches 6, the next tap stores the time in CommonSp, which blocks verification for one hour even
 * in new instances of the screen.
 */
package com.dw.babytime.babylist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorEditText;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.IBaby;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class AcceptInvite extends BaseActivity {
    /**
     * Counts failed server replies for this instance only. It is not persisted, so a new instance
     * starts at 0 and relies on the stored verify time for the lock.
     */
    private int failCount = 0;
    private long babyId;
    private boolean fromLogin = false;
    private boolean fromMore = false;

    private MonitorEditText inviteCodeEdit;
    private TextView verifyText;
    private TitleBar titleBar;
    private ImageView clearImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLogin = getIntent().getBooleanExtra("from_login", false);
        fromMore = getIntent().getBooleanExtra("fromMore", false);
        // Optional code supplied by the caller; when non-empty it pre-fills the input at the end
        // of onCreate.
        String babyInviteCode = getIntent().getStringExtra("baby_invite_code");
        setContentView(R.layout.activity_enter_invite_code);

        inviteCodeEdit = findViewById(R.id.edt_enter_invite_code);
        verifyText = findViewById(R.id.tv_enter_invite_code_verify);
        titleBar = findViewById(R.id.title_bar);
        clearImage = findViewById(R.id.img_clear_invite_code);

        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                KeyBoardUtils.hideSoftKeyBoard(inviteCodeEdit);
                finish();
            }
        });
        // The clear icon tracks whether the input has text. Because this watcher is added before
        // the pre-fill below, a pre-filled code also shows the icon.
        inviteCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    BTViewUtils.setViewVisible(clearImage);
                } else {
                    BTViewUtils.setViewGone(clearImage);
                }
            }
        });
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != inviteCodeEdit) {
                    inviteCodeEdit.setText("");
                    BTViewUtils.setViewGone(clearImage);
                }
            }
        });
        verifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogEngine.singleton().logEvent("Click Invitaion Verify");
                String inviteCode = null;
                if (null != inviteCodeEdit && null != inviteCodeEdit.getText()) {
                    // Trimmed so that a code made only of spaces counts as empty and shows the
                    // enter-code tip instead of being sent.
                    inviteCode = inviteCodeEdit.getText().toString().trim();
                }
                if (TextUtils.isEmpty(inviteCode)) {
                    CommonUI.showTipInfo(AcceptInvite.this, R.string.str_editaccountinfo_invite_code);
                    return;
                }
                long cur = System.currentTimeMillis();
                CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
                // locked for one hour after too many failed attempts
                if (cur - commonSp.getLastVerifyTime() < 3600000L) {
                    CommonUI.showTipInfo(AcceptInvite.this, getResources().getString(R.string.str_babylist_invite_often, 6), 1);
                    return;
                }
                // Example: after six failed replies, the seventh tap stores the current time here
                // and is refused. Every tap within the next 3,600,000 ms (one hour) is then
                // refused by the check above, even in a new instance. Once the hour passes, this
                // instance still has failCount 6 or more, so its next tap stores a new time again.
                if (failCount >= 6) {
                    commonSp.setLastVerifyTime(cur);
                    CommonUI.showTipInfo(AcceptInvite.this, getResources().getString(R.string.str_babylist_invite_often, 6), 1);
                    return;
                }
                submitInvite(inviteCode);
            }
        });
        if (!TextUtils.isEmpty(babyInviteCode)) {
            inviteCodeEdit.setText(babyInviteCode);
            inviteCodeEdit.setSelection(babyInviteCode.length());
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/relative/add/current_user",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        handleVerifyResult(msg);
                    }
                });
    }

    /**
     * The wait dialog stays up until handleVerifyResult hides it when the reply message arrives.
     */
    private void submitInvite(String inviteCode) {
        showWaitDialog();
        BTEngine.singleton().getBabyMgr().addCurUser(inviteCode);
    }

    /**
     * Hides the dialog and keyboard for every reply. Only a non-OK message raises failCount; an OK
     * reply with no body or no baby id shows the failed tip without counting.
     */
    private void handleVerifyResult(Message msg) {
        hideWaitDialog();
        hideKeyboard(inviteCodeEdit);
        if (isMessageOK(msg)) {
            Object object = msg.obj;
            if (object != null) {
                BindRelativeRes bindRes = (BindRelativeRes) object;
                BabyData babyData = bindRes.getBabyData();
                if (babyData != null && babyData.getBID() != null) {
                    // Only when the screen was opened from the more entry is a guide state of -1
                    // moved to 0 before returning.
                    if (fromMore) {
                        CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
                        if (commonSp.getGuide4ShowState() == -1) {
                            commonSp.updateGuide4Show(0);
                        }
                    }
                    babyId = babyData.getBID();
                    Intent intent = new Intent();
                    intent.putExtra("bid", babyId);

                    if(bindRes.getRelative() != null && bindRes.getRelative().getRelationship() != null) {
                        int relationship = bindRes.getRelative().getRelationship();
                        // The pregnancy flag is added only when the relationship maps to code 0 or
                        // 1 and the baby is a pregnancy record.
                        if ((Utils.getRelaCode(relationship) == 0
                                || Utils.getRelaCode(relationship) == 1) && Utils.isPregnancy(babyData)) {
                            intent.putExtra("is_accept_invite_to_pgnt", true);
                        }
                    }
                    intent.putExtra("is_accept_invite", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    CommonUI.showTipInfo(AcceptInvite.this, R.string.str_verify_successfully);
                } else {
                    CommonUI.showTipInfo(AcceptInvite.this, R.string.str_verify_failed);
                }
            } else {
                CommonUI.showTipInfo(AcceptInvite.this, R.string.str_verify_failed);
            }
        } else {
            failCount++;
            // A relationship that already exists gets a dialog instead of an error tip, and
            // network errors show the error for that code.
            if (msg.arg1 == IBaby.ERR_RELATIONSHIP_EXISTED) {
                showAlreadyBoundDialog();
            } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                CommonUI.showError(AcceptInvite.this, msg.arg1);
            } else {
                CommonUI.showError(AcceptInvite.this, getResources().getString(R.string.str_verify_invite_code_failed));
            }
        }
    }

    /**
     * Shows a one-button prompt. Confirming returns a RESULT_OK result only when the screen was
     * opened from the more entry; otherwise the screen just finishes without setting a result.
     * babyId there holds whatever a successful verify last stored, or 0.
     */
    private void showAlreadyBoundDialog() {
        BTDialogV2.OnDlgClickListener Click = new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                hideKeyboard(inviteCodeEdit);
                if (fromMore) {
                    Intent intent = new Intent();
                    intent.putExtra("bid", babyId);
                    intent.putExtra("changetobabylist", true);
                    intent.putExtra("is_accept_invite", true);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        };
        BTDialogV2.showCommonDialog(AcceptInvite.this, R.string.str_prompt, R.string.err_baby_relative_binded, R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                0, Click);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(AcceptInvite.this, editText);
    }

    /**
     * Handles only an OK result for request 117. data, when present, is tagged with
     * is_accept_invite and passed back as this screen's result, and the logout flag is cleared
     * when the screen was opened from login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 117) {
            if (data != null) {
                data.putExtra("is_accept_invite", true);
            }
            setResult(RESULT_OK, data);
            if (fromLogin) {
                BTEngine.singleton().getSpMgr().getUserSp().setLogout(false);
            }
            finish();
        }

    }
}

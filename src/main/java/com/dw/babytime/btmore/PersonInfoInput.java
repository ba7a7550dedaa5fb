/*
 * Edits one text field of the user's profile, either the name (up to 20 characters) or the
 * signature (up to 60), chosen by the edit type in the starting intent. A text watcher cuts input
 * that passes the limit as it is typed. The save action trims, validates and compares the text
 * with the value passed in before sending a profile update behind a blocking wait dialog. The
 * "/user/profile/update" listener closes the dialog and, on success, returns the saved text and
 * the received extras to the caller with RESULT_OK; on failure the screen stays open with an
 * error. When opened to fix a community screen name, a changed value is sent as a screen name
 * update.
 */
package com.dw.babytime.btmore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.user.UserData;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

public class PersonInfoInput extends BaseActivity {

    private EditText inputText;
    /**
     * Set by the caller to send a screen name update regardless of the edit type.
     */
    private boolean fromCommunityFix = false;
    /**
     * Not used here except to be handed back unchanged in the result.
     */
    private int communityFixAction = -1;
    /**
     * Value the caller passed in; it fills the field and is compared with the trimmed input to
     * skip unchanged saves.
     */
    private String originalInfo;
    /**
     * PersonInfo.EDIT_NAME or PersonInfo.EDIT_SIGN selects the title, limits and counter; the
     * default -1 matches neither.
     */
    private int editType = 0;
    /**
     * Only echoed back in the result intent.
     */
    private long personId;


    /**
     * Counter of typed characters, shown only for the signature.
     */
    private TextView wordCountView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalInfo = getIntent().getStringExtra("last_edit_person_info");
        editType = getIntent().getIntExtra("edit_person_info_type", -1);
        fromCommunityFix = getIntent().getBooleanExtra("from_community_fix_name", false);
        communityFixAction = getIntent().getIntExtra("from_community_fix_action", -1);
        personId = getIntent().getLongExtra("id", 0);

        setContentView(R.layout.person_info_input);
        inputText = (EditText) this.findViewById(R.id.person_input);
        wordCountView = (TextView) findViewById(R.id.tv_count);
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        if(editType == PersonInfo.EDIT_NAME){//姓名
            titleBar.setTitle(getResources().getString(R.string.str_person_info_edit_name));
        }else if(editType == PersonInfo.EDIT_SIGN){//资料修改
            titleBar.setTitle(getResources().getString(R.string.str_person_info_edit_whatsup));
            // Five lines give the signature room for longer text.
            inputText.setLines(5);
        }
        TextView left = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(left);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                dismissKeyboard(inputText);
                finish();
            }
        });
        TextView right = (TextView) titleBar.setRightTool(6);
        BTViewUtils.setTitleBarRightBg(right);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                String inputString = inputText.getText().toString().trim();
                // Only the signature may be saved empty, so a user can clear it while a blank name
                // is refused.
                if(TextUtils.isEmpty(inputString) && editType != PersonInfo.EDIT_SIGN){
                    CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_name_null);
                }else{
                    // Example: originalInfo "Amy" and input "  Amy  " trims to "Amy", equals the
                    // original, and the screen closes without a request; a null original never
                    // equals even empty input.
                    if(!TextUtils.equals(originalInfo, inputString)){//修改内容才提交
                        if(fromCommunityFix){//fix screen name
                            // This path checks only the 20-character limit and passes 0 as the
                            // update type.
                            if(inputString.length()>20){
                                CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_too_long);
                                return;
                            }
                            UserData userData = new UserData();
                            userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                            userData.setScreenName(inputString);
                            showBTWaittingDialog();
                            BTEngine.singleton().getUserMgr().updateProFile(userData,false, 0);
                        }else {
                            // length() counts UTF-16 units, so a character outside the basic plane
                            // counts as two.
                            int inputNum = inputString.length();
                            if (editType == PersonInfo.EDIT_NAME) {//姓名
                                if (inputNum > 20) {//不能超过指定的限制
                                    CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_too_long);
                                    return;
                                }
                            } else if (editType == PersonInfo.EDIT_SIGN) {//资料修改
                                if (inputNum > 60) {//不能超过指定的限制
                                    CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_sign_too_long);
                                    return;
                                }
                            }
                            UserData userData = new UserData();
                            userData.setUID(BTEngine.singleton().getUserMgr().getUID());
                            // The type passed to updateProFile is 1 for the name and 5 for the
                            // signature; -1 stays for any other edit type, which sends only the
                            // UID.
                            int updateEditProfileType = -1;
                            if (editType == PersonInfo.EDIT_NAME) {//姓名
                                userData.setScreenName(inputString);
                                updateEditProfileType = 1;
                            }else if(editType == PersonInfo.EDIT_SIGN){//资料修改
                                userData.setDes(inputString);
                                updateEditProfileType = 5;
                            }
                            showBTWaittingDialog();
                            BTEngine.singleton().getUserMgr().updateProFile(userData,false, updateEditProfileType);
                        }
                        // Kept for the listener, which returns it to the caller once the update
                        // succeeds; the screen stays open until then.
                        lastSavedValue = inputString;
                        dismissKeyboard(inputText);
                    } else {
                        dismissKeyboard(inputText);
                        finish();
                    }
                }
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editType == PersonInfo.EDIT_SIGN) {
                    if (s.length() > 60) {
                        // Utils.afterBeyondMaxText gets the cursor position, the limit and the
                        // text, and its result replaces the field; setText calls this watcher
                        // again, so when the result is within 60 the next pass refreshes the
                        // counter.
                        String str = Utils.afterBeyondMaxText(inputText.getSelectionStart(), 60, s.toString());
                        inputText.setText(str);
                        // Puts the cursor at the end of the replaced text.
                        inputText.setSelection(str.length());
                        CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_sign_too_long);
                    } else {
                        wordCountView.setText(getResources().getString(R.string.str_feedback_word_num, s.length(), 60));
                    }
                }else if(editType == PersonInfo.EDIT_NAME){
                    // The name has no counter, only a tip showing the limit.
                    if (s.length() > 20) {
                        String str = Utils.afterBeyondMaxText(inputText.getSelectionStart(), 20, s.toString());
                        inputText.setText(str);
                        inputText.setSelection(str.length());
                        CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_person_info_too_long);
                    }
                }
            }
        });
        // Filled after the watcher is attached so that, for a signature, the watcher runs once and
        // the counter starts at the existing length; the cursor then goes to the end.
        if(!TextUtils.isEmpty(originalInfo)) {
            inputText.setText(originalInfo);
            inputText.setSelection(inputText.getText().length());
        }
        TextView tipTtextView = (TextView) findViewById(R.id.person_tip);
        // For the name the tip is shown and the counter hidden; for the signature it is the
        // reverse.
        if(editType == PersonInfo.EDIT_NAME){//姓名
            tipTtextView.setText(getResources().getString(R.string.str_person_info_edit_name_tip, 20));
            tipTtextView.setVisibility(View.VISIBLE);
            wordCountView.setVisibility(View.GONE);
        }else if(editType == PersonInfo.EDIT_SIGN){//资料修改
            tipTtextView.setText(getResources().getString(R.string.str_person_info_edit_sign_tip, 60));
            tipTtextView.setVisibility(View.GONE);
            wordCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void dismissKeyboard(EditText inputText){
        KeyBoardUtils.hideSoftKeyBoard(this,inputText);
    }

    private String lastSavedValue;
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The dialog is closed first for either outcome.
        registerMessageReceiver("/user/profile/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    dismissKeyboard(inputText);
                    CommonUI.showTipInfo(PersonInfoInput.this, R.string.str_add_relationship_update_succeed);
                    Intent intent = new Intent();
                    intent.putExtra("last_edit_person_info", lastSavedValue);
                    intent.putExtra("edit_person_info_type", editType);
                    intent.putExtra("from_community_fix_action", communityFixAction);
                    intent.putExtra("id", personId);
                    // RESULT_OK with the saved text, edit type, community fix action and id lets
                    // the caller update its display.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    // msg.arg1 carries the error code; network errors are shown from that code,
                    // other errors with text from getErrorInfo.
                    if(BTNetWorkUtils.isNetworkError( msg.arg1)){
                        CommonUI.showError(PersonInfoInput.this, msg.arg1);
                    }else{
                        CommonUI.showError(PersonInfoInput.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }
}

/*
 * Collects a free-text relationship title of at most 6 characters and returns it to the caller as
 * "select_custom_relative_title". Any existing name passed as "relative_code_rsname" is prefilled
 * with the cursor at its end. The text watcher cuts over-long input as it is typed. The confirm
 * handler checks the trimmed text again and refuses empty or over-6 input with a tip; otherwise it
 * sets RESULT_OK and finishes. Cancel and confirm both hide the soft keyboard before the screen
 * closes.
 */
package com.dw.babytime.babylist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.core.utils.KeyBoardUtils;

public class RelativeInfoInput extends BaseActivity {
    private EditText mTextInput;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String relativeName = getIntent().getStringExtra("relative_code_rsname");
        setContentView(R.layout.relative_info_input);
        mTextInput = (EditText) findViewById(R.id.relative_input);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.str_relative_info_custom_title));
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                hideSoftKeyboard(mTextInput);
                finish();
            }
        });

        titleBar.setRightTool(11);
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                // Trimmed first, so input made only of spaces counts as empty.
                String name = mTextInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    CommonUI.showFastTipInfo(RelativeInfoInput.this,
                            R.string.str_relative_input_null);
                    return;
                }
                // Second limit check, on the trimmed text, using the same 6 as the watcher.
                if (name.length() > 6) {
                    CommonUI.showFastTipInfo(RelativeInfoInput.this,
                            R.string.str_person_info_too_long);
                    return;
                }
                hideSoftKeyboard(mTextInput);
                Intent intent = new Intent();
                intent.putExtra("select_custom_relative_title", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //截取当前输入位置之前的字符的长度，已达到正确截取字符串的目的
                if (s.length() > 6) {
                    int maxText = 6;
                    // The cursor position is read before setText replaces the content, since
                    // setText moves the cursor.
                    int selEndIndex = mTextInput.getSelectionStart();
                    String newStr = s.toString();
                    //截取新字符串
                    String cutString = Utils.afterBeyondMaxText(selEndIndex, maxText, newStr);
                    //设置新的字符到文本框中
                    mTextInput.setText(cutString);
                    // setSelection throws when the index is past the text length, hence the catch.
                    // setText also re-enters this watcher, which does nothing more once the text
                    // is 6 characters or fewer.
                    try {
                        //设置文本框新的选择区域
                        mTextInput.setSelection(cutString.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showFastTipInfo(RelativeInfoInput.this,
                            R.string.str_person_info_too_long);
                }
            }
        });
        // Runs after the watcher is attached, so an over-long prefilled name is cut and the tip
        // shown just as for typed input.
        if (!TextUtils.isEmpty(relativeName)) {
            mTextInput.setText(relativeName);
            mTextInput.setSelection(mTextInput.getText().length());
        }
        TextView etTip = (TextView) findViewById(R.id.person_tip);
        // The tip is filled in with the 6-character limit but then hidden.
        etTip.setText(getResources().getString(R.string.str_person_info_edit_name_tip, 6));
        etTip.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared by the cancel and confirm handlers so the keyboard is closed before finish.
     */
    private void hideSoftKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }
}

/*
 * Edits a relative's nickname, limited to 10 characters. The nickname is prefilled from the
 * "title" extra and returned under the same "title" key with RESULT_OK when confirmed. A text
 * watcher cuts over-long input as it is typed, and confirm rejects empty or still over-long text
 * with a tip. Cancel hides the keyboard and finishes without setting a result.
 */
package com.dw.babytime.timeline;

import android.app.Activity;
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
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.core.utils.KeyBoardUtils;

public class RelativeInfoNickInput extends BaseActivity {
    private EditText inputEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nickName = getIntent().getStringExtra("title");
        setContentView(R.layout.relative_info_input);
        inputEdit = (EditText) findViewById(R.id.relative_input);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.str_relative_info_nick));
        TextView leftButton = (TextView)titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(leftButton);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                hideKeyboard(inputEdit);
                finish();
            }
        });
        TextView rightButton = (TextView)titleBar.setRightTool(11);
        BTViewUtils.setTitleBarRightBg(rightButton);
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                // Trimming first means whitespace-only input counts as empty, and the length check
                // and the returned value use the trimmed text, so "  Nana  " comes back as "Nana".
                String input = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    CommonUI.showFastTipInfo(RelativeInfoNickInput.this, R.string.str_relative_input_null);
                    return;
                } else {
                    if (input.length() <= 10) {
                        hideKeyboard(inputEdit);
                        Intent intent = new Intent();
                        intent.putExtra("title", input);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        CommonUI.showFastTipInfo(RelativeInfoNickInput.this, R.string.str_person_info_too_long);
                    }
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text passes 10 characters, Utils.afterBeyondMaxText gets the cursor
                // position and the limit and produces the replacement text. setText fires this
                // watcher again, and the branch repeats only if that text still exceeds 10.
                if (s.length() > 10) {
                    String newName = Utils.afterBeyondMaxText(inputEdit.getSelectionStart(), 10, s.toString());
                    inputEdit.setText(newName);
                    // setSelection throws when the index is beyond the text length, so a failure
                    // to place the cursor at the end is caught and logged.
                    try {
                        inputEdit.setSelection(newName.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CommonUI.showFastTipInfo(RelativeInfoNickInput.this, R.string.str_person_info_too_long);
                }
            }
        });

        // The prefill runs after the watcher is registered, so a stored nickname over 10
        // characters is cut and the tip is shown on open. The following setSelection with the
        // original length can then exceed the text length, which the try block absorbs.
        if (!TextUtils.isEmpty(nickName)) {
            inputEdit.setText(nickName);
            try {
                inputEdit.setSelection(nickName.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView tipText = (TextView) findViewById(R.id.person_tip);
        // The tip is formatted with the same limit of 10, but it stays hidden.
        tipText.setText(getResources().getString(R.string.str_person_info_edit_name_tip, 10));
        tipText.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called before finish on both cancel and confirm, so the soft keyboard does not stay open
     * after this screen closes.
     */
    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }
}

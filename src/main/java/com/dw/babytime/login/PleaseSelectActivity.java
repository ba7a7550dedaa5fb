/*
 * Offers two choices, adding a baby or entering an invitation code, and opens each for a result
 * with request code 25. A RESULT_OK reply under that code is passed back unchanged as this
 * screen's own result, and the screen closes, so the caller receives the child's data. Any other
 * outcome leaves this screen open for another choice.
 */
package com.dw.babytime.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.AcceptInvite;
import com.dw.babytime.babylist.AddBabyMultActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.views.TitleBar;

public class PleaseSelectActivity extends BaseActivity {

    private TitleBar titleBar;
    private ImageView addBabyView;
    private ImageView enterCodeView;
    private MonitorTextView selectText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_please_select);
        addBabyView = (ImageView) findViewById(R.id.iv_please_select_add_baby);
        enterCodeView = (ImageView) findViewById(R.id.iv_please_select_enter_code);
        selectText = (MonitorTextView) findViewById(R.id.tv_please_select_text);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The title is left empty, and the back action only finishes the screen.
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });

        selectText.setText(R.string.str_me_select);
        addBabyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PleaseSelectActivity.this, AddBabyMultActivity.class);
                // Both child screens get fromMore set to true; the invitation-code screen also
                // gets from_login set to false.
                intent.putExtra("fromMore", true);
                startActivityForResult(intent, 25);
                LogEngine.singleton().logEvent("Click Card Add Baby From Me");
            }
        });

        enterCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PleaseSelectActivity.this, AcceptInvite.class);
                intent.putExtra("from_login", false);
                intent.putExtra("fromMore", true);
                startActivityForResult(intent, 25);
                LogEngine.singleton().logEvent("Click Card Invitaion Code From Me");
            }
        });
    }

    /**
     * Back finishes directly, without setting an explicit result for the caller.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored, which keeps this screen open.
        if(resultCode != RESULT_OK) {
            return;
        }
        // Only request code 25 is forwarded, together with the child's Intent data, as this
        // screen's result.
        if(25 == requestCode) {
            setResult(RESULT_OK, data);
            finish();

        }
    }
}

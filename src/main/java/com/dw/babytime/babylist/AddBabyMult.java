/*
 * Offers girl, boy and pregnancy choices plus an optional invite-code entry, each of which opens
 * another screen for a result. Girl or boy opens BabyCreateActivity with gender "f" or "m" under
 * request 25, pregnancy opens PgntBabyCreateActivity under 129, and the invite entry opens
 * AcceptInvite, also under 25. An OK result for 25 or 129 is either sent on to MainTabActivity
 * when the is_module_skip extra is set, or returned as this screen's result, and the screen then
 * finishes.
 */
package com.dw.babytime.babylist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.views.TitleBar;

public class AddBabyMult extends BaseActivity implements View.OnClickListener {
    private boolean fromMore = false;
    private boolean canInvite = false;
    private TextView girlText;
    private TextView boyText;
    private TextView pregnantText;
    private View inviteLayout;
    private boolean isModuleSkip = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        canInvite = getIntent().getBooleanExtra("add_baby_can_invite", false);
        fromMore = getIntent().getBooleanExtra("fromMore", false);
        setContentView(R.layout.addbaby_mult);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setTitle(R.string.str_babylist_addbaby);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                goBack();
            }
        });
        girlText = findViewById(R.id.girl_tv);
        girlText.setOnClickListener(this);
        boyText = findViewById(R.id.boy_tv);
        boyText.setOnClickListener(this);
        pregnantText = findViewById(R.id.pgnt_tv);
        pregnantText.setOnClickListener(this);
        inviteLayout = findViewById(R.id.ll_invite);
        updateInviteEntry();
    }

    /**
     * The invite entry shows only when the screen was opened from the more entry or with
     * add_baby_can_invite. Otherwise it is INVISIBLE, keeping its space, and its click listener is
     * removed so it cannot be tapped.
     */
    private void updateInviteEntry() {
        if (fromMore || canInvite) {
            inviteLayout.setVisibility(View.VISIBLE);
            inviteLayout.setOnClickListener(this);
        } else {
            inviteLayout.setVisibility(View.INVISIBLE);
            inviteLayout.setOnClickListener(null);
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.girl_tv: {
                createBaby("f");
                break;
            }
            case R.id.boy_tv: {
                createBaby("m");
                break;
            }
            case R.id.pgnt_tv: {
                createBaby("n");
                break;
            }
            case R.id.ll_invite: {
                Intent intent = new Intent(AddBabyMult.this, AcceptInvite.class);
                intent.putExtra("from_login", false);
                intent.putExtra("fromMore", fromMore);
                // Uses the same request code as baby creation, so an accepted invite takes the
                // same result path below.
                startActivityForResult(intent, 25);
                break;
            }
            default:
                break;
        }
    }

    private void createBaby(String gender) {
        // "n" marks a pregnancy; any other value is passed on as baby_gender.
        if (gender.equals("n")) {
            Intent intent = new Intent(AddBabyMult.this, PgntBabyCreateActivity.class);
            startActivityForResult(intent, 129);
        } else {
            Intent intent = new Intent(AddBabyMult.this, BabyCreateActivity.class);
            intent.putExtra("baby_gender", gender);
            startActivityForResult(intent, 25);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 129
                || requestCode == 25) {
            // With is_module_skip set, the result's extras are forwarded to MainTabActivity with
            // jump_add_baby, and CLEAR_TOP brings an existing instance forward and clears screens
            // above it. Otherwise the data is returned to the caller.
            if (isModuleSkip) {
                Intent intent = new Intent(AddBabyMult.this, MainTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("jump_add_baby", true);
                intent.putExtras(data);
                startActivity(intent);
            } else {
                setResult(RESULT_OK, data);
                if (fromMore) {
                    CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
                    if (commonSp.getGuide4ShowState() == -1) {
                        commonSp.updateGuide4Show(0);
                    }
                }
            }
            // Finishes in both branches, so after an OK create or invite result this chooser does
            // not stay on the stack.
            finish();
        }
    }
}

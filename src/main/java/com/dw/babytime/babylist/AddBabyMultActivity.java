/*
 * Offers girl, boy and pregnancy choices, starts the matching creation screen for a result, and
 * logs which choice was made and from where. It fills the base class hooks: initIntent reads the
 * is_module_skip, fromMore and from extras, initViewsV1 binds the three rows and the title bar,
 * and generateIdLayout supplies the layout. An OK result for request 25 or 129 is forwarded to
 * MainTabActivity when is_module_skip is set, or returned to the caller, and the screen finishes.
 * There is no invite entry here.
 */
package com.dw.babytime.babylist;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.views.TitleBar;

public class AddBabyMultActivity extends BaseActivity implements View.OnClickListener {
    private boolean fromMore = false;
    private boolean isModuleSkip = false;
    private int fromSource = -1;//0:reg,1:babylist
    private TitleBar titleBar;
    private RelativeLayout girlLayout;
    private RelativeLayout boyLayout;
    private RelativeLayout pregnantLayout;

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // fromSource stays -1 when no from extra is given, which turns off the click logging
        // below.
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        fromMore = getIntent().getBooleanExtra("fromMore", false);
        fromSource = getIntent().getIntExtra("from", -1);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        girlLayout = findViewById(R.id.rl_add_baby_girl);
        boyLayout = findViewById(R.id.rl_add_baby_boy);
        pregnantLayout = findViewById(R.id.rl_add_baby_pgnt);
        girlLayout.setOnClickListener(this);
        boyLayout.setOnClickListener(this);
        pregnantLayout.setOnClickListener(this);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();

    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_add_baby_mult;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Logging happens after the creation screen is started. It names the source only for
            // from values 1 and 0, and any other value logs nothing.
            case R.id.rl_add_baby_girl: {
                createBaby("f");
                if (fromSource == 1) {
                    LogEngine.singleton().logEvent("Click Add Girl From Babylist");
                } else if (fromSource == 0) {
                    LogEngine.singleton().logEvent("Click Add Girl From Reg");
                }
                break;
            }
            case R.id.rl_add_baby_boy: {
                createBaby("m");
                if (fromSource == 1) {
                    LogEngine.singleton().logEvent("Click Add Boy From Babylist");
                } else if (fromSource == 0) {
                    LogEngine.singleton().logEvent("Click Add Boy From Reg");
                }
                break;
            }
            case R.id.rl_add_baby_pgnt: {
                createBaby("n");
                if (fromSource == 1) {
                    LogEngine.singleton().logEvent("Click Add Preg From Babylist");
                } else if (fromSource == 0) {
                    LogEngine.singleton().logEvent("Click Add Preg From Reg");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * "n" opens the pregnancy screen under request 129, and any other gender opens
     * BabyCreateActivity under 25 with baby_gender.
     */
    private void createBaby(String gender) {
        if (gender.equals("n")) {
            Intent intent = new Intent(this, PgntBabyCreateActivity.class);
            startActivityForResult(intent, 129);
        } else {
            Intent intent = new Intent(this, BabyCreateActivity.class);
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
            // Forwards the result's extras to MainTabActivity with jump_add_baby, bringing an
            // existing instance forward and clearing screens above it. Otherwise it returns the
            // data and, when opened from the more entry, moves a guide state of -1 to 0.
            if (isModuleSkip) {
                Intent intent = new Intent(this, MainTabActivity.class);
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
            // Finishes only for OK results of its own two request codes; any other result leaves
            // the chooser open.
            finish();
        }
    }
}

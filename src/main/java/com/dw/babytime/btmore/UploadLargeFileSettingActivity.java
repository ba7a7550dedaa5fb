/*
 * Shows one toggle for the stored upload-in-WiFi setting. The toggle starts from the value held by
 * SettingSp. Each change is saved and then followed by a call to the activity manager's
 * startUpload. actionStart opens this screen.
 */
package com.dw.babytime.btmore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.ToggleButtonH;

public class UploadLargeFileSettingActivity extends BaseActivity {

    private TitleBar titleBar;
    private ToggleButtonH toggleButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_large_setting);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_upload_file_wifi_setting);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                UploadLargeFileSettingActivity.this.finish();
            }
        });
        toggleButton = (ToggleButtonH) findViewById(R.id.tg_upload_large);
        // The listener is attached only if the layout contains the toggle view.
        if(toggleButton != null){
            toggleButton.setChecked(BTEngine.singleton().getSpMgr().getSettingSp().isUploadInWifi());
            toggleButton.setListener(new ToggleButtonH.OnToggleChangeListener() {
                @Override
                public void onToggle(boolean isOn) {
                    // The new value is saved before startUpload is called, on every change in
                    // either direction.
                    BTEngine.singleton().getSpMgr().getSettingSp().setIsUploadInWifi(isOn);
                    BTEngine.singleton().getActivityMgr().startUpload();
                }
            });
        }
    }


    /**
     * Starts this screen from any Context with a plain Intent and no extras.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,UploadLargeFileSettingActivity.class);
        context.startActivity(intent);
    }
}

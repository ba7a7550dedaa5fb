/*
 * Shows the settings "about" screen: the current version, two help rows opened in the in-app web
 * view, a rate row that opens the app's store listing, and a manual update check. The update check
 * is asynchronous. The click stores the request id returned by the common manager, and the
 * receiver for the update route acts only on a reply carrying that same id. A reply with a newer
 * version and a valid download URL shows the update badge and then creates the upgrade helper or
 * reuses it, and onDestroy releases that helper's UI.
 */
package com.dw.babytime.btmore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.common.UpgradeHelper;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CommonMgr;
import com.dw.babytime.util.BTDeviceInfoUtils;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.webview.Help;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.core.utils.BTMessageLooper;

public class About extends BaseActivity {

    /**
     * Package of the Play Store app; openGooglePlay restricts the market intent to it so that only
     * that app can handle the market URI.
     */
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    private MonitorTextView updateIconView;
    private UpgradeHelper upgradeHelper;
    /**
     * Id of the latest update-check request, zero until the check row is clicked. Replies whose id
     * is 0 are dropped before the comparison, so the initial 0 never matches a reply.
     */
    private long updateRequestId = 0;
    private MonitorTextView rateUsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_settings_about);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView versionView = (TextView) findViewById(R.id.tv_version);
        rateUsView = (MonitorTextView) findViewById(R.id.tv_rate_us);
        // The version name is read from the stored settings and prefixed with "V" before it is
        // formatted into the version string.
        String appVersionName = BTEngine.singleton().getSpMgr().getSettingSp().getVersionName();
        versionView.setText(getResources().getString(R.string.str_cur_version, "V" + appVersionName));
        View updateLayout = findViewById(R.id.view_update);
        TextView contactView = (TextView) findViewById(R.id.tv_contact);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no operation
            }
        });

        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlay();
            }
        });

        // For channel 1009 the update row is hidden and the contact row, now standing alone, gets
        // the single-row background. The padding is applied after the background because a
        // background drawable can replace the view's padding.
        if (BTDeviceInfoUtils.getChannel(this) == 1009) {
            updateLayout.setVisibility(View.GONE);
            contactView.setBackgroundResource(R.drawable.btn_settings_alone);
            Resources res = getResources();
            int paddingLeft = res.getDimensionPixelSize(R.dimen.setting_padding_left);
            int paddingRight = res.getDimensionPixelSize(R.dimen.setting_padding_right);
            contactView.setPadding(paddingLeft, 0, paddingRight, 0);
        }

        TextView checkUpdate = (TextView) findViewById(R.id.tv_update);
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored version code and keeps the returned id so the reply can be
                // matched in the message receiver. A second click overwrites the id, so only the
                // reply to the newest request is handled.
                updateRequestId = BTEngine.singleton().getCommonMgr().checkAppVersion("btime.android.oversea", BTEngine.singleton().getSpMgr().getSettingSp().getVersionCode(), true);
            }
        });

        updateIconView = (MonitorTextView)findViewById(R.id.iv_update_icon);
        // The badge starts from the locally known state before any network check, and a later
        // reply may turn it on or off.
        if (Utils.hasNewVersion(this)) {
            setUpdateIconVisible(true);
        } else {
            setUpdateIconVisible(false);
        }

        TextView tv1 = (TextView) findViewById(R.id.server_tv1);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both help rows open the Help activity and pass the page address under the
                // "webview_url" extra.
                Intent intent = new Intent(About.this, Help.class);
                String url = "https://static.example/cnt0/h5/0/146ghng8N/1548070985040.html";
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        });

        TextView tv3 = (TextView) findViewById(R.id.server_tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(About.this, Help.class);
                String url = "https://static.example/cnt0/h5/0/147QOLFH6/1548071014801.html";
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        });
    }



    /**
     * Tries the store app first with a market: URI. If nothing resolves, it falls back to the web
     * listing for the same package name, and if that also resolves nothing it does nothing. An
     * ActivityNotFoundException is only logged.
     */
    private void openGooglePlay() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            rateIntent.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
            if (rateIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(rateIntent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                if (webIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(webIntent);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            BTLog.e("RateUsDialog", "Google play Intent not found");
        }
    }

    /**
     * Changes visibility only when it differs from the target. Showing turns INVISIBLE or GONE
     * into VISIBLE, and hiding turns VISIBLE into GONE, so an INVISIBLE badge stays INVISIBLE when
     * hidden; a null view is left alone.
     */
    private void setUpdateIconVisible(boolean isShow) {
        if (updateIconView != null) {
            if (isShow) {
                if (updateIconView.getVisibility() == View.INVISIBLE || updateIconView.getVisibility() == View.GONE) {
                    updateIconView.setVisibility(View.VISIBLE);
                }
            } else {
                if (updateIconView.getVisibility() == View.VISIBLE) {
                    updateIconView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // upgradeHelper exists only after an update dialog has been shown, so its UI is released
        // before the activity is torn down.
        if (upgradeHelper != null) {
            upgradeHelper.releaseUI();
        }
        super.onDestroy();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/commons/check/app/update/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Replies without a request id are dropped, and the id is then compared with
                // updateRequestId so that replies to other callers' checks are ignored.
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0)
                    return;

                // The "url" value, defaulting to empty, becomes the second argument of the
                // download dialog.
                String sid = bundle.getString("url", "");
                if (requestId == updateRequestId) {
                    // A failed reply shows its error code and stops, except code 1008, which goes
                    // on to the version checks below.
                    if (!isMessageOK(msg) && msg.arg1 != 1008) {
                        CommonUI.showError(About.this, msg.arg1);
                        return;
                    }

                    AppVersionRes appVersionRes = (AppVersionRes)msg.obj;
                    // No result, no version code, or the same code as the stored one means there
                    // is nothing newer, so the badge is hidden and an info tip is shown.
                    if (appVersionRes == null
                            || appVersionRes.getVersionCode() == null
                            || appVersionRes.getVersionCode() == BTEngine.singleton().getSpMgr().getSettingSp().getVersionCode()) {
                        setUpdateIconVisible(false);
                        CommonUI.showTipInfo(About.this, R.string.str_settings_update_info_2);
                        return;
                    }

                    // If the download URL fails validation against its signature, it returns
                    // without a tip and the badge is unchanged.
                    if (!CommonMgr.isDownLoadUrlVaild(appVersionRes.getDownloadUrl(), appVersionRes.getDownloadUrlSign())) {
                        return;
                    }

                    setUpdateIconVisible(true);
                    // The first qualifying reply creates the helper through showDownloadAPKDlg and
                    // keeps it. Later replies reuse it through showUpgradeDialog, which passes
                    // "about" instead of "page" as the seventh argument.
                    if (upgradeHelper == null) {
                        upgradeHelper = CommonUI.showDownloadAPKDlg(About.this,
                                sid,
                                appVersionRes.getDes(),
                                appVersionRes.getUpdateTitle(),
                                appVersionRes.getUpdateButtonText(),
                                appVersionRes.getEncryptionCode(),
                                "page",
                                appVersionRes.getVersion(),
                                appVersionRes.getLogTrackInfo(),
                                true);
                    } else {
                        upgradeHelper.showUpgradeDialog(About.this,
                                sid,
                                appVersionRes.getDes(),
                                appVersionRes.getUpdateTitle(),
                                appVersionRes.getUpdateButtonText(),
                                appVersionRes.getEncryptionCode(),
                                "about",
                                appVersionRes.getVersion(),
                                appVersionRes.getLogTrackInfo(),
                                true);
                    }
                }
            }
        });
    }


}

/*
 * Lets the user pick one of three app languages (automatic, English, Hindi for India) and applies
 * the choice by switching the local language, then asking the server for client configuration in
 * that language. onClick records the old language, switches, shows a blocking wait dialog and
 * keeps the request id. The "/commons/client/config/get" listener matches that id and either
 * restarts the app at the main tab or switches back to the recorded language. initDataV1 marks the
 * active row with a check icon chosen from LanguageConfig.mCurrentLang.
 */
package com.dw.babytime.btmore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.base.BTUrlBaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LanguageConfig;
import com.dw.babytime.engine.LanguageMgr;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.core.utils.BTMessageLooper;

import java.util.Locale;

public class LanguageSettingActivity extends BTUrlBaseActivity implements View.OnClickListener{

    private LanguageMgr languageMgr;
    private ImageView autoLangIcon;
    private ImageView enLangIcon;
    private ImageView hiLangIcon;
    /**
     * Language in effect before the last click, kept so a failed config request can switch back to
     * it.
     */
    private String previousLang;

    /**
     * Starts this screen from any context; no extras are needed.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,LanguageSettingActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_setting_language);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        autoLangIcon = (ImageView) this.findViewById(R.id.iv_lang_auto);
        enLangIcon = (ImageView) this.findViewById(R.id.iv_lang_en);
        hiLangIcon = (ImageView) this.findViewById(R.id.iv_lang_hi_rIN);

        RelativeLayout relativeLayoutAuto = (RelativeLayout) this.findViewById(R.id.rl_lang_auto);
        RelativeLayout relativeLayoutEn = (RelativeLayout) this.findViewById(R.id.rl_lang_en);
        RelativeLayout relativeLayoutHi = (RelativeLayout) this.findViewById(R.id.rl_lang_hi_rIN);

        relativeLayoutAuto.setOnClickListener(this);
        relativeLayoutEn.setOnClickListener(this);
        relativeLayoutHi.setOnClickListener(this);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        languageMgr = BTEngine.singleton().getLanguageMgr();
        // Any value other than the English and Hindi keys, including "lang_auto", marks the
        // automatic row.
        switch (LanguageConfig.mCurrentLang){
            default:
                showOnlyLangIcon(autoLangIcon);
                break;
            case "lang_en":
                showOnlyLangIcon(enLangIcon);
                break;
            case "lang_hi_rIN":
                showOnlyLangIcon(hiLangIcon);
                break;
        }

    }

    /**
     * Builds a language-country tag from the locale that LanguageMgr maps the key to; a locale
     * with language "hi" and country "IN" gives "hi-IN", and an empty country leaves a trailing
     * dash such as "en-".
     */
    private String getLanguageTag(String lang){
        Locale locale = languageMgr.getLocaleFromLang(lang);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return language + "-" + country;
    }

    /**
     * Hides all three icons before showing the given one, so only the chosen row is marked.
     */
    private void showOnlyLangIcon(ImageView imageView){
        BTViewUtils.setViewInVisible(autoLangIcon);
        BTViewUtils.setViewInVisible(enLangIcon);
        BTViewUtils.setViewInVisible(hiLangIcon);
        BTViewUtils.setViewVisible(imageView);
    }


    /**
     * Id of the config request started by the latest click; 0 means none, and the listener skips
     * replies whose id is 0 or differs from this one.
     */
    private int pendingRequestId = 0;

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/commons/client/config/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle data = msg.getData();
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                if(requestId != 0 && requestId == pendingRequestId){
                    if (isMessageOK(msg)){
                        Intent intent = new Intent(LanguageSettingActivity.this,MainTabActivity.class);
                        // NEW_TASK with CLEAR_TASK drops the current task, this screen included,
                        // so the main tab starts as the new root under the switched language.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else{
                        //语言切换失败，恢复之前的语言
                        if(!TextUtils.isEmpty(previousLang)){
                            // Nothing is restored when no previous language was recorded.
                            languageMgr.switchLanguage(LanguageSettingActivity.this,previousLang);
                        }
                        CommonUI.showTipInfo(LanguageSettingActivity.this,R.string.str_switch_language_error);
                    }
                }
                hideBTWaittingDialog();
            }
        });
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_language_setting;
    }

    @Override
    public void onClick(View v) {
        // Key of the language to switch to; a click on the row already in use returns early, so no
        // request is sent.
        String revertLang = null;
        switch (v.getId()){
            case R.id.rl_lang_auto:
                if(LanguageConfig.mCurrentLang.equals("lang_auto")){
                    return ;
                }else{
                    revertLang = "lang_auto";
                }
                break;
            case R.id.rl_lang_en:
                if(LanguageConfig.mCurrentLang.equals("lang_en")){
                    return ;
                }else{
                    revertLang = "lang_en";
                }
                break;
            case R.id.rl_lang_hi_rIN:
                if(LanguageConfig.mCurrentLang.equals("lang_hi_rIN")){
                    return ;
                }else{
                    revertLang = "lang_hi_rIN";
                }
                break;
        }
        // Captured before switchLanguage runs so the listener's failure branch has the old key to
        // restore.
        previousLang = LanguageConfig.mCurrentLang;
        languageMgr.switchLanguage(this,revertLang);
        showBTWaittingDialog(getString(R.string.str_change_language_title),false);
        // The tag is built from LanguageConfig.mCurrentLang as read after the switch, and the
        // returned id is stored for the listener to match.
        pendingRequestId = BTEngine.singleton().getCommonMgr().getClientConfigByLang(getLanguageTag(LanguageConfig.mCurrentLang),null,true);
    }
}

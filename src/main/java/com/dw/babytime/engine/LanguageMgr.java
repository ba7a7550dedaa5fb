/*
 * Chooses the app's locale from a stored language mode and applies it to the application's
 * resources. The mode string (auto, Hindi-India or English) is kept in SettingSp and in
 * LanguageConfig; getLocaleFromLang turns it into a Locale, and updateConfiguration or wrapContext
 * pushes that locale into resources. In auto mode each init records the system language, so a
 * change since the last run can trigger a client-config refresh. initLanguage or switchLanguage
 * must run before isHiRIN, isEnglish or wrapContext read the shared locale.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.sp.MsgSp;
import com.dw.babytime.sp.SettingSp;

import java.util.Locale;

public class LanguageMgr {
    private static final Locale englishLocale=Locale.ENGLISH;
    private static final Locale hiRinLocale=new Locale("hi","IN");

    /**
     * Reads the device setting from system resources, not the app's overridden configuration; on
     * API 24+ it takes the first entry of the locale list.
     */
    public Locale getSystemLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        return locale;
    }

    public boolean isSystemHiRIN(){
        Locale locale=getSystemLocale();
        // Only the language code is compared, so any hi locale counts, whatever its country.
        return hiRinLocale.getLanguage().equals(locale.getLanguage());
    }

    public boolean isSystemEnglish(){
        Locale locale=getSystemLocale();
        return englishLocale.getLanguage().equals(locale.getLanguage());
    }

    public boolean isHiRIN(){
        return hiRinLocale.getLanguage().equals(LanguageConfig.APP_DEFAULT_LOCALE.getLanguage());
    }

    public boolean isEnglish(){
        return englishLocale.getLanguage().equals(LanguageConfig.APP_DEFAULT_LOCALE.getLanguage());
    }

    public boolean isLanguageEquals(Locale locale1,Locale locale2){
        // Two nulls count as equal and one null as unequal; otherwise only the language codes are
        // compared.
        if (locale1==null||locale2==null){
            return locale1==locale2;
        }
        return locale1.getLanguage().equals(locale2.getLanguage());
    }

    public boolean isLocaleEquals(Locale locale1,Locale locale2){
        // Both parts must match: en-US against en-GB is false, en-US against en-US is true.
        return isLanguageEquals(locale1,locale2)&&isCountryEquals(locale1,locale2);
    }

    public boolean isCountryEquals(Locale locale1,Locale locale2){
        if (locale1==null||locale2==null){
            return locale1==locale2;
        }
        return locale1.getCountry().equals(locale2.getCountry());
    }

    public void switchLanguage(Context context, String language){
        switchLanguage(context,language,null);
    }

    public void switchLanguage(Context context, String language, Runnable uiRun) {//同一种语言切换不刷新
        // An explicit language equal to the current one returns early, but auto is always
        // reapplied so a changed system language is picked up.
        if (LanguageConfig.mCurrentLang!=null&&!LanguageConfig.mCurrentLang.equals(LanguageConfig.LANG_VALUE_AUTO)
                &&LanguageConfig.mCurrentLang.equals(language)){
            return;
        }
        String setlang=null;
        if (LanguageConfig.LANG_VALUE_AUTO.equals(language)) {//跟随系统
            setlang=LanguageConfig.LANG_VALUE_AUTO;
        } else if (LanguageConfig.LANG_VALUE_HI_RIN.equals(language)){
            setlang=LanguageConfig.LANG_VALUE_HI_RIN;
        } else if (LanguageConfig.LANG_VALUE_EN.equals(language)) {
            setlang=LanguageConfig.LANG_VALUE_EN;
        }
        // Any unrecognised value, such as null or "lang_fr", falls back to auto.
        if (setlang==null){
            setlang=LanguageConfig.LANG_VALUE_AUTO;
        }
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        settingSp.setCurLanguage(setlang);
        LanguageConfig.mCurrentLang = setlang;
        if (LanguageConfig.mCurrentLang.equals(LanguageConfig.LANG_VALUE_AUTO)){
            // Records the system language so initLanguage can later tell whether it has changed.
            settingSp.setLastUseLanguage(Resources.getSystem().getConfiguration().locale.getLanguage());
        }
        LanguageConfig.APP_DEFAULT_LOCALE = getLocaleFromLang(LanguageConfig.mCurrentLang);
        updateConfiguration(context, LanguageConfig.APP_DEFAULT_LOCALE);
        // Runs synchronously after the configuration update, so the callback sees the new locale
        // in resources.
        if (uiRun!=null){
            uiRun.run();
        }
    }

    /**
     * English gives en-US and Hindi-India gives hi-IN; auto follows a system language of English
     * or Hindi and otherwise uses en-US, so a French system in auto mode yields en-US.
     */
    public Locale getLocaleFromLang(String lang){
        Locale locale=null;
         if (LanguageConfig.LANG_VALUE_EN.equals(lang)) {
            locale=Locale.US;
        } else if (LanguageConfig.LANG_VALUE_HI_RIN.equals(lang)) {
            locale=new Locale("hi","IN");
        }else if (LanguageConfig.LANG_VALUE_AUTO.equals(lang)){
            if (isSystemEnglish()){
                locale= Locale.US;
            }else if (isSystemHiRIN()){
                locale=new Locale("hi","IN");
            }else if (!isSystemEnglish()&&!isSystemHiRIN()){
                locale= Locale.US;
            }
        }
        // Only a string matching none of the three modes reaches here, and then the JVM default
        // locale is used.
        if (locale==null)
            locale=Locale.getDefault();
        return locale;
    }

    /**
     * Edits the application's resource configuration so the locale applies app-wide; a null
     * context or locale makes it a no-op.
     */
    public void updateConfiguration(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources resources = context.getApplicationContext().getResources();
        Configuration newConfig = resources.getConfiguration();
        if (newConfig == null) {
            newConfig = new Configuration();
        }
        if (Build.VERSION.SDK_INT >= 24) {//语言更新
            // On API 24+ the process default LocaleList is also replaced with a list holding only
            // this locale.
            newConfig.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            newConfig.setLocales(localeList);
        } else {
            newConfig.locale = locale;
            if (Build.VERSION.SDK_INT>=17) {
                newConfig.setLocale(locale);
            }
        }
        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
    }

    public void initLanguage(Context context) {
        boolean changed = false;
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        LanguageConfig.mCurrentLang = settingSp.getCurLanguage();
        if (TextUtils.isEmpty(LanguageConfig.mCurrentLang)) {
            LanguageConfig.mCurrentLang= LanguageConfig.LANG_VALUE_AUTO;
        }
        settingSp.setCurLanguage(LanguageConfig.mCurrentLang);

        LanguageConfig.APP_DEFAULT_LOCALE = getLocaleFromLang(LanguageConfig.mCurrentLang);

        if (LanguageConfig.mCurrentLang.equals(LanguageConfig.LANG_VALUE_AUTO)) {
            String sysLang = getSystemLocale().getLanguage();
            String oldSysLang = settingSp.getLastUseLanguage();
            // A missing record counts as a change, so the first run in auto mode refreshes client
            // config; a stored "en" with a current system "hi" also gives true.
            changed = TextUtils.isEmpty(oldSysLang) || !sysLang.equals(oldSysLang);
            settingSp.setLastUseLanguage(sysLang);
        }

        updateConfiguration(context, LanguageConfig.APP_DEFAULT_LOCALE);

        if (changed){
            updateCacheAfterSystemLangChange();
        }
    }

    /**
     * Applies the given mode without validating it: the raw string is stored, and an unknown value
     * resolves to the JVM default locale.
     */
    public void initLanguage(Context context,String lang) { //语言重置
        boolean changed = false;
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();

        Locale applocal=getLocaleFromLang(lang);

        LanguageConfig.mCurrentLang=lang;
        LanguageConfig.APP_DEFAULT_LOCALE=applocal;

        if (LanguageConfig.LANG_VALUE_AUTO.equals(lang)) {
            String sysLang = getSystemLocale().getLanguage();
            String oldSysLang = settingSp.getLastUseLanguage();
            // Unlike the one-argument initLanguage, a missing record here is not a change; only a
            // differing earlier value triggers the refresh.
            changed = !TextUtils.isEmpty(oldSysLang) && !sysLang.equals(oldSysLang);
            settingSp.setLastUseLanguage(sysLang);
        }

        settingSp.setCurLanguage(lang);

        updateConfiguration(context,applocal);

        if (changed){
            updateCacheAfterSystemLangChange();
        }
    }

    public void updateCacheAfterSystemLangChange(){
        //update client config
        BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
    }

    /**
     * Drops cached language-dependent data: membership info is nulled, message last-view ids and
     * group time reset to 0, relationship list and photo config nulled, growth and PgntWeight
     * times cleared, idea and Quora data cleared, the database deleted and Common cleared.
     */
    public void updateCacheAfterLangChange() {
        BTEngine.singleton().getSpMgr().getUserSp().setUserMemberShipInfoDTo(null);
        MsgSp msgSp = BTEngine.singleton().getSpMgr().getMsgSp();
        msgSp.setMsgContentLastViewId(0L);
        msgSp.setMsgFollowLastViewId(0L);
        msgSp.setMsgLikeLastViewId(0L);
        msgSp.setMsgGroupUpdateTime(0L);
        SettingSp settingSp = BTEngine.singleton().getSpMgr().getSettingSp();
        settingSp.setRelationshipList(null);
        settingSp.clearUpdateGrowthTime();
        settingSp.clearUpdatePgntWeightTime();
        settingSp.setPhotoConfigDatas(null);
        CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
        commonSp.setLastCheckAvatarTime(0L);
        commonSp.setInviteTempList(0L, null);
        BTEngine.singleton().getIdeaMgr().clearAll();
        BTEngine.singleton().getQuoraMgr().clearAll();
        BTEngine.singleton().deleteDBAfterLanguageSwitch();
        Common.clear();
    }

    /**
     * From API N on, it returns a context built from a configuration set to APP_DEFAULT_LOCALE and
     * also replaces the default LocaleList; below N the context comes back unchanged.
     */
    public Context wrapContext(Context context){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Resources resources = context.getResources();
            Locale locale = LanguageConfig.APP_DEFAULT_LOCALE;
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }

    /**
     * Get (for display) the mode the user has selected for language
     */
    public String getLanguageModeStr(Context context) {
        String mode;
        // A null context gives an empty string; any mode other than auto or Hindi-India, including
        // an unknown one, shows the English label.
        if (context==null)
            return "";
        if (LanguageConfig.isLanguageAuto()) {
            mode = context.getString(R.string.str_mine_lang_mode_auto);
        } else if(LanguageConfig.isLanguageHiRIN()) {
            mode = context.getString(R.string.str_mine_lang_mode_hi_rin);
        } else {
            mode = context.getString(R.string.str_mine_lang_mode_english);
        }

        return mode;
    }
}

/*
 * Holds process-wide language state in public statics: the chosen mode string and the locale
 * resolved from it, which other code writes and these helpers read.
 */
package com.dw.babytime.engine;

import android.text.TextUtils;

import java.util.Locale;

public class LanguageConfig {
    public static final String LANG_VALUE_AUTO = "lang_auto";
    public static final String LANG_VALUE_HI_RIN = "lang_hi_rIN";
    public static final String LANG_VALUE_EN = "lang_en";

    public static Locale APP_DEFAULT_LOCALE;

    public static String mCurrentLang;

    /**
     * Null until a locale has been resolved; Locale.US gives "en-US" and hi_IN gives "hi-IN".
     */
    public static String getLangUrlParam(){
        if (APP_DEFAULT_LOCALE==null)
            return null;
        return APP_DEFAULT_LOCALE.getLanguage()+"-"+APP_DEFAULT_LOCALE.getCountry();
    }

    public static boolean isLanguageAuto(){
        return TextUtils.equals(LANG_VALUE_AUTO,mCurrentLang);
    }

    public static boolean isLanguageHiRIN(){
        return TextUtils.equals(LANG_VALUE_HI_RIN,mCurrentLang);
    }
}

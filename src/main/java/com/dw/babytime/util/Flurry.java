/*
 * Wraps the Flurry analytics agent in static helpers and holds the event name strings that callers
 * pass to them. init builds the agent, onStartSession and onEndSession bracket a session for a
 * Context, and setUserId, setReportLocation and the logEvent variants send data. Every FlurryAgent
 * call except the builder in init sits in a try block that catches both Error and Exception and
 * only prints the stack trace, so such a failure does not reach the caller. The phone and notice
 * helpers turn null or empty arguments into empty strings, put them in a parameter map and send it
 * through logEvent(String, Map).
 */
package com.dw.babytime.util;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Flurry {
    public static final String FLURRY_EVT_EVENT_FIRST_LAUNCH = "Event First Launch";//首次进入app的计数
    /**
     * Flurry records the string value, not the constant name. Renaming a constant is harmless, but
     * events logged under an old and a new string are counted as separate events. Names in this
     * group beginning with "Event" mark outcomes such as success, failure or a first action.
     */
    public static final String FLURRY_EVT_EVENT_LOGIN_PHONE_UV = "Event Login Phone UV";
    public static final String FLURRY_EVT_EVENT_LOGIN_FACEBOOK_UV = "Event Login Facebook UV";
    public static final String FLURRY_EVT_EVENT_REGISTER_VERIFY_CODE = "Event Regist Verify Code";
    public static final String FLURRY_EVT_EVENT_LOGIN_VERIFY_CODE = "Event Login Verify Code";
    public static final String FLURRY_EVT_EVENT_SEND_CODE_SUCCESS = "Event Send Code Success";
    public static final String FLURRY_EVT_EVENT_SEND_CODE_FAILED = "Event Send Code Failed";
    public static final String FLURRY_EVT_EVENT_VERIFY_CODE_FAILED = "Event Verify Code Failed";
    public static final String FLURRY_EVT_EVENT_REGISTER_PHONE_FAILED = "Event Regist Phone Failed";
    public static final String FLURRY_EVT_EVENT_REG_PHONE_SUCCESS = "Event Regist Phone Success";
    public static final String FLURRY_EVT_EVENT_LOGIN_FACEBOOK_SUCCESS = "Event Login Facebook Success";
    public static final String FLURRY_EVT_EVENT_REG_FACEBOOK_SUCCESS = "Event Regist Facebook Success";
    public static final String FLURRY_EVT_EVENT_GROWTH_1ST_ADD_RECORD = "Event Growth 1st Add Record";
    public static final String FLURRY_EVT_EVENT_PREG_WEIGHT_1ST_ADD_RECORD = "Event Preg Weight 1st Add Record";
    public static final String FLURRY_EVT_EVENT_INVITATION_VERIFY_SUCCESS = "Event Invitation Verify Success";
    public static final String FLURRY_EVT_EVENT_INVITATION_VERIFY_NUMBER_FAILED = "Event Invitation Verify Number Failed";
    public static final String FLURRY_EVT_EVENT_INVITATION_VERIFY_OTHER_FAILED = "Event Invitation Verify Other Failed";
    public static final String FLURRY_EVT_EVENT_ADD_RELATION_SUCCESS = "Event Add Relation Success";
    /**
     * These three tag the kind of network in use when they are logged. Wifi, 3G and 4G each have
     * their own event name rather than one event with a parameter.
     */
    public static final String FLURRY_EVT_EVENT_NET_WIFI = "Event Net Wifi";
    public static final String FLURRY_EVT_EVENT_NET_3G = "Event Net 3G";
    public static final String FLURRY_EVT_EVENT_NET_4G = "Event Net 4G";
    public static final String FLURRY_EVT_EVENT_ADD_BABY = "Event Add Baby";

    /**
     * Taps on buttons and cards start here. Strings do not always match their constant names:
     * FLURRY_EVT_CLICK_PHONE_BTN sends "Click Regist Phone Btn", and
     * FLURRY_EVT_CLICK_INPUT_VERIFY_CODE below sends "Input Verify Code" with no "Click" prefix.
     */
    public static final String FLURRY_EVT_CLICK_PHONE_BTN = "Click Regist Phone Btn";
    public static final String FLURRY_EVT_CLICK_FACEBOOK_BTN = "Click Regist Facebook Btn";
    public static final String FLURRY_EVT_CLICK_LOGIN_PHONE_BTN = "Click Login Phone Btn";
    public static final String FLURRY_EVT_CLICK_LOGIN_FACEBOOK_BTN = "Click Login Facebook Btn";
    public static final String FLURRY_EVT_CLICK_SEND_CODE = "Click Send Code";
    public static final String FLURRY_EVT_CLICK_RESEND_CODE = "Click Resend Code";
    public static final String FLURRY_EVT_CLICK_ALBUM_ADD = "Click Album Add";
    public static final String FLURRY_EVT_CLICK_TIMELINE_GROWTH = "Click TimeLine Growth";
    public static final String FLURRY_EVT_CLICK_TIMELINE_PREG_WEIGHT = "Click TimeLine Preg Weight";
    public static final String FLURRY_EVT_CLICK_COVER_PHOTO_VIDEO = "Click Cover Photo/Video";
    public static final String FLURRY_EVT_CLICK_COVER_DIARY = "Click Cover Diary";
    public static final String FLURRY_EVT_CLICK_COVER_CAMERA = "Click Cover Camera";
    public static final String FLURRY_EVT_CLICK_GROWTH_1ST_ADD_RECORD = "Click Growth 1st Add Record";
    public static final String FLURRY_EVT_CLICK_PREG_WEIGHT_1ST_ADD_RECORD = "Click Preg Weight 1st Add Record";
    public static final String FLURRY_EVT_CLICK_COMPLETE_BABY_INFO = "Click Complete Baby Info";
    public static final String FLURRY_EVT_CLICK_COMPLETE_PREG_BABY_INFO = "Click Complete Preg Baby Info";
    public static final String FLURRY_EVT_CLICK_INVITAION_VERIFY = "Click Invitaion Verify";
    public static final String FLURRY_EVT_CLICK_ADD_BABY_FROM_ME = "Click Add Baby From Me";
    public static final String FLURRY_EVT_CLICK_ADD_BOY_FROM_REG = "Click Add Boy From Reg";
    public static final String FLURRY_EVT_CLICK_ADD_GIRL_FROM_REG = "Click Add Girl From Reg";
    public static final String FLURRY_EVT_CLICK_ADD_PREG_FROM_REG = "Click Add Preg From Reg";
    public static final String FLURRY_EVT_CLICK_ADD_BOY_FROM_BABYLIST = "Click Add Boy From Babylist";
    public static final String FLURRY_EVT_CLICK_ADD_GIRL_FROM_BABYLIST = "Click Add Girl From Babylist";
    public static final String FLURRY_EVT_CLICK_ADD_PREG_FROM_BABYLIST = "Click Add Preg From Babylist";
    public static final String FLURRY_EVT_CLICK_CARD_ADD_BABY_FROM_ME = "Click Card Add Baby From Me";
    public static final String FLURRY_EVT_CLICK_CARD_ADD_BABY_FROM_REG = "Click Card Add Baby From Reg";
    public static final String FLURRY_EVT_CLICK_CARD_INVITAION_CODE_FROM_REG = "Click Card Invitaion Code From Reg";
    public static final String FLURRY_EVT_CLICK_CARD_INVITAION_CODE_FROM_ME = "Click Card Invitaion Code From Me";
    public static final String FLURRY_EVT_CLICK_INPUT_VERIFY_CODE = "Input Verify Code";
    public static final String FLURRY_EVT_CLICK_ADD_RELATION_OVERLAY = "Click Add Relation Overlay";
    public static final String FLURRY_EVT_CLICK_ADD_RELATION_NICKNAME = "Click Add Relation Nickname";
    public static final String FLURRY_EVT_CLICK_ADD_RELATION_SELECT_RELATION = "Click Add Relation Select Relation";

    public static final String FLURRY_EVT_CLICK_TIMELINE_INVITE_TIP = "Click Timeline Invite Tip";
    public static final String FLURRY_EVT_CLICK_TIMELINE_FAMILY = "Click Timeline Family";
    public static final String FLURRY_EVT_CLICK_TIMELINE_CAMERA = "Click Timeline Camera";
    public static final String FLURRY_EVT_CLICK_TIMELINE_ALBUM = "Click Timeline Album";

    public static final String FLURRY_EVT_CLICK_CAMERA_PREG_WEIGHT = "Click Camera Preg Weight";
    public static final String FLURRY_EVT_CLICK_CAMERA_GROWTH = "Click Camera Growth";

    /**
     * Page-view names use underscores and a "_PV" suffix, unlike the space-separated event names
     * above. FLURRY_EVT_EVENT_AREACODE_BACK_LATER in this group is an ordinary spaced event name.
     */
    public static final String FLURRY_EVT_PAGE_AUTH_REGISTER_PV = "Page_Auth_Regist_PV";
    public static final String FLURRY_EVT_PAGE_AUTH_LOGIN_PV = "Page_Auth_Login_PV";
    public static final String FLURRY_EVT_PAGE_AUTH_PHOME_INPUT_PV = "Page_Auth_Phone_Input_PV";
    public static final String FLURRY_EVT_PAGE_AUTH_VERIFICATION_PV = "Page_Auth_Verification_PV";
    public static final String FLURRY_EVT_PAGE_REGISTER_INFO_PV = "Page_Regist_Info_PV";
    public static final String FLURRY_EVT_PAGE_SELECT_AREA_PV = "Page_Select_Area_PV";
    public static final String FLURRY_EVT_EVENT_AREACODE_BACK_LATER = "Event Areacode Back Later";

    public static final String FLURRY_EVT_CLICK_HOW_TO_LINK = "Click How To Link";
    public static final String FLURRY_EVT_CLICK_ADD_FAMILY_NOTICE = "Click Add Family Notice";
    /**
     * The constant is named FLURRY_EVT_EVENT_ACTIVITY, but the string it sends is "Event Upload
     * Activity".
     */
    public static final String FLURRY_EVT_EVENT_ACTIVITY = "Event Upload Activity";
    public static final String FLURRY_EVT_EVENT_PARENTING = "Event Parenting";
    public static final String FLURRY_EVT_EVENT_UPLOAD_FAILED = "Event Upload Failed";
    public static final String FLURRY_EVT_EVENT_USER_MODIFY_AREACODE = "Event User Modify Areacode";
    public static final String FLURRY_EVT_EVENT_AUTH_FACEBOOK_SUCCESS = "Event Auth Facebook Success";
    public static final String FLURRY_EVT_EVENT_AUTH_FACEBOOK_FAILED = "Event Auth Facebook Failed";
    public static final String FLURRY_EVT_EVENT_AUTH_FACEBOOK_CANCEL = "Event Auth Facebook Cancel";
    public static final String FLURRY_EVT_EVENT_ADD_FAMILY_NOTICE_SHOW = "Event Add Family Notice Show";

    public static final String FLURRY_EVT_CLICK_ACTIVITY_WELCOME = "Click Activity Welcome";
    public static final String FLURRY_EVT_CLICK_PARENTING_ASK = "Click Parenting Ask";
    public static final String FLURRY_EVT_PUBLISH_ACTI = "Publish_Acti";
    public static final String FLURRY_EVT_CLICK_SHARE_ACTI_WHATSAPP = "Click Share Acti WhatsApp";
    public static final String FLURRY_EVT_CLICK_SHARE_ACTI_FACEBOOK = "Click Share Acti Facebook";
    public static final String FLURRY_EVT_CLICK_SHARE_ACTI_MESSENGER = "Click Share Acti Messenger";

    public static final String FLURRY_EVT_CLICK_SHARE_RECOMMEND_WHATSAPP = "Click Share Recommend WhatsApp";
    public static final String FLURRY_EVT_CLICK_SHARE_RECOMMEND_FACEBOOK = "Click Share Recommend Facebook";
    public static final String FLURRY_EVT_CLICK_SHARE_RECOMMEND_MESSENGER = "Click Share Recommend Messenger";

    public static final String FLURRY_EVT_CLICK_SHARE_PHOTO_WHATSAPP = "Click Share Photo WhatsApp";
    public static final String FLURRY_EVT_CLICK_SHARE_PHOTO_FACEBOOK = "Click Share Photo Facebook";

    public static final String FLURRY_EVT_CLICK_INVITE_MEMBERS = "Click Invite Members";
    public static final String FLURRY_EVT_CLICK_INVITE_ADD_ICON = "Click Invite Add Icon";
    public static final String FLURRY_EVT_CLICK_INVITE_PARENTS = "Click Invite Parents";
    public static final String FLURRY_EVT_CLICK_INVITE_WHATSAPP = "Click Invite Whatsapp";
    public static final String FLURRY_EVT_CLICK_INVITE_SMS = "Click Invite SMS";
    public static final String FLURRY_EVT_CLICK_INVITE_FACEBOOK = "Click Invite Facebook";

    /**
     * "API" is a key for a parameter map entry, not an event name, so it belongs in the map
     * argument of logEvent(String, Map), not in its first argument.
     */
    public static final String FLURRY_PARAM_API = "API";

    public static final String FLURRY_EVT_CLICK_NOTICE_DETAIL = "Click_Notice_Detail";

    /**
     * The three API outcomes share one naming style with underscores, separate from the spaced
     * event names.
     */
    public static final String FLURRY_EVT_EVENT_API_REQUEST_SUCCESS = "API_Request_Success";
    public static final String FLURRY_EVT_EVENT_API_REQUEST_ERROR_NETWORK = "API_Request_Error_Network";
    public static final String FLURRY_EVT_EVENT_API_REQUEST_ERROR_SERVER = "API_Request_Error_Server";
    public static final String FLURRY_EVT_EVENT_PHONE_NEXT_FORMAT_FAILED = "Event Phone Next Format Failed";
    /**
     * The string is "Event Phone Next Format Success", which pairs with the failure name on the
     * line above even though the constant omits "NEXT".
     */
    public static final String FLURRY_EVT_EVENT_PHONE_FORMAT_SUCCESS = "Event Phone Next Format Success";

    /**
     * Builds the agent with its own log output and uncaught-exception capture both turned off, so
     * crashes are not reported through Flurry by this setup. Unlike the other methods this call
     * has no try block, so an exception from build propagates to the caller. It is expected to run
     * once, before the session and logging calls.
     */
    public static void init(Context context) {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withCaptureUncaughtExceptions(false)
                .build(context, "YOUR_FLURRY_API_KEY");
    }

    /**
     * Passes the flag straight to FlurryAgent. Any Error or Exception is printed and dropped, so
     * the caller cannot tell whether the setting took effect.
     */
    public static void setReportLocation(boolean reportLocation) {
        try {
            FlurryAgent.setReportLocation(reportLocation);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Pairs with onEndSession for the same Context.
     */
    public static void onStartSession(Context context) {
        try {
            FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the session opened by onStartSession. As elsewhere, a failure is printed and not
     * rethrown.
     */
    public static void onEndSession(Context context) {
        try {
            FlurryAgent.onEndSession(context);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserId(String uid) {
        // A null or empty uid returns before any call into FlurryAgent, leaving its current user
        // id untouched.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        try {
            FlurryAgent.setUserId(uid);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the event name with no parameters. A failure inside FlurryAgent is printed and
     * dropped, never rethrown.
     */
    public static void logEvent(String event) {
        try {
            FlurryAgent.logEvent(event);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is handed to FlurryAgent as given. A null map is not replaced here; what Flurry does
     * with it is up to FlurryAgent.
     */
    public static void logEvent(String event, Map<String, String> mapValues) {
        try {
            FlurryAgent.logEvent(event, mapValues);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a phone event without putting the raw number in the map. Only the string
     * BTMD5Utils.md5Encrypt returns for region, "-" and phone is sent, under the key "phone".
     */
    public static void logEventPhone(String event, String phone, String region) {
        Map<String, String> map = new HashMap<>();
        String phoneVal, regionVal;
        if (TextUtils.isEmpty(phone)) {
            phoneVal = "";
        } else {
            phoneVal = phone;
        }
        if (TextUtils.isEmpty(region)) {
            regionVal = "";
        } else {
            regionVal = region;
        }
        // Nulls become "" first, so the input always contains the dash. Region "1" with phone
        // "5550100" gives "1-5550100"; both missing gives "-".
        String phoneArea = BTMD5Utils.md5Encrypt(regionVal + "-" + phoneVal);
        map.put("phone", phoneArea);
        logEvent(event, map);
    }

    /**
     * The phone and region go into the "phone" value the same way as in logEventPhone. The code is
     * stored as given, or "" when null or empty.
     */
    public static void logEventPhoneCode(String event, String phone, String region, String code) {
        Map<String, String> map = new HashMap<>();
        String phoneVal, regionVal, codeVal;
        if (TextUtils.isEmpty(phone)) {
            phoneVal = "";
        } else {
            phoneVal = phone;
        }
        if (TextUtils.isEmpty(region)) {
            regionVal = "";
        } else {
            regionVal = region;
        }

        if (TextUtils.isEmpty(code)) {
            codeVal = "";
        } else {
            codeVal = code;
        }
        String phoneArea = BTMD5Utils.md5Encrypt(regionVal + "-" + phoneVal);
        map.put("phone", phoneArea);
        // Unlike the phone, the code value is put in the map unchanged.
        map.put("code", codeVal);
        logEvent(event, map);
    }

    /**
     * Each of the five strings becomes "" when null or empty, so the map always holds all five
     * keys.
     */
    public static void logEventClickNoticeDetail(String event, String title, String content, String ext, String url, String pattern) {
        Map<String, String> map = new HashMap<>();
        String titleVal, urlVal, contentVal, extVal, patternVal;
        if (TextUtils.isEmpty(title)) {
            titleVal = "";
        } else {
            titleVal = title;
        }
        if (TextUtils.isEmpty(url)) {
            urlVal = "";
        } else {
            urlVal = url;
        }

        if (TextUtils.isEmpty(content)) {
            contentVal = "";
        } else {
            contentVal = content;
        }

        if (TextUtils.isEmpty(ext)) {
            extVal = "";
        } else {
            extVal = ext;
        }

        if (TextUtils.isEmpty(pattern)) {
            patternVal = "";
        } else {
            patternVal = pattern;
        }

        // Two map keys differ from their parameter names: ext is stored under "detail" and pattern
        // under "style". Readers of the Flurry data see these keys, not the Java parameter names.
        map.put("title", titleVal);
        map.put("content", contentVal);
        map.put("detail", extVal);
        map.put("url", urlVal);
        map.put("style", patternVal);
        logEvent(event, map);
    }
}

/*
 * Sends analytics events to Flurry and, after init, to a Facebook App Events logger held by a
 * lazily created singleton. The helper methods build string maps, replace empty values with "" and
 * pass phone numbers through BTMD5Utils.md5Encrypt before handing the map to logEvent.
 */
package com.dw.babytime.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dw.babytime.util.BTMD5Utils;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class LogEngine {
    private static LogEngine instance;
    private Context context;
    private AppEventsLogger appEventsLogger;

    /**
     * Created lazily on first call; until init runs, events go to Flurry only.
     */
    public static LogEngine singleton() {
        if (instance == null) {
            instance = new LogEngine();
        }
        return instance;
    }

    public void init(Context context) throws IllegalArgumentException {
        this.context= context;
        appEventsLogger = AppEventsLogger.newLogger(context);
    }

    public void logEvent(String eventId){
        // Each backend has its own try block that also catches Error, so a Flurry failure is
        // printed and the Facebook call still runs.
        try {
            FlurryAgent.logEvent(eventId);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appEventsLogger!=null) {
            try {
                appEventsLogger.logEvent(eventId);
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logEvent(String eventId, Map<String, String> map){
        try {
            FlurryAgent.logEvent(eventId,map);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map reaches Flurry only; the Facebook logger receives just the event id.
        if (appEventsLogger!=null) {
            try {
                appEventsLogger.logEvent(eventId);
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logEventPhone(String eventId,String cc,String phone){
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(cc)) cc = "";
        if (TextUtils.isEmpty(phone)) phone = "";
        // Phone and country code are joined as phone-cc before hashing: phone 5551234 with cc 91
        // gives the input 5551234-91, and a missing phone gives -91.
        map.put("phone", BTMD5Utils.md5Encrypt(phone + "-" + cc));
        logEvent(eventId, map);
    }

    public void logEventPhoneCode(String eventId,String cc,String phone,String code){
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(cc)) cc = "";
        if (TextUtils.isEmpty(phone)) phone = "";
        if (TextUtils.isEmpty(code)) code = "";
        map.put("phone", BTMD5Utils.md5Encrypt(phone + "-" + cc));
        // Unlike the phone, the code is sent as given.
        map.put("code", code);
        logEvent(eventId, map);
    }

    public void logEventClickNoticeDetail(String eventId,String title,String content,String detail,String url,String style){
        HashMap<String, String> params = new HashMap<String, String>();
        // Empty values become "" so all five keys are always present.
        if (TextUtils.isEmpty(title)) title="";
        if (TextUtils.isEmpty(content)) content="";
        if (TextUtils.isEmpty(detail)) detail="";
        if (TextUtils.isEmpty(url)) url="";
        if (TextUtils.isEmpty(style)) style="";
        params.put("title",title);
        params.put("content",content);
        params.put("detail",detail);
        params.put("url",url);
        params.put("style",style);
        logEvent(eventId,params);
    }

    public void logEventClickPublishActis(String eventId,int phNum,int vidNum){
        HashMap<String, String> params = new HashMap<String, String>();
        // Counts are sent as decimal strings, so 3 becomes "3".
        params.put("Publish_Acti_photonums", String.valueOf(phNum));
        params.put("Publish_Acti_videonums", String.valueOf(vidNum));
        logEvent(eventId,params);
    }
}

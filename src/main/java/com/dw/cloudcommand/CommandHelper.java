/*
 * Process-wide holder that forwards URL building, client settings, response coding and header
 * customization to an ICloudCommandHelper, and network logging to an optional listener.
 * getInstance creates the single object on first use, and initCloudCommandHelper must run before
 * CloudCommand builds URLs or picks a client. The configuration forwarders throw
 * NullPointerException until then, while the response, token, SSL, header and decode forwarders
 * fall back to 0, null or no action.
 */
package com.dw.cloudcommand;

import com.dw.core.utils.BTMessageLooper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import okhttp3.Dns;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class CommandHelper {

    /**
     * Set by initCloudCommandHelper; null until then.
     */
    private ICloudCommandHelper cloudCommandHelper;

    /**
     * Optional; while null, the logging calls below do nothing or return null.
     */
    private OnAliNetworkLogListener aliNetworkLogListener;

    private static CommandHelper instance;

    private CommandHelper() {

    }

    public static CommandHelper getInstance() {
        if (instance == null) {
            instance = new CommandHelper();
        }
        return instance;
    }


    /**
     * Rejects null, since most forwarders below call the helper without checking it.
     */
    public void initCloudCommandHelper(ICloudCommandHelper cloudCommandHelper) {
        if (cloudCommandHelper == null) {
            throw new NullPointerException("ICloudCommandHelper can't be null");
        }
        this.cloudCommandHelper = cloudCommandHelper;
    }

    /**
     * Accepts null, which turns logging off.
     */
    public void initAliNetworkLogListener(OnAliNetworkLogListener aliNetworkLogListener) {

        this.aliNetworkLogListener = aliNetworkLogListener;
    }


    public boolean isNewHttp() {
        return cloudCommandHelper.isNewHttp();
    }

    /**
     * CloudCommand passes UrlType.TYPE_IM or UrlType.TYPE_NOR as urlType.
     */
    public String getApiUrl(Request request, String api, boolean needHttps, HashMap<String, Object> params, int urlType) {
        return cloudCommandHelper.getApiUrl(request, api, needHttps, params, urlType);
    }

    public String getFileApiUrl(Request request, String api, boolean needHttps, HashMap<String, Object> params, int urlType) {
        return cloudCommandHelper.getFileApiUrl(request, api, needHttps, params, urlType);
    }

    /**
     * Forwards to the helper's longer getFileApiUrl overload, adding a prefix and needInstall.
     */
    public String getFileAPIUrl(Request request, String api, String prefix, boolean needHttps, HashMap<String, Object> params, int urlType, boolean needInstall) {
        return cloudCommandHelper.getFileApiUrl(request, api, prefix, needHttps, params, urlType, needInstall);
    }


    public BTMessageLooper getMessageLooper() {
        return cloudCommandHelper.getMessageLooper();
    }

    public boolean allowHttpsFailedTrust() {
        return cloudCommandHelper.allowHttpsFailedTrust();
    }

    public SSLSocketFactory initBTSSLSocketFactory(boolean allowHttpsFailedTrust) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
        return cloudCommandHelper.initBTSSLSocketFactory(allowHttpsFailedTrust);
    }

    public Dns initOkHttpDns() {
        return cloudCommandHelper.initOkHttpDns();
    }

    public boolean isTestCustomIp() {
        return cloudCommandHelper.isTestCustomIp();
    }

    /**
     * Returns the listener's object, or null without a listener.
     */
    public Object logAliyunNetwork(String schema, String apiPath, boolean isHttps) {
        if (aliNetworkLogListener != null) {
           return aliNetworkLogListener.logAliyunNetwork(schema, apiPath, isHttps);
        }
        return null;
    }

    public void hitAliNetWorkError(Object plugin,Request request, String url, Throwable throwable) {
        if (aliNetworkLogListener != null) {
            aliNetworkLogListener.hitAliNetWorkError(plugin, request, url, throwable);
        }
    }

    public void hitAliNetWorkFinally(Object plugin,Request request, long requestTime, String url, int results, int code) {
        if (aliNetworkLogListener != null) {
            aliNetworkLogListener.hitAliNetWorkFinally(plugin, request, requestTime, url, results, code);
        }
    }

    public void hitAliNetWorkError(Object plugin,Request request, String url,String err) {
        if (aliNetworkLogListener != null) {
            aliNetworkLogListener.hitAliNetWorkError(plugin,request,url,err);
        }
    }

    /**
     * Returns 0 without a helper, so schedule's mock path then reports code 0.
     */
    public int handleResponse(Object result) {
        if (cloudCommandHelper != null) {
            return cloudCommandHelper.handleResponse(result);
        }
        return 0;
    }

    public <T> int handleSycResponse(T t) {
        if (cloudCommandHelper != null) {
            return cloudCommandHelper.handleSycResponse(t);
        }
        return 0;
    }

    /**
     * Supplies schedule's code when no URL can be built; 0 without a helper.
     */
    public int onTokenException() {
        if (cloudCommandHelper != null) {
            return cloudCommandHelper.onTokenException();
        }

        return 0;
    }

    public void onSSLException(Exception e) {
        if (cloudCommandHelper != null) {
            cloudCommandHelper.onSSLException(e);
        }

    }

    public void customRequestHeaders(Request request) {
        if (cloudCommandHelper != null) {
            cloudCommandHelper.customRequestHeaders(request);
        }
    }

    public String decodeRequestStr(String requestStr){
        if(cloudCommandHelper != null){
            return cloudCommandHelper.decodeRequestStr(requestStr);
        }
        return null;
    }

    /**
     * True only when the text parses as a JSON object; array text or any parse error gives false,
     * with the error printed.
     */
    public static boolean isJsonFormat(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject != null;
    }
}

/*
 * Declares the hooks an app supplies to the cloud-command layer. They choose the HTTP mode and
 * HTTPS trust, build a URL for each request, and handle responses, SSL failures and token errors.
 * They also create the SSL socket factory and the OkHttp DNS resolver.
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

public interface ICloudCommandHelper {

    boolean isNewHttp();

    boolean allowHttpsFailedTrust();

    boolean isTestCustomIp();

    void customRequestHeaders(Request request);

    /**
     * urlType takes a UrlType constant, such as TYPE_NOR for ordinary calls or TYPE_IM for chat,
     * with the request's own api, https flag and params.
     */
    String getApiUrl(Request request,String api, boolean https, HashMap<String, Object> requestParam, int urlType);
    /**
     * This overload adds a URL prefix and a flag that says whether a custom IP is used.
     */
    String getFileApiUrl(Request request,String api, String prefix, boolean https, HashMap<String, Object> requestParam, int urlType, boolean useCustomIp);
    String getFileApiUrl(Request request,String api, boolean https, HashMap<String, Object> requestParam, int urlType);

    BTMessageLooper getMessageLooper();

    int handleResponse(Object obj);
    <T> int handleSycResponse(T obj);
    void onSSLException(Exception ex);

    /**
     * Building the factory may throw any of the listed keystore, key, algorithm, certificate or
     * I/O exceptions, so callers must handle them.
     */
    SSLSocketFactory initBTSSLSocketFactory(boolean sslFailedTrust) throws KeyStoreException
            , NoSuchAlgorithmException
            , CertificateException
            , IOException, KeyManagementException, UnrecoverableKeyException;

    Dns initOkHttpDns();
    String decodeRequestStr(String encodedString);
    int onTokenException();
}

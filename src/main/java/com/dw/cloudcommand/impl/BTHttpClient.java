/*
 * Sends GET or JSON POST requests through a lazily built Apache DefaultHttpClient, then decodes,
 * parses and scores the response for the cloud-command layer. doingRequest creates the client
 * under lock through initHttpClient and merges request and default headers. It gzips the POST body
 * when asked, runs the call, and reports timing and errors through CommandHelper. State shared
 * across calls: httpClient, built or dropped under lock; httpParams, made once; and two SSL flags
 * read only when the client is next built. An SSL failure with allowHttpsFailedTrust cancels the
 * request and drops the client, so the next call rebuilds it on the SSL fallback path.
 */
package com.dw.cloudcommand.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dw.cloudcommand.CloudCommand;
import com.dw.cloudcommand.CommandHelper;
import com.dw.cloudcommand.HttpConstants;
import com.dw.cloudcommand.HttpResponse;
import com.dw.cloudcommand.Logger;
import com.dw.cloudcommand.Request;
import com.dw.cloudcommand.ihttp.IHttpClient;
import com.dw.babytime.util.GsonUtil;
import com.dw.core.utils.GzipUtils;
import com.dw.babytime.util.NetWorkUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 默认的Apache Http封装
 */
public class BTHttpClient implements IHttpClient {
    /**
     * Null means the next doingRequest builds a new client; switchNetworkType and a canceled
     * request set it back to null.
     */
    private HttpClient httpClient = null;
    /**
     * Built on the first initHttpClient only, so the timeouts match the network type at that
     * moment and are reused by every later client.
     */
    private HttpParams httpParams = null;
    private Context context;
    private Gson gson = GsonUtil.createGson();
    /**
     * Guards creating and dropping httpClient; initHttpClient is not synchronized itself and
     * relies on doingRequest holding this lock.
     */
    private final Object lock = new Object();
    // ssl证书校验是否失败，校验失败后续处理问题
    private boolean sslFailedTrust = false;
    /**
     * Set only by forceSSLDowngrade and never reset in this class, so every later rebuild takes
     * the hostname-verifier branch.
     */
    private boolean sslDowngraded;

    public BTHttpClient(@NonNull Context context) {
        // Keeps the application context so this long-lived client does not hold a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void initHttpClient(Object dns) {
        if (httpParams == null)
            httpParams = createHttpParams(context);

        // Shuts down the previous connection manager before replacing it, so its pooled
        // connections are released.
        if (httpClient != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            httpClient = null;
        }

        try {
            SSLSocketFactory sf;
            // check if we need degrade ssl (SDK 能力)
            // and check sslFailedTrust ,is hosting ssl certificate failed (业务配置)
            if (sslDowngraded || (CommandHelper.getInstance().allowHttpsFailedTrust() && sslFailedTrust)) {
                sf = CommandHelper.getInstance().initBTSSLSocketFactory(sslFailedTrust);
                // verify host names with the standard verifier
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                // set false, it may check ssl next time.
                sslFailedTrust = false;
            } else {
                sf = CommandHelper.getInstance().initBTSSLSocketFactory(sslFailedTrust);
            }
            // Plain http uses port 80 and https uses port 443 with the factory chosen above.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));
            // and create new related client.
            ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> customRequestHeaders(Request request) {
        HashMap<String, String> defaultHeaders = new HashMap<>();
        // Over 2G, each connection is closed after its response instead of being kept alive.
        if (NetWorkUtils.is2GNetwork(context)) defaultHeaders.put(HTTP.CONN_DIRECTIVE, HTTP.CONN_CLOSE);
        // default
        defaultHeaders.put("Accept", "application/json");
        defaultHeaders.put("Content-type", "application/json");
        // customHeaders
        if (request != null && request.isUseHttpDNS) {
            defaultHeaders.put(HTTP.TARGET_HOST, request.oriHost);
        }

        return defaultHeaders;
    }

    @Override
    public void close() {
        // Shuts down the connections but leaves httpClient non-null, unlike switchNetworkType,
        // which also drops the client so the next request rebuilds it.
        synchronized (lock) {
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void switchNetworkType() {
        synchronized (lock) {
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    @Override
    @Nullable
    public HttpResponse doingRequest(Request request, String url) {
        // Returns null, not an HttpResponse, for a null request or an empty URL.
        if (request == null || TextUtils.isEmpty(url)) {
            return null;
        }
        HttpRequestBase req = null;
        // Stays 100 if an exception occurs or the parsed object is null, and becomes -1 when the
        // request ends canceled.
        int ret = 100;
        boolean responseSucess = false;
        long size = 0;
        int httpCode = -1;
        Object obj = null;
        Object aliNetWorkErrorObj = null;
        Exception exception = null;
        try {
            try {
                synchronized (lock) {
                    if (httpClient == null) {
                        initHttpClient(null);
                    }
                }

                if (request.isGet) {
                    req = new HttpGet(url);
                    setHeaders(req, request.customHeaders);
                } else {
                    req = new HttpPost(url);
                    setHeaders(req, request.customHeaders);
                    String params = null;
                    if (request.requestBody != null) {
                        params = gson.toJson(request.requestBody);
                    }
                    if (params != null) {
                        HttpPost post = (HttpPost)req;
                        byte[] dataBinary = null;
                        // Reads the Content-Encoding set from request.customHeaders just above;
                        // gzip yields a compressed byte entity, otherwise the JSON is sent as a
                        // UTF-8 string.
                        Header[] headers = req.getHeaders("Content-Encoding");
                        if (headers != null && headers.length > 0) {
                            for (Header header : headers) {
                                if ("gzip".equalsIgnoreCase(header.getValue())) {
                                    dataBinary = GzipUtils.compressGzipToBytes(params);
                                }
                            }
                        }
                        if (dataBinary != null)
                            post.setEntity(new ByteArrayEntity(dataBinary));
                        else
                            post.setEntity(new StringEntity(params, HTTP.UTF_8));
                    }
                }

                if (Logger.LOG_ENABLE) {
                    Log.d("ApiReq", "=== ===>" + "\n" + req.getURI().toString() + "\n" + "=== ===>");
                }

                // Applied after request.customHeaders, so a default with the same name replaces
                // the request's value.
                Map<String, String> customHeaders = customRequestHeaders(request);
                if (customHeaders != null && !customHeaders.isEmpty()) {
                    Set<String> keys = customHeaders.keySet();
                    for (String key : keys) {
                        String value = customHeaders.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            req.setHeader(key, value);
                        }
                    }
                }

                ResponseHandler<String> responseHandler = new GzipResponseHandler();
                // Returns a token for hitAliNetWorkError and hitAliNetWorkFinally; if an earlier
                // step throws, those calls receive null.
                aliNetWorkErrorObj = CommandHelper.getInstance().logAliyunNetwork(CloudCommand.getUrlHost(url), request.isGet ? "GET" : "POST", false);
                org.apache.http.HttpResponse response = httpClient.execute(req);
                if (response != null && response.getStatusLine() != null) {
                    httpCode = response.getStatusLine().getStatusCode();
                }
                // The body is read whatever the status code, so error pages also reach
                // request.responseStr.
                String resString = responseHandler.handleResponse(response);
                String encType = getResponseHeader(response, ENC_TYPE);
                // only 2xx responses may be decoded
                if ((httpCode >= HttpStatus.SC_OK && httpCode < HttpStatus.SC_MULTIPLE_CHOICES)) {
                    // 解密
                    if (!TextUtils.isEmpty(encType) && encType.equals("1")) {
                        String decodeString = CommandHelper.getInstance().decodeRequestStr(resString);
                        if (CommandHelper.isJsonFormat(decodeString)) resString = decodeString;
                    } else if (!CommandHelper.isJsonFormat(resString)) {
                        resString = CommandHelper.getInstance().decodeRequestStr(resString);
                    }
                }

                request.responseStr = resString;
                // Size counts characters of the final string, not bytes on the wire.
                if (!TextUtils.isEmpty(resString)) size = resString.length();
                if (Logger.LOG_ENABLE) {
                    Log.d("ApiRes", "=== ===>" + "\n[" + url + "]\n" + resString + "\n" + "=== ===>");
                }
                if (request.resClass == String.class) {
                    obj = resString;
                } else {
                    obj = gson.fromJson(resString, request.resClass);
                }
                // A String result scores 0, a null parse scores 100, and any other object is
                // scored by handleSycResponse or handleResponse according to isSync.
                ret = obj == null ? 100 : (request.resClass == String.class ? 0 : (request.isSync ? CommandHelper.getInstance().handleSycResponse(obj) : CommandHelper.getInstance().handleResponse(obj)));
                responseSucess = true;
            } catch (SSLException sslEx) {
                exception = sslEx;
                // Canceling here makes the finally block drop the client and return -1, so the
                // next request rebuilds it with sslFailedTrust set.
                if (CommandHelper.getInstance().allowHttpsFailedTrust()) {
                    sslFailedTrust = true;
                    request.canceled = true;
                }
                CommandHelper.getInstance().onSSLException(sslEx);
                // 上报告警
                CommandHelper.getInstance().hitAliNetWorkError(aliNetWorkErrorObj, request, url, sslEx);
            } catch (Exception ex) {
                exception = ex;
                CommandHelper.getInstance().hitAliNetWorkError(aliNetWorkErrorObj, request, url, ex);
            }
        } finally {
            // Runs on success and failure alike; httpCode is still -1 if no status line was
            // received.
            CommandHelper.getInstance().hitAliNetWorkFinally(aliNetWorkErrorObj, request, size, url, ret, httpCode);
            synchronized (lock) {
                // request.canceled may also have been set before or during the call, with the same
                // effect.
                if (request.canceled) {
                    // drop the client so that the next request creates a new one
                    httpClient = null;
                    ret = -1;
                }
            }
        }
        // A canceled request keeps the parsed object if parsing succeeded, but its code is -1.
        return responseSucess ? new HttpResponse(ret, httpCode, obj) : new HttpResponse(ret, httpCode, exception);
    }


    @Override
    public void forceSSLDowngrade() {
        // Takes effect only when initHttpClient next builds the client, for example after
        // switchNetworkType or a cancel.
        sslDowngraded = true;
    }

    /**
     * Skips null or empty values; setHeader replaces any earlier header with the same name.
     */
    private void setHeaders(HttpRequestBase req, HashMap<String, String> headers) {
        if (req == null) {
            return;
        }
        if (headers == null) {
            return;
        }
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            String value = headers.get(key);
            if (!TextUtils.isEmpty(value)) {
                req.setHeader(key, value);
            }
        }
    }

    /**
     * 获取响应Header 的值
     *
     * @param key          Header中的key
     */
    private static String getResponseHeader(org.apache.http.HttpResponse httpResponse, String key) {
        // Only the first value is returned when a header repeats.
        if (httpResponse == null || TextUtils.isEmpty(key)) return null;
        Header[] headers = httpResponse.getHeaders(key);
        if (headers != null && headers.length > 0) return headers[0].getValue();
        return null;
    }


    private static HttpParams createHttpParams(Context context) {
        // Any network other than Wi-Fi, including 3G or 4G, gets the 2G timeouts.
        boolean isWifi = NetWorkUtils.networkIsAvailable(context, ConnectivityManager.TYPE_WIFI);
        HttpParams params = new BasicHttpParams();
        int connectTimeout;
        int socketTimeout;
        if (isWifi) {
            connectTimeout = HttpConstants.TIMEOUT_CONNECTION_WIFI;
            socketTimeout = HttpConstants.TIMEOUT_SOCKET_WIFI;
        } else {
            connectTimeout = HttpConstants.TIMEOUT_CONNECTION_2G;
            socketTimeout = HttpConstants.TIMEOUT_SOCKET_2G;
        }
        int socketBufferSize = HttpConstants.SOCKET_BUFFER_SIZE;
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);
        return params;
    }
}

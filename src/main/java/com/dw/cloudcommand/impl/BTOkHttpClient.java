/*
 * Sends the program's HTTP requests through OkHttp. A static base client holds the timeouts
 * (chosen by network type), TLS specs, redirect and retry settings. Each instance derives its own
 * client from that base, adding a DNS resolver and, after an SSL failure or a forced downgrade,
 * its own hostname verifier. doingRequest creates the base client on first use, rebuilds the
 * instance client when needsRebuild is set or the DNS object changes, then merges headers and
 * builds a JSON (optionally gzipped) body. It executes synchronously, decodes and parses the
 * reply, and reports a result code through CommandHelper.
 */
package com.dw.cloudcommand.impl;

import android.content.Context;
import android.net.ConnectivityManager;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * IHttpClient backed by OkHttp; instances share the static base client but each keeps and rebuilds
 * its own derived client.
 */
public class BTOkHttpClient implements IHttpClient {
    //===========================
    //    OkHttp3
    //===========================
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType BYTES = MediaType.parse("application/octet-stream");
    /**
     * Guards creation of sharedClient in initHttpClient and its replacement in switchNetworkType.
     */
    private static final Object lock = new Object();
    /**
     * Static base for every instance's client; null until initHttpClient first runs.
     */
    private static OkHttpClient sharedClient;
    /**
     * Derived from sharedClient by buildClient and rebuilt lazily at the start of doingRequest.
     */
    private OkHttpClient client;
    private boolean forceSslDowngrade;
    /**
     * Set only after an SSLException while allowHttpsFailedTrust holds; nothing in this class
     * clears it, so every later rebuild keeps the custom verifier.
     */
    private boolean sslTrustFailed = false;
    /**
     * Set by a DNS change, forceSSLDowngrade or an SSL trust failure; consumed and cleared by the
     * next doingRequest.
     */
    private boolean needsRebuild;
    private Context context;

    public BTOkHttpClient(Context context) {
        this.context = context;
    }

    @Override
    public void initHttpClient(Object config) {
        // Double-checked so the lock is taken only while the base client is still missing.
        if (sharedClient == null) {
            synchronized (lock) {
                if (sharedClient == null) {
                    initClient();
                }
            }
        }
    }

    @Nullable
    @Override
    public Map<String, String> customRequestHeaders(Request request) {
        // Base headers; doingRequest lets the request's own customHeaders overwrite any of these
        // with the same key.
        HashMap header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-type", "application/json");

        // Sends request.oriHost as the Host header whenever the request's isUseHttpDNS flag is
        // set.
        if (null != request && request.isUseHttpDNS)
            header.put("Host", request.oriHost);

        return header;
    }

    @Nullable
    @Override
    public HttpResponse doingRequest(Request request, String url) {
        String requestBody = null;
        Object response = null;

        okhttp3.Request okRequest;
        Response okResponse = null;
        // taskResult starts at 100, the code used for failure or an empty response; statusCode
        // stays -1 if no response arrives.
        int taskResult = 100, statusCode = -1, responseSize = 0;
        Object aliNetworkTaskLog = null;
        // Returns null without touching the logging hooks when there is no request or URL.
        if (null == request || TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            initHttpClient(null);
            // Identity comparison against the resolver captured at the last build, so a new Dns
            // object forces a rebuild.
            if (CommandHelper.getInstance().initOkHttpDns() != lastDns) {
                needsRebuild = true;
            }
            if (null == client || needsRebuild) {
                // Cleared before building so a flag set by another path during the build is not
                // lost.
                needsRebuild = false;
                client = buildClient();
            }

            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            Map<String, String> headers = customRequestHeaders(request);
            Map<String, String> requestHeaders = request.customHeaders;
            // putAll lets request headers win; e.g. a request Accept of text/plain replaces
            // application/json.
            if (requestHeaders != null) {
                if (headers == null) {
                    headers = new HashMap<>();
                }
                headers.putAll(requestHeaders);
            }

            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    // Null or empty values are skipped instead of being sent as blank headers.
                    if (!TextUtils.isEmpty(value)) {
                        builder.addHeader(key, value);
                    }
                }
            }
            if (Logger.LOG_ENABLE) {
                Log.d("ApiReq", "OKHttp===" + " ===>\n" + url + "\n===" + " ===>");
            }
            // Every non-GET request is sent as POST.
            if (!request.isGet) {
                if (request.requestBody != null) {
                    final Gson gson = GsonUtil.createGson();
                    requestBody = gson.toJson(request.requestBody);
                }
                if (!TextUtils.isEmpty(requestBody)) {
                    byte[] sourceBytes = null;
                    // Gzips the JSON only when the merged headers carry Content-Encoding gzip; if
                    // compression yields null or no bytes, the plain string is posted instead.
                    if (headers != null && "gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                        sourceBytes = GzipUtils.compressGzipToBytes(requestBody);
                    }
                    builder.post(sourceBytes != null && sourceBytes.length > 0 ? RequestBody.create(JSON, sourceBytes) : RequestBody.create(JSON, requestBody));
                } else {
                    // An empty body with no media type keeps the POST valid when there is nothing
                    // to serialise.
                    builder.post(RequestBody.create(null, ""));
                }
            } else {
                builder.get();
            }
            okRequest = builder.build();
            aliNetworkTaskLog = CommandHelper.getInstance().logAliyunNetwork(CloudCommand.getUrlHost(url), request.isGet ? "GET" : "POST", false);
            if (Logger.LOG_ENABLE) {
                Log.d("ApiReq", "OKHttp===" + " ===>\n" + okRequest.toString() + "\n===" + " ===>");
            }
            aliNetworkTaskLog = CommandHelper.getInstance().logAliyunNetwork(CloudCommand.getUrlHost(url), request.isGet ? "GET" : "POST", false);
            // Blocks the calling thread until the call completes or a timeout fires.
            okResponse = client.newCall(okRequest).execute();
            statusCode = okResponse.code();
            ResponseBody responseBody = okResponse.body();
            String resString;
            // An explicit Accept-Encoding header stops OkHttp from decompressing transparently, so
            // a gzip reply is decoded here.
            boolean acceprGzip = headers != null && "gzip".equalsIgnoreCase(headers.get("Accept-Encoding"));
            if (responseBody != null) {
                if (acceprGzip) {
                    if ("gzip".equalsIgnoreCase(okResponse.header("Content-Encoding"))) {
                        resString = GzipUtils.decodeGzipStream(responseBody.byteStream());
                    } else {
                        resString = responseBody.string();
                    }
                } else {
                    resString = responseBody.string();
                }
            } else {
                resString = null;
            }
            // "enctype: 1" marks an encoded body; otherwise non-JSON bodies are decoded as well
            String encType = okResponse.header("enctype");
            // Decoding applies only to 2xx replies; error bodies are kept as received.
            if (okResponse.isSuccessful()) {
                // With enctype 1, the decoded text is used only if it is JSON; otherwise the
                // original body is kept.
                if (!TextUtils.isEmpty(encType) && encType.equals("1")) {
                    String retStr = CommandHelper.getInstance().decodeRequestStr(resString);
                    if (CommandHelper.isJsonFormat(retStr)) {
                        resString = retStr;
                    }

                } else if (!CommandHelper.isJsonFormat(resString)) {
                    resString = CommandHelper.getInstance().decodeRequestStr(resString);
                }
            }
            request.responseStr = resString;

            try {
                // Closed early and nulled so the finally block does not close it again.
                okResponse.close();
                okResponse = null;
            } catch (Exception ignored) {
            }
            if (!TextUtils.isEmpty(resString)) {
                // Counts characters of the decoded string, not bytes on the wire.
                responseSize = resString.length();
            }
            if (Logger.LOG_ENABLE) {
                Log.d("ApiRes", "OkHttp" + "===" + " ===>\n[" + url + "]\n" + resString + "\n" + "===" + " ===>");
            }
            // A null or String resClass returns the raw text; Gson gives null for a null or empty
            // string, which leads to result 100 below.
            if (request.resClass != null && request.resClass != String.class) {
                final Gson gson = GsonUtil.createGson();
                response = gson.fromJson(resString, request.resClass);
            } else {
                response = resString;
            }
            // Result codes: 100 for no response object, 0 for raw strings, otherwise whatever the
            // sync or async CommandHelper handler returns.
            if (response == null) {
                taskResult = 100;
            } else if (request.resClass == String.class) {
                taskResult = 0;
            } else if (request.isSync) {
                taskResult = CommandHelper.getInstance().handleSycResponse(response);
            } else {
                taskResult = CommandHelper.getInstance().handleResponse(response);
            }
        } catch (SSLException e) {
            // When failed trust is allowed, the next request rebuilds with the custom verifier,
            // and this request is marked canceled so its result becomes -1.
            if (CommandHelper.getInstance().allowHttpsFailedTrust()) {
                sslTrustFailed = true;
                needsRebuild = true;
                request.canceled = true;
            }
            CommandHelper.getInstance().onSSLException(e);
            CommandHelper.getInstance().hitAliNetWorkError(aliNetworkTaskLog, request, url, e);
            response = e;
            taskResult = 100;
        } catch (Exception e) {
            CommandHelper.getInstance().hitAliNetWorkError(aliNetworkTaskLog, request, url, e);
            response = e;
            taskResult = 100;
        } finally {
            if (okResponse != null) {
                try {
                    okResponse.close();
                } catch (Exception ignored) {
                }
            }

            // Runs on success and failure alike, so the logging hook always receives the final
            // code, size and status.
            CommandHelper.getInstance().hitAliNetWorkFinally(aliNetworkTaskLog, request, responseSize, url, taskResult, statusCode);
        }
        // Cancellation overrides every earlier result, including the 100 from an SSL failure.
        if (request.canceled)
            taskResult = -1;

        // Exceptions use the Throwable constructor; any other value, including null, goes to the
        // plain one.
        return response instanceof Throwable ? new HttpResponse(taskResult, statusCode, (Throwable) response) : new HttpResponse(taskResult, statusCode, response);
    }

    /**
     * Delegates each check to the platform's default HTTPS verifier; buildClient installs it only
     * after a downgrade or trust failure.
     */
    private HostnameVerifier ignoreHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    private Dns lastDns;

    /**
     * Synchronized per instance; newBuilder copies the base client's timeouts, specs and
     * connection pool before this instance's additions.
     */
    private synchronized OkHttpClient buildClient() {
        OkHttpClient.Builder clientBuilder = sharedClient.newBuilder();
        if (forceSslDowngrade || (CommandHelper.getInstance().allowHttpsFailedTrust() && sslTrustFailed)) {
            clientBuilder.hostnameVerifier(ignoreHostnameVerifier());
        }
        // Recorded so doingRequest can detect a different resolver and rebuild.
        lastDns = CommandHelper.getInstance().initOkHttpDns();
        if (lastDns != null) {
            clientBuilder.dns(lastDns);
        }
        OkHttpClient resultClient = clientBuilder.build();
        return resultClient;

    }

    @Override
    public void forceSSLDowngrade() {
        // Takes effect on the next doingRequest, which rebuilds the client; the flag is never
        // cleared.
        forceSslDowngrade = true;
        needsRebuild = true;
    }

    @Override
    public void switchNetworkType() {
        // Replaces only the base client; instance clients already built keep their old timeouts
        // until something sets needsRebuild.
        synchronized (lock) {
            OkHttpClient.Builder builder = sharedClient.newBuilder();
            // Without a context, Wi-Fi timeouts are assumed.
            boolean isWifi = true;
            if (context != null) {
                isWifi = NetWorkUtils.networkIsAvailable(context, ConnectivityManager.TYPE_WIFI);
            }
            if (isWifi) {
                builder.connectTimeout(HttpConstants.TIMEOUT_CONNECTION_WIFI, TimeUnit.MILLISECONDS)
                        .callTimeout(20000L, TimeUnit.MILLISECONDS)
                        .readTimeout(HttpConstants.TIMEOUT_READ_WIFI, TimeUnit.MILLISECONDS)
                        .writeTimeout(HttpConstants.TIMEOUT_WRITE_WIFI, TimeUnit.MILLISECONDS);
            } else {
                builder.connectTimeout(HttpConstants.TIMEOUT_CONNECTION_2G, TimeUnit.MILLISECONDS)
                        .callTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(HttpConstants.TIMEOUT_READ_2G, TimeUnit.MILLISECONDS)
                        .writeTimeout(HttpConstants.TIMEOUT_WRITE_2G, TimeUnit.MILLISECONDS);
            }
            sharedClient = builder.build();
        }
    }

    /**
     * Called only from initHttpClient while holding lock, with sharedClient still null.
     */
    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        boolean isWifi = true;
        if (context != null) {
            isWifi = NetWorkUtils.networkIsAvailable(context, ConnectivityManager.TYPE_WIFI);
        }
        if (isWifi) {
            builder.connectTimeout(HttpConstants.TIMEOUT_CONNECTION_WIFI, TimeUnit.MILLISECONDS)
                    .callTimeout(20000L, TimeUnit.MILLISECONDS)
                    .readTimeout(HttpConstants.TIMEOUT_READ_WIFI, TimeUnit.MILLISECONDS)
                    .writeTimeout(HttpConstants.TIMEOUT_WRITE_WIFI, TimeUnit.MILLISECONDS);
        } else {
            builder.connectTimeout(HttpConstants.TIMEOUT_CONNECTION_2G, TimeUnit.MILLISECONDS)
                    .callTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(HttpConstants.TIMEOUT_READ_2G, TimeUnit.MILLISECONDS)
                    .writeTimeout(HttpConstants.TIMEOUT_WRITE_2G, TimeUnit.MILLISECONDS);
        }
        // CLEARTEXT alongside the TLS specs allows plain http URLs as well as https.
        builder.followRedirects(true).followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
        sharedClient = builder.build();
    }

    @Override
    public void close() {

    }
}

package com.dw.cloudcommand.ihttp;

import android.support.annotation.Nullable;

import com.dw.cloudcommand.HttpResponse;
import com.dw.cloudcommand.Request;

import java.util.Map;

/**
 * Transport behind the cloud commands. BTHttpClient is the Apache HttpClient implementation.
 */
public interface IHttpClient {

    /**
     * Response header read by BTHttpClient; the value "1" sends a 2xx body through
     * decodeRequestStr.
     */
    String ENC_TYPE = "enctype";

    /**
     * init Http Client
     *
     * @param dns 可以为null
     */
    void initHttpClient(Object dns);

    /**
     * 关闭http Client Pool 以及各种联接数
     */
    void close();

    /**
     * 生成自定义的request header
     *
     * @param request incoming request，有可能为null
     * @return 返回的Map如果有对应的值，那么会在http请求时添加对应的header，否则不会添加
     */
    @Nullable
    Map<String, String> customRequestHeaders(Request request);

    /**
     * do request , this method can synchronized
     *
     * @param url     请求的url
     */
    @Nullable
    HttpResponse doingRequest(Request request, String url);

    /**
     * 网络切换(2G/3G/4G/WIFI)
     */
    void switchNetworkType();

    /**
     * 强制降级ssl..
     */
    void forceSSLDowngrade();
}

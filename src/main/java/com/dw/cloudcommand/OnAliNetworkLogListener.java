/*
 * The Object returned by logAliyunNetwork has the same untyped shape as the first argument of the
 * three hit callbacks.
 */
package com.dw.cloudcommand;

/**
 * 网络结果监听
 */

public interface OnAliNetworkLogListener {
    Object logAliyunNetwork(String host, String method, boolean mIsUseCustomIp);


    /**
     * The two overloads report an error either as message text or as a Throwable.
     */
    void hitAliNetWorkError(Object aliNetWorkErrorLog, Request request, String url, String errorMsg);

    void hitAliNetWorkError(Object aliNetWorkErrorLog, Request request, String url, Throwable e);

    void hitAliNetWorkFinally(Object logObj, Request request, long length, String url, int errorCode, int responseCode);
}

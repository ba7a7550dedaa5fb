/*
 * Result of one http call: a cloud-command result code, the transport status code, and either a
 * throwable or a response body. Each constructor fills one of the last two and leaves the other
 * null. CloudCommand.schedule checks the throwable first and uses resultCode only when there is
 * none and the body is non-null.
 */
package com.dw.cloudcommand;

public class HttpResponse {

    //网络请求 状态码
    private int statusCode;

    //云命令响应错误码
    private int resultCode;

    private Throwable throwable;

    //Request 对应的响应体
    private Object responseBody;

    public HttpResponse(int resultCode, int statusCode, Throwable throwable) {
        this.resultCode = resultCode;
        this.statusCode = statusCode;
        this.throwable = throwable;
    }

    public HttpResponse(int resultCode, int statusCode, Object responseBody) {
        this.resultCode = resultCode;
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(Object responseBody) {
        this.responseBody = responseBody;
    }
}

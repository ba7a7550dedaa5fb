/*
 * Holds a mutable description of one API call: its method flag, params, headers, body, listener
 * and options. It doubles as a Runnable, and running it hands it back to its CloudCommand for
 * scheduling.
 */
package com.dw.cloudcommand;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Request implements Runnable {

    public boolean isGet;
    public String api;

    public HashMap<String, Object> requestParam;
    public HashMap<String, String> customHeaders;
    public Object requestBody;
    public CloudCommand.OnResponseListener listener;

    public boolean canceled;
    public boolean needHttps;
    public boolean isUseHttpDNS;
    public Type resClass;
    public String responseStr;
    public boolean isSync;
    public CloudCommand.OnRunGetListener onRunGetListener;
    public String taskName; // 任务名称
    public String oriHost;    // 请求域名，假底层用
    /**
     * This field is package-private and is set only in the constructor.
     */
    int requestId; // 请求类型
    private CloudCommand command;


    /**
     * Every option starts off: not GET, not HTTPS, no params, headers, body or listeners, async
     * and not canceled. Callers set the public fields after construction.
     */
    public Request(int requestId,CloudCommand workerDelegate) {
        isGet = false;
        needHttps = false;
        listener = null;
        onRunGetListener = null;
        requestParam = null;
        customHeaders = null;
        requestBody = null;
        canceled = false;
        isSync = false;
        this.requestId = requestId;
        this.needHttps = false;
        this.command = workerDelegate;
    }

    @Override
    public void run() {
        // With a null worker delegate, run does nothing.
        if (command != null) {
            command.schedule(this);
        }
    }

    /**
     * Subclasses override this to pick a different UrlType, as IMRequest does with TYPE_IM.
     */
    public String getApiUrl() {
        return CommandHelper.getInstance().getApiUrl(this, api,needHttps,requestParam, UrlType.TYPE_NOR);
    }

}

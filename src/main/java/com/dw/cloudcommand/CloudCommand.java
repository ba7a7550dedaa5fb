/*
 * Runs REST calls on a shared thread pool and delivers their results to listeners. The run*
 * methods build a Request, give it a fresh ID from generateRequestID and queue it on the static
 * executor. schedule performs one request from a mock file, a local OnRunGetListener result or the
 * lazily chosen http client, then hands the result code to onResponse. onResponse calls the
 * listener at once and later, through the handler, calls afterResponse and forwards a Message to
 * the message looper. The pool, its queue, the active list and the ID counter are static and
 * shared by all instances, so cancellation filters by clientName; init should run before requests
 * so context and looper are set.
 */
package com.dw.cloudcommand;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.cloudcommand.ihttp.IHttpClient;
import com.dw.cloudcommand.impl.BTHttpClient;
import com.dw.cloudcommand.impl.BTOkHttpClient;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.FileUtils;
import com.dw.babytime.util.GsonUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class CloudCommand {
    /**
     * Bundle key under which onResponse stores the request ID next to the request parameters.
     */
    public static final String KEY_REQUEST_ID = "requestId";
    /**
     * Thread pool shared by every instance; the first constructor creates it, and submit drops
     * requests while it is still null.
     */
    private static ExecutorService executor;
    private static IMockApi mockApi;
    /**
     * Work queue of the pool; it has no capacity bound, so requests beyond the busy threads wait
     * here. cancel and cancelAll scan it under its own monitor.
     */
    private static final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Requests currently inside schedule, from all instances; cancelAll marks the ones carrying
     * this instance's name as canceled.
     */
    private static List<Request> activeRequests = Collections.synchronizedList(new ArrayList<Request>());
    /**
     * Base thread count, at least 6: 4 cores give 6 and a pool of 12 threads, 8 cores give 8 and a
     * pool of 16 threads.
     */
    private static final int threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 6);
    /**
     * 请求 ID 计数器，被所有实例共享，由 requestIdLock 保护。
     */
    private static int requestIdCounter = 0;
    /**
     * Guards requestIdCounter so callers on different threads and instances never receive the same
     * ID within one cycle of the counter.
     */
    private static final Object requestIdLock = new Object();

    /**
     * Client kind httpClient was last built as. schedule rebuilds the client when the helper's
     * setting changes, and requestSync reads it to pick its own client, so it is false until the
     * first scheduled request.
     */
    private boolean useNewHttpClient;

    /**
     * Set by init; clients built before init receive null.
     */
    private Context context;
    private IHttpClient httpClient;
    /**
     * Per-instance lock around adding to and removing from the active list and around the
     * cancelAll scan.
     */
    private final Object pendingLock = new Object();
    /**
     * Parses mock response files into the request's result type.
     */
    private Gson gson = GsonUtil.createGson();

    /**
     * Bound to the looper of the thread that constructs this object, so afterResponse callbacks
     * run on that thread; that thread must have a looper.
     */
    private final Handler handler = new Handler();

    /**
     * Stamped on each request as taskName; cancel and cancelAll only touch requests whose taskName
     * matches it.
     */
    private String clientName;
    /**
     * Set by init; until then results are not forwarded as messages.
     */
    private BTMessageLooper messageLooper;

    private void submit(Request request) {
        if (executor != null) {
            executor.execute(request);
        }
    }

    /**
     * A null name falls back to the default. The shared pool is built only when none exists yet,
     * so later instances reuse it and their names never appear in thread names.
     */
    public CloudCommand(String name) {
        if (name != null) {
            clientName = name;
        } else {
            clientName = "RPCClient";
        }

        if (executor == null) {
            // Core and max size are both twice threadCount, so the pool never grows past that;
            // with allowCoreThreadTimeOut idle threads exit after 60 seconds and are recreated on
            // demand.
            ThreadPoolExecutor threadPoolExecutor =
                    new ThreadPoolExecutor(threadCount * 2, threadCount * 2, 60, TimeUnit.SECONDS, taskQueue, new ThreadFactory() {

                        private final AtomicInteger threadNumber = new AtomicInteger(1);

                        /**
                         * 在调用线程池的 execute 方法时，线程池会使用其 ThreadFactory（通过 newThread 方法）来创建新的线程来执行任务。
                         * 因此，自定义 ThreadFactory 的目的是为了对这些新创建的线程进行一些自定义的配置。
                         */
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // Threads are numbered from 1 across the one shared pool, giving
                            // RPCClient1, RPCClient2 and so on, whatever the instance's name.
                            Thread t = new Thread(r, "RPCClient" + threadNumber.getAndIncrement());

                            // A new thread inherits daemon status and priority from the thread
                            // that creates it, so both are reset to non-daemon and normal priority
                            // here.
                            if (t.isDaemon()) {
                                t.setDaemon(false);
                            }

                            if (t.getPriority() != Thread.NORM_PRIORITY) {
                                t.setPriority(Thread.NORM_PRIORITY);
                            }

                            return t;
                        }
                    });
            // 允许核心线程在闲置超时后自动销毁
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            executor = threadPoolExecutor;
        }
    }


    /**
     * Result callbacks. onResponse runs synchronously on the thread that finished or cancelled the
     * request and sees the raw code, including -2 and -1; afterResponse runs later on the
     * handler's thread with -2 reported as 0 and a Bundle of parameters.
     */
    public static interface OnResponseListener {
        void onResponse(int requestId, int result, Object response);

        void afterResponse(int requestId, int result, Object response, Bundle data);
    }

    /**
     * Local source for a GET result; a non-null return skips the network and is delivered with
     * code -2.
     */
    public static interface OnRunGetListener {
        Object onRunGet(HashMap<String, Object> requestParam);
    }


    /**
     * Stores the context used by the http clients and fetches the message looper from
     * CommandHelper, whose helper must already be set.
     */
    public void init(Context context) {
        this.context = context;
        messageLooper = CommandHelper.getInstance().getMessageLooper();
    }

    /**
     * Consulted on every schedule call; a changed answer between calls makes schedule build a
     * client of the other kind.
     */
    protected boolean isNewHttpClient() {
        return CommandHelper.getInstance().isNewHttp();
    }


    /**
     * Cancels this instance's requests, closes its client and drops messages with what 0 still
     * pending on the handler.
     */
    public void uninit() {
        cancelAll();
        if (httpClient != null) {
            httpClient.close();
        }
        handler.removeMessages(0);
    }

    /**
     * No-op until schedule has built a client.
     */
    public void switchNetworkType() {
        if (httpClient != null) {
            httpClient.switchNetworkType();
        }
    }

    /**
     * IDs start at 1. Once the counter passes Integer.MAX_VALUE - 15 it resets: a counter at
     * MAX_VALUE - 15 yields MAX_VALUE - 14 and is reset to 0, so the next call yields 1.
     */
    public int generateRequestID() {
        synchronized (requestIdLock) {
            int rid = ++requestIdCounter;
            if (requestIdCounter > (Integer.MAX_VALUE - 15)) {
                requestIdCounter = 0;
            }
            return rid;
        }
    }

    /**
     * Two phases. Queued requests of this instance that have a listener get code -1 and leave the
     * queue, while queued ones without a listener stay; then the client is closed and running
     * requests of this instance get their canceled flag.
     */
    public void cancelAll() {
        synchronized (taskQueue) {
            Iterator<Runnable> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                if (runnable instanceof Request) {
                    Request request = (Request) runnable;
                    if (request.taskName.equals(clientName) && request.listener != null) {
                        // The listener is called on the caller's thread while the queue monitor is
                        // held.
                        onResponse(request, -1, null, false);
                        iterator.remove();
                    }
                }
            }
        }


        synchronized (pendingLock) {
            // Returns when no request is running in any instance, so the client is closed only if
            // the shared list holds at least one request.
            if (activeRequests == null || activeRequests.isEmpty()) {
                return;
            }
            if (httpClient != null) {
                httpClient.close();
            }
            for (Request ar : activeRequests) {
                if (ar == null || !ar.taskName.equals(clientName)) {
                    continue;
                }
                ar.canceled = true;
            }
        }
    }

    public void cancel(int requestId) {
        synchronized (taskQueue) {
            Iterator<Runnable> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                if (runnable != null && runnable instanceof Request) {
                    Request request = (Request) runnable;

                    // Matches on requestId, which holds the ID passed to the Request constructor.
                    // Only queued requests can be cancelled here; a request already running is not
                    // touched.
                    if (request.requestId == requestId && request.taskName.equals(clientName)) {
                        // Only the first match is removed; IDs stay unique until the counter
                        // wraps.
                        if (request.listener != null) {
                            onResponse(request, -1, null, false);
                        }
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }


    /**
     * Same as runGetHttps but with an IMRequest. Every run* method returns the ID at once; the
     * result arrives through the listener, and the same ID is what cancel matches.
     */
    public int runImGetHttps(String api, HashMap<String, Object> requestParam, Type resClass, OnResponseListener listener,
                             OnRunGetListener onRunGetListener) {
        int requestId = generateRequestID();
        IMRequest request = new IMRequest(requestId, this);
        request.isGet = true;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.listener = listener;
        request.onRunGetListener = onRunGetListener;
        request.taskName = clientName;
        // A test custom IP forces plain http for this request.
        if (CommandHelper.getInstance().isTestCustomIp()) {
            request.needHttps = false;
        } else {
            request.needHttps = true;
        }
        submit(request);
        return requestId;
    }

    /**
     * POST counterpart of runImGetHttps; the body is stored on the request as given.
     */
    public int runImPostHttps(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass,
                              OnResponseListener listener) {
        int requestId = generateRequestID();
        IMRequest request = new IMRequest(requestId, this);
        request.isGet = false;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.requestBody = requestBody;
        request.listener = listener;
        request.taskName = clientName;
        if (CommandHelper.getInstance().isTestCustomIp()) {
            request.needHttps = false;
        } else {
            request.needHttps = true;
        }
        submit(request);
        return requestId;
    }


    /**
     * HTTPS get rest request
     */
    public int runGetHttps(String api, HashMap<String, Object> requestParam, Type resClass, OnResponseListener listener,
                           OnRunGetListener onRunGetListener) {
        int requestId = generateRequestID();

        Request request = new Request(requestId, this);
        request.isGet = true;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.listener = listener;
        request.onRunGetListener = onRunGetListener;
        request.taskName = clientName;
        if (CommandHelper.getInstance().isTestCustomIp()) {
            request.needHttps = false;
        } else {
            request.needHttps = true;
        }
        submit(request);
        return requestId;
    }


    /**
     * HTTP get rest request
     */
    public int runGet(String api, HashMap<String, Object> requestParam, Type resClass, OnResponseListener listener,
                      OnRunGetListener onRunGetListener) {
        int requestId = generateRequestID();

        // needHttps keeps the Request's default here, and no test-IP check is made; runPost
        // behaves the same way.
        Request request = new Request(requestId, this);
        request.isGet = true;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.listener = listener;
        request.onRunGetListener = onRunGetListener;
        request.taskName = clientName;
        submit(request);
        return requestId;
    }

    /**
     * post 请求
     */
    public int runPost(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass,
                       OnResponseListener listener) {
        int requestId = generateRequestID();

        Request request = new Request(requestId, this);
        request.isGet = false;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.requestBody = requestBody;
        request.listener = listener;
        request.taskName = clientName;
        submit(request);
        return requestId;
    }


    /**
     * https post 请求
     */
    public int runPostHttps(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass,
                            OnResponseListener listener) {
        int requestId = generateRequestID();

        Request request = new Request(requestId, this);
        request.isGet = false;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.requestBody = requestBody;
        request.listener = listener;
        request.taskName = clientName;
        if (CommandHelper.getInstance().isTestCustomIp()) {
            request.needHttps = false;
        } else {
            request.needHttps = true;
        }
        submit(request);
        return requestId;
    }


    /**
     * Get 请求
     */
    @Nullable
    public <T> T runGetSync(String api, HashMap<String, Object> requestParam, Type resClass, boolean needHttps,
                            boolean isUseMaybe) {
        // The test-IP override wins over the caller's needHttps.
        if (CommandHelper.getInstance().isTestCustomIp()) {
            needHttps = false;
        }
        // Blocks the calling thread; no ID, listener, queue or cancellation is involved.
        return requestSync(api, requestParam, null, resClass, true, needHttps, isUseMaybe);
    }


    /**
     * Post 请求
     */
    @Nullable
    public <T> T runPostSync(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass,
                             boolean needHttps, boolean isUseMaybe) {
        if (CommandHelper.getInstance().isTestCustomIp()) {
            needHttps = false;
        }
        return requestSync(api, requestParam, requestBody, resClass, false, needHttps, isUseMaybe);
    }


    /**
     * @param request 请求
     */
    public void schedule(Request request) {
        if (request == null) {
            return;
        }
        // Lets the helper add headers to the request before any mock or network step.
        CommandHelper.getInstance().customRequestHeaders(request);
        // 100 is the code kept when no branch below assigns another, such as a null http response
        // or a caught exception.
        int result = 100;
        Object res = null;
        // A non-empty mock path short-circuits the network: String results get the file text with
        // code 0, others are parsed by gson and coded by handleResponse, and a parse failure
        // leaves code 100 with a null body. Mocked requests never enter the active list.
        if (mockApi != null) {
            String mockPah = mockApi.mockRequest(request);
            if (!TextUtils.isEmpty(mockPah)) {
                String content = FileUtils.readTxtFile(mockPah);
                if (request.resClass == String.class) {
                    result = 0;
                    res = content;
                } else {
                    try {
                        res = gson.fromJson(content, request.resClass);
                        result = CommandHelper.getInstance().handleResponse(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onResponse(request, result, res, false);
                return;
            }
        }
        boolean isOK = isNewHttpClient();
        // The client is rebuilt when missing or when isNewHttpClient now answers differently from
        // when it was built.
        if (httpClient == null || useNewHttpClient != isOK) {
            useNewHttpClient = isOK;
            if (useNewHttpClient) {
                // Both client kinds merge headers: the defaults from customDefaultHttpHeaders
                // first, then the request's own headers, which win on equal keys.
                httpClient = new BTOkHttpClient(context) {
                    @Override
                    public Map<String, String> customRequestHeaders(Request request) {
                        Map<String, String> defaultMap = CloudCommand.this.customDefaultHttpHeaders();
                        Map<String, String> headersMap = super.customRequestHeaders(request);
                        Map<String, String> newMap;
                        if (defaultMap == null) {
                            newMap = new HashMap<String, String>();
                        } else {
                            newMap = defaultMap;
                        }
                        if (headersMap != null) {
                            newMap.putAll(headersMap);
                        }
                        return newMap;
                    }
                };
            } else {
                httpClient = new BTHttpClient(context) {
                    @Override
                    public Map<String, String> customRequestHeaders(Request request) {
                        Map<String, String> defaultMap = CloudCommand.this.customDefaultHttpHeaders();
                        Map<String, String> headersMap = super.customRequestHeaders(request);
                        Map<String, String> newMap;
                        if (defaultMap == null) {
                            newMap = new HashMap<String, String>();
                        } else {
                            newMap = defaultMap;
                        }
                        if (headersMap != null) {
                            newMap.putAll(headersMap);
                        }

                        return newMap;
                    }
                };
                // Only the older client kind gets this initialization call.
                httpClient.initHttpClient(null);
            }
        }

        if (activeRequests == null) {
            activeRequests = Collections.synchronizedList(new ArrayList<Request>());
        }
        // Registered before the network call so cancelAll can flag it while it runs.
        synchronized (pendingLock) {
            activeRequests.add(request);
        }
        Throwable throwable = null;


        try {
            // A local result is delivered with -2; the return still runs finally, which reports it
            // and removes the request from the active list.
            if (request.onRunGetListener != null) {
                res = request.onRunGetListener.onRunGet(request.requestParam);
            } else {
                res = null;
            }

            if (res != null) {
                // 本地已提供结果，由 finally 统一回调
                result = -2;
                return;
            }

            // A null URL skips the network and takes its code from onTokenException.
            String url = request.getApiUrl();
            if (url != null) {
                if (httpClient == null) {
                    if (useNewHttpClient) {
                        httpClient = new BTOkHttpClient(context);
                    } else {
                        httpClient = new BTHttpClient(context);
                    }


                }
                HttpResponse httpResponse = httpClient.doingRequest(request, url);
                if (httpResponse != null) {
                    throwable = httpResponse.getThrowable();
                    res = httpResponse.getResponseBody();
                }
                // Order matters: ConnectTimeoutException, HttpResponseException,
                // UnknownHostException and SocketException are all IOExceptions, so each must be
                // tested before the IOException branch. For example an unknown host gives 202 and
                // a refused connection, a SocketException, gives 200.
                if (throwable != null) {
                    if (throwable != null) {
                        if (throwable instanceof ConnectTimeoutException) {
                            result = 201;
                        } else if (throwable instanceof HttpResponseException || throwable instanceof UnknownHostException) {
                            result = 202;
                        } else if (throwable instanceof SocketException) {
                            result = 200;
                        } else if (throwable instanceof IOException) {
                            result = 200;
                        } else if (throwable instanceof IllegalStateException) {
                            result = 101;
                        } else {
                            result = 100;
                        }
                        throwable.printStackTrace();
                    }
                } else if (res != null) {
                    result = httpResponse.getResultCode();
                }
            } else {
                result = CommandHelper.getInstance().onTokenException();
            }
        } catch (Exception e) {
            result = 100;
            e.printStackTrace();
        } finally {
            // Runs on every path after registration, including the early return for a local
            // result, so the request is reported and leaves the active list.
            onResponse(request, result, res, throwable instanceof SSLException);
            // 从进行中的请求列表移除
            synchronized (pendingLock) {
                if (activeRequests != null) {
                    activeRequests.remove(request);
                }
            }
        }
    }

    /**
     * 主机名
     */
    public static String getUrlHost(String URLstring) {
        // Returns an empty string for null, empty or malformed input; otherwise only the host, so
        // a URL with scheme, port and path yields just the host name.
        String str = "";
        if (!TextUtils.isEmpty(URLstring)) {
            try {
                URL url = new URL(URLstring);
                str = url.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    @Nullable
    private <T> T requestSync(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass,
                              boolean isGet, boolean needHttps, boolean isUseMaybe) {
        // ID 0 and no owning CloudCommand: this request bypasses the queue, the active list and
        // the listeners.
        Request request = new Request(0, null);
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.isGet = isGet;
        request.needHttps = needHttps;
        request.requestBody = requestBody;
        request.isSync = true;
        Throwable throwable = null;
        Object res = null;

        try {
            // isUseMaybe picks the IM URL type, otherwise the normal one.
            String url = CommandHelper.getInstance().getApiUrl(request, api, needHttps, requestParam,
                    isUseMaybe ? UrlType.TYPE_IM : UrlType.TYPE_NOR);
            // A new client is built for each call, of the kind schedule last chose; before any
            // scheduled request that is the older client.
            IHttpClient httpClient;
            if (useNewHttpClient) {
                httpClient = new BTOkHttpClient(context);
            } else {
                httpClient = new BTHttpClient(context);
            }
            HttpResponse httpResponse = httpClient.doingRequest(request, url);
            if (httpResponse != null) {
                throwable = httpResponse.getThrowable();
                res = httpResponse.getResponseBody();
            }
        } catch (Exception e) {
            throwable = e;
        }

        // Errors are only printed: the caller gets the body, or null when none came back. The cast
        // is unchecked, so a wrong resClass fails at the caller's assignment.
        if (throwable != null) {
            throwable.printStackTrace();
        }
        return (T) res;
    }

    /**
     * Nothing happens without a listener. onResponse is called on the current thread;
     * afterResponse and the looper message follow on the handler's thread with the same response
     * object.
     */
    protected void onResponse(final Request request, final int resultCode, final Object response, boolean isSSLError) {
        if (request != null && request.listener != null) {
            request.listener.onResponse(request.requestId, resultCode, response);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    // -2 marks a locally supplied result and is reported as 0 from here on: a
                    // local result reaches onResponse as -2 and afterResponse as 0.
                    if (resultCode == -2) {
                        message.arg1 = 0;
                    } else {
                        message.arg1 = resultCode;
                    }
                    Bundle data = message.getData();
                    // Parameters go in as strings with null values skipped; the request ID is
                    // written after them, so it replaces a parameter named requestId.
                    putRequestParams(data, request.requestParam);
                    data.putInt(KEY_REQUEST_ID, request.requestId);
                    request.listener.afterResponse(request.requestId, message.arg1, response, data);
                    message.obj = response;
                    // Sent to the looper under the request's api string.
                    sendCloudCommandMessage(request.api, message);

                }

                private void putRequestParams(Bundle bundle, HashMap<String, Object> params) {
                    if (params == null) {
                        return;
                    }
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (value != null) {
                            bundle.putString(key, value.toString());
                        }
                    }
                }
            });
        }
    }


    /**
     * Drops the message while init has not set a looper.
     */
    public void sendCloudCommandMessage(String api, Message message) {
        if (messageLooper != null) {
            messageLooper.sendMessage(api, message);
        }
    }


    /**
     * Static, so one mock source applies to all instances; null turns mocking off.
     */
    public static void setMockApi(IMockApi mockApi) {
        CloudCommand.mockApi = mockApi;
    }


    /**
     * Hook for subclasses: entries returned here go with every request and are overridden by
     * request headers of the same name, and the returned map itself receives those request
     * headers.
     */
    protected Map<String, String> customDefaultHttpHeaders() {
        return null;
    }
}

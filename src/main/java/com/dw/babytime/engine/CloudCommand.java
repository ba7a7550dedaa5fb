/*
 * Connects the shared cloud command library to this app's settings, hosts and server responses.
 * The constructor registers the instance with CommandHelper, after which the library calls the
 * overrides to build URLs, set headers, create SSL factories, decode strings and handle results. A
 * URL is a host chosen from the launcher settings by environment and path, followed by a query
 * from getRequestParam that adds app and session fields and a native signature over the sorted
 * values. handleResponse reads each CommonRes for its result code, server time, config version and
 * token errors. It keeps the server time in two static fields that getCurrentServerTime and
 * onSSLException use to spot a wrong device clock.
 */
package com.dw.babytime.engine;

import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.babytime.MyApplication;
import com.dw.babytime.net.BTSNISocketFactory;
import com.dw.babytime.sp.CommonSp;
import com.dw.babytime.util.BTMD5Utils;
import com.dw.babytime.util.BtimeSwitcher;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.PwdMaker;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.user.UserData;
import com.dw.cloudcommand.CommandHelper;
import com.dw.cloudcommand.ICloudCommandHelper;
import com.dw.cloudcommand.OnAliNetworkLogListener;
import com.dw.cloudcommand.Request;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.GzipUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Dns;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CloudCommand extends com.dw.cloudcommand.CloudCommand implements ICloudCommandHelper, OnAliNetworkLogListener {
    /**
     * Message key sent through sendCloudCommandMessage, with arg1 set to 1008, whenever
     * handleResponse sees result code 1006 or 1008.
     */
    public static final String                        CMD_INVALID_TOKEN                    = "cmd_invalid_token";
    /**
     * Message key posted on the main handler by onSSLException when the estimated server time and
     * the device clock differ by more than one minute.
     */
    public static final String SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG = "ssl_error_cause_local_time_wrong_msg";
    public static final int SOCKET_BUFFER_SIZE = 8 * 1024;
    public static final int TIMEOUT_CONNECTION = 60000;
	public static final int TIMEOUT_SOCKET = 90000;
    /**
     * Last server time in epoch milliseconds taken from a CommonRes, paired with elapsedAtSync;
     * zero or less means no response has carried a time yet, and getCurrentServerTime then falls
     * back to the device clock.
     */
    private static long lastServerTime;
    /**
     * SystemClock.elapsedRealtime() taken when lastServerTime was stored, so later estimates add
     * only the time passed since boot and are not moved by changes to the wall clock.
     */
    private static long elapsedAtSync;

    /**
     * Static and wrapped by Collections.synchronizedMap, so single calls are thread-safe across
     * instances; iterating over it still needs a lock on the map itself.
     */
    public static Map<String, String> httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());

    public interface OnRunGetListener extends com.dw.cloudcommand.CloudCommand.OnRunGetListener {}

    public interface OnResponseListener extends com.dw.cloudcommand.CloudCommand.OnResponseListener {}

    /**
     * Registers this instance with the CommandHelper singleton as both the command helper and the
     * network-log listener, so the library's URL, header, SSL and response callbacks land in the
     * overrides below.
     */
    public CloudCommand(String userAgent) {
        super(userAgent);
        CommandHelper.getInstance().initCloudCommandHelper(this);
        CommandHelper.getInstance().initAliNetworkLogListener(this);
    }

    /**
     * Log object handed back from logAliyunNetwork
     */
    static class AliNetworkLog {
        boolean success;

        private AliNetworkLog() {}
    }

    @Override
    public Object logAliyunNetwork(String provider, String path, boolean https) {
        AliNetworkLog log = new AliNetworkLog();
        log.success = https;
        return log;
    }

    @Override
    public void hitAliNetWorkError(Object o, Request request, String ip, String host) {

    }

    @Override
    public void hitAliNetWorkError(Object log, Request request, String requestId, Throwable throwable) {
    }

    @Override
    public void hitAliNetWorkFinally(Object log, Request request, long duration, String ip, int rc, int errCode) {
        HashMap<String, String> properties = new HashMap<String, String>();
        String api = "";
        if (request != null && !TextUtils.isEmpty(request.api)) {
            api = request.api;
        }
        if (ErrorCode.isOK(rc)) {
            properties.put("API", api);
            LogEngine.singleton().logEvent("API_Request_Success", properties);
        }else if (rc < 1000) {
            properties.put("API", api);
            LogEngine.singleton().logEvent("API_Request_Error_Network", properties);
        } else {
            properties.put("API", api);
            LogEngine.singleton().logEvent("API_Request_Error_Server", properties);
        }
    }

    @Override
    public String getApiUrl(Request request, String apiPath, boolean isHttps, HashMap<String, Object> paramMap, int from) {
        String apiUrl = "";
        boolean isPreload = from == 10001;
        String bodySign = null;
        try {
            bodySign = getBodySign(request);
            String host = getApiHost(request, apiPath, isHttps, isPreload);
            String params = getRequestParam(apiPath, paramMap, isHttps, bodySign);
            apiUrl = host + params;
            return apiUrl;
        } catch (TokenException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getFileApiUrl(Request request, String apiPath, boolean isHttps, HashMap<String, Object> paramMap, int from) {
        String apiUrl = "";
        // As for the API requests, a custom test IP uses plain HTTP.
        isHttps = isHttps && !isTestCustomIp();
        boolean isPreload = from == 10001;
        try {
            String fileHost = getFileBaseUrl(request, apiPath, isHttps, isPreload);
            String params = getRequestParam(apiPath, paramMap, isHttps, null);
            apiUrl = fileHost + params;
            return apiUrl;
        } catch (TokenException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getFileApiUrl(Request request, String host, String filePath, boolean isHttps, HashMap<String, Object> paramMap, int from, boolean isNewHost) {
        String apiUrl = "";
        isHttps = isHttps && !isTestCustomIp();
        boolean isPreload = from == 10001;
        try {
            String fileHost = getFileUrlBase(request, filePath, host, isHttps, isPreload, isNewHost);
            String params = getRequestParam(filePath, paramMap, isHttps, null);
            apiUrl = fileHost + params;
            return apiUrl;
        } catch (TokenException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BTMessageLooper getMessageLooper() {
        return BTEngine.singleton().getMessageLooper();
    }

    @Override
    public boolean allowHttpsFailedTrust() {
        return BtimeSwitcher.allowHttpsFailedTrust();
    }

    @Override
    public SSLSocketFactory initBTSSLSocketFactory(boolean allowHttpsFailedTrust)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        SSLSocketFactory sf = new BTSNISocketFactory(trustStore, allowHttpsFailedTrust);
        return sf;
    }

    @Override
    public int onTokenException() {
        return 1009;
    }

    @Override
    public boolean isNewHttp() {
        return false;
    }

    @Override
    public void onResponse(Request request, int rc, Object res, boolean isCache) {
        super.onResponse(request, rc, res, isCache);
    }

    @Override
    public Map<String, String> customDefaultHttpHeaders() {
        return super.customDefaultHttpHeaders();
    }
    
    @Override
    public void customRequestHeaders(Request request) {
        if (request == null) {
            return;
        }
        request.customHeaders = new HashMap<String, String>();
        request.customHeaders.put("Accept-Encoding", "gzip");
    }

    /**
     * Picks the API host from the launcher settings' environment flags and the path group, then
     * returns host + apiPath + "?" so the query string can be appended directly. Within each
     * environment the path checks run in a fixed order: parenting, activity and user prefixes get
     * dedicated hosts, and every other path falls back to the stored general host.
     */
    private static String getApiHost(Request request, String apiPath, boolean isHttps, boolean isActipath) {
        String apiHost = "";
        boolean isTest = BTEngine.singleton().getSpMgr().getLauncherSp().isTestServer();
        boolean isPrer = BTEngine.singleton().getSpMgr().getLauncherSp().isPrerServer();
        boolean isDev = BTEngine.singleton().getSpMgr().getLauncherSp().isDevServer();
        boolean isCustomIp = BTEngine.singleton().getSpMgr().getLauncherSp().isTestCustomIp();
        // Production means none of the test, pre-release, dev or custom-IP flags is set. For
        // example, "/user/x" over HTTPS matches neither the parenting nor the acti prefix and
        // resolves to HOST_NAME_UC, giving HOST_NAME_UC + "/user/x?".
        if (!isTest && !isCustomIp && !isPrer && !isDev) {
            if (isHttps) {
                if (isParentingPath(apiPath)) {
                    apiHost = HostConfig.HOST_NAME_PARENT;
                } else if (isActiPath(apiPath)) {
                    apiHost = HostConfig.HOST_NAME_ACTI;
                } else if (isUserPath(apiPath)) {
                    apiHost = HostConfig.HOST_NAME_UC;
                } else {
                    apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getHttpsHost();
                }
            } else {
                if (isParentingPath(apiPath)) {
                    apiHost = HostConfig.HOST_NAME_PARENT1;
                } else if (isActiPath(apiPath)) {
                    apiHost = HostConfig.HOST_NAME_ACTI1;
                } else if (isUserPath(apiPath)) {
                    apiHost = HostConfig.HOST_NAME_UC1;
                } else {
                    apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getHost(false);
                }
            }

        } else if (isPrer) {
            if (isFilePath(apiPath)) {
                apiHost = isHttps ? BTEngine.singleton().getSpMgr().getLauncherSp().getFileHttpsHost(): BTEngine.singleton().getSpMgr().getLauncherSp().getFileHost();
            } else if (isActiPath(apiPath)) {
                apiHost = isHttps ? HostConfig.HOST_NAME_ACTI_PRER : HostConfig.HOST_NAME_ACTI1_PRER;
            } else if(isUserPath(apiPath)) {
                apiHost = isHttps ? HostConfig.HOST_NAME_UC_PRER : HostConfig.HOST_NAME_UC_PRER1;
            } else {
                apiHost = isHttps ? BTEngine.singleton().getSpMgr().getLauncherSp().getHttpsHost() : BTEngine.singleton().getSpMgr().getLauncherSp().getHost(false);
            }
        } else if (isActiPath(apiPath) && (isDev || isTest)) {
            if (isHttps) {
                apiHost = isDev ? HostConfig.HOST_NAME_ACTI_DEV : HostConfig.HOST_NAME_ACTI_TEST;
            } else {
                apiHost = isDev ? HostConfig.HOST_NAME_ACTI1_DEV : HostConfig.HOST_NAME_ACTI1_TEST;
            }
        } else if (isParentingPath(apiPath) && (isDev || isTest)) {
            if (isHttps) {
                apiHost = isDev ? HostConfig.HOST_NAME_PARENT_DEV : HostConfig.HOST_NAME_PARENT_TEST;
            } else {
                apiHost = isDev ? HostConfig.HOST_NAME_PARENT_DEV1 : HostConfig.HOST_NAME_PARENT_TEST1;
            }
        } else if (isUserPath(apiPath) && (isDev || isTest)) {
            if (isHttps) {
                apiHost = isDev ? HostConfig.HOST_NAME_UC_DEV : HostConfig.HOST_NAME_UC_TEST;
            } else {
                apiHost = isDev ? HostConfig.HOST_NAME_UC_DEV1 : HostConfig.HOST_NAME_UC_TEST1;
            }
        } else if (isActiPath(apiPath) && isPrer) {
            if (isHttps) {
                apiHost = HostConfig.HOST_NAME_ACTI_PRER;
            } else {
                apiHost = HostConfig.HOST_NAME_ACTI1_PRER;
            }
        } else {
            if (isHttps) {
                apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getHttpsHost();
            } else {
                apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getHost(false);
            }
        }
        String url = apiHost + apiPath + "?";
        return url;
    }

    /**
     * Resolves the base URL for file API paths: every environment takes the stored file host,
     * HTTPS or plain by isHttps, then appends apiPath and "?".
     */
    private static String getFileBaseUrl(Request request, String apiPath, boolean isHttps, boolean isActipath) {
        String apiHost = "";

        boolean isTest = BTEngine.singleton().getSpMgr().getLauncherSp().isTestServer();
        boolean isPrer = BTEngine.singleton().getSpMgr().getLauncherSp().isPrerServer();
        boolean isDev = BTEngine.singleton().getSpMgr().getLauncherSp().isDevServer();
        boolean isCustomIp = BTEngine.singleton().getSpMgr().getLauncherSp().isTestCustomIp();
        if (!isTest && !isCustomIp && !isPrer && !isDev) {
            if (isHttps) {
                apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getFileHttpsHost();
            } else {
                apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getFileHost();
            }
        } else if (isTest) {
            if (isHttps) {
                apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getFileHttpsHost();
            } else {
                apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getFileHost();
            }
        } else {
            if (isHttps) {
                apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getFileHttpsHost();
            } else {
                apiHost = BTEngine.singleton().getSpMgr().getLauncherSp().getFileHost();
            }
        }

        String url = apiHost + apiPath + "?";
        return url;
    }

    /**
     * Works like getFileBaseUrl, but a non-empty host with isNewHost set overrides the stored file
     * host in every environment; the scheme prefix is added here, so host must be given without
     * one.
     */
    private static String getFileUrlBase(Request request, String filePath, String host, boolean isHttps, boolean isActipath, boolean isNewHost) {
        String apiHost = "";
        boolean isTest = BTEngine.singleton().getSpMgr().getLauncherSp().isTestServer();
        boolean isPrer = BTEngine.singleton().getSpMgr().getLauncherSp().isPrerServer();
        boolean isDev = BTEngine.singleton().getSpMgr().getLauncherSp().isDevServer();
        boolean isCustomIp = BTEngine.singleton().getSpMgr().getLauncherSp().isTestCustomIp();
        if (!isTest && !isCustomIp && !isPrer && !isDev) {
            if (isHttps) {
                apiHost = isNewHost && !TextUtils.isEmpty(host) ? "https://" + host : BTEngine.singleton().getSpMgr().getLauncherSp().getFileHttpsHost();
            } else {
                apiHost = isNewHost && !TextUtils.isEmpty(host) ? "http://" + host : BTEngine.singleton().getSpMgr().getLauncherSp().getFileHost();
            }
        } else if (isTest) {
            if (isHttps) {
                apiHost = isNewHost && !TextUtils.isEmpty(host) ? "https://" + host : BTEngine.singleton().getSpMgr().getLauncherSp().getFileHttpsHost();
            } else {
                apiHost = isNewHost && !TextUtils.isEmpty(host) ? "http://" + host : BTEngine.singleton().getSpMgr().getLauncherSp().getFileHost();
            }
        } else {
            if (isNewHost && !TextUtils.isEmpty(host)) {
                apiHost = isHttps ? "https://" + host : "http://" + host;
            } else {
                apiHost = isHttps ? BTEngine.singleton().getSpMgr().getLauncherSp().getFileHttpsHost() : BTEngine.singleton().getSpMgr().getLauncherSp().getFileHost();
            }
        }

        String url = apiHost + filePath + "?";
        return url;
    }

    @Override
    public boolean isTestCustomIp(){
        return BTEngine.singleton().getSpMgr().getLauncherSp().isTestCustomIp();
    }

    @Override
    public void onSSLException(Exception e) {
        long serverTime = CloudCommand.getCurrentServerTime();
        long localTime = System.currentTimeMillis();
        long min = Math.abs(serverTime - localTime);
        if (min > 60 * 1000) {
            //差了1分钟才给弹窗
            MyApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    sendCloudCommandMessage(SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG, msg);
                }
            });
        }
    }

    @Override
    public String decodeRequestStr(String encodeStr) {
        String deStr = PwdMaker.decode(encodeStr);
        if (deStr != null) {
            encodeStr = deStr;
        }
        return encodeStr;
    }

    @Override
    public Dns initOkHttpDns() {
        return null;
    }

    @Override
    public int handleSycResponse(Object obj) {
        if (obj instanceof CommonRes) {
            return ((CommonRes) obj).getRc();
        }
        return 100;
    }

    private void handleResultCode(int rc) {

    }

    @Override
    public int handleResponse(Object obj) {
        if (obj instanceof CommonRes) {
            CommonRes res = (CommonRes) obj;
            int rc = res.getRc();
            handleResultCode(rc);

            int ccdVersion = 0;
            if (res.getCcdVersion() != null) {
                ccdVersion = res.getCcdVersion();
            }
            CommonSp commonSp = BTEngine.singleton().getSpMgr().getCommonSp();
            long localTime;
            // A gap of one hour or more marks the local clock wrong and requests the adjust-time
            // prompt only when the clock was considered correct before, so the prompt flag is set
            // once per transition rather than on every response.
            if (res.getServerTime() != null) {
                localTime = res.getServerTime().getTime();
                long min = Math.abs(System.currentTimeMillis() - localTime);
                if (min >= 60 * 60 * 1000){
                    if (commonSp.isLocalTimeCorrect()) {
                        commonSp.setLocalTimeCorrect(false);
                        commonSp.setNeedShowAdjustTime(true);
                    }
                } else {
                    if (!commonSp.isLocalTimeCorrect()) {
                        commonSp.setLocalTimeCorrect(true);
                    }
                }
                // Stored together with the elapsed-time mark taken right after, so
                // getCurrentServerTime can extrapolate; both are static and shared by all
                // instances.
                lastServerTime = localTime;
                elapsedAtSync = SystemClock.elapsedRealtime();
            }
            if (!TextUtils.isEmpty(res.getSerAppInfo())) {
                BTEngine.singleton().getSpMgr().getSettingSp().setSerAppInfo(res.getSerAppInfo());
            }

            // A missing ccdVersion counts as 0, which never exceeds a stored value, so the refresh
            // runs only when the server reports a strictly newer version; the new version is saved
            // first, so a repeat of the same version does not trigger it again.
            if (ccdVersion > BTEngine.singleton().getSpMgr().getSettingSp().getCcdVersion()) {
                BTEngine.singleton().getSpMgr().getSettingSp().setCcdVersion(ccdVersion);
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                ImageUrlUtil.getFileConfig();
                if (BTEngine.singleton().getMsgMgr() != null) {
                    BTEngine.singleton().getMsgMgr().resetMsgGroup();
                }
            }
            //保障config获取失败的情况下，还可以是成功的
            if (BTEngine.singleton().getUserMgr().getUID() > 0 && BTEngine.singleton().getSpMgr().getCommonSp().needRefreshConfig()) {
                BTEngine.singleton().getSpMgr().getCommonSp().setNeedRefreshConfig(false);
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            }
            // Codes 1006 and 1008 both send CMD_INVALID_TOKEN with arg1 1008, so listeners see one
            // value for either case.
            if (rc == 1006) {
                UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                if (userData != null) {
                    try {
                        GsonUtil.createGson().toJson(userData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message message = Message.obtain();
                message.arg1 = 1008;
                sendCloudCommandMessage(CMD_INVALID_TOKEN, message);
            } else if (rc == 1008) {
                Message message = Message.obtain();
                message.arg1 = 1008;
                sendCloudCommandMessage(CMD_INVALID_TOKEN, message);
            }

            return rc;
        }
        return 100;
    }

    public static String getRequestParam(String apiPath, HashMap<String, Object> paramMap, boolean https,
                                         String bodySign) throws TokenException {
        String token = BTEngine.singleton().getSpMgr().getLauncherSp().getTokenNew();
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        paramMap.put("appKey", Utils.paramURIEncode(BTEngine.singleton().getConfig().getAppKey()));
        if (token != null) {
            paramMap.put("token", token);
        } else if (!"/auth".equals(apiPath)) {
            throw new TokenException("url: " + apiPath + "  but token is null");
        }
        paramMap.put("versionCode", BTEngine.singleton().getSpMgr().getSettingSp().getVersionCode());
        paramMap.put("channel", BTEngine.singleton().getChannel());
        paramMap.put("protocol", https ? 1 : 0);

        // A fresh timestamp per call means two builds of the same request produce different
        // signatures.
        long now = new Date().getTime();
        paramMap.put("timestamp", String.valueOf(now));

        if (paramMap.get("lang") == null) {
            String lang = LanguageConfig.getLangUrlParam();
            if (lang != null) {
                paramMap.put("lang", lang);
            }
        }
        if (!TextUtils.isEmpty(bodySign)) {
            paramMap.put("bodySign", bodySign);
        }
        List<String> values = new ArrayList<String>();
        StringBuilder params = new StringBuilder();
        // Pairs are appended in HashMap iteration order; the signature does not depend on that
        // order because it is built from sorted values.
        for (Entry<String, Object> e : paramMap.entrySet()) {
            if (e == null || e.getValue() == null) {
                continue;
            }
            String key = e.getKey();
            String value = e.getValue().toString();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            values.add(value);
            if (params.length() == 0) {
                params.append(key);
                params.append("=");
                params.append(value);

            } else {
                params.append("&");
                params.append(key);
                params.append("=");
                params.append(value);

            }
        }
        // Sorts the values alone, not the keys, by String.compareTo; for example, values "b", "10"
        // and "a" sort to "10", "a", "b".
        Collections.sort(values, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                String aa = (String) a;
                String bb = (String) b;
                return compareKeys(aa, bb);
            }

            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });
        String sign = "";
        // Each value is URI-decoded before concatenation, so an appKey encoded by paramURIEncode
        // above is signed in decoded form; values "10", "a", "b" give native_getSign the input
        // "10ab".
        for (String value : values) {
            sign += Utils.paramURIDecode(value);
        }
        sign = BTEngine.singleton().native_getSign(sign);
        params.append("&sign=");
        params.append(sign);
        return params.toString();
    }

    /**
     * 返回当前时间的服务器时间
     *
     * @return 如果没有请求到服务器时间，返回当前的本地时间
     */
    public static long getCurrentServerTime() {
        // Example: a server time of 1,000,000 stored at elapsed 5,000 and read at elapsed 65,000
        // gives 1,060,000; if the device clock reads 1,030,000, the 30,000 ms gap is under a
        // minute and the device time is returned instead.
        if (lastServerTime <= 0) {
            return System.currentTimeMillis();
        } else {
            long time = SystemClock.elapsedRealtime() - elapsedAtSync;
            long serverTime = lastServerTime + time;
            long currentTime = System.currentTimeMillis();
            return Math.abs(serverTime - currentTime) < (60 * 1000) ? currentTime : serverTime;
        }

    }

    private static boolean isParentingPath(String apiPath) {
        // The prefix checks assume a non-null path; a null apiPath throws NullPointerException
        // here.
        return apiPath.startsWith("/parenting/") || apiPath.startsWith("/lib/") || apiPath.startsWith("/pregnant/")
                || apiPath.startsWith("/news/") || apiPath.startsWith("/idea/") || apiPath.startsWith("/parent/");
    }

    private static boolean isFilePath(String apiPath) {
        return apiPath.startsWith("/file/");
    }

    private static boolean isActiPath(String apiPath) {
        return apiPath.startsWith("/acti/");
    }

    private static boolean isUserPath(String apiPath) {
        // /auth matches exactly and the other groups match by prefix, so "/authx" is not a user
        // path.
        return apiPath.startsWith("/user/") || apiPath.equals("/auth") || apiPath.startsWith("/identification/")
                || apiPath.startsWith("/device/");
    }

    /**
     * Hashes the JSON request body for requests with a body. Returns null for a missing request, a
     * GET or a null body, and also when serialization or hashing throws. When the custom
     * Content-Encoding header is exactly "gzip", the MD5 covers the gzip-compressed bytes,
     * otherwise the UTF-8 JSON text.
     */
    private static String getBodySign(Request request) {
        String json = null;
        String sign = null;
        if (request == null || request.isGet || request.requestBody == null)
            return null;
        try {
            boolean isSnappyCompress = false;
            json = com.dw.babytime.util.GsonUtil.createGson().toJson(request.requestBody);
            if (request.customHeaders != null) {
                String contentEncoding = request.customHeaders.get("Content-Encoding");
                if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.equals("gzip")) {
                    isSnappyCompress = true;
                }
            }
            if (isSnappyCompress) {
                byte[] dst = GzipUtils.compressGzipToBytes(json);
                sign = BTMD5Utils.MD5Encode(dst);
            } else {
                sign = BTMD5Utils.MD5Encode(json, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
}

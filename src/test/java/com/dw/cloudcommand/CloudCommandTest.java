package com.dw.cloudcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dw.babytime.util.GsonUtil;
import com.dw.btime.dto.auth.AuthRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.core.utils.BTMessageLooper;
import com.dw.stubserver.NativeScheme;
import com.dw.stubserver.StubServer;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

/**
 * The cloud command client against the API server stand-in: a request goes out, the parsed Res comes
 * back to the listener and to the message looper; server error codes and dropped connections come back as
 * errors.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandTest {
    private StubServer server;
    private BTMessageLooper looper;
    private CloudCommand client;
    private String token;

    /**
     * Joins the client to the server the way the app's engine CloudCommand does: plain HTTP (custom
     * environment), common parameters signed under the btime stand-in's scheme, rc from CommonRes.
     */
    private class Helper implements ICloudCommandHelper {
        @Override public boolean isNewHttp() { return false; }
        @Override public boolean allowHttpsFailedTrust() { return false; }
        @Override public boolean isTestCustomIp() { return true; }
        @Override public void customRequestHeaders(Request request) { }
        @Override public BTMessageLooper getMessageLooper() { return looper; }
        @Override public int handleResponse(Object obj) { return obj instanceof CommonRes ? ((CommonRes) obj).getRc() : 100; }
        @Override public <T> int handleSycResponse(T obj) { return handleResponse(obj); }
        @Override public void onSSLException(Exception ex) { }
        @Override public SSLSocketFactory initBTSSLSocketFactory(boolean sslFailedTrust) { return SSLSocketFactory.getSocketFactory(); }
        @Override public Dns initOkHttpDns() { return null; }
        @Override public String decodeRequestStr(String encodedString) { return encodedString; }
        @Override public int onTokenException() { return 1009; }
        @Override public String getFileApiUrl(Request r, String api, String prefix, boolean https, HashMap<String, Object> p, int t, boolean c) { return null; }
        @Override public String getFileApiUrl(Request r, String api, boolean https, HashMap<String, Object> p, int t) { return null; }

        @Override
        public String getApiUrl(Request request, String api, boolean https, HashMap<String, Object> params, int urlType) {
            Map<String, String> all = new HashMap<String, String>();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    all.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            all.put("appKey", "4b873cf7");
            all.put("timestamp", String.valueOf(new Date().getTime()));
            if (token != null) {
                all.put("token", token);
            }
            if (request.requestBody != null) {
                all.put("bodySign", NativeScheme.md5Hex(
                        GsonUtil.createGson().toJson(request.requestBody).getBytes(StandardCharsets.UTF_8)));
            }
            StringBuilder url = new StringBuilder(server.url() + api + "?");
            List<String> values = new ArrayList<String>(all.values());
            for (Map.Entry<String, String> e : all.entrySet()) {
                url.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            return url.append("sign=").append(NativeScheme.requestSign(values)).toString();
        }
    }

    /** What a listener and the looper saw of one request. */
    private static class Result implements CloudCommand.OnResponseListener, BTMessageLooper.OnMessageListener {
        final CountDownLatch done = new CountDownLatch(1);
        int code = Integer.MIN_VALUE;
        Object res;
        int afterCode = Integer.MIN_VALUE;
        Message message;

        @Override public void onResponse(int requestId, int result, Object response) {
            code = result;
            res = response;
            done.countDown();
        }

        @Override public void afterResponse(int requestId, int result, Object response, Bundle data) {
            afterCode = result;
        }

        @Override public void onMessage(Message msg) {
            message = Message.obtain(msg);
        }

        /** Waits for onResponse, then runs the main looper until the posted afterResponse has run. */
        Result await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            for (int i = 0; i < 200 && afterCode == Integer.MIN_VALUE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        looper = new BTMessageLooper(new Handler(Looper.getMainLooper()));
        CommandHelper.getInstance().initCloudCommandHelper(new Helper());
        client = new CloudCommand("test");
        client.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        client.uninit();
        server.stop();
    }

    private Result send(String api, boolean post, HashMap<String, Object> params, Object body, Class<?> resClass) {
        Result result = new Result();
        looper.registerReceiver(api, result);
        if (post) {
            client.runPostHttps(api, params, body, resClass, result);
        } else {
            client.runGetHttps(api, params, resClass, result, null);
        }
        return result;
    }

    @Test
    public void authAnswerReachesListenerAndLooper() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("device", "dev-1");
        Result r = send("/auth", true, params, new DeviceInfo(), AuthRes.class).await();

        assertEquals(0, r.code);
        String issued = ((AuthRes) r.res).getToken();
        assertNotNull(server.store().session(issued));
        assertEquals(0, r.afterCode);
        assertEquals(0, r.message.arg1);
        assertSame(r.res, r.message.obj);

        token = issued;
        Result list = send("/baby/and/litclass/list/get", false, null, null, LitClassAndBabyListRes.class).await();
        assertEquals(0, list.code);
        assertTrue(((LitClassAndBabyListRes) list.res).getBabyDatas().isEmpty());
    }

    @Test
    public void serverErrorCodeReachesListener() throws Exception {
        token = "not-a-token";
        Result r = send("/baby/and/litclass/list/get", false, null, null, LitClassAndBabyListRes.class).await();
        assertEquals(1008, r.code);
        assertEquals(1008, r.message.arg1);
    }

    @Test
    public void droppedConnectionReachesListenerAsError() throws Exception {
        server.raw("/drop", exchange -> exchange.close());
        token = "any";
        Result r = send("/drop", false, null, null, CommonRes.class).await();
        assertEquals(100, r.code);
        assertEquals(100, r.message.arg1);
    }
}

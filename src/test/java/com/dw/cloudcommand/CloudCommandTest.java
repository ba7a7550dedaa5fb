/*
 * Starts the app through AppTestSupport, then takes the engine's CloudCommand and BTMessageLooper.
 * Each request goes through send, which registers a fresh Result twice: as the looper receiver for
 * the API path and as the client's response listener. Result.await blocks on the latch until
 * onResponse runs, then pumps the main looper so afterResponse can arrive. Every Result is kept in
 * a list so that tearDown can unregister it from the shared looper before stopping the app. The
 * last test also calls BTOkHttpClient directly, to see the failure beneath the client's result
 * code.
 */
package com.dw.cloudcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.auth.AuthRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.cloudcommand.impl.BTOkHttpClient;
import com.dw.core.utils.BTMessageLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's cloud command client (the engine's, as the managers call it) against the API server stand-in:
 * its URL and signed common parameters pass the stand-in's checks, a request goes out, the parsed Res comes
 * back to the listener and to the message looper; server error codes and dropped connections come back as
 * errors.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandTest {
    /**
     * Started afresh for every test. It also exposes the server, its session store and its URL.
     */
    private AppTestSupport app;
    private BTMessageLooper looper;
    /** The app's own client, as the managers call it: its URL, common parameters and sign. */
    private com.dw.babytime.engine.CloudCommand client;
    /**
     * Every Result created by send, so tearDown can remove each one from the looper.
     */
    private final List<Result> results = new ArrayList<Result>();

    /** What a listener and the looper saw of one request. */
    private static class Result implements CloudCommand.OnResponseListener, BTMessageLooper.OnMessageListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * MIN_VALUE marks "not called yet", since 0 is the result code of a successful request.
         */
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
            // Message.obtain(msg) copies the fields, so the assertions do not rely on the
            // dispatched message staying unchanged after onMessage returns.
            message = Message.obtain(msg);
        }

        /** Waits for onResponse, then runs the main looper until the posted afterResponse has run. */
        Result await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            // Polls at most 200 times, 10 ms apart, about 2 seconds. If afterResponse never runs,
            // afterCode stays MIN_VALUE and the caller's assertions fail.
            for (int i = 0; i < 200 && afterCode == Integer.MIN_VALUE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        // The engine singleton is read only after the app has started, so the client and looper
        // belong to this test's app.
        client = BTEngine.singleton().getCloudCommand();
        looper = BTEngine.singleton().getMessageLooper();
    }

    @After
    public void tearDown() {
        // The looper belongs to the engine singleton, so receivers are removed before the app
        // stops.
        for (Result result : results) {
            looper.unregisterReceiver(result);
        }
        app.stop();
    }

    /** The token the app sends, where the app keeps it. */
    private static void setToken(String token) {
        BTEngine.singleton().getSpMgr().getLauncherSp().setTokenNew(token);
    }

    private Result send(String api, boolean post, HashMap<String, Object> params, Object body, Class<?> resClass) {
        Result result = new Result();
        results.add(result);
        // The receiver is registered under the API path before the request is sent, so the looper
        // message for that path cannot arrive unheard.
        looper.registerReceiver(api, result);
        if (post) {
            // Only POST carries a body; GET passes null in its last argument.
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
        // The issued token must match a session the server stored, not merely be non-null.
        assertNotNull(app.server.store().session(issued));
        assertEquals(0, r.afterCode);
        // The looper message carries the result code in arg1 and the very Res object the listener
        // got in obj.
        assertEquals(0, r.message.arg1);
        assertSame(r.res, r.message.obj);

        // Storing the token where the app reads it makes the next request authenticate with it.
        setToken(issued);
        Result list = send("/baby/and/litclass/list/get", false, null, null, LitClassAndBabyListRes.class).await();
        assertEquals(0, list.code);
        // A new session has no babies, so the list comes back empty.
        assertTrue(((LitClassAndBabyListRes) list.res).getBabyDatas().isEmpty());
    }

    @Test
    public void serverErrorCodeReachesListener() throws Exception {
        setToken("not-a-token");
        Result r = send("/baby/and/litclass/list/get", false, null, null, LitClassAndBabyListRes.class).await();
        // A token the server does not know yields this error code, unchanged, in both the listener
        // and the message.
        assertEquals(1008, r.code);
        assertEquals(1008, r.message.arg1);
    }

    @Test
    public void droppedConnectionReachesListenerAsError() throws Exception {
        // This handler closes the exchange without writing any response.
        app.server.raw("/drop", exchange -> exchange.close());
        setToken("any");
        Result r = send("/drop", false, null, null, CommonRes.class).await();
        // A dropped connection surfaces as this result code with no Res, the same in the listener
        // and the message.
        assertEquals(200, r.code);
        assertEquals(200, r.message.arg1);
        assertNull(r.res);

        // A hand-built GET Request for the same path, sent straight through BTOkHttpClient to the
        // full server URL. It shows the raw outcome: an IOException and no body.
        Request request = new Request(0, null);
        request.isGet = true;
        request.resClass = CommonRes.class;
        HttpResponse ok = new BTOkHttpClient(app.app).doingRequest(request, app.server.url() + "/drop");
        assertTrue(ok.getThrowable() instanceof IOException);
        assertNull(ok.getResponseBody());
    }
}

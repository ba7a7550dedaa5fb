/*
 * The API server stand-in: a small working replacement, in Java, of the server the app talks JSON over HTTP
 * to (which can't be had). JDK com.sun.net.httpserver on 127.0.0.1, a free port, data in memory (Store).
 * One handler per API path, registered by the area classes (AuthApi, CommonsApi, BabyApi, DownloadApi...).
 * Every API request is checked the way the app makes it (CloudCommand.getRequestParam): appKey, timestamp,
 * sign and bodySign under the btime stand-in's scheme (NativeScheme), and a known token on every path but
 * /auth; a failed check answers {"rc":...} with the code from Rc.
 *
 *     StubServer server = StubServer.start();
 *     ... server.url() is "http://127.0.0.1:<port>" ...
 *     server.stop();
 */
package com.dw.stubserver;

import com.dw.btime.dto.commons.CommonRes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class StubServer {
    public static final String GET = "GET";
    public static final String POST = "POST";

    private static class Route {
        final String method;
        final ApiHandler handler;

        Route(String method, ApiHandler handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    /** Dates travel as epoch milliseconds, as the app's Gson reads them. */
    final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();

    /** Starts a server with every area's paths on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        AuthApi.register(this);
        CommonsApi.register(this);
        BabyApi.register(this);
        DownloadApi.register(this);
        UserApi.register(this);
        MsgApi.register(this);
        FileApi.register(this);
        ActiApi.register(this);
        GrowthApi.register(this);
        QuoraApi.register(this);
        IdeaApi.register(this);
        MoreApi.register(this);
    }

    /** "http://127.0.0.1:port": the value the app's host settings take. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Where a stored file (Store.putFile) is served, by DownloadApi. */
    public String fileUrl(long fileId) {
        return url() + "/download/" + fileId;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public void get(String path, ApiHandler handler) {
        routes.put(path, new Route(GET, handler));
    }

    public void post(String path, ApiHandler handler) {
        routes.put(path, new Route(POST, handler));
    }

    /** A path (prefix) served outside the API checks, e.g. file downloads. */
    public void raw(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            if (store.outOfService) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            if (route == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!route.method.equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] bodyBytes = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.startsWith("multipart/");
            String body = null;
            if (bodyBytes.length > 0 && !multipart) {
                boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
                body = new String(gzip ? readAll(new GZIPInputStream(new ByteArrayInputStream(bodyBytes))) : bodyBytes,
                        StandardCharsets.UTF_8);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.lastIndexOf(':') > 0) {
                host = host.substring(0, host.lastIndexOf(':'));
            }
            ApiRequest request = new ApiRequest(exchange.getRequestMethod(), path,
                    exchange.getRemoteAddress().getAddress().getHostAddress(), host,
                    exchange.getRequestURI().getRawQuery(), contentType, bodyBytes, body, gson);
            CommonRes res;
            try {
                checkCommon(request);
                res = route.handler.handle(request);
                Dto.set(res, "rc", Rc.OK);
            } catch (ApiException e) {
                res = e.res != null ? e.res : new CommonRes();
                Dto.set(Dto.set(res, "rc", e.rc), "errorInfo", e.getMessage());
            }
            Dto.set(res, "serverTime", new Date());
            Dto.set(res, "serAppInfo", store.serAppInfo);
            System.out.println("StubServer " + path + " rc=" + Dto.get(res, "rc"));
            send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The common parameters as CloudCommand.getRequestParam makes them. */
    private void checkCommon(ApiRequest request) throws ApiException {
        if (!store.appKeys.contains(request.param("appKey"))) {
            throw new ApiException(Rc.APP_KEY_INVALID, "unknown appKey");
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(request.param("timestamp"));
        } catch (NumberFormatException e) {
            throw new ApiException(Rc.TIMESTAMP_INVALID, "bad timestamp");
        }
        if (Math.abs(new Date().getTime() - timestamp) > store.timestampWindowMs) {
            throw new ApiException(Rc.TIMESTAMP_INVALID, "timestamp out of range");
        }
        List<String> values = new ArrayList<String>();
        for (Map.Entry<String, String> e : request.rawParams.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                values.add(e.getValue());
            }
        }
        if (!NativeScheme.requestSign(values).equals(request.rawParams.get("sign"))) {
            throw new ApiException(Rc.SIGN_INVALID, "bad sign");
        }
        // A JSON body carries its MD5 as bodySign (CloudCommand.getBodySign); file uploads (multipart) don't.
        if (request.body != null && !NativeScheme.md5Hex(request.bodyBytes).equals(request.param("bodySign"))) {
            throw new ApiException(Rc.SIGN_INVALID, "bad bodySign");
        }
        request.session = store.session(request.param("token"));
        if (request.session == null && !"/auth".equals(request.path)) {
            throw new ApiException(Rc.TOKEN_INVALID, "invalid token");
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Part of the API server stand-in: one request as a handler sees it: the query parameters (decoded the way
 * the app's sign reads them), the JSON body and the session of the request's token.
 */
package com.dw.stubserver;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    public final String method;
    public final String path;
    /** The client's address and the host name it reached the server by. */
    public final String clientAddress;
    public final String host;
    /** Raw query values as sent (what the sign covers), by name. */
    final Map<String, String> rawParams;
    public final String contentType;
    /** The body as JSON text (un-gzipped), or null (none, or a multipart upload). */
    public final String body;
    /** The body as received (a multipart upload's parts are read from these). */
    public final byte[] bodyBytes;
    /** The session of the token, or null (only /auth runs without one). */
    public Store.Session session;
    private final Gson gson;

    ApiRequest(String method, String path, String clientAddress, String host, String rawQuery, String contentType,
               byte[] bodyBytes, String body, Gson gson) {
        this.method = method;
        this.path = path;
        this.clientAddress = clientAddress;
        this.host = host;
        this.contentType = contentType;
        this.bodyBytes = bodyBytes;
        this.body = body;
        this.gson = gson;
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        rawParams = Collections.unmodifiableMap(params);
    }

    /** The parameter's value as the app meant it (URL-decoded, as its sign reads it), or null. */
    public String param(String name) {
        String raw = rawParams.get(name);
        return raw == null ? null : NativeScheme.uriDecode(raw);
    }

    /** A required parameter; a missing one answers Rc.PARAM_ERROR. */
    public String requireParam(String name) throws ApiException {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(Rc.PARAM_ERROR, "missing parameter " + name);
        }
        return value;
    }

    /** A numeric parameter, or def when it is absent; a malformed one answers Rc.PARAM_ERROR. */
    public long longParam(String name, long def) throws ApiException {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiException(Rc.PARAM_ERROR, "bad number " + name + "=" + value);
        }
    }

    /** The body read as the given type (a dto class), or null when there is none. */
    public <T> T body(Type type) throws ApiException {
        if (body == null || body.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(body, type);
        } catch (RuntimeException e) {
            throw new ApiException(Rc.PARAM_ERROR, "bad body: " + e.getMessage());
        }
    }

    /** The session's user id; 0 for a token with no signed-in user. */
    public long uid() {
        return session == null ? 0 : session.uid;
    }
}

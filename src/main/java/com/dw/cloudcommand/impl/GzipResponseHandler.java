package com.dw.cloudcommand.impl;

import com.dw.core.utils.GzipUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Reads a response body as text whatever its status (the caller checks the status), gunzipping
 * it when the server answered with Content-Encoding gzip.
 */
public class GzipResponseHandler implements ResponseHandler<String> {

    @Override
    public String handleResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // No body gives null, not an empty string.
        if (entity == null) {
            return null;
        }
        Header encoding = entity.getContentEncoding();
        // The entity may not carry the encoding, so fall back to the response header.
        if (encoding == null) {
            encoding = response.getFirstHeader("Content-Encoding");
        }
        // Only an exact, case-insensitive gzip matches; a value such as "gzip, deflate" is read as
        // plain text.
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            return GzipUtils.decodeGzipStream(entity.getContent());
        }
        // UTF-8 applies only when the entity declares no charset.
        return EntityUtils.toString(entity, "UTF-8");
    }
}

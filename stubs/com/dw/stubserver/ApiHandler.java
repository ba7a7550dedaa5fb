/*
 * Part of the API server stand-in: one API path. Returns the response dto (a CommonRes); the server adds
 * rc 0 and serverTime and writes it as JSON.
 */
package com.dw.stubserver;

import com.dw.btime.dto.commons.CommonRes;

public interface ApiHandler {
    CommonRes handle(ApiRequest request) throws ApiException;
}

/*
 * Part of the API server stand-in: thrown by a handler (or the common checks) to answer {"rc":rc,...};
 * some errors carry an answer the app reads too (res).
 */
package com.dw.stubserver;

import com.dw.btime.dto.commons.CommonRes;

public class ApiException extends Exception {
    public final int rc;
    /** The answer to send with the error code, or null for a plain CommonRes. */
    public final CommonRes res;

    public ApiException(int rc, String message) {
        this(rc, message, null);
    }

    public ApiException(int rc, String message, CommonRes res) {
        super(message);
        this.rc = rc;
        this.res = res;
    }
}

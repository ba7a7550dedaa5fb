/*
 * Part of the API server stand-in: thrown by a handler (or the common checks) to answer {"rc":rc,...}.
 */
package com.dw.stubserver;

public class ApiException extends Exception {
    public final int rc;

    public ApiException(int rc, String message) {
        super(message);
        this.rc = rc;
    }
}

package com.dw.babytime.util;

/**
 * The app's network helper: NetWorkUtils plus the check for request codes that stand for a
 * network failure.
 */
public class BTNetWorkUtils extends NetWorkUtils {

    /**
     * CloudCommand reports a failed connection as 100 (other error), 101 (illegal state),
     * 200 (socket/IO), 201 (connect timeout) or 202 (HTTP response / unknown host).
     */
    public static boolean isNetworkError(int errorCode) {
        // Every other code, success included, counts as no network error.
        return errorCode == 100 || errorCode == 101 || errorCode == 200
                || errorCode == 201 || errorCode == 202;
    }
}

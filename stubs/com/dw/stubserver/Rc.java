/*
 * Part of the API server stand-in: the result codes (`rc`) it answers with. 0 and the token codes are the
 * ones the app reads (CloudCommand.handleResponse turns 1006/1008 into cmd_invalid_token); the others are
 * this stand-in's own, for common parameters that don't check out.
 */
package com.dw.stubserver;

public final class Rc {
    public static final int OK = 0;
    /** A parameter the path needs is missing or malformed. */
    public static final int PARAM_ERROR = 1001;
    /** appKey is not one the server knows. */
    public static final int APP_KEY_INVALID = 1002;
    /** sign (or bodySign) does not match the request. */
    public static final int SIGN_INVALID = 1003;
    /** timestamp is missing, not a number or too far from the server's clock. */
    public static final int TIMESTAMP_INVALID = 1004;
    /** The token is missing or unknown. */
    public static final int TOKEN_INVALID = 1008;
    /** A phone number that is not 5 to 15 digits. */
    public static final int PHONE_INVALID = 2001;
    /** A verification or identification code that is not the one the server gave for the phone. */
    public static final int CODE_INVALID = 2002;
    /** Registering a phone (or account) that already has a user. */
    public static final int USER_EXISTED = 2003;
    /** Signing in to, or asking for, a user that doesn't exist. */
    public static final int USER_NOT_EXIST = 2004;

    private Rc() {
    }
}

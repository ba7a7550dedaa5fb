package com.dw.btime.dto.auth;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.user.UserData;

/**
 * Response to authentication: the session token and the signed-in user.
 */
public class AuthRes extends CommonRes {
    private String token;
    private UserData userData;

    /**
     * token and userData have no setters here. Either may be null.
     */
    public String getToken() {
        return token;
    }

    public UserData getUserData() {
        return userData;
    }
}

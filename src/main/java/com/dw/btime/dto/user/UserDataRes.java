/*
 * Carries one UserData, which resolves to the type in this package rather than the commons one,
 * since it is not imported; there is no setter.
 */
package com.dw.btime.dto.user;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response holding one user.
 */
public class UserDataRes extends CommonRes {
    private UserData userData;

    public UserData getUserData() {
        return userData;
    }
}

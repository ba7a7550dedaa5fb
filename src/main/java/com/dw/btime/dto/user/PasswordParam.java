/*
 * Holds the old and the new password through setters only; it has no getters, and nothing here
 * checks or compares the two values.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;

/**
 * Parameters to change the password.
 */
public class PasswordParam implements Serializable {
    private String newPwd;
    private String oldPwd;

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }
}

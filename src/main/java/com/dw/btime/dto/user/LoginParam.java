/*
 * Collects account, accountType, areaCode and pwd through setters only, so nothing here reads them
 * back; accountType is a boxed Integer and stays null until it is set.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;

/**
 * Sign-in parameters: account, password and area code.
 */
public class LoginParam implements Serializable {
    private String account;
    private Integer accountType;
    private String areaCode;
    private String pwd;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}

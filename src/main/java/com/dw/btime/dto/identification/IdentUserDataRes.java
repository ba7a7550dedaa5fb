/*
 * Response object carrying a UserData record, a string code and an existPassword Integer next to
 * CommonRes, plus a private helper that writes a long in base 62.
 */
package com.dw.btime.dto.identification;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.user.UserData;

public class IdentUserDataRes extends CommonRes {
    private static final long serialVersionUID = 7463990845582045741L;
    private UserData userData = null;
    private String code = null;
    private Integer existPassword;

    public IdentUserDataRes() {
    }

    public Integer getExistPassword() {
        return existPassword;
    }

    public void setExistPassword(Integer existPassword) {
        this.existPassword = existPassword;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    private static final int BASE = 62;//进制长度
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";//生成码表

    /**
     * Takes digits least significant first, maps each through ALPHABET, then reverses; 63 gives
     * 'b' then 'b', read as "bb", and any value of 0 or below returns an empty string.
     */
    private static String convertLongTo62(long num) {
        StringBuilder sb = new StringBuilder();
        while (num > 0) {
            sb.append(ALPHABET.charAt((int) (num % BASE)));
            num /= BASE;
        }
        return sb.reverse().toString();
    }
}

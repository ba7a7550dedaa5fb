/*
 * Encrypts and decrypts passwords and phone numbers through the native Policy routines. encode
 * places the password between two slices of the stored login token before encrypting, and decode
 * decrypts and strips those slices again, so a value decodes only while the same token is stored.
 * Empty input and any caught exception give null.
 */
package com.dw.babytime.util;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.SpMgr;
import com.dw.encrypt.jni.Policy;

public class PwdMaker {

    /**
     * 加密密码
     *
     * @param pwd 原始密码
     */
    public static String encode(String pwd) {
        if (pwd == null || pwd.length() <= 0) {
            return null;
        }
        try {
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            BTEngine.singleton().getConfig();
            String token = spMgr.getLauncherSp().getTokenNew();
            // Both slices come from the token by integer division: for a 20-character token,
            // tokenA is characters 0 to 3 and tokenB is characters 12 to 15.
            String tokenA = token.substring(0, token.length() / 5);
            String tokenB = token.substring(token.length() * 3 / 5,
                    token.length() * 4 / 5);
            String srcStr = tokenA + pwd + tokenB;
            String desStr = Policy.dcp5b64E(srcStr,
                    BTEngine.singleton().native_getDesEncryptKey());
            return desStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密密码
     *
     * @param encodePwd 加密的密码
     */
    public static String decode(String encodePwd) {
        if (encodePwd == null || encodePwd.length() <= 0) {
            return null;
        }
        try {
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            BTEngine.singleton().getConfig();
            String token = spMgr.getLauncherSp().getTokenNew();
            String tokenA = token.substring(0, token.length() / 5);
            String tokenB = token.substring(token.length() * 3 / 5,
                    token.length() * 4 / 5);
            String loginPwd = Policy.dcp5b64D(encodePwd,
                    BTEngine.singleton().native_getDesEncryptKey());
            String pwd = null;
            // A result that does not start with tokenA and end with tokenB, such as one encrypted
            // under another token, gives null instead of a trimmed string.
            if (loginPwd != null && loginPwd.startsWith(tokenA) &&
                    loginPwd.endsWith(tokenB)) {
                pwd = loginPwd.substring(tokenA.length(),
                        loginPwd.length() - tokenB.length());
            }
            return pwd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密手机号
     */
    public static String encodePhone(String phoneStr) {
        // Null or empty input returns null without calling Policy.
        if (phoneStr != null && phoneStr.length() > 0) {
            return Policy.encodePhone(phoneStr);
        }
        return null;
    }

    /**
     * 解密手机号
     */
    public static String decodePhone(String encrptphone) {
        if (encrptphone != null && encrptphone.length() > 0) {
            return Policy.decodePhone(encrptphone);
        }
        return null;
    }

}

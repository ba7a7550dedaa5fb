/*
 * Holds compiled patterns for phone numbers, IP, email and web addresses, letters, Chinese
 * characters, post tags and the 〖〗 password marker, plus static checks on single strings.
 * isContainChinese and getQbbPwd search inside a string with the CHINESE and QBB_PWD patterns. The
 * other checks test the whole string, by inline expressions or, for phone numbers, by first
 * character and length.
 */
package com.dw.babytime.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用正则表达式匹配验证工具类
 */
public class RegexUtils {
    /**
     * 手机号码
     */
    public static final Pattern PHONE = Pattern.compile("(((\\+?\\d{1,6}-?\\s?)?" +
            "(\\d{3,8})-(\\d{3,20})(-(\\d{1,10}))*-(\\d{1,10}))" +
            "|((\\+\\d{1,6}-?\\s?)?" +
            "(\\d{3,8})\\s(\\d{3,8})(\\s(\\d{1,}))*\\s(\\d{1,}))" +
            "|((\\+?\\d{1,6}-?\\s?)?" +
            "(\\d{3,8})-(\\d{4,20}))" +
            "|((\\+\\d{1,6}-?\\s?)?" +
            "(\\d{3,8})\\s(\\d{4,20}))|((\\+?\\d{1,6}-?\\s?)?\\d{7,23}))");

    /**
     * IP地址
     */
    public static final Pattern IP_ADDRESS = Pattern.compile(
            "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");

    /**
     * 电子邮箱地址
     */
    public static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[a-z0-9A-Z][a-z0-9A-Z_]*([.-][a-z0-9A-Z_]+)*@" +
                    "([a-z0-9A-Z])+((\\.[a-z0-9A-Z]{2,3}){1,3})");

    /**
     * 由英文字母和数字组成
     */
    public static final Pattern LETTER_NUMBER = Pattern
            .compile("[a-z0-9A-Z]");

    /**
     * 网站地址
     */
    public static final Pattern WEB_URL = Pattern.compile(
            Patterns.WEB_URL.toString(), Pattern.CASE_INSENSITIVE);



    /**
     * 由英文字母组成
     */
    public static final Pattern LETTER_ALL = Pattern.compile("^[A-Za-z\\s?]+$");

    /**
     * 大写字母
     */
    public static final Pattern CAPITAL_LETTER = Pattern.compile("[A-Z]");
    /**
     * 中文
     */
    public static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * 推文标签 （#话题#）
     */
    public static final Pattern POST_TAG = Pattern.compile("#[^#\\r\\n]+#");

    /**
     * 密码标签
     */
    public static final Pattern QBB_PWD = Pattern.compile("〖([^\\s〖〗]+)〗");

    /**
     * 验证email
     */
    public static boolean isValidEmail(String s) {
        if (s == null || s.equals("")) {
            return false;
        }
        // Pattern.matches needs the whole string to fit, so a valid address followed by other text
        // is rejected.
        return Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$",
                s);
    }

    /**
     * 验证是否全为数字
     */
    public static boolean isValidNum(String s) {
        // The star lets the empty string pass as true.
        return Pattern.matches("^[0-9]*$", s);
    }

    public static boolean isValidPhoneNum(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        // Only the leading 1 and a length of 11 are checked; the other characters are not tested.
        if (phone.startsWith("1") && phone.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 非法的密码：含空格或者为空
     *
     * @return true表示是，否则不是
     */
    public static boolean isInvalidPassword(String pwd) {
        if (pwd == null || pwd.equals("")) {
            return true;
        }
        // True when the password holds any whitespace character, for example "ab c"; a password
        // with no whitespace gives false.
        return pwd.matches("^(\\s|.*\\s+.*)$");
    }

    /**
     * 邀请码
     *
     * @return true表示是，否则不是
     */
    public static boolean isInvalidInviteCode(String str) {
        if (str == null) {
            return false;
        }
        str = str.trim();
        // Returns true when the trimmed text is 9 to 12 digits, so " 123456789 " passes, and null
        // gives false.
        return str.matches("[0-9]{9,12}");
    }

    /**
     * 是否是有中文
     *
     * @return true 中文
     */
    public static boolean isContainChinese(String msg) {
        Matcher m = CHINESE.matcher(msg);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 获取密码
     */
    public static String getQbbPwd(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        try {
            // Both brackets are the ones QBB_PWD needs, so text lacking either one skips the
            // regex.
            if (msg.contains("\u3016")
                    && msg.contains("\u3017")) {
                Matcher matcher = QBB_PWD.matcher(msg);
                if (matcher.find()) {
                    // Group 1 is the first bracketed run that has no whitespace or brackets, for
                    // example "xyz" from "a〖xyz〗b"; "〖a b〗" finds nothing and gives null.
                    String pwd = matcher.group(1);
                    return pwd;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }
}

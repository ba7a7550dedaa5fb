/*
 * Constants for phone and email identification: validation-mode codes, request paths, and a
 * separate small code set for validation type.
 */
package com.dw.btime.dto.identification;

public class IIdentification {

    /**
     * The codes are boxed Integer objects; equals compares them by value, while == compares
     * references and matches only because 0 to 5 lie in the range Java caches when boxing.
     */
    public static final Integer VALIDATION_PHONE_ALL = 0;            //0 全部验证
    public static final Integer VALIDATION_PHONE_REGISTER = 1;       //1 已注册过的手机号不允许注册，未注册过的允许注册
    public static final Integer VALIDATION_PHONE_UNREGISTER = 2;     //2 未注册过的手机号不允许登录，注册过的允许登录
    public static final Integer VALIDATION_PHONE_UNBIND_MACHINE = 3; //3 已绑定的手机号不允许绑定，未绑定的允许绑定
    public static final Integer VALIDATION_PHONE_LOGIN = 4;

    public static final Integer VALIDATION_PHONE_CANCELLATION = 5;            //注销账号

    public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_SEND = "/identification/phone/cert/code/send";
    public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_LOGIN = "/identification/phone/cert/code/login";
    public static final String APIPATH_IDENTIFICATION_PHONE_CERT_CODE_CHECK = "/identification/phone/cert/code/check";
    public static final String APIPATH_IDENTIFICATION_PHONE_PWDRESET_LOGIN = "/identification/phone/pwdreset/login";
    /**
     * The constants named PHONE_BIND and EMAIL_BIND point at paths ending in /rebind.
     */
    public static final String APIPATH_IDENTIFICATION_PHONE_BIND = "/identification/phone/rebind";
    public static final String APIPATH_IDENTIFICATION_EMAIL_BIND = "/identification/email/rebind";
    public static final String APIPATH_IDENTIFICATION_PHONE_VALIDATE = "/identification/phone/validate";

    public static class PhoneValidateType {
        /**
         * These numbers follow their own scheme: registe is 2 and login is 1 here, while
         * VALIDATION_PHONE_REGISTER is 1.
         */
        public static final Integer registe = 2;
        public static final Integer login = 1;
    }
}

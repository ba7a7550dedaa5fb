package com.dw.core.utils;

/**
 * 错误码基类: 0 is success, any other code an error.
 */
public class IErrorCode {
    public static final int SUCCESS = 0;

    public static boolean isOK(int code) {
        return code == SUCCESS;
    }

    public static boolean isError(int code) {
        return code != SUCCESS;
    }
}

/*
 * Integer constants passed as urlType when request URLs are built.
 */
package com.dw.cloudcommand;

public class UrlType {
    public static final int TYPE_NOR = 1000;


    /**
     * 聊天 IP 特殊处理
     */
    public static final int TYPE_IM = 10001;
}

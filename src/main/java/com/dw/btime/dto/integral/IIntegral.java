/*
 * Shared integer codes and endpoint path strings for the integral feature, kept as static
 * constants so callers compare and build requests against one definition. The codes fall into
 * separate groups, so equal values across groups carry different meanings. Four paths sit under
 * the internal prefix, one serves web, and one uses a different root.
 */
package com.dw.btime.dto.integral;

public class IIntegral {

    /**
     * Serial type codes run 0 to 3. The coupon exchange code also uses 1, so a value must be read
     * against the field it came from.
     */
    public static final int INTEGRAL_SERIAL_TYPE_SIGN                       = 0;
    public static final int INTEGRAL_SERIAL_TYPE_OPT                        = 1;
    public static final int INTEGRAL_SERIAL_TYPE_EVENT                      = 2;
    public static final int INTEGRAL_SERIAL_TYPE_EVENT_DRAW_AWARD           = 3;

    public static final int INTEGRAL_EXCHANGE_COUPON = 1;

    public static final int INTEGRAL_EVENT_SEND_1000 = 1001;

    public static final String APIPATH_USER_INTEGRAL_GET					= "/integral/internal/user/info/get";
    public static final String APIPATH_USER_SIGN_POST                       = "/integral/internal/user/sign/post";
    public static final String APIPATH_USER_INTEGRAL_SERIAL_GET             = "/integral/internal/user/serial/get";
    public static final String APIPATH_INTEGRAL_EXCHANGE_LIST_GET           = "/integral/internal/exchange/list/get";

    public static final String APIPATH_URL_GET_FOR_WEB            = "/integral/url/info/get/for/web";
    public static final String APIPATH_URL_GET            = "/qbean/url/info/get";

}

/*
 * Endpoint paths for auth and common checks, plus app status codes 0 to 2 and a two-value
 * registration UI flag.
 */
package com.dw.btime.dto.auth;

public class IAuth {
    public static final String APIPATH_AUTH = "/auth";
    public static final String APIPATH_JUDGE_HOST_COUNTRY = "/auth/judge/host/country";
    /**
     * Unlike the unversioned country path above, the V1 path has no /auth prefix.
     */
    public static final String APIPATH_JUDGE_HOST_COUNTRY_V1 = "/judge/host/country/v1";
    public static final String APIPATH_API_CHECK = "/commons/api/check";
    public static final String APIPATH_HEALTH_CHECK = "/commons/health/check/get";

    public static final int APP_STATUS_INTERNAL = 0;
    public static final int APP_STATUS_PUBLISHED = 1;
    public static final int APP_STATUS_NOT_PUBLISHED = 2;

    /**
     * RegUIOld is 0 and RegUINew is 1.
     */
    public static final int RegUIOld = 0;
    public static final int RegUINew = 1;
}

/*
 * Holds the request path strings for the growth get, add, update and delete calls, plus a separate
 * /v1 get path, and the two record-state codes.
 */
package com.dw.btime.dto.growth;

public class IGrowth {
    public static final String APIPATH_GROWTH_GET           = "/growth/get";
    public static final String APIPATH_GROWTH_ADD           = "/growth/add";
    public static final String APIPATH_GROWTH_UPDATE        = "/growth/update";
    public static final String APIPATH_GROWTH_DELETE        = "/growth/delete";
    public static final String APIPATH_GROWTH_GET_V1        = "/growth/get/v1";

    /**
     * GROWTH_NORMAL and GROWTH_DELETED are the only state values defined here, 0 and 1.
     */
    public static final int GROWTH_NORMAL           = 0;
    public static final int GROWTH_DELETED          = 1;
}

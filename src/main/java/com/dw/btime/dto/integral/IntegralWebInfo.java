package com.dw.btime.dto.integral;

import com.dw.btime.dto.base.BaseObject;

/**
 * The web page of the user's points.
 */
public class IntegralWebInfo extends BaseObject {
    private String url;

    /**
     * Nothing in this class sets url, so it stays null unless deserialization fills it.
     */
    public String getUrl() {
        return url;
    }
}

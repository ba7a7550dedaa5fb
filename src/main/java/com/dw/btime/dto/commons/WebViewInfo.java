package com.dw.btime.dto.commons;

import com.dw.btime.dto.base.BaseObject;

/**
 * A web page the app opens.
 */
public class WebViewInfo extends BaseObject {
    private String url;

    /**
     * This class has no setter for url. The getter may return null.
     */
    public String getUrl() {
        return url;
    }
}

package com.dw.btime.dto.commons;

import java.util.List;

/**
 * Response holding a web page to open and a list of URLs.
 */
public class WebViewInfoRes extends CommonRes {
    private List<String> urlList;
    private WebViewInfo web;

    /**
     * Null until assigned. Returns the stored list itself, not a copy.
     */
    public List<String> getUrlList() {
        return urlList;
    }

    public WebViewInfo getWeb() {
        return web;
    }
}

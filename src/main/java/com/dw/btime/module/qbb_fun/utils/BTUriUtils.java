/*
 * Helpers for URL query parameters built on UriUtils: a double encode and decode for values placed
 * inside links, a query-string parser into a map, and a reader for the qbbWidth and qbbHeight size
 * parameters.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.dw.core.utils.UriUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BTUriUtils extends UriUtils {

    // 只能用于链接中的参数，不能用于完整的 url
    public static String paramURIEncode(String url) {
        try {
            url = URLEncoder.encode(url, "utf-8");
            url = URLEncoder.encode(url, "UTF-8");
            return url;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reverses paramURIEncode by decoding twice: "a%2Bb" becomes "a+b", then "a b". Returns null
     * on a malformed escape.
     */
    public static String paramURIDecode(String url) {
        try {
            url = URLDecoder.decode(url,"utf-8");
            url = URLDecoder.decode(url,"UTF-8");
            return url;
        } catch (Exception e) {
        }
        return null;
    }

    @Nullable
    public static Map<String, String> parseParams(String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl)) {
            return null;
        }
        try {
            Map<String, String> params = new HashMap<>();
            Uri uri = Uri.parse(sourceUrl);
            Set<String> keys = uri.getQueryParameterNames();
            if (keys != null) {
                for (String key : keys) {
                    if (key == null) {
                        continue;
                    }
                    String value = uri.getQueryParameter(key);
                    if (value != null) {
                        params.put(key, value);
                    }
                }
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Size(2)
    public static int[] parseWidthAndHeight(String sourceUrl) {
        Map<String, String> params = parseParams(sourceUrl);
        int[] ret = null;
        if (params != null) {
            String width = params.get("qbbWidth");
            String height = params.get("qbbHeight");
            try {
                int w = Integer.valueOf(width);
                int h = Integer.valueOf(height);
                if (w != 0 && h != 0) {
                    ret = new int[2];
                    ret[0] = w;
                    ret[1] = h;
                }
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }

}

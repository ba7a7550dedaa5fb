/*
 * Classifies Uris and strings as local, resource or file by their scheme, and parses strings into
 * Uris. A string that starts with "/" or has no scheme counts as a file path and becomes a file
 * Uri.
 */
package com.dw.core.utils;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

/**
 * 本地路径和网络路径判断
 */
public class UriUtils {

    /**
     * "content" counts as local here and also as a resource in isResourceUri.
     */
    public static boolean isLocalUri(Uri uri) {
        return uri != null &&
                ("file".equals(uri.getScheme())
                        || "android.resource".equals(uri.getScheme())
                        || "content".equals(uri.getScheme())
                );
    }

    public static boolean isResourceUri(Uri uri) {
        return uri != null
                && ("android.resource".equals(uri.getScheme()) || "content".equals(uri.getScheme()));
    }

    public static boolean isFileUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        return isFileUri(uri.toString());
    }

    public static boolean isFileUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        // An absolute path is accepted before parsing, since it would have no scheme anyway.
        if (uriString.startsWith("/")) {
            return true;
        }
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return true;
        }

        return false;
    }

    @Nullable
    public static Uri parseUri(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        Uri uri;
        // "/sdcard/a.jpg" becomes a file Uri of that path. "dir/a.jpg" parses with no scheme and
        // takes the toFileUri branch too. A string with any scheme is returned as parsed.
        if (s.startsWith("/")) {
            uri = toFileUri(s);
        } else {
            uri = Uri.parse(s);
            if (uri.getScheme() == null) {
                uri = toFileUri(s);
            }
        }
        return uri;
    }

    public static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }
}

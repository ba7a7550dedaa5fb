package com.dw.core.utils;

import java.io.Closeable;

/**
 * 通用工具
 */
public class CommUtils {

    /**
     * Closes without reporting; null is ignored.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}

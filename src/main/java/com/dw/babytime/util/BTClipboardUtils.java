/*
 * Adds a clear operation to the core ClipboardUtils. It replaces the primary clip with a
 * plain-text clip whose label and text are both null, and returns false only for a null context.
 */
package com.dw.babytime.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dw.core.utils.ClipboardUtils;

public class BTClipboardUtils extends ClipboardUtils {

    public static boolean clear(@NonNull Context context) {
        if (context != null) {
            ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, null);
            cmb.setPrimaryClip(clipData);
            return true;
        }
        return false;
    }
}

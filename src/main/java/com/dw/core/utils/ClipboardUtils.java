package com.dw.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Clipboard utils
 */
public class ClipboardUtils {
    /**
     * Setting the content CharSequence clipboard
     */
    public static boolean setText(Context context, CharSequence text) {
        // A null CharSequence returns false before conversion to String.
        return null != text && setText(context, "DEFAULT_LABEL", text.toString());
    }

    /**
     * Setting the content String clipboard
     */
    public static boolean setText(Context context, String text) {
        return setText(context, "DEFAULT_LABEL", text);
    }

    /**
     * Setting the content String clipboard
     *
     * @param label User-visible label describing the clip content.
     */
    public static boolean setText(@NonNull final Context context,
                                  String label,
                                  @NonNull String text) {
        // Empty text is rejected, so this cannot be used to clear the clipboard; use clear()
        // instead.
        if (null == context || TextUtils.isEmpty(text)) {
            return false;
        }
        // The application context is used so that no Activity is held by the service lookup.
        ClipboardManager clipboard = (ClipboardManager)
                context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard) {
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
            return true;
        }
        return false;
    }

    /**
     * Get the clipboard text content
     */
    @Nullable
    public static CharSequence getText(@NonNull final Context context) {
        if (null == context) {
            return null;
        }
        ClipboardManager clipboard = (ClipboardManager)
                context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (null != clip && clip.getItemCount() > 0) {
                return clip.getItemAt(0).getText();
            }
        }
        return null;
    }

    /**
     * Get the clipboard text content
     *
     * @param label User-visible label describing the clip content
     */
    @Nullable
    public static CharSequence getText(@NonNull final Context context,
                                       String label) {
        // Unlike getText(Context), this does not check for a null context.
        ClipboardManager clipboard = (ClipboardManager)
                context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            // A clip with no label makes getLabel() return null; TextUtils.equals handles that.
            if (null != clip && TextUtils.equals(clip.getDescription().getLabel(), label)) {
                return clip.getItemAt(0).getText();
            }
        }
        return null;
    }

    /**
     * Set a raw Uri as the clipboard content
     *
     * @param context Must not be {@code null}.
     * @param uri     Must not be {@code null} or {@link Uri#EMPTY}.
     */
    public static boolean setRawUri(@NonNull final Context context
            , @NonNull Uri uri) {
        return setRawUri(context, "DEFAULT_LABEL", uri);
    }

    /**
     * Set a raw Uri as the clipboard content
     *
     * @param context Must not be {@code null}.
     * @param label   User-visible label describing the clip content
     * @param uri     Must not be {@code null} or {@link Uri#EMPTY}.
     */
    public static boolean setRawUri(@NonNull final Context context
            , String label, @NonNull Uri uri) {
        // Uri.EMPTY is rejected the same way as null.
        if (null == context || null == uri || uri.equals(Uri.EMPTY)) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager)
                context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard) {
            ClipData clip = ClipData.newRawUri(label, uri);
            clipboard.setPrimaryClip(clip);
            return true;
        }
        return false;
    }

    /**
     * Get the Uri from the clipboard content
     */
    @Nullable
    public static Uri getUri(@NonNull final Context context) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (null != clip && clip.getItemCount() > 0) {
                return clip.getItemAt(0).getUri();
            }
        }
        return null;
    }

    /**
     * Get the Uri from the clipboard content
     *
     * @param context Must not be {@code null}.
     * @param label   User-visible label describing the clip content
     */
    @Nullable
    public static Uri getUri(@NonNull final Context context
            , String label) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (null != clip && TextUtils.equals(clip.getDescription().getLabel(), label)) {
                return clip.getItemAt(0).getUri();
            }
        }
        return null;
    }

    /**
     * Clear the clipboard content
     *
     * @param context Must not be {@code null}.
     */
    public static boolean clear(@NonNull final Context context) {
        if (null == context) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager)
                context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard) {
            // Clearing writes an empty plain-text clip; the result is true even when no clipboard
            // service exists.
            ClipData clip = ClipData.newPlainText(null, null);
            clipboard.setPrimaryClip(clip);
        }
        return true;
    }
}

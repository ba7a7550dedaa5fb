/*
 * Shows toasts on the main thread while keeping only one on screen. Every overload first resolves
 * a resource id, a format string or both, then calls show(Context, CharSequence, int). That method
 * cancels the previously shown toast held in a static field before showing the new one. Calls made
 * off the main thread, or with a null context or empty text, are dropped without error.
 */
package com.dw.core.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast提示信息工具类
 */
public class ToastUtils {

    private ToastUtils() {
        // Throwing here stops instantiation even through reflection.
        throw new AssertionError();
    }

    // Toast
    private static Toast currentToast = null;

    public static void show(Context context, int id) {
        CharSequence text = context.getResources().getText(id);
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Java prefers non-varargs overloads, so show(ctx, id, 5) calls this duration method, not the
     * format overload with one argument.
     */
    public static void show(Context context, int id, int duration) {
        CharSequence text = context.getResources().getText(id);
        show(context, text, duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int id, Object... objects) {
        // getString returns plain text for String.format. Any styling that getText would keep in
        // the other id overloads is lost here.
        String text = String.format(context.getResources().getString(id), objects);
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String format, Object... objects) {
        String string = String.format(format, objects);
        show(context, string, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int id, int duration, Object... objects) {
        String text = String.format(context.getResources().getString(id), objects);
        show(context, text, duration);
    }

    public static void show(Context context, String format, int duration, Object... objects) {
        String string = String.format(format, objects);
        show(context, string, duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        // Calls from any thread other than the main looper's return silently; they are not posted
        // to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) return;

        if (context == null || TextUtils.isEmpty(text)) return;

        // Cancelling the previous toast lets rapid calls replace one another instead of queueing
        // up.
        if (currentToast != null) {
            currentToast.cancel();
        }
        // The toast is built on the application context, so the static currentToast holds no
        // reference to the caller's context.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.setDuration(duration);
        toast.setText(text);
        toast.show();
        currentToast = toast;
    }

}

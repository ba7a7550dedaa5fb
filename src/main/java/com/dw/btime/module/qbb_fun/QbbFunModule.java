/*
 * Keeps a weak reference to the application context for module code, and loads the module's two
 * native libraries when asked.
 */
package com.dw.btime.module.qbb_fun;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class QbbFunModule {
    private static WeakReference<Context> contextRef;

    public static void init(@NonNull Context context){
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public static void loadSo(){
        System.loadLibrary("vecommon");
        System.loadLibrary("veffwrapper");
    }

    @Nullable
    public static Context getContext(){
        // Yields null before init has run or after the referenced context has been collected.
        if(contextRef != null && contextRef.get() != null){
            return contextRef.get();
        }

        return null;
    }
}

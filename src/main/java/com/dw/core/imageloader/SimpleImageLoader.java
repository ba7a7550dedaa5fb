/*
 * Static entry point that must be initialised once with a Context before any with() call. init
 * keeps the application context, gets the shared LoadEngine with the given executors (which may be
 * null), and puts a .nomedia marker in the default file-cache folder. Each with() overload checks
 * initialisation and then hands the view, activity or fragment to the engine, which returns a
 * RequestManager. The thread-error callback is only stored here for others to read.
 */
package com.dw.core.imageloader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class SimpleImageLoader {

    private static OnThreadErrorCallBack threadErrorCallBack;
    private static Context appContext;
    private static LoadEngine loadEngine;

    public static Context getApplicationContext() {
        return appContext;
    }

    /**
     * initialize your ImageLoader with default thread pool,just call this method in your application
     */
    public static void init(@NonNull Context ctx) {
        init(ctx, null, null);
    }

    /**
     * initialize your ImageLoader with custom thread pool,just call this method in your application
     */
    public static void init(@NonNull Context ctx, @Nullable ExecutorService defaultCacheExecutor, @Nullable ExecutorService defaultDownloadExecutor) {

        // The application context is kept rather than the caller's, so the static field does not
        // hold an Activity alive.
        appContext = ctx.getApplicationContext();
        loadEngine = LoadEngine.getInstance(defaultCacheExecutor, defaultDownloadExecutor);

        File cacheDir = DefaultCacheInterceptor.getDefaultCacheDir(ctx);
        // A .nomedia file makes Android's media scanner skip the folder, so cached images do not
        // show up in galleries; if creating it fails, the error is only printed and init still
        // completes.
        File nomedia = new File(cacheDir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enable or disable logging output
     */
    public static void logger(boolean enable) {
        Logger.LOG_ENABLE = enable;
    }

    /**
     * add thread exception listener
     */
    public static void setOnThreadErrorCallBack(OnThreadErrorCallBack callback) {
        threadErrorCallBack = callback;
    }

    public static OnThreadErrorCallBack getThreadErrorCallBack() {
        return threadErrorCallBack;
    }

    public static RequestManager with(View view) {
        checkInitialized();
        return loadEngine.with(view);
    }

    public static RequestManager with(Activity activity) {
        checkInitialized();
        return loadEngine.with(activity);
    }

    public static RequestManager with(Fragment fragment) {
        checkInitialized();
        return loadEngine.with(fragment);
    }

    /**
     * A separate overload is needed because the support-library Fragment is a different type from
     * android.app.Fragment.
     */
    public static RequestManager with(final android.support.v4.app.Fragment fragment) {
        checkInitialized();
        return loadEngine.with(fragment);
    }

    /**
     * clear imageloader's file cache
     */
    public static void clearFileCache() {
        // Uses the context stored by init, so it should only be called after init has run.
        FileUtils.deleteFileOrFolder(DefaultCacheInterceptor.getDefaultCacheDir(appContext));
    }

    private static void checkInitialized() {
        // Any with() call made before init throws this RuntimeException.
        if (loadEngine == null) {
            throw new RuntimeException("please call SimpleImageLoader.init() first in onCreate() of Application");
        }
    }

}

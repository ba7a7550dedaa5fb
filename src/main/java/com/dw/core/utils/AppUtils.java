/*
 * Wraps PackageManager and ActivityManager calls to check whether a package is installed, read an
 * app's label, launch a package, tell whether this app is in front, and hand an APK file to the
 * system installer. Each method is static and keeps no state, takes the caller's Context, and
 * turns lookup failures into false, an empty string or a printed stack trace instead of throwing.
 */
package com.dw.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class AppUtils {
    /**
     * 检查是否安装
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // A null or empty name returns false before the package manager is asked.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            //检查是否安装
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Flags 0 ask for no extra package details; a missing package arrives as
            // NameNotFoundException, caught below.
            return packageinfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The argument is looked up as a package name, so a process name only works when it equals its
     * package; an unknown name gives the empty string.
     */
    public static String getAppName(Context context, String processName) {
        String appName = "";
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(processName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return appName;
        }
        // When the lookup fails, the empty name is returned before the label call;
        // the cast assumes the label is a String.
        appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return appName;

    }

    /**
     * 启动一个app
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // True means startActivity returned without throwing; any exception from building or
            // starting the intent gives false.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检测app是否存活
     */
    public static boolean isAppResume(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // API 14 and later judge by process importance; older versions check only whether the
        // topmost running task belongs to this package.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            try {
                List<ActivityManager.RunningAppProcessInfo> list =
                        activityManager.getRunningAppProcesses();
                boolean hasState = false;
                // the last process with this package name decides the result
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info != null) {
                        if (info.processName.equals(context.getPackageName())) {
                            // Only a process named exactly as the package counts; FOREGROUND or
                            // VISIBLE importance sets true, and any other importance sets it back
                            // to false.
                            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                    || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                                hasState = true;
                            } else {
                                hasState = false;
                            }
                        }
                    }
                }
                return hasState;
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                // Up to 100 tasks are requested, but only the first entry, the most recent task,
                // is examined.
                List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(100);
                ActivityManager.RunningTaskInfo runningTaskInfo = null;
                if (rti != null && rti.size() > 0) {
                    runningTaskInfo = rti.get(0);
                    if (runningTaskInfo != null) {
                        String pkgName = runningTaskInfo.topActivity.getPackageName();
                        if (pkgName.equals(context.getPackageName())) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static void installApk(Context ctx, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start from a non-Activity context such as an application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(ctx, "com.dw.babytime.fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(apk);
            }
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

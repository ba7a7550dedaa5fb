/*
 * Package-manager and activity-manager helpers. They test whether a package is installed, read an
 * app's label and launch an app. They also check whether this app's process is foreground or
 * visible, and hand an APK file to the system installer. Most methods catch their own failures and
 * report them as false, null or a printed stack trace instead of throwing.
 */
package com.dw.babytime.util;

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

public class BTAppUtils {
    public static boolean checkApkExist(Context context, String pkg) {//检测是否安装应用
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for the bare PackageInfo; NameNotFoundException leaves packageInfo
            // null, which turns into false.
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 取得软件名字
     *
     * @param context
     * @param pkg
     * @return
     */
    public static String getAppName(Context context, String pkg) {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = context.getPackageManager();
            applicationInfo = pm.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        String name = (String) pm.getApplicationLabel(applicationInfo);
        return name;
    }

    public static boolean launchApp(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Any exception from resolving or starting the launch intent is reported as false
            // rather than thrown.
            Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppResume(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // FOREGROUND or VISIBLE importance counts as resumed. With no matching process the
            // result stays false, and a null process list throws into the catch, which also
            // returns false.
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // 以最后一个匹配的进程为准
            boolean resumed = false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess != null && appProcess.processName.equals(context.getPackageName())) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        resumed = true;
                    } else {
                        resumed = false;
                    }
                }
            }
            return resumed;
        } catch (Exception e) {
            return false;
        }
    }

    public static void installApk(Context mContext, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.dw.babytime.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }
}

/*
 * Checks whether the app-ops service lets this app use one or more runtime permissions; with
 * several, every one has to pass.
 */
package com.dw.babytime.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;
import android.text.TextUtils;

public class AppOpsTool {

    public static boolean checkAppOpsPermission(@NonNull Context context, String permission) {
        // App ops are checked only from API 19. Below that every permission counts as granted,
        // even with a null context.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }

        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // If the permission has no matching op, permissionToOp may return null, and then
        // there is no op to check.
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching op has nothing to block it, so it counts as granted.
        if (op == null) {
            return true;
        }
        int result = appOpsManager.checkOpNoThrow(op, android.os.Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED passes; ignored, errored or default modes all return false.
        return result == AppOpsManagerCompat.MODE_ALLOWED;
    }

    public static boolean checkAppOpsPermissions(@NonNull Context context, @NonNull String... permissions) {
        // A null array fails and an empty one passes because the loop never runs. The first
        // failing permission ends the check.
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (!AppOpsTool.checkAppOpsPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }
}

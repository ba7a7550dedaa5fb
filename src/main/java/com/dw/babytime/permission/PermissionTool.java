package com.dw.babytime.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dw.babytime.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionTool {
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsAllGranted(int requestCode, List<String> perms);

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms,
                                 boolean hasPermanentlyDenied);
    }

    /**
     * Returns only the denied entries, each tagged with its refuse type. Returns null instead of
     * an empty list when nothing is denied. Entries that pass are reset to REFUSE_DEFAULT, so this
     * call mutates every element of the input.
     */
    @Nullable
    public static List<PermissionObj> checkPermissions(@NonNull Context context, @NonNull List<PermissionObj> permissions) {
        // Below API 23 permissions are granted at install time. The null here means "nothing
        // denied", the same as the all-granted case further down.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i("PermissionTool", "hasPermissions: API version < M, returning true by default");
            return null; // 默认都没有问题
        }
        if (permissions == null) {
            return null;
        }

        List<PermissionObj> deniedPermissions = new ArrayList<>();
        for (PermissionObj p : permissions) {
            // A permission can be granted at the runtime layer yet still be blocked by
            // AppOpsManager, so both layers are checked for each entry.
            boolean deniedByNewPermission = false, deniedByAppOps = false;
            //判断 新权限 申请情况
            if (ContextCompat.checkSelfPermission(context, p.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                deniedByNewPermission = true;
            }
            //判断 老权限 （AppOpsManager） 授权情况
            if (!AppOpsTool.checkAppOpsPermission(context, p.getPermission())) {
                deniedByAppOps = true;
            }
            //根据 新权限 、老权限 授权情况设置对应 拒绝类型
            if (deniedByNewPermission || deniedByAppOps) {
                // Both layers denied gives REFUSE_TYPE_BOTH, only the runtime check gives
                // REFUSE_TYPE_NEW_PERMISSION, and only AppOps gives REFUSE_TYPE_APPOPS.
                // requestPermissions depends on this split to choose between the system prompt and
                // the settings dialog.
                if (deniedByNewPermission && deniedByAppOps) {
                    p.setRefuseType(PermissionObj.REFUSE_TYPE_BOTH);
                } else if (deniedByNewPermission) {
                    p.setRefuseType(PermissionObj.REFUSE_TYPE_NEW_PERMISSION);
                } else {
                    p.setRefuseType(PermissionObj.REFUSE_TYPE_APPOPS);
                }
                deniedPermissions.add(p);
            } else {
                p.setRefuseType(PermissionObj.REFUSE_DEFAULT);
            }
        }
        if (deniedPermissions.size() == 0) {
            return null;
        }
        return deniedPermissions;
    }

    /**
     * Check for a single permission.
     *
     * @param context    Context.
     * @param permission The permission to check.
     * @return {@code true} if it has permission, {@code false} if it does not.
     */
    public static boolean checkPermission(@NonNull Context context,
                                          @NonNull String permission) {
        // Short-circuit order keeps pre-M devices and a null name from reaching either check.
        // Otherwise both the runtime grant and AppOps must pass.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || permission == null
                || (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED && AppOpsTool.checkAppOpsPermission(context, permission));
    }

    /**
     * Check that all given permissions have been granted.
     *
     * @param context     Context.
     * @param permissions One or more permissions.
     * @return {@code true} if all permissions are granted, {@code false} if at least one is denied
     */
    public static boolean checkPermissions(@NonNull Context context,
                                           @NonNull String... permissions) {
        // Pre-M devices, a null array and an empty array all fall through to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String perm : permissions) {
                if (!checkPermission(context, perm) || !AppOpsTool.checkAppOpsPermission(context, perm)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Check whether a rationale should be shown for the given permission.
     *
     * @param activity   Activity.
     * @param permission The permission to check.
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity,
                                                               @NonNull String permission) {
        // Before API 23 there is no runtime rationale, so the answer is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permission != null) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }

    /**
     * Check whether a rationale should be shown for any of the given permissions.
     *
     * @param activity    Activity.
     * @param permissions One or more permissions.
     */
    public static boolean shouldShowRequestPermissionRationales(@NonNull Activity activity,
                                                                @NonNull String... permissions) {
        // Stops at the first permission that wants a rationale. An empty or null array yields
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String perm : permissions) {
                if (shouldShowRequestPermissionRationale(activity, perm)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Request permissions. Shows the rationale dialog if an AppOps permission was refused.
     *
     * @param activity    Activity.
     * @param requestCode Request code to track this request.
     * @param permissions A list of permissions to request.
     * @return 0 if all are granted, -1 if the rationale dialog was shown, 1 if the request was made
     */
    public static int requestPermissions(@NonNull Activity activity, int requestCode, @NonNull List<PermissionObj> permissions) {
        List<PermissionObj> checkPermissions = checkPermissions(activity, permissions);
        // A null result means nothing is denied, which also covers pre-M devices and a null list.
        // The granted callback fires synchronously, and no system dialog appears.
        if (checkPermissions == null) {//都有权限
            dispatchAllGranted(activity, requestCode, permissions);
            return 0;
        }
        for (PermissionObj p : checkPermissions) {
            // A pure AppOps refusal cannot be changed by the runtime prompt, so the user is sent
            // to settings instead. One such entry is enough to show the dialog for the whole
            // denied list and skip the system request.
            if (p.getRefuseType() == PermissionObj.REFUSE_TYPE_APPOPS) {//老权限(AppOpsManager)被拒绝，弹出设置框，让用户设置
                showRationalesDialog(activity, requestCode, checkPermissions, true);
                return -1;
            }
        }
        // Use the support library to make the request.
        ActivityCompat.requestPermissions(activity, PermissionObj.getPermissions(permissions), requestCode);
        return 1;
    }

    /**
     * Skips the pre-check and the AppOps dialog. The system prompt is shown even if everything is
     * already granted.
     */
    public static void directRequestPermissions(@NonNull Activity activity, int requestCode, @NonNull List<PermissionObj> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ActivityCompat.requestPermissions(activity, PermissionObj.getPermissions(permissions), requestCode);
    }


    /**
     * Uses the app's default message and button strings. A null list shows nothing.
     */
    public static void showRationalesDialog(@NonNull Activity activity, int requestCode, @NonNull List<PermissionObj> permissions, boolean cancelable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (permissions == null) {
            return;
        }
        new PermissionRationaleDialog(activity, requestCode, permissions, R.string.please_allow_permission, R.string.str_to_set, R.string.cancel, cancelable).showDialog();
    }

    /**
     * Display a dialog explaining why certain permissions now must be granted,
     * using custom text.
     *
     * @param activity    Activity
     * @param requestCode Request code for this dialog
     * @param permissions The permissions the dialog is about
     * @param r_msg       Message text
     * @param r_posBtn    Positive button text
     * @param r_negBtn    Negative button text
     * @param cancelable  Whether the dialog can be cancelled
     */
    public static void showRationalesDialog(@NonNull Activity activity, int requestCode, @NonNull List<PermissionObj> permissions, @StringRes int r_msg, @StringRes int r_posBtn, @StringRes int r_negBtn, boolean cancelable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        new PermissionRationaleDialog(activity, requestCode, permissions, r_msg, r_posBtn, r_negBtn, cancelable).showDialog();
    }


    /**
     * grantResults is read by the same index as permissions, so both arrays must be the same
     * length.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        // Make a collection of granted and denied permissions from the request.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        if (callbacks != null) {
            // Report granted permissions, if any.
            if (!granted.isEmpty() && denied.isEmpty()) {
                callbacks.onPermissionsAllGranted(requestCode, granted);
            }
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }

            // Report denied permissions, if any.
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied,false);
            }
        }
    }

    /**
     * Only callers that implement PermissionCallbacks are notified; any other object is ignored.
     */
    private static void dispatchAllGranted(Object object, int requestCode, List<PermissionObj> permissions) {
        if (object instanceof PermissionCallbacks) {
            String[] permissions1 = PermissionObj.getPermissions(permissions);
            // A null array from getPermissions is passed on as a null list, not an empty one.
            if (permissions1 == null) {
                ((PermissionCallbacks) object).onPermissionsAllGranted(requestCode, null);
            } else {
                ((PermissionCallbacks) object).onPermissionsAllGranted(requestCode, Arrays.asList(permissions1));
            }
        }
    }
}

/*
 * Shows a non-cancelable rationale dialog for a group of permissions and routes its two buttons.
 * The constructor builds the message from deduplicated permission labels and descriptions and
 * creates the dialog once; showDialog and dismissDialog then toggle it while the activity is
 * alive. The right button either opens the app's system settings page or requests the permissions
 * again, both under the same request code. The left button reports the permissions as denied when
 * the activity implements PermissionTool.PermissionCallbacks.
 */
package com.dw.babytime.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dw.babytime.R;

import java.util.Arrays;
import java.util.List;

public class PermissionRationaleDialog {
    /**
     * Passed back unchanged with the settings result, the direct request and the denial callback,
     * so the activity can match all three to this dialog.
     */
    private int requestCode = 0;
    private Activity activity;
    private Dialog dialog;
    private List<PermissionObj> permissions;
    /**
     * Decides what the right button does: true opens the system app details page, false requests
     * the permissions directly.
     */
    private boolean goToSettings = false;

    public PermissionRationaleDialog(@NonNull Activity activity, int requestCode,
                                     @NonNull List<PermissionObj> permissionObjs,
                                     @StringRes int dialogTitleId,
                                     @StringRes int rightBtnTextId,
                                     @StringRes int leftBtnTextId,
                                     boolean goToSettings) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissionObjs;
        this.goToSettings = goToSettings;
        // Joins group labels with the separator. For CAMERA, READ_CONTACTS, WRITE_CONTACTS it
        // writes the camera label, then the contact label; the third maps to the contact label
        // already present and is skipped.
        StringBuilder permissionsSb = new StringBuilder();
        for (PermissionObj permissionObj : permissionObjs) {
            String permissionStr = PermissionObj.getPermissionStr(activity, permissionObj.getPermission());
            // The duplicate test is a substring search in the text built so far, so a label
            // contained in an earlier one is also skipped.
            if (permissionsSb.indexOf(permissionStr) < 0) {
                // indexOf compares with equals, which PermissionObj does not override, so this
                // finds the first position of this same object. Only the last entry omits the
                // separator.
                if (permissionObjs.indexOf(permissionObj) == permissionObjs.size() - 1) {
                    permissionsSb.append(permissionStr);
                } else {
                    permissionsSb.append(permissionStr);
                    permissionsSb.append("、");
                }
            }
        }
        // When the final entries were skipped as duplicates, the text ends with a separator, which
        // is removed here; in the example above, the one after the contact label goes.
        if (permissionsSb.lastIndexOf("、") == permissionsSb.length() - 1) {
            permissionsSb.deleteCharAt(permissionsSb.length() - 1);
        }
        String prefetStr = activity.getString(R.string.permission_prefix, permissionsSb.toString());

        // Descriptions are joined the same way: deduplicated by substring search, with the
        // trailing separator trimmed.
        StringBuilder permissionDescBuilder = new StringBuilder();
        for (PermissionObj permissionObj : permissionObjs) {
            String permissionDescStr = permissionObj.getPermissionDescription();
            if (permissionDescBuilder.indexOf(permissionDescStr) < 0) {
                if (permissionObjs.indexOf(permissionObj) == permissionObjs.size() - 1) {
                    permissionDescBuilder.append(permissionDescStr);
                } else {
                    permissionDescBuilder.append(permissionDescStr);
                    permissionDescBuilder.append("、");
                }
            }
        }
        if (permissionDescBuilder.lastIndexOf("、") == permissionDescBuilder.length() - 1) {
            permissionDescBuilder.deleteCharAt(permissionDescBuilder.length() - 1);
        }

        // The message is permission_pre_suf filled with the prefix text and with the
        // permission_suffix text holding the joined descriptions.
        String messageStr = activity.getString(R.string.permission_pre_suf, prefetStr, activity.getString(R.string.permission_suffix, permissionDescBuilder.toString()));
        // Built once and not cancelable, so back presses and outside touches leave it open and
        // only the two buttons close it.
        dialog = buildRationaleDialog(activity, activity.getString(dialogTitleId),messageStr,
                R.layout.bt_custom_hdialog, false, activity.getString(rightBtnTextId), activity.getString(leftBtnTextId),
                new OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Dismissed before either action so it is already gone when the next
                        // screen or request starts.
                        dismissDialog();

                        if (PermissionRationaleDialog.this.goToSettings) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The URI names this app's package, so settings opens on its own
                            // details page, and the result comes back to onActivityResult with
                            // requestCode.
                            Uri uri = Uri.fromParts("package", PermissionRationaleDialog.this.activity.getPackageName(), null);
                            intent.setData(uri);
                            PermissionRationaleDialog.this.activity.startActivityForResult(intent, PermissionRationaleDialog.this.requestCode);
                        } else {
                            PermissionTool.directRequestPermissions(PermissionRationaleDialog.this.activity, PermissionRationaleDialog.this.requestCode, PermissionRationaleDialog.this.permissions);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        dismissDialog();

                        // Without the callback interface there is nobody to notify, so the denial
                        // is dropped after the dialog closes.
                        if (PermissionRationaleDialog.this.activity == null || !(PermissionRationaleDialog.this.activity instanceof PermissionTool.PermissionCallbacks)) {
                            return;
                        }
                        try {
                            // A null array from a null or empty list is passed on as a null list;
                            // otherwise the names are wrapped in a fixed-size list. Any exception
                            // from the callback is caught and printed so the click does not crash.
                            String[] permissions = PermissionObj.getPermissions(PermissionRationaleDialog.this.permissions);
                            if (permissions == null) {
                                ((PermissionTool.PermissionCallbacks) PermissionRationaleDialog.this.activity).onPermissionsDenied(
                                        PermissionRationaleDialog.this.requestCode,
                                        null,
                                        true);
                            } else {
                                ((PermissionTool.PermissionCallbacks) PermissionRationaleDialog.this.activity).onPermissionsDenied(
                                        PermissionRationaleDialog.this.requestCode,
                                        Arrays.asList(permissions),
                                        true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Does nothing while the activity is finishing, when no dialog was built, or when it is
     * already showing.
     */
    void showDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * While the activity is finishing, nothing is dismissed here.
     */
    void dismissDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private Dialog buildRationaleDialog(Context cxt, String title, String message, int contentLayoutId, boolean cancelable,
                                        String rightBtn, String leftBtn, final OnDlgClickListener listener) {
        // Inflated without a parent; createDialog sets the window's size.
        final View v = LayoutInflater.from(cxt).inflate(contentLayoutId, null);
        TextView titleTv, messageTv, rightBtnTv, leftBtnTv;
        titleTv = (TextView) v.findViewById(R.id.title_tv);
        messageTv = (TextView) v.findViewById(R.id.msg_tv);
        rightBtnTv = (TextView) v.findViewById(R.id.confirm_tv);
        leftBtnTv = (TextView) v.findViewById(R.id.cancel_tv);
        // An empty title or message keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
        // A button with empty text is hidden, so its action cannot be triggered.
        if (!TextUtils.isEmpty(rightBtn)) {
            rightBtnTv.setText(rightBtn);
            rightBtnTv.setVisibility(View.VISIBLE);
        } else {
            rightBtnTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(leftBtn)) {
            leftBtnTv.setText(leftBtn);
            leftBtnTv.setVisibility(View.VISIBLE);
        } else {
            leftBtnTv.setVisibility(View.GONE);
        }
        // Passing false for full height makes the dialog wrap its content.
        final Dialog dialog = createDialog(cxt, cancelable, v, false);
        // Null only when no view was given, and then no listeners are attached.
        if (dialog == null) {
            return null;
        }
        // The right button runs the positive action and the left the negative; a null listener
        // makes both do nothing.
        rightBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        leftBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });

        return dialog;
    }

    private Dialog createDialog(Context context, boolean cancelable, View view, boolean needDialogFullHeight) {
        if (view == null) {
            return null;
        }

        Dialog dialog = new Dialog(context, R.style.bt_custom_dialog);
        // One flag governs both back-press cancel and outside-touch cancel.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // dialog is 75% of the screen width
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        if (window != null) {
            // Width is 75% of the screen width, so 1080 px gives 810. Height is 75% of the screen
            // height only when full height is asked (1920 gives 1440); otherwise it wraps the
            // content.
            int width = (int) (displayMetrics.widthPixels * 0.75f);
            int height = displayMetrics.heightPixels;
            int viewHeight;
            if (needDialogFullHeight) {
                viewHeight = (int) (height * 0.75f);
            } else {
                viewHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, viewHeight);
            // requestFeature has to come before setContentView, because Android rejects feature
            // requests once content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Masking off the alpha byte of white leaves alpha 0, so the window background is
            // fully transparent.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE & 0xffffff));
            window.setContentView(view, layoutParams);
        }
        return dialog;
    }

    /**
     * Callback for the two buttons built in buildRationaleDialog: positive for the right button,
     * negative for the left.
     */
    public interface OnDlgClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }
}

package com.dw.babytime.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dw.babytime.R;
import com.dw.babytime.btmore.PersonInfo;
import com.dw.babytime.btmore.PersonInfoInput;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.BabyData;

import java.io.File;

/**
 * Shared UI helpers: toasts for tips and request errors, the common prompts (delete, fix name,
 * offline, upgrade) and a few shared formats.
 */
public class CommonUI {

    /** Request code for the name input opened by showFixNameErrorDlg. */
    private static final int REQUEST_CODE_FIX_NAME = 149;

    /**
     * Bound to the main looper so tips can be requested from any thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Toast sFastToast;

    // ---- tips ----

    public static void showTipInfo(Context context, int resId) {
        showTipInfo(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showTipInfo(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        // The text is resolved on the caller's thread; only the toast itself moves to the main
        // thread.
        showToast(context, context.getString(resId), duration, false);
    }

    public static void showTipInfo(Context context, String text) {
        showTipInfo(context, text, Toast.LENGTH_SHORT);
    }

    public static void showTipInfo(Context context, String text, int duration) {
        showToast(context, text, duration, false);
    }

    /**
     * A short tip that replaces the one shown by the previous call.
     */
    public static void showFastTipInfo(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT, true);
    }

    public static void showCustomThemeMessage(Context context, int resId, int duration) {
        showTipInfo(context, resId, duration);
    }

    /**
     * Tip for a failed request: no network, a network failure, or another error code.
     */
    public static void showError(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        int resId;
        // Availability is checked before the code, so with no connection the no-network tip shows
        // whatever errorCode says.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            resId = R.string.err_network_unvaliable;
        } else if (BTNetWorkUtils.isNetworkError(errorCode)) {
            resId = R.string.err_network;
        } else {
            resId = R.string.err_server_exception;
        }
        showTipInfo(context, resId);
    }

    /**
     * Tip with the error text from the reply; an empty text falls back to the generic error.
     */
    public static void showError(Context context, String error) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(error)) {
            showTipInfo(context, R.string.err_server_exception);
        } else {
            showTipInfo(context, error);
        }
    }

    public static void showOffLinePrompt(Context context) {
        showTipInfo(context, R.string.str_net_not_avaliable);
    }

    private static void showToast(final Context context, final String text, final int duration, final boolean fast) {
        // A null context or empty text shows nothing, on any thread.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Toast needs a Looper thread, so a call from any other thread reposts itself to the main
        // looper. sFastToast is therefore only read and written on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text, duration, fast);
                }
            });
            return;
        }
        // The application context keeps the queued toast from holding an Activity that may finish
        // before the toast hides. It falls back to the given context when that is null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Any duration other than LENGTH_LONG, including a millisecond value, becomes
        // LENGTH_SHORT.
        Toast toast = Toast.makeText(appContext, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Only fast tips are tracked. Cancelling the previous one makes quick repeats show the
        // newest text at once instead of queueing behind it. Plain tips never cancel one and are
        // never cancelled here.
        if (fast) {
            if (sFastToast != null) {
                sFastToast.cancel();
            }
            sFastToast = toast;
        }
        toast.show();
    }

    // ---- prompts ----

    /**
     * Text asking to confirm a delete: type 1 for a photo, 2 for a video, anything else for the
     * whole record.
     */
    public static String getDeleteActPrompt(Context context, long bid, long actId, int type) {
        if (context == null) {
            return null;
        }
        int resId;
        if (type == 1) {
            resId = R.string.str_delete_act_prompt_photo;
        } else if (type == 2) {
            resId = R.string.str_delete_act_prompt_video;
        } else {
            resId = R.string.str_delete_act_prompt_record;
        }
        return context.getString(resId);
    }

    public static String getDeleteActPrompt(Context context, BabyData baby, long actId, int type) {
        // A missing baby or a baby without a bid passes 0.
        long bid = (baby != null && baby.getBID() != null) ? baby.getBID() : 0L;
        return getDeleteActPrompt(context, bid, actId, type);
    }

    /**
     * Asks a user without a name to set one; OK opens the name input, which returns to the
     * caller's onActivityResult (REQUEST_CODE_FIX_NAME) with "from_community_fix_action" = action.
     */
    public static void showFixNameErrorDlg(final Context context, final int action, final long id) {
        // The name input is started for a result, which needs an Activity; any other context shows
        // no dialog.
        if (!(context instanceof Activity)) {
            return;
        }
        BTDialogV2.showCommonDialog(context, context.getString(R.string.str_prompt),
                context.getString(R.string.str_fix_name_prompt), R.layout.bt_custom_hdialog, true,
                context.getString(R.string.str_ok), context.getString(R.string.str_cancel),
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(context, PersonInfoInput.class);
                        intent.putExtra("edit_person_info_type", PersonInfo.EDIT_NAME);
                        intent.putExtra("from_community_fix_name", true);
                        intent.putExtra("from_community_fix_action", action);
                        intent.putExtra("id", id);
                        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FIX_NAME);
                    }

                    // Cancel only closes the dialog.
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Shows the upgrade dialog through a new UpgradeHelper and returns it, so the caller can
     * reuse and release it.
     */
    public static UpgradeHelper showDownloadAPKDlg(Context context, String url, String des, String title,
                                                   String btnText, String md5, String tag,
                                                   String extraA, String extraB, boolean closable) {
        UpgradeHelper helper = new UpgradeHelper();
        return helper.showUpgradeDialog(context, url, des, title, btnText, md5, tag, extraA, extraB, closable);
    }

    // ---- formats ----

    /**
     * The date pattern used for dates shown to the user.
     */
    public static String getDataFormat(Context context) {
        return context.getString(R.string.data_format_1);
    }

    /**
     * Full path for a new camera video in the app's video folder.
     */
    public static String getVideoFileNameForCameraCapture() {
        File dir = new File(FileConfig.VIDEO_DIR);
        // Creates the folder on first use so the capture has somewhere to write.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from Utils.createCaptureVideoName for the current time, with ".mp4"
        // added.
        return new File(dir, Utils.createCaptureVideoName(System.currentTimeMillis()) + ".mp4").getAbsolutePath();
    }
}

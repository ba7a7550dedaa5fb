/*
 * Builds an upgrade prompt on a plain Android Dialog that holds a title, a message, an action
 * button, a close icon and a progress row. The constructor inflates and wires every view once, so
 * the other methods only change text and visibility on views that already exist. Clicks go to an
 * OnUpgradeDialogListener. That listener is read at click time, so it can be set after
 * construction. The upgrade button only notifies the listener, while the close icon dismisses the
 * dialog first and then notifies it. reset() puts the button, the texts and the progress back to
 * their starting values so one instance can be reused.
 */
package com.dw.babytime.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.core.utils.ScreenUtils;

public class BTUpgradeDialog {

    /**
     * Value in dp, converted to pixels in setupDialog before it is compared with the screen.
     */
    public final static int DIALOG_WIDTH = 280; // 弹窗宽度(dp)
    /**
     * Fraction of the screen width in pixels that caps the dialog width.
     */
    public final static float SCREEN_WIDTH_RATIO = 0.8F; // 当弹窗宽度大于屏幕宽度的0.8时，取0.8值

    private Dialog dialog;
    private TextView remindText;
    private TextView contentText;
    private TextView upgradeButton;
    private ImageView closeButton;       // upgrade 带关闭按钮
    private LinearLayout progressContainer;
    private ProgressBar progressBar;     // 进度条
    private TextView progressText;       // 进度数值
    private OnUpgradeDialogListener listener;

    public BTUpgradeDialog(@NonNull Context context) {
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        // For example, 280 dp at density 3.5 is 980 px, while a 900 px screen gives 720 px, so the
        // dialog is 720 px wide. On a wide screen the 280 dp value wins.
        int dialogWidth = ScreenUtils.dp2px(context, (float) DIALOG_WIDTH);
        int screenWidth = (int)(ScreenUtils.getScreenWidth(context) * SCREEN_WIDTH_RATIO);
        dialogWidth = Math.min(dialogWidth, screenWidth);

        dialog = new Dialog(context, R.style.bt_dialog);
        // Touches outside the dialog do not close it. The back key is not changed by this line.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.upgrade_dialog, null);

        remindText = (TextView) view.findViewById(R.id.tv_upgrade_remind);
        contentText = (TextView) view.findViewById(R.id.tv_upgrade_content);

        upgradeButton = (TextView) view.findViewById(R.id.tv_upgrade_now);
        progressContainer = (LinearLayout) view.findViewById(R.id.ll_upgrade_progress_container);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_upgrade_progress_bar);
        progressText = (TextView) view.findViewById(R.id.tv_upgrade_progress_text);

        // The click does not dismiss the dialog or change its state. Starting the download and
        // driving showProgress are left to the listener's owner.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUpgradeStartClick();
                }
            }
        });

        closeButton = (ImageView)view.findViewById(R.id.iv_upgrade_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens even with no listener set, and always before onPressCancel is
                // called.
                dismiss();
                if (listener != null) {
                    listener.onPressCancel();
                }
            }
        });

        // The width is the capped pixel value computed above, and the height wraps the inflated
        // layout.
        dialog.setContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * When showProgress is false, progressValue is ignored and the row is only made INVISIBLE,
     * which keeps its layout space. When it is true, a value outside 0..100 throws a
     * RuntimeException after the row has already been made visible. For example, 45 sets the bar
     * to 45 and formats 45 into the progress string.
     */
    public void showProgress(boolean showProgress, int progressValue) {
        if (showProgress) {
            // 显示进度条
            if (progressContainer.getVisibility() != View.VISIBLE) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            if (progressValue >= 0 && progressValue <= 100) {
                progressBar.setProgress(progressValue);
                progressText.setText(String.format(progressText.getResources().getString(R.string.str_settings_upgrade_progress), progressValue));
            } else {
                throw new RuntimeException("进度值不符合标准");
            }
        } else {
            // 隐藏进度条
            if (progressContainer.getVisibility() != View.INVISIBLE) {
                progressContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void showUpgradeBtn(boolean show) {
        // INVISIBLE keeps the button's space, so the layout does not shift when the button is
        // hidden.
        upgradeButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    // 是不是显示关闭
    public void showClose(boolean show) {
        if (null == closeButton) {
            return;
        }
        if (show) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // Unlike the upgrade button, the close icon is set to GONE, so its space collapses.
            closeButton.setVisibility(View.GONE);
        }
    }

    // 重置弹窗状态
    public void reset() {
        // The close icon's visibility and the listener are left as they are.
        upgradeButton.setVisibility(View.VISIBLE);
        upgradeButton.setText(R.string.str_settings_upgrade_now);
        remindText.setText(R.string.str_settings_new_version_available);
        contentText.setText("");
        progressContainer.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        // Uses the same format string as showProgress, with 0.
        progressText.setText(String.format(progressText.getResources().getString(R.string.str_settings_upgrade_progress), 0));
    }

    public void setOnUpgradeDialogListener(OnUpgradeDialogListener listener) {
        this.listener = listener;
    }

    // 设置点击按钮的文字
    public void setBtnStr(String str) {
        // Null or empty text is ignored and the previous label stays. Use reset to restore the
        // default label.
        if (!TextUtils.isEmpty(str) && upgradeButton != null)
            upgradeButton.setText(str);
    }

    // 设置标题的文字
    public void setTitle(String str) {
        // Null or empty text is ignored, the same as in setBtnStr.
        if (!TextUtils.isEmpty(str) && remindText != null)
            remindText.setText(str);
    }

    /**
     * Callbacks for the two buttons. They run on the thread that delivers the click.
     */
    public interface OnUpgradeDialogListener {
        void onUpgradeStartClick();
        void onPressCancel();
    }
}

/*
 * Wraps an Android Dialog around an inflated layout with a title text and a spinning image, and
 * offers show, hide and title-update calls. Every constructor calls initDialog first, which loads
 * the spin animation, inflates the layout and sets it as the window content; all later methods use
 * the fields it fills. Show methods start the spin before showing, and hide methods clear it
 * before dismissing. Platform cancellation is passed to the registered OnBTCancelListener only in
 * the two constructors that take isCancelable; the one-argument constructor installs no cancel
 * hook.
 */
package com.dw.btime.module.uiframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.module.uiframe.R;

public class BTWaittingDialog {
    private Dialog dialog;
    /**
     * Loaded once in initDialog and reused on every show; it stays null if loading threw.
     */
    private Animation spinAnimation;
    private TextView titleView;
    private ImageView progressView;

    /**
     * Read only when a cancel happens, so it can be set before or after the dialog is shown.
     */
    private OnBTCancelListener cancelListener;

    public interface OnBTCancelListener{
        void onCancel();
    }

    public BTWaittingDialog(Context context) {
        initDialog(context);
    }

    public BTWaittingDialog(Context context, boolean isCancelable) {
        initDialog(context);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        // Looks up cancelListener at cancel time, so a listener set later still gets the call; a
        // null field makes the cancel do nothing extra.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(cancelListener != null){
                    cancelListener.onCancel();
                }
            }
        });
    }

    public BTWaittingDialog(Context context, boolean isCancelable, String title) {
        initDialog(context);
        titleView.setText(title);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(cancelListener != null){
                    cancelListener.onCancel();
                }
            }
        });
    }

    /**
     * 设置能否触摸外面区域dialog消失
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if(dialog != null){
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    public void setOnBTCancelListener(OnBTCancelListener listener){
        this.cancelListener = listener;
    }

    private void initDialog(Context context) {
        try {
            // Set up the animation played on the progress image.
            spinAnimation = AnimationUtils.loadAnimation(context, R.anim.bt_waitting_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.bt_custom_waitting_dialog, null);
        titleView = (TextView)view.findViewById(R.id.title_tv);
        progressView = (ImageView)view.findViewById(R.id.progress);
        // The content goes onto the window with WRAP_CONTENT, so the dialog sizes to the layout;
        // if the window is null, no content is set.
        dialog = new Dialog(context, R.style.bt_waitting_dialog);
        Window window = dialog.getWindow();
        if(window != null){
            window.setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 判断正在显示
     *
     * @return true:显示 false:隐藏
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 更新文案
     */
    public void updateTitle(String text){
        if(titleView == null){
            return;
        }

        // Null or empty text keeps the current title, unlike showWaittingDialog(String, boolean),
        // which sets whatever it is given.
        if(!TextUtils.isEmpty(text)){
            titleView.setText(text);
        }
    }

    /**
     * 显示等待框
     */
    public void showWaittingDialog(){
        // Does nothing while already showing, so the spin is not restarted.
        if(dialog != null && !dialog.isShowing()){
            startSpinAnimation();
            dialog.show();
        }
    }

    /**
     * 显示等待框
     *
     * @param canceledOnTouchOutside 能否触摸外面区域dialog消失
     */
    public void showWaittingDialog(boolean canceledOnTouchOutside){
        if(dialog != null){
            // One flag drives both setCancelable and setCanceledOnTouchOutside, so back key and
            // outside touch are enabled or disabled together. The spin restarts even if the dialog
            // is already visible.
            dialog.setCancelable(canceledOnTouchOutside);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            startSpinAnimation();
            if(!dialog.isShowing()){
                dialog.show();
            }
        }
    }

    public void showWaittingDialog(String title, boolean canceledOnTouchOutside){
        if(dialog != null && titleView != null){
            titleView.setText(title);
            dialog.setCancelable(canceledOnTouchOutside);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Unlike the boolean overload, the spin is left alone when the dialog is already
            // visible.
            if(!dialog.isShowing()){
                startSpinAnimation();
                dialog.show();
            }
        }
    }

    private void startSpinAnimation(){
        if(progressView == null){
            return;
        }
        // Clearing first makes each call restart the spin from its first frame.
        progressView.clearAnimation();
        progressView.startAnimation(spinAnimation);
    }

    private void stopSpinAnimation(){
        if(progressView != null){
            progressView.clearAnimation();
        }
    }

    public void hideWaittingDialog(){
        if(dialog != null && dialog.isShowing()){
            // Any exception from stopping or dismissing is printed and swallowed, so callers never
            // see it.
            try {
                stopSpinAnimation();
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏等待框
     */
    public void hideWaittingDialog(boolean canceledOnTouchOutside){
        if(dialog != null && dialog.isShowing()){
            try {
                stopSpinAnimation();
                // The flags are set before dismissing, so they still hold on the next no-argument
                // showWaittingDialog, which does not set them.
                dialog.setCancelable(canceledOnTouchOutside);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Base class for wheel picker dialogs. A subclass builds its own content view and calls create(),
 * which wraps that view in a Dialog that is 75% of the screen width, with a transparent background
 * and no title bar. onClick, resetWheel and onSelected are empty here and are meant to be
 * overridden. Cancelling the dialog calls resetWheel. show, isShowing and setTitle do nothing
 * until create() has made mDialog or a subclass has set mTitleTv.
 */
package com.dw.babytime.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dw.babytime.R;

/**
 * 滚轮选择对话框基类
 */
public class BTWheelBaseDialog implements View.OnClickListener,BTWheelView.OnBTWheelViewSelectedListener{
    protected Context mContext;

    protected TextView mTitleTv;
    protected Dialog mDialog;
    protected TextView mCancelTv;
    protected TextView mConfirmTv;

    /**
     * Screen width in pixels, taken at construction. create() reads the display metrics again
     * rather than using this field.
     */
    protected int mScreenWidth;

    /**
     * The constructor is package-private, so only classes in this package can subclass or build
     * this class.
     */
    BTWheelBaseDialog(Context mContext) {
        this.mContext = mContext;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    protected void create(boolean cancelable, View contentView) {
        mDialog = new Dialog(mContext, R.style.bt_custom_dialog);
        // The cancelable flag controls both the back key and touches outside the dialog.
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetWheel();
            }
        });

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        Window window = mDialog.getWindow();
        if (window != null) {
            // For example, a 1080 px wide screen gives a dialog 810 px wide.
            int dialogWidth = (int) (displayMetrics.widthPixels * 0.75F);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The feature has to be requested before content is set on the window, which is why
            // this call comes before setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 透明背景
            window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            // If the dialog has no window, no content view is attached.
            window.setContentView(contentView, params);
        }
    }

    public void setTitle(int resId) {
        if (mTitleTv != null) {
            mTitleTv.setText(resId);
        }
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    protected boolean isShowing() {
        return (mDialog != null && mDialog.isShowing());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Hook called when the dialog is cancelled.
     */
    protected void resetWheel() {
    }

    @Override
    public void onSelected(int position, int wheelOrder) {
    }
}

/*
 * Builds a rating prompt with three actions: open the app's store page, open the feedback screen,
 * or record that the user declined. Each action dismisses the dialog afterwards. The constructor
 * inflates the layout and wires the listeners, and show, dismiss and isShowing delegate to the
 * wrapped Dialog.
 */
package com.dw.babytime.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.btmore.Feedback;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTLog;
import com.dw.core.utils.ScreenUtils;

public class BTRateUsDialog {
    public static final int DIALOG_WIDTH = 280;
    public static final float SCREEN_WIDTH_RATIO = 0.8f;
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    private Dialog dialog;
    private TextView upgradeRemindTv;
    private TextView rateUsTv;
    private TextView feedbackTv;
    private TextView cancelTv;
    private ImageView closeIv;
    public BTRateUsDialog(@NonNull Context context){
        setupDialog(context);
    }

    private void setupDialog(final Context context){
        // The width is 280 dp, capped at 80% of the screen width. For example, at density 3 that
        // is 840 px, which stays under the 864 px cap on a 1080 px screen.
        int dialogWidth = ScreenUtils.dp2px(context, DIALOG_WIDTH);
        dialogWidth = Math.min(dialogWidth, (int)(ScreenUtils.getScreenWidth(context) * SCREEN_WIDTH_RATIO));
        dialog = new Dialog(context, R.style.bt_dialog);
        // Only the three actions close it; touching outside does not.
        dialog.setCanceledOnTouchOutside(false);
        View layout = LayoutInflater.from(context).inflate(R.layout.rate_us_dialog, null);
        upgradeRemindTv = (TextView) layout.findViewById(R.id.tv_upgrade_remind);
        rateUsTv = (TextView) layout.findViewById(R.id.tv_rate_us);
        feedbackTv = (TextView) layout.findViewById(R.id.tv_feedback);
        cancelTv = (TextView) layout.findViewById(R.id.tv_cancel);
        closeIv = (ImageView) layout.findViewById(R.id.iv_upgrade_close);
        //调用Google Play跳转到app详情页面
        rateUsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGooglePlay(context);
                dismiss();
            }
        });
        //调用feedback界面
        feedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Feedback.class);
                context.startActivity(intent);
                dismiss();
            }
        });
        //点击取消，记录用户拒绝评分
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refusal is persisted in shared preferences so that later code can know the
                // user declined.
                BTEngine.singleton().getSpMgr().getCommonSp().setRateLastIsRefuse(true);
                dismiss();
            }
        });
        dialog.setContentView(layout, new ViewGroup.LayoutParams(dialogWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    /**
     * 展示弹框
     */
    public void show(){
        dialog.show();
    }

    /** 隐藏弹框*/
    public void dismiss(){
        dialog.dismiss();
    }

    /**
     * 判断弹框是否展示
     *
     * @return True: 展示， false: 未展示
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    private void openGooglePlay(Context context){
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            // First tries a market: URI restricted to the Play Store package. If nothing resolves
            // it, it falls back to the web URL for any handler, and if that also fails to resolve,
            // nothing happens.
            rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            rateIntent.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
            if(rateIntent.resolveActivity(context.getPackageManager()) != null){
                context.startActivity(rateIntent);
            } else {
                rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                if (rateIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(rateIntent);
                }
            }
        } catch (ActivityNotFoundException e){
            BTLog.e("RateUsDialog", "Google play Intent not found");
        }
    }
}

/*
 * Shows the share panel built by ShareBarView in a bottom-anchored dialog and relays its events to
 * an OnQbbShareBarListener. The constructor applies a style to the ShareBarView and registers this
 * object for its item clicks. Each showShareBar call builds a new dialog whose content comes from
 * ShareBarView.build(). A chosen share type is forwarded through onShare and then the dialog is
 * hidden, while cancel only hides it. Every dismissal reports onHide, and unInit drops the
 * listener, dismisses the dialog and unregisters the close receiver.
 */
package com.dw.babytime.views.share;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.core.utils.ScreenUtils;

/**
 * 显示各种分享方式的dialog
 *
 */
public class QbbShareBar implements ShareBarView.OnShareItemClick{

    /**
     * Used to create the ShareBarView and to measure screen width; showShareBar also passes it to
     * createDialog.
     */
    private Context context;
    private ShareBarView shareBarView;
    /**
     * Dialog most recently created; null before the first show and after hideShareBar or unInit
     * clears it.
     */
    private Dialog shareDialog;
    /**
     * ShareBarView.ShareStyle value last applied, compared in showShareBar(int) to decide whether
     * to reconfigure.
     */
    private int style;
    /**
     * Every call site null-checks this, so it may be left unset.
     */
    private OnQbbShareBarListener listener;

    public interface OnQbbShareBarListener{

        void onHide();
        void onShare(int type);
        void onShow();

    }

    public QbbShareBar(Context context, int style){
        this.context = context;
        this.style = style;
        initShareBarView();
    }


    /**
     * The ShareBarView is created only once, but every call pushes the current style to it; the
     * style takes effect the next time build() runs inside createDialog.
     */
    private void initShareBarView(){
        if(shareBarView==null){
            shareBarView = new ShareBarView(context);
        }

        shareBarView.setStyleView(this.style)
                    .setOnShareItemClickListener(this);
    }

    public void setOnShareBarListener(OnQbbShareBarListener listener){
        this.listener = listener;
    }

    /**
     * Clearing the listener first means the dismissal below reports no onHide.
     */
    public void unInit(){

        listener = null;
        if(shareDialog!=null){
            shareDialog.dismiss();
            shareDialog = null;
        }

        if(closeReceiver!=null){
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeReceiver);
            closeReceiver = null;
        }

    }



    /**
     * Hides the panel for any intent delivered to it, without checking the action.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideShareBar();
        }
    };

    /**
     * Each call creates a new Dialog and stores it in shareDialog, replacing any earlier
     * reference; returns null when the dialog has no window.
     */
    private Dialog createDialog(Context context){

        if(shareBarView==null){
            initShareBarView();
        }

        shareDialog = new Dialog(context, R.style.bt_custom_dialog);
        Window window = shareDialog.getWindow();
        if(window==null){
            return null;
        }
        window.setWindowAnimations(R.style.action_bar_anim);

        window.setGravity(Gravity.BOTTOM);
        // Full screen width with content height, so the panel spans the bottom edge.
        int width  = ScreenUtils.getScreenWidth(this.context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Android requires window features to be requested before content is set, so this must
        // precede setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // build() inflates a new panel view on each call, so every dialog gets content reflecting
        // the current style.
        window.setContentView(shareBarView.build(), layoutParams);

        return shareDialog;

    }

    /**
     * 显示分享面板
     */
    public void showShareBar() {

        // Any exception while creating or showing is printed and swallowed; if show() throws,
        // onShow is not reported.
        try {

            shareDialog = createDialog(context);
            if(shareDialog==null) return;
            // Fires on every dismissal, whether from a share, a cancel or hideShareBar, so onHide
            // follows each of them.
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(listener!=null){
                        listener.onHide();
                    }
                }
            });
            shareDialog.show();
            if(listener!=null){
                listener.onShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showShareBar(int style){

        // Reconfigures only on a change, e.g. NORMAL (0) to COMMUNITY (1); the dialog built next
        // then shows the community share types.
        if(this.style!=style){

            this.style = style;
            initShareBarView();

        }

        showShareBar();
    }

    /**
     * 隐藏面板
     */
    public void hideShareBar() {
        // Only a showing dialog is dismissed and cleared; one that exists but is not showing stays
        // referenced.
        if(shareDialog!=null && shareDialog.isShowing()){
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    /**
     * 面板当前状态
     * @return
     */
    public boolean isShareBarShow() {
        return shareDialog!=null && shareDialog.isShowing();
    }

    /**
     * The type is forwarded before hiding, so the listener's onShare runs before the dismissal
     * triggers onHide.
     */
    @Override
    public void onShare(int type) {

        if(listener!=null){
            listener.onShare(type);
        }

        hideShareBar();
    }

    @Override
    public void onCancel() {

        hideShareBar();

    }
}

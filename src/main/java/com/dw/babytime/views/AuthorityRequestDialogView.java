/*
 * Shows a custom Dialog for a relative's authority request, with the avatar, name, visit count and
 * a message. The cancel and confirm texts each call the optional click listener and then dismiss.
 * setInfo fills the views from a list item and, when an avatar is present, starts an image load
 * with this object as its target. The loader's callbacks then show the loaded bitmap or a default
 * picture picked from Utils.isMan on the relative stored by setInfo, so setInfo must run before
 * those callbacks.
 */
package com.dw.babytime.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelaListItem;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.Relative;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * 将权限请求结合做成dialog
 */
public class AuthorityRequestDialogView implements ITarget<Bitmap>{
    private Dialog dialog ;
    private BTDialogV2.OnDlgClickListener dlgClickListener;
    private Context context;
    private ImageView headImage;
    private TextView nameText;
    private TextView visitNumText;
    private TextView messageText;
    private TextView cancelText;
    private TextView confirmText;
    /**
     * Set by setInfo and read by the image callbacks to pick the default picture.
     */
    private Relative relative;
    public AuthorityRequestDialogView(Context context){
        this.context = context;
        // Inflated with no parent; the layout params come from setContentView below.
        View view = LayoutInflater.from(context).inflate(R.layout.relative_authority_request_dialog,null);
        headImage = (ImageView) view.findViewById(R.id.iv_relative_head);
        nameText = (TextView) view.findViewById(R.id.tv_relative_name);
        visitNumText = (TextView) view.findViewById(R.id.tv_relative_come_times);
        messageText = (TextView) view.findViewById(R.id.tv_show_message);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        dialog = new Dialog(context, R.style.bt_custom_dialog);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        if(window != null){
            // The dialog is 80% of the screen width, e.g. 1080 px gives 864 px.
            final int width = (int) (metrics.widthPixels * 0.8F);
            // requestFeature must come before setContentView, or the platform throws.
            window.requestFeature(1);
            // The colour literal has a zero alpha byte, so the window background is transparent.
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and the dialog is dismissed whether or not a listener is
                // set.
                if(dlgClickListener != null) dlgClickListener.onNegativeClick();
                hideDialog();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dlgClickListener != null) dlgClickListener.onPositiveClick();
                    hideDialog();
            }
        });

        // Back key presses cancel the dialog and fire any OnCancelListener, but taps outside it do
        // not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

    }

   public void showDialog(){
        // The isShowing guard makes repeated show or hide calls harmless.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }
    public void hideDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void setInfo(RelaListItem.RelaListRelItem avatarRelItem){
        // A null item or a null relative leaves every view unchanged.
        if(avatarRelItem != null && avatarRelItem.relative != null){
            this.relative = avatarRelItem.relative;
            // A null or negative relationship skips the name and message. Otherwise the relative's
            // own title is preferred, with the relationship title as fallback.
            if(relative.getRelationship() != null && relative.getRelationship() >= 0){
                String msgRel = Utils.getTitleByRelationship(avatarRelItem.relative.getRelationship());
                String rel = avatarRelItem.relative.getTitle();
                if(TextUtils.isEmpty(rel)) rel = msgRel;
                if(!TextUtils.isEmpty(rel))
                    nameText.setText(rel);
                if(!TextUtils.isEmpty(msgRel)){
                    messageText.setText(context.getResources().getString(R.string.str_timeline_dlg_3,msgRel));
                }
            }
            // A visit count is shown only for a relative with a nonzero ID and a positive count;
            // otherwise the fixed invite_parent_not_arrival text is set.
            if(avatarRelItem.relative.getID() != 0 && avatarRelItem.relative.getVisitNum() > 0){
                visitNumText.setText(context.getResources().getString(R.string.str_add_relationship_visitnum_1,avatarRelItem.relative.getVisitNum()));
            }else{
                visitNumText.setText(R.string.invite_parent_not_arrival);
            }

            // Without an avatar string or avatarItem no load starts and headImage keeps whatever
            // it showed before.
            if(!TextUtils.isEmpty(avatarRelItem.relative.getAvatar()) && avatarRelItem.avatarItem != null){
                BTImageLoader.loadImage(headImage,avatarRelItem.avatarItem,this);
            }

        }



    }

    public void setDlgOnClickListener(BTDialogV2.OnDlgClickListener onClickListener) {
        dlgClickListener = onClickListener;
        }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
       if(dialog != null){
           dialog.setOnCancelListener(listener);
       }
    }

    /**
     * Both placeholder and error ignore the drawable they are given and show the default picture.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int loadedFrom) {
        updateHeadImage(null);
    }

    @Override
    public void loadError(Drawable error, int loadedFrom) {
        updateHeadImage(null);
    }

    @Override
    public void loadResult(Bitmap resource, int loadedFrom) {
        updateHeadImage(resource);
    }

    private void updateHeadImage(Bitmap bitmap){
        boolean isMale = Utils.isMan(relative);
        showHeadImage(bitmap, isMale);
    }

    private void showHeadImage(Bitmap bitmap, boolean isMale) {
        if (bitmap != null) {
            headImage.setImageBitmap(bitmap);
        } else {
            if (isMale) {
                headImage.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                headImage.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }
}

/*
 * Shares baby-app content to Facebook, Messenger and WhatsApp: photos from a file path, links from
 * a URL, and, for WhatsApp, a text built from an activity's growth, pregnancy-weight or diary
 * data. The four Facebook and Messenger methods follow one pattern. Each registers the shared
 * result callback on a dialog and shows the dialog when the SDK says it can. If it can't, each
 * posts through the Graph API when the current token holds publish_actions; otherwise it registers
 * a login callback, requests that permission, and resumes the share on success. The WhatsApp
 * methods instead fire an ACTION_SEND intent limited to the WhatsApp package, and every outcome is
 * reported only as a tip on the constructor's context.
 */
package com.dw.babytime.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.core.utils.BitmapUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.util.Arrays;

public class AgencySNS {
    /**
     * Every tip, including those fired later from SDK callbacks, is shown on this context, so it
     * has to stay usable until the share flow finishes; holding an Activity here keeps it
     * referenced for as long as this object lives.
     */
    private Context context;
    public AgencySNS(Context context){
        this.context = context;
    }

    /**
     * One callback serves every dialog and Graph API share in this class and maps success, cancel
     * and error to three tips; the raw FacebookCallback type is why onSuccess receives a plain
     * Object.
     */
    private FacebookCallback shareCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
            CommonUI.showTipInfo(context,R.string.str_share_succeed);
        }

        @Override
        public void onCancel() {
            CommonUI.showTipInfo(context,R.string.str_cancel_share);
        }

        @Override
        public void onError(FacebookException e) {
            CommonUI.showTipInfo(context,R.string.str_share_failed);
        }
    };

    /**
     * A null activity or callback manager returns silently, while an empty path shows the
     * no-content tip; both leave without contacting the SDK.
     */
    public void sharePhotoToFacebook(Activity activity, String path,CallbackManager callbackManager){
        if(activity==null||callbackManager==null||shareCallback==null) return;

        if(TextUtils.isEmpty(path)){
            CommonUI.showTipInfo(context,R.string.str_no_conntent);
            return;
        }

        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);

        // The photo is decoded scaled to fit within 1280 by 1280, so a large camera file costs far
        // less memory; an OutOfMemoryError is caught and then handled like any other failed decode
        // through the null check below.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.loadFitInBitmap(path, 1280, 1280);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        if(bitmap==null){
            CommonUI.showTipInfo(context,R.string.str_share_failed);
            return;
        }
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        final SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // canShow decides between the dialog and the API fallback; NATIVE is forced when
        // Utils.isFacebookAvilible reports the app, otherwise AUTOMATIC lets the SDK choose how to
        // present the dialog.
        if (shareDialog.canShow(content)) {
            if(Utils.isFacebookAvilible(context)){
                shareDialog.show(content, ShareDialog.Mode.NATIVE);
            }else {
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        } else {
            // Without a showable dialog, a token that already carries publish_actions posts
            // straight away and reports through shareCallback without any further screen.
            if(hasPublishPermission()) {
                ShareApi.share(content, shareCallback);
            }else {
                // The login callback is registered against the same callback manager as the
                // dialog, so the caller's manager receives the login result as well as share
                // results.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        showShareDialogAfterLogin((LoginResult) o);
                    }

                    @Override
                    public void onCancel() {
                        CommonUI.showTipInfo(context,R.string.str_cancel_share);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        CommonUI.showTipInfo(context,R.string.str_share_failed);
                    }

                    public void showShareDialogAfterLogin(LoginResult loginResult) {
                        // After login succeeds the content is posted through the Graph API. The
                        // granted permissions are not checked again here.
                        ShareApi.share(content, shareCallback);
                    }
                });
                // This has to run after registerCallback so the login result has a receiver.
                // Trace: token lacks the permission, login screen opens, onSuccess fires, and the
                // captured final content is posted through ShareApi.
                LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
            }
        }
    }

    /**
     * Follows the same decision path as sharePhotoToFacebook, but the content is the parsed URL,
     * so there is no bitmap step and no decode failure path.
     */
    public void shareLinkToFacebook(Activity activity,String url,CallbackManager callbackManager){
        if(activity==null||callbackManager==null||shareCallback==null) return;

        if(TextUtils.isEmpty(url)){
            CommonUI.showTipInfo(context,R.string.str_no_conntent);
            return;
        }

        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);

        // Uri.parse does not validate, so any non-empty string becomes a link; only emptiness is
        // rejected above.
        final ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        if (shareDialog.canShow(content)) {
            if(Utils.isFacebookAvilible(context)){
                shareDialog.show(content, ShareDialog.Mode.NATIVE);
            }else {
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        } else {
            if(hasPublishPermission()){
                ShareApi.share(content, shareCallback);
            }else {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        showShareDialogAfterLogin((LoginResult) o);
                    }

                    @Override
                    public void onCancel() {
                        CommonUI.showTipInfo(context,R.string.str_cancel_share);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        CommonUI.showTipInfo(context,R.string.str_share_failed);
                    }

                    public void showShareDialogAfterLogin(LoginResult loginResult) {
                        ShareApi.share(content, shareCallback);
                    }
                });
                LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
            }
        }
    }

    /**
     * Messenger link sharing has no mode choice: MessageDialog.show either displays or the method
     * falls through to the permission check.
     */
    public void shareLinkToMessenger(Activity activity,String url,CallbackManager callbackManager){
        if(activity==null||callbackManager==null||shareCallback==null) return;

        if(TextUtils.isEmpty(url)){
            CommonUI.showTipInfo(context,R.string.str_no_conntent);
            return;
        }

        final MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.registerCallback(callbackManager, shareCallback);

        final ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        if (messageDialog.canShow(content)) {
            messageDialog.show(content);
        } else {
            if(hasPublishPermission()){
                ShareApi.share(content, shareCallback);
            }else {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        showShareDialogAfterLogin((LoginResult) o);
                    }

                    @Override
                    public void onCancel() {
                        CommonUI.showTipInfo(context,R.string.str_cancel_share);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        CommonUI.showTipInfo(context,R.string.str_share_failed);
                    }

                    // After login this branch shows the Messenger dialog again instead of posting
                    // through ShareApi, unlike the Facebook methods; the content captured earlier
                    // is reused.
                    public void showShareDialogAfterLogin(LoginResult loginResult) {
                        messageDialog.show(content);
                    }
                });
                LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
            }
        }
    }

    /**
     * Combines the bitmap loading of sharePhotoToFacebook with the Messenger dialog flow of
     * shareLinkToMessenger; the same 1280 by 1280 limit and memory handling apply.
     */
    public void sharePhotoToMessenger(Activity activity, String path,CallbackManager callbackManager){
        if(activity==null||callbackManager==null||shareCallback==null) return;

        if(TextUtils.isEmpty(path)){
            CommonUI.showTipInfo(context,R.string.str_no_conntent);
            return;
        }

        final MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.registerCallback(callbackManager, shareCallback);

        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.loadFitInBitmap(path, 1280, 1280);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        if(bitmap==null){
            CommonUI.showTipInfo(context,R.string.str_share_failed);
            return;
        }
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        final SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        if (messageDialog.canShow(content)) {
            messageDialog.show(content);
        } else {
            if(hasPublishPermission()){
                ShareApi.share(content, shareCallback);
            }else {
                // Registered only when the dialog can't show and the token lacks publish_actions;
                // a cancelled or failed login only shows a tip and shares nothing.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        showShareDialogAfterLogin((LoginResult) o);
                    }

                    @Override
                    public void onCancel() {
                        CommonUI.showTipInfo(context,R.string.str_cancel_share);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        CommonUI.showTipInfo(context,R.string.str_share_failed);
                    }

                    public void showShareDialogAfterLogin(LoginResult loginResult) {
                        messageDialog.show(content);
                    }
                });
                LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
            }
        }
    }

    /**
     * isCurrentAccessTokenActive is false when there is no token or it has expired, so the &&
     * short-circuit keeps getCurrentAccessToken from being dereferenced when null.
     */
    private boolean hasPublishPermission() {
        if (AccessToken.isCurrentAccessTokenActive()&&AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a caption from the activity's first growth item, else its first pregnancy-weight
     * item, else its description, then sends the caption with the URL appended as plain text.
     */
    public void shareLinkToWhatsApp(BaseActivity activity, com.dw.btime.dto.activity.Activity ac,String url){
        if(TextUtils.isEmpty(url)){
            CommonUI.showTipInfo(context,R.string.str_no_conntent);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();

        String sg = activity.getString(R.string.str_share_acti_des_default);
        Gson gson = GsonUtil.createGson();
        // A null BID becomes 0 so unboxing can't throw; a zero id or a baby missing from BabyMgr
        // falls back to the literal nickname "Baby".
        long bid = ac.getBID()!=null?ac.getBID():0;
        BabyData babyData = bid>0?babyMgr.getBaby(bid):null;
        String baby = babyData!=null?babyData.getNickName():"Baby";

        // item types: 3 = growth record, 8 = pregnancy weight record
        ActivityItem growthItem = Utils.getActiItem(ac.getItemList(), IActivity.ITEM_TYPE_GROWTH);
        ActivityItem pregnancyWeight = Utils.getActiItem(ac.getItemList(), IActivity.ITEM_TYPE_PREWEIGHT);

        // A growth item takes precedence, so an activity holding both item types is captioned from
        // the growth data alone.
        if(growthItem!=null){
            if (growthItem != null && growthItem.getData() != null) {
                GrowthData data = null;
                try{
                    // Malformed JSON leaves data null, so all three readings stay empty and the
                    // growth template is filled with the baby name and empty strings.
                    data = gson.fromJson(growthItem.getData(), GrowthData.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                String heightText = "";
                String weightText = "";
                String headText = "";
                if(data!=null){
                    // Only positive readings are shown; head circumference is formatted with
                    // getHeightStr, the same length formatter used for height.
                    if(data.getHeight()!=null && data.getHeight().intValue()>0)
                        heightText = activity.getString(R.string.str_share_acti_des_height_format,GrowthMgr.getHeightStr(activity, data.getHeight().intValue()));
                    if(data.getWeight()!=null && data.getWeight().intValue()>0)
                        weightText = activity.getString(R.string.str_share_acti_des_weight_format,GrowthMgr.getBabyWeightStr(activity,data.getWeight().intValue()));
                    if(data.getHead()!=null && data.getHead().intValue()>0)
                        headText = activity.getString(R.string.str_share_acti_des_head_format,GrowthMgr.getHeightStr(activity,data.getHead().intValue()));

                }
                // Commas are stripped from the last non-empty reading so the sentence does not end
                // on a dangling separator. With only height present, heightText loses its comma; with
                // height and weight, weightText loses it and heightText keeps it.
                sg = activity.getString(R.string.str_share_acti_des_growth_format,baby,
                        TextUtils.isEmpty(weightText)&&TextUtils.isEmpty(headText)?heightText.replace(",",""):heightText,
                        TextUtils.isEmpty(headText)?weightText.replace(",",""):weightText,headText);
            }

        }else if(pregnancyWeight!=null){
            if (pregnancyWeight != null && pregnancyWeight.getData() != null) {
                PregnantWeight data = null;
                try{
                    data = gson.fromJson(pregnancyWeight.getData(), PregnantWeight.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                String heightText = "";
                String weightText = "";
                if(data!=null){
                    if(data.getHeight()!=null && data.getHeight().intValue()>0)
                        heightText = activity.getString(R.string.str_share_acti_des_height_format,GrowthMgr.getHeightStr(activity, data.getHeight().intValue()));
                    if(data.getWeight()!=null && data.getWeight().intValue()>0)
                        weightText = activity.getString(R.string.str_share_acti_des_weight_format,GrowthMgr.getBabyWeightStr(activity,data.getWeight().intValue()));
                }
                // Weight is always the last pregnancy reading, so its comma is always stripped;
                // height loses its comma only when weight is empty. Example: height present and
                // weight zero gives a comma-free heightText followed by "".
                sg = activity.getString(R.string.str_share_acti_des_pregnancy_format,baby,
                        TextUtils.isEmpty(weightText)?heightText.replace(",",""):heightText,
                        weightText.replace(",",""));
            }
        }else {
            // Without growth data the description drives the caption; an empty or null description
            // leads to the generic template with just the baby name.
            if(!TextUtils.isEmpty(ac.getDes())){
                // A null item list selects the diary template; otherwise the description is
                // followed by an arrow and a newline, so the URL starts on its own line.
                if(ac.getItemList()==null){ //diary
                    sg = activity.getString(R.string.str_share_acti_des_diary_format,baby,ac.getDes());
                }else {
                    sg = ac.getDes() + " → " + "\n";
                }
            }else {
                sg = activity.getString(R.string.str_share_acti_des_format,baby);
            }
        }
        // The URL is concatenated directly onto the caption, so any spacing between them has to
        // come from the caption itself.
        intent.putExtra(Intent.EXTRA_TEXT, sg + url);
        intent.setType("text/plain");

        // Because the intent is limited to the WhatsApp package there is no chooser fallback; when
        // no activity handles it, startActivity throws ActivityNotFoundException and the install
        // reminder tip is shown.
        try{
            activity.startActivity(intent);
        }catch (ActivityNotFoundException e){
            CommonUI.showTipInfo(activity,R.string.str_uninstall_whatsapp_remind);
        }
    }

    /**
     * This variant has no activity data: the URL is placed inside the recommend template instead
     * of being appended.
     */
    public void shareLinkToWhatsApp(Activity activity,String url){
        if(TextUtils.isEmpty(url)){
            CommonUI.showTipInfo(context,R.string.str_no_conntent);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.str_share_recommend_des_format,url));
        intent.setType("text/plain");
        try{
            activity.startActivity(intent);
        }catch (ActivityNotFoundException e){
            CommonUI.showTipInfo(activity,R.string.str_uninstall_whatsapp_remind);
        }
    }
    /**
     * The path goes straight through Uri.parse, so it must already be a URI string the receiving
     * app can open; a bare filesystem path produces a URI without a scheme.
     */
    public void sharePhotoToWhatsApp(BaseActivity activity, String path){
        if(TextUtils.isEmpty(path)){
            CommonUI.showTipInfo(context,R.string.str_no_conntent);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        intent.setType("image/*");

        try{
            activity.startActivity(intent);
        }catch (ActivityNotFoundException e){
            CommonUI.showTipInfo(activity,R.string.str_uninstall_whatsapp_remind);
        }
    }
}

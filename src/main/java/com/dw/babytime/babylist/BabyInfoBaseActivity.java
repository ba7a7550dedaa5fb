/*
 * Lets a screen set a baby's cover and avatar images. A list dialog offers camera or gallery, the
 * picked or captured image goes to CropImage for a square crop, and subclasses react through
 * takeCoverDone/takeAvatarDone and can show the result with loadCover/loadAvatar. Request codes
 * chain the steps: 4001/4002 (gallery) and 4003/4004 (camera) lead into the crop requests
 * 4005/4006, while 4007/4008 bring a "uri" extra that is cropped directly. Three temp file paths
 * are shared by every step and kept in the saved instance state, so they survive the activity
 * being recreated while another app is in front. Camera capture first passes a runtime CAMERA
 * permission check, and its request codes 65450 and 43775 come back through the permission
 * callbacks.
 */
package com.dw.babytime.babylist;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.dialog.IListDialogConst;
import com.dw.babytime.dialog.ListDialogConfig;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.mediapicker.CropImage;
import com.dw.babytime.permission.PermissionObj;
import com.dw.babytime.permission.PermissionTool;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.Utils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BabyInfoBaseActivity extends BaseActivity {

    /**
     * onActivityResult reads a "uri" string extra from results with these codes and crops it as a
     * cover (4007) or an avatar (4008).
     */
    protected static final int         TAKE_ALBUM_PHOTO_FOR_COVER          = 4007;
    protected static final int         TAKE_ALBUM_PHOTO_FOR_AVATAR         = 4008;

    /**
     * Target pixel sizes set in onCreate: the cover is as wide as the screen with a height from a
     * dimen resource, and the avatar uses the timeline head dimens; loadCover/loadAvatar decode to
     * these sizes.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mCoverWidth;
    protected int mCoverHeight;
    protected int mAvatarWidth;
    protected int mAvatarHeight;

    protected ImageView                 mCoverView                          = null;
    protected ImageView                 mAvatarView                         = null;

    /**
     * Parallel arrays for both selection dialogs: mDlgItems[i] is the label shown for the action
     * type mDlgTypes[i], so their order must match.
     */
    protected String []                 mDlgItems                           = null;
    protected int []                    mDlgTypes                           = null;
    protected int                       mUploadCoverId                      = 0;
    protected int                       mUploadAvatarId                     = 0;
    protected int                       mRequestId                          = 0;

    /**
     * Absolute paths of the camera output file and of the cropped avatar and cover files. Each
     * crop writes its output to mAvatarFile or mCoverFile.
     */
    protected String                    mCaptureFile;
    public String                       mAvatarFile;
    protected String                    mCoverFile;
    protected String                    mAvatar;
    protected String                    mCover;
    protected boolean mCancelled                    = false;
    /**
     * Set to true when a pick starts from the camera and false when it starts from the gallery, so
     * it tells which source the last pick used.
     */
    protected boolean                   mCamera                             = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);

        // Example: on a 1080-pixel-wide screen the cover target is 1080 wide, with a fixed height
        // from the dimen resource.
        mCoverWidth = mScreenWidth;
        mCoverHeight = this.getResources().getDimensionPixelSize(R.dimen.baby_info_cover_height);

        // On recreation the paths are restored, not rebuilt, so a pending camera or crop result
        // still finds the file it wrote. A fresh start deletes any leftover files instead, so
        // existAvatar/existCover report only images cropped in this session.
        if (savedInstanceState != null) {
            mCaptureFile = savedInstanceState.getString("capture_file");
            mAvatarFile = savedInstanceState.getString("avatar_file");
            mCoverFile = savedInstanceState.getString("cover_file");
        } else {

            // The temp folder must exist before the camera or the cropper writes files into it.
            File tempFolder = new File(FileConfig.getCaptureTempPath());
            if (!tempFolder.exists()) {
                tempFolder.mkdir();
            }

            File captureTemp = new File(FileConfig.getCaptureTempPath(),
                    "capture.jpg");
            if (captureTemp.exists()) {
                captureTemp.delete();
            }
            mCaptureFile = captureTemp.getAbsolutePath();

            File avatarTemp = new File(FileConfig.getCaptureTempPath(),
                    "avatar.jpg");
            if (avatarTemp.exists()) {
                avatarTemp.delete();
            }
            mAvatarFile = avatarTemp.getAbsolutePath();

            File coverTemp = new File(FileConfig.getCaptureTempPath(),
                    "cover.jpg");
            if (coverTemp.exists()) {
                coverTemp.delete();
            }
            mCoverFile = coverTemp.getAbsolutePath();

        }

        // Label order must follow the mDlgTypes order below, since the dialog pairs them by index.
        mDlgItems = new String[]{
                getString(R.string.str_babyinfo_dialog_take),
                getString(R.string.str_babyinfo_dialog_choose)
            };
        // 513 = take photo with camera, 514 = choose from gallery
        mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM};
        mAvatarWidth = this.getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_width);
        mAvatarHeight = this.getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_height);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in onCreate, or a recreated activity would lose
        // the paths of pending captures.
        savedInstanceState.putString("capture_file", mCaptureFile);
        savedInstanceState.putString("avatar_file", mAvatarFile);
        savedInstanceState.putString("cover_file", mCoverFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step only turns the gesture flag back on and stops, leaving the
        // temp files as they were.
        if (resultCode != RESULT_OK) {
            Utils.setNeedShowGesture(true);
            return;
        }
        String uriStr;
        Uri uri;
        switch (requestCode) {
            // The gallery returns the chosen image URI in data. Any failure, including a null
            // data, is caught and printed, so the flow just ends. The gesture flag stays off until
            // the crop result (4005) arrives.
            case 4001://take cover from gallery
                try {
                    cropCover(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4002: //take avatar from gallery
                try {
                    cropAvatar(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The camera was told to write to mCaptureFile through EXTRA_OUTPUT, so the file URI
            // is rebuilt from that path rather than read from data.
            case 4003://take cover from camera
                cropCover(Uri.fromFile(new File(mCaptureFile)));
                Utils.setNeedShowGesture(true);
                break;
            case 4004://take avatar from camera
                cropAvatar(Uri.fromFile(new File(mCaptureFile)));
                Utils.setNeedShowGesture(true);
                break;
            // The crop wrote the cover to mCoverFile; the subclass hook decides what to do with
            // it.
            case 4005://take cover = camera/gallery cropped
                takeCoverDone();
                Utils.setNeedShowGesture(true);
                break;
            case 4006://take avatar = camera/gallery cropped
                takeAvatarDone();
                Utils.setNeedShowGesture(true);
                break;
            // Both album codes share one branch, and requestCode decides which crop runs; an empty
            // or missing "uri" does nothing.
            case TAKE_ALBUM_PHOTO_FOR_COVER:
            case TAKE_ALBUM_PHOTO_FOR_AVATAR:
                if (data != null) {
                    uriStr = data.getStringExtra("uri");
                    if (!TextUtils.isEmpty(uriStr)) {
                        uri = Uri.parse(uriStr);

                        if (requestCode == TAKE_ALBUM_PHOTO_FOR_AVATAR) { //选完头像拍照之后的处理
                            cropAvatar(uri);
                        } else {
                            cropCover(uri);
                        }
                    }
                }
                
                break;
        }
    }

    /**
     * Returns false for a null path; otherwise it returns true only if the cropped avatar file is
     * on disk, which after a fresh start means a crop wrote it in this session.
     */
    protected boolean existAvatar(){
        return mAvatarFile != null ? new File(mAvatarFile).exists() : false;
    }

    protected boolean existCover(){
        return mCoverFile != null ? new File(mCoverFile).exists() : false;
    }

    /**
     * State for the current camera permission request. The pending list is rebuilt for each
     * request, and rationaleShown limits the rationale dialog to once per request.
     */
    private List<PermissionObj> pendingPermissions;
    private PermissionObj cameraPermission;
    private boolean rationaleShown;

    protected void takeCoverFromCamera(){
        pendingPermissions = new ArrayList<PermissionObj>();
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        pendingPermissions.add(cameraPermission);
        rationaleShown = false;
        // A null result from checkPermissions is treated as nothing left to grant, so capture
        // starts at once; otherwise the missing permissions are requested with code 65450, which
        // onPermissionsAllGranted maps back to the cover capture.
        pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
        if(pendingPermissions==null){
            startCoverCapture();
        }else{
            PermissionTool.requestPermissions(this,65450,pendingPermissions);
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if(requestCode == 65450){
            startCoverCapture();
        }else if(requestCode == 43775){
            startAvatarCapture();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean interceptRequest) {
        super.onPermissionsDenied(requestCode, perms, interceptRequest);
        // With nothing pending, the denial did not come from these camera flows, so it is ignored
        // here.
        if(pendingPermissions==null || pendingPermissions.isEmpty()){
            return;
        }
        // Re-checks which permissions are still missing. If some remain and the base class did not
        // intercept the denial, the rationale dialog is shown, but only the first time for this
        // request.
        pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
        if(pendingPermissions!=null && !interceptRequest && !rationaleShown){
            PermissionTool.showRationalesDialog(this, requestCode, pendingPermissions, true);
            rationaleShown = true;
        }
    }

    private void startCoverCapture() {
        mCamera = true;
        Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");

        File outFile = new File(this.mCaptureFile);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(BabyInfoBaseActivity.this, "com.dw.babytime.fileprovider",
                    outFile);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(outFile);
        }

        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            // The gesture flag is turned off only after the launch succeeds. If no camera app
            // exists, the user sees a tip instead and the flag is left as it was.
            startActivityForResult(Intent.createChooser(mIntent, getString(R.string.capture_photo)),
                    4003);
            Utils.setNeedShowGesture(false);
        } catch (ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException es) {
            es.printStackTrace();
        }
    }

    protected void takeAvatarFromCamera(){
        pendingPermissions = new ArrayList<PermissionObj>();
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA, getString(R.string.camera_des));
        pendingPermissions.add(cameraPermission);
        rationaleShown = false;
        pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
        if(pendingPermissions==null){
            startAvatarCapture();
        }else{
            PermissionTool.requestPermissions(this,43775,pendingPermissions);
        }
    }

    /**
     * Same as the cover capture, but the result comes back as 4004. Both captures share the one
     * mCaptureFile, so only one capture can be pending at a time.
     */
    private void startAvatarCapture() {
        mCamera = true;
        Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");

        File outFile = new File(this.mCaptureFile);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(BabyInfoBaseActivity.this, "com.dw.babytime.fileprovider",
                    outFile);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(outFile);
        }

        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(Intent.createChooser(mIntent, getString(R.string.capture_photo)),
                    4004);
            Utils.setNeedShowGesture(false);
        } catch (ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException es) {
            es.printStackTrace();
        }
    }

    /**
     * Opens any app that can return an image via ACTION_GET_CONTENT; the picked URI arrives in
     * data under request code 4001.
     */
    protected void takeCoverFromGallery(){

        mCamera = false;
        Intent mIntent = new Intent();
        mIntent.setType("image/*");
        mIntent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(mIntent, getString(R.string.select_photo)),
                    4001);
            Utils.setNeedShowGesture(false);
        } catch (ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException es) {
            es.printStackTrace();
        }

    }

    /**
     * Avatar counterpart of the gallery pick; its result comes back as 4002.
     */
    protected void takeAvatarFromGallery()
    {


        mCamera = false;
        Intent mIntent = new Intent();
        mIntent.setType("image/*");
        mIntent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(mIntent, getString(R.string.select_photo)),
                    4002);
            Utils.setNeedShowGesture(false);
        } catch (ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException es) {
            es.printStackTrace();
        }
    }

    /**
     * Sends the image to this app's CropImage activity for a 1:1 crop scaled to 1280x1280, written
     * to mCoverFile; completion arrives as 4005.
     */
    private void cropCover(Uri uri) {
        Intent itt = new Intent(this, CropImage.class);
        itt.setDataAndType(uri, "image/*");
        itt.putExtra("crop", "true");
        itt.putExtra("aspectX", 1);
        itt.putExtra("aspectY", 1);
        itt.putExtra("outputX", 1280);
        itt.putExtra("outputY", 1280);
        itt.putExtra("output", Uri.fromFile(new File(mCoverFile)));
        itt.putExtra("hideGestureAndAd", true);
        try {
            startActivityForResult(itt, 4005);
        } catch (ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException es) {
            es.printStackTrace();
        }
    }

    /**
     * Same crop flow as the cover, but with a 640x640 output written to mAvatarFile; completion
     * arrives as 4006.
     */
    private void cropAvatar(Uri uri) {
        Intent itt = new Intent(this, CropImage.class);
        itt.setDataAndType(uri, "image/*");
        itt.putExtra("crop", "true");
        itt.putExtra("aspectX", 1);
        itt.putExtra("aspectY", 1);
        itt.putExtra("outputX", 640);
        itt.putExtra("outputY", 640);
        itt.putExtra("output", Uri.fromFile(new File(mAvatarFile)));
        itt.putExtra("hideGestureAndAd", true);
        try {
            startActivityForResult(itt, 4006);
        } catch (ActivityNotFoundException ex) {
            CommonUI.showTipInfo(this, getString(R.string.no_app));
        } catch (SecurityException es) {
            es.printStackTrace();
        }
    }

    /**
     * Subclass hook called once the cropped avatar is in mAvatarFile; the base version does
     * nothing.
     */
    protected void takeAvatarDone(){

    }

    /**
     * Decodes mAvatarFile scaled to the avatar size and passes it through getCircleCornerBitmap
     * before showing it. Nothing changes if decoding returns null or there is no avatar view. An
     * OutOfMemoryException from the loader is caught, leaving the old image in place.
     */
    protected void loadAvatar() {
        try {
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile,
                    mAvatarWidth, mAvatarHeight, true);
            if (bitmap != null) {
                if (mAvatarView != null)
                    mAvatarView.setImageDrawable(new BitmapDrawable(
                            getResources(), BTBitmapUtils.getCircleCornerBitmap(
                            bitmap, 0)));
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook called once the cropped cover is in mCoverFile; the base version does nothing.
     */
    protected void takeCoverDone()
    {

    }

    /**
     * Decodes mCoverFile to fit the cover size and shows it without rounding. A null bitmap or a
     * missing cover view leaves the view as it was, and an OutOfMemoryError is caught and printed.
     */
    protected void loadCover() {
        try {
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mCoverFile,
                    mCoverWidth, mCoverHeight, true);
            if (bitmap != null) {
                if (mCoverView != null)
                    mCoverView.setImageDrawable(new BitmapDrawable(
                            getResources(), bitmap));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook for the cloud-album option: true means the photo is for the cover, false means
     * it is for the avatar.
     */
    protected void takePhotoFromAlbum(boolean cover){

    }

    /**
     * Subclass hook for the large-view option: true shows the avatar, false shows the cover.
     */
    protected void showLargeView(boolean isAvatar){

    }

    protected void showCoverSelectionDlg()
    {

        // The dialog shows mDlgItems and reports the matching mDlgTypes entry when one is clicked.
        // With the two types set in onCreate, only the camera and gallery cases fire; the
        // cloud-album and large-view cases apply when mDlgTypes holds those types.
        BTDialogV2.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_babyinfo_set_cover))
                        .withTypes(mDlgTypes)
                        .withValues(mDlgItems)
                        .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type)
                        {
                            case IListDialogConst.S_TYPE_TAKE_PHOTO:
                                takeCoverFromCamera();
                                break;
                            case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                                takeCoverFromGallery();
                                break;
                            case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                                takePhotoFromAlbum(true);
                                break;
                            case IListDialogConst.S_TYPE_LARGE_VIEW:
                                showLargeView(false);
                                break;
                        }
                    }
                });
    }

    protected void showAvatarSelectionDlg() {
        // Avatar version of the cover dialog. It passes false to takePhotoFromAlbum and true to
        // showLargeView, so those hooks know the target is the avatar.
        BTDialogV2.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_baby_info_setting_avatar))
                        .withTypes(mDlgTypes)
                        .withValues(mDlgItems)
                        .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type)
                        {
                            case IListDialogConst.S_TYPE_TAKE_PHOTO:
                                takeAvatarFromCamera();
                                break;
                            case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                                takeAvatarFromGallery();
                                break;
                            case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                                takePhotoFromAlbum(false);
                                break;
                            case IListDialogConst.S_TYPE_LARGE_VIEW:
                                showLargeView(true);
                                break;
                        }
                    }
                });
    }


}

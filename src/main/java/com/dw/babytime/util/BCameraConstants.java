/*
 * Holds the intent protocol for driving the external app named by BCAMERA_PACKAGE_NAME: its
 * component class names, extra keys and result codes. It also has helpers that build launch
 * intents and check the package. Each init*Intent method returns an explicit ACTION_MAIN intent
 * aimed at one component and filled with the extras that component reads. Starting such an intent
 * when the package is absent throws ActivityNotFoundException, so isBCameraInstalled should gate
 * it. isBCamaraOpen separately requires a remote module switch, and getBCameraVersionCode reads
 * the installed version.
 */
package com.dw.babytime.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.dw.core.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BCameraConstants {
    /**
     * Package targeted by every explicit intent built below; the three component names that follow
     * are fully qualified activity classes inside it.
     */
    public static final String BCAMERA_PACKAGE_NAME = "com.dw.videoclipper";
    public static final String COMPONENTNAME_CAMERA = "com.dw.bcamera.camera.SimpleCameraActivity1_";
    public static final String COMPONENTNAME_PHOTOEFFECT = "com.dw.bcamera.photoeffect.BaoPhotoEffectActivity_";
    public static final String COMPONENTNAME_VIDEOTRIM = "com.dw.bcamera.videotrim.VideoTrimActivity";
    /**
     * 协议定义
     */
    // intent extra 定义
    public static final String EXTRA_LAUNCH_TYPE = "launch_type";           // 启动类型
    public static final String EXTRA_CAMERA_TYPE = "camera_type";           // 拍摄类型，照片or视频
    public static final String EXTRA_PHOTO_NUM = "photo_number";            // 照片最大数量
    public static final String EXTRA_PHOTO_DELETABLE = "photo_deletable";   // 多张照片的情况下，是否可删除
    public static final String EXTRA_DURATION = "duration";                 // 时长
    public static final String EXTRA_CAMERA_TO_EDIT = "camera2edit";        // 视频，从拍摄到编辑列表的取消按钮组合
    public static final String EXTRA_EXT_INFO = "ext_info";                 // 传入及输出，扩展信息
    public static final String EXTRA_LOCAL_PATH_LIST = "local_path_list";   // 传入，待编辑文件列表，本地路径
    public static final String EXTRA_URL_LIST = "url_list";                 // 传入，待编辑文件列表，url
    public static final String EXTRA_SAVED_PATH_LIST = "saved_path";        // 输出，已编辑文件路径
    public static final String EXTRA_CREATE_TIME = "create_time";           // 输出，照片生成时间
    public static final String EXTRA_WIDTH = "width";                       // 输出，视频的宽
    public static final String EXTRA_HEIGHT = "height";                      // 输出，视频的高
    public static final String SHARE_RESULT = "share_result";               // 输出，分享结果

    // 结果类型
    public static final int SEND_RESULT_OK = 0;
    public static final int SEND_RESULT_CANCEL = 1;
    public static final int SEND_RESULT_NOT_LOGIN = 2;



    // 最小时长
    public static final int MIN_DURATION = 5 * 1000;

    // 支持编辑的最小版本
    public static final int SUPPORT_EDIT_MIN_VERSION = 19;

    /**
     * 是否安装BCamera
     * @return
     */
    public static boolean isBCameraInstalled(Context context) {
        // Only the package's presence is checked here; the installed version is read separately
        // through getBCameraVersionCode.
        return AppUtils.checkApkExist(context, BCAMERA_PACKAGE_NAME);
    }

    /**
     * 初始化拍摄照片的Intent
     * @return
     */
    public static Intent initTakePhotosIntent() {
        // ACTION_MAIN with an explicit component resolves straight to the named activity, with no
        // intent-filter matching.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(BCameraConstants.BCAMERA_PACKAGE_NAME, BCameraConstants.COMPONENTNAME_CAMERA));
        // Each builder sends its own launch type: 0 here for capture, 1 for the photo effect
        // component and 2 for video trim, so the receiving app can tell the entry points apart.
        intent.putExtra(BCameraConstants.EXTRA_LAUNCH_TYPE, 0);
        intent.putExtra(BCameraConstants.EXTRA_CAMERA_TYPE, 0);
        intent.putExtra(BCameraConstants.EXTRA_CAMERA_TO_EDIT, 0);
        // EXTRA_PHOTO_NUM is the maximum photo count, so capture is capped at 20 photos.
        intent.putExtra(BCameraConstants.EXTRA_PHOTO_NUM, 20);
        return intent;
    }

    /**
     * 初始化编辑照片Intent
     * @param path          路径
     * @param url           uri
     * @param extInfo       扩展信息
     * @return
     */
    public static Intent initEditPhotoIntent(String path, String url, String extInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(BCameraConstants.BCAMERA_PACKAGE_NAME, BCameraConstants.COMPONENTNAME_PHOTOEFFECT));
        intent.putExtra(BCameraConstants.EXTRA_LAUNCH_TYPE, 1);
        // An empty or null path leaves the extra out rather than sending an empty list. Either
        // list may be absent, and when both path and url are given both are sent. ArrayList goes
        // through the Serializable overload of putExtra.
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> list = new ArrayList<>(1);
            list.add(path);
            intent.putExtra(BCameraConstants.EXTRA_LOCAL_PATH_LIST, list);
        }
        if (!TextUtils.isEmpty(url)) {
            ArrayList<String> list = new ArrayList<>(1);
            list.add(url);
            intent.putExtra(BCameraConstants.EXTRA_URL_LIST, list);
        }
        // extInfo is put even when null, so the key is present in the extras whatever the caller
        // passes.
        intent.putExtra(BCameraConstants.EXTRA_EXT_INFO, extInfo);
        return intent;
    }

    /**
     * 初始化编辑视频Intent
     * @param path          路径
     * @param url           uri
     * @param extInfo       扩展信息
     * @return
     */
    public static Intent initEditVideoIntent(String path, String url, String extInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Same extras shape as initEditPhotoIntent, but aimed at the video trim component with
        // launch type 2.
        intent.setComponent(new ComponentName(BCameraConstants.BCAMERA_PACKAGE_NAME, BCameraConstants.COMPONENTNAME_VIDEOTRIM));
        intent.putExtra(BCameraConstants.EXTRA_LAUNCH_TYPE, 2);
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> list = new ArrayList<>(1);
            list.add(path);
            intent.putExtra(BCameraConstants.EXTRA_LOCAL_PATH_LIST, list);
        }
        if (!TextUtils.isEmpty(url)) {
            ArrayList<String> list = new ArrayList<>(1);
            list.add(url);
            intent.putExtra(BCameraConstants.EXTRA_URL_LIST, list);
        }
        intent.putExtra(BCameraConstants.EXTRA_EXT_INFO, extInfo);
        return intent;
    }

    /**
     * 是否支持Bcamera拍摄
     * @return
     */
    public static boolean isBCamaraOpen(Context context) {
        boolean open = false;
        // Both conditions must hold: SDK at least JELLY_BEAN, and the switch map from
        // BtimeSwitcher holding "tl.baipai.v1" with value 1. A null map, a missing key or any
        // other value leaves the result false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            HashMap<String, Integer> modSwitch = BtimeSwitcher.parseModSwitch();
            if (modSwitch != null && modSwitch.containsKey("tl.baipai.v1")
                    && modSwitch.get("tl.baipai.v1").intValue() == 1) {
                open = true;
            }
        }
        return open;
    }

    /**
     * Returns the installed package's versionCode. It returns 0 when the package is not installed,
     * in which case the NameNotFoundException is logged, or when the lookup raises
     * NoSuchMethodError, which is swallowed without logging.
     */
    public static int getBCameraVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo baoPackageInfo = context.getPackageManager().getPackageInfo(BCAMERA_PACKAGE_NAME, 0);
            if(baoPackageInfo != null) {
                versionCode = baoPackageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            BTLog.e("MyApplication", "can not parse manifest");
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
        }
        return versionCode;
    }
}

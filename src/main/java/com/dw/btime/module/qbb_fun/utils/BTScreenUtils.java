/*
 * Screen-size and display-notch helpers for devices whose notch APIs differ by manufacturer.
 * hasNotchInScreen and getNotchHeight pick one vendor branch through DeviceInfoUtils checks, and
 * each branch asks that vendor in its own way: vendor classes loaded by reflection, a
 * package-manager feature, a hidden system property or global settings. Each reflective call is
 * wrapped so that a missing class or method yields false, 0, null or the default value and never
 * an exception. On those devices getNotchHeight also turns the notch area on for the window as a
 * side effect.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dw.core.utils.ScreenUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class BTScreenUtils extends ScreenUtils {

    /**
     * Same settings key as the literal read in hWIsHideNotchStatus.
     */
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    /**
     * 获取真实高度
     */
    public static int getRealScreenHeight(Context context) {
        // From API 17, getRealMetrics reports the full display height, including system decoration
        // areas; older versions fall back to ScreenUtils.getScreenHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            int screenHeight = dm.heightPixels;
            return screenHeight;
        }
        return getScreenHeight(context, false);
    }

    /**
     * 换的屏全面屏导航栏
     */
    public static boolean isFullScreenGesture(Context context) {
        // True only on API 17 or higher, when DeviceInfoUtils.isXiaomi matches and the global
        // setting "force_fsg_nav_bar" is non-zero; any exception while reading it leaves false.
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //小米全面屏手势
            if (DeviceInfoUtils.isXiaomi()) {
                try {
                    ret = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }


    /**
     * Fixed value returned by getNotchHeight for the isOppo branch; oppoGetNotchHeight returns the
     * same 80 as a literal.
     */
    public static final int OPPO_LIUHAI_HEIGHT = 80;

    /**
     * 是否有刘海屏
     *
     * @param context
     * @return
     */
    public static boolean hasNotchInScreen(Context context) {
        // The checks run in this order and the first matching vendor decides; a device matching
        // none reports no notch.
        if (DeviceInfoUtils.isHuawei()) {
            return hWHasNotchInScreen(context);
        } else if (DeviceInfoUtils.isOppo()) {
            return oppoHasNotchInScreen(context);
        } else if (DeviceInfoUtils.isVivo()) {
            return vivoHasNotchInScreen(context);
        } else if (DeviceInfoUtils.isXiaomi()) {
            return xiaomiHasNotchInScreen();
        }
        return false;
    }

    /**
     * 返回刘海的高度
     *
     * @param context
     * @return
     */
    public static int getNotchHeight(Context context) {
        // Returns 0 without a notch. It can return -1 on the isXiaomi branch, where
        // MIGetNotchHeight finds neither a resource nor a known model.
        if (!hasNotchInScreen(context)) {
            return 0;
        }
        if (DeviceInfoUtils.isHuawei()) {
            int[] notchSize = hWGetNotchSize(context);
            if (notchSize == null) {
                return 0;
            } else {
                // Index 1 is the height half of the width and height pair.
                return notchSize[1];
            }
        } else if (DeviceInfoUtils.isOppo()) {
            return OPPO_LIUHAI_HEIGHT;
        } else if (DeviceInfoUtils.isVivo()) {
            // Takes the larger of the two dp-based heights converted with dp2px.
            return Math.max(vivoGetNotchHeight(context), vivoGetStatusBarHeight(context));
        } else if (DeviceInfoUtils.isXiaomi()) {
            // 小米开启刘海屏
            if (context instanceof Activity) {
                openMiNotch(((Activity) context));
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    openMiNotch(((Activity) baseContext));
                }
            }
            return MIGetNotchHeight(context);
        }
        return 0;
    }


    /**
     * 华为是否有刘海屏
     *
     * @param context
     * @return
     */
    public static boolean hWHasNotchInScreen(Context context) {
        // Calls the static hasNotchInScreen of the vendor class by reflection; any failure is
        // logged and gives false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchInScreen Exception");
        }
        return ret;
    }

    /**
     * 华为 获取刘海尺寸：width、height
     * int[0]值为刘海宽度 int[1]值为刘海高度
     *
     * @param context
     * @return
     */
    @Nullable
    public static int[] hWGetNotchSize(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Returns the vendor's array, or null when the class, the method or the call fails.
            return (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        }
        return null;
    }


    //设置应用窗口在华为刘海屏手机使用刘海区,默认非全屏不使用刘海区
    public static void hWSetFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        // Wraps the window's current attributes in the vendor LayoutParamsEx and sets flag
        // 0x00010000 on it through addHwFlags; any reflective failure is only logged.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(ViewGroup.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);

        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }

    /**
     * 设置应用窗口不使用华为刘海区
     *
     * @param window
     */
    public static void hWSetNotFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(ViewGroup.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            // Undoes hWSetFullScreenWindowLayoutInDisplayCutout by clearing the same 0x00010000
            // flag through clearHwFlags.
            Method method = layoutParamsExCls.getMethod("clearHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);

        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }

    /**
     * 隐藏刘海区域
     *
     * @param context
     * @return (1:隐藏, 0:不隐藏)，默认值为0
     */
    public static boolean hWIsHideNotchStatus(Context context) {
        int ret = 0;
        ContentResolver contentResolver = context.getContentResolver();
        String displayNotchStatus = "display_notch_status";
        // The unset default is 0, so only a stored value of exactly 1 counts as hidden.
        ret = Settings.Secure.getInt(contentResolver, displayNotchStatus, 0);
        return ret == 1;
    }


    // --------------- OPPO

    /**
     * OPPO 是否有刘海屏
     *
     * @param context
     * @return
     */
    public static boolean oppoHasNotchInScreen(Context context) {
        try {
            // Answered by a package-manager system feature rather than reflection; an exception
            // gives false.
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int oppoGetNotchHeight() {
        return 80;
    }


    // --------------- VIVO

    /**
     * VIVO 是否有刘海屏
     *
     * @param context
     * @return
     */
    public static boolean vivoHasNotchInScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Asks the vendor feature class, by reflection, about feature 0x00000020; any failure
            // gives false.
            ret = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchInScreen Exception");
        }
        return ret;
    }

    public static int vivoGetNotchHeight(Context context) {
        // Converted from dp with the inherited ScreenUtils.dp2px, so the pixel value depends on
        // screen density.
        return dp2px(context, 27f);
    }

    public static int vivoGetStatusBarHeight(Context context) {
        return dp2px(context, 32f);
    }

    // --------------- Smartisan


    /**
     * Smartisan 是否有刘海屏
     *
     * @param context
     * @return
     */
    public static boolean smartisanHasNotchInScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("smartisanos.api.DisplayUtilsSmt");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Same reflective pattern as vivoHasNotchInScreen, but with the vendor class
            // smartisanos.api.DisplayUtilsSmt and feature 0x00000001.
            ret = (boolean) get.invoke(ftFeature, 0x00000001);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchInScreen Exception");
        }
        return ret;
    }

    // --------------- XiaoMi

    private static int getSystemPropertyInt(String key, int defaultValue) {
        // Reads an int through the hidden android.os.SystemProperties.getInt by reflection; any
        // failure returns defaultValue unchanged.
        int ret = defaultValue;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = defaultValue;
            ret = (int) get.invoke(SystemProperties, valueArgs);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 小米是否有刘海屏
     *
     * @return
     */
    public static boolean xiaomiHasNotchInScreen() {
        // Only a property value of exactly 1 counts; an absent property reads as the default 0,
        // which gives false.
        return getSystemPropertyInt("ro.miui.notch", 0) == 1;
    }


    public static int MIGetNotchHeight(Context context) {
        // -1 marks "unknown". A positive id for the android "notch_height" dimen gives its pixel
        // size; otherwise the model checks supply 85 or 89, and any other model keeps -1.
        int result = -1;
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (result == -1) {
            if (DeviceInfoUtils.isXiaomi8se()) {
                result = 85;
            } else if (DeviceInfoUtils.isXiaomi8() || DeviceInfoUtils.isXiaomiMI8Explorer() || DeviceInfoUtils.isXiaomiRedmi6Pro()) {
                result = 89;
            }
        }
        return result;
    }


    public static boolean isMIStystemNotchOpen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A "force_black" value of 1 means the notch area is turned off; unset reads as 0 and
            // counts as open. Below API 17 this always returns false.
            return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) != 1;
        }
        return false;
    }

    /**
     * 开启刘海屏
     *
     * @param activity
     */
    public static void openMiNotch(Activity activity) {
        // Applies the combined extra flags through Window.addExtraFlags by reflection, only while
        // the system setting leaves the notch area open; a missing method is only logged.
        if (isMIStystemNotchOpen(activity)) {
            try {
                int flag = 0x00000100 | 0x00000200 | 0x00000400;
                Class wmFasterCls = Window.class;
                Method method = wmFasterCls.getMethod("addExtraFlags", int.class);
                method.invoke(activity.getWindow(), flag);
            } catch (Exception e) {
                Log.i("BTScreenUtils", "addExtraFlags not found.");
            }
        }
    }


}

/*
 * Reads device identity, network address, carrier, manufacturer and model, and memory figures from
 * Android system services and Build constants. Each method is static and independent. Service
 * lookups sit in try blocks that print the exception and fall back to null or 0, so callers must
 * handle those defaults. The model helpers build on the plain manufacturer checks, which compare
 * Build.MANUFACTURER as an exact string.
 */
package com.dw.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfoUtils {

    /**
     * 获取手机设备号
     */
    public static String getDeviceId(Context context) {
        String strId = null;
        try {
            // Null when the telephony service is unavailable or getDeviceId throws, for example a
            // SecurityException when the phone-state permission is not granted.
            TelephonyManager teleManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (teleManager != null)
                strId = teleManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strId;
    }

    /**
     * 获取Mac地址  大于等于6.0需要调用getMacAddressNew()
     */
    public static String getMacAddress(Context context) {
        String macAdd = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing Wi-Fi service makes this call throw, which is caught and leaves null; from
            // Android 6.0 the platform returns a fixed placeholder here rather than the real
            // address.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
                macAdd = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAdd;
    }

    /**
     * 获取Mac地址(大于等于6.0) 低于6.0调用  getMacAddress()
     */
    public static String getMacAddressNew(Context context) {
        // From API 23 the address is read from the interface named wlan0; when it does not exist,
        // getByName returns null, the next call throws, and the method ends with null.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                NetworkInterface itf = NetworkInterface.getByName("wlan0");
                byte[] bs = itf.getHardwareAddress();
                return formatMacAddress(bs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return getMacAddress(context);
        }
        return null;
    }

    /**
     * 获取IMEI
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            // Same call as getDeviceId, so both methods return the same value.
            TelephonyManager teleManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (teleManager != null)
                imei = teleManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 格式化mac地址
     *
     * @param data 需要转化的byte[]数据
     * @return 格式化后的mac地址
     */
    private static String formatMacAddress(byte[] data) {
        String strMacAddr = null;
        try {
            StringBuilder sb = new StringBuilder("");
            if (data != null && data.length > 0) {
                // Example: bytes 0x0A, 0xFF give "0a:ff". Masking with 0xFF turns the signed byte
                // -1 into 255, so toHexString gives "ff" rather than "ffffffff"; single digits get
                // a leading zero, and letters are lowercase.
                for (int i = 0; i < data.length; i++) {
                    byte b = data[i];
                    // 位与操作，将byte转化为16进制
                    int value = b & 0xFF;
                    String hex = Integer.toHexString(value);
                    if (hex.length() < 2) {
                        sb.append(0);
                    }
                    if (i != data.length - 1) {
                        sb.append(hex).append(":");
                    } else {
                        sb.append(hex);
                    }
                }
                strMacAddr = sb.toString();
                return strMacAddr;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取本机IP地址  支持移动网络和wifi
     */
    public static String getIPAddress(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Only a connected mobile or Wi-Fi network gives an address; no active network,
            // another network type or any exception yields null.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
                    try {
                        for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = (NetworkInterface) en.nextElement();
                            for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                                // Returns the first non-loopback IPv4 address on any interface, in
                                // the order the interfaces are enumerated, which need not be the
                                // cellular one.
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        ex.printStackTrace();
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {  //当前使用无线网络
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // WifiInfo.getIpAddress packs the address with the first octet in the lowest
                    // byte, which intIP2StringIP unpacks.
                    return intIP2StringIP(wifiInfo.getIpAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    public static int getNetOperator(Context context) {
        // Stays 0 when the SIM operator string is null or empty, matches none of the codes below,
        // or an exception occurs; 46000 and 46002 both map to 1.
        int operator = 0;
        try {
            TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (teleManager != null) {
                String carrierString = teleManager.getSimOperator();
                if (carrierString == null || carrierString.length() <= 0) {
                    return operator;
                }
                // 中国移动号码
                if (carrierString.equals("46000") || carrierString.equals("46002")) {
                    operator = 1;
                    // 中国联通号码
                } else if (carrierString.equals("46001")) {
                    operator = 2;
                    // 中国电信号码
                } else if (carrierString.equals("46003")) {
                    operator = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operator;
    }


    //Huawei手机
    public static boolean isHuawei() {
        // Exact, case-sensitive comparison; each manufacturer helper uses its own casing of the
        // string, and a device reporting a different casing gives false.
        return "HUAWEI".equals(Build.MANUFACTURER);
    }

    //Vivo手机
    public static boolean isVivo() {
        return "vivo".equals(Build.MANUFACTURER);
    }

    //OPPO手机
    public static boolean isOppo() {
        return "OPPO".equals(Build.MANUFACTURER);
    }

    //Xiaomi小米手机
    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    //Samsung三星手机
    public static boolean isSamsung() {
        return "samsung".equals(Build.MANUFACTURER);
    }

    //Meizu魅族手机
    public static boolean isMeizu() {
        return "Meizu".equals(Build.MANUFACTURER);
    }

    /**
     * 判断华为Mate 9
     *
     * @return 设备型号 "MHA-AL00"
     */
    public static boolean isHuaweiMate9() {
        String model = Build.MODEL;
        // The model helpers require the matching manufacturer check and an exact model string.
        return isHuawei() && "MHA-AL00".equals(model);
    }

    /**
     * 判断VivoX7
     *
     * @return 设备型号 "vivo X7Plus" 或 "vivo X7"
     */
    public static boolean isVivoX7() {
        String model = Build.MODEL;
        return isVivo() && ("vivo X7Plus".equals(model) || "vivo X7".equals(model));
    }

    /**
     * 判断VivoX3L
     *
     * @return 设备型号 "vivo X3L"
     */
    public static boolean isVivoX3L() {
        String model = Build.MODEL;
        return isVivo() && "vivo X3L".equals(model);
    }

    /**
     * 判断VIVO X23
     *
     * @return 设备型号 "V1809A"
     */
    public static boolean isVivoX23() {
        String model = Build.MODEL;
        return isVivo() && "V1809A".equals(model);
    }

    /**
     * 判断三星Sdk 4系统
     */
    public static boolean isSamsung4() {
        int version = Build.VERSION.SDK_INT;
        // isSamsung4, isSamsung5 and isSamsung6 cover API 14 to 20, 21 to 22, and 23 upward, with
        // no overlap; below 14 all three are false.
        return isSamsung()
                && version >= 14
                && version < 21;
    }

    /**
     * 判断三星Sdk 5系统
     */
    public static boolean isSamsung5() {
        int version = Build.VERSION.SDK_INT;
        return isSamsung()
                && version >= 21
                && version < 23;
    }

    /**
     * 判断三星Sdk 6系统
     */
    public static boolean isSamsung6() {
        int version = Build.VERSION.SDK_INT;
        return isSamsung()
                && version >= 23;
    }

    public static boolean isSamsungS7() {
        // Unlike isSamsung, both the model and the manufacturer are compared ignoring case.
        return android.os.Build.MODEL.equalsIgnoreCase("SM-G9300") &&
                android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    /**
     * 判断 小米Redmi Note系列 手机
     */
    public static boolean isRedmiNote() {
        // Substring match on Build.MODEL, so any model name containing the text qualifies.
        return isXiaomi() &&
                (Build.MODEL.contains("Redmi Note"));
    }

    //    小米8se
    public static boolean isXiaomi8se() {
        return isXiaomi() &&
                (Build.MODEL.contains("MI 8 SE"));
    }

    //    小米8
    public static boolean isXiaomi8() {
        // Since "MI 8" is contained in "MI 8 SE", a model that satisfies isXiaomi8se also
        // satisfies this check; "MI8 Explorer" has no space and does not.
        return isXiaomi() &&
                (Build.MODEL.contains("MI 8"));
    }

    //    小米8 Lite
    public static boolean isXiaomi8Lite() {
        return isXiaomi() &&
                (Build.MODEL.contains("MI8Lite"));
    }

    //    小米9
    public static boolean isXiaomi9() {
        return isXiaomi() &&
                (Build.MODEL.contains("MI 9"));
    }

    //    POCO
    public static boolean isXiaomiPOCO() {
        // Whole-string comparison ignoring case, unlike the substring checks around it.
        return isXiaomi() &&
                (Build.MODEL.equalsIgnoreCase("POCO F1"));
    }

    /**
     * 判断 小米 ROM 系统 是否在9.0 以上
     */
    public static boolean isXiaomiSdk9() {
        // Version code P is API 28, so this tests the Android platform version, not any vendor
        // numbering.
        return isXiaomi() &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    //Redmi6Pro
    public static boolean isXiaomiRedmi6Pro() {
        return isXiaomi() &&
                (Build.MODEL.contains("Redmi 6 Pro"));
    }

    //MI8 Explorer
    public static boolean isXiaomiMI8Explorer() {
        return isXiaomi() &&
                (Build.MODEL.contains("MI8 Explorer"));
    }

    /**
     * 获取设备总内存
     */
    public static long getTotalRam(Context context) {
        long size = 0;
        try {
            ActivityManager lManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (lManager != null) {
                ActivityManager.MemoryInfo lMemInfo = new ActivityManager.MemoryInfo();
                lManager.getMemoryInfo(lMemInfo);
                // Total memory in bytes as reported by ActivityManager.MemoryInfo; 0 if the
                // service is missing or the call throws.
                size = lMemInfo.totalMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取设备当前可用内存
     */
    public static long getAvailRam(Context context) {
        long size = 0;
        try {
            ActivityManager lManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (lManager != null) {
                ActivityManager.MemoryInfo lMemInfo = new ActivityManager.MemoryInfo();
                lManager.getMemoryInfo(lMemInfo);
                // A snapshot of the memory currently available, in bytes, which changes between
                // calls; also 0 on failure.
                size = lMemInfo.availMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}

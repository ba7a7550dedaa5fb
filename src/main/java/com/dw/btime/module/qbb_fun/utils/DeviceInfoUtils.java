/*
 * Reads identifiers, addresses, carrier and memory figures from Android system services, and tells
 * device makes and models apart by comparing Build.MANUFACTURER and Build.MODEL. Each getter asks
 * the matching system service through the Context, catches any exception, and returns a fallback
 * (null, 0 or 0L) instead of throwing. getMacAddressNew picks between reading a network interface
 * directly and delegating to getMacAddress. getIPAddress takes one of two paths, by the type of
 * the active connection, and uses intIP2StringIP for the Wi-Fi path. No state is shared, so the
 * methods can be called in any order.
 */
package com.dw.btime.module.qbb_fun.utils;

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
     * Asks the telephony service, looked up through the application context, for its device id. A
     * missing service leaves the result null. Any exception the call throws is printed and also
     * yields null, for example a SecurityException when phone-state permission is absent.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info. If the Wi-Fi service is unavailable,
     * the resulting NullPointerException is caught and null is returned.
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * On API level 23 and above, reads the hardware address of the interface named "wlan0" and
     * formats it. Below 23, delegates to getMacAddress.
     */
    public static String getMacAddressNew(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // getByName returns null when no interface has this name. The NullPointerException
                // on the next line is then caught and the method falls through to return null.
                NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                byte[] address = networkInterface.getHardwareAddress();
                return formatHardwareAddress(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return getMacAddress(context);
        }
        return null;
    }

    /**
     * Makes the same getDeviceId call as getDeviceId(Context), so both methods return the same
     * value.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Renders bytes as lowercase two-digit hex pairs joined by colons. For example, {0x0A, (byte)
     * 0xFF} becomes "0a:ff". A null or empty array returns null rather than an empty string.
     */
    private static String formatHardwareAddress(byte[] hardwareAddress) {
        try {
            StringBuilder sb = new StringBuilder("");
            if (hardwareAddress != null && hardwareAddress.length > 0) {
                for (int i = 0; i < hardwareAddress.length; i++) {
                    // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
                    // yields "ff" and not "ffffffff".
                    int chcode = (hardwareAddress[i] & 0xFF);
                    String hexStr = Integer.toHexString(chcode);
                    // Pads single-digit values such as 0xA to "0a", so every byte takes two
                    // characters.
                    if (hexStr.length() < 2) {
                        sb.append(0);
                    }
                    if (i != (hardwareAddress.length - 1)) {
                        sb.append(hexStr).append(":");
                    } else {
                        sb.append(hexStr);
                    }
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an IPv4 string only when the active network is connected. The method checks for
     * mobile or Wi-Fi type. Any other type, no connection, or an exception gives null.
     */
    public static String getIPAddress(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        // On mobile data, scans every interface and returns the first non-loopback
                        // IPv4 address, in enumeration order. This may belong to any interface,
                        // not necessarily the cellular one.
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // WifiInfo packs the IPv4 address into an int with the first octet in the
                    // lowest byte, which intIP2StringIP unpacks.
                    int ipAddress = wifiInfo.getIpAddress();
                    return intIP2StringIP(ipAddress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * 获取SIM卡网络运营商
     */
    public static int getNetOperator(Context context) {
        // Stays 0 when there is no telephony service, the SIM operator is empty or unmatched, or
        // an exception occurs. Otherwise it becomes 1, 2 or 3 according to the code comments
        // below.
        int netType = 0;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getSimOperator();
                if (operator != null && operator.length() > 0) {
                    if (operator.equals("46000")
                            || operator.equals("46002")) {// 中国移动 46000 46002
                        netType = 1;
                    } else if (operator.equals("46001")) {// 中国联通 ---46001
                        netType = 2;
                    } else if (operator.equals("46003")) {// 中国电信 ---46003
                        netType = 3;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }

    /**
     * Each of these manufacturer checks is an exact, case-sensitive comparison with
     * Build.MANUFACTURER, so any other spelling or casing returns false.
     */
    public static boolean isHuawei() {
        return "HUAWEI".equals(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equals(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "OPPO".equals(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equals(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "Meizu".equals(Build.MANUFACTURER);
    }

    /**
     * The model checks combine a manufacturer check with an exact comparison of Build.MODEL.
     */
    public static boolean isHuaweiMate9() {
        return isHuawei() && "MHA-AL00".equals(Build.MODEL);
    }

    public static boolean isVivoX7() {
        String model = Build.MODEL;
        boolean isX7Plus = isVivo() && "vivo X7Plus".equals(model);
        boolean isX7 = isVivo() && "vivo X7".equals(model);
        return isX7Plus || isX7;
    }

    public static boolean isVivoX3L() {
        String model = Build.MODEL;
        return isVivo() && "vivo X3L".equals(model);
    }

    /**
     * API levels 14 to 20 here, 21 to 22 in isSamsung5, and 23 and above in isSamsung6. These
     * ranges do not overlap, so at most one of the three is true on a device.
     */
    public static boolean isSamsung4() {
        int sdkInt = Build.VERSION.SDK_INT;
        return isSamsung() && sdkInt >= 14 && sdkInt < 21;
    }

    public static boolean isSamsung5() {
        int sdkInt = Build.VERSION.SDK_INT;
        return isSamsung() && sdkInt >= 21 && sdkInt < 23;
    }

    public static boolean isSamsung6() {
        int sdkInt = Build.VERSION.SDK_INT;
        return isSamsung() && sdkInt >= 23;
    }

    /**
     * Unlike isSamsung, both strings are compared ignoring case.
     */
    public static boolean isSamsungS7() {
        return Build.MODEL.equalsIgnoreCase("SM-G9300") &&
                Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    /**
     * True only when isHuawei() holds and the model contains the substring "Redmi Note".
     */
    public static boolean isRedmiNote(){
        return  isHuawei() && Build.MODEL.contains("Redmi Note");
    }

    public static boolean isXiaomi8se(){
        return  isXiaomi() && Build.MODEL.contains("MI 8 SE");
    }

    // Xiaomi 8
    public static boolean isXiaomi8(){
        // Uses a substring test, so a model like "MI 8 SE" also passes. Callers that must tell
        // them apart need to test isXiaomi8se first. "MI8 Explorer" has no space after MI and does
        // not pass.
        return  isXiaomi() && Build.MODEL.contains("MI 8");
    }

    public static boolean isXiaomiRedmi6Pro(){
        return  isXiaomi() && Build.MODEL.contains("Redmi 6 Pro");
    }

    public static boolean isXiaomiMI8Explorer(){
        return  isXiaomi() && Build.MODEL.contains("MI8 Explorer");
    }

    /**
     * Returns total device memory in bytes from ActivityManager.MemoryInfo, or 0 if the service is
     * missing or the call throws.
     */
    public static long getTotalRam(Context context) {
        long ram = 0L;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                ram = info.totalMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ram;
    }

    /**
     * Returns available memory in bytes at the moment of the call. As with getTotalRam, it returns
     * 0 when the service is missing or throws.
     */
    public static long getAvailRam(Context context) {
        long avail = 0L;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                avail = memoryInfo.availMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avail;
    }
}

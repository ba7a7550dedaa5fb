/*
 * Reports the device's current network from the ConnectivityManager of the application context:
 * whether the active network is mobile, which mobile generation its subtype falls in, its raw
 * type, and whether a network is available. Each method repeats the same lookup, so they share no
 * state and can be called in any order. Each one turns a thrown Exception or NoSuchMethodError
 * into a printed stack trace and a false or -1 result. The 2G, 3G and 4G checks accept only mobile
 * networks, so on Wi-Fi all three are false.
 */
package com.dw.babytime.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

@Deprecated
public class NetWorkUtils {

    /**
     * The active network must be TYPE_MOBILE and its subtype one of the listed codes;
     * NETWORK_TYPE_UNKNOWN is in the list, so a mobile network with an unrecognised subtype counts
     * as 2G.
     */
    public static boolean is2GNetwork(@NonNull Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context.
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager or a null active network info, for example with no connection, leads
            // to false.
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int nType = networkInfo.getType();
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        int subType = networkInfo.getSubtype();
                        if (subType == TelephonyManager.NETWORK_TYPE_EDGE
                                || subType == TelephonyManager.NETWORK_TYPE_GPRS
                                || subType == TelephonyManager.NETWORK_TYPE_IDEN
                                || subType == TelephonyManager.NETWORK_TYPE_CDMA
                                || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                                || subType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                            return true;
                        }
                    }
                }
            }
            // Reached when the manager, network info, type or subtype check fails; the return
            // after the catch blocks covers thrown errors.
            return false;
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 判断引用程序是否连接到3G网络
     *
     * @return true表示是3G网络
     */
    public static boolean is3GNetwork(@NonNull Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context.
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int nType = networkInfo.getType();
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        int subType = networkInfo.getSubtype();
                        // Only these EVDO, HSPA-family, UMTS and eHRPD subtypes count as 3G; an
                        // LTE or unknown subtype gives false here.
                        if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                                || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                                || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                                || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                                || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                                || subType == TelephonyManager.NETWORK_TYPE_HSPA
                                || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                                || subType == TelephonyManager.NETWORK_TYPE_UMTS
                                || subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 判断引用程序是否连接到4G网络
     *
     * @return true表示是4G网络
     */
    public static boolean is4GNetwork(@NonNull Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context.
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int nType = networkInfo.getType();
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        int subType = networkInfo.getSubtype();
                        // LTE is the only subtype accepted as 4G.
                        if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean isMobileNetwork(@NonNull Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context.
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int nType = networkInfo.getType();
                    // Any mobile subtype counts, so this is true whenever one of the three
                    // generation checks is, and also for subtypes none of them lists.
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
            return false;
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the ConnectivityManager TYPE_* value of the active network, for example TYPE_WIFI on
     * Wi-Fi, or -1 when there is no manager, no active network or a thrown error.
     */
    public static int getNetworkType(@NonNull Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context.
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.getType();
                }
            }
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 判断引用程序是否连接网络
     *
     * @param context
     * @return true表示连接到网络
     */
    public static boolean networkIsAvailable(Context context) {
        // Requires only that the active network reports isAvailable; unlike the overload below, it
        // does not also require isConnected.
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context.
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable())
                    return true;
            }
            return false;
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoSuchFieldError ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 判断引用程序是否连接网络
     *
     * @param context
     * @param networkType  网络类型{@link ConnectivityManager#TYPE_MOBILE}...
     * @return true表示连接到网络
     */
    public static boolean networkIsAvailable(Context context, int networkType) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context.
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                // Looks up the given type with getNetworkInfo instead of taking the active
                // network, so a type that is connected but not active still gives true, and null
                // info gives false.
                NetworkInfo networkInfo = connMgr.getNetworkInfo(networkType);
                if (networkInfo != null && networkInfo.isConnected()
                        && networkInfo.isAvailable())
                    return true;
            }
            return false;
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}

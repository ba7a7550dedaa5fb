package com.dw.btime.lib_monitor.monitor.flow;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Thin wrappers over NetworkStatsManager; every query needs API 23, and failed lookups surface as
 * -1 rather than exceptions.
 */
public class FlowUtils {

    /**
     * 查询一段时间内当前 uid 的明细流量(累加所有 bucket)
     * @param context
     * @param startTime milliseconds since the Epoch
     * @param endTime
     * @param networkType NetworkCapabilities.TRANSPORT_CELLULAR(0) NetworkCapabilities.TRANSPORT_WIFI(1)
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long queryDetailTotalBytes(final Context context, long startTime, long endTime, int networkType) {
        NetworkStatsManager networkStatsManager;
        NetworkStats networkStats = null;
        try {
            // Any exception here, such as a missing usage-stats permission, is swallowed and
            // leaves networkStats null, giving -1.
            networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (networkStatsManager != null) {
                // Uid comes from getCurrentUid, which may be -1 on failure; the query then matches
                // no app.
                networkStats = networkStatsManager.queryDetailsForUid(networkType, getSubscriberId(context), startTime, endTime, getCurrentUid(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result also yields -1, indistinguishable from a failed query.
        if (networkStats != null && networkStats.hasNextBucket()) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            long bytes = 0;
            // Every bucket in the range is read and added, so a period split across buckets is
            // fully counted.
            while (networkStats.hasNextBucket()) {
                networkStats.getNextBucket(bucket);
                bytes += bucket.getTxBytes() + bucket.getRxBytes();
            }
            try {
                // Closed only on the non-empty path; an empty result is left unclosed.
                networkStats.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytes;
        }
        return -1;
    }

    /**
     * 查询一段时间内taken的 summary
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @param networkType NetworkCapabilities.TRANSPORT_CELLULAR(0) NetworkCapabilities.TRANSPORT_WIFI(1)
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long querySummaryTotalBytes(final Context context, long startTime, long endTime, int networkType) {
        NetworkStatsManager networkStatsManager;
        NetworkStats.Bucket bucket = null;
        try {
            networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (networkStatsManager != null) {
                // Device-wide summary for the user, not limited to this app.
                bucket = networkStatsManager.querySummaryForUser(networkType, getSubscriberId(context), startTime, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bucket != null) {
            return bucket.getTxBytes() + bucket.getRxBytes();
        }
        return -1;
    }

    /**
     * 查询一段时间内taken的 uid 总流量
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @param networkType NetworkCapabilities.TRANSPORT_CELLULAR(0) NetworkCapabilities.TRANSPORT_WIFI(1)
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long sumUidTotalBytes(final Context context, long startTime, long endTime, int networkType) {
        NetworkStatsManager networkStatsManager;
        NetworkStats networkStats = null;
        try {
            networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (networkStatsManager != null) {
                // Returns one bucket per uid/state/tag combination; the loop below filters to this
                // app's uid.
                networkStats = networkStatsManager.querySummary(networkType, getSubscriberId(context), startTime, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (networkStats != null) {
            long bytes = 0;
            int uid = getCurrentUid(context);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            // do-while reads a bucket before checking hasNextBucket, so an empty result still runs
            // once on a blank bucket; it adds nothing unless its uid matches, and then returns 0
            // rather than -1.
            do {
                networkStats.getNextBucket(bucket);
                int bucketUid = bucket.getUid();
                // Several buckets can share this uid (for example foreground and background), so
                // all are added.
                if (bucketUid == uid) {
                    bytes += bucket.getRxBytes() + bucket.getTxBytes();
                }
            } while (networkStats.hasNextBucket());
            try {
                networkStats.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytes;
        }
        return -1;
    }

    /**
     * 查询一段时间内taken的 uid 接收流量
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @param networkType NetworkCapabilities.TRANSPORT_CELLULAR(0) NetworkCapabilities.TRANSPORT_WIFI(1)
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long sumUidReceivedBytes(final Context context, long startTime, long endTime, int networkType) {
        NetworkStatsManager networkStatsManager;
        NetworkStats networkStats = null;
        try {
            networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (networkStatsManager != null) {
                networkStats = networkStatsManager.querySummary(networkType, getSubscriberId(context), startTime, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (networkStats != null) {
            long received = 0;
            int uid = getCurrentUid(context);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            do {
                networkStats.getNextBucket(bucket);
                int bucketUid = bucket.getUid();
                if (bucketUid == uid) {
                    received += bucket.getRxBytes();
                }
            } while (networkStats.hasNextBucket());
            try {
                networkStats.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return received;
        }
        return -1;
    }

    /**
     * 查询一段时间内taken的 uid 发出流量
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @param networkType NetworkCapabilities.TRANSPORT_CELLULAR(0) NetworkCapabilities.TRANSPORT_WIFI(1)
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long sumUidTransmittedBytes(final Context context, long startTime, long endTime, int networkType) {
        NetworkStatsManager networkStatsManager;
        NetworkStats networkStats = null;
        try {
            networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (networkStatsManager != null) {
                networkStats = networkStatsManager.querySummary(networkType, getSubscriberId(context), startTime, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (networkStats != null) {
            long transmitted = 0;
            int uid = getCurrentUid(context);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            do {
                networkStats.getNextBucket(bucket);
                int bucketUid = bucket.getUid();
                if (bucketUid == uid) {
                    transmitted += bucket.getTxBytes();
                }
            } while (networkStats.hasNextBucket());
            try {
                networkStats.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return transmitted;
        }
        return -1;
    }

    /**
     * 查询指定时间内当前 uid 总流量
     * @param context
     * @param startTime sinceTime since the Epoch
     * @param endTime
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTotalBytesWifi(Context context, long startTime, long endTime) {
        // Passes ConnectivityManager.TYPE_WIFI (1) as the network type, the same value as the
        // literal 1 used elsewhere for wifi.
        return sumUidTotalBytes(context, startTime, endTime, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 查询指定时间内当前 uid 接受流量
     * @param context
     * @param startTime sinceTime since the Epoch
     * @param endTime
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryReceivedBytesWifi(Context context, long startTime, long endTime) {
        return sumUidReceivedBytes(context, startTime, endTime, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 查询指定时间内当前 uid 发送流量
     * @param context
     * @param startTime sinceTime since the Epoch
     * @param endTime
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTransmittedBytesWifi(Context context, long startTime, long endTime) {
        return sumUidTransmittedBytes(context, startTime, endTime, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 查出今天 uid Wifi 总流量
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTotalBytesWifiToday(Context context) {
        // "Today" runs from local midnight to now in the device's default time zone.
        return getCurrentUidSummaryTotalBytesWifi(context, startOfToday(), System.currentTimeMillis());
    }

    /**
     * 查出昨天 uid Wifi 总流量
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTotalBytesWifiYesterday(Context context) {
        // Yesterday is the half-open span from yesterday's midnight to today's midnight.
        return getCurrentUidSummaryTotalBytesWifi(context, startOfYesterday(), startOfToday());
    }

    /**
     * 查出昨天 uid Wifi 接收流量
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryReceivedBytesWifiYesterday(Context context) {
        return getCurrentUidSummaryReceivedBytesWifi(context, startOfYesterday(), startOfToday());
    }

    /**
     * 查出昨天 uid Wifi 发送流量
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTransmittedBytesWifiYesterday(Context context) {
        return getCurrentUidSummaryTransmittedBytesWifi(context, startOfYesterday(), startOfToday());
    }

    /**
     * 查出本月 uid Wifi 总流量
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTotalBytesWifiMonth(Context context) {
        // Month runs from local midnight on the 1st to now; on the 1st it equals today's range.
        return getCurrentUidSummaryTotalBytesWifi(context, startOfMonth(), System.currentTimeMillis());
    }

    /**
     * 查询一段时间内taken的 Wifi 流量
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long queryWifiDetailTotalBytes(final Context context, long startTime, long endTime) {
        // 1 selects wifi, matching TYPE_WIFI.
        return queryDetailTotalBytes(context, startTime, endTime, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 查询一段时间内taken的 Wifi 流量
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long queryWifiSummaryTotalBytes(final Context context, long startTime, long endTime) {
        return querySummaryTotalBytes(context, startTime, endTime, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 获取指今日 Wifi 总流量
     * @param context
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getDetailTotalBytesWifiToday(final Context context) {
        long startTime = startOfToday();
        long endTime = System.currentTimeMillis();
        return queryWifiDetailTotalBytes(context, startTime, endTime);
    }

    /**
     * 获取指本月 Wifi 总流量
     * @param context
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getDetailTotalBytesWifiMonth(final Context context) {
        long startTime = startOfMonth();
        long endTime = System.currentTimeMillis();
        return queryWifiDetailTotalBytes(context, startTime, endTime);
    }

    /**
     * 获取指今日 Wifi 总流量
     * @param context
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getSummaryTotalBytesWifiToday(final Context context) {
        long startTime = startOfToday();
        long endTime = System.currentTimeMillis();
        return queryWifiSummaryTotalBytes(context, startTime, endTime);
    }

    /**
     * 获取指本月 Wifi 总流量
     * @param context
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getSummaryTotalBytesWifiMonth(final Context context) {
        long startTime = startOfMonth();
        long endTime = System.currentTimeMillis();
        return queryWifiSummaryTotalBytes(context, startTime, endTime);
    }

    /**
     * 查询一段时间内taken的移动网络流量
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long queryMobileDetailTotalBytes(final Context context, long startTime, long endTime) {
        // 0 selects mobile, matching TYPE_MOBILE.
        return queryDetailTotalBytes(context, startTime, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 查询一段时间内taken的移动网络流量
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long queryMobileSummaryTotalBytes(final Context context, long startTime, long endTime) {
        return querySummaryTotalBytes(context, startTime, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 获取指今日移动网络总流量
     * @param context
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getDetailTotalBytesMobileToday(final Context context) {
        long startTime = startOfToday();
        long endTime = System.currentTimeMillis();
        return queryMobileDetailTotalBytes(context, startTime, endTime);
    }

    /**
     * 获取指本月移动网络总流量
     * @param context
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getDetailTotalBytesMobileMonth(final Context context) {
        long startTime = startOfMonth();
        long endTime = System.currentTimeMillis();
        return queryMobileDetailTotalBytes(context, startTime, endTime);
    }

    /**
     * 获取指今日移动网络总流量
     * @param context
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getSummaryTotalBytesMobileToday(final Context context) {
        long startTime = startOfToday();
        long endTime = System.currentTimeMillis();
        return queryMobileSummaryTotalBytes(context, startTime, endTime);
    }

    /**
     * 获取指本月移动网络总流量
     * @param context
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getSummaryTotalBytesMobileMonth(final Context context) {
        long startTime = startOfMonth();
        long endTime = System.currentTimeMillis();
        return queryMobileSummaryTotalBytes(context, startTime, endTime);
    }

    /**
     * 查询一段时间内taken的 uid 移动网络总流量
     * @param context
     * @param startTime sinceTime since the Epoch, See {@link System#currentTimeMillis}
     * @param endTime
     * @return 查询不到时返回 -1
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static long queryMobileUidTotalBytes(final Context context, long startTime, long endTime) {
        // Mobile summaries depend on getSubscriberId; when it fails an empty string is passed
        // instead.
        return sumUidTotalBytes(context, startTime, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 查询指定时间内当前 uid 接收流量
     * @param context
     * @param startTime sinceTime since the Epoch
     * @param endTime
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryReceivedBytesMobile(Context context, long startTime, long endTime) {
        return sumUidReceivedBytes(context, startTime, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 查询指定时间内当前 uid 发送流量
     * @param context
     * @param startTime sinceTime since the Epoch
     * @param endTime
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTransmittedBytesMobile(Context context, long startTime, long endTime) {
        return sumUidTransmittedBytes(context, startTime, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 查出今天 uid 总流量
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTotalBytesMobileToday(Context context) {
        return queryMobileUidTotalBytes(context, startOfToday(), System.currentTimeMillis());
    }

    /**
     * 查出昨天 uid 总流量
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTotalBytesMobileYesterday(Context context) {
        return queryMobileUidTotalBytes(context, startOfYesterday(), startOfToday());
    }

    /**
     * 查出本月 uid 总流量
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTotalBytesMobileMonth(Context context) {
        return queryMobileUidTotalBytes(context, startOfMonth(), System.currentTimeMillis());
    }

    /**
     * 查出昨天 uid 接收流量 Mobile
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryReceivedBytesMobileYesterday(Context context) {
        return getCurrentUidSummaryReceivedBytesMobile(context, startOfYesterday(), startOfToday());
    }

    /**
     * 查出昨天 uid 发送流量 Mobile
     * @param context
     * @return byte
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static long getCurrentUidSummaryTransmittedBytesMobileYesterday(Context context) {
        return getCurrentUidSummaryTransmittedBytesMobile(context, startOfYesterday(), startOfToday());
    }

    /**
     * 查出当前 APP 的 uid
     * @param context
     * @return -1 表示查询发生了错误
     */
    private static int getCurrentUid(final Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        int uid;
        try {
            // GET_META_DATA is not needed for the uid; any lookup failure becomes uid -1.
            ai = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            uid = ai.uid;
        } catch (Exception e) {
            e.printStackTrace();
            uid = -1;
        }
        return uid;
    }

    private static long startOfToday() {
        return dayAtTime(new Date(), 0, 0, 0, 0);
    }

    private static long startOfYesterday() {
        // Subtracts a fixed 24 hours, so on a daylight-saving change day the start is off by an
        // hour from the real previous midnight.
        return startOfToday() - 24 * 60 * 60 * 1000;
    }

    private static long startOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are zeroed here but milliseconds are not; dayAtTime below clears them.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        return dayAtTime(new Date(calendar.getTimeInMillis()), 0, 0, 0, 0);
    }

    /**
     * 获取用户识别码 (subscriber id)
     *
     * @return
     */
    private static String getSubscriberId(final Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager falls through to the empty-string return.
            if (tm != null)
                return tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The empty string is passed straight into the stats queries as the subscriber id.
        return "";
    }

    private static long dayAtTime(Date day, int hourOfDay, int minute, int second, int millisecond) {
        // Null day returns 0, the epoch, which would widen any range built on it.
        if (day == null)
            return 0;
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        // Overwrites only the time-of-day fields, keeping the date in the default time zone.
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millisecond);
        return c.getTimeInMillis();
    }
}

/*
 * Gathers this app's Wi-Fi and mobile byte counts off the calling thread and limits how often that
 * runs. dumpFlowInfo first makes sure the shared pool exists. A pool thread then builds the Wi-Fi
 * FlowInfo and the mobile FlowInfo from FlowUtils per-uid sums, stamps lastDumpTime, and passes
 * both to the callback on that thread. canDumpInfo reads the same static stamp to decide whether
 * enough time has passed.
 */
package com.dw.btime.lib_monitor.monitor.flow;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FlowMonitor {
    private static ExecutorService executor;
    /**
     * Boot-relative milliseconds when the last dump finished; it stays 0 until a dump completes,
     * so the first check passes once uptime exceeds the threshold.
     */
    private static long lastDumpTime;
    public static final long ONE_HOUR = 3600 * 1000;
    public static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * 输出 WIFI 流量信息
     * @param context
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static FlowInfo buildWifiFlowInfo(Context context) {
        FlowInfo flowInfo = new FlowInfo();
        flowInfo.isWifi = true;
        // A failed stats query leaves -1 here rather than 0.
        flowInfo.dailyBytes = FlowUtils.getCurrentUidSummaryTotalBytesWifiToday(context);
        flowInfo.monthlyBytes = FlowUtils.getCurrentUidSummaryTotalBytesWifiMonth(context);
        flowInfo.yesterdayBytes = FlowUtils.getCurrentUidSummaryTotalBytesWifiYesterday(context);

        return flowInfo;
    }

    /**
     * 输出运营商流量数据
     * @param context
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static FlowInfo buildMobileFlowInfo(Context context) {
        FlowInfo flowInfo = new FlowInfo();
        flowInfo.isWifi = false;
        flowInfo.dailyBytes = FlowUtils.getCurrentUidSummaryTotalBytesMobileToday(context);
        flowInfo.monthlyBytes = FlowUtils.getCurrentUidSummaryTotalBytesMobileMonth(context);
        flowInfo.yesterdayBytes = FlowUtils.getCurrentUidSummaryTotalBytesMobileYesterday(context);
        return flowInfo;
    }

    private static void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "Flow-Thread");
                }
            });
        }
    }

    /**
     * 以异步的方式输出流量信息
     * @param context
     * @param flowCallback
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void dumpFlowInfo(final Context context, final FlowCallback flowCallback) {
        ensureExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FlowInfo wifiFlowInfo = buildWifiFlowInfo(context);
                FlowInfo mobileFlowInfo = buildMobileFlowInfo(context);
                // Stamped only after both queries finish, so checks made while a dump is still
                // running see the previous time.
                lastDumpTime = SystemClock.elapsedRealtime();
                if (flowCallback != null) {
                    flowCallback.callback(wifiFlowInfo, mobileFlowInfo);
                }
            }
        });
    }

    /**
     * 计算两次请求的时间差, 控制 dump 频率
     * @param elapsedMills
     * @return
     */
    public static boolean canDumpInfo(long elapsedMills) {
        long now = SystemClock.elapsedRealtime();
        // With the default 7,200,000 ms, uptime 10,000,000 and a last dump at 5,000,000 give
        // 5,000,000, which is not over the limit, so the result is false; if uptime itself is
        // under the limit, true is returned.
        if (now > elapsedMills) {
            return  now - lastDumpTime > elapsedMills;
        }
        return true;
    }

    public static boolean canDumpInfo() {
        return canDumpInfo(2 * ONE_HOUR);
    }
}

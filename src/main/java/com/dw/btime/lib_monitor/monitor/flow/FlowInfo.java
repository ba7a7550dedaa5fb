/*
 * Holds one network type's byte counts for today, yesterday and this month, as FlowMonitor fills
 * them.
 */
package com.dw.btime.lib_monitor.monitor.flow;

import java.io.Serializable;

public class FlowInfo implements Serializable {
    // 是否为wifi环境
    public boolean isWifi;
    // 本月总流量(单位Byte)
    public long monthlyBytes;
    // 今日流量(单位Byte)
    public long dailyBytes;
    // 昨日流量(单位Byte)
    public long yesterdayBytes;
}

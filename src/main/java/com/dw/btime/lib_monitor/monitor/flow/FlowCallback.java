package com.dw.btime.lib_monitor.monitor.flow;

/**
 * Receives one wifi and one mobile FlowInfo per dump; invoked on the "Flow-Thread" worker, not the
 * caller's thread.
 */
public interface FlowCallback {
    /**
     * 统计数据检索结果回调
     * @param wifiFlowInfo wifi流量信息
     * @param mobileFlowInfo 运营商流量信息
     */
    void callback(FlowInfo wifiFlowInfo, FlowInfo mobileFlowInfo);
}

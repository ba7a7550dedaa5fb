/*
 * Start and end events of one main-thread message, sent by FpsPrinter.
 */
package com.dw.btime.lib_monitor.monitor.fps;

public interface FpsPrinterCallback {

    void onPrinterStart();

    void onPrinterEnd();

}

/*
 * Turns the Looper's message log lines into start and end callbacks. It alternates between the two
 * on each non-empty line, so the first line of a pair is read as the start of a message and the
 * second as its end.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.text.TextUtils;
import android.util.Printer;

public class FpsPrinter implements Printer {

    private boolean printing = false;
    private FpsPrinterCallback callback;

    public void setFpsPrinterCallback(FpsPrinterCallback callback) {
        this.callback = callback;
    }

    /**
     * Empty or null lines return early without flipping printing, so they cannot shift the
     * start/end pairing.
     */
    @Override
    public void println(String x) {
        if (TextUtils.isEmpty(x)) {
            return;
        }

        if (!printing) {
            printing = true;
            notifyStart();
        } else {
            printing = false;
            notifyEnd();
        }
    }

    private void notifyStart() {
        if(callback != null) {
            callback.onPrinterStart();
        }
    }

    private void notifyEnd() {
        if(callback != null) {
            callback.onPrinterEnd();
        }
    }
}

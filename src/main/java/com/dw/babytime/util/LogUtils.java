/*
 * Reports client-side errors to the server and formats diagnostic text. Each of the three send
 * methods POSTs a text body over HTTPS to "/commons/report/client/error" through BTEngine's
 * CloudCommand. They differ only in the numeric "type" URI argument and in whether a timestamp is
 * appended. Their response listeners are empty, so a report's result is ignored. The other helpers
 * build text from upload failures and stack traces, and startRecordTime and logPeriodTime share
 * one static time mark.
 */
package com.dw.babytime.util;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CloudCommand;
import com.dw.babytime.engine.LogEngine;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.core.utils.StackMsgUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class LogUtils extends StackMsgUtils {
    /**
     * Gson serializes these public fields by name, so the field names are the JSON keys. Renaming
     * one changes the report format.
     */
    public static class FileUploadLogTag {
        public String title;
        public String filename;
        public int index;
        public long length;
        public long fid;
        public int errorCode;
        public String errorMsg;

        public String osVersion;
        public String appVersion;
        public long uid;
        public long cost;
    }

    public static void sendLogToServer(final String crashLog) {
        String transformedLog = crashLog;
        // The body becomes the log text followed by ",time = " and the current epoch milliseconds.
        transformedLog += ",time = " + System.currentTimeMillis();
        HashMap<String, Object> uriArgs = new HashMap<>();
        // Type 300001 here, 200002 for upload logs and 300002 for video logs are the only way the
        // server can tell the three reports apart.
        uriArgs.put("type", 300001);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int stamp, int seq, Object response, Bundle obj) {
            }

            @Override
            public void onResponse(int stamp, int seq, Object response) {
            }
        };
        BTEngine.singleton()
                .getCloudCommand()
                .runPostHttps("/commons/report/client/error", uriArgs, transformedLog,
                        CommonRes.class, onResponseListener);
    }

    public static void sendUploadLogToServer(final String crashLog) {
        // Also counts the failure as a Flurry event through LogEngine. This one sends the text
        // without a timestamp.
        LogEngine.singleton().logEvent(Flurry.FLURRY_EVT_EVENT_UPLOAD_FAILED);
        HashMap<String, Object> uriArgs = new HashMap<>();
        uriArgs.put("type", 200002);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int stamp, int seq, Object response, Bundle obj) {
            }

            @Override
            public void onResponse(int stamp, int seq, Object response) {
            }
        };
        BTEngine.singleton()
                .getCloudCommand()
                .runPostHttps("/commons/report/client/error", uriArgs, crashLog,
                        CommonRes.class, onResponseListener);
    }

    public static void sendVideoLogToServer(final String crashLog) {
        String transformedLog = crashLog;
        transformedLog += ",time = " + System.currentTimeMillis();
        HashMap<String, Object> uriArgs = new HashMap<>();
        uriArgs.put("type", 300002);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int stamp, int seq, Object response, Bundle obj) {
            }

            @Override
            public void onResponse(int stamp, int seq, Object response) {
            }
        };
        BTEngine.singleton()
                .getCloudCommand()
                .runPostHttps("/commons/report/client/error", uriArgs, transformedLog,
                        CommonRes.class, onResponseListener);
    }

    public static String makeFileUploadLogTag(String title, String filename, int index,
                                              long fid, int errorCode, String errorMsg, long cost) {
        String tagJson = null;
        try {
            FileUploadLogTag tag = new FileUploadLogTag();
            tag.title = title;
            tag.filename = filename;
            tag.index = index;
            // File.length returns 0 for a missing file. A null filename throws
            // NullPointerException here, and the catch turns that into a null return.
            tag.length = new File(filename).length();
            tag.errorCode = errorCode;
            tag.errorMsg = errorMsg;
            tag.fid = fid;

            // osVersion receives Build.MODEL, the device model string.
            tag.osVersion = android.os.Build.MODEL;
            tag.appVersion = BTEngine.singleton().getSpMgr().getSettingSp()
                    .getVersionName();
            tag.uid = BTEngine.singleton().getUserMgr().getUID();
            tag.cost = cost;

            // Uses the shared pretty-printing Gson, so the JSON spans several lines.
            tagJson = GsonUtil.createGson().toJson(tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagJson;
    }

    public static String getErrorMsg(StackTraceElement[] elements) {
        StringBuffer errMsg = new StringBuffer();
        if (elements != null) {
            // Keeps only the first five frames, and a null frame is skipped but still uses up one
            // of the five. No newline follows MethodName, so the next frame's "ClassName:"
            // continues on the same line.
            for (int i = 0; i < elements.length && i < 5; i++) {
                StackTraceElement element = elements[i];
                if (element != null) {
                    errMsg.append("ClassName:" + element.getClassName());
                    errMsg.append("\n");
                    errMsg.append("FileName:" + element.getFileName());
                    errMsg.append("\n");
                    errMsg.append("LineNumber:" + element.getLineNumber());
                    errMsg.append("\n");
                    errMsg.append("MethodName:" + element.getMethodName());
                }
            }
        }
        return errMsg.toString();
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t;
        // If any throwable in the cause chain is an UnknownHostException, the result is just
        // "UnknownHostException" instead of the full trace.
        for (t = tr; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return "UnknownHostException";
            }
        }

        StringWriter sw = new StringWriter();
        t = tr;
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Shared by all callers. Interleaved timings from different places reset each other's mark.
     */
    private static long lastRecordTime;

    public static void startRecordTime() {
        lastRecordTime = SystemClock.elapsedRealtime();
    }

    public static void logPeriodTime(String event) {
        // Logs the milliseconds since the previous mark and then moves the mark, so back-to-back
        // calls time each segment. A mark at 1000 and a call at 1250 logs "event 250". Without
        // startRecordTime the mark is 0, so the first value is time since boot.
        Log.i("LogTime", event + " " + (SystemClock.elapsedRealtime() - lastRecordTime));
        lastRecordTime = SystemClock.elapsedRealtime();
    }
}

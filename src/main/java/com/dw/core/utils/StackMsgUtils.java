/*
 * Turns a Throwable or a stack-trace array into text for error reports. getErrorMsg writes the
 * first five frames as labelled ClassName, FileName, LineNumber and MethodName lines.
 * getStackTraceString returns the full printed trace, but returns only the word
 * "UnknownHostException" when one appears anywhere in the cause chain.
 */
package com.dw.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class StackMsgUtils {


    /**
     * 获取多条错误调用栈内容
     *
     * @return 错误调用栈内容
     */
    public static String getErrorMsg(StackTraceElement[] traceElementlist) {
        StringBuffer sb = new StringBuffer();
        if (traceElementlist != null) {
            // The loop stops at five frames, so a 12-frame array gives frames 0 to 4. A null entry
            // is skipped but still uses up one of the five slots.
            for (int i = 0; i < traceElementlist.length && i < 5; i++) {
                StackTraceElement element = traceElementlist[i];
                if (element != null) {
                    sb.append("ClassName:" + element.getClassName());
                    sb.append("\n");
                    sb.append("FileName:" + element.getFileName());
                    sb.append("\n");
                    sb.append("LineNumber:" + element.getLineNumber());
                    sb.append("\n");
                    sb.append("MethodName:" + element.getMethodName());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取异常信息字符串
     *
     * @param throwable 异常
     * @return 返回异常的字符串信息
     */
    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Throwable t = throwable;
        // Walks the whole cause chain. For example, an IOException caused by an
        // UnknownHostException returns the short name, not the trace.
        while (t != null) {
            if (t instanceof java.net.UnknownHostException) {
                return "UnknownHostException";
            }
            t = t.getCause();
        }

        // printStackTrace writes into the StringWriter, so the text includes "Caused by" sections,
        // exactly as it would print to a stream.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }
}

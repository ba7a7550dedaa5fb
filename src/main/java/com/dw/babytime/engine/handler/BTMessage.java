/*
 * Defines a reusable message holding what, arg1, obj, a lazily created Bundle and a callback,
 * backed by a static pool shared across threads. obtain pops a pooled message or allocates a new
 * one, and recycle resets a message and returns it to the pool.
 */
package com.dw.babytime.engine.handler;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayDeque;

public class BTMessage implements Serializable {

    public HandlerCallback callback;
    public Object obj;
    public int what, arg1;
    private Bundle data;

    /**
     * The initial capacity of 20 is not a limit. ArrayDeque is not thread-safe, so every pool
     * access is guarded by poolLock.
     */
    private static ArrayDeque<BTMessage> pool = new ArrayDeque<BTMessage>(20);
    private static final Object poolLock = new Object();

    private void reset() {
        callback = null;
        obj = null;
        what = 0;
        data = null;
        // A recycled message starts with arg1 -1, while a newly constructed one starts with 0.
        arg1 = -1;
    }

    public static void recycle(BTMessage msg) {
        if (msg == null)
            return;

        msg.reset();
        synchronized (poolLock) {
            // The contains check stops one message from being pooled twice, which would hand the
            // same instance to two callers; it scans the whole pool.
            if (!pool.contains(msg))
                pool.add(msg);
        }
    }

    public static BTMessage obtain() {
        BTMessage m = null;
        synchronized (poolLock) {
            if (!pool.isEmpty()) {
                // pop takes from the head and add appends to the tail, so pooled messages are
                // reused oldest first.
                m = pool.pop();
            }
        }

        if (m == null)
            return new BTMessage();

        return m;
    }

    public static BTMessage obtain(int msgWhat) {
        BTMessage m = obtain();

        m.what = msgWhat;
        return m;
    }

    public Bundle getData() {
        if (data == null) {
            data = new Bundle();
        }

        return data;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("obj = ").append(obj).append(", what = ").append(what)
                .append(", data = ").append(data).append(", callback = ")
                .append(callback);

        return sb.toString();
    }
}

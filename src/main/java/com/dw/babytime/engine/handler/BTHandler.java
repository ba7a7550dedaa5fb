/*
 * Routes messages and runnables through the shared BTHandlerThread singleton, with each handler's
 * work tagged by its own target object and each message dispatched to the callback registered
 * under its key. The constructor registers the callback once. The send methods pass both the key,
 * which picks the callback, and the target, which scopes removal and queries.
 * removeCallbacksAndMessages clears the queued work and also unregisters the key.
 */
package com.dw.babytime.engine.handler;

import unnamed.BTHandlerThread;

import java.util.UUID;

public class BTHandler {
    /**
     * Built as "HandlerCallback_" plus either a random UUID or the target's hashCode, so two
     * handlers built on targets with equal hash codes get the same key.
     */
    private String callbackKey;
    /**
     * Tag passed to every remove and hasMessages call, so those calls only touch work sent through
     * a handler with this target.
     */
    private Object target;

    /**
     * A null target gets a fresh private Object as tag and a randomly generated key, so each such
     * handler has its own callback key.
     */
    public BTHandler(Object _target, HandlerCallback callback) {
        if (_target == null) {
            callbackKey = String.format("%s_%s", "HandlerCallback",
                    UUID.randomUUID());
            target = new Object();
        } else {
            target = _target;
            callbackKey = String.format("%s_%s", "HandlerCallback",
                    target.hashCode());
        }

        // The callback is registered during construction, so messages sent right after the
        // constructor returns already have a callback under this key.
        registerCallback(callback);
    }

    private void registerCallback(HandlerCallback callback) {
        /* register the callback under this handler's key */
        BTHandlerThread.getInstance().registerCallback(callbackKey, callback);
    }

    public void removeMessages(int what) {
        BTHandlerThread.getInstance().removeMessages(what, target);
    }

    public void removeCallback(Runnable r) {
        BTHandlerThread.getInstance().removeCallback(r, target);
    }

    public void removeCallbacksAndMessages() {
        BTHandlerThread.getInstance().removeCallbacksAndMessages(target);
        // also drop the callback registered for this handler
        BTHandlerThread.getInstance().unregisterCallback(callbackKey);
    }

    /**
     * Passes no key or target to the thread, unlike the send methods.
     */
    public void post(Runnable r) {
        BTHandlerThread.getInstance().post(r);
    }

    public final void sendMessage(BTMessage msg) {
        sendMessageDelayed(msg, 0);
    }

    public final void sendMessageDelayed(BTMessage msg, long delayMilliSeconds) {
        BTHandlerThread.getInstance().sendMessageDelayed(callbackKey, msg, delayMilliSeconds, target);
    }

    public final void sendEmptyMessage(int what) {
        sendEmptyMessageDelayed(what, 0);
    }

    public final void sendEmptyMessageDelayed(int what, long delayMilliSeconds) {
        BTHandlerThread.getInstance().sendEmptyMessageDelayed(callbackKey, what, delayMilliSeconds, target);
    }

    /**
     * Draws from BTMessage's shared pool and sets neither callback nor target; sending the message
     * attaches this handler's key.
     */
    public final BTMessage obtainMessage() {
        return BTMessage.obtain();
    }

    public final BTMessage obtainMessage(int what) {
        return BTMessage.obtain(what);
    }

    public final boolean hasMessages(int what) {
        return BTHandlerThread.getInstance().hasMessages(what, target);
    }

}

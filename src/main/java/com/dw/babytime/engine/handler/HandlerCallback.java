/*
 * Receives the messages dispatched under a BTHandler's key.
 */
package com.dw.babytime.engine.handler;

public interface HandlerCallback {
    boolean handleCallback(BTMessage msg);
}

// Stand-in for the Facebook Android SDK (com.facebook.internal.CallbackManagerImpl): holds the callbacks that
// login and share register, by request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final int MESSAGE_REQUEST_CODE = 0xface + 2;

    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    public synchronized FacebookCallback<?> getCallback(int requestCode) {
        return callbacks.get(requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // No Facebook activity is ever started by the stand-in, so no result is ours.
        return false;
    }
}

// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk), which no registry here serves.
// Only the members the app calls. Nothing is contacted.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        // The context is ignored here; the SDK's version needs it non-null.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

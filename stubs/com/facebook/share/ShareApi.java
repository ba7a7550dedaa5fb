// Stand-in for the Facebook Android SDK (com.facebook.share.ShareApi): posting through the Graph API, which
// can't be reached here, so every share answers onError on the main thread.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("The Graph API is not available"));
                }
            }
        });
    }
}

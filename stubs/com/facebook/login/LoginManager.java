// Stand-in for the Facebook Android SDK (com.facebook.login.LoginManager). Sign-in is a plain stand-in: a
// login answers, on the main thread, to the callback last registered, "cancelled" unless a test has set the
// next result with setNextResult (success: the token becomes the current one) or setNextError.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private static LoginResult nextResult;
    private static FacebookException nextError;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook of the stand-in: the next login succeeds with this result. */
    public static synchronized void setNextResult(LoginResult result) {
        nextResult = result;
        nextError = null;
    }

    /** Test hook of the stand-in: the next login fails with this error. */
    public static synchronized void setNextError(FacebookException error) {
        nextError = error;
        nextResult = null;
    }

    @SuppressWarnings("unchecked")
    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        // Another CallbackManager is skipped silently in this stub; the SDK throws
        // FacebookException for one not made by its Factory.
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, callback);
        }
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Activity and permissions are ignored here; the SDK opens a login screen asking for them.
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        final LoginResult result;
        final FacebookException error;
        synchronized (LoginManager.class) {
            result = nextResult;
            error = nextError;
            nextResult = null;
            nextError = null;
        }
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    AccessToken.setCurrentAccessToken(result.getAccessToken());
                }
                if (target == null) {
                    return;
                }
                if (result != null) {
                    target.onSuccess(result);
                } else if (error != null) {
                    target.onError(error);
                } else {
                    target.onCancel();
                }
            }
        });
    }
}

// Stand-in for the Facebook Android SDK (com.facebook.GraphRequest). The Graph API can't be reached here:
// a "/me" request answers, on the main thread, with what the access token itself knows (its user "id"), or
// with an error when there is no token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                FacebookRequestError error = null;
                if (accessToken == null || accessToken.getUserId() == null) {
                    error = new FacebookRequestError("no access token");
                } else {
                    try {
                        // Only "id" is filled, and the parameters (such as "fields") are ignored,
                        // unlike the SDK, which asks the Graph API for them.
                        me = new JSONObject().put("id", accessToken.getUserId());
                    } catch (JSONException e) {
                        error = new FacebookRequestError(e.getMessage());
                    }
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me, error));
                }
            }
        });
    }
}

// Stand-in for the Facebook Android SDK (com.facebook.FacebookAuthorizationException): a login error.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException() {
        super();
    }

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}

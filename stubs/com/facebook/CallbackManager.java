// Stand-in for the Facebook Android SDK (com.facebook.CallbackManager). The app's activities forward
// onActivityResult to it; the stand-in login and share dialogs start no activity, so no result arrives
// that way (they answer through the callbacks registered on it, see LoginManager and ShareDialog).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}

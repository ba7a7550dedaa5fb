// Stand-in for the Facebook Android SDK (com.facebook.share.widget.MessageDialog): sharing to Messenger, a
// plain stand-in that answers "cancelled" like ShareDialog.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;

public class MessageDialog extends ShareDialog {
    public MessageDialog(Activity activity) {
        super(activity);
    }

    @Override
    int requestCode() {
        return CallbackManagerImpl.MESSAGE_REQUEST_CODE;
    }
}

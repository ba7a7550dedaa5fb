// Stand-in for the Facebook Android SDK (com.facebook.share.model.ShareMessengerActionButton): a button of a
// Messenger template.
package com.facebook.share.model;

public abstract class ShareMessengerActionButton {
    private final String title;

    protected ShareMessengerActionButton(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

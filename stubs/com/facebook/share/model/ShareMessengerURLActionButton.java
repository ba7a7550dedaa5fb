// Stand-in for the Facebook Android SDK (com.facebook.share.model.ShareMessengerURLActionButton): a button
// that opens a URL.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareMessengerURLActionButton extends ShareMessengerActionButton {
    private final Uri url;

    private ShareMessengerURLActionButton(Builder builder) {
        super(builder.title);
        this.url = builder.url;
    }

    public Uri getUrl() {
        return url;
    }

    public static final class Builder {
        private String title;
        private Uri url;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareMessengerURLActionButton build() {
            return new ShareMessengerURLActionButton(this);
        }
    }
}

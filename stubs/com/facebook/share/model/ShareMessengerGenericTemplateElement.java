// Stand-in for the Facebook Android SDK (com.facebook.share.model.ShareMessengerGenericTemplateElement): the
// card of a Messenger generic template.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareMessengerGenericTemplateElement {
    private final String title;
    private final String subtitle;
    private final Uri imageUrl;
    private final ShareMessengerActionButton button;

    private ShareMessengerGenericTemplateElement(Builder builder) {
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.imageUrl = builder.imageUrl;
        this.button = builder.button;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public ShareMessengerActionButton getButton() {
        return button;
    }

    public static final class Builder {
        private String title;
        private String subtitle;
        private Uri imageUrl;
        private ShareMessengerActionButton button;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setButton(ShareMessengerActionButton button) {
            this.button = button;
            return this;
        }

        public ShareMessengerGenericTemplateElement build() {
            return new ShareMessengerGenericTemplateElement(this);
        }
    }
}

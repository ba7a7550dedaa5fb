// Stand-in for the Facebook Android SDK (com.facebook.share.model.ShareMessengerGenericTemplateContent): a
// Messenger generic template to share.
package com.facebook.share.model;

public final class ShareMessengerGenericTemplateContent extends ShareContent {
    private final String pageId;
    private final ShareMessengerGenericTemplateElement genericTemplateElement;

    private ShareMessengerGenericTemplateContent(Builder builder) {
        this.pageId = builder.pageId;
        this.genericTemplateElement = builder.genericTemplateElement;
    }

    public String getPageId() {
        return pageId;
    }

    public ShareMessengerGenericTemplateElement getGenericTemplateElement() {
        return genericTemplateElement;
    }

    public static final class Builder {
        private String pageId;
        private ShareMessengerGenericTemplateElement genericTemplateElement;

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setGenericTemplateElement(ShareMessengerGenericTemplateElement element) {
            this.genericTemplateElement = element;
            return this;
        }

        public ShareMessengerGenericTemplateContent build() {
            return new ShareMessengerGenericTemplateContent(this);
        }
    }
}

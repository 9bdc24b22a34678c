// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk): what an app invite links to.
package com.facebook.share.model;

public final class AppInviteContent {
    private final String applinkUrl;

    private AppInviteContent(Builder builder) {
        applinkUrl = builder.applinkUrl;
    }

    public String getApplinkUrl() {
        return applinkUrl;
    }

    public static class Builder {
        private String applinkUrl;

        public Builder setApplinkUrl(String url) {
            applinkUrl = url;
            return this;
        }

        /**
         * The preview picture is dropped here; the SDK's builder keeps it.
         */
        public Builder setPreviewImageUrl(String url) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}

/*
 * Stand-in for the Facebook SDK's ShareLinkContent and its Builder.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private ShareLinkContent() {
    }

    public static class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}

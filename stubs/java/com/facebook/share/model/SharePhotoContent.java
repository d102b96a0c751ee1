/*
 * Stand-in for the Facebook SDK's SharePhotoContent and its Builder.
 */
package com.facebook.share.model;

public class SharePhotoContent {
    private SharePhotoContent() {
    }

    public static class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}

/*
 * Stand-in for the Singular SDK's configuration: keeps what Singular.init reads.
 */
package com.singular.sdk;

import android.content.Intent;
import android.net.Uri;

public final class SingularConfig {
    final String apiKey;
    final String secret;
    String customSdid;
    SDIDAccessorHandler sdidHandler;
    Intent linkIntent;
    SingularLinkHandler linkHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    /**
     * Session timeout, logging, deferred link handler and timeout, open URI and short link timeout
     * are ignored here, unlike Singular, which applies them.
     */
    public SingularConfig withSessionTimeoutInSec(long timeout) {
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        return this;
    }

    public SingularConfig withCustomSdid(String sdid, SDIDAccessorHandler handler) {
        customSdid = sdid;
        sdidHandler = handler;
        return this;
    }

    public SingularConfig withSdidAccessorHandler(SDIDAccessorHandler handler) {
        sdidHandler = handler;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler, long shortLinkResolveTimeout) {
        linkIntent = intent;
        linkHandler = handler;
        return this;
    }

    public SingularConfig withDDLHandler(DeferredDeepLinkHandler handler) {
        return this;
    }

    public SingularConfig withDDLTimeoutInSec(long timeout) {
        return this;
    }

    public SingularConfig withOpenURI(Uri uri) {
        return this;
    }
}

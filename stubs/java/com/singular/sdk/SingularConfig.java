/*
 * Stand-in for the Singular SDK's configuration: keeps what it is given for Singular.init.
 */
package com.singular.sdk;

import android.content.Intent;
import android.net.Uri;

public final class SingularConfig {
    final String apiKey;
    final String secret;
    public long sessionTimeoutSec;
    public boolean loggingEnabled;
    String customSdid;
    SDIDAccessorHandler sdidHandler;
    Intent linkIntent;
    SingularLinkHandler linkHandler;
    public DeferredDeepLinkHandler ddlHandler;
    public long ddlTimeoutSec;
    public Uri openUri;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withSessionTimeoutInSec(long timeout) {
        sessionTimeoutSec = timeout;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        loggingEnabled = true;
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
        ddlHandler = handler;
        return this;
    }

    public SingularConfig withDDLTimeoutInSec(long timeout) {
        ddlTimeoutSec = timeout;
        return this;
    }

    public SingularConfig withOpenURI(Uri uri) {
        openUri = uri;
        return this;
    }
}

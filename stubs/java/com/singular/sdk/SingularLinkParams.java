/*
 * Stand-in for the Singular SDK's resolved link.
 */
package com.singular.sdk;

import java.util.HashMap;

public final class SingularLinkParams {
    private final String deeplink;
    private final String passthrough;
    private final HashMap<String, String> urlParameters;
    private final boolean deferred;

    SingularLinkParams(String deeplink, String passthrough, HashMap<String, String> urlParameters, boolean deferred) {
        this.deeplink = deeplink;
        this.passthrough = passthrough;
        this.urlParameters = urlParameters;
        this.deferred = deferred;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getPassthrough() {
        return passthrough;
    }

    public HashMap<String, String> getUrlParameters() {
        return urlParameters;
    }

    public boolean isDeferred() {
        return deferred;
    }
}

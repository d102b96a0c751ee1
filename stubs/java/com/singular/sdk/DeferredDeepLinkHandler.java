/*
 * Stand-in for the Singular SDK's deferred deep link callback.
 */
package com.singular.sdk;

public interface DeferredDeepLinkHandler {
    void handleLink(String link);
}

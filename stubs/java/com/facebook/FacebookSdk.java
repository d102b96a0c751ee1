/*
 * Stand-in for the Facebook SDK's set-up, under the minified names the project calls:
 * X setApplicationId, Y setAutoInitEnabled, j fullyInitialize, O sdkInitialize,
 * Z setAutoLogAppEventsEnabled, H isInitialized. The SDK counts as initialised once sdkInitialize
 * ran with an application id set.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void X(String id) {
        applicationId = id;
    }

    /** Auto-init only matters for an app that skips sdkInitialize; nothing to do here. */
    public static void Y(boolean enabled) {
    }

    /** Everything is set up by sdkInitialize already. */
    public static void j() {
    }

    public static void O(Context context) {
        initialized = applicationId != null && !applicationId.isEmpty();
    }

    public static void Z(boolean enabled) {
    }

    public static boolean H() {
        return initialized;
    }
}

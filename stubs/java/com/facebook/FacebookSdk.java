/*
 * Stand-in for the Facebook SDK's set-up. The SDK counts as initialised once sdkInitialize ran
 * with an application id set.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** Auto-init only matters for an app that skips sdkInitialize; nothing to do here. */
    public static void setAutoInitEnabled(boolean enabled) {
    }

    /** Everything is set up by sdkInitialize already. */
    public static void fullyInitialize() {
    }

    public static void sdkInitialize(Context context) {
        initialized = applicationId != null && !applicationId.isEmpty();
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

/*
 * Stand-in for the Play Games Services v2 SDK entry: nothing to set up on this device.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}

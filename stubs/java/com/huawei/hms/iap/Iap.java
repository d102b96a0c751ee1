/*
 * Stand-in for HMS IAP's entry: a client of the Huawei store stand-in (IapClient).
 */
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}

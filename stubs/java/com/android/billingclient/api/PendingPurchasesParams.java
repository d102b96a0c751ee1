/* Stand-in for Play Billing's PendingPurchasesParams, its own builder; the stand-in's store makes no pending purchases. */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}

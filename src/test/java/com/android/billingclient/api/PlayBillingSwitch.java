package com.android.billingclient.api;

/** Test-only access to the Play Billing stand-in: pay its purchases, see what it still holds. */
public class PlayBillingSwitch {
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    /** Whether the store still holds this purchase unconsumed. */
    public static boolean owns(String purchaseToken) {
        synchronized (BillingClient.owned) {
            return BillingClient.owned.stream().anyMatch(json -> json.optString("purchaseToken").equals(purchaseToken));
        }
    }
}

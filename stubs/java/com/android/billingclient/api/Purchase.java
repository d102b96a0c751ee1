/* Stand-in for Play Billing's Purchase: read from the purchase JSON that the store keeps. */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Reads each purchase field from the wrapped JSON with opt getters, so a missing key gives empty
 * text, zero or false.
 */
public final class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    /** The stand-in's store makes no pending purchases. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId"));
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        if (!json.has("obfuscatedAccountId") && !json.has("obfuscatedProfileId")) {
            return null;
        }
        return new AccountIdentifiers(json.optString("obfuscatedAccountId"), json.optString("obfuscatedProfileId"));
    }
}

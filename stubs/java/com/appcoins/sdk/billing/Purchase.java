/* Stand-in for the AppCoins SDK's Purchase: read from the purchase JSON that the wallet keeps. */
package com.appcoins.sdk.billing;

import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    public String getToken() {
        return json.optString("purchaseToken");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOriginalJson() {
        return json.toString();
    }
}
